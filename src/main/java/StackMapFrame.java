import java.io.DataOutputStream;
import java.io.IOException;

/** One stack_map_frame of a StackMapTable; the tag byte picks its kind. */
public abstract class StackMapFrame {
    protected int tag;

    abstract void writeTo(DataOutputStream dos) throws IOException;
}
