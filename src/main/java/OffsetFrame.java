import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Frames 248 to 251 (chop_frame, same_frame_extended): the tag and an offset only. */
public final class OffsetFrame extends StackMapFrame {
    private int offset;

    OffsetFrame(DataInputStream dis, int tag) throws IOException {
        this.tag = tag;
        offset = dis.readUnsignedShort();
    }

    final void writeTo(DataOutputStream dos) throws IOException {
        dos.writeByte(tag);
        dos.writeShort(offset);
    }
}
