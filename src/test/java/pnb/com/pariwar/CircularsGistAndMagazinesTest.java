/*
 * Covers the gist-of-circulars and gist-of-RBI screens, which share layout ids and run through one
 * loop, and the magazine screen with its child list. A gist screen lists its gists when it opens
 * and requeries year_list_view in place for a year and month range. The magazine screen lists by
 * year on its own screen, but opens a MagazineChildActivity for a year plus a title.
 */
package pnb.com.pariwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static pnb.com.pariwar.Circulars.chooseYear;
import static pnb.com.pariwar.Circulars.dashboard;
import static pnb.com.pariwar.Circulars.fill;
import static pnb.com.pariwar.Circulars.loaded;
import static pnb.com.pariwar.Circulars.next;
import static pnb.com.pariwar.Circulars.openRow;
import static pnb.com.pariwar.Circulars.pick;
import static pnb.com.pariwar.Circulars.tap;
import static pnb.com.pariwar.Circulars.toast;
import static pnb.com.pariwar.Circulars.viewer;
import static pnb.com.pariwar.SignIn.await;
import static pnb.com.pariwar.SignIn.click;
import static pnb.com.pariwar.SignIn.open;

import android.app.Activity;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.pdf.ShadowPdfRenderer;

/** Gist of circulars, gist of RBI circulars, and magazines. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
public class CircularsGistAndMagazinesTest {

    @After
    public void settle() {
        Circulars.settle();
    }

    private static final String GIST = "Gist of circulars issued in November 2026";
    private static final String RBI_GIST = "Gist of RBI directions, November 2026";
    private static final String IT_MIRROR = "IT Mirror, October 2026";
    private static final String BULLETIN = "Compliance Bulletin, July-September 2026";

    /** Lists the gists of a year's month range on a gist screen. */
    private static List<String> gists(Activity gist, String year, String from, String to) {
        chooseYear(gist, year);
        ListView list = gist.findViewById(R.id.year_list_view);
        list.setAdapter(null);
        fill(gist, new int[] {R.id.month_from_container, R.id.month_to_container}, R.id.get_year_data, from, to);
        return loaded(list);
    }

    @Test
    public void gistsListAllOrAYearsMonthsAndOpen() throws Exception {
        CircularHrmsActivity dashboard = dashboard("100001");
        // Each row holds a tile id, the screen class it opens, and the single gist that screen
        // lists for 2026.
        for (Object[] screen : new Object[][] {{R.id.gist_container, GistCircularsActivity.class, GIST},
                {R.id.gist_rbi_container, GistCircularRBIActivity.class, RBI_GIST}}) {
            // asSubclass turns the Class<?> read from the Object array back into a Class of
            // Activity, and throws if it is not one.
            Activity gist = tap(dashboard, (Integer) screen[0], ((Class<?>) screen[1]).asSubclass(Activity.class));
            ListView list = gist.findViewById(R.id.year_list_view);
            assertEquals(Collections.singletonList(screen[2]), loaded(list));
            // October to November 2026 keeps the gist, while January to March below gives nothing.
            assertEquals(Collections.singletonList(screen[2]), gists(gist, "2026", "October", "November"));
            viewer(openRow(gist, list, (String) screen[2]));
            assertEquals(Collections.emptyList(), gists(gist, "2026", "January", "March"));
        }
    }

    @Test
    public void magazinesListByYearAndTitleAndOpen() throws Exception {
        MagazineActivity magazines = tap(dashboard("100001"), R.id.magazine_container, MagazineActivity.class);
        ListView list = magazines.findViewById(R.id.month_list_view);
        assertEquals(Arrays.asList(IT_MIRROR, BULLETIN), loaded(list));
        // The adapter is cleared before 2025 is picked, so the empty result is read from the new
        // load.
        list.setAdapter(null);
        pick(magazines, R.id.year_container, "2025");
        assertEquals(Collections.emptyList(), loaded(list));

        // 2026 and IT Mirror open a child list with that single issue.
        fill(magazines, new int[] {R.id.year_container, R.id.magazine_container}, R.id.get_magazine_data, "2026", "IT Mirror");
        MagazineChildActivity child = open(MagazineChildActivity.class, await(() -> next(magazines)));
        ListView issues = child.findViewById(R.id.circular_listView);
        assertEquals(Collections.singletonList(IT_MIRROR), loaded(issues));
        viewer(openRow(child, issues, IT_MIRROR));
        // Only the title changes; 2026 stays chosen, and PNB Vigil gives an empty child list.
        fill(magazines, new int[] {R.id.magazine_container}, R.id.get_magazine_data, "PNB Vigil");
        child = open(MagazineChildActivity.class, await(() -> next(magazines)));
        assertEquals(Collections.emptyList(), loaded(child.findViewById(R.id.circular_listView)));
    }

    @Test
    public void magazinesNeedAYearAndATitle() throws Exception {
        MagazineActivity magazines = tap(dashboard("100001"), R.id.magazine_container, MagazineActivity.class);
        // Submitting the untouched form fails on the magazine title first.
        click(magazines, "Submit");
        assertEquals("Please select valid Magazine", toast());
        // With a title chosen but the "Select Year" entry still chosen, the year toast appears and
        // nothing opens.
        fill(magazines, new int[] {R.id.year_container, R.id.magazine_container}, R.id.get_magazine_data, "Select Year", "IT Mirror");
        assertEquals("Please Select Valid Year", toast());
        assertNull(next(magazines));
    }
}
