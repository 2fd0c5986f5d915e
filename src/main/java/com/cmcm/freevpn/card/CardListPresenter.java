/*
 * Pushes a list of cards into a RecyclerView through a lazily created CardAdapter. setCards
 * creates and attaches the adapter on first use, syncs the header view and its observer, and then
 * replaces the item list. notifyCardsChanged discards the adapter so that the next setCards starts
 * fresh. recyclerView must be assigned before the first setCards call.
 */
package com.cmcm.freevpn.card;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.annotation.Keep;
import android.support.v7.widget.RecyclerView;

import com.cmcm.freevpn.card2.Card;
import com.cmcm.freevpn.card2.CardList;
import com.cmsecurity.essential.log.DebugLog;

import java.util.ArrayList;

/**
 * CardList实现类,负责刷新recyclerview
 */
@Keep
public final class CardListPresenter implements CardList {

  public RecyclerView recyclerView;
  public Context context;

  public CardListPresenter(Context applicationContext) {
    this.context = applicationContext;
  }

  /*-------------------------内部依赖-------------------------------*/
  public CardAdapter adapter;
  private boolean adapterAttached = false;
  public CardListHeader header;
  private CardListHeader observedHeader;
  /**
   * Puts the header's current view into the adapter whenever the header tells of a new one.
   */
  private final DataSetObserver headerObserver = new DataSetObserver() {
    @Override
    public void onChanged() {
      // Registered on header.adapter by setCards, so a header change refreshes the list without a
      // new setCards call.
      if (adapter != null && header != null) {
        adapter.header = header.view;
        adapter.notifyDataSetChanged();
      }
    }
  };

  @Override
  public final ArrayList<Card> getCards() {
    if (adapter == null) {
      // Null before the first setCards or after notifyCardsChanged, and CardManager then sees no
      // previous cards.
      return null;
    } else {
      return adapter.items;
    }
  }

  @Override
  public final void setCards(ArrayList<Card> cards) {
    if (adapter == null) {
      adapter = new CardAdapter(context);
    }
    // The observer moves only when the header object changes, so only the current header is
    // observed and each header is registered once.
    if (header != observedHeader) {
      if (observedHeader != null) {
        observedHeader.adapter.unregisterObserver(headerObserver);
      }
      if (header != null) {
        header.adapter.registerObserver(headerObserver);
      }
      observedHeader = header;
    }
    adapter.header = header != null ? header.view : null;
    // setAdapter runs once per adapter instance; later calls only swap the items.
    if (!adapterAttached) {
      recyclerView.setAdapter(adapter);
      adapterAttached = true;
    }
    // Items are copied into the adapter's own list, so later changes to the caller's list do not
    // show until the next setCards.
    adapter.items.clear();
    adapter.items.addAll(cards);
    if (DebugLog.verbose) {
      new StringBuilder("set items ").append(adapter.items.size());
      DebugLog.log();
    }
    adapter.notifyDataSetChanged();
  }

  public final void disableRecyclerView() {
    if (recyclerView != null) {
      recyclerView.setEnabled(false);
      recyclerView.setClickable(false);
    }
  }

  @Override
  public final void notifyCardsChanged() {
    // An empty adapter replaces the old one so the view drops all rows at once, and the next
    // setCards creates and attaches a new adapter.
    if (recyclerView != null) {
      // 暴力的清空数据
      recyclerView.setAdapter(new CardAdapter(context));
    }
    adapter = null;
    adapterAttached = false;
  }

}
