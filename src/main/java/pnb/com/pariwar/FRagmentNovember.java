/*
 * Builds one page of a pay view. It reads a financial-year range and a JSON payload from the
 * fragment arguments, shows the year range, and turns the payload's earnings and deductions arrays
 * into two lists of ITDed rows, each with its November-Amount formatted to two decimals. Each list
 * gets an ITDadapter on its own ListView, whose height PNBUtils then sets. The three card views
 * are hidden on every call. A missing or unparsable payload leaves only the year line filled, and
 * an error part way stops parsing, so a list already shown stays and later ones are not shown.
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
 * Fragment whose fields are rebuilt on every onCreateView; the two show methods read the ListView
 * fields, so those must be looked up before either method runs.
 */
public class FRagmentNovember extends Fragment {

    /**
     * Holds the "Financial Year" line, which is set before the payload is parsed so it shows even
     * when parsing fails.
     */
    private TextView yearTxt;

    /**
     * Replaced with a new list each time the earnings loop starts, so rows never pile up across
     * calls; one ITDed per earnings array element, in array order.
     */
    List<ITDed> earningsList;
    List<ITDed> deductionsList;
    /**
     * Assigned in onCreateView before any parsing, because showEarnings and showDeductions use
     * these fields rather than taking the views as arguments.
     */
    ListView earningsListView;
    ListView deductionListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent view, so the root is not attached here; the returned view is
        // what the fragment shows.
        View v = inflater.inflate(R.layout.view_pager_data, null);
        // The arguments bundle must be set before this fragment is shown, since getArguments() is
        // read directly. A missing date key yields null and prints as "null" in the year line; a
        // missing mJson skips all parsing.
        String firsDate = getArguments().getString("mFirstDate");
        String lastDate = getArguments().getString("mLastDate");
        String json = getArguments().getString("mJson");

        earningsListView = v.findViewById(R.id.listView_earnings);
        deductionListView = v.findViewById(R.id.listView_ded);

        // The three cards are hidden before any parsing and before the early return, so they stay
        // hidden whatever the payload holds.
        final CardView cardview_it = v.findViewById(R.id.ITDeductionCardView);
        cardview_it.setVisibility(View.GONE);
        final CardView cardviewEarnings = v.findViewById(R.id.card_view_earning_inner);
        cardviewEarnings.setVisibility(View.GONE);
        final CardView investment_cardView = v.findViewById(R.id.investment_cardView);
        investment_cardView.setVisibility(View.GONE);

