import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Holds exactly one verification type, read right after the tag byte and written back in that
 * order.
 */
public final class TaggedElement
        extends Element {
    private VerificationType[] elements;

    TaggedElement(DataInputStream dis, int type)
            throws IOException {
        tag = type;
        elements = new VerificationType[1];
        elements[0] = VerificationType.readEntry(dis);
    }

    final void writeTo(DataOutputStream dos)
            throws IOException {
        dos.writeByte(tag);
        elements[0].writeTo(dos);
    }
}
