/*
 * Builds an income and tax summary screen from a JSON string passed in the fragment arguments.
 * onCreateView parses that string and turns four arrays under "response" (earnings, deductions,
 * ITInvestments and ITDeductions) into lists of ITDed items, each holding a type label and an
 * amount formatted to two decimals. After each list is built, a matching show method puts it on
 * its own ListView through an ITDadapter and then calls the PNBUtils height helper. The
 * HRAExemption, ProjectedAnnualSalary, EightyCCExemption and ConveyanceExemption values are
 * written straight into TextViews. All parsing shares one try block, so the first missing key or
 * non-numeric amount stops everything after it from being filled.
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

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the four ListViews and the lists shown in them as fields. All of them are assigned only
 * inside onCreateView, and the show methods read each list only through their parameter.
 */
public class TotalClassFragment extends Fragment {
    /**
     * Each ListView is looked up in onCreateView before any show method runs, because each show
     * method calls setAdapter on its ListView.
     */
    ListView itDeductionsListView, earningsListView, investmentsListView, deductionsListView;
    /**
     * Each list holds one ITDed per JSON array entry, in array order. A list stays null if parsing
     * stops before its section is reached, because it is only given a new ArrayList when that
     * section begins.
     */
    List<ITDed> earnings;
    List<ITDed> deductions;
    List<ITDed> itDeductions;
    List<ITDed> investments;
    List<String> itDeductionTypes;

