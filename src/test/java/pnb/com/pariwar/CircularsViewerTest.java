/*
 * Opens two circulars from the current-year list and checks the viewer's title, subtitle and
 * single rendered page. It then checks that the first circular was written to the "ecircular"
 * folder under the app's external downloads directory. Finally it opens the downloads screen,
 * checks its rows match that folder, and reopens the second circular from there. showsOneA4Page is
 * the shared check for both viewers.
 */
package pnb.com.pariwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pnb.com.pariwar.Circulars.dashboard;
import static pnb.com.pariwar.Circulars.loaded;
import static pnb.com.pariwar.Circulars.openRow;
import static pnb.com.pariwar.Circulars.tap;
import static pnb.com.pariwar.Circulars.viewer;
import static pnb.com.pariwar.SignIn.await;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;

import standin.pdf.ShadowPdfRenderer;

/** A circular opened from a list is fetched, kept among the downloads and shown; the downloads screen reopens it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
public class CircularsViewerTest {

    @After
    public void settle() {
        Circulars.settle();
    }

    // KISAN contains a comma, and its kept file name has an underscore in its place; MSME has no
    // comma, so its file name is the title plus ".pdf".
    private static final String KISAN = "Kisan Credit Card campaign, Kharif season";
    private static final String MSME = "Credit risk rating of MSME borrowers";

    /** The one page the viewer shows, as an A4 page (595 x 842 points) at the screen's width. */
    private static void showsOneA4Page(PDFActivityInternal viewer) {
        ViewGroup pages = viewer.findViewById(R.id.pdf_pages);
        assertEquals(1, pages.getChildCount());
        // The first child must be an ImageView holding a BitmapDrawable; any other view or
        // drawable type fails the casts.
        Bitmap page = ((BitmapDrawable) ((ImageView) pages.getChildAt(0)).getDrawable()).getBitmap();
        int width = viewer.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width, page.getWidth());
        // Integer division truncates the height; for a width of 320 pixels, 320 * 842 = 269440,
        // and 269440 / 595 = 452.
        assertEquals(width * 842 / 595, page.getHeight());
    }

    @Test
    public void openedCircularsAreKeptAndTheDownloadsScreenReopensThem() throws Exception {
        CurrentYearActivity year = tap(dashboard("100001"), R.id.year_container, CurrentYearActivity.class);
        Circulars.chooseYear(year, "2026");
        ListView list = year.findViewById(R.id.year_list_view);
        // Rows arrive after the chosen year is loaded, so the test waits until KISAN is among the
        // list's texts before opening it.
        await(() -> Circulars.texts(list).contains(KISAN));
        PDFActivityInternal viewer = viewer(openRow(year, list, KISAN));
        assertEquals(KISAN, viewer.getTitle().toString());
        assertEquals("Priority Sector Division / Agriculture Credit", viewer.getSupportActionBar().getSubtitle().toString());
        showsOneA4Page(viewer);
        // Opening a second circular puts a second file in the folder, which the count of 2 below
        // relies on.
        viewer(openRow(year, list, MSME));

        File kept = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "ecircular");
        // The comma to underscore swap turns the title into the file name, e.g. "Kisan Credit Card
        // campaign_ Kharif season.pdf".
        assertTrue(new File(kept, KISAN.replace(",", "_") + ".pdf").isFile());

        // Both storage permissions are granted on the application's shadow before DownloadActivity
        // is built and set up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DownloadActivity downloads = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        ListView files = downloads.findViewById(R.id.downloadListView);
        // The rows must equal kept.list() in the same order; with the two circulars opened above,
        // the count is 2.
        assertEquals(Arrays.asList(kept.list()), loaded(files));
        assertEquals(2, files.getCount());
        PDFActivityInternal reopened = viewer(openRow(downloads, files, MSME + ".pdf"));
        // A file opened from the downloads screen carries its full path in the "file" extra, and
        // its title is the bare file name.
        assertEquals(new File(kept, MSME + ".pdf").getPath(), reopened.getIntent().getStringExtra("file"));
        assertEquals(MSME + ".pdf", reopened.getTitle().toString());
        showsOneA4Page(reopened);
    }
}
