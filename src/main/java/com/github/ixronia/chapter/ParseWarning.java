/*
 * Pairs an int warning type with the int position of a heading, compared by both values. The
 * single FACTORY makes type 1 and type 2 warnings, and its private constructor keeps it the only
 * Factory.
 */
package com.github.ixronia.chapter;

public final class ParseWarning {

    public static final Factory FACTORY = new Factory();

    private final int posOfHeading;
    private final int type;

    public ParseWarning(int type, int posOfHeading) {
        this.type = type;
        this.posOfHeading = posOfHeading;
    }

    public boolean equals(Object other) {
        if (this != other) {
            if ((other instanceof ParseWarning) && this.type == ((ParseWarning) other).type && this.posOfHeading == ((ParseWarning) other).posOfHeading) {
                return true;
            }
            return false;
        }
        return true;
    }

    public int hashCode() {
        // For example, type 2 at position 5 hashes to 2 * 31 + 5 = 67.
        return (this.type * 31) + this.posOfHeading;
    }

    public String toString() {
        // Labels the output WarningParsed rather than the class name.
        return "WarningParsed(type=" + this.type + ", posOfHeading=" + this.posOfHeading + ")";
    }

    public static final class Factory {

        private Factory() {
        }

        public final ParseWarning createTypeOne(int posOfHeading) {
            return new ParseWarning(1, posOfHeading);
        }

        public final ParseWarning createTypeTwo(int posOfHeading) {
            return new ParseWarning(2, posOfHeading);
        }
    }
}
