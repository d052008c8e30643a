/*
 * Coordinates the drag-time animations of a pager of DragGridView pages, an action bar and a menu
 * view, and tracks which of three action items is highlighted. startDrag shrinks the pager to 92%,
 * slides the action bar in from -actionOffset and fades the menu out. endDrag reverses this, then
 * bounces the current grid and calls statusListener.onConfirm. activatePage, onPageChanged,
 * slideInPager, collapse and dismissWithOffset move the pager vertically and update the highlight
 * through currentPosition. When those animations end, hitRect and each item's bounds are
 * re-measured so later hit tests use the settled layout.
 */
package com.multi.space

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Bitmap
import android.graphics.Rect
import android.support.v4.view.ViewPager
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import com.multi.space.model.CellItem
import com.multi.space.util.DisplayUtils
import com.multi.space.view.grid.DragGridView

/**
 * Singleton that drives the drag action bar, the pager's scale and translation, and which action
 * item is selected. bindViews must run before any other method, because the views are lateinit and
 * throw until they are set.
 */
class ActionPagerController {

    private lateinit var viewPager: ViewPager
    private lateinit var actionView: View
    private lateinit var menuView: View

    /**
     * Told onCancel when a drag starts and onConfirm when the end-drag animation finishes; being
     * lateinit, startDrag or endDrag before assignment throws.
     */
    lateinit var statusListener: ActionCallback
    /**
     * Filled from the dragged grid's childVisibleRect on the first startDrag and kept afterwards,
     * because it is only assigned while null.
     */
    var visibleRects: SparseArray<Rect> ?= null
    var screenshot: Bitmap?= null

    /**
     * Hit rect of the action view
     */
    val hitRect= Rect()

    /**
     * Index into actionItems of the highlighted item: 0 is shortcut, 1 rename and 2 uninstall, by
     * the order bindViews adds them.
     */
    private var currentPosition= 0
    /**
     * Set by startDrag; no method here sets it back to false.
     */
    var dragging= false

    /**
     * Positions passed to activatePage and onPageChanged index straight into this list, so they
     * must be 0 to 2 once bindViews has run.
     */
    val actionItems= ArrayList<ItemSelectionHelper>()

    companion object {
        // The hidden action bar sits this far above its resting place, animating between
        // -actionOffset and 0; 55 dp is converted once on first companion access, which needs
        // App.instance to exist.
        val actionOffset= DisplayUtils.dpToPx(App.instance.applicationContext, 55f).toFloat()
        // Downward pager shift used while an action page is active: 40 dp.
        val pagerOffset= DisplayUtils.dpToPx(App.instance.applicationContext, 40f).toFloat()
        private val INSTANCE by lazy { ActionPagerController() }
        val instance: ActionPagerController
            get() {
                return INSTANCE
            }
    }

    /**
     * Restores the dragged cell and slides the pager back to translationY 0 over 300 ms.
     * DesktopManager removes the item at once rather than after the animation.
     */
    fun removeApp(cellItem: CellItem) {
        getCurrentGridView().setMobileHidden(false)
        ObjectAnimator.ofFloat(viewPager, "translationY", viewPager.translationY, 0f).apply {
            duration= 300
            start()
        }
        DesktopManager.removeApp(cellItem)
    }

    /**
     * Same reset as removeApp without removing anything.
     */
    fun showPager() {
        getCurrentGridView().setMobileHidden(false)
        ObjectAnimator.ofFloat(viewPager, "translationY", viewPager.translationY, 0f).apply {
            duration= 300
            start()
        }
    }

