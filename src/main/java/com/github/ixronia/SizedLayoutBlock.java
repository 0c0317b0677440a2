package com.github.ixronia;

import android.graphics.Canvas;
import android.text.StaticLayout;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

/**
 * Wraps a StaticLayout that a factory builds from the requested width and height.
 */
public class SizedLayoutBlock extends PageSegment {

    private final Function2<Integer, Integer, StaticLayout> layoutFactory;

    private int width;
    private int height;

    private StaticLayout layout;


    public SizedLayoutBlock(int width, int height, Function2<? super Integer, ? super Integer, ? extends StaticLayout> layout) {
        Intrinsics.checkNotNullParameter(layout, "creator");
        this.width = width;
        this.height = height;
        this.layoutFactory = (Function2<Integer, Integer, StaticLayout>) ((Function2) layout);
    }

    @Override
    public void draw2(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        // Like getHeight2 and getWidth2, this needs updateLayout to have run at least once.
        getLayout().draw(canvas);
    }

    @Override
    public int getHeight2() {
        return getLayout().getHeight();
    }

    /**
     * 返回 StaticLayout 的宽度, 可能与构造时指定的宽度不同
     */
    @Override
    public int getWidth2() {
        return getLayout().getWidth();
    }

    /**
     * The requested height, as opposed to getHeight2, which measures the built layout.
     */
    public final int getHeight3() {
        return this.height;
    }

    public final StaticLayout getLayout() {
        final StaticLayout layout1 = this.layout;
        // Throws if updateLayout has not yet built the layout.
        Intrinsics.checkNotNull(layout1);
        return layout1;
    }

    public final int getWidth3() {
        return this.width;
    }

    public final void updateLayout(boolean force) {
        // Without force, an existing layout is kept even if the factory would now build a
        // different one.
        if (force || this.layout == null) {
            Function2<Integer, Integer, StaticLayout> pVar = this.layoutFactory;
            int width = this.width;
            int height = this.height;
            this.layout = pVar.invoke(Integer.valueOf(width), Integer.valueOf(height));
        }
    }

}