        // A malformed mJson string is only printed; jsonObject then stays null and the early
        // return below is taken.
        JSONObject jsonObject = null;
        try {
            if (json != null) {
                jsonObject = new JSONObject(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        yearTxt = v.findViewById(R.id.yearTxt);
        // Plain string joining: first date X and last date Y give "Financial Year :X-Y", with no
        // formatting of either value.
        yearTxt.setText("Financial Year :" + firsDate + "-" + lastDate);
        // With no parsed payload, both ListViews keep no adapter and the view is returned showing
        // just the year line.
        if (jsonObject == null) {
            return v;
        }

        JSONArray jsonarray;
        try {
            // getJSONObject and getJSONArray throw when "response" or "earnings" is absent or of
            // another type, which jumps to the catch at the end with no list shown.
            jsonarray = jsonObject.getJSONObject("response").getJSONArray("earnings");
            // Index 0 is read only when the earnings array is not empty. The first type is read
            // only for the log line below.
            JSONObject js1 = jsonarray.length() > 0 ? jsonarray.getJSONObject(0).getJSONObject("Earnings") : null;
            String EarningType = js1 != null ? js1.getString("EarningsType") : null;

            JSONArray Deductionsjsonarray;
            // Deductions are read before the loops, so if "deductions" is absent, no list is
            // shown, earnings included.
            Deductionsjsonarray = jsonObject.getJSONObject("response").getJSONArray("deductions");
            // Unlike the two required arrays, ITInvestments is read with optJSONArray, so its
            // absence gives null instead of ending the parse.
            JSONArray ITInvestmentsjsonarray = jsonObject.getJSONObject("response").optJSONArray("ITInvestments");
            Log.i("json", "" + EarningType);

            Double aDouble;
            // rowcount is reused later for the deductions array, so it holds the earnings count
            // only until the earnings loop ends.
            int rowcount = jsonarray.length();
            earningsList = new ArrayList<>();
            List<ITDed> itDedList23 = new ArrayList<>(rowcount);
            // Each element must be an object with an "Earnings" object holding EarningsType, Total
            // and November-Amount. Any of them missing throws JSONException, which ends both
            // loops, and nothing is shown.
            for (int k = 0; k < rowcount; k++) {
                JSONObject Deductionsjson = jsonarray.getJSONObject(k);
                String eleName = Deductionsjson.getJSONObject("Earnings").getString("EarningsType").trim();
                String Total = Deductionsjson.getJSONObject("Earnings").getString("Total");
                LinearLayout layProduct = v.findViewById(R.id.itList);
                // rows from index 14 on share the last case
                switch (k) {
                    case 0:
                        // Double.parseDouble throws NumberFormatException for an empty or
                        // non-numeric amount; that exception is caught below together with
                        // JSONException, so one bad row stops the whole page from showing lists.
                        aDouble = Double.parseDouble(Deductionsjson.getJSONObject("Earnings").getString("November-Amount"));
                        aDouble = aDouble * 1.00;
                        ITDed itDed0 = new ITDed();
                        itDed0.setName(Deductionsjson.getJSONObject("Earnings").getString("EarningsType"));
                        // Rounds half up to two decimals: "25000" gives "25000.00" and "1234.567"
                        // gives "1234.57". The name is taken as stored, without the trim used for
                        // eleName.
                        itDed0.setAmount(String.format("%.2f", aDouble));
                        // Rows are appended in loop order, so index 0 of the array is the first
                        // row the adapter shows.
                        earningsList.add(itDed0);
                        break;
                    case 1:
                        aDouble = Double.parseDouble(Deductionsjson.getJSONObject("Earnings").getString("November-Amount"));
                        aDouble = aDouble * 1.00;
                        ITDed itDed2 = new ITDed();
                        itDed2.setName(Deductionsjson.getJSONObject("Earnings").getString("EarningsType"));
                        itDed2.setAmount(String.format("%.2f", aDouble));
                        earningsList.add(itDed2);
                        break;
                    case 2:
                        aDouble = Double.parseDouble(Deductionsjson.getJSONObject("Earnings").getString("November-Amount"));
                        aDouble = aDouble * 1.00;
                        ITDed itDed3 = new ITDed();
                        itDed3.setName(Deductionsjson.getJSONObject("Earnings").getString("EarningsType"));
                        itDed3.setAmount(String.format("%.2f", aDouble));
                        earningsList.add(itDed3);
                        break;
                    case 3:
                        aDouble = Double.parseDouble(Deductionsjson.getJSONObject("Earnings").getString("November-Amount"));
                        aDouble = aDouble * 1.00;
                        ITDed itDed4 = new ITDed();
                        itDed4.setName(Deductionsjson.getJSONObject("Earnings").getString("EarningsType"));
                        itDed4.setAmount(String.format("%.2f", aDouble));
                        earningsList.add(itDed4);
                        break;
                    case 4:
                        aDouble = Double.parseDouble(Deductionsjson.getJSONObject("Earnings").getString("November-Amount"));
                        aDouble = aDouble * 1.00;
                        ITDed itDed5 = new ITDed();
                        itDed5.setName(Deductionsjson.getJSONObject("Earnings").getString("EarningsType"));
                        itDed5.setAmount(String.format("%.2f", aDouble));
                        earningsList.add(itDed5);
                        break;
                    case 5:
                        aDouble = Double.parseDouble(Deductionsjson.getJSONObject("Earnings").getString("November-Amount"));
                        aDouble = aDouble * 1.00;
                        ITDed itDed6 = new ITDed();
                        itDed6.setName(Deductionsjson.getJSONObject("Earnings").getString("EarningsType"));
                        itDed6.setAmount(String.format("%.2f", aDouble));
                        earningsList.add(itDed6);
                        break;
                    case 6:
                        aDouble = Double.parseDouble(Deductionsjson.getJSONObject("Earnings").getString("November-Amount"));
                        aDouble = aDouble * 1.00;
                        ITDed itDed7 = new ITDed();
                        itDed7.setName(Deductionsjson.getJSONObject("Earnings").getString("EarningsType"));
                        itDed7.setAmount(String.format("%.2f", aDouble));
                        earningsList.add(itDed7);
                        break;
                    case 7:
                        aDouble = Double.parseDouble(Deductionsjson.getJSONObject("Earnings").getString("November-Amount"));
                        aDouble = aDouble * 1.00;
                        ITDed itDed8 = new ITDed();
                        itDed8.setName(Deductionsjson.getJSONObject("Earnings").getString("EarningsType"));
                        itDed8.setAmount(String.format("%.2f", aDouble));
                        earningsList.add(itDed8);
                        break;
                    case 8:
                        aDouble = Double.parseDouble(Deductionsjson.getJSONObject("Earnings").getString("November-Amount"));
                        aDouble = aDouble * 1.00;
                        ITDed itDed9 = new ITDed();
                        itDed9.setName(Deductionsjson.getJSONObject("Earnings").getString("EarningsType"));
                        itDed9.setAmount(String.format("%.2f", aDouble));
                        earningsList.add(itDed9);
                        break;
                    case 9:
                        aDouble = Double.parseDouble(Deductionsjson.getJSONObject("Earnings").getString("November-Amount"));
                        aDouble = aDouble * 1.00;
                        ITDed itDed10 = new ITDed();
                        itDed10.setName(Deductionsjson.getJSONObject("Earnings").getString("EarningsType"));
                        itDed10.setAmount(String.format("%.2f", aDouble));
                        earningsList.add(itDed10);
                        break;
                    case 10:
                        aDouble = Double.parseDouble(Deductionsjson.getJSONObject("Earnings").getString("November-Amount"));
                        aDouble = aDouble * 1.00;
                        ITDed itDed11 = new ITDed();
                        itDed11.setName(Deductionsjson.getJSONObject("Earnings").getString("EarningsType"));
                        itDed11.setAmount(String.format("%.2f", aDouble));
                        earningsList.add(itDed11);
                        break;
                    case 11:
                        aDouble = Double.parseDouble(Deductionsjson.getJSONObject("Earnings").getString("November-Amount"));
                        aDouble = aDouble * 1.00;
                        ITDed itDed12 = new ITDed();
                        itDed12.setName(Deductionsjson.getJSONObject("Earnings").getString("EarningsType"));
                        itDed12.setAmount(String.format("%.2f", aDouble));
                        earningsList.add(itDed12);
                        break;
                    case 12:
                        aDouble = Double.parseDouble(Deductionsjson.getJSONObject("Earnings").getString("November-Amount"));
                        aDouble = aDouble * 1.00;
                        ITDed itDed13 = new ITDed();
                        itDed13.setName(Deductionsjson.getJSONObject("Earnings").getString("EarningsType"));
                        itDed13.setAmount(String.format("%.2f", aDouble));
                        earningsList.add(itDed13);
                        break;
                    case 13:
                        aDouble = Double.parseDouble(Deductionsjson.getJSONObject("Earnings").getString("November-Amount"));
                        aDouble = aDouble * 1.00;
                        ITDed itDed14 = new ITDed();
                        itDed14.setName(Deductionsjson.getJSONObject("Earnings").getString("EarningsType"));
                        itDed14.setAmount(String.format("%.2f", aDouble));
                        earningsList.add(itDed14);
                        break;
                    case 14:
                    default:
                        aDouble = Double.parseDouble(Deductionsjson.getJSONObject("Earnings").getString("November-Amount"));
                        aDouble = aDouble * 1.00;
                        ITDed itDed15 = new ITDed();
                        itDed15.setName(Deductionsjson.getJSONObject("Earnings").getString("EarningsType"));
                        itDed15.setAmount(String.format("%.2f", aDouble));
                        earningsList.add(itDed15);
                        break;
                }
            }
            // Earnings are shown before the deductions loop runs, so a bad deduction row still
            // leaves the earnings list on screen.
            showEarnings(earningsList);

            // A new list on every call, filled in deductions array order, one row per element.
            deductionsList = new ArrayList<>();
            // The deductions array was fetched before the earnings loop, so its count is known
            // here without another lookup.
            rowcount = Deductionsjsonarray.length();
            for (int i = 0; i < rowcount; i++) {
                // Each element must hold a "Deductions" object with DeductionType, Total and
                // November-Amount; a missing key throws JSONException and the deductions list is
                // not shown.
                JSONObject Deductionsjson = Deductionsjsonarray.getJSONObject(i);
                String eleName = Deductionsjson.getJSONObject("Deductions").getString("DeductionType").trim();
                String Total = Deductionsjson.getJSONObject("Deductions").getString("Total");
                LinearLayout layProduct = v.findViewById(R.id.deductionList);
                // rows from index 10 on share the last case
                switch (i) {
                    case 0:
                        // Same steps as the earnings cases, keyed on "Deductions" and
                        // "DeductionType"; indexes above 10 share the case 10 branch.
                        aDouble = Double.parseDouble(Deductionsjson.getJSONObject("Deductions").getString("November-Amount"));
                        aDouble = aDouble * 1.00;
                        ITDed itDed0 = new ITDed();
                        itDed0.setName(Deductionsjson.getJSONObject("Deductions").getString("DeductionType"));
                        itDed0.setAmount(String.format("%.2f", aDouble));
                        deductionsList.add(itDed0);
                        break;

                    case 1:
                        // Same read, round-to-two-decimals and append steps as case 0, for the
                        // second deduction row.
                        aDouble = Double.parseDouble(Deductionsjson.getJSONObject("Deductions").getString("November-Amount"));
                        aDouble = aDouble * 1.00;
                        ITDed itDed2 = new ITDed();
                        itDed2.setName(Deductionsjson.getJSONObject("Deductions").getString("DeductionType"));
                        itDed2.setAmount(String.format("%.2f", aDouble));
                        deductionsList.add(itDed2);
                        break;
                    case 2:
                        aDouble = Double.parseDouble(Deductionsjson.getJSONObject("Deductions").getString("November-Amount"));
                        aDouble = aDouble * 1.00;
                        ITDed itDed3 = new ITDed();
                        itDed3.setName(Deductionsjson.getJSONObject("Deductions").getString("DeductionType"));
                        itDed3.setAmount(String.format("%.2f", aDouble));
                        deductionsList.add(itDed3);
                        break;
                    case 3:
                        aDouble = Double.parseDouble(Deductionsjson.getJSONObject("Deductions").getString("November-Amount"));
                        aDouble = aDouble * 1.00;
                        ITDed itDed4 = new ITDed();
                        itDed4.setName(Deductionsjson.getJSONObject("Deductions").getString("DeductionType"));
                        itDed4.setAmount(String.format("%.2f", aDouble));
                        deductionsList.add(itDed4);
                        break;
                    case 4:
                        aDouble = Double.parseDouble(Deductionsjson.getJSONObject("Deductions").getString("November-Amount"));
                        aDouble = aDouble * 1.00;
                        ITDed itDed5 = new ITDed();
                        itDed5.setName(Deductionsjson.getJSONObject("Deductions").getString("DeductionType"));
                        itDed5.setAmount(String.format("%.2f", aDouble));

                        deductionsList.add(itDed5);
                        break;
                    case 5:
                        aDouble = Double.parseDouble(Deductionsjson.getJSONObject("Deductions").getString("November-Amount"));
                        aDouble = aDouble * 1.00;
                        ITDed itDed6 = new ITDed();
                        itDed6.setName(Deductionsjson.getJSONObject("Deductions").getString("DeductionType"));
                        itDed6.setAmount(String.format("%.2f", aDouble));
                        deductionsList.add(itDed6);
                        break;
                    case 6:
                        aDouble = Double.parseDouble(Deductionsjson.getJSONObject("Deductions").getString("November-Amount"));
                        aDouble = aDouble * 1.00;
                        ITDed itDed7 = new ITDed();
                        itDed7.setName(Deductionsjson.getJSONObject("Deductions").getString("DeductionType"));
                        itDed7.setAmount(String.format("%.2f", aDouble));
                        deductionsList.add(itDed7);
                        break;
                    case 7:
                        aDouble = Double.parseDouble(Deductionsjson.getJSONObject("Deductions").getString("November-Amount"));
                        aDouble = aDouble * 1.00;
                        ITDed itDed8 = new ITDed();
                        itDed8.setName(Deductionsjson.getJSONObject("Deductions").getString("DeductionType"));
                        itDed8.setAmount(String.format("%.2f", aDouble));
                        deductionsList.add(itDed8);
                        break;
                    case 8:
                        aDouble = Double.parseDouble(Deductionsjson.getJSONObject("Deductions").getString("November-Amount"));
                        aDouble = aDouble * 1.00;
                        ITDed itDed9 = new ITDed();
                        itDed9.setName(Deductionsjson.getJSONObject("Deductions").getString("DeductionType"));
                        itDed9.setAmount(String.format("%.2f", aDouble));
                        deductionsList.add(itDed9);
                        break;
                    case 9:
                        aDouble = Double.parseDouble(Deductionsjson.getJSONObject("Deductions").getString("November-Amount"));
                        aDouble = aDouble * 1.00;
                        ITDed itDed10 = new ITDed();
                        itDed10.setName(Deductionsjson.getJSONObject("Deductions").getString("DeductionType"));
                        itDed10.setAmount(String.format("%.2f", aDouble));
                        deductionsList.add(itDed10);
                        break;
                    case 10:
                    default:
                        // With 15 deductions, indexes 10 to 14 all land here and are appended in
                        // order, so no row past index 10 is dropped.
                        aDouble = Double.parseDouble(Deductionsjson.getJSONObject("Deductions").getString("November-Amount"));
                        aDouble = aDouble * 1.00;
                        ITDed itDed11 = new ITDed();
                        itDed11.setName(Deductionsjson.getJSONObject("Deductions").getString("DeductionType"));
                        itDed11.setAmount(String.format("%.2f", aDouble));
                        deductionsList.add(itDed11);
                        break;
                }
            }

            // Runs only if every deduction row parsed; it is the last step before the normal
            // return.
            showDeductions(deductionsList);

        } catch (JSONException | NumberFormatException e) {
            // Either exception type is only printed; control falls through to return the view with
            // whatever lists were shown before the failure.
            e.printStackTrace();
        }

        // The same view is returned on every path after inflation, so the fragment always has its
        // year line and hidden cards.
        return v;
    }

    /**
     * Logs the row count, wraps the rows in an ITDadapter and sets it on the earnings ListView.
     * The height call comes after setAdapter so the view it receives already holds this list's
     * adapter.
     */
    private void showEarnings(List<ITDed> earningsList) {
        Log.i("itdedList1", "" + earningsList.size());
        // getActivity() is called while onCreateView is running, when the fragment is attached, so
        // the adapter gets the host activity as its context.
        ITDadapter itDed_list_view_adapter = new ITDadapter(getActivity(), earningsList);
        earningsListView.setAdapter(itDed_list_view_adapter);
        PNBUtils.setListViewHeightBasedOnItems(earningsListView);
    }

    /**
     * Mirrors showEarnings for the deductions ListView: logs the count, sets a new ITDadapter,
     * then sets the view's height from its items.
     */
    private void showDeductions(List<ITDed> deductionsList) {
        Log.i("itdedList2", "" + deductionsList.size());
        ITDadapter itDed_list_view_adapter = new ITDadapter(getActivity(), deductionsList);
        deductionListView.setAdapter(itDed_list_view_adapter);
        PNBUtils.setListViewHeightBasedOnItems(deductionListView);
    }


}
