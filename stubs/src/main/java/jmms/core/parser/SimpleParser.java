// Stand-in for the jmms engine (the host of this plug-in), which can't be had here.
package jmms.core.parser;

/**
 * Reads a text word by word, words being parted by whitespace.
 */
public class SimpleParser {

    private final String text;
    private int          pos;

    public SimpleParser(String text) {
        this.text = null == text ? "" : text;
    }

    /**
     * Returns the next word, or null at the end.
     */
    public String nextWord() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
        int start = pos;
        while (pos < text.length() && !Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
        return start == pos ? null : text.substring(start, pos);
    }

    /**
     * Returns the text not read yet, trimmed.
     */
    public String rest() {
        return text.substring(pos).trim();
    }
}
