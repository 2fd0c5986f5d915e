/*
 * Base FrameLayout for home-screen cards: a subclass gives a layout id and initViews, and the base
 * inflates that layout into itself once and then tracks lifecycle flags. The adapter calls
 * onHidden on bind, which inflates on first use and sets visible to true. onStart clears visible,
 * and onShown clears the measured and laid-out flags that onMeasure and onLayout set again. Host
 * callback, reporter and state come in through setters, and getRecyclerView needs hostCallback to
 * be set first.
 */
package com.cmcm.freevpn.card;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.cmcm.freevpn.card2.Card;
import com.cmcm.freevpn.card2.CardHost;
import com.cmcm.freevpn.card2.CardReporter;

/**
 * 卡片基类封装
 * 制定模板方法，将卡片的不变部分封装起来
 */
@Keep
public abstract class BaseCard extends FrameLayout implements Card {

  /*--------------------Card---------------------------*/
  public Context context;

  /*--------------------整体layout lifecycle部分------------*/
  private boolean inflated = false;
  protected boolean visible = false;// Card是否处于active状态
  private boolean measured = false;
  private boolean laidOut = false;
  @SuppressWarnings("PMD.FieldNamingConventions")
  private final boolean ready;
  private int index;

  /*--------------------外部依赖------------*/
  public CardHost hostCallback;
  protected CardReporter reporter;
  protected CardState state;


  /*--------------------lifecycle------------*/

  public BaseCard(Context context) {
    super(context);
    ready = false;
    index = -1;
    this.context = context;
  }

  /**
   * The inflated flag makes this idempotent: the first call clears the children, inflates
   * getLayoutId() and runs initViews, and later calls only reapply the transition-group flag.
   */
  private void inflateLayout(@NonNull Context context) {
    if (!inflated) {
      removeAllViews();
      // Inflated with a null root, so the inflater applies no layout params from the XML root.
      addView(LayoutInflater.from(context).inflate(getLayoutId(), null));
      initViews();
    }
    this.inflated = true;
    // setTransitionGroup exists only from API 21, hence the version check.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      setTransitionGroup(true);
    }
  }

  @Override
  public final void attach(Context context) {
    inflateLayout(context);
  }

  /**
   * 初始化UI组件
   */
  public abstract void initViews();

  @Override
  public final void onShown() {
    measured = false;
    laidOut = false;
  }

  @Override
  public void onHidden() {
    inflateLayout(context);
    visible = true;
  }

  /**
   * 被移出list
   */
  @Override
  public final void onDestroy() {
    // Detaches this card from whatever ViewGroup holds it so it can be added to a new container;
    // removal errors are ignored.
    ViewParent parent = getParent();
    if (parent instanceof ViewGroup && parent != null) {
      try {
        ((ViewGroup) parent).removeView(BaseCard.this);
      } catch (Exception ignored) {
      }
    }
  }

  @Override
  public void refresh() {

  }

  @Override
  public String getCardSig() {
    // The signature is the simple class name, so two cards of the same class give CardManager the
    // same signature.
    return getClass().getSimpleName();
  }

    /*--------------------CardState重写------------*/

  @Override
  public void bindData(@NonNull CardState state) {
  }

  @Override
  public void unbindData(@NonNull CardState state) {
    // unbindData stores the state, while bindData leaves it unchanged.
    this.state = state;
  }

  @Override
  public void setHostCallback(CardHost hostCallback) {
    this.hostCallback = hostCallback;
  }

  @Override
  public void setReporter(CardReporter reporter) {
    this.reporter = reporter;
  }

  /*--------------------模板方法Layout lifecycle------------*/

  @Override
  public final void onStart() {
    visible = false;
  }

  @Override
  public void onCreate() {

  }


  @Override
  public void setCardIndex(int cardIndex) {
    index = cardIndex;
    // Top padding is forced to 0, and the other three sides are kept.
    setPadding(getPaddingLeft(), 0, getPaddingRight(), getPaddingBottom());
  }

  public RecyclerView getRecyclerView() {
    // Throws NullPointerException if setHostCallback has not been called.
    return hostCallback.getRecyclerView();
  }

  @Override
  protected void onMeasure(
      int widthMeasureSpec,
      int heightMeasureSpec
  ) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    measured = true;
  }

  @Override
  protected void onLayout(
      boolean changed,
      int left,
      int top,
      int right,
      int bottom
  ) {
    super.onLayout(changed, left, top, right, bottom);
    laidOut = true;
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    super.dispatchDraw(canvas);
  }


  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
  }

  public abstract int getLayoutId();
}
