import javax.microedition.lcdui.Canvas;

/**
 * A canvas that marks where the pointer was pressed; a ResetThread clears the mark after 600 ms.
 * Subclasses draw the mark while pointerX is not negative.
 */
abstract class AnimatedCanvas extends Canvas {

    int pointerX = -1, pointerY = -1;

    protected void pointerPressed(int x, int y) {
        pointerX = x;
        pointerY = y;
        repaint();
        new ResetThread(this).start();
    }
}
