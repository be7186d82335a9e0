/*
 * Supplies the pages of a pager: position 0 is a TotalClassFragment, and positions 1 to 12 are
 * month fragments from April through March. Every page gets a fresh Bundle with the same three
 * strings: the two financial-year bounds and the whole response JSON as text, under the keys
 * FragmentOctober reads. The JSON is serialized inside getItem, so each page parses its own copy,
 * and that text reflects the shared JSONObject as it stands when the page is built. getCount
 * reports pageCount, which limits the positions the pager asks for.
 */
package pnb.com.pariwar;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import org.json.JSONObject;

/**
 * FragmentStatePagerAdapter may destroy off-screen fragments and later rebuild them. Because the
 * data travels in the argument Bundle, a rebuilt page gets the same inputs.
 */
public class FragmentPageAdapter extends FragmentStatePagerAdapter {

    /**
     * Number of pages reported to the pager. getItem has cases for positions 0 through 12, which
     * is 13 pages.
     */
    int pageCount;
    String firstDate,lastDate;
    /**
     * Held by reference, not copied. It must be non-null, because every case calls toString on it.
     */
    JSONObject json;

    Bundle savedArgs = null;

    /**
     * Only stores the values; nothing is serialized until a page is requested.
     */
    public FragmentPageAdapter(FragmentManager fm, int pageCount,JSONObject json,String firstDate,String lastDate) {
        super(fm);
        this.pageCount = pageCount;
        this.json = json;
        this.firstDate = firstDate;
        this.lastDate = lastDate;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        // The position order fixes the page order: the total page first, then the months in
        // financial-year order starting from April.
        switch (position) {
            case 0:
                TotalClassFragment totalClassFragment = new TotalClassFragment();

                Bundle args = new Bundle();
                args.putString("mFirstDate", firstDate);
                args.putString("mLastDate", lastDate);
                // toString gives compact text of the whole object, which the receiving fragment
                // parses back with new JSONObject.
                args.putString("mJson",json.toString());

                totalClassFragment.setArguments(args);

                return totalClassFragment;


            case 1:
                FragmentApril fragment = new FragmentApril();
                Bundle argApr = new Bundle();
                argApr.putString("mFirstDate", firstDate);
                argApr.putString("mLastDate", lastDate);
                argApr.putString("mJson",json.toString());

                fragment.setArguments(argApr);

                return fragment;

            case 2:
                FragmentMay fragmentMay = new FragmentMay();
                Bundle argsMay = new Bundle();
                argsMay.putString("mFirstDate", firstDate);
                argsMay.putString("mLastDate", lastDate);
                argsMay.putString("mJson",json.toString());

                fragmentMay.setArguments(argsMay);

                return fragmentMay;

            case 3:
                FragmentJune fragmentJune = new FragmentJune();
                Bundle argsJune = new Bundle();
                argsJune.putString("mFirstDate", firstDate);
                argsJune.putString("mLastDate", lastDate);
                argsJune.putString("mJson",json.toString());

                fragmentJune.setArguments(argsJune);

                return fragmentJune;

            case 4:
                FragmentJuly fragmentJuly = new FragmentJuly();
                Bundle argsJuly = new Bundle();
                argsJuly.putString("mFirstDate", firstDate);
                argsJuly.putString("mLastDate", lastDate);
                argsJuly.putString("mJson",json.toString());

                fragmentJuly.setArguments(argsJuly);

                return fragmentJuly;

            case 5:
                FragmentAugust fragmentAugust = new FragmentAugust();
                Bundle argsAugust = new Bundle();
                argsAugust.putString("mFirstDate", firstDate);
                argsAugust.putString("mLastDate", lastDate);
                argsAugust.putString("mJson",json.toString());

                fragmentAugust.setArguments(argsAugust);

                return fragmentAugust;

            case 6:
                FragmentSeptember fragmentSeptember = new FragmentSeptember();
                Bundle argsSept = new Bundle();
                argsSept.putString("mFirstDate", firstDate);
                argsSept.putString("mLastDate", lastDate);
                argsSept.putString("mJson",json.toString());

                fragmentSeptember.setArguments(argsSept);

                return fragmentSeptember;

            case 7:
                // This position feeds FragmentOctober, which reads these three keys in
                // onCreateView.
                FragmentOctober fragmentOctober = new FragmentOctober();
                Bundle argsOct = new Bundle();
                argsOct.putString("mFirstDate", firstDate);
                argsOct.putString("mLastDate", lastDate);
                argsOct.putString("mJson",json.toString());

                fragmentOctober.setArguments(argsOct);

                return fragmentOctober;

            case 8:
                FRagmentNovember fRagmentNovember = new FRagmentNovember();
                Bundle argsNov = new Bundle();
                argsNov.putString("mFirstDate", firstDate);
                argsNov.putString("mLastDate", lastDate);
                argsNov.putString("mJson",json.toString());

                fRagmentNovember.setArguments(argsNov);

                return fRagmentNovember;

            case 9:
                FRagmentDecember fRagmentDecember = new FRagmentDecember();
                Bundle argsDec = new Bundle();
                argsDec.putString("mFirstDate", firstDate);
                argsDec.putString("mLastDate", lastDate);
                argsDec.putString("mJson",json.toString());

                fRagmentDecember.setArguments(argsDec);

                return fRagmentDecember;

            case 10:
                FragmentJanuary fragmentJanuary = new FragmentJanuary();
                Bundle argsJan = new Bundle();
                argsJan.putString("mFirstDate", firstDate);
                argsJan.putString("mLastDate", lastDate);
                argsJan.putString("mJson",json.toString());

                fragmentJanuary.setArguments(argsJan);


                return fragmentJanuary;

            case 11:
                FragmentFebruary fragmentFebruary = new FragmentFebruary();
                Bundle argsFeb = new Bundle();
                argsFeb.putString("mFirstDate", firstDate);
                argsFeb.putString("mLastDate", lastDate);
                argsFeb.putString("mJson",json.toString());

                fragmentFebruary.setArguments(argsFeb);

                return fragmentFebruary;


            case 12:
                FragmentMarch fragmentMarch = new FragmentMarch();
                Bundle argsMarch = new Bundle();
                argsMarch.putString("mFirstDate", firstDate);
                argsMarch.putString("mLastDate", lastDate);
                argsMarch.putString("mJson",json.toString());

                fragmentMarch.setArguments(argsMarch);


                return fragmentMarch;

            default:
                return null;

        }
    }

    @Override
    public int getCount() {
        // The pager requests positions 0 to pageCount - 1 only.
        return pageCount;
    }
}
