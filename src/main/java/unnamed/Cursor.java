// SKELETON: members only, behaviour to be written
package unnamed;

/**
 * The ball: BattleScreen.cursor. The behaviour BattleScreen expects is in
 * /work/plan/match-api.md.
 */
public final class Cursor
{
	public static int[][] directionOffsets;
	public int[] position;
	public int[] size;
	public byte state;
	public byte holder;
	public byte ownerTeam;
	public byte side;
	public int receiver;
	public byte locked_state;
	public byte action;
	public int spin;
	public int moveTicks;
	public boolean locked;
	public boolean pending;
	public boolean flagged;
	public boolean markerVisible;
	public boolean hasMoved;
	public boolean holding;
	public boolean shotActive;
	public boolean bouncing;
	public boolean lofted;
	public boolean moving;
	public boolean needsUpdate;
	public boolean active;
	public boolean followTarget;

	public Cursor(int[] anchors, Camera camera)
	{
	}

	public final int distanceSquared(int[] a, int[] b)
	{
		return 0;
	}

	public final void setPosition(int[] position)
	{
	}

	public final void lockPosition(int[] position)
	{
	}

	public final void attachTo(int[] position, byte heading, int unitState)
	{
	}

	public final void select(Unit receiver, int receiverIndex, boolean receiving, boolean mistake)
	{
	}

	public final void select(int[] from, byte direction, boolean first, boolean lofted)
	{
	}

	public final void passTo(int[] target, int receiverIndex)
	{
	}

	public final void launch(int power, int kind)
	{
	}

	public final void setActive(boolean active)
	{
	}

	public final boolean isFree()
	{
		return false;
	}

	public final boolean isSetupPending()
	{
		return false;
	}

	public final void refresh(Unit[] units)
	{
	}

	public final void resetCursor()
	{
	}

	public final void clearHighlights()
	{
	}

	public final void clearSelection()
	{
	}

	public final void dispose()
	{
	}
}
