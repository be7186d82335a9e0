/*
 * TextView that sets the Roboto-Regular font from the app's assets in each of its three
 * constructors.
 */
package pnb.com.pariwar;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 *  Text view {@link android.widget.TextView} with {@link Typeface} with default font family Roboto-Regular.ttf
 */
public class MyTextView extends TextView {
    public MyTextView(Context context, AttributeSet attrs,
                      int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont();
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont();
    }

    public MyTextView(Context context) {
        super(context);
        setCustomFont();
    }

    private void setCustomFont() {
        // isInEditMode is true in layout preview tools, so the preview keeps the default font and
        // no asset is read; at runtime each instance loads the typeface from assets anew.
        if (!isInEditMode()){
            Typeface tf = Typeface.createFromAsset(
                    getContext().getAssets(), "fonts/Roboto-Regular.ttf");
            setTypeface(tf);
        }

    }
}
