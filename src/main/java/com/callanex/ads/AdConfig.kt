/*
 * Holds ad constants and two timestamps kept in PreferenceStore: the last insert-ads time and the
 * first-install time, which initUserInstallTime records once.
 */
package com.callanex.ads

import com.multi.space.util.PreferenceStore

object AdConfig {
    private val lastInsertAdsKey = "last_insert_ads_time"
    private val userInstallTimeKey = "user_install_time"

    object StateFlags {
        val modeNone = 0
        val mode = 1
    }

    object AdUnitIds {
        val appId = "ADMOB_APP_ID"
        val secondAdUnitId = "ADMOB_AD_UNIT_ID_1"
        val thirdAdUnitId = "ADMOB_AD_UNIT_ID_2"
        val fourthAdUnitId = "ADMOB_AD_UNIT_ID_3"
    }

    /** -------------------- Your Placement IDs -------------------- */
    object PlacementIds {
        val placementOne = "FB_PLACEMENT_ID_1"

        val placementTwo = "FB_PLACEMENT_ID_2"

        val placementThree = "FB_PLACEMENT_ID_3"
    }

    object SceneNames {
        val sceneBanner = "scene_banner"
        val sceneInsert = "scene_insert"
        val sceneNative = "scene_native"
    }

    /**
     * Reads and writes go straight to PreferenceStore on each access, so the value survives
     * restarts; 0 means never recorded.
     */
    var lastInsertAdsTime: Long
        get() = PreferenceStore.getLong(lastInsertAdsKey, 0L)
        set(value) = PreferenceStore.putLong(lastInsertAdsKey, value)

    // 首次安装应用时间
    fun initUserInstallTime() {
        // Zero marks "unset", so later calls never overwrite an install time that is already
        // stored.
        if (userInstallTime != 0L) return
        PreferenceStore.putLong(userInstallTimeKey, System.currentTimeMillis())
    }

    /**
     * Returns 0 until initUserInstallTime has run at least once.
     */
    val userInstallTime: Long
        get() = PreferenceStore.getLong(userInstallTimeKey, 0L)
}
