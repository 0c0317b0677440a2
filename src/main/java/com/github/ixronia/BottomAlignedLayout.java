/*
 * Extends SizedLayoutBlock without changing what it shows. draw and getHeight pass straight to the
 * superclass, so the output and height are those of the StaticLayout the factory builds for start
 * to end. It also keeps the resources it was given and a gray paint, which the shared
 * GrayPaintFactory builds on first access.
 */
package com.github.ixronia;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.StaticLayout;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Header of the pages after a chapter's first: the catalog name, as high as its layout.
 */
public final class BottomAlignedLayout extends SizedLayoutBlock {

    private final Resources resources;
    private final Lazy<Paint> paint = LazyKt.lazy(GrayPaintFactory.INSTANCE);

    public BottomAlignedLayout(Resources res, int start, int end, Function2<? super Integer, ? super Integer, ? extends StaticLayout> layout) {
        super(start, end, layout);
        Intrinsics.checkNotNullParameter(res, "res");
        Intrinsics.checkNotNullParameter(layout, "layout");
        this.resources = res;
    }

    @Override
    public void draw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        // Needs updateLayout to have run first; otherwise getLayout throws NullPointerException.
        super.draw(canvas);
    }

    @Override
    public int getHeight() {
        return super.getHeight();
    }

    static final class GrayPaintFactory extends Lambda<Paint> implements Function0<Paint> {
        public static final GrayPaintFactory INSTANCE = new GrayPaintFactory();

        GrayPaintFactory() {
            super(0);
        }

        @Override
        public final Paint invoke() {
            // Flag 1 is Paint.ANTI_ALIAS_FLAG.
            Paint grayPaint = new Paint(1);
            grayPaint.setColor(Color.GRAY);
            return grayPaint;
        }
    }
}
