/*
 * Holds a static instance slot and a SparseArray of CardSpanProvider entries keyed by int.
 */
package com.cmcm.freevpn.card;

import android.support.annotation.Keep;
import android.util.SparseArray;

import com.cmcm.freevpn.card2.CardSpanProvider;

/**
 * 主界面卡片分类和注册类，用于定义卡片属性
 */
@Keep
public final class CardRegistry {
  public static CardRegistry instance;
  public SparseArray<CardSpanProvider> providers = new SparseArray<>();
}
