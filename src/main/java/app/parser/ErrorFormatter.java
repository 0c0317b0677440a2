package app.parser;

/**
 * Formats where in the scanned text an error lies.
 */
public class ErrorFormatter {
    private static final ErrorFormatter INSTANCE = new ErrorFormatter();

    public static ErrorFormatter getInstance() {
        return INSTANCE;
    }

    /**
     * "source:line:column: ", without the source when it is null.
     */
    public String formatLocation(String sourceName, int line, int column) {
        return (sourceName == null ? "" : sourceName + ":") + line + ":" + column + ": ";
    }
}
