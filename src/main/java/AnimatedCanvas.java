import javax.microedition.lcdui.Canvas;

/**
 * A canvas that marks where the pointer was pressed; a ResetThread clears the mark after 600 ms.
 * Subclasses draw the mark while resetX is not negative.
 */
abstract class AnimatedCanvas extends Canvas {

    int resetX = -1, resetY = -1;

    protected void pointerPressed(int x, int y) {
        resetX = x;
        resetY = y;
        repaint();
        new ResetThread(this).start();
    }
}
