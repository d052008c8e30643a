/*
 * Gives the apps table's name and column names through one shared instance, so every query spells
 * them the same way.
 */
package com.multi.space.db

/**
 * Names of the apps table and its columns, as AppSqliteHelper creates them.
 */
class AppColumns private constructor() {
    fun tableName() = "apps"
    fun idColumn() = "id"
    fun labelColumn() = "label"
    fun rawNameColumn() = "raw_name"
    fun iconPathColumn() = "icon_path"
    fun apkPathColumn() = "apk_path"
    fun packageNameColumn() = "package_name"
    fun positionColumn() = "position"
    fun groupPositionColumn() = "group_position"
    fun groupIndexColumn() = "group_index"
    fun cloneIndexColumn() = "clone_index"
    fun groupNameColumn() = "group_name"

    companion object {
        /**
         * The only instance, since the constructor is private.
         */
        val table = AppColumns()
    }
}
