/*
 * A plain View whose only drawing is the rounded fill; its paint keeps the default colour until
 * setColor is called.
 */
package jp.xx7.pocketmine.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Fills its bounds with a rounded rectangle in the colour given by setColor.
 */
public class RoundCornerView extends View {

    /**
     * Kept as fields so onDraw allocates nothing on each frame.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public RoundCornerView(Context context) {
        super(context);
    }

    public RoundCornerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        paint.setColor(color);
        // Schedules onDraw so the new colour shows.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A radius of 4dp in pixels: 8px on a density-2.0 screen, recomputed on each draw from the
        // current resources.
        float radius = 4 * getResources().getDisplayMetrics().density;
        // Bounds come from the current size, so a resized view needs no extra handling.
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}
