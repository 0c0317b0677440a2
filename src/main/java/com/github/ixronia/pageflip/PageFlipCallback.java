package com.github.ixronia.pageflip;

import android.graphics.Canvas;

/**
 * Adds drawing of the current page; every draw call here comes from the rendering thread.
 */
public interface PageFlipCallback extends PageFlipListener {

    /**
     * 绘制当前页面到 canvas 上
     * <p>
     * Called by the rendering thread,
     * which not be the main (UI) loop thread!
     *
     * @param canvas the drawing canvas
     */
    void drawPage(Canvas canvas);

}
