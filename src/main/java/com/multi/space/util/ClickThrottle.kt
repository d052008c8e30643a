/*
 * Drops actions that arrive too soon after the last accepted one.
 */
package com.multi.space.util

import android.os.SystemClock

/**
 * 快速点击节流器
 *
 * 用于防止快速连续点击导致的重复操作
 * 使用单例模式，全局只允许1000ms内执行一次操作
 */
object ClickThrottle {

    /**
     * 上次点击时间戳
     */
    private var lastClickTime: Long = 0

    /**
     * 节流执行代码块
     *
     * @param action 要执行的操作，只有当距离上次点击超过1000ms时才会执行
     */
    fun throttle(action: () -> Unit) {
        // Only accepted calls reset the window: after a run at 5000 ms, a call at 5800 is dropped
        // and one at 6001 runs.
        if (SystemClock.uptimeMillis() - lastClickTime > 1000) {
            lastClickTime = SystemClock.uptimeMillis()
            action()
        }
    }
}
