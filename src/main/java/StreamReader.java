import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a whole stream into memory and closes it; buf[0..count) holds the bytes.
 */
public final class StreamReader {
    byte[] buf = new byte[8192];
    int count;

    public StreamReader(InputStream in) throws IOException {
        try {
            int n;
            while ((n = in.read(buf, count, buf.length - count)) != -1) {
                count += n;
                if (count == buf.length) {
                    byte[] grown = new byte[count * 2];
                    System.arraycopy(buf, 0, grown, 0, count);
                    buf = grown;
                }
            }
        } finally {
            in.close();
        }
    }
}
