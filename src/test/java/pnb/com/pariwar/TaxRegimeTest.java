/*
 * Tests the tax regime choice for a pensioner as one sequence, because a choice once saved stays
 * saved. The tile first opens the submit form; after a choice is saved, the tile and the dashboard
 * both open the read-only view. A second submit is refused. Field texts on the view are found by
 * resource name and awaited, because they fill in after the server answers.
 */
package pnb.com.pariwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static pnb.com.pariwar.HomeScreens.home;
import static pnb.com.pariwar.SelfService.message;
import static pnb.com.pariwar.SignIn.await;
import static pnb.com.pariwar.SignIn.click;
import static pnb.com.pariwar.SignIn.open;
import static pnb.com.pariwar.SignIn.started;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/**
 * The tax regime choice: the home's tax tile asks the pensioner's status; the regime screen
 * submits a choice once and shows it afterwards, from the tile and from the dashboard.
 */
@RunWith(RobolectricTestRunner.class)
public class TaxRegimeTest {

    /**
     * The budget period is the current calendar year, a hyphen, and the next year; a year Y gives
     * "Y-(Y+1)".
     */
    private static final String PERIOD = LocalDate.now().getYear() + "-" + (LocalDate.now().getYear() + 1);

    /** The stand-in keeps the choice for the whole run, so submitting and seeing it is one sequence. */
    @Test
    public void choiceIsSubmittedOnceThenShownFromTheTileAndTheDashboard() throws Exception {
        MainActivityRetired home = home(MainActivityRetired.class, Retiree.PF);
        click(home, "Tax regime");
        TaxReginmeActivity regime = open(TaxReginmeActivity.class, started(home));
        // With no choice saved yet, the screen shows the submit form.
        assertEquals(View.VISIBLE, regime.findViewById(R.id.submitLayout).getVisibility());
        click(regime, "Submit");
        // Submitting with no option selected shows a toast and sends nothing.
        assertEquals("Please Select Any One Option", ShadowToast.getTextOfLatestToast());

        regime.findViewById(R.id.newRegimeRadio).performClick();
        click(regime, "Submit");
        assertEquals("Your choice of the new tax regime for " + PERIOD + " is saved", message(regime));
        // Saving the choice closes the regime screen.
        assertTrue(regime.isFinishing());

        click(home, "Tax regime");
        Intent view = started(home);
        // The tile now opens the view layout with the saved choice.
        assertChoiceShown(open(TaxReginmeActivity.class, view));

        // The dashboard receives the extras that the tile's intent carried, as if it had been
        // opened with them.
        TaxRegimeDashboardActivity dashboard = Robolectric.buildActivity(TaxRegimeDashboardActivity.class,
                new Intent(home, TaxRegimeDashboardActivity.class).putExtras(view)).setup().get();
        dashboard.findViewById(R.id.view_request).performClick();
        assertChoiceShown(open(TaxReginmeActivity.class, started(dashboard)));
        dashboard.findViewById(R.id.submit_request).performClick();
        // Submitting again from the dashboard opens the form once more, and choosing the old
        // regime must be refused.
        regime = open(TaxReginmeActivity.class, started(dashboard));
        regime.findViewById(R.id.oldRegimeRadio).performClick();
        click(regime, "Submit");
        assertEquals("The tax regime for " + PERIOD + " is already chosen", message(regime));
    }

    /**
     * Looks up each field's view id by its resource name and waits until the view has text. A
     * failed assertion names the field.
     */
    private static void assertChoiceShown(TaxReginmeActivity regime) {
        assertEquals(View.VISIBLE, regime.findViewById(R.id.viewLayout).getVisibility());
        String[][] shown = {{"Singh,Harpal", "Name"}, {"200001", "EmployeeID"}, {"Superannuation", "ptype"},
                {"Y", "newRegime"}, {"N", "OldTaxRegime"}, {PERIOD, "BudgetPeriod"}};
        for (String[] field : shown) {
            int id = regime.getResources().getIdentifier(field[1], "id", regime.getPackageName());
            assertEquals(field[1], field[0], SelfService.shown(regime, id));
        }
    }
}
