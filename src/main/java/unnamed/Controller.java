package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The match's state machine, clock and script of paint steps: BattleScreen.controller.
 * <p>
 * One screen plays one period, TournamentCanvas.period: 0 and 1 the halves, 2 and 3 extra time, 4
 * and 5 the shoot-out (its first five rounds, then sudden death), 6 to 9 the special modes (states
 * 37 to 40). A period opens with its script (the pre-match pages and the walk-on before the first
 * half, a short walk-on before the others), the intro and the kick-off; it ends when its time is
 * up with the ball in play, with the summary pages. Then the next period is opened through
 * TournamentCanvas.buildMessage, or, when the match is over, the score goes to the league or the
 * cup and the result back to the menus.
 * <p>
 * A script is a list of paint steps drawn by BattleScreen.paintStep; each one calls complete()
 * when it ends, and after the last one the controller calls BattleScreen back for what follows
 * (kick-off, set piece, throw-in, the end).
 */
public final class Controller
{
	/**
	 * Penalty taker's spot by the team that gave the penalty away (getOffender().team): team 0
	 * guards the goal at z 15400, team 1 the goal at z 0. The taker stands 300 behind the ball.
	 */
	public static int[][] penaltyTakerSpots = {{5100, 0, 13500}, {5100, 0, 1900}};
	/** The penalty spot in front of each team's goal, 1600 out from its line. */
	public static int[][] penaltySpots = {{5100, 0, 13800}, {5100, 0, 1600}};
	/** Depth of the view the pre-match fade opens on: the centre spot. */
	public static int openingViewZ = 7700;
	public byte state;
	public boolean started;
	public boolean paused;
	public boolean keyHeld;
	public String goalMinute;
	public String timeText;
	public String altText = "";
	public int turn;

	/** What follows a script. */
	private static final int INTRO = 1;
	private static final int KICK_OFF = 2;
	private static final int PENALTY = 3;
	private static final int FREE_KICK = 4;
	private static final int RESTART = 5;
	private static final int THROW_IN = 6;
	private static final int NEXT_KICK = 7;
	private static final int FINISH = 8;
	private static final int FREEZE = 9;
	/** Summary, the two lineups, fade out and in, and the walk-on. */
	private static final byte[] PRE_MATCH = {0, 10, 15, 3, 2, 25};
	/** Banners and practice steps of the four special modes, states 37 to 40. */
	private static final byte[][] TRAINING = {{40, 41, 42, 43, 44}, {50, 51, 52}, {60, 61, 62, 63, 64, 65}, {70, 71, 72, 73, 74, 75}};
	/** The practice steps: they draw nothing and end when the exercise is done or skipped. */
	private static final byte[] PRACTICE = {41, 43, 51, 62, 64, 72, 74};
	/** Game seconds at which each period starts; the shoot-out shows the end of extra time. */
	private static final int[] PERIOD_START = {0, 2700, 5400, 6300, 7200};
	/** Ticks of a corner's dead ball before it is laid out. */
	private static final int CORNER_WAIT = 20;

	private BattleScreen screen;
	private TournamentCanvas canvas;
	/** The period this screen plays (TournamentCanvas.period at load). */
	private final int period;
	/** Ticks a half lasts: 90, 180 or 270 seconds for a 3, 6 or 9 minute match. */
	private final int halfTicks;
	/** Ticks played in this period. */
	private int clock;
	private boolean timeUp;
	private boolean over;
	private boolean lastPeriod;
	private byte[] script;
	private int index;
	private int step = -1;
	private int after;
	/** The last step completed: the action after the script runs in the next update. */
	private boolean ending;
	private int kickTeam;
	private int seenState = -1;
	private int stateTicks;
	private int seenTurn = -1;
	/** FIRE counts as held again only after it was released. */
	private boolean fireLock;
	/** The score when the shoot-out began: the goals of the match, level. */
	private final int[] startGoals = new int[2];

	public Controller(BattleScreen screen, byte duration)
	{
		this.screen = screen;
		canvas = (TournamentCanvas) screen.canvas;
		period = screen.period;
		halfTicks = 1800 * (duration + 1);
		startGoals[0] = canvas.goals[0];
		startGoals[1] = canvas.goals[1];
		updateClock();
	}

	/**
	 * Starts the period's script, once.
	 */
	public final void start()
	{
		if(started)
		{
			return;
		}
		started = true;
		if(period == 0)
		{
			begin(1, PRE_MATCH, INTRO);
			screen.updateSoftKeys();
		}
		else if(period <= 5)
		{
			// the walk-on; BattleScreen goes on to 30, or to the shoot-out states
			state = 29;
			if(period >= 4)
			{
				// the HUD and the arrows read the taker from the first shoot-out tick, one tick
				// before runShootOutKick pairs the first one (unit 0, against team 1) itself
				screen.setRestart(10, 0);
			}
		}
		else
		{
			begin(31 + period, TRAINING[period - 6], FREEZE);
			screen.setSoftKeys(null, TournamentCanvas.skipLabel);
			screen.startExercise(state);
		}
	}

