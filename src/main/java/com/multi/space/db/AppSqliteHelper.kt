/*
 * Creates and opens the app table through SQLiteOpenHelper and shares one helper across the
 * process through a lazy instance. The table is built on first open, and a version bump drops it
 * and builds it again.
 */
package com.multi.space.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.multi.space.App

class AppSqliteHelper(context: Context) :
    SQLiteOpenHelper(context, dbName, null, dbVersion) {

    private val dropTableSql = "DROP TABLE ${AppColumns.table.tableName()};"

    /**
     * Column names here must match the ones AppDatabase reads and writes. id autoincrements, so
     * ids of deleted rows are not reused.
     */
    private val createTableSql = "CREATE TABLE IF NOT EXISTS ${AppColumns.table.tableName()}" +
            "('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL , " +
            "${AppColumns.table.labelColumn()} VARCHAR, " +
            "${AppColumns.table.rawNameColumn()} VARCHAR, " +
            "${AppColumns.table.iconPathColumn()} VARCHAR, " +
            "${AppColumns.table.apkPathColumn()} VARCHAR, " +
            "${AppColumns.table.packageNameColumn()} VARCHAR, " +
            "${AppColumns.table.positionColumn()} INTEGER, " +
            "${AppColumns.table.groupPositionColumn()} INTEGER, " +
            "${AppColumns.table.groupIndexColumn()} INTEGER, " +
            "${AppColumns.table.cloneIndexColumn()} INTEGER, " +
            "${AppColumns.table.groupNameColumn()} VARCHAR);"

    override fun onCreate(database: SQLiteDatabase?) {
        database?.execSQL(createTableSql)
    }

    override fun onUpgrade(database: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        if (database != null) {
            // Any upgrade discards all stored rows rather than migrating them.
            database.execSQL(dropTableSql)
            onCreate(database)
        }
    }


    companion object {

        private const val dbName = "db_app"
        /**
         * Raising this number triggers onUpgrade, and so the table wipe, on devices with an older
         * database.
         */
        private const val dbVersion = 101

        /**
         * One shared helper, created on first use with App.instance.
         */
        val instance: AppSqliteHelper by lazy { AppSqliteHelper(App.instance) }
    }

}
