package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * Match screen: field units, ball and turn logic.
 * <p>
 * Battle screen that routes key presses and releases by controller.state. The paused branch
 * drives the menu rows through menuRenderer, and press timing decides between an exact, long, early
 * or late action.
 * <p>
 * {@code 战斗阶段屏幕类} <br><br>
 * 
 * {@code 将棋盘、棋子、聚焦光标以及控制器整合} <br>
 */
public final class BattleScreen extends Screen
{
	/**
	 * The board extent. Index 0 goes with the first value and index 1 with the third value of the
	 * three-value positions below, and their halves are 5100 and 7700.
	 * Index 0 is the x extent and index 1 the z extent, matching how pos[0] and pos[2] are tested
	 * against it.
	 */
    public static final int[] pitchSize = {10200, 15400};
    public static final int[] goalAreaSize = {2600, 844};
  /** Size of the penalty box. */
    public static final int[] BOX_SIZE = {5600, 2380};
	/**
	 * Ranges starting at the centre: 5100 to 5400 and 7700 to 7800.
	 */
	private final int kickOffSpots[][] = {
		{
			pitchSize[0] / 2, pitchSize[0] / 2 + 300
		}, {
			pitchSize[1] / 2, pitchSize[1] / 2 + 100
		}
	};
	/**
	 * 10200 * 15 / 20 = 7650 and 15400 * 6 / 20 = 4620.
	 */
	private final int wideBoxSize[] = {
		pitchSize[0] * 15 / 20, pitchSize[1] * 6 / 20
	};
	private final int formations[][] = {
		{
			-3, -3
		}, {
			-4, -4
		}, {
			-3, -2, -4
		}, {
			-4, -2, -3
		}
	};
	public static final int ANIMATION_DELAYS[] = {
		1200, 500, 180
	};
	/**
	 * Two sides of six entries each. The sides differ only in the last value: 15300 (board end
	 * minus 100) versus 100.
	 */
	public static final int shotTargets[][][] = {
		{
			{
				4500, 400, pitchSize[1] - 100
			}, {
				5100, 300, pitchSize[1] - 100
			}, {
				5700, 400, pitchSize[1] - 100
			}, {
				4500, 75, pitchSize[1] - 100
			}, {
				5100, 125, pitchSize[1] - 100
			}, {
				5700, 75, pitchSize[1] - 100
			}
		}, {
			{
				4500, 400, 100
			}, {
				5100, 300, 100
			}, {
				5700, 400, 100
			}, {
				4500, 75, 100
			}, {
				5100, 125, 100
			}, {
				5700, 75, 100
			}
		}
	};
	/**
	 * Must stay above missTargets, because a static initializer may not use a later static field by
	 * its simple name. The value is 180 * 2 = 360.
	 */
  private static final int MISS_DEPTH = ANIMATION_DELAYS[2] * 2;
	/**
	 * Two mirrored sides of ten starts each. The last two of each side sit 360 past the board end:
	 * 15400 + 360 = 15760 on one side and -360 on the other.
	 */
	public static final int missTargets[][][] = {
		{
			{
				4000, 350, pitchSize[1]
			}, {
				4000, 250, pitchSize[1]
			}, {
				4700, 1000, pitchSize[1]
			}, {
				5500, 1000, pitchSize[1]
			}, {
				6200, 350, pitchSize[1]
			}, {
				6200, 250, pitchSize[1]
			}, {
				4300, 1000, pitchSize[1]
			}, {
				5200, 1000, pitchSize[1]
			}, {
				3800, 350, pitchSize[1] + MISS_DEPTH
			}, {
				6400, 250, pitchSize[1] + MISS_DEPTH
			}
		}, {
			{
				4000, 350, 0
			}, {
				4000, 250, 0
			}, {
				4700, 1000, 0
			}, {
				5500, 1000, 0
			}, {
				6200, 350, 0
			}, {
				6200, 250, 0
			}, {
				4300, 1000, 0
			}, {
				5200, 1000, 0
			}, {
				3800, 350, -MISS_DEPTH
			}, {
				6400, 250, -MISS_DEPTH
			}
		}
	};
	/**
	 * One per team, each 250 in from an end: 15150 and 250.
	 */
	private final int keeperSpots[][] = {
		{
			pitchSize[0] / 2, 0, pitchSize[1] - 250
		}, {
			pitchSize[0] / 2, 0, 250
		}
	};
	/**
	 * The board centre, 5100 and 7700, with a middle value of 90.
	 */
	private final int ballStart[] = {
		pitchSize[0] / 2, 90, pitchSize[1] / 2
	};
	private int kickOffTicks = 0;
	private BoardRenderer pitchRenderer;
	public Camera ballFlight;
	/**
     * Slots 0..9 hold team 0 and 10..19 team 1; zOrder entries are compared against 9 on that
     * basis.
     * Holds 20 entries. Indexes 0..9 count in userRedCards in sendOff, 10 and up in
     * cpuRedCards. Every slot must be filled before a key event, because the direction-key loops call
     * pressKey on all of them.
	 */
  public Unit[] units = new Unit[20];
  private Button[] keepers = new Button[2];
    /* .光标 */
	public Cursor ball;
    // .车辆按位置编号排序的顺序
  public int[] zOrder = new int[20];
    /* 控制器 */
	public Controller controller;
	private BandRenderer menuRenderer;
	private int phase;
    private String[] quitPromptLines;
	private boolean paused;
	private boolean confirmingQuit;
	private boolean hasMoved;
	private int focusIndex;
	private int[] barPositions;
	private Font2 font;
	private int fadeCurrent[];
	private int fadeTarget[];
  private int[] fadeSpeed;
	private String textLabels[];
	private int carPositions[][];
	public final int kitColors[][];
	/**
	 * Static, so it is shared by all instances and kept across loads. -1 means no result.
	 */
	public static int shotResult = -1;
	private final int minimapColors[] = {
		16252416, 524543, 16777215, 15748121, 0
	};
	private final byte minimapDotSizes[] = {
		2, 5
	};
	private ImageSprite sprites[];
	private String labels2[];
	private int[] nearestToBall;
	private int throwInSpot[];
	private int throwInSide;
	private byte takerState;
	public int offenderIndex;
	private final int minimapBox[] = {
		135, 16, 37, 55
	};
	private int nearCount;
	public int shotTarget;
	private int presserIndex;
	private boolean kickReady;
	private byte cameraTarget;
	private int pauseTicks;
	private boolean offsideCalled;
	private int waitLimit;
	private boolean tackleActive;
	private int shooterTeam;
  public static int frameCounter = 0;
	private ImageSprite pairSprites[];
	private String texts[];
	private Animation anims[];
	private int restartPair[];
	private byte retreatKind;
	private boolean throwInPending;
	private int kickerIndex;
	public int receiverIndex;
	private boolean takingSetPiece;
	private int throwInWait;
	private int takerIndex;
	private boolean noReceiver;
	private int lastSelected;
	private boolean switchPending;
	private boolean userKeeperBall;
	private int distributionTicks;
	private boolean takerWaiting;
	private boolean takerReturning;
	private boolean firstAction;
	private boolean switchToNearest;
	private boolean goalKickPending;
	private int tackleReadyCount;
	private boolean tackleWon;
	private int lastTackler;
	private boolean escorting;
	private int escortPair[];
  /** System time to start the action timer from. */
	private long startTime;
  /** Milliseconds determining the time limit of the current FIRE press. */
	private long durationMs;
  /** Whether the action timer is shown. */
	private boolean timerRunning;
	private boolean shortThrow;
	private boolean pendingTap;
  /** Current step of the set piece's aim. */
	private byte aimStep;
	private final byte gaugeRange[] = {
		100, 5
	};
  /** Current offset of the gauge slider. */
	private int powerGauge;
	private int aimGauge;
	private int gaugeSpeed;
	private int aimedIndex;
	private int aimChoice;
  /** One of the two opposing sides. */
	private byte restartTeam;
	private boolean leftCorner;
	private boolean cornerPending;
	private boolean hasShortReceiver;
	private boolean hasLongReceiver;
	private boolean userKicked;
	private int throwStage;
	private byte blockedState;
	private boolean lowDifficulty;
	private final byte hudOrigin[] = {
		7, 2
	};
	/**
	 * Set in the constructor to hudOrigin[0] = 7. Field initializers run before the constructor
	 * body, so hudOrigin is already filled at that point.
	 */
	private final byte rightMargin;
	private int shotCount;
	private int passCount;
	public byte shotOption;
	private boolean handled;
	private boolean interrupted;
	private boolean ballLoose;
	private boolean replayed;
	private boolean shotMistimed;
	private boolean freeKickMissed;
	private boolean untimedAim;
	private int tackledIndex;
	public Vector playersIn;
	public Vector playersOut;
	private boolean running;
	private byte lastSoundIndex;
	public static final String soundFiles[] = {
		"c.wav", "ch.wav", "co.wav", "k.wav", "p.wav", "sl.wav", "w.wav", "n.wav", "s.wav", "ch2.wav", "e.mid"
	};
	private byte resumeState;
	private String savedRightKeyLabel;
	private boolean loftedShot;
	private int animFrame;
	private ImageSprite arrowSprite;
	public SoundPlayer audioPlayer;
	private ImageSprite gaugeSprite;
	private ImageSprite markerSprite;
	private ImageSprite keySprite;
	private ImageSprite indicator;
	private int currentLineup[];
	private int newLineup[];
	private boolean lineupApplied;
	private boolean showingSubstitutions;
	private int substitutionTicks;
	private int windowStart;
	private boolean resultShown;
	private boolean shotOffTarget;
	private boolean deepBylineZone;
	/**
	 * 15400 * 3 / 5 = 9240.
	 */
	private final int windowScale;
	private String aimHint;
  /** Horizontal position of the scrolling message. */
	private int messageX;
	private int holdWindow;
	private boolean foulCalled;
	private boolean foulSeen;
	public boolean foulPending;
	private int userRedCards;
	private int cpuRedCards;
	private boolean foulsDisabled;
	private int cpuTackleOdds;
	private int userTackleOdds;
	private int cpuMissChance;
	private int markedPassOdds;
	private int unmarkedPassOdds;
	private int slideFoulChance;
	private int maxHoldWindow;
	private int cornerWindow;
	private int offsideCheckChance;
	private int penaltySaveChance;
	private int spawnCount;
	private int scaleFactor;
	private int bookingChance;
	private int foulChance;
	private int bias;
	public static boolean debugMode = false;
	public String substitutionsLabel;
	public byte period;
	/**
	 * Goal-line distances paired with a wall size: 7700 gives 1, 5775 gives 2 and 3850 gives 3.
	 */
	private int wallSizes[][] = {
		{
			pitchSize[1] / 2, 1
		}, {
			pitchSize[1] * 3 / 8, 2
		}, {
			pitchSize[1] / 4, 3
		}
	};
	private int wallShifts[] = {
		750, 250
	};
	private int wallSpacing;
	/**
	 * Integer division truncates, so 10200 * 2 / 3 = 6800 and 15400 / 6 = 2566.
	 */
	private final int shootingSpot[] = {
		pitchSize[0] * 2 / 3, 0, pitchSize[1] / 6
	};
	private final int freeKickSpot[] = {
		pitchSize[0] / 2, 0, pitchSize[1] / 5
	};
	private final int passerSpot[] = {
		pitchSize[0] / 2, 0, pitchSize[1] / 2
	};
	private final int shortPassSpot[] = {
		pitchSize[0] / 2 + 500, 0, pitchSize[1] / 2 - 500
	};
	/**
	 * 5100 + 1200 = 6300 and 7700 - 4500 = 3200.
	 */
	private final int longPassSpot[] = {
		pitchSize[0] / 2 + 1200, 0, pitchSize[1] / 2 - 4500
	};
	private final int defenderSpot[] = {
		pitchSize[0] / 2, 0, pitchSize[1] / 2
	};
	/**
	 * 5333 and 7467 here, 5466 and 7334 in farAttackerSpot. Each shifts both values by the same
	 * amount in opposite directions.
	 */
	private final int closeAttackerSpot[] = {
		pitchSize[0] / 2 + 233, 0, pitchSize[1] / 2 - 233
	};
	private final int farAttackerSpot[] = {
		pitchSize[0] / 2 + 366, 0, pitchSize[1] / 2 - 366
	};
	private boolean hurried;
	private boolean fouled;
    /* 屏幕外目标指示箭头 {x, y, 方向(-1 为不显示)} */
    private int[][] arrowSlots;
    /**
     * A percentage: updateArrows multiplies by it and divides by 100.
     */
	private int scale;
	private final int colors[] = {
		16736545, 2747647
	};
	private final short boxInsets[] = {
		11, 12, 154, 14
	};
    private int[] shownLineup;
	/**
	 * names, animNumbers and playsLeadIn are parallel by index and must keep the same length of five.
	 */
	private final String names[] = {
		"905", "912", "912", "912", "912"
	};
	public final byte animNumbers[] = {
		0, 0, 1, 0, 2
	};
	public boolean playsLeadIn[] = {
		true, false, false, false, false
	};
	private final String imageNames[] = {
		"906", "907"
	};
	private boolean sideline;
	/**
	 * spriteNames, spriteGrids and spriteOffsets are indexed alike, with one entry in the first
	 * group and two in the second.
	 */
	private final String spriteNames[][] = {
		{
			"053"
		}, {
			"054", "055"
		}
	};
	private final byte spriteGrids[][][] = {
		{
			{
				2, 1
			}
		}, {
			{
				2, 1
			}, {
				6, 4
			}
		}
	};
	private final byte spriteOffsets[][][] = {
		{
			{
				0, -2
			}
		}, {
			{
				0, -2
			}, {
				0, 0
			}
		}
	};
	private ImageSprite bannerSprites[];
	private ImageSprite bannerBand;
	private byte bannerOffsets[][];
	private byte bannerKind;
	private int bannerY;
	private int bannerTarget;
	private boolean bannerVisible;
	private final int dialogSize[] = {
		150, 100
	};
	/**
	 * Off-board starts, 1000 and 2000 below zero, placed 175 either side of the centre at 7875 and
	 * 7525.
	 */
	private final int walkOnStarts[][][] = {
		{
			{
				-1000, 0, pitchSize[1] / 2 + 175
			}, {
				-1000, 0, pitchSize[1] / 2 - 175
			}
		}, {
			{
				-2000, 0, pitchSize[1] / 2 + 175
			}, {
				-2000, 0, pitchSize[1] / 2 - 175
			}
		}
	};
	/**
	 * 10200 / 15 = 680.
	 */
	private final int unitSpacing;
	private int turnCount;
	private final byte cardSize[] = {
		10, 15
	};
    private byte areaResult;
    private boolean highShot;
    private int shooterIndex;
    private boolean shotCharging;
    private boolean passPlayed;
    private boolean attemptTaken;
	private boolean foulTackle;
	private boolean foulTackleEnded;
	private boolean ballWon;
	private boolean timerArmed;
	private boolean shotFailed;
    private boolean aimed;
    private boolean ballAtRest;
    private boolean keeperThrew;
    private int cpuReceiverIndex;
    private boolean moveQueued;
    private boolean roundEnded;
    private boolean playerBusy;
    private boolean switchFormation;
    private boolean roundStarted;
	/**
	 * Posted after the cup message when a special-mode session ends (endTraining), to this
	 * screen, which takes no messages and leaves for the special-modes menu.
	 */
	private final Message matchMessage = new Message(2, TournamentCanvas.matchTag, null, new String[] {"m"});


	public BattleScreen(String id, TournamentCanvas canvas)
	{
		// Every later call casts canvas to TournamentCanvas, so this screen only works with that
		// canvas.
		super(id, null, null, canvas);
		kickOffTicks = 0;
		// Fixed at 20 slots shared by both teams, and zOrder has the same size.
		units = new Unit[20];
		keepers = new Button[2];
		zOrder = new int[20];
		confirmingQuit = false;
		barPositions = (new int[] {
			pitchSize[1] / 2, 0
		});
		fadeCurrent = new int[2];
		fadeTarget = new int[2];
		fadeSpeed = new int[2];
		textLabels = null;
		carPositions = null;
		// The two rows are the canvas's kitColors rows themselves, not copies, so a change made
		// through either is seen by both.
		kitColors = (new int[][] {
			((TournamentCanvas) super.canvas).kitColors[0], ((TournamentCanvas) super.canvas).kitColors[1]
		});
		sprites = new ImageSprite[8];
		labels2 = new String[3];
		nearestToBall = (new int[] {
			-1, -1
		});
		throwInSpot = new int[3];
		offenderIndex = -1;
		nearCount = 0;
		shotTarget = -1;
		presserIndex = -1;
		kickReady = false;
		cameraTarget = 0;
		offsideCalled = false;
		waitLimit = 30;
		pairSprites = null;
		texts = null;
		anims = null;
		restartPair = (new int[] {
			-1, -1
		});
		retreatKind = 0;
		throwInPending = false;
		takingSetPiece = false;
		throwInWait = 0;
		takerIndex = -1;
		noReceiver = true;
		lastSelected = -1;
		switchPending = true;
		userKeeperBall = false;
		takerWaiting = false;
		takerReturning = false;
		firstAction = false;
		switchToNearest = false;
		goalKickPending = false;
		tackleReadyCount = 0;
		tackleWon = false;
		lastTackler = -1;
		escorting = false;
		escortPair = (new int[] {
			-1, -1
		});
		durationMs = 0L;
		timerRunning = false;
		shortThrow = false;
		pendingTap = false;
		aimStep = -1;
		powerGauge = 0;
		// 100 / 2 = 50.
		aimGauge = gaugeRange[0] / 2;
		gaugeSpeed = 0;
		aimedIndex = -1;
		aimChoice = 0;
		cornerPending = false;
		hasShortReceiver = false;
		hasLongReceiver = false;
		userKicked = false;
		throwStage = 0;
		lowDifficulty = false;
		rightMargin = hudOrigin[0];
		handled = false;
		interrupted = false;
		ballLoose = false;
		replayed = false;
		shotMistimed = false;
		freeKickMissed = false;
		untimedAim = false;
		tackledIndex = -1;
		playersIn = new Vector();
		playersOut = new Vector();
		running = true;
		lastSoundIndex = 0;
		resumeState = -1;
		loftedShot = false;
		animFrame = 0;
		arrowSprite = null;
		gaugeSprite = null;
		markerSprite = null;
		keySprite = null;
		indicator = null;
		currentLineup = null;
		newLineup = null;
		lineupApplied = true;
		showingSubstitutions = false;
		substitutionTicks = 0;
		shotCharging = false;
		shotOffTarget = false;
		deepBylineZone = true;
		windowScale = pitchSize[1] * 3 / 5;
		aimHint = null;
		messageX = 0;
		foulCalled = false;
		foulSeen = false;
		foulPending = false;
		userRedCards = 0;
		cpuRedCards = 0;
		foulsDisabled = false;
		substitutionsLabel = null;
		period = 0;
		wallSpacing = 250;
		hurried = false;
		fouled = false;
		arrowSlots = new int[2][3];
		scale = 100;
		shownLineup = null;
		sideline = false;
		bannerSprites = null;
		bannerBand = null;
		bannerOffsets = null;
		bannerKind = 0;
		bannerY = 0;
		bannerTarget = 0;
		bannerVisible = false;
		unitSpacing = pitchSize[0] / 15;
		turnCount = 0;
		audioPlayer = new SoundPlayer();
	}

	/**
	 * The three presets must each set the same fields. A preset never clears a field that only
	 * another preset sets.
	 */
	private void setEasyParams()
	{
		cpuTackleOdds = 60;
		userTackleOdds = 45;
		markedPassOdds = 45;
		unmarkedPassOdds = 45;
		cpuMissChance = 30;
		slideFoulChance = 40;
		maxHoldWindow = 600;
		cornerWindow = 300;
		offsideCheckChance = 50;
		penaltySaveChance = 20;
		spawnCount = 50;
		bookingChance = 30;
		foulChance = 10;
		scaleFactor = 7;
	}

	private void setMediumParams()
	{
		cpuTackleOdds = 45;
		userTackleOdds = 45;
		markedPassOdds = 30;
		unmarkedPassOdds = 38;
		cpuMissChance = 15;
		slideFoulChance = 55;
		maxHoldWindow = 500;
		cornerWindow = 250;
		offsideCheckChance = 65;
		penaltySaveChance = 25;
		spawnCount = 65;
		bookingChance = 35;
		foulChance = 10;
		scaleFactor = 5;
	}

	private void setHardParams()
	{
		cpuTackleOdds = 30;
		userTackleOdds = 45;
		markedPassOdds = 15;
		unmarkedPassOdds = 30;
		cpuMissChance = 10;
		slideFoulChance = 70;
		maxHoldWindow = 400;
		cornerWindow = 200;
		offsideCheckChance = 80;
		penaltySaveChance = 30;
		spawnCount = 80;
		bookingChance = 40;
		foulChance = 10;
		scaleFactor = 4;
	}

	private void applyDifficulty()
	{
		// Only 0, 1 and 2 are handled. Any other value leaves the tuning fields as they were,
		// which is all zero on the first load.
		switch(((TournamentCanvas) super.canvas).getSetting((byte)3))
		{
		case 0:
			setEasyParams();
			return;

		case 1:
			setMediumParams();
			return;

		case 2:
			setHardParams();
			break;
		}
	}

	private void applyStyle()
	{
		// 0 gives no bias, 1 gives +1000 and 2 gives -1000. Any other value leaves bias unchanged.
		switch(((TournamentCanvas) super.canvas).getSetting((byte)5))
		{
		case 0:
			bias = 0;
			return;

		case 1:
			bias = 1000;
			return;

		case 2:
			bias = -1000;
			break;
		}
	}

	public final void load()
	{
		// Any exception ends loading early and is dropped. The steps after the catch still run,
		// and progress keeps the last step reached.
		try
		{
			// Mode 0 also clears the goals and spareCounter before play starts.
			period = ((TournamentCanvas) super.canvas).period;
			((TournamentCanvas) super.canvas).setFrameRate((byte)20);
			if(period == 0)
			{
				((TournamentCanvas) super.canvas).resetGoals();
				((TournamentCanvas) super.canvas).spareCounter = 0;
			}
			font = ((TournamentCanvas) super.canvas).FNT;
			progress = 10;
			applyDifficulty();
			applyStyle();
			int row[] = ((TournamentCanvas) super.canvas).currentRow();
			// The second table comes from row[1] when row[0] is 0, otherwise from row[0].
			int teamTables[][][] = {
				((TournamentCanvas) super.canvas).getTeamPlayers(0), ((TournamentCanvas) super.canvas).getTeamPlayers(row[0] == 0 ? row[1] : row[0])
			};
			// units of both teams are stored one after another in a single array
			int unit = 0;
			for(int team = 0; team < 2; team++)
			{
				int player = 0;
				// Rows of the formation table are walked from last to first, and each entry is the
				// number of units to create for that row. player counts units within one team and picks
				// the matching row of teamTables, while unit counts across both teams. With ten units
				// per team, rows 0 to 9 feed the units and row 10 feeds the team's Button.
				for(int line = TournamentCanvas.formationLines[((TournamentCanvas) super.canvas).formations[team]].length - 1; line >= 0; line--)
				{
					for(int slot = 0; slot < TournamentCanvas.formationLines[((TournamentCanvas) super.canvas).formations[team]][line]; slot++)
					{
						// The side argument is 1 for team 0 and 0 for team 1, the reverse of the
						// team value set on the next lines.
						units[unit] = createUnit((byte)line, slot, TournamentCanvas.formationLines[((TournamentCanvas) super.canvas).formations[team]][line], team != 0 ? (byte)0 : 1, teamTables[team][player], player++, ((TournamentCanvas) super.canvas).formations[team]);
						units[unit].orderIndex = unit;
						units[unit].team = team != 0 ? (byte)1 : 0;
						if(team == 0)
						{
							// Only team 0 units are switched off AI control here. Team 1 keeps
							// whatever createUnit set.
							units[unit].aiControlled = false;
						}
						zOrder[unit] = unit;
						unit++;
					}

				}

			}

			sortPlayers();
			progress = 20;
			for(int team = 0; team < 2; team++)
			{
				// teamTables[team][10] is read, so each team table needs at least 11 rows.
				keepers[team] = new Button(this, keeperSpots[team], team != 0 ? (byte)0 : 1, team, teamTables[team][10], ((TournamentCanvas) super.canvas).lookupText(new StringBuffer().append("PN").append(teamTables[team][10][0]).toString()));
			}

			menuRenderer = BandRenderer.create(font, super.canvas.getWidth());
			progress = 30;
			sprites[0] = ((TournamentCanvas) super.canvas).loadImageAt("004", ".png", 4, 4);
			sprites[2] = ((TournamentCanvas) super.canvas).loadImagePlain("057", ".png");
			sprites[3] = ((TournamentCanvas) super.canvas).loadImageAt("152", ".png", 4, 4);
			sprites[4] = ((TournamentCanvas) super.canvas).loadImageAt("054", ".png", 3, 1);
			sprites[5] = ((TournamentCanvas) super.canvas).loadImageAt("055", ".png", 6, 4);
			sprites[6] = ((TournamentCanvas) super.canvas).loadImagePlain("155", ".png");
			// Places this sprite at (135, 16), taken from minimapBox.
			sprites[6].setPosition(minimapBox[0], minimapBox[1]);
			sprites[1] = ((TournamentCanvas) super.canvas).loadImagePlain("150", ".png");
			sprites[7] = ((TournamentCanvas) super.canvas).loadImageAt("156", ".png", 20, 1);
			ballFlight = new Camera();
			ball = new Cursor(ballStart, ballFlight);
			focusIndex = -1;
			ball.setPosition(new int[] {
				pitchSize[0] / 2, 0, pitchSize[1] / 2
			});
			progress = 40;
			pitchRenderer = new BoardRenderer(this, ((TournamentCanvas) super.canvas).getSetting((byte)2));
			int teamIndexes[] = ((TournamentCanvas) super.canvas).getLineup();
			// Slots 0 to 9 of teamIndexes are units 0 to 9; slot 10 is the keeper, the rest the bench.
			// Booking 2 sends the unit off, booking 1 deactivates it, and any other booking leaves it as
			// created.
			for(int slot = 0; slot < 10; slot++)
			{
				if(TournamentCanvas.getBooking(teamIndexes[slot]) == 2)
				{
					sendOff(slot);
					continue;
				}
				if(TournamentCanvas.getBooking(teamIndexes[slot]) == 1)
				{
					units[slot].deactivate();
				}
			}

			controller = new Controller(this, ((TournamentCanvas) super.canvas).getSetting((byte)1));
			controller.start();
			quitPromptLines = font.wrapText(((TournamentCanvas) super.canvas).lookupText("EP"), super.canvas.getWidth());
			progress = 100;
		}
		catch(Exception ignored)
		{
		}
		resetPress();
		arrowSprite = ((TournamentCanvas) super.canvas).loadImageAt("310", ".png", 3, 2);
		gaugeSprite = ((TournamentCanvas) super.canvas).loadImageAt("157", ".png", 1, 4);
		markerSprite = ((TournamentCanvas) super.canvas).loadImagePlain("041", ".png");
		pitchRenderer.offset = new int[] {
			0, -100, 0
		};
		updateCamera();
		keySprite = ((TournamentCanvas) super.canvas).loadImageAt("042", ".png", 3, 1);
		indicator = ((TournamentCanvas) super.canvas).loadImageAt("043", ".png", 5, 1);
		aimHint = ((TournamentCanvas) super.canvas).lookupText("IG0");
		// Sized by the count of team indexes; newLineup gets the same length.
		currentLineup = new int[((TournamentCanvas) super.canvas).getLineup().length];
		newLineup = new int[currentLineup.length];
		substitutionsLabel = ((TournamentCanvas) super.canvas).lookupText("EXP");
	}

	public final void setProgress(int percent)
	{
		progress = percent;
	}

	/**
	 * Releases everything load built. The rows of keeperSpots, formations and kickOffSpots are
	 * nulled too, so load cannot run again on this instance and a new screen is needed.
	 */
	public final void unload()
	{
		((TournamentCanvas) super.canvas).setFrameRate((byte)20);
		restartPair = null;
		TournamentCanvas.clearArray(carPositions);
		carPositions = null;
		TournamentCanvas.clearArray(textLabels);
		textLabels = null;
		playersIn.removeAllElements();
		playersIn = null;
		playersOut.removeAllElements();
		playersOut = null;
		// The player is stopped only when sound is on, but it is always closed.
		if(((TournamentCanvas) super.canvas).soundEnabled)
		{
			audioPlayer.stop(true);
		}
		audioPlayer.close();
		audioPlayer = null;
		TournamentCanvas.clearArray(labels2);
		labels2 = null;
		for(int i = 0; i < kickOffSpots.length; i++)
		{
			kickOffSpots[i] = null;
		}

		// These two are cleared before disposeAll runs, so that call never sees them.
		sprites[4] = null;
		sprites[5] = null;
		TournamentCanvas.disposeAll(sprites);
		sprites = null;
		// Disposes all 20 slots, so load must have filled every one of them.
		for(int j = 0; j < units.length; j++)
		{
			units[j].dispose();
			units[j] = null;
		}

		units = null;
		for(int k = 0; k < keepers.length; k++)
		{
			keepers[k].dispose();
			keepers[k] = null;
		}

		keepers = null;
		ball.dispose();
		ball = null;
		menuRenderer.releaseSprites();
		menuRenderer = null;
		for(int l = 0; l < keeperSpots.length; l++)
		{
			keeperSpots[l] = null;
		}

		pitchRenderer.dispose();
		pitchRenderer = null;
		ballFlight.dispose();
		ballFlight = null;
		zOrder = null;
		for(int i1 = 0; i1 < formations.length; i1++)
		{
			formations[i1] = null;
		}

		controller.dispose();
		controller = null;
		for(int j1 = 0; j1 < quitPromptLines.length; j1++)
		{
			quitPromptLines[j1] = null;
		}

		quitPromptLines = null;
		barPositions = null;
		font = null;
		fadeCurrent = null;
		fadeTarget = null;
		arrowSprite.dispose();
		arrowSprite = null;
		nearestToBall = null;
		throwInSpot = null;
		pairSprites = null;
		texts = null;
		anims = null;
		fadeSpeed = null;
		escortPair = null;
		gaugeSprite = null;
		markerSprite = null;
		TournamentCanvas.disposeAll(keySprite);
		keySprite = null;
		TournamentCanvas.disposeAll(indicator);
		indicator = null;
		aimHint = null;
		releaseAssets();
		System.gc();
		// Only modes 6 to 9 call resetPeriod on the canvas when the screen is left.
		if(period == 6 || period == 7 || period == 8 || period == 9)
		{
			((TournamentCanvas) super.canvas).resetPeriod();
		}
		Animation.clearCache();
	}

	/**
	 * Leaves both fields null.
	 */
	public final void releaseAssets()
	{
		TournamentCanvas.disposeAll(pairSprites);
		pairSprites = null;
		TournamentCanvas.clearArray(texts);
		texts = null;
	}

	/**
	 * Every slot must be filled. A keep outside 0 to 19 deselects every unit.
	 */
	public final void deselectOthers(int keep)
	{
		for(int j = 0; j < units.length; j++)
		{
			if(j != keep)
			{
				units[j].setSelectState((byte)0);
			}
		}

	}

	public final int[] getMatchRow()
	{
		return ((TournamentCanvas) super.canvas).currentRow();
	}

	/**
	 * Sets controller state 20. advanceAimStep is skipped only while shotOption is 3.
	 */
	public final void startFreeKick()
	{
		controller.setState((byte)20);
		aimStep = 0;
		if(shotOption != 3)
		{
			advanceAimStep();
		}
	}

	public final void startPenalty()
	{
		if(controller.state == 6)
		{
			controller.setState((byte)21);
		}
		if(getTaker().team == 0)
		{
			aimStep = 0;
			advanceAimStep();
			return;
		}
		// aimStep is 2 while advanceAimStep runs and only becomes 30 afterwards, so the order
		// matters. A unit whose team is neither 0 nor 1 changes nothing.
		if(getTaker().team == 1)
		{
			aimStep = 2;
			advanceAimStep();
			powerGauge = TournamentCanvas.randomInt(100);
			aimGauge = TournamentCanvas.randomInt(100);
			aimStep = 30;
		}
	}

  private void resetPress()
  {
    if(ball.state == 5)
    {
      ball.state = 0;
      ball.needsUpdate = true;
      
      pauseTicks = 0;
      
      shotTarget = -1;
    }

    resetTimers();
  }

