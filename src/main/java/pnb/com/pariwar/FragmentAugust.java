/*
 * Shows one month's (August's) figures from a JSON string handed in through the fragment's
 * arguments, in two list views: one for earnings and one for deductions. onCreateView inflates the
 * layout, hides three cards, sets the year label and parses the JSON. It turns each "earnings" and
 * "deductions" entry into an ITDed row that holds the entry's type name and its "August-Amount"
 * value shown with two decimals. Each finished list goes to a populate helper, which attaches an
 * ITDadapter and then calls PNBUtils with the list view. The list views are stored in fields
 * before parsing starts because the helpers read them from there. A JSONException or
 * NumberFormatException ends parsing, and any list not yet handed to its helper gets no adapter.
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
 * Keeps the row lists and list views in fields so that onCreateView and the two populate helpers
 * can share them, and every call to onCreateView assigns them again.
 */
public class FragmentAugust extends Fragment {
    /**
     * A new list is made for each view creation. deductionsList is only replaced once the earnings
     * stage has finished, so an earlier failure leaves it holding its previous value, or null.
     */
    List<ITDed> earningsList, deductionsList;
    private TextView yearTextView;
    /**
     * Both are assigned in onCreateView before the populate helpers run, and the helpers depend on
     * that order.
     */
    ListView earningsListView, deductionsListView;


