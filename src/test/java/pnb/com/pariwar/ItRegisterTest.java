/*
 * Checks the IT register of a financial year for PF "100003". The year with no pay shows a
 * message. The next year has 13 tabs, Total first and then the twelve months from April. Each
 * month's page lists earnings and deductions at one month's amounts if paid, otherwise at zero.
 * The Total page adds these up over the paid months and shows investments, deductions and annual
 * figures. Native graphics let assertFitsItsRows check that each list is as tall as its rows.
 */
package pnb.com.pariwar;

import static org.junit.Assert.assertEquals;
import static pnb.com.pariwar.HomeScreens.home;
import static pnb.com.pariwar.SelfService.assertFitsItsRows;
import static pnb.com.pariwar.SelfService.choose;
import static pnb.com.pariwar.SelfService.message;
import static pnb.com.pariwar.SelfService.rows;
import static pnb.com.pariwar.SelfService.text;
import static pnb.com.pariwar.SignIn.await;
import static pnb.com.pariwar.SignIn.click;
import static pnb.com.pariwar.SignIn.open;
import static pnb.com.pariwar.SignIn.started;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The IT register of a financial year from the employee home: the total page and each month's
 * page, for an officer who joined in June 2026 (no pay for April and May, none yet for months to
 * come), and the year before, when the officer had no pay.
 */
@RunWith(RobolectricTestRunner.class)
public class ItRegisterTest {

    /**
     * EARNINGS and EARNED are parallel arrays, as are DEDUCTIONS and DEDUCTED; one month's
     * earnings add up to 81880.
     */
    private static final String[] EARNINGS = {"Basic Pay", "Dearness Allowance", "House Rent Allowance", "Special Allowance",
            "Transport Allowance", "Learning Allowance"};
    private static final double[] EARNED = {48480, 22350, 4850, 3900, 1600, 700};
    private static final String[] DEDUCTIONS = {"Provident Fund", "Income Tax", "Professional Tax", "Staff Welfare"};
    private static final double[] DEDUCTED = {7080, 2400, 200, 50};

    /**
     * Builds "name amount" rows with two decimals; Locale.ROOT keeps the decimal point a dot. For
     * example, Basic Pay over 3 months gives "Basic Pay 145440.00", and 0 months gives "0.00".
     */
    private static List<String> expected(String[] names, double[] monthly, int months) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            rows.add(names[i] + " " + String.format(Locale.ROOT, "%.2f", monthly[i] * months));
        }
        return rows;
    }

    /** The page of the pager that is on screen, once it is the page of the tab at position. */
    private static View page(ITregister register, int position) {
        ViewPager pager = register.findViewById(R.id.pager);
        return await(() -> {
            for (Fragment fragment : register.getSupportFragmentManager().getFragments()) {
                // A page counts only when the pager is on position and a visible fragment has a
                // view; otherwise null keeps await polling.
                if (pager.getCurrentItem() == position && fragment.getUserVisibleHint() && fragment.getView() != null) {
                    return fragment.getView();
                }
            }
            return null;
        });
    }

    private static ITregister register(MainActivity home, String year) {
        click(home, "IT register", true);
        AlertDialog choice = SignIn.dialog();
        // The year is chosen in the dialog's spinner, and the register opens only after the
        // positive button.
        choose((Spinner) choice.findViewById(R.id.financialYear), year);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return open(ITregister.class, started(home));
    }

    /** Laid out with native graphics, where text wraps as on a phone, each list is as tall as its rows. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void registerOfAFinancialYearByTotalAndMonth() throws Exception {
        MainActivity home = home(MainActivity.class, "100003");
        assertEquals("No salary paid in FY 2025-2026", message(register(home, "2025-2026")));
        ITregister register = register(home, "2026-2027");
        TabLayout tabs = register.findViewById(R.id.tab_layout);
        // The tabs fill in after loading, so the test waits for all 13: Total at index 0 and the
        // months at 1 to 12.
        await(() -> tabs.getTabCount() == 13);

        YearMonth joined = YearMonth.of(2026, 6);
        YearMonth now = YearMonth.now();
        int paid = 0;
        for (int month = 1; month <= 12; month++) {
            // month 1 is April of the first year and month 12 is March of the next, so tab i holds
            // the i-th month of the financial year.
            YearMonth ym = YearMonth.of(2026, 4).plusMonths(month - 1);
            // A month is paid if it is not before joining and not after the current month; if the
            // current month is the fourth from joining, paid ends at 4.
            boolean isPaid = !ym.isBefore(joined) && !ym.isAfter(now);
            paid += isPaid ? 1 : 0;
            // Tab titles are the English short month name, a hyphen and the year, such as
            // "Apr-2026".
            String title = ym.getMonth().getDisplayName(java.time.format.TextStyle.SHORT, Locale.ENGLISH) + "-" + ym.getYear();
            assertEquals(title, tabs.getTabAt(month).getText().toString());
            click(register, title, true);
            View page = page(register, month);
            // The title serves as the assertion message, so a failure names the month.
            assertEquals(title, expected(EARNINGS, EARNED, isPaid ? 1 : 0), rows(page.findViewById(R.id.listView_earnings), R.id.label1, R.id.label));
            assertEquals(title, expected(DEDUCTIONS, DEDUCTED, isPaid ? 1 : 0), rows(page.findViewById(R.id.listView_ded), R.id.label1, R.id.label));
            assertFitsItsRows(page.findViewById(R.id.listView_earnings));
            assertFitsItsRows(page.findViewById(R.id.listView_ded));
        }

        click(register, "Total", true);
        View total = page(register, 0);
        // Totals are one month's amounts times the number of paid months counted in the loop.
        assertEquals(expected(EARNINGS, EARNED, paid), rows(total.findViewById(R.id.listView_earnings), R.id.label1, R.id.label));
        assertEquals(expected(DEDUCTIONS, DEDUCTED, paid), rows(total.findViewById(R.id.listView_ded), R.id.label1, R.id.label));
        assertEquals(Arrays.asList("80C Public Provident Fund 30000.00", "80D Medical Insurance 12000.00"),
                rows(total.findViewById(R.id.listView_investments), R.id.label1, R.id.label));
        assertFitsItsRows(total.findViewById(R.id.listView_investments));
        assertEquals(Arrays.asList("Section 80C 30000.00", "Section 80D 12000.00"),
                rows(total.findViewById(R.id.listView_deductions), R.id.label1, R.id.label));
        // The annual salary, 982560.00, is 81880 times 12, whatever the number of paid months; the
        // HRA exemption, 58200.00, is 4850 times 12.
        assertEquals("982560.00", text(total, R.id.annualSalary));
        assertEquals("58200.00", text(total, R.id.HRAEXMTxt));
        assertEquals("30000.00", text(total, R.id.CCE80Txt));
    }
}
