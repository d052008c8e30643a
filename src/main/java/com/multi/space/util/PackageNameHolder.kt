/*
 * Holds the app's package name, read once from App.instance.
 */
package com.multi.space.util

import com.multi.space.App

/**
 * 包名持有者
 *
 * 单例对象，用于全局访问应用的包名
 */
object PackageNameHolder {

    /**
     * 包名内部对象
     *
     * 负责保存应用的包名
     */
    object Name {
        /**
         * 在内部对象初始化时获取的应用包名
         */
        private val packageName: String = App.instance.getPackageName()

        /**
         * 获取应用包名
         *
         * @return 初始化时获取的包名字符串
         */
        public fun getPackageName(): String {
            // Name is initialized on first access, so App.instance must be set before the first
            // call; later calls return the same string.
            return packageName
        }
    }
}
