package anim;

/**
 * Listener of an animation set as a whole (see app.ui.anim.AnimatorSetState): told once when the
 * first animation starts and once when the last one ends.
 */
public interface AnimationCallback {
    void onAnimationStart();

    void onAnimationEnd();
}
