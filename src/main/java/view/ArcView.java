/*
 * Draws one arc in a square of side mDiameter at the view's top-left corner. The second value
 * given to setDegree reaches drawArc as the sweep angle from the start angle. The setters only
 * store values, which show on the next onDraw.
 */
package view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A simple view for draw arc
 *
 */
public class ArcView extends View {

    private boolean mStroke = false;
    private int mColor = 0;
    private int mStrokeWidth = 0;
    private int mDiameter = 0;
    private int mStartDegree = 0;
    private int mEndDegree = 0;

    public ArcView(Context context) {
        super(context);
    }

    public ArcView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A new Paint and RectF are made on every draw, and this suppression silences lint's warning
     * about it.
     */
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // create paint
        Paint paint = new Paint();
        paint.setColor(mColor);
        paint.setAntiAlias(true);

        // Stroke mode draws an open arc and insets the oval by the stroke width on each side. With
        // diameter 100 and width 10 the oval spans 10 to 90, and the stroke, centred on that edge,
        // covers 5 to 95. Fill mode passes useCenter true, so it draws a wedge through the centre.
        if (mStroke) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(mStrokeWidth);

            // draw arc
            canvas.drawArc(new RectF(mStrokeWidth , mStrokeWidth, mDiameter - mStrokeWidth, mDiameter - mStrokeWidth), mStartDegree, mEndDegree, mStroke ? false : true, paint);
        } else {
            // draw arc
            canvas.drawArc(new RectF(0.0f, 0.0f, mDiameter, mDiameter), mStartDegree, mEndDegree, mStroke ? false : true, paint);
        }
    }

    public void setStroke(boolean stroke, int strokeWidth) {
        mStroke = stroke;
        mStrokeWidth = strokeWidth;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public void setDiameter(int diameter) {
        mDiameter = diameter;
    }

    public void setDegree(int start, int end){
        mStartDegree = start;
        mEndDegree = end;
    }

}
