package pnb.com.pariwar;

import static pnb.com.pariwar.SignIn.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import standin.network.ConnectedWifi;
import standin.playservices.PushToken;

/**
 * Reaches the homes through MPIN sign-in and drives their tiles and dialogs as a user does.
 */
final class HomeScreens {

    private HomeScreens() {
    }

    /** Activates pf, signs in with the MPIN and returns the home (of type) it opens. */
    static <T extends Activity> T home(Class<T> type, String pf) throws Exception {
        SignIn.start();
        ConnectedWifi.connect();
        PushToken.issue();
        return open(type, SignIn.signIn(SignIn.activate(pf, "1357"), "1357"));
    }

    static void fill(Dialog dialog, int field, String text) {
        ((EditText) dialog.findViewById(field)).setText(text);
    }

    static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Opens the home's suggestion tile and chooses submit or view, then OK. */
    static void suggestions(Activity home, int choice) {
        SignIn.click(home, "Suggestions");
        AlertDialog choose = SignIn.dialog();
        choose.findViewById(choice).performClick();
        ok(choose);
    }
}
