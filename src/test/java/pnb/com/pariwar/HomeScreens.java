package pnb.com.pariwar;

import static org.junit.Assert.assertNotNull;
import static pnb.com.pariwar.SignIn.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import standin.network.ConnectedWifi;
import standin.playservices.PushToken;

/**
 * Reaches the homes through MPIN sign-in and drives their tiles and dialogs as a user does.
 */
final class HomeScreens {

    private HomeScreens() {
    }

    static MainActivity employee(String pf) throws Exception {
        ConnectedWifi.connect();
        PushToken.issue();
        return open(MainActivity.class, SignIn.signIn(SignIn.activate(pf, "1357"), "1357"));
    }

    static MainActivityRetired retiree(String pf) throws Exception {
        ConnectedWifi.connect();
        PushToken.issue();
        return open(MainActivityRetired.class, SignIn.signIn(SignIn.activate(pf, "1357"), "1357"));
    }

    /** Clicks the tile (or the clickable view) that holds the text. */
    static void tile(Activity screen, String text) {
        View view = find(screen.getWindow().getDecorView(), text);
        assertNotNull("no tile " + text, view);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The view that shows text, or null. */
    static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void fill(Dialog dialog, int field, String text) {
        ((EditText) dialog.findViewById(field)).setText(text);
    }

    static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Opens the home's suggestion tile and chooses submit or view, then OK. */
    static void suggestions(Activity home, int choice) {
        tile(home, "Suggestions");
        AlertDialog choose = SignIn.dialog();
        choose.findViewById(choice).performClick();
        ok(choose);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
