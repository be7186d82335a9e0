package pnb.com.pariwar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static pnb.com.pariwar.SignIn.await;
import static pnb.com.pariwar.SignIn.open;
import static pnb.com.pariwar.SignIn.started;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the employee self-service screens from the employee home as a user does: tiles and
 * buttons are tapped by the text they show (SignIn.click, of the shown views only).
 */
final class SelfService {

    private SelfService() {
    }

    /** Taps text on from and returns the screen that opens. */
    static <T extends Activity> T go(Activity from, String text, Class<T> type) {
        SignIn.click(from, text, true);
        return open(type, started(from));
    }

    /** Chooses the entry that reads item in a spinner or list. */
    static void choose(AdapterView<?> list, String item) {
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (item.equals(adapter.getItem(i).toString())) {
                list.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no entry " + item);
    }

    static void choose(Activity screen, int spinner, String item) {
        choose((AdapterView<?>) screen.findViewById(spinner), item);
    }

    static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The text of view id once the screen has filled it. */
    static String shown(Activity screen, int id) {
        return await(() -> text(screen, id).isEmpty() ? null : text(screen, id));
    }

    /** The message of the dialog shown last; it is closed with its OK button. */
    static String message(Activity screen) {
        AlertDialog dialog = SignIn.dialog();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    /** Each row of a list as the texts of its views with ids, joined by spaces. */
    static List<String> rows(ListView list, int... ids) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder line = new StringBuilder();
            for (int id : ids) {
                line.append(line.length() == 0 ? "" : " ").append(text(row, id));
            }
            rows.add(line.toString());
        }
        return rows;
    }

    /** Asserts that a list, once laid out, is as tall as its rows: the last of them ends at its bottom padding. */
    static void assertFitsItsRows(ListView list) {
        View last = await(() -> list.isLayoutRequested() ? null : list.getChildAt(list.getAdapter().getCount() - 1));
        assertEquals(last.getBottom() + list.getPaddingBottom(), list.getHeight());
    }

    /** The rows of a list once the screen has filled it. */
    static List<String> shownRows(ListView list, int... ids) {
        return await(() -> rows(list, ids).isEmpty() ? null : rows(list, ids));
    }
}
