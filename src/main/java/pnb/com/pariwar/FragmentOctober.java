/*
 * Shows one month's pay breakdown. The fragment reads a JSON payroll response and two
 * financial-year bounds from its arguments. It turns each earnings and deductions entry's
 * "October-Amount" into a name and a two-decimal amount, and binds the two lists to their list
 * views through ITDadapter. All the work happens in onCreateView in a fixed order: inflate, hide
 * three cards, parse, set the year caption, build and show earnings, then build and show
 * deductions. A JSON or number error stops the remaining steps, but the inflated view is still
 * returned.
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
 * Expects arguments holding the string keys "mFirstDate", "mLastDate" and "mJson", as
 * FragmentPageAdapter sets them for position 7. If the fragment is created without arguments,
 * getArguments() returns null and onCreateView throws.
 */
public class FragmentOctober extends Fragment {


    /**
     * Rows for the deductions list, rebuilt from "response.deductions" on every onCreateView call.
     * It is assigned only after all earnings have been shown.
     */
    List<ITDed> deductionsList;
    /**
     * Rows for the earnings list, one per element of "response.earnings" in array order. It is
     * replaced by a new list each time the view is created.
     */
    List<ITDed> earningsList;

    private TextView yearText;
    /**
     * Both are found in onCreateView before any parsing. showEarnings and showDeductions read
     * these fields, so they must be set before either method is called.
     */
    ListView earningsListView,deductionsListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent and not attached here; the fragment framework adds the
        // returned view to the container.
        View view = inflater.inflate(R.layout.view_pager_data,null);

        // These are read as plain strings with no format check. A null value prints as "null" in
        // the year caption.
        String firstDate = getArguments().getString("mFirstDate");
        String lastDate = getArguments().getString("mLastDate");
        String json = getArguments().getString("mJson");


        earningsListView = view.findViewById(R.id.listView_earnings);
        deductionsListView = view.findViewById(R.id.listView_ded);

        // GONE removes these three cards from the layout so they take no space, leaving the rest
        // of view_pager_data visible.
        CardView itCard = view.findViewById(R.id.ITDeductionCardView);
        itCard.setVisibility(View.GONE);
        CardView earningCard = view.findViewById(R.id.card_view_earning_inner);
        earningCard.setVisibility(View.GONE);
        CardView investmentCard = view.findViewById(R.id.investment_cardView);
        investmentCard.setVisibility(View.GONE);

