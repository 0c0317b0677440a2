package com.github.ixronia.chapter;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.nio.charset.Charset;
import java.util.LinkedList;

/**
 * A mutable cursor for a parse pass: the current and previous line, a position, and the warnings
 * gathered so far.
 */
public final class ParsingState {

    private Charset charset;
    private String line;
    private long position;
    private String prevLine;

    private LinkedList<ParseWarning> warnings;

    public ParsingState(Charset charset, long position, String line, String prevLine, LinkedList<ParseWarning> warnings) {
        Intrinsics.checkNotNullParameter(charset, "charset");
        Intrinsics.checkNotNullParameter(warnings, "warnings");
        this.charset = charset;
        this.position = position;
        this.line = line;
        this.prevLine = prevLine;
        this.warnings = warnings;
    }

    /**
     * Bits 2, 4, 8 and 16 of the mask replace position with -1, line and prevLine with null, and
     * warnings with a new list. Charset has no default and must be given.
     */
    public ParsingState(Charset charset, long position, String line, String prevLine, LinkedList warnings, int mask, DefaultConstructorMarker marker) {
        this(charset, (mask & 2) != 0 ? -1L : position, (mask & 4) != 0 ? null : line, (mask & 8) != 0 ? null : prevLine, (mask & 16) != 0 ? new LinkedList() : warnings);
    }

    public final String getLine() {
        return this.line;
    }

    public final long getPosition() {
        return this.position;
    }

    public final String getPrevLine() {
        return this.prevLine;
    }

    /**
     * Returns the live list, so changing it also changes this state's equality and hash.
     */
    public final LinkedList<ParseWarning> getWarnings() {
        return this.warnings;
    }

    /**
     * Whether the current line equals the previous line
     */
    public final boolean isLineRepeated() {
        // Also true when both lines are null, as in a state made by the defaulting constructor.
        return Intrinsics.areEqual(this.line, this.prevLine);
    }

    public boolean equals(Object other) {
        if (this != other) {
            // The warning lists are compared element by element, so two states holding equal but
            // separate lists are equal.
            if ((other instanceof ParsingState) && Intrinsics.areEqual(this.charset, ((ParsingState) other).charset) && this.position == ((ParsingState) other).position && Intrinsics.areEqual(this.line, ((ParsingState) other).line) && Intrinsics.areEqual(this.prevLine, ((ParsingState) other).prevLine) && Intrinsics.areEqual(this.warnings, ((ParsingState) other).warnings)) {
                return true;
            }
            return false;
        }
        return true;
    }

    public final void setLine(String line) {
        this.line = line;
    }

    public final void setPosition(long position) {
        this.position = position;
    }

    public final void setPrevLine(String prevLine) {
        this.prevLine = prevLine;
    }

    public int hashCode() {
        Charset charset = this.charset;
        int iHashCode = ((charset != null ? charset.hashCode() : 0) * 31) + ((int) (this.position ^ (this.position >>> 32)));
        String str = this.line;
        int iHashCode2 = (iHashCode * 31) + (str != null ? str.hashCode() : 0);
        String str2 = this.prevLine;
        int iHashCode3 = (iHashCode2 * 31) + (str2 != null ? str2.hashCode() : 0);
        LinkedList<ParseWarning> linkedList = this.warnings;
        return (iHashCode3 * 31) + (linkedList != null ? linkedList.hashCode() : 0);
    }

    public String toString() {
        return "Parsing(charset=" + this.charset + ", position=" + this.position + ", line=" + this.line + ", prevLine=" + this.prevLine + ", warnings=" + this.warnings + ")";
    }
}
