package pnb.com.pariwar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static pnb.com.pariwar.SignIn.await;
import static pnb.com.pariwar.SignIn.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;

import org.robolectric.shadows.ShadowDialog;

/**
 * Drives the retiree home and its screens as a pensioner would, against the HR services stand-in.
 */
final class Retiree {

    /** The retired person of stubs/hr-people.json. */
    static final String PF = "200001";

    private Retiree() {
    }

    /** Presses the button of the message dialog shown last, after checking its title and message. */
    static void answer(String title, String message, int button) {
        AlertDialog dialog = dialog();
        if (title != null) {
            assertEquals(title, shadowOf(dialog).getTitle().toString());
        }
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the screen's request is answered (its progress dialog is gone). */
    static void answered() {
        await(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
    }
}
