package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.DOWN;
import static unnamed.Emulator.FIRE;
import static unnamed.Emulator.LEFT;
import static unnamed.Emulator.LEFT_SOFT;
import static unnamed.Emulator.RIGHT;
import static unnamed.Emulator.RIGHT_SOFT;
import static unnamed.Emulator.UP;
import static unnamed.Emulator.field;
import static unnamed.Emulator.go;
import static unnamed.Emulator.press;
import static unnamed.Emulator.step;

import java.lang.reflect.Method;
import java.util.Random;

import org.junit.Test;

public class MatchTest
{
	/**
	 * Runs frames until the match has handed back to the menus, skipping its captions as a player
	 * does; returns the clock the match showed at each frame of play, newline-separated where it
	 * changed.
	 */
	static String playToEnd(TournamentCanvas canvas) throws Exception
	{
		StringBuffer clock = new StringBuffer();
		String shown = "";
		for(int frame = 0; frame < 20000 && !(canvas.currentScreen() instanceof TournamentScreen); frame++)
		{
			if(canvas.currentScreen() instanceof BattleScreen)
			{
				BattleScreen match = (BattleScreen)canvas.currentScreen();
				if(TournamentCanvas.skipLabel.equals(match.rightKeyLabel) && frame % 20 == 0) press(canvas, RIGHT_SOFT);
				if(match.controller != null && !match.controller.timeText.equals(shown)) clock.append(shown = match.controller.timeText).append('\n');
			}
			step(canvas);
		}
		return clock.toString();
	}

	/**
	 * The lineup's OK of the next league or cup match, played to its end; returns the match's
	 * goals, home first.
	 */
	static int[] playNext(TournamentCanvas canvas) throws Exception
	{
		go(canvas, FIRE, RIGHT_SOFT);
		boolean home = canvas.currentRow()[0] == 0;
		press(canvas, RIGHT_SOFT);
		assertTrue(canvas.currentScreen() instanceof BattleScreen);
		String clock = playToEnd(canvas);
		assertTrue(clock, clock.indexOf("\n45:00\n45:01\n") > 0 && clock.endsWith("\n90:00\n"));
		int[] goals = canvas.goals;
		return home ? new int[] {goals[0], goals[1]} : new int[] {goals[1], goals[0]};
	}

	/**
	 * A quick match from the main menu, in play once the kick-off's pass is taken, the draws then
	 * fixed.
	 */
	static BattleScreen kickOff() throws Exception
	{
		TournamentCanvas canvas = Emulator.open("a");
		assertEquals("p", go(canvas, FIRE));
		for(int i = 0; i < 6 && canvas.currentScreen() instanceof TournamentScreen; i++)
		{
			press(canvas, canvas.currentScreen().rightKeyLabel != null ? RIGHT_SOFT : FIRE);
			for(int frame = 0; frame < 20 && canvas.currentScreen() instanceof TournamentScreen; frame++) step(canvas);
		}
		BattleScreen match = (BattleScreen)canvas.currentScreen();
		for(int frame = 0; frame < 1000 && (match.controller.state != 11 || match.ball.state != 6); frame++)
		{
			if(TournamentCanvas.skipLabel.equals(match.rightKeyLabel) && frame % 20 == 0) press(canvas, RIGHT_SOFT);
			step(canvas);
		}
		assertEquals(11, match.controller.state);
		TournamentCanvas.random = new Random(1);
		return match;
	}

	static void give(BattleScreen match, int unit, int[] at)
	{
		match.units[unit].setPosition(at);
		match.ball.holder = (byte)unit;
		match.ball.ownerTeam = match.units[unit].team;
		match.ball.state = 6;
	}

	/**
	 * Every draw of TournamentCanvas.randomInt(100) gives 99, so every roll fails.
	 */
	static void failEveryRoll()
	{
		TournamentCanvas.random = new Random()
		{
			public int nextInt()
			{
				return 99;
			}
		};
	}

	static void frames(BattleScreen match, int count) throws Exception
	{
		for(int frame = 0; frame < count; frame++) step((TournamentCanvas)match.canvas);
	}

