/*
 * Holds a primary menu list typed as SaranshSubVo, unlike SaranshResponseObj, whose primary list
 * holds SaranshMainVo; the list starts as null.
 */
package DataObjects;

import java.util.List;

public class SaranshVO {

    private List<SaranshSubVo> primeryMenuListArr = null;

    public List<SaranshSubVo> getPrimeryMenuListArr() {
        return primeryMenuListArr;
    }

    public void setPrimeryMenuListArr(List<SaranshSubVo> primeryMenuListArr) {
        this.primeryMenuListArr = primeryMenuListArr;
    }
}
