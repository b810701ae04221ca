package unnamed;

public final class BattleScreen extends BaseScreen
{
	/**
	 * Index 0 is the x extent and index 1 the z extent, matching how pos[0] and pos[2] are tested
	 * against it.
	 */
	public static final int[] boardSize = new int[] {10200, 15400};
	public static final int[] cellSize = new int[] {2600, 844};
	public static final int[] BOX_SIZE = new int[] {5600, 2380};
	/**
	 * These work out to {{5100, 5400}, {7700, 7800}}.
	 */
	private final int[][] spawnAreas = new int[][] {{boardSize[0] / 2, boardSize[0] / 2 + 300}, {boardSize[1] / 2, boardSize[1] / 2 + 100}};
	/**
	 * These work out to {7650, 4620}, three quarters across x and three tenths along z.
	 */
	private final int[] anchorPoints = new int[] {boardSize[0] * 15 / 20, boardSize[1] * 6 / 20};
	public static final int[] ANIMATION_DELAYS = new int[] {1200, 500, 180};
	/**
	 * 180 * 2 = 360.
	 */
	private static final int DOUBLE_TIMING = ANIMATION_DELAYS[2] * 2;
	private int frameCounter2 = 0;
	private BoardRenderer actionTimer;
	public Camera camera;
	public Unit[] units = new Unit[20];
	private Button[] buttons = new Button[2];
	public Cursor cursor;
	public int[] carOrder = new int[20];
	private final int[][] formations;
	public Controller controller;
	private BandRenderer background;
	private int phase;
	private boolean paused;
	private boolean awaitingSelect;
	private boolean hasMoved;
	private int focusIndex; //index of the currently controlled player
	private int[] barPositions;
	public static int activeSlot = -1;
	private final int[] actionBytes;
	private final byte[] animBytes;
	private int[] goalkeeperIndex;
	private int[] savedPath;
	private int bounceDir;
	public int dragIndex;
	private int activeIndex;
	private boolean ballFree;
	private boolean tackleActive;
	private int currentSlot;
	private int activeUnit2;
	private boolean blocked;
	private int animStep;
	private int attackCount;
	private int actionCount;
	private boolean boostActive;
	private boolean paused2;
	private int keeperCount;
	private boolean capturing;
	private int lastPassIndex;
	private long startTime;
	private long durationMs;
	private boolean active2;
	private boolean aiTurn;
	private int activeUnitIndex;
	public byte actionCost;
	private boolean longPress;
	private boolean counterAttack;
	private boolean applyDifficulty;
	private boolean applyBonusMode;
	private boolean dribbled;
	private int pendingPass;
	private String currentState;
	private boolean aiMode;
	private boolean cutscene;
	private boolean timerArmed;
	private boolean bonusFlag;
	private boolean attackHit;
	private boolean canStrike;
	private int leftOppCount;
	private int rightOppCount;
	private int shotPower;
	private int combo;
	private boolean actionSet;
	private boolean bannerVisible;

