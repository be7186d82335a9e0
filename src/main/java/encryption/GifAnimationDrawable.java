package encryption;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An AnimationDrawable of a GIF's frames. The GIF is decoded here (LZW, local and global colour
 * tables, transparency, interlacing and the frame disposal methods), each frame drawn over the
 * ones before it at the delay the GIF gives.
 */
public class GifAnimationDrawable extends AnimationDrawable {

    private byte[] gif;
    private int pos;

    /**
     * Reads the whole stream and closes it, and starts the animation. Throws IOException when it
     * holds no GIF.
     */
    public GifAnimationDrawable(InputStream stream) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = stream) {
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, read);
            }
        }
        gif = bytes.toByteArray();
        try {
            decode();
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new IOException("truncated GIF", e);
        }
        if (getNumberOfFrames() == 0) {
            throw new IOException("not a GIF");
        }
        // plays once a view shows it (the caller only makes it visible)
        start();
    }

    private void decode() throws IOException {
        if (gif.length < 13 || !new String(gif, 0, 3, "US-ASCII").equals("GIF")) {
            throw new IOException("not a GIF");
        }
        pos = 6;
        int width = readShort(), height = readShort(), flags = gif[pos++] & 0xff;
        pos += 2;
        int[] globalColours = (flags & 0x80) != 0 ? readColours(2 << (flags & 7)) : null;
        int[] canvas = new int[width * height];
        int delay = 100, disposal = 0, transparent = -1;
        while (pos < gif.length) {
            int block = gif[pos++] & 0xff;
            if (block == 0x3B) {
                break;
            } else if (block == 0x21) {
                int label = gif[pos++] & 0xff;
                if (label == 0xF9) {
                    int packed = gif[pos + 1] & 0xff;
                    disposal = (packed >> 2) & 7;
                    delay = ((gif[pos + 2] & 0xff) | (gif[pos + 3] & 0xff) << 8) * 10;
                    transparent = (packed & 1) != 0 ? gif[pos + 4] & 0xff : -1;
                }
                skipSubBlocks();
            } else if (block == 0x2C) {
                int left = readShort(), top = readShort(), frameWidth = readShort(), frameHeight = readShort();
                int frameFlags = gif[pos++] & 0xff;
                int[] colours = (frameFlags & 0x80) != 0 ? readColours(2 << (frameFlags & 7)) : globalColours;
                int minCodeSize = gif[pos++] & 0xff;
                byte[] pixels = decompress(readSubBlocks(), minCodeSize, frameWidth * frameHeight);
                int[] previous = disposal == 3 ? canvas.clone() : null;
                for (int row = 0; row < frameHeight; row++) {
                    int y = top + ((frameFlags & 0x40) != 0 ? interlacedRow(row, frameHeight) : row);
                    for (int column = 0; column < frameWidth; column++) {
                        int index = pixels[row * frameWidth + column] & 0xff;
                        int x = left + column;
                        if (index != transparent && x < width && y < height && colours != null && index < colours.length) {
                            canvas[y * width + x] = colours[index];
                        }
                    }
                }
                addFrame(new BitmapDrawable(null, Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888)),
                        delay > 0 ? delay : 100);
                if (disposal == 2) {
                    for (int y = top; y < Math.min(height, top + frameHeight); y++) {
                        for (int x = left; x < Math.min(width, left + frameWidth); x++) {
                            canvas[y * width + x] = 0;
                        }
                    }
                } else if (previous != null) {
                    canvas = previous;
                }
                delay = 100;
                disposal = 0;
                transparent = -1;
            } else {
                throw new IOException("bad GIF block " + block);
            }
        }
    }

    private int readShort() {
        int value = (gif[pos] & 0xff) | (gif[pos + 1] & 0xff) << 8;
        pos += 2;
        return value;
    }

    private int[] readColours(int count) {
        int[] colours = new int[count];
        for (int i = 0; i < count; i++, pos += 3) {
            colours[i] = 0xff000000 | (gif[pos] & 0xff) << 16 | (gif[pos + 1] & 0xff) << 8 | (gif[pos + 2] & 0xff);
        }
        return colours;
    }

    private void skipSubBlocks() {
        for (int size; (size = gif[pos++] & 0xff) != 0; ) {
            pos += size;
        }
    }

    private byte[] readSubBlocks() {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (int size; (size = gif[pos++] & 0xff) != 0; pos += size) {
            data.write(gif, pos, size);
        }
        return data.toByteArray();
    }

    /**
     * The image row that the n-th stored row of an interlaced frame belongs to.
     */
    private static int interlacedRow(int n, int height) {
        int[][] passes = {{0, 8}, {4, 8}, {2, 4}, {1, 2}};
        for (int[] pass : passes) {
            int rows = (height - pass[0] + pass[1] - 1) / pass[1];
            if (n < rows) {
                return pass[0] + n * pass[1];
            }
            n -= rows;
        }
        return n;
    }

    /**
     * GIF's variable-length LZW: codes of minCodeSize+1 up to 12 bits, with clear and end codes.
     */
    private static byte[] decompress(byte[] data, int minCodeSize, int pixelCount) {
        int clear = 1 << minCodeSize, end = clear + 1;
        int[] prefix = new int[4096];
        byte[] suffix = new byte[4096];
        byte[] stack = new byte[4097];
        for (int i = 0; i < clear; i++) {
            suffix[i] = (byte) i;
        }
        byte[] out = new byte[pixelCount];
        int codeSize = minCodeSize + 1, next = clear + 2, old = -1, outPos = 0, bits = 0, bitCount = 0, in = 0;
        byte first = 0;
        while (outPos < pixelCount) {
            while (bitCount < codeSize) {
                if (in >= data.length) {
                    return out;
                }
                bits |= (data[in++] & 0xff) << bitCount;
                bitCount += 8;
            }
            int code = bits & ((1 << codeSize) - 1);
            bits >>>= codeSize;
            bitCount -= codeSize;
            if (code == clear) {
                codeSize = minCodeSize + 1;
                next = clear + 2;
                old = -1;
                continue;
            }
            if (code == end || code > next) {
                break;
            }
            if (old == -1) {
                first = suffix[code];
                out[outPos++] = first;
                old = code;
                continue;
            }
            int current = code, top = 0;
            if (code == next) {
                stack[top++] = first;
                code = old;
            }
            while (code >= clear) {
                stack[top++] = suffix[code];
                code = prefix[code];
            }
            first = suffix[code];
            stack[top++] = first;
            if (next < 4096) {
                prefix[next] = old;
                suffix[next] = first;
                next++;
                if (next == (1 << codeSize) && codeSize < 12) {
                    codeSize++;
                }
            }
            old = current;
            while (top > 0 && outPos < pixelCount) {
                out[outPos++] = stack[--top];
            }
        }
        return out;
    }
}
