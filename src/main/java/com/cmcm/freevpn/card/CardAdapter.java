/*
 * RecyclerView adapter that shows an optional header view at position 0, followed by one row per
 * Card in items. View type 0 is the header and 1 is a card, and both use HeaderViewHolder. Cards
 * are themselves Views: on bind, a card is pulled from its old parent and placed into the row's
 * inflated container, so it lives in one row at a time. CardListPresenter fills items and header
 * and then calls notifyDataSetChanged.
 */
package com.cmcm.freevpn.card;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cmcm.freevpn.card2.Card;
import com.cmsecurity.essential.log.DebugLog;

import free.vpn.usa.unlock.proxy.leopard.R;

import java.util.ArrayList;

/**
 * 主界面新样式 adapter
 */
@Keep
public final class CardAdapter extends RecyclerView.Adapter {
  /*-------------------外部依赖-----------*/
  public View header;
  /**
   * Package-visible so CardListPresenter can clear and refill it directly; the order here is the
   * display order.
   */
  ArrayList<Card> items = new ArrayList<>();

  /*-------------------内部依赖-----------*/
  private Context context = null;


  //-------------------API----------
  public CardAdapter(Context context) {
    this.context = context;
  }

  @NonNull
  @Override
  public final RecyclerView.ViewHolder onCreateViewHolder(
      @NonNull ViewGroup parent,
      int viewType
  ) {
    // A header row gets a fresh FrameLayout wrapper sized match_parent by wrap_content, and the
    // header itself is added at bind time.
    if (header != null && viewType == 0) {
      FrameLayout headerContainer = new FrameLayout(parent.getContext());
      headerContainer.setLayoutParams(new RecyclerView.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      return new HeaderViewHolder(headerContainer);
    }
    View v =
        LayoutInflater.from(parent.getContext()).inflate(R.layout.result_page_list_item, parent, false);
    return
        new HeaderViewHolder(v);
  }

  private int countItems() {
    return items == null ? 0 : items.size();
  }

  @Override
  public final int getItemViewType(int position) {
    // With a header, position 0 is type 0 and every other position is type 1; with no header,
    // every position is type 1.
    if (header != null && position == 0) {
      return 0;
    }
    return 1;
  }

  @Override
  public final int getItemCount() {
    // Example: 3 cards plus a header give 4 rows.
    return header != null ? countItems() + 1 : countItems();
  }

  @Override
  public final void onBindViewHolder(
      @NonNull final RecyclerView.ViewHolder viewHolder,
      final int position
  ) {
    HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
    if (getItemViewType(position) == 0) {
      // header
      ViewGroup headerContainer = (ViewGroup) holder.itemView;
      // The header is moved only when it sits in another parent, so rebinding the same container
      // does nothing; it is first removed from its old parent because a View can have only one
      // parent.
      if (header.getParent() != headerContainer) {
        if (header.getParent() instanceof ViewGroup) {
          ((ViewGroup) header.getParent()).removeView(header);
        }
        headerContainer.removeAllViews();
        headerContainer.addView(header);
      }
    } else {
      if (getItemViewType(position) == 1) {
        // The adapter position minus one when a header is present gives the index into items; for
        // example, position 2 with a header maps to card 1.
        int layoutPos = position;
        if (header != null) {
          layoutPos--;
        }
        int pos = layoutPos;
        // A position past the end is clamped to the last card.
        if (pos >= items.size()) {
          pos = items.size() - 1;
        }

        final Card card = items.get(pos);
        View container = holder.itemView;

        View view = null;
        if (card instanceof View) {
          // onDestroy detaches the card from any earlier container so that addView below gets a
          // view with no parent.
          card.onDestroy();
          view = (View) card;

          if (DebugLog.verbose) {
            new StringBuilder("getView pos ").append(pos).append(", assign bottom");
            DebugLog.log();
          }
        }

        // The row container is emptied before adding, so it holds only this card.
        if (view != null) {
          ((ViewGroup) container).removeAllViews();
          ((ViewGroup) container).addView(view);
          if (DebugLog.verbose) {
            new StringBuilder("getView pos ").append(pos).append(", add bottom");
            DebugLog.log();
          }
        }

        if (card instanceof BaseCard) {
          // For a BaseCard this inflates its layout on first bind and marks it visible.
          card.onHidden();
          if (DebugLog.verbose) {
            DebugLog.log();
          }
        }
      }
    }
  }

  @Override
  public final void onViewRecycled(@NonNull RecyclerView.ViewHolder viewHolder) {
    HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
    super.onViewRecycled(holder);

    if (DebugLog.verbose) {
      new StringBuilder("onViewRecycled adapter pos=").append(holder.getAdapterPosition()).append(", layout pos=").append(holder.getLayoutPosition());
      DebugLog.log();
    }
  }

  @Override
  public final void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
    super.onAttachedToRecyclerView(recyclerView);
    if (DebugLog.verbose) {
      DebugLog.log();
    }
  }

  public final class HeaderViewHolder extends RecyclerView.ViewHolder {

    public final View contentView;

    /**
     * contentView is the same view as itemView.
     */
    public HeaderViewHolder(View contentView) {
      super(contentView);
      this.contentView = contentView;
    }
  }
}