	public final void setState(byte state)
	{
		this.state = state;
	}

	/**
	 * The step being drawn, the practice step of a special mode, or in the shoot-out the turn's
	 * step: 33 the home side's taker, 34 the away side's, 35 the check for a winner. -1 for none.
	 */
	public final int getStep()
	{
		if(script == null && (state == 42 || state == 43))
		{
			if(state == 42 ? turn > 10 : turn >= 2)
			{
				return 35;
			}
			return turn == 0 || (state == 42 && turn % 2 == 1) ? 33 : 34;
		}
		return step;
	}

	/**
	 * The step drawn ended: the next one follows, and after the last the script's action.
	 */
	public final void complete()
	{
		if(script == null || ending)
		{
			return;
		}
		if(++index < script.length)
		{
			step = script[index];
		}
		else
		{
			step = -1;
			ending = true;
		}
	}

	/**
	 * Once a tick while the match runs: keys, the script's action, the clock, and the calls back for
	 * restarts.
	 */
	public final void update()
	{
		if(paused)
		{
			return;
		}
		boolean fire = (canvas.getKeyStates() & GameCanvas.FIRE_PRESSED) != 0;
		if(!fire)
		{
			fireLock = false;
		}
		keyHeld = fire && !fireLock;
		if(state != seenState)
		{
			seenState = state;
			stateTicks = 0;
		}
		else
		{
			stateTicks++;
		}
		if(ending)
		{
			ending = false;
			script = null;
			if(act(after))
			{
				return;
			}
		}
		if(script != null)
		{
			return;
		}
		if(period <= 3 && state != 29 && state != 30 && !timeUp)
		{
			clock++;
			updateClock();
		}
		switch(state)
		{
			case 4:
			case 30:
				act(INTRO);
				break;
			case 8:
			case 9:
			case 36:
				if(period == 4 || period == 5)
				{
					begin(state, new byte[] {11}, NEXT_KICK);
				}
				else if(state == 36)
				{
					// an own goal: the side credited with it (ball.side) does not kick off
					kickTeam = screen.ball.side == 0 ? 1 : 0;
					begin(state, new byte[] {11, 36}, KICK_OFF);
				}
				else
				{
					kickTeam = state == 8 ? 1 : 0;
					begin(state, new byte[] {11, (byte) (state == 8 ? 17 : 18), 36}, KICK_OFF);
				}
				break;
			case 10:
			case 19:
				over = true;
				lastPeriod = true;
				begin(1, endScript(), FINISH);
				break;
			case 11:
				if(screen.foulPending)
				{
					// a foul (getOffender on getTaker): a penalty in the box, a free kick with a
					// wall near it, elsewhere a free kick from the fouler's spot
					screen.clearFoulPending();
					if(screen.getTakerIndex() == -1)
					{
						// a tackle later in the same tick won the ball and cleared the pair: play on
						break;
					}
					byte next = screen.classifyFoulArea();
					if(next == 11)
					{
						screen.offenderIndex = screen.getOffenderIndex();
						begin(22, new byte[] {6}, RESTART);
					}
					else
					{
						begin(next, new byte[] {6, (byte) (next == 6 ? 21 : 20)}, next == 6 ? PENALTY : FREE_KICK);
					}
					break;
				}
				if(timeUp && (screen.ball.state == 6 || screen.ball.isFree()))
				{
					lastPeriod = isLastPeriod();
					over = true;
					screen.playSound((byte) 6, false);
					begin(1, endScript(), FINISH);
				}
				break;
			case 22:
				begin(22, new byte[] {22}, RESTART);
				break;
			case 23:
				begin(23, new byte[] {23}, THROW_IN);
				break;
			case 26:
				if(stateTicks >= CORNER_WAIT)
				{
					screen.setUpSetPiece();
				}
				break;
			case 42:
			case 43:
				// a new turn lays its taker out from the start
				if(turn != seenTurn)
				{
					seenTurn = turn;
					screen.resetPhase();
				}
				break;
			case 44:
				// the keeper has the ball: BattleScreen counts down to his distribution
				state = 24;
				break;
		}
	}

	public final void paint(Graphics g)
	{
		if(step >= 0)
		{
			int value = 0;
			if(step == 10)
			{
				value = canvas.currentRow()[0];
			}
			else if(step == 15)
			{
				value = canvas.currentRow()[1];
			}
			screen.paintStep(g, (byte) step, value);
		}
	}

	public final void togglePause()
	{
		paused = !paused;
	}

	/**
	 * The special modes' continue key: the exercise is skipped and the next one set up.
	 */
	public final void proceed()
	{
		if(isPractice())
		{
			screen.setSoftKeys(null, TournamentCanvas.skipLabel);
			index++;
			step = script[index];
			screen.startExercise(state);
		}
	}

	/**
	 * Forgets FIRE held until it is released. In the passing and defending modes (39, 40) it also
	 * ends the exercise just done.
	 */
	public final void clearKeys()
	{
		keyHeld = false;
		fireLock = true;
		if((state == 39 || state == 40) && isPractice())
		{
			index++;
			step = script[index];
		}
	}

