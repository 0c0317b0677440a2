package app.parser;

/**
 * What a Scanner shares with the code that drives it: the source name and the token handler.
 */
public class ScanState {
    public String sourceName;
    public TokenHandler handler;
}
