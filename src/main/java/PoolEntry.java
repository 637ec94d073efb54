import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Subclasses report their constant pool tag and serialize themselves to a stream.
 */
public abstract class PoolEntry {
   public abstract int tag();

   public abstract void write(DataOutputStream stream) throws IOException;
}
