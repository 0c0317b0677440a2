/*
 * Scan error that records the source name, line and column where it arose; toString puts that
 * location, formatted by the shared ErrorFormatter, in front of the message.
 */
package app.parser;

public class ScanError extends ScanException {
    public int column;
    public int line;
    public String sourceName;

    public ScanError(String message, String sourceName, int line, int column) {
        super(message);
        this.sourceName = sourceName;
        this.line = line;
        this.column = column;
    }

    @Override
    public String toString() {
        return ErrorFormatter.getInstance().formatLocation(sourceName, line, column) + getMessage();
    }
}
