package com.github.ixronia.pageflip;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.eschao.android.widget.pageflip.Page;
import com.eschao.android.widget.pageflip.PageFlip;
import com.eschao.android.widget.pageflip.PageFlipState;

/**
 * Draws every page into one shared bitmap and posts the drawn state to the handler after each
 * frame, so onEndedDrawing runs on the handler's thread.
 */
public final class BookPageRender extends PageRender {

    /**
     * Set once a backward frame runs; blocks forward drawing and onForwardFlipEnd until the next
     * state-2 frame clears it.
     */
    private boolean backwardWithEnd;
    private PageFlipCallback callback;

    public BookPageRender(
            Context context,
            PageFlip pageFlip,
            Handler handler,
            int currentPage,
            PageFlipCallback callback
    ) {
        super(context, pageFlip, handler, currentPage);
        this.callback = callback;
    }

    /**
     * Draw flip frame by command: -1 draws the backward page,
     * 0 the current page and 1 the forward page.
     *
     * @param command flip command
     */
    private void drawFlipFrame(int command) {
        // Save and restore stop a callback's transforms or clips from leaking into later draws on
        // the shared canvas.
        canvas.save();

        // Any other command draws nothing but still passes through save and restore.
        switch (command) {
            case 0:
                callback.drawPage(canvas);
                break;
            case -1:
                callback.drawBackwardPage(canvas);
                break;
            case 1:
                callback.drawForwardPage(canvas);
                break;
        }

        canvas.restore();
    }

    @Override
    public boolean canFlipBackward() {
        return this.callback.hasPrevPage();
    }

    @Override
    public boolean canFlipForward() {
        return this.callback.hasNextPage();
    }

    /**
     * Called from the `OnDrawFrame` method in `Renderer`.
     */
    @Override
    public void renderFrame() {
        pageFlip.deleteUnusedTextures();

        Page first = pageFlip.getFirstPage();

        /**
         * 这里控制绘制逻辑
         */
        switch (state) {
            case 1:
            case 0: {
                // Skipped when first.isSecondTextureSet() is true or a backward frame ran since the last redraw.
                if (pageFlip.getFlipState() == PageFlipState.FORWARD_FLIP) {
                    if (!backwardWithEnd && !first.isSecondTextureSet()) {
                        // drawing forward page
                        drawFlipFrame(1);
                        first.setSecondTexture(pageBitmap);
                    }
                } else if (pageFlip.getFlipState() == PageFlipState.BACKWARD_FLIP) {
                    // drawing backward page
                    if (!first.isSecondTextureSet()) {
                        // The bitmap is handed to the second texture before it is overwritten
                        // with the backward page and passed to the first, so this order must hold.
                        first.deleteAllTextures();
                        first.setSecondTexture(pageBitmap);

                        drawFlipFrame(-1);
                        first.setFirstTexture(pageBitmap);
                    }
                    // Set even when nothing was drawn, so later forward frames of this flip
                    // neither draw nor fire onForwardFlipEnd.
                    backwardWithEnd = true;
                } else if (pageFlip.getFlipState() == PageFlipState.RESTORE_FLIP) {
                } else if (pageFlip.getFlipState() == PageFlipState.END_WITH_FORWARD) {
                    first.isFirstTextureSet();
                }
                // Runs in every flip state, including RESTORE_FLIP where nothing is drawn.
                pageFlip.drawFlipFrame();
                break;
            }

            case 2:
                // A redraw closes the backward flip and enables forward drawing again.
                backwardWithEnd = false;

                // If first.isFirstTextureSet() is true, redraw only on refresh; otherwise always redraw.
                if (first.isFirstTextureSet()) {
                    // redraw only when a refresh was requested
                    if (needsRefresh) {
                        first.deleteAllTextures();

                        drawFlipFrame(0);
                        first.setFirstTexture(pageBitmap);
                    }
                } else {
                    drawFlipFrame(0);
                    first.setFirstTexture(pageBitmap);
                }

                // Cleared even when nothing was redrawn, so one request covers at most one frame.
                needsRefresh = false;
                pageFlip.drawPageFrame();
                break;
        }

        // Trigger after drawn 【翻页】
        Message msg = Message.obtain();
        // Posted every frame; onEndedDrawing acts only when arg1, the state just drawn, is 1.
        msg.what = 1;
        msg.arg1 = state;
        this.handler.sendMessage(msg);
    }

    @Override
    public boolean onEndedDrawing(int command) {
        // Any other command returns false, so the handler requests no further frame.
        if (command == 1) {
            // While pageFlip.animating() returns true, stay in state 1 and ask for another frame.
            if (pageFlip.animating()) {
                state = 1;
                return true;
            }

            PageFlipState flipState = pageFlip.getFlipState();

            // Each end state calls first.setFirstTextureWithSecond() and sets needsRefresh, so the following state-2 frame
            // redraws the current page.
            if (flipState == PageFlipState.END_WITH_BACKWARD) {
                Page first = pageFlip.getFirstPage();
                first.setFirstTextureWithSecond();

                callback.onBackwardFlipEnd();
                needsRefresh = true;
            } else if (flipState == PageFlipState.END_WITH_FORWARD) {
                pageIndex++;

                Page first = pageFlip.getFirstPage();
                first.setFirstTextureWithSecond();

                // Skipped if a backward frame ran since the last redraw.
                if (!backwardWithEnd) {
                    callback.onForwardFlipEnd();
                }
                needsRefresh = true;
            } else if (flipState == PageFlipState.END_WITH_RESTORE) {
                Page first = pageFlip.getFirstPage();
                first.setFirstTextureWithSecond();

                needsRefresh = true;
            }

            // Every finished flip, matched end state or not, returns to redraw; true makes the
            // handler request that frame.
            state = 2;
            return true;
        }
        return false;
    }

    /**
     * Called from the `OnSurfaceChanged` method in `Renderer`.
     */
    @Override
    public void resize(int width, int height) {
        // The first resize finds no bitmap to recycle.
        if (pageBitmap != null) {
            pageBitmap.recycle();
        }

        Page page = pageFlip.getFirstPage();

        // Create a new bitmap
        pageBitmap = Bitmap.createBitmap(
                (int) page.width(),
                (int) page.height(),
                Bitmap.Config.ARGB_8888
        );

        // Set the bitmap for canvas
        canvas.setBitmap(pageBitmap);
    }

}
