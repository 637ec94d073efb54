/*
 * Serializes app.classFile into an in-memory buffer first, then writes that buffer to path and
 * shows a confirmation or an error alert. The file is touched only after save() returns, so an
 * exception while serializing leaves the file on disk as it was.
 */
import java.io.DataOutputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

/** 保存数据子进程 */
final class SaveTask implements Runnable {

    private final Main app;

    private final String path;

    SaveTask(Main app, String path) {
        this.app = app;
        this.path = path;
    }

    public final void run() {
        FileConnection conn = null;
        OutputStream file = null;
        try {
            conn = (FileConnection) Connector.open("file://"
                    + path);
            ByteArrayOutput ba = new ByteArrayOutput(16384);
            DataOutputStream dos = new DataOutputStream(ba);
            app.classFile.save(dos);
            dos.flush();
            if (!conn.exists()) {
                conn.create();
            } else if (ba.count < app.fileSize) {
                // Output shorter than the loaded file goes to a recreated file, because writing
                // from the start over the old one would leave its trailing bytes; app.fileSize is
                // set by FileLoader.
                conn.delete();
                conn.create();
            }
            file = conn.openOutputStream();
            // Only the first ba.count bytes of the buffer hold data.
            file.write(ba.buf, 0, ba.count);
            file.close();
            dos.close();
            conn.close();
            // Drops the class file once the save has succeeded.
            app.classFile = null;
            app.display.setCurrent(new Alert(null, app.strings.get("75") + path, null,
                    AlertType.CONFIRMATION));
        } catch (Exception e) {
            app.display.setCurrent(new Alert(null, e.getMessage(), null,
                    AlertType.ERROR));
        } finally {
            // Closes again on the failure path; errors are ignored.
            try {
                if (file != null) {
                    file.close();
                }
                conn.close();
            } catch (Exception e) {
            }
        }
    }

}
