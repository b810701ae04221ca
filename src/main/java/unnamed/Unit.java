package unnamed;

/**
 * A player of the match: BattleScreen.units[0..19], 0..9 team 0 (the user, attacking the goal at
 * z 0) and 10..19 team 1 (attacking the goal at z 15400). The goalkeepers are Buttons.
 * <p>
 * Points are {x, height, z} on the 10200 x 15400 pitch. Directions are 0 toward -z, 1 toward +z,
 * 2 toward +x and 3 toward -x. BattleScreen asks each unit every frame of open play for its move
 * (decideMove, or headTo / chaseBall for the user's player), which proposes nextPosition and sets
 * moving; BattleScreen's movePlayer then checks it against the other players and calls applyMove.
 * Set pieces, the walk-on and the slide move the unit directly.
 */
public class Unit
{
	/** The eight direction keys: up, down, left, right and the diagonals 1, 3, 7 and 9. */
	public static int[] keyCodes = {
		-1, -2, -3, -4, 49, 51, 55, 57
	};
	/** Step of each key in keyCodes on x and on z. */
	private static final int[] KEY_X = {
		0, 0, -1, 1, -1, 1, -1, 1
	};
	private static final int[] KEY_Z = {
		-1, 1, 0, 0, -1, -1, 1, 1
	};
	/** Step of each direction on x and on z. */
	private static final int[] DIRECTION_X = {
		0, 0, 1, -1
	};
	private static final int[] DIRECTION_Z = {
		-1, 1, 0, 0
	};
	/** Distance a set-piece taker stops from the ball, and the run-up he takes behind it. */
	private static final int KICK_DISTANCE = 100;
	private static final int RUN_UP = 400;
	private static final int SLIDE_SPEED = 90;
	private static final int RECOIL = 15;
	private static final int KNOCK_BACK = 300;
	/** Distance from the goal line inside which a CPU carrier shoots. */
	private static final int SHOT_RANGE = 3500;
	/** A loose ball nearer than this is run for. */
	private static final int LOOSE_RANGE = 2000;
	/** Frames a run given by headTo is kept. */
	private static final int STEER_TICKS = 8;
	public int[] position;
	public int[] nextPosition;
	public int[] destination;
	public int[] homePosition;
	/** The body: {width, height}. */
	public int[] size;
	public int[] bounds;
	public int[] extent;
	public int[] offset;
	public boolean[] moveFlags;
	public int radius;
	public byte team;
	public byte side;
	public byte direction;
	public byte orientation;
	public byte heading;
	public byte carrierHeading;
	public byte line;
	/** The direction of the goal the unit attacks (a shot that hits a player goes on that way). */
	public byte goalDirection;
	public byte state;
	public int orderIndex;
	public String label;
	public boolean disabled;
	public boolean sentOff;
	public boolean aiControlled;
	public boolean controlled;
	public boolean highlighted;
	public boolean booked;
	public boolean locked;
	public boolean chasingBall;
	public boolean autoAction;
	public boolean moving;
	public int counter;
	public int waitTicks;
	public int holdTime;
	public int touches;
	/** Cautions the player can still take: 1, 0 once booked. */
	public int bookingsLeft;
	/** Throw strength, 0..100. */
	public int power;
	/** The formation line, by which the keeper picks whom to throw (0) or kick (1, 2) to. */
	public int formationLine;
	public byte attackAnimation;
	public byte defendAnimation;
	public byte idleAnimation;
	/** Frames spent in the current state. */
	protected int stateTicks;
	private int[] stats;
	/** Width and depth of the zone the player covers, from bounds on. */
	private int[] zone;
	private int speed;
	/** Direction keys held, one bit per index of keyCodes. */
	private int keys;
	private boolean hasBall;
	private boolean carrier;
	/** The ball, as last given by faceTowards or startChase. */
	private int[] ballPoint;
	private int[] lastBall;
	private int stillTicks;
	/** Spot the unit plays around (setTarget), and the walk-on spot (setWalkSpot). */
	private int[] target;
	private int[] walkSpot;
	private int[] steerPoint;
	private int steerTicks;
	/** Side of the last bump (markCollision), -1 none. */
	private int bump;
	/** Frames a bump pose keeps the unit's facing. */
	private int poseTicks;

