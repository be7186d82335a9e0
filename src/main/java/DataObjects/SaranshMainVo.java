/*
 * Top level of the menu tree under SaranshResponseObj: a label plus its SaranshSubVo children,
 * which in turn hold SaranshChildVo entries.
 */
package DataObjects;

import java.util.List;

public class SaranshMainVo {

    private String Label;
    /**
     * Null until set, so an absent list and an empty list are distinct states.
     */
    private List<SaranshSubVo> SecondChildListArr = null;

    public String getLabel() {
        return Label;
    }

    public void setLabel(String label) {
        Label = label;
    }

    public List<SaranshSubVo> getSecondChildListArr() {
        return SecondChildListArr;
    }

    public void setSecondChildListArr(List<SaranshSubVo> secondMenuListArr) {
        SecondChildListArr = secondMenuListArr;
    }
}