  /**
   * Set up the set piece.
   */
  public final void setUpSetPiece()
  {
    // Prepare a new set piece.
    aimedIndex = -1;
    frameCounter = 0;

    resetCounters();
    for(int idx = 0; idx < keepers.length; idx++)
    {
      keepers[idx].reset();
    }

    // Configure the move.
    final int taker = getTakerIndex();
    // taker is read before resetPress so the index used below refers to the same unit
    // throughout.
    resetPress();

    if(controller.state == 6 ||
       controller.state == 42 ||
       controller.state == 43)
    {
      getTaker().setPosition(Controller.penaltyTakerSpots[getOffender().team]);
      ball.setPosition(Controller.penaltySpots[getOffender().team]);

      final int[] box = new int[4];

      // Centred horizontally and as tall as 5/4 of a box: x from (10200 - 5600) / 2 = 2300 across
      // 5600, height 2380 * 5 / 4 = 2975. It sits at the top edge for orientation 1 and otherwise
      // starts at 15400 - 2380 = 13020.
      box[0] = (pitchSize[0] - BOX_SIZE[0]) / 2;
      box[1] = (units[taker].orientation == 1 ?
                0 :
                pitchSize[1] - BOX_SIZE[1]);
      box[2] = BOX_SIZE[0];
      box[3] = BOX_SIZE[1] * 5 / 4;

      for(int u = 0; u < units.length; u++)
      {
        if(u != taker &&
           units[u].position[0] >= box[0] && units[u].position[0] <= box[0] + box[2] &&
           units[u].position[2] >= box[1] && units[u].position[2] <= box[1] + box[3])
        {
          // Units inside the box are pushed out sideways toward the half of the board they already
          // occupy, one unit width clear of the box edge.
          if(units[u].position[0] <= pitchSize[0] / 2)
          {
            units[u].setCoordinate(0, box[0] - units[u].size[0]);
          }
          else
          {
            units[u].setCoordinate(0, box[0] + box[2] + units[u].size[0]);
          }
        }
      }

      ball.holder = (byte)taker;
      ball.side = units[taker].team;

      aimChoice = 2;
    }
    else if(controller.state == 7)
    {
      ball.setPosition(new int[] {ball.position[0], 0, ball.position[2]});
      // The x offset scales linearly from -500 at the left edge to +500 at the right. For example,
      // ball x 7650 gives 500 * 2550 / 5100 = 250. The z offset is ±500 depending on
      // orientation.
      final int[] offset =
        new int[] {500 * (ball.position[0] - pitchSize[0] / 2) / (pitchSize[0] / 2),
                   getTaker().orientation == 1 ? 500 : -500};
      getTaker().setPosition(new int[] {ball.position[0] + offset[0], 0, ball.position[2] + offset[1]});

      for(int u = 0; u < units.length; u++)
      {
        if(u != taker &&
           units[u].position[0] >= ball.position[0] - 1275 &&
           units[u].position[0] <= ball.position[0] + 1275 &&
           units[u].position[2] >= ball.position[2] - 1275 &&
           units[u].position[2] <= ball.position[2] + 1275)
        {
          // Each axis is pushed 1275 away from the ball, keeping the sign of the offset. A zero
          // offset would divide by zero, so it is pushed to the positive side instead.
          if(units[u].position[0] - ball.position[0] != 0)
          {
            units[u].setCoordinate(0, units[u].position[0] + (units[u].position[0] - ball.position[0]) * 1275 / Math.abs(units[u].position[0] - ball.position[0]));
          }
          else
          {
            units[u].setCoordinate(0, units[u].position[0] + 1275);
          }
          // The push can leave the board, so the coordinate is clamped to [0, board size minus
          // unit size].
          if(units[u].position[0] < 0)
          {
            units[u].setCoordinate(0, 0);
          }
          else if(units[u].position[0] > pitchSize[0] - units[u].size[0])
          {
            units[u].setCoordinate(0, pitchSize[0] - units[u].size[0]);
          }
          if(units[u].position[2] - ball.position[2] != 0)
          {
            units[u].setCoordinate(2, units[u].position[2] + (units[u].position[2] - ball.position[2]) * 1275 / Math.abs(units[u].position[2] - ball.position[2]));
          }
          else
          {
            units[u].setCoordinate(2, units[u].position[2] + 1275);
          }
          if(units[u].position[2] < 0)
          {
            units[u].setCoordinate(2, 0);
          }
          else if(units[u].position[2] > pitchSize[1] - units[u].size[1])
          {
            units[u].setCoordinate(2, pitchSize[1] - units[u].size[1]);
          }
        }

        units[u].setState((byte)0);
      }

      // The last zone's count is the fallback. The first earlier zone whose threshold the ball
      // has passed wins, and direction 1 measures thresholds from the far edge.
      int wallSize = wallSizes[wallSizes.length - 1][1];

      for(int z = 0; z < wallSizes.length - 1; z++)
      {
        if((units[taker].direction == 0 && ball.position[2] > wallSizes[z][0]) ||
           (units[taker].direction == 1 && ball.position[2] < pitchSize[1] - wallSizes[z][0]))
        {
          wallSize = wallSizes[z][1];

          break;
        }
      }

      if(wallSize > 0)
      {
        int remaining = wallSize;
        final int step = units[taker].orientation == 1 ?
                         -1 :
                         1;
        final int[] wallSpot = new int[] {ball.position[0] - (wallSize - 1) * wallSpacing - wallShifts[0] * (units[taker].position[0] - pitchSize[0] / 2) / (pitchSize[0] / 2),
                                        ball.position[2] + step * (1275 - wallShifts[1] * Math.abs(units[taker].position[0] - pitchSize[0] / 2) / (pitchSize[0] / 2))};

        for(int i = 0; i < zOrder.length; i++)
        {
          int player = zOrder[i];

          // Orientation 1 walks zOrder backwards, so the opposite end of the order is placed
          // first.
          if(units[taker].orientation == 1)
          {
            player = zOrder[zOrder.length - 1 - i];
          }

          if(units[player].team != units[taker].team)
          {
            units[player].setCoordinate(0, wallSpot[0] + (remaining - 1) * wallSpacing);
            units[player].setCoordinate(2, wallSpot[1] + (units[taker].orientation == 1 ? 1 : -1) * wallShifts[1] * Math.abs(units[taker].position[0] - pitchSize[0] / 2) / pitchSize[0] / 2 * i / wallSize);
            
            remaining--;
          }
          // Stops after wallSize opposing units have been placed. Same-team units never
          // decrement the count.
          if(remaining <= 0)
          {
            break;
          }
        }
      }
      
      shotOption = evaluateShot(getTakerIndex());
    }
    else if(controller.state == 26)
    {
      ball.side = restartTeam;
      // leftCorner picks the left or right edge, and restartTeam 0 picks the near or far end.
      ball.setPosition(new int[] {leftCorner ? 0 : pitchSize[0] - 0, 0, restartTeam == 0 ? 0 : pitchSize[1] - 0});
      
      adjustLines(restartTeam, ball.position[2]);
      setRestart((byte)(restartTeam == 0 ? 10 : 0), findTarget(restartTeam, ball.position, 0, 0));

      cornerPending = false;

      controller.setState((byte)28);

      aimStep = 20;

      getTaker().setTarget(new int[] {ball.position[0] + (leftCorner ? -1 : 1) * 500, 0, ball.position[2]});
      
      aimChoice = -1;

      units[findTarget(restartTeam, getKeeper(restartTeam == 0 ? 1 : 0).position, 0, 0)].setCoordinate(2, Controller.penaltySpots[restartTeam == 0 ? 1 : 0][2]);
    }
    
    
    for(int idx = 0; idx < keepers.length; idx++)
    {
      keepers[idx].refresh();
    }

    deselectOthers(-1);
    
    faceBall();
    
    refreshSelection();
    
    ball.moveTicks = 0;
    frameCounter = 0;
    foulSeen = false;
    foulCalled = false;
  }

  /**
   * Clear the foulPending flag.
   */
  public final void clearFoulPending()
  {
    foulPending = false;
  }

  public final void faceBall()
  {
    for(int u = 0; u < units.length; u++)
    {
      units[u].faceTowards(ball.position);
    }
  }

  /**
   * Update the current aim step.
   */
  public final void updateAimStep()
  {
    final Unit taker;
    if(controller.state == 38)
    {
      taker = units[focusIndex];
    }
    else
    {
      taker = getTaker();
    }

    if(aimStep == 0 || aimStep == 1 || aimStep == 2)
    {
      // After 200 frames without a press the step is forced forward. This runs before the
      // per-step branches, so the new step (3 or 11) is already processed in this same tick.
      if(frameCounter > 200 && !untimedAim)
      {
        if(aimChoice == 2)
        {
          if(powerGauge != 0)
          {
            powerGauge = 0;
          }
          if(aimGauge != 0)
          {
            aimGauge = TournamentCanvas.randomInt(100);
          }

          aimStep = 2;
          advanceAimStep();
        }
        else
        {
          aimStep = 10;
          advanceAimStep();
        }
      }
    }
    
    if(aimStep == 0)
    {
      if(aimChoice == -1)
      {
        aimChoice = 0;
        ball.side = getTaker().team;
        receiverIndex = findTarget(ball.side, getTaker().position, 0, aimChoice);
      }
    }
    else if(aimStep == 1)
    {
      // The slider wraps modulo gaugeRange[0], which therefore must not be zero.
      powerGauge = (powerGauge + gaugeSpeed) % gaugeRange[0];
    }
    else if(aimStep == 2)
    {
      // Bounces between 0 and gaugeRange[0], reversing speed at either end.
      aimGauge += gaugeSpeed;

      if(aimGauge > gaugeRange[0])
      {
        aimGauge = gaugeRange[0];
        gaugeSpeed = -gaugeSpeed;
      }
      else if(aimGauge <= 0)
      {
        aimGauge = 0;
        gaugeSpeed = -gaugeSpeed;
      }
    }
    else if(aimStep == 3 || aimStep == 11 || aimStep == 20)
    {
      if(taker.moveTowards(ball.position))
      {
        advanceAimStep();
      }
    }
    else if(aimStep == 30)
    {
      if(taker.stepTowards(ball.position, 8))
      {
        advanceAimStep();
      }
    }
    else if(aimStep == 21)
    {
      // 722500 is 850 squared, so this fires once the target is within 850 units of the ball.
      if(ball.distanceSquared(units[receiverIndex].position, ball.position) < 722500)
      {
        units[receiverIndex].setState((byte)28);
        
        int power;
        // powerGauge * 10 is on the same per-mille scale as windowStart. With cornerWindow 200,
        // windowStart is 400 and the hit range is powerGauge 40..60.
        if(((power = powerGauge * 10) >= windowStart && power <= windowStart + cornerWindow))
        {
          shotOffTarget = false;
        }
        else
        {
          shotOffTarget = true;
        }
          
        // Buckets aimGauge by 34. For example, 70 gives 2.
        shotTarget = aimGauge / 34;
      }
    }
  }

  /**
   * Move to the next step of the phase.
   */
  public final void advanceAimStep()
  {
    final Unit taker;
    if(controller.state == 38)
    {
      taker = units[focusIndex];
    }
    else
    {
      taker = getTaker();
    }
    
    // Steps advance 0→1→2→3, then to 21 or -1. The other paths are 10→11→-1, 30→21 or -1, and 20→0
    // or 11.
    if(aimStep == 0)
    {
      powerGauge = 0;
      // The second slider starts in the middle of its range.
      aimGauge = gaugeRange[0] / 2;
      aimStep = 1;
      gaugeSpeed = 8;
    }
    else if(aimStep == 1)
    {
      aimStep = 2;
      gaugeSpeed = 8;
    }
    else if(aimStep == 2)
    {
      taker.setTarget(ball.position);

      taker.setState((byte)1);

      aimStep = 3;
    }
    else if(aimStep == 3 || aimStep == 30)
    {
      if(controller.state == 28)
      {
        taker.setState((byte)27);
        
        receiverIndex = findTarget(restartTeam, getKeeper(restartTeam == 0 ? 1 : 0).position, 0, 0);

        if(receiverIndex != -1 && getTakerIndex() != -1)
        {
          playPass(getTakerIndex(), receiverIndex, true, false);

          takerIndex = getTakerIndex();
          takingSetPiece = true;
          takerWaiting = true;
          takerReturning = false;
        }
        
        aimStep = 21;
      }
      else
      {
        final int power = powerGauge * 10;

        // Team 0 stopping at or before the zone start counts as falling short.
        if(getTaker().team == 0 && power <= windowStart)
        {
          taker.setOrientation((byte)0);
          kickBall(true, taker.heading);

          if(controller.state != 42 && controller.state != 43)
          {
            if(controller.state != 38)
            {
              controller.setState((byte)11);
            }
            else
            {
              setSoftKeys(null, null);
            }
          }
        }
        else
        {
          shotTarget = -1;
          
          if(getTaker().team == 0)
          {
            // The window is split in halves. With holdWindow 200 and windowStart 400, power
            // 401..500 adds 3 to the bucket and 501..600 does not. Anything past 600 sets
            // shotOffTarget.
            if(power > windowStart &&
               power <= windowStart + holdWindow / 2)
            {
              if(controller.state == 20 || controller.state == 38)
              {
                loftedShot = true;
              }

              shotTarget = Math.max(0, aimGauge / 34) + 3;
            }
            else if(power > windowStart + holdWindow / 2 &&
                    power <= windowStart + holdWindow)
            {
              if(controller.state == 20 || controller.state == 38)
              {
                loftedShot = true;
                shotOffTarget = false;
              }

              shotTarget = Math.max(0, aimGauge / 34);
              shotOffTarget = false;
            }
            else if(power > windowStart + holdWindow)
            {
              shotOffTarget = true;
              loftedShot = true;
            }
          }
          else if(aimStep == 30)
          {
            // The computer's penalty goes where startPenalty drew its aim: aimGauge picks the column as
            // the user's marker does, powerGauge the row.
            shotTarget = aimGauge / 34 + powerGauge / 50 * 3;
          }

          taker.setState((byte)3);
        }

        aimStep = -1;
      }
    }
    else if(aimStep == 10)
    {
      taker.setTarget(ball.position);
      
      aimStep = 11;
    }
    else if(aimStep == 11)
    {
      if(receiverIndex != -1 && getTakerIndex() != -1)
      {
        boolean safePass = false;
        if(controller.state == 28)
        {
          takerIndex = getTakerIndex();
          takingSetPiece = true;
          takerWaiting = true;
          takerReturning = false;
          safePass = true;
        }

        controller.setState((byte)11);

        playPass(getTakerIndex(), receiverIndex, safePass, false);
      }
      else
      {
        controller.setState((byte)11);
      }
      // Only the user's units 0..9 can take focus. A -1 from findTarget is excluded here.
      if(ball.followTarget && receiverIndex <= 9 && receiverIndex >= 0)
      {
        focusIndex = receiverIndex;

        units[receiverIndex].setState((byte)0);
      }

      aimStep = -1;
    }
    else if(aimStep == 20)
    {
      if(getTaker().team == 0)
      {
        aimStep = 0;
        getTaker().takeRunUp(ball.position);
      }
      else
      {
        aimChoice = 2;
        if(aimChoice == 2)
        {
          receiverIndex = findTarget(restartTeam, getKeeper(restartTeam == 0 ? 1 : 0).position, 0, 0);
        }
        else
        {
          receiverIndex = findTarget(ball.side, getTaker().position, 0, aimChoice);
        }

        aimStep = 11;
      
        if(controller.state == 28)
        {
          getTaker().setTarget(new int[] {ball.position[0] + (leftCorner ? -1 : 1) * getTaker().size[0], ball.position[1], ball.position[2]});
        }
        else
        {
          getTaker().setTarget(ball.position);
        }
      }
    }
  }

  private void drawIndicators(Graphics graphics)
  {
    keySprite.setPosition(gaugeSprite.x - keySprite.width, gaugeSprite.y + (gaugeSprite.height - keySprite.height) / 2);
    keySprite.setFrame(1);
    keySprite.draw(graphics);
    // Blinks with a 10-frame period, visible for the first 5 frames of each.
    if(frameCounter % 10 / 5 == 0)
    {
      indicator.setPosition(keySprite.x, keySprite.y);
      indicator.setFrame(3);
      indicator.draw(graphics);
    }

    keySprite.setPosition(gaugeSprite.x + gaugeSprite.width, gaugeSprite.y + (gaugeSprite.height - keySprite.height) / 2);
    keySprite.setFrame(1);
    keySprite.draw(graphics);
    if(frameCounter % 10 / 5 == 0)
    {
      indicator.setPosition(keySprite.x, keySprite.y);
      indicator.setFrame(4);
      indicator.draw(graphics);
    }

    final int[] bounds = pitchRenderer.getGoalBounds(true);
    indicator.setFrame(3);
    indicator.setPosition(bounds[0] - indicator.width, bounds[1] + (bounds[3] - indicator.height) / 2);
    indicator.draw(graphics);
    indicator.setFrame(4);
    indicator.setPosition(bounds[0] + bounds[2], bounds[1] + (bounds[3] - indicator.height) / 2);
    indicator.draw(graphics);
  }

  /**
   * Draw the user interface's overlay.
   */
  public final void drawOverlay(Graphics graphics, int x, int y)
  {
    // draw the basic indicator
    if((aimStep == 1 || aimStep == 2) && getTakerIndex() <= 9 &&
       getTakerIndex() >= 0 &&
       controller.getStep() != 50 &&
       controller.getStep() != 52)
    {
      // Anchors the gauge 17 px from the right edge and 17 px above the sprites[2] strip.
      gaugeSprite.setPosition(canvas.getWidth() - gaugeSprite.width - 17, canvas.getHeight() - sprites[2].height - gaugeSprite.height - 17);
      
      drawGauge(graphics, powerGauge);
      graphics.setClip(0, 0, canvas.getWidth(), canvas.getHeight());

      if(aimStep >= 2)
      {
        // Places the marker at aimGauge percent of the gauge width, centred on that point.
        markerSprite.setPosition(gaugeSprite.x + gaugeSprite.width * aimGauge / 100 - markerSprite.width / 2, gaugeSprite.y + (gaugeSprite.height - markerSprite.height) / 2);
        markerSprite.draw(graphics);
      
        drawIndicators(graphics);
      }
    }
    else if(aimStep == 30)
    {
      // Priority is bit 3 → type 0, then bit 2 → type 2, then bit 0 or 1 → type 1. With none of
      // them set, all three icons are drawn.
      final short diveKeys = keepers[getOffender().team].diveKeys;
      int diveColumn = -2;
      if((diveKeys >> 3 & 1) == 1)
      {
        diveColumn = 0;
      }
      else if((diveKeys >> 2 & 1) == 1)
      {
        diveColumn = 2;
      }
      else if((diveKeys >> 0 & 1) == 1 ||
              (diveKeys >> 1 & 1) == 1)
      {
        diveColumn = 1;
      }

      // draw the dive keys
      keySprite.setFrame(frameCounter % (4 * keySprite.getFrameCount()) / 4);

      for(int k = 0; k < 3; k++)
      {
        if(diveColumn == k || diveColumn == -2)
        {
          // Three icons with 20 px gaps are centred on x, so the total width is 3 * width + 40.
          keySprite.setPosition(x - (keySprite.width * 3 + 40) / 2 + k * (keySprite.width + 20), y);
          keySprite.draw(graphics);

          indicator.setFrame(k);
          indicator.setPosition(keySprite.x + (keySprite.width - indicator.width) / 2,
                                keySprite.y + (keySprite.height - indicator.height) / 2);
          indicator.draw(graphics);
        }
      }
    }
    
    if((controller.state == 20 ||
        controller.state == 28) &&
       getTaker().team == 0)
    {
      drawMessage(graphics);
    }
  }

  /**
   * Draw the message, scrolling it when it is wider than the screen.
   */
  private void drawMessage(Graphics graphics)
  {
    int textWidth;
    if((textWidth = font.stringWidth(aimHint)) > canvas.getWidth())
    {
      // Scrolls 2 px per frame from the right edge until the text has left the left edge. For
      // example, screen 240 and text 400 gives a 320-frame cycle, with x moving from 240 to -398.
      messageX = canvas.getWidth() - frameCounter % ((textWidth + canvas.getWidth()) / 2) * 2 % (textWidth + canvas.getWidth());
    }
    else
    {
      messageX = (canvas.getWidth() - textWidth) / 2;
    }

    font.drawString(graphics, aimHint, messageX, canvas.getHeight() - ((TournamentCanvas)canvas).getFooterHeight() - 5 - font.getHeight());
  }

  /**
   * Draw the user interface's gauge.
   */
  public final void drawGauge(Graphics graphics, int value)
  {
    final int gaugeX;
    final int gaugeW;
    if(controller.state == 28)
    {
      // windowStart is recomputed on every draw, centring the zone on 500 per mille. The step
      // logic uses the value from the last drawn gauge. For example, holdWindow 300 gives 350, and
      // on a 100 px gauge that is x 35, width 30.
      windowStart = 500 - cornerWindow / 2;
      gaugeX = gaugeSprite.width * windowStart / 1000;
      gaugeW = gaugeSprite.width * cornerWindow / 1000;
    }
    else
    {
      windowStart = 500 - holdWindow / 2;
      gaugeX = gaugeSprite.width * windowStart / 1000;
      gaugeW = gaugeSprite.width * holdWindow / 1000;
    }

    gaugeSprite.setFrame(0);
    gaugeSprite.draw(graphics);

    // Frame 1 shows only inside the zone. Frame 2 is clipped to the value percentage. clipRect
    // intersects the clips, so frame 3 appears only where the fill overlaps the zone.
    graphics.setClip(gaugeSprite.x + gaugeX, gaugeSprite.y, gaugeW, gaugeSprite.height);

    gaugeSprite.setFrame(1);
    gaugeSprite.draw(graphics);
    // setClip replaces the zone clip rather than narrowing it.
    graphics.setClip(gaugeSprite.x, gaugeSprite.y, gaugeSprite.width * value / 100, gaugeSprite.height);

    gaugeSprite.setFrame(2);
    gaugeSprite.draw(graphics);
    graphics.clipRect(gaugeSprite.x + gaugeX, gaugeSprite.y, gaugeW, gaugeSprite.height);

    gaugeSprite.setFrame(3);
    gaugeSprite.draw(graphics);
  }

  /**
   * Draw the fill of the user interface's gauge.
   */
  public final void drawGaugeFill(Graphics graphics, int value)
  {
    gaugeSprite.setFrame(0);
    gaugeSprite.draw(graphics);
    graphics.setClip(gaugeSprite.x, gaugeSprite.y, gaugeSprite.width * value / 100, gaugeSprite.height);

    gaugeSprite.setFrame(2);
    gaugeSprite.draw(graphics);
  }

  /**
   * Draw the current FIRE press's time limit.
   */
  public final void drawTimer(Graphics graphics, int x, int y)
  {
    if(timerRunning && durationMs > 0)
    {
      // Elapsed time is capped at durationMs, so pct stops at 100. The durationMs > 0 check keeps
      // this from dividing by zero.
      final int pct = (int)(Math.min(durationMs, System.currentTimeMillis() - startTime) * 100 / durationMs);
      
      gaugeSprite.setPosition(canvas.getWidth() - gaugeSprite.width - 17, canvas.getHeight() - sprites[2].height - gaugeSprite.height - 17);

      // Only durations of 700 and 1000 draw anything.
      if(durationMs == 700)
      {
        drawGaugeFill(graphics, pct);
      }
      else if(durationMs == 1000)
      {
        drawIndicators(graphics);
        
        drawGauge(graphics, pct);
      }
      
      // Restores the full-screen clip so later drawing is not confined to the gauge.
      graphics.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
    }
  }

  /**
   * Squared distance from pos to target when target lies within the cone
   * given by dir and slope; otherwise Integer.MAX_VALUE if nearest is set, else 0.
   */
  private int candidateDistance(int[] pos, int[] target, int dir, int[] slope, boolean nearest)
  {
    // Rejects targets behind pos for the given direction: 0 needs the target z at most pos z, 1 at
    // least, 2 needs target x at least pos x, and 3 at most. nearest picks MAX_VALUE, which loses
    // a minimum search, or 0.
    if(!((dir == 0 && pos[2] >= target[2]) ||
        (dir == 2 && pos[0] <= target[0]) ||
        (dir == 3 && pos[0] >= target[0]) ||
        (dir == 1 && pos[2] <= target[2])))
    {
      if(nearest)
      {
        return Integer.MAX_VALUE;
      }
      
      return 0;
    }
    
    final int dx = Math.abs(pos[0] - target[0]);
    final int dy = Math.abs(pos[2] - target[2]);
    
    // Requires the along-axis distance over the cross distance to be at least slope[1] / slope[0].
    // With slope {1, 1}, that is a cone of 45° either side.
    if(!(((dir == 0 || dir == 1) && dy * slope[0] - dx * slope[1] >= 0) ||
         ((dir == 2 || dir == 3) && dx * slope[0] - dy * slope[1] >= 0)))
    {
      if(nearest)
      {
        return Integer.MAX_VALUE;
      }
      
      return 0;
    }

    // On the board this is at most 10200² + 15400² ≈ 3.4e8, which fits in an int.
    return dx * dx + dy * dy;
  }

    // Sets every unit's depth from the sixth of the board that the given y coordinate falls in
    private void adjustLines(byte team, int ballZ)
    {
        int zone;
        // A sixth of the board is 15400 / 6 = 2566. So y 12000 gives zone 4, and y 1000 gives zone
        // 0, which is raised to 1. The clamp keeps every depth set below within 0 to 5.
        if ((zone = ballZ / (pitchSize[1] / 6)) > 4)
        {
            zone = 4;
        }
        else if (zone < 1)
        {
            zone = 1;
        }
        int depth = 0;
        for (int index = 0; index < units.length; index++)
        {
            if (units[index].line == 0)
            {
                // Team 0 units on line 0 sit one zone above the ball's zone and on line 2 one
                // below. Units of the other team take the opposite offsets.
                if (team == 0 && units[index].team == 0 || team == 1 && units[index].team == 0)
                {
                    depth = zone + 1;
                }
                else
                {
                    depth = zone - 1;
                }
            }
            else if (units[index].line == 1)
            {
                depth = zone;
            }
            else if (units[index].line == 2)
            {
                if (team == 0 && units[index].team == 0 || team == 1 && units[index].team == 0)
                {
                    depth = zone - 1;
                }
                else
                {
                    depth = zone + 1;
                }
            }
            units[index].setDepth(depth);
        }
        // Keepers are reset and units sorted only after every depth is set, so both see the new
        // values.
        keepers[0].reset();
        keepers[1].reset();
        sortPlayers();
        refreshSelection();
    }

    // Picks the unit nearest to the point, moves it there, then picks the unit nearest to it
    public final void pickNearest(int from, int to, int[] point)
    {
        // Ties keep the lower index because the comparison is strict. Sent-off units are skipped.
        // If every unit in from..to is sent off, takerIndex and receiverIndex keep their previous
        // values.
        int best = Integer.MAX_VALUE;
        for (int index = from; index <= to; index++)
        {
            int distance;
            if (!units[index].disabled && (distance = ball.distanceSquared(units[index].position, point)) < best)
            {
                best = distance;
                takerIndex = index;
            }
        }
        int bestReceiver = Integer.MAX_VALUE;
        // The taker is placed before the second search, so the receiver is measured from its
        // new spot.
        if (throwInPending)
        {
            units[takerIndex].setPosition(throwInSpot);
        }
        else
        {
            units[takerIndex].setPosition(point);
        }
        for (int index = from; index <= to; index++)
        {
            int distance;
            if (!units[index].disabled && index != takerIndex
                    && (distance = ball.distanceSquared(units[index].position, units[takerIndex].position)) < bestReceiver)
            {
                bestReceiver = distance;
                receiverIndex = index;
            }
        }
    }

    private void prepareThrower()
    {
        if (throwInSide == 3)
        {
            units[takerIndex].setState((byte) 24);
        }
        else
        {
            units[takerIndex].setState((byte) 25);
        }
        takerState = units[takerIndex].getState();
    }

    public final void startThrowIn()
    {
        ball.state = 0;
        // Indices 0 to 9 are one team and 10 to 19 the other. The team opposite the last holder
        // takes the throw-in.
        restartTeam = ball.holder <= 9 ? (byte) 1 : (byte) 0;
        adjustLines(restartTeam, ball.position[2]);
        // The ball is placed first so the nearest-unit search below measures from the throw-in
        // spot.
        ball.setPosition(throwInSpot);
        takerIndex = findTarget(restartTeam, ball.position, 0, 0);
        units[takerIndex].setPosition(throwInSpot);
        ball.holder = (byte) takerIndex;
        ball.ownerTeam = units[takerIndex].team;
        takingSetPiece = true;
        throwInPending = false;
        takerWaiting = true;
        takerReturning = false;
        refreshSelection();
        // Set to 1 so that the toggle in chooseReceiver starts at rank 0.
        aimChoice = 1;
        chooseReceiver();
        throwInWait = 0;
        // This must run before takeThrowIn, which reads the state set here to choose the thrower's
        // next state.
        prepareThrower();
        if (restartTeam == 0)
        {
            controller.setState((byte) 35);
            return;
        }
        takeThrowIn();
    }

    private void chooseReceiver()
    {
        // Alternates between 0 and 1 on each call. aimedIndex keeps the pick.
        aimChoice = (aimChoice + 1) % 2;
        receiverIndex = findTarget(restartTeam, ball.position, 100, aimChoice);
        aimedIndex = receiverIndex;
    }

    private void takeThrowIn()
    {
        throwStage = 1;
        if (restartTeam == 1)
        {
            prepareReceiver(receiverIndex, ball.position, units[receiverIndex].position[0], true);
            ball.launch(units[receiverIndex].power, throwInSide);
            if (units[takerIndex].getState() == 25)
            {
                units[takerIndex].setState((byte) 20);
            }
            else
            {
                units[takerIndex].setState((byte) 23);
            }
            controller.setState((byte) 27);
            return;
        }
        deselectOthers(-1);
        focusIndex = takerIndex;
        for (int index = 0; index < units.length; index++)
        {
            if (index != takerIndex && index != receiverIndex)
            {
                units[index].setState((byte) 0);
            }
        }
        ball.launch(units[takerIndex].power, throwInSide);
        controller.setState((byte) 27);
    }

    // Restarts play from the offender's position with the team opposite to the given unit
    public final void restartFrom(int offender)
    {
        ball.state = 0;
        int from;
        int to;
        int team;
        if (offender <= 9)
        {
            from = 10;
            to = 19;
            team = 1;
        }
        else
        {
            from = 0;
            to = 9;
            team = 0;
        }
        int[] point = new int[3];
        // Copied before offenderIndex is cleared two lines below, because offenderIndex is the index
        // this position is read through. The copy also keeps the point fixed while units are
        // moved.
        System.arraycopy(units[offenderIndex].position, 0, point, 0, point.length);
        adjustLines((byte) team, point[2]);
        offenderIndex = -1;
        pickNearest(from, to, point);
        ball.holder = (byte) takerIndex;
        ball.ownerTeam = units[takerIndex].team;
        ball.state = 6;
        ball.setPosition(units[takerIndex].position);
        refreshSelection();
        if (offender <= 9)
        {
            units[takerIndex].setState((byte) 9);
            prepareReceiver(receiverIndex, ball.position, units[receiverIndex].position[0], true);
            boolean mistake = rollMistake(takerIndex, units[receiverIndex].getState(), receiverIndex, false);
            ball.kick(units[receiverIndex], receiverIndex, units[receiverIndex].getState() == 10, mistake);
            units[takerIndex].touches = units[takerIndex].touches + 1;
            ball.setActive(false);
            ball.state = 7;
            controller.setState((byte) 11);
        }
        else
        {
            deselectOthers(-1);
            focusIndex = takerIndex;
            setRestart(offender, takerIndex);
            updateHoldWindow();
            startFreeKick();
        }
        frameCounter = 0;
        offsideCalled = false;
    }

    // Rolls against the unit's (or keeper's) skill; true means the action fails
    private boolean rollMistake(int passer, byte receiverState, int receiver, boolean fromKeeper)
    {
        int roll = TournamentCanvas.randomInt(100);
        if (receiverState == 10)
        {
            if (!fromKeeper)
            {
                // A skill of 60 gives 50 + 30 = 80, so rolls above 80 fail. With fromKeeper set,
                // this state never fails.
                if (50 + units[passer].getStat(10) / 2 >= roll)
                {
                    return false;
                }
                if (units[receiver].team == 0)
                {
                    focusIndex = receiver;
                }
                return true;
            }
            return false;
        }
        int chance;
        if (!fromKeeper)
        {
            // A skill of 60 gives 45, so rolls above 45 fail. With fromKeeper set, passer
            // indexes keepers, which holds only 0 and 1.
            chance = units[passer].getStat(10) * 3 / 4;
        }
        else
        {
            chance = keepers[passer].getStat(10) * 3 / 4;
        }
        if (chance >= roll)
        {
            return false;
        }
        if (units[receiver].team == 0)
        {
            focusIndex = receiver;
        }
        return true;
    }

    public final void setRestart(int offender, int taker)
    {
        restartPair[0] = offender;
        restartPair[1] = taker;
    }

    public final int getOffenderIndex()
    {
        return restartPair[0];
    }

    public final Unit getOffender()
    {
        return units[getOffenderIndex()];
    }

    public final int getTakerIndex()
    {
        return restartPair[1];
    }

    public final Unit getTaker()
    {
        return units[getTakerIndex()];
    }

    // Returns 6 inside the box, 7 inside the wider zone, otherwise 11
    public final byte classifyFoulArea()
    {
        int index = getTakerIndex();
        deselectOthers(-1);
        ball.state = 0;
        // The box spans x 2300 to 7900 and is 2380 deep from the end the unit's side faces. That
        // is y up to 2380 for side 1, or y from 13020 for side 0. It is tested before the wider
        // zone, which contains it.
        if (units[index].position[0] >= (pitchSize[0] - BOX_SIZE[0]) / 2
                && units[index].position[0] <= pitchSize[0] - (pitchSize[0] - BOX_SIZE[0]) / 2
                && (units[index].position[2] <= BOX_SIZE[1] && units[index].side == 1
                || units[index].position[2] >= pitchSize[1] - BOX_SIZE[1] && units[index].side == 0))
        {
            ball.state = 6;
            areaResult = 6;
        }
        else if (units[index].position[0] >= (pitchSize[0] - wideBoxSize[0]) / 2
                && units[index].position[0] <= pitchSize[0] - (pitchSize[0] - wideBoxSize[0]) / 2
                && (units[index].position[2] <= wideBoxSize[1] && units[index].side == 1
                || units[index].position[2] >= pitchSize[1] - wideBoxSize[1] && units[index].side == 0))
        {
            // The wider zone spans x 1275 to 8925 and is 4620 deep.
            ball.state = 6;
            areaResult = 7;
        }
        else
        {
            areaResult = 11;
        }
        return areaResult;
    }

    // Compares the new lineup with the current one, swaps moved units and brings in substitutes
    public final void applySubstitutions()
    {
        playersIn.removeAllElements();
        playersOut.removeAllElements();
        Vector swaps = new Vector();
        // Sized 22, so every lineup value must be 0 to 21. A duplicate returns after the in and
        // out lists are cleared, and both lineups stay as they were.
        byte[] counts = new byte[22];
        for (int index = 0; index < newLineup.length; index++)
        {
            counts[newLineup[index]]++;
        }
        for (int index = 0; index < counts.length; index++)
        {
            if (counts[index] > 1)
            {
                return;
            }
        }
        for (int slot = 0; slot < 11; slot++)
        {
            int misses = 0;
            for (int other = 0; other < 11; other++)
            {
                if (newLineup[slot] == currentLineup[other] && slot != other)
                {
                    int found = 0;
                    for (int swapIndex = 0; swapIndex < swaps.size(); swapIndex++)
                    {
                        // Skips a pair already recorded from the other slot, so each exchange is
                        // applied once. A pair holds the two slots, the units they stand for.
                        if (((int[]) swaps.elementAt(swapIndex))[1] == other)
                        {
                            found = 1;
                            break;
                        }
                    }
                    if (found == 0)
                    {
                        swaps.addElement(new int[] { other, slot });
                    }
                    break;
                }
                if (newLineup[slot] != currentLineup[other])
                {
                    misses++;
                }
            }
            if (misses == 11)
            {
                playersIn.addElement(new Integer(newLineup[slot]));
            }
            int outMisses = 0;
            for (int other = 0; other < 11 && (currentLineup[slot] != newLineup[other] || slot == other); other++)
            {
                if (currentLineup[slot] != newLineup[other])
                {
                    outMisses++;
                }
            }
            if (outMisses == 11)
            {
                playersOut.addElement(new Integer(currentLineup[slot]));
            }
        }
        for (int index = 0; index < swaps.size(); index++)
        {
            int[] pair;
            // Slot 10, the keeper, goes through keepers[0] instead of a unit.
            if ((pair = (int[]) swaps.elementAt(index))[0] == 10 && pair[1] != 10)
            {
                keepers[0].swapWith(units[pair[1]]);
            }
            else if (pair[0] != 10 && pair[1] == 10)
            {
                keepers[0].swapWith(units[pair[0]]);
            }
            else
            {
                units[pair[0]].swapWith(units[pair[1]]);
                int[] first = new int[3];
                int[] second = new int[3];
                // Both positions are read into fresh arrays before either is written, so the
                // exchange uses the old values.
                System.arraycopy(units[pair[0]].position, 0, first, 0, first.length);
                System.arraycopy(units[pair[1]].position, 0, second, 0, second.length);
                units[pair[0]].setPosition(second);
                units[pair[1]].setPosition(first);
            }
        }
        // At most three slots can be used. With two already marked, only one entering unit is
        // applied.
        int remaining = 3;
        for (int index = 0; index < TournamentCanvas.playersOff.length; index++)
        {
            if (TournamentCanvas.playersOff[index])
            {
                remaining--;
            }
        }
        for (int index = 0; index < Math.min(remaining, playersIn.size()); index++)
        {
            showingSubstitutions = true;
            // The i-th entering unit replaces the i-th leaving one. playersOff is indexed by
            // the leaving value.
            int[] pair = { ((Integer) playersIn.elementAt(index)).intValue(), ((Integer) playersOut.elementAt(index)).intValue() };
            TournamentCanvas.playersOff[pair[1]] = true;
            TournamentCanvas currentGame = (TournamentCanvas) super.canvas;
            int[] stats = currentGame.mergeStats(currentGame.playerData[pair[0]], currentGame.skillUpgrades[pair[0]]);
            // The leaving value's slot in the old lineup is the unit it leaves.
            int slot = 0;
            while (currentLineup[slot] != pair[1]) slot++;
            if (slot == 10)
            {
                keepers[0].assignStats(stats, currentGame.playerNames[pair[0]]);
            }
            else
            {
                units[slot].assignStats(stats, currentGame.playerNames[pair[0]]);
            }
        }
        System.arraycopy(newLineup, 0, currentLineup, 0, currentLineup.length);
        swaps.removeAllElements();
        lineupApplied = true;
    }

