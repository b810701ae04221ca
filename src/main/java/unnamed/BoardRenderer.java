package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A plain stand-in renderer: the game has no pitch, player or ball art, so this draws the match
 * with Graphics shapes through the Viewport (BattleScreen.pitchRenderer): the pitch and its lines,
 * the goals, the players in their team colours (BattleScreen.kitColors), the keepers and the
 * ball with its shadow. It also times each player's current action, so BattleScreen knows when a
 * tackle is over and a shot is struck.
 */
public final class BoardRenderer
{
	/** Board units per screen pixel on x, on height and on z. */
	public static int[] scale = {32, 32, 32};
	public Viewport viewport;
	/** Moves every figure off its board point: {x, height, z}. */
	public int[] offset = new int[3];
	/** The controlled player (or keeper) the first arrow points at, or null. */
	public int[] sourcePoint;
	/** The pass target the second arrow points at, or null. */
	public int[] targetPoint;
	/** Each arrow is hidden while its point is on screen. */
	public boolean sourceHidden;
	public boolean targetHidden;

	/** Kit colours by the team data's colour index. */
	private static final int[] KIT = {0xFFFFFF, 0x202020, 0xD02020, 0x2040D0, 0xF0D020, 0x109040, 0xF08020, 0x60B0F0, 0x8030A0, 0x802020};
	private static final int[] KEEPER = {0x40E0A0, 0xE0A040};
	/** Two shades of the grass stripes for each setting of the side option. */
	private static final int[][] GRASS = {{0x2E8B2E, 0x349C34}, {0x2A7F3A, 0x31913F}};
	private static final int SURROUND = 0x1E5E1E;
	private static final int SKIN = 0xE8B890;
	/** Goal mouth x 3800..6400 and the height of its crossbar. */
	private static final int CROSSBAR = 500;
	private static final int NET_DEPTH = 300;
	/**
	 * Ticks an action (a tackle) takes before the player may act again: the winner of a tackle is
	 * up before the tackled player (8 ticks down), so he plays on with the ball.
	 */
	private static final int READY_TICKS = 4;
	/** Tick of a shot's run-up on which the ball is struck. */
	private static final int STRIKE_TICKS = 3;
	/** A corner is volleyed once it is this close to the attacker meeting it. */
	private static final int VOLLEY = 300;

	private BattleScreen screen;
	private final int[] grass;
	/** Each player's state as last seen, and the ticks it has lasted. */
	private final byte[] states = new byte[20];
	private final int[] ticks = new int[20];
	/** Figures in drawing order (far to near): 0..19 players, 20 and 21 keepers, 22 the ball. */
	private final int[] order = new int[23];
	private final int[] depth = new int[23];

	public BoardRenderer(BattleScreen screen, byte venue)
	{
		this.screen = screen;
		grass = GRASS[venue == 0 ? 0 : 1];
		viewport = new Viewport(screen.canvas.getWidth(), screen.canvas.getHeight());
		for(int i = 0; i < states.length; i++)
		{
			states[i] = -1;
		}
	}

	public final void paint(Graphics g)
	{
		int w = screen.canvas.getWidth();
		int h = screen.canvas.getHeight();
		g.setClip(0, 0, w, h);
		g.setColor(SURROUND);
		g.fillRect(0, 0, w, h);
		paintPitch(g);
		paintGoal(g, 0, -1);
		paintGoal(g, BattleScreen.pitchSize[1], 1);
		Cursor ball = screen.ball;
		if(ball.markerVisible)
		{
			g.setColor(0x145014);
			g.fillArc(x(ball.position[0] + offset[0]) - 2, y(ball.position[2] + offset[2], offset[1]) - 1, 5, 3, 0, 360);
		}
		for(int i = 0; i < order.length; i++)
		{
			int[] at = i < 20 ? screen.units[i].position : i < 22 ? screen.getKeeper(i - 20).position : ball.position;
			int j = i;
			while(j > 0 && depth[j - 1] > at[2])
			{
				order[j] = order[j - 1];
				depth[j] = depth[j - 1];
				j--;
			}
			order[j] = i;
			depth[j] = at[2];
		}
		for(int i = 0; i < order.length; i++)
		{
			int k = order[i];
			if(k < 20)
			{
				Unit unit = screen.units[k];
				if(unit.disabled)
				{
					continue;
				}
				paintFigure(g, unit.position, KIT[screen.kitColors[unit.team][0]], KIT[screen.kitColors[unit.team][1]], unit.controlled);
			}
			else if(k < 22)
			{
				paintFigure(g, screen.getKeeper(k - 20).position, KEEPER[k - 20], 0x202020, false);
			}
			else
			{
				int bx = x(ball.position[0] + offset[0]);
				int by = y(ball.position[2] + offset[2], ball.position[1] + offset[1]);
				g.setColor(0xFFFFFF);
				g.fillArc(bx - 2, by - 4, 5, 5, 0, 360);
				g.setColor(0x000000);
				g.drawArc(bx - 2, by - 4, 5, 5, 0, 360);
			}
		}
		sourceHidden = isOnScreen(sourcePoint);
		targetHidden = isOnScreen(targetPoint);
	}

