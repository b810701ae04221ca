package unnamed;

import java.util.Vector;

/**
 * {@code 战斗阶段屏幕类} <br><br>
 * 
 * {@code 将棋盘、棋子、聚焦光标以及控制器整合} <br>
 */
public final class BattleScreen extends BaseScreen {

    // .棋盘尺寸
    public static final int[] boardSize = {10200, 15400};
    public static final int[] cellSize = {2600, 844};
    public static final int[] BOX_SIZE = {5600, 2380};
    // .开局时双方车辆的配置坐标 {x 候选值, z 候选值}
    private final int[][] spawnAreas = {{boardSize[0] / 2, boardSize[0] / 2 + 300}, {boardSize[1] / 2, boardSize[1] / 2 + 100}};
    private final int[] anchorPoints = {boardSize[0] *15/20, boardSize[1] * 6/20};
    
    public static final int[] ANIMATION_DELAYS = {1200, 500, 180};
    /**
     * 180 × 2 = 360.
     */
    private static final int DOUBLE_TIMING = ANIMATION_DELAYS[2] * 2;

    /**
     * Lane 0 sits at z 15150 and lane 1 at z 250, both at x 5100.
     */
    private final int[][] exitPoints = {{boardSize[0] / 2, 0, boardSize[1] - 250}, {boardSize[0] / 2, 0, 250}};

    private int frameCounter2 = 0;

    private BoardRenderer actionTimer;

    /* 棋子数组 */
    public Unit units[] = new Unit[20];
    private Button buttons[] = new Button[2];
    /* .光标 */
    public Cursor cursor;
    // .车辆按位置编号排序的顺序
    public int carOrder[] = new int[10 + 10];
    /* 控制器 */
    public Controller controller;

    private BandRenderer background;
    private int phase;
    private int focusIndex;
    private int[] fadeSpeed;
    private final byte[] animBytes;
    private int activeIndex;
    private boolean ballFree;
    private int[] pairIndices;
    private int activeUnit2;
    public int anchorIndex;
    private boolean blocked;
    private int attackCount;
    private boolean jumpPending;
    private boolean bonusReady;
    private int actionCount;
    private boolean boostActive;
    private boolean paused2;
    private boolean capturing;
    private int lastPassIndex;
    private boolean escorting;
    private boolean active2;
    private boolean active3;
    private int aimedIndex;
    private int anchorCycle;
    private boolean aiTurn;
    private boolean counterAttack;
    private boolean applyDifficulty;
    private boolean applyBonusMode;
    private int pendingPass;
    private int animFrame;
    private boolean roundStarted;
    public byte attackStance;
    /* 屏幕外目标指示箭头 {x, y, 方向(-1 为不显示)} */
    private int[][] arrowSlots;
    /**
     * A percentage: updateIndicators multiplies by it and divides by 100.
     */
    private int scale;

    /* 布置一轮开始时双方车辆的站位，返回第二辆车的索引 */
    public final int layoutRound(byte mode) {
        byte[] slots = new byte[2];

        if (mode == 0) {
            slots[1] = 0;
        } else {
            slots[1] = 10;
        }
        for (int side = 1; side >= 0; side--) {
            // Side 1 searches 0–9 (mode 0) or 10–19 (mode 1) for the first enabled unit and writes
            // its index plus one into slots[0]. Side 0 then starts there and may run up to ten
            // places on. Example: in mode 0 with units 0 and 1 disabled, side 1 picks 2, and side
            // 0 starts at 3 and picks the next enabled one.
            for (int slot = slots[side]; slot < Math.max(mode == 0 ? 10 : 20, slots[side] + 10); slot++) {
                if (!units[slot].disabled) {
                    slots[0] = (byte) (slot + 1);
                    slots[side] = (byte) slot;
                    break;
                }
            }
        }

        for (int i = 0; i < units.length; i++) {
            units[i].reset();
        }
        resetState();
        // Sorting happens before the spawn coordinates are written, and the order is not rebuilt
        // afterwards.
        sortVehicles();

        // Both units share one z: 7800 in mode 0 and 7700 otherwise. The first unit gets x 5100
        // and the second x 5400; y is left as it was.
        if (mode == 0) {
            units[slots[0]].setCoordinate(0, spawnAreas[0][0]);
            units[slots[0]].setCoordinate(1, units[slots[0]].position[1]);
            units[slots[0]].setCoordinate(2, spawnAreas[1][1]);
            units[slots[1]].setCoordinate(0, spawnAreas[0][1]);
            units[slots[1]].setCoordinate(1, units[slots[1]].position[1]);
            units[slots[1]].setCoordinate(2, spawnAreas[1][1]);
        } else {
            units[slots[0]].setCoordinate(0, spawnAreas[0][0]);
            units[slots[0]].setCoordinate(1, units[slots[0]].position[1]);
            units[slots[0]].setCoordinate(2, spawnAreas[1][0]);
            units[slots[1]].setCoordinate(0, spawnAreas[0][1]);
            units[slots[1]].setCoordinate(1, units[slots[1]].position[1]);
            units[slots[1]].setCoordinate(2, spawnAreas[1][0]);
        }

        for (int side = 0; side < 2; side++) {
            buttons[side].setState((byte) 0);
            buttons[side].setPosition(exitPoints[side]);
        }

        // The returned unit gets state 10, which selectVehicle reads to set its third argument.
        units[slots[1]].setState((byte) 10);
        cursor.mode = 6;
        cursor.moveTo(units[slots[0]].position, units[slots[0]].direction, units[slots[0]].getState());
        cursor.selected = slots[0];
        cursor.team = mode;
        roundStarted = false;
        return slots[1];
    }

