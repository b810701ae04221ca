package unnamed;

/**
 * Match screen: field units, cursor and turn logic.
 */
public final class BattleScreen extends BaseScreen {

    public static final int[] boardSize = {10200, 15400};
    public static final int[] cellSize = {2600, 844};
    public static final int[] BOX_SIZE = {5600, 2380};
    /**
     * On the 10200 x 15400 board this is {7650, 4620}.
     */
    private final int[] anchorPoints = {boardSize[0] * 15 / 20, boardSize[1] * 6 / 20};

    public static final int[] ANIMATION_DELAYS = {1200, 500, 180};
    /**
     * 180 * 2 = 360.
     */
    private static final int DOUBLE_TIMING = ANIMATION_DELAYS[2] * 2;

    private BoardRenderer actionTimer;
    public TurnState camera;
    public Unit[] units = new Unit[20];
    private Squad[] buttons = new Squad[2];
    public Board cursor;
    public Controller controller;
    private int phase;
    private int focusIndex;
    private int[] barPositions;
    public static int activeSlot = -1;
    private int[] goalkeeperIndex;
    public int dragIndex;
    private int pauseTicks;
    private boolean moveFlag;
    private int waitLimit;
    private int currentSlot;
    public static int frameCounter = 0;
    private boolean hasSavedPath;
    private int activeUnit2;
    public int anchorIndex;
    private boolean blocked;
    private int animStep;
    private int attackCount;
    private boolean bonusReady;
    private boolean firstAction;
    private boolean queuedMove;
    private long durationMs;
    private boolean active2;
    private byte facing;
    private final byte[] phaseTimings;
    private int animX;
    private int animY;
    private int animSpeed;
    private int anchorCycle;
    private byte attackKind;
    private boolean facingLeft;
    private boolean attackPending;
    private int activeUnitIndex;
    public byte actionCost;
    private boolean counterAttack;
    private boolean deselected;
    private boolean dribbled;
    private boolean attacked;
    private int damageEstimate;
    private boolean aimed;
    private boolean bonusFlag;
    private boolean attackHit;
    private boolean alerted;
    private boolean canStrike;
    private boolean disabled;
    private final int maxTurnSteps;
    private int holdWindow;
    public boolean active;
    private int bonusRange;
    private int counterChance;
    private int dodgeChance;
    private int bias;
    public byte shotType;
    private final int[] guardOffsets;
    private final int[] specialOffsets;
    private final int[] rangedOffsetsA;
    private final int[] rangedOffsetsB;
    private final int[] rangedOffsetsC;
    private final int[] defendOffsets;
    private final int[] flankOffsetsA;
    private final int[] flankOffsetsB;
    private boolean canRecall;
    private boolean canHeal;


    /** Sets both goalkeeper indices back to -1 (none). */
    private void resetGoalkeepers() {
        goalkeeperIndex[0] = -1;
        goalkeeperIndex[1] = -1;
    }

