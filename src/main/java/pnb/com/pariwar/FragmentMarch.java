/*
 * Builds one page that shows the March figures of a financial year from a JSON string passed in
 * the fragment arguments. onCreateView reads mFirstDate, mLastDate and mJson, hides three cards of
 * the view_pager_data layout and writes the year label. It then walks response.earnings and
 * response.deductions and turns each entry's type and March-Amount into an ITDed row. Each
 * finished list goes to showEarnings or showDeductions, which attach an ITDadapter to the matching
 * ListView and then call PNBUtils.setListViewHeightBasedOnItems. The list views are stored in
 * fields before either show method runs, and both show methods depend on that order.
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
 * The fragment needs an arguments bundle holding the three string keys read in onCreateView.
 * getArguments() returns null when no bundle was set, and the first getString call would then
 * throw a NullPointerException before any view is returned.
 */
public class FragmentMarch extends Fragment {
    private TextView yearText;
    /**
     * Both list views are assigned in onCreateView and read by showEarnings and showDeductions, so
     * those methods must only run after the lookups below.
     */
    ListView earningsListView, deductionsListView;
    /**
     * Both lists are rebuilt from scratch on every onCreateView. A list stays null, or keeps its
     * previous contents, if parsing fails before its new ArrayList is created.
     */
    List<ITDed> earningsList, deductionsList;

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout params declared on the layout's root
        // element are not applied to the returned view.
        View rootView = inflater.inflate (R.layout.view_pager_data, null);

        // Bundle.getString returns null for a missing key. A null date still reaches the label
        // below and shows as the text "null", while a null mJson is handled when parsing.
        String mFirstDate = getArguments ().getString ("mFirstDate");
        String mLastDate = getArguments ().getString ("mLastDate");
        String mJson = getArguments ().getString ("mJson");

        earningsListView = (ListView) rootView.findViewById (R.id.listView_earnings);
        deductionsListView = (ListView) rootView.findViewById (R.id.listView_ded);

        // The three cards belong to the shared layout but carry nothing on this page, so they are
        // hidden before any data is bound.
        CardView ITdeductionCard = rootView.findViewById (R.id.ITDeductionCardView);
        ITdeductionCard.setVisibility (View.GONE);

        CardView EarningCard = rootView.findViewById (R.id.card_view_earning_inner);
        EarningCard.setVisibility (View.GONE);

        CardView InvestmentCard = rootView.findViewById (R.id.investment_cardView);
        InvestmentCard.setVisibility (View.GONE);

        // The JSON is parsed once here. On a parse error the stack trace is printed and jobj1
        // is left as an empty object.
        JSONObject jobj1= null;
        try {
            // A null mJson is parsed as "{}". It therefore ends up like a parse failure: an empty
            // object whose missing "response" key stops both lists below.
            jobj1 = new JSONObject(mJson == null ? "{}" : mJson);
        } catch (JSONException e) {
            e.printStackTrace();
            jobj1 = new JSONObject();
        }

        yearText = (TextView) rootView.findViewById (R.id.yearTxt);
        // String concatenation turns a null date into "null", so a missing argument shows up in
        // the label instead of throwing.
        yearText.setText ("Financial Year :"+mFirstDate+"-"+mLastDate);

