/*
 * Backs a list view with a caller-supplied array of circulars, filling a reused or newly inflated
 * row for each position. The adapter keeps the array reference and indexes into it directly, so
 * getCount, getItem and getView all read the same array.
 */
package Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import DataObjects.MonthObj;
import pnb.com.pariwar.R;

/**
 * One row per circular: title, then number, type and division. Each row's tag is the circular's
 * resource id, which the lists pass to the PDF screen.
 */
public class CircularListAdapterNew extends BaseAdapter {

    private Context context;
    private MonthObj[] circulars;

    public CircularListAdapterNew(Context context, MonthObj[] circulars) {
        this.context = context;
        this.circulars = circulars;
    }

    @Override
    public int getCount() {
        return circulars.length;
    }

    @Override
    public Object getItem(int position) {
        return circulars[position];
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow a circular if the array changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is taken to be a circular_row, so both findViewById lookups below
        // find their text views.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.circular_row, parent, false);
        MonthObj circular = circulars[position];
        ((TextView) row.findViewById(R.id.circular_title)).setText(circular.getTitle());
        ((TextView) row.findViewById(R.id.circular_detail)).setText(
                circular.getCno() + " | " + circular.getCtype() + " | " + circular.getDiv());
        // Set on every bind, not only on inflation, because a recycled row still carries the
        // previous circular's tag.
        row.setTag(circular.getResourceid());
        return row;
    }
}
