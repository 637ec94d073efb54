import java.io.OutputStream;

/**
 * Basic approximation of java.io.ByteArrayOutputStream
 */
public final class ByteArrayOutput extends OutputStream {

    /**
     * The buffer where data is stored.
     */
    byte buf[];

    /**
     * The number of valid bytes in the buffer.
     */
    int count;

    /**
     * when close is invoked, lock to prevent future writes.
     */
    private boolean closed = false;

    /**
     * Throws if the stream has been closed.
     */
    private void checkOpen() {
        if (closed) {
            // Unchecked, because the write methods here declare no IOException.
            throw new RuntimeException("Writing to closed ByteArrayOutputStream");
        }
    }

    /**
     * Creates a new byte array output stream.
     */
    public ByteArrayOutput() {
        // Starts at 32 bytes; the buffer grows on demand.
        this(32);
    }

    /**
     * Creates a new byte array output stream,
     * with a buffer capacity of the specified size, in bytes.
     *
     * @param size the initial size.
     * @exception IllegalArgumentException if size is negative.
     */
    public ByteArrayOutput(int size) {
        if (size < 0) {
            throw new IllegalArgumentException("Negative initial size: "
                    + size);
        }
        buf = new byte[size];
    }

    public final void write(int b) {
        checkOpen();
        int newcount = count + 1;
        // Grows to double the length or to the needed size, whichever is larger: a full 32-byte
        // buffer plus one byte gives 64. For a zero-size buffer doubling gives 0, so newcount
        // wins.
        if (newcount > buf.length) {
            byte newbuf[] = new byte[java.lang.Math.max(buf.length << 1,
                    newcount)];
            System.arraycopy(buf, 0, newbuf, 0, count);
            buf = newbuf;
        }
        buf[count] = (byte) b;
        count = newcount;
    }

    public final void write(byte b[], int off, int len) {
        checkOpen();
        if ((off < 0) || (off > b.length) || (len < 0)
                || ((off + len) > b.length) || ((off + len) < 0)) {
            throw new IndexOutOfBoundsException();
        } else if (len == 0) {
            return;
        }
        int newcount = count + len;
        if (newcount > buf.length) {
            byte newbuf[] = new byte[java.lang.Math.max(buf.length << 1,
                    newcount)];
            System.arraycopy(buf, 0, newbuf, 0, count);
            buf = newbuf;
        }
        System.arraycopy(b, off, buf, count, len);
        count = newcount;
    }

    /**
     * Converts the buffer's contents into a string.
     *
     * @return String translated from the buffer's contents.
     */
    public final String toString() {
        // Decodes with the platform default charset.
        return new String(buf, 0, count);
    }

    /**
     * Close the stream, and prevent future use, and set
     * the flag closed to true. Don't call any other super methods
     */
    public final void close() {
        // Only further writes are blocked; buf and count stay readable after closing.
        closed = true;
    }
}
