/*
 * Leaf of the Saransh tree, pairing a file name with a label for it; both are plain strings that
 * may be null.
 */
package DataObjects;

public class SaranshStringVo {
    private String FileName;
    private String FileLabel;

    public String getFileLabel() {
        return FileLabel;
    }

    public void setFileLabel(String fileLabel) {
        FileLabel = fileLabel;
    }

    public String getFileName() {
        return FileName;
    }

    public void setFileName(String fileName) {
        FileName = fileName;
    }
}
