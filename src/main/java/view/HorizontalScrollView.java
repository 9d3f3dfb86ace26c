/*
 * Extends the platform horizontal scroll view unchanged, passing through the code and
 * layout-inflation constructors.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 横向滚动视图
 */
public class HorizontalScrollView extends android.widget.HorizontalScrollView {

	public HorizontalScrollView(Context context) {
		super(context);
	}

	public HorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
