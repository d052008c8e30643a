/*
 * Checks the apps table's query helpers directly, with rows saved through saveApp rather than
 * through the desktop.
 */
package com.multi.space

import com.multi.space.db.AppDatabase
import org.junit.Assert.assertEquals
import org.junit.Test

class DatabaseTest : AppTest() {

    @Test
    fun nextCloneIndexTakesTheLowestFreeOne() {
        assertEquals(0, AppDatabase.nextCloneIndex("a"))
        saveApp("a", cloneIndex = 0)
        saveApp("a", cloneIndex = 1)
        saveApp("a", cloneIndex = 2)
        // Indices 0 to 2 are taken, so the next is 3.
        assertEquals(3, AppDatabase.nextCloneIndex("a"))

        saveApp("b", cloneIndex = 0)
        saveApp("b", cloneIndex = 1)
        saveApp("b", cloneIndex = 3)
        // With 0, 1 and 3 taken, the gap at 2 wins over the end.
        assertEquals(2, AppDatabase.nextCloneIndex("b"))

        saveApp("c", cloneIndex = 1)
        saveApp("c", cloneIndex = 2)
        // Only 1 and 2 are taken, so 0 is free and lowest.
        assertEquals(0, AppDatabase.nextCloneIndex("c"))
    }

    @Test
    fun whiteListRowsCollapseTheClonesOfAPackage() {
        saveApp("a", cloneIndex = 0)
        saveApp("a", cloneIndex = 1)
        saveApp("b", cloneIndex = 0)
        // Two clones of a give one white-list row.
        assertEquals(listOf("a", "b"), AppDatabase.queryWhiteList().map { it.packageName }.sorted())
        assertEquals(2, AppDatabase.countApps("a"))
        // Deleting the clone with index 1 leaves the count at one.
        AppDatabase.deleteApp(AppDatabase.findAppId("a", 1))
        assertEquals(1, AppDatabase.countApps("a"))
    }
}
