/*
 * Turns raw touch events on a view into overridable callbacks for press, move, passing a distance
 * threshold, being inside or outside the view, release, click and cancel. A press is accepted only
 * while the static flag shows no other press, and release or cancel clears it. With intercept set,
 * the parent is asked not to take events between press and release.
 */
package util;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

public class TouchListenerUtil implements View.OnTouchListener{

	/**
	 * Static, so shared by every listener: a press on one view makes presses on others return
	 * false until release or cancel.
	 */
	private static boolean Down=false;//是否按下
	private boolean mIntercept=false;//是否拦截事件
	private int mMovePx=0;//移动超过此距离时回调onMoveOutPx
	private float mClickX;
	private float mClickY;

	public TouchListenerUtil(){}

	public TouchListenerUtil(View contentView){

		contentView.setOnTouchListener(this);

	}

	/** 设置移动判定距离，默认为0 */
	public final void setMovePx
			(int px){

		mMovePx=px;

	}

	/** 不拦截事件，默认 */
	public final void allowIntercept(){

		mIntercept=false;
	}

	/** 拦截点击事件，适用于两个点击事件指向同一个View */
	public final void disallowIntercept(){

		mIntercept=true;
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouch
			(View v,
			 MotionEvent event){

		if(event.getAction()==MotionEvent.ACTION_DOWN){//触点刚刚按下

			if(!Down){//未弹起任何信号
				Down=true;
				mClickX=event.getX();
				mClickY=event.getY();
				if(mIntercept){//拦截事件
					v.getParent().requestDisallowInterceptTouchEvent(true);
				}
				onDown(v,event);
				// Returning true on down is what lets the view go on to receive the following move
				// and up events.
				return true;
			}else if(Down){//存在其他触点未弹起，不消费该事件
				return false;
			}

		}else if(event.getAction()==MotionEvent.ACTION_MOVE){//触点移动

			onMove(v,event);
			// Each axis is checked on its own: with mMovePx 10, moving 12 px right fires
			// onMoveOutPx even with no vertical change.
			if(event.getX()-mClickX>mMovePx
					||event.getX()-mClickX<-mMovePx
					||event.getY()-mClickY>mMovePx
					||event.getY()-mClickY<-mMovePx){
				onMoveOutPx(v,event);
			}
			Rect rect=new Rect();
			v.getGlobalVisibleRect(rect);
			// Event coordinates are local to the view, so they are compared with the visible width
			// and height; a point exactly on an edge counts as outside.
			if(event.getX()<rect.right-rect.left&&event.getX()>0&&event.getY()<rect.bottom-rect.top&&event.getY()>0){//移动到发生按下的控件范围内
				onMoveIntra(v,event);
			}else{//移动到发生按下的控件范围外
				onMoveOut(v,event);
			}

		}else if(event.getAction()==MotionEvent.ACTION_UP){//触点启起

			onUp(v,event);
			Rect rect=new Rect();
			v.getGlobalVisibleRect(rect);
			if(event.getX()<rect.right-rect.left&&event.getX()>0&&event.getY()<rect.bottom-rect.top&&event.getY()>0){//启起点在发生按下该控件范围内,属于点击
				onClick(v,event);
			}
			if(mIntercept){//恢复父容器拦截事件
				v.getParent().requestDisallowInterceptTouchEvent(false);
			}
			Down=false;
			return false;
		}else if(event.getAction()==MotionEvent.ACTION_CANCEL){//触点被删除

			onCancel(v,event);
			Down=false;
			return false;
		}
		return false;

	}

	/** 取消触点事件 */
	public static void cancel(View v){

		// Dispatches a synthetic cancel event so a listener attached to v runs onCancel and clears
		// the press flag.
		v.dispatchTouchEvent(MotionEvent.obtain(0,0,MotionEvent.ACTION_CANCEL,-1,-1,0));
	}

	/** 触点按下事件 */
	public void onDown
			(View v,
			 MotionEvent event){}

	/** 触点移动事件 */
	public void onMove
			(View v,
			 MotionEvent event){}

	/** 事件移动超过指定px */
	public void onMoveOutPx
			(View v,
			 MotionEvent event){}

	/** 事件移动到控件范围内 */
	public void onMoveIntra
			(View v,
			 MotionEvent event){}

	/** 事件移动到控件范围外 */
	public void onMoveOut
			(View v,
			 MotionEvent event){}

	/** 触点启起事件，无论范围内外 */
	public void onUp
			(View v,
			 MotionEvent event){}

	/** 触点被删除事件 */
	public void onCancel
			(View v,
			 MotionEvent event){}

	/** 点击事件 */
	public void onClick
			(View v,
			 MotionEvent event){}

}
