/*
 * Reads a whole file on the thread that runs it, decodes the bytes as UTF-8 into the owner's
 * editor, then repaints the editor and makes it current on the owner's display.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

final class FileLoadTask implements Runnable {
	private final String path;
	private final SaveContext owner;
	
	FileLoadTask(SaveContext owner,String path) {
		this.owner = owner; this.path = path;
	}
	
	public final void run() {
		try {
			FileConnection fc = (FileConnection)Connector.open("file://"+path);
			final InputStream input = fc.openInputStream();
			long fs = fc.fileSize();
			if(fs < Integer.MAX_VALUE) { // Only read files that fit in an array
				byte[] b = new byte[(int)fs];
				new DataInputStream(input).readFully(b); String text = ByteEncoder.decode(b,"UTF-8");
				owner.editor.setText(text);
			}
			input.close(); fc.close();
		}catch(Exception ex) {
		}
		// Runs after the empty catch too, so a failed load still shows the editor.
		owner.editor.repaint();
		owner.display.setCurrent(owner.editor);
	}
}
