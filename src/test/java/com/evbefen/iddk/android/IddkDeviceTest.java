package com.evbefen.iddk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.iriscamera.IrisCamera;
import standin.iriscamera.ShadowIrisCameraConnection;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowIrisCameraConnection.class)
public class IddkDeviceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final Iddk2000Apis sdk = Iddk2000Apis.getInstance(context);

    @Test
    public void scansOpensAndCloses() {
        IrisCamera.attach(context, true);
        ArrayList<String> names = new ArrayList<>();
        assertEquals(0, sdk.scanDevices(names).getValue());
        assertEquals(1, names.size());
        HIRICAMM handle = new HIRICAMM();
        assertEquals(0, sdk.openDevice(names.get(0), handle).getValue());
        IddkDeviceInfo info = new IddkDeviceInfo();
        assertEquals(0, sdk.getDeviceInfo(handle, info).getValue());
        assertEquals("SC0000000001", info.getSerialNumber().trim());
        assertEquals(0, sdk.closeDevice(handle).getValue());
    }
}
