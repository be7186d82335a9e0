package DataObjects;

/**
 * One circular of a list response: title, circular number, type, division, and the resource id
 * that opens its PDF.
 */
public class MonthObj {

    private String title;

    private String cno;

    private String ctype;

    private String div;

    private String resourceid;

    public String getTitle() {
        return title;
    }

    public String getCno() {
        return cno;
    }

    public String getCtype() {
        return ctype;
    }

    public String getDiv() {
        return div;
    }

    public String getResourceid() {
        return resourceid;
    }
}
