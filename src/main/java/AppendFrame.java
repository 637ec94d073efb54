/*
 * Reads an append frame's offset and new local types after its tag, and writes them back in the
 * same order. Tag 253, for example, gives two local types.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Frames 252 to 254 (append_frame): an offset and tag - 251 new local types. */
public final class AppendFrame extends StackMapFrame {
    private int offset;
    private VerificationType[] locals;

    AppendFrame(DataInputStream dis, int tag) throws IOException {
        this.tag = tag;
        offset = dis.readUnsignedShort();
        locals = FullFrame.readTypes(dis, tag - 251);
    }

    final void writeTo(DataOutputStream dos) throws IOException {
        dos.writeByte(tag);
        dos.writeShort(offset);
        FullFrame.writeTypes(dos, locals);
    }
}
