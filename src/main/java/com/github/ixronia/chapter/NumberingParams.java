/*
 * Immutable value of three required strings, numPrefix, numbers and numUnits, with equality,
 * hashing and toString over all three.
 */
package com.github.ixronia.chapter;

import kotlin.jvm.internal.Intrinsics;

public final class NumberingParams {
    private final String numPrefix;

    private final String numUnits;


    private final String numbers;

    /**
     * Arguments come in the order prefix, numbers, units, which differs from the field order
     * above; all three must be non-null.
     */
    public NumberingParams(String numPrefix, String numbers, String numUnits) {
        Intrinsics.checkNotNullParameter(numPrefix, "numPrefix");
        Intrinsics.checkNotNullParameter(numbers, "numbers");
        Intrinsics.checkNotNullParameter(numUnits, "numUnits");
        this.numPrefix = numPrefix;
        this.numbers = numbers;
        this.numUnits = numUnits;
    }

    public final String getNumPrefix() {
        return this.numPrefix;
    }

    public final String getNumUnits() {
        return this.numUnits;
    }

    public final String getNumbers() {
        return this.numbers;
    }

    public boolean equals(Object other) {
        if (this != other) {
            // Strings compare by content, so two separately built instances with the same text are
            // equal.
            if ((other instanceof NumberingParams) && Intrinsics.areEqual(this.numPrefix, ((NumberingParams) other).numPrefix) && Intrinsics.areEqual(this.numbers, ((NumberingParams) other).numbers) && Intrinsics.areEqual(this.numUnits, ((NumberingParams) other).numUnits)) {
                return true;
            }
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Combines the three hashes in constructor order as ((prefix * 31) + numbers) * 31 +
        // units, so equal values always hash equally.
        int result = (this.numPrefix != null ? this.numPrefix.hashCode() : 0) * 31;
        result = (result + (this.numbers != null ? this.numbers.hashCode() : 0)) * 31;
        return result + (this.numUnits != null ? this.numUnits.hashCode() : 0);
    }

    public String toString() {
        // Labels the output Params rather than the class name.
        return "Params(numPrefix=" + this.numPrefix + ", numbers=" + this.numbers + ", numUnits=" + this.numUnits + ")";
    }
}
