// SKELETON: members only, behaviour to be written
package unnamed;

/**
 * A player of the match on the 10200 x 15400 pitch: BattleScreen.units[0..19], 0..9 team 0 (the
 * user) and 10..19 team 1. The goalkeepers are Buttons. The behaviour BattleScreen expects is in
 * /work/plan/match-api.md.
 */
public class Unit
{
	public static int[] keyCodes;
	public int[] position;
	public int[] nextPosition;
	public int[] destination;
	public int[] homePosition;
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
	public byte targetHeading;
	public byte line;
	public byte kind;
	public byte state;
	public int orderIndex;
	public String label;
	public boolean disabled;
	public boolean moved;
	public boolean aiControlled;
	public boolean controlled;
	public boolean highlighted;
	public boolean flagged;
	public boolean locked;
	public boolean chasingBall;
	public boolean autoAction;
	public boolean route;
	public int counter;
	public int waitTicks;
	public int holdTime;
	public int touches;
	public int actionsLeft;
	public int power;
	public int status;
	public byte attackAnimation;
	public byte defendAnimation;
	public byte idleAnimation;

	public Unit(int[] position, byte line, byte side, int[] size, int[] bounds, int[] stats, String label, boolean[] flags)
	{
	}

	public byte getState()
	{
		return state;
	}

	public void setState(byte state)
	{
	}

	public int getStat(int index)
	{
		return 0;
	}

	public int getAlertLevel()
	{
		return 0;
	}

	public boolean isReady()
	{
		return false;
	}

	public boolean isActive()
	{
		return !disabled;
	}

	public void setPosition(int[] position)
	{
	}

	public void setCoordinate(int axis, int value)
	{
	}

	public void setBounds(int[] bounds)
	{
	}

	public void setDepth(int depth)
	{
	}

	public void setTarget(int[] target)
	{
	}

	public void setLink(int[] target)
	{
	}

	public void walkTo(int[] target)
	{
	}

	public void approach(int[] target)
	{
	}

	public void moveTo(int[] target)
	{
	}

	public boolean moveTo(int[] target, int speedX, int speedZ)
	{
		return false;
	}

	public boolean moveTowards(int[] target)
	{
		return false;
	}

	public boolean stepTowards(int[] target, int speed)
	{
		return false;
	}

	public boolean hasReached(int[] target)
	{
		return false;
	}

	public void moveToward(int[] target)
	{
	}

	public void moveToward(int[] target, int speed)
	{
	}

	public void stepToward(int[] target)
	{
	}

	public void faceTowards(int[] target)
	{
	}

	public void setDirection(byte direction)
	{
	}

	public void setFacing(byte facing)
	{
	}

	public void setOrientation(byte orientation)
	{
	}

	public void headTo(int[] target, byte heading)
	{
	}

	public void chaseBall(byte ownerTeam, boolean controlled)
	{
	}

	public boolean decideMove(boolean holding, byte ownerTeam, int[] ball, int row, int[] bar, int[] active, boolean held, boolean nearGoal)
	{
		return false;
	}

	public void follow(int[] position, byte direction, int[] extent)
	{
	}

	public void takeOver(int[] position, byte heading)
	{
	}

	public void markCollision(int side, boolean hit)
	{
	}

	public void applyMove()
	{
	}

	public void halt()
	{
	}

	public void halt(boolean x, boolean y, boolean z)
	{
	}

	public void setMoveFlags(boolean x, boolean y, boolean z)
	{
	}

	public void kick()
	{
	}

	public void setReceiver(boolean receiver)
	{
	}

	public void setHasBall(boolean hasBall)
	{
	}

	public void clearAutoAction()
	{
	}

	public void refresh()
	{
	}

	public void playAnimation(byte animation, byte direction)
	{
	}

	public void startAnimation(byte animation)
	{
	}

	public void pressKey(byte key, int keyStates, boolean down)
	{
	}

	public void setMode(byte mode)
	{
	}

	public void setSelectState(byte selectState)
	{
	}

	public void setStance(byte stance)
	{
	}

	public void startCount(int kind, int target)
	{
	}

	public void deactivate()
	{
	}

	public void reset()
	{
	}

	public void swapWith(Unit other)
	{
	}

	public void assignStats(int[] stats, String label)
	{
	}

	public void dispose()
	{
	}
}
