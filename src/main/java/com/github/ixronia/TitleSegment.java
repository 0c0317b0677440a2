/*
 * Header block for a chapter's first page. Its height adds twice the paint's text size to the
 * laid-out text, and drawing moves the text down by half of that extra. This leaves equal space
 * above and below the title. Example: text size 40 adds 80 px and draws the text 40 px lower.
 */
package com.github.ixronia;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.text.StaticLayout;
import android.text.TextPaint;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class TitleSegment extends SizedLayoutBlock {
    private final int getTitleHeight() {
        // The paint comes from the layout made by the factory passed in, so the spacing follows
        // the title paint.
        TextPaint textPaint = getLayout().getPaint();
        Intrinsics.checkNotNullExpressionValue(textPaint, "layout.paint");

        return (int) (textPaint.getTextSize() * 2);
    }

    @Override
    public void draw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        canvas.translate(0.0F, (float) this.getTitleHeight() / 2.0F);
        super.draw(canvas);
    }

    @Override
    public int getHeight() {
        return super.getHeight() + this.getTitleHeight();
    }

    public TitleSegment(Resources res, int start, int end, Function2<? super Integer, ? super Integer, ? extends StaticLayout> layout) {
        super(start, end, layout);
        Intrinsics.checkNotNullParameter(res, "res");
        Intrinsics.checkNotNullParameter(layout, "layout");
    }
}
