package unnamed;
import javax.microedition.lcdui.Graphics;

public final class BattleScreen extends BaseScreen {
	public static final int[] boardSize = new int[]{10200, 15400};
	public static final int[] cellSize = new int[]{2600, 844};
	public static final int[] BOX_SIZE = new int[]{5600, 2380};
	/**
	 * These ranges are {5100, 5400} and {7700, 7800}.
	 */
	private final int[][] centerRanges = new int[][]{{boardSize[0] / 2, boardSize[0] / 2 + 300}, {boardSize[1] / 2, boardSize[1] / 2 + 100}};
	/**
	 * These anchor points are {7650, 4620}.
	 */
	private final int[] anchorPoints = new int[]{boardSize[0] * 15 / 20, boardSize[1] * 6 / 20};
	public static final int[] ANIMATION_DELAYS = new int[]{1200, 500, 180};
	/**
	 * This evaluates to 360.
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
	private int focusIndex;
	private Font2 font;
	private int[] fadeCurrent;
	private int[] fadeTarget;
	private int[] fadeSpeed;
	public static int activeSlot = -1;
	private final int[] actionBytes;
	private final byte[] animBytes;
	private Sprite[] sprites;
	private int currentSlot;
	public static int frameCounter = 0;
	private int animStep;
	private int attackCount;
	private boolean bonusReady;
	private int actionCount;
	private boolean active3;
	private int aimedIndex;
	private boolean cutscene;
	private int cutsceneTicks;
	private boolean bonusFlag;
	private int scaleFactor;
	public static boolean debugMode = false;
	private final String[][] spriteNames;
	private final byte[][][] spriteSizes;
	private final byte[][][] labelOffsets;
	private Sprite[] activeImages;
	private Sprite footer;
	private byte[][] currentOffsets;
	private byte mode;
	private int bannerY;
	private int bannerTarget;
	private boolean bannerVisible;
	private final int[] dialogSize;
	private final int[][][] unitSpawns;
	private final int unitSpacing;
	private int activeUnitIndex;

	public final void paint(Graphics graphics) {
		actionTimer.paint(graphics);
		drawArrows(graphics);
		controller.paint(graphics);
		paintHud(graphics);
		// Scores are shown only during the first 60 ticks of a cutscene.
		if (cutscene && cutsceneTicks <= 60) {
			drawScores(graphics);
		}

		drawOverlay(graphics, super.canvas.getWidth() / 2, super.canvas.getHeight() - 180);
		drawTimer(graphics, super.canvas.getWidth() / 2, super.canvas.getHeight() - 20);
		if (controller.screenState == 32) {
			background.drawBand((TournamentCanvas)super.canvas, graphics, 0, true, true, true);
		} else if (controller.screenState == 33) {
			background.drawBand((TournamentCanvas)super.canvas, graphics, 0, false, true, true);
		} else if (controller.screenState == 14 && bonusReady) {
			drawMessage(graphics);
		}

		if (paused && !awaitingSelect && controller.screenState != 32) {
			background.drawPaused((TournamentCanvas)super.canvas, graphics, true, 0);
		}

		// Lines and the band are painted after the overlays so they stay on top.
		drawLines(graphics);
		((TournamentCanvas)super.canvas).paintBand(graphics, hudX, super.hudY);
		if (debugMode) {
			graphics.setColor(65280);
			graphics.fillRect(super.canvas.getWidth() - 5, 0, 5, 5);
		}

	}

	public final int getResultCode() {
		return activeSlot;
	}

	// Rolls the outcome for the given unit against the opposing lane's stat.
	private void computeResult(int index) {
		// While bonusFlag is set, the roll is skipped and the result is always 3.
		if (!bonusFlag) {
			int score;
			if (index > 9) {
				// Only the opposing stat is scaled here, because * and / bind tighter than + and
				// -. For example, stat 8 = 50, opposing stat 9 = 40 and scaleFactor 7 give 20 + 50
				// - 280/10 = 42. Units 10 to 19 scale by scaleFactor; units 0 to 9 use a fixed
				// 7/10.
				score = 20 + units[index].getStat(8) - buttons[units[index].team == 0 ? 1 : 0].getStat(9) * scaleFactor / 10;
			} else {
				score = 20 + units[index].getStat(8) - buttons[units[index].team == 0 ? 1 : 0].getStat(9) * 7 / 10;
			}

			// A higher score makes the success code 4 more likely. Otherwise the code is 0. The
			// result is kept in the static activeSlot, so every instance shares it.
			if (score >= TournamentCanvas.randomInt(100)) {
				activeSlot = 4;
			} else {
				activeSlot = 0;
			}
		} else {
			activeSlot = 3;
		}

	}

	private Unit createUnit(byte row, int slot, int slotCount, byte side, int[] ids, int pointIndex, int layoutIndex) {
		int[] bounds = new int[]{boardSize[0] * slot / slotCount, 0};
		int[] pos = new int[3];
		// pointPositions holds percentages of the board width.
		pos[0] = boardSize[0] * TournamentCanvas.pointPositions[layoutIndex][pointIndex][0] / 100;
		pos[1] = 0;
		pos[2] = boardSize[1] / 2;
		switch(row) {
		case 0:
			if (side == 0) {
				bounds[1] = 0;
				// boardSize[1] / 12 is truncated before the multiply, so side 0 gets 7700 - 1283 *
				// 5 = 1285 and side 1 gets 14115. Row 1 gives 3850 or 11550, and row 2 gives 6300
				// or 9100. Any other row keeps the centre line 7700, with bounds[1] left at 0.
				pos[2] -= boardSize[1] / 12 * 5;
			} else {
				bounds[1] = boardSize[1] / 3;
				pos[2] += boardSize[1] / 12 * 5;
			}
			break;
		case 1:
			bounds[1] = boardSize[1] / 6;
			if (side == 0) {
				pos[2] -= boardSize[1] / 4;
			} else {
				pos[2] += boardSize[1] / 4;
			}
			break;
		case 2:
			if (side == 0) {
				bounds[1] = boardSize[1] / 3;
				pos[2] -= boardSize[1] / 11;
			} else {
				bounds[1] = 0;
				pos[2] += boardSize[1] / 11;
			}
		}
		
		// With slotCount 4 the size is 2550 * 4 / 3 = 3400 by 3850. The label key is "PN" followed
		// by the first id.
		return new Unit(pos, row, side, new int[]{boardSize[0] / slotCount * 4 / 3, boardSize[1] * 3 / 12}, bounds, ids, ((TournamentCanvas)super.canvas).lookupText(new StringBuffer().append("PN").append(ids[0]).toString()), new boolean[]{true, true});
	}

	public final void startLevel(byte newMode, byte messageId) {
		bannerVisible = true;
		int width = 0;
		if (controller.screenState != 38 && controller.screenState != 39 && controller.screenState != 37 && controller.screenState != 40) {
			setSoftKeys(TournamentCanvas.headerLabel, TournamentCanvas.hintLabel);
		}

		mode = newMode;
		activeImages = new Sprite[spriteNames[newMode].length];
		String text;
		Object o = null;
		if (newMode == 1) {
			activeImages[1] = sprites[4];
			activeImages[0] = sprites[5];
			activeImages[1].setFrame(0);
			int offset = TournamentCanvas.randomInt(10);

			// The scan starts at a random unit among 0 to 9 and wraps around. The face shown is
			// the first one not eliminated. If all ten are eliminated, the frame is left
			// unchanged.
			for(int i = 0; i < 10; ++i) {
				if (!units[(i + offset) % 10].eliminated) {
					activeImages[0].setFrame(units[(i + offset) % 10].getStat(0) % 100 - 1);
					break;
				}
			}

			width = activeImages[1].width;
		} else if (newMode == 0) {
			for(int i = 0; i < activeImages.length; ++i) {
				activeImages[i] = ((TournamentCanvas)super.canvas).loadImageAt(spriteNames[newMode][i], ".png", spriteSizes[newMode][i][0], spriteSizes[newMode][i][1]);
			}

			width = activeImages[0].width;
		}

		currentOffsets = labelOffsets[newMode];
		footer = ((TournamentCanvas)super.canvas).loadImagePlain("056", ".png");
		bannerY = 0;
		bannerTarget = 31 + ((TournamentCanvas)super.canvas).getFooterHeight();
		// rectB sits directly to the right of rect and is tintColors[2] wide. rect starts 5 px
		// past the portrait width.
		int[] rect = new int[]{width + 5, super.canvas.getHeight() - bannerTarget + 5, super.canvas.getWidth() - width - 10 - TournamentCanvas.tintColors[2], 21};
		int[] rectB = new int[]{rect[0] + rect[2], rect[1], TournamentCanvas.tintColors[2], rect[3]};
		// Ids below 100 read their text from "DL" keys; ids from 100 up read from "PC" keys.
		if (messageId < 100) {
			text = ((TournamentCanvas)super.canvas).lookupText(new StringBuffer().append("DL").append(messageId).toString());
		} else {
			text = ((TournamentCanvas)super.canvas).lookupText(new StringBuffer().append("PC").append(messageId).toString());
		}

		int kit;
		switch(messageId) {
		case 1:
			// The index into awayScores and homeScores is 0 when the row entry is 0, otherwise 1.
			// "(2)" becomes the kit's three values joined by colons.
			int tempSide = ((TournamentCanvas)super.canvas).currentRow()[0] == 0 ? 0 : 1;
			String tempText = super.canvas.replace(text, "(1)", ((TournamentCanvas)super.canvas).lookupText(new StringBuffer().append("T").append(((TournamentCanvas)super.canvas).currentRow()[0]).toString()));
			tempText = super.canvas.replace(tempText, "(3)", ((TournamentCanvas)super.canvas).lookupText(new StringBuffer().append("M").append(((TournamentCanvas)super.canvas).awayScores[tempSide] + 37).toString()).toLowerCase());
			kit = ((TournamentCanvas)super.canvas).homeScores[tempSide];
			text = super.canvas.replace(tempText, "(2)", new StringBuffer().append(TournamentCanvas.kitColors[kit][0]).append(":").append(TournamentCanvas.kitColors[kit][1]).append(":").append(TournamentCanvas.kitColors[kit][2]).toString());
			break;
		case 2:
			int teamSide = ((TournamentCanvas)super.canvas).currentRow()[1] == 0 ? 0 : 1;
			String textCopy = super.canvas.replace(text, "(1)", ((TournamentCanvas)super.canvas).lookupText(new StringBuffer().append("T").append(((TournamentCanvas)super.canvas).currentRow()[1]).toString()));
			textCopy = super.canvas.replace(textCopy, "(3)", ((TournamentCanvas)super.canvas).lookupText(new StringBuffer().append("M").append(((TournamentCanvas)super.canvas).awayScores[teamSide] + 37).toString()).toLowerCase());
			kit = ((TournamentCanvas)super.canvas).homeScores[teamSide];
			text = super.canvas.replace(textCopy, "(2)", new StringBuffer().append(TournamentCanvas.kitColors[kit][0]).append(":").append(TournamentCanvas.kitColors[kit][1]).append(":").append(TournamentCanvas.kitColors[kit][2]).toString());
			break;
		case 4:
			// When the counts are tied, the else branch runs, so the units[10] side is named as
			// the leader.
			if (((TournamentCanvas)super.canvas).pointCounts[0] > ((TournamentCanvas)super.canvas).pointCounts[1]) {
				text = super.canvas.replace(text, "(1)", getTeamLabel(units[0]));
				text = super.canvas.replace(text, "(2)", String.valueOf(((TournamentCanvas)super.canvas).pointCounts[0]));
				text = super.canvas.replace(text, "(3)", String.valueOf(((TournamentCanvas)super.canvas).pointCounts[1]));
			} else {
				text = super.canvas.replace(text, "(1)", getTeamLabel(units[10]));
				text = super.canvas.replace(text, "(2)", String.valueOf(((TournamentCanvas)super.canvas).pointCounts[1]));
				text = super.canvas.replace(text, "(3)", String.valueOf(((TournamentCanvas)super.canvas).pointCounts[0]));
			}
			break;
		case 7:
			text = super.canvas.replace(text, "(1)", getTeamLabel(units[0]));
			text = super.canvas.replace(text, "(2)", getTeamLabel(units[10]));
			text = super.canvas.replace(text, "(3)", String.valueOf(((TournamentCanvas)super.canvas).pointCounts[0]));
			text = super.canvas.replace(text, "(4)", String.valueOf(((TournamentCanvas)super.canvas).pointCounts[1]));
			break;
		case 8:
			text = super.canvas.replace(text, "(1)", getTeamLabel(units[10]));
			text = super.canvas.replace(text, "(2)", String.valueOf(((TournamentCanvas)super.canvas).pointCounts[1]));
			text = super.canvas.replace(text, "(3)", String.valueOf(((TournamentCanvas)super.canvas).pointCounts[0]));
			text = super.canvas.replace(text, "(4)", getTeamLabel(units[0]));
			break;
		case 10:
			text = super.canvas.replace(text, "(1)", getSelectedFirstUnit().label);
			text = super.canvas.replace(text, "(2)", getSelectedSecondUnit().label);
			break;
		case 14:
			text = super.canvas.replace(text, "(1)", getTeamLabel(getSelectedSecondUnit()));
			break;
		case 15:
			text = super.canvas.replace(text, "(1)", getTeamLabel(getSelectedSecondUnit()));
			break;
		case 16:
		case 17:
			text = super.canvas.replace(text, "(1)", units[activeUnitIndex].label);
			break;
		case 21:
			text = super.canvas.replace(text, "(1)", getTeamLabel(getSelectedFirstUnit()));
			break;
		case 22:
			text = super.canvas.replace(text, "(1)", getTeamLabel(getSelectedSecondUnit()));
			break;
		case 24:
			text = super.canvas.replace(text, "(1)", getTeamLabel(getSelectedSecondUnit()));
			break;
		case 33:
			text = super.canvas.replace(text, "(1)", ((TournamentCanvas)super.canvas).lookupText(new StringBuffer().append("T").append(((TournamentCanvas)super.canvas).currentRow()[0]).toString()));
			break;
		case 34:
			text = super.canvas.replace(text, "(1)", getTeamLabel(units[currentSlot]));
			break;
		case 80:
			text = super.canvas.replace(text, "(1)", getSelectedFirstUnit().label);
			break;
		case 81:
			text = super.canvas.replace(text, "(1)", getSelectedFirstUnit().label);
			break;
		case 100:
		case 101:
		case 102:
		case 105:
		case 116:
			text = super.canvas.replace(text, "(1)", getTeamLabel(units[10]));
			break;
		case 109:
			text = super.canvas.replace(text, "(1)", units[activeUnitIndex].label);
			break;
		case 117:
			// Uses the value of the last entry whose kind is 0.
			byte[] kinds = ((TournamentCanvas)super.canvas).getEntryKinds();
			String[] values = ((TournamentCanvas)super.canvas).getEntryValues();
			// The scan runs backwards, so the last kind-0 entry wins. If there is none, "(1)"
			// stays in the text, and the shared show-and-change-state steps below run instead.
			for(int j = kinds.length - 1; j >= 0; --j) {
				if (kinds[j] == 0) {
					text = super.canvas.replace(text, "(1)", values[j]);
					
					background.showText(text, rect, rectB, false);
					changeState((byte)4, false);
					return;
				}
			}
		}

		background.showText(text, rect, rectB, false);
		changeState((byte)4, false);
	}

	private String getTeamLabel(Unit unit) {
		String label;
		Object obj = null;
		if (unit.team == 0) {
			label = ((TournamentCanvas)super.canvas).lookupText("T0");
		} else {
			// The opposing team label comes from whichever currentRow entry is not in position 0
			// when position 0 holds 0. Team 0 is always labelled "T0".
			if (((TournamentCanvas)super.canvas).currentRow()[0] == 0) {
				label = ((TournamentCanvas)super.canvas).lookupText(new StringBuffer().append("T").append(((TournamentCanvas)super.canvas).currentRow()[1]).toString());
			} else {
				label = ((TournamentCanvas)super.canvas).lookupText(new StringBuffer().append("T").append(((TournamentCanvas)super.canvas).currentRow()[0]).toString());
			}
		}

		return label;
	}

	public final void releaseIntro() {
		if (activeImages != null && activeImages != null) {
			// In mode 1 the banner borrows sprites[4] and sprites[5] from the shared sprite set.
			// Those must not be disposed here, only the images loaded for mode 0.
			if (activeImages[0] != sprites[5]) {
				TournamentCanvas.disposeAll(activeImages);
			}

			activeImages = null;
		}

		if (footer != null) {
			footer.dispose();
			footer = null;
		}

		bannerVisible = false;
		if (controller.screenState != 38 && controller.screenState != 39 && controller.screenState != 37 && controller.screenState != 40) {
			setSoftKeys(TournamentCanvas.headerLabel, null);
		}
	}

	public final void updateBanner() {
		if (bannerY > bannerTarget) {
			// The banner moves 15 px per call and is clamped so it never overshoots the target.
			bannerY = Math.max(bannerTarget, bannerY - 15);
		} else {
			bannerY = Math.min(bannerTarget, bannerY + 15);
		}

	}

	public final void drawBanner(Graphics graphics) {
		if (bannerVisible) {
			for(int k = 0; k < super.canvas.getWidth(); k += footer.width) {
				footer.setPosition(k, super.canvas.getHeight() - bannerY);
				footer.draw(graphics);
			}

			// Text appears only once the slide has finished and the target is above zero.
			if (bannerY == bannerTarget && bannerY > 0) {
				background.drawText(graphics, true);
			}

			if (mode == 0) {
				// Each animation frame is held for 6 ticks. With 4 frames, tick 13 gives 13 % 24 /
				// 6 = frame 2.
				activeImages[0].setFrame(frameCounter % (activeImages[0].getFrameCount() * 6) / 6);
			}

			for(int k = 0; k < activeImages.length; ++k) {
				// The slide offset is scaled by the distance still left to travel. At bannerY 0
				// the images sit one full width off the left edge; at the target the offset is 0.
				// This divides by bannerTarget, so it relies on startLevel having set the target
				// to 31 plus the footer height.
				activeImages[k].setPosition(-activeImages[0].width * Math.abs(bannerY - bannerTarget) / bannerTarget + currentOffsets[k][0], super.canvas.getHeight() - activeImages[activeImages.length - 1].height - ((TournamentCanvas)super.canvas).getFooterHeight() + currentOffsets[k][1]);
				activeImages[k].draw(graphics);
			}

		}
	}

	public final int getTickCount() {
		return frameCounter;
	}

	public final void drawMinimap(Graphics graphics, int x, int y, int w, int h) {
		x += 2;
		y += 2;
		w -= 4;
		h -= 4;
		sprites[6].draw(graphics);
		int k;
		for(k = 0; k < carOrder.length; ++k) {
			// focusIndex is skipped here and drawn last at the larger size. -1 means no unit has
			// focus.
			if (carOrder[k] != focusIndex && !units[carOrder[k]].eliminated) {
				graphics.setColor(actionBytes[units[carOrder[k]].team]);
				graphics.fillRect(x + units[carOrder[k]].position[0] * w / boardSize[0] - animBytes[0] / 2, y + units[carOrder[k]].position[2] * h / boardSize[1] - animBytes[0] / 2, animBytes[0], animBytes[0]);
			}
		}

		for(k = 0; k < 2; ++k) {
			graphics.setColor(actionBytes[k]);
			graphics.fillRect(x + getLane(k).position[0] * w / boardSize[0] - animBytes[0] / 2, y + getLane(k).position[2] * h / boardSize[1] - animBytes[0] / 2, animBytes[0], animBytes[0]);
		}

		// Cursor state 6 draws the cursor under the focused unit; any other state draws it on top.
		if (cursor.state == 6) {
			graphics.setColor(actionBytes[2]);
			graphics.fillRect(x + cursor.position[0] * w / boardSize[0] - animBytes[0] / 2, y + cursor.position[2] * h / boardSize[1] - animBytes[0] / 2, animBytes[0], animBytes[0]);
		}

		if (focusIndex != -1) {
			graphics.setColor(actionBytes[units[focusIndex].team]);
			graphics.fillRect(x + units[focusIndex].position[0] * w / boardSize[0] - animBytes[1] / 2, y + units[focusIndex].position[2] * h / boardSize[1] - animBytes[1] / 2, animBytes[1], animBytes[1]);
			graphics.setColor(actionBytes[3 + units[focusIndex].team]);
			graphics.drawRect(x + units[focusIndex].position[0] * w / boardSize[0] - animBytes[1] / 2, y + units[focusIndex].position[2] * h / boardSize[1] - animBytes[1] / 2, animBytes[1], animBytes[1]);
		}

		if (cursor.state != 6) {
			graphics.setColor(actionBytes[2]);
			graphics.fillRect(x + cursor.position[0] * w / boardSize[0] - animBytes[0] / 2, y + cursor.position[2] * h / boardSize[1] - animBytes[0] / 2, animBytes[0], animBytes[0]);
		}

		// The red frame shows the visible viewport, scaled from board units into the inset
		// minimap.
		int mapW = super.canvas.getWidth() * BoardRenderer.size[0] * w / boardSize[0];
		int mapH = super.canvas.getHeight() * BoardRenderer.size[2] * h / boardSize[1];
		int rx = x + w * actionTimer.getOffset(0) * BoardRenderer.size[0] / boardSize[0];
		int ry = y + h * actionTimer.getOffset(1) * BoardRenderer.size[2] / boardSize[1];
		graphics.setColor(16711680);
		graphics.drawRect(rx, ry, mapW, mapH);
	}

	public final void drawFade(Graphics graphics, boolean fade) {
		try {
			if (!paused) {
				if (phase == 0) {
					// The fade takes about 13 steps to cover the screen height. The bar is centred
					// vertically and grows or shrinks from the middle.
					fadeSpeed[1] = super.canvas.getHeight() / 13;
					if (fade) {
						fadeTarget[1] = super.canvas.getHeight();
					} else {
						if (controller.screenState == 1) {
							getViewport().setView(Controller.viewState);
						}

						fadeTarget[1] = 0;
					}

					fadeTarget[0] = super.canvas.getWidth();
					fadeCurrent[0] = fadeTarget[0];
				}

				++phase;
				if (fadeCurrent[1] != fadeTarget[1]) {
					if (fadeCurrent[1] < fadeTarget[1]) {
						fadeCurrent[1] = Math.min(fadeCurrent[1] + fadeSpeed[1], fadeTarget[1]);
					} else {
						fadeCurrent[1] = Math.max(fadeCurrent[1] - fadeSpeed[1], fadeTarget[1]);
					}
				}
			}

			graphics.setColor(0);
			graphics.fillRect(0, (super.canvas.getHeight() - fadeCurrent[1]) / 2, super.canvas.getWidth(), fadeCurrent[1]);
			// Once the target height is reached, the controller is told to finish and phase is
			// reset, so the next call starts again. While paused the bar is drawn but does not
			// move.
			if (!paused && fadeCurrent[1] == fadeTarget[1]) {
				controller.finish();
				phase = 0;
				return;
			}
		} catch (Exception e) {
			graphics.drawString(new StringBuffer().append("error : drawFadeInOut ").append(fade).toString(), 0, 39, 20);
		}

	}

	public final void drawRoster(Graphics graphics, int limit) {
		if (!paused) {
			if (phase == 0) {
				String[] values = ((TournamentCanvas)super.canvas).getEntryValues();
				String[] names = ((TournamentCanvas)super.canvas).getEntryNames();
				Object obj = null;
				String[] lines;
				String text;
				// An empty roster still shows the header, a blank line and the "NONE" text.
				if (values.length == 0) {
					String[] tempArray = new String[]{((TournamentCanvas)super.canvas).lookupText("SR"), "", ((TournamentCanvas)super.canvas).lookupText("NONE")};
					lines = tempArray;
				} else {
					lines = new String[2 + values.length];
					lines[0] = ((TournamentCanvas)super.canvas).lookupText("SR");
					lines[1] = "";

					for(int k = 0; k < values.length; ++k) {
						lines[2 + k] = new StringBuffer().append(values[k]).append(" ").append(names[k]).toString();
					}
				}

				text = "";

				for(int k = 0; k < lines.length; ++k) {
					text = new StringBuffer().append(text).append(lines[k]).toString();
					// Lines are joined by newlines, with none after the last line.
					if (k < lines.length - 1) {
						text = new StringBuffer().append(text).append("\n").toString();
					}
				}

				background.showText(text, new int[]{(super.canvas.getWidth() - dialogSize[0]) / 2, (super.canvas.getHeight() - dialogSize[1]) / 2, dialogSize[0], dialogSize[1]}, new int[]{(super.canvas.getWidth() + dialogSize[0]) / 2, (super.canvas.getHeight() - dialogSize[1]) / 2, 3, dialogSize[1]}, true);
				// Phase jumps to 1000, so the display closes when phase reaches 1000 + limit, or
				// 100000 at most. With limit 50 that is the 50th call.
				phase = 1000;
				bannerVisible = true;
				setSoftKeys(TournamentCanvas.headerLabel, TournamentCanvas.hintLabel);
			}

			++phase;
			if (phase >= 100000 || phase >= 1000 + limit) {
				background.clear();
				setSoftKeys(TournamentCanvas.headerLabel, null);
				bannerVisible = false;
				controller.finish();
				phase = 0;
				return;
			}
		}

		((TournamentCanvas)super.canvas).paintPanel(graphics, dialogSize[1] + 2 * font.getHeight());
		background.drawText(graphics, true);
	}

	public final void placeUnits() {
		byte stateIndex = ((TournamentCanvas)super.canvas).getPhaseState((byte)2);
		int count = 0;

		for(int side = 0; side < 2; ++side) {
			for(int slot = 0; slot < 10; ++slot) {
				int jitter = TournamentCanvas.randomInt(200) - 100;
				units[side * 10 + slot].setValue(0, unitSpawns[stateIndex][side][0] - unitSpacing * slot + jitter);
				units[side * 10 + slot].setValue(1, unitSpawns[stateIndex][side][1]);
				int jitter2 = TournamentCanvas.randomInt(200) - 100;
				units[side * 10 + slot].setValue(2, unitSpawns[stateIndex][side][2] + jitter2);
				// Anchor slots are centred on the board, and slot 0 is the rightmost. With spacing
				// 800, slot 0 is at 1100 + 9 * 800 = 8300 and slot 9 at 1100.
				units[side * 10 + slot].setBounds(new int[]{(boardSize[0] - 10 * unitSpacing) / 2 + (10 - slot - 1) * unitSpacing, 0, units[side * 10 + slot].position[2]});
				units[side * 10 + slot].setState((byte)1);
			}
		}

		// Positions have just changed, so the draw order must be rebuilt.
		sortVehicles();
	}

}
