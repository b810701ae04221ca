package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image from the archive, cut into a grid of equal frames numbered row by row. It draws its
 * current frame with the top-left corner at x, y.
 */
public final class ImageSprite
{
	private static int screenWidth;
	private static int screenHeight;
	public int x;
	public int y;
	/**
	 * The size of one frame.
	 */
	public int width;
	public int height;
	private Image image;
	private int columns;
	private int frameCount;
	private int frame;
	private boolean flipped;

	/**
	 * Sprites lying wholly outside this area are not drawn.
	 */
	public static final void setScreenSize(int width, int height)
	{
		screenWidth = width;
		screenHeight = height;
	}

	public static final ImageSprite load(byte[] data)
	{
		return load(data, 1, 1);
	}

	/**
	 * Decodes a PNG or JPEG and cuts it into columns x rows frames.
	 */
	public static final ImageSprite load(byte[] data, int columns, int rows)
	{
		ImageSprite sprite = new ImageSprite();
		sprite.image = Image.createImage(data, 0, data.length);
		sprite.columns = columns;
		sprite.frameCount = columns * rows;
		sprite.width = sprite.image.getWidth() / columns;
		sprite.height = sprite.image.getHeight() / rows;
		return sprite;
	}

	public final void setFrame(int frame)
	{
		this.frame = frame;
	}

	public final int getFrame()
	{
		return frame;
	}

	public final int getFrameCount()
	{
		return frameCount;
	}

	public final void setPosition(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	/**
	 * Mirrors the drawing left to right.
	 */
	public final void setFlipped(boolean flipped)
	{
		this.flipped = flipped;
	}

	public final void draw(Graphics g)
	{
		paintRegion(g, frame % columns * width, frame / columns * height, width, height);
	}

	/**
	 * Draws the part of the image at sx, sy of size w x h at x, y.
	 */
	public final void paintRegion(Graphics g, int sx, int sy, int w, int h)
	{
		if(x >= screenWidth || y >= screenHeight || x + w <= 0 || y + h <= 0) return;
		g.drawRegion(image, sx, sy, w, h, flipped ? javax.microedition.lcdui.game.Sprite.TRANS_MIRROR : javax.microedition.lcdui.game.Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public final void dispose()
	{
		image = null;
	}
}
