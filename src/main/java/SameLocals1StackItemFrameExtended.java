/*
 * Reads and writes a same_locals_1_stack_item_frame_extended entry. The caller passes the tag it
 * has already read, the constructor reads a two-byte offset and one verification type, and writeTo
 * emits the tag, offset and type in that order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Frame 247 (same_locals_1_stack_item_frame_extended): an offset and one stack type. */
public final class SameLocals1StackItemFrameExtended extends StackMapFrame {
    private int offset;
    private VerificationType stack;

    SameLocals1StackItemFrameExtended(DataInputStream dis, int tag) throws IOException {
        this.tag = tag;
        offset = dis.readUnsignedShort();
        stack = VerificationType.readEntry(dis);
    }

    final void writeTo(DataOutputStream dos) throws IOException {
        dos.writeByte(tag);
        dos.writeShort(offset);
        stack.writeTo(dos);
    }
}
