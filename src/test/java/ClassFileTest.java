/*
 * Checks the class-file side of the app against real javac output and a hand-built class: opening
 * through the file browser, the method and member lists, Save writing identical bytes, and
 * ClassFile reading and writing every stack map frame kind and two-slot constant. compiled
 * compiles SOURCE once and caches the bytes; browseTo copies them next to a non-class file and
 * walks the browser there from the roots; backToRoots returns the browser to the roots after every
 * test so the next one starts from the same screen.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.Test;

public class ClassFileTest {
    /** Every constant tag 1-12 (é, €, U+1D11E, NUL: non-ASCII), ConstantValue, try, switch, loop. */
    private static final String SOURCE = "package p; public class X implements Runnable {"
            + " static final int I = 123456; static final float F = 1.5f; static final long L = 1L << 40;"
            + " static final double D = 0.1; static final String S = \"h\u00e9llo \u20ac\\uD834\\uDD1E\\0\"; long n;"
            + " public void run() { Runnable r = this; r.run(); n = L + I; }"
            + " int m(int a) throws Exception { try { switch (a) { case 1: n++; break; case 5: return (int) D;"
            + " default: for (int i = 0; i < a; i++) n += F; } } catch (RuntimeException e) { return -1; }"
            + " return S.length(); } }";
    /**
     * Cached across tests; compiled() is synchronized so only one compile fills it.
     */
    private static byte[] compiled;

    /** X.class from javac --release 8 -g (so LocalVariableTable, an attribute kept as bytes). */
    private static synchronized byte[] compiled() throws Exception {
        if (compiled == null) {
            File dir = Files.createTempDirectory("cft").toFile();
            File source = new File(dir, "X.java");
            Files.write(source.toPath(), SOURCE.getBytes("UTF-8"));
            // run returns 0 on success; -g adds the LocalVariableTable the save test looks for.
            assertEquals(0, javax.tools.ToolProvider.getSystemJavaCompiler().run(null, null, null, "--release", "8",
                    "-g", "-encoding", "UTF-8", "-d", dir.getPath(), source.getPath()));
            compiled = Files.readAllBytes(new File(dir, "p/X.class").toPath());
        }
        return compiled;
    }

    private static FileBrowser browser() throws Exception {
        // Main keeps its browser in a private field, read by reflection from the started Main.
        java.lang.reflect.Field field = Main.class.getDeclaredField("browser");
        field.setAccessible(true);
        return (FileBrowser) field.get(Phone.start());
    }

    /** Puts X.class (and Bad.class, text) in E:/dir/, then walks there from the roots as a user would. */
    private static FileBrowser browseTo(String dir) throws Exception {
        File folder = new File(Phone.root, dir);
        folder.mkdirs();
        Files.write(new File(folder, "X.class").toPath(), compiled());
        // Same extension, but its bytes make opening fail with an error alert.
        Files.write(new File(folder, "Bad.class").toPath(), "not a class".getBytes());
        FileBrowser browser = browser();
        // Starting at "/" lists the roots, so the two selects below open E:/ and then the folder.
        Phone.main.currentPath = "/";
        browser.reload();
        NhokTapYeu.display.setCurrent(browser);
        Phone.waitFor(browser);
        Phone.select(browser, "E:/");
        Phone.select(browser, dir + "/");
        return browser;
    }

    private static Form open(String dir) throws Exception {
        Phone.select(browseTo(dir), "X.class");
        Phone.waitFor(Phone.main.form);
        return Phone.main.form;
    }

    @After
    public void backToRoots() throws Exception {
        FileBrowser browser = browser();
        Phone.main.currentPath = "/";
        browser.reload();
        NhokTapYeu.display.setCurrent(browser);
        Phone.waitFor(browser);
    }

    @Test
    public void openShowsClassFormTitledByFileOrAnErrorForOtherFiles() throws Exception {
        assertEquals("X.class", open("cft_open").getTitle());
        // The form is titled by the file name, the class itself by its internal name p/X.
        assertEquals("p/X", Phone.main.classFile.getTitle());

        Phone.select(browseTo("cft_open"), "Bad.class");
        Alert alert = Phone.waitFor(Alert.class);
        assertEquals(AlertType.ERROR, alert.getType());
        assertEquals("Not a class file", alert.getString());
    }

    @Test
    public void methodsListsNameAndDescriptorInFileOrder() throws Exception {
        Phone.press(open("cft_methods"), "Methods");
        Phone.waitFor(Phone.main.methodList);
        // Each item is name(descriptor), in the order the methods appear, constructor first.
        assertEquals("[<init>(()V), run(()V), m((I)I)]", Phone.items(Phone.main.methodList));
    }

    @Test
    public void membersListsFieldsThenMethodsUnderClassName() throws Exception {
        Form form = open("cft_members");
        // Set first so the test sees Members clear it.
        Phone.main.filtered = true;
        Phone.press(form, "Members");
        Phone.waitFor(Phone.main.memberList);
        assertFalse(Phone.main.filtered);
        assertEquals("p/X", Phone.main.memberList.getTitle());
        // Fields come before methods, each name followed directly by its descriptor with no
        // separator.
        assertEquals("[II, FF, LJ, DD, SLjava/lang/String;, nJ, <init>()V, run()V, m(I)I]",
                Phone.items(Phone.main.memberList));
    }

    @Test
    public void saveWritesTheSameBytesBackAndSaysWhere() throws Exception {
        Form form = open("cft_save");
        // The input really holds every tag and the attributes the rules cover.
        Set<Integer> tags = new TreeSet<>();
        List<String> texts = new ArrayList<>();
        for (PoolEntry entry : Phone.main.classFile.entries) {
            if (entry != null) {
                tags.add(entry.tag());
                texts.add(entry.toString());
            }
        }
        assertEquals("[1, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12]", tags.toString()); // no tag 2 exists
        assertTrue(texts.containsAll(java.util.Arrays.asList("h\u00e9llo \u20ac\uD834\uDD1E\0", "ConstantValue",
                "StackMapTable", "LineNumberTable", "LocalVariableTable", "SourceFile", "Exceptions")));
        File file = new File(Phone.root, "cft_save/X.class");
        // Overwriting with zeros of the same length means the byte check below passes only if Save
        // wrote the file.
        Files.write(file.toPath(), new byte[compiled().length]); // so the test sees Save write it

        Phone.press(form, "Save");
        Alert alert = Phone.waitFor(Alert.class);
        // The alert names the path the class was opened from; OK returns to the browser.
        assertEquals("Saved to /E:/cft_save/X.class", alert.getString());
        assertArrayEquals(compiled(), Files.readAllBytes(file.toPath()));
        Phone.press(alert, "OK");
        Phone.waitFor(browser());
    }

    /** A hand-made class: what javac does not emit, read through a small buffer. */
    @Test
    public void poolRoundTripsEveryFrameKindDoubleSlotsAndNestedAttributes() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(0xCAFEBABE);
        out.writeInt(52);
        // Count 13 means entries 1 to 12; the long and the double each take two slots, so 2 and 4
        // stay empty.
        out.writeShort(13);
        out.writeByte(5);
        out.writeLong(0x0102030405060708L); // #1, #2 empty
        out.writeByte(6);
        out.writeDouble(-2.5); // #3, #4 empty
        for (String utf : new String[] { "p/H", "Code", "StackMapTable", "Custom", "m", "()V", "SourceFile" }) {
            out.writeByte(1);
            out.writeUTF(utf); // #5 to #11
        }
        out.writeByte(7);
        out.writeShort(5); // #12
        // Access 0x21, this and super both #12, no interfaces or fields, one method: flags 9, name
        // #9, descriptor #10, one attribute named #6 (Code).
        out.write(new byte[] { 0, 0x21, 0, 12, 0, 12, 0, 0, 0, 0, 0, 1, 0, 9, 0, 9, 0, 10, 0, 1, 0, 6 });
        // 13 frames, one of each form: same (0 and 63), one stack item (64, 127), its extended
        // form (247), three chops (248-250), extended same (251), three appends (252-254) and a
        // full frame (255), using verification types 0 to 8.
        byte[] frames = { 0, 13, 0, 63, 64, 1, 127, 7, 0, 12, (byte) 247, 1, 2, 8, 0, 7, (byte) 248, 0, 1,
                (byte) 249, 0, 2, (byte) 250, 0, 3, (byte) 251, 1, 0, (byte) 252, 0, 4, 2, (byte) 253, 0, 5, 4, 3,
                (byte) 254, 0, 6, 5, 6, 0, (byte) 255, 0, 7, 0, 2, 7, 0, 12, 8, 0, 1, 0, 1, 1 };
        byte[] custom = { 0, 0, 0, 1, 0, 1 }; // looks like nested attributes, kept as bytes
        // 13 bytes of code header, code, handler count and attribute count, 6 for each attribute's
        // name and length, plus the two bodies.
        out.writeInt(13 + 6 + frames.length + 6 + custom.length);
        // Max stack 1, max locals 1, one byte of code (0xb1), no handlers, two attributes, the
        // first named #7.
        out.write(new byte[] { 0, 1, 0, 1, 0, 0, 0, 1, (byte) 0xb1, 0, 0, 0, 2, 0, 7 });
        out.writeInt(frames.length);
        out.write(frames);
        // The second attribute, #8, is one ClassFile does not parse and keeps as raw bytes.
        out.writeShort(8);
        out.writeInt(custom.length);
        out.write(custom);
        out.write(new byte[] { 0, 1, 0, 11, 0, 0, 0, 2, 0, 5 }); // SourceFile after the method
        byte[] input = bytes.toByteArray();

        ClassFile classFile = new ClassFile();
        // A 5-byte buffer makes reads of longs, doubles and strings span refills.
        classFile.load(new DataInputStream(new BufferedInput(new ByteArrayInputStream(input), 5)));
        assertNull(classFile.entries[2]);
        assertNull(classFile.entries[4]);
        assertEquals("p/H", classFile.getTitle());
        assertEquals("m()V", classFile.getMethodNames()[0] + classFile.getMethodDescriptor(0));
        assertArrayEquals(new int[] { 0xb1 }, classFile.getCodeBytes(0));
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        classFile.save(new DataOutputStream(saved));
        // Save must reproduce the input byte for byte, empty slots and the raw attribute included.
        assertArrayEquals(input, saved.toByteArray());

        // Offset 10 is the tag of entry #1, after 4 bytes of magic, 4 of version and 2 of count.
        input[10] = 15; // a tag ClassFile does not know
        try {
            classFile.load(new DataInputStream(new ByteArrayInputStream(input)));
            throw new AssertionError("loaded");
        } catch (IOException e) {
            assertEquals("Unknown constant tag 15 at 1", e.getMessage());
        }
    }
}
