package Adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import pnb.com.pariwar.R;

/**
 * One row per downloaded circular, showing its file name.
 */
public class DownloadFileAdapter extends ArrayAdapter<String> {

    public DownloadFileAdapter(Context context, String[] fileNames) {
        super(context, R.layout.basic_text_row, fileNames);
    }
}
