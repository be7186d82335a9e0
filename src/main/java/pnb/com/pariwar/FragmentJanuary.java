/*
 * Builds a January pay screen for one financial year from a JSON payload passed in the fragment's
 * arguments, listing earnings and deductions. onCreateView reads the "mFirstDate", "mLastDate" and
 * "mJson" arguments, hides three cards of the inflated layout and sets the year caption. It then
 * turns each entry of response.earnings and response.deductions into an ITDed row holding a type
 * name and its "January-Amount" formatted to two decimals. Each finished list is stored in a field
 * and handed to showEarnings or showDeductions, which bind it to its ListView through ITDadapter.
 * Parse failures are printed and the view is still returned with whatever was bound before the
 * failure.
 */
package pnb.com.pariwar;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that needs an arguments Bundle, because onCreateView calls getString on getArguments()
 * directly without a null check.
 */
public class FragmentJanuary extends Fragment {

    /**
     * Looked up and filled in onCreateView before any JSON is read, so the year caption shows even
     * when parsing fails.
     */
    private TextView yearTextView;
    /**
     * Both are found in the inflated view before parsing starts, so showEarnings and
     * showDeductions can use them without a null check.
     */
    ListView earningsListView,deductionListView;
    /**
     * Each list is recreated inside onCreateView and handed to its show method only after its
     * whole loop finishes; if parsing throws before a list is created, that field stays unset.
     */
    List<ITDed> earnings,deductions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root the layout's own root layout parameters are not resolved against a
        // parent; the view is returned unattached and the fragment machinery adds it to its
        // container.
        View view = inflater.inflate(R.layout.view_pager_data, null);

        // Bundle.getString gives null for a missing key, so an absent date shows up as the text
        // "null" in the caption below.
        String mFirstDate = getArguments().getString("mFirstDate");
        String mLastDate = getArguments().getString("mLastDate");
        String mJson = getArguments().getString("mJson");
        earningsListView = view.findViewById(R.id.listView_earnings);
        deductionListView = view.findViewById(R.id.listView_ded);
        CardView cardView = view.findViewById(R.id.ITDeductionCardView);
        // These three cards are hidden on this screen; only the year caption and the two lists
        // filled below are populated.
        cardView.setVisibility(View.GONE);
        CardView card_view_earning_inner = view.findViewById(R.id.card_view_earning_inner);
        card_view_earning_inner.setVisibility(View.GONE);
        CardView investment_cardView = view.findViewById(R.id.investment_cardView);
        investment_cardView.setVisibility(View.GONE);
        JSONObject mOverAllResponceJobj = null;
        try {
            // A null payload is swapped for an empty string, which JSONObject rejects, so that
            // case also lands in the catch below.
            mOverAllResponceJobj = new JSONObject(mJson != null ? mJson : "");
        } catch (JSONException e1) {
            e1.printStackTrace();
            // The empty fallback keeps the object non-null, so the later "response" lookup fails
            // with a JSONException caught at the end instead of a NullPointerException.
            mOverAllResponceJobj = new JSONObject();
        }

        yearTextView = view.findViewById(R.id.yearTxt);
        // For example, first and last values "A" and "B" give "Financial Year :A-B", with no space
        // after the colon.
        yearTextView.setText("Financial Year :" + mFirstDate + "-" + mLastDate);


