/*
 * Constant pool entry with tag 8 holding the pool index of its string, read as an unsigned short
 * from a stream or given directly, and written back as the tag byte followed by that index.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class StringInfo
        extends PoolEntry {
    final int stringIndex;
    private final int hash;

    StringInfo(DataInputStream ds)
            throws IOException {
        stringIndex = ds.readUnsignedShort();
        // Combines the class hash with the index, so entries with equal indexes hash alike, as
        // equals requires.
        hash = getClass().hashCode() * 31 ^ stringIndex * 37;
    }

    StringInfo(int stringIndex) {
        this.stringIndex = stringIndex;
        hash = getClass().hashCode() * 31 ^ stringIndex * 37;
    }

    public final int tag() {
        return 8;
    }

    public final void write(DataOutputStream dos)
            throws IOException {
        dos.writeByte(8);
        dos.writeShort(stringIndex);
    }

    public final int hashCode() {
        return hash;
    }

    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof StringInfo)) {
            return false;
        }
        if (stringIndex == ((StringInfo) other).stringIndex) {
            return true;
        }
        return false;
    }

    public final String toString() {
        return "String_Info: string=" + stringIndex;
    }
}
