/*
 * Checks Scanner's expect and skipUntil through a subclass that serves token types from an array,
 * and checks the text of ScanError.
 */
package app.parser

import app.parser.bitset.BitSet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class ScannerTest {
    // A caller's Scanner, as a parser subclasses it, over a list of token types.
    private class ListScanner(vararg val types: Int) : Scanner(ScanState().apply { sourceName = "book.cfg" }) {
        var at = 0
        init { tokenNames = arrayOf("<0>", "EOF", "<2>", "<3>", "ID", "SEMI", "LPAREN") }
        override fun tokenAt(i: Int) = Token(lookahead(i), null)
        // lookahead(1) is the current token; past the array it gives 1, named EOF, so scanning
        // stops there.
        override fun lookahead(i: Int) = types.getOrElse(at + i - 1) { 1 }
        override fun advance() { at++ }
    }

    @Test fun expectAdvancesOnlyOnItsType() {
        val scanner = ListScanner(4, 6)
        scanner.expect(4)
        val failure = assertThrows(ParseFailure::class.java) { scanner.expect(4) }
        assertEquals("book.cfg: expecting ID, found [\"<no text>\",<6>]", failure.message)
        assertEquals(1, scanner.at)
    }

    @Test fun skipUntilStopsAtASetTypeOrTheEnd() {
        val scanner = ListScanner(4, 6, 5, 4)
        // Bit 5 is SEMI, so skipping stops at index 2; the next set holds only type 2, which never
        // appears, so skipping runs to the end at 4.
        scanner.skipUntil(BitSet(longArrayOf(1L shl 5)))
        assertEquals(2, scanner.at)
        scanner.skipUntil(BitSet(longArrayOf(1L shl 2)))
        assertEquals(4, scanner.at)
    }

    @Test fun scanErrorLeadsWithItsPlace() {
        assertEquals("book.cfg:3:7: unexpected char", ScanError("unexpected char", "book.cfg", 3, 7).toString())
    }
}
