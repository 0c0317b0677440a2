/*
 * Lazy initializer that builds the view's RenderDelegate from the view's context, the view itself
 * and a RenderCallback holding this factory. The callback later reads the view back through the
 * factory's view field.
 */
package client.android.com.wejob.reader;

import android.content.Context;
import client.android.com.wejob.reader.render.RenderDelegate;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class RenderDelegateFactory extends Lambda implements Function0 {

    final BookReaderView view;

    RenderDelegateFactory(BookReaderView view) {
        super(0);
        this.view = view;
    }

    @Override
    public final Object invoke() {
        Context context = this.view.getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "context");
        // Passing this factory, not the controller, lets the callback reach the view's controller
        // at draw time.
        return new RenderDelegate(context, this.view, new RenderCallback(this));
    }
}
