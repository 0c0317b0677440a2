package com.github.ixronia;

import android.graphics.Rect;

import j.a0.d.m;

/**
 * Returns a new empty Rect on each call, for a lazily created value.
 */
final class RectFactory extends m<Rect> implements j.a0.c.a<Rect> {

    public static final RectFactory INSTANCE;

    @Override
    public final Rect invoke() {
        return new Rect();
    }

    RectFactory() {
        super(0);
    }

    static {
        RectFactory factory = new RectFactory();
        INSTANCE = factory;
    }
}
