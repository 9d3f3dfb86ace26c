/*
 * Shows a swipeable sequence of images, given either as URLs or as local paths, using three child
 * image views. The current image is in the middle and its neighbours sit one width plus 10 dp to
 * each side. Dragging scrolls this layout and fades in the incoming neighbour; on release, a timer
 * either snaps back or slides a full step, changes mPosition and calls onShow. onShow fills the
 * middle view, and startTouch then recentres, loads the neighbours and turns touch back on. init
 * must finish before any image is shown.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import task.TimerTask;

import util.DensityUtil;
import util.ViewUtil;

/**
 * A simple view for displaying cover flow images
 *
 */
public class GalleryView extends RelativeLayout {

    // init and auto move and touch
    private boolean mInit = false, mMove = true, mTouch = true, mLongClick = false;

    // loading icon
    private int mLoadingImgId = -1;

    // position,size and deviator
    private int mPosition = 0, mSize = 0, mDeviator = 0;
    /**
     * Holds the last finger X seen in a drag, and is set to -1 on release. While it is 0 or less,
     * a move recentres the layout instead of dragging it.
     */
    public float mMoveX;

    // image
    private ImageView imgvLeft, imgvMiddle, imgvRight;

    // imgv progress
    private int mLeftProgress = 0, mMiddleProgress = 100, mRightProgress = 0;

    // internet url and local image path
    private String[] mUrl, mPath;

    // cache dir
    private String mCacheDir;

    // compress
    private float mCompress = 1.0f;

    // select listener
    private OnSelectionListener mOnSelectionListener;

    // click listener
    private OnClickListener mOnClickListener;

    // long click listener
    private OnLongClickListener mOnLongClickListener;

    // the timer that slide scrollView
    private TimerTask mUpTimerTask;

    public GalleryView(Context context) {
        super(context);
    }

