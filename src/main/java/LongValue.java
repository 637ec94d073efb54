import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Frame 247 (same_locals_1_stack_item_frame_extended): an offset and one stack type. */
public final class LongValue extends Element {
    private int offset;
    private VerificationType stack;

    LongValue(DataInputStream dis, int tag) throws IOException {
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
