/*
 * Walks the main menu through the emulated canvas. It covers the screen behind each item and the
 * way back, exit, quick match and special modes, the match summary, rewards, help, about, the
 * sound switch and the reset prompt. item(i) opens the main menu on a fresh canvas and presses
 * right i times; hold stops a match message from opening a match.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.DOWN;
import static unnamed.Emulator.FIRE;
import static unnamed.Emulator.LEFT;
import static unnamed.Emulator.LEFT_SOFT;
import static unnamed.Emulator.RIGHT;
import static unnamed.Emulator.RIGHT_SOFT;
import static unnamed.Emulator.UP;
import static unnamed.Emulator.go;
import static unnamed.Emulator.hold;
import static unnamed.Emulator.shown;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;

public class MainMenuTest
{
	/**
	 * The main menu with item i current, right pressed i times from the first.
	 */
	static TournamentCanvas item(int i) throws Exception
	{
		TournamentCanvas canvas = Emulator.open("a");
		for(int k = 0; k < i; k++) go(canvas, RIGHT);
		return canvas;
	}

	@Test
	public void fireOnEachItemOpensItsScreenAndBackReturns() throws Exception
	{
		// The states that fire opens from items 0 to 7 in turn; item 8 is exit and is tested on
		// its own.
		String[] states = {"p", "o", "1", "f", "e", "g", "i", "d"};
		for(int i = 0; i < states.length; i++)
		{
			TournamentCanvas canvas = item(i);
			assertEquals(states[i], go(canvas, FIRE));
			assertEquals("a", go(canvas, LEFT_SOFT));
		}
	}

	@Test
	public void exitEndsTheMidlet() throws Exception
	{
		TournamentCanvas canvas = item(8);
		MIDletContext context = MIDletBridge.getMIDletContext();
		try
		{
			canvas.keyPressed(FIRE);
			Emulator.step(canvas);
			// Exit destroys the MIDlet: the emulator's current MIDlet changes and the MIDlet's
			// destroyed flag is set.
			assertNotSame(canvas.midlet, MIDletBridge.getCurrentMIDlet());
			assertTrue((Boolean)Emulator.field(MIDlet.class, "destroyed").get(canvas.midlet));
		}
		finally
		{
			// the launcher that the emulator starts instead is dropped, so later tests go on
			MIDletBridge.registerMIDletContext(context);
			MIDletBridge.setCurrentMIDlet(canvas.midlet);
		}
	}

	@Test
	public void quickMatchSetupLeadsThroughTheSquadToTheMatch() throws Exception
	{
		TournamentCanvas canvas = item(0);
		go(canvas, FIRE, RIGHT);
		// Right soft from the setup reaches "r" with no competition and opponent 2 in setting 0.
		assertEquals("r", go(canvas, RIGHT_SOFT));
		assertEquals(0, TournamentCanvas.getCompetition());
		assertEquals(2, canvas.getSetting((byte)0));
		assertEquals("q", go(canvas, RIGHT_SOFT));
		Message[] posted = hold(canvas, RIGHT_SOFT);
		assertEquals(TournamentCanvas.matchTag, posted[0].target);
		assertNull(posted[0].recipients);
		assertNull(canvas.currentScreen());
		// The quick match row is team 0 against team 2, and the second kit's first colour comes
		// from teamData[2][2].
		assertArrayEquals(new int[] {0, 2}, canvas.quickMatchRow);
		assertEquals(canvas.teamData[2][2], canvas.kitColors[1][0]);
	}

	@Test
	public void aSpecialModeStartsTheMatchInItsMode() throws Exception
	{
		TournamentCanvas canvas = item(5);
		go(canvas, FIRE, DOWN, DOWN, DOWN);
		// Three downs pick a mode, and fire posts the match message straight away, with period 9
		// and no competition.
		Message[] posted = hold(canvas, FIRE);
		assertEquals(9, canvas.period);
		assertEquals(0, TournamentCanvas.getCompetition());
		assertEquals(TournamentCanvas.matchTag, posted[0].target);
		assertNull(canvas.currentScreen());
	}

	@Test
	public void theSummaryShowsThePointsAndRewardsOfAMatchThenGoesOn() throws Exception
	{
		TournamentCanvas canvas = Emulator.open("a");
		canvas.resetGame(true);
		canvas.setCompetition((byte)0);
		// A 10–0 win outside any competition earns the clean sheet point and reward 6.
		canvas.post(canvas.buildMessage(10, 0));
		assertEquals("12", go(canvas));
		assertEquals("Points won: Clean sheet win: +1 Rewards won: Goal Feast", shown(canvas));
		assertEquals("a", go(canvas, FIRE));
		assertTrue(canvas.rewards[6]);
	}

	@Test
	public void rewardsShowTheirTitleOnceWonAndAreLockedBefore() throws Exception
	{
		TournamentCanvas canvas = item(3);
		canvas.rewards[0] = false;
		canvas.rewards[1] = true;
		go(canvas, FIRE);
		// A reward not yet won shows "Locked" with its description; a won one shows its title, " :
		// " and the description.
		assertEquals("Locked " + canvas.lookupText("RD0"), shown(canvas));
		go(canvas, RIGHT);
		assertEquals(canvas.lookupText("RT1") + " : " + canvas.lookupText("RD1"), shown(canvas));
	}

	@Test
	public void leftAndRightTurnTheHelpPages() throws Exception
	{
		TournamentCanvas canvas = item(4);
		go(canvas, FIRE);
		assertEquals(canvas.lookupText("PB101").replace('\n', ' '), shown(canvas));
		// Pages go from PB101 to PB102 to PB103 and back to PB102.
		go(canvas, RIGHT, RIGHT, LEFT);
		assertEquals(canvas.lookupText("PB102").replace('\n', ' '), shown(canvas));
	}

	@Test
	public void aboutShowsTheMidletVersion() throws Exception
	{
		TournamentCanvas canvas = item(7);
		go(canvas, FIRE);
		// The version is read from the app properties, which Emulator loads from the built
		// manifest.
		String version = ((MIDlet)canvas.midlet).getAppProperty("MIDlet-Version");
		assertNotNull(version);
		assertTrue(shown(canvas).endsWith("Version " + version));
	}

	@Test
	public void theSoundOptionSwitchesSoundAndTheResetPromptClearsTheRecordsOnYesOnly() throws Exception
	{
		TournamentCanvas canvas = item(6);
		canvas.setSoundEnabled(false);
		// On the sound row right switches sound on and left switches it off.
		go(canvas, FIRE, RIGHT);
		assertTrue(canvas.soundEnabled);
		go(canvas, LEFT);
		assertFalse(canvas.soundEnabled);

		canvas.setCompetition((byte)1);
		canvas.newLeague();
		canvas.saveLeague();
		canvas.setCompetition((byte)2);
		canvas.newCup();
		canvas.saveCup();
		canvas.rewards[4] = true;
		canvas.skillUpgrades[3][2] = 4;
		canvas.skillPoints = 9;
		// Stores a league, a cup, reward 4, an upgrade and 9 skill points, so that the reset has
		// something to clear.
		canvas.saveState();
		assertEquals("11", go(canvas, DOWN, FIRE));
		assertEquals("i", go(canvas, FIRE));
		// The prompt's first choice returns to "i" and leaves the records as they were.
		assertEquals(9, canvas.skillPoints);
		go(canvas, DOWN, FIRE, UP, FIRE);
		// Taking the prompt's other choice clears them: skill points go back to 3, and the reward
		// and upgrade are gone.
		assertEquals(3, canvas.skillPoints);
		assertFalse(canvas.rewards[4]);
		assertEquals(0, canvas.skillUpgrades[3][2]);
		// A separately built canvas loads the cleared store: no league, the cup over and 3 skill
		// points.
		TournamentCanvas restarted = Emulator.freshCanvas();
		assertTrue(restarted.noSavedLeague);
		assertTrue(restarted.cupOver);
		assertFalse(restarted.rewards[4]);
		assertEquals(3, restarted.skillPoints);
	}
}
