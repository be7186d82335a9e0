/*
 * Drives the four division-based circular screens under Robolectric, each reached by tapping a
 * tile on the circulars dashboard of a signed-in employee. Every test follows the same path: fill
 * the form's pickers and submit, or tap "Get all circulars"; wait for the activity that starts;
 * open it; read its loaded rows; then search them or open a row and pass the resulting intent to
 * the viewer. The division screen submits through submit_data. The internal, consolidated and
 * policy screens share the FORM ids and submit through submit_icircular_data. Circulars.settle is
 * called after every test.
 */
package pnb.com.pariwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static pnb.com.pariwar.Circulars.dashboard;
import static pnb.com.pariwar.Circulars.fill;
import static pnb.com.pariwar.Circulars.loaded;
import static pnb.com.pariwar.Circulars.next;
import static pnb.com.pariwar.Circulars.openRow;
import static pnb.com.pariwar.Circulars.search;
import static pnb.com.pariwar.Circulars.tap;
import static pnb.com.pariwar.Circulars.toast;
import static pnb.com.pariwar.Circulars.viewer;
import static pnb.com.pariwar.SignIn.await;
import static pnb.com.pariwar.SignIn.click;
import static pnb.com.pariwar.SignIn.open;
import static pnb.com.pariwar.SignIn.touch;

import android.app.Activity;
import android.content.Intent;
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

