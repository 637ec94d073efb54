/*
 * Loads key=text pairs from /strings.txt once, at construction, into a table that get looks up. A
 * line is split at its first '=', so "a=b=c" maps a to "b=c". Lines with no '=' or starting with
 * '=' are skipped.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/** The screens' texts, read from the resource /strings.txt: one key=text a line, in UTF-8. */
final class StringTable {
    private final Hashtable texts = new Hashtable();

    StringTable() {
        try {
            InputStream in = getClass().getResourceAsStream("/strings.txt");
            ByteArrayOutput out = new ByteArrayOutput(512);
            for (int b; (b = in.read()) != -1;) {
                out.write(b);
            }
            in.close();
            String[] lines = ByteEncoder.split(new String(out.buf, 0, out.count, "UTF-8"), "\n");
            for (int i = 0; i < lines.length; i++) {
                int equals = lines[i].indexOf('=');
                if (equals > 0) {
                    texts.put(lines[i].substring(0, equals), lines[i].substring(equals + 1));
                }
            }
        } catch (IOException e) {
        }
    }

    String get(String key) {
        // Returns null for a key missing from the file, or for any key when reading stopped with
        // an IOException.
        return (String) texts.get(key);
    }
}
