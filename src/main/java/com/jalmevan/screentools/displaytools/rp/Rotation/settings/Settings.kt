package com.jalmevan.screentools.displaytools.rp.Rotation.settings

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import com.jalmevan.screentools.displaytools.rp.Rotation.event.EventRouter

/**
 * Whether the rotation tool is on, and the orientation for all apps. Every change is written at
 * once and announced through EventRouter.
 */
object Settings {
    const val PREFS_NAME = "rotation_settings"
    const val KEY_ENABLED = "enabled"
    const val KEY_ORIENTATION = "orientation"

    /** The choices the screens offer, as ActivityInfo.SCREEN_ORIENTATION_* values, with their names. */
    val ORIENTATIONS = intArrayOf(
        ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED,
        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
        ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT,
        ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE,
        ActivityInfo.SCREEN_ORIENTATION_SENSOR
    )
    val NAMES = arrayOf("Auto", "Portrait", "Landscape", "Reverse portrait", "Reverse landscape", "Sensor")

    fun nameOf(orientation: Int): String = NAMES.getOrElse(ORIENTATIONS.indexOf(orientation)) { NAMES[0] }

    private lateinit var prefs: SharedPreferences

    fun initialize(context: Context) {
        prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    var enabled: Boolean
        get() = prefs.getBoolean(KEY_ENABLED, false)
        set(value) {
            prefs.edit().putBoolean(KEY_ENABLED, value).commit()
            EventRouter.notifyUpdate()
        }

    /** Orientation for every app without a choice of its own; Auto until set. */
    var orientation: Int
        get() = prefs.getInt(KEY_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
        set(value) {
            prefs.edit().putInt(KEY_ORIENTATION, value).commit()
            EventRouter.notifyUpdate()
        }
}
