/*
 * Callbacks that report neighbouring pages, draw them onto a canvas and announce finished flips.
 */
package com.github.ixronia.pageflip;

import android.graphics.Canvas;

public interface PageFlipListener {

    boolean hasPrevPage();

    boolean hasNextPage();

    void onBackwardFlipEnd();

    void drawBackwardPage(Canvas canvas);

    void onForwardFlipEnd();

    void drawForwardPage(Canvas canvas);

}
