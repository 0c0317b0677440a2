package com.github.ixronia;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.text.StaticLayout;
import android.text.TextPaint;

import j.a0.c.p;
import j.a0.d.l;

/**
 * Title block with extra height of twice the text size: half above the text, half below it.
 */
public final class TitleSegment extends SizedLayoutBlock {
    private final int getTitleHeight() {
        TextPaint textPaint = getLayout().getPaint();
        l.c(textPaint, "layout.paint");

        // E.g. text size 40 adds 80 px; the cast drops any fraction.
        return (int) (textPaint.getTextSize() * 2);
    }

    @Override
    public void draw2(Canvas canvas) {
        l.d(canvas, "canvas");
        // Shifts the text down by half the extra height, e.g. 40 px; the shift is not undone here.
        canvas.translate(0.0F, (float) this.getTitleHeight() / 2.0F);
        super.draw2(canvas);
    }

    @Override
    public int getHeight2() {
        return super.getHeight2() + this.getTitleHeight();
    }

    public TitleSegment(Resources res, int index, int length, p<? super Integer, ? super Integer, ? extends StaticLayout> layout) {
        super(index, length, layout);
        l.d(res, "res");
        l.d(layout, "layout");
    }
}
