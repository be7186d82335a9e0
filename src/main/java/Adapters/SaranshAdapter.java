/*
 * Lists the labels of the primary Saransh menu, one text row each. It keeps the whole response
 * object and calls getPrimeryMenuListArr() on every call, so the count and the rows reflect that
 * list as it stands when the list view asks.
 */
package Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import DataObjects.SaranshResponseObj;
import pnb.com.pariwar.R;

/**
 * One row per primary Saransh menu entry, showing its label.
 */
public class SaranshAdapter extends BaseAdapter {

    private Context context;
    private SaranshResponseObj saranshResponse;

    public SaranshAdapter(Context context, SaranshResponseObj saranshResponse) {
        this.context = context;
        this.saranshResponse = saranshResponse;
    }

    @Override
    public int getCount() {
        return saranshResponse.getPrimeryMenuListArr().size();
    }

    @Override
    public Object getItem(int position) {
        return saranshResponse.getPrimeryMenuListArr().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position in the primary menu list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The root of basic_text_row must be a TextView, since both the recycled and the inflated
        // view are cast to it directly.
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.basic_text_row, parent, false));
        row.setText(saranshResponse.getPrimeryMenuListArr().get(position).getLabel());
        return row;
    }
}
