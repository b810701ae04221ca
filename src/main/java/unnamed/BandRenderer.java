package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Draws the menus, lists, text boxes and bands of the screens and keeps their state: a button menu
 * with its current row and option values, the player list with the lineup view, a scrolling text
 * and the match's pause menu. TournamentCanvas keeps one as BAR for the menus; the match makes its
 * own. Keys are the canvas codes: -1 up, -2 down, -3 left, -4 right, -5 fire, 42 '*'.
 */
public final class BandRenderer
{
	private static final int UP = -1;
	private static final int DOWN = -2;
	private static final int LEFT = -3;
	private static final int RIGHT = -4;
	private static final int FIRE = -5;
	private static final int STAR = 42;
	// Frames of the 3x3 icon sheet, laid out like the keypad: 1 up, 3 left, 5 right, 7 down.
	private static final int ICON_UP = 1;
	private static final int ICON_LEFT = 3;
	private static final int ICON_RIGHT = 5;
	private static final int ICON_DOWN = 7;
	// Tile width used while no button sprite is set (the match's renderer gets none).
	private static final int TILE = 16;
	private static final int FRAME_STEPS = 4;
	// The skills are columns 8..12 of a playerData row, each 0..7 with the player's upgrades.
	private static final int SKILLS = 5;
	private static final int SKILL_MAX = 7;
	private static final int STYLES = 3;
	private static final int BAND_COLOR = 10616873;
	private static final int PITCH_COLOR = 3381555;
	private static final int[] EDGE_COLORS = {4457225, 9975354, 11626090};
	/**
	 * Shared by every renderer: the canvas sets it once on BAR, and the match's renderer draws its
	 * arrows with it too.
	 */
	private static ImageSprite icon;
	/**
	 * The view a state starts with; writing new arrays restarts the frame animation.
	 */
	public int[] viewSize;
	public int[] viewOrigin;
	/**
	 * x, y, width, height of the viewport, or null before one is set.
	 */
	public int[] clipRect;
	public ImageSprite upArrowSprite;
	public ImageSprite downArrowSprite;
	/**
	 * The menu rows firstVisible..lastVisible-1 are shown.
	 */
	public int firstVisible;
	public int lastVisible;
	/**
	 * True while a player of the list is picked for a swap or is having skills raised.
	 */
	public boolean editing;
	/**
	 * Pause menu row types: 0 resume, 1 lineup, 2 sound, 3 vibration, 4 quit; null while the pause
	 * menu is closed.
	 */
	public int[] rowTypes;
	/**
	 * Top of the player list in the match.
	 */
	public int playerListTop;
	private final Font2 font;
	private final int width;
	private int[] colors = {0xFF00, 0x0000, 0xFF00};
	private int barStyle;
	private ImageSprite buttonSprite;
	private ImageSprite frameSprite;
	private ImageSprite leftCap;
	private ImageSprite rightCap;
	private ImageSprite buttonTiles;
	private ImageSprite flagTiles;
	private ImageSprite barSprite;
	private int heldKey;
	private int[] frameView;
	private int frameStep;
	private final boolean[] frameFlags = new boolean[2];
	private int selected;
	private int itemCount;
	private int visibleRows;
	private int columns;
	private int[][] selections;
	private String[][][] labels;
	private int menuX;
	private int menuY;
	private int rowStep;
	private boolean wrap;
	private String[] lines;
	private int[] textRect;
	private int[] barRect;
	private int firstLine;
	private boolean centred;
	private String[] names;
	private int[] order;
	private int listTop;
	private int team;
	private boolean inMatch;
	private int listMode;
	/**
	 * 0 browsing, 1 raising the skills of the current player, 2 a player picked for a swap.
	 */
	private int editMode;
	private int cursor;
	private int firstRow;
	private int picked;
	private int skill;
	private int lineupRow;

