package com.jalmevan.screentools.displaytools.rp.Rotation.control

import android.content.Context
import android.content.SharedPreferences
import com.jalmevan.screentools.displaytools.rp.Rotation.event.EventRouter

/**
 * The orientation chosen for each package, keyed by package name. No entry means the package
 * follows the orientation for all apps.
 */
object ForegroundPackageSettings {
    const val PREFS_NAME = "rotation_packages"

    private lateinit var prefs: SharedPreferences

    fun initialize(context: Context) {
        prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    fun get(packageName: String?): Int? =
        if (packageName != null && prefs.contains(packageName)) prefs.getInt(packageName, 0) else null

    /** null removes the package's own choice. */
    fun set(packageName: String, orientation: Int?) {
        val editor = prefs.edit()
        if (orientation == null) editor.remove(packageName) else editor.putInt(packageName, orientation)
        editor.commit()
        EventRouter.notifyUpdate()
    }
}
