/*
 * Fixed-capacity bit set packed into 64-bit words, used by Scanner.skipUntil for token-type sets:
 * bit i lives in word i>>6 at position i&63. Reads past the array return false, and equality
 * ignores trailing zero words, so sets of different capacity holding the same bits are equal.
 */
package app.parser.bitset;

public class BitSet implements Cloneable {
    protected long[] words;

    public BitSet() {
        this(64);
    }

    public BitSet(int size) {
        // Rounds up to whole words: size 64 gives one word, 65 gives two, and 0 gives none.
        words = new long[((size - 1) >> 6) + 1];
    }

    public BitSet(long[] bits) {
        // Keeps the caller's array itself, so later changes to that array show in this set.
        words = bits;
    }

    private static final long bitMask(int i) {
        // Index 70 maps to word 1 (70>>6) and bit 6 (70&63).
        return 1L << (i & 63);
    }

    private static final int wordIndex(int i) {
        return i >> 6;
    }

    public int cardinality() {
        int count = 0;
        for (int i = words.length - 1; i >= 0; i--) {
            long word = words[i];
            if (word != 0) {
                for (int bit = 63; bit >= 0; bit--) {
                    if (((1L << bit) & word) != 0) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    public boolean get(int i) {
        // Indices past the last word read as unset; a negative index gives a negative word index
        // and throws ArrayIndexOutOfBoundsException.
        if (wordIndex(i) >= words.length) {
            return false;
        }
        return (words[wordIndex(i)] & bitMask(i)) != 0;
    }

    @Override
    public Object clone() {
        try {
            BitSet bitSet = (BitSet) super.clone();
            // A fresh array, so the clone and the original never share words.
            bitSet.words = new long[words.length];
            System.arraycopy(words, 0, bitSet.words, 0, words.length);
            return bitSet;
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

    public int[] toIndexArray() {
        // The array is sized by cardinality first, then filled by scanning every bit position
        // upward, so the indices come out sorted.
        int[] indices = new int[cardinality()];
        int count = 0;
        for (int i = 0; i < (words.length << 6); i++) {
            if (get(i)) {
                indices[count] = i;
                count++;
            }
        }
        return indices;
    }

    public String join(String separator) {
        String result = "";
        for (int i = 0; i < (words.length << 6); i++) {
            if (get(i)) {
                // The separator goes only between entries: bits 1 and 3 give "1,3", and an empty
                // set gives an empty string.
                if (result.length() > 0) {
                    result += separator;
                }
                result += i;
            }
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof BitSet)) {
            return false;
        }
        BitSet bitSet = (BitSet) obj;
        int min = Math.min(words.length, bitSet.words.length);
        for (int i = min; i > 0; i--) {
            if (words[i - 1] != bitSet.words[i - 1]) {
                return false;
            }
        }
        // Words held only by the longer set must all be zero for the sets to be equal.
        if (words.length > min) {
            for (int i = words.length; i > min; i--) {
                if (words[i - 1] != 0) {
                    return false;
                }
            }
        }
        if (bitSet.words.length > min) {
            for (int i = bitSet.words.length; i > min; i--) {
                if (bitSet.words[i - 1] != 0) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return join(",");
    }
}
