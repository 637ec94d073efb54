/*
 * Draws a six-by-six grid of characters centred on the screen and keeps one cursor cell, which the
 * move methods shift with wrap-around at each edge. getSelectedChar maps the cursor to the same
 * character string the grid draws, and reset puts the cursor back at the top-left cell. All state
 * is static, so every caller shares one cursor.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class CharPicker {
    private static int cursorColumn = 0;
    private static int cursorRow = 0;
    /**
     * Set only by paint, so the move methods see zero here until paint has run at least once.
     */
    private static int columns;
    private static int rows;

    public static void paint(Graphics graphics, Font font, int width, int height) {
        columns = 6;
        rows = 6;
        int cellWidth = font.stringWidth("W") + 8;
        int gridWidth = cellWidth * columns;
        int cellHeight = font.getHeight() + 2;
        int gridHeight = cellHeight * rows;
        // Centres the grid: with a 240-pixel width and a 12-pixel-wide "W", cells are 20 wide, the
        // grid is 120, and left is (240 - 120) / 2 = 60.
        int left = (width - gridWidth) / 2;
        int top = (height - gridHeight) / 2;
        // Drop shadow first, then the panel on top of it.
        graphics.setColor(6597330);
        graphics.fillRect(left + 2, top + 2, gridWidth, gridHeight);
        graphics.setColor(13172735);
        graphics.fillRect(left, top, gridWidth, gridHeight);
        graphics.setColor(0);

        for(int i = 0; i < columns * rows; ++i) {
            // The anchor is TOP | HCENTER, so x is the cell's centre. The row is i / rows, which
            // matches the row * columns + column index only while rows equals columns.
            graphics.drawString(String.valueOf("_01234\"56789/BSIJD.ZCL-[;&$?*#:%&\\| ".charAt(i)), left + i % columns * cellWidth + cellWidth / 2, top + i / rows * cellHeight, Graphics.TOP | Graphics.HCENTER);
        }

        // Frames the cursor's cell, starting one pixel up and left of the cell's origin.
        graphics.drawRect(left + cursorColumn * cellWidth - 1, top + cursorRow * cellHeight - 1, cellWidth, cellHeight);
    }

    public static void moveRight() {
        if (cursorColumn < columns - 1) {
            ++cursorColumn;
        } else {
            cursorColumn = 0;
        }

    }

    public static void moveLeft() {
        if (cursorColumn > 0) {
            --cursorColumn;
        } else {
            cursorColumn = columns - 1;
        }

    }

    public static void moveDown() {
        if (cursorRow < rows - 1) {
            ++cursorRow;
        } else {
            cursorRow = 0;
        }

    }

    public static void moveUp() {
        if (cursorRow > 0) {
            --cursorRow;
        } else {
            cursorRow = rows - 1;
        }

    }

    public static String getSelectedChar() {
        // Row-major index: row 2, column 3 gives 2 * 6 + 3 = 15.
        return String.valueOf("_01234\"56789/BSIJD.ZCL-[;&$?*#:%&\\| ".charAt(cursorRow * columns + cursorColumn));
    }

    public static void reset() {
        cursorRow = 0;
        cursorColumn = 0;
    }
}
