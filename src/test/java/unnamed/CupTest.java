/*
 * Drives the cup through the emulated canvas. It enters a new cup from the menus, looks at its
 * group and fixture screens, and plays whole cups won and lost through Emulator.play. It also
 * calls the bracket, knockout and match simulation methods directly on fixed data. Screens are
 * compared by the state tokens that go returns. newCup is the usual start, and winner reads a
 * played bracket row.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.DOWN;
import static unnamed.Emulator.FIRE;
import static unnamed.Emulator.LEFT;
import static unnamed.Emulator.LEFT_SOFT;
import static unnamed.Emulator.RIGHT;
import static unnamed.Emulator.RIGHT_SOFT;
import static unnamed.Emulator.UP;
import static unnamed.Emulator.go;
import static unnamed.Emulator.play;
import static unnamed.Emulator.shown;

import org.junit.Test;

public class CupTest
{
	/**
	 * The cup menu "2" of a new cup, reached from the main menu of a reset game.
	 */
	static TournamentCanvas newCup() throws Exception
	{
		TournamentCanvas canvas = Emulator.open("a");
		// Clears earlier progress first, so the fires below set up a new cup instead of continuing
		// one left by another test.
		canvas.resetGame(true);
		assertEquals("1", go(canvas, RIGHT, RIGHT, FIRE));
		assertEquals("k", go(canvas, FIRE));
		assertEquals("2", go(canvas, FIRE));
		return canvas;
	}

	static int winner(TournamentCanvas canvas, int row)
	{
		// bracketResult gives 1 when the given team won the row, 0 when it lost and -1 when
		// unplayed, so asking for the home side picks column 0 on a home win and column 1
		// otherwise; for row {0, 5, 1, 1, 3, 4} the home side lost on penalties and team 5 is
		// returned.
		return canvas.bracket[row][canvas.bracketResult(row, canvas.bracket[row][0]) == 1 ? 0 : 1];
	}

	@Test
	public void aNewCupIsSetUpAndASavedOneCanBeContinuedOrReplaced() throws Exception
	{
		TournamentCanvas canvas = newCup();
		assertFalse(canvas.cupOver);
		assertEquals(2, TournamentCanvas.getCompetition());
		// A new cup has 24 group rows, and teamSeeds is a permutation of 0 to 15 with team 0, the
		// user's side in Emulator.play, first.
		assertEquals(24, canvas.bracket.length);
		boolean[] seen = new boolean[16];
		for(int i = 0; i < 16; i++) seen[canvas.teamSeeds[i]] = true;
		for(int i = 0; i < 16; i++) assertTrue(seen[i]);
		assertEquals(0, canvas.teamSeeds[0]);
		go(canvas, LEFT_SOFT);
		assertEquals("1", go(canvas, RIGHT, RIGHT, FIRE));
		// A separately built canvas already loads the same seeds, so a new cup is saved as soon as
		// it is made.
		assertArrayEquals(canvas.teamSeeds, Emulator.freshCanvas().teamSeeds);
		assertEquals("2", go(canvas, FIRE));
		go(canvas, LEFT_SOFT, RIGHT, RIGHT, FIRE);
		// From "1" the second item leads to "s"; the first goes through "k" to a new cup.
		assertEquals("s", go(canvas, DOWN, FIRE));
		assertEquals("k", go(canvas, UP, FIRE));
		int[][] bracket = canvas.bracket;
		assertEquals("2", go(canvas, FIRE));
		// Starting over gives a new bracket array rather than rewriting the old one.
		assertNotSame(bracket, canvas.bracket);
		go(canvas, DOWN, DOWN, FIRE);
	}

	@Test
	public void theCupMenuShowsTheGroupsPageByPageAndTheFixtures() throws Exception
	{
		TournamentCanvas canvas = newCup();
		// Before any match the group standings list all 16 teams exactly in teamSeeds order.
		assertEquals("7", go(canvas, DOWN, DOWN, FIRE));
		Screen screen = canvas.currentScreen();
		int[][] standings = ((TournamentScreen)screen).standings;
		assertEquals(16, standings.length);
		for(int i = 0; i < 16; i++) assertEquals(canvas.teamSeeds[i], standings[i][0]);
		go(canvas, RIGHT);
		assertEquals(4, Emulator.field(TournamentScreen.class, "selectedIndex").getInt(screen));
		go(canvas, LEFT, LEFT);
		// Right moves the selection from 0 to 4, and two lefts go 4 to 0 and then wrap to 12, so
		// the groups page in steps of four.
		assertEquals(12, Emulator.field(TournamentScreen.class, "selectedIndex").getInt(screen));
		assertEquals("2", go(canvas, LEFT_SOFT));
		assertEquals("t", go(canvas, DOWN, DOWN, DOWN, FIRE));
		// Team 0 has three group fixtures, one against each other team of its group.
		assertEquals(3, canvas.getFixtures(0).length);
		assertEquals("2", go(canvas, LEFT_SOFT));
	}

	@Test
	public void aCupIsPlayedThroughTheGroupsAndTheKnockoutToTheTitleAndTheNextCupStartsWithoutItsBonus() throws Exception
	{
		TournamentCanvas canvas = newCup();
		// Cleared so that only the title won below can set these two rewards.
		canvas.rewards[3] = canvas.rewards[9] = false;
		assertEquals("2", play(canvas, 3, 0));
		assertEquals("2", play(canvas, 3, 0));
		// After the third group win the summary leads to "w" rather than back to "2", and the
		// groups are over with the bonus set.
		assertEquals("w", play(canvas, 3, 0));
		assertFalse(canvas.groupPhase);
		assertTrue(canvas.hasBonus);
		assertEquals("10", go(canvas, LEFT_SOFT, RIGHT_SOFT));
		// The knockout bracket has 7 rows: quarter-finals 0 to 3, semi-finals 4 and 5, and the
		// final 6.
		assertEquals(7, canvas.bracket.length);
		// Team 0 plays at home in its first knockout match when it won its group (groupPlace 0),
		// away otherwise.
		assertEquals(0, canvas.bracket[canvas.nextMatch][canvas.groupPlace == 0 ? 0 : 1]);
		assertEquals("2", go(canvas, FIRE));

		assertEquals("2", play(canvas, 3, 0));
		// The winners of rows 0 and 1 fill semi-final row 4, and those of rows 2 and 3 fill row 5,
		// including the quarter-finals the canvas scored itself.
		assertArrayEquals(new int[] {winner(canvas, 0), winner(canvas, 1)}, new int[] {canvas.bracket[4][0], canvas.bracket[4][1]});
		assertArrayEquals(new int[] {winner(canvas, 2), winner(canvas, 3)}, new int[] {canvas.bracket[5][0], canvas.bracket[5][1]});
		assertEquals("7", go(canvas, DOWN, DOWN, FIRE));
		assertEquals("2", go(canvas, LEFT_SOFT));
		assertEquals("2", play(canvas, 3, 0));
		// The final pairs team 0 with the winner of the other semi-final.
		assertArrayEquals(new int[] {0, winner(canvas, 5)}, new int[] {canvas.bracket[6][0], canvas.bracket[6][1]});
		assertEquals("x", play(canvas, 3, 0));
		assertEquals(canvas.lookupText("M60"), shown(canvas));
		assertTrue(canvas.cupOver);
		assertTrue(canvas.rewards[3] && canvas.rewards[9]);
		assertEquals("a", go(canvas, RIGHT_SOFT));

		// the next cup starts without the bonus, and is still without it after a loss and a restart
		assertEquals("1", go(canvas, RIGHT, RIGHT, FIRE));
		assertEquals("k", go(canvas, FIRE));
		assertEquals("2", go(canvas, FIRE));
		// A 0–1 defeat in the first group match still leads back to cup menu "2".
		assertEquals("2", play(canvas, 0, 1));
		assertFalse(Emulator.freshCanvas().hasBonus);
	}

	@Test
	public void aCupLostInTheGroupsEndsEliminatedAndStaysOverAfterARestart() throws Exception
	{
		TournamentCanvas canvas = newCup();
		play(canvas, 0, 3);
		play(canvas, 0, 3);
		// Three 0–3 group defeats end at "v" instead of the knockout.
		assertEquals("v", play(canvas, 0, 3));
		assertTrue(canvas.cupOver);
		assertEquals("z", go(canvas, LEFT_SOFT, RIGHT_SOFT));
		assertEquals(canvas.lookupText("M59"), shown(canvas));
		assertEquals("a", go(canvas, RIGHT_SOFT));
		assertTrue(Emulator.freshCanvas().cupOver);
	}

	@Test
	public void bracketResultsGoByGoalsThenPenalties() throws Exception
	{
		TournamentCanvas canvas = Emulator.freshCanvas();
		// Row columns are home, away, home goals, away goals, home penalties and away penalties,
		// with 999 for unplayed. Row 0 is 1–1 with penalties 3–4, so away team 5 wins. Row 1 is a
		// 2–0 home win for team 2. Row 2 is unplayed and gives -1.
		canvas.bracket = new int[][] {{0, 5, 1, 1, 3, 4}, {2, 3, 2, 0, 999, 999}, {0, 0, 999, 999, 999, 999}};
		assertEquals(0, canvas.bracketResult(0, 0));
		assertEquals(1, canvas.bracketResult(0, 5));
		assertEquals(0, canvas.bracketResult(1, 3));
		assertEquals(1, canvas.bracketResult(1, 2));
		assertEquals(-1, canvas.bracketResult(2, 0));
		assertTrue(canvas.isEliminated(0));
		assertFalse(canvas.isEliminated(5));
		// lastScore is the team's goals in a played row: team 0 scored 1 in row 0 (its row 2 is
		// unplayed), team 3 scored 0 in row 1, and team 9 has no row, giving -1.
		assertEquals(1, canvas.lastScore(0));
		assertEquals(0, canvas.lastScore(3));
		assertEquals(-1, canvas.lastScore(9));
	}

	@Test
	public void afterTheGroupsWinnersMeetRunnersUpAndALostQuarterFinalEndsTheCup() throws Exception
	{
		TournamentCanvas canvas = Emulator.freshCanvas();
		canvas.setCompetition((byte)2);
		canvas.newCup();
		int[] s = canvas.teamSeeds;
		int[][] groups = canvas.bracket;
		// the better seed wins each group match
		for(int row = 0; row < 24; row++)
		{
			// Finds both sides' seed positions; the lower position wins 1–0 without a shoot-out,
			// so each group finishes in seed order.
			int home = 0;
			while(s[home] != groups[row][0]) home++;
			int away = 0;
			while(s[away] != groups[row][1]) away++;
			canvas.setBracketRow(row, home < away ? 1 : 0, home < away ? 0 : 1, 999, 999);
		}
		canvas.setupKnockout();
		// While the groups are still running, setupKnockout leaves the group bracket in place.
		assertSame(groups, canvas.bracket);
		canvas.stage = 3;
		canvas.groupPhase = false;
		canvas.setupKnockout();
		// With groups of four consecutive seeds, the winners are s[0], s[4], s[8] and s[12]; each
		// meets the runner-up of another group, as in s[0] against s[9].
		assertArrayEquals(new int[] {s[0], s[9], 999, 999, 999, 999}, canvas.bracket[0]);
		assertArrayEquals(new int[] {s[1], s[8], 999, 999, 999, 999}, canvas.bracket[1]);
		assertArrayEquals(new int[] {s[4], s[13], 999, 999, 999, 999}, canvas.bracket[2]);
		assertArrayEquals(new int[] {s[5], s[12], 999, 999, 999, 999}, canvas.bracket[3]);
		for(int row = 4; row < 7; row++) assertArrayEquals(new int[] {0, 0, 999, 999, 999, 999}, canvas.bracket[row]);
		// Team 0, as s[0], won its group, so it plays quarter-final row 0.
		assertEquals(0, canvas.groupPlace);
		assertEquals(0, canvas.nextMatch);

		canvas.pickRoute();
		canvas.setBracketScore(0, 2, 999, 999);
		// A 0–2 quarter-final defeat yields the single token "v" and ends the cup.
		assertEquals("v", Emulator.tokens(canvas.buildMessage(0, 2)));
		assertTrue(canvas.cupOver);

		// team 0 second in its group plays the other quarter-final
		canvas.bracket = groups;
		// Row 0 becomes an away win, which puts s[1] top of the first group and team 0 second, so
		// team 0 moves to row 1 against s[8].
		canvas.setBracketRow(0, 0, 1, 999, 999);
		canvas.stage = 3;
		canvas.setupKnockout();
		assertArrayEquals(new int[] {s[1], s[9]}, new int[] {canvas.bracket[0][0], canvas.bracket[0][1]});
		assertArrayEquals(new int[] {0, s[8]}, new int[] {canvas.bracket[1][0], canvas.bracket[1][1]});
		assertEquals(1, canvas.groupPlace);
		assertEquals(1, canvas.nextMatch);
	}

	@Test
	public void simulatedMatchesGiveTheMuchStrongerSideMostChancesAndDrawsGoToPenaltiesOnlyInTheKnockout() throws Exception
	{
		TournamentCanvas canvas = Emulator.freshCanvas();
		// Results are random, so the bounds are checked over 200 draws, and each draw must satisfy
		// all of them.
		for(int i = 0; i < 200; i++)
		{
			int[] league = canvas.simulateMatch(1, 7, true);
			int[] knockout = canvas.simulateMatch(1, 7, false);
			// strength 4 at home to strength 10 has 1 or 2 of the 6 or 7 chances
			int[] underdog = canvas.simulateMatch(8, 1, true);
			// Side 1 against side 7 never scores more than 3 nor concedes more than 2, and side 8
			// at home to side 1 scores at most 2.
			assertTrue(league[0] <= 3 && league[1] <= 2 && knockout[0] <= 3 && knockout[1] <= 2 && underdog[0] <= 2);
			assertEquals(999, league[2]);
			// With the flag false, a draw always gets unequal penalty counts and a decided game
			// leaves them at 999; with it true, they stay at 999.
			if(knockout[0] == knockout[1]) assertNotEquals(knockout[2], knockout[3]);
			else assertEquals(999, knockout[2]);
		}
	}
}
