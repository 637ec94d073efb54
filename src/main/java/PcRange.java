import java.io.DataInputStream;
import java.io.IOException;

public final class PcRange {

    int startPc;
    int endPc;

    /**
     * Reads startPc, then endPc, as unsigned shorts, four bytes in all.
     */
    PcRange(DataInputStream data) throws IOException {
        startPc = data.readUnsignedShort();
        endPc = data.readUnsignedShort();
    }

}
