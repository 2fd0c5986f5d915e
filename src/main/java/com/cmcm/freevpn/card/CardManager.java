/*
 * Picks which cards to show for a CardState and pushes them to a CardList only when the visible
 * set changed. updateCards sorts the pool by show order, keeps the cards that can handle the
 * state, and compares a signature string of the kept cards with that of the current list. On a
 * change it calls onStart on removed cards, reindexes the kept ones and injects dependencies into
 * newly added ones. If cardList is unset, updateCards returns false.
 */
package com.cmcm.freevpn.card;

import android.content.Context;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.cmcm.freevpn.card2.Card;
import com.cmcm.freevpn.card2.CardHost;
import com.cmcm.freevpn.card2.CardList;
import com.cmcm.freevpn.card2.CardReporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 主界面总的manager
 */
@Keep
public final class CardManager {

  /*-------------------------变量-------------------------------*/
  public CardReporter reporter;
  /**
   * Full candidate pool, sorted in place on each update.
   */
  public ArrayList<Card> cards = new ArrayList<>();
  /*-------------------------外部依赖-------------------------------*/
  public Context context;
  public CardHost hostCallback;
  public CardList cardList;
  /*-------------------------API-------------------------------*/

  public CardManager(Context context) {
    this.context = context;
  }

  /**
   * 拿相应的数据刷新
   */
  public final boolean updateCards(
      CardState state
  ) {
    ArrayList<Card> newCards = new ArrayList<>();
    Collections.sort(cards, new CardOrderComparator());
    for (int i = 0; i < cards.size(); i++) {
      Card card = cards.get(i);
      if (card != null) {
        if (card.canHandle(state)) {
          newCards.add(card);
        }
        // Every non-null card is attached, shown or not, so each one has its layout inflated.
        card.attach(context);
      }
    }
    // The signature joins simple class names, for example "BannerCard_SpeedCard_", so the same
    // classes in the same order count as unchanged.
    String oldCardSig = buildSignature(newCards);
    if (this.cardList == null) {
      return false;
    }
    String prevCardSig = buildSignature(this.cardList.getCards());
    boolean cardChanged = true;
    // An empty signature on either side counts as a change, so an empty list is always pushed.
    if (!TextUtils.isEmpty(oldCardSig) && !TextUtils.isEmpty(prevCardSig)) {
      if (oldCardSig.equals(prevCardSig)) {
        cardChanged = false;
      }
    }
    if (!cardChanged) {
      return false;
    }

    ArrayList<Card> prevCards =
        cardList != null ? cardList.getCards() : null;
    if (prevCards != null) {
      for (int i = 0; i < prevCards.size(); i++) {
        Card card = prevCards.get(i);
        if (card != null && !newCards.contains(card)) {
          // A card leaving the list gets onStart, which for a BaseCard clears visible.
          card.onStart();
        }
      }
    }
    for (int i = 0; i < newCards.size(); i++) {
      final Card card = newCards.get(i);
      if (card != null) {
        // Each card is detached first so the adapter can add it to a new row.
        card.onDestroy();
        card.setCardIndex(i);
        // 只有新增的才赋值
        if (prevCards == null || !prevCards.contains(card)) {
          // Only cards absent from the previous list get callbacks, so existing cards keep theirs.
          card.setHostCallback(hostCallback);
          card.setReporter(reporter);
        }
      }
    }
    this.cardList.setCards(newCards);
    return true;
  }

  private static String buildSignature(ArrayList<Card> cards) {
    String result = "";
    if (cards == null) {
      return result;
    }

    for (int i = 0; i < cards.size(); i++) {
      Card card = cards.get(i);
      if (card != null) {
        result = result + card.getCardSig() + "_";
      }
    }
    return result;
  }

  /*-------------------------内部类-------------------------------*/


  public final class CardOrderComparator implements Comparator<Card> {

    @Override
    public final int compare(Card o1, Card o2) {
      int result = 0;
      // Sorts ascending by getShowOrder; equal orders return 0, and because Collections.sort is
      // stable those cards keep their pool order.
      if (o1.getShowOrder() > o2.getShowOrder()) {
        result = 1;
      } else if (o1.getShowOrder() < o2.getShowOrder()) {
        result = -1;
      }
      return result;
    }
  }
}
