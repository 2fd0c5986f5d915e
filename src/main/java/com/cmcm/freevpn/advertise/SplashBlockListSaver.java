package com.cmcm.freevpn.advertise;

import com.cmcm.freevpn.pref.PrefManager;

import io.reactivex.disposables.Disposable;

final class SplashBlockListSaver implements io.reactivex.Observer {
    final SplashBlockFilter outer;
    SplashBlockListSaver(SplashBlockFilter splashBlockFilter) {
        this.outer = splashBlockFilter;
    }

    @Override
    public final void onSubscribe(Disposable d) {
    }

    @Override
    public final void onError(Throwable e) {
    }

    @Override
    public final void onComplete() {
    }

    /**
     * Stores the downloaded text unchanged, together with the time. Errors
     * and completion leave both unchanged, so the next check retries.
     */
    @Override
    public final void onNext(Object o) {
        String str_Block = (String) o;
        PrefManager.getInstance().putString("splash_block_list", str_Block);
        PrefManager.getInstance().putLong("FilterBlackWordUtil", System.currentTimeMillis());
    }
}
