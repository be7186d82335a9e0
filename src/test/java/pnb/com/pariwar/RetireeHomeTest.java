/*
 * Opens the retiree home for Retiree.PF and checks what its tiles and buttons do. The first test
 * clicks each tile by its label and compares the class of the screen it starts with the expected
 * name, while the Ideas portal shows a dialog instead. The second test checks that Logout goes to
 * mpinLogin and finishes the home.
 */
package pnb.com.pariwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static pnb.com.pariwar.HomeScreens.home;
import static pnb.com.pariwar.SelfService.shown;
import static pnb.com.pariwar.SignIn.click;
import static pnb.com.pariwar.SignIn.started;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The retiree home: its welcome, the screen each tile opens, and logout.
 */
@RunWith(RobolectricTestRunner.class)
public class RetireeHomeTest {

    @Test
    public void welcomeNamesTheRetireeAndEachTileOpensItsScreen() throws Exception {
        MainActivityRetired home = home(MainActivityRetired.class, Retiree.PF);
        assertEquals("Welcome Harpal Singh !", shown(home, R.id.welcomeTxt));
        // Each pair holds a tile label and the simple name of the activity it should start in
        // package pnb.com.pariwar.
        String[][] tiles = {{"Pensioner details", "retiredDetail"}, {"TDS details", "retiredTdsDetail"},
                {"Investment declaration", "investmentDetails"}, {"Medical insurance consent", "medicalConsent"},
                {"Pension ITR", "ViewPensionITR"}, {"Holiday homes", "HolidayHomeRetired"},
                {"Tax regime", "TaxReginmeActivity"}, {"PF status", "pfStatus"}, {"Basic information", "basicInformation"}};
        for (String[] tile : tiles) {
            click(home, tile[0]);
            // The label doubles as the failure message, so a failing assertion names the tile.
            assertEquals(tile[0], "pnb.com.pariwar." + tile[1], started(home).getComponent().getClassName());
        }
        click(home, "Ideas portal");
        Dialog ideas = ShadowDialog.getLatestDialog();
        assertTrue(ideas.isShowing());
        // Ideas portal starts no screen; it only shows a dialog with this message.
        assertEquals("Functionality Not Available", ((TextView) ideas.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void logoutReturnsToMpinSignIn() throws Exception {
        MainActivityRetired home = home(MainActivityRetired.class, Retiree.PF);
        click(home, "Logout");
        assertEquals(mpinLogin.class.getName(), started(home).getComponent().getClassName());
        // Logout also finishes the home screen itself.
        assertTrue(home.isFinishing());
    }
}
