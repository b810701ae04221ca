package unnamed;

/**
 * A goalkeeper: BattleScreen.keepers[team], on the line of the goal his team defends (team 0 at z
 * 15150, team 1 at z 250). He shuffles across his goal with the ball and, while a shot comes at
 * it, goes for where the ball will cross the line: a saved shot (Cursor.shotEnd 2) is caught (state
 * 1 low, 2 high), on a goal (shotEnd 3) he dives in vain (5 to the left, 6 to the right). A kick
 * of the other team's that comes into his reach he gathers, as a save. In a penalty the user picks
 * his dive with pressDiveKey (bits 0..3 of diveKeys).
 * <p>
 * States: 0 on his line, 1/2 caught, 5/6/10 dived, 7 holding the ball for a restart, 11 the long
 * kick-out and 12 the short throw of his distribution.
 */
public final class Button extends Unit
{
	/** x of the dive zones left, centre and right (the columns of BattleScreen.shotTargets). */
	private static final int[] ZONE_X = {
		4500, 5100, 5700
	};
	private static final int PACE = 45;
	private static final int DIVE = 110;
	/** How near the ball must come (along z, across x) for him to catch it or dive. */
	private static final int REACH_Z = 600;
	private static final int REACH_X = 800;
	public short diveKeys;
	public boolean facingShot;
	public boolean distributed;
	private final BattleScreen screen;
	private final int[] previousBall;

	public Button(BattleScreen screen, int[] position, byte side, int team, int[] stats, String label)
	{
		super(position, (byte)0, side, null, null, stats, label, null);
		this.screen = screen;
		this.team = (byte)team;
		previousBall = new int[3];
	}

	/**
	 * The user's dive buttons in a penalty: 0 up, 1 down (the row), 2 right, 3 left.
	 */
	public final void pressDiveKey(byte key, int keyStates, boolean down)
	{
		if(down)
		{
			diveKeys |= 1 << key;
		}
		else
		{
			diveKeys &= ~(1 << key);
		}
	}

	/**
	 * The shot zone the pressed buttons cover (0..2 upper row left to right, 3..5 lower); with
	 * none pressed the keeper stays in the middle (1).
	 */
	public final int getDiveZone()
	{
		int column = (diveKeys & 4) != 0 ? 2 : (diveKeys & 8) != 0 ? 0 : 1;
		return (diveKeys & 2) != 0 ? column + 3 : column;
	}

	/**
	 * Each frame of open play: reacts while a shot of the other team is on, else keeps his place.
	 */
	public final void keepGoal(boolean shotOn)
	{
		guard(screen.ball.position, shotOn && screen.ball.side != team);
	}

	/**
	 * Each frame of a shoot-out turn: follows the ball, and reacts to the kick.
	 */
	public final void track(int[] ball)
	{
		Cursor cursor = screen.ball;
		guard(ball, (cursor.shotActive || cursor.state == 1 || cursor.state == 2) && cursor.side != team);
	}

	/**
	 * On his line, standing, no dive chosen.
	 */
	public final void reset()
	{
		super.reset();
		diveKeys = 0;
		facingShot = false;
		distributed = false;
	}

	/**
	 * After a set piece is laid out: no step pending, facing the play.
	 */
	public final void refresh()
	{
		moving = false;
		direction = attackDirection();
	}

	private void guard(int[] ball, boolean shot)
	{
		int x;
		if(shot)
		{
			facingShot = true;
			// Where the ball's last step carries it across the line.
			x = ball[0];
			int dz = ball[2] - previousBall[2];
			if(dz != 0 && (homePosition[2] - ball[2]) / dz > 0)
			{
				x += (ball[0] - previousBall[0]) * ((homePosition[2] - ball[2]) / dz);
			}
			if(diveKeys != 0)
			{
				x = ZONE_X[getDiveZone() % 3];
			}
		}
		else
		{
			x = BattleScreen.pitchSize[0] / 2 + (ball[0] - BattleScreen.pitchSize[0] / 2) / 4;
		}
		int goalHalf = BattleScreen.goalAreaSize[0] / 2 - 150;
		x = Math.max(BattleScreen.pitchSize[0] / 2 - goalHalf, Math.min(BattleScreen.pitchSize[0] / 2 + goalHalf, x));
		if(state == 0 || shot)
		{
			int step = shot ? DIVE : PACE;
			setCoordinate(0, position[0] + Math.max(-step, Math.min(step, x - position[0])));
			setCoordinate(2, position[2] + Math.max(-PACE, Math.min(PACE, homePosition[2] - position[2])));
		}
		stateTicks++;
		if(shot && state == 0 && Math.abs(ball[2] - position[2]) < REACH_Z && Math.abs(ball[0] - position[0]) < REACH_X)
		{
			if(screen.ball.shotEnd == 2)
			{
				setState(ball[1] > 200 ? (byte)2 : 1);
			}
			else if(screen.ball.shotEnd == 3)
			{
				setState(ball[0] < position[0] ? (byte)5 : 6);
			}
		}
		else if(!shot && state == 0 && gathers(ball))
		{
			// A kick of the other team's that comes to him: he gathers it, and restarts play as
			// after a save.
			setState(ball[1] > 200 ? (byte)2 : 1);
			screen.ball.state = 8;
			screen.ball.deadBallKind = 2;
			screen.ball.restartPending = true;
			screen.ball.side = (byte)(1 - team);
		}
		else if(!shot && state != 0 && stateTicks > 30)
		{
			// Play has gone on: back to his line.
			setState((byte)0);
		}
		System.arraycopy(ball, 0, previousBall, 0, 3);
	}

	/**
	 * The ball is a kick (no receiver) of a player of the other team, and in his reach.
	 */
	private boolean gathers(int[] ball)
	{
		Cursor cursor = screen.ball;
		return cursor.state == 7 && cursor.receiver == -1 && cursor.holder != -1 && screen.units[cursor.holder].team != team && Math.abs(ball[2] - position[2]) < REACH_Z && Math.abs(ball[0] - position[0]) < REACH_X;
	}
}
