package unnamed;

import javax.microedition.lcdui.game.GameCanvas;

/**
 * Battle screen that routes key presses and releases by controller.screenId. The paused branch
 * drives the menu rows through background, and press timing decides between an exact, long, early
 * or late action.
 */
public final class BattleScreen extends BaseScreen {

    public static final int[] boardSize = new int[]{10200, 15400};
    public static final int[] cellSize = new int[]{2600, 844};
    private final int maxTurnSteps;
    private final int[][] spawnAreas = new int[][]{
            {BattleScreen.boardSize[0]/2, BattleScreen.boardSize[0]/2+300},
            {BattleScreen.boardSize[1]/2, BattleScreen.boardSize[1]/2+100}
    };
    /**
     * 10200 * 15 / 20 = 7650 and 15400 * 6 / 20 = 4620.
     */
    private final int[] anchorPoints = new int[]{BattleScreen.boardSize[0]*15/20, BattleScreen.boardSize[1]*6/20};
    public static final int[] ANIMATION_DELAYS = new int[]{1200, 500, 180};
    /**
     * 180 * 2 = 360 ms.
     */
    private static final int DOUBLE_TIMING = BattleScreen.ANIMATION_DELAYS[2] * 2;
    public Camera camera;
    /**
     * Holds 20 entries. Indexes 0..9 count as player deaths in deployUnit, 10 and up as enemy
     * deaths. Every slot must be filled before a key event, because the direction-key loops call
     * pressKey on all of them.
     */
    public Unit[] units = new Unit[20];
    private Button[] buttons = new Button[2];
    public Cursor cursor;
    public int[] carOrder = new int[20];
    public Controller controller;
    private BandRenderer background;
    private int phase;
    private boolean paused;
    private boolean awaitingSelect;
    private int focusIndex;
    private byte lastUnitState;
    private boolean ballFree;
    public static int frameCounter = 0;
    private int activeUnit2;
    public int anchorIndex;
    private int attackCount;
    private int lastSelected;
    private boolean jumpPending;
    private boolean bonusReady;
    private int actionCount;
    private boolean attackFlag;
    private boolean capturing;
    private long startTime;
    private long durationMs;
    private boolean active2;
    private boolean active3;
    private boolean pendingTap;
    private byte facing;
    private int animSpeed;
    private int anchorCycle;
    private boolean hasSelection;
    private boolean pendingDeselect;
    private boolean aiTurn;
    private int attackPhase;
    private byte blockedState;
    private int activeUnitIndex;
    public byte actionCost;
    private boolean longPress;
    private boolean deselected;
    private boolean attacked;
    private boolean boardActive;
    private byte lastKeyState;
    private String currentState;
    private int[] previousLayout;
    private int[] attackCells;
    private boolean layoutApplied;
    private int damageEstimate;
    private boolean damageCached;
    private boolean bonusFlag;
    private int holdWindow;
    private boolean canStrike;
    private int playerDeaths;
    private int enemyDeaths;
    private boolean disabled;
    public static boolean debugMode = false;
    private boolean canRecall;
    private boolean canHeal;
    private int[] menuItems;
    private boolean bannerVisible;

