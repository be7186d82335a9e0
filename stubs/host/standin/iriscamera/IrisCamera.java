// Stand-in for the USB iris camera: a plain device that answers the SDK's bulk commands and
// control requests (as com.evbefen.firmware.FirmwareProtocol and FirmwareData encode them) with
// the status blocks and data the protocol asks for. Test-scope only; ShadowIrisCameraConnection
// plugs it in under Robolectric's UsbManager.
package standin.iriscamera;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One camera (vendor 0x1F63, product 0xF001, monocular, firmware 4.2) with a 640 x 480 sensor.
 * What it sees is set with present(eye). A capture focuses over its first frames (30 a second)
 * and completes at the first frame whose quality reaches the requested quality mode. Results,
 * quality and templates are computed from that frame; the gallery lives in memory, with a
 * committed copy that loadGallery and a reset bring back.
 */
public final class IrisCamera {

    public static final int VENDOR_ID = 0x1F63, PRODUCT_ID = 0xF001, FIRMWARE_VERSION = 0x40002;
    public static final int WIDTH = 640, HEIGHT = 480;
    static final int COMMAND_SIGNATURE = 0xADDE3201, STATUS_SIGNATURE = 0x9B47FE01, BLOCK = 88, PAYLOAD = 76;
    static final int OK = 0, INVALID_PARAMETER = 15, NOT_SUPPORTED = 20, NOT_INITIALIZED = 12289,
            NO_RESULT = 12290, NOT_CAPTURING = 12293, STREAM_OFF = 4105, NOT_FOUND = 16385, GALLERY_EMPTY = 16387;
    static final int IDLE = 0, READY = 1, CAPTURING = 2, COMPLETE = 3, ABORT = 5;
    private static final int[] QUALITY_TARGET = {0, 50, 70, 85};
    private static final Map<String, IrisCamera> attached = new ConcurrentHashMap<>();
    private static int nextAddress = 2;

    private final ByteArrayOutputStream fromHost = new ByteArrayOutputStream();
    private byte[] toHost = new byte[0];
    private int toHostPos;
    private short inputOpcode;
    private int inputSize = -1;
    private byte[] inputCommand;

    private Long eye;
    private final byte[] config = new byte[46];
    private boolean cameraReady;
    private int status = IDLE, qualityMode, eyeSubtype, frameLimit, completeFrame = -1;
    private long startedAt;
    private byte[] result;
    private final Map<String, List<byte[]>> gallery = new LinkedHashMap<>();
    private final Map<String, List<byte[]>> committed = new LinkedHashMap<>();
    private int leds, sleepCode, resets;

    private IrisCamera() {
        ByteBuffer c = ByteBuffer.wrap(config).order(ByteOrder.LITTLE_ENDIAN);
        c.put((byte) 0).put((byte) 0).putFloat(1.0f).putFloat(1.0f).put((byte) 0).put((byte) 0)
                .put((byte) 1).put((byte) 4).put((byte) 2).put((byte) 90).putInt(115200)
                .put((byte) 0).put((byte) 0).putFloat(0.6f).putFloat(0.2f).put((byte) 0).put((byte) 1).putShort((short) 0);
    }

