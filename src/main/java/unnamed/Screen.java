package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One layer of the canvas: the menus (TournamentScreen) or the match (BattleScreen). The canvas
 * loads it, then ticks and paints it and hands it the keys, the soft keys and its messages.
 */
public abstract class Screen
{
	public BaseCanvas canvas;
	public String screenId;
	// 0..100 while load() runs; the canvas shows its loading phase until load() returns
	public int progress;
	public String leftKeyLabel;
	public String rightKeyLabel;
	boolean loaded;

	public Screen(String id, String leftKeyLabel, String rightKeyLabel, BaseCanvas canvas)
	{
		this.screenId = id;
		this.leftKeyLabel = leftKeyLabel;
		this.rightKeyLabel = rightKeyLabel;
		this.canvas = canvas;
	}

	public void load()
	{
	}

	public void unload()
	{
	}

	public void tick()
	{
	}

	public void paint(Graphics g)
	{
	}

	public void keyPressed(int[] keys)
	{
	}

	public void keyReleased(int[] keys)
	{
	}

	/**
	 * A soft key: keyCode -6 (left) or -7 (right) with the label it shows.
	 */
	public void commandAction(int keyCode, String label)
	{
	}

	public void handleMessage(Message msg)
	{
	}

	public void showNotify()
	{
	}

	public void hideNotify()
	{
	}

	/**
	 * Labels of the left and right soft keys; null shows no key.
	 */
	public void setSoftKeys(String left, String right)
	{
		leftKeyLabel = left;
		rightKeyLabel = right;
	}
}
