/*
 * Controls an overlay view inside a FrameLayout, which defaults to the activity's content frame.
 * init attaches the view invisible and measures it. show re-adds it visible, optionally at a child
 * index. hide detaches it, and both report the change to an optional listener.
 */
package root;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public final class RootLayout {

	private FrameLayout fl_root;private View v_main;
	private OnStateListener mOnStateListener;
	private boolean isShow = false;

	public RootLayout (Context context, View view){
		init(context, null, view);
	}
	
	public RootLayout (Context context, FrameLayout fl, View view){
		init(context, fl, view);
	}

	public void init (Context context, FrameLayout fl, View view) {
		// Without an explicit frame, context must be an Activity or this cast fails.
		fl_root = fl == null ? (FrameLayout) ((Activity)context).getWindow().getDecorView().findViewById(android.R.id.content) : fl;
		v_main = view;
		v_main.setVisibility(View.INVISIBLE);
		fl_root.addView(v_main);
		v_main.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
	}

	public boolean isShow(){
		return isShow;
	}
	
	public void show(){
		show(-1);
	}

	public void show(int index){
		// Removing first lets show run repeatedly. It moves the view to the top, or to index,
		// rather than adding a view that already has a parent, which FrameLayout rejects.
		fl_root.removeView(v_main);
		v_main.setVisibility(View.VISIBLE);
		if(index < 0) {
			fl_root.addView(v_main);
		}else {
			fl_root.addView(v_main, index);
		}
		isShow = true;
		if(mOnStateListener != null) mOnStateListener.onShow();
	}

	public void hide(){
		// After hide the view has no parent, so a later show simply adds it back.
		fl_root.removeView(v_main);
		isShow = false;
		if(mOnStateListener != null) mOnStateListener.onHide();
	}
	
	public void setOnStateListener(OnStateListener listener){
		mOnStateListener = listener;
	}
	
	public interface OnStateListener {
		
		void onShow();
		
		void onHide();
		
	}

}
