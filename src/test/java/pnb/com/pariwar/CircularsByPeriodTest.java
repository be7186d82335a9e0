/*
 * Drives the circular screens that filter by period, each reached from the dashboard of employee
 * 100001: by month (a whole year or a month range), by year, and by date. A month query starts a
 * CurrentMonthChildActivity from a button. The year and date screens instead refill their own
 * year_list_view in place. Some tests set the system property hrstub.today to a date, and settle
 * clears it after every test along with calling Circulars.settle.
 */
package pnb.com.pariwar;

import static org.junit.Assert.assertEquals;
import static pnb.com.pariwar.Circulars.chooseYear;
import static pnb.com.pariwar.Circulars.dashboard;
import static pnb.com.pariwar.Circulars.loaded;
import static pnb.com.pariwar.Circulars.next;
import static pnb.com.pariwar.Circulars.openRow;
import static pnb.com.pariwar.Circulars.pick;
import static pnb.com.pariwar.Circulars.search;
import static pnb.com.pariwar.Circulars.tap;
import static pnb.com.pariwar.Circulars.texts;
import static pnb.com.pariwar.Circulars.viewer;
import static pnb.com.pariwar.SignIn.await;
import static pnb.com.pariwar.SignIn.open;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.pdf.ShadowPdfRenderer;

