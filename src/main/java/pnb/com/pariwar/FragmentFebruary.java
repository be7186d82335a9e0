/*
 * Shows one month's earnings and deductions for a financial year, using a JSON string passed in
 * the fragment's arguments. onCreateView inflates the layout, hides three card views and sets the
 * year heading. It then parses the JSON and turns each entry of response.earnings and
 * response.deductions into an ITDed holding the entry's label and its "February-Amount" to two
 * decimals. Each list is handed to a bind method that sets an ITDadapter on its ListView and
 * resizes it through PNBUtils. Earnings are bound before deductions are walked, so a bad deduction
 * entry still leaves the earnings list on screen.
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
 * Builds its whole view in onCreateView from the argument bundle, so the bundle must carry
 * mFirstDate, mLastDate and mJson before the fragment is shown. getArguments() is dereferenced
 * without a check.
 */
public class FragmentFebruary extends Fragment {

    /**
     * Heading that shows the financial year range built from the two date arguments.
     */
    private TextView yearText;
    /**
     * Assigned in onCreateView before any JSON is read, so the bind methods can rely on them being
     * set when they run.
     */
    ListView earningsListView, deductionsListView;
    /**
     * Rebuilt from scratch on every onCreateView, so recreating the view never appends rows to an
     * earlier list.
     */
    List<ITDed> earningsList, deductionsList;

