/*
 * Makes a folder path on disk, parents included; an existing folder is left as it is.
 */
package com.multi.space.util

import java.io.File

object FileHelper {
    /**
     * Creates the folder and its missing parents.
     */
    fun createDir(path: String) {
        File(path).mkdirs()
    }
}
