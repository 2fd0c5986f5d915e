package com.selvanor.layout;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import free.vpn.usa.unlock.proxy.leopard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Overlay whose listed child views act as drop targets for bubbles, checked by
 * LayoutCoordinator.findHitView.
 */
public class TrashView extends BubbleView
  implements Animator.AnimatorListener
{
  private List<Integer> actionIds;
  private boolean attachedToWindow;
  private AnimatorSet hideAnimator;
  boolean pendingShow;

  public TrashView(Context context)
  {
    super(context);
    this.attachedToWindow = false;
    this.pendingShow = false;
    this.hideAnimator = null;
    this.actionIds = new ArrayList();
    initAnimators();
  }

  public TrashView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.attachedToWindow = false;
    this.pendingShow = false;
    this.hideAnimator = null;
    this.actionIds = new ArrayList();
    initAnimators();
  }

  public TrashView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    this.attachedToWindow = false;
    this.pendingShow = false;
    this.hideAnimator = null;
    this.actionIds = new ArrayList();
    initAnimators();
  }

  private void initAnimators()
  {
    this.hideAnimator = ((AnimatorSet)AnimatorInflater.loadAnimator(getContext(), R.animator.bubble_trash_hide_animator));
    this.hideAnimator.setTarget(this);
    this.hideAnimator.addListener(this);
  }

  @Override
  protected void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    this.attachedToWindow = true;
  }

  @Override
  protected void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();
    this.attachedToWindow = false;
  }

  @Override
  public void setVisibility(int visibility)
  {
    // When detached or unchanged, the value is applied directly with no animation. A hide still
    // animating leaves the view VISIBLE, so a show then counts as a change and cancels it.
    if ((this.attachedToWindow) && ((visibility != getVisibility()) || this.hideAnimator.isRunning()))
    {
      // Any non-VISIBLE value, INVISIBLE included, returns here without calling super; the view
      // ends GONE from onAnimationEnd.
      if (visibility != View.VISIBLE)
      {
        // The view is hidden once the hide animation ends.
        if (!this.hideAnimator.isRunning())
          this.hideAnimator.start();
        return;
      }
      // cancel() also fires onAnimationEnd, which sets GONE; the super call below then restores
      // VISIBLE.
      if (this.hideAnimator.isRunning())
        this.hideAnimator.cancel();
      if (!isInEditMode())
      {
        // The show animator is loaded anew on every show; only the hide animator is kept.
        AnimatorSet showAnimator = (AnimatorSet)AnimatorInflater.loadAnimator(getContext(), R.animator.bubble_trash_shown_animator);
        showAnimator.setTarget(this);
        showAnimator.start();
      }
    }
    super.setVisibility(visibility);
  }

  /**
   * Appends; ids from earlier calls and duplicates stay, and null varargs add nothing.
   */
  final void addActionIds(int... ids)
  {
    if (ids != null)
    {
      for (int id : ids)
      {
        this.actionIds.add(Integer.valueOf(id));
      }
    }
  }

  List<Integer> getActionIdList()
  {
    return this.actionIds;
  }

  @Override
  public void onAnimationCancel(Animator animator)
  {
  }

  @Override
  public void onAnimationEnd(Animator animator)
  {
    // Calls super directly so the override does not start the hide animation again.
    if (animator == this.hideAnimator)
      super.setVisibility(View.GONE);
  }

  @Override
  public void onAnimationRepeat(Animator animator)
  {
  }

  @Override
  public void onAnimationStart(Animator animator)
  {
  }
}