	private BandRenderer(Font2 font, int width)
	{
		this.font = font;
		this.width = width;
		upArrowSprite = icon;
		downArrowSprite = icon;
		playerListTop = font.getHeight() * 2;
		reset();
	}

	/**
	 * width is the screen width.
	 */
	public static final BandRenderer create(Font2 font, int width)
	{
		return new BandRenderer(font, width);
	}

	/**
	 * The colours of the scroll bars and of the list's current row: bar, track, frame.
	 */
	public final void setColors(int bar, int track, int frame)
	{
		colors = new int[] {bar, track, frame};
	}

	/**
	 * Style 1 frames the scroll bars.
	 */
	public final void setStyle(int style)
	{
		barStyle = style;
	}

	/**
	 * The 3x3 sheet of arrows.
	 */
	public final void setIcon(ImageSprite sprite)
	{
		icon = sprite;
		upArrowSprite = sprite;
		downArrowSprite = sprite;
	}

	/**
	 * 6x2 tiles: columns 0..2 are the left, middle and right tile of style 0, columns 3..5 those of
	 * style 1; row 1 is the current row.
	 */
	public final void setButtonSprite(ImageSprite sprite)
	{
		buttonSprite = sprite;
	}

	public final void setFrameSprite(ImageSprite sprite)
	{
		frameSprite = sprite;
	}

	public final void setLeftCapSprite(ImageSprite sprite)
	{
		leftCap = sprite;
	}

	public final void setRightCapSprite(ImageSprite sprite)
	{
		rightCap = sprite;
	}

	/**
	 * Left, middle and right column of the box behind the lineup options.
	 */
	public final void setButtonTiles(ImageSprite sprite)
	{
		buttonTiles = sprite;
	}

	/**
	 * One flag per team, frame = team.
	 */
	public final void setFlagTiles(ImageSprite sprite)
	{
		flagTiles = sprite;
	}

	public final void setBarSprite(ImageSprite sprite)
	{
		barSprite = sprite;
	}

	/**
	 * Disposes the sprites set above; the icon belongs to the canvas and stays.
	 */
	public final void releaseSprites()
	{
		if(frameSprite != buttonSprite) release(frameSprite);
		release(buttonSprite);
		release(leftCap);
		release(rightCap);
		release(buttonTiles);
		release(flagTiles);
		release(barSprite);
		buttonSprite = null;
		frameSprite = null;
		leftCap = null;
		rightCap = null;
		buttonTiles = null;
		flagTiles = null;
		barSprite = null;
	}

	private static void release(ImageSprite sprite)
	{
		if(sprite != null) sprite.dispose();
	}

	/**
	 * Clears the menu, the text, the lists and the pause menu.
	 */
	public final void reset()
	{
		selected = 0;
		itemCount = 0;
		visibleRows = 0;
		firstVisible = 0;
		lastVisible = 0;
		selections = null;
		labels = null;
		rowTypes = null;
		lines = null;
		names = null;
		order = null;
		listMode = 0;
		editMode = 0;
		editing = false;
		cursor = 0;
		firstRow = 0;
		picked = -1;
		heldKey = 0;
	}

	public final void setViewport(int x, int y, int w, int h)
	{
		clipRect = new int[] {x, y, w, h};
	}

	public final void onKeyPressed(int key)
	{
		heldKey = key;
	}

	public final void onKeyReleased(int key)
	{
		if(heldKey == key) heldKey = 0;
	}

	/**
	 * Steps index by one for up and down (vertical) or left and right; other keys leave it. With
	 * wrap the index runs round, otherwise it stops at 0 and count - 1.
	 */
	public static final int step(int key, boolean vertical, int index, int count, boolean wrap)
	{
		int delta = 0;
		if(key == (vertical ? UP : LEFT)) delta = -1;
		else if(key == (vertical ? DOWN : RIGHT)) delta = 1;
		if(delta == 0 || count <= 0) return index;
		index += delta;
		if(index < 0) index = wrap ? count - 1 : 0;
		else if(index >= count) index = wrap ? 0 : count - 1;
		return index;
	}