    /**
     * Resets the cursor and squads, reports the result and starts the follow-up action.
     */
    private void runUnitTurn() {
        cursor.clearHighlights();
        cursor.resetCursor();
        cursor.markerVisible = true;

        resetTimers();
        // Reset both squads.
        for (int k = 0; k < 2; k++) {
            buttons[k].setState((byte) 0);
            buttons[k].mouseOffsetY();
        }

        int newPlayer = -1;
        deselectOthers(newPlayer);

        // boardSize[1] / 2 is 7700. Slot 0 past that line, or slot 1 short of it, is credited to
        // the cursor's unit with action 36. Otherwise the result goes to activeUnitIndex with
        // action 8 or 9, so that index must be a valid unit.
        if (currentSlot == 0 && cursor.position[2] > boardSize[1] / 2) {
            ((TournamentCanvas) super.canvas).recordResult(cursor.side, currentSlot, controller.teamName, units[cursor.selectedIndex].unitId);
            controller.beginAction((byte) 36);
        } else if (currentSlot == 1 && cursor.position[2] < boardSize[1] / 2) {
            ((TournamentCanvas) super.canvas).recordResult(cursor.side, currentSlot, controller.teamName, units[cursor.selectedIndex].unitId);
            controller.beginAction((byte) 36);
        } else if (currentSlot == 0) {
            ((TournamentCanvas) super.canvas).recordResult(cursor.side, currentSlot, controller.teamName, units[activeUnitIndex].unitId);
            controller.beginAction((byte) 8);
            // Only phase 1 adds 10 extra sleep ticks after action 8.
            if (TournamentCanvas.getPhase() == 1) {
                ((TournamentCanvas) super.canvas).sleepTicks = ((TournamentCanvas) super.canvas).sleepTicks + 10;
            }
        } else {
            ((TournamentCanvas) super.canvas).recordResult(cursor.side, currentSlot, controller.teamName, units[activeUnitIndex].unitId);
            controller.beginAction((byte) 9);
        }
    }

    /**
     * Sends the setup messages to the tournament canvas.
     */
    public final void sendInitialMessages() {
        // The cup tag message is sent before stageData.
        super.canvas.send(new Message(2, TournamentCanvas.cupTag, "g".getBytes(), null));
        super.canvas.send(stageData);
    }


