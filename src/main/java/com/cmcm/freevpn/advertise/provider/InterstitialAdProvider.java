/*
 * Supplies interstitial ads for several app scenes through one lazily made loader and a cache of
 * ready holders, and reports to one waiting callback with source byte 1. hasAd, showAd and loadAd
 * search the cache by the scene's unit id, and requestAd uses the loading flag under lock so that
 * at most one load runs at a time. A finished load comes back either at once from pollAd or later
 * through the listener's onClose, and onAdLoaded decides whether to cache it or hand it over.
 * Cached holders whose context is finishing are dropped like expired ones, and load is called on
 * them.
 */
package com.cmcm.freevpn.advertise.provider;

import android.content.Context;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.advertise.BaseAdItem;
import com.cmcm.freevpn.advertise.ads.InterstitialAdHolder;
import com.cmcm.freevpn.advertise.ads.InterstitialAdLoader;
import com.cmcm.freevpn.advertise.api.AdShowListener;
import com.cmcm.freevpn.advertise.strategy.AdmobInterstitialStrategy;
import com.cmcm.freevpn.util.NetworkUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class InterstitialAdProvider extends BaseAdProvider {
	/**
	 * Made on the first request that passes the network check, then reused for every unit id.
	 */
	InterstitialAdLoader loader;
	/**
	 * Attached only when a poll right after loading finds nothing. onClose polls again and reports
	 * 2001 if that is still empty; onProgress passes the loader's code on as an error.
	 */
	private final AdShowListener listener = new AdShowListener() {

		@Override
		public final void onClose() {
			InterstitialAdHolder ad = loader.pollAd();
			if (ad != null) {
				InterstitialAdProvider.this.onAdLoaded(ad);
			} else {

				InterstitialAdProvider.this.notifyError(2001);
			}
		}

		@Override
		public final void onProgress(int err) {
			InterstitialAdProvider.this.notifyError(err);
		}
	};

	InterstitialAdProvider() {}

	@Override
	public final void init() {
		this.contextRef = new WeakReference<>(FreeVPNApplication.getInstance());
	}

	@Override
	public final boolean hasAd(int scenes) {
		boolean result = false;
		synchronized (this.cachedAds) {
			// removeExpiredAds takes the cachedAds monitor again, which is allowed because Java
			// monitors are reentrant.
			this.removeExpiredAds();
			for (int i = 0; i < this.cachedAds.size(); i++) {
				BaseAdItem item = this.cachedAds.get(i);
				// A match needs the scene's unit id, a non-null ad object and a loaded state.
				if (item instanceof InterstitialAdHolder && getUnitId(scenes).equals(((InterstitialAdHolder) item).unitId) && ((InterstitialAdHolder) item).interstitialAd != null && ((InterstitialAdHolder) item).interstitialAd.isLoaded()) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	@Override
	public final void showAd(int scenes) {
		int foundIndex;
		// Clearing pendingShow makes a later load go to a waiting callback instead of only into
		// the cache.
		this.pendingShow = false;
		this.removeExpiredAds();
		// With no callback set, or nothing cached, control goes to loadAd.
		if ((this.primaryCallback != null || this.secondaryCallback != null) && this.cachedAds.size() > 0) {
			BaseAdItem retItem=null;
			synchronized (this.cachedAds) {
				// The first holder with the scene's unit id wins, without the loaded check that
				// hasAd uses. Example: for a cache of [X, Y, Y] and a scene that maps to Y, index
				// 1 is removed and the later Y stays.
				for (foundIndex = 0; foundIndex < this.cachedAds.size(); foundIndex++) {
					BaseAdItem item = this.cachedAds.get(foundIndex);
					if (item instanceof InterstitialAdHolder && getUnitId(scenes).equals(((InterstitialAdHolder) item).unitId)) {
						break;
					}
				}
				// No cached ad matches the unit id of this scene
				if (foundIndex >= this.cachedAds.size()) {
					foundIndex = -1;
				}
				if (-1 != foundIndex) {
					retItem = this.cachedAds.remove(foundIndex);
				}
			}
			if (retItem != null) {
				// The holder is wrapped for the requested scene and is no longer in the cache, so
				// only one callback can show it.
				AdmobInterstitialStrategy cachedItem= new AdmobInterstitialStrategy(retItem, scenes);
				if (this.primaryCallback != null) {
					this.primaryCallback.onResult((byte) 1, cachedItem);
					this.primaryCallback = null;
				} else if (this.secondaryCallback != null) {
					this.secondaryCallback.onResult((byte) 1, cachedItem);
					this.secondaryCallback = null;
				}
				synchronized (this.lock) {
					this.loading = false;
				}
				return;
			}
			// Cached ads exist but none is for this scene, so a new one is requested.
			this.loadAd(scenes);
			return;
		}
		this.loadAd(scenes);
	}

	@Override
	public final void removeExpiredAds() {
		synchronized (this.cachedAds) {
			if (this.cachedAds != null) {
				// Looping over a copy lets the live list shrink during the scan. Each non-null
				// item is cast to InterstitialAdHolder.
				for (BaseAdItem item : new ArrayList<>(this.cachedAds)) {
					if (item != null) {
						InterstitialAdHolder holder = (InterstitialAdHolder) item;
						Context context = holder.getContext();
						// Expired holders and holders whose own context is finishing are removed,
						// and load is called on each.
						if (item.hasExpired() || isActivityFinishing(context)) {
							this.cachedAds.remove(item);
							holder.load();
						}
					}
				}
			}
		}
	}

	@Override
	protected final void loadAd(int scenes) {
		// A ready cached ad makes this a no-op apart from clearing loading.
		if (this.hasAd(scenes)) {
			synchronized (this.lock) {
				this.loading = false;
			}
			return;
		}
		this.adType = scenes;
		this.requestAd(getUnitId(scenes));
	}

	@Override
	public final void requestAndShow(int scenes) {
		if (this.hasAd(scenes)) {
			synchronized (this.lock) {
				this.loading = false;
			}
			if (this.primaryCallback != null) {
				this.primaryCallback.onResult((byte) 1, null);
			} else if (this.secondaryCallback != null) {
				this.secondaryCallback.onResult((byte) 1, null);
			}
		} else {
			this.pendingShow = true;
			this.adType = scenes;
			this.requestAd(getUnitId(scenes));
		}
	}

	/**
	 * Scene 1 is the daily check-in unit, 3 is disconnect, 9 is connect and 10 is the connected
	 * unit; 6 and any other value, for example 2, fall back to the task unit.
	 */
	private static String getUnitId(int scenes) {
		String ret;
		if (1 == scenes) {
			ret = InterstitialAdLoader.resolveUnitId("UNITID_INTERSTITIAL_DAILY_CHECKIN");
		} else if (3 == scenes) {
			ret = InterstitialAdLoader.resolveUnitId("UNITID_INTERSTITIAL_DISCONNECT");
		} else if (6 == scenes || 9 == scenes || 10 == scenes) {
			if (9 == scenes) {
				ret = InterstitialAdLoader.resolveUnitId("UNITID_INTERSTITIAL_CONNECT");
			} else if (10 == scenes) {
				ret = InterstitialAdLoader.resolveUnitId("UNITID_INTERSTITIAL_CONNECTED_INTER_AD");
			} else {
				ret = InterstitialAdLoader.resolveUnitId("UNITID_INTERSTITIAL_TASK");
			}
		} else {
			ret = InterstitialAdLoader.resolveUnitId("UNITID_INTERSTITIAL_TASK");
		}
		return ret;
	}

	/**
	 * Frees the loading flag, then delivers the error to at most one callback, primary first, and
	 * clears it.
	 */
	private void notifyError(int err) {
		synchronized (this.lock) {
			this.loading = false;
		}
		if (this.primaryCallback != null) {
			this.primaryCallback.onError((byte) 1, err);
			this.primaryCallback = null;
		} else if (this.secondaryCallback != null) {
			this.secondaryCallback.onError((byte) 1, err);
			this.secondaryCallback = null;
		}
	}

	private void onAdLoaded(InterstitialAdHolder adItem) {
		synchronized (this.lock) {
			this.loading = false;
		}
		if (this.pendingShow) {
			this.pendingShow = false;
			// While the context in contextRef is finishing, the ad is not cached and load is
			// called on it instead; the callback still gets a null item.
			if (!isActivityFinishing(this.contextRef.get())) {
				synchronized (this.cachedAds) {
					this.cachedAds.add(adItem);
				}
			} else {
				adItem.load();
			}
			if (this.primaryCallback != null) {
				this.primaryCallback.onResult((byte) 1, null);
				this.primaryCallback = null;
			} else if (this.secondaryCallback != null) {
				this.secondaryCallback.onResult((byte) 1, null);
				this.secondaryCallback = null;
			}
		} else if (this.primaryCallback != null || this.secondaryCallback != null) {
			// A waiting callback receives the fresh ad directly for the scene stored in adType;
			// the cache is untouched.
			AdmobInterstitialStrategy cachedAd = new AdmobInterstitialStrategy(adItem, this.adType);
			if (this.primaryCallback != null) {
				this.primaryCallback.onResult((byte) 1, cachedAd);
				this.primaryCallback = null;
			} else if (this.secondaryCallback != null) {
				this.secondaryCallback.onResult((byte) 1, cachedAd);
				this.secondaryCallback = null;
			}
		} else if (!this.hasAd(this.adType)) {
			if (!isActivityFinishing(this.contextRef.get())) {
				synchronized (this.cachedAds) {
					this.cachedAds.add(adItem);
				}
			} else {
				adItem.load();
			}
		}
	}

	private boolean requestAd(String unitid) {
		// Reports 1000 without network before touching loading, so an earlier load is not
		// disturbed.
		if (!NetworkUtil.isNetworkAvailable(FreeVPNApplication.getInstance())) {
			this.notifyError(1000);
			return false;
		}
		synchronized (this.lock) {
			// A load already in flight makes this call return false without a callback; the
			// running load's outcome goes to whichever callback is set then.
			if (this.loading) {
				return false;
			}
			this.loading = true;
			if (this.loader == null) {
				this.loader = new InterstitialAdLoader();
			}
		}
		// The loader drops its state for this unit id, starts loading, and is polled at once in
		// case it already has an ad.
		this.loader.invalidate(unitid);
		this.loader.load(this.contextRef.get(), unitid);
		InterstitialAdHolder adItem = this.loader.pollAd();
		int errorCode = this.loader.getErrorCode();
		// That exact code is reported as an error immediately. Otherwise an immediate ad goes to
		// onAdLoaded, and an absent one is waited for through the listener.
		if (errorCode == -2147483647) {
			this.notifyError(errorCode);
		} else if (adItem != null) {
			this.onAdLoaded(adItem);
		} else {
			this.loader.addListener(this.listener);
		}
		// Callers ignore this flag; true just means the request went past the checks.
		return true;
	}
}
