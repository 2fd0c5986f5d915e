/*
 * Declares an empty interface with no methods, so implementing it requires nothing.
 */
package com.cmcm.freevpn.card2;

public interface CardReporter {
}
