/*
 * Drives the device's enrollment gallery through the SDK wrapper on the simulated camera. It
 * covers enrolling from a capture and from an extracted template, 1:1 and 1:N comparison of a
 * later capture, and committing, removing and reloading the gallery, plus LED, sleep, reset and
 * power-down control. Captures are requested from the test base by a number and a quality mode,
 * and the assertions show that the same number matches the enrollee made from it. Enrollments that
 * were never committed are lost on reset, while loadGallery restores the committed gallery.
 */
package com.evbefen.iddk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class IddkGalleryTest extends CameraTestBase {

    /**
     * Returns only the enrolled ids: the count output is discarded and the two remaining outputs
     * are passed as null.
     */
    private ArrayList<String> ids() {
        ArrayList<String> ids = new ArrayList<>();
        sdk.getGalleryInfo(handle, ids, new IddkInteger(), null, null);
        return ids;
    }

    @Test
    public void enrollsComparesAndRemoves() throws Exception {
        open();
        capture(1, IddkQualityMode.IDDK_QUALITY_NORMAL);
        assertEquals(0, sdk.enrollCapture(handle, "alice").getValue());
        capture(2, IddkQualityMode.IDDK_QUALITY_NORMAL);
        IddkDataBuffer bob = template();
        assertEquals(0, sdk.enrollTemplate(handle, "bob", bob).getValue());
        assertEquals(Arrays.asList("alice", "bob"), ids());

        // Capture 1 is taken again at very high quality. The score against the enrollee made from
        // capture 1 is below 0.8 and against the other enrollee above 1.1, so lower scores mean
        // closer matches here, and a 1:N search at threshold 1.0 yields only the first enrollee.
        capture(1, IddkQualityMode.IDDK_QUALITY_VERY_HIGH);
        IddkFloat score = new IddkFloat();
        assertEquals(0, sdk.compare11(handle, "alice", score).getValue());
        assertTrue(score.getValue() < 0.8f);
        assertEquals(0, sdk.compare11(handle, "bob", score).getValue());
        assertTrue(score.getValue() > 1.1f);
        assertEquals(0, sdk.compare11WithTemplate(handle, bob, score).getValue());
        assertTrue(score.getValue() > 1.1f);
        ArrayList<IddkComparisonResult> matches = new ArrayList<>();
        assertEquals(0, sdk.compare1N(handle, 1.0f, matches).getValue());
        assertEquals(1, matches.size());
        assertEquals("alice", matches.get(0).getEnrollId());
        // The list is refilled, not added to, when it is used again.
        assertEquals(0, sdk.compare1N(handle, 1.0f, matches).getValue());
        assertEquals(1, matches.size());

        // Committing before the removal is what lets loadGallery below bring the removed enrollee
        // back; until then, comparing against that id returns code 16385.
        assertEquals(0, sdk.commitGallery(handle).getValue());
        assertEquals(0, sdk.unenrollTemplate(handle, "alice").getValue());
        assertEquals(Arrays.asList("bob"), ids());
        assertEquals(16385, sdk.compare11(handle, "alice", score).getValue());
        ArrayList<String> loaded = new ArrayList<>();
        assertEquals(0, sdk.loadGallery(handle, loaded, new IddkInteger(), new IddkInteger(), new IddkInteger()).getValue());
        assertEquals(Arrays.asList("alice", "bob"), loaded); // back as committed
    }

    @Test
    public void controlsLedsSleepsAndRecovers() throws Exception {
        open();
        assertEquals(0, sdk.controlLed(handle, new IddkLedId(IddkLedId.IDDK_LED_3), true, 0).getValue());
        // After that LED is switched on, camera.leds() reports IDDK_LED_3 - 2. Sleeping then turns
        // every LED off, and the next device call wakes the camera, which clears its sleep code.
        assertEquals(IddkLedId.IDDK_LED_3 - 2, camera.leds());
        assertEquals(0, sdk.sleepDevice(handle, new IddkSleepCode(IddkSleepCode.IDDK_SLEEP), 0).getValue());
        assertEquals(IddkSleepCode.IDDK_SLEEP, camera.sleepCode());
        assertEquals(0, camera.leds());
        assertEquals(0, sdk.getDeviceInfo(handle, new IddkDeviceInfo()).getValue());
        assertEquals(0, camera.sleepCode());

        capture(3, IddkQualityMode.IDDK_QUALITY_NORMAL);
        assertEquals(0, sdk.enrollCapture(handle, "carol").getValue());
        // The simulated camera counts one reset, and the gallery ends up empty because the
        // enrollment just made was never committed.
        assertEquals(0, sdk.recovery(handle, new IddkRecoveryCode(IddkRecoveryCode.IDDK_RESET_DEVICE)).getValue());
        assertEquals(1, camera.resets());
        assertTrue(ids().isEmpty()); // the uncommitted enrollee is gone

        // Power-down also closes the handle, so later calls get code 14, just as after
        // closeDevice.
        assertEquals(0, sdk.sleepDevice(handle, new IddkSleepCode(IddkSleepCode.IDDK_POWER_DOWN), 0).getValue());
        assertEquals(14, sdk.getDeviceInfo(handle, new IddkDeviceInfo()).getValue()); // closed with it
    }
}
