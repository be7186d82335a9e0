/*
 * Shows the April amounts of earnings and deductions as two list views, read from a JSON string
 * passed in the fragment arguments. onCreateView inflates the layout, labels the year from the
 * "mLastDate" argument and hides three card views. It then parses "response" and turns each entry
 * of "earnings" and "deductions" into an ITDed holding the entry's type as its name and its
 * "April-Amount" as a two-decimal string. Earnings are built and handed to showEarnings before any
 * deduction is read, and one catch covers both loops, so a bad earnings entry leaves both list
 * views without an adapter while a bad deduction leaves only the deductions empty. showEarnings
 * and showDeductions each wrap a list in an ITDadapter, bind it to a list view found in
 * onCreateView, and then pass that view to PNBUtils to size it.
 */
package pnb.com.pariwar;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentApril extends Fragment {
    /**
     * Found in onCreateView and used later by showEarnings and showDeductions, so those two
     * methods depend on onCreateView having run its lookups first.
     */
    ListView earningsListView, deductionListView;
    /**
     * Rebuilt on every onCreateView; after a successful pass it holds exactly one row per
     * "earnings" entry, in array order.
     */
    List<ITDed> earningsItems;
    List<ITDed> deductionItems;
    private TextView yearTextView;


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent the inflated root is not attached here, and its XML layout attributes
        // are not turned into layout params; the fragment framework adds the returned view to its
        // container.
        final View view = inflater.inflate(R.layout.view_pager_data, null);
        // getArguments() returns null when no bundle was set, and then these reads throw before
        // anything is shown; a key missing from the bundle gives null instead.
        final String fromDate = getArguments().getString("mFirstDate");
        final String toDate = getArguments().getString("mLastDate");
        // The whole server reply arrives as one string argument and is parsed below, on the main
        // thread, each time the view is created.
        String jsonString = getArguments().getString("mJson");

        earningsListView = view.findViewById(R.id.listView_earnings);
        deductionListView = view.findViewById(R.id.listView_ded);
        // Stays null when the text is not a valid JSON object, and the check further down uses
        // that to return a page with no list adapters.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonString);
        } catch (JSONException e) {
            // The parse error is only printed; execution goes on with jsonObject still null.
            e.printStackTrace();
        }
        yearTextView = view.findViewById(R.id.yearTxt);
        // Set before the JSON check, so the label appears even when parsing failed; a missing
        // "mLastDate" shows as the text null after the prefix.
        yearTextView.setText("Financial Year :-" + toDate);

        CardView cardViewIT = view.findViewById(R.id.ITDeductionCardView);
        CardView outerCardView = view.findViewById(R.id.card_view_earning_inner);
        CardView investmentCardView = view.findViewById(R.id.investment_cardView);
        // All three cards are hidden before the null check, so they are gone on every path;
        // nothing later in this method shows them again.
        cardViewIT.setVisibility(View.GONE);
        outerCardView.setVisibility(View.GONE);
        investmentCardView.setVisibility(View.GONE);
        // Early exit for unparsable input: the year label is set, and both list views keep
        // whatever adapter they had, which on a fresh view is none.
        if (jsonObject == null) {
            return view;
        }
        try {
            // "response" must hold "earnings" and "deductions". A missing key
            // throws JSONException before any list is built, so neither list view gets an adapter.
            JSONArray earningJsonArray = jsonObject.getJSONObject("response").getJSONArray("earnings");
            // The first type is read only for the log line, and only when "earnings" is not empty.
            String json = earningJsonArray.length() > 0 ? earningJsonArray.getJSONObject(0).getJSONObject("Earnings").getString("EarningsType") : "";

            // "response" is looked up again for each array. Because this line runs before the
            // earnings loop, a missing "deductions" array throws here and no earnings row is built
            // either.
            JSONArray deductionJsonArray = jsonObject.getJSONObject("response").getJSONArray("deductions");
            // The investments array is never turned into rows, so a missing "ITInvestments" key
            // leaves it null.
            JSONArray investmentJsonArray = jsonObject.getJSONObject("response").optJSONArray("ITInvestments");

            // Logs the first earnings type, or an empty string when "earnings" has no entries.
            Log.i("json", "" + json);

            int earningArrayLength = earningJsonArray.length();
            List<ITDed> dataList = new ArrayList<ITDed>(earningArrayLength);
            // A new list on each call, so rows from an earlier onCreateView are not carried into
            // this one.
            earningsItems = new ArrayList<>();
            // The switch below adds a row for every entry; indexes from 14 on share the last case.
            // Each entry must still have "EarningsType" and "Total", or the lookups above
            // the switch throw and end both lists.
            for (int earningArrayIndex = 0; earningArrayIndex < earningArrayLength; earningArrayIndex++) {
                // getJSONObject throws JSONException if an element is not an object, for example a
                // bare number in the array, which ends both lists.
                JSONObject jsonEarningObject = earningJsonArray.getJSONObject(earningArrayIndex);
                String earningHeader = jsonEarningObject.getJSONObject("Earnings").getString("EarningsType").trim();
                String earningTotal = jsonEarningObject.getJSONObject("Earnings").getString("Total");
                LinearLayout linearLayout = view.findViewById(R.id.itList);

                // Every row shows the April amount; every entry is listed
                switch (earningArrayIndex) {
                    case 0:
                        // Double.parseDouble accepts "1234.567" or " 250 " but throws
                        // NumberFormatException on "" or "1,234.50"; that exception goes to the
                        // catch at the end of the method, so the deductions are not read either.
                        double earningAprilVal = Double.parseDouble(jsonEarningObject.getJSONObject("Earnings").getString("April-Amount")) * 1;
                        // %.2f rounds half up to two places in the default locale: "1234.567"
                        // gives "1234.57" and "12500" gives "12500.00", while a locale with a
                        // decimal comma gives "1234,57".
                        String earningAprilStr = String.format("%.2f", earningAprilVal);
                        ITDed itDedObj_ED = new ITDed();
                        // The label goes into setName and the formatted amount into
                        // setAmount. Every case uses this same pairing, and the adapter is
                        // handed the list in that form.
                        itDedObj_ED.setName(jsonEarningObject.getJSONObject("Earnings").getString("EarningsType"));
                        itDedObj_ED.setAmount(earningAprilStr);
                        earningsItems.add(itDedObj_ED);
                        break;
                    case 1:
                        // Cases 1 to 13 and the shared last case repeat case 0 step for step, so a
                        // change to how an earnings row is built must be made in each of them.
                        double earningMayVal = Double.parseDouble(jsonEarningObject.getJSONObject("Earnings").getString("April-Amount")) * 1;
                        String earningMayStr = String.format("%.2f", earningMayVal);
                        ITDed itDedObj_ED1 = new ITDed();
                        itDedObj_ED1.setName(jsonEarningObject.getJSONObject("Earnings").getString("EarningsType"));
                        itDedObj_ED1.setAmount(earningMayStr);
                        earningsItems.add(itDedObj_ED1);
                        break;
                    case 2:
                        double earningJuneVal = Double.parseDouble(jsonEarningObject.getJSONObject("Earnings").getString("April-Amount")) * 1;
                        String earningJuneStr = String.format("%.2f", earningJuneVal);
                        ITDed itDedObj_ED2 = new ITDed();
                        itDedObj_ED2.setName(jsonEarningObject.getJSONObject("Earnings").getString("EarningsType"));
                        itDedObj_ED2.setAmount(earningJuneStr);
                        earningsItems.add(itDedObj_ED2);

                        break;
                    case 3:
                        double earningJulyVal = Double.parseDouble(jsonEarningObject.getJSONObject("Earnings").getString("April-Amount")) * 1;
                        String earningJulyStr = String.format("%.2f", earningJulyVal);

                        ITDed itDedObj_ED3 = new ITDed();
                        itDedObj_ED3.setName(jsonEarningObject.getJSONObject("Earnings").getString("EarningsType"));
                        itDedObj_ED3.setAmount(earningJulyStr);
                        earningsItems.add(itDedObj_ED3);
                        break;
                    case 4:
                        double earningAugustVal = Double.parseDouble(jsonEarningObject.getJSONObject("Earnings").getString("April-Amount")) * 1;
                        String earningAugustStr = String.format("%.2f", earningAugustVal);
                        ITDed itDedObj_ED4 = new ITDed();
                        itDedObj_ED4.setName(jsonEarningObject.getJSONObject("Earnings").getString("EarningsType"));
                        itDedObj_ED4.setAmount(earningAugustStr);
                        earningsItems.add(itDedObj_ED4);
                        break;
                    case 5:
                        double earningSeptempVal = Double.parseDouble(jsonEarningObject.getJSONObject("Earnings").getString("April-Amount")) * 1;
                        String earningSeptempStr = String.format("%.2f", earningSeptempVal);
                        ITDed itDedObj_ED5 = new ITDed();
                        itDedObj_ED5.setName(jsonEarningObject.getJSONObject("Earnings").getString("EarningsType"));
                        itDedObj_ED5.setAmount(earningSeptempStr);
                        earningsItems.add(itDedObj_ED5);
                        break;
                    case 6:
                        double earningOctVal = Double.parseDouble(jsonEarningObject.getJSONObject("Earnings").getString("April-Amount")) * 1;
                        String earningOctStr = String.format("%.2f", earningOctVal);
                        ITDed itDedObj_ED6 = new ITDed();
                        itDedObj_ED6.setName(jsonEarningObject.getJSONObject("Earnings").getString("EarningsType"));
                        itDedObj_ED6.setAmount(earningOctStr);
                        earningsItems.add(itDedObj_ED6);

                        break;
                    case 7:
                        double earningNovVal = Double.parseDouble(jsonEarningObject.getJSONObject("Earnings").getString("April-Amount")) * 1;
                        String earningNovStr = String.format("%.2f", earningNovVal);
                        ITDed itDedObj_ED7 = new ITDed();
                        itDedObj_ED7.setName(jsonEarningObject.getJSONObject("Earnings").getString("EarningsType"));
                        itDedObj_ED7.setAmount(earningNovStr);
                        earningsItems.add(itDedObj_ED7);
                        break;
                    case 8:
                        double earningDecVal = Double.parseDouble(jsonEarningObject.getJSONObject("Earnings").getString("April-Amount")) * 1;
                        String earningDecStr = String.format("%.2f", earningDecVal);
                        ITDed itDedObj_ED8 = new ITDed();
                        itDedObj_ED8.setName(jsonEarningObject.getJSONObject("Earnings").getString("EarningsType"));
                        itDedObj_ED8.setAmount(earningDecStr);
                        earningsItems.add(itDedObj_ED8);
                        break;
                    case 9:
                        double earningJanVal = Double.parseDouble(jsonEarningObject.getJSONObject("Earnings").getString("April-Amount")) * 1;
                        String earningJanStr = String.format("%.2f", earningJanVal);
                        ITDed itDedObj_ED9 = new ITDed();
                        itDedObj_ED9.setName(jsonEarningObject.getJSONObject("Earnings").getString("EarningsType"));
                        itDedObj_ED9.setAmount(earningJanStr);
                        earningsItems.add(itDedObj_ED9);
                        break;

                    case 10:
                        double earningFebVal = Double.parseDouble(jsonEarningObject.getJSONObject("Earnings").getString("April-Amount")) * 1;
                        String earningFebStr = String.format("%.2f", earningFebVal);
                        ITDed itDedObj_ED10 = new ITDed();
                        itDedObj_ED10.setName(jsonEarningObject.getJSONObject("Earnings").getString("EarningsType"));
                        itDedObj_ED10.setAmount(earningFebStr);
                        earningsItems.add(itDedObj_ED10);
                        break;

                    case 11:
                        double earningMarchVal = Double.parseDouble(jsonEarningObject.getJSONObject("Earnings").getString("April-Amount")) * 1;
                        String earningMarchStr = String.format("%.2f", earningMarchVal);
                        ITDed itDedObj_ED11 = new ITDed();
                        itDedObj_ED11.setName(jsonEarningObject.getJSONObject("Earnings").getString("EarningsType"));
                        itDedObj_ED11.setAmount(earningMarchStr);
                        earningsItems.add(itDedObj_ED11);
                        break;


                    case 12:
                        double earningCashVal = Double.parseDouble(jsonEarningObject.getJSONObject("Earnings").getString("April-Amount")) * 1;
                        String earningCashStr = String.format("%.2f", earningCashVal);
                        ITDed itDedObj_ED12 = new ITDed();
                        itDedObj_ED12.setName(jsonEarningObject.getJSONObject("Earnings").getString("EarningsType"));
                        itDedObj_ED12.setAmount(earningCashStr);
                        earningsItems.add(itDedObj_ED12);
                        break;

                    case 13:
                        double earningSalaryVal = Double.parseDouble(jsonEarningObject.getJSONObject("Earnings").getString("April-Amount")) * 1;
                        String earningSalaryStr = String.format("%.2f", earningSalaryVal);
                        ITDed itDedObj_ED13 = new ITDed();
                        itDedObj_ED13.setName(jsonEarningObject.getJSONObject("Earnings").getString("EarningsType"));
                        itDedObj_ED13.setAmount(earningSalaryStr);
                        earningsItems.add(itDedObj_ED13);
                        break;

                    // The loop bound, not the switch, limits the rows: an array of 20 entries
                    // gives 20 rows, six of them (indexes 14 to 19) through this branch.
                    case 14:
                    default:
                        double earningIncomeVal = Double.parseDouble(jsonEarningObject.getJSONObject("Earnings").getString("April-Amount")) * 1;
                        String earningIncomeStr = String.format("%.2f", earningIncomeVal);
                        ITDed itDedObj_ED14 = new ITDed();
                        itDedObj_ED14.setName(jsonEarningObject.getJSONObject("Earnings").getString("EarningsType"));
                        itDedObj_ED14.setAmount(earningIncomeStr);
                        earningsItems.add(itDedObj_ED14);
                        break;


                }
            }
            // Runs only after every earnings entry parsed. The earnings view gets its adapter
            // here, before any deduction is parsed, so a later deduction failure still leaves the
            // earnings shown.
            showEarnings(earningsItems);

            // Replaced on each onCreateView, like earningsItems, so no deduction rows from an
            // earlier pass remain in it.
            deductionItems = new ArrayList<>();
            int deductionArrayLength = deductionJsonArray.length();
            // Every index produces a deduction row. Each entry must have "DeductionType"
            // and "Total", or the loop stops with a JSONException before showDeductions runs.
            for (int deductionArrayIndex = 0; deductionArrayIndex < deductionArrayLength; deductionArrayIndex++) {
                // As with earnings, a non-object element throws JSONException; here only the
                // deductions are lost, since showEarnings has already run.
                JSONObject jsonDeductionObject = deductionJsonArray.getJSONObject(deductionArrayIndex);
                String deductionHeader = jsonDeductionObject.getJSONObject("Deductions").getString("DeductionType").trim();
                String deductionTotal = jsonDeductionObject.getJSONObject("Deductions").getString("Total");
                LinearLayout linearLayout = view.findViewById(R.id.deductionList);


                TableLayout.LayoutParams leftTextParam = new TableLayout.LayoutParams
                        (TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
                leftTextParam.setMargins(50, 10, 250, 0);

                TableLayout.LayoutParams rightTextParam = new TableLayout.LayoutParams
                        (TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
                rightTextParam.setMargins(250, 10, 50, 0);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                // Every row shows the April amount; every entry is listed
                switch (deductionArrayIndex) {
                    case 0:
                        // Same parse and format as the earnings rows: an "April-Amount" of "250"
                        // gives "250.00", and an unparsable amount throws NumberFormatException,
                        // which skips showDeductions.
                        double aprilVal_dd = Double.parseDouble(jsonDeductionObject.getJSONObject("Deductions").getString("April-Amount")) * 1;
                        String earningAprilStr = String.format("%.2f", aprilVal_dd);

                        ITDed itDedObj_DD1 = new ITDed();
                        // The name is the raw "DeductionType" text, read again here rather than
                        // taken from the trimmed deductionHeader, so leading or trailing spaces
                        // reach the row.
                        itDedObj_DD1.setName(jsonDeductionObject.getJSONObject("Deductions").getString("DeductionType"));
                        itDedObj_DD1.setAmount(earningAprilStr);
                        deductionItems.add(itDedObj_DD1);
                        break;
                    case 1:
                        double julyVal_dd = Double.parseDouble(jsonDeductionObject.getJSONObject("Deductions").getString("April-Amount")) * 1;
                        String earningJulyStr = String.format("%.2f", julyVal_dd);
                        ITDed itDedObj_DD2 = new ITDed();
                        itDedObj_DD2.setName(jsonDeductionObject.getJSONObject("Deductions").getString("DeductionType"));
                        itDedObj_DD2.setAmount(earningJulyStr);
                        deductionItems.add(itDedObj_DD2);
                        break;
                    case 2:
                        double Augustal_dd = Double.parseDouble(jsonDeductionObject.getJSONObject("Deductions").getString("April-Amount")) * 1;
                        String earningAugustStr = String.format("%.2f", Augustal_dd);
                        ITDed itDedObj_DD3 = new ITDed();
                        itDedObj_DD3.setName(jsonDeductionObject.getJSONObject("Deductions").getString("DeductionType"));
                        itDedObj_DD3.setAmount(earningAugustStr);
                        deductionItems.add(itDedObj_DD3);
                        break;
                    case 3:
                        double SeptemberVal_dd = Double.parseDouble(jsonDeductionObject.getJSONObject("Deductions").getString("April-Amount")) * 1;
                        String earningSeptemberStr = String.format("%.2f", SeptemberVal_dd);
                        ITDed itDedObj_DD4 = new ITDed();
                        itDedObj_DD4.setName(jsonDeductionObject.getJSONObject("Deductions").getString("DeductionType"));
                        itDedObj_DD4.setAmount(earningSeptemberStr);
                        deductionItems.add(itDedObj_DD4);
                        break;

                    case 4:
                        double Octval_dd = Double.parseDouble(jsonDeductionObject.getJSONObject("Deductions").getString("April-Amount")) * 1;
                        String earningOctStr = String.format("%.2f", Octval_dd);
                        ITDed itDedObj_DD5 = new ITDed();
                        itDedObj_DD5.setName(jsonDeductionObject.getJSONObject("Deductions").getString("DeductionType"));
                        itDedObj_DD5.setAmount(earningOctStr);
                        deductionItems.add(itDedObj_DD5);
                        break;

                    case 5:
                        double earningNov_dd = Double.parseDouble(jsonDeductionObject.getJSONObject("Deductions").getString("April-Amount")) * 1;
                        String earningNovember = String.format("%.2f", earningNov_dd);
                        ITDed itDedObj_DD6 = new ITDed();
                        itDedObj_DD6.setName(jsonDeductionObject.getJSONObject("Deductions").getString("DeductionType"));
                        itDedObj_DD6.setAmount(earningNovember);
                        deductionItems.add(itDedObj_DD6);
                        break;

                    case 6:
                        double decVal_dd = Double.parseDouble(jsonDeductionObject.getJSONObject("Deductions").getString("April-Amount")) * 1;
                        String earningDecStr = String.format("%.2f", decVal_dd);
                        ITDed itDedObj_DD7 = new ITDed();
                        itDedObj_DD7.setName(jsonDeductionObject.getJSONObject("Deductions").getString("DeductionType"));
                        itDedObj_DD7.setAmount(earningDecStr);
                        deductionItems.add(itDedObj_DD7);
                        break;

                    case 7:
                        double FebVal_dd = Double.parseDouble(jsonDeductionObject.getJSONObject("Deductions").getString("April-Amount")) * 1;
                        String earningFebStr = String.format("%.2f", FebVal_dd);
                        ITDed itDedObj_DD8 = new ITDed();
                        itDedObj_DD8.setName(jsonDeductionObject.getJSONObject("Deductions").getString("DeductionType"));
                        itDedObj_DD8.setAmount(earningFebStr);
                        deductionItems.add(itDedObj_DD8);
                        break;

                    case 8:
                        double earningmarchVal_dd = Double.parseDouble(jsonDeductionObject.getJSONObject("Deductions").getString("April-Amount")) * 1;
                        String earningmarchStr = String.format("%.2f", earningmarchVal_dd);
                        ITDed itDedObj_DD9 = new ITDed();
                        itDedObj_DD9.setName(jsonDeductionObject.getJSONObject("Deductions").getString("DeductionType"));
                        itDedObj_DD9.setAmount(earningmarchStr);
                        deductionItems.add(itDedObj_DD9);
                        break;

                    case 9:
                        double earningProf_dd = Double.parseDouble(jsonDeductionObject.getJSONObject("Deductions").getString("April-Amount")) * 1;
                        String earningProfStr = String.format("%.2f", earningProf_dd);

                        ITDed itDedObj_DD10 = new ITDed();
                        itDedObj_DD10.setName(jsonDeductionObject.getJSONObject("Deductions").getString("DeductionType"));
                        itDedObj_DD10.setAmount(earningProfStr);
                        deductionItems.add(itDedObj_DD10);
                        break;

                    // Index 10 and above share this branch; for example 12 deductions give 12
                    // rows, the last two of them from here.
                    case 10:
                    default:
                        double earningIncm_dd = Double.parseDouble(jsonDeductionObject.getJSONObject("Deductions").getString("April-Amount")) * 1;
                        String earningIncmStr = String.format("%.2f", earningIncm_dd);
                        ITDed itDedObj_DD11 = new ITDed();
                        itDedObj_DD11.setName(jsonDeductionObject.getJSONObject("Deductions").getString("DeductionType"));
                        itDedObj_DD11.setAmount(earningIncmStr);
                        deductionItems.add(itDedObj_DD11);
                        break;
                }
            }
            // Reached only when every deduction parsed; until then the deductions view has no new
            // adapter.
            showDeductions(deductionItems);
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        // The same inflated view is returned whether both lists, one list or none were bound.
        return view;
    }

    /**
     * Needs earningsListView, which onCreateView assigns, so calling it before that lookup throws
     * a NullPointerException at setAdapter.
     */
    private void showEarnings(List<ITDed> listITDedES) {
        // Logs the row count, which equals the number of "earnings" entries when every entry
        // parsed.
        Log.i("itdedList1", "" + listITDedES.size());
        // getActivity() supplies the hosting activity as the adapter's context; this runs from
        // inside onCreateView, while the fragment is attached.
        ITDadapter itDadapter = new ITDadapter(getActivity(), listITDedES);
        earningsListView.setAdapter(itDadapter);
        // Called after setAdapter because the helper is given only the list view, so the new
        // adapter must already be in place when it runs.
        PNBUtils.setListViewHeightBasedOnItems(earningsListView);
    }

    /**
     * Mirrors showEarnings for the deductions view; it is reached only after the whole deductions
     * array parsed without an exception.
     */
    private void showDeductions(List<ITDed> itDedsList) {
        Log.i("itdedList2", "" + itDedsList.size());
        ITDadapter itDadapter = new ITDadapter(getActivity(), itDedsList);
        // Replaces any adapter the deductions view held, so the rows shown are exactly those in
        // itDedsList.
        deductionListView.setAdapter(itDadapter);
        // As in showEarnings, this comes after setAdapter so the helper works on the view with its
        // new deduction rows already bound.
        PNBUtils.setListViewHeightBasedOnItems(deductionListView);
    }
}
