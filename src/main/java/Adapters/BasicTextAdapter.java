package Adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import pnb.com.pariwar.R;

/**
 * One line of text per entry, for the month, year and division pickers.
 */
public class BasicTextAdapter extends ArrayAdapter<String> {

    public BasicTextAdapter(Context context, ArrayList<String> items) {
        super(context, R.layout.basic_text_row, items);
    }
}
