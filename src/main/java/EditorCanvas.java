/*
 * Draws the editor's lines from a ListNavigator and turns key presses into caret moves and
 * insertions, or passes every key to DownloadManager while active is true. Multi-tap typing
 * depends on lastKey, tap and delayElapsed: pressing the same key again before delayElapsed
 * becomes true replaces the last inserted letter instead of adding one. The commands vector
 * records every Command, so showCommands can hide them while DownloadManager is shown and restore
 * them once it clears active. state switches between normal editing and the CharPicker grid, which
 * paint draws over the text.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text editor canvas. Digit keys type by multi-tap, '*' opens the CharPicker grid, '#' keeps only
 * the String_Info texts, and the menu key hands the canvas to the DownloadManager until it sets
 * active back to false.
 */
final class EditorCanvas extends AnimatedCanvas {

    /**
     * menuKey and defaultState are static and not final, so they apply to every editor;
     * defaultState is the state restored after a picker choice.
     */
    static int menuKey = KEY_NUM0;
    static Font font;
    static int defaultState = 0;
    /**
     * State while the CharPicker grid is open.
     */
    private static final int PICKER = 1;
    /**
     * Multi-tap letters of the keys '0' to '9'.
     */
    private static final String[] LETTERS = {" 0", ".,?!1", "abc2", "def3", "ghi4", "jkl5",
            "mno6", "pqrs7", "tuv8", "wxyz9"};

    boolean active;
    boolean delayElapsed;
    ListNavigator navigator;
    private int state;
    /**
     * Every added Command, so they can be taken off while the DownloadManager is shown.
     */
    private final Vector commands = new Vector();
    private RepaintTimer timer;
    private int lastKey;
    private int tap;

    EditorCanvas() {
        // The shared font is created once, before setText, which needs its height for the page
        // size.
        if (font == null) {
            font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        }
        setText("");
    }

    void setState(int state) {
        this.state = state;
        repaint();
    }

    /**
     * One row per '\n'-separated line, so "a\n" gives the rows "a" and "".
     */
    void setText(String text) {
        String[] parts = ByteEncoder.split(text, "\n");
        Vector lines = new Vector();
        for (int i = 0; i < parts.length; i++) {
            lines.addElement(parts[i]);
        }
        // The page size is the number of whole lines that fit; a height of 180 with a 15-pixel
        // font gives 12 rows.
        navigator = new ListNavigator(lines, getHeight() / font.getHeight());
    }

    public void addCommand(Command command) {
        // Each command is kept once, and while active it is only recorded so that showCommands can
        // add it later.
        if (!commands.contains(command)) {
            commands.addElement(command);
        }
        if (!active) {
            super.addCommand(command);
        }
    }

    public void removeCommand(Command command) {
        commands.removeElement(command);
        super.removeCommand(command);
    }

    private void showCommands(boolean show) {
        for (int i = 0; i < commands.size(); i++) {
            if (show) {
                super.addCommand((Command) commands.elementAt(i));
            } else {
                super.removeCommand((Command) commands.elementAt(i));
            }
        }
    }

    protected void paint(Graphics g) {
        if (active) {
            DownloadManager.instance.paint(g);
        } else {
            int width = getWidth(), height = getHeight(), lineHeight = font.getHeight();
            g.setFont(font);
            g.setColor(16777215);
            g.fillRect(0, 0, width, height);
            ListNavigator nav = navigator;
            // Drawing stops at the page size or at the last line, whichever comes first.
            for (int row = 0; row < nav.pageSize && nav.scrollTop + row < nav.items.size(); row++) {
                String line = nav.items.elementAt(nav.scrollTop + row).toString();
                int y = row * lineHeight;
                // cursorRow is compared with the on-screen row, so it counts from scrollTop.
                if (row == nav.cursorRow) {
                    g.setColor(13172735);
                    g.fillRect(0, y, width, lineHeight);
                    // The caret x is the width of the text before charOffset, clamped to the line
                    // length so an offset past the end puts the caret after the last character.
                    int x = font.substringWidth(line, 0, Math.min(nav.charOffset, line.length()));
                    g.setColor(16711680);
                    g.drawLine(x, y, x, y + lineHeight - 1);
                }
                g.setColor(0);
                g.drawString(line, 0, y, Graphics.TOP | Graphics.LEFT);
            }
            if (state == PICKER) {
                CharPicker.paint(g, font, width, height);
            }
        }
        // The pointer mark is drawn in both modes, over the editor or over the DownloadManager
        // view.
        if (pointerX >= 0) {
            g.setColor(16711680);
            g.drawArc(pointerX - 4, pointerY - 4, 8, 8, 0, 360);
        }
    }