    /**
     * Inflates, parses and fills the whole screen in one pass. The view is returned even when
     * parsing fails, and it then shows only the sections that were filled before the failure.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every findViewById below searches this view, so each id used here must exist in the
        // view_pager_data layout.
        View v = inflater.inflate(R.layout.view_pager_data, null);

        // getArguments() returns null for a fragment created without a Bundle, and this line then
        // throws. The code that creates the fragment must therefore set the arguments, including
        // the "mJson" string read below.
        String startDate = getArguments().getString("mFirstDate");
        String lastDate = getArguments().getString("mLastDate");
        // This JSON text is the only data source for the screen; nothing is fetched or loaded
        // here.
        String result = getArguments().getString("mJson");
        earningsListView = v.findViewById(R.id.listView_earnings);
        // listView_deductions is bound to the IT deductions list, while the ordinary deductions
        // use listView_ded. Swapping these ids would put each list in the other's place.
        itDeductionsListView = v.findViewById(R.id.listView_deductions);
        deductionsListView = v.findViewById(R.id.listView_ded);
        investmentsListView = v.findViewById(R.id.listView_investments);
        // The card is made visible before any parsing, so it appears even when the JSON is empty
        // or invalid.
        View FbpCv = v.findViewById(R.id.ITDeductionCardView);
        FbpCv.setVisibility(View.VISIBLE);
        JSONObject obj = null;

        try {
            obj = new JSONObject(result);

        } catch (JSONException e) {
            e.printStackTrace();
            // Left empty, the lookups below throw JSONException and the lists stay empty.
            obj = new JSONObject();
        }
        // The sections run in a fixed order: earnings, deductions, investments, HRA and annual
        // salary, IT deductions, then EightyCC and conveyance. A failure leaves every later
        // section unset, while earlier sections stay on screen. For example, a non-numeric Total
        // in the second deduction leaves the earnings list showing, but no deductions, investments
        // or text values.
        try {
            // Each entry of response.earnings must be an object that wraps an "Earnings" object
            // with "EarningsType" and "Total".
            JSONArray ssitArray = obj.getJSONObject("response").getJSONArray("earnings");
            // This value is used only for the log line; an empty earnings array logs an empty
            // string.
            String arrSSITStr0 = ssitArray.length() > 0 ? ssitArray.getJSONObject(0).getJSONObject("Earnings").getString("EarningsType") : "";
            // Both of these arrays are looked up before any earnings item is built, so a missing
            // "deductions" or "ITInvestments" key also keeps the earnings list from being shown.
            JSONArray daArray = obj.getJSONObject("response").getJSONArray("deductions");
            JSONArray psitArray = obj.getJSONObject("response").getJSONArray("ITInvestments");
            Log.i("json", arrSSITStr0 + "");
            int ea = ssitArray.length();
            new ArrayList<>(ea);
            // The list is replaced each time the view is created, so items from an earlier view
            // never carry over.
            this.earnings = new ArrayList<ITDed>();

            // The loop makes one pass per earnings entry. An empty array gives an empty list,
            // which is still passed to showEarnings.
            for (int i = 0; i < ea; i++) {
                // getJSONObject(i) throws JSONException if an array element is not an object, and
                // that ends all remaining parsing.
                JSONObject itdeObj = ssitArray.getJSONObject(i);
                LinearLayout itList = v.findViewById(R.id.itList);

                // always takes the first case, so every earning entry is added
                switch (0) {

                    case 0:
                        // "Total" must be a numeric string. Double.parseDouble throws
                        // NumberFormatException for anything else, which is caught together with
                        // JSONException at the end of this method. Multiplying by 1.00 leaves the
                        // parsed value as it is; the rounding to two places comes from the format
                        // below.
                        double earnings = Double.parseDouble(itdeObj.getJSONObject("Earnings").getString("Total")) * 1.00d;
                        ITDed earnings_model = new ITDed();
                        // The type label goes into setName and the formatted amount into
                        // setAmount. ITDadapter receives the items with the fields filled
                        // this way round.
                        earnings_model.setName(itdeObj.getJSONObject("Earnings").getString("EarningsType"));
                        // For example, a Total of "1500" parses to 1500.0 and is shown as
                        // "1500.00", and "99.5" is shown as "99.50". String.format uses the
                        // default locale, so the decimal separator follows the device settings.
                        earnings_model.setAmount(String.format("%.2f", earnings));
                        // Appending keeps the items in the same order as the JSON array, and the
                        // adapter receives them in that order.
                        this.earnings.add(earnings_model);
                        break;
                    case 1:
                        double earnings1 = Double.parseDouble(itdeObj.getJSONObject("Earnings").getString("Total")) * 1.00d;
                        ITDed earnings_model1 = new ITDed();
                        earnings_model1.setName(itdeObj.getJSONObject("Earnings").getString("EarningsType"));
                        earnings_model1.setAmount(String.format("%.2f", earnings1));
                        this.earnings.add(earnings_model1);
                        break;
                    case 2:
                        double earnings2 = Double.parseDouble(itdeObj.getJSONObject("Earnings").getString("Total")) * 1.00d;
                        ITDed earnings_model2 = new ITDed();
                        earnings_model2.setName(itdeObj.getJSONObject("Earnings").getString("EarningsType"));
                        earnings_model2.setAmount(String.format("%.2f", earnings2));
                        this.earnings.add(earnings_model2);
                        break;
                    case 3:
                        double earnings3 = Double.parseDouble(itdeObj.getJSONObject("Earnings").getString("Total")) * 1.00d;
                        ITDed earnings_model3 = new ITDed();
                        earnings_model3.setName(itdeObj.getJSONObject("Earnings").getString("EarningsType"));
                        earnings_model3.setAmount(String.format("%.2f", earnings3));
                        this.earnings.add(earnings_model3);
                        break;
                    case 4:
                        double earnings4 = Double.parseDouble(itdeObj.getJSONObject("Earnings").getString("Total")) * 1.00d;
                        ITDed earnings_model4 = new ITDed();
                        earnings_model4.setName(itdeObj.getJSONObject("Earnings").getString("EarningsType"));
                        earnings_model4.setAmount(String.format("%.2f", earnings4));
                        this.earnings.add(earnings_model4);
                        break;
                    case 5:
                        double earnings5 = Double.parseDouble(itdeObj.getJSONObject("Earnings").getString("Total")) * 1.00d;
                        ITDed earnings_model5 = new ITDed();
                        earnings_model5.setName(itdeObj.getJSONObject("Earnings").getString("EarningsType"));
                        earnings_model5.setAmount(String.format("%.2f", earnings5));
                        this.earnings.add(earnings_model5);
                        break;
                    case 6:
                        double earnings6 = Double.parseDouble(itdeObj.getJSONObject("Earnings").getString("Total")) * 1.00d;
                        ITDed earnings_model6 = new ITDed();
                        earnings_model6.setName(itdeObj.getJSONObject("Earnings").getString("EarningsType"));
                        earnings_model6.setAmount(String.format("%.2f", earnings6));
                        this.earnings.add(earnings_model6);
                        break;
                    case 7:
                        double earnings7 = Double.parseDouble(itdeObj.getJSONObject("Earnings").getString("Total")) * 1.00d;
                        ITDed earnings_model7 = new ITDed();
                        earnings_model7.setName(itdeObj.getJSONObject("Earnings").getString("EarningsType"));
                        earnings_model7.setAmount(String.format("%.2f", earnings7));
                        this.earnings.add(earnings_model7);
                        break;
                    case 8:
                        double earnings8 = Double.parseDouble(itdeObj.getJSONObject("Earnings").getString("Total")) * 1.00d;
                        ITDed earnings_model8 = new ITDed();
                        earnings_model8.setName(itdeObj.getJSONObject("Earnings").getString("EarningsType"));
                        earnings_model8.setAmount(String.format("%.2f", earnings8));
                        this.earnings.add(earnings_model8);
                        break;
                    case 9:
                        double earnings9 = Double.parseDouble(itdeObj.getJSONObject("Earnings").getString("Total")) * 1.00d;
                        ITDed earnings_model9 = new ITDed();
                        earnings_model9.setName(itdeObj.getJSONObject("Earnings").getString("EarningsType"));
                        earnings_model9.setAmount(String.format("%.2f", earnings9));
                        this.earnings.add(earnings_model9);
                        break;
                    case 10:
                        double earnings10 = Double.parseDouble(itdeObj.getJSONObject("Earnings").getString("Total")) * 1.00d;
                        ITDed earnings_model10 = new ITDed();
                        earnings_model10.setName(itdeObj.getJSONObject("Earnings").getString("EarningsType"));
                        earnings_model10.setAmount(String.format("%.2f", earnings10));
                        this.earnings.add(earnings_model10);
                        break;
                    case 11:
                        double earnings11 = Double.parseDouble(itdeObj.getJSONObject("Earnings").getString("Total")) * 1.00d;
                        ITDed earnings_model11 = new ITDed();
                        earnings_model11.setName(itdeObj.getJSONObject("Earnings").getString("EarningsType"));
                        earnings_model11.setAmount(String.format("%.2f", earnings11));
                        this.earnings.add(earnings_model11);
                        break;
                    case 12:
                        double earnings12 = Double.parseDouble(itdeObj.getJSONObject("Earnings").getString("Total")) * 1.00d;
                        ITDed earnings_model12 = new ITDed();
                        earnings_model12.setName(itdeObj.getJSONObject("Earnings").getString("EarningsType"));
                        earnings_model12.setAmount(String.format("%.2f", earnings12));
                        this.earnings.add(earnings_model12);
                        break;
                    case 13:
                        double earnings13 = Double.parseDouble(itdeObj.getJSONObject("Earnings").getString("Total")) * 1.00d;
                        ITDed earnings_model13 = new ITDed();
                        earnings_model13.setName(itdeObj.getJSONObject("Earnings").getString("EarningsType"));
                        earnings_model13.setAmount(String.format("%.2f", earnings13));
                        this.earnings.add(earnings_model13);
                        break;
                    case 14:
                        double earnings14 = Double.parseDouble(itdeObj.getJSONObject("Earnings").getString("Total")) * 1.00d;
                        ITDed earnings_model14 = new ITDed();
                        earnings_model14.setName(itdeObj.getJSONObject("Earnings").getString("EarningsType"));
                        earnings_model14.setAmount(String.format("%.2f", earnings14));
                        this.earnings.add(earnings_model14);
                        break;
                }
            }
            // Earnings are shown as soon as their loop ends and before the deductions are parsed,
            // so a later failure does not hide this list.
            showEarnings(earnings);
            this.deductions = new ArrayList<ITDed>();
            // The deduction count comes from the array length, and every entry is added.
            int da1 = daArray.length();

            // An empty deductions array skips the loop and gives an empty list, which is still
            // shown.
            for (int i = 0; i < da1; i++) {
                JSONObject daObj = daArray.getJSONObject(i);
                // Indices 0 to 10 have a case; later indices use the default, so all deductions
                // are listed.
                switch (i) {

                    case 0:
                    default:
                        // Deduction entries wrap a "Deductions" object and read "DeductionType"
                        // and "Total". Investments and IT deductions read "Amount" instead, so
                        // keep the key names per section when editing.
                        double deductions = Double.parseDouble(daObj.getJSONObject("Deductions").getString("Total")) * 1.00d;
                        ITDed deductions_model = new ITDed();
                        deductions_model.setName(daObj.getJSONObject("Deductions").getString("DeductionType"));
                        deductions_model.setAmount(String.format("%.2f", deductions));
                        this.deductions.add(deductions_model);
                        break;
                    // Index 1 builds exactly the same item as the default branch; only the local
                    // names differ, so the index never changes the result.
                    case 1:
                        double deductions1 = Double.parseDouble(daObj.getJSONObject("Deductions").getString("Total")) * 1.00d;
                        ITDed deductions_model1 = new ITDed();
                        deductions_model1.setName(daObj.getJSONObject("Deductions").getString("DeductionType"));
                        deductions_model1.setAmount(String.format("%.2f", deductions1));
                        this.deductions.add(deductions_model1);
                        break;
                    // Like every numbered case here, this produces the same item and position as
                    // the default branch would.
                    case 2:
                        double deductions2 = Double.parseDouble(daObj.getJSONObject("Deductions").getString("Total")) * 1.00d;
                        ITDed deductions_model2 = new ITDed();
                        deductions_model2.setName(daObj.getJSONObject("Deductions").getString("DeductionType"));
                        deductions_model2.setAmount(String.format("%.2f", deductions2));
                        this.deductions.add(deductions_model2);
                        break;
                    case 3:
                        double deductions3 = Double.parseDouble(daObj.getJSONObject("Deductions").getString("Total")) * 1.00d;
                        ITDed deductions_model3 = new ITDed();
                        deductions_model3.setName(daObj.getJSONObject("Deductions").getString("DeductionType"));
                        deductions_model3.setAmount(String.format("%.2f", deductions3));
                        this.deductions.add(deductions_model3);
                        break;
                    case 4:
                        double deductions4 = Double.parseDouble(daObj.getJSONObject("Deductions").getString("Total")) * 1.00d;
                        ITDed deductions_model4 = new ITDed();
                        deductions_model4.setName(daObj.getJSONObject("Deductions").getString("DeductionType"));
                        deductions_model4.setAmount(String.format("%.2f", deductions4));
                        this.deductions.add(deductions_model4);
                        break;
                    case 5:
                        double deductions5 = Double.parseDouble(daObj.getJSONObject("Deductions").getString("Total")) * 1.00d;
                        ITDed deductions_model5 = new ITDed();
                        deductions_model5.setName(daObj.getJSONObject("Deductions").getString("DeductionType"));
                        deductions_model5.setAmount(String.format("%.2f", deductions5));
                        this.deductions.add(deductions_model5);
                        break;
                    case 6:
                        double deductions6 = Double.parseDouble(daObj.getJSONObject("Deductions").getString("Total")) * 1.00d;
                        ITDed deductions_model6 = new ITDed();
                        deductions_model6.setName(daObj.getJSONObject("Deductions").getString("DeductionType"));
                        deductions_model6.setAmount(String.format("%.2f", deductions6));
                        this.deductions.add(deductions_model6);
                        break;
                    case 7:
                        double deductions7 = Double.parseDouble(daObj.getJSONObject("Deductions").getString("Total")) * 1.00d;
                        ITDed deductions_model7 = new ITDed();
                        deductions_model7.setName(daObj.getJSONObject("Deductions").getString("DeductionType"));
                        deductions_model7.setAmount(String.format("%.2f", deductions7));
                        this.deductions.add(deductions_model7);
                        break;
                    case 8:
                        double deductions8 = Double.parseDouble(daObj.getJSONObject("Deductions").getString("Total")) * 1.00d;
                        ITDed deductions_model8 = new ITDed();
                        deductions_model8.setName(daObj.getJSONObject("Deductions").getString("DeductionType"));
                        deductions_model8.setAmount(String.format("%.2f", deductions8));
                        this.deductions.add(deductions_model8);
                        break;
                    case 9:
                        double deductions9 = Double.parseDouble(daObj.getJSONObject("Deductions").getString("Total")) * 1.00d;
                        ITDed deductions_model9 = new ITDed();
                        deductions_model9.setName(daObj.getJSONObject("Deductions").getString("DeductionType"));
                        deductions_model9.setAmount(String.format("%.2f", deductions9));
                        this.deductions.add(deductions_model9);
                        break;
                    case 10:
                        double deductions10 = Double.parseDouble(daObj.getJSONObject("Deductions").getString("Total")) * 1.00d;
                        ITDed deductions_model10 = new ITDed();
                        deductions_model10.setName(daObj.getJSONObject("Deductions").getString("DeductionType"));
                        deductions_model10.setAmount(String.format("%.2f", deductions10));
                        this.deductions.add(deductions_model10);
                        break;
                }
            }

            // The list is shown only after the loop ends, so a single bad deduction entry keeps
            // the whole deductions list off screen, not just that entry.
            showDeductions(deductions);
            int ps = psitArray.length();
            this.investments = new ArrayList<ITDed>();

            // The loop makes one pass per investment entry and keeps the JSON order. An empty
            // array still yields an empty list for showInvestments.
            for (int i = 0; i < ps; i++) {
                JSONObject psObj = psitArray.getJSONObject(i);
                // Indices 0 to 5 have a case; later indices use the default, so all investments
                // are listed.
                switch (i) {
                    case 0:
                    default:
                        // Each entry wraps an inner object that is also named "ITInvestments",
                        // with the label in "InvestmentType" and the value in "Amount". For
                        // example, an Amount of "0" is shown as "0.00".
                        double investments = Double.parseDouble(psObj.getJSONObject("ITInvestments").getString("Amount")) * 1.00d;
                        ITDed investments_model = new ITDed();
                        investments_model.setName(psObj.getJSONObject("ITInvestments").getString("InvestmentType"));
                        investments_model.setAmount(String.format("%.2f", investments));
                        this.investments.add(investments_model);
                        break;
                    // Index 1 builds the same item as the default branch, so the position in the
                    // array has no effect on how the item is built.
                    case 1:
                        double investments1 = Double.parseDouble(psObj.getJSONObject("ITInvestments").getString("Amount")) * 1.00d;
                        ITDed investments_model1 = new ITDed();
                        investments_model1.setName(psObj.getJSONObject("ITInvestments").getString("InvestmentType"));
                        investments_model1.setAmount(String.format("%.2f", investments1));
                        this.investments.add(investments_model1);
                        break;
                    case 2:
                        double investments2 = Double.parseDouble(psObj.getJSONObject("ITInvestments").getString("Amount")) * 1.00d;
                        ITDed investments_model2 = new ITDed();
                        investments_model2.setName(psObj.getJSONObject("ITInvestments").getString("InvestmentType"));
                        investments_model2.setAmount(String.format("%.2f", investments2));
                        this.investments.add(investments_model2);
                        break;
                    case 3:
                        double investments3 = Double.parseDouble(psObj.getJSONObject("ITInvestments").getString("Amount")) * 1.00d;
                        ITDed investments_model3 = new ITDed();
                        investments_model3.setName(psObj.getJSONObject("ITInvestments").getString("InvestmentType"));
                        investments_model3.setAmount(String.format("%.2f", investments3));
                        this.investments.add(investments_model3);
                        break;
                    case 4:
                        double investments4 = Double.parseDouble(psObj.getJSONObject("ITInvestments").getString("Amount")) * 1.00d;
                        ITDed investments_model4 = new ITDed();
                        investments_model4.setName(psObj.getJSONObject("ITInvestments").getString("InvestmentType"));
                        investments_model4.setAmount(String.format("%.2f", investments4));
                        this.investments.add(investments_model4);
                        break;
                    case 5:
                        double investments5 = Double.parseDouble(psObj.getJSONObject("ITInvestments").getString("Amount")) * 1.00d;
                        ITDed investments_model5 = new ITDed();
                        investments_model5.setName(psObj.getJSONObject("ITInvestments").getString("InvestmentType"));
                        investments_model5.setAmount(String.format("%.2f", investments5));
                        this.investments.add(investments_model5);
                        break;
                }
            }
            // The investments list is shown before the scalar values are read, so a bad
            // HRAExemption or salary value still leaves this list visible.
            showInvestments(investments);
            // HRAExemption is read as a string under response and parsed like the list amounts. If
            // it is missing or non-numeric, the annual salary, the IT deductions and every later
            // value stay unset.
            double hra = Double.parseDouble(obj.getJSONObject("response").getString("HRAExemption")) * 1.00d;
            TextView hraText = v.findViewById(R.id.HRAEXMTxt);
            // This TextView is only written here; when parsing stops earlier, the code never sets
            // it.
            hraText.setText(String.format("%.2f", hra));
            // ProjectedAnnualSalary is parsed and formatted the same way, for example "600000"
            // becomes "600000.00".
            double ass = Double.parseDouble(obj.getJSONObject("response").getString("ProjectedAnnualSalary")) * 1.00d;
            TextView asste = v.findViewById(R.id.annualSalary);
            asste.setText(String.format("%.2f", ass));
            // getJSONArray throws JSONException when "ITDeductions" is missing or is not an array,
            // which ends parsing before the IT deductions list is created.
            JSONArray isArray = obj.getJSONObject("response").getJSONArray("ITDeductions");
            if (isArray != null) {
                this.itDeductions = new ArrayList<ITDed>();
            }
            for (int i = 0; i < isArray.length(); i++) {
                // Each index is logged under the "isize" tag before its entry is parsed, so the
                // log shows how far the loop got before any failure.
                Log.i("isize", i + "");
                JSONObject psObj = null;

                psObj = isArray.getJSONObject(i);
                itDeductionTypes = new ArrayList<String>();

                // Indices 0 to 5 have a case; later indices use the default, so all IT deductions
                // are listed.
                switch (i) {

                    case 0:
                    default:
                        // Each entry wraps an inner "ITDeductions" object with "DeductionType" and
                        // "Amount", using the same key name as the array that holds it.
                        double itDedutions = Double.parseDouble(psObj.getJSONObject("ITDeductions").getString("Amount")) * 1.00d;
                        ITDed itDedutions_model = new ITDed();
                        itDedutions_model.setName(psObj.getJSONObject("ITDeductions").getString("DeductionType"));
                        itDedutions_model.setAmount(String.format("%.2f", itDedutions));
                        this.itDeductions.add(itDedutions_model);
                        break;
                    // Index 1 builds the same item as the default branch; all numbered cases in
                    // this switch give identical results.
                    case 1:
                        double itDedutions1 = Double.parseDouble(psObj.getJSONObject("ITDeductions").getString("Amount")) * 1.00d;
                        ITDed itDedutions_model1 = new ITDed();
                        itDedutions_model1.setName(psObj.getJSONObject("ITDeductions").getString("DeductionType"));
                        itDedutions_model1.setAmount(String.format("%.2f", itDedutions1));
                        this.itDeductions.add(itDedutions_model1);
                        break;
                    case 2:
                        double itDedutions2 = Double.parseDouble(psObj.getJSONObject("ITDeductions").getString("Amount")) * 1.00d;
                        ITDed itDedutions_model2 = new ITDed();
                        itDedutions_model2.setName(psObj.getJSONObject("ITDeductions").getString("DeductionType"));
                        itDedutions_model2.setAmount(String.format("%.2f", itDedutions2));
                        this.itDeductions.add(itDedutions_model2);
                        break;
                    case 3:
                        double itDedutions3 = Double.parseDouble(psObj.getJSONObject("ITDeductions").getString("Amount")) * 1.00d;
                        ITDed itDedutions_model3 = new ITDed();
                        itDedutions_model3.setName(psObj.getJSONObject("ITDeductions").getString("DeductionType"));
                        itDedutions_model3.setAmount(String.format("%.2f", itDedutions3));
                        this.itDeductions.add(itDedutions_model3);
                        break;
                    case 4:
                        double itDedutions4 = Double.parseDouble(psObj.getJSONObject("ITDeductions").getString("Amount")) * 1.00d;
                        ITDed itDedutions_model4 = new ITDed();
                        itDedutions_model4.setName(psObj.getJSONObject("ITDeductions").getString("DeductionType"));
                        itDedutions_model4.setAmount(String.format("%.2f", itDedutions4));
                        this.itDeductions.add(itDedutions_model4);
                        break;
                    case 5:
                        double itDedutions5 = Double.parseDouble(psObj.getJSONObject("ITDeductions").getString("Amount")) * 1.00d;
                        ITDed itDedutions_model5 = new ITDed();
                        itDedutions_model5.setName(psObj.getJSONObject("ITDeductions").getString("DeductionType"));
                        itDedutions_model5.setAmount(String.format("%.2f", itDedutions5));
                        this.itDeductions.add(itDedutions_model5);
                        break;
                }
            }
            // The IT deductions list is shown before the last two values are parsed, so a failure
            // in them leaves this list visible.
            showItDeductions(itDeductions);
            // EightyCCExemption and ConveyanceExemption are the last values read. Each is parsed
            // from a string under response and shown with two decimals, like the list amounts.
            double eightyCcVal = Double.parseDouble(obj.getJSONObject("response").getString("EightyCCExemption")) * 1.00d;
            TextView eightyCcTxt = v.findViewById(R.id.CCE80Txt);
            eightyCcTxt.setText(String.format("%.2f", eightyCcVal));
            // A non-numeric ConveyanceExemption stops only this final value, because every list
            // and text field before it has already been set.
            double conveyExemptionVal = Double.parseDouble(obj.getJSONObject("response").getString("ConveyanceExemption")) * 1.00d;
            TextView conveyExemptionTxt = v.findViewById(R.id.CONVEYEXMTxt);
            conveyExemptionTxt.setText(String.format("%.2f", conveyExemptionVal));


        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }

        // The same inflated view is returned whether every section was filled or only some of
        // them.
        return v;
    }

    /**
     * Each show method logs the list size under its own tag, wraps the list in a new ITDadapter
     * tied to the activity, sets that adapter on its ListView and then calls the height helper.
     * The list must not be null, because size() is called on it first.
     */
    private void showEarnings(List<ITDed> itdedList) {
        Log.i("itdedList1", itdedList.size() + "");
        // getActivity() is non-null here because these methods run from onCreateView, while the
        // fragment is attached to its activity.
        ITDadapter aAdpt = new ITDadapter(getActivity(), itdedList);
        earningsListView.setAdapter(aAdpt);
        // The helper is called after setAdapter, so it works on a ListView that already has this
        // list's adapter.
        PNBUtils.setListViewHeightBasedOnItems(earningsListView);
    }

