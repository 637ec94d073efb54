/*
 * Parses a class file into the constant pool array, the header fields and two parallel vectors of
 * members and their attribute arrays, then writes the same structure back in the same order.
 * Fields and methods share one members vector, and fieldCount marks where methods start, so method
 * index i is member fieldCount + i. The accessors resolve pool indices through entries to give
 * names, descriptors and readable operand text. load must run before any other method, because
 * entries and the arrays are only set there.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A whole class file: the constant pool, the class header, the members (fields first, then
 * methods, in file order) and the attributes. save writes back what load read.
 */
public final class ClassFile {
    PoolEntry[] entries;
    private int minorVersion;
    private int majorVersion;
    private int accessFlags;
    private int thisClass;
    private int superClass;
    private int[] interfaces;
    /** Per member: access flags, name index and descriptor index. */
    private final Vector members = new Vector();
    private final Vector memberAttributes = new Vector();
    private int fieldCount;
    private AttributeInfo[] attributes;

    public final void load(DataInputStream in) throws IOException {
        if (in.readInt() != 0xCAFEBABE) {
            throw new IOException("Not a class file");
        }
        minorVersion = in.readUnsignedShort();
        majorVersion = in.readUnsignedShort();
        // The count read is one more than the number of usable slots; slot 0 is never filled, so
        // the loop starts at 1.
        entries = new PoolEntry[in.readUnsignedShort()];
        for (int i = 1; i < entries.length; i++) {
            int tag = in.readUnsignedByte();
            switch (tag) {
                case 1: entries[i] = new Utf8Info(in); break;
                case 3: entries[i] = new IntegerInfo(in); break;
                case 4: entries[i] = new FloatInfo(in); break;
                // Long and double constants take two slots; the second stays empty.
                case 5: entries[i++] = new LongInfo(in); break;
                case 6: entries[i++] = new DoubleInfo(in); break;
                case 7: entries[i] = new ClassInfo(in); break;
                case 8: entries[i] = new StringInfo(in); break;
                case 9: entries[i] = new FieldRefInfo(in); break;
                case 10: entries[i] = new MethodRefInfo(in); break;
                case 11: entries[i] = new InterfaceMethodRefInfo(in); break;
                case 12: entries[i] = new NameAndTypeInfo(in); break;
                case 16: entries[i] = new IndexInfo(in, tag); break;
                // Any other tag stops loading, since the size of an unknown entry is not known and
                // later entries could not be found.
                default: throw new IOException("Unknown constant tag " + tag + " at " + i);
            }
        }
        accessFlags = in.readUnsignedShort();
        thisClass = in.readUnsignedShort();
        superClass = in.readUnsignedShort();
        interfaces = new int[in.readUnsignedShort()];
        for (int i = 0; i < interfaces.length; i++) {
            interfaces[i] = in.readUnsignedShort();
        }
        // Clearing both vectors lets the same object load another class without keeping the
        // earlier members.
        members.removeAllElements();
        memberAttributes.removeAllElements();
        readMembers(in);
        // Fields come first in the file, so the size after the first readMembers call is where
        // methods begin; for example, 3 fields and 2 methods give fieldCount 3 and five members.
        fieldCount = members.size();
        readMembers(in);
        attributes = readAttributes(in);
    }

    private void readMembers(DataInputStream in) throws IOException {
        for (int count = in.readUnsignedShort(); count > 0; count--) {
            // memberAttributes gets this member's attribute array at the same position, which
            // keeps the two vectors parallel.
            members.addElement(new int[] { in.readUnsignedShort(), in.readUnsignedShort(), in.readUnsignedShort() });
            memberAttributes.addElement(readAttributes(in));
        }
    }

    private AttributeInfo[] readAttributes(DataInputStream in) throws IOException {
        AttributeInfo[] list = new AttributeInfo[in.readUnsignedShort()];
        for (int i = 0; i < list.length; i++) {
            // Attributes are read after the pool is complete, because readAttribute looks each
            // name up in entries.
            list[i] = AttributeInfo.readAttribute(in, entries);
        }
        return list;
    }

