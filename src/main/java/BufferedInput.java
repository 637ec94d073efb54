/*
 * Wraps an InputStream and serves single bytes from a fixed array, refilling it with one bulk read
 * whenever it is used up.
 */
import java.io.IOException;
import java.io.InputStream;

/** Reads its input a buffer at a time; CLDC has no buffered stream. */
final class BufferedInput extends InputStream {
    private final InputStream in;
    private final byte[] buffer;
    private int pos;
    private int count;

    BufferedInput(InputStream in, int size) {
        this.in = in;
        this.buffer = new byte[size];
    }

    public final int read() throws IOException {
        if (pos == count) {
            count = in.read(buffer, 0, buffer.length);
            pos = 0;
            // A zero or negative count is treated as end of input, and count is reset to 0 so the
            // next call tries to refill.
            if (count <= 0) {
                count = 0;
                return -1;
            }
        }
        return buffer[pos++] & 0xff;
    }

    public final void close() throws IOException {
        in.close();
    }
}