	/**
	 * The fouler brings the carrier down, as tryTackle reports it, and play goes on to the set
	 * piece's state, its captions skipped.
	 */
	static void foul(BattleScreen match, int fouler, int fouled, int state) throws Exception
	{
		match.setRestart(fouler, fouled);
		match.foulPending = true;
		for(int frame = 0; frame < 400 && match.controller.state != state; frame++)
		{
			if(TournamentCanvas.skipLabel.equals(match.rightKeyLabel) && frame % 20 == 0) press((TournamentCanvas)match.canvas, RIGHT_SOFT);
			else step((TournamentCanvas)match.canvas);
		}
		assertEquals(state, match.controller.state);
	}

	/**
	 * The user's player is brought down in the box in front of the goal at z 0: the penalty, laid
	 * out for the user to take.
	 */
	static BattleScreen penalty() throws Exception
	{
		BattleScreen match = kickOff();
		int user = field(BattleScreen.class, "focusIndex").getInt(match);
		give(match, user, new int[] {5100, 0, 1500});
		match.units[12].setPosition(new int[] {5150, 0, 1400});
		foul(match, 12, user, 21);
		return match;
	}

	/**
	 * FIRE stops the power gauge once it is inside the window, or past it, FIRE again sets the
	 * aim; returns the Cursor.shotEnd of the kick: 2 saved, 3 a goal, 4 wide or over.
	 */
	static int shoot(BattleScreen match, boolean inWindow) throws Exception
	{
		TournamentCanvas canvas = (TournamentCanvas)match.canvas;
		int window = field(BattleScreen.class, "holdWindow").getInt(match);
		for(int frame = 0; frame < 100; frame++)
		{
			int start = field(BattleScreen.class, "windowStart").getInt(match);
			int power = field(BattleScreen.class, "powerGauge").getInt(match) * 10;
			if(inWindow ? power > start && power <= start + window : power > start + window) break;
			step(canvas);
		}
		press(canvas, FIRE);
		press(canvas, FIRE);
		for(int frame = 0; frame < 200 && match.ball.state != 1 && match.ball.state != 2; frame++) step(canvas);
		return match.ball.shotEnd;
	}

	@Test
	public void leagueAndCupMatchesArePlayedBothHalvesToTheEndAndTheirScoresHandedBack() throws Exception
	{
		TournamentCanvas canvas = LeagueTest.newLeague();
		int[] goals = playNext(canvas);
		assertEquals("n", StartTest.state(canvas.currentScreen()));
		assertArrayEquals(goals, new int[] {canvas.matchTable[0][2], canvas.matchTable[0][3]});
		canvas = CupTest.newCup();
		int row = canvas.nextMatch;
		goals = playNext(canvas);
		assertArrayEquals(goals, new int[] {canvas.bracket[row][2], canvas.bracket[row][3]});
	}

	@Test
	public void theUserControlsTheTeamMateTheKickOffIsPassedTo() throws Exception
	{
		BattleScreen match = kickOff();
		frames(match, 5);
		assertEquals(0, match.ball.ownerTeam);
		assertEquals(match.ball.holder, field(BattleScreen.class, "focusIndex").getInt(match));
		// a taker booked out of the period sits beside the pitch at his spot: 1 and 2 kick off, and
		// the players stay in order of depth
		match.units[0].setPosition(match.units[0].homePosition);
		match.units[0].deactivate();
		match.kickOff((byte)0);
		for(int i = 1; i < 20; i++) assertTrue(match.units[match.zOrder[i - 1]].position[2] <= match.units[match.zOrder[i]].position[2]);
	}

	@Test
	public void aBallOverTheGoalLineBetweenThePostsIsAGoalForTheLastTeamOnItAndTheOtherKicksOff() throws Exception
	{
		BattleScreen match = kickOff();
		TournamentCanvas canvas = (TournamentCanvas)match.canvas;
		give(match, 12, new int[] {5100, 0, 15000});
		match.ball.state = 7;
		match.ball.setPosition(new int[] {5100, 0, 15450});
		frames(match, 1);
		assertEquals(9, match.controller.state);
		assertArrayEquals(new int[] {0, 1}, canvas.goals);
		assertEquals(1, canvas.goalCount);
		assertEquals(1, canvas.goalSides[0]);
		for(int frame = 0; frame < 400 && match.controller.state != 11; frame++) step(canvas);
		assertEquals(0, match.units[match.ball.holder].team);
		assertArrayEquals(new int[] {0, 1}, canvas.goals);
	}

