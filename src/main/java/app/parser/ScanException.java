package app.parser;

/**
 * Base of the errors raised while scanning and parsing.
 */
public class ScanException extends Exception {
    public ScanException(String message) {
        super(message);
    }
}
