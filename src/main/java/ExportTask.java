import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

final class ExportTask implements Runnable {

    private final SaveContext context;

    private final String path;

    ExportTask(SaveContext context, String path) {
        this.context = context;
        this.path = path;
    }

    /**
     * Writes the editor's encoded text to path and ignores any failure. It returns to the previous
     * screen either way.
     */
    public final void run() {
        try {
            FileConnection file = (FileConnection) Connector
                    .open("file://" + path);
            if (!file.exists()) {
                file.create();
            }
            OutputStream out = file.openOutputStream();
            out.write(ByteEncoder.encode(context.toBytes()));
            out.close();
            file.close();
        } catch (Exception e) {
        }
        context.display.setCurrent(context.previous);
    }

}
