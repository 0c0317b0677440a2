/*
 * Message-only ScanException that Scanner's lookahead and tokenAt declare they may throw.
 */
package app.parser;

public class SyntaxError extends ScanException {
    public SyntaxError(String message) {
        super(message);
    }
}
