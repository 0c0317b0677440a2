/*
 * Lazy initializer that builds a ReaderStyleProvider from the view's Resources. It runs through
 * the view's styleProviderLazy on the first getMStyleProvider call, and the result is reused
 * afterwards.
 */
package client.android.com.wejob.reader;

import android.content.res.Resources;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class StyleProviderFactory extends Lambda implements Function0 {
    StyleProviderFactory(BookReaderView view) {
        super(0);
        this.view = view;
    }

    @Override
    public final Object invoke() {
        Resources resources = this.view.getResources();
        Intrinsics.checkExpressionValueIsNotNull(resources, "resources");
        return new ReaderStyleProvider(resources);
    }

    final BookReaderView view;
}