	public final void handleAction(int action, String text)
	{
		if (action == -6)
		{
			if (controller.mode != 37 && controller.mode != 38 && controller.mode != 39 && controller.mode != 40)
			{
				if (controller.mode != 32 && controller.mode != 33)
				{
					if (TournamentCanvas.headerLabel.equals(text))
					{
						currentState = super.caption;
						if (!controller.paused) { controller.togglePause(); }
						paused = true;
						background.open((TournamentCanvas)super.canvas, controller.mode == 11);
						background.setBounds(0, 0, super.canvas.getWidth(), super.canvas.getHeight());
						setCommands(TournamentCanvas.headerLabel, null);
						controller.togglePause();
						return;
					}
					if (awaitingSelect && TournamentCanvas.rightLabel.equals(text))
					{
						awaitingSelect = false;
						((TournamentCanvas)super.canvas).resetMode();
						TournamentCanvas.clearFlags();
						TournamentCanvas.clearScores();
						// Phases other than 0, 1 and 2 post no message, yet the screen still
						// returns to returnScreen.
						switch(TournamentCanvas.getPhase())
						{
							case 0:
								super.canvas.post(new Message(2, TournamentCanvas.cupTag, new String("a").getBytes(), null));
								break;
							case 1:
								super.canvas.post(new Message(2, TournamentCanvas.cupTag, new String("n").getBytes(), null));
								break;
							case 2:
								super.canvas.post(new Message(2, TournamentCanvas.cupTag, new String("2").getBytes(), null));
						}
						super.canvas.setCurrent(returnScreen);
						return;
					}
				}
				else if (TournamentCanvas.headerLabel.equals(text))
				{
					paused = true;
					controller.setMode((byte)11);
					background.open((TournamentCanvas)super.canvas, controller.mode == 11);
					setCommands(TournamentCanvas.headerLabel, null);
					return;
				}
			}
			else
			{
				if (TournamentCanvas.buttonLabel.equals(text))
				{
					paused = true;
					setCommands(TournamentCanvas.rightLabel, TournamentCanvas.footerLabel);
					awaitingSelect = true;
					return;
				}
				else if (awaitingSelect && TournamentCanvas.rightLabel.equals(text))
				{
					awaitingSelect = false;
					((TournamentCanvas)super.canvas).resetMode();
					super.canvas.post(new Message(2, TournamentCanvas.cupTag, new String("a").getBytes(), null));
					super.canvas.setCurrent(returnScreen);
					return;
				}
			}
		}
		else if (controller.mode == 32)
		{
			if (TournamentCanvas.leftLabel.equals(text))
			{
				controller.setMode((byte)33);
				setCommands(TournamentCanvas.headerLabel, TournamentCanvas.centerLabel);
				background.showDetails((TournamentCanvas)super.canvas);
				return;
			}
		}
		else if (controller.mode == 33)
		{
			if (TournamentCanvas.centerLabel.equals(text))
			{
				controller.setMode((byte)32);
				background.showList((TournamentCanvas)super.canvas, null, ((TournamentCanvas)super.canvas).getTeamIndexes(), background.entries, 0, true, true);
				setCommands(TournamentCanvas.headerLabel, TournamentCanvas.leftLabel);
				return;
			}
		}
		else
		{
			if (TournamentCanvas.hintLabel.equals(text))
			{
				handleBallState();
				phase = 100000;
				bannerVisible = false;
				return;
			}
			else if (awaitingSelect && TournamentCanvas.footerLabel.equals(text))
			{
				awaitingSelect = false;
				if (controller.mode == 38 || controller.mode == 39 || controller.mode == 37 || controller.mode == 40)
				{
					paused = false;
					setCommands(TournamentCanvas.buttonLabel, TournamentCanvas.tipLabel);
					return;
				}
				else
				{
					paused = true;
					background.open((TournamentCanvas)super.canvas, controller.mode == 11);
					setCommands(TournamentCanvas.headerLabel, null);
					return;
				}
			}
			else if (TournamentCanvas.tipLabel.equals(text))
			{
				controller.proceed();
			}
		}
	}
	
	private void handleBallState()
	{
		// Events 40, 42, 50, 61, 63, 71 and 73 only restore the command pair, while 44, 52, 65 and
		// 75 send the initial messages. Any other event does nothing.
		switch (controller.getEvent())
		{
			case 40:
			case 42:
			case 50:
			case 61:
			case 63:
			case 71:
			case 73:
				setCommands(TournamentCanvas.buttonLabel, TournamentCanvas.tipLabel);
				return;
			case 44:
			case 52:
			case 65:
			case 75:
				sendInitialMessages();
				break;
		}
	}
	
