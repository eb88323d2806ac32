/*
 * Lists the kinds of event that can be routed; there is only one, an update.
 */
package com.jalmevan.screentools.displaytools.rp.Rotation.event

enum class Event {
    EVENT_UPDATE
}
