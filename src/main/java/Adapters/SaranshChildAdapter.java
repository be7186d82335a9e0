/*
 * Shows the third-level entries under one second-level entry of a Saransh main menu, each with a
 * circle image and a label. The constructor picks the child list once, from the main menu and the
 * given second-level index, and later rows are read from that list. Images cycle through the given
 * drawables by position, and every title carries the same second-level index as a string tag.
 */
package Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import DataObjects.SaranshChildVo;
import DataObjects.SaranshMainVo;
import pnb.com.pariwar.R;

/**
 * One row per third-level entry of the chosen second-level menu, with the circle drawables in
 * turn. The title's tag holds the second-level index, which the list forwards to the bottom
 * sheet.
 */
public class SaranshChildAdapter extends BaseAdapter {

    private Context context;
    private List<SaranshChildVo> children;
    private int secondLevelIndex;
    private ArrayList<Integer> circleDrawables;

    public SaranshChildAdapter(Context context, SaranshMainVo mainVo, int secondLevelIndex, ArrayList<Integer> circleDrawables) {
        this.context = context;
        this.children = mainVo.getSecondChildListArr().get(secondLevelIndex).getThirdChildListArr();
        this.secondLevelIndex = secondLevelIndex;
        this.circleDrawables = circleDrawables;
    }

    @Override
    public int getCount() {
        return children.size();
    }

    @Override
    public Object getItem(int position) {
        return children.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is taken to be a saransh_child_row. Images cycle by position modulo the
        // drawable count: with 3 drawables, position 4 uses drawable 1. The drawable list must not
        // be empty, because the modulo by a size of zero throws ArithmeticException.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.saransh_child_row, parent, false);
        ((ImageView) row.findViewById(R.id.circle_image)).setImageResource(circleDrawables.get(position % circleDrawables.size()));
        TextView title = row.findViewById(R.id.title_txt);
        title.setText(children.get(position).getLabel());
        // Every row gets the same tag, the second-level index as text (for example "2"), not the
        // row's own position.
        title.setTag(String.valueOf(secondLevelIndex));
        return row;
    }
}
