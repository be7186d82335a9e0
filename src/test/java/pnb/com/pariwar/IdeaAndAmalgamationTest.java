/*
 * Checks that the ideas portal's web page gets a token in its URL. The token is decrypted and must
 * hold a timestamp, the PF and a retired flag, for both a serving and a retired employee. The test
 * also checks that the two amalgamation entries load their pages with their titles. page reads the
 * WebView's last loaded URL, token decrypts the part after the fixed prefix, and assertToken
 * checks the fields.
 */
package pnb.com.pariwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pnb.com.pariwar.SignIn.open;
import static pnb.com.pariwar.SignIn.started;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import encryption.EncryptionUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The ideas portal (its token of time, PF and retired flag) and the two amalgamation pages.
 */
@RunWith(RobolectricTestRunner.class)
public class IdeaAndAmalgamationTest {

    @Before
    public void start() throws Exception {
        SignIn.start();
    }

    private static String page(Activity screen) {
        // Uses the shadow's record of the last URL the WebView was asked to load, so nothing is
        // fetched.
        return shadowOf((WebView) screen.findViewById(R.id.loadIdeaPage)).getLastLoadedUrl();
    }

    /** The token of the ideas page, decrypted after the screen's change to the standard Base64 alphabet is undone. */
    private static String token(Activity screen) throws Exception {
        String prefix = "https://portal.example/ideas/users/home.aspx?mobiledata=";
        assertTrue(page(screen), page(screen).startsWith(prefix));
        // Only the part after the prefix is decrypted; the assertion above rejects a URL with any
        // other start.
        return EncryptionUtil.decrypt(page(screen).substring(prefix.length()).replace('+', '-').replace('/', '_'));
    }

    private static void assertToken(String token, String pf, String flag) throws Exception {
        // The token must have at least three "~"-separated parts, timestamp, PF and flag in that
        // order; fewer throws ArrayIndexOutOfBoundsException.
        String[] parts = token.split("~");
        assertEquals(pf + "~" + flag, parts[1] + "~" + parts[2]);
        // The timestamp has only second resolution and is parsed in the default time zone; one
        // stamped a second earlier gives an age of about 1000 ms, and anything from 60000 ms on
        // fails.
        long age = System.currentTimeMillis() - new SimpleDateFormat("yyyyMMddHHmmss").parse(parts[0]).getTime();
        assertTrue(token, age >= 0 && age < 60_000);
    }

    @Test
    public void ideasPortalGetsATokenOfTimePfAndRetiredFlag() throws Exception {
        MainActivity home = HomeScreens.home(MainActivity.class, "100002");
        SignIn.click(home, "Ideas portal");
        IdeaActivity ideas = open(IdeaActivity.class, started(home));
        assertToken(token(ideas), "100002", "Notretired");

        // Signs in a retired employee through the retired home; the returned screen is not needed,
        // and the retired ideas screen is built directly instead of from a started intent.
        HomeScreens.home(MainActivityRetired.class, "200001");
        IdeaActivityRetired retired = Robolectric.buildActivity(IdeaActivityRetired.class).setup().get();
        assertToken(token(retired), "200001", "Retired");
    }

    @Test
    public void amalgamationEntriesShowTheirPages() throws Exception {
        MainActivity home = HomeScreens.home(MainActivity.class, "100001");
        SignIn.click(home, "Amalgamation: questions");
        AmalagamationActivity questions = open(AmalagamationActivity.class, started(home));
        assertEquals("Amalgamation: questions", questions.getTitle().toString());
        assertEquals("https://portal.example/amalgamation/home.aspx?page=question", page(questions));

        // the code keeps the ads entry INVISIBLE; its listener is what a visible entry would run
        home.findViewById(R.id.adsLayout).performClick();
        // The same screen class serves both entries and differs only in the title and page it is
        // started with.
        AmalagamationActivity ads = open(AmalagamationActivity.class, started(home));
        assertEquals("Amalgamation: announcements", ads.getTitle().toString());
        assertEquals("https://portal.example/amalgamation/home.aspx?page=ads", page(ads));
    }
}
