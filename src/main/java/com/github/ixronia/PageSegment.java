package com.github.ixronia;

import android.graphics.Canvas;

/**
 * Drawable block of a page; header heights come from getHeight2 when a chapter is split.
 */
public abstract class PageSegment {
    public abstract int getWidth2();

    public abstract int getHeight2();

    public abstract void draw2(Canvas canvas);
}