	/**
	 * A band's shaded edge: lines above y for dir -1, from y down for dir 1, each inset more than
	 * the last.
	 */
	public static final void drawBand(Graphics g, int x, int y, int w, int inset, byte dir)
	{
		for(int i = 0; i < EDGE_COLORS.length; i++)
		{
			g.setColor(EDGE_COLORS[i]);
			int row = dir < 0 ? y - 1 - i : y + i;
			g.drawLine(x + inset * i, row, x + w - 1 - inset * i, row);
		}
	}

	/**
	 * A menu of itemCount rows, visibleRows at a time. selections holds {option, option count} per
	 * row and is read live; labels[column][row][option]. x is the middle of a row's first tile and
	 * y the top of row 0's text, rowStep the distance of the rows. The pause menu keeps its rows
	 * here too. values and tiles are the caller's: it passes the width to the draw calls.
	 */
	public final void setupMenu(int selected, int itemCount, int visibleRows, int columns, int[][] selections, int[][][] values, String[][][] labels, int x, int y, int rowStep, int tiles, boolean wrap)
	{
		this.selected = selected;
		this.itemCount = itemCount;
		this.visibleRows = visibleRows;
		this.columns = columns;
		this.selections = selections;
		this.labels = labels;
		menuX = x;
		menuY = y;
		this.rowStep = rowStep;
		this.wrap = wrap;
		firstVisible = 0;
		showSelected();
	}

	private void showSelected()
	{
		if(selected < firstVisible) firstVisible = selected;
		else if(selected >= firstVisible + visibleRows) firstVisible = selected - visibleRows + 1;
		lastVisible = Math.min(itemCount, firstVisible + visibleRows);
	}

	/**
	 * Up and down move the current row, scrolling it into view; left and right step the current
	 * row's option round. Returns the current row.
	 */
	public final int moveSelection(int key)
	{
		if(key == UP || key == DOWN)
		{
			selected = step(key, true, selected, itemCount, wrap);
			showSelected();
		}
		else if(selections != null && selections[selected] != null)
		{
			selections[selected][0] = step(key, false, selections[selected][0], selections[selected][1], true);
		}
		return selected;
	}

	/**
	 * The option values of the menu rows, {option, option count} per row.
	 */
	public final int[][] rowValues()
	{
		return selections;
	}

	/**
	 * Draws the button of a menu row, tiles wide, at x, y; the current row in the highlighted
	 * tiles, pressed down while fire is held. The button sprite is left on the last tile.
	 */
	public final void drawButton(Graphics g, int x, int y, int tiles, int row, byte style)
	{
		boolean current = row == selected;
		if(buttonSprite == null)
		{
			g.setColor(current ? colors[0] : BAND_COLOR);
			g.fillRect(x, y, tiles * TILE, rowHeight());
			return;
		}
		drawTiles(g, buttonSprite, (current ? 6 : 0) + style * 3, x, y + (current && heldKey == FIRE ? 1 : 0), tiles);
	}

	/**
	 * Frames first, first + 1 and first + 2 are the left, middle and right tile.
	 */
	private static void drawTiles(Graphics g, ImageSprite sprite, int first, int x, int y, int tiles)
	{
		for(int i = 0; i < tiles; i++)
		{
			sprite.setFrame(first + (i == 0 ? 0 : (i == tiles - 1 ? 2 : 1)));
			sprite.setPosition(x + i * sprite.width, y);
			sprite.draw(g);
		}
	}

	/**
	 * Width of a button tiles wide.
	 */
	public final int columnWidth(int tiles)
	{
		return tiles * tileWidth();
	}

	private int tileWidth()
	{
		return buttonSprite == null ? TILE : buttonSprite.width;
	}

	private int rowHeight()
	{
		return font.getHeight() + 2;
	}

