package pnb.com.pariwar;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import DataObjects.AppUtility;
import DataObjects.RSAEncryptorDecryptor;

/**
 * Static helpers shared by the HR screens: connectivity, month names and the codes the HR
 * services take for months and leave reasons, and list sizing inside scroll views.
 */
public class PNBUtils {

    private static final String TAG = "PNBUtils";

    /**
     * True when the active network is connected or connecting.
     */
    public static boolean isOnline(Activity activity) {
        return AppUtility.isOnline(activity);
    }

    /**
     * Encrypts text with the public key that encDec loaded. A failure is logged and gives null.
     */
    public static String rsaEncrypt(RSAEncryptorDecryptor encDec, String text) {
        try {
            return RSAEncryptorDecryptor.encryptString(text);
        } catch (Exception e) {
            Log.e(TAG, "rsaEncrypt: " + e.getMessage());
            return null;
        }
    }

    /**
     * The English name of a zero-based month index given as text, e.g. "0" gives "January".
     */
    public static String getMonth(String monthIndex) {
        return new DateFormatSymbols(Locale.ENGLISH).getMonths()[Integer.parseInt(monthIndex.trim())];
    }

    /**
     * The two-digit month number the services take as m, from a month name such as "January".
     */
    public static String getMonthCode(String monthName) {
        return twoDigitMonth(monthName);
    }

    /**
     * The two-digit month number for a month spinner entry such as "JAN" or "January".
     */
    public static String getMonthCodePetrol(String spinnerMonth) {
        return twoDigitMonth(spinnerMonth);
    }

    /**
     * Matches the first three letters of the name, ignoring case. An unknown name gives "".
     */
    private static String twoDigitMonth(String monthName) {
        if (monthName == null || monthName.trim().length() < 3) {
            return "";
        }
        String prefix = monthName.trim().substring(0, 3);
        String[] shortMonths = new DateFormatSymbols(Locale.ENGLISH).getShortMonths();
        for (int i = 0; i < 12; i++) {
            if (shortMonths[i].equalsIgnoreCase(prefix)) {
                return String.format(Locale.ENGLISH, "%02d", i + 1);
            }
        }
        return "";
    }

    /**
     * Tab titles of an IT register for the financial year firstYear-secondYear: "Total", then
     * April of firstYear to March of secondYear, 13 entries in all.
     */
    public static List<String> getMonthList(String firstYear, String secondYear) {
        List<String> titles = new ArrayList<>();
        titles.add("Total");
        String[] shortMonths = new DateFormatSymbols(Locale.ENGLISH).getShortMonths();
        for (int i = 3; i < 15; i++) {
            titles.add(shortMonths[i % 12] + "-" + (i < 12 ? firstYear : secondYear));
        }
        return titles;
    }

    /**
     * The reason code sent with a leave request. Reason entries read "CODE - description"; the
     * code is the part before the first " - ", or the whole entry when it has none.
     */
    public static String getLeaveReasonCode(String reasonLabel) {
        int separator = reasonLabel.indexOf(" - ");
        return (separator < 0 ? reasonLabel : reasonLabel.substring(0, separator)).trim();
    }

    /**
     * Sets the list's height to the sum of its rows and dividers, so that a ListView inside a
     * ScrollView shows every row. Returns false when the list has no adapter.
     */
    public static boolean setListViewHeightBasedOnItems(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return false;
        }
        // Rows are measured at the width the list is given. Before its first layout the list is 0
        // wide: the inner width of its nearest laid-out parent is taken then, or the screen's width,
        // and the list is sized again once it is laid out with its own width (after that layout
        // pass, which drops a layout requested while it runs).
        if (listView.getWidth() == 0) {
            listView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (right > left) {
                        view.removeOnLayoutChangeListener(this);
                        view.post(() -> setListViewHeightBasedOnItems(listView));
                    }
                }
            });
        }
        View holder = listView;
        while (holder.getWidth() == 0 && holder.getParent() instanceof View) {
            holder = (View) holder.getParent();
        }
        int width = holder.getWidth() > 0 ? holder.getWidth() - holder.getPaddingLeft() - holder.getPaddingRight()
                : listView.getResources().getDisplayMetrics().widthPixels;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int totalItemsHeight = 0;
        for (int position = 0; position < listAdapter.getCount(); position++) {
            View item = listAdapter.getView(position, null, listView);
            item.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
            totalItemsHeight += item.getMeasuredHeight();
        }
        int totalDividersHeight = listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1);
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalItemsHeight + totalDividersHeight + listView.getPaddingTop() + listView.getPaddingBottom();
        listView.setLayoutParams(params);
        listView.requestLayout();
        return true;
    }
}