	/**
	 * position is the formation spot, line the formation row (0 defence, 1 midfield, 2 attack),
	 * side the end attacked (1 toward z 0 for team 0, 0 for team 1), zoneSize and bounds the zone the
	 * player covers (width and depth, and its start on x and z), flags {CPU-controlled, available}.
	 * A keeper gives no zone and no flags.
	 */
	public Unit(int[] position, byte line, byte side, int[] zoneSize, int[] bounds, int[] stats, String label, boolean[] flags)
	{
		this.position = copy(position);
		nextPosition = copy(position);
		destination = copy(position);
		homePosition = copy(position);
		this.line = line;
		formationLine = line;
		this.side = side;
		zone = zoneSize;
		this.size = new int[] {
			120, 270
		};
		this.bounds = bounds != null ? bounds : new int[2];
		extent = new int[] {
			60, 50
		};
		offset = new int[] {
			300, 0, 0
		};
		moveFlags = new boolean[3];
		radius = 100;
		goalDirection = attackDirection();
		direction = goalDirection;
		heading = goalDirection;
		carrierHeading = goalDirection;
		orientation = side;
		this.stats = stats;
		this.label = label;
		aiControlled = flags == null || flags[0];
		disabled = flags != null && !flags[1];
		attackAnimation = 1;
		defendAnimation = 2;
		idleAnimation = 0;
		bookingsLeft = 1;
		lastBall = new int[3];
		bump = -1;
		applyStats();
	}

	public byte getState()
	{
		return state;
	}

	/**
	 * Entering state 9 (kicking) starts the pickup delay that BattleScreen counts in waitTicks.
	 */
	public void setState(byte state)
	{
		if(state != this.state)
		{
			stateTicks = 0;
		}
		this.state = state;
		if(state == 9)
		{
			waitTicks = 1;
		}
		locked = state == 3 || state == 4 || state == 9 || state == 22 || state == 26 || state == 29;
	}

	public int getStat(int index)
	{
		return stats[index];
	}

	/**
	 * 2 once sent off, 1 when booked, else 0.
	 */
	public int getBooking()
	{
		return sentOff ? 2 : booked ? 1 : 0;
	}

	/**
	 * True while the unit is free to act (standing, running or controlling the ball).
	 */
	public boolean isReady()
	{
		return state == 0 || state == 1 || state == 2 || state == 13 || state == 14;
	}

	public boolean isActive()
	{
		return !disabled;
	}

	public void setPosition(int[] position)
	{
		for(int i = 0; i < 3; i++)
		{
			setCoordinate(i, position[i]);
		}
	}

	public void setCoordinate(int axis, int value)
	{
		position[axis] = value;
		nextPosition[axis] = value;
	}

	/**
	 * The walk-on spot the unit walks to with moveTo(int[], int, int).
	 */
	public void setWalkSpot(int[] spot)
	{
		walkSpot = copy(spot);
	}

	/**
	 * Puts the unit's line in that sixth of the pitch (0..5), x kept.
	 */
	public void setDepth(int depth)
	{
		int band = BattleScreen.pitchSize[1] / 6;
		setCoordinate(2, Math.max(0, Math.min(5, depth)) * band + band / 2);
	}

	/**
	 * The spot the unit plays around in open play (its formation spot after a pickup). A unit parked
	 * above the pitch for a training drill is put straight on it.
	 */
	public void setTarget(int[] target)
	{
		this.target = copy(target);
		if(!disabled && position[1] > 0)
		{
			setPosition(this.target);
		}
	}

	/**
	 * Links the unit to the ball: it chases it (chasingBall) until someone has it.
	 */
	public void startChase(int[] ball)
	{
		ballPoint = ball;
		chasingBall = true;
	}

	/**
	 * The user's set-piece taker steps back behind the ball for his run-up.
	 */
	public void takeRunUp(int[] target)
	{
		setPosition(new int[] {
			target[0], 0, target[2] - DIRECTION_Z[attackDirection()] * RUN_UP
		});
		direction = attackDirection();
		heading = direction;
	}

	/**
	 * The CPU set-piece taker runs to the ball, one step a frame.
	 */
	public void approach(int[] target)
	{
		walk(target, speed, KICK_DISTANCE);
	}

	/**
	 * Starts the sliding run (state 29) to the point, stepped by stepToward.
	 */
	public void moveTo(int[] target)
	{
		destination[0] = Math.max(0, Math.min(BattleScreen.pitchSize[0], target[0]));
		destination[1] = 0;
		destination[2] = Math.max(0, Math.min(BattleScreen.pitchSize[1], target[2]));
		turn(destination[0] - position[0], destination[2] - position[2]);
	}

