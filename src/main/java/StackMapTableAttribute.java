/*
 * Reads and writes a StackMapTable attribute. After the base attribute fields come a two-byte
 * frame count and then the frames. For each frame, the constructor reads the tag byte and uses it
 * to pick the frame class that reads the rest. write replays the frames through each one's
 * writeTo.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class StackMapTableAttribute extends AttributeInfo
{
	private int count;
	private StackMapFrame[] frames;

	StackMapTableAttribute(DataInputStream in, int nameIndex)
			throws IOException
	{
		super(in, nameIndex);
		// An unsigned 16-bit count, so 0 to 65535 frames.
		this.count = in.readUnsignedShort();
		this.frames = new StackMapFrame[this.count];
		for (int i = 0; i < this.count; i++)
		{
			// Read here rather than by the frames, so each frame constructor receives the tag as
			// an argument.
			final int tag = in.readUnsignedByte();
			// Tags 0–63 read nothing further. Tags 128–246 match no range and store null.
			this.frames[i] = ((tag >= 0) && (tag <= 63) ? new SameFrame(tag)
					: (tag >= 64) && (tag <= 127) ? new SameLocals1StackItemFrame(in, tag)
					: tag == 247 ? new SameLocals1StackItemFrameExtended(in, tag)
					: (tag >= 248) && (tag <= 250) ? new OffsetFrame(in, tag)
					: tag == 251 ? new OffsetFrame(in, tag)
					: (tag >= 252) && (tag <= 254) ? new AppendFrame(in, tag)
					: tag == 255 ? new FullFrame(in, tag) : null);
		}
	}

	public final void write(DataOutputStream out)
			throws IOException
	{
		// Writes in the order the constructor reads: base part, count, then frames.
		super.write(out);
		out.writeShort(this.count);
		for (int i = 0; i < this.count; i++)
		{
			this.frames[i].writeTo(out);
		}
	}
}
