package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public final class BattleScreen extends BaseScreen {

	public static final int[] boardSize = { 10200, 15400 };
	public static final int[] cellSize = { 2600, 844 };
	public static final int[] BOX_SIZE = { 5600, 2380 };
	/**
	 * Anchor fractions of the board size: 10200 * 15 / 20 = 7650 across and 15400 * 6 / 20 = 4620
	 * down.
	 */
	private final int[] anchorPoints = { boardSize[0] * 15 / 20, boardSize[1] * 6 / 20 };
	public static final int[] ANIMATION_DELAYS = { 1200, 500, 180 };
	/**
	 * Twice the shortest delay, 2 * 180 = 360.
	 */
	private static final int DOUBLE_TIMING = 2 * ANIMATION_DELAYS[2];
	/**
	 * Board centre with a fixed 90 between: { 5100, 90, 7700 }.
	 */
	private final int[] anchors = { boardSize[0] / 2, 90, boardSize[1] / 2 };
	private BoardRenderer actionTimer;
	public Camera camera;
	public Unit[] units = new Unit[20];
	private Button[] buttons = new Button[2];
	public Cursor cursor;
	private final int[][] formations;
	public Controller controller;
	private BandRenderer background;
	private int phase;
	private String[] labels;
	private boolean paused;
	private boolean awaitingSelect;
	private int[] barPositions;
	private Font2 font;
	public static int activeSlot = -1;
	private final byte[] animBytes;
	private Sprite[] sprites;
	private String[] labels2;
	private int currentSlot;
	private Sprite[] pairSprites;
	private String[] texts;
	private Animation[] anims;
	private int animStep;
	private int attackCount;
	private long startTime;
	private boolean active3;
	private int activeUnitIndex;
	public Vector events;
	public Vector freeIds;
	private Sprite arrowSprite;
	public String expLabel;
	public byte attackStance;
	private int[][] arrowSlots;
	private final int[] colors;
	private final short[] boxInsets;
	private int[] menuItems;
	private final String[] names;
	public final byte[] types;
	public boolean[] fastFlags;
	private final String[] imageNames;
	private boolean actionSet;
	private int bannerY;
	private int bannerTarget;

	/**
	 * Arrows are drawn only at controller stage 11. Slot i owns frames i*3 to i*3+2, and slots 0
	 * and 1 are skipped while their hidden flag is set.
	 */
	public final void drawArrows(Graphics g) {
		if (this.controller.stage == 11) {
			for (int i = 0; i < this.arrowSlots.length; ++i) {
				if (((i != 0) || (!this.actionTimer.firstHidden)) && ((i != 1) || (!this.actionTimer.secondHidden))) {
					g.setColor(this.colors[i]);
					final int height = this.sprites[1].height;

					// Third value picks the edge. 0 is the top, below sprites[1]. 1 is the bottom,
					// above the softkey bar. 2 is the right edge, mirrored. 3 is the left edge.
					// Cases 2 and 3 share one frame and differ only by mirroring.
					switch (this.arrowSlots[i][2]) {
					case 0: {
						this.arrowSprite.setFrame(i * 3 + 1);
						this.arrowSprite.setMirrored(false);
						this.arrowSprite.setPosition(this.arrowSlots[i][0] - this.arrowSprite.width / 2, height);
						this.arrowSprite.draw(g);
						break;
					}
					case 1: {
						this.arrowSprite.setFrame(i * 3 + 0);
						this.arrowSprite.setMirrored(false);
						this.arrowSprite.setPosition(this.arrowSlots[i][0] - this.arrowSprite.width / 2,
								this.canvas.getHeight() - this.arrowSprite.height - ((TournamentCanvas) this.canvas).getSoftkeyHeight());
						this.arrowSprite.draw(g);
						break;
					}
					case 2: {
						this.arrowSprite.setFrame(i * 3 + 2);
						this.arrowSprite.setMirrored(true);
						this.arrowSprite.setPosition(this.canvas.getWidth() - this.arrowSprite.width,
								this.arrowSlots[i][1] - this.arrowSprite.height / 2);
						this.arrowSprite.draw(g);
						break;
					}
					case 3: {
						this.arrowSprite.setFrame(i * 3 + 2);
						this.arrowSprite.setMirrored(false);
						this.arrowSprite.setPosition(0, this.arrowSlots[i][1] - this.arrowSprite.height / 2);
						this.arrowSprite.draw(g);
						break;
					}
					}
				}
			}
		}
	}

	/**
	 * Phase state machine, advanced once per call and frozen while paused. 0 builds the animation
	 * and texts. 1..999 plays the animation in. 1000+ holds for n frames. 2000+ plays it again,
	 * then holds n frames before cleanup.
	 */
	public final void drawSummary(final Graphics g, final byte b, final int n, final boolean b2) {
		final int[] currentRow = ((TournamentCanvas) this.canvas).currentRow();
		if (this.paused) {
			return;
		}
		if (this.phase == 0) {
			(this.anims = new Animation[] { new Animation("909", (byte) 0, (byte) 1, false) })[0]
					.setPosition(this.canvas.getWidth() / 2, this.canvas.getHeight() / 2);
			(this.texts = new String[5])[0] = ((TournamentCanvas) this.canvas)
					.lookupText(new StringBuffer().append("SN").append(currentRow[0]).toString());
			// A phase other than 0..2 leaves texts[1] null.
			switch (TournamentCanvas.getPhase()) {
			case 0: {
				this.texts[1] = ((TournamentCanvas) this.canvas).lookupText("MT0");
				break;
			}
			case 1: {
				this.texts[1] = ((TournamentCanvas) this.canvas).lookupText("MT1");
				break;
			}
			case 2: {
				this.texts[1] = ((TournamentCanvas) this.canvas).lookupText("MT2");
				break;
			}
			}
			this.texts[2] = ((TournamentCanvas) this.canvas).lookupText(new StringBuffer().append("TS").append(currentRow[0]).toString());
			this.texts[3] = ((TournamentCanvas) this.canvas).lookupText(new StringBuffer().append("TS").append(currentRow[1]).toString());
			this.texts[4] = ((TournamentCanvas) this.canvas).lookupText("M30");
		} else if (this.phase > 0 && this.phase < 1000) {
			this.anims[0].advance();
			if (this.anims[0].finished) {
				// b == 0 stops at the hold and shows the M30 text. b == 1 skips the hold and goes
				// straight to the second playback and the score.
				if (b == 0) {
					this.phase = 1000;
				} else if (b == 1) {
					this.anims[0].play((byte) 1, (byte) 0, (byte) 1);
					this.phase = 2000;
				}
			}
		} else if (this.phase > 1000 && this.phase < 2000) {
			if (this.phase > 1000 + n) {
				this.anims[0].play((byte) 1, (byte) 0, (byte) 1);
				this.phase = 2000;
			}
		} else if (this.phase > 2000) {
			// 100000 or more bypasses animation and jumps to the timed exit check.
			if (this.phase < 100000 && !this.anims[0].finished) {
				this.anims[0].advance();
			} else if (this.phase > 2000 + n) {
				TournamentCanvas.clearArray(this.texts);
				this.texts = null;
				TournamentCanvas.destroyAll(this.anims);
				this.anims = null;
				this.phase = 0;
				this.controller.complete();
				return;
			}
		}
		// Runs after the branches, so phase 0 becomes 1 and a set to 1000 or 2000 is first seen
		// one above it.
		++this.phase;
		this.anims[0].draw(g);
		if (this.phase > 1000) {
			String s = this.texts[0];
			if (this.phase > 2000) {
				s = this.texts[1];
				if (this.anims[0].finished) {
					g.setColor(16739223);
					g.drawLine(0, this.canvas.getHeight() / 2, this.canvas.getWidth(), this.canvas.getHeight() / 2);
					final Object o = null;
					if (b == 0) {
						this.font.drawString(g, this.texts[4], (this.canvas.getWidth() - this.font.stringWidth(this.texts[4])) / 2,
								(this.canvas.getHeight() - this.font.lineHeight()) / 2);
					} else if (b == 1) {
						this.drawScore(g, 25 + this.sprites[0].width, this.canvas.getHeight() / 2,
								this.canvas.getWidth() - 2 * (25 + this.sprites[0].width));
					}
				}
			}
			// boxInsets is { x, y, w, h } inside the animation box. The string is centred in that
			// area, and the area sits at the screen's vertical middle.
			this.font.drawString(g, s,
					this.boxInsets[0] + (this.boxInsets[2] - this.font.stringWidth(s)) / 2,
					(this.canvas.getHeight() - this.anims[0].getHeight()) / 2 + this.boxInsets[1]
							+ (this.boxInsets[3] - this.font.lineHeight()) / 2);
			// The same sprite is drawn twice, left with row[0] and mirrored in place on the right
			// with row[1], each 25 from its edge.
			this.sprites[0].setFrame(currentRow[0]);
			this.sprites[0].setPosition(25, (this.canvas.getHeight() - this.sprites[0].height) / 2);
			this.sprites[0].draw(g);
			this.font.drawString(g, this.texts[2], this.sprites[0].x + (this.sprites[0].width - this.font.stringWidth(this.texts[2])) / 2,
					this.sprites[0].y + this.sprites[0].height + 6);
			this.sprites[0].setFrame(currentRow[1]);
			this.sprites[0].setPosition(this.canvas.getWidth() - 25 - this.sprites[0].width,
					(this.canvas.getHeight() - this.sprites[0].height) / 2);
			this.sprites[0].draw(g);
			this.font.drawString(g, this.texts[3],
					this.sprites[0].x + (this.sprites[0].width - this.font.stringWidth(this.texts[3])) / 2,
					this.sprites[0].y + this.sprites[0].height + 6);
		}
	}

	/**
	 * Phase 0 starts the banner. Below 1000 it waits for the banner to reach its target, then
	 * builds the list. 1000..1020 rolls the list down. After that it holds until 2000 + n2 or
	 * 100000, then frees everything.
	 */
	public final void runPageList(final Graphics g, final int n, final byte b, final int n2, final int n3, final boolean b2) {
		if (this.paused) {
			return;
		}
		this.setLabels(TournamentCanvas.headerLabel, TournamentCanvas.hintLabel);
		if (this.phase == 0) {
			this.startLevel((byte) 0, (byte) (b2 ? 1 : 2));
		} else if (this.phase < 1000) {
			this.updateBanner();
			if (this.bannerY == this.bannerTarget) {
				this.phase = 1000;
				final int[][] teamTables = ((TournamentCanvas) this.canvas).getTeamTables(n);
				final String[] array = new String[teamTables.length];
				final int[] array2 = new int[teamTables.length];
				for (int i = 0; i < teamTables.length; ++i) {
					array[i] = ((TournamentCanvas) this.canvas).lookupText(new StringBuffer().append("PN").append(teamTables[i][0]).toString());
					if (n == 0) {
						array2[i] = ((TournamentCanvas) this.canvas).getTeamIndexes()[i];
					} else {
						// Page n > 0 numbers its items in blocks of 11 from 22, so page 2 starts
						// at 2 + 22 + 11 = ... i = 0 gives 33.
						array2[i] = i + 22 + (n - 1) * 11;
					}
				}
				this.menuItems = this.background.layoutMenu((TournamentCanvas) this.canvas, array, array2, this.background.styles, n, true, true);
				this.background.setMode(1);
			}
		} else if (this.phase >= 1000 && this.phase <= 2000) {
			if (this.phase >= 1020) {
				this.phase = 2000;
			}
		}
		++this.phase;
		// 100000 is the skip value. Any phase at or above it ends the screen on this frame.
		if (this.phase >= 100000 || this.phase >= 2000 + n2) {
			this.menuItems = null;
			this.background.setBounds(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
			this.background.reset();
			this.releaseIntro();
			this.phase = 0;
			this.controller.complete();
			return;
		}
		if (this.phase >= 1000 && this.phase <= 2000 + n2) {
			// the list rolls down over the first 20 frames
			if (this.phase >= 1000 && this.phase <= 1020) {
				// Clip grows linearly, e.g. phase 1010 on a 320-high screen shows 320 * 10 / 20 =
				// 160 rows.
				g.setClip(0, 0, this.canvas.getWidth(), this.canvas.getHeight() * (this.phase - 1000) / 20);
				this.background.setBounds(0, 0, this.canvas.getWidth(), this.canvas.getHeight() * (this.phase - 1000) / 20);
			}
			if (!this.paused) {
				this.background.drawBand((TournamentCanvas) this.canvas, g, 0, true, true, false);
			}
			if (this.phase >= 1000 && this.phase <= 1020) {
				// Restored so the banner and later drawing are not cut by the roll-down clip.
				g.setClip(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
			}
		}
		if (this.phase <= 2000 + n2) {
			this.drawBanner(g);
		}
	}

	public final void runIntro(final Graphics g) {
		if (this.paused) {
			return;
		}
		this.setLabels(TournamentCanvas.headerLabel, TournamentCanvas.hintLabel);
		// 100000 also restarts setup, so a skipped intro rebuilds its animation before ending.
		if (this.phase == 0 || this.phase == 100000) {
			(this.anims = new Animation[] { new Animation("012", (byte) 0, (byte) 1, false) })[0].setPosition(this.canvas.getWidth() / 2,
					this.canvas.getHeight() / 2);
			if (this.attackStance == 0) {
				// For values 0..99 this yields 0..2. The banner id is then 100..102, or 103..105
				// when playable.
				int n = TournamentCanvas.randomInt(100) / 34;
				if (((TournamentCanvas) this.canvas).isPlayable()) {
					n += 103;
				} else {
					n += 100;
				}
				this.startLevel((byte) 1, (byte) n);
			}
		}
		++this.phase;
		if (this.phase < 100000) {
			this.anims[0].advance();
			this.updateBanner();
		}
		// The animation finishing ends the intro even if the banner is still moving.
		if (this.phase >= 100000 || this.anims[0].finished) {
			this.releaseIntro();
			TournamentCanvas.destroyAll(this.anims);
			this.anims = null;
			this.phase = 0;
			this.controller.complete();
			return;
		}
		this.anims[0].draw(g);
		this.drawBanner(g);
	}

	/**
	 * Phase 0 sets up and jumps to 1000 for the fast path or 1500 to skip the first animation.
	 * 1000..1249 plays anims[0] in, and 1250..1499 plays it back with a strip band. 1500..1999
	 * plays anims[1]. 2000+ shrinks the band until done.
	 */
	private void runPairSlide(final Graphics g, final byte b, final int n) {
		if (this.paused) {
			return;
		}
		if (this.phase == 0) {
			if (this.currentSlot == 0) {
				this.playSound((byte) 9, false);
			}
			this.pairSprites = new Sprite[] { ((TournamentCanvas) this.canvas).loadImageAt(this.imageNames[((TournamentCanvas) this.canvas).getPhaseState((byte) 2)], ".png", 1, 1),
					((TournamentCanvas) this.canvas).loadImageAt("908", ".png", 1, 2) };
			(this.anims = new Animation[2])[0] = new Animation("910", (byte) 0, (byte) 1, false);
			this.anims[1] = new Animation(this.names[b], this.types[b], (byte) 1, false);
			if (b == 0) {
				this.anims[1].play((byte) n, (byte) 0, (byte) 1);
			}
			this.anims[0].setPosition(this.canvas.getWidth() / 2, this.canvas.getHeight() / 2);
			this.anims[1].setPosition(this.canvas.getWidth() / 2, (this.canvas.getHeight() + this.pairSprites[0].height) / 2);
			if (this.fastFlags[b]) {
				this.phase = 1000;
			} else {
				this.phase = 1500;
			}
		} else if (this.phase > 1000 && this.phase < 2000) {
			if (this.phase < 1500) {
				this.anims[0].advance();
				if (this.anims[0].finished) {
					if (this.phase < 1250) {
						this.phase = 1250;
						this.anims[0].play((byte) 1, (byte) 0, (byte) 1);
					} else {
						this.phase = 1500;
					}
				}
			} else {
				this.anims[1].advance();
				if (this.anims[1].finished) {
					this.phase = 2000;
				}
			}
		} else if (this.phase > 2000) {
			// Closes once (phase - 2000) / 5 reaches the strip's current frame. The frame is
			// lowered below from its own current value each call.
			if ((this.phase - 2000) / 5 >= this.pairSprites[1].getFrame()) {
				TournamentCanvas.disposeAll(this.pairSprites);
				this.pairSprites = null;
				TournamentCanvas.destroyAll(this.anims);
				this.anims = null;
				this.phase = 0;
				this.controller.complete();
				return;
			}
			this.pairSprites[1].setFrame(this.pairSprites[1].getFrame() - 1 - (this.phase - 2000) / 5);
		}
		++this.phase;
		if (this.phase > 2000) {
			for (int i = 0; i < 2; ++i) {
				this.pairSprites[0].setMirrored(i == 1);
				this.pairSprites[0].setPosition(this.canvas.getWidth() - 2 * this.pairSprites[0].width + i * this.pairSprites[0].width,
						(this.canvas.getHeight() - this.pairSprites[0].height) / 2);
				this.pairSprites[0].draw(g);
			}
			this.anims[1].draw(g);
			// Strip is tiled across the full width in two rows under the pair sprites.
			for (int j = 0; j < this.canvas.getWidth(); j += this.pairSprites[1].width) {
				for (int k = 0; k < 2; ++k) {
					this.pairSprites[1].setPosition(j, this.pairSprites[0].y + k * this.pairSprites[1].height);
					this.pairSprites[1].draw(g);
				}
			}
		} else if (this.phase < 1500) {
			this.anims[0].draw(g);
			if (this.phase > 1250) {
				this.pairSprites[1].setFrame(0);
				for (int l = 0; l < this.canvas.getWidth(); l += this.pairSprites[1].width) {
					for (int n2 = 0; n2 < 2; ++n2) {
						// Rows sit just above and at the screen's vertical middle (n2 = 0 and 1).
						this.pairSprites[1].setPosition(l, this.canvas.getHeight() / 2 + (-1 + n2) * this.pairSprites[1].height);
						this.pairSprites[1].draw(g);
					}
				}
			}
		} else {
			for (int n3 = 0; n3 < 2; ++n3) {
				this.pairSprites[0].setMirrored(n3 == 1);
				this.pairSprites[0].setPosition(Math.max(this.canvas.getWidth() - 2 * this.pairSprites[0].width, -(this.phase - 1500) * 4) + n3 * this.pairSprites[0].width,
						(this.canvas.getHeight() - this.pairSprites[0].height) / 2);
				this.pairSprites[0].draw(g);
			}
			this.anims[1].draw(g);
		}
	}

	public final void runResult(final Graphics g, final byte b, final int n) {
		if (this.paused) {
			return;
		}
		this.setLabels(TournamentCanvas.headerLabel, TournamentCanvas.hintLabel);
		if (this.phase == 0) {
			int n2 = 0;
			switch (b) {
			case 0: {
				final int n3;
				// Positive difference means bar 1 is ahead. Level 8 is for ahead and 9 for equal.
				// Otherwise a random banner is used: 118..119 in the final round, 115..117
				// elsewhere.
				if ((n3 = ((TournamentCanvas) this.canvas).barPositions[1] - ((TournamentCanvas) this.canvas).barPositions[0]) > 0) {
					this.startLevel((byte) 0, (byte) 8);
					break;
				}
				if (n3 == 0) {
					this.startLevel((byte) 0, (byte) 9);
					break;
				}
				final int n4 = TournamentCanvas.randomInt(100);
				if (((TournamentCanvas) this.canvas).isFinalRound()) {
					this.startLevel((byte) 1, (byte) (118 + n4 / 51));
					break;
				}
				this.startLevel((byte) 1, (byte) (115 + n4 / 34));
				break;
			}
			case 1: {
				if (this.getSelectedFirstUnit().actionsLeft == 0) {
					this.startLevel((byte) 1, (byte) 106);
					break;
				}
				this.startLevel((byte) 1, (byte) 107);
				break;
			}
			case 2: {
				if (this.getSelectedSecondUnit().actionsLeft == 0) {
					this.startLevel((byte) 1, (byte) 108);
					break;
				}
				this.startLevel((byte) 0, (byte) 14);
				break;
			}
			case 3: {
				this.startLevel((byte) 0, (byte) 15);
				break;
			}
			case 6: {
				this.startLevel((byte) 0, (byte) 21);
				break;
			}
			case 7: {
				this.startLevel((byte) 0, (byte) 22);
				break;
			}
			case 8: {
				this.startLevel((byte) 0, (byte) 24);
				break;
			}
			case 10: {
				this.startLevel((byte) 0, (byte) 34);
				break;
			}
			case 11: {
				if (((TournamentCanvas) this.canvas).barPositions[0] == ((TournamentCanvas) this.canvas).barPositions[1]) {
					this.startLevel((byte) 0, (byte) 9);
					break;
				}
				this.startLevel((byte) 0, (byte) 4);
				break;
			}
			case 12: {
				final int randomInt = TournamentCanvas.randomInt(100);
				if (((TournamentCanvas) this.canvas).mode != 4 && ((TournamentCanvas) this.canvas).mode != 5) {
					if (this.units[this.activeUnitIndex].actionsLeft == 0) {
						// actionSet is cleared whether or not the 50% line plays, so it is tried
						// at most once per set.
						if (this.actionSet) {
							if (randomInt < 50) {
								this.startLevel((byte) 1, (byte) 110);
							}
							this.actionSet = false;
						}
					} else if (BattleScreen.activeSlot == 0 && this.cursor.active && randomInt < 30) {
						this.startLevel((byte) 1, (byte) 111);
					}
				}
				// Cursor state 2 sets the skip value, so after the increment the screen ends on
				// this same call.
				if (this.cursor.state == 2) {
					this.phase = 100000;
					break;
				}
				break;
			}
			case 13: {
				this.startLevel((byte) 0, (byte) 80);
				break;
			}
			case 14: {
				this.startLevel((byte) 0, (byte) 81);
				break;
			}
			}
			this.anims = new Animation[] { new Animation("012", (byte) 0, (byte) 1, false) };
			if (b == 0) {
				this.anims[0].play((byte) 2, (byte) 0, (byte) 1);
			} else if (b == 2) {
				this.anims[0].play((byte) 3, (byte) 0, (byte) 1);
			} else if (b == 3) {
				this.anims[0].play((byte) 4, (byte) 0, (byte) 1);
			} else if (b == 6) {
				this.anims[0].play((byte) 5, (byte) 0, (byte) 1);
			} else if (b == 7) {
				this.anims[0].play((byte) 6, (byte) 0, (byte) 1);
			} else if (b == 8) {
				this.anims[0].play((byte) 7, (byte) 0, (byte) 1);
			} else if (b == 1 || b == 13 || b == 14) {
				this.anims[0].play((byte) 10, (byte) 0, (byte) 1);
			} else if (b == 10) {
				this.anims[0].play((byte) 8, (byte) 0, (byte) 1);
			} else if (b == 11) {
				this.anims[0].play((byte) 9, (byte) 0, (byte) 1);
			} else if (b == 12) {
				this.anims[0].play((byte) 11, (byte) 0, (byte) 1);
			}
			this.anims[0].setPosition(this.canvas.getWidth() / 2, this.canvas.getHeight() / 2);
		} else if (this.phase < 1000) {
			this.updateBanner();
			if (this.bannerY == this.bannerTarget) {
				this.phase = 1000;
			}
		} else {
			this.anims[0].advance();
		}
		++this.phase;
		// Below 1000 only the skip value can end it. From 1000 on, the animation finishing also
		// ends it.
		if (this.phase >= 100000 || (this.phase >= 1000 && this.anims[0].finished)) {
			this.releaseIntro();
			TournamentCanvas.destroyAll(this.anims);
			this.anims = null;
			this.phase = 0;
			this.controller.complete();
			return;
		}
		if (this.phase >= 1000 && !this.anims[0].finished) {
			this.anims[0].draw(g);
		}
		if (!this.anims[0].finished) {
			this.drawBanner(g);
		}
	}

	public final void drawLines(final Graphics g) {
		if (this.awaitingSelect) {
			((TournamentCanvas) this.canvas).drawPanel(g, this.font.lineHeight() * (this.labels.length + 2));
			for (int i = 0; i < this.labels.length; ++i) {
				this.font.drawString(g, this.labels[i], (this.canvas.getWidth() - this.font.stringWidth(this.labels[i])) / 2,
						(this.canvas.getHeight() - this.font.lineHeight() * this.labels.length) / 2 + i * this.font.lineHeight());
			}
		}
	}

	public final void drawScores(final Graphics g) {
		final int n = 0;
		final int n2 = 0;
		final int n3 = 0;
		// Left margin is 1/36 of the width and the box 2/3 of it, e.g. 240 wide gives 6 and 160.
		final int n4 = this.canvas.getWidth() / 36;
		final int n5 = this.canvas.getWidth() * 2 / 3;
		final int n6 = 0;
		final int n7 = n4 + n5 - 2 * this.background.cursorSprite.width;
		// Baseline of the first row, e.g. on 320 high: 29 + 40 - lineHeight + 2.
		final int n8 = this.canvas.getHeight() / 11 + 17 + 10 + 13 - this.font.lineHeight() + 2;
		this.background.draw(g, n4, this.canvas.getHeight() / 12, 8, (byte) 1, 0);
		g.setColor(16777215);
		this.font.drawString(g, this.expLabel, (this.background.columnWidth(8) - this.font.stringWidth(this.expLabel)) / 2,
				this.canvas.getHeight() / 12 + this.canvas.getHeight() / 24 + 5 - this.font.lineHeight());
		((TournamentCanvas) this.canvas).paintTab(g, n4, this.canvas.getHeight() / 6 + 10, n4 + n5, this.canvas.getHeight() / 6 + 10 + 35, (byte) 0);
		((TournamentCanvas) this.canvas).paintTab(g, n4, this.canvas.getHeight() / 6 + 20 + 35, n4 + n5, this.canvas.getHeight() / 6 + 20 + 70, (byte) 0);
		g.setColor(16777215);
		// At most three rows are shown. freeIds must hold at least as many entries as events for
		// those rows, and both vectors must hold Integer values.
		for (int i = 0; i < this.events.size(); ++i) {
			if (i < 3) {
				final Object o = null;
				final int[] array = { (Integer) this.events.elementAt(i), (Integer) this.freeIds.elementAt(i) };
				final TournamentCanvas tournamentCanvas = (TournamentCanvas) this.canvas;
				final String s = new StringBuffer().append("").append(tournamentCanvas.teamGroups[array[0]]).append("  ").append(tournamentCanvas.teamNames[array[0]]).toString();
				final String s2 = new StringBuffer().append("").append(tournamentCanvas.teamGroups[array[1]]).append("  ").append(tournamentCanvas.teamNames[array[1]]).toString();
				this.font.drawString(g, s, (n4 + n5 - this.font.stringWidth(s)) / 2, n8 + i * 13);
				this.background.cursorSprite.setFrame(5);
				this.background.cursorSprite.setMirrored(false);
				this.background.cursorSprite.setPosition(n7 + this.background.cursorSprite.width, n8 + i * 13 + 3);
				this.background.cursorSprite.draw(g);
				// 45 lower (35 + 10) puts this row in the second tab, which starts 45 below the
				// first.
				this.font.drawString(g, s2, (n4 + n5 - this.font.stringWidth(s2)) / 2, n8 + i * 13 + 35 + 10);
				this.background.cursorSprite.setMirrored(true);
				this.background.cursorSprite.setPosition(n7 + this.background.cursorSprite.width, n8 + i * 13 + 35 + 10 + 3);
				this.background.cursorSprite.draw(g);
			}
		}
	}
}
