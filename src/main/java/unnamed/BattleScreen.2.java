package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BattleScreen
  extends BaseScreen
{
  /** Size of the battlefield. */
  public static final int[] boardSize = new int[] {10200, 15400};

  public static final int[] cellSize = new int[] {2600, 844};
  
  /** Size of the layout boxes. */
  public static final int[] BOX_SIZE =
    new int[] {5600, 2380};

  /**
   * Spans x 5100..5400 and z 7700..7800 around the board centre.
   */
  private final int[][] spawnAreas = new int[][] { {boardSize[0] / 2, boardSize[0] / 2 + 300},
                                                   {boardSize[1] / 2, boardSize[1] / 2 + 100}};

  /**
   * This works out to (7650, 4620).
   */
  private final int[] anchorPoints =
    new int[] {boardSize[0] * 15 / 20, boardSize[1] * 6 / 20};
  
  public static final int[] ANIMATION_DELAYS = new int[] {1200, 500, 180};

  /**
   * 180 * 2 = 360.
   */
  private static final int DOUBLE_TIMING = ANIMATION_DELAYS[2] * 2;

  private BoardRenderer actionTimer;

  public Unit[] units = new Unit[20];

  private Button[] buttons = new Button[2];

  public Cursor cursor;

  public int[] carOrder = new int[20];

  public Controller controller;

  private int phase;

  private boolean paused;

  private int focusIndex;

  private Font2 font;

  private int[] fadeSpeed;

  private final int[] actionBytes;


  private Sprite[] sprites;

  public int dragIndex;

  private int pauseTicks;

  private int currentSlot;

  public static int frameCounter = 0;

  public int anchorIndex;

  private boolean blocked;

  private int attackCount;

  private int actionCount;

  private boolean boostActive;

  private boolean paused2;

  /** System time to start the action timer from. */
  private long startTime;

  /** Milliseconds determining the time limit for the current command phase. */
  private long durationMs;

  /** Whether the action timer is shown. */
  private boolean active2;

  /** Current step of the command phase. */
  private byte facing;

  private final byte[] phaseTimings;

  /** Current offset of the gauge slider. */
  private int animX;

  private int animY;

  private int animSpeed;

  private int aimedIndex;

  private int anchorCycle;

  /** One of the two opposing sides. */
  private byte attackKind;

  private boolean facingLeft;

  private boolean attackPending;

  public byte actionCost;

  private boolean deselected;

  private boolean attacked;

  private boolean aiMode;

  private Sprite menuButton;

  private Sprite helpButton;

  private Sprite soundButton;

  private Sprite indicator;

  private int damageEstimate;

  private boolean pendingRefresh;

  private boolean bonusFlag;

  private String coinLabel;

  /** Horizontal position of the scrolling message. */
  private int messageX;

  private int holdWindow;

  private boolean alerted;

  private boolean canStrike;

  public boolean active;

  private int zoneWidth;

  private int[][] zones;

  private int[] slopeOffsets;

  private int laneGap;

  
  private void resetRound()
  {
    if(cursor.state == 5)
    {
      cursor.state = 0;
      cursor.needsUpdate = true;
      
      pauseTicks = 0;
      
      dragIndex = -1;
    }

    refreshRound();
  }


  /**
   * Move to the next round.
   */
  public final void advanceRound()
  {
    // Prepare a new round.
    aimedIndex = -1;
    frameCounter = 0;

    resetCounters();
    for(int idx = 0; idx < buttons.length; idx++)
    {
      buttons[idx].reset();
    }

    // Configure the move.
    final int secondIndex = getSelectedSecond();
    // secondIndex is read before resetRound so the index used below refers to the same unit
    // throughout.
    resetRound();

    if(controller.mode == 6 ||
       controller.mode == 42 ||
       controller.mode == 43)
    {
      getSelectedSecondUnit().setPosition(Controller.unitStarts[getSelectedFirstUnit().team]);
      // Swaps orientation 1 and 0. Any other value becomes 1.
      getSelectedSecondUnit().setOrientation(getSelectedSecondUnit().orientation == 1 ? (byte)0 : 1);
      cursor.setPosition(Controller.cursorStarts[getSelectedFirstUnit().team]);

      final int[] box = new int[4];

      // Centred horizontally and as tall as 5/4 of a box: x from (10200 - 5600) / 2 = 2300 across
      // 5600, height 2380 * 5 / 4 = 2975. It sits at the top edge for orientation 1 and otherwise
      // starts at 15400 - 2380 = 13020.
      box[0] = (boardSize[0] - BOX_SIZE[0]) / 2;
      box[1] = (units[secondIndex].orientation == 1 ?
                0 :
                boardSize[1] - BOX_SIZE[1]);
      box[2] = BOX_SIZE[0];
      box[3] = BOX_SIZE[1] * 5 / 4;

      for(int u = 0; u < units.length; u++)
      {
        if(u != secondIndex &&
           units[u].position[0] >= box[0] && units[u].position[0] <= box[0] + box[2] &&
           units[u].position[2] >= box[1] && units[u].position[2] <= box[1] + box[3])
        {
          // Units inside the box are pushed out sideways toward the half of the board they already
          // occupy, one unit width clear of the box edge.
          if(units[u].position[0] <= boardSize[0] / 2)
          {
            units[u].setCoordinate(0, box[0] - units[u].size[0]);
          }
          else
          {
            units[u].setCoordinate(0, box[0] + box[2] + units[u].size[0]);
          }
        }
      }

      cursor.unitIndex = (byte)secondIndex;
      cursor.side = units[secondIndex].team;

      anchorCycle = 2;
    }
    else if(controller.mode == 7)
    {
      cursor.setPosition(new int[] {cursor.position[0], 0, cursor.position[2]});
      // The x offset scales linearly from -500 at the left edge to +500 at the right. For example,
      // cursor x 7650 gives 500 * 2550 / 5100 = 250. The z offset is ±500 depending on
      // orientation.
      final int[] offset =
        new int[] {500 * (cursor.position[0] - boardSize[0] / 2) / (boardSize[0] / 2),
                   getSelectedSecondUnit().orientation == 1 ? 500 : -500};
      getSelectedSecondUnit().setPosition(new int[] {cursor.position[0] + offset[0], 0, cursor.position[2] + offset[1]});

      for(int u = 0; u < units.length; u++)
      {
        if(u != secondIndex &&
           units[u].position[0] >= cursor.position[0] - 1275 &&
           units[u].position[0] <= cursor.position[0] + 1275 &&
           units[u].position[2] >= cursor.position[2] - 1275 &&
           units[u].position[2] <= cursor.position[2] + 1275)
        {
          // Each axis is pushed 1275 away from the cursor, keeping the sign of the offset. A zero
          // offset would divide by zero, so it is pushed to the positive side instead.
          if(units[u].position[0] - cursor.position[0] != 0)
          {
            units[u].setCoordinate(0, units[u].position[0] + (units[u].position[0] - cursor.position[0]) * 1275 / Math.abs(units[u].position[0] - cursor.position[0]));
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
          else if(units[u].position[0] > boardSize[0] - units[u].size[0])
          {
            units[u].setCoordinate(0, boardSize[0] - units[u].size[0]);
          }
          if(units[u].position[2] - cursor.position[2] != 0)
          {
            units[u].setCoordinate(2, units[u].position[2] + (units[u].position[2] - cursor.position[2]) * 1275 / Math.abs(units[u].position[2] - cursor.position[2]));
          }
          else
          {
            units[u].setCoordinate(2, units[u].position[2] + 1275);
          }
          if(units[u].position[2] < 0)
          {
            units[u].setCoordinate(2, 0);
          }
          else if(units[u].position[2] > boardSize[1] - units[u].size[1])
          {
            units[u].setCoordinate(2, boardSize[1] - units[u].size[1]);
          }
        }

        units[u].setState((byte)0);
      }

      // The last zone's count is the fallback. The first earlier zone whose threshold the cursor
      // has passed wins, and direction 1 measures thresholds from the far edge.
      int targetZone = zones[zones.length - 1][1];

      for(int z = 0; z < zones.length - 1; z++)
      {
        if((units[secondIndex].direction == 0 && cursor.position[2] > zones[z][0]) ||
           (units[secondIndex].direction == 1 && cursor.position[2] < boardSize[1] - zones[z][0]))
        {
          targetZone = zones[z][1];

          break;
        }
      }

      if(targetZone > 0)
      {
        int remaining = targetZone;
        final int step = units[secondIndex].orientation == 1 ?
                         -1 :
                         1;
        final int[] target = new int[] {cursor.position[0] - (targetZone - 1) * laneGap - slopeOffsets[0] * (units[secondIndex].position[0] - boardSize[0] / 2) / (boardSize[0] / 2),
                                        cursor.position[2] + step * (1275 - slopeOffsets[1] * Math.abs(units[secondIndex].position[0] - boardSize[0] / 2) / (boardSize[0] / 2))};

        for(int c2 = 0; c2 < carOrder.length; c2++)
        {
          int car = carOrder[c2];

          // Orientation 1 walks carOrder backwards, so the opposite end of the order is placed
          // first.
          if(units[secondIndex].orientation == 1)
          {
            car = carOrder[carOrder.length - 1 - c2];
          }

          if(units[car].team != units[secondIndex].team)
          {
            units[car].setCoordinate(0, target[0] + (remaining - 1) * laneGap);
            units[car].setCoordinate(2, target[1] + (units[secondIndex].orientation == 1 ? 1 : -1) * slopeOffsets[1] * Math.abs(units[secondIndex].position[0] - boardSize[0] / 2) / boardSize[0] / 2 * c2 / targetZone);
            
            remaining--;
          }
          // Stops after targetZone opposing units have been placed. Same-team units never
          // decrement the count.
          if(remaining <= 0)
          {
            break;
          }
        }
      }
      
      actionCost = actionCostOf(getSelectedSecond());
    }
    else if(controller.mode == 26)
    {
      cursor.side = attackKind;
      // facingLeft picks the left or right edge, and attackKind 0 picks the near or far end.
      cursor.setPosition(new int[] {facingLeft ? 0 : boardSize[0] - 0, 0, attackKind == 0 ? 0 : boardSize[1] - 0});
      
      setUnitMoves(attackKind, cursor.position[2]);
      setUnitMoves((byte)(attackKind == 0 ? 10 : 0), findTarget(attackKind, cursor.position, 0, 0));

      attackPending = false;

      controller.setMode((byte)28);

      facing = 20;

      getSelectedSecondUnit().setTarget(new int[] {cursor.position[0] + (facingLeft ? -1 : 1) * 500, 0, cursor.position[2]});
      
      anchorCycle = -1;

      units[findTarget(attackKind, getLane(attackKind == 0 ? 1 : 0).position, 0, 0)].setCoordinate(2, Controller.cursorStarts[attackKind == 0 ? 1 : 0][2]);
    }
    
    
    for(int idx = 0; idx < buttons.length; idx++)
    {
      buttons[idx].refresh();
    }

    deselectOthers(-1);
    
    syncCars();
    
    refreshView();
    
    cursor.moveTicks = 0;
    frameCounter = 0;
    canStrike = false;
    alerted = false;
  }


  /**
   * Clear the active flag.
   */
  public final void clearActive()
  {
    active = false;
  }


  public final void syncCars()
  {
    for(int u = 0; u < units.length; u++)
    {
      units[u].faceTowards(cursor.position);
    }
  }

  
  /**
   * Update the current phase.
   */
  public final void tickPhase()
  {
    final Unit current;
    if(controller.mode == 38)
    {
      current = units[focusIndex];
    }
    else
    {
      current = getSelectedSecondUnit();
    }

    if(facing == 0 || facing == 1 || facing == 2)
    {
      // After 200 frames without an attack the step is forced forward. This runs before the
      // per-step branches, so the new step (3 or 11) is already processed in this same tick.
      if(frameCounter > 200 && !attacked)
      {
        if(anchorCycle == 2)
        {
          if(animX != 0)
          {
            animX = 0;
          }
          if(animY != 0)
          {
            animY = TournamentCanvas.randomInt(100);
          }

          facing = 2;
          advancePhase();
        }
        else
        {
          facing = 10;
          advancePhase();
        }
      }
    }
    
    if(facing == 0)
    {
      if(anchorCycle == -1)
      {
        anchorCycle = 0;
        cursor.side = getSelectedSecondUnit().team;
        anchorIndex = findTarget(cursor.side, getSelectedSecondUnit().position, 0, anchorCycle);
      }
    }
    else if(facing == 1)
    {
      // The slider wraps modulo phaseTimings[0], which therefore must not be zero.
      animX = (animX + animSpeed) % phaseTimings[0];
    }
    else if(facing == 2)
    {
      // Bounces between 0 and phaseTimings[0], reversing speed at either end.
      animY += animSpeed;

      if(animY > phaseTimings[0])
      {
        animY = phaseTimings[0];
        animSpeed = -animSpeed;
      }
      else if(animY <= 0)
      {
        animY = 0;
        animSpeed = -animSpeed;
      }
    }
    else if(facing == 3 || facing == 11 || facing == 20)
    {
      if(current.moveTowards(cursor.position))
      {
        advancePhase();
      }
    }
    else if(facing == 30)
    {
      if(current.stepTowards(cursor.position, 8))
      {
        advancePhase();
      }
    }
    else if(facing == 21)
    {
      // 722500 is 850 squared, so this fires once the target is within 850 units of the cursor.
      if(cursor.distanceSquared(units[anchorIndex].position, cursor.position) < 722500)
      {
        units[anchorIndex].setState((byte)28);
        
        int progress;
        // animX * 10 is on the same per-mille scale as damageEstimate. With zoneWidth 200,
        // damageEstimate is 400 and the hit range is animX 40..60.
        if(((progress = animX * 10) >= damageEstimate && progress <= damageEstimate + zoneWidth))
        {
          bonusFlag = false;
        }
        else
        {
          bonusFlag = true;
        }
          
        // Buckets animY by 34. For example, 70 gives 2.
        dragIndex = animY / 34;
      }
    }
  }
  
  
  /**
   * Move to the next step of the phase.
   */
  public final void advancePhase()
  {
    final Unit current;
    if(controller.mode == 38)
    {
      current = units[focusIndex];
    }
    else
    {
      current = getSelectedSecondUnit();
    }
    
    // Steps advance 0→1→2→3, then to 21 or -1. The other paths are 10→11→-1, 30→21 or -1, and 20→0
    // or 11.
    if(facing == 0)
    {
      animX = 0;
      // The second slider starts in the middle of its range.
      animY = phaseTimings[0] / 2;
      facing = 1;
      animSpeed = 8;
    }
    else if(facing == 1)
    {
      facing = 2;
      animSpeed = 8;
    }
    else if(facing == 2)
    {
      current.setTarget(cursor.position);

      current.setState((byte)1);

      facing = 3;
    }
    else if(facing == 3 || facing == 30)
    {
      if(controller.mode == 28)
      {
        current.setState((byte)27);
        
        anchorIndex = findTarget(attackKind, getLane(attackKind == 0 ? 1 : 0).position, 0, 0);

        if(anchorIndex != -1 && getSelectedSecond() != -1)
        {
          moveUnit(getSelectedSecond(), anchorIndex, true, false);

          attackCount = getSelectedSecond();
          blocked = true;
          boostActive = true;
          paused2 = false;
        }
        
        facing = 21;
      }
      else
      {
        final int progress = animX * 10;

        // Team 0 stopping at or before the zone start counts as falling short.
        if(getSelectedSecondUnit().team == 0 && progress <= damageEstimate)
        {
          current.setOrientation((byte)0);
          beginMoveDefault(true, current.ability);

          if(controller.mode != 42 && controller.mode != 43)
          {
            if(controller.mode != 38)
            {
              controller.setMode((byte)11);
            }
            else
            {
              showMessage((String)null, (String)null);
            }
          }
        }
        else
        {
          dragIndex = -1;
          
          if(getSelectedSecondUnit().team == 0)
          {
            // The window is split in halves. With holdWindow 200 and damageEstimate 400, progress
            // 401..500 adds 3 to the bucket and 501..600 does not. Anything past 600 sets
            // bonusFlag.
            if(progress > damageEstimate &&
               progress <= damageEstimate + holdWindow / 2)
            {
              if(controller.mode == 20 || controller.mode == 38)
              {
                aiMode = true;
              }

              dragIndex = Math.max(0, animY / 34) + 3;
            }
            else if(progress > damageEstimate + holdWindow / 2 &&
                    progress <= damageEstimate + holdWindow)
            {
              if(controller.mode == 20 || controller.mode == 38)
              {
                aiMode = true;
                bonusFlag = false;
              }

              dragIndex = Math.max(0, animY / 34);
              bonusFlag = false;
            }
            else if(progress > damageEstimate + holdWindow)
            {
              bonusFlag = true;
              aiMode = true;
            }
          }

          current.setState((byte)3);
        }

        facing = -1;
      }
    }
    else if(facing == 10)
    {
      current.setTarget(cursor.position);
      
      facing = 11;
    }
    else if(facing == 11)
    {
      if(anchorIndex != -1 && getSelectedSecond() != -1)
      {
        boolean flag = false;
        if(controller.mode == 28)
        {
          attackCount = getSelectedSecond();
          blocked = true;
          boostActive = true;
          paused2 = false;
          flag = true;
        }

        controller.setMode((byte)11);

        moveUnit(getSelectedSecond(), anchorIndex, flag, false);
      }
      else
      {
        controller.setMode((byte)11);
      }
      // Only indices 0..10 can take focus. A -1 from findTarget is excluded here.
      if(cursor.followTarget && anchorIndex <= 10 && anchorIndex >= 0)
      {
        focusIndex = anchorIndex;

        units[anchorIndex].setState((byte)0);
      }

      facing = -1;
    }
    else if(facing == 20)
    {
      if(getSelectedSecondUnit().team == 0)
      {
        facing = 0;
        getSelectedSecondUnit().walkTo(cursor.position);
      }
      else
      {
        anchorCycle = 2;
        if(anchorCycle == 2)
        {
          anchorIndex = findTarget(attackKind, getLane(attackKind == 0 ? 1 : 0).position, 0, 0);
        }
        else
        {
          anchorIndex = findTarget(cursor.side, getSelectedSecondUnit().position, 0, anchorCycle);
        }

        facing = 11;
      
        if(controller.mode == 28)
        {
          getSelectedSecondUnit().setTarget(new int[] {cursor.position[0] + (facingLeft ? -1 : 1) * getSelectedSecondUnit().size[0], cursor.position[1], cursor.position[2]});
        }
        else
        {
          getSelectedSecondUnit().setTarget(cursor.position);
        }
      }
    }
  }
  
  
  private void drawIndicators(Graphics graphics)
  {
    soundButton.setPosition(menuButton.x - soundButton.width, menuButton.y + (menuButton.height - soundButton.height) / 2);
    soundButton.setFrame(1);
    soundButton.draw(graphics);
    // Blinks with a 10-frame period, visible for the first 5 frames of each.
    if(frameCounter % 10 / 5 == 0)
    {
      indicator.setPosition(soundButton.x, soundButton.y);
      indicator.setFrame(3);
      indicator.draw(graphics);
    }

    soundButton.setPosition(menuButton.x + menuButton.width, menuButton.y + (menuButton.height - soundButton.height) / 2);
    soundButton.setFrame(1);
    soundButton.draw(graphics);
    if(frameCounter % 10 / 5 == 0)
    {
      indicator.setPosition(soundButton.x, soundButton.y);
      indicator.setFrame(4);
      indicator.draw(graphics);
    }

    final int[] bounds = actionTimer.getBounds(true);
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
    if((facing == 1 || facing == 2) && getSelectedSecond() <= 9 &&
       getSelectedSecond() >= 0 &&
       controller.getStep() != 50 &&
       controller.getStep() != 52)
    {
      // Anchors the gauge 17 px from the right edge and 17 px above the sprites[2] strip.
      menuButton.setPosition(application.getWidth() - menuButton.width - 17, application.getHeight() - sprites[2].height - menuButton.height - 17);
      
      drawGauge(graphics, animX);
      graphics.setClip(0, 0, application.getWidth(), application.getHeight());

      if(facing >= 2)
      {
        // Places the marker at animY percent of the gauge width, centred on that point.
        helpButton.setPosition(menuButton.x + menuButton.width * animY / 100 - helpButton.width / 2, menuButton.y + (menuButton.height - helpButton.height) / 2);
        helpButton.draw(graphics);
      
        drawIndicators(graphics);
      }
    }
    else if(facing == 30)
    {
      // Priority is bit 3 → type 0, then bit 2 → type 2, then bit 0 or 1 → type 1. With none of
      // them set, all three icons are drawn.
      final short attackBits = buttons[getSelectedFirstUnit().team].flags;
      int attackType = -2;
      if((attackBits >> 3 & 1) == 1)
      {
        attackType = 0;
      }
      else if((attackBits >> 2 & 1) == 1)
      {
        attackType = 2;
      }
      else if((attackBits >> 0 & 1) == 1 ||
              (attackBits >> 1 & 1) == 1)
      {
        attackType = 1;
      }

      // draw the attack type indicator
      soundButton.setFrame(frameCounter % (4 * soundButton.frameCount()) / 4);

      for(int k = 0; k < 3; k++)
      {
        if(attackType == k || attackType == -2)
        {
          // Three icons with 20 px gaps are centred on x, so the total width is 3 * width + 40.
          soundButton.setPosition(x - (soundButton.width * 3 + 40) / 2 + k * (soundButton.width + 20), y);
          soundButton.draw(graphics);

          indicator.setFrame(k);
          indicator.setPosition(soundButton.x + (soundButton.width - indicator.width) / 2,
                                soundButton.y + (soundButton.height - indicator.height) / 2);
          indicator.draw(graphics);
        }
      }
    }
    
    if((controller.mode == 20 ||
        controller.mode == 28) &&
       getSelectedSecondUnit().team == 0)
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
    if((textWidth = font.stringWidth(coinLabel)) > application.getWidth())
    {
      // Scrolls 2 px per frame from the right edge until the text has left the left edge. For
      // example, screen 240 and text 400 gives a 320-frame cycle, with x moving from 240 to -398.
      messageX = application.getWidth() - frameCounter % ((textWidth + application.getWidth()) / 2) * 2 % (textWidth + application.getWidth());
    }
    else
    {
      messageX = (application.getWidth() - textWidth) / 2;
    }

    font.drawString(graphics, coinLabel, messageX, application.getHeight() - ((TournamentCanvas)application).getFooterHeight() - 5 - font.getHeight());
  }


  /**
   * Draw the user interface's gauge.
   */
  public final void drawGauge(Graphics graphics, int value)
  {
    final int gaugeX;
    final int gaugeW;
    if(controller.mode == 28)
    {
      // damageEstimate is recomputed on every draw, centring the zone on 500 per mille. The step
      // logic uses the value from the last drawn gauge. For example, holdWindow 300 gives 350, and
      // on a 100 px gauge that is x 35, width 30.
      damageEstimate = 500 - zoneWidth / 2;
      gaugeX = menuButton.width * damageEstimate / 1000;
      gaugeW = menuButton.width * zoneWidth / 1000;
    }
    else
    {
      damageEstimate = 500 - holdWindow / 2;
      gaugeX = menuButton.width * damageEstimate / 1000;
      gaugeW = menuButton.width * holdWindow / 1000;
    }

    menuButton.setFrame(0);
    menuButton.draw(graphics);

    // Frame 1 shows only inside the zone. Frame 2 is clipped to the value percentage. clipRect
    // intersects the clips, so frame 3 appears only where the fill overlaps the zone.
    graphics.setClip(menuButton.x + gaugeX, menuButton.y, gaugeW, menuButton.height);

    menuButton.setFrame(1);
    menuButton.draw(graphics);
    // setClip replaces the zone clip rather than narrowing it.
    graphics.setClip(menuButton.x, menuButton.y, menuButton.width * value / 100, menuButton.height);

    menuButton.setFrame(2);
    menuButton.draw(graphics);
    graphics.clipRect(menuButton.x + gaugeX, menuButton.y, gaugeW, menuButton.height);

    menuButton.setFrame(3);
    menuButton.draw(graphics);
  }


  /**
   * Draw the user interface's gauge.
   */
  public final void drawGaugeFill(Graphics graphics, int value)
  {
    menuButton.setFrame(0);
    menuButton.draw(graphics);
    graphics.setClip(menuButton.x, menuButton.y, menuButton.width * value / 100, menuButton.height);

    menuButton.setFrame(2);
    menuButton.draw(graphics);
  }


  /**
   * Draw the current command phase's time limit.
   */
  public final void drawTimer(Graphics graphics, int x, int y)
  {
    if(active2 && durationMs > 0)
    {
      // Elapsed time is capped at durationMs, so pct stops at 100. The durationMs > 0 check keeps
      // this from dividing by zero.
      final int pct = (int)(Math.min(durationMs, System.currentTimeMillis() - startTime) * 100 / durationMs);
      
      menuButton.setPosition(application.getWidth() - menuButton.width - 17, application.getHeight() - sprites[2].height - menuButton.height - 17);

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
      graphics.setClip(0, 0, application.getWidth(), application.getHeight());
    }
  }

  
  /**
   * Squared distance from pos to target when target lies within the cone
   * given by dir and slope; otherwise Integer.MAX_VALUE if flag is set, else 0.
   */
  private int candidateDistance(int[] pos, int[] target, int dir, int[] slope, boolean flag)
  {
    // Rejects targets behind pos for the given direction: 0 needs the target z at most pos z, 1 at
    // least, 2 needs target x at least pos x, and 3 at most. The flag picks MAX_VALUE, which loses
    // a minimum search, or 0.
    if(!((dir == 0 && pos[2] >= target[2]) ||
        (dir == 2 && pos[0] <= target[0]) ||
        (dir == 3 && pos[0] >= target[0]) ||
        (dir == 1 && pos[2] <= target[2])))
    {
      if(flag)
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
      if(flag)
      {
        return Integer.MAX_VALUE;
      }
      
      return 0;
    }

    // On the board this is at most 10200² + 15400² ≈ 3.4e8, which fits in an int.
    return dx * dx + dy * dy;
  }
}