/** Circulars by month (all of a year, a month range), by year and by date, with their searches. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
public class CircularsByPeriodTest {

    // Expected subjects, compared in order; the whole of 2026 lists seven of them, all but
    // RECRUITMENT, which belongs to 2025.
    private static final String LEAVE = "Revision of leave encashment rules for officers";
    private static final String POSTING = "Posting of probationary officers, December 2026";
    private static final String HOME_LOANS = "Interest rates on home loans from 15 December 2026";
    private static final String MSME = "Credit risk rating of MSME borrowers";
    private static final String KYC = "Periodic KYC updation of low-risk customers";
    private static final String KISAN = "Kisan Credit Card campaign, Kharif season";
    private static final String RECRUITMENT = "Recruitment of specialist officers 2026";
    private static final String MEDICAL = "Group medical insurance for staff, 2026-27";

    @After
    public void settle() {
        Circulars.settle();
        // System properties are shared by the whole JVM, so a date left behind here would carry
        // into the next test.
        System.clearProperty("hrstub.today");
    }

    // Taps the named button, waits for the child list it starts and returns that list's loaded
    // subjects; the year and months chosen beforehand form the query.
    private static List<String> child(CurrentMonthActivity month, String button) {
        SignIn.click(month, button);
        CurrentMonthChildActivity child = open(CurrentMonthChildActivity.class, await(() -> next(month)));
        return loaded(child.findViewById(R.id.circular_listView));
    }

    @Test
    public void byMonthListsAYearOrAMonthRangeAndItsSearchNarrowsIt() throws Exception {
        CurrentMonthActivity month = tap(dashboard("100001"), R.id.month_container, CurrentMonthActivity.class);
        // The year is chosen before "Whole year" is tapped, so that button lists all of 2026.
        chooseYear(month, "2026");
        SignIn.click(month, "Whole year");
        CurrentMonthChildActivity all = open(CurrentMonthChildActivity.class, await(() -> next(month)));
        ListView list = all.findViewById(R.id.circular_listView);
        assertEquals(Arrays.asList(LEAVE, POSTING, HOME_LOANS, MSME, KYC, KISAN, MEDICAL), loaded(list));
        // "loans" matches only the home loans subject among the seven.
        assertEquals(Collections.singletonList(HOME_LOANS), search(all, R.id.search_circular_name, R.id.image_search_name, "loans"));
        Intent opened = openRow(all, list, HOME_LOANS);
        assertEquals(HOME_LOANS, opened.getStringExtra("subject"));
        viewer(opened);
        // A later search runs over the whole list again, not over the previous result.
        assertEquals(Arrays.asList(LEAVE, POSTING), search(all, R.id.search_circular_name, R.id.image_search_name, "officers"));

        // October to November 2026 gives just the MSME and KYC circulars.
        pick(month, R.id.month_from_container, "October");
        pick(month, R.id.month_to_container, "November");
        assertEquals(Arrays.asList(MSME, KYC), child(month, "Submit"));
        // The same month range in 2025 gives an empty child list; the picked months are kept.
        chooseYear(month, "2025");
        assertEquals(Collections.emptyList(), child(month, "Submit"));
    }

    @Test
    public void byMonthMovesTheEndMonthUpToAStartChosenAfterIt() throws Exception {
        CurrentMonthActivity month = tap(dashboard("100001"), R.id.month_container, CurrentMonthActivity.class);
        // To is picked before From; choosing From as October, later than March, moves To up to
        // October as well.
        pick(month, R.id.month_to_container, "March");
        pick(month, R.id.month_from_container, "October");
        assertEquals("October", ((TextView) month.findViewById(R.id.to_month_spinner_txt)).getText().toString());
    }

    @Test
    public void byYearListsAYearAndItsSearchesNarrowIt() throws Exception {
        // With today set to 16 December 2026, the year screen opens on the 2026 list.
        System.setProperty("hrstub.today", "2026-12-16");
        CurrentYearActivity year = tap(dashboard("100001"), R.id.year_container, CurrentYearActivity.class);
        ListView list = year.findViewById(R.id.year_list_view);
        assertEquals(Arrays.asList(LEAVE, POSTING, HOME_LOANS, MSME, KYC, KISAN, MEDICAL), loaded(list));
        // A number search uses search_circular_number and image_search_no; "RMD 17" matches only
        // the MSME circular.
        assertEquals(Collections.singletonList(MSME), search(year, R.id.search_circular_number, R.id.image_search_no, "RMD 17"));
        Intent opened = openRow(year, list, MSME);
        assertEquals(MSME, opened.getStringExtra("subject"));
        // The "division" extra joins the division and sub-division with " / ".
        assertEquals("Risk Management Division / Credit Risk", opened.getStringExtra("division"));
        // A name search that matches nothing gives an empty list, not the unfiltered one.
        assertEquals(Collections.emptyList(), search(year, R.id.search_circular_name, R.id.image_search_name, "pension"));

        // Choosing a year reloads the same ListView in place, so await waits until it shows the
        // new rows; the title then names that year.
        chooseYear(year, "2025");
        await(() -> texts(list).equals(Collections.singletonList(RECRUITMENT)));
        assertEquals("Circular For The Year: 2025", ((TextView) year.findViewById(R.id.year_title_txt)).getText().toString());
        chooseYear(year, "2019");
        await(() -> texts(list).isEmpty());
        chooseYear(year, "2026");
        await(() -> texts(list).equals(Arrays.asList(LEAVE, POSTING, HOME_LOANS, MSME, KYC, KISAN, MEDICAL)));
    }

    // Opens the date picker from select_date_container, sets a date, confirms it, and reads the
    // rows for that date. DatePickerDialog months count from zero, so (2026, 11, 1) is 1 December
    // 2026, which the label shows as "01/12/2026".
    private static List<String> onDate(DateWiseActivity screen, int year, int month, int day) {
        screen.findViewById(R.id.select_date_container).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ListView list = screen.findViewById(R.id.year_list_view);
        // Clearing the adapter first makes the rows read come from the new date's load, not from
        // the previous date's list.
        list.setAdapter(null);
        return loaded(list);
    }

    @Test
    public void byDateListsTheCircularsOfTheDayPicked() throws Exception {
        DateWiseActivity date = tap(dashboard("100001"), R.id.date_wise_container, DateWiseActivity.class);
        assertEquals(Arrays.asList(LEAVE, POSTING), onDate(date, 2026, 11, 1));
        assertEquals("01/12/2026", ((TextView) date.findViewById(R.id.year_select_txt)).getText().toString());
        // Month 6 is July: 14 July gives the Kisan circular, and 15 July gives nothing.
        assertEquals(Collections.singletonList(KISAN), onDate(date, 2026, 6, 14));
        viewer(openRow(date, date.findViewById(R.id.year_list_view), KISAN));
        assertEquals(Collections.emptyList(), onDate(date, 2026, 6, 15));
    }
}