	@Test
	public void aBallOverTheSideLineIsThrownInByTheOtherTeam() throws Exception
	{
		BattleScreen match = kickOff();
		give(match, 11, new int[] {100, 0, 5000});
		match.ball.state = 0;
		match.ball.setPosition(new int[] {-60, 0, 5000});
		frames(match, 1);
		assertEquals(23, match.controller.state);
		frames(match, 100);
		assertEquals(0, match.ball.ownerTeam);
		assertTrue(match.units[match.ball.holder].position[0] <= 0);
		// the user throws; once play goes on, a ball over the other line is out as well
		press((TournamentCanvas)match.canvas, FIRE);
		for(int frame = 0; frame < 300 && match.controller.state != 11; frame++) frames(match, 1);
		frames(match, 30);
		give(match, 11, new int[] {10100, 0, 6000});
		match.ball.state = 0;
		match.ball.setPosition(new int[] {10260, 0, 6000});
		frames(match, 1);
		assertEquals(23, match.controller.state);
	}

	/**
	 * In the pause menu's lineup, FIRE on row a and then on row b below it swaps the two; back, and
	 * play resumes. A throw-in, the next stoppage, applies the lineup, and play goes on.
	 */
	static void substitute(BattleScreen match, int a, int b) throws Exception
	{
		TournamentCanvas canvas = (TournamentCanvas)match.canvas;
		press(canvas, LEFT_SOFT);
		press(canvas, DOWN);
		press(canvas, FIRE);
		assertEquals(32, match.controller.state);
		for(int i = 0; i < 25; i++) press(canvas, UP);
		for(int i = 0; i < a; i++) press(canvas, DOWN);
		press(canvas, FIRE);
		for(int i = a; i < b; i++) press(canvas, DOWN);
		press(canvas, FIRE);
		press(canvas, LEFT_SOFT);
		press(canvas, FIRE);
		frames(match, 30);
		give(match, 11, new int[] {100, 0, 5000});
		match.ball.state = 0;
		match.ball.setPosition(new int[] {-60, 0, 5000});
		for(int frame = 0; frame < 400 && (frame < 2 || match.controller.state != 11); frame++)
		{
			if(frame % 50 == 49) press(canvas, FIRE);
			else step(canvas);
		}
	}

	@Test(timeout = 60000)
	public void aSubstituteTakesThePlaceOfThePlayerHeReplacesAndABookedPlayerTakenOffLetsTheSecondHalfLoad() throws Exception
	{
		BattleScreen match = kickOff();
		TournamentCanvas canvas = (TournamentCanvas)match.canvas;
		String opponent = match.units[16].label;
		// 3, booked as rollFoul reports it, goes off for the last man on the bench, who goes off
		// in turn; the second substitute and 4 then change places
		TournamentCanvas.setBooking(3, 1);
		substitute(match, 3, 21);
		assertEquals(canvas.playerNames[21], match.units[3].label);
		substitute(match, 3, 16);
		substitute(match, 3, 4);
		assertEquals(canvas.playerNames[4], match.units[3].label);
		assertEquals(canvas.playerNames[16], match.units[4].label);
		assertEquals(opponent, match.units[16].label);
		for(int frame = 0; frame < 20000 && canvas.currentScreen() == match; frame++)
		{
			if(TournamentCanvas.skipLabel.equals(match.rightKeyLabel) && frame % 20 == 0) press(canvas, RIGHT_SOFT);
			else step(canvas);
		}
		for(int frame = 0; frame < 100 && canvas.currentScreen() == null; frame++) step(canvas);
		BattleScreen second = (BattleScreen)canvas.currentScreen();
		assertEquals(1, second.period);
		for(int i = 10; i < 20; i++) assertTrue(!second.units[i].disabled);
	}