    public final void selectVehicle(int index) {// 选择要操作的车辆
        cursor.select(units[index], index, units[index].getState() == 10, false);
        ballFree = false;
        ballFree = false;
    }

    public final void startRound(byte round) {
        selectVehicle(layoutRound(round));
        syncCars();
    }

    public final void resetVehicles() {
        for (int i = 0; i < units.length; i++) {
            units[i].reset();
        }
        sortVehicles();
        resetState();
    }

    /* 按 z 坐标对车辆顺序做冒泡排序，并同步每辆车记录的排序位置 */
    public final void sortVehicles() {
        // Only swapped units get orderIndex written, so carOrder and every orderIndex must already
        // agree before this runs. The order is ascending z, and units with equal z are never
        // swapped.
        for (int pass = 1; pass < carOrder.length; pass++) {
            for (int j = 0; j < carOrder.length - pass; j++) {
                if (units[carOrder[j]].position[2] > units[carOrder[j + 1]].position[2]) {
                    units[carOrder[j]].orderIndex = j + 1;
                    units[carOrder[j + 1]].orderIndex = j;

                    int temp = carOrder[j + 1];
                    carOrder[j + 1] = carOrder[j];
                    carOrder[j] = temp;
                }
            }
        }
    }

    private void commitMove(int team, int spawn) {
        // Team 1 starts at index 10 and team 0 scans all twenty; both filter by team.
        int first = team == 0 ? 0 : 10;
        int chosen = spawn;
        if (spawn == -1) {
            // 未指定车辆时，从符合条件的车辆中随机挑选一辆
            Vector candidates = new Vector();
            for (; first < units.length; first++) {
                if (units[first].team == team) {
                    if (buttons[team].mode == 12) {
                        if (units[first].status == 0) {
                            candidates.addElement(new Integer(first));
                        }
                    } else if (buttons[team].mode == 11) {
                        if ((units[first].status == 2 || units[first].status == 1) && !units[first].disabled) {
                            candidates.addElement(new Integer(first));
                        }
                    }
                }
            }
            // At least one candidate must exist, because elementAt on an empty Vector throws. Mode
            // 12 takes status-0 units of the team, and mode 11 takes enabled units with status 1
            // or 2. Any other mode leaves the list empty.
            chosen = ((Integer) candidates.elementAt(TournamentCanvas.randomInt(candidates.size()))).intValue();
            candidates.removeAllElements();
        }
        
        // The lane opposite cursor.side is marked pressed and supplies the x the unit is placed
        // at.
        buttons[cursor.side == 0 ? 1 : 0].pressed = true;
        cursor.mode = 7;
        cursor.team = units[chosen].team;

        if (active3) {
            positionUnit(chosen, cursor.attackDirection, buttons[cursor.side == 0 ? 1 : 0].position[0], false);
        } else {
            positionUnit(chosen, cursor.attackDirection, buttons[cursor.side == 0 ? 1 : 0].position[0], true);
        }

        boolean movable = isMovable(cursor.side == 0 ? 1 : 0, units[chosen].getState(), chosen, true);
        cursor.select(units[chosen], chosen, units[chosen].getState() == 10, movable);
        controller.setState((byte) 11);
        setTurnState((byte) 3, false);
    }

    
    private void rotateAnchor() {
        // Cycles 0, 1, 2 and back.
        anchorCycle = (anchorCycle + 1) % 3;
        anchorIndex = findTarget(0, cursor.attackDirection, 0, anchorCycle);
        aimedIndex = anchorIndex;
    }

