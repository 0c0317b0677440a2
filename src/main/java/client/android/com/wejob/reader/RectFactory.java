/*
 * Returns a fresh empty Rect on each invocation. The single INSTANCE serves as the lazy
 * initializer for ChapterLinkedCursor's rect field.
 */
package client.android.com.wejob.reader;

import android.graphics.Rect;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class RectFactory extends Lambda implements Function0 {

    public static final RectFactory INSTANCE = new RectFactory();

    RectFactory() {
        super(0);
    }

    @Override
    public final Object invoke() {
        return new Rect();
    }
}
