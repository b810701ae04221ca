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
		Emulator.canvas();
		AssetArchive archive = new AssetArchive("/zz.dat");
		assertEquals("OK", new String(archive.readFile("S1#"), "UTF-8"));
		assertTrue(archive.readFile("123.png").length > 0);
		assertNull(archive.readFile("a.png"));
		assertNull(new AssetArchive("/missing.dat").readFile("S1#"));
	}

	@Test
	public void aTextIsLookedUpByKeyAndAMissingKeyStandsForItself() throws Exception
	{
		TournamentCanvas canvas = Emulator.canvas();
		assertEquals("OK", canvas.lookupText("S1"));
		assertEquals("Back", TournamentCanvas.centerLabel);
		assertEquals("NO_SUCH_KEY", canvas.lookupText("NO_SUCH_KEY"));
	}

	@Test
	public void theLeagueTheCupAndTheSettingsComeBackFromTheStore() throws Exception
	{
		TournamentCanvas saved = Emulator.freshCanvas();
		saved.setPhase((byte)1);
		saved.newLeague();
		saved.selectFirstOpen();
		saved.matchTable[saved.selectedMatch][2] = 3;
		saved.matchTable[saved.selectedMatch][3] = 1;
		saved.saveLeague();
		saved.setPhase((byte)2);
		saved.newCup();
		saved.bracket[0][2] = 2;
		saved.stage = 1;
		saved.saveRound();
		saved.achievements[4] = true;
		saved.teamStats[2][1] = 5;
		saved.actionPoints = 7;
		saved.finished = true;
		saved.saveState();

		TournamentCanvas loaded = Emulator.freshCanvas();
		assertFalse(loaded.loadFailed);
		assertEquals(saved.selectedMatch, loaded.selectedMatch);
		assertArrayEquals(saved.lineup, loaded.lineup);
		assertArrayEquals(saved.teamOrder, loaded.teamOrder);
		for(int i = 0; i < saved.matchTable.length; i++) assertArrayEquals(saved.matchTable[i], loaded.matchTable[i]);
		assertFalse(loaded.gameOver);
		assertEquals(1, loaded.stage);
		assertArrayEquals(saved.teamSeeds, loaded.teamSeeds);
		for(int i = 0; i < saved.bracket.length; i++) assertArrayEquals(saved.bracket[i], loaded.bracket[i]);
		assertArrayEquals(saved.phaseStateC, loaded.phaseStateC);
		assertTrue(loaded.achievements[4]);
		assertEquals(5, loaded.teamStats[2][1]);
		assertEquals(7, loaded.actionPoints);
		assertTrue(loaded.finished);
	}
}
