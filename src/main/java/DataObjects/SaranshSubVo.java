/*
 * Second level of the Saransh tree: a label with a list of SaranshChildVo items.
 */
package DataObjects;

import java.util.List;

public class SaranshSubVo {

    private String Label;
    /**
     * Starts as null. The getter returns the stored list itself, so changes made through it affect
     * this object.
     */
    private List<SaranshChildVo> ThirdChildListArr = null;

    public String getLabel() {
        return Label;
    }

    public void setLabel(String label) {
        Label = label;
    }

    public List<SaranshChildVo> getThirdChildListArr() {
        return ThirdChildListArr;
    }

    public void setThirdChildListArr(List<SaranshChildVo> thirdMenuListArr) {
        ThirdChildListArr = thirdMenuListArr;
    }
}
