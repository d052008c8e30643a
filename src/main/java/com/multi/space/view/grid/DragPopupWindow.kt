/*
 * Shows a full-screen transparent popup holding a copy of a dragged grid cell's drawable, moves
 * that copy with the finger and maps where it is released onto the action pages of
 * ActionPagerController. show() must run first to record the copy's start position and the touch
 * reference point. onDrag then updates the translation and tracks hover state and a target index,
 * and handleDrop turns that index into a shortcut, a rename or the uninstall panel. The cancel and
 * uninstall buttons in that panel end the flow by dismissing the popup, the uninstall one only
 * after an explosion animation.
 */
package com.multi.space.view.grid

import android.annotation.SuppressLint
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.multi.space.ActionPagerController
import com.multi.space.App
import com.multi.space.DesktopManager
import com.multi.space.R
import com.multi.space.model.AppItem
import com.multi.space.model.CellItem
import com.multi.space.util.DisplayUtils
import com.multi.space.events.AnalyticsLogger
import com.multi.space.view.explosion.ExplosionField
import java.io.File

@SuppressLint("InflateParams")
class DragPopupWindow(
    val context: Context,
    cellDrawable: BitmapDrawable,
    val cellItem: CellItem,
    private val page: Int
) : PopupWindow(context) {

    private val appItem: AppItem = cellItem.getAppItem()

    /**
     * Start position of the image copy in popup coordinates, set by show().
     */
    private var originX: Float = 0f
    private var originY: Float = 0f

    /**
     * Reference touch point passed to show(); onDrag measures finger movement from it.
     */
    private var touchOffsetX: Float = 0f
    private var touchOffsetY: Float = 0f
    /**
     * Index of the action item last hit by the centre of the copy, or -1 when there is none.
     */
    private var targetIndex = -1
    /**
     * True while the drag is over the action area; decides whether a hit activates a page or only
     * changes it.
     */
    private var hovering: Boolean = false
    private var uninstallStarted: Boolean = false

    fun isUninstallStarted(): Boolean {
        return uninstallStarted
    }

    fun setUninstallStarted(uninstallStarted: Boolean) {
        this.uninstallStarted = uninstallStarted
    }

    /**
     * These lazy lookups resolve against contentView on first access, so they work only after init
     * has assigned it.
     */
    val dragImageView: ImageView by lazy {
        contentView.findViewById<ImageView>(R.id.img_drag)
    }
    val deleteImageView: ImageView by lazy {
        contentView.findViewById<ImageView>(R.id.img_icon_delete)
    }
    val deleteTips: TextView by lazy {
        contentView.findViewById<TextView>(R.id.tv_delete_tips)
    }

    val deleteRoot: View by lazy {
        contentView.findViewById<View>(R.id.ll_delete_view)

    }

    init {
        // A full-screen, unclipped window with a transparent background, so the copy can be drawn
        // anywhere over the screen.
        isClippingEnabled = false
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val view = LayoutInflater.from(context)
            .inflate(R.layout.layout_pop_window_drag, null)
        // This must come before any use of the lazy view properties, which all read contentView.
        contentView = view

        // Cancel restores the action pager and closes the popup without removing the app.
        contentView.findViewById<View>(R.id.btn_cancel).setOnClickListener {
            ActionPagerController.instance.showPager()
            dismiss()
        }

        contentView.findViewById<View>(R.id.btn_uninstall).setOnClickListener {
            // The flag ensures repeated taps start removeApp and the explosion only once.
            if (!isUninstallStarted()) {
                setUninstallStarted(true)
                ActionPagerController.instance.removeApp(cellItem)
                // The explosion view covers the whole content and animates deleteImageView; the
                // popup is dismissed only when that animation ends.
                val explosionField = ExplosionField(context)
                explosionField.setAnimatorListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        dismiss()
                    }
                })
                (contentView as ViewGroup).addView(explosionField, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                explosionField.explode(deleteImageView)
            }
        }
        dragImageView.setImageDrawable(cellDrawable)
    }


    fun onDrag(event: MotionEvent) {
        // Example: originX 100, touchOffsetX 300 and rawX 340 give translationX 140, so the copy
        // moves exactly as far as the finger has moved past the reference point.
        dragImageView.translationX = originX + event.rawX - touchOffsetX
        dragImageView.translationY = originY + event.rawY - touchOffsetY
        val dragRect = Rect()
        // getHitRect includes the translation just set, so dragRect is the copy's current box in
        // its parent's coordinates.
        dragImageView.getHitRect(dragRect)
        // Dragged away from the action area while hovering: reset the hover state
        if (!Rect.intersects(ActionPagerController.instance.hitRect, dragRect)
            && hovering
        ) {
            targetIndex = -1
            hovering = false
            ActionPagerController.instance.slideInPager()
            return
        }
        val actionItems = ActionPagerController.instance.actionItems
        // targetIndex changes only on a hit, so the last target is kept until the drag leaves
        // the area.
        var hitIndex = -1
        // Only the centre of the copy is tested, and the first item containing it wins.
        for ((index, item) in actionItems.withIndex()) {
            if (item.bounds.contains(dragRect.centerX(), dragRect.centerY())) {
                hitIndex = index
                break;
            }
        }
        if (hitIndex != -1) {
            // Entering the area from outside activates the hit page. Further hits while hovering
            // only switch pages, and they are reported even when the index is unchanged.
            if (hovering) {
                ActionPagerController.instance.onPageChanged(hitIndex)
            } else {
                hovering = true
                ActionPagerController.instance.activatePage(hitIndex)
            }
            targetIndex = hitIndex
        }

    }

    override fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int) {
        super.showAtLocation(parent, gravity, x, y)
    }


    fun handleDrop(): Boolean {
        // Only index 2 returns true, after showing the uninstall panel. Shortcut and rename return
        // false, like a drop outside any action, and a drop with targetIndex -1 does nothing.
        if (hovering) {

            if (targetIndex == 2) {
                AnalyticsLogger.logShow("show_uninstall")
                showDeleteArea()
                return true
            } else if (targetIndex == 1) {
                AnalyticsLogger.logShow("show_rename")
                renameApp()
            } else if (targetIndex == 0) {
                AnalyticsLogger.logShow("show_shortcut")
                createShortcut()
            }
        }
        return false
    }

    private fun createShortcut() {
        DesktopManager.createShortcut(appItem)
        ActionPagerController.instance.collapse()
    }

    private fun renameApp() {
        ActionPagerController.instance.collapse()
        DesktopManager.renameApp(appItem, page)
    }

    fun showDeleteArea() {
        deleteRoot.visibility = View.VISIBLE
        dragImageView.visibility = View.INVISIBLE
        deleteTips.text = context.getString(R.string.uninstall, appItem.label)
        // The icon source is chosen in order: the loaded drawable, then the icon file through
        // Glide with the default image as placeholder and on error, then the default resource.
        if (appItem.icon != null) {
            deleteImageView.setImageDrawable(appItem.icon)
        } else if (appItem.iconPath != null && appItem.iconPath!!.isNotEmpty()) {
            Glide.with(App.instance).load(File(appItem.iconPath)).apply(
                RequestOptions.placeholderOf(R.mipmap.ic_icon_default)
                    .error(R.mipmap.ic_icon_default)
            ).into(deleteImageView)
        } else {
            deleteImageView.setImageResource(R.mipmap.ic_icon_default)
        }
        // The height of the panel's inner layout is passed so the pager is dismissed by that
        // offset.
        val dragHeight = deleteRoot.findViewById<View>(R.id.ll_delete).height
        ActionPagerController.instance.dismissWithOffset(dragHeight)
    }

    fun show(dragView: View, offsetX: Float, offsetY: Float) {
        // The popup is shown first so the overlay exists before the copy is positioned over
        // dragView.
        showAtLocation(dragView, Gravity.NO_GRAVITY, 0, 0)
        val dragRect = Rect()
        dragView.getGlobalVisibleRect(dragRect)
        touchOffsetX = offsetX
        touchOffsetY = offsetY
        originX = dragRect.left.toFloat()
        // Global visible coordinates include the status bar, so its height is subtracted here;
        // animateTo adds it back.
        originY = dragRect.top.toFloat() - DisplayUtils.getStatusBarHeight(true)
        dragImageView.translationX = originX
        dragImageView.translationY = originY
        animateScaleUp()
    }

    fun animateTo(rect: Rect, listener: Animator.AnimatorListener) {
        val dragRect = Rect()
        dragImageView.getHitRect(dragRect)
        // Adds back the status bar height removed in show(), matching the global coordinates that
        // show() started from.
        dragRect.offset(0, DisplayUtils.getStatusBarHeight(true))
        val dragCenterX = dragRect.centerX()
        val dragCenterY = dragRect.centerY()
        val dropCenterX = rect.centerX()
        val dropCenterY = rect.centerY()
        // Example: a copy centre of (150, 400) and a rect centre of (200, 380) give dx 50 and dy
        // -20. The copy slides from its current translation 50 right and 20 up and lands centred
        // on rect.
        val dx = dropCenterX - dragCenterX
        val dy = dropCenterY - dragCenterY
        val fromX = dragImageView.translationX
        val toX = dx + dragImageView.translationX
        val fromY = dragImageView.translationY
        val toY = dy + dragImageView.translationY
        animateMove(fromX, toX, fromY, toY, listener)
    }

    private fun animateScaleUp() {

        contentView?.let {
            // Enlarges the copy to 110% over 300 ms to mark the pickup; animateMove later shrinks
            // it from that same 1.1 back to 1.0.
            val scaleXAnim = ObjectAnimator.ofFloat(dragImageView, "scaleX", 1f, 1.1f)
            val scaleYAnim = ObjectAnimator.ofFloat(dragImageView, "scaleY", 1f, 1.1f)
            val set = AnimatorSet()
            set.duration = 300
            set.play(scaleXAnim).with(scaleYAnim)
            set.start()
        }
    }

    private fun animateMove(
        fromX: Float,
        toX: Float,
        fromY: Float,
        toY: Float,
        animatorListener: Animator.AnimatorListener
    ) {
        // The scale-down and the slide run together for 300 ms. The caller's listener is attached
        // to the whole set, so its end callback fires once both have finished.
        contentView?.let {
            val set = AnimatorSet()
            val scaleXAnim = ObjectAnimator.ofFloat(dragImageView, "scaleX", 1.1f, 1.0f)
            val scaleYAnim = ObjectAnimator.ofFloat(dragImageView, "scaleY", 1.1f, 1.0f)
            val translateXAnim = ObjectAnimator.ofFloat(dragImageView, "translationX", fromX, toX)
            val translateYAnim = ObjectAnimator.ofFloat(dragImageView, "translationY", fromY, toY)

            set.duration = 300
            set.play(scaleXAnim).with(scaleYAnim)
                .with(translateXAnim)
                .with(translateYAnim)
            set.addListener(animatorListener)
            set.start()
        }
    }

}
