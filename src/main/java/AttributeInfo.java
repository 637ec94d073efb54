/*
 * Reads one attribute by looking its name up in the constant pool and choosing a class for the
 * kinds it recognizes; any other kind keeps its body as raw bytes and is written back unchanged.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An attribute: its name index and length, then a body. Kinds this program knows have their own
 * class; any other keeps its body as bytes.
 */
public class AttributeInfo {
    final int nameIndex;
    int length;
    private byte[] body;

    /**
     * Reads only the four-byte length; readAttribute has already consumed the name index, and
     * subclasses read their own bodies.
     */
    AttributeInfo(DataInputStream in, int nameIndex) throws IOException {
        this.nameIndex = nameIndex;
        length = in.readInt();
    }

    AttributeInfo(int nameIndex, int length) {
        this.nameIndex = nameIndex;
        this.length = length;
    }

    public void write(DataOutputStream out) throws IOException {
        out.writeShort(nameIndex);
        out.writeInt(length);
        // body is set only in readAttribute's fallback path, so any other instance writes just its
        // name index and length here.
        if (body != null) {
            out.write(body);
        }
    }

    static AttributeInfo readAttribute(DataInputStream in, PoolEntry[] pool) throws IOException {
        int nameIndex = in.readUnsignedShort();
        String name = pool[nameIndex].toString();
        if (name.equals("Code")) {
            return new CodeAttribute(in, nameIndex, pool);
        } else if (name.equals("StackMapTable")) {
            return new StackMapTableAttribute(in, nameIndex);
        } else if (name.equals("LineNumberTable")) {
            return new LineNumberTableAttribute(in, nameIndex);
        } else if (name.equals("SourceFile") || name.equals("ConstantValue") || name.equals("Signature")) {
            return new ShortAttributeEntry(in, nameIndex);
        } else if (name.equals("EnclosingMethod")) {
            return new PairAttributeEntry(in, nameIndex);
        }
        // The length is read first so the body array can be sized from it; readFully throws if the
        // stream ends before it is filled.
        AttributeInfo attribute = new AttributeInfo(in, nameIndex);
        attribute.body = new byte[attribute.length];
        in.readFully(attribute.body);
        return attribute;
    }
}