    /**
     * Follows the same steps as showEarnings, but for the deductions ListView (listView_ded),
     * logging under the "itdedList2" tag.
     */
    private void showDeductions(List<ITDed> itdedList) {

        Log.i("itdedList2", itdedList.size() + "");
        ITDadapter aAdpt = new ITDadapter(getActivity(), itdedList);
        deductionsListView.setAdapter(aAdpt);
        PNBUtils.setListViewHeightBasedOnItems(deductionsListView);
    }

    /**
     * Follows the same steps for the investments ListView, logging under the "itdedList3" tag.
     */
    private void showInvestments(List<ITDed> itdedList) {

        Log.i("itdedList3", itdedList.size() + "");
        ITDadapter aAdpt = new ITDadapter(getActivity(), itdedList);
        investmentsListView.setAdapter(aAdpt);
        PNBUtils.setListViewHeightBasedOnItems(investmentsListView);
    }

    /**
     * Follows the same steps for the IT deductions ListView (listView_deductions), logging under
     * the "itdedList4" tag.
     */
    private void showItDeductions(List<ITDed> itdedList) {

        Log.i("itdedList4", itdedList.size() + "");
        ITDadapter aAdpt = new ITDadapter(getActivity(), itdedList);
        itDeductionsListView.setAdapter(aAdpt);
        PNBUtils.setListViewHeightBasedOnItems(itDeductionsListView);
    }


}
