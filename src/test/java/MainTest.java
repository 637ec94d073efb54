import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

public class MainTest {

    @Test
    public void browserListsRootsThenFoldersAndClassFiles() throws Exception {
        Main main = Phone.start();
        new File(Phone.root, "b/sub").mkdirs();
        for (String name : new String[] { "A.class", "lib.jar", "x.zip", "y_jar", "note.txt", "z.i" }) {
            new File(Phone.root, "b/" + name).createNewFile();
        }
        FileBrowser browser = Phone.waitFor(FileBrowser.class);
        assertEquals("E:/", browser.getString(0));
        Phone.select(browser, "E:/");
        Phone.select(browser, "b/");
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
}
