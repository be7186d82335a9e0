package pnb.com.pariwar;

import static org.junit.Assert.assertEquals;
import static pnb.com.pariwar.HomeScreens.home;
import static pnb.com.pariwar.SelfService.assertFitsItsRows;
import static pnb.com.pariwar.SelfService.choose;
import static pnb.com.pariwar.SelfService.go;
import static pnb.com.pariwar.SelfService.message;
import static pnb.com.pariwar.SelfService.rows;
import static pnb.com.pariwar.SelfService.shown;
import static pnb.com.pariwar.SelfService.shownRows;
import static pnb.com.pariwar.SelfService.text;
import static pnb.com.pariwar.SelfService.type;
import static pnb.com.pariwar.SignIn.await;
import static pnb.com.pariwar.SignIn.click;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Salary slips and biometric attendance, opened from the employee home, against the HR stand-in's data.
 */
@RunWith(RobolectricTestRunner.class)
public class SalaryAndAttendanceTest {

    /**
     * Each row is the label text, a space, then the amount, as rows joins the views' texts. The
     * four amounts sum to the gross pay checked below: 98000 + 45000 + 9800 + 7500 = 160300.
     */
    private static final List<String> EARNINGS = Arrays.asList("Basic Pay 98000.00", "Dearness Allowance 45000.00",
            "House Rent Allowance 9800.00", "Special Allowance 7500.00");
    /**
     * These sum to the total deductions checked below: 14300 + 16500 + 200 + 100 = 31100, so net
     * pay is 160300 − 31100 = 129200.
     */
    private static final List<String> DEDUCTIONS = Arrays.asList("Provident Fund 14300.00", "Income Tax 16500.00",
            "Professional Tax 200.00", "Staff Welfare 100.00");

    /**
     * Last month's slip opens with the screen, its text measured as a phone measures it (native
     * graphics); March 2025 closes FY 2024-25, whose twelve months of tax are deducted.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void lastMonthsSlipAndAChosenMonths() throws Exception {
        salaryslip slip = go(home(MainActivity.class, "100001"), "Salary slip", salaryslip.class);
        ListView earnings = slip.findViewById(R.id.listView_earnings);
        // shownRows polls until the earnings list has rows, so the first slip's answer has arrived
        // before anything else is read.
        assertEquals(EARNINGS, shownRows(earnings, R.id.label1, R.id.label));
        // The deductions are read without waiting, once the earnings have been shown.
        assertEquals(DEDUCTIONS, rows(slip.findViewById(R.id.listView_deductions), R.id.label1, R.id.label));
        // The earnings list ends with its last row, so the deductions follow it without a gap.
        assertFitsItsRows(earnings);
        assertEquals("160300.00", text(slip, R.id.gross_pay));
        assertEquals("31100.00", text(slip, R.id.deductions));
        assertEquals("129200.00", text(slip, R.id.net_pay));
        YearMonth last = YearMonth.now().minusMonths(1);
        // Counts the months of the April-to-March financial year up to and including last month.
        // April gives (4 + 8) % 12 + 1 = 1, January gives (1 + 8) % 12 + 1 = 10, and March gives
        // (3 + 8) % 12 + 1 = 12.
        int fyMonths = (last.getMonthValue() + 8) % 12 + 1;
        // Tax already deducted is 16500 for each of those months, formatted with two decimals in
        // the root locale, so the decimal mark is always a dot.
        assertEquals(String.format(Locale.ROOT, "%.2f", 16500.0 * fyMonths), text(slip, R.id.tax_already));

        click(slip, "Choose month", true);
        choose(slip, R.id.month, "MAR");
        type(slip, R.id.yearFor, "2025");
        click(slip, "View salary slip", true);
        // The field still holds last month's figure until the new slip arrives, so await polls
        // until it reads 198000.00. That is 16500 × 12, because March closes the financial year.
        assertEquals("198000.00", await(() -> "198000.00".equals(text(slip, R.id.tax_already)) ? text(slip, R.id.tax_already) : null));
        // The list object is the same one read earlier; it now holds the chosen month's rows,
        // which match the fixed earnings.
        assertEquals(EARNINGS, rows(earnings, R.id.label1, R.id.label));
        // The projected annual salary is twelve times the gross pay: 160300 × 12 = 1923600.
        assertEquals("1923600.00", text(slip, R.id.projected_annual_sal));
    }

    @Test
    public void salaryYearOfThreeDigitsIsRefused() throws Exception {
        salaryslip slip = go(home(MainActivity.class, "100001"), "Salary slip", salaryslip.class);
        // Waits until the first slip has filled the gross pay, so that the dialog read below comes
        // from the year check and not from the initial load.
        shown(slip, R.id.gross_pay);
        click(slip, "Choose month", true);
        type(slip, R.id.yearFor, "202");
        click(slip, "View salary slip", true);
        // message waits for the latest alert dialog, reads its text and closes it with OK.
        assertEquals(slip.getString(R.string.invalidYear_msg), message(slip));
    }

    /** Each working day of the chosen month until today, in and out at the employee's shift. */
    @Test
    public void attendanceOfTwoOfTheLastThreeMonths() throws Exception {
        BiometricReport report = go(home(MainActivity.class, "100002"), "Biometric attendance", BiometricReport.class);
        ListView list = report.findViewById(R.id.biometricList);
        // Checks two months back first, then one month back. Switching months exercises a reload
        // of the same list.
        for (int back : new int[] {2, 1}) {
            YearMonth month = YearMonth.now().minusMonths(back);
            // The spinner entry reads as the full English month name, a spaced hyphen, then the
            // year.
            choose(report, R.id.biometric_year_spinner, month.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH) + " - " + month.getYear());
            click(report, "Show attendance", true);
            List<String> expected = new ArrayList<>();
            // Walks every day from the 1st to the month's last day inclusive, skipping Saturdays
            // and Sundays. Each expected row is the zero-padded day/month/year date, the shift
            // times, and the remark.
            for (LocalDate day = month.atDay(1); !day.isAfter(month.atEndOfMonth()); day = day.plusDays(1)) {
                if (day.getDayOfWeek() != DayOfWeek.SATURDAY && day.getDayOfWeek() != DayOfWeek.SUNDAY) {
                    expected.add(String.format("%02d/%02d/%d 09:55 17:40 Remarks: Present", day.getDayOfMonth(), day.getMonthValue(), day.getYear()));
                }
            }
            // Polls until the list shows exactly the expected rows. Rows left from the previous
            // month, or a partial list, keep it polling until the timeout.
            assertEquals(expected, await(() -> {
                List<String> rows = rows(list, R.id.date_txt, R.id.in_tme_txt, R.id.out_txt, R.id.remark_txt);
                return rows.equals(expected) ? rows : null;
            }));
        }
    }
}
