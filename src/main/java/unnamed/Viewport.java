// SKELETON: members only, behaviour to be written
package unnamed;

/**
 * The window of the pitch that is on screen: BoardRenderer.viewport. The behaviour BattleScreen
 * expects is in /work/plan/match-api.md.
 */
public final class Viewport
{
	public int[] position;
	public int trackingMode;

	public final void focusOn(int[] target, boolean now)
	{
	}

	public final void setView(int view)
	{
	}
}
