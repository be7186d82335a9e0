package oracle.cloud.bots.mobile.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

/**
 * Reads the chat theme's attributes and makes the round avatars.
 */
public class ThemeUtils {

    /** Size in pixels of an avatar drawable that has no size of its own. */
    public static final int AVATAR_SIZE = 96;

    /**
     * Returns the colour the current theme gives the attribute.
     */
    public static int getThemeColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value.data;
    }

    /**
     * Returns the resource the current theme gives the attribute, such as a background drawable.
     */
    public static int getThemeResourceId(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value.resourceId;
    }

    /**
     * Draws the drawable into a square bitmap clipped to a circle.
     */
    public static Bitmap getRoundedBitmap(Context context, int drawable) {
        Bitmap bitmap = toBitmap(context, drawable);
        Bitmap rounded = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(rounded);
        Path circle = new Path();
        circle.addCircle(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, bitmap.getWidth() / 2f, Path.Direction.CW);
        canvas.clipPath(circle);
        canvas.drawBitmap(bitmap, 0, 0, null);
        return rounded;
    }

    /**
     * Returns the drawable as a circular drawable.
     */
    public static RoundedBitmapDrawable getRoundedDrawable(Context context, int drawable) {
        RoundedBitmapDrawable rounded = RoundedBitmapDrawableFactory.create(context.getResources(), toBitmap(context, drawable));
        rounded.setCircular(true);
        return rounded;
    }

    public static boolean isRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Draws the drawable into a square bitmap of its larger side.
     */
    public static Bitmap toBitmap(Context context, int drawableId) {
        Drawable drawable = AppCompatResources.getDrawable(context, drawableId);
        int size = Math.max(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        if (size <= 0) {
            size = AVATAR_SIZE;
        }
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, size, size);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}
