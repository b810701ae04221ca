package unnamed;

import javax.microedition.lcdui.Display;

public final class BattleScreen extends BaseScreen {

    public Unit[] units = new Unit[20]; // army
    private BoardRenderer actionTimer;
    private BandRenderer background;
    private Button[] buttons = new Button[2];
    public Controller controller;
    private int phase;
    private String[] labels;
    public Cursor cursor;
    public Camera camera;
    private boolean paused;
    public int activeUnit;
    private int focusIndex;
    private int nearCount;
    private final int[] slotValues;
    private boolean ballFree;
    private boolean cursorFree;
    private boolean idle;
    private boolean buttonMatched;
    private boolean keyHeld;
    private int aimedIndex;
    private boolean hasSelection;
    private boolean pendingDeselect;
    private int bestIndex;
    private boolean moveQueued;
    private boolean roundEnded;
    private boolean boardActive;
    private boolean aiMode;
    private boolean cutscene;
    private int cutsceneTicks;
    private int distanceRatio;
    private boolean replayRequested;
    private boolean turnLocked;
    private final int fieldLength;
    private boolean tutorialShown;
    private boolean demoMode;
    private boolean gameOver;
    private int bonusTimer;
    private int penaltyCount;
    private boolean canRecall;
    private boolean canHeal;
    private void selectNearestUnit() {
        int ii = Integer.MAX_VALUE;
        int[] v = {0,0,0};
        // Cursor states 6 and 7 measure from the cursor, and other states from the origin. Only
        // indices 0-9 other than lastSelected count, and focusIndex is kept when none qualifies.
        if (cursor.state==7 || cursor.state==6) {
            v = cursor.position;
        }
        for (int i = 0; i < 10; ++i) {
            if (!units[i].inactive) {
                if (this.lastSelected != i) {
                    int t = cursor.distanceSq(v, units[i].position);
                    if (t - ii < 0) {
                        ii = t;
                        this.focusIndex = i;
                    }
                }
            }
        }
    }
    // Checked every 10th frame while a unit holds the cursor
    private boolean shouldRetreat() { 
        if (BattleScreen.frameCounter % 10 == 0) { 
            if (this.focusIndex != -1 
                    && cursor.state == 6) {
                    
                // Operator precedence makes this "the holder is at least 750 ahead of the focus
                // unit on axis 2" or "team 1 owns the cursor and the sideways gap is at least
                // 750". The sideways test never applies while team 0 owns the cursor.
                if(units[cursor.holder].position[2] - units[focusIndex].position[2] >= 750 || cursor.ownerTeam == 1 && Math.abs(units[cursor.holder].position[0] - units[focusIndex].position[0] ) >= 750) {
                    return true;
                }
            } 
        }
        return false;
    }
    public static int activeSlot = -1;
    public static final int[] boardSize = {10200, 15400},
        cellSize = {2600, 844},
        BOX_SIZE = {5600,2380},
        ANIMATION_DELAYS = {1200,500, 180};
    /**
     * 2 * 180 = 360.
     */
    private static final int DOUBLE_TIMING = 2 * ANIMATION_DELAYS[2];
    private final int[] actionBytes;
    private int scaleFactor;
    private int[] goalkeeperIndex;
    private int activeUnit2;
    private int activeIndex;
    public int dragIndex;
    private int animStep;
    private int attackCount;
    private int attackPhase;
    private boolean bonusFlag;
    private int attackChance;
    private boolean capturing;
    private int defendChance;
    private int lastPassIndex;
    public int anchorIndex;
    private int activeUnitIndex;
    private int anchorCycle;
    private boolean escorting;
    private int[] escortPair;
    private long startTime;
    public byte actionCost;
    private byte lastTarget;
    private byte facing;
    private boolean attackFlag;
    private boolean jumpPending;
    private boolean bonusReady;
    private int actionCount;
    private int charge;
    private boolean paused2;
    private boolean paused3;
    private int frameCounter2 = 0;
    private boolean disabled;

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
        int minDist = BattleScreen.boardSize[1]*BattleScreen.boardSize[1], bestSlot = -1;      
        int i=0;
        for (; i<units.length; ++i) {
            if (!units[i].inactive && units[i].team == team) {
                int dist = cursor.distanceSq(units[i].position, pos);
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
            Display.getDisplay(((BaseCanvas) super.canvas).midlet).vibrate(500); 
        }
    }
    public static int frameCounter = 0;
    