    /**
     * keysPressed must hold at least one entry, because many branches read keysPressed[0]
     * directly.
     */
    public final void handleKeyPress(int[] keysPressed) {

        if (!paused) {
            if (controller.screenId == 0x25) {
                if (controller.getKeyCode() == 0x29 ||
                        controller.getKeyCode() == 0x2B) {
                    if (keysPressed[0] == -5 &&
                            !canHeal) {
                        actionCost = chooseAction(focusIndex);
                        // An actionCost of 3 skips the timed charge, so no start time or damage
                        // estimate is recorded.
                        if (actionCost != 3) {
                            startTime = System.currentTimeMillis();
                            durationMs = 1000L;
                            active2 = true;
                            // The estimate is computed once per charge. damageCached is cleared
                            // only after a release on screen 11, so on this screen it keeps the
                            // first value.
                            if (!damageCached) {
                                // Integer division, so a position[2] of 3 with maxTurnSteps 10
                                // gives 300 ms. A maxTurnSteps of 0 would throw
                                // ArithmeticException.
                                damageEstimate =
                                        units[focusIndex].position[2] *
                                                1000 / maxTurnSteps;
                                damageCached = true;
                                holdWindow = 300;
                            }
                        }
                        canHeal = true;
                        frameCounter = 0;
                        showPage((String) null, (String) null);
                    }
                }
            } else if (controller.screenId == 0x27) {
                if (controller.getKeyCode() == 0x3E ||
                        controller.getKeyCode() == 0x40) {
                    if (keysPressed[0] == -5 &&
                            !canHeal) {
                        startTime = System.currentTimeMillis();
                        durationMs = 700L;
                        active2 = true;
                        canHeal = true;
                    }
                }
            } else if (controller.screenId == 0x26) {
                if (controller.getKeyCode() == 0x33) {
                    if (keysPressed[0] == -5 &&
                            !canHeal) {
                        if (facing == 1) {
                            facing = 2;
                            // Two FIRE presses make up an aim step: the first moves facing from 1
                            // to 2 and sets animSpeed 8, the second commits the target and sets
                            // canHeal so later presses are ignored.
                            animSpeed = 8;
                        } else if (facing == 2) {
                            units[focusIndex].setTarget(cursor.targetIndex);
                            units[focusIndex].setState((byte) 1);
                            facing = 3;
                            canHeal = true;
                        }
                        frameCounter = 0;
                        showPage((String) null, (String) null);
                    }
                }
            } else if (controller.screenId == 0x28) {
                if (controller.getKeyCode() == 0x48 ||
                        controller.getKeyCode() == 0x4A) {
                    if (keysPressed[0] == -5 &&
                            !canHeal) {
                        int dist = cursor.distance(
                                units[focusIndex].position,
                                units[cursor.secondIndex].position);
                        // 122500 and 302500 are 350 squared and 550 squared. A value of exactly
                        // 122500 takes this first branch because it is tested first. Beyond 302500
                        // nothing moves, but canHeal and frameCounter below are still set.
                        if (dist <= 122500) {
                            units[focusIndex].setState((byte) 22);
                            passBall(focusIndex);
                            cursor.lockPosition(units[focusIndex].position);
                        } else if (dist >= 122500 &&
                                dist <= 302500) {
                            moveUnitToward(units[focusIndex], units[cursor.secondIndex]);
                            if (!aiTurn && cursor.mode != 7) {
                                units[focusIndex].setState((byte) 22);
                                moveAndMark(units[focusIndex], units[10], carOrder[units[focusIndex].index]);
                            }
                            vibrateDevice();
                            units[focusIndex].setState((byte) 29);
                        }
                        canHeal = true;
                        frameCounter = 0;
                    }
                }
            }
            // Board input is only handled when boardActive is set. The timed screens above run
            // before it in the same call.
            if (boardActive) {
                if (controller.screenId == 11) {
                    if (focusIndex != -1) {
                        for (int k = 0; k < keysPressed.length; k++) {
                            if (keysPressed[k] == 42) {
                                if (cursor.cursorState == 1 && cursor.mode == 6) {
                                    lastSelected = focusIndex;
                                    jumpPending = true;
                                } else if (cursor.cursorState != 0 && (cursor.mode == 7 || cursor.mode == 0)) {
                                    lastSelected = focusIndex;
                                    attackFlag = true;
                                }
                                break;
                            }
                        }

                        // Strikes only while cursor mode 6 and state 1 hold, and never from a unit
                        // already in state 29, the state set after a ranged strike.
                        if (cursor.mode == 6 && cursor.cursorState == 1 &&
                                units[focusIndex].getState() != 29) {
                            for (int k = 0; k < keysPressed.length; k++) {
                                if (keysPressed[k] == -5) {
                                    int attack_dist = cursor.distance(
                                            units[focusIndex].position,
                                            units[cursor.secondIndex].position);
                                    if (attack_dist <= 122500) {
                                        units[focusIndex].setState((byte) 22);
                                        capturing = tryAttack(
                                                units[focusIndex],
                                                units[cursor.secondIndex],
                                                carOrder[units[focusIndex].index],
                                                focusIndex, false);
                                    } else if (attack_dist >= 122500
                                            && attack_dist <= 302500) {
                                        vibrateDevice();
                                        moveUnitToward(units[focusIndex], units[cursor.secondIndex]);
                                        if (!aiTurn) {
                                            capturing = tryAttack(
                                                    units[focusIndex],
                                                    units[cursor.secondIndex],
                                                    carOrder[units[focusIndex].index],
                                                    focusIndex, true);
                                        }
                                        units[focusIndex].setState((byte) 29);
                                    }
                                    break;
                                }
                            }
                        }

                        // A state 14 unit accepts input only before it has taken a step. beginMove
                        // increments stepCount, which closes this door.
                        if (units[focusIndex].getState() == 0
                                || units[focusIndex].getState() == 1
                                || units[focusIndex].getState() == 13
                                || (units[focusIndex].getState() == 14
                                && (units[focusIndex]).stepCount == 0 &&
                                controller.screenId == 11)) {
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

                            // beginMove clears ballFree and sets cursor mode 7, so both checks
                            // block a new charge until something resets them. active2 stops a
                            // second press from restarting the timer.
                            if (ballFree && cursor.cursorState == 0 && !active2 && cursor.mode != 7) {
                                for (int k = 0; k < keysPressed.length; k++) {
                                    if (keysPressed[k] == -5) {
                                        startTime = System.currentTimeMillis();
                                        actionCost = chooseAction(focusIndex);
                                        if(actionCost != 3){
                                            durationMs = 1000L;
                                            if (!damageCached){
                                                damageEstimate = units[focusIndex].position[2] * 1000 / maxTurnSteps;
                                                damageCached = true;
                                                resetTimers();
                                            }
                                        }else{
                                            // A 3-cost action gets a shorter 700 ms window instead
                                            // of 1000 ms.
                                            durationMs = 700L;
                                        }
                                        active2 = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } else if (controller.screenId == 21 || controller.screenId == 42 || controller.screenId == 43) {
                    if (getSelectedSecondUnit().team == 0) {
                        if (keysPressed[0] == -5) {
                            advancePhase();
                        }
                    } else if (getSelectedSecondUnit().team == 1 && facing == 30) {
                        for (int k = 0; k < keysPressed.length; k++) {
                            // On the first key only, all four buttons are released before any new
                            // press, so a combination can be pressed within one call.
                            if (k == 0) {
                                for (int m = 0; m <= 3; m++) {
                                    buttons[getSelectedFirstUnit().team].press((byte) m, 0, false);
                                }
                            }
                            switch (keysPressed[k]) {
                                case -5:
                                    // FIRE presses button 0 or 1 at random, each with chance one
                                    // half. The other two keys add button 2 or 3 before that same
                                    // coin flip.
                                    if (TournamentCanvas.randomInt(2) == 0) {
                                        buttons[getSelectedFirstUnit().team].press((byte) 0, 0, true);
                                    } else {
                                        buttons[getSelectedFirstUnit().team].press((byte) 1, 0, true);
                                    }
                                    break;
                                case -4:
                                    buttons[getSelectedFirstUnit().team].press((byte) 2, 0, true);
                                    if (TournamentCanvas.randomInt(2) == 0) {
                                        buttons[getSelectedFirstUnit().team].press((byte) 0, 0, true);
                                    } else {
                                        buttons[getSelectedFirstUnit().team].press((byte) 1, 0, true);
                                    }
                                    break;
                                case -3:
                                    buttons[getSelectedFirstUnit().team].press((byte) 3, 0, true);
                                    if (TournamentCanvas.randomInt(2) == 0) {
                                        buttons[getSelectedFirstUnit().team].press((byte) 0, 0, true);
                                    } else {
                                        buttons[getSelectedFirstUnit().team].press((byte) 1, 0, true);
                                    }
                                    break;
                            }
                        }
                    }
                } else if (controller.screenId == 20 || controller.screenId == 28) {
                    // Input is ignored for the other team or while facing is 20, 3 or 11.
                    if (getSelectedSecondUnit().team != 0 || facing == 20 ||
                            facing == 3 || facing == 11) {
                        // no operation
                    } else if (keysPressed[0] == -5) {
                        if (anchorCycle == 2) advancePhase();
                        else {
                            facing = 10;
                            advancePhase();
                        }
                    } else if (keysPressed[0] == 42) {
                        if (facing == 2) {
                            // no operation
                        } else {
                            // When actionCost is 3, anchorCycle only alternates 0 and 1, so this
                            // key can never reach 2 and advance the phase. Otherwise it cycles 0,
                            // 1, 2 and the third press advances.
                            if (actionCost == 3)
                                anchorCycle = (anchorCycle + 1) % 2;
                            else
                                anchorCycle = (anchorCycle + 1) % 3;
                            facing = 0;
                            if (anchorCycle == 2)
                                advancePhase();
                            else
                                anchorIndex = findTarget(getSelectedSecondUnit().team,
                                        getSelectedSecondUnit().position, 100, anchorCycle);
                        }
                    }
                } else if (controller.screenId == 14) {
                    if (bonusReady) {
                        if (keysPressed[0] == -5) {
                            startTime = System.currentTimeMillis();
                            active2 = true;
                            durationMs = 700L;
                            pendingTap = true;
                        } else if (keysPressed[0] == 42) {
                            rotateAnchor();
                        }
                    }
                } else if (controller.screenId == 35) {
                    if (blockedState == 0) {
                        if (keysPressed[0] == -5) {
                            confirmTarget();
                            // The saved state is restored first, then states 25 and 24 are mapped
                            // to 20 and 23. The mapped state is saved for the next target.
                            units[attackCount].setState(lastUnitState);
                            attackPhase ++;
                            if (units[attackCount].getState() == 25) {
                                units[attackCount].setState((byte) 20);
                            } else if (units[attackCount].getState() == 24) {
                                units[attackCount].setState((byte) 23);
                            }
                            lastUnitState = units[attackCount].getState();
                        } else if (keysPressed[0] == 42) {
                            pickNextTarget();
                        }
                    }
                } else if (controller.screenId == 1) {
                    if ((controller.getKeyCode() == 0 ||
                            controller.getKeyCode() == 16)
                        && menuItems != null) {
                        if (keysPressed[0] == -1 || keysPressed[0] == -2) {
                            background.applyLayout((TournamentCanvas) super.game, keysPressed[0], menuItems, true);
                        }
                    }
                }
            }

            if (controller.screenId != 11) {
                if (bannerVisible) background.handleKeys(keysPressed);
            }
        } else if (controller.screenId == 32) {
            background.setHeld(keysPressed[0]);
            // applyLayout is handed a copy of the team indexes. The result it returns is written
            // back as the new order.
            int[] order = new int[((TournamentCanvas) super.game).getTeamIndexes().length];
            System.arraycopy(((TournamentCanvas) super.game).getTeamIndexes(), 0, order, 0, order.length);

            if (keysPressed[0] == -1 || keysPressed[0] == -2 || keysPressed[0] == -5 || keysPressed[0] == 42) {
                attackCells = background.applyLayout((TournamentCanvas) super.game, keysPressed[0], order, true);
                ((TournamentCanvas) super.game).setTeamIndexes(attackCells);
            }
        } else if (controller.screenId == 33) {
            background.setHeld(keysPressed[0]);
            background.applyKey((TournamentCanvas) super.game, keysPressed[0]);
        } else if (!awaitingSelect) {
            int rowIndex = background.findRow(keysPressed[0]);
            lastKeyState = controller.screenId;
            // Row types: 0 resumes play on FIRE, 1 opens the layout page, 2 toggles sound, 3 sets
            // finished, and 4 waits for a selection.
            if (background.rowTypes[rowIndex] == 0) {
                if (keysPressed[0] == -5) { // FIRE

                    if(!controller.keyHeld) controller.clearKeys();
                    // paused is cleared before the screen is restored and the game resumed.
                    // Otherwise this branch would keep handling the next key.
                    paused = false;
                    controller.setScreen(lastKeyState);
                    resumeGame();
                    showPage(TournamentCanvas.headerLabel, currentState);

                    frameCounter = 0;
                }
            } else if (background.rowTypes[rowIndex] == 1) {
                if (keysPressed[0] == -5) {
                    if (controller.screenId != 32) {
                        controller.setScreen((byte) 32);
                    }
                    // Only the first layout application keeps its result in previousLayout. Later
                    // ones discard it.
                    if (layoutApplied) {
                        previousLayout = background.applyLayout((TournamentCanvas) super.game, ((TournamentCanvas) super.game).getTeamNames(), ((TournamentCanvas) super.game).getTeamIndexes(), background.layoutOptions, 0, true, true);
                        layoutApplied = false;
                    } else {
                        background.applyLayout((TournamentCanvas) super.game, ((TournamentCanvas) super.game).getTeamNames(), ((TournamentCanvas) super.game).getTeamIndexes(), background.layoutOptions, 0, true, true);
                    }
                    showPage(TournamentCanvas.headerLabel, (String) null);
                }
            } else if (background.rowTypes[rowIndex] == 2) {
                if (background.rowValues()[rowIndex][0] == 0) {
                    ((TournamentCanvas) super.game).setSoundEnabled(true);
                } else if (background.rowValues()[rowIndex][0] == 1) {
                    ((TournamentCanvas) super.game).setSoundEnabled(false);
                }
            } else if (background.rowTypes[rowIndex] == 3) {
                if (background.rowValues()[rowIndex][0] == 0) {
                    ((TournamentCanvas) super.game).finished = true;
                } else if (background.rowValues()[rowIndex][0] == 1) {
                    ((TournamentCanvas) super.game).finished = false;
                }
            } else if (background.rowTypes[rowIndex] == 4) {
                if (keysPressed[0] == -5) {
                    awaitingSelect = true;
                    showPage(TournamentCanvas.rightLabel, TournamentCanvas.footerLabel);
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
                                units[u].pressKey((byte) m, ((GameCanvas) super.game).getKeyStates(), true);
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
                ((TournamentCanvas) super.game).addEntry(0, 0, controller.entryName, "CHEAT");
            } else if(keysPressed[0] == 51){ //3
                ((TournamentCanvas) super.game).addEntry(1, 10, controller.entryName, "CHEAT");
            }
        }
    }

    /**
     * Mirrors handleKeyPress. The release time, measured from startTime, decides which action
     * fires.
     */
    public final void handleKeyRelease(int[] keysPressed) {


        if (controller.screenId == 37) {
            if (keysPressed[0] == -5) {
                if (active2) {
                    // elapsed is measured 40 ms short of real time. With damageEstimate 300 and
                    // holdWindow 300: 300..450 is the exact window (longPress false), 451..600
                    // sets longPress, under 300 is early and above 600 sets bonusFlag.
                    long elapsed = System.currentTimeMillis() - startTime + -40L;
                    if (damageEstimate <= elapsed && (elapsed <= damageEstimate + (holdWindow / 2))) {
                        longPress = false;
                        assignDirection(focusIndex);
                        units[focusIndex].setState((byte) 3);
                        deselected = false;
                        bonusFlag = false;
                    } else if (elapsed > damageEstimate + (holdWindow / 2) && elapsed <= damageEstimate + (holdWindow)) {
                        longPress = true;
                        assignDirection(focusIndex);
                        units[focusIndex].setState((byte) 3);
                        deselected = false;
                        bonusFlag = false;
                    } else if (damageEstimate > elapsed) {
                        // An early release falls back to a default first move with direction 0 and
                        // links the unit to the cursor target.
                        beginMoveDefault(true, (byte) 0);
                        units[focusIndex].setDirection((byte) 0);
                        units[focusIndex].setLink(cursor.targetIndex);
                        deselected = true;
                        frameCounter = 0;
                    } else {
                        bonusFlag = true;
                        longPress = true;
                        assignDirection(focusIndex);
                        units[focusIndex].setState((byte) 3);
                        deselected = true;
                    }
                    // resetRound runs after every timed release on this screen, whichever window
                    // matched.
                    resetRound();
                }
            }
        } else if (controller.screenId == 39) {
            if (keysPressed[0] == -5) {
                // canRecall allows a single release action.
                if (!canRecall) {
                    // For key 0x3E a tap moves a unit and a hold switches camera mode. For 0x40
                    // the mapping is reversed: a hold moves and a tap starts the default move.
                    if (controller.getKeyCode() == 0x3E) {
                        if (System.currentTimeMillis() - startTime <= 350L) {
                            moveUnit(0, 1, true, true);
                        } else {
                            camera.mode = 1;
                            beginMoveDefault(false, units[focusIndex].heading);
                        }
                        canRecall = true;
                    }else if (controller.getKeyCode() == 0x40) {
                        if (System.currentTimeMillis() - startTime > 350L) {
                            moveUnit(0, 1, true, false);
                        } else {
                            beginMoveDefault(true, units[focusIndex].heading);
                        }
                        canRecall = true;
                    }
                    frameCounter = 0;
                    resetRound();
                }
            }
        }

        if (controller.screenId == 11) {
            if (focusIndex != -1) {
                if (units[focusIndex].getState() == 0
                        || units[focusIndex].getState() == 1
                        || units[focusIndex].getState() == 13
                        || (units[focusIndex].getState() == 14
                        && controller.screenId != 27)) {
                    for (int j = 0; j < keysPressed.length; j++) {
                        switch (keysPressed[j]) {
                            case -5: {
                                if (ballFree && cursor.cursorState == 0 && active2 && cursor.mode != 7) {
                                    long elapsed = System.currentTimeMillis() - startTime + -40L;
                                    aiTurn = true;

                                    // Every release below damageEstimate, and every release when
                                    // actionCost is 3, falls to the timing-free tap/hold path
                                    // below, whatever the elapsed time.
                                    if (actionCost != 3 && damageEstimate <= elapsed) {
                                        if (damageEstimate <= elapsed && (elapsed <= damageEstimate + (holdWindow / 2))) {
                                            longPress = false;
                                            assignDirection(focusIndex);
                                            units[focusIndex].setState((byte) 3);
                                        } else if (elapsed > damageEstimate + (holdWindow / 2) && elapsed <= damageEstimate + (holdWindow)) {
                                            longPress = true;
                                            assignDirection(focusIndex);
                                            units[focusIndex].setState((byte) 3);
                                        } else {
                                            bonusFlag = true;
                                            longPress = true;
                                            assignDirection(focusIndex);
                                            units[focusIndex].setState((byte) 3);
                                        }
                                    } else {
                                        // Here 350 ms separates a tap from a hold, measured from
                                        // the press without the 40 ms offset used above.
                                        if (System.currentTimeMillis() - startTime <= 350L) {
                                            if (hasSelection) {
                                                moveUnit(cursor.secondIndex, anchorIndex, false, false);
                                                // focusIndex passes to the anchor unit only when the
                                                // cursor allows selection.
                                                if (cursor.canSelect) {
                                                    focusIndex = anchorIndex;
                                                    units[anchorIndex].setState((byte) 0);
                                                }
                                            } else {
                                                beginMoveDefault(true, units[focusIndex].heading);
                                            }
                                            hasSelection = false;
                                        } else if (pendingDeselect) {
                                            moveUnit(cursor.secondIndex, anchorIndex, false, false);
                                            if (cursor.canSelect) {
                                                focusIndex = anchorIndex;
                                                units[anchorIndex].setState((byte) 0);
                                            }
                                        } else {
                                            beginMoveDefault(false, units[focusIndex].heading);
                                        }
                                        pendingDeselect = false;
                                    }
                                    // Clearing the cache makes the next FIRE press recompute
                                    // damageEstimate from the unit's current position.
                                    damageCached = false;
                                }
                                resetRound();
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
                // With no focused unit the round state is still reset.
                resetRound();
            }
        } else if (controller.screenId == 14) {
            if (bonusReady) {
                // pendingTap is set only by the FIRE press on this screen. A release without that
                // press does nothing.
                if (keysPressed[0] == -5 && pendingTap) {
                    // A tap within 350 ms commits the move with frame 12. A hold shows frame 11
                    // without committing. bonusReady is cleared either way, so only one attempt is
                    // allowed.
                    if (System.currentTimeMillis() - startTime <= 350L) {
                        actionCount++;
                        buttons[0].setFrame((byte) 12);
                        bonusReady = false;
                        active3 = true;
                        commitMove(0, anchorIndex);
                    } else {
                        actionCount++;
                        buttons[0].setFrame((byte) 11);
                        bonusReady = false;
                        active3 = false;
                    }
                    pendingTap = false;
                    resetRound();
                }
            }
        } else if (controller.screenId == 32 || controller.screenId == 33) {
            background.releaseKey(keysPressed[0]);
        }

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
                                units[u].pressKey((byte) m, 0, false);
                            }
                            break;
                        }
                    }
            }
        }
    }

    /**
     * Counts a death for the unit's side. disabled is set only when a count reaches exactly 4.
     */
    public final void deployUnit(int index){
        if(units[index].team == 0) {
            // For team 0, focus moves to the nearest target found from the deployed unit's
            // position.
            focusIndex = findTarget(units[index].team, units[index].position, 100, 0);
        }
        if(index <= 9) {
            playerDeaths++;
            if(playerDeaths == 4){
                disabled = true;
            }
        } else {
            enemyDeaths++;
            if(enemyDeaths == 4){
                disabled = true;
            }
        }
        units[index].moved = true;
        // boardSize[1] * 2 is 30800.
        units[index].startCount(2, boardSize[1] * 2);
        // Only player indexes 0..9 map into the team index table.
        if(index <= 9) {
            TournamentCanvas.setFlag(((TournamentCanvas) super.game).getTeamIndexes()[index], true);
        }
    }

    /**
     * In cursor mode 2 the move belongs to activeUnitIndex, otherwise to focusIndex.
     */
    private void beginMove(boolean first, byte dir, int timing, boolean anim) {

        if (cursor.mode == 2)
            activeUnit2 = activeUnitIndex;
        else
            activeUnit2 = focusIndex;

        ballFree = false;
        units[activeUnit2].setState((byte) 9);
        cursor.select(units[activeUnit2].position, dir, first, anim);
        cursor.setActive(false);
        // Mode 7 excludes this unit from the charge and strike checks in the key handlers.
        cursor.mode = 7;
        units[activeUnit2].stepCount ++;
        playSound((byte) 3, false);
    }

    private void beginMoveDefault(boolean first, byte dir) {
        beginMove(first, dir, 150, false);
    }

    public final void handleEvent(Message message) {}

}
