/*
 * Stand-in for the maker's cipher of hidden strings. By the owner's rule no working decoder is
 * written: decrypt hands its text back as given, and the catalogue stores its addresses as they are.
 */
package core.data.app.security;

public class StringCipher {

    public StringCipher(String key) {
    }

    public String decrypt(String text) {
        return text;
    }
}