	/**
	 * Draws the chosen option of a menu row, centred over span tiles from the middle of the first
	 * tile.
	 */
	public final void drawButtonLabel(TournamentCanvas canvas, Graphics g, int row, int span)
	{
		if(labels == null || row >= itemCount) return;
		int y = menuY + (row - firstVisible) * rowStep;
		for(int c = 0; c < columns; c++)
		{
			String text = labels[c][row][selections[row][0]];
			int x = menuX + span * tileWidth() * (2 * c + 1) / (2 * columns);
			font.drawString(g, text, x - font.stringWidth(text) / 2, y);
		}
	}

	/**
	 * A left arrow at xLeft and a right one at xRight (up and down ones unless horizontal), tops at
	 * y.
	 */
	public final void drawArrows(Graphics g, int y, int xLeft, int xRight, boolean horizontal)
	{
		drawIcon(g, icon, horizontal ? ICON_LEFT : ICON_UP, xLeft, y);
		drawIcon(g, icon, horizontal ? ICON_RIGHT : ICON_DOWN, xRight, y);
	}

	private static void drawIcon(Graphics g, ImageSprite sprite, int frame, int x, int y)
	{
		sprite.setFlipped(false);
		sprite.setFrame(frame);
		sprite.setPosition(x, y);
		sprite.draw(g);
	}

	/**
	 * The arrow that shows rows above (up) or below; moving, it steps outwards with the blink
	 * phase.
	 */
	public final void drawScrollArrow(Graphics g, int x, int y, int phase, boolean up, ImageSprite sprite, boolean moving)
	{
		int shift = moving ? phase * 2 : 0;
		drawIcon(g, sprite, up ? ICON_UP : ICON_DOWN, x, up ? y - shift : y + shift);
	}

	/**
	 * A scroll bar in rect {x, y, w, h} for visible of total rows from first.
	 */
	public final void drawScrollBar(Graphics g, int[] rect, int total, int visible, int first)
	{
		g.setColor(colors[1]);
		g.fillRect(rect[0], rect[1], rect[2], rect[3]);
		int h = total > visible ? Math.max(2, rect[3] * visible / total) : rect[3];
		int y = total > visible ? rect[1] + (rect[3] - h) * first / (total - visible) : rect[1];
		g.setColor(colors[0]);
		g.fillRect(rect[0], y, rect[2], h);
		if(barStyle == 1)
		{
			g.setColor(colors[2]);
			g.drawRect(rect[0], rect[1], rect[2] - 1, rect[3] - 1);
		}
	}

	/**
	 * Opens the frame of a state: a band grows from the middle of the view for a few frames.
	 * Returns {content may be drawn, input may be taken}; the second turns true a frame later.
	 */
	public final boolean[] drawFrame(Graphics g, int w, int h)
	{
		// enterState writes a new viewSize for every state, which restarts the opening.
		if(frameView != viewSize)
		{
			frameView = viewSize;
			frameStep = 0;
		}
		if(frameStep <= FRAME_STEPS) frameStep++;
		if(frameStep < FRAME_STEPS)
		{
			int bandWidth = Math.min(w, viewSize[0]);
			int bandHeight = Math.min(h, viewSize[1]) * frameStep / FRAME_STEPS;
			int top = viewOrigin[1] + (Math.min(h, viewSize[1]) - bandHeight) / 2;
			g.setColor(BAND_COLOR);
			g.fillRect(viewOrigin[0], top, bandWidth, bandHeight);
			drawBand(g, viewOrigin[0], top, bandWidth, 0, (byte)-1);
			drawBand(g, viewOrigin[0], top + bandHeight, bandWidth, 0, (byte)1);
			if(frameSprite != null && frameSprite.width > 0)
			{
				int tiles = bandWidth / frameSprite.width;
				int x = viewOrigin[0] + (bandWidth - tiles * frameSprite.width) / 2;
				drawTiles(g, frameSprite, 0, x, top, tiles);
				drawTiles(g, frameSprite, 0, x, top + bandHeight - frameSprite.height, tiles);
			}
		}
		frameFlags[0] = frameStep >= FRAME_STEPS;
		frameFlags[1] = frameStep > FRAME_STEPS;
		return frameFlags;
	}