    /**
     * Cancels any pending status first, then runs four animators together for 300 ms.
     */
    fun startDrag(gridView: DragGridView) {
        statusListener.onCancel()
        dragging= true
        val actionAnimator= ObjectAnimator.ofFloat(actionView, "translationY", - actionOffset, 0f).apply {
            interpolator= DecelerateInterpolator()
        }
        val scaleXAnimator= ObjectAnimator.ofFloat(viewPager, "scaleX", 1f, 0.92f)
        val scaleYAnimator= ObjectAnimator.ofFloat(viewPager, "scaleY", 1f, 0.92f)
        val fadeOutAnimator= ObjectAnimator.ofFloat(menuView, "alpha", 1f, 0f)
        AnimatorSet().apply {
            play(scaleXAnimator).with(scaleYAnimator).with(actionAnimator).with(fadeOutAnimator)
            duration= 300
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {

                    if (visibleRects== null) {
                        visibleRects= gridView.childVisibleRect
                    }

                    // Shown at the start so the bar is seen sliding in rather than appearing at
                    // the end.
                    actionView.visibility= View.VISIBLE
                }
                override fun onAnimationEnd(animation: Animator) {
                    // Measured only once the animation has ended, since translationY is still
                    // changing before then and the rect would be stale.
                    actionView.getHitRect(hitRect)
                    for (item in actionItems) {
                        item.measureBounds()
                    }
                }
            })
            start()
        }
    }

    /**
     * Mirror of startDrag. onConfirm fires only after the 300 ms animation ends, once the action
     * view is hidden and the current grid has bounced.
     */
    fun endDrag() {
        val actionAnimator= ObjectAnimator.ofFloat(actionView, "translationY", 0f, - actionOffset).apply {
            interpolator= AccelerateInterpolator()
        }
        val scaleXAnimator= ObjectAnimator.ofFloat(viewPager, "scaleX", 0.92f, 1f)
        val scaleYAnimator= ObjectAnimator.ofFloat(viewPager, "scaleY", 0.92f, 1f)
        val fadeInAnimator= ObjectAnimator.ofFloat(menuView, "alpha", 0f, 1f)
        AnimatorSet().apply {
            play(scaleXAnimator).with(scaleYAnimator).with(actionAnimator).with(fadeInAnimator)
            duration= 300
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    actionView.visibility= View.INVISIBLE
                    (viewPager.findViewWithTag(viewPager.currentItem) as DragGridView).bounceAll()
                    statusListener.onConfirm()
                }
            })
            start()
        }
    }

    /**
     * Looks up the three action groups inside rootView and rebuilds actionItems. The clear keeps a
     * repeated bind from appending duplicates.
     */
    fun bindViews(viewpager: ViewPager, rootView: ViewGroup, menu: View) {
        this.menuView= menu
        this.viewPager= viewpager
        this.actionView= rootView
        actionView.apply {
            val delRoot= findViewById<View>(R.id.action_uninstall_root)
            val delIcon= findViewById<View>(R.id.action_uninstall_icon)
            val delText= findViewById<View>(R.id.action_uninstall_name)
            val renRoot= findViewById<View>(R.id.action_rename_root)
            val renIcon= findViewById<View>(R.id.action_rename_icon)
            val renText= findViewById<View>(R.id.action_rename_name)
            val shrRoot= findViewById<View>(R.id.action_shortcut_root)
            val shrIcon= findViewById<View>(R.id.action_shortcut_icon)
            val shrText= findViewById<View>(R.id.action_shortcut_name)
            actionItems.clear()
            actionItems.add(ItemSelectionHelper(shrRoot, shrIcon, shrText))
            actionItems.add(ItemSelectionHelper(renRoot, renIcon, renText))
            actionItems.add(ItemSelectionHelper(delRoot, delIcon, delText))
        }
    }

    /**
     * Slides the pager back to 0 and unhighlights the current item; the action bar is left where
     * it is.
     */
    fun collapse() {
        AnimatorSet().apply {
            duration= 300
            val pagerAnimator= ObjectAnimator.ofFloat(viewPager, "translationY", viewPager.translationY, 0f)
            actionItems[currentPosition].setSelected(false)
            playTogether(pagerAnimator)
            start()
        }
    }

    /**
     * Hides the action bar and moves the pager relative to its current translation: with
     * translationY 40 and offset -40 it ends at 0. The action view becomes invisible after the 300
     * ms animation.
     */
    fun dismissWithOffset(offset: Int) {
        val actionAnimator= ObjectAnimator.ofFloat(actionView, "translationY", actionView.translationY, - actionOffset)
        actionItems[currentPosition].setSelected(false)
        val translateAnimator= ObjectAnimator.ofFloat(viewPager, "translationY", viewPager.translationY, viewPager.translationY + offset)
        AnimatorSet().apply {
            duration= 300
            playTogether(actionAnimator, translateAnimator)
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    actionView.visibility= View.INVISIBLE
                }
            })
            start()
        }
    }

    /**
     * Animates the pager from pagerOffset back to 0 and dims the current grid's view to alpha 0.2,
     * re-measuring bounds at the end.
     */
    fun slideInPager() {
        val translateAnimator= ObjectAnimator.ofFloat(viewPager, "translationY", pagerOffset, 0f)
        actionItems[currentPosition].setSelected(false)
        AnimatorSet().apply {
            duration= 300
            playTogether(translateAnimator)
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    getCurrentGridView().setGridAlpha(0.2f)
                }
                override fun onAnimationEnd(animator: Animator?) {
                    for (item in actionItems) {
                        item.measureBounds()
                    }
                    actionView.getHitRect(hitRect)
                }
            })
            start()
        }
    }

    /**
     * Relies on each page view being tagged with its pager index.
     */
    private fun getCurrentGridView(): DragGridView {
        return viewPager.findViewWithTag(viewPager.currentItem)
    }

    /**
     * Applies the alpha only when getViewForId returns a view.
     */
    fun DragGridView.setGridAlpha(alpha: Float) {
        getViewForId()?.apply {
            setAlpha(alpha)
        }
    }

    /**
     * Records the position, highlights that item and pushes the pager down by pagerOffset while
     * hiding the current grid's view (alpha 0). For example, position 2 highlights the uninstall
     * item.
     */
    fun activatePage(position: Int) {
        currentPosition= position
        val translateAnimator= ObjectAnimator.ofFloat(viewPager, "translationY", 0f, pagerOffset)
        actionItems[position].setSelected(true)
        AnimatorSet().apply {
            duration= 300
            playTogether(translateAnimator)
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    getCurrentGridView().setGridAlpha(0f)
                }
                override fun onAnimationEnd(animation: Animator) {
                    for (item in actionItems) {
                        item.measureBounds()
                    }
                    actionView.getHitRect(hitRect)
                }
            })
            start()
        }
    }

    /**
     * Moves the highlight from the old index to the new one only on a change, so a repeated
     * position does nothing.
     */
    fun onPageChanged(position: Int) {
        if (position!= currentPosition) {
            val old= currentPosition
            currentPosition= position
            actionItems[old].setSelected(false)
            actionItems[currentPosition].setSelected(true)
        }
    }
}
