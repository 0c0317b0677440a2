package com.github.ixronia.pageflip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;

import com.eschao.android.widget.pageflip.OnPageFlipListener;
import com.eschao.android.widget.pageflip.PageFlip;

public abstract class PageRender implements OnPageFlipListener {

    Context context;
    Canvas canvas;

    PageFlip pageFlip;
    Handler handler;
    Bitmap pageBitmap;

    /**
     * Holds the page number passed in at construction; only a forward flip end increments it.
     */
    int pageIndex = 1;
    // draw command: 0 finger moving, 1 flipping, 2 redraw page
    int state;

    /**
     * When set, the next state-2 frame redraws the current page even if first.isFirstTextureSet() is true; that
     * frame clears it again.
     */
    boolean needsRefresh;

    public PageRender(Context context, PageFlip pageFlip,
                      Handler handler, int currentPage) {
        this.context = context;
        this.pageFlip = pageFlip;
        pageIndex = currentPage;
        // Starts in state 2, so the first frame draws the current page rather than a flip frame.
        state = 2;

        canvas = new Canvas();
        this.pageFlip.setListener(this);
        this.handler = handler;
    }

    abstract void renderFrame();

    abstract boolean onEndedDrawing(int command);

    public boolean onTouchDown(float x, float y) {
        state = 0;
        return true;
    }

    /**
     * Switches to state 1 only when pageFlip.animating() accepts; otherwise the state is left unchanged.
     */
    public boolean onFlipStart(float x, float y) {
        if (pageFlip.animating()) {
            state = 1;
            return true;
        }
        return false;
    }

    abstract void resize(int width, int height);

}
