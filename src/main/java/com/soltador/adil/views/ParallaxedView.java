package com.soltador.adil.views;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a view and optionally its index. The offset
 * determines the translation of the view when the motion or scroll occurs.
 */
public abstract class ParallaxedView {

    /**
     * Held weakly so this wrapper never keeps the view alive; every use must handle get()
     * returning null.
     */
    protected WeakReference<View> viewRef;

    protected int index = 0;

    /**
     * List of animations that have been queued up so far.
     */
    protected List<Animation> animations = new ArrayList<Animation>();

    @SuppressWarnings("deprecation")
    public static boolean isAPI11 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    public ParallaxedView(View view) {
        viewRef = new WeakReference<View>(view);
    }

    /**
     * Is the object encapsulating the given view
     */
    @SuppressWarnings("unused")
    public boolean is(View view) {
        // False when either view is null or the wrapped view has been collected.
        return view != null && viewRef != null && viewRef.get() != null
                && viewRef.get().equals(view);
    }

    /**
     * The method can be called to set an offset on the underlying object
     *
     * @param translation the offset to set on the view
     */
    @SuppressWarnings("unused")
    @SuppressLint("NewApi")
    public void setOffset(float translation) {
        View view = viewRef.get();
        if (view != null) {
            // Honeycomb and later move the view directly; older levels defer to the subclass.
            if (isAPI11) {
                view.setTranslationY(translation);
            } else {
                applyOffset(view, translation);
            }

        }
    }

    /**
     * @param value the alpha to set on the view
     */
    @SuppressLint("NewApi")
    public void setAlpha(float value) {
        View view = viewRef.get();
        if (view != null) {
            // Below Honeycomb the alpha is only queued and shows once commitAnimations runs.
            if (isAPI11) {
                view.setAlpha(value);
            } else {
                applyAlpha(view, value);
            }

        }
    }

    protected abstract void applyOffset(View view, float translation);

    /**
     * Add this animation to a list of animations which will be committed later
     * via {@link #commitAnimations()}
     *
     * @param animation the animation to queue up
     */
    protected synchronized void queueAnimation(Animation animation) {
        animations.add(animation);
    }

    /**
     * Queue the change in the alpha as an animation; used when the API level
     * is lower than Honeycomb
     *
     * @param v the view
     * @param alpha the alpha to apply
     */
    protected void applyAlpha(View v, float alpha) {
        // Start and end are equal, so this holds a constant alpha instead of fading.
        AlphaAnimation alphaAnimation = new AlphaAnimation(alpha, alpha);
        queueAnimation(alphaAnimation);
    }

    /**
     * Commit all queued up animations to the underlying view as one set with
     * zero duration that stays applied after it ends, then clear the queue
     */
    protected synchronized void commitAnimations() {
        View view = viewRef.get();
        if (view != null) {
            // True makes the children share the set's interpolator.
            AnimationSet set = new AnimationSet(true);
            for (Animation animation : animations) {
                if (animation != null) {
                    set.addAnimation(animation);
                }
            }
            // Zero duration with fill-after jumps straight to the end state and keeps it.
            set.setDuration(0);
            set.setFillAfter(true);
            view.setAnimation(set);
            set.start();
            // Cleared only when the view still exists; if it was collected, queued animations
            // remain.
            animations.clear();
        }
    }

    /**
     * Queued animations are kept and will go to the new view on the next commit.
     */
    public void setView(View view) {
        viewRef = new WeakReference<View>(view);
    }

}
