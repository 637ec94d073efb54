import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Verification type entry that carries a two-byte index after its tag. */
public final class StringInfo extends VerificationType {
    private int stringIndex;
    
    /**
     * The tag arrives as an argument; only the unsigned two-byte index is read here.
     */
    StringInfo(DataInputStream dis, int tag) throws IOException {
        this.tag = tag;
        stringIndex = dis.readUnsignedShort();
    }

    /**
     * Writes in the order the constructor reads: tag, then index.
     */
    public final void writeTo(DataOutputStream dos) throws IOException {
        dos.writeByte(tag);
        dos.writeShort(stringIndex);
    }
}
