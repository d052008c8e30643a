/*
 * Stores cloned-app entries in one SQLite table and turns its rows back into grid items. Every
 * method locks on this object, so calls from different threads run one at a time. insertApp can
 * call findAppId under the same lock because JVM monitors are re-entrant. queryApps folds rows
 * into standalone AppItems and into GroupItems with children, and the update and delete methods
 * key rows by the id it hands out. nextCloneIndex and insertApp together give each clone of a
 * package its own index.
 */
package com.multi.space.db

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.multi.space.model.WhiteListItem
import com.multi.space.model.AppItem
import com.multi.space.model.BaseAppItem
import com.multi.space.model.GroupItem

object AppDatabase {

    /**
     * The database opens on first access, not when the object loads; the default lazy is
     * synchronized, so the helper is asked for it only once.
     */
    private val databaseLazy = lazy { AppSqliteHelper.instance.writableDatabase }

    private val database: SQLiteDatabase get() = databaseLazy.value

    fun queryApps(): List<BaseAppItem> {
        synchronized(this) {
            // Rows come ordered by position, then by group position, so rows of one group that
            // share a position arrive together and in their in-group order.
            val sql = "SELECT * FROM ${AppColumns.table.tableName()} ORDER BY ${AppColumns.table.positionColumn()}, " +
                    "${AppColumns.table.groupPositionColumn()} "
            val c = database.rawQuery(sql, null)

            val appList: MutableList<BaseAppItem> = ArrayList()
            var lastGroupIndex = -1
            var group: GroupItem? = null

            while (c.moveToNext()) {
                val id = c.getInt(c.getColumnIndex(AppColumns.table.idColumn()))
                val cloneIndex = c.getInt(c.getColumnIndex(AppColumns.table.cloneIndexColumn()))
                val appLabel = c.getString(c.getColumnIndex(AppColumns.table.labelColumn()))
                val rawName = c.getString(c.getColumnIndex(AppColumns.table.rawNameColumn()))
                val iconPath = c.getString(c.getColumnIndex(AppColumns.table.iconPathColumn()))
                val position = c.getInt(c.getColumnIndex(AppColumns.table.positionColumn()))
                val groupPosition = c.getInt(c.getColumnIndex(AppColumns.table.groupPositionColumn()))
                val apkPath = c.getString(c.getColumnIndex(AppColumns.table.apkPathColumn()))
                val packageName = c.getString(c.getColumnIndex(AppColumns.table.packageNameColumn()))
                val groupIndex = c.getInt(c.getColumnIndex(AppColumns.table.groupIndexColumn()))
                val groupName = c.getString(c.getColumnIndex(AppColumns.table.groupNameColumn()))

                // Group index 0 marks a standalone app, which keeps the top-level position.
                if (groupIndex == 0) {
                    val app = AppItem()
                    // id carries the row id, the key taken by deleteApp, updatePosition and
                    // updateName.
                    app.id = id
                    app.label = appLabel
                    app.rawName = rawName
                    app.position = position
                    app.iconPath = iconPath
                    app.packageName = packageName
                    app.apkPath = apkPath
                    app.cloneIndex = cloneIndex
                    appList.add(app)
                } else {
                    // A row that continues the current group becomes a child, positioned by its
                    // group position. group is non-null here because lastGroupIndex only changes
                    // when a group is made.
                    if (lastGroupIndex == groupIndex) {
                        val app = AppItem()
                        app.id = id
                        app.label = appLabel
                        app.rawName = rawName
                        app.position = groupPosition
                        app.iconPath = iconPath
                        app.packageName = packageName
                        app.apkPath = apkPath
                        app.cloneIndex = cloneIndex
                        group!!.children.add(app)
                    } else {
                        // The first row with a new group index only supplies the group's position
                        // and name; its app columns are not read into an item. For example, rows
                        // (pos 1, group 3, gpos 0) and (pos 1, group 3, gpos 1) give one GroupItem
                        // with one child at position 1. A group index that reappears after a
                        // different index starts a second GroupItem.
                        group = GroupItem()
                        group.position = position
                        group.groupIndex = groupIndex
                        group.groupName = groupName
                        appList.add(group)
                        lastGroupIndex = groupIndex
                    }
                }
            }
            c.close()
            return appList
        }
    }


    fun queryWhiteList(): List<WhiteListItem> {
        synchronized(this) {
            val appList: MutableList<WhiteListItem> = ArrayList()
            // Distinct over package name, raw name and icon path, so clones sharing all three
            // appear once; a clone with a different icon path adds another entry.
            val c = database.query(
                true,
                AppColumns.table.tableName(),
                arrayOf(AppColumns.table.packageNameColumn(), AppColumns.table.rawNameColumn(), AppColumns.table.iconPathColumn()),
                null, null, null, null, null, null
            )
            while (c.moveToNext()) {
                val iconPath = c.getString(c.getColumnIndex(AppColumns.table.iconPathColumn()))
                val rawName = c.getString(c.getColumnIndex(AppColumns.table.rawNameColumn()))
                val packageName = c.getString(c.getColumnIndex(AppColumns.table.packageNameColumn()))
                appList.add(WhiteListItem(iconPath, rawName, packageName))
            }
            c.close()
            return appList
        }
    }