    private void staggerUnits() {
        int[] f = {0,5000,20000};
        // Units 1-19 are lined up at x 0, y 5000, and z 21000 to 39000 in steps of 1000. f[2]
        // grows before each call, and unit 0 is left where it is.
        for (int i = 1; i < 20; ++i) {        
            f[2] +=1000;
            units[i].setPosition(f);
        }
    }
    private int lastSelected;
    private boolean switchFormation;
    public final void update() {
        cursorFree = cursor.isFree();
        if (!this.paused && controller.state != 41) { 
            if (!this.cutscene) {
                if (controller.state == 38) {
                    this.tickPhase();                
                }
                if (controller.state == 1) { 
                    this.showBanner(null, super.footerLabel);
                } else if (controller.state == 11) {
                    this.showBanner(TournamentCanvas.headerLabel, null);
                } else if  (!(controller.state == 38 || controller.state == 39 || controller.state == 37 || controller.state == 40)) {
                    this.showBanner(TournamentCanvas.headerLabel, super.footerLabel);
                }
                if (controller.state == 14) {
                    if (this.bonusReady) {
                        ++this.actionCount;
                        if (this.actionCount > 100) {
                            this.actionCount = 0;
                            // With bonusReady set, a -5 press and release is injected every 101
                            // frames.
                            this.handleKeyPress(new int[] {-5});
                            this.handleKeyRelease(new int[] {-5});
                        }
                    } else if (this.actionCount < 2) {
                        ++this.actionCount;
                    } else { 
                        // Both outcomes commit the move toward the button opposite cursor.side.
                        // buttonMatched records whether that button had reached state 12 after the
                        // two-frame wait.
                        Button btn = this.buttons[cursor.side == 0 ? 1 : 0];
                        if (btn.state == 12) { 
                            this.actionCount = 0;
                            buttonMatched = true;
                            commitMove(cursor.side == 0 ? 1 : 0, -1);
                            this.playSound((byte) 3, false);
                            cursor.setActive(false);
                            this.buttons[0].reset();
                            this.buttons[1].reset();
                            this.dragIndex = -1;
                        } else if (this.actionCount < 2) {
                            ++this.actionCount;
                        } else {
                            this.actionCount = 0;
                            buttonMatched = false;
                            this.commitMove(cursor.side == 0 ? 1 : 0, -1);
                            this.buttons[0].reset();
                            this.buttons[1].reset();
                            this.playSound((byte) 3, false);
                            cursor.setActive(false);
                            this.dragIndex = -1;
                        }
                    }
                }
                if (controller.state == 11) {
                    if (cursor.state == 6) {
                        cursor.ownerTeam = units[cursor.holder].team;
                    }
                    // A held unit is released at once when its waitTicks is 0, and otherwise after
                    // counting up to 9. While it is in any of the listed states it stays held
                    // without counting.
                    if (this.activeUnit2 != -1 && units[this.activeUnit2].getState() != 26 && units[this.activeUnit2].getState() != 22 && units[this.activeUnit2].getState() != 29&& units[this.activeUnit2].getState() != 3 && units[this.activeUnit2].getState() != 4 && units[this.activeUnit2].getState() != 19){
                        if (units[this.activeUnit2].waitTicks != 0 && units[this.activeUnit2].waitTicks <= 8) {
                            units[this.activeUnit2].waitTicks = units[this.activeUnit2].waitTicks + 1;
                        } else {
                            units[this.activeUnit2].waitTicks = 0;
                            units[this.activeUnit2].setState((byte)0);
                            this.activeUnit2 = -1;
                        }
                    }
                    if (cursor.ownerTeam == 0 && cursor.state == 6) {
                        // Holding the key for 350 ms or more switches from the {3,1} scan to the
                        // {1,2} scan. idle is true only when neither scan reports a result.
                        if (this.keyHeld && System.currentTimeMillis() - this.startTime >= 350) {
                            pendingDeselect = scanInput(false, new int[] {1,2}, false);
                            hasSelection = false;    
                        } else {
                            hasSelection = scanInput(true, new int[] {3,1}, false);
                        }
                        if (pendingDeselect || hasSelection) {
                            this.idle = false;                        
                        } else {
                            this.idle = true;
                        }                        
                    } else if (cursor.ownerTeam == -1 && cursor.state == 7) {
                        this.idle = true;
                        this.capturing=false;
                        this.lastPassIndex = -1;
                    } else if (!this.idle) {
                        this.idle = true;
                    }                    
                    if (cursor.state == 2) {
                        // The hit box is twice unit 0's width, so each half-width test compares
                        // against units[0].size[0]. The height limit multiplies before dividing,
                        // so a height of 100 gives 80.
                        int u = units[0].size[0] * 2;
                        for (int i=0; i<20; ++i) {
                            if (i != activeUnitIndex) {
                                if (units[i].getState()!=3 && units[i].getState() != 4 && units[i].getState() != 19 && units[i].getState() != 28) {
                                    if (Math.abs(cursor.position[0] - units[i].position[0])<=u/2 && cursor.position[1] <= units[i].size[1] * 4 / 5 && Math.abs(cursor.position[2] - units[i].position[2])<=u/2) {
                                        this.buttons[0].reset();
                                        this.buttons[1].reset();   
                                        resetTimers();
                                        if (units[activeUnitIndex].kind == 1) {
                                            beginMove(true, (byte) 1, 350, true);
                                            units[activeUnitIndex].setState((byte) 0);
                                        } else {
                                            beginMove(true, (byte) 0, 350, true);
                                            units[activeUnitIndex].setState((byte) 0);
                                        }
                                        // Only the first unit hit is handled. The break stops the
                                        // scan once the active unit has been handed over to
                                        // activeUnit2.
                                        activeUnitIndex = this.activeUnit2;
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    if (cursor.isFree()) {
                        resetRound();
                        refreshSelection();
                    }
                    if (cursor.state == 7) { 
                        int d = Integer.MAX_VALUE, i;
                        for (i = 0; i < 20; ++i) {
                            if (!units[i].inactive) {                                                       
                                int t = cursor.distanceSq(units[i].position, cursor.position);
                                if (i!= attackCount) {
                                    // The running minimum restarts at index 10, so indices 0-9 and
                                    // 10-19 each get their own nearest unit, kept in
                                    // goalkeeperIndex[0] and goalkeeperIndex[1].
                                    if (i == 10) d = Integer.MAX_VALUE;
                                    if ((t-d)<0) {
                                        if (i<10) {
                                            this.goalkeeperIndex[0] = i;
                                        } else  if (i != this.activeUnit2 && i != this.activeUnitIndex){                                    
                                            this.goalkeeperIndex[1] = i;
                                            units[goalkeeperIndex[1]].waitTicks = 0;
                                        }
                                        d = t;
                                    }
                                    // A pickup needs the cursor within 150 of the unit (22500
                                    // squared) and at a height of 50 or lower. nearCount is
                                    // cleared only on a pickup, so from the third near contact on,
                                    // waitTicks is forced to 0 and the pickup cannot be delayed
                                    // further.
                                    if (t<=150*150 && units[i].getState() != 9 && units[i].getState() 
                                            != 10 && units[i].getState() != 17 && cursor.position[1] <= 50) {
                                        this.nearCount++;
                                        if (this.nearCount>2) {
                                            units[i].waitTicks = 0;
                                        }
                                        if (units[i].waitTicks == 0) {
                                            // On a pickup every unit heads back to home and state
                                            // 26 is cleared before the new holder is set. The
                                            // break ends the scan, so only one unit takes the
                                            // cursor per frame.
                                            for (int k=0; k<20; ++k) {
                                                units[k].setTarget(units[k].home);
                                                if (units[k].getState() == 26) {
                                                    units[k].setState((byte) 0);
                                                }
                                            }
                                            this.nearCount = 0;
                                            cursor.holder = (byte)i;                                            
                                            cursor.ownerTeam = units[i].team;
                                            cursor.state = 6;                                                                                       
                                            if (this.activeUnit2!=-1) {
                                                units[this.activeUnit2].setState((byte) 0);
                                            } else {
                                                if ((t = findTarget(0, cursor.position, 0, 0)) != -1) {
                                                    this.focusIndex=t;
                                                }
                                            }
                                            cursor.shotActive = false;
                                            cursor.bouncing=false;
                                            camera.mode = 1;
                                            cursor.setActive(true);
                                            refreshSelection();
                                            break;                                                         
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (this.attackFlag) { 
                        selectNearestUnit();
                        if (units[focusIndex].getState()!=26 && units[focusIndex].getState()!=30 && units[focusIndex].getState()!=31) {
                            units[this.focusIndex].setState((byte) 0);
                        }  
                        this.attackFlag = false;
                    }
                    if (this.jumpPending || this.shouldRetreat()) {
                        if (!findNearestEnemy(true, new int[]{5,1}, true, 3000)) {
                            selectNearestUnit();
                        }
                        // If the retreat choice landed on lastSelected, the nearest team 0 unit
                        // more than 100 away from it is taken instead.
                        if (this.lastSelected==this.focusIndex && this.lastSelected!=-1) {
                            this.focusIndex = findTarget(0, units[this.lastSelected].position, 100, 0);
                        }                        
                        if (units[focusIndex].getState()!=26 && units[focusIndex].getState()!=30 && units[focusIndex].getState()!=31) {
                            units[this.focusIndex].setState((byte) 0);
                        }                        
                        this.jumpPending = false;
                    }
                    // paused3 ends true only when some unit is in one of these states, because
                    // each non-matching index clears it and a match breaks out. paused2 then
                    // follows it.
                    for (int i=0; i<20; ++i) {
                        if (units[i].getState() == 29 || units[i].getState() == 22 || units[i].getState() == 26 || 
                                units[i].getState() == 3 || units[i].getState() == 4 || units[i].getState() == 19) {
                            this.paused2 = true;
                            this.paused3 = true;
                            break;
                        }
                        this.paused3=false;
                    }
                    if (!paused3) {
                        this.paused2 = false;
                    }
                    if (cursor.state == 0 || cursor.state == 6 || cursor.state == 7) {
                        int i, k, 
                            currentRow = cursor.position[2] / (BattleScreen.boardSize[1] / 6); 
                        if (this.activeIndex != -1 && cursor.holder != -1) {
                            units[this.activeIndex].targetHeading = units[cursor.holder].heading;
                        }  
                        if (cursor.state == 6 && cursor.ownerTeam != -1) {
                            if (this.lastPassIndex!=-1) {
                                this.ballFree = false;
                                if (tryPass(this.lastPassIndex)) {
                                    this.lastPassIndex=-1;
                                }
                            }
                            this.capturing = false;
                        }
                        for (i = 0; i < 20; ++i) {    
                           if (!this.escorting) {
                                updatePlayer(i, currentRow);
                            } else {
                                // -10200 / 10 + 10200 / 20 = -510. Once the first escort is at or
                                // left of x -510, the camera follows the second one.
                                if (units[escortPair[0]].position[0] <= -BattleScreen.boardSize[0] / 10 + BattleScreen.boardSize[0] / 20) {
                                    this.getViewport().focusOn(units[escortPair[1]].position, true);
                                } else {
                                    this.getViewport().focusOn(units[escortPair[0]].position, true);
                                }
                                if (escortPair[0] == i) {
                                    units[escortPair[0]].moveToward(cursor.position);
                                } else if (escortPair[1] == i) {
                                    units[escortPair[1]].moveToward(cursor.position);                                           
                                }
                                // The escort ends when the second unit reaches x 1020 (10200 /
                                // 10). All units are then reset and play returns to state 11.
                                if (units[escortPair[1]].position[0] >= BattleScreen.boardSize[0] / 10) { 
                                    for (k = 0; k < 20; ++k) {
                                        units[k].resetPosition();
                                    }
                                    this.sortVehicles();
                                    this.refreshSelection();
                                    this.escorting = false;             
                                    controller.setState((byte) 11);
                                }
                           }
                            // A free cursor in state 0 goes to the first unit, in index order,
                            // that overlaps it. The capturing unit's attachTo first runs on the
                            // next frame, since the else branch is skipped on the capture pass.
                            if (cursor.ownerTeam == -1 && cursor.state == 0 && this.overlaps(new int[]{units[i].radius,units[i].radius}, cursor.size, units[i].position, cursor.position)) {
                                cursor.holder = (byte) i;
                                cursor.ownerTeam = units[i].team;
                                cursor.state = 6;                   
                            } else if (i == cursor.holder) {
                                cursor.attachTo(units[i].position, units[i].heading, units[i].getState());                       
                            }  
                        }  
                        if (cursor.state == 6) {
                            cursor.ownerTeam = units[cursor.holder].team;
                            
                            // Only team 1 passes on its own, and only while the holder is in state
                            // 0 or 1.
                            if(cursor.ownerTeam==1 && ((units[cursor.holder].getState()== 0) || (units[cursor.holder].getState() == 1))) {
                                tryAiPass();
                            }
                        }
                    }
                    for (int i=0; i<2; ++i) {
                        this.buttons[i].setEnabled(cursor.shotActive);
                    }
                    if (cursor.isFree()) {
                        this.buttons[cursor.side == 0 ? 1 : 0].active = false;
                    } 
                    finishMove();
                   this.updateTargetBars();                                
                } else if (controller.state == 13) {
                   // The sound plays on the first frame, and the pass completes 20 frames later.
                   // The holder then goes to state 9, the receiver to 10 and the cursor to state
                   // 7.
                   if (this.frameCounter2==0) {
                       playSound((byte) 6, false); 
                       this.frameCounter2++;
                   } else if(this.frameCounter2 >= 20) {
                       dragIndex=-1;
                       units[this.cursor.holder].setState((byte) 9);
                       cursor.state = 7;
                       units[this.cursor.receiver].setState((byte) 10);
                       controller.setState((byte) 11);
                       this.frameCounter2=0;                     
                       this.playSound((byte) 3, false);                    
                   } else {
                       this.frameCounter2++;
                   }
                } else if (controller.state == 21 || controller.state == 42 || controller.state == 43) {
                    if (controller.state == 42 || controller.state == 43) {
                        switch(controller.getKey()) {
                            case 33: 
                                if (((TournamentCanvas) super.canvas).currentRow()[0]==0) {
                                    startBattle((byte) 0);                        
                                } else {
                                    startBattle((byte) 1); 
                                }
                            break;
                            case 34: 
                                if (((TournamentCanvas) super.canvas).currentRow()[1]==0) {
                                    startBattle((byte) 0);                        
                                } else {
                                    startBattle((byte) 1); 
                                }
                            break;
                            case 35: 
                                checkWinner();
                            break;
                        }
                    }
                    this.tickPhase();
                } else if (controller.state == 20 || controller.state == 28) {
                    if (this.getSelectedSecondUnit().team == 0) {
                        
                        if (this.anchorCycle == 2) {
                            // Indices of 20 and above name buttons rather than units, because
                            // updateCamera reads buttons[aimedIndex - 20]. Inside this branch the
                            // team is 0, so the value is 21, which is buttons[1].
                            this.aimedIndex = 20 + (this.getSelectedSecondUnit().team + 1) % 2;                            
                        } else {
                            this.aimedIndex = this.anchorIndex;
                        }
                        this.idle = false;
                        this.tickPhase();
                    } else if (controller.state!=28) {
                        this.facing=-1;
                        this.getSelectedSecondUnit().approach(cursor.position);
                        if (this.getSelectedSecondUnit().hasReached(cursor.position)) {
                            if (this.actionCost == 3) {
                                this.moveUnit(getSelectedSecond(), findTarget(this.getSelectedSecondUnit().team, this.getSelectedSecondUnit().position, 0,0), false, false); 
                            } else {
                                // The larger scaleFactor is, the more often bonusFlag is cleared.
                                if(this.scaleFactor >= TournamentCanvas.randomInt(100)) {
                                    this.bonusFlag = false;
                                } else {
                                    this.bonusFlag = true;
                                }
                                this.aiMode = true;
                                this.getSelectedSecondUnit().setState((byte) 3);   
                            }
                            controller.setState((byte) 11);
                        }  
                    } else {
                        this.tickPhase();
                    }
                } else if (controller.state == 27) {
                    // attackPhase counts 1, 2, 3 and resolves on 3. A value of 0 is left unchanged
                    // here.
                    if (this.attackPhase==3) {
                        this.resolveAttack(false);
                        this.attackPhase=0;
                    } else if (this.attackPhase!=0) {
                        ++this.attackPhase;         
                    }
                } else if (controller.state == 35) {
                    ++this.animStep;
                    if (this.animStep >=200) {
                        this.onAnimationDone();
                    }
                } else if (controller.state == 39) {
                    // A recall needs key 62 or 64 and canRecall. It also needs either more than 60
                    // frames or unit 1 in state 15 or 16. The hint banner is skipped while a shot
                    // is active.
                    if ( (controller.getKey()==62 || controller.getKey()==64) && this.canRecall && (BattleScreen.frameCounter > 60 ||  this.units[1].getState() == 15 || this.units[1].getState() == 16)) {
                        if (!this.cursor.shotActive) {
                            this.showBanner(null, TournamentCanvas.hintLabel);
                            this.controller.clearKeys();
                        }
                        this.startAction((byte) 39);
                    }        
                }  else if (controller.state == 40) {
                     // The heal action starts only from frame 25, but updateSpecialState runs on
                     // every frame the key is held.
                     if ((controller.getKey()==72 || controller.getKey()==74) && this.canHeal) {
                         if (BattleScreen.frameCounter >= 25) {
                            this.controller.clearKeys();
                            this.showBanner(null, TournamentCanvas.hintLabel);
                            this.startAction((byte) 40);
                        }
                        this.updateSpecialState(this.focusIndex);
                    }      
                }
                this.updateTurnState(); 
                if (activeUnit != -1 && cursor.isFree()) {
                    cursor.state = 0;
                    camera.mode = 0;
                    this.deselectOthers(-1);
                }
                this.actionTimer.update();
                if (controller.state == 29) {
                    this.stepAnimation();
                }
                controller.update();
                updateCamera();
                this.updateIndicators();  
                // Layouts are matched only in these states, and not while switchFormation is set.
                if ((controller.state == 30 || controller.state == 28 || 
                        controller.state == 20 || controller.state == 24 || controller.state == 27 ||
                        controller.state == 21 || controller.state == 14) && !this.switchFormation) {
                   this.matchLayouts();
                } 
            } else if (cutsceneTicks == 0) {
                boardActive=false;
                cutsceneTicks++;
            } else if (cutsceneTicks <=60) {
                cutsceneTicks++;
            } else {
                 cutscene=false;
                 cutsceneTicks=0;
                 boardActive=true;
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
    private void finishMove() {
        if (this.roundEnded) {
            this.roundEnded = false;
            this.moveQueued = false;
            resetTimers();
            cursor.state = 0;
            // distanceRatio is per mille of fieldLength. For example, z 7700 with a length of
            // 15400 gives 500. Multiplying first keeps the fraction from truncating to 0.
            this.distanceRatio = getSelectedSecondUnit().position[2] * 1000 / fieldLength;
            prepareRound();
            deselectOthers(-1);
            controller.setState((byte) 4);
            playSound((byte) 6, false);
        }
    }

    private boolean findFlankTarget(int compareIndex) { 
        // The loop variable shadows the bestIndex field. Only units ahead of the holder (larger z)
        // count. The larger charge is, the more often tryPlaceUnit is tried first, and the unit is
        // chosen only when that call returns false.
        for (int bestIndex = compareIndex; bestIndex < 20; ++bestIndex) {  
            if (!units[bestIndex].inactive && (units[cursor.holder].position[2] - units[bestIndex].position[2]<0)) {                
                if ((cursor.distanceSq(units[cursor.holder].position, units[bestIndex].position) < 4500*4500) && this.isPositionFree(units[bestIndex].position)) {                    
                    boolean t = false;
                    if ((charge>=TournamentCanvas.randomInt(100))) {
                        t=this.tryPlaceUnit(units[bestIndex], bestIndex, true);
                    }
                    if (!t) {
                        this.bestIndex = bestIndex;
                        return true;
                    }
                }
                // A rejected candidate ahead of the holder sets the field to -1. When no active
                // unit is ahead, the field keeps its old value, which tryAiPass checks before the
                // backup search.
                this.bestIndex = -1;
            }
        }
        return false;
    }

    private boolean findBackupTarget() {
        // Backup receivers come from indices 10-19. They must be level with or behind the holder,
        // within 2300, and have no unit 0-9 inside 500.
        for (int bestIndex = 10; bestIndex < 20; ++bestIndex) {  
            if (!units[bestIndex].inactive && (units[cursor.holder].position[2] - units[bestIndex].position[2]>=0) && (cursor.distanceSq(units[cursor.holder].position, units[bestIndex].position) < 2300*2300) && this.isPositionFree(units[bestIndex].position)){   
                this.bestIndex = bestIndex; 
                return true;
            }
        }
        return false;
    }

    private boolean isPositionFree(int[] position) {
        // Only indices 0-9 count as blockers. The limit is 500 squared, which is 250,000.
        for (int i = 0; i< 10; ++i) {
            if (!units[i].inactive && cursor.distanceSq(position, units[i].position) <= 500*500) {
                return false;
            }
        }
        return true;
    }

    private void tryAiPass() {
        // With the holder's spot clear, a pass is tried only when randomInt(attackChance) returns
        // 0. When the spot is blocked, randomInt(defendChance) gates it instead, and the backup
        // receiver is the fallback.
        if ((this.isPositionFree(units[cursor.holder].position))){
            if (TournamentCanvas.randomInt(attackChance) == 0) {
                if (this.findFlankTarget(10)) {
                    this.moveUnit(cursor.holder, this.bestIndex, false, false);
                    units[this.cursor.holder].kick();
                    return;
                }
            }
        } else if (TournamentCanvas.randomInt(defendChance) == 0) {
            if (findFlankTarget(10)) {
                this.moveUnit(cursor.holder, bestIndex, false, false);
                units[this.cursor.holder].kick();
                return;
            }
            if(bestIndex!=-1 && findBackupTarget()) {
                this.moveUnit(cursor.holder, bestIndex, false, false);
                units[this.cursor.holder].kick();
            }
        }
    }

    private void updateCamera() { 
        if (!(controller.state == 20 || controller.state == 21 
                    || controller.state == 28 || controller.state == 38 || controller.state == 42 || controller.state == 43)) {
            if (!(controller.state == 35 || controller.state == 14 && this.bonusReady)) {
                if (controller.state == 31) {
                    this.actionTimer.viewport.focusOn(units[0].position, true);
                } else {
                    switch (cursor.state) {
                        case 0:
                        case 1:
                        case 2:
                        case 7:
                            this.lastTarget = -1;
                            this.actionTimer.viewport.focusOn(cursor.position, true);
                        break;
                        case 4:
                        case 5:
                            // lastTarget caches what the camera last followed: -1 for the cursor,
                            // -2 for states 4 and 5, and otherwise the holder. trackingMode and
                            // focusOn(.., false) are applied only when that value changes.
                            if (lastTarget != -2) {
                                this.lastTarget = -2;
                                this.actionTimer.viewport.trackingMode = 0;
                            }
                        break;
                        case 6:
                            if (lastTarget!=cursor.holder) {
                                this.lastTarget=cursor.holder;
                                // Following a team 0 holder also moves focusIndex to that holder.
                                if (units[cursor.holder].team == 0) {
                                    this.focusIndex = cursor.holder;
                                }
                                this.actionTimer.viewport.focusOn(units[cursor.holder].position, false);
                            }
                        break;
                    }
                }
            } else {
                this.actionTimer.viewport.focusOn(units[this.aimedIndex].position, false);
            }
        } else {
            this.lastTarget = -1;
            // For these facing values, including the -1 set while the second unit walks to the
            // cursor, the camera stays on the cursor.
            if ( !(this.facing == 20 || this.facing == 11|| this.facing == 3  || this.facing==21 || this.facing==-1)) {
                if (this.facing == 30) {
                    this.actionTimer.viewport.focusOn(buttons[getSelectedFirstUnit().team].position, true);
                } else {
                    if (this.aimedIndex!=-1) {
                        int[] p = null;
                        if (this.aimedIndex<20) {
                            p = this.units[this.aimedIndex].position;                    
                        } else {
                            p = this.buttons[this.aimedIndex-20].position;
                        }
                        this.actionTimer.viewport.focusOn(p, false);
                    } else {
                        this.actionTimer.viewport.focusOn(cursor.position, true);
                    }    
                }
            } else {
                this.actionTimer.viewport.focusOn(cursor.position, true);
            }
        }
    }
}
