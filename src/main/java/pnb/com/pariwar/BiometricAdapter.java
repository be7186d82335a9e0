/*
 * Feeds a list view from a JSONArray of attendance records, one row per array element. getView
 * inflates the row layout when no recycled view is given. It fills the remarks, out time, date and
 * in time fields from the element's Remarks, OutTime, Date and InTime keys.
 */
package pnb.com.pariwar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;

public class BiometricAdapter extends BaseAdapter {

    /**
     * Kept by reference; its length is the row count.
     */
    private JSONArray attendanceRecords;
    private Context context;

    /**
     * Public constructor.
     */
    public BiometricAdapter(Context context, JSONArray attendanceRecords) {
        this.attendanceRecords = attendanceRecords;
        this.context = context;
    }

    @Override
    public int getCount() {
        return attendanceRecords.length();
    }

    @Override
    public Object getItem(int position) {
        // An index outside the array makes get throw JSONException, which is logged and returned
        // as null.
        try {
            return attendanceRecords.get(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they change when elements are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the root layout parameters from the row XML are not
            // applied.
            convertView = vi.inflate(R.layout.biometric_attendence_row, null);
        }

        // A missing key leaves its field empty, so a recycled row never keeps the earlier
        // record's text in that field.
        try {
            ((TextView) convertView.findViewById(R.id.remark_txt)).setText("Remarks: " + attendanceRecords.getJSONObject(position).optString("Remarks"));
            ((TextView) convertView.findViewById(R.id.out_txt)).setText(attendanceRecords.getJSONObject(position).optString("OutTime"));
            ((TextView) convertView.findViewById(R.id.date_txt)).setText(attendanceRecords.getJSONObject(position).optString("Date"));
            ((TextView) convertView.findViewById(R.id.in_tme_txt)).setText(attendanceRecords.getJSONObject(position).optString("InTime"));
        } catch (JSONException e) {
            // If the element is not a JSON object, the first getJSONObject throws before any
            // setText, so a recycled row keeps its earlier text.
            e.printStackTrace();
        }
        return convertView;
    }
}
