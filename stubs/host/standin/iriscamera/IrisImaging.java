// Stand-in for the USB iris camera (part of it): draws the eye that the stand-in camera sees and
// does its image work (segmentation, quality, iris code templates, matching). Test-scope only.
package standin.iriscamera;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** Grey 8-bit images of a synthetic eye and what the camera computes from them. */
final class IrisImaging {

    static final int SKIN = 170, SCLERA = 215, PUPIL = 20, MASKED = 128;
    static final int RINGS = 8, ANGLES = 256, CODE_BYTES = RINGS * ANGLES / 8;
    static final int TEMPLATE_VERSION = 1;
    private static final byte[] MAGIC = {'I', 'C'};

    private IrisImaging() {
    }

    /** The eye with the given seed in a width x height frame, defocused by a box blur of blur px. */
    static byte[] drawEye(Long eye, int width, int height, int blur) {
        byte[] img = new byte[width * height];
        if (eye == null) {
            java.util.Arrays.fill(img, (byte) SKIN);
            return img;
        }
        Random r = new Random(eye);
        double cx = width / 2.0 + r.nextInt(41) - 20, cy = height / 2.0 + r.nextInt(31) - 15;
        double irisR = 95 + r.nextInt(20), pupilR = irisR * (0.3 + 0.15 * r.nextDouble());
        double lid = cy - irisR * (0.75 + 0.2 * r.nextDouble());
        int waves = 8;
        double[] amp = new double[waves], ang = new double[waves], rad = new double[waves], phase = new double[waves];
        for (int i = 0; i < waves; i++) {
            amp[i] = 0.5 + r.nextDouble();
            ang[i] = 3 + r.nextInt(22);
            rad[i] = 0.5 + 3 * r.nextDouble();
            phase[i] = 2 * Math.PI * r.nextDouble();
        }
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                double dx = x - cx, dy = y - cy, d = Math.hypot(dx, dy);
                double lidY = lid + dx * dx / (irisR * 4);
                int v;
                if (y < lidY || (dx * dx) / (4.8 * irisR * irisR) + (dy * dy) / (1.3 * irisR * irisR) > 1) {
                    v = SKIN;
                } else if (d < pupilR) {
                    v = PUPIL;
                } else if (d < irisR) {
                    double t = Math.atan2(dy, dx), p = (d - pupilR) / (irisR - pupilR), s = 0;
                    for (int i = 0; i < waves; i++) {
                        s += amp[i] * Math.sin(ang[i] * t + rad[i] * 2 * Math.PI * p + phase[i]);
                    }
                    v = (int) Math.max(55, Math.min(135, 95 + 14 * s));
                } else {
                    v = SCLERA;
                }
                img[y * width + x] = (byte) v;
            }
        }
        return blur > 0 ? boxBlur(img, width, height, blur) : img;
    }

    private static byte[] boxBlur(byte[] src, int w, int h, int radius) {
        byte[] tmp = new byte[src.length], out = new byte[src.length];
        for (int pass = 0; pass < 2; pass++) {
            byte[] in = pass == 0 ? src : tmp, dst = pass == 0 ? tmp : out;
            int outer = pass == 0 ? h : w, inner = pass == 0 ? w : h;
            for (int o = 0; o < outer; o++) {
                for (int i = 0; i < inner; i++) {
                    int sum = 0, n = 0;
                    for (int k = Math.max(0, i - radius); k <= Math.min(inner - 1, i + radius); k++, n++) {
                        sum += in[pass == 0 ? o * w + k : k * w + o] & 0xFF;
                    }
                    dst[pass == 0 ? o * w + i : i * w + o] = (byte) (sum / n);
                }
            }
        }
        return out;
    }

    static boolean isIris(int v) {
        return v >= 45 && v <= 145;
    }

    /** Where the iris lies in an image, found from its pixels; null when there is no pupil. */
    static final class Segment {
        double cx, cy, pupilR, irisR;
    }

    static Segment segment(byte[] img, int w, int h) {
        long n = 0, sx = 0, sy = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if ((img[y * w + x] & 0xFF) < 40) {
                    n++;
                    sx += x;
                    sy += y;
                }
            }
        }
        if (n < 50) {
            return null;
        }
        Segment s = new Segment();
        s.cx = (double) sx / n;
        s.cy = (double) sy / n;
        s.pupilR = Math.sqrt(n / Math.PI);
        List<Double> edges = new ArrayList<>();
        for (int a = 0; a < 180; a += 10) { // lower half: the upper lid hides the top
            double t = Math.toRadians(a), d = s.pupilR + 3;
            while (true) {
                int x = (int) Math.round(s.cx + d * Math.cos(t)), y = (int) Math.round(s.cy + d * Math.sin(t));
                if (x < 0 || y < 0 || x >= w || y >= h || (img[y * w + x] & 0xFF) > 150) {
                    break;
                }
                d++;
            }
            edges.add(d);
        }
        edges.sort(null);
        s.irisR = edges.get(edges.size() / 2);
        return s;
    }

    /** Total score and usable area, each 0..100. */
    static int[] quality(byte[] img, int w, int h) {
        Segment s = segment(img, w, h);
        if (s == null) {
            return new int[] {0, 0};
        }
        long ring = 0, usable = 0, grad = 0;
        for (int y = (int) (s.cy - s.irisR); y <= s.cy + s.irisR; y++) {
            for (int x = (int) (s.cx - s.irisR); x <= s.cx + s.irisR; x++) {
                double d = Math.hypot(x - s.cx, y - s.cy);
                if (d < s.pupilR + 2 || d > s.irisR - 2) {
                    continue;
                }
                ring++;
                if (x < 1 || y < 1 || x >= w || y >= h || !isIris(img[y * w + x] & 0xFF)) {
                    continue;
                }
                usable++;
                int v = img[y * w + x] & 0xFF;
                grad += Math.abs(v - (img[y * w + x - 1] & 0xFF)) + Math.abs(v - (img[(y - 1) * w + x] & 0xFF));
            }
        }
        int area = (int) (100 * usable / Math.max(1, ring));
        double sharpness = usable == 0 ? 0 : Math.min(1.0, grad / (double) usable / 8.0);
        return new int[] {(int) Math.round(area * sharpness), area};
    }

    /** A template of one iris: magic, version, creator, count, then per iris eye, code and mask. */
    static byte[] template(byte[] img, int w, int h, int eyeSubtype, int creator) {
        Segment s = segment(img, w, h);
        if (s == null) {
            return null;
        }
        byte[] code = new byte[CODE_BYTES], mask = new byte[CODE_BYTES];
        for (int ring = 0; ring < RINGS; ring++) {
            double radius = s.pupilR + (ring + 0.5) / RINGS * (s.irisR - s.pupilR);
            int[] v = new int[ANGLES];
            for (int a = 0; a < ANGLES; a++) {
                double t = 2 * Math.PI * a / ANGLES;
                int x = (int) Math.round(s.cx + radius * Math.cos(t)), y = (int) Math.round(s.cy + radius * Math.sin(t));
                v[a] = x < 0 || y < 0 || x >= w || y >= h ? -1 : img[y * w + x] & 0xFF;
            }
            for (int a = 0; a < ANGLES; a++) {
                int bit = ring * ANGLES + a, next = v[(a + 1) % ANGLES];
                if (isIris(v[a]) && isIris(next)) {
                    mask[bit >> 3] |= 1 << (bit & 7);
                    if (next > v[a]) {
                        code[bit >> 3] |= 1 << (bit & 7);
                    }
                }
            }
        }
        List<byte[]> irises = new ArrayList<>();
        irises.add(iris(eyeSubtype, code, mask));
        return pack(irises, creator);
    }

    private static byte[] iris(int eye, byte[] code, byte[] mask) {
        byte[] one = new byte[1 + 2 * CODE_BYTES];
        one[0] = (byte) eye;
        System.arraycopy(code, 0, one, 1, CODE_BYTES);
        System.arraycopy(mask, 0, one, 1 + CODE_BYTES, CODE_BYTES);
        return one;
    }

    static byte[] pack(List<byte[]> irises, int creator) {
        ByteBuffer b = ByteBuffer.allocate(11 + irises.size() * (1 + 2 * CODE_BYTES)).order(ByteOrder.LITTLE_ENDIAN);
        b.put(MAGIC).putInt(TEMPLATE_VERSION).putInt(creator).put((byte) irises.size());
        for (byte[] one : irises) {
            b.put(one);
        }
        return b.array();
    }

    /** The irises of a template (each: eye byte, code, mask), or null when it is not a template. */
    static List<byte[]> unpack(byte[] t) {
        if (t == null || t.length < 11 || t[0] != MAGIC[0] || t[1] != MAGIC[1]) {
            return null;
        }
        ByteBuffer b = ByteBuffer.wrap(t).order(ByteOrder.LITTLE_ENDIAN);
        b.position(10);
        int count = b.get() & 0xFF;
        if (count == 0 || t.length != 11 + count * (1 + 2 * CODE_BYTES)) {
            return null;
        }
        List<byte[]> irises = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            byte[] one = new byte[1 + 2 * CODE_BYTES];
            b.get(one);
            irises.add(one);
        }
        return irises;
    }

    /**
     * Dissimilarity of two irises: the fraction of differing code bits where both masks hold,
     * at the best of a few rotations, times 3. The same eye gives well under 0.8, another eye over 1.2.
     */
    static float distance(byte[] a, byte[] b) {
        double best = 1;
        for (int shift = -8; shift <= 8; shift++) {
            int both = 0, differ = 0;
            for (int ring = 0; ring < RINGS; ring++) {
                for (int angle = 0; angle < ANGLES; angle++) {
                    int i = ring * ANGLES + angle, j = ring * ANGLES + Math.floorMod(angle + shift, ANGLES);
                    if (bit(a, 1 + CODE_BYTES, i) && bit(b, 1 + CODE_BYTES, j)) {
                        both++;
                        if (bit(a, 1, i) != bit(b, 1, j)) {
                            differ++;
                        }
                    }
                }
            }
            if (both >= 256) {
                best = Math.min(best, differ / (double) both);
            }
        }
        return (float) (best * 3);
    }

    private static boolean bit(byte[] iris, int offset, int i) {
        return (iris[offset + (i >> 3)] & (1 << (i & 7))) != 0;
    }

    /**
     * The image of an ISO/IEC 19794-6 kind cut from a frame: 1 the frame, 2 a 640 x 480 window on
     * the iris, 3 the iris with margins of 0.6 radius beside and 0.2 above and below, 7 that crop
     * with all but the iris set to grey. Returns {width, height} in size and the pixels.
     */
    static byte[] cut(byte[] frame, int w, int h, int kind, int[] size) {
        Segment s = segment(frame, w, h);
        if (kind == 1 || s == null) {
            size[0] = w;
            size[1] = h;
            return frame.clone();
        }
        int cw = kind == 2 ? 640 : (int) Math.round(3.2 * s.irisR), ch = kind == 2 ? 480 : (int) Math.round(2.4 * s.irisR);
        int left = (int) Math.round(s.cx - cw / 2.0), top = (int) Math.round(s.cy - ch / 2.0);
        byte[] out = new byte[cw * ch];
        for (int y = 0; y < ch; y++) {
            for (int x = 0; x < cw; x++) {
                int fx = left + x, fy = top + y;
                int v = fx < 0 || fy < 0 || fx >= w || fy >= h ? MASKED : frame[fy * w + fx] & 0xFF;
                if (kind == 7 && (Math.hypot(fx - s.cx, fy - s.cy) > s.irisR || v > 150)) {
                    v = MASKED;
                }
                out[y * cw + x] = (byte) v;
            }
        }
        size[0] = cw;
        size[1] = ch;
        return out;
    }
}
