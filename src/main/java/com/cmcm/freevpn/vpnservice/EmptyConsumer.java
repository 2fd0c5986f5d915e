/*
 * Accepts any value and does nothing with it; the cache given to the constructor is only stored.
 */
package com.cmcm.freevpn.vpnservice;

import io.reactivex.functions.Consumer;

final class EmptyConsumer implements Consumer {
    final OvpnConfigCache cache;

    EmptyConsumer(final OvpnConfigCache cache) {
        this.cache = cache;
    }

    @Override
    public final void accept(final Object o) {
    }
}
