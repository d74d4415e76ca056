package animation;

import android.animation.Animator;

/**
 * A thin wrapper over an android.animation.Animator.
 */
public class Animation {
    private final Animator animator;

    Animation(Animator animator) {
        this.animator = animator;
    }

    public void start() {
        animator.start();
    }

    public void end() {
        animator.end();
    }

    public void cancel() {
        animator.cancel();
    }

    public boolean isRunning() {
        return animator.isRunning();
    }
}
