/*
 * Drives the menu and information screens shown between matches as a state machine keyed by short
 * strings. readState takes the state from an incoming Message, load fetches the sprites and lookup
 * texts that state's group needs, and setState writes pending saves, calls leaveState and then
 * enterState to build the menu model handed to BandRenderer. keyPressed and commandAction react
 * per state, mostly by posting a menuTag Message that names the next state, and paint sends each
 * state to its own painter. The intro states m, l and c run a logo animation, a sound prompt and a
 * splash before posting "a". Three static flags carry save requests until the next state change
 * writes them through the canvas.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TournamentScreen extends Screen {
   /**
    * Option values per menu row, passed to BandRenderer.setupMenu. Each time this class builds it,
    * it has itemCount rows and none of them is filled in here.
    */
   private int[][][] menuValues;
   /**
    * Labels indexed by column, then row, then option. Every menu built here has one column, so
    * menuLabels[0][i] is the option list of row i. A plain button gets a one-element list, while a
    * value row such as durations gets the whole option array.
    */
   private String[][][] menuLabels;
   private String cupSetupTitle;
   private String leagueSetupTitle;
   private String soundPromptText;
   private String aboutText;
   private String[] leagueMessages;
   private String[] pageLabels;
   private String[] rewardDescriptions;
   private String[] rewardTitles;
   private String lockedRewardTitle;
   private String[] helpPages;
   private String championText;
   private String eliminatedText;
   private String resetPromptText;
   private String[] groupNames;
   private String[] yesNoLabels;
   private String[] soundOptions;
   private String[] vibrationOptions;
   private String[] resetOptionLabels;
   private String[] durationOptions;
   private String[] levelOptions;
   private String[] sideOptions;
   private String[] onOffLabels;
   private String[] trainingItems;
   private String[] teamFullNames;
   private String[] teamShortNames;
   private String[] selectableTeamNames;
   private String[] startMenuItems;
   private String[] tournamentMenuItems;
   private String[] newTournamentPrompt;
   private String[] optionTitles;
   private String[] setupLabels;
   public String[] rewardNames;
   public String[] awardNames;
   /**
    * 1 in the league menus ("o", "n"), 2 in the cup menus ("1", "2") and 0 after the main menu is
    * entered. It picks header title 1 or 2 in the sliding menus and decides where Back leads from
    * the fixtures screen.
    */
   private byte tournamentMode;
   /**
    * One pair per row: {chosen option, option count}. Left and right run BandRenderer.step on the
    * first entry with the second as its bound, and on confirm the chosen entries are read back
    * into game settings.
    */
   private int[][] menuSelections;
   private int menuColumns;
   /**
    * Number of cursor positions in the current state. For menus it is the row count. For scrolling
    * tables it is the number of possible first rows, so a table of n rows with 6 visible gets n -
    * 5.
    */
   private int itemCount;
   /**
    * Cursor of the current state. In menus it is the highlighted row and in tables the first row
    * shown. In the group views it moves in steps of 4, so selectedIndex / 4 is the group and
    * selectedIndex is that group's first row.
    */
   private int selectedIndex;
   // current screen state, a short code such as "a" for the main menu
   private String state;
   // state to return to after the summary screen ("12")
   private String nextState;
   /**
    * The intro sequence in order: logo, sound prompt, splash. Entry 0 is the default state when no
    * message is given, and the last entry marks the end of the intro in unload.
    */
   private final String[] introStates;
   private BandRenderer renderer;
   private SoundPlayer soundPlayer;
   private Font2 font;
   private ImageSprite splashBackground;
   private ImageSprite splashCredits;
   private ImageSprite pressKeySprite;
   /**
    * Row 0 holds award indices and row 1 reward indices; -1 entries print summaryLabels[2].
    */
   private int[][] summaryData;
   public String[] summaryLabels;
   /**
    * Target y of each sliding menu row, filled in once the first button has reached its x. For
    * example, y 80, button height 20 and a MENU_LAYOUT[0] gap of 6 give 80, 106, 132, 158.
    */
   private int[] rowPositions;
   /**
    * Horizontal advance per frame of the first sliding button: one button width.
    */
   private int slideStep;
   /**
    * Vertical fall per frame of each dropping menu row: a third of a button height.
    */
   private int dropStep;
   /**
    * Index of the row that is dropping now. It starts at 1 because row 0 slides in from the side
    * instead of dropping.
    */
   private int revealedRows;
   /**
    * True once every sliding row has settled. paintSlidingMenu copies it into frameState[0], which
    * gates key input.
    */
   private boolean menuRevealed;
   /**
    * Two readiness flags, mostly as returned by renderer.drawFrame. keyPressed, commandAction and
    * the footer act only while both are true, so input is ignored while the opening frame or menu
    * animations run.
    */
   private boolean[] frameState;
   /**
    * Ticks since the last handled key or state entry; blinkPhase derives the arrow bounce from it.
    */
   private int blinkTicks;
   /**
    * Selects the second page of tables and fixtures (W/D/L columns, match scores). OK or the page
    * soft key toggles it, and every state entry clears it.
    */
   private boolean showAltPage;
   /**
    * x, y, width and height of the bar that shows the group name between its arrows.
    */
   public final int[] groupBarRect;
   /**
    * [0] is the gap between sliding rows, [1] the top y of the sliding menus, [2] the top y of the
    * setup and options button lists, and [3] the row step of those lists.
    */
   private static final int[] MENU_LAYOUT = {6, 80, 102, 33};
   /**
    * [0] is the y of the trophy row on the rewards screen and [1] the y of its arrows.
    */
   private final int[] rewardLayout;
   /**
    * x, y, width and height of the scrolling text box used for about, summary and result messages.
    * Its scroll bar sits just right of it.
    */
   private final int[] textBoxRect;
   private final int[] rewardTextRect;
   /**
    * [0] is the y of the training picture, [1] the x of the training buttons and [2] the y of the
    * first training button.
    */
   private final int[] trainingLayout;
   /**
    * Top-left corner of the help picture frame. The picture itself is drawn 3 px in and 8 px down
    * from it.
    */
   private final int[] helpPicturePos;
   private final int[] helpTextRect;
   /**
    * Knockout layout: [0] left margin of the team boxes, [1] box width, [2] box height, [3] gap
    * between boxes, [4] offset from the line start to a right-side box.
    */
   private final int[] bracketLayout;
   private int[] scrollBarRect;
   /**
    * Chooses group tables over the knockout bracket in paintGroups, and picks the table that
    * getStandings returns when a standings state is entered.
    */
   private boolean showGroups;
   /**
    * Player order kept from the lineup editor (or taken straight from the game for training) and
    * handed to setLineup by startMatch.
    */
   private int[] lineup;
   /**
    * Rows that fit in the current table: 6 for league fixtures and the league table, 3 for cup
    * group fixtures, 4 in the group and bracket views, and 1 for a knockout fixture.
    */
   private int visibleRows;
   /**
    * Rows of the current table. Column 0 is the team index. Columns 1, 5 and 6 are printed under
    * PM, Pts and GD, and columns 2, 3 and 4 under W, D and L.
    */
   public int[][] standings;
   private ImageSprite headerSprite;
   private ImageSprite buttonSprite;
   private ImageSprite arrowSprite;
   private ImageSprite titleSprite;
   private ImageSprite frameSprite;
   private ImageSprite trainingSprite;
   private ImageSprite trophySprite;
   private ImageSprite pedestalSprite;
   private ImageSprite flagSprite;
   private ImageSprite lockSprite;
   private ImageSprite helpFrameSprite;
   public ImageSprite helpPictures;
   public ImageSprite helpOverlays;
   private Animation titleAnimation;
   /**
    * x and y at which the main menu title sprite is placed.
    */
   private final byte[] titlePosition;
   /**
    * Switches the soft keys of the lineup screens. In "r" it gives Back and OK instead of Menu and
    * OK; in "q" it gives Back and OK instead of Back and Menu.
    */
   private boolean beforeMatch;
   private ImageSprite logoSprite;
   // frame thresholds of the logo animation
   private int[] logoTimeline;
   private int[] logoFrames;
   // per logo part: source x, y, width, height, then target x, y offsets
   private int[][] logoParts;
   /**
    * Advanced by tick in state "m" and wrapped at 1000. paint compares logoTicks / 2 with
    * logoTimeline, so each timeline unit lasts two ticks.
    */
   private int logoTicks;
   /**
    * Starts at {-4, 156}; load adds the canvas width to the x value.
    */
   private int[] logoOffset;
   /**
    * Moved by 2 per tick in state "c". Before a key press it goes down to -(font height + 6) or
    * just past it; after the key it comes back up to 0, and then the main menu is posted.
    */
   private int creditsOffset;
   /**
    * Counts ticks once the credits offset has stopped. The press-key sprite shows while
    * blinkCounter % 10 is below 5, so it is on for five counts and off for five.
    */
   private int blinkCounter;
   /**
    * Set by any key press in state "c"; tick then winds the credits back and leaves the splash.
    */
   private boolean splashDone;
   /**
    * These flags are static, so a save requested just before this screen is removed is still
    * written by the next setState call on any instance. setState clears each flag after its save.
    */
   private static boolean settingsSavePending = false;
   private static boolean leagueSavePending = false;
   private static boolean cupSavePending = false;
   /**
    * Per training menu item, the offsets of the pointer line's points.
    */
   private final byte[][][] trainingPointers;
   /**
    * True for canvases 219 px tall or less. The table painters then start one font height lower
    * instead of two, move the table 10 px down and make it 8 px shorter.
    */
   private final boolean smallScreen;
   /**
    * The canvas typed as TournamentCanvas, kept so the cast is not repeated.
    */
   private TournamentCanvas game;

   /**
    * Sets up fixed layout arrays and takes the shared renderer and font from the canvas. The
    * canvas must be a TournamentCanvas or the casts throw. The starting state comes from
    * readState; assets are loaded later by load.
    */
   public TournamentScreen(BaseCanvas canvas, Message message) {
      super("c", null, null, canvas);
      this.nextState = null;
      this.introStates = new String[]{"m", "l", "c"};
      this.summaryData = null;
      this.summaryLabels = null;
      this.menuRevealed = false;
      this.frameState = new boolean[]{true, true};
      this.blinkTicks = 0;
      this.showAltPage = false;
      this.groupBarRect = new int[]{57, 76, 62, 15};
      this.rewardLayout = new int[]{97, 116, 157};
      this.textBoxRect = new int[]{19, 82, 138, 115};
      this.rewardTextRect = new int[]{18, 156, 140, 40};
      this.trainingLayout = new int[]{80, 27, 87};
      this.helpPicturePos = new int[]{20, 84};
      this.helpTextRect = new int[]{70, 84, 90, 120};
      this.bracketLayout = new int[]{20, 30, 16, 10, 14};
      this.showGroups = false;
      this.titlePosition = new byte[]{5, 90};
      this.beforeMatch = false;
      this.logoTimeline = new int[]{4, 7, 13, 40, 46, 50};
      this.logoFrames = new int[]{0, 0, 0};
      this.logoParts = new int[][]{{0, 0, 56, 56, 0, 0}, {0, 56, 12, 56, 0, 0}, {12, 56, 12, 56, 12, 0}, {24, 56, 20, 56, 16, 0}, {44, 56, 12, 56, 32, 0}, {56, 56, 12, 56, 36, 0}, {68, 56, 12, 56, 44, 0}, {0, 112, 76, 10, -6, 62}};
      this.logoOffset = new int[]{-4, 156};
      this.trainingPointers = new byte[][][]{{{-4, 0}, {8, 0}, {16, 8}}, {{-4, 0}, {8, 0}, {20, 12}}, {{-4, 0}, {8, 0}, {20, 12}}, {{-4, 0}, {8, 0}, {24, -16}}};
      this.state = this.readState(message);
      this.renderer = ((TournamentCanvas) canvas).BAR;
      this.soundPlayer = new SoundPlayer();
      this.font = ((TournamentCanvas) canvas).FNT;
      this.game = (TournamentCanvas) canvas;
      // Example: a canvas 208 px tall counts as small, one 220 px tall does not.
      if (canvas.getHeight() <= 219) {
         this.smallScreen = true;
      } else {
         this.smallScreen = false;
      }
   }

   /**
    * Returns the state named first in the message, or introStates[0] when there is no message. For
    * the summary state "12" it also reads the rest of the message into nextState and summaryData.
    * Other states ignore anything after the state name.
    */
   public final String readState(Message message) {
      String newState = this.introStates[0];
      if (message != null) {
         // Rewinds so the state is read from the start even if this message was read before.
         message.rewind();
         if ((newState = message.readString()).equals("12")) {
            TournamentCanvas.clearArray(this.summaryData);
            this.nextState = null;

            try {
               // Summary message layout: the state to return to, then a count and that many award
               // indices, then a count and that many reward indices.
               this.nextState = message.readString();
               // Example: return state "n", then 2, 0, -1, then 1, 4 gives nextState "n" and
               // summaryData {{0, -1}, {4}}.
               this.summaryData = new int[2][];
               this.summaryData[0] = new int[message.readInt()];

               for (int i = 0; i < this.summaryData[0].length; ++i) {
                  this.summaryData[0][i] = message.readInt();
               }

               this.summaryData[1] = new int[message.readInt()];

               for (int i = 0; i < this.summaryData[1].length; ++i) {
                  this.summaryData[1][i] = message.readInt();
               }
            } catch (Exception e) {
               // a short message leaves the summary partly filled
            }
         }
      }

      return newState;
   }

   /**
    * Puts the label of the current sound setting first. The options menu starts every row at
    * option 0, so the row shows the current value and a left or right step shows the other one.
    * keyPressed flips soundEnabled on each such step. With sound off the list is {onOffLabels[1],
    * onOffLabels[0]}.
    */
   private void orderSoundOptions() {
      if (this.game.soundEnabled) {
         this.soundOptions = new String[]{this.onOffLabels[0], this.onOffLabels[1]};
         return;
      }
      this.soundOptions = new String[]{this.onOffLabels[1], this.onOffLabels[0]};
   }

   /**
    * Same ordering as orderSoundOptions, driven by vibrationEnabled.
    */
   private void orderVibrationOptions() {
      if (this.game.vibrationEnabled) {
         this.vibrationOptions = new String[]{this.onOffLabels[0], this.onOffLabels[1]};
         return;
      }
      this.vibrationOptions = new String[]{this.onOffLabels[1], this.onOffLabels[0]};
   }

   /**
    * Loads what the starting state needs, then builds its menu with enterState, raising progress
    * as it goes. The logo state loads the splash and logo images. Any non-intro state loads the
    * sprites, renderer tiles and texts shared by the tournament screens, plus menu texts for "a"
    * and "g" and tournament texts for the tournament states. The "c" and "l" states load nothing
    * beyond the button sprite and the yes/no labels. Any exception is printed, and progress then
    * stays below 100.
    */
   public final void load() {
      try {
         // Fresh players-off flags are made for every load, one per squad player (22).
         TournamentCanvas.playersOff = null;
         TournamentCanvas.playersOff = new boolean[22];
         // The renderer covers the whole canvas.
         this.renderer.setViewport(0, 0, super.canvas.getWidth(), super.canvas.getHeight());
         // The button sprite is both the renderer's button image and the moving marker of the
         // sliding menus.
         this.buttonSprite = this.game.loadImageAt("123", ".png", 6, 2);
         this.renderer.setButtonSprite(this.buttonSprite);
         this.yesNoLabels = new String[2];
         this.yesNoLabels[0] = TournamentCanvas.yesLabel;
         this.yesNoLabels[1] = TournamentCanvas.noLabel;
         if (this.state.equals(this.introStates[0])) {
            this.progress = 20;
            this.splashBackground = this.game.loadImagePlain("001", ".jpg");
            this.splashCredits = this.game.loadImagePlain("cr", ".png");
            // Pins the credits to the bottom edge of the canvas.
            this.splashCredits.setPosition(0, super.canvas.getHeight() - this.splashCredits.height);
            this.pressKeySprite = this.game.loadImagePlain("002", ".jpg");
            this.pressKeySprite.setPosition((this.game.getWidth() - this.pressKeySprite.width) / 2, super.canvas.getHeight() - 50);
            this.progress = 40;
            this.logoSprite = this.game.loadImagePlain("logo", ".png");
            // Moves the logo x offset right by the canvas width.
            this.logoOffset[0] += super.canvas.getWidth();
            this.soundPromptText = this.game.lookupText("M44");
         } else if (!this.state.equals("c") && !this.state.equals("m") && !this.state.equals("l")) {
            this.frameSprite = this.buttonSprite;
            this.trophySprite = this.game.loadImageAt("007", ".png", 6, 2);
            this.pedestalSprite = this.game.loadImagePlain("006", ".png");
            this.arrowSprite = this.game.iconImage;
            this.progress = 20;
            this.flagSprite = this.game.loadImageAt("152", ".png", 4, 4);
            this.headerSprite = this.game.loadImageAt("115", ".png", 1, 1);
            this.helpPictures = this.game.loadImageAt("055", ".png", 6, 4);
            this.helpOverlays = this.game.loadImageAt("054", ".png", 3, 1);
            Animation.init(this.game);
            this.titleAnimation = new Animation("011", (byte) 0, (byte) 0, false);
            this.progress = 30;
            this.renderer.setLeftCapSprite(this.game.loadImageAt("126", ".png", 1, 1));
            this.renderer.setRightCapSprite(this.game.loadImageAt("127", ".png", 1, 1));
            this.renderer.setButtonTiles(this.game.loadImageAt("128", ".png", 3, 1));
            this.renderer.setFlagTiles(this.game.loadImageAt("130", ".png", 4, 4));
            this.renderer.setBarSprite(this.game.loadImageAt("129", ".png", 1, 1));
            this.renderer.setFrameSprite(this.frameSprite);
            this.progress = 40;
            this.teamFullNames = new String[16];

            for (int i = 0; i < this.teamFullNames.length; ++i) {
               this.teamFullNames[i] = this.game.lookupText("T" + i);
            }

            this.teamShortNames = new String[16];

            for (int i = 0; i < this.teamShortNames.length; ++i) {
               this.teamShortNames[i] = this.game.lookupText("TS" + i);
            }

            this.progress = 50;
            // Team 0 is left out of the selectable list, so option i stands for team i + 1. The
            // quick match setup adds 1 on OK and subtracts 1 when showing a stored team.
            this.selectableTeamNames = new String[15];

            for (int i = 1; i <= this.selectableTeamNames.length; ++i) {
               this.selectableTeamNames[i - 1] = this.game.lookupText("T" + i);
            }

            // [0] heads the award list of the summary, [1] heads the reward list, and [2] is
            // printed for an index of -1.
            this.summaryLabels = new String[3];

            for (int i = 0; i < this.summaryLabels.length; ++i) {
               this.summaryLabels[i] = this.game.lookupText("M" + (66 + i));
            }

            this.progress = 60;
            this.awardNames = new String[6];

            for (int i = 0; i < this.awardNames.length; ++i) {
               this.awardNames[i] = this.game.lookupText("SK" + i);
            }

            this.rewardNames = new String[12];

            for (int i = 0; i < this.rewardNames.length; ++i) {
               this.rewardNames[i] = this.game.lookupText("RT" + i);
            }

            // Page indicators drawn below tables: pageLabels[0] while showAltPage is false,
            // pageLabels[1] otherwise.
            this.pageLabels = new String[2];
            this.pageLabels[0] = this.game.lookupText("M69") + " " + "1/2";
            this.pageLabels[1] = this.game.lookupText("M69") + " " + "2/2";
            this.progress = 70;
            // Main menu, help, rewards, options, training and quick match strings exist only when
            // the screen is loaded in "a" or "g".
            if (this.state.equals("a") || this.state.equals("g")) {
               this.titleSprite = this.game.loadImagePlain("119", ".png");
               this.titleSprite.setPosition(this.titlePosition[0], this.titlePosition[1]);
               this.helpFrameSprite = this.game.loadImageAt("132", ".png", 1, 1);
               this.helpPages = new String[22];

               for (int i = 0; i < this.helpPages.length; ++i) {
                  this.helpPages[i] = this.game.lookupText("PB" + (101 + i));
               }

               this.progress = 75;
               this.lockSprite = this.game.loadImagePlain("131", ".png");
               this.rewardTitles = new String[12];
               this.rewardDescriptions = new String[12];

               for (int i = 0; i < this.rewardDescriptions.length; ++i) {
                  // The " :" suffix and the leading line break make title plus description put the
                  // description on its own line. Locked rewards use lockedRewardTitle in place of
                  // the title.
                  this.rewardTitles[i] = this.game.lookupText("RT" + i) + " :";
                  this.rewardDescriptions[i] = "\n" + this.game.lookupText("RD" + i);
               }

               this.lockedRewardTitle = this.game.lookupText("RD");
               // The about text ends with the application's MIDlet-Version attribute.
               this.aboutText = this.game.lookupText("AC") + " " + super.canvas.midlet.getAppProperty("MIDlet-Version");
               this.trainingSprite = this.game.loadImageAt("124", ".png", 1, 1);
               // Aligns the training picture to the right edge of the canvas, at y
               // trainingLayout[0].
               this.trainingSprite.setPosition(this.game.getWidth() - this.trainingSprite.width, this.trainingLayout[0]);
               this.trainingItems = new String[4];

               for (int i = 0; i < this.trainingItems.length; ++i) {
                  this.trainingItems[i] = this.game.lookupText("M" + (4 + i));
               }

               this.progress = 80;
               this.resetPromptText = this.game.lookupText("M63");
               this.onOffLabels = new String[2];

               for (int i = 0; i < this.onOffLabels.length; ++i) {
                  this.onOffLabels[i] = this.game.lookupText("M" + (12 + i));
               }

               // The reset row has a single label, so left and right cannot change what it shows.
               this.resetOptionLabels = new String[]{this.game.lookupText("M43")};
               this.progress = 85;
               this.levelOptions = new String[3];

               for (int i = 0; i < this.levelOptions.length; ++i) {
                  this.levelOptions[i] = this.game.lookupText("M" + (14 + i));
               }

               this.setupLabels = new String[4];

               for (int i = 0; i < this.setupLabels.length; ++i) {
                  this.setupLabels[i] = this.game.lookupText("M" + (18 + i));
               }

               this.sideOptions = new String[2];
               this.sideOptions[0] = this.game.lookupText("M47");
               this.sideOptions[1] = this.game.lookupText("M48");
               String durationText = this.game.lookupText("M17");
               // One template gives three labels by replacing "(1)" with 3, 6 and 9. The chosen
               // duration index is stored as setting 1.
               this.durationOptions = new String[]{this.game.replace(durationText, "(1)", "3"), this.game.replace(durationText, "(1)", "6"), this.game.replace(durationText, "(1)", "9")};
               this.progress = 90;
               this.newTournamentPrompt = new String[3];
               this.newTournamentPrompt[0] = this.game.lookupText("M25");
               this.newTournamentPrompt[1] = TournamentCanvas.yesLabel;
               this.newTournamentPrompt[2] = TournamentCanvas.noLabel;
               this.startMenuItems = new String[]{this.game.lookupText("M22"), this.game.lookupText("M0"), this.game.lookupText("M24")};
               this.leagueSetupTitle = this.game.lookupText("M56");
               this.cupSetupTitle = this.game.lookupText("M57");
               this.progress = 95;
            }

            // Loads the texts for the league and cup menus, tables and result messages.
            if (this.state.equals("n") || this.state.equals("2") || this.state.equals("0") || this.state.equals("x") || this.state.equals("z") || this.state.equals("w") || this.state.equals("v") || this.state.equals("10")) {
               this.tournamentMenuItems = new String[]{this.game.lookupText("M27"), this.game.lookupText("M29"), this.game.lookupText("M26"), this.game.lookupText("M28"), this.game.lookupText("M23"), this.game.lookupText("M24")};
               this.progress = 75;
               this.groupNames = new String[4];

               for (int i = 0; i < this.groupNames.length; ++i) {
                  this.groupNames[i] = this.game.lookupText("M55");
                  switch (i) {
                  case 0:
                     this.groupNames[i] = this.groupNames[i] + " A";
                     break;
                  case 1:
                     this.groupNames[i] = this.groupNames[i] + " B";
                     break;
                  case 2:
                     this.groupNames[i] = this.groupNames[i] + " C";
                     break;
                  case 3:
                     this.groupNames[i] = this.groupNames[i] + " D";
                     break;
                  default:
                     break;
                  }
               }

               this.progress = 90;
               this.leagueMessages = new String[2];
               this.leagueMessages[0] = this.game.lookupText("M58");
               this.leagueMessages[1] = this.game.lookupText("M61");
               this.championText = this.game.lookupText("M60");
               this.eliminatedText = this.game.lookupText("M59");
               this.progress = 95;
            }

            // Music starts here only when sound is on; the options screen can start or stop it
            // later.
            if (this.game.soundEnabled) {
               this.soundPlayer.load("a.mid", null, true);
               this.soundPlayer.play("a.mid", -1);
            }
         }

         // Builds the starting state's menu model. progress reaches 100 only if nothing above
         // threw.
         this.enterState(this.state);
         this.progress = 100;
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Builds the menu or text model of newState for the renderer and sets its soft keys. It is
    * called from load and from setState after state has been updated. States fall into prompts
    * (built at the end), text boxes, menus and tables; "c" and any unknown state set up nothing.
    */
   private void enterState(String newState) {
      // Every entry restarts the blink timing, resets the renderer view to the full canvas at
      // origin 0, 0, and returns tables to page one.
      this.resetBlink();
      this.renderer.viewSize = new int[]{this.game.getWidth(), this.game.getHeight()};
      this.renderer.viewOrigin = new int[]{0, 0};
      this.showAltPage = false;
      // The two-button prompts "l", "j", "s", "h", "k" and "11" skip this block and are built at
      // the end of the method.
      if (!newState.equals("l") && !newState.equals("j") && !newState.equals("s") && !newState.equals("h") && !newState.equals("k") && !newState.equals("11")) {
         if (newState.equals("c")) {
            return;
         }

         // The text states "12", "0", "x", "z" and "d" go to the text box branch further down.
         if (!newState.equals("12") && !newState.equals("0") && !newState.equals("x") && !newState.equals("z") && !newState.equals("d")) {
            // Nine entries, matching selection cases 0 to 8 in keyPressed. The main menu has no
            // soft keys and no renderer menu; paintMainMenu shows the highlighted entry as the
            // header title.
            if (newState.equals("a")) {
               this.tournamentMode = 0;
               this.itemCount = 9;
               this.selectedIndex = 0;
               this.setSoftKeys(null, null);
               return;
            }

            // League and cup menus, drawn by paintSlidingMenu. "o" and "1" are the start menus,
            // "n" and "2" the menus of a running tournament.
            if (newState.equals("o") || newState.equals("1") || newState.equals("n") || newState.equals("2")) {
               int visibleItems = 0;
               if (newState.equals("o") || newState.equals("n") || newState.equals("1") || newState.equals("2")) {
                  if (!newState.equals("o") && !newState.equals("n")) {
                     this.tournamentMode = 2;
                     this.game.setCompetition((byte) 2);
                  } else {
                     this.tournamentMode = 1;
                     this.game.setCompetition((byte) 1);
                  }

                  this.setSoftKeys(TournamentCanvas.backLabel, null);
                  this.menuColumns = 1;
                  this.selectedIndex = 0;
                  // The sliding animation starts with the marker one button width left of the
                  // screen and row 1 as the next to drop. menuRevealed is false, so input waits
                  // until the rows settle.
                  this.buttonSprite.setPosition(-this.buttonSprite.width, 0);
                  this.slideStep = this.buttonSprite.width;
                  this.dropStep = this.buttonSprite.height / 3;
                  this.revealedRows = 1;
                  this.menuRevealed = false;
                  if (!newState.equals("o") && !newState.equals("1")) {
                     if (newState.equals("n") || newState.equals("2")) {
                        this.itemCount = 4;
                        visibleItems = 4;
                        this.menuValues = new int[this.itemCount][][];
                        this.menuLabels = new String[this.menuColumns][][];
                        // Once the league is over, the first entry shows leagueMessages[1];
                        // confirming it starts a new league in keyPressed.
                        if (newState.equals("n") && this.game.isLeagueOver()) {
                           this.menuLabels[0] = new String[][]{{this.leagueMessages[1]}, {this.tournamentMenuItems[1]}, {this.tournamentMenuItems[2]}, {this.tournamentMenuItems[3]}};
                        } else {
                           this.menuLabels[0] = new String[][]{{this.tournamentMenuItems[0]}, {this.tournamentMenuItems[1]}, {this.tournamentMenuItems[2]}, {this.tournamentMenuItems[3]}};
                        }

                        this.setSoftKeys(TournamentCanvas.menuLabel, null);
                     }
                  } else {
                     // Without a saved league, or with the cup over, only one entry is shown, and
                     // fire opens the setup prompt whatever the index.
                     if (newState.equals("o") && this.game.noSavedLeague) {
                        this.itemCount = 1;
                        this.menuValues = new int[this.itemCount][][];
                        this.menuLabels = new String[this.menuColumns][][];
                        this.menuLabels[0] = new String[][]{{this.startMenuItems[1]}};
                     } else if (newState.equals("1") && this.game.cupOver) {
                        this.itemCount = 1;
                        this.menuValues = new int[this.itemCount][][];
                        this.menuLabels = new String[this.menuColumns][][];
                        this.menuLabels[0] = new String[][]{{this.startMenuItems[1]}};
                     } else {
                        this.itemCount = 2;
                        this.menuValues = new int[this.itemCount][][];
                        this.menuLabels = new String[this.menuColumns][][];
                        this.menuLabels[0] = new String[][]{{this.startMenuItems[0]}, {this.startMenuItems[1]}};
                     }

                     visibleItems = this.itemCount;
                     this.setSoftKeys(TournamentCanvas.backLabel, null);
                  }

                  // Every row starts at option 0 of its label list; with one label per row, the
                  // count is 1.
                  this.menuSelections = new int[this.itemCount][];

                  for (int i = 0; i < this.menuSelections.length; ++i) {
                     this.menuSelections[i] = new int[]{0, this.menuLabels[0][i].length};
                  }

                  int menuY;
                  // Vertical text offset. When the button is at least as tall as the font, the
                  // text is centred: button 20 and font 12 give MENU_LAYOUT[1] + 4, that is 84.
                  // Otherwise the text ends 2 px above the bottom of the button.
                  if (this.buttonSprite.height >= this.font.getHeight()) {
                     menuY = MENU_LAYOUT[1] + (this.buttonSprite.height - this.font.getHeight()) / 2;
                  } else {
                     menuY = MENU_LAYOUT[1] + this.buttonSprite.height - this.font.getHeight() - 2;
                  }

                  // x centres a button 11 tiles wide and then adds half a tile: canvas width 176
                  // and tile 16 give 0 + 8 = 8. Rows are one button height plus MENU_LAYOUT[0]
                  // apart.
                  this.renderer.setupMenu(this.selectedIndex, this.itemCount, visibleItems, this.menuColumns, this.menuSelections, this.menuValues, this.menuLabels, (this.game.getWidth() - this.buttonSprite.width * 11) / 2 + this.buttonSprite.width / 2, menuY, this.buttonSprite.height + MENU_LAYOUT[0], 11, true);
               }

               return;
            }

            // Quick match setup: competition 0, four value rows for team, duration, side and
            // level, with OK on the right soft key.
            if (this.state.equals("p")) {
               this.game.setCompetition((byte) 0);
               this.itemCount = this.setupLabels.length;
               this.selectedIndex = 0;
               this.menuColumns = 1;
               this.setSoftKeys(TournamentCanvas.backLabel, TournamentCanvas.okLabel);
               this.menuValues = new int[this.itemCount][][];
               this.menuLabels = new String[this.menuColumns][][];
               this.menuLabels[0] = new String[][]{this.selectableTeamNames, this.durationOptions, this.sideOptions, this.levelOptions};
               this.menuSelections = new int[this.itemCount][];

               for (int i = 0; i < this.menuSelections.length; ++i) {
                  // Setting 0 holds a team number counted from 1, because team 0 cannot be
                  // selected. A stored 5 shows option 4, and a stored 0 shows option 0.
                  if (i == 0) {
                     if (this.game.getSetting((byte) i) != 0) {
                        this.menuSelections[i] = new int[]{this.game.getSetting((byte) i) - 1, this.menuLabels[0][i].length};
                     } else {
                        this.menuSelections[i] = new int[]{this.game.getSetting((byte) i), this.menuLabels[0][i].length};
                     }
                  } else {
                     this.menuSelections[i] = new int[]{this.game.getSetting((byte) i), this.menuLabels[0][i].length};
                  }
               }

               int menuY;
               if (this.buttonSprite.height >= this.font.getHeight()) {
                  menuY = MENU_LAYOUT[2] + (this.buttonSprite.height - this.font.getHeight()) / 2;
               } else {
                  menuY = MENU_LAYOUT[2] + this.buttonSprite.height - this.font.getHeight() - 2;
               }

               // Three rows are visible at a time; the renderer's firstVisible and lastVisible are
               // later passed to paintSetup.
               this.renderer.setupMenu(this.selectedIndex, this.itemCount, 3, this.menuColumns, this.menuSelections, this.menuValues, this.menuLabels, (this.game.getWidth() - this.buttonSprite.width * 10) / 2 + this.buttonSprite.width / 2, menuY, MENU_LAYOUT[3], 10, true);
               return;
            }

            // Training menu: four rows, each starting a training match on fire.
            if (newState.equals("g")) {
               this.selectedIndex = 0;
               this.itemCount = this.trainingItems.length;
               this.menuColumns = 1;
               this.menuValues = new int[this.itemCount][][];
               this.menuLabels = new String[this.menuColumns][][];
               this.menuLabels[0] = new String[][]{{this.trainingItems[0]}, {this.trainingItems[1]}, {this.trainingItems[2]}, {this.trainingItems[3]}};
               this.menuSelections = new int[this.itemCount][];

               for (int i = 0; i < this.menuSelections.length; ++i) {
                  this.menuSelections[i] = new int[]{0, this.menuLabels[0][i].length};
               }

               int menuY;
               if (this.buttonSprite.height >= this.font.getHeight()) {
                  menuY = this.trainingLayout[2] + (this.buttonSprite.height - this.font.getHeight()) / 2;
               } else {
                  menuY = this.trainingLayout[2] + this.buttonSprite.height - this.font.getHeight() - 2;
               }

               this.renderer.setupMenu(this.selectedIndex, this.itemCount, 4, this.menuColumns, this.menuSelections, this.menuValues, this.menuLabels, this.trainingLayout[1] + this.buttonSprite.width / 2, menuY, this.buttonSprite.height * 5 / 4, 6, true);
               this.setSoftKeys(TournamentCanvas.backLabel, null);
               return;
            }

            // Help: itemCount is the page count. The scroll bar is 3 px wide, sits beside the help
            // text and is 5 px shorter than it.
            if (newState.equals("e")) {
               this.setSoftKeys(TournamentCanvas.backLabel, null);
               this.selectedIndex = 0;
               this.itemCount = this.helpPages.length;
               this.scrollBarRect = new int[]{this.helpTextRect[0] + this.helpTextRect[2], this.helpTextRect[1], 3, this.helpTextRect[3] - 5};
               this.renderer.setText(this.helpPages[this.selectedIndex], this.helpTextRect, this.scrollBarRect, false);
               return;
            }

            // Options: one row per game.optionTypes entry, where type 0 is sound, 1 vibration and
            // 2 reset. Each row's title is shown above its button.
            if (newState.equals("i")) {
               this.itemCount = this.game.optionTypes.length;
               this.selectedIndex = 0;
               this.menuColumns = 1;
               this.setSoftKeys(TournamentCanvas.backLabel, null);
               this.menuValues = new int[this.itemCount][][];
               this.menuLabels = new String[this.menuColumns][][];
               this.orderSoundOptions();
               this.orderVibrationOptions();
               this.optionTitles = new String[this.itemCount];
               this.menuLabels[0] = new String[this.itemCount][];

               for (int i = 0; i < this.menuLabels[0].length; ++i) {
                  if (this.game.optionTypes[i] == 0) {
                     this.menuLabels[0][i] = this.soundOptions;
                     this.optionTitles[i] = this.game.lookupText("M8");
                  } else if (this.game.optionTypes[i] == 1) {
                     this.menuLabels[0][i] = this.vibrationOptions;
                     this.optionTitles[i] = this.game.lookupText("M10");
                  } else if (this.game.optionTypes[i] == 2) {
                     this.menuLabels[0][i] = this.resetOptionLabels;
                     this.optionTitles[i] = this.game.lookupText("M11");
                  }
               }

               this.menuSelections = new int[this.itemCount][];

               for (int i = 0; i < this.menuSelections.length; ++i) {
                  this.menuSelections[i] = new int[]{0, this.menuLabels[0][i].length};
               }

               int menuY;
               if (this.buttonSprite.height >= this.font.getHeight()) {
                  menuY = MENU_LAYOUT[2] + (this.buttonSprite.height - this.font.getHeight()) / 2;
               } else {
                  menuY = MENU_LAYOUT[2] + this.buttonSprite.height - this.font.getHeight() - 2;
               }

               // Every option row is visible; buttons are 8 tiles wide.
               this.renderer.setupMenu(this.selectedIndex, this.itemCount, this.itemCount, this.menuColumns, this.menuSelections, this.menuValues, this.menuLabels, (this.game.getWidth() - this.buttonSprite.width * 8) / 2 + this.buttonSprite.width / 2, menuY, MENU_LAYOUT[3], 8, true);
               return;
            }

            // Lineup editor, listed below the header. Whether it was reached on the way to a match
            // decides its soft keys.
            if (newState.equals("r")) {
               this.lineup = this.renderer.setupPlayerList(this.game, this.game.getPlayerNames(), this.game.getLineup(), 48 + this.headerSprite.height - 1, 0, false, false);
               if (this.beforeMatch) {
                  this.setSoftKeys(TournamentCanvas.backLabel, TournamentCanvas.okLabel);
                  return;
               }

               this.setSoftKeys(TournamentCanvas.menuLabel, TournamentCanvas.okLabel);
               return;
            }

            if (newState.equals("q")) {
               this.renderer.prepareLineup(this.game);
               if (this.beforeMatch) {
                  this.setSoftKeys(TournamentCanvas.backLabel, TournamentCanvas.okLabel);
                  return;
               }

               this.setSoftKeys(TournamentCanvas.backLabel, TournamentCanvas.menuLabel);
               return;
            }

            // Fixtures. Example: 30 league fixtures with 6 visible give itemCount 25, so
            // selectedIndex 0 to 24 shows rows selectedIndex to selectedIndex + 5. Cup group
            // fixtures show 3 rows, and a knockout fixture shows one row that cannot scroll.
            if (newState.equals("t")) {
               this.setSoftKeys(TournamentCanvas.backLabel, TournamentCanvas.okLabel);
               this.selectedIndex = 0;
               if (TournamentCanvas.getCompetition() == 1) {
                  this.visibleRows = 6;
                  this.itemCount = this.game.getFixtures(0).length - this.visibleRows + 1;
                  return;
               }

               if (TournamentCanvas.getCompetition() == 2) {
                  if (this.game.groupPhase) {
                     this.visibleRows = 3;
                     this.itemCount = this.game.getFixtures(0).length - this.visibleRows + 1;
                     return;
                  }

                  this.itemCount = 1;
                  this.visibleRows = 1;
                  return;
               }
            } else {
               // Standings views: "7" shows groups only during the group phase, "w" always shows
               // them, "v" shows them during the group phase, and "10" shows the bracket.
               if (newState.equals("7") || newState.equals("w") || newState.equals("v") || newState.equals("10")) {
                  if (newState.equals("7")) {
                     if (this.game.groupPhase) {
                        this.setSoftKeys(TournamentCanvas.backLabel, TournamentCanvas.okLabel);
                        this.showGroups = true;
                     } else {
                        this.setSoftKeys(TournamentCanvas.backLabel, null);
                        this.showGroups = false;
                     }
                  } else if (newState.equals("w")) {
                     this.showGroups = true;
                     this.setSoftKeys(TournamentCanvas.pageLabel, TournamentCanvas.okLabel);
                  } else if (newState.equals("v")) {
                     this.setSoftKeys(TournamentCanvas.pageLabel, TournamentCanvas.okLabel);
                     if (this.game.groupPhase) {
                        this.showGroups = true;
                     } else {
                        this.showGroups = false;
                     }
                  } else if (newState.equals("10")) {
                     this.showGroups = false;
                     this.setSoftKeys(null, TournamentCanvas.okLabel);
                     // Entering "10" builds the knockout bracket (at stage 3 only), so every entry
                     // into this state before the quarter-finals builds it again.
                     this.game.setupKnockout();
                  }

                  int[][] source = this.game.getStandings(this.showGroups);
                  TournamentCanvas.clearArray(this.standings);
                  // Each row is copied with System.arraycopy into a new array after the previous
                  // copy is cleared. The width is taken from source[0], so the source must have at
                  // least one row.
                  this.standings = new int[source.length][source[0].length];

                  for (int i = 0; i < this.standings.length; ++i) {
                     System.arraycopy(source[i], 0, this.standings[i], 0, source[i].length);
                  }

                  // 16 rows shown 4 at a time. selectedIndex steps by 4, so 0, 4, 8 and 12 select
                  // groups 0 to 3 and their four rows.
                  this.visibleRows = 4;
                  this.itemCount = 16;
                  this.selectedIndex = 0;
                  return;
               }

               // Rewards carousel, starting at reward 0. A locked reward shows lockedRewardTitle
               // in front of its description.
               if (newState.equals("f")) {
                  this.selectedIndex = 0;
                  this.itemCount = this.rewardDescriptions.length;
                  this.setSoftKeys(TournamentCanvas.backLabel, null);
                  this.scrollBarRect = new int[]{this.rewardTextRect[0] + this.rewardTextRect[2], this.rewardTextRect[1], 3, this.rewardTextRect[3]};
                  if (!this.game.rewards[this.selectedIndex]) {
                     this.renderer.setText(this.lockedRewardTitle + this.rewardDescriptions[this.selectedIndex], this.rewardTextRect, this.scrollBarRect, false);
                     return;
                  }

                  this.renderer.setText(this.rewardTitles[this.selectedIndex] + this.rewardDescriptions[this.selectedIndex], this.rewardTextRect, this.scrollBarRect, false);
                  return;
               }

               // League table with 6 visible rows. itemCount 8 - 6 + 1 = 3 gives first-row
               // positions 0, 1 and 2 for an 8-row table. The standings array is kept as returned;
               // it is not copied.
               if (newState.equals("u")) {
                  this.setSoftKeys(TournamentCanvas.backLabel, TournamentCanvas.okLabel);
                  this.visibleRows = 6;
                  this.itemCount = 8 - this.visibleRows + 1;
                  this.selectedIndex = 0;
                  this.standings = this.game.getStandings(false);
               }
            }
         } else {
            // Text states share textBoxRect and its scroll bar. Result messages have only OK, and
            // about has only Back.
            this.scrollBarRect = new int[]{this.textBoxRect[0] + this.textBoxRect[2], this.textBoxRect[1], 3, this.textBoxRect[3]};
            if (newState.equals("0")) {
               this.setSoftKeys(null, TournamentCanvas.okLabel);
               this.renderer.setText(this.leagueMessages[0], this.textBoxRect, this.scrollBarRect, false);
               return;
            }

            if (newState.equals("x")) {
               this.setSoftKeys(null, TournamentCanvas.okLabel);
               this.renderer.setText(this.championText, this.textBoxRect, this.scrollBarRect, false);
               return;
            }

            if (newState.equals("z")) {
               this.setSoftKeys(null, TournamentCanvas.okLabel);
               this.renderer.setText(this.eliminatedText, this.textBoxRect, this.scrollBarRect, false);
               return;
            }

            if (newState.equals("d")) {
               this.renderer.setText(this.aboutText, this.textBoxRect, this.scrollBarRect, false);
               this.setSoftKeys(TournamentCanvas.backLabel, null);
               return;
            }

            if (newState.equals("12")) {
               // Summary text is the points heading and one line per award, then the rewards
               // heading and one line per reward. An index of -1 prints summaryLabels[2].
               String text = this.summaryLabels[0] + "\n";

               for (int i = 0; i < this.summaryData[0].length; ++i) {
                  if (this.summaryData[0][i] == -1) {
                     text = text + this.summaryLabels[2] + "\n";
                  } else {
                     text = text + this.awardNames[this.summaryData[0][i]] + "\n";
                  }
               }

               String fullText = text + this.summaryLabels[1] + "\n";

               for (int i = 0; i < this.summaryData[1].length; ++i) {
                  if (this.summaryData[1][i] == -1) {
                     fullText = fullText + this.summaryLabels[2] + "\n";
                  } else {
                     fullText = fullText + this.rewardNames[this.summaryData[1][i]] + "\n";
                  }
               }

               this.renderer.setText(fullText, this.textBoxRect, this.scrollBarRect, false);
               this.setSoftKeys(null, TournamentCanvas.okLabel);
               return;
            }
         }

         return;
      }

      // Prompt states. The cursor starts on the second row. "h" and "k" have duration and level
      // value rows; the others have plain yes and no buttons. In "l" this leaves sound off unless
      // the first row is chosen.
      this.selectedIndex = 1;
      this.itemCount = 2;
      this.menuColumns = 1;
      this.menuValues = new int[this.itemCount][][];
      this.menuLabels = new String[this.menuColumns][][];
      if (!newState.equals("h") && !newState.equals("k")) {
         this.menuLabels[0] = new String[][]{{this.yesNoLabels[0]}, {this.yesNoLabels[1]}};
      } else {
         this.menuLabels[0] = new String[][]{this.durationOptions, this.levelOptions};
      }

      this.menuSelections = new int[this.itemCount][];

      for (int i = 0; i < this.menuSelections.length; ++i) {
         this.menuSelections[i] = new int[]{0, this.menuLabels[0][i].length};
      }

      int menuY;
      // Vertical offset matching paintPrompt: a panel 4 button heights tall is centred, and the
      // first button starts 4/3 of a button height below its top. Text is centred on the button as
      // in the other menus.
      if (this.buttonSprite.height >= this.font.getHeight()) {
         menuY = (this.game.getHeight() - this.buttonSprite.height * 4) / 2 + this.buttonSprite.height * 4 / 3 + (this.buttonSprite.height - this.font.getHeight()) / 2;
      } else {
         menuY = (this.game.getHeight() - this.buttonSprite.height * 4) / 2 + this.buttonSprite.height * 4 / 3 + this.buttonSprite.height - this.font.getHeight() - 2;
      }

      // Buttons are six tiles wide and rows 4/3 of a button height apart, as in paintPrompt.
      this.renderer.setupMenu(this.selectedIndex, this.itemCount, this.itemCount, this.menuColumns, this.menuSelections, this.menuValues, this.menuLabels, (this.game.getWidth() - this.buttonSprite.width * 6) / 2 + this.buttonSprite.width / 2, menuY, this.buttonSprite.height * 4 / 3, 6, true);
   }

   /**
    * Advances the intro animations or the blink counter once per tick.
    */
   public final void tick() {
      // The logo state only counts ticks; paint reads logoTicks and posts the next state.
      if (this.state.equals("m")) {
         this.logoTicks = (this.logoTicks + 1) % 1000;
         return;
      }

      // Before a key, the credits move up and then the press-key prompt blinks. After a key they
      // move back, the main menu state "a" is posted and this screen is removed.
      if (this.state.equals("c")) {
         if (!this.splashDone) {
            if (this.creditsOffset > -this.font.getHeight() - 6) {
               this.creditsOffset -= 2;
               return;
            }

            ++this.blinkCounter;
            return;
         }

         if (this.creditsOffset < 0) {
            this.creditsOffset += 2;
            return;
         }

         super.canvas.post(Message.create(TournamentCanvas.menuTag, new byte[][]{"a".getBytes()}));
         super.canvas.removeScreen(this.screenId);
         return;
      }

      // Every other state only counts ticks for the blinking arrows.
      ++this.blinkTicks;
   }

   /**
    * Chooses the opponent, copies the team settings into the match setup and hands over to the
    * match. In a league the first open fixture is selected; in a cup pickRoute is called first. In
    * both, team 0 is treated as the user's team. Example: current row {0, 5} sets opponent 5 and
    * side 0, and row {7, 0} sets opponent 7 and side 1. Competition 0 keeps settings 0 and 2 as
    * they were set before.
    */
   private void startMatch() {
      if (TournamentCanvas.getCompetition() == 1) {
         this.game.selectFirstOpen();
         int firstTeam = this.game.currentRow()[0];
         this.game.setSetting((byte) 0, (byte) this.game.currentRow()[firstTeam == 0 ? 1 : 0]);
         this.game.setSetting((byte) 2, firstTeam == 0 ? (byte) 0 : (byte) 1);
      } else if (TournamentCanvas.getCompetition() == 2) {
         this.game.pickRoute();
         int firstTeam = this.game.currentRow()[0];
         this.game.setSetting((byte) 0, (byte) this.game.currentRow()[firstTeam == 0 ? 1 : 0]);
         this.game.setSetting((byte) 2, firstTeam == 0 ? (byte) 0 : (byte) 1);
      }

      // Team data columns used here: 4 for formation, 6 for style, and 2 and 3 for the opponent's
      // match colours. The user's colours come from columns 0 and 1 of row 0.
      this.game.setFormation(this.game.getSetting((byte) 4), 0);
      // Settings 4 and 5 are the user's formation and style. Target 1 is the opponent, which takes
      // its team's defaults from teamData.
      this.game.setFormation(this.game.teamData[this.game.getSetting((byte) 0)][4], 1);
      this.game.setStyle(this.game.getSetting((byte) 5), 0);
      this.game.setStyle(this.game.teamData[this.game.getSetting((byte) 0)][6], 1);
      this.game.setOpponent(this.game.getSetting((byte) 0));
      this.game.setLineup(this.lineup);
      this.game.kitColors = new int[][]{{this.game.teamData[0][0], this.game.teamData[0][1]}, {this.game.teamData[this.game.getSetting((byte) 0)][2], this.game.teamData[this.game.getSetting((byte) 0)][3]}};
      // The match message is posted before this screen is removed. The per-match player-off and
      // booking flags are cleared afterwards.
      super.canvas.post(new Message(2, TournamentCanvas.matchTag, null, null));
      super.canvas.removeScreen(this.screenId);
      TournamentCanvas.clearPlayersOff();
      TournamentCanvas.clearBookings();
   }

   /**
    * Handles only keys[0], and only while both frameState flags are true. Navigation keys move the
    * cursor or change a row's value, and fire confirms. Most confirmations post a menuTag Message
    * that names the next state and carries this screen's id.
    */
   public final void keyPressed(int[] keys) {
      if (this.frameState[0] && this.frameState[1]) {
         this.renderer.onKeyPressed(keys[0]);
         if (this.state.equals("m")) {
            // Fire skips the rest of the logo animation.
            if (keys[0] == -5) {
               super.canvas.post(new Message(2, TournamentCanvas.menuTag, this.introStates[1].getBytes(), new String[]{this.screenId}));
            }
         } else if (this.state.equals("c")) {
            this.splashDone = true;
         } else if (this.state.equals("l")) {
            // Up and down move the cursor and fire confirms; other keys do nothing here.
            if (keys[0] != -1 && keys[0] != -2) {
               if (keys[0] == -5) {
                  // Row 0 turns sound on and row 1 turns it off; either way the splash follows.
                  this.game.setSoundEnabled(this.selectedIndex == 0);
                  super.canvas.post(new Message(2, TournamentCanvas.menuTag, "c".getBytes(), new String[]{this.screenId}));
               }
            } else {
               this.selectedIndex = this.renderer.moveSelection(keys[0]);
            }
         } else if (!this.state.equals("j") && !this.state.equals("s")) {
            if (!this.state.equals("h") && !this.state.equals("k")) {
               if (this.state.equals("a")) {
                  // Left and right move through the nine entries. Fire posts the state for the
                  // entry, and the last entry quits the MIDlet.
                  if (keys[0] != -3 && keys[0] != -4) {
                     if (keys[0] == -5) {
                        switch (this.selectedIndex) {
                        case 0:
                           super.canvas.post(new Message(2, TournamentCanvas.menuTag, "p".getBytes(), new String[]{this.screenId}));
                           break;
                        case 1:
                           super.canvas.post(new Message(2, TournamentCanvas.menuTag, "o".getBytes(), new String[]{this.screenId}));
                           break;
                        case 2:
                           super.canvas.post(new Message(2, TournamentCanvas.menuTag, "1".getBytes(), new String[]{this.screenId}));
                           break;
                        case 3:
                           super.canvas.post(new Message(2, TournamentCanvas.menuTag, "f".getBytes(), new String[]{this.screenId}));
                           break;
                        case 4:
                           super.canvas.post(new Message(2, TournamentCanvas.menuTag, "e".getBytes(), new String[]{this.screenId}));
                           break;
                        case 5:
                           super.canvas.post(new Message(2, TournamentCanvas.menuTag, "g".getBytes(), new String[]{this.screenId}));
                           break;
                        case 6:
                           super.canvas.post(new Message(2, TournamentCanvas.menuTag, "i".getBytes(), new String[]{this.screenId}));
                           break;
                        case 7:
                           super.canvas.post(new Message(2, TournamentCanvas.menuTag, "d".getBytes(), new String[]{this.screenId}));
                           break;
                        case 8:
                           super.canvas.midlet.quit();
                           break;
                        default:
                           break;
                        }
                     }
                  } else {
                     this.selectedIndex = BandRenderer.step(keys[0], false, this.selectedIndex, this.itemCount, false);
                  }
               } else if (this.state.equals("p")) {
                  if (keys[0] != -3 && keys[0] != -4) {
                     if (keys[0] != -1 && keys[0] != -2) {
                        if (keys[0] == -5) {
                           // Fire acts like whichever soft key carries OK, checking the right one
                           // first. -7 goes with the right label and -6 with the left.
                           if (super.rightKeyLabel.equals(TournamentCanvas.okLabel)) {
                              this.commandAction(-7, TournamentCanvas.okLabel);
                           } else if (this.leftKeyLabel.equals(TournamentCanvas.okLabel)) {
                              this.commandAction(-6, TournamentCanvas.okLabel);
                           }
                        }
                     } else {
                        this.selectedIndex = this.renderer.moveSelection(keys[0]);
                     }
                  } else {
                     // Left and right change the value of the highlighted row.
                     this.menuSelections[this.selectedIndex][0] = BandRenderer.step(keys[0], false, this.menuSelections[this.selectedIndex][0], this.menuSelections[this.selectedIndex][1], true);
                  }
               } else if (this.state.equals("d")) {
                  this.renderer.scrollText(keys);
               } else if (this.state.equals("o")) {
                  // League start menu. Without a saved league, fire goes straight to the setup
                  // prompt "h". Otherwise row 0 continues the league and row 1 opens the
                  // confirmation prompt "j".
                  if (keys[0] != -1 && keys[0] != -2) {
                     if (keys[0] == -5) {
                        if (this.game.noSavedLeague) {
                           super.canvas.post(new Message(2, TournamentCanvas.menuTag, "h".getBytes(), new String[]{this.screenId}));
                        } else {
                           switch (this.selectedIndex) {
                           case 0:
                              // Continuing the league posts "n" with no screen id and removes this
                              // screen at once. The same pattern is used when a cup is continued
                              // or started and when a finished tournament is left.
                              super.canvas.post(new Message(2, TournamentCanvas.menuTag, "n".getBytes(), null));
                              super.canvas.removeScreen(this.screenId);
                              break;
                           case 1:
                              super.canvas.post(new Message(2, TournamentCanvas.menuTag, "j".getBytes(), new String[]{this.screenId}));
                              break;
                           default:
                              break;
                           }
                        }
                     }
                  } else {
                     this.selectedIndex = this.renderer.moveSelection(keys[0]);
                  }
               } else if (this.state.equals("n")) {
                  if (keys[0] != -1 && keys[0] != -2) {
                     if (keys[0] == -5) {
                        // beforeMatch is cleared on every selection and set only for entries
                        // that go on to a match setup. It decides the soft-key labels in "r" and
                        // "q".
                        this.beforeMatch = false;
                        // Entry 0 either restarts a finished league and reloads "n", or goes to
                        // the lineup on the way to a match. Entry 1 only shows the lineup.
                        switch (this.selectedIndex) {
                        case 0:
                           if (this.game.isLeagueOver()) {
                              this.game.newLeague();
                              super.canvas.post(new Message(2, TournamentCanvas.menuTag, "n".getBytes(), new String[]{this.screenId}));
                              break;
                           }

                           this.beforeMatch = true;
                           super.canvas.post(new Message(2, TournamentCanvas.menuTag, "r".getBytes(), new String[]{this.screenId}));
                           break;
                        case 1:
                           super.canvas.post(new Message(2, TournamentCanvas.menuTag, "r".getBytes(), new String[]{this.screenId}));
                           break;
                        case 2:
                           super.canvas.post(new Message(2, TournamentCanvas.menuTag, "u".getBytes(), new String[]{this.screenId}));
                           break;
                        case 3:
                           super.canvas.post(new Message(2, TournamentCanvas.menuTag, "t".getBytes(), new String[]{this.screenId}));
                           break;
                        default:
                           break;
                        }
                     }
                  } else {
                     this.selectedIndex = this.renderer.moveSelection(keys[0]);
                  }
               } else if (this.state.equals("1")) {
                  // Cup start menu, mirroring the league one with "k", "2" and "s".
                  if (keys[0] != -1 && keys[0] != -2) {
                     if (keys[0] == -5) {
                        if (this.game.cupOver) {
                           super.canvas.post(new Message(2, TournamentCanvas.menuTag, "k".getBytes(), new String[]{this.screenId}));
                        } else {
                           switch (this.selectedIndex) {
                           case 0:
                              super.canvas.post(new Message(2, TournamentCanvas.menuTag, "2".getBytes(), null));
                              super.canvas.removeScreen(this.screenId);
                              break;
                           case 1:
                              super.canvas.post(new Message(2, TournamentCanvas.menuTag, "s".getBytes(), new String[]{this.screenId}));
                              break;
                           default:
                              break;
                           }
                        }
                     }
                  } else {
                     this.selectedIndex = this.renderer.moveSelection(keys[0]);
                  }
               } else if (this.state.equals("2")) {
                  // Cup menu: entry 0 goes to the lineup before a match, 1 shows the lineup, 2 the
                  // groups or bracket, and 3 the fixtures.
                  if (keys[0] != -1 && keys[0] != -2) {
                     if (keys[0] == -5) {
                        this.beforeMatch = false;
                        switch (this.selectedIndex) {
                        case 0:
                           this.beforeMatch = true;
                           super.canvas.post(new Message(2, TournamentCanvas.menuTag, "r".getBytes(), new String[]{this.screenId}));
                           break;
                        case 1:
                           super.canvas.post(new Message(2, TournamentCanvas.menuTag, "r".getBytes(), new String[]{this.screenId}));
                           break;
                        case 2:
                           super.canvas.post(new Message(2, TournamentCanvas.menuTag, "7".getBytes(), new String[]{this.screenId}));
                           break;
                        case 3:
                           super.canvas.post(new Message(2, TournamentCanvas.menuTag, "t".getBytes(), new String[]{this.screenId}));
                           break;
                        default:
                           break;
                        }
                     }
                  } else {
                     this.selectedIndex = this.renderer.moveSelection(keys[0]);
                  }
               } else if (this.state.equals("g")) {
                  // The selection moves for every key, fire included.
                  this.selectedIndex = this.renderer.moveSelection(keys[0]);
                  // Fire starts a training match: training mode 6 plus the row, outside any
                  // competition, using the current lineup.
                  if (keys[0] == -5) {
                     ((TournamentCanvas) super.canvas).setTrainingMode((byte) (6 + this.selectedIndex));
                     this.game.setCompetition((byte) 0);
                     this.lineup = this.game.getLineup();
                     this.startMatch();
                  }
               } else if (this.state.equals("i")) {
                  if (keys[0] != -3 && keys[0] != -4) {
                     if (keys[0] != -1 && keys[0] != -2) {
                        if (keys[0] == -5) {
                           // Only the reset row reacts to fire, by opening the confirmation prompt
                           // "11".
                           if (this.game.optionTypes[this.selectedIndex] == 2) {
                              super.canvas.post(new Message(2, TournamentCanvas.menuTag, "11".getBytes(), new String[]{this.screenId}));
                           }
                        }
                     } else {
                        this.selectedIndex = this.renderer.moveSelection(keys[0]);
                     }
                  } else {
                     // Each row has two labels. The game flag of the row's type (0 sound, 1
                     // vibration) is flipped on every left or right press, and music starts or
                     // stops at once.
                     this.menuSelections[this.selectedIndex][0] = BandRenderer.step(keys[0], false, this.menuSelections[this.selectedIndex][0], this.menuSelections[this.selectedIndex][1], true);
                     if (this.game.optionTypes[this.selectedIndex] == 0) {
                        this.game.setSoundEnabled(!this.game.soundEnabled);
                        if (this.game.soundEnabled) {
                           this.soundPlayer.load("a.mid", null, true);
                           this.soundPlayer.play("a.mid", -1);
                        } else {
                           this.soundPlayer.stop(true);
                        }
                     } else if (this.game.optionTypes[this.selectedIndex] == 1) {
                        this.game.vibrationEnabled = !this.game.vibrationEnabled;
                     }
                  }
               } else if (this.state.equals("r")) {
                  this.renderer.onKeyPressed(keys[0]);
                  this.lineup = this.renderer.handlePlayerKey(this.game, keys[0], this.lineup, false);
                  // Fire confirms the lineup only while the renderer is not in an edit mode.
                  if (this.renderer.getEditMode() == 0 && keys[0] == -5) {
                     if (super.rightKeyLabel.equals(TournamentCanvas.okLabel)) {
                        this.commandAction(-7, TournamentCanvas.okLabel);
                     } else if (this.leftKeyLabel.equals(TournamentCanvas.okLabel)) {
                        this.commandAction(-6, TournamentCanvas.okLabel);
                     }
                  }
               } else if (this.state.equals("q")) {
                  this.renderer.onKeyPressed(keys[0]);
                  this.renderer.handleLineupKey((TournamentCanvas) super.canvas, keys[0]);
                  if (keys[0] == -5) {
                     if (super.rightKeyLabel.equals(TournamentCanvas.okLabel)) {
                        this.commandAction(-7, TournamentCanvas.okLabel);
                     } else if (this.leftKeyLabel.equals(TournamentCanvas.okLabel)) {
                        this.commandAction(-6, TournamentCanvas.okLabel);
                     }
                  }
               } else if (this.state.equals("t")) {
                  // Only in a league does the fixtures cursor move.
                  if (TournamentCanvas.getCompetition() == 1) {
                     this.selectedIndex = BandRenderer.step(keys[0], true, this.selectedIndex, this.itemCount, false);
                  }
               } else if (this.state.equals("f")) {
                  // Left and right change the reward and refresh its text; up and down scroll the
                  // text.
                  this.selectedIndex = BandRenderer.step(keys[0], false, this.selectedIndex, this.itemCount, false);
                  if (keys[0] != -3 && keys[0] != -4) {
                     if (keys[0] == -1 || keys[0] == -2) {
                        this.renderer.scrollText(keys);
                     }
                  } else if (!this.game.rewards[this.selectedIndex]) {
                     this.renderer.setText(this.lockedRewardTitle + this.rewardDescriptions[this.selectedIndex], this.rewardTextRect, this.scrollBarRect, false);
                  } else {
                     this.renderer.setText(this.rewardTitles[this.selectedIndex] + this.rewardDescriptions[this.selectedIndex], this.rewardTextRect, this.scrollBarRect, false);
                  }
               } else if (this.state.equals("u")) {
                  this.selectedIndex = BandRenderer.step(keys[0], true, this.selectedIndex, this.itemCount, false);
               } else if (this.state.equals("7")) {
                  // Group pages wrap: with 16 entries, 12 + 4 gives 0 and 0 - 4 gives 12.
                  if (this.game.groupPhase) {
                     if (keys[0] == -4) {
                        this.selectedIndex += 4;
                        if (this.selectedIndex >= this.itemCount) {
                           this.selectedIndex = 0;
                        }
                     } else if (keys[0] == -3) {
                        this.selectedIndex -= 4;
                        if (this.selectedIndex < 0) {
                           this.selectedIndex = this.itemCount - 4;
                        }
                     }
                  }
               } else if (this.state.equals("e")) {
                  // Left and right turn the help page; scrolling is applied for every key.
                  this.selectedIndex = BandRenderer.step(keys[0], false, this.selectedIndex, this.itemCount, false);
                  if (keys[0] == -3 || keys[0] == -4) {
                     this.renderer.setText(this.helpPages[this.selectedIndex], this.helpTextRect, this.scrollBarRect, false);
                  }

                  this.renderer.scrollText(keys);
               } else if (this.state.equals("11")) {
                  if (keys[0] != -1 && keys[0] != -2) {
                     if (keys[0] == -5) {
                        // Yes resets the game and stops the music. Both answers return to the
                        // options screen.
                        if (this.selectedIndex == 0) {
                           this.game.resetGame(true);
                           this.soundPlayer.stop(true);
                        }

                        super.canvas.post(new Message(2, TournamentCanvas.menuTag, "i".getBytes(), new String[]{this.screenId}));
                     }
                  } else {
                     this.selectedIndex = this.renderer.moveSelection(keys[0]);
                  }
               } else if (!this.state.equals("v") && !this.state.equals("w")) {
                  // Text states scroll with the keys and treat fire like OK.
                  if (this.state.equals("0") || this.state.equals("z") || this.state.equals("12") || this.state.equals("10") || this.state.equals("x")) {
                     this.renderer.scrollText(keys);
                     if (keys[0] == -5) {
                        if (super.rightKeyLabel.equals(TournamentCanvas.okLabel)) {
                           this.commandAction(-7, TournamentCanvas.okLabel);
                        } else if (this.leftKeyLabel.equals(TournamentCanvas.okLabel)) {
                           this.commandAction(-6, TournamentCanvas.okLabel);
                        }
                     }
                  }
               } else if (keys[0] == -4) {
                  this.selectedIndex += 4;
                  if (this.selectedIndex >= this.itemCount) {
                     this.selectedIndex = 0;
                  }
               } else if (keys[0] == -3) {
                  this.selectedIndex -= 4;
                  if (this.selectedIndex < 0) {
                     this.selectedIndex = this.itemCount - 4;
                  }
               } else if (keys[0] == -5) {
                  if (super.rightKeyLabel.equals(TournamentCanvas.okLabel)) {
                     this.commandAction(-7, TournamentCanvas.okLabel);
                  } else if (this.leftKeyLabel.equals(TournamentCanvas.okLabel)) {
                     this.commandAction(-6, TournamentCanvas.okLabel);
                  }
               }
            } else if (keys[0] != -3 && keys[0] != -4) {
               if (keys[0] != -1 && keys[0] != -2) {
                  if (keys[0] == -5) {
                     this.game.setSetting((byte) 1, (byte) this.menuSelections[0][0]);
                     this.game.setSetting((byte) 3, (byte) this.menuSelections[1][0]);
                     if (this.state.equals("h")) {
                        this.game.newLeague();
                        leagueSavePending = true;
                        super.canvas.post(new Message(2, TournamentCanvas.menuTag, "n".getBytes(), null));
                        super.canvas.removeScreen(this.screenId);
                     } else {
                        this.game.newCup();
                        cupSavePending = true;
                        super.canvas.post(new Message(2, TournamentCanvas.menuTag, "2".getBytes(), null));
                        super.canvas.removeScreen(this.screenId);
                     }
                  }
               } else {
                  this.selectedIndex = this.renderer.moveSelection(keys[0]);
               }
            } else {
               this.menuSelections[this.selectedIndex][0] = BandRenderer.step(keys[0], false, this.menuSelections[this.selectedIndex][0], this.menuSelections[this.selectedIndex][1], true);
            }
         } else if (keys[0] != -1 && keys[0] != -2) {
            if (keys[0] == -5) {
               switch (this.selectedIndex) {
               case 0:
                  if (this.state.equals("j")) {
                     super.canvas.post(new Message(2, TournamentCanvas.menuTag, "h".getBytes(), new String[]{this.screenId}));
                     break;
                  }

                  super.canvas.post(new Message(2, TournamentCanvas.menuTag, "k".getBytes(), new String[]{this.screenId}));
                  break;
               case 1:
                  super.canvas.post(new Message(2, TournamentCanvas.menuTag, "a".getBytes(), new String[]{this.screenId}));
                  break;
               default:
                  break;
               }
            }
         } else {
            this.selectedIndex = this.renderer.moveSelection(keys[0]);
         }

         // Every handled key restarts the blink phase, so the arrows return to their rest
         // position.
         this.resetBlink();
      }

      // Checked outside the frame gate: key code 42 in the about state toggles
      // BattleScreen.debugMode, which paint marks with a small square.
      if (this.state.equals("d") && keys[0] == 42) {
         BattleScreen.debugMode = !BattleScreen.debugMode;
      }
   }

   private void resetBlink() {
      this.blinkTicks = 0;
   }

   /**
    * Forwards a release for every key in the array, unlike keyPressed, which reads keys[0] only.
    */
   public final void keyReleased(int[] keys) {
      for (int i = 0; i < keys.length; ++i) {
         this.renderer.onKeyReleased(keys[i]);
      }
   }

   /**
    * Handles soft key commands by their label, under the same frame gate as keyPressed. keyPressed
    * also calls it with the OK label when fire confirms. A label the current state does not check
    * for does nothing.
    */
   public final void commandAction(int keyCode, String label) {
      if (this.frameState[0] && this.frameState[1]) {
         if (this.state.equals("i")) {
            if (TournamentCanvas.backLabel.equals(label)) {
               super.canvas.post(new Message(2, TournamentCanvas.menuTag, "a".getBytes(), new String[]{this.screenId}));
               // The save itself happens in the next setState, after the flag is set here.
               settingsSavePending = true;
               return;
            }
         } else if (!this.state.equals("d") && !this.state.equals("e") && !this.state.equals("g") && !this.state.equals("o") && !this.state.equals("1") && !this.state.equals("f")) {
            if (this.state.equals("p")) {
               if (TournamentCanvas.backLabel.equals(label)) {
                  super.canvas.post(new Message(2, TournamentCanvas.menuTag, "a".getBytes(), new String[]{this.screenId}));
                  return;
               }

               if (TournamentCanvas.okLabel.equals(label)) {
                  // The team row is stored plus 1, undoing the skipped team 0; the other rows are
                  // stored as chosen.
                  this.game.setSetting((byte) 0, (byte) (this.menuSelections[0][0] + 1));
                  this.game.setSetting((byte) 1, (byte) this.menuSelections[1][0]);
                  this.game.setSetting((byte) 2, (byte) this.menuSelections[2][0]);
                  this.game.setSetting((byte) 3, (byte) this.menuSelections[3][0]);
                  // beforeMatch gives the lineup Back and OK, and Back there returns to "p".
                  this.beforeMatch = true;
                  super.canvas.post(new Message(2, TournamentCanvas.menuTag, "r".getBytes(), new String[]{this.screenId}));
                  return;
               }
            } else if (this.state.equals("0")) {
               if (TournamentCanvas.okLabel.equals(label)) {
                  super.canvas.post(new Message(2, TournamentCanvas.menuTag, "n".getBytes(), new String[]{this.screenId}));
                  return;
               }
            } else if (this.state.equals("z")) {
               if (TournamentCanvas.okLabel.equals(label)) {
                  super.canvas.post(new Message(2, TournamentCanvas.menuTag, "a".getBytes(), null));
                  super.canvas.removeScreen(this.screenId);
                  return;
               }
            } else if (this.state.equals("12")) {
               if (TournamentCanvas.okLabel.equals(label)) {
                  // Returns to the state given in the summary message, without a screen id, and
                  // removes this screen.
                  super.canvas.post(new Message(2, TournamentCanvas.menuTag, this.nextState.getBytes(), null));
                  super.canvas.removeScreen(this.screenId);
                  return;
               }
            } else if (this.state.equals("v")) {
               if (TournamentCanvas.okLabel.equals(label)) {
                  super.canvas.post(new Message(2, TournamentCanvas.menuTag, "z".getBytes(), new String[]{this.screenId}));
                  return;
               }

               // The page soft key toggles between the table's two pages.
               if (TournamentCanvas.pageLabel.equals(label)) {
                  this.showAltPage = !this.showAltPage;
                  return;
               }
            } else if (this.state.equals("w")) {
               if (TournamentCanvas.okLabel.equals(label)) {
                  super.canvas.post(new Message(2, TournamentCanvas.menuTag, "10".getBytes(), new String[]{this.screenId}));
                  return;
               }

               if (TournamentCanvas.pageLabel.equals(label)) {
                  this.showAltPage = !this.showAltPage;
                  return;
               }
            } else {
               // From the bracket, any command returns to the cup menu.
               if (this.state.equals("10")) {
                  super.canvas.post(new Message(2, TournamentCanvas.menuTag, "2".getBytes(), new String[]{this.screenId}));
                  return;
               }

               if (this.state.equals("x")) {
                  if (TournamentCanvas.okLabel.equals(label)) {
                     super.canvas.post(new Message(2, TournamentCanvas.menuTag, "a".getBytes(), null));
                     super.canvas.removeScreen(this.screenId);
                     return;
                  }
               } else if (!this.state.equals("n") && !this.state.equals("2")) {
                  // Lineup: OK goes on to "q". Menu and Back both return to the menu of the
                  // current competition and mark settings for saving. All three are ignored while
                  // the renderer is editing.
                  if (this.state.equals("r")) {
                     if (TournamentCanvas.okLabel.equals(label) && !this.renderer.editing) {
                        super.canvas.post(new Message(2, TournamentCanvas.menuTag, "q".getBytes(), new String[]{this.screenId}));
                        return;
                     }

                     if (TournamentCanvas.menuLabel.equals(label) && !this.renderer.editing) {
                        switch (TournamentCanvas.getCompetition()) {
                        case 0:
                           super.canvas.post(new Message(2, TournamentCanvas.menuTag, "p".getBytes(), new String[]{this.screenId}));
                           break;
                        case 1:
                           super.canvas.post(new Message(2, TournamentCanvas.menuTag, "n".getBytes(), new String[]{this.screenId}));
                           break;
                        case 2:
                           super.canvas.post(new Message(2, TournamentCanvas.menuTag, "2".getBytes(), new String[]{this.screenId}));
                           break;
                        default:
                           break;
                        }

                        settingsSavePending = true;
                        return;
                     }

                     if (TournamentCanvas.backLabel.equals(label) && !this.renderer.editing) {
                        switch (TournamentCanvas.getCompetition()) {
                        case 0:
                           super.canvas.post(new Message(2, TournamentCanvas.menuTag, "p".getBytes(), new String[]{this.screenId}));
                           break;
                        case 1:
                           super.canvas.post(new Message(2, TournamentCanvas.menuTag, "n".getBytes(), new String[]{this.screenId}));
                           break;
                        case 2:
                           super.canvas.post(new Message(2, TournamentCanvas.menuTag, "2".getBytes(), new String[]{this.screenId}));
                           break;
                        default:
                           break;
                        }

                        settingsSavePending = true;
                        return;
                     }
                  } else if (this.state.equals("q")) {
                     if (TournamentCanvas.backLabel.equals(label)) {
                        super.canvas.post(new Message(2, TournamentCanvas.menuTag, "r".getBytes(), new String[]{this.screenId}));
                        return;
                     }

                     if (TournamentCanvas.menuLabel.equals(label)) {
                        switch (TournamentCanvas.getCompetition()) {
                        case 0:
                           super.canvas.post(new Message(2, TournamentCanvas.menuTag, "p".getBytes(), new String[]{this.screenId}));
                           return;
                        case 1:
                           super.canvas.post(new Message(2, TournamentCanvas.menuTag, "n".getBytes(), new String[]{this.screenId}));
                           return;
                        case 2:
                           super.canvas.post(new Message(2, TournamentCanvas.menuTag, "2".getBytes(), new String[]{this.screenId}));
                           break;
                        default:
                           break;
                        }

                        return;
                     }

                     // OK sets up and starts the match.
                     if (TournamentCanvas.okLabel.equals(label)) {
                        this.startMatch();
                        MatchScreen.start();
                        return;
                     }
                  } else if (this.state.equals("t")) {
                     if (TournamentCanvas.backLabel.equals(label)) {
                        if (this.tournamentMode == 1) {
                           super.canvas.post(new Message(2, TournamentCanvas.menuTag, "n".getBytes(), new String[]{this.screenId}));
                           return;
                        }

                        if (this.tournamentMode == 2) {
                           super.canvas.post(new Message(2, TournamentCanvas.menuTag, "2".getBytes(), new String[]{this.screenId}));
                           return;
                        }
                     } else if (TournamentCanvas.okLabel.equals(label)) {
                        this.showAltPage = !this.showAltPage;
                        return;
                     }
                  } else if (this.state.equals("7")) {
                     if (TournamentCanvas.backLabel.equals(label)) {
                        super.canvas.post(new Message(2, TournamentCanvas.menuTag, "2".getBytes(), new String[]{this.screenId}));
                        return;
                     }

                     if (TournamentCanvas.okLabel.equals(label)) {
                        this.showAltPage = !this.showAltPage;
                        return;
                     }
                  } else if (this.state.equals("u")) {
                     if (TournamentCanvas.backLabel.equals(label)) {
                        super.canvas.post(new Message(2, TournamentCanvas.menuTag, "n".getBytes(), new String[]{this.screenId}));
                        return;
                     }

                     if (TournamentCanvas.okLabel.equals(label)) {
                        this.showAltPage = !this.showAltPage;
                     }
                  }
               } else if (TournamentCanvas.menuLabel.equals(label)) {
                  super.canvas.post(new Message(2, TournamentCanvas.menuTag, "a".getBytes(), null));
                  super.canvas.removeScreen(this.screenId);
                  if (this.state.equals("n")) {
                     leagueSavePending = true;
                     return;
                  }

                  cupSavePending = true;
                  return;
               }
            }
         } else if (TournamentCanvas.backLabel.equals(label)) {
            super.canvas.post(new Message(2, TournamentCanvas.menuTag, "a".getBytes(), new String[]{this.screenId}));
            return;
         }
      }
   }

   /**
    * Draws the current state. Painters that call renderer.drawFrame store its result in
    * frameState, and the footer is drawn only once both flags are true.
    */
   public final void paint(Graphics g) {
      // Set on every frame, before any state check.
      TournamentCanvas.animating = true;
      // Logo state: draws on black for as long as logoParts exists; unload clears it.
      if (this.state.equals("m")) {
         if (this.logoParts != null) {
            g.setColor(0);
            g.fillRect(0, 0, super.canvas.getWidth(), super.canvas.getHeight());
            // From timeline unit 46 the logo is no longer drawn, and from unit 50 introStates[1]
            // is posted.
            if (this.logoTicks / 2 >= this.logoTimeline[4]) {
               if (this.logoTicks / 2 >= this.logoTimeline[5]) {
                  super.canvas.post(new Message(2, TournamentCanvas.menuTag, this.introStates[1].getBytes(), new String[]{this.screenId}));
               }
            } else {
               // Centres the 56 px wide logo block, with the caption part placed 62 px below it
               // and 10 px tall, so the top is (canvas height - 72) / 2.
               int[] origin = {(super.canvas.getWidth() - this.logoParts[0][2]) / 2, (super.canvas.getHeight() - this.logoParts[7][5] - this.logoParts[7][3]) / 2};

               // Three slots are drawn, each showing the logo part named by logoFrames. Slot 0
               // stays on part 0, slot 1 animates and slot 2 becomes the caption part 7.
               for (int i = 0; i < this.logoFrames.length; ++i) {
                  this.logoSprite.setPosition(origin[0] + this.logoParts[this.logoFrames[i]][4], origin[1] + this.logoParts[this.logoFrames[i]][5]);
                  this.logoSprite.paintRegion(g, this.logoParts[this.logoFrames[i]][0], this.logoParts[this.logoFrames[i]][1], this.logoParts[this.logoFrames[i]][2], this.logoParts[this.logoFrames[i]][3]);
               }

               int curtain = 0;
               // Opening: black bars at the top and bottom of the logo shrink. curtain = 28 * (8 -
               // ticks) / 8, so ticks 0, 4 and 7 give 28, 14 and 3.
               if (this.logoTicks / 2 < this.logoTimeline[0]) {
                  curtain = this.logoParts[0][3] / 2 * (this.logoTimeline[0] * 2 - this.logoTicks) / (this.logoTimeline[0] * 2);
               } else if (this.logoTicks / 2 < this.logoTimeline[1]) {
                  this.logoFrames[2] = 7;
                  int reveal = this.logoParts[7][3] * (this.logoTicks - this.logoTimeline[0]) / ((this.logoTimeline[1] - this.logoTimeline[0]) * 2);
                  g.setColor(0);
                  g.fillRect(0, origin[1] + this.logoParts[7][5] + reveal, super.canvas.getWidth(), this.logoParts[7][3] - reveal);
                  curtain = 0;
               } else if (this.logoTicks / 2 < this.logoTimeline[2]) {
                  this.logoFrames[1] = 1 + this.logoTicks / 2 - this.logoTimeline[1];
               } else if (this.logoTicks / 2 < this.logoTimeline[3]) {
                  this.logoFrames[1] = 0;
               } else if (this.logoTicks / 2 < this.logoTimeline[4]) {
                  int reveal = this.logoParts[7][3] * (this.logoTimeline[4] * 2 - this.logoTicks) / ((this.logoTimeline[4] - this.logoTimeline[3]) * 2);
                  g.setColor(0);
                  g.fillRect(0, origin[1] + this.logoParts[7][5] + reveal, super.canvas.getWidth(), this.logoParts[7][3] - reveal);
                  curtain = this.logoParts[0][3] / 2 * (this.logoTicks - this.logoTimeline[3] * 2) / ((this.logoTimeline[4] - this.logoTimeline[3]) * 2);
               }

               // Both bars are curtain px tall, at the top and bottom of the 56 px logo block.
               if (curtain > 0) {
                  g.setColor(0);
                  g.fillRect(0, origin[1], super.canvas.getWidth(), curtain);
                  g.fillRect(0, origin[1] + this.logoParts[0][3] - curtain, super.canvas.getWidth(), curtain);
               }
            }
         }
      } else if (this.state.equals("l")) {
         // Sound prompt with yes and no buttons and no arrows.
         this.paintPrompt(g, new String[]{this.soundPromptText, this.yesNoLabels[0], this.yesNoLabels[1]}, 6, false, 0);
      } else if (this.state.equals("c")) {
         this.splashBackground.draw(g);
         this.splashCredits.draw(g);
         // The prompt is shown on five of every ten blink counts.
         if (this.blinkCounter % 10 < 5) {
            this.pressKeySprite.draw(g);
         }
      } else if (this.state.equals("a")) {
         // The main menu clears its soft keys on every frame.
         this.paintMainMenu(g, this.blinkPhase());
         this.setSoftKeys(null, null);
      } else if (this.state.equals("d")) {
         this.paintTextBox(g, this.blinkPhase(), (byte) 7);
      } else if (this.state.equals("p")) {
         this.paintSetup(g, this.blinkPhase(), 10, this.renderer.firstVisible, this.renderer.lastVisible);
      } else if (this.state.equals("g")) {
         this.paintTrainingMenu(g, 6);
      } else if (this.state.equals("e")) {
         this.paintHelp(g, this.blinkPhase());
      } else if (this.state.equals("i")) {
         this.paintOptions(g, this.blinkPhase(), 8, 0, this.itemCount);
      } else if (!this.state.equals("o") && !this.state.equals("1")) {
         if (!this.state.equals("n") && !this.state.equals("2")) {
            if (this.state.equals("r")) {
               this.paintLineup(g, this.blinkPhase(), true);
            } else if (this.state.equals("q")) {
               this.paintLineup(g, this.blinkPhase(), false);
            } else if (this.state.equals("t")) {
               this.paintFixtures(g);
            } else if (this.state.equals("7")) {
               this.paintGroups(g, this.blinkPhase(), this.game.groupPhase);
            } else if (this.state.equals("f")) {
               this.paintRewards(g, this.blinkPhase());
            } else if (!this.state.equals("j") && !this.state.equals("s")) {
               if (!this.state.equals("h") && !this.state.equals("k")) {
                  if (this.state.equals("u")) {
                     this.paintStandings(g);
                  } else if (this.state.equals("0")) {
                     this.paintTextBox(g, this.blinkPhase(), (byte) 7);
                  } else if (!this.state.equals("v") && !this.state.equals("w")) {
                     if (this.state.equals("x")) {
                        this.paintTextBox(g, this.blinkPhase(), (byte) 2);
                     } else if (this.state.equals("z")) {
                        this.paintTextBox(g, this.blinkPhase(), (byte) 2);
                     } else if (this.state.equals("10")) {
                        this.paintGroups(g, this.blinkPhase(), false);
                     } else if (this.state.equals("11")) {
                        this.paintPrompt(g, new String[]{this.resetPromptText, this.yesNoLabels[0], this.yesNoLabels[1]}, 6, false, 0);
                     } else if (this.state.equals("12")) {
                        this.paintTextBox(g, this.blinkPhase(), (byte) -1);
                     }
                  } else {
                     this.paintGroups(g, this.blinkPhase(), this.game.groupPhase);
                  }
               } else {
                  String[] lines;
                  if (this.state.equals("h")) {
                     lines = new String[]{this.leagueSetupTitle, this.yesNoLabels[0], this.yesNoLabels[1]};
                  } else {
                     lines = new String[]{this.cupSetupTitle, this.yesNoLabels[0], this.yesNoLabels[1]};
                  }

                  this.paintPrompt(g, lines, 6, true, this.blinkPhase());
               }
            } else {
               this.paintPrompt(g, this.newTournamentPrompt, 6, false, 0);
            }
         } else {
            this.paintTournamentMenu(g, 11);
         }
      } else {
         this.paintStartMenu(g, 11);
      }

      // The footer waits, like input, until the frame and menu animations are done.
      if (this.frameState[0] && this.frameState[1]) {
         this.game.paintFooter(g, this.leftKeyLabel, super.rightKeyLabel);
      }

      // Debug marker: a 5 px square in the top-right corner.
      if (BattleScreen.debugMode) {
         g.setColor(65280);
         g.fillRect(super.canvas.getWidth() - 5, 0, 5, 5);
      }
   }

   // 0 or 1, flipping every five ticks, for blinking arrows
   private int blinkPhase() {
      return this.blinkTicks / 5 % 2;
   }

   /**
    * Draws one half of the knockout bracket: four team boxes from two quarter-final rows (rows 0
    * and 1 on the left, 2 and 3 on the right) and the lines joining them toward the trophy,
    * coloured to mark winners, losers and ties not yet played. Each bracket row holds two team
    * indices and two scores, where 999 means not played. Rows 4 and 5 are read as the semi-finals
    * and row 6 as the final.
    */
   private void drawBracketHalf(Graphics g, int[][] bracket, int x, int y, int step, int rowHeight, int teamY, boolean leftSide) {
      int resultRow = 0;
      boolean matchStarted = false;
      // x is the line start next to the boxes. firstX, secondX and finalX lie one, two and three
      // steps toward the trophy: to the right for the left half, to the left for the right half.
      int firstX = leftSide ? x + step : x - step;
      int secondX = leftSide ? x + step * 2 : x - step * 2;
      int finalX = leftSide ? x + step * 3 : x - step * 3;

      // i walks the four boxes top to bottom. In the left half, i = 0, 1, 2, 3 show bracket[0][0],
      // [0][1], [1][0] and [1][1].
      for (int i = 0; i < 4; ++i) {
         int match;
         // Boxes 0 and 1 come from the upper quarter-final row of the half, boxes 2 and 3 from the
         // lower one.
         if (i != 0 && i != 1) {
            match = leftSide ? 1 : 3;
         } else {
            match = leftSide ? 0 : 2;
         }

         // Row whose score decides whether the lines count as played: the quarter-final row at
         // stages 3 and 4, the semi-final row at stage 5, and row 0 at other stages.
         switch (this.game.stage) {
         case 3:
         case 4:
            if (i != 0 && i != 1) {
               resultRow = leftSide ? 1 : 3;
               break;
            }

            resultRow = leftSide ? 0 : 2;
            break;
         case 5:
            resultRow = leftSide ? 4 : 5;
            break;
         default:
            break;
         }

         // Even boxes read team column 0 and score column 2; odd boxes read team column 1 and
         // score column 3.
         int side;
         int scoreColumn;
         if (i != 0 && i != 2) {
            side = 1;
            scoreColumn = 3;
         } else {
            side = 0;
            scoreColumn = 2;
         }

         // matchStarted latches within one call: once a score is found, every later box of this
         // half is coloured as played.
         if (bracket[resultRow][scoreColumn] != 999) {
            matchStarted = true;
         }

         // The elimination flag and last score are looked up by team index and passed to
         // drawBracketTeam.
         boolean eliminated = this.game.isEliminated(bracket[match][side]);
         boolean scoreKnown;
         // Whether a goal count is shown depends on the cup stage. Before stage 4 it is never
         // shown, and at stage 4 it always is. At stage 5 it is shown only when bracketResult is
         // non-zero. Later stages show it only for the two teams in row 6.
         if (this.game.stage < 4) {
            scoreKnown = false;
         } else if (this.game.stage == 4) {
            scoreKnown = true;
         } else if (this.game.stage == 5) {
            int result;
            if (i != 0 && i != 1) {
               result = this.game.bracketResult(leftSide ? 1 : 3, bracket[match][side]);
            } else {
               result = this.game.bracketResult(leftSide ? 0 : 2, bracket[match][side]);
            }

            if (result != 0) {
               scoreKnown = true;
            } else {
               scoreKnown = false;
            }
         } else if (bracket[match][side] != bracket[6][0] && bracket[match][side] != bracket[6][1]) {
            scoreKnown = false;
         } else {
            scoreKnown = true;
         }

         if (leftSide) {
            this.drawBracketTeam(g, this.bracketLayout[0], teamY + i * (this.bracketLayout[3] + this.bracketLayout[2]), this.bracketLayout[1], this.bracketLayout[2], scoreKnown, bracket[match][side], this.game.lastScore(bracket[match][side]), eliminated, true);
         } else {
            this.drawBracketTeam(g, x + this.bracketLayout[4], teamY + i * (this.bracketLayout[3] + this.bracketLayout[2]), this.bracketLayout[1], this.bracketLayout[2], scoreKnown, bracket[match][side], this.game.lastScore(bracket[match][side]), eliminated, false);
         }

         // In played ties, 5132391 marks a team whose bracketResult is 0 and 13562 any other team;
         // 16758982 marks ties not yet played.
         boolean lost = this.game.bracketResult(match, bracket[match][side]) == 0;
         if (matchStarted) {
            if (lost) {
               g.setColor(5132391);
            } else {
               g.setColor(13562);
            }
         } else {
            g.setColor(16758982);
         }

         // Draws a horizontal stub at each box, then a half-row vertical that joins the pair at
         // its middle.
         g.drawLine(x, y + i * rowHeight, firstX, y + i * rowHeight);
         if (i != 0 && i != 2) {
            g.drawLine(firstX, y + (i - 1) * rowHeight + rowHeight / 2, firstX, y + i * rowHeight);
         } else {
            g.drawLine(firstX, y + i * rowHeight, firstX, y + i * rowHeight + rowHeight / 2);
         }

         // From the middle of each pair a line runs to secondX, in 13562 after stage 3 and in
         // 16758982 before.
         if (i == 0 || i == 2) {
            if (this.game.stage > 3) {
               g.setColor(13562);
            } else {
               g.setColor(16758982);
            }

            g.drawLine(firstX, y + rowHeight / 2 + i * rowHeight, secondX, y + rowHeight / 2 + i * rowHeight);
         }
      }

      // After stage 4, the two halves of the vertical at secondX are coloured by the result of the
      // first team in row 4 or 5, and the line to the trophy uses 13562.
      if (this.game.stage > 4) {
         boolean firstLost;
         if (leftSide) {
            firstLost = this.game.bracketResult(4, bracket[4][0]) == 0;
         } else {
            firstLost = this.game.bracketResult(5, bracket[5][0]) == 0;
         }

         if (firstLost) {
            g.setColor(5132391);
            g.drawLine(secondX, y + rowHeight / 2, secondX, y + rowHeight * 3 / 2);
            g.setColor(13562);
            g.drawLine(secondX, y + rowHeight * 3 / 2, secondX, y + rowHeight * 5 / 2);
         } else {
            g.setColor(13562);
            g.drawLine(secondX, y + rowHeight / 2, secondX, y + rowHeight * 3 / 2);
            g.setColor(5132391);
            g.drawLine(secondX, y + rowHeight * 3 / 2, secondX, y + rowHeight * 5 / 2);
         }

         g.setColor(13562);
         g.drawLine(secondX, y + rowHeight * 3 / 2, finalX, y + rowHeight * 3 / 2);
         return;
      }

      // Up to stage 4 the semi-final joins are drawn in the not-yet-played colour.
      g.setColor(16758982);
      g.drawLine(secondX, y + rowHeight / 2, secondX, y + rowHeight * 5 / 2);
      g.drawLine(secondX, y + rowHeight * 3 / 2, finalX, y + rowHeight * 3 / 2);
   }

   /**
    * Shows either a group table, with a group name bar and arrows, or the knockout bracket around
    * the trophy, under the shared header.
    */
   private void paintGroups(Graphics g, int phase, boolean groupStage) {
      this.game.paintBackground(g, false);
      // Nothing below is drawn until the frame animation reports its first flag.
      this.frameState = this.renderer.drawFrame(g, this.game.getWidth(), this.game.getHeight());
      if (this.frameState[0]) {
         this.paintHeader(g, 11);
         // Group tables show when showGroups is set or groupStage is passed true. "10" passes
         // false with showGroups false, so it shows the bracket.
         if (this.showGroups || groupStage) {
            this.game.paintRowAt(g, 0, this.headerSprite.y + this.headerSprite.height - this.game.boxSizes[1], this.game.boxSizes[0], (byte) 1);
            g.setColor(10616873);
            g.fillRect(this.groupBarRect[0], this.groupBarRect[1], this.groupBarRect[2], this.groupBarRect[3]);
            g.setColor(12440055);
            g.drawLine(this.groupBarRect[0] + 1, this.groupBarRect[1] + this.groupBarRect[3] - 1, this.groupBarRect[0] + this.groupBarRect[2] - 1, this.groupBarRect[1] + this.groupBarRect[3] - 1);
            g.drawLine(this.groupBarRect[0] + this.groupBarRect[2], this.groupBarRect[1], this.groupBarRect[0] + this.groupBarRect[2], this.groupBarRect[1] + this.groupBarRect[3] - 1);
            // The arrows move outward by a quarter of an arrow width while blinkPhase is 1.
            int offset = phase * this.arrowSprite.width / 4;
            this.renderer.drawArrows(g, this.groupBarRect[1] + (this.groupBarRect[3] - this.arrowSprite.height) / 2, this.groupBarRect[0] + this.arrowSprite.width / 2 - offset, this.game.getWidth() - this.groupBarRect[0] - this.arrowSprite.width * 3 / 2 + offset, true);
            // The group name is groupNames[selectedIndex / 4]; for example, selectedIndex 12 shows
            // groupNames[3].
            this.font.drawString(g, this.groupNames[this.selectedIndex / 4], (this.game.getWidth() - this.font.stringWidth(this.groupNames[this.selectedIndex / 4])) / 2, this.groupBarRect[1] + (this.groupBarRect[3] - this.font.getHeight()) / 2);
            int top;
            // Table geometry: the top is the header bottom plus one or two font heights, and the
            // height reaches 210 px below the header bottom less a layout offset. Small screens
            // move 10 px down and lose 8 px, and every table is then raised 20 px and shortened by
            // 50 px.
            if (this.smallScreen) {
               top = this.headerSprite.y + this.headerSprite.height - 1 + this.font.getHeight() + this.game.layoutOffsets[2];
            } else {
               top = this.headerSprite.y + this.headerSprite.height - 1 + this.font.getHeight() * 2 + this.game.layoutOffsets[2];
            }

            int left = this.game.layoutOffsets[0];
            int width = this.game.getWidth() - this.game.layoutOffsets[0] * 2 + 1;
            int height = this.headerSprite.y + this.headerSprite.height - 1 + 210 - top - this.game.layoutOffsets[1] + 1;
            if (this.smallScreen) {
               top += 10;
               height -= 8;
            }

            top -= 20;
            height -= 50;
            // Layout 2 prints the standings columns without a scroll bar; rows are height / 4
            // tall.
            this.drawTable(g, left, top, width, height, height / this.visibleRows, width / 6, this.standings, 4, 0, (byte) 2);
            return;
         }

         // Bracket mode: a plain box row with the trophy (frame 3) centred under the header.
         this.game.paintRowAt(g, 0, this.headerSprite.y + this.headerSprite.height - this.game.boxSizes[1], this.game.boxSizes[0], (byte) 0);
         int trophyY = this.headerSprite.y + this.headerSprite.height - this.game.boxSizes[1] + (30 * this.game.boxSizes[0] - this.trophySprite.height) / 2;
         int trophyX = (this.game.getWidth() - this.trophySprite.width) / 2;
         this.trophySprite.setFrame(3);
         this.trophySprite.setPosition(trophyX, trophyY);
         this.trophySprite.draw(g);
         g.setColor(13108016);
         // Centres the column of four boxes on the trophy. Half of 4 boxes and 3 gaps is 2 box
         // heights plus 1.5 gaps: 2 * 16 + 1.5 * 10 = 47 px above the trophy centre.
         int teamY = trophyY + this.trophySprite.height / 2 - this.bracketLayout[3] * 3 / 2 - this.bracketLayout[2] * 2;
         int lineX = this.bracketLayout[0] + this.bracketLayout[1];
         int lineY = teamY + this.bracketLayout[2] / 2;
         // Splits the space from the box edge to the trophy into three equal steps.
         int step = (this.trophySprite.x - lineX) / 3;
         int rowHeight = this.bracketLayout[3] + this.bracketLayout[2];
         // Both halves start their lines the same distance from their own edge, so the right half
         // mirrors the left.
         this.drawBracketHalf(g, this.game.bracket, lineX, lineY, step, rowHeight, teamY, true);
         int rightX = this.game.getWidth() - this.bracketLayout[0] - this.bracketLayout[1];
         this.drawBracketHalf(g, this.game.bracket, rightX, lineY, step, rowHeight, teamY, false);
      }
   }

   /**
    * Draws a bracket team as a flag with its short name below. Beside the flag, on the side facing
    * the trophy, it prints the last score, or "-" when the score is not shown. The flag is centred
    * as if followed by a three-letter name, with "MMM" as the width sample.
    */
   private void drawBracketTeam(Graphics g, int x, int y, int width, int height, boolean showScore, int team, int goals, boolean eliminated, boolean leftSide) {
      // Example: a box 30 wide with a flag 16 wide and "MMM" 18 wide gives x + (30 - 36) / 2 + 3 =
      // x.
      int flagX = x + (width - (this.flagSprite.width + 2 + this.font.stringWidth("MMM"))) / 2 + 2 + 1;
      int flagY = y + 4;
      this.flagSprite.setPosition(flagX, flagY);
      this.flagSprite.setFrame(team);
      this.flagSprite.draw(g);
      // Centres the short name under the flag, 2 px below it.
      this.font.drawString(g, this.teamShortNames[team], flagX + (this.flagSprite.width - this.font.stringWidth(this.teamShortNames[team])) / 2, flagY + 2 + this.flagSprite.height);
      if (showScore) {
         this.font.drawString(g, Integer.toString(goals), flagX + (leftSide ? this.flagSprite.width + 2 : -this.font.stringWidth(Integer.toString(goals)) - 2), flagY + (this.flagSprite.height - this.font.getHeight()) / 2);
         return;
      }

      // The "-" is placed using the width of the score digits, so it sits where the score would
      // be.
      this.font.drawString(g, "-", flagX + (leftSide ? this.flagSprite.width + 2 : -this.font.stringWidth(Integer.toString(goals)) - 2), flagY + (this.flagSprite.height - this.font.getHeight()) / 2);
   }

   /**
    * Draws a table: backdrop, page indicator at the bottom, striped rows and triple separator
    * lines. Then, by layout, it draws the column headers and rows (layouts 0 and 2) or only the
    * number column divider (layout 1, for fixtures, which draw their own text). rows[row +
    * selectedIndex] is drawn on line row, so selectedIndex is the first row shown.
    */
   private void drawTable(Graphics g, int x, int y, int width, int height, int rowHeight, int columnWidth, int[][] rows, int rowCount, int firstRow, byte layout) {
      this.renderer.drawBackdrop(this.game, g);
      // The page indicator is centred at the bottom of the canvas.
      if (!this.showAltPage) {
         this.font.drawString(g, this.pageLabels[0], (this.game.getWidth() - this.font.stringWidth(this.pageLabels[0])) / 2, this.game.getHeight() - this.font.getHeight());
      } else {
         this.font.drawString(g, this.pageLabels[1], (this.game.getWidth() - this.font.stringWidth(this.pageLabels[1])) / 2, this.game.getHeight() - this.font.getHeight());
      }

      // Draws visibleRows - 1 stripes, alternating two colours from the top.
      for (int i = 0; i < this.visibleRows - 1; ++i) {
         if (i % 2 == 0) {
            g.setColor(13108016);
         } else {
            g.setColor(10616873);
         }

         g.fillRect(x + 1, y + i * rowHeight, width - 2, rowHeight);
      }

      // Each of the visibleRows boundaries gets three 1 px lines in three colours.
      for (int i = 0; i < this.visibleRows; ++i) {
         g.setColor(10616873);
         g.drawLine(x + 1, y + i * rowHeight, x + width - 2, y + i * rowHeight);
         g.setColor(12871294);
         g.drawLine(x + 1, y + 1 + i * rowHeight, x + width - 2, y + 1 + i * rowHeight);
         g.setColor(7871028);
         g.drawLine(x + 1, y + 2 + i * rowHeight, x + width - 2, y + 2 + i * rowHeight);
      }

      switch (layout) {
      case 0:
      case 2: {
         // Column widths come from sample strings: "44" for the position and a flag plus "MMM" for
         // the team. The remaining width is shared by three stat columns.
         int posWidth = this.font.stringWidth("44") + 4;
         int teamWidth = this.flagSprite.width + this.font.stringWidth("MMM") + 9;
         int statWidth = (width - teamWidth - posWidth) / 3;
         String[] headers;
         int[] columns;
         // Page one shows PM, Pts and GD from columns 1, 5 and 6; page two shows W, D and L from
         // columns 2, 3 and 4.
         if (!this.showAltPage) {
            headers = new String[]{" Pos", "Team", "PM", "Pts", "GD"};
            columns = new int[]{1, 5, 6};
         } else {
            headers = new String[]{" Pos", "Team", "W", "D", "L"};
            columns = new int[]{2, 3, 4};
         }

         this.font.drawString(g, headers[0], x + 2 + (posWidth - this.font.stringWidth(headers[0])) / 2, y - this.font.getHeight());
         g.setColor(7871028);
         g.drawLine(x + posWidth, y + 2, x + posWidth, y + height - 2);
         g.setColor(12871294);
         g.drawLine(x + posWidth + 1, y + 2, x + posWidth + 1, y + height - 2);
         this.font.drawString(g, headers[1], x + posWidth + (teamWidth - this.font.stringWidth(headers[1])) / 2, y - this.font.getHeight());
         g.setColor(7871028);
         g.drawLine(x + posWidth + teamWidth, y + 2, x + posWidth + teamWidth, y + height - 2);
         g.setColor(12871294);
         g.drawLine(x + posWidth + teamWidth + 1, y + 2, x + posWidth + teamWidth + 1, y + height - 2);

         for (int col = 2; col < headers.length; ++col) {
            this.font.drawString(g, headers[col], x + 2 + statWidth * (col - 2) + posWidth + teamWidth + (statWidth - this.font.stringWidth(headers[col])) / 2, y - this.font.getHeight());
            if (col != headers.length - 1) {
               g.setColor(7871028);
               g.drawLine(x + statWidth * (col - 1) + teamWidth + posWidth, y + 2, x + statWidth * (col - 1) + teamWidth + posWidth, y + height - 2);
               g.setColor(12871294);
               g.drawLine(x + statWidth * (col - 1) + teamWidth + posWidth + 1, y + 2, x + statWidth * (col - 1) + teamWidth + posWidth + 1, y + height - 2);
            }
         }

         // Rows past the end of the data are left empty.
         for (int row = 0; row < this.visibleRows; ++row) {
            if (row + this.selectedIndex < rows.length) {
               String name = this.teamShortNames[rows[row + this.selectedIndex][0]];
               int position;
               // In a league the position is row + 1 + selectedIndex. In a cup it restarts at 1
               // for each group, since selectedIndex is a multiple of 4. Example: selectedIndex 8
               // and row 2 print rows[10] as position 3.
               if (TournamentCanvas.getCompetition() == 1) {
                  position = row + 1 + this.selectedIndex;
               } else {
                  position = row + this.selectedIndex % 4 + 1;
               }

               this.font.drawString(g, Integer.toString(position), x + (posWidth - this.font.stringWidth(Integer.toString(position))) / 2, y + (rowHeight - this.font.getHeight()) / 2 + row * rowHeight + 3);
               this.flagSprite.setFrame(rows[row + this.selectedIndex][0]);
               this.flagSprite.setPosition(x + posWidth + 4, y + (rowHeight - this.flagSprite.height) / 2 + row * rowHeight + 3);
               this.flagSprite.draw(g);
               this.font.drawString(g, name, this.flagSprite.x + 3 + this.flagSprite.width, y + (rowHeight - this.font.getHeight()) / 2 + row * rowHeight + 3);

               for (int col = 0; col < columns.length; ++col) {
                  this.font.drawString(g, Integer.toString(rows[row + this.selectedIndex][columns[col]]), x + posWidth + teamWidth + 2 + col * statWidth + (statWidth - this.font.stringWidth(Integer.toString(rows[row + this.selectedIndex][columns[col]]))) / 2, y + (rowHeight - this.font.getHeight()) / 2 + row * rowHeight + 3);
               }
            }
         }

         break;
      }
      // Layout 1 only draws the number column divider at columnWidth.
      case 1: {
         g.setColor(7871028);
         g.drawLine(x + columnWidth, y + 2, x + columnWidth, y + height - 1);
         g.setColor(12871294);
         g.drawLine(x + columnWidth + 1, y + 2, x + columnWidth + 1, y + height - 1);
         break;
      }
      default:
         break;
      }

      // A scroll bar is drawn only for layout 0, in a cup, at stage 3 or below.
      if (layout != 2 && layout != 1 && TournamentCanvas.getCompetition() == 2 && this.game.stage <= 3) {
         this.renderer.drawScrollBar(g, new int[]{x + width, y, 4, height - TournamentCanvas.cellImage.height}, rows.length, rowCount, firstRow);
      }
   }

   /**
    * Fixtures: a number column plus either "A vs B" with a flag on each side or, on page two, the
    * score, scrolling from selectedIndex.
    */
   private void paintFixtures(Graphics g) {
      this.game.paintBackground(g, false);
      this.frameState = this.renderer.drawFrame(g, this.game.getWidth(), this.game.getHeight());
      if (this.frameState[0]) {
         this.paintHeader(g, 10);
         this.game.paintRowAt(g, 0, this.headerSprite.y + this.headerSprite.height - this.game.boxSizes[1], this.game.boxSizes[0], (byte) 0);
         this.font.drawString(g, this.tournamentMenuItems[3], (this.game.getWidth() - this.font.stringWidth(this.tournamentMenuItems[3])) / 2, this.headerSprite.y + this.headerSprite.height - 1 + this.font.getHeight() + this.game.layoutOffsets[1] / 2 - 12);
         int top;
         if (this.smallScreen) {
            top = this.headerSprite.y + this.headerSprite.height + 3 + this.font.getHeight() + this.game.layoutOffsets[1];
         } else {
            top = this.headerSprite.y + this.headerSprite.height - 1 + this.font.getHeight() * 2 + this.game.layoutOffsets[1];
         }

         int left = this.game.layoutOffsets[0];
         int width = this.game.getWidth() - this.game.layoutOffsets[0] * 2 + 1;
         int height = this.headerSprite.y + this.headerSprite.height - 1 + 210 - top - this.game.layoutOffsets[1] + 1;
         if (this.smallScreen) {
            top += 10;
            height -= 8;
         }

         top -= 20;
         height -= 50;
         // rowHeight is the table height split over visibleRows, and the number column takes a
         // sixth of the width.
         int rowHeight = height / this.visibleRows;
         int numberWidth = width / 6;
         int[][] fixtures = this.game.getFixtures(0);
         this.drawTable(g, left, top, width, height, rowHeight, numberWidth, fixtures, this.visibleRows, this.selectedIndex, (byte) 1);

         // Rows beyond the fixture list stay empty.
         for (int i = 0; i < this.visibleRows; ++i) {
            if (i + this.selectedIndex < fixtures.length) {
               String widest = "III vs III";
               String line;
               // Page two shows "-" for a score still at 999.
               if (!this.showAltPage) {
                  line = this.teamShortNames[fixtures[i + this.selectedIndex][0]] + " " + "vs" + " " + this.teamShortNames[fixtures[i + this.selectedIndex][1]];
               } else {
                  String homeGoals = fixtures[i + this.selectedIndex][2] == 999 ? "-" : Integer.toString(fixtures[i + this.selectedIndex][2]);
                  String awayGoals = fixtures[i + this.selectedIndex][3] == 999 ? "-" : Integer.toString(fixtures[i + this.selectedIndex][3]);
                  line = homeGoals + " : " + awayGoals;
               }

               // The number shown is the fixture's 1-based index in the whole list.
               this.font.drawString(g, Integer.toString(i + 1 + this.selectedIndex), left + (numberWidth - this.font.stringWidth(Integer.toString(i + 1 + this.selectedIndex))) / 2, top + (rowHeight - this.font.getHeight()) / 2 + i * rowHeight + 3);
               this.font.drawString(g, line, left + numberWidth + (width - numberWidth - this.font.stringWidth(line)) / 2, top + (rowHeight - this.font.getHeight()) / 2 + i * rowHeight + 3);
               // The flags sit outside the width of the sample "III vs III", so they stay aligned
               // whatever the names.
               this.flagSprite.setFrame(fixtures[i + this.selectedIndex][0]);
               this.flagSprite.setPosition(left + numberWidth + (width - numberWidth - this.font.stringWidth(widest)) / 2 - this.flagSprite.width * 2, top + (rowHeight - this.flagSprite.height) / 2 + i * rowHeight + 3);
               this.flagSprite.draw(g);
               this.flagSprite.setFrame(fixtures[i + this.selectedIndex][1]);
               this.flagSprite.setPosition(left + numberWidth + (width - numberWidth - this.font.stringWidth(widest)) / 2 + this.font.stringWidth(widest) + this.flagSprite.width, top + (rowHeight - this.flagSprite.height) / 2 + i * rowHeight + 3);
               this.flagSprite.draw(g);
            }
         }
      }
   }

   /**
    * League table, with the same geometry as paintGroups, drawn with layout 0 from selectedIndex.
    */
   private void paintStandings(Graphics g) {
      this.game.paintBackground(g, false);
      this.frameState = this.renderer.drawFrame(g, this.game.getWidth(), this.game.getHeight());
      if (this.frameState[0]) {
         this.paintHeader(g, 11);
         this.game.paintRowAt(g, 0, this.headerSprite.y + this.headerSprite.height - this.game.boxSizes[1], this.game.boxSizes[0], (byte) 0);
         int top;
         if (this.smallScreen) {
            top = this.headerSprite.y + this.headerSprite.height - 1 + this.font.getHeight() + this.game.layoutOffsets[1];
         } else {
            top = this.headerSprite.y + this.headerSprite.height - 1 + this.font.getHeight() * 2 + this.game.layoutOffsets[1];
         }

         int left = this.game.layoutOffsets[0];
         int width = this.game.getWidth() - this.game.layoutOffsets[0] * 2 + 1;
         int height = this.headerSprite.y + this.headerSprite.height - 1 + 210 - top - this.game.layoutOffsets[1] + 1;
         if (this.smallScreen) {
            top += 10;
            height -= 8;
         }

         int tableTop = top - 20;
         int tableHeight = height - 50;
         int rowHeight = tableHeight / this.visibleRows;
         this.drawTable(g, left, tableTop, width, tableHeight, rowHeight, 0, this.standings, this.visibleRows, this.selectedIndex, (byte) 0);
      }
   }

   /**
    * Lineup screens; editable is true for the editor "r" and false for "q".
    */
   private void paintLineup(Graphics g, int phase, boolean editable) {
      this.game.paintBackground(g, false);
      this.frameState = this.renderer.drawFrame(g, this.game.getWidth(), this.game.getHeight());
      if (this.frameState[0]) {
         this.paintHeader(g, 12);
         this.game.paintRowAt(g, 0, this.headerSprite.y + this.headerSprite.height - this.game.boxSizes[1], this.game.boxSizes[0], (byte) 0);
         this.renderer.drawPlayerList(this.game, g, phase, editable, false, true);
      }
   }

   /**
    * Help page: a framed picture with its overlay, arrows below it and the scrolling text.
    */
   private void paintHelp(Graphics g, int phase) {
      this.game.paintBackground(g, false);
      this.frameState = this.renderer.drawFrame(g, this.game.getWidth(), this.game.getHeight());
      if (this.frameState[0]) {
         this.paintHeader(g, 4);
         this.game.paintRowAt(g, 0, this.headerSprite.y + this.headerSprite.height - this.game.boxSizes[1], this.game.boxSizes[0], (byte) 0);
         this.helpFrameSprite.setPosition(this.helpPicturePos[0], this.helpPicturePos[1]);
         this.helpFrameSprite.draw(g);
         // Clips to the inside of the frame, 3 px in from each side, while the picture and its
         // overlay are drawn.
         g.setClip(this.helpPicturePos[0] + 3, this.helpPicturePos[1], this.helpFrameSprite.width - 6, this.helpFrameSprite.height);
         this.helpPictures.setFrame(this.selectedIndex);
         // The overlay frame comes from TournamentCanvas.portraitIcons for the same page index.
         this.helpOverlays.setFrame(TournamentCanvas.portraitIcons[this.selectedIndex]);
         this.helpPictures.setPosition(this.helpPicturePos[0] + 3, this.helpPicturePos[1] + 8);
         this.helpOverlays.setPosition(this.helpPicturePos[0] + 3, this.helpPicturePos[1] + 8);
         this.helpPictures.draw(g);
         this.helpOverlays.draw(g);
         int arrowsWidth = this.arrowSprite.width * 2 + 4;
         // Restores the renderer's clip, or the whole view, before the arrows and text are drawn.
         if (this.renderer.clipRect != null) {
            g.setClip(this.renderer.clipRect[0], this.renderer.clipRect[1], this.renderer.clipRect[2], this.renderer.clipRect[3]);
         } else {
            g.setClip(0, 0, this.game.viewWidth(), this.game.viewHeight());
         }

         // The arrows bounce by a sixth of an arrow width.
         int offset = phase * this.arrowSprite.width / 6;
         this.renderer.drawArrows(g, this.helpPicturePos[1] + this.helpFrameSprite.height + 4, this.helpPicturePos[0] + (this.helpFrameSprite.width - arrowsWidth) / 2 - offset, this.helpPicturePos[0] + (this.helpFrameSprite.width - arrowsWidth) / 2 + this.arrowSprite.width + 4 + offset, true);
         this.renderer.drawText(g, true);
      }
   }

   /**
    * Training menu, drawn without the frame animation: one button per item, the selected one with
    * a pointer line leading from its right end, then the training picture.
    */
   private void paintTrainingMenu(Graphics g, int columns) {
      this.game.paintBackground(g, false);
      this.paintHeader(g, 5);
      int y = this.trainingLayout[2];

      for (int i = 0; i < this.trainingItems.length; ++i) {
         // The pointer polyline starts at the right end of the button, at mid-height, and follows
         // the trainingPointers offsets for that row.
         if (i == this.selectedIndex) {
            g.setColor(0);

            for (int p = 0; p < this.trainingPointers[i].length - 1; ++p) {
               g.drawLine(this.trainingLayout[1] + this.buttonSprite.width * columns + this.trainingPointers[i][p][0], y + this.buttonSprite.height / 2 + this.trainingPointers[i][p][1], this.trainingLayout[1] + this.buttonSprite.width * columns + this.trainingPointers[i][p + 1][0], y + this.buttonSprite.height / 2 + this.trainingPointers[i][p + 1][1]);
            }
         }

         // Buttons are drawn after the pointer, so they cover its start.
         this.renderer.drawButton(g, this.trainingLayout[1], y, columns, i, (byte) 0);
         this.renderer.drawButtonLabel(this.game, g, i, columns - 1);
         // Training menu rows are 5/4 of a button height apart, matching the spacing given to
         // setupMenu.
         y += this.buttonSprite.height * 5 / 4;
      }

      this.trainingSprite.draw(g);
   }

   /**
    * Button list for setup and options: a title above each button, arrows beside the selected row,
    * and scroll arrows when rows lie outside the range from to to.
    */
   private void paintButtonList(Graphics g, int phase, int columns, String[] labels, int headerMode, int from, int to) {
      this.game.paintBackground(g, false);
      this.frameState = this.renderer.drawFrame(g, this.game.getWidth(), this.game.getHeight());
      if (this.frameState[0]) {
         if (headerMode == 0) {
            this.paintHeader(g, 0);
            this.game.paintRowAt(g, 0, this.headerSprite.y + this.headerSprite.height - this.game.boxSizes[1], this.game.boxSizes[0], (byte) 0);
         } else if (headerMode == 6) {
            this.paintHeader(g, 6);
            // In options mode the header box size is chosen by the number of option rows, one to
            // three.
            switch (this.game.optionTypes.length) {
            case 1:
               this.game.paintRowAt(g, 0, this.headerSprite.y + this.headerSprite.height - this.game.boxSizes[1], this.game.boxSizes[4], (byte) 0);
               break;
            case 2:
               this.game.paintRowAt(g, 0, this.headerSprite.y + this.headerSprite.height - this.game.boxSizes[1], this.game.boxSizes[3], (byte) 0);
               break;
            case 3:
               this.game.paintRowAt(g, 0, this.headerSprite.y + this.headerSprite.height - this.game.boxSizes[1], this.game.boxSizes[2], (byte) 0);
               break;
            default:
               break;
            }
         }

         int y = MENU_LAYOUT[2];

         for (int i = from; i < to; ++i) {
            this.renderer.drawButton(g, (this.game.getWidth() - this.buttonSprite.width * columns) / 2, y, columns, i, (byte) 1);
            // Each row's title is drawn 5/4 of a font height above its button.
            this.font.drawString(g, labels[i], (this.game.getWidth() - this.font.stringWidth(labels[i])) / 2, y - this.font.getHeight() * 5 / 4);
            this.renderer.drawButtonLabel(this.game, g, i, columns - 1);
            // Only the selected row's arrows move, by a third of an arrow width in phase 1.
            int offset = (i == this.selectedIndex ? 1 : 0) * phase * this.arrowSprite.width / 3;
            if (i == this.selectedIndex) {
               // In options mode row 2 gets no arrows.
               if (headerMode == 6) {
                  if (i != 2) {
                     this.renderer.drawArrows(g, y + (this.buttonSprite.height - this.arrowSprite.height) / 2, (this.game.getWidth() - this.buttonSprite.width * columns) / 2 - this.arrowSprite.width * 3 / 2 - offset, (this.game.getWidth() + this.buttonSprite.width * columns) / 2 + this.arrowSprite.width / 2 + offset, true);
                  }
               } else {
                  this.renderer.drawArrows(g, y + (this.buttonSprite.height - this.arrowSprite.height) / 2, (this.game.getWidth() - this.buttonSprite.width * columns) / 2 - this.arrowSprite.width * 3 / 2 - offset, (this.game.getWidth() + this.buttonSprite.width * columns) / 2 + this.arrowSprite.width / 2 + offset, true);
               }
            }

            y += MENU_LAYOUT[3];
         }

         // An up arrow shows when rows above from are hidden, and a down arrow when rows from to
         // onward remain.
         if (from > 0) {
            this.renderer.drawScrollArrow(g, (this.game.getWidth() - this.arrowSprite.width) / 2, MENU_LAYOUT[2] - this.font.getHeight() * 5 / 4 - MENU_LAYOUT[0], phase, true, this.renderer.upArrowSprite, true);
         }

         if (to < this.itemCount) {
            this.renderer.drawScrollArrow(g, (this.game.getWidth() - this.arrowSprite.width) / 2, y - this.font.getHeight() * 5 / 4 + MENU_LAYOUT[0], phase, false, this.renderer.downArrowSprite, true);
         }
      }
   }

   /**
    * Setup list, 10 tiles wide, with header title 0.
    */
   private void paintSetup(Graphics g, int phase, int columns, int from, int to) {
      this.paintButtonList(g, phase, columns, this.setupLabels, 0, from, to);
   }

   /**
    * Options list, drawn with header mode 6.
    */
   private void paintOptions(Graphics g, int phase, int columns, int from, int to) {
      this.paintButtonList(g, phase, columns, this.optionTitles, 6, from, to);
   }

   /**
    * Draws the header band twice at y 45, the second copy mirrored beside the first, then the
    * title animation unless titleIndex is -1.
    */
   private void paintHeader(Graphics g, int titleIndex) {
      for (int i = 0; i < 2; ++i) {
         this.headerSprite.setFlipped(i == 1);
         this.headerSprite.setPosition(i * this.headerSprite.width, 45);
         this.headerSprite.draw(g);
      }

      if (titleIndex != -1) {
         this.drawTitle(g, titleIndex, this.headerSprite.y + this.headerSprite.height / 2);
      }
   }

   // slides the first button in from the left, then drops the other rows one by one
   private void paintSlidingMenu(Graphics g, int x, int y, int columns, int rows) {
      // Stage 1: the first button slides in until it reaches x, and then the row targets are
      // computed.
      if (!this.menuRevealed && this.buttonSprite.x < x) {
         if (this.buttonSprite.x + this.slideStep < x) {
            this.renderer.drawButton(g, this.buttonSprite.x + this.slideStep, y, columns, 0, (byte) 0);
            this.buttonSprite.setPosition(this.buttonSprite.x - this.buttonSprite.width * (columns - 1), y);
         } else {
            this.renderer.drawButton(g, x, y, columns, 0, (byte) 0);
            this.rowPositions = new int[rows];

            for (int i = 0; i < rows; ++i) {
               this.rowPositions[i] = y + i * (this.buttonSprite.height + MENU_LAYOUT[0]);
            }
         }
      } else if (rows > 1) {
         // Stage 2: the current row drops by dropStep per frame while the rows above are redrawn
         // in place. When it would pass its target it is placed there and the next row starts.
         if (!this.menuRevealed) {
            if (this.buttonSprite.y + this.dropStep < this.rowPositions[this.revealedRows]) {
               int dropY = this.buttonSprite.y + this.dropStep;
               this.renderer.drawButton(g, x, dropY, columns, this.revealedRows, (byte) 0);

               for (int i = this.revealedRows - 1; i >= 0; --i) {
                  this.renderer.drawButton(g, x, this.rowPositions[i], columns, i, (byte) 0);
               }

               this.buttonSprite.setPosition(x, dropY);
            } else {
               for (int i = 0; i <= this.revealedRows; ++i) {
                  this.renderer.drawButton(g, x, this.rowPositions[i], columns, i, (byte) 0);
               }

               this.buttonSprite.setPosition(x, this.rowPositions[this.revealedRows]);
               // Moves on to the next row; when every row has landed, the menu counts as revealed.
               ++this.revealedRows;
               if (this.revealedRows == this.rowPositions.length) {
                  this.menuRevealed = true;
               }
            }
         } else if (this.menuRevealed) {
            // Stage 3: draws the visible rows with their labels.
            for (int row = this.renderer.firstVisible; row < this.renderer.lastVisible; ++row) {
               this.renderer.drawButton(g, x, this.rowPositions[row - this.renderer.firstVisible], columns, row, (byte) 0);
               this.renderer.drawButtonLabel(this.game, g, row, columns - 1);
            }
         }
      } else {
         this.menuRevealed = true;
         this.renderer.drawButton(g, x, y, columns, 0, (byte) 0);
         this.renderer.drawButtonLabel(this.game, g, 0, columns - 1);
      }

      // Input stays blocked until every row is in place.
      this.frameState[0] = this.menuRevealed;
   }

   /**
    * Rewards carousel: the previous, current and next trophy, a pedestal under the current one if
    * it is unlocked, a lock over locked ones, a double frame around the centre, then arrows and
    * the description.
    */
   private void paintRewards(Graphics g, int phase) {
      this.game.paintBackground(g, false);
      this.frameState = this.renderer.drawFrame(g, this.game.getWidth(), this.game.getHeight());
      if (this.frameState[0]) {
         this.paintHeader(g, 3);
         this.game.paintRowAt(g, 0, this.headerSprite.y + this.headerSprite.height - this.game.boxSizes[1], this.game.boxSizes[0], (byte) 2);
         int[] shown = new int[3];
         int leftX = (this.game.getWidth() - this.trophySprite.width) / 2 - this.trophySprite.width * 2;
         int rightX = (this.game.getWidth() - this.trophySprite.width) / 2 + this.trophySprite.width * 2;
         // Neighbours wrap: with 12 rewards, index 0 shows 11, 0, 1 and index 11 shows 10, 11, 0.
         if (this.selectedIndex > 0) {
            shown[0] = this.selectedIndex - 1;
         } else {
            shown[0] = this.itemCount - 1;
         }

         shown[1] = this.selectedIndex;
         if (this.selectedIndex == this.itemCount - 1) {
            shown[2] = 0;
         } else {
            shown[2] = this.selectedIndex + 1;
         }

         for (int i = 0; i < shown.length; ++i) {
            this.trophySprite.setFrame(shown[i]);
            switch (i) {
            case 0:
               this.trophySprite.setPosition(leftX, this.rewardLayout[0]);
               break;
            case 1:
               this.trophySprite.setPosition((this.game.getWidth() - this.trophySprite.width) / 2, this.rewardLayout[0]);
               break;
            case 2:
               this.trophySprite.setPosition(rightX, this.rewardLayout[0]);
               break;
            default:
               break;
            }

            // Only the centre trophy can stand on the pedestal, and only when its reward is
            // earned.
            if (i == 1 && this.game.rewards[shown[i]]) {
               this.pedestalSprite.setPosition(this.trophySprite.x + (this.trophySprite.width - this.pedestalSprite.width) / 2, this.trophySprite.y + this.trophySprite.height - this.pedestalSprite.height);
               this.pedestalSprite.draw(g);
            }

            this.trophySprite.draw(g);
            // A lock is drawn on any of the three trophies whose reward is not earned.
            if (!this.game.rewards[shown[i]]) {
               this.lockSprite.setPosition(this.trophySprite.x + (this.trophySprite.width - this.lockSprite.width) / 2, this.trophySprite.y + (this.trophySprite.height - this.lockSprite.height) / 2);
               this.lockSprite.draw(g);
            }

            if (i == 1) {
               g.setColor(5701653);
               g.drawRect(this.trophySprite.x - 6, this.trophySprite.y - 6, this.trophySprite.width + 12, this.trophySprite.height + this.pedestalSprite.height / 2 + 12);
               g.setColor(16625345);
               g.drawRect(this.trophySprite.x - 3, this.trophySprite.y - 3, this.trophySprite.width + 6, this.trophySprite.height + this.pedestalSprite.height / 2 + 6);
            }
         }

         int offset = phase * this.arrowSprite.width / 4;
         this.renderer.drawArrows(g, this.rewardLayout[1], this.game.layoutOffsets[0] + this.arrowSprite.width / 2 - offset, this.game.getWidth() - this.game.layoutOffsets[0] - this.arrowSprite.width * 3 / 2 + offset, true);
         this.renderer.drawText(g, true);
      }
   }

   /**
    * Text box screen; titleIndex picks the header title, and -1 means none.
    */
   private void paintTextBox(Graphics g, int phase, byte titleIndex) {
      this.game.paintBackground(g, false);
      this.frameState = this.renderer.drawFrame(g, this.game.getWidth(), this.game.getHeight());
      if (this.frameState[0]) {
         this.paintHeader(g, titleIndex);
         this.game.paintRowAt(g, 0, this.headerSprite.y + this.headerSprite.height - this.game.boxSizes[1], this.game.boxSizes[0], (byte) 0);
         this.renderer.drawText(g, true);
      }
   }

   /**
    * Main menu: the header title follows the highlighted entry, with bouncing arrows 20 px in from
    * each edge.
    */
   private void paintMainMenu(Graphics g, int phase) {
      this.game.paintBackground(g, true);
      // The selected entry index doubles as the header title index.
      this.paintHeader(g, this.selectedIndex);
      this.titleSprite.draw(g);
      int offset = phase * this.arrowSprite.width / 2;
      this.renderer.drawArrows(g, this.headerSprite.y + (this.headerSprite.height - this.arrowSprite.height) / 2, 20 - offset, this.game.getWidth() - 20 - this.arrowSprite.width + offset, true);
   }

   /**
    * Plays title sequence titleIndex and centres it horizontally and on centerY.
    */
   private void drawTitle(Graphics g, int titleIndex, int centerY) {
      this.titleAnimation.play((byte) titleIndex, (byte) 0, (byte) 0);
      this.titleAnimation.x = (this.game.getWidth() - this.titleAnimation.getWidth()) / 2;
      this.titleAnimation.y = centerY - this.titleAnimation.getHeight() / 2 - 1;
      this.titleAnimation.draw(g);
   }

   /**
    * Menu of a running league or cup, with header title 1 or 2 according to tournamentMode.
    */
   private void paintTournamentMenu(Graphics g, int columns) {
      this.game.paintBackground(g, false);
      if (this.tournamentMode == 1) {
         this.paintHeader(g, 1);
      } else if (this.tournamentMode == 2) {
         this.paintHeader(g, 2);
      }

      this.paintSlidingMenu(g, (this.game.getWidth() - this.buttonSprite.width * columns) / 2, MENU_LAYOUT[1], columns, this.renderer.lastVisible - this.renderer.firstVisible);
   }

   /**
    * Start menu, drawn the same way as the tournament menu.
    */
   private void paintStartMenu(Graphics g, int columns) {
      this.game.paintBackground(g, false);
      if (this.tournamentMode == 1) {
         this.paintHeader(g, 1);
      } else if (this.tournamentMode == 2) {
         this.paintHeader(g, 2);
      }

      this.paintSlidingMenu(g, (this.game.getWidth() - this.buttonSprite.width * columns) / 2, MENU_LAYOUT[1], columns, this.renderer.lastVisible - this.renderer.firstVisible);
   }

   /**
    * Writes any pending saves (settings, cup, then league), then leaves the old state and enters
    * the new one.
    */
   public final void setState(String newState) {
      // Compares references, not contents, so an equal string read from a new message still
      // passes.
      if (this.state == newState) {
         return;
      }

      if (settingsSavePending) {
         this.game.saveState();
         settingsSavePending = false;
      }

      if (cupSavePending) {
         this.game.saveCup();
         cupSavePending = false;
      }

      if (leagueSavePending) {
         this.game.saveLeague();
         leagueSavePending = false;
      }

      this.leaveState(this.state);
      this.state = newState;
      this.enterState(newState);
   }

   /**
    * Pauses the music when the screen is hidden; showNotify resumes it.
    */
   public final void hideNotify() {
      super.hideNotify();
      this.soundPlayer.pause();
   }

   public final void showNotify() {
      this.soundPlayer.resume();
   }

   /**
    * Every incoming message is treated as a state change.
    */
   public final void handleMessage(Message message) {
      this.setState(this.readState(message));
   }

   /**
    * Frees what load took, according to the state the screen is left in. Ending the intro frees
    * the splash and logo data. Otherwise the texts of the menu or tournament group are freed by
    * state, followed by the shared tournament sprites and texts. In both cases the renderer is
    * reset and the sound player closed.
    */
   public final void unload() {
      this.setSoftKeys(null, null);
      if (this.state.equals(this.introStates[this.introStates.length - 1])) {
         this.leaveState(this.state);
         if (this.splashBackground != null) {
            this.splashBackground.dispose();
            this.splashBackground = null;
         }

         if (this.logoSprite != null) {
            this.logoSprite.dispose();
            this.logoSprite = null;
         }

         this.logoTimeline = null;
         this.logoFrames = null;

         for (int i = 0; i < this.logoParts.length; ++i) {
            this.logoParts[i] = null;
         }

         this.logoParts = null;
         this.logoOffset = null;
         this.releaseObject(this.soundPromptText);
      } else {
         // && binds tighter than ||, so "q" counts here only in competition 0, while the other
         // listed states count in any competition.
         if (TournamentCanvas.getCompetition() == 0 && this.state.equals("q") || this.state.equals("a") || this.state.equals("o") || this.state.equals("1") || this.state.equals("h") || this.state.equals("k") || this.state.equals("g")) {
            this.disposeSprite(this.titleSprite);
            this.disposeSprite(this.helpFrameSprite);
            this.releaseObject(this.helpPages);
            this.disposeSprite(this.lockSprite);
            this.disposeSprite(this.trainingSprite);
            this.releaseObject(this.rewardTitles);
            this.releaseObject(this.rewardDescriptions);
            this.releaseObject(this.trainingItems);
            this.releaseObject(this.onOffLabels);
            this.releaseObject(this.resetOptionLabels);
            this.releaseObject(this.soundOptions);
            this.releaseObject(this.vibrationOptions);
            this.releaseObject(this.optionTitles);
            this.releaseObject(this.levelOptions);
            this.releaseObject(this.setupLabels);
            this.releaseObject(this.sideOptions);
            this.releaseObject(this.durationOptions);
            this.releaseObject(this.newTournamentPrompt);
            this.releaseObject(this.startMenuItems);
            this.lockedRewardTitle = null;
            this.aboutText = null;
            this.leagueSetupTitle = null;
            this.resetPromptText = null;
            this.cupSetupTitle = null;
         } else if (TournamentCanvas.getCompetition() != 0 && this.state.equals("q") || this.state.equals("n") || this.state.equals("2") || this.state.equals("0") || this.state.equals("x") || this.state.equals("z") || this.state.equals("w") || this.state.equals("v") || this.state.equals("10")) {
            this.releaseObject(this.tournamentMenuItems);
            this.releaseObject(this.groupNames);
            this.releaseObject(this.leagueMessages);
            this.championText = null;
            this.eliminatedText = null;
         } else if (this.state.equals("12")) {
            this.releaseObject(this.summaryData);
         }

         // Everything below is freed for every non-intro state.
         this.titleAnimation.release();
         Animation.clearCache();
         this.titleAnimation = null;
         this.disposeSprite(this.trophySprite);
         this.disposeSprite(this.pedestalSprite);
         this.disposeSprite(this.flagSprite);
         this.disposeSprite(this.headerSprite);
         this.releaseObject(this.teamFullNames);
         this.releaseObject(this.teamShortNames);
         this.releaseObject(this.selectableTeamNames);
         this.releaseObject(this.summaryLabels);
         this.releaseObject(this.awardNames);
         this.releaseObject(this.rewardNames);
         this.releaseObject(this.pageLabels);
         this.rowPositions = null;
         this.releaseObject(this.frameState);
         this.releaseObject(this.scrollBarRect);
         TournamentCanvas.clearArray(this.standings);
         this.releaseObject(this.menuValues);
         this.releaseObject(this.menuLabels);
         this.disposeSprite(this.helpPictures);
         this.disposeSprite(this.helpOverlays);
         this.renderer.releaseSprites();
      }

      // soundPlayer is set to null, so this screen cannot play music after unload.
      this.renderer.reset();
      this.soundPlayer.close();
      this.soundPlayer = null;
   }

   /**
    * Clears the soft keys; leaving the sound prompt also drops its text.
    */
   private void leaveState(String oldState) {
      this.setSoftKeys(null, null);
      if (oldState.equals("l")) {
         this.soundPromptText = null;
      }
   }

   /**
    * Prompt panel 4 button heights tall, centred on the canvas, with lines[0] as the title and one
    * button per further line. Example: button height 18 and canvas height 208 give a panel from y
    * 68 with buttons at 92 and 116.
    */
   private void paintPrompt(Graphics g, String[] lines, int columns, boolean showCursor, int phase) {
      this.game.paintBackground(g, false);
      int panelHeight = this.buttonSprite.height * 4;
      this.game.paintPanel(g, panelHeight);
      // Centres the title text in the first third of the panel.
      int titleY = (this.game.getHeight() - panelHeight) / 2 + this.buttonSprite.height / 3 + (this.buttonSprite.height - this.font.getHeight()) / 2;
      this.font.drawString(g, lines[0], (this.game.getWidth() - this.font.stringWidth(lines[0])) / 2, titleY);
      // The first button sits 4/3 of a button height below the panel top, and buttons are 4/3 of a
      // button height apart.
      int y = (this.game.getHeight() - panelHeight) / 2 + this.buttonSprite.height * 4 / 3;

      for (int i = 1; i < lines.length; ++i) {
         this.renderer.drawButton(g, (this.game.getWidth() - this.buttonSprite.width * columns) / 2, y, columns, i - 1, (byte) 1);
         this.renderer.drawButtonLabel(this.game, g, i - 1, columns - 1);
         if (showCursor && this.selectedIndex == i - 1) {
            int offset = phase * this.arrowSprite.width / 4;
            this.renderer.drawArrows(g, y + (this.buttonSprite.height - this.arrowSprite.height) / 2, (this.game.getWidth() - this.buttonSprite.width * columns) / 2 - this.arrowSprite.width * 3 / 2 - offset, (this.game.getWidth() + this.buttonSprite.width * columns) / 2 + this.arrowSprite.width / 2 + offset, true);
         }

         y += this.buttonSprite.height * 4 / 3;
      }
   }

   /**
    * Null sprites are skipped, so release paths can run for assets that were never loaded.
    */
   private void disposeSprite(ImageSprite sprite) {
      if (sprite != null) {
         sprite.dispose();
      }
   }

   /**
    * Hands the object to TournamentCanvas.clearArray, which the release calls here use for arrays
    * and strings alike.
    */
   private void releaseObject(Object object) {
      TournamentCanvas.clearArray(object);
   }
}
