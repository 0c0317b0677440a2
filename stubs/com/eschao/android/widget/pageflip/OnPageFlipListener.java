// Stand-in for the PageFlip renderer's listener (com.eschao.android.widget.pageflip), asked before a flip starts.
package com.eschao.android.widget.pageflip;

public interface OnPageFlipListener {
    boolean canFlipBackward();

    boolean canFlipForward();
}
