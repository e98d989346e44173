package app.ui.anim;

import java.util.ArrayList;

import anim.AnimationCallback;

/**
 * The state of an animation set that VisibilityListener (kind 0) reads: its animations, the
 * callback told about the whole set, and whether the set is running (appcompat's
 * ViewPropertyAnimatorCompatSet keeps these package-private).
 */
public final class AnimatorSetState {
    public final ArrayList animations = new ArrayList();
    public AnimationCallback callback = null;
    public boolean running = false;
}
