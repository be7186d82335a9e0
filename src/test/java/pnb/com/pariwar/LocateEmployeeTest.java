/*
 * Drives the "Locate an employee" search from both the employee home and the retiree home. Each
 * test opens a home and calls search, which walks the two dialogs. found then checks the result
 * list and opens one person's detail from it. The last two tests cover the failure paths, where a
 * dialog or a toast reports the problem and no screen is started.
 */
package pnb.com.pariwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static pnb.com.pariwar.HomeScreens.fill;
import static pnb.com.pariwar.HomeScreens.ok;
import static pnb.com.pariwar.SelfService.text;
import static pnb.com.pariwar.SignIn.dialog;
import static pnb.com.pariwar.SignIn.open;
import static pnb.com.pariwar.SignIn.started;
import static pnb.com.pariwar.SignIn.touch;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Locate an employee from both homes: by PF and by "last,first" name, the people found, one person.
 */
@RunWith(RobolectricTestRunner.class)
public class LocateEmployeeTest {

    /**
     * Runs SignIn.start before every test, so each search begins from the state it sets up.
     */
    @Before
    public void start() throws Exception {
        SignIn.start();
    }

    /**
     * Chooses PF or name in the first dialog, which shows the choice alone, and enters pf, or last
     * and first name, in the second.
     */
    private static void search(Activity home, int by, String... values) {
        SignIn.click(home, "Locate an employee");
        AlertDialog choose = dialog();
        // Neither input field is visible before a choice is made, which confirms the first dialog
        // holds only the radio choice.
        assertFalse(choose.findViewById(R.id.LastN).isShown());
        assertFalse(choose.findViewById(R.id.pfNo).isShown());
        // Touching the radio button with id by picks the kind of search, and ok opens the second
        // dialog that dialog() then returns.
        touch(choose.findViewById(by));
        ok(choose);
        AlertDialog enter = dialog();
        // Any by other than R.id.Pf takes the name branch, which reads values[1]; a name search
        // given one value throws ArrayIndexOutOfBoundsException.
        if (by == R.id.Pf) {
            fill(enter, R.id.pfNo, values[0]);
        } else {
            fill(enter, R.id.LastN, values[0]);
            fill(enter, R.id.FirstN, values[1]);
        }
        ok(enter);
    }

    /** The list of people found, then the detail of the one named. */
    private static EmployeeDetail found(Activity home, int rows, String name) {
        TransactionList list = open(TransactionList.class, started(home));
        // Each person found adds four child views to emList, so one match expects 4 children and
        // two would expect 8.
        assertEquals(rows * 4, ((LinearLayout) list.findViewById(R.id.emList)).getChildCount());
        // The row is picked by its visible label: "Name:  " with two spaces, then "last,first".
        SignIn.click(list, "Name:  " + name);
        return open(EmployeeDetail.class, started(list));
    }

    @Test
    public void bothHomesFindByPfAndByName() throws Exception {
        MainActivity home = HomeScreens.home(MainActivity.class, "100002");
        search(home, R.id.Pf, "100001");
        EmployeeDetail person = found(home, 1, "Sharma,Anil");
        assertEquals("100001", text(person, R.id.empId));
        assertEquals("Chief Manager", text(person, R.id.desig_text));
        assertEquals("Delhi", text(person, R.id.circle));
        // No view labelled Office is found on this person's detail.
        assertNull(SignIn.find(person, "Office", false));

        // Lower-case, partial input still finds Verma,Priya, so the lookup does not need the exact
        // stored name.
        search(home, R.id.Name, "verma", "pri");
        assertEquals("Verma,Priya", text(found(home, 1, "Verma,Priya"), R.id.Name));

        MainActivityRetired retired = HomeScreens.home(MainActivityRetired.class, "200001");
        // A last name alone, with an empty first name, is enough to find Sharma,Anil from the
        // retiree home.
        search(retired, R.id.Name, "Sharma", "");
        assertEquals("100001", text(found(retired, 1, "Sharma,Anil"), R.id.empId));
        search(retired, R.id.Pf, "100002");
        assertEquals("Lucknow", text(found(retired, 1, "Verma,Priya"), R.id.circle));
    }

    @Test
    public void searchThatFindsNobodyShowsTheServersFault() throws Exception {
        MainActivity home = HomeScreens.home(MainActivity.class, "100001");
        search(home, R.id.Name, "Nobody", "");
        AlertDialog fault = dialog();
        assertEquals("Failed", shadowOf(fault).getTitle().toString());
        // The message shows the name as it was sent, "last,first", so an empty first name turns
        // "Nobody" into "Nobody," with a trailing comma.
        assertEquals("No employee found for name Nobody,", shadowOf(fault).getMessage().toString());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void blankFieldsAreRefusedByTheDialogs() throws Exception {
        MainActivity home = HomeScreens.home(MainActivity.class, "100001");
        search(home, R.id.Pf, "");
        // Idling the main looper lets the toast posted by the dialog reach ShadowToast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("PF length should be greater than 4 !", ShadowToast.getTextOfLatestToast());
        search(home, R.id.Name, "", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Name cannot be blank !", ShadowToast.getTextOfLatestToast());
        // Neither blank search reaches the result list, so home starts nothing.
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
