/*
 * Serves interstitial ads for a few app scenes from one loader and a cache of ready ads, and
 * reports each outcome to one waiting callback tagged with source byte 2. hasAd, showAd and loadAd
 * first search the cache for an ad whose placement id matches the scene's unit id. Otherwise
 * requestAd starts a single load, guarded by the shared loading flag under lock. The loaded ad
 * arrives either at once from the loader or later through the listener, and onAdLoaded then caches
 * it, hands it over, or both. Results and errors clear loading and consume at most one callback,
 * primary before secondary.
 */
package com.cmcm.freevpn.advertise.provider;

import android.content.pm.PackageManager;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.advertise.BaseAdItem;
import com.cmcm.freevpn.advertise.cache.CachedInterstitialAd;
import com.cmcm.freevpn.advertise.cache.InterstitialAdCacheManager;
import com.cmcm.freevpn.advertise.api.AdShowListener;
import com.cmcm.freevpn.advertise.strategy.FacebookNativeStrategy;
import com.cmcm.freevpn.util.NetworkUtil;
import com.cmcm.freevpn.util.PackageInfoCache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class FacebookAdProvider extends BaseAdProvider {
	/**
	 * Created lazily by requestAd under lock and reused after that; it stays null until a request
	 * gets past the install and network checks.
	 */
	InterstitialAdCacheManager loader;
	/**
	 * Registered only when a request gives no ad at once. onClose then takes the loaded ad and
	 * reports 2001 if the loader has none, while onProgress forwards the loader's code as an
	 * error.
	 */
	private final AdShowListener listener = new AdShowListener() {
		@Override
		public final void onClose() {
			CachedInterstitialAd adAvailable = loader.takeAd();
			if (adAvailable != null) {
				FacebookAdProvider.this.onAdLoaded(adAvailable);
			} else {
				FacebookAdProvider.this.notifyError(2001);
			}
		}

		@Override
		public final void onProgress(int err) {
			FacebookAdProvider.this.notifyError(err);
		}
	};

	FacebookAdProvider() {}

	@Override
	public final void init() {
		this.contextRef = new WeakReference<>(FreeVPNApplication.getInstance());
	}

	@Override
	public final boolean hasAd(int scenes) {
		boolean result = false;
		// removeExpiredAds locks this same monitor again, which works because Java monitors are
		// reentrant.
		synchronized (this.cachedAds) {
			this.removeExpiredAds();
			for (int i = 0; i < this.cachedAds.size(); i++) {
				BaseAdItem item = this.cachedAds.get(i);
				// An ad counts only when its placement id matches this scene's unit id and it
				// reports itself loaded.
				if (item instanceof CachedInterstitialAd && getUnitId(scenes).equals(((CachedInterstitialAd) item).placementId) && ((CachedInterstitialAd) item).interstitialAd.isAdLoaded()) {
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
		// A direct show cancels any pending requestAndShow, so a later load is handed over instead
		// of only being cached.
		this.pendingShow = false;
		this.removeExpiredAds();
		// If no callback is waiting, or the cache is empty, control falls through to loadAd, which
		// may request a new ad.
		if ((this.primaryCallback != null || this.secondaryCallback != null) && this.cachedAds.size() > 0) {
			BaseAdItem retItem=null;
			synchronized (this.cachedAds) {
				// Unlike hasAd, this search matches by placement id only and does not check that
				// the ad is loaded. Example: with a cache of [A for unit X, B for unit Y] and a
				// scene that maps to Y, the loop stops at index 1 and B is removed.
				for (foundIndex = 0; foundIndex < this.cachedAds.size(); foundIndex++) {
					BaseAdItem item = this.cachedAds.get(foundIndex);
					if (item instanceof CachedInterstitialAd && getUnitId(scenes).equals(((CachedInterstitialAd) item).placementId)) {
						break;
					}
				}
				// No cached ad matches the unit id of this scene
				if (foundIndex >= this.cachedAds.size()) {
					// When the loop runs to the end, foundIndex equals the size (2 for a cache of
					// two), so nothing is removed.
					foundIndex = -1;
				}
				if (-1 != foundIndex) {
					retItem = this.cachedAds.remove(foundIndex);
				}
			}
			if (retItem != null) {
				// The ad leaves the cache before delivery, so a cached ad reaches at most one
				// callback.
				FacebookNativeStrategy item = new FacebookNativeStrategy(retItem, scenes);
				if (this.primaryCallback != null) {
					this.primaryCallback.onResult((byte) 2, item);
					this.primaryCallback = null;
				} else if (this.secondaryCallback != null) {
					this.secondaryCallback.onResult((byte) 2, item);
					this.secondaryCallback = null;
				}
				synchronized (this.lock) {
					this.loading = false;
				}
				return;
			}
			// A non-empty cache with no ad for this scene still leads to a fresh load.
			this.loadAd(scenes);
			return;
		}
		this.loadAd(scenes);
	}

	@Override
	public final void removeExpiredAds() {
		synchronized (this.cachedAds) {
			if (this.cachedAds != null) {
				// Iterates over a copy, so entries can be removed from the live list without a
				// ConcurrentModificationException. Every item is cast to CachedInterstitialAd, so
				// only that type may be cached here.
				for (BaseAdItem item : new ArrayList<>(this.cachedAds)) {
					if (item != null) {
						if (item.hasExpired()) {
							// An expired ad leaves the cache, and then load is called on it.
							this.cachedAds.remove(item);
							((CachedInterstitialAd) item).load();
						}
					}
				}
			}
		}
	}

	@Override
	protected final void loadAd(int scenes) {
		// When a usable ad is already cached, only the loading flag is cleared and no callback
		// runs; the ad waits for showAd.
		if (this.hasAd(scenes)) {
			synchronized (this.lock) {
				this.loading = false;
			}
			return;
		}
		// adType records the scene so that onAdLoaded can wrap a later ad for it.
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
				this.primaryCallback.onResult((byte) 2, null);
				this.primaryCallback = null;
			} else if (this.secondaryCallback != null) {
				this.secondaryCallback.onResult((byte) 2, null);
				this.secondaryCallback = null;
			}
		} else {
			this.pendingShow = true;
			this.adType = scenes;
			this.requestAd(getUnitId(scenes));
		}
	}

	/**
	 * Scene 1 maps to the daily check-in unit and 3 to the disconnect unit; any other value, for
	 * example 6, uses the task unit.
	 */
	private static String getUnitId(int scenes) {
		String unitId;
		if (1 == scenes) {
			unitId = InterstitialAdCacheManager.getUnitId("UNITID_INTERSTITIAL_DAILY_CHECKIN");
		} else if (3 == scenes) {
			unitId = InterstitialAdCacheManager.getUnitId("UNITID_INTERSTITIAL_DISCONNECT");
		} else {
			unitId = InterstitialAdCacheManager.getUnitId("UNITID_INTERSTITIAL_TASK");
		}
		return unitId;
	}

	/**
	 * Clears loading first so that a new request may start. The code then goes to the primary
	 * callback if set, else to the secondary, and only the one reported is dropped.
	 */
	private void notifyError(int err) {
		synchronized (this.lock) {
			this.loading = false;
		}
		if (this.primaryCallback != null) {
			this.primaryCallback.onError((byte) 2, err);
			this.primaryCallback = null;
		} else if (this.secondaryCallback != null) {
			this.secondaryCallback.onError((byte) 2, err);
			this.secondaryCallback = null;
		}
	}

	private void onAdLoaded(CachedInterstitialAd adItem) {
		synchronized (this.lock) {
			this.loading = false;
		}
		// After requestAndShow, the ad is cached for a later showAd and the callback gets a null
		// item as a ready signal.
		if (this.pendingShow) {
			this.pendingShow = false;
			synchronized (this.cachedAds) {
				this.cachedAds.add(adItem);
			}
			if (this.primaryCallback != null) {
				this.primaryCallback.onResult((byte) 2, null);
				this.primaryCallback = null;
			} else if (this.secondaryCallback != null) {
				this.secondaryCallback.onResult((byte) 2, null);
				this.secondaryCallback = null;
			}
		} else if (this.primaryCallback != null || this.secondaryCallback != null) {
			FacebookNativeStrategy item = new FacebookNativeStrategy(adItem, this.adType);
			if (this.primaryCallback != null) {
				this.primaryCallback.onResult((byte) 2, item);
				this.primaryCallback = null;
			} else if (this.secondaryCallback != null) {
				this.secondaryCallback.onResult((byte) 2, item);
				this.secondaryCallback = null;
			}
		} else if (!this.hasAd(this.adType)) {
			synchronized (this.cachedAds) {
				this.cachedAds.add(adItem);
			}
		}
	}

	private boolean requestAd(String unitid) {
		// Fails with code 3 when the package checked by isFacebookInstalled is absent, and with
		// 1000 when there is no network; both happen before loading is set.
		if(!isFacebookInstalled()){
			this.notifyError(3);
			return false;
		}
		if (!NetworkUtil.isNetworkAvailable(FreeVPNApplication.getInstance())) {
			this.notifyError(1000);
			return false;
		}
		synchronized (this.lock) {
			// Only one load runs at a time. A request made while loading is true returns false and
			// reports nothing.
			if (this.loading) {
				return false;
			}
			this.loading = true;
			if (this.loader == null) {
				this.loader = new InterstitialAdCacheManager();
			}
		}
		// The loader is pointed at this unit id and initialised, then asked for an ad at once,
		// because it may already hold one.
		this.loader.setUnitId(unitid);
		this.loader.init(this.contextRef.get(), unitid);
		CachedInterstitialAd adItem = this.loader.takeAd();
		int errorCode = this.loader.getErrorCode();
		// This exact error code is reported straight away. Otherwise a ready ad is passed on now,
		// and a missing one is awaited through the listener.
		if (errorCode == -2147483647) {
			this.notifyError(errorCode);
		} else if (adItem != null) {
			this.onAdLoaded(adItem);
		} else {
			this.loader.addListener(this.listener);
		}
		// true only means a load was started or finished; loadAd and requestAndShow ignore the
		// result.
		return true;
	}

	/**
	 * Looks the package up through PackageInfoCache; a null result and a NameNotFoundException
	 * both give false.
	 */
	public static boolean isFacebookInstalled(){
		try {
			if (PackageInfoCache.getInstance().getPackageInfo2("com.facebook.katana") != null) {
				return true;
			}
			return false;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return false;
	}
}