	/**
	 * Walk-on step toward the spot from setWalkSpot (or the point), speedX and speedZ a frame; true
	 * once there.
	 */
	public boolean moveTo(int[] target, int speedX, int speedZ)
	{
		int[] goal = walkSpot != null ? walkSpot : target;
		int dx = Math.max(-speedX, Math.min(speedX, goal[0] - position[0]));
		int dz = Math.max(-speedZ, Math.min(speedZ, goal[2] - position[2]));
		turn(dx, dz);
		setCoordinate(0, position[0] + dx);
		setCoordinate(2, position[2] + dz);
		return position[0] == goal[0] && position[2] == goal[2];
	}

	/**
	 * Set-piece taker: one step to the ball; true when it is at his feet.
	 */
	public boolean moveTowards(int[] target)
	{
		return walk(target, speed, KICK_DISTANCE);
	}

	public boolean stepTowards(int[] target, int speed)
	{
		return walk(target, speed, KICK_DISTANCE);
	}

	public boolean hasReached(int[] target)
	{
		return distanceSquared(position, target) <= (long)(KICK_DISTANCE + 20) * (KICK_DISTANCE + 20);
	}

	public void moveToward(int[] target)
	{
		walk(target, speed, 2 * radius);
	}

	/**
	 * One step toward the point at the given speed, stopping short of it.
	 */
	public void moveToward(int[] target, int speed)
	{
		walk(target, speed, 2 * radius);
	}

	/**
	 * One step: the slide (state 29) goes on to its destination, any other state proposes a step
	 * toward the point.
	 */
	public void stepToward(int[] target)
	{
		if(state != 29)
		{
			plan(target[0], target[2], speed);
			return;
		}
		int dx = destination[0] - position[0];
		int dz = destination[2] - position[2];
		int length = length(dx, dz);
		if(length <= SLIDE_SPEED)
		{
			setPosition(destination);
			return;
		}
		turn(dx, dz);
		setCoordinate(0, position[0] + dx * SLIDE_SPEED / length);
		setCoordinate(2, position[2] + dz * SLIDE_SPEED / length);
	}

	/**
	 * Turns to face the point (the ball) unless the unit runs or holds a pose; a unit without the
	 * ball also kicks that way.
	 */
	public void faceTowards(int[] target)
	{
		ballPoint = target;
		if(moving || poseTicks > 0)
		{
			return;
		}
		turn(target[0] - position[0], target[2] - position[2]);
		if(!hasBall)
		{
			heading = direction;
		}
	}

	public void setDirection(byte direction)
	{
		this.direction = (byte)(direction & 3);
	}

	public void setFacing(byte facing)
	{
		direction = (byte)(facing & 3);
		heading = direction;
	}

	public void setOrientation(byte orientation)
	{
		this.orientation = orientation;
	}

	/**
	 * The user's player (controlled) takes the heading while no key is held and he is not carrying
	 * the ball, and runs with the keys. Any other player runs toward the point (or the {x, z} line)
	 * for the next frames with that heading.
	 */
	public void headTo(int[] target, byte heading)
	{
		if(controlled)
		{
			if(heading >= 0 && heading <= 3 && keys == 0 && !carrier)
			{
				this.heading = heading;
			}
			drive();
			return;
		}
		if(heading >= 0 && heading <= 3)
		{
			this.heading = heading;
		}
		steerPoint = new int[] {
			target[0], target[target.length - 1]
		};
		steerTicks = STEER_TICKS;
		plan(steerPoint[0], steerPoint[1], speed);
	}

	/**
	 * Runs after the ball while it is loose and chasingBall holds; a direction key of the user (or
	 * a team getting the ball) ends the chase.
	 */
	public void chaseBall(byte ownerTeam, boolean controlled)
	{
		if(ownerTeam != -1 || ballPoint == null || controlled && keys != 0)
		{
			chasingBall = false;
		}
		if(!chasingBall)
		{
			drive();
			return;
		}
		if(state == 0)
		{
			setState((byte)1);
		}
		if(state == 1 || state == 13 || state == 14)
		{
			plan(ballPoint[0], ballPoint[2], speed);
		}
	}

