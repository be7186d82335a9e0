package encryption;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.IOException;
import java.io.InputStream;

/**
 * An AnimationDrawable of a GIF's frames, each at the delay the GIF gives. Glide's GIF decoder
 * (the served com.github.bumptech.glide:gifdecoder) decodes them.
 */
public class GifAnimationDrawable extends AnimationDrawable {

    /**
     * Reads the whole stream and closes it, and starts the animation. Throws IOException when it
     * holds no GIF.
     */
    public GifAnimationDrawable(InputStream stream) throws IOException {
        GifDecoder decoder = new StandardGifDecoder(new Frames());
        if (decoder.read(stream, 0) != GifDecoder.STATUS_OK || decoder.getFrameCount() == 0) {
            throw new IOException("not a GIF");
        }
        for (int i = 0; i < decoder.getFrameCount(); i++) {
            decoder.advance();
            addFrame(new BitmapDrawable(null, decoder.getNextFrame()), decoder.getNextDelay());
        }
        // plays once a view shows it (the caller only makes it visible)
        start();
    }

    /** Gives the decoder a new bitmap for each frame (the animation keeps it) and new buffers. */
    private static final class Frames implements GifDecoder.BitmapProvider {

        @Override
        public Bitmap obtain(int width, int height, Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public void release(Bitmap bitmap) {
        }

        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(byte[] bytes) {
        }

        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(int[] array) {
        }
    }
}
