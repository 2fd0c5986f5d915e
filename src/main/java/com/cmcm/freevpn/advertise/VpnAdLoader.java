/*
 * Loads one ad of a given type by trying providers in priority order. Each constructor fills the
 * provider list from AdPriorityConfig's list for a slot chosen by the ad type, skipping ids that
 * ProviderFactory does not map. loadAd uses the first provider that already holds an ad of that
 * type; otherwise dispatchRequest removes the head of the list and asks it. Results return through
 * providerListener, which reports to whichever listener was given and falls back to the next
 * provider after an error. Static helpers register the ad-schedule receiver and clear expired ads.
 */
package com.cmcm.freevpn.advertise;

import android.content.Context;
import android.content.IntentFilter;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.advertise.api.AdController;
import com.cmcm.freevpn.advertise.api.AdEventListener;
import com.cmcm.freevpn.advertise.api.AdLoadListener;
import com.cmcm.freevpn.advertise.provider.AdProviderCallback;
import com.cmcm.freevpn.advertise.provider.AdProviderCallback.AdResultListener;
import com.cmcm.freevpn.advertise.provider.ProviderFactory;
import com.cmcm.freevpn.util.autoconnect.AutoConnectHelper;

import java.util.ArrayList;
import java.util.Iterator;

public final class VpnAdLoader {
    private static VpnAdRequestScheduler scheduler = new VpnAdRequestScheduler();
    Context context;
    /**
     * Last error code from a provider, -1 until one arrives; it is included in the errors this
     * loader reports itself.
     */
    int errorCode;
    int adType;
    /**
     * passed on when the next provider is tried
     */
    private boolean preferCache;
    /**
     * whether an error may still fall back to the next provider
     */
    private boolean isReady;
    /**
     * There are two results callback
     */
    private AdEventListener resultListener;
    private AdLoadListener simpleListener;
    /**
     * Priority-ordered list. dispatchRequest takes providers off its front, while the cache scan
     * in loadAd leaves it unchanged.
     */
    private ArrayList<AdProviderCallback> providers;

    public VpnAdLoader() {
        errorCode = -1;
        adType = -1;
        preferCache = false;
        isReady = true;
        resultListener = null;
        simpleListener = null;
        this.providers = new ArrayList<>();
    }

    /**
     * Results go to an AdLoadListener; the slot is chosen by loadProvidersByType.
     */
    public VpnAdLoader(int adType, AdLoadListener listener) {
        this();
        this.adType = adType;
        this.simpleListener = listener;
        loadProvidersByType(adType);
    }

    /**
     * Results go to an AdEventListener; the slot is chosen by loadProvidersForSlot.
     */
    public VpnAdLoader(int adType, AdEventListener listener) {
        this();
        this.adType = adType;
        this.resultListener = listener;
        loadProvidersForSlot(adType);
    }

    /**
     * Same slot choice as the AdLoadListener constructor, but results go to an AdEventListener.
     */
    public VpnAdLoader(int adType, AdEventListener listener, byte b) {
        this();
        this.adType = adType;
        this.resultListener = listener;
        loadProvidersByType(adType);
    }

