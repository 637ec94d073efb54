/*
 * Tests share one emulated phone and one Main through the static fields here, so screens and files
 * left by one test are seen by later ones. Screens are awaited by polling the display every 50 ms
 * for up to 200 tries. Commands and list selections are fired by reflection into the emulator's
 * Displayable and List, on the test's own thread.
 */
import java.io.File;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/** Starts MicroEmulator headless in this JVM once, with Main, and waits for its screens. */
final class Phone {
    static Main main;
    /** The phone's root E:/ on disk. */
    static File root;

    /**
     * Synchronized with the null check so concurrent first callers share one emulator; E: maps to
     * a folder under the user's home, and RMS is kept in memory.
     */
    static synchronized Main start() throws Exception {
        if (main == null) {
            root = new File(System.getProperty("user.home"), ".microemulator/filesystem/E:");
            root.mkdirs();
            org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
                    "--impl", "org.microemu.cldc.file.FileSystem", "Main" });
            // On the first call, start returns only after the file browser is shown, so callers
            // can begin from it.
            main = (Main) NhokTapYeu.instance;
            waitFor(FileBrowser.class);
        }
        return main;
    }

    static Displayable current() {
        return NhokTapYeu.display.getCurrent();
    }

    /** Polls until the shown screen is of the type; fails after 10 s. */
    static <T> T waitFor(Class<T> type) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Displayable shown = current();
            if (type.isInstance(shown)) {
                return type.cast(shown);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("not shown: " + type.getSimpleName() + ", shown: " + current());
    }

    static Displayable waitForTitle(String title) throws InterruptedException {
        // current() may be null before any screen is set, so it is checked before its title is
        // read.
        for (int i = 0; i < 200 && (current() == null || !title.equals(current().getTitle())); i++) {
            Thread.sleep(50);
        }
        if (current() == null || !title.equals(current().getTitle())) {
            throw new AssertionError("not shown: " + title + ", shown: " + current());
        }
        return current();
    }

    static void waitFor(Displayable screen) throws InterruptedException {
        // Compared by identity, so it waits for this very screen, not another of its type.
        for (int i = 0; i < 200 && current() != screen; i++) {
            Thread.sleep(50);
        }
        if (current() != screen) {
            throw new AssertionError("not shown: " + screen + ", shown: " + current());
        }
    }

    /** Fires the screen's command with this label, as a press of it would. */
    static void press(Displayable screen, String label) throws Exception {
        java.lang.reflect.Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        // The first command with a matching label is fired straight into the listener, on the
        // calling thread.
        for (Object command : (java.util.Vector<?>) commands.invoke(screen)) {
            if (((Command) command).getLabel().equals(label)) {
                listener(screen).commandAction((Command) command, screen);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + screen);
    }

    /** Highlights the row with this text and fires the list's select command. */
    static void select(List list, String row) throws Exception {
        list.setSelectedIndex(indexOf(list, row), true);
        // The emulator keeps a List's select command in the private selCommand field; firing it
        // with the row highlighted acts like the select key.
        java.lang.reflect.Field field = List.class.getDeclaredField("selCommand");
        field.setAccessible(true);
        listener(list).commandAction((Command) field.get(list), list);
    }

    static int indexOf(List list, String text) {
        // The first exact match wins; a miss fails with the whole listing.
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(text)) {
                return i;
            }
        }
        throw new AssertionError(text + " not in " + items(list));
    }

    static String items(List list) {
        StringBuilder text = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) {
            text.append(i > 0 ? ", " : "").append(list.getString(i));
        }
        return text.append("]").toString();
    }

    static CommandListener listener(Displayable screen) throws Exception {
        java.lang.reflect.Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        listener.setAccessible(true);
        return (CommandListener) listener.invoke(screen);
    }
}
