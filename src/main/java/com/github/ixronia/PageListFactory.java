package com.github.ixronia;

import j.a0.d.m;

import java.util.LinkedList;

/**
 * Returns a new empty LinkedList on each call, used as a cursor's lazy page list.
 */
final class PageListFactory extends m<LinkedList<Page>> implements j.a0.c.a<LinkedList<Page>> {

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
