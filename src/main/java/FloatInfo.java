/*
 * Holds a constant pool float: it reads four bytes as a float, writes tag 4 and then the same
 * value, and prints as "Float_Info: " followed by the value.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class FloatInfo extends PoolEntry {
    float value;

    FloatInfo(DataInputStream data) throws IOException {
        this.value = data.readFloat();
    }

    public final int tag() {
        return 4;
    }

    public final void write(DataOutputStream data) throws IOException {
        data.writeByte(4);
        data.writeFloat(value);
    }

    public final String toString() {
        return "Float_Info: " + value;
    }
}
