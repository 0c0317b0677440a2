package app.parser;

/**
 * Thrown when the current token is not of the expected type.
 */
public class ParseFailure extends ScanException {
    public ParseFailure(String[] tokenNames, Token token, int expected, boolean matchNot, String sourceName) {
        super(sourceName + ": expecting " + (matchNot ? "not " : "")
                + (tokenNames != null && expected < tokenNames.length ? tokenNames[expected] : "<" + expected + ">")
                + ", found " + token);
    }
}
