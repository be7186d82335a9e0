package DataObjects;

/**
 * One magazine issue or gist of a list response: title, type, division, and the resource id that
 * opens its PDF.
 */
public class MagazineObj {

    private String title;

    private String ctype;

    private String div;

    private String resourceid;

    public String getTitle() {
        return title;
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
