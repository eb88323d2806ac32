package com.jalmevan.screentools.displaytools.rp.Rotation.control

import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.view.View
import android.view.WindowManager
import android.view.WindowManager.LayoutParams
import com.jalmevan.screentools.displaytools.rp.Rotation.event.EventRouter
import com.jalmevan.screentools.displaytools.rp.Rotation.settings.Settings

/**
 * Applies the orientation through one zero-size overlay window whose screenOrientation is the
 * foreground package's choice, else the one for all apps. No window while the tool is off or
 * overlay permission is missing. The one observer of EventRouter's updates.
 */
object OrientationHelper {
    private val observer = EventRouter.createUpdateObserver()
    private lateinit var context: Context
    private var windowManager: WindowManager? = null
    private var view: View? = null

    private var foregroundPackage: String? = null

    fun initialize(context: Context) {
        // A second App.onCreate (each Robolectric test) starts again from no window.
        removeWindow()
        foregroundPackage = null
        this.context = context.applicationContext
        observer.subscribe { apply() }
        apply()
    }

    /** Called by KeepAlive with the package it read from usage stats. */
    fun setForegroundPackage(packageName: String?) {
        foregroundPackage = packageName
        apply()
    }

    private fun apply() {
        if (!Settings.enabled || !canDrawOverlays()) return removeWindow()
        val orientation = ForegroundPackageSettings.get(foregroundPackage) ?: Settings.orientation
        val current = view
        if (current == null) {
            @Suppress("DEPRECATION")
            val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) LayoutParams.TYPE_APPLICATION_OVERLAY else LayoutParams.TYPE_PHONE
            val params = LayoutParams(0, 0, type, LayoutParams.FLAG_NOT_FOCUSABLE or LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT)
            params.screenOrientation = orientation
            windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            view = View(context).also { windowManager!!.addView(it, params) }
        } else {
            val params = current.layoutParams as LayoutParams
            if (params.screenOrientation != orientation) {
                params.screenOrientation = orientation
                windowManager!!.updateViewLayout(current, params)
            }
        }
    }

    fun canDrawOverlays(): Boolean = android.provider.Settings.canDrawOverlays(context)

    private fun removeWindow() {
        view?.let { windowManager?.removeView(it) }
        view = null
        windowManager = null
    }
}
