package com.github.ixronia;

import android.graphics.Canvas;

/**
 * Drawable block of a page; header heights come from getHeight when a chapter is split.
 */
public abstract class PageSegment {
    public abstract int getWidth();

    public abstract int getHeight();

    public abstract void draw(Canvas canvas);
}
