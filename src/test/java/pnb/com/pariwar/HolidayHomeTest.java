/*
 * Checks that the holiday-home screen lists the free rooms for each of the next 30 days of the
 * chosen home, after bookings are placed on the server. The bookings are put back in a finally
 * block. expected builds the rows the screen should show. shown polls the list until its texts
 * equal those rows.
 */
package pnb.com.pariwar;

import static org.junit.Assert.assertEquals;
import static pnb.com.pariwar.HomeScreens.home;
import static pnb.com.pariwar.SelfService.choose;
import static pnb.com.pariwar.SelfService.go;
import static pnb.com.pariwar.SignIn.await;
import static pnb.com.pariwar.SignIn.click;

import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import hrstub.HrServer;

/**
 * Holiday-home availability from the employee home: the free rooms of the next 30 days of the
 * chosen home, from the stand-in's rooms and bookings.
 */
@RunWith(RobolectricTestRunner.class)
public class HolidayHomeTest {

    /**
     * Gives one row per day from today up to, but not including, today plus 30, so 30 rows.
     * Bookings are looked up by ISO date (LocalDate.toString). With 6 rooms, a day with 6 booked
     * reads "0 of 6 rooms free", and a day with none reads "6 of 6 rooms free".
     */
    private static List<String> expected(int rooms, Map<String, Integer> booked) {
        List<String> rows = new ArrayList<>();
        for (LocalDate day = LocalDate.now(); day.isBefore(LocalDate.now().plusDays(30)); day = day.plusDays(1)) {
            // The row format is fixed: the dd/MM/yyyy date, exactly sixteen spaces, then the
            // count; any other spacing fails the comparison.
            rows.add(day.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")) + "                "
                    + (rooms - booked.getOrDefault(day.toString(), 0)) + " of " + rooms + " rooms free");
        }
        return rows;
    }

    private static List<String> shown(HolidayHome screen, List<String> expected) {
        ViewGroup list = screen.findViewById(R.id.valueList);
        return await(() -> {
            List<String> rows = new ArrayList<>();
            for (int i = 0; i < list.getChildCount(); i++) {
                rows.add(((TextView) list.getChildAt(i)).getText().toString());
            }
            // Returning null keeps await polling; rows are returned only once they match exactly,
            // so a partly filled list never passes.
            return rows.equals(expected) ? rows : null;
        });
    }

    @Test
    public void availabilityTakesOffTheBookedRooms() throws Exception {
        HolidayHome homes = go(home(MainActivity.class, "100002"), "Holiday homes", HolidayHome.class);
        LocalDate day = LocalDate.now().plusDays(12); // bookings within the 30 days shown, whatever the day
        // Two days are fully booked and one has a single room left, so both the zero case and a
        // partial case are checked.
        Map<String, Integer> booked = Map.of(day.toString(), 6, day.plusDays(1).toString(), 6, day.plusDays(2).toString(), 5);
        // book returns what the home held before; the finally block hands that back, so other
        // tests see the original bookings.
        JsonElement kept = HrServer.book("7", new Gson().toJsonTree(booked)); // Goa's
        try {
            choose(homes, R.id.homeViewSelect, "Goa");
            click(homes, "Check availability", true);
            List<String> goa = expected(6, booked);
            assertEquals(goa, shown(homes, goa));
        } finally {
            HrServer.book("7", kept);
        }
    }
}
