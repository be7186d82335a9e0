/*
 * Checks three ways a capture runs against the camera set up by CameraTestBase. One capture is
 * polled to completion and its image, ISO record, quality and template are checked. A second is
 * streamed through a callback until complete, and a third is stopped early with no eye present.
 * The callback tests share startWithCallback, which records each reported status and first image
 * width into two lists that the test thread then inspects.
 */
package com.evbefen.iddk.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

public class IddkCaptureTest extends CameraTestBase {

    @Test
    public void capturesByPollingAndGivesResults() throws Exception {
        open();
        capture(7, IddkQualityMode.IDDK_QUALITY_HIGH);

        ArrayList<IddkImage> images = new ArrayList<>();
        IddkInteger count = new IddkInteger();
        assertEquals(0, sdk.getResultImage(handle, new IddkImageKind(IddkImageKind.IDDK_IMAGE_KIND_CROPPED),
                new IddkImageFormat(IddkImageFormat.IDDK_IMAGE_FORMAT_MONO_RAW), (byte) 90, images, count).getValue());
        IddkImage image = images.get(0);
        assertEquals(1, count.getValue());
        assertTrue(image.getImageWidth() > 250 && image.getImageWidth() < 400);
        // Mono raw images hold one byte per pixel, so a 300 × 200 image carries 60,000 bytes.
        assertEquals(image.getImageWidth() * image.getImageHeight(), image.getImageData().length);

        IddkDataBuffer iso = new IddkDataBuffer();
        assertEquals(0, sdk.getResultIsoImage(handle, new IddkIsoRevision(IddkIsoRevision.IDDK_ISO_2011),
                new IddkImageFormat(IddkImageFormat.IDDK_IMAGE_FORMAT_MONO_RAW), new IddkImageKind(IddkImageKind.IDDK_IMAGE_KIND_CROPPED),
                (byte) 90, new IddkEyeSubType(IddkEyeSubType.IDDK_UNKNOWN_EYE), iso).getValue());
        assertEquals("IIR", new String(iso.getData(), 0, 3, StandardCharsets.US_ASCII));
        // The last width × height bytes of the ISO record are compared with the raw image.
        byte[] isoPixels = Arrays.copyOfRange(iso.getData(), iso.getData().length - image.getImageData().length, iso.getData().length);
        assertArrayEquals(image.getImageData(), isoPixels); // the record ends with the same image

        ArrayList<IddkIrisQuality> qualities = new ArrayList<>();
        assertEquals(0, sdk.getResultQuality(handle, qualities, count).getValue());
        assertTrue(qualities.get(0).getTotalScore() >= 70);
        assertTrue(qualities.get(0).getUsableArea() >= qualities.get(0).getTotalScore());

        IddkTemplateInfo info = new IddkTemplateInfo();
        assertEquals(0, sdk.getTemplateInfo(handle, template(), info).getValue());
        // One unknown-eye iris, matching the eye subtype the capture was started with.
        assertEquals(1, info.getUnknownIrisCount());

        assertEquals(0, sdk.stopCapture(handle).getValue());
        assertEquals(0, sdk.clearCapture(handle, new IddkEyeSubType(IddkEyeSubType.IDDK_UNKNOWN_EYE)).getValue());
        // After stop and clear, asking for a template gives the nonzero code 12290 instead of a
        // result.
        assertEquals(12290, sdk.getResultTemplate(handle, new IddkDataBuffer()).getValue());
    }

    /**
     * Copy-on-write lists let the callback append while the test thread reads.
     */
    private final List<Integer> statuses = new CopyOnWriteArrayList<>();
    private final List<Integer> widths = new CopyOnWriteArrayList<>();

    /**
     * A null eye leaves the camera with no eye presented.
     */
    private void startWithCallback(Long eye) {
        open();
        camera.present(eye);
        assertEquals(0, sdk.initCamera(handle, new IddkInteger(), new IddkInteger()).getValue());
        // Status and images may each be null in a call; only the first image's width is kept.
        IddkCaptureProc callback = (images, count, status, error) -> {
            if (status != null) {
                statuses.add(status.getValue());
            }
            if (images != null) {
                widths.add(images.get(0).getImageWidth());
            }
        };
        assertEquals(0, sdk.startCapture(handle, new IddkCaptureMode(IddkCaptureMode.IDDK_FRAMEBASED), 30,
                new IddkQualityMode(IddkQualityMode.IDDK_QUALITY_NORMAL), new IddkCaptureOperationMode(IddkCaptureOperationMode.IDDK_AUTO_CAPTURE),
                new IddkEyeSubType(IddkEyeSubType.IDDK_UNKNOWN_EYE), false, callback).getValue());
    }

    @Test
    public void capturesWithCallback() throws Exception {
        startWithCallback(7L);
        // Waits at most 100 × 20 ms, about 2 s, for COMPLETE to appear.
        for (int i = 0; i < 100 && !statuses.contains(IddkCaptureStatus.IDDK_COMPLETE); i++) {
            Thread.sleep(20);
        }
        assertEquals(IddkCaptureStatus.IDDK_COMPLETE, (int) statuses.get(statuses.size() - 1));
        // 640 / 4 is 160: the first streamed image is expected at a quarter of a 640-pixel width.
        assertEquals(640 / 4, (int) widths.get(0)); // stream images at the configured scale
        assertEquals(0, sdk.stopCapture(handle).getValue());
        // Unlike after clearCapture, stopping a completed capture keeps its template available.
        assertEquals(0, sdk.getResultTemplate(handle, new IddkDataBuffer()).getValue());
    }

    @Test
    public void stopsACaptureInProgress() throws Exception {
        startWithCallback(null); // nobody in front of the camera
        // Lets the frame-based capture run for 200 ms before it is stopped.
        Thread.sleep(200);
        assertEquals(0, sdk.stopCapture(handle).getValue());
        // Stopping mid-capture must report ABORT as the last status through the callback.
        assertEquals(IddkCaptureStatus.IDDK_ABORT, (int) statuses.get(statuses.size() - 1));
        assertEquals(12290, sdk.getResultTemplate(handle, new IddkDataBuffer()).getValue());
    }
}
