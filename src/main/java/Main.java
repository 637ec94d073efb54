/*
 * Drives the MIDlet's screens from a single command handler. startApp builds the shared editor,
 * lists and icons, and openClass replaces the form and starts a FileLoader thread; the Methods,
 * Members and Constant pool commands then read the loaded classFile. commandAction dispatches on
 * the command and, where a command appears on several screens, also on the source screen, so
 * branch order matters: searchCommand on memberList is tested before the bare searchCommand
 * branch, which handles the archive search form. Back picks its target from the source screen and
 * otherwise reloads the browser.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

/**
 * The MIDlet: the file browser, the form of the opened class (or of an archive search) and the
 * screens reached from them.
 */
public final class Main extends NhokTapYeu {
    final StringTable strings = new StringTable();
    /**
     * Set by Import before a new FileBrowser is shown, and cleared by Back from the editor.
     */
    SaveContext saveContext;
    String currentPath = "/";
    /** List icons: blank placeholders. */
    final Image[] icons = new Image[9];
    String selectedPath;
    TextField pathField;
    TextField searchField;
    Form form;
    final Settings settings = new Settings();
    int fileSize;
    ClassFile classFile;
    final List methodList = new List("Methods", List.IMPLICIT);
    final List memberList = new List("", List.IMPLICIT);
    /**
     * When true, each memberList row maps to a member through searchTask.getMatch. Confirm sets
     * it, and Members and Back from the lists clear it.
     */
    boolean filtered;
    SearchTask searchTask;

    private FileBrowser browser;
    private EditorCanvas editor;
    /**
     * Screen that Back from the editor returns to; it is set each time the editor is shown.
     */
    private Displayable editorReturn;
    /**
     * Position of the shown code among the methods, used to name the exported .i file.
     */
    private int shownMethod;
    private SearchForm searchForm;
    private ClipboardScreen searchScreen;
    private final List helpList = new List("Help", List.IMPLICIT, HelpStrings.helpTitles, null);
    private Form helpForm;
    /**
     * Uses strings, which works because field initializers run in declaration order; strings must
     * stay declared above this field.
     */
    private final Command backCommand = new Command(strings.get("6"), Command.BACK, 1);
    private final Command methodsCommand = new Command("Methods", Command.SCREEN, 1);
    private final Command membersCommand = new Command("Members", Command.SCREEN, 2);
    private final Command poolCommand = new Command("Constant pool", Command.SCREEN, 3);
    private final Command saveCommand = new Command("Save", Command.SCREEN, 4);
    private final Command helpCommand = new Command("Help", Command.HELP, 5);
    private final Command settingsCommand = new Command("Settings", Command.SCREEN, 6);
    private final Command searchCommand = new Command(strings.get("74"), Command.SCREEN, 1);
    private final Command stopCommand = new Command("Stop", Command.STOP, 1);
    private final Command confirmCommand = new Command("Confirm", Command.OK, 2);
    private final Command exportCommand = new Command("Export", Command.SCREEN, 1);
    private final Command importCommand = new Command("Import", Command.SCREEN, 2);

