/*
 * Checks where the splash screen sends the user: to PF activation when the FLaunch preference is
 * absent, and to MPIN sign-in when it is stored.
 */
package pnb.com.pariwar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The splash routes on whether the FLaunch preference is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashRoutingTest {

    /**
     * Builds the splash, advances the main looper by 100 ms so that its delayed routing runs, and
     * asserts that the splash is finishing. It then returns the class name of the screen that the
     * splash started.
     */
    private String routedTo() {
        HRMS_Splash splash = Robolectric.buildActivity(HRMS_Splash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(true, splash.isFinishing());
        return next.getComponent().getClassName();
    }

    @Test
    public void firstLaunchOpensLogin() {
        // The preferences are empty at the start of each test, so FLaunch is absent here.
        assertEquals(LoginActivity.class.getName(), routedTo());
    }

    @Test
    public void laterLaunchOpensMpinLogin() {
        // Stores FLaunch before the splash is built, as a previous activation would.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("FLaunch", "firstlaunch").commit();
        assertEquals(mpinLogin.class.getName(), routedTo());
    }
}
