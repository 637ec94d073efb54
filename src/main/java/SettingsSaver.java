import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

final class SettingsSaver implements Runnable {

    private final SaveContext settings;

    private final String path;

    SettingsSaver(SaveContext theSettings, String path) {
        settings = theSettings;
        this.path = path;
    }

    /**
     * Writes the encoded settings to path and ignores any failure. It returns to the previous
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
            out.write(ByteEncoder.encode(settings.toBytes()));
            out.close();
            file.close();
        } catch (Exception e) {
        }
        settings.display.setCurrent(settings.previous);
    }

}