    /**
     * Returns the inflated view in every path: with only the heading when mJson is absent or
     * unparseable, and with both lists or only earnings depending on how far parsing gets.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Stays null unless mJson parses, and that null is what triggers the early return below.
        JSONObject jsonObject = null;

        View rootview = inflater.inflate(R.layout.view_pager_data, null);
        // A missing key gives null here, and string concatenation then shows the word "null" in
        // the heading instead of failing.
        String firstDate = getArguments().getString("mFirstDate");
        String lastDate = getArguments().getString("mLastDate");
        // Whole JSON document for the month; it is parsed once here and only read after that.
        String mJson = getArguments().getString("mJson");


        this.earningsListView = rootview.findViewById(R.id.listView_earnings);
        this.deductionsListView = rootview.findViewById(R.id.listView_ded);

        // The three card views are hidden on every call, whatever the JSON holds, so only the
        // earnings and deduction lists and the heading can appear.
        CardView deductionCardView = rootview.findViewById(R.id.ITDeductionCardView);
        deductionCardView.setVisibility(View.GONE);

        CardView earnings_cardView = rootview.findViewById(R.id.card_view_earning_inner);
        earnings_cardView.setVisibility(View.GONE);

        CardView invest_cardView = rootview.findViewById(R.id.investment_cardView);
        invest_cardView.setVisibility(View.GONE);

        // A malformed mJson is logged and swallowed, leaving jsonObject null so the method falls
        // through to the early return.
        try {
            if (mJson != null) {
                jsonObject = new JSONObject(mJson);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        yearText = rootview.findViewById(R.id.yearTxt);
        // No space follows the colon and a hyphen joins the two arguments, so firstDate "A" and
        // lastDate "B" give "Financial Year :A-B".
        yearText.setText("Financial Year :" + firstDate + "-" + lastDate);

        // Without parsed JSON both list views keep no adapter and show no rows.
        if (jsonObject == null) {
            return rootview;
        }

        try {
            // earnings and deductions must both sit under "response"; a missing key throws before
            // either list is bound.
            JSONArray earnings = jsonObject.getJSONObject("response").getJSONArray("earnings");
            // Reads entry 0 only for the log line; an empty earnings array logs an empty type.
            String type = earnings.length() > 0 ? earnings.getJSONObject(0).getJSONObject("Earnings").getString("EarningsType") : "";
            JSONArray deductions = jsonObject.getJSONObject("response").getJSONArray("deductions");;
            // investments is never read after this, so a missing key leaves it null.
            JSONArray investments = jsonObject.getJSONObject("response").optJSONArray("ITInvestments");;

            Log.i("json",""+type);


            // Read once for the loop bound. An empty earnings array skips the loop and binds an
            // empty list.
            int e = earnings.length();

             // Rows are appended in array order, so the list shows earnings in the same order the
             // server sends them.
             earningsList=new ArrayList<>();
             List<ITDed> itdedList = new ArrayList<>(e);

            for (int j = 0; j < e; j++) {

                // Throws JSONException if an array element is not an object. That aborts the rest
                // of the parsing, and neither list is bound.
                JSONObject data_earnings = earnings.getJSONObject(j);

                // Both the inner "Earnings" object and its EarningsType are required here. A
                // missing one throws before this entry is added.
                String EarningsType = data_earnings.getJSONObject("Earnings").getString("EarningsType").trim();
                String TotalEarn = data_earnings.getJSONObject("Earnings").getString("Total");

                LinearLayout listRelativeLayout = rootview.findViewById(R.id.itList);

                // Reset for each entry, so no amount carries over from the previous position.
                double values = 0;

                // Every case does the same work. Entries past position 14 are handled by the
                // default label shared with case 14.
                switch (j) {


                    case 0:

                        // "February-Amount" must be a string that Double.parseDouble accepts, e.g.
                        // "1234.5". A value it cannot parse throws NumberFormatException, which
                        // the handler below catches along with JSONException.
                        String Int_OfDeposit = data_earnings.getJSONObject("Earnings").getString("February-Amount");

                        // Multiplying by 1 leaves the parsed value unchanged, so "1234.5" becomes
                        // 1234.5 and then "1234.50" after formatting.
                        values = Double.parseDouble(Int_OfDeposit) * 1;
                        ITDed itDedInterest_of_deposit = new ITDed();
                        // The label goes into name and the formatted amount into
                        // amount. The label is re-read untrimmed, so surrounding spaces from
                        // the server stay visible.
                        itDedInterest_of_deposit.setName(data_earnings.getJSONObject("Earnings").getString("EarningsType"));
                        // String.format uses the device's default locale, so the decimal separator
                        // can be a comma on some devices. For example, 1234.5 may show as
                        // "1234,50".
                        itDedInterest_of_deposit.setAmount(String.format("%.2f", values));

                        // Each branch appends exactly one row, so earningsList ends with one row
                        // per array element.
                        earningsList.add(itDedInterest_of_deposit);
                        break;

                    case 1:

                        // Android's org.json getString turns a numeric JSON value into its string
                        // form, so the amount may arrive as a JSON number or as a string.
                        String InterestOfDomesticSB = data_earnings.getJSONObject("Earnings").getString("February-Amount");

                        values = Double.parseDouble(InterestOfDomesticSB) * 1;

                        ITDed itDedInterestOfDomesticSB = new ITDed();
                        itDedInterestOfDomesticSB.setName(data_earnings.getJSONObject("Earnings").getString("EarningsType"));
                        itDedInterestOfDomesticSB.setAmount(String.format("%.2f", values));

                        earningsList.add(itDedInterestOfDomesticSB);
                        break;

                    case 2:

                        String OtherIncome = data_earnings.getJSONObject("Earnings").getString("February-Amount");

                        values = Double.parseDouble(OtherIncome) * 1;

                        ITDed ItDedOtherIncome = new ITDed();
                        ItDedOtherIncome.setName(data_earnings.getJSONObject("Earnings").getString("EarningsType"));
                        ItDedOtherIncome.setAmount(String.format("%.2f", values));

                        earningsList.add(ItDedOtherIncome);
                        break;

                    case 3:

                        String branchtransfer = data_earnings.getJSONObject("Earnings").getString("February-Amount");

                        values = Double.parseDouble(branchtransfer) * 1;

                        ITDed itDedBranchTransfer = new ITDed();
                        itDedBranchTransfer.setName(data_earnings.getJSONObject("Earnings").getString("EarningsType"));
                        itDedBranchTransfer.setAmount(String.format("%.2f", values));

                        earningsList.add(itDedBranchTransfer);
                        break;

                    case 4:

                        String basic = data_earnings.getJSONObject("Earnings").getString("February-Amount");

                        values = Double.parseDouble(basic) * 1;

                        ITDed ItDedBasic = new ITDed();
                        ItDedBasic.setName(data_earnings.getJSONObject("Earnings").getString("EarningsType"));
                        ItDedBasic.setAmount(String.format("%.2f", values));

                        earningsList.add(ItDedBasic);
                        break;

                    case 5:

                        String PGDA = data_earnings.getJSONObject("Earnings").getString("February-Amount");

                        values = Double.parseDouble(PGDA) * 1;

                        ITDed ItDedPGDA = new ITDed();
                        ItDedPGDA.setName(data_earnings.getJSONObject("Earnings").getString("EarningsType"));
                        ItDedPGDA.setAmount(String.format("%.2f", values));

                        earningsList.add(ItDedPGDA);
                        break;

                    case 6:

                        String HRA = data_earnings.getJSONObject("Earnings").getString("February-Amount");

                        values = Double.parseDouble(HRA) * 1;

                        ITDed ItDedHRA = new ITDed();
                        ItDedHRA.setName(data_earnings.getJSONObject("Earnings").getString("EarningsType"));
                        ItDedHRA.setAmount(String.format("%.2f", values));

                        earningsList.add(ItDedHRA);
                        break;

                    case 7:

                        String MA = data_earnings.getJSONObject("Earnings").getString("February-Amount");

                        values = Double.parseDouble(MA) * 1;

                        ITDed ItDedMA = new ITDed();
                        ItDedMA.setName(data_earnings.getJSONObject("Earnings").getString("EarningsType"));
                        ItDedMA.setAmount(String.format("%.2f", values));

                        earningsList.add(ItDedMA);
                        break;

                    case 8:

                        String PL = data_earnings.getJSONObject("Earnings").getString("February-Amount");

                        values = Double.parseDouble(PL) * 1;

                        ITDed ItDedPL = new ITDed();
                        ItDedPL.setName(data_earnings.getJSONObject("Earnings").getString("EarningsType"));
                        ItDedPL.setAmount(String.format("%.2f", values));

                        earningsList.add(ItDedPL);
                        break;

                    case 9:

                        String SPAY = data_earnings.getJSONObject("Earnings").getString("February-Amount");

                        values = Double.parseDouble(SPAY) * 1;

                        ITDed ItDedSPAY = new ITDed();
                        ItDedSPAY.setName(data_earnings.getJSONObject("Earnings").getString("EarningsType"));
                        ItDedSPAY.setAmount(String.format("%.2f", values));

                        earningsList.add(ItDedSPAY);
                        break;

                    case 10:

                        String DA = data_earnings.getJSONObject("Earnings").getString("February-Amount");

                        values = Double.parseDouble(DA) * 1;

                        ITDed ItDedDA = new ITDed();
                        ItDedDA.setName(data_earnings.getJSONObject("Earnings").getString("EarningsType"));
                        ItDedDA.setAmount(String.format("%.2f", values));

                        earningsList.add(ItDedDA);
                        break;

                    case 11:

                        String IR = data_earnings.getJSONObject("Earnings").getString("February-Amount");

                        values = Double.parseDouble(IR) * 1;

                        ITDed ItDedIR = new ITDed();
                        ItDedIR.setName(data_earnings.getJSONObject("Earnings").getString("EarningsType"));
                        ItDedIR.setAmount(String.format("%.2f", values));

                        earningsList.add(ItDedIR);
                        break;

                    case 12:

                        String CEA = data_earnings.getJSONObject("Earnings").getString("February-Amount");

                        values = Double.parseDouble(CEA) * 1;

                        ITDed ItDedCEA = new ITDed();
                        ItDedCEA.setName(data_earnings.getJSONObject("Earnings").getString("EarningsType"));
                        ItDedCEA.setAmount(String.format("%.2f", values));

                        earningsList.add(ItDedCEA);
                        break;

                    case 13:

                        String CONVEYANCE = data_earnings.getJSONObject("Earnings").getString("February-Amount");

                        values = Double.parseDouble(CONVEYANCE) * 1;

                        ITDed ItDedCONVEYANCE = new ITDed();
                        ItDedCONVEYANCE.setName(data_earnings.getJSONObject("Earnings").getString("EarningsType"));
                        ItDedCONVEYANCE.setAmount(String.format("%.2f", values));

                        earningsList.add(ItDedCONVEYANCE);
                        break;

                    case 14:
                    default:

                        // Any position from 14 up lands here. The reads are the same as in every
                        // other case, so a longer earnings array just adds more rows.
                        String EDUALLOWANCE = data_earnings.getJSONObject("Earnings").getString("February-Amount");

                        values = Double.parseDouble(EDUALLOWANCE) * 1;

                        ITDed ItDedEDUALLOWANCE = new ITDed();
                        ItDedEDUALLOWANCE.setName(data_earnings.getJSONObject("Earnings").getString("EarningsType"));
                        ItDedEDUALLOWANCE.setAmount(String.format("%.2f", values));

                        earningsList.add(ItDedEDUALLOWANCE);
                        break;


                }


            }
            // Earnings are bound here, before the deduction loop. An exception while reading a
            // deduction amount leaves this list displayed and skips only the deductions binding.
            bindEarningsAdapter(earningsList);

            /*********************************************json for deductions**************************************/