    private void updateDirection(Unit unit, int otherIndex, int side, int pass) {
        // The unit faces 2 when it has the larger x of the two, else 3. In the first case neither
        // unit may be the selected one, and a unit never turns toward itself. Otherwise only a
        // unit on the cursor's team turns, with the attack animation, toward the selected unit.
        if (carOrder[unit.orderIndex] != cursor.selected && carOrder[otherIndex] != cursor.selected && carOrder[unit.orderIndex] != carOrder[otherIndex]) {
            if (cursor.team == unit.team) {
                unit.playAnimation(unit.attackAnimation, unit.position[0] > units[carOrder[otherIndex]].position[0] ? (byte) 2 : (byte) 3);
            } else {
                unit.playAnimation(unit.defendAnimation, unit.position[0] > units[carOrder[otherIndex]].position[0] ? (byte) 2 : (byte) 3);
            }
        } else if (cursor.selected == carOrder[otherIndex] && cursor.team == unit.team && carOrder[unit.orderIndex] != carOrder[otherIndex]) {
            unit.playAnimation(unit.attackAnimation, unit.position[0] > units[carOrder[otherIndex]].position[0] ? (byte) 2 : (byte) 3);
        }

    }

    private boolean resolveOverlap(Unit unit, int otherIndex, int side, int pass) {
        boolean o = false;
        if (cursor.selected != -1) {
            int justReason = 0;
            // With a selection, facing is skipped only when this unit overlaps the selected one
            // and is locked.
            if (overlaps(unit.extent, units[cursor.selected].extent, unit.position, units[cursor.selected].position)) {
                if (!unit.locked) {
                    justReason = 1;
                }
            } else {
                justReason = 1;
            }
            if (justReason == 1) {
                updateDirection(unit, otherIndex, side, pass);
            }
        } else {
            updateDirection(unit, otherIndex, side, pass);
        }
        unit.markCollision(side, true);
        if (cursor.holding) {
            if (carOrder[otherIndex] == cursor.selected) {
                // The holder is challenged only when it is the other unit, except for team 1 when
                // pass equals focusIndex.
                if (cursor.team != 1 || focusIndex != pass) {
                    maybeChallenge(unit, units[carOrder[otherIndex]], carOrder[unit.orderIndex], pass);
                }
            }
        }
        return true;
    }

    private boolean checkAhead(boolean found, Unit unit, int pass) {
        int m = unit.orderIndex + 1;
        int[] c = new int[]{unit.position[0], unit.position[1], unit.nextPosition[2]};
        for (; m < carOrder.length; m++) {
            if (units[carOrder[m]].isActive()) {
                // carOrder is sorted by ascending z, so once the z gap reaches both half-lengths
                // together no later unit can overlap, and the scan stops. Inactive units are
                // skipped without ending it. The probe uses the next z but the current x.
                if (units[carOrder[m]].position[2] - unit.nextPosition[2] >= unit.extent[1] + units[carOrder[m]].extent[1]) {
                    break;
                } else if (overlaps(unit.extent, units[carOrder[m]].extent, c, units[carOrder[m]].position)) {
                    found = found || resolveOverlap(unit, m, 1, pass);
                    break;
                }
            }
        }
        return found;
    }

    private boolean checkBehind(boolean found, Unit unit, int pass) {
        int k = unit.orderIndex - 1;
        int[] c = new int[]{unit.position[0], unit.position[1], unit.nextPosition[2]};
        for (; k >= 0; k--) {
            if (units[carOrder[k]].isActive()) {
                // Same cutoff as checkAhead, scanning toward lower z.
                if (unit.nextPosition[2] - units[carOrder[k]].position[2] >= unit.extent[1] + units[carOrder[k]].extent[1]) {
                    break;
                } else if (overlaps(unit.extent, units[carOrder[k]].extent, c, units[carOrder[k]].position)) {
                    found = found || resolveOverlap(unit, k, 0, pass);
                    break;
                }
            }
        }
        return found;
    }

