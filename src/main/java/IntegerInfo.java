/*
 * A constant-pool int entry, read as four bytes and written as tag byte 3 followed by the value.
 * Equality and the hash depend on the value alone.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Class to represent an entry in the constant pool representing
 *  a constant int value.
 */
public final class IntegerInfo extends PoolEntry {
    int value;
    private final int hash;

    IntegerInfo(final DataInputStream data)
      throws IOException {
       this.value=data.readInt();
       // Computed once at construction; equal values give equal hashes, which matches equals.
       this.hash = ((getClass().hashCode()*31)^(value*37));
   }
    IntegerInfo(final int k) {
       this.value=k;
       this.hash = ((getClass().hashCode()*31)^(value*37));
   }
    public final int tag() { return 3; }
    public final void write(DataOutputStream data)
     throws IOException {
        // Writes the tag byte before the value, while the stream constructor reads only the value.
        data.writeByte(3);
        data.writeInt(value);
    }
    public final int hashCode() { return hash; }
    public final boolean equals(Object o)  {
       if (o == this) return true;
       if (!(o instanceof IntegerInfo)) return false;
       if (value == ((IntegerInfo)o).value) return true;
       return false;
    }
    public final String toString() {  return "Integer_Info: " + value; }
}
