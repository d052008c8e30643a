/*
 * Builds the app's folder paths. The public ones sit under StoragePath's external root plus
 * folderName, and tmpDir sits under the app's private data directory. The getters rebuild the
 * strings on every read, and the first access to the object passes each public path and tmpDir to
 * FileHelper.createDir.
 */
package com.multi.space.util

import android.content.Context
import android.text.TextUtils

import com.multi.space.App

import java.io.File

object StoragePaths {

    private var folderName: String = "launcher"

    val saveImageDir: String
        get() = StoragePath.getRootPath() + folderName + "/saveImage/"

    val baseDir: String
        get() = StoragePath.getRootPath() + folderName + "/"

    val backupDir: String
        get() = StoragePath.getRootPath() + folderName + "/backup/"

    val logsDir: String
        get() = StoragePath.getRootPath() + folderName + "/logs/"

    val dataDir: String
        get() {
            // Prefers the parent of filesDir when it is a writable directory, so filesDir /x/files
            // gives /x/; otherwise it uses /data/data/<package>/.
            val context = App.instance.applicationContext
            if (context != null) {
                val dataDir = context.filesDir
                if (dataDir != null && dataDir.isDirectory) {
                    val dataParent = dataDir.parent
                    if (!TextUtils.isEmpty(dataParent)) {
                        val parentDir = File(dataParent)
                        if (parentDir.isDirectory && parentDir.canWrite()) {
                            return parentDir.absolutePath + "/"
                        }
                    }
                }
            }
            return "/data/data/" + getPackageNameOf(App.instance.applicationContext) + "/"
        }

    val tmpDir: String
        get() = dataDir + folderName + "/tmp/"

    /**
     * folderName is already set when this block runs, because property initializers and init
     * blocks run in declaration order, so these paths include it.
     */
    init {
        // 创建所需的目录
        FileHelper.createDir(baseDir)
        FileHelper.createDir(backupDir)
        FileHelper.createDir(tmpDir)
        FileHelper.createDir(saveImageDir)
        FileHelper.createDir(logsDir)
        folderName = "launcher"
    }

    fun getPackageNameOf(context: Context?): String {
        return context?.packageName ?: ""
    }

}
