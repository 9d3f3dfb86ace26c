/*
 * Shows a horizontally swipeable gallery of images, each loaded from a URL or a file path, using
 * only three image views for the previous, current and next item. ll_main holds three equal panels
 * with spacer gaps between them. mDistanceX, a fraction of ll_main's width, sets how far it is
 * shifted left, and 1/3 centres the middle panel. Scroll gestures and animations pass that
 * fraction to move, which calls setPosition once a neighbouring panel is fully shown. setPosition
 * rotates the three views, reloads those whose item changed and notifies the position listener.
 */
package root.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import root.Density;

public final class GalleryView extends FrameLayout
{
    /**
     * Slots 0 to 2 hold the views for the left, middle and right panels. Slot 3 is only a
     * temporary during rotation in setPosition and is otherwise null, which is why loops over this
     * array skip nulls.
     */
    private ImageView[] mArrayImgv;
    private String[] mArrayPath;
    private String[] mArrayUrl;
    private FrameLayout fl_left, fl_middle, fl_right;
    private LinearLayout ll_main;
    private ObjectAnimator mObjectAnimator;
    private GestureDetector mGestureDetector;
    private OnPositionListener mOnPositionListener;
    private ImageView.OnTouchClickListener mOnTouchClickListener;
    private ImageView.OnTouchLongClickListener mOnTouchLongClickListener;
    private Bitmap mDefaultBitmap;
    /**
     * Replaced in init by Density.dip2px for 10; used as the width of each of the two spacer
     * views.
     */
    private int m10dp = 10;
    private int mPosition = 0;
    private int mMainWidth = 0;
    /**
     * Offsets as fractions of ll_main's width: 0 shows the left panel, 1/3 the middle and 2/3 the
     * right.
     */
    private float mLeftX = 0f;
    private float mMiddleX = 1f / 3f;
    private float mRightX = 2f / 3f;
    private float mDistanceX = mMiddleX;
    /**
     * Set by the first scroll event of a gesture and cleared on finger up or cancel.
     */
    private boolean isScrollStart = false;
    /**
     * Only gates dragging in onScroll; tap listeners on the image views are unaffected.
     */
    private boolean isTouch = true;
    private boolean isUrl = false;


    public GalleryView(Context p)
    {
        super(p);
        init();
    }

    public GalleryView(Context p, AttributeSet s)
    {
        super(p, s);
        init();
    }

    private void init()
    {
        m10dp = Density.dip2px(10.0F, getContext());
        mGestureDetector = new GestureDetector(getContext(), new GestureListener());

        ll_main = new LinearLayout(getContext());
        fl_left = new FrameLayout(getContext());
        fl_middle = new FrameLayout(getContext());
        fl_right = new FrameLayout(getContext());
        final View v_left = new View(getContext());
        final View v_right = new View(getContext());

        ll_main.setOrientation(LinearLayout.HORIZONTAL);
        addView(ll_main);

        v_left.setLayoutParams(new LayoutParams(m10dp, m10dp));
        v_right.setLayoutParams(new LayoutParams(m10dp, m10dp));

        ll_main.addView(fl_left);
        ll_main.addView(v_left);
        ll_main.addView(fl_middle);
        ll_main.addView(v_right);
        ll_main.addView(fl_right);

        mArrayImgv = new ImageView[4];

        // Only three views are created. Each gets the shorter display side passed to
        // setMinWidthOrHeight.
        for (int i = 0; i < 3; i ++)
        {
            final ImageView imgv = new ImageView(getContext());
            imgv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            imgv.setTouch(true);

            final int Width = Density.displayWidth(getContext());
            final int Height = Density.displayHeight(getContext());
            if (Width > Height)
                imgv.setMinWidthOrHeight(Height);
            else
                imgv.setMinWidthOrHeight(Width);

            mArrayImgv[i] = imgv;
        }
    }

    @Override
    protected void onLayout(boolean p, int left, int top, int right, int bottom)
    {
        super.onLayout(p, left, top, right, bottom);

        // Three panels plus two gaps. For a 1080 px view and a 30 px gap, mMainWidth is 3300, and
        // the middle offset 1/3 shifts by -(1100 + 10) = -1110, one panel plus one gap.
        mMainWidth = getWidth() * 3 + m10dp * 2;

        ll_main.getLayoutParams().width = mMainWidth;
        ll_main.getLayoutParams().height = getHeight();
        ll_main.animate().translationX(-(mDistanceX * mMainWidth) - (m10dp / 3)).setDuration(0).start();

        fl_left.getLayoutParams().width = getWidth();
        fl_left.getLayoutParams().height = getHeight();

        fl_middle.getLayoutParams().width = getWidth();
        fl_middle.getLayoutParams().height = getHeight();

        fl_right.getLayoutParams().width = getWidth();
        fl_right.getLayoutParams().height = getHeight();
    }

