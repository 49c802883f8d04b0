/* Working replacement for the PushDownAnim library, which no registry here serves: the members
 * that the app calls. It sets the click listener on every view and shrinks a view while it is
 * pressed. */
package com.thekhaeng.pushdownanim;

import android.animation.TimeInterpolator;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class PushDownAnim implements View.OnTouchListener {
    public static final TimeInterpolator DEFAULT_INTERPOLATOR = new AccelerateDecelerateInterpolator();
    /** Mode for setScale: the scale is the number of dp by which each side of the view moves in. */
    public static final int MODE_SHRINK_DP = 1;

    private final View[] views;
    private int mode;
    private float scale = 0.97f;
    private long durationPush = 50, durationRelease = 125;
    private TimeInterpolator interpolatorPush = DEFAULT_INTERPOLATOR, interpolatorRelease = DEFAULT_INTERPOLATOR;

    private PushDownAnim(View... views) {
        this.views = views;
        for (View view : views) {
            view.setOnTouchListener(this);
        }
    }

    public static PushDownAnim setPushDownAnimTo(View... views) {
        return new PushDownAnim(views);
    }

    /** mode MODE_SHRINK_DP: scale in dp; any other mode: scale is the pressed scale factor. */
    public PushDownAnim setScale(int mode, float scale) {
        this.mode = mode;
        this.scale = scale;
        return this;
    }

    public PushDownAnim setDurationPush(long duration) {
        durationPush = duration;
        return this;
    }

    public PushDownAnim setDurationRelease(long duration) {
        durationRelease = duration;
        return this;
    }

    public PushDownAnim setInterpolatorPush(TimeInterpolator interpolator) {
        interpolatorPush = interpolator;
        return this;
    }

    public PushDownAnim setInterpolatorRelease(TimeInterpolator interpolator) {
        interpolatorRelease = interpolator;
        return this;
    }

    public PushDownAnim setOnClickListener(View.OnClickListener listener) {
        for (View view : views) {
            view.setOnClickListener(listener);
        }
        return this;
    }

    /** Animates the press and lets the event go on, so the view's own click still fires. */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            float factor = scale;
            if (mode == MODE_SHRINK_DP && view.getWidth() > 0) {
                float px = scale * view.getResources().getDisplayMetrics().density;
                factor = Math.max(0f, 1f - 2f * px / view.getWidth());
            }
            view.animate().scaleX(factor).scaleY(factor).setDuration(durationPush).setInterpolator(interpolatorPush);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            view.animate().scaleX(1f).scaleY(1f).setDuration(durationRelease).setInterpolator(interpolatorRelease);
        }
        return false;
    }
}
