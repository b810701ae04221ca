/*
 * Checks the start-up path through the intro screens to the menu, how posted messages are routed,
 * and how a Message reads its packed tokens back. The state helper reads TournamentScreen's
 * private "state" field by reflection, so each step is checked against the screen's short state
 * string rather than what it draws.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;

import org.junit.Test;

public class StartTest
{
	static String state(Screen screen) throws Exception
	{
		// The field belongs to TournamentScreen, so passing any other kind of Screen makes
		// field.get throw IllegalArgumentException.
		Field field = TournamentScreen.class.getDeclaredField("state");
		field.setAccessible(true);
		return (String)field.get(screen);
	}

	@Test
	public void theMidletShowsTheIntroAndReachesTheMainMenu() throws Exception
	{
		TournamentCanvas canvas = Emulator.canvas();
		Screen screen = canvas.currentScreen();
		assertTrue(screen instanceof TournamentScreen);
		assertEquals("m", state(screen));
		Emulator.paint(canvas);
		assertEquals("l", state(Emulator.press(canvas, -5)));
		Emulator.paint(canvas);
		assertEquals("c", state(Emulator.press(canvas, -5)));
		Emulator.press(canvas, -5);
		// Stepping goes on while the intro is still current or no screen is current, for at most
		// 100 frames.
		for(int i = 0; i < 100 && (canvas.currentScreen() == screen || canvas.currentScreen() == null); i++) Emulator.step(canvas);
		assertNotSame(screen, canvas.currentScreen());
		assertEquals("a", state(canvas.currentScreen()));
		Emulator.paint(canvas);
	}

	@Test
	public void messagesGoToTheNamedScreenOrElseToTheCanvas() throws Exception
	{
		TournamentCanvas canvas = Emulator.freshCanvas();
		Screen intro = canvas.currentScreen();
		// Named by the intro's screenId, the message reaches the intro itself and changes its
		// state in place.
		canvas.post(new Message(2, TournamentCanvas.menuTag, "l".getBytes(), new String[] {intro.screenId}));
		assertSame(intro, Emulator.step(canvas));
		assertEquals("l", state(intro));
		// With no screen named, the message goes to the canvas, which replaces the intro with a
		// new screen.
		canvas.post(Message.create(TournamentCanvas.menuTag, new byte[][] {"a".getBytes()}));
		Screen menu = Emulator.step(canvas);
		assertNotSame(intro, menu);
		assertEquals("a", state(menu));
	}

	@Test
	public void messageTokensReadBackInOrderAndAReadPastTheEndThrows()
	{
		Message msg = new Message(2, "", Message.pack(new byte[][] {"12".getBytes(), "n".getBytes(), Message.pack(true), Message.pack(false)}), null);
		assertEquals(12, msg.readInt());
		assertEquals("n", msg.readString());
		assertTrue(msg.readBool());
		assertFalse(msg.readBool());
		try
		{
			// Four tokens have been read, so this fifth read must throw.
			msg.readInt();
			fail();
		}
		catch(RuntimeException expected)
		{
		}
		// After rewind the first token can be read again, here as the string "12".
		msg.rewind();
		assertEquals("12", msg.readString());
		assertEquals("p", new Message(2, "", "p".getBytes(), null).readString());
		assertEquals(null, Message.pack(null));
		try
		{
			// A message with a null payload throws on its first read.
			new Message(2, "", null, null).readInt();
			fail();
		}
		catch(RuntimeException expected)
		{
		}
	}
}
