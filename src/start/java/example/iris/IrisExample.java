/*
 * Exercises the iris SDK once under Robolectric. The steps are: find and open a camera, capture an
 * eye and enroll it under a name, then capture the same eye again. The test prints the image size
 * and quality of that second capture, compares it with the enrolled name and closes the device.
 * Every SDK result passes through check, so the first nonzero result ends the test with an
 * exception.
 */
package example.iris;

import android.app.Application;
import android.content.Context;

import com.evbefen.iddk.android.HIRICAMM;
import com.evbefen.iddk.android.Iddk2000Apis;
import com.evbefen.iddk.android.IddkCaptureMode;
import com.evbefen.iddk.android.IddkCaptureOperationMode;
import com.evbefen.iddk.android.IddkCaptureStatus;
import com.evbefen.iddk.android.IddkEyeSubType;
import com.evbefen.iddk.android.IddkFloat;
import com.evbefen.iddk.android.IddkImage;
import com.evbefen.iddk.android.IddkImageFormat;
import com.evbefen.iddk.android.IddkImageKind;
import com.evbefen.iddk.android.IddkInteger;
import com.evbefen.iddk.android.IddkIrisQuality;
import com.evbefen.iddk.android.IddkQualityMode;
import com.evbefen.iddk.android.IddkResult;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.iriscamera.IrisCamera;
import standin.iriscamera.ShadowIrisCameraConnection;

/** The README's example: scan, open, capture, print size and quality, compare, close. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowIrisCameraConnection.class)
public class IrisExample {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        IrisCamera camera = IrisCamera.attach(context, true); // the stand-in camera on the USB bus
        Iddk2000Apis sdk = Iddk2000Apis.getInstance(context);

        ArrayList<String> cameras = new ArrayList<>();
        // scanDevices fills the list with camera names; the first one is opened into handle, which
        // every later call uses.
        check(sdk.scanDevices(cameras));
        HIRICAMM handle = new HIRICAMM();
        check(sdk.openDevice(cameras.get(0), handle));

        camera.present(42L); // an eye in front of the camera: enroll it as "alice"
        capture(sdk, handle);
        // Enrolment uses the result of the capture just finished, so capture must come first.
        check(sdk.enrollCapture(handle, "alice"));

        capture(sdk, handle); // the same eye again
        ArrayList<IddkImage> images = new ArrayList<>();
        check(sdk.getResultImage(handle, new IddkImageKind(IddkImageKind.IDDK_IMAGE_KIND_CROPPED),
                new IddkImageFormat(IddkImageFormat.IDDK_IMAGE_FORMAT_MONO_RAW), (byte) 90, images, new IddkInteger()));
        ArrayList<IddkIrisQuality> qualities = new ArrayList<>();
        check(sdk.getResultQuality(handle, qualities, new IddkInteger()));
        // %% prints a literal percent sign after the usable area.
        System.out.printf("image %d x %d, quality %d, usable area %d%%%n", images.get(0).getImageWidth(),
                images.get(0).getImageHeight(), qualities.get(0).getTotalScore(), qualities.get(0).getUsableArea());

        IddkFloat distance = new IddkFloat();
        check(sdk.compare11(handle, "alice", distance));
        // A distance below 1.0 is printed as a match, e.g. 0.42 gives "match" and 1.00 gives "no
        // match".
        System.out.printf("distance to alice %.2f: %s%n", distance.getValue(), distance.getValue() < 1.0f ? "match" : "no match");
        check(sdk.closeDevice(handle));
    }

    /**
     * Starts an automatic, time-based capture with no callback, so its progress is learned only by
     * polling the status.
     */
    private static void capture(Iddk2000Apis sdk, HIRICAMM handle) throws InterruptedException {
        check(sdk.initCamera(handle, new IddkInteger(), new IddkInteger()));
        check(sdk.startCapture(handle, new IddkCaptureMode(IddkCaptureMode.IDDK_TIMEBASED), 5,
                new IddkQualityMode(IddkQualityMode.IDDK_QUALITY_NORMAL),
                new IddkCaptureOperationMode(IddkCaptureOperationMode.IDDK_AUTO_CAPTURE),
                new IddkEyeSubType(IddkEyeSubType.IDDK_UNKNOWN_EYE), false, null));
        IddkCaptureStatus status = new IddkCaptureStatus();
        // Polls every 30 ms and stops on either COMPLETE or ABORT; an abort ends the loop without
        // an exception, and the calls that follow then work on the aborted capture.
        while (status.getValue() != IddkCaptureStatus.IDDK_COMPLETE && status.getValue() != IddkCaptureStatus.IDDK_ABORT) {
            Thread.sleep(30);
            check(sdk.getCaptureStatus(handle, status));
        }
    }

    private static void check(IddkResult result) {
        // Zero is the only value taken as success; the message carries the result itself.
        if (result.getValue() != 0) {
            throw new IllegalStateException("iris SDK: " + result);
        }
    }
}
