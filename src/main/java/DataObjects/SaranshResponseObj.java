/*
 * Root of the response tree: a list of SaranshMainVo, each leading down through SaranshSubVo and
 * SaranshChildVo to file entries.
 */
package DataObjects;

import java.util.List;

public class SaranshResponseObj {

    private List<SaranshMainVo> PrimeryMenuListArr;

    public List<SaranshMainVo> getPrimeryMenuListArr() {
        return PrimeryMenuListArr;
    }

    public void setPrimeryMenuListArr(List<SaranshMainVo> primeryMenuListArr) {
        PrimeryMenuListArr = primeryMenuListArr;
    }
}
