/*
 * Holds the mutable position of a line-by-line parse: the charset, a long position, the current
 * and previous line, and a list of warnings. The setters move position, line and prevLine forward,
 * while the charset and the warnings list are fixed at construction. getWarnings returns that same
 * list, so callers add warnings to it in place. isLineRepeated only reflects two consecutive lines
 * if the caller copies line into prevLine before setting the next line.
 */
package com.github.ixronia.chapter;

import kotlin.jvm.internal.Intrinsics;

import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.Objects;

public final class ParsingState {

    private Charset charset;
    private String line;
    private long position;
    private String prevLine;

    private LinkedList<ParseWarning> warnings;

    public ParsingState(Charset charset, long position, String line, String prevLine, LinkedList<ParseWarning> warnings) {
        // Only charset and warnings are checked, so line and prevLine may be null.
        Intrinsics.checkNotNullParameter(charset, "charset");
        Intrinsics.checkNotNullParameter(warnings, "warnings");
        this.charset = charset;
        this.position = position;
        this.line = line;
        this.prevLine = prevLine;
        this.warnings = warnings;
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

    public final LinkedList<ParseWarning> getWarnings() {
        return this.warnings;
    }

    /**
     * Whether the current line equals the previous line
     */
    public final boolean isLineRepeated() {
        // Also true when both lines are null.
        return Objects.equals(this.line, this.prevLine);
    }

    public boolean equals(Object other) {
        if (this != other) {
            // Compares the warning lists element by element through LinkedList equality.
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
        // Hash and equality read mutable fields, so an instance's hash changes as parsing moves
        // on. Do not keep one in a hash-based collection while it changes.
        int result = ((this.charset != null ? this.charset.hashCode() : 0) * 31) + ((int) (this.position ^ (this.position >>> 32)));
        result = (result * 31) + (this.line != null ? this.line.hashCode() : 0);
        result = (result * 31) + (this.prevLine != null ? this.prevLine.hashCode() : 0);
        return (result * 31) + (this.warnings != null ? this.warnings.hashCode() : 0);
    }

    public String toString() {
        return "Parsing(charset=" + this.charset + ", position=" + this.position + ", line=" + this.line + ", prevLine=" + this.prevLine + ", warnings=" + this.warnings + ")";
    }
}
