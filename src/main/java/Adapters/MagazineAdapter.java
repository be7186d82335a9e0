/*
 * Backs a list view with a fixed array of magazine issues, reusing or inflating a circular_row for
 * each position and writing a title and a detail line into it. The detail text comes from the
 * overridable detail method, so subclasses change only that line while the count, the row filling
 * and the resource-id tag stay shared. GistAdapter overrides it to show type and division.
 */
package Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import DataObjects.MagazineObj;
import pnb.com.pariwar.R;

/**
 * One row per magazine issue: title and division. Each row's tag is the resource id, which the list passes to the PDF screen.
 */
public class MagazineAdapter extends BaseAdapter {

    private Context context;
    private MagazineObj[] magazines;

    public MagazineAdapter(Context context, MagazineObj[] magazines) {
        this.context = context;
        this.magazines = magazines;
    }

    @Override
    public int getCount() {
        return magazines.length;
    }

    @Override
    public Object getItem(int position) {
        return magazines[position];
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, not anything taken from the issue.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.circular_row, parent, false);
        MagazineObj magazine = magazines[position];
        ((TextView) row.findViewById(R.id.circular_title)).setText(magazine.getTitle());
        ((TextView) row.findViewById(R.id.circular_detail)).setText(detail(magazine));
        // Set on each bind so a recycled row does not keep the previous issue's resource id.
        row.setTag(magazine.getResourceid());
        return row;
    }

    /**
     * Hook for the second text line, called once for each bound row; by default it shows only the
     * division.
     */
    protected String detail(MagazineObj magazine) {
        return magazine.getDiv();
    }
}
