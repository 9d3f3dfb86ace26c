/*
 * Plays a looping frame animation by building an AnimationDrawable from drawable resource ids and
 * setting it as the view background. init prepares the drawable, start shows and runs it, play
 * does both in order, and stop halts it and clears the background. The minimum frame time is one
 * static value shared by all instances.
 */
package view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.util.AttributeSet;

/**
 * A simple view to play frame animations
 *
 */
public class FrameView extends ImageView {

    // the manager of animation
    private AnimationDrawable mAnimationDrawable;

    // the minimum interval of frames
    private static int Interval = 10;

    public FrameView(Context context) {
        super(context);
    }

    public FrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void play(int[] frame, int interval) {
        init(frame, interval);
        start();
    }

    public final void init(int[] frame, int interval) {
        mAnimationDrawable = new AnimationDrawable();
        mAnimationDrawable.setOneShot(false);
        // Frame times below the shared minimum are raised to it, so with the default 10,
        // play(frames, 5) shows each frame for 10 ms.
        interval = interval < Interval ? Interval : interval;

        // Below API 22 the drawable is looked up through Resources; newer platforms resolve it
        // through the Context.
        if (Build.VERSION.SDK_INT < 22) {
            for (int i : frame) {
                mAnimationDrawable.addFrame(getResources().getDrawable(i), interval);
            }
        } else {
            for (int i : frame) {
                mAnimationDrawable.addFrame(getContext().getDrawable(i), interval);
            }
        }
        setBackgroundResource(0);
    }

    public final void start() {
        if (mAnimationDrawable != null) {
            // The background and image are cleared first so only the animation shows. Before API
            // 16 only setBackgroundDrawable exists.
            setBackgroundResource(0);
            setImageBitmap(null);
            if (Build.VERSION.SDK_INT < 16) {
                setBackgroundDrawable(mAnimationDrawable);
            } else {
                setBackground(mAnimationDrawable);
            }
            mAnimationDrawable.start();
        }
    }

    public final void stop() {
        if (mAnimationDrawable != null) {
            mAnimationDrawable.stop();
            setBackgroundResource(0);
        }
    }

    /**
     * This affects later init calls only, not an animation already built.
     */
    public static void setMinInterval(int interval) {
        Interval = interval;
    }

}
