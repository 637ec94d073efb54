/**
 * A thread that sleeps 700 ms, then sets the canvas's `delayElapsed` and repaints; if it is
 * interrupted during the sleep, it resets the canvas to `EditorCanvas.defaultState` instead.
 */
public final class RepaintTimer extends Thread {
	private EditorCanvas canvas;

	RepaintTimer(EditorCanvas canvas) {
		this.canvas = canvas;
	}

	public final void run() {
		try {
			Thread.sleep(700L);
			canvas.delayElapsed = true;
			canvas.repaint();
		} catch (InterruptedException e) {
			canvas.setState(EditorCanvas.defaultState);
		}
	}
}
