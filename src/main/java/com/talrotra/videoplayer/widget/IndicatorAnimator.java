/*
 * Base class for drawn loading indicators that are bound to a host view. Subclasses supply the
 * animators and a draw routine. This class forwards size queries and redraw requests to the target
 * view and starts, ends or cancels the stored animator list. setTarget must be called before any
 * size or redraw call, and setAnimationState has no effect until initAnimators has stored a list.
 */
package com.talrotra.videoplayer.widget;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.List;

public abstract class IndicatorAnimator {
    private View target;
    private List<Animator> animators;

    public abstract List<Animator> createAnimators();

    public abstract void draw(Canvas canvas, Paint paint);

    public int getHeight() {
        return target.getHeight();
    }

    public int getWidth() {
        return target.getWidth();
    }

    /**
     * Replaces any previously stored list. A subclass may already have started the animators
     * inside createAnimators.
     */
    public void initAnimators() {
        animators = createAnimators();
    }

    public void postInvalidate() {
        target.postInvalidate();
    }

    /**
     * START only starts animators that are not running, while END and CANCEL only touch running
     * ones. Before initAnimators, the null list makes this a no-op.
     */
    public void setAnimationState(AnimationState state) {
        if (animators == null) {
            return;
        }
        for (int i = 0, s = animators.size(); i < s; i++) {
            Animator animator = animators.get(i);
            boolean started = animator.isRunning();
            switch (state) {
                case START:
                    if (!started) {
                        animator.start();
                    }
                    break;
                case END:
                    if (started) {
                        animator.end();
                    }
                    break;
                case CANCEL:
                    if (started) {
                        animator.cancel();
                    }
                    break;
            }
        }
    }

    public void setTarget(View target) {
        this.target = target;
    }

    public enum AnimationState {
        START, END, CANCEL
    }
}
