package com.selvanor.layout;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.List;

final class LayoutCoordinator
{
  View foundView = null;
  View hitView = null;
  BubbleListener listener;
  TrashView trashView;
  BubbleWindowManager manager;
  WindowManager windowManager;
  private SparseArray<View> viewCache = new SparseArray();

  private LayoutCoordinator(BubbleListener listener)
  {
    this.listener = listener;
  }

  // Returns the trash action view whose enlarged bounds contain the bubble, or null.
  final View findHitView(TrashView trash, Bubble bubble)
  {
    // A hidden or disabled trash never reports a hit.
    if ((!trash.isShown()) || (!trash.isEnabled()))
      return null;
    int bubbleWidth = bubble.getMeasuredWidth();
    int bubbleHeight = bubble.getMeasuredHeight();
    // Window params x/y are compared with offsets summed up to the trash's root; this lines up
    // when the trash window fills the screen from 0,0, as showTrash sets it.
    int bubbleLeft = bubble.getViewParams().x;
    int bubbleRight = bubbleLeft + bubbleWidth;
    int bubbleTop = bubble.getViewParams().y;
    int bubbleBottom = bubbleTop + bubbleHeight;
    List<Integer> actionIdList = trash.getActionIdList();
    if ((actionIdList != null) && (actionIdList.size() > 0))
    {
      for (Integer actionId : actionIdList)
      {
        View view = this.viewCache.get(actionId.intValue());
        // Only found views are cached, so an id absent from the trash is looked up again on every
        // call.
        if (view == null)
        {
          try
          {
            view = trash.findViewById(actionId);
            if (view != null)
              this.viewCache.put(actionId, view);
          }
          catch (Exception exception)
          {
          }
        }
        if ((view != null) && (view.isShown()) && (view.isEnabled()))
        {
          int top = view.getTop();
          int left = view.getLeft();
          View ancestor = view;
          while (ancestor.getParent() instanceof ViewGroup)
          {
            ancestor = (ViewGroup)ancestor.getParent();
            top += ancestor.getTop();
            left += ancestor.getLeft();
          }
          int[] location = new int[2];
          location[0] = left;
          location[1] = top;
          int width = view.getMeasuredWidth();
          int height = view.getMeasuredHeight();
          // Bounds grow by half the size on each side: a 100x60 view at (200,400) accepts bubbles
          // lying fully inside x 150..350, y 370..490.
          int minLeft = location[0] - width / 2;
          int maxRight = location[0] + width + width / 2;
          int minTop = location[1] - height / 2;
          int maxBottom = location[1] + height + height / 2;
          // The whole bubble must fit; the first matching id in list order wins.
          if ((bubbleLeft >= minLeft) && (bubbleRight <= maxRight) && (bubbleTop >= minTop) && (bubbleBottom <= maxBottom))
            return view;
        }
      }
    }
    return null;
  }

  public static final class Builder
  {
    LayoutCoordinator coordinator;

    /**
     * Only listener and manager are set here; the caller fills in windowManager and trashView.
     */
    public Builder(BubbleWindowManager manager, BubbleListener listener)
    {
      this.coordinator = new LayoutCoordinator(listener);
      this.coordinator.manager = manager;
    }
  }
}
