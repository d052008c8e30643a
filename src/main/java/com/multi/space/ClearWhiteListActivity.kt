/*
 * Lists apps from AppDatabase and lets the user tick which ones go on the process whitelist. Each
 * view holder edits the map from DesktopManager.getWhiteList() directly: ticking adds the package
 * and unticking removes it. saveWhiteList runs when leaving by the up button or back. It writes
 * getWhiteList() to PreferenceStore under "white_list" and passes its keys to VActivityManager.
 */
package com.multi.space

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lody.virtual.client.ipc.VActivityManager
import com.multi.space.model.WhiteListItem
import com.multi.space.db.AppDatabase
import com.multi.space.util.PreferenceStore

import java.io.File

class ClearWhiteListActivity : AppCompatActivity() {

    /**
     * Queried once, as a property initializer during construction, before onCreate. The adapter
     * reads this snapshot by position and never refreshes it.
     */
    val items = AppDatabase.queryWhiteList()

    private val recycleView by lazy { findViewById<RecyclerView>(R.id.recycleView) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_clear_white_list)
        title = getString(R.string.white_list)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        recycleView.adapter = WhiteListAdapter()
        recycleView.layoutManager = LinearLayoutManager(this)
    }

    /**
     * Both stores receive the same packages. Map values are always true here, because unchecking
     * removes the key instead of storing false.
     */
    fun saveWhiteList() {
        PreferenceStore.replaceAll("white_list", DesktopManager.getWhiteList())
        val list = DesktopManager.getWhiteList().keys.toMutableList() as ArrayList<String>
        VActivityManager.get().setProcessWhiteList(list)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var result: Boolean
        if (item.itemId == android.R.id.home) {
            // Saved before finish so leaving by the up button keeps the edits, just as
            // onBackPressed does.
            saveWhiteList()
            finish()
            result = true
        } else {
            result = super.onOptionsItemSelected(item)
        }
        return result
    }

    override fun onBackPressed() {
        super.onBackPressed()
        saveWhiteList()
    }


    inner class WhiteListAdapter() : RecyclerView.Adapter<WhiteListViewHolder>() {
        private val inflater: LayoutInflater = LayoutInflater.from(this@ClearWhiteListActivity)
        override fun onBindViewHolder(holder: WhiteListViewHolder, position: Int) {
            bindItem(holder, position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WhiteListViewHolder {
            return createItem(parent, viewType)
        }

        fun bindItem(holder: WhiteListViewHolder, position: Int) {
            holder.bind(this@ClearWhiteListActivity.items[position])
        }

        fun createItem(parent: ViewGroup, viewType: Int): WhiteListViewHolder {
            val view = inflater.inflate(R.layout.item_white_list, parent, false)
            // The holder edits the map it receives here. saveWhiteList calls getWhiteList() again
            // when it stores the result.
            val whiteList = DesktopManager.getWhiteList()
            return WhiteListViewHolder(view, whiteList)
        }

        override fun getItemCount(): Int {
            return items.size
        }
    }

    /**
     * Holds the row views and the shared whitelist map. bind rewires the checkbox for each item
     * because RecyclerView reuses holders.
     */
    class WhiteListViewHolder(itemView: View, val whiteList: HashMap<String, Boolean>) : RecyclerView.ViewHolder(itemView) {
        private val icon: ImageView = itemView.findViewById(R.id.icon)
        private val checkBox: CheckBox = itemView.findViewById(R.id.checkbox)
        private val nameView: TextView = itemView.findViewById(R.id.name)
        val whiteListTextView: TextView = itemView.findViewById(R.id.tv_white_list)
        lateinit var item: WhiteListItem

        fun bind(item: WhiteListItem) {
            this.item = item
            // A null or empty path shows the default icon directly. Otherwise Glide loads the
            // file, using the same default as placeholder and on failure.
            if (item.icon.isNullOrEmpty()) {
                icon.setImageResource(R.mipmap.ic_icon_default)
            } else {
                Glide.with(App.instance).load(File(item.icon))
                        .apply(RequestOptions.placeholderOf(R.mipmap.ic_icon_default)
                                .error(R.mipmap.ic_icon_default))
                        .into(icon)
            }

            nameView.text = item.name
            // The listener is replaced before isChecked is set. Example: a recycled holder was
            // checked for package A and is now bound to B, which is not listed. Setting isChecked
            // to false fires the new listener, which removes B (a no-op). If the order were
            // reversed, the old listener would remove A.
            checkBox.setOnCheckedChangeListener { buttonView, checked ->
                if (checked) {
                    whiteListTextView.visibility = View.VISIBLE
                    // Checking stores the package with true, and unchecking deletes its key.
                    whiteList.set(item.packageName, true)
                } else {
                    whiteListTextView.visibility = View.INVISIBLE
                    whiteList.remove(item.packageName)
                }
            }
            checkBox.isChecked = whiteList.containsKey(item.packageName)

            // The listener fires only when the checked state changes, so the label visibility is
            // set here for rows whose state stayed the same.
            if (checkBox.isChecked) {
                whiteListTextView.visibility = View.VISIBLE
            } else {
                whiteListTextView.visibility = View.INVISIBLE
            }
        }
    }
}