	/**
	 * Once a tick: times each player's action, has BattleScreen strike the ball for a shot or a
	 * volley, and moves the view.
	 */
	public final void update()
	{
		Cursor ball = screen.ball;
		for(int i = 0; i < states.length; i++)
		{
			Unit unit = screen.units[i];
			byte state = unit.getState();
			if(state != states[i])
			{
				states[i] = state;
				ticks[i] = 0;
			}
			else if(ticks[i] < READY_TICKS)
			{
				ticks[i]++;
			}
			// a shooter strikes after his run-up, unless he has lost the ball meanwhile; the attacker
			// meeting a corner volleys it on arrival
			if(state == 3 && ticks[i] == STRIKE_TICKS && ball.holder != i)
			{
				unit.setState((byte)0);
			}
			else if(state == 3 && ticks[i] == STRIKE_TICKS || state == 28 && ball.distanceSquared(unit.position, ball.position) <= VOLLEY * VOLLEY)
			{
				screen.takeShot(i);
			}
		}
		viewport.update();
	}

	/**
	 * Every frame is drawn whole, so there is nothing kept to draw again.
	 */
	public final void redraw()
	{
	}

	/**
	 * The screen rectangle {x, y, w, h} of the goal at z 0 (the one team 0 shoots at), or with
	 * false of the goal at z 15400.
	 */
	public final int[] getGoalBounds(boolean atZero)
	{
		int z = atZero ? 0 : BattleScreen.pitchSize[1];
		int left = (BattleScreen.pitchSize[0] - BattleScreen.goalAreaSize[0]) / 2;
		return new int[] {x(left), y(z, CROSSBAR), BattleScreen.goalAreaSize[0] / scale[0], CROSSBAR / scale[1]};
	}

	/**
	 * The view's top left corner on x (axis 0) or z (axis 1), in screen pixels.
	 */
	public final int getOffset(int axis)
	{
		if(axis == 0)
		{
			return viewport.position[0] / scale[0] - screen.canvas.getWidth() / 2;
		}
		return viewport.position[2] / scale[2] - screen.canvas.getHeight() / 2;
	}

	/**
	 * The player's current action has run its course.
	 */
	public final boolean isReady(int unit)
	{
		return ticks[unit] >= READY_TICKS;
	}

	public final void dispose()
	{
		viewport = null;
		screen = null;
	}

	private int x(int boardX)
	{
		return (boardX - viewport.position[0]) / scale[0] + screen.canvas.getWidth() / 2;
	}

	private int y(int boardZ, int height)
	{
		return (boardZ - viewport.position[2]) / scale[2] + screen.canvas.getHeight() / 2 - height / scale[1];
	}

	private boolean isOnScreen(int[] point)
	{
		if(point == null)
		{
			return true;
		}
		int px = x(point[0]);
		int py = y(point[2], 0);
		return px >= 0 && px < screen.canvas.getWidth() && py >= 0 && py < screen.canvas.getHeight();
	}