    fun insertApp(appItem: AppItem): Int {
        synchronized(this) {
            val values = ContentValues()
            values.put(AppColumns.table.labelColumn(), appItem.label)
            // rawName takes the label, not appItem.rawName, so the stored raw name is the name
            // shown at insert time; updateName later changes only the label.
            values.put(AppColumns.table.rawNameColumn(), appItem.label)
            values.put(AppColumns.table.packageNameColumn(), appItem.packageName)
            values.put(AppColumns.table.positionColumn(), appItem.position)
            values.put(AppColumns.table.apkPathColumn(), appItem.apkPath)
            values.put(AppColumns.table.iconPathColumn(), appItem.iconPath)
            values.put(AppColumns.table.cloneIndexColumn(), appItem.cloneIndex)

            // The row id returned by insert is not used; the id comes from a lookup afterwards.
            // Group columns are left unset.
            database.insert(AppColumns.table.tableName(), null, values)

            // Returns the id of a row matching package and clone index, or -1. Pass a clone index
            // not yet stored for the package, e.g. from nextCloneIndex, so the id found is the new
            // row's.
            return findAppId(appItem.packageName, appItem.cloneIndex)
        }
    }


    fun findAppId(packageName: String, cloneIndex: Int): Int {
        synchronized(this) {
            var id = -1
            // cloneIndex is an Int joined into the SQL text, while the package name is bound as an
            // argument. If several rows match, the first row the cursor returns wins.
            val c = database.rawQuery(
                "SELECT ${AppColumns.table.idColumn()} FROM ${AppColumns.table.tableName()} WHERE ${AppColumns.table.packageNameColumn()} = ? AND ${AppColumns.table.cloneIndexColumn()} = " + cloneIndex,
                arrayOf(packageName)
            )
            if (c.moveToNext()) {
                id = c.getInt(0)
            }
            c.close()
            return id
        }
    }


    // Returns the lowest clone index not yet used for the package.
    fun nextCloneIndex(packageName: String): Int {
        synchronized(this) {
            val c = database.rawQuery(
                "select ${AppColumns.table.cloneIndexColumn()} from ${AppColumns.table.tableName()} where ${AppColumns.table.packageNameColumn()} = ? order by ${AppColumns.table.cloneIndexColumn()}",
                arrayOf(packageName)
            )
            val indexes: MutableList<Int> = ArrayList()
            while (c.moveToNext()) {
                indexes.add(c.getInt(0))
            }
            c.close()
            // Worked cases: stored indexes [] give 0. [0, 1, 2] have no gap, since the last value
            // equals the last list index, and give 3. For [0, 2, 3] the scan stops at 1 and gives
            // 1.
            var nextIndex = 0
            if (indexes.isEmpty()) {
                nextIndex = 0
            } else if (indexes.last() != indexes.lastIndex) {
                var i = 0
                for (index in indexes) {
                    if (i != index) break
                    i++
                }
                nextIndex = if (i == indexes.size) 0 else i
            } else {
                nextIndex = indexes.size
            }
            return nextIndex
        }
    }


    fun deleteApp(id: Int) {
        // id is the row id, as queryApps sets it on each item.
        synchronized(this) { database.delete(AppColumns.table.tableName(), "${AppColumns.table.idColumn()} = ?", arrayOf(id.toString())) }
    }


    fun updatePosition(id: Int, position: Int) {
        synchronized(this) {
            val values = ContentValues()
            // Only the top-level position column changes; group position is left as is. An id with
            // no row updates nothing.
            values.put(AppColumns.table.positionColumn(), position)
            database.update(AppColumns.table.tableName(), values, "${AppColumns.table.idColumn()} = ?", arrayOf(id.toString()))
        }
    }


    fun countApps(packageName: String): Int {
        synchronized(this) {
            var count = 0
            val c = database.rawQuery(
                "select count(${AppColumns.table.cloneIndexColumn()}) from ${AppColumns.table.tableName()} where ${AppColumns.table.packageNameColumn()} = ?",
                arrayOf(packageName)
            )
            if (c.moveToNext()) {
                count += c.getInt(0)
            }
            c.close()
            return count
        }
    }

    fun updateName(id: Int, name: String) {
        synchronized(this) {
            val values = ContentValues()
            // Only the label changes; the raw name stays, so queryWhiteList keeps the name from
            // insert time.
            values.put(AppColumns.table.labelColumn(), name)
            database.update(AppColumns.table.tableName(), values, "${AppColumns.table.idColumn()} = ?", arrayOf(id.toString()))
        }
    }
}
