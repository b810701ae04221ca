// SKELETON: members only, behaviour to be written
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The match's state machine, clock and script of paint steps: BattleScreen.controller. The
 * behaviour BattleScreen expects is in /work/plan/match-api.md.
 */
public final class Controller
{
	public static int[][] unitStarts;
	public static int[][] cursorStarts;
	public static int viewState;
	public byte state;
	public boolean started;
	public boolean paused;
	public boolean keyHeld;
	public String entryName;
	public String timeText;
	public String altText;
	public int turn;

	public Controller(BattleScreen screen, byte kind)
	{
	}

	public final void start()
	{
	}

	public final void setState(byte state)
	{
	}

	public final int getStep()
	{
		return 0;
	}

	public final void complete()
	{
	}

	public final void update()
	{
	}

	public final void paint(Graphics g)
	{
	}

	public final void togglePause()
	{
	}

	public final void proceed()
	{
	}

	public final void clearKeys()
	{
	}

	public final void clearPrompt()
	{
	}

	public final boolean isBlinking()
	{
		return false;
	}

	public final boolean isMatchEnded()
	{
		return false;
	}

	public final boolean isLastRound()
	{
		return false;
	}

	public final void dispose()
	{
	}
}
