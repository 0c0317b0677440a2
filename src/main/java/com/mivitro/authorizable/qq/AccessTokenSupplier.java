/*
 * A Kotlin zero-argument function that WeChatAuth's lazy holder invokes once to build the
 * access-token Single. Because Single.create is cold, every subscription runs AccessTokenEmitter
 * again with the current code.
 */
package com.mivitro.authorizable.qq;

import io.reactivex.Single;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.json.JSONObject;

final class AccessTokenSupplier extends Lambda<Single<JSONObject>> implements Function0<Single<JSONObject>> {

    static final AccessTokenSupplier instance = new AccessTokenSupplier();

    private AccessTokenSupplier() {
        super(0);
    }

    @Override
    public Single<JSONObject> invoke() {
        return Single.create(AccessTokenEmitter.instance);
    }
}
