/*
 * Implements drag-to-reorder for a grid whose adapter also implements DragCallback. A drag starts
 * only through beginDrag, which shows a floating DragPopupWindow holding a bitmap of the cell and
 * dims the cell itself. While the shared dragging flag in ActionPagerController is set, move
 * events feed the popup and a target search that compares the finger's travel with the
 * neighbouring cells. A delayed CheckRunnable confirms a candidate before the adapter swaps or
 * moves items, and a pre-draw listener then slides the displaced cells and moves the dimming to
 * the view now holding the dragged item. On release the popup either handles the drop itself or
 * flies back to the cell, and endDrag clears the flag and leaves edit mode.
 */
package com.multi.space.view.grid

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.TargetApi
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.util.SparseArray
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.GridView
import com.multi.space.ActionPagerController
import com.multi.space.model.CellItem
import java.util.LinkedList
import java.util.Locale

/**
 * Positions here are in the grid's own coordinates (MotionEvent x/y and child left/top), except
 * the raw down point handed to the popup. The adapter is cast to DragCallback on every access, so
 * any other adapter makes drag, move and column lookups throw.
 */
class DragGridView : GridView {

    private var dragListener: DragListener? = null
    private var editModeListener: EditModeListener? = null
    /**
     * The dragged cell's rect at drag start, in grid coordinates; its center plus the finger's
     * travel gives the drag center used by findDropTarget.
     */
    private var dragBounds: Rect? = null
    private var dragView: DragPopupWindow? = null

    /**
     * Travel already used up by applied reorders. Each onReorder adds the target's delta here
     * while applyDropTarget moves downX/downY to the current point, so offset plus (move minus
     * down) stays the whole travel since the drag began. Example: down at x=100, reorder applied
     * at x=180 adds 80; with the finger at 230 the sum is 80 + (230 - 180) = 130.
     */
    private var offsetY = 0
    private var offsetX = 0
    private var downRawX = 0f
    private var downRawY = 0f
    /**
     * Touch-down point in view coordinates, -1 until the first ACTION_DOWN; applyDropTarget resets
     * it to the latest move point after each reorder.
     */
    private var downY = none
    private var downX = none
    private var moveY = none
    private var moveX = none
    /**
     * Margin in pixels that the drag center must pass beyond a straight neighbour's near edge; it
     * stays 0 here, so reaching the edge is enough.
     */
    private var edgeThreshold = 0
    /**
     * scrolling is set while the popup flies back and animating while a shift or bounce set runs;
     * refreshEnabled disables the grid whenever either one holds.
     */
    private var scrolling = false
    private var animating = false

    private var scrollListener: AbsListView.OnScrollListener? = null
    private var dropListener: DropListener? = null

    private var itemClickListener: AdapterView.OnItemClickListener? = null

