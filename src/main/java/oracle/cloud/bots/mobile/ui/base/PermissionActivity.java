package oracle.cloud.bots.mobile.ui.base;

import android.content.pm.PackageManager;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

/**
 * Permission activity
 */
public class PermissionActivity extends AppCompatActivity {

    /**
     * Helper to check if the permission was granted
     */
    public boolean hasPermission(String appPermission) {
        return ContextCompat.checkSelfPermission(this, appPermission)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Helper method to request a permission
     */
    public void requestPermission(String appPermission, int requestCode) {
        if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(new String[]{appPermission}, requestCode);
        }
    }
}
