/*
 * Sets CircularUtils.RESUME_MPIN to "true" when the application starts and to "false" in
 * onTerminate.
 */
package pnb.com.pariwar;

import android.app.Application;

public class CircularApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        CircularUtils.RESUME_MPIN = "true";
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        CircularUtils.RESUME_MPIN = "false";
    }

}
