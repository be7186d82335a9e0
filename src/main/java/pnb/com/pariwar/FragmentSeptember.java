/*
 * Builds the September earnings and deductions view of a financial year from a JSON string passed
 * in the fragment's arguments. onCreateView inflates the layout, hides three cards and writes the
 * year label. It then parses the JSON and turns each entry under response.earnings and
 * response.deductions into an ITDed holding its type text and its September amount formatted to
 * two decimals. showEarnings and showDeductions bind each finished list to its ListView through an
 * ITDadapter and then call PNBUtils to size the list. The ListView fields must be found in the
 * inflated view before either show method runs.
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
 * All of this fragment's state is built in onCreateView. The two entry lists and the views they
 * are bound to are kept as fields so that showEarnings and showDeductions can reach them.
 */
public class FragmentSeptember extends Fragment{
    /**
     * Both lists are filled only in onCreateView, in JSON array order. When parsing fails before a
     * list is created, that field is not assigned. For example, an exception inside the earnings
     * loop leaves deductions unassigned.
     */
    List<ITDed> earnings, deductions;
    /**
     * Both ListViews are looked up in onCreateView before any list is built. showEarnings and
     * showDeductions dereference these fields, so the lookups must come first.
     */
    ListView earningListView;
    ListView deductionListView;

    /**
     * Shows the financial-year range taken from the arguments.
     */
    private TextView yearText;

