/*
 * Opens each retiree self-service screen from the retiree home and checks what it shows for
 * retiree 200001, along with a few refusals. The IT register helpers work together: itRegister
 * picks a financial year in the dialog's spinner and opens ITRegisterRetd, page waits for a tab's
 * fragment to be resumed, and rows reads a list on that page. Several expectations are built from
 * YEAR, so the financial years and dates they check move with the clock.
 */
package pnb.com.pariwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static pnb.com.pariwar.HomeScreens.home;
import static pnb.com.pariwar.SelfService.go;
import static pnb.com.pariwar.SelfService.message;
import static pnb.com.pariwar.SelfService.shown;
import static pnb.com.pariwar.SignIn.await;
import static pnb.com.pariwar.SignIn.click;
import static pnb.com.pariwar.SignIn.dialog;
import static pnb.com.pariwar.SignIn.open;
import static pnb.com.pariwar.SignIn.started;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import hrstub.HrServer;

/**
 * The retiree's self-service screens, each opened from the retiree home, against the HR stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RetireeScreensTest {

    /**
     * Read once when the class loads; the tests derive financial years from it, such as YEAR - 1
     * for last year.
     */
    private static final int YEAR = LocalDate.now().getYear();

    @Test
    public void pensionerDetails() throws Exception {
        retiredDetail screen = go(home(MainActivityRetired.class, Retiree.PF), "Pensioner details", retiredDetail.class);
        assertEquals("9876500003", shown(screen, R.id.mobileNo));
        assertEquals("Harpal Singh", shown(screen, R.id.nameTxt));
        assertEquals("0153000100223344", shown(screen, R.id.accNo));
        assertEquals("Submitted on 04/11/2026", shown(screen, R.id.lifeCer));
        assertEquals("01/04/2037", shown(screen, R.id.retorationDate));
    }

    @Test
    public void tdsDetails() throws Exception {
        retiredTdsDetail screen = go(home(MainActivityRetired.class, Retiree.PF), "TDS details", retiredTdsDetail.class);
        assertEquals("200001", shown(screen, R.id.emp));
        assertEquals("ABCPS1234K", shown(screen, R.id.pan));
        assertEquals("68000.00", shown(screen, R.id.CurrentMonthPension));
        assertEquals("816000.00", shown(screen, R.id.ProjectedPension));
        assertEquals("816000.00", shown(screen, R.id.GrossTaxableIncome));
        assertEquals("50000.00", shown(screen, R.id.OtherDeductions));
    }

    @Test
    public void pensionItrOfLastYear() throws Exception {
        ViewPensionITR screen = go(home(MainActivityRetired.class, Retiree.PF), "Pension ITR", ViewPensionITR.class);
        assertEquals("Sector 17 Branch, Chandigarh", shown(screen, R.id.branch));
        LinearLayout months = screen.findViewById(R.id.penITR);
        // The list starts in April of last year. Each month takes seven children: the month line
        // at 0, gross pension at 3, TDS at 4, and the next month starts at 7.
        assertEquals("Month:  " + (YEAR - 1) + "-04", line(months, 0));
        assertEquals("Gross Pension Amount: 68000", line(months, 3));
        assertEquals("TDS:  4200", line(months, 4));
        assertEquals("Month:  " + (YEAR - 1) + "-05", line(months, 7));
    }

    private static String line(LinearLayout list, int index) {
        // Throws ClassCastException if that child is not a TextView, and NullPointerException if
        // index is past the last child.
        return ((TextView) list.getChildAt(index)).getText().toString();
    }

    /** Chooses the entry of the IT register dialog's year list and opens the register for it. */
    private static ITRegisterRetd itRegister(MainActivityRetired home, int year) {
        click(home, "IT register");
        AlertDialog dialog = dialog();
        Spinner years = dialog.findViewById(R.id.financialYear);
        // The spinner index counts back from the current year: index 0 is YEAR-(YEAR+1), and index
        // 2 is (YEAR-2)-(YEAR-1).
        years.setSelection(year);
        assertEquals((YEAR - year) + "-" + (YEAR - year + 1), years.getSelectedItem());
        // After pressing the positive button, the register is opened from the intent the home
        // started.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return open(ITRegisterRetd.class, started(home));
    }

    /** The rows (name, amount) of a list of a register page. */
    private static List<String> rows(View page, int list) {
        // Each row is joined from its label1 and label views, name first, then amount.
        return SelfService.rows(page.findViewById(list), R.id.label1, R.id.label);
    }

    private static View page(ITRegisterRetd screen, Class<? extends Fragment> type) {
        // Fragments are created as the pager settles, so await keeps polling on null until a
        // resumed fragment of the type exists.
        return await(() -> {
            for (Fragment page : screen.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(page) && page.isResumed()) {
                    return page.getView();
                }
            }
            return null;
        });
    }

    @Test
    public void itRegisterOfTwoYearsInTotalAndMonthTabs() throws Exception {
        MainActivityRetired home = home(MainActivityRetired.class, Retiree.PF);
        // Two and three years back, both of which are fully past financial years.
        for (int year : new int[] {2, 3}) {
            ITRegisterRetd screen = itRegister(home, year);
            TabLayout tabs = screen.findViewById(R.id.tab_layout);
            // There are thirteen tabs: the total page, then the twelve months from April, which
            // puts January at index 10.
            await(() -> tabs.getTabCount() == 13);
            assertEquals("Jan-" + (YEAR - year + 1), tabs.getTabAt(10).getText());
            View total = page(screen, TotalClassFragment.class);
            // Twelve monthly pensions of 68000 make 816000, and twelve TDS deductions of 4200 make
            // 50400.
            assertEquals(List.of("Pension 816000.00"), rows(total, R.id.listView_earnings));
            assertEquals(List.of("Income Tax (TDS) 50400.00"), rows(total, R.id.listView_ded));
            assertEquals("816000.00", ((TextView) total.findViewById(R.id.annualSalary)).getText().toString());

            tabs.getTabAt(10).select();
            View january = page(screen, FragmentJanuary.class);
            // The January page's title shows the chosen financial year, not the calendar year of
            // the tab.
            assertEquals("Financial Year :" + (YEAR - year) + "-" + (YEAR - year + 1),
                    ((TextView) january.findViewById(R.id.yearTxt)).getText().toString());
            assertEquals(List.of("Pension 68000.00"), rows(january, R.id.listView_earnings));
            assertEquals(List.of("Income Tax (TDS) 4200.00"), rows(january, R.id.listView_ded));
        }
    }

    @Test
    public void itRegisterOfAYearBeforeThePensionIsRefused() throws Exception {
        // keep returns the value it replaces, and finally writes that value back so later tests
        // see the original retirement date.
        String retired = HrServer.keep("200001", "RetirementDate", "31/03/" + (YEAR - 4));
        try {
            // With retirement on 31 March of YEAR - 4, index 5 picks FY (YEAR-5)-(YEAR-4), which
            // ends on that date, so no pension falls in it.
            ITRegisterRetd screen = itRegister(home(MainActivityRetired.class, Retiree.PF), 5);
            assertEquals("No pension paid in FY " + (YEAR - 5) + "-" + (YEAR - 4), message(screen));
        } finally {
            HrServer.keep("200001", "RetirementDate", retired);
        }
    }

    /** A retiree whose pension is not recorded yet is told so by the TDS details and by the IT register. */
    @Test
    public void retireeWithoutPensionIsToldSo() throws Exception {
        MainActivityRetired home = home(MainActivityRetired.class, "200002");
        // Retiree 200002 has no pension recorded, so the screen shows a message in place of
        // figures.
        assertEquals("PF 200002 draws no pension", message(go(home, "TDS details", retiredTdsDetail.class)));
        // Index 0, the current financial year, is refused with the same message the TDS screen
        // gives.
        assertEquals("PF 200002 draws no pension", message(itRegister(home, 0)));
    }

    /**
     * The seven deduction fields, in the order that the amounts and saved arrays below follow.
     */
    private static final int[] SECTIONS = {R.id.Pen80CCE, R.id.Pen80U, R.id.Pen80CCG, R.id.Pen80DD, R.id.Pen80DDB, R.id.Pen80D, R.id.Pen80CCD};

    @Test
    public void investmentDeclarationIsUpdatedAndShownNextTime() throws Exception {
        MainActivityRetired home = home(MainActivityRetired.class, Retiree.PF);
        investmentDetails screen = go(home, "Investment declaration", investmentDetails.class);
        assertEquals("No investment declaration made yet", message(screen));
        // Blank entries are saved as 0.00 and the others get two decimals, as the saved array
        // checks.
        String[] amounts = {"120000", "", "", "", "", "25000", "50000"};
        for (int i = 0; i < SECTIONS.length; i++) {
            ((EditText) screen.findViewById(SECTIONS[i])).setText(amounts[i]);
        }
        SignIn.click(screen, "Update");
        assertEquals(screen.getString(R.string.success), message(screen));
        // A successful update closes the screen, so the second go opens a fresh one that reads the
        // saved values back.
        assertTrue(screen.isFinishing());

        screen = go(home, "Investment declaration", investmentDetails.class);
        String[] saved = {"120000.00", "0.00", "0.00", "0.00", "0.00", "25000.00", "50000.00"};
        for (int i = 0; i < SECTIONS.length; i++) {
            assertEquals(saved[i], shown(screen, SECTIONS[i]));
        }
        // The last-updated field shows today's date in dd/MM/yyyy.
        assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), shown(screen, R.id.LASTUPDATED));

        // The IT register lists the declaration from the financial year it was made in, not before.
        for (int year : new int[] {0, 1}) {
            ITRegisterRetd register = itRegister(home, year);
            await(() -> ((TabLayout) register.findViewById(R.id.tab_layout)).getTabCount() == 13);
            // Only the three non-zero sections are listed, ordered 80C, 80CCD, 80D, and the
            // Pen80CCE amount appears under 80C. Index 1, the year before, lists nothing.
            assertEquals(year == 0 ? List.of("80C Pension plans and savings 120000.00", "80CCD Pension scheme 50000.00",
                    "80D Medical insurance 25000.00") : List.of(), rows(page(register, TotalClassFragment.class), R.id.listView_investments));
        }
    }

    @Test
    public void investmentAmountThatIsNoNumberIsRefused() throws Exception {
        investmentDetails screen = go(home(MainActivityRetired.class, Retiree.PF), "Investment declaration", investmentDetails.class);
        Circulars.settle();
        ((EditText) screen.findViewById(R.id.Pen80U)).setText(".");
        // "." is not a number, and the error names the field by its id, Pen80U.
        SignIn.click(screen, "Update");
        assertEquals("Pen80U must be an amount of 0 or more", message(screen));
        // A refused update leaves the screen open.
        assertTrue(!screen.isFinishing());
    }

    /** The retiree draws no salary, so no contributions: the statement closes at the opening balance. */
    @Test
    public void pfStatementOfTheRetiree() throws Exception {
        pfStatus screen = go(home(MainActivityRetired.class, Retiree.PF), "PF status", pfStatus.class);
        SelfService.choose(screen, R.id.month_pf, "June");
        // June of last year falls in the first quarter of FY (YEAR-1)-YEAR.
        SelfService.type(screen, R.id.year_pf, String.valueOf(YEAR - 1));
        click(screen, "Show PF status", true);
        assertEquals("Closing Balance/JUN/" + (YEAR - 1), shown(screen, R.id.pf_monthYear_closing));
        assertEquals("Opening Balance/APR/" + (YEAR - 1), SelfService.text(screen, R.id.pf_monthYear));
        assertEquals("2356000.00", SelfService.text(screen, R.id.pf_emp_contr_closing));
        assertEquals("2118000.00", SelfService.text(screen, R.id.pf_bank_contr_closing));
    }

    @Test
    public void medicalConsent() throws Exception {
        medicalConsent screen = go(home(MainActivityRetired.class, Retiree.PF), "Medical insurance consent", medicalConsent.class);
        assertEquals("200001", shown(screen, R.id.EmployeeId));
        assertEquals("Singh,Harpal", shown(screen, R.id.Name));
        assertEquals("400000", shown(screen, R.id.SumAssured));
        assertEquals("Manjit Kaur", shown(screen, R.id.SpouseName));
        assertEquals("19/07/1966", shown(screen, R.id.SpouseDateofBirth));
        assertEquals("Retired", shown(screen, R.id.StatusOfExEmployee));
    }

    @Test
    public void holidayHomeAvailability() throws Exception {
        HolidayHomeRetired screen = go(home(MainActivityRetired.class, Retiree.PF), "Holiday homes", HolidayHomeRetired.class);
        Spinner homes = screen.findViewById(R.id.homeViewSelect);
        LinearLayout days = screen.findViewById(R.id.valueList);
        String today = LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        // Goa is found by scanning the items; if none matches, the selection stays where it was.
        for (int i = 0; i < homes.getCount(); i++) {
            if ("Goa".equals(homes.getItemAtPosition(i))) {
                homes.setSelection(i);
            }
        }
        SignIn.click(screen, "Check availability");
        // Availability arrives asynchronously, so the wait is for thirty day rows, with the first
        // one carrying the free-room count.
        await(() -> days.getChildCount() == 30 && ((TextView) days.getChildAt(0)).getText().toString().endsWith(" of 6 rooms free"));
        String first = ((TextView) days.getChildAt(0)).getText().toString();
        // The first row starts with today's date, so the thirty days begin today.
        assertTrue(first, first.startsWith(today) && first.endsWith(" of 6 rooms free"));
    }
}