    private boolean checkNeighbours(Unit unit, int pass) {
        boolean found = false;
        
        int k = unit.orderIndex - 1;
        int[] c = new int[3];

        // With neither the x nor the z flag set, the probe moves on both axes. Otherwise only x
        // advances and z stays at the current position.
        if (!unit.moveFlags[0] && !unit.moveFlags[1]) {
            c[0] = unit.nextPosition[0];
            c[1] = unit.position[1];
            c[2] = unit.nextPosition[2];
        } else {
            c[0] = unit.nextPosition[0];
            c[1] = unit.position[1];
            c[2] = unit.position[2];
        }

        if (unit.direction != 1) {
            for (; k >= 0; k--) {
                if (units[carOrder[k]].isActive()) {
                    if (unit.nextPosition[2] - units[carOrder[k]].position[2] >= unit.extent[1] + units[carOrder[k]].extent[1]) {
                        break;
                    } else if (overlaps(unit.extent, units[carOrder[k]].extent, c, units[carOrder[k]].position)) {
                        found = resolveOverlap(unit, k, 2, pass);
                        break;
                    }
                }
            }
        }

        if (unit.direction != 0) {
            // The ahead scan runs only if the behind scan found nothing.
            if (!found) {
                for (int m = unit.orderIndex + 1; m < carOrder.length; m++) {
                    if (units[carOrder[m]].isActive()) {
                        if (units[carOrder[m]].position[2] - unit.nextPosition[2] >= unit.extent[1] + units[carOrder[m]].extent[1]) {
                            break;
                        } else if (overlaps(unit.extent, units[carOrder[m]].extent, c, units[carOrder[m]].position)) {
                            found = found || resolveOverlap(unit, m, 2, pass);
                            break;
                        }
                    }
                }
            }
        }
        return found;
    }