	private void paintPitch(Graphics g)
	{
		int length = BattleScreen.pitchSize[1];
		int width = BattleScreen.pitchSize[0];
		for(int i = 0; i < 10; i++)
		{
			g.setColor(grass[i % 2]);
			int top = y(length * i / 10, 0);
			g.fillRect(x(0), top, x(width) - x(0), y(length * (i + 1) / 10, 0) - top);
		}
		g.setColor(0xFFFFFF);
		g.drawRect(x(0), y(0, 0), x(width) - x(0), y(length, 0) - y(0, 0));
		g.drawLine(x(0), y(length / 2, 0), x(width), y(length / 2, 0));
		int r = 1320 / scale[0];
		g.drawArc(x(width / 2) - r, y(length / 2, 0) - r, 2 * r, 2 * r, 0, 360);
		g.fillRect(x(width / 2) - 1, y(length / 2, 0) - 1, 3, 3);
		int boxLeft = (width - BattleScreen.BOX_SIZE[0]) / 2;
		int boxRight = boxLeft + BattleScreen.BOX_SIZE[0];
		int areaLeft = (width - BattleScreen.goalAreaSize[0]) / 2 - 800;
		int areaRight = width - areaLeft;
		for(int end = 0; end < 2; end++)
		{
			int line = end == 0 ? 0 : length;
			int box = end == 0 ? BattleScreen.BOX_SIZE[1] : length - BattleScreen.BOX_SIZE[1];
			int area = end == 0 ? 800 : length - 800;
			g.drawRect(x(boxLeft), y(Math.min(line, box), 0), x(boxRight) - x(boxLeft), Math.abs(y(box, 0) - y(line, 0)));
			g.drawRect(x(areaLeft), y(Math.min(line, area), 0), x(areaRight) - x(areaLeft), Math.abs(y(area, 0) - y(line, 0)));
			int[] spot = Controller.penaltySpots[end == 0 ? 1 : 0];
			g.fillRect(x(spot[0]) - 1, y(spot[2], 0) - 1, 2, 2);
		}
	}

	/**
	 * The goal on the end line at z line, its net reaching behind the line toward back (-1 or 1).
	 */
	private void paintGoal(Graphics g, int line, int back)
	{
		int left = x((BattleScreen.pitchSize[0] - BattleScreen.goalAreaSize[0]) / 2);
		int right = x((BattleScreen.pitchSize[0] + BattleScreen.goalAreaSize[0]) / 2);
		int behind = line + back * NET_DEPTH;
		g.setColor(0xC8C8C8);
		for(int i = left; i <= right; i += 4)
		{
			g.drawLine(i, y(line, CROSSBAR), i, y(behind, 0));
		}
		g.drawLine(left, y(behind, 0), right, y(behind, 0));
		g.setColor(0xFFFFFF);
		g.drawLine(left, y(line, 0), left, y(line, CROSSBAR));
		g.drawLine(right, y(line, 0), right, y(line, CROSSBAR));
		g.drawLine(left, y(line, CROSSBAR), right, y(line, CROSSBAR));
	}

	/**
	 * A player standing at the point: shirt, shorts and head, with a mark over the controlled one.
	 */
	private void paintFigure(Graphics g, int[] at, int shirt, int shorts, boolean marked)
	{
		int fx = x(at[0] + offset[0]);
		int fy = y(at[2] + offset[2], at[1] + offset[1]);
		if(fx < -10 || fx > screen.canvas.getWidth() + 10 || fy < -10 || fy > screen.canvas.getHeight() + 20)
		{
			return;
		}
		g.setColor(0x145014);
		g.fillArc(fx - 4, fy - 1, 8, 3, 0, 360);
		g.setColor(shorts);
		g.fillRect(fx - 3, fy - 6, 6, 3);
		g.setColor(0x000000);
		g.drawLine(fx - 2, fy - 3, fx - 2, fy);
		g.drawLine(fx + 1, fy - 3, fx + 1, fy);
		g.setColor(shirt);
		g.fillRect(fx - 3, fy - 12, 6, 6);
		g.setColor(0x000000);
		g.drawRect(fx - 3, fy - 12, 5, 5);
		g.setColor(SKIN);
		g.fillArc(fx - 2, fy - 16, 4, 4, 0, 360);
		if(marked)
		{
			g.setColor(0xFFFF00);
			g.fillTriangle(fx - 3, fy - 22, fx + 3, fy - 22, fx, fy - 18);
		}
	}
}
