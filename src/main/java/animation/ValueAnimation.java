package animation;

import android.animation.ValueAnimator;

/**
 * A thin wrapper over android.animation.ValueAnimator.
 */
public class ValueAnimation extends Animation {
    private final ValueAnimator animator;

    private ValueAnimation(ValueAnimator animator) {
        super(animator);
        this.animator = animator;
    }

    public static ValueAnimation ofFloat(float... values) {
        return new ValueAnimation(ValueAnimator.ofFloat(values));
    }

    public ValueAnimation setDuration(long duration) {
        animator.setDuration(duration);
        return this;
    }

    public void setRepeatCount(int count) {
        animator.setRepeatCount(count);
    }

    public void setStartDelay(long delay) {
        animator.setStartDelay(delay);
    }

    public void addUpdateListener(final UpdateListener listener) {
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                listener.onUpdate(ValueAnimation.this);
            }
        });
    }

    public Object getAnimatedValue() {
        return animator.getAnimatedValue();
    }

    public interface UpdateListener {
        void onUpdate(ValueAnimation animation);
    }
}
