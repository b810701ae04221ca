package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public final class BattleScreen extends BaseScreen {
    public static final int[] boardSize = {10200, 15400};
    public static final int[] cellSize = {2600, 844};
    public static final int[] BOX_SIZE = {5600, 2380};
    /**
     * Three quarters across and three tenths along the board: 7650 and 4620.
     */
    private final int[] anchorPoints = {boardSize[0] * 15 / 20, boardSize[1] * 6 / 20};
    private static final int DOUBLE_TIMING = ANIMATION_DELAYS[2] * 2;
    /**
     * Both exits lie on the board's centre line, 250 units in from either end: 15150 and 250.
     */
    private final int[][] exitPoints = {{boardSize[0] / 2, 0, boardSize[1] - 250}, {boardSize[0] / 2, 0, 250}};
    private int frameCounter2 = 0;
    public Camera camera;
    /**
     * Slots 0..9 hold team 0 and 10..19 team 1; carOrder entries are compared against 9 on that
     * basis.
     */
    public Unit[] units = new Unit[20];
    private Button[] buttons = new Button[2];
    public Cursor cursor;
    public int[] carOrder = new int[20];
    private final int[][] formations;
    public Controller controller;
    private int phase;
    private boolean paused;
    private int focusIndex;
    private int[] barPositions;
    private Font2 font;
    private Sprite[] sprites;
    private byte lastUnitState;
    public int activeUnit;
    private final int[] history;
    private boolean ballFree;
    private boolean moveFlag;
    public static int frameCounter = 0;
    private int activeUnit2;
    private int attackCount;
    private boolean bonusReady;
    private int actionCount;
    private boolean active3;
    private int aimedIndex;
    private int anchorCycle;
    private boolean hasSelection;
    private boolean pendingDeselect;
    private boolean aiTurn;
    private final byte[] hudOrigin;
    private final byte rightMargin;
    public byte actionCost;
    public Vector events;
    public static final String[] soundFiles = {"c.wav", "ch.wav", "co.wav", "k.wav", "p.wav", "sl.wav", "w.wav", "n.wav", "s.wav", "ch2.wav", "e.mid"};
    public SoundPlayer audioPlayer;
    private boolean layoutApplied;
    private int damageEstimate;
    private final int maxTurnSteps;
    private boolean alerted;
    private boolean canStrike;
    public byte attackStance;
    private final byte[][][] labelOffsets;
    private boolean bannerVisible;
    private int turnCount;
    private final byte[] barSize;

    public final void paintIntro(Graphics graphics) {
        if (!this.paused) {
            this.setLabels(TournamentCanvas.headerLabel, TournamentCanvas.hintLabel);
            byte time = ((TournamentCanvas) super.canvas).getPhaseState((byte) 2);
            int duration;
            // A phase state of 0 gives the longer 60-frame intro; any other value gives 20.
            if (time == 0) {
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
                            // A unit whose moveTo returns true is set to animation 0. The step to
                            // phase 2000 needs all 20 units to return true in the same frame.
                            boolean moving = this.units[team * 10 + slot].moveTo(this.cursor.target, 50, 50);
                            allReached &= moving;
                            if (moving) {
                                this.units[team * 10 + slot].setAnimation((byte) 0);
                            }
                        }
                    }
                    if (allReached) {
                        this.phase = 2000;

                        for (int team = 0; team < 2; ++team) {
                            for (int slot = 0; slot < 10; ++slot) {
                                // Once every unit has arrived, all units are put back at their
                                // start positions before the second stage moves them again.
                                this.units[team * 10 + slot].setPosition(this.units[team * 10 + slot].startPosition);
                            }
                        }
                    }
                } else if (this.phase >= 2000) {
                    for (int team = 0; team < 2; ++team) {
                        for (int slot = 0; slot < 10; ++slot) {
                            this.units[team * 10 + slot].moveToward(this.cursor.target, 50);
                        }
                    }

                    // Phase 100000 acts as a finish-now value. Otherwise the intro ends once the
                    // phase passes 2000 plus duration, i.e. after duration+1 frames. Returning
                    // here skips the increment, so the phase stays 0.
                    if (this.phase >= 100000 || this.phase > 2000 + duration) {
                        this.audioPlayer.play(soundFiles[10]);
                        this.controller.advance();
                        this.phase = 0;
                        return;
                    }
                }
            }

            ++this.phase;
        }
    }

    public final void paintStep(Graphics graphics, byte screenId, int value) {
        switch (screenId) {
            case 0:
                this.drawSummary(graphics, ((TournamentCanvas) super.canvas).currentRow()[0], (byte) 0, 200, ((TournamentCanvas) super.canvas).awayScores[0], true);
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
                // canStrike takes precedence over alerted when choosing the scene.
                if (this.canStrike) {
                    this.playScene(graphics, (byte) 13, 200);
                } else if (this.alerted) {
                    this.playScene(graphics, (byte) 14, 200);
                } else {
                    this.playScene(graphics, (byte) 1, 200);
                }
                break;
            case 8:
                this.playScene(graphics, (byte) 2, 200);
                break;
            case 9:
                this.playScene(graphics, (byte) 3, 200);
                break;
            case 10:
                this.runPageList(graphics, (byte) 1, value, true);
                break;
            case 11:
                this.runPairSlide(graphics, (byte) 0, TournamentCanvas.randomInt(6));
                break;
            case 12:
                this.runPairSlide(graphics, (byte) 1, 0);
                break;
            case 13:
                this.runCountdown(graphics, 200);
                break;
            case 14:
                this.playScene(graphics, (byte) 0, 200);
                break;
            case 15:
                this.runPageList(graphics, (byte) 0, value, false);
                break;
            case 16:
                this.drawSummary(graphics, ((TournamentCanvas) super.canvas).currentRow()[1], (byte) 1, 200, ((TournamentCanvas) super.canvas).awayScores[1], false);
                break;
            case 17:
                this.runPhase(graphics, (byte) 1, (byte) 109, 200);
                break;
            case 18:
                this.runPhase(graphics, (byte) 0, (byte) 17, 200);
                break;
            case 20:
                this.playScene(graphics, (byte) 6, 200);
                break;
            case 21:
                this.playScene(graphics, (byte) 7, 200);
                break;
            case 22:
                this.runPhase(graphics, (byte) 0, (byte) 23, 200);
                break;
            case 23:
                this.playScene(graphics, (byte) 8, 200);
                break;
            case 25:
                this.paintIntro(graphics);
                break;
            case 26:
                this.runPairSlide(graphics, (byte) 2, 0);
                break;
            case 27:
                this.runPairSlide(graphics, (byte) 3, 0);
                break;
            case 29:
                this.playScene(graphics, (byte) 10, 200);
                break;
            case 30:
                this.playScene(graphics, (byte) 11, 200);
                break;
            case 31:
                this.playScene(graphics, (byte) 12, 200);
                break;
            case 32:
                this.runPhase(graphics, (byte) 1, (byte) 112, 100000);
                break;
            case 36:
                graphics.setColor(0);
                // This clears the screen to black, then hands control on with the phase reset for
                // the next step.
                graphics.fillRect(0, 0, super.canvas.getWidth(), super.canvas.getHeight());
                this.resetVehicles();
                this.controller.advance();
                this.phase = 0;
                break;
            case 40:
                this.runPhase(graphics, (byte) 0, (byte) 40, 100000);
                break;
            case 42:
                this.runPhase(graphics, (byte) 0, (byte) 41, 100000);
                break;
            case 44:
                this.runPhase(graphics, (byte) 0, (byte) 42, 100000);
                break;
            case 50:
                this.runPhase(graphics, (byte) 0, (byte) 50, 100000);
                break;
            case 52:
                // Clearing the header here holds only in controller states 37 to 40. In other
                // states runPhase sets both labels again.
                this.setLabels(null, TournamentCanvas.hintLabel);
                this.runPhase(graphics, (byte) 0, (byte) 51, 100000);
                break;
            case 60:
                this.runPhase(graphics, (byte) 0, (byte) 60, 100000);
                break;
            case 61:
                this.runPhase(graphics, (byte) 0, (byte) 61, 100000);
                break;
            case 63:
                this.runPhase(graphics, (byte) 0, (byte) 62, 100000);
                break;
            case 65:
                this.runPhase(graphics, (byte) 0, (byte) 63, 100000);
                break;
            case 70:
                this.runPhase(graphics, (byte) 0, (byte) 70, 100000);
                break;
            case 71:
                this.runPhase(graphics, (byte) 0, (byte) 71, 100000);
                break;
            case 73:
                this.runPhase(graphics, (byte) 0, (byte) 72, 100000);
                break;
            case 75:
                this.runPhase(graphics, (byte) 0, (byte) 73, 100000);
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

    public final void startBattle(byte side) {
        if (!this.paused) {
            if (this.phase == 0) {
                if (side == 0) {
                    // turn/2 picks the slot, e.g. turn 5 pairs slot 2. Turns above 19 would push
                    // the index past the team's ten slots.
                    this.setSelectedPair(10, this.controller.turn / 2);
                } else {
                    this.setSelectedPair(0, 10 + this.controller.turn / 2);
                }

                this.advanceRound();
                this.prepareTurn();
                this.focusIndex = this.getSelectedSecond();
                this.updateScroll();
                this.anchorCycle = 2;
                // The phase is set to 1000 and then incremented below, so a nonzero phase marks
                // the battle as already started.
                this.phase = 1000;
                frameCounter = 0;
            }

            ++this.phase;

            for (int i = 0; i < 2; ++i) {
                this.buttons[i].track(this.cursor.anchor);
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
            int[] scores = ((TournamentCanvas) super.canvas).pointCounts;
            // In state 42 a tie cycles the mode, copies it into attackStance and moves to state
            // 43. In other states a tie only resets the turn count and leaves the state unchanged.
            if (this.controller.state == 42) {
                if (scores[0] > scores[1]) {
                    this.controller.setState((byte) 10);
                    ((TournamentCanvas) super.canvas).resetMode();
                    return;
                }

                if (scores[0] < scores[1]) {
                    this.controller.setState((byte) 19);
                    ((TournamentCanvas) super.canvas).resetMode();
                    return;
                }

                ((TournamentCanvas) super.canvas).cycleMode();
                this.attackStance = ((TournamentCanvas) super.canvas).mode;
                this.controller.setState((byte) 43);
                this.resetTurnCount();
            } else if (scores[0] > scores[1]) {
                this.controller.setState((byte) 10);
                ((TournamentCanvas) super.canvas).resetMode();
            } else if (scores[0] < scores[1]) {
                this.controller.setState((byte) 19);
                ((TournamentCanvas) super.canvas).resetMode();
            } else {
                this.resetTurnCount();
            }

        }
    }

    public final void runPhase(Graphics graphics, byte characterId, byte side, int delay) {
        if (!this.paused) {
            if (this.controller.state != 38 && this.controller.state != 39 && this.controller.state != 37 && this.controller.state != 40) {
                this.setLabels(TournamentCanvas.headerLabel, TournamentCanvas.hintLabel);
            }

            if (this.phase == 0) {
                // Side 112 is chosen from the result and only once the match has ended in its last
                // round. Otherwise the phase jumps to 100000 and finishes on this same frame.
                if (side != 112) {
                    this.startLevel(characterId, side);
                } else if (this.controller.isMatchEnded()) {
                    if (this.controller.isLastRound()) {
                        int[] scores = ((TournamentCanvas) super.canvas).pointCounts;
                        // The difference is oriented by currentRow()[0], so a positive value
                        // selects 114, a tie 113 and a negative value 112.
                        int diff = scores[1] - scores[0];
                        if (((TournamentCanvas) super.canvas).currentRow()[0] != 0) {
                            diff = -diff;
                        }

                        if (diff > 0) {
                            this.startLevel(characterId, (byte) 114);
                        } else if (diff == 0) {
                            this.startLevel(characterId, (byte) 113);
                        } else {
                            this.startLevel(characterId, (byte) 112);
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
                this.releaseIntro();
                this.phase = 0;
                this.controller.advance();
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
        this.sprites[1].paint(graphics);
        this.sprites[3].setFrame(((TournamentCanvas) super.canvas).currentRow()[0]);
        this.sprites[3].setPosition(this.hudOrigin[0], this.hudOrigin[1]);
        this.sprites[3].paint(graphics);
        this.sprites[3].setFrame(((TournamentCanvas) super.canvas).currentRow()[1]);
        // The second crest is right-aligned inside a 58-pixel span that starts at hudOrigin[0].
        // The score fills the gap between the two crests.
        this.sprites[3].setPosition(this.hudOrigin[0] + 58 - this.sprites[3].width, this.hudOrigin[1]);
        this.sprites[3].paint(graphics);
        this.drawScore(graphics, this.hudOrigin[0] + this.sprites[3].width, this.hudOrigin[1] + this.sprites[3].height / 2, 58 - 2 * this.sprites[3].width);
        String clockText = this.controller.timeText;
        // blink between the two texts every 20 frames
        if (this.controller.isBlinking() && frameCounter % 40 / 20 == 0) {
            clockText = this.controller.altText;
        }

        this.drawDigits(graphics, clockText, (super.canvas.getWidth() - 30) / 2 - 1, 3 + this.sprites[7].height / 2, 30, 0);
        this.drawDigits(graphics, TournamentCanvas.labels[this.attackStance], super.canvas.getWidth() - this.rightMargin - this.sprites[7].width * TournamentCanvas.labels[this.attackStance].length(), 3 + this.sprites[7].height / 2, 0, -2);
        if (this.controller.state == 11) {
            this.drawMinimap(graphics, this.history[0], this.history[1], this.history[2], this.history[3]);
        }

        if (!this.paused) {
            Unit selected = null;
            if (this.controller.state == 11) {
                if (this.focusIndex != -1) {
                    selected = this.units[this.focusIndex];
                }
            } else if (this.controller.state == 14) {
                if (this.bonusReady) {
                    selected = this.buttons[0];
                }
            } else if (this.controller.state != 20 && this.controller.state != 28) {
                if ((this.controller.state == 21 || this.controller.state == 42 || this.controller.state == 43) && this.getSelectedSecondUnit().side == 1) {
                    selected = this.buttons[0];
                }
            } else if (this.aimedIndex >= 0 && this.aimedIndex <= 9) {
                selected = this.units[this.aimedIndex];
            }

            if (selected != null) {
                if (!this.bannerVisible) {
                    // Attribute 0 modulo 100, minus 1, indexes formationCodes and the sprite 5
                    // frames. For example, 305 gives 4. A value whose last two digits are 00 would
                    // give -1.
                    int typeIndex = selected.getAttribute(0) % 100 - 1;
                    this.sprites[4].setFrame(TournamentCanvas.formationCodes[typeIndex]);
                    this.sprites[4].setPosition(0, super.canvas.getHeight() - ((TournamentCanvas) super.canvas).getFooterHeight() - 2 - this.sprites[4].height);
                    this.sprites[5].setFrame(typeIndex);
                    this.sprites[5].setPosition(this.sprites[4].x + this.labelOffsets[1][1][0], this.sprites[4].y + this.labelOffsets[1][1][1]);
                    // Sprite 5 is painted before sprite 4, so sprite 4 is drawn over it.
                    this.sprites[5].paint(graphics);
                    this.sprites[4].paint(graphics);
                }

                String threatText = new StringBuffer().append(selected.getAttribute(2)).append(" ").append(selected.label).toString();
                // The text box has an end cap sprite on each side, plus 2 pixels of padding each.
                // The fill below covers only the span between the caps.
                int threatBoxWidth = this.font.stringWidth(threatText) + 2 * (this.sprites[2].width + 2);

                for (int i = 0; i < 2; ++i) {
                    this.sprites[2].setPosition(super.canvas.getWidth() - threatBoxWidth + i * (threatBoxWidth - this.sprites[2].width), super.canvas.getHeight() - this.sprites[2].height);
                    this.sprites[2].paint(graphics);
                }

                // The colour is 0x24530A in RGB form.
                graphics.setColor(2380554);
                graphics.fillRect(super.canvas.getWidth() - threatBoxWidth + this.sprites[2].width, super.canvas.getHeight() - this.sprites[2].height, threatBoxWidth - 2 * this.sprites[2].width, this.sprites[2].height);
                this.font.drawString(graphics, threatText, super.canvas.getWidth() - threatBoxWidth + this.sprites[2].width + 2, super.canvas.getHeight() - (this.sprites[2].height + this.font.getHeight()) / 2);
                // Alert level 1 draws a yellow bar (0xFFFF00) and any higher level a red one
                // (0xFF0000). Level 0 draws no bar.
                if (selected.getAlertLevel() == 1) {
                    graphics.setColor(16776960);
                    graphics.fillRect(super.canvas.getWidth() - this.barSize[0], super.canvas.getHeight() - this.sprites[2].height - this.barSize[1], this.barSize[0], this.barSize[1]);
                } else if (selected.getAlertLevel() > 1) {
                    graphics.setColor(16711680);
                    graphics.fillRect(super.canvas.getWidth() - this.barSize[0], super.canvas.getHeight() - this.sprites[2].height - this.barSize[1], this.barSize[0], this.barSize[1]);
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
                    this.sprites[7].paint(graphics);
                } else {
                    // Digits are spread so the gaps before, between and after them are equal. For
                    // example, width 30, sprite width 4 and 4 digits give gap (30-16)/5 = 2,
                    // placing digits at x+2, +9, +16 and +23.
                    int gap = (width - this.sprites[7].width * text.length()) / (text.length() + 1);
                    this.sprites[7].setFrame(text.charAt(i) - 48);
                    this.sprites[7].setPosition(x + gap + (width - gap) * i / text.length(), y - this.sprites[7].height / 2);
                    this.sprites[7].paint(graphics);
                }
            }
        }

    }

    private void drawScore(Graphics graphics, int x, int y, int width) {
        Object score = null;
        String scoreText;
        // The points are listed in the order of the HUD crests. When currentRow()[0] is not 0, the
        // two counts swap sides.
        if (((TournamentCanvas) super.canvas).currentRow()[0] == 0) {
            scoreText = new StringBuffer().append(((TournamentCanvas) super.canvas).pointCounts[0]).append(":").append(((TournamentCanvas) super.canvas).pointCounts[1]).toString();
        } else {
            scoreText = new StringBuffer().append(((TournamentCanvas) super.canvas).pointCounts[1]).append(":").append(((TournamentCanvas) super.canvas).pointCounts[0]).toString();
        }

        this.drawDigits(graphics, scoreText, x, y, width, 0);
    }

    private boolean tryPlaceUnit(Unit unit, int unitIndex, boolean killCheck) {
        this.resetCounters();
        // A unit from 0..9 qualifies only when moving with direction 1. One from 10..19 qualifies
        // only with direction 0. resetCounters runs first on every call, even when nothing else
        // changes.
        if (unitIndex <= 9 && unit.direction == 1) {
            int targetPos = this.carOrder.length - 1;
            int selectedPos = this.carOrder.length - 1;

            // The scan runs from the end down, so if an index appears more than once, the lowest
            // position wins. An index not found in carOrder keeps the last position as its
            // default.
            for (int i = targetPos; i >= 0; --i) {
                if (this.carOrder[i] == unitIndex) {
                    targetPos = i;
                }

                if (this.carOrder[i] == this.cursor.selected) {
                    selectedPos = i;
                }
            }

            // This unit must sit before the selected one in carOrder. No team-1 entry (above 9)
            // may appear before it, and at least one must lie strictly between the two.
            if (targetPos < selectedPos) {
                boolean leftBlockedByEnemy = false;
                if (targetPos > 0) {
                    for (int i = targetPos - 1; i >= 0; --i) {
                        if (this.carOrder[i] > 9) {
                            leftBlockedByEnemy = true;
                        }
                    }
                }

                boolean rightBlockedByEnemy = false;
                for (int i = selectedPos - 1; i > targetPos; --i) {
                    if (this.carOrder[i] > 9) {
                        rightBlockedByEnemy = true;
                    }
                }

                if (!leftBlockedByEnemy && rightBlockedByEnemy) {
                    this.activeUnit = unitIndex;
                    this.setSelectedPair(unitIndex, 16);
                    this.actionCost = 3;
                    this.anchorCycle = -1;
                    // damageEstimate is a per-mille share of maxTurnSteps, e.g. position[2] 150
                    // with maxTurnSteps 600 gives 250. maxTurnSteps must not be zero.
                    this.damageEstimate = this.units[unitIndex].position[2] * 1000 / this.maxTurnSteps;
                    this.deselectOthers(-1);
                    this.moveFlag = true;
                    this.controller.setState((byte) 22);
                    this.playSound((byte) 6, false);
                }
            }
        } else if (unitIndex > 9 && unit.direction == 0) {
            int targetPos = this.carOrder.length - 1;
            int selectedPos = this.carOrder.length - 1;

            for (int i = targetPos; i >= 0; --i) {
                if (this.carOrder[i] == unitIndex) {
                    targetPos = i;
                }

                if (this.carOrder[i] == this.cursor.selected) {
                    selectedPos = i;
                }
            }

            // This mirrors the team-0 branch with the order reversed: the selected unit must come
            // first, and a team-0 entry (0..9) must lie between the two.
            if (selectedPos < targetPos) {
                boolean rightBlockedByAlly = false;
                if (targetPos + 1 < this.carOrder.length - 1) {
                    for (int i = targetPos + 1; i < this.carOrder.length; ++i) {
                        if (this.carOrder[i] <= 9) {
                            rightBlockedByAlly = true;
                        }
                    }
                }

                boolean leftPathClear = false;
                for (int i = targetPos - 1; i > selectedPos; --i) {
                    if (this.carOrder[i] <= 9) {
                        // In killCheck mode this returns true at the first team-0 unit in between,
                        // before any state changes. Otherwise the method always ends by returning
                        // false, even after it has switched the controller to state 22.
                        if (killCheck) {
                            return true;
                        }

                        leftPathClear = true;
                    }
                }

                if (!rightBlockedByAlly && leftPathClear) {
                    this.activeUnit = unitIndex;
                    this.setSelectedPair(unitIndex, 5);
                    this.actionCost = 3;
                    this.anchorCycle = -1;
                    this.damageEstimate = this.units[unitIndex].position[2] * 1000 / this.maxTurnSteps;
                    this.deselectOthers(-1);
                    this.moveFlag = true;
                    this.controller.setState((byte) 22);
                    this.playSound((byte) 6, false);
                }
            }
        }

        return false;
    }

    private void moveUnit(int newUnitSlot, int oldUnitSlot, boolean unitIndex, boolean killCheck) {
        this.ballFree = false;
        this.activeUnit2 = newUnitSlot;
        // cursor.selected must be updated before the tryPlaceUnit call below, because that call
        // looks up cursor.selected in carOrder. Slots 0..19 fit in a byte.
        this.cursor.selected = (byte) this.activeUnit2;
        this.units[newUnitSlot].setAnimation((byte) 9);
        // The new unit turns toward the old one by comparing position[2]; equal values give facing
        // 0.
        if (this.units[oldUnitSlot].position[2] > this.units[newUnitSlot].position[2]) {
            this.units[newUnitSlot].setFacing((byte) 1);
        } else {
            this.units[newUnitSlot].setFacing((byte) 0);
        }

        this.placeCursor(oldUnitSlot, this.cursor.target, this.units[oldUnitSlot].position[0], true);
        this.cursor.side = this.units[oldUnitSlot].side;
        if (unitIndex) {
            this.cursor.bind(this.units[oldUnitSlot], oldUnitSlot, killCheck, false);
        } else {
            boolean adjacent = this.checkAdjacent(newUnitSlot, this.units[oldUnitSlot].getKind(), oldUnitSlot, false);
            this.cursor.bind(this.units[oldUnitSlot], oldUnitSlot, this.units[oldUnitSlot].getKind() == 10, adjacent);
        }

        this.cursor.setActive(false);
        this.cursor.state = 7;
        this.units[newUnitSlot].moveCount = this.units[newUnitSlot].moveCount + 1;
        // This runs with killCheck false, so it can only switch state; its result is ignored.
        this.tryPlaceUnit(this.units[oldUnitSlot], oldUnitSlot, false);
        this.playSound((byte) 3, false);
    }

}
