// Stand-in for the push token that Google Play services issue to Firebase (there are no Play
// services on this host, so Firebase gets none): issues this install a random token and keeps it
// where Firebase keeps the token it was issued (its instance-ID store: under "|T|<sender id>|*",
// with the app's version code and the time of issue), so that FirebaseInstanceId.getToken()
// reads it. Test-scope only; tests and the start command call it, once Firebase has started,
// before signing in.
package standin.playservices;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.security.SecureRandom;
import java.util.Base64;

public final class PushToken {

    private static final SecureRandom RANDOM = new SecureRandom();

    private PushToken() {
    }

    /** Firebase's instance-ID store (its shared preferences, in field zza), which lives as long as the process. */
    public static SharedPreferences store() {
        FirebaseInstanceId.getInstance();
        return ReflectionHelpers.getField(ReflectionHelpers.getStaticField(FirebaseInstanceId.class, "zzb"), "zza");
    }

    /** The token of this install: the one Firebase keeps, or a new one, kept from now on. */
    public static String issue() throws Exception {
        SharedPreferences kept = store();
        String key = "|T|" + FirebaseApp.getInstance().getOptions().getGcmSenderId() + "|*";
        if (kept.contains(key)) {
            return new JSONObject(kept.getString(key, null)).getString("token");
        }
        byte[] bytes = new byte[32];
        RANDOM.nextBytes(bytes);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        Context app = RuntimeEnvironment.getApplication();
        int version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        kept.edit().putString(key, new JSONObject().put("token", token).put("appVersion", String.valueOf(version))
                .put("timestamp", System.currentTimeMillis()).toString()).commit();
        return token;
    }
}