	@Test
	public void theControlledPlayerWinsTheBallFromACarrierBesideHimOrHeadOnAndAMissAfterAFoulMarksNobody() throws Exception
	{
		BattleScreen match = kickOff();
		int user = Emulator.field(BattleScreen.class, "focusIndex").getInt(match);
		for(int i = 0; i < 20; i++) match.units[i].setPosition(new int[] {1000 * (i % 10), 0, 2000});
		give(match, 11, new int[] {5100, 0, 8000});
		match.units[user].setPosition(new int[] {5100, 0, 8200});
		frames(match, 1);
		assertEquals(user, match.ball.holder);
		assertEquals(0, match.ball.ownerTeam);
		// FIRE 400 in front of a carrier who runs toward x 0, facing him
		give(match, 12, new int[] {5000, 0, 8000});
		match.units[12].direction = match.units[12].heading = 3;
		match.units[user].setPosition(new int[] {4600, 0, 8000});
		match.units[user].direction = 2;
		press((TournamentCanvas)match.canvas, FIRE);
		assertEquals(user, match.ball.holder);
		// a lunge from behind the carrier is a foul; a later miss from in front of him, with every
		// roll failed, leaves him on his feet
		failEveryRoll();
		Method tryTackle = BattleScreen.class.getDeclaredMethod("tryTackle", Unit.class, Unit.class, int.class, int.class, boolean.class);
		tryTackle.setAccessible(true);
		Unit carrier = match.units[user];
		give(match, user, new int[] {5100, 0, 8000});
		carrier.direction = 0;
		match.units[12].setPosition(new int[] {5100, 0, 8400});
		assertEquals(false, tryTackle.invoke(match, match.units[12], carrier, 0, 12, true));
		assertEquals(26, carrier.getState());
		carrier.setState((byte)0);
		int fouls = carrier.counter;
		match.units[13].setPosition(new int[] {5300, 0, 7800});
		match.units[13].direction = 3;
		assertEquals(false, tryTackle.invoke(match, match.units[13], carrier, 0, 13, false));
		TournamentCanvas.random = new Random(1);
		assertEquals(0, carrier.getState());
		assertEquals(fouls, carrier.counter);
	}

	@Test
	public void theUsersPenaltyGoesOnTargetWhenTheGaugeStopsInItsWindowAndOffItPastTheWindow() throws Exception
	{
		BattleScreen match = penalty();
		assertTrue(field(BattleScreen.class, "holdWindow").getInt(match) > 0);
		assertTrue(shoot(match, true) != 4);
		assertEquals(4, shoot(penalty(), false));
	}

	@Test
	public void aPenaltyStoppedBeforeTheWindowIsGatheredByTheKeeper() throws Exception
	{
		BattleScreen match = penalty();
		TournamentCanvas canvas = (TournamentCanvas)match.canvas;
		assertTrue(field(BattleScreen.class, "powerGauge").getInt(match) * 10 <= field(BattleScreen.class, "windowStart").getInt(match));
		press(canvas, FIRE);
		press(canvas, FIRE);
		// the keeper gathers the weak kick and restarts play
		for(int frame = 0; frame < 100 && match.controller.state != 14; frame++) step(canvas);
		assertEquals(14, match.controller.state);
		assertArrayEquals(new int[] {0, 0}, canvas.goals);
	}

	@Test
	public void aPenaltyClearsTheBoxItIsTakenInOfAllButTheTaker() throws Exception
	{
		BattleScreen match = penalty();
		for(int i = 0; i < 20; i++)
		{
			int[] at = match.units[i].position;
			assertTrue(i + " in the box", i == match.getTakerIndex() || at[0] < 2300 || at[0] > 7900 || at[2] > 2975);
		}
	}

	@Test
	public void theUsersKeeperSavesAComputerPenaltyWhereHeDivesTheWayItIsAimed() throws Exception
	{
		BattleScreen match = kickOff();
		TournamentCanvas canvas = (TournamentCanvas)match.canvas;
		for(int i = 0; i < 10; i++) match.units[i].setPosition(new int[] {1000 * i, 0, 9000});
		give(match, 12, new int[] {5100, 0, 13300});
		match.units[5].setPosition(new int[] {5150, 0, 13900});
		foul(match, 5, 12, 21);
		Button keeper = ((Button[])field(BattleScreen.class, "keepers").get(match))[0];
		int aim = field(BattleScreen.class, "aimGauge").getInt(match) / 34 + field(BattleScreen.class, "powerGauge").getInt(match) / 50 * 3;
		// a dive key picks the column; the row is the keeper's guess
		int key = aim % 3 == 0 ? LEFT : aim % 3 == 2 ? RIGHT : FIRE;
		for(int i = 0; i < 20 && keeper.getDiveZone() != aim; i++) press(canvas, key);
		assertEquals(aim, keeper.getDiveZone());
		for(int frame = 0; frame < 200 && match.ball.state != 1 && match.ball.state != 2; frame++) step(canvas);
		assertEquals(2, match.ball.shotEnd);
	}

