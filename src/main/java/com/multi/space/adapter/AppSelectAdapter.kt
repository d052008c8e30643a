/*
 * Binds a list of installable apps to checkable rows. Each holder gets the app, its position and
 * the shared check listener.
 */
package com.multi.space.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.multi.space.R
import com.multi.space.model.AppInfo

class AppSelectAdapter(private val context: Context, private val localApps: List<AppInfo>) : RecyclerView.Adapter<AppSelectHolder>() {
    /**
     * setCheckStateListener must be called before the first row binds, or reading this lateinit
     * field throws.
     */
    private lateinit var onCheckStateChangeListener: OnCheckStateChangeListener

    override fun onBindViewHolder(holder: AppSelectHolder, position: Int) {
        val appInfo = localApps[position]
        holder.bind(appInfo, onCheckStateChangeListener, position)
    }

    override fun getItemCount(): Int = localApps.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppSelectHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_add_app, parent, false)
        return AppSelectHolder(view)
    }

    fun setCheckStateListener(listener: OnCheckStateChangeListener) {
        onCheckStateChangeListener = listener
    }

}
