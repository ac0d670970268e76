// Stand-in for the Wear OS support library's DelayedConfirmationView (not served): a round view
// that fills over the total time, then tells its listener; a tap on it selects it.
package android.support.wearable.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * Extends plain ImageView, unlike the support library, whose DelayedConfirmationView extends
 * CircledImageView and takes that class's circle styling.
 */
public class DelayedConfirmationView extends ImageView {
    private long totalTimeMs = 3000;
    private long startTime = -1;
    private DelayedConfirmationListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (startTime < 0)
                return;
            invalidate();
            if (SystemClock.uptimeMillis() - startTime >= totalTimeMs) {
                startTime = -1;
                if (listener != null)
                    listener.onTimerFinished(DelayedConfirmationView.this);
            } else {
                postDelayed(this, 50);
            }
        }
    };

    public DelayedConfirmationView(Context context) {
        this(context, null);
    }

    public DelayedConfirmationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        paint.setColor(0xff2196f3);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onTimerSelected(DelayedConfirmationView.this);
            }
        });
    }

    public void setTotalTimeMs(long totalTimeMs) {
        this.totalTimeMs = totalTimeMs;
    }

    public void setListener(DelayedConfirmationListener listener) {
        this.listener = listener;
    }

    public void start() {
        startTime = SystemClock.uptimeMillis();
        removeCallbacks(tick);
        postDelayed(tick, 50);
    }

    public void reset() {
        startTime = -1;
        removeCallbacks(tick);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (startTime < 0)
            return;
        float sweep = Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) totalTimeMs) * 360;
        float inset = paint.getStrokeWidth();
        canvas.drawArc(new RectF(inset, inset, getWidth() - inset, getHeight() - inset), -90, sweep, false, paint);
    }

    public interface DelayedConfirmationListener {
        void onTimerFinished(View view);

        void onTimerSelected(View view);
    }
}
