import java.io.DataInputStream;
import java.io.IOException;

public final class CatchEntry {

	int startPc;
	int endPc;
	int handlerPc;
	int catchType;

	/**
	 * Four unsigned shorts in class-file order, eight bytes per entry.
	 */
	CatchEntry(DataInputStream data) throws IOException {
		startPc = data.readUnsignedShort();
		endPc = data.readUnsignedShort();
		handlerPc = data.readUnsignedShort();
		catchType = data.readUnsignedShort();
	}

}
