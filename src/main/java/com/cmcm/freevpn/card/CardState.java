/*
 * Carries the state passed to each card's canHandle, which is only an enabled flag that defaults
 * to false.
 */
package com.cmcm.freevpn.card;

public final class CardState {
  public boolean enabled = false;
}
