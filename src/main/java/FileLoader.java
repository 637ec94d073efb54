/*
 * Opens the file at path, reads it through a 16 KB buffered stream into app.classFile, then shows
 * the form, or an error alert with the exception message if anything throws.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

/** 加载文件子进程 */
final class FileLoader implements Runnable {

    private final Main app;
    private final String path;

    FileLoader(Main app, String path) {
        this.app = app;
        this.path = path;
    }

    /**
     * Loads the class file from path and records the file size for later saves. Then it shows the form,
     * titled with the file name.
     */
    public final void run() {
        FileConnection conn = null;
        InputStream file = null;
        try {
            conn = (FileConnection) Connector.open("file://"
                    + path);
            // Kept so SaveTask can tell whether a new save is shorter than the file on disk.
            app.fileSize = (int) conn.fileSize();
            file = conn.openInputStream();
            DataInputStream dis = new DataInputStream(new BufferedInput(file,
                    16384));
            app.classFile.load(dis);
            file.close();
            conn.close();
            dis.close();
            // The title is the text after the last '/'; for example, "a/b/Foo.class" gives
            // "Foo.class".
            app.form.setTitle(path.substring(path.lastIndexOf('/') + 1));
            app.display.setCurrent(app.form);
        } catch (Exception e) {
            app.display
                    .setCurrent(new Alert("", e.getMessage(), null,
                            AlertType.ERROR));
        } finally {
            try {
                // Closes again in case an exception skipped the closes above; errors here are
                // ignored.
                conn.close();
                file.close();
            } catch (Exception e) {
            }
        }
    }

}
