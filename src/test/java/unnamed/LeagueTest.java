/*
 * Drives the league through the emulated canvas. It enters a new or saved league from the menus
 * and plays one matchday through the lineup. It scrolls the table and fixtures screens, ends a
 * fourteen-matchday season by direct calls, and checks the match table and standings on fixed
 * data. newLeague reaches league menu "n" from the main menu of a reset game.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.DOWN;
import static unnamed.Emulator.FIRE;
import static unnamed.Emulator.LEFT_SOFT;
import static unnamed.Emulator.RIGHT;
import static unnamed.Emulator.RIGHT_SOFT;
import static unnamed.Emulator.UP;
import static unnamed.Emulator.go;
import static unnamed.Emulator.hold;

import org.junit.Test;

public class LeagueTest
{
	/**
	 * The league menu "n" of a new league, reached from the main menu of a reset game.
	 */
	static TournamentCanvas newLeague() throws Exception
	{
		TournamentCanvas canvas = Emulator.open("a");
		canvas.resetGame(true);
		// One right and fire on the main menu open "o", and two fires then pass "h" on the way to
		// the league menu.
		assertEquals("o", go(canvas, RIGHT, FIRE));
		assertEquals("h", go(canvas, FIRE));
		assertEquals("n", go(canvas, FIRE));
		return canvas;
	}

	@Test
	public void aNewLeagueIsSetUpAndASavedOneCanBeContinuedOrReplaced() throws Exception
	{
		TournamentCanvas canvas = newLeague();
		// A new league is saved at once, with team 0 first and match 0 selected.
		assertFalse(canvas.noSavedLeague);
		assertEquals(1, TournamentCanvas.getCompetition());
		assertEquals(0, canvas.leagueTeams[0]);
		assertEquals(0, canvas.selectedMatch);
		assertEquals("a", go(canvas, LEFT_SOFT));
		assertEquals("o", go(canvas, RIGHT, FIRE));
		// A separately built canvas loads the same teams, so the league was stored before any
		// match.
		assertArrayEquals(canvas.leagueTeams, Emulator.freshCanvas().leagueTeams);
		assertEquals("n", go(canvas, FIRE));
		go(canvas, LEFT_SOFT, RIGHT, FIRE);
		assertEquals("j", go(canvas, DOWN, FIRE));
		// From "o" the second item leads to "j", and fire there returns to the main menu.
		assertEquals("a", go(canvas, FIRE));
		go(canvas, RIGHT, FIRE, DOWN, FIRE);
		assertEquals("h", go(canvas, UP, FIRE));
		int[][] table = canvas.matchTable;
		// the setup opens on its second row, the level
		assertEquals("n", go(canvas, RIGHT, FIRE));
		// Choosing a new league replaces the match table with a new array.
		assertNotSame(table, canvas.matchTable);
		// The one right press on the level row leaves setting 3 at 1.
		assertEquals(1, canvas.getSetting((byte)3));
		go(canvas, DOWN, FIRE);
	}

	@Test
	public void theLineupStartsTheMatchdayAndItsEndScoresTheWholeDay() throws Exception
	{
		TournamentCanvas canvas = newLeague();
		assertEquals("r", go(canvas, FIRE));
		assertEquals("q", go(canvas, RIGHT_SOFT));
		// hold takes what right soft on the lineup posts: one match message to no recipients, with
		// no screen left on top.
		Message[] posted = hold(canvas, RIGHT_SOFT);
		assertEquals(TournamentCanvas.matchTag, posted[0].target);
		assertNull(posted[0].recipients);
		assertNull(canvas.currentScreen());
		assertEquals(0, canvas.selectedMatch);
		assertSame(canvas.matchTable[0], canvas.currentRow());
		// Setting 0 takes the opponent from column 1 of the selected row.
		assertEquals(canvas.matchTable[0][1], canvas.getSetting((byte)0));
		assertEquals(0, canvas.getSetting((byte)2));

		canvas.setMatchScore(2, 0);
		canvas.post(canvas.buildMessage(2, 0));
		assertEquals("12", go(canvas));
		assertEquals("n", go(canvas, RIGHT_SOFT));
		// Ending team 0's match also scores the other three rows of matchday 0, while row 4, the
		// first of the next day, stays unplayed.
		for(int i = 0; i < 4; i++) assertNotEquals(999, canvas.matchTable[i][2]);
		assertEquals(999, canvas.matchTable[4][2]);
		// The 2–0 is already in the store when the summary closes.
		assertEquals(2, Emulator.freshCanvas().matchTable[0][2]);
		canvas.selectFirstOpen();
		assertEquals(4, canvas.selectedMatch);
	}

	@Test
	public void theTableAndTheFixturesShowTheLeagueAndScroll() throws Exception
	{
		TournamentCanvas canvas = newLeague();
		// A 0–1 defeat for team 0 on row 0 gives the away side 3 points at the top, and team 0
		// with a goal difference of -1 drops below the six teams on 0.
		canvas.setRowScore(0, 0, 1);
		assertEquals("u", go(canvas, DOWN, DOWN, FIRE));
		TournamentScreen screen = (TournamentScreen)canvas.currentScreen();
		assertEquals(8, screen.standings.length);
		assertEquals(canvas.matchTable[0][1], screen.standings[0][0]);
		assertEquals(0, screen.standings[7][0]);
		go(canvas, DOWN, DOWN, DOWN, RIGHT_SOFT);
		assertEquals(2, Emulator.field(TournamentScreen.class, "selectedIndex").getInt(screen));
		// Right soft turns to the other page and keeps the selection at 2.
		assertTrue(Emulator.field(TournamentScreen.class, "showAltPage").getBoolean(screen));
		assertEquals("n", go(canvas, LEFT_SOFT));
		assertEquals("t", go(canvas, DOWN, DOWN, DOWN, FIRE));
		for(int i = 0; i < 10; i++) go(canvas, DOWN);
		// Ten downs stop at index 8 instead of wrapping.
		assertEquals(8, Emulator.field(TournamentScreen.class, "selectedIndex").getInt(canvas.currentScreen()));
		assertEquals("n", go(canvas, LEFT_SOFT));
	}

	@Test
	public void theLeagueEndsAfterFourteenMatchdaysAndANewSeasonStartsFromTheMenu() throws Exception
	{
		TournamentCanvas canvas = newLeague();
		Message last = null;
		for(int day = 0; day < 14; day++)
		{
			canvas.selectFirstOpen();
			assertEquals(day * 4, canvas.selectedMatch);
			int[] row = canvas.currentRow();
			// Team 0 wins 2–0 on whichever side of the row it plays, and selectFirstOpen moves on
			// by four rows each day because the canvas scores the rest of the day.
			canvas.setMatchScore(row[0] == 0 ? 2 : 0, row[0] == 0 ? 0 : 2);
			last = canvas.buildMessage(2, 0);
		}
		// Once all 56 rows are played, no open row is left and the selection is -1.
		assertEquals(-1, canvas.selectedMatch);
		assertEquals(39, canvas.skillPoints);
		assertTrue(canvas.rewards[0] && canvas.rewards[7] && canvas.rewards[8]);
		assertEquals("12,0,2,0,2,3,0,7,8", Emulator.tokens(last));
		// Fourteen wins put team 0 top of the table.
		assertEquals(0, canvas.getStandings(false)[0][0]);

		canvas.post(last);
		assertEquals("12", go(canvas));
		assertEquals("0", go(canvas, RIGHT_SOFT));
		assertEquals(canvas.lookupText("M58"), Emulator.shown(canvas));
		assertEquals("n", go(canvas, RIGHT_SOFT));
		// After the season the first label of the league menu changes to text M61.
		assertEquals(canvas.lookupText("M61"), ((String[][][])Emulator.field(TournamentScreen.class, "menuLabels").get(canvas.currentScreen()))[0][0][0]);
		assertEquals("n", go(canvas, FIRE));
		assertEquals(0, canvas.selectedMatch);
		// Fire on that label starts a new season: row 0 is selected again and is unplayed.
		assertEquals(999, canvas.matchTable[0][2]);
		assertEquals("r", go(canvas, FIRE));
	}

	@Test
	public void standingsRankByPointsThenGoalDifference() throws Exception
	{
		TournamentCanvas canvas = Emulator.freshCanvas();
		canvas.setCompetition((byte)1);
		canvas.leagueTeams = new int[] {0, 1, 2, 3, 4, 5, 6, 7};
		// A fixed team order makes the first four rows predictable.
		canvas.buildMatchTable();
		canvas.setRowScore(0, 1, 0);
		canvas.setRowScore(1, 2, 2);
		canvas.setRowScore(2, 0, 3);
		// Rows 0 to 3 score 1–0, 2–2, 0–3 and 1–1.
		canvas.setRowScore(3, 1, 1);
		int[][] table = canvas.getStandings(false);
		int[] order = new int[8];
		for(int i = 0; i < 8; i++) order[i] = table[i][0];
		assertArrayEquals(new int[] {7, 0, 1, 3, 4, 6, 5, 2}, order);
		// Standings columns are team, played, won, drawn, lost, points and goal difference. Teams
		// 7 and 0 both have 3 points, and 7 ranks first on a goal difference of 3 against 1. Drawn
		// teams follow on 1 point, then 5 on -1 and 2 on -3.
		assertArrayEquals(new int[] {7, 1, 1, 0, 0, 3, 3}, table[0]);
		assertArrayEquals(new int[] {0, 1, 1, 0, 0, 3, 1}, table[1]);
		assertArrayEquals(new int[] {1, 1, 0, 1, 0, 1, 0}, table[2]);
		assertArrayEquals(new int[] {2, 1, 0, 0, 1, 0, -3}, table[7]);
	}

	@Test
	public void aNewLeagueHoldsEveryPairingOnceWithTeamZerosMatchFirstOnEachMatchday() throws Exception
	{
		TournamentCanvas canvas = Emulator.freshCanvas();
		canvas.setCompetition((byte)1);
		canvas.newLeague();
		boolean[] seen = new boolean[8];
		for(int i = 0; i < 8; i++) seen[canvas.leagueTeams[i]] = true;
		assertEquals(0, canvas.leagueTeams[0]);
		for(int i = 0; i < 8; i++) assertTrue(seen[i]);
		// 56 rows are the 8 × 7 ordered pairs, so every team meets every other once at home and
		// once away, over 14 matchdays of four rows.
		assertEquals(56, canvas.matchTable.length);
		boolean[][] pairs = new boolean[8][8];
		for(int i = 0; i < 56; i++)
		{
			int[] row = canvas.matchTable[i];
			assertFalse(row[0] == row[1] || pairs[row[0]][row[1]]);
			pairs[row[0]][row[1]] = true;
			// Team 0 plays in the first row of each matchday and in no other row.
			assertEquals(i % 4 == 0, row[0] == 0 || row[1] == 0);
		}
		assertEquals(14, canvas.getFixtures(0).length);
	}
}
