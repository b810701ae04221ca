// SKELETON: members only, behaviour to be written
package unnamed;

/**
 * A goalkeeper: BattleScreen.buttons[team], placed at BattleScreen.exitPoints[team]. The behaviour
 * BattleScreen expects is in /work/plan/match-api.md.
 */
public final class Button extends Unit
{
	public short flags;
	public boolean active;
	public boolean pressed;

	public Button(BattleScreen screen, int[] position, byte side, int team, int[] stats, String label)
	{
		super(position, (byte)0, side, null, null, stats, label, null);
	}

	public final void press(byte button, int keyStates, boolean down)
	{
	}

	public final int getChoice()
	{
		return 0;
	}

	public final void setEnabled(boolean enabled)
	{
	}

	public final void track(int[] ball)
	{
	}
}