    public void startApp() {
        // startApp runs again after each resume, so a null browser marks the first call and the
        // setup is done only once.
        if (browser == null) {
            for (int i = 0; i < icons.length; i++) {
                icons[i] = Image.createImage(12, 12);
            }
            editor = new EditorCanvas();
            editor.addCommand(exportCommand);
            editor.addCommand(importCommand);
            editor.addCommand(backCommand);
            editor.setCommandListener(this);
            addCommands(methodList, new Command[] { backCommand });
            addCommands(memberList, new Command[] { searchCommand, backCommand });
            addCommands(helpList, new Command[] { backCommand });
            browser = new FileBrowser(this);
            display.setCurrent(browser);
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    private void addCommands(Displayable screen, Command[] commands) {
        for (int i = 0; i < commands.length; i++) {
            screen.addCommand(commands[i]);
        }
        screen.setCommandListener(this);
    }

    /** Readies the form for an archive search; the file browser then adds its two fields. */
    void resetForm() {
        form = new Form(strings.get("74"));
        addCommands(form, new Command[] { searchCommand, backCommand });
    }

    /** Loads the class on FileLoader's thread, which then shows the class form. */
    void openClass(String path) {
        form = new Form("");
        addCommands(form, new Command[] { methodsCommand, membersCommand, poolCommand, saveCommand,
                helpCommand, settingsCommand, backCommand });
        classFile = new ClassFile();
        new Thread(new FileLoader(this, path)).start();
    }

    private void showEditor(String text, Displayable returnTo) {
        editor.setText(text);
        editorReturn = returnTo;
        display.setCurrent(editor);
    }

    /**
     * Member indices cover all names with the methods at the end. For example, with 10 names and 4
     * methods, member 8 is method 8 - 10 + 4 = 2. Nothing is shown when getCodeBytes returns null.
     */
    private void showCode(int member, Displayable returnTo) {
        int[] code = classFile.getCodeBytes(member);
        if (code != null) {
            shownMethod = member - classFile.getNames().length + classFile.getMethodNames().length;
            // Restores Export, which the constant pool view removes.
            editor.addCommand(exportCommand);
            showEditor(new CodeDisassembler(classFile).disassemble(code), returnTo);
        }
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == List.SELECT_COMMAND && displayable == methodList) {
            // This is the inverse of the mapping in showCode: method row 2, with 10 names and 4
            // methods, becomes member 10 - 4 + 2 = 8.
            showCode(classFile.getNames().length - classFile.getMethodNames().length + methodList.getSelectedIndex(), methodList);
        } else if (command == List.SELECT_COMMAND && displayable == memberList) {
            int row = memberList.getSelectedIndex();
            // In a filtered list, row i is the i-th search match, and getMatch turns it back into
            // a member index.
            showCode(filtered ? searchTask.getMatch(row) : row, memberList);
        } else if (command == List.SELECT_COMMAND && displayable == helpList) {
            helpForm = new Form(HelpStrings.helpTitles[helpList.getSelectedIndex()]);
            helpForm.append(HelpStrings.helpTexts[helpList.getSelectedIndex()]);
            addCommands(helpForm, new Command[] { backCommand });
            display.setCurrent(helpForm);
        } else if (command == methodsCommand) {
            // run is called directly on this thread, so the list is filled before it is shown.
            new ListPopulator(this).run();
            display.setCurrent(methodList);
        } else if (command == membersCommand) {
            // Cleared before the refresh so that the select branch maps rows straight to members.
            filtered = false;
            new ListRefresher(this).run();
            display.setCurrent(memberList);
        } else if (command == poolCommand) {
            StringBuffer text = new StringBuffer();
            // Pool slot i becomes line i, with an empty line for each null slot. Newlines inside
            // an entry become spaces, so line numbers keep matching pool indices.
            for (int i = 0; i < classFile.entries.length; i++) {
                text.append(i > 0 ? "\n" : "").append(classFile.entries[i] == null ? "" : classFile.entries[i].toString().replace('\n', ' '));
            }
            // Pool text belongs to no method, so Export is removed here.
            editor.removeCommand(exportCommand);
            showEditor(text.toString(), form);
        } else if (command == saveCommand) {
            // SaveTask drops the class file, so its Alert returns to the file browser.
            display.setCurrent(browser);
            new Thread(new SaveTask(this, selectedPath)).start();
        } else if (command == helpCommand) {
            display.setCurrent(helpList);
        } else if (command == settingsCommand) {
            showSettings(form);
        } else if (command == searchCommand && displayable == memberList) {
            searchScreen = new ClipboardScreen(strings.get("74"), "", 256, TextField.ANY);
            searchScreen.addCommand(confirmCommand);
            searchScreen.addCommand(backCommand);
            searchScreen.setCommandListener(this);
            display.setCurrent(searchScreen);
        } else if (command == confirmCommand) {
            // The list is emptied and flagged as filtered before SearchTask is created with the
            // typed text.
            memberList.deleteAll();
            filtered = true;
            searchTask = new SearchTask(this, searchScreen.textField.getString());
            display.setCurrent(memberList);
        } else if (command == searchCommand) {
            // Handles the archive search form made by resetForm, so pathField and searchField must
            // already have been set by the file browser.
            settings.searchText = searchField.getString();
            searchForm = new SearchForm(pathField.getString(), settings.searchText);
            addCommands(searchForm, new Command[] { stopCommand, backCommand });
            display.setCurrent(searchForm);
        } else if (command == stopCommand) {
            // Only sets the flag; the search form itself checks it.
            searchForm.stopped = true;
        } else if (command == exportCommand) {
            // Strips ".class" and appends the method index, so /a/B.class showing method 2 exports
            // to /a/B2.i. selectedPath must end in ".class".
            String path = selectedPath.substring(0, selectedPath.length() - ".class".length()) + shownMethod + ".i";
            new Thread(new ExportTask(new SaveContext(display, editor), path)).start();
        } else if (command == importCommand) {
            saveContext = new SaveContext(display, editor);
            display.setCurrent(new FileBrowser(this));
        } else if (command == backCommand) {
            if (displayable == editor) {
                // Leaving the editor abandons any pending import.
                saveContext = null;
                display.setCurrent(editorReturn);
            } else if (displayable == helpForm) {
                display.setCurrent(helpList);
            } else if (displayable == searchScreen) {
                display.setCurrent(memberList);
            } else if (displayable == methodList || displayable == memberList || displayable == helpList) {
                filtered = false;
                display.setCurrent(form);
            } else {
                // Any other screen, such as the class form or the search form, returns to the
                // browser after a reload.
                browser.reload();
                display.setCurrent(browser);
            }
        } else {
            // Commands not matched above go to NhokTapYeu's handler.
            super.commandAction(command, displayable);
        }
    }
}
