/*
 * Keeps one mutable default style and hands out a current style built from it, notifying
 * Observable observers on change. The setters edit the default's content paint and only mark the
 * store changed. notifyStyleChanged must follow to rebuild the current style, carry over its
 * background and push it to observers. getStyle lazily creates the first current style as a copy
 * with cloned paints.
 */
package com.github.ixronia;

import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextPaint;

import androidx.annotation.ColorInt;

import com.github.ixronia.util.DisplayUtils;

import kotlin.jvm.internal.Intrinsics;

import java.util.Observable;

/**
 * 管理 ReaderStyle 的生命周期
 */
public final class ReaderStyleStore extends Observable {

    private final Resources resources;

    private final ReaderStyle defaultStyle;

    private ReaderStyle currentStyle;

    public ReaderStyleStore(Resources resources) {
        Intrinsics.checkNotNullParameter(resources, "res");
        this.resources = resources;
        // Title, status and content sizes are 22, 16 and 20 passed through DisplayUtils.toPixels.
        // The three paints share one color, and only the title is bold.
        int titleSize = DisplayUtils.toPixels(resources, 22f);
        TextPaint titlePaint = new TextPaint(1);
        titlePaint.setTextSize(titleSize);
        titlePaint.setColor(Color.parseColor("#FF1E1E1E"));
        titlePaint.setFakeBoldText(true);
        TextPaint statusPaint = new TextPaint(1);
        statusPaint.setTextSize(DisplayUtils.toPixels(resources, 16f));
        statusPaint.setColor(Color.parseColor("#FF1E1E1E"));
        TextPaint contentPaint = new TextPaint(1);
        contentPaint.setTextSize(DisplayUtils.toPixels(resources, 20f));
        contentPaint.setColor(Color.parseColor("#FF1E1E1E"));
        this.defaultStyle = new ReaderStyle(titlePaint, statusPaint, contentPaint, 1.3f, R.mipmap.bg_book_reader);
    }

    /**
     * 当样式改变时, 调用此方法以通知观察者
     */
    public final void notifyStyleChanged() {
        // With no setter call since the last notification this does nothing; notifyObservers
        // clears the changed flag again.
        if (hasChanged()) {
            // 基于默认样式创建新的实例, 沿用当前样式的背景
            final ReaderStyle newStyle = defaultStyle.copy(null, null, null, null, null, currentStyle != null ? currentStyle.getBackground() : null);
            // The new style shares the default's paint objects, so later setter calls change it at
            // once, even before the next notification.
            currentStyle = newStyle;
            notifyObservers(newStyle);
        }
    }

    /**
     * 获取当前样式
     */
    public final ReaderStyle getStyle() {
        if (currentStyle == null) {
            currentStyle = new ReaderStyle(defaultStyle);
        }
        ReaderStyle style = currentStyle;
        Intrinsics.checkNotNull(style);
        return style;
    }

    public final void setContentColor(@ColorInt int color) {
        defaultStyle.getContentPaint().setColor(color);
        setChanged();
    }

    public final void setContentTextSize(int size) {
        defaultStyle.getContentPaint().setTextSize(size);
        setChanged();
    }

}
