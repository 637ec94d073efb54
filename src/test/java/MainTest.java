/*
 * Checks Main's screens on the emulated phone, along with several helpers called directly: the
 * file browser's roots and folder listing, every help page, FileRecord's byte round trip, Crc32,
 * ListNavigator.sortRange, two jalmetia helpers and ClassSearch.containsString. tinyClass builds a
 * minimal class file by hand. openTinyClass writes it to E:/m/T.class and opens it, leaving the
 * class form shown, and contains searches it.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class MainTest {

    @Test
    public void browserListsRootsThenFoldersAndClassFiles() throws Exception {
        Main main = Phone.start();
        openTinyClass(main);
        Phone.press(main.form, "Back");
        new File(Phone.root, "b/sub").mkdirs();
        // The listing below shows .class, .jar, .zip and a name ending in _jar, but not note.txt
        // or z.i.
        for (String name : new String[] { "A.class", "lib.jar", "x.zip", "y_jar", "note.txt", "z.i" }) {
            new File(Phone.root, "b/" + name).createNewFile();
        }
        FileBrowser browser = Phone.waitFor(FileBrowser.class);
        assertEquals("E:/", browser.getString(0));
        Phone.select(browser, "E:/");
        Phone.select(browser, "b/");
        // Folders follow .. in a fixed place, but file order is left open, so the files are split
        // off and sorted.
        String[] rows = Phone.items(browser).split(", ", 3);
        assertEquals("[.., sub/", rows[0] + ", " + rows[1]);
        String[] files = rows[2].replace("]", "").split(", ");
        java.util.Arrays.sort(files);
        assertEquals("[A.class, lib.jar, x.zip, y_jar]", java.util.Arrays.toString(files));
        Phone.press(browser, "Up");
        Phone.press(browser, "Up");
        assertEquals("/", main.currentPath);
        assertEquals("E:/", browser.getString(0));
    }

    @Test
    public void helpShowsEveryTitlesText() throws Exception {
        Main main = Phone.start();
        openTinyClass(main);
        Phone.press(main.form, "Help");
        List help = (List) Phone.waitForTitle("Help");
        // Each page's Back returns to the help list, so every pass waits for it before selecting.
        for (int i = 0; i < HelpStrings.helpTitles.length; i++) {
            Phone.waitFor(help);
            Phone.select(help, HelpStrings.helpTitles[i]);
            Form text = Phone.waitFor(Form.class);
            assertEquals(HelpStrings.helpTitles[i], text.getTitle());
            assertEquals(HelpStrings.helpTexts[i], ((StringItem) text.get(0)).getText());
            Phone.press(text, "Back");
        }
        Phone.waitFor(help);
        Phone.press(help, "Back");
        Phone.waitFor(main.form);
    }

    @Test
    public void publicCallsWorkAsTheirCallersUseThem() throws Exception {
        FileRecord record = new FileRecord();
        record.name = "Tên";
        record.url = "http://x/";
        record.enabled = true;
        // The non-ASCII name survives toBytes; path, never set, comes back as /.
        FileRecord copy = new FileRecord(record.toBytes());
        assertEquals("Tên http://x/ true /", copy.name + " " + copy.url + " " + copy.enabled + " " + copy.path);
        // From only 8 bytes the record still builds, with path /, an empty name and enabled false.
        FileRecord cut = new FileRecord(java.util.Arrays.copyOf(record.toBytes(), 8));
        assertEquals("/  false", cut.path + " " + cut.name + " " + cut.enabled);

        byte[] data = "123456789 and more bytes".getBytes("UTF-8");
        Crc32 crc = new Crc32();
        crc.update(data, 0, 9);
        // 0xCBF43926 is the standard CRC-32 check value of 123456789; the second update continues
        // from that state, so the total equals java.util.zip.CRC32 over all bytes.
        assertEquals(0xCBF43926, crc.crc);
        crc.update(data, 9, data.length - 9);
        java.util.zip.CRC32 expected = new java.util.zip.CRC32();
        expected.update(data);
        assertEquals((int) expected.getValue(), crc.crc);

        java.util.Random random = new java.util.Random(7);
        // A fixed seed and values from -10 to 9 give repeats; one guard value on each side must
        // stay put while indices 1 through length are sorted.
        for (int length : new int[] { 0, 1, 6, 7, 8, 40, 41, 300 }) {
            int[] values = new int[length + 2];
            for (int i = 0; i < values.length; i++) {
                values[i] = random.nextInt(20) - 10;
            }
            int[] sorted = values.clone();
            java.util.Arrays.sort(sorted, 1, length + 1);
            ListNavigator.sortRange(values, 1, length);
            assertEquals(java.util.Arrays.toString(sorted), java.util.Arrays.toString(values));
        }

        jalmetia.mainb holder = new jalmetia.mainb(new jalmetia.main());
        holder.setText("t");
        assertEquals("t", holder.getText());
        java.util.Vector classes = new java.util.Vector(java.util.Arrays.asList("A", "B", "C"));
        // Slot 0 becomes the elements at indices 1 and 2, each after a dash, and those stay in
        // place.
        jalmetia.ClassSearch.itf(classes, new int[] { 1, 2 });
        assertEquals("[-B-C, B, C]", classes.toString());
    }

    @Test
    public void containsStringSearchesConstantsAndClassNames() throws Exception {
        byte[] classFile = tinyClass();
        // -42 is found even though its decimal text does not occur in the raw bytes.
        assertEquals(true, contains(classFile, "-42"));
        // After that search, getcp(0) and getcp(7) return text built from this class's name and
        // its interface.
        assertEquals("itfpkg/Tên: java/lang/Runnable", jalmetia.ClassSearch.getcp(0));
        assertEquals("pkg/Tên/java/lang/Runnable", jalmetia.ClassSearch.getcp(7));
        // -61 is 0xC3 as a signed byte, the first UTF-8 byte of ê, at index 5 of pkg/Tên.
        assertEquals(-61, new jalmetia.ClassSearch().getByteValues(1)[5]);
        assertEquals(true, contains(classFile, "Runnable"));
        assertEquals(false, contains(classFile, "absent"));
        // 30 bytes end 3 bytes before the long constant does, so even pkg in the first entry is
        // not found.
        assertEquals(false, contains(java.util.Arrays.copyOf(classFile, 30), "pkg"));
    }

    /** pkg/Tên implements java/lang/Runnable, with a long constant and a NameAndType. */
    private static byte[] tinyClass() throws Exception {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
        out.writeInt(0xCAFEBABE);
        out.writeInt(52);
        // Count 8 covers entries 1 to 7: the long at 3 also fills slot 4.
        out.writeShort(8);
        out.writeByte(1);
        // writeUTF gives a two-byte length then modified UTF-8, the class file Utf8 layout; ê
        // takes two bytes.
        out.writeUTF("pkg/Tên");
        out.writeByte(7);
        out.writeShort(1);
        out.writeByte(5);
        out.writeLong(-42);
        out.writeByte(1);
        out.writeUTF("java/lang/Runnable");
        out.writeByte(7);
        out.writeShort(5);
        out.writeByte(12);
        out.writeShort(1);
        out.writeShort(5);
        out.writeShort(0x21);
        out.writeShort(2);
        out.writeShort(2);
        out.writeShort(1);
        out.writeShort(6);
        out.writeInt(0);
        out.writeShort(0);
        return bytes.toByteArray();
    }

    private static void openTinyClass(Main main) throws Exception {
        new File(Phone.root, "m").mkdirs();
        java.nio.file.Files.write(new File(Phone.root, "m/T.class").toPath(), tinyClass());
        main.selectedPath = "/E:/m/T.class";
        main.openClass(main.selectedPath);
        Phone.waitFor(main.form);
    }

    private static boolean contains(byte[] classFile, String text) {
        return jalmetia.ClassSearch.containsString(new java.io.DataInputStream(new java.io.ByteArrayInputStream(classFile)), text);
    }
}
