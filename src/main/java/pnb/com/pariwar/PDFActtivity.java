/*
 * Downloads a circular's PDF and displays it with the rendering inherited from
 * PDFActivityInternal. loadDocument runs from the base onCreate after messageView is bound; it
 * sets the titles, builds the URL and target file, and starts DownloadTask. The task's
 * onPostExecute calls showPdf on success or replaces the loading text with a failure message.
 */
package pnb.com.pariwar;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens one circular: downloads the PDF of the "resourceid" extra into the downloaded-circulars
 * folder that DownloadActivity lists, then shows it. The title is the "subject" extra and the
 * subtitle the "division" extra.
 */
public class PDFActtivity extends PDFActivityInternal {

    @Override
    protected void loadDocument() {
        String subject = getIntent().getStringExtra("subject");
        setTitle(subject);
        getSupportActionBar().setSubtitle(getIntent().getStringExtra("division"));
        messageView.setText(R.string.pdf_loading);
        String resourceId = getIntent().getStringExtra("resourceid");
        // Replaces each character other than letters, digits, space, dot, underscore and hyphen
        // with an underscore, so "HR/Leave: Rules?" becomes "HR_Leave_ Rules_". A blank subject
        // falls back to the resource id, and a repeated name overwrites the earlier download.
        String name = (subject == null || subject.trim().isEmpty() ? resourceId : subject).replaceAll("[^A-Za-z0-9 ._-]", "_");
        new DownloadTask(documentUrl(resourceId), new File(documentFolder(), name + ".pdf")).execute();
    }

    protected String documentUrl(String resourceId) {
        // Plain concatenation of the base URL, the resource id and whatever
        // CircularUtils.getEncryptParams returns.
        return CircularUtils.PDF_BASE_URL + resourceId + CircularUtils.getEncryptParams(this);
    }

    protected File documentFolder() {
        return new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/ecircular");
    }

    /**
     * Downloads the document off the main thread and shows it once written. A failed download
     * leaves no file behind.
     */
    class DownloadTask extends AsyncTask<Void, Void, Boolean> {

        private final String url;
        private final File file;

        DownloadTask(String url, File file) {
            this.url = url;
            this.file = file;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Creates the ecircular folder if needed, because FileOutputStream fails when the
            // parent folder is missing.
            file.getParentFile().mkdirs();
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                // A non-200 status returns before the output file is opened, so no new file is
                // created.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return false;
                }
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int read; (read = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, read);
                    }
                }
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                // Removes a partly written file so the folder does not keep a truncated document.
                file.delete();
                return false;
            } finally {
                if (connection != null) {
                    // Disconnects on every path, including the early return for a bad status.
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean downloaded) {
            if (downloaded) {
                showPdf(file);
            } else {
                messageView.setText(R.string.pdf_download_failed);
            }
        }
    }
}
