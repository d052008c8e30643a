/*
 * Shows a full-screen grid of local apps, four per row, and keeps a "selected of total" title
 * current as rows are toggled. initView runs from the constructor. It builds the views, loads the
 * apps from DesktopManager, and wires the adapter's check callback and both buttons around the
 * shared selectedCount and totalCount. Confirm passes the checked apps to the SelectListener, so
 * setSelectListener must be called before confirm is pressed with anything checked. Cancel and
 * back clear every checked flag and close the dialog. showWaiting shows a wait layout and, while
 * the dialog is showing, sets the locked flag that blocks touches and back presses.
 */
package com.multi.space.dialog

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.multi.space.App
import com.multi.space.DesktopManager
import com.multi.space.R
import com.multi.space.adapter.AppSelectAdapter
import com.multi.space.adapter.OnCheckStateChangeListener
import com.multi.space.model.AppInfo
import com.multi.space.util.DisplayUtils

class AddAppDialog(context: Context) : BaseDialog(context) {
    /**
     * Selection lives in each AppInfo's checked flag, and this same list is handed to the adapter.
     * Every close path resets those flags so that a later dialog starts with nothing checked.
     */
    lateinit var localApps: List<AppInfo>
    private lateinit var recycleView: RecyclerView
    private lateinit var waitLayout: ViewGroup
    private lateinit var buttonLayout: ViewGroup
    private lateinit var adapter: AppSelectAdapter
    private lateinit var selectListener: SelectListener
    private lateinit var positive: Button
    private lateinit var negative: Button
    private lateinit var title: TextView
    //锁定后无法关闭窗口
    private var locked: Boolean = false
    //选择的app数量
    private var selectedCount: Int = 0
    //总共的app数量
    private var totalCount: Int = 0

    /**
     * Running initView in the constructor means every lateinit view and localApps is set as soon
     * as the dialog is built, before show() or onCreate.
     */
    init {
        initView()
    }

    /**
     * This runs once when the dialog is first shown. It turns both kinds of cancel back on even if
     * showWaiting(true) turned them off before show().
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCanceledOnTouchOutside(true)
        setCancelable(true)
    }

    /**
     * Super is not called, so back never takes the normal cancel path. The first press sets
     * locked, clears the flags and dismisses; any later press, and every touch, is ignored for as
     * long as locked stays true.
     */
    override fun onBackPressed() {
        if (!locked) {
            locked = true
            localApps.forEach { app -> app.checked = false }
            dismiss()
        }
    }

    /**
     * While locked, every touch is reported as handled and never reaches the views, so the buttons
     * and outside-touch cancel both stop working.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (locked) {
            return true
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * locked only follows show while the dialog is visible, so a call made before show() changes
     * just the wait layout and the cancel flags. For example, showWaiting(true) on a shown dialog
     * blocks touches and back until showWaiting(false) runs.
     */
    fun showWaiting(show: Boolean) {
        if (isShowing) {
            locked = show
        }
        if (show) {
            waitLayout.visibility = View.VISIBLE
            setCanceledOnTouchOutside(false)
            setCancelable(false)
        } else {
            waitLayout.visibility = View.GONE
            setCanceledOnTouchOutside(true)
            setCancelable(true)
        }
    }

    fun initView() {
        setContentView(R.layout.dialog_add_app)
        recycleView = findViewById(R.id.recycleView)
        positive = findViewById(R.id.btn_positive)
        negative = findViewById(R.id.btn_negative)
        title = findViewById(R.id.tv_dialog_title)
        waitLayout = findViewById(R.id.ll_waiting)
        buttonLayout = findViewById(R.id.ll_buttons)
        // The app list is loaded once per dialog instance, so apps added to DesktopManager
        // afterwards do not appear until a new dialog is built.
        localApps = DesktopManager.getLocalApps();
        adapter = AppSelectAdapter(context, localApps)
        adapter.setCheckStateListener(object : OnCheckStateChangeListener {
            // The count changes by one per toggle from the starting value set at the end of
            // initView. The total is the number of local apps.
            override fun onCheckStateChanged(checked: Boolean, position: Int) {
                if (checked) {
                    //添加
                    selectedCount += 1
                } else {
                    //取消
                    selectedCount -= 1
                }
                title.text = context.getString(R.string.select_app_count, selectedCount, totalCount)
            }
        })

        recycleView.adapter = adapter
        // GridDividerDecoration reads its span count from this manager, so these four columns also
        // set its row and column tests.
        recycleView.layoutManager = GridLayoutManager(context, 4)
        //分割
        val dividerSize = DisplayUtils.dpToPx(context, 0.5f)
        val divideColor = Color.parseColor("#ECECEC")
        recycleView.addItemDecoration(GridDividerDecoration(context, dividerSize, divideColor))
        // Cancel clears every app's flag, not only the checked ones, and then closes without
        // calling the listener.
        negative.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                localApps.forEach { app ->
                    app.checked = false
                }
                dismiss();
            }
        })
        positive.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // With nothing checked, confirm just closes. Otherwise the listener gets the list
                // and those flags, the count and the rows are reset, but the dialog stays open.
                val selectedApps = localApps.filter { it.checked }
                if (selectedApps.isEmpty()) {
                    dismiss();
                } else {
                    // The listener gets the list built by filter before any flags are cleared, so
                    // clearing the AppInfo flags afterwards does not remove entries from that
                    // list.
                    selectListener.onAppsSelected(selectedApps)
                    selectedApps.forEach { app ->
                        app.checked = false
                    }
                    selectedCount = 0
                    // A full refresh lets every row redraw from its now-cleared flag.
                    adapter.notifyDataSetChanged()
                    title.text = context.getString(R.string.select_app_count, selectedCount, totalCount)
                }
            }
        })
        // These counts are set last and seed the count that the check callback then moves up or
        // down by one. For example, 10 apps with 2 already checked start the title at 2 of 10.
        totalCount = localApps.size
        selectedCount = localApps.filter { it.checked }.count()
        title.text = context.getString(R.string.select_app_count, selectedCount, totalCount)
    }

    fun setSelectListener(selectListener: SelectListener) {
        this.selectListener = selectListener
    }

    interface SelectListener {
        fun onAppsSelected(apps: List<AppInfo>)
    }

    companion object {
        /**
         * Both values are computed once, when the companion is first accessed. iconSize is 100 dp
         * converted to pixels with the application context, so it does not depend on any dialog's
         * context.
         */
        private val iconSize = DisplayUtils.dpToPx(App.instance.applicationContext, 100f)

        val statusBarHeight = DisplayUtils.getStatusBarHeight(false)

        fun getIconSize(): Int {
            return iconSize
        }
    }
}
