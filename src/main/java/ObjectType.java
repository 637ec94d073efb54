/*
 * A verification type that carries an unsigned 16-bit index after its tag. The tag is passed in by
 * the caller, and writeTo emits the tag byte and then the index.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ObjectType extends VerificationType {
    private int index;

    ObjectType(DataInputStream data, int _tag) throws IOException {
        tag = _tag;
        index = data.readUnsignedShort();
    }

    @Override
    public final void writeTo(DataOutputStream data) throws IOException {
        data.writeByte(tag);
        data.writeShort(index);
    }

}
