/*
 * Adapts a list of ITDed items for a list view, showing each item's amount and name in a row with
 * two labels.
 */
package pnb.com.pariwar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class ITDadapter extends BaseAdapter {

    private Context context;
    private List<ITDed> items;

    public ITDadapter(Context context, List<ITDed> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int postion) {
        return items.get(postion);
    }
    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.listview, null);
        }
        TextView tv = v.findViewById(R.id.label);
        tv.setText(items.get(position).getAmount());
        TextView tv1 = v.findViewById(R.id.label1);
        tv1.setText(items.get(position).getName());
        return v;
    }
}
