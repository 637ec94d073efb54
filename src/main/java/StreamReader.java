import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a whole stream into memory and closes it; buf[0..count) holds the bytes.
 */
public final class StreamReader {
    byte[] buf;
    int count;

    public StreamReader(InputStream in) throws IOException {
        ByteArrayOutput out = new ByteArrayOutput(8192);
        try {
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk, 0, chunk.length)) != -1;) {
                out.write(chunk, 0, n);
            }
        } finally {
            in.close();
        }
        buf = out.buf;
        count = out.count;
    }
}
