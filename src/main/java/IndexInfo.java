import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Class to represent an entry in the constant pool which refers
 *  to another entry in the constant pool by index.
 */
public  class IndexInfo extends PoolEntry {

	private int index;
	private final int tag;


    IndexInfo(final DataInputStream data, final int tag) throws IOException {
       this.tag=tag;
       // Unsigned, so 0 to 65535.
       this.index  = data.readUnsignedShort();
   }

    public final int tag() {
       return tag;
   }

    public final void write(DataOutputStream data) throws IOException {
       // Emits the stored tag, then the index: three bytes in all.
       data.writeByte(tag);
       data.writeShort(index);
   }


}
