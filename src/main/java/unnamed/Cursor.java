package unnamed;

/**
 * The ball: BattleScreen.ball. It keeps the ball's point {x, height, z} on the pitch, who holds
 * it (holder, the last kicker while it flies), the team in possession (ownerTeam, -1 loose) and
 * the team that touched it last (side), and moves it along the paths the Camera makes, one step
 * each tick in refresh: shots (state 1 lofted, 2 straight) and passes and kicks (state 7).
 * BattleScreen writes state, holder, ownerTeam, side and the flags too, and the ball follows them.
 * <p>
 * A shot ends on its target as its shotEnd says: a goal puts the ball in the net (state 8,
 * deadBallKind 3), a save or a miss leaves it dead for the keeper's restart (state 8, deadBallKind
 * 2 or 4), and a lofted shot that is saved is palmed over the line (deadBallKind 5, a corner). A
 * pass ends at its receiver's feet; a kick, or a pass gone astray, comes to rest where it ends,
 * for the first player to reach it.
 */
public final class Cursor
{
	/** Length of the offsets below: how far in front of a player's feet the ball sits. */
	private static final int FEET = 80;
	/**
	 * The ball's offset from a player's feet for each direction: 0 toward -z, 1 toward +z, 2 toward
	 * +x, 3 toward -x.
	 */
	public static final int[][] directionOffsets = {{0, 0, -FEET}, {0, 0, FEET}, {FEET, 0, 0}, {-FEET, 0, 0}};
	/**
	 * A pass ends at its receiver's feet, where he takes it (BattleScreen's pickup takes it first
	 * when it passes within 150 of him at a height of 50 or lower).
	 */
	private static final int CATCH = 150;
	private static final int LOW = 50;
	private static final int PASS_SPEED = 300;
	private static final int KICK_SPEED = 300;
	/** A tap kicks the ball 2000 ahead along the ground, a held kick 5000 in an arc. */
	private static final int SHORT_KICK = 2000;
	private static final int LONG_KICK = 5000;
	/** A pass gone astray lands 500 to 1500 off its receiver on each axis. */
	private static final int STRAY = 500;
	/** A throw-in leaves the taker's hands at this height; its speed grows with his power. */
	private static final int HANDS = 200;
	private static final int THROW_SPEED = 150;
	/** Height of the crossbar: a ball over the line between the posts and below it is a goal. */
	private static final int CROSSBAR = 500;
	/** How far behind the line a goal or a palmed ball ends. */
	private static final int NET = 150;
	private static final int PALM = 600;
	private static final int PALM_SPEED = 200;
	/** spin is the holder's distance from the centre line over this: the ball bends inward. */
	private static final int SPIN_SCALE = 10;
	public int[] position;
	/** Half width and half length of the ball for the pickup overlap test. */
	public int[] size = {45, 45};
	public byte state;
	public byte holder = -1;
	public byte ownerTeam = -1;
	public byte side;
	public int receiver = -1;
	public byte deadBallKind;
	public byte shotEnd;
	public int spin;
	public int moveTicks;
	public boolean locked;
	public boolean restartPending;
	public boolean flagged;
	public boolean markerVisible = true;
	public boolean deflection;
	public boolean holding;
	public boolean shotActive;
	public boolean bouncing;
	public boolean lofted;
	public boolean moving;
	public boolean needsUpdate;
	public boolean active;
	public boolean followTarget;
	private Camera camera;
	/** The players, as refresh last got them. */
	private Unit[] players;
	/** The pass is meant for receiver, who takes it when it reaches him. */
	private boolean delivering;
	/**
	 * Where the ball is kicked or passed (its speed and whether it is lofted): the flight starts
	 * when BattleScreen lets the ball go (state 7), so the kick-off pass waits for the whistle.
	 */
	private int[] aim;
	private int aimSpeed;
	private boolean aimArc;
	private int throwPower;
	/** BattleScreen.frameCounter of the last step: the ball moves once a tick. */
	private int stepFrame = Integer.MIN_VALUE;

	public Cursor(int[] start, Camera camera)
	{
		position = new int[3];
		System.arraycopy(start, 0, position, 0, 3);
		this.camera = camera;
	}

	/**
	 * Squared distance on the ground (height ignored), at most Integer.MAX_VALUE.
	 */
	public final int distanceSquared(int[] a, int[] b)
	{
		long dx = a[0] - b[0];
		long dz = a[2] - b[2];
		return (int) Math.min(Integer.MAX_VALUE, dx * dx + dz * dz);
	}

