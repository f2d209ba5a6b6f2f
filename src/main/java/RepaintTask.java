/*
 * Repaints the given canvas about every 50 ms for as long as Bomberman.threadRunning is true, all
 * inside one run call, then releases the canvas.
 */
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

final class RepaintTask extends TimerTask {
	
	private Canvas canvas;

	RepaintTask(Bomberman midlet, Canvas canvas) {
		this.canvas = canvas;
	}
	
	public final void run() {
		while (Bomberman.threadRunning) {
			canvas.repaint();
			try {
				Thread.sleep(50);
			} catch (InterruptedException ie) {}
		}
		canvas = null;
	}

}
