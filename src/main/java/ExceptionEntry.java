/*
 * Holds one exception-table row, read as four unsigned 16-bit fields in the order
 * CodeAttribute.write emits them back.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class ExceptionEntry {

	int startPc;
	int endPc;
	int handlerPc;
	int catchType;

	ExceptionEntry(DataInputStream data) throws IOException {
		startPc = data.readUnsignedShort();
		endPc = data.readUnsignedShort();
		handlerPc = data.readUnsignedShort();
		catchType = data.readUnsignedShort();
	}

}