	/**
	 * The band along the bottom of the view behind a table's page line.
	 */
	public final void drawBackdrop(TournamentCanvas canvas, Graphics g)
	{
		canvas.paintBand(g, viewOrigin[1] + viewSize[1] - font.getHeight() - 1, font.getHeight() + 1);
	}

	/**
	 * Wraps text into rect {x, y, w, h}, breaking at "\n" too, and shows it from its first line.
	 * barRect is where its scroll bar goes; centred centres each line.
	 */
	public final void setText(String text, int[] rect, int[] barRect, boolean centred)
	{
		Vector wrapped = new Vector();
		int start = 0;
		while(true)
		{
			int end = text.indexOf('\n', start);
			String[] part = font.wrapText(end < 0 ? text.substring(start) : text.substring(start, end), rect[2]);
			for(int i = 0; i < part.length; i++) wrapped.addElement(part[i]);
			if(end < 0) break;
			start = end + 1;
		}
		lines = new String[wrapped.size()];
		wrapped.copyInto(lines);
		textRect = rect;
		this.barRect = barRect;
		this.centred = centred;
		firstLine = 0;
	}

	/**
	 * Drops the text.
	 */
	public final void clear()
	{
		lines = null;
	}

	private int textRows()
	{
		return Math.max(1, textRect[3] / font.getHeight());
	}

	/**
	 * Up and down scroll the text by a line.
	 */
	public final void scrollText(int[] keys)
	{
		if(lines == null) return;
		firstLine = step(keys[0], true, firstLine, Math.max(1, lines.length - textRows() + 1), false);
	}

	/**
	 * Draws the lines that fit the text rect, and with bar the scroll bar when some do not fit.
	 */
	public final void drawText(Graphics g, boolean bar)
	{
		if(lines == null) return;
		int rows = textRows();
		for(int i = 0; i < rows && firstLine + i < lines.length; i++)
		{
			String line = lines[firstLine + i];
			int x = centred ? textRect[0] + (textRect[2] - font.stringWidth(line)) / 2 : textRect[0];
			font.drawString(g, line, x, textRect[1] + i * font.getHeight());
		}
		if(bar && barRect != null && lines.length > rows) drawScrollBar(g, barRect, lines.length, rows, firstLine);
	}

	/**
	 * The match's pause menu: resume, the lineup (with lineup), sound and vibration where the
	 * options screen has them, and quit. Sound and vibration show on (option 0) or off.
	 */
	public final void openPauseMenu(TournamentCanvas canvas, boolean lineup)
	{
		int[] types = new int[5];
		int count = 0;
		types[count++] = 0;
		if(lineup) types[count++] = 1;
		if(canvas.hasOption((byte)0)) types[count++] = 2;
		if(canvas.hasOption((byte)1)) types[count++] = 3;
		types[count++] = 4;
		String[] rowKeys = {"M23", "M29", "M8", "M10", "M24"};
		String[] onOff = {canvas.lookupText("M12"), canvas.lookupText("M13")};
		String[][] rows = new String[count][];
		int[][] values = new int[count][];
		for(int i = 0; i < count; i++)
		{
			String title = canvas.lookupText(rowKeys[types[i]]);
			if(types[i] == 2 || types[i] == 3)
			{
				rows[i] = new String[] {title + " " + onOff[0], title + " " + onOff[1]};
				boolean on = types[i] == 2 ? canvas.soundEnabled : canvas.vibrationEnabled;
				values[i] = new int[] {on ? 0 : 1, 2};
			}
			else
			{
				rows[i] = new String[] {title};
				values[i] = new int[] {0, 1};
			}
		}
		setupMenu(0, count, count, 1, values, null, new String[][][] {rows}, 0, 0, 0, 0, true);
		rowTypes = new int[count];
		System.arraycopy(types, 0, rowTypes, 0, count);
	}

