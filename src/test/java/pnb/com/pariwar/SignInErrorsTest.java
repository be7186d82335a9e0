/*
 * Checks the error dialogs of the activation flow. The cases are an unregistered PF, a wrong OTP,
 * MPINs that differ, and a server that is stopped. Each test drives the screens through the SignIn
 * helpers, then compares the title and message of the last alert dialog shown.
 */
package pnb.com.pariwar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static pnb.com.pariwar.SignIn.dialog;
import static pnb.com.pariwar.SignIn.login;
import static pnb.com.pariwar.SignIn.otp;
import static pnb.com.pariwar.SignIn.setPin;

import android.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import hrstub.HrServer;

/**
 * What the activation screens show when the server refuses or does not answer, or the MPINs differ.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInErrorsTest {

    @Before
    public void start() throws Exception {
        SignIn.start();
    }

    /**
     * dialog() polls for the latest showing alert dialog and skips progress dialogs, so a spinner
     * left up while the request runs is not mistaken for the answer.
     */
    private static void assertDialog(String title, String message) {
        AlertDialog dialog = dialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void unknownPfShowsTheServersFault() throws Exception {
        login("999999");
        // The message is the server's own text for a PF it does not know.
        assertDialog("Failed", "Employee with PF 999999 is not registered");
    }

    @Test
    public void wrongOtpIsInvalid() throws Exception {
        // otp with false changes the OTP's first digit, to 0 if it was 9 and to 9 otherwise, so
        // the entered code always differs from the one issued.
        otpValidation screen = otp(login("100002"), false);
        assertDialog(screen.getString(R.string.incorrectOTP_title), "Invalid OTP. Please Try Again");
    }

    @Test
    public void differentMpinsAreRefused() throws Exception {
        // The second MPIN swaps the last two digits, so the two entries differ only in order.
        setPin screen = setPin(otp(login("100002"), true), "1234", "1243");
        assertDialog(screen.getString(R.string.mpinWrong_title), screen.getString(R.string.mpinWrong_msg));
    }

    @Test
    public void serverThatDoesNotAnswerShowsTimeout() throws Exception {
        // With the server stopped, the activation request gets no answer, and the screen reports a
        // timeout.
        HrServer.stop();
        try {
            LoginActivity login = login("100001");
            assertDialog(login.getString(R.string.connect_timedout_title), login.getString(R.string.connect_timedout_msg));
        } finally {
            // Restarts the server even when an assertion fails, so the tests that follow find it
            // running.
            HrServer.start();
        }
    }
}
