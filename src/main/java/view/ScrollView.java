/*
 * Extends the platform vertical scroll view unchanged, passing through the code and
 * layout-inflation constructors.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 纵向滚动视图
 */
public class ScrollView extends android.widget.ScrollView {

	public ScrollView(Context context) {
		super(context);
	}

	public ScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
