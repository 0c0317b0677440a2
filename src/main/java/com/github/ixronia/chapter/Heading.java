/*
 * Immutable record of one chapter heading: its number, name and title, plus its start and length
 * as longs, all set once in the constructor. Equality and hashing use all five fields, so two
 * headings match only if every field does. BookInfo writes these same fields to JSON.
 */
package com.github.ixronia.chapter;

import kotlin.jvm.internal.Intrinsics;

public final class Heading {

    private final long length;
    private final String name;
    private final int num;

    private final long start;

    private final String title;

    public Heading(int num, String name, String title, long start, long length) {
        // Name and title must be non-null; number, start and length take any value, including
        // negatives.
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(title, "title");
        this.num = num;
        this.name = name;
        this.title = title;
        this.start = start;
        this.length = length;
    }

    public final long getLength() {
        return this.length;
    }

    public final String getName() {
        return this.name;
    }

    public final int getNum() {
        return this.num;
    }

    public final long getStart() {
        return this.start;
    }

    public final String getTitle() {
        return this.title;
    }

    public boolean equals(Object other) {
        if (this != other) {
            if ((other instanceof Heading) && this.num == ((Heading) other).num && Intrinsics.areEqual(this.name, ((Heading) other).name) && Intrinsics.areEqual(this.title, ((Heading) other).title) && this.start == ((Heading) other).start && this.length == ((Heading) other).length) {
                return true;
            }
            return false;
        }
        return true;
    }

    public int hashCode() {
        int result = (this.num * 31) + (this.name != null ? this.name.hashCode() : 0);
        // Each long is folded into an int as Long.hashCode does, by XOR of its upper and lower
        // halves. For example, start 4294967297 (2^32 + 1) contributes 0.
        return (((((result * 31) + (this.title != null ? this.title.hashCode() : 0)) * 31) + ((int) (this.start ^ (this.start >>> 32)))) * 31) + ((int) (this.length ^ (this.length >>> 32)));
    }

    public String toString() {
        return "Heading(num=" + this.num + ", name=" + this.name + ", title=" + this.title + ", start=" + this.start + ", length=" + this.length + ")";
    }
}
