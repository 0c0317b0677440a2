/*
 * Supplies PageCursor's lazy page list: each invoke returns a new empty LinkedList, through one
 * INSTANCE made in the static block.
 */
package com.github.ixronia;

import kotlin.jvm.internal.Lambda;

import java.util.LinkedList;

final class PageListFactory extends Lambda<LinkedList<Page>> implements kotlin.jvm.functions.Function0<LinkedList<Page>> {

    public static final PageListFactory INSTANCE;

    @Override
    public final LinkedList<Page> invoke() {
        return new LinkedList<Page>();
    }

    PageListFactory() {
        super(0);
    }

    static {
        PageListFactory factory = new PageListFactory();
        INSTANCE = factory;
    }
}
