/*
 * Third level of the Saransh menu tree: a label plus its list of SaranshStringVo file entries.
 */
package DataObjects;

import java.util.List;

public class SaranshChildVo {

    private String Label;
    /**
     * Starts as null, not as an empty list, so callers must check for null before iterating.
     */
    private List<SaranshStringVo> FileListArr = null;

    public String getLabel() {
        return Label;
    }

    public void setLabel(String label) {
        Label = label;
    }

    public List<SaranshStringVo> getFileListArr() {
        return FileListArr;
    }

    public void setFileListArr(List<SaranshStringVo> thirdMenuListArr) {
        FileListArr = thirdMenuListArr;
    }
}
