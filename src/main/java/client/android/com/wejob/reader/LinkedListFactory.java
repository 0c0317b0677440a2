/*
 * Supplies a new empty LinkedList on each invocation. ChapterLinkedCursor uses the shared INSTANCE
 * as the lazy initializer for its page list.
 */
package client.android.com.wejob.reader;

import java.util.LinkedList;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class LinkedListFactory extends Lambda implements Function0 {

    public static final LinkedListFactory INSTANCE = new LinkedListFactory();

    LinkedListFactory() {
        super(0);
    }

    @Override
    public final Object invoke() {
        return new LinkedList();
    }
}
