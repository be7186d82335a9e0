/*
 * Renders every page of a local PDF into bitmaps stacked in a layout, using PdfRenderer over a
 * read-only file descriptor. onCreate binds the views and then calls loadDocument, which
 * subclasses override to get the file another way before calling showPdf. messageView stays
 * visible until rendering succeeds, or it shows the error text.
 */
package pnb.com.pariwar;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.io.IOException;

/**
 * Shows a PDF stored on the device, given by its absolute path in the "file" extra, one image per
 * page at the screen's width.
 */
public class PDFActivityInternal extends AppCompatActivity {

    protected LinearLayout pagesLayout;
    protected TextView messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdf_view);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        pagesLayout = findViewById(R.id.pdf_pages);
        messageView = findViewById(R.id.pdf_message);
        loadDocument();
    }

    /**
     * Shows the file named by the "file" extra.
     */
    protected void loadDocument() {
        File file = new File(getIntent().getStringExtra("file"));
        setTitle(file.getName());
        showPdf(file);
    }

    protected void showPdf(File file) {
        try (ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(descriptor)) {
            int width = getResources().getDisplayMetrics().widthPixels;
            for (int i = 0; i < renderer.getPageCount(); i++) {
                // Each page is closed before the next one opens, since PdfRenderer allows only one
                // open page at a time.
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    // The height keeps the page's aspect ratio in whole pixels: a width of 1080
                    // and a 612×792 page give 1080*792/612 = 1397.
                    Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
                    // Filled with white first, because render draws only the page content and
                    // would otherwise leave the background transparent.
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    ImageView pageView = new ImageView(this);
                    pageView.setAdjustViewBounds(true);
                    pageView.setImageBitmap(bitmap);
                    pagesLayout.addView(pageView);
                }
            }
            messageView.setVisibility(View.GONE);
        } catch (IOException | SecurityException e) {
            Log.e("PDFActivityInternal", "showPdf: " + e.getMessage());
            messageView.setText(R.string.pdf_open_failed);
        }
    }
}
