/*
 * Shows a selectable list of file system roots or of one directory's entries, and reacts to the
 * user's commands on it. The current directory lives in the owner's currentPath, which
 * changeDirectory edits and run reads whenever reload fills the list again. With no save context
 * the list offers .class files and zip or jar archives, opening a class or a search form for them.
 * With a save context it offers only .i files and hands the chosen one to a FileLoadTask. Ending a
 * save-mode browse restores the path that was current when the browser was built.
 */
import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

final class FileBrowser extends List implements Runnable, CommandListener {
    private Enumeration entries;
    private Command backCommand;
    private Command upCommand;
    private Command selectCommand;
    private Command searchCommand;
    /**
     * The owner's currentPath at construction, put back when a save-mode browse ends by back or by
     * picking a file.
     */
    private String initialPath;
    private final Main owner;

    public FileBrowser(Main main) {
        // An implicit list, so the select command fires on the highlighted entry.
        super(main.strings.get("76"), List.IMPLICIT);
        this.owner = main;
        this.backCommand = new Command(this.owner.strings.get("6"), Command.HELP, 1);
        this.upCommand = new Command(this.owner.strings.get("29"), Command.BACK, 0);
        this.selectCommand = new Command(this.owner.strings.get("27"), Command.OK, 0);
        this.searchCommand = new Command(this.owner.strings.get("74"), Command.SCREEN, 0);
        this.initialPath = "";
        this.setSelectCommand(this.selectCommand);
        // Searching is offered only when no save context is set.
        if (main.saveContext == null) {
            this.addCommand(this.searchCommand);
        }

        this.initialPath = main.currentPath;
        this.addCommand(this.backCommand);
        this.addCommand(this.upCommand);
        this.setCommandListener(this);
        // Fills the list before the constructor returns, since reload waits for the listing
        // thread.
        this.reload();
    }

