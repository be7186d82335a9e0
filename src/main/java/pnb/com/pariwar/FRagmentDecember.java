/*
 * Builds the December page of a pay view from its arguments: a JSON string, plus a first and a
 * last date for the year header. onCreateView hides three cards, parses mJson, then walks
 * response.earnings and response.deductions. Each entry becomes an ITDed whose name is its type
 * and whose amount is its December-Amount, formatted to two decimals. Each finished list goes to
 * an ITDadapter through bindEarningsList or bindDeductionsList, which use the list-view fields
 * that onCreateView set earlier. A JSONException or NumberFormatException stops the walk and
 * leaves whatever was bound so far, and the root view is returned either way.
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

public class FRagmentDecember extends Fragment {
    /**
     * Found in onCreateView before either bind method runs. The bind methods read these fields, so
     * they depend on that order.
     */
    ListView earningsListView, deductionListView;
    /**
     * Replaced by a fresh list on each onCreateView, and filled in the order of the JSON array.
     */
    List<ITDed> earningItems;
    /**
     * Filled only after the earnings list has been bound.
     */
    List<ITDed> deductionItems;
    private TextView yearText;

    /**
     * Builds and returns the whole page in one pass: all parsing, item building and adapter
     * binding finish before the view is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        JSONObject responseObj = null;
        // Inflated with no parent, so this call does not apply the root element's layout_
        // attributes.
        View rootView = inflater.inflate(R.layout.view_pager_data, null);
        // getArguments() must be non-null, or this line throws NullPointerException. The two dates
        // are used only in the header text.
        String mFirstDate = getArguments().getString("mFirstDate");
        String mLastDate = getArguments().getString("mLastDate");
        String mJson = getArguments().getString("mJson");

        earningsListView = rootView.findViewById(R.id.listView_earnings);
        deductionListView =rootView. findViewById(R.id.listView_ded);

        CardView cv_it_ded= rootView.findViewById(R.id.ITDeductionCardView);
        CardView cv_business=  rootView.findViewById(R.id.card_view_earning_inner);
        CardView cv_it_investments=rootView.findViewById(R.id.investment_cardView);
        // The three cards are hidden before any parsing, whatever the JSON holds.
        cv_it_ded.setVisibility(View.GONE);
        cv_business.setVisibility(View.GONE);
        cv_it_investments.setVisibility(View.GONE);
        // If parsing fails, responseObj is left empty, so the lookups below throw JSONException.
        try {
            responseObj = new JSONObject(mJson);
        } catch (JSONException e) {
            e.printStackTrace();
            responseObj = new JSONObject();
        }
        yearText= rootView.findViewById(R.id.yearTxt);
        // No space follows the colon, so dates "A" and "B" give "Financial Year :A-B".
        yearText.setText("Financial Year :"+mFirstDate+"-"+mLastDate);
        try {
            // Both lists' arrays are read before either list is built. A missing "earnings" or
            // "deductions" array throws here and neither list is bound.
            JSONArray json = responseObj.getJSONObject("response").getJSONArray("earnings");
            // Reads the first earning's type only for the log line below. An empty array gives ""
            // instead of a lookup at index 0, which would throw.
            String jsonStr= json.length() > 0 ? json.getJSONObject(0).getJSONObject("Earnings").getString("EarningsType") : "";
            JSONArray deductions = responseObj.getJSONObject("response").getJSONArray("deductions");
            // optJSONArray returns null instead of throwing when ITInvestments is absent, so this
            // read cannot end the try.
            JSONArray Investments = responseObj.getJSONObject("response").optJSONArray("ITInvestments");
            Log.i("json",""+jsonStr);
            ITDed myITItem1;
            ITDed myITItem2;
            ITDed myITItem3;
            ITDed myITItem4;
            // The loop visits entries in array order, so earningItems keeps the JSON order. An
            // empty array adds nothing, and an empty adapter is then bound.
            int earningsList=json.length();
            earningItems = new ArrayList<ITDed>(earningsList);
            earningItems =new ArrayList<>();
            for(int j =0;j<earningsList;j++){
                JSONObject itrObj = json.getJSONObject(j);
                // These two reads throw JSONException when an entry lacks Earnings, EarningsType
                // or Total. That stops the whole walk, even though the item takes its name and
                // amount from separate reads below.
                String EarningsType=itrObj.getJSONObject("Earnings").getString("EarningsType").trim();
                String EarningsTotal= itrObj . getJSONObject("Earnings").getString("Total");
                LinearLayout ivChq1 = rootView.findViewById( R.id.itList);

                // Reset for each entry, so no amount carries over into the next entry.
                double value_sum = 0;
                // Indices from 14 up share the last case. Every case builds its item the same way.
                switch (j){
                    case 0:
                        // "December-Amount" must be a numeric string. Otherwise Double.parseDouble
                        // throws NumberFormatException, which the catch below also handles.
                        String trimTxn = itrObj.getJSONObject("Earnings").getString("December-Amount");
                        // Double.parseDouble accepts surrounding whitespace, so " 1234.5 " parses
                        // to 1234.5, while an empty string throws. Multiplying by 1 leaves the
                        // value unchanged.
                        value_sum = (Double.parseDouble(trimTxn)) * 1;
                        myITItem1 = new ITDed();
                        // The untrimmed type text goes to setName, and the formatted
                        // amount goes to setAmount.
                        myITItem1.setName(itrObj.getJSONObject("Earnings").getString("EarningsType"));

                        // Rounds to two decimals in the default locale: "1234.5" gives "1234.50"
                        // and "7" gives "7.00". In a locale that uses a decimal comma, the first
                        // gives "1234,50".
                        myITItem1.setAmount(String.format("%.2f",value_sum));
                        earningItems.add(myITItem1);
                        break;
                    // Cases 1 to 13 repeat case 0 step for step, and cases 3 onward all reuse the
                    // local myITItem4. Each case assigns a new ITDed before filling it, so items
                    // already added to the list are never changed.
                    case 1:
                        trimTxn = itrObj.getJSONObject("Earnings").getString("December-Amount");
                        value_sum = (Double.parseDouble(trimTxn)) * 1;
                        myITItem2 = new ITDed();
                        myITItem2.setName(itrObj.getJSONObject("Earnings").getString("EarningsType"));

                        myITItem2.setAmount(String.format("%.2f",value_sum));
                        earningItems.add(myITItem2);
                        break;
                    case 2:
                        trimTxn = itrObj.getJSONObject("Earnings").getString("December-Amount");
                        value_sum = (Double.parseDouble(trimTxn)) * 1;
                        myITItem3 = new ITDed();
                        myITItem3.setName(itrObj.getJSONObject("Earnings").getString("EarningsType"));

                        myITItem3.setAmount(String.format("%.2f",value_sum));
                        earningItems.add(myITItem3);
                        break;
                    case 3:
                        trimTxn = itrObj.getJSONObject("Earnings").getString("December-Amount");
                        value_sum = (Double.parseDouble(trimTxn)) * 1;
                        myITItem4 = new ITDed();
                        myITItem4.setName(itrObj.getJSONObject("Earnings").getString("EarningsType"));

                        myITItem4.setAmount(String.format("%.2f",value_sum));
                        earningItems.add(myITItem4);
                        break;
                    case 4:
                        trimTxn = itrObj.getJSONObject("Earnings").getString("December-Amount");
                        value_sum = (Double.parseDouble(trimTxn)) * 1;
                        myITItem4 = new ITDed();
                        myITItem4.setName(itrObj.getJSONObject("Earnings").getString("EarningsType"));

                        myITItem4.setAmount(String.format("%.2f",value_sum));
                        earningItems.add(myITItem4);
                        break;
                    case 5:
                        trimTxn = itrObj.getJSONObject("Earnings").getString("December-Amount");
                        value_sum = (Double.parseDouble(trimTxn)) * 1;
                        myITItem4 = new ITDed();
                        myITItem4.setName(itrObj.getJSONObject("Earnings").getString("EarningsType"));

                        myITItem4.setAmount(String.format("%.2f",value_sum));
                        earningItems.add(myITItem4);
                        break;
                    case 6:
                        trimTxn = itrObj.getJSONObject("Earnings").getString("December-Amount");
                        value_sum = (Double.parseDouble(trimTxn)) * 1;
                        myITItem4 = new ITDed();
                        myITItem4.setName(itrObj.getJSONObject("Earnings").getString("EarningsType"));

                        myITItem4.setAmount(String.format("%.2f",value_sum));
                        earningItems.add(myITItem4);
                        break;
                    case 7:
                        trimTxn = itrObj.getJSONObject("Earnings").getString("December-Amount");
                        value_sum = (Double.parseDouble(trimTxn)) * 1;
                        myITItem4 = new ITDed();
                        myITItem4.setName(itrObj.getJSONObject("Earnings").getString("EarningsType"));

                        myITItem4.setAmount(String.format("%.2f",value_sum));
                        earningItems.add(myITItem4);
                        break;
                    case 8:
                        trimTxn = itrObj.getJSONObject("Earnings").getString("December-Amount");
                        value_sum = (Double.parseDouble(trimTxn)) * 1;
                        myITItem4 = new ITDed();
                        myITItem4.setName(itrObj.getJSONObject("Earnings").getString("EarningsType"));

                        myITItem4.setAmount(String.format("%.2f",value_sum));
                        earningItems.add(myITItem4);
                        break;
                    case 9:
                        trimTxn = itrObj.getJSONObject("Earnings").getString("December-Amount");
                        value_sum = (Double.parseDouble(trimTxn)) * 1;
                        myITItem4 = new ITDed();
                        myITItem4.setName(itrObj.getJSONObject("Earnings").getString("EarningsType"));

                        myITItem4.setAmount(String.format("%.2f",value_sum));
                        earningItems.add(myITItem4);
                        break;
                    case 10:
                        trimTxn = itrObj.getJSONObject("Earnings").getString("December-Amount");
                        value_sum = (Double.parseDouble(trimTxn)) * 1;
                        myITItem4 = new ITDed();
                        myITItem4.setName(itrObj.getJSONObject("Earnings").getString("EarningsType"));

                        myITItem4.setAmount(String.format("%.2f",value_sum));
                        earningItems.add(myITItem4);
                        break;
                    case 11:
                        trimTxn = itrObj.getJSONObject("Earnings").getString("December-Amount");
                        value_sum = (Double.parseDouble(trimTxn)) * 1;
                        myITItem4 = new ITDed();
                        myITItem4.setName(itrObj.getJSONObject("Earnings").getString("EarningsType"));

                        myITItem4.setAmount(String.format("%.2f",value_sum));
                        earningItems.add(myITItem4);
                        break;
                    case 12:
                        trimTxn = itrObj.getJSONObject("Earnings").getString("December-Amount");
                        value_sum = (Double.parseDouble(trimTxn)) * 1;
                        myITItem4 = new ITDed();
                        myITItem4.setName(itrObj.getJSONObject("Earnings").getString("EarningsType"));

                        myITItem4.setAmount(String.format("%.2f",value_sum));
                        earningItems.add(myITItem4);
                        break;
                    case 13:
                        trimTxn = itrObj.getJSONObject("Earnings").getString("December-Amount");
                        value_sum = (Double.parseDouble(trimTxn)) * 1;
                        myITItem4 = new ITDed();
                        myITItem4.setName(itrObj.getJSONObject("Earnings").getString("EarningsType"));

                        myITItem4.setAmount(String.format("%.2f",value_sum));
                        earningItems.add(myITItem4);
                        break;
                    case 14:
                    // There is no cap on how many earnings items are built; a twentieth entry is
                    // handled exactly like the first.
                    default:
                        trimTxn = itrObj.getJSONObject("Earnings").getString("December-Amount");
                        value_sum = (Double.parseDouble(trimTxn)) * 1;
                        myITItem4 = new ITDed();
                        myITItem4.setName(itrObj.getJSONObject("Earnings").getString("EarningsType"));

                        myITItem4.setAmount(String.format("%.2f",value_sum));
                        earningItems.add(myITItem4);
                        break;
                }
            }
            // Bound before any deduction entry is read. A deduction entry that later throws still
            // leaves the earnings list on screen, while the deduction list gets no adapter.
            bindEarningsList(earningItems);
            // A fresh list on every call, filled in array order.
            deductionItems = new ArrayList<>();

            int earningsList1=deductions.length();
            ITDed ITDed1;
            // Runs once per deduction entry. An empty deductions array binds an empty adapter.
            for(int k =0;k<earningsList1;k++){
                JSONObject itrObj = deductions.getJSONObject(k);
                // As with earnings, these reads throw when Deductions, DeductionType or Total is
                // missing, which ends the walk with the deduction list unbound.
                String EarningsType=itrObj.getJSONObject("Deductions").getString("DeductionType").trim();
                String EarningsTotal= itrObj . getJSONObject("Deductions").getString("Total");
                LinearLayout ivChq1 = rootView.findViewById( R.id.deductionList);
                double value_sum = 0;
                // Indices from 10 up share the last case.
                switch (k){
                    case 0:
                        // Reads the December-Amount key under the Deductions object. A non-numeric
                        // value throws NumberFormatException, which is caught at the end of the
                        // method.
                        String trimTxn = itrObj.getJSONObject("Deductions").getString("December-Amount");
                        value_sum = (Double.parseDouble(trimTxn)) * 1;
                        ITDed1 = new ITDed();
                        // The name is the untrimmed DeductionType text.
                        ITDed1.setName(itrObj.getJSONObject("Deductions").getString("DeductionType"));
                        ITDed1.setAmount(String.format("%.2f",value_sum));
                        deductionItems.add(ITDed1);
                        break;
                    // Cases 1 to 9 and the final case repeat case 0. ITDed1 gets a new object each
                    // time, so the list holds distinct items.
                    case 1:
                        trimTxn = itrObj.getJSONObject("Deductions").getString("December-Amount");
                        value_sum = (Double.parseDouble(trimTxn)) * 1;
                        ITDed1 = new ITDed();
                        ITDed1.setName(itrObj.getJSONObject("Deductions").getString("DeductionType"));
                        ITDed1.setAmount(String.format("%.2f",value_sum));
                        deductionItems.add(ITDed1);
                        break;
                    case 2:
                        trimTxn = itrObj.getJSONObject("Deductions").getString("December-Amount");
                        value_sum = (Double.parseDouble(trimTxn)) * 1;
                        ITDed1 = new ITDed();
                        ITDed1.setName(itrObj.getJSONObject("Deductions").getString("DeductionType"));
                        ITDed1.setAmount(String.format("%.2f",value_sum));
                        deductionItems.add(ITDed1);
                        break;
                    case 3:
                        trimTxn = itrObj.getJSONObject("Deductions").getString("December-Amount");
                        value_sum = (Double.parseDouble(trimTxn)) * 1;
                        ITDed1 = new ITDed();
                        ITDed1.setName(itrObj.getJSONObject("Deductions").getString("DeductionType"));
                        ITDed1.setAmount(String.format("%.2f",value_sum));
                        deductionItems.add(ITDed1);
                        break;
                    case 4:
                        trimTxn = itrObj.getJSONObject("Deductions").getString("December-Amount");
                        value_sum = (Double.parseDouble(trimTxn)) * 1;
                        ITDed1 = new ITDed();
                        ITDed1.setName(itrObj.getJSONObject("Deductions").getString("DeductionType"));
                        ITDed1.setAmount(String.format("%.2f",value_sum));
                        deductionItems.add(ITDed1);
                        break;
                    case 5:
                        trimTxn = itrObj.getJSONObject("Deductions").getString("December-Amount");
                        value_sum = (Double.parseDouble(trimTxn)) * 1;
                        ITDed1 = new ITDed();
                        ITDed1.setName(itrObj.getJSONObject("Deductions").getString("DeductionType"));
                        ITDed1.setAmount(String.format("%.2f",value_sum));
                        deductionItems.add(ITDed1);
                        break;
                    case 6:
                        trimTxn = itrObj.getJSONObject("Deductions").getString("December-Amount");
                        value_sum = (Double.parseDouble(trimTxn)) * 1;
                        ITDed1 = new ITDed();
                        ITDed1.setName(itrObj.getJSONObject("Deductions").getString("DeductionType"));
                        ITDed1.setAmount(String.format("%.2f",value_sum));
                        deductionItems.add(ITDed1);
                        break;
                    case 7:
                        trimTxn = itrObj.getJSONObject("Deductions").getString("December-Amount");
                        value_sum = (Double.parseDouble(trimTxn)) * 1;
                        ITDed1 = new ITDed();
                        ITDed1.setName(itrObj.getJSONObject("Deductions").getString("DeductionType"));
                        ITDed1.setAmount(String.format("%.2f",value_sum));
                        deductionItems.add(ITDed1);
                        break;
                    case 8:
                        trimTxn = itrObj.getJSONObject("Deductions").getString("December-Amount");
                        value_sum = (Double.parseDouble(trimTxn)) * 1;
                        ITDed1 = new ITDed();
                        ITDed1.setName(itrObj.getJSONObject("Deductions").getString("DeductionType"));
                        ITDed1.setAmount(String.format("%.2f",value_sum));
                        deductionItems.add(ITDed1);
                        break;
                    case 9:
                        trimTxn = itrObj.getJSONObject("Deductions").getString("December-Amount");
                        value_sum = (Double.parseDouble(trimTxn)) * 1;
                        ITDed1 = new ITDed();
                        ITDed1.setName(itrObj.getJSONObject("Deductions").getString("DeductionType"));
                        ITDed1.setAmount(String.format("%.2f",value_sum));
                        deductionItems.add(ITDed1);
                        break;
                    case 10:
                    default:
                        trimTxn = itrObj.getJSONObject("Deductions").getString("December-Amount");
                        value_sum = (Double.parseDouble(trimTxn)) * 1;
                        ITDed1 = new ITDed();
                        ITDed1.setName(itrObj.getJSONObject("Deductions").getString("DeductionType"));
                        ITDed1.setAmount(String.format("%.2f",value_sum));
                        deductionItems.add(ITDed1);
                        break;
                }
            }
            // Reached only if every deduction entry parsed. A single bad entry leaves this list
            // without an adapter.
            bindDeductionsList(deductionItems);
        }catch (JSONException | NumberFormatException json){
            json.printStackTrace();
        }
        // Returned whether or not parsing succeeded, with the header text and the hidden cards
        // already set.
        return rootView;
    }

    /**
     * Wraps the items in a new ITDadapter built on the host activity and attaches it. Only then
     * does it call PNBUtils.setListViewHeightBasedOnItems, so that call sees the newly attached
     * adapter. It relies on earningsListView having been set by onCreateView.
     */
    private void bindEarningsList(List<ITDed> earningItems) {
        Log.i("itdedList1",""+earningItems.size());
        ITDadapter obj_adapter = new ITDadapter(getActivity(),earningItems);
        earningsListView.setAdapter(obj_adapter);
        PNBUtils.setListViewHeightBasedOnItems(earningsListView);
    }

    /**
     * Same steps as bindEarningsList, applied to deductionListView, with the item count logged
     * under its own tag.
     */
    private void bindDeductionsList(List<ITDed> deductionItems) {
        Log.i("itdedList2",""+deductionItems.size());
        ITDadapter obj_adapter = new ITDadapter(getActivity(),deductionItems);
        deductionListView.setAdapter(obj_adapter);
        PNBUtils.setListViewHeightBasedOnItems(deductionListView);
    }
}
