/*
 * Checks that a location sent by the host is answered by the bot with the same coordinates. The
 * sent payload keeps the latitude, and the one bot answer counts as unread.
 */
package oracle.cloud.bots.mobile.core;

import static oracle.cloud.bots.mobile.BotsHost.text;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import oracle.cloud.bots.mobile.BotsHost;
import oracle.cloud.bots.mobile.core.payload.Geolocation;
import oracle.cloud.bots.mobile.core.payload.LocationMessagePayload;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The host sends the user's location and the bot answers with it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationTest {

    @After
    public void tearDown() {
        BotsHost.destroy();
    }

    @Test
    public void locationIsSentAndAnswered() throws Exception {
        BotsHost.Events events = BotsHost.init(BotsHost.builder("user-location").build());
        // The arguments are latitude then longitude, in that order in the expected answer.
        Bots.sendLocation(new Geolocation(28.6139, 77.2090));

        assertEquals("Your location: 28.6139, 77.2090", text(events.answer(0)));
        // Events.sent records outgoing messages in send order; entry 0 is the location just sent.
        Geolocation sent = ((LocationMessagePayload) events.sent.get(0).getPayload()).getGeoLocation();
        // Doubles are compared within 1e-9, not exactly.
        assertEquals(28.6139, sent.getLatitude(), 1e-9);
        // One bot answer gives an unread count of 1.
        assertEquals(1, Bots.getUnreadCount());
    }
}
