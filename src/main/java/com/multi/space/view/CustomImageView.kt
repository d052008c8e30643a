/*
 * Draws an ImageView's drawable into an offscreen bitmap, tints a band across the bottom of that
 * bitmap over the drawable's own pixels, then draws the result and a centred label on top of the
 * normal image. Pressing darkens the image with a colour filter. The offscreen bitmap and canvas
 * are built in ensureTempBuffers on first draw and again after a size change. setDesc measures the
 * label into textRect, which onDraw then uses to centre it. Nothing extra is drawn when there is
 * no drawable or the label is null or empty.
 */
package com.multi.space.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ImageView
import com.multi.space.App
import com.multi.space.util.DisplayUtils

class CustomImageView : ImageView {

    private val tintPaint: Paint
    private val pressedColor: Int
    private lateinit var mTempBitmap: Bitmap
    private var percent: Int
    private var maskPaint: Paint
    private var arcRect: RectF? = null
    private lateinit var mTempCanvas: Canvas
    private val textPaint: Paint
    private var needsRedraw: Boolean
    var textRect: Rect
    private var desc: String? = null
    /**
     * Height of the bottom band in pixels, converted once from 16dp.
     */
    val FLAG_RECT_HEIGHT = DisplayUtils.dpToPx(App.instance.applicationContext, 16f)

    init {
        maskPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.TRANSPARENT
            xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        }
        textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = DisplayUtils.dpToPx(App.instance.applicationContext, 9f).toFloat()
            color = Color.BLACK
            textAlign = Paint.Align.LEFT
        }
        textRect = Rect()

        tintPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
            color = Color.parseColor("#849AFF")
        }

        // ARGB colour with alpha 0x66, so the pressed image is darkened by a semi-transparent
        // black.
        pressedColor = 0x66000000
        percent = 100
        needsRedraw = true
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    override fun setPressed(pressed: Boolean) {
        // Changes the filter only when the state flips, not on every repeated call with the same
        // state.
        if (isPressed != pressed) {
            if (pressed) {
                setColorFilter(pressedColor)
            } else {
                clearColorFilter()
            }
        }
        super.setPressed(pressed)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Non-short-circuit or evaluates both sides; a null desc counts as empty.
        if ((drawable == null) or (desc?.isEmpty() ?: true)) {
            return
        }
        ensureTempBuffers()
        canvas.save()
        // 设置遮罩
        mTempCanvas.save()
        if (imageMatrix != null) {
            mTempCanvas.concat(imageMatrix)
        }
        // Cleared each frame because the same bitmap is reused between draws.
        mTempBitmap.eraseColor(Color.TRANSPARENT)
        drawable.draw(mTempCanvas)
        // The image matrix is undone here, so the band lies along the view's bottom edge.
        mTempCanvas.restore()
        // SRC_IN paints only where the drawable already left pixels, so transparent areas stay
        // clear; at density 2 on a 100px tall view the band covers rows 68 to 100.
        mTempCanvas.drawRect(0f, height.toFloat() - FLAG_RECT_HEIGHT, width.toFloat(), height.toFloat(), tintPaint)

        // 画自身
        canvas.drawBitmap(mTempBitmap, 0f, 0f, null)
        // Centred horizontally, with the baseline raised by the text's measured height; for width
        // 200 and text 60 wide, x is 70.
        canvas.drawText(desc!!, (width - textRect.width()).toFloat() / 2f, height.toFloat() - textRect.height(), textPaint)

        canvas.restore()
    }

    private fun ensureTempBuffers() {
        // Runs on first draw or after onSizeChanged set the flag; the bitmap matches the view
        // size, not the drawable's.
        if (needsRedraw && this.drawable != null) {
            val bounds = drawable.bounds
            val maxside = Math.max(bounds.width(), bounds.height())
            // For maxside 100 this gives about 41.4, so the rect spans roughly -41.4 to 141.4 on
            // both axes.
            val radius = Math.sqrt(2.0).toFloat() * maxside - maxside
            arcRect = RectF(-radius, -radius, maxside.toFloat() + radius, maxside.toFloat() + radius)
            mTempBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            mTempCanvas = Canvas(mTempBitmap)
            needsRedraw = false
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w != oldw || h != oldh) {
            needsRedraw = true
        }
    }

    fun setPercent(percent: Int) {
        this.percent = percent
        invalidate()
    }

    /**
     * textRect keeps its old bounds when desc is null or empty; onDraw skips the label then
     * anyway.
     */
    fun setDesc(desc: String?) {
        this.desc = desc
        invalidate()
        if (desc?.isEmpty() ?: true) {
            return
        }
        textPaint.getTextBounds(desc!!, 0, desc.length, textRect)
    }

}
