/*
 * Creates card instances from numeric ids and can reuse earlier instances from a static cache.
 * When cacheEnabled is true, a cached card is removed from its parent view and returned. Otherwise
 * the switch builds a new card, which is stored in the cache under its id. An unknown id gives
 * null and is never cached.
 */
package com.cmcm.freevpn.card;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.freevpn.card.ad.AutoConnectCard;
import com.cmcm.freevpn.card.ad.BannerCard;
import com.cmcm.freevpn.card.ad.RatingCard;
import com.cmcm.freevpn.card.ad.ScanResultCard;
import com.cmcm.freevpn.card.ad.ShareCard;
import com.cmcm.freevpn.card.ad.SpeedCard;
import com.cmcm.freevpn.card.ad.WifiTestCard;
import com.cmcm.freevpn.card2.Card;
import com.cmsecurity.essential.log.DebugLog;

public final class CardFactory {
  // 卡片缓存
  private static ArrayMap<Integer, Card> cardCache = new ArrayMap<>();
  /**
   * Off by default, and then every call creates a fresh card while the static cache is neither
   * read nor written; when on, cached cards are shared by all callers across screens.
   */
  public static boolean cacheEnabled = false;

  public static Card getCard(int cardId, Context context) {
    Card result = null;
    if (cacheEnabled && cardCache.containsKey(cardId)) {
      result = cardCache.get(cardId);
      if (result != null) {
        try {
          if (result instanceof View) {
            View container = (View) result;
            // A cached card may still be attached to an old row, and detaching it lets the caller
            // add it elsewhere.
            if (container.getParent() != null
                && (container.getParent() instanceof ViewGroup)) {
              ((ViewGroup) (container.getParent())).removeView(container);
            }
          }
        } catch (Exception ignored) {
        }
      }
      if (DebugLog.enabled) {
        new StringBuilder("get cache card ").append(result);
        DebugLog.log();
      }
      // A null cached entry falls through to create a new card.
      if (result != null) {
        return result;
      }
    }
    switch (cardId) {
      case 10002:
        result = new BannerCard(context);
        break;
      case 10001:
        result = new ScanResultCard(context);
        break;
      case 10003:
        result = new SpeedCard(context);
        break;
      case 10004:
        result = new RatingCard(context);
        break;
      case 10005:
        result = new ShareCard(context);
        break;
      case 10006:
        result = new WifiTestCard(context);
        break;
      case 10007:
        result = new AutoConnectCard(context);
        break;
      default:
        break;
    }
    if (cacheEnabled && result != null) {
      // The id ends up mapped to the newest instance.
      if (cardCache.containsKey(cardId)) {
        cardCache.remove(cardId);
      }
      cardCache.put(cardId, result);
    }
    return result;
  }
}
