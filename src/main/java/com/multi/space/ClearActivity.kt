/*
 * Plays a rocket animation while a background task kills all virtual apps, then shows a tip and
 * closes itself. When the window gains focus, startClearAnimation spins the background and lifts
 * the icon together for one second, and KillAllAppsTask goes to BackgroundExecutor. When the lift
 * ends, the tip fades and scales in over 600 ms. 1.5 s after that, the activity finishes with a
 * custom exit transition.
 */
package com.multi.space

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.LinearInterpolator

import android.widget.ImageView
import android.widget.TextView
import com.multi.space.util.BackgroundExecutor

class ClearActivity : AppCompatActivity() {

    private val img_rocket_bg by lazy { findViewById<ImageView>(R.id.img_rocket_bg) }
    private val img_rocket_icon by lazy { findViewById<ImageView>(R.id.img_rocket_icon) }
    private val tv_clear_tips by lazy { findViewById<TextView>(R.id.tv_clear_tips) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_clear)
    }

    /**
     * The animation starts here rather than in onCreate because the views are laid out by the time
     * the window has focus, so img_rocket_icon.bottom is no longer zero. Every gain of focus
     * starts the animation and the kill task again.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            startClearAnimation()
            BackgroundExecutor.execute(true, KillAllAppsTask)
        }
    }

    fun startClearAnimation() {
        var rocketAnimationSet = AnimatorSet()

        // This rotation repeats forever, so the set never ends on its own. The follow-up steps
        // therefore hang off translateAnimator's listener and not off rocketAnimationSet.
        var rotateAnimator: ObjectAnimator = ObjectAnimator.ofFloat(img_rocket_bg, "rotation", 0f, 360f)
        rotateAnimator.interpolator = LinearInterpolator()
        rotateAnimator.repeatCount = ObjectAnimator.INFINITE
        rotateAnimator.duration = 1 * 1000L

        // Moves the icon up by its bottom edge in parent coordinates. For example, with bottom 800
        // px the end value is -800, which puts the icon's bottom at the parent's top, out of view.
        val translateAnimator = ObjectAnimator.ofFloat(img_rocket_icon, "translationY", 0.0f, -img_rocket_icon.bottom.toFloat())
        translateAnimator.interpolator = AccelerateInterpolator()
        translateAnimator.duration = 1 * 1000L

        rocketAnimationSet.playTogether(rotateAnimator, translateAnimator)

        translateAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)

                val clearAnimationSet = AnimatorSet()
                // Made visible before the animators start from alpha 0 and scale 0, so the tip
                // grows in instead of appearing at full size.
                tv_clear_tips.visibility = View.VISIBLE

                val alphaAnimator = ObjectAnimator.ofFloat(tv_clear_tips, "alpha", 0f, 1f)
                val scalexAnimator = ObjectAnimator.ofFloat(tv_clear_tips, "scaleX", 0.0f, 1f)
                val scaleyAnimator = ObjectAnimator.ofFloat(tv_clear_tips, "scaleY", 0.0f, 1f)
                clearAnimationSet.playTogether(alphaAnimator, scalexAnimator, scaleyAnimator)

                clearAnimationSet.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        // Handler() binds to the current thread's looper. These callbacks run on
                        // the thread that started the animators, which is the UI thread here.
                        Handler().postDelayed({
                            this@ClearActivity.finish()
                            // Called right after finish so this activity leaves with
                            // clear_translucent_exit and the screen beneath gets no enter
                            // animation (0).
                            overridePendingTransition(0, R.anim.clear_translucent_exit)
                        }, 1500L)
                    }
                })

                clearAnimationSet.duration = 600L
                clearAnimationSet.start()
            }
        })

        rocketAnimationSet.start()
    }
}
