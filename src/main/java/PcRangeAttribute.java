import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Attribute holding a table of start/end pc pairs.
 */
public final class PcRangeAttribute extends AttributeInfo {

    private PcRange entries[];
    private int count;

    PcRangeAttribute(final DataInputStream data, final int length)
      throws IOException {
        super(data, length);
        // Unsigned 16-bit count, so 0 to 65535 pairs, each read by PcRange in order.
        this.count=data.readUnsignedShort();
        this.entries=new PcRange[count];
        for (int i=0; i<this.count; i++)
          { this.entries[i]=new PcRange(data); }
    }
    public final void write(final DataOutputStream data)
        throws IOException {
        super.write(data);
        data.writeShort(this.count);
        // Pairs go out in read order as two 16-bit values each, mirroring the constructor.
        for (int i=0; i<this.count; i++) {
            final PcRange entry=this.entries[i];
            data.writeShort(entry.startPc);
            data.writeShort(entry.endPc);
        }
    }
}
