package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The canvas that runs the game: a loop thread that hands out the queued messages and keys, loads
 * new screens, ticks the top screen and repaints the screen stack.
 */
public abstract class BaseCanvas extends GameCanvas implements Runnable
{
	public Application midlet;
	private final Vector screens = new Vector();
	private final Vector messages = new Vector();
	private final Vector keyEvents = new Vector();
	private final Vector removed = new Vector();
	private int tickInterval = 50;
	private Thread loop;
	private Screen loading;
	private boolean running;
	private String[] accents;
	private int accentBase;

	/**
	 * kind is the canvas kind; 0 is the game canvas, the only one.
	 */
	public BaseCanvas(int kind, Application midlet)
	{
		super(false);
		this.midlet = midlet;
		setFullScreenMode(true);
	}

	public void setTickInterval(int ms)
	{
		tickInterval = ms;
	}

	/**
	 * Puts a screen on top of the stack. With now set it loads at once in the caller's thread,
	 * otherwise the loop loads it and paints the loading phase meanwhile.
	 */
	public void setScreen(Screen screen, boolean now)
	{
		if(now)
		{
			screen.load();
			screen.loaded = true;
		}
		screens.addElement(screen);
	}

	/**
	 * Takes the screens with that id off the stack; they are unloaded at the end of the frame, so
	 * a screen may remove itself in the middle of its own tick.
	 */
	public void removeScreen(String id)
	{
		for(int i = screens.size() - 1; i >= 0; i--)
		{
			Screen screen = (Screen)screens.elementAt(i);
			if(screen.screenId.equals(id))
			{
				screens.removeElementAt(i);
				removed.addElement(screen);
			}
		}
	}

	public Screen currentScreen()
	{
		return screens.isEmpty() ? null : (Screen)screens.lastElement();
	}

	/**
	 * Queues a message; the loop hands it to handleCommand.
	 */
	public void post(Message msg)
	{
		messages.addElement(msg);
	}

	public void handleCommand(Message msg)
	{
		dispatchMessage(msg);
	}

	/**
	 * A message with recipients goes to the screens with those ids, one without to handleAction.
	 */
	public void dispatchMessage(Message msg)
	{
		if(msg.recipients == null)
		{
			handleAction(msg);
			return;
		}
		for(int i = 0; i < screens.size(); i++)
		{
			Screen screen = (Screen)screens.elementAt(i);
			for(int j = 0; j < msg.recipients.length; j++)
			{
				if(screen.screenId.equals(msg.recipients[j])) screen.handleMessage(msg);
			}
		}
	}

	public void handleAction(Message msg)
	{
	}

	public void tick()
	{
	}

	public void paintLoading(Graphics g, int progress)
	{
	}

	public int viewWidth()
	{
		return getWidth();
	}

	public int viewHeight()
	{
		return getHeight();
	}

	public void run()
	{
		while(running)
		{
			long start = System.currentTimeMillis();
			step();
			repaint();
			serviceRepaints();
			try
			{
				Thread.sleep(Math.max(1, tickInterval - (System.currentTimeMillis() - start)));
			}
			catch(InterruptedException e)
			{
			}
		}
	}

	/**
	 * One frame: keys, then messages, then the top screen is loaded or ticked.
	 */
	public void step()
	{
		while(!keyEvents.isEmpty())
		{
			int[] event = (int[])keyEvents.elementAt(0);
			keyEvents.removeElementAt(0);
			Screen screen = currentScreen();
			if(screen == null || !screen.loaded) continue;
			if(event[1] == -6) screen.commandAction(-6, screen.leftKeyLabel);
			else if(event[1] == -7) screen.commandAction(-7, screen.rightKeyLabel);
			else if(event[0] == 1) screen.keyPressed(new int[] {event[1]});
			else screen.keyReleased(new int[] {event[1]});
		}
		unloadRemoved();
		while(!messages.isEmpty())
		{
			Message msg = (Message)messages.elementAt(0);
			messages.removeElementAt(0);
			handleCommand(msg);
		}
		unloadRemoved();
		Screen screen = currentScreen();
		if(screen != null)
		{
			if(screen.loaded) screen.tick();
			else if(loading == null) startLoading(screen);
		}
		tick();
		unloadRemoved();
	}

	private void unloadRemoved()
	{
		while(!removed.isEmpty())
		{
			((Screen)removed.elementAt(0)).unload();
			removed.removeElementAt(0);
		}
	}

	/**
	 * Loads a screen in a thread of its own, so the loop keeps painting its progress.
	 */
	private void startLoading(final Screen screen)
	{
		loading = screen;
		new Thread()
		{
			public void run()
			{
				screen.load();
				screen.progress = 100;
				screen.loaded = true;
				loading = null;
			}
		}.start();
	}

	public void paint(Graphics g)
	{
		Screen screen = currentScreen();
		if(screen == null) return;
		if(!screen.loaded) paintLoading(g, screen.progress);
		else paintLayers(g, screens);
	}

	public void paintLayers(Graphics g, Vector stack)
	{
		for(int i = 0; i < stack.size(); i++)
		{
			Screen screen = (Screen)stack.elementAt(i);
			if(screen.loaded) screen.paint(g);
		}
	}

	protected void keyPressed(int keyCode)
	{
		keyEvents.addElement(new int[] {1, keyCode});
	}

	protected void keyReleased(int keyCode)
	{
		if(keyCode != -6 && keyCode != -7) keyEvents.addElement(new int[] {0, keyCode});
	}

	public void showNotify()
	{
		Screen screen = currentScreen();
		if(screen != null && screen.loaded) screen.showNotify();
		if(loop == null)
		{
			running = true;
			loop = new Thread(this);
			loop.start();
		}
	}

	public void hideNotify()
	{
		Screen screen = currentScreen();
		if(screen != null && screen.loaded) screen.hideNotify();
	}

	public void stop()
	{
		running = false;
		loop = null;
	}

	/**
	 * Replaces every from in text with to, e.g. replace("(1) min", "(1)", "3").
	 */
	public String replace(String text, String from, String to)
	{
		StringBuffer out = new StringBuffer();
		int start = 0;
		int found;
		while((found = text.indexOf(from, start)) >= 0)
		{
			out.append(text.substring(start, found)).append(to);
			start = found + from.length();
		}
		return out.append(text.substring(start)).toString();
	}

	/**
	 * The accented characters are the last chars.length of glyphCount glyphs; the glyphs start at
	 * '!'.
	 */
	public void loadAccents(String[] chars, int glyphCount)
	{
		accents = chars;
		accentBase = '!' + glyphCount - chars.length;
	}

	/**
	 * Turns each accented character of a text into the code of its glyph.
	 */
	public String localize(String text)
	{
		StringBuffer out = new StringBuffer(text);
		for(int i = 0; i < out.length(); i++)
		{
			for(int j = 0; j < accents.length; j++)
			{
				if(out.charAt(i) == accents[j].charAt(0))
				{
					out.setCharAt(i, (char)(accentBase + j));
					break;
				}
			}
		}
		return out.toString();
	}
}