        try {
            // If the response has no "response" object or no earnings or deductions, a JSONException
            // is thrown here, before any list is filled, and both lists stay unset.
            JSONArray earningsJarray = mOverAllResponceJobj.getJSONObject("response").getJSONArray("earnings");
            // An empty earnings array leaves this null, so the deductions list is still built.
            String EarningsType = earningsJarray.length() > 0 ? earningsJarray.getJSONObject(0).getJSONObject("Earnings").getString("EarningsType") : null;

            // Deductions are required as strictly as earnings: if this key is missing the
            // exception comes before the earnings loop, so neither list is shown even when the
            // earnings data is valid.
            JSONArray deductionsJarray = mOverAllResponceJobj.getJSONObject("response").getJSONArray("deductions");
            // optJSONArray returns null instead of throwing, so a payload without "ITInvestments"
            // does not stop the earnings and deductions from being listed.
            JSONArray investJarray = mOverAllResponceJobj.getJSONObject("response").optJSONArray("ITInvestments");
            int earningsJSONArraySize = earningsJarray.length();
            // Created fresh on every onCreateView, so rows from an earlier view are never carried
            // over into a recreated view.
            earnings = new ArrayList<>();
            List<ITDed> deductionsList = new ArrayList<>(earningsJSONArraySize);
            // Every earnings entry produces a row; each still needs its fields to exist, because
            // the reads above the switch run for every index.
            for (int i = 0; i < earningsJSONArraySize; i++) {
                JSONObject innerObject = earningsJarray.getJSONObject(i);
                String ED = innerObject.getJSONObject("Earnings").getString("EarningsType").trim();
                String ED2 = innerObject.getJSONObject("Earnings").getString("Total");
                LinearLayout list = view.findViewById(R.id.itList);
                // All sixteen branches, cases 0 to 14 and default, build the row the same way, so
                // the index only picks a branch; rows keep the order of the JSON array, and
                // entries from index 15 on go through default with identical results.
                switch (i) {
                    case 0:
                        // The amount is read as a string, so the JSON may hold it as a number or
                        // as numeric text. A value that is not numeric throws
                        // NumberFormatException, which the handler below catches alongside
                        // JSONException.
                        double v = 1 * Double.parseDouble(innerObject.getJSONObject("Earnings").getString("January-Amount"));
                        ITDed itList = new ITDed();
                        // The type name goes into Name and the formatted amount into
                        // Amount; every case keeps this pairing.
                        itList.setName(innerObject.getJSONObject("Earnings").getString("EarningsType"));
                        // Multiplying by 1 leaves the value unchanged; String.format rounds
                        // half-up to two places with the default locale, so "1234.5" becomes
                        // "1234.50" and "99.999" becomes "100.00", and a locale with a decimal
                        // comma prints "1234,50".
                        itList.setAmount(String.format("%.2f", v));

                        earnings.add(itList);

                        break;
                    case 1:
                        double v1 = 1 * Double.parseDouble(innerObject.getJSONObject("Earnings").getString("January-Amount"));
                        ITDed itList2 = new ITDed();
                        itList2.setName(innerObject.getJSONObject("Earnings").getString("EarningsType"));
                        itList2.setAmount(String.format("%.2f", v1));
                        earnings.add(itList2);
                        break;
                    case 2:
                        double v2 = 1 * Double.parseDouble(innerObject.getJSONObject("Earnings").getString("January-Amount"));
                        ITDed itList3 = new ITDed();
                        itList3.setName(innerObject.getJSONObject("Earnings").getString("EarningsType"));
                        itList3.setAmount(String.format("%.2f", v2));
                        earnings.add(itList3);
                        break;
                    case 3:
                        double v3 = 1 * Double.parseDouble(innerObject.getJSONObject("Earnings").getString("January-Amount"));
                        ITDed itList4 = new ITDed();
                        itList4.setName(innerObject.getJSONObject("Earnings").getString("EarningsType"));
                        itList4.setAmount(String.format("%.2f", v3));
                        earnings.add(itList4);
                        break;
                    case 4:
                        double v4 = 1 * Double.parseDouble(innerObject.getJSONObject("Earnings").getString("January-Amount"));
                        ITDed itList5 = new ITDed();
                        itList5.setName(innerObject.getJSONObject("Earnings").getString("EarningsType"));
                        itList5.setAmount(String.format("%.2f", v4));
                        earnings.add(itList5);
                        break;
                    case 5:
                        double v5 = 1 * Double.parseDouble(innerObject.getJSONObject("Earnings").getString("January-Amount"));
                        ITDed itList6 = new ITDed();
                        itList6.setName(innerObject.getJSONObject("Earnings").getString("EarningsType"));
                        itList6.setAmount(String.format("%.2f", v5));
                        earnings.add(itList6);
                        break;
                    case 6:
                        double v6 = 1 * Double.parseDouble(innerObject.getJSONObject("Earnings").getString("January-Amount"));
                        ITDed itList7 = new ITDed();
                        itList7.setName(innerObject.getJSONObject("Earnings").getString("EarningsType"));
                        itList7.setAmount(String.format("%.2f", v6));
                        earnings.add(itList7);
                        break;
                    case 7:
                        double v7 = 1 * Double.parseDouble(innerObject.getJSONObject("Earnings").getString("January-Amount"));
                        ITDed itList8 = new ITDed();
                        itList8.setName(innerObject.getJSONObject("Earnings").getString("EarningsType"));
                        itList8.setAmount(String.format("%.2f", v7));
                        earnings.add(itList8);
                        break;
                    case 8:
                        double v8 = 1 * Double.parseDouble(innerObject.getJSONObject("Earnings").getString("January-Amount"));
                        ITDed itList9 = new ITDed();
                        itList9.setName(innerObject.getJSONObject("Earnings").getString("EarningsType"));
                        itList9.setAmount(String.format("%.2f", v8));
                        earnings.add(itList9);
                        break;
                    case 9:
                        double v9 = 1 * Double.parseDouble(innerObject.getJSONObject("Earnings").getString("January-Amount"));
                        ITDed itList10 = new ITDed();
                        itList10.setName(innerObject.getJSONObject("Earnings").getString("EarningsType"));
                        itList10.setAmount(String.format("%.2f", v9));
                        earnings.add(itList10);
                        break;
                    case 10:
                        double v10 = 1 * Double.parseDouble(innerObject.getJSONObject("Earnings").getString("January-Amount"));
                        ITDed itList11 = new ITDed();
                        itList11.setName(innerObject.getJSONObject("Earnings").getString("EarningsType"));
                        itList11.setAmount(String.format("%.2f", v10));
                        earnings.add(itList11);
                        break;
                    case 11:
                        double v11 = 1 * Double.parseDouble(innerObject.getJSONObject("Earnings").getString("January-Amount"));
                        ITDed itList12 = new ITDed();
                        itList12.setName(innerObject.getJSONObject("Earnings").getString("EarningsType"));
                        itList12.setAmount(String.format("%.2f", v11));
                        earnings.add(itList12);
                        break;
                    case 12:
                        double v12 = 1 * Double.parseDouble(innerObject.getJSONObject("Earnings").getString("January-Amount"));
                        ITDed itList13 = new ITDed();
                        itList13.setName(innerObject.getJSONObject("Earnings").getString("EarningsType"));
                        itList13.setAmount(String.format("%.2f", v12));
                        earnings.add(itList13);
                        break;
                    case 13:
                        double v13 = 1 * Double.parseDouble(innerObject.getJSONObject("Earnings").getString("January-Amount"));
                        ITDed itList14 = new ITDed();
                        itList14.setName(innerObject.getJSONObject("Earnings").getString("EarningsType"));
                        itList14.setAmount(String.format("%.2f", v13));
                        earnings.add(itList14);
                        break;
                    case 14:
                        double v14 = 1 * Double.parseDouble(innerObject.getJSONObject("Earnings").getString("January-Amount"));
                        ITDed itList15 = new ITDed();
                        itList15.setName(innerObject.getJSONObject("Earnings").getString("EarningsType"));
                        itList15.setAmount(String.format("%.2f", v14));
                        earnings.add(itList15);
                        break;

                    default:
                        double vd = 1 * Double.parseDouble(innerObject.getJSONObject("Earnings").getString("January-Amount"));
                        ITDed itListD = new ITDed();
                        itListD.setName(innerObject.getJSONObject("Earnings").getString("EarningsType"));
                        itListD.setAmount(String.format("%.2f", vd));
                        earnings.add(itListD);
                        break;
                }

            }
            // Reached only when every earnings entry parsed; a bad amount at any index jumps to
            // the catch, so a partly filled earnings list is never bound.
            showEarnings(earnings);
            // Built after the earnings list has been shown, so a failure from here on leaves the
            // earnings visible.
            deductions = new ArrayList<>();
            int deductionJSONSize = deductionsJarray.length();
            // Every deduction produces a row.
            for (int i = 0; i < deductionJSONSize; i++) {
                JSONObject innerObject = deductionsJarray.getJSONObject(i);
                // These lookups run for every deduction, so a missing "Deductions" object,
                // "DeductionType" or "Total" aborts the whole loop even though only the amount and
                // type reach the row.
                String ED = innerObject.getJSONObject("Deductions").getString("DeductionType").trim();
                String ED2 = innerObject.getJSONObject("Deductions").getString("Total");
                LinearLayout list = view.findViewById(R.id.deductionList);
                // Cases 0 to 10 and default are identical, so as with earnings the index never
                // changes the result and the rows follow the JSON order.
                switch (i) {
                    case 0:
                        double v = 1 * Double.parseDouble(innerObject.getJSONObject("Deductions").getString("January-Amount"));
                        ITDed itList = new ITDed();
                        // As with earnings, the untrimmed type text is used as the name.
                        itList.setName(innerObject.getJSONObject("Deductions").getString("DeductionType"));
                        // Same two-decimal, default-locale formatting as the earnings rows, e.g.
                        // "250" becomes "250.00".
                        itList.setAmount(String.format("%.2f", v));
                        deductions.add(itList);
                        break;
                    case 1:
                        double v2 = 1 * Double.parseDouble(innerObject.getJSONObject("Deductions").getString("January-Amount"));
                        ITDed itList2 = new ITDed();
                        itList2.setName(innerObject.getJSONObject("Deductions").getString("DeductionType"));
                        itList2.setAmount(String.format("%.2f", v2));
                        deductions.add(itList2);
                        break;
                    case 2:
                        double v3 = 1 * Double.parseDouble(innerObject.getJSONObject("Deductions").getString("January-Amount"));
                        ITDed itList3 = new ITDed();
                        itList3.setName(innerObject.getJSONObject("Deductions").getString("DeductionType"));
                        itList3.setAmount(String.format("%.2f", v3));
                        deductions.add(itList3);
                        break;
                    case 3:
                        double v4 = 1 * Double.parseDouble(innerObject.getJSONObject("Deductions").getString("January-Amount"));
                        ITDed itList4 = new ITDed();
                        itList4.setName(innerObject.getJSONObject("Deductions").getString("DeductionType"));
                        itList4.setAmount(String.format("%.2f", v4));
                        deductions.add(itList4);
                        break;
                    case 4:
                        double v5 = 1 * Double.parseDouble(innerObject.getJSONObject("Deductions").getString("January-Amount"));
                        ITDed itList5 = new ITDed();
                        itList5.setName(innerObject.getJSONObject("Deductions").getString("DeductionType"));
                        itList5.setAmount(String.format("%.2f", v5));
                        deductions.add(itList5);
                        break;
                    case 5:
                        double v6 = 1 * Double.parseDouble(innerObject.getJSONObject("Deductions").getString("January-Amount"));
                        ITDed itList6 = new ITDed();
                        itList6.setName(innerObject.getJSONObject("Deductions").getString("DeductionType"));
                        itList6.setAmount(String.format("%.2f", v6));
                        deductions.add(itList6);
                        break;
                    case 6:
                        double v7 = 1 * Double.parseDouble(innerObject.getJSONObject("Deductions").getString("January-Amount"));
                        ITDed itList7 = new ITDed();
                        itList7.setName(innerObject.getJSONObject("Deductions").getString("DeductionType"));
                        itList7.setAmount(String.format("%.2f", v7));
                        deductions.add(itList7);
                        break;
                    case 7:
                        double v8 = 1 * Double.parseDouble(innerObject.getJSONObject("Deductions").getString("January-Amount"));
                        ITDed itList8 = new ITDed();
                        itList8.setName(innerObject.getJSONObject("Deductions").getString("DeductionType"));
                        itList8.setAmount(String.format("%.2f", v8));
                        deductions.add(itList8);
                        break;
                    case 8:
                        double v9 = 1 * Double.parseDouble(innerObject.getJSONObject("Deductions").getString("January-Amount"));
                        ITDed itList9 = new ITDed();
                        itList9.setName(innerObject.getJSONObject("Deductions").getString("DeductionType"));
                        itList9.setAmount(String.format("%.2f", v9));
                        deductions.add(itList9);
                        break;
                    case 9:
                        double v10 = 1 * Double.parseDouble(innerObject.getJSONObject("Deductions").getString("January-Amount"));
                        ITDed itList10 = new ITDed();
                        itList10.setName(innerObject.getJSONObject("Deductions").getString("DeductionType"));
                        itList10.setAmount(String.format("%.2f", v10));
                        deductions.add(itList10);
                        break;
                    case 10:
                        double v11 = 1 * Double.parseDouble(innerObject.getJSONObject("Deductions").getString("January-Amount"));
                        ITDed itList11 = new ITDed();
                        itList11.setName(innerObject.getJSONObject("Deductions").getString("DeductionType"));
                        itList11.setAmount(String.format("%.2f", v11));
                        deductions.add(itList11);
                        break;
                    default:
                        double vd = 1 * Double.parseDouble(innerObject.getJSONObject("Deductions").getString("January-Amount"));
                        ITDed itListD = new ITDed();
                        itListD.setName(innerObject.getJSONObject("Deductions").getString("DeductionType"));
                        itListD.setAmount(String.format("%.2f", vd));
                        deductions.add(itListD);
                        break;
                }


            }
            // Only reached when all deductions parsed; if one fails, the screen keeps the earnings
            // list bound above and shows no deductions.
            showDeductions(deductions);

        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }

        // The view is returned whether or not the lists were filled, so a bad payload gives a
        // screen with the caption and empty or missing lists rather than a crash here.
        return view;
    }
    private void showEarnings(List<ITDed> itDeds) {
        // Logs the row count under the tag "itdedList1"; a count of 0 means the earnings array was
        // present but empty.
        Log.i("itdedList1", itDeds.size()+"");

        // Uses the hosting activity as the adapter's context; this runs during onCreateView, while
        // the fragment is attached.
        ITDadapter adapter = new ITDadapter(getActivity(), itDeds);
        earningsListView.setAdapter(adapter);
        // Called after setAdapter so the helper works on the list view with the new adapter
        // already set.
        PNBUtils.setListViewHeightBasedOnItems(earningsListView);
    }
    private void showDeductions(List<ITDed> itDeds) {
        // Same steps as showEarnings, logged under "itdedList2" so the two counts can be told
        // apart.
        Log.i("itdedList2", itDeds.size()+"");

        ITDadapter adapter = new ITDadapter(getActivity(), itDeds);
        deductionListView.setAdapter(adapter);
        // As for earnings, the height helper runs only after the deductions adapter is in place.
        PNBUtils.setListViewHeightBasedOnItems(deductionListView);
    }

}