    public final void save(DataOutputStream out) throws IOException {
        out.writeInt(0xCAFEBABE);
        out.writeShort(minorVersion);
        out.writeShort(majorVersion);
        // The original count is written back and null slots are skipped, so every entry keeps its
        // index.
        out.writeShort(entries.length);
        for (int i = 1; i < entries.length; i++) {
            if (entries[i] != null) {
                entries[i].write(out);
            }
        }
        out.writeShort(accessFlags);
        out.writeShort(thisClass);
        out.writeShort(superClass);
        out.writeShort(interfaces.length);
        for (int i = 0; i < interfaces.length; i++) {
            out.writeShort(interfaces[i]);
        }
        // This uses the same split as load: fields from 0 up to fieldCount, then methods from
        // there to the end.
        writeMembers(out, 0, fieldCount);
        writeMembers(out, fieldCount, members.size());
        writeAttributes(out, attributes);
    }

    private void writeMembers(DataOutputStream out, int from, int to) throws IOException {
        out.writeShort(to - from);
        for (int i = from; i < to; i++) {
            int[] member = (int[]) members.elementAt(i);
            out.writeShort(member[0]);
            out.writeShort(member[1]);
            out.writeShort(member[2]);
            writeAttributes(out, (AttributeInfo[]) memberAttributes.elementAt(i));
        }
    }

    private static void writeAttributes(DataOutputStream out, AttributeInfo[] list) throws IOException {
        out.writeShort(list.length);
        for (int i = 0; i < list.length; i++) {
            list[i].write(out);
        }
    }

    public final String getTitle() {
        return classToString(thisClass);
    }

    public final String[] getNames() {
        String[] names = new String[members.size()];
        for (int i = 0; i < names.length; i++) {
            // Element 1 of each member array is its name index, so the names list fields first,
            // then methods.
            names[i] = entries[((int[]) members.elementAt(i))[1]].toString();
        }
        return names;
    }

    /** The descriptor of member i. */
    public final String getDescriptor(int i) {
        // Element 2 of the member array is the descriptor index.
        return entries[((int[]) members.elementAt(i))[2]].toString();
    }

    /** The code of member i, or null when it has no Code attribute. */
    public final int[] getCodeBytes(int i) {
        AttributeInfo[] list = (AttributeInfo[]) memberAttributes.elementAt(i);
        for (int j = 0; j < list.length; j++) {
            if (list[j] instanceof CodeAttribute) {
                // This returns the array held by the first Code attribute found, not a copy.
                return ((CodeAttribute) list[j]).code;
            }
        }
        return null;
    }

    public final String[] getMethodNames() {
        String[] names = getNames();
        // This is the method part of getNames; with fieldCount 3 and five names, the methods are
        // names[3] and names[4].
        String[] methods = new String[names.length - fieldCount];
        System.arraycopy(names, fieldCount, methods, 0, methods.length);
        return methods;
    }

    public final String getMethodDescriptor(int i) {
        return getDescriptor(fieldCount + i);
    }

    /** An ldc operand: a string in quotes, a class name, or a number. */
    public final String constantToString(int i) {
        PoolEntry entry = entries[i];
        if (entry instanceof StringInfo) {
            // The quoted text is the entry at the StringInfo's stringIndex.
            return "\"" + entries[((StringInfo) entry).stringIndex] + "\"";
        }
        if (entry instanceof ClassInfo) {
            return classToString(i);
        }
        String text = entry.toString();
        // For other constants the text after the first space of toString is kept, so a FloatInfo
        // printing "Float_Info: 1.5" gives "1.5"; with no space, indexOf returns -1 and the whole
        // text is kept.
        return text.substring(text.indexOf(' ') + 1);
    }

    /** owner/name descriptor, as field references print. */
    public final String methodRefToString(int i) {
        // The casts require entries[i] to be a MemberRefInfo whose name-and-type index points at a
        // NameAndTypeInfo; any other entry throws ClassCastException.
        MemberRefInfo ref = (MemberRefInfo) entries[i];
        NameAndTypeInfo nameAndType = (NameAndTypeInfo) entries[ref.nameAndTypeIndex];
        return classToString(ref.classIndex) + "/" + entries[nameAndType.nameIndex] + " "
                + entries[nameAndType.descriptorIndex];
    }

    public final String classToString(int i) {
        // This goes through the ClassInfo to its name entry, so the result is the name exactly as
        // stored in the pool.
        return entries[((ClassInfo) entries[i]).nameIndex].toString();
    }
}