	@Test
	public void aTapPassesToTheTeamMateTheCarrierFacesAndHeKeepsTheBallTillAnOpponentClosesOnHim() throws Exception
	{
		BattleScreen match = kickOff();
		int user = field(BattleScreen.class, "focusIndex").getInt(match);
		for(int i = 0; i < 20; i++) match.units[i].setPosition(new int[] {1000 * (i % 10), 0, i < 10 ? 13000 : 2000});
		give(match, user, new int[] {5100, 0, 8000});
		int ahead = (user + 1) % 10, behind = (user + 2) % 10;
		match.units[ahead].setPosition(new int[] {5100, 0, 6700});
		match.units[behind].setPosition(new int[] {5100, 0, 9600});
		match.ball.setPosition(new int[] {5100, 0, 7900});
		frames(match, 2);
		press((TournamentCanvas)match.canvas, FIRE);
		frames(match, 40);
		assertEquals(ahead, match.ball.holder);
		// past the 700 ms that a hold outside the shooting zone takes
		Thread.sleep(800);
		frames(match, 5);
		assertEquals(ahead, match.ball.holder);
		assertEquals(6, match.ball.state);
		// an opponent who closes on him wins it back
		int[] at = match.units[ahead].position;
		match.units[12].setPosition(new int[] {at[0], 0, at[2] - 300});
		for(int frame = 0; frame < 100 && match.ball.ownerTeam != 1; frame++) step((TournamentCanvas)match.canvas);
		assertEquals(1, match.ball.ownerTeam);
	}

	@Test
	public void aHoldInTheShootingZoneShootsOverTheTargetAfterASecond() throws Exception
	{
		BattleScreen match = kickOff();
		TournamentCanvas canvas = (TournamentCanvas)match.canvas;
		int user = field(BattleScreen.class, "focusIndex").getInt(match);
		for(int i = 0; i < 20; i++) match.units[i].setPosition(new int[] {1000 * (i % 10), 0, i < 10 ? 13000 : 9000});
		give(match, user, new int[] {5100, 0, 3000});
		match.ball.setPosition(new int[] {5100, 0, 2900});
		frames(match, 2);
		canvas.keyPressed(FIRE);
		frames(match, 2);
		Thread.sleep(1100);
		for(int frame = 0; frame < 100 && match.ball.state != 1 && match.ball.state != 2; frame++) step(canvas);
		assertEquals(4, match.ball.shotEnd);
		canvas.keyReleased(FIRE);
	}

	@Test
	public void aKeepersThrowThatGoesAstrayIsRunForAndPlayGoesOn() throws Exception
	{
		BattleScreen match = kickOff();
		TournamentCanvas canvas = (TournamentCanvas)match.canvas;
		int user = field(BattleScreen.class, "focusIndex").getInt(match);
		// the user's shot goes wide of the far post: the computer's keeper restarts play
		give(match, user, new int[] {8000, 0, 400});
		match.ball.state = 7;
		match.ball.setPosition(new int[] {8000, 0, -60});
		for(int frame = 0; frame < 400 && match.controller.state != 14; frame++) step(canvas);
		assertEquals(14, match.controller.state);
		// every roll fails: his kick-out goes astray
		failEveryRoll();
		for(int frame = 0; frame < 10 && match.controller.state == 14; frame++) step(canvas);
		TournamentCanvas.random = new Random(1);
		assertEquals(11, match.controller.state);
		assertTrue(!match.ball.followTarget);
		for(int frame = 0; frame < 100 && match.ball.moving; frame++) step(canvas);
		// his team's nearest player runs for the ball where it came to rest, and takes it
		int nearest = 10;
		for(int i = 10; i < 20; i++) if(match.ball.distanceSquared(match.units[i].position, match.ball.position) < match.ball.distanceSquared(match.units[nearest].position, match.ball.position)) nearest = i;
		int before = match.ball.distanceSquared(match.units[nearest].position, match.ball.position);
		frames(match, 10);
		assertTrue(match.ball.distanceSquared(match.units[nearest].position, match.ball.position) < before);
		for(int frame = 0; frame < 400 && match.ball.state != 6; frame++) step(canvas);
		assertEquals(6, match.ball.state);
	}
}
