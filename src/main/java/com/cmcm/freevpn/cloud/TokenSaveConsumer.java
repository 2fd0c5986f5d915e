/*
 * Runs after a successful refresh: it stores the emitted token in PrefManager so later requests
 * read it. A null token is skipped and the old stored token stays.
 */
package com.cmcm.freevpn.cloud;

import com.cmcm.freevpn.cloud.model.Token;
import com.cmcm.freevpn.pref.PrefManager;

import io.reactivex.functions.Consumer;

final class TokenSaveConsumer implements Consumer<Token> {
    final TokenRefreshFunction refreshFunction;

    TokenSaveConsumer(TokenRefreshFunction refreshFunction) {
        this.refreshFunction = refreshFunction;
    }

    @Override
    public final void accept(Token token) {
        if (null != token) {
            PrefManager.getInstance().saveToken(token);
        }
    }
}
