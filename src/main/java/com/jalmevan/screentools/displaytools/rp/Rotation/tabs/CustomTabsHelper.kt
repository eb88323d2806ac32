package com.jalmevan.screentools.displaytools.rp.Rotation.tabs

import android.content.Context

/**
 * Holds the application context for custom tabs; initialize is its one call.
 */
object CustomTabsHelper {
    var context: Context? = null
        private set

    fun initialize(context: Context) {
        this.context = context.applicationContext
    }
}
