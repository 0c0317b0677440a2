package com.mivitro.authorizable.qq;

import g.a.h_2;

import j.a0.d.m;

import org.json.JSONObject;

final class AccessTokenSupplier extends m<h_2<JSONObject>> implements j.a0.c.a<h_2<JSONObject>> {

    static final AccessTokenSupplier instance = new AccessTokenSupplier();

    private AccessTokenSupplier() {
        super(0);
    }

    @Override
    public h_2<JSONObject> invoke() {
        return h_2.b(AccessTokenEmitter.instance);
    }
}
