package unnamed;

import javax.microedition.lcdui.Display;

/**
 * A match session opened by an "nn" message. While it is active the canvas hands its showNotify
 * here, and start() brings the canvas back and opens the match of the given competition again.
 */
public final class GameSession
{
	private final TournamentCanvas canvas;
	private final Application midlet;
	private final byte competition;

	public GameSession(TournamentCanvas canvas, Application midlet, int competition)
	{
		this.canvas = canvas;
		this.midlet = midlet;
		this.competition = (byte)competition;
	}

	public final void start()
	{
		Display.getDisplay(midlet).setCurrent(canvas);
		canvas.setCompetition(competition);
		canvas.post(new Message(2, TournamentCanvas.matchTag, null, null));
	}
}