    private void passToReceiver(boolean instant)
    {
        ballFlight.mode = 1;
        prepareReceiver(receiverIndex, ball.position, units[receiverIndex].position[0], true);
        ball.passTo(units[receiverIndex].position, receiverIndex);
        units[takerIndex].touches = units[takerIndex].touches + 1;
        ball.setActive(false);
        ball.state = 7;
        // Focus follows the receiver only for team 0.
        if (units[receiverIndex].team == 0)
        {
            focusIndex = receiverIndex;
        }
        controller.setState((byte) 11);
        playSound((byte) 8, false);
    }

    private void aimAtGoal()
    {
        // In these controller states, every non-3 result of evaluateShot sets aimChoice to 2.
        if (controller.state == 7 || controller.state == 6 || controller.state == 42 || controller.state == 43)
        {
            aimChoice = 2;
        }
    }

    // Returns the attacking option for the unit from where the ball is
    private byte evaluateShot(int unitIndex)
    {
        // The threshold is a distance from the end line: 500, or 1000 with deepBylineZone.
        int threshold = 500;
        if (deepBylineZone)
        {
            threshold = 1000;
        }
        if (units[unitIndex].side == 1)
        {
            // Units with home x at most 5100 return 1 or 6, the others 2 or 5. shotResult 3 is set
            // only for the results near the line.
            if (ball.position[2] < getTopShotLine(units[unitIndex].heading) + 1000 && ball.ownerTeam == 0
                    && units[unitIndex].homePosition[0] <= pitchSize[0] / 2)
            {
                aimAtGoal();
                if (ball.position[2] <= threshold)
                {
                    shotResult = 3;
                    return 6;
                }
                return 1;
            }
            if (ball.position[2] < getTopShotLine(units[unitIndex].heading) + 1000 && ball.ownerTeam == 0
                    && units[unitIndex].homePosition[0] > pitchSize[0] / 2)
            {
                aimAtGoal();
                if (ball.position[2] <= threshold)
                {
                    shotResult = 3;
                    return 5;
                }
                return 2;
            }
            // Three tenths of the board is 4620, the same depth as the wider zone.
            if (ball.position[2] <= pitchSize[1] * 3 / 10)
            {
                aimAtGoal();
                return 0;
            }
            // In these controller states, a return of 3 sets aimChoice to -1 instead of 2.
            if (controller.state == 7 || controller.state == 6 || controller.state == 42 || controller.state == 43)
            {
                aimChoice = -1;
            }
            return 3;
        }
        if (ball.position[2] >= getBottomShotLine(units[unitIndex].heading) - 1000 && ball.ownerTeam == 1
                && units[unitIndex].homePosition[0] <= pitchSize[0] / 2)
        {
            aimAtGoal();
            if (ball.position[2] >= pitchSize[1] - threshold)
            {
                shotResult = 3;
                return 6;
            }
            return 1;
        }
        if (ball.position[2] >= getBottomShotLine(units[unitIndex].heading) - 1000 && ball.ownerTeam == 1
                && units[unitIndex].homePosition[0] >= pitchSize[0] / 2)
        {
            aimAtGoal();
            if (ball.position[2] >= pitchSize[1] - threshold)
            {
                shotResult = 3;
                return 5;
            }
            return 2;
        }
        // Seven tenths of the board is 10780.
        if (ball.position[2] >= pitchSize[1] * 7 / 10)
        {
            aimAtGoal();
            return 0;
        }
        if (controller.state == 7 || controller.state == 6 || controller.state == 42 || controller.state == 43)
        {
            aimChoice = -1;
        }
        return 3;
    }

    public final byte chooseShotTarget(int unitIndex)
    {
        // Directions 0 to 2 are used when highShot is set, and 3 to 5 otherwise. Zones other than
        // 0, 1, 2, 5 and 6 leave shotTarget unchanged. The zone is returned as given.
        if (shotOption == 0)
        {
            // Roles 0 and 1 reset stance to 0 and pick a random direction within the triple.
            if (units[unitIndex].heading != 0 && units[unitIndex].heading != 1)
            {
                if (units[unitIndex].heading == 2)
                {
                    if (highShot)
                    {
                        shotTarget = 2;
                    }
                    else
                    {
                        shotTarget = 5;
                    }
                }
                else if (highShot)
                {
                    shotTarget = 0;
                }
                else
                {
                    shotTarget = 3;
                }
            }
            else
            {
                units[unitIndex].setStance((byte) 0);
                if (highShot)
                {
                    shotTarget = TournamentCanvas.randomInt(3);
                }
                else
                {
                    shotTarget = TournamentCanvas.randomInt(3) + 3;
                }
            }
        }
        else if (shotOption == 1)
        {
            if (highShot)
            {
                shotTarget = 0;
            }
            else
            {
                shotTarget = 3;
            }
        }
        else if (shotOption == 2)
        {
            if (highShot)
            {
                shotTarget = 2;
            }
            else
            {
                shotTarget = 5;
            }
        }
        else if (shotOption == 6)
        {
            shotTarget = 8;
            shotOffTarget = true;
        }
        else if (shotOption == 5)
        {
            shotTarget = 9;
            shotOffTarget = true;
        }
        return shotOption;
    }

    public final void playSound(byte sound, boolean loop)
    {
        playSound(sound, loop, 1);
    }

    public final void playSound(byte sound, boolean loop, int count)
    {
        if (((TournamentCanvas) super.canvas).soundEnabled)
        {
            // A file is released and loaded only when the sound changes. Repeats reuse the loaded
            // file, so the loop flag passed to load is the one from when the sound became current.
            if (lastSoundIndex != sound)
            {
                // sound must index soundFiles, so it must be 0 to 10.
                audioPlayer.release(soundFiles[sound]);
                audioPlayer.load(soundFiles[sound], null, loop);
                lastSoundIndex = sound;
            }
            if (loop)
            {
                // Looping plays pass -1 as the count.
                audioPlayer.play(soundFiles[sound], -1);
                return;
            }
            audioPlayer.play(soundFiles[sound], count);
        }
    }

    // Moves the tackler half the gap past the carrier
    private void startSlide(Unit tackler, Unit carrier)
    {
        int[] point = new int[3];
        System.arraycopy(carrier.position, 0, point, 0, point.length);
        // The half gap is added to the carrier's own position. A tackler at x 1000 and a carrier at x
        // 3000 give x 4000. Index 1 keeps the carrier's value.
        point[0] += (carrier.position[0] - tackler.position[0]) / 2;
        point[2] += (carrier.position[2] - tackler.position[2]) / 2;
        tackler.moveTo(point);
        playSound((byte) 5, false);
    }

    /**
     * A penalty or a free kick of the match is laid out: as in the shoot-out, the user plays his
     * taker, and the gauge's window follows where the taker stands.
     */
    public final void focusTaker()
    {
        if (getTaker().team == 0)
        {
            focusIndex = getTakerIndex();
            updateHoldWindow();
        }
    }

    private void updateHoldWindow()
    {
        // 6160 is two fifths of the board. y 0 gives maxHoldWindow, y 3080 gives half of it, and deeper
        // y goes below zero. Multiplying before dividing keeps integer precision.
        holdWindow = maxHoldWindow - units[focusIndex].position[2] * maxHoldWindow / (pitchSize[1] * 2 / 5);
    }

    public final void showNotify()
    {
        super.showNotify();
        // The controller is started only on the first show.
        if (!controller.started)
        {
            controller.start();
        }
    }

    public final void updateSoftKeys()
    {
        // In state 1 only the right key is set. Otherwise the left key is set unless
        // paused.
        if (controller.state == 1)
        {
            setSoftKeys(leftKeyLabel, TournamentCanvas.skipLabel);
            return;
        }
        if (!paused)
        {
            setSoftKeys(TournamentCanvas.menuLabel, rightKeyLabel);
        }
    }