    /**
     * Inserts text at the caret, replacing the replace characters before it, and moves the caret
     * after the text.
     */
    private void insert(String text, int replace) {
        int index = navigator.getSelectedIndex(), offset = navigator.charOffset;
        String line = navigator.items.elementAt(index).toString();
        // For the line "abc" with offset 2, insert("x", 1) replaces 'b' to give "axc", and the
        // offset stays 2.
        navigator.items.setElementAt(line.substring(0, offset - replace).concat(text)
                .concat(line.substring(offset)), index);
        navigator.charOffset += text.length() - replace;
    }

    /**
     * Interrupts a pending RepaintTimer and waits for it, so its setState has happened before
     * this thread changes the state.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.interrupt();
            try {
                // join is reached only after interrupt; an InterruptedException here just ends the
                // wait.
                timer.join();
            } catch (InterruptedException e) {
            }
            timer = null;
        }
    }

    /**
     * The game action of a key; the raw codes -1 to -5 are accepted on any device.
     */
    private int action(int keyCode) {
        // Codes -1 to -5 are checked before getGameAction, and any exception from it maps to 0,
        // which matches none of the game actions tested.
        switch (keyCode) {
            case -1:
                return UP;
            case -2:
                return DOWN;
            case -3:
                return LEFT;
            case -4:
                return RIGHT;
            case -5:
                return FIRE;
        }
        try {
            return getGameAction(keyCode);
        } catch (Exception e) {
            return 0;
        }
    }

    protected void keyPressed(int keyCode) {
        if (active) {
            DownloadManager.instance.handleKey(keyCode, this);
            // handleKey may clear active, and the commands hidden on entry are then put back.
            if (!active) {
                showCommands(true);
            }
            return;
        }
        stopTimer();
        // A press counts as a repeat tap only when it equals the previous key and delayElapsed is
        // still false.
        boolean again = keyCode == lastKey && !delayElapsed;
        lastKey = keyCode;
        int action = action(keyCode);
        // The menu key is checked first, so it opens DownloadManager even in picker state, and
        // even when it is a digit key such as the default KEY_NUM0.
        if (keyCode == menuKey) {
            active = true;
            DownloadManager.instance.setSize(getWidth(), getHeight());
            showCommands(false);
        } else if (state == PICKER) {
            if (action == LEFT) {
                CharPicker.moveLeft();
            } else if (action == UP) {
                CharPicker.moveUp();
            } else if (action == RIGHT) {
                CharPicker.moveRight();
            } else if (action == DOWN) {
                CharPicker.moveDown();
            } else if (action == FIRE) {
                insert(CharPicker.getSelectedChar(), 0);
                // Only FIRE leaves the picker, returning to defaultState; keys other than the
                // arrows and FIRE do nothing there.
                state = defaultState;
            }
        } else if (keyCode == KEY_STAR) {
            CharPicker.reset();
            state = PICKER;
        } else if (keyCode == KEY_POUND) {
            navigator.retainInfoEntries();
        } else if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            String letters = LETTERS[keyCode - KEY_NUM0];
            // For key 2 ("abc2"), repeat taps cycle a, b, c, 2, a, and each repeat replaces the
            // letter before it.
            tap = again ? (tap + 1) % letters.length() : 0;
            insert(letters.substring(tap, tap + 1), again ? 1 : 0);
            delayElapsed = false;
            timer = new RepaintTimer(this);
            timer.start();
        } else if (action == LEFT) {
            // move takes 0 to 3 for left, up, right and down.
            navigator.move(0);
        } else if (action == UP) {
            navigator.move(1);
        } else if (action == RIGHT) {
            navigator.move(2);
        } else if (action == DOWN) {
            navigator.move(3);
        }
        repaint();
    }
}
