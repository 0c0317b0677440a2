package com.github.ixronia;

import android.graphics.Canvas;
import android.text.StaticLayout;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import java.util.Objects;

/**
 * Wraps a StaticLayout that a factory builds for the text range from start to end.
 */
public class SizedLayoutBlock extends PageSegment {

    private final Function2<? super Integer, ? super Integer, ? extends StaticLayout> layoutFactory;

    private int start;
    private int end;

    private StaticLayout layout;


    public SizedLayoutBlock(int start, int end, Function2<? super Integer, ? super Integer, ? extends StaticLayout> layout) {
        Intrinsics.checkNotNullParameter(layout, "creator");
        this.start = start;
        this.end = end;
        this.layoutFactory = layout;
    }

    @Override
    public void draw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        // Like getHeight and getWidth, this needs updateLayout to have run at least once.
        getLayout().draw(canvas);
    }

    @Override
    public int getHeight() {
        return getLayout().getHeight();
    }

    /**
     * 返回 StaticLayout 的宽度, 可能与构造时指定的宽度不同
     */
    @Override
    public int getWidth() {
        return getLayout().getWidth();
    }

    /**
     * End of the text range, as opposed to getHeight, which measures the built layout.
     */
    public final int getEnd() {
        return this.end;
    }

    public final StaticLayout getLayout() {
        // Throws if updateLayout has not yet built the layout.
        return Objects.requireNonNull(this.layout);
    }

    public final int getStart() {
        return this.start;
    }

    public final void updateLayout(boolean force) {
        // Without force, an existing layout is kept even if the factory would now build a
        // different one.
        if (force || this.layout == null) {
            this.layout = this.layoutFactory.invoke(Integer.valueOf(this.start), Integer.valueOf(this.end));
        }
    }

}
