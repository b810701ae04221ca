package unnamed;

/**
 * The ball's flight: BattleScreen.ballFlight, handed to the Cursor. Despite its name it makes the
 * paths the ball follows, one tick at a time: from where the ball is to a target point, straight
 * or in an arc, ending on the target. A target that moves (a receiver's position array) is
 * followed, so the ball ends at his feet.
 */
public final class Camera
{
	/** The canvas ticks every 50 ms; arcTo's duration is in milliseconds. */
	private static final int TICK_MS = 50;
	/** 1 while a path runs; BattleScreen writes 0 to leave the ball where it is. */
	public int mode;
	/** The path is a shot at goal (the Cursor then marks the shot as on). */
	boolean shot;
	/** A path was made that the Cursor has not taken up yet. */
	boolean fresh;
	private final int[] start = new int[3];
	private int[] end;
	private int ticks;
	private int tick;
	/** Height the arc adds at the middle of the path. */
	private int apex;
	/** Sideways bend (x) the path adds at its middle. */
	private int curl;

	public Camera()
	{
	}

	/**
	 * A path from from to to at speed board units a tick; a lofted path rises a fifth of its
	 * length at the middle.
	 */
	public final void flyTo(int[] from, int[] to, int speed, boolean lofted, boolean shot)
	{
		int length = length(from, to);
		begin(from, to, length / speed, lofted ? length / 5 : 0, 0, shot);
	}

	/**
	 * A lofted shot: the path takes duration ms (and no less than its length at speed a tick),
	 * rises height at the middle and bends sideways by spin.
	 */
	public final void arcTo(int[] from, int[] to, int duration, int height, boolean lofted, int spin, int speed)
	{
		int length = length(from, to);
		begin(from, to, Math.max(duration / TICK_MS, length / speed), height + (lofted ? length / 5 : 0), spin, true);
	}

	/**
	 * Moves point one tick along the path: 0 when no path runs (none, ended, or mode set to 0), 1
	 * when it moved, 2 when it moved onto the end of the path.
	 */
	final int step(int[] point)
	{
		if(mode != 1 || end == null || tick >= ticks)
		{
			mode = 0;
			return 0;
		}
		tick++;
		for(int i = 0; i < 3; i++)
		{
			point[i] = start[i] + (end[i] - start[i]) * tick / ticks;
		}
		// 4t(1 - t) of the path: 0 at both ends, the whole apex and curl at the middle.
		int bend = 4 * tick * (ticks - tick);
		point[1] += apex * bend / (ticks * ticks);
		point[0] += curl * bend / (ticks * ticks);
		if(tick < ticks)
		{
			return 1;
		}
		mode = 0;
		return 2;
	}

	public final void dispose()
	{
		end = null;
		mode = 0;
	}

	private void begin(int[] from, int[] to, int pathTicks, int height, int bend, boolean isShot)
	{
		System.arraycopy(from, 0, start, 0, 3);
		end = to;
		// Two ticks at the least: a kicked ball is still in flight on the tick after the kick. The
		// first tick of play after the kick-off reads it so, and picks the user's player beside the
		// kicker: the one the pass goes to.
		ticks = Math.max(2, pathTicks);
		tick = 0;
		apex = height;
		curl = bend;
		shot = isShot;
		fresh = true;
		mode = 1;
	}

	private static int length(int[] from, int[] to)
	{
		double dx = to[0] - from[0];
		double dz = to[2] - from[2];
		return (int) Math.sqrt(dx * dx + dz * dz);
	}
}
