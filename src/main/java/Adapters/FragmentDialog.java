package Adapters;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import pnb.com.pariwar.R;

/**
 * The help dialog of a circular screen. The "value" argument names the screen: "cm" current
 * month, "y" year, "d" division and date, "g" gist, "m" magazine.
 */
public class FragmentDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String value = getArguments().getString("value");
        int message;
        if ("cm".equals(value)) {
            message = R.string.info_current_month;
        } else if ("y".equals(value)) {
            message = R.string.info_year;
        } else if ("g".equals(value)) {
            message = R.string.info_gist;
        } else if ("m".equals(value)) {
            message = R.string.info_magazine;
        } else {
            message = R.string.info_division;
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.info_title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
