package oracle.cloud.bots.mobile.core.payload;

/**
 * A file sent or received by URL; type is one of "image", "audio", "video" or "file".
 */
public class Attachment {
    public String type;
    public String url;
    public String fileName;

    public Attachment(String type, String url){
        this.type = type;
        this.url = url;
    }

    public Attachment(String type, String url, String fileName){
        this(type, url);
        this.fileName = fileName;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }
}