	/**
	 * Puts the ball at the point, still.
	 */
	public final void setPosition(int[] point)
	{
		System.arraycopy(point, 0, position, 0, 3);
		stop();
	}

	/**
	 * A tackle won at close range: the ball stays still at the tackler's position.
	 */
	public final void lockPosition(int[] point)
	{
		setPosition(point);
		locked = true;
	}

	/**
	 * The held ball (state 6) at the holder's feet, in front of him in direction heading. The
	 * holder dribbles it, and a kick of his bends toward the centre line.
	 */
	public final void attachTo(int[] feet, byte heading, int unitState)
	{
		if(state != 6)
		{
			return;
		}
		position[0] = feet[0] + directionOffsets[heading][0];
		position[1] = 0;
		position[2] = feet[2] + directionOffsets[heading][2];
		holding = true;
		spin = (BattleScreen.pitchSize[0] / 2 - position[0]) / SPIN_SCALE;
	}

	/**
	 * Passes to the receiver: along the ground when he waits for it (receiving), in an arc when he
	 * runs to it from afar. It follows him and he takes it at his feet; a mistake sends it 500 to
	 * 1500 off him on each axis, where it comes to rest.
	 */
	public final void kick(Unit target, int receiverIndex, boolean receiving, boolean mistake)
	{
		receiver = receiverIndex;
		followTarget = !mistake;
		delivering = !mistake;
		int[] point = target.position;
		if(mistake)
		{
			// Kept between the end lines: a stray pass may cross a touch line, not the goal line.
			point = new int[] {point[0] + stray(), 0, Math.max(0, Math.min(BattleScreen.pitchSize[1], point[2] + stray()))};
		}
		setAim(point, PASS_SPEED, !receiving);
	}

	/**
	 * A kick of the player standing at from in direction 0..3 (see directionOffsets), with no
	 * receiver: the kicker becomes the holder (last touch) and nobody owns the ball. tap kicks it
	 * short along the ground, otherwise long in an arc; deflected is a ball that came off a player
	 * and pops up (the deflection flag).
	 */
	public final void kick(int[] from, byte direction, boolean tap, boolean deflected)
	{
		for(int i = 0; players != null && i < players.length; i++)
		{
			if(players[i].position == from)
			{
				holder = (byte) i;
			}
		}
		ownerTeam = -1;
		receiver = -1;
		delivering = false;
		followTarget = false;
		shotActive = false;
		deflection = deflected;
		int reach = tap ? SHORT_KICK : LONG_KICK;
		setAim(new int[] {position[0] + directionOffsets[direction][0] * reach / FEET, 0, position[2] + directionOffsets[direction][2] * reach / FEET}, KICK_SPEED, deflected || !tap);
	}

	/**
	 * The throw-in after launch: to the receiver's feet, in an arc, the faster the stronger the
	 * taker.
	 */
	public final void passTo(int[] target, int receiverIndex)
	{
		receiver = receiverIndex;
		followTarget = true;
		delivering = true;
		setAim(target, THROW_SPEED + throwPower, true);
	}

	/**
	 * A throw-in starts: the ball is held up over the touch line (sideLine 3 the left one at x 0, 2
	 * the right one), and power is the taker's strength for the throw.
	 */
	public final void launch(int power, int sideLine)
	{
		stop();
		throwPower = power;
		position[0] = sideLine == 3 ? 0 : BattleScreen.pitchSize[0];
		position[1] = HANDS;
	}

	/**
	 * false right after a kick or pass, true when the ball is taken or a restart begins.
	 */
	public final void setActive(boolean active)
	{
		this.active = active;
	}

	/**
	 * The ball is at rest and nobody holds it.
	 */
	public final boolean isFree()
	{
		return !moving && state != 6;
	}

	/**
	 * Asked when the ball is over an end line: true when it went in between the posts and under
	 * the bar (a goal); a ball the keeper palmed out is never one.
	 */
	public final boolean isGoal()
	{
		return deadBallKind != 5 && position[0] >= (BattleScreen.pitchSize[0] - BattleScreen.goalAreaSize[0]) / 2 && position[0] <= (BattleScreen.pitchSize[0] + BattleScreen.goalAreaSize[0]) / 2 && position[1] < CROSSBAR;
	}

