/*
 * Fills its whole area with one color, ends rounded, and draws its children above the fill. The
 * paint is black until setColor is called.
 */
package root.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 圆角矩形：以颜色填充，圆角半径为短边的一半（如页码圆点、头像底色）
 */
public class RoundRectView extends FrameLayout {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public RoundRectView(Context context) {
		this(context, null);
	}

	public RoundRectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// FrameLayout skips onDraw by default; without this line the fill never appears.
		setWillNotDraw(false);
	}

	/**
	 * 设置填充颜色
	 * @param color
	 */
	public void setColor(int color) {
		mPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mRect.set(0, 0, getWidth(), getHeight());
		// Example: a 40×20 view gets radius 10, giving fully round ends; equal sides give a
		// circle.
		float radius = Math.min(getWidth(), getHeight()) / 2.0F;
		canvas.drawRoundRect(mRect, radius, radius, mPaint);
		super.onDraw(canvas);
	}
}
