/*
 * Decides when the rating prompt may appear, using a stored shown flag, the first-open time and an
 * app click counter, with thresholds read from ConfigManager on every access. shouldShowGrade is
 * true only when the prompt was never marked shown, the interval has passed and the clicks reach
 * the minimum.
 */
package com.multi.space.dialog

import com.multi.space.util.PreferenceStore
import com.callanex.config.ConfigManager
import java.util.concurrent.TimeUnit

object GradeHelper {
    val minIntervalMillis: Long
        get() = TimeUnit.DAYS.toMillis(ConfigManager.getIntervalDays())

    val minClickCount: Long
        get() = ConfigManager.getMinClicks()

    fun shouldShowGrade(): Boolean {
        if (PreferenceStore.getBoolean("showed_grade", false)) {
            return false
        }
        // If first_open_time was never recorded, the default is the current time, so elapsed is
        // about zero. Example: with a 3-day interval and a first open 2 days ago, this returns
        // false.
        val elapsed = System.currentTimeMillis() - PreferenceStore.getLong("first_open_time", System.currentTimeMillis())
        if (elapsed < minIntervalMillis) {
            return false
        }
        val count = PreferenceStore.getInt("app_click_count", 0)
        return count >= minClickCount
    }

    fun incrementClickCount() {
        val count = PreferenceStore.getInt("app_click_count", 0)
        PreferenceStore.putInt("app_click_count", count + 1)
    }

    fun recordFirstOpenTime() {
        PreferenceStore.putLong("first_open_time", System.currentTimeMillis())
    }

    fun markGradeShown() {
        PreferenceStore.putBoolean("showed_grade", true)
    }
}
