package unnamed;

/**
 * The way into the match. A "match" message opens BattleScreen when isAvailable(); otherwise the
 * canvas shows this screen, which hands the message on once the match may start.
 */
public final class MatchScreen extends Screen
{
	// this build always carries the match screen, so a match may start at once
	private static boolean available = true;
	private final Message msg;

	public MatchScreen(TournamentCanvas canvas, Message msg)
	{
		super("match", null, null, canvas);
		this.msg = msg;
	}

	public static boolean isAvailable()
	{
		return available;
	}

	/**
	 * Called once a match has been set up: from then on a match message opens the match screen.
	 */
	public static void start()
	{
		available = true;
	}

	public final void tick()
	{
		if(!available) return;
		canvas.removeScreen(screenId);
		canvas.post(msg);
	}
}
