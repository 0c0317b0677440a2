/*
 * Builds one OkHttpClient with default settings, created on first use through WeChatAuth's lazy
 * holder and then shared by all three emitters.
 */
package com.mivitro.authorizable.qq;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import okhttp3.OkHttpClient;

final class HttpClientSupplier extends Lambda<OkHttpClient> implements Function0<OkHttpClient> {

    static final HttpClientSupplier instance = new HttpClientSupplier();

    private HttpClientSupplier() {
        super(0);
    }

    @Override
    public OkHttpClient invoke() {
        return new OkHttpClient.Builder().build();
    }
}
