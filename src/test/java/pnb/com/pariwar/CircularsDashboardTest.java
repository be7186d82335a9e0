/*
 * Covers the circulars dashboard: reaching it from the employee home, the last-login report it
 * starts, the screen each tile opens, the sub-staff allow and block lists, the back button, and
 * today's circulars with their grade gate. lastLoginReports drains the services started on the
 * application and counts the UpdateLastLoginService starts, so each call sees only starts made
 * since the previous call. hrstub.today sets the date for today's circulars and is cleared after
 * every test.
 */
package pnb.com.pariwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static pnb.com.pariwar.Circulars.dashboard;
import static pnb.com.pariwar.Circulars.loaded;
import static pnb.com.pariwar.Circulars.openRow;
import static pnb.com.pariwar.Circulars.tap;
import static pnb.com.pariwar.Circulars.toast;
import static pnb.com.pariwar.Circulars.viewer;
import static pnb.com.pariwar.SignIn.await;
import static pnb.com.pariwar.SignIn.click;
import static pnb.com.pariwar.SignIn.open;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import standin.pdf.ShadowPdfRenderer;

/** Jobs 1 and 2: the circulars dashboard from the employee home, and today's circulars. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
public class CircularsDashboardTest {

    // The application whose shadow records the services started during a test.
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void settle() {
        Circulars.settle();
        System.clearProperty("hrstub.today");
    }

    /** The services started since the last call, by class name. */
    private long lastLoginReports() {
        // getNextStartedService hands back each recorded start once, so this loop empties the
        // queue. Other services are drained but add 0. For example, a first dashboard gives 1, and
        // a second one built right after gives 0.
        long count = 0;
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            count += service.getComponent().getClassName().equals(UpdateLastLoginService.class.getName()) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void dashboardTilesOpenTheirScreensReportsTheLoginOnceAndBackGoesHome() throws Exception {
        // LAT_LOGIN_SERVICE_CALLED is static, so it keeps its value across tests in the same JVM;
        // resetting it makes this dashboard the first of the run.
        CircularUtils.LAT_LOGIN_SERVICE_CALLED = "false"; // as at the start of a run of the app
        CircularHrmsActivity dashboard = dashboard("100001");
        // Opening the dashboard started exactly one last-login report.
        assertEquals(1, lastLoginReports());

        // LinkedHashMap keeps the insertion order, so the tiles are tapped in the order listed,
        // and each tap expects its mapped class to open.
        Map<Integer, Class<? extends Activity>> tiles = new LinkedHashMap<>();
        tiles.put(R.id.today_container, TodayCircularActivity.class);
        tiles.put(R.id.month_container, CurrentMonthActivity.class);
        tiles.put(R.id.year_container, CurrentYearActivity.class);
        tiles.put(R.id.date_wise_container, DateWiseActivity.class);
        tiles.put(R.id.division_container, DivisionCircularActivity.class);
        tiles.put(R.id.internal_container, InternalCircularActivity.class);
        tiles.put(R.id.consolidated_container, ConsolidatedCircularActivity.class);
        tiles.put(R.id.policy_container, PolicyCircularActivity.class);
        tiles.put(R.id.magazine_container, MagazineActivity.class);
        tiles.put(R.id.gist_container, GistCircularsActivity.class);
        tiles.put(R.id.gist_rbi_container, GistCircularRBIActivity.class);
        tiles.put(R.id.pnb_saransh, SaranshActivity.class);
        for (Map.Entry<Integer, Class<? extends Activity>> tile : tiles.entrySet()) {
            tap(dashboard, tile.getKey(), tile.getValue());
        }
        // The download tile only shows a toast and starts no activity.
        dashboard.findViewById(R.id.download_container).performClick();
        assertEquals("Functionality Currently not available", toast());
        assertNull(Circulars.next(dashboard));

        // A second dashboard, built while the flag is still set from the first, starts no report.
        Robolectric.buildActivity(CircularHrmsActivity.class).setup();
        assertEquals(0, lastLoginReports());

        // The back image starts MainActivity rather than only closing the dashboard.
        dashboard.findViewById(R.id.backImage).performClick();
        MainActivity home = open(MainActivity.class, Circulars.next(dashboard));
        click(home, "e-Circulars"); // later the same day: from the cadre looked up before
        // This time the dashboard intent is read at once, without await, since the cadre is
        // already known.
        assertEquals(CircularHrmsActivity.class.getName(), Circulars.next(home).getComponent().getClassName());
    }

    @Test
    public void subStaffOnTheAllowListOpenTheCirculars() throws Exception {
        // Employee 300001 is a sub-staff member on the allow list; await covers a dashboard intent
        // that arrives after the click.
        MainActivity home = HomeScreens.home(MainActivity.class, "300001"); // a peon
        click(home, "e-Circulars");
        assertEquals(CircularHrmsActivity.class.getName(), await(() -> Circulars.next(home)).getComponent().getClassName());
    }

    @Test
    public void subStaffOnTheBlockListAreDenied() throws Exception {
        // Employee 300002 is on the block list: a dialog refuses access and no activity starts.
        MainActivity driver = HomeScreens.home(MainActivity.class, "300002");
        click(driver, "e-Circulars");
        assertEquals("Permission Denied To View E-circulars", shadowOf(SignIn.dialog()).getMessage().toString());
        assertNull(Circulars.next(driver));
    }

    @Test
    public void todaysCircularsOpenInTheViewer() throws Exception {
        // On 1 December 2026, today's list holds the leave and posting circulars.
        System.setProperty("hrstub.today", "2026-12-01");
        CircularHrmsActivity dashboard = dashboard("100001");
        TodayCircularActivity today = tap(dashboard, R.id.today_container, TodayCircularActivity.class);
        ListView list = today.findViewById(R.id.tdy_list_view);
        assertEquals(Arrays.asList("Revision of leave encashment rules for officers", "Posting of probationary officers, December 2026"), loaded(list));
        viewer(openRow(today, list, "Revision of leave encashment rules for officers"));

        // The screen is opened again after the date moves to 2 December, and the new list is
        // empty.
        System.setProperty("hrstub.today", "2026-12-02");
        today = tap(dashboard, R.id.today_container, TodayCircularActivity.class);
        assertEquals(Collections.emptyList(), loaded(today.findViewById(R.id.tdy_list_view)));
    }

    @Test
    public void circularLettersAreKeptFromGradesBelowScaleFour() throws Exception {
        // Employee 100002 is refused the leave circular with a dialog but can open the posting
        // circular, so the grade gate is applied to each circular separately.
        System.setProperty("hrstub.today", "2026-12-01");
        TodayCircularActivity today = tap(dashboard("100002"), R.id.today_container, TodayCircularActivity.class);
        ListView list = today.findViewById(R.id.tdy_list_view);
        loaded(list);
        assertNull(openRow(today, list, "Revision of leave encashment rules for officers"));
        assertEquals("Only Scale-4 And Above Allowed To View This Circular", shadowOf(SignIn.dialog()).getMessage().toString());
        viewer(openRow(today, list, "Posting of probationary officers, December 2026"));
    }
}
