import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * What the .i file browser and ExportTask need: the display, the screens to return to and the
 * editor whose text is loaded or exported.
 */
final class SaveContext {

    Display display;
    /**
     * Where Back in the .i file browser returns.
     */
    Displayable screen;
    EditorCanvas editor;
    /**
     * Where ExportTask returns after an export.
     */
    Displayable previous;

    SaveContext(Display display, EditorCanvas editor) {
        this.display = display;
        this.editor = editor;
        screen = previous = editor;
    }

    /**
     * The editor's lines joined with '\n' as UTF-8, the inverse of EditorCanvas.setText.
     */
    byte[] toBytes() {
        Vector items = editor.navigator.items;
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                text.append('\n');
            }
            text.append(items.elementAt(i).toString());
        }
        try {
            return text.toString().getBytes("UTF-8");
        } catch (Exception e) {
            return new byte[0];
        }
    }
}