	/**
	 * Draws the pause menu, while it is open, on a centred band, with arrows at the current row.
	 */
	public final void drawPaused(TournamentCanvas canvas, Graphics g, boolean arrows, int phase)
	{
		if(rowTypes == null) return;
		int h = rowHeight() + 4;
		canvas.paintPanel(g, (itemCount + 1) * h);
		int top = (canvas.getHeight() - itemCount * h) / 2;
		for(int i = 0; i < itemCount; i++)
		{
			String text = labels[0][i][selections[i][0]];
			int y = top + i * h;
			font.drawString(g, text, (width - font.stringWidth(text)) / 2, y + 2);
			if(arrows && i == selected) drawArrows(g, y + (h - icon.height) / 2, TILE - phase, width - TILE - icon.width + phase, true);
		}
	}

	/**
	 * The player list: names in the order of order (player ids, rows of playerData), shown from top
	 * down; team is the team they play for. names null keeps the names shown. In the match, sent
	 * off and substituted players stay where they are. keepRow keeps the current row. Returns a
	 * copy of order that the keys then change.
	 */
	public final int[] setupPlayerList(TournamentCanvas canvas, String[] names, int[] order, int top, int team, boolean inMatch, boolean keepRow)
	{
		if(names != null) this.names = names;
		this.order = new int[order.length];
		System.arraycopy(order, 0, this.order, 0, order.length);
		listTop = top;
		this.team = team;
		this.inMatch = inMatch;
		listMode = 0;
		editMode = 0;
		editing = false;
		picked = -1;
		rowTypes = null;
		if(!keepRow || cursor >= order.length)
		{
			cursor = 0;
			firstRow = 0;
		}
		return this.order;
	}

	/**
	 * Mode 1 only shows the list: up and down scroll it.
	 */
	public final void setMode(int mode)
	{
		listMode = mode;
	}

	/**
	 * 0 unless a player is picked or having skills raised.
	 */
	public final int getEditMode()
	{
		return editMode;
	}

	private int listRows(TournamentCanvas canvas)
	{
		int bottom = (clipRect == null ? canvas.getHeight() : clipRect[1] + clipRect[3]) - canvas.getFooterHeight();
		return Math.max(1, (bottom - listTop) / rowHeight() - 1);
	}

	private boolean isLocked(int row, boolean inMatch)
	{
		int id = order[row];
		return inMatch && team == 0 && id < TournamentCanvas.playersOff.length && TournamentCanvas.playersOff[id];
	}

	/**
	 * Keys of the player list, applied to order, which is returned. Up and down move the current
	 * row; '*' (in the match fire too) picks a player and then swaps him with the current one.
	 * Outside the match right raises the current player's skills: up and down choose one, right
	 * or fire spend a skill point on it, left or '*' go back to the list.
	 */
	public final int[] handlePlayerKey(TournamentCanvas canvas, int key, int[] order, boolean inMatch)
	{
		this.order = order;
		if(listMode == 1)
		{
			firstRow = step(key, true, firstRow, Math.max(1, order.length - listRows(canvas) + 1), false);
			return order;
		}
		if(editMode == 1)
		{
			int id = order[cursor];
			if(key == UP || key == DOWN) skill = step(key, true, skill, SKILLS, true);
			else if(key == RIGHT || key == FIRE)
			{
				if(canvas.skillPoints > 0 && canvas.playerData[id][8 + skill] + canvas.skillUpgrades[id][skill] < SKILL_MAX)
				{
					canvas.skillUpgrades[id][skill]++;
					canvas.spendSkillPoints(1);
				}
			}
			else if(key == LEFT || key == STAR) editMode = 0;
		}
		else if(key == UP || key == DOWN)
		{
			cursor = step(key, true, cursor, order.length, false);
			int rows = listRows(canvas);
			if(cursor < firstRow) firstRow = cursor;
			else if(cursor >= firstRow + rows) firstRow = cursor - rows + 1;
		}
		else if(key == STAR || (key == FIRE && inMatch))
		{
			if(!isLocked(cursor, inMatch))
			{
				if(editMode == 0)
				{
					picked = cursor;
					editMode = 2;
				}
				else
				{
					int id = order[picked];
					order[picked] = order[cursor];
					order[cursor] = id;
					String name = names[picked];
					names[picked] = names[cursor];
					names[cursor] = name;
					picked = -1;
					editMode = 0;
				}
			}
		}
		else if(key == RIGHT && !inMatch && editMode == 0)
		{
			skill = 0;
			editMode = 1;
		}
		editing = editMode != 0;
		return order;
	}