	public final void chooseAction2(int unitIndex) //decides what the given player does with the ball
	{
		activeUnitIndex = unitIndex;
		deselectOthers(activeUnitIndex);
		if (units[unitIndex].autoAction)
		{
			// shotPower is drawn against randomInt(100), so higher values raise the chance of
			// bonusFlag. combo plays the same part for team 1 below.
			if (shotPower >= TournamentCanvas.randomInt(100))
			{
				bonusFlag = true;
			}
			else bonusFlag = false;
			dragIndex = -1;
			units[unitIndex].clearAutoAction();
		}
		
		if (controller.mode == 37)
		{
			if (bonusFlag) { activeSlot = 3; bonusFlag = false; }
			else
			{
				activeSlot = 4;
				if (controller.getEvent() == 43) dragIndex = 0;
				else dragIndex = 1;
			}
		}
		else if (controller.mode == 38)
		{
			setCommands((String)null, (String)null);
			if (!bonusFlag) activeSlot = 4;
			else
			{
				activeSlot = 3;
				dribbled = true;
				bonusFlag = false;
			}
		}
		else if (controller.mode == 21 || controller.mode == 42 || controller.mode == 43)
		{
			if (getSelectedFirstUnit().team == 1)
			{
				if (!bonusFlag)
				{	
					if (combo >= TournamentCanvas.randomInt(100)) activeSlot = 0;
					else activeSlot = 4;
				}
				else activeSlot = 3;
			}
			else
			{
				if (dragIndex == buttons[0].getChoice()) activeSlot = 0;
				else
				if (TournamentCanvas.randomInt(100) < 50) activeSlot = 3;
				else activeSlot = 4;
			}
		}
		else
		{
			computeResult(unitIndex);
		}
		// dragIndex is -1 after an auto action or when no branch above set it. Mode 20 then picks
		// one of six at random.
		if (dragIndex == -1) //no direction chosen yet
		{
			if (controller.mode == 20) dragIndex = TournamentCanvas.randomInt(6);
			else
			{
				actionCost = chooseAction(activeUnitIndex);
				longPress = TournamentCanvas.randomInt(2) != 0;
				assignDirection(unitIndex);
			}
		}
		if (activeSlot == 0)
		{
			if (dragIndex == 1 || dragIndex == 4) cursor.lofted = true;
			else
			{
				if (TournamentCanvas.randomInt(2) == 0) cursor.lofted = false;
			}
		}
		// Indices 0..9 map to slot 0 and 10..19 to slot 1 of the 20 units. vibrateDevice below
		// also fires only for 0..9.
		if (activeUnitIndex <= 9)
		{
			currentSlot = 0;
		}
		else
		{
			currentSlot = 1;
		}
		if (controller.mode == 28)
		{
			cursor.ownerTeam = units[activeUnitIndex].team;
			units[activeUnitIndex].setState((byte)0);
		}
		else
		{
			units[activeUnitIndex].setState((byte)4);
			cursor.ownerTeam = units[activeUnitIndex].team;
		}
		cursor.holder = -1;
		cursor.direction = -1;
		hasMoved = false;
		if (aiMode)
		{
			if (activeSlot == 3)
			{
				camera.flyTo(cursor.position, goalTargets[units[activeUnitIndex].side == 1 ? 1 : 0][TournamentCanvas.randomInt(2) + 6], 350, false, true);
				cursor.mode = 2;
				cursor.action = 4;
			}
			else
			if (activeSlot == 0 || activeSlot == 4)
			{
				if (activeSlot == 0) cursor.action = 2;
				else cursor.action = 3;
				// approachPoints is indexed by dragIndex below, so it is clamped to 0..5 first.
				dragIndex = Math.min(5, Math.max(0, dragIndex));
				//flight time grows with the distance to the target point
				if (dragIndex == 0 || dragIndex == 3)
				{
					// The third argument is the Manhattan distance to the target divided by 5, so
					// dx 1000 and dz 1500 give 500. Indices 0 and 3 pass 120, 2 and 5 pass 60, and
					// 1 and 4 pick either at random.
					camera.arcTo(cursor.position, approachPoints[units[unitIndex].side == 1 ? 1 : 0][dragIndex], (Math.abs(units[unitIndex].position[0] - approachPoints[units[unitIndex].side == 1 ? 1 : 0][dragIndex][0]) + Math.abs(units[unitIndex].position[2] - approachPoints[units[unitIndex].side == 1 ? 1 : 0][dragIndex][2]))/5, 120, false, cursor.spin, 250);
				}
				else
				if (dragIndex == 2 || dragIndex == 5)
				{
					camera.arcTo(cursor.position, approachPoints[units[unitIndex].side == 1 ? 1 : 0][dragIndex], (Math.abs(units[unitIndex].position[0] - approachPoints[units[unitIndex].side == 1 ? 1 : 0][dragIndex][0]) + Math.abs(units[unitIndex].position[2] - approachPoints[units[unitIndex].side == 1 ? 1 : 0][dragIndex][2]))/5, 60, false, cursor.spin, 250);
				}
				else
				camera.arcTo(cursor.position, approachPoints[units[unitIndex].side == 1 ? 1 : 0][dragIndex], (Math.abs(units[unitIndex].position[0] - approachPoints[units[unitIndex].side == 1 ? 1 : 0][dragIndex][0]) + Math.abs(units[unitIndex].position[2] - approachPoints[units[unitIndex].side == 1 ? 1 : 0][dragIndex][2]))/5, TournamentCanvas.randomInt(2) == 0 ? 60: 120, false, cursor.spin, 250);
				cursor.mode = 1;
			}
		}
		else
		{
			if (activeSlot == 0)
			{
				int[] pos = new int[3];
				System.arraycopy(approachPoints[units[activeUnitIndex].side == 1 ? 1 : 0][dragIndex], 0, pos, 0, pos.length);
				// The pass target is pushed 250 units along z, upward for side 1 and downward
				// otherwise.
				if (units[activeUnitIndex].side == 1) { pos[2] += 250; }
				else pos[2] -= 250;
				camera.flyTo(cursor.position, pos, 350, false, true);
				cursor.mode = 2;
				cursor.action = 2;
			}
			else
			if (activeSlot == 4)
			{
				camera.flyTo(cursor.position, approachPoints[units[activeUnitIndex].side == 1 ? 1 : 0][dragIndex], 350, false, true);
				cursor.mode = 2;
				cursor.action = 3;
			}
			else
			if (activeSlot == 3)
			{
				camera.flyTo(cursor.position, goalTargets[units[activeUnitIndex].side == 1 ? 1 : 0][dragIndex], 350, false, true);
				cursor.mode = 2;
				cursor.action = 4;
			}
		}
		
		// actionSet is left untouched for slot 4.
		if (activeSlot != 4) actionSet = true;
		
		if (activeUnitIndex <= 9) vibrateDevice();
		
		attackHit = true;
		bonusFlag = false;
		aiMode = false;
		changeState((byte)3, false);
		resetTimers();
		// Every mode other than 37 to 40, 42 and 43 returns to 11 once the action is queued.
		if (controller.mode != 37 && controller.mode != 38 && controller.mode != 39 && controller.mode != 40 && controller.mode != 42 && controller.mode != 43) controller.setMode((byte)11);
	}
	
