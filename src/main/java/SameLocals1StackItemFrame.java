import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Frames 64 to 127 (same_locals_1_stack_item_frame): exactly one verification type, read right after the tag byte and written back in that
 * order.
 */
public final class SameLocals1StackItemFrame
        extends StackMapFrame {
    private VerificationType[] stack;

    SameLocals1StackItemFrame(DataInputStream dis, int tag)
            throws IOException {
        this.tag = tag;
        stack = new VerificationType[1];
        stack[0] = VerificationType.readEntry(dis);
    }

    final void writeTo(DataOutputStream dos)
            throws IOException {
        dos.writeByte(tag);
        stack[0].writeTo(dos);
    }
}