             deductionsList = new ArrayList<>();

            // The deductions array was already fetched before the earnings loop, so a missing key
            // there would have thrown before earnings were bound.
            int d = deductions.length();

            for (int k = 0; k < d; k++) {

                // A non-object element throws JSONException. The catch below drops the rest of the
                // deductions, and the earnings stay shown.
                JSONObject data_deductions = deductions.getJSONObject(k);

                // Requires the inner "Deductions" object and its DeductionType, mirroring the
                // earnings entries. Either one missing aborts the remaining deductions.
                String DeductionType = data_deductions.getJSONObject("Deductions").getString("DeductionType").trim();
                String TotalDeductions = data_deductions.getJSONObject("Deductions").getString("Total");

                LinearLayout listRelativeLayout = rootview.findViewById(R.id.deductionList);

                double values = 0;

                // Deductions past position 10 are handled by the default label shared with
                // case 10.
                switch (k) {


                    case 0:

                        String Tax = data_deductions.getJSONObject("Deductions").getString("February-Amount");

                        // Tracing a value: "250" parses to 250.0 and is stored as "250.00". A
                        // negative string such as "-12.345" parses and rounds to "-12.35",
                        // assuming the locale uses a period as the decimal separator.
                        values = Double.parseDouble(Tax) * 1;
                        ITDed itDedTax = new ITDed();
                        itDedTax.setName(data_deductions.getJSONObject("Deductions").getString("DeductionType"));
                        itDedTax.setAmount(String.format("%.2f", values));

                        // The label is re-read without trim, as in the earnings loop, so the row
                        // text matches the raw server string.
                        deductionsList.add(itDedTax);
                        break;

                    case 1:

                        String GPF = data_deductions.getJSONObject("Deductions").getString("February-Amount");

                        values = Double.parseDouble(GPF) * 1;

                        ITDed itDedGPF = new ITDed();
                        itDedGPF.setName(data_deductions.getJSONObject("Deductions").getString("DeductionType"));
                        itDedGPF.setAmount(String.format("%.2f", values));

                        deductionsList.add(itDedGPF);
                        break;

                    case 2:

                        String HBADed = data_deductions.getJSONObject("Deductions").getString("February-Amount");

                        values = Double.parseDouble(HBADed) * 1;

                        ITDed ItDedHBADed = new ITDed();
                        ItDedHBADed.setName(data_deductions.getJSONObject("Deductions").getString("DeductionType"));
                        ItDedHBADed.setAmount(String.format("%.2f", values));

                        deductionsList.add(ItDedHBADed);
                        break;

                    case 3:

                        String QuarterRent = data_deductions.getJSONObject("Deductions").getString("February-Amount");

                        values = Double.parseDouble(QuarterRent) * 1;

                        ITDed ItDedQuarterRent = new ITDed();
                        ItDedQuarterRent.setName(data_deductions.getJSONObject("Deductions").getString("DeductionType"));
                        ItDedQuarterRent.setAmount(String.format("%.2f", values));

                        deductionsList.add(ItDedQuarterRent);
                        break;

                    case 4:

                        String DepInAppraisalsChrgMind = data_deductions.getJSONObject("Deductions").getString("February-Amount");

                        values = Double.parseDouble(DepInAppraisalsChrgMind) * 1;

                        ITDed ItDedDepInAppraisalsChrgMind = new ITDed();
                        ItDedDepInAppraisalsChrgMind.setName(data_deductions.getJSONObject("Deductions").getString("DeductionType"));
                        ItDedDepInAppraisalsChrgMind.setAmount(String.format("%.2f", values));

                        deductionsList.add(ItDedDepInAppraisalsChrgMind);
                        break;

                    case 5:

                        String EduDed = data_deductions.getJSONObject("Deductions").getString("February-Amount");

                        values = Double.parseDouble(EduDed) * 1;

                        ITDed ItDedEduDed = new ITDed();
                        ItDedEduDed.setName(data_deductions.getJSONObject("Deductions").getString("DeductionType"));
                        ItDedEduDed.setAmount(String.format("%.2f", values));

                        deductionsList.add(ItDedEduDed);
                        break;

                    case 6:

                        String LOAN = data_deductions.getJSONObject("Deductions").getString("February-Amount");

                        values = Double.parseDouble(LOAN) * 1;

                        ITDed ItDedLOAN = new ITDed();
                        ItDedLOAN.setName(data_deductions.getJSONObject("Deductions").getString("DeductionType"));
                        ItDedLOAN.setAmount(String.format("%.2f", values));

                        deductionsList.add(ItDedLOAN);
                        break;

                    case 7:

                        String GISIPF = data_deductions.getJSONObject("Deductions").getString("February-Amount");

                        values = Double.parseDouble(GISIPF) * 1;

                        ITDed ItDedGISIPF = new ITDed();
                        ItDedGISIPF.setName(data_deductions.getJSONObject("Deductions").getString("DeductionType"));
                        ItDedGISIPF.setAmount(String.format("%.2f", values));

                        deductionsList.add(ItDedGISIPF);
                        break;

                    case 8:

                        String EDUCESS = data_deductions.getJSONObject("Deductions").getString("February-Amount");

                        values = Double.parseDouble(EDUCESS) * 1;

                        ITDed ItDedEDUCESS = new ITDed();
                        ItDedEDUCESS.setName(data_deductions.getJSONObject("Deductions").getString("DeductionType"));
                        ItDedEDUCESS.setAmount(String.format("%.2f", values));

                        deductionsList.add(ItDedEDUCESS);
                        break;

                    case 9:

                        String PTAX = data_deductions.getJSONObject("Deductions").getString("February-Amount");

                        values = Double.parseDouble(PTAX) * 1;

                        ITDed ItDedPTAX = new ITDed();
                        ItDedPTAX.setName(data_deductions.getJSONObject("Deductions").getString("DeductionType"));
                        ItDedPTAX.setAmount(String.format("%.2f", values));

                        deductionsList.add(ItDedPTAX);
                        break;

                    case 10:
                    default:

                        // Every deduction from position 10 onward is read here with the same keys,
                        // so extra entries become extra rows rather than being dropped.
                        String TDSSURCHARGE = data_deductions.getJSONObject("Deductions").getString("February-Amount");

                        values = Double.parseDouble(TDSSURCHARGE) * 1;

                        ITDed ItDedTDSSURCHARGE = new ITDed();
                        ItDedTDSSURCHARGE.setName(data_deductions.getJSONObject("Deductions").getString("DeductionType"));
                        ItDedTDSSURCHARGE.setAmount(String.format("%.2f", values));

                        deductionsList.add(ItDedTDSSURCHARGE);
                        break;


                }


            }
            // Reached only if every deduction entry parsed, since any exception inside the loop
            // jumps straight to the catch.
            bindDeductionsAdapter(deductionsList);

        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }



        // The same view object is returned whether parsing finished or stopped early. Whatever was
        // bound before the failure stays on it.
        return rootview;
    }

    /**
     * Wraps the list in an ITDadapter using the hosting activity as context. getActivity() is
     * called during onCreateView, while the fragment is attached, so it has an activity.
     */
    private void bindEarningsAdapter(List<ITDed> earningsList) {
        // Logs the row count, which equals the number of earnings entries read before binding.
        Log.i("itdedList1",""+earningsList.size());
        ITDadapter adapterEarnings = new ITDadapter(getActivity(), earningsList);
        // The height helper is called only after setAdapter, so the list view it is given already
        // holds the new rows.
        earningsListView.setAdapter(adapterEarnings);
        PNBUtils.setListViewHeightBasedOnItems(earningsListView);

    }

    /**
     * Same steps as bindEarningsAdapter, applied to the deductions list view. It is called only
     * after the whole deductions array has been read.
     */
    private void bindDeductionsAdapter(List<ITDed> deductionsList) {
        Log.i("itdedList2",""+deductionsList.size());

        ITDadapter adapterDeductions = new ITDadapter(getActivity(), deductionsList);
        // Replaces any adapter already on the list view, so calling this again shows only the
        // latest list.
        deductionsListView.setAdapter(adapterDeductions);
        PNBUtils.setListViewHeightBasedOnItems(deductionsListView);
    }



}