	private void orderPlayer(int unitIndex, int[] target, int ballIndex, boolean clearTargetAfter)
	{
		// The 2300-unit test on either axis applies only when clearTargetAfter is true; otherwise
		// the unit always gets state 10.
		if (clearTargetAfter && (Math.abs(target[2] - units[unitIndex].position[2]) > 2300 || Math.abs(target[0] - units[unitIndex].position[0]) > 2300))
		{
			units[unitIndex].setState((byte)17);//run because far
		}
		else
		{
			units[unitIndex].setState((byte)10);
		}
	}
	
	private int getGoalMinX()
	{
		// With boardSize[0] = 10200 and cellSize[0] = 2600 this gives 3800, and getGoalMaxX gives
		// 6400: a 2600-wide band centred on the board.
		return (boardSize[0] - cellSize[0]) / 2;
	}
	
	private int getGoalMaxX()
	{
		return (boardSize[0] + cellSize[0]) / 2;
	}
	
	private boolean tryPass(int unitIndex)
	{
		// Timers are reset only when the timer is ready and a capture is in progress together.
		if (actionTimer.isReady(unitIndex) && capturing)
		{
			resetTimers();
			return true;
		}
		return false;
	}
	
	private void passBall(int target)
	{
		// cursor.holder must be a valid index here. The holder enters state 26 before the capture
		// starts, and pendingPass is cleared whatever the outcome.
		units[cursor.holder].setState((byte)26);
		units[cursor.holder].counter += 1;
		startCapture(units[focusIndex], units[cursor.holder], carOrder[units[focusIndex].slot]);
		units[focusIndex].setState((byte)22);
		if (pendingPass != target && pendingPass != -1 && !units[pendingPass].disabled)
		{
			// 250 * 250 = 62500, so a pending receiver closer than 250 units is pushed apart by
			// repositionPlayer.
			if (cursor.distanceSquared(units[pendingPass].position, units[focusIndex].position) < 250 * 250)	repositionPlayer(pendingPass, target);
		}
		pendingPass = -1;
	}
	
