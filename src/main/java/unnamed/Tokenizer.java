/*
 * Splits a string on spaces, treating runs of spaces as one separator. nextToken returns the
 * tokens in order, then the rest of the string, then null on every later call.
 */
package unnamed;

final class Tokenizer {

    private String text;
    private int pos = 0;
    private boolean tokenEnded = false;

    /** Creates a new instance of Tokenizer */
    public Tokenizer(String s) {
        // Trims the input, so leading and trailing spaces never produce empty tokens; s must not
        // be null.
        text = s.trim();
    }

    public final String nextToken() {
        if (tokenEnded) {
            return null;
        }
        int wsPos;
        //Eating empty spaces
        while ((wsPos = text.indexOf(' ', pos )) == pos) {
            pos ++;
        }
        if (wsPos > -1) {
            String token = text.substring(pos, wsPos);
            pos = wsPos + 1;
            return token;
        } else {
            // The last piece can be "" for an empty input; after it, every call returns null.
            tokenEnded = true;
            return text.substring(pos);
        }
    }
}
