package oracle.cloud.bots.mobile.ui.fragment.footer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import oracle.cloud.bots.mobile.ui.R;

/**
 * Shows the microphone's loudness while speech is recorded: one bar per level, in decibels, from
 * silence at the bottom to MAX_DECIBELS at the top.
 */
public class VisualizerView extends View {

    /** A level at or above this fills the bar. */
    public static final float MAX_DECIBELS = 90f;

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Float[] amplitudes;

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(ContextCompat.getColor(context, R.color.odaas_primary_variant_dark));
    }

    public void setAmplitudeList(Float[] amplitudes) {
        this.amplitudes = amplitudes;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (amplitudes == null || amplitudes.length == 0) {
            return;
        }
        float barWidth = (float) getWidth() / amplitudes.length;
        for (int i = 0; i < amplitudes.length; i++) {
            // A silent level is negative infinity, which draws no bar.
            float share = amplitudes[i] == null ? 0 : Math.max(0, Math.min(1, amplitudes[i] / MAX_DECIBELS));
            float barHeight = share * getHeight();
            canvas.drawRect(i * barWidth + barWidth / 4, (getHeight() - barHeight) / 2,
                    (i + 1) * barWidth - barWidth / 4, (getHeight() + barHeight) / 2, paint);
        }
    }
}