    public final void stepAnimation() {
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
                units[i].walk(cursor.attackDirection, 50);
            }
            animFrame++;
        } else {
            animFrame = 0;
            // Stances 4 and 5 also count a turn; every other stance goes to state 30 without one.
            if (attackStance == 4) {
                controller.setState((byte) 42);
                incrementTurnCount();
            } else if (attackStance == 5) {
                controller.setState((byte) 43);
                incrementTurnCount();
            } else {
                controller.setState((byte) 30);
            }
        }
    }

    
    private void moveVehicle(Unit unit, boolean skip, boolean caught, int ballPass) {
        if (skip) {
            boolean collisionFound = false;
            if (unit.isActive()) {
                if (unit.direction == 0) {
                    // Each search runs only while collisionFound is still false, and
                    // resolveOverlap always returns true. So after the first hit the remaining
                    // searches are skipped, and at most one overlap per move gets its facing,
                    // collision mark and challenge.
                    collisionFound = collisionFound || checkBehind(collisionFound, unit, ballPass);
                } else if (unit.direction == 1) {
                    collisionFound = collisionFound || checkAhead(collisionFound, unit, ballPass);
                }
                collisionFound = collisionFound || checkNeighbours(unit, ballPass);
            }
            
            if (collisionFound && carOrder[unit.orderIndex] == activeIndex && cursor.holding && cursor.selected != -1) {
                unit.follow(units[cursor.selected].position, units[cursor.selected].direction, units[cursor.selected].extent);
            }

            
            boolean[] finished = {true, true, true};
            // c is the unit's own nextPosition array, so the clamps below rewrite where the unit
            // will move.
            int[] c = unit.nextPosition;

            // While this unit is the pass target and has caught it, no clamping applies. Once its
            // next position is inside x 151–10049 and z 1–15399, the pass state is cleared, and
            // attackCount -1 stops this branch from matching again.
            if (ballPass == attackCount && caught) {
                if (c[0] > 150 && c[0] < boardSize[0] - 150) {
                    if (c[2] > 0 && c[2] < boardSize[1]) {
                        boostActive = false;
                        paused2 = false;
                        blocked = false;
                        attackCount = -1;
                    }
                }
            } else if (!escorting && (cursor.selected != focusIndex || cursor.selected == -1)) {
                // 将车辆限制在棋盘范围内
                if (c[2] < getTopLimit(unit.direction)) {
                    finished[2] = false;
                    unit.halt();
                    c[2] = getTopLimit(unit.direction);
                } else if (c[2] > getBottomLimit(unit.direction)) {
                    finished[2] = false;
                    unit.halt();
                    c[2] = getBottomLimit(unit.direction);
                }
                if (c[0] < -Cursor.directionOffsets[unit.direction][0]) {
                    finished[0] = false;
                    unit.halt();
                    c[0] = -Cursor.directionOffsets[unit.direction][0];
                } else if (c[0] > boardSize[0] - Cursor.directionOffsets[unit.direction][0]) {
                    finished[0] = false;
                    unit.halt();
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
                        reorderVehicle(unit.orderIndex, unit.direction);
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
                if (finished[0] && finished[1] && finished[2]) {
                    unit.applyMove();
                    // Only directions 0 and 1 re-sort (see reorderVehicle); any other direction
                    // leaves carOrder as it is.
                    reorderVehicle(unit.orderIndex, unit.direction);
                } else {
                    unit.setMoveFlags(finished[0], finished[1], finished[2]);
                    reorderVehicle(unit.orderIndex, unit.direction);
                }
            }
            
        } else {
            if (cursor.mode == 6) {
                if (cursor.selected != -1) {
                    if (cursor.selected != ballPass) {
                        if (overlaps(unit.extent, units[cursor.selected].extent, unit.position, units[cursor.selected].position) && units[cursor.selected].isActive()) {
                            if (resolveOverlap(unit, units[cursor.selected].orderIndex, 2, ballPass) && cursor.holding) {
                                unit.follow(units[cursor.selected].position, units[cursor.selected].direction, units[cursor.selected].extent);
                            }
                        }
                    }
                }
            }
            unit.setMoveFlags(false, false, false);
        }
    }

    /**
     * team is ignored, so both sides get 844.
     */
    private int getMarginBottom(byte team) {
        return cellSize[1];
    }

    /**
     * team is ignored, so both sides get 15400 − 844 = 14556.
     */
    private int getSpan(byte team) {
        return boardSize[1] - cellSize[1];
    }

    /**
     * The bounds shift by the direction's offset, so z ranges from -offset to 15400 - offset.
     */
    private int getTopLimit(byte direction) {
        return -Cursor.directionOffsets[direction][2];
    }

    private int getBottomLimit(byte direction) {
        return boardSize[1] - Cursor.directionOffsets[direction][2];
    }

    private void startCapture(Unit unit, Unit other, int capture) {
        this.capturing = true;
        this.applyBonusMode = true;
        resetTimers();

        if (other.team == 0) {
            this.focusIndex = -1;
            this.jumpPending = true;
        }
        // The previous selection is kept in pendingPass before the capturing unit takes it over.
        pendingPass = cursor.selected;
        cursor.selected = (byte) carOrder[unit.orderIndex];
        
        cursor.team = unit.team;
        
        unit.takeOver(other.position, other.heading);
        
        other.holdTime = 0;
        
        other.setState((byte) 0);
        other.clearAction();
        this.counterAttack = false;
        this.applyDifficulty = false;
        this.activeIndex = capture;
        this.ballFree = false;
        this.ballFree = false;
        cursor.holding = false;
        // takeOver moves the unit, so the order is rebuilt before anything reads carOrder.
        sortVehicles();
        // pairIndices are set and cleared together; only the first is tested.
        if (this.pairIndices[0] != -1) {
            units[this.pairIndices[0]].setState((byte) 0);
            units[this.pairIndices[1]].setState((byte) 0);
            this.pairIndices[1] = -1;
            this.pairIndices[0] = -1;
        }
    }

    private void maybeChallenge(Unit unit, Unit other, int id1, int id2) {
        // A challenge needs opposite teams and the other unit's state outside 5–12. This unit must
        // also lie on the side the other faces: greater z for direction 1, smaller z for 0,
        // greater x for 2, smaller x for 3.
        if (unit.team != other.team && (other.getState() < 5 || other.getState() > 12) && (other.direction == 1 && unit.position[2] > other.position[2]
                || other.direction == 0 && unit.position[2] < other.position[2] || other.direction == 2 && unit.position[0] > other.position[0]
                || other.direction == 3 && unit.position[0] < other.position[0])) {
            
            int distance = cursor.distanceSquared(unit.position, other.position);

            if (id2 != focusIndex) {
                if (!aiTurn && cursor.mode != 7) {
                    // 122500 is 350 squared, so this is a 350-unit radius. State 22 and
                    // lastPassIndex are set whether or not tryCapture succeeds, and capturing
                    // takes its result.
                    if (distance <= 122500) {
                        this.capturing = tryCapture(unit, other, id1, id2, false);
                        unit.setState((byte) 22);
                        lastPassIndex = id2;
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
    private void reorderVehicle(int id, byte dir) {
        int i = id;
        // Direction 0 bubbles the unit toward lower indices while its z is smaller than its
        // neighbour's, and direction 1 toward higher. Other directions return without a change.
        if (dir == 0) {
            boolean done;
            do {
                done = false;
                if (i > 0 && units[carOrder[i]].position[2] < units[carOrder[i - 1]].position[2]) {
                    units[carOrder[i]].orderIndex = i - 1;
                    units[carOrder[i - 1]].orderIndex = i;
                    int temp = carOrder[i - 1];
                    carOrder[i - 1] = carOrder[i];
                    carOrder[i] = temp;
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
                if (i < carOrder.length - 1 && units[carOrder[i]].position[2] > units[carOrder[i + 1]].position[2]) {
                    units[carOrder[i]].orderIndex = i + 1;
                    units[carOrder[i + 1]].orderIndex = i;
                    int temp = carOrder[i + 1];
                    carOrder[i + 1] = carOrder[i];
                    carOrder[i] = temp;
                    i++;
                    done = true;
                }
            } while (done);
        }
    }

    
    public final Button getLane(int i) {
        return buttons[i];
    }

    
    public final Viewport getViewport() {
        return actionTimer.viewport;
    }

    /**
     * .重置设置
     */
    public final void resetTimer() {
        phase = 0;
    }

    
    /* 计算指向屏幕外目标的箭头位置与方向 */
    public final void updateIndicators() {
        int targetVehicle = anchorIndex;
        int[][] unitLoc = new int[2][];
        int pass;
        
        if (controller.state != 20 && controller.state != 28) {
            if (controller.state == 21 || controller.state == 42 || controller.state == 43) {
                if (getSelectedSecondUnit().team == 0) {
                    pass = getSelectedSecond();
                } else {
                    pass = 20;
                }
            } else if (controller.state == 14 && bonusReady) {
                pass = 20;
            } else {
                pass = focusIndex;
            }
        } else if (getSelectedSecondUnit().team == 0) {
            pass = getSelectedSecond();
        } else
            pass = -1;
        // Indices 0–19 name units and 20–21 name lanes, with 20 being buttons[0]. Anything else
        // leaves the point null and hides that arrow.
        if (pass >= 0 && pass <= 19) {
            unitLoc[0] = units[pass].position;
        } else if (pass >= 20 && pass <= 21) {
            unitLoc[0] = buttons[pass - 20].position;
        }
        
        actionTimer.sourcePoint = unitLoc[0];
        
        if (controller.state == 20 || controller.state == 28 || ((controller.state == 35) || (controller.state == 14))) {
            targetVehicle = aimedIndex;
        }
        // A target is only shown while cursor.team is 0.
        if (cursor.team == 0) {
            if (targetVehicle >= 0 && targetVehicle <= 19) {
                unitLoc[1] = units[targetVehicle].position;
            } else if (targetVehicle >= 20 && targetVehicle <= 21) {
                unitLoc[1] = buttons[targetVehicle - 20].position;
            }
        }
        actionTimer.targetPoint = unitLoc[1];

        int[] viewportRect = getViewport().position;
        for (int slot = 0; slot < unitLoc.length; slot++) {
            if (unitLoc[slot] == null) {
                arrowSlots[slot][2] = -1;
            } else {
                int[] n = {unitLoc[slot][0] - viewportRect[0], unitLoc[slot][2] - viewportRect[2]};
                if ((n[0] * n[0] + n[1] * n[1]) < 0) {
                    arrowSlots[slot][2] = -1;
                } else {
                    // The dominant axis picks the screen edge: up (0) or down (1) when z
                    // dominates, left (3) or right (2) when x does, and equal magnitudes hide the
                    // arrow. Only the coordinate along that edge is written; the other keeps its
                    // previous value. Example: on a 240x320 canvas with scale 100 and offset (100,
                    // -400), the direction is 0 and x = 120 + 100*160/400 = 160.
                    if (Math.abs(n[0]) < Math.abs(n[1])) {
                        if (n[1] < 0) {
                            arrowSlots[slot][2] = 0;
                        } else {
                            arrowSlots[slot][2] = 1;
                        }
                        arrowSlots[slot][0] = super.canvas.getWidth() / 2 + n[0] * (super.canvas.getHeight() / 2) / Math.abs((n[1]) * scale / 100);
                    } else if (Math.abs(n[0]) > Math.abs(n[1])) {
                        if (n[0] < 0) {
                            arrowSlots[slot][2] = 3;
                        } else {
                            arrowSlots[slot][2] = 2;
                        }
                        arrowSlots[slot][1] = super.canvas.getHeight() / 2 + n[1] * (super.canvas.getWidth()
                                 / 2) / Math.abs(n[0] * scale / 100);
                    } else {
                        arrowSlots[slot][2] = -1;
                    }
                }
            }
        }
    }
}
