package com.github.ixronia;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.StaticLayout;

import com.github.ixronia.util.DisplayUtils;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Reports the full screen height and shifts its text down by half of the space left below the
 * layout.
 */
public final class BottomAlignedLayout extends SizedLayoutBlock {

    private final Resources resources;
    private final Lazy<Paint> paint = LazyKt.lazy(GrayPaintFactory.INSTANCE);

    public BottomAlignedLayout(Resources res, int width, int height, Function2<? super Integer, ? super Integer, ? extends StaticLayout> layout) {
        super(width, height, layout);
        Intrinsics.checkNotNullParameter(res, "res");
        Intrinsics.checkNotNullParameter(layout, "layout");
        this.resources = res;
    }

    private int getBottomGap() {
        // This is negative when the layout is taller than the screen, which shifts the text up
        // instead.
        return DisplayUtils.getScreenHeight(resources) - super.getHeight2();
    }


    @Override
    public void draw2(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        // Example: screen 1920, layout 1800, gap 120, so the text is drawn 60 pixels lower.
        canvas.translate(0f, getBottomGap() / 2f);
        super.draw2(canvas);
    }

    @Override
    public int getHeight2() {
        // Always equals the screen height from DisplayUtils, because the layout height cancels
        // out.
        return super.getHeight2() + getBottomGap();
    }

    static final class GrayPaintFactory extends Lambda<Paint> implements Function0<Paint> {
        public static final GrayPaintFactory INSTANCE = new GrayPaintFactory();

        GrayPaintFactory() {
            super(0);
        }

        @Override
        public final Paint invoke() {
            Paint grayPaint = new Paint(1);
            grayPaint.setColor(Color.GRAY);
            return grayPaint;
        }
    }
}
