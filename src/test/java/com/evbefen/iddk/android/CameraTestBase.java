/*
 * Shared setup for iris SDK tests run under Robolectric. open attaches a camera, then scans and
 * opens the first device into handle. capture presents an eye and polls a time-based auto capture
 * to completion, and template reads the result template of that capture. open must run before
 * capture, because camera stays null until then.
 */
package com.evbefen.iddk.android;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.iriscamera.IrisCamera;
import standin.iriscamera.ShadowIrisCameraConnection;

/** Runs the SDK against the stand-in camera: attach, scan and open, then capture. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowIrisCameraConnection.class)
public abstract class CameraTestBase {

    protected final Context context = RuntimeEnvironment.getApplication();
    protected final Iddk2000Apis sdk = Iddk2000Apis.getInstance(context);
    /**
     * Created when JUnit instantiates the test class, once per test method, so each test starts
     * with its own handle.
     */
    protected final HIRICAMM handle = new HIRICAMM();
    protected IrisCamera camera;

    protected void open() {
        camera = IrisCamera.attach(context, true);
        ArrayList<String> names = new ArrayList<>();
        // A result value of 0 means success for every call here.
        assertEquals(0, sdk.scanDevices(names).getValue());
        assertEquals(0, sdk.openDevice(names.get(0), handle).getValue());
    }

    /** Captures the given eye with polling, as an app does without a callback. */
    protected void capture(long eye, int qualityMode) throws InterruptedException {
        camera.present(eye);
        assertEquals(0, sdk.initCamera(handle, new IddkInteger(), new IddkInteger()).getValue());
        assertEquals(0, sdk.startCapture(handle, new IddkCaptureMode(IddkCaptureMode.IDDK_TIMEBASED), 5,
                new IddkQualityMode(qualityMode), new IddkCaptureOperationMode(IddkCaptureOperationMode.IDDK_AUTO_CAPTURE),
                new IddkEyeSubType(IddkEyeSubType.IDDK_UNKNOWN_EYE), false, null).getValue());
        IddkCaptureStatus status = new IddkCaptureStatus();
        // At most 100 polls 20 ms apart, about 2 s; an ABORT status keeps polling until the bound
        // is reached.
        for (int i = 0; i < 100 && status.getValue() != IddkCaptureStatus.IDDK_COMPLETE; i++) {
            Thread.sleep(20);
            assertEquals(0, sdk.getCaptureStatus(handle, status).getValue());
        }
        // Fails the test when the capture did not complete within the bound.
        assertEquals(IddkCaptureStatus.IDDK_COMPLETE, status.getValue());
    }

    protected IddkDataBuffer template() {
        IddkDataBuffer template = new IddkDataBuffer();
        assertEquals(0, sdk.getResultTemplate(handle, template).getValue());
        return template;
    }
}
