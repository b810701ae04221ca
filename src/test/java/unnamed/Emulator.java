package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game once per test run in a headless MicroEmulator, stops its loop thread and drives
 * the canvas frame by frame, so that the tests run the program as it joins itself.
 */
final class Emulator
{
	private static TournamentCanvas started;

	/**
	 * The canvas that the MIDlet's own startApp made and showed.
	 */
	static synchronized TournamentCanvas canvas() throws Exception
	{
		if(started == null)
		{
			Headless.main(new String[] {"--appclassloader", "system", "unnamed.Application", "--propertiesjad", "target/classes/META-INF/MANIFEST.MF"});
			// the emulator shows the canvas a moment after startApp
			while((started = (TournamentCanvas)Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent()) == null) Thread.sleep(10);
			started.stop();
			Thread.sleep(300);
			settle(started);
		}
		return started;
	}

	/**
	 * A second canvas of the running MIDlet, never shown, so no loop thread runs it.
	 */
	static TournamentCanvas freshCanvas() throws Exception
	{
		canvas();
		TournamentCanvas canvas = new TournamentCanvas((Application)MIDletBridge.getCurrentMIDlet());
		settle(canvas);
		return canvas;
	}

	/**
	 * A fresh canvas whose intro has ended as the splash ends it, showing a menu screen in state.
	 */
	static TournamentCanvas open(String state) throws Exception
	{
		TournamentCanvas canvas = freshCanvas();
		canvas.post(new Message(2, TournamentCanvas.cupTag, "c".getBytes(), new String[] {"c"}));
		step(canvas);
		canvas.removeScreen("c");
		canvas.post(Message.create(TournamentCanvas.cupTag, new byte[][] {state.getBytes()}));
		for(int i = 0; i < 20; i++) step(canvas);
		return canvas;
	}

	/**
	 * One frame as the loop runs it, a step and a paint, then waits until the top screen has
	 * loaded.
	 */
	static Screen step(TournamentCanvas canvas) throws Exception
	{
		canvas.step();
		paint(canvas);
		return settle(canvas);
	}

	static Screen settle(TournamentCanvas canvas) throws Exception
	{
		Screen screen;
		while((screen = canvas.currentScreen()) != null && !screen.loaded)
		{
			canvas.step();
			Thread.sleep(2);
		}
		return screen;
	}

	/**
	 * Presses and releases a key, then runs one frame.
	 */
	static Screen press(TournamentCanvas canvas, int key) throws Exception
	{
		canvas.keyPressed(key);
		canvas.keyReleased(key);
		return step(canvas);
	}

	static void paint(TournamentCanvas canvas)
	{
		canvas.paint(Image.createImage(176, 220).getGraphics());
	}
}
