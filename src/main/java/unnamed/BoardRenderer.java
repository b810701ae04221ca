// SKELETON: members only, behaviour to be written
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws the pitch, the players and the ball into the view that follows the play:
 * BattleScreen.actionTimer. The behaviour BattleScreen expects is in /work/plan/match-api.md.
 */
public final class BoardRenderer
{
	public static int[] size;
	public Viewport viewport;
	public int[] offset;
	public int[] sourcePoint;
	public int[] targetPoint;
	public boolean firstHidden;
	public boolean secondHidden;

	public BoardRenderer(BattleScreen screen, byte pitch)
	{
	}

	public final void paint(Graphics g)
	{
	}

	public final void update()
	{
	}

	public final void redraw()
	{
	}

	public final int[] getBounds(boolean keeper)
	{
		return null;
	}

	public final int getOffset(int axis)
	{
		return 0;
	}

	public final boolean isReady(int unit)
	{
		return false;
	}

	public final void dispose()
	{
	}
}
