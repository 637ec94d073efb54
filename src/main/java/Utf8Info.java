import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** CONSTANT_Utf8 pool entry; the class file's modified UTF-8 is what readUTF/writeUTF use. */
public final class Utf8Info extends PoolEntry {
    final String value;

    Utf8Info(DataInputStream in) throws IOException {
        value = in.readUTF();
    }

    public final int tag() {
        return 1;
    }

    public final void write(DataOutputStream out) throws IOException {
        out.writeByte(1);
        out.writeUTF(value);
    }

    public final String toString() {
        return value;
    }
}
