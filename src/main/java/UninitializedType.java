import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Uninitialized_variable_info: the tag, then the two-byte offset of the new instruction. */
public final class UninitializedType extends VerificationType {
    private int offset;
    
    /**
     * The tag arrives as an argument; only the unsigned two-byte offset is read here.
     */
    UninitializedType(DataInputStream dis, int tag) throws IOException {
        this.tag = tag;
        offset = dis.readUnsignedShort();
    }

    /**
     * Writes in the order the constructor reads: tag, then offset.
     */
    public final void writeTo(DataOutputStream dos) throws IOException {
        dos.writeByte(tag);
        dos.writeShort(offset);
    }
}
