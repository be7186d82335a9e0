// Stand-in for Firebase's FirebaseInstanceIdService, which no served firebase-iid holds.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Stand-in for Firebase's FirebaseInstanceIdService, which no served firebase-iid holds: a
 * service that runs onTokenRefresh each time it is started, then stops.
 */
public class FirebaseInstanceIdService extends Service {

    /**
     * Called when the instance id token may have changed; the base logs the current token.
     */
    public void onTokenRefresh() {
        Log.d("FirebaseInstanceIdService", "token: " + FirebaseInstanceId.getInstance().getToken());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
