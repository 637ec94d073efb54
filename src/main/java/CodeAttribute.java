/*
 * Holds a method's code attribute: stack and local limits, the bytecode kept as one unsigned value
 * per int, an exception table and nested attributes. The stream constructor reads these fields in
 * the same order that write() emits them, so the two must change together. The setters swap in new
 * code or a new handler table and move the inherited length by the byte difference, so the written
 * size stays consistent.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class CodeAttribute extends AttributeInfo {
    /** maximum operand stack length */
    public int maxStack;
    /** number of local variables */
    public int maxLocals;
    /** length of the byte code */
    private int codeLength;
    /**
     * Each element holds one byte as a value from 0 to 255; write() emits the low eight bits of
     * the first codeLength entries.
     */
    int[] code;
    private int exceptionCount;
    ExceptionEntry[] exceptionTable;
    private int attributeCount;
    private AttributeInfo[] attributes;

    private CodeAttribute(int nameIndex, int[] _code) {
        // 13 is the sum of what write() emits after super.write for this state: 2+2+4 for the
        // limits and the code length, 1 code byte, then 2+2 for the empty exception and attribute
        // counts.
        super(nameIndex, 13);
        maxStack = 0;
        maxLocals = 0;
        codeLength = 1;
        code = _code;
        exceptionCount = 0;
        exceptionTable = null;
        attributeCount = 0;
        attributes = null;
    }

    CodeAttribute(int nameIndex) {
        this(nameIndex, new int[] { 0xb1 });
    }

    CodeAttribute(DataInputStream data, int nameIndex, PoolEntry[] pool)
            throws IOException {
        super(data, nameIndex);
        maxStack = data.readUnsignedShort();
        maxLocals = data.readUnsignedShort();
        codeLength = data.readInt();
        // readInt is signed, so this check rejects negative lengths as well as lengths over 65535
        // before the array is allocated.
        if (codeLength < 0 || codeLength > 0xFFFF) {
            throw new IOException("Invalid code length: " + codeLength);
        }
        code = new int[codeLength];
        for (int i = 0; i < codeLength; i++) {
            code[i] = data.readUnsignedByte();
        }
        exceptionCount = data.readUnsignedShort();
        exceptionTable = new ExceptionEntry[exceptionCount];
        for (int i = 0; i < exceptionCount; i++) {
            exceptionTable[i] = new ExceptionEntry(data);
        }

        attributeCount = data.readUnsignedShort();
        attributes = new AttributeInfo[attributeCount];
        for (int i = 0; i < attributeCount; i++) {
            attributes[i] = AttributeInfo.readAttribute(data, pool);
        }
    }

    public final void setCode(int[] _code, int _codeLength) {
        code = _code;
        // Adds the change in code size to length; for example, growing the code from 1 to 10 bytes
        // adds 9.
        length += _codeLength - codeLength;
        codeLength = _codeLength;
    }

    public final void setExceptionTable(ExceptionEntry[] table, int count) {
        if (table == null) {
            exceptionTable = null;
        } else {
            exceptionTable = new ExceptionEntry[count];
            System.arraycopy(table, 0, exceptionTable, 0,
                    exceptionTable.length);
        }
        // Each entry costs 8 bytes, the four shorts that write() emits, so going from 2 to 5
        // entries adds 24.
        length += 8 * (count - exceptionCount);
        exceptionCount = count;
    }

    @Override
    public final void write(DataOutputStream data) throws IOException {
        super.write(data);
        data.writeShort(maxStack);
        data.writeShort(maxLocals);
        data.writeInt(codeLength);
        for (int i = 0; i < codeLength; i++) {
            data.writeByte(code[i]);
        }

        data.writeShort(exceptionCount);
        ExceptionEntry e;
        for (int i = 0; i < exceptionCount; i++) {
            e = exceptionTable[i];
            data.writeShort(e.startPc);
            data.writeShort(e.endPc);
            data.writeShort(e.handlerPc);
            data.writeShort(e.catchType);
        }

        data.writeShort(attributeCount);
        for (int i = 0; i < attributeCount; i++) {
            attributes[i].write(data);
        }
    }

}
