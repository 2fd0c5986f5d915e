/*
 * Supplies the seven card ids that CardFactory's switch recognizes, returned as the
 * CardSpanProvider span-size array.
 */
package com.cmcm.freevpn.card;

import android.support.annotation.Keep;

import com.cmcm.freevpn.card2.CardSpanProvider;

@Keep
public final class DefaultCardIds implements CardSpanProvider {

  int[] cardIds = {
      10001,
      10002,
      10003,
      10004,
      10005,
      10006,
      10007
  };

  @Override
  public final int[] getSpanSizes() {
    // Returns the field itself, so a caller that changes the array changes it here too.
    return cardIds;
  }
}