        // JSONException and NumberFormatException are caught. If mJson failed to parse, jobj1 is
        // empty here and the missing "response" key throws JSONException. A non-numeric
        // "March-Amount" throws NumberFormatException, which is caught the same way.
        try {

            // "response" must be a JSON object and "earnings" a JSON array. If either is missing
            // or of another type, JSONException is thrown before any list is shown.
            JSONArray jDataArray = jobj1.getJSONObject("response").getJSONArray("earnings");
            // An empty "earnings" array leaves the logged type empty and parsing continues.
            String json = jDataArray.length() > 0 ? jDataArray.getJSONObject(0).getJSONObject("Earnings").getString("EarningsType") : "";
            // The deductions array is fetched before the earnings loop runs. A missing
            // "deductions" array therefore also keeps the earnings list from being shown.
            JSONArray jsonArray2 = jobj1.getJSONObject("response").getJSONArray("deductions");
            // The "ITInvestments" key is optional here. This view does not use it, so it may be
            // null.
            JSONArray jsonArray3 = jobj1.getJSONObject("response").optJSONArray("ITInvestments");
            // This logs only the first earnings type, if there is one.
            Log.i ("json", json+"");
            // jArrlen is reused for the deductions array further down, after the earnings loop no
            // longer needs it.
            int jArrlen = jDataArray.length();

            // Rows are added in array order, one per entry, so row i of the list matches entry i
            // of "earnings".
            earningsList = new ArrayList<ITDed> ();
            ITDed ituser1;

            List<String> chartText = new ArrayList<>(jArrlen);
            // Every index runs the same steps whichever case it lands in, so the loop produces
            // exactly jArrlen rows when no entry fails.
            for(int i = 0; i < jArrlen; i++) {
                {

                    JSONObject jsonObject = jDataArray.getJSONObject(i);
                    // Each entry needs an "Earnings" object with "EarningsType" and "Total".
                    // getString throws JSONException when either is absent, and that abandons both
                    // lists, because showEarnings and the deductions loop come after this loop.
                    String str_movies = jsonObject.getJSONObject("Earnings").getString("EarningsType").trim();
                    String totalAmt = jsonObject.getJSONObject("Earnings").getString("Total");
                    LinearLayout layout = rootView.findViewById(R.id.itList);
                    // Index 14 and every later index share the last case, so every entry adds a
                    // row.
                    switch(i) {

                        case 0: {


                            // getString returns the text of a JSON string or number, so both
                            // "1234.5" and 1234.5 parse. Text such as "N/A", or a missing key,
                            // throws and ends all parsing, as described at the catch below.
                            double d = Double.parseDouble(jsonObject.getJSONObject("Earnings").getString("March-Amount"));
                            double d1 = (1 * d);

                            ituser1 = new ITDed ();
                            // The type label goes into setName and the formatted amount
                            // into setAmount. Any reader of ITDed has to use the same
                            // pairing.
                            ituser1.setName (jsonObject.getJSONObject("Earnings").getString("EarningsType"));
                            // %.2f rounds half-up to two places in the default locale. For
                            // example, 1234.5 gives "1234.50" and 99.999 gives "100.00", and in a
                            // locale with a comma separator the text becomes "1234,50".
                            ituser1.setAmount (String.format("%.2f", d1));
                            earningsList.add (ituser1);
                        }

                        break;
                        // Cases 1 to 13 and the default repeat case 0 step for step. A change to
                        // how an earnings row is built has to be made in every case, or rows at
                        // different indexes will differ.
                        case 1: {


                            double d = Double.parseDouble(jsonObject.getJSONObject("Earnings").getString("March-Amount"));
                            double d1 = (1 * d);

                            ituser1 = new ITDed ();
                            ituser1.setName (jsonObject.getJSONObject("Earnings").getString("EarningsType"));
                            ituser1.setAmount (String.format("%.2f", d1));
                            earningsList.add (ituser1);
                        }
                        break;
                        case 2: {


                            double d = Double.parseDouble(jsonObject.getJSONObject("Earnings").getString("March-Amount"));
                            double d1 = (1 * d);

                            ituser1 = new ITDed ();
                            ituser1.setName (jsonObject.getJSONObject("Earnings").getString("EarningsType"));
                            ituser1.setAmount (String.format("%.2f", d1));
                            earningsList.add (ituser1);
                        }
                        break;
                        case 3: {


                            double d = Double.parseDouble(jsonObject.getJSONObject("Earnings").getString("March-Amount"));
                            double d1 = (1 * d);

                            ituser1 = new ITDed ();
                            ituser1.setName (jsonObject.getJSONObject("Earnings").getString("EarningsType"));
                            ituser1.setAmount (String.format("%.2f", d1));
                            earningsList.add (ituser1);
                        }

                        break;
                        case 4: {


                            double d = Double.parseDouble(jsonObject.getJSONObject("Earnings").getString("March-Amount"));
                            double d1 = (1 * d);

                            ituser1 = new ITDed ();
                            ituser1.setName (jsonObject.getJSONObject("Earnings").getString("EarningsType"));
                            ituser1.setAmount (String.format("%.2f", d1));
                            earningsList.add (ituser1);
                        }
                        break;
                        case 5: {


                            double d = Double.parseDouble(jsonObject.getJSONObject("Earnings").getString("March-Amount"));
                            double d1 = (1 * d);

                            ituser1 = new ITDed ();
                            ituser1.setName (jsonObject.getJSONObject("Earnings").getString("EarningsType"));
                            ituser1.setAmount (String.format("%.2f", d1));
                            earningsList.add (ituser1);
                        }
                        break;
                        case 6: {


                            double d = Double.parseDouble(jsonObject.getJSONObject("Earnings").getString("March-Amount"));
                            double d1 = (1 * d);

                            ituser1 = new ITDed ();
                            ituser1.setName (jsonObject.getJSONObject("Earnings").getString("EarningsType"));
                            ituser1.setAmount (String.format("%.2f", d1));
                            earningsList.add (ituser1);
                        }
                        break;
                        case 7: {


                            double d = Double.parseDouble(jsonObject.getJSONObject("Earnings").getString("March-Amount"));
                            double d1 = (1 * d);

                            ituser1 = new ITDed ();
                            ituser1.setName (jsonObject.getJSONObject("Earnings").getString("EarningsType"));
                            ituser1.setAmount (String.format("%.2f", d1));
                            earningsList.add (ituser1);
                        }
                        break;
                        case 8: {


                            double d = Double.parseDouble(jsonObject.getJSONObject("Earnings").getString("March-Amount"));
                            double d1 = (1 * d);

                            ituser1 = new ITDed ();
                            ituser1.setName (jsonObject.getJSONObject("Earnings").getString("EarningsType"));
                            ituser1.setAmount (String.format("%.2f", d1));
                            earningsList.add (ituser1);
                        }
                        break;
                        case 9: {


                            double d = Double.parseDouble(jsonObject.getJSONObject("Earnings").getString("March-Amount"));
                            double d1 = (1 * d);

                            ituser1 = new ITDed ();
                            ituser1.setName (jsonObject.getJSONObject("Earnings").getString("EarningsType"));
                            ituser1.setAmount (String.format("%.2f", d1));
                            earningsList.add (ituser1);
                        }
                        break;
                        case 10: {


                            double d = Double.parseDouble(jsonObject.getJSONObject("Earnings").getString("March-Amount"));
                            double d1 = (1 * d);

                            ituser1 = new ITDed ();
                            ituser1.setName (jsonObject.getJSONObject("Earnings").getString("EarningsType"));
                            ituser1.setAmount (String.format("%.2f", d1));
                            earningsList.add (ituser1);
                        }
                        break;
                        case 11: {


                            double d = Double.parseDouble(jsonObject.getJSONObject("Earnings").getString("March-Amount"));
                            double d1 = (1 * d);

                            ituser1 = new ITDed ();
                            ituser1.setName (jsonObject.getJSONObject("Earnings").getString("EarningsType"));
                            ituser1.setAmount (String.format("%.2f", d1));
                            earningsList.add (ituser1);
                        }
                        break;
                        case 12: {


                            double d = Double.parseDouble(jsonObject.getJSONObject("Earnings").getString("March-Amount"));
                            double d1 = (1 * d);

                            ituser1 = new ITDed ();
                            ituser1.setName (jsonObject.getJSONObject("Earnings").getString("EarningsType"));
                            ituser1.setAmount (String.format("%.2f", d1));
                            earningsList.add (ituser1);
                        }
                        break;
                        case 13: {


                            double d = Double.parseDouble(jsonObject.getJSONObject("Earnings").getString("March-Amount"));
                            double d1 = (1 * d);

                            ituser1 = new ITDed ();
                            ituser1.setName (jsonObject.getJSONObject("Earnings").getString("EarningsType"));
                            ituser1.setAmount (String.format("%.2f", d1));
                            earningsList.add (ituser1);
                        }
                        break;
                        case 14: default: {


                            double d = Double.parseDouble(jsonObject.getJSONObject("Earnings").getString("March-Amount"));
                            double d1 = (1 * d);

                            ituser1 = new ITDed ();
                            ituser1.setName (jsonObject.getJSONObject("Earnings").getString("EarningsType"));
                            ituser1.setAmount (String.format("%.2f", d1));
                            earningsList.add (ituser1);
                        }
                        break;
                    }
                }



            }
            // This call is reached only after every earnings entry has parsed. An exception midway
            // leaves the earnings ListView without an adapter.
            showEarnings(earningsList);
             // The deduction rows are collected into a new list, so earnings rows already handed
             // to the adapter are not touched.
             deductionsList = new ArrayList<ITDed>();
            ITDed ituser2;
            // The length now refers to the deductions array fetched earlier. An empty array gives
            // zero iterations and an empty deductions list that is still shown.
            jArrlen = jsonArray2.length();
            for(int i = 0; i < jArrlen; i++) {
                {
                    JSONObject jsonObject = jsonArray2.getJSONObject(i);
                    // Each entry needs a "Deductions" object with "DeductionType" and "Total". A
                    // missing key throws JSONException, and the earnings list stays shown because
                    // it was already bound.
                    String str_movies = jsonObject.getJSONObject("Deductions").getString("DeductionType").trim();
                    String totalAmtDeduction = jsonObject.getJSONObject("Deductions").getString("Total");

                    LinearLayout layout = rootView.findViewById(R.id.deductionList);
                    // Index 10 and every later index share the last case, so every deduction entry
                    // adds a row.
                    switch(i) {
                        case 0: {

                            // Amounts are read from the "March-Amount" key of "Deductions", with
                            // the same parsing rules as the earnings amounts. A non-numeric value
                            // throws NumberFormatException.
                            double ded = Double.parseDouble(jsonObject.getJSONObject("Deductions").getString("March-Amount"));
                            double ded1 = (1 * ded);
                            ituser2 = new ITDed ();
                            ituser2.setName (jsonObject.getJSONObject("Deductions").getString("DeductionType"));
                            // This uses the same two-decimal, locale-dependent formatting as the
                            // earnings rows, so 250 is shown as "250.00".
                            ituser2.setAmount (String.format("%.2f", ded1));
                            deductionsList.add (ituser2);

                        }
                        break;
                        // Cases 1 to 9 and the default repeat case 0 step for step, so an edit to
                        // how a deduction row is built belongs in every case.
                        case 1: {

                            double ded = Double.parseDouble(jsonObject.getJSONObject("Deductions").getString("March-Amount"));
                            double ded1 = (1 * ded);
                            ituser2 = new ITDed ();
                            ituser2.setName (jsonObject.getJSONObject("Deductions").getString("DeductionType"));
                            ituser2.setAmount (String.format("%.2f", ded1));
                            deductionsList.add (ituser2);

                        }
                        break;
                        case 2: {

                            double ded = Double.parseDouble(jsonObject.getJSONObject("Deductions").getString("March-Amount"));
                            double ded1 = (1 * ded);
                            ituser2 = new ITDed ();
                            ituser2.setName (jsonObject.getJSONObject("Deductions").getString("DeductionType"));
                            ituser2.setAmount (String.format("%.2f", ded1));
                            deductionsList.add (ituser2);

                        }
                        break;
                        case 3: {

                            double ded = Double.parseDouble(jsonObject.getJSONObject("Deductions").getString("March-Amount"));
                            double ded1 = (1 * ded);
                            ituser2 = new ITDed ();
                            ituser2.setName (jsonObject.getJSONObject("Deductions").getString("DeductionType"));
                            ituser2.setAmount (String.format("%.2f", ded1));
                            deductionsList.add (ituser2);

                        }
                        break;
                        case 4: {

                            double ded = Double.parseDouble(jsonObject.getJSONObject("Deductions").getString("March-Amount"));
                            double ded1 = (1 * ded);
                            ituser2 = new ITDed ();
                            ituser2.setName (jsonObject.getJSONObject("Deductions").getString("DeductionType"));
                            ituser2.setAmount (String.format("%.2f", ded1));
                            deductionsList.add (ituser2);

                        }
                        break;
                        case 5: {

                            double ded = Double.parseDouble(jsonObject.getJSONObject("Deductions").getString("March-Amount"));
                            double ded1 = (1 * ded);
                            ituser2 = new ITDed ();
                            ituser2.setName (jsonObject.getJSONObject("Deductions").getString("DeductionType"));
                            ituser2.setAmount (String.format("%.2f", ded1));
                            deductionsList.add (ituser2);

                        }
                        break;
                        case 6: {

                            double ded = Double.parseDouble(jsonObject.getJSONObject("Deductions").getString("March-Amount"));
                            double ded1 = (1 * ded);
                            ituser2 = new ITDed ();
                            ituser2.setName (jsonObject.getJSONObject("Deductions").getString("DeductionType"));
                            ituser2.setAmount (String.format("%.2f", ded1));
                            deductionsList.add (ituser2);

                        }
                        break;
                        case 7: {

                            double ded = Double.parseDouble(jsonObject.getJSONObject("Deductions").getString("March-Amount"));
                            double ded1 = (1 * ded);
                            ituser2 = new ITDed ();
                            ituser2.setName (jsonObject.getJSONObject("Deductions").getString("DeductionType"));
                            ituser2.setAmount (String.format("%.2f", ded1));
                            deductionsList.add (ituser2);

                        }
                        break;
                        case 8: {

                            double ded = Double.parseDouble(jsonObject.getJSONObject("Deductions").getString("March-Amount"));
                            double ded1 = (1 * ded);
                            ituser2 = new ITDed ();
                            ituser2.setName (jsonObject.getJSONObject("Deductions").getString("DeductionType"));
                            ituser2.setAmount (String.format("%.2f", ded1));
                            deductionsList.add (ituser2);

                        }
                        break;
                        case 9: {

                            double ded = Double.parseDouble(jsonObject.getJSONObject("Deductions").getString("March-Amount"));
                            double ded1 = (1 * ded);
                            ituser2 = new ITDed ();
                            ituser2.setName (jsonObject.getJSONObject("Deductions").getString("DeductionType"));
                            ituser2.setAmount (String.format("%.2f", ded1));
                            deductionsList.add (ituser2);

                        }
                        break;
                        case 10: default: {

                            double ded = Double.parseDouble(jsonObject.getJSONObject("Deductions").getString("March-Amount"));
                            double ded1 = (1 * ded);
                            ituser2 = new ITDed ();
                            ituser2.setName (jsonObject.getJSONObject("Deductions").getString("DeductionType"));
                            ituser2.setAmount (String.format("%.2f", ded1));
                            deductionsList.add (ituser2);

                        }
                        break;

                    }
                }
            }
            // This call is reached only when both arrays parsed completely. If a deduction entry
            // fails, the earnings list is already shown and the deductions ListView stays empty.
            showDeductions(deductionsList);

        } catch (JSONException | NumberFormatException e) {
            // Only the stack trace is printed, and no message reaches the user. The layout is
            // still returned with the year label set and the cards hidden.
            e.printStackTrace();
        }