    /**
     * keysPressed must hold at least one entry, because many branches read keysPressed[0]
     * directly.
     */
    public final void keyPressed(int[] keysPressed) {

        if (!paused) {
            if (controller.state == 0x25) {
                if (controller.getStep() == 0x29 ||
                        controller.getStep() == 0x2B) {
                    if (keysPressed[0] == -5 &&
                            !attemptTaken) {
                        shotOption = evaluateShot(focusIndex);
                        // A shotOption of 3 skips the timed charge, so no start time or window
                        // start is recorded.
                        if (shotOption != 3) {
                            startTime = System.currentTimeMillis();
                            durationMs = 1000L;
                            timerRunning = true;
                            // windowStart is computed once per charge. shotCharging is cleared
                            // by resetTimers, which the release runs.
                            if (!shotCharging) {
                                // Integer division, so a position[2] of 3 with windowScale 10
                                // gives 300 ms. A windowScale of 0 would throw
                                // ArithmeticException.
                                windowStart =
                                        units[focusIndex].position[2] *
                                                1000 / windowScale;
                                shotCharging = true;
                                holdWindow = 300;
                            }
                        }
                        attemptTaken = true;
                        frameCounter = 0;
                        setSoftKeys(null, null);
                    }
                }
            } else if (controller.state == 0x27) {
                if (controller.getStep() == 0x3E ||
                        controller.getStep() == 0x40) {
                    if (keysPressed[0] == -5 &&
                            !attemptTaken) {
                        startTime = System.currentTimeMillis();
                        durationMs = 700L;
                        timerRunning = true;
                        attemptTaken = true;
                    }
                }
            } else if (controller.state == 0x26) {
                if (controller.getStep() == 0x33) {
                    if (keysPressed[0] == -5 &&
                            !attemptTaken) {
                        if (aimStep == 1) {
                            aimStep = 2;
                            // Two FIRE presses make up an aim step: the first moves aimStep from 1
                            // to 2 and sets gaugeSpeed 8, the second commits the target and sets
                            // attemptTaken so later presses are ignored.
                            gaugeSpeed = 8;
                        } else if (aimStep == 2) {
                            units[focusIndex].setTarget(ball.position);
                            units[focusIndex].setState((byte) 1);
                            aimStep = 3;
                            attemptTaken = true;
                        }
                        frameCounter = 0;
                        setSoftKeys(null, null);
                    }
                }
            } else if (controller.state == 0x28) {
                if (controller.getStep() == 0x48 ||
                        controller.getStep() == 0x4A) {
                    if (keysPressed[0] == -5 &&
                            !attemptTaken) {
                        int dist = ball.distanceSquared(
                                units[focusIndex].position,
                                units[ball.holder].position);
                        // 122500 and 302500 are 350 squared and 550 squared. A value of exactly
                        // 122500 takes this first branch because it is tested first. Beyond 302500
                        // nothing moves, but attemptTaken and frameCounter below are still set.
                        if (dist <= 122500) {
                            units[focusIndex].setState((byte) 22);
                            takeBall(focusIndex);
                            ball.lockPosition(units[focusIndex].position);
                        } else if (dist >= 122500 &&
                                dist <= 302500) {
                            startSlide(units[focusIndex], units[ball.holder]);
                            if (!userKicked && ball.state != 7) {
                                units[focusIndex].setState((byte) 22);
                                winTackle(units[focusIndex], units[10], zOrder[units[focusIndex].orderIndex]);
                            }
                            vibrateDevice();
                            units[focusIndex].setState((byte) 29);
                        }
                        attemptTaken = true;
                        frameCounter = 0;
                    }
                }
            }
            // Board input is only handled when running is set. The timed screens above run
            // before it in the same call.
            if (running) {
                if (controller.state == 11) {
                    if (focusIndex != -1) {
                        for (int k = 0; k < keysPressed.length; k++) {
                            if (keysPressed[k] == 42) {
                                if (ball.ownerTeam == 1 && ball.state == 6) {
                                    lastSelected = focusIndex;
                                    switchPending = true;
                                } else if (ball.ownerTeam != 0 && (ball.state == 7 || ball.state == 0)) {
                                    lastSelected = focusIndex;
                                    switchToNearest = true;
                                }
                                break;
                            }
                        }

                        // Tackles only while ball state 6 and ownerTeam 1 hold, and never from a unit
                        // already in state 29, the state set after a sliding tackle.
                        if (ball.state == 6 && ball.ownerTeam == 1 &&
                                units[focusIndex].getState() != 29) {
                            for (int k = 0; k < keysPressed.length; k++) {
                                if (keysPressed[k] == -5) {
                                    int tackleDist = ball.distanceSquared(
                                            units[focusIndex].position,
                                            units[ball.holder].position);
                                    if (tackleDist <= 122500) {
                                        units[focusIndex].setState((byte) 22);
                                        tackleWon = tryTackle(
                                                units[focusIndex],
                                                units[ball.holder],
                                                zOrder[units[focusIndex].orderIndex],
                                                focusIndex, false);
                                    } else if (tackleDist >= 122500
                                            && tackleDist <= 302500) {
                                        vibrateDevice();
                                        startSlide(units[focusIndex], units[ball.holder]);
                                        if (!userKicked) {
                                            tackleWon = tryTackle(
                                                    units[focusIndex],
                                                    units[ball.holder],
                                                    zOrder[units[focusIndex].orderIndex],
                                                    focusIndex, true);
                                        }
                                        units[focusIndex].setState((byte) 29);
                                    }
                                    break;
                                }
                            }
                        }

                        // A state 14 unit accepts input only before it has kicked the ball. kickBall
                        // increments touches, which closes this door.
                        if (units[focusIndex].getState() == 0
                                || units[focusIndex].getState() == 1
                                || units[focusIndex].getState() == 13
                                || (units[focusIndex].getState() == 14
                                && (units[focusIndex]).touches == 0 &&
                                controller.state == 11)) {
                            for (int k = 0; k < keysPressed.length; k++) {
                                switch (keysPressed[k]) {
                                    case -4:
                                    case -3:
                                    case -2:
                                    case -1:
                                    case 49:
                                    case 51:
                                    case 55:
                                    case 57:
                                        // Only the eight listed codes reach this search. The match
                                        // index m, 0..7, is what later gets passed to pressKey, so
                                        // Unit.keyCodes needs at least eight entries.
                                        for (int m = 0; m <= 7; m++) {
                                            if (keysPressed[k] == Unit.keyCodes[m]) {
                                                units[focusIndex].setState((byte) 1);
                                                units[focusIndex].highlighted = false;
                                                break;
                                            }
                                        }
                                        break;
                                }
                            }

                            // kickBall clears kickReady and sets ball state 7, so both checks
                            // block a new charge until something resets them. timerRunning stops a
                            // second press from restarting the timer.
                            if (kickReady && ball.ownerTeam == 0 && !timerRunning && ball.state != 7) {
                                for (int k = 0; k < keysPressed.length; k++) {
                                    if (keysPressed[k] == -5) {
                                        startTime = System.currentTimeMillis();
                                        shotOption = evaluateShot(focusIndex);
                                        if(shotOption != 3){
                                            durationMs = 1000L;
                                            if (!shotCharging){
                                                windowStart = units[focusIndex].position[2] * 1000 / windowScale;
                                                shotCharging = true;
                                                updateHoldWindow();
                                            }
                                        }else{
                                            // A shotOption of 3 gets a shorter 700 ms window instead
                                            // of 1000 ms.
                                            durationMs = 700L;
                                        }
                                        timerRunning = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } else if (controller.state == 21 || controller.state == 42 || controller.state == 43) {
                    if (getTaker().team == 0) {
                        if (keysPressed[0] == -5) {
                            advanceAimStep();
                        }
                    } else if (getTaker().team == 1 && aimStep == 30) {
                        for (int k = 0; k < keysPressed.length; k++) {
                            // On the first key only, all four buttons are released before any new
                            // press, so a combination can be pressed within one call.
                            if (k == 0) {
                                for (int m = 0; m <= 3; m++) {
                                    keepers[getOffender().team].pressDiveKey((byte) m, 0, false);
                                }
                            }
                            switch (keysPressed[k]) {
                                case -5:
                                    // FIRE presses button 0 or 1 at random, each with chance one
                                    // half. The other two keys add button 2 or 3 before that same
                                    // coin flip.
                                    if (TournamentCanvas.randomInt(2) == 0) {
                                        keepers[getOffender().team].pressDiveKey((byte) 0, 0, true);
                                    } else {
                                        keepers[getOffender().team].pressDiveKey((byte) 1, 0, true);
                                    }
                                    break;
                                case -4:
                                    keepers[getOffender().team].pressDiveKey((byte) 2, 0, true);
                                    if (TournamentCanvas.randomInt(2) == 0) {
                                        keepers[getOffender().team].pressDiveKey((byte) 0, 0, true);
                                    } else {
                                        keepers[getOffender().team].pressDiveKey((byte) 1, 0, true);
                                    }
                                    break;
                                case -3:
                                    keepers[getOffender().team].pressDiveKey((byte) 3, 0, true);
                                    if (TournamentCanvas.randomInt(2) == 0) {
                                        keepers[getOffender().team].pressDiveKey((byte) 0, 0, true);
                                    } else {
                                        keepers[getOffender().team].pressDiveKey((byte) 1, 0, true);
                                    }
                                    break;
                            }
                        }
                    }
                } else if (controller.state == 20 || controller.state == 28) {
                    // Input is ignored for the other team or while aimStep is 20, 3 or 11.
                    if (getTaker().team != 0 || aimStep == 20 ||
                            aimStep == 3 || aimStep == 11) {
                        // no operation
                    } else if (keysPressed[0] == -5) {
                        if (aimChoice == 2) advanceAimStep();
                        else {
                            aimStep = 10;
                            advanceAimStep();
                        }
                    } else if (keysPressed[0] == 42) {
                        if (aimStep == 2) {
                            // no operation
                        } else {
                            // When shotOption is 3, aimChoice only alternates 0 and 1, so this
                            // key can never reach 2 and advance the aim step. Otherwise it cycles 0,
                            // 1, 2 and the third press advances.
                            if (shotOption == 3)
                                aimChoice = (aimChoice + 1) % 2;
                            else
                                aimChoice = (aimChoice + 1) % 3;
                            aimStep = 0;
                            if (aimChoice == 2)
                                advanceAimStep();
                            else
                                receiverIndex = findTarget(getTaker().team,
                                        getTaker().position, 100, aimChoice);
                        }
                    }
                } else if (controller.state == 14) {
                    if (userKeeperBall) {
                        if (keysPressed[0] == -5) {
                            startTime = System.currentTimeMillis();
                            timerRunning = true;
                            durationMs = 700L;
                            pendingTap = true;
                        } else if (keysPressed[0] == 42) {
                            cycleReceiver();
                        }
                    }
                } else if (controller.state == 35) {
                    if (blockedState == 0) {
                        if (keysPressed[0] == -5) {
                            confirmTarget();
                            // The saved state is restored first, then states 25 and 24 are mapped
                            // to 20 and 23. The mapped state is saved for the next target.
                            units[takerIndex].setState(takerState);
                            throwStage ++;
                            if (units[takerIndex].getState() == 25) {
                                units[takerIndex].setState((byte) 20);
                            } else if (units[takerIndex].getState() == 24) {
                                units[takerIndex].setState((byte) 23);
                            }
                            takerState = units[takerIndex].getState();
                        } else if (keysPressed[0] == 42) {
                            chooseReceiver();
                        }
                    }
                } else if (controller.state == 1) {
                    if ((controller.getStep() == 0 ||
                            controller.getStep() == 16)
                        && shownLineup != null) {
                        if (keysPressed[0] == -1 || keysPressed[0] == -2) {
                            menuRenderer.handlePlayerKey((TournamentCanvas) super.canvas, keysPressed[0], shownLineup, true);
                        }
                    }
                }
            }

            if (controller.state != 11) {
                if (bannerVisible) menuRenderer.scrollText(keysPressed);
            }
        } else if (controller.state == 32) {
            menuRenderer.onKeyPressed(keysPressed[0]);
            // handlePlayerKey is handed a copy of the lineup. The result it returns is written
            // back as the new order.
            int[] order = new int[((TournamentCanvas) super.canvas).getLineup().length];
            System.arraycopy(((TournamentCanvas) super.canvas).getLineup(), 0, order, 0, order.length);

            if (keysPressed[0] == -1 || keysPressed[0] == -2 || keysPressed[0] == -5 || keysPressed[0] == 42) {
                newLineup = menuRenderer.handlePlayerKey((TournamentCanvas) super.canvas, keysPressed[0], order, true);
                ((TournamentCanvas) super.canvas).setLineup(newLineup);
            }
        } else if (controller.state == 33) {
            menuRenderer.onKeyPressed(keysPressed[0]);
            menuRenderer.handleLineupKey((TournamentCanvas) super.canvas, keysPressed[0]);
        } else if (!confirmingQuit) {
            int rowIndex = menuRenderer.moveSelection(keysPressed[0]);
            resumeState = controller.state;
            // Row types: 0 resumes play on FIRE, 1 opens the lineup page, 2 toggles sound, 3 sets
            // vibration, and 4 asks to confirm quitting.
            if (menuRenderer.rowTypes[rowIndex] == 0) {
                if (keysPressed[0] == -5) { // FIRE

                    if(!controller.keyHeld) controller.clearKeys();
                    // paused is cleared before the screen is restored and the game resumed.
                    // Otherwise this branch would keep handling the next key.
                    paused = false;
                    controller.setState(resumeState);
                    resumeGame();
                    setSoftKeys(TournamentCanvas.menuLabel, savedRightKeyLabel);

                    frameCounter = 0;
                }
            } else if (menuRenderer.rowTypes[rowIndex] == 1) {
                if (keysPressed[0] == -5) {
                    if (controller.state != 32) {
                        controller.setState((byte) 32);
                    }
                    // Only the first opening after a lineup is applied keeps its result in
                    // currentLineup. Later ones discard it.
                    if (lineupApplied) {
                        currentLineup = menuRenderer.setupPlayerList((TournamentCanvas) super.canvas, ((TournamentCanvas) super.canvas).getPlayerNames(), ((TournamentCanvas) super.canvas).getLineup(), menuRenderer.playerListTop, 0, true, true);
                        lineupApplied = false;
                    } else {
                        menuRenderer.setupPlayerList((TournamentCanvas) super.canvas, ((TournamentCanvas) super.canvas).getPlayerNames(), ((TournamentCanvas) super.canvas).getLineup(), menuRenderer.playerListTop, 0, true, true);
                    }
                    setSoftKeys(TournamentCanvas.menuLabel, null);
                }
            } else if (menuRenderer.rowTypes[rowIndex] == 2) {
                if (menuRenderer.rowValues()[rowIndex][0] == 0) {
                    ((TournamentCanvas) super.canvas).setSoundEnabled(true);
                } else if (menuRenderer.rowValues()[rowIndex][0] == 1) {
                    ((TournamentCanvas) super.canvas).setSoundEnabled(false);
                }
            } else if (menuRenderer.rowTypes[rowIndex] == 3) {
                if (menuRenderer.rowValues()[rowIndex][0] == 0) {
                    ((TournamentCanvas) super.canvas).vibrationEnabled = true;
                } else if (menuRenderer.rowValues()[rowIndex][0] == 1) {
                    ((TournamentCanvas) super.canvas).vibrationEnabled = false;
                }
            } else if (menuRenderer.rowTypes[rowIndex] == 4) {
                if (keysPressed[0] == -5) {
                    confirmingQuit = true;
                    setSoftKeys(TournamentCanvas.yesLabel, TournamentCanvas.noLabel);
                }
            }
        }

        // This runs for every state, paused or not, and forwards direction keys to every unit with
        // the current key states.
        for (int k = 0; k < keysPressed.length; k++) {
            switch (keysPressed[k]) {
                case -4:
                case -3:
                case -2:
                case -1:
                case 49:
                case 51:
                case 55:
                case 57:
                    for (int m = 0; m <= 7; m++) {
                        if (keysPressed[k] == Unit.keyCodes[m]) {
                            for(int u = 0; u < units.length; u++){
                                units[u].pressKey((byte) m, super.canvas.getKeyStates(), true);
                            }
                            break;
                        }
                    }
            }
        }

        // Debug entries are added only while paused with debugMode set. Keys 1 and 3 add one entry
        // each.
        if(paused && debugMode){
            if (keysPressed[0] == 49){ //1
                ((TournamentCanvas) super.canvas).addGoal(0, 0, controller.goalMinute, "CHEAT");
            } else if(keysPressed[0] == 51){ //3
                ((TournamentCanvas) super.canvas).addGoal(1, 10, controller.goalMinute, "CHEAT");
            }
        }
    }

    /**
     * Mirrors keyPressed. The release time, measured from startTime, decides which action
     * fires.
     */
    public final void keyReleased(int[] keysReleased) {


        if (controller.state == 37) {
            if (keysReleased[0] == -5) {
                if (timerRunning) {
                    // elapsed is measured 40 ms short of real time. With windowStart 300 and
                    // holdWindow 300: 300..450 is the exact window (highShot false), 451..600
                    // sets highShot, under 300 is early and above 600 sets shotOffTarget.
                    long elapsed = System.currentTimeMillis() - startTime + -40L;
                    if (windowStart <= elapsed && (elapsed <= windowStart + (holdWindow / 2))) {
                        highShot = false;
                        chooseShotTarget(focusIndex);
                        units[focusIndex].setState((byte) 3);
                        shotMistimed = false;
                        shotOffTarget = false;
                    } else if (elapsed > windowStart + (holdWindow / 2) && elapsed <= windowStart + (holdWindow)) {
                        highShot = true;
                        chooseShotTarget(focusIndex);
                        units[focusIndex].setState((byte) 3);
                        shotMistimed = false;
                        shotOffTarget = false;
                    } else if (windowStart > elapsed) {
                        // An early release falls back to a tap kick with direction 0 and sets the
                        // unit chasing the ball.
                        kickBall(true, (byte) 0);
                        units[focusIndex].setDirection((byte) 0);
                        units[focusIndex].startChase(ball.position);
                        shotMistimed = true;
                        frameCounter = 0;
                    } else {
                        shotOffTarget = true;
                        highShot = true;
                        chooseShotTarget(focusIndex);
                        units[focusIndex].setState((byte) 3);
                        shotMistimed = true;
                    }
                    // resetPress runs after every timed release on this screen, whichever window
                    // matched.
                    resetPress();
                }
            }
        } else if (controller.state == 39) {
            if (keysReleased[0] == -5) {
                // passPlayed allows a single release action.
                if (!passPlayed) {
                    // For step 0x3E a tap plays the pass and a hold sets ballFlight mode 1 and kicks.
                    // For 0x40 the mapping is reversed: a hold passes and a tap kicks.
                    if (controller.getStep() == 0x3E) {
                        if (System.currentTimeMillis() - startTime <= 350L) {
                            playPass(0, 1, true, true);
                        } else {
                            ballFlight.mode = 1;
                            kickBall(false, units[focusIndex].heading);
                        }
                        passPlayed = true;
                    }else if (controller.getStep() == 0x40) {
                        if (System.currentTimeMillis() - startTime > 350L) {
                            playPass(0, 1, true, false);
                        } else {
                            kickBall(true, units[focusIndex].heading);
                        }
                        passPlayed = true;
                    }
                    frameCounter = 0;
                    resetPress();
                }
            }
        }

        if (controller.state == 11) {
            if (focusIndex != -1) {
                if (units[focusIndex].getState() == 0
                        || units[focusIndex].getState() == 1
                        || units[focusIndex].getState() == 13
                        || (units[focusIndex].getState() == 14
                        && controller.state != 27)) {
                    for (int j = 0; j < keysReleased.length; j++) {
                        switch (keysReleased[j]) {
                            case -5: {
                                if (kickReady && ball.ownerTeam == 0 && timerRunning && ball.state != 7) {
                                    long elapsed = System.currentTimeMillis() - startTime + -40L;
                                    userKicked = true;

                                    // Every release below windowStart, and every release when
                                    // shotOption is 3, falls to the timing-free tap/hold path
                                    // below, whatever the elapsed time.
                                    if (shotOption != 3 && windowStart <= elapsed) {
                                        if (windowStart <= elapsed && (elapsed <= windowStart + (holdWindow / 2))) {
                                            highShot = false;
                                            chooseShotTarget(focusIndex);
                                            units[focusIndex].setState((byte) 3);
                                        } else if (elapsed > windowStart + (holdWindow / 2) && elapsed <= windowStart + (holdWindow)) {
                                            highShot = true;
                                            chooseShotTarget(focusIndex);
                                            units[focusIndex].setState((byte) 3);
                                        } else {
                                            shotOffTarget = true;
                                            highShot = true;
                                            chooseShotTarget(focusIndex);
                                            units[focusIndex].setState((byte) 3);
                                        }
                                    } else {
                                        // Here 350 ms separates a tap from a hold, measured from
                                        // the press without the 40 ms offset used above.
                                        if (System.currentTimeMillis() - startTime <= 350L) {
                                            if (hasShortReceiver) {
                                                playPass(ball.holder, receiverIndex, false, false);
                                                // focusIndex passes to the receiver only when the
                                                // ball's followTarget is set.
                                                if (ball.followTarget) {
                                                    focusIndex = receiverIndex;
                                                    units[receiverIndex].setState((byte) 0);
                                                }
                                            } else {
                                                kickBall(true, units[focusIndex].heading);
                                            }
                                            hasShortReceiver = false;
                                        } else if (hasLongReceiver) {
                                            playPass(ball.holder, receiverIndex, false, false);
                                            if (ball.followTarget) {
                                                focusIndex = receiverIndex;
                                                units[receiverIndex].setState((byte) 0);
                                            }
                                        } else {
                                            kickBall(false, units[focusIndex].heading);
                                        }
                                        hasLongReceiver = false;
                                    }
                                    // Clearing the cache makes the next FIRE press recompute
                                    // windowStart from the unit's current position.
                                    shotCharging = false;
                                }
                                resetPress();
                                break;
                            }
                        }
                    }
                    // A unit that became ready during this release is highlighted again. Direction
                    // keys clear the highlight on press.
                    if (units[focusIndex].isReady()){
                        units[focusIndex].highlighted = true;
                    }
                }
            } else {
                // With no focused unit resetPress still runs.
                resetPress();
            }
        } else if (controller.state == 14) {
            if (userKeeperBall) {
                // pendingTap is set only by the FIRE press on this screen. A release without that
                // press does nothing.
                if (keysReleased[0] == -5 && pendingTap) {
                    // A tap within 350 ms throws at once (keeper state 12). A hold sets state 11
                    // without distributing. userKeeperBall is cleared either way, so only one attempt is
                    // allowed.
                    if (System.currentTimeMillis() - startTime <= 350L) {
                        distributionTicks++;
                        keepers[0].setState((byte) 12);
                        userKeeperBall = false;
                        shortThrow = true;
                        distributeBall(0, receiverIndex);
                    } else {
                        distributionTicks++;
                        keepers[0].setState((byte) 11);
                        userKeeperBall = false;
                        shortThrow = false;
                    }
                    pendingTap = false;
                    resetPress();
                }
            }
        } else if (controller.state == 32 || controller.state == 33) {
            menuRenderer.onKeyReleased(keysReleased[0]);
        }

        for (int k = 0; k < keysReleased.length; k++) {
            switch (keysReleased[k]) {
                case -4:
                case -3:
                case -2:
                case -1:
                case 49:
                case 51:
                case 55:
                case 57:
                    for (int m = 0; m <= 7; m++) {
                        if (keysReleased[k] == Unit.keyCodes[m]) {
                            for(int u = 0; u < units.length; u++){
                                units[u].pressKey((byte) m, 0, false);
                            }
                            break;
                        }
                    }
            }
        }
    }

    /**
     * Counts a red card for the player's side. foulsDisabled is set only when a count reaches
     * exactly 4.
     */
    public final void sendOff(int index){
        if(units[index].team == 0) {
            // For team 0, focus moves to the nearest target found from the sent-off player's
            // position.
            focusIndex = findTarget(units[index].team, units[index].position, 100, 0);
        }
        if(index <= 9) {
            userRedCards++;
            if(userRedCards == 4){
                foulsDisabled = true;
            }
        } else {
            cpuRedCards++;
            if(cpuRedCards == 4){
                foulsDisabled = true;
            }
        }
        units[index].sentOff = true;
        // pitchSize[1] * 2 is 30800.
        units[index].sendOff(2, pitchSize[1] * 2);
        // Only player indexes 0..9 map into the team index table.
        if(index <= 9) {
            TournamentCanvas.setPlayerOff(((TournamentCanvas) super.canvas).getLineup()[index], true);
        }
    }

    /**
     * In ball state 2 the kick belongs to shooterIndex, otherwise to focusIndex.
     */
    private void kickBall(boolean tap, byte dir, int timing, boolean deflected) {

        if (ball.state == 2)
            kickerIndex = shooterIndex;
        else
            kickerIndex = focusIndex;

        kickReady = false;
        units[kickerIndex].setState((byte) 9);
        ball.kick(units[kickerIndex].position, dir, tap, deflected);
        ball.setActive(false);
        // Ball state 7 blocks the charge and tackle checks in the key handlers.
        ball.state = 7;
        units[kickerIndex].touches ++;
        playSound((byte) 3, false);
    }

    private void kickBall(boolean tap, byte dir) {
        kickBall(tap, dir, 150, false);
    }

    public final void handleMessage(Message message) {}

	public final void commandAction(int keyCode, String label)
	{
		if (keyCode == -6)
		{
			if (controller.state != 37 && controller.state != 38 && controller.state != 39 && controller.state != 40)
			{
				if (controller.state != 32 && controller.state != 33)
				{
					if (TournamentCanvas.menuLabel.equals(label))
					{
						savedRightKeyLabel = super.rightKeyLabel;
						if (!controller.paused) { controller.togglePause(); }
						paused = true;
						menuRenderer.openPauseMenu((TournamentCanvas)super.canvas, controller.state == 11);
						menuRenderer.setViewport(0, 0, super.canvas.getWidth(), super.canvas.getHeight());
						setSoftKeys(TournamentCanvas.menuLabel, null);
						controller.togglePause();
						return;
					}
					if (confirmingQuit && TournamentCanvas.yesLabel.equals(label))
					{
						confirmingQuit = false;
						((TournamentCanvas)super.canvas).resetPeriod();
						TournamentCanvas.clearPlayersOff();
						TournamentCanvas.clearBookings();
						// Competitions other than 0, 1 and 2 post no message, yet the screen still
						// is removed.
						switch(TournamentCanvas.getCompetition())
						{
							case 0:
								super.canvas.post(new Message(2, TournamentCanvas.menuTag, new String("a").getBytes(), null));
								break;
							case 1:
								super.canvas.post(new Message(2, TournamentCanvas.menuTag, new String("n").getBytes(), null));
								break;
							case 2:
								super.canvas.post(new Message(2, TournamentCanvas.menuTag, new String("2").getBytes(), null));
						}
						super.canvas.removeScreen(screenId);
						return;
					}
				}
				else if (TournamentCanvas.menuLabel.equals(label))
				{
					paused = true;
					controller.setState((byte)11);
					menuRenderer.openPauseMenu((TournamentCanvas)super.canvas, controller.state == 11);
					setSoftKeys(TournamentCanvas.menuLabel, null);
					return;
				}
			}
			else
			{
				if (TournamentCanvas.quitLabel.equals(label))
				{
					paused = true;
					setSoftKeys(TournamentCanvas.yesLabel, TournamentCanvas.noLabel);
					confirmingQuit = true;
					return;
				}
				else if (confirmingQuit && TournamentCanvas.yesLabel.equals(label))
				{
					confirmingQuit = false;
					((TournamentCanvas)super.canvas).resetPeriod();
					super.canvas.post(new Message(2, TournamentCanvas.menuTag, new String("a").getBytes(), null));
					super.canvas.removeScreen(screenId);
					return;
				}
			}
		}
		else if (controller.state == 32)
		{
			if (TournamentCanvas.okLabel.equals(label))
			{
				controller.setState((byte)33);
				setSoftKeys(TournamentCanvas.menuLabel, TournamentCanvas.backLabel);
				menuRenderer.prepareLineup((TournamentCanvas)super.canvas);
				return;
			}
		}
		else if (controller.state == 33)
		{
			if (TournamentCanvas.backLabel.equals(label))
			{
				controller.setState((byte)32);
				menuRenderer.setupPlayerList((TournamentCanvas)super.canvas, null, ((TournamentCanvas)super.canvas).getLineup(), menuRenderer.playerListTop, 0, true, true);
				setSoftKeys(TournamentCanvas.menuLabel, TournamentCanvas.okLabel);
				return;
			}
		}
		else
		{
			if (TournamentCanvas.skipLabel.equals(label))
			{
				onBannerClosed();
				phase = 100000;
				bannerVisible = false;
				return;
			}
			else if (confirmingQuit && TournamentCanvas.noLabel.equals(label))
			{
				confirmingQuit = false;
				if (controller.state == 38 || controller.state == 39 || controller.state == 37 || controller.state == 40)
				{
					paused = false;
					setSoftKeys(TournamentCanvas.quitLabel, TournamentCanvas.nextLabel);
					return;
				}
				else
				{
					paused = true;
					menuRenderer.openPauseMenu((TournamentCanvas)super.canvas, controller.state == 11);
					setSoftKeys(TournamentCanvas.menuLabel, null);
					return;
				}
			}
			else if (TournamentCanvas.nextLabel.equals(label))
			{
				controller.proceed();
			}
		}
	}

	private void onBannerClosed()
	{
		// Steps 40, 42, 50, 61, 63, 71 and 73 only restore the soft keys, while 44, 52, 65 and
		// 75 end the training. Any other step does nothing.
		switch (controller.getStep())
		{
			case 40:
			case 42:
			case 50:
			case 61:
			case 63:
			case 71:
			case 73:
				setSoftKeys(TournamentCanvas.quitLabel, TournamentCanvas.nextLabel);
				return;
			case 44:
			case 52:
			case 65:
			case 75:
				endTraining();
				break;
		}
	}

	public final void takeShot(int unitIndex) //decides how the given player's shot ends
	{
		shooterIndex = unitIndex;
		deselectOthers(shooterIndex);
		if (units[unitIndex].autoAction)
		{
			// cpuMissChance is drawn against randomInt(100), so higher values raise the chance of
			// shotOffTarget. penaltySaveChance plays the same part for team 1 below.
			if (cpuMissChance >= TournamentCanvas.randomInt(100))
			{
				shotOffTarget = true;
			}
			else shotOffTarget = false;
			shotTarget = -1;
			units[unitIndex].clearAutoAction();
		}
		
		if (controller.state == 37)
		{
			if (shotOffTarget) { shotResult = 3; shotOffTarget = false; }
			else
			{
				shotResult = 4;
				if (controller.getStep() == 43) shotTarget = 0;
				else shotTarget = 1;
			}
		}
		else if (controller.state == 38)
		{
			setSoftKeys(null, null);
			if (!shotOffTarget) shotResult = 4;
			else
			{
				shotResult = 3;
				freeKickMissed = true;
				shotOffTarget = false;
			}
		}
		else if (controller.state == 21 || controller.state == 42 || controller.state == 43)
		{
			if (getOffender().team == 1)
			{
				if (!shotOffTarget)
				{	
					if (penaltySaveChance >= TournamentCanvas.randomInt(100)) shotResult = 0;
					else shotResult = 4;
				}
				else shotResult = 3;
			}
			else
			{
				if (shotTarget == keepers[0].getDiveZone()) shotResult = 0;
				else
				if (TournamentCanvas.randomInt(100) < 50) shotResult = 3;
				else shotResult = 4;
			}
		}
		else
		{
			computeResult(unitIndex);
		}
		// shotTarget is -1 after an auto action or when no branch above set it. Mode 20 then picks
		// one of six at random.
		if (shotTarget == -1) //no direction chosen yet
		{
			if (controller.state == 20) shotTarget = TournamentCanvas.randomInt(6);
			else
			{
				shotOption = evaluateShot(shooterIndex);
				highShot = TournamentCanvas.randomInt(2) != 0;
				chooseShotTarget(unitIndex);
			}
		}
		if (shotResult == 0)
		{
			if (shotTarget == 1 || shotTarget == 4) ball.lofted = true;
			else
			{
				if (TournamentCanvas.randomInt(2) == 0) ball.lofted = false;
			}
		}
		// Indices 0..9 map to shooterTeam 0 and 10..19 to 1 of the 20 units. vibrateDevice below
		// also fires only for 0..9.
		if (shooterIndex <= 9)
		{
			shooterTeam = 0;
		}
		else
		{
			shooterTeam = 1;
		}
		if (controller.state == 28)
		{
			ball.side = units[shooterIndex].team;
			units[shooterIndex].setState((byte)0);
		}
		else
		{
			units[shooterIndex].setState((byte)4);
			ball.side = units[shooterIndex].team;
		}
		ball.holder = -1;
		ball.ownerTeam = -1;
		hasMoved = false;
		if (loftedShot)
		{
			if (shotResult == 3)
			{
				ballFlight.flyTo(ball.position, missTargets[units[shooterIndex].side == 1 ? 1 : 0][TournamentCanvas.randomInt(2) + 6], 350, false, true);
				ball.state = 2;
				ball.shotEnd = 4;
			}
			else
			if (shotResult == 0 || shotResult == 4)
			{
				if (shotResult == 0) ball.shotEnd = 2;
				else ball.shotEnd = 3;
				// shotTargets is indexed by shotTarget below, so it is clamped to 0..5 first.
				shotTarget = Math.min(5, Math.max(0, shotTarget));
				//flight time grows with the distance to the target point
				if (shotTarget == 0 || shotTarget == 3)
				{
					// The third argument is the Manhattan distance to the target divided by 5, so
					// dx 1000 and dz 1500 give 500. Indices 0 and 3 pass 120, 2 and 5 pass 60, and
					// 1 and 4 pick either at random.
					ballFlight.arcTo(ball.position, shotTargets[units[unitIndex].side == 1 ? 1 : 0][shotTarget], (Math.abs(units[unitIndex].position[0] - shotTargets[units[unitIndex].side == 1 ? 1 : 0][shotTarget][0]) + Math.abs(units[unitIndex].position[2] - shotTargets[units[unitIndex].side == 1 ? 1 : 0][shotTarget][2]))/5, 120, false, ball.spin, 250);
				}
				else
				if (shotTarget == 2 || shotTarget == 5)
				{
					ballFlight.arcTo(ball.position, shotTargets[units[unitIndex].side == 1 ? 1 : 0][shotTarget], (Math.abs(units[unitIndex].position[0] - shotTargets[units[unitIndex].side == 1 ? 1 : 0][shotTarget][0]) + Math.abs(units[unitIndex].position[2] - shotTargets[units[unitIndex].side == 1 ? 1 : 0][shotTarget][2]))/5, 60, false, ball.spin, 250);
				}
				else
				ballFlight.arcTo(ball.position, shotTargets[units[unitIndex].side == 1 ? 1 : 0][shotTarget], (Math.abs(units[unitIndex].position[0] - shotTargets[units[unitIndex].side == 1 ? 1 : 0][shotTarget][0]) + Math.abs(units[unitIndex].position[2] - shotTargets[units[unitIndex].side == 1 ? 1 : 0][shotTarget][2]))/5, TournamentCanvas.randomInt(2) == 0 ? 60: 120, false, ball.spin, 250);
				ball.state = 1;
			}
		}
		else
		{
			if (shotResult == 0)
			{
				int[] pos = new int[3];
				System.arraycopy(shotTargets[units[shooterIndex].side == 1 ? 1 : 0][shotTarget], 0, pos, 0, pos.length);
				// The saved shot's target is pushed 250 units along z, upward for side 1 and downward
				// otherwise.
				if (units[shooterIndex].side == 1) { pos[2] += 250; }
				else pos[2] -= 250;
				ballFlight.flyTo(ball.position, pos, 350, false, true);
				ball.state = 2;
				ball.shotEnd = 2;
			}
			else
			if (shotResult == 4)
			{
				ballFlight.flyTo(ball.position, shotTargets[units[shooterIndex].side == 1 ? 1 : 0][shotTarget], 350, false, true);
				ball.state = 2;
				ball.shotEnd = 3;
			}
			else
			if (shotResult == 3)
			{
				ballFlight.flyTo(ball.position, missTargets[units[shooterIndex].side == 1 ? 1 : 0][shotTarget], 350, false, true);
				ball.state = 2;
				ball.shotEnd = 4;
			}
		}
		
		// shotFailed is left untouched for shotResult 4.
		if (shotResult != 4) shotFailed = true;
		
		if (shooterIndex <= 9) vibrateDevice();
		
		deepBylineZone = true;
		shotOffTarget = false;
		loftedShot = false;
		playSound((byte)3, false);
		resetTimers();
		// Every mode other than 37 to 40, 42 and 43 returns to 11 once the action is queued.
		if (controller.state != 37 && controller.state != 38 && controller.state != 39 && controller.state != 40 && controller.state != 42 && controller.state != 43) controller.setState((byte)11);
	}

	private void prepareReceiver(int receiver, int[] ballPosition, int x, boolean runIfFar)
	{
		// The 2300-unit test on either axis applies only when runIfFar is true; otherwise
		// the unit always gets state 10.
		if (runIfFar && (Math.abs(ballPosition[2] - units[receiver].position[2]) > 2300 || Math.abs(ballPosition[0] - units[receiver].position[0]) > 2300))
		{
			units[receiver].setState((byte)17);//run because far
		}
		else
		{
			units[receiver].setState((byte)10);
		}
	}

	private int getGoalMinX()
	{
		// With pitchSize[0] = 10200 and goalAreaSize[0] = 2600 this gives 3800, and getGoalMaxX gives
		// 6400: a 2600-wide band centred on the board.
		return (pitchSize[0] - goalAreaSize[0]) / 2;
	}

	private int getGoalMaxX()
	{
		return (pitchSize[0] + goalAreaSize[0]) / 2;
	}

	private boolean isTackleOver(int tackler)
	{
		// Timers are reset only when the tackler is ready and tackleWon is set.
		if (pitchRenderer.isReady(tackler) && tackleWon)
		{
			resetTimers();
			return true;
		}
		return false;
	}

	private void takeBall(int tackler)
	{
		// ball.holder must be a valid index here. The holder enters state 26 before takePossession
		// runs, and tackledIndex is cleared whatever the outcome.
		units[ball.holder].setState((byte)26);
		units[ball.holder].counter += 1;
		takePossession(units[focusIndex], units[ball.holder], zOrder[units[focusIndex].orderIndex]);
		units[focusIndex].setState((byte)22);
		if (tackledIndex != tackler && tackledIndex != -1 && !units[tackledIndex].disabled)
		{
			// 250 * 250 = 62500, so a tackled player closer than 250 units is pushed apart by
			// repositionPlayer.
			if (ball.distanceSquared(units[tackledIndex].position, units[focusIndex].position) < 250 * 250)	repositionPlayer(tackledIndex, tackler);
		}
		tackledIndex = -1;
	}

	private void updatePlayer(int player, int row) //updates player 'player' for this frame
	{
		// Disabled units return before setHasBall and refresh, so their ball flag stays as last
		// set.
		if (units[player].disabled)
			{
				return;
			}
		if (!hasMoved)
		{
			if (player == focusIndex)
			{
				units[focusIndex].controlled = true;
				if (((units[focusIndex].getState() == 16 || units[focusIndex].getState() == 15)) && tackleActive) units[focusIndex].setState((byte)0);
				if (units[focusIndex].chasingBall)
				{
					units[focusIndex].chaseBall(ball.ownerTeam, true);
				}
				else units[focusIndex].headTo(new int[] {0, barPositions[(units[player].team == units[0].team ? 0 : 1)]}, ball.ownerTeam);
				if (player == ball.holder && units[player].getState() != 29 && units[player].getState() != 22) units[player].setCarrier(true);
				// The controlled holder switches to state 3 only inside the x band from
				// getGoalMinX to getGoalMaxX, and only once it has passed the shot line for its
				// heading.
				if (player == ball.holder && ball.state == 6 && ((units[focusIndex].position[2] < getTopShotLine(units[focusIndex].heading) && ball.ownerTeam == 0) || (units[focusIndex].position[2] > getBottomShotLine(units[focusIndex].heading) && ball.ownerTeam == 1)) && units[focusIndex].position[0] >= getGoalMinX() && units[focusIndex].position[0] <= getGoalMaxX() && units[focusIndex].getState() != 3)
				{ 
					shotOffTarget = false;
					shotTarget = -1;
					units[focusIndex].setState((byte)3);
					deepBylineZone = false;
					resetTimers();
				}
				if (player != ball.holder && ball.ownerTeam == 1 && ball.state == 6 && !userKicked && units[focusIndex].getState() != 26 && ball.distanceSquared(units[player].position, units[ball.holder].position) <= 250 * 250)
				{
					takeBall(player);
				}
				// A hold longer than 1000 ms since startTime forces state 3 with shotOffTarget and
				// highShot set.
				if (shotCharging && (System.currentTimeMillis() - startTime) > 1000)
				{
					shotOffTarget = true;
					highShot = true;
					units[focusIndex].setState((byte)3);
					resetTimers();
				}
				else if (timerRunning == true && durationMs == 700 && (System.currentTimeMillis() - startTime) > 700)
				{
					resetTimers();
					kickBall(false, units[focusIndex].heading);
				}
			}
			else
			{
				if (takerWaiting && player == takerIndex)
				{
					units[takerIndex].counter += 1;
					// The waiting taker has the same 8-call limit. Releasing it sets takerReturning, which
					// routes this unit through stepToward and movePlayer below.
					if (units[takerIndex].counter >= 8)
					{
						takerReturning = true;
						units[takerIndex].counter = 0;
						takingSetPiece = false;
						takerWaiting = false;
						units[takerIndex].setState((byte)1);
						units[takerIndex].faceTowards(ball.position);
					}
				}
				if (player == ball.holder && ball.ownerTeam == 1)
				{
					// Only indices 0..9 are scanned, and 500 * 500 = 250000 is a squared distance.
					for (int i = 0; i < 10; i++)
					{
						if (!units[i].disabled)
						{
							if (candidateDistance(units[player].position, units[i].position, 1, new int[] {1, 2}, true) <= 500 * 500)
							{
								units[player].headTo(units[i].position, units[i].heading);
								break;
							}
						}
					}
				}
				switch(units[player].getState())
				{
					case 0:
					case 1:
					case 2:
						boolean nearest = false;
						if (nearestToBall[0] == player || nearestToBall[1] == player) nearest = true;
						
						// presserIndex moves to this player only when decideMove returns true. With
						// no presser, a one-element {-1} array is passed in place of its
						// position.
						presserIndex = units[player].decideMove(player == ball.holder, ball.ownerTeam, ball.position, row, new int[] {0, barPositions[(units[player].team == units[0].team ? 0 : 1)]}, presserIndex == -1 ? new int[] {-1} : units[presserIndex].position, ball.state == 6, nearest) ? player : presserIndex;
					break;
					case 5:
					case 6:
					case 7:
					case 9:
					case 15:
					case 16:
							if (tackleActive)
							{
								kickReady = false;
								units[player].setState((byte)0);
								units[player].counter = 0;
								// Mode 14 falls back to 11; any other mode is kept.
								controller.setState(controller.state == 14 ? (byte)11 : controller.state);
							}
					break;
				}
			
			}
			units[player].faceTowards(ball.position);
			if (takerReturning && takerIndex != -1 && takerIndex == player)
			{
				if (units[player].counter == 0)	units[player].stepToward(ball.position);
				movePlayer(units[player], units[player].moving, takerReturning, player);
			}
			else
			{
				if (ball.state == 6)
				{
					if (units[player].getState() == 17)
					{
						units[player].setState((byte)0);
					}
					else
					if (units[player].getState() == 10) units[player].setState((byte)0);
					kickReady = true;
				}
				if (units[player].getState() == 1 || units[player].getState() == 0 || units[player].getState() == 13 || units[player].getState() == 14)
				{
					if (ball.holder != -1 && ball.state == 6 && !userKicked && units[player].team != units[ball.holder].team && focusIndex != player) //opponent of the ball holder may try to cut in
					{
						int divisor = 1;
						if (units[player].team == 0) divisor = userTackleOdds;
						else divisor = cpuTackleOdds;
						// A larger divisor makes the cut-in rarer, since the draw succeeds
						// only when randomInt returns 0.
						if (TournamentCanvas.randomInt(divisor) == 0)
						{
							int dist = ball.distanceSquared(units[player].position, units[ball.holder].position);
							// These are squared distances: only opponents more than 350 and at
							// most 550 units from the holder cut in (122500 < dist <= 302500).
							if (dist > 350 * 350 && dist <= 550 * 550)
							{ 
								startSlide(units[player], units[ball.holder]);
								resolveOverlap(units[player], units[ball.holder].orderIndex, 2, player);
								tackleWon = tryTackle(units[player], units[ball.holder], zOrder[units[player].orderIndex], player, true);
								units[player].setState((byte)29);
								if (tackleWon) lastTackler = player; 
							}
						}
					}
					movePlayer(units[player], units[player].moving, takerReturning, player);
				}
				else units[player].halt(false, false, false);
			}
		}
		
		
		if ((ball.holder == player && ball.holder != -1)) units[player].setHasBall(true); else units[player].setHasBall(false);
		
		// States 26, 19 and 4 last until the counter reaches 8 calls. They then fall back to 0
		// with the counter cleared.
		if (units[player].getState() == 26 || units[player].getState() == 19 || units[player].getState() == 4)
		{
			units[player].counter++;
			if (units[player].counter >= 8)
			{
				units[player].setState((byte)0);
				units[player].counter = 0;
			}
		}
		updateTackle(player);
		units[player].refresh();
	}

	public final void resetCounters()
	{
		for(int i = 0; i < units.length; i++)
		{
			units[i].counter = 0;
		}
	}

	private void updateTackle(int player)
	{
		// tackleReadyCount is a single field shared by all units, so the second ready check from any
		// unit in state 22, not necessarily this one, is what returns a unit to state 0.
		if (units[player].getState() == 22 && pitchRenderer.isReady(player))
		{
			tackleReadyCount++;
			if (tackleReadyCount >= 2)
			{
				tackleReadyCount = 0;
				units[player].setState((byte)0);
			}			
		}
		// Arrival needs exact equality on all three coordinates. Until then the unit keeps
		// stepping toward the ball.
		if (units[player].getState() == 29)
		{
			if (units[player].position[0] == units[player].destination[0] && units[player].position[1] == units[player].destination[1] && units[player].position[2] == units[player].destination[2]) //reached its destination
			{
				if (foulTackle)
				{
					foulTackleEnded = true;
					foulTackle = false;
				}
				units[player].setState((byte)0);
				// Without ballWon, tackledIndex takes the current holder, which may be -1. It is
				// reset to -1 below in both cases.
				if (ballWon)
				{
					if (ball.holder == player && units[player].team == 1 && tackledIndex != -1)
					{
						units[player].headTo(units[tackledIndex].position, units[tackledIndex].heading);
					}
				}
				else tackledIndex = ball.holder;
				if (tackledIndex != player && tackledIndex != -1 && !units[tackledIndex].disabled)
				{
					if (ball.distanceSquared(units[tackledIndex].position, units[player].position) < 250 * 250)	repositionPlayer(tackledIndex, player);
				}
				tackledIndex = -1;
				ballWon = false;
				if (controller.getStep() == 74)
				{
					ball.setPosition(units[player].position);
				}
			}
			else units[player].stepToward(ball.position);
		}
	}

	public final void resetTimers() { timerRunning = false; durationMs = 0; shotCharging = false; }

	private void repositionPlayer(int first, int second) //keeps the first player 250 units away from the second on both axes
	{
		// Ties go to the positive side: with both units at x = 1000 the first one moves to x =
		// 1250.
		if (units[first].position[0] >= units[second].position[0])	units[first].setCoordinate(0, units[second].position[0] + 250);
		else units[first].setCoordinate(0, units[second].position[0] - 250);
		if (units[first].position[2] >= units[second].position[2]) units[first].setCoordinate(2, units[second].position[2] + 250);
		else units[first].setCoordinate(2, units[second].position[2] - 250);
	}

	private boolean isOverTopGoalLine(int[] pos)
	{
		// Besides reporting the result, both goal-line checks clear ball.moving, so calling them
		// stops the ball.
		if (pos[2] < 0)
		{
			ball.moving = false;
			return true;
		}
		else return false;
	}

	private boolean isOverBottomGoalLine(int[] pos)
	{
		if (pos[2] > BattleScreen.pitchSize[1])
		{
			ball.moving = false;
			return true;
		}
		else return false;
	}

	private boolean isOverSideLine(int[] pos)
	{
		// Positions exactly on a goal line or a side line count as inside. Only the sides are
		// handled here; z overruns are left to isOverTopGoalLine and isOverBottomGoalLine.
		if (pos[2] < BattleScreen.pitchSize[1] && pos[2] > 0)
		{
			if (pos[0] < 0) //out on the left side
			{
				// throwInSpot lands 50 units beyond the side line at the same z, so x is -50 here
				// and 10250 on the right.
				throwInSpot[0] = -50;
				throwInSpot[1] = 0;
				throwInSpot[2] = pos[2];
				throwInSide = 3;
				if (pos[2] >= pitchSize[1]) throwInSpot[2] = pitchSize[1] - 2000;
				else if (pos[2] <= 0) throwInSpot[2] = pitchSize[1] + 2000;
				return true;
			}
			else if (pos[0] > BattleScreen.pitchSize[0] + 0) //out on the right side
			{
				throwInSpot[0] = pitchSize[0] + 50;
				throwInSpot[1] = 0;
				throwInSpot[2] = pos[2];
				throwInSide = 2;
				if (pos[2] >= pitchSize[1]) throwInSpot[2] = pitchSize[1] - 2000;
				else if (pos[2] <= 0) throwInSpot[2] = pitchSize[1] + 2000;
				return true;
			}
		}
		return false;
	}

    /** Sets both nearest-player indices back to -1 (none). */
    private void resetNearestToBall() {
        nearestToBall[0] = -1;
        nearestToBall[1] = -1;
    }

    /**
     * Resets the ball and keepers, reports the result and starts the follow-up action.
     */
    private void scoreGoal() {
        ball.clearHighlights();
        ball.resetCursor();
        ball.markerVisible = true;

        resetTimers();
        // Reset both keepers.
        for (int k = 0; k < keepers.length; k++) {
            keepers[k].setState((byte) 0);
            keepers[k].reset();
        }

        deselectOthers(-1);

        // pitchSize[1] / 2 is 7700. shooterTeam 0 past that line, or 1 short of it, is credited
        // to the ball holder with action 36. Otherwise the result goes to shooterIndex with
        // action 8 or 9, so that index must be a valid unit.
        if (shooterTeam == 0 && ball.position[2] > pitchSize[1] / 2) {
            ((TournamentCanvas) super.canvas).addGoal(ball.side, shooterTeam, controller.goalMinute, units[ball.holder].label);
            controller.setState((byte) 36);
        } else if (shooterTeam == 1 && ball.position[2] < pitchSize[1] / 2) {
            ((TournamentCanvas) super.canvas).addGoal(ball.side, shooterTeam, controller.goalMinute, units[ball.holder].label);
            controller.setState((byte) 36);
        } else if (shooterTeam == 0) {
            ((TournamentCanvas) super.canvas).addGoal(ball.side, shooterTeam, controller.goalMinute, units[shooterIndex].label);
            controller.setState((byte) 8);
            // Only competition 1 adds 10 to spareCounter after action 8.
            if (TournamentCanvas.getCompetition() == 1) {
                ((TournamentCanvas) super.canvas).spareCounter = ((TournamentCanvas) super.canvas).spareCounter + 10;
            }
        } else {
            ((TournamentCanvas) super.canvas).addGoal(ball.side, shooterTeam, controller.goalMinute, units[shooterIndex].label);
            controller.setState((byte) 9);
        }
    }

    /**
     * Ends the training session and leaves for the training menu.
     */
    public final void endTraining() {
        // The cup tag message is sent before matchMessage.
        super.canvas.post(new Message(2, TournamentCanvas.menuTag, "g".getBytes(), null));
        super.canvas.post(matchMessage);
        super.canvas.removeScreen(screenId);
    }

    /**
     * Per-frame state evaluation between player actions.
     */
    private void updateBall() {
        boolean passing = ball.state == 7;
        ball.refresh(units);
        if (passing && ball.state == 6) {
            // A pass, throw or kick-out taken at its receiver's feet: the ball is in new hands,
            // as at the pickup.
            refreshSelection();
        }
        if (controller.state == 37) {
            if (ball.state == 8) {
                if (shotMistimed) {
                    startExercise((byte) 37);
                } else {
                    controller.endExercise();
                    setSoftKeys(null, TournamentCanvas.skipLabel);
                    startExercise((byte) 37);
                }
            }
            // This is a separate if rather than an else. That does not double-start the action,
            // because startExercise sets ball.state to 0 first.
            if (ball.state == 7) {
                if (frameCounter >= 25) {
                    startExercise((byte) 37);
                }
            }
        } else if (controller.state == 38) {
            if (ball.state == 8) {
                if (freeKickMissed) {
                    startExercise((byte) 38);
                } else {
                    controller.endExercise();
                    setSoftKeys(null, TournamentCanvas.skipLabel);
                    startExercise((byte) 38);
                }
            } else if (ball.state == 7) {
                if (frameCounter >= 25) {
                    // freeKickMissed is set before startExercise(38) so that call shows the quit and
                    // next labels. startExercise then clears the flag.
                    freeKickMissed = true;
                    startExercise((byte) 38);
                }
            }
        } else {
            if (ball.deflection) {
                playSound((byte) 1, false);
                ball.clearDeflection();
                pitchRenderer.redraw();
            }

            // throwInPending latches here, so this reset runs at most once until it is cleared
            // elsewhere. All 20 unit slots must be filled for the loop below.
            if (!throwInPending && !takingSetPiece && isOverSideLine(ball.position) && !offsideCalled) {
                throwInPending = true;
                resetTimers();
                ball.state = 0;
                for (int k = 0; k < units.length; k++) {
                    units[k].setState((byte) 0);
                }
                // Units 0 to 9 and 10 to 19 form the two groups. This pairs the selection with the
                // first unit of the other group, whereas the top goal line below pairs it with
                // its own group.
                setRestart(ball.holder, ball.holder <= 9 ? 10 : 0);
                controller.setState((byte) 23);
                ball.locked = false;
            }

            // Dead-ball kind 5 hides the marker on tick 0 and counts ticks 1 to 29. On tick 30 it
            // resets the opposing keeper, which is indexed by the ball's other side.
            if (ball.deadBallKind == 5) {
                if (pauseTicks == 0) {
                    keepers[ball.side == 0 ? 1 : 0].reset();
                    ball.markerVisible = false;
                    pauseTicks++;
                } else if (pauseTicks < 30) {
                    pauseTicks++;
                } else {
                    pauseTicks = 0;
                    keepers[ball.side == 0 ? 1 : 0].setState((byte) 0);
                }
            }

            // A goal kick goes through two frames. The first frame sets state 8, restartPending
            // and shotResult 5 and returns. The next frame sees restartPending with a shotResult
            // other than 0 or 4, so it halts all units and sets pauseTicks to 6.
            if (ball.state == 8 || goalKickPending) {
                if (ball.restartPending && shotResult != 0 && shotResult != 4) {
                    for (int k = 0; k < units.length; k++) {
                        units[k].halt();
                    }
                    pauseTicks = 0;
                    resetNearestToBall();
                    ball.restartPending = false;
                    firstAction = true;
                    // The value 6 is what the case 1/2/4 branch below waits for. Its first pass
                    // increments pauseTicks to 7, so the ball placement there runs only once per
                    // sequence.
                    pauseTicks = 6;
                    timerRunning = false;
                    durationMs = 0L;
                    return;
                }
                if (goalKickPending) {
                    goalKickPending = false;
                    ball.state = 8;
                    ball.restartPending = true;
                    ball.deadBallKind = 4;
                    ball.side = units[ball.holder].team;
                    shotResult = 5;
                    return;
                }
                switch (ball.deadBallKind) {
                    case 1:
                    case 2:
                    case 4:
                        if (pauseTicks == 6) {
                            resetTimers();
                            ball.locked = false;
                            pauseTicks++;
                            if (keepers[ball.side == 0 ? 1 : 0].state == 1 || keepers[ball.side == 0 ? 1 : 0].state == 2) {
                                keepers[ball.side == 0 ? 1 : 0].setState((byte) 7);
                                int[] pos = new int[3];
                                System.arraycopy(keepers[ball.side == 0 ? 1 : 0].position, 0, pos, 0, pos.length);
                                // Keepers in state 1 or 2 lift the ball to height 200, while
                                // others keep it at 0. The z offset of 100 points forward for side
                                // 0 and back for side 1.
                                pos[1] = 200;
                                if (ball.side == 0) {
                                    pos[2] += 100;
                                } else {
                                    pos[2] -= 100;
                                }
                                ball.setPosition(pos);
                            } else {
                                int[] pos = new int[3];
                                System.arraycopy(keepers[ball.side == 0 ? 1 : 0].position, 0, pos, 0, pos.length);
                                pos[1] = 0;
                                if (ball.side == 0) {
                                    pos[2] += 100;
                                } else {
                                    pos[2] -= 100;
                                }
                                // On the first placement after a halt the x shift is skipped.
                                // Later placements shift right for states 10, 5 and 6 and otherwise
                                // go 100 left of the keeper.
                                if (!firstAction) {
                                    if (keepers[ball.side == 0 ? 1 : 0].state == 10 || keepers[ball.side == 0 ? 1 : 0].state == 5 || keepers[ball.side == 0 ? 1 : 0].state == 6) {
                                        pos[0] += 100;
                                    } else {
                                        pos[0] = keepers[ball.side == 0 ? 1 : 0].position[0] - 100;
                                    }
                                } else {
                                    firstAction = false;
                                }
                                ball.setPosition(pos);
                            }
                            // For periods 4 and 5 the break falls through to the return after
                            // the switch, so action 44 is not started. On the next frames
                            // pauseTicks is 7, and those periods end in the waitLimit countdown that
                            // begins actions 42 or 43.
                            if (period == 4 || period == 5) {
                                break;
                            }
                            controller.setState((byte) 44);
                            keepers[ball.side == 0 ? 1 : 0].setState((byte) 0);
                            return;
                        }
                        if (controller.state != 44) {
                            if (pauseTicks < waitLimit) {
                                pauseTicks++;
                                return;
                            }
                            if (period == 4) {
                                controller.setState((byte) 42);
                                incrementTurnCount();
                            } else if (period == 5) {
                                controller.setState((byte) 43);
                                incrementTurnCount();
                            } else {
                                controller.setState((byte) 14);
                            }
                            shotCharging = false;
                            pauseTicks = 0;
                            // The wait limit goes back to 30 for the next countdown.
                            waitLimit = 30;
                            // Side 1 sets userKeeperBall and restarts the receiver cycle from -1.
                            // Side 0 instead puts keeper 1 into state 11.
                            if (ball.side == 1) {
                                userKeeperBall = true;
                                ball.deadBallKind = 0;
                                keepers[0].setState((byte) 0);
                                aimChoice = -1;
                                cycleReceiver();
                                ball.ownerTeam = 0;
                                return;
                            }
                            userKeeperBall = false;
                            keepers[1].setState((byte) 11);
                            ball.deadBallKind = 0;
                            return;
                        }
                        // While action 44 runs, the ball is kept on the ground at height 0.
                        ball.setPosition(new int[]{ball.position[0], 0, ball.position[2]});
                        break;
                    case 3:
                        scoreGoal();
                        ball.state = 0;
                        return;
                    default:
                        break;
                }
                return;
            }
            if (ball.state == 7 || ball.state == 6) {
                // cornerPending and offsideCalled keep this from firing again while a corner or offside
                // is still underway.
                if (isOverTopGoalLine(ball.position) && !cornerPending && !offsideCalled) {
                    resetTimers();
                    shotTarget = -1;
                    ball.state = 0;
                    if (ball.isGoal()) {
                        ball.side = 0;
                        if (ball.holder != -1) {
                            shooterTeam = units[ball.holder].team;
                        } else {
                            shooterTeam = 0;
                        }
                        shooterIndex = ball.holder;
                        scoreGoal();
                    } else {
                        // For actions 42 and 43 the timers and ball state have already been
                        // reset before this return.
                        if (controller.state == 42 || controller.state == 43) {
                            return;
                        }

                        setRestart(ball.holder, ball.holder <= 9 ? 0 : 10);
                        ball.setActive(true);
                        ball.locked = false;
                        ball.flagged = false;
                        // Dead-ball kind 5 always gives a corner. Otherwise team 0's last touch gives a
                        // goal kick instead. The corner direction is 3, facing left, when x is at or
                        // left of the midline at 5100, and 2 otherwise.
                        if (ball.deadBallKind != 5) {
                            if (units[ball.holder].team == 0) {
                                goalKickPending = true;
                            } else if (ball.position[0] <= pitchSize[0] / 2) {
                                awardCorner((byte) 0, (byte) 3);
                                controller.setState((byte) 26);
                                cornerPending = true;
                            } else {
                                awardCorner((byte) 0, (byte) 2);
                                controller.setState((byte) 26);
                                cornerPending = true;
                            }
                        } else if (ball.position[0] <= pitchSize[0] / 2) {
                            awardCorner((byte) 0, (byte) 3);
                            controller.setState((byte) 26);
                            cornerPending = true;
                        } else {
                            awardCorner((byte) 0, (byte) 2);
                            controller.setState((byte) 26);
                            cornerPending = true;
                        }

                    }
                } else {
                    if (isOverBottomGoalLine(ball.position) && !cornerPending && !offsideCalled) {
                        resetTimers();
                        shotTarget = -1;
                        ball.state = 0;
                        if (ball.isGoal()) {
                            ball.side = 1;
                            if (ball.holder != -1) {
                                shooterTeam = units[ball.holder].team;
                            } else {
                                shooterTeam = 1;
                            }
                            shooterIndex = ball.holder;
                            scoreGoal();
                        } else if (controller.state != 42 && controller.state != 43) {
                            setRestart(ball.holder, ball.holder <= 9 ? 10 : 0);
                            if (ball.deadBallKind == 5) {
                                if (ball.position[0] <= pitchSize[0] / 2) {
                                    awardCorner((byte) 1, (byte) 3);
                                } else {
                                    awardCorner((byte) 1, (byte) 2);
                                }
                                controller.setState((byte) 26);
                                cornerPending = true;
                            } else if (units[ball.holder].team == 0) {
                                if (ball.position[0] <= pitchSize[0] / 2) {
                                    awardCorner((byte) 1, (byte) 3);
                                } else {
                                    awardCorner((byte) 1, (byte) 2);
                                }
                                controller.setState((byte) 26);
                                cornerPending = true;
                            } else {
                                goalKickPending = true;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Places the units for the given training state and puts the ball on the selected one.
     */
    public final void startExercise(byte state) {
        // focusIndex is set to 0 before parkPlayers, and units 0 and 1 are then reset. Actions 37
        // to 40 all start from that pair.
        focusIndex = 0;
        parkPlayers();
        units[focusIndex].setState((byte) 0);
        units[1].setState((byte) 0);
        ball.state = 0;
        attemptTaken = false;
        if (state == 37) {
            if (shotMistimed) {
                setSoftKeys(TournamentCanvas.quitLabel, TournamentCanvas.nextLabel);
            }

            units[focusIndex].setTarget(shootingSpot);
            shotMistimed = false;
            if (controller.getStep() != 42 && controller.getStep() != 43) {
                units[focusIndex].setMode((byte) 0);
            } else {
                // During actions 42 and 43 the focused unit uses mode 3 instead of 0.
                units[focusIndex].setMode((byte) 3);
            }

            ball.resetCursor();
        } else if (state == 38) {
            // Spot x values are 5100 and 5100 plus or minus units[10].offset[0], all at z = 15400
            // / 7 = 2200. They are assigned to units 10 to 12 in order.
            int[][] spots = new int[][]{{pitchSize[0] / 2, 0, pitchSize[1] / 7}, {pitchSize[0] / 2 - units[10].offset[0], 0, pitchSize[1] / 7}, {pitchSize[0] / 2 + units[10].offset[0], 0, pitchSize[1] / 7}};
            if (freeKickMissed) {
                setSoftKeys(TournamentCanvas.quitLabel, TournamentCanvas.nextLabel);
            }
            holdWindow = 300;
            aimChoice = 2;
            powerGauge = 0;
            aimGauge = gaugeRange[0] / 2;
            aimStep = 1;
            gaugeSpeed = 8;
            setRestart(10, focusIndex);
            freeKickMissed = false;
            untimedAim = true;
            units[focusIndex].setTarget(freeKickSpot);
            units[focusIndex].setState((byte) 0);
            units[focusIndex].setMode((byte) 0);
            ball.resetCursor();
            for (int k = 10; k < 13; k++) {
                units[k].setTarget(spots[k - 10]);
                units[k].setState((byte) 0);
                units[k].setMode((byte) 1);
            }
            // This is the focused unit's z in thousandths of windowScale, using integer division;
            // for example z 7700 over 15400 gives 500. windowScale must not be zero.
            windowStart = units[focusIndex].position[2] * 1000 / windowScale;
        } else if (state == 39) {
            receiverIndex = 1;
            // Actions 60 and 62 use shortPassSpot and 63 and 64 use longPassSpot. Any other action
            // leaves both targets as they were. Actions 62 and 64 also show the quit and next labels.
            if (controller.getStep() != 60 && controller.getStep() != 62) {
                if (controller.getStep() == 63 || controller.getStep() == 64) {
                    units[focusIndex].setTarget(passerSpot);
                    units[1].setTarget(longPassSpot);
                }
            } else {
                units[focusIndex].setTarget(passerSpot);
                units[1].setTarget(shortPassSpot);
            }

            if (controller.getStep() == 62 || controller.getStep() == 64) {
                setSoftKeys(TournamentCanvas.quitLabel, TournamentCanvas.nextLabel);
            }

            passPlayed = false;
        } else if (state == 40) {
            // Actions 70 and 72 use closeAttackerSpot and 73 and 74 use farAttackerSpot. For these
            // four the ball lands on unit 10 rather than the focused unit.
            if (controller.getStep() != 72 && controller.getStep() != 70) {
                if (controller.getStep() == 74 || controller.getStep() == 73) {
                    units[10].setTarget(farAttackerSpot);
                }
            } else {
                units[10].setTarget(closeAttackerSpot);
            }

            units[10].setMode((byte) 1);
            units[focusIndex].setTarget(defenderSpot);
            units[focusIndex].setMode((byte) 0);
            attemptTaken = false;
        }

        int unitIndex;
        if (state == 40) {
            if (controller.getStep() != 74 && controller.getStep() != 73 && controller.getStep() != 72 && controller.getStep() != 70) {
                unitIndex = focusIndex;
            } else {
                unitIndex = 10;
            }
        } else {
            unitIndex = focusIndex;
        }

        // Move the ball onto the selected unit.
        int[] pos = new int[3];
        ball.holder = (byte) unitIndex;
        ball.ownerTeam = units[unitIndex].team;
        System.arraycopy(units[unitIndex].position, 0, pos, 0, pos.length);
        // Facing direction 0 offsets the ball 80 back in z and direction 3 offsets it 80 left in
        // x. Other directions get no offset.
        if (units[unitIndex].direction == 0) {
            pos[2] -= 80;
        } else if (units[unitIndex].direction == 3) {
            pos[0] -= 80;
        }

        ball.setPosition(pos);
    }

    /**
     * Sets up a corner for the given team from the given side.
     */
    private void awardCorner(byte team, byte direction) {
        restartTeam = team;
        // Only direction 3 faces left.
        leftCorner = direction == 3;
        controller.setState((byte) 26);
        cornerPending = true;
    }

    /**
     * Recomputes the bar positions every 10 frames.
     */
    public final void updateTargetBars() {
        byte side = ball.ownerTeam;
        int other = side == 0 ? 1 : 0;

        // Bars move only on frames divisible by 10, so they lag the ball by up to nine frames.
        if (frameCounter % 10 == 0) {
            // With no side selected both bars follow the ball. For z from 2566 to 10266 the bar
            // is z - 2566, which stays between 0 and 7700. Below that range it is fixed at 1283,
            // and above it at 6416.
            if (side == -1) {
                if (ball.position[2] >= pitchSize[1] / 6 && ball.position[2] <= pitchSize[1] * 2 / 3) {
                    barPositions[0] = barPositions[1] = ball.position[2] - pitchSize[1] / 6;
                } else if (ball.position[2] < pitchSize[1] / 6) {
                    barPositions[0] = barPositions[1] = pitchSize[1] / 12;
                } else if (ball.position[2] > pitchSize[1] * 2 / 3) {
                    barPositions[0] = barPositions[1] = pitchSize[1] * 5 / 12;
                }
            } else if (ball.holder > -1) {
                int base = units[ball.holder].position[2] - units[ball.holder].size[1] - units[ball.holder].bounds[1] / 2;
                if (side == 1) {
                    // The selected unit's bar sits above its body by its size and half its bounds.
                    // Side 1 adds a further 1500. A bias of exactly 1000 is not added here;
                    // instead it steps the other bar in 1000 increments below.
                    barPositions[side] = base + 1500;
                } else if (bias != 1000) {
                    barPositions[side] = base + bias;
                } else {
                    barPositions[side] = base;
                }

                if (other == 1) {
                    // Example with z = 10000 on the 15400 board: z exceeds 8983, so the other bar
                    // is 10000 - 7700 = 2300. At z of 1283 or less it is 0, and otherwise 1283.
                    if (pitchSize[1] * 7 / 12 < ball.position[2]) {
                        barPositions[other] = ball.position[2] - pitchSize[1] / 2;
                    } else if (ball.position[2] <= pitchSize[1] / 12) {
                        barPositions[other] = 0;
                    } else {
                        barPositions[other] = pitchSize[1] / 12;
                    }
                } else if (other == 0) {
                    // Thresholds here are 6416 (5/12), 14116 (11/12) and 5133 (1/3). In stepping
                    // mode the bar grows by 1000 while it is below 4133 and then jumps to the
                    // ball.
                    if (barPositions[other] <= ball.position[2] || ball.position[2] >= pitchSize[1] * 5 / 12) {
                        if (ball.position[2] >= pitchSize[1] * 11 / 12) {
                            barPositions[other] = pitchSize[1] / 2;
                        } else {
                            barPositions[other] = pitchSize[1] / 3;
                        }
                    } else if (bias == 1000) {
                        if (barPositions[other] < pitchSize[1] / 3 - bias) {
                            barPositions[other] += bias;
                        } else {
                            barPositions[other] = ball.position[2];
                        }
                    } else {
                        barPositions[other] = ball.position[2];
                    }
                }

                // Only the selected side's bar is clamped, to between 1283 and 6417. The other bar
                // keeps whatever was computed above.
                barPositions[side] = Math.max(pitchSize[1] / 12, barPositions[side]);
                barPositions[side] = Math.min(pitchSize[1] / 2 - pitchSize[1] / 12, barPositions[side]);
            }
        }
    }

    /**
     * Rolls the foul and booking chances for the given unit and reports its booking.
     */
    private void rollFoul(int tackler) {
        if (foulsDisabled) {
            return;
        }
        // The booking roll is made only when the foul roll fails. A fouling unit that is ready
        // has the foul called, while one that is not ready is only seen fouling.
        if (foulChance >= TournamentCanvas.randomInt(100)) {
            if (units[tackler].isReady()) {
                foulCalled = true;
                foulPending = true;
            } else {
                foulSeen = true;
            }
        } else if (bookingChance >= TournamentCanvas.randomInt(100)) {
            units[tackler].booked = true;
            foulPending = true;
            foulCalled = true;
        }
        // Only units 0 to 9 report a booking. For example, a stat of 1207 reports 1207 % 100 - 1 =
        // 6.
        if (tackler <= 9) {
            TournamentCanvas.setBooking(units[tackler].getStat(0) % 100 - 1, units[tackler].getBooking());
        }
    }

    /**
     * Shorthand for {@link #findUserPlayer(boolean, int[], boolean, int)} with a range of 2300.
     */
    private boolean findTarget(boolean nearest, int[] slope, boolean setFocus) {
        return findUserPlayer(nearest, slope, setFocus, 2300);
    }

    /**
     * Picks the closest unit within range, or when nearest is false the farthest one inside
     * a fixed distance band, and stores its index as focus or receiver.
     */
    private boolean findUserPlayer(boolean nearest, int[] slope, boolean setFocus, int range) {
        int bestIndex = -1;
        boolean found = false;
        if (ball.holder != -1) {
            // A nearest search starts from the maximum int so the first hit always wins. A
            // farthest search starts from 0.
            int bestDist = nearest ? Integer.MAX_VALUE : 0;
            // Only units 0 to 9 are candidates. The holder and units marked out are
            // skipped.
            for (int i = 0; i < 10; i++) {
                if (ball.holder != i && !units[i].disabled) {
                    int dist = candidateDistance(units[ball.holder].position, units[i].position, units[ball.holder].direction, slope, nearest);
                    if (nearest) {
                        // The distance is compared with range squared. With the default range of
                        // 2300 the limit is 5,290,000.
                        if (dist - bestDist < 0 && dist < range * range) {
                            found = true;
                            bestDist = dist;
                            bestIndex = i;
                        }
                    } else if (dist - bestDist > 0 && dist < 20250000 && dist > 9000000) {
                        found = true;
                        bestDist = dist;
                        bestIndex = i;
                    }
                }
            }
            // When nothing qualifies, -1 is written into focusIndex or receiverIndex and replaces
            // the old value. Neither index changes when no unit holds the ball.
            if (setFocus) {
                focusIndex = bestIndex;
            } else {
                receiverIndex = bestIndex;
            }
        }
        return found;
    }

    /**
     * Gives the tackler the ball and marks the carrier as tackled.
     */
    private void winTackle(Unit tackler, Unit carrier, int tacklerIndex) {
        // Possession changes before the carrier's state becomes 26 and its counter rises.
        takePossession(tackler, carrier, tacklerIndex);
        carrier.setState((byte) 26);
        carrier.counter++;
    }

    /**
     * Checks position and chance for a tackle on the carrier.
     */
    private boolean tryTackle(Unit tackler, Unit carrier, int tacklerIndex, int unitIndex, boolean sliding) {
        foulTackle = false;
        int roll = TournamentCanvas.randomInt(100);
        int foulPercent = 0;
        int margin = 350;
        int chance;
        if (sliding) {
            // The carrier's stat is halved with integer division before the subtraction, and the
            // cast truncates. For example, tackler 60 and carrier 50 give 40 + 35 * 0.7 = 64.5,
            // which becomes 64 sliding; the standing formula gives 44.
            chance = (int) (40.0 + (tackler.getStat(10) - carrier.getStat(10) / 2) * 0.7);
            foulPercent = slideFoulChance;
            margin = 275;
        } else {
            chance = (int) (20.0 + (tackler.getStat(10) - carrier.getStat(10) / 2) * 0.7);
        }

        // Each direction the carrier faces checks a different axis. Directions 0 and 1 use z and
        // 2 and 3 use x. A tackler more than margin behind the carrier cannot win the ball. A
        // tackler facing the opposite way (head-on) always wins it, and anyone else must beat
        // the roll.
        if (carrier.direction == 0) {
            if (tackler.position[2] > carrier.position[2] + margin) {
                // Only a sliding attempt sets foulPercent. A standing attempt, or a
                // slideFoulChance of 0, can never give a foul.
                if (foulPercent != 0) {
                    rollFoul(unitIndex);
                    foulTackle = true;
                }
            } else if (tackler.direction == 1) {
                winTackle(tackler, carrier, tacklerIndex);
                return true;
            } else if (chance > roll) {
                winTackle(tackler, carrier, tacklerIndex);
                return true;
            } else if (foulPercent != 0 && foulPercent >= TournamentCanvas.randomInt(100)) {
                foulTackle = true;
            }
        } else if (carrier.direction == 1) {
            if (tackler.position[2] < carrier.position[2] - margin) {
                if (foulPercent != 0) {
                    rollFoul(unitIndex);
                    foulTackle = true;
                }
            } else if (tackler.direction == 0) {
                winTackle(tackler, carrier, tacklerIndex);
                return true;
            } else if (chance > roll) {
                winTackle(tackler, carrier, tacklerIndex);
                return true;
            } else if (foulPercent != 0 && foulPercent >= TournamentCanvas.randomInt(100)) {
                foulTackle = true;
            }
        } else if (carrier.direction == 2) {
            if (tackler.position[0] < carrier.position[0] - margin) {
                if (foulPercent != 0) {
                    rollFoul(unitIndex);
                    foulTackle = true;
                }
            } else if (tackler.direction == 3) {
                winTackle(tackler, carrier, tacklerIndex);
                return true;
            } else if (chance > roll) {
                winTackle(tackler, carrier, tacklerIndex);
                return true;
            } else if (foulPercent != 0 && foulPercent >= TournamentCanvas.randomInt(100)) {
                foulTackle = true;
            }
        } else if (tackler.position[0] > carrier.position[0] + margin) {
            if (foulPercent != 0) {
                rollFoul(unitIndex);
                foulTackle = true;
            }
        } else if (tackler.direction == 2) {
            winTackle(tackler, carrier, tacklerIndex);
            return true;
        } else if (chance > roll) {
            winTackle(tackler, carrier, tacklerIndex);
            return true;
        } else if (foulPercent != 0 && foulPercent >= TournamentCanvas.randomInt(100)) {
            foulTackle = true;
        }

        // foulTackle is cleared at the start of each call, so only a foul in this attempt
        // marks the carrier and sets the restart here.
        if (foulTackle) {
            carrier.setState((byte) 26);
            carrier.counter++;
            setRestart(unitIndex, ball.holder);
        }

        return false;
    }

    private void selectNearestUnit() {
        int bestDist = Integer.MAX_VALUE;
        int[] from = {0,0,0};
        // Ball states 6 and 7 measure from the ball, and other states from the origin. Only
        // indices 0-9 other than lastSelected count, and focusIndex is kept when none qualifies.
        if (ball.state==7 || ball.state==6) {
            from = ball.position;
        }
        for (int i = 0; i < 10; ++i) {
            if (!units[i].disabled) {
                if (this.lastSelected != i) {
                    int dist = ball.distanceSquared(from, units[i].position);
                    if (dist - bestDist < 0) {
                        bestDist = dist;
                        this.focusIndex = i;
                    }
                }
            }
        }
    }

    // Checked every 10th frame while a unit holds the ball
    private boolean shouldSwitchPlayer() { 
        if (BattleScreen.frameCounter % 10 == 0) { 
            if (this.focusIndex != -1 
                    && ball.state == 6) {
                    
                // Operator precedence makes this "the holder is at least 750 ahead of the focus
                // unit on axis 2" or "team 1 owns the ball and the sideways gap is at least
                // 750". The sideways test never applies while team 0 owns the ball.
                if(units[ball.holder].position[2] - units[focusIndex].position[2] >= 750 || ball.ownerTeam == 1 && Math.abs(units[ball.holder].position[0] - units[focusIndex].position[0] ) >= 750) {
                    return true;
                }
            } 
        }
        return false;
    }

    private int findTarget(int team, int[] pos, int minDist, int recurLevel) {
        // The radius is squared here because searchTarget compares squared distances. A radius of
        // 100 becomes 10000 and excludes every unit within 100 of pos. Even with 0, a unit
        // standing exactly on pos is excluded by the strict comparison.
        return searchTarget(team, pos, minDist * minDist, recurLevel);
    }

    // Nearest active unit of the team farther than prevDist (squared); each recursion level skips one more
    private int searchTarget(int team, int[] pos, int prevDist, int recurLevel) {
        // 15400 squared is 237,160,000, which fits in an int. A unit a full board length or more
        // away is never returned.
        int minDist = BattleScreen.pitchSize[1]*BattleScreen.pitchSize[1], bestSlot = -1;      
        int i=0;
        for (; i<units.length; ++i) {
            if (!units[i].disabled && units[i].team == team) {
                int dist = ball.distanceSquared(units[i].position, pos);
                if (dist < minDist && dist>prevDist) {
                    minDist = dist;
                    bestSlot = i;
                }
            }
        }       
        // Each recursion passes the nearest distance found as the new lower bound, so recurLevel 1
        // yields the second nearest unit. Units tied with that distance are skipped because the
        // bound is strict. When nothing is found the bound becomes the board limit, and deeper
        // levels return -1.
        return recurLevel > 0 ? searchTarget(team, pos, minDist, recurLevel - 1) : bestSlot;
    } 

    private void vibrateDevice() { 
        // The device vibrates for 500 ms, and only when the canvas has vibration turned on.
        if(((TournamentCanvas) super.canvas).vibrationEnabled) {
            Display.getDisplay(super.canvas.midlet).vibrate(500); 
        }
    }

    private void parkPlayers() {
        int[] spot = {0,5000,20000};
        // Units 1-19 are lined up at x 0, y 5000, and z 21000 to 39000 in steps of 1000. spot[2]
        // grows before each call, and unit 0 is left where it is.
        for (int i = 1; i < units.length; ++i) {        
            spot[2] +=1000;
            units[i].setPosition(spot);
        }
    }

    public final void tick() {
        ballAtRest = ball.isFree();
        if (!this.paused && controller.state != 41) { 
            if (!this.showingSubstitutions) {
                if (controller.state == 38) {
                    this.updateAimStep();                
                }
                if (controller.state == 1) { 
                    this.setSoftKeys(null, super.rightKeyLabel);
                } else if (controller.state == 11) {
                    this.setSoftKeys(TournamentCanvas.menuLabel, null);
                } else if  (!(controller.state == 38 || controller.state == 39 || controller.state == 37 || controller.state == 40)) {
                    this.setSoftKeys(TournamentCanvas.menuLabel, super.rightKeyLabel);
                }
                if (controller.state == 14) {
                    if (this.userKeeperBall) {
                        ++this.distributionTicks;
                        if (this.distributionTicks > 100) {
                            this.distributionTicks = 0;
                            // With userKeeperBall set, a -5 press and release is injected every 101
                            // frames.
                            this.keyPressed(new int[] {-5});
                            this.keyReleased(new int[] {-5});
                        }
                    } else if (this.distributionTicks < 2) {
                        ++this.distributionTicks;
                    } else { 
                        // Both outcomes have the keeper opposite ball.side distribute the ball.
                        // keeperThrew records whether that keeper had reached state 12 after the
                        // two-frame wait.
                        if (this.keepers[ball.side == 0 ? 1 : 0].state == 12) { 
                            this.distributionTicks = 0;
                            keeperThrew = true;
                            distributeBall(ball.side == 0 ? 1 : 0, -1);
                            this.playSound((byte) 3, false);
                            ball.setActive(false);
                            this.keepers[0].reset();
                            this.keepers[1].reset();
                            this.shotTarget = -1;
                        } else if (this.distributionTicks < 2) {
                            ++this.distributionTicks;
                        } else {
                            this.distributionTicks = 0;
                            keeperThrew = false;
                            this.distributeBall(ball.side == 0 ? 1 : 0, -1);
                            this.keepers[0].reset();
                            this.keepers[1].reset();
                            this.playSound((byte) 3, false);
                            ball.setActive(false);
                            this.shotTarget = -1;
                        }
                    }
                }
                if (controller.state == 11) {
                    if (ball.state == 6) {
                        ball.ownerTeam = units[ball.holder].team;
                    }
                    // A held unit is released at once when its waitTicks is 0, and otherwise after
                    // counting up to 9. While it is in any of the listed states it stays held
                    // without counting.
                    if (this.kickerIndex != -1 && units[this.kickerIndex].getState() != 26 && units[this.kickerIndex].getState() != 22 && units[this.kickerIndex].getState() != 29&& units[this.kickerIndex].getState() != 3 && units[this.kickerIndex].getState() != 4 && units[this.kickerIndex].getState() != 19){
                        if (units[this.kickerIndex].waitTicks != 0 && units[this.kickerIndex].waitTicks <= 8) {
                            units[this.kickerIndex].waitTicks = units[this.kickerIndex].waitTicks + 1;
                        } else {
                            units[this.kickerIndex].waitTicks = 0;
                            units[this.kickerIndex].setState((byte)0);
                            this.kickerIndex = -1;
                        }
                    }
                    if (ball.ownerTeam == 0 && ball.state == 6) {
                        // Holding the key for 350 ms or more switches from the {3,1} scan to the
                        // {1,2} scan. noReceiver is true only when neither scan reports a result.
                        if (controller.keyHeld && System.currentTimeMillis() - this.startTime >= 350) {
                            hasLongReceiver = findTarget(false, new int[] {1,2}, false);
                            hasShortReceiver = false;    
                        } else {
                            hasShortReceiver = findTarget(true, new int[] {3,1}, false);
                        }
                        if (hasLongReceiver || hasShortReceiver) {
                            this.noReceiver = false;                        
                        } else {
                            this.noReceiver = true;
                        }                        
                    } else if (ball.ownerTeam == -1 && ball.state == 7) {
                        this.noReceiver = true;
                        this.tackleWon=false;
                        this.lastTackler = -1;
                    } else if (!this.noReceiver) {
                        this.noReceiver = true;
                    }                    
                    if (ball.state == 2) {
                        // The hit box is twice unit 0's width, so each half-width test compares
                        // against units[0].size[0]. The height limit multiplies before dividing,
                        // so a height of 100 gives 80.
                        int hitWidth = units[0].size[0] * 2;
                        for (int i=0; i<units.length; ++i) {
                            if (i != shooterIndex) {
                                if (units[i].getState()!=3 && units[i].getState() != 4 && units[i].getState() != 19 && units[i].getState() != 28) {
                                    if (Math.abs(ball.position[0] - units[i].position[0])<=hitWidth/2 && ball.position[1] <= units[i].size[1] * 4 / 5 && Math.abs(ball.position[2] - units[i].position[2])<=hitWidth/2) {
                                        this.keepers[0].reset();
                                        this.keepers[1].reset();   
                                        resetTimers();
                                        if (units[shooterIndex].goalDirection == 1) {
                                            kickBall(true, (byte) 1, 350, true);
                                            units[shooterIndex].setState((byte) 0);
                                        } else {
                                            kickBall(true, (byte) 0, 350, true);
                                            units[shooterIndex].setState((byte) 0);
                                        }
                                        // Only the first unit hit is handled. The break stops the
                                        // scan once shooterIndex has been set to
                                        // kickerIndex.
                                        shooterIndex = this.kickerIndex;
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    if (ball.isFree()) {
                        resetPress();
                        refreshSelection();
                    }
                    if (ball.state == 7) { 
                        int d = Integer.MAX_VALUE, i;
                        for (i = 0; i < units.length; ++i) {
                            if (!units[i].disabled) {                                                       
                                int t = ball.distanceSquared(units[i].position, ball.position);
                                if (i!= takerIndex) {
                                    // The running minimum restarts at index 10, so indices 0-9 and
                                    // 10-19 each get their own nearest unit, kept in
                                    // nearestToBall[0] and nearestToBall[1].
                                    if (i == 10) d = Integer.MAX_VALUE;
                                    if ((t-d)<0) {
                                        if (i<10) {
                                            this.nearestToBall[0] = i;
                                        } else  if (i != this.kickerIndex && i != this.shooterIndex){                                    
                                            this.nearestToBall[1] = i;
                                            units[nearestToBall[1]].waitTicks = 0;
                                        }
                                        d = t;
                                    }
                                    // A pickup needs the ball within 150 of the unit (22500
                                    // squared) and at a height of 50 or lower. nearCount is
                                    // cleared only on a pickup, so from the third near contact on,
                                    // waitTicks is forced to 0 and the pickup cannot be delayed
                                    // further.
                                    if (t<=150*150 && units[i].getState() != 9 && units[i].getState() 
                                            != 10 && units[i].getState() != 17 && ball.position[1] <= 50) {
                                        this.nearCount++;
                                        if (this.nearCount>2) {
                                            units[i].waitTicks = 0;
                                        }
                                        if (units[i].waitTicks == 0) {
                                            // On a pickup every unit heads back to home and state
                                            // 26 is cleared before the new holder is set. The
                                            // break ends the scan, so only one unit takes the
                                            // ball per frame.
                                            for (int k=0; k<units.length; ++k) {
                                                units[k].setTarget(units[k].homePosition);
                                                if (units[k].getState() == 26) {
                                                    units[k].setState((byte) 0);
                                                }
                                            }
                                            this.nearCount = 0;
                                            ball.holder = (byte)i;                                            
                                            ball.ownerTeam = units[i].team;
                                            ball.state = 6;                                                                                       
                                            if (this.kickerIndex!=-1) {
                                                units[this.kickerIndex].setState((byte) 0);
                                            } else {
                                                if ((t = findTarget(0, ball.position, 0, 0)) != -1) {
                                                    this.focusIndex=t;
                                                }
                                            }
                                            ball.shotActive = false;
                                            ball.bouncing=false;
                                            ballFlight.mode = 1;
                                            ball.setActive(true);
                                            refreshSelection();
                                            break;                                                         
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (this.switchToNearest) { 
                        selectNearestUnit();
                        if (units[focusIndex].getState()!=26 && units[focusIndex].getState()!=30 && units[focusIndex].getState()!=31) {
                            units[this.focusIndex].setState((byte) 0);
                        }  
                        this.switchToNearest = false;
                    }
                    if (this.switchPending || this.shouldSwitchPlayer()) {
                        if (!findUserPlayer(true, new int[]{5,1}, true, 3000)) {
                            selectNearestUnit();
                        }
                        // If the new choice landed on lastSelected, the nearest team 0 unit
                        // more than 100 away from it is taken instead.
                        if (this.lastSelected==this.focusIndex && this.lastSelected!=-1) {
                            this.focusIndex = findTarget(0, units[this.lastSelected].position, 100, 0);
                        }                        
                        if (units[focusIndex].getState()!=26 && units[focusIndex].getState()!=30 && units[focusIndex].getState()!=31) {
                            units[this.focusIndex].setState((byte) 0);
                        }                        
                        this.switchPending = false;
                    }
                    // playerBusy ends true only when some unit is in one of these states, because
                    // each non-matching index clears it and a match breaks out. takerReturning then
                    // follows it.
                    for (int i=0; i<units.length; ++i) {
                        if (units[i].getState() == 29 || units[i].getState() == 22 || units[i].getState() == 26 || 
                                units[i].getState() == 3 || units[i].getState() == 4 || units[i].getState() == 19) {
                            this.takerReturning = true;
                            this.playerBusy = true;
                            break;
                        }
                        this.playerBusy=false;
                    }
                    if (!playerBusy) {
                        this.takerReturning = false;
                    }
                    if (ball.state == 0 || ball.state == 6 || ball.state == 7) {
                        int i, k, 
                            currentRow = ball.position[2] / (BattleScreen.pitchSize[1] / 6); 
                        if (this.presserIndex != -1 && ball.holder != -1) {
                            units[this.presserIndex].carrierHeading = units[ball.holder].heading;
                        }  
                        if (ball.state == 6 && ball.ownerTeam != -1) {
                            if (this.lastTackler!=-1) {
                                this.kickReady = false;
                                if (isTackleOver(this.lastTackler)) {
                                    this.lastTackler=-1;
                                }
                            }
                            this.tackleWon = false;
                        }
                        for (i = 0; i < units.length; ++i) {    
                           if (!this.escorting) {
                                updatePlayer(i, currentRow);
                            } else {
                                // -10200 / 10 + 10200 / 20 = -510. Once the first escort is at or
                                // left of x -510, the camera follows the second one.
                                if (units[escortPair[0]].position[0] <= -BattleScreen.pitchSize[0] / 10 + BattleScreen.pitchSize[0] / 20) {
                                    this.getViewport().focusOn(units[escortPair[1]].position, true);
                                } else {
                                    this.getViewport().focusOn(units[escortPair[0]].position, true);
                                }
                                if (escortPair[0] == i) {
                                    units[escortPair[0]].moveToward(ball.position);
                                } else if (escortPair[1] == i) {
                                    units[escortPair[1]].moveToward(ball.position);                                           
                                }
                                // The escort ends when the second unit reaches x 1020 (10200 /
                                // 10). All units are then reset and play returns to state 11.
                                if (units[escortPair[1]].position[0] >= BattleScreen.pitchSize[0] / 10) { 
                                    for (k = 0; k < units.length; ++k) {
                                        units[k].reset();
                                    }
                                    this.sortPlayers();
                                    this.refreshSelection();
                                    this.escorting = false;             
                                    controller.setState((byte) 11);
                                }
                           }
                            // A free ball in state 0 goes to the first unit, in index order,
                            // that overlaps it. The capturing unit's attachTo first runs on the
                            // next frame, since the else branch is skipped on the capture pass.
                            if (ball.ownerTeam == -1 && ball.state == 0 && this.overlaps(new int[]{units[i].radius,units[i].radius}, ball.size, units[i].position, ball.position)) {
                                ball.holder = (byte) i;
                                ball.ownerTeam = units[i].team;
                                ball.state = 6;                   
                            } else if (i == ball.holder) {
                                ball.attachTo(units[i].position, units[i].heading, units[i].getState());                       
                            }  
                        }  
                        if (ball.state == 6) {
                            ball.ownerTeam = units[ball.holder].team;
                            
                            // Only team 1 passes on its own, and only while the holder is in state
                            // 0 or 1.
                            if(ball.ownerTeam==1 && ((units[ball.holder].getState()== 0) || (units[ball.holder].getState() == 1))) {
                                tryAiPass();
                            }
                        }
                    }
                    for (int i=0; i<keepers.length; ++i) {
                        this.keepers[i].keepGoal(ball.shotActive);
                    }
                    if (ball.isFree()) {
                        this.keepers[ball.side == 0 ? 1 : 0].facingShot = false;
                    } 
                    checkRoundEnd();
                   this.updateTargetBars();                                
                } else if (controller.state == 13) {
                   // The sound plays on the first frame, and the pass completes 20 frames later.
                   // The holder then goes to state 9, the receiver to 10 and the ball to state
                   // 7.
                   if (this.kickOffTicks==0) {
                       playSound((byte) 6, false); 
                       this.kickOffTicks++;
                   } else if(this.kickOffTicks >= 20) {
                       shotTarget=-1;
                       units[this.ball.holder].setState((byte) 9);
                       ball.state = 7;
                       units[this.ball.receiver].setState((byte) 10);
                       controller.setState((byte) 11);
                       this.kickOffTicks=0;                     
                       this.playSound((byte) 3, false);                    
                   } else {
                       this.kickOffTicks++;
                   }
                } else if (controller.state == 21 || controller.state == 42 || controller.state == 43) {
                    if (controller.state == 42 || controller.state == 43) {
                        switch(controller.getStep()) {
                            case 33: 
                                if (((TournamentCanvas) super.canvas).currentRow()[0]==0) {
                                    runShootOutKick((byte) 0);                        
                                } else {
                                    runShootOutKick((byte) 1); 
                                }
                            break;
                            case 34: 
                                if (((TournamentCanvas) super.canvas).currentRow()[1]==0) {
                                    runShootOutKick((byte) 0);                        
                                } else {
                                    runShootOutKick((byte) 1); 
                                }
                            break;
                            case 35: 
                                checkWinner();
                            break;
                        }
                    }
                    this.updateAimStep();
                } else if (controller.state == 20 || controller.state == 28) {
                    if (this.getTaker().team == 0) {
                        
                        if (this.aimChoice == 2) {
                            // Indices of 20 and above name keepers rather than units, because
                            // updateCamera reads keepers[aimedIndex - 20]. Inside this branch the
                            // team is 0, so the value is 21, which is keepers[1].
                            this.aimedIndex = 20 + (this.getTaker().team + 1) % 2;                            
                        } else {
                            this.aimedIndex = this.receiverIndex;
                        }
                        this.noReceiver = false;
                        this.updateAimStep();
                    } else if (controller.state!=28) {
                        this.aimStep=-1;
                        this.getTaker().approach(ball.position);
                        if (this.getTaker().hasReached(ball.position)) {
                            if (this.shotOption == 3) {
                                this.playPass(getTakerIndex(), findTarget(this.getTaker().team, this.getTaker().position, 0,0), false, false); 
                            } else {
                                // The larger scaleFactor is, the more often shotOffTarget is cleared.
                                if(this.scaleFactor >= TournamentCanvas.randomInt(100)) {
                                    this.shotOffTarget = false;
                                } else {
                                    this.shotOffTarget = true;
                                }
                                this.loftedShot = true;
                                this.getTaker().setState((byte) 3);   
                            }
                            controller.setState((byte) 11);
                        }  
                    } else {
                        this.updateAimStep();
                    }
                } else if (controller.state == 27) {
                    // throwStage counts 1, 2, 3 and resolves on 3. A value of 0 is left unchanged
                    // here.
                    if (this.throwStage==3) {
                        this.passToReceiver(false);
                        this.throwStage=0;
                    } else if (this.throwStage!=0) {
                        ++this.throwStage;         
                    }
                } else if (controller.state == 35) {
                    ++this.throwInWait;
                    if (this.throwInWait >=200) {
                        this.takeThrowIn();
                    }
                } else if (controller.state == 39) {
                    // A restart needs step 62 or 64 and passPlayed. It also needs either more than 60
                    // frames or unit 1 in state 15 or 16. The hint banner is skipped while a shot
                    // is active.
                    if ( (controller.getStep()==62 || controller.getStep()==64) && this.passPlayed && (BattleScreen.frameCounter > 60 ||  this.units[1].getState() == 15 || this.units[1].getState() == 16)) {
                        if (!this.ball.shotActive) {
                            this.setSoftKeys(null, TournamentCanvas.skipLabel);
                            this.controller.clearKeys();
                        }
                        this.startExercise((byte) 39);
                    }        
                }  else if (controller.state == 40) {
                     // The exercise restarts only from frame 25, but updateTackle runs on
                     // every frame once the attempt is taken.
                     if ((controller.getStep()==72 || controller.getStep()==74) && this.attemptTaken) {
                         if (BattleScreen.frameCounter >= 25) {
                            this.controller.clearKeys();
                            this.setSoftKeys(null, TournamentCanvas.skipLabel);
                            this.startExercise((byte) 40);
                        }
                        this.updateTackle(this.focusIndex);
                    }      
                }
                this.updateBall(); 
                if (offenderIndex != -1 && ball.isFree()) {
                    ball.state = 0;
                    ballFlight.mode = 0;
                    this.deselectOthers(-1);
                }
                this.pitchRenderer.update();
                if (controller.state == 29) {
                    this.stepWalkOn();
                }
                controller.update();
                updateCamera();
                this.updateArrows();  
                // Substitutions are applied only in these states, and not while switchFormation is set.
                if ((controller.state == 30 || controller.state == 28 || 
                        controller.state == 20 || controller.state == 24 || controller.state == 27 ||
                        controller.state == 21 || controller.state == 14) && !this.switchFormation) {
                   this.applySubstitutions();
                } 
            } else if (substitutionTicks == 0) {
                running=false;
                substitutionTicks++;
            } else if (substitutionTicks <=60) {
                substitutionTicks++;
            } else {
                 showingSubstitutions=false;
                 substitutionTicks=0;
                 running=true;
            }
        } 
        // frameCounter is static and advances even while paused or in state 41, so frame-based
        // gates keep moving then.
        ++frameCounter;
    }

    /**
     * This runs once per roundEnded flag and clears the flag first, so the round setup and state 4
     * are not repeated on the next frame.
     */
    private void checkRoundEnd() {
        if (this.roundEnded) {
            this.roundEnded = false;
            this.moveQueued = false;
            resetTimers();
            ball.state = 0;
            // windowStart is per mille of windowScale. For example, z 4620 with a length of
            // 9240 gives 500. Multiplying first keeps the fraction from truncating to 0.
            this.windowStart = getTaker().position[2] * 1000 / windowScale;
            prepareRound();
            deselectOthers(-1);
            controller.setState((byte) 4);
            playSound((byte) 6, false);
        }
    }

    private boolean findForwardTarget(int first) { 
        // The pick is stored in cpuReceiverIndex. Only units ahead of the holder (larger z)
        // count. The larger offsideCheckChance is, the more often checkOffside is tried first, and
        // the unit is chosen only when that call returns false.
        for (int candidate = first; candidate < units.length; ++candidate) {  
            if (!units[candidate].disabled && (units[ball.holder].position[2] - units[candidate].position[2]<0)) {                
                if ((ball.distanceSquared(units[ball.holder].position, units[candidate].position) < 4500*4500) && this.isPositionFree(units[candidate].position)) {                    
                    boolean offside = false;
                    if ((offsideCheckChance>=TournamentCanvas.randomInt(100))) {
                        offside=this.checkOffside(units[candidate], candidate, true);
                    }
                    if (!offside) {
                        this.cpuReceiverIndex = candidate;
                        return true;
                    }
                }
                // A rejected candidate ahead of the holder sets the field to -1. When no active
                // unit is ahead, the field keeps its old value, which tryAiPass checks before the
                // backup search.
                this.cpuReceiverIndex = -1;
            }
        }
        return false;
    }

    private boolean findBackupTarget() {
        // Backup receivers come from indices 10-19. They must be level with or behind the holder,
        // within 2300, and have no unit 0-9 inside 500.
        for (int candidate = 10; candidate < units.length; ++candidate) {  
            if (!units[candidate].disabled && (units[ball.holder].position[2] - units[candidate].position[2]>=0) && (ball.distanceSquared(units[ball.holder].position, units[candidate].position) < 2300*2300) && this.isPositionFree(units[candidate].position)){   
                this.cpuReceiverIndex = candidate; 
                return true;
            }
        }
        return false;
    }

    private boolean isPositionFree(int[] position) {
        // Only indices 0-9 count as blockers. The limit is 500 squared, which is 250,000.
        for (int i = 0; i< 10; ++i) {
            if (!units[i].disabled && ball.distanceSquared(position, units[i].position) <= 500*500) {
                return false;
            }
        }
        return true;
    }

    private void tryAiPass() {
        // With the holder's spot clear, a pass is tried only when randomInt(unmarkedPassOdds) returns
        // 0. When the spot is blocked, randomInt(markedPassOdds) gates it instead, and the backup
        // receiver is the fallback.
        if ((this.isPositionFree(units[ball.holder].position))){
            if (TournamentCanvas.randomInt(unmarkedPassOdds) == 0) {
                if (this.findForwardTarget(10)) {
                    this.playPass(ball.holder, this.cpuReceiverIndex, false, false);
                    units[this.ball.holder].kick();
                    return;
                }
            }
        } else if (TournamentCanvas.randomInt(markedPassOdds) == 0) {
            if (findForwardTarget(10)) {
                this.playPass(ball.holder, cpuReceiverIndex, false, false);
                units[this.ball.holder].kick();
                return;
            }
            if(cpuReceiverIndex!=-1 && findBackupTarget()) {
                this.playPass(ball.holder, cpuReceiverIndex, false, false);
                units[this.ball.holder].kick();
            }
        }
    }

    private void updateCamera() { 
        if (!(controller.state == 20 || controller.state == 21 
                    || controller.state == 28 || controller.state == 38 || controller.state == 42 || controller.state == 43)) {
            if (!(controller.state == 35 || controller.state == 14 && this.userKeeperBall)) {
                if (controller.state == 31) {
                    this.pitchRenderer.viewport.focusOn(units[0].position, true);
                } else {
                    switch (ball.state) {
                        case 0:
                        case 1:
                        case 2:
                        case 7:
                            this.cameraTarget = -1;
                            this.pitchRenderer.viewport.focusOn(ball.position, true);
                        break;
                        case 4:
                        case 5:
                            // cameraTarget caches what the camera last followed: -1 for the ball,
                            // -2 for states 4 and 5, and otherwise the holder. trackingMode and
                            // focusOn(.., false) are applied only when that value changes.
                            if (cameraTarget != -2) {
                                this.cameraTarget = -2;
                                this.pitchRenderer.viewport.trackingMode = 0;
                            }
                        break;
                        case 6:
                            if (cameraTarget!=ball.holder) {
                                this.cameraTarget=ball.holder;
                                // Following a team 0 holder also moves focusIndex to that holder.
                                if (units[ball.holder].team == 0) {
                                    this.focusIndex = ball.holder;
                                }
                                this.pitchRenderer.viewport.focusOn(units[ball.holder].position, false);
                            }
                        break;
                    }
                }
            } else {
                this.pitchRenderer.viewport.focusOn(units[this.aimedIndex].position, false);
            }
        } else {
            this.cameraTarget = -1;
            // For these aimStep values, including the -1 set while the second unit walks to the
            // ball, the camera stays on the ball.
            if ( !(this.aimStep == 20 || this.aimStep == 11|| this.aimStep == 3  || this.aimStep==21 || this.aimStep==-1)) {
                if (this.aimStep == 30) {
                    this.pitchRenderer.viewport.focusOn(keepers[getOffender().team].position, true);
                } else {
                    if (this.aimedIndex!=-1) {
                        int[] p = null;
                        if (this.aimedIndex<20) {
                            p = this.units[this.aimedIndex].position;                    
                        } else {
                            p = this.keepers[this.aimedIndex-20].position;
                        }
                        this.pitchRenderer.viewport.focusOn(p, false);
                    } else {
                        this.pitchRenderer.viewport.focusOn(ball.position, true);
                    }    
                }
            } else {
                this.pitchRenderer.viewport.focusOn(ball.position, true);
            }
        }
    }

    /* 布置一轮开始时双方车辆的站位，返回第二辆车的索引 */
    public final int setUpKickOff(byte team) {
        byte[] slots = new byte[2];

        if (team == 0) {
            slots[1] = 0;
        } else {
            slots[1] = 10;
        }
        for (int role = 1; role >= 0; role--) {
            // Role 1 searches 0–9 (team 0) or 10–19 (team 1) for the first enabled unit and writes
            // its index plus one into slots[0]. Role 0 then starts there and may run up to ten
            // places on. Example: in team 0 with units 0 and 1 disabled, role 1 picks 2, and role
            // 0 starts at 3 and picks the next enabled one.
            for (int slot = slots[role]; slot < Math.max(team == 0 ? 10 : 20, slots[role] + 10); slot++) {
                if (!units[slot].disabled) {
                    slots[0] = (byte) (slot + 1);
                    slots[role] = (byte) slot;
                    break;
                }
            }
        }

        for (int i = 0; i < units.length; i++) {
            units[i].reset();
        }
        refreshSelection();
        // Sorting happens before the kick-off spots are written, and again once they are.
        sortPlayers();

        // Both units share one z: 7800 for team 0 and 7700 otherwise. The first unit gets x 5100
        // and the second x 5400; y is left as it was.
        if (team == 0) {
            units[slots[0]].setCoordinate(0, kickOffSpots[0][0]);
            units[slots[0]].setCoordinate(1, units[slots[0]].position[1]);
            units[slots[0]].setCoordinate(2, kickOffSpots[1][1]);
            units[slots[1]].setCoordinate(0, kickOffSpots[0][1]);
            units[slots[1]].setCoordinate(1, units[slots[1]].position[1]);
            units[slots[1]].setCoordinate(2, kickOffSpots[1][1]);
        } else {
            units[slots[0]].setCoordinate(0, kickOffSpots[0][0]);
            units[slots[0]].setCoordinate(1, units[slots[0]].position[1]);
            units[slots[0]].setCoordinate(2, kickOffSpots[1][0]);
            units[slots[1]].setCoordinate(0, kickOffSpots[0][1]);
            units[slots[1]].setCoordinate(1, units[slots[1]].position[1]);
            units[slots[1]].setCoordinate(2, kickOffSpots[1][0]);
        }
        sortPlayers();

        for (int side = 0; side < 2; side++) {
            keepers[side].setState((byte) 0);
            keepers[side].setPosition(keeperSpots[side]);
        }

        // The returned unit gets state 10, which aimPass reads to set its third argument.
        units[slots[1]].setState((byte) 10);
        ball.state = 6;
        ball.attachTo(units[slots[0]].position, units[slots[0]].direction, units[slots[0]].getState());
        ball.holder = slots[0];
        ball.ownerTeam = team;
        roundStarted = false;
        return slots[1];
    }

    public final void aimPass(int receiver) {// 选择要操作的车辆
        ball.kick(units[receiver], receiver, units[receiver].getState() == 10, false);
        kickReady = false;
        kickReady = false;
    }

    public final void kickOff(byte team) {
        aimPass(setUpKickOff(team));
        faceBall();
    }

    public final void resetPlayers() {
        for (int i = 0; i < units.length; i++) {
            units[i].reset();
        }
        sortPlayers();
        refreshSelection();
    }

    /* 按 z 坐标对车辆顺序做冒泡排序，并同步每辆车记录的排序位置 */
    public final void sortPlayers() {
        // Only swapped units get orderIndex written, so zOrder and every orderIndex must already
        // agree before this runs. The order is ascending z, and units with equal z are never
        // swapped.
        for (int pass = 1; pass < zOrder.length; pass++) {
            for (int j = 0; j < zOrder.length - pass; j++) {
                if (units[zOrder[j]].position[2] > units[zOrder[j + 1]].position[2]) {
                    units[zOrder[j]].orderIndex = j + 1;
                    units[zOrder[j + 1]].orderIndex = j;

                    int temp = zOrder[j + 1];
                    zOrder[j + 1] = zOrder[j];
                    zOrder[j] = temp;
                }
            }
        }
    }

    private void distributeBall(int team, int receiver) {
        // Team 1 starts at index 10 and team 0 scans all twenty; both filter by team.
        int player = team == 0 ? 0 : 10;
        int chosen = receiver;
        if (receiver == -1) {
            // 未指定车辆时，从符合条件的车辆中随机挑选一辆
            Vector candidates = new Vector();
            for (; player < units.length; player++) {
                if (units[player].team == team) {
                    if (keepers[team].state == 12) {
                        if (units[player].formationLine == 0) {
                            candidates.addElement(new Integer(player));
                        }
                    } else if (keepers[team].state == 11) {
                        if ((units[player].formationLine == 2 || units[player].formationLine == 1) && !units[player].disabled) {
                            candidates.addElement(new Integer(player));
                        }
                    }
                }
            }
            // At least one candidate must exist, because elementAt on an empty Vector throws. Keeper
            // state 12 takes line-0 units of the team, and state 11 takes enabled units on line 1
            // or 2. Any other state leaves the list empty.
            chosen = ((Integer) candidates.elementAt(TournamentCanvas.randomInt(candidates.size()))).intValue();
            candidates.removeAllElements();
        }
        
        // The keeper opposite ball.side is marked distributed and supplies the x the unit is placed
        // at.
        keepers[ball.side == 0 ? 1 : 0].distributed = true;
        ball.state = 7;
        ball.ownerTeam = units[chosen].team;

        if (shortThrow) {
            prepareReceiver(chosen, ball.position, keepers[ball.side == 0 ? 1 : 0].position[0], false);
        } else {
            prepareReceiver(chosen, ball.position, keepers[ball.side == 0 ? 1 : 0].position[0], true);
        }

        boolean mistake = rollMistake(ball.side == 0 ? 1 : 0, units[chosen].getState(), chosen, true);
        ball.kick(units[chosen], chosen, units[chosen].getState() == 10, mistake);
        controller.setState((byte) 11);
        playSound((byte) 3, false);
    }

    private void cycleReceiver() {
        // Cycles 0, 1, 2 and back.
        aimChoice = (aimChoice + 1) % 3;
        receiverIndex = findTarget(0, ball.position, 0, aimChoice);
        aimedIndex = receiverIndex;
    }

    private void updateDirection(Unit unit, int otherOrderIndex, int bumpSide, int player) {
        // The unit faces 2 when it has the larger x of the two, else 3. In the first case neither
        // unit may be the holding one, and a unit never turns toward itself. Otherwise only a
        // unit on the ball's team turns, with the attack animation, toward the holding unit.
        if (zOrder[unit.orderIndex] != ball.holder && zOrder[otherOrderIndex] != ball.holder && zOrder[unit.orderIndex] != zOrder[otherOrderIndex]) {
            if (ball.ownerTeam == unit.team) {
                unit.playAnimation(unit.attackAnimation, unit.position[0] > units[zOrder[otherOrderIndex]].position[0] ? (byte) 2 : (byte) 3);
            } else {
                unit.playAnimation(unit.defendAnimation, unit.position[0] > units[zOrder[otherOrderIndex]].position[0] ? (byte) 2 : (byte) 3);
            }
        } else if (ball.holder == zOrder[otherOrderIndex] && ball.ownerTeam == unit.team && zOrder[unit.orderIndex] != zOrder[otherOrderIndex]) {
            unit.playAnimation(unit.attackAnimation, unit.position[0] > units[zOrder[otherOrderIndex]].position[0] ? (byte) 2 : (byte) 3);
        }

    }

    private boolean resolveOverlap(Unit unit, int otherOrderIndex, int bumpSide, int player) {
        if (ball.holder != -1) {
            int turn = 0;
            // With a holder, facing is skipped only when this unit overlaps the holding one
            // and is locked.
            if (overlaps(unit.extent, units[ball.holder].extent, unit.position, units[ball.holder].position)) {
                if (!unit.locked) {
                    turn = 1;
                }
            } else {
                turn = 1;
            }
            if (turn == 1) {
                updateDirection(unit, otherOrderIndex, bumpSide, player);
            }
        } else {
            updateDirection(unit, otherOrderIndex, bumpSide, player);
        }
        unit.markCollision(bumpSide, true);
        if (ball.holding) {
            if (zOrder[otherOrderIndex] == ball.holder) {
                // The holder is challenged only when it is the other unit, except for team 1 when
                // player equals focusIndex.
                if (ball.ownerTeam != 1 || focusIndex != player) {
                    maybeChallenge(unit, units[zOrder[otherOrderIndex]], zOrder[unit.orderIndex], player);
                }
            }
        }
        return true;
    }

    private boolean checkAhead(boolean found, Unit unit, int player) {
        int m = unit.orderIndex + 1;
        int[] probe = new int[]{unit.position[0], unit.position[1], unit.nextPosition[2]};
        for (; m < zOrder.length; m++) {
            if (units[zOrder[m]].isActive()) {
                // zOrder is sorted by ascending z, so once the z gap reaches both half-lengths
                // together no later unit can overlap, and the scan stops. Inactive units are
                // skipped without ending it. The probe uses the next z but the current x.
                if (units[zOrder[m]].position[2] - unit.nextPosition[2] >= unit.extent[1] + units[zOrder[m]].extent[1]) {
                    break;
                } else if (overlaps(unit.extent, units[zOrder[m]].extent, probe, units[zOrder[m]].position)) {
                    found = found || resolveOverlap(unit, m, 1, player);
                    break;
                }
            }
        }
        return found;
    }

    private boolean checkBehind(boolean found, Unit unit, int player) {
        int k = unit.orderIndex - 1;
        int[] probe = new int[]{unit.position[0], unit.position[1], unit.nextPosition[2]};
        for (; k >= 0; k--) {
            if (units[zOrder[k]].isActive()) {
                // Same cutoff as checkAhead, scanning toward lower z.
                if (unit.nextPosition[2] - units[zOrder[k]].position[2] >= unit.extent[1] + units[zOrder[k]].extent[1]) {
                    break;
                } else if (overlaps(unit.extent, units[zOrder[k]].extent, probe, units[zOrder[k]].position)) {
                    found = found || resolveOverlap(unit, k, 0, player);
                    break;
                }
            }
        }
        return found;
    }

    private boolean checkNeighbours(Unit unit, int player) {
        boolean found = false;
        
        int k = unit.orderIndex - 1;
        int[] probe = new int[3];

        // With neither the x nor the z flag set, the probe moves on both axes. Otherwise only x
        // advances and z stays at the current position.
        if (!unit.moveFlags[0] && !unit.moveFlags[1]) {
            probe[0] = unit.nextPosition[0];
            probe[1] = unit.position[1];
            probe[2] = unit.nextPosition[2];
        } else {
            probe[0] = unit.nextPosition[0];
            probe[1] = unit.position[1];
            probe[2] = unit.position[2];
        }

        if (unit.direction != 1) {
            for (; k >= 0; k--) {
                if (units[zOrder[k]].isActive()) {
                    if (unit.nextPosition[2] - units[zOrder[k]].position[2] >= unit.extent[1] + units[zOrder[k]].extent[1]) {
                        break;
                    } else if (overlaps(unit.extent, units[zOrder[k]].extent, probe, units[zOrder[k]].position)) {
                        found = resolveOverlap(unit, k, 2, player);
                        break;
                    }
                }
            }
        }

        if (unit.direction != 0) {
            // The ahead scan runs only if the behind scan found nothing.
            if (!found) {
                for (int m = unit.orderIndex + 1; m < zOrder.length; m++) {
                    if (units[zOrder[m]].isActive()) {
                        if (units[zOrder[m]].position[2] - unit.nextPosition[2] >= unit.extent[1] + units[zOrder[m]].extent[1]) {
                            break;
                        } else if (overlaps(unit.extent, units[zOrder[m]].extent, probe, units[zOrder[m]].position)) {
                            found = found || resolveOverlap(unit, m, 2, player);
                            break;
                        }
                    }
                }
            }
        }
        return found;
    }

    public final void stepWalkOn() {
        if (animFrame == 0) {
            for (int i = 0; i < units.length; i++) {
                units[i].startAnimation(units[i].idleAnimation);
                units[i].setState((byte) 1);
            }
            animFrame++;
        }

        // animFrame 0 sets every unit idle with state 1, then falls through to walk in the same
        // call. Calls with animFrame 1–19 walk, giving 19 walk calls in all; the twentieth call
        // resets animFrame and picks the next controller state.
        if (animFrame < 20) {
            for (int i = 0; i < units.length; i++) {
                units[i].moveToward(ball.position, 50);
            }
            animFrame++;
        } else {
            animFrame = 0;
            // Periods 4 and 5 also count a turn; every other period goes to state 30 without one.
            if (period == 4) {
                controller.setState((byte) 42);
                incrementTurnCount();
            } else if (period == 5) {
                controller.setState((byte) 43);
                incrementTurnCount();
            } else {
                controller.setState((byte) 30);
            }
        }
    }

    private void movePlayer(Unit unit, boolean moving, boolean returning, int player) {
        if (moving) {
            boolean collisionFound = false;
            if (unit.isActive()) {
                if (unit.direction == 0) {
                    // Each search runs only while collisionFound is still false, and
                    // resolveOverlap always returns true. So after the first hit the remaining
                    // searches are skipped, and at most one overlap per move gets its facing,
                    // collision mark and challenge.
                    collisionFound = collisionFound || checkBehind(collisionFound, unit, player);
                } else if (unit.direction == 1) {
                    collisionFound = collisionFound || checkAhead(collisionFound, unit, player);
                }
                collisionFound = collisionFound || checkNeighbours(unit, player);
            }
            
            if (collisionFound && zOrder[unit.orderIndex] == presserIndex && ball.holding && ball.holder != -1) {
                unit.follow(units[ball.holder].position, units[ball.holder].direction, units[ball.holder].extent);
            }

            
            boolean[] inBounds = {true, true, true};
            // next is the unit's own nextPosition array, so the clamps below rewrite where the unit
            // will move.
            int[] next = unit.nextPosition;

            // While this unit is the restart taker and is returning, no clamping applies. Once its
            // next position is inside x 151–10049 and z 1–15399, the taker's state is cleared, and
            // takerIndex -1 stops this branch from matching again.
            if (player == takerIndex && returning) {
                if (next[0] > 150 && next[0] < pitchSize[0] - 150) {
                    if (next[2] > 0 && next[2] < pitchSize[1]) {
                        takerWaiting = false;
                        takerReturning = false;
                        takingSetPiece = false;
                        takerIndex = -1;
                    }
                }
            } else if (!escorting && (ball.holder != focusIndex || ball.holder == -1)) {
                // 将车辆限制在棋盘范围内
                if (next[2] < getTopLimit(unit.direction)) {
                    inBounds[2] = false;
                    unit.halt();
                    next[2] = getTopLimit(unit.direction);
                } else if (next[2] > getBottomLimit(unit.direction)) {
                    inBounds[2] = false;
                    unit.halt();
                    next[2] = getBottomLimit(unit.direction);
                }
                if (next[0] < -Cursor.directionOffsets[unit.direction][0]) {
                    inBounds[0] = false;
                    unit.halt();
                    next[0] = -Cursor.directionOffsets[unit.direction][0];
                } else if (next[0] > pitchSize[0] - Cursor.directionOffsets[unit.direction][0]) {
                    inBounds[0] = false;
                    unit.halt();
                    next[0] = pitchSize[0] - Cursor.directionOffsets[unit.direction][0];
                }

            }
            if (collisionFound) {
                // On a collision with no x/z flag set, the first hit sets only the z flag and
                // re-sorts, and the next one clears all flags. With a flag set, a set z flag
                // clears all flags; otherwise only the x flag is set. The move itself is not
                // applied in any of these cases.
                if (!unit.moveFlags[0] && !unit.moveFlags[1]) {
                    if (!unit.moveFlags[2]) {
                        unit.setMoveFlags(false, false, true);
                        reorderPlayer(unit.orderIndex, unit.direction);
                        return;
                    } else {
                        unit.setMoveFlags(false, false, false);
                        return;
                    }
                } else {
                    if (unit.moveFlags[2]) {
                        unit.setMoveFlags(false, false, false);
                        return;
                    } else {
                        unit.setMoveFlags(true, false, false);
                        return;
                    }
                }
            } else {
                // When the unit is clear of collisions and bounds, the move is applied. If a bound
                // was hit, the flags record which axes finished.
                if (inBounds[0] && inBounds[1] && inBounds[2]) {
                    unit.applyMove();
                    // Only directions 0 and 1 re-sort (see reorderPlayer); any other direction
                    // leaves zOrder as it is.
                    reorderPlayer(unit.orderIndex, unit.direction);
                } else {
                    unit.setMoveFlags(inBounds[0], inBounds[1], inBounds[2]);
                    reorderPlayer(unit.orderIndex, unit.direction);
                }
            }
            
        } else {
            if (ball.state == 6) {
                if (ball.holder != -1) {
                    if (ball.holder != player) {
                        if (overlaps(unit.extent, units[ball.holder].extent, unit.position, units[ball.holder].position) && units[ball.holder].isActive()) {
                            if (resolveOverlap(unit, units[ball.holder].orderIndex, 2, player) && ball.holding) {
                                unit.follow(units[ball.holder].position, units[ball.holder].direction, units[ball.holder].extent);
                            }
                        }
                    }
                }
            }
            unit.setMoveFlags(false, false, false);
        }
    }

    /**
     * heading is ignored, so both sides get 844.
     */
    private int getTopShotLine(byte heading) {
        return goalAreaSize[1];
    }

    /**
     * heading is ignored, so both sides get 15400 − 844 = 14556.
     */
    private int getBottomShotLine(byte heading) {
        return pitchSize[1] - goalAreaSize[1];
    }

    /**
     * The bounds shift by the direction's offset, so z ranges from -offset to 15400 - offset.
     */
    private int getTopLimit(byte direction) {
        return -Cursor.directionOffsets[direction][2];
    }

    private int getBottomLimit(byte direction) {
        return pitchSize[1] - Cursor.directionOffsets[direction][2];
    }

    private void takePossession(Unit tackler, Unit carrier, int tacklerIndex) {
        this.tackleWon = true;
        this.ballWon = true;
        resetTimers();

        if (carrier.team == 0) {
            this.focusIndex = -1;
            this.switchPending = true;
        }
        // The previous holder is kept in tackledIndex before the tackling unit takes it over.
        tackledIndex = ball.holder;
        ball.holder = (byte) zOrder[tackler.orderIndex];
        
        ball.ownerTeam = tackler.team;
        
        tackler.takeOver(carrier.position, carrier.heading);
        
        carrier.holdTime = 0;
        
        carrier.setState((byte) 0);
        carrier.clearAutoAction();
        this.foulTackle = false;
        this.foulTackleEnded = false;
        this.presserIndex = tacklerIndex;
        this.kickReady = false;
        this.kickReady = false;
        ball.holding = false;
        // takeOver moves the unit, so the order is rebuilt before anything reads zOrder.
        sortPlayers();
        // restartPair's two entries are set and cleared together; only the first is tested.
        if (this.restartPair[0] != -1) {
            units[this.restartPair[0]].setState((byte) 0);
            units[this.restartPair[1]].setState((byte) 0);
            this.restartPair[1] = -1;
            this.restartPair[0] = -1;
        }
    }

    private void maybeChallenge(Unit tackler, Unit carrier, int tacklerIndex, int player) {
        // A challenge needs opposite teams and the other unit's state outside 5–12. This unit must
        // also lie on the side the other faces: greater z for direction 1, smaller z for 0,
        // greater x for 2, smaller x for 3.
        if (tackler.team != carrier.team && (carrier.getState() < 5 || carrier.getState() > 12) && (carrier.direction == 1 && tackler.position[2] > carrier.position[2]
                || carrier.direction == 0 && tackler.position[2] < carrier.position[2] || carrier.direction == 2 && tackler.position[0] > carrier.position[0]
                || carrier.direction == 3 && tackler.position[0] < carrier.position[0])) {
            
            int distance = ball.distanceSquared(tackler.position, carrier.position);

            if (player != focusIndex) {
                if (!userKicked && ball.state != 7) {
                    // 122500 is 350 squared, so this is a 350-unit radius. State 22 and
                    // lastTackler are set whether or not tryTackle succeeds, and tackleWon
                    // takes its result.
                    if (distance <= 122500) {
                        this.tackleWon = tryTackle(tackler, carrier, tacklerIndex, player, false);
                        tackler.setState((byte) 22);
                        lastTackler = player;
                    }
                }
            }
        }
    } 

    /* 判断两个区域在 x 与 z 方向上是否重叠 */
    private boolean overlaps(int[] extentA, int[] extentB, int[] posA, int[] posB) {
        // Extents are half-sizes in x and z. Touching counts as overlap, and y is ignored.
        if (Math.abs(posA[0] - posB[0]) <= extentA[0] + extentB[0] && Math.abs(posA[2] - posB[2]) <= extentA[1] + extentB[1]) {
            return true;
        }
        return false;
    }

    /* 把一辆车在排序中向前或向后移动，直到顺序正确 */
    private void reorderPlayer(int orderIndex, byte dir) {
        int i = orderIndex;
        // Direction 0 bubbles the unit toward lower indices while its z is smaller than its
        // neighbour's, and direction 1 toward higher. Other directions return without a change.
        if (dir == 0) {
            boolean done;
            do {
                done = false;
                if (i > 0 && units[zOrder[i]].position[2] < units[zOrder[i - 1]].position[2]) {
                    units[zOrder[i]].orderIndex = i - 1;
                    units[zOrder[i - 1]].orderIndex = i;
                    int temp = zOrder[i - 1];
                    zOrder[i - 1] = zOrder[i];
                    zOrder[i] = temp;
                    i--;
                    done = true;
                }
            } while (done);
            return;
        }
        if (dir == 1) {
            boolean done;
            do {
                done = false;
                if (i < zOrder.length - 1 && units[zOrder[i]].position[2] > units[zOrder[i + 1]].position[2]) {
                    units[zOrder[i]].orderIndex = i + 1;
                    units[zOrder[i + 1]].orderIndex = i;
                    int temp = zOrder[i + 1];
                    zOrder[i + 1] = zOrder[i];
                    zOrder[i] = temp;
                    i++;
                    done = true;
                }
            } while (done);
        }
    }

    public final Button getKeeper(int team) {
        return keepers[team];
    }

    public final Viewport getViewport() {
        return pitchRenderer.viewport;
    }

    /**
     * .重置设置
     */
    public final void resetPhase() {
        phase = 0;
    }

    /* 计算指向屏幕外目标的箭头位置与方向 */
    public final void updateArrows() {
        int target = receiverIndex;
        int[][] points = new int[2][];
        int source;
        
        if (controller.state != 20 && controller.state != 28) {
            if (controller.state == 21 || controller.state == 42 || controller.state == 43) {
                if (getTaker().team == 0) {
                    source = getTakerIndex();
                } else {
                    source = 20;
                }
            } else if (controller.state == 14 && userKeeperBall) {
                source = 20;
            } else {
                source = focusIndex;
            }
        } else if (getTaker().team == 0) {
            source = getTakerIndex();
        } else
            source = -1;
        // Indices 0–19 name units and 20–21 name keepers, with 20 being keepers[0]. Anything else
        // leaves the point null and hides that arrow.
        if (source >= 0 && source <= 19) {
            points[0] = units[source].position;
        } else if (source >= 20 && source <= 21) {
            points[0] = keepers[source - 20].position;
        }
        
        pitchRenderer.sourcePoint = points[0];
        
        if (controller.state == 20 || controller.state == 28 || ((controller.state == 35) || (controller.state == 14))) {
            target = aimedIndex;
        }
        // A target is only shown while ball.ownerTeam is 0.
        if (ball.ownerTeam == 0) {
            if (target >= 0 && target <= 19) {
                points[1] = units[target].position;
            } else if (target >= 20 && target <= 21) {
                points[1] = keepers[target - 20].position;
            }
        }
        pitchRenderer.targetPoint = points[1];

        int[] viewCentre = getViewport().position;
        for (int slot = 0; slot < points.length; slot++) {
            if (points[slot] == null) {
                arrowSlots[slot][2] = -1;
            } else {
                int[] delta = {points[slot][0] - viewCentre[0], points[slot][2] - viewCentre[2]};
                if ((delta[0] * delta[0] + delta[1] * delta[1]) < 0) {
                    arrowSlots[slot][2] = -1;
                } else {
                    // The dominant axis picks the screen edge: up (0) or down (1) when z
                    // dominates, left (3) or right (2) when x does, and equal magnitudes hide the
                    // arrow. Only the coordinate along that edge is written; the other keeps its
                    // previous value. Example: on a 240x320 canvas with scale 100 and offset (100,
                    // -400), the direction is 0 and x = 120 + 100*160/400 = 160.
                    if (Math.abs(delta[0]) < Math.abs(delta[1])) {
                        if (delta[1] < 0) {
                            arrowSlots[slot][2] = 0;
                        } else {
                            arrowSlots[slot][2] = 1;
                        }
                        arrowSlots[slot][0] = super.canvas.getWidth() / 2 + delta[0] * (super.canvas.getHeight() / 2) / Math.abs((delta[1]) * scale / 100);
                    } else if (Math.abs(delta[0]) > Math.abs(delta[1])) {
                        if (delta[0] < 0) {
                            arrowSlots[slot][2] = 3;
                        } else {
                            arrowSlots[slot][2] = 2;
                        }
                        arrowSlots[slot][1] = super.canvas.getHeight() / 2 + delta[1] * (super.canvas.getWidth()
                                 / 2) / Math.abs(delta[0] * scale / 100);
                    } else {
                        arrowSlots[slot][2] = -1;
                    }
                }
            }
        }
    }

	/**
	 * Arrows are drawn only at controller stage 11. Slot i owns frames i*3 to i*3+2, and slots 0
	 * and 1 are skipped while their hidden flag is set.
	 */
	public final void drawArrows(Graphics g) {
		if (this.controller.state == 11) {
			for (int i = 0; i < this.arrowSlots.length; ++i) {
				if (((i != 0) || (!this.pitchRenderer.sourceHidden)) && ((i != 1) || (!this.pitchRenderer.targetHidden))) {
					g.setColor(this.colors[i]);
					final int height = this.sprites[1].height;

					// Third value picks the edge. 0 is the top, below sprites[1]. 1 is the bottom,
					// above the softkey bar. 2 is the right edge, mirrored. 3 is the left edge.
					// Cases 2 and 3 share one frame and differ only by mirroring.
					switch (this.arrowSlots[i][2]) {
					case 0: {
						this.arrowSprite.setFrame(i * 3 + 1);
						this.arrowSprite.setFlipped(false);
						this.arrowSprite.setPosition(this.arrowSlots[i][0] - this.arrowSprite.width / 2, height);
						this.arrowSprite.draw(g);
						break;
					}
					case 1: {
						this.arrowSprite.setFrame(i * 3 + 0);
						this.arrowSprite.setFlipped(false);
						this.arrowSprite.setPosition(this.arrowSlots[i][0] - this.arrowSprite.width / 2,
								this.canvas.getHeight() - this.arrowSprite.height - ((TournamentCanvas) this.canvas).getFooterHeight());
						this.arrowSprite.draw(g);
						break;
					}
					case 2: {
						this.arrowSprite.setFrame(i * 3 + 2);
						this.arrowSprite.setFlipped(true);
						this.arrowSprite.setPosition(this.canvas.getWidth() - this.arrowSprite.width,
								this.arrowSlots[i][1] - this.arrowSprite.height / 2);
						this.arrowSprite.draw(g);
						break;
					}
					case 3: {
						this.arrowSprite.setFrame(i * 3 + 2);
						this.arrowSprite.setFlipped(false);
						this.arrowSprite.setPosition(0, this.arrowSlots[i][1] - this.arrowSprite.height / 2);
						this.arrowSprite.draw(g);
						break;
					}
					}
				}
			}
		}
	}

	/**
	 * Phase state machine, advanced once per call and frozen while paused. 0 builds the animation
	 * and texts. 1..999 plays the animation in. 1000+ holds for hold frames. 2000+ plays it again,
	 * then holds hold frames before cleanup.
	 */
	public final void drawSummary(final Graphics g, final byte kind, final int hold, final boolean b2) {
		final int[] currentRow = ((TournamentCanvas) this.canvas).currentRow();
		if (this.paused) {
			return;
		}
		if (this.phase == 0) {
			(this.anims = new Animation[] { new Animation("909", (byte) 0, (byte) 1, false) })[0]
					.setPosition(this.canvas.getWidth() / 2, this.canvas.getHeight() / 2);
			(this.texts = new String[5])[0] = ((TournamentCanvas) this.canvas)
					.lookupText(new StringBuffer().append("SN").append(currentRow[0]).toString());
			// A competition other than 0..2 leaves texts[1] null.
			switch (TournamentCanvas.getCompetition()) {
			case 0: {
				this.texts[1] = ((TournamentCanvas) this.canvas).lookupText("MT0");
				break;
			}
			case 1: {
				this.texts[1] = ((TournamentCanvas) this.canvas).lookupText("MT1");
				break;
			}
			case 2: {
				this.texts[1] = ((TournamentCanvas) this.canvas).lookupText("MT2");
				break;
			}
			}
			this.texts[2] = ((TournamentCanvas) this.canvas).lookupText(new StringBuffer().append("TS").append(currentRow[0]).toString());
			this.texts[3] = ((TournamentCanvas) this.canvas).lookupText(new StringBuffer().append("TS").append(currentRow[1]).toString());
			this.texts[4] = ((TournamentCanvas) this.canvas).lookupText("M30");
		} else if (this.phase > 0 && this.phase < 1000) {
			this.anims[0].advance();
			if (this.anims[0].finished) {
				// kind == 0 stops at the hold and shows the M30 text. kind == 1 skips the hold and goes
				// straight to the second playback and the score.
				if (kind == 0) {
					this.phase = 1000;
				} else if (kind == 1) {
					this.anims[0].play((byte) 1, (byte) 0, (byte) 1);
					this.phase = 2000;
				}
			}
		} else if (this.phase > 1000 && this.phase < 2000) {
			if (this.phase > 1000 + hold) {
				this.anims[0].play((byte) 1, (byte) 0, (byte) 1);
				this.phase = 2000;
			}
		} else if (this.phase > 2000) {
			// 100000 or more bypasses animation and jumps to the timed exit check.
			if (this.phase < 100000 && !this.anims[0].finished) {
				this.anims[0].advance();
			} else if (this.phase > 2000 + hold) {
				TournamentCanvas.clearArray(this.texts);
				this.texts = null;
				TournamentCanvas.destroyAll(this.anims);
				this.anims = null;
				this.phase = 0;
				this.controller.complete();
				return;
			}
		}
		// Runs after the branches, so phase 0 becomes 1 and a set to 1000 or 2000 is first seen
		// one above it.
		++this.phase;
		this.anims[0].draw(g);
		if (this.phase > 1000) {
			String text = this.texts[0];
			if (this.phase > 2000) {
				text = this.texts[1];
				if (this.anims[0].finished) {
					g.setColor(16739223);
					g.drawLine(0, this.canvas.getHeight() / 2, this.canvas.getWidth(), this.canvas.getHeight() / 2);
					if (kind == 0) {
						this.font.drawString(g, this.texts[4], (this.canvas.getWidth() - this.font.stringWidth(this.texts[4])) / 2,
								(this.canvas.getHeight() - this.font.getHeight()) / 2);
					} else if (kind == 1) {
						this.drawScore(g, 25 + this.sprites[0].width, this.canvas.getHeight() / 2,
								this.canvas.getWidth() - 2 * (25 + this.sprites[0].width));
					}
				}
			}
			// boxInsets is { x, y, w, h } inside the animation box. The string is centred in that
			// area, and the area sits at the screen's vertical middle.
			this.font.drawString(g, text,
					this.boxInsets[0] + (this.boxInsets[2] - this.font.stringWidth(text)) / 2,
					(this.canvas.getHeight() - this.anims[0].getHeight()) / 2 + this.boxInsets[1]
							+ (this.boxInsets[3] - this.font.getHeight()) / 2);
			// The same sprite is drawn twice, left with row[0] and mirrored in place on the right
			// with row[1], each 25 from its edge.
			this.sprites[0].setFrame(currentRow[0]);
			this.sprites[0].setPosition(25, (this.canvas.getHeight() - this.sprites[0].height) / 2);
			this.sprites[0].draw(g);
			this.font.drawString(g, this.texts[2], this.sprites[0].x + (this.sprites[0].width - this.font.stringWidth(this.texts[2])) / 2,
					this.sprites[0].y + this.sprites[0].height + 6);
			this.sprites[0].setFrame(currentRow[1]);
			this.sprites[0].setPosition(this.canvas.getWidth() - 25 - this.sprites[0].width,
					(this.canvas.getHeight() - this.sprites[0].height) / 2);
			this.sprites[0].draw(g);
			this.font.drawString(g, this.texts[3],
					this.sprites[0].x + (this.sprites[0].width - this.font.stringWidth(this.texts[3])) / 2,
					this.sprites[0].y + this.sprites[0].height + 6);
		}
	}

	/**
	 * Phase 0 starts the banner. Below 1000 it waits for the banner to reach its target, then
	 * builds the list. 1000..1020 rolls the list down. After that it holds until 2000 + hold or
	 * 100000, then frees everything.
	 */
	public final void runPageList(final Graphics g, final int team, final byte b, final int hold, final int n3, final boolean firstTeam) {
		if (this.paused) {
			return;
		}
		this.setSoftKeys(TournamentCanvas.menuLabel, TournamentCanvas.skipLabel);
		if (this.phase == 0) {
			this.showBanner((byte) 0, (byte) (firstTeam ? 1 : 2));
		} else if (this.phase < 1000) {
			this.updateBanner();
			if (this.bannerY == this.bannerTarget) {
				this.phase = 1000;
				final int[][] teamTables = ((TournamentCanvas) this.canvas).getTeamPlayers(team);
				final String[] playerNames = new String[teamTables.length];
				final int[] order = new int[teamTables.length];
				for (int i = 0; i < teamTables.length; ++i) {
					playerNames[i] = ((TournamentCanvas) this.canvas).lookupText(new StringBuffer().append("PN").append(teamTables[i][0]).toString());
					if (team == 0) {
						order[i] = ((TournamentCanvas) this.canvas).getLineup()[i];
					} else {
						// A team above 0 numbers its items in blocks of 11 from 22, so team 2 starts
						// at 22 + 11 = 33 for i = 0.
						order[i] = i + 22 + (team - 1) * 11;
					}
				}
				this.shownLineup = this.menuRenderer.setupPlayerList((TournamentCanvas) this.canvas, playerNames, order, this.menuRenderer.playerListTop, team, true, true);
				this.menuRenderer.setMode(1);
			}
		} else if (this.phase >= 1000 && this.phase <= 2000) {
			if (this.phase >= 1020) {
				this.phase = 2000;
			}
		}
		++this.phase;
		// 100000 is the skip value. Any phase at or above it ends the screen on this frame.
		if (this.phase >= 100000 || this.phase >= 2000 + hold) {
			this.shownLineup = null;
			this.menuRenderer.setViewport(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
			this.menuRenderer.reset();
			this.hideBanner();
			this.phase = 0;
			this.controller.complete();
			return;
		}
		if (this.phase >= 1000 && this.phase <= 2000 + hold) {
			// the list rolls down over the first 20 frames
			if (this.phase >= 1000 && this.phase <= 1020) {
				// Clip grows linearly, e.g. phase 1010 on a 320-high screen shows 320 * 10 / 20 =
				// 160 rows.
				g.setClip(0, 0, this.canvas.getWidth(), this.canvas.getHeight() * (this.phase - 1000) / 20);
				this.menuRenderer.setViewport(0, 0, this.canvas.getWidth(), this.canvas.getHeight() * (this.phase - 1000) / 20);
			}
			if (!this.paused) {
				this.menuRenderer.drawPlayerList((TournamentCanvas) this.canvas, g, 0, true, true, false);
			}
			if (this.phase >= 1000 && this.phase <= 1020) {
				// Restored so the banner and later drawing are not cut by the roll-down clip.
				g.setClip(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
			}
		}
		if (this.phase <= 2000 + hold) {
			this.drawBanner(g);
		}
	}

	public final void runIntro(final Graphics g) {
		if (this.paused) {
			return;
		}
		this.setSoftKeys(TournamentCanvas.menuLabel, TournamentCanvas.skipLabel);
		// 100000 also restarts setup, so a skipped intro rebuilds its animation before ending.
		if (this.phase == 0 || this.phase == 100000) {
			(this.anims = new Animation[] { new Animation("012", (byte) 0, (byte) 1, false) })[0].setPosition(this.canvas.getWidth() / 2,
					this.canvas.getHeight() / 2);
			if (this.period == 0) {
				// For values 0..99 this yields 0..2. The banner id is then 100..102, or 103..105
				// for a big match.
				int messageId = TournamentCanvas.randomInt(100) / 34;
				if (((TournamentCanvas) this.canvas).isBigMatch()) {
					messageId += 103;
				} else {
					messageId += 100;
				}
				this.showBanner((byte) 1, (byte) messageId);
			}
		}
		++this.phase;
		if (this.phase < 100000) {
			this.anims[0].advance();
			this.updateBanner();
		}
		// The animation finishing ends the intro even if the banner is still moving.
		if (this.phase >= 100000 || this.anims[0].finished) {
			this.hideBanner();
			TournamentCanvas.destroyAll(this.anims);
			this.anims = null;
			this.phase = 0;
			this.controller.complete();
			return;
		}
		this.anims[0].draw(g);
		this.drawBanner(g);
	}

	/**
	 * Phase 0 sets up and jumps to 1000 when playsLeadIn is set or 1500 to skip the first animation.
	 * 1000..1249 plays anims[0] in, and 1250..1499 plays it back with a strip band. 1500..1999
	 * plays anims[1]. 2000+ shrinks the band until done.
	 */
	private void runPairSlide(final Graphics g, final byte kind, final int animation) {
		if (this.paused) {
			return;
		}
		if (this.phase == 0) {
			if (this.shooterTeam == 0) {
				this.playSound((byte) 9, false);
			}
			this.pairSprites = new ImageSprite[] { ((TournamentCanvas) this.canvas).loadImageAt(this.imageNames[((TournamentCanvas) this.canvas).getSetting((byte) 2)], ".png", 1, 1),
					((TournamentCanvas) this.canvas).loadImageAt("908", ".png", 1, 2) };
			(this.anims = new Animation[2])[0] = new Animation("910", (byte) 0, (byte) 1, false);
			this.anims[1] = new Animation(this.names[kind], this.animNumbers[kind], (byte) 1, false);
			if (kind == 0) {
				this.anims[1].play((byte) animation, (byte) 0, (byte) 1);
			}
			this.anims[0].setPosition(this.canvas.getWidth() / 2, this.canvas.getHeight() / 2);
			this.anims[1].setPosition(this.canvas.getWidth() / 2, (this.canvas.getHeight() + this.pairSprites[0].height) / 2);
			if (this.playsLeadIn[kind]) {
				this.phase = 1000;
			} else {
				this.phase = 1500;
			}
		} else if (this.phase > 1000 && this.phase < 2000) {
			if (this.phase < 1500) {
				this.anims[0].advance();
				if (this.anims[0].finished) {
					if (this.phase < 1250) {
						this.phase = 1250;
						this.anims[0].play((byte) 1, (byte) 0, (byte) 1);
					} else {
						this.phase = 1500;
					}
				}
			} else {
				this.anims[1].advance();
				if (this.anims[1].finished) {
					this.phase = 2000;
				}
			}
		} else if (this.phase > 2000) {
			// Closes once (phase - 2000) / 5 reaches the strip's current frame. The frame is
			// lowered below from its own current value each call.
			if ((this.phase - 2000) / 5 >= this.pairSprites[1].getFrame()) {
				TournamentCanvas.disposeAll(this.pairSprites);
				this.pairSprites = null;
				TournamentCanvas.destroyAll(this.anims);
				this.anims = null;
				this.phase = 0;
				this.controller.complete();
				return;
			}
			this.pairSprites[1].setFrame(this.pairSprites[1].getFrame() - 1 - (this.phase - 2000) / 5);
		}
		++this.phase;
		if (this.phase > 2000) {
			for (int i = 0; i < 2; ++i) {
				this.pairSprites[0].setFlipped(i == 1);
				this.pairSprites[0].setPosition(this.canvas.getWidth() - 2 * this.pairSprites[0].width + i * this.pairSprites[0].width,
						(this.canvas.getHeight() - this.pairSprites[0].height) / 2);
				this.pairSprites[0].draw(g);
			}
			this.anims[1].draw(g);
			// Strip is tiled across the full width in two rows under the pair sprites.
			for (int j = 0; j < this.canvas.getWidth(); j += this.pairSprites[1].width) {
				for (int k = 0; k < 2; ++k) {
					this.pairSprites[1].setPosition(j, this.pairSprites[0].y + k * this.pairSprites[1].height);
					this.pairSprites[1].draw(g);
				}
			}
		} else if (this.phase < 1500) {
			this.anims[0].draw(g);
			if (this.phase > 1250) {
				this.pairSprites[1].setFrame(0);
				for (int l = 0; l < this.canvas.getWidth(); l += this.pairSprites[1].width) {
					for (int row = 0; row < 2; ++row) {
						// Rows sit just above and at the screen's vertical middle (row = 0 and 1).
						this.pairSprites[1].setPosition(l, this.canvas.getHeight() / 2 + (-1 + row) * this.pairSprites[1].height);
						this.pairSprites[1].draw(g);
					}
				}
			}
		} else {
			for (int half = 0; half < 2; ++half) {
				this.pairSprites[0].setFlipped(half == 1);
				this.pairSprites[0].setPosition(Math.max(this.canvas.getWidth() - 2 * this.pairSprites[0].width, -(this.phase - 1500) * 4) + half * this.pairSprites[0].width,
						(this.canvas.getHeight() - this.pairSprites[0].height) / 2);
				this.pairSprites[0].draw(g);
			}
			this.anims[1].draw(g);
		}
	}

	public final void runResult(final Graphics g, final byte kind, final int n) {
		if (this.paused) {
			return;
		}
		this.setSoftKeys(TournamentCanvas.menuLabel, TournamentCanvas.skipLabel);
		if (this.phase == 0) {
			switch (kind) {
			case 0: {
				final int diff;
				// Positive difference means team 1 is ahead. Banner 8 is for ahead and 9 for equal.
				// Otherwise a random banner is used: 118..119 in the final round, 115..117
				// elsewhere.
				if ((diff = ((TournamentCanvas) this.canvas).goals[1] - ((TournamentCanvas) this.canvas).goals[0]) > 0) {
					this.showBanner((byte) 0, (byte) 8);
					break;
				}
				if (diff == 0) {
					this.showBanner((byte) 0, (byte) 9);
					break;
				}
				final int roll = TournamentCanvas.randomInt(100);
				if (((TournamentCanvas) this.canvas).isCupFinal()) {
					this.showBanner((byte) 1, (byte) (118 + roll / 51));
					break;
				}
				this.showBanner((byte) 1, (byte) (115 + roll / 34));
				break;
			}
			case 1: {
				if (this.getOffender().bookingsLeft == 0) {
					this.showBanner((byte) 1, (byte) 106);
					break;
				}
				this.showBanner((byte) 1, (byte) 107);
				break;
			}
			case 2: {
				if (this.getTaker().bookingsLeft == 0) {
					this.showBanner((byte) 1, (byte) 108);
					break;
				}
				this.showBanner((byte) 0, (byte) 14);
				break;
			}
			case 3: {
				this.showBanner((byte) 0, (byte) 15);
				break;
			}
			case 6: {
				this.showBanner((byte) 0, (byte) 21);
				break;
			}
			case 7: {
				this.showBanner((byte) 0, (byte) 22);
				break;
			}
			case 8: {
				this.showBanner((byte) 0, (byte) 24);
				break;
			}
			case 10: {
				this.showBanner((byte) 0, (byte) 34);
				break;
			}
			case 11: {
				if (((TournamentCanvas) this.canvas).goals[0] == ((TournamentCanvas) this.canvas).goals[1]) {
					this.showBanner((byte) 0, (byte) 9);
					break;
				}
				this.showBanner((byte) 0, (byte) 4);
				break;
			}
			case 12: {
				final int roll = TournamentCanvas.randomInt(100);
				if (((TournamentCanvas) this.canvas).period != 4 && ((TournamentCanvas) this.canvas).period != 5) {
					if (this.units[this.shooterIndex].bookingsLeft == 0) {
						// shotFailed is cleared whether or not the 50% line plays, so it is tried
						// at most once per set.
						if (this.shotFailed) {
							if (roll < 50) {
								this.showBanner((byte) 1, (byte) 110);
							}
							this.shotFailed = false;
						}
					} else if (BattleScreen.shotResult == 0 && this.ball.active && roll < 30) {
						this.showBanner((byte) 1, (byte) 111);
					}
				}
				// Ball state 2 sets the skip value, so after the increment the screen ends on
				// this same call.
				if (this.ball.state == 2) {
					this.phase = 100000;
					break;
				}
				break;
			}
			case 13: {
				this.showBanner((byte) 0, (byte) 80);
				break;
			}
			case 14: {
				this.showBanner((byte) 0, (byte) 81);
				break;
			}
			}
			this.anims = new Animation[] { new Animation("012", (byte) 0, (byte) 1, false) };
			if (kind == 0) {
				this.anims[0].play((byte) 2, (byte) 0, (byte) 1);
			} else if (kind == 2) {
				this.anims[0].play((byte) 3, (byte) 0, (byte) 1);
			} else if (kind == 3) {
				this.anims[0].play((byte) 4, (byte) 0, (byte) 1);
			} else if (kind == 6) {
				this.anims[0].play((byte) 5, (byte) 0, (byte) 1);
			} else if (kind == 7) {
				this.anims[0].play((byte) 6, (byte) 0, (byte) 1);
			} else if (kind == 8) {
				this.anims[0].play((byte) 7, (byte) 0, (byte) 1);
			} else if (kind == 1 || kind == 13 || kind == 14) {
				this.anims[0].play((byte) 10, (byte) 0, (byte) 1);
			} else if (kind == 10) {
				this.anims[0].play((byte) 8, (byte) 0, (byte) 1);
			} else if (kind == 11) {
				this.anims[0].play((byte) 9, (byte) 0, (byte) 1);
			} else if (kind == 12) {
				this.anims[0].play((byte) 11, (byte) 0, (byte) 1);
			}
			this.anims[0].setPosition(this.canvas.getWidth() / 2, this.canvas.getHeight() / 2);
		} else if (this.phase < 1000) {
			this.updateBanner();
			if (this.bannerY == this.bannerTarget) {
				this.phase = 1000;
			}
		} else {
			this.anims[0].advance();
		}
		++this.phase;
		// Below 1000 only the skip value can end it. From 1000 on, the animation finishing also
		// ends it.
		if (this.phase >= 100000 || (this.phase >= 1000 && this.anims[0].finished)) {
			this.hideBanner();
			TournamentCanvas.destroyAll(this.anims);
			this.anims = null;
			this.phase = 0;
			this.controller.complete();
			return;
		}
		if (this.phase >= 1000 && !this.anims[0].finished) {
			this.anims[0].draw(g);
		}
		if (!this.anims[0].finished) {
			this.drawBanner(g);
		}
	}

	public final void drawLines(final Graphics g) {
		if (this.confirmingQuit) {
			((TournamentCanvas) this.canvas).paintPanel(g, this.font.getHeight() * (this.quitPromptLines.length + 2));
			for (int i = 0; i < this.quitPromptLines.length; ++i) {
				this.font.drawString(g, this.quitPromptLines[i], (this.canvas.getWidth() - this.font.stringWidth(this.quitPromptLines[i])) / 2,
						(this.canvas.getHeight() - this.font.getHeight() * this.quitPromptLines.length) / 2 + i * this.font.getHeight());
			}
		}
	}

	public final void drawSubstitutions(final Graphics g) {
		// Left margin is 1/36 of the width and the box 2/3 of it, e.g. 240 wide gives 6 and 160.
		final int left = this.canvas.getWidth() / 36;
		final int width = this.canvas.getWidth() * 2 / 3;
		final int arrowX = left + width - 2 * this.menuRenderer.upArrowSprite.width;
		// Baseline of the first row, e.g. on 320 high: 29 + 40 - font.getHeight() + 2.
		final int top = this.canvas.getHeight() / 11 + 17 + 10 + 13 - this.font.getHeight() + 2;
		this.menuRenderer.drawButton(g, left, this.canvas.getHeight() / 12, 8, 0, (byte) 1);
		g.setColor(16777215);
		this.font.drawString(g, this.substitutionsLabel, (this.menuRenderer.columnWidth(8) - this.font.stringWidth(this.substitutionsLabel)) / 2,
				this.canvas.getHeight() / 12 + this.canvas.getHeight() / 24 + 5 - this.font.getHeight());
		((TournamentCanvas) this.canvas).paintTab(g, left, this.canvas.getHeight() / 6 + 10, left + width, this.canvas.getHeight() / 6 + 10 + 35, (byte) 0);
		((TournamentCanvas) this.canvas).paintTab(g, left, this.canvas.getHeight() / 6 + 20 + 35, left + width, this.canvas.getHeight() / 6 + 20 + 70, (byte) 0);
		g.setColor(16777215);
		// At most three rows are shown. playersOut must hold at least as many entries as playersIn for
		// those rows, and both vectors must hold Integer values.
		for (int i = 0; i < this.playersIn.size(); ++i) {
			if (i < 3) {
				final int[] pair = { (Integer) this.playersIn.elementAt(i), (Integer) this.playersOut.elementAt(i) };
				final TournamentCanvas tournamentCanvas = (TournamentCanvas) this.canvas;
				final String inText = new StringBuffer().append("").append(tournamentCanvas.shirtNumbers[pair[0]]).append("  ").append(tournamentCanvas.playerNames[pair[0]]).toString();
				final String outText = new StringBuffer().append("").append(tournamentCanvas.shirtNumbers[pair[1]]).append("  ").append(tournamentCanvas.playerNames[pair[1]]).toString();
				this.font.drawString(g, inText, (left + width - this.font.stringWidth(inText)) / 2, top + i * 13);
				this.menuRenderer.upArrowSprite.setFrame(5);
				this.menuRenderer.upArrowSprite.setFlipped(false);
				this.menuRenderer.upArrowSprite.setPosition(arrowX + this.menuRenderer.upArrowSprite.width, top + i * 13 + 3);
				this.menuRenderer.upArrowSprite.draw(g);
				// 45 lower (35 + 10) puts this row in the second tab, which starts 45 below the
				// first.
				this.font.drawString(g, outText, (left + width - this.font.stringWidth(outText)) / 2, top + i * 13 + 35 + 10);
				this.menuRenderer.upArrowSprite.setFlipped(true);
				this.menuRenderer.upArrowSprite.setPosition(arrowX + this.menuRenderer.upArrowSprite.width, top + i * 13 + 35 + 10 + 3);
				this.menuRenderer.upArrowSprite.draw(g);
			}
		}
	}

	public final void paint(Graphics graphics) {
		pitchRenderer.paint(graphics);
		drawArrows(graphics);
		controller.paint(graphics);
		paintHud(graphics);
		// Substitutions are shown only during the first 60 ticks of a substitution.
		if (showingSubstitutions && substitutionTicks <= 60) {
			drawSubstitutions(graphics);
		}

		drawOverlay(graphics, super.canvas.getWidth() / 2, super.canvas.getHeight() - 180);
		drawTimer(graphics, super.canvas.getWidth() / 2, super.canvas.getHeight() - 20);
		if (controller.state == 32) {
			menuRenderer.drawPlayerList((TournamentCanvas)super.canvas, graphics, 0, true, true, true);
		} else if (controller.state == 33) {
			menuRenderer.drawPlayerList((TournamentCanvas)super.canvas, graphics, 0, false, true, true);
		} else if (controller.state == 14 && userKeeperBall) {
			drawMessage(graphics);
		}

		if (paused && !confirmingQuit && controller.state != 32) {
			menuRenderer.drawPaused((TournamentCanvas)super.canvas, graphics, true, 0);
		}

		// Lines and the band are painted after the overlays so they stay on top.
		drawLines(graphics);
		((TournamentCanvas)super.canvas).paintFooter(graphics, leftKeyLabel, super.rightKeyLabel);
		if (debugMode) {
			graphics.setColor(65280);
			graphics.fillRect(super.canvas.getWidth() - 5, 0, 5, 5);
		}

	}

	public final int getResultCode() {
		return shotResult;
	}

	// Rolls the outcome for the given unit against the opposing keeper's stat.
	private void computeResult(int shooter) {
		// While shotOffTarget is set, the roll is skipped and the result is always 3.
		if (!shotOffTarget) {
			int chance;
			if (shooter > 9) {
				// Only the opposing stat is scaled here, because * and / bind tighter than + and
				// -. For example, stat 8 = 50, opposing stat 9 = 40 and scaleFactor 7 give 20 + 50
				// - 280/10 = 42. Units 10 to 19 scale by scaleFactor; units 0 to 9 use a fixed
				// 7/10.
				chance = 20 + units[shooter].getStat(8) - keepers[units[shooter].team == 0 ? 1 : 0].getStat(9) * scaleFactor / 10;
			} else {
				chance = 20 + units[shooter].getStat(8) - keepers[units[shooter].team == 0 ? 1 : 0].getStat(9) * 7 / 10;
			}

			// A higher chance makes the success code 4 more likely. Otherwise the code is 0. The
			// result is kept in the static shotResult, so every instance shares it.
			if (chance >= TournamentCanvas.randomInt(100)) {
				shotResult = 4;
			} else {
				shotResult = 0;
			}
		} else {
			shotResult = 3;
		}

	}

	private Unit createUnit(byte line, int slot, int slotCount, byte side, int[] stats, int player, int formation) {
		int[] bounds = new int[]{pitchSize[0] * slot / slotCount, 0};
		int[] pos = new int[3];
		// formationPositions holds percentages of the board width.
		pos[0] = pitchSize[0] * TournamentCanvas.formationPositions[formation][player][0] / 100;
		pos[1] = 0;
		pos[2] = pitchSize[1] / 2;
		switch(line) {
		case 0:
			if (side == 0) {
				bounds[1] = 0;
				// pitchSize[1] / 12 is truncated before the multiply, so side 0 gets 7700 - 1283 *
				// 5 = 1285 and side 1 gets 14115. Row 1 gives 3850 or 11550, and row 2 gives 6300
				// or 9100. Any other row keeps the centre line 7700, with bounds[1] left at 0.
				pos[2] -= pitchSize[1] / 12 * 5;
			} else {
				bounds[1] = pitchSize[1] / 3;
				pos[2] += pitchSize[1] / 12 * 5;
			}
			break;
		case 1:
			bounds[1] = pitchSize[1] / 6;
			if (side == 0) {
				pos[2] -= pitchSize[1] / 4;
			} else {
				pos[2] += pitchSize[1] / 4;
			}
			break;
		case 2:
			if (side == 0) {
				bounds[1] = pitchSize[1] / 3;
				pos[2] -= pitchSize[1] / 11;
			} else {
				bounds[1] = 0;
				pos[2] += pitchSize[1] / 11;
			}
		}
		
		// With slotCount 4 the size is 2550 * 4 / 3 = 3400 by 3850. The label key is "PN" followed
		// by the first id.
		return new Unit(pos, line, side, new int[]{pitchSize[0] / slotCount * 4 / 3, pitchSize[1] * 3 / 12}, bounds, stats, ((TournamentCanvas)super.canvas).lookupText(new StringBuffer().append("PN").append(stats[0]).toString()), new boolean[]{true, true});
	}

	public final void showBanner(byte kind, byte messageId) {
		bannerVisible = true;
		int width = 0;
		if (controller.state != 38 && controller.state != 39 && controller.state != 37 && controller.state != 40) {
			setSoftKeys(TournamentCanvas.menuLabel, TournamentCanvas.skipLabel);
		}

		bannerKind = kind;
		bannerSprites = new ImageSprite[spriteNames[kind].length];
		String text;
		if (kind == 1) {
			bannerSprites[1] = sprites[4];
			bannerSprites[0] = sprites[5];
			bannerSprites[1].setFrame(0);
			int offset = TournamentCanvas.randomInt(10);

			// The scan starts at a random unit among 0 to 9 and wraps around. The face shown is
			// the first one not eliminated. If all ten are eliminated, the frame is left
			// unchanged.
			for(int i = 0; i < 10; ++i) {
				if (!units[(i + offset) % 10].disabled) {
					bannerSprites[0].setFrame(units[(i + offset) % 10].getStat(0) % 100 - 1);
					break;
				}
			}

			width = bannerSprites[1].width;
		} else if (kind == 0) {
			for(int i = 0; i < bannerSprites.length; ++i) {
				bannerSprites[i] = ((TournamentCanvas)super.canvas).loadImageAt(spriteNames[kind][i], ".png", spriteGrids[kind][i][0], spriteGrids[kind][i][1]);
			}

			width = bannerSprites[0].width;
		}

		bannerOffsets = spriteOffsets[kind];
		bannerBand = ((TournamentCanvas)super.canvas).loadImagePlain("056", ".png");
		bannerY = 0;
		bannerTarget = 31 + ((TournamentCanvas)super.canvas).getFooterHeight();
		// barRect sits directly to the right of rect and is tintColors[2] wide. rect starts 5 px
		// past the portrait width.
		int[] rect = new int[]{width + 5, super.canvas.getHeight() - bannerTarget + 5, super.canvas.getWidth() - width - 10 - TournamentCanvas.tintColors[2], 21};
		int[] barRect = new int[]{rect[0] + rect[2], rect[1], TournamentCanvas.tintColors[2], rect[3]};
		// Ids below 100 read their text from "DL" keys; ids from 100 up read from "PC" keys.
		if (messageId < 100) {
			text = ((TournamentCanvas)super.canvas).lookupText(new StringBuffer().append("DL").append(messageId).toString());
		} else {
			text = ((TournamentCanvas)super.canvas).lookupText(new StringBuffer().append("PC").append(messageId).toString());
		}

		int formation;
		switch(messageId) {
		case 1:
			// The index into styles and formations is 0 when the row entry is 0, otherwise 1.
			// "(2)" becomes the kit's three values joined by colons.
			int tempSide = ((TournamentCanvas)super.canvas).currentRow()[0] == 0 ? 0 : 1;
			String tempText = super.canvas.replace(text, "(1)", ((TournamentCanvas)super.canvas).lookupText(new StringBuffer().append("T").append(((TournamentCanvas)super.canvas).currentRow()[0]).toString()));
			tempText = super.canvas.replace(tempText, "(3)", ((TournamentCanvas)super.canvas).lookupText(new StringBuffer().append("M").append(((TournamentCanvas)super.canvas).styles[tempSide] + 37).toString()).toLowerCase());
			formation = ((TournamentCanvas)super.canvas).formations[tempSide];
			text = super.canvas.replace(tempText, "(2)", new StringBuffer().append(TournamentCanvas.formationLines[formation][0]).append(":").append(TournamentCanvas.formationLines[formation][1]).append(":").append(TournamentCanvas.formationLines[formation][2]).toString());
			break;
		case 2:
			int teamSide = ((TournamentCanvas)super.canvas).currentRow()[1] == 0 ? 0 : 1;
			String textCopy = super.canvas.replace(text, "(1)", ((TournamentCanvas)super.canvas).lookupText(new StringBuffer().append("T").append(((TournamentCanvas)super.canvas).currentRow()[1]).toString()));
			textCopy = super.canvas.replace(textCopy, "(3)", ((TournamentCanvas)super.canvas).lookupText(new StringBuffer().append("M").append(((TournamentCanvas)super.canvas).styles[teamSide] + 37).toString()).toLowerCase());
			formation = ((TournamentCanvas)super.canvas).formations[teamSide];
			text = super.canvas.replace(textCopy, "(2)", new StringBuffer().append(TournamentCanvas.formationLines[formation][0]).append(":").append(TournamentCanvas.formationLines[formation][1]).append(":").append(TournamentCanvas.formationLines[formation][2]).toString());
			break;
		case 4:
			// When the counts are tied, the else branch runs, so the units[10] side is named as
			// the leader.
			if (((TournamentCanvas)super.canvas).goals[0] > ((TournamentCanvas)super.canvas).goals[1]) {
				text = super.canvas.replace(text, "(1)", getTeamLabel(units[0]));
				text = super.canvas.replace(text, "(2)", String.valueOf(((TournamentCanvas)super.canvas).goals[0]));
				text = super.canvas.replace(text, "(3)", String.valueOf(((TournamentCanvas)super.canvas).goals[1]));
			} else {
				text = super.canvas.replace(text, "(1)", getTeamLabel(units[10]));
				text = super.canvas.replace(text, "(2)", String.valueOf(((TournamentCanvas)super.canvas).goals[1]));
				text = super.canvas.replace(text, "(3)", String.valueOf(((TournamentCanvas)super.canvas).goals[0]));
			}
			break;
		case 7:
			text = super.canvas.replace(text, "(1)", getTeamLabel(units[0]));
			text = super.canvas.replace(text, "(2)", getTeamLabel(units[10]));
			text = super.canvas.replace(text, "(3)", String.valueOf(((TournamentCanvas)super.canvas).goals[0]));
			text = super.canvas.replace(text, "(4)", String.valueOf(((TournamentCanvas)super.canvas).goals[1]));
			break;
		case 8:
			text = super.canvas.replace(text, "(1)", getTeamLabel(units[10]));
			text = super.canvas.replace(text, "(2)", String.valueOf(((TournamentCanvas)super.canvas).goals[1]));
			text = super.canvas.replace(text, "(3)", String.valueOf(((TournamentCanvas)super.canvas).goals[0]));
			text = super.canvas.replace(text, "(4)", getTeamLabel(units[0]));
			break;
		case 10:
			text = super.canvas.replace(text, "(1)", getOffender().label);
			text = super.canvas.replace(text, "(2)", getTaker().label);
			break;
		case 14:
			text = super.canvas.replace(text, "(1)", getTeamLabel(getTaker()));
			break;
		case 15:
			text = super.canvas.replace(text, "(1)", getTeamLabel(getTaker()));
			break;
		case 16:
		case 17:
			text = super.canvas.replace(text, "(1)", units[shooterIndex].label);
			break;
		case 21:
			text = super.canvas.replace(text, "(1)", getTeamLabel(getOffender()));
			break;
		case 22:
			text = super.canvas.replace(text, "(1)", getTeamLabel(getTaker()));
			break;
		case 24:
			text = super.canvas.replace(text, "(1)", getTeamLabel(getTaker()));
			break;
		case 33:
			text = super.canvas.replace(text, "(1)", ((TournamentCanvas)super.canvas).lookupText(new StringBuffer().append("T").append(((TournamentCanvas)super.canvas).currentRow()[0]).toString()));
			break;
		case 34:
			text = super.canvas.replace(text, "(1)", getTeamLabel(units[shooterTeam]));
			break;
		case 80:
			text = super.canvas.replace(text, "(1)", getOffender().label);
			break;
		case 81:
			text = super.canvas.replace(text, "(1)", getOffender().label);
			break;
		case 100:
		case 101:
		case 102:
		case 105:
		case 116:
			text = super.canvas.replace(text, "(1)", getTeamLabel(units[10]));
			break;
		case 109:
			text = super.canvas.replace(text, "(1)", units[shooterIndex].label);
			break;
		case 117:
			// Uses the value of the last entry whose side is 0.
			byte[] teams = ((TournamentCanvas)super.canvas).getGoalSides();
			String[] scorers = ((TournamentCanvas)super.canvas).getScorers();
			// The scan runs backwards, so the last side-0 entry wins. If there is none, "(1)"
			// stays in the text, and the shared show-and-change-state steps below run instead.
			for(int j = teams.length - 1; j >= 0; --j) {
				if (teams[j] == 0) {
					text = super.canvas.replace(text, "(1)", scorers[j]);
					
					menuRenderer.setText(text, rect, barRect, false);
					playSound((byte)4, false);
					return;
				}
			}
		}

		menuRenderer.setText(text, rect, barRect, false);
		playSound((byte)4, false);
	}

	private String getTeamLabel(Unit unit) {
		String label;
		if (unit.team == 0) {
			label = ((TournamentCanvas)super.canvas).lookupText("T0");
		} else {
			// The opposing team label comes from whichever currentRow entry is not in position 0
			// when position 0 holds 0. Team 0 is always labelled "T0".
			if (((TournamentCanvas)super.canvas).currentRow()[0] == 0) {
				label = ((TournamentCanvas)super.canvas).lookupText(new StringBuffer().append("T").append(((TournamentCanvas)super.canvas).currentRow()[1]).toString());
			} else {
				label = ((TournamentCanvas)super.canvas).lookupText(new StringBuffer().append("T").append(((TournamentCanvas)super.canvas).currentRow()[0]).toString());
			}
		}

		return label;
	}

	public final void hideBanner() {
		if (bannerSprites != null && bannerSprites != null) {
			// In bannerKind 1 the banner borrows sprites[4] and sprites[5] from the shared sprite set.
			// Those must not be disposed here, only the images loaded for bannerKind 0.
			if (bannerSprites[0] != sprites[5]) {
				TournamentCanvas.disposeAll(bannerSprites);
			}

			bannerSprites = null;
		}

		if (bannerBand != null) {
			bannerBand.dispose();
			bannerBand = null;
		}

		bannerVisible = false;
		if (controller.state != 38 && controller.state != 39 && controller.state != 37 && controller.state != 40) {
			setSoftKeys(TournamentCanvas.menuLabel, null);
		}
	}

	public final void updateBanner() {
		if (bannerY > bannerTarget) {
			// The banner moves 15 px per call and is clamped so it never overshoots the target.
			bannerY = Math.max(bannerTarget, bannerY - 15);
		} else {
			bannerY = Math.min(bannerTarget, bannerY + 15);
		}

	}

	public final void drawBanner(Graphics graphics) {
		if (bannerVisible) {
			for(int k = 0; k < super.canvas.getWidth(); k += bannerBand.width) {
				bannerBand.setPosition(k, super.canvas.getHeight() - bannerY);
				bannerBand.draw(graphics);
			}

			// Text appears only once the slide has finished and the target is above zero.
			if (bannerY == bannerTarget && bannerY > 0) {
				menuRenderer.drawText(graphics, true);
			}

			if (bannerKind == 0) {
				// Each animation frame is held for 6 ticks. With 4 frames, tick 13 gives 13 % 24 /
				// 6 = frame 2.
				bannerSprites[0].setFrame(frameCounter % (bannerSprites[0].getFrameCount() * 6) / 6);
			}

			for(int k = 0; k < bannerSprites.length; ++k) {
				// The slide offset is scaled by the distance still left to travel. At bannerY 0
				// the images sit one full width off the left edge; at the target the offset is 0.
				// This divides by bannerTarget, so it relies on showBanner having set the target
				// to 31 plus the footer height.
				bannerSprites[k].setPosition(-bannerSprites[0].width * Math.abs(bannerY - bannerTarget) / bannerTarget + bannerOffsets[k][0], super.canvas.getHeight() - bannerSprites[bannerSprites.length - 1].height - ((TournamentCanvas)super.canvas).getFooterHeight() + bannerOffsets[k][1]);
				bannerSprites[k].draw(graphics);
			}

		}
	}

	public final int getTickCount() {
		return frameCounter;
	}

	public final void drawMinimap(Graphics graphics, int x, int y, int w, int h) {
		x += 2;
		y += 2;
		w -= 4;
		h -= 4;
		sprites[6].draw(graphics);
		int k;
		for(k = 0; k < zOrder.length; ++k) {
			// focusIndex is skipped here and drawn last at the larger size. -1 means no unit has
			// focus.
			if (zOrder[k] != focusIndex && !units[zOrder[k]].disabled) {
				graphics.setColor(minimapColors[units[zOrder[k]].team]);
				graphics.fillRect(x + units[zOrder[k]].position[0] * w / pitchSize[0] - minimapDotSizes[0] / 2, y + units[zOrder[k]].position[2] * h / pitchSize[1] - minimapDotSizes[0] / 2, minimapDotSizes[0], minimapDotSizes[0]);
			}
		}

		for(k = 0; k < 2; ++k) {
			graphics.setColor(minimapColors[k]);
			graphics.fillRect(x + getKeeper(k).position[0] * w / pitchSize[0] - minimapDotSizes[0] / 2, y + getKeeper(k).position[2] * h / pitchSize[1] - minimapDotSizes[0] / 2, minimapDotSizes[0], minimapDotSizes[0]);
		}

		// Ball state 6 draws the ball under the focused unit; any other state draws it on top.
		if (ball.state == 6) {
			graphics.setColor(minimapColors[2]);
			graphics.fillRect(x + ball.position[0] * w / pitchSize[0] - minimapDotSizes[0] / 2, y + ball.position[2] * h / pitchSize[1] - minimapDotSizes[0] / 2, minimapDotSizes[0], minimapDotSizes[0]);
		}

		if (focusIndex != -1) {
			graphics.setColor(minimapColors[units[focusIndex].team]);
			graphics.fillRect(x + units[focusIndex].position[0] * w / pitchSize[0] - minimapDotSizes[1] / 2, y + units[focusIndex].position[2] * h / pitchSize[1] - minimapDotSizes[1] / 2, minimapDotSizes[1], minimapDotSizes[1]);
			graphics.setColor(minimapColors[3 + units[focusIndex].team]);
			graphics.drawRect(x + units[focusIndex].position[0] * w / pitchSize[0] - minimapDotSizes[1] / 2, y + units[focusIndex].position[2] * h / pitchSize[1] - minimapDotSizes[1] / 2, minimapDotSizes[1], minimapDotSizes[1]);
		}

		if (ball.state != 6) {
			graphics.setColor(minimapColors[2]);
			graphics.fillRect(x + ball.position[0] * w / pitchSize[0] - minimapDotSizes[0] / 2, y + ball.position[2] * h / pitchSize[1] - minimapDotSizes[0] / 2, minimapDotSizes[0], minimapDotSizes[0]);
		}

		// The red frame shows the visible viewport, scaled from board units into the inset
		// minimap.
		int mapW = super.canvas.getWidth() * BoardRenderer.scale[0] * w / pitchSize[0];
		int mapH = super.canvas.getHeight() * BoardRenderer.scale[2] * h / pitchSize[1];
		int rx = x + w * pitchRenderer.getOffset(0) * BoardRenderer.scale[0] / pitchSize[0];
		int ry = y + h * pitchRenderer.getOffset(1) * BoardRenderer.scale[2] / pitchSize[1];
		graphics.setColor(16711680);
		graphics.drawRect(rx, ry, mapW, mapH);
	}

	public final void drawFade(Graphics graphics, boolean fadeOut) {
		try {
			if (!paused) {
				if (phase == 0) {
					// The fade takes about 13 steps to cover the screen height. The bar is centred
					// vertically and grows or shrinks from the middle.
					fadeSpeed[1] = super.canvas.getHeight() / 13;
					if (fadeOut) {
						fadeTarget[1] = super.canvas.getHeight();
					} else {
						if (controller.state == 1) {
							getViewport().setView(Controller.openingViewZ);
						}

						fadeTarget[1] = 0;
					}

					fadeTarget[0] = super.canvas.getWidth();
					fadeCurrent[0] = fadeTarget[0];
				}

				++phase;
				if (fadeCurrent[1] != fadeTarget[1]) {
					if (fadeCurrent[1] < fadeTarget[1]) {
						fadeCurrent[1] = Math.min(fadeCurrent[1] + fadeSpeed[1], fadeTarget[1]);
					} else {
						fadeCurrent[1] = Math.max(fadeCurrent[1] - fadeSpeed[1], fadeTarget[1]);
					}
				}
			}

			graphics.setColor(0);
			graphics.fillRect(0, (super.canvas.getHeight() - fadeCurrent[1]) / 2, super.canvas.getWidth(), fadeCurrent[1]);
			// Once the target height is reached, the controller is told to finish and phase is
			// reset, so the next call starts again. While paused the bar is drawn but does not
			// move.
			if (!paused && fadeCurrent[1] == fadeTarget[1]) {
				controller.complete();
				phase = 0;
				return;
			}
		} catch (Exception e) {
			graphics.drawString(new StringBuffer().append("error : drawFadeInOut ").append(fadeOut).toString(), 0, 39, 20);
		}

	}

	public final void drawScorers(Graphics graphics, int hold) {
		if (!paused) {
			if (phase == 0) {
				String[] scorers = ((TournamentCanvas)super.canvas).getScorers();
				String[] minutes = ((TournamentCanvas)super.canvas).getGoalMinutes();
				String[] lines;
				String text;
				// An empty roster still shows the header, a blank line and the "NONE" text.
				if (scorers.length == 0) {
					lines = new String[]{((TournamentCanvas)super.canvas).lookupText("SR"), "", ((TournamentCanvas)super.canvas).lookupText("NONE")};
				} else {
					lines = new String[2 + scorers.length];
					lines[0] = ((TournamentCanvas)super.canvas).lookupText("SR");
					lines[1] = "";

					for(int k = 0; k < scorers.length; ++k) {
						lines[2 + k] = new StringBuffer().append(scorers[k]).append(" ").append(minutes[k]).toString();
					}
				}

				text = "";

				for(int k = 0; k < lines.length; ++k) {
					text = new StringBuffer().append(text).append(lines[k]).toString();
					// Lines are joined by newlines, with none after the last line.
					if (k < lines.length - 1) {
						text = new StringBuffer().append(text).append("\n").toString();
					}
				}

				menuRenderer.setText(text, new int[]{(super.canvas.getWidth() - dialogSize[0]) / 2, (super.canvas.getHeight() - dialogSize[1]) / 2, dialogSize[0], dialogSize[1]}, new int[]{(super.canvas.getWidth() + dialogSize[0]) / 2, (super.canvas.getHeight() - dialogSize[1]) / 2, 3, dialogSize[1]}, true);
				// Phase jumps to 1000, so the display closes when phase reaches 1000 + hold, or
				// 100000 at most. With hold 50 that is the 50th call.
				phase = 1000;
				bannerVisible = true;
				setSoftKeys(TournamentCanvas.menuLabel, TournamentCanvas.skipLabel);
			}

			++phase;
			if (phase >= 100000 || phase >= 1000 + hold) {
				menuRenderer.clear();
				setSoftKeys(TournamentCanvas.menuLabel, null);
				bannerVisible = false;
				controller.complete();
				phase = 0;
				return;
			}
		}

		((TournamentCanvas)super.canvas).paintPanel(graphics, dialogSize[1] + 2 * font.getHeight());
		menuRenderer.drawText(graphics, true);
	}

	public final void placeUnits() {
		byte venue = ((TournamentCanvas)super.canvas).getSetting((byte)2);
		int count = 0;

		for(int side = 0; side < 2; ++side) {
			for(int slot = 0; slot < 10; ++slot) {
				int jitter = TournamentCanvas.randomInt(200) - 100;
				units[side * 10 + slot].setCoordinate(0, walkOnStarts[venue][side][0] - unitSpacing * slot + jitter);
				units[side * 10 + slot].setCoordinate(1, walkOnStarts[venue][side][1]);
				int jitter2 = TournamentCanvas.randomInt(200) - 100;
				units[side * 10 + slot].setCoordinate(2, walkOnStarts[venue][side][2] + jitter2);
				// Anchor slots are centred on the board, and slot 0 is the rightmost. With spacing
				// 800, slot 0 is at 1100 + 9 * 800 = 8300 and slot 9 at 1100.
				units[side * 10 + slot].setWalkSpot(new int[]{(pitchSize[0] - 10 * unitSpacing) / 2 + (10 - slot - 1) * unitSpacing, 0, units[side * 10 + slot].position[2]});
				units[side * 10 + slot].setState((byte)1);
			}
		}

		// Positions have just changed, so the draw order must be rebuilt.
		sortPlayers();
	}

    public final void runWalkOn(Graphics graphics) {
        if (!this.paused) {
            this.setSoftKeys(TournamentCanvas.menuLabel, TournamentCanvas.skipLabel);
            byte venue = ((TournamentCanvas) super.canvas).getSetting((byte) 2);
            int duration;
            // A setting value of 0 gives the longer 60-frame intro; any other value gives 20.
            if (venue == 0) {
                duration = 60;
            } else {
                duration = 20;
            }
            // phase 1000..1999: units walk to their places; 2000 and up: the intro plays out
            if (this.phase == 0) {
                this.placeUnits();
                this.phase = 1000;
            } else {
                if (this.phase >= 1000 && this.phase < 2000) {
                    boolean allReached = true;
                    for (int team = 0; team < 2; ++team) {
                        for (int slot = 0; slot < 10; ++slot) {
                            // A unit whose moveTo returns true is set to state 0. The step to
                            // phase 2000 needs all 20 units to return true in the same frame.
                            boolean arrived = this.units[team * 10 + slot].moveTo(this.ball.position, 50, 50);
                            allReached &= arrived;
                            if (arrived) {
                                this.units[team * 10 + slot].setState((byte) 0);
                            }
                        }
                    }
                    if (allReached) {
                        this.phase = 2000;

                        for (int team = 0; team < 2; ++team) {
                            for (int slot = 0; slot < 10; ++slot) {
                                // Once every unit has arrived, all units are put back at their
                                // start positions before the second stage moves them again.
                                this.units[team * 10 + slot].setPosition(this.units[team * 10 + slot].homePosition);
                            }
                        }
                    }
                } else if (this.phase >= 2000) {
                    for (int team = 0; team < 2; ++team) {
                        for (int slot = 0; slot < 10; ++slot) {
                            this.units[team * 10 + slot].moveToward(this.ball.position, 50);
                        }
                    }

                    // Phase 100000 acts as a finish-now value. Otherwise the intro ends once the
                    // phase passes 2000 plus duration, i.e. after duration+1 frames. Returning
                    // here skips the increment, so the phase stays 0.
                    if (this.phase >= 100000 || this.phase > 2000 + duration) {
                        this.audioPlayer.play(soundFiles[10], 1);
                        this.controller.complete();
                        this.phase = 0;
                        return;
                    }
                }
            }

            ++this.phase;
        }
    }

    public final void paintStep(Graphics graphics, byte step, int value) {
        switch (step) {
            case 0:
                this.drawSummary(graphics, (byte) 0, 200, true);
                break;
            case 2:
                this.drawFade(graphics, false);
                break;
            case 3:
                this.drawFade(graphics, true);
                break;
            case 4:
            case 5:
                this.runIntro(graphics);
                break;
            case 6:
                // foulSeen takes precedence over foulCalled when choosing the scene.
                if (this.foulSeen) {
                    this.runResult(graphics, (byte) 13, 200);
                } else if (this.foulCalled) {
                    this.runResult(graphics, (byte) 14, 200);
                } else {
                    this.runResult(graphics, (byte) 1, 200);
                }
                break;
            case 8:
                this.runResult(graphics, (byte) 2, 200);
                break;
            case 9:
                this.runResult(graphics, (byte) 3, 200);
                break;
            case 10:
                this.runPageList(graphics, value, (byte) 1, 200, 0, true);
                break;
            case 11:
                this.runPairSlide(graphics, (byte) 0, TournamentCanvas.randomInt(6));
                break;
            case 12:
                this.runPairSlide(graphics, (byte) 1, 0);
                break;
            case 13:
                this.drawScorers(graphics, 200);
                break;
            case 14:
                this.runResult(graphics, (byte) 0, 200);
                break;
            case 15:
                this.runPageList(graphics, value, (byte) 0, 200, 0, false);
                break;
            case 16:
                this.drawSummary(graphics, (byte) 1, 200, false);
                break;
            case 17:
                this.runBanner(graphics, (byte) 1, (byte) 109, 200);
                break;
            case 18:
                this.runBanner(graphics, (byte) 0, (byte) 17, 200);
                break;
            case 20:
                this.runResult(graphics, (byte) 6, 200);
                break;
            case 21:
                this.runResult(graphics, (byte) 7, 200);
                break;
            case 22:
                this.runBanner(graphics, (byte) 0, (byte) 23, 200);
                break;
            case 23:
                this.runResult(graphics, (byte) 8, 200);
                break;
            case 25:
                this.runWalkOn(graphics);
                break;
            case 26:
                this.runPairSlide(graphics, (byte) 2, 0);
                break;
            case 27:
                this.runPairSlide(graphics, (byte) 3, 0);
                break;
            case 29:
                this.runResult(graphics, (byte) 10, 200);
                break;
            case 30:
                this.runResult(graphics, (byte) 11, 200);
                break;
            case 31:
                this.runResult(graphics, (byte) 12, 200);
                break;
            case 32:
                this.runBanner(graphics, (byte) 1, (byte) 112, 100000);
                break;
            case 36:
                graphics.setColor(0);
                // This clears the screen to black, then hands control on with the phase reset for
                // the next step.
                graphics.fillRect(0, 0, super.canvas.getWidth(), super.canvas.getHeight());
                this.resetPlayers();
                this.controller.complete();
                this.phase = 0;
                break;
            case 40:
                this.runBanner(graphics, (byte) 0, (byte) 40, 100000);
                break;
            case 42:
                this.runBanner(graphics, (byte) 0, (byte) 41, 100000);
                break;
            case 44:
                this.runBanner(graphics, (byte) 0, (byte) 42, 100000);
                break;
            case 50:
                this.runBanner(graphics, (byte) 0, (byte) 50, 100000);
                break;
            case 52:
                // Clearing the header here holds only in controller states 37 to 40. In other
                // states runBanner sets both labels again.
                this.setSoftKeys(null, TournamentCanvas.skipLabel);
                this.runBanner(graphics, (byte) 0, (byte) 51, 100000);
                break;
            case 60:
                this.runBanner(graphics, (byte) 0, (byte) 60, 100000);
                break;
            case 61:
                this.runBanner(graphics, (byte) 0, (byte) 61, 100000);
                break;
            case 63:
                this.runBanner(graphics, (byte) 0, (byte) 62, 100000);
                break;
            case 65:
                this.runBanner(graphics, (byte) 0, (byte) 63, 100000);
                break;
            case 70:
                this.runBanner(graphics, (byte) 0, (byte) 70, 100000);
                break;
            case 71:
                this.runBanner(graphics, (byte) 0, (byte) 71, 100000);
                break;
            case 73:
                this.runBanner(graphics, (byte) 0, (byte) 72, 100000);
                break;
            case 75:
                this.runBanner(graphics, (byte) 0, (byte) 73, 100000);
                break;
            // These ids fall through to the default case and draw nothing.
            case 24:
            case 41:
            case 43:
            case 51:
            case 62:
            case 64:
            case 72:
            case 74:
            default:
        }

    }

    /**
     * controller.turn always mirrors turnCount after each of these three methods.
     */
    public final void incrementTurnCount() {
        ++this.turnCount;
        this.controller.turn = this.turnCount;
    }

    public final void syncTurnCount() {
        this.controller.turn = this.turnCount;
    }

    public final void resetTurnCount() {
        this.turnCount = 0;
        this.controller.turn = this.turnCount;
    }

    public final void runShootOutKick(byte team) {
        if (!this.paused) {
            if (this.phase == 0) {
                if (team == 0) {
                    // turn/2 picks the slot, e.g. turn 5 pairs slot 2. Turns above 19 would push
                    // the index past the team's ten slots.
                    this.setRestart(10, this.controller.turn / 2);
                } else {
                    this.setRestart(0, 10 + this.controller.turn / 2);
                }

                this.setUpSetPiece();
                this.startPenalty();
                this.focusIndex = this.getTakerIndex();
                this.updateHoldWindow();
                this.aimChoice = 2;
                // The phase is set to 1000 and then incremented below, so a nonzero phase marks
                // the shoot-out kick as already started.
                this.phase = 1000;
                frameCounter = 0;
            }

            ++this.phase;

            for (int i = 0; i < 2; ++i) {
                this.keepers[i].track(this.ball.position);
            }

            // frameCounter is static and is reset to 0 at the start. Reaching 300 ends the turn
            // and counts it.
            if (frameCounter >= 300) {
                this.phase = 0;
                this.incrementTurnCount();
            }

        }
    }

    public final void checkWinner() {
        if (!this.paused) {
            int[] scores = ((TournamentCanvas) super.canvas).goals;
            // In state 42 a tie advances the canvas period, copies it into period and moves to state
            // 43. In other states a tie only resets the turn count and leaves the state unchanged.
            if (this.controller.state == 42) {
                if (scores[0] > scores[1]) {
                    this.controller.setState((byte) 10);
                    ((TournamentCanvas) super.canvas).resetPeriod();
                    return;
                }

                if (scores[0] < scores[1]) {
                    this.controller.setState((byte) 19);
                    ((TournamentCanvas) super.canvas).resetPeriod();
                    return;
                }

                ((TournamentCanvas) super.canvas).nextPeriod();
                this.period = ((TournamentCanvas) super.canvas).period;
                this.controller.setState((byte) 43);
                this.resetTurnCount();
            } else if (scores[0] > scores[1]) {
                this.controller.setState((byte) 10);
                ((TournamentCanvas) super.canvas).resetPeriod();
            } else if (scores[0] < scores[1]) {
                this.controller.setState((byte) 19);
                ((TournamentCanvas) super.canvas).resetPeriod();
            } else {
                this.resetTurnCount();
            }

        }
    }

    public final void runBanner(Graphics graphics, byte kind, byte messageId, int delay) {
        if (!this.paused) {
            if (this.controller.state != 38 && this.controller.state != 39 && this.controller.state != 37 && this.controller.state != 40) {
                this.setSoftKeys(TournamentCanvas.menuLabel, TournamentCanvas.skipLabel);
            }

            if (this.phase == 0) {
                // Message 112 is chosen from the result and only once the match has ended in its last
                // round. Otherwise the phase jumps to 100000 and finishes on this same frame.
                if (messageId != 112) {
                    this.showBanner(kind, messageId);
                } else if (this.controller.isMatchEnded()) {
                    if (this.controller.isLastPeriod()) {
                        int[] scores = ((TournamentCanvas) super.canvas).goals;
                        // The difference is oriented by currentRow()[0], so a positive value
                        // selects 114, a tie 113 and a negative value 112.
                        int diff = scores[1] - scores[0];
                        if (((TournamentCanvas) super.canvas).currentRow()[0] != 0) {
                            diff = -diff;
                        }

                        if (diff > 0) {
                            this.showBanner(kind, (byte) 114);
                        } else if (diff == 0) {
                            this.showBanner(kind, (byte) 113);
                        } else {
                            this.showBanner(kind, (byte) 112);
                        }
                    } else {
                        this.phase = 100000;
                    }
                } else {
                    this.phase = 100000;
                }
            } else if (this.phase < delay) {
                this.updateBanner();
            }

            ++this.phase;
            // With delay 100000, the phase ends only when something sets it to 100000 or after
            // 100000 frames. Returning here skips drawing the banner on the finishing frame.
            if (this.phase >= 100000 || this.phase >= delay) {
                this.hideBanner();
                this.phase = 0;
                this.controller.complete();
                return;
            }
        }

        // The banner is still drawn while paused; only the phase counter stops.
        if (this.phase < delay) {
            this.drawBanner(graphics);
        }

    }

    public final void paintHud(Graphics graphics) {
        this.sprites[1].setPosition(0, 0);
        this.sprites[1].draw(graphics);
        this.sprites[3].setFrame(((TournamentCanvas) super.canvas).currentRow()[0]);
        this.sprites[3].setPosition(this.hudOrigin[0], this.hudOrigin[1]);
        this.sprites[3].draw(graphics);
        this.sprites[3].setFrame(((TournamentCanvas) super.canvas).currentRow()[1]);
        // The second crest is right-aligned inside a 58-pixel span that starts at hudOrigin[0].
        // The score fills the gap between the two crests.
        this.sprites[3].setPosition(this.hudOrigin[0] + 58 - this.sprites[3].width, this.hudOrigin[1]);
        this.sprites[3].draw(graphics);
        this.drawScore(graphics, this.hudOrigin[0] + this.sprites[3].width, this.hudOrigin[1] + this.sprites[3].height / 2, 58 - 2 * this.sprites[3].width);
        String clockText = this.controller.timeText;
        // blink between the two texts every 20 frames
        if (this.controller.isBlinking() && frameCounter % 40 / 20 == 0) {
            clockText = this.controller.altText;
        }

        this.drawDigits(graphics, clockText, (super.canvas.getWidth() - 30) / 2 - 1, 3 + this.sprites[7].height / 2, 30, 0);
        this.drawDigits(graphics, TournamentCanvas.periodLabels[this.period], super.canvas.getWidth() - this.rightMargin - this.sprites[7].width * TournamentCanvas.periodLabels[this.period].length(), 3 + this.sprites[7].height / 2, 0, -2);
        if (this.controller.state == 11) {
            this.drawMinimap(graphics, this.minimapBox[0], this.minimapBox[1], this.minimapBox[2], this.minimapBox[3]);
        }

        if (!this.paused) {
            Unit selected = null;
            if (this.controller.state == 11) {
                if (this.focusIndex != -1) {
                    selected = this.units[this.focusIndex];
                }
            } else if (this.controller.state == 14) {
                if (this.userKeeperBall) {
                    selected = this.keepers[0];
                }
            } else if (this.controller.state != 20 && this.controller.state != 28) {
                if ((this.controller.state == 21 || this.controller.state == 42 || this.controller.state == 43) && this.getTaker().side == 1) {
                    selected = this.keepers[0];
                }
            } else if (this.aimedIndex >= 0 && this.aimedIndex <= 9) {
                selected = this.units[this.aimedIndex];
            }

            if (selected != null) {
                if (!this.bannerVisible) {
                    // Attribute 0 modulo 100, minus 1, indexes portraitIcons and the sprite 5
                    // frames. For example, 305 gives 4. A value whose last two digits are 00 would
                    // give -1.
                    int playerIndex = selected.getStat(0) % 100 - 1;
                    this.sprites[4].setFrame(TournamentCanvas.portraitIcons[playerIndex]);
                    this.sprites[4].setPosition(0, super.canvas.getHeight() - ((TournamentCanvas) super.canvas).getFooterHeight() - 2 - this.sprites[4].height);
                    this.sprites[5].setFrame(playerIndex);
                    this.sprites[5].setPosition(this.sprites[4].x + this.spriteOffsets[1][1][0], this.sprites[4].y + this.spriteOffsets[1][1][1]);
                    // Sprite 5 is painted before sprite 4, so sprite 4 is drawn over it.
                    this.sprites[5].draw(graphics);
                    this.sprites[4].draw(graphics);
                }

                String infoText = new StringBuffer().append(selected.getStat(2)).append(" ").append(selected.label).toString();
                // The text box has an end cap sprite on each side, plus 2 pixels of padding each.
                // The fill below covers only the span between the caps.
                int infoWidth = this.font.stringWidth(infoText) + 2 * (this.sprites[2].width + 2);

                for (int i = 0; i < 2; ++i) {
                    this.sprites[2].setPosition(super.canvas.getWidth() - infoWidth + i * (infoWidth - this.sprites[2].width), super.canvas.getHeight() - this.sprites[2].height);
                    this.sprites[2].draw(graphics);
                }

                // The colour is 0x24530A in RGB form.
                graphics.setColor(2380554);
                graphics.fillRect(super.canvas.getWidth() - infoWidth + this.sprites[2].width, super.canvas.getHeight() - this.sprites[2].height, infoWidth - 2 * this.sprites[2].width, this.sprites[2].height);
                this.font.drawString(graphics, infoText, super.canvas.getWidth() - infoWidth + this.sprites[2].width + 2, super.canvas.getHeight() - (this.sprites[2].height + this.font.getHeight()) / 2);
                // Booking level 1 draws a yellow bar (0xFFFF00) and any higher level a red one
                // (0xFF0000). Level 0 draws no bar.
                if (selected.getBooking() == 1) {
                    graphics.setColor(16776960);
                    graphics.fillRect(super.canvas.getWidth() - this.cardSize[0], super.canvas.getHeight() - this.sprites[2].height - this.cardSize[1], this.cardSize[0], this.cardSize[1]);
                } else if (selected.getBooking() > 1) {
                    graphics.setColor(16711680);
                    graphics.fillRect(super.canvas.getWidth() - this.cardSize[0], super.canvas.getHeight() - this.sprites[2].height - this.cardSize[1], this.cardSize[0], this.cardSize[1]);
                }
            }
        }

    }

    // Draws the digits of the text with the digit sprite; a positive width spreads them evenly over it.
    private void drawDigits(Graphics graphics, String text, int x, int y, int width, int spacing) {
        for (int i = 0; i < text.length(); ++i) {
            // A character is drawn only if its offset from '0' is a valid frame. Skipped
            // characters still keep their slot, because the position uses i.
            if (text.charAt(i) - 48 >= 0 && text.charAt(i) - 48 < this.sprites[7].getFrameCount()) {
                if (width <= 0) {
                    this.sprites[7].setFrame(text.charAt(i) - 48);
                    this.sprites[7].setPosition(x + i * (this.sprites[7].width + spacing), y - this.sprites[7].height / 2);
                    this.sprites[7].draw(graphics);
                } else {
                    // Digits are spread so the gaps before, between and after them are equal. For
                    // example, width 30, sprite width 4 and 4 digits give gap (30-16)/5 = 2,
                    // placing digits at x+2, +9, +16 and +23.
                    int gap = (width - this.sprites[7].width * text.length()) / (text.length() + 1);
                    this.sprites[7].setFrame(text.charAt(i) - 48);
                    this.sprites[7].setPosition(x + gap + (width - gap) * i / text.length(), y - this.sprites[7].height / 2);
                    this.sprites[7].draw(graphics);
                }
            }
        }

    }

    private void drawScore(Graphics graphics, int x, int y, int width) {
        String scoreText;
        // The points are listed in the order of the HUD crests. When currentRow()[0] is not 0, the
        // two counts swap sides.
        if (((TournamentCanvas) super.canvas).currentRow()[0] == 0) {
            scoreText = new StringBuffer().append(((TournamentCanvas) super.canvas).goals[0]).append(":").append(((TournamentCanvas) super.canvas).goals[1]).toString();
        } else {
            scoreText = new StringBuffer().append(((TournamentCanvas) super.canvas).goals[1]).append(":").append(((TournamentCanvas) super.canvas).goals[0]).toString();
        }

        this.drawDigits(graphics, scoreText, x, y, width, 0);
    }

    private boolean checkOffside(Unit receiver, int receiverIndex, boolean testOnly) {
        this.resetCounters();
        // A unit from 0..9 qualifies only when moving with direction 1. One from 10..19 qualifies
        // only with direction 0. resetCounters runs first on every call, even when nothing else
        // changes.
        if (receiverIndex <= 9 && receiver.direction == 1) {
            int receiverPos = this.zOrder.length - 1;
            int holderPos = this.zOrder.length - 1;

            // The scan runs from the end down, so if an index appears more than once, the lowest
            // position wins. An index not found in zOrder keeps the last position as its
            // default.
            for (int i = receiverPos; i >= 0; --i) {
                if (this.zOrder[i] == receiverIndex) {
                    receiverPos = i;
                }

                if (this.zOrder[i] == this.ball.holder) {
                    holderPos = i;
                }
            }

            // This unit must sit before the holding one in zOrder. No team-1 entry (above 9)
            // may appear before it, and at least one must lie strictly between the two.
            if (receiverPos < holderPos) {
                boolean defenderGoalSide = false;
                if (receiverPos > 0) {
                    for (int i = receiverPos - 1; i >= 0; --i) {
                        if (this.zOrder[i] > 9) {
                            defenderGoalSide = true;
                        }
                    }
                }

                boolean defenderBetween = false;
                for (int i = holderPos - 1; i > receiverPos; --i) {
                    if (this.zOrder[i] > 9) {
                        defenderBetween = true;
                    }
                }

                if (!defenderGoalSide && defenderBetween) {
                    this.offenderIndex = receiverIndex;
                    this.setRestart(receiverIndex, 16);
                    this.shotOption = 3;
                    this.aimChoice = -1;
                    // windowStart is a per-mille share of windowScale, e.g. position[2] 150
                    // with windowScale 600 gives 250. windowScale must not be zero.
                    this.windowStart = this.units[receiverIndex].position[2] * 1000 / this.windowScale;
                    this.deselectOthers(-1);
                    this.offsideCalled = true;
                    this.controller.setState((byte) 22);
                    this.playSound((byte) 6, false);
                }
            }
        } else if (receiverIndex > 9 && receiver.direction == 0) {
            int receiverPos = this.zOrder.length - 1;
            int holderPos = this.zOrder.length - 1;

            for (int i = receiverPos; i >= 0; --i) {
                if (this.zOrder[i] == receiverIndex) {
                    receiverPos = i;
                }

                if (this.zOrder[i] == this.ball.holder) {
                    holderPos = i;
                }
            }

            // This mirrors the team-0 branch with the order reversed: the holding unit must come
            // first, and a team-0 entry (0..9) must lie between the two.
            if (holderPos < receiverPos) {
                boolean defenderGoalSide = false;
                if (receiverPos + 1 < this.zOrder.length) {
                    for (int i = receiverPos + 1; i < this.zOrder.length; ++i) {
                        if (this.zOrder[i] <= 9) {
                            defenderGoalSide = true;
                        }
                    }
                }

                boolean defenderBetween = false;
                for (int i = receiverPos - 1; i > holderPos; --i) {
                    if (this.zOrder[i] <= 9) {
                        // In testOnly mode this returns true at the first team-0 unit in between,
                        // before any state changes. Otherwise the method always ends by returning
                        // false, even after it has switched the controller to state 22.
                        if (testOnly) {
                            return true;
                        }

                        defenderBetween = true;
                    }
                }

                if (!defenderGoalSide && defenderBetween) {
                    this.offenderIndex = receiverIndex;
                    this.setRestart(receiverIndex, 5);
                    this.shotOption = 3;
                    this.aimChoice = -1;
                    this.windowStart = this.units[receiverIndex].position[2] * 1000 / this.windowScale;
                    this.deselectOthers(-1);
                    this.offsideCalled = true;
                    this.controller.setState((byte) 22);
                    this.playSound((byte) 6, false);
                }
            }
        }

        return false;
    }

    private void playPass(int passer, int receiver, boolean accurate, boolean receiving) {
        this.kickReady = false;
        this.kickerIndex = passer;
        // ball.holder must be updated before the checkOffside call below, because that call
        // looks up ball.holder in zOrder. Slots 0..19 fit in a byte.
        this.ball.holder = (byte) this.kickerIndex;
        this.units[passer].setState((byte) 9);
        // The passer turns toward the receiver by comparing position[2]; equal values give facing
        // 0.
        if (this.units[receiver].position[2] > this.units[passer].position[2]) {
            this.units[passer].setFacing((byte) 1);
        } else {
            this.units[passer].setFacing((byte) 0);
        }

        this.prepareReceiver(receiver, this.ball.position, this.units[receiver].position[0], true);
        this.ball.side = this.units[receiver].team;
        if (accurate) {
            this.ball.kick(this.units[receiver], receiver, receiving, false);
        } else {
            boolean mistake = this.rollMistake(passer, this.units[receiver].getState(), receiver, false);
            this.ball.kick(this.units[receiver], receiver, this.units[receiver].getState() == 10, mistake);
        }

        this.ball.setActive(false);
        this.ball.state = 7;
        this.units[passer].touches = this.units[passer].touches + 1;
        // This runs with testOnly false, so it can only switch state; its result is ignored.
        this.checkOffside(this.units[receiver], receiver, false);
        this.playSound((byte) 3, false);
    }

	/**
	 * Brings the ball and the player marks up to date after the players or the ball were placed, or
	 * the ball changed hands: the ball refreshes against the players, and only the controlled player
	 * keeps its mark.
	 */
	public final void refreshSelection()
	{
		// the ball is in new hands, so the user's last kick no longer holds the opponents off
		userKicked = false;
		ball.refresh(units);
		deselectOthers(focusIndex);
	}

	/**
	 * Sets the next period up before its intro: every player back on the spot the round starts from,
	 * the ball on the centre spot.
	 */
	private void prepareRound()
	{
		resetPlayers();
		ball.setPosition(new int[] {
			pitchSize[0] / 2, 0, pitchSize[1] / 2
		});
	}

	/**
	 * FIRE in the user's throw-in (state 35): the taker (takerIndex) throws toward the receiver
	 * (receiverIndex), as takeThrowIn does for the timed-out throw. The caller then counts throwStage
	 * from 1 and moves the taker's state on; state 27 resolves the pass.
	 */
	private void confirmTarget()
	{
		deselectOthers(-1);
		focusIndex = takerIndex;
		for(int i = 0; i < units.length; i++)
		{
			if(i != takerIndex && i != receiverIndex)
			{
				units[i].setState((byte)0);
			}
		}
		ball.launch(units[takerIndex].power, throwInSide);
		controller.setState((byte)27);
	}

	/**
	 * Leaves the pause menu: the controller, paused by the menu, runs again.
	 */
	private void resumeGame()
	{
		if(controller.paused)
		{
			controller.togglePause();
		}
	}
}
