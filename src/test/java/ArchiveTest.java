/*
 * Drives the phone UI from the file browser into an archive search and checks which entries come
 * out under the unpack folder, then feeds a hand-built zip straight to ArchiveReader to cover
 * stored, fixed and dynamic deflate blocks. put and cls build the zip entries and minimal class
 * files, fresh gives each test an empty folder under Phone.root, and summary polls a form until
 * its result line appears. open keeps Main's current path and search text in static fields and
 * leave puts them back, so a UI test calls open before leave.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class ArchiveTest {
    /**
     * Set by open and read by leave, so the browser returns to the folder and search text the
     * suite found there.
     */
    private static String foundPath, foundSearchText;

    @Test
    public void searchFromTheBrowserUnpacksMatchingClasses() throws Exception {
        Main main = Phone.start();
        File dir = fresh("archive1");
        // hit holds "secretword" in its constant pool; text is 20000 bytes of 'x', a non-class
        // entry that must not be unpacked.
        byte[] hit = cls("pkg/secretword"), text = new byte[20000];
        java.util.Arrays.fill(text, (byte) 'x');
        // names go out as Latin-1 bytes: "a/\u00c3\u00a9/" is the UTF-8 of "a/\u00e9/", "\u00a9" the lone byte A9
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "t.jar")),
                StandardCharsets.ISO_8859_1)) {
            put(zip, "a/\u00c3\u00a9/Hit.class", hit, -1);
            put(zip, "Miss.class", cls("Miss"), -1);
            put(zip, "res/data.txt", text, -1);
            // Size -2 stores this entry uncompressed, so the search has to read stored entries as
            // well as deflated ones.
            put(zip, "S.class", hit, -2);
            // The lone byte A9 is not valid UTF-8, yet the file appears below as "©.class", so
            // such a name is read byte for byte as Latin-1.
            put(zip, "\u00a9.class", hit, -1);
            // A name starting with "../"; the check below expects no Evil.class next to t.jar.
            put(zip, "../Evil.class", hit, -1);
        }
        FileBrowser browser = open(main, "archive1/");
        Phone.select(browser, "t.jar");
        Phone.waitFor(main.form);
        assertEquals("/E:/archive1/t.jar", main.pathField.getString());
        // Opening the archive leaves the search field as it was when the browser was first
        // reached.
        assertEquals(foundSearchText, main.searchField.getString());
        main.searchField.setString("secretword");
        Phone.press(main.form, "Search");
        SearchForm search = Phone.waitFor(SearchForm.class);
        assertEquals("secretword", main.settings.searchText);
        String summary = summary(search);
        // Three matches are counted, and the folder is the archive's name without ".jar" plus
        // "_unpack".
        assertTrue(summary, summary.contains("File c\u1ee7a 3") && summary.endsWith("/E:/archive1/t_unpack/"));
        File out = new File(dir, "t_unpack");
        assertArrayEquals(hit, Files.readAllBytes(new File(out, "a/\u00e9/Hit.class").toPath()));
        assertArrayEquals(hit, Files.readAllBytes(new File(out, "S.class").toPath()));
        assertArrayEquals(hit, Files.readAllBytes(new File(out, "\u00a9.class").toPath()));
        assertFalse(new File(out, "Miss.class").exists());
        // No res folder shows the text entry was skipped rather than unpacked.
        assertFalse(new File(out, "res").exists());
        assertFalse(new File(dir, "Evil.class").exists());
        leave(main, search);
    }

    @Test
    public void searchCommandOnAnEntryFindingNothingSaysSoAndWritesNothing() throws Exception {
        Main main = Phone.start();
        File dir = fresh("archive2");
        // "none_jar" has no dot; the folder checked below is none_unpack, so "_jar" is dropped as
        // an extension would be.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "none_jar")))) {
            put(zip, "Miss.class", cls("Miss"), -1);
        }
        FileBrowser browser = open(main, "archive2/");
        // Only selected, not opened, so the browser's Search command is what leads to the main
        // form.
        browser.setSelectedIndex(Phone.indexOf(browser, "none_jar"), true);
        Phone.press(browser, "Search");
        Phone.waitFor(main.form);
        assertEquals("/E:/archive2/none_jar", main.pathField.getString());
        main.searchField.setString("secretword");
        Phone.press(main.form, "Search");
        SearchForm search = Phone.waitFor(SearchForm.class);
        assertEquals("Kh\u00f4ng c\u00f3 k\u1ebft qu\u1ea3 t\u00ecm ki\u1ebfm", summary(search));
        // With no matches the unpack folder is never created.
        assertFalse(new File(dir, "none_unpack").exists());
        leave(main, search);
    }

    @Test
    public void searchInAFileThatIsNoArchiveShowsTheError() throws Exception {
        Phone.start();
        File dir = fresh("archive3");
        Files.write(new File(dir, "bad.zip").toPath(), "plain text".getBytes());
        // Built without the browser; the summary is the error text for a file that is no zip.
        assertEquals("Not a zip/jar file", summary(new SearchForm("/E:/archive3/bad.zip", "x")));
    }

    @Test
    public void inflatesStoredFixedAndDynamicBlocks() throws Exception {
        byte[] tiny = "hello hello".getBytes(), big = new byte[70000];
        Random random = new Random(1);
        // For i >= 8192 the first 1024 bytes of each 4096 repeat the byte 8192 back, e.g. i =
        // 8192..9215 copy 0..1023, giving long matches so the default level picks dynamic Huffman.
        for (int i = 0; i < big.length; i++) {
            // random letters with long copies from 8 KB back
            big[i] = i >= 8192 && i % 4096 < 1024 ? big[i - 8192] : (byte) ('a' + random.nextInt(20));
        }
        assertEquals(0, blockType(deflate(big, 0)));
        assertEquals(1, blockType(deflate(tiny, -1)));
        byte[] dynamic = deflate(big, -1);
        assertEquals(2, blockType(dynamic));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // Level 0 on a deflated entry makes stored blocks inside the deflate stream.
            zip.setLevel(0);
            // this name length puts the stored blocks where aligning drops buffered bits
            put(zip, "store", big, -1);
            zip.setLevel(-1);
            put(zip, "fixed", tiny, -1);
            // sizes given ahead: no data descriptor
            put(zip, "dynamic", big, dynamic.length);
        }
        // next returns each entry with its name in text, read inflates until it gives -1, and next
        // gives null after the last entry.
        ArchiveReader reader = new ArchiveReader(new StreamReader(new ByteArrayInputStream(bytes.toByteArray())));
        for (Object[] entry : new Object[][] { { "store", big }, { "fixed", tiny }, { "dynamic", big } }) {
            assertEquals(entry[0], reader.next().text);
            ByteArrayOutputStream read = new ByteArrayOutputStream();
            byte[] buffer = new byte[1000];
            // A 1000-byte buffer forces many reads that cross block boundaries.
            for (int n; (n = reader.read(buffer, 0, buffer.length)) != -1;) {
                read.write(buffer, 0, n);
            }
            assertArrayEquals((byte[]) entry[1], read.toByteArray());
        }
        assertNull(reader.next());
    }

    /**
     * A class file named C whose pool holds the name after a method handle, a method type and an
     * invokedynamic, as a lambda leaves them: enough for containsString.
     */
    private static byte[] cls(String name) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Magic, version 52 and a pool count of 8, meaning entries 1 to 7.
        out.writeInt(0xCAFEBABE);
        out.writeInt(52);
        out.writeShort(8);
        // 1 handle (kind 6) to 6, 2 type of 4, 3 invokedynamic of 6, 4 name, 5 class of 7, 6 name and type 4 7, 7 "C"
        out.write(new byte[] { 15, 6, 0, 6, 16, 0, 4, 18, 0, 0, 0, 6, 1 });
        // writeUTF puts a two-byte length and then the bytes: entry 4, whose tag 1 ends the
        // previous array.
        out.writeUTF(name);
        // Entry 5 is a class of 7, entry 6 a name-and-type of 4 and 7, then tag 1 opens entry 7.
        out.write(new byte[] { 7, 0, 7, 12, 0, 4, 0, 7, 1 });
        out.writeUTF("C");
        // access, this, super, then no interfaces, fields, methods or attributes
        for (int value : new int[] { 0x21, 5, 0, 0, 0, 0, 0 }) {
            out.writeShort(value);
        }
        return bytes.toByteArray();
    }

    /** Puts a deflated entry with a data descriptor (size -1), a stored one (-2) or a deflated one of that size. */
    private static void put(ZipOutputStream zip, String name, byte[] data, int size) throws Exception {
        ZipEntry entry = new ZipEntry(name);
        // With -1 nothing is set, so ZipOutputStream deflates and appends a data descriptor with
        // the CRC and sizes.
        if (size != -1) {
            CRC32 crc = new CRC32();
            crc.update(data);
            entry.setCrc(crc.getValue());
            entry.setSize(data.length);
            // A stored entry's compressed size is its length; CRC and sizes must be known before
            // putNextEntry.
            entry.setCompressedSize(size == -2 ? data.length : size);
            entry.setMethod(size == -2 ? ZipEntry.STORED : ZipEntry.DEFLATED);
        }
        zip.putNextEntry(entry);
        zip.write(data);
        zip.closeEntry();
    }

    private static byte[] deflate(byte[] data, int level) {
        // nowrap true gives raw deflate with no zlib header, so byte 0 is the first block header.
        Deflater deflater = new Deflater(level, true);
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            out.write(buffer, 0, deflater.deflate(buffer));
        }
        return out.toByteArray();
    }

    private static int blockType(byte[] deflated) {
        // Bit 0 is the final-block flag and bits 1-2 the block type: 0 stored, 1 fixed, 2 dynamic.
        return deflated[0] >> 1 & 3;
    }

    /** The test's own folder, emptied of what an earlier run left. */
    private static File fresh(String name) throws Exception {
        File dir = new File(Phone.root, name);
        if (dir.exists()) {
            try (java.util.stream.Stream<java.nio.file.Path> paths = Files.walk(dir.toPath())) {
                // Reverse path order deletes files before the folders holding them, so each folder
                // is empty when its turn comes.
                paths.sorted(java.util.Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        dir.mkdirs();
        return dir;
    }

    private static FileBrowser open(Main main, String dir) throws Exception {
        FileBrowser browser = Phone.waitFor(FileBrowser.class);
        foundPath = main.currentPath;
        foundSearchText = main.settings.searchText;
        // currentPath has no leading slash; the path field shows it as "/E:/...".
        main.currentPath = "E:/" + dir;
        // reload relists the browser from the new currentPath.
        browser.reload();
        return browser;
    }

    private static void leave(Main main, SearchForm search) throws Exception {
        // Back from the result returns to the browser, then the saved path and text are restored.
        Phone.press(search, "Back");
        FileBrowser browser = Phone.waitFor(FileBrowser.class);
        main.currentPath = foundPath;
        main.settings.searchText = foundSearchText;
        browser.reload();
    }

    /** Polls until the form holds one item other than its header, and returns its text. */
    private static String summary(Form form) throws Exception {
        // At most 200 polls of 50 ms, about 10 seconds.
        for (int i = 0; i < 200; i++) {
            try {
                // get(0) throws while the form is still empty; the catch lets the poll retry.
                String text = ((StringItem) form.get(0)).getText();
                // A text starting with Đ is the header, not yet the result.
                if (form.size() == 1 && !text.startsWith("\u0110")) {
                    return text;
                }
            } catch (IndexOutOfBoundsException e) {
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no summary");
    }
}
