/*
 * Stand-in for the SnowingView library (info.hellovass.snowingview), which no registry here
 * serves: while falling, flakes of the given bitmap move down across the view, wrapping round to
 * the top; stopFall() stops and clears them. Only the members that the app calls.
 */
package info.hellovass.snowingview.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

public class SnowingView extends View {

    private static final int FLAKES = 24;
    private static final long FRAME_MS = 40;

    /** x, y (fractions of the view's size) and speed (fraction of the height a frame) of each flake. */
    private final float[][] flakes = new float[FLAKES][3];
    private Bitmap bitmap;
    private boolean falling;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            for (float[] flake : flakes) {
                flake[1] += flake[2];
                if (flake[1] > 1f) flake[1] -= 1f;
            }
            invalidate();
            postDelayed(this, FRAME_MS);
        }
    };

    public SnowingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Random random = new Random();
        for (float[] flake : flakes) {
            flake[0] = random.nextFloat();
            flake[1] = random.nextFloat();
            flake[2] = 0.002f + random.nextFloat() * 0.006f;
        }
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void startFall() {
        if (!falling) {
            falling = true;
            post(frame);
        }
    }

    public void stopFall() {
        falling = false;
        removeCallbacks(frame);
        invalidate();
    }

    public boolean isFalling() {
        return falling;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!falling || bitmap == null) return;
        for (float[] flake : flakes) {
            canvas.drawBitmap(bitmap, flake[0] * getWidth(), flake[1] * getHeight(), null);
        }
    }
}
