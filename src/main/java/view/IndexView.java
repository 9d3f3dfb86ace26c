/*
 * Maps a vertical touch to an item index among the children, treating every child as tall as the
 * first, and reports changes to a selection listener. ACTION_DOWN measures the children and claims
 * the gesture, and ACTION_MOVE reuses those measurements.
 */
package view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * A simple view to display a position to select
 *
 */
public class IndexView extends LinearLayout {

    private int mPosition = 0;
    private int mHeight = 0, mItemNum = 0;
    private OnSelectionListener mOnSelectionListener;

    public IndexView(Context context) {
        super(context);
    }

    public IndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // This is the index of the last child. At least one child is needed, since
            // getChildAt(0) returns null otherwise.
            mItemNum = getChildCount() - 1;
            mHeight = getChildAt(0).getHeight();

            int position;
            // The index is Y divided by the first child's height, clamped to 0 through mItemNum.
            // With height 40, y 130 gives 3; with five children, y 200 gives 5, which is clamped
            // to 4.
            if ((event.getY() / (float) mHeight) <= 0) {
                position = 0;
            } else if ((event.getY() / (float) mHeight) >= mItemNum) {
                position = mItemNum;
            } else {
                position = (int) (event.getY() / (float) mHeight);
            }
            // Only changes are reported. Since mPosition starts at 0, a first touch on item 0 does
            // not call the listener.
            if (mPosition != position) {
                mPosition = position;

                if (mOnSelectionListener != null) {
                    mOnSelectionListener.onSelection(position);
                }
            }
            // Returning true makes this view the gesture's target, so later ACTION_MOVE events
            // still arrive even though that branch returns false.
            return true;
        }else if(event.getAction() == MotionEvent.ACTION_MOVE){
            int position;
            if ((event.getY() / (float) mHeight) <= 0) {
                position = 0;
            } else if ((event.getY() / (float) mHeight) >= mItemNum) {
                position = mItemNum;
            } else {
                position = (int) (event.getY() / (float) mHeight);
            }
            if (mPosition != position) {
                mPosition = position;

                if (mOnSelectionListener != null) {
                    mOnSelectionListener.onSelection(mPosition);
                }
            }
        }
        return false;
    }

    public final void setOnSelection(OnSelectionListener onSelection) {
        this.mOnSelectionListener = onSelection;
    }

    public interface OnSelectionListener {
        void onSelection(int position);
    }

}