    /**
     * getArguments() is dereferenced without a check, so the fragment needs an arguments Bundle.
     * The view is returned on every path. A JSON or number-format failure therefore only leaves a
     * list without an adapter and does not stop the fragment from showing.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        JSONObject obj = null;
        String json;
        // The layout is inflated with a null parent, so its root layout parameters are not
        // resolved against container. The fragment framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.view_pager_data, null);
        // Bundle.getString returns null for an absent key, and that null would then appear as the
        // text null in the year label.
        String firstDate = getArguments().getString("mFirstDate");
        String lastDate = getArguments().getString("mLastDate");
        // If json is null or cannot be parsed, the catch below takes the JSONException or
        // NullPointerException and obj stays null, which sends the method to the early return.
        json = getArguments().getString("mJson");

        earningListView = view.findViewById(R.id.listView_earnings);
        deductionListView = view.findViewById(R.id.listView_ded);

        // The three cards are hidden before parsing starts, so they stay hidden even when the JSON
        // fails. The code never fills them with any data.
        CardView Deduction_cardView = view.findViewById(R.id.ITDeductionCardView);

        Deduction_cardView.setVisibility(View.GONE);

        CardView investment_cardView = view.findViewById(R.id.card_view_earning_inner);
        investment_cardView.setVisibility(View.GONE);
        CardView IT_investment_cardView = view.findViewById(R.id.investment_cardView);
        IT_investment_cardView.setVisibility(View.GONE);

        try {
            obj = new JSONObject(json);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        // The label is set before the null check on obj, so the year range shows even when parsing
        // failed. Example: firstDate "X" and lastDate "Y" give "Financial Year :X-Y".
        yearText = view.findViewById(R.id.yearTxt);
        yearText.setText("Financial Year :" + firstDate + "-" + lastDate);
        JSONArray earnings_array = null;
        JSONArray deductions_array = null;
        JSONArray investment_array = null;
        // Without parsed JSON, neither list is built and neither ListView gets an adapter.
        if (obj == null) {
            return view;
        }

        try {
            // The whole block stops at the first JSONException, so every key read here must be
            // present. The keys are "response" and its "earnings" and "deductions" arrays, plus
            // each entry's inner object and fields.
            earnings_array = obj.getJSONObject("response").getJSONArray("earnings");
            // The first earnings type is read for the log line only when "earnings" is not empty.
            String totalearn = earnings_array.length() > 0 ? earnings_array.getJSONObject(0).getJSONObject("Earnings").getString("EarningsType") : "";
            deductions_array = obj.getJSONObject("response").getJSONArray("deductions");
            // The loops below never read "ITInvestments", so a missing array leaves this null.
            investment_array = obj.getJSONObject("response").optJSONArray("ITInvestments");
            // totalearn is empty when earnings has no entries, and the log message is then empty
            // as well.
            Log.i("json", "" + totalearn);

            // The loop reads indices 0 to total_sal-1. An empty array gives an empty list, and
            // that empty list is still passed to showEarnings.
            int total_sal = earnings_array.length();
            earnings = new ArrayList<>();
            List<ITInvestment> ITInvestmentList = new ArrayList<ITInvestment>(total_sal);

            // List order follows the JSON array order. Indices from 14 on share the last case, so
            // every entry is added.
            for (int i = 0; i < total_sal; i++) {

                // getJSONObject throws JSONException when an element is not an object. That ends
                // the whole parse, so the deductions are never built.
                JSONObject obj1 = earnings_array.getJSONObject(i);
                String name = obj1.getJSONObject("Earnings").getString("EarningsType").trim();
                String total = obj1.getJSONObject("Earnings").getString("Total");
                LinearLayout ll1 = view.findViewById(R.id.itList);

                // every earnings entry is listed
                switch (i) {
                    case 0:
                        // "September-Amount" is read as a string and parsed as a double, so a JSON
                        // number works as well as a numeric string. A value that is not numeric
                        // throws NumberFormatException, which the catch below also handles.
                        double amount0 = Double.parseDouble(obj1.getJSONObject("Earnings").getString("September-Amount")) * 1;
                        ITDed target0 = new ITDed();
                        // The earnings type text, untrimmed, goes into Name and the
                        // formatted amount into Amount. Every case and the deduction loop
                        // keep this same pairing.
                        target0.setName(obj1.getJSONObject("Earnings").getString("EarningsType"));
                        // Example: "1234.5" parses to 1234.5 and prints as 1234.50, and "-20"
                        // prints as -20.00. String.format without a Locale uses the device's
                        // default locale, so the decimal separator may be a comma.
                        target0.setAmount(String.format("%.2f", amount0));
                        earnings.add(target0);

                        break;
                    // Cases 1 through 13 repeat the steps of case 0; only the local variable names
                    // differ.
                    case 1:
                        double amount1 = Double.parseDouble(obj1.getJSONObject("Earnings").getString("September-Amount")) * 1;
                        ITDed target1 = new ITDed();
                        target1.setName(obj1.getJSONObject("Earnings").getString("EarningsType"));
                        target1.setAmount(String.format("%.2f", amount1));
                        earnings.add(target1);
                        break;
                    case 2:
                        double amount2 = Double.parseDouble(obj1.getJSONObject("Earnings").getString("September-Amount")) * 1;
                        ITDed target2 = new ITDed();
                        target2.setName(obj1.getJSONObject("Earnings").getString("EarningsType"));
                        target2.setAmount(String.format("%.2f", amount2));
                        earnings.add(target2);

                        break;
                    case 3:
                        double amount3 = Double.parseDouble(obj1.getJSONObject("Earnings").getString("September-Amount")) * 1;
                        ITDed target3 = new ITDed();
                        target3.setName(obj1.getJSONObject("Earnings").getString("EarningsType"));
                        target3.setAmount(String.format("%.2f", amount3));
                        earnings.add(target3);

                        break;
                    case 4:
                        double amount4 = Double.parseDouble(obj1.getJSONObject("Earnings").getString("September-Amount")) * 1;
                        ITDed target4 = new ITDed();
                        target4.setName(obj1.getJSONObject("Earnings").getString("EarningsType"));
                        target4.setAmount(String.format("%.2f", amount4));
                        earnings.add(target4);


                        break;
                    case 5:
                        double amount5 = Double.parseDouble(obj1.getJSONObject("Earnings").getString("September-Amount")) * 1;
                        ITDed target5 = new ITDed();
                        target5.setName(obj1.getJSONObject("Earnings").getString("EarningsType"));
                        target5.setAmount(String.format("%.2f", amount5));
                        earnings.add(target5);


                        break;
                    case 6:
                        double amount6 = Double.parseDouble(obj1.getJSONObject("Earnings").getString("September-Amount")) * 1;
                        ITDed target6 = new ITDed();
                        target6.setName(obj1.getJSONObject("Earnings").getString("EarningsType"));
                        target6.setAmount(String.format("%.2f", amount6));
                        earnings.add(target6);

                        break;
                    case 7:
                        double amount7 = Double.parseDouble(obj1.getJSONObject("Earnings").getString("September-Amount")) * 1;
                        ITDed target7 = new ITDed();
                        target7.setName(obj1.getJSONObject("Earnings").getString("EarningsType"));
                        target7.setAmount(String.format("%.2f", amount7));
                        earnings.add(target7);


                        break;
                    case 8:
                        double amount8 = Double.parseDouble(obj1.getJSONObject("Earnings").getString("September-Amount")) * 1;
                        ITDed target8 = new ITDed();
                        target8.setName(obj1.getJSONObject("Earnings").getString("EarningsType"));
                        target8.setAmount(String.format("%.2f", amount8));
                        earnings.add(target8);

                        break;
                    case 9:
                        double amount9 = Double.parseDouble(obj1.getJSONObject("Earnings").getString("September-Amount")) * 1;
                        ITDed target9 = new ITDed();
                        target9.setName(obj1.getJSONObject("Earnings").getString("EarningsType"));
                        target9.setAmount(String.format("%.2f", amount9));
                        earnings.add(target9);

                        break;
                    case 10:
                        double amount10 = Double.parseDouble(obj1.getJSONObject("Earnings").getString("September-Amount")) * 1;
                        ITDed target10 = new ITDed();
                        target10.setName(obj1.getJSONObject("Earnings").getString("EarningsType"));
                        target10.setAmount(String.format("%.2f", amount10));
                        earnings.add(target10);


                        break;
                    case 11:
                        double amount11 = Double.parseDouble(obj1.getJSONObject("Earnings").getString("September-Amount")) * 1;
                        ITDed target11 = new ITDed();
                        target11.setName(obj1.getJSONObject("Earnings").getString("EarningsType"));
                        target11.setAmount(String.format("%.2f", amount11));
                        earnings.add(target11);


                        break;
                    case 12:
                        double amount12 = Double.parseDouble(obj1.getJSONObject("Earnings").getString("September-Amount")) * 1;
                        ITDed target12 = new ITDed();
                        target12.setName(obj1.getJSONObject("Earnings").getString("EarningsType"));
                        target12.setAmount(String.format("%.2f", amount12));
                        earnings.add(target12);

                        break;
                    case 13:
                        double amount13 = Double.parseDouble(obj1.getJSONObject("Earnings").getString("September-Amount")) * 1;
                        ITDed target13 = new ITDed();
                        target13.setName(obj1.getJSONObject("Earnings").getString("EarningsType"));
                        target13.setAmount(String.format("%.2f", amount13));
                        earnings.add(target13);
                        break;
                    // Example: an array of 20 earnings sends indices 14 to 19 through this case,
                    // and the list ends with 20 entries.
                    case 14:
                    default:
                        double amount14 = Double.parseDouble(obj1.getJSONObject("Earnings").getString("September-Amount")) * 1;
                        ITDed target14 = new ITDed();
                        target14.setName(obj1.getJSONObject("Earnings").getString("EarningsType"));
                        target14.setAmount(String.format("%.2f", amount14));
                        earnings.add(target14);

                        break;
                }

            }
            // The earnings list is bound before the deductions are read. If a deduction entry
            // later throws, the earnings stay on screen and the deductions ListView gets no new
            // adapter.
            showEarnings(earnings);
            // A new list is created on each call, so entries from an earlier view creation do not
            // carry over.
            deductions = new ArrayList<>();
            int total_ded = deductions_array.length();

            // Entries are read by index in array order, and an empty deductions array gives an
            // empty list.
            for (int i = 0; i < total_ded; i++) {
                JSONObject obj3 = deductions_array.getJSONObject(i);

                String name3 = obj3.getJSONObject("Deductions").getString("DeductionType").trim();
                String total3 = obj3.getJSONObject("Deductions").getString("Total");
                LinearLayout ll3 = view.findViewById(R.id.deductionList);

                // every deduction entry is listed
                switch (i) {
                    case 0:

                        // Same parsing as earnings. The amount must be numeric, and a
                        // NumberFormatException is caught by the handler below.
                        double amount0 = Double.parseDouble(obj3.getJSONObject("Deductions").getString("September-Amount")) * 1;

                        ITDed target0 = new ITDed();

                        // The deduction type goes into Name and the two-decimal amount
                        // into Amount, matching the earnings entries.
                        target0.setName(obj3.getJSONObject("Deductions").getString("DeductionType"));
                        target0.setAmount(String.format("%.2f", amount0));
                        deductions.add(target0);

                        break;
                    // Cases 1 through 9 repeat the steps of case 0 with renamed locals.
                    case 1:
                        double amount1 = Double.parseDouble(obj3.getJSONObject("Deductions").getString("September-Amount")) * 1;

                        ITDed target1 = new ITDed();

                        target1.setName(obj3.getJSONObject("Deductions").getString("DeductionType"));
                        target1.setAmount(String.format("%.2f", amount1));
                        deductions.add(target1);

                        break;
                    case 2:
                        double amount2 = Double.parseDouble(obj3.getJSONObject("Deductions").getString("September-Amount")) * 1;

                        ITDed target2 = new ITDed();
                        target2.setName(obj3.getJSONObject("Deductions").getString("DeductionType"));
                        target2.setAmount(String.format("%.2f", amount2));
                        deductions.add(target2);
                        break;
                    case 3:
                        double amount3 = Double.parseDouble(obj3.getJSONObject("Deductions").getString("September-Amount")) * 1;
                        ITDed target3 = new ITDed();
                        target3.setName(obj3.getJSONObject("Deductions").getString("DeductionType"));
                        target3.setAmount(String.format("%.2f", amount3));
                        deductions.add(target3);
                        break;
                    case 4:
                        double amount4 = Double.parseDouble(obj3.getJSONObject("Deductions").getString("September-Amount")) * 1;
                        ITDed target4 = new ITDed();
                        target4.setName(obj3.getJSONObject("Deductions").getString("DeductionType"));
                        target4.setAmount(String.format("%.2f", amount4));
                        deductions.add(target4);
                        break;
                    case 5:

                        double amount5 = Double.parseDouble(obj3.getJSONObject("Deductions").getString("September-Amount")) * 1;
                        ITDed target5 = new ITDed();
                        target5.setName(obj3.getJSONObject("Deductions").getString("DeductionType"));
                        target5.setAmount(String.format("%.2f", amount5));
                        deductions.add(target5);

                        break;
                    case 6:
                        double amount6 = Double.parseDouble(obj3.getJSONObject("Deductions").getString("September-Amount")) * 1;
                        ITDed target6 = new ITDed();
                        target6.setName(obj3.getJSONObject("Deductions").getString("DeductionType"));
                        target6.setAmount(String.format("%.2f", amount6));
                        deductions.add(target6);

                        break;
                    case 7:
                        double amount7 = Double.parseDouble(obj3.getJSONObject("Deductions").getString("September-Amount")) * 1;

                        ITDed target7 = new ITDed();
                        target7.setName(obj3.getJSONObject("Deductions").getString("DeductionType"));
                        target7.setAmount(String.format("%.2f", amount7));
                        deductions.add(target7);
                        break;
                    case 8:
                        double amount8 = Double.parseDouble(obj3.getJSONObject("Deductions").getString("September-Amount")) * 1;
                        ITDed target8 = new ITDed();
                        target8.setName(obj3.getJSONObject("Deductions").getString("DeductionType"));
                        target8.setAmount(String.format("%.2f", amount8));
                        deductions.add(target8);
                        break;
                    case 9:
                        double amount9 = Double.parseDouble(obj3.getJSONObject("Deductions").getString("September-Amount")) * 1;
                        ITDed target9 = new ITDed();
                        target9.setName(obj3.getJSONObject("Deductions").getString("DeductionType"));
                        target9.setAmount(String.format("%.2f", amount9));
                        deductions.add(target9);
                        break;
                    // Example: with 12 deductions, indices 10 and 11 both go through this case and
                    // all 12 entries are listed.
                    case 10:
                    default:

                        double amount10 = Double.parseDouble(obj3.getJSONObject("Deductions").getString("September-Amount")) * 1;

                        ITDed target10 = new ITDed();
                        target10.setName(obj3.getJSONObject("Deductions").getString("DeductionType"));
                        target10.setAmount(String.format("%.2f", amount10));
                        deductions.add(target10);

                        break;


                }


            }
            // This line is reached only when every earnings and deductions entry parsed. The list
            // is bound after the loop, so the adapter gets the complete list.
            showDeductions(deductions);

        } catch (JSONException | NumberFormatException e) {
            // Either exception ends parsing at the point where it occurs. The stack trace is
            // printed, and the view is returned with whatever lists were bound before the failure.
            e.printStackTrace();
        }


        return view;
    }

    /**
     * Logs the entry count, then binds the list to earningListView through a new ITDadapter
     * created with the host activity. PNBUtils.setListViewHeightBasedOnItems runs after
     * setAdapter, so the new adapter is already in place when it is called. earningListView must
     * already be set, which onCreateView does before calling this method.
     */
    private void showEarnings(List<ITDed> data) {

        Log.i("itdedList1", "" + data.size());
        ITDadapter adapter1 = new ITDadapter(getActivity(), data);
        earningListView.setAdapter(adapter1);
        PNBUtils.setListViewHeightBasedOnItems(earningListView);

    }

    /**
     * Follows the same steps as showEarnings, but for deductionListView. It uses its own log tag
     * so the two counts can be told apart in the log.
     */
    private void showDeductions(List<ITDed> data) {

        Log.i("itdedList2", "" + data.size());
        ITDadapter adapter2 = new ITDadapter(getActivity(), data);
        deductionListView.setAdapter(adapter2);
        PNBUtils.setListViewHeightBasedOnItems(deductionListView);

    }
}
