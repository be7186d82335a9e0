package pnb.com.pariwar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static pnb.com.pariwar.SignIn.await;
import static pnb.com.pariwar.SignIn.open;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the e-circulars screens as a user would: from the employee home's e-Circulars tile to
 * the dashboard, its tiles, pickers, lists, searches and the PDF viewer.
 */
final class Circulars {

    private Circulars() {
    }

    /** Activates pf, signs in (the day's first), and taps the home's e-Circulars tile. */
    static CircularHrmsActivity dashboard(String pf) throws Exception {
        MainActivity home = HomeScreens.home(MainActivity.class, pf);
        SignIn.click(home, "e-Circulars");
        return open(CircularHrmsActivity.class, await(() -> next(home)));
    }

    /** Clicks a view of from and opens the screen it starts. */
    static <T extends Activity> T tap(Activity from, int id, Class<T> type) {
        from.findViewById(id).performClick();
        return open(type, await(() -> next(from)));
    }

    /** The next screen started, past the dashboard's storage-permission requests. */
    static Intent next(Activity from) {
        Intent next;
        do {
            next = shadowOf(from).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    /** Opens the picker of a view by a touch and picks the entry that shows text, once the picker lists it. */
    static void pick(Activity screen, int id, String text) {
        await(() -> {
            SignIn.touch(screen.findViewById(id));
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            ListView list = popup.getContentView().findViewById(R.id.listView);
            int position = texts(list).indexOf(text);
            if (position < 0) {
                popup.dismiss(); // not loaded yet
                return null;
            }
            tapRow(list, position);
            return !popup.isShowing();
        });
    }

    /** Chooses a year in the screen's year spinner. */
    static void chooseYear(Activity screen, String year) {
        Spinner spinner = screen.findViewById(R.id.select_year_dropdown_spinner);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (year.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
        await(() -> year.equals(spinner.getSelectedItem()));
    }

    /** Picks one entry in each picker of a form, in order, then clicks its submit button. */
    static void fill(Activity screen, int[] pickers, int submit, String... entries) {
        for (int i = 0; i < entries.length; i++) {
            pick(screen, pickers[i], entries[i]);
        }
        SignIn.touch(screen.findViewById(submit));
    }

    /** The first text of each row of a list (a circular's title). */
    static List<String> texts(ListView list) {
        List<String> texts = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            texts.add(firstText(adapter.getView(i, null, list)).toString());
        }
        return texts;
    }

    private static CharSequence firstText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            CharSequence text = firstText(((ViewGroup) view).getChildAt(i));
            if (text != null) {
                return text;
            }
        }
        return null;
    }

    /** The rows of a list once it has loaded (its adapter is set). */
    static List<String> loaded(ListView list) {
        await(() -> list.getAdapter() != null);
        return texts(list);
    }

    static void tapRow(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }

    /** Taps the row showing title and returns the intent of the screen it opens. */
    static Intent openRow(Activity screen, ListView list, String title) {
        tapRow(list, texts(list).indexOf(title));
        return next(screen);
    }

    /** Types text into a search field and taps its search button; returns the rows shown. */
    static List<String> search(Activity screen, int field, int button, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
        screen.findViewById(button).performClick();
        return texts((ListView) screen.findViewById(R.id.circular_listView) != null
                ? screen.findViewById(R.id.circular_listView) : screen.findViewById(R.id.year_list_view));
    }

    /** Waits until the screens' loading dialogs are gone, so no answer is left to arrive in the next test. */
    static void settle() {
        await(() -> ShadowDialog.getShownDialogs().stream().noneMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing()));
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the screen's help icon and returns the help dialog's message. */
    static String help(Activity screen) {
        screen.findViewById(R.id.infoImage).performClick();
        return shadowOf(SignIn.dialog()).getMessage().toString();
    }

    /** Opens the viewer the intent starts and waits until it shows its pages; returns it. */
    static PDFActivityInternal viewer(Intent intent) throws Exception {
        Class<? extends PDFActivityInternal> type = Class.forName(intent.getComponent().getClassName()).asSubclass(PDFActivityInternal.class);
        PDFActivityInternal viewer = open(type, intent);
        ViewGroup pages = viewer.findViewById(R.id.pdf_pages);
        await(() -> pages.getChildCount() > 0);
        assertEquals(View.GONE, viewer.findViewById(R.id.pdf_message).getVisibility());
        return viewer;
    }
}
