/*
 * A constant-pool entry holding a `double`, built either from a stream or from a value. It is
 * written as tag 6 followed by the 8-byte value. Equality and hashing both use the raw bit
 * pattern, so equal entries hash equal, and the hash is computed once in each constructor.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class DoubleInfo extends PoolEntry {
    double value;
    private final int hash;

    DoubleInfo(DataInputStream in) throws IOException {
        this.value = in.readDouble();
        long v = Double.doubleToLongBits(this.value);
        // Mixes the class hash with both 32-bit halves of the bit pattern, scaled by distinct
        // multipliers.
        this.hash = this.getClass().hashCode() * 31 ^ (int)v * 37 ^ (int)(v >>> 32) * 41;
    }

    DoubleInfo(double value) {
        this.value = value;
        long v = Double.doubleToLongBits(this.value);
        this.hash = this.getClass().hashCode() * 31 ^ (int)v * 37 ^ (int)(v >>> 32) * 41;
    }

    public final int tag() {
        // This is the same value write emits as the leading tag byte. MemberRefInfo writes tag()
        // as its tag, so the two must agree.
        return 6;
    }

    public final void write(DataOutputStream out) throws IOException {
        out.writeByte(6);
        out.writeDouble(this.value);
    }

    public final int hashCode() {
        return this.hash;
    }

    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof DoubleInfo)) {
            return false;
        }
        // Comparing bits means 0.0 and -0.0 are different entries, while a NaN equals a NaN with
        // the same bits.
        return Double.doubleToLongBits(this.value) == Double.doubleToLongBits(((DoubleInfo)o).value);
    }

    public final String toString() {
        return "Double_Info: " + this.value;
    }
}
