/*
 * Shows a bitmap from a local file or a downloaded URL and, once startTouch installs its listener,
 * lets the user drag, pinch-zoom and double-tap-zoom it by editing the image matrix. A URL load
 * goes to a cached file or an HttpTask download, then to the file loader. The file loader either
 * decodes at once or, with optimize, defers to a TimerTask and a StreamTask, using a static
 * LruCache shared by all instances. Touch handling clamps the matrix translation so an image
 * larger than the view leaves no gap at an edge, and pauses and resumes the paging of a
 * GalleryView parent. Gestures need a laid-out view with a drawable, since mMatrix stays null
 * until setZoom succeeds and the listener ignores events while it is null.
 */
package view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;

import task.HttpTask;
import task.StreamTask;
import task.TimerTask;

import util.BitmapUtil;
import util.DensityUtil;
import util.MD5;
import util.ViewUtil;

/**
 * Extends the platform ImageView under the same simple name, so inside this class ImageView,
 * OnClickListener and OnLongClickListener refer to this class and its nested interfaces, while
 * OnTouchListener is still the View one.
 */
public class ImageView extends android.widget.ImageView {

    /**
     * Static, so one cache serves every instance and is created by whichever constructor runs
     * first; keys come from getCacheKey and each entry is weighed by its bitmap's byte count.
     */
    private static LruCache<String, Bitmap> mCache = null;
    /**
     * Runs the alpha fades around a double-tap zoom; stop() is called before each new setAlpha so
     * two fades are not started on top of each other.
     */
    private ViewUtil mViewUtil = new ViewUtil();
    private View.OnTouchListener mOnTouchListener;
    private ImageView.OnLongClickListener mOnLongClickListener;
    /**
     * Pending long-press check created on ACTION_DOWN; it is stopped on the next down, on
     * ACTION_UP, when a second finger arrives, when a pinch finger lifts and on cancel.
     */
    private TimerTask mLongClickTask;
    private ImageView.OnClickListener mOnClickListener;
    /**
     * Pending click dispatch created on ACTION_UP; a following ACTION_DOWN stops it if it is still
     * pending, which is how a quick second tap keeps the first tap's click from being sent.
     */
    private TimerTask mClickTimerTask;
    private OnLoadListener mOnLoadListener;
    /**
     * The decoder, the HTTP download and the two TimerTasks that start them are all stopped and
     * nulled by stopmLoadTask at the start of every load.
     */
    private StreamTask mLoadTask;
    private TimerTask mLoadTimerTask;
    private HttpTask mLoadHttpTask;
    private TimerTask mLoadHttpTimerTask;
    /**
     * Set only by the setZoom methods, from getImageMatrix(); until one of them succeeds it is
     * null and the touch listener does nothing.
     */
    private Matrix mMatrix;
    private String mPath;
    private String mUrl;
    private String mName;
    /**
     * Cleared at the start of each load and set only after a bitmap is shown; double-tap zoom and
     * pinch scaling both require it.
     */
    private boolean mLoad = false;  //是否加载有图片
    /**
     * Also set true when startTouch creates its listener; stopTouch clears it together with the
     * listener, while setTouchState changes it alone.
     */
    private boolean mTouch = false; //是否能够拖动图片

    /**
     * Changes both the decode size chosen in the optimized path and the memory cache key.
     */
    private boolean mLongBitmapMode = false; //长图片模式
    private boolean mMaxWidthMode = false; //最大宽模式(按比例缩放图片以填充指定宽)
    /**
     * Set when the long-press listener fires; while true, ACTION_MOVE no longer drags, until the
     * next handled ACTION_DOWN resets it.
     */
    private boolean mLongClick = false;

    /**
     * These four are written only by getBoundsState, which resets all of them to false before
     * recomputing, so their initial true values are never returned.
     */
    private boolean mBoundsLeft = true; //左边界限
    private boolean mBoundsTop = true; //上边界限
    private boolean mBoundsRight = true; //右边界限
    private boolean mBoundsBottom = true; //下边界限

    private boolean mRound = false; //是否开启圆形图片模式(开启需要启用onDraw)
    /**
     * Used as both corner radii of drawRoundRect, in pixels of the view-sized bitmap.
     */
    private int mRadius; //圆角半径

    /**
     * Zero means unset; decode sizing uses the two maximums only when both are non-zero, and
     * otherwise uses the view's longer side.
     */
    private int mMaxWidth = 0;
    private int mMaxHeight = 0;
    /**
     * Applied by setBitmap only when both minimums are non-zero.
     */
    private int mMinWidth = 0;
    private int mMinHeight = 0;

    /**
     * Absolute scale of the drawable (the matrix's x scale after a pinch), not a multiple of the
     * fit scale; compare it with getScale(1) to tell whether the image is at the fit size.
     */
    private float mScale = 1;
    /**
     * Translation applied by the last setZoom call.
     */
    private float mLeft, mTop;
    //默认最大放大倍数
    private float mMaxScale = 5;
    /**
     * Scratch buffer for Matrix.getValues: index 0 is the x scale, 2 the x translation and 5 the y
     * translation.
     */
    private float[] mMatrixValues = new float[9];

    //长按、滑动误差判断
    private int m5Px = DensityUtil.dip2px(getContext(), 5);

