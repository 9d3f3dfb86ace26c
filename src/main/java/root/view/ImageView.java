/*
 * Shows an image from a local path or from a file downloaded for a URL, decodes it off the UI
 * thread and, when touch is on, lets the user click, long-press, double-tap, pinch-zoom and pan
 * it. download() saves the URL to mCacheDir under the MD5 of the URL and then calls load(). load()
 * first tries a static LruCache shared by all instances; otherwise it starts a timer that runs a
 * Task, whose onBackgound decodes, crops and rounds the bitmap and whose onTask sizes the layout
 * params and sets the bitmap. onTouchEvent tracks its own click, long-press and double-tap state,
 * then feeds the gesture detectors whose callbacks move the image matrix. The chained setters only
 * store values, which are read at the next load or touch.
 */
package root.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.support.v4.util.LruCache;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import java.io.File;

import root.Density;
import root.MD5;
import root.task.HttpTask;
import root.task.Task;
import root.task.TimerTask;

public final class ImageView extends android.widget.ImageView {

	// 变量
	private String mName = "", mUrl = "", mPath = "", mCacheDir = "";
	/**
	 * mDiameter of -1 means no rounding, since rounding needs at least 1. mMaxWidthOrHeight and
	 * mMinWidthOrHeight pick the decode sample size, and each setter clears the other. The
	 * mMax/mMin/mFixed width and height fields only size the layout params.
	 */
	private int mDiameter = -1, mMaxWidthOrHeight = 0, mMinWidthOrHeight = 0, mFixedWidth = 0, mFixedHeight = 0;
	/**
	 * The maximum bitmap sizes stay 0 until the first onDraw, and while they are 0 onTask does not
	 * shrink the decoded bitmap.
	 */
	private int mMaxBitmapWidth = 0, mMaxBitmapHeight = 0, mMaxWidth = 0, mMaxHeight = 0, mMinWidth = 0, mMinHeight = 0;
	private boolean isDelayLoad = false, isLoad = false, isScrollStart = false, isTouch = false, isSingle = false,
			isCache = false, isCropCenter = false, isLongBitmapCropCenter = false, isTouchClick = false,
			isTouchLongClick = false;
	/**
	 * Time of the last down that could start a double tap; it is set to 0 after a double tap or a
	 * second finger, so a third quick tap does not count.
	 */
	private long mDownTime = 0;
	/**
	 * mMoveX and mMoveY become -1 after a second finger lifts, which stops onScroll from panning
	 * until the next down resets them.
	 */
	private float mDownX = 0, mDownY = 0, mMoveX = 0, mMoveY = 0, mUpX = 0, mUpY = 0;
	private float[] mMatrixValues = new float[9];
	/**
	 * Static, so every instance shares one cache; the first init() creates it.
	 */
	private static LruCache<String, Bitmap> mCache;
	private Task mTaskLoad;
	private TimerTask mTimerTaskLoad, mTimerTaskLongClick;
	private HttpTask mHttpTaskDownload;
	private GestureDetector mGestureDetector;
	private ScaleGestureDetector mScaleGestureDetector;
	private OnTouchClickListener mOnTouchClickListener;
	private OnTouchLongClickListener mOnTouchLongClickListener;
	private ObjectAnimator mObjectAnimator;
	/**
	 * Set in onLayout when the great-grandparent view is a GalleryView; while null, the gallery
	 * code in onTouchEvent is skipped.
	 */
	private GalleryView gv;

	// 结构
	public ImageView(Context context) {
		super(context);
		init();
	}

