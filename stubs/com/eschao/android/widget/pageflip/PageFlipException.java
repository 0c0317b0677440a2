// Stand-in for the PageFlip renderer's error (com.eschao.android.widget.pageflip): the GL program could not be built.
package com.eschao.android.widget.pageflip;

public class PageFlipException extends Exception {
    public PageFlipException(String message) {
        super(message);
    }
}
