package com.github.ixronia.pageflip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;

import com.eschao.android.widget.pageflip.g_2;
import com.eschao.android.widget.pageflip.i_2;

public abstract class PageRender implements g_2 {

    Context context;
    Canvas canvas;

    i_2 pageFlip;
    Handler handler;
    Bitmap pageBitmap;

    /**
     * Holds the page number passed in at construction; only a forward flip end increments it.
     */
    int pageIndex = 1;
    // draw command: 0 finger moving, 1 flipping, 2 redraw page
    int state;

    /**
     * When set, the next state-2 frame redraws the current page even if first.q() is true; that
     * frame clears it again.
     */
    boolean needsRefresh;

    public PageRender(Context context, i_2 pageFlip,
                      Handler handler, int currentPage) {
        this.context = context;
        this.pageFlip = pageFlip;
        pageIndex = currentPage;
        // Starts in state 2, so the first frame draws the current page rather than a flip frame.
        state = 2;

        canvas = new Canvas();
        this.pageFlip.H(this);
        this.handler = handler;
    }

    abstract void renderFrame();

    abstract boolean onEndedDrawing(int command);

    public boolean onTouchDown(float x, float y) {
        state = 0;
        return true;
    }

    /**
     * Switches to state 1 only when pageFlip.b() accepts; otherwise the state is left unchanged.
     */
    public boolean onFlipStart(float x, float y) {
        if (pageFlip.b()) {
            state = 1;
            return true;
        }
        return false;
    }

    abstract void resize(int width, int height);

}
