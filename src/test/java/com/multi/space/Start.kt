/*
 * The launcher intent goes through setup(), the main looper then runs one second of virtual time
 * so posted work settles, and show walks the tree depth first from the drawer layout, indenting
 * two spaces per level.
 */
package com.multi.space

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start command (README). Robolectric hosts the app as the phone would: it creates App, then
 * MainActivity starts from the launcher, and the visible views of the main screen are printed.
 */
@RunWith(RobolectricTestRunner::class)
class Start {

    @Test
    fun start() {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName("com.multi.space", MainActivity::class.java.name)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        println("The main screen of ${activity.getString(R.string.app_name)}:")
        show(activity.findViewById(R.id.drawerLayout), "")
    }

    private fun show(view: View, indent: String) {
        // An invisible or gone view ends the walk for its whole subtree.
        if (view.visibility != View.VISIBLE) return
        // A view without an id has View.NO_ID (-1), for which getResourceEntryName would throw, so
        // only positive ids are named.
        val id = if (view.id > 0) " #" + view.resources.getResourceEntryName(view.id) else ""
        val text = (view as? TextView)?.text?.let { " \"$it\"" } ?: ""
        println(indent + view.javaClass.simpleName + id + text)
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) show(view.getChildAt(i), "$indent  ")
        }
    }
}