    /**
     * Per-frame state evaluation between player actions.
     */
    private void updateTurnState() {
        cursor.refresh(units);
        if (controller.action == 37) {
            if (cursor.state == 8) {
                if (deselected) {
                    startAction((byte) 37);
                } else {
                    controller.clearPrompt();
                    moveUnitToward(null, TournamentCanvas.hintLabel);
                    startAction((byte) 37);
                }
            }
            // This is a separate if rather than an else. That does not double-start the action,
            // because startAction sets cursor.state to 0 first.
            if (cursor.state == 7) {
                if (frameCounter >= 25) {
                    startAction((byte) 37);
                }
            }
        } else if (controller.action == 38) {
            if (cursor.state == 8) {
                if (dribbled) {
                    startAction((byte) 38);
                } else {
                    controller.clearPrompt();
                    moveUnitToward(null, TournamentCanvas.hintLabel);
                    startAction((byte) 38);
                }
            } else if (cursor.state == 7) {
                if (frameCounter >= 25) {
                    // dribbled is set before startAction(38) so that call moves the unit toward
                    // the labels. startAction then clears the flag.
                    dribbled = true;
                    startAction((byte) 38);
                }
            }
        } else {
            if (cursor.hasMoved) {
                playSound((byte) 1, false);
                cursor.clearSelection();
                actionTimer.redraw();
            }

            // hasSavedPath latches here, so this reset runs at most once until it is cleared
            // elsewhere. All 20 unit slots must be filled for the loop below.
            if (!hasSavedPath && !blocked && isOutsideField(cursor.position) && !moveFlag) {
                hasSavedPath = true;
                resetTimers();
                cursor.state = 0;
                for (int k = 0; k < 20; k++) {
                    units[k].setState((byte) 0);
                }
                // Units 0 to 9 and 10 to 19 form the two groups. This pairs the selection with the
                // first unit of the other group, whereas line 335 pairs it with its own group.
                setSelectedPair(cursor.selectedIndex, cursor.selectedIndex <= 9 ? 10 : 0);
                controller.beginAction((byte) 23);
                cursor.locked = false;
            }

            // Locked state 5 hides the marker on tick 0 and counts ticks 1 to 29. On tick 30 it
            // resets the opposing squad, which is indexed by the cursor's other side.
            if (cursor.locked_state == 5) {
                if (pauseTicks == 0) {
                    buttons[cursor.side == 0 ? 1 : 0].mouseOffsetY();
                    cursor.markerVisible = false;
                    pauseTicks++;
                } else if (pauseTicks < 30) {
                    pauseTicks++;
                } else {
                    pauseTicks = 0;
                    buttons[cursor.side == 0 ? 1 : 0].setState((byte) 0);
                }
            }

            // A queued move goes through two frames. The first frame sets state 8, pending and
            // activeSlot 5 and returns. The next frame sees pending with a slot other than 0 or 4,
            // so it halts all units and sets pauseTicks to 6.
            if (cursor.state == 8 || queuedMove) {
                if (cursor.pending && activeSlot != 0 && activeSlot != 4) {
                    for (int k = 0; k < 20; k++) {
                        units[k].halt();
                    }
                    pauseTicks = 0;
                    resetGoalkeepers();
                    cursor.pending = false;
                    firstAction = true;
                    // The value 6 is what the case 1/2/4 branch below waits for. Its first pass
                    // increments pauseTicks to 7, so the cursor placement there runs only once per
                    // sequence.
                    pauseTicks = 6;
                    active2 = false;
                    durationMs = 0L;
                    return;
                }
                if (queuedMove) {
                    queuedMove = false;
                    cursor.state = 8;
                    cursor.pending = true;
                    cursor.locked_state = 4;
                    cursor.side = units[cursor.selectedIndex].teamId;
                    activeSlot = 5;
                    return;
                }
                switch (cursor.locked_state) {
                    case 1:
                    case 2:
                    case 4:
                        if (pauseTicks == 6) {
                            resetTimers();
                            cursor.locked = false;
                            pauseTicks++;
                            if (buttons[cursor.side == 0 ? 1 : 0].kind == 1 || buttons[cursor.side == 0 ? 1 : 0].kind == 2) {
                                buttons[cursor.side == 0 ? 1 : 0].setState((byte) 7);
                                int[] pos = new int[3];
                                System.arraycopy(buttons[cursor.side == 0 ? 1 : 0].position, 0, pos, 0, pos.length);
                                // Squads of kind 1 or 2 lift the cursor to height 200, while
                                // others keep it at 0. The z offset of 100 points forward for side
                                // 0 and back for side 1.
                                pos[1] = 200;
                                if (cursor.side == 0) {
                                    pos[2] += 100;
                                } else {
                                    pos[2] -= 100;
                                }
                                cursor.setPosition(pos);
                            } else {
                                int[] pos = new int[3];
                                System.arraycopy(buttons[cursor.side == 0 ? 1 : 0].position, 0, pos, 0, pos.length);
                                pos[1] = 0;
                                if (cursor.side == 0) {
                                    pos[2] += 100;
                                } else {
                                    pos[2] -= 100;
                                }
                                // On the first placement after a halt the x shift is skipped.
                                // Later placements shift right for kinds 10, 5 and 6 and otherwise
                                // go 100 left of the squad.
                                if (!firstAction) {
                                    if (buttons[cursor.side == 0 ? 1 : 0].kind == 10 || buttons[cursor.side == 0 ? 1 : 0].kind == 5 || buttons[cursor.side == 0 ? 1 : 0].kind == 6) {
                                        pos[0] += 100;
                                    } else {
                                        pos[0] = buttons[cursor.side == 0 ? 1 : 0].position[0] - 100;
                                    }
                                } else {
                                    firstAction = false;
                                }
                                cursor.setPosition(pos);
                            }
                            // For shot types 4 and 5 the break falls through to the return after
                            // the switch, so action 44 is not started. On the next frames
                            // pauseTicks is 7, and those shots end in the waitLimit countdown that
                            // begins actions 42 or 43.
                            if (shotType == 4 || shotType == 5) {
                                break;
                            }
                            controller.beginAction((byte) 44);
                            buttons[cursor.side == 0 ? 1 : 0].setState((byte) 0);
                            return;
                        }
                        if (controller.action != 44) {
                            if (pauseTicks < waitLimit) {
                                pauseTicks++;
                                return;
                            }
                            if (shotType == 4) {
                                controller.beginAction((byte) 42);
                                incrementTurnCount();
                            } else if (shotType == 5) {
                                controller.beginAction((byte) 43);
                                incrementTurnCount();
                            } else {
                                controller.beginAction((byte) 14);
                            }
                            aimed = false;
                            pauseTicks = 0;
                            // The wait limit goes back to 30 for the next countdown.
                            waitLimit = 30;
                            // Side 1 marks the bonus ready and restarts the anchor cycle from -1.
                            // Side 0 instead puts squad 1 into state 11.
                            if (cursor.side == 1) {
                                bonusReady = true;
                                cursor.locked_state = 0;
                                buttons[0].setState((byte) 0);
                                anchorCycle = -1;
                                rotateAnchor();
                                cursor.lastIndex = 0;
                                return;
                            }
                            bonusReady = false;
                            buttons[1].setState((byte) 11);
                            cursor.locked_state = 0;
                            return;
                        }
                        // While action 44 runs, the cursor is kept on the ground at height 0.
                        cursor.setPosition(new int[]{cursor.position[0], 0, cursor.position[2]});
                        break;
                    case 3:
                        runUnitTurn();
                        cursor.state = 0;
                        return;
                    default:
                        break;
                }
                return;
            }
            if (cursor.state == 7 || cursor.state == 6) {
                // attackPending and moveFlag keep this from firing again while an attack or move
                // is still underway.
                if (isBehindGoalLine(cursor.position) && !attackPending && !moveFlag) {
                    resetTimers();
                    dragIndex = -1;
                    cursor.state = 0;
                    if (cursor.isSetupPending()) {
                        cursor.side = 0;
                        if (cursor.selectedIndex != -1) {
                            currentSlot = units[cursor.selectedIndex].teamId;
                        } else {
                            currentSlot = 0;
                        }
                        activeUnitIndex = cursor.selectedIndex;
                        runUnitTurn();
                    } else {
                        // For actions 42 and 43 the timers and cursor state have already been
                        // reset before this return.
                        if (controller.action == 42 || controller.action == 43) {
                            return;
                        }

                        setSelectedPair(cursor.selectedIndex, cursor.selectedIndex <= 9 ? 0 : 10);
                        cursor.setActive(true);
                        cursor.locked = false;
                        cursor.flagged = false;
                        // Locked state 5 always attacks. Otherwise a team 0 unit queues a move
                        // instead. The attack variant is 3, facing left, when x is at or left of
                        // the midline at 5100, and 2 otherwise.
                        if (cursor.locked_state != 5) {
                            if (units[cursor.selectedIndex].teamId == 0) {
                                queuedMove = true;
                            } else if (cursor.position[0] <= boardSize[0] / 2) {
                                setAttackMode((byte) 0, (byte) 3);
                                controller.beginAction((byte) 26);
                                attackPending = true;
                            } else {
                                setAttackMode((byte) 0, (byte) 2);
                                controller.beginAction((byte) 26);
                                attackPending = true;
                            }
                        } else if (cursor.position[0] <= boardSize[0] / 2) {
                            setAttackMode((byte) 0, (byte) 3);
                            controller.beginAction((byte) 26);
                            attackPending = true;
                        } else {
                            setAttackMode((byte) 0, (byte) 2);
                            controller.beginAction((byte) 26);
                            attackPending = true;
                        }

                    }
                } else {
                    if (isPastGoalLine(cursor.position) && !attackPending && !moveFlag) {
                        resetTimers();
                        dragIndex = -1;
                        cursor.state = 0;
                        if (cursor.isSetupPending()) {
                            cursor.side = 1;
                            if (cursor.selectedIndex != -1) {
                                currentSlot = units[cursor.selectedIndex].teamId;
                            } else {
                                currentSlot = 1;
                            }
                            activeUnitIndex = cursor.selectedIndex;
                            runUnitTurn();
                        } else if (controller.action != 42 && controller.action != 43) {
                            setSelectedPair(cursor.selectedIndex, cursor.selectedIndex <= 9 ? 10 : 0);
                            if (cursor.locked_state == 5) {
                                if (cursor.position[0] <= boardSize[0] / 2) {
                                    setAttackMode((byte) 1, (byte) 3);
                                } else {
                                    setAttackMode((byte) 1, (byte) 2);
                                }
                                controller.beginAction((byte) 26);
                                attackPending = true;
                            } else if (units[cursor.selectedIndex].teamId == 0) {
                                if (cursor.position[0] <= boardSize[0] / 2) {
                                    setAttackMode((byte) 1, (byte) 3);
                                } else {
                                    setAttackMode((byte) 1, (byte) 2);
                                }
                                controller.beginAction((byte) 26);
                                attackPending = true;
                            } else {
                                queuedMove = true;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Places the units for the given action and puts the cursor on the selected one.
     */
    public final void startAction(byte action) {
        // focusIndex is set to 0 before staggerUnits, and units 0 and 1 are then reset. Actions 37
        // to 40 all start from that pair.
        focusIndex = 0;
        staggerUnits();
        units[focusIndex].setState((byte) 0);
        units[1].setState((byte) 0);
        cursor.state = 0;
        canHeal = false;
        if (action == 37) {
            if (deselected) {
                moveUnitToward(TournamentCanvas.buttonLabel, TournamentCanvas.tipLabel);
            }

            units[focusIndex].setTarget(guardOffsets);
            deselected = false;
            if (controller.getAction() != 42 && controller.getAction() != 43) {
                units[focusIndex].setMode((byte) 0);
            } else {
                // During actions 42 and 43 the focused unit uses mode 3 instead of 0.
                units[focusIndex].setMode((byte) 3);
            }

            cursor.resetCursor();
        } else if (action == 38) {
            // Spot x values are 5100 and 5100 plus or minus units[10].offset[0], all at z = 15400
            // / 7 = 2200. They are assigned to units 10 to 12 in order.
            int[][] spots = new int[][]{{boardSize[0] / 2, 0, boardSize[1] / 7}, {boardSize[0] / 2 - units[10].offset[0], 0, boardSize[1] / 7}, {boardSize[0] / 2 + units[10].offset[0], 0, boardSize[1] / 7}};
            if (dribbled) {
                moveUnitToward(TournamentCanvas.buttonLabel, TournamentCanvas.tipLabel);
            }
            holdWindow = 300;
            anchorCycle = 2;
            animX = 0;
            animY = phaseTimings[0] / 2;
            facing = 1;
            animSpeed = 8;
            setSelectedPair(10, focusIndex);
            dribbled = false;
            attacked = true;
            units[focusIndex].setTarget(specialOffsets);
            units[focusIndex].setState((byte) 0);
            units[focusIndex].setMode((byte) 0);
            cursor.resetCursor();
            for (int k = 10; k < 13; k++) {
                units[k].setTarget(spots[k - 10]);
                units[k].setState((byte) 0);
                units[k].setMode((byte) 1);
            }
            // This is the focused unit's z in thousandths of maxTurnSteps, using integer division;
            // for example z 7700 over 15400 gives 500. maxTurnSteps must not be zero.
            damageEstimate = units[focusIndex].position[2] * 1000 / maxTurnSteps;
        } else if (action == 39) {
            anchorIndex = 1;
            // Actions 60 and 62 use offsets B and 63 and 64 use C. Any other action leaves both
            // targets as they were. Actions 62 and 64 also move toward the labels.
            if (controller.getAction() != 60 && controller.getAction() != 62) {
                if (controller.getAction() == 63 || controller.getAction() == 64) {
                    units[focusIndex].setTarget(rangedOffsetsA);
                    units[1].setTarget(rangedOffsetsC);
                }
            } else {
                units[focusIndex].setTarget(rangedOffsetsA);
                units[1].setTarget(rangedOffsetsB);
            }

            if (controller.getAction() == 62 || controller.getAction() == 64) {
                moveUnitToward(TournamentCanvas.buttonLabel, TournamentCanvas.tipLabel);
            }

            canRecall = false;
        } else if (action == 40) {
            // Actions 70 and 72 use flank A and 73 and 74 use flank B. For these four the cursor
            // lands on unit 10 rather than the focused unit.
            if (controller.getAction() != 72 && controller.getAction() != 70) {
                if (controller.getAction() == 74 || controller.getAction() == 73) {
                    units[10].setTarget(flankOffsetsB);
                }
            } else {
                units[10].setTarget(flankOffsetsA);
            }

            units[10].setMode((byte) 1);
            units[focusIndex].setTarget(defendOffsets);
            units[focusIndex].setMode((byte) 0);
            canHeal = false;
        }

        int unitIndex;
        if (action == 40) {
            if (controller.getAction() != 74 && controller.getAction() != 73 && controller.getAction() != 72 && controller.getAction() != 70) {
                unitIndex = focusIndex;
            } else {
                unitIndex = 10;
            }
        } else {
            unitIndex = focusIndex;
        }

        // Move the cursor onto the selected unit.
        int[] pos = new int[3];
        cursor.selectedIndex = (byte) unitIndex;
        cursor.lastIndex = units[unitIndex].teamId;
        System.arraycopy(units[unitIndex].position, 0, pos, 0, pos.length);
        // Side 0 offsets the cursor 80 back in z and side 3 offsets it 80 left in x. Other sides
        // get no offset.
        if (units[unitIndex].side == 0) {
            pos[2] -= 80;
        } else if (units[unitIndex].side == 3) {
            pos[0] -= 80;
        }

        cursor.setPosition(pos);
    }

    /**
     * Prepares the UI/animation state for an upcoming attack or shot.
     */
    private void setAttackMode(byte kind, byte variant) {
        attackKind = kind;
        // Only variant 3 faces left.
        facingLeft = variant == 3;
        controller.beginAction((byte) 26);
        attackPending = true;
    }

    /**
     * Recomputes the bar positions every 10 frames.
     */
    public final void updateTargetBars() {
        byte side = cursor.lastIndex;
        int other = side == 0 ? 1 : 0;

        // Bars move only on frames divisible by 10, so they lag the cursor by up to nine frames.
        if (frameCounter % 10 == 0) {
            // With no side selected both bars follow the cursor. For z from 2566 to 10266 the bar
            // is z - 2566, which stays between 0 and 7700. Below that range it is fixed at 1283,
            // and above it at 6416.
            if (side == -1) {
                if (cursor.position[2] >= boardSize[1] / 6 && cursor.position[2] <= boardSize[1] * 2 / 3) {
                    barPositions[0] = barPositions[1] = cursor.position[2] - boardSize[1] / 6;
                } else if (cursor.position[2] < boardSize[1] / 6) {
                    barPositions[0] = barPositions[1] = boardSize[1] / 12;
                } else if (cursor.position[2] > boardSize[1] * 2 / 3) {
                    barPositions[0] = barPositions[1] = boardSize[1] * 5 / 12;
                }
            } else if (cursor.selectedIndex > -1) {
                int base = units[cursor.selectedIndex].position[2] - units[cursor.selectedIndex].sizes[1] - units[cursor.selectedIndex].bounds[1] / 2;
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
                    if (boardSize[1] * 7 / 12 < cursor.position[2]) {
                        barPositions[other] = cursor.position[2] - boardSize[1] / 2;
                    } else if (cursor.position[2] <= boardSize[1] / 12) {
                        barPositions[other] = 0;
                    } else {
                        barPositions[other] = boardSize[1] / 12;
                    }
                } else if (other == 0) {
                    // Thresholds here are 6416 (5/12), 14116 (11/12) and 5133 (1/3). In stepping
                    // mode the bar grows by 1000 while it is below 4133 and then jumps to the
                    // cursor.
                    if (barPositions[other] <= cursor.position[2] || cursor.position[2] >= boardSize[1] * 5 / 12) {
                        if (cursor.position[2] >= boardSize[1] * 11 / 12) {
                            barPositions[other] = boardSize[1] / 2;
                        } else {
                            barPositions[other] = boardSize[1] / 3;
                        }
                    } else if (bias == 1000) {
                        if (barPositions[other] < boardSize[1] / 3 - bias) {
                            barPositions[other] += bias;
                        } else {
                            barPositions[other] = cursor.position[2];
                        }
                    } else {
                        barPositions[other] = cursor.position[2];
                    }
                }

                // Only the selected side's bar is clamped, to between 1283 and 6417. The other bar
                // keeps whatever was computed above.
                barPositions[side] = Math.max(boardSize[1] / 12, barPositions[side]);
                barPositions[side] = Math.min(boardSize[1] / 2 - boardSize[1] / 12, barPositions[side]);
            }
        }
    }

    /**
     * Rolls the alert and counter chances for the given unit and reports its stat.
     */
    private void recordHit(int idx) {
        if (disabled) {
            return;
        }
        // The counter roll is made only when the dodge roll fails. A dodging unit that is ready
        // raises the alert, while one that is not ready gains a strike.
        if (dodgeChance >= TournamentCanvas.randomInt(100)) {
            if (units[idx].isReady()) {
                alerted = true;
                active = true;
            } else {
                canStrike = true;
            }
        } else if (counterChance >= TournamentCanvas.randomInt(100)) {
            units[idx].flagged = true;
            active = true;
            alerted = true;
        }
        // Only units 0 to 9 report a score. For example, a stat of 1207 reports 1207 % 100 - 1 =
        // 6.
        if (idx <= 9) {
            TournamentCanvas.setScore(units[idx].getStat(0) % 100 - 1, units[idx].getLabel());
        }
    }

    /**
     * Shorthand for {@link #findNearestEnemy(boolean, int[], boolean, int)} with a range of 2300.
     */
    private boolean findTarget(boolean nearest, int[] area, boolean setFocus) {
        return findNearestEnemy(nearest, area, setFocus, 2300);
    }

    /**
     * Picks the closest unit within range, or when nearest is false the farthest one inside
     * a fixed distance band, and stores its index as focus or anchor.
     */
    private boolean findNearestEnemy(boolean nearest, int[] area, boolean setFocus, int range) {
        int bestIndex = -1;
        boolean searchActive = false;
        if (cursor.selectedIndex != -1) {
            // A nearest search starts from the maximum int so the first hit always wins. A
            // farthest search starts from 0.
            int bestDist = nearest ? Integer.MAX_VALUE : 0;
            // Only units 0 to 9 are candidates. The selected unit and units marked out are
            // skipped.
            for (int i = 0; i < 10; i++) {
                if (cursor.selectedIndex != i && !units[i].out) {
                    int dist = candidateDistance(units[cursor.selectedIndex].position, units[i].position, units[cursor.selectedIndex].side, area, nearest);
                    if (nearest) {
                        // The distance is compared with range squared. With the default range of
                        // 2300 the limit is 5,290,000.
                        if (dist - bestDist < 0 && dist < range * range) {
                            searchActive = true;
                            bestDist = dist;
                            bestIndex = i;
                        }
                    } else if (dist - bestDist > 0 && dist < 20250000 && dist > 9000000) {
                        searchActive = true;
                        bestDist = dist;
                        bestIndex = i;
                    }
                }
            }
            // When nothing qualifies, -1 is written into focusIndex or anchorIndex and replaces
            // the old value. Neither index changes when no unit is selected.
            if (setFocus) {
                focusIndex = bestIndex;
            } else {
                anchorIndex = bestIndex;
            }
        }
        return searchActive;
    }

    /**
     * Starts the capture and marks the defender as hit.
     */
    private void moveAndMark(Unit attacker, Unit defender, int steps) {
        // The capture starts before the defender's state becomes 26 and its hit count rises.
        startCapture(attacker, defender, steps);
        defender.setState((byte) 26);
        defender.hitCount++;
    }


    /**
     * Checks range and chance for an offensive action against a target unit.
     */
    private boolean tryAttack(Unit attacker, Unit defender, int steps, int unitIndex, boolean ranged) {
        int roll = TournamentCanvas.randomInt(100);
        int bonus = 0;
        int margin = 350;
        int chance;
        if (ranged) {
            // The defender stat is halved with integer division before the subtraction, and the
            // cast truncates. For example, attacker 60 and defender 50 give 40 + 35 * 0.7 = 64.5,
            // which becomes 64 ranged; the melee formula gives 44.
            chance = (int) (40.0 + (attacker.getStat(10) - defender.getStat(10) / 2) * 0.7);
            bonus = bonusRange;
            margin = 275;
        } else {
            chance = (int) (20.0 + (attacker.getStat(10) - defender.getStat(10) / 2) * 0.7);
        }

        // Each defender side checks a different axis. Sides 0 and 1 use z and sides 2 and 3 use x.
        // An attacker more than margin past the defender cannot land the hit. An attacker of the
        // opposing side always lands it, and anyone else must beat the roll.
        if (defender.side == 0) {
            if (attacker.position[2] > defender.position[2] + margin) {
                // Only a ranged attempt sets bonus. A melee attempt, or a bonusRange of 0, can
                // never trigger a counter.
                if (bonus != 0) {
                    recordHit(unitIndex);
                    counterAttack = true;
                }
            } else if (attacker.side == 1) {
                moveAndMark(attacker, defender, steps);
                return true;
            } else if (chance > roll) {
                moveAndMark(attacker, defender, steps);
                return true;
            } else if (bonus != 0 && bonus >= TournamentCanvas.randomInt(100)) {
                counterAttack = true;
            }
        } else if (defender.side == 1) {
            if (attacker.position[2] < defender.position[2] - margin) {
                if (bonus != 0) {
                    recordHit(unitIndex);
                    counterAttack = true;
                }
            } else if (attacker.side == 0) {
                moveAndMark(attacker, defender, steps);
                return true;
            } else if (chance > roll) {
                moveAndMark(attacker, defender, steps);
                return true;
            } else if (bonus != 0 && bonus >= TournamentCanvas.randomInt(100)) {
                counterAttack = true;
            }
        } else if (defender.side == 2) {
            if (attacker.position[0] < defender.position[0] - margin) {
                if (bonus != 0) {
                    recordHit(unitIndex);
                    counterAttack = true;
                }
            } else if (attacker.side == 3) {
                moveAndMark(attacker, defender, steps);
                return true;
            } else if (chance > roll) {
                moveAndMark(attacker, defender, steps);
                return true;
            } else if (bonus != 0 && bonus >= TournamentCanvas.randomInt(100)) {
                counterAttack = true;
            }
        } else if (attacker.position[0] < defender.position[0] - margin) {
            if (bonus != 0) {
                recordHit(unitIndex);
                counterAttack = true;
            }
        } else if (attacker.side == 2) {
            moveAndMark(attacker, defender, steps);
            return true;
        } else if (chance > roll) {
            moveAndMark(attacker, defender, steps);
            return true;
        } else if (bonus != 0 && bonus >= TournamentCanvas.randomInt(100)) {
            counterAttack = true;
        }

        // counterAttack is a field and is never cleared in this method. A flag left over from an
        // earlier call therefore also marks the defender and re-pairs the selection here.
        if (counterAttack) {
            defender.setState((byte) 26);
            defender.hitCount++;
            setSelectedPair(unitIndex, cursor.selectedIndex);
        }

        return false;
    }

}
