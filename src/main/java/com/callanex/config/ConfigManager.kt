/*
 * Holds key-value settings from a properties asset and exposes typed getters that parse each value
 * straight from the loaded Properties, so load must run before any getter.
 */
package com.callanex.config

import com.multi.space.App
import java.util.Properties

/**
 * The app's tunable settings, read by load() from the config.properties file in the app's assets.
 */
object ConfigManager {
    private const val fileName = "config.properties"

    internal val settings = Properties()

    fun load() {
        // Clearing first means a reload drops keys the file no longer has.
        settings.clear()
        App.instance.assets.open(fileName).use { settings.load(it) }
    }

    fun getIntervalDays(): Long = settings.getProperty("interval_days").toLong()

    fun getMinClicks(): Long = settings.getProperty("min_clicks").toLong()

    fun getMinVersionCode(): Int = settings.getProperty("min_version_code").toInt()

    fun isForceUpdate(): Boolean = settings.getProperty("force_update").toBoolean()
}
