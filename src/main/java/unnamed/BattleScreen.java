package unnamed;

import java.util.Vector;

public final class BattleScreen extends BaseScreen
{

	/**
	 * The board extent. Index 0 goes with the first value and index 1 with the third value of the
	 * three-value positions below, and their halves are 5100 and 7700.
	 */
	public static final int boardSize[] = {
		10200, 15400
	};
	public static final int cellSize[] = {
		2600, 844
	};
	public static final int BOX_SIZE[] = {
		5600, 2380
	};
	/**
	 * Ranges starting at the centre: 5100 to 5400 and 7700 to 7800.
	 */
	private final int spawnAreas[][] = {
		{
			boardSize[0] / 2, boardSize[0] / 2 + 300
		}, {
			boardSize[1] / 2, boardSize[1] / 2 + 100
		}
	};
	/**
	 * 10200 * 15 / 20 = 7650 and 15400 * 6 / 20 = 4620.
	 */
	private final int anchorPoints[] = {
		boardSize[0] * 15 / 20, boardSize[1] * 6 / 20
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
	public static final int stageSpawns[][][] = {
		{
			{
				4500, 400, boardSize[1] - 100
			}, {
				5100, 300, boardSize[1] - 100
			}, {
				5700, 400, boardSize[1] - 100
			}, {
				4500, 75, boardSize[1] - 100
			}, {
				5100, 125, boardSize[1] - 100
			}, {
				5700, 75, boardSize[1] - 100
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
	 * Must stay above gridStarts, because a static initializer may not use a later static field by
	 * its simple name. The value is 180 * 2 = 360.
	 */
	private static final int DOUBLE_TIMING = BattleScreen.ANIMATION_DELAYS[2] * 2;
	/**
	 * Two mirrored sides of ten starts each. The last two of each side sit 360 past the board end:
	 * 15400 + 360 = 15760 on one side and -360 on the other.
	 */
	public static final int gridStarts[][][] = {
		{
			{
				4000, 350, boardSize[1]
			}, {
				4000, 250, boardSize[1]
			}, {
				4700, 1000, boardSize[1]
			}, {
				4700, 1000, boardSize[1]
			}, {
				6200, 350, boardSize[1]
			}, {
				6200, 250, boardSize[1]
			}, {
				4300, 1000, boardSize[1]
			}, {
				5200, 1000, boardSize[1]
			}, {
				3800, 350, boardSize[1] + DOUBLE_TIMING
			}, {
				6400, 250, boardSize[1] + DOUBLE_TIMING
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
				3800, 350, -DOUBLE_TIMING
			}, {
				6400, 350, -DOUBLE_TIMING
			}
		}
	};
	/**
	 * One per team, each 250 in from an end: 15150 and 250.
	 */
	private final int exitPoints[][] = {
		{
			boardSize[0] / 2, 0, boardSize[1] - 250
		}, {
			boardSize[0] / 2, 0, 250
		}
	};
	/**
	 * The board centre, 5100 and 7700, with a middle value of 90.
	 */
	private final int anchors[] = {
		boardSize[0] / 2, 90, boardSize[1] / 2
	};
	private int frameCounter2;
	private BoardRenderer actionTimer;
	public Camera camera;
	public Unit units[];
	private Button buttons[];
	public Cursor cursor;
	public int carOrder[];
	public Controller controller;
	private BandRenderer background;
	private int phase;
	private String labels[];
	private boolean paused;
	private boolean awaitingSelect;
	private boolean hasMoved;
	private int focusIndex;
	private int barPositions[];
	private Font2 font;
	private int fadeCurrent[];
	private int fadeTarget[];
	private int fadeSpeed[];
	private String textLabels[];
	private int carPositions[][];
	public final int colorPairs[][];
	/**
	 * Static, so it is shared by all instances and kept across loads. -1 means no slot.
	 */
	public static int activeSlot = -1;
	private final int actionBytes[] = {
		16252416, 524543, 16777215, 15748121, 0
	};
	private final byte animBytes[] = {
		2, 5
	};
	private Sprite sprites[];
	private String labels2[];
	private int goalkeeperIndex[];
	private int savedPath[];
	private int bounceDir;
	private byte lastUnitState;
	public int activeUnit;
	private final int history[] = {
		135, 16, 37, 55
	};
	private int nearCount;
	public int dragIndex;
	private int activeIndex;
	private boolean ballFree;
	private byte lastTarget;
	private int pauseTicks;
	private boolean moveFlag;
	private int waitLimit;
	private boolean tackleActive;
	private int currentSlot;
	public static int frameCounter;
	private Sprite pairSprites[];
	private String texts[];
	private Animation anims[];
	private int pairIndices[];
	private byte retreatKind;
	private boolean hasSavedPath;
	private int activeUnit2;
	public int anchorIndex;
	private boolean blocked;
	private int animStep;
	private int attackCount;
	private boolean idle;
	private int lastSelected;
	private boolean jumpPending;
	private boolean bonusReady;
	private int actionCount;
	private boolean boostActive;
	private boolean paused2;
	private boolean firstAction;
	private boolean attackFlag;
	private boolean queuedMove;
	private int keeperCount;
	private boolean capturing;
	private int lastPassIndex;
	private boolean escorting;
	private int escortPair[];
	private long startTime;
	private long durationMs;
	private boolean active2;
	private boolean active3;
	private boolean pendingTap;
	private byte facing;
	private final byte phaseTimings[] = {
		100, 5
	};
	private int animX;
	private int animY;
	private int animSpeed;
	private int aimedIndex;
	private int anchorCycle;
	private byte attackKind;
	private boolean facingLeft;
	private boolean attackPending;
	private boolean hasSelection;
	private boolean pendingDeselect;
	private boolean aiTurn;
	private int attackPhase;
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
	public byte actionCost;
	private boolean handled;
	private boolean interrupted;
	private boolean ballLoose;
	private boolean replayed;
	private boolean deselected;
	private boolean dribbled;
	private boolean attacked;
	private int pendingPass;
	public Vector events;
	public Vector freeIds;
	private boolean running;
	private byte lastSoundIndex;
	public static final String soundFiles[] = {
		"c.wav", "ch.wav", "co.wav", "k.wav", "p.wav", "sl.wav", "w.wav", "n.wav", "s.wav", "ch2.wav", "e.mid"
	};
	private byte lastKeyState;
	private String currentState;
	private boolean aiMode;
	private int animFrame;
	private Sprite arrowSprite;
	public SoundPlayer audioPlayer;
	private Sprite menuButton;
	private Sprite helpButton;
	private Sprite soundButton;
	private Sprite indicator;
	private int previousLayout[];
	private int attackCells[];
	private boolean layoutApplied;
	private boolean cutscene;
	private int cutsceneTicks;
	private int damageEstimate;
	private boolean resultShown;
	private boolean bonusFlag;
	private boolean attackHit;
	/**
	 * 15400 * 3 / 5 = 9240.
	 */
	private final int maxTurnSteps;
	private String coinLabel;
	private int messageX;
	private int holdWindow;
	private boolean alerted;
	private boolean canStrike;
	public boolean active;
	private int playerDeaths;
	private int enemyDeaths;
	private boolean disabled;
	private int leftOppCount;
	private int rightOppCount;
	private int shotPower;
	private int defendChance;
	private int attackChance;
	private int bonusRange;
	private int scrollLimit;
	private int zoneWidth;
	private int charge;
	private int combo;
	private int spawnCount;
	private int scaleFactor;
	private int counterChance;
	private int dodgeChance;
	private int bias;
	public static boolean debugMode = false;
	public String expLabel;
	public byte attackStance;
	/**
	 * Thresholds paired with a level: 7700 gives 1, 5775 gives 2 and 3850 gives 3.
	 */
	private int zones[][] = {
		{
			boardSize[1] / 2, 1
		}, {
			boardSize[1] * 3 / 8, 2
		}, {
			boardSize[1] / 4, 3
		}
	};
	private int slopeOffsets[] = {
		750, 250
	};
	private int laneGap;
	/**
	 * Integer division truncates, so 10200 * 2 / 3 = 6800 and 15400 / 6 = 2566.
	 */
	private final int guardOffsets[] = {
		boardSize[0] * 2 / 3, 0, boardSize[1] / 6
	};
	private final int specialOffsets[] = {
		boardSize[0] / 2, 0, boardSize[1] / 5
	};
	private final int rangedOffsetsA[] = {
		boardSize[0] / 2, 0, boardSize[1] / 2
	};
	private final int rangedOffsetsB[] = {
		boardSize[0] / 2 + 500, 0, boardSize[1] / 2 - 500
	};
	/**
	 * 5100 + 1200 = 6300 and 7700 - 4500 = 3200.
	 */
	private final int rangedOffsetsC[] = {
		boardSize[0] / 2 + 1200, 0, boardSize[1] / 2 - 4500
	};
	private final int defendOffsets[] = {
		boardSize[0] / 2, 0, boardSize[1] / 2
	};
	/**
	 * 5333 and 7467 here, 5466 and 7334 in flankOffsetsB. Each shifts both values by the same
	 * amount in opposite directions.
	 */
	private final int flankOffsetsA[] = {
		boardSize[0] / 2 + 233, 0, boardSize[1] / 2 - 233
	};
	private final int flankOffsetsB[] = {
		boardSize[0] / 2 + 366, 0, boardSize[1] / 2 - 366
	};
	private boolean hurried;
	private boolean fouled;
	private int arrowSlots[][];
	private int scale;
	private final int colors[] = {
		16736545, 2747647
	};
	private final short boxInsets[] = {
		11, 12, 154, 14
	};
	private int menuItems[];
	/**
	 * names, types and fastFlags are parallel by index and must keep the same length of five.
	 */
	private final String names[] = {
		"905", "912", "912", "912", "912"
	};
	public final byte types[] = {
		0, 0, 1, 0, 2
	};
	public boolean fastFlags[] = {
		true, false, false, false, false
	};
	private final String imageNames[] = {
		"906", "907"
	};
	private boolean sideline;
	/**
	 * spriteNames, spriteSizes and labelOffsets are indexed alike, with one entry in the first
	 * group and two in the second.
	 */
	private final String spriteNames[][] = {
		{
			"053"
		}, {
			"054", "055"
		}
	};
	private final byte spriteSizes[][][] = {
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
	private final byte labelOffsets[][][] = {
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
	private Sprite activeImages[];
	private Sprite footer;
	private byte currentOffsets[][];
	private byte mode;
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
	private final int unitSpawns[][][] = {
		{
			{
				-1000, 0, boardSize[1] / 2 + 175
			}, {
				-1000, 0, boardSize[1] / 2 - 175
			}
		}, {
			{
				-2000, 0, boardSize[1] / 2 + 175
			}, {
				-2000, 0, boardSize[1] / 2 - 175
			}
		}
	};
	/**
	 * 10200 / 15 = 680.
	 */
	private final int unitSpacing;
	private int turnCount;
	private final byte barSize[] = {
		10, 15
	};

	public BattleScreen(String s, TournamentCanvas battle)
	{
		// Every later call casts canvas to TournamentCanvas, so this screen only works with that
		// canvas.
		super(s, null, null, battle);
		boolean sideFlags[] = {
			true, true
		};
		frameCounter2 = 0;
		// Fixed at 20 slots shared by both teams, and carOrder has the same size.
		units = new Unit[20];
		buttons = new Button[2];
		carOrder = new int[20];
		awaitingSelect = false;
		barPositions = (new int[] {
			boardSize[1] / 2, 0
		});
		fadeCurrent = new int[2];
		fadeTarget = new int[2];
		fadeSpeed = new int[2];
		textLabels = null;
		carPositions = (int[][]) null;
		byte stepSizes[] = {
			10, 5
		};
		// The two rows are the canvas's scoreGrid rows themselves, not copies, so a change made
		// through either is seen by both.
		colorPairs = (new int[][] {
			((TournamentCanvas) super.canvas).scoreGrid[0], ((TournamentCanvas) super.canvas).scoreGrid[1]
		});
		int highlightColors[] = {
			13995560, 16754176
		};
		sprites = new Sprite[8];
		labels2 = new String[3];
		goalkeeperIndex = (new int[] {
			-1, -1
		});
		savedPath = new int[3];
		activeUnit = -1;
		int scoreBox[] = {
			77, 275, 85, 12
		};
		int timeBox[] = {
			154, 278, 86, 13
		};
		int headerBox[] = {
			0, 0, 240, 17
		};
		int titleBox[] = {
			88, 6, 66, 14
		};
		int titlePos[] = {
			43, 6
		};
		int iconBox[] = {
			0, 4, 37, 18
		};
		int footerPos[] = {
			108, 255
		};
		nearCount = 0;
		dragIndex = -1;
		activeIndex = -1;
		ballFree = false;
		lastTarget = 0;
		moveFlag = false;
		waitLimit = 30;
		pairSprites = null;
		texts = null;
		anims = null;
		byte frameRects[][] = {
			{
				36, 51, 43, 75, 0, 0
			}, {
				36, 6, 43, 45, -24, 28
			}, {
				0, 22, 36, 104, -26, -35
			}, {
				0, 0, 17, 22, -24, -49
			}, {
				17, 0, 17, 22, -24, -49
			}
		};
		pairIndices = (new int[] {
			-1, -1
		});
		retreatKind = 0;
		hasSavedPath = false;
		blocked = false;
		animStep = 0;
		attackCount = -1;
		idle = true;
		lastSelected = -1;
		jumpPending = true;
		bonusReady = false;
		boostActive = false;
		paused2 = false;
		firstAction = false;
		attackFlag = false;
		queuedMove = false;
		keeperCount = 0;
		capturing = false;
		lastPassIndex = -1;
		escorting = false;
		escortPair = (new int[] {
			-1, -1
		});
		durationMs = 0L;
		active2 = false;
		active3 = false;
		pendingTap = false;
		facing = -1;
		animX = 0;
		// 100 / 2 = 50.
		animY = phaseTimings[0] / 2;
		animSpeed = 0;
		aimedIndex = -1;
		anchorCycle = 0;
		attackPending = false;
		hasSelection = false;
		pendingDeselect = false;
		aiTurn = false;
		attackPhase = 0;
		lowDifficulty = false;
		rightMargin = hudOrigin[0];
		handled = false;
		interrupted = false;
		ballLoose = false;
		replayed = false;
		deselected = false;
		dribbled = false;
		attacked = false;
		pendingPass = -1;
		events = new Vector();
		freeIds = new Vector();
		running = true;
		lastSoundIndex = 0;
		lastKeyState = -1;
		aiMode = false;
		animFrame = 0;
		arrowSprite = null;
		menuButton = null;
		helpButton = null;
		soundButton = null;
		indicator = null;
		previousLayout = null;
		attackCells = null;
		layoutApplied = true;
		cutscene = false;
		cutsceneTicks = 0;
		resultShown = false;
		bonusFlag = false;
		attackHit = true;
		maxTurnSteps = boardSize[1] * 3 / 5;
		coinLabel = null;
		messageX = 0;
		alerted = false;
		canStrike = false;
		active = false;
		playerDeaths = 0;
		enemyDeaths = 0;
		disabled = false;
		expLabel = null;
		attackStance = 0;
		laneGap = 250;
		hurried = false;
		fouled = false;
		arrowSlots = new int[2][3];
		scale = 100;
		menuItems = null;
		sideline = false;
		activeImages = null;
		footer = null;
		currentOffsets = (byte[][]) null;
		mode = 0;
		bannerY = 0;
		bannerTarget = 0;
		bannerVisible = false;
		unitSpacing = boardSize[0] / 15;
		turnCount = 0;
		audioPlayer = new SoundPlayer();
	}

	/**
	 * The three presets must each set the same fields. A preset never clears a field that only
	 * another preset sets.
	 */
	private void setEasyParams()
	{
		leftOppCount = 60;
		rightOppCount = 45;
		defendChance = 45;
		attackChance = 45;
		shotPower = 30;
		bonusRange = 40;
		scrollLimit = 600;
		zoneWidth = 300;
		charge = 50;
		combo = 20;
		spawnCount = 50;
		counterChance = 30;
		dodgeChance = 10;
		scaleFactor = 7;
	}

	private void setMediumParams()
	{
		leftOppCount = 45;
		rightOppCount = 45;
		defendChance = 30;
		attackChance = 38;
		shotPower = 15;
		bonusRange = 55;
		scrollLimit = 500;
		zoneWidth = 250;
		charge = 65;
		combo = 25;
		spawnCount = 65;
		counterChance = 35;
		dodgeChance = 10;
		scaleFactor = 5;
	}

	private void setHardParams()
	{
		leftOppCount = 30;
		rightOppCount = 45;
		defendChance = 15;
		attackChance = 30;
		shotPower = 10;
		bonusRange = 70;
		scrollLimit = 400;
		zoneWidth = 200;
		charge = 80;
		combo = 30;
		spawnCount = 80;
		counterChance = 40;
		dodgeChance = 10;
		scaleFactor = 4;
	}

	private void applyDifficulty()
	{
		// Only 0, 1 and 2 are handled. Any other value leaves the tuning fields as they were,
		// which is all zero on the first load.
		switch(((TournamentCanvas) super.canvas).getPhaseState((byte)3))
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

	private void applyBonusMode()
	{
		// 0 gives no bias, 1 gives +1000 and 2 gives -1000. Any other value leaves bias unchanged.
		switch(((TournamentCanvas) super.canvas).getPhaseState((byte)5))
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

	public final void loadLevel()
	{
		// Any exception ends loading early and is dropped. The steps after the catch still run,
		// and loadProgress keeps the last step reached.
		try
		{
			// Mode 0 also clears the points and sleepTicks before play starts.
			attackStance = ((TournamentCanvas) super.canvas).mode;
			((TournamentCanvas) super.canvas).setFrameDelay((byte)20);
			if(attackStance == 0)
			{
				((TournamentCanvas) super.canvas).resetPoints();
				((TournamentCanvas) super.canvas).sleepTicks = 0;
			}
			font = ((TournamentCanvas) super.canvas).panel;
			loadProgress = 10;
			applyDifficulty();
			applyBonusMode();
			int row[] = ((TournamentCanvas) super.canvas).currentRow();
			// The second table comes from row[1] when row[0] is 0, otherwise from row[0].
			int teamTables[][][] = {
				((TournamentCanvas) super.canvas).getTeamTables(0), ((TournamentCanvas) super.canvas).getTeamTables(row[0] == 0 ? row[1] : row[0])
			};
			// units of both teams are stored one after another in a single array
			int i = 0;
			for(int j = 0; j < 2; j++)
			{
				int k = 0;
				// Rows of the kit table are walked from last to first, and each entry is the
				// number of units to create for that row. k counts units within one team and picks
				// the matching row of teamTables, while i counts across both teams. With ten units
				// per team, rows 0 to 9 feed the units and row 10 feeds the team's Button.
				for(int l = TournamentCanvas.kitColors[((TournamentCanvas) super.canvas).homeScores[j]].length - 1; l >= 0; l--)
				{
					for(int i1 = 0; i1 < TournamentCanvas.kitColors[((TournamentCanvas) super.canvas).homeScores[j]][l]; i1++)
					{
						// The side argument is 1 for team 0 and 0 for team 1, the reverse of the
						// team value set on the next lines.
						units[i] = createUnit((byte)l, i1, TournamentCanvas.kitColors[((TournamentCanvas) super.canvas).homeScores[j]][l], j != 0 ? (byte)0 : 1, teamTables[j][k], k++, ((TournamentCanvas) super.canvas).homeScores[j]);
						units[i].index = i;
						units[i].team = j != 0 ? (byte)1 : 0;
						if(j == 0)
						{
							// Only team 0 units are switched off AI control here. Team 1 keeps
							// whatever createUnit set.
							units[i].aiControlled = false;
						}
						carOrder[i] = i;
						i++;
					}

				}

			}

			sortVehicles();
			loadProgress = 20;
			for(int j1 = 0; j1 < 2; j1++)
			{
				// teamTables[j1][10] is read, so each team table needs at least 11 rows.
				buttons[j1] = new Button(this, exitPoints[j1], j1 != 0 ? (byte)0 : 1, j1, teamTables[j1][10], ((TournamentCanvas) super.canvas).lookupText(new StringBuffer().append("PN").append(teamTables[j1][10][0]).toString()));
			}

			background = BandRenderer.create(font, super.canvas.getWidth());
			loadProgress = 30;
			sprites[0] = ((TournamentCanvas) super.canvas).loadImageAt("004", ".png", 4, 4);
			sprites[2] = ((TournamentCanvas) super.canvas).loadImagePlain("057", ".png");
			sprites[3] = ((TournamentCanvas) super.canvas).loadImageAt("152", ".png", 4, 4);
			sprites[4] = ((TournamentCanvas) super.canvas).loadImageAt("054", ".png", 3, 1);
			sprites[5] = ((TournamentCanvas) super.canvas).loadImageAt("055", ".png", 6, 4);
			sprites[6] = ((TournamentCanvas) super.canvas).loadImagePlain("155", ".png");
			// Places this sprite at (135, 16), taken from history.
			sprites[6].setPosition(history[0], history[1]);
			sprites[1] = ((TournamentCanvas) super.canvas).loadImagePlain("150", ".png");
			sprites[7] = ((TournamentCanvas) super.canvas).loadImageAt("156", ".png", 20, 1);
			camera = new Camera();
			cursor = new Cursor(anchors, camera);
			focusIndex = -1;
			cursor.setPosition(new int[] {
				boardSize[0] / 2, 0, boardSize[1] / 2
			});
			loadProgress = 40;
			actionTimer = new BoardRenderer(this, ((TournamentCanvas) super.canvas).getPhaseState((byte)2));
			int teamIndexes[] = ((TournamentCanvas) super.canvas).getTeamIndexes();
			// teamIndexes is indexed like units, so it must not be longer than 20. Score 2 deploys
			// the unit, score 1 deactivates it, and any other score leaves it as created.
			for(int k1 = 0; k1 < teamIndexes.length; k1++)
			{
				if(TournamentCanvas.getScore(teamIndexes[k1]) == 2)
				{
					deployUnit(k1);
					continue;
				}
				if(TournamentCanvas.getScore(teamIndexes[k1]) == 1)
				{
					units[k1].deactivate();
				}
			}

			controller = new Controller(this, ((TournamentCanvas) super.canvas).getPhaseState((byte)1));
			controller.start();
			labels = font.wrapText(((TournamentCanvas) super.canvas).lookupText("EP"), super.canvas.getWidth());
			loadProgress = 100;
		}
		catch(Exception ignored)
		{
		}
		resetRound();
		arrowSprite = ((TournamentCanvas) super.canvas).loadImageAt("310", ".png", 3, 2);
		menuButton = ((TournamentCanvas) super.canvas).loadImageAt("157", ".png", 1, 4);
		helpButton = ((TournamentCanvas) super.canvas).loadImagePlain("041", ".png");
		actionTimer.offset = new int[] {
			0, -100, 0
		};
		updateCamera();
		soundButton = ((TournamentCanvas) super.canvas).loadImageAt("042", ".png", 3, 1);
		indicator = ((TournamentCanvas) super.canvas).loadImageAt("043", ".png", 5, 1);
		coinLabel = ((TournamentCanvas) super.canvas).lookupText("IG0");
		// Sized by the count of team indexes; attackCells gets the same length.
		previousLayout = new int[((TournamentCanvas) super.canvas).getTeamIndexes().length];
		attackCells = new int[previousLayout.length];
		expLabel = ((TournamentCanvas) super.canvas).lookupText("EXP");
	}

	public final void setPhase(int i)
	{
		loadProgress = i;
	}

	/**
	 * Releases everything loadLevel built. The rows of exitPoints, formations and spawnAreas are
	 * nulled too, so loadLevel cannot run again on this instance and a new screen is needed.
	 */
	public final void unloadLevel()
	{
		((TournamentCanvas) super.canvas).setFrameDelay((byte)20);
		pairIndices = null;
		TournamentCanvas.clearGrid(carPositions);
		carPositions = (int[][]) null;
		TournamentCanvas.clearArray(textLabels);
		textLabels = null;
		events.removeAllElements();
		events = null;
		freeIds.removeAllElements();
		freeIds = null;
		// The player is stopped only when sound is on, but it is always closed.
		if(((TournamentCanvas) super.canvas).soundEnabled)
		{
			audioPlayer.stop();
		}
		audioPlayer.close();
		audioPlayer = null;
		TournamentCanvas.clearArray(labels2);
		labels2 = null;
		for(int i = 0; i < spawnAreas.length; i++)
		{
			spawnAreas[i] = null;
		}

		// These two are cleared before disposeAll runs, so that call never sees them.
		sprites[4] = null;
		sprites[5] = null;
		TournamentCanvas.disposeAll(sprites);
		sprites = null;
		// Disposes all 20 slots, so loadLevel must have filled every one of them.
		for(int j = 0; j < 20; j++)
		{
			units[j].dispose();
			units[j] = null;
		}

		units = null;
		for(int k = 0; k < 2; k++)
		{
			buttons[k].dispose();
			buttons[k] = null;
		}

		buttons = null;
		cursor.dispose();
		cursor = null;
		background.dispose();
		background = null;
		for(int l = 0; l < exitPoints.length; l++)
		{
			exitPoints[l] = null;
		}

		actionTimer.dispose();
		actionTimer = null;
		camera.dispose();
		camera = null;
		carOrder = null;
		for(int i1 = 0; i1 < formations.length; i1++)
		{
			formations[i1] = null;
		}

		controller.dispose();
		controller = null;
		for(int j1 = 0; j1 < labels.length; j1++)
		{
			labels[j1] = null;
		}

		labels = null;
		barPositions = null;
		font = null;
		fadeCurrent = null;
		fadeTarget = null;
		arrowSprite.dispose();
		arrowSprite = null;
		goalkeeperIndex = null;
		savedPath = null;
		pairSprites = null;
		texts = null;
		anims = null;
		fadeSpeed = null;
		escortPair = null;
		menuButton = null;
		helpButton = null;
		TournamentCanvas.dispose(soundButton);
		soundButton = null;
		TournamentCanvas.dispose(indicator);
		indicator = null;
		coinLabel = null;
		releaseAssets();
		System.gc();
		// Only modes 6 to 9 call resetMode on the canvas when the screen is left.
		if(attackStance == 6 || attackStance == 7 || attackStance == 8 || attackStance == 9)
		{
			((TournamentCanvas) super.canvas).resetMode();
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
	 * Every slot must be filled. An i outside 0 to 19 deselects every unit.
	 */
	public final void deselectOthers(int i)
	{
		for(int j = 0; j < units.length; j++)
		{
			if(j != i)
			{
				units[j].setSelectState((byte)0);
			}
		}

	}

	public final int[] getStageData()
	{
		return ((TournamentCanvas) super.canvas).currentRow();
	}

	/**
	 * Sets controller state 20. advancePhase is skipped only while actionCost is 3.
	 */
	public final void onPause()
	{
		controller.setState((byte)20);
		facing = 0;
		if(actionCost != 3)
		{
			advancePhase();
		}
	}

	public final void onUpdate2()
	{
		if(controller.state == 6)
		{
			controller.setState((byte)21);
		}
		if(getSelectedSecondUnit().team == 0)
		{
			facing = 0;
			advancePhase();
			return;
		}
		// facing is 2 while advancePhase runs and only becomes 30 afterwards, so the order
		// matters. A unit whose team is neither 0 nor 1 changes nothing.
		if(getSelectedSecondUnit().team == 1)
		{
			facing = 2;
			advancePhase();
			animX = TournamentCanvas.randomInt(100);
			animY = TournamentCanvas.randomInt(100);
			facing = 30;
		}
	}

}