	/**
	 * The ball's update each tick against the players (it also runs when BattleScreen has placed
	 * them): a ball in flight (states 1, 2, 7) moves one step along its path, its receiver takes
	 * it when it reaches him, and a path that ends settles the ball as above. A ball BattleScreen
	 * has stopped (any other state but 6, held) stays where it is.
	 */
	public final void refresh(Unit[] units)
	{
		players = units;
		if(camera.fresh)
		{
			// A shot BattleScreen had the Camera fly.
			camera.fresh = false;
			begin();
			delivering = false;
			shotActive = camera.shot;
		}
		if(state == 7 && aim != null)
		{
			fly(aim, aimSpeed, aimArc);
		}
		if(state == 6 && deadBallKind == 5)
		{
			unpalm();
		}
		if(state != 1 && state != 2 && state != 6 && state != 7)
		{
			stop();
			return;
		}
		if(state == 6 || !moving || stepFrame == BattleScreen.frameCounter)
		{
			return;
		}
		stepFrame = BattleScreen.frameCounter;
		int step = camera.step(position);
		moveTicks++;
		if(step == 1)
		{
			return;
		}
		moving = false;
		if(state == 7 && delivering && position[1] <= LOW && distanceSquared(position, players[receiver].position) <= CATCH * CATCH)
		{
			holder = (byte) receiver;
			ownerTeam = players[receiver].team;
			state = 6;
			stop();
			delivering = false;
			active = true;
			shotActive = false;
		}
		else
		{
			land();
		}
	}

	/**
	 * Stops the ball's flight and clears its dead-ball state for a restart (goal, training
	 * set-ups); where it is, who touched it last and who has it stay.
	 */
	public final void resetCursor()
	{
		stop();
		aim = null;
		state = 0;
		deadBallKind = 0;
		shotEnd = 0;
		receiver = -1;
		delivering = false;
		restartPending = false;
		locked = false;
		lofted = false;
		holding = false;
		shotActive = false;
	}

	/**
	 * Clears the ball's marks after a goal.
	 */
	public final void clearHighlights()
	{
		flagged = false;
		deflection = false;
		bouncing = false;
	}

	/**
	 * The deflection was handled.
	 */
	public final void clearDeflection()
	{
		deflection = false;
	}

	public final void dispose()
	{
		players = null;
		camera = null;
	}

	/**
	 * The end of a path. A kick or a pass nobody caught rests where it ended, still in state 7 and
	 * loose, for the first player to reach it (BattleScreen's pickup) or for the line checks; a
	 * shot ends as its shotEnd says.
	 */
	private void land()
	{
		int[] pitch = BattleScreen.pitchSize;
		if(state == 7)
		{
			ownerTeam = -1;
			return;
		}
		shotActive = false;
		delivering = false;
		boolean nearGoal = position[2] < pitch[1] / 2;
		if(shotEnd == 3)
		{
			position[2] = nearGoal ? -NET : pitch[1] + NET;
			state = 8;
			deadBallKind = 3;
			restartPending = false;
		}
		else if(shotEnd == 2 && state == 1 && lofted)
		{
			state = 7;
			fly(new int[] {position[0], 0, nearGoal ? -PALM : pitch[1] + PALM}, PALM_SPEED, true);
			deadBallKind = 5;
		}
		else
		{
			// A save or a miss: the defending keeper restarts (updateBall's deadBallKind 2 / 4).
			state = 8;
			deadBallKind = shotEnd == 2 ? (byte) 2 : 4;
			restartPending = true;
		}
	}

	private void setAim(int[] point, int speed, boolean arc)
	{
		aim = point;
		aimSpeed = speed;
		aimArc = arc;
		moving = true;
	}

	/**
	 * The ball flies from where it is to the point along a Camera path.
	 */
	private void fly(int[] point, int speed, boolean arc)
	{
		camera.flyTo(position, point, speed, arc, false);
		camera.fresh = false;
		begin();
	}

	/**
	 * A new path starts: the ball moves, and a palmed ball is in play again.
	 */
	private void begin()
	{
		aim = null;
		moving = true;
		if(deadBallKind == 5)
		{
			unpalm();
		}
	}

	private void unpalm()
	{
		deadBallKind = 0;
		markerVisible = true;
	}

	private void stop()
	{
		moving = false;
		camera.mode = 0;
	}

	private static int stray()
	{
		return (TournamentCanvas.randomInt(2) == 0 ? -1 : 1) * (STRAY + TournamentCanvas.randomInt(2 * STRAY));
	}
}
