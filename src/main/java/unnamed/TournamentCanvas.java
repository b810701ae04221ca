/*
 * Holds the game state for three competitions, chosen by the static competition value: 0 plays
 * single matches from quickMatchRow, 1 runs an eight-team league in matchTable, and 2 runs a
 * sixteen-team cup in bracket. The class also draws the shared menu chrome. The constructor fills
 * the team and player tables and the default settings, then loadAssets opens the archive, font,
 * band renderer and save store, reads the saved records, and loads labels and sprites. After a
 * match, buildMessage simulates the rest of the round, advances the league selection or cup stage,
 * and saves the matching record. It then returns a menu message whose packet grantAwards fills
 * with point and achievement codes. Settings, lineups, fixtures and standings are all read through
 * competition, so setCompetition has to run before any of them.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TournamentCanvas extends BaseCanvas
{
	public Font2 FNT;
	public BandRenderer BAR;
	public SaveStore RS;
	public GameSession session;
	public TournamentScreen screen;
	public boolean vibrationEnabled;
	public boolean soundEnabled;
	public boolean noSavedLeague;
	public boolean cupOver;
	public boolean sessionActive;
	public static String menuLabel;
	public static String okLabel;
	public static String backLabel;
	public static String yesLabel;
	public static String noLabel;
	public static String skipLabel;
	public static String pageLabel;
	public static String quitLabel;
	public static String nextLabel;
	public static int[] tintColors = {155, 50, 3, 130};
	public static int[] barColors = {0xFF00, 0x0000};
	/**
	 * Slot 1 is overwritten with the font height in loadAssets, once FNT has its spacing and
	 * padding.
	 */
	public static int[] progressSizes = {120, 10};
	public int barStyle = 1;
	public final int[] boxSizes = new int[] {5, 10, 5, 4, 3};
	/**
	 * hasOption answers true only for the type values listed here.
	 */
	public final byte[] optionTypes = new byte[] {0, 2};
	/**
	 * The three counters below go into the GR record through saveState. grantAwards compares the
	 * title counts with 3, and it sets winCount back to 0 after every third win.
	 */
	public int leagueTitles = 0;
	public int cupTitles = 0;
	public int winCount = 0;
	/**
	 * Set at the end of the group stage when team 0 finished in the top two of its group with
	 * three wins. On a cup win it earns achievement 9. It is stored in both the cup record and the
	 * GR record.
	 */
	public boolean hasBonus = false;
	/**
	 * Twelve achievement flags, indexed 0..11 exactly as grantAwards sets them.
	 */
	public boolean[] rewards = new boolean[12];
	/**
	 * Eight team indexes; slot k is the team that fixtureMap's slot number k refers to. newLeague
	 * makes it a permutation of 0..7 with team 0 in slot 0.
	 */
	public int[] leagueTeams = null;
	/**
	 * Sixteen team indexes in four groups of four consecutive slots. Team 0 always sits in slot 0,
	 * so it always plays in group 0.
	 */
	public int[] teamSeeds = null;
	/**
	 * Rows of {home team, away team, home goals, away goals}. A score of 999 marks an unplayed
	 * match, and a team of -1 marks a row buildMatchTable has not filled.
	 */
	public int[][] matchTable = null;
	/**
	 * Rows of {home, away, home goals, away goals, home penalties, away penalties}, with 999 for
	 * unplayed values. The group phase holds 24 rows (6 per group, group i starting at row 6*i).
	 * setupKnockout swaps these for 7 rows: four quarter-finals, two semi-finals and the final.
	 */
	public int[][] bracket = null;
	/**
	 * Either 0 or 1. It selects the row of knockoutRoutes that team 0 follows, and setupKnockout
	 * sets it from team 0's group finish.
	 */
	public int groupPlace = 0;
	/**
	 * One row per group round 0..2, giving the two row offsets played in that round within a
	 * group's six rows. With newCup's order and swap, round 0 is rows 0 (slot a v b) and 5 (c v
	 * d), round 1 is rows 1 (c v a) and 4 (b v d), and round 2 is rows 2 (a v d) and 3 (b v c).
	 * Column 0 is team 0's own match.
	 */
	public final int[][] stageRoutes = {{0, 5}, {1, 4}, {2, 3}};
	/**
	 * Knockout rows team 0 moves through in stages 3, 4 and 5. The row picked by groupPlace is its
	 * quarter-final, row 4 its semi-final, and row 6 the final.
	 */
	public final int[][] knockoutRoutes = {{0, 4, 6}, {1, 4, 6}};
	/**
	 * Index of team 0's current row in matchTable. It is set to -1 once team 0's last league
	 * fixture has a score.
	 */
	public int selectedMatch = 0;
	/**
	 * Bracket row of team 0's next cup match, set by pickRoute, pickRouteByRound and
	 * setupKnockout.
	 */
	public int nextMatch = 0;
	public boolean groupPhase = true;
	/**
	 * Cup progress: 0..2 are group rounds, 3 the quarter-finals, 4 the semi-finals, 5 the final,
	 * and 6 is reached only after the final.
	 */
	public int stage = 0;
	/**
	 * Number of cup groups; newCup sets it to 4, and it is saved with the cup.
	 */
	public int groupCount = 0;
	/**
	 * handleAction compares a message target with these three tags to decide which screen or
	 * session to start.
	 */
	public static String matchTag = "match";
	public static String sessionTag = "nn";
	public static String menuTag = "cup";
	public static final int[] fontColors = {16711422, 1638144};
	public static int fontColorCount = fontColors.length;
	public final int[][] glyphRects = {{0, 0, 2}, {2, 0, 4}, {6, 0, 8}, {14, 0, 6}, {20, 0, 9}, {29, 0, 6}, {35, 0, 2},
			{37, 0, 3}, {40, 0, 3}, {43, 0, 4}, {47, 0, 6}, {53, 0, 3}, {56, 0, 3}, {59, 0, 2}, {61, 0, 4}, {0, 13, 5},
			{5, 13, 4}, {9, 13, 5}, {14, 13, 5}, {19, 13, 6}, {25, 13, 5}, {30, 13, 5}, {35, 13, 5}, {40, 13, 5},
			{45, 13, 5}, {50, 13, 2}, {52, 13, 2}, {54, 13, 5}, {59, 13, 5}, {64, 13, 5}, {69, 13, 6}, {0, 26, 9},
			{9, 26, 6}, {15, 26, 6}, {21, 26, 6}, {27, 26, 6}, {33, 26, 5}, {38, 26, 5}, {43, 26, 6}, {49, 26, 6},
			{55, 26, 2}, {57, 26, 5}, {62, 26, 6}, {68, 26, 5}, {73, 26, 6}, {79, 26, 6}, {85, 26, 6}, {0, 39, 5},
			{5, 39, 6}, {11, 39, 6}, {17, 39, 5}, {22, 39, 6}, {28, 39, 6}, {34, 39, 7}, {41, 39, 10}, {51, 39, 6},
			{57, 39, 6}, {63, 39, 5}, {68, 39, 4}, {72, 39, 4}, {76, 39, 4}, {80, 39, 6}, {86, 39, 6}, {0, 52, 3},
			{3, 52, 5}, {8, 52, 6}, {14, 52, 5}, {19, 52, 6}, {25, 52, 5}, {30, 52, 4}, {34, 52, 6}, {40, 52, 6},
			{46, 52, 2}, {48, 52, 4}, {52, 52, 5}, {57, 52, 2}, {59, 52, 8}, {67, 52, 6}, {73, 52, 6}, {0, 65, 6},
			{6, 65, 6}, {12, 65, 4}, {16, 65, 5}, {21, 65, 4}, {25, 65, 6}, {31, 65, 5}, {36, 65, 8}, {44, 65, 6},
			{50, 65, 6}, {56, 65, 5}, {61, 65, 3}, {64, 65, 2}, {66, 65, 3}, {69, 65, 7}, {0, 78, 6}, {6, 78, 5},
			{11, 78, 6}, {17, 78, 6}, {23, 78, 6}, {29, 78, 6}, {35, 78, 6}, {41, 78, 6}, {47, 78, 5}, {52, 78, 5},
			{57, 78, 5}, {62, 78, 4}, {66, 78, 4}, {70, 78, 6}, {76, 78, 6}, {82, 78, 6}, {0, 91, 6}, {6, 91, 6},
			{12, 91, 6}, {18, 91, 6}, {24, 91, 2}, {26, 91, 4}, {31, 91, 6}, {37, 91, 5}, {42, 91, 6}, {48, 91, 5},
			{53, 91, 6}, {59, 91, 5}, {64, 91, 5}, {69, 91, 5}, {74, 91, 5}, {79, 91, 5}, {84, 91, 5}, {0, 104, 5},
			{5, 104, 5}, {10, 104, 5}, {15, 104, 4}, {19, 104, 4}, {23, 104, 4}, {27, 104, 4}, {31, 104, 6},
			{37, 104, 6}, {43, 104, 6}, {49, 104, 6}, {55, 104, 6}, {61, 104, 6}, {67, 104, 6}, {73, 104, 6},
			{79, 104, 6}, {85, 104, 6}, {76, 65, 8}};
	public AssetArchive AS;
	/**
	 * Passed to loadAccents together with the number of glyph rectangles, before the font is
	 * created.
	 */
	public String[] accentChars = new String[] {"Ä", "ä", "Ü", "ü", "Ö", "ö", "ß", "Á", "á", "É", "é", "Í", "í", "Ó", "ó", "Ú", "ú", "Ñ", "ñ", "¿", "¡", "°", "À", "à", "Â", "â", "Ç", "ç", "É", "é", "È", "è", "Ê", "ê", "Ë", "ë", "Î", "î", "Ï", "ï", "Ô", "ô", "Û", "û", "Ù", "ù", "Ü", "ü", "Ÿ", "ÿ", "©"};
	/**
	 * Current match period. nextPeriod cycles it, setTrainingMode can set it to 6..9, and
	 * buildMessage treats 0 as the end of a match.
	 */
	public byte period = 0;
	public static String[] periodLabels = new String[] {"1=>", "2;<", "1=> ?@", "2;< ?@", "AB", "AB", "", "", "", ""};
	/**
	 * Static, so every instance shares it. getSetting, getLineup, currentRow, getFixtures, getSeed
	 * and buildMessage all branch on it.
	 */
	public static byte competition = 0;
	public static final byte[] HALVES = new byte[] {0, 1};
	public static final byte[] KNOCKOUT_PERIODS = new byte[] {0, 1, 2, 3, 4, 5};
	/**
	 * Goals per side, 0 and 1, counted by addGoal and cleared by resetGoals.
	 */
	public int[] goals = {0, 0};
	public long[] crcTable = new long[256];
	/**
	 * Pairs of leagueTeams slots as home, away. buildMatchTable keeps only the first occurrence of each
	 * pair, and the order of first appearances is the fixture order. The first four distinct pairs
	 * (0,5), (1,6), (2,7), (4,3) use every slot once.
	 */
	public final int[][] fixtureMap = {{0, 5}, {1, 6}, {2, 7}, {4, 3}, {4, 3}, {0, 5}, {1, 6}, {2, 7}, {0, 7}, {3, 1}, {2, 4},
			{3, 1}, {2, 4}, {6, 5}, {6, 5}, {0, 7}, {4, 0}, {2, 1}, {2, 1}, {3, 5}, {4, 0}, {3, 5}, {6, 7}, {6, 7},
			{0, 3}, {1, 4}, {6, 2}, {0, 3}, {1, 4}, {7, 5}, {6, 2}, {7, 5}, {2, 0}, {1, 5}, {2, 0}, {7, 3}, {4, 6},
			{1, 5}, {4, 6}, {7, 3}, {6, 0}, {7, 1}, {2, 3}, {2, 3}, {5, 4}, {5, 4}, {6, 0}, {7, 1}, {0, 1}, {0, 1},
			{5, 2}, {6, 3}, {7, 4}, {5, 2}, {6, 3}, {7, 4}, {5, 0}, {6, 1}, {7, 2}, {3, 4}, {3, 4}, {5, 0}, {6, 1},
			{7, 2}, {7, 0}, {1, 3}, {4, 2}, {1, 3}, {4, 2}, {5, 6}, {5, 6}, {7, 0}, {0, 4}, {1, 2}, {1, 2}, {5, 3},
			{0, 4}, {5, 3}, {7, 6}, {7, 6}, {3, 0}, {4, 1}, {2, 6}, {3, 0}, {4, 1}, {5, 7}, {2, 6}, {5, 7}, {0, 2},
			{5, 1}, {0, 2}, {3, 7}, {6, 4}, {5, 1}, {6, 4}, {3, 7}, {0, 6}, {1, 7}, {3, 2}, {3, 2}, {4, 5}, {4, 5},
			{0, 6}, {1, 7}, {1, 0}, {1, 0}, {2, 5}, {3, 6}, {4, 7}, {2, 5}, {3, 6}, {4, 7}};
	/**
	 * Seeded from the clock at class load, so simulated results and draws differ between runs.
	 */
	public static Random random = new Random(System.currentTimeMillis());
	/**
	 * Starting capacity of the three goal arrays, and the amount they grow by each time they fill.
	 */
	private static final int BUFFER = 10;
	public int goalCount;
	public String[] scorers = new String[BUFFER];
	public String[] goalMinutes = new String[BUFFER];
	public byte[] goalSides = new byte[BUFFER];
	/**
	 * {home, away} teams for competition 0. currentRow returns this array itself, and setOpponent
	 * fills it.
	 */
	public int[] quickMatchRow = new int[2];
	public int[][] kitColors = new int[2][2];
	/**
	 * formations and styles are indexed by side 0 or 1. A formation value indexes formationLines
	 * and formationPositions, so it must be 0..6.
	 */
	public int[] formations = new int[2];
	public int[] styles = new int[2];
	public ImageSprite backgroundImage;
	public ImageSprite cupBackground;
	public ImageSprite cupPanel;
	public ImageSprite cursor;
	public ImageSprite button;
	public static ImageSprite cellImage;
	public static ImageSprite cellImageAlt;
	public ImageSprite iconImage;
	/**
	 * paintRow uses these as the left inset [0], the top inset for flags 0 and 2 and the bottom
	 * inset [1], the top inset for flag 1 [2], and the offset of flag 2's inner tab [3].
	 */
	public final int[] layoutOffsets = new int[] {8, 12, 33, 90};
	/**
	 * Eleven {x, y} pairs for each of the seven formations, in the same order as formationLines.
	 * Row 0 has one pair at y 25, four at 51, five at 76 and one at 100, which is
	 * formationLines[0] read backwards plus one last pair.
	 */
	public static final byte[][][] formationPositions = new byte[][][] {{{51, 25}, {20, 51}, {41, 51}, {61, 51}, {81, 51}, {16, 76}, {33, 76}, {51, 76}, {68, 76},
			{83, 76}, {50, 100}},
			{{33, 25}, {67, 25}, {25, 51}, {51, 51}, {76, 51}, {16, 76}, {33, 76}, {51, 76}, {68, 76}, {83, 76},
			{50, 100}},
			{{50, 25}, {16, 51}, {33, 51}, {51, 51}, {68, 51}, {83, 51}, {20, 76}, {41, 76}, {61, 76}, {81, 76},
			{50, 100}},
			{{33, 25}, {67, 25}, {20, 51}, {41, 51}, {61, 51}, {81, 51}, {20, 76}, {41, 76}, {61, 76}, {81, 76},
			{50, 100}},
			{{25, 25}, {51, 25}, {76, 25}, {25, 50}, {51, 50}, {76, 50}, {10, 75}, {35, 75}, {63, 75}, {86, 75},
			{50, 100}},
			{{33, 25}, {67, 25}, {16, 51}, {33, 51}, {51, 51}, {68, 51}, {83, 51}, {25, 75}, {51, 75}, {76, 75},
			{50, 100}},
			{{25, 25}, {51, 25}, {76, 25}, {20, 51}, {41, 51}, {61, 51}, {81, 51}, {25, 75}, {51, 75}, {76, 75},
			{50, 100}}};
	/**
	 * Players per line for each formation; formatFormation joins a row with dashes.
	 */
	public static final int[][] formationLines = new int[][] {{5, 4, 1}, {5, 3, 2}, {4, 5, 1}, {4, 4, 2}, {4, 3, 3}, {3, 5, 2}, {3, 4, 3}};
	public static String[] teamNames;
	public int spareCounter = 0;
	/**
	 * Six bytes per competition. setOpponent reads slot 2, while grantAwards and getTeamPlayers
	 * read slot 3. The league and cup arrays are stored in their own records.
	 */
	public byte[] quickSettings;
	public byte[] leagueSettings;
	public byte[] cupSettings;
	/**
	 * Incremented once per tick. paintLoading uses it to blink the cursor.
	 */
	private int frameCounter = 0;
	/**
	 * Static switch: when true paintLoading draws the filling cup panel, otherwise it fills the
	 * screen black.
	 */
	public static boolean animating = false;
	/**
	 * Each lineup holds 22 indexes into playerData, playerNames and skillUpgrades. Positions 0..10
	 * are the players getTeamPlayers fields for team 0.
	 */
	public int[] quickLineup;
	public int[] leagueLineup;
	public int[] cupLineup;
	/**
	 * Reset to 3 by resetGame and changed only through addSkillPoints and spendSkillPoints,
	 * neither of which clamps the value.
	 */
	public int skillPoints;
	/**
	 * One row of five upgrades for each playerData row. mergeStats adds row i to columns 8..12 of
	 * player i.
	 */
	public int[][] skillUpgrades;
	public final String[] playerNames;
	public final byte[] shirtNumbers;
	/**
	 * Static flags for team 0's 22 squad positions. nextPeriod swaps in a new array, while
	 * clearPlayersOff clears the current one in place.
	 */
	public static boolean[] playersOff = new boolean[22];
	private static int[] bookings = new int[22];
	public static final byte[] portraitIcons = new byte[] {0, 2, 0, 2, 0, 2, 0, 2, 0, 2, 1, 2, 0, 2, 0, 2, 0, 2, 0, 2, 1, 1};
	/**
	 * Sixteen rows of seven values, one per team. simulateMatch reads column 5 as the strength it
	 * compares.
	 */
	public final int[][] teamData;
	/**
	 * Thirteen values per player. Column 1 is the owning team plus one, and column 2 is read as
	 * the shirt number. The first 22 rows carry 1 in column 1 (team 0's squad); after them come
	 * runs of 11 rows for each value 2..16. Columns 8..12 are turned into ratings by mergeStats.
	 */
	public final int[][] playerData;

	public final void setFrameRate(byte fps)
	{
		// Converts frames per second into a tick interval in milliseconds: 25 gives 40. fps must
		// be nonzero.
		setTickInterval(1000 / fps);
	}

	public TournamentCanvas(Application app)
	{
		super(0, app);
		teamData = new int[][] {{0, 1, 1, 0, 3, 0, 0}, {2, 3, 3, 2, 3, 10, 0}, {0, 1, 8, 8, 3, 5, 0}, {1, 7, 7, 1, 4, 9, 2},
				{1, 1, 4, 4, 3, 4, 2}, {4, 1, 0, 3, 6, 8, 2}, {5, 1, 8, 5, 6, 7, 2}, {0, 1, 1, 5, 3, 10, 2},
				{0, 1, 1, 0, 3, 4, 1}, {0, 5, 4, 5, 4, 6, 1}, {6, 1, 1, 6, 3, 10, 1}, {7, 1, 1, 7, 4, 7, 1},
				{1, 0, 3, 0, 4, 6, 0}, {0, 0, 9, 0, 3, 8, 0}, {3, 0, 1, 0, 3, 9, 0}, {1, 5, 3, 2, 4, 5, 0}};
		playerData = new int[][] {{101, 1, 9, 0, 0, 0, 2, 2, 0, 0, 1, 3, 3}, {102, 1, 11, 0, 0, 1, 2, 2, 1, 0, 1, 4, 1},
				{103, 1, 7, 0, 0, 2, 1, 1, 1, 1, 2, 1, 2}, {104, 1, 8, 0, 0, 0, 1, 1, 1, 1, 2, 2, 1},
				{105, 1, 24, 0, 0, 2, 1, 1, 2, 1, 2, 1, 1}, {106, 1, 31, 0, 0, 1, 1, 1, 0, 1, 2, 3, 1},
				{107, 1, 2, 0, 0, 0, 0, 0, 0, 4, 2, 1, 0}, {108, 1, 3, 0, 0, 0, 0, 0, 0, 3, 3, 1, 0},
				{109, 1, 6, 0, 1, 1, 0, 0, 0, 3, 2, 1, 1}, {110, 1, 30, 0, 0, 2, 0, 0, 0, 4, 2, 1, 0},
				{111, 1, 1, 0, 0, 0, 3, 3, 0, 5, 0, 0, 2}, {112, 1, 18, 0, 0, 1, 2, 2, 0, 0, 1, 3, 3},
				{113, 1, 15, 1, 0, 0, 1, 1, 1, 1, 3, 1, 1}, {114, 1, 16, 0, 0, 2, 1, 1, 1, 2, 2, 1, 1},
				{115, 1, 17, 0, 0, 1, 1, 1, 1, 2, 2, 1, 1}, {116, 1, 20, 0, 0, 0, 1, 1, 1, 1, 2, 2, 1},
				{117, 1, 39, 0, 0, 2, 1, 1, 2, 1, 2, 1, 1}, {118, 1, 5, 0, 0, 1, 0, 0, 0, 3, 2, 1, 1},
				{119, 1, 21, 0, 0, 1, 0, 0, 0, 3, 2, 2, 0}, {120, 1, 33, 1, 0, 0, 0, 0, 0, 3, 2, 2, 0},
				{121, 1, 22, 0, 0, 0, 3, 3, 1, 3, 1, 1, 1}, {122, 1, 25, 0, 0, 1, 3, 3, 1, 2, 1, 2, 1},
				{201, 2, 1, 0, 0, 1, 3, 3, 0, 2, 0, 0, 0}, {202, 2, 2, 0, 0, 1, 0, 0, 0, 3, 2, 0, 0},
				{203, 2, 3, 0, 1, 2, 0, 0, 0, 2, 2, 1, 0}, {204, 2, 4, 0, 0, 2, 0, 0, 0, 3, 1, 0, 0},
				{205, 2, 5, 0, 0, 1, 0, 0, 0, 2, 2, 1, 0}, {206, 2, 6, 1, 0, 0, 1, 1, 1, 1, 1, 1, 0},
				{207, 2, 7, 0, 0, 2, 1, 1, 0, 1, 2, 1, 1}, {208, 2, 8, 0, 0, 1, 1, 1, 1, 1, 0, 1, 1},
				{209, 2, 9, 0, 1, 1, 1, 1, 1, 1, 2, 1, 0}, {210, 2, 10, 1, 0, 0, 2, 2, 0, 0, 0, 3, 1},
				{211, 2, 11, 0, 0, 2, 2, 2, 0, 0, 1, 2, 1}, {301, 3, 1, 0, 0, 1, 3, 3, 0, 3, 0, 0, 0},
				{302, 3, 2, 1, 1, 0, 0, 0, 0, 2, 2, 1, 0}, {303, 3, 3, 0, 0, 0, 0, 0, 0, 2, 1, 0, 0},
				{304, 3, 4, 0, 0, 1, 0, 0, 0, 3, 2, 1, 0}, {305, 3, 5, 0, 0, 0, 0, 0, 0, 3, 2, 1, 0},
				{306, 3, 6, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1}, {307, 3, 7, 1, 0, 0, 1, 1, 0, 0, 2, 1, 0},
				{308, 3, 8, 0, 0, 0, 1, 1, 1, 1, 2, 0, 1}, {309, 3, 9, 0, 0, 0, 1, 1, 1, 1, 2, 1, 0},
				{310, 3, 10, 0, 1, 1, 2, 2, 0, 0, 1, 2, 1}, {311, 3, 11, 1, 0, 0, 2, 2, 0, 0, 1, 1, 2},
				{401, 4, 1, 0, 0, 2, 3, 3, 0, 1, 0, 0, 0}, {402, 4, 2, 0, 0, 1, 0, 0, 0, 3, 2, 1, 0},
				{403, 4, 3, 0, 0, 2, 0, 0, 0, 3, 2, 0, 0}, {404, 4, 4, 0, 1, 1, 0, 0, 0, 2, 2, 1, 0},
				{405, 4, 5, 0, 0, 2, 0, 0, 0, 3, 1, 1, 0}, {406, 4, 6, 0, 0, 1, 1, 1, 1, 1, 2, 1, 1},
				{407, 4, 7, 1, 1, 0, 1, 1, 1, 1, 2, 1, 1}, {408, 4, 8, 0, 0, 1, 1, 1, 1, 1, 2, 1, 1},
				{409, 4, 9, 0, 0, 2, 1, 1, 1, 1, 2, 1, 1}, {410, 4, 10, 0, 1, 1, 2, 2, 0, 0, 1, 3, 2},
				{411, 4, 11, 0, 0, 1, 2, 2, 0, 1, 1, 3, 2}, {501, 5, 1, 0, 0, 1, 3, 3, 0, 3, 0, 0, 0},
				{502, 5, 2, 0, 0, 0, 0, 0, 0, 3, 2, 1, 0}, {503, 5, 3, 1, 0, 0, 0, 0, 0, 3, 2, 1, 0},
				{504, 5, 4, 0, 0, 1, 0, 0, 0, 3, 2, 1, 0}, {505, 5, 5, 1, 1, 0, 0, 0, 0, 3, 2, 1, 0},
				{506, 5, 6, 0, 0, 0, 1, 1, 1, 1, 2, 1, 1}, {507, 5, 7, 0, 0, 1, 1, 1, 1, 1, 2, 1, 1},
				{508, 5, 8, 1, 0, 0, 1, 1, 1, 1, 2, 1, 1}, {509, 5, 9, 1, 0, 0, 1, 1, 1, 1, 2, 1, 1},
				{510, 5, 10, 0, 0, 0, 2, 2, 0, 0, 1, 3, 2}, {511, 5, 11, 0, 0, 2, 2, 2, 0, 0, 1, 3, 2},
				{601, 6, 1, 0, 0, 2, 3, 3, 0, 3, 0, 0, 0}, {602, 6, 2, 0, 1, 1, 0, 0, 0, 3, 2, 1, 0},
				{603, 6, 3, 0, 0, 2, 0, 0, 1, 3, 2, 1, 0}, {604, 6, 4, 0, 0, 2, 0, 0, 0, 3, 2, 2, 0},
				{605, 6, 5, 0, 1, 1, 0, 0, 0, 3, 2, 1, 0}, {606, 6, 6, 0, 0, 2, 1, 1, 1, 1, 2, 1, 2},
				{607, 6, 7, 0, 0, 2, 1, 1, 3, 1, 2, 2, 2}, {608, 6, 8, 0, 0, 2, 1, 1, 1, 1, 2, 1, 2},
				{609, 6, 9, 0, 0, 1, 1, 1, 1, 1, 2, 1, 1}, {610, 6, 10, 0, 0, 2, 2, 2, 0, 0, 1, 3, 4},
				{611, 6, 11, 0, 0, 2, 2, 2, 0, 0, 1, 3, 5}, {701, 7, 1, 1, 0, 0, 3, 3, 0, 3, 0, 0, 0},
				{702, 7, 2, 0, 1, 0, 0, 0, 0, 3, 2, 1, 0}, {703, 7, 3, 0, 0, 1, 0, 0, 0, 3, 2, 1, 0},
				{704, 7, 4, 0, 1, 0, 0, 0, 0, 3, 2, 1, 0}, {705, 7, 5, 1, 0, 0, 0, 0, 0, 3, 3, 1, 0},
				{706, 7, 6, 0, 0, 1, 1, 1, 2, 1, 2, 2, 1}, {707, 7, 7, 1, 0, 0, 1, 1, 1, 1, 2, 3, 2},
				{708, 7, 8, 0, 1, 0, 1, 1, 2, 1, 2, 2, 1}, {709, 7, 9, 1, 0, 0, 1, 1, 1, 1, 2, 1, 1},
				{710, 7, 10, 0, 1, 1, 2, 2, 0, 0, 1, 3, 2}, {711, 7, 11, 0, 0, 0, 2, 2, 0, 0, 1, 3, 2},
				{801, 8, 1, 0, 0, 1, 3, 3, 0, 5, 0, 0, 0}, {802, 8, 2, 0, 0, 2, 0, 0, 0, 4, 2, 2, 0},
				{803, 8, 3, 0, 0, 1, 0, 0, 1, 4, 2, 3, 1}, {804, 8, 4, 0, 1, 2, 0, 0, 0, 3, 3, 2, 0},
				{805, 8, 5, 0, 0, 1, 0, 0, 0, 4, 2, 1, 0}, {806, 8, 6, 1, 0, 0, 1, 1, 1, 1, 2, 1, 1},
				{807, 8, 7, 0, 1, 1, 1, 1, 1, 1, 2, 1, 1}, {808, 8, 8, 0, 0, 1, 1, 1, 1, 1, 2, 1, 1},
				{809, 8, 9, 0, 0, 1, 1, 1, 1, 1, 2, 1, 1}, {810, 8, 10, 1, 0, 0, 2, 2, 0, 0, 1, 3, 2},
				{811, 8, 11, 0, 0, 1, 2, 2, 0, 0, 1, 3, 2}, {901, 9, 1, 0, 0, 0, 3, 3, 0, 4, 0, 0, 0},
				{902, 9, 2, 0, 0, 2, 0, 0, 0, 3, 2, 1, 0}, {903, 9, 3, 0, 0, 1, 0, 0, 1, 4, 2, 1, 1},
				{904, 9, 4, 0, 0, 2, 0, 0, 0, 3, 2, 1, 0}, {905, 9, 5, 0, 0, 1, 0, 0, 0, 3, 2, 1, 0},
				{906, 9, 6, 0, 1, 0, 1, 1, 1, 1, 2, 1, 1}, {907, 9, 7, 0, 0, 2, 1, 1, 1, 1, 2, 1, 1},
				{908, 9, 8, 1, 0, 0, 1, 1, 1, 4, 2, 1, 1}, {909, 9, 9, 0, 1, 2, 1, 1, 1, 1, 2, 1, 1},
				{910, 9, 10, 0, 0, 1, 2, 2, 0, 2, 1, 3, 2}, {911, 9, 11, 0, 0, 1, 2, 2, 1, 0, 2, 4, 2},
				{1001, 10, 1, 0, 0, 0, 3, 3, 0, 3, 0, 0, 0}, {1002, 10, 2, 1, 0, 0, 0, 0, 0, 4, 2, 1, 0},
				{1003, 10, 3, 0, 0, 1, 0, 0, 0, 4, 2, 1, 1}, {1004, 10, 4, 1, 0, 0, 0, 0, 0, 3, 3, 1, 0},
				{1005, 10, 5, 0, 0, 1, 0, 0, 0, 3, 2, 2, 0}, {1006, 10, 6, 1, 0, 0, 1, 1, 1, 1, 2, 1, 1},
				{1007, 10, 7, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2}, {1008, 10, 8, 0, 0, 0, 1, 1, 1, 1, 2, 1, 1},
				{1009, 10, 9, 1, 0, 0, 1, 1, 1, 1, 2, 1, 2}, {1010, 10, 10, 0, 1, 1, 2, 2, 3, 2, 4, 5, 3},
				{1011, 10, 11, 1, 1, 0, 2, 2, 0, 0, 1, 4, 2}, {1101, 11, 1, 0, 0, 1, 3, 3, 0, 5, 0, 0, 0},
				{1102, 11, 2, 0, 0, 0, 0, 0, 1, 4, 2, 1, 1}, {1103, 11, 3, 0, 1, 1, 0, 0, 0, 4, 3, 1, 2},
				{1104, 11, 4, 0, 0, 0, 0, 0, 1, 3, 2, 2, 0}, {1105, 11, 5, 0, 0, 1, 0, 0, 0, 4, 3, 1, 0},
				{1106, 11, 6, 0, 1, 1, 1, 1, 1, 1, 2, 2, 1}, {1107, 11, 7, 0, 0, 1, 1, 1, 1, 1, 2, 1, 1},
				{1108, 11, 8, 0, 0, 0, 1, 1, 2, 1, 2, 1, 1}, {1109, 11, 9, 0, 0, 1, 1, 1, 1, 1, 2, 1, 1},
				{1110, 11, 10, 0, 1, 0, 2, 2, 0, 0, 1, 3, 2}, {1111, 11, 11, 0, 0, 0, 2, 2, 0, 0, 1, 3, 2},
				{1201, 12, 1, 0, 0, 1, 3, 3, 0, 3, 0, 0, 0}, {1202, 12, 2, 1, 0, 0, 0, 0, 1, 3, 2, 1, 0},
				{1203, 12, 3, 0, 1, 0, 0, 0, 0, 4, 2, 1, 0}, {1204, 12, 4, 0, 0, 0, 0, 0, 1, 3, 2, 1, 0},
				{1205, 12, 5, 0, 0, 1, 0, 0, 0, 3, 2, 1, 0}, {1206, 12, 6, 1, 1, 0, 1, 1, 1, 1, 2, 1, 2},
				{1207, 12, 7, 0, 0, 0, 1, 1, 2, 1, 2, 2, 1}, {1208, 12, 8, 0, 1, 1, 1, 1, 1, 1, 2, 1, 1},
				{1209, 12, 9, 0, 0, 0, 1, 1, 1, 2, 2, 1, 1}, {1210, 12, 10, 0, 0, 0, 2, 2, 0, 0, 1, 4, 3},
				{1211, 12, 11, 0, 0, 0, 2, 2, 0, 0, 2, 5, 2}, {1301, 13, 1, 0, 0, 2, 3, 3, 0, 3, 0, 0, 2},
				{1302, 13, 2, 0, 0, 1, 0, 0, 0, 3, 2, 1, 0}, {1303, 13, 3, 0, 0, 1, 0, 0, 1, 4, 2, 2, 0},
				{1304, 13, 4, 0, 0, 2, 0, 0, 0, 3, 2, 1, 1}, {1305, 13, 5, 1, 0, 0, 0, 0, 0, 4, 2, 2, 0},
				{1306, 13, 6, 0, 0, 1, 1, 1, 1, 2, 2, 1, 2}, {1307, 13, 7, 0, 0, 2, 1, 1, 1, 1, 2, 2, 3},
				{1308, 13, 8, 1, 0, 0, 1, 1, 2, 1, 2, 1, 1}, {1309, 13, 9, 0, 0, 2, 1, 1, 1, 2, 2, 1, 2},
				{1310, 13, 10, 0, 0, 1, 2, 2, 0, 0, 1, 3, 2}, {1311, 13, 11, 0, 0, 2, 2, 2, 0, 0, 3, 4, 2},
				{1401, 14, 1, 0, 0, 2, 3, 3, 0, 4, 0, 0, 0}, {1402, 14, 2, 0, 0, 1, 0, 0, 0, 3, 3, 1, 1},
				{1403, 14, 3, 0, 1, 2, 0, 0, 1, 3, 2, 2, 0}, {1404, 14, 4, 0, 0, 1, 0, 0, 0, 4, 2, 1, 1},
				{1405, 14, 5, 0, 0, 1, 0, 0, 1, 3, 2, 1, 0}, {1406, 14, 6, 0, 0, 2, 1, 1, 1, 2, 2, 2, 2},
				{1407, 14, 7, 0, 1, 1, 1, 1, 3, 1, 4, 2, 1}, {1408, 14, 8, 0, 0, 2, 1, 1, 1, 1, 2, 1, 2},
				{1409, 14, 9, 1, 0, 0, 1, 1, 1, 2, 2, 1, 1}, {1410, 14, 10, 0, 0, 2, 2, 2, 0, 1, 2, 4, 2},
				{1411, 14, 11, 0, 0, 1, 2, 2, 1, 2, 1, 3, 3}, {1501, 15, 1, 1, 0, 0, 3, 3, 0, 4, 0, 0, 0},
				{1502, 15, 2, 0, 0, 1, 0, 0, 1, 3, 2, 2, 1}, {1503, 15, 3, 0, 0, 2, 0, 0, 1, 4, 3, 1, 1},
				{1504, 15, 4, 0, 0, 1, 0, 0, 0, 3, 2, 2, 0}, {1505, 15, 5, 0, 0, 0, 0, 0, 1, 3, 3, 1, 0},
				{1506, 15, 6, 1, 0, 0, 1, 1, 2, 1, 3, 1, 2}, {1507, 15, 7, 0, 0, 1, 1, 1, 1, 2, 2, 2, 1},
				{1508, 15, 8, 0, 0, 0, 1, 1, 1, 2, 3, 1, 2}, {1509, 15, 9, 0, 1, 0, 1, 1, 1, 1, 2, 1, 1},
				{1510, 15, 10, 0, 0, 1, 2, 2, 1, 1, 3, 3, 3}, {1511, 15, 11, 0, 0, 0, 2, 2, 0, 1, 4, 4, 2},
				{1601, 16, 1, 0, 0, 1, 3, 3, 0, 4, 0, 0, 0}, {1602, 16, 2, 0, 0, 0, 0, 0, 1, 3, 2, 2, 0},
				{1603, 16, 3, 1, 0, 2, 0, 0, 0, 3, 2, 1, 0}, {1604, 16, 4, 0, 0, 1, 0, 0, 1, 4, 2, 2, 1},
				{1605, 16, 5, 0, 0, 1, 0, 0, 1, 3, 2, 1, 0}, {1606, 16, 6, 0, 0, 0, 1, 1, 2, 1, 3, 1, 1},
				{1607, 16, 7, 0, 1, 1, 1, 1, 1, 2, 2, 1, 1}, {1608, 16, 8, 1, 0, 0, 1, 1, 2, 1, 2, 3, 1},
				{1609, 16, 9, 0, 0, 0, 1, 1, 2, 2, 4, 1, 1}, {1610, 16, 10, 0, 1, 0, 2, 2, 2, 0, 1, 3, 2},
				{1611, 16, 11, 0, 0, 0, 2, 2, 1, 1, 3, 5, 3}};
		// teamData and playerData must be set first, since loadAssets runs loadState and resetGame,
		// which size skillUpgrades from playerData. Default settings arrays come before the load so that
		// missing records leave valid arrays.
		initSettings();
		loadAssets();
		// Names need the archive opened in loadAssets. Rows 0..21 of playerData are read for the
		// shirt number column.
		playerNames = new String[22];
		shirtNumbers = new byte[22];
		for(int i = 0; i < playerNames.length; i++)
		{
			playerNames[i] = lookupText("PN" + (101 + i));
			shirtNumbers[i] = (byte)playerData[i][2];
		}
		// The first screen gets no message. A later menuTag action replaces it with a screen built
		// from that action's message.
		screen = new TournamentScreen(this, null);
		setScreen(screen, false);
	}

	public final int getWidth()
	{
		return super.getWidth();
	}

	public final int getHeight()
	{
		return super.getHeight();
	}

	public final int viewWidth()
	{
		return getWidth();
	}

	public final int viewHeight()
	{
		return getHeight();
	}

	public final void paintLayers(Graphics g, Vector stack)
	{
		super.paintLayers(g, stack);
	}

	public final void setTrainingMode(byte mode)
	{
		// Only modes 6..9 are accepted; other values leave period unchanged.
		if(!(mode >= 6 && mode <= 9)) return;
		period = mode;
	}

	/**
	 * Knockout play cycles periods 0..5, otherwise only 0 and 1. A period not in the list (e.g. 6..9
	 * from setTrainingMode) restarts at the first period.
	 */
	public final byte nextPeriod()
	{
		byte[] periods;
		if(isKnockoutPhase()) periods = KNOCKOUT_PERIODS;
		else periods = HALVES;
		// Finds the current period's position and moves one past it. With HALVES, period 0 becomes
		// 1; period 1 gives current 2, which is beyond the list, so play wraps to 0 and the flags
		// are reset. In knockout play, 5 wraps to 0 the same way.
		int current = 0;
		for(int i = 0; i < periods.length; i++) if(periods[i] == period)
				{
					current = i + 1;
					break;
				}
		if(current > periods.length - 1) current = 0;
		period = periods[current];
		// Returning to the first period swaps in a fresh all-false flag array. Holders of the old
		// array keep the old one.
		if(current == 0)
		{
			playersOff = null;
			playersOff = new boolean[22];
		}
		return period;
	}

	public final void resetPeriod()
	{
		period = 0;
	}

	/**
	 * Three 6-byte arrays, one per competition. Only slot 3 of the first starts at 1.
	 */
	public final void initSettings()
	{
		quickSettings = new byte[6];
		for(int i = 0; i < quickSettings.length; i++) if(i == 3) quickSettings[i] = 1;
			else quickSettings[i] = 0;
		leagueSettings = new byte[6];
		for(int i = 0; i < leagueSettings.length; i++) leagueSettings[i] = 0;
		cupSettings = new byte[6];
		for(int i = 0; i < cupSettings.length; i++) cupSettings[i] = 0;
		setSettings((byte)0, quickSettings);
		setSettings((byte)1, leagueSettings);
		setSettings((byte)2, cupSettings);
	}

	public final void setCompetition(byte idx)
	{
		competition = idx;
	}

	public static final byte getCompetition()
	{
		return competition;
	}

	/**
	 * Selected by competition. Values other than 0..2 read 0, and writes to them are ignored.
	 */
	public final byte getSetting(byte index)
	{
		// index must be 0..5, since all three arrays hold six bytes unless a loaded record sized
		// them differently.
		switch(competition)
		{
			case 0:
				return quickSettings[index];
			case 1:
				return leagueSettings[index];
			case 2:
				return cupSettings[index];
			default : return 0;
		}
	}

	/**
	 * Writes into the array for the current competition. The league and cup arrays reach storage
	 * only when saveLeague or saveCup next runs.
	 */
	public final void setSetting(byte index, byte value)
	{
		switch(competition)
		{
			case 0:
				quickSettings[index] = value;
				break;
			case 1:
				leagueSettings[index] = value;
				break;
			case 2:
				cupSettings[index] = value;
				break;
		}
	}

	public final void setSettings(byte idx, byte[] settings)
	{
		switch(idx)
		{
			case 0:
				quickSettings = settings;
				break;
			case 1:
				leagueSettings = settings;
				break;
			case 2:
				cupSettings = settings;
				break;
		}
	}

	public final String formatFormation(int formation)
	{
		// Example: formation 0 gives "5-4-1". formation must be 0..6.
		return (formationLines[formation][0] + "-" + formationLines[formation][1] + "-" + formationLines[formation][2]);
	}

	public final void resetGoals()
	{
		// Only the counters are cleared; the goal arrays keep their old entries and addGoal
		// overwrites them from index 0.
		goals[0] = 0;
		goals[1] = 0;
		goalCount = 0;
	}

	/**
	 * The three goal arrays (scorers, goalMinutes, goalSides) are parallel. side must be 0 or 1
	 * for goals.
	 */
	public final void addGoal(int side, int shooterTeam, String minute, String scorer)
	{
		goals[side]++;
		scorers[goalCount] = scorer;
		goalMinutes[goalCount] = minute;
		goalSides[goalCount] = (byte)side;
		goalCount++;

		// Growth happens as soon as the count reaches capacity, so the next call always has a free
		// slot. The tenth goal grows the arrays from 10 to 20 entries.
		if(goalCount >= scorers.length)
		{
			String[] backup = new String[scorers.length + BUFFER];
			System.arraycopy(scorers, 0, backup, 0, scorers.length);
			scorers = null;
			scorers = backup;

			backup = new String[goalMinutes.length + BUFFER];
			System.arraycopy(goalMinutes, 0, backup, 0, goalMinutes.length);
			goalMinutes = null;
			goalMinutes = backup;

			byte[] buf = new byte[goalSides.length + BUFFER];
			System.arraycopy(goalSides, 0, buf, 0, goalSides.length);
			goalSides = null;
			goalSides = buf;
		}
	}

	public final byte[] getGoalSides()
	{
		// Each getter returns a new array trimmed to goalCount, so callers never see the spare
		// capacity.
		byte[] buffer = new byte[goalCount];
		System.arraycopy(goalSides, 0, buffer, 0, buffer.length);
		return buffer;
	}

	public final String[] getScorers()
	{
		String[] buffer = new String[goalCount];
		System.arraycopy(scorers, 0, buffer, 0, buffer.length);
		return buffer;
	}

	public final String[] getGoalMinutes()
	{
		String[] buffer = new String[goalCount];
		System.arraycopy(goalMinutes, 0, buffer, 0, buffer.length);
		return buffer;
	}

	public static final int randomInt(int max)
	{
		// nextInt() % max lies in -(max-1)..max-1, and Math.abs folds it into 0..max-1.
		// randomInt(7) + 1 therefore gives 1..7. max must be positive.
		return Math.abs(random.nextInt() % max);
	}

	public final void handleCommand(Message msg)
	{
		// Only messages of kind 2 are dispatched; all other kinds are dropped.
		if(msg.kind == 2) dispatchMessage(msg);
	}

	public final void handleAction(Message msg)
	{
		// menuTag drops the current screen and any running session and opens a fresh
		// TournamentScreen with this message. matchTag opens a BattleScreen when
		// MatchScreen.isAvailable() reports true, otherwise a MatchScreen. sessionTag starts a
		// GameSession that showNotify then resumes.
		if(msg.target.equals(menuTag))
		{
			screen = null;
			session = null;
			sessionActive = false;
			screen = new TournamentScreen(this, msg);
			setScreen(screen, false);
		}
		else if(msg.target.equals(matchTag))
		{
			if(MatchScreen.isAvailable())
			{
				setScreen(new BattleScreen("m", this), false);
			}
			else setScreen(new MatchScreen(this, msg), false);
		}
		else if(msg.target.equals(sessionTag))
		{
			// This local variable shadows the static competition field, which this branch leaves
			// unchanged.
			int competition = msg.readInt();
			session = new GameSession(this, midlet, competition);
			sessionActive = true;
		}
	}

	public final void showNotify()
	{
		// While a session is active, becoming visible restarts the session instead of running the
		// base canvas behaviour.
		if(!sessionActive)
		{
			super.showNotify();
		}
		else
		{
			session.start();
		}
	}

	public final void loadAssets()
	{
		// The archive is opened first because lookupText, every image loader and the glyph sheet
		// read from AS.
		AS = new AssetArchive("/zz.dat");
		loadAccents(accentChars, glyphRects.length);
		FNT = Font2.create(1);
		FNT.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), fontColors);
		// A failure while reading or loading the glyph sheet is ignored, and setup goes on with
		// the font as already configured.
		try
		{
			FNT.loadGlyphs(null, true, AS.readFile("a.png"), glyphRects, 13, fontColorCount);
		}
		catch(Exception eh)
		{
		}
		FNT.setSpacing(1);
		FNT.setPadding(0);
		progressSizes[1] = FNT.getHeight();
		// The band renderer is built from the finished font and the screen width, so it must
		// follow the font setup.
		BAR = BandRenderer.create(FNT, viewWidth());
		BAR.setColors(barColors[0], barColors[1], 0xFF00);
		BAR.setStyle(barStyle);
		// The store has to be open before loadState, which reads the LEAGUE, EUROCUP and GR
		// records from it.
		RS = SaveStore.open((byte)0);
		loadState();
		ImageSprite.setScreenSize(viewWidth(), viewHeight());
		// The CRC table must exist before any loadPatchedImage call, because patchPng reads it to
		// re-sign the palette.
		buildCrcTable();
		lookupText("C0");
		menuLabel = lookupText("S0");
		okLabel = lookupText("S1");
		backLabel = lookupText("S2");
		yesLabel = lookupText("S3");
		noLabel = lookupText("S4");
		skipLabel = lookupText("S5");
		lookupText("S6");
		pageLabel = lookupText("S7");
		quitLabel = lookupText("M62");
		nextLabel = lookupText("S8");
		backgroundImage = loadImagePlain("021", ".png");
		cupBackground = loadImagePlain("020", ".jpg");
		// cupPanel is split into 2 columns by 1 row. paintLoading draws frame 1 as the empty panel
		// and frame 0 as the filled one.
		cupPanel = loadImageAt("018", ".png", 2, 1);
		cursor = loadImagePlain("022", ".png");
		loadImageAt("019", ".png", 1, 2);
		button = loadImageAt("117", ".png", 1, 1);
		// cellImage has 2 by 2 frames, all four used as corners by paintTab. cellImageAlt has 3 by
		// 3, of which paintTab uses frames 0, 2, 6 and 8, the grid's corners.
		cellImage = loadImageAt("122", ".png", 2, 2);
		cellImageAlt = loadImageAt("128", ".png", 3, 3);
		iconImage = loadImageAt("116", ".png", 3, 3);
		BAR.setIcon(iconImage);
		teamNames = new String[16];
		for(int i = 0; i < teamNames.length; i++)
			teamNames[i] = lookupText("T" + i);
		// The quick-match lineup starts in squad order 0..21. The league and cup lineups are
		// created by newLeague and newCup or read from their records.
		quickLineup = new int[22];
		for(int i = 0; i < quickLineup.length; i++) quickLineup[i] = i;
	}

	public final void saveData(String name, byte[] data)
	{
		RS.write(name, data);
	}

	public final void commitStore()
	{
		RS.flush();
	}

	public final void setSoundEnabled(boolean on)
	{
		soundEnabled = on;
		SoundPlayer.setEnabled(on);
	}

	public final boolean hasOption(byte type)
	{
		for(int i = 0; i < optionTypes.length; i++)
		{
			if(optionTypes[i] == type) return true;
		}
		return false;
	}

	public final void paintFooter(Graphics g, String leftLabel, String rightLabel)
	{
		// Both buttons sit on the bottom strip, one font height tall. The left one is drawn
		// flipped, and each label is centred on its button.
		if(leftLabel != null)
		{
			button.setFlipped(true);
			button.setPosition(0, viewHeight() - FNT.getHeight());
			button.draw(g);
			FNT.drawString(g, leftLabel, (button.width - FNT.stringWidth(leftLabel)) / 2, viewHeight() - FNT.getHeight() + 1);
		}
		if(rightLabel != null)
		{
			button.setFlipped(false);
			button.setPosition(viewWidth() - button.width, viewHeight() - FNT.getHeight());
			button.draw(g);
			// This equals the right button's x plus half the spare width. With a screen 176 wide,
			// a button 50 wide and a label 20 wide, the button starts at 126 and the label at 176
			// - 20 - 15 = 141.
			FNT.drawString(g, rightLabel, viewWidth() - FNT.stringWidth(rightLabel) - (button.width - FNT.stringWidth(rightLabel)) / 2, viewHeight() - FNT.getHeight() + 1);
		}
	}

	public final int getFooterHeight()
	{
		return FNT.getHeight();
	}

	public final void tick()
	{
		frameCounter++;
	}

	public final void paintBackground(Graphics g, boolean empty)
	{
		// Grey fill first, then backgroundImage at the top left, then either the cup picture or a
		// light fill below the background.
		g.setColor(12632256);
		g.fillRect(0, 0, viewWidth(), viewHeight());
		backgroundImage.setPosition(0, 0);
		backgroundImage.draw(g);
		if(cupBackground != null)
		{
			// Places the picture so that its bottom edge sits 10 pixels above the screen bottom.
			cupBackground.setPosition(0, viewHeight() - cupBackground.height - 10);
			cupBackground.draw(g);
		}
		else
		{
			g.setColor(15790320);
			// fill the area below the background image
			g.fillRect(0, backgroundImage.height, viewWidth(), viewHeight() - backgroundImage.height);
		}
	}

	public final void paintPanel(Graphics g, int h)
	{
		// Centres a band of height h vertically. paintLoading sizes it to hold the panel, the
		// cursor and their gaps.
		paintBand(g, (viewHeight() - h) / 2, h);
	}

	public final void paintBand(Graphics g, int y, int h)
	{
		g.setColor(10616873);
		g.fillRect(0, y, viewWidth(), h);
		// Edge strips are drawn along the top and bottom of the band, with opposite direction
		// flags -1 and 1.
		BandRenderer.drawBand(g, 0, y, viewWidth(), 0, (byte)-1);
		BandRenderer.drawBand(g, 0, y + h, viewWidth(), 0, (byte)1);
	}

	public final void paintLoading(Graphics g, int progress)
	{
		if(animating)
		{
			paintBackground(g, false);
			paintPanel(g, cupPanel.height + cursor.height + 24);
			// Centres the panel horizontally, and vertically together with the cursor and the
			// 8-pixel gap below it.
			cupPanel.setPosition((viewWidth() - cupPanel.width) / 2, (viewHeight() - cupPanel.height - cursor.height - 8) / 2);
			cupPanel.setFrame(1);
			cupPanel.draw(g);
			// progress is a percentage. The clip shows only the bottom part of frame 0 over the
			// full frame 1: with a panel 40 high and progress 25, the clip starts 30 pixels down
			// and is 10 high, so the panel fills from the bottom up.
			g.setClip(cupPanel.x, cupPanel.y + cupPanel.height * (100 - progress) / 100, cupPanel.width, cupPanel.height * progress / 100);
			cupPanel.setFrame(0);
			cupPanel.draw(g);
			g.setClip(0, 0, viewWidth(), viewHeight());
			// (frameCounter % 12) / 6 is 0 for six ticks and then 1 for six, so the cursor shows
			// for half of each 12-tick cycle.
			int tick = (frameCounter % 12) / 6;
			if(tick == 0)
			{
				cursor.setPosition((viewWidth() - cursor.width) / 2, cupPanel.y + cupPanel.height + 8);
				cursor.draw(g);
			}
		}
		else
		{
			g.setColor(0x0000);
			g.fillRect(0, 0, viewWidth(), viewHeight());
		}
	}

	public final void paintRow(Graphics g, int rows, int x, int y, byte flag)
	{
		int add = 0;
		// Flags 0 and 2 inset the tab top by 12 pixels, flag 1 by 33, and any other flag not at
		// all.
		switch(flag)
		{
			case 0:
				add = layoutOffsets[1];
				break;
			case 1:
				add = layoutOffsets[2];
				break;
			case 2:
				add = layoutOffsets[1];
				break;
			default: ;
		}
		// Rows are 30 pixels each. For 3 rows at y 0 with flag 0, the top corners sit at y 12 and
		// the bottom corners at 90 - 12 - cellImage.height.
		paintTab(g, x + layoutOffsets[0], y + add, viewWidth() - layoutOffsets[0] - cellImage.width, y + 30 * rows - layoutOffsets[1] - cellImage.height, (byte)0);
		if(flag == 2)
		{
			// Flag 2 adds a second, alternately coloured tab inside the first, starting 90 pixels
			// below y.
			paintTab(g, x + layoutOffsets[0] + 4, y + layoutOffsets[3], viewWidth() - layoutOffsets[0] - 8 - cellImageAlt.height, y + 30 * rows - layoutOffsets[1] - cellImageAlt.height - 4, (byte)1);
		}
	}

	public final void paintTab(Graphics g, int px, int py, int sx, int sy, byte type)
	{
		// (px, py) is the top-left corner sprite's position and (sx, sy) the bottom-right one's.
		// The four corners are drawn from frames, then the gaps between them are filled and
		// outlined.
		ImageSprite t = null;
		if(type == 0) t = cellImage;
		else if(type == 1) t = cellImageAlt;
		t.setPosition(px, py);
		t.setFrame(0);
		t.setFrame(0);
		t.draw(g);
		t.setPosition(sx, py);
		if(type == 0) t.setFrame(1);
		else if(type == 1) t.setFrame(2);
		t.draw(g);
		t.setPosition(px, sy);
		if(type == 0) t.setFrame(2);
		else if(type == 1) t.setFrame(6);
		t.draw(g);
		t.setPosition(sx, sy);
		if(type == 0) t.setFrame(3);
		else if(type == 1) t.setFrame(8);
		t.draw(g);
		if(type == 0) g.setColor(10616873);
		else if(type == 1) g.setColor(8324619);
		// Three fills close the shape: the left and right columns between the corner rows, and the
		// middle column over the full height including both corner rows.
		g.fillRect(px, py + t.height, t.width, sy - py - t.height);
		g.fillRect(sx, py + t.height, t.width, sy - py - t.height);
		g.fillRect(px + t.width, py, sx - px - t.width, sy - py + t.height);
		if(type == 0) g.setColor(5637385);
		else if(type == 1) g.setColor(4588036);
		// Edges are drawn in order left, top, right, bottom. Type 1 sets no colour of its own for
		// the top edge, so it uses its left-edge colour.
		g.drawLine(px, py + t.height, px, sy);
		if(type == 0) g.setColor(4457225);
		g.drawLine(px + t.width, py, sx, py);
		if(type == 0) g.setColor(9975354);
		else if(type == 1) g.setColor(10039861);
		g.drawLine(sx + t.width - 1, py + t.height, sx + t.width - 1, sy);
		if(type == 0) g.setColor(11626090);
		else if(type == 1) g.setColor(11626090);
		g.drawLine(px + t.width, sy + t.height - 1, sx, sy + t.height - 1);
	}

	public final void paintRowAt(Graphics g, int x, int y, int rows, byte flag)
	{
		paintRow(g, rows, x, y, flag);
	}

	public final String lookupText(String key)
	{
		byte[] tmp = null;
		String ret = "";
		// Text entries are stored under key + "#". When there is no entry, the key itself is
		// returned.
		if((tmp = AS.readFile(key + "#")) == null) return key;
		try
		{
			ret = new String(tmp, "UTF-8");
		}
		catch(Exception ex)
		{
		}
		// A decode failure leaves ret empty, so both an empty entry and a failed decode fall back
		// to the key. Non-empty text goes through localize.
		if(ret.length() != 0) return localize(ret);
		return key;
	}

	public final ImageSprite loadImage(String fileName, int columns, int rows)
	{
		// loadImage and loadImageSimple always add ".png". loadImageAt and loadImagePlain take the
		// extension from the caller, which loadAssets uses for the ".jpg" picture. The column and
		// row counts split the image into frames.
		return ImageSprite.load(AS.readFile(fileName + ".png"), columns, rows);
	}

	public final ImageSprite loadImageSimple(String fileName)
	{
		return ImageSprite.load(AS.readFile(fileName + ".png"));
	}

	public final ImageSprite loadImageAt(String name, String extension, int columns, int rows)
	{
		return ImageSprite.load(AS.readFile(name + extension), columns, rows);
	}

	public final ImageSprite loadImagePlain(String name, String extension)
	{
		return ImageSprite.load(AS.readFile(name + extension));
	}

	public final Image loadImageRaw(String name, String extension)
	{
		byte[] buf = null;
		// Builds a plain platform Image from the archive bytes, with no frame split.
		return Image.createImage(buf = AS.readFile(name + extension), 0, buf.length);
	}

	// CRC-32 lookup table used to re-sign patched PNG chunks
	public final void buildCrcTable()
	{
		// long entries keep the 32-bit values positive, so >> acts as an unsigned shift. Entry 1
		// comes out as 0x77073096, as in the standard CRC-32 table.
		for(int i = 0; i < 256; i++)
		{
			crcTable[i] = i;
			for(int j = 0; j < 8; j++)
			{
				if((crcTable[i] & 1L) == 1L) crcTable[i] = 0xEDB88320L ^ ((crcTable[i] >> 1));
				else crcTable[i] = ((crcTable[i] >> 1));
			}
		}
	}

	public final ImageSprite loadPatchedImage(String file, String type, int columns, int rows, byte[] colors, int[][] colorSets, int[][] shades)
	{
		// The archive bytes are recoloured in place by patchPng before the sprite is built from
		// them.
		return ImageSprite.load(patchPng(AS.readFile(file + type), crcTable, colors, colorSets, shades), columns, rows);
	}

	public final int bytesToInt(byte[] array)
	{
		int total = 0;
		for(int i = 0; i < array.length; i++)
		{
			// Big-endian: {0x01, 0x2C} gives 256 + 44 = 300.
			total |= (array[i] & 0xFF) << ((array.length - 1 - i) * 8);
		}
		return total;
	}

	// Recolours the grey entries of the PNG palette (PLTE chunk) and rewrites the chunk CRC
	public final byte[] patchPng(byte[] file, long[] crcTable, byte[] colors, int[][] colorSets, int[][] shades)
	{
		// Scans for the chunk type "PLTE". Only the first match is patched, and a file without one
		// comes back unchanged.
		for(int i = 0; i < file.length - 4; i++)
		{
			if(file[i] == 'P' && file[i + 1] == 'L' && file[i + 2] == 'T' && file[i + 3] == 'E')
			{
				// The chunk length is the four big-endian bytes just before the type. Only the low
				// two are read here, and each palette entry takes three bytes, so len / 3 entries
				// are visited.
				int len = bytesToInt(new byte[] {file[i - 2], file[i - 1]});
				for(int n = 0; n < len / 3; n++)
				{
					int k = 0;
					for(; k < colors.length; k++)
					{
						// An entry is recoloured only when its red byte equals colors[k] and its
						// green and blue bytes are equal. The first matching k wins, and the row
						// index k also selects colorSets[k] and shades[k].
						if(file[i + 4 + n * 3 + 0] == colors[k] && file[i + 4 + n * 3 + 1] == file[i + 4 + n * 3 + 2])
						{
							int min = 0;
							int max = 0;
							// v maps the green byte onto 0..100: 128 gives 128 * 100 / 255 = 50.
							int v = unsignedByte(file[i + 4 + n * 3 + 1]) * 100 / 255;
							// shades[k] must be ascending. min/max end up as the last threshold
							// below v and the next one, clamped to the last index. If v is above
							// no threshold, both stay 0 and the colour is colorSets[k][0].
							for(int t = 0; t < shades[k].length; t++) if(v > shades[k][t])
								{
									min = t;
									max = Math.min(shades[k].length - 1, t + 1);
								}
							for(int color = 0; color < 3; color++)
							{
								int a = (colorSets[k][min] >> (2 - color) * 8) & 0xFF;
								int b = (colorSets[k][max] >> (2 - color) * 8) & 0xFF;
								// Each RGB channel is interpolated between colorSets[k][min] and
								// colorSets[k][max]. Example: shades {0,50,100}, v = 75, channels 64
								// and 192 give 64 + 128*(75-50)/(100-50) = 128. The result always
								// climbs from the lower of the two channel values.
								if(shades[k][max] == shades[k][min]) file[i + 4 + n * 3 + color] = (byte)a;
								else file[i + 4 + n * 3 + color] = (byte)(Math.min(a, b) + Math.abs(a - b) * (v - shades[k][min]) / (shades[k][max] - shades[k][min]));
							}
							break;
						}
					}
				}
				// The CRC covers the four type bytes plus the len data bytes, starting at i, with
				// the usual all-ones start value and final inversion.
				long crc = 0xFFFFFFFFL;
				for(int n = 0; n < len + 4; n++)
				{
					crc = crcTable[(int)(((crc ^ file[i + n]) & 0xFF))] ^ ((crc >> 8));
				}
				crc = crc ^ 0xFFFFFFFFL;
				// The new CRC is written big-endian into the four bytes that follow the chunk
				// data.
				for(int j = 0; j < 4; j++) file[i + 4 + len + j] = (byte)((crc >> ((3 - j) * 8)) & 0xFF);
				break;
			}
		}
		// The input array itself is changed and returned; no copy is made.
		return file;
	}

	public final int unsignedByte(byte b)
	{
		return (b & 0xFF);
	}

	public static final void clearArray(Object array)
	{
		// Sets the elements of an object array to null, recursing into nested arrays first. For a
		// primitive array such as int[], the cast fails and the method returns with nothing
		// changed.
		if(array == null)
		{
			return;
		}
		if(array.getClass().isArray())
		{
			try
			{
				Object[] arr = (Object[])array;
				for(int i = 0; i < arr.length; i++)
				{
					// A null element fails instanceof, and the method stops there, leaving the
					// elements after it untouched.
					if(arr[i] instanceof Object)
					{
						if(arr[i].getClass().isArray())
						{
							clearArray(arr[i]);
						}
						// For an int[][] such as matchTable, each row is set to null. Anyone still
						// holding the old outer array then sees null rows, which is why callers
						// assign a new array straight after.
						arr[i] = null;
					}
					else
					{
						return;
					}
				}
			}
			catch(ClassCastException cce)
			{
				return;
			}
		}
	}

	public static final void disposeAll(Object asset)
	{
		if(asset == null)
		{
			return;
		}
		try
		{
			// Walks nested object arrays and calls dispose on every non-null ImageSprite leaf. A
			// leaf of another type, or a primitive array, raises ClassCastException, which is
			// printed, and only that branch stops.
			if(asset.getClass().isArray())
			{
				int i = 0;
				Object[] array = (Object[])asset;
				for(i = 0; i < array.length; i++)
				{
					disposeAll(array[i]);
				}
			}
			else
			{
				((ImageSprite)asset).dispose();
			}
		}
		catch(ClassCastException ex)
		{
			ex.printStackTrace();
		}
	}

	public static final void destroyAll(Object asset)
	{
		if(asset == null)
		{
			return;
		}
		try
		{
			// Same walk as disposeAll, but each leaf is released as an Animation and the Animation
			// cache is cleared after every leaf.
			if(asset.getClass().isArray())
			{
				int i = 0;
				Object[] array = (Object[])asset;
				for(i = 0; i < array.length; i++)
				{
					destroyAll(array[i]);
				}
			}
			else
			{
				((Animation)asset).release();
				Animation.clearCache();
			}
		}
		catch(ClassCastException ex)
		{
			ex.printStackTrace();
		}
	}

	public static final int toShort(byte high, byte low)
	{
		// Unsigned big-endian 16-bit value: (0x01, 0xF4) gives 500.
		return (((high & 0xFF) << 8)) | (((low & 0xFF) << 0));
	}

	public static final int[][][][] parseTree(byte[] buffer)
	{
		int[][][][] tree = null;
		if(buffer != null && buffer.length > 0)
		{
			int position = 0;
			// Java evaluates the two arguments left to right, so the first byte read is the high
			// one. The format is a 2-byte count at each of the four levels, followed by that many
			// leaves. For example 00 01 00 01 00 01 00 02 FF FF 00 05 gives tree[0][0][0] = {-1,
			// 5}. A null or empty buffer returns null.
			tree = new int[toShort(buffer[position++], buffer[position++])][][][];
			for(int i = 0; i < tree.length; i++)
			{
				tree[i] = new int[toShort(buffer[position++], buffer[position++])][][];
				for(int j = 0; j < tree[i].length; j++)
				{
					tree[i][j] = new int[toShort(buffer[position++], buffer[position++])][];
					for(int k = 0; k < tree[i][j].length; k++)
					{
						tree[i][j][k] = new int[toShort(buffer[position++], buffer[position++])];
						for(int l = 0; l < tree[i][j][k].length; l++)
						{
							// leaf values are read as signed 16-bit numbers
							tree[i][j][k][l] = (short)((buffer[position++] & 0xFF) << 8) | (short)(buffer[position++] & 0xFF);
						}
					}
				}
			}
		}
		return tree;
	}

	public final byte[] readPack(String pack)
	{
		// Packs are stored under "_" + name + "#".
		return AS.readFile("_" + pack + "#");
	}

	/**
	 * With setting slot 2 at 0 the team goes to the second position, otherwise to the first.
	 */
	public final void setOpponent(int team)
	{
		if(getSetting((byte)2) == 0)
		{
			quickMatchRow[0] = 0;
			quickMatchRow[1] = team;
		}
		else
		{
			quickMatchRow[0] = team;
			quickMatchRow[1] = 0;
		}
	}

	public final boolean isLeagueOver()
	{
		// True only after buildMessage has scored team 0's last league fixture.
		if(selectedMatch == -1) return true;
		return false;
	}

	/**
	 * Competition 1 gives the selected league row, 2 the current bracket row, and any other competition
	 * the two-value buffer.
	 */
	public final int[] currentRow()
	{
		if(competition == 1)
			return matchTable[selectedMatch];
		else if(competition == 2) return bracket[nextMatch];
		return quickMatchRow;
	}

	public final void setFormation(int formation, int side)
	{
		formations[side] = formation;
	}

	public final void setStyle(int style, int side)
	{
		styles[side] = style;
	}

	public final void setMatchScore(int homeScore, int awayScore)
	{
		// Writes the played result into team 0's current league row.
		matchTable[selectedMatch][2] = homeScore;
		matchTable[selectedMatch][3] = awayScore;
	}

	public final void setRowScore(int row, int homeGoals, int awayGoals)
	{
		matchTable[row][2] = homeGoals;
		matchTable[row][3] = awayGoals;
	}

	public final void setBracketScore(int homeGoals, int awayGoals, int homePenalties, int awayPenalties)
	{
		// The penalty columns take 999 when no shoot-out was needed, as simulateMatch returns for
		// decided matches.
		bracket[nextMatch][2] = homeGoals;
		bracket[nextMatch][3] = awayGoals;
		bracket[nextMatch][4] = homePenalties;
		bracket[nextMatch][5] = awayPenalties;
	}

	public final void setBracketRow(int row, int homeGoals, int awayGoals, int homePenalties, int awayPenalties)
	{
		try
		{
			// An out-of-range row throws before anything is written; the exception is printed and
			// ignored.
			bracket[row][2] = homeGoals;
			bracket[row][3] = awayGoals;
			bracket[row][4] = homePenalties;
			bracket[row][5] = awayPenalties;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void pickRouteByRound()
	{
		// Stages 3..5 map to columns 0..2. With groupPlace 1 at stage 4, the row is
		// knockoutRoutes[1][1] = 4.
		nextMatch = knockoutRoutes[groupPlace][stage - 3];
	}

	public final void pickRoute()
	{
		// In the group stage team 0's match is column 0 of stageRoutes: stage 1 gives row 1.
		if(stage > 2) pickRouteByRound();
		else nextMatch = stageRoutes[stage][0];
	}

	public final void selectFirstOpen()
	{
		// Picks the first unplayed row with team 0 on either side. If none is open, an ended
		// league (-1) lands on row 0 and any other selection is kept.
		if(selectedMatch == -1) selectedMatch = 0;
		for(int i = 0; i < matchTable.length; i++)
		{
			if(matchTable[i][0] == 0 || matchTable[i][1] == 0) if(matchTable[i][2] == 999)
				{
					selectedMatch = i;
					break;
				}
		}
	}

	public final int[] simulateMatch(int home, int away, boolean league)
	{
		// Strength is teamData column 5. total is the strength gap plus 0 or 1, and it is shared
		// out as scoring chances, each converting with probability one half.
		int[] strength = {teamData[home][5], teamData[away][5]};
		int total = Math.abs(strength[0] - strength[1]) + randomInt(2);
		int goalsHome = 0;
		int goalsAway = 0;
		int homeChances;
		int awayChances;
		// Equal strengths always get 3 home and 2 away chances. Otherwise the share depends on
		// which side is stronger and whether the gap is over 3.
		if(strength[0] == strength[1])
		{
			homeChances = 3;
			awayChances = 2;
		}
		else if(strength[0] > strength[1])
		{
			if(strength[0] - strength[1] <= 3)
			{
				// Integer division decides the split. Strengths 10 and 8 give total 2 or 3, and 3
				// * 6 / 10 = 1, so home gets 1 chance and away 2. Strengths 10 and 4 with total 7
				// give home 7 * 8 / 10 = 5 and away 2.
				homeChances = total * 6 / 10;
				awayChances = total - homeChances;
			}
			else
			{
				homeChances = total * 8 / 10;
				awayChances = total - homeChances;
			}
		}
		else
		{
			if(strength[1] - strength[0] <= 3)
			{
				homeChances = total * 5 / 10;
				awayChances = total - homeChances;
			}
			else
			{
				homeChances = total * 3 / 10;
				awayChances = total - homeChances;
			}
		}
		for(int i = 0; i < homeChances; i++) if(randomInt(2) == 1) goalsHome++;
		for(int j = 0; j < awayChances; j++) if(randomInt(2) == 1) goalsAway++;
		int penHome = 999;
		int penAway = 999;
		// Non-league draws get a shoot-out of 0..5 per side. A tie gives one random side one more,
		// so the penalty values always differ and bracketResult can name a winner. League matches
		// and decided cup matches return 999 for both.
		if(!league)
		{
			if(goalsHome == goalsAway)
			{
				penHome = randomInt(6);
				penAway = randomInt(6);
				if(penHome == penAway)
				{
					if(randomInt(2) == 0)
						penHome++;
					else penAway++;
				}
			}
		}
		return new int[] {goalsHome, goalsAway, penHome, penAway};
	}

	/**
	 * Returns {award codes, achievement indexes}; an empty list becomes {-1}. The counters
	 * leagueTitles, cupTitles and winCount are never reset here, so each "== 3" achievement
	 * fires only once.
	 */
	public final int[][] grantAwards(int goalsFor, int goalsAgainst)
	{
		// Point codes and the points they add: 0 clean sheet +1, 1 third win +3, 2 league title
		// +10, 3 league runner-up +5, 4 cup win +10, 5 losing the final +5.
		Vector pointAwards = new Vector();
		Vector newRewards = new Vector();
		// Achievement 6 is reported again every time ten or more goals are scored, although its
		// flag only stays true.
		if(goalsFor >= 10)
		{
			rewards[6] = true;
			newRewards.addElement(new Integer(6));
		}
		// Every third call with goalsFor > goalsAgainst gives 3 points and restarts the count.
		// A goalsAgainst of 0 adds 1 more on top.
		if(goalsFor > goalsAgainst)
		{
			winCount++;
			if(winCount == 3)
			{
				addSkillPoints(3);
				winCount = 0;
				pointAwards.addElement(new Integer(1));
			}
			if(goalsAgainst == 0)
			{
				addSkillPoints(1);
				pointAwards.addElement(new Integer(0));
			}
		}
		switch(competition)
		{
			case 1:
			{
				int[][] fixtures = getFixtures(0);
				int[][] table = computeStandings(leagueTeams);
				// The league is scored only once team 0's last fixture has a result. First place
				// (table[0][0] == 0) gives 10 points and an achievement picked by leagueSettings[3];
				// second place gives 5.
				if(fixtures[fixtures.length - 1][2] != 999)
				{
					if(table[0][0] == 0)
					{
						switch(leagueSettings[3])
						{
							case 0:
								rewards[0] = true;
								newRewards.addElement(new Integer(0));
								break;
							case 1:
								rewards[1] = true;
								newRewards.addElement(new Integer(1));
								break;
							case 2:
								rewards[2] = true;
								newRewards.addElement(new Integer(2));
								break;
						}
						// A title without a loss (column 4 zero) adds achievement 7, and one
						// without a draw too (column 3 zero) adds 8.
						if(table[0][4] == 0)
						{
							rewards[7] = true;
							newRewards.addElement(new Integer(7));
							if(table[0][3] == 0)
							{
								rewards[8] = true;
								newRewards.addElement(new Integer(8));
							}
						}
						leagueTitles++;
						if(leagueTitles == 3)
						{
							rewards[10] = true;
							newRewards.addElement(new Integer(10));
						}
						addSkillPoints(10);
						pointAwards.addElement(new Integer(2));
					}
					else if(table[1][0] == 0)
					{
						addSkillPoints(5);
						pointAwards.addElement(new Integer(3));
					}
				}
				break;
			}
			case 2:
				// stage only reaches 6 after the final, and isEliminated(0) false means team 0 did
				// not lose it.
				if(stage == 6)
				{
					if(!isEliminated(0))
					{
						switch(cupSettings[3])
						{
							case 0:
								rewards[3] = true;
								newRewards.addElement(new Integer(3));
								break;
							case 1:
								rewards[4] = true;
								newRewards.addElement(new Integer(4));
								break;
							case 2:
								rewards[5] = true;
								newRewards.addElement(new Integer(5));
								break;
						}
						cupTitles++;
						if(cupTitles == 3)
						{
							rewards[11] = true;
							newRewards.addElement(new Integer(11));
						}
						if(hasBonus)
						{
							rewards[9] = true;
							newRewards.addElement(new Integer(9));
						}
						addSkillPoints(10);
						pointAwards.addElement(new Integer(4));
					}
					else
					{
						addSkillPoints(5);
						pointAwards.addElement(new Integer(5));
					}
				}
				break;
			default: break;
		}
		// The two lists are copied into int arrays through unboxing, and an empty list becomes
		// {-1} so that buildPacket can test for no awards.
		int[][] awards = new int[2][];
		if(pointAwards.size() != 0)
		{
			awards[0] = new int[pointAwards.size()];
			for(int i = 0; i < awards[0].length; i++)
				awards[0][i] = (Integer)pointAwards.elementAt(i);
			pointAwards.removeAllElements();
		}
		else awards[0] = new int[] {-1};
		if(newRewards.size() != 0)
		{
			awards[1] = new int[newRewards.size()];
			for(int i = 0; i < awards[1].length; i++) awards[1][i] = (Integer)newRewards.elementAt(i);
			newRewards.removeAllElements();
		}
		else awards[1] = new int[] {-1};
		return awards;
	}

	public final Message buildMessage(int goalsFor, int goalsAgainst)
	{
		// Competitions other than 1 and 2 simulate nothing. When the match has ended (period 0)
		// they clear the match flags and return to the menu with end token "a"; otherwise they
		// continue with matchTag.
		if(competition != 2 && competition != 1)
		{
			if(period == 0)
			{
				clearPlayersOff();
				clearBookings();
				return new Message(2, menuTag, Message.pack(buildPacket(goalsFor, goalsAgainst, "a".getBytes())), null);
			}
			return new Message(2, matchTag, null, null);
		}
		if(period == 0)
		{
			clearPlayersOff();
			clearBookings();
			byte[] end = null;
			if(competition == 1)
			{
				// The three rows after team 0's row are simulated as the rest of its round, since
				// the first four distinct fixtureMap pairs use all eight slots. selectedMatch + 3
				// must stay within the 56 rows.
				for(int i = selectedMatch + 1; i < selectedMatch + 4; i++)
				{
					int[] rowSim = simulateMatch(matchTable[i][0], matchTable[i][1], true);
					setRowScore(i, rowSim[0], rowSim[1]);
				}
				int[][] fixtures = getFixtures(0);
				// After team 0's 14th fixture has a score the league ends: selectedMatch becomes
				// -1 and the end token is "0", otherwise it is "n".
				if(fixtures[fixtures.length - 1][2] != 999)
				{
					selectedMatch = -1;
					end = "0".getBytes();
				}
				else end = "n".getBytes();
				saveLeague();
			}
			else if(competition == 2)
			{
				if(groupPhase)
				{
					// Group 0 only simulates the other match of the round, since team 0's match
					// was played. Groups 1..3 simulate both rows of the round at offset 6 * i.
					for(int i = 0; i < groupCount; i++)
					{
						if(i == 0)
						{
							int[] rowSim = simulateMatch(bracket[stageRoutes[stage][1]][0], bracket[stageRoutes[stage][1]][1], true);
							setBracketRow(stageRoutes[stage][1], rowSim[0], rowSim[1], rowSim[2], rowSim[3]);
						}
						else
						{
							int[] rowSim = simulateMatch(bracket[stageRoutes[stage][1] + i * 6][0], bracket[stageRoutes[stage][1] + i * 6][1], true);
							setBracketRow(stageRoutes[stage][1] + i * 6, rowSim[0], rowSim[1], rowSim[2], rowSim[3]);
							int[] otherSim = simulateMatch(bracket[stageRoutes[stage][0] + i * 6][0], bracket[stageRoutes[stage][0] + i * 6][1], true);
							setBracketRow(stageRoutes[stage][0] + i * 6, otherSim[0], otherSim[1], otherSim[2], otherSim[3]);
						}
					}
					stage++;
					// The group stage ends when stage reaches 3. Team 0's group is teamSeeds 0..3,
					// and finishing below second place ends the cup with token "v".
					if(stage == 3)
					{
						int[] seeds = new int[4];
						System.arraycopy(teamSeeds, 0, seeds, 0, 4);
						int[][] table = computeStandings(seeds);
						if(table[0][0] != 0 && table[1][0] != 0)
						{
							end = "v".getBytes();
							cupOver = true;
						}
						else
						{
							// Three wins means column 2 of team 0's table row equals 3.
							if(table[0][0] == 0 && table[0][2] == 3) hasBonus = true;
							else if(table[1][0] == 0 && table[1][2] == 3) hasBonus = true;
							end = "w".getBytes();
							groupPhase = false;
						}
					}
					else end = "2".getBytes();
				}
				else
				{
					// Knockout simulation covers every match of the current round except the one
					// team 0 just played.
					switch(stage)
					{
						case 3:
							// In the quarter-finals team 0 plays row 0 or 1, so the other of the
							// two is simulated, then rows 2 and 3. In the semi-finals team 0 plays
							// row 4, so only row 5 is simulated; the final needs nothing.
							if(knockoutRoutes[groupPlace][stage - 3] == 0)
							{
								int[] rowSim = simulateMatch(bracket[1][0], bracket[1][1], false);
								setBracketRow(1, rowSim[0], rowSim[1], rowSim[2], rowSim[3]);
							}
							else
							{
								int[] rowSim = simulateMatch(bracket[0][0], bracket[0][1], false);
								setBracketRow(0, rowSim[0], rowSim[1], rowSim[2], rowSim[3]);
							}
							for(int i = 2; i < 4; i++)
							{
								int[] rowSim = simulateMatch(bracket[i][0], bracket[i][1], false);
								setBracketRow(i, rowSim[0], rowSim[1], rowSim[2], rowSim[3]);
							}
							break;
						case 4:
							for(int i = 5; i < 6; i++)
							{
								int[] rowSim = simulateMatch(bracket[i][0], bracket[i][1], false);
								setBracketRow(i, rowSim[0], rowSim[1], rowSim[2], rowSim[3]);
							}
							break;
						default: ;
					}
					stage++;
					// stage has already advanced. After the quarter-finals, team 0 out ends the
					// cup; otherwise rows 4 and 5 get the winners of rows 0..3.
					if(stage == 4)
					{
						if(isEliminated(0))
						{
							end = "v".getBytes();
							cupOver = true;
						}
						else
						{
							// A slot gets the home team unless isEliminated says the home team lost
							// its latest decided match, in which case the away team goes through.
							bracket[4][0] = (isEliminated(bracket[0][0]) ? bracket[0][1] : bracket[0][0]);
							bracket[4][1] = (isEliminated(bracket[1][0]) ? bracket[1][1] : bracket[1][0]);
							bracket[5][0] = (isEliminated(bracket[2][0]) ? bracket[2][1] : bracket[2][0]);
							bracket[5][1] = (isEliminated(bracket[3][0]) ? bracket[3][1] : bracket[3][0]);
							end = "2".getBytes();
						}
					}
					else if(stage == 5)
					{
						if(isEliminated(0))
						{
							end = "v".getBytes();
							cupOver = true;
						}
						else
						{
							// isEliminated scans from the last row down, so for a semi-finalist it
							// finds its semi-final row before its quarter-final.
							bracket[6][0] = (isEliminated(bracket[4][0]) ? bracket[4][1] : bracket[4][0]);
							bracket[6][1] = (isEliminated(bracket[5][0]) ? bracket[5][1] : bracket[5][0]);
							end = "2".getBytes();
						}
					}
					else if(stage == 6)
					{
						// After the final the cup always ends: "x" when team 0 won and "v" when it
						// lost.
						if(isEliminated(0)) end = "v".getBytes();
						else end = "x".getBytes();
						cupOver = true;
					}
				}
				// At stage 3 a cup that goes on is saved by setupKnockout, once it replaces the 24
				// group rows with the 7 knockout rows; a cup that ends there is saved here.
				if(stage != 3 || cupOver) saveCup();
			}
			return new Message(2, menuTag, Message.pack(buildPacket(goalsFor, goalsAgainst, end)), null);
		}
		else return new Message(2, matchTag, null, null);
	}

	/**
	 * Returns null when goalsFor is -1. With no awards it returns just {end}. Otherwise the layout is
	 * "12", end, count of award codes, codes, count of achievement indexes, indexes. It is called
	 * after the round's simulation, so grantAwards sees the updated tables.
	 */
	private byte[][] buildPacket(int goalsFor, int goalsAgainst, byte[] end)
	{
		byte[][] tokens = null;
		if(goalsFor != -1)
		{
			int[][] awards = grantAwards(goalsFor, goalsAgainst);
			if(!(awards[0][0] == -1 && awards[1][0] == -1))
			{
				saveState();
				int k = 0;
				// Example: awards {{1, 0}, {6}} give tokens "12", end, "2", "1", "0", "1", "6",
				// that is 3 + 2 + 1 + 1 = 7 entries.
				tokens = new byte[3 + awards[0].length + 1 + awards[1].length][];
				tokens[k++] = "12".getBytes();
				tokens[k++] = end;
				tokens[k++] = String.valueOf(awards[0].length).getBytes();
				for(int j = 0; j < awards[0].length; j++)
					tokens[k++] = String.valueOf(awards[0][j]).getBytes();
				tokens[k++] = String.valueOf(awards[1].length).getBytes();
				for(int j = 0; j < awards[1].length; j++)
					tokens[k++] = String.valueOf(awards[1][j]).getBytes();
			}
			else
			{
				tokens = new byte[1][];
				tokens[0] = end;
			}
		}
		return tokens;
	}

	public final void saveCup()
	{
		int k = 0;
		// Record layout: groupPhase, hasBonus, stage, groupCount, cupOver, seed count and seeds,
		// cell count and bracket cells row by row, nextMatch, groupPlace, settings count and
		// values, lineup count and values. loadCup reads it back in the same order, and every
		// bracket row must hold six values.
		byte[][] tokens = new byte[6 + teamSeeds.length + 1 + bracket.length * 6 + 1 + 1 + 1 + cupSettings.length + 1 + cupLineup.length][];
		tokens[k++] = Message.pack(groupPhase);
		tokens[k++] = Message.pack(hasBonus);
		tokens[k++] = String.valueOf(stage).getBytes();
		tokens[k++] = String.valueOf(groupCount).getBytes();
		tokens[k++] = Message.pack(cupOver);
		tokens[k++] = String.valueOf(teamSeeds.length).getBytes();
		for(int j = 0; j < teamSeeds.length; j++)
			tokens[k++] = String.valueOf(teamSeeds[j]).getBytes();
		tokens[k++] = String.valueOf(bracket.length * 6).getBytes();
		for(int m = 0; m < bracket.length; m++)
			for(int j = 0; j < bracket[m].length; j++)
				tokens[k++] = String.valueOf(bracket[m][j]).getBytes();
		tokens[k++] = String.valueOf(nextMatch).getBytes();
		tokens[k++] = String.valueOf(groupPlace).getBytes();
		tokens[k++] = String.valueOf(cupSettings.length).getBytes();
		for(int j = 0; j < cupSettings.length; j++)
			tokens[k++] = String.valueOf(cupSettings[j]).getBytes();
		tokens[k++] = String.valueOf(cupLineup.length).getBytes();
		for(int j = 0; j < cupLineup.length; j++)
			tokens[k++] = String.valueOf(cupLineup[j]).getBytes();
		// Each save is written and flushed at once, so a later crash keeps the last completed
		// round.
		saveData("EUROCUP", Message.pack(tokens));
		commitStore();
	}

	public final void saveLeague()
	{
		int k = 0;
		// Record layout: selectedMatch, team count and teams, cell count and matchTable cells,
		// lineup count and values, settings count and values. The array size counts exactly these
		// tokens.
		byte[][] tokens = new byte[2 + leagueTeams.length + 1 + matchTable.length * 4 + 1 + leagueLineup.length + 1 + leagueSettings.length][];
		tokens[k++] = String.valueOf(selectedMatch).getBytes();
		tokens[k++] = String.valueOf(leagueTeams.length).getBytes();
		for(int j = 0; j < leagueTeams.length; j++)
			tokens[k++] = String.valueOf(leagueTeams[j]).getBytes();
		tokens[k++] = String.valueOf(matchTable.length * 4).getBytes();
		for(int m = 0; m < matchTable.length; m++)
			for(int j = 0; j < matchTable[m].length; j++)
				tokens[k++] = String.valueOf(matchTable[m][j]).getBytes();
		tokens[k++] = String.valueOf(leagueLineup.length).getBytes();
		for(int j = 0; j < leagueLineup.length; j++)
			tokens[k++] = String.valueOf(leagueLineup[j]).getBytes();
		tokens[k++] = String.valueOf(leagueSettings.length).getBytes();
		for(int j = 0; j < leagueSettings.length; j++)
			tokens[k++] = String.valueOf(leagueSettings[j]).getBytes();
		saveData("LEAGUE", Message.pack(tokens));
		commitStore();
	}

	/**
	 * Any read failure sets noSavedLeague and keeps whatever was assigned before the failure.
	 */
	public final void loadLeague()
	{
		try
		{
			// An empty or missing record makes the first read throw, which is how the empty record
			// from resetGame is reported as no saved league.
			Message msg = new Message(2, "", RS.read("LEAGUE", false), null);
			selectedMatch = msg.readInt();
			clearArray(leagueTeams);
			int len = msg.readInt();
			leagueTeams = new int[len];
			for(int i = 0; i < len; i++) leagueTeams[i] = msg.readInt();
			clearArray(matchTable);
			len = msg.readInt();
			// The stored count is in cells, so it is divided by 4 to get rows; 56 rows were stored
			// as 224.
			len /= 4;
			matchTable = new int[len][4];
			for(int i = 0; i < len; i++) for(int j = 0; j < 4; j++)
					matchTable[i][j] = msg.readInt();
			clearArray(leagueLineup);
			len = msg.readInt();
			leagueLineup = new int[len];
			for(int i = 0; i < len; i++) leagueLineup[i] = msg.readInt();
			clearArray(leagueSettings);
			len = msg.readInt();
			leagueSettings = new byte[len];
			for(int i = 0; i < len; i++) leagueSettings[i] = (byte)msg.readInt();
		}
		catch(Exception e)
		{
			noSavedLeague = true;
			e.printStackTrace();
		}
	}

	/**
	 * Any read failure sets cupOver, leaving earlier fields already replaced.
	 */
	public final void loadCup()
	{
		try
		{
			// Reads the fields in saveCup's order. The cell count is divided by 6, so the 24 group
			// rows come back from 144 and the 7 knockout rows from 42.
			Message msg = new Message(2, "", RS.read("EUROCUP", false), null);
			groupPhase = msg.readBool();
			hasBonus = msg.readBool();
			stage = msg.readInt();
			groupCount = msg.readInt();
			cupOver = msg.readBool();
			clearArray(teamSeeds);
			int len = msg.readInt();
			teamSeeds = new int[len];
			for(int i = 0; i < len; i++) teamSeeds[i] = msg.readInt();
			clearArray(bracket);
			len = msg.readInt();
			len /= 6;
			bracket = new int[len][6];
			for(int i = 0; i < len; i++) for(int j = 0; j < 6; j++)
					bracket[i][j] = msg.readInt();
			nextMatch = msg.readInt();
			groupPlace = msg.readInt();
			clearArray(cupSettings);
			len = msg.readInt();
			cupSettings = new byte[len];
			for(int i = 0; i < len; i++) cupSettings[i] = (byte)msg.readInt();
			clearArray(cupLineup);
			len = msg.readInt();
			cupLineup = new int[len];
			for(int i = 0; i < len; i++) cupLineup[i] = msg.readInt();
		}
		catch(Exception e)
		{
			cupOver = true;
			e.printStackTrace();
		}
	}

	public final void saveState()
	{
		int k = 0;
		// Record layout: vibration, league titles, cup titles, hasBonus, reward count and flags,
		// upgrade cell count and cells, skill points, win count. The last token fills the final
		// slot, so k is not advanced after it.
		byte[][] tokens = new byte[5 + rewards.length + 1 + skillUpgrades.length * 5 + 1 + 1][];
		tokens[k++] = Message.pack(vibrationEnabled);
		tokens[k++] = String.valueOf(leagueTitles).getBytes();
		tokens[k++] = String.valueOf(cupTitles).getBytes();
		tokens[k++] = Message.pack(hasBonus);
		tokens[k++] = String.valueOf(rewards.length).getBytes();
		for(int j = 0; j < rewards.length; j++)
			tokens[k++] = Message.pack(rewards[j]);
		tokens[k++] = String.valueOf(skillUpgrades.length * 5).getBytes();
		for(int m = 0; m < skillUpgrades.length; m++)
			for(int j = 0; j < 5; j++)
				tokens[k++] = String.valueOf(skillUpgrades[m][j]).getBytes();
		tokens[k++] = String.valueOf(skillPoints).getBytes();
		tokens[k] = String.valueOf(winCount).getBytes();
		saveData("GR", Message.pack(tokens));
		commitStore();
	}

	public final void loadState()
	{
		try
		{
			// The league and cup loaders catch their own failures, so only a failure in the GR
			// record triggers resetGame.
			loadLeague();
			loadCup();
			Message msg = new Message(2, "", RS.read("GR", false), null);
			vibrationEnabled = msg.readBool();
			leagueTitles = msg.readInt();
			cupTitles = msg.readInt();
			// The cup's own record, read by loadCup, holds the running cup's bonus.
			msg.readBool();
			int len = msg.readInt();
			// The reward count comes from the record; values up to 12 fill rewards from index 0.
			for(int i = 0; i < len; i++) rewards[i] = msg.readBool();
			clearArray(skillUpgrades);
			len = msg.readInt();
			len /= 5;
			// Always sized to playerData, whatever the stored count. Rows beyond the stored count
			// stay 0.
			skillUpgrades = new int[playerData.length][5];
			for(int i = 0; i < len; i++) for(int j = 0; j < 5; j++)
					skillUpgrades[i][j] = msg.readInt();
			skillPoints = msg.readInt();
			winCount = msg.readInt();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			resetGame(true);
		}
	}

	/**
	 * reset sets the same flags a failed loadCup and loadLeague set, and restores the default
	 * settings arrays. With false it only writes the current state.
	 */
	public final void resetGame(boolean reset)
	{
		if(reset)
		{
			// soundEnabled is cleared here but is not among the values saveState writes.
			soundEnabled = false;
			vibrationEnabled = false;
			leagueTitles = 0;
			cupTitles = 0;
			skillPoints = 3;
			winCount = 0;
			for(int i = 0; i < rewards.length; i++) rewards[i] = false;
			skillUpgrades = new int[playerData.length][5];
			for(int i = 0; i < skillUpgrades.length; i++)
			{
				for(int k = 0; k < skillUpgrades[i].length; k++)
				{
					skillUpgrades[i][k] = 0;
				}
			}
			cupOver = true;
			noSavedLeague = true;
			initSettings();
			// Empty records fail to load, so the reset league and cup stay gone after a restart.
			saveData("LEAGUE", new byte[0]);
			saveData("EUROCUP", new byte[0]);
		}
		saveState();
	}

	public final void addSkillPoints(int points)
	{
		skillPoints += points;
	}

	public final void spendSkillPoints(int points)
	{
		skillPoints -= points;
	}

	/**
	 * leagueTeams[0] is always team 0. Slots 1..5 get distinct random teams from 1..7 by retrying on a
	 * repeat. Slots 6 and 7 take the two unused ones in ascending order, so leagueTeams is always a
	 * permutation of 0..7.
	 */
	public final void newLeague()
	{
		leagueLineup = new int[22];
		for(int i = 0; i < leagueLineup.length; i++)
		{
			leagueLineup[i] = i;
		}
		noSavedLeague = false;
		leagueTeams = new int[8];
		for(int i = 0; i < leagueTeams.length; i++)
		{
			leagueTeams[i] = -1;
		}
		leagueTeams[0] = 0;
		int team = 1;
		int k = 1;
		for(; k < 6; k++)
		{
			// Draws 1..7 and retries the same slot on a repeat. Only slots 1..5 are checked, and
			// unfilled ones hold -1, which never equals a drawn team.
			team = randomInt(7) + 1;
			boolean fresh = true;
			for(int r = 1; r < 6; r++)
			{
				if(leagueTeams[r] == team)
				{
					fresh = false;
					break;
				}
			}
			if(fresh) leagueTeams[k] = team;
			else k--;
		}
		k = 6;
		// The two teams of 1..7 missing from slots 1..5 fill slots 6 and 7. For slots {3, 7, 1, 5,
		// 2}, slot 6 gets 4 and slot 7 gets 6.
		for(int r = 1; r < 8; r++)
		{
			boolean fresh = true;
			for(int t = 1; t < 6; t++)
			{
				if(leagueTeams[t] == r)
				{
					fresh = false;
					break;
				}
			}
			if(fresh) leagueTeams[k++] = r;
			if(k >= leagueTeams.length) break;
		}
		// buildMatchTable reads teams through getSeed, so competition must not be 2 while a league
		// is created.
		buildMatchTable();
		selectedMatch = 0;
	}

	public final boolean isKnockoutPhase()
	{
		// True only for the cup after setupKnockout's stage, once buildMessage has cleared
		// groupPhase.
		if(getCompetition() == 2 && !groupPhase) return true;
		return false;
	}

	public final boolean isCupFinal()
	{
		// The final is stage 5 while groupPhase is false.
		if(isBigMatch() && (getCompetition() == 2) && stage == 5) return true;
		return false;
	}

	public final boolean isBigMatch()
	{
		// && binds tighter than ||: late league rounds or any cup knockout match.
		if((getCompetition() == 1) && isLateMatch() || (getCompetition() == 2) && !groupPhase) return true;
		return false;
	}

	public final boolean isLateMatch()
	{
		// True for selectedMatch 40 and above, the last 16 rows of matchTable; false for an ended
		// league (-1).
		if(!(selectedMatch == -1 || selectedMatch < 40)) return true;
		return false;
	}

	// Builds the knockout bracket from the four group tables once the group stage is over
	public final void setupKnockout()
	{
		if(stage == 3)
		{
			// The group tables are computed from the 24 group rows before bracket is replaced,
			// because computeStandings reads fixtures through bracket.
			int[][][] groups = new int[groupCount][][];
			for(int i = 0; i < groupCount; i++)
			{
				int[] seeds = new int[4];
				System.arraycopy(teamSeeds, i * 4, seeds, 0, 4);
				groups[i] = computeStandings(seeds);
			}
			bracket = new int[7][];
			// Quarter-finals cross groups: group 0 winner v group 2 runner-up, group 0 runner-up v
			// group 2 winner, and the same for groups 1 and 3. Rows 4..6 hold 0 v 0 until
			// buildMessage fills in the winners.
			bracket[0] = new int[] {groups[0][0][0], groups[2][1][0], 999, 999, 999, 999};
			bracket[1] = new int[] {groups[0][1][0], groups[2][0][0], 999, 999, 999, 999};
			bracket[2] = new int[] {groups[1][0][0], groups[3][1][0], 999, 999, 999, 999};
			bracket[3] = new int[] {groups[1][1][0], groups[3][0][0], 999, 999, 999, 999};
			bracket[4] = new int[] {0, 0, 999, 999, 999, 999};
			bracket[5] = new int[] {0, 0, 999, 999, 999, 999};
			bracket[6] = new int[] {0, 0, 999, 999, 999, 999};
			// groupPlace is 0 when team 0 won group 0, and 1 for any other finish.
			if(groups[0][0][0] == 0) groupPlace = 0;
			else groupPlace = 1;
			// Only a team 0 that finished first or second gets this far, so groupPlace 0 starts it
			// in row 0 and 1 in row 1.
			nextMatch = knockoutRoutes[groupPlace][0];
			saveCup();
		}
	}

	/**
	 * teamSeeds becomes a permutation of 0..15 with team 0 in slot 0, built the same way as the
	 * league's teams (random for 1..13, leftovers ascending for 14 and 15).
	 */
	public final void newCup()
	{
		cupLineup = new int[22];
		for(int i = 0; i < cupLineup.length; i++) cupLineup[i] = i;
		groupPhase = true;
		hasBonus = false;
		stage = 0;
		groupPlace = 0;
		groupCount = 4;
		// 24 empty group rows, filled below.
		bracket = new int[groupCount * 6][];
		cupOver = false;
		teamSeeds = new int[16];
		teamSeeds[0] = 0;
		int team = 1;
		for(int i = 1; i < 14; i++)
		{
			// Same draw as newLeague, but with 1..15 for slots 1..13. Unfilled slots hold 0, which
			// never equals a drawn team.
			team = randomInt(15) + 1;
			boolean fresh = true;
			for(int m = 1; m < 14; m++)
			{
				if(teamSeeds[m] == team)
				{
					fresh = false;
					break;
				}
			}
			if(fresh) teamSeeds[i] = team;
			else i--;
		}
		int n = 14;
		// Fills slots 14 and 15 with the two teams of 1..15 still unused, checking every slot from
		// 1 upward.
		for(int m = 1; m < 16; m++)
		{
			boolean fresh = true;
			for(int h = 1; h < teamSeeds.length; h++)
			{
				if(teamSeeds[h] == m)
				{
					fresh = false;
					break;
				}
			}
			if(fresh) teamSeeds[n++] = m;
			if(n >= teamSeeds.length) break;
		}
		// For each group of slots a, b, c, d, the rows come out as a v b, a v c, a v d, b v c, b v
		// d, c v d, since each slot pairs with the slots after it in its group.
		int row = 0;
		for(int i = 0; i < teamSeeds.length; i++)
		{
			int partners = 0;
			switch(i % 4)
			{
				case 0:
					partners = 3;
					break;
				case 1:
					partners = 2;
					break;
				case 2:
					partners = 1;
					break;
				case 3:
					partners = 0;
					break;
			}
			if(partners != 0) for(int m = i + 1; m < i + partners + 1 && m < teamSeeds.length; m++)
				{
					bracket[row++] = new int[] {teamSeeds[i], teamSeeds[m], 999, 999, 999, 999};
				}
		}
		// Only group 0's row 1 is swapped, so team 0's round-1 match is listed with team 0 as the
		// away side.
		int k = bracket[1][0];
		bracket[1][0] = bracket[1][1];
		bracket[1][1] = k;
	}

	public final int getSeed(int index)
	{
		// Cup seeds when competition is 2, league slots otherwise.
		if(competition == 2)
		{
			return teamSeeds[index];
		}
		else
		{
			return leagueTeams[index];
		}
	}

	public final void buildMatchTable()
	{
		// 56 rows, the number of ordered pairs of 8 different teams.
		matchTable = new int[56][4];
		for(int k = 0; k < matchTable.length; k++)
		{
			matchTable[k][0] = -1;
			matchTable[k][1] = -1;
			matchTable[k][2] = 999;
			matchTable[k][3] = 999;
		}
		for(int i = 0; i < fixtureMap.length; i++)
		{
			int home = getSeed(fixtureMap[i][0]);
			int away = getSeed(fixtureMap[i][1]);
			boolean duplicate = false;
			// Rows fill in order, so the scan stops at the first empty row. Entry 4, (4,3) again,
			// finds row 3 and is skipped.
			for(int k = 0; k < matchTable.length; k++)
			{
				if(home == matchTable[k][0] && away == matchTable[k][1])
				{
					duplicate = true;
					break;
				}
				else if(matchTable[k][0] == -1) break;
			}
			if(!duplicate)
			{
				for(int k = 0; k < matchTable.length; k++)
				{
					if(matchTable[k][0] == -1)
					{
						matchTable[k][0] = home;
						matchTable[k][1] = away;
						break;
					}
				}
			}
		}
	}

	/**
	 * The argument is matched against team columns 0 and 1. It returns the first 14 league rows or
	 * the first 3 group rows for that team; after stage 3 it returns only the first unplayed
	 * knockout row. Only competitions 1 and 2 supply a source table.
	 */
	public final int[][] getFixtures(int team)
	{
		int[][] rows = null;
		int[][] matches = null;
		switch(competition)
		{
			case 1:
				matches = new int[14][];
				rows = matchTable;
				break;
			case 2:
				if(stage <= 3) matches = new int[3][];
				else matches = new int[1][];
				rows = bracket;
				break;
		}
		int k = 0;
		// The returned rows are the table's own arrays, so writing through them changes matchTable
		// or bracket.
		for(int i = 0; i < rows.length; i++)
		{
			if(rows[i][0] == team || rows[i][1] == team)
			{
				// After the group stage each call returns only the team's first unplayed knockout
				// row, or a single null when it has none.
				if(competition == 2 && stage > 3)
				{
					if(rows[i][2] == 999)
					{
						matches[k] = rows[i];
						k++;
						if(k >= matches.length) break;
					}
				}
				else
				{
					matches[k] = rows[i];
					k++;
					if(k >= matches.length) break;
				}
			}
		}
		return matches;
	}

	// 0 when the team lost the played bracket row, 1 when it won, -1 when the row does not apply
	public final int bracketResult(int row, int team)
	{
		// Rows whose two teams are equal, such as the 0 v 0 placeholders, or whose score is still
		// 999, count as not applicable.
		if(bracket[row][0] != bracket[row][1] && (bracket[row][0] == team || bracket[row][1] == team) && bracket[row][2] != 999)
		{
			boolean home = bracket[row][0] == team;
			// A level score falls to penalties, and a penalty tie counts as a home win. Example:
			// row {3, 5, 1, 1, 4, 2}: team 3 is home, 4 < 2 is false, so the result is 1.
			if(bracket[row][2] == bracket[row][3])
			{
				if(home)
				{
					if(bracket[row][4] < bracket[row][5]) return 0;
					return 1;
				}
				if(bracket[row][4] < bracket[row][5]) return 1;
				return 0;
			}
			if(home)
			{
				if(bracket[row][2] < bracket[row][3]) return 0;
				return 1;
			}
			if(bracket[row][2] < bracket[row][3]) return 1;
			return 0;
		}
		return -1;
	}

	// true when the team lost its latest decided bracket match
	public final boolean isEliminated(int team)
	{
		// Scanning from the last row backwards means the latest round decides. A team with no
		// decided rows is not out.
		for(int i = bracket.length - 1; i >= 0; i--)
		{
			switch(bracketResult(i, team))
			{
				case 0:
					return true;
				case 1:
					return false;
				default:
					break;
			}
		}
		return false;
	}

	public final int lastScore(int team)
	{
		for(int i = bracket.length - 1; i >= 0; i--)
		{
			// Goals the team scored in its latest decided, non-placeholder row, or -1 when there
			// is none.
			if(bracket[i][0] != team && bracket[i][1] != team || bracket[i][1] == bracket[i][0] || bracket[i][2] == 999) continue;
			if(bracket[i][0] == team) return bracket[i][2];
			return bracket[i][3];
		}
		return -1;
	}

	// Table rows: team, played, won, drawn, lost, points, goal difference; sorted by points, difference, played
	public final int[][] computeStandings(int[] teams)
	{
		// Sort keys are points, goal difference and matches played, each ranked higher first.
		int[] indexes = {5, 6, 1};
		boolean[] sorts = {true, true, true};
		Vector standings = new Vector();
		for(int k = 0; k < teams.length; k++)
		{
			int[] row = new int[7];
			row[0] = teams[k];
			int[][] fixtures = getFixtures(teams[k]);
			for(int m = 0; m < fixtures.length; m++)
			{
				// Only scored fixtures count. A draw gives 1 point, a win 3 points, and a loss is
				// counted in column 4.
				if(fixtures[m][2] != 999)
				{
					row[1]++;
					if(fixtures[m][0] == teams[k]) row[6] += fixtures[m][2] - fixtures[m][3];
					else row[6] -= fixtures[m][2] - fixtures[m][3];
					if(fixtures[m][2] == fixtures[m][3])
					{
						row[3]++;
						row[5]++;
					}
					else if((fixtures[m][0] == teams[k] && fixtures[m][2] - fixtures[m][3] > 0) || (fixtures[m][1] == teams[k] && fixtures[m][2] - fixtures[m][3] < 0))
					{
						row[2]++;
						row[5] += 3;
					}
					else row[4]++;
				}
			}
			int m = 0;
			boolean inserted = false;
			// Insertion sort: the new row goes before the first existing row it beats on the first
			// differing key. Full ties stay after the rows already placed, so input order breaks
			// them. Example: A on 6 points with +2 and B on 6 with +3 puts B above A.
			for(; m < standings.size(); m++)
			{
				int[] other = (int[])standings.elementAt(m);
				for(int i = 0; i < indexes.length; i++)
				{
					int dif = (row[indexes[i]] - other[indexes[i]]) * (sorts[i] ? 1 : -1);
					if(dif > 0)
					{
						standings.insertElementAt(row, m);
						inserted = true;
						break;
					}
					else if(dif != 0) break;
				}
				if(inserted) break;
			}
			if(!inserted) standings.addElement(row);
		}
		int[][] table = new int[standings.size()][];
		standings.copyInto(table);
		standings.removeAllElements();
		return table;
	}

	public final int[][] getStandings(boolean grouped)
	{
		try
		{
			// grouped gives 16 rows, four per group, each group sorted; ungrouped cup returns the
			// live bracket. The league returns its sorted table, and other competitions or a
			// failure return null.
			if(competition == 2)
			{
				if(grouped)
				{
					int[][] table = new int[16][];
					for(int i = 0; i < table.length; i++) table[i] = new int[7];
					for(int i = 0; i < groupCount; i++)
					{
						int[] seeds = new int[4];
						System.arraycopy(teamSeeds, i * 4, seeds, 0, 4);
						System.arraycopy(computeStandings(seeds), 0, table, i * 4, 4);
					}
					return table;
				}
				return bracket;
			}
			if(competition == 1) return computeStandings(leagueTeams);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public static final void clearPlayersOff()
	{
		// Clears the current array in place, unlike nextPeriod, which replaces it.
		for(int i = 0; i < playersOff.length; i++) playersOff[i] = false;
	}

	public static final void setPlayerOff(int index, boolean val)
	{
		playersOff[index] = val;
	}

	public static final void clearBookings()
	{
		for(int i = 0; i < bookings.length; i++) bookings[i] = 0;
	}

	public static final void setBooking(int index, int value)
	{
		bookings[index] = value;
	}

	public static final int getBooking(int index)
	{
		return bookings[index];
	}

	public final int[] getLineup()
	{
		// Each competition keeps its own player order array.
		switch(competition)
		{
			case 0:
				return quickLineup;
			case 1:
				return leagueLineup;
			case 2:
				return cupLineup;
			default : return null;
		}
	}

	public final void setLineup(int[] array)
	{
		switch(competition)
		{
			case 0:
				quickLineup = array;
				break;
			case 1:
				leagueLineup = array;
				break;
			case 2:
				cupLineup = array;
				break;
		}
	}

	/**
	 * Team 0 returns the first 11 entries of the current competition's lineup. Any other team
	 * returns every playerData row whose column 1 equals team + 1.
	 */
	public final int[][] getTeamPlayers(int team)
	{
		if(team == 0)
		{
			// Positions 0..10 of the lineup are the starting eleven, each merged with its own
			// upgrades.
			int[] indexes = getLineup();
			return new int[][] {mergeStats(playerData[indexes[0]], skillUpgrades[indexes[0]]), mergeStats(playerData[indexes[1]], skillUpgrades[indexes[1]]), mergeStats(playerData[indexes[2]], skillUpgrades[indexes[2]]), mergeStats(playerData[indexes[3]], skillUpgrades[indexes[3]]), mergeStats(playerData[indexes[4]], skillUpgrades[indexes[4]]), mergeStats(playerData[indexes[5]], skillUpgrades[indexes[5]]), mergeStats(playerData[indexes[6]], skillUpgrades[indexes[6]]), mergeStats(playerData[indexes[7]], skillUpgrades[indexes[7]]), mergeStats(playerData[indexes[8]], skillUpgrades[indexes[8]]), mergeStats(playerData[indexes[9]], skillUpgrades[indexes[9]]), mergeStats(playerData[indexes[10]], skillUpgrades[indexes[10]])};
		}
		int statSum = 0;
		// When setting slot 3 is nonzero, the upgrades of players 0..21 are summed (halved if the
		// setting is 1), divided by 11, and each upgrade of the team's players is then set to a
		// fifth of that. Example: sum 110 with setting 2 gives 110/11 = 10, so 2 per upgrade.
		if(getSetting((byte)3) != 0)
		{
			for(int i = 0; i < 22; i++) for(int k = 0; k < 5; k++)
				{
					statSum += skillUpgrades[i][k];
				}
			if(getSetting((byte)3) == 1) statSum /= 2;
			int average = statSum / 11;
			// These upgrades are written into skillUpgrades itself, so they stay until changed and
			// the next saveState stores them.
			for(int i = 0; i < playerData.length; i++) if(playerData[i][1] == team + 1)
				{
					int points = average / 5;
					for(int k = 0; k < 5; k++) skillUpgrades[i][k] = points;
				}
		}
		Vector players = new Vector();
		for(int i = 0; i < playerData.length; i++) if(playerData[i][1] == team + 1)
				players.addElement(mergeStats(playerData[i], skillUpgrades[i]));
		int[][] playerStats = new int[players.size()][];
		players.copyInto(playerStats);
		players.removeAllElements();
		return playerStats;
	}

	public final String[] getPlayerNames()
	{
		// Names come back in lineup order, so index 0 names the first player of the current
		// competition's lineup.
		int[] order = getLineup();
		String[] names = new String[order.length];
		for(int i = 0; i < order.length; i++) names[i] = playerNames[order[i]];
		return names;
	}

	/**
	 * player needs at least 13 entries and upgrades at least 5. The copy is returned with column 4
	 * zeroed.
	 */
	public final int[] mergeStats(int[] player, int[] upgrades)
	{
		int[] stats = new int[player.length];
		System.arraycopy(player, 0, stats, 0, player.length);
		stats[4] = 0;
		for(int k = 8; k <= 12; k++)
		{
			// Ratings run in steps of 5 up to 100 when stat plus upgrade reaches 7. A stat of 2
			// with upgrade 1 gives 100 - 4 * 5 = 80, and 0 with 0 gives 65.
			stats[k] = 100 - ((7 - stats[k] - upgrades[k - 8]) * 5);
		}
		return stats;
	}
}
