/*
 * Checks that LoginActivity refuses a PF field holding only spaces. Clicking activate must show an
 * alert titled with the blankPF string, show no progress dialog and start no other screen.
 */
package pnb.com.pariwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * A blank PF number is refused before any request is made.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void blankPfShowsDialogAndSendsNothing() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.pfNo)).setText("   ");
        // Three spaces count as blank, so whitespace alone is refused just like an empty field.
        login.findViewById(R.id.activateBtn).performClick();
        // Idling runs the work the click posted, so the alert is shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(login.getString(R.string.blankPF), shadowOf(dialog).getTitle().toString());
        // The login task would show its progress dialog before sending anything.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof ProgressDialog);
        }
        // Besides sending nothing, the refused login opens no next screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
