/*
 * Reads and writes an attribute whose body, after the AttributeInfo fields, is one unsigned 16-bit
 * value, written back in the position it was read from.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ShortAttributeEntry extends AttributeInfo {
   private int index;

   ShortAttributeEntry(DataInputStream stream, int index) throws IOException {
      super(stream, index);
      this.index = stream.readUnsignedShort();
   }

   public final void write(DataOutputStream stream) throws IOException {
      super.write(stream);
      stream.writeShort(this.index);
   }
}
