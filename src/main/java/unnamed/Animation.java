package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * A set of animations from the archive: the pack "_name#" read by TournamentCanvas.parseTree and
 * the image name + ".png". Pack level one is the animations, two their frames, three the parts
 * of a frame and four the values: a frame's first part is {ticks it is shown}, every other part
 * {sx, sy, w, h, dx, dy}, the region of the image drawn at x + dx, y + dy.
 */
public final class Animation
{
	private static TournamentCanvas canvas;
	/**
	 * Per name, the pack and the image, shared by the animations of that name.
	 */
	private static final Hashtable cache = new Hashtable();
	public int x;
	public int y;
	/**
	 * Set once the last frame has been shown for the last time of a play.
	 */
	public boolean finished;
	private int[][][][] animations;
	private ImageSprite image;
	private int[][][] frames;
	private int frame;
	private int ticks;
	private int plays;
	private boolean loop;

	/**
	 * Gives the class the canvas it loads packs and images from.
	 */
	public static final void init(TournamentCanvas game)
	{
		canvas = game;
	}

	public static final void clearCache()
	{
		cache.clear();
	}

	/**
	 * Starts animation, to be played plays times, or without end with loop set.
	 */
	public Animation(String name, byte animation, byte plays, boolean loop)
	{
		Object[] data = (Object[])cache.get(name);
		if(data == null)
		{
			data = new Object[] {TournamentCanvas.parseTree(canvas.readPack(name)), canvas.loadImagePlain(name, ".png")};
			cache.put(name, data);
		}
		animations = (int[][][][])data[0];
		image = (ImageSprite)data[1];
		this.loop = loop;
		play(animation, (byte)0, plays);
	}

	/**
	 * Shows animation from frame on, plays times; 0 plays on without end.
	 */
	public final void play(byte animation, byte frame, byte plays)
	{
		frames = animations[animation];
		this.frame = frame;
		this.plays = plays;
		ticks = 0;
		finished = false;
	}

	/**
	 * One tick: the frame changes once it has been shown its ticks.
	 */
	public final void advance()
	{
		if(finished || ++ticks < frames[frame][0][0]) return;
		ticks = 0;
		if(++frame < frames.length) return;
		if(loop || --plays != 0) frame = 0;
		else
		{
			frame--;
			finished = true;
		}
	}

	public final void setPosition(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	public final void draw(Graphics g)
	{
		int[][] parts = frames[frame];
		for(int i = 1; i < parts.length; i++)
		{
			image.setPosition(x + parts[i][4], y + parts[i][5]);
			image.paintRegion(g, parts[i][0], parts[i][1], parts[i][2], parts[i][3]);
		}
	}

	/**
	 * The width of the current frame's parts together.
	 */
	public final int getWidth()
	{
		return extent(0);
	}

	public final int getHeight()
	{
		return extent(1);
	}

	public final void release()
	{
		animations = null;
		frames = null;
		image = null;
	}

	private int extent(int axis)
	{
		int[][] parts = frames[frame];
		int min = parts[1][4 + axis];
		int max = min;
		for(int i = 1; i < parts.length; i++)
		{
			min = Math.min(min, parts[i][4 + axis]);
			max = Math.max(max, parts[i][4 + axis] + parts[i][2 + axis]);
		}
		return max - min;
	}
}