	/**
	 * The play of a player the user does not control, each frame in states 0..2: a CPU carrier
	 * (holding, with the ball held at his feet) dribbles to the goal and shoots in range (state 3,
	 * autoAction), a holder whose team's ball is not at his feet goes back to it; the player
	 * nearest the ball of the team without it presses (returns true, it becomes BattleScreen's
	 * active unit); a loose ball is run for; the others keep their place in the formation, shifted
	 * with the ball's sixth of the pitch (row) and forward while their team has the ball.
	 */
	public boolean decideMove(boolean holding, byte ownerTeam, int[] ball, int row, int[] bar, int[] presser, boolean held, boolean nearest)
	{
		ballPoint = ball;
		int attack = DIRECTION_Z[attackDirection()];
		long distance = distanceSquared(position, ball);
		if(holding && held)
		{
			if(aiControlled)
			{
				carry(attack < 0 ? 0 : BattleScreen.pitchSize[1], distance);
			}
			return false;
		}
		if(holding && ownerTeam == team)
		{
			// Still his team's ball, but it is not at his feet: back to it.
			run(ball[0], ball[2], speed);
			return false;
		}
		long presserDistance = presser.length < 3 ? Long.MAX_VALUE : distanceSquared(presser, ball);
		if(held && presserDistance < 150 * 150)
		{
			// The active unit is the carrier himself.
			presserDistance = Long.MAX_VALUE;
		}
		boolean press = presser == position || distance < presserDistance;
		if(ownerTeam != team && ownerTeam != -1 && press || ownerTeam == -1 && (nearest || press && distance < (long)LOOSE_RANGE * LOOSE_RANGE))
		{
			int x = ball[0];
			int z = ball[2];
			if(ownerTeam != -1)
			{
				// The carrier goes the way of carrierHeading (his heading, as BattleScreen copies it):
				// from afar the presser heads for where he is going, from behind or beside him he
				// goes round to his front, where a challenge counts, and there for the ball.
				int headX = DIRECTION_X[carrierHeading & 3];
				int headZ = DIRECTION_Z[carrierHeading & 3];
				int lead = (int)Math.min(800, Math.sqrt(distance) / 4);
				if(lead >= 200)
				{
					x += headX * lead;
					z += headZ * lead;
				}
				else if(held && (position[0] - ball[0]) * headX + (position[2] - ball[2]) * headZ < 0)
				{
					int across = headX == 0 ? position[0] - ball[0] : position[2] - ball[2];
					int round = across < 0 ? -250 : 250;
					x += headX * 150 + (headX == 0 ? round : 0);
					z += headZ * 150 + (headZ == 0 ? round : 0);
				}
			}
			run(x, z, speed);
			return press;
		}
		int[] spot = target != null ? target : homePosition;
		int band = BattleScreen.pitchSize[1] / 6;
		int x = spot[0] + (ball[0] - BattleScreen.pitchSize[0] / 2) / 3;
		if(zone != null)
		{
			x = Math.max(bounds[0], Math.min(bounds[0] + zone[0], x));
		}
		int z = spot[2] + (row * band + band / 2 - BattleScreen.pitchSize[1] / 2) * 3 / 5;
		if(ownerTeam == team)
		{
			z += attack * 1000;
		}
		else if(ownerTeam != -1)
		{
			z -= attack * 500;
		}
		x = Math.max(300, Math.min(BattleScreen.pitchSize[0] - 300, x));
		z = Math.max(300, Math.min(BattleScreen.pitchSize[1] - 300, z));
		if(Math.abs(x - position[0]) + Math.abs(z - position[2]) > 200)
		{
			run(x, z, speed * 3 / 4);
		}
		else if(state == 1)
		{
			setState((byte)0);
		}
		return false;
	}

	/**
	 * After bumping into the ball carrier the unit goes on alongside him, beside the way he runs.
	 */
	public void follow(int[] position, byte direction, int[] extent)
	{
		this.direction = (byte)(direction & 3);
		if(this.direction < 2)
		{
			int gap = this.extent[0] + extent[0] + 10;
			setCoordinate(0, position[0] + (this.position[0] < position[0] ? -gap : gap));
			setCoordinate(2, position[2]);
		}
		else
		{
			int gap = this.extent[1] + extent[1] + 10;
			setCoordinate(0, position[0]);
			setCoordinate(2, position[2] + (this.position[2] < position[2] ? -gap : gap));
		}
	}