    /**
     * The superclass only ever holds this forwarder, and it reads itemClickListener at click time,
     * so passing null turns clicks into no-ops instead of removing the handler.
     */
    private val clickForwarder: AdapterView.OnItemClickListener =
        object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                itemClickListener?.onItemClick(parent, view, position, id)
            }
        }

    /**
     * Ids of the visible, draggable cells other than the dragged one; these are the only
     * candidates findDropTarget examines, so it must be rebuilt whenever positions change.
     */
    private val itemIds = ArrayList<Long>()

    /**
     * The drag flag lives in the shared ActionPagerController, not in this view; this class clears
     * it in endDrag but never sets it.
     */
    fun isDragging(): Boolean = ActionPagerController.instance.dragging

    private val columnCount: Int
        get() = adapterInterface.getColumnCount()

    private val adapterInterface: DragCallback
        get() = adapter as DragCallback

    /**
     * Adapter id of the dragged cell, or -1 when no drag is tracked. Views are found by this id
     * because the cell's position changes with every reorder.
     */
    private var mobileItemId = none.toLong()
    /**
     * Pointer that owns the gesture; -1 once it ends, which sends later ACTION_MOVE events
     * straight to GridView.
     */
    private var activePointerId = none

    /**
     * One reusable runnable confirms a pending target after a delay; scheduleCheck and
     * clearPendingCheck remove its queued run before changing its target.
     */
    var checkRunnable = CheckRunnable()

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init(context)
    }

    override fun setOnScrollListener(scrollListener: AbsListView.OnScrollListener) {
        this.scrollListener = scrollListener
        super.setOnScrollListener(scrollListener)
    }

    fun setOnDropListener(dropListener: DropListener) {
        this.dropListener = dropListener
    }

    fun setOnDragListener(dragListener: DragListener) {
        this.dragListener = dragListener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * position is the adapter position of itemView.
     */
    fun beginDrag(position: Int, itemView: View) {
        // Stops ancestors from intercepting the rest of the gesture, so moves keep reaching
        // onTouchEvent; they reach the popup only while the controller's dragging flag is set,
        // which this method does not set.
        requestDisallowInterceptTouchEvent(true)
        beginDragAt(position, itemView)
        editModeListener?.onEditModeChange(true)
    }

    fun setOnEditModeChangeListener(editModeChangeListener: EditModeListener) {
        this.editModeListener = editModeChangeListener
    }

    override fun setOnItemClickListener(listener: AdapterView.OnItemClickListener?) {
        this.itemClickListener = listener
        super.setOnItemClickListener(clickForwarder)
    }

    fun init(context: Context) {
    }

    /**
     * Notifies the drag listener before the adapter moves the item. The adapter may return
     * remapped origin and target positions, or null to keep the requested ones.
     */
    private fun requestMove(originalPosition: Int, newPosition: Int): Position? {
        this@DragGridView.dragListener?.onSwap(originalPosition, newPosition)
        return adapterInterface.moveItem(originalPosition, newPosition)
    }

    /**
     * Same notification as requestMove, but the adapter exchanges the two items in place and
     * returns nothing.
     */
    private fun swapItems(originalPosition: Int, newPosition: Int) {
        this@DragGridView.dragListener?.onSwap(originalPosition, newPosition)
        adapterInterface.swapItems(originalPosition, newPosition)
    }

    /**
     * dragBounds is overwritten here, so each drag measures its center from where this cell sat
     * when the drag began.
     */
    private fun createDragDrawable(view: View): BitmapDrawable {
        val width = view.width
        val height = view.height
        val top = view.top
        val left = view.left
        val bitmap = captureView(view)
        val drawable = BitmapDrawable(resources, bitmap)
        dragBounds = Rect(left, top, width + left, height + top)
        drawable.setBounds(dragBounds)
        return drawable
    }

    /**
     * Clearing the pressed state first keeps the touch highlight out of the snapshot, and the view
     * stays unpressed afterwards. A view with zero width or height makes createBitmap throw.
     */
    private fun captureView(view: View): Bitmap {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        view.isPressed = false
        view.draw(canvas)
        return bitmap
    }

    /**
     * Only the visible range is scanned, so cells scrolled off screen can never become targets.
     * When the dragged id has no view, mobilePosition is -1 and no position is skipped for it.
     */
    private fun collectIds(mobileColumnId: Long) {
        itemIds.clear()

        val mobilePosition = getPositionForId(mobileColumnId)
        val first = firstVisiblePosition
        val last = lastVisiblePosition

        for (position in first..last) {
            if (mobilePosition == position) continue
            if (!adapterInterface.canDrag(position)) continue
            val id = getItemIdAt(position)
            itemIds.add(id)
        }
    }

    /**
     * Returns -1 when the cell with that id has no attached view.
     */
    fun getPositionForId(id: Long): Int {
        val view = getViewForId(id)
        return if (view == null) none else getPositionForView(view)
    }

    /**
     * Linear scan mapping child index i to adapter position firstVisiblePosition + i; the count
     * check skips children past the adapter's end. With the default id it finds the dragged cell,
     * and it returns null when no drag is tracked or that cell is off screen.
     */
    fun getViewForId(id: Long = mobileItemId): View? {
        for (i in 0 until childCount) {
            val position = firstVisiblePosition + i
            if (position < adapter.count) {
                val itemId = adapter.getItemId(position)
                if (itemId == id) {
                    return getChildAt(i)
                }
            }
        }
        return null
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Positions are recorded for every event, but while a drag is active each event is
        // consumed below so GridView neither scrolls nor fires item clicks.
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                // The view-local point feeds target finding; the raw screen point is where the
                // popup first appears.
                downX = event.x.toInt()
                downY = event.y.toInt()
                downRawX = event.rawX
                downRawY = event.rawY
                activePointerId = event.getPointerId(0)
            }
            MotionEvent.ACTION_MOVE -> {
                if (activePointerId == none) {
                    return super.onTouchEvent(event)
                }

                // Follows the pointer that went down first, even after other fingers join.
                val pointerIndex = event.findPointerIndex(activePointerId)

                moveY = event.getY(pointerIndex).toInt()
                moveX = event.getX(pointerIndex).toInt()

                if (isDragging()) {
                    // The popup follows the finger only while it is showing, but the target search
                    // runs on every move of a drag.
                    dragView?.takeIf { it.isShowing }?.onDrag(event)
                    updateDropTarget()
                }
            }
            MotionEvent.ACTION_UP -> {
                endTouch()
                // The flag is read after endTouch has run its drop handling and called the
                // controller's endDrag.
                if (isDragging()) {
                    dropListener?.onDrop()
                }
            }
            MotionEvent.ACTION_POINTER_UP -> {
                // Kotlin infix calls bind left to right, so this is (action and mask) shr shift,
                // the index of the pointer that went up.
                val pointerIndex =
                    event.action and MotionEvent.ACTION_POINTER_INDEX_MASK shr MotionEvent.ACTION_POINTER_INDEX_SHIFT
                val pointerId = event.getPointerId(pointerIndex)

                // Lifting a secondary finger leaves the drag alone; only losing the tracked
                // pointer ends the gesture.
                if (pointerId == activePointerId) {
                    endTouch()
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                // A cancel dismisses the popup at once, without the drop handling or return flight
                // that endTouch performs.
                cancelDrag()
                if (isDragging()) {
                    dropListener?.onDrop()
                }
            }
        }

        if (isDragging()) {
            return true
        }

        return super.onTouchEvent(event)
    }

    /**
     * Order matters: createDragDrawable sets dragBounds, which findDropTarget reads on the next
     * move, and the id must be recorded before collectIds so the dragged cell is left out of the
     * candidates.
     */
    private fun beginDragAt(position: Int, mobileView: View) {
        offsetY = 0
        offsetX = 0

        mobileItemId = adapter.getItemId(position)

        val dragDrawable = createDragDrawable(mobileView)
        val cellItem = adapter.getItem(position) as CellItem

        // tag must hold a non-null Int and the item must be a CellItem, or the casts throw.
        val page = tag as Int
        dragView = DragPopupWindow(context, dragDrawable, cellItem, page)
        dragView!!.show(mobileView, downRawX, downRawY)

        // Dims the original cell shortly after the popup shows, leaving it faintly visible, unless
        // the drag has already ended.
        postDelayed(object : Runnable {
            override fun run() {
                if (isDragging()) mobileView.setAlpha(0.1f)
            }
        }, 100)

        collectIds(mobileItemId)

        dragListener?.onDragStarted(position)
    }

    /**
     * Global visible rect of each attached child, keyed by child index rather than by adapter
     * position.
     */
    val childVisibleRect: SparseArray<Rect>
        get() {
            val parentRects = SparseArray<Rect>(12)
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                val rect = Rect()
                child.getGlobalVisibleRect(rect)
                parentRects.put(i, rect)
            }

            return parentRects
        }

    private fun endTouch() {
        // A popup that is missing or not showing counts as no drop.
        val dropPerformed = dragView?.takeIf { it.isShowing }?.handleDrop() ?: false
        activePointerId = none

        if (isDragging()) {
            if (dropPerformed) {
                // The popup handled the drop, so it, the dimmed cell and the tracked id are left
                // for it; only the flag and edit mode are cleared.
                endDrag(false)
            } else {
                // Without a drop the snapshot flies back to the cell's current slot, found by id
                // because the position may have changed during the drag.
                val childView = getViewForId(mobileItemId)
                val child = dragView

                if (childView != null && child != null && child.isShowing) {

                    // The rect list is indexed by adapter position and must hold an entry for it,
                    // or the !! or the index lookup throws.
                    val rects = ActionPagerController.instance.visibleRects

                    val position = getPositionForView(childView)
                    child.animateTo(rects!![position], object : AnimatorListenerAdapter() {
                        override fun onAnimationStart(animation: Animator) {
                            // The grid stays disabled during the flight; the popup is dismissed
                            // and the cell restored only when it lands.
                            scrolling = true
                            refreshEnabled()
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            scrolling = false
                            refreshEnabled()
                            endDrag(true)
                        }
                    })
                }
            }

            // Runs at once, before any return flight has finished.
            ActionPagerController.instance.endDrag()

        } else {
            // The gesture ended with no drag active; this still clears the pointer and any
            // leftover popup.
            cancelDrag()
        }
    }

    /**
     * Whether hiding or showing, the drag tracking is cleared at the end, so later getViewForId
     * calls with the default id find nothing.
     */
    fun setMobileHidden(hidden: Boolean) {
        val mobileView = getViewForId()
        if (mobileView != null) {
            if (!hidden) {
                mobileView.alpha = 1f
            } else {
                mobileView.alpha = 0f

                // Show the view again on the next frame
                viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        viewTreeObserver.removeOnPreDrawListener(this)
                        mobileView.alpha = 1f
                        return true
                    }
                })
            }
        }

        itemIds.clear()

        mobileItemId = none.toLong()
    }

    /**
     * With dismissPopup false the popup, the dimmed cell and the tracked id are kept; the dragging
     * flag and edit mode are cleared either way.
     */
    private fun endDrag(dismissPopup: Boolean) {
        val mobileView = getViewForId(mobileItemId)
        if (dismissPopup) {
            // Posted so the dismissal happens after the current touch event or animation callback
            // returns.
            post(object : Runnable {
                override fun run() {
                    dragView?.apply {
                        dismiss()
                        dragView = null
                    }
                }
            })

            mobileView?.setAlpha(1f)
            itemIds.clear()
            mobileItemId = none.toLong()
        }
        ActionPagerController.instance.dragging = false
        editModeListener?.onEditModeChange(false)
    }

    private fun refreshEnabled() {
        isEnabled = !scrolling && !animating
    }

    /**
     * Clearing the pointer means moves that arrive before the next ACTION_DOWN skip the drag code.
     */
    private fun cancelDrag() {
        activePointerId = none
        endDrag(true)
    }

    fun applyDropTarget(target: DropTarget) {
        val originPosition = target.rawPos
        var newPosition = target.targetPos
        val dx = target.deltaX
        val dy = target.deltaY
        val mobileView = target.mobileView

        // The target's delta is added to offsetX/offsetY in onReorder, so moving the origin here
        // keeps the total travel the same once that runs.
        downY = moveY
        downX = moveX

        collectIds(mobileItemId)

        // When canDrop holds, the adapter swaps the two items in place and no shift animation plays.
        // Otherwise the adapter may remap both positions and the neighbours are animated.
        val swapInPlace = adapterInterface.canDrop(newPosition)

        // Stays the raw position unless the adapter remaps it.
        var fromPosition = originPosition

        if (swapInPlace) {
            swapItems(originPosition, newPosition)
        } else {
            val moved = requestMove(originPosition, newPosition)
            if (moved != null) {
                fromPosition = moved.originalPosition
                newPosition = moved.targetPosition
            }
        }

        // The adapter change has not been laid out yet, so ReorderAnimator waits for the next
        // pre-draw pass before touching any view.
        val reorderAnimator = ReorderAnimator(dx, dy, mobileView, !swapInPlace)
        reorderAnimator.scheduleMove(fromPosition, newPosition)
    }

    /**
     * Returns null when the finger is over no cell or no candidate has been crossed.
     */
    fun findDropTarget(): DropTarget? {
        var target: DropTarget? = null

        val deltaX = moveX - downX
        val deltaY = moveY - downY

        // Example: bounds center x 150, offsetX 80 and moveX - downX of 50 give a drag center x of
        // 280. dragBounds must have been set by beginDragAt, or the !! throws.
        val mobileDragCenterX = offsetX + deltaX + dragBounds!!.centerX()
        val mobileDragCenterY = offsetY + deltaY + dragBounds!!.centerY()

        val mobileColumnView = getViewForId(mobileItemId)
        val mobileColumnPos = getGridPosition(mobileColumnView)

        var targetDistanceX = 0f
        var targetDistanceY = 0f

        // The finger itself must lie inside some cell's hit rect, so hovering over spacing or
        // padding yields no target even when the center has crossed a neighbour.
        if (hitTestChildren(moveX, moveY)) {
            for (targetId in itemIds) {
                val columnView = getViewForId(targetId)

                if (columnView == null) continue

                val columnPos = getGridPosition(columnView)
                // A neighbour is a candidate once the drag center has crossed into it
                val crossed = when {
                    // Diagonal candidates need the center past both their near horizontal and near
                    // vertical edge; straight ones only the edge on their axis, shifted by
                    // edgeThreshold. Example in LTR: a cell one row up and one column right counts
                    // once centerY < its bottom and centerX > its left.
                    isBottomLeft(columnPos, mobileColumnPos) &&
                            mobileDragCenterY < columnView.bottom &&
                            mobileDragCenterX > columnView.left
                            -> true

                    isBottomRight(columnPos, mobileColumnPos) &&
                            mobileDragCenterY < columnView.bottom &&
                            mobileDragCenterX < columnView.right
                            -> true

                    isTopLeft(columnPos, mobileColumnPos) &&
                            mobileDragCenterY > columnView.top &&
                            mobileDragCenterX > columnView.left
                            -> true

                    isTopRight(columnPos, mobileColumnPos) &&
                            mobileDragCenterY > columnView.top &&
                            mobileDragCenterX < columnView.right
                            -> true

                    isDirectlyAbove(columnPos, mobileColumnPos) &&
                            mobileDragCenterY < columnView.bottom - edgeThreshold
                            -> true

                    isDirectlyBelow(columnPos, mobileColumnPos) &&
                            mobileDragCenterY > columnView.top + edgeThreshold
                            -> true

                    isRightSameRow(columnPos, mobileColumnPos) &&
                            mobileDragCenterX > columnView.left + edgeThreshold
                            -> true

                    isLeftSameRow(columnPos, mobileColumnPos) &&
                            mobileDragCenterX < columnView.right - edgeThreshold
                            -> true

                    else -> false
                }
                if (crossed) {
                    val targetCenterX = GridUtils.getCenterX(columnView)
                    val mobileCenterX = GridUtils.getCenterX(mobileColumnView!!)
                    val dx = Math.abs(targetCenterX - mobileCenterX)

                    val targetCenterY = GridUtils.getCenterY(columnView)
                    val mobileCenterY = GridUtils.getCenterY(mobileColumnView)
                    val dy = Math.abs(targetCenterY - mobileCenterY)
                    // Keeps the candidate farthest from the dragged cell on both axes, with ties
                    // replacing the earlier one. With 100-pixel cells, a same-row neighbour (dx
                    // 100, dy 0) is replaced by a crossed diagonal (dx 100, dy 120), but a
                    // diagonal found first is not replaced by the same-row one, since 0 < 120.
                    if (dx >= targetDistanceX && dy >= targetDistanceY) {
                        // These are current adapter positions; getPositionForView gives -1 for a
                        // view that is no longer a child, which updateDropTarget rejects.
                        val hoverPosition = getPositionForView(mobileColumnView)
                        val newDropPosition = getPositionForView(columnView)
                        target = DropTarget(targetId, columnView, mobileColumnView, deltaX, deltaY,
                            hoverPosition, newDropPosition)
                        targetDistanceX = dx
                        targetDistanceY = dy
                    }
                }
            }
        }
        return target
    }

    /**
     * Hit rects are in this grid's coordinates, matching the view-local touch point; children are
     * checked last first and any hit returns true.
     */
    fun hitTestChildren(x: Int, y: Int): Boolean {
        var child: View
        val rect = Rect()
        for (i in childCount - 1 downTo 0) {
            child = getChildAt(i)
            child.getHitRect(rect)
            if (rect.contains(x, y)) return true
        }
        return false
    }

    /**
     * onSwap fires for both swaps and moves, before the adapter changes, with the positions as
     * requested.
     */
    interface DragListener {
        fun onDragStarted(position: Int)
        fun onSwap(originPos: Int, newPos: Int)
    }

    interface DropListener {
        fun onDrop()
    }

    /**
     * Receives true when a drag starts through beginDrag and false every time endDrag runs.
     */
    interface EditModeListener {
        fun onEditModeChange(mobile: Boolean)
    }

    /**
     * Equality covers every field, both views by their own equals, so two targets match only for
     * the same cells and the same travel; CheckRunnable itself compares only targetId.
     */
    class DropTarget(
        val targetId: Long, private val targetView: View, val mobileView: View,
        val deltaX: Int, val deltaY: Int,
        val rawPos: Int, val targetPos: Int
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is DropTarget) return false
            return targetId == other.targetId &&
                    targetView == other.targetView &&
                    mobileView == other.mobileView &&
                    deltaX == other.deltaX &&
                    deltaY == other.deltaY &&
                    rawPos == other.rawPos &&
                    targetPos == other.targetPos
        }

        override fun hashCode(): Int {
            // The usual 31-multiplier combination over the same fields equals uses; Int fields are
            // added as they are.
            var result = targetId.hashCode()
            result = 31 * result + targetView.hashCode()
            result = 31 * result + mobileView.hashCode()
            result = 31 * result + deltaX
            result = 31 * result + deltaY
            result = 31 * result + rawPos
            result = 31 * result + targetPos
            return result
        }

        override fun toString(): String {
            return "Target(" +
                    "targetId=" + targetId +
                    ", targetView=" + targetView +
                    ", mobileView=" + mobileView +
                    ", deltaX=" + deltaX +
                    ", deltaY=" + deltaY +
                    ", rawPos=" + rawPos +
                    ", targetPos=" + targetPos +
                    ')'
        }
    }

    /**
     * Holds the target seen when the check was scheduled; run applies a freshly found target only
     * if it has the same id, so the finger must still be over that cell after the delay.
     */
    inner class CheckRunnable : Runnable {
        private var target: DropTarget? = null

        /**
         * Returns -1 when nothing is pending, which updateDropTarget treats as differing from any
         * real id.
         */
        fun getTargetId(): Long {
            return if (target != null)
                target!!.targetId
            else none.toLong()
        }

        fun setTarget(target: DropTarget?) {
            this.target = target
        }

        override fun run() {
            if (target != null && this@DragGridView.isDragging()) {
                val target = findDropTarget()
                if (target != null) {
                    if (this.target!!.targetId == target.targetId) {
                        applyDropTarget(target)
                    }
                }
            }
            // Cleared after every run, applied or not, so the next move over any cell can schedule
            // a fresh check.
            this.target = null
        }
    }

    private fun clearPendingCheck() {
        checkRunnable.setTarget(null)
        removeCallbacks(checkRunnable)
    }

    private fun scheduleCheck(target: DropTarget, delay: Long) {
        removeCallbacks(checkRunnable)
        checkRunnable.setTarget(target)
        postDelayed(checkRunnable, delay)
    }

    /**
     * Runs on every drag move. A target at -1 or involving a non-draggable cell cancels the
     * pending check; otherwise a check is scheduled only when the target id changed, so lingering
     * over one cell does not keep restarting the timer.
     */
    private fun updateDropTarget() {
        val target = findDropTarget()
        if (target != null) {
            val originPos = target.rawPos
            val newPos = target.targetPos

            if (newPos == -1 || !adapterInterface.canDrag(originPos) || !adapterInterface.canDrag(
                    newPos
                )
            ) {
                clearPendingCheck()
                collectIds(mobileItemId)
                return
            }

            if (checkRunnable.getTargetId() != target.targetId) {
                // Targets the adapter would swap in place confirm after 100 ms, targets that need
                // a move after 200 ms.
                if (adapterInterface.canDrop(newPos)) {
                    scheduleCheck(target, 100)
                } else {
                    scheduleCheck(target, 200)
                }
            }
        }
    }

    /**
     * Read from the default locale on every call, not from this view's own layout direction.
     */
    private val isLtr: Boolean
        get() = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_LTR

    private val isRtl: Boolean
        get() = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL

    /**
     * Points are (column, row) from getGridPosition. Under LTR this holds for a candidate with a
     * greater row index and a smaller column index than the dragged cell; outside LTR the column
     * test is mirrored.
     */
    private fun isTopRight(columnPos: Point, mobileItemPos: Point): Boolean {
        return if (isLtr) columnPos.y > mobileItemPos.y && columnPos.x < mobileItemPos.x else columnPos.y > mobileItemPos.y && columnPos.x > mobileItemPos.x
    }

    /**
     * LTR: candidate has a greater row index and a greater column index; mirrored column test
     * otherwise.
     */
    private fun isTopLeft(columnPos: Point, mobileItemPos: Point): Boolean {
        return if (isLtr) columnPos.y > mobileItemPos.y && columnPos.x > mobileItemPos.x else columnPos.y > mobileItemPos.y && columnPos.x < mobileItemPos.x
    }

    /**
     * LTR: candidate has a smaller row index and a smaller column index; mirrored column test
     * otherwise.
     */
    private fun isBottomRight(columnPos: Point, mobileItemPos: Point): Boolean {
        return if (isLtr) columnPos.y < mobileItemPos.y && columnPos.x < mobileItemPos.x else columnPos.y < mobileItemPos.y && columnPos.x > mobileItemPos.x
    }

    /**
     * LTR: candidate has a smaller row index and a greater column index; mirrored column test
     * otherwise.
     */
    private fun isBottomLeft(columnPos: Point, mobileItemPos: Point): Boolean {
        return if (isLtr) columnPos.y < mobileItemPos.y && columnPos.x > mobileItemPos.x else columnPos.y < mobileItemPos.y && columnPos.x < mobileItemPos.x
    }

    /**
     * Same column, smaller row index; needs no mirroring since only rows differ.
     */
    private fun isDirectlyAbove(columnPos: Point, mobileItemPos: Point): Boolean {
        return columnPos.y < mobileItemPos.y && columnPos.x == mobileItemPos.x
    }

    private fun isDirectlyBelow(columnPos: Point, mobileItemPos: Point): Boolean {
        return columnPos.y > mobileItemPos.y && columnPos.x == mobileItemPos.x
    }

    /**
     * LTR: same row, greater column index; mirrored otherwise.
     */
    private fun isRightSameRow(columnPos: Point, mobileItemPos: Point): Boolean {
        return if (isLtr) columnPos.y == mobileItemPos.y && columnPos.x > mobileItemPos.x else columnPos.y == mobileItemPos.y && columnPos.x < mobileItemPos.x
    }

    private fun isLeftSameRow(columnPos: Point, mobileItemPos: Point): Boolean {
        return if (isLtr) columnPos.y == mobileItemPos.y && columnPos.x < mobileItemPos.x else columnPos.y == mobileItemPos.y && columnPos.x > mobileItemPos.x
    }

    /**
     * Example with 4 columns: position 9 gives column 1, row 2, returned as Point(1, 2). A view
     * that is not a child gives position -1, which maps to column -1, row 0.
     */
    private fun getGridPosition(view: View?): Point {
        val position = getPositionForView(view)
        val col = position % columnCount
        val row = position / columnCount
        return Point(col, row)
    }

    private fun getItemIdAt(position: Int): Long {
        return adapter.getItemId(position)
    }

    /**
     * One instance per applied target; its work runs on the next pre-draw pass, once the grid has
     * laid out the adapter's new order.
     */
    private inner class ReorderAnimator(
        private val deltaX: Int,
        private val deltaY: Int,
        private val mobileView: View,
        private val shiftNeighbours: Boolean
    ) {

        var currentView: View? = null

        fun shiftsNeighbours(): Boolean {
            return shiftNeighbours
        }

        /**
         * Adds this step's travel to the offsets, slides neighbours for a move, restores full
         * opacity on the view that showed the dragged cell before, and dims whichever view shows
         * it now.
         */
        private fun onReorder(
            previousMobileView: View,
            originalPosition: Int,
            targetPosition: Int
        ) {

            offsetY += deltaY
            offsetX += deltaX

            if (shiftsNeighbours()) {
                animateShift(originalPosition, targetPosition)
            }

            previousMobileView.setAlpha(1f)
            // From LOLLIPOP on, the view is looked up after layout; on older devices scheduleMove
            // already captured it before the re-layout.
            if (!isLegacyDevice) {
                currentView = getViewForId(mobileItemId)
            }

            currentView?.setAlpha(0.1f)
        }

        fun scheduleMove(originalPosition: Int, targetPosition: Int) {
            viewTreeObserver.addOnPreDrawListener(
                PreDrawReorder(mobileView, originalPosition, targetPosition)
            )
            // Legacy devices look up the dragged cell's view right away, while the old layout is
            // still in place.
            if (isLegacyDevice) {
                currentView = getViewForId(mobileItemId)
            }
        }

        private inner class PreDrawReorder(
            private val previousMobileView: View,
            private val originalPosition: Int,
            private val targetPosition: Int
        ) : ViewTreeObserver.OnPreDrawListener {

            override fun onPreDraw(): Boolean {

                // Removed first so each scheduled move runs only once.
                viewTreeObserver.removeOnPreDrawListener(this)

                this@ReorderAnimator.onReorder(previousMobileView, originalPosition, targetPosition)

                // Returning true lets this frame draw with the new translations.
                return true
            }
        }
    }

    /**
     * Positions are those after any remap by the adapter, and every position in the range must
     * have an attached view or the !! throws. Example in LTR with 4 columns, move 1 to 5:
     * positions 1 to 4 animate; 1, 2 and 4 start at +w, while 3, the row end, starts at (-3w, +h),
     * its old slot at position 4.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private fun animateShift(originalPosition: Int, targetPosition: Int) {
        // Runs after the adapter has moved the item and the grid has laid out again, so each
        // shifted view already sits in its new slot. Every animator starts at the old offset and
        // ends at zero translation.
        val down = targetPosition > originalPosition
        val animators = LinkedList<Animator>()
        val columnDelta = columnCount - 1
        val startAt: Int
        val endAt: Int
        // The RTL branches mirror the x offsets of the LTR ones; the y offsets are the same.
        if (isRtl) {
            if (down) {
                startAt = Math.min(originalPosition, targetPosition)
                endAt = Math.max(originalPosition, targetPosition)
                for (i in startAt until endAt) {
                    val moveView = getViewForId(getItemIdAt(i))!!
                    val w = moveView.width
                    val h = moveView.height
                    val startX: Int
                    val startY: Int
                    if ((i + 1) % columnCount == 0) {
                        startX = w * columnDelta
                        startY = h
                    } else {
                        startX = -w
                        startY = 0
                    }
                    animators.add(
                        createTranslateAnimator(
                            moveView, startX, 0, startY, 0
                        )
                    )
                }
            } else {
                startAt = Math.max(originalPosition, targetPosition)
                // Moving toward a lower position: the cells from the old index down to just past
                // the target moved forward one slot, so each starts one cell back, or at the end
                // of the row above when it now sits in the first column.
                endAt = Math.min(originalPosition, targetPosition) + 1
                for (i in startAt downTo endAt) {
                    val moveView = getViewForId(getItemIdAt(i))!!
                    val w = moveView.width
                    val h = moveView.height
                    val startX: Int
                    val startY: Int
                    // For non-negative i this equals i % columnCount, so it picks out the first
                    // column.
                    if ((i + columnCount) % columnCount == 0) {
                        startX = -w * columnDelta
                        startY = -h
                    } else {
                        startX = w
                        startY = 0
                    }
                    animators.add(
                        createTranslateAnimator(
                            moveView, startX, 0, startY, 0
                        )
                    )
                }
            }
        } else {
            // LTR
            if (down) {
                startAt = Math.min(originalPosition, targetPosition)
                endAt = Math.max(originalPosition, targetPosition)
                for (i in startAt until endAt) {
                    val moveView = getViewForId(getItemIdAt(i))!!
                    val w = moveView.width
                    val h = moveView.height
                    val startX: Int
                    val startY: Int
                    if ((i + 1) % columnCount == 0) {
                        startX = -w * columnDelta
                        startY = h
                    } else {
                        startX = w
                        startY = 0
                    }
                    animators.add(
                        createTranslateAnimator(
                            moveView, startX, 0, startY, 0
                        )
                    )
                }
            } else {
                startAt = Math.max(originalPosition, targetPosition)
                endAt = Math.min(originalPosition, targetPosition) + 1
                for (i in startAt downTo endAt) {
                    val moveView = getViewForId(getItemIdAt(i))!!
                    val w = moveView.width
                    val h = moveView.height
                    val startX: Int
                    val startY: Int
                    if ((i + columnCount) % columnCount == 0) {
                        startX = w * columnDelta
                        startY = -h
                    } else {
                        startX = -w
                        startY = 0
                    }
                    animators.add(
                        createTranslateAnimator(
                            moveView, startX, 0, startY, 0
                        )
                    )
                }
            }
        }

        val animSet = AnimatorSet()
        animSet.playTogether(animators)
        // 300 ms for the whole shift; the grid stays disabled until the set ends.
        animSet.duration = animDuration.toLong()
        animSet.interpolator = AccelerateDecelerateInterpolator()
        animSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                animating = true
                refreshEnabled()
            }

            override fun onAnimationEnd(animation: Animator) {
                animating = false
                refreshEnabled()
            }
        })
        animSet.start()
    }

    /**
     * Pulses the scale of every attached child together from 0.95 through 1.05 and settles at 1.0,
     * keeping the grid disabled for the 300 ms it runs.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    fun bounceAll() {
        val animators = LinkedList<Animator>()

        for (i in 0 until childCount) {
            val childView = getChildAt(i)

            animators.add(createBounceAnimator(childView))
        }

        val animSet = AnimatorSet()
        animSet.playTogether(animators)
        animSet.duration = animDuration.toLong()
        animSet.interpolator = AccelerateDecelerateInterpolator()
        animSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                animating = true
                refreshEnabled()
            }

            override fun onAnimationEnd(animation: Animator) {
                animating = false
                refreshEnabled()
            }
        })
        animSet.start()
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private fun createTranslateAnimator(
        moveView: View, startX: Int, endX: Int, startY: Int, endY: Int
    ): AnimatorSet {
        // Properties are set by name through View's translationX and translationY setters; callers
        // here always end at 0, leaving each view at its laid-out slot.
        val transX = ObjectAnimator.ofFloat(moveView, "translationX", startX.toFloat(), endX.toFloat())
        val transY = ObjectAnimator.ofFloat(moveView, "translationY", startY.toFloat(), endY.toFloat())
        val transSet = AnimatorSet()
        transSet.playTogether(transX, transY)
        return transSet
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private fun createBounceAnimator(moveView: View): AnimatorSet {
        val scaleX = ObjectAnimator.ofFloat(moveView, "scaleX", .95f, 1.05f, .97f, 1.02f, 1.0f)
        val scaleY = ObjectAnimator.ofFloat(moveView, "scaleY", .95f, 1.05f, .97f, 1.02f, 1.0f)
        val transSet = AnimatorSet()
        transSet.playTogether(scaleX, scaleY)
        return transSet
    }

    companion object Helper {
        /**
         * -1 marks an unset id, position or pointer throughout; for ids it is compared as a Long.
         */
        private var none = -1
        /**
         * Duration in milliseconds shared by the shift and bounce sets.
         */
        private var animDuration = 300
        /**
         * True below API 21, where ReorderAnimator looks up the dragged cell's view before layout
         * instead of after it.
         */
        val isLegacyDevice: Boolean
            get() = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
    }
}
