/*
 * Exercises the class editor's EditorCanvas on the emulated phone: most tests compile a small
 * class, open its constant pool, send key and pointer events by reflection and read the rows back
 * from the canvas's navigator. Covered are cursor moves, multi-tap typing, the picker opened by *,
 * the # string filter, export and import of a method's text through the file browser, and lending
 * keys to the download list. ListNavigator's wrapping, scrolling and string retention are also
 * tested on their own. Every test that shows the canvas ends by pressing Back on it.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.tools.ToolProvider;

import org.junit.Test;

public class EditorTest {

    /** Compiles X into E:/dir/, opens it as the browser would and shows its constant pool. */
    private static EditorCanvas pool(String dir) throws Exception {
        Main main = Phone.start();
        File folder = new File(Phone.root, dir), src = new File(folder, "X.java");
        folder.mkdirs();
        for (File file : folder.listFiles()) {
            file.delete();
        }
        // The source holds a long constant, a string with a non-ASCII letter, and a string whose
        // escape compiles to a real newline.
        Files.write(src.toPath(), ("public class X { long l = 1234567890123L;"
                + " String m() { return \"h\u00e9llo\"; } String n() { return \"a\\nb\"; } }").getBytes("UTF-8"));
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "--release", "8", "-encoding",
                "UTF-8", src.getPath()));
        main.selectedPath = "/E:/" + dir + "/X.class";
        main.openClass(main.selectedPath);
        Phone.waitFor(main.form);
        Phone.press(main.form, "Constant pool");
        return Phone.waitFor(EditorCanvas.class);
    }

    private static void keys(EditorCanvas canvas, int... codes) throws Exception {
        // keyPressed is protected, so it is invoked by reflection on the test thread; the positive
        // codes are the ASCII values MIDP uses for keypad keys, 50 being 2, 42 being * and 35
        // being #.
        Method press = EditorCanvas.class.getDeclaredMethod("keyPressed", int.class);
        press.setAccessible(true);
        for (int code : codes) {
            press.invoke(canvas, code);
        }
    }

    private static String text(EditorCanvas canvas) {
        return String.join("\n", canvas.navigator.items);
    }

    private static int commands(Displayable screen) throws Exception {
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        return ((Vector<?>) commands.invoke(screen)).size();
    }

    @Test
    public void editorMovesTypesPicksAndMarksPointer() throws Exception {
        EditorCanvas canvas = pool("edKeys");
        String row = canvas.navigator.items.elementAt(1).toString();
        keys(canvas, -2, -2, -1, -4, 50, 50, 42); // down, down, up, right, "b" by two taps, picker
        canvas.serviceRepaints();
        keys(canvas, -4, -5, -3, 51); // picker right, select "0", left, "d"
        // Right puts the cursor at column 1, where b goes; the picker's 0 follows at column 2,
        // left steps back between them and d lands there, giving first char, bd0, then the rest of
        // the row.
        assertEquals(row.charAt(0) + "bd0" + row.substring(1), canvas.navigator.items.elementAt(1));
        keys(canvas, -1, 52); // up to the empty slot 0, "g"
        // Slot 0 of the pool shows as an empty row, yet it still takes typed text.
        assertEquals("g", canvas.navigator.items.elementAt(0));
        Method point = AnimatedCanvas.class.getDeclaredMethod("pointerPressed", int.class, int.class);
        point.setAccessible(true);
        point.invoke(canvas, 7, 9);
        assertEquals("7,9", canvas.pointerX + "," + canvas.pointerY);
        Thread.sleep(1000);
        assertEquals("-1,-1", canvas.pointerX + "," + canvas.pointerY);
        Phone.press(canvas, "Back");
    }

    @Test
    public void poolShowsOneLinePerSlotAndPoundKeepsStrings() throws Exception {
        EditorCanvas canvas = pool("edPool");
        PoolEntry[] entries = Phone.main.classFile.entries;
        // Null slots give empty rows and newlines in an entry's text become spaces, so each slot
        // is exactly one row.
        assertEquals(entries.length, canvas.navigator.items.size());
        for (int i = 0; i < entries.length; i++) {
            assertEquals(entries[i] == null ? "" : entries[i].toString().replace('\n', ' '), canvas.navigator.items.elementAt(i));
        }
        assertEquals(2, commands(canvas)); // Import, Back: Export is named after a method
        // Two presses of # leave only the string constants' texts as rows, the second still
        // showing its newline as a space.
        keys(canvas, 35, 35);
        assertEquals("h\u00e9llo\na b", text(canvas));
        Phone.press(canvas, "Back");
    }

    @Test
    public void exportWritesShownMethodAndImportLoadsIt() throws Exception {
        EditorCanvas canvas = pool("edIo");
        Main main = Phone.main;
        File file = new File(Phone.root, "edIo/X1.i");
        new File(Phone.root, "edIo/sub").mkdir();
        Phone.press(canvas, "Back");
        Phone.waitFor(main.form);
        Phone.press(main.form, "Methods");
        Phone.waitFor(main.methodList);
        // The method list reuses the pool's canvas instance to show the code, so the wait is for
        // that very object.
        Phone.select(main.methodList, main.methodList.getString(1)); // m()
        Phone.waitFor(canvas);
        String code = text(canvas);
        assertTrue(code, code.contains("\"h\u00e9llo\""));
        Phone.press(canvas, "Export");
        byte[] utf8 = code.getBytes("UTF-8");
        // Export is awaited by polling up to 100 times 50 ms for the byte length; é takes two
        // bytes in UTF-8, so a count of chars would not match.
        for (int i = 0; i < 100 && file.length() != utf8.length; i++) {
            Thread.sleep(50);
        }
        assertArrayEquals(utf8, Files.readAllBytes(file.toPath()));
        Phone.waitFor(canvas);
        // Key 2 types a at the start, giving a + code; the cancelled import below must keep it and
        // the real one must replace it.
        keys(canvas, 50);
        String path = main.currentPath;
        Phone.press(canvas, "Import");
        Phone.press(Phone.waitFor(FileBrowser.class), "Back");
        Phone.waitFor(canvas);
        assertEquals("a" + code, text(canvas));
        Phone.press(canvas, "Import");
        FileBrowser browser = Phone.waitFor(FileBrowser.class);
        while (!main.currentPath.equals("/")) {
            Phone.press(browser, "Up");
        }
        Phone.select(browser, "E:/");
        Phone.select(browser, "edIo/");
        // X.java and X.class in the same folder are left out of this listing.
        assertEquals("[.., sub/, X1.i]", Phone.items(browser));
        Phone.select(browser, "X1.i");
        Phone.waitFor(canvas);
        assertEquals(code, text(canvas));
        assertEquals(path, main.currentPath);
        Phone.press(canvas, "Back");
        assertNull(main.saveContext);
        Phone.waitFor(main.methodList);
    }

    @Test
    public void menuKeyHandsKeysToDownloadListUntilItsBack() throws Exception {
        EditorCanvas canvas = pool("edMenu");
        String before = text(canvas);
        Field width = DownloadManager.class.getDeclaredField("width");
        width.setAccessible(true);
        width.setInt(DownloadManager.instance, 0);
        keys(canvas, EditorCanvas.menuKey);
        // Read right after the menu key: the canvas is active, carries no commands, and the list
        // has taken the canvas width.
        String shown = canvas.active + " " + commands(canvas) + " " + width.getInt(DownloadManager.instance);
        keys(canvas, 50, -7); // to the download list, whose -7 hands the canvas back
        assertEquals("true 0 " + canvas.getWidth(), shown);
        // The 2 sent while the list held the keys typed nothing; after -7 the canvas is inactive,
        // has its two commands back and types again.
        assertEquals(before, text(canvas));
        assertFalse(canvas.active);
        assertEquals(2, commands(canvas));
        keys(canvas, 50);
        assertEquals("a" + before, text(canvas));
        Phone.press(canvas, "Back");
    }

    @Test
    public void multiTapReplacesWithin700msAndInsertsAfter() throws Exception {
        Phone.start();
        EditorCanvas canvas = new EditorCanvas();
        keys(canvas, 50, 50, 50, 50, 50, 51); // a b c 2 a, then another key: d
        assertEquals("ad", text(canvas));
        // The pause sets delayElapsed, so the next 3 starts a fresh d instead of cycling the last
        // one to e.
        Thread.sleep(1000);
        assertTrue(canvas.delayElapsed);
        keys(canvas, 51, 55, 55, 55, 55, 55); // a new d, then p q r s 7
        assertEquals("add7", text(canvas));
    }

    @Test
    public void navigatorWrapsAtRowEndsScrollsAndRetainsStrings() {
        ListNavigator nav = new ListNavigator(new Vector<Object>(Arrays.asList("ab", "cde", "")), 2);
        // Traced by the expected states: moves 2 to 8 walk along ab, wrap to column 0 of cde,
        // reach its end at 3 and wrap into the empty row, scrolling by one. Moves 9 and 10 change
        // nothing there, move 11 wraps back to the end of cde, and move 12 lands on 0:2, clamped
        // to the length of ab, with scrollTop back at 0.
        int[] moves = { 0, 1, 2, 2, 2, 2, 2, 2, 2, 2, 3, 0, 1, 3 };
        String[] seen = { "0:0:0", "0:0:0", "0:1:0", "0:2:0", "1:0:0", "1:1:0", "1:2:0", "1:3:0", "2:0:1",
                "2:0:1", "2:0:1", "1:3:1", "0:2:0", "1:2:0" }; // row:column:scrollTop
        for (int i = 0; i < moves.length; i++) {
            nav.move(moves[i]);
            assertEquals("move " + i, seen[i], nav.getSelectedIndex() + ":" + nav.charOffset + ":" + nav.scrollTop);
        }
        nav.retainInfoEntries();
        assertEquals("[ab, cde, ]", nav.items.toString());
        nav = new ListNavigator(new Vector<Object>(Arrays.asList("", "String_Info: string=3", "x", "hi",
                "String_Info: string=2")), 2);
        nav.scrollTo(1, 4);
        // Each String_Info row becomes the row its string= index names, 3 giving hi and 2 giving
        // x, and all other rows go; order keeps 3 and 2, and the selection returns to 0:0:0.
        nav.retainInfoEntries();
        assertEquals("[hi, x] [3, 2] 0:0:0", nav.items + " " + Arrays.toString(nav.order) + " "
                + nav.getSelectedIndex() + ":" + nav.charOffset + ":" + nav.scrollTop);
    }
}
