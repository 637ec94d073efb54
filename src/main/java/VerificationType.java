/*
 * Base for tagged type entries. `readEntry` reads a one-byte tag and builds the matching subclass;
 * tags 7 and 8 go on to read more data from the stream, and unknown tags yield null. `writeTo`
 * writes only the tag byte, and subclasses carrying extra data must write that data themselves.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class VerificationType
{
	protected int tag;

	static VerificationType readEntry(DataInputStream in)
			throws IOException
	{
		final int tag = in.readUnsignedByte();
		switch (tag)
		{
			case 0:
				return new SimpleType(tag);
			case 1:
				return new SimpleType(tag);
			case 2:
				return new FloatType(tag);
			case 3:
				return new DoubleType(tag);
			case 4:
				return new SimpleType(tag);
			case 5:
				return new SimpleType(tag);
			case 6:
				return new SimpleType(tag);
			case 7:
				return new ObjectType(in, tag);
			case 8:
				return new UninitializedType(in, tag);
			default:
				// Tags above 8 return null, so callers must check before use.
				return null;
		}
	}

	public void writeTo(DataOutputStream out)
			throws IOException
	{
		out.writeByte(this.tag);
	}
}
