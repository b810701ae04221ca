package unnamed;

import java.util.Vector;

public final class BattleScreen extends Screen
{
    public static final int[] BOARD_SIZE = { 10200, 15400 };
    public static final int[] SMALL_BOX_SIZE = { 2600, 844 };
    public static final int[] BOX_SIZE = { 5600, 2380 };
    /**
     * Works out to x 5100 to 5400 and y 7700 to 7800.
     */
    private final int[][] centerBounds = { { unnamed.BattleScreen.BOARD_SIZE[0] / 2, unnamed.BattleScreen.BOARD_SIZE[0] / 2 + 300 },
            { unnamed.BattleScreen.BOARD_SIZE[1] / 2, unnamed.BattleScreen.BOARD_SIZE[1] / 2 + 100 } };
    /**
     * Works out to 7650 by 4620.
     */
    private final int[] wideBoxSize = { unnamed.BattleScreen.BOARD_SIZE[0] * 15 / 20, unnamed.BattleScreen.BOARD_SIZE[1] * 6 / 20 };
    private static final int DOUBLE_LINE_DEPTH = unnamed.BattleScreen.LINE_DEPTHS[2] * 2;
    public TurnState TurnState;
    public Unit[] units = new Unit[20];
    private Squad[] squads = new Squad[2];
    public Board Board;
    public Controller Controller;
    private int stepCount;
    private boolean softKeyLocked;
    private int focusUnit;
    public static int eventCode = -1;
    private final byte[] flagBytes;
    private int[] kickoffPosition;
    private int passKind;
    private byte savedState;
    public int ballHolder;
    private final int[] extraValues;
    public int shotDirection;
    private boolean busy;
    public static int eventTimer = 0;
    private int[] involvedUnits;
    private byte areaResult;
    private boolean useKickoffPosition;
    public int receiver;
    private boolean kickoffPending;
    private int phaseTime;
    private int activeUnit;
    private int spareValue;
    private boolean ballReady;
    private boolean ballMoved;
    private int lastReceiver;
    private int sideIndex;
    private int passStage;
    private byte kickingTeam;
    public byte shotZone;
    private boolean upperSide;
    private boolean statusFlag;
    private boolean extraStatusFlag;
    public Vector playersIn;
    public Vector playersOut;
    private boolean refreshNeeded;
    private byte currentSound;
    public static final String[] SOUND_FILES =
    { "c.wav", "ch.wav", "co.wav", "k.wav", "p.wav", "sl.wav", "w.wav", "n.wav", "s.wav", "ch2.wav", "e.mid" };
    private boolean soundReady;
    public SoundPlayer SoundPlayer;
    private int[] currentLineup;
    private int[] newLineup;
    private boolean lineupApplied;
    private boolean substitutionMade;
    private boolean highlightOn;
    private boolean shotTaken;
    private boolean extendedRange;
    private int scaledDepth;
    private int maxDepth;

