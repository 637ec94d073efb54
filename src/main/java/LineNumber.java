import java.io.DataInputStream;
import java.io.IOException;

public final class LineNumber {

    int startPc;
    int lineNumber;

    /**
     * Reads startPc, then lineNumber, as unsigned shorts, four bytes in all.
     */
    LineNumber(DataInputStream data) throws IOException {
        startPc = data.readUnsignedShort();
        lineNumber = data.readUnsignedShort();
    }

}
