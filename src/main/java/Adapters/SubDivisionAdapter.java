/*
 * Lists divisions or sub-divisions by name in plain text rows, over an array that the caller
 * supplies. Unlike the other adapters here, the item id is the entry's own id, so a click handler
 * that receives an id gets the division id rather than a position.
 */
package Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import DataObjects.SubDivision;
import pnb.com.pariwar.R;

/**
 * One row per division or sub-division, showing its name.
 */
public class SubDivisionAdapter extends BaseAdapter {

    private Context context;
    private SubDivision[] subDivisions;

    public SubDivisionAdapter(Context context, SubDivision[] subDivisions) {
        this.context = context;
        this.subDivisions = subDivisions;
    }

    @Override
    public int getCount() {
        return subDivisions.length;
    }

    @Override
    public Object getItem(int position) {
        return subDivisions[position];
    }

    @Override
    public long getItemId(int position) {
        // The entry's getId() is returned as the item id; two entries with the same id report the
        // same item id.
        return subDivisions[position].getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The root of basic_text_row must be a TextView, since both views are cast to it directly.
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.basic_text_row, parent, false));
        row.setText(subDivisions[position].getName());
        return row;
    }
}