    /**
     * registers the ad request receiver when auto connect allows it
     */
    public static void registerScheduler() {
        // Runs only when auto connect is enabled. The registered flag stops a second call from
        // registering the receiver again.
        if (scheduler != null) {
            AutoConnectHelper.getInstance();
            if (AutoConnectHelper.isEnabled()) {
                VpnAdRequestScheduler receiver = scheduler;
                Context context = FreeVPNApplication.getInstance();
                if (context != null && !receiver.registered) {
                    VpnAdRequestScheduler.scheduleNextAd(context);
                    try {
                        context.registerReceiver(receiver, new IntentFilter("com.cmcm.freevpn.ad.schedule"));
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    // The flag is set even if registerReceiver threw, so later calls do not try to
                    // register again.
                    receiver.registered = true;
                }
            }
        }
    }

    /**
     * calls removeExpiredAds on providers 25, 27, 30 and 31 for ad types 1 to 10
     */
    public static void preloadProviders() {
        // getProvider can return null for an id and type pair, and those pairs are skipped.
        AdProviderCallback adProvider;
        for (int i = 1; i <= 10; ++i) {
            adProvider = (AdProviderCallback) ProviderFactory.getProvider(25, i);
            if (adProvider != null) {
                adProvider.removeExpiredAds();
            }
            adProvider = (AdProviderCallback) ProviderFactory.getProvider(27, i);
            if (adProvider != null) {
                adProvider.removeExpiredAds();
            }
            adProvider = (AdProviderCallback) ProviderFactory.getProvider(30, i);
            if (adProvider != null) {
                adProvider.removeExpiredAds();
            }
            adProvider = (AdProviderCallback) ProviderFactory.getProvider(31, i);
            if (adProvider != null) {
                adProvider.removeExpiredAds();
            }
        }
    }

    private boolean hasProviders() {
        return providers != null && providers.size() > 0;
    }

    /**
     * requests an ad from the first provider
     */
    public synchronized void showAd() {
        // Does nothing and tells no listener when the list is empty, for example after
        // dispatchRequest has removed every provider.
        if (hasProviders()) {
            AdProviderCallback provider = providers.get(0);
            provider.init();
            provider.requestAd(adType);
        }
    }

    /**
     * Uses the first provider that has an ad of this type, otherwise asks the providers in order.
     *
     * @param preferCache to prefer cache
     */
    public synchronized void loadAd(boolean preferCache) {
        boolean hasCache = false;
        if (hasProviders()) {
            // find and use cache ads
            for (AdProviderCallback provider : providers) {
                // Providers are checked in list order, so the highest-priority provider with a
                // cached ad is used and nothing is removed.
                if (provider.hasAd(adType)) {
                    provider.init();
                    provider.setListener(providerListener);
                    if (preferCache) {
                        provider.requestAndShow(adType);
                    } else {
                        provider.showAd(adType);
                    }
                    hasCache = true;
                    break;
                }
            }
            // or show requesting ads
            if (!hasCache) {
                // Saved so that a fallback after an error makes the same requestAndShow or showAd
                // choice.
                this.preferCache = preferCache;
                dispatchRequest(preferCache, false);
            }
        } else {
            // errorCode is still -1 here unless a provider error was stored earlier.
            if (resultListener != null) {
                resultListener.onErrorDetail(Const.ADVERTISE_PROVIDER_CODE, errorCode, "provider not ready.");
            }
            if (simpleListener != null) {
                simpleListener.onError(Const.ADVERTISE_PROVIDER_CODE, errorCode, "provider not ready.");
            }
        }
    }

    /**
     * append is true only when called from onError, so the fallback provider gets providerListener
     * added to its listeners instead of replacing them.
     */
    private void dispatchRequest(boolean preferCache, boolean append) {
        if (hasProviders()) {
            // Removing the head means dispatch never asks the same provider twice, and the next
            // call reaches the next priority.
            AdProviderCallback provider = providers.remove(0);
            if (provider == null) {
                if (resultListener != null) {
                    resultListener.onErrorDetail(Const.ADVERTISE_UNDEFINED_CODE, errorCode, "no available provider.");
                }
                if (simpleListener != null) {
                    simpleListener.onError(Const.ADVERTISE_UNDEFINED_CODE, errorCode, "no available provider.");
                }
            } else {
                provider.init();
                if (append) {
                    provider.addListener(providerListener);
                } else {
                    provider.setListener(providerListener);
                }
                if (preferCache) {
                    provider.requestAndShow(adType);
                } else {
                    provider.showAd(adType);
                }
            }
        } else {
            // Reached once every provider has been used, so a fallback that finds nothing left
            // ends in a "provider not ready" report.
            if (resultListener != null) {
                resultListener.onErrorDetail(Const.ADVERTISE_PROVIDER_CODE, errorCode, "provider not ready.");
            }
            if (simpleListener != null) {
                simpleListener.onError(Const.ADVERTISE_PROVIDER_CODE, errorCode, "provider not ready.");
            }
        }
    }

    AdResultListener providerListener = new AdResultListener() {
        @Override
        public final void onResult(byte providerId, AdController ad) {
            // A non-null ad goes to the event listener, and a null one counts as loaded for the
            // simple listener; each listener is cleared after its first call, so a repeated result
            // is not reported again.
            if (ad != null) {
                if (resultListener != null) {
                    resultListener.onAdReady(providerId, ad);
                    resultListener = null;      // use only once
                }
            } else {
                if (simpleListener != null) {
                    simpleListener.onLoaded(providerId);
                    simpleListener = null;      // use only once
                }
            }
            // A result makes the single fallback available again for the next error.
            isReady = true;     // set is ready
            if (adType == Const.AD_TYPE_UPGRADE_INTERSTITIAL
                    || adType == Const.AD_TYPE_SPLASH) {
                // Requests from whichever provider is at the head of the list now. After
                // dispatchRequest has removed providers, that is the one after the provider that
                // answered.
                showAd();
            }
        }

        @Override
        public final void onError(byte providerCode, int errorCode) {
            VpnAdLoader.this.errorCode = errorCode;
            // Only one fallback is allowed between results. With providers A, B and C, an error
            // from A asks B, and an error from B goes to the listeners with B's code, so C is not
            // asked.
            if (isReady) {
                isReady = false;    // set not ready, try the next provider
                dispatchRequest(preferCache, true);
            } else {
                if (resultListener != null) {
                    resultListener.onErrorDetail(providerCode, VpnAdLoader.this.errorCode, "");
                }
                if (simpleListener != null) {
                    simpleListener.onError(providerCode, VpnAdLoader.this.errorCode, "");
                }
            }
        }
    };

    private synchronized void loadProvidersByType(int adType) {
        int slotId = 1;
        // Interstitial (1) and upgrade interstitial (2) read slot 4's priority list; every other
        // type, such as splash (8), reads slot 1.
        if (adType == Const.AD_TYPE_INTERSTITIAL || adType == Const.AD_TYPE_UPGRADE_INTERSTITIAL) {
            slotId = 4;
        }
        AdPriorityConfig.getInstance();
        Iterator iterator = AdPriorityConfig.getPriorityList(slotId).iterator();
        while (iterator.hasNext()) {
            // Ids are resolved for this.adType, which the constructor sets before this call.
            // Unmapped ids are dropped, so the list can be shorter than the priority list or
            // empty, and loadAd reports an empty list as "provider not ready".
            AdProviderCallback callback = (AdProviderCallback) ProviderFactory.getProvider((Integer) iterator.next(), this.adType);
            if (callback != null) {
                this.providers.add(callback);
            }
        }
    }

    private synchronized void loadProvidersForSlot(int adType) {
        int slotId = 2;
        // Initial (7) reads slot 3's priority list; every other type reads slot 2.
        if (adType == Const.AD_TYPE_INITIAL) {
            slotId = 3;
        }
        AdPriorityConfig.getInstance();
        Iterator iterator = AdPriorityConfig.getPriorityList(slotId).iterator();
        while (iterator.hasNext()) {
            AdProviderCallback callback = (AdProviderCallback) ProviderFactory.getProvider((Integer) iterator.next(), this.adType);
            if (callback != null) {
                this.providers.add(callback);
            }
        }
    }

    /**
     * The two byte codes go with errors the loader reports itself: 0 when the list is empty and -1
     * when the removed provider is null. The type values choose the slot and decide whether showAd
     * runs after a result.
     */
    static class Const {

        public static final byte ADVERTISE_PROVIDER_CODE = 0;
        public static final byte ADVERTISE_UNDEFINED_CODE = -1;

        public static final int AD_TYPE_INTERSTITIAL = 1;
        public static final int AD_TYPE_UPGRADE_INTERSTITIAL = 2;
        public static final int AD_TYPE_SPLASH = 8;

        public static final int AD_TYPE_INITIAL = 7;
    }

}
