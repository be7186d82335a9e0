/*
 * Saves the JPEG bytes delivered by the camera's picture callback as a new file in a CameraAPIDemo
 * folder under the shared Pictures directory. It tells the user the outcome with a Toast. The
 * folder is created on first use, and each file is named from the current time down to the second.
 */
package pnb.com.pariwar;

import android.content.Context;
import android.hardware.Camera;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoHandler implements Camera.PictureCallback {

    /**
     * Used only to show the Toast messages.
     */
    private final Context context;

    public PhotoHandler(Context context) {
        this.context = context;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {

        File pictureFileDir = getPhotoDirec();

        // mkdirs runs only when the folder is missing; if the folder is missing and cannot be
        // created, nothing is written.
        if (!pictureFileDir.exists() && !pictureFileDir.mkdirs()) {

            Log.d("check", "Can't create directory to save image.");
            Toast.makeText(context, "Can't create directory to save image.",
                    Toast.LENGTH_LONG).show();
            return;
        }

        // Names take the form Picture_ followed by 14 digits and .jpg. Two pictures taken within
        // the same second get the same name, and the later write replaces the earlier file.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String date = dateFormat.format(new Date());
        String photoFile = "Picture_" + date + ".jpg";

        String filename = pictureFileDir.getPath() + File.separator + photoFile;

        File pictureFile = new File(filename);

        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            // The inner finally closes the stream even when write fails; the outer catch then logs
            // and reports the failure.
            try {
                fos.write(data);
            } finally {
                fos.close();
            }
            Toast.makeText(context, "New Image saved:" + photoFile,
                    Toast.LENGTH_LONG).show();
        } catch (Exception error) {
            Log.d("check", "File" + filename + "not saved: "
                    + error.getMessage());
            Toast.makeText(context, "Image could not be saved.",
                    Toast.LENGTH_LONG).show();
        }
    }

    private File getPhotoDirec() {
        File fileDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        return new File(fileDir, "CameraAPIDemo");
    }

}