        // The view is returned on both the success and the failure path, so the page always shows
        // at least the year label.
        return rootView;
    }


    /**
     * This runs from onCreateView while the fragment is attached, so getActivity() supplies the
     * context handed to the adapter. The logged size lets the number of earnings rows be checked
     * at runtime.
     */
    private void showEarnings (List<ITDed> itUsers) {
        Log.i ("itdedList1", itUsers.size () + "");
        ITDadapter itDadapter = new ITDadapter (getActivity (), itUsers);
        earningsListView.setAdapter (itDadapter);
        // The adapter is attached before the PNBUtils call, so that call receives the list view
        // with its new items already in place.
        PNBUtils.setListViewHeightBasedOnItems (earningsListView);
    }

    /**
     * This mirrors showEarnings for the deductions list. The different log tag keeps the two row
     * counts apart in the log.
     */
    private void showDeductions (List<ITDed> itUsers) {
        Log.i ("itdedList2", itUsers.size () + "");
        ITDadapter itDadapter = new ITDadapter (getActivity (), itUsers);
        deductionsListView.setAdapter (itDadapter);
        // As with earnings, the PNBUtils call comes after setAdapter so it works on the list view
        // with the deduction rows attached.
        PNBUtils.setListViewHeightBasedOnItems (deductionsListView);


    }
}