    /**
     * Builds the shared cache on first construction with a capacity of 7% of the maximum heap in
     * bytes, which matches sizeOf returning each bitmap's byte count.
     */
    public ImageView(Context context) {
        super(context);
        if(mCache==null){
            // Example: a 256 MB heap limit gives about 17.9 MB of cached bitmaps before the least
            // recently used ones are evicted.
            mCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() * 0.07)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
        }
    }

    /**
     * Constructor used when the view is inflated from a layout; same cache setup as the
     * one-argument constructor.
     */
    public ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(mCache==null){
            mCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() * 0.07)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
        }
    }


    /**
     * Only delegates; the view's size is changed elsewhere, by setBitmap through the layout
     * params.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    //输出圆形图片
    @Override
    protected void onDraw(Canvas canvas) {
        // Round drawing needs a BitmapDrawable; any other drawable, or round mode off, falls back
        // to normal drawing, which applies the image matrix.
        if(mRound && getDrawable()!=null && getDrawable() instanceof BitmapDrawable) {
            // A mutable ARGB_8888 copy is made on every draw, so the drawable's own bitmap is left
            // as it is.
            Bitmap bitmap = ((BitmapDrawable) getDrawable()).getBitmap().copy(Bitmap.Config.ARGB_8888,true);
            // The copy is stretched to the view's full size and drawn at 0,0, so in round mode the
            // zoom matrix and any drag have no effect on what is shown.
            canvas.drawBitmap(getRoundBitmap(BitmapUtil.zoom(bitmap, getWidth(), getHeight()), mRadius), 0, 0, null);
        }else {
            super.onDraw(canvas);
        }
    }

    /**
     * Masks a bitmap to a rounded rectangle of the same size: the shape is painted opaque first,
     * then the bitmap is drawn so only pixels inside the shape remain.
     */
    private Bitmap getRoundBitmap(Bitmap bitmap,int radius) {
        Bitmap roundBitma = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundBitma);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(
                0, 0,
                roundBitma.getWidth(), roundBitma.getHeight()
        );
        RectF rectF = new RectF(rect);
        // A radius of half the side of a square bitmap makes a circle, e.g. 100 for a 200x200
        // bitmap.
        canvas.drawRoundRect(rectF, radius, radius, paint);
        // SRC_IN keeps source pixels only where the destination already has alpha, so this must
        // come after the shape is drawn; drawn with SRC_IN onto the empty bitmap, the shape itself
        // would leave nothing.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rectF, paint);
        return roundBitma;
    }

    //图片拖动监听器
    @SuppressLint("ClickableViewAccessibility")
    public final void stopTouch() {
        // Dropping the listener means a later startTouch builds a fresh one, with all per-gesture
        // state reset.
        mTouch = false;
        mOnTouchListener = null;
        setOnTouchListener(mOnTouchListener);
    }

    /**
     * Re-fits the image to the view before enabling gestures.
     */
    public final void startTouch() {
        startTouch(true);
    }

    /**
     * Creates and installs the listener only once; later calls only re-fit when zoom is true and
     * do not turn mTouch back on after setTouchState(false).
     */
    @SuppressLint("ClickableViewAccessibility")
    public final void startTouch(boolean zoom) {
        // setZoom does nothing before layout or without a drawable, so calling this too early
        // leaves mMatrix null and touches ignored.
        if(zoom) setZoom(1);
        if(mOnTouchListener==null){
            mOnTouchListener = new OnTouchListener() {
                // Per-gesture state lives in the listener; mZoom false blocks new single-finger
                // downs and pinch starts while a double-tap zoom or a pinch is under way.
                private Point mCenterPoint = new Point();
                private boolean mZoom = true;
                private boolean mClick = true;
                private float mDistance = 0;
                private float mDownX = 0,mDownY = 0,mMoveX = 0,mMoveY = 0;
                private float mClickDownX = 0,mClickDownY = 0;
                // Time of the last single tap's press, reset to 0 after a double tap so a third
                // quick tap cannot pair with the second.
                private long mDwonTime = 0;
                private TimerTask mZoomTimerTask;
                private TimerTask mUpTimerTask;
                //获取两点距离
                private float getDistance(MotionEvent event) {
                    // Distance between pointers 0 and 1; e.g. points (0,0) and (30,40) give 50.
                    return (float) Math.sqrt(Math.pow(event.getX(1) - event.getX(0), 2) + Math.pow(event.getY(1) - event.getY(0), 2));
                }
                //获取两点中心
                private void getCenter(MotionEvent event) {
                    // Midpoint truncated to whole pixels; e.g. (10,20) and (15,25) give (12,22).
                    mCenterPoint.set(
                            (int)((event.getX(1)+ event.getX(0))/2),
                            (int)((event.getY(1)+ event.getY(0))/2)
                    );
                }
                @Override
                public boolean onTouch(View v, final MotionEvent event) {
                    // Every gesture needs a drawable, a matrix from setZoom and touch enabled;
                    // otherwise only the cancel handling below runs and false is returned.
                    if (getDrawable() != null && mMatrix!=null && mTouch) {
                        if(event.getPointerCount()==1){
                            if (event.getAction() == MotionEvent.ACTION_DOWN && mZoom) {
                                // A new press cancels the previous tap's pending click and
                                // long-press, then starts tracking from this point.
                                if(mClickTimerTask!=null)mClickTimerTask.stop();
                                if(mLongClickTask!=null)mLongClickTask.stop();
                                mClick = true;
                                mLongClick = false;
                                mMoveX = event.getX();
                                mMoveY = event.getY();
                                mClickDownX = mMoveX;
                                mClickDownY = mMoveY;
                                final long time = System.currentTimeMillis();
                                // The long-press check compares the latest recorded position with
                                // the press point; drags update mMoveX and mMoveY, so travel
                                // beyond 10 dp on either axis skips the long press, as does the -1
                                // reset of a double tap.
                                mLongClickTask = new TimerTask(700,1) {
                                    @Override
                                    public void onTime() {
                                        //判断是否误差范围内
                                        if(mMoveX-mClickDownX<DensityUtil.dip2px(getContext(),10)
                                                &&mMoveX-mClickDownX>-DensityUtil.dip2px(getContext(),10)
                                                &&mMoveY-mClickDownY<DensityUtil.dip2px(getContext(),10)
                                                &&mMoveY-mClickDownY>-DensityUtil.dip2px(getContext(),10)) {
                                            // A long press cancels the click even with no
                                            // listener, but mLongClick, which blocks dragging, is
                                            // set only when a listener exists.
                                            mClick = false;
                                            if(mOnLongClickListener!=null) {
                                                mLongClick = true;
                                                mOnLongClickListener.onLongClick(ImageView.this);
                                            }
                                        }
                                    }
                                };

                                //判断是否双击模式
                                if (time - mDwonTime <= 400 && mLoad) {
                                    mClick = false;
                                    mDownX = mMoveX;
                                    mDownY = mMoveY;
                                    mDwonTime = 0;
                                    //根据是否已经放大和缩小单独执行
                                    if (mScale == getScale(1)) {
                                        int left,top;
                                        //以图片中心放大，放大后超出ImageView宽时按手指点位置
                                        if (getDrawable().getBounds().width() < getWidth()) {
                                            // Default offset centres the image at the zoomed
                                            // scale; a negative value means the zoomed image is
                                            // wider than the view.
                                            left = (int)((getWidth() - getDrawable().getBounds().width() *getScale(mMaxScale)) / 2);
                                        } else {
                                            left = (int)((getWidth() - getDrawable().getBounds().width() *getScale(mMaxScale)) / 2);
                                        }
                                        // When the zoomed image overflows the view, the tap's
                                        // position in tenths of the view width chooses the shift,
                                        // so a tap near the left edge shows the image's left side
                                        // and near the right edge its right side.
                                        if (getWidth() - getDrawable().getBounds().width() * getScale(mMaxScale) < 0) {
                                            int toLeftSpace = (int)(getWidth() - getDrawable().getBounds().width() * getScale(mMaxScale));
                                            // Example: view 1000 px wide, zoomed image 3000 px:
                                            // toLeftSpace is -2000, a tap at x 350 gives 3.5, so
                                            // left is -2000 * 0.33 = -660.
                                            float x = mDownX / (getWidth() / 10);
                                            if (x >= 0 && x < 1)         left = (int)(toLeftSpace * 0);
                                            else if (x >= 1 && x < 2)    left = (int)(toLeftSpace * 0.11);
                                            else if (x >= 2 && x < 3)    left = (int)(toLeftSpace * 0.22);
                                            else if (x >= 3 && x < 4)    left = (int)(toLeftSpace * 0.33);
                                            else if (x >= 4 && x < 5)    left = (int)(toLeftSpace * 0.44);
                                            else if (x >= 5 && x < 6)    left = (int)(toLeftSpace * 0.55);
                                            else if (x >= 6 && x < 7)    left = (int)(toLeftSpace * 0.66);
                                            else if (x >= 7 && x < 8)    left = (int)(toLeftSpace * 0.77);
                                            else if (x >= 8 && x < 9)    left = (int)(toLeftSpace * 0.88);
                                            else if (x >= 9 && x <= 10)  left = (int)(toLeftSpace * 1);
                                        }
                                        if (getDrawable().getBounds().height() < getHeight()) {
                                            top = (int)((getHeight() - getDrawable().getBounds().height() * getScale(mMaxScale)) / 2);
                                        } else {
                                            top = (int)((getHeight() - getDrawable().getBounds().height() * getScale(mMaxScale)) / 2);
                                        }
                                        if (getHeight() - getDrawable().getBounds().height() * getScale(mMaxScale) < 0) {
                                            int toTopSpace = (int)(getHeight() - getDrawable().getBounds().height() * getScale(mMaxScale));
                                            // Same choice vertically: view 800 px high, zoomed
                                            // image 2400 px, a tap at y 100 gives toTopSpace -1600
                                            // and y 1.25, so top is -1600 * 0.11 = -176.
                                            float y = mDownY / (getHeight() / 10);
                                            if (y >= 0 && y < 1)         top = (int)(toTopSpace * 0);
                                            else if (y >= 1 && y < 2)    top = (int)(toTopSpace * 0.11);
                                            else if (y >= 2 && y < 3)    top = (int)(toTopSpace * 0.22);
                                            else if (y >= 3 && y < 4)    top = (int)(toTopSpace * 0.33);
                                            else if (y >= 4 && y < 5)    top = (int)(toTopSpace * 0.44);
                                            else if (y >= 5 && y < 6)    top = (int)(toTopSpace * 0.55);
                                            else if (y >= 6 && y < 7)    top = (int)(toTopSpace * 0.66);
                                            else if (y >= 7 && y < 8)    top = (int)(toTopSpace * 0.77);
                                            else if (y >= 8 && y < 9)    top = (int)(toTopSpace * 0.88);
                                            else if (y >= 9 && y <= 10)  top = (int)(toTopSpace * 1);
                                        }
                                        final int toLeft = left;
                                        final int toTop = top;
                                        //ImageVeiw透明度渐变
                                        mViewUtil.stop();
                                        mViewUtil.setAlpha(ImageView.this,1f,0f,300);
                                        mZoom = false;
                                        //停止图片拖动
                                        mMoveX = -1;
                                        mMoveY = -1;
                                        // A GalleryView parent's paging stays off until the zoom
                                        // task runs, which turns it back on and resets the
                                        // gallery's mMoveX to -1.
                                        if(getParent() instanceof GalleryView) {
                                            //禁止横向滑动
                                            ((GalleryView) getParent()).setMoveState(false);
                                        }
                                        if(mZoomTimerTask!=null)mZoomTimerTask.stop();
                                        mZoomTimerTask = new TimerTask(300, 1) {
                                            @Override
                                            public void onTime() {
                                                //图片放大
                                                setZoom(mMaxScale,toLeft,toTop);
                                                //设置、停止动画、动画监听器
                                                mViewUtil.stop();
                                                //透明度渐变
                                                mViewUtil.setAlpha(ImageView.this, 0f, 1f, 300);
                                                //开启横向滑动并重置位置
                                                if(getParent() instanceof GalleryView) {
                                                    GalleryView gv = ((GalleryView) getParent());
                                                    gv.mMoveX = -1;
                                                    gv.setMoveState(true);
                                                }
                                                mZoom = true;
                                            }
                                        };
                                    }else {
                                        // Zoom-out branch: same fade and paging pause, but the
                                        // task restores the fit scale centred in the view.
                                        mZoom = false;
                                        //停止图片拖动
                                        mMoveX = -1;
                                        mMoveY = -1;
                                        //ImageVeiw透明度渐变
                                        mViewUtil.stop();
                                        mViewUtil.setAlpha(ImageView.this,1f,0f,300);
                                        if(getParent() instanceof GalleryView) {
                                            //禁止横向滑动
                                            ((GalleryView) getParent()).setMoveState(false);
                                        }
                                        if(mZoomTimerTask!=null)mZoomTimerTask.stop();
                                        mZoomTimerTask = new TimerTask(300, 1) {
                                            @Override
                                            public void onTime() {
                                                mViewUtil.stop();
                                                //透明度渐变
                                                mViewUtil.setAlpha(ImageView.this, 0f, 1f, 300);
                                                //图片缩小
                                                setZoom(1);
                                                //开启横向滑动并重置位置
                                                if(getParent() instanceof GalleryView) {
                                                    GalleryView gv = ((GalleryView) getParent());
                                                    gv.mMoveX = -1;
                                                    gv.setMoveState(true);
                                                }
                                                mZoom = true;
                                            }
                                        };
                                    }
                                } else {//或则记录点击时间
                                    // A single tap only records its time so the next press can be
                                    // tested as a double tap.
                                    mDwonTime = time;
                                }
                                // Consuming ACTION_DOWN keeps this gesture's following events
                                // coming to the view; a press arriving while mZoom is false is not
                                // handled here.
                                return true;
                            }else if (event.getAction() == MotionEvent.ACTION_MOVE && !mLongClick) {//ImageView拖动
                                //能否拖动方向
                                if ((int) mMoveX != -1 || (int) mMoveY != -1) {
                                    // Movement since the last recorded position; skipped when both
                                    // coordinates are -1, that is after a double tap or after a
                                    // pinch finger lifts.
                                    float moveX = event.getX() - mMoveX;
                                    float moveY = event.getY() - mMoveY;
                                    // An image wider than the view may move only until its edge
                                    // meets the view edge; e.g. width 1000, image 1500, x
                                    // translation -100 and a 300 px drag right is cut to 100,
                                    // landing at 0. A narrower image does not move on that axis.
                                    mMatrix.getValues(mMatrixValues);
                                    float X = mMatrixValues[2];
                                    float Y = mMatrixValues[5];
                                    if (getDrawable().getBounds().width() * mScale > getWidth()) {
                                        if (moveX > 0) {//right
                                            if (X + moveX >= 0) moveX = -X;
                                        } else if (moveX < 0) {//left
                                            // The x translation may not go below the width minus
                                            // the scaled image width; e.g. 1000 - 1500 = -500, so
                                            // from -400 a 200 px drag left is cut to -100.
                                            if (X + moveX <= getWidth() - getDrawable().getBounds().width() * mScale)
                                                moveX = -(getDrawable().getBounds().width() * mScale - getWidth() + X);
                                        }
                                    } else {
                                        moveX = 0;
                                    }
                                    // Same clamp vertically, with the height and the y
                                    // translation.
                                    if (getDrawable().getBounds().height() * mScale > getHeight()) {
                                        if (moveY > 0) {//bottom
                                            if (Y + moveY >= 0) moveY = -Y;
                                        } else if (moveY < 0) {//top
                                            if (Y + moveY <= getHeight() - getDrawable().getBounds().height() * mScale)
                                                moveY = -(getDrawable().getBounds().height() * mScale - getHeight() + Y);
                                        }
                                    } else {
                                        moveY = 0;
                                    }
                                    mMatrix.postTranslate(moveX, moveY);
                                    setImageMatrix(mMatrix);
                                    invalidate();
                                }
                                // Recorded after every handled move, even when no drag was
                                // applied, which re-arms dragging after a -1 reset.
                                mMoveX = event.getX();
                                mMoveY = event.getY();

                                //超出误差范围则不再视为点击
                                if(mMoveX - mClickDownX>m5Px || mMoveX - mClickDownX < -m5Px
                                        || mMoveY - mClickDownY>m5Px || mMoveY - mClickDownY < -m5Px) {
                                    // More than 5 dp from the press point on either axis stops
                                    // this gesture from counting as a click; the long-press check
                                    // allows 10 dp.
                                    mClick = false;
                                }
                            }else if(event.getAction() == MotionEvent.ACTION_UP) {//拖动结束
                                // The click is scheduled rather than sent at once, so a following
                                // press can still stop it, and it fires only if mClick survived
                                // the drag, long-press and double-tap checks.
                                if(mClickTimerTask!=null)mClickTimerTask.stop();
                                if(mLongClickTask!=null)mLongClickTask.stop();
                                mClickTimerTask = new TimerTask(500, 1) {
                                    @Override
                                    public void onTime() {
                                        if (mClick && mOnClickListener != null) {
                                            mOnClickListener.onClick(ImageView.this);
                                        }
                                    }
                                };

                                //开启横向滑动并重置位置
                                if (getParent() instanceof GalleryView) {
                                    GalleryView gv = ((GalleryView) getParent());
                                    gv.mMoveX = -1;
                                    gv.setMoveState(true);
                                }
                            }
                        }else if(event.getPointerCount()>=2) {//图片放大缩小
                            //停止长按检测事件
                            if(mLongClickTask!=null)mLongClickTask.stop();
                            // A further finger records the starting spread and centre; this setup
                            // is skipped while mZoom is false, e.g. during a double-tap zoom.
                            if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN && mZoom) { //双指落点记下起始两点、中心距离
                                mDistance = getDistance(event);
                                getCenter(event);
                                return true;
                            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && mLoad) {
                                // Each move scales by the spread ratio since the previous move,
                                // since mDistance is refreshed at the end; the ratio is held to
                                // 0.95..1.05 per event, e.g. a spread going from 200 to 230 gives
                                // 1.15, cut to 1.05.
                                mZoom = false;
                                //计算缩放比例 scaleDstance = 当前两点距离 / mDistance
                                float scaleDstance = getDistance(event) / mDistance;
                                //目标缩放比例差不能大于0.05
                                if (scaleDstance > 1.05f) {
                                    scaleDstance = 1.05f;
                                } else if (scaleDstance < 0.95f) {
                                    scaleDstance = 0.95f;
                                }
                                //控制图片不能缩小到最小值继续缩小
                                if (mScale * scaleDstance <= getScale(1)) {
                                    // When the new scale would fall below the fit scale the image
                                    // snaps back to fit and this event ends; at exactly the fit
                                    // scale a shrinking ratio is ignored.
                                    mDistance = getDistance(event);
                                    getCenter(event);
                                    //防止到达界限
                                    if (mScale * scaleDstance < getScale(1)) {//缩小
                                        //重置图片大小
                                        setZoom(1);
                                        return false;
                                    } else if (scaleDstance < 1) {
                                        return false;
                                    }
                                    //控制图片不能放大到最大
                                } else if (mScale * scaleDstance >= getScale(mMaxScale)) {
                                    // At the mMaxScale limit only enlarging is refused; a
                                    // shrinking ratio is still applied.
                                    mDistance = getDistance(event);
                                    getCenter(event);
                                    if (scaleDstance > 1) {//放大
                                        return false;
                                    }
                                }

                                // The pinch centre is the pivot, except on an axis where the image
                                // still fits the view, where the view centre is used so the image
                                // stays centred on that axis.
                                float newX = mCenterPoint.x;
                                float newY = mCenterPoint.y;
                                if (getDrawable().getBounds().width() * mScale <= getWidth())
                                    newX = getWidth() / 2;
                                if (getDrawable().getBounds().height() * mScale <= getHeight())
                                    newY = getHeight() / 2;

                                //图片矩阵缩放，缩放这个矩阵后图片开始绘制时自动和原先的矩阵运算
                                mMatrix.postScale(scaleDstance, scaleDstance, newX, newY);

                                //检查下左右限制
                                float moveX = 0;
                                float moveY = 0;
                                // mScale is read back from the matrix after scaling, then the
                                // translation is clamped as in dragging but with no finger delta,
                                // pulling any gap at an edge closed.
                                mMatrix.getValues(mMatrixValues);
                                float X = mMatrixValues[2];
                                float Y = mMatrixValues[5];
                                mScale = mMatrixValues[0];

                                if (getDrawable().getBounds().width() * mScale > getWidth()) {
                                    // Example: width 1000, scaled image 1200 and x translation 30
                                    // after scaling give moveX -30, so the left edge sits at 0.
                                    if (X + moveX >= 0) {/*右限制*/
                                        moveX = -X;
                                    } else if (X + moveX <= getWidth() - getDrawable().getBounds().width() * mScale) {/*左限制*/
                                        moveX = -(getDrawable().getBounds().width() * mScale - getWidth() + X);
                                    }
                                }

                                if (getDrawable().getBounds().height() * mScale > getHeight()) {
                                    if (Y + moveY >= 0) {/*上限制*/
                                        moveY = -Y;
                                    } else if (Y + moveY <= getHeight() - getDrawable().getBounds().height() * mScale) {/*下限制*/
                                        moveY = -(getDrawable().getBounds().height() * mScale - getHeight() + Y);
                                    }
                                }

                                //如果超出界限需要调整位置
                                mMatrix.postTranslate(moveX, moveY);
                                setImageMatrix(mMatrix);

                                //禁止横向滑动
                                if (getParent() instanceof GalleryView) {
                                    // While pinching, a scrolled gallery is also put back to x 0.
                                    GalleryView gv = ((GalleryView) getParent());
                                    gv.setMoveState(false);
                                    if(gv.getScrollX()!=0){
                                        gv.scrollTo(0,gv.getScrollY());
                                    }
                                }
                                invalidate();
                                // The scale is read again after the corrective translate and the
                                // current spread stored, so the next move's ratio is relative to
                                // this event.
                                mMatrix.getValues(mMatrixValues);
                                mScale = mMatrixValues[0];
                                mDistance = getDistance(event);
                            } else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_1_UP) {

                                // A finger lifting from a pinch disables dragging until a move
                                // records a position; mZoom, cleared by the pinch, is set true
                                // again only by the delayed task.
                                mMoveX = -1;
                                mMoveY = -1;

                                if(mUpTimerTask!=null)mUpTimerTask.stop();
                                if(mLongClickTask!=null)mLongClickTask.stop();
                                mUpTimerTask = new TimerTask(100,1) {
                                    @Override
                                    public void onTime() {
                                        mZoom = true;
                                    }
                                };

                                //开启横向滑动并重置位置
                                if (getParent() instanceof GalleryView) {
                                    GalleryView gv = ((GalleryView) getParent());
                                    gv.mMoveX = -1;
                                    gv.setMoveState(true);
                                }
                            }
                        }
                    }

                    // Cancel is handled even when touch is off or no matrix exists, resetting drag
                    // and pinch state the same way as a pinch finger lifting.
                    if(event.getAction() == MotionEvent.ACTION_CANCEL) {//拖动结束
                        mMoveX = -1;
                        mMoveY = -1;

                        if(mUpTimerTask!=null)mUpTimerTask.stop();
                        if(mLongClickTask!=null)mLongClickTask.stop();
                        mUpTimerTask = new TimerTask(100,1) {
                            @Override
                            public void onTime() {
                                mZoom = true;
                            }
                        };

                        //开启横向滑动并重置位置
                        if (getParent() instanceof GalleryView) {
                            GalleryView gv = ((GalleryView) getParent());
                            gv.mMoveX = -1;
                            gv.setMoveState(true);
                        }
                    }
                    // Only a handled ACTION_DOWN or pinch start returns true.
                    return false;
                }
            };
            mTouch = true;
            setOnTouchListener(mOnTouchListener);
        }
    }

    //计算图片适应ImageView的缩放比例
    private float getScale(float scale) {
        // Fit scale times the factor: the smaller of the width and height ratios, so the whole
        // drawable fits; e.g. a 500x250 drawable in an 800x600 view gives 1.6 and 2.4, so
        // getScale(1) is 1.6 and getScale(5) is 8. With no drawable the factor is returned
        // unchanged.
        float newScale = scale;
        if(getDrawable()!=null) {
            float scaleW = (float) getWidth() / getDrawable().getBounds().width() * scale;
            float scaleH = (float) getHeight() / getDrawable().getBounds().height() * scale;
            if(scaleW>scaleH){
                newScale = scaleH;
            }else {
                newScale = scaleW;
            }

        }
        return newScale;
    }

    //返回图片位置边界限
    public boolean[] getBoundsState() {
        // Returns left, top, right, bottom in that order, each true when the image reaches or
        // passes that view edge; e.g. view 1000, image 1500 wide at x -500 gives left false and
        // right true. With no matrix all four are false.
        mBoundsLeft = false;
        mBoundsTop = false;
        mBoundsRight = false;
        mBoundsBottom = false;
        if(mMatrix!=null) {
            mMatrix.getValues(mMatrixValues);
            float X = mMatrixValues[2];
            float Y = mMatrixValues[5];
            if (X >= 0) mBoundsLeft = true;
            if (X <= getWidth() - getDrawable().getBounds().width() * mScale) mBoundsRight = true;
            if (Y >= 0) mBoundsTop = true;
            if (Y <= getHeight() - getDrawable().getBounds().height() * mScale) mBoundsBottom = true;
        }
        boolean[] boundsState = new boolean[]{
                mBoundsLeft,mBoundsTop,mBoundsRight,mBoundsBottom
        };
        return boundsState;
    }
    public final String getName() {
        return mName;
    }
    public final String getUrl() {
        return mUrl;
    }
    public final String getPath() {
        return mPath;
    }
    /**
     * True only after one of the load paths has shown a bitmap.
     */
    public final boolean getLoad() {
        return mLoad;
    }

    //开启圆形图片模式(开启需要重新调用onDraw)
    public final void setRound(boolean round,int radius) {
        // The radius is used only in round mode; invalidate makes onDraw run again with the new
        // setting.
        mRound = round;
        mRadius = radius;
        invalidate();
    }
    //暂停、继续ImageView拖动事件
    public final void setTouchState(boolean state) {
        // Pauses gestures without removing the listener; cancel handling still runs while paused.
        mTouch = state;
    }
    //ImageView放大缩小使其自适应父布局
    public final void setZoom(float scale) {
        //判断ImageView是否初始化完成
        if(getWidth()>0&&getHeight()>0&&getDrawable()!=null){

            // Ignored until the view has a size and a drawable. The image is centred: a 500x250 drawable in a
            // 1000x1000 view at scale 1 gets mScale 2, size 1000x500, and mTop 250.
            mScale = getScale(scale);
            // MATRIX scale type makes the view draw through the image matrix, which the touch
            // listener then edits in place.
            setScaleType(ScaleType.MATRIX);
            mMatrix = getImageMatrix();
            mMatrix.setScale(mScale, mScale);
            // Negative on an axis where the scaled image is larger than the view, which splits the
            // overflow equally between both sides.
            mLeft = (float)((getWidth()-getDrawable().getBounds().width()*mScale)*0.5);
            mTop = (float)(getHeight()-getDrawable().getBounds().height()*mScale)*0.5f;
            mMatrix.postTranslate(mLeft,mTop);
            setImageMatrix(mMatrix);
            invalidate();
        }
    }
    //ImageView放大缩小使其自适应父布局
    public final void setZoom(float scale,float left,float top) {
        //判断ImageView是否初始化完成
        if(getWidth()>0&&getHeight()>0){
            // Unlike setZoom(float), left and top are used as given, with no centring; the scale
            // is still a multiple of the fit scale.
            mScale = getScale(scale);
            setScaleType(ScaleType.MATRIX);
            mMatrix = getImageMatrix();
            mMatrix.setScale(mScale, mScale);
            mLeft = left;
            mTop = top;
            mMatrix.postTranslate(mLeft,mTop);
            setImageMatrix(mMatrix);
            invalidate();
        }
    }

    //根据配置重置ImageView的大小
    private void setBitmap(Bitmap bitmap) {
        // With both minimums set, a bitmap whose longer side is below the matching minimum is
        // enlarged through the layout params; e.g. a 200x100 bitmap with mMinWidth 400 gets size 2
        // and a 400x200 view.
        if(mMinWidth!=0 && mMinHeight!=0) {
            float size = 1f;
            if (bitmap.getWidth() > bitmap.getHeight()) {
                if (bitmap.getWidth() < mMinWidth) {
                    size = ((float) mMinWidth / bitmap.getWidth());
                }
            } else {
                if (bitmap.getHeight() < mMinHeight) {
                    size = ((float) mMinHeight / bitmap.getHeight());
                }
            }
            if(size>1){
                getLayoutParams().width = (int) (bitmap.getWidth() * size);
                getLayoutParams().height = (int) (bitmap.getHeight() * size);
            }
        }
        //最大宽模式下按比例计算高度
        if (mMaxWidthMode) {
            // Runs after the minimum sizing and overrides it: width mMaxWidth and a proportional
            // height, e.g. mMaxWidth 600 with a 1200x800 bitmap gives 600x400.
            getLayoutParams().width = mMaxWidth;
            getLayoutParams().height = (int)((float)mMaxWidth / bitmap.getWidth() * bitmap.getHeight());
        }
    }

    //ImageView设置网络图片
    public final void setImageBitmap(String url,final int loadingImgId, String cacheDir, final boolean center, final boolean optimize, final boolean lruCache) {
        // A compress of 1 keeps the computed decode size.
        setImageBitmap(url, loadingImgId, cacheDir, center, optimize, lruCache, 1);
    }

    /**
     * The download target in cacheDir is named by MD5.get(url), so an existing file skips the
     * download and goes straight to the file loader.
     */
    public final void setImageBitmap(final String url,final int loadingImgId, String cacheDir, final boolean center, final boolean optimize, final boolean lruCache,final float compress) {
        stopmLoadTask();
        mUrl = url;
        mLoad = false;
        // Example: cacheDir /cache and a URL whose MD5.get value is h give the file /cache/h.
        final String path = cacheDir + "/" + MD5.get(url);
        if (new File(path).exists()) {//检测缓存
            setImageBitmap(path, center, optimize, lruCache, compress);
        } else {//如果没有则去下载
            // A negative loadingImgId means no placeholder; with one, startTouch(false) installs
            // the listener without calling setZoom.
            if (loadingImgId >= 0){//设置占位图
                setImageResource(loadingImgId);
                startTouch(false);
            }
            if (mOnLoadListener != null) mOnLoadListener.onStartDownload(ImageView.this);
            // On success the result is cast to a String and passed to the file loader with the
            // same settings; on failure only onError is reported.
            mLoadHttpTask = new HttpTask(getContext()) {
                @Override
                public void onSucceed(Object obj) {
                    if (this!=null) {
                        setImageBitmap((String) obj, center, optimize, lruCache, compress);
                    }
                }
                @Override
                public void onError(int code) {
                    if (mOnLoadListener != null) mOnLoadListener.onError(ImageView.this);
                }
            };
            // The download call runs from the TimerTask's onTime, writing to the cache path.
            mLoadHttpTimerTask = new TimerTask(70,1) {
                @Override
                public void onTime() {
                    mLoadHttpTask.download(url, null, null, null, path, 15000);
                }
            };
        }
    }

    //ImageView设置sd卡图片
    public final void setImageBitmap(final String path, final boolean center, final boolean optimize, final boolean lruCache) {
        setImageBitmap(path, center, optimize, lruCache, 1);
    }
    /**
     * With optimize, the memory cache and a background decode sized to the view or maximums are
     * used; without it the file is decoded where this is called, never cached and not passed
     * through setBitmap.
     */
    public final void setImageBitmap(final String path, final boolean center, final boolean optimize, final boolean lruCache,final float compress) {
        stopmLoadTask();
        mPath = path;
        mLoad = false;
        if (optimize) {//判断是否优化占内存方式加载图片
            final Bitmap bitmap = mCache.get(getCacheKey(path, center, compress));
            // A cached bitmap is used only when lruCache is true and it was decoded with the same
            // settings; otherwise the file is decoded again.
            if (bitmap != null && lruCache) {
                // setBitmap runs first so the layout params are sized before the bitmap is shown.
                setBitmap(bitmap);
                setImageBitmap(bitmap);
                mLoad = true;
                if (mOnLoadListener != null) mOnLoadListener.onSucceed(ImageView.this);
            }else{
                // onTime returns early until a size is known, either from layout or from both
                // maximums being set, then starts the decode and stops itself.
                mLoadTimerTask = new TimerTask(70,-1) {
                    @Override
                    public void onTime() {
                        if(getWidth() == 0 || getHeight() == 0) {
                            if(mMaxWidth==0||mMaxHeight==0) return;
                        }
                        // Zero for either dimension is reported through onError and ends the task,
                        // but only when both maximums are set.
                        final int width = BitmapUtil.getWidth(path);
                        final int height = BitmapUtil.getHeight(path);
                        final int maxWidthOrHeight;
                        if(mMaxWidth!=0&&mMaxHeight!=0) {
                            if(width==0||height==0) {
                                if (mOnLoadListener != null) mOnLoadListener.onError(ImageView.this);
                                stop();
                                return;
                            }else {
                                //长图模式
                                if (mLongBitmapMode && (width * 0.3 > height || width < height * 0.3)) {//判断是否长图(防止宽图 长图判定错误)
                                    // Long images, one side under 30% of the other, take the
                                    // maximum of the longer side's axis without capping to the
                                    // image size; e.g. 300x2000 with mMaxHeight 1280 gives 1280.
                                    if (width > height) {
                                        maxWidthOrHeight = mMaxWidth;
                                    } else {
                                        maxWidthOrHeight = mMaxHeight;
                                    }
                                } else {
                                    // Otherwise the longer side is capped at its maximum but never
                                    // enlarged: 1600x1200 with mMaxWidth 1080 gives 1080, while
                                    // 800x600 gives 800.
                                    if (width > height) {
                                        if (width > mMaxWidth)
                                            maxWidthOrHeight = mMaxWidth;
                                        else
                                            maxWidthOrHeight = width;
                                    } else {
                                        if (height > mMaxHeight)
                                            maxWidthOrHeight = mMaxHeight;
                                        else
                                            maxWidthOrHeight = height;
                                    }
                                }
                            }
                        }else {
                            // Without both maximums the view's longer side is the target, e.g.
                            // 1080 for a 1080x720 view.
                            if (getWidth() > getHeight()) {
                                maxWidthOrHeight = getWidth();
                            } else {
                                maxWidthOrHeight = getHeight();
                            }
                        }
                        // Built afresh for each load, since stopmLoadTask nulls it, and given
                        // path, target size and the center flag as an Object array.
                        if (mLoadTask == null) {
                            mLoadTask = new StreamTask() {
                                @Override
                                public Object onBackgound(Object obj) {
                                    Bitmap bitmap;
                                    // Unpacks the array passed to start; width, height, compress
                                    // and lruCache come from the enclosing call and load.
                                    Object[] msg = (Object[]) obj;
                                    String path = (String) msg[0];
                                    int maxWidthOrHeight = (int) msg[1];
                                    //判断图片加载模式
                                    if ((boolean) (msg[2])) {//中心图片切割加载
                                        //根据屏幕大小计算采样模式后加载图片
                                        DisplayMetrics dm = new DisplayMetrics();
                                        ((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
                                        // Crop path: the sample size is the image's pixel count
                                        // over the screen's, at least 1, then the bitmap is
                                        // centre-cropped and zoomed to a square of the target
                                        // size; e.g. 4000x3000 on a 1080x1920 screen gives
                                        // 12000000 / 2073600 = 5 in integer arithmetic.
                                        int screenSize = dm.widthPixels * dm.heightPixels;
                                        int inSampleSize = Math.round((width * height) / screenSize);
                                        if (inSampleSize < 1) inSampleSize = 1;
                                        bitmap = BitmapUtil.toZoomBitmap(path, inSampleSize, 0);
                                        bitmap = BitmapUtil.getCenterBitmap(bitmap);
                                        bitmap = BitmapUtil.zoom(bitmap, maxWidthOrHeight, maxWidthOrHeight);
                                    } else {//非中心截图
                                        if(mMaxWidth!=0&&mMaxHeight!=0) {
                                            //长图模式
                                            if (mLongBitmapMode && (width * 0.3 > height || width < height * 0.3)) {//判断是否长图(防止宽图 长图判定错误)
                                                //计算采样模式加载
                                                float inSampleSize = 1;
                                                // Long image: the sample size is the shorter side
                                                // over the target, rounded, and the result is
                                                // centre-cropped; e.g. 3000x20000 with target 1280
                                                // gives 2.34, rounded to 2.
                                                if(width >maxWidthOrHeight || height >maxWidthOrHeight) {
                                                    if (width < height)
                                                        inSampleSize = (float)width/maxWidthOrHeight;
                                                    else
                                                        inSampleSize = (float) height / maxWidthOrHeight;
                                                }
                                                inSampleSize = Math.round(inSampleSize);
                                                //采样模式加载图片并切割重要图
                                                bitmap = BitmapUtil.getCenterBitmap(BitmapUtil.toZoomBitmap((String) msg[0], (int)inSampleSize, 0));
                                            } else {
                                                // Otherwise the file is decoded against the target
                                                // times compress, e.g. target 1080 with compress 0.5
                                                // passes 540.
                                                bitmap = BitmapUtil.toBitmap((String) msg[0], (int) (maxWidthOrHeight * compress),0);
                                            }
                                        }else {
                                            bitmap = BitmapUtil.toBitmap((String) msg[0], (int) (maxWidthOrHeight * compress),0);
                                        }
                                    }
                                    // Cached by file path and decode settings only when lruCache is
                                    // on and the key is not already present, so an existing entry
                                    // is not replaced.
                                    String key = getCacheKey(path, center, compress);
                                    if (bitmap != null && mCache.get(key) == null && lruCache){//缓存图片到内存
                                        mCache.put(key, bitmap);
                                    }
                                    return bitmap;
                                }

                                @Override
                                public void onTask(Object obj) {
                                    // A null result is reported as an error; otherwise the bitmap
                                    // is sized, shown and reported the same way as a cache hit.
                                    Bitmap bitmap = (Bitmap) obj;
                                    if (bitmap != null) {
                                        setBitmap(bitmap);
                                        setImageBitmap(bitmap);
                                        mLoad = true;
                                        if (mOnLoadListener != null) mOnLoadListener.onSucceed(ImageView.this);
                                    } else {
                                        if (mOnLoadListener != null) mOnLoadListener.onError(ImageView.this);
                                    }
                                }
                            };
                        }
                        // The TimerTask stops itself after starting the decode, so the file is
                        // decoded only once per load.
                        mLoadTask.start(new Object[]{path, maxWidthOrHeight, center});
                        stop();
                    }
                };
            }
        } else {
            Bitmap bitmap;
            // The center flag here crops the decoded bitmap; no cache lookup or layout sizing
            // takes place.
            if(center){
                bitmap = BitmapUtil.getCenterBitmap(BitmapUtil.toBitmap(path, 0));
            }else {
                bitmap = BitmapUtil.toBitmap(path, 0);
            }
            if (bitmap != null) {
                setImageBitmap(bitmap);
                mLoad = true;
                if (mOnLoadListener != null) mOnLoadListener.onSucceed(ImageView.this);
            } else {
                if (mOnLoadListener != null) mOnLoadListener.onError(ImageView.this);
            }
        }
    }

    // The memory cache's key: the file and the settings its bitmap was decoded with (the crop, the
    // compress factor, long-image mode and the target: both maximums, or else the view's longer side).
    private String getCacheKey(String path, boolean center, float compress) {
        // Example: /sdcard/a.jpg with center false, compress 1, long mode off and maximums 1080
        // and 1920 gives /sdcard/a.jpg|false|1.0|false|1080x1920.
        return path + "|" + center + "|" + compress + "|" + mLongBitmapMode + "|"
                + (mMaxWidth != 0 && mMaxHeight != 0 ? mMaxWidth + "x" + mMaxHeight : Math.max(getWidth(), getHeight()));
    }

    //为当前ImageView命名
    public final void setName(String name) {
        mName = name;
    }
    //设置当前ImageView的图片地址
    public final void setUrl(String url) {
        // Only records the value; nothing is loaded, and a later URL load overwrites it.
        mUrl = url;
    }
    //设置当前ImageView的图片路径
    public final void setPath(String path) {
        mPath = path;
    }
    //ImageView最大宽、高
    @Override
    public final void setMaxWidth(int max) {
        // Stored locally because decode sizing and the cache key read mMaxWidth; the platform
        // setter is still called.
        mMaxWidth = max;
        super.setMaxWidth(max);
    }
    @Override
    public final void setMaxHeight(int max) {
        mMaxHeight = max;
        super.setMaxHeight(max);
    }
    //ImageView最小宽、高
    public final void setMinWidth(int min) {
        // Stored only; it takes effect on the next bitmap setBitmap sizes, and only when
        // mMinHeight is also set.
        mMinWidth = min;
    }
    public final void setMinHeight(int min) {
        mMinHeight = min;
    }
    public final void setMaxViewMode(boolean mode) {
    }
    //开启长图模式(所有长图将按比例自动适应View宽或高)
    public final void setLongBitmapMode(boolean mode) {
        // Read at decode time and in the cache key, so it should be set before a load starts.
        mLongBitmapMode = mode;
    }
    //开启最大宽模式
    public final void setMaxWidthMode(boolean mode,int maxWidth) {
        // Also overwrites mMaxWidth, which decode sizing and the cache key use, without calling
        // the platform setMaxWidth.
        mMaxWidthMode = mode;
        mMaxWidth = maxWidth;
    }

    /**
     * Stops and clears both timers and both tasks; each load calls it first, and it can be called
     * directly to abandon a load.
     */
    public final void stopmLoadTask(){
        if(mLoadTimerTask!=null) {
            mLoadTimerTask.stop();
            mLoadTimerTask = null;
        }
        if(mLoadHttpTimerTask!=null) {
            mLoadHttpTimerTask.stop();
            mLoadHttpTimerTask = null;
        }
        if(mLoadTask!=null) {
            mLoadTask.stop();
            mLoadTask = null;
        }
        if(mLoadHttpTask!=null) {
            mLoadHttpTask.stop();
            mLoadHttpTask = null;
        }
    }

    //ImageView点击事件监听器
    public interface OnClickListener{
        void onClick(ImageView imageView);
    }
    /**
     * Overloads the View setter with this class's own interface; the callback is sent only from
     * the touch listener, so it needs startTouch.
     */
    public final void setOnClickListener(OnClickListener onClickListener){
        mOnClickListener = onClickListener;
    }
    //ImageView长按事件监听器
    public interface OnLongClickListener{
        void onLongClick(ImageView imageView);
    }
    /**
     * Likewise sent only from the touch listener's long-press check.
     */
    public final void setOnLongClickListener(OnLongClickListener onLongClickListener){
        mOnLongClickListener = onLongClickListener;
    }
    //ImageView加载监听器
    public interface OnLoadListener {
        /**
         * onStartDownload fires only for a URL with no cached file; onSucceed and onError may be
         * called synchronously inside setImageBitmap for cache hits and non-optimized loads.
         */
        void onStartDownload(ImageView imageView);
        void onSucceed(ImageView imageView);
        void onError(ImageView imageView);
    }
    //图片加载监听器
    public final void setOnLoadListener(OnLoadListener onLoadListener){
        mOnLoadListener = onLoadListener;
    }
}
