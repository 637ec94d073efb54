/*
 * Reads and writes an attribute whose body, after the fields AttributeInfo handles, is two
 * unsigned 16-bit values, written back in the order the constructor reads them.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PairAttributeEntry extends AttributeInfo {
   private int first;
   private int second;

   PairAttributeEntry(DataInputStream stream, int index) throws IOException {
      super(stream, index);
      this.first = stream.readUnsignedShort();
      this.second = stream.readUnsignedShort();
   }

   public final void write(DataOutputStream stream) throws IOException {
      super.write(stream);
      stream.writeShort(this.first);
      stream.writeShort(this.second);
   }
}
