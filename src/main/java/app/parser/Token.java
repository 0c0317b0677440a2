/*
 * Minimal token that stores only its type: the text, start and end setters do nothing, so getText
 * always returns the fixed placeholder and both positions are always 0.
 */
package app.parser;

public class Token implements Cloneable {
    public static Token NULL_TOKEN = new Token(0, "<no text>");
    int type = 0;

    public Token() {
    }

    public Token(int type, String text) {
        this.type = type;
        setText(text);
    }

    public int getStart() {
        return 0;
    }

    public int getEnd() {
        return 0;
    }

    public String getText() {
        return "<no text>";
    }

    public int getType() {
        return type;
    }

    public void setStart(int i) {
    }

    public void setEnd(int i) {
    }

    public void setText(String text) {
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Type 5 prints as ["<no text>",<5>].
        return "[\"" + getText() + "\",<" + type + ">]";
    }
}
