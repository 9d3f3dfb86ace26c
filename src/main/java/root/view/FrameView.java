/*
 * Plays a looping frame animation, built from drawable resource IDs, as the view's background.
 * init builds the AnimationDrawable, start attaches and runs it, and stop detaches it; play runs
 * init and then start. Every frame gets the same duration, which is never below a minimum shared
 * by all instances.
 */
package root.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.util.AttributeSet;

public final class FrameView extends android.widget.ImageView
{
    /**
     * Floor in milliseconds for each frame's duration. It is static, so setMinInterval changes it
     * for every instance, but only for later init calls.
     */
    private static int Interval = 17;
    private AnimationDrawable mAnimationDrawable;

    public FrameView(Context p)
    {
        super(p);
    }

    public FrameView(Context p, AttributeSet s)
    {
        super(p, s);
    }

    public void play(int[] p_arrayID,int p)
    {
        init(p_arrayID, p);
        start();
    }

    public void init(int[] p_arrayID,int p)
    {
        setBackgroundResource(0);

        mAnimationDrawable = new AnimationDrawable();
        mAnimationDrawable.setOneShot(false);

        // A requested duration below the floor is raised to it; for example, 10 with the default
        // floor of 17 becomes 17.
        p = p < Interval ? Interval : p;

        // Below API 22 each frame is read through Resources.getDrawable(int); from 22 on,
        // Context.getDrawable is used.
        if (Build.VERSION.SDK_INT < 22)
        {
            for (int j = 0, len = p_arrayID.length; j < len; j ++)
            {
                final int tempResId = p_arrayID[j];
                mAnimationDrawable.addFrame(getResources().getDrawable(tempResId), p);
            }
        }
        else
        {
            for (int j = 0, len = p_arrayID.length; j < len; j ++)
            {
                final int tempResId = p_arrayID[j];
                mAnimationDrawable.addFrame(getContext().getDrawable(tempResId), p);
            }
        }
    }

    public void start()
    {
        // Does nothing until init has built a drawable. The image is cleared so that only the
        // background animation shows.
        if (mAnimationDrawable != null)
        {
            setBackgroundResource(0);
            setImageBitmap(null);

            if (Build.VERSION.SDK_INT < 16)
                setBackgroundDrawable(mAnimationDrawable);
            else
                setBackground(mAnimationDrawable);

            mAnimationDrawable.start();
        }
    }

    public void stop()
    {
        setBackgroundResource(0);
        if (mAnimationDrawable != null)
            mAnimationDrawable.stop();
    }

    public static void setMinInterval(int p)
    {
        Interval = p;
    }
}