	/**
	 * The lineup: the current order placed on the pitch by formation (setting 4), and the rows
	 * formation and style (setting 5).
	 */
	public final void prepareLineup(TournamentCanvas canvas)
	{
		if(order == null) order = canvas.getLineup();
		lineupRow = 0;
		editMode = 0;
		editing = false;
		rowTypes = null;
	}

	/**
	 * Up and down choose formation or style, left and right step its setting round.
	 */
	public final void handleLineupKey(TournamentCanvas canvas, int key)
	{
		if(key == UP || key == DOWN) lineupRow = step(key, true, lineupRow, 2, true);
		else if(key == LEFT || key == RIGHT)
		{
			byte slot = (byte)(lineupRow == 0 ? 4 : 5);
			int count = lineupRow == 0 ? TournamentCanvas.formationLines.length : STYLES;
			canvas.setSetting(slot, (byte)step(key, false, canvas.getSetting(slot), count, true));
		}
	}

	/**
	 * Draws the player list (list) or the lineup. panel lays a band under it, showCursor marks
	 * the current row; phase is the blink phase of the arrows.
	 */
	public final void drawPlayerList(TournamentCanvas canvas, Graphics g, int phase, boolean list, boolean panel, boolean showCursor)
	{
		int left = (clipRect == null ? 0 : clipRect[0]) + TILE;
		int right = (clipRect == null ? width : clipRect[0] + clipRect[2]) - TILE;
		int h = rowHeight();
		int rows = listRows(canvas);
		if(panel) canvas.paintBand(g, listTop - 4, (rows + 1) * h + 8);
		if(!list) drawLineup(canvas, g, phase, left, right, listTop + rows * h, showCursor);
		else if(editMode == 1) drawSkills(canvas, g, phase, left, right);
		else
		{
			for(int i = 0; i < rows && firstRow + i < order.length; i++)
			{
				int row = firstRow + i;
				int y = listTop + i * h;
				if(row == picked)
				{
					g.setColor(colors[1]);
					g.fillRect(left, y, right - left, h);
				}
				if(showCursor && row == cursor)
				{
					g.setColor(colors[0]);
					g.drawRect(left, y, right - left - 1, h - 1);
					drawIcon(g, icon, ICON_RIGHT, left - icon.width - 1 + phase, y + (h - icon.height) / 2);
				}
				font.drawString(g, String.valueOf(canvas.playerData[order[row]][2]), left + 2, y + 1);
				font.drawString(g, names[row], left + font.stringWidth("00") + 8, y + 1);
				g.setColor(colors[1]);
				if(isLocked(row, inMatch)) g.drawLine(left, y + h / 2, right - 1, y + h / 2);
				// The first 11 play, the keeper last; a line parts them from the substitutes.
				g.setColor(colors[2]);
				if(row == 10 && i < rows - 1) g.drawLine(left, y + h, right - 1, y + h);
			}
			if(firstRow > 0) drawScrollArrow(g, right - icon.width, listTop, phase, true, upArrowSprite, true);
			if(firstRow + rows < order.length) drawScrollArrow(g, right - icon.width, listTop + rows * h - icon.height, phase, false, downArrowSprite, true);
		}
	}

