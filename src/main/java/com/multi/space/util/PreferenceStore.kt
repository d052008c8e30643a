/*
 * Wraps SharedPreferences by file name and caches each opened instance so repeated calls reuse it.
 * Every getter and setter resolves its file through getPreferences, where a null or empty name
 * falls back to the package's default file. Writes use apply, so they are queued and not awaited.
 */
package com.multi.space.util

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils

import com.multi.space.App

object PreferenceStore {
    private val prefsCache = HashMap<String, SharedPreferences>()

    private fun getPreferences(preferencesName: String?): SharedPreferences {
        // For example, with package name p and no name given, the file is p_preferences.
        val name = if (!TextUtils.isEmpty(preferencesName)) preferencesName else "${App.instance.packageName}_preferences"
        // Locking the cache makes the check and insert atomic, so concurrent callers share one
        // instance per name.
        synchronized(prefsCache) {
            var preferences = prefsCache[name!!]
            if (preferences == null) {
                preferences = App.instance.getSharedPreferences(name, Context.MODE_PRIVATE)
                prefsCache[name] = preferences!!
            }
            return preferences
        }
    }

    fun putLong(key: String, value: Long, preferencesName: String? = null) {
        val editor = getPreferences(preferencesName).edit()
        editor.putLong(key, value)
        editor.apply()
    }

    fun getLong(key: String, defaultValue: Long, preferencesName: String? = null): Long {
        val preferences = getPreferences(preferencesName)
        var value = defaultValue
        try {
            value = preferences.getLong(key, defaultValue)
        } catch (e: Exception) {
            try {
                value = preferences.getString(key, null)!!.toLong()
            } catch (ignored: Exception) {
            }

        }
        return value
    }


    fun putInt(key: String, value: Int, preferencesName: String? = null) {
        val editor = getPreferences(preferencesName).edit()
        editor.putInt(key, value)
        editor.apply()
    }

    fun getInt(key: String, defaultValue: Int, preferencesName: String? = null): Int {
        val preferences = getPreferences(preferencesName)
        var value = defaultValue
        try {
            value = preferences.getInt(key, defaultValue)
        } catch (e: Exception) {
            try {
                value = preferences.getString(key, null)!!.toInt()
            } catch (ignored: Exception) {
            }

        }
        return value
    }



    fun getBoolean(key: String, defaultValue: Boolean, preferencesName: String? = null): Boolean {
        val preferences = getPreferences(preferencesName)
        return preferences.getBoolean(key, defaultValue)
    }


    fun putBoolean(key: String,value: Boolean, preferencesName: String? = null) {
        val editor = getPreferences(preferencesName).edit()
        editor.putBoolean(key, value)
        editor.apply()
    }

    fun replaceAll(preferencesName: String, map: HashMap<String,Boolean>) {
        val editor = getPreferences(preferencesName).edit()
        // The clear is committed before any new values are added, so keys missing from map are
        // removed; each put is then applied on its own.
        editor.clear().apply()
        for (entry in map) {
            editor.putBoolean(entry.key, entry.value).apply()
        }
    }

    fun getAll(preferencesName: String): HashMap<String, *> {
        return getPreferences(preferencesName).all as HashMap<String, *>
    }

}
