import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** LineNumberTable attribute: a table of start pc and line number pairs.
 */
public final class LineNumberTableAttribute extends AttributeInfo {

    private LineNumber entries[];
    private int count;

    LineNumberTableAttribute(final DataInputStream data, final int nameIndex)
      throws IOException {
        super(data, nameIndex);
        // Unsigned 16-bit count, so 0 to 65535 pairs, each read by LineNumber in order.
        this.count=data.readUnsignedShort();
        this.entries=new LineNumber[count];
        for (int i=0; i<this.count; i++)
          { this.entries[i]=new LineNumber(data); }
    }
    public final void write(final DataOutputStream data)
        throws IOException {
        super.write(data);
        data.writeShort(this.count);
        // Pairs go out in read order as two 16-bit values each, mirroring the constructor.
        for (int i=0; i<this.count; i++) {
            final LineNumber entry=this.entries[i];
            data.writeShort(entry.startPc);
            data.writeShort(entry.lineNumber);
        }
    }
}
