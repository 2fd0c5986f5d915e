/*
 * Supplies native ads for the timewall, disconnect, open-app and auto-connect scenes, and reports
 * to one waiting callback with source byte 7. As with the interstitial providers, cached holders
 * are searched by the scene's unit id first, and requestAd runs one load at a time under the
 * loading flag and lock. A cached ad handed out by showAd is wrapped in AdmobNativeBackupStrategy.
 * A fresh ad handed straight to a waiting callback by onAdLoaded is wrapped in
 * AdmobNativeStrategy. hasAd matches by unit id alone, so a cached holder counts without any
 * loaded check.
 */
package com.cmcm.freevpn.advertise.provider;

import android.content.Context;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.advertise.BaseAdItem;
import com.cmcm.freevpn.advertise.ads.AdmobNativeLoader;
import com.cmcm.freevpn.advertise.ads.NativeAdHolder;
import com.cmcm.freevpn.advertise.api.AdShowListener;
import com.cmcm.freevpn.advertise.strategy.AdmobNativeBackupStrategy;
import com.cmcm.freevpn.advertise.strategy.AdmobNativeStrategy;
import com.cmcm.freevpn.util.NetworkUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class TimewallAdProvider extends BaseAdProvider {
	/**
	 * Lazily created by requestAd and reused; its pollAd is read both right after loading and in
	 * the listener.
	 */
	AdmobNativeLoader loader;
	/**
	 * Used only when a poll right after loading is empty. onClose retries the poll and reports
	 * 2001 on failure, and onProgress reports the loader's code.
	 */
	private final AdShowListener listener = new AdShowListener() {
		@Override
		public final void onClose() {
			NativeAdHolder ad = TimewallAdProvider.this.loader.pollAd();
			if (ad != null) {
				TimewallAdProvider.this.onAdLoaded(ad);
			} else {
				TimewallAdProvider.this.notifyError(2001);
			}
		}

		@Override
		public final void onProgress(int errorCode) {
			TimewallAdProvider.this.notifyError(errorCode);
		}
	};

	TimewallAdProvider() {}

	@Override
	public final void init() {
		this.contextRef = new WeakReference<>(FreeVPNApplication.getInstance());
	}

	@Override
	public final boolean hasAd(int scenes) {
		boolean result = false;
		synchronized (this.cachedAds) {
			// Expired or finishing holders are removed before the search; removeExpiredAds locks
			// the same monitor reentrantly.
			this.removeExpiredAds();
			for (int i = 0; i < this.cachedAds.size(); i++) {
				BaseAdItem item = this.cachedAds.get(i);
				// Any NativeAdHolder with the scene's unit id is enough; its loaded state is not
				// checked.
				if ((item instanceof NativeAdHolder) && getUnitId(scenes).equals(((NativeAdHolder) item).unitId)) {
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
		// Clearing pendingShow routes a later load to a waiting callback.
		this.pendingShow = false;
		this.removeExpiredAds();
		if ((this.primaryCallback != null || this.secondaryCallback != null) && this.cachedAds.size() > 0) {
			BaseAdItem retItem=null;
			synchronized (this.cachedAds) {
				// Takes the first holder for the scene. Example: with a cache of [timewall,
				// open-app] and scene 7, index 1 is taken; with scene 5, the loop ends at 2 and
				// nothing is removed.
				for (foundIndex = 0; foundIndex < this.cachedAds.size(); foundIndex++) {
					BaseAdItem item = this.cachedAds.get(foundIndex);
					if ((item instanceof NativeAdHolder) && getUnitId(scenes).equals(((NativeAdHolder) item).unitId)) {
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
				// The removed holder is wrapped for this scene and given to one callback only.
				AdmobNativeBackupStrategy item = new AdmobNativeBackupStrategy(retItem, scenes);
				if (this.primaryCallback != null) {
					this.primaryCallback.onResult((byte) 7, item);
					this.primaryCallback = null;
				} else if (this.secondaryCallback != null) {
					this.secondaryCallback.onResult((byte) 7, item);
					this.secondaryCallback = null;
				}
				synchronized (this.lock) {
					this.loading = false;
				}
				return;
			}
			// Cached ads for other scenes do not satisfy this one, so a load is started.
			this.loadAd(scenes);
			return;
		}
		this.loadAd(scenes);
	}

	@Override
	public final void removeExpiredAds() {
		synchronized (this.cachedAds) {
			if (this.cachedAds != null) {
				// The copy lets removal happen during the scan. Every entry is cast to
				// NativeAdHolder and its context is read.
				for (BaseAdItem item : new ArrayList<>(this.cachedAds)) {
					NativeAdHolder holder = (NativeAdHolder) item;
					Context context = holder.getContext();
					// A holder leaves the cache if it has expired or its context is finishing, and
					// load is then called on it.
					if (item.hasExpired() || isActivityFinishing(context)) {
						this.cachedAds.remove(item);
						holder.load();
					}
				}
			}
		}
	}

	@Override
	protected final void loadAd(int scenes) {
		// An existing ad for the scene stops a new request and only clears loading.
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
				this.primaryCallback.onResult((byte) 7, null);
			} else if (this.secondaryCallback != null) {
				this.secondaryCallback.onResult((byte) 7, null);
			}
		} else {
			this.pendingShow = true;
			this.adType = scenes;
			this.requestAd(getUnitId(scenes));
		}
	}

	/**
	 * 4 is the timewall unit, 5 disconnect, 7 open-app and 8 auto-connect; any other scene, for
	 * example 1, uses the timewall unit.
	 */
	private static String getUnitId(int scenes) {
		String ret;
		if (4 == scenes) {
			ret = AdmobNativeLoader.resolveUnitId("UNITID_TIMEWALL_AD_HIGH");
		} else if (5 == scenes) {
			ret = AdmobNativeLoader.resolveUnitId("UNITID_TDISCONNECT_AD_HIGH");
		} else if (7 == scenes) {
			ret = AdmobNativeLoader.resolveUnitId("UNITID_OPEN_APP_AD_HIGH");
		} else if (8 == scenes) {
			ret = AdmobNativeLoader.resolveUnitId("UNITID_AUTO_CONNECT_AD_HIGH");
		} else {
			ret = AdmobNativeLoader.resolveUnitId("UNITID_TIMEWALL_AD_HIGH");
		}
		return ret;
	}

	/**
	 * Clears loading, then gives the code to one callback, primary first, and drops it.
	 */
	private void notifyError(int errorCode) {
		synchronized (this.lock) {
			this.loading = false;
		}
		if (this.primaryCallback != null) {
			this.primaryCallback.onError((byte) 7, errorCode);
			this.primaryCallback = null;
		} else if (this.secondaryCallback != null) {
			this.secondaryCallback.onError((byte) 7, errorCode);
			this.secondaryCallback = null;
		}
	}

	private void onAdLoaded(NativeAdHolder adItem) {
		synchronized (this.lock) {
			this.loading = false;
		}
		// A pending requestAndShow caches the ad and signals readiness with a null item.
		if (this.pendingShow) {
			this.pendingShow = false;
			synchronized (this.cachedAds) {
				this.cachedAds.add(adItem);
			}
			if (this.primaryCallback != null) {
				this.primaryCallback.onResult((byte) 7, null);
				this.primaryCallback = null;
			} else if (this.secondaryCallback != null) {
				this.secondaryCallback.onResult((byte) 7, null);
				this.secondaryCallback = null;
			}
		} else if (this.primaryCallback != null || this.secondaryCallback != null) {
			AdmobNativeStrategy item = new AdmobNativeStrategy(adItem, this.adType);
			if (this.primaryCallback != null) {
				this.primaryCallback.onResult((byte) 7, item);
				this.primaryCallback = null;
			} else if (this.secondaryCallback != null) {
				this.secondaryCallback.onResult((byte) 7, item);
				this.secondaryCallback = null;
			}
		} else if (!this.hasAd(this.adType)) {
			synchronized (this.cachedAds) {
				this.cachedAds.add(adItem);
			}
		}
	}

	private boolean requestAd(String unitId) {
		// No network means error 1000, reported before the loading flag is touched.
		if (!NetworkUtil.isNetworkAvailable(FreeVPNApplication.getInstance())) {
			this.notifyError(1000);
			return false;
		}
		synchronized (this.lock) {
			// A second request during a load returns false silently.
			if (this.loading) {
				return false;
			}
			this.loading = true;
			if (this.loader == null) {
				this.loader = new AdmobNativeLoader();
			}
		}
		// Polls right after starting the load, since the loader may already have an ad for this
		// unit.
		this.loader.load(this.contextRef.get(), unitId);
		NativeAdHolder adItem = this.loader.pollAd();
		int errorCode = this.loader.getErrorCode();
		// This exact code is an immediate error. An ad present now goes to onAdLoaded, and
		// otherwise the listener waits for it.
		if (errorCode == -2147483647) {
			this.notifyError(errorCode);
		} else if (adItem != null) {
			this.onAdLoaded(adItem);
		} else {
			this.loader.addListener(this.listener);
		}
		// The return value is unused by loadAd and requestAndShow.
		return true;
	}
}
