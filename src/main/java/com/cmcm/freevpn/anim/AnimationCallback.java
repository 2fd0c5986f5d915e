package com.cmcm.freevpn.anim;

/**
 * Hears an animation of the connect page start and come to its end. onCancel stands for an end
 * without the reveal: the animation was skipped, withdrawn or cancelled.
 */
public interface AnimationCallback {
    void onStart();

    void onEnd();

    void onCancel();
}
