package com.multi.space

import android.graphics.drawable.ColorDrawable
import com.multi.space.db.AppDatabase
import com.multi.space.model.AppInfo
import com.multi.space.model.AppItem
import org.junit.Assert.assertEquals
import org.junit.Test

class DatabaseTest : AppTest() {

    private fun save(packageName: String, cloneIndex: Int): Int {
        val item = AppItem(AppInfo(packageName, ColorDrawable(), "/data/app/$packageName.apk", packageName))
        item.cloneCount = cloneIndex
        return AppDatabase.insertApp(item)
    }

    @Test
    fun nextCloneIndexTakesTheLowestFreeOne() {
        assertEquals(0, AppDatabase.nextCloneIndex("a"))
        save("a", 0)
        save("a", 1)
        save("a", 2)
        assertEquals(3, AppDatabase.nextCloneIndex("a"))

        save("b", 0)
        save("b", 1)
        save("b", 3)
        assertEquals(2, AppDatabase.nextCloneIndex("b"))

        save("c", 1)
        save("c", 2)
        assertEquals(0, AppDatabase.nextCloneIndex("c"))
    }

    @Test
    fun whiteListRowsCollapseTheClonesOfAPackage() {
        save("a", 0)
        save("a", 1)
        save("b", 0)
        assertEquals(listOf("a", "b"), AppDatabase.queryWhiteList().map { it.packageName }.sorted())
        assertEquals(2, AppDatabase.countApps("a"))
        AppDatabase.deleteApp(AppDatabase.findAppId("a", 1))
        assertEquals(1, AppDatabase.countApps("a"))
    }
}
