/*
 * Splash screen that, after a 100 ms delay, opens mpinLogin when the default preferences hold an
 * "FLaunch" value and LoginActivity otherwise, then finishes itself. Separately, onStart and
 * onResume each call checkRootedDevice. When CircularUtils reports a rooted device, that method
 * shows a dialog whose Ok button finishes the activity and brings up the home screen.
 */
package pnb.com.pariwar;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class HRMS_Splash extends AppCompatActivity {

    private static int delayMillis = 100;

    /**
     * Kept so that the check run from onStart and again from onResume on the same launch shows
     * only one dialog: the second call sees the dialog already showing and skips it.
     */
    private AlertDialog rootedDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hrms__splash);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                String userCredentials =preferences.getString("FLaunch",null);

                if(userCredentials != null){

                    startActivity(new Intent(HRMS_Splash.this,mpinLogin.class));
                    Log.d("MpinLogin","MpinLogin");

                }else{
                     startActivity(new Intent(HRMS_Splash.this,LoginActivity.class));
                    Log.d("Main","main");
                }

                // Finishing removes the splash from the back stack, so pressing Back on the next
                // screen does not return here.
                finish();
            }
        }, delayMillis);
    }

    private void checkRootedDevice() {
        boolean isDeviceRooted = CircularUtils.isDeviceRooted(getApplicationContext());
        if (isDeviceRooted && (rootedDialog == null || !rootedDialog.isShowing())){
            AlertDialog.Builder builder = new AlertDialog.Builder(HRMS_Splash.this);
            builder.setTitle("Error.");
            builder.setMessage("This device is rooted. You can't use this app.");
            builder.setCancelable(true);

            builder.setPositiveButton(
                    "Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                            Intent startMain = new Intent(Intent.ACTION_MAIN);
                            startMain.addCategory(Intent.CATEGORY_HOME);
                            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(startMain);
                            finish();
                        }
                    });
            AlertDialog alertDialog = builder.create();
            rootedDialog = alertDialog;
            alertDialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        checkRootedDevice();
    }

    @Override
    public void onStart() {
        super.onStart();
        checkRootedDevice();
    }
}
