/*
 * Returns each string unchanged, so callers receive exactly the text they pass in.
 */
package unnamed;

/**
 * Stand-in: the project's strings are hidden and stay hidden, so this hands back what it is given.
 */
public class StringDecoder {
    public static String decode(String s) {
        return s;
    }
}