    /**
     * All the work happens in one pass inside this call: read the arguments, prepare the view,
     * parse, then hand each list to its helper, earnings first and deductions second.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Every id looked up below must exist in this layout, because each lookup result is used
        // with no null check.
        View view = inflater.inflate(R.layout.view_pager_data, null);

        String mFirstDate = getArguments().getString("mFirstDate");
        String mLastDate = getArguments().getString("mLastDate");
        // mJson should hold an object with a "response" object containing "earnings" and
        // "deductions" arrays. Each element wraps an "Earnings" or "Deductions" object that
        // carries a type name and an "August-Amount".
        String mJson = getArguments().getString("mJson");
        earningsListView = view.findViewById(R.id.listView_earnings);
        deductionsListView = view.findViewById(R.id.listView_ded);

        // The three cards are set to GONE, so they take no layout space, and this screen fills
        // only the year label and the two list views.
        CardView ITDeductionCardView = view.findViewById(R.id.ITDeductionCardView);
        ITDeductionCardView.setVisibility(View.GONE);
        CardView EarningsCardView = view.findViewById(R.id.card_view_earning_inner);
        EarningsCardView.setVisibility(View.GONE);

        CardView investmentCardView = view.findViewById(R.id.investment_cardView);
        investmentCardView.setVisibility(View.GONE);

        // If parsing fails, json falls back to an empty object. The first lookup in the next block
        // then throws a JSONException, which the handler below catches.
        JSONObject json = null;
        try {
            json = new JSONObject(mJson);
        } catch (JSONException e) {
            e.printStackTrace();
            json = new JSONObject();
        }
        yearTextView = view.findViewById(R.id.yearTxt);
        // The prefix is joined to mLastDate with no space. The label is set before the try block,
        // so it shows even when the JSON cannot be used.
        yearTextView.setText("Financial Year :-" + mLastDate);

        try {
            // A missing "response" object or "earnings" array throws JSONException here, before
            // any row is built, so neither list view gets an adapter.
            JSONArray earnings_list = json.getJSONObject("response").getJSONArray("earnings");
            // This reads element 0 before the loop for logging only, and is skipped when the
            // earnings array is empty.
            String EarningsType = earnings_list.length() == 0 ? null : ((JSONObject) earnings_list.getJSONObject(0)
                    .getJSONObject("Earnings"))
                    .getString("EarningsType");
            // The deductions array is fetched before the earnings loop, so a response without
            // "deductions" stops everything before a single earnings row exists.
            JSONArray deductions_list = json.getJSONObject("response").getJSONArray("deductions");
            // "ITInvestments" is never read by the lists below, so a missing one leaves this null.
            JSONArray itInvestmentsList = json.getJSONObject("response").optJSONArray("ITInvestments");
            // Prints "null" when the earnings array is empty, because EarningsType is then left
            // null.
            Log.i("json", EarningsType + "");
            int len = earnings_list.length();
            ArrayList<String> earningsTypeArrList = new ArrayList<String>(len);

            earningsList = new ArrayList<>();

            // Rows are added in array order, so the list shows earnings in the order the JSON
            // gives them. With len of 0 the body never runs and an empty list still goes to
            // populateEarningsList.
            for (int i = 0; i < len; i++) {
                // after_jsonObj is element i. Each numbered case reads element k only when i
                // equals k, so a row's name and amount always come from the same entry.
                JSONObject after_jsonObj = earnings_list.getJSONObject(i);
                EarningsType = ((JSONObject) after_jsonObj.getJSONObject("Earnings")).getString("EarningsType").trim();

                String Total = ((JSONObject) after_jsonObj.getJSONObject("Earnings")).getString("Total");
                LinearLayout linearLayout = view.findViewById(R.id.itList);

                // Indices 0 to 14 have their own case. An entry at index 15 or later is handled
                // by the default case, so every earnings entry gets a row.
                switch (i) {
                    case 0: {
                        // The amount must parse as a double. A non-numeric string throws
                        // NumberFormatException, which the handler below also catches.
                        // Multiplying by 1 leaves the value unchanged.
                        double amount = Double.parseDouble((((JSONObject) earnings_list.getJSONObject(0)
                                .getJSONObject("Earnings"))
                                .getString("August-Amount"))) * 1;
                        // The type name goes into setName and the formatted amount into
                        // setAmount. Every case keeps this pairing.
                        ITDed itDed = new ITDed();
                        // The name is read again from JSON with getString, not taken from the
                        // trimmed EarningsType, so spaces around the type string are kept.
                        // getString also turns a non-string value into text, so a JSON number 12
                        // becomes "12".
                        itDed.setName(String.valueOf(after_jsonObj.getJSONObject("Earnings").getString("EarningsType")));
                        // %.2f rounds half up to two places: an amount of 1500 shows as 1500.00
                        // and 1234.567 as 1234.57. The decimal separator follows the device's
                        // default locale.
                        itDed.setAmount(String.format("%.2f", amount));
                        earningsList.add(itDed);
                    }
                    break;
                    // Reads index 1, which is the same element as after_jsonObj because this case
                    // runs only when i is 1.
                    case 1: {
                        double amount = Double.parseDouble((((JSONObject) earnings_list.getJSONObject(1)
                                .getJSONObject("Earnings"))
                                .getString("August-Amount"))) * 1;
                        ITDed itDed = new ITDed();
                        itDed.setName(String.valueOf(after_jsonObj.getJSONObject("Earnings").getString("EarningsType")));
                        itDed.setAmount(String.format("%.2f", amount));
                        earningsList.add(itDed);
                    }
                    break;
                    case 2: {
                        double amount = Double.parseDouble((((JSONObject) earnings_list.getJSONObject(2)
                                .getJSONObject("Earnings"))
                                .getString("August-Amount"))) * 1;
                        ITDed itDed = new ITDed();
                        itDed.setName(String.valueOf(after_jsonObj.getJSONObject("Earnings").getString("EarningsType")));
                        itDed.setAmount(String.format("%.2f", amount));
                        earningsList.add(itDed);
                    }
                    break;
                    case 3: {
                        double amount = Double.parseDouble((((JSONObject) earnings_list.getJSONObject(3)
                                .getJSONObject("Earnings"))
                                .getString("August-Amount"))) * 1;
                        ITDed itDed = new ITDed();
                        itDed.setName(String.valueOf(after_jsonObj.getJSONObject("Earnings").getString("EarningsType")));
                        itDed.setAmount(String.format("%.2f", amount));
                        earningsList.add(itDed);
                    }
                    break;
                    case 4: {
                        double amount = Double.parseDouble((((JSONObject) earnings_list.getJSONObject(4)
                                .getJSONObject("Earnings"))
                                .getString("August-Amount"))) * 1;
                        ITDed itDed = new ITDed();
                        itDed.setName(String.valueOf(after_jsonObj.getJSONObject("Earnings").getString("EarningsType")));
                        itDed.setAmount(String.format("%.2f", amount));
                        earningsList.add(itDed);
                    }
                    break;
                    case 5: {
                        double amount = Double.parseDouble((((JSONObject) earnings_list.getJSONObject(5)
                                .getJSONObject("Earnings"))
                                .getString("August-Amount"))) * 1;
                        ITDed itDed = new ITDed();
                        itDed.setName(String.valueOf(after_jsonObj.getJSONObject("Earnings").getString("EarningsType")));
                        itDed.setAmount(String.format("%.2f", amount));
                        earningsList.add(itDed);
                    }
                    break;
                    case 6: {
                        double amount = Double.parseDouble((((JSONObject) earnings_list.getJSONObject(6)
                                .getJSONObject("Earnings"))
                                .getString("August-Amount"))) * 1;
                        ITDed itDed = new ITDed();
                        itDed.setName(String.valueOf(after_jsonObj.getJSONObject("Earnings").getString("EarningsType")));
                        itDed.setAmount(String.format("%.2f", amount));
                        earningsList.add(itDed);
                    }
                    break;
                    case 7: {
                        double amount = Double.parseDouble((((JSONObject) earnings_list.getJSONObject(7)
                                .getJSONObject("Earnings"))
                                .getString("August-Amount"))) * 1;
                        ITDed itDed = new ITDed();
                        itDed.setName(String.valueOf(after_jsonObj.getJSONObject("Earnings").getString("EarningsType")));
                        itDed.setAmount(String.format("%.2f", amount));
                        earningsList.add(itDed);
                    }
                    break;
                    case 8: {
                        double amount = Double.parseDouble((((JSONObject) earnings_list.getJSONObject(8)
                                .getJSONObject("Earnings"))
                                .getString("August-Amount"))) * 1;
                        ITDed itDed = new ITDed();
                        itDed.setName(String.valueOf(after_jsonObj.getJSONObject("Earnings").getString("EarningsType")));
                        itDed.setAmount(String.format("%.2f", amount));
                        earningsList.add(itDed);
                    }
                    break;
                    case 9: {
                        double amount = Double.parseDouble((((JSONObject) earnings_list.getJSONObject(9)
                                .getJSONObject("Earnings"))
                                .getString("August-Amount"))) * 1;
                        ITDed itDed = new ITDed();
                        itDed.setName(String.valueOf(after_jsonObj.getJSONObject("Earnings").getString("EarningsType")));
                        itDed.setAmount(String.format("%.2f", amount));
                        earningsList.add(itDed);
                    }
                    break;
                    // The numbered cases differ only in the constant index they pass to
                    // getJSONObject, so a change to how a row is built has to be made in every
                    // case and in the default.
                    case 10: {
                        double amount = Double.parseDouble((((JSONObject) earnings_list.getJSONObject(10)
                                .getJSONObject("Earnings"))
                                .getString("August-Amount"))) * 1;
                        ITDed itDed = new ITDed();
                        itDed.setName(String.valueOf(after_jsonObj.getJSONObject("Earnings").getString("EarningsType")));
                        itDed.setAmount(String.format("%.2f", amount));
                        earningsList.add(itDed);
                    }
                    break;
                    case 11: {
                        double amount = Double.parseDouble((((JSONObject) earnings_list.getJSONObject(11)
                                .getJSONObject("Earnings"))
                                .getString("August-Amount"))) * 1;
                        ITDed itDed = new ITDed();
                        itDed.setName(String.valueOf(after_jsonObj.getJSONObject("Earnings").getString("EarningsType")));
                        itDed.setAmount(String.format("%.2f", amount));
                        earningsList.add(itDed);
                    }
                    break;
                    case 12: {
                        double amount = Double.parseDouble((((JSONObject) earnings_list.getJSONObject(12)
                                .getJSONObject("Earnings"))
                                .getString("August-Amount"))) * 1;
                        ITDed itDed = new ITDed();
                        itDed.setName(String.valueOf(after_jsonObj.getJSONObject("Earnings").getString("EarningsType")));
                        itDed.setAmount(String.format("%.2f", amount));
                        earningsList.add(itDed);
                    }
                    break;
                    case 13: {
                        double amount = Double.parseDouble((((JSONObject) earnings_list.getJSONObject(13)
                                .getJSONObject("Earnings"))
                                .getString("August-Amount"))) * 1;
                        ITDed itDed = new ITDed();
                        itDed.setName(String.valueOf(after_jsonObj.getJSONObject("Earnings").getString("EarningsType")));
                        itDed.setAmount(String.format("%.2f", amount));
                        earningsList.add(itDed);
                    }
                    break;
                    case 14: {
                        double amount = Double.parseDouble((((JSONObject) earnings_list.getJSONObject(14)
                                .getJSONObject("Earnings"))
                                .getString("August-Amount"))) * 1;
                        ITDed itDed = new ITDed();
                        itDed.setName(String.valueOf(after_jsonObj.getJSONObject("Earnings").getString("EarningsType")));
                        itDed.setAmount(String.format("%.2f", amount));
                        earningsList.add(itDed);
                    }
                    break;
                    // Reading index i here gives the same element that the numbered cases reach
                    // through their constant. For example, a sixteenth entry at i = 15 is built
                    // just like the first.
                    default: {
                        double amount = Double.parseDouble((((JSONObject) earnings_list.getJSONObject(i)
                                .getJSONObject("Earnings"))
                                .getString("August-Amount"))) * 1;
                        ITDed itDed = new ITDed();
                        itDed.setName(String.valueOf(after_jsonObj.getJSONObject("Earnings").getString("EarningsType")));
                        itDed.setAmount(String.format("%.2f", amount));
                        earningsList.add(itDed);
                    }
                    break;

                }
            }
            // Runs once the earnings loop has finished, so the adapter gets every earnings row.
            // Because it runs before the deductions loop, a later failure in deductions still
            // leaves the earnings list on screen.
            populateEarningsList(earningsList);
            // Replaced only after the earnings stage has succeeded. A throw before this point
            // leaves the field and the deductions view untouched.
            deductionsList = new ArrayList<>();
            int len2 = deductions_list.length();
            // Same pattern as the earnings loop, but each element wraps a "Deductions" object and
            // the name comes from "DeductionType" instead of "EarningsType".
            for (int i = 0; i < len2; i++) {
                JSONObject after_jsonObj = deductions_list.getJSONObject(i);
                EarningsType = ((JSONObject) after_jsonObj.getJSONObject("Deductions")).getString("DeductionType").trim();
                String Total = ((JSONObject) after_jsonObj.getJSONObject("Deductions")).getString("Total");
                LinearLayout linearLayout = view.findViewById(R.id.deductionList);

                // Indices 0 to 10 have their own case. Later entries are handled by the default
                // case, so every deductions entry gets a row.
                switch (i) {
                    case 0: {
                        // Same parsing rule as for earnings: a non-numeric "August-Amount" throws
                        // NumberFormatException, which the handler below also catches.
                        double amount = Double.parseDouble((((JSONObject) deductions_list.getJSONObject(0)
                                .getJSONObject("Deductions"))
                                .getString("August-Amount"))) * 1;
                        // Same field pairing as the earnings rows: the type name goes into
                        // setName and the formatted amount into setAmount.
                        ITDed itDed = new ITDed();
                        // As with earnings, the raw DeductionType string is stored with no trim,
                        // so spaces around it stay in the row name.
                        itDed.setName(String.valueOf(after_jsonObj.getJSONObject("Deductions").getString("DeductionType")));
                        // Same formatting as earnings: a parsed 250.5 is shown as 250.50.
                        itDed.setAmount(String.format("%.2f", amount));
                        deductionsList.add(itDed);
                    }
                    break;
                    // Case k reads element k only when i equals k, so this row also pairs the
                    // entry's own name with its own amount.
                    case 1: {
                        double amount = Double.parseDouble((((JSONObject) deductions_list.getJSONObject(1)
                                .getJSONObject("Deductions"))
                                .getString("August-Amount"))) * 1;
                        ITDed itDed = new ITDed();
                        itDed.setName(String.valueOf(after_jsonObj.getJSONObject("Deductions").getString("DeductionType")));
                        itDed.setAmount(String.format("%.2f", amount));
                        deductionsList.add(itDed);
                    }
                    break;
                    case 2: {
                        double amount = Double.parseDouble((((JSONObject) deductions_list.getJSONObject(2)
                                .getJSONObject("Deductions"))
                                .getString("August-Amount"))) * 1;
                        ITDed itDed = new ITDed();
                        itDed.setName(String.valueOf(after_jsonObj.getJSONObject("Deductions").getString("DeductionType")));
                        itDed.setAmount(String.format("%.2f", amount));
                        deductionsList.add(itDed);
                    }
                    break;
                    case 3: {
                        double amount = Double.parseDouble((((JSONObject) deductions_list.getJSONObject(3)
                                .getJSONObject("Deductions"))
                                .getString("August-Amount"))) * 1;
                        ITDed itDed = new ITDed();
                        itDed.setName(String.valueOf(after_jsonObj.getJSONObject("Deductions").getString("DeductionType")));
                        itDed.setAmount(String.format("%.2f", amount));
                        deductionsList.add(itDed);
                    }
                    break;
                    case 4: {
                        double amount = Double.parseDouble((((JSONObject) deductions_list.getJSONObject(4)
                                .getJSONObject("Deductions"))
                                .getString("August-Amount"))) * 1;
                        ITDed itDed = new ITDed();
                        itDed.setName(String.valueOf(after_jsonObj.getJSONObject("Deductions").getString("DeductionType")));
                        itDed.setAmount(String.format("%.2f", amount));
                        deductionsList.add(itDed);
                    }
                    break;
                    case 5: {
                        double amount = Double.parseDouble((((JSONObject) deductions_list.getJSONObject(5)
                                .getJSONObject("Deductions"))
                                .getString("August-Amount"))) * 1;
                        ITDed itDed = new ITDed();
                        itDed.setName(String.valueOf(after_jsonObj.getJSONObject("Deductions").getString("DeductionType")));
                        itDed.setAmount(String.format("%.2f", amount));
                        deductionsList.add(itDed);
                    }
                    break;
                    case 6: {
                        double amount = Double.parseDouble((((JSONObject) deductions_list.getJSONObject(6)
                                .getJSONObject("Deductions"))
                                .getString("August-Amount"))) * 1;
                        ITDed itDed = new ITDed();
                        itDed.setName(String.valueOf(after_jsonObj.getJSONObject("Deductions").getString("DeductionType")));
                        itDed.setAmount(String.format("%.2f", amount));
                        deductionsList.add(itDed);
                    }
                    break;
                    case 7: {
                        double amount = Double.parseDouble((((JSONObject) deductions_list.getJSONObject(7)
                                .getJSONObject("Deductions"))
                                .getString("August-Amount"))) * 1;
                        ITDed itDed = new ITDed();
                        itDed.setName(String.valueOf(after_jsonObj.getJSONObject("Deductions").getString("DeductionType")));
                        itDed.setAmount(String.format("%.2f", amount));
                        deductionsList.add(itDed);
                    }
                    break;
                    case 8: {
                        double amount = Double.parseDouble((((JSONObject) deductions_list.getJSONObject(8)
                                .getJSONObject("Deductions"))
                                .getString("August-Amount"))) * 1;
                        ITDed itDed = new ITDed();
                        itDed.setName(String.valueOf(after_jsonObj.getJSONObject("Deductions").getString("DeductionType")));
                        itDed.setAmount(String.format("%.2f", amount));
                        deductionsList.add(itDed);
                    }
                    break;
                    case 9: {
                        double amount = Double.parseDouble((((JSONObject) deductions_list.getJSONObject(9)
                                .getJSONObject("Deductions"))
                                .getString("August-Amount"))) * 1;
                        ITDed itDed = new ITDed();
                        itDed.setName(String.valueOf(after_jsonObj.getJSONObject("Deductions").getString("DeductionType")));
                        itDed.setAmount(String.format("%.2f", amount));
                        deductionsList.add(itDed);
                    }
                    break;
                    // The last numbered case. From index 11 on, rows are built in the default case
                    // below.
                    case 10: {
                        double amount = Double.parseDouble((((JSONObject) deductions_list.getJSONObject(10)
                                .getJSONObject("Deductions"))
                                .getString("August-Amount"))) * 1;
                        ITDed itDed = new ITDed();
                        itDed.setName(String.valueOf(after_jsonObj.getJSONObject("Deductions").getString("DeductionType")));
                        itDed.setAmount(String.format("%.2f", amount));
                        deductionsList.add(itDed);
                    }
                    break;
                    // Entries at index 11 and above get their amount through i, which gives the
                    // same result a numbered case would.
                    default: {
                        double amount = Double.parseDouble((((JSONObject) deductions_list.getJSONObject(i)
                                .getJSONObject("Deductions"))
                                .getString("August-Amount"))) * 1;
                        ITDed itDed = new ITDed();
                        itDed.setName(String.valueOf(after_jsonObj.getJSONObject("Deductions").getString("DeductionType")));
                        itDed.setAmount(String.format("%.2f", amount));
                        deductionsList.add(itDed);
                    }
                    break;
                }
            }
            // Reached only when every deductions amount parsed. One bad entry anywhere in the
            // array skips this call and leaves the deductions view without an adapter.
            populateDeductionsList(deductionsList);
        } catch (JSONException | NumberFormatException e) {
            // Printing the stack trace is the only handling, and the view is still returned with
            // whatever adapters were attached before the failure.
            e.printStackTrace();
        }
        // Always returns the inflated view, even after a parse failure, with the cards already
        // hidden and the year label already set.
        return view;
    }

    /**
     * Reads the earningsListView field, which onCreateView must assign before calling this method.
     */
    private void populateEarningsList(List<ITDed> earningsLst) {
        // This logs the row count, one row per earnings entry.
        Log.i("itdedList1", "" + earningsLst.size());
        // A new adapter is made over the passed list on each call, with the hosting activity as
        // its context.
        ITDadapter adapter2d = new ITDadapter(getActivity(), earningsLst);
        earningsListView.setAdapter(adapter2d);
        // Called after setAdapter, so the helper gets a list view that already has all its rows.
        PNBUtils.setListViewHeightBasedOnItems(earningsListView);
    }

    /**
     * Does for the deductions list view what populateEarningsList does for earnings, and likewise
     * needs the deductionsListView field to be set before it is called.
     */
    private void populateDeductionsList(List<ITDed> deductionsLst) {
        // This logs the row count, one row per deductions entry.
        Log.i("itdedList2", "" + deductionsLst.size());
        // A separate adapter instance, so the two list views never share one adapter.
        ITDadapter adapter2d = new ITDadapter(getActivity(), deductionsLst);
        deductionsListView.setAdapter(adapter2d);
        // Called after the adapter is attached, in the same order as for the earnings list.
        PNBUtils.setListViewHeightBasedOnItems(deductionsListView);
    }

}
