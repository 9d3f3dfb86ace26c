/*
 * Positions, sizes and fades Android views. Static helpers write RelativeLayout margins or sizes
 * directly; the instance methods animate by creating a TimerProgressTask whose onProgress, given 0
 * to 100, sets an interpolated margin position or alpha. Each instance keeps one move task and one
 * alpha task, stopping an unfinished one before replacing it, and stop ends both.
 */
package util;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import task.TimerProgressTask;

@SuppressLint("NewApi")
public final class ViewUtil{
	private TimerProgressTask mMoveTask;//位移任务
	private TimerProgressTask mAlphaTask;//透明度任务

	/** 设置View在layout中X位移,使用RelativeLayout.LayoutParams可靠 */
	public static void setX
		(View v,
		int x){

		// The cast fails unless the view's layout params are RelativeLayout.LayoutParams; the same
		// holds for setY and both setLocation methods.
		RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)v.getLayoutParams();
		layoutParams.leftMargin=(int)x;
		// Setting the params back is what applies the new margin.
		v.setLayoutParams(layoutParams);

	}

	/** 设置View在layout中Y位移,使用RelativeLayout.LayoutParams可靠 */
	public static void setY
		(View v,
		int y){

		RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)v.getLayoutParams();
		layoutParams.topMargin=y;
		v.setLayoutParams(layoutParams);

	}

	/**
	 * 设置View在layout中位移,使用RelativeLayout.LayoutParams可靠
	 * @param x 距左
	 * @param y 距上
	 */
	public static void setLocation
		(View v,
		int x,
		int y){

		RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)v.getLayoutParams();
		layoutParams.leftMargin=(int)x;
		layoutParams.topMargin=(int)y;
		v.setLayoutParams(layoutParams);

	}

	/**
	 * 设置View位置且不超出父视图范围，使用RelativeLayout.LayoutParams可靠
	 * @param x 目标X坐标(控件底边中点)
	 * @param y 目标Y坐标(控件底边中点)
	 * @param layoutWidth 父视图宽
	 * @param layoutHeight 父视图高
	 */
	public static void setLocation
		(View v,
		int x,
		int y,
		int layoutWidth,
		int layoutHeight){

		RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)v.getLayoutParams();
		// Converts a bottom-center point to top-left margins: a 100x40 view at x 300, y 200 gets
		// left 250 and top 160.
		int xPx=x-v.getWidth()/2;//设置左边位置(参照于控件中心)
		int yPx=y-v.getHeight();//设置上边位置(参照于控件底边)
		// Clamped so the view stays inside: with layoutWidth 320, left 250 plus width 100 exceeds
		// it, so left becomes 220.
		if(v.getWidth()+xPx>layoutWidth){
			layoutParams.leftMargin=layoutWidth-v.getWidth();
		}else if(xPx<0){
			layoutParams.leftMargin=0;
		}else{
			layoutParams.leftMargin=xPx;
		}
		//设置顶部边界
		if(v.getHeight()+yPx>layoutHeight){
			layoutParams.topMargin=layoutHeight-v.getHeight();
		}else if(yPx<0){
			layoutParams.topMargin=0;
		}else{
			layoutParams.topMargin=yPx;
		}
		v.setLayoutParams(layoutParams);

	}

	/** 设置控件大小(宽高),layoutParams参数不存在时会自动创建一个RelativeLayout.LayoutParams */
	public static void setSize
		(View v,
		int width,
		int height){

		ViewGroup.LayoutParams layoutParams=v.getLayoutParams();
		// When the view has no params yet, new RelativeLayout params are created with the given
		// size.
		if(layoutParams==null){
			layoutParams=new RelativeLayout.LayoutParams(width,height);
		}else{
			layoutParams.width=width;
			layoutParams.height=height;
		}
		v.setLayoutParams(layoutParams);

	}

	/** 匀速移动视图 */
	public void moveLocation
		(final View v,
		final int toX,
		final int toY,
		int time){

		// The start point is read once from the view's current left and top, not its margins, and
		// every step interpolates from it.
		final int x=v.getLeft();
		final int y=v.getTop();
		// Progress 100 is taken as finished, so only a task still running is stopped.
		if(mMoveTask!=null&&mMoveTask.getProgress()!=100){//存在移动任务
			mMoveTask.stop();}//结束移动任务
		// All nine branches compute start plus (target minus start) times progress/100; for
		// example from x 0 to 200, progress 30 gives 60. An axis with no change keeps its start
		// value.
		if(toX>x){//X位移增大
			if(toY>y){//Y位移增大
				mMoveTask=new TimerProgressTask(time){
					@Override
					public void onProgress
						(int progress){

						ViewUtil.setLocation(v,(int)(x+(toX-x)*(progress*0.01)),(int)(y+(toY-y)*(progress*0.01)));

					}
				};
			}else if(toY<y){//Y位移减小
				mMoveTask=new TimerProgressTask(time){
					@Override
					public void onProgress
						(int progress){

						ViewUtil.setLocation(v,(int)(x+(toX-x)*(progress*0.01)),(int)(y+-((y-toY)*(progress*0.01))));

					}
				};
			}else{//Y位移不变
				mMoveTask=new TimerProgressTask(time){
					@Override
					public void onProgress
						(int progress){

						ViewUtil.setLocation(v,(int)(x+(toX-x)*(progress*0.01)),y);

					}
				};
			}
		}else if(toX<x){//X位移减小
			if(toY>y){//Y位移增大
				mMoveTask=new TimerProgressTask(time){
					@Override
					public void onProgress
						(int progress){

						ViewUtil.setLocation(v,(int)(x+-(x-toX)*(progress*0.01)),(int)(y+(toY-y)*(progress*0.01)));

					}
				};
			}else if(toY<y){//Y位移减小
				mMoveTask=new TimerProgressTask(time){
					@Override
					public void onProgress
						(int progress){

						ViewUtil.setLocation(v,(int)(x+-(x-toX)*(progress*0.01)),(int)(y+-((y-toY)*(progress*0.01))));

					}
				};
			}else{//Y位移不变
				mMoveTask=new TimerProgressTask(time){
					@Override
					public void onProgress
						(int progress){

						ViewUtil.setLocation(v,(int)(x+-(x-toX)*(progress*0.01)),y);

					}
				};
			}
		}else{//X位移不变
			if(toY>y){//Y位移增大
				mMoveTask=new TimerProgressTask(time){
					@Override
					public void onProgress
						(int progress){

						ViewUtil.setLocation(v,x,(int)(y+(toY-y)*(progress*0.01)));

					}
				};
			}else if(toY<y){//Y位移减小
				mMoveTask=new TimerProgressTask(time){
					@Override
					public void onProgress
						(int progress){

						ViewUtil.setLocation(v,x,(int)(y+-((y-toY)*(progress*0.01))));

					}
				};
			}else{//位移不变
				mMoveTask=new TimerProgressTask(time){
					@Override
					public void onProgress
						(int progress){

						ViewUtil.setLocation(v,x,y);

					}
				};
			}
		}

	}


	/** 设置视图透明度 */
	public static void setAlpha
		(View v,
		float alpha){

		v.setAlpha(alpha);

	}

	/** 变更透明度 */
	public void setAlpha
		(final View v,
		final float alpha,
		final float toAlpha,
		int time){

		if(mAlphaTask!=null&&mAlphaTask.getProgress()!=100){//存在动画任务
			mAlphaTask.stop();}//结束动画任务
		// Both branches use the same interpolation, for example 0.2 to 1.0 at progress 50 gives
		// 0.6; equal alpha values create no task and leave mAlphaTask as it was.
		if(toAlpha>alpha){//透明度增大
			mAlphaTask=new TimerProgressTask(time){
				@Override
				public void onProgress
					(int progress){

					v.setAlpha((float)(alpha+(toAlpha-alpha)*(progress*0.01)));

				}
			};
		}else if(toAlpha<alpha){//透明度减小
			mAlphaTask=new TimerProgressTask(time){
				@Override
				public void onProgress
					(int progress){

					v.setAlpha((float)(alpha+(toAlpha-alpha)*(progress*0.01)));

				}
			};
		}

	}

	/** 停止该视图的所有动作 */
	public final void stop(){

		// The null checks cover an instance that has never started a move or a fade.
		if(mMoveTask!=null){
			mMoveTask.stop();}
		if(mAlphaTask!=null){
			mAlphaTask.stop();}

	}

}