    /**
     * At the first item an offset left of the middle snaps back to 1/3, and at the last item one
     * right of it does too. Reaching exactly 0 or 2/3 commits the step through setPosition, which
     * recentres; any other value just moves ll_main without animation. The exact comparisons work
     * because onScroll clamps to those values and animations end on them.
     */
    private void move(float p)
    {
        mDistanceX = p;

        final int length = getLength() - 1;
        if ((mPosition == 0 && mDistanceX < mMiddleX) || (mPosition == length && mDistanceX > mMiddleX))
            mDistanceX = mMiddleX;

        if (mDistanceX == mLeftX && mPosition > 0)
            setPosition(mPosition - 1);
        else if (mDistanceX == mRightX && mPosition < length)
            setPosition(mPosition + 1);
        else
            ll_main.animate().translationX(-(mDistanceX * mMainWidth) - (m10dp / 3)).setDuration(0).start();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent p)
    {
        // A new touch stops any running settle animation so the drag continues from the current
        // offset.
        if (p.getAction() == MotionEvent.ACTION_DOWN)
        {
            if (mObjectAnimator != null)
                mObjectAnimator.cancel();
        }
        else if (p.getAction() == MotionEvent.ACTION_UP || p.getAction() == MotionEvent.ACTION_CANCEL)
        {
            isScrollStart = false;

            // On release a shifted gallery settles. More than 15% of a third toward a side (0.05
            // of the width, 165 px for 3300 px) animates there in 450 ms, and move then changes
            // position; less animates back to the middle in 250 ms.
            if (mDistanceX != mMiddleX)
            {
                final float distanceX = mDistanceX - mMiddleX;

                if (distanceX < -(mMiddleX * 0.15))
                {
                    mObjectAnimator = ObjectAnimator.ofFloat(ll_main, "Up", mDistanceX, mLeftX).setDuration(450);
                    // The listener passes each animated value to move, which does the actual
                    // shifting.
                    mObjectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){

                            @Override
                            public void onAnimationUpdate(ValueAnimator p1)
                            {
                                move((float) p1.getAnimatedValue());
                            }
                        });
                    mObjectAnimator.start();
                }
                else if (distanceX > (mMiddleX * 0.15))
                {
                    mObjectAnimator = ObjectAnimator.ofFloat(ll_main, "Up", mDistanceX, mRightX).setDuration(450);
                    mObjectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){

                            @Override
                            public void onAnimationUpdate(ValueAnimator p1)
                            {
                                move((float) p1.getAnimatedValue());
                            }
                        });
                    mObjectAnimator.start();
                }
                else
                {
                    mObjectAnimator = ObjectAnimator.ofFloat(ll_main, "Up", mDistanceX, mMiddleX).setDuration(250);
                    mObjectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){

                            @Override
                            public void onAnimationUpdate(ValueAnimator p1)
                            {
                                move((float) p1.getAnimatedValue());
                            }
                        });
                    mObjectAnimator.start();
                }
            }
        }

        // Every event also goes to the gesture detector, whose onScroll drags the gallery, and
        // then to the children as usual.
        mGestureDetector.onTouchEvent(p);

        return super.dispatchTouchEvent(p);
    }

    /**
     * Animates from the middle to the left panel over 400 ms, and move then steps to the previous
     * item. At the first item move keeps snapping back to the middle, so nothing changes.
     */
    public void moveLeft()
    {
        if (mObjectAnimator != null)
            mObjectAnimator.cancel();

        mObjectAnimator = ObjectAnimator.ofFloat(ll_main, "move", mMiddleX, mLeftX).setDuration(400);
        mObjectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){

                @Override
                public void onAnimationUpdate(ValueAnimator p1)
                {
                    move((float) p1.getAnimatedValue());
                }
            });
        mObjectAnimator.start();
    }

    /**
     * Recentres at once without changing position or stopping a running animation.
     */
    public void moveMiddle()
    {
        mDistanceX = mMiddleX;
        ll_main.animate().translationX(-(mDistanceX * mMainWidth) - (m10dp / 3)).setDuration(0).start();
    }

    /**
     * Mirror of moveLeft toward the next item.
     */
    public void moveRight()
    {
        if (mObjectAnimator != null)
            mObjectAnimator.cancel();

        mObjectAnimator = ObjectAnimator.ofFloat(ll_main, "move", mMiddleX, mRightX).setDuration(400);
        mObjectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){

                @Override
                public void onAnimationUpdate(ValueAnimator p1)
                {
                    move((float) p1.getAnimatedValue());
                }
            });
        mObjectAnimator.start();
    }

    /**
     * Calls destroy on each of the three image views; slot 3 is null outside setPosition.
     */
    public void destroy()
    {
        for (ImageView i : mArrayImgv)
        {
            if (i != null)
                i.destroy();
        }
    }

    public int getPosition()
    {
        return mPosition;
    }

    public GalleryView setPosition(int p_position)
    {
        // The index is clamped to the valid range. getLength reads the array chosen by the last
        // setUrl or setPath call, so a source has to be set first. An empty one changes nothing.
        final int maxPosition = getLength() - 1;
        if (maxPosition < 0)
            return this;

        if (p_position < 0)
            p_position = 0;
        else
            if (p_position > maxPosition)
                p_position = maxPosition;

        // isStep is true only for a move of exactly one item, for example 3 to 4. Then the rotated
        // views may already hold their new items, and getLoad decides below whether they are
        // reloaded. A jump such as 3 to 5, or a call with the same index, reloads every shown
        // panel.
        boolean isDown = false;
        boolean isUp = false;
        boolean isLoadImage = true;
        final boolean isStep = Math.abs(p_position - mPosition) == 1;

        if (p_position < mPosition)
            isDown = true;
        else
            if (p_position > mPosition)
                isUp = true;

        mPosition = p_position;
        // The offset is reset to the middle so the new current view is shown centred.
        mDistanceX = mMiddleX;

        fl_left.removeAllViews();
        fl_middle.removeAllViews();
        fl_right.removeAllViews();

        // Moving back rotates right: the old left view becomes the middle, the old middle becomes
        // the right, and the old right view is reused for the new left item. Moving forward
        // rotates the other way. Slot 3 is the temporary and is cleared again.
        if (isDown)
        {
            mArrayImgv[3] = mArrayImgv[2];
            mArrayImgv[2] = mArrayImgv[1];
            mArrayImgv[1] = mArrayImgv[0];
            mArrayImgv[0] = mArrayImgv[3];
            mArrayImgv[3] = null;
        }
        else
            if (isUp)
            {
                mArrayImgv[3] = mArrayImgv[0];
                mArrayImgv[0] = mArrayImgv[1];
                mArrayImgv[1] = mArrayImgv[2];
                mArrayImgv[2] = mArrayImgv[3];
                mArrayImgv[3] = null;
            }

        // Listeners are reattached on every call because views change panels. Listeners set later
        // take effect only at the next setPosition.
        mArrayImgv[0].setOnTouchClickListener(mOnTouchClickListener);
        mArrayImgv[0].setOnTouchLongClickListener(mOnTouchLongClickListener);
        mArrayImgv[1].setOnTouchClickListener(mOnTouchClickListener);
        mArrayImgv[1].setOnTouchLongClickListener(mOnTouchLongClickListener);
        mArrayImgv[2].setOnTouchClickListener(mOnTouchClickListener);
        mArrayImgv[2].setOnTouchLongClickListener(mOnTouchLongClickListener);

        fl_left.addView(mArrayImgv[0]);
        fl_middle.addView(mArrayImgv[1]);
        fl_right.addView(mArrayImgv[2]);

        // The middle view is made touchable and the neighbours below are not; each has stopLoad
        // called before any new load.
        mArrayImgv[1].setTouch(true).stopLoad();
        // After a step the middle view was a neighbour before, so it is reloaded only when getLoad
        // returns false.
        if (!isStep || !mArrayImgv[1].getLoad())
        {
            if (mDefaultBitmap != null)
                mArrayImgv[1].setImageBitmap(mDefaultBitmap);

            if (isUrl)
            {
                mArrayImgv[1].setUrl(mArrayUrl[mPosition]);
                mArrayImgv[1].download();
            }
            else
            {
                mArrayImgv[1].setPath(mArrayPath[mPosition]);
                mArrayImgv[1].load();
            }
        }

        // At position 0 the left view is not reloaded; move never shifts toward it there.
        if (mPosition > 0)
        {
            mArrayImgv[0].setTouch(false).stopLoad();

            // PREVENTS FLOOD DATA
            if (isUp && isStep && mArrayImgv[0].getLoad()) isLoadImage = false;

            if (isLoadImage)
            {
                if (mDefaultBitmap != null)
                    mArrayImgv[0].setImageBitmap(mDefaultBitmap);

                if (isUrl)
                {
                    mArrayImgv[0].setUrl(mArrayUrl[mPosition - 1]);
                    mArrayImgv[0].download();
                }
                else
                {
                    mArrayImgv[0].setPath(mArrayPath[mPosition - 1]);
                    mArrayImgv[0].load();
                }
            }
        }

        // Same as the left side, but for the next item. isLoadImage is set in both branches
        // because the left side may have cleared it.
        if (mPosition < getLength() - 1)
        {
            mArrayImgv[2].setTouch(false).stopLoad();

            // PREVENTS FLOOD DATA
            if (isDown && isStep && mArrayImgv[2].getLoad()) isLoadImage = false;
            else isLoadImage = true;

            if (isLoadImage)
            {
                if (mDefaultBitmap != null)
                    mArrayImgv[2].setImageBitmap(mDefaultBitmap);

                if (isUrl)
                {
                    mArrayImgv[2].setUrl(mArrayUrl[mPosition + 1]);
                    mArrayImgv[2].download();
                }
                else
                {
                    mArrayImgv[2].setPath(mArrayPath[mPosition + 1]);
                    mArrayImgv[2].load();
                }
            }
        }

        // Called on every setPosition, including when the index did not change, as from setUrl or
        // setPath.
        if (mOnPositionListener != null)
            mOnPositionListener.onPosition(mPosition);

        return this;
    }

    public GalleryView setTouch(boolean p)
    {
        isTouch = p;
        return this;
    }

    public GalleryView setDefaultBitmap(Bitmap p)
    {
        mDefaultBitmap = p;
        return this;
    }

    public GalleryView setUrl(String[] p_arrayUrl, String p_cacheDir)
    {
        return setUrl(p_arrayUrl, p_cacheDir, 0);
    }

    /**
     * Switches to URL mode and hands the cache directory to each image view before showing
     * p_position. Reusing the current index still reloads every panel, since isStep is then false.
     */
    public GalleryView setUrl(String[] p_arrayUrl, String p_cacheDir, int p_position)
    {
        isUrl = true;
        mArrayUrl = p_arrayUrl;

        for (ImageView imgv : mArrayImgv)
        {
            if (imgv != null)
                imgv.setCacheDir(p_cacheDir);
        }

        setPosition(p_position);

        return this;
    }

    public GalleryView setPath(String[] p)
    {
        return setPath(p, 0);
    }

    /**
     * Switches to path mode and shows the given position. The cache directory from an earlier
     * setUrl is left as it was.
     */
    public GalleryView setPath(String[] p, int position)
    {
        isUrl = false;
        mArrayPath = p;

        setPosition(position);

        return this;
    }

    /**
     * Reads only the array of the current mode.
     */
    public int getLength()
    {
        return isUrl ? mArrayUrl.length : mArrayPath.length;
    }

    public void setOnPositionListener(OnPositionListener p)
    {
        mOnPositionListener = p;
    }

    public final void setOnTouchClickListener(ImageView.OnTouchClickListener p)
    {
        mOnTouchClickListener = p;
    }

    public final void setOnTouchLongClickListener(ImageView.OnTouchLongClickListener p)
    {
        mOnTouchLongClickListener = p;
    }

    public static interface OnPositionListener
    {
        void onPosition(int position);
    }

    /**
     * Turns horizontal scrolling into offset changes.
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener
    {
        /**
         * disX is the distance since the previous scroll event and is positive when the finger
         * moves left, so adding it shifts toward the right panel. The first scroll of each gesture
         * only sets isScrollStart and is not applied. For example, width 3300, offset 1/3 (1100
         * px) and disX 33 give 1133/3300 ≈ 0.343. The result is clamped to 0..2/3 so that move can
         * detect the exact end values.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float disX, float disY)
        {
            if (!isTouch)
                return super.onScroll(e1, e2, disX, disY);

            if (!isScrollStart)
            {
                isScrollStart = true;
                return super.onScroll(e1, e2, disX, disY);
            }

            mDistanceX = ((mDistanceX * mMainWidth) + disX) / mMainWidth;
            mDistanceX = mDistanceX > mRightX ? mRightX : mDistanceX < mLeftX ? mLeftX : mDistanceX;

            move(mDistanceX);

            return super.onScroll(e1, e2, disX, disY);
        }
    }
}
