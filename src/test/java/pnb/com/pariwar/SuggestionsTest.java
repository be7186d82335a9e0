/*
 * Submits a suggestion from the employee home and from the retiree home, then finds it among the
 * user's own suggestions. Each step waits for the dialog the app shows and closes it with OK
 * before moving on, because the next dialog is found as the latest one showing. An empty
 * suggestion is also checked and must be refused with the server's message.
 */
package pnb.com.pariwar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static pnb.com.pariwar.HomeScreens.fill;
import static pnb.com.pariwar.HomeScreens.ok;
import static pnb.com.pariwar.SignIn.await;
import static pnb.com.pariwar.SignIn.dialog;
import static pnb.com.pariwar.SignIn.open;
import static pnb.com.pariwar.SignIn.started;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Suggestions from both homes: submit one, then find it in the list of one's own.
 */
@RunWith(RobolectricTestRunner.class)
public class SuggestionsTest {

    @Before
    public void start() throws Exception {
        SignIn.start();
    }

    /** Submits text from the home's suggestion tile; returns the dialog that answers. */
    private static AlertDialog submit(Activity home, String text) {
        // Tapping the tile's submit entry opens a dialog with a text field for the suggestion.
        HomeScreens.suggestions(home, R.id.submit);
        AlertDialog write = dialog();
        fill(write, R.id.suggestion, text);
        ok(write);
        // After OK on the writing dialog, the next showing alert dialog is the server's answer.
        return dialog();
    }

    /** Submits text, then opens the list and the last entry in it; returns the suggestion it shows. */
    private static String submitAndView(Activity home, String text) {
        AlertDialog answer = submit(home, text);
        assertEquals(home.getString(R.string.success), shadowOf(answer).getMessage().toString());
        ok(answer);
        HomeScreens.suggestions(home, R.id.view);
        SuggestionActivityNew mine = open(SuggestionActivityNew.class, started(home));
        LinearLayout list = mine.findViewById(R.id.viewSugg);
        // The list is filled after the answer arrives, so the test polls until it has children.
        await(() -> list.getChildCount() > 0);
        // The view four from the end of the list is taken to be the newest entry's department
        // line. Tapping it opens a dialog whose alert1 text is that suggestion.
        assertEquals("Department: HRMD, Head Office", ((TextView) list.getChildAt(list.getChildCount() - 4)).getText().toString());
        list.getChildAt(list.getChildCount() - 4).performClick();
        return ((TextView) dialog().findViewById(R.id.alert1)).getText().toString();
    }

    @Test
    public void bothHomesSubmitASuggestionAndListIt() throws Exception {
        // System.nanoTime makes each text unique, so the entry found is the one just submitted.
        // The text includes an ampersand and an accented letter.
        String text = "Longer canteen hours & a crèche " + System.nanoTime();
        assertEquals(text, submitAndView(HomeScreens.home(MainActivity.class, "100002"), text));
        text = "Pension slips by e-mail " + System.nanoTime();
        assertEquals(text, submitAndView(HomeScreens.home(MainActivityRetired.class, "200001"), text));
    }

    @Test
    public void emptySuggestionIsRefused() throws Exception {
        // An empty text still goes through OK, and the refusal comes back as the answer dialog.
        AlertDialog answer = submit(HomeScreens.home(MainActivity.class, "100001"), "");
        assertEquals("Failed", shadowOf(answer).getTitle().toString());
        assertEquals("The suggestion is empty", shadowOf(answer).getMessage().toString());
    }
}
