/*
 * Contract for attaching a no-argument callback and later detaching it.
 */
package com.jalmevan.screentools.displaytools.rp.Rotation.event

interface EventObserver {
    fun subscribe(callback: () -> Unit)
    fun unsubscribe()
}
