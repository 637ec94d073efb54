/*
 * A constant-pool entry with tag 12 that holds a name index and a descriptor index. They are read
 * as two unsigned 16-bit values and written back as the tag byte followed by the same two shorts.
 * Equality and the cached hash depend only on the two indices.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class NameAndTypeInfo extends PoolEntry {
   final int nameIndex;
   final int descriptorIndex;
   private final int hash;

   NameAndTypeInfo(DataInputStream stream) throws IOException {
      this.nameIndex = stream.readUnsignedShort();
      this.descriptorIndex = stream.readUnsignedShort();
      // Multiplication binds tighter than ^, so this is (class hash * 31) ^ (name * 37) ^
      // (descriptor * 41); entries with equal indices hash alike.
      this.hash = this.getClass().hashCode() * 31 ^ this.nameIndex * 37 ^ this.descriptorIndex * 41;
   }

   NameAndTypeInfo(int nameIndex, int descriptorIndex) {
      this.nameIndex = nameIndex;
      this.descriptorIndex = descriptorIndex;
      this.hash = this.getClass().hashCode() * 31 ^ this.nameIndex * 37 ^ this.descriptorIndex * 41;
   }

   public final int tag() {
      return 12;
   }

   public final void write(DataOutputStream stream) throws IOException {
      stream.writeByte(12);
      stream.writeShort(this.nameIndex);
      stream.writeShort(this.descriptorIndex);
   }

   public final int hashCode() {
      return this.hash;
   }

   public final boolean equals(Object other) {
      boolean same = true;
      if (other == this) {
         return true;
      } else if (!(other instanceof NameAndTypeInfo)) {
         return false;
      } else if (this.nameIndex != ((NameAndTypeInfo)other).nameIndex || this.descriptorIndex != ((NameAndTypeInfo)other).descriptorIndex) {
         same = false;
      }

      return same;
   }

   public final String toString() {
      return "NameAndType_Info: descriptor=" + this.descriptorIndex + " , name=" + this.nameIndex;
   }
}
