/*
 * Opens the basic information and PF status screens from the employee home and checks what they
 * show for employees 100002 and 100001. The PF tests pick a month and year, press "Show PF status"
 * and read the opening and closing figures. The last test checks that a two-digit year is refused.
 */
package pnb.com.pariwar;

import static org.junit.Assert.assertEquals;
import static pnb.com.pariwar.HomeScreens.home;
import static pnb.com.pariwar.SelfService.choose;
import static pnb.com.pariwar.SelfService.go;
import static pnb.com.pariwar.SelfService.message;
import static pnb.com.pariwar.SelfService.shown;
import static pnb.com.pariwar.SelfService.text;
import static pnb.com.pariwar.SelfService.type;
import static pnb.com.pariwar.SignIn.click;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The profile and the PF statement, opened from the employee home, against the HR stand-in's data.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileAndPfTest {

    @Test
    public void profileShowsTheSignedInEmployee() throws Exception {
        basicInformation profile = go(home(MainActivity.class, "100002"), "Basic information", basicInformation.class);
        assertEquals("100002", shown(profile, R.id.emplId));
        assertEquals("Verma,Priya", text(profile, R.id.nameETxt));
        assertEquals("O+", text(profile, R.id.bloodType));
        assertEquals("priya.v@mail.example", text(profile, R.id.emailId));
        assertEquals("priya.verma@bank.example", text(profile, R.id.perEmailidtxt));
        // The empty middle address part still keeps its separator, which gives ", , " before the
        // line break.
        assertEquals("14, Vidhan Sabha Marg, , \nLucknow, Uttar Pradesh, Pin : 226001", text(profile, R.id.addressLocal));
    }

    /** June 2025 is three months into FY 2025-26, March 2026 its last: 14300 a month for employee and bank, 5000 VPF. */
    @Test
    public void pfStatementOfTheChosenMonthAndYear() throws Exception {
        pfStatus pf = go(home(MainActivity.class, "100001"), "PF status", pfStatus.class);
        choose(pf, R.id.month_pf, "June");
        type(pf, R.id.year_pf, "2025");
        click(pf, "Show PF status", true);
        assertEquals("Closing Balance/JUN/2025", shown(pf, R.id.pf_monthYear_closing));
        // The opening label stays at April, the start of the financial year, whatever month is
        // chosen.
        assertEquals("Opening Balance/APR/2025", text(pf, R.id.pf_monthYear));
        assertEquals("1845000.00", text(pf, R.id.pf_emp_contr));
        // The closing employee share is the opening share plus 14300 a month: 1845000 + 3 × 14300
        // = 1887900 for April to June.
        assertEquals("1887900.00", text(pf, R.id.pf_emp_contr_closing));
        // The bank share grows by the same 3 × 14300 = 42900, from an opening of 1642000.
        assertEquals("1684900.00", text(pf, R.id.pf_bank_contr_closing));
        // At 5000 VPF a month, 225000 at the end of June means the April opening was 210000.
        assertEquals("225000.00", text(pf, R.id.pf_vpf_ac_closing));
        assertEquals("8.25", text(pf, R.id.pf_intr_rate));

        choose(pf, R.id.month_pf, "March");
        type(pf, R.id.year_pf, "2026");
        click(pf, "Show PF status", true);
        // The closing label still reads JUN until the new response arrives, so await polls until
        // it mentions MAR before comparing.
        assertEquals("Closing Balance/MAR/2026", SignIn.await(() ->
                text(pf, R.id.pf_monthYear_closing).contains("MAR") ? text(pf, R.id.pf_monthYear_closing) : null));
        // Twelve months give 1845000 + 12 × 14300 = 2016600, and the VPF becomes 210000 + 12 ×
        // 5000 = 270000.
        assertEquals("2016600.00", text(pf, R.id.pf_emp_contr_closing));
        assertEquals("270000.00", text(pf, R.id.pf_vpf_ac_closing));
    }

    @Test
    public void pfYearOfTwoDigitsIsRefused() throws Exception {
        pfStatus pf = go(home(MainActivity.class, "100001"), "PF status", pfStatus.class);
        type(pf, R.id.year_pf, "25");
        click(pf, "Show PF status", true);
        assertEquals(pf.getString(R.string.invalidYear_msg), message(pf));
        // The refusal requests nothing, so the closing label keeps its empty starting text.
        assertEquals("", text(pf, R.id.pf_monthYear_closing));
    }
}
