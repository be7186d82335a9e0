/*
 * Drives the petrol and newspaper undertaking screens under Robolectric. Each test opens the
 * employee home for a PF number and reaches a screen in one of two ways: through the home's
 * undertaking dialog, or by building the activity directly. It then fills the fields through the
 * SelfService helpers, submits, and checks the consent text and the message that follows. Several
 * tests then read the same period back through a view screen, so those reads depend on the
 * submission made earlier in the same test. Submission dates are compared with LocalDate.now(), so
 * those assertions follow the day the tests run.
 */
package pnb.com.pariwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static pnb.com.pariwar.HomeScreens.home;
import static pnb.com.pariwar.SelfService.choose;
import static pnb.com.pariwar.SelfService.go;
import static pnb.com.pariwar.SelfService.message;
import static pnb.com.pariwar.SelfService.shown;
import static pnb.com.pariwar.SelfService.shownRows;
import static pnb.com.pariwar.SelfService.text;
import static pnb.com.pariwar.SelfService.type;
import static pnb.com.pariwar.SignIn.click;
import static pnb.com.pariwar.SignIn.open;
import static pnb.com.pariwar.SignIn.started;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.Arrays;

/**
 * Petrol and newspaper undertakings: applied for and viewed from the employee home, and the two
 * older screens that nothing opens, started directly; against the HR stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UndertakingsTest {

    /** The screen that the home's undertaking dialog opens for the choice labelled choice. */
    private static <T extends Activity> T undertaking(MainActivity home, String choice, Class<T> type) {
        // The choice only takes effect once the dialog's positive button is pressed. After that,
        // the screen is built from what the home started, so type must match the screen that the
        // choice leads to.
        click(home, "Petrol / newspaper undertaking", true);
        AlertDialog dialog = SignIn.dialog();
        click(dialog.getWindow().getDecorView(), choice, true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return open(type, started(home));
    }

    /** Accepts the consent dialog, which shows consent, and returns the message that follows. */
    private static String consent(Activity screen, String consent) {
        // The dialog is fetched before its positive button is pressed, so the check is on the
        // consent dialog that the submit click raised. The message is read from screen only after
        // acceptance.
        AlertDialog dialog = SignIn.dialog();
        assertEquals(consent, ((TextView) dialog.findViewById(R.id.consent)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return message(screen);
    }

    /**
     * The month and year are picked on the petrol screen itself, in its second pair of fields. The
     * Add button then leads to a Petrol_Add for that period.
     */
    private static Petrol_Add petrolAdd(PetrolUndertaking petrol, String month, String year) {
        click(petrol, "Add new", true);
        choose(petrol, R.id.month2_ptrl, month);
        type(petrol, R.id.yearFor2_ptrl, year);
        return go(petrol, "Add", Petrol_Add.class);
    }

    @Test
    public void petrolAddedThenViewed() throws Exception {
        PetrolUndertaking petrol = undertaking(home(MainActivity.class, "100001"), "Petrol undertaking", PetrolUndertaking.class);
        // October is chosen by its short name OCT, and the consent text below shows the period as
        // 10/2026.
        Petrol_Add add = petrolAdd(petrol, "OCT", "2026");
        type(add, R.id.amtIncurAdd, "4200");
        type(add, R.id.ltrAdd, "40");
        type(add, R.id.carNoVAdd, "DL3C AB 1234");
        click(add, "Submit undertaking", true);
        // The consent sentence repeats the amount and litres exactly as typed (4200, 40), while
        // the view below shows the amount with two decimals (4200.00).
        assertEquals(add.getString(R.string.successP), consent(add,
                "I hereby declare that I have spent Rs. 4200 on 40 litres of petrol for vehicle DL3C AB 1234 during 10/2026, and that the claim is correct."));
        // Accepting consent finishes the add screen, so the view steps below run on the petrol
        // screen that started it.
        assertTrue(add.isFinishing());

        click(petrol, "View existing", true);
        choose(petrol, R.id.month1_ptrl, "OCT");
        type(petrol, R.id.yearFor1_ptrl, "2026");
        Petrol_existing view = go(petrol, "View", Petrol_existing.class);
        assertEquals("4200.00", shown(view, R.id.amtIncurView));
        assertEquals("40", text(view, R.id.ltrView));
        assertEquals("DL3C AB 1234", text(view, R.id.carNoView));
        assertEquals("10/2026", text(view, R.id.monthUnderView));
        assertEquals("100001", text(view, R.id.empid));
        // A record read back right after submission carries today's ISO date and is still Pending.
        assertEquals(LocalDate.now().toString(), text(view, R.id.submission_date));
        assertEquals("Pending", text(view, R.id.approvedBy));
        // Only the start is checked. The eligibility of Rs. 9000.00 differs from the 4200 claimed,
        // so it does not come from the amount typed here.
        assertTrue(text(view, R.id.approvedAmt).startsWith("The above officer is eligible for Rs. 9000.00."));

        // Only the month changes, and the year field keeps 2026, so the lookup is for 11/2026,
        // where nothing was submitted.
        choose(petrol, R.id.month1_ptrl, "NOV");
        view = go(petrol, "View", Petrol_existing.class);
        assertEquals("No petrol undertaking for 11/2026", message(view));
    }

    @Test
    public void petrolWithoutAnAmountIsRefused() throws Exception {
        PetrolUndertaking petrol = undertaking(home(MainActivity.class, "100001"), "Petrol undertaking", PetrolUndertaking.class);
        // The amount is left empty while litres and vehicle are filled, so the mandatory-fields
        // message shows that the amount alone is enough to refuse.
        Petrol_Add add = petrolAdd(petrol, "SEP", "2026");
        type(add, R.id.ltrAdd, "30");
        type(add, R.id.carNoVAdd, "DL3C AB 1234");
        click(add, "Submit undertaking", true);
        assertEquals(add.getString(R.string.allFields_Mand_msg), message(add));
    }

    /** The older screen shows the undertaking of November 2026 that the stand-in holds for PF 100002, approved. */
    @Test
    public void olderPetrolScreenStartedDirectly() throws Exception {
        // The returned home is not used. Opening it for PF 100002 comes before the older screen is
        // built, so that screen reads this employee's records.
        home(MainActivity.class, "100002");
        undertaking old = Robolectric.buildActivity(undertaking.class).setup().get();
        // This screen takes the full month name, where the newer screens take OCT or NOV.
        choose(old, R.id.month, "November");
        type(old, R.id.yearFor, "2026");
        click(old, "Show", true);
        assertEquals("2650.00", shown(old, R.id.amtIncur));
        assertEquals("25", text(old, R.id.ltr));
        assertEquals("UP32 KM 4411", text(old, R.id.carNoV));
        assertEquals("11/2026", text(old, R.id.monthUnder));
        // Here approvedAmt equals the amount incurred, 2650.00, unlike the Pending record of the
        // first test, whose approvedAmt holds an eligibility sentence.
        assertEquals("2650.00", text(old, R.id.approvedAmt));

        // Once Add is chosen, pressing Show does not switch back: the add panel stays visible and
        // the view panel stays hidden.
        click(old, "Add", true);
        click(old, "Show", true);
        assertTrue(old.findViewById(R.id.AddNew).isShown());
        assertFalse(old.findViewById(R.id.ViewNew).isShown());
    }

    /**
     * Both year fields get the one year passed in, so the span never crosses a year end.
     */
    private static Newspaper_existing newspapers(MainActivity home, String from, String to, String year) {
        NewspaperUndertaking paper = undertaking(home, "Newspaper undertaking", NewspaperUndertaking.class);
        choose(paper, R.id.month1_news1, from);
        type(paper, R.id.yearFor1_news1, year);
        choose(paper, R.id.month1_news2, to);
        type(paper, R.id.yearFor1_news2, year);
        return go(paper, "View", Newspaper_existing.class);
    }

    @Test
    public void newspaperQuarterAppliedThenViewed() throws Exception {
        MainActivity home = home(MainActivity.class, "100001");
        // The current year is used so that the period list offers a quarter of this year, such as
        // APR<year>-JUN<year>.
        String year = String.valueOf(LocalDate.now().getYear());
        NewspaperUndertaking paper = undertaking(home, "Newspaper undertaking", NewspaperUndertaking.class);
        click(paper, "Add new", true);
        choose(paper, R.id.newspaperPeriod, "APR" + year + "-JUN" + year);
        type(paper, R.id.newspaperAmt, "850");
        click(paper, "Submit", true);
        assertEquals(paper.getString(R.string.success_newspaper_msg), consent(paper, "I hereby declare that I have spent Rs. 850 on "
                + "newspapers and magazines during APR" + year + "-JUN" + year + ", and that the claim is correct."));

        Newspaper_existing view = newspapers(home, "JAN", "DEC", year);
        // A row joins text1 and text2. The amount 850 shows as 850.00, beside an entitlement of
        // Rs. 900.00 and today's date.
        assertEquals(Arrays.asList("APR" + year + "-JUN" + year + "  Rs. 850.00 Entitlement Rs. 900.00, Submitted on " + LocalDate.now()),
                shownRows(view.findViewById(R.id.newspaper_list), android.R.id.text1, android.R.id.text2));
        // JUL to DEC leaves out the April to June quarter found above, and the message names the
        // asked span as JUL<year>-DEC<year>.
        view = newspapers(home, "JUL", "DEC", year);
        assertEquals("No newspaper undertaking for JUL" + year + "-DEC" + year, message(view));
    }

    @Test
    public void newspaperWithoutAnAmountIsRefused() throws Exception {
        NewspaperUndertaking paper = undertaking(home(MainActivity.class, "100001"), "Newspaper undertaking", NewspaperUndertaking.class);
        click(paper, "Add new", true);
        // Submit is pressed with no period chosen and no amount typed, which gives the
        // mandatory-fields message.
        click(paper, "Submit", true);
        assertEquals(paper.getString(R.string.allFields_Mand_msg), message(paper));
    }

    /** Newspaper_Add sends a month and year (as Petrol_Add does) where NewspaperUndertaking sends a span; twice. */
    @Test
    public void newspaperAddStartedDirectlyForTwoMonths() throws Exception {
        MainActivity home = home(MainActivity.class, "100002");
        // Each pass submits one month of 2025, making two single-month records. The amounts differ
        // (150, 180) so that the rows can be told apart below.
        for (String[] month : new String[][] {{"JAN", "150"}, {"FEB", "180"}}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), Newspaper_Add.class)
                    .putExtra("month", month[0]).putExtra("year", "2025");
            Newspaper_Add add = Robolectric.buildActivity(Newspaper_Add.class, intent).setup().get();
            type(add, R.id.amtIncurAdd, month[1]);
            // This screen uses the petrol layout's field ids, so litres and a vehicle number must
            // be filled even for a newspaper claim.
            type(add, R.id.ltrAdd, "200");
            type(add, R.id.carNoVAdd, "HT-2291");
            click(add, "Submit undertaking", true);
            // The consent sentence is the petrol wording, paired with the newspaper success
            // message successN.
            assertEquals(add.getString(R.string.successN), consent(add, "I hereby declare that I have spent Rs. " + month[1]
                    + " on 200 litres of petrol for vehicle HT-2291 during " + month[0] + "/2025, and that the claim is correct."));
        }
        // JAN to MAR 2025 covers both months. Each month shows as a span from and to itself
        // (JAN2025-JAN2025), with an entitlement of Rs. 200.00 on every row.
        Newspaper_existing view = newspapers(home, "JAN", "MAR", "2025");
        // Both records were submitted during this run, so each row ends with today's date.
        String on = ", Submitted on " + LocalDate.now();
        assertEquals(Arrays.asList("JAN2025-JAN2025  Rs. 150.00 Entitlement Rs. 200.00" + on, "FEB2025-FEB2025  Rs. 180.00 Entitlement Rs. 200.00" + on),
                shownRows(view.findViewById(R.id.newspaper_list), android.R.id.text1, android.R.id.text2));
    }
}
