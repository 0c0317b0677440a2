/*
 * Immutable result of one heading match: the regex Matcher that found it, plus a number, name,
 * title, a long start and an int length. getEnd derives the end position from start and length,
 * and toString gives a short one-line form. Equality and hashing cover all six fields, including
 * the matcher object.
 */
package com.github.ixronia.chapter;

import kotlin.jvm.internal.Intrinsics;

import java.util.regex.Matcher;

public final class HeadingMatch {

    private final int length;
    private final Matcher matcher;
    private final String name;
    private final int num;

    /**
     * Start position of the heading
     */
    private final long start;
    private final String title;

    public HeadingMatch(Matcher matcher, int num, String name, String title, long start, int length) {
        Intrinsics.checkNotNullParameter(matcher, "matcher");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(title, "title");
        this.matcher = matcher;
        this.num = num;
        this.name = name;
        this.title = title;
        this.start = start;
        this.length = length;
    }

    public final long getEnd() {
        // A negative start or length yields -1 instead of a sum. For example, start 100 and length
        // 12 give 112, while start -1 gives -1. The int length widens to long before adding, so
        // the sum cannot overflow an int.
        return (this.start < 0 || this.length < 0) ? -1L : this.start + this.length;
    }

    public final int getLength() {
        return this.length;
    }

    public final Matcher getMatcher() {
        return this.matcher;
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
            if ((other instanceof HeadingMatch) && Intrinsics.areEqual(this.matcher, ((HeadingMatch) other).matcher) && this.num == ((HeadingMatch) other).num && Intrinsics.areEqual(this.name, ((HeadingMatch) other).name) && Intrinsics.areEqual(this.title, ((HeadingMatch) other).title) && this.start == ((HeadingMatch) other).start && this.length == ((HeadingMatch) other).length) {
                return true;
            }
            return false;
        }
        return true;
    }

    public int hashCode() {
        int result = ((((this.matcher != null ? this.matcher.hashCode() : 0) * 31) + this.num) * 31) + (this.name != null ? this.name.hashCode() : 0);
        return (((((result * 31) + (this.title != null ? this.title.hashCode() : 0)) * 31) + ((int) (this.start ^ (this.start >>> 32)))) * 31) + this.length;
    }

    public String toString() {
        // Prints the length, not the end, after the dash: num 3, name Ch, start 100 and length 12
        // give 3：Ch 100 - 12.
        return this.num + "：" + this.name + " " + this.start + " - " + this.length;
    }
}
