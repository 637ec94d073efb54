public final class RepaintTimer extends Thread {
	private GameCanvas canvas;

	RepaintTimer(GameCanvas canvas) {
		this.canvas = canvas;
	}

	public final void run() {
		try {
			// Waits 700 ms, then flags and repaints. An interrupt resets the canvas state instead.
			Thread.sleep(700L);
			canvas.delayElapsed = true;
			canvas.repaint();
		} catch (InterruptedException e) {
			canvas.setState(GameCanvas.defaultState);
		}
	}
}