        // If parsing fails, the stack trace is printed and jsonObject becomes an empty object.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);

        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = new JSONObject();
        }
        yearText = view.findViewById(R.id.yearTxt);
        // The caption joins the two bounds with a hyphen and no spaces, so arguments "a" and "b"
        // give "Financial Year :a-b".
        yearText.setText("Financial Year :"+firstDate+"-"+lastDate);

        try {
            // The expected shape is an object "response" holding the arrays "earnings" and
            // "deductions", whose elements each wrap an "Earnings" or "Deductions" object with a
            // type name and an "October-Amount". A missing "response" or "earnings", as with the
            // empty object left by a parse failure, throws here, so neither list is shown.
            JSONArray parentArray = jsonObject.getJSONObject("response").getJSONArray("earnings");
            // Index 0 is read only for the log line below. An empty "earnings" array logs an
            // empty type.
            String earningsType = parentArray.length() > 0 ? parentArray.getJSONObject(0).getJSONObject("Earnings").getString("EarningsType") : "";

            // Both arrays are fetched before any earnings are shown. A response without
            // "deductions" therefore shows no earnings either; a missing "ITInvestments" gives null.
            JSONArray deductionsArray = jsonObject.getJSONObject("response").getJSONArray("deductions");
            JSONArray investmentsArray = jsonObject.getJSONObject("response").optJSONArray("ITInvestments");

            Log.i("json",""+earningsType);

            // size bounds the loop below. An empty earnings array shows an empty list and moves on
            // to deductions.
            int size = parentArray.length();
            earningsList = new ArrayList<>();
            List<TitleCreator> titleCreatorList = new ArrayList<>(size);

            int sizeDed;
            // Each pass adds exactly one row. A missing field in any element throws and jumps to
            // the catch below, so no earnings are shown at all, because showEarnings runs only
            // after the loop.
            for (int j = 0; j < size; j++) {
                JSONObject parentObj = parentArray.getJSONObject(j);
                String earnigType = parentObj.getJSONObject("Earnings").getString("EarningsType").trim();
                String total = parentObj.getJSONObject("Earnings").getString("Total");

                LinearLayout itList = view.findViewById(R.id.itList);
                // Indices from 15 on fall to the default label with case 0, so every earnings
                // entry is listed. Every case does the same work.
                switch (j) {
                    default:
                    case 0: {
                        // "October-Amount" is read as a string, and Android's getString coerces a
                        // JSON number to its text, so both "1500" and 1500 parse. Non-numeric text
                        // throws NumberFormatException, which is caught below and skips both
                        // lists.
                        double octoberAmount = Double.parseDouble(parentObj.getJSONObject("Earnings").getString("October-Amount"));
                        // Multiplying by 1.00 leaves the parsed value unchanged.
                        double amount1 = 1.00 * octoberAmount;
                        ITDed itDeduction = new ITDed();
                        // The row name keeps any spaces around "EarningsType" as they appear in
                        // the JSON.
                        itDeduction.setName(parentObj.getJSONObject("Earnings").getString("EarningsType"));
                        // "%.2f" rounds half-up to two decimals using the default locale. For
                        // example, 1234.567 becomes "1234.57" and 1500 becomes "1500.00"; in some
                        // locales the decimal separator is a comma.
                        itDeduction.setAmount(String.format("%.2f", amount1));
                        earningsList.add(itDeduction);
                    }
                    break;
                    case 1: {
                        double octoberAmount = Double.parseDouble(parentObj.getJSONObject("Earnings").getString("October-Amount"));
                        double amount1 = 1.00 * octoberAmount;
                        ITDed itDeduction = new ITDed();
                        itDeduction.setName(parentObj.getJSONObject("Earnings").getString("EarningsType"));
                        itDeduction.setAmount(String.format("%.2f", amount1));
                        earningsList.add(itDeduction);
                    }
                    break;
                    case 2: {
                        double octoberAmount = Double.parseDouble(parentObj.getJSONObject("Earnings").getString("October-Amount"));
                        double amount1 = 1.00 * octoberAmount;
                        ITDed itDeduction = new ITDed();
                        itDeduction.setName(parentObj.getJSONObject("Earnings").getString("EarningsType"));
                        itDeduction.setAmount(String.format("%.2f", amount1));
                        earningsList.add(itDeduction);
                    }
                    break;
                    case 3: {
                        double octoberAmount = Double.parseDouble(parentObj.getJSONObject("Earnings").getString("October-Amount"));
                        double amount1 = 1.00 * octoberAmount;
                        ITDed itDeduction = new ITDed();
                        itDeduction.setName(parentObj.getJSONObject("Earnings").getString("EarningsType"));
                        itDeduction.setAmount(String.format("%.2f", amount1));
                        earningsList.add(itDeduction);
                    }
                    break;
                    case 4: {
                        double octoberAmount = Double.parseDouble(parentObj.getJSONObject("Earnings").getString("October-Amount"));
                        double amount1 = 1.00 * octoberAmount;
                        ITDed itDeduction = new ITDed();
                        itDeduction.setName(parentObj.getJSONObject("Earnings").getString("EarningsType"));
                        itDeduction.setAmount(String.format("%.2f", amount1));
                        earningsList.add(itDeduction);
                    }
                    break;
                    case 5: {
                        double octoberAmount = Double.parseDouble(parentObj.getJSONObject("Earnings").getString("October-Amount"));
                        double amount1 = 1.00 * octoberAmount;
                        ITDed itDeduction = new ITDed();
                        itDeduction.setName(parentObj.getJSONObject("Earnings").getString("EarningsType"));
                        itDeduction.setAmount(String.format("%.2f", amount1));
                        earningsList.add(itDeduction);
                    }
                    break;
                    case 6: {
                        double octoberAmount = Double.parseDouble(parentObj.getJSONObject("Earnings").getString("October-Amount"));
                        double amount1 = 1.00 * octoberAmount;
                        ITDed itDeduction = new ITDed();
                        itDeduction.setName(parentObj.getJSONObject("Earnings").getString("EarningsType"));
                        itDeduction.setAmount(String.format("%.2f", amount1));
                        earningsList.add(itDeduction);
                    }
                    break;
                    case 7: {
                        double octoberAmount = Double.parseDouble(parentObj.getJSONObject("Earnings").getString("October-Amount"));
                        double amount1 = 1.00 * octoberAmount;
                        ITDed itDeduction = new ITDed();
                        itDeduction.setName(parentObj.getJSONObject("Earnings").getString("EarningsType"));
                        itDeduction.setAmount(String.format("%.2f", amount1));
                        earningsList.add(itDeduction);
                    }
                    break;
                    case 8: {
                        double octoberAmount = Double.parseDouble(parentObj.getJSONObject("Earnings").getString("October-Amount"));
                        double amount1 = 1.00 * octoberAmount;
                        ITDed itDeduction = new ITDed();
                        itDeduction.setName(parentObj.getJSONObject("Earnings").getString("EarningsType"));
                        itDeduction.setAmount(String.format("%.2f", amount1));
                        earningsList.add(itDeduction);
                    }
                    break;
                    case 9: {
                        double octoberAmount = Double.parseDouble(parentObj.getJSONObject("Earnings").getString("October-Amount"));
                        double amount1 = 1.00 * octoberAmount;
                        ITDed itDeduction = new ITDed();
                        itDeduction.setName(parentObj.getJSONObject("Earnings").getString("EarningsType"));
                        itDeduction.setAmount(String.format("%.2f", amount1));
                        earningsList.add(itDeduction);
                    }
                    break;
                    case 10: {
                        double octoberAmount = Double.parseDouble(parentObj.getJSONObject("Earnings").getString("October-Amount"));
                        double amount1 = 1.00 * octoberAmount;
                        ITDed itDeduction = new ITDed();
                        itDeduction.setName(parentObj.getJSONObject("Earnings").getString("EarningsType"));
                        itDeduction.setAmount(String.format("%.2f", amount1));
                        earningsList.add(itDeduction);
                    }
                    break;
                    case 11: {
                        double octoberAmount = Double.parseDouble(parentObj.getJSONObject("Earnings").getString("October-Amount"));
                        double amount1 = 1.00 * octoberAmount;
                        ITDed itDeduction = new ITDed();
                        itDeduction.setName(parentObj.getJSONObject("Earnings").getString("EarningsType"));
                        itDeduction.setAmount(String.format("%.2f", amount1));
                        earningsList.add(itDeduction);
                    }
                    break;
                    case 12: {
                        double octoberAmount = Double.parseDouble(parentObj.getJSONObject("Earnings").getString("October-Amount"));
                        double amount1 = 1.00 * octoberAmount;
                        ITDed itDeduction = new ITDed();
                        itDeduction.setName(parentObj.getJSONObject("Earnings").getString("EarningsType"));
                        itDeduction.setAmount(String.format("%.2f", amount1));
                        earningsList.add(itDeduction);
                    }
                    break;
                    case 13: {
                        double octoberAmount = Double.parseDouble(parentObj.getJSONObject("Earnings").getString("October-Amount"));
                        double amount1 = 1.00 * octoberAmount;
                        ITDed itDeduction = new ITDed();
                        itDeduction.setName(parentObj.getJSONObject("Earnings").getString("EarningsType"));
                        itDeduction.setAmount(String.format("%.2f", amount1));
                        earningsList.add(itDeduction);
                    }
                    break;
                    case 14: {
                        double octoberAmount = Double.parseDouble(parentObj.getJSONObject("Earnings").getString("October-Amount"));
                        double amount1 = 1.00 * octoberAmount;
                        ITDed itDeduction = new ITDed();
                        itDeduction.setName(parentObj.getJSONObject("Earnings").getString("EarningsType"));
                        itDeduction.setAmount(String.format("%.2f", amount1));
                        earningsList.add(itDeduction);
                    }
                    break;
                }
            }
            // Runs only after every earnings element has parsed, so the adapter receives the whole
            // list at once.
            showEarnings(earningsList);

            // Created after the earnings are shown. An error in the deductions part therefore
            // leaves the earnings list on screen while the deductions list view gets no adapter.
            deductionsList = new ArrayList<>();
            // sizeDed is the number of deduction rows; zero gives an empty deductions list.
            sizeDed = deductionsArray.length();



            for (int k = 0; k < sizeDed; k++) {
                JSONObject parentObj1 = deductionsArray.getJSONObject(k);
                String dedType = parentObj1.getJSONObject("Deductions").getString("DeductionType").trim();
                String dedTotal = parentObj1.getJSONObject("Deductions").getString("Total");

                LinearLayout deductionList = view.findViewById(R.id.deductionList);
                // Indices from 11 on fall to the default label with case 0, so every deduction
                // is listed.
                switch (k) {
                    default:
                    case 0: {
                        // Same conversion as for earnings: the "October-Amount" text of the
                        // "Deductions" object is parsed and formatted with "%.2f", so "250"
                        // becomes "250.00".
                        double octoberAmount = Double.parseDouble(parentObj1.getJSONObject("Deductions").getString("October-Amount"));
                        double amount1 = 1.00 * octoberAmount;
                        ITDed itDeduction = new ITDed();
                        // The row name is the "DeductionType" text with any surrounding spaces
                        // kept.
                        itDeduction.setName(parentObj1.getJSONObject("Deductions").getString("DeductionType"));
                        itDeduction.setAmount(String.format("%.2f", amount1));
                        deductionsList.add(itDeduction);
                    }
                    break;
                    case 1: {
                        double octoberAmount = Double.parseDouble(parentObj1.getJSONObject("Deductions").getString("October-Amount"));
                        double amount1 = 1.00 * octoberAmount;
                        ITDed itDeduction = new ITDed();
                        itDeduction.setName(parentObj1.getJSONObject("Deductions").getString("DeductionType"));
                        itDeduction.setAmount(String.format("%.2f", amount1));
                        deductionsList.add(itDeduction);
                    }
                    break;
                    case 2: {
                        double octoberAmount = Double.parseDouble(parentObj1.getJSONObject("Deductions").getString("October-Amount"));
                        double amount1 = 1.00 * octoberAmount;
                        ITDed itDeduction = new ITDed();
                        itDeduction.setName(parentObj1.getJSONObject("Deductions").getString("DeductionType"));
                        itDeduction.setAmount(String.format("%.2f", amount1));
                        deductionsList.add(itDeduction);
                    }
                    break;
                    case 3: {
                        double octoberAmount = Double.parseDouble(parentObj1.getJSONObject("Deductions").getString("October-Amount"));
                        double amount1 = 1.00 * octoberAmount;
                        ITDed itDeduction = new ITDed();
                        itDeduction.setName(parentObj1.getJSONObject("Deductions").getString("DeductionType"));
                        itDeduction.setAmount(String.format("%.2f", amount1));
                        deductionsList.add(itDeduction);
                    }
                    break;
                    case 4: {
                        double octoberAmount = Double.parseDouble(parentObj1.getJSONObject("Deductions").getString("October-Amount"));
                        double amount1 = 1.00 * octoberAmount;
                        ITDed itDeduction = new ITDed();
                        itDeduction.setName(parentObj1.getJSONObject("Deductions").getString("DeductionType"));
                        itDeduction.setAmount(String.format("%.2f", amount1));
                        deductionsList.add(itDeduction);
                    }
                    break;
                    case 5: {
                        double octoberAmount = Double.parseDouble(parentObj1.getJSONObject("Deductions").getString("October-Amount"));
                        double amount1 = 1.00 * octoberAmount;
                        ITDed itDeduction = new ITDed();
                        itDeduction.setName(parentObj1.getJSONObject("Deductions").getString("DeductionType"));
                        itDeduction.setAmount(String.format("%.2f", amount1));
                        deductionsList.add(itDeduction);
                    }
                    break;
                    case 6: {
                        double octoberAmount = Double.parseDouble(parentObj1.getJSONObject("Deductions").getString("October-Amount"));
                        double amount1 = 1.00 * octoberAmount;
                        ITDed itDeduction = new ITDed();
                        itDeduction.setName(parentObj1.getJSONObject("Deductions").getString("DeductionType"));
                        itDeduction.setAmount(String.format("%.2f", amount1));
                        deductionsList.add(itDeduction);
                    }
                    break;
                    case 7: {
                        double octoberAmount = Double.parseDouble(parentObj1.getJSONObject("Deductions").getString("October-Amount"));
                        double amount1 = 1.00 * octoberAmount;
                        ITDed itDeduction = new ITDed();
                        itDeduction.setName(parentObj1.getJSONObject("Deductions").getString("DeductionType"));
                        itDeduction.setAmount(String.format("%.2f", amount1));
                        deductionsList.add(itDeduction);
                    }
                    break;
                    case 8: {
                        double octoberAmount = Double.parseDouble(parentObj1.getJSONObject("Deductions").getString("October-Amount"));
                        double amount1 = 1.00 * octoberAmount;
                        ITDed itDeduction = new ITDed();
                        itDeduction.setName(parentObj1.getJSONObject("Deductions").getString("DeductionType"));
                        itDeduction.setAmount(String.format("%.2f", amount1));
                        deductionsList.add(itDeduction);
                    }
                    break;
                    case 9: {
                        double octoberAmount = Double.parseDouble(parentObj1.getJSONObject("Deductions").getString("October-Amount"));
                        double amount1 = 1.00 * octoberAmount;
                        ITDed itDeduction = new ITDed();
                        itDeduction.setName(parentObj1.getJSONObject("Deductions").getString("DeductionType"));
                        itDeduction.setAmount(String.format("%.2f", amount1));
                        deductionsList.add(itDeduction);
                    }
                    break;
                    case 10: {
                        double octoberAmount = Double.parseDouble(parentObj1.getJSONObject("Deductions").getString("October-Amount"));
                        double amount1 = 1.00 * octoberAmount;
                        ITDed itDeduction = new ITDed();
                        itDeduction.setName(parentObj1.getJSONObject("Deductions").getString("DeductionType"));
                        itDeduction.setAmount(String.format("%.2f", amount1));
                        deductionsList.add(itDeduction);
                    }
                    break;
                }
            }
            // Reached only when every deduction has parsed; a bad element anywhere leaves this
            // list view without an adapter.
            showDeductions(deductionsList);
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        // The view is returned even after a caught error, so the page appears with whatever was
        // bound before the failure.
        return view;
    }

    /**
     * Logs the row count, wraps the list in a new ITDadapter for the current activity and binds
     * it. PNBUtils.setListViewHeightBasedOnItems is called after setAdapter, so it works on the
     * adapter just bound.
     */
    private void showEarnings(List<ITDed> earningsList) {
        Log.i("itdedList1",""+earningsList.size());
        // getActivity() is available here because the fragment is attached before onCreateView
        // runs.
        ITDadapter itDadapter = new ITDadapter(getActivity(),earningsList);
        earningsListView.setAdapter(itDadapter);
        PNBUtils.setListViewHeightBasedOnItems(earningsListView);
    }

    /**
     * Same steps as showEarnings, applied to the deductions list view and logged under the tag
     * "itdedList2".
     */
    private void showDeductions(List<ITDed> deductionsList) {
        Log.i("itdedList2",""+deductionsList.size());
        ITDadapter itDadapter = new ITDadapter(getActivity(),deductionsList);
        deductionsListView.setAdapter(itDadapter);
        PNBUtils.setListViewHeightBasedOnItems(deductionsListView);
    }
}
