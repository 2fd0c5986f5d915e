/*
 * Declares an empty class with no fields or behavior.
 */
package com.cmcm.freevpn.events

class EventMarker {
}
