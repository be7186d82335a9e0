/*
 * Tests the employee home reached by MPIN sign-in: the welcome text, the drawer header photo, the
 * animated figure, the tiles, the options menu and the drawer entries. The photo is fetched once
 * and kept in the default shared preferences under "photo", so a second home shows it without
 * waiting. Tiles are checked through the short class name of the intent each one starts.
 * SignIn.start runs before each test.
 */
package pnb.com.pariwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pnb.com.pariwar.HomeScreens.ok;
import static pnb.com.pariwar.SelfService.text;
import static pnb.com.pariwar.SignIn.await;
import static pnb.com.pariwar.SignIn.dialog;
import static pnb.com.pariwar.SignIn.started;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;


import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import encryption.GifAnimationDrawable;

/**
 * The employee home: its welcome, photo and animated figure, its tiles, drawer and options menu.
 */
@RunWith(RobolectricTestRunner.class)
public class EmployeeHomeTest {

    /**
     * Runs before every test, so each starts from SignIn.start.
     */
    @Before
    public void start() throws Exception {
        SignIn.start();
    }

    private static int photoColour(MainActivity home) {
        // The photo is the imageView in the first header view of the navigation drawer.
        ImageView photo = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.imageView);
        // Reads one pixel, at x = 10 and y = 10, as an ARGB int; the expected value is fully
        // opaque.
        return ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(10, 10);
    }

    @Test
    public void homeWelcomesShowsAndKeepsThePhotoAndPlaysPihu() throws Exception {
        MainActivity home = HomeScreens.home(MainActivity.class, "100001");
        assertEquals("Welcome Sharma,Anil !", text(home, R.id.welcomeTxt));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The photo arrives later than the home, so the test waits for the preference before
        // comparing colours.
        await(() -> prefs.contains("photo"));
        // 0xff1565c0 is alpha ff, red 15, green 65 and blue c0 in hex, so a bitmap of any other
        // colour fails.
        assertEquals(0xff1565c0, photoColour(home));

        // the next open shows the kept photo at once, without asking the server
        assertEquals(0xff1565c0, photoColour(Robolectric.buildActivity(MainActivity.class).setup().get()));

        // The figure's drawable must be a GifAnimationDrawable; any other type fails the cast.
        GifAnimationDrawable pihu = (GifAnimationDrawable) ((ImageView) home.findViewById(R.id.phiuBot)).getDrawable();
        assertEquals(3, pihu.getNumberOfFrames());
        assertTrue(pihu.isRunning());
        Drawable first = pihu.getCurrent();
        // Advancing the main looper by exactly the first frame's duration must move the animation
        // on; assertNotSame compares object identity, not content.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(pihu.getDuration(0)));
        assertNotSame(first, pihu.getCurrent());
    }

    /** Clicks the tile and returns the class of the screen it starts. */
    private static String opens(Activity home, String tile) {
        SignIn.click(home, tile);
        // getShortClassName drops the package, so a screen in the app's package reads like
        // ".salaryslip".
        return started(home).getComponent().getShortClassName();
    }

    @Test
    public void tilesDrawerAndMenuOpenTheirScreens() throws Exception {
        MainActivity home = HomeScreens.home(MainActivity.class, "100002");
        assertEquals(".salaryslip", opens(home, "Salary slip"));
        assertEquals(".LeaveRegister", opens(home, "Leave register"));
        assertEquals(".pfStatus", opens(home, "PF status"));
        assertEquals(".basicInformation", opens(home, "Basic information"));
        assertEquals(".BiometricReport", opens(home, "Biometric attendance"));
        assertEquals(".HolidayHome", opens(home, "Holiday homes"));
        assertEquals(".IdeaActivity", opens(home, "Ideas portal"));
        assertEquals(".AmalagamationActivity", opens(home, "Amalgamation: questions"));
        assertEquals(".CircularHrmsActivity", opens(home, "e-Circulars"));
        // These two tiles open a dialog first; the screen starts only after OK, and the petrol
        // tile also needs its option picked.
        SignIn.click(home, "IT register");
        ok(dialog());
        assertEquals(".ITregister", started(home).getComponent().getShortClassName());
        SignIn.click(home, "Petrol / newspaper undertaking");
        dialog().findViewById(R.id.petrol).performClick();
        ok(dialog());
        assertEquals(".PetrolUndertaking", started(home).getComponent().getShortClassName());

        // the options menu (of the toolbar) is made from R.menu.main, which has no items
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().size());

        // the drawer's entries open their screens; logout closes the home
        NavigationView menu = home.findViewById(R.id.nav_view);
        // The two arrays are parallel: entry i must start screen i, so the last entry, nav_share,
        // starts mpinLogin.
        String[] screens = {".basicInformation", ".pfStatus", ".BiometricReport", ".mpinLogin"};
        int[] entries = {R.id.nav_profile, R.id.PF_Status, R.id.biometricreport, R.id.nav_share};
        for (int i = 0; i < entries.length; i++) {
            // performIdentifierAction with flags 0 runs the item as if the user selected it in the
            // drawer.
            menu.getMenu().performIdentifierAction(entries[i], 0);
            assertEquals(screens[i], started(home).getComponent().getShortClassName());
        }
        // Only the last entry, nav_share, leads to sign-in, so the finishing check follows the
        // loop.
        assertTrue("logout closes the home", home.isFinishing());
    }
}
