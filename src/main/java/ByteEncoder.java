import java.io.UnsupportedEncodingException;
import java.util.Vector;

/** Byte and text helpers: the .i file's bytes and entry path splitting. */
final class ByteEncoder {

    /** A .i file holds the editor's bytes as they are (UTF-8 text), so decode reads it back. */
    static byte[] encode(byte[] data) {
        return data;
    }

    static String decode(byte[] data, String encoding) throws UnsupportedEncodingException {
        return new String(data, encoding);
    }

    /** The parts between separators, e.g. "a/b/C.class" gives a, b and C.class. */
    static String[] split(String text, String separator) {
        Vector parts = new Vector();
        int start = 0;
        for (int end; (end = text.indexOf(separator, start)) != -1; start = end + separator.length()) {
            parts.addElement(text.substring(start, end));
        }
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }
}