	/**
	 * The tackler takes the carrier's place and heading with the ball; the carrier (position is
	 * his) is knocked a step back toward the tackler's own goal, out of the way the tackler plays
	 * on and out of reach of the next challenge.
	 */
	public void takeOver(int[] position, byte heading)
	{
		setPosition(position);
		this.heading = (byte)(heading & 3);
		direction = this.heading;
		position[2] = Math.max(0, Math.min(BattleScreen.pitchSize[1], position[2] - DIRECTION_Z[attackDirection()] * KNOCK_BACK));
	}

	/**
	 * A bump (0 behind, 1 ahead, 2 sideways): the unit recoils a little from the step it tried, so
	 * two players who overlap come apart, and its next step swerves.
	 */
	public void markCollision(int side, boolean hit)
	{
		if(hit)
		{
			bump = side;
			int dx = nextPosition[0] - position[0];
			int dz = nextPosition[2] - position[2];
			int length = length(dx, dz);
			if(length > 0)
			{
				position[0] -= dx * RECOIL / length;
				position[2] -= dz * RECOIL / length;
			}
		}
	}

	public void applyMove()
	{
		setPosition(nextPosition);
		moveFlags[0] = false;
		moveFlags[1] = false;
		moveFlags[2] = false;
	}

	/**
	 * Stops the run: no step this frame, and a running unit stands.
	 */
	public void halt()
	{
		moving = false;
		System.arraycopy(position, 0, nextPosition, 0, 3);
		if(state == 1)
		{
			setState((byte)0);
		}
	}

	/**
	 * No step this frame; the flags say on which axes (x, height, z) the next step may go.
	 */
	public void halt(boolean x, boolean y, boolean z)
	{
		moving = false;
		System.arraycopy(position, 0, nextPosition, 0, 3);
		setMoveFlags(x, y, z);
	}

	/**
	 * After a blocked step the next one goes only on the axes set here (none set: on both).
	 */
	public void setMoveFlags(boolean x, boolean y, boolean z)
	{
		moveFlags[0] = x;
		moveFlags[1] = y;
		moveFlags[2] = z;
	}

	/**
	 * The CPU carrier plays the pass BattleScreen has chosen.
	 */
	public void kick()
	{
		setState((byte)9);
		holdTime = 0;
	}

	/**
	 * Marks the user's ball carrier: with no key held he keeps the heading he last ran.
	 */
	public void setCarrier(boolean carrier)
	{
		this.carrier = carrier;
	}

	public void setHasBall(boolean hasBall)
	{
		this.hasBall = hasBall;
		if(hasBall)
		{
			holdTime++;
		}
		else
		{
			holdTime = 0;
			carrier = false;
		}
	}

	public void clearAutoAction()
	{
		autoAction = false;
	}

	/**
	 * End of the unit's frame: timed states run out (the kick 9, the throw-in and corner takers 20,
	 * 23, 27, 28 and ball control 13), a receiver (10, 17) controls the ball once it is near and
	 * low, or stands again once it lies still elsewhere, and the step is used up.
	 */
	public void refresh()
	{
		stateTicks++;
		if(poseTicks > 0)
		{
			poseTicks--;
		}
		if(ballPoint != null)
		{
			stillTicks = ballPoint[0] == lastBall[0] && ballPoint[1] == lastBall[1] && ballPoint[2] == lastBall[2] ? stillTicks + 1 : 0;
			System.arraycopy(ballPoint, 0, lastBall, 0, 3);
		}
		switch(state)
		{
		case 9:
			if(stateTicks > 12)
			{
				waitTicks = 0;
				setState((byte)0);
			}
			break;

		case 20:
		case 23:
		case 27:
		case 28:
			if(stateTicks > 10)
			{
				setState((byte)0);
			}
			break;

		case 10:
		case 17:
			if(ballPoint != null && ballPoint[1] <= 100 && distanceSquared(position, ballPoint) < 500 * 500)
			{
				setState((byte)13);
			}
			else if(stillTicks > 5)
			{
				setState((byte)0);
			}
			break;

		case 13:
			if(hasBall || stateTicks > 20)
			{
				setState((byte)0);
			}
			break;
		}
		bookingsLeft = booked ? 0 : 1;
		moving = false;
		System.arraycopy(position, 0, nextPosition, 0, 3);
	}

	/**
	 * A bump pose: the unit faces that way (2 or 3) for a few frames.
	 */
	public void playAnimation(byte animation, byte direction)
	{
		this.direction = (byte)(direction & 3);
		poseTicks = 6;
	}

