/*
 * Shows the earnings and deductions for one month, taken from the May-Amount values of a JSON
 * string passed in the fragment arguments, as two list views under a financial-year heading.
 * onCreateView inflates the layout, hides three cards and parses the JSON. It then turns each
 * entry of response.earnings and response.deductions into an ITDed whose amount is that value
 * formatted to two decimals. showEarnings and showDeductions bind each list to a new ITDadapter
 * and pass the list view to PNBUtils for sizing. A JSON or number error stops the build, and the
 * view is returned with whatever was bound before the error.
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
 * Everything the fragment shows comes from its argument Bundle, so the list fields are rebuilt
 * from scratch each time the view is created.
 */
public class FragmentMay extends Fragment {
    /**
     * Looked up again in each newly inflated view and filled with the financial-year range.
     */
    private TextView yearText;

    /**
     * Both are taken from the inflated layout early in onCreateView and must be set before
     * showEarnings or showDeductions runs, because those methods use these fields and not a
     * parameter.
     */
    ListView earningsListView, deductionListView;
    /**
     * Rows for the two lists, replaced with new ArrayLists on each onCreateView; after a parse
     * error a field can hold a partly filled list that was never bound to its list view.
     */
    List<ITDed> earnings, deductions;

    /**
     * The framework recreates fragments through a public no-argument constructor, which is why all
     * input arrives through getArguments and not through constructor parameters.
     */
    public FragmentMay() {
    }
    /**
     * Builds the whole screen in one pass: layout, hidden cards, JSON parse, heading, earnings
     * rows, then deduction rows. The arguments are read as the strings mFirstDate, mLastDate and
     * mJson.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        JSONObject jsonObject = null;
        // A null root inflates the layout without attaching it; the fragment manager adds the
        // returned view to the container itself.
        View view = inflater.inflate(R.layout.view_pager_data, null);
        earningsListView = view.findViewById(R.id.listView_earnings);
        deductionListView = view.findViewById(R.id.listView_ded);

        String mFirstDate = getArguments().getString("mFirstDate");
        String mLastDate = getArguments().getString("mLastDate");
        // Bundle.getString returns null for an absent key; a null mJson is dealt with in the parse
        // step below.
        String data = getArguments().getString("mJson");
        CardView ded44 = view.findViewById(R.id.ITDeductionCardView);
        CardView c = view.findViewById(R.id.card_view_earning_inner);
        CardView investmentCardView = view.findViewById(R.id.investment_cardView);

        // GONE, unlike INVISIBLE, also frees the space these three cards would take in the layout.
        ded44.setVisibility(View.GONE);
        c.setVisibility(View.GONE);
        investmentCardView.setVisibility(View.GONE);

        try {
            // A null argument becomes the empty string, which the JSONObject constructor rejects.
            // Either that or malformed text lands in the catch, and the empty fallback object then
            // makes the read of response throw, so both lists are skipped and only the heading is
            // filled.
            jsonObject = new JSONObject(data != null ? data : "");
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = new JSONObject();
        }

        yearText = view.findViewById(R.id.yearTxt);
        // With arguments X and Y the text reads "Financial Year :X-Y", with no space after the
        // colon; it is set before the JSON is read, so it shows even when parsing fails.
        yearText.setText("Financial Year :"+mFirstDate+"-"+mLastDate);



        // One handler covers both loops, so where an error is thrown decides what appears. A
        // failure in an earnings entry leaves both lists unbound, while a failure in a deduction
        // entry comes after showEarnings, so the earnings list stays on screen and only the
        // deductions are missing.
        try {

            // All three arrays are read before either list is built. If "deductions" is missing,
            // the JSONException skips both lists. A missing "ITInvestments" gives null, as it is
            // not read again.
            JSONArray  earningArray = jsonObject.getJSONObject("response").getJSONArray("earnings");
            // Element 0 is read for logging only when the earnings array is not empty.
            String payDays = earningArray.length() > 0 ? earningArray.getJSONObject(0).getJSONObject("Earnings").getString("EarningsType") : "";
            JSONArray deductionArray =jsonObject.getJSONObject("response").getJSONArray("deductions");
            JSONArray itInvestmentsArray =jsonObject.getJSONObject("response").optJSONArray("ITInvestments");

            // payDays holds the first entry's EarningsType, or an empty string when there are no
            // earnings; it is used only for this log line.
            Log.i("json",""+payDays);
            int count =  earningArray.length();
            earnings = new ArrayList<>();

            List<String> listBasicFirstFourMonth = new ArrayList<>(count);

            // Entries are appended in the order of the JSON array, so the list shows them in that
            // same order.
            for (int i = 0; i < count; i++) {
                JSONObject jsonObject1 = earningArray.getJSONObject(i);
                // Each entry needs an Earnings object holding EarningsType and Total as well as
                // May-Amount; getJSONObject and getString throw JSONException on a missing key,
                // which ends both loops at once.
                String earningType = jsonObject1.getJSONObject("Earnings").getString("EarningsType").trim();

                String basic2222=jsonObject1.getJSONObject("Earnings").getString("Total");

                LinearLayout itList3 = view.findViewById(R.id.itList);


                // every earning entry is handled by the first case
                switch (0) {

                    case 0:
                        // The type text is stored through setName and the formatted amount
                        // through setAmount. Multiplying by 1 leaves the value unchanged, so
                        // "1500" becomes 1500.0 and then "1500.00". A non-numeric May-Amount
                        // throws NumberFormatException, which the handler below catches.
                        double d=Double.parseDouble(jsonObject1.getJSONObject("Earnings").getString("May-Amount")) * 1;
                        ITDed itDed=new ITDed();
                        itDed.setName(jsonObject1.getJSONObject("Earnings").getString("EarningsType"));
                        itDed.setAmount(String.format("%.2f", d));
                        earnings.add(itDed);
                        break;
                    case 1:
                        double d1=Double.parseDouble(jsonObject1.getJSONObject("Earnings").getString("May-Amount")) * 1;
                        ITDed itDed1=new ITDed();
                        itDed1.setName(jsonObject1.getJSONObject("Earnings").getString("EarningsType"));
                        itDed1.setAmount(String.format("%.2f", d1));
                        earnings.add(itDed1);
                        break;
                    case 2:
                        double d2=Double.parseDouble(jsonObject1.getJSONObject("Earnings").getString("May-Amount")) * 1;
                        ITDed itDed2=new ITDed();
                        itDed2.setName(jsonObject1.getJSONObject("Earnings").getString("EarningsType"));
                        itDed2.setAmount(String.format("%.2f", d2));
                        earnings.add(itDed2);
                        break;
                    case 3:
                        double d3=Double.parseDouble(jsonObject1.getJSONObject("Earnings").getString("May-Amount")) * 1;
                        ITDed itDed3=new ITDed();
                        itDed3.setName(jsonObject1.getJSONObject("Earnings").getString("EarningsType"));
                        itDed3.setAmount(String.format("%.2f", d3));
                        earnings.add(itDed3);
                        break;
                    case 4:
                        double d4=Double.parseDouble(jsonObject1.getJSONObject("Earnings").getString("May-Amount")) * 1;
                        ITDed itDed4=new ITDed();
                        itDed4.setName(jsonObject1.getJSONObject("Earnings").getString("EarningsType"));
                        itDed4.setAmount(String.format("%.2f", d4));
                        earnings.add(itDed4);
                        break;
                    case 5:
                        double d5=Double.parseDouble(jsonObject1.getJSONObject("Earnings").getString("May-Amount")) * 1;
                        ITDed itDed5=new ITDed();
                        itDed5.setName(jsonObject1.getJSONObject("Earnings").getString("EarningsType"));
                        itDed5.setAmount(String.format("%.2f", d5));
                        earnings.add(itDed5);
                        break;
                    case 6:
                        double d6=Double.parseDouble(jsonObject1.getJSONObject("Earnings").getString("May-Amount")) * 1;
                        ITDed itDed6=new ITDed();
                        itDed6.setName(jsonObject1.getJSONObject("Earnings").getString("EarningsType"));
                        itDed6.setAmount(String.format("%.2f", d6));
                        earnings.add(itDed6);
                        break;
                    case 7:
                        double d7=Double.parseDouble(jsonObject1.getJSONObject("Earnings").getString("May-Amount")) *1;
                        ITDed itDed7=new ITDed();
                        itDed7.setName(jsonObject1.getJSONObject("Earnings").getString("EarningsType"));
                        itDed7.setAmount(String.format("%.2f", d7));
                        earnings.add(itDed7);
                        break;
                    case 8:
                        double d8=Double.parseDouble(jsonObject1.getJSONObject("Earnings").getString("May-Amount")) * 1;
                        ITDed itDed8=new ITDed();
                        itDed8.setName(jsonObject1.getJSONObject("Earnings").getString("EarningsType"));
                        itDed8.setAmount(String.format("%.2f", d8));
                        earnings.add(itDed8);
                        break;
                    case 9:
                        double d9=Double.parseDouble(jsonObject1.getJSONObject("Earnings").getString("May-Amount")) * 1;
                        ITDed itDed9=new ITDed();
                        itDed9.setName(jsonObject1.getJSONObject("Earnings").getString("EarningsType"));
                        itDed9.setAmount(String.format("%.2f", d9));
                        earnings.add(itDed9);
                        break;

                    case 10:
                        double d10=Double.parseDouble(jsonObject1.getJSONObject("Earnings").getString("May-Amount")) * 1;
                        ITDed itDed10=new ITDed();
                        itDed10.setName(jsonObject1.getJSONObject("Earnings").getString("EarningsType"));
                        itDed10.setAmount(String.format("%.2f", d10));
                        earnings.add(itDed10);
                        break;
                    case 11:
                        double d11=Double.parseDouble(jsonObject1.getJSONObject("Earnings").getString("May-Amount")) * 1;
                        ITDed itDed11=new ITDed();
                        itDed11.setName(jsonObject1.getJSONObject("Earnings").getString("EarningsType"));
                        itDed11.setAmount(String.format("%.2f", d11));
                        earnings.add(itDed11);
                        break;
                    case 12:
                        double d12=Double.parseDouble(jsonObject1.getJSONObject("Earnings").getString("May-Amount")) * 1;
                        ITDed itDed12=new ITDed();
                        itDed12.setName(jsonObject1.getJSONObject("Earnings").getString("EarningsType"));
                        itDed12.setAmount(String.format("%.2f", d12));
                        earnings.add(itDed12);
                        break;
                    case 13:
                        double d13=Double.parseDouble(jsonObject1.getJSONObject("Earnings").getString("May-Amount")) * 1;
                        ITDed itDed13=new ITDed();
                        itDed13.setName(jsonObject1.getJSONObject("Earnings").getString("EarningsType"));
                        itDed13.setAmount(String.format("%.2f", d13));
                        earnings.add(itDed13);
                        break;
                    case 14:
                        double d14=Double.parseDouble(jsonObject1.getJSONObject("Earnings").getString("May-Amount")) * 1;
                        ITDed itDed14=new ITDed();
                        itDed14.setName(jsonObject1.getJSONObject("Earnings").getString("EarningsType"));
                        itDed14.setAmount(String.format("%.2f", d14));
                        earnings.add(itDed14);
                        break;



                }

            }
            // Runs even when the earnings array is empty, binding an adapter with no rows.
            showEarnings(earnings);

            // Created only after the earnings list is bound; if an earlier step throws, the field
            // keeps whatever the previous call left, or null on the first call.
            deductions = new ArrayList<>();
            int countDeduction =  deductionArray.length();
            // Same per-entry steps as the earnings loop, but read from a Deductions object in
            // which DeductionType, Total and May-Amount are all required.
            for (int i = 0; i < countDeduction; i++) {
                JSONObject jsonObject2 = deductionArray.getJSONObject(i);
                String deductionType = jsonObject2.getJSONObject("Deductions").getString("DeductionType").trim();
                String basic1=jsonObject2.getJSONObject("Deductions").getString("Total");



                LinearLayout deductionList1 = view.findViewById(R.id.deductionList);

                // Deduction entries from index 10 on share the last case, so every entry is
                // added to the list.
                switch (i) {



                    // A May-Amount of "250.5" parses to 250.5 and is stored as "250.50"; rounding
                    // to two places turns "99.999" into "100.00".
                    case 0:
                        double d=Double.parseDouble(jsonObject2.getJSONObject("Deductions").getString("May-Amount")) * 1;
                        ITDed itDed=new ITDed();
                        itDed.setName(jsonObject2.getJSONObject("Deductions").getString("DeductionType"));
                        itDed.setAmount(String.format("%.2f", d));
                        deductions.add(itDed);
                        break;
                    case 1:
                        double d1=Double.parseDouble(jsonObject2.getJSONObject("Deductions").getString("May-Amount")) * 1;
                        ITDed itDed1=new ITDed();
                        itDed1.setName(jsonObject2.getJSONObject("Deductions").getString("DeductionType"));
                        itDed1.setAmount(String.format("%.2f", d1));
                        deductions.add(itDed1);
                        break;
                    case 2:
                        double d2=Double.parseDouble(jsonObject2.getJSONObject("Deductions").getString("May-Amount")) * 1;
                        ITDed itDed2=new ITDed();
                        itDed2.setName(jsonObject2.getJSONObject("Deductions").getString("DeductionType"));
                        itDed2.setAmount(String.format("%.2f", d2));
                        deductions.add(itDed2);
                        break;
                    case 3:
                        double d3=Double.parseDouble(jsonObject2.getJSONObject("Deductions").getString("May-Amount")) * 1;
                        ITDed itDed3=new ITDed();
                        itDed3.setName(jsonObject2.getJSONObject("Deductions").getString("DeductionType"));
                        itDed3.setAmount(String.format("%.2f", d3));
                        deductions.add(itDed3);
                        break;
                    case 4:
                        double d4=Double.parseDouble(jsonObject2.getJSONObject("Deductions").getString("May-Amount")) * 1;
                        ITDed itDed4=new ITDed();
                        itDed4.setName(jsonObject2.getJSONObject("Deductions").getString("DeductionType"));
                        itDed4.setAmount(String.format("%.2f", d4));
                        deductions.add(itDed4);
                        break;
                    case 5:
                        double d5=Double.parseDouble(jsonObject2.getJSONObject("Deductions").getString("May-Amount")) * 1;
                        ITDed itDed5=new ITDed();
                        itDed5.setName(jsonObject2.getJSONObject("Deductions").getString("DeductionType"));
                        itDed5.setAmount(String.format("%.2f", d5));
                        deductions.add(itDed5);
                        break;
                    case 6:
                        double d6=Double.parseDouble(jsonObject2.getJSONObject("Deductions").getString("May-Amount")) * 1;
                        ITDed itDed6=new ITDed();
                        itDed6.setName(jsonObject2.getJSONObject("Deductions").getString("DeductionType"));
                        itDed6.setAmount(String.format("%.2f", d6));
                        deductions.add(itDed6);
                        break;
                    case 7:
                        double d7=Double.parseDouble(jsonObject2.getJSONObject("Deductions").getString("May-Amount")) * 1;
                        ITDed itDed7=new ITDed();
                        itDed7.setName(jsonObject2.getJSONObject("Deductions").getString("DeductionType"));
                        itDed7.setAmount(String.format("%.2f", d7));
                        deductions.add(itDed7);
                        break;
                    case 8:
                        double d8=Double.parseDouble(jsonObject2.getJSONObject("Deductions").getString("May-Amount")) * 1;
                        ITDed itDed8=new ITDed();
                        itDed8.setName(jsonObject2.getJSONObject("Deductions").getString("DeductionType"));
                        itDed8.setAmount(String.format("%.2f", d8));
                        deductions.add(itDed8);
                        break;
                    case 9:
                        double d9=Double.parseDouble(jsonObject2.getJSONObject("Deductions").getString("May-Amount")) * 1;
                        ITDed itDed9=new ITDed();
                        itDed9.setName(jsonObject2.getJSONObject("Deductions").getString("DeductionType"));
                        itDed9.setAmount(String.format("%.2f", d9));
                        deductions.add(itDed9);
                        break;

                    case 10:
                    // default sends index 11 and above here, so 15 deductions fill cases 0 to 9
                    // once each and this branch five times, for indices 10 to 14.
                    default:
                        double d10=Double.parseDouble(jsonObject2.getJSONObject("Deductions").getString("May-Amount")) * 1;
                        ITDed itDed10=new ITDed();
                        itDed10.setName(jsonObject2.getJSONObject("Deductions").getString("DeductionType"));
                        itDed10.setAmount(String.format("%.2f", d10));
                        deductions.add(itDed10);
                        break;

                }

            }
            // Reached only when every deduction entry parsed; an empty deductions array still
            // binds an empty adapter.
            showDeductions(deductions);
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        // The view is returned even after a parse error, with the heading set and any list that
        // was not reached left without an adapter.
        return view;
    }
    /**
     * Binds the given rows to earningsListView through a new ITDadapter built on the host
     * activity, so it needs earningsListView to be assigned already.
     */
    private void showEarnings(List<ITDed> itDeds){
//Adding adapter to listview
        Log.i("itdedList1",""+itDeds.size());
        ITDadapter itDadapter = new ITDadapter(getActivity(), itDeds);
        earningsListView.setAdapter(itDadapter);
        // Called after setAdapter, so the helper receives the list view with the new rows already
        // bound.
        PNBUtils.setListViewHeightBasedOnItems(earningsListView);
    }

    /**
     * Same steps as showEarnings, applied to deductionListView; the two differ only in the target
     * field and the log tag.
     */
    private void showDeductions(List<ITDed> itDeds){
//Adding adapter to listview
        Log.i("itdedList2",""+itDeds.size());
        ITDadapter itDadapter = new ITDadapter(getActivity(), itDeds);
        deductionListView.setAdapter(itDadapter);
        // As above, the list view is handed to the helper only once its adapter is in place.
        PNBUtils.setListViewHeightBasedOnItems(deductionListView);
    }
}
