/*
 * Reads and writes a full_frame stack map entry. The caller has already read the tag and passes it
 * in; the constructor then reads a two-byte offset and two counted lists of verification types.
 * writeTo emits them again in the same order, taking each count from its array's length.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Frame 255 (full_frame): an offset, then the counted locals and the counted stack types. */
public final class FullFrame extends StackMapFrame {
    private int offset;
    private VerificationType[] locals;
    private VerificationType[] stack;

    FullFrame(DataInputStream dis, int tag) throws IOException {
        this.tag = tag;
        offset = dis.readUnsignedShort();
        locals = readTypes(dis, dis.readUnsignedShort());
        stack = readTypes(dis, dis.readUnsignedShort());
    }

    /**
     * Reads count entries in order through VerificationType.readEntry. A count of 0 gives an empty
     * array, which writeTypes then writes as no bytes.
     */
    static VerificationType[] readTypes(DataInputStream dis, int count) throws IOException {
        VerificationType[] types = new VerificationType[count];
        for (int i = 0; i < count; i++) {
            types[i] = VerificationType.readEntry(dis);
        }
        return types;
    }

    static void writeTypes(DataOutputStream dos, VerificationType[] types) throws IOException {
        for (int i = 0; i < types.length; i++) {
            types[i].writeTo(dos);
        }
    }

    final void writeTo(DataOutputStream dos) throws IOException {
        dos.writeByte(tag);
        dos.writeShort(offset);
        dos.writeShort(locals.length);
        writeTypes(dos, locals);
        dos.writeShort(stack.length);
        writeTypes(dos, stack);
    }
}
