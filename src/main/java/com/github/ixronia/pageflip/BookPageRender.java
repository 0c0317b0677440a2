package com.github.ixronia.pageflip;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.eschao.android.widget.pageflip.h_2;
import com.eschao.android.widget.pageflip.i_2;
import com.eschao.android.widget.pageflip.k_2;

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
            i_2 pageFlip,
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
        String message = "draw: " + command;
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
    public boolean a() {
        return this.callback.hasPrevPage();
    }

    @Override
    public boolean b() {
        return this.callback.hasNextPage();
    }

    /**
     * Called from the `OnDrawFrame` method in `Renderer`.
     */
    @Override
    public void renderFrame() {
        pageFlip.u();

        h_2 first = pageFlip.y();

        k_2 flipState = pageFlip.z();
        String m = "state " + flipState;

        m = m + " cmd " + state;
        m = m + " refresh " + needsRefresh;
        m = m + " backwardWithEnd " + backwardWithEnd;

        m = m + " first - ";
        m = m + "first " + first.q();
        m = m + ", second " + first.t();
        m = m + ", left " + first.r();
        m = m + ", right " + first.s();
        m = m + ", back " + first.p();

        h_2 second = pageFlip.A();
        if (second != null) {
            m = m + " | second - ";
            m = m + "first " + second.q();
            m = m + ", second " + second.t();
            m = m + ", left " + second.r();
            m = m + ", right " + second.s();
            m = m + ", back " + second.p();
        }

        /**
         * 这里控制绘制逻辑
         */
        switch (state) {
            case 1:
            case 0: {
                // Skipped when first.t() is true or a backward frame ran since the last redraw.
                if (pageFlip.z() == k_2.FORWARD_FLIP) {
                    if (!backwardWithEnd && !first.t()) {
                        // drawing forward page
                        drawFlipFrame(1);
                        first.z(pageBitmap);
                    }
                } else if (pageFlip.z() == k_2.BACKWARD_FLIP) {
                    // drawing backward page
                    if (!first.t()) {
                        // The bitmap is handed to first.z before it is overwritten with the
                        // backward page and passed to first.w, so this order must hold.
                        first.g();
                        first.z(pageBitmap);

                        drawFlipFrame(-1);
                        first.w(pageBitmap);
                    }
                    // Set even when nothing was drawn, so later forward frames of this flip
                    // neither draw nor fire onForwardFlipEnd.
                    backwardWithEnd = true;
                } else if (pageFlip.z() == k_2.RESTORE_FLIP) {
                } else if (pageFlip.z() == k_2.END_WITH_FORWARD) {
                    first.q();
                }
                // Runs in every flip state, including RESTORE_FLIP where nothing is drawn.
                pageFlip.v();
                break;
            }

            case 2:
                // A redraw closes the backward flip and enables forward drawing again.
                backwardWithEnd = false;

                // If first.q() is true, redraw only on refresh; otherwise always redraw.
                if (first.q()) {
                    // redraw only when a refresh was requested
                    if (needsRefresh) {
                        first.g();

                        drawFlipFrame(0);
                        first.w(pageBitmap);
                    }
                } else {
                    drawFlipFrame(0);
                    first.w(pageBitmap);
                }

                // Cleared even when nothing was redrawn, so one request covers at most one frame.
                needsRefresh = false;
                pageFlip.w();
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
            // While pageFlip.b() returns true, stay in state 1 and ask for another frame.
            if (pageFlip.b()) {
                state = 1;
                return true;
            }

            k_2 flipState = pageFlip.z();
            String message = "onEndedDrawing: " + flipState + " cmd " + state + " backwardWithEnd " + backwardWithEnd;

            // Each end state calls first.x() and sets needsRefresh, so the following state-2 frame
            // redraws the current page.
            if (flipState == k_2.END_WITH_BACKWARD) {
                h_2 first = pageFlip.y();
                first.x();

                callback.onBackwardFlipEnd();
                needsRefresh = true;
            } else if (flipState == k_2.END_WITH_FORWARD) {
                pageIndex++;

                h_2 first = pageFlip.y();
                first.x();

                // Skipped if a backward frame ran since the last redraw.
                if (!backwardWithEnd) {
                    callback.onForwardFlipEnd();
                }
                needsRefresh = true;
            } else if (flipState == k_2.END_WITH_RESTORE) {
                h_2 first = pageFlip.y();
                first.x();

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

        h_2 page = pageFlip.y();

        // Create a new bitmap
        pageBitmap = Bitmap.createBitmap(
                (int) page.C(),
                (int) page.m(),
                Bitmap.Config.ARGB_8888
        );

        // Set the bitmap for canvas
        canvas.setBitmap(pageBitmap);

        String message = "onSurfaceChanged: " + width + "x" + height + ", " + pageBitmap;
    }

}
