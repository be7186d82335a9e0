/*
 * Follows the Saransh flow from the dashboard's tile to its menu of topics, then to a topic's list
 * of entries, then to an entry's bottom sheet. The sheet offers a detail and a summary document,
 * and both are opened in the viewer. The document helper chains openRow, open and next to go from
 * a list row to the intent the sheet starts. The test checks the subject extra carried by that
 * intent.
 */
package pnb.com.pariwar;

import static org.junit.Assert.assertEquals;
import static pnb.com.pariwar.Circulars.dashboard;
import static pnb.com.pariwar.Circulars.loaded;
import static pnb.com.pariwar.Circulars.next;
import static pnb.com.pariwar.Circulars.openRow;
import static pnb.com.pariwar.Circulars.tap;
import static pnb.com.pariwar.Circulars.viewer;
import static pnb.com.pariwar.SignIn.await;
import static pnb.com.pariwar.SignIn.open;

import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import standin.pdf.ShadowPdfRenderer;

/** Saransh, from its menu to a topic's detailed document and its summary. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
public class CircularsSaranshTest {

    // Runs after every test, even a failed one.
    @After
    public void settle() {
        Circulars.settle();
    }

    /** Opens a topic's sheet from the Saransh list and taps one of its documents. */
    private static Intent document(SaranshListActivity list, String topic, int choice) {
        // openRow picks the row with the topic's text from the saransh_view list; the intent it
        // yields opens the bottom-sheet screen.
        SaranshBottomSheetActivity sheet = open(SaranshBottomSheetActivity.class, openRow(list, list.findViewById(R.id.saransh_view), topic));
        // choice is the id of the layout to press: details_layout for the detailed document or
        // summary_layout for the summary.
        sheet.findViewById(choice).performClick();
        // The intent is taken through await, with next(sheet) as the value it waits on.
        return await(() -> next(sheet));
    }

    @Test
    public void saranshOpensATopicsDetailAndSummary() throws Exception {
        SaranshActivity saransh = tap(dashboard("100001"), R.id.pnb_saransh, SaranshActivity.class);
        ListView menu = saransh.findViewById(R.id.recycle_view);
        // loaded returns the row texts in list order, so a change in order fails the assertion as
        // surely as a missing topic.
        assertEquals(Arrays.asList("Credit", "HR"), loaded(menu));
        SaranshListActivity list = open(SaranshListActivity.class, openRow(saransh, menu, "Credit"));
        assertEquals(Arrays.asList("Home loans", "Vehicle loans"), loaded(list.findViewById(R.id.saransh_view)));

        // Different entries are used for the detail and the summary, so a sheet that ignored its
        // row would give the wrong subject.
        Intent detail = document(list, "Vehicle loans", R.id.details_layout);
        assertEquals("Vehicle Loans Detail", detail.getStringExtra("subject"));
        viewer(detail);
        Intent summary = document(list, "Home loans", R.id.summary_layout);
        assertEquals("Home Loans Summary", summary.getStringExtra("subject"));
        viewer(summary);

        // The same menu is reused for a second topic, whose list holds one entry, which shows each
        // topic's list is loaded for that topic.
        list = open(SaranshListActivity.class, openRow(saransh, menu, "HR"));
        assertEquals(Arrays.asList("Leave rules"), loaded(list.findViewById(R.id.saransh_view)));
    }
}
