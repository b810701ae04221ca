package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Text in the bitmap font of a glyph sheet, or in the system font while no sheet is loaded.
 * Strings are drawn with their top-left corner at x, y.
 */
public final class Font2
{
	private final int color;
	private Font font;
	private int[] colors;
	private Image glyphs;
	private String charMap;
	private int[][] rects;
	private int glyphHeight;
	private int colorOffset;
	private int spacing;
	private int padding;

	private Font2(int color)
	{
		this.color = color;
	}

	/**
	 * color is the index of the colour the font draws in, both in the colours given to setFont
	 * and among the copies of the glyphs in the sheet.
	 */
	public static final Font2 create(int color)
	{
		return new Font2(color);
	}

	public final void setFont(Font font, int[] colors)
	{
		this.font = font;
		this.colors = colors;
	}

	/**
	 * The sheet holds colorCount copies of the glyphs, one under the other, one per colour. rects
	 * are the x, y and width of each glyph in the first copy, in the order of charMap, or of the
	 * characters from '!' on when charMap is null; height is the glyph height. The flag is true in
	 * the one call and has no use here. Throws when png is no image, and the font then keeps the
	 * system font.
	 */
	public final void loadGlyphs(String charMap, boolean flag, byte[] png, int[][] rects, int height, int colorCount)
	{
		Image sheet = Image.createImage(png, 0, png.length);
		this.charMap = charMap;
		this.rects = rects;
		glyphHeight = height;
		colorOffset = sheet.getHeight() / colorCount * color;
		glyphs = sheet;
	}

	/**
	 * Extra pixels after each glyph of the sheet.
	 */
	public final void setSpacing(int spacing)
	{
		this.spacing = spacing;
	}

	/**
	 * Extra pixels under each line.
	 */
	public final void setPadding(int padding)
	{
		this.padding = padding;
	}

	public final int getHeight()
	{
		return (glyphs == null ? font.getHeight() : glyphHeight) + padding;
	}

	public final int stringWidth(String text)
	{
		if(glyphs == null) return font.stringWidth(text);
		int width = 0;
		for(int i = 0; i < text.length(); i++)
			width += charWidth(text.charAt(i)) + spacing;
		return width;
	}

	public final void drawString(Graphics g, String text, int x, int y)
	{
		if(glyphs == null)
		{
			g.setFont(font);
			g.setColor(colors[color]);
			g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
			return;
		}
		for(int i = 0; i < text.length(); i++)
		{
			int glyph = glyphIndex(text.charAt(i));
			if(glyph != -1) g.drawRegion(glyphs, rects[glyph][0], rects[glyph][1] + colorOffset, rects[glyph][2], glyphHeight, 0, x, y, Graphics.TOP | Graphics.LEFT);
			x += charWidth(text.charAt(i)) + spacing;
		}
	}

	/**
	 * Breaks the text at spaces into lines no wider than width. A single word wider than width
	 * keeps a line of its own.
	 */
	public final String[] wrapText(String text, int width)
	{
		Vector lines = new Vector();
		int start = 0;
		int end = -1;
		for(int i = 0; i <= text.length(); i++)
		{
			if(i < text.length() && text.charAt(i) != ' ') continue;
			// The line so far is cut at the last space before the word that does not fit.
			if(end > start && stringWidth(text.substring(start, i)) > width)
			{
				lines.addElement(text.substring(start, end));
				start = end + 1;
			}
			end = i;
		}
		lines.addElement(text.substring(start));
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/**
	 * Characters without a glyph, such as the space, take the width they have in the system font.
	 */
	private int charWidth(char c)
	{
		int glyph = glyphIndex(c);
		return glyph == -1 ? font.charWidth(c) : rects[glyph][2];
	}

	private int glyphIndex(char c)
	{
		int glyph = charMap == null ? c - '!' : charMap.indexOf(c);
		return glyph >= 0 && glyph < rects.length ? glyph : -1;
	}
}