/**
 * Circulars by division, internal, consolidated and policy circulars, each with its form
 * (months, year, division type, division, sub-division), its "get all" list and its grade gate.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
public class CircularsByDivisionTest {

    // Runs Circulars.settle after every test in this class, whether the test passed or failed.
    @After
    public void settle() {
        Circulars.settle();
    }

    // Field ids for the division screen, in the order fill takes its values: from month, to month,
    // year, division type, division, sub-division. For example, "January", "December", "2026",
    // "support Division", "HRMD", "Staff Welfare" land on these six pickers in turn.
    private static final int[] DIVISION_FORM = {R.id.from_month_view, R.id.to_month_view, R.id.year_view,
            R.id.division_view, R.id.select_view, R.id.select_sub_view};
    // The same six fields for the internal, consolidated and policy screens. They have their own
    // ids for to month, year and division type, but share from_month_view, select_view and
    // select_sub_view with DIVISION_FORM.
    private static final int[] FORM = {R.id.from_month_view, R.id.internal_month_view, R.id.internal_year_view,
            R.id.internal_division_view, R.id.select_view, R.id.select_sub_view};

    // Expected row subjects. The list assertions compare them exactly and in order, so a change of
    // even one character in the served data fails the test.
    private static final String LEAVE = "Revision of leave encashment rules for officers";
    private static final String MEDICAL = "Group medical insurance for staff, 2026-27";
    private static final String KYC = "Periodic KYC updation of low-risk customers";
    private static final String MOBILE = "Mobile banking release 6.2 roll-out schedule";
    private static final String HOLIDAY = "Holiday home booking through HRMS";
    private static final String MASTER = "Master circular on KYC and AML 2026-27";
    private static final String LOAN_POLICY = "Loan policy 2026-27";

    /** The child list the form's submit opened. */
    private static DivisionCircularChildActivity child(Activity form) {
        // Waits through await for the intent the form started, then builds it as a
        // DivisionCircularChildActivity. A filtered submit opens this class on the division,
        // internal, consolidated and policy forms alike.
        return open(DivisionCircularChildActivity.class, await(() -> next(form)));
    }

    // Both child classes show their circulars in a view with the id circular_listView, so this one
    // helper reads either of them.
    private static List<String> rows(Activity list) {
        return loaded(list.findViewById(R.id.circular_listView));
    }

    /** Taps "Get all circulars" and returns the list it opens. */
    private static InternalCircularChildActivity all(Activity form) {
        // On the internal, consolidated and policy screens, "Get all circulars" opens
        // InternalCircularChildActivity, whereas a filtered submit opens
        // DivisionCircularChildActivity.
        click(form, "Get all circulars");
        return open(InternalCircularChildActivity.class, await(() -> next(form)));
    }

    @Test
    public void byDivisionListsASubDivisionsCircularsAndItsSearchOpensTheRowShown() throws Exception {
        // Employee 100001 can open rows on every screen in these tests; employee 100002 is refused
        // by the grade gate in internalCircularsAreKeptFromGradesBelowScaleFour.
        DivisionCircularActivity division = tap(dashboard("100001"), R.id.division_container, DivisionCircularActivity.class);
        // support Division / HRMD / Staff Welfare for the whole of 2026 gives the leave and
        // medical circulars, in that order.
        fill(division, DIVISION_FORM, R.id.submit_data, "January", "December", "2026", "support Division", "HRMD", "Staff Welfare");
        DivisionCircularChildActivity list = child(division);
        assertEquals(Arrays.asList(LEAVE, MEDICAL), rows(list));
        // search types the text into search_circular_name, taps image_search_name and returns the
        // rows that remain; here "medical" leaves only the insurance circular.
        assertEquals(Collections.singletonList(MEDICAL), search(list, R.id.search_circular_name, R.id.image_search_name, "medical"));
        // The row is found by its subject, and the intent it starts carries that same subject as
        // the "subject" extra before it is handed to the viewer.
        Intent opened = openRow(list, list.findViewById(R.id.circular_listView), MEDICAL);
        assertEquals(MEDICAL, opened.getStringExtra("subject"));
        viewer(opened);

        // Only the last three pickers are refilled, so January to December 2026 is still in force
        // for this query.
        fill(division, new int[] {R.id.division_view, R.id.select_view, R.id.select_sub_view}, R.id.submit_data,
                "Control Division", "Compliance Division", "KYC and AML");
        assertEquals(Collections.singletonList(KYC), rows(child(division)));
        // Another division clears the sub-division picked under the one before.
        fill(division, new int[] {R.id.select_view}, R.id.submit_data, "Risk Management Division");
        // With Risk Management Division chosen and no sub-division, submitting shows this toast
        // and starts nothing.
        assertEquals("No SubDivision Available for the Selected Division", toast());
        assertNull(next(division));
        // Operational Risk passes the form check but matches no circular. On this screen that
        // gives a toast instead of an empty list, and the toast appears only after the lookup, so
        // await waits for it.
        fill(division, new int[] {R.id.select_view, R.id.select_sub_view}, R.id.submit_data, "Risk Management Division", "Operational Risk");
        await(() -> "No Circular's Found For Selected Category".equals(toast()));
        assertNull(next(division));
    }

    @Test
    public void internalCircularsListAllOrBySubDivision() throws Exception {
        // The internal screen's get-all list holds the mobile banking and holiday home circulars.
        InternalCircularActivity internal = tap(dashboard("100001"), R.id.internal_container, InternalCircularActivity.class);
        InternalCircularChildActivity all = all(internal);
        assertEquals(Arrays.asList(MOBILE, HOLIDAY), rows(all));
        assertEquals(Collections.singletonList(HOLIDAY), search(all, R.id.search_circular_name, R.id.image_search_name, "holiday"));
        Intent opened = openRow(all, all.findViewById(R.id.circular_listView), HOLIDAY);
        assertEquals(HOLIDAY, opened.getStringExtra("subject"));
        viewer(opened);

        // Filtering by IT Division / Digital Banking keeps only the mobile banking circular of the
        // two.
        fill(internal, FORM, R.id.submit_icircular_data, "January", "December", "2026", "support Division", "IT Division", "Digital Banking");
        DivisionCircularChildActivity list = child(internal);
        assertEquals(Collections.singletonList(MOBILE), rows(list));
        viewer(openRow(list, list.findViewById(R.id.circular_listView), MOBILE));
        // HRMD / Recruitment matches nothing, yet an empty child list still opens, unlike the
        // by-division screen, which toasts and opens nothing.
        fill(internal, new int[] {R.id.select_view, R.id.select_sub_view}, R.id.submit_icircular_data, "HRMD", "Recruitment");
        assertEquals(Collections.emptyList(), rows(child(internal)));
    }

    @Test
    public void consolidatedCircularsListAllOrBySubDivision() throws Exception {
        // The consolidated screen's get-all list holds the master circular alone.
        ConsolidatedCircularActivity consolidated = tap(dashboard("100001"), R.id.consolidated_container, ConsolidatedCircularActivity.class);
        InternalCircularChildActivity all = all(consolidated);
        assertEquals(Collections.singletonList(MASTER), rows(all));
        viewer(openRow(all, all.findViewById(R.id.circular_listView), MASTER));

        fill(consolidated, FORM, R.id.submit_icircular_data, "January", "December", "2026", "Control Division", "Compliance Division", "KYC and AML");
        assertEquals(Collections.singletonList(MASTER), rows(child(consolidated)));
        // Only the year changes, to 2025; every other choice is kept, and the master circular no
        // longer matches.
        fill(consolidated, new int[] {R.id.internal_year_view}, R.id.submit_icircular_data, "2025");
        assertEquals(Collections.emptyList(), rows(child(consolidated)));
    }

    @Test
    public void policyCircularsListAllOrBySubDivision() throws Exception {
        PolicyCircularActivity policy = tap(dashboard("100001"), R.id.policy_container, PolicyCircularActivity.class);
        InternalCircularChildActivity all = all(policy);
        assertEquals(Collections.singletonList(LOAN_POLICY), rows(all));
        viewer(openRow(all, all.findViewById(R.id.circular_listView), LOAN_POLICY));

        // Control Division / Risk Management Division / Credit Risk in 2026 gives the loan policy.
        fill(policy, FORM, R.id.submit_icircular_data, "January", "December", "2026", "Control Division", "Risk Management Division", "Credit Risk");
        DivisionCircularChildActivity list = child(policy);
        assertEquals(Collections.singletonList(LOAN_POLICY), rows(list));
        viewer(openRow(list, list.findViewById(R.id.circular_listView), LOAN_POLICY));
        // A new division type is entered together with a new division and sub-division; Business
        // Division / Retail Banking Division / Deposits gives an empty list.
        fill(policy, new int[] {R.id.internal_division_view, R.id.select_view, R.id.select_sub_view}, R.id.submit_icircular_data,
                "Business Division", "Retail Banking Division", "Deposits");
        assertEquals(Collections.emptyList(), rows(child(policy)));
    }

    @Test
    public void internalCircularsAreKeptFromGradesBelowScaleFour() throws Exception {
        // Employee 100002 can list these circulars; the call to rows only makes sure the list is
        // loaded before the tap.
        InternalCircularActivity internal = tap(dashboard("100002"), R.id.internal_container, InternalCircularActivity.class);
        InternalCircularChildActivity all = all(internal);
        rows(all);
        // openRow returns null when the tap starts no activity; the refusal shows up as a dialog
        // instead.
        assertNull(openRow(all, all.findViewById(R.id.circular_listView), HOLIDAY));
        assertEquals("Only Scale-4 And Above Allowed To View This Circular", shadowOf(SignIn.dialog()).getMessage().toString());

        fill(internal, FORM, R.id.submit_icircular_data, "January", "December", "2026", "support Division", "IT Division", "Digital Banking");
        DivisionCircularChildActivity list = child(internal);
        rows(list);
        assertNull(openRow(list, list.findViewById(R.id.circular_listView), MOBILE));
        // The filtered list refuses with a different message from the one the get-all list uses.
        assertEquals("You Are Not Allowed To View The Circular", shadowOf(SignIn.dialog()).getMessage().toString());
    }

    @Test
    public void aYearAndADivisionMustBeChosen() throws Exception {
        // One dashboard is used for all three screens in this test.
        CircularHrmsActivity dashboard = dashboard("100001");
        DivisionCircularActivity division = tap(dashboard, R.id.division_container, DivisionCircularActivity.class);
        // Submitting with the "Select Year" entry still chosen shows the year toast.
        fill(division, new int[] {R.id.year_view}, R.id.submit_data, "Select Year");
        assertEquals("Please Select Year Value", toast());
        PolicyCircularActivity policy = tap(dashboard, R.id.policy_container, PolicyCircularActivity.class);
        // On the policy form, select_view stays hidden until a division type is chosen.
        assertFalse(policy.findViewById(R.id.select_view).isShown());
        // Here both the year and the division type are missing, yet only the year toast appears,
        // so the year is checked first.
        fill(policy, new int[] {R.id.internal_year_view}, R.id.submit_icircular_data, "Select Year");
        assertEquals("Please Select Year Value", toast());
        assertNull(next(policy));
        // Once a real year is set, the next check, the division type, fails.
        fill(policy, new int[] {R.id.internal_year_view}, R.id.submit_icircular_data, "2026");
        assertEquals("Please Select Division Type", toast());

        InternalCircularActivity internal = tap(dashboard, R.id.internal_container, InternalCircularActivity.class);
        assertFalse(internal.findViewById(R.id.select_view).isShown());
        // Submitting the internal form untouched reports the missing division type.
        touch(internal.findViewById(R.id.submit_icircular_data));
        assertEquals("Please Select Division Type", toast());
        fill(internal, new int[] {R.id.internal_division_view}, R.id.submit_icircular_data, "Control Division");
        // The expected text ends with a space; assertEquals compares it character by character.
        assertEquals("Please Select Division ", toast());
        fill(internal, new int[] {R.id.select_view}, R.id.submit_icircular_data, "Compliance Division");
        // A division is chosen but no sub-division, so nothing opens.
        assertEquals("No SubDivision Available for the Selected Division", toast());
        assertNull(next(internal));

        ConsolidatedCircularActivity consolidated = tap(dashboard, R.id.consolidated_container, ConsolidatedCircularActivity.class);
        assertFalse(consolidated.findViewById(R.id.select_view).isShown());
        // The consolidated form performs the same sub-division check as the internal one.
        fill(consolidated, new int[] {R.id.internal_division_view, R.id.select_view}, R.id.submit_icircular_data,
                "Control Division", "Compliance Division");
        assertEquals("No SubDivision Available for the Selected Division", toast());
        assertNull(next(consolidated));
    }
}
