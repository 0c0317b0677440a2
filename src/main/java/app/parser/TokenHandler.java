package app.parser;

/**
 * Receives the tokens of a Scanner.
 */
public interface TokenHandler {
}
