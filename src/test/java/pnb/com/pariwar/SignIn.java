package pnb.com.pariwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.IntentService;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Supplier;

import hrstub.HrServer;

/**
 * Drives the sign-in screens as a user would, against the HR services stand-in; its view helpers
 * (await, find and click by text, touch at a view's centre) serve the other screens' tests too.
 */
public final class SignIn {

    private SignIn() {
    }

    /**
     * Starts the HR services stand-in, and Firebase as Android does at process start through the
     * manifest's FirebaseInitProvider (Robolectric installs no content providers).
     */
    public static void start() throws Exception {
        HrServer.start();
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
            Robolectric.setupContentProvider(FirebaseInitProvider.class, "pnb.com.pariwar.firebaseinitprovider");
        }
    }

    /** Runs the main looper until what() gives a value (background tasks and Volley deliver there). */
    public static <T> T await(Supplier<T> what) {
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = what.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
        return null;
    }

    /**
     * Touches the view as a finger does: its window is laid out, the view scrolled into sight, and
     * a press and release at its centre go to the window's root, which hands them to whatever
     * view is drawn there.
     */
    public static void touch(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent started(Activity from) {
        return await(() -> shadowOf(from).getNextStartedActivity());
    }

    /** The activity that intent starts, created and resumed. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The message dialog shown last (not a progress dialog). */
    static AlertDialog dialog() {
        return await(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest instanceof AlertDialog && !(latest instanceof ProgressDialog) && latest.isShowing() ? (AlertDialog) latest : null;
        });
    }

    static void type(Activity screen, String digits, int... fields) {
        for (int i = 0; i < fields.length; i++) {
            ((EditText) screen.findViewById(fields[i])).setText(digits.substring(i, i + 1));
        }
    }

    /** Clicks what shows text on the screen (a button, or the tile that holds the text). */
    static void click(Activity screen, String text) {
        click(screen, text, false);
    }

    /** Clicks what shows text on the screen, of the shown views only if shown. */
    static void click(Activity screen, String text, boolean shown) {
        click(screen.getWindow().getDecorView(), text, shown);
    }

    /** Clicks what shows text under root, of the shown views only if shown. */
    static void click(View root, String text, boolean shown) {
        View view = find(root, text, shown, true);
        if (view == null) {
            fail("nothing shows " + text);
        }
        click(view);
    }

    /** Clicks the view, or the clickable layout it is drawn in (as a finger on it would), and runs what that posts. */
    public static void click(View view) {
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text view (or button) on the screen whose text is text, of the shown views only if shown; or null. */
    public static TextView find(Activity screen, String text, boolean shown) {
        return find(screen.getWindow().getDecorView(), text, shown, false);
    }

    /** As find above, under view; if clickable, only a view that is clickable or drawn in a clickable layout (not a title). */
    private static TextView find(View view, String text, boolean shown, boolean clickable) {
        boolean within = !clickable || view.isClickable();
        if (view instanceof TextView && within && (!shown || view.isShown()) && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text, shown, !within);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static LoginActivity login(String pf) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.pfNo)).setText(pf);
        login.findViewById(R.id.activateBtn).performClick();
        return login;
    }

    /** Enters the OTP that the server sent for the PF, or that OTP with its first digit changed. */
    static otpValidation otp(LoginActivity login, boolean right) {
        otpValidation screen = open(otpValidation.class, started(login));
        String otp = HrServer.issuedOtp(screen.getIntent().getStringExtra("pf"));
        ((EditText) screen.findViewById(R.id.otp)).setText(right ? otp : (otp.charAt(0) == '9' ? "0" : "9") + otp.substring(1));
        click(screen, "Validate OTP");
        return screen;
    }

    static setPin setPin(Activity from, String pin, String again) {
        setPin screen = open(setPin.class, started(from));
        type(screen, pin, R.id.mpin1, R.id.mpin2, R.id.mpin3, R.id.mpin4);
        type(screen, again, R.id.reMpin1, R.id.reMpin2, R.id.reMpin3, R.id.reMpin4);
        click(screen, "Set MPIN");
        return screen;
    }

    /** First-run activation of pf with pin, up to the MPIN screen it opens. */
    static mpinLogin activate(String pf, String pin) throws Exception {
        LoginActivity login = login(pf);
        mpinLogin screen = open(mpinLogin.class, started(setPin(otp(login, true), pin, pin)));
        runStartedServices();
        return screen;
    }

    /**
     * Runs the services the screens started (the MPIN screen's silent re-login among them), as
     * Android would, until the re-login has stored the status again.
     */
    static void runStartedServices() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().remove("status").commit();
        runServices();
        await(() -> prefs.contains("status"));
    }

    /** Runs the services the screens started, as Android would. */
    static void runServices() throws Exception {
        for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            Class<? extends IntentService> type = Class.forName(service.getComponent().getClassName()).asSubclass(IntentService.class);
            Robolectric.buildIntentService(type, service).handleIntent();
        }
    }

    /** Enters the MPIN and presses Login; returns the intent of the screen it opens. */
    static Intent signIn(mpinLogin screen, String pin) {
        type(screen, pin, R.id.loginMpin1, R.id.loginMpin2, R.id.loginMpin3, R.id.loginMpin4);
        click(screen, "Login");
        return started(screen);
    }
}