	/**
	 * The shooting and free kick modes (37, 38): the exercise is done, its banner follows.
	 */
	public final void endExercise()
	{
		if((state == 37 || state == 38) && isPractice())
		{
			index++;
			step = script[index];
		}
	}

	/**
	 * The time is up and play goes on until the ball is held or at rest.
	 */
	public final boolean isBlinking()
	{
		return timeUp && !over;
	}

	public final boolean isMatchEnded()
	{
		return over;
	}

	/**
	 * No period follows this one: the second half unless a cup knockout match is level, the second
	 * half of extra time unless level, and the shoot-out.
	 */
	public final boolean isLastPeriod()
	{
		if(over)
		{
			return lastPeriod;
		}
		boolean level = canvas.goals[0] == canvas.goals[1];
		switch(period)
		{
			case 1:
				return !level || !canvas.isKnockoutPhase();
			case 3:
				return !level;
			default:
				return period >= 4;
		}
	}

	public final void dispose()
	{
		script = null;
		screen = null;
		canvas = null;
	}

	private boolean isPractice()
	{
		if(script != null && !ending)
		{
			for(int i = 0; i < PRACTICE.length; i++)
			{
				if(PRACTICE[i] == step)
				{
					return true;
				}
			}
		}
		return false;
	}

	private void begin(int newState, byte[] steps, int action)
	{
		state = (byte) newState;
		script = steps;
		index = 0;
		step = steps[0];
		after = action;
		ending = false;
		screen.resetPhase();
	}

	/**
	 * The summary with the score, the scorers, the result or the half-time score, and the final
	 * banner (shown only when the match is over).
	 */
	private byte[] endScript()
	{
		return new byte[] {3, 36, 2, 16, 13, (byte) (lastPeriod ? 14 : 30), 32};
	}

	/**
	 * Runs what follows a script; true when the screen is gone.
	 */
	private boolean act(int action)
	{
		switch(action)
		{
			case INTRO:
				kickTeam = period % 2;
				begin(4, new byte[] {(byte) (period == 0 ? 4 : 5)}, KICK_OFF);
				break;
			case KICK_OFF:
				screen.kickOff((byte) kickTeam);
				state = 13;
				break;
			case PENALTY:
				screen.setUpSetPiece();
				screen.focusTaker();
				screen.startPenalty();
				break;
			case FREE_KICK:
				screen.setUpSetPiece();
				screen.focusTaker();
				screen.startFreeKick();
				break;
			case RESTART:
				screen.restartFrom(screen.offenderIndex);
				break;
			case THROW_IN:
				screen.startThrowIn();
				break;
			case NEXT_KICK:
				state = (byte) (screen.period == 5 ? 43 : 42);
				screen.incrementTurnCount();
				break;
			case FINISH:
				finish();
				return true;
			case FREEZE:
				state = 41;
				break;
		}
		return false;
	}

	/**
	 * The period is over: the next one is opened, or the score goes to the league or the cup and
	 * the result back to the menus. The screen is removed.
	 */
	private void finish()
	{
		int[] goals = canvas.goals;
		if(lastPeriod)
		{
			boolean home = canvas.currentRow()[0] == 0;
			if(TournamentCanvas.getCompetition() == 1)
			{
				canvas.setMatchScore(goals[home ? 0 : 1], goals[home ? 1 : 0]);
			}
			else if(TournamentCanvas.getCompetition() == 2)
			{
				int[] pens = {999, 999};
				int[] match = goals;
				if(period >= 4)
				{
					pens = new int[] {goals[0] - startGoals[0], goals[1] - startGoals[1]};
					match = startGoals;
				}
				canvas.setBracketScore(match[home ? 0 : 1], match[home ? 1 : 0], pens[home ? 0 : 1], pens[home ? 1 : 0]);
			}
			canvas.resetPeriod();
		}
		else
		{
			canvas.nextPeriod();
		}
		BaseCanvas owner = canvas;
		String id = screen.screenId;
		owner.post(canvas.buildMessage(goals[0], goals[1]));
		owner.removeScreen(id);
	}

	/**
	 * The clock of the period as minutes and seconds, and the minute a goal is put down at.
	 */
	private void updateClock()
	{
		if(period > 5)
		{
			timeText = "";
			goalMinute = "";
			return;
		}
		int length = period < 2 ? 2700 : 900;
		int ticks = period < 2 ? halfTicks : halfTicks / 3;
		int seconds = PERIOD_START[period];
		if(period <= 3)
		{
			if(clock >= ticks)
			{
				clock = ticks;
				timeUp = true;
			}
			seconds += clock * length / ticks;
		}
		int minutes = seconds / 60;
		timeText = new StringBuffer().append(minutes).append(seconds % 60 < 10 ? ":0" : ":").append(seconds % 60).toString();
		goalMinute = new StringBuffer().append(Math.max(1, Math.min(minutes + 1, (PERIOD_START[Math.min(period + 1, 4)]) / 60))).append("'").toString();
	}
}
