/*
 * Drives the leave register from the employee home. It reads the balances, applies for three days
 * of privilege leave and a half day of sick leave, and checks that each application lowers the
 * balance and appears in the history. Two more tests check that a form with no leave type is
 * refused, and that one ending before it begins is refused. apply fills and submits the form, and
 * history polls the history list until a row with the given start date appears.
 */
package pnb.com.pariwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static pnb.com.pariwar.HomeScreens.home;
import static pnb.com.pariwar.SelfService.choose;
import static pnb.com.pariwar.SelfService.go;
import static pnb.com.pariwar.SelfService.message;
import static pnb.com.pariwar.SelfService.shown;
import static pnb.com.pariwar.SelfService.text;
import static pnb.com.pariwar.SelfService.type;
import static pnb.com.pariwar.SignIn.await;
import static pnb.com.pariwar.SignIn.click;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/**
 * The leave register from the employee home: the balance, an application and the history that
 * then shows it, against the HR stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaveTest {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    /** The balance of the leave type whose balance view is id. */
    private static String balance(LeaveRegister leave, int id) {
        // The Balance tab is clicked first so the balance views are on screen before they are
        // read.
        click(leave, "Balance", true);
        return shown(leave, id);
    }

    /** Picks day in the date picker that the date field opens. */
    private static void pickDate(LeaveRegister leave, int field, LocalDate day) {
        leave.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, hence getMonthValue() - 1; the fifth of March is
        // passed as month 2, day 5.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Fills the application form for type with its reason or half day, with the address of the official record, and submits it. */
    private static void apply(LeaveRegister leave, String type, int choices, String choice, LocalDate from, LocalDate to) {
        click(leave, "Apply", true);
        choose(leave, R.id.leaveTypeDropdown, type);
        // The second spinner depends on the type: a reason for privilege leave, a half for sick
        // leave.
        choose(leave, choices, choice);
        pickDate(leave, R.id.fromdate, from);
        pickDate(leave, R.id.todate, to);
        type(leave, R.id.remarkTxt, "Sister's wedding");
        // Choosing "Y" fills the address field from the official record, which is checked before
        // the form is submitted.
        choose(leave, R.id.officialRecord, "Y");
        assertEquals("C-12, Sector 7, Dwarka, New Delhi 110075", shown(leave, R.id.addressTxt));
        type(leave, R.id.pArrangementTxt, "R. Gupta, Deputy Manager");
        click(leave, "Submit leave", true);
    }

    /** The leave history's texts, once they show the application from day. */
    private static String history(LeaveRegister leave, LocalDate day) {
        ViewGroup list = go(leave, "History", leaveHistoryList.class).findViewById(R.id.leaveList);
        return await(() -> {
            StringBuilder texts = new StringBuilder();
            for (int i = 0; i < list.getChildCount(); i++) {
                View child = list.getChildAt(i);
                // Children that are not TextViews add nothing, so only texts reach the search.
                texts.append(child instanceof TextView ? ((TextView) child).getText() + "\n" : "");
            }
            // Returning null keeps await polling until the application's start date appears.
            return texts.toString().contains(day.format(DAY)) ? texts.toString() : null;
        });
    }

    /** Three days of privilege leave for a family function, then half a day of sick leave; each leaves the balance and shows in the history. */
    @Test
    public void balanceApplicationsAndHistory() throws Exception {
        MainActivity home = home(MainActivity.class, "100001");
        LeaveRegister leave = go(home, "Leave register", LeaveRegister.class);
        // Privilege balance is whole days and parsed as an int; sick balance may hold half days,
        // so it is parsed as a double.
        int privilege = Integer.parseInt(balance(leave, R.id.PrivilegeBalance));
        // Read without clicking Balance again, because the call above already put the balance
        // views on screen.
        double sick = Double.parseDouble(text(leave, R.id.SickLeaveBalance));
        assertEquals("30", text(leave, R.id.PrivilegeEntitlement));
        assertEquals("12", text(leave, R.id.CasualLeaveEntitlement));

        // Forty days ahead leaves room for both applications; from through from plus 2 is three
        // days inclusive, hence privilege - 3 below.
        LocalDate from = LocalDate.now().plusDays(40);
        apply(leave, "Privilege Leave", R.id.leaveResonSpinner, "PL03 - Family function", from, from.plusDays(2));
        assertEquals(leave.getString(R.string.successL), message(leave));
        // A successful submission finishes the screen, so the register is opened again to read the
        // new balance.
        assertTrue(leave.isFinishing());

        leave = go(home, "Leave register", LeaveRegister.class);
        assertEquals(String.valueOf(privilege - 3), balance(leave, R.id.PrivilegeBalance));
        String shown = history(leave, from);
        assertTrue(shown, shown.contains("LeaveType:  Privilege Leave\nWorkflowStatus:  Pending\nLeaveDuration:  3\nBeginDate:  "
                + from.format(DAY) + "\nEndDate: " + from.plusDays(2).format(DAY) + "\n"));
        // The history also holds an approved casual leave already on record, which must still be
        // shown.
        assertTrue(shown, shown.contains("LeaveType:  Casual Leave\nWorkflowStatus:  Approved\n"));

        // Ten days after the privilege leave's start, clear of its three days.
        LocalDate sickDay = from.plusDays(10);
        apply(leave, "Sick Leave", R.id.halfPayTypeDropdown, "First-Half", sickDay, sickDay);
        assertEquals(leave.getString(R.string.successL), message(leave));
        leave = go(home, "Leave register", LeaveRegister.class);
        // The balance text must match Java's double formatting; a sick balance of 10.0 must show
        // as "9.5".
        assertEquals(String.valueOf(sick - 0.5), balance(leave, R.id.SickLeaveBalance));
        assertTrue(history(leave, sickDay).contains("LeaveType:  Sick Leave\nWorkflowStatus:  Pending\nLeaveDuration:  0.5\n"));
    }

    @Test
    public void applicationWithoutALeaveTypeIsRefused() throws Exception {
        LeaveRegister leave = go(home(MainActivity.class, "100001"), "Leave register", LeaveRegister.class);
        click(leave, "Apply", true);
        type(leave, R.id.remarkTxt, "Personal work");
        click(leave, "Submit leave", true);
        // No leave type was chosen, so only the all-fields-mandatory message is expected.
        assertEquals(leave.getString(R.string.allFields_Mand_msg), message(leave));
    }

    @Test
    public void leaveEndingBeforeItBeginsIsRefused() throws Exception {
        LeaveRegister leave = go(home(MainActivity.class, "100001"), "Leave register", LeaveRegister.class);
        LocalDate from = LocalDate.now().plusDays(60);
        // The end is one day before the start, so the message names both dates in that order.
        apply(leave, "Privilege Leave", R.id.leaveResonSpinner, "PL01 - Personal work", from, from.minusDays(1));
        assertEquals("Leave dates " + from.format(DAY) + " to " + from.minusDays(1).format(DAY) + " are not valid", message(leave));
    }
}
