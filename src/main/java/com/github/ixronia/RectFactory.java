/*
 * Lazy initializer for PageCursor's rect field: each invoke returns a new empty Rect, through one
 * INSTANCE made statically.
 */
package com.github.ixronia;

import android.graphics.Rect;

import kotlin.jvm.internal.Lambda;

final class RectFactory extends Lambda<Rect> implements kotlin.jvm.functions.Function0<Rect> {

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