    public GalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Intercept touch
     *
     * @param event the touch event
     * @return super
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // only work when touch is true
        if (mTouch) {

            // set progress
            mLeftProgress = 0;
            mMiddleProgress = 100;
            mRightProgress = 0;

            // calculate progress
            if (getScrollX() > 0) {
                // This is the percent of the width scrolled toward the next image, truncated. With
                // width 1000 and scrollX 250, left progress is 25 and middle is 75. The values are
                // recomputed on every event, so at ACTION_UP they reflect the scroll before the
                // release.
                mLeftProgress = (int) ((float) getScrollX() / getWidth() * 100.0f);
                mMiddleProgress = 100 - mLeftProgress;
            } else if (getScrollX() < 0) {
                // A negative scroll means the previous image is coming in, so the same share goes
                // to right progress.
                mRightProgress = (int) ((float) -getScrollX() / getWidth() * 100.0f);
                mMiddleProgress = 100 - mRightProgress;
            }

            // ACTION_DOWN only records the start X and clears the long-click flag, so a long press
            // from an earlier gesture no longer blocks dragging.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                // record touch X
                mMoveX = event.getX();

                // set no long click
                mLongClick = false;

            } else if (event.getAction() == MotionEvent.ACTION_MOVE && mMove && !mLongClick) {

                // update the alpha of imgv
                ViewUtil.setAlpha(imgvLeft, (float) (mRightProgress * 0.01));
                // The incoming neighbour's alpha follows the scroll share: at left progress 40 the
                // right image is drawn at 0.4, while the left image gets right progress, which is
                // 0.
                ViewUtil.setAlpha(imgvRight, (float) (mLeftProgress * 0.01));

                // calculate move distance
                float distance = event.getX() - mMoveX;

                // limit scrollTo
                if (imgvMiddle.getBoundsState()[0] || imgvMiddle.getBoundsState()[2]) {
                    // This runs only while the middle view's getBoundsState flags index 0 or 2. A
                    // finger moving right gives a positive distance and lowers scrollX, which
                    // brings the previous image in.
                    if (mMoveX > 0) {
                        int x = (int) (getScrollX() - distance);
                        // The first image cannot scroll below 0 and the last cannot scroll above
                        // 0. At position 0 with scrollX 0 and a 30 px drag to the right, x would
                        // be -30 and is clamped to 0.
                        if ((mPosition == 0 && x < 0) || (mSize - mPosition <= 1 && x > 0)) {
                            x = 0;
                        }
                        scrollTo(x, getScrollY());
                    } else {
                        scrollTo(0, getScrollY());
                    }
                }


                // update move X
                mMoveX = event.getX();


            } else if (event.getAction() == MotionEvent.ACTION_UP) {


                // end touch
                mTouch = false;
                // Touch handling is switched off until the release animation ends, and parents are
                // asked not to intercept meanwhile. mTouch comes back either from the snap-back
                // branch or from startTouch.
                requestDisallowInterceptTouchEvent(true);

                // reset move X
                mMoveX = -1;

                // reset alph
                ViewUtil.setAlpha(imgvMiddle, 1.0f);

                // to be finally
                final int leftProgress = mLeftProgress, middleProgress = mMiddleProgress, rightProgress = mRightProgress, startSpeed;

                // A middle value above 83 means less than 17 percent was dragged, so the view
                // snaps back. For example, width 1000 and scrollX 165 give left 16 and middle 84.
                // The speed is fixed at release as 8.5 percent of the offset, so each tick moves
                // the same step: scrollX 100 gives 8 per tick.
                if (middleProgress > 83) {
                    // at least 1 so that a small offset still returns to 0
                    startSpeed = Math.max(1, (int) ((getScrollX() < 0 ? -getScrollX() : getScrollX()) * 0.085));
                } else if (leftProgress >= 17) {
                    // Past the threshold toward the next image, the speed is 8.5 percent of the
                    // gap to mDeviator. With mDeviator 1030 and scrollX 300 this is 62 px per
                    // tick.
                    startSpeed = (int) (-(getScrollX() - mDeviator) * 0.085);
                } else if (rightProgress >= 17) {
                    // This is the mirror case for the previous image, where scrollX is negative;
                    // scrollX -300 with mDeviator 1030 also gives 62.
                    startSpeed = (int) ((getScrollX() + mDeviator) * 0.085);
                } else {
                    startSpeed = 100;
                }

                // stop move
                if (mUpTimerTask != null) {
                    // A slide left running from an earlier release is stopped, so it does not keep
                    // scrolling alongside the new one.
                    mUpTimerTask.stop();
                }

                // move back to default position
                mUpTimerTask = new TimerTask(13, -1) {
                    // Each tick moves by the fixed startSpeed and branches on the progress
                    // captured at release, not on the live scroll.
                    @Override
                    public void onTime() {


                        if (middleProgress > 83) {


                            // The scroll steps toward 0 from either side. Once it is within one
                            // step, it is set to exactly 0 and touch is restored here, since no
                            // new image has to load.
                            if (getScrollX() > startSpeed) {
                                scrollTo(getScrollX() - startSpeed, getScrollY());
                            } else if (getScrollX() < -startSpeed) {
                                scrollTo(getScrollX() + startSpeed, getScrollY());
                            } else {

                                //reset scroll position
                                scrollTo(0, getScrollY());

                                //can touch
                                mTouch = true;
                                requestDisallowInterceptTouchEvent(false);

                                //stop
                                mUpTimerTask.stop();

                            }

                        } else if (leftProgress >= 17) {

                            //calculate coordinate
                            int x = getScrollX() + startSpeed;

                            // The right image's alpha follows scrollX / mDeviator, so at scrollX
                            // 515 of 1030 it is 0.5.
                            if (x < mDeviator) {
                                //change alpha of image
                                ViewUtil.setAlpha(imgvRight, 1 - (float) (-(getScrollX() - mDeviator) / (float) mDeviator));
                                scrollTo(x, getScrollY());
                            } else {

                                //reset scroll position
                                scrollTo(mDeviator, getScrollY());

                                //change alpha of image
                                ViewUtil.setAlpha(imgvLeft, 1.0f);
                                // Both neighbours become fully opaque before the index moves. If
                                // the right view already holds the new image loaded, onShow copies
                                // it into the middle, and startTouch resets the scroll to 0 so the
                                // swap is not seen.
                                ViewUtil.setAlpha(imgvRight, 1.0f);

                                //add position
                                mPosition++;

                                //show image
                                onShow();

                                //stop timer
                                mUpTimerTask.stop();
                            }
                        } else if (rightProgress >= 17) {

                            //calculate coordinate
                            int x = getScrollX() - startSpeed;

                            // This mirrors the branch above for the previous image; the left
                            // image's alpha follows -scrollX / mDeviator.
                            if (x > -mDeviator) {

                                //change alpha of image
                                ViewUtil.setAlpha(imgvLeft, 1 - (float) ((getScrollX() + mDeviator) / (float) mDeviator));
                                scrollTo(x, 0);

                            } else {

                                //reset scroll position
                                scrollTo(-mDeviator, getScrollY());

                                //change alpha of image
                                ViewUtil.setAlpha(imgvLeft, 1.0f);
                                // This is the same hand-off as the forward case, now from the left
                                // view, with the index moved back by one.
                                ViewUtil.setAlpha(imgvRight, 1.0f);

                                //reduce position
                                mPosition--;

                                //show image
                                onShow();

                                //stop timer
                                mUpTimerTask.stop();
                            }
                        }
                    }
                };
            }
        }

        // Children still receive every event through the superclass, including while mTouch is
        // false.
        return super.dispatchTouchEvent(event);
        
    }

    /**
     * Init GalleryView
     */
    public final void init() {
        // Polls with a TimerTask until the layout has a non-zero size, because the neighbour
        // offsets and the image sizes depend on getWidth and getHeight.
        new TimerTask(10, 300) {
            @Override
            public void onTime() {
                if (getWidth() != 0 && getHeight() != 0) {

                    //create image
                    if (imgvLeft == null) {
                        // Views are created only when missing, so a repeated init reuses them
                        // along with their load listeners.
                        imgvLeft = new ImageView(getContext());
                        imgvLeft.setOnLoadListener(new ImageView.OnLoadListener() {
                            @Override
                            public void onStartDownload(ImageView img) {
                                imgvLeft.setZoom(1);
                            }

                            @Override
                            public void onSucceed(ImageView img) {
                                imgvLeft.setZoom(1);
                            }


                            @Override
                            public void onError(ImageView img) {

                            }
                        });
                    }
                    if (imgvMiddle == null) {
                        imgvMiddle = new ImageView(getContext());
                        imgvMiddle.setOnLoadListener(new ImageView.OnLoadListener() {
                            @Override
                            public void onStartDownload(ImageView img) {
                                img.setZoom(1);
                            }

                            @Override
                            public void onSucceed(ImageView img) {
                                // A finished or failed load of the middle image both end the wait
                                // that onShow started, so touch comes back in either case.
                                startTouch();
                            }

                            @Override
                            public void onError(ImageView img) {
                                startTouch();
                            }
                        });
                        imgvMiddle.setOnClickListener(new ImageView.OnClickListener() {
                            @Override
                            public void onClick(ImageView img) {
                                if (mOnClickListener != null) {
                                    // Clicks are forwarded only from the middle view, and the
                                    // listener receives the gallery itself.
                                    mOnClickListener.onClick(GalleryView.this);
                                }
                            }
                        });
                    }
                    if (imgvRight == null) {
                        imgvRight = new ImageView(getContext());
                        imgvRight.setOnLoadListener(new ImageView.OnLoadListener() {
                            @Override
                            public void onStartDownload(ImageView img) {
                                img.setZoom(1);
                            }

                            @Override
                            public void onSucceed(ImageView img) {
                                img.setZoom(1);
                            }


                            @Override
                            public void onError(ImageView img) {

                            }
                        });
                    }

                    //add image
                    removeAllViews();
                    // removeAllViews runs first because adding a child that already belongs to
                    // this layout would throw IllegalStateException on a repeated init.
                    addView(imgvLeft);
                    addView(imgvMiddle);
                    addView(imgvRight);


                    imgvLeft.setOnLongClickListener(new ImageView.OnLongClickListener() {
                        @Override
                        public void onLongClick(ImageView img) {
                            if (mOnLongClickListener != null) {
                                // Setting mLongClick stops ACTION_MOVE from dragging until the
                                // next ACTION_DOWN. Without a listener, the long press is ignored
                                // and dragging continues.
                                mLongClick = true;
                                mOnLongClickListener.onLongClick(img);
                            }
                        }
                    });

                    imgvMiddle.setOnLongClickListener(new ImageView.OnLongClickListener() {
                        @Override
                        public void onLongClick(ImageView img) {
                            if (mOnLongClickListener != null) {
                                mLongClick = true;
                                mOnLongClickListener.onLongClick(img);
                            }
                        }
                    });

                    imgvRight.setOnLongClickListener(new ImageView.OnLongClickListener() {
                        @Override
                        public void onLongClick(ImageView img) {
                            if (mOnLongClickListener != null) {
                                mLongClick = true;
                                mOnLongClickListener.onLongClick(img);
                            }
                        }
                    });

                    //show image
                    onShow();

                    //init scroll position
                    mDeviator = getWidth() + DensityUtil.dip2px(getContext(), 10);
                    // mDeviator is the width plus DensityUtil.dip2px of 10. With width 1000 and a
                    // result of 30, the neighbours sit at -1030 and 1030, leaving a gap between
                    // images, and the release slide targets that same scroll distance.
                    ViewUtil.setX(imgvLeft, -mDeviator);
                    ViewUtil.setSize(imgvLeft, getWidth(), getHeight());
                    ViewUtil.setSize(imgvMiddle, getWidth(), getHeight());
                    ViewUtil.setX(imgvRight, mDeviator);
                    ViewUtil.setSize(imgvRight, getWidth(), getHeight());

                    //allow to load image
                    mInit = true;

                    //stop timer
                    this.stop();
                }
            }
        };
    }

    /**
     * Set the positio of GalleryView
     *
     * @param positio the positio
     */
    public final void setPositio(int positio) {
        // Callers must pass a value from 0 to size - 1 after setUrl or setPath, because onShow
        // indexes the array with it unchecked. The display waits on a poll until init has set
        // mInit.
        mPosition = positio;
        // display image when init
        new TimerTask(10, 300) {
            @Override
            public void onTime() {
                if (mInit) {
                    onShow();
                    this.stop();
                }
            }
        };
    }

    /**
     * Set the state of GalleryView move
     *
     * @param enable enable or not
     */
    public final void setMoveState(boolean enable) {
        // Both flags are set. startTouch or the snap-back can later set mTouch back to true, but a
        // false mMove still keeps ACTION_MOVE from dragging.
        mMove = enable;
        mTouch = enable;
    }


    /**
     * Set the cache dir
     *
     * @param path the path of cache
     */
    public final void setCacheDir(String path) {
        // The cache dir is used only by URL loads; path loads take no cache dir.
        mCacheDir = path;
    }

    /**
     * Set the resource id of the loading image
     *
     * @param id the id of resource
     */
    public final void setLoadingImgId(int id) {
        mLoadingImgId = id;
    }


    /**
     * Set watch images by the URLs of pictures
     *
     * @param url the url array
     */
    public final void setUrl(String[] url) {
        // Switching to URLs drops any path list. mSize bounds the drag clamp and neighbour
        // loading, and nothing is shown until onShow runs through init or setPositio.
        mUrl = url;
        mPath = null;
        mSize = url.length;
    }

    /**
     * Set the watch image by the path of picture
     *
     * @param path the path array
     */
    public final void setPath(String[] path) {
        // The path list replaces any URL list, mirroring setUrl.
        mPath = path;
        mUrl = null;
        mSize = path.length;
    }

    /**
     * Load the left and right images
     */
    private void setLeftAndRight() {
        // Each neighbour first borrows the drawable of another view that already holds the same
        // loaded URL. Only otherwise does it start a new load with the loading image, cache dir
        // and compression.
        if (mUrl != null) {

            //load left image
            if (mPosition != 0) {

                // There is no left image at position 0. The middle view is checked before the
                // right one.
                if (mUrl[mPosition - 1].equals(imgvMiddle.getUrl()) && imgvMiddle.getLoad()) {
                    imgvLeft.setUrl(imgvMiddle.getUrl());
                    imgvLeft.setImageDrawable(imgvMiddle.getDrawable());
                    imgvLeft.setZoom(1);

                } else if (mUrl[mPosition - 1].equals(imgvRight.getUrl()) && imgvRight.getLoad()) {
                    imgvLeft.setUrl(imgvRight.getUrl());
                    imgvLeft.setImageDrawable(imgvRight.getDrawable());
                    imgvLeft.setZoom(1);

                } else {
                    imgvLeft.setImageBitmap(mUrl[mPosition - 1], mLoadingImgId, mCacheDir, false, true, false, mCompress);
                }
            }

            //load right image
            if (getSize() - getPositio() > 1) {

                // A right neighbour exists only while at least one image follows it; size 5 at
                // position 4 leaves 1 and skips it.
                if (mUrl[mPosition + 1].equals(imgvMiddle.getUrl()) && imgvMiddle.getLoad()) {
                    imgvRight.setUrl(imgvMiddle.getUrl());
                    imgvRight.setImageDrawable(imgvMiddle.getDrawable());
                    imgvRight.setZoom(1);

                } else if (mUrl[mPosition + 1].equals(imgvLeft.getUrl()) && imgvLeft.getLoad()) {
                    imgvRight.setUrl(imgvLeft.getUrl());
                    imgvRight.setImageDrawable(imgvLeft.getDrawable());
                    imgvRight.setZoom(1);

                } else {
                    imgvRight.setImageBitmap(mUrl[mPosition + 1], mLoadingImgId, mCacheDir, false, true, false, mCompress);
                }
            }


        } else if (mPath != null) {

            //load left image
            if (mPosition != 0) {

                // The same reuse order applies for local paths, compared through getPath instead
                // of getUrl.
                if (mPath[mPosition - 1].equals(imgvMiddle.getPath()) && imgvMiddle.getLoad()) {
                    imgvLeft.setPath(imgvMiddle.getPath());
                    imgvLeft.setImageDrawable(imgvMiddle.getDrawable());
                    imgvLeft.setZoom(1);

                } else if (mPath[mPosition - 1].equals(imgvRight.getPath()) && imgvRight.getLoad()) {
                    imgvLeft.setPath(imgvRight.getPath());
                    imgvLeft.setImageDrawable(imgvRight.getDrawable());
                    imgvLeft.setZoom(1);

                } else {
                    // Path loads take no loading image and no cache dir.
                    imgvLeft.setImageBitmap(mPath[mPosition - 1], false, true, false, mCompress);
                }
            }

            //load right image
            if (getSize() - getPositio() > 1) {

                if (mPath[mPosition + 1].equals(imgvMiddle.getPath()) && imgvMiddle.getLoad()) {
                    imgvRight.setPath(imgvMiddle.getPath());
                    imgvRight.setImageDrawable(imgvMiddle.getDrawable());
                    imgvRight.setZoom(1);

                } else if (mPath[mPosition + 1].equals(imgvLeft.getPath()) && imgvLeft.getLoad()) {
                    imgvRight.setPath(imgvLeft.getPath());
                    imgvRight.setImageDrawable(imgvLeft.getDrawable());
                    imgvRight.setZoom(1);

                } else {
                    imgvRight.setImageBitmap(mPath[mPosition + 1], false, true, false, mCompress);
                }
            }

        }


    }

    /**
     * Get the number of images
     *
     * @return the size
     */
    public final int getSize() {
        return mSize;
    }

    /**
     * Get the positio of GalleryView
     *
     * @return the positio
     */
    public final int getPositio() {
        return mPosition;
    }

    /**
     * Start touch
     */
    private void startTouch() {

        //reset scroll position
        imgvMiddle.startTouch();
        // Recentres on the middle image that onShow has just filled, then loads both neighbours
        // before touch returns.
        scrollTo(0, getScrollY());

        //load neighbouring images
        setLeftAndRight();

        //start touch
        new TimerTask(70, 1) {
            @Override
            public void onTime() {
                // Touch returns from this second TimerTask rather than immediately inside
                // startTouch.
                mTouch = true;
                requestDisallowInterceptTouchEvent(false);
            }
        };
    }

    /**
     * Show images
     */
    private void onShow() {

        // Without a URL or path list nothing is shown, and the selection listener is not called.
        if (mUrl == null && mPath == null) {
            return;
        }

        if (mUrl != null) {
            // When a neighbour already holds the target image loaded, its drawable is copied and
            // startTouch runs at once. Otherwise a load starts, and startTouch waits for the
            // middle view's load listener set in init.
            if (mUrl[mPosition].equals(imgvLeft.getUrl()) && imgvLeft.getLoad()) {
                imgvMiddle.setUrl(imgvLeft.getUrl());
                imgvMiddle.setImageDrawable(imgvLeft.getDrawable());
                startTouch();
            } else if (mUrl[mPosition].equals(imgvRight.getUrl()) && imgvRight.getLoad()) {
                imgvMiddle.setUrl(imgvRight.getUrl());
                imgvMiddle.setImageDrawable(imgvRight.getDrawable());
                startTouch();
            } else {
                imgvMiddle.setImageBitmap(mUrl[mPosition], mLoadingImgId, mCacheDir, false, true, false, mCompress);
            }
        } else if (mPath != null) {
            if (mPath[mPosition].equals(imgvLeft.getPath()) && imgvLeft.getLoad()) {
                imgvMiddle.setPath(imgvLeft.getPath());
                imgvMiddle.setImageDrawable(imgvLeft.getDrawable());
                startTouch();
            } else if (mPath[mPosition].equals(imgvRight.getPath()) && imgvRight.getLoad()) {
                imgvMiddle.setPath(imgvRight.getPath());
                imgvMiddle.setImageDrawable(imgvRight.getDrawable());
                startTouch();
            } else {
                imgvMiddle.setImageBitmap(mPath[mPosition], false, true, false, mCompress);
            }
        }
        // The listener hears every onShow call, including repeats of the same position, for
        // example from setPositio with the current index.
        if (mOnSelectionListener != null) {
            mOnSelectionListener.onSelection(mPosition);
        }
    }

    /**
     * Set the onClickListener to listen middle images if they be clicked
     *
     * @param onClickListener the listener to listen middle images if they be clicked
     */
    public final void setOnClickListener(OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }


    /**
     * Set the onLongClickListener to listen images if they be long clicked
     *
     * @param onLongClickListener the listener to listen images if they be long clicked
     */
    public final void setOnLongClickListener(OnLongClickListener onLongClickListener) {
        this.mOnLongClickListener = onLongClickListener;
    }

    /**
     * Set the onSelection to listen position if it be changed
     *
     * @param onSelection the listener to listen position if it be changed
     */
    public final void setOnSelection(OnSelectionListener onSelection) {
        this.mOnSelectionListener = onSelection;
    }

    // listener
    public interface OnClickListener {

        /**
         * Receives the gallery when its middle image is clicked.
         */
        void onClick(GalleryView gallery);
    }

    public interface OnSelectionListener {
        /**
         * Receives mPosition after each onShow.
         */
        void onSelection(int position);

    }

    public interface OnLongClickListener {

        /**
         * Receives whichever of the three image views was long-pressed.
         */
        void onLongClick(ImageView image);
    }

}
