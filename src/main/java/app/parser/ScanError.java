package app.parser;

/**
 * Error tied to a position in the scanned text.
 */
public class ScanError extends ScanException {
    public int column;
    public int line;
    public String text;

    public ScanError(String message, String text, int line, int column) {
        super(message);
        this.text = text;
        this.line = line;
        this.column = column;
    }

    @Override
    public String toString() {
        // Location prefix comes first, then the message.
        return ErrorFormatter.getInstance().formatLocation(text, line, column) + getMessage();
    }
}
