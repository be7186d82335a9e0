/*
 * Builds a page that shows the "July-Amount" value of each earning and each deduction, taken from
 * a JSON string passed in the fragment arguments, under a financial-year heading. onCreateView
 * reads the arguments, hides three cards, and parses the JSON. It turns every earnings row and
 * then every deductions row into an ITDed holding a label and a two-decimal amount. Each finished
 * list goes to populateEarnings or populateDeductions, which attach an ITDadapter to the matching
 * ListView. Earnings are built and shown before any deduction row is read, so a failure among the
 * deductions still leaves the earnings on screen.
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

public class FragmentJuly extends Fragment {
    /**
     * Heading view found in onCreateView; it shows the two date arguments joined by a dash.
     */
    private TextView yearText;
    /**
     * Both lists are created again on each onCreateView call. They stay unassigned until their
     * loop begins, and the deduction list is never built if the earnings stage throws.
     */
    List<ITDed> earningItems, deductionItems;
    /**
     * The two list views are looked up before parsing starts, so the populate helpers can use them
     * as soon as a list is complete.
     */
    ListView earningListView, deductionListView;
    /**
     * Expects arguments with the string keys "mFirstDate", "mLastDate" and "mJson". getArguments()
     * is dereferenced with no check, so the fragment must be created with a Bundle set. Parse and
     * number errors are caught inside, so the inflated view is returned even when no rows can be
     * shown.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout's root does not get layout parameters from
        // the container. The view is also not attached here, which a Fragment's onCreateView
        // needs, because the framework attaches it.
        View view = inflater.inflate(R.layout.view_pager_data, null);
        // Bundle.getString returns null for a missing key, so a missing date shows up as the text
        // "null" in the heading.
        String mFirstDate = getArguments().getString("mFirstDate");
        String mLastDate = getArguments().getString("mLastDate");
        String mJson = getArguments().getString("mJson");
        JSONObject response;
        earningListView = view.findViewById(R.id.listView_earnings);
        deductionListView = view.findViewById(R.id.listView_ded);
        CardView cardView = view.findViewById(R.id.ITDeductionCardView);
        // The IT deduction, inner earning and investment cards are always hidden on this page;
        // only the two list views and the year text stay visible.
        cardView.setVisibility(View.GONE);
        CardView cardView1 = view.findViewById(R.id.card_view_earning_inner);
        CardView cardView2 = view.findViewById(R.id.investment_cardView);
        cardView1.setVisibility(View.GONE);
        cardView2.setVisibility(View.GONE);

        // If parsing fails, the trace is logged and response is left empty.
        try {
            response = new JSONObject(mJson);
        }
        catch(JSONException je) {
            je.printStackTrace();
            response = new JSONObject();
        }

        // The heading is set before the data is parsed, so it appears even when the JSON yields no
        // rows.
        yearText = view.findViewById(R.id.yearTxt);
        // Worked example: mFirstDate "A" and mLastDate "B" give the text "Financial Year :A-B",
        // with no space after the colon.
        yearText.setText("Financial Year :" +mFirstDate+"-"+mLastDate);
        try{
            // Expected shape: {"response": {"earnings": [{"Earnings": {...}}], "deductions":
            // [{"Deductions": {...}}], "ITInvestments": [...]}}. All three keys are read before
            // any list is filled. If "earnings" or "deductions" is missing, a JSONException jumps
            // to the catch and both lists stay empty.
            JSONArray earningArray = response.getJSONObject("response").getJSONArray("earnings");
            // Index 0 is read for the log line only when the earnings array is not empty.
            String ss = earningArray.length() > 0 ? earningArray.getJSONObject(0).getJSONObject("Earnings").getString("EarningsType") : "";

            JSONArray deductionArray = response.getJSONObject("response").getJSONArray("deductions");
            // optJSONArray returns null instead of throwing when "ITInvestments" is absent, so
            // that key is optional, unlike "earnings" and "deductions".
            JSONArray ITInvestmentsArray = response.getJSONObject("response").optJSONArray("ITInvestments");

            // Logs the first earning type, or an empty string when the earnings array has no rows.
            Log.i("json",""+ss);

            // The switch below has cases for indexes 0 to 13; index 14 and every later row share
            // the case 14/default branch, so all earnings are shown.
            int cnt=earningArray.length();
            // A new list is created on every call, so views recreated by the framework do not add
            // rows to an old list.
            earningItems = new ArrayList<ITDed>();
            // Presized to the row count and never filled; no row depends on it.
            List<String> items = new ArrayList<String>(cnt);
            for (int i=0;i<cnt;i++) {
                JSONObject earningObj = earningArray.getJSONObject(i);
                // getString throws JSONException when "EarningsType" or "Total" is missing, which
                // ends the whole loop. Every row must therefore carry both keys, as well as
                // "July-Amount".
                String earningType = earningObj.getJSONObject("Earnings").getString("EarningsType").trim();
                String earningAmount = earningObj.getJSONObject("Earnings").getString("Total");
                // Looked up inside the loop on every row; each lookup returns the same view from
                // the inflated page.
                LinearLayout layout = view.findViewById(R.id.itList);
                ITDed itded;
                double amount = 0;
                switch (i){

                    case 0:
                        // The amount must be a string that Double.parseDouble accepts. A value
                        // such as "1,200.00" throws NumberFormatException, which skips to the
                        // outer catch before populateEarnings runs. Multiplying by 1.00 leaves the
                        // value unchanged.
                        amount = Double.parseDouble(earningObj.getJSONObject("Earnings").getString("July-Amount"))* 1.00;
                        itded = new ITDed();
                        // The label is stored through setName and the formatted amount
                        // through setAmount. The label is taken untrimmed from the JSON.
                        itded.setName(earningObj.getJSONObject("Earnings").getString("EarningsType"));
                        // String.format uses the default locale. "1234.5" becomes "1234.50", and
                        // "99.999" rounds to "100.00". In some locales the decimal separator
                        // becomes a comma.
                        itded.setAmount(String.format("%.2f",amount));
                        // Rows are appended in array order, so the list shows earnings in the same
                        // order as the JSON.
                        earningItems.add(itded);
                        break;
                    case 1:
                        amount = Double.parseDouble(earningObj.getJSONObject("Earnings").getString("July-Amount"))* 1.00;
                        itded = new ITDed();
                        itded.setName(earningObj.getJSONObject("Earnings").getString("EarningsType"));
                        itded.setAmount(String.format("%.2f",amount));
                        earningItems.add(itded);
                        break;
                    case 2:
                        amount = Double.parseDouble(earningObj.getJSONObject("Earnings").getString("July-Amount"))* 1.00;
                        itded = new ITDed();
                        itded.setName(earningObj.getJSONObject("Earnings").getString("EarningsType"));
                        itded.setAmount(String.format("%.2f",amount));
                        earningItems.add(itded);
                        break;
                    case 3:
                        amount = Double.parseDouble(earningObj.getJSONObject("Earnings").getString("July-Amount"))* 1.00;
                        itded = new ITDed();
                        itded.setName(earningObj.getJSONObject("Earnings").getString("EarningsType"));
                        itded.setAmount(String.format("%.2f",amount));
                        earningItems.add(itded);
                        break;
                    case 4:
                        amount = Double.parseDouble(earningObj.getJSONObject("Earnings").getString("July-Amount"))* 1.00;
                        itded = new ITDed();
                        itded.setName(earningObj.getJSONObject("Earnings").getString("EarningsType"));
                        itded.setAmount(String.format("%.2f",amount));
                        earningItems.add(itded);
                        break;
                    case 5:
                        amount = Double.parseDouble(earningObj.getJSONObject("Earnings").getString("July-Amount"))* 1.00;
                        itded = new ITDed();
                        itded.setName(earningObj.getJSONObject("Earnings").getString("EarningsType"));
                        itded.setAmount(String.format("%.2f",amount));
                        earningItems.add(itded);
                        break;
                    case 6:
                        amount = Double.parseDouble(earningObj.getJSONObject("Earnings").getString("July-Amount"))* 1.00;
                        itded = new ITDed();
                        itded.setName(earningObj.getJSONObject("Earnings").getString("EarningsType"));
                        itded.setAmount(String.format("%.2f",amount));
                        earningItems.add(itded);
                        break;
                    case 7:
                        amount = Double.parseDouble(earningObj.getJSONObject("Earnings").getString("July-Amount"))* 1.00;
                        itded = new ITDed();
                        itded.setName(earningObj.getJSONObject("Earnings").getString("EarningsType"));
                        itded.setAmount(String.format("%.2f",amount));
                        earningItems.add(itded);
                        break;
                    case 8:
                        amount = Double.parseDouble(earningObj.getJSONObject("Earnings").getString("July-Amount"))* 1.00;
                        itded = new ITDed();
                        itded.setName(earningObj.getJSONObject("Earnings").getString("EarningsType"));
                        itded.setAmount(String.format("%.2f",amount));
                        earningItems.add(itded);
                        break;
                    case 9:
                        amount = Double.parseDouble(earningObj.getJSONObject("Earnings").getString("July-Amount"))* 1.00;
                        itded = new ITDed();
                        itded.setName(earningObj.getJSONObject("Earnings").getString("EarningsType"));
                        itded.setAmount(String.format("%.2f",amount));
                        earningItems.add(itded);
                        break;
                    case 10:
                        amount = Double.parseDouble(earningObj.getJSONObject("Earnings").getString("July-Amount"))* 1.00;
                        itded = new ITDed();
                        itded.setName(earningObj.getJSONObject("Earnings").getString("EarningsType"));
                        itded.setAmount(String.format("%.2f",amount));
                        earningItems.add(itded);
                        break;
                    case 11:
                        amount = Double.parseDouble(earningObj.getJSONObject("Earnings").getString("July-Amount"))* 1.00;
                        itded = new ITDed();
                        itded.setName(earningObj.getJSONObject("Earnings").getString("EarningsType"));
                        itded.setAmount(String.format("%.2f",amount));
                        earningItems.add(itded);
                        break;
                    case 12:
                        amount = Double.parseDouble(earningObj.getJSONObject("Earnings").getString("July-Amount"))* 1.00;
                        itded = new ITDed();
                        itded.setName(earningObj.getJSONObject("Earnings").getString("EarningsType"));
                        itded.setAmount(String.format("%.2f",amount));
                        earningItems.add(itded);
                        break;
                    case 13:
                        amount = Double.parseDouble(earningObj.getJSONObject("Earnings").getString("July-Amount"))* 1.00;
                        itded = new ITDed();
                        itded.setName(earningObj.getJSONObject("Earnings").getString("EarningsType"));
                        itded.setAmount(String.format("%.2f",amount));
                        earningItems.add(itded);
                        break;
                    case 14:
                    default:
                        // This branch covers every index from 14 upward and builds the row in
                        // exactly the same way as the numbered cases.
                        amount = Double.parseDouble(earningObj.getJSONObject("Earnings").getString("July-Amount"))* 1.00;
                        itded = new ITDed();
                        itded.setName(earningObj.getJSONObject("Earnings").getString("EarningsType"));
                        itded.setAmount(String.format("%.2f",amount));
                        earningItems.add(itded);
                        break;
                }
            }
            // Runs only after every earnings row has parsed. If any row throws, no earnings are
            // shown and the deductions are never read.
            populateEarnings(earningItems);
            // Created only after the earnings have been shown, so it stays unassigned if the
            // earnings stage throws.
            deductionItems = new ArrayList<ITDed>();
            int cntDed=deductionArray.length();
            // The switch here has cases for indexes 0 to 9; index 10 and every later row share
            // the case 10/default branch, so all deduction rows are shown.
            for (int i=0;i<cntDed;i++) {
                JSONObject deductionObj = deductionArray.getJSONObject(i);
                // As with earnings, a missing "DeductionType" or "Total" throws here and stops all
                // later deduction rows.
                String deductionType = deductionObj.getJSONObject("Deductions").getString("DeductionType").trim();
                String deductionAmount = deductionObj.getJSONObject("Deductions").getString("Total");
                // Fetched on every row like the earnings layout; each lookup returns the same
                // view.
                LinearLayout deductionLayout = view.findViewById(R.id.deductionList);
                double amount = 0;
                ITDed itded;
                switch (i){

                    case 0:
                        // Same parse and format as the earnings. A value of "500" becomes 500.0,
                        // stored as "500.00", while a blank string throws NumberFormatException.
                        amount = Double.parseDouble(deductionObj.getJSONObject("Deductions").getString("July-Amount"))* 1.00;
                        itded = new ITDed();
                        itded.setName(deductionObj.getJSONObject("Deductions").getString("DeductionType"));
                        itded.setAmount(String.format("%.2f",amount));
                        deductionItems.add(itded);
                        break;
                    case 1:
                        amount = Double.parseDouble(deductionObj.getJSONObject("Deductions").getString("July-Amount"))* 1.00;
                        itded = new ITDed();
                        itded.setName(deductionObj.getJSONObject("Deductions").getString("DeductionType"));
                        itded.setAmount(String.format("%.2f",amount));
                        deductionItems.add(itded);
                        break;
                    case 2:
                        amount = Double.parseDouble(deductionObj.getJSONObject("Deductions").getString("July-Amount"))* 1.00;
                        itded = new ITDed();
                        itded.setName(deductionObj.getJSONObject("Deductions").getString("DeductionType"));
                        itded.setAmount(String.format("%.2f",amount));
                        deductionItems.add(itded);
                        break;
                    case 3:
                        amount = Double.parseDouble(deductionObj.getJSONObject("Deductions").getString("July-Amount"))* 1.00;
                        itded = new ITDed();
                        itded.setName(deductionObj.getJSONObject("Deductions").getString("DeductionType"));
                        itded.setAmount(String.format("%.2f",amount));
                        deductionItems.add(itded);
                        break;
                    case 4:
                        amount = Double.parseDouble(deductionObj.getJSONObject("Deductions").getString("July-Amount"))* 1.00;
                        itded = new ITDed();
                        itded.setName(deductionObj.getJSONObject("Deductions").getString("DeductionType"));
                        itded.setAmount(String.format("%.2f",amount));
                        deductionItems.add(itded);
                        break;
                    case 5:
                        amount = Double.parseDouble(deductionObj.getJSONObject("Deductions").getString("July-Amount"))* 1.00;
                        itded = new ITDed();
                        itded.setName(deductionObj.getJSONObject("Deductions").getString("DeductionType"));
                        itded.setAmount(String.format("%.2f",amount));
                        deductionItems.add(itded);
                        break;
                    case 6:
                        amount = Double.parseDouble(deductionObj.getJSONObject("Deductions").getString("July-Amount"))* 1.00;
                        itded = new ITDed();
                        itded.setName(deductionObj.getJSONObject("Deductions").getString("DeductionType"));
                        itded.setAmount(String.format("%.2f",amount));
                        deductionItems.add(itded);
                        break;
                    case 7:
                        amount = Double.parseDouble(deductionObj.getJSONObject("Deductions").getString("July-Amount"))* 1.00;
                        itded = new ITDed();
                        itded.setName(deductionObj.getJSONObject("Deductions").getString("DeductionType"));
                        itded.setAmount(String.format("%.2f",amount));
                        deductionItems.add(itded);
                        break;
                    case 8:
                        amount = Double.parseDouble(deductionObj.getJSONObject("Deductions").getString("July-Amount"))* 1.00;
                        itded = new ITDed();
                        itded.setName(deductionObj.getJSONObject("Deductions").getString("DeductionType"));
                        itded.setAmount(String.format("%.2f",amount));
                        deductionItems.add(itded);
                        break;
                    case 9:
                        amount = Double.parseDouble(deductionObj.getJSONObject("Deductions").getString("July-Amount"))* 1.00;
                        itded = new ITDed();
                        itded.setName(deductionObj.getJSONObject("Deductions").getString("DeductionType"));
                        itded.setAmount(String.format("%.2f",amount));
                        deductionItems.add(itded);
                        break;
                    case 10:
                    default:
                        // This branch handles index 10 and every later row, with the same steps as
                        // cases 0 to 9.
                        amount = Double.parseDouble(deductionObj.getJSONObject("Deductions").getString("July-Amount"))* 1.00;
                        itded = new ITDed();
                        itded.setName(deductionObj.getJSONObject("Deductions").getString("DeductionType"));
                        itded.setAmount(String.format("%.2f",amount));
                        deductionItems.add(itded);
                        break;
                }
            }
            // Reached only when every deduction row parsed. A bad row here leaves the deduction
            // list unset, while the earnings set earlier stay visible.
            populateDeductions(deductionItems);
        }

        catch(JSONException | NumberFormatException je) {
            // One catch covers both JSON and number errors. The stack trace is printed and
            // onCreateView goes on to return the partly filled view.
            je.printStackTrace();
        }
        // The view is returned on every path, including when parsing fails.
        return view;
    }

    /**
     * Logs the row count and builds a new adapter over the given list, so the caller must not
     * reuse that list for other rows.
     */
    private void populateEarnings(List<ITDed> itdeds){
        Log.i("itdedList1",""+itdeds.size());
        // getActivity() is called while the view is being created, when the fragment is attached
        // to its activity.
        ITDadapter itDadapter = new ITDadapter(getActivity(),itdeds);
        earningListView.setAdapter(itDadapter);
        // Called after setAdapter, so the helper works on the list view once it already holds the
        // new rows.
        PNBUtils.setListViewHeightBasedOnItems(earningListView);
    }
    /**
     * Same steps as populateEarnings, but for the deduction list view, under a separate log tag so
     * the two counts can be told apart.
     */
    private void populateDeductions(List<ITDed> itdeds){
        Log.i("itdedList2",""+itdeds.size());
        ITDadapter itDadapter = new ITDadapter(getActivity(),itdeds);
        deductionListView.setAdapter(itDadapter);
        // Kept after setAdapter for the same reason as in populateEarnings: the helper sees the
        // list view with its rows in place.
        PNBUtils.setListViewHeightBasedOnItems(deductionListView);
    }
}
