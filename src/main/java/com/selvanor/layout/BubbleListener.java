package com.selvanor.layout;

import android.view.View;

/**
 * Receives bubble view events; LayoutCoordinator holds the instance passed through its Builder.
 */
public abstract interface BubbleListener
{
  public abstract void onViewAdded(View view);

  public abstract void onViewSwapped(View view, View otherView);

  public abstract void onViewRemoved(View view);

  public abstract void onViewHovered(View view);
}
