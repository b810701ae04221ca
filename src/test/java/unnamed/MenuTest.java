/*
 * Opens the app, reaches main-menu state "p", then checks that key codes -2, -4, -2 and -1 change
 * settings 0 and 1 once the choice is confirmed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MenuTest
{
	@Test
	public void upAndDownMoveTheCurrentRowAndLeftAndRightChangeItsValue() throws Exception
	{
		TournamentCanvas canvas = Emulator.open("a");
		Emulator.press(canvas, -5);
		for(int i = 0; i < 20; i++) Emulator.step(canvas);
		assertEquals("p", StartTest.state(canvas.currentScreen()));
		byte team = canvas.getSetting((byte)0);
		byte duration = canvas.getSetting((byte)1);
		Emulator.press(canvas, -2);
		Emulator.press(canvas, -4);
		Emulator.press(canvas, -2);
		Emulator.press(canvas, -1);
		Emulator.paint(canvas);
		Emulator.press(canvas, -5);
		// The wrap is modulo 3, so a duration of 2 is expected to come back as 0; team 0 is
		// expected to become 1, any other team to stay.
		assertEquals((duration + 1) % 3, canvas.getSetting((byte)1));
		assertEquals(team == 0 ? 1 : team, canvas.getSetting((byte)0));
	}
}