	/**
	 * Starts a plain animation (idle for the walk-on): any pose ends.
	 */
	public void startAnimation(byte animation)
	{
		poseTicks = 0;
	}

	/**
	 * A direction key (index into keyCodes) pressed or released; the user's player turns at once.
	 */
	public void pressKey(byte key, int keyStates, boolean down)
	{
		if(down)
		{
			keys |= 1 << key;
			if(controlled)
			{
				chasingBall = false;
				turn(KEY_X[key], KEY_Z[key]);
				heading = direction;
			}
		}
		else
		{
			keys &= ~(1 << key);
		}
	}

	/**
	 * Training drill set-up: the unit stands on its target facing the goal it attacks; mode 1 is a
	 * CPU player, 0 and 3 the user's.
	 */
	public void setMode(byte mode)
	{
		if(target != null)
		{
			setPosition(target);
		}
		setState((byte)0);
		chasingBall = false;
		aiControlled = mode == 1;
		direction = attackDirection();
		heading = direction;
	}

	/**
	 * 0 deselects the unit (the user's mark goes); another value selects it.
	 */
	public void setSelectState(byte selectState)
	{
		controlled = selectState != 0;
		if(!controlled)
		{
			highlighted = false;
		}
	}

	/**
	 * The body turns for a kick: 0 squares it to the goal it attacks, another value is the heading.
	 */
	public void setStance(byte stance)
	{
		heading = stance == 0 ? attackDirection() : (byte)(stance & 3);
	}

	/**
	 * Sent off: the player leaves the pitch along that axis to the value. A disabled player gets
	 * no more frames, so he is put at the end of that run at once.
	 */
	public void sendOff(int axis, int value)
	{
		disabled = true;
		setCoordinate(axis, value);
	}

	/**
	 * Not available this match: off the pitch.
	 */
	public void deactivate()
	{
		disabled = true;
		setCoordinate(0, -1000);
	}

	/**
	 * Back to the round's start on the formation spot, standing, flags and counts cleared. A player
	 * who is off stays off.
	 */
	public void reset()
	{
		if(!disabled)
		{
			setPosition(homePosition);
		}
		System.arraycopy(homePosition, 0, destination, 0, 3);
		setState((byte)0);
		counter = 0;
		waitTicks = 0;
		holdTime = 0;
		touches = 0;
		autoAction = false;
		chasingBall = false;
		moving = false;
		setMoveFlags(false, false, false);
		hasBall = false;
		carrier = false;
		target = null;
		steerTicks = 0;
		bump = -1;
		poseTicks = 0;
		direction = attackDirection();
		heading = direction;
		orientation = side;
	}

	/**
	 * Substitution in the lineup: the two exchange the player they are (stats, name, cards).
	 */
	public void swapWith(Unit other)
	{
		int[] otherStats = other.stats;
		other.stats = stats;
		stats = otherStats;
		String otherLabel = other.label;
		other.label = label;
		label = otherLabel;
		boolean flag = other.booked;
		other.booked = booked;
		booked = flag;
		flag = other.sentOff;
		other.sentOff = sentOff;
		sentOff = flag;
		flag = other.disabled;
		other.disabled = disabled;
		disabled = flag;
		other.applyStats();
		applyStats();
	}

	/**
	 * Substitution from the bench: the unit becomes the entering player.
	 */
	public void assignStats(int[] stats, String label)
	{
		this.stats = stats;
		this.label = label;
		booked = false;
		sentOff = false;
		applyStats();
	}

	public void dispose()
	{
		ballPoint = null;
		target = null;
		walkSpot = null;
		steerPoint = null;
	}

	/**
	 * Speed (stat 12) and throw strength (stat 10, 0..100) from the stats.
	 */
	private void applyStats()
	{
		speed = 40 + getStat(12) / 5;
		power = getStat(10);
	}

	/**
	 * The direction of the goal the unit attacks: 0 for team 0 (side 1), 1 for team 1.
	 */
	protected final byte attackDirection()
	{
		return (byte)(side == 1 ? 0 : 1);
	}