	public ImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	// 绘画
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Records the canvas texture limit so later decodes can be shrunk to fit it.
		mMaxBitmapWidth = canvas.getMaximumBitmapWidth();
		mMaxBitmapHeight = canvas.getMaximumBitmapHeight();
	}

	// 初始
	private void init() {
		// 监听大小变化
		mScaleGestureDetector = new ScaleGestureDetector(getContext(), new ScaleGestureListener());
		mGestureDetector = new GestureDetector(getContext(), new GestureListener());
		// 使用系统1/8的内存做缓存
		if (mCache == null) {
			// The budget is one eighth of the maximum heap in bytes, because sizeOf counts bytes;
			// a 256 MB heap gives a 32 MB cache.
			mCache = new LruCache<String, Bitmap>((int) (((double) Runtime.getRuntime().maxMemory()) * 0.125)) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					return bitmap.getByteCount();
				}
			};
		}
	};

	// 静态尺寸
	@Override
	protected void onLayout(boolean isChanged, int left, int top, int right, int bottom) {
		super.onLayout(isChanged, left, top, right, bottom);
		// 初始
		if (isTouch) {
			// Each layout pass resets the image to fit the view, so any zoom the user applied is
			// lost when the view lays out again.
			setZoom(1);// 缩放
		}
		// Gallery
		if (gv == null && getParent().getParent().getParent() instanceof GalleryView) {
			gv = (GalleryView) getParent().getParent().getParent();
		}
	}

	// 回收
	@Override
	protected void onDetachedFromWindow() {
		stopLoad();// 停止
		super.onDetachedFromWindow();
	}

	// 触屏
	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {

		if (gv != null) {
			// The gallery may swipe only while the image sits at its fit scale; a zoomed image
			// keeps the drag for panning.
			if (getScale() == getScale(1)) {
				gv.setTouch(true);// 能滑动
			} else {
				gv.setTouch(false);// 不能
			}
		}

		// 多点
		if (motionEvent.getPointerCount() < 2) {

			isSingle = true;// 单点
			switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_DOWN:

				mDownX = motionEvent.getX();
				mDownY = motionEvent.getY();
				mMoveX = mDownX;
				mMoveY = mDownY;
				isTouchClick = true;// 已点击
				isTouchLongClick = false;// 还没长按
				isScrollStart = false;// 没滑动开始

				// 取消
				if (mObjectAnimator != null) {
					mObjectAnimator.cancel();
				}

				// 监听
				if (mOnTouchClickListener != null) {
					mOnTouchClickListener.onDown(this);
				}

				// 停止
				if (mTimerTaskLongClick != null) {
					mTimerTaskLongClick.stop();
				}
				// 长按
				mTimerTaskLongClick = new TimerTask(new TimerTask.OnTimerTaskListener() {
					@Override
					public void onTime() {
						// 监听
						if (mOnTouchLongClickListener != null) {
							// The listener's return value decides whether the coming up event
							// still fires onClick.
							isTouchLongClick = mOnTouchLongClickListener.onLongClick(ImageView.this);
						}
						// 取消点击
						if (isTouchLongClick) {
							isTouchClick = false;
						}
					}
				});
				// Fires once after 1000 ms unless a move past 3 dp, a cancel, an up or a second
				// finger stops it first.
				mTimerTaskLongClick.start(1000, 1);

				// 双击
				final long nowTime = System.currentTimeMillis();
				// A second down within 400 ms is a double tap only when touch is on; mUpX and mUpY
				// still hold the previous release, so the two taps must land within 25 dp of each
				// other.
				if (nowTime - mDownTime < 400 && isTouch) {
					mDownTime = 0;
					isTouchClick = false;
					// 移动
					final int maxRange = Density.dip2px(25, getContext());
					if (mUpX - mDownX > -maxRange && mUpX - mDownX < maxRange && mUpY - mDownY > -maxRange && mUpY
							- mDownY < maxRange) {

						final float startScale = getScale();

						final float minScale = getScale(1);// 适配屏幕大小
						float maxScale = 2;
						// The zoom target is the larger of 2 and twice the fit scale: with a fit
						// scale of 2, getScale(2) is 4 and the target is 4; with a fit scale of
						// 0.6 the target stays 2.
						if (getScale(2) < maxScale) {// 最大
						} else {
							maxScale = getScale(2);
						}

						// 当前是最小比例则放大，否则还原
						boolean isMin = startScale == minScale;
						final float toScale;
						if (isMin) {
							toScale = maxScale;
						} else {
							toScale = minScale;
						}

						mObjectAnimator = ObjectAnimator.ofFloat(this, "Scale", startScale, toScale).setDuration(120);
						mObjectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
							@Override
							public void onAnimationUpdate(ValueAnimator valueAnimator) {
								// setScale multiplies the current scale, so the animated absolute
								// value is turned into a ratio: current 2 and animated 2.5 give a
								// factor of 1.25 around the first tap point.
								setScale((Float) valueAnimator.getAnimatedValue() / getScale(), mDownX, mDownY);
							}
						});
						mObjectAnimator.addListener(new Animator.AnimatorListener() {
							@Override
							public void onAnimationStart(Animator animator) {
							}

							@Override
							public void onAnimationEnd(Animator animator) {
								// Snaps to the exact target at the end so rounding in the steps
								// leaves no drift.
								setScale(toScale / getScale(), mDownX, mDownY);
							}

							@Override
							public void onAnimationCancel(Animator animator) {
							}

							@Override
							public void onAnimationRepeat(Animator animator) {
							}
						});
						mObjectAnimator.start();
					}
				} else {
					// Not a double tap, so this press becomes the start of a possible one.
					mDownTime = nowTime;
				}

				// Returning true here keeps the rest of this gesture coming to the view, and this
				// down is not passed to the gesture detectors below.
				return true;
			case MotionEvent.ACTION_MOVE:

				// 移动
				final int maxRange = Density.dip2px(3, getContext());
				if (!isTouch) {
					mMoveX = motionEvent.getX();
					mMoveY = motionEvent.getY();
				}
				// mMoveX and mMoveY are advanced by onScroll, or taken from the event when gestures
				// are off. A drag of more than 3 dp cancels both the click and the long press.
				if (mMoveX - mDownX > maxRange || mMoveX - mDownX < -maxRange || mMoveY - mDownY > maxRange || mMoveY
						- mDownY < -maxRange) {
					isTouchClick = false;
					// 停止
					if (mTimerTaskLongClick != null) {
						mTimerTaskLongClick.stop();
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:

				// 停止
				if (mTimerTaskLongClick != null) {
					mTimerTaskLongClick.stop();
				}
				break;
			case MotionEvent.ACTION_UP:

				mUpX = motionEvent.getX();
				mUpY = motionEvent.getY();
				// 停止
				if (mTimerTaskLongClick != null) {
					mTimerTaskLongClick.stop();
				}

				// 点击
				if (isSingle && isTouchClick) {
					if (mOnTouchClickListener != null) {
						mOnTouchClickListener.onClick(this);
					}
				}
				break;
			}

		} else {

			// A second finger ends any pending double tap and long press.
			mDownTime = 0;
			isSingle = false;// 多点
			// 停止
			if (mTimerTaskLongClick != null) {
				mTimerTaskLongClick.stop();
			}

			// Gallery
			if (gv != null) {
				// While pinching, the gallery is centred and locked so it does not swipe.
				gv.moveMiddle();
				gv.setTouch(false);
			}

			// 类型
			switch (motionEvent.getActionMasked()) {
			case MotionEvent.ACTION_POINTER_DOWN:

				// 监听
				if (mOnTouchClickListener != null) {
					mOnTouchClickListener.onDown(this);
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:

				mMoveX = -1;
				mMoveY = -1;
				break;
			}
		}

		// 是否能手势
		if (isTouch) {

			// 移动
			if (mGestureDetector != null && mScaleGestureDetector != null) {
				// The detectors see events only when touch is on, and only after this method has
				// updated its own click state.
				mGestureDetector.onTouchEvent(motionEvent);
				mScaleGestureDetector.onTouchEvent(motionEvent);
			}
		}
		return super.onTouchEvent(motionEvent);
	}

	// 下载
	public void download() {
		// Both a URL and a cache directory are needed; otherwise nothing happens.
		if (mUrl.length() != 0 && mCacheDir.length() != 0) {

			// 判断
			final String path = mCacheDir.concat("/").concat(MD5.get(mUrl));
			File prt = new File(path);
			// An existing file is reused without any network request.
			if (prt.exists()) {
				mPath = path;
				load();// 显示
			} else {

				// 下载
				if (mHttpTaskDownload != null) {
					mHttpTaskDownload.stop();
				}
				mHttpTaskDownload = new HttpTask(getContext(), new HttpTask.OnHttpTaskListener() {
					@Override
					public void onSucceed(Object object) {
						// On success this method runs again, now finds the file and loads it;
						// errors are ignored and the view keeps its current image.
						download();
					}

					@Override
					public void onError(int index) {
					}
				});
				mHttpTaskDownload.download(mUrl, null, path);
			}
		}
	}

	// 显示
	public void load() {
		// isLoad stays false until a bitmap has actually been applied.
		isLoad = false;
		if (!(mPath.length() == 0 && mUrl.length() == 0)) {

			// 转换
			if (mPath.length() == 0) {
				final String path = mCacheDir.concat("/").concat(MD5.get(mUrl));
				File prt = new File(path);
				if (prt.exists()) {
					mPath = path;
					load();// 显示
				} else {
					return;// 没有
				}
			}

			// 缓存
			if (isCache) {
				// The cache is keyed by mPath plus the decode settings, as in onBackgound. A
				// hit is applied at once without the timer.
				Bitmap bitmap = mCache.get(getCacheKey(mPath));
				// A cache hit is applied directly and gets only the layout limits, without the
				// texture-size shrink in onTask.
				if (bitmap != null) {
					// 限制
					maxWidthAndHeight(bitmap);
					minWidthAndHeight(bitmap);
					fixedWidthAndHeight(bitmap);
					setImageBitmap(bitmap);
					isLoad = true;// 完成
					return;
				}
			}

			// 停止
			if (mTimerTaskLoad != null) {
				mTimerTaskLoad.stop();
			}
			if (mTaskLoad != null) {
				mTaskLoad.stop();
			}

			// 显示
			mTaskLoad = new Task(new Task.OnTaskListener() {
				@Override
				public void onTask(Object object) {

					final Bitmap bitmap = (Bitmap) object;
					// 限制
					maxWidthAndHeight(bitmap);
					minWidthAndHeight(bitmap);
					fixedWidthAndHeight(bitmap);

					// 压缩
					Bitmap thumbBitmap = bitmap;
					int thumbWidth = 0, thumbHeight = 0;
					// The longer side is shrunk to the canvas limit: 8000x2000 with a limit of
					// 4096 gives a ratio of 0.512 and 4096x1024.
					if (bitmap.getWidth() > bitmap.getHeight()) {
						if (bitmap.getWidth() > mMaxBitmapWidth && mMaxBitmapWidth > 0) {
							// 计算
							float ratio = (float) mMaxBitmapWidth / bitmap.getWidth();
							thumbWidth = (int) ((float) bitmap.getWidth() * ratio);
							thumbHeight = (int) ((float) bitmap.getHeight() * ratio);
							// 压缩
							thumbBitmap = root.Bitmap.compress(bitmap, thumbWidth, thumbHeight);
						}
					} else {
						if (bitmap.getHeight() > mMaxBitmapHeight && mMaxBitmapHeight > 0) {
							// 计算
							float ratio = (float) mMaxBitmapHeight / bitmap.getHeight();
							thumbWidth = (int) ((float) bitmap.getWidth() * ratio);
							thumbHeight = (int) ((float) bitmap.getHeight() * ratio);
							// 压缩
							thumbBitmap = root.Bitmap.compress(bitmap, thumbWidth, thumbHeight);
						}
					}
					// 显示
					setImageBitmap(thumbBitmap);
					isLoad = true;// 完成
				}

				// 缩放
				private int getInSampleSize(int viewWidth, int viewHeight, int maxWidthOrHeight) {
					float rate = 1;
					if (viewWidth > maxWidthOrHeight || viewHeight > maxWidthOrHeight) {
						if (viewWidth < viewHeight) {
							rate = viewWidth / (float) maxWidthOrHeight;
						} else {
							rate = viewHeight / (float) maxWidthOrHeight;
						}
					}
					return (int) Math.round(rate);
				}

				@Override
				public Object onBackgound(Object object) {

					// 计算
					final int width = root.Bitmap.getWidth(mPath);
					final int height = root.Bitmap.getHeight(mPath);
					boolean isLongBitmap = false;
					// A bitmap is long when one side is at least four times the other, as with
					// 1000x250.
					if ((float) width * 0.25f >= height || (float) height * 0.25f >= width) {
						isLongBitmap = true;
					}
					// 是否裁剪
					boolean isLong = false;
					if (isLongBitmap && isLongBitmapCropCenter) {
						isLong = true;
					}

					// 缩放
					Bitmap bitmap;
					if (mMaxWidthOrHeight > 0) {
						// getInSampleSize always uses the shorter side, so the swapped argument
						// order here gives the same factor as the other branch.
						if (isLongBitmap && (isCropCenter || isLong)) {
							bitmap = root.Bitmap.toZoomBitmap(mPath, getInSampleSize(height, width, mMaxWidthOrHeight), 0);
						} else {
							bitmap = root.Bitmap.toZoomBitmap(mPath, getInSampleSize(width, height, mMaxWidthOrHeight), 0);
						}
					} else if (mMinWidthOrHeight > 0) {
						bitmap = root.Bitmap.toZoomBitmap(mPath, getInSampleSize(height, width, mMinWidthOrHeight), 0);
					} else {
						// Without a size limit the whole file is decoded.
						bitmap = root.Bitmap.toBitmap(mPath, 0);
					}

					// 裁剪
					if (isCropCenter || isLong) {
						// Long bitmaps are squared to mMaxWidthOrHeight after the centre crop.
						bitmap = root.Bitmap.getCenterBitmap(bitmap);
						if (isLongBitmap) {
							bitmap = root.Bitmap.compress(bitmap, mMaxWidthOrHeight, mMaxWidthOrHeight);
						}
					}

					// 圆角矩形
					if (mDiameter >= 1) {
						bitmap = root.Bitmap.getRoundBitmap(bitmap, mDiameter);
					}

					// 缓存
					String key = getCacheKey((String) object);
					if (isCache && bitmap != null) {
						if (mCache.get(key) == null) {
							mCache.put(key, bitmap);
						}
					}

					return bitmap;
				}
			});
			mTaskLoad.singleMode();

			// 显示
			mTimerTaskLoad = new TimerTask(new TimerTask.OnTimerTaskListener() {
				@Override
				public void onTime() {
					// mPath is read when the timer fires, not when load() was called.
					mTaskLoad.start(mPath);
				}
			});
			// A delayed load waits 300 ms instead of 100 ms; a new load() within that time
			// replaces the pending one.
			if (isDelayLoad) {
				mTimerTaskLoad.start(300, 1);
			} else {
				mTimerTaskLoad.start(100, 1);
			}
		}
	}

	// 停止
	public void stopLoad() {
		if (mTaskLoad != null) {
			mTaskLoad.stop();
		}
		if (mTimerTaskLoad != null) {
			mTimerTaskLoad.stop();
		}
		if (mHttpTaskDownload != null) {
			mHttpTaskDownload.stop();
		}
	}

	// 缓存键
	private String getCacheKey(String path) {
		// Every decode setting is in the key, so one file with different crop or rounding gets its
		// own entry, as in "/a.jpg|0|200|false|false|-1". Layout-only limits are left out because
		// they are applied after the cache.
		return path + "|" + mMaxWidthOrHeight + "|" + mMinWidthOrHeight + "|" + isCropCenter + "|"
				+ isLongBitmapCropCenter + "|" + mDiameter;
	}

	// 回收
	public void destroy() {
		stopLoad();
		setImageBitmap(null);
	}

	// 最小宽高
	private void minWidthAndHeight(final Bitmap bitmap) {

		// Scales up along the axis that falls short: a 100x300 bitmap with minimum 200x200 is
		// short on both and narrower than tall, so it becomes 200 wide by 600 high, capped by
		// mMaxHeight if set.
		if (mMinWidth > 0 || mMinHeight > 0) {

			int type = 0;
			if (bitmap.getWidth() < mMinWidth || bitmap.getHeight() < mMinHeight) {
				if (bitmap.getWidth() < mMinWidth && bitmap.getHeight() < mMinHeight) {
					if (bitmap.getWidth() < bitmap.getHeight()) {
						type = 0;
					} else {
						type = 1;
					}
				} else if (bitmap.getWidth() < mMinWidth) {
					type = 0;
				} else if (bitmap.getHeight() < mMinHeight) {
					type = 1;
				}
			} else {
				return;
			}

			// 选择
			switch (type) {
			case 0:
				// 计算
				float ratio = (float) mMinWidth / bitmap.getWidth();
				int width = mMinWidth;
				int height = (int) ((float) bitmap.getHeight() * ratio);
				if (mMaxHeight > 0) {
					if (height > mMaxHeight) {
						height = mMaxHeight;
					}
				}
				// 设置
				getLayoutParams().width = width;
				getLayoutParams().height = height;
				break;
			case 1:
				// 计算
				ratio = (float) mMinHeight / bitmap.getHeight();
				width = (int) ((float) bitmap.getWidth() * ratio);
				height = mMinHeight;
				if (mMaxWidth > 0) {
					if (width > mMaxWidth) {
						width = mMaxWidth;
					}
				}
				// 设置
				getLayoutParams().width = width;
				getLayoutParams().height = height;
				break;
			default:
				break;
			}
		}
	}

	// 最大宽高
	private void maxWidthAndHeight(final Bitmap bitmap) {

		if (mMaxWidth > 0 || mMaxHeight > 0) {

			// 计算
			float ratio;
			// Width is checked first: a 2000x1800 bitmap with maximum 1000x800 becomes 1000x900
			// here.
			if (mMaxWidth > 0 && bitmap.getWidth() > mMaxWidth) {
				ratio = (float) mMaxWidth / bitmap.getWidth();
				getLayoutParams().width = mMaxWidth;
				getLayoutParams().height = (int) ((float) bitmap.getHeight() * ratio);
			} else if (mMaxHeight > 0 && bitmap.getHeight() > mMaxHeight) {
				ratio = (float) mMaxHeight / bitmap.getHeight();
				getLayoutParams().width = (int) ((float) bitmap.getWidth() * ratio);
				getLayoutParams().height = mMaxHeight;
			}

			// 设置
			if (mMaxWidth > 0 && getLayoutParams().width > mMaxWidth) {
				getLayoutParams().height = (int) ((float) mMaxWidth / getLayoutParams().width * getLayoutParams().height);
				getLayoutParams().width = mMaxWidth;
			} else if (mMaxHeight > 0 && getLayoutParams().height > mMaxHeight) {
				getLayoutParams().width = (int) ((float) mMaxHeight / getLayoutParams().height * getLayoutParams().width);
				getLayoutParams().height = mMaxHeight;
			}
		}
	}

	// 固定
	private void fixedWidthAndHeight(final Bitmap bitmap) {

		// 固定
		if (mFixedWidth > 0 || mFixedHeight > 0) {
			// 选择
			if (mFixedWidth > 0 && mFixedHeight <= 0) {
				// 计算
				float ratio = (float) mFixedWidth / bitmap.getWidth();
				int width = mFixedWidth;
				int height = (int) ((float) bitmap.getHeight() * ratio);
				// 设置
				getLayoutParams().width = width;
				getLayoutParams().height = height;
			} else if (mFixedWidth <= 0 && mFixedHeight > 0) {
				// 计算
				float ratio = (float) mFixedHeight / bitmap.getHeight();
				int width = (int) ((float) bitmap.getWidth() * ratio);
				int height = mFixedHeight;
				// 设置
				getLayoutParams().width = width;
				getLayoutParams().height = height;
			} else {
				getLayoutParams().width = mFixedWidth;
				getLayoutParams().height = mFixedHeight;
			}
		}
	}

	// 设置
	public ImageView setName(String name) {
		mName = name;
		return this;
	}

	public ImageView setUrl(String url) {
		mUrl = url;
		return this;
	}

	public ImageView setPath(String path) {
		mPath = path;
		return this;
	}

	public ImageView setMaxWidthOrHeight(int maxWidthOrHeight) {
		mMaxWidthOrHeight = maxWidthOrHeight;
		mMinWidthOrHeight = 0;
		return this;
	}

	public ImageView setMinWidthOrHeight(int minWidthOrHeight) {
		mMinWidthOrHeight = minWidthOrHeight;
		mMaxWidthOrHeight = 0;
		return this;
	}

	public ImageView setMaxWidthAndHeight(int maxWidth, int maxHeight) {
		mMaxWidth = maxWidth;
		mMaxHeight = maxHeight;
		return this;
	}

	public ImageView setMinWidthAndHeight(int minWidth, int minHeight) {
		mMinWidth = minWidth;
		mMinHeight = minHeight;
		return this;
	}

	public ImageView setFixedWidthAndHeight(int fixedWidth, int fixedHeight) {
		mFixedWidth = fixedWidth;
		mFixedHeight = fixedHeight;
		return this;
	}

	public ImageView setCacheDir(String cacheDir) {
		mCacheDir = cacheDir;
		return this;
	}

	public ImageView setTouch(boolean touch) {
		isTouch = touch;
		return this;
	}

	public ImageView setCache(boolean cache) {
		isCache = cache;
		return this;
	}

	public ImageView setDelayLoad(boolean delayLoad) {
		isDelayLoad = delayLoad;
		return this;
	}

	public ImageView setCropCenter(boolean cropCenter) {
		isCropCenter = cropCenter;
		return this;
	}

	public ImageView setLongBitmapCropCenter(boolean longBitmapCropCenter) {
		isLongBitmapCropCenter = longBitmapCropCenter;
		return this;
	}

	public ImageView setDiameter(int diameter) {
		mDiameter = diameter;
		return this;
	}

	/**
	 * Sets the matrix to the fit scale times zoom and centres the image; zoom 1 fits the whole
	 * drawable.
	 */
	public void setZoom(float zoom) {
		if (getDrawable() != null) {

			// 比例
			Matrix matrix = getImageMatrix();
			matrix.setScale(getScale(zoom), getScale(zoom));
			// 居中
			float a = (getWidth() - getDrawable().getBounds().width() * getScale(zoom)) * 0.5f;
			float b = (getHeight() - getDrawable().getBounds().height() * getScale(zoom)) * 0.5f;
			matrix.postTranslate(a, b);
			setImageMatrix(matrix);
			invalidate();
		}
	}

	/**
	 * Multiplies the scale around the focus point, capped at the larger of 5 and five times the
	 * fit scale, and never below fit. It then keeps edges inside the view or centres a smaller
	 * image. It returns whether a drawable exists, which tells ScaleGestureDetector whether to
	 * reset its accumulated factor.
	 */
	private boolean setScale(float scale, float focusX, float focusY) {

		boolean isDrawable = false;
		if (getDrawable() == null) {
			isDrawable = false;
		} else {
			isDrawable = true;
		}

		if (isDrawable) {
			// 范围
			float min = getScale(1);
			float max = 5;
			if (getScale(5) < max) {
			} else {
				max = getScale(5);
			}
			// At scale 4 with a factor of 1.5 and a cap of 5, the factor becomes 1.25.
			if (getScale() * scale > max) {
				scale = max / getScale();
			}

			// 设置
			Matrix matrix = getImageMatrix();
			matrix.postScale(scale, scale, focusX, focusY);
			if (getScale() < min) {
				// setScale resets translation as well, and the centring step below puts it back.
				matrix.setScale(min, min);// 适配屏幕
			}
			RectF rectF = new RectF();
			rectF.set(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
			matrix.mapRect(rectF);
			float a = 0, b = 0;
			// When wider than the view, a gap at either edge is closed by shifting the image.
			if (rectF.width() > getWidth()) {
				if (rectF.left > 0) {
					a = -rectF.left;
				}
				if (rectF.right < getWidth()) {
					a = getWidth() - rectF.right;
				}
			}
			if (rectF.height() > getHeight()) {
				if (rectF.top > 0) {
					b = -rectF.top;
				}
				if (rectF.bottom < getHeight()) {
					b = getHeight() - rectF.bottom;
				}
			}
			// When narrower than the view, the image centre moves to the view centre.
			if (rectF.width() <= getWidth()) {
				a = getWidth() * 0.5f - rectF.right + rectF.width() * 0.5f;
			}
			if (rectF.height() <= getHeight()) {
				b = getHeight() * 0.5f - rectF.bottom + rectF.height() * 0.5f;
			}
			matrix.postTranslate(a, b);
			setImageMatrix(matrix);
			invalidate();
		}

		return isDrawable;
	}

	// 获取
	public String getName() {
		return mName;
	}

	public String getUrl() {
		return mUrl;
	}

	public String getPath() {
		return mPath;
	}

	public boolean getLoad() {
		return isLoad;
	}

	public String getCacheDir() {
		return mCacheDir;
	}

	/**
	 * Fit scale times zoom, taking the smaller of the width and height ratios: view 1080x1920 with
	 * drawable 540x1200 gives 2 and 1.6, so 1.6 times zoom. Without a drawable it returns zoom
	 * unchanged.
	 */
	public float getScale(float zoom) {
		float now = zoom;
		if (getDrawable() != null) {
			float a = (float) getWidth() / (float) getDrawable().getBounds().width() * zoom;
			float b = (float) getHeight() / (float) getDrawable().getBounds().height() * zoom;
			if (a > b) {
				now = b;
			} else {
				now = a;
			}
		}
		return now;
	}

	/**
	 * Reads only the X scale; every matrix change here scales X and Y equally.
	 */
	public float getScale() {
		getImageMatrix().getValues(mMatrixValues);
		return mMatrixValues[Matrix.MSCALE_X];
	}

	final class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
			return true;// 开始
		}

		@Override
		public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
			return setScale(scaleGestureDetector.getScaleFactor(), scaleGestureDetector.getFocusX(),
					scaleGestureDetector.getFocusY());
		}
	}

	final class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float distanceX, float distanceY) {
			// 第一次滑动不移动
			if (!isScrollStart) {
				isScrollStart = true;
				return super.onScroll(motionEvent, motionEvent2, distanceX, distanceY);
			}
			// 是否足够
			float curLeft = 0, curTop = 0;
			// Pans only with one finger, touch on, no long press taken and no earlier pointer-up
			// sentinel.
			if (mMoveX != -1 && mMoveY != -1 && isTouch && !isTouchLongClick && isSingle && getDrawable() != null) {
				curLeft = -distanceX;
				curTop = -distanceY;

				// 适应边界
				getImageMatrix().getValues(mMatrixValues);
				float width = getDrawable().getBounds().width() * mMatrixValues[Matrix.MSCALE_X];
				// Height uses the X scale too, since scaling is uniform.
				float height = getDrawable().getBounds().height() * mMatrixValues[Matrix.MSCALE_X];
				float translateX = mMatrixValues[Matrix.MTRANS_X];
				float translateY = mMatrixValues[Matrix.MTRANS_Y];
				// Clamps so the left edge never passes 0 and the right edge never passes the view
				// edge: image 2000 wide, view 1000, translate -100, drag +300 gives 100, so the
				// left edge lands at 0.
				if (width > getWidth()) {
					if (curLeft > 0) {
						if (translateX + curLeft > 0) {
							curLeft = -translateX;
						}
					} else if (curLeft < 0) {
						if (translateX + curLeft < getWidth() - width) {
							curLeft = -(width - getWidth() + translateX);
						}
					}
				} else {
					curLeft = 0;
				}
				if (height > getHeight()) {
					if (curTop > 0) {
						if (translateY + curTop > 0) {
							curTop = -translateY;
						}
					} else if (curTop < 0) {
						if (translateY + curTop < getHeight() - height) {
							curTop = -(height - getHeight() + translateY);
						}
					}
				} else {
					curTop = 0;
				}

				// 移动
				getImageMatrix().postTranslate(curLeft, curTop);
				invalidate();
			}
			// Adds the scroll distance for the 3 dp check in ACTION_MOVE; that check is symmetric,
			// so the reversed sign does not matter.
			mMoveX += distanceX;
			mMoveY += distanceY;

			return super.onScroll(motionEvent, motionEvent2, distanceX, distanceY);
		}
	}

	// 单击
	public interface OnTouchClickListener {
		void onDown(ImageView imageView);// 当按下

		void onClick(ImageView imageView);// 当点击
	}

	public final void setOnTouchClickListener(OnTouchClickListener onTouchClickListener) {
		mOnTouchClickListener = onTouchClickListener;
	}

	// 长按
	public interface OnTouchLongClickListener {
		/**
		 * Return true to cancel the click that would follow on release.
		 */
		boolean onLongClick(ImageView imageView);// 当长按
	}

	public final void setOnTouchLongClickListener(OnTouchLongClickListener onTouchLongClickListener) {
		mOnTouchLongClickListener = onTouchLongClickListener;
	}

}
