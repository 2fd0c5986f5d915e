package com.cmcm.freevpn

import io.reactivex.functions.Function

/**
 * RxJava function that stores the current time in a new TimeRecord and passes the value through.
 */
class TimestampMapper(private val tab: MainActivityPagerSlidingTab) : Function<Any?, Any?> {

    @Throws(Exception::class)
    override fun apply(o: Any): Any? {
        // A non-Long input fails this cast and errors the stream.
        val value = o as Long?
        tab.TimeHolder().time = System.currentTimeMillis()
        return value
    }
}
