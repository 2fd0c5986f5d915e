/*
 * Maps a score to a Duration: below 15 is SHORT, above 35 is LONG, and 15 to 35 inclusive is
 * MEDIUM.
 */
package com.cmcm.freevpn.events

class PingRating(@JvmField val score: Double) {
    fun toDuration(): Duration {
        return when {
            (score - 15 < 0) -> Duration.SHORT
            (score - 35 > 0) -> Duration.LONG
            else -> Duration.MEDIUM
        }
    }
}
