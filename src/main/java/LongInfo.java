/*
 * Holds a CONSTANT_Long pool entry. The constructor reads the eight-byte value that follows the
 * tag, and write emits tag 5 and then that value, so reading and then writing reproduces the
 * bytes.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class LongInfo extends PoolEntry {
    long value;

    LongInfo(DataInputStream in) throws IOException {
        this.value = in.readLong();
    }

    public final int tag() {
        return 5;
    }

    public final void write(DataOutputStream out) throws IOException {
        out.writeByte(5);
        out.writeLong(this.value);
    }

    public final String toString() {
        return "Long_Info: " + this.value;
    }
}
