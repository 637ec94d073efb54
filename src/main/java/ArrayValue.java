import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ArrayValue extends AttributeInfo
{
	private int count;
	private Element[] elements;

	ArrayValue(DataInputStream in, int nameIndex)
			throws IOException
	{
		super(in, nameIndex);
		this.count = in.readUnsignedShort();
		this.elements = new Element[this.count];
		for (int i = 0; i < this.count; i++)
		{
			final int tag = in.readUnsignedByte();
			// Tags 0–63 read nothing further. Tags 128–246 match no range and store null.
			this.elements[i] = ((tag >= 0) && (tag <= 63) ? new ByteInfo(tag)
					: (tag >= 64) && (tag <= 127) ? new TaggedElement(in, tag)
					: tag == 247 ? new LongValue(in, tag)
					: (tag >= 248) && (tag <= 250) ? new ClassRefInfo(in, tag)
					: tag == 251 ? new ClassRefInfo(in, tag)
					: (tag >= 252) && (tag <= 254) ? new CharValue(in, tag)
					: tag == 255 ? new ObjectValue(in, tag) : null);
		}
	}

	public final void write(DataOutputStream out)
			throws IOException
	{
		// Writes in the order the constructor reads: base part, count, then elements.
		super.write(out);
		out.writeShort(this.count);
		for (int i = 0; i < this.count; i++)
		{
			this.elements[i].writeTo(out);
		}
	}
}
