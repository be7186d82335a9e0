// Stand-in for the USB iris camera (its USB link): a Robolectric shadow of UsbDeviceConnection that
// hands the bulk and control transfers of a connection opened on an IrisCamera to that camera.
// Test-scope only; tests name it in @Config(shadows = ShadowIrisCameraConnection.class).
package standin.iriscamera;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(UsbDeviceConnection.class)
public class ShadowIrisCameraConnection {

    private static final AtomicInteger nextDescriptor = new AtomicInteger(40);
    private IrisCamera camera;
    private int descriptor;

    @Implementation
    protected void __constructor__(UsbDevice device) {
        camera = IrisCamera.at(device);
        descriptor = nextDescriptor.getAndIncrement();
        if (camera != null) {
            camera.connect();
        }
    }

    @Implementation
    protected int getFileDescriptor() {
        // A number counted up from 40 for each connection, not an open file descriptor as on
        // Android.
        return descriptor;
    }

    @Implementation
    protected boolean claimInterface(UsbInterface usbInterface, boolean force) {
        return camera != null;
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        if (camera == null) {
            return -1;
        }
        return endpoint.getDirection() == 0x80 ? camera.bulkIn(buffer, offset, length) : camera.bulkOut(buffer, offset, length);
    }

    @Implementation
    protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
        // Value, index and timeout are ignored here, whereas Android sends value and index with
        // the request and waits up to timeout.
        return camera == null ? -1 : camera.control(requestType, request, buffer, length);
    }

    @Implementation
    protected void close() {
        if (camera != null) {
            camera.disconnect();
        }
    }
}
