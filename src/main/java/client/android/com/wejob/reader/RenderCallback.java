/*
 * Forwards the RenderDelegate's page queries, draw calls and flip events to the controller's
 * renderer. The controller is looked up through the factory's view on every call, so it follows
 * whichever controller the view currently holds. Each draw method first paints the page style's
 * background bitmap at the origin and then lets the renderer draw on top. The background must
 * therefore already hold a bitmap, which onSizeChanged supplies.
 */
package client.android.com.wejob.reader;

import android.graphics.Canvas;
import client.android.com.wejob.reader.render.RenderListener;
import kotlin.jvm.internal.Intrinsics;

public final class RenderCallback implements RenderListener {

    private final RenderDelegateFactory factory;

    RenderCallback(RenderDelegateFactory factory) {
        this.factory = factory;
    }

    @Override
    public boolean hasNextPage() {
        return this.getController().renderer.hasNextPage();
    }

    @Override
    public boolean hasPrevPage() {
        return this.getController().renderer.hasPrevPage();
    }

    @Override
    public void drawNextPage(Canvas canvas) {
        Intrinsics.checkParameterIsNotNull(canvas, "canvas");
        canvas.drawBitmap(this.factory.view.getMStyleProvider().getPageStyle().background, 0.0F, 0.0F, null);
        this.getController().renderer.drawNextPage(canvas);
    }

    @Override
    public void drawPage(Canvas canvas) {
        Intrinsics.checkParameterIsNotNull(canvas, "canvas");
        canvas.drawBitmap(this.factory.view.getMStyleProvider().getPageStyle().background, 0.0F, 0.0F, null);
        this.getController().renderer.drawPage(canvas);
    }

    @Override
    public void drawPrevPage(Canvas canvas) {
        Intrinsics.checkParameterIsNotNull(canvas, "canvas");
        canvas.drawBitmap(this.factory.view.getMStyleProvider().getPageStyle().background, 0.0F, 0.0F, null);
        this.getController().renderer.drawPrevPage(canvas);
    }

    @Override
    public void onFlipEnd() {
        this.getController().renderer.onFlipEnd();
    }

    @Override
    public void onFlipStart() {
        this.getController().renderer.onFlipStart();
    }

    /**
     * Resolves the controller through the static accessor on each call instead of caching it.
     */
    private ReaderController getController() {
        return BookReaderView.getControllerOf(this.factory.view);
    }
}
