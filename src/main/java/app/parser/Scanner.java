/*
 * Base for token scanners: subclasses supply typed lookahead, token access and advance, and this
 * class builds skipping, expectation checks and error printing on them. The source name and token
 * handler live in a ScanState, which a caller may pass in and share.
 */
package app.parser;

import app.parser.bitset.BitSet;

public abstract class Scanner {
    protected String[] tokenNames;
    protected ScanState state;

    public Scanner() {
        this(new ScanState());
    }

    public Scanner(ScanState s) {
        state = s;
    }

    public abstract Token tokenAt(int i) throws SyntaxError;

    public abstract int lookahead(int i) throws SyntaxError;

    public abstract void advance();

    public void skipUntil(BitSet bitSet) throws SyntaxError {
        // Stops at the first token whose type is in the set, or at type 1 even when the set lacks
        // it; lookahead(1) is read again after every advance.
        while (lookahead(1) != 1 && !bitSet.get(lookahead(1))) {
            advance();
        }
    }

    public String getSourceName() {
        return state.sourceName;
    }

    public void expect(int type) throws ParseFailure, SyntaxError {
        if (lookahead(1) != type) {
            // A mismatch throws without advancing, so the unexpected token stays current; only a
            // match consumes it.
            throw new ParseFailure(tokenNames, tokenAt(1), type, false, getSourceName());
        }
        advance();
    }

    public void reportError(ScanError scanError) {
        System.err.println(scanError);
    }

    public void setHandler(TokenHandler tokenHandler) {
        state.handler = tokenHandler;
    }
}
