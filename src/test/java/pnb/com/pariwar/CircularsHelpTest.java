/*
 * Checks that every circular screen reached from the e-Circulars dashboard shows its info icon,
 * and that its help text equals the string resource expected for it. The single test opens the
 * dashboard once for PF "100001" and walks a map from container id to screen class and help
 * string. For each entry it taps the container, checks the screen, and dismisses the dialog before
 * moving to the next entry. The PDF renderer is shadowed, and Circulars.settle runs after each
 * test.
 */
package pnb.com.pariwar;

import static org.junit.Assert.assertEquals;
import static pnb.com.pariwar.Circulars.dashboard;
import static pnb.com.pariwar.Circulars.help;
import static pnb.com.pariwar.Circulars.tap;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.pdf.ShadowPdfRenderer;

/** The help dialog of each circular screen that offers one. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
public class CircularsHelpTest {

    // Runs after every test, including a failed one, since JUnit calls @After methods regardless
    // of the test's result.
    @After
    public void settle() {
        Circulars.settle();
    }

    @Test
    public void eachScreensHelpExplainsIt() throws Exception {
        CircularHrmsActivity dashboard = dashboard("100001");
        // A LinkedHashMap keeps insertion order, so the screens are visited as listed; each value
        // is {screen class, help string id}.
        Map<Integer, Object[]> screens = new LinkedHashMap<>();
        screens.put(R.id.month_container, new Object[] {CurrentMonthActivity.class, R.string.info_current_month});
        screens.put(R.id.year_container, new Object[] {CurrentYearActivity.class, R.string.info_year});
        // Several screens share one help text: the date-wise screen expects info_year like the
        // year screen, and four screens expect info_division.
        screens.put(R.id.date_wise_container, new Object[] {DateWiseActivity.class, R.string.info_year});
        screens.put(R.id.division_container, new Object[] {DivisionCircularActivity.class, R.string.info_division});
        screens.put(R.id.internal_container, new Object[] {InternalCircularActivity.class, R.string.info_division});
        screens.put(R.id.consolidated_container, new Object[] {ConsolidatedCircularActivity.class, R.string.info_division});
        screens.put(R.id.policy_container, new Object[] {PolicyCircularActivity.class, R.string.info_division});
        screens.put(R.id.gist_container, new Object[] {GistCircularsActivity.class, R.string.info_gist});
        screens.put(R.id.gist_rbi_container, new Object[] {GistCircularRBIActivity.class, R.string.info_gist});
        screens.put(R.id.magazine_container, new Object[] {MagazineActivity.class, R.string.info_magazine});
        for (Map.Entry<Integer, Object[]> screen : screens.entrySet()) {
            // asSubclass narrows the stored Class so tap can return an Activity; a class that does
            // not extend Activity would throw ClassCastException here.
            Activity opened = tap(dashboard, screen.getKey(), ((Class<?>) screen.getValue()[0]).asSubclass(Activity.class));
            assertEquals(View.VISIBLE, opened.findViewById(R.id.infoImage).getVisibility());
            // The expected text is resolved through the opened screen's own resources and compared
            // with what help reads from it.
            assertEquals(opened.getString((Integer) screen.getValue()[1]), help(opened));
            // Presses the positive button of the current dialog, so the loop moves to the next
            // container with that dialog dismissed.
            SignIn.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }
}
