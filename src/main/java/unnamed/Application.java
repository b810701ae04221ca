package unnamed;

import app.Quitter;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. It makes the game canvas and shows it; pausing and resuming reach the canvas
 * through hideNotify and showNotify.
 */
public class Application extends MIDlet implements Quitter
{
	private TournamentCanvas canvas;

	protected void startApp()
	{
		if(canvas == null) canvas = new TournamentCanvas(this);
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
		if(canvas != null) canvas.stop();
	}

	public void quit()
	{
		destroyApp(true);
		notifyDestroyed();
	}
}