	private void updatePlayer(int player, int frame) //updates player 'player' for this frame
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
					units[focusIndex].chaseBall(cursor.direction, true);
				}
				else units[focusIndex].headTo(new int[] {0, barPositions[(units[player].team == units[0].team ? 0 : 1)]}, cursor.direction);
				if (player == cursor.holder && units[player].getState() != 29 && units[player].getState() != 22) units[player].setReceiver(true);
				// The controlled holder switches to state 3 only inside the x band from
				// getGoalMinX to getGoalMaxX, and only once it has passed its zone margin in the
				// direction the cursor faces.
				if (player == cursor.holder && cursor.mode == 6 && ((units[focusIndex].position[2] < getMarginBottom(units[focusIndex].zone) && cursor.direction == 0) || (units[focusIndex].position[2] > getSpan(units[focusIndex].zone) && cursor.direction == 1)) && units[focusIndex].position[0] >= getGoalMinX() && units[focusIndex].position[0] <= getGoalMaxX() && units[focusIndex].getState() != 3)
				{ 
					bonusFlag = false;
					dragIndex = -1;
					units[focusIndex].setState((byte)3);
					attackHit = false;
					resetTimers();
				}
				if (player != cursor.holder && cursor.direction == 1 && cursor.mode == 6 && !aiTurn && units[focusIndex].getState() != 26 && cursor.distanceSquared(units[player].position, units[cursor.holder].position) <= 250 * 250)
				{
					passBall(player);
				}
				// A hold longer than 1000 ms since startTime forces state 3 with bonusFlag and
				// longPress set.
				if (timerArmed && (System.currentTimeMillis() - startTime) > 1000)
				{
					bonusFlag = true;
					longPress = true;
					units[focusIndex].setState((byte)3);
					resetTimers();
				}
				else if (active2 == true && durationMs == 700 && (System.currentTimeMillis() - startTime) > 700)
				{
					resetTimers();
					beginMoveDefault(false, units[focusIndex].zone);
				}
			}
			else
			{
				if (boostActive && player == attackCount)
				{
					units[attackCount].counter += 1;
					// The boosted unit has the same 8-call limit. Releasing it sets paused2, which
					// routes this unit through stepToward and advanceUnit below.
					if (units[attackCount].counter >= 8)
					{
						paused2 = true;
						units[attackCount].counter = 0;
						blocked = false;
						boostActive = false;
						units[attackCount].setState((byte)1);
						units[attackCount].turnToBall(cursor.position);
					}
				}
				if (player == cursor.holder && cursor.direction == 1)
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
						boolean isNearGoal = false;
						if (goalkeeperIndex[0] == player || goalkeeperIndex[1] == player) isNearGoal = true;
						
						// activeIndex moves to this player only when decideMove returns true. With
						// no active unit, a one-element {-1} array is passed in place of its
						// position.
						activeIndex = units[player].decideMove(player == cursor.holder, cursor.direction, cursor.position, frame, new int[] {0, barPositions[(units[player].team == units[0].team ? 0 : 1)]}, activeIndex == -1 ? new int[] {-1} : units[activeIndex].position, cursor.mode == 6, isNearGoal) ? player : activeIndex;
					break;
					case 5:
					case 6:
					case 7:
					case 9:
					case 15:
					case 16:
							if (tackleActive)
							{
								ballFree = false;
								units[player].setState((byte)0);
								units[player].counter = 0;
								// Mode 14 falls back to 11; any other mode is kept.
								controller.setMode(controller.mode == 14 ? (byte)11 : controller.mode);
							}
					break;
				}
			
			}
			units[player].trackBall(cursor.position);
			if (paused2 && attackCount != -1 && attackCount == player)
			{
				if (units[player].counter == 0)	units[player].stepToward(cursor.position);
				advanceUnit(units[player], units[player].route, paused2, player);
			}
			else
			{
				if (cursor.mode == 6)
				{
					if (units[player].getState() == 17)
					{
						units[player].setState((byte)0);
					}
					else
					if (units[player].getState() == 10) units[player].setState((byte)0);
					ballFree = true;
				}
				if (units[player].getState() == 1 || units[player].getState() == 0 || units[player].getState() == 13 || units[player].getState() == 14)
				{
					if (cursor.holder != -1 && cursor.mode == 6 && !aiTurn && units[player].team != units[cursor.holder].team && focusIndex != player) //opponent of the ball holder may try to cut in
					{
						int divisor = 1;
						if (units[player].team == 0) divisor = rightOppCount;
						else divisor = leftOppCount;
						// A larger opposing count makes the cut-in rarer, since the draw succeeds
						// only when randomInt returns 0.
						if (TournamentCanvas.randomInt(divisor) == 0)
						{
							int dist = cursor.distanceSquared(units[player].position, units[cursor.holder].position);
							// These are squared distances: only opponents more than 350 and at
							// most 550 units from the holder cut in (122500 < dist <= 302500).
							if (dist > 350 * 350 && dist <= 550 * 550)
							{ 
								moveUnitToward(units[player], units[cursor.holder]);
								resolveOverlap(units[player], units[cursor.holder].slot, 2, player);
								capturing = tryAttack(units[player], units[cursor.holder], carOrder[units[player].slot], player, true);
								units[player].setState((byte)29);
								if (capturing) lastPassIndex = player; 
							}
						}
					}
					advanceUnit(units[player], units[player].route, paused2, player);
				}
				else units[player].halt(false, false, false);
			}
		}
		
		
		if ((cursor.holder == player && cursor.holder != -1)) units[player].setHasBall(true); else units[player].setHasBall(false);
		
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
		updateSpecialState(player);
		units[player].refresh();
	}
	
	
	
	public final void resetCounters()
	{
		for(int i = 0; i < 20; i++)
		{
			units[i].counter = 0;
		}
	}
	
	private void updateSpecialState(int player)
	{
		// keeperCount is a single field shared by all units, so the second ready check from any
		// unit in state 22, not necessarily this one, is what returns a unit to state 0.
		if (units[player].getState() == 22 && actionTimer.isReady(player))
		{
			keeperCount++;
			if (keeperCount >= 2)
			{
				keeperCount = 0;
				units[player].setState((byte)0);
			}			
		}
		// Arrival needs exact equality on all three coordinates. Until then the unit keeps
		// stepping toward the cursor.
		if (units[player].getState() == 29)
		{
			if (units[player].position[0] == units[player].destination[0] && units[player].position[1] == units[player].destination[1] && units[player].position[2] == units[player].destination[2]) //reached its destination
			{
				if (counterAttack)
				{
					applyDifficulty = true;
					counterAttack = false;
				}
				units[player].setState((byte)0);
				// Without bonus mode, pendingPass takes the current holder, which may be -1. It is
				// reset to -1 below in both cases.
				if (applyBonusMode)
				{
					if (cursor.holder == player && units[player].team == 1 && pendingPass != -1)
					{
						units[player].headTo(units[pendingPass].position, units[pendingPass].heading);
					}
				}
				else pendingPass = cursor.holder;
				if (pendingPass != player && pendingPass != -1 && !units[pendingPass].disabled)
				{
					if (cursor.distanceSquared(units[pendingPass].position, units[player].position) < 250 * 250)	repositionPlayer(pendingPass, player);
				}
				pendingPass = -1;
				applyBonusMode = false;
				if (controller.getEvent() == 74)
				{
					cursor.moveTo(units[player].position);
				}
			}
			else units[player].stepToward(cursor.position);
		}
	}
	
	public final void resetTimers() { active2 = false; durationMs = 0; timerArmed = false; }
	
	private void repositionPlayer(int first, int second) //keeps the first player 250 units away from the second on both axes
	{
		// Ties go to the positive side: with both units at x = 1000 the first one moves to x =
		// 1250.
		if (units[first].position[0] >= units[second].position[0])	units[first].setCoordinate(0, units[second].position[0] + 250);
		else units[first].setCoordinate(0, units[second].position[0] - 250);
		if (units[first].position[2] >= units[second].position[2]) units[first].setCoordinate(2, units[second].position[2] + 250);
		else units[first].setCoordinate(2, units[second].position[2] - 250);
	}
	
	private boolean isBehindGoalLine(int[] pos)
	{
		// Besides reporting the result, both goal-line checks clear cursor.moving, so calling them
		// stops the cursor.
		if (pos[2] < 0)
		{
			cursor.moving = false;
			return true;
		}
		else return false;
	}
	
	private boolean isPastGoalLine(int[] pos)
	{
		if (pos[2] > BattleScreen.boardSize[1])
		{
			cursor.moving = false;
			return true;
		}
		else return false;
	}
	
	private boolean isOutsideField(int[] pos)
	{
		// Positions exactly on a goal line or a side line count as inside. Only the sides are
		// handled here; z overruns are left to isBehindGoalLine and isPastGoalLine.
		if (pos[2] < BattleScreen.boardSize[1] && pos[2] > 0)
		{
			if (pos[0] < 0) //out on the left side
			{
				// savedPath lands 50 units beyond the side line at the same z, so x is -50 here
				// and 10250 on the right.
				savedPath[0] = -50;
				savedPath[1] = 0;
				savedPath[2] = pos[2];
				bounceDir = 3;
				if (pos[2] >= boardSize[1]) savedPath[2] = boardSize[1] - 2000;
				else if (pos[2] <= 0) savedPath[2] = boardSize[1] + 2000;
				return true;
			}
			else if (pos[0] > BattleScreen.boardSize[0] + 0) //out on the right side
			{
				savedPath[0] = boardSize[0] + 50;
				savedPath[1] = 0;
				savedPath[2] = pos[2];
				bounceDir = 2;
				if (pos[2] >= boardSize[1]) savedPath[2] = boardSize[1] - 2000;
				else if (pos[2] <= 0) savedPath[2] = boardSize[1] + 2000;
				return true;
			}
		}
		return false;
	}
}
