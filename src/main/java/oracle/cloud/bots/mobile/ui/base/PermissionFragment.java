package oracle.cloud.bots.mobile.ui.base;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.Objects;

/**
 * Fragment class for permission request
 */
public class PermissionFragment extends Fragment {

    /**
     * Helper method to check if all permissions are granted.
     */
    public boolean hasPermissions(String[] appPermissions) {
        boolean isPermissionsGranted = false;

        for (String value : appPermissions) {
            isPermissionsGranted = ContextCompat.checkSelfPermission(Objects.requireNonNull(getContext()),
                    value) == PackageManager.PERMISSION_GRANTED;

            if (!isPermissionsGranted) {
                break;
            }
        }

        return isPermissionsGranted;
    }

    /**
     * Helper method to request fragment permissions.
     */
    public void requestFragmentPermissions(String[] appPermissions, int requestCode) {
        requestPermissions(appPermissions, requestCode);
    }
}
