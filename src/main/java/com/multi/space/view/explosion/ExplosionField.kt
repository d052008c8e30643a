/*
 * explode snapshots a view into a bitmap, samples it on a grid into coloured particles in this
 * layer's coordinates and hides the view. A value animator's progress then redraws every particle
 * further along its random offset and more transparent. The layer must cover the exploded view on
 * screen, since particles draw only inside its bounds.
 */
package com.multi.space.view.explosion

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import java.util.Random

/**
 * A full-screen layer that hides a view and scatters a snapshot of it as particles.
 */
class ExplosionField(context: Context) : View(context) {

    private class Particle(val color: Int, val x: Float, val y: Float, val dx: Float, val dy: Float)

    private val particles = ArrayList<Particle>()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var listener: Animator.AnimatorListener? = null
    private var progress = 0f
    private var radius = 0f

    fun setAnimatorListener(listener: Animator.AnimatorListener) {
        this.listener = listener
    }

    /**
     * Hides the view, then moves its particles outwards while they fade. The listener hears the
     * end of the animation.
     */
    fun explode(view: View) {
        val bounds = Rect()
        view.getGlobalVisibleRect(bounds)
        val location = IntArray(2)
        getLocationOnScreen(location)
        // Subtracting the layer's own screen position moves the view's on-screen rect into this
        // layer's coordinates.
        bounds.offset(-location[0], -location[1])
        // A view with no size makes no particles, but it is still hidden and the animation still
        // runs, so the listener still hears its end.
        if (view.width > 0 && view.height > 0) {
            val snapshot = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(snapshot))
            addParticles(snapshot, bounds)
        }
        view.visibility = INVISIBLE

        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = DURATION
        animator.addUpdateListener {
            progress = it.animatedValue as Float
            invalidate()
        }
        listener?.let { animator.addListener(it) }
        animator.start()
    }

    private fun addParticles(snapshot: Bitmap, bounds: Rect) {
        val random = Random()
        // The step is the smaller side divided by 15, at least 1. A 150 by 90 view gives step 6
        // and radius 3; a 10 by 10 view gives 1.
        val step = Math.max(1, Math.min(snapshot.width, snapshot.height) / GRID)
        radius = step / 2f
        for (x in 0 until snapshot.width step step) {
            for (y in 0 until snapshot.height step step) {
                val color = snapshot.getPixel(x, y)
                // Pixels whose alpha byte is zero add no particle.
                if (color ushr 24 == 0) continue
                // Each offset lies within ±0.75 of the view width on both axes.
                val spread = bounds.width() * 1.5f
                particles.add(Particle(color, bounds.left + x.toFloat(), bounds.top + y.toFloat(),
                        (random.nextFloat() - 0.5f) * spread, (random.nextFloat() - 0.5f) * spread))
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        for (particle in particles) {
            // Setting color also sets alpha, so alpha is overridden right after: 255 at the start
            // and 0 at the end.
            paint.color = particle.color
            paint.alpha = ((1f - progress) * 255).toInt()
            canvas.drawCircle(particle.x + particle.dx * progress, particle.y + particle.dy * progress, radius, paint)
        }
    }

    companion object {
        private const val DURATION = 1024L
        private const val GRID = 15
    }
}