    public final void run() {
        try {
            this.deleteAll();
            // At the top level the list holds the roots, and a picked root name such as "E:/"
            // becomes currentPath as it stands.
            if ("/".equals(this.owner.currentPath)) {
                this.entries = FileSystemRegistry.listRoots();
                while (this.entries.hasMoreElements()) {
                    String root = (String)this.entries.nextElement();
                    // The roots "E:/" and "C:/" get a different icon from every other root.
                    if (!root.equals("E:/") && !root.equals("C:/")) {
                        this.append(root, this.owner.icons[2]);
                    } else {
                        this.append(root, this.owner.icons[1]);
                    }
                }
            } else {
                FileConnection connection = (FileConnection)Connector.open("file:///" + this.owner.currentPath, Connector.READ);
                try {
                    this.entries = connection.list();
                } finally {
                    connection.close();
                }
                // ".." is always first, so directories inserted from index 1 keep their listing
                // order right after it.
                this.append("..", this.owner.icons[0]);
                int insertIndex = 1;

                // Directories are inserted right after "..", files are appended at the end.
                while (this.entries.hasMoreElements()) {
                    String name = (String)this.entries.nextElement();
                    if (name.endsWith("/")) {
                        this.insert(insertIndex++, name, this.owner.icons[2]);
                    } else if (this.owner.saveContext == null && name.endsWith(".class")) {
                        this.append(name, this.owner.icons[3]);
                    } else if (this.owner.saveContext != null && name.endsWith(".i")) {
                        this.append(name, this.owner.icons[7]);
                    } else if (this.owner.saveContext == null && (name.toLowerCase().endsWith(".zip") || name.toLowerCase().endsWith(".jar") || name.toLowerCase().endsWith("_jar"))) {
                        this.append(name, this.owner.icons[8]);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Directory names end in "/", so appending one to currentPath keeps the trailing slash that
     * the ".." step relies on.
     */
    private void changeDirectory(String name) {
        if (this.owner.currentPath.equals("/") && !name.equals("..")) {
            this.owner.currentPath = name;
        } else if (name.equals("..")) {
            int slashIndex;
            // Searching from length - 2 skips the trailing slash: "E:/dir/" finds the slash at
            // index 2 and becomes "E:/", while "E:/" finds none and becomes "/". At "/" the search
            // starts at -1, so the path stays "/".
            if ((slashIndex = this.owner.currentPath.lastIndexOf('/', this.owner.currentPath.length() - 2)) != -1) {
                this.owner.currentPath = this.owner.currentPath.substring(0, slashIndex + 1);
            } else {
                this.owner.currentPath = "/";
            }
        } else {
            this.owner.currentPath = this.owner.currentPath + name;
        }

    }

    /**
     * Runs the listing on a new thread but joins it at once, so the caller blocks until the list
     * is rebuilt; a failed join is ignored.
     */
    void reload() {
        Thread thread = new Thread(this);
        thread.start();

        try {
            thread.join();
        } catch (Exception e) {
        }

    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command.equals(this.selectCommand)) {
            // Entries ending in "/" or ".." are directories, so selecting one only navigates.
            if (this.getSelectedName().endsWith("/") || this.getSelectedName().endsWith("..")) {
                this.changeDirectory(this.getSelectedName());
                this.reload();
                return;
            }

            if (this.owner.saveContext == null && this.getSelectedName().endsWith(".class")) {
                // Paths handed on get a leading slash, e.g. "/E:/dir/a.class".
                this.owner.selectedPath = "/" + this.owner.currentPath + this.getSelectedName();
                this.owner.openClass(this.owner.selectedPath);
                return;
            }

            if (this.owner.saveContext == null && (this.getSelectedName().toLowerCase().endsWith(".zip") || this.getSelectedName().toLowerCase().endsWith(".jar") || this.getSelectedName().toLowerCase().endsWith("_jar"))) {
                this.owner.resetForm();
                this.owner.selectedPath = "/" + this.owner.currentPath + this.getSelectedName();
                // The name holds at most 128 characters.
                this.owner.pathField = new TextField(this.owner.strings.get("77"), this.owner.selectedPath, 128, TextField.ANY);
                this.owner.searchField = new TextField(this.owner.strings.get("36"), this.owner.settings.searchText, 50000, TextField.ANY);
                this.owner.form.append(this.owner.pathField);
                this.owner.form.append(this.owner.searchField);
                this.owner.display.setCurrent(this.owner.form);
                return;
            }

            if (this.owner.saveContext != null && this.getSelectedName().endsWith(".i")) {
                String path = "/" + this.owner.currentPath + this.getSelectedName();
                // The load path is built from the browsed directory first; only then is
                // currentPath put back to its value from construction.
                this.owner.currentPath = this.initialPath;
                SaveContext context = this.owner.saveContext;
                (new Thread(new FileLoadTask(context, path))).start();
                return;
            }
        } else {
            if (command.equals(this.backCommand)) {
                if (this.owner.saveContext != null) {
                    this.owner.currentPath = this.initialPath;
                    // In save mode back returns to the save context's screen instead of ending the
                    // application.
                    this.owner.saveContext.display.setCurrent(this.owner.saveContext.screen);
                } else {
                    this.owner.destroyApp(true);
                    this.owner.notifyDestroyed();
                }

                return;
            }

            if (command.equals(this.upCommand)) {
                // Works like selecting ".."; at the roots the path stays "/".
                this.changeDirectory("..");
                this.reload();
                return;
            }

            if (command.equals(this.searchCommand)) {
                this.owner.resetForm();
                this.owner.selectedPath = "/" + this.owner.currentPath + this.getSelectedName();
                // For a plain file the path field gets only its directory, so "/E:/dir/a.class"
                // gives "/E:/dir/"; a directory or archive keeps its full path.
                if (!this.owner.selectedPath.endsWith("/") && !this.owner.selectedPath.toLowerCase().endsWith(".zip") && !this.owner.selectedPath.toLowerCase().endsWith(".jar") && !this.owner.selectedPath.toLowerCase().endsWith("_jar")) {
                    this.owner.pathField = new TextField(this.owner.strings.get("77"), this.owner.selectedPath.substring(0, this.owner.selectedPath.lastIndexOf('/') + 1), 128, TextField.ANY);
                } else {
                    this.owner.pathField = new TextField(this.owner.strings.get("77"), this.owner.selectedPath, 128, TextField.ANY);
                }

                this.owner.searchField = new TextField(this.owner.strings.get("36"), this.owner.settings.searchText, 50000, TextField.ANY);
                this.owner.form.append(this.owner.pathField);
                this.owner.form.append(this.owner.searchField);
                this.owner.display.setCurrent(this.owner.form);
            }

        }
    }

    /**
     * Returns the highlighted entry's bare name, without its directory.
     */
    private String getSelectedName() {
        return this.getString(this.getSelectedIndex());
    }
}
