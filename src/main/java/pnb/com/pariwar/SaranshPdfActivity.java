package pnb.com.pariwar;

import java.io.File;

/**
 * Opens one Saransh file: the "resourceid" extra is its file name. It is kept in the cache, not
 * among the downloaded circulars.
 */
public class SaranshPdfActivity extends PDFActtivity {

    @Override
    protected String documentUrl(String resourceId) {
        return CircularUtils.SARANSH_PDF_BASE_URL + resourceId + "&" + CircularUtils.saranshEncryptParams(this);
    }

    @Override
    protected File documentFolder() {
        return new File(getCacheDir(), "saransh");
    }
}
