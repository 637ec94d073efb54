/*
 * Compiles small sources with javac, opens them as the file browser would and checks the
 * disassembly the EditorCanvas shows when reached from the method list, the member list or a
 * member search. A third test loads a class directly and compares CodeDisassembler's output line
 * by line, covering each operand format. lines builds the expected text, each instruction indented
 * two spaces and ended by a newline, and text joins the editor's navigator items with newlines to
 * compare against it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.Arrays;

import javax.tools.ToolProvider;

import org.junit.Test;

public class CodeTest {

    @Test
    public void choosingAMethodOrMemberShowsItsCode() throws Exception {
        Main main = open("codeTestView", "V", "class V { int f; int b() { return f; } }");
        Phone.press(main.form, "Methods");
        Phone.waitFor(main.methodList);
        // Method items read name(descriptor), so b returning int is "b(()I)".
        Phone.select(main.methodList, "b(()I)");
        EditorCanvas editor = Phone.waitFor(EditorCanvas.class);
        assertEquals(lines("aload_0", "getfield V/f I", "ireturn"), text(editor));
        Phone.press(editor, "Back");
        Phone.waitFor(main.methodList);
        Phone.press(main.methodList, "Back");
        Phone.press(main.form, "Members");
        Phone.waitFor(main.memberList);
        Phone.select(main.memberList, "fI"); // a field has no code: nothing is shown
        Phone.select(main.memberList, "<init>()V");
        // The same editor object now shows the constructor; the field choice before it changed
        // nothing.
        assertEquals(lines("aload_0", "invokespecial java/lang/Object/<init> ()V", "return"), text(editor));
        Phone.press(editor, "Back");
        Phone.waitFor(main.memberList);
        leave(main);
    }

    @Test
    public void searchListsMembersWhoseCodeHoldsTheTextInAnyCase() throws Exception {
        Main main = open("codeTestSearch", "S",
                "class S { int f; int a() { return f; } void b() {} int c() { return f + 1; } }");
        Phone.press(main.form, "Members");
        Phone.waitFor(main.memberList);
        Phone.press(main.memberList, "Search");
        ClipboardScreen entry = Phone.waitFor(ClipboardScreen.class);
        // The query's case differs from the listing's "getfield S/f", so matching must ignore
        // case.
        entry.textField.setString("GETFIELD s/F");
        Phone.press(entry, "Confirm");
        Phone.waitFor(main.memberList);
        // The search runs in the background; its end shows as the query becoming the list title.
        for (int i = 0; i < 200 && !main.memberList.getTitle().equalsIgnoreCase("GETFIELD s/F"); i++) {
            Thread.sleep(50);
        }
        assertTrue(main.memberList.getTitle(), main.memberList.getTitle().equalsIgnoreCase("GETFIELD s/F"));
        // b's body has no getfield, so only a and c are listed, by name alone.
        assertEquals("[a, c]", Phone.items(main.memberList));
        Phone.select(main.memberList, "c");
        EditorCanvas editor = Phone.waitFor(EditorCanvas.class);
        assertEquals(lines("aload_0", "getfield S/f I", "iconst_1", "iadd", "ireturn"), text(editor));
        Phone.press(editor, "Back");
        Phone.waitFor(main.memberList);
        leave(main);
    }

    @Test
    public void disassemblyPrintsEveryOperandFormat() throws Exception {
        Phone.start();
        StringBuilder strings = new StringBuilder("\"hi\"");
        // 130 more strings push later pool entries past index 255; "hi" comes first and stays
        // within ldc's one-byte index.
        for (int i = 0; i < 130; i++) {
            strings.append(", \"s").append(i).append('"'); // fills the pool so later constants need ldc_w
        }
        File file = compile("codeTestOps", "Ops", "abstract class Ops {\n static int s; long g;\n"
                + " Object z() { return new Object[] { " + strings + " }; }\n"
                + " Object m(int k, Object q) {\n"
                + "  ((Runnable) q).run();\n"
                + "  s = k + 100 + -300;\n"
                + "  g = 123456789L;\n"
                + "  k += 200;\n"
                + "  while (k < 5) k++;\n"
                + "  switch (k) { case 1: case 2: case 3: k = 6; }\n"
                + "  switch (k) { case 10: case 1000: k = 1; }\n"
                + "  Object o = new String[k][k];\n"
                + "  o = new long[k];\n"
                + "  o = q instanceof Ops ? \"hi\" : Ops.class;\n"
                + "  o = 2.5f;\n"
                + "  o = 1.5;\n"
                + "  k = -5; k--; k -= 1000;\n"
                + "  return new Object();\n }\n}\n");
        ClassFile classFile = new ClassFile();
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            classFile.load(in);
        }
        // The method's position in getNames is the index getCodeBytes takes.
        int m = Arrays.asList(classFile.getNames()).indexOf("m");
        // Branches print relative offsets (goto -8 jumps back), switches print a number followed
        // by key:offset pairs, and iinc amounts beyond a signed byte, such as 200 or -1000, need
        // the wide prefix, shown joined by &.
        assertEquals(lines("aload_2", "checkcast java/lang/Runnable", "invokeinterface java/lang/Runnable/run ()V 1",
                "iload_1", "bipush 100", "iadd", "sipush -300", "iadd", "putstatic Ops/s I",
                "aload_0", "ldc2_w 123456789", "putfield Ops/g J",
                "wide&iinc 1 200",
                "iload_1", "iconst_5", "if_icmpge 9", "iinc 1 1", "goto -8",
                "iload_1", "tableswitch 30 1:27,2:27,3:27", "bipush 6", "istore_1", // 2 bytes of padding
                "iload_1", "lookupswitch 30 10:28,1000:28", "iconst_1", "istore_1", // 3 bytes of padding
                "iload_1", "iload_1", "multianewarray [[Ljava/lang/String; 2", "astore_3",
                "iload_1", "newarray long", "astore_3",
                "aload_2", "instanceof Ops", "ifeq 8", "ldc \"hi\"", "goto 6", "ldc_w Ops", "astore_3",
                "ldc_w 2.5", "invokestatic java/lang/Float/valueOf (F)Ljava/lang/Float;", "astore_3",
                "ldc2_w 1.5", "invokestatic java/lang/Double/valueOf (D)Ljava/lang/Double;", "astore_3",
                "bipush -5", "istore_1", "iinc 1 -1", "wide&iinc 1 -1000",
                "new java/lang/Object", "dup", "invokespecial java/lang/Object/<init> ()V", "areturn"),
                new CodeDisassembler(classFile).disassemble(classFile.getCodeBytes(m)));
        // Every element type of newarray, then an opcode OpcodeInfo does not know, which still advances.
        assertEquals(lines("newarray boolean", "newarray char", "newarray float", "newarray double",
                "newarray byte", "newarray short", "newarray int", "newarray long", "op_203", "return"),
                new CodeDisassembler(classFile).disassemble(
                        new int[] { 188, 4, 188, 5, 188, 6, 188, 7, 188, 8, 188, 9, 188, 10, 188, 11, 0xCB, 177 }));
    }

    /** Back from the members list to the class form (unfiltered), then to the file browser. */
    private static void leave(Main main) throws Exception {
        Phone.press(main.memberList, "Back");
        Phone.waitFor(main.form);
        // Leaving the members list must clear the filter the search set.
        assertFalse(main.filtered);
        Phone.press(main.form, "Back");
        Phone.waitFor(FileBrowser.class);
    }

    /** Opens the compiled class as the file browser does. */
    private static Main open(String dir, String name, String source) throws Exception {
        Main main = Phone.start();
        compile(dir, name, source);
        // Set as the browser would before openClass.
        main.selectedPath = "/E:/" + dir + "/" + name + ".class";
        main.openClass(main.selectedPath);
        Phone.waitFor(main.form);
        return main;
    }

    private static File compile(String dir, String name, String source) throws Exception {
        File folder = new File(Phone.root, dir);
        folder.mkdirs();
        File java = new File(folder, name + ".java");
        try (FileWriter out = new FileWriter(java)) {
            out.write(source);
        }
        // Compiles to Java 8 class files; the assert fails on any compile error.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
                "--release", "8", "-d", folder.getPath(), java.getPath()));
        return new File(folder, name + ".class");
    }

    private static String lines(String... instructions) {
        return "  " + String.join("\n  ", instructions) + "\n";
    }

    @SuppressWarnings("unchecked")
    private static String text(EditorCanvas editor) {
        // Each navigator item is one line of the listing.
        return String.join("\n", editor.navigator.items);
    }
}
