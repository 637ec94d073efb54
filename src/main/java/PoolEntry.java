import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Subclasses report a size and serialize themselves to a stream.
 */
public abstract class PoolEntry {
   public abstract int size();

   public abstract void write(DataOutputStream stream) throws IOException;
}
