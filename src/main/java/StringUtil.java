/**
 * String helpers.
 */
public final class StringUtil {

    /**
     * Decodes bytes[0..length) as ISO-8859-1 into chars from offset and stores the number of
     * decoded characters in chars[length].
     */
    public static void decodeRemainder(byte[] bytes, int length, char[] chars, int offset) {
        for (int i = 0; i < length; i++) {
            chars[offset + i] = (char) (bytes[i] & 0xff);
        }
        chars[length] = (char) length;
    }
}
