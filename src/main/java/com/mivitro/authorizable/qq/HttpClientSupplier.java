package com.mivitro.authorizable.qq;

import j.a0.d.m;

import okhttp3.OkHttpClient;

final class HttpClientSupplier extends m<OkHttpClient> implements j.a0.c.a<OkHttpClient> {

    static final HttpClientSupplier instance = new HttpClientSupplier();

    private HttpClientSupplier() {
        super(0);
    }

    @Override
    public OkHttpClient invoke() {
        return new OkHttpClient.Builder().build();
    }
}
