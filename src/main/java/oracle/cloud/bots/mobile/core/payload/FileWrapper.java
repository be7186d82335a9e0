package oracle.cloud.bots.mobile.core.payload;

/**
 * The bytes and name of a file the user picked for upload; data is null when it could not be read.
 */
public class FileWrapper {
    public byte[] data;
    public String name;

    public FileWrapper(byte[] data, String name){
        this.data = data;
        this.name = name;
    }

    public byte[] getData() {
        return data;
    }

    public String getName() {
        return name;
    }
}
