/*
 * Exercises the download manager drawn on an EditorCanvas, the clipboard screens and the settings
 * form, all through simulated key presses and commands. A local HttpServer serves the random BODY,
 * honours Range unless whole is set, holds /slow responses after 1000 bytes until the gate
 * semaphore gives a permit, and records the last Range and Cookie headers it saw. manager must run
 * before the key helpers, since it sets c, resets DownloadManager's static lists and points
 * DownloadThread.baseDir at a fresh folder; tidy undoes those changes after each test. Record
 * stores are read and written through rec to check what the app saved.
 */
import static org.junit.Assert.*;

import java.io.*;
import java.lang.reflect.*;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;

import javax.microedition.lcdui.*;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class DownloadTest {
    /**
     * Filled once in serve from a fixed seed, so every run compares against the same bytes.
     */
    static final byte[] BODY = new byte[20000];
    /**
     * manager makes a fresh gate; each request keeps the one current when it began.
     */
    static Semaphore gate;
    /**
     * Written on server threads and read by the test thread, hence volatile.
     */
    static volatile String range, cookie;
    static volatile boolean whole;
    static String host, base;
    static HttpServer server;
    EditorCanvas c;

    /** Serves BODY with Accept-Ranges and Range (unless whole); under /slow the first 1000 bytes wait for the gate; /404 is not found. */
    static synchronized void serve() throws IOException {
        if (server == null) {
            new Random(1).nextBytes(BODY);
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.setExecutor(Executors.newCachedThreadPool());
            server.createContext("/", h -> {
                Semaphore g = gate;
                String r = range = h.getRequestHeaders().getFirst("Range"), p = h.getRequestURI().getPath();
                cookie = h.getRequestHeaders().getFirst("Cookie");
                // The digits of a Range such as "bytes=1000-" give from = 1000; only a /slow
                // request from byte 0 gets n = 1000 and waits on the gate.
                int from = r == null || whole ? 0 : Integer.parseInt(r.replaceAll("\\D", "")), n = from == 0 && p.startsWith("/slow") ? 1000 : 0;
                h.getResponseHeaders().add("Accept-Ranges", "bytes");
                if (p.endsWith("cd")) {
                    h.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"c.dat\"");
                }
                // 200 when sending from the start, 206 otherwise, with the remaining length; /404
                // gets 404 and the body anyway.
                h.sendResponseHeaders(p.equals("/404") ? 404 : from == 0 ? 200 : 206, BODY.length - from);
                try (OutputStream o = h.getResponseBody()) {
                    o.write(BODY, from, n);
                    o.flush();
                    // Zero permits return at once, so only the slow first part blocks.
                    g.acquireUninterruptibly(n > 0 ? 1 : 0);
                    o.write(BODY, from + n, BODY.length - from - n);
                } catch (IOException e) {
                }
            });
            server.start();
            host = "127.0.0.1:" + server.getAddress().getPort();
        }
    }

    /** The class form of a compiled X.class. */
    static Form form() throws Exception {
        Main m = Phone.start();
        File d = new File(Phone.root, "dl_x");
        // mkdirs is true only for a new folder, so X.class is compiled once.
        if (d.mkdirs()) {
            Files.write(new File(d, "X.java").toPath(), "class X{}".getBytes());
            javax.tools.ToolProvider.getSystemJavaCompiler().run(null, null, null, "--release", "8", "-d", d + "", d + "/X.java");
        }
        m.openClass(m.selectedPath = "/E:/dl_x/X.class");
        Phone.waitFor(m.form);
        return m.form;
    }

    /** The editor canvas with the download manager opened by the menu key, lists emptied. */
    EditorCanvas manager() throws Exception {
        serve();
        // No permits yet: the next /slow request stops after its first 1000 bytes.
        gate = new Semaphore(0);
        // This command opens the EditorCanvas that hosts the manager.
        Phone.press(form(), "Constant pool");
        c = Phone.waitFor(EditorCanvas.class);
        // A new instance and cleared static task lists keep earlier tests' tasks out of the rows.
        DownloadManager.instance = new DownloadManager();
        for (String f : new String[] { "activeTasks", "finishedTasks", "tasksByKey" }) {
            Object o = get(DownloadManager.class, f);
            o.getClass().getMethod("clear").invoke(o);
        }
        // The cookie stored for this host; the tests check it arrives at the server as "k=v".
        cookies().put(host, "k=v");
        base = DownloadThread.baseDir;
        // Downloads go to dl_test under Phone.root, emptied below; tidy restores the old folder.
        DownloadThread.baseDir = "file:///E:/dl_test/";
        File d = file("");
        for (File f : d.exists() ? d.listFiles() : new File[0]) {
            f.delete();
        }
        d.delete();
        // The menu key opens the manager, which the active flag confirms.
        k(EditorCanvas.menuKey);
        assertTrue(c.active);
        return c;
    }

    @After
    public void tidy() throws Exception {
        if (c != null) {
            DownloadManager.instance = new DownloadManager();
            k(-7);
            cookies().remove(host);
            DownloadThread.baseDir = base;
            // Nine permits free any handler still waiting at the gate.
            gate.release(9);
            // Later tests get the Range-honouring server again.
            whole = false;
        }
    }

    static Hashtable<String, String> cookies() throws Exception {
        return (Hashtable<String, String>) get(NhokTapYeu.class, "cookies");
    }

    static Object get(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    static Vector<?> v(String name) throws Exception {
        return (Vector<?>) get(DownloadManager.class, name);
    }

    static File file(String name) {
        return new File(Phone.root, "dl_test/" + name);
    }

    void k(int... keys) {
        for (int key : keys) {
            c.keyPressed(key);
        }
    }

    static void until(Callable<Boolean> done) throws Exception {
        // Polls up to 200 times at 50 ms, then asserts once more so a timeout fails.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    static <T extends Displayable> T shown(String title) throws Exception {
        // Matches the title of whatever screen is current.
        until(() -> title.equals(Phone.current().getTitle()));
        return (T) Phone.current();
    }

    /** New download from the Downloading header's menu, URL typed without http://, Save as confirmed. */
    DownloadThread download(String path, String name, String saveAs) throws Exception {
        k(-3, -6, -5);
        ClipboardScreen s = shown("Input download URL ");
        s.textField.setString(host + path);
        Phone.press(s, "Download");
        // The task joins activeTasks as soon as Download is pressed, before the name is confirmed.
        DownloadThread t = (DownloadThread) v("activeTasks").lastElement();
        s = shown("Save as ");
        // The suggested name swaps the dot for an underscore, e.g. data.bin becomes data_bin; with
        // Content-Disposition it comes from the header's c.dat.
        assertEquals(name, s.textField.getString());
        s.textField.setString(saveAs);
        Phone.press(s, "Confirm");
        Phone.waitFor(c);
        return t;
    }

    /** Pauses the task on row 1 once its first 1000 bytes are in, then lets the server go on. */
    void pause(DownloadThread t) throws Exception {
        // The server sends exactly 1000 bytes before the gate.
        until(() -> t.info.downloadedBytes == 1000);
        k(-5, -2, -6, -5);
        // The server may go on, yet the paused thread sits in a timed wait instead of reading.
        gate.release();
        until(() -> t.getState() == Thread.State.TIMED_WAITING);
    }

    static byte[] rec(String store, byte[] set) throws Exception {
        // Creates the store if missing; with set, record 1 is replaced before it is read back.
        RecordStore r = RecordStore.openRecordStore(store, true);
        if (set != null) {
            r.setRecord(1, set, 0, set.length);
        }
        byte[] b = r.getRecord(1);
        r.closeRecordStore();
        return b;
    }

    static String utfs(byte[] b) {
        java.util.List<String> l = new ArrayList<>();
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(b))) {
            while (true) {
                // Reads strings until the stream ends; the end-of-file exception returns what was
                // read.
                l.add(in.readUTF());
            }
        } catch (IOException e) {
            return l.toString();
        }
    }

    @Test
    public void downloadManagerRowsAndMenus() throws Exception {
        manager();
        DownloadThread t = download("/slow/data.bin?x=1", "data_bin", "my_bin");
        pause(t);
        int held = t.info.downloadedBytes;
        Thread.sleep(300);
        // No bytes arrive in 300 ms, so the task really is paused.
        assertEquals(held, t.info.downloadedBytes);
        assertTrue(held < BODY.length && file("my_bin").exists());
        k(-6, -5); // Continue
        until(() -> v("finishedTasks").size() == 1);
        // The file written as my_bin is renamed my.bin when finished and is the only file in the
        // folder.
        assertArrayEquals(BODY, Files.readAllBytes(file("my.bin").toPath()));
        assertEquals("[my.bin]", Arrays.toString(file("").list()));
        assertEquals("k=v", cookie);
        k(-5, -2, -5, -2, -6); // finished rows, details, URL field copied
        assertEquals("http://" + host + "/slow/data.bin?x=1", ClipboardScreen.clipboardList.getString(0));
        gate.release();
        k(-7, -6, -2, -2, -5); // Download again
        // Download again removes the finished file before asking for a name.
        assertFalse(file("my.bin").exists());
        Phone.press(shown("Save as "), "Confirm");
        // Confirming the suggested data_bin ends as data.bin.
        until(() -> v("finishedTasks").size() == 1 && file("data.bin").exists());
        k(-2, -6, -5); // down to it (its old row went, so the selection moved up), Delete the file
        assertFalse(file("data.bin").exists());
        k(-6, -1, -1, -5, -5, -5); // Delete the task, then select folds and unfolds the finished header
        assertEquals(0, v("finishedTasks").size());
        // Round 0 restarts a running task and lets it finish; round 1 leaves one running for
        // Delete all.
        for (int again = 0; again < 2; again++) {
            download("/slow/data.bin?x=1", "data_bin", "data_bin");
            until(() -> t0(v("activeTasks")).info.downloadedBytes == 1000);
            if (again == 0) {
                k(-2, -6, -2, -2, -5); // Download again on its row starts over
                gate.release(2);
                Displayable saveAs = shown("Save as ");
                // Restarting reuses the task, so still only one is active.
                assertEquals(1, v("activeTasks").size());
                Phone.press(saveAs, "Confirm");
                until(() -> v("finishedTasks").size() == 1);
                assertArrayEquals(BODY, Files.readAllBytes(file("data.bin").toPath()));
            }
        }
        k(-3, -6, -2, -5); // Delete all on Downloading stops it
        gate.release();
        until(() -> v("activeTasks").isEmpty());
        // Only the task finished in round 0 remains.
        assertEquals(1, v("finishedTasks").size());
    }

    static DownloadThread t0(Vector<?> tasks) {
        return (DownloadThread) tasks.get(0);
    }

    @Test
    public void savedListReadAtRestartResumesWithRange() throws Exception {
        manager();
        download("/f/x.bin", "x_bin", "x_bin");
        until(() -> v("finishedTasks").size() == 1);
        DownloadThread t = download("/slow/cd", "c_dat", "c_dat");
        pause(t);
        // The saved list while one task is finished and one paused.
        byte[] saved = rec("chen_download_rms", null);
        k(-6, -1, -1, -5); // Delete the task stops the paused one
        t.join(10000);
        assertEquals(0, v("activeTasks").size());
        // Putting the snapshot back and clearing the lists before loadDownloads mimics a restart.
        rec("chen_download_rms", saved);
        v("activeTasks").clear();
        v("finishedTasks").clear();
        Method load = NhokTapYeu.class.getDeclaredMethod("loadDownloads");
        load.setAccessible(true);
        load.invoke(null);
        assertEquals("x.bin", ((DownloadInfo) v("finishedTasks").get(0)).fileName);
        assertEquals("c_dat", t0(v("activeTasks")).info.fileName);
        // The partial file's length is where the resumed request must start, sent as
        // "bytes=<length>-".
        long part = file("c_dat").length();
        k(-2, -6, -2, -5); // Delete all on Download already keeps the active task
        assertEquals("[0, 1]", "[" + v("finishedTasks").size() + ", " + v("activeTasks").size() + "]");
        byte[] one = rec("chen_download_rms", null), head = Files.readAllBytes(file("c_dat").toPath());
        // The record rewritten after Delete all no longer names the finished x.bin.
        assertFalse(new String(one, "UTF-8").contains("x.bin"));
        k(-1);
        for (int pass = 0; pass < 2; pass++) {
            k(-6, -5); // Continue; the second time the server ignores the range and sends the whole file
            until(() -> v("finishedTasks").size() == 1);
            assertEquals("bytes=" + part + "-", range);
            assertEquals("k=v", cookie);
            // Both passes end with the whole BODY under the finished name c.dat, whether the
            // server sent a 206 tail or, with whole set, the full 200 body.
            assertArrayEquals(BODY, Files.readAllBytes(file("c.dat").toPath()));
            file("c.dat").delete();
            // Putting back the partial file, its record and the reloaded list sets the second pass
            // up the same way.
            Files.write(file("c_dat").toPath(), head);
            rec("chen_download_rms", one);
            v("finishedTasks").clear();
            load.invoke(null);
            whole = true;
            gate.release();
        }
        k(-3, -6, -5); // New download of a missing file fails without asking for a name
        ClipboardScreen s = shown("Input download URL ");
        s.textField.setString(host + "/404");
        Phone.press(s, "Download");
        until(() -> v("finishedTasks").size() == 1);
        // The failed task is listed as finished with the HTTP status line, and no file is left
        // behind.
        assertEquals("404 Not Found", ((DownloadInfo) v("finishedTasks").get(0)).status);
        assertEquals(0, file("").list((d, n) -> n.startsWith("404")).length);
    }

    @Test
    public void clipboardScreens() throws Exception {
        Main m = Phone.start();
        Phone.press(form(), "Members");
        // The command's label comes from Main's strings table under "74".
        Phone.press(m.memberList, m.strings.get("74"));
        ClipboardScreen s = shown(m.strings.get("74"));
        List l = ClipboardScreen.clipboardList;
        s.textField.setString("ab");
        Phone.press(s, "Sao chép");
        Phone.press(s, "Xóa ");
        // The second command empties the field after the first put "ab" on the clipboard.
        assertEquals("", s.textField.getString());
        s.textField.setString("XY");
        Method caret = TextField.class.getDeclaredMethod("setCaretPosition", int.class);
        caret.setAccessible(true);
        // setCaretPosition is not public; caret 1 sits between X and Y, so pasting "ab" gives
        // XabY.
        caret.invoke(s.textField, 1);
        Phone.press(s, "Clipboard");
        Phone.select(l, "ab"); // paste at the caret
        Phone.waitFor(s);
        assertEquals("XabY", s.textField.getString());
        Phone.press(s, "Clipboard");
        l.setSelectedIndex(0, true);
        Phone.press(l, "Chỉnh sửa ");
        EditableTextBox e = shown("Chỉnh sửa ");
        e.textField.setString("cd");
        Phone.press(e, "Lưu ");
        Phone.waitFor(l);
        Phone.press(l, "Chỉnh sửa ");
        e = shown("Chỉnh sửa ");
        e.textField.setString("ef");
        Phone.press(e, "Thêm ");
        Phone.waitFor(l);
        Phone.press(l, "Chỉnh sửa ");
        e = shown("Chỉnh sửa ");
        e.textField.setString("no");
        Phone.press(e, "Hủy ");
        Phone.waitFor(l);
        String items = Phone.items(l);
        // Saving replaced "ab" with "cd", adding put "ef" on top, and cancelling left "no" out.
        assertTrue(items, items.startsWith("[ef, cd"));
        // The list is stored as one record of consecutive UTF strings in the same order.
        assertEquals(items, utfs(rec("chen_cut_rms", null)));
        l.setSelectedIndex(0, true);
        Phone.press(l, "Xóa ");
        Phone.press(l, "Trở lại ");
        Phone.waitFor(s);
        Item f = s.textField;
        Field cs = Item.class.getDeclaredField("commands"), ls = Item.class.getDeclaredField("commandListener");
        cs.setAccessible(true);
        ls.setAccessible(true);
        // The field's first item command is Copy; invoking the listener directly puts the field's
        // text at the top, where "ef" was just deleted.
        Command copy = (Command) ((Vector<?>) cs.get(f)).get(0);
        assertEquals("Copy ", copy.getLabel());
        ((ItemCommandListener) ls.get(f)).commandAction(copy, f);
        items = Phone.items(l);
        assertTrue(items, items.startsWith("[XabY, cd"));
        assertEquals(items, utfs(rec("chen_cut_rms", null)));
    }

    @Test
    public void settingsCookiesAndBackup() throws Exception {
        Form f = form();
        // Restored in finally, as is the menu key, since Save changes these statics.
        String[] old = { DownloadThread.backupPath, DownloadThread.baseDir };
        int key = EditorCanvas.menuKey;
        try {
            Phone.press(f, "Settings");
            Form s = shown("Setting");
            String[] values = { "file:///E:/dl_bk/b.rms", "file:///E:/dl_d", "x" };
            // Fields 0 to 2 hold the backup path, the download folder and the menu key.
            for (int i = 0; i < 3; i++) {
                ((TextField) s.get(i)).setString(values[i]);
            }
            // The first save has "x" in the key field and keeps the old key; the loop then types
            // 50 for the second.
            for (int saved : new int[] { key, 50 }) { // a key that is no number keeps the old one
                Phone.press(s, "Save ");
                Phone.waitFor(f);
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(rec("chen_set_rms", null)));
                // The record holds the two paths and the key as an int, and menuKey matches it.
                assertEquals(values[0] + values[1] + saved + saved, in.readUTF() + in.readUTF() + in.readInt() + EditorCanvas.menuKey);
                ((TextField) s.get(2)).setString("50");
            }

            Phone.press(s, "Cookie manage");
            List l = shown("Cookie manage");
            for (String[] c : new String[][] { { "Add ", "h1", "c1" }, { "Edit", "h2", "c2" }, { "Add ", "h3", "c3" } }) {
                Phone.press(l, c[0]);
                Form e = shown("Edit Cookie");
                // Edit opens filled with the selected cookie's value, Add with empty fields.
                assertEquals(c[0].equals("Edit") ? "c1" : "", ((TextField) e.get(1)).getString());
                ((TextField) e.get(0)).setString(c[1]);
                ((TextField) e.get(1)).setString(c[2]);
                Phone.press(e, "Confirm ");
                Phone.waitFor(l);
            }
            // Editing renamed h1 to h2, so two hosts remain.
            assertEquals("[h2, h3]", Phone.items(l));
            l.setSelectedIndex(0, true);
            Phone.press(l, "Delete");
            Phone.press(l, "Save ");
            // Save stores host and cookie pairs as UTF strings; the deleted hosts are gone from
            // lookup too.
            assertEquals("[h3, c3]", utfs(rec("chen_cookie_rms", null)));
            assertNull(NhokTapYeu.getCookie("h1"));
            assertNull(NhokTapYeu.getCookie("h2"));

            RecordStore r = RecordStore.openRecordStore("dl_ids", true);
            for (int i = 0; i < 3; i++) {
                r.addRecord(new byte[] { 7, (byte) i }, 0, 2);
            }
            // Deleting record 2 leaves ids 1 and 3, which the backup must keep.
            r.deleteRecord(2);
            r.closeRecordStore();
            new File(Phone.root, "dl_bk").mkdirs();
            String all = records();
            assertTrue(all, all.contains("dl_ids1[7, 0]3[7, 2]") && all.contains("chen_set_rms"));
            Phone.press(s, "Backup records");
            for (String name : RecordStore.listRecordStores()) {
                RecordStore.deleteRecordStore(name);
            }
            Phone.press(s, "Import backups");
            // Backing up, deleting every store and importing yields the same stores, ids and
            // bytes.
            assertEquals(all, records());
            DownloadThread.backupPath = "file:///E:/none.rms";
            Phone.press(s, "Import backups");
            // A missing backup file ends in an alert whose title begins "fail ".
            until(() -> Phone.current() instanceof Alert && ((Alert) Phone.current()).getTitle().startsWith("fail "));
            Thread.sleep(300);
            // The alert is still shown after 300 ms.
            assertTrue(((Alert) Phone.current()).getTitle().startsWith("fail "));
            RecordStore.deleteRecordStore("dl_ids");
        } finally {
            DownloadThread.backupPath = old[0];
            DownloadThread.baseDir = old[1];
            EditorCanvas.menuKey = key;
        }
    }

    /** Every store's non-empty records, by id. */
    static String records() throws Exception {
        StringBuilder b = new StringBuilder();
        String[] names = RecordStore.listRecordStores();
        Arrays.sort(names);
        for (String name : names) {
            RecordStore r = RecordStore.openRecordStore(name, false);
            b.append(name);
            // Ids run from 1 up to below the next id; a deleted id throws and is skipped, and an
            // empty record adds nothing.
            for (int id = 1; id < r.getNextRecordID(); id++) {
                try {
                    byte[] d = r.getRecord(id);
                    b.append(d.length > 0 ? id + Arrays.toString(d) : "");
                } catch (Exception e) {
                }
            }
            r.closeRecordStore();
        }
        return b.toString();
    }
}
