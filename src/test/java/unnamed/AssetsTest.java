/*
 * Checks two things. Asset loading returns bytes or text by name, with null for an absent entry or
 * archive and the key itself for an absent text. Data written by the save methods reads back into
 * a canvas built separately. Each test first runs Emulator.canvas, so the emulated MIDlet is up
 * before an archive or canvas is made.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AssetsTest
{
	@Test
	public void theArchiveHandsOutItsEntriesAndNullForOthers() throws Exception
	{
		// Only starts the MIDlet; the returned canvas is not needed for the archive checks.
		Emulator.canvas();
		AssetArchive archive = new AssetArchive("/zz.dat");
		assertEquals("OK", new String(archive.readFile("S1#"), "UTF-8"));
		assertTrue(archive.readFile("123.png").length > 0);
		// An entry the archive lacks gives null, not an exception, and so does an archive resource
		// that is absent.
		assertNull(archive.readFile("a.png"));
		assertNull(new AssetArchive("/missing.dat").readFile("S1#"));
	}

	@Test
	public void aTextIsLookedUpByKeyAndAMissingKeyStandsForItself() throws Exception
	{
		TournamentCanvas canvas = Emulator.canvas();
		assertEquals("OK", canvas.lookupText("S1"));
		assertEquals("Back", TournamentCanvas.backLabel);
		// With no text under a key, lookupText hands back the key unchanged.
		assertEquals("NO_SUCH_KEY", canvas.lookupText("NO_SUCH_KEY"));
	}

	@Test
	public void theLeagueTheCupAndTheSettingsComeBackFromTheStore() throws Exception
	{
		TournamentCanvas saved = Emulator.freshCanvas();
		saved.setCompetition((byte)1);
		saved.newLeague();
		saved.selectFirstOpen();
		// Columns 2 and 3 of a match row hold home and away goals, so a 3–1 makes the saved table
		// differ from a new one.
		saved.matchTable[saved.selectedMatch][2] = 3;
		saved.matchTable[saved.selectedMatch][3] = 1;
		saved.saveLeague();
		saved.setCompetition((byte)2);
		saved.newCup();
		saved.bracket[0][2] = 2;
		// Stage 1 is set by hand so that a loaded cup can be told apart from a new cup.
		saved.stage = 1;
		saved.saveCup();
		saved.rewards[4] = true;
		saved.skillUpgrades[2][1] = 5;
		saved.skillPoints = 7;
		saved.vibrationEnabled = true;
		saved.saveState();

		// Built separately from saved, so every value checked below can only have come from the
		// store written above.
		TournamentCanvas loaded = Emulator.freshCanvas();
		assertFalse(loaded.noSavedLeague);
		assertEquals(saved.selectedMatch, loaded.selectedMatch);
		assertArrayEquals(saved.leagueTeams, loaded.leagueTeams);
		assertArrayEquals(saved.leagueLineup, loaded.leagueLineup);
		for(int i = 0; i < saved.matchTable.length; i++) assertArrayEquals(saved.matchTable[i], loaded.matchTable[i]);
		assertFalse(loaded.cupOver);
		assertEquals(1, loaded.stage);
		assertArrayEquals(saved.teamSeeds, loaded.teamSeeds);
		for(int i = 0; i < saved.bracket.length; i++) assertArrayEquals(saved.bracket[i], loaded.bracket[i]);
		assertArrayEquals(saved.cupSettings, loaded.cupSettings);
		assertTrue(loaded.rewards[4]);
		assertEquals(5, loaded.skillUpgrades[2][1]);
		assertEquals(7, loaded.skillPoints);
		assertTrue(loaded.vibrationEnabled);
	}
}