    /** Plugs a new camera into the host's USB bus, with or without the app's permission to use it. */
    public static IrisCamera attach(Context context, boolean permission) {
        UsbEndpoint in = new UsbEndpoint(0x81, 2, 512, 0), out = new UsbEndpoint(0x01, 2, 512, 0);
        UsbInterface usbInterface = new UsbInterface(0, 0, "iris", 0xFF, 0, 0);
        usbInterface.setEndpoints(new Parcelable[] {in, out});
        UsbConfiguration configuration = new UsbConfiguration(1, "iris", 0x80, 50);
        configuration.setInterfaces(new Parcelable[] {usbInterface});
        String name = String.format("/dev/bus/usb/001/%03d", nextAddress++);
        UsbDevice device = new UsbDevice.Builder(name, VENDOR_ID, PRODUCT_ID, 0xFF, 0, 0, "stand-in", "iris camera", "1.0",
                new UsbConfiguration[] {configuration}, "SC0000000001", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    // The package name is ignored, so the fixed serial is returned even when
                    // attach was called without permission. Android's own serial reader differs:
                    // for an app targeting Android 10 or later that lacks permission to the
                    // device, it throws a SecurityException.
                    @Override
                    public String getSerial(String packageName) {
                        return "SC0000000001";
                    }
                });
        IrisCamera camera = new IrisCamera();
        attached.put(name, camera);
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, permission);
        return camera;
    }

    static IrisCamera at(UsbDevice device) {
        return device == null ? null : attached.get(device.getDeviceName());
    }

    /** Puts an eye (any seed; the same seed is the same eye) in front of the camera, or none (null). */
    public synchronized void present(Long eye) {
        this.eye = eye;
    }

    /** The LEDs that are lit, as firmware bits (the SDK's LED id minus 2). */
    public synchronized int leds() {
        return leds;
    }

    /** The sleep code the camera is sleeping with, 0 when awake. */
    public synchronized int sleepCode() {
        return sleepCode;
    }

    public synchronized int resets() {
        return resets;
    }

    // ---- USB ----

    synchronized int bulkOut(byte[] buffer, int offset, int length) {
        if (sleepCode == 4) {
            return length; // powered down: commands go unheard until the camera is opened again
        }
        sleepCode = 0; // asleep: the next command that reaches it wakes it
        fromHost.write(buffer, offset, length);
        byte[] pending = fromHost.toByteArray();
        int used = 0;
        while (true) {
            if (inputSize >= 0) {
                if (pending.length - used < inputSize) {
                    break;
                }
                byte[] data = Arrays.copyOfRange(pending, used, used + inputSize);
                used += inputSize;
                inputSize = -1;
                input(inputOpcode, inputCommand, data);
            } else if (pending.length - used >= BLOCK) {
                ByteBuffer b = ByteBuffer.wrap(pending, used, BLOCK).order(ByteOrder.LITTLE_ENDIAN);
                used += BLOCK;
                if (b.getInt() != COMMAND_SIGNATURE) {
                    continue;
                }
                b.getInt();
                short opcode = b.getShort();
                b.getShort();
                byte[] payload = new byte[PAYLOAD];
                b.get(payload);
                command(opcode, ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN));
            } else {
                break;
            }
        }
        fromHost.reset();
        fromHost.write(pending, used, pending.length - used);
        return length;
    }

    synchronized int bulkIn(byte[] buffer, int offset, int length) {
        int n = Math.min(length, toHost.length - toHostPos);
        if (n <= 0) {
            return -1; // nothing to send: the host's read times out
        }
        System.arraycopy(toHost, toHostPos, buffer, offset, n);
        toHostPos += n;
        return n;
    }

    synchronized int control(int requestType, int request, byte[] buffer, int length) {
        if (sleepCode == 4) {
            return -1; // powered down until the camera is opened again
        }
        if (requestType == 0xC1 && (request == 0x02 || request == 0xE1) && buffer != null && length >= 4) {
            ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).putInt(request == 0x02 ? FIRMWARE_VERSION : 0);
            return 4;
        }
        if (requestType == 0x41 && request == 0x01) { // vendor reset
            reset();
            return 0;
        }
        return requestType == 0x02 && request == 0x01 ? 0 : -1; // clear halt
    }

    /** A new connection powers the camera up. */
    synchronized void connect() {
        disconnect();
        sleepCode = 0;
    }

    synchronized void disconnect() {
        fromHost.reset();
        toHost = new byte[0];
        toHostPos = 0;
        inputSize = -1;
    }

    private void reset() {
        disconnect();
        cameraReady = false;
        status = IDLE;
        result = null;
        leds = 0;
        sleepCode = 0;
        gallery.clear();
        copy(committed, gallery);
        resets++;
    }

    private void send(short opcode, int code, byte[] data, byte[] bulk) {
        ByteBuffer b = ByteBuffer.allocate(BLOCK + (bulk == null ? 0 : bulk.length)).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(STATUS_SIGNATURE).putInt(12 + (data == null ? 0 : data.length)).putShort(opcode).putShort((short) code);
        if (data != null) {
            b.put(data);
        }
        b.position(BLOCK);
        if (bulk != null) {
            b.put(bulk);
        }
        byte[] rest = Arrays.copyOfRange(toHost, toHostPos, toHost.length);
        toHost = new byte[rest.length + b.capacity()];
        System.arraycopy(rest, 0, toHost, 0, rest.length);
        System.arraycopy(b.array(), 0, toHost, rest.length, b.capacity());
        toHostPos = 0;
    }

    private void reply(short opcode, int code) {
        send(opcode, code, null, null);
    }

    /** A status whose payload starts with the size of the bulk data that follows it. */
    private void replyWithData(short opcode, byte[] bulk) {
        send(opcode, OK, le(4).putInt(bulk.length).array(), bulk);
    }

    private void expectInput(short opcode, ByteBuffer payload) {
        int size = payload.getInt(0);
        if (size <= 0) {
            reply(opcode, INVALID_PARAMETER);
            return;
        }
        reply(opcode, OK); // acknowledges the command; the data follows
        inputOpcode = opcode;
        inputCommand = payload.array().clone();
        inputSize = size;
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static String id(ByteBuffer payload, int offset) {
        int end = offset;
        while (end < PAYLOAD && payload.get(end) != 0) {
            end++;
        }
        return new String(payload.array(), offset, end - offset, StandardCharsets.US_ASCII);
    }

    // ---- commands ----

    private void command(short opcode, ByteBuffer p) {
        switch (opcode & 0xFFFF) {
        case 0x1005:
            replyWithData(opcode, deviceInfo());
            break;
        case 0x10C0:
            replyWithData(opcode, config.clone());
            break;
        case 0x10C1:
        case 0x3007:
        case 0x3018:
        case 0x301B:
            expectInput(opcode, p);
            break;
        case 0x2003:
            cameraReady = true;
            send(opcode, OK, le(8).putInt(WIDTH).putInt(HEIGHT).array(), null);
            break;
        case 0x2007:
            cameraReady = false;
            stop();
            reply(opcode, OK);
            break;
        case 0x2009:
            startCapture(opcode, p);
            break;
        case 0x2010:
            if (status == READY) {
                status = CAPTURING;
                startedAt = System.currentTimeMillis();
            }
            reply(opcode, cameraReady ? OK : NOT_INITIALIZED);
            break;
        case 0x200E:
            advance();
            send(opcode, OK, new byte[] {(byte) status}, null);
            break;
        case 0x200F:
            streamFrame(opcode);
            break;
        case 0x200A:
            stop();
            reply(opcode, OK);
            break;
        case 0x200B:
            advance();
            if (status != CAPTURING && status != READY) {
                result = null;
                status = IDLE;
            }
            reply(opcode, OK);
            break;
        case 0x200C:
            resultImage(opcode, p);
            break;
        case 0x2014:
            isoImage(opcode, p);
            break;
        case 0x2011:
            quality(opcode);
            break;
        case 0x3005:
            byte[] template = resultTemplate();
            if (template == null) {
                reply(opcode, NO_RESULT);
            } else {
                replyWithData(opcode, template);
            }
            break;
        case 0x5001:
        case 0x5002: {
            int bit = p.get(0) & 0xFF;
            leds = p.get(1) != 0 ? leds | bit : leds & ~bit;
            reply(opcode, OK);
            break;
        }
        case 0x4005:
            int code = p.get(0);
            if (code != 1 && code != 2 && code != 4) {
                reply(opcode, INVALID_PARAMETER);
            } else {
                reply(opcode, OK);
                stop();
                leds = 0;
                sleepCode = code;
            }
            break;
        default:
            galleryCommand(opcode, p);
        }
    }

    private void galleryCommand(short opcode, ByteBuffer p) {
        switch (opcode & 0xFFFF) {
        case 0x8003:
            gallery.clear();
            copy(committed, gallery);
            galleryInfo(opcode, p.get(0) != 0);
            break;
        case 0x8004:
            galleryInfo(opcode, p.get(0) != 0);
            break;
        case 0x8007: {
            byte[] template = resultTemplate();
            if (template == null) {
                reply(opcode, NO_RESULT);
            } else {
                enroll(id(p, 0), IrisImaging.unpack(template));
                reply(opcode, OK);
            }
            break;
        }
        case 0x8014:
            reply(opcode, gallery.remove(id(p, 0)) == null ? NOT_FOUND : OK);
            break;
        case 0x8015:
            gallery.clear();
            reply(opcode, OK);
            break;
        case 0x8016:
            committed.clear();
            copy(gallery, committed);
            reply(opcode, OK);
            break;
        case 0x3021: {
            List<byte[]> irises = gallery.get(id(p, 0));
            if (irises == null) {
                reply(opcode, NOT_FOUND);
            } else {
                send(opcode, OK, templateInfo(irises), null);
            }
            break;
        }
        case 0x3019: {
            List<byte[]> irises = gallery.get(id(p, 0));
            if (irises == null) {
                reply(opcode, NOT_FOUND);
            } else {
                replyWithData(opcode, IrisImaging.pack(irises, FIRMWARE_VERSION));
            }
            break;
        }
        case 0x301A: {
            List<byte[]> irises = gallery.get(id(p, 0));
            byte[] template = resultTemplate();
            if (irises == null || template == null) {
                reply(opcode, irises == null ? NOT_FOUND : NO_RESULT);
            } else {
                send(opcode, OK, le(4).putFloat(distance(IrisImaging.unpack(template), irises)).array(), null);
            }
            break;
        }
        case 0x3017:
            compare1N(opcode, p.getFloat(0));
            break;
        default:
            reply(opcode, NOT_SUPPORTED);
        }
    }

    /** The second part of a command that sends data after its acknowledgement. */
    private void input(short opcode, byte[] command, byte[] data) {
        ByteBuffer p = ByteBuffer.wrap(command).order(ByteOrder.LITTLE_ENDIAN);
        List<byte[]> irises = IrisImaging.unpack(data);
        switch (opcode & 0xFFFF) {
        case 0x10C1:
            if (data.length != config.length) {
                reply(opcode, INVALID_PARAMETER);
            } else {
                System.arraycopy(data, 0, config, 0, data.length);
                reply(opcode, OK);
            }
            break;
        case 0x3007:
            if (irises == null) {
                reply(opcode, INVALID_PARAMETER);
            } else {
                send(opcode, OK, templateInfo(irises), null);
            }
            break;
        case 0x3018:
            if (irises == null) {
                reply(opcode, INVALID_PARAMETER);
            } else {
                String id = id(p, 4);
                enroll(id, irises);
                send(opcode, OK, le(4).putInt(gallery.get(id).size()).array(), null); // irises held under the id
            }
            break;
        default: { // 0x301B: compare the capture with a template
            byte[] template = resultTemplate();
            if (irises == null || template == null) {
                reply(opcode, irises == null ? INVALID_PARAMETER : NO_RESULT);
            } else {
                send(opcode, OK, le(4).putFloat(distance(IrisImaging.unpack(template), irises)).array(), null);
            }
        }
        }
    }

    private byte[] deviceInfo() {
        ByteBuffer b = le(128);
        putString(b, "iris camera");
        putString(b, "SC0000000001");
        b.putShort((short) 1).putInt(FIRMWARE_VERSION).putInt(0);
        putString(b, "sensor");
        b.putInt(1).putInt(0);
        putString(b, "matcher");
        b.putInt(IrisImaging.TEMPLATE_VERSION).putInt(0);
        b.putInt(FIRMWARE_VERSION).putInt(0).putInt(0);
        return Arrays.copyOf(b.array(), b.position());
    }

    private static void putString(ByteBuffer b, String s) {
        b.putInt(s.length()).put(s.getBytes(StandardCharsets.US_ASCII));
    }

    // ---- capture ----

    private void startCapture(short opcode, ByteBuffer p) {
        if (!cameraReady) {
            reply(opcode, NOT_INITIALIZED);
            return;
        }
        int mode = p.get(0), timeout = p.getShort(1), quality = p.get(3), operation = p.get(4);
        eyeSubtype = p.get(6);
        if (mode < 1 || mode > 2 || timeout <= 0 || quality < 1 || quality > 3 || operation < 1 || operation > 2) {
            reply(opcode, INVALID_PARAMETER);
            return;
        }
        qualityMode = quality;
        frameLimit = mode == 1 ? timeout * 30 : timeout; // time based: seconds; frame based: frames
        result = null;
        completeFrame = -1;
        for (int frame = 0; frame < Math.min(frameLimit, 8) && completeFrame < 0; frame++) {
            byte[] image = frame(frame);
            if (IrisImaging.quality(image, WIDTH, HEIGHT)[0] >= QUALITY_TARGET[qualityMode]) {
                completeFrame = frame;
                result = image;
            }
        }
        status = operation == 2 ? READY : CAPTURING;
        startedAt = System.currentTimeMillis();
        reply(opcode, OK);
    }

    /** Frame n of a capture: the lens focuses over the first frames. */
    private byte[] frame(int n) {
        return IrisImaging.drawEye(eye, WIDTH, HEIGHT, Math.max(0, 12 - 3 * n));
    }

    private int currentFrame() {
        return (int) ((System.currentTimeMillis() - startedAt) / 33);
    }

    private void advance() {
        if (status != CAPTURING) {
            return;
        }
        int frame = currentFrame();
        if (completeFrame >= 0 && frame >= completeFrame) {
            status = COMPLETE;
        } else if (frame >= frameLimit) {
            status = ABORT;
        }
    }

    private void stop() {
        advance();
        if (status == CAPTURING || status == READY) {
            status = ABORT;
        }
    }

    private boolean hasResult() {
        advance();
        return status == COMPLETE && result != null;
    }

    private void streamFrame(short opcode) {
        advance();
        int scale = config[13];
        if (config[12] == 0) {
            reply(opcode, STREAM_OFF);
            return;
        }
        if (status != CAPTURING && status != COMPLETE) {
            reply(opcode, NOT_CAPTURING);
            return;
        }
        byte[] full = status == COMPLETE ? result : frame(Math.min(currentFrame(), 8));
        int w = WIDTH / scale, h = HEIGHT / scale;
        ByteBuffer b = le(10 + w * h).put((byte) status).put((byte) 2).putInt(w).putInt(h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                b.put(full[y * scale * WIDTH + x * scale]);
            }
        }
        // the status carries the data size, then the stream image's width and height
        send(opcode, OK, le(12).putInt(b.capacity()).putInt(w).putInt(h).array(), b.array());
    }

    private void resultImage(short opcode, ByteBuffer p) {
        int kind = p.get(0), format = p.get(1) & 0xFF;
        if (!hasResult()) {
            reply(opcode, NO_RESULT);
        } else if (format != 2) {
            reply(opcode, NOT_SUPPORTED); // only raw grey images
        } else if (kind != 1 && kind != 2 && kind != 3 && kind != 7) {
            reply(opcode, INVALID_PARAMETER);
        } else {
            int[] size = new int[2];
            byte[] pixels = IrisImaging.cut(result, WIDTH, HEIGHT, kind, size);
            replyWithData(opcode, le(10 + pixels.length).put((byte) kind).put((byte) format)
                    .putInt(size[0]).putInt(size[1]).put(pixels).array());
        }
    }

    /** An ISO/IEC 19794-6:2011 record (revision 2) of one raw image with its iris geometry. */
    private void isoImage(short opcode, ByteBuffer p) {
        int revision = p.get(0), kind = p.get(1), format = p.get(2) & 0xFF, eyeLabel = p.get(8);
        byte[] dateTime = Arrays.copyOfRange(p.array(), 9, 18);
        if (!hasResult()) {
            reply(opcode, NO_RESULT);
            return;
        }
        if (revision != 2 || format != 2) {
            reply(opcode, NOT_SUPPORTED);
            return;
        }
        int[] size = new int[2];
        byte[] pixels = IrisImaging.cut(result, WIDTH, HEIGHT, kind, size);
        IrisImaging.Segment s = IrisImaging.segment(pixels, size[0], size[1]);
        int cx = s == null ? 0 : (int) s.cx, cy = s == null ? 0 : (int) s.cy, d = s == null ? 0 : (int) (2 * s.irisR);
        int representation = 57 + pixels.length;
        ByteBuffer b = ByteBuffer.allocate(16 + representation);
        b.put(new byte[] {'I', 'I', 'R', 0, '0', '2', '0', 0}).putInt(16 + representation).putShort((short) 1)
                .put((byte) 0).put((byte) 1);
        b.putInt(representation).put(dateTime).put((byte) 1).putShort((short) 0).putShort((short) 0)
                .put((byte) 1).put((byte) IrisImaging.quality(result, WIDTH, HEIGHT)[0]).putShort((short) 0).putShort((short) 0)
                .putShort((short) 1).put((byte) eyeLabel).put((byte) kind).put((byte) format).put((byte) 0)
                .putShort((short) size[0]).putShort((short) size[1]).put((byte) 8).putShort((short) 0)
                .putShort((short) -1).putShort((short) -1)
                .putShort((short) cx).putShort((short) cx).putShort((short) cy).putShort((short) cy)
                .putShort((short) d).putShort((short) d).putInt(pixels.length).put(pixels);
        replyWithData(opcode, b.array());
    }

    private void quality(short opcode) {
        if (!hasResult()) {
            reply(opcode, NO_RESULT);
            return;
        }
        int[] q = IrisImaging.quality(result, WIDTH, HEIGHT);
        send(opcode, OK, new byte[] {(byte) q[0], (byte) q[1]}, null);
    }

    private byte[] resultTemplate() {
        return hasResult() ? IrisImaging.template(result, WIDTH, HEIGHT, eyeSubtype, FIRMWARE_VERSION) : null;
    }

    // ---- gallery ----

    private static void copy(Map<String, List<byte[]>> from, Map<String, List<byte[]>> to) {
        for (Map.Entry<String, List<byte[]>> e : from.entrySet()) {
            to.put(e.getKey(), new ArrayList<>(e.getValue()));
        }
    }

    private void enroll(String id, List<byte[]> irises) {
        gallery.computeIfAbsent(id, k -> new ArrayList<>()).addAll(irises);
    }

    private static float distance(List<byte[]> probe, List<byte[]> enrolled) {
        float best = Float.MAX_VALUE;
        for (byte[] a : probe) {
            for (byte[] b : enrolled) {
                best = Math.min(best, IrisImaging.distance(a, b));
            }
        }
        return best;
    }

    private static byte[] templateInfo(List<byte[]> irises) {
        int[] count = new int[4];
        for (byte[] iris : irises) {
            count[iris[0] == 2 ? 0 : iris[0] == 1 ? 1 : 2]++; // left, right, unknown
        }
        return le(12).putInt(IrisImaging.TEMPLATE_VERSION).putInt(FIRMWARE_VERSION).put((byte) count[0])
                .put((byte) count[1]).put((byte) count[2]).put((byte) irises.size()).array();
    }

    private void galleryInfo(short opcode, boolean withIds) {
        ByteArrayOutputStream ids = new ByteArrayOutputStream();
        int slots = 0;
        for (Map.Entry<String, List<byte[]>> e : gallery.entrySet()) {
            ids.writeBytes(e.getKey().getBytes(StandardCharsets.US_ASCII));
            ids.write(0);
            slots += e.getValue().size();
        }
        byte[] list = ids.toByteArray();
        byte[] info = le(16).putInt(gallery.size()).putInt(slots).putInt(5000).putInt(list.length).array();
        send(opcode, gallery.isEmpty() ? GALLERY_EMPTY : OK, info, withIds && !gallery.isEmpty() ? list : null);
    }

    private void compare1N(short opcode, float threshold) {
        byte[] template = resultTemplate();
        if (template == null || gallery.isEmpty()) {
            reply(opcode, template == null ? NO_RESULT : GALLERY_EMPTY);
            return;
        }
        List<Map.Entry<String, Float>> matches = new ArrayList<>();
        for (Map.Entry<String, List<byte[]>> e : gallery.entrySet()) {
            float d = distance(IrisImaging.unpack(template), e.getValue());
            if (d < threshold) {
                matches.add(Map.entry(e.getKey(), d));
            }
        }
        matches.sort(Map.Entry.comparingByValue());
        ByteBuffer list = le(36 * matches.size());
        for (Map.Entry<String, Float> m : matches) {
            list.put(Arrays.copyOf(m.getKey().getBytes(StandardCharsets.US_ASCII), 32)).putFloat(m.getValue());
        }
        send(opcode, OK, le(8).putInt(matches.size()).putInt(list.capacity()).array(), list.array());
    }
}