	/**
	 * The current player with the skill points left, and a bar per skill.
	 */
	private void drawSkills(TournamentCanvas canvas, Graphics g, int phase, int left, int right)
	{
		int id = order[cursor];
		int h = rowHeight();
		font.drawString(g, canvas.playerData[id][2] + " " + names[cursor], left, listTop);
		String points = String.valueOf(canvas.skillPoints);
		font.drawString(g, points, right - font.stringWidth(points), listTop);
		int[] stats = canvas.mergeStats(canvas.playerData[id], canvas.skillUpgrades[id]);
		int barX = left + icon.width + 4;
		for(int k = 0; k < SKILLS; k++)
		{
			int y = listTop + (k + 1) * h;
			drawBar(g, barX, y + 2, right - left - 2 * (icon.width + 4), h - 4, stats[8 + k]);
			if(k == skill) drawArrows(g, y + (h - icon.height) / 2, left - phase, right - icon.width + phase, true);
		}
	}

	/**
	 * A bar of width w filled to percent, between the caps.
	 */
	private void drawBar(Graphics g, int x, int y, int w, int h, int percent)
	{
		g.setColor(colors[1]);
		g.fillRect(x, y, w, h);
		int fill = w * percent / 100;
		if(barSprite == null)
		{
			g.setColor(colors[0]);
			g.fillRect(x, y, fill, h);
			return;
		}
		int[] clip = {g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()};
		g.clipRect(x, y, fill, h);
		for(int bx = x; bx < x + fill; bx += Math.max(1, barSprite.width))
		{
			barSprite.setPosition(bx, y);
			barSprite.draw(g);
		}
		g.setClip(clip[0], clip[1], clip[2], clip[3]);
		if(leftCap != null)
		{
			leftCap.setPosition(x - leftCap.width, y);
			leftCap.draw(g);
		}
		if(rightCap != null)
		{
			rightCap.setPosition(x + w, y);
			rightCap.draw(g);
		}
	}

	/**
	 * Shirt numbers at the formation's points of the pitch, from formationPositions in percent, and
	 * under it the formation ("5-4-1", with the team's flag) and the style.
	 */
	private void drawLineup(TournamentCanvas canvas, Graphics g, int phase, int left, int right, int bottom, boolean showCursor)
	{
		int h = rowHeight();
		int w = right - left;
		int pitchHeight = bottom - listTop - 2 * h - 4;
		g.setColor(PITCH_COLOR);
		g.fillRect(left, listTop, w, pitchHeight);
		g.setColor(0xFFFFFF);
		g.drawRect(left, listTop, w - 1, pitchHeight - 1);
		int formation = canvas.getSetting((byte)4);
		byte[][] points = TournamentCanvas.formationPositions[formation];
		for(int slot = 0; slot < points.length; slot++)
		{
			String number = String.valueOf(canvas.playerData[order[slot]][2]);
			font.drawString(g, number, left + w * points[slot][0] / 100 - font.stringWidth(number) / 2, listTop + (pitchHeight - h) * points[slot][1] / 100);
		}
		String[] values = {canvas.formatFormation(formation), canvas.lookupText("M" + (37 + canvas.getSetting((byte)5)))};
		int y = listTop + pitchHeight + 4;
		if(buttonTiles != null && buttonTiles.width > 0) drawTiles(g, buttonTiles, 0, left, y, w / buttonTiles.width);
		for(int r = 0; r < values.length; r++, y += h)
		{
			font.drawString(g, values[r], left + (w - font.stringWidth(values[r])) / 2, y + 1);
			if(r == 0 && flagTiles != null)
			{
				flagTiles.setFrame(team);
				flagTiles.setPosition(left + icon.width + 4, y);
				flagTiles.draw(g);
			}
			if(showCursor && r == lineupRow) drawArrows(g, y + (h - icon.height) / 2, left + phase, right - icon.width - phase, true);
		}
	}
}
