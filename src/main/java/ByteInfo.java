import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Element that is written as its tag byte only.
 */
public final class ByteInfo extends Element {
    /**
     * The tag is the whole element; no payload follows it.
     */
    ByteInfo(int tag){
        this.tag = tag;
    }

    final void writeTo(DataOutputStream dos) throws IOException {
        dos.writeByte(tag);
    }
}
