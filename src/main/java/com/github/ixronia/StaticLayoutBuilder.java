/*
 * Builds a StaticLayout for text[start, end) with a paint, width and line-spacing multiplier. It
 * uses StaticLayout.Builder from API 23 and the older constructor below that. PageCursor calls it
 * through the untyped Function6 invoke.
 */
package com.github.ixronia;

import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import kotlin.jvm.functions.Function6;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class StaticLayoutBuilder extends Lambda implements Function6 {

    public static final StaticLayoutBuilder INSTANCE;

    StaticLayoutBuilder() {
        super(6);
    }

    @Override
    public Object invoke(Object source, Object start, Object end, Object paint, Object width, Object lineSpace) {
        // Casts and unboxes each argument, so start, end and width accept any Number and a wrong
        // type throws ClassCastException.
        return this.build((CharSequence) source, ((Number) start).intValue(), ((Number) end).intValue(), (TextPaint) paint, ((Number) width).intValue(), ((Number) lineSpace).floatValue());
    }

    public final StaticLayout build(CharSequence source, int start, int end, TextPaint paint, int width, float lineSpace) {
        Intrinsics.checkNotNullParameter(source, "source");
        Intrinsics.checkNotNullParameter(paint, "paint");
        StaticLayout layout;
        if (Build.VERSION.SDK_INT >= 23) {
            // lineSpace is a multiplier with zero added spacing, and padding is included, matching
            // the older path's arguments.
            layout = StaticLayout.Builder.obtain(source, start, end, paint, width).setAlignment(Layout.Alignment.ALIGN_NORMAL).setLineSpacing(0.0F, lineSpace).setIncludePad(true).build();
        } else {
            // The old constructor takes no range, so the slice is cut first and offsets in this
            // layout count from start, not from zero of the source.
            CharSequence text = source.subSequence(start, end);
            layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, lineSpace, 0.0F, true);
        }


        return layout;
    }
    static {
        StaticLayoutBuilder builder = new StaticLayoutBuilder();
        INSTANCE = builder;
    }
}
