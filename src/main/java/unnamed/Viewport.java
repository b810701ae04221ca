package unnamed;

/**
 * The window of the pitch that is on screen: BoardRenderer.viewport. position is the board point
 * at the centre of the screen; it follows the point it was last focused on, at once or gliding,
 * and stays inside the pitch with a margin round the lines.
 */
public final class Viewport
{
	/**
	 * How far past the touch lines (x) and the end lines (z) the view may show: enough for a goal
	 * to stand clear of the score bar and the soft keys.
	 */
	private static final int[] MARGIN = {600, 1500};
	/** A glide covers this fraction of the way left each tick. */
	private static final int GLIDE = 4;
	public int[] position;
	/** 0 holds the view still; focusOn starts following again. */
	public int trackingMode;
	/** The point followed; the caller's own array, so the view keeps up as it moves. */
	private int[] target;
	private boolean gliding;
	/** Half the screen in board units, on x and on z. */
	private final int[] half;

	public Viewport(int width, int height)
	{
		half = new int[] {width * BoardRenderer.scale[0] / 2, height * BoardRenderer.scale[2] / 2};
		position = new int[] {BattleScreen.pitchSize[0] / 2, 0, BattleScreen.pitchSize[1] / 2};
		trackingMode = 1;
	}

	/**
	 * Follows the point: with now set the view is on it at once, otherwise it glides there.
	 */
	public final void focusOn(int[] point, boolean now)
	{
		target = point;
		gliding = !now;
		trackingMode = 1;
		if(now)
		{
			moveTo(point, 1);
		}
	}

	/**
	 * Puts the view straight on the centre line of the pitch at depth z, following nothing.
	 */
	public final void setView(int z)
	{
		target = null;
		moveTo(new int[] {BattleScreen.pitchSize[0] / 2, 0, z}, 1);
	}

	/**
	 * One tick: keeps up with the point followed unless the view is held.
	 */
	final void update()
	{
		if(trackingMode != 0 && target != null)
		{
			moveTo(target, gliding ? GLIDE : 1);
		}
	}

	/**
	 * Moves the centre 1/parts of the way to the point, kept so the view stays within the margin.
	 */
	private void moveTo(int[] point, int parts)
	{
		for(int axis = 0; axis < 2; axis++)
		{
			int i = axis * 2;
			int low = half[axis] - MARGIN[axis];
			int high = BattleScreen.pitchSize[axis] + MARGIN[axis] - half[axis];
			int aim = Math.max(low, Math.min(high, point[i]));
			int step = (aim - position[i]) / parts;
			if(step == 0)
			{
				step = aim - position[i];
			}
			position[i] += step;
		}
	}
}
