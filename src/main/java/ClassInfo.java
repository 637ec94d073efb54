import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Class_info constant pool entry.
 */
public final class ClassInfo extends PoolEntry {

    /**
     * Constant pool index of the class name.
     */
    final int nameIndex;

    /** The hash is same across multiple instances
        of this class, since it is only based on
        this class, and the nameIndex constant. */
    private final int hash;

    /** Read the reference from the binary. */
    ClassInfo(DataInputStream dis) throws IOException {
        nameIndex = dis.readUnsignedShort();
        // Multiplication binds tighter than XOR, so this is (classHash*31) ^ (nameIndex*37);
        // nameIndex 2 contributes 74. Equal indexes give equal hashes, as equals requires.
        hash = getClass().hashCode() * 31 ^ nameIndex * 37;
    }

    /** Build the reference from a known nameIndex */
    ClassInfo(int nameIndex) {
        this.nameIndex = nameIndex;
        hash = getClass().hashCode() * 31 ^ this.nameIndex * 37;
    }

    public final int tag() {
        // Tag 7 is the class-file CONSTANT_Class tag; write emits the same value.
        return 7;
    }

    public final void write(DataOutputStream dos) throws IOException {
        dos.writeByte(7);
        dos.writeShort(nameIndex);
    }

    public final int hashCode() {
        return hash;
    }

    /** Only references with identical name indexes are equal ... */
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // The class is final, so only ClassInfo passes; equality looks at nameIndex alone,
        // matching hashCode.
        if (!(obj instanceof ClassInfo)) {
            return false;
        }
        return(nameIndex == ((ClassInfo) obj).nameIndex);
    }

    public final String toString() {
        return("Class_Info: name=" + nameIndex);
    }

}