	/**
	 * CPU carrier: shoots in range after holding the ball at his feet a moment, else dribbles toward
	 * the goal (or on the run headTo gave him).
	 */
	private void carry(int goalZ, long ballDistance)
	{
		int toGoal = Math.abs(goalZ - position[2]);
		if(holdTime > 8 && ballDistance < 200 * 200 && toGoal < SHOT_RANGE && Math.abs(position[0] - BattleScreen.pitchSize[0] / 2) < 2600 && (toGoal < 1500 || TournamentCanvas.randomInt(8) == 0))
		{
			autoAction = true;
			moving = false;
			setState((byte)3);
			return;
		}
		if(steerTicks > 0)
		{
			steerTicks--;
			run(steerPoint[0], steerPoint[1], speed * 4 / 5);
			return;
		}
		run(BattleScreen.pitchSize[0] / 2 + (position[0] - BattleScreen.pitchSize[0] / 2) * 2 / 3, goalZ, speed * 4 / 5);
	}

	/**
	 * The user's player: runs with the direction keys held, stands when none is.
	 */
	private void drive()
	{
		if(state != 0 && state != 1 && state != 13 && state != 14)
		{
			return;
		}
		int x = 0;
		int z = 0;
		for(int i = 0; i < 8; i++)
		{
			if((keys >> i & 1) != 0)
			{
				x += KEY_X[i];
				z += KEY_Z[i];
			}
		}
		x = x > 0 ? 1 : x < 0 ? -1 : 0;
		z = z > 0 ? 1 : z < 0 ? -1 : 0;
		if(x == 0 && z == 0)
		{
			if(state == 1)
			{
				setState((byte)0);
			}
			return;
		}
		if(state == 0)
		{
			setState((byte)1);
		}
		int step = hasBall ? speed * 4 / 5 : speed;
		plan(position[0] + x * step, position[2] + z * step, step);
	}

	/**
	 * A run toward the point this frame (state 1).
	 */
	private void run(int x, int z, int speed)
	{
		if(state == 0)
		{
			setState((byte)1);
		}
		plan(x, z, speed);
	}

	/**
	 * Proposes this frame's step toward the point in nextPosition (moving set when there is one),
	 * swerving after a bump and keeping to the axes moveFlags allow.
	 */
	private void plan(int x, int z, int speed)
	{
		int dx = x - position[0];
		int dz = z - position[2];
		int length = length(dx, dz);
		if(length > speed)
		{
			dx = dx * speed / length;
			dz = dz * speed / length;
		}
		if(bump >= 0)
		{
			int swerve = (homePosition[0] < BattleScreen.pitchSize[0] / 2 ? -speed : speed) / 2;
			if(bump == 2)
			{
				dz += swerve;
			}
			else
			{
				dx += swerve;
			}
			bump = -1;
		}
		if(moveFlags[0] || moveFlags[2])
		{
			if(!moveFlags[0])
			{
				dx = 0;
			}
			if(!moveFlags[2])
			{
				dz = 0;
			}
		}
		nextPosition[0] = position[0] + dx;
		nextPosition[1] = position[1];
		nextPosition[2] = position[2] + dz;
		moving = dx != 0 || dz != 0;
		if(moving)
		{
			turn(dx, dz);
			heading = direction;
		}
	}

	/**
	 * A direct step toward the point (no collisions), stopping the given distance short of it;
	 * true when there.
	 */
	private boolean walk(int[] target, int speed, int stop)
	{
		int dx = target[0] - position[0];
		int dz = target[2] - position[2];
		int length = length(dx, dz);
		turn(dx, dz);
		heading = direction;
		if(length <= stop)
		{
			return true;
		}
		int step = Math.min(speed, length - stop);
		setCoordinate(0, position[0] + dx * step / length);
		setCoordinate(2, position[2] + dz * step / length);
		return length - step <= stop;
	}

	/**
	 * Faces the way of the vector, z first on a diagonal (BattleScreen keeps zOrder sorted by z
	 * only for directions 0 and 1).
	 */
	private void turn(int dx, int dz)
	{
		if(dx != 0 || dz != 0)
		{
			direction = Math.abs(dz) >= Math.abs(dx) ? (dz < 0 ? (byte)0 : 1) : dx > 0 ? (byte)2 : 3;
		}
	}

	private static int length(int dx, int dz)
	{
		return (int)Math.sqrt((double)dx * dx + (double)dz * dz);
	}

	private static long distanceSquared(int[] a, int[] b)
	{
		long dx = a[0] - b[0];
		long dz = a[2] - b[2];
		return dx * dx + dz * dz;
	}

	private static int[] copy(int[] values)
	{
		int[] result = new int[3];
		System.arraycopy(values, 0, result, 0, Math.min(3, values.length));
		return result;
	}
}
