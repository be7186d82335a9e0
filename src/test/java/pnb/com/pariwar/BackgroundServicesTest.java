package pnb.com.pariwar;

import static org.junit.Assert.assertEquals;
import static pnb.com.pariwar.SignIn.await;

import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import hrstub.HrServer;
import standin.playservices.PushToken;

/**
 * The background services that sign-in and the circulars dashboard start, against the HR services
 * stand-in: the device key's registration as the first sign-in starts it, the others each given the
 * intent its screen builds.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServicesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void start() throws Exception {
        SignIn.start();
    }

    /** Runs the service on the intent, as Android runs an IntentService it was asked to start. */
    static void run(Class<? extends IntentService> type, Intent intent) {
        Robolectric.buildIntentService(type, intent).handleIntent();
    }

    /** The first sign-in of pf after activation, with the services it starts (the device key's registration); returns the key stored. */
    static String registerDevice(String pf) throws Exception {
        HomeScreens.home(MainActivity.class, pf);
        SignIn.runServices();
        return await(() -> RuntimeEnvironment.getApplication().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("regId", null));
    }

    @Test
    public void cadreDetailsAreCached() {
        run(CheckCadreDetailsService.class, new Intent(app, CheckCadreDetailsService.class).putExtra("pf", "100002"));
        assertEquals("CLK", await(() -> prefs.getString("cadre", null)));
        assertEquals("C1", prefs.getString("grade", null));
        assertEquals("Verma,Priya", prefs.getString("name", null));
        assertEquals("14 Vidhan Sabha Marg, Lucknow 226001", prefs.getString("address", null));
    }

    @Test
    public void firstSignInRegistersThisInstallsPushToken() throws Exception {
        assertEquals(PushToken.issue(), registerDevice("100001"));
        assertEquals(PushToken.issue(), HrServer.kept("100001", "DeviceKey"));
    }

    @Test
    public void lastLoginIsReported() {
        run(UpdateLastLoginService.class, new Intent(app, UpdateLastLoginService.class).putExtra("pf", "100002")
                .putExtra("date", "12-16-2026").putExtra("params", CircularUtils.getEncryptParams(app)));
        assertEquals("12-16-2026", await(() -> HrServer.kept("100002", "LastMobileAccess")));
    }
}