    // Sets every unit's depth from the sixth of the board that the given y coordinate falls in
    private void adjustLines(byte side, int ballY)
    {
        int zone;
        // A sixth of the board is 15400 / 6 = 2566. So y 12000 gives zone 4, and y 1000 gives zone
        // 0, which is raised to 1. The clamp keeps every depth set below within 0 to 5.
        if ((zone = ballY / (BOARD_SIZE[1] / 6)) > 4)
        {
            zone = 4;
        }
        else if (zone < 1)
        {
            zone = 1;
        }
        int depth = 0;
        for (int index = 0; index < 20; index++)
        {
            if (units[index].line == 0)
            {
                // Team 0 units on line 0 sit one zone above the ball's zone and on line 2 one
                // below. Units of the other team take the opposite offsets.
                if (side == 0 && units[index].team == 0 || side == 1 && units[index].team == 0)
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
                if (side == 0 && units[index].team == 0 || side == 1 && units[index].team == 0)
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
        // Squads are reset and units sorted only after every depth is set, so both see the new
        // values.
        squads[0].reset();
        squads[1].reset();
        sortUnits();
        refreshBoard();
    }

    // Picks the unit nearest to the point, moves it there, then picks the unit nearest to it
    public final void pickNearest(int from, int to, int[] point)
    {
        // Ties keep the lower index because the comparison is strict. Sent-off units are skipped.
        // If every unit in from..to is sent off, activeUnit and receiver keep their previous
        // values.
        int best = Integer.MAX_VALUE;
        for (int index = from; index <= to; index++)
        {
            int distance;
            if (!units[index].sentOff && (distance = Board.distance(units[index].position, point)) < best)
            {
                best = distance;
                activeUnit = index;
            }
        }
        int bestReceiver = Integer.MAX_VALUE;
        // The active unit is placed before the second search, so the receiver is measured from its
        // new spot.
        if (useKickoffPosition)
        {
            units[activeUnit].setPosition(kickoffPosition);
        }
        else
        {
            units[activeUnit].setPosition(point);
        }
        for (int index = from; index <= to; index++)
        {
            int distance;
            if (!units[index].sentOff && index != activeUnit
                    && (distance = Board.distance(units[index].position, units[activeUnit].position)) < bestReceiver)
            {
                bestReceiver = distance;
                receiver = index;
            }
        }
    }

    private void prepareKicker()
    {
        if (passKind == 3)
        {
            units[activeUnit].setState((byte) 24);
        }
        else
        {
            units[activeUnit].setState((byte) 25);
        }
        savedState = units[activeUnit].getState();
    }

    public final void startKickoff()
    {
        Board.phase = 0;
        // Indices 0 to 9 are one team and 10 to 19 the other. The team opposite the last holder
        // kicks off.
        kickingTeam = Board.holder <= 9 ? (byte) 1 : (byte) 0;
        adjustLines(kickingTeam, Board.ballPosition[2]);
        // The ball is placed first so the nearest-unit search below measures from the kickoff
        // spot.
        Board.placeBall(kickoffPosition);
        activeUnit = findNearest(kickingTeam, Board.ballPosition, 0, 0);
        units[activeUnit].setPosition(kickoffPosition);
        Board.holder = (byte) activeUnit;
        Board.possessionTeam = units[activeUnit].team;
        kickoffPending = true;
        useKickoffPosition = false;
        ballReady = true;
        ballMoved = false;
        refreshBoard();
        // Set to 1 so that the toggle in chooseReceiver starts at side 0.
        sideIndex = 1;
        chooseReceiver();
        phaseTime = 0;
        // This must run before startPass, which reads the state set here to choose the kicker's
        // next state.
        prepareKicker();
        if (kickingTeam == 0)
        {
            Controller.setState((byte) 35);
            return;
        }
        startPass();
    }

    private void chooseReceiver()
    {
        // Alternates between 0 and 1 on each call. lastReceiver keeps the pick.
        sideIndex = (sideIndex + 1) % 2;
        receiver = findNearest(kickingTeam, Board.ballPosition, 100, sideIndex);
        lastReceiver = receiver;
    }

    private void startPass()
    {
        passStage = 1;
        if (kickingTeam == 1)
        {
            aimAt(receiver, Board.ballPosition, units[receiver].position[0], true);
            Board.launch(units[receiver].power, passKind);
            if (units[activeUnit].getState() == 25)
            {
                units[activeUnit].setState((byte) 20);
            }
            else
            {
                units[activeUnit].setState((byte) 23);
            }
            Controller.setState((byte) 27);
            return;
        }
        highlight(-1);
        focusUnit = activeUnit;
        for (int index = 0; index < 20; index++)
        {
            if (index != activeUnit && index != receiver)
            {
                units[index].setState((byte) 0);
            }
        }
        Board.launch(units[activeUnit].power, passKind);
        Controller.setState((byte) 27);
    }

    // Restarts play from the ball holder's position with the team opposite to the given unit
    public final void restartFrom(int unitIndex)
    {
        Board.phase = 0;
        int from;
        int to;
        int team;
        if (unitIndex <= 9)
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
        // Copied before ballHolder is cleared two lines below, because ballHolder is the index
        // this position is read through. The copy also keeps the point fixed while units are
        // moved.
        System.arraycopy(units[ballHolder].position, 0, point, 0, point.length);
        adjustLines((byte) team, point[2]);
        ballHolder = -1;
        pickNearest(from, to, point);
        Board.holder = (byte) activeUnit;
        Board.possessionTeam = units[activeUnit].team;
        Board.phase = 6;
        Board.placeBall(units[activeUnit].position);
        refreshBoard();
        if (unitIndex <= 9)
        {
            units[activeUnit].setState((byte) 9);
            aimAt(receiver, Board.ballPosition, units[receiver].position[0], true);
            boolean mistake = rollMistake(activeUnit, units[receiver].getState(), receiver, false);
            Board.startPass(units[receiver], receiver, units[receiver].getState() == 10, mistake);
            units[activeUnit].touches = units[activeUnit].touches + 1;
            Board.setHeld(false);
            Board.phase = 7;
            Controller.setState((byte) 11);
        }
        else
        {
            highlight(-1);
            focusUnit = activeUnit;
            setInvolved(unitIndex, activeUnit);
            beginPlay();
        }
        eventTimer = 0;
        busy = false;
    }

    // Rolls against the unit's (or squad's) skill; true means the action fails
    private boolean rollMistake(int unitIndex, byte state, int target, boolean fromSquad)
    {
        int roll = Game.randomInt(100);
        if (state == 10)
        {
            if (!fromSquad)
            {
                // A skill of 60 gives 50 + 30 = 80, so rolls above 80 fail. With fromSquad set,
                // this state never fails.
                if (50 + units[unitIndex].getSkill(10) / 2 >= roll)
                {
                    return false;
                }
                if (units[target].team == 0)
                {
                    focusUnit = target;
                }
                return true;
            }
            return false;
        }
        int chance;
        if (!fromSquad)
        {
            // A skill of 60 gives 45, so rolls above 45 fail. With fromSquad set, unitIndex
            // indexes squads, which holds only 0 and 1.
            chance = units[unitIndex].getSkill(10) * 3 / 4;
        }
        else
        {
            chance = squads[unitIndex].getSkill(10) * 3 / 4;
        }
        if (chance >= roll)
        {
            return false;
        }
        if (units[target].team == 0)
        {
            focusUnit = target;
        }
        return true;
    }

    public final void setInvolved(int first, int second)
    {
        involvedUnits[0] = first;
        involvedUnits[1] = second;
    }

    public final int getFirstIndex()
    {
        return involvedUnits[0];
    }

    public final Unit getFirstUnit()
    {
        return units[getFirstIndex()];
    }

    public final int getSecondIndex()
    {
        return involvedUnits[1];
    }

    public final Unit getSecondUnit()
    {
        return units[getSecondIndex()];
    }

    // Returns 6 inside the box, 7 inside the wider zone, otherwise 11
    public final byte classifyReceiverArea()
    {
        int index = getSecondIndex();
        highlight(-1);
        Board.phase = 0;
        // The box spans x 2300 to 7900 and is 2380 deep from the end the unit's side faces. That
        // is y up to 2380 for side 1, or y from 13020 for side 0. It is tested before the wider
        // zone, which contains it.
        if (units[index].position[0] >= (BOARD_SIZE[0] - BOX_SIZE[0]) / 2
                && units[index].position[0] <= BOARD_SIZE[0] - (BOARD_SIZE[0] - BOX_SIZE[0]) / 2
                && (units[index].position[2] <= BOX_SIZE[1] && units[index].side == 1
                || units[index].position[2] >= BOARD_SIZE[1] - BOX_SIZE[1] && units[index].side == 0))
        {
            Board.phase = 6;
            areaResult = 6;
        }
        else if (units[index].position[0] >= (BOARD_SIZE[0] - wideBoxSize[0]) / 2
                && units[index].position[0] <= BOARD_SIZE[0] - (BOARD_SIZE[0] - wideBoxSize[0]) / 2
                && (units[index].position[2] <= wideBoxSize[1] && units[index].side == 1
                || units[index].position[2] >= BOARD_SIZE[1] - wideBoxSize[1] && units[index].side == 0))
        {
            // The wider zone spans x 1275 to 8925 and is 4620 deep.
            Board.phase = 6;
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
        Vector swaps = new Vector<>();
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
                        // applied once.
                        if (((int[]) swaps.elementAt(swapIndex))[1] == newLineup[slot])
                        {
                            found = 1;
                            break;
                        }
                    }
                    if (found == 0)
                    {
                        swaps.addElement(new int[] { newLineup[slot], currentLineup[slot] });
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
            Object entry = null;
            int[] pair;
            // Lineup value 10 goes through squads[0] instead of a unit.
            if ((pair = (int[]) swaps.elementAt(index))[0] == 10 && pair[1] != 10)
            {
                squads[0].swapWith(units[pair[1]]);
            }
            else if (pair[0] != 10 && pair[1] == 10)
            {
                squads[0].swapWith(units[pair[0]]);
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
        for (int index = 0; index < Game.substitutedSlots.length; index++)
        {
            if (Game.substitutedSlots[index])
            {
                remaining--;
            }
        }
        for (int index = 0; index < Math.min(remaining, playersIn.size()); index++)
        {
            substitutionMade = true;
            Object entry = null;
            // The i-th entering unit replaces the i-th leaving one. substitutedSlots is indexed by
            // the leaving value.
            int[] pair = { (Integer) playersIn.elementAt(index), (Integer) playersOut.elementAt(index) };
            Game.substitutedSlots[pair[1]] = true;
            Game currentGame = (Game) super.game;
            int[] stats = currentGame.combineStats(currentGame.reserveStats[pair[0]], currentGame.reserveLevels[pair[0]]);
            if (pair[1] == 10)
            {
                squads[0].assignStats(stats, currentGame.reserveNames[pair[0]]);
            }
            else
            {
                units[pair[1]].assignStats(stats, currentGame.reserveNames[pair[0]]);
            }
        }
        System.arraycopy(newLineup, 0, currentLineup, 0, currentLineup.length);
        swaps.removeAllElements();
        lineupApplied = true;
    }

    private void passToReceiver(boolean instant)
    {
        TurnState.mode = 1;
        aimAt(receiver, Board.ballPosition, units[receiver].position[0], true);
        Board.passTo(units[receiver].position, receiver);
        units[activeUnit].touches = units[activeUnit].touches + 1;
        Board.setHeld(false);
        Board.phase = 7;
        // Focus follows the receiver only for team 0.
        if (units[receiver].team == 0)
        {
            focusUnit = receiver;
        }
        Controller.setState((byte) 11);
        playSound((byte) 8, false);
    }

    private void updateSideForSetPiece()
    {
        // In these controller states, every non-3 result of evaluateShot sets sideIndex to 2.
        if (Controller.state == 7 || Controller.state == 6 || Controller.state == 42 || Controller.state == 43)
        {
            sideIndex = 2;
        }
    }

    // Returns the attacking option for the unit from where the ball is
    private byte evaluateShot(int unitIndex)
    {
        int zone = 0;
        // The threshold is a distance from the end line: 500, or 1000 with extendedRange.
        int threshold = 500;
        if (extendedRange)
        {
            threshold = 1000;
        }
        if (units[unitIndex].side == 1)
        {
            // Units with home x at most 5100 return 1 or 6, the others 2 or 5. eventCode 3 is set
            // only for the results near the line.
            if (Board.ballPosition[2] < lowerLimit(units[unitIndex].role) + 1000 && Board.possessionTeam == 0
                    && units[unitIndex].homePosition[0] <= BOARD_SIZE[0] / 2)
            {
                updateSideForSetPiece();
                if (Board.ballPosition[2] <= threshold)
                {
                    eventCode = 3;
                    return 6;
                }
                return 1;
            }
            if (Board.ballPosition[2] < lowerLimit(units[unitIndex].role) + 1000 && Board.possessionTeam == 0
                    && units[unitIndex].homePosition[0] > BOARD_SIZE[0] / 2)
            {
                updateSideForSetPiece();
                if (Board.ballPosition[2] <= threshold)
                {
                    eventCode = 3;
                    return 5;
                }
                return 2;
            }
            // Three tenths of the board is 4620, the same depth as the wider zone.
            if (Board.ballPosition[2] <= BOARD_SIZE[1] * 3 / 10)
            {
                updateSideForSetPiece();
                return 0;
            }
            // In these controller states, a return of 3 sets sideIndex to -1 instead of 2.
            if (Controller.state == 7 || Controller.state == 6 || Controller.state == 42 || Controller.state == 43)
            {
                sideIndex = -1;
            }
            return 3;
        }
        if (Board.ballPosition[2] >= upperLimit(units[unitIndex].role) - 1000 && Board.possessionTeam == 1
                && units[unitIndex].homePosition[0] <= BOARD_SIZE[0] / 2)
        {
            updateSideForSetPiece();
            if (Board.ballPosition[2] >= BOARD_SIZE[1] - threshold)
            {
                eventCode = 3;
                return 6;
            }
            return 1;
        }
        if (Board.ballPosition[2] >= upperLimit(units[unitIndex].role) - 1000 && Board.possessionTeam == 1
                && units[unitIndex].homePosition[0] >= BOARD_SIZE[0] / 2)
        {
            updateSideForSetPiece();
            if (Board.ballPosition[2] >= BOARD_SIZE[1] - threshold)
            {
                eventCode = 3;
                return 5;
            }
            return 2;
        }
        // Seven tenths of the board is 10780.
        if (Board.ballPosition[2] >= BOARD_SIZE[1] * 7 / 10)
        {
            updateSideForSetPiece();
            return 0;
        }
        if (Controller.state == 7 || Controller.state == 6 || Controller.state == 42 || Controller.state == 43)
        {
            sideIndex = -1;
        }
        return 3;
    }

    public final byte chooseShotDirection(int unitIndex)
    {
        // Directions 0 to 2 are used when upperSide is set, and 3 to 5 otherwise. Zones other than
        // 0, 1, 2, 5 and 6 leave shotDirection unchanged. The zone is returned as given.
        if (shotZone == 0)
        {
            // Roles 0 and 1 reset stance to 0 and pick a random direction within the triple.
            if (units[unitIndex].role != 0 && units[unitIndex].role != 1)
            {
                if (units[unitIndex].role == 2)
                {
                    if (upperSide)
                    {
                        shotDirection = 2;
                    }
                    else
                    {
                        shotDirection = 5;
                    }
                }
                else if (upperSide)
                {
                    shotDirection = 0;
                }
                else
                {
                    shotDirection = 3;
                }
            }
            else
            {
                units[unitIndex].setStance((byte) 0);
                if (upperSide)
                {
                    shotDirection = Game.randomInt(3);
                }
                else
                {
                    shotDirection = Game.randomInt(3) + 3;
                }
            }
        }
        else if (shotZone == 1)
        {
            if (upperSide)
            {
                shotDirection = 0;
            }
            else
            {
                shotDirection = 3;
            }
        }
        else if (shotZone == 2)
        {
            if (upperSide)
            {
                shotDirection = 2;
            }
            else
            {
                shotDirection = 5;
            }
        }
        else if (shotZone == 6)
        {
            shotDirection = 8;
            shotTaken = true;
        }
        else if (shotZone == 5)
        {
            shotDirection = 9;
            shotTaken = true;
        }
        return shotZone;
    }

    public final void playSound(byte sound, boolean loop)
    {
        playSound(sound, loop, 1);
    }

    public final void playSound(byte sound, boolean loop, int count)
    {
        if (((Game) super.game).soundOn)
        {
            // A file is released and loaded only when the sound changes. Repeats reuse the loaded
            // file, so the loop flag passed to load is the one from when the sound became current.
            if (currentSound != sound)
            {
                // sound must index SOUND_FILES, so it must be 0 to 10.
                SoundPlayer.release(SOUND_FILES[sound]);
                SoundPlayer.load(SOUND_FILES[sound], null, loop);
                currentSound = sound;
            }
            if (loop)
            {
                // Looping plays pass -1 as the count.
                SoundPlayer.play(SOUND_FILES[sound], -1);
                return;
            }
            SoundPlayer.play(SOUND_FILES[sound], count);
        }
    }

    // Moves the unit halfway towards the target unit
    private void moveBetween(Unit mover, Unit target)
    {
        int[] point = new int[3];
        System.arraycopy(target.position, 0, point, 0, point.length);
        // The half gap is added to the target's own position. A mover at x 1000 and a target at x
        // 3000 give x 4000. Index 1 keeps the target's value.
        point[0] += (target.position[0] - mover.position[0]) / 2;
        point[2] += (target.position[2] - mover.position[2]) / 2;
        mover.moveTo(point);
        playSound((byte) 5, false);
    }

    private void updateScaledDepth()
    {
        // 6160 is two fifths of the board. y 0 gives maxDepth, y 3080 gives half of it, and deeper
        // y goes below zero. Multiplying before dividing keeps integer precision.
        scaledDepth = maxDepth - units[focusUnit].position[2] * maxDepth / (BOARD_SIZE[1] * 2 / 5);
    }

    public final void show()
    {
        super.show();
        // The controller is started only on the first show.
        if (!Controller.started)
        {
            Controller.start();
        }
    }

    public final void updateSoftKeys()
    {
        // In state 1 only the right key is set. Otherwise the left key is set unless
        // softKeyLocked.
        if (Controller.state == 1)
        {
            setSoftKey(-7, Game.rightSoftKeyText);
            return;
        }
        if (!softKeyLocked)
        {
            setSoftKey(-6, Game.leftSoftKeyText);
        }
    }
}
