/*
 * Runs first-run activation and the MPIN sign-in that follows it, then inspects what lands in the
 * default shared preferences. activate walks the PF, OTP and set-MPIN screens and runs the
 * services they start, including the silent re-login, before a test signs in. The home that opens
 * depends on the PF: an active employee's or a retiree's.
 */
package pnb.com.pariwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static pnb.com.pariwar.SignIn.activate;
import static pnb.com.pariwar.SignIn.await;
import static pnb.com.pariwar.SignIn.click;
import static pnb.com.pariwar.SignIn.dialog;
import static pnb.com.pariwar.SignIn.open;
import static pnb.com.pariwar.SignIn.runStartedServices;
import static pnb.com.pariwar.SignIn.signIn;
import static pnb.com.pariwar.SignIn.type;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import encryption.EncryptionUtil;

/**
 * First-run activation (PF, OTP, MPIN) and the MPIN sign-in that follows it, against the HR
 * services stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {

    @Before
    public void start() throws Exception {
        SignIn.start();
    }

    /**
     * These are the app's default preferences, where activation and sign-in store the employee's
     * data.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void activationStoresTheEmployeeAndItsMpin() throws Exception {
        activate("100001", "2468");
        // The PF and the MPIN are stored encrypted, so they are decrypted before comparing; the
        // name and the address are stored as plain text.
        assertEquals("100001", EncryptionUtil.decrypt(prefs.getString("pf_No", null)));
        assertEquals("2468", EncryptionUtil.decrypt(prefs.getString("mpin", null)));
        assertEquals("Sharma,Anil", prefs.getString("EmpName", null));
        assertEquals("C-12, Sector 7, Dwarka, New Delhi 110075", prefs.getString("address", null));
    }

    /** Signs in once (the day's first, which looks the employee up) and again the same day; opens the home. */
    private <T extends Activity> T signInTwice(String pf, Class<T> home) throws Exception {
        mpinLogin screen = activate(pf, "1357");
        // The first sign-in of the day must already route to the given home.
        assertEquals(home.getName(), signIn(screen, "1357").getComponent().getClassName());
        // A fresh MPIN screen stands for a later launch. runStartedServices clears the stored
        // status and waits until the re-login it starts has written the status again.
        screen = Robolectric.buildActivity(mpinLogin.class).setup().get();
        runStartedServices();
        // Only the second sign-in's screen is opened, and open checks that it is the same home
        // class.
        return open(home, signIn(screen, "1357"));
    }

    @Test
    public void activeEmployeeSignsInToTheEmployeeHome() throws Exception {
        signInTwice("100002", MainActivity.class);
        assertEquals("CLK", prefs.getString("cadre", null));
        // The photo is stored after sign-in completes, so the test polls for it rather than
        // reading it at once.
        await(() -> prefs.contains("photo"));
    }

    @Test
    public void retireeSignsInToTheRetireeHome() throws Exception {
        signInTwice("200001", MainActivityRetired.class);
    }

    @Test
    public void wrongMpinIsRefusedAndResetGoesBackToActivation() throws Exception {
        mpinLogin screen = activate("100001", "2468");
        // 2469 differs from the activated 2468 only in its last digit.
        type(screen, "2469", R.id.loginMpin1, R.id.loginMpin2, R.id.loginMpin3, R.id.loginMpin4);
        click(screen, "Login");
        assertEquals(screen.getString(R.string.Wrong_title), shadowOf(dialog()).getTitle().toString());
        // A refused MPIN starts no screen.
        assertNull(shadowOf(screen).getNextStartedActivity());

        click(screen, "Forgot MPIN? Reset");
        // The reset link starts the PF entry screen, so activation begins again.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
