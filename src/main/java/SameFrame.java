import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Frames 0 to 63 (same_frame): written as the tag byte only.
 */
public final class SameFrame extends StackMapFrame {
    /**
     * The tag is the whole element; no payload follows it.
     */
    SameFrame(int tag){
        this.tag = tag;
    }

    final void writeTo(DataOutputStream dos) throws IOException {
        dos.writeByte(tag);
    }
}
