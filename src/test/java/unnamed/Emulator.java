package unnamed;

import java.lang.reflect.Field;
import java.util.Vector;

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
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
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
		canvas.post(new Message(2, TournamentCanvas.menuTag, "c".getBytes(), new String[] {"c"}));
		step(canvas);
		canvas.removeScreen("c");
		canvas.post(Message.create(TournamentCanvas.menuTag, new byte[][] {state.getBytes()}));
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

	/**
	 * Runs the frames that a screen's animation takes, then presses each key in turn, soft keys
	 * too, each followed by as many frames; returns the state then shown.
	 */
	static String go(TournamentCanvas canvas, int... keys) throws Exception
	{
		for(int i = -1; i < keys.length; i++)
		{
			if(i >= 0) press(canvas, keys[i]);
			for(int frame = 0; frame < 20; frame++) step(canvas);
		}
		return StartTest.state(canvas.currentScreen());
	}

	/**
	 * Hands a key to the top screen as the loop does, and returns what it posted without
	 * handing it out, so that a "match" message opens no match.
	 */
	static Message[] hold(TournamentCanvas canvas, int key) throws Exception
	{
		Screen screen = canvas.currentScreen();
		if(key == LEFT_SOFT) screen.commandAction(key, screen.leftKeyLabel);
		else if(key == RIGHT_SOFT) screen.commandAction(key, screen.rightKeyLabel);
		else screen.keyPressed(new int[] {key});
		Vector queue = (Vector)field(BaseCanvas.class, "messages").get(canvas);
		Message[] posted = new Message[queue.size()];
		queue.copyInto(posted);
		queue.removeAllElements();
		return posted;
	}

	/**
	 * Plays the next league or cup match from the league or cup menu: the player list, the
	 * lineup's OK, then, standing in for the match (the message that would open it is held back),
	 * its end as Controller.finish makes it: the score set on the canvas (setMatchScore in a
	 * league, setBracketScore with 999 for no shoot-out in a cup) and the message of
	 * buildMessage posted, the user's goals first. Returns the state reached after the summary.
	 */
	static String play(TournamentCanvas canvas, int userGoals, int opponentGoals) throws Exception
	{
		go(canvas, FIRE, RIGHT_SOFT);
		Message[] posted = hold(canvas, RIGHT_SOFT);
		if(posted.length != 1 || !posted[0].target.equals(TournamentCanvas.matchTag) || posted[0].recipients != null) throw new AssertionError("no match");
		boolean home = canvas.currentRow()[0] == 0;
		int homeGoals = home ? userGoals : opponentGoals;
		int awayGoals = home ? opponentGoals : userGoals;
		if(TournamentCanvas.getCompetition() == 1) canvas.setMatchScore(homeGoals, awayGoals);
		else canvas.setBracketScore(homeGoals, awayGoals, 999, 999);
		canvas.post(canvas.buildMessage(userGoals, opponentGoals));
		String state = go(canvas);
		return state.equals("12") ? go(canvas, RIGHT_SOFT) : state;
	}

	/**
	 * The text the renderer shows, its wrapped lines joined by spaces.
	 */
	static String shown(TournamentCanvas canvas) throws Exception
	{
		String[] lines = (String[])field(BandRenderer.class, "lines").get(canvas.BAR);
		StringBuffer text = new StringBuffer();
		for(int i = 0; i < lines.length; i++) text.append(i > 0 ? " " : "").append(lines[i]);
		return text.toString().trim();
	}

	/**
	 * A message's tokens, joined by commas.
	 */
	static String tokens(Message msg)
	{
		StringBuffer text = new StringBuffer();
		try
		{
			while(true)
			{
				String token = msg.readString();
				text.append(text.length() > 0 ? "," : "").append(token);
			}
		}
		catch(RuntimeException end)
		{
			return text.toString();
		}
	}

	static Field field(Class type, String name) throws Exception
	{
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
