package com.jalmevan.screentools.displaytools.rp.Rotation.event

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object EventRouter{
    /**
     * Conflated channel: send never waits, only the latest unreceived event is kept, and each
     * event reaches only one observer.
     */
    private val _events = Channel<Event>(Channel.CONFLATED)

    fun notifyUpdate() {
        // Launched so callers never suspend; with no subscriber, one update waits for the next.
        GlobalScope.launch {
            _events.send(Event.EVENT_UPDATE)
        }
    }

    fun createUpdateObserver(): EventObserver {
        return ChannelEventObserver(Event.EVENT_UPDATE)
    }

    class ChannelEventObserver(private val event: Event) : EventObserver {

        private var job: Job? = null

        override fun subscribe(callback: () -> Unit) {
            // Cancel first so one observer never runs two collectors.
            job?.cancel()
            job = GlobalScope.launch {
                _events.receiveAsFlow()
                    .filter { it == event }
                    .collect {
                        // Callbacks always run on the main thread.
                        withContext(Dispatchers.Main) {
                            callback()
                        }
                    }
            }
        }

        override fun unsubscribe() {
            job?.cancel()
            job = null
        }
    }
}
