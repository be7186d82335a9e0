/*
 * Builds a June statement view for a financial year from a JSON string passed in the fragment
 * arguments. onCreateView inflates the layout, hides three cards and parses the JSON. It then
 * turns each entry of the response's "earnings" and "deductions" arrays into a name-and-amount
 * item, using that entry's "Jun-Amount". Each finished list goes to showEarnings or
 * showDeductions, which read the list-view fields and so work only after onCreateView has looked
 * those views up. A JSON or number error anywhere in the parsing stops the remaining steps, so a
 * later list may never get an adapter.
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

public class FragmentJune extends Fragment {

    /**
     * Each is replaced by a new list when parsing reaches it, and holds exactly one item per JSON
     * entry, in the array's order.
     */
    List<ITDed> earningsList, deductionsList;
    /**
     * Both are set in onCreateView before any parsing, because showEarnings and showDeductions
     * attach their adapters to these fields.
     */
    ListView earningsListView, deductionsListView;

    /**
     * Set once the layout is inflated, then given the date range from the arguments.
     */
    private TextView yearTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the fragment framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.view_pager_data, null);

        // The arguments must carry these three keys; a missing date key yields null, which the
        // string concatenation below prints as "null" in the heading.
        String firstDate = getArguments().getString("mFirstDate");
        String lastDate = getArguments().getString("mLastDate");
        String jsonRes = getArguments().getString("mJson");

        earningsListView = view.findViewById(R.id.listView_earnings);
        deductionsListView = view.findViewById(R.id.listView_ded);

        //Card form inside
        CardView deduction_cardView = view.findViewById(R.id.ITDeductionCardView);
        // The three cards are hidden before any data is read, so they stay hidden even when
        // parsing fails.
        deduction_cardView.setVisibility(View.GONE);
        CardView earning_cardView = view.findViewById(R.id.card_view_earning_inner);
        earning_cardView.setVisibility(View.GONE);

        CardView investment_card_view = view.findViewById(R.id.investment_cardView);
        investment_card_view.setVisibility(View.GONE);


        // The initial null is always replaced, either by the parsed object or by an empty one in
        // the catch below.
        JSONObject jresp = null;
        // If parsing fails, jresp is left empty and the only record is the printed stack trace.
        try {
            jresp = new JSONObject(jsonRes);
        } catch (JSONException e) {
            e.printStackTrace();
            // An empty object rather than null means the lookup of "response" below throws
            // JSONException instead of NullPointerException; that exception is caught, so neither
            // list view gets an adapter.
            jresp = new JSONObject();
        }


        //Earning list

        yearTextView = view.findViewById(R.id.yearTxt);

        // Example: with firstDate "A" and lastDate "B" the heading reads "Financial Year :A-B",
        // with no space after the colon.
        yearTextView.setText("Financial Year :" + firstDate + "-" + lastDate);

        try {

            // Expected shape is {"response": {"earnings": [...], "deductions": [...]}};
            // getJSONObject and getJSONArray throw JSONException when a key is missing or has the
            // wrong type, which skips both lists.
            JSONArray itEarning = jresp.getJSONObject("response").getJSONArray("earnings");

            // The first earning is read for the log line only when "earnings" is not empty.
            String ele_val = itEarning.length() > 0 ? itEarning.getJSONObject(0).getJSONObject("Earnings").getString("EarningsType") : "";

            // Fetched before any earning is converted, so a missing "deductions" array also keeps
            // the earnings list from being shown.
            JSONArray deductions = jresp.getJSONObject("response").getJSONArray("deductions");
            // "ITInvestments" is not read by the lists, so a missing array leaves this null.
            JSONArray investment = jresp.getJSONObject("response").optJSONArray("ITInvestments");

            Log.i("json",""+ele_val);

            // With an empty "earnings" array the loop runs zero times and showEarnings still
            // receives an empty list.
            int len_earning = itEarning.length();
            earningsList = new ArrayList<ITDed>();
            List<ITDed> ITDedList = new ArrayList<ITDed>(len_earning);

            for (int i = 0; i < len_earning; i++) {

                // getJSONObject(i) throws JSONException if an element is not an object, and that
                // ends all further parsing.
                JSONObject itEarning_json = itEarning.getJSONObject(i);

                // Each entry's "Earnings" object must hold "EarningsType" and "Total" as well as
                // "Jun-Amount", because getString throws JSONException for a missing key and that
                // aborts the rest.
                String element_value = itEarning_json.getJSONObject("Earnings").getString("EarningsType").trim();
                String element_type = itEarning_json.getJSONObject("Earnings").getString("Total");


                LinearLayout itlist = view.findViewById(R.id.itList);

                // every earning entry goes through the first branch
                switch (0) {
                    case 0:

                        // Multiplying by 1.00 leaves the value as parsed. Example: "1234.5"
                        // becomes 1234.5. A non-numeric or empty string throws
                        // NumberFormatException, which the outer catch handles.
                        double currentRmoney = 1.00 * Double.parseDouble(itEarning_json.getJSONObject("Earnings").getString("Jun-Amount"));

                        ITDed itDed = new ITDed();

                        // The name is stored through setName and the formatted amount
                        // through setAmount.
                        itDed.setName(itEarning_json.getJSONObject("Earnings").getString("EarningsType"));
                        // String.format uses the default locale, so 1234.5 shows as "1234.50", or
                        // as "1234,50" where the locale uses a comma as the decimal separator.
                        itDed.setAmount(String.format("%.2f", currentRmoney));

                        // Appending in loop order keeps earningsList in the JSON array's order.
                        earningsList.add(itDed);

                        break;

                    case 1:

                        double currentRmoney1 = 1.00 * Double.parseDouble(itEarning_json.getJSONObject("Earnings").getString("Jun-Amount"));

                        ITDed itDed1 = new ITDed();

                        itDed1.setName(itEarning_json.getJSONObject("Earnings").getString("EarningsType"));
                        itDed1.setAmount(String.format("%.2f", currentRmoney1));

                        earningsList.add(itDed1);

                        break;

                    case 2:

                        double currentRmoney2 = 1.00 * Double.parseDouble(itEarning_json.getJSONObject("Earnings").getString("Jun-Amount"));

                        ITDed itDed2 = new ITDed();

                        itDed2.setName(itEarning_json.getJSONObject("Earnings").getString("EarningsType"));
                        itDed2.setAmount(String.format("%.2f", currentRmoney2));

                        earningsList.add(itDed2);

                        break;

                    case 3:

                        double currentRmoney3 = 1.00 * Double.parseDouble(itEarning_json.getJSONObject("Earnings").getString("Jun-Amount"));

                        ITDed itDed3 = new ITDed();

                        itDed3.setName(itEarning_json.getJSONObject("Earnings").getString("EarningsType"));
                        itDed3.setAmount(String.format("%.2f", currentRmoney3));

                        earningsList.add(itDed3);

                        break;

                    case 4:

                        double currentRmoney4 = 1.00 * Double.parseDouble(itEarning_json.getJSONObject("Earnings").getString("Jun-Amount"));

                        ITDed itDed4 = new ITDed();

                        itDed4.setName(itEarning_json.getJSONObject("Earnings").getString("EarningsType"));
                        itDed4.setAmount(String.format("%.2f", currentRmoney4));

                        earningsList.add(itDed4);

                        break;

                    case 5:

                        double currentRmoney5 = 1.00 * Double.parseDouble(itEarning_json.getJSONObject("Earnings").getString("Jun-Amount"));

                        ITDed itDed5 = new ITDed();

                        itDed5.setName(itEarning_json.getJSONObject("Earnings").getString("EarningsType"));
                        itDed5.setAmount(String.format("%.2f", currentRmoney5));

                        earningsList.add(itDed5);

                        break;

                    case 6:

                        double currentRmoney6 = 1.00 * Double.parseDouble(itEarning_json.getJSONObject("Earnings").getString("Jun-Amount"));

                        ITDed itDed6 = new ITDed();

                        itDed6.setName(itEarning_json.getJSONObject("Earnings").getString("EarningsType"));
                        itDed6.setAmount(String.format("%.2f", currentRmoney6));

                        earningsList.add(itDed6);

                        break;

                    case 7:

                        double currentRmoney7 = 1.00 * Double.parseDouble(itEarning_json.getJSONObject("Earnings").getString("Jun-Amount"));

                        ITDed itDed7 = new ITDed();

                        itDed7.setName(itEarning_json.getJSONObject("Earnings").getString("EarningsType"));
                        itDed7.setAmount(String.format("%.2f", currentRmoney7));

                        earningsList.add(itDed7);

                        break;

                    case 8:

                        double currentRmoney8 = 1.00 * Double.parseDouble(itEarning_json.getJSONObject("Earnings").getString("Jun-Amount"));

                        ITDed itDed8 = new ITDed();

                        itDed8.setName(itEarning_json.getJSONObject("Earnings").getString("EarningsType"));
                        itDed8.setAmount(String.format("%.2f", currentRmoney8));

                        earningsList.add(itDed8);

                        break;

                    case 9:

                        double currentRmoney9 = 1.00 * Double.parseDouble(itEarning_json.getJSONObject("Earnings").getString("Jun-Amount"));

                        ITDed itDed9 = new ITDed();

                        itDed9.setName(itEarning_json.getJSONObject("Earnings").getString("EarningsType"));
                        itDed9.setAmount(String.format("%.2f", currentRmoney9));

                        earningsList.add(itDed9);

                        break;

                    case 10:

                        double currentRmoney10 = 1.00 * Double.parseDouble(itEarning_json.getJSONObject("Earnings").getString("Jun-Amount"));

                        ITDed itDed10 = new ITDed();

                        itDed10.setName(itEarning_json.getJSONObject("Earnings").getString("EarningsType"));
                        itDed10.setAmount(String.format("%.2f", currentRmoney10));

                        earningsList.add(itDed10);

                        break;

                    case 11:

                        double currentRmoney11 = 1.00 * Double.parseDouble(itEarning_json.getJSONObject("Earnings").getString("Jun-Amount"));

                        ITDed itDed11 = new ITDed();

                        itDed11.setName(itEarning_json.getJSONObject("Earnings").getString("EarningsType"));
                        itDed11.setAmount(String.format("%.2f", currentRmoney11));

                        earningsList.add(itDed11);

                        break;

                    case 12:

                        double currentRmoney12 = 1.00 * Double.parseDouble(itEarning_json.getJSONObject("Earnings").getString("Jun-Amount"));

                        ITDed itDed12 = new ITDed();

                        itDed12.setName(itEarning_json.getJSONObject("Earnings").getString("EarningsType"));
                        itDed12.setAmount(String.format("%.2f", currentRmoney12));

                        earningsList.add(itDed12);

                        break;

                    case 13:

                        double currentRmoney13 = 1.00 * Double.parseDouble(itEarning_json.getJSONObject("Earnings").getString("Jun-Amount"));

                        ITDed itDed13 = new ITDed();

                        itDed13.setName(itEarning_json.getJSONObject("Earnings").getString("EarningsType"));
                        itDed13.setAmount(String.format("%.2f", currentRmoney13));

                        earningsList.add(itDed13);

                        break;

                    case 14:

                        double currentRmoney14 = 1.00 * Double.parseDouble(itEarning_json.getJSONObject("Earnings").getString("Jun-Amount"));

                        ITDed itDed14 = new ITDed();

                        itDed14.setName(itEarning_json.getJSONObject("Earnings").getString("EarningsType"));
                        itDed14.setAmount(String.format("%.2f", currentRmoney14));

                        earningsList.add(itDed14);

                        break;

                }
            }

            // Reached only after every earning has parsed; deductions have been fetched by now but
            // not yet converted.
            showEarnings(earningsList);


            //Deduction List
            deductionsList = new ArrayList<ITDed>();
            // With an empty "deductions" array the loop is skipped and showDeductions receives an
            // empty list.
            int len_deduction = deductions.length();

            for (int i = 0; i < len_deduction; i++) {

                // Each entry must hold a "Deductions" object with "DeductionType", "Total" and
                // "Jun-Amount". A missing key throws JSONException, which leaves the deductions
                // list view without an adapter while the earnings already shown stay.
                JSONObject dedeuction_json = deductions.getJSONObject(i);
                String deduction_element_value = dedeuction_json.getJSONObject("Deductions").getString("DeductionType").trim();
                String deduction_element_type = dedeuction_json.getJSONObject("Deductions").getString("Total");

                LinearLayout deduclist = view.findViewById(R.id.deductionList);

                // Indices from 10 on share the last case, so every deduction is listed.
                switch (i) {
                    case 0:

                        // As with earnings, a "Jun-Amount" of "500" becomes 500.0 and is shown as
                        // "500.00".
                        double currentRmoney1 = 1.00 * Double.parseDouble(dedeuction_json.getJSONObject("Deductions").getString("Jun-Amount"));

                        ITDed itDed1 = new ITDed();

                        // The name comes from "DeductionType" as stored in the JSON, untrimmed.
                        itDed1.setName(dedeuction_json.getJSONObject("Deductions").getString("DeductionType"));
                        itDed1.setAmount(String.format("%.2f", currentRmoney1));

                        // Every index adds exactly one item, so an item's position in
                        // deductionsList equals its index i in the JSON array.
                        deductionsList.add(itDed1);

                        break;

                    case 1:

                        double currentRmoney2 = 1.00 * Double.parseDouble(dedeuction_json.getJSONObject("Deductions").getString("Jun-Amount"));

                        ITDed itDed2 = new ITDed();

                        itDed2.setName(dedeuction_json.getJSONObject("Deductions").getString("DeductionType"));
                        itDed2.setAmount(String.format("%.2f", currentRmoney2));

                        deductionsList.add(itDed2);

                        break;

                    case 2:

                        double currentRmoney3 = 1.00 * Double.parseDouble(dedeuction_json.getJSONObject("Deductions").getString("Jun-Amount"));

                        ITDed itDed3 = new ITDed();

                        itDed3.setName(dedeuction_json.getJSONObject("Deductions").getString("DeductionType"));
                        itDed3.setAmount(String.format("%.2f", currentRmoney3));

                        deductionsList.add(itDed3);

                        break;

                    case 3:

                        double currentRmoney4 = 1.00 * Double.parseDouble(dedeuction_json.getJSONObject("Deductions").getString("Jun-Amount"));

                        ITDed itDed4 = new ITDed();

                        itDed4.setName(dedeuction_json.getJSONObject("Deductions").getString("DeductionType"));
                        itDed4.setAmount(String.format("%.2f", currentRmoney4));

                        deductionsList.add(itDed4);

                        break;

                    case 4:

                        double currentRmoney5 = 1.00 * Double.parseDouble(dedeuction_json.getJSONObject("Deductions").getString("Jun-Amount"));

                        ITDed itDed5 = new ITDed();

                        itDed5.setName(dedeuction_json.getJSONObject("Deductions").getString("DeductionType"));
                        itDed5.setAmount(String.format("%.2f", currentRmoney5));

                        deductionsList.add(itDed5);

                        break;

                    case 5:

                        double currentRmoney6 = 1.00 * Double.parseDouble(dedeuction_json.getJSONObject("Deductions").getString("Jun-Amount"));

                        ITDed itDed6 = new ITDed();

                        itDed6.setName(dedeuction_json.getJSONObject("Deductions").getString("DeductionType"));
                        itDed6.setAmount(String.format("%.2f", currentRmoney6));

                        deductionsList.add(itDed6);

                        break;

                    case 6:

                        double currentRmoney7 = 1.00 * Double.parseDouble(dedeuction_json.getJSONObject("Deductions").getString("Jun-Amount"));

                        ITDed itDed7 = new ITDed();

                        itDed7.setName(dedeuction_json.getJSONObject("Deductions").getString("DeductionType"));
                        itDed7.setAmount(String.format("%.2f", currentRmoney7));

                        deductionsList.add(itDed7);

                        break;

                    case 7:

                        double currentRmoney8 = 1.00 * Double.parseDouble(dedeuction_json.getJSONObject("Deductions").getString("Jun-Amount"));

                        ITDed itDed8 = new ITDed();

                        itDed8.setName(dedeuction_json.getJSONObject("Deductions").getString("DeductionType"));
                        itDed8.setAmount(String.format("%.2f", currentRmoney8));

                        deductionsList.add(itDed8);

                        break;

                    case 8:

                        double currentRmoney9 = 1.00 * Double.parseDouble(dedeuction_json.getJSONObject("Deductions").getString("Jun-Amount"));

                        ITDed itDed9 = new ITDed();

                        itDed9.setName(dedeuction_json.getJSONObject("Deductions").getString("DeductionType"));
                        itDed9.setAmount(String.format("%.2f", currentRmoney9));

                        deductionsList.add(itDed9);

                        break;

                    case 9:

                        double currentRmoney10 = 1.00 * Double.parseDouble(dedeuction_json.getJSONObject("Deductions").getString("Jun-Amount"));

                        ITDed itDed10 = new ITDed();

                        itDed10.setName(dedeuction_json.getJSONObject("Deductions").getString("DeductionType"));
                        itDed10.setAmount(String.format("%.2f", currentRmoney10));

                        deductionsList.add(itDed10);

                        break;

                    case 10:
                    // Example: with 12 deductions, indices 0 to 9 use their own cases and indices
                    // 10 and 11 both land here, so deductionsList ends with 12 items.
                    default:

                        double currentRmoney11 = 1.00 * Double.parseDouble(dedeuction_json.getJSONObject("Deductions").getString("Jun-Amount"));

                        ITDed itDed11 = new ITDed();

                        itDed11.setName(dedeuction_json.getJSONObject("Deductions").getString("DeductionType"));
                        itDed11.setAmount(String.format("%.2f", currentRmoney11));

                        deductionsList.add(itDed11);

                        break;
                }

            }

            // Reached only when every deduction has parsed; otherwise this call gives the
            // deductions list view no adapter.
            showDeductions(deductionsList);

        } catch (JSONException | NumberFormatException e) {
            // Errors are only printed, and the view is still returned with whatever was shown
            // before the failure.
            e.printStackTrace();
        }

        // Returned even after a JSON or number error, since both are caught above.
        return view;
    }


    /**
     * Builds an adapter from the activity and the list, sets it, then sizes the list view. The
     * sizing call comes after setAdapter so that it receives the list view with the new items
     * attached.
     */
    private void showEarnings(List<ITDed> earnings_list) {

        // Logs the item count; three earnings log "3".
        Log.i("itdedList1", "" + earnings_list.size());
        // A new adapter is made on each call, and setAdapter replaces any adapter the list view
        // already had.
        ITDadapter adapter = new ITDadapter(getActivity(), earnings_list);
        earningsListView.setAdapter(adapter);

        PNBUtils.setListViewHeightBasedOnItems(earningsListView);
    }

    /**
     * Same steps as showEarnings, for the deductions list view; it relies on deductionsListView
     * having been set in onCreateView.
     */
    private void showDeductions(List<ITDed> deductions_list) {

        Log.i("itdedList2", "" + deductions_list.size());
        ITDadapter adapter = new ITDadapter(getActivity(), deductions_list);
        deductionsListView.setAdapter(adapter);

        // Runs after setAdapter for the same reason as in showEarnings.
        PNBUtils.setListViewHeightBasedOnItems(deductionsListView);
    }



}
