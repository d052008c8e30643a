/*
 * Base for view animations built on one AnimatorSet per instance. animate calls startAnimation,
 * which resets the view, lets the subclass add animators through playAnimators, then applies the
 * duration, optional interpolator, positive delay and listener before targeting and starting the
 * set. Settings are read only at start, so configure them before calling animate.
 */
package com.multi.space.view.indicator

import android.animation.Animator
import android.animation.AnimatorSet
import android.view.View
import android.view.animation.Interpolator

abstract class IndicatorAnimator {
    /**
     * Subclasses fill this set inside playAnimators through getAnimatorSet.
     */
    private val animatorSet = AnimatorSet()
    private var duration = 200L
    private var listener: AnimatorListener? = null
    private var interpolator: Interpolator? = null
    private var delay = 0L

    interface AnimatorListener {
        fun onStart(animator: Animator)
        fun onRepeat(animator: Animator)
        fun onEnd(animator: Animator)
        fun onCancel(animator: Animator)
    }

    companion object {
        /**
         * Restores full opacity and an identity transform so each run starts from the same visual
         * state, whatever earlier animations left behind.
         */
        fun resetView(view: View) {
            view.alpha = 1f
            view.scaleX = 1f
            view.scaleY = 1f
            view.translationX = 0f
            view.translationY = 0f
            view.rotation = 0f
            view.rotationX = 0f
            view.rotationY = 0f
        }
    }

    protected fun setDuration(duration: Long) {
        this.duration = duration
    }

    protected fun getAnimatorSet(): AnimatorSet {
        return animatorSet
    }

    /**
     * Returns this so configuration calls can be chained.
     */
    fun setInterpolator(interpolator: Interpolator): IndicatorAnimator {
        this.interpolator = interpolator
        return this
    }

    abstract fun playAnimators(view: View)
    protected fun startAnimation(view: View) {
        resetView(view)
        playAnimators(view)
        // Duration on the set overrides the duration of every child animator.
        animatorSet.duration = duration
        if (interpolator != null) {
            animatorSet.interpolator = interpolator
        }
        // A zero delay is skipped, so the set's existing start delay stays as it is.
        if (delay > 0) {
            animatorSet.startDelay = delay
        }
        if (listener != null) {
            // Forwards each platform Animator event to the matching method of the simpler
            // interface.
            animatorSet.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    listener!!.onStart(animation)
                }

                override fun onAnimationEnd(animation: Animator) {
                    listener!!.onEnd(animation)
                }

                override fun onAnimationCancel(animation: Animator) {
                    listener!!.onCancel(animation)
                }

                override fun onAnimationRepeat(animation: Animator) {
                    listener!!.onRepeat(animation)
                }
            })
        }
        // Passes the view to the child animators before start.
        animatorSet.setTarget(view)
        animatorSet.start()
    }

    fun animate(view: View) {
        startAnimation(view)
    }
}
