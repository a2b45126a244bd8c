package com.bravodor.mypianophone;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.opengl.GLSurfaceView;

import com.drasatia.piano.Texture;
import java.nio.FloatBuffer;
import javax.microedition.khronos.opengles.GL10;

/**
 * Every screen of the app is drawn on this GL surface in a 1280x720 layout, the size of the
 * full-screen backdrops drawn below.
 */
public class MainStage extends GLSurfaceView {

	static final int MODE_IDLE = 0;
	static final int MODE_FIVE = 5;
	static final int COLUMNS = 2;
	static final int MODE_START = 1;
	static final int MODE_RECORD = 3;
	int instrumentMode = MODE_START;
	static final int MODE_SCORE = 7;
	static final int MODE_ONE = 1;

	static final int[] BLACK_KEY_MASK;
	static final int[] NOTE_TABLE;
	static final int[] KEY_TABLE;
	// widths used to centre the letter sprites
	static final int[] KEY_NOTES;

	// 场景纹理
	Texture[] keyFrames = new Texture[6];
	Texture barSprite2 = new Texture();
	Texture leftArrowSprite = new Texture();
	private FloatBuffer vertexBuffer;
	Texture barGlow = new Texture();

	boolean autoPlay = false;
	int cursorIndex = 1;
	Texture[] cursorSprites = new Texture[3];

	Texture backgroundSprite2 = new Texture();

	Texture[] bottomButtons = new Texture[5];
	Texture cursorSprite = new Texture();
	Texture backSprite = new Texture();

	Texture[] arrowButtons = new Texture[2];

	class Placement {
		float x;
		float y;
		float width;
		float height;
		float alpha;
	}

	class NoteSlot {
		int chordNote;
		int channel;
		int lane;
		int phase;
		int id;
		float scrollX;
		float accuracy;
	};
	/**
	 * These are indexed with songs first, then tracks, so an index lies between 0 and
	 * songTitles.length + trackNames.length - 1.
	 */
	int[] keyRefs = new int[com.drasatia.piano.SongCatalog.songTitles.length
			+ com.drasatia.piano.SongCatalog.trackNames.length];
	int[] keyStates2 = new int[com.drasatia.piano.SongCatalog.songTitles.length
			+ com.drasatia.piano.SongCatalog.trackNames.length];

	Texture resultPanelBig = new Texture();

	Texture buttonGlow = new Texture();
	Texture[] menuButtons = new Texture[5];
	Texture menuGlow = new Texture();

	Texture infoPanel = new Texture();
	Texture panelSprite = new Texture();
	Texture[] arrowIcons = new Texture[2];
	Texture[] digitSprites = new Texture[10];
	Texture[] letterSprites = new Texture[9];
	Texture checkSprite = new Texture();
	Texture crossSprite = new Texture();

	boolean bonusActive = false;
	int hashSeedA = 17;
	int hashSeedB = 31;
	int autoPlay2 = 0;
	int colorCycle = 0;
	int chainCount = 0;
	int rhythmBar = 1;
	int flagC = 0;
	int columnCount = 14;
	int currentMeasure = 5;
	int audioChannel2 = 0;
	int gameState = MODE_IDLE;
	int categoryIndex = 0;
	int listPageA = 0;
	int listPageB = 0;
	int bestStreak = 0;
	int comboIndex = 0;
	int chordIndex = 0;
	int selectedSong = 0;
	int eventCursor = 0;
	int fadeTimerB = 0;
	int cursorDepth = 0;

	String[] songNames;
	String[] filteredSongs;

	/**
	 * The list bitmap holds 10 rows of 44 px, which totals 440 px of height.
	 */
	Bitmap keyboardBitmap = Bitmap.createBitmap(960, 440,
			Bitmap.Config.ARGB_8888);
	boolean keyboardReady = true;
	Bitmap promptBitmap = Bitmap.createBitmap(640, 45,
			Bitmap.Config.ARGB_8888);
	boolean dirtyFlag = true;
	Bitmap comboBitmap = Bitmap.createBitmap(240, 45,
			Bitmap.Config.ARGB_8888);
	boolean comboReady = true;

	int gameStage = MODE_IDLE;
	boolean rightHanded = true;
	float scrollOffset2 = 0;
	String inputText = "";

	int songCount = 0;
	int[][] songData = new int[(com.drasatia.piano.SongCatalog.trackNames).length][];

	float pieceY = 720;

	int lastPitch = -1;

	int[] laneOffsets = new int[10];
	int[] degreeVoicing = { 0, 1, 1, 0, 0, 1, 2 };
	int[][][] instrumentBanks;

	/**
	 * Each frame draws back to front: first the play area chosen by gameState, colorCycle or
	 * instrumentMode, then the overlay chosen by gameStage, then the sliding panel. Moving a block
	 * changes what covers what.
	 */
	private final class StageRenderer implements Renderer {
		@Override
		public void onDrawFrame(GL10 gl) {
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

			// The vertex pointer is set once per frame, before any draw call uses vertexBuffer.
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);

			// gameState 2 takes precedence over the colorCycle and instrumentMode branches below
			// it.
			if (gameState == 2) {
				drawSprite(gl, backgroundSprite2, 0, 0);

				drawTrail(gl);

				drawSpriteWidth(gl, buttonGlow, 244, 604, 240, 128);
				drawSpriteWidth(gl, buttonGlow, 508, 604, 240, 128);
				drawSpriteWidth(gl, buttonGlow, 772, 604, 240, 128);
				drawSpriteWidth(gl, buttonGlow, 1036, 604, 240, 128);

				drawPendingNotes(gl);

				// The HUD stops being drawn once it has scrolled more than 150 px off.
				if (scrollOffset2 > -150)
					drawHud(gl, scrollOffset2);

				// The pedal row follows scrollOffset2 + 75 but stops at 0. Both branches give 0 at
				// -75, so it never jumps. For example, -50 gives 25.
				float pedalOffset = scrollOffset2 < -75 ? 0 : scrollOffset2 + 75;
				drawPedal(gl, rightHanded, pedalOffset);

				if (bonusActive)
					drawScoreBoard(gl, pedalOffset + 75);
			} else if (colorCycle == 8) {
				drawKeyHighlights(gl);
				if (scrollOffset2 > -150) {
					drawHud(gl, scrollOffset2);
					drawModeIndicator(gl, scrollOffset2 + 75);
				}
				float pedalOffset = scrollOffset2 < -75 ? 0 : scrollOffset2 + 75;
				drawPedal(gl, rightHanded, pedalOffset);

				if (bonusActive)
					drawScoreBoard(gl, pedalOffset + 75);
			} else if (instrumentMode == MODE_IDLE) {
				boolean col8x16 = autoPlay2 == 1;
				if (col8x16) {
					drawKeyPairs(gl, columnCount, hashSeedA, 0, 720);
				} else
					drawKeyLabels(gl, columnCount, hashSeedA, rhythmBar, 0, 720);

				if (scrollOffset2 > -150) {
					drawHud(gl, scrollOffset2);
					drawModeIndicator(gl, scrollOffset2 + 75);
					drawCounter(gl, col8x16?1:0, columnCount, hashSeedA, scrollOffset2 + 75);
				}

				if (autoPlay2 == 1) {
					drawWhiteKeys(gl, scrollOffset2 + 150);
				}

				float pedalOffset = scrollOffset2 < -75 ? 0 : scrollOffset2 + 75;
				drawPedal(gl, rightHanded, pedalOffset);

				if (bonusActive)
					drawScoreBoard(gl, pedalOffset + 75);

			} else if (instrumentMode == MODE_ONE) {
				drawCursors(gl, columnCount, hashSeedA, 0, 360);

				drawScoreNotes(gl);
				drawNoteEvents(gl);

				boolean col8x16 = autoPlay2 == 1;
				if (col8x16) {
					drawKeyPairs(gl, columnCount, hashSeedA, 360, 360);
				} else
					drawKeyLabels(gl, columnCount, hashSeedA, rhythmBar, 360, 360);

				if (scrollOffset2 > -150) {
					drawHud(gl, scrollOffset2);
					if (scrollOffset2 >= -75) {
						drawCounter(gl, col8x16?1:0, columnCount, hashSeedA, scrollOffset2 + 360);
						drawModeIndicator(gl, scrollOffset2 + 360);
						// This fills the band between 360 + scrollOffset2 and 360 that opens while
						// the lower half scrolls. For example, -40 covers y 320 to 360.
						if (scrollOffset2 != 0)
							drawSpriteSized(gl, keyFrames[0], 0, 360 + scrollOffset2,
									1280, -scrollOffset2);
					}
				}

				float pedalOffset = scrollOffset2 < -75 ? 0 : scrollOffset2 + 75;
				drawPedal(gl, rightHanded, pedalOffset);

				if (autoPlay2 == 1) {
					drawWhiteKeys(gl, pedalOffset + 360);
				}

				if (bonusActive)
					drawScoreBoard(gl, pedalOffset + 75);

			} else if (instrumentMode == MODE_RECORD) {
				boolean col8x16 = autoPlay2 == 1;
				if (col8x16) {
					drawKeyPairs(gl, columnCount, hashSeedA, 360, 360);
				} else
					drawKeyLabels(gl, columnCount, hashSeedA, rhythmBar, 360, 360);

				if (scrollOffset2 > -75) {
					drawCounter(gl, col8x16?1:0, columnCount, hashSeedA, scrollOffset2 + 360);
				}
				drawKeyLabels(gl, columnCount, hashSeedB, rhythmBar, 0, 360);

				if (scrollOffset2 > -150) {
					drawHud(gl, scrollOffset2);
					drawCounter(gl, 0, columnCount, hashSeedB, scrollOffset2 + 75);
					drawModeIndicator(gl, scrollOffset2 + 75);
				}

				float pedalOffset = scrollOffset2 < -75 ? 0 : scrollOffset2 + 75;
				drawPedal(gl, rightHanded, pedalOffset);

				if (autoPlay2 == 1) {
					drawWhiteKeys(gl, pedalOffset + 360);
				}

				if (bonusActive)
					drawScoreBoard(gl, pedalOffset + 75);

			} else if (instrumentMode == 2) {
				drawBackground(gl);
				drawScrollingScore(gl);
				drawNoteBars(gl);

				boolean col8x16 = autoPlay2 == 1;
				if (col8x16) {
					drawKeyPairs(gl, columnCount, hashSeedA, 360, 360);
				} else
					drawKeyLabels(gl, columnCount, hashSeedA, rhythmBar, 360, 360);

				if (scrollOffset2 > -150) {
					drawHud(gl, scrollOffset2);
					if (scrollOffset2 >= -75) {
						drawCounter(gl, col8x16?1:0, columnCount, hashSeedA, scrollOffset2 + 360);
						drawModeIndicator(gl, scrollOffset2 + 360);
						if (scrollOffset2 != 0)
							drawSpriteSized(gl, keyFrames[0], 0, 360 + scrollOffset2,
									1280, -scrollOffset2);
					}
				}

				float pedalOffset = scrollOffset2 < -75 ? 0 : scrollOffset2 + 75;
				drawPedal(gl, rightHanded, pedalOffset);

				if (autoPlay2 == 1) {
					drawWhiteKeys(gl, pedalOffset + 360);
				}

				if (bonusActive)
					drawScoreBoard(gl, pedalOffset + 75);
			} else if (instrumentMode == 4) {
				boolean col8x16 = autoPlay2 == 1;
				if (col8x16) {
					drawKeyPairs(gl, columnCount, hashSeedA, 360, 360);
				} else
					drawKeyLabels(gl, columnCount, hashSeedA, rhythmBar, 360, 360);

				// In mode 4 the HUD of the lower half appears only once scrollOffset2 passes 210.
				if (scrollOffset2 > 210) {
					drawHud(gl, scrollOffset2);
					drawCounter(gl, col8x16?1:0, columnCount, hashSeedA, scrollOffset2 + 75);
					drawModeIndicator(gl, scrollOffset2 + 75);
				}

				if (autoPlay2 == 1) {
					drawWhiteKeys(gl, scrollOffset2 + 150);
				}

				drawCursorLabels(gl, columnCount, hashSeedB, rhythmBar, 0, 360);
				// divider between the two halves
				drawSpriteSized(gl, keyFrames[5], 0, 358, 1280, 4);

				// The pedal row stays at 360 until the lower half has scrolled to 285.
				float pedalOffset = 360;
				if (scrollOffset2 >= 285) {
					drawCursorCounter(gl, 0, columnCount, hashSeedB, 285);
					pedalOffset = scrollOffset2 + 75;
				}
				drawPedal(gl, rightHanded, pedalOffset);

				if (bonusActive)
					drawScoreBoard(gl, pedalOffset + 75);
			}

			if (gameStage == MODE_START) {
				drawSpriteSized(gl, keyFrames[3], 0, 0, 1280, 720);
				drawSpriteSized(gl, keyFrames[1], 276, 83, 924, 320);

				// The highlight cells tile the panel row without gaps. Each cell's x plus its
				// width equals the next cell's x, for example 276 + 105 = 381. The last cell ends
				// at 1112 + 88 = 1200, the right edge of the panel.
				switch (colorCycle) {
				case 0:
					drawSpriteSized(gl, keyFrames[4], 276, 83, 105, 64);
					break;
				case 1:
					drawSpriteSized(gl, keyFrames[4], 381, 83, 100, 64);
					break;
				case 2:
					drawSpriteSized(gl, keyFrames[4], 481, 83, 105, 64);
					break;
				case 3:
					drawSpriteSized(gl, keyFrames[4], 586, 83, 104, 64);
					break;
				case 4:
					drawSpriteSized(gl, keyFrames[4], 690, 83, 89, 64);
					break;
				case 5:
					drawSpriteSized(gl, keyFrames[4], 779, 83, 115, 64);
					break;
				case 6:
					drawSpriteSized(gl, keyFrames[4], 894, 83, 75, 64);
					break;
				case 7:
					drawSpriteSized(gl, keyFrames[4], 969, 83, 143, 64);
					break;
				case 8:
					drawSpriteSized(gl, keyFrames[4], 1112, 83, 88, 64);
					break;
				}

				switch (instrumentMode) {
				case 4:
					drawSpriteSized(gl, keyFrames[4], 1097, 147, 103, 64);
					break;
				case MODE_RECORD:
					drawSpriteSized(gl, keyFrames[4], 1020, 147, 77, 64);
					break;
				case 2:
					drawSpriteSized(gl, keyFrames[4], 935, 147, 85, 64);
					break;
				case MODE_ONE:
					drawSpriteSized(gl, keyFrames[4], 866, 147, 69, 64);
					break;
				case MODE_IDLE:
					drawSpriteSized(gl, keyFrames[4], 785, 147, 81, 64);
					break;
				}

				switch (rhythmBar) {
				case 0:
					drawSpriteSized(gl, keyFrames[4], 918, 211, 62, 64);
					break;
				case 1:
					drawSpriteSized(gl, keyFrames[4], 980, 211, 84, 64);
					break;
				case 2:
					drawSpriteSized(gl, keyFrames[4], 1064, 211, 136, 64);
					break;
				}

				switch (autoPlay2) {
				case 0:
					drawSpriteSized(gl, keyFrames[4], 501, 275, 63, 64);
					break;
				case 1:
					drawSpriteSized(gl, keyFrames[4], 564, 275, 62, 64);
					break;
				}

				switch (flagC) {
				case 0:
					drawSpriteSized(gl, keyFrames[4], 501, 339, 63, 64);
					break;
				case 1:
					drawSpriteSized(gl, keyFrames[4], 564, 339, 62, 64);
					break;
				}

				switch (chainCount) {
				case 0:
					drawSpriteSized(gl, keyFrames[4], 1075, 339, 63, 64);
					break;
				case 1:
					drawSpriteSized(gl, keyFrames[4], 1138, 339, 62, 64);
					break;
				}

				drawSprite(gl, resultPanelBig, 64, 7);
				// Only two digits are drawn, so columnCount must stay within 0..99 or the digit
				// index leaves the array.
				drawSprite(gl, digitSprites[columnCount / 10], 498, 233);
				drawSprite(gl, digitSprites[columnCount % 10], 519, 233);

				if (autoPlay2 == 1) {
					for (int w = 0; w < 7; w++) {
						// degreeVoicing has one entry per degree w, 0..6, and selects which
						// voicing of instrumentBanks[w] is shown.
						int lt = instrumentBanks[w][degreeVoicing[w]].length;
						if (lt == 1)
							drawSprite(gl,
									letterSprites[instrumentBanks[w][degreeVoicing[w]][0]],
									667 + w * 80 - KEY_NOTES[w] / 2f, 297);
						else {
							// When a label has two letters, both are shifted left by half the
							// second letter's width so the pair stays centred on its 80 px column.
							float bf = (instrumentBanks[w][degreeVoicing[w]][1] == 7 ? KEY_NOTES[7]
									: KEY_NOTES[8]) / 2f;
							drawSprite(gl,
									letterSprites[instrumentBanks[w][degreeVoicing[w]][0]],
									669 + w * 80 - KEY_NOTES[w] / 2f - bf, 297);
							drawSprite(gl,
									letterSprites[instrumentBanks[w][degreeVoicing[w]][1]],
									672 + w * 80 + KEY_NOTES[w] / 2f - bf, 297);
						}
					}
				}

				// currentMeasure is drawn as a single digit and must stay within 0..9.
				drawSprite(gl, digitSprites[currentMeasure], 508, 425);

				// The value is drawn as one or two digits, with a short bar to their left when it
				// is negative, so it must stay within -99..99.
				if (Math.abs(audioChannel2) < 10) {
					if (audioChannel2 < 0) {
						drawSpriteSized(gl, keyFrames[4], 1068, 435, 10, 4);
					}
					drawSprite(gl, digitSprites[Math.abs(audioChannel2)], 1086, 425);
				} else {
					if (audioChannel2 < 0) {
						drawSpriteSized(gl, keyFrames[4], 1063, 435, 10, 4);
					}
					drawSprite(gl,
							digitSprites[Math.abs(audioChannel2) / 10], 1076, 425);
					drawSprite(gl,
							digitSprites[Math.abs(audioChannel2) % 10], 1097, 425);
				}
			} else if (gameStage == 4) {
				drawSpriteSized(gl, keyFrames[3], 0, 0, 1280, 720);
				drawSprite(gl, infoPanel, 220, 230);
				drawSprite(gl, panelSprite, 370, 400);
				drawSprite(gl, leftArrowSprite, 660, 400);

				// The prompt is rebuilt only when dirtyFlag is set. A change to eventCursor must
				// set the flag, or the old track name stays on screen.
				if (dirtyFlag) {
					dirtyFlag = false;
					promptBitmap.eraseColor(Color.TRANSPARENT);
					String instructionText = "Touch OK to start recording \""
							+ (com.drasatia.piano.SongCatalog.trackNames[eventCursor])
							+ "\"";
					drawText(promptBitmap, instructionText, Align.CENTER, 32, Color.rgb(154, 154,
							154), 320, 34);
				}
				drawBitmap(gl, promptBitmap, 320, 300);
			} else if (gameStage == 3) {
				drawSpriteSized(gl, keyFrames[3], 0, 0, 1280, 720);
				drawSprite(gl, infoPanel, 220, 230);
				drawSprite(gl, panelSprite, 515, 400);

				// more than ten marks are laid out in two rows
				if (keyStates2[selectedSong] > 10) {
					// The first row holds exactly 10 marks, 70 px apart, and the first cursorDepth
					// marks use arrowButtons[0].
					for (int i = 0; i < 10; i++) {
						if (cursorDepth > i)
							drawSprite(gl, arrowButtons[0], 295 + i * 70, 257);
						else
							drawSprite(gl, arrowButtons[1], 295 + i * 70, 257);
					}
					// The second row is centred on the same x as the first. The first row spans
					// 295 to 925, so its middle is 610. With 14 marks, the second row has 4 and
					// starts at 610 - 3*35 = 505, giving marks at 505, 575, 645 and 715.
					float so = 610 - (keyStates2[selectedSong] - 11) * 35;
					for (int i = 10; i < keyStates2[selectedSong]; i++) {
						if (cursorDepth > i)
							drawSprite(gl, arrowButtons[0], so + (i - 10) * 70, 315);
						else
							drawSprite(gl, arrowButtons[1], so + (i - 10) * 70, 315);
					}
				} else {
					// One row is centred on x = 610. With 3 marks it starts at 540, giving 540,
					// 610 and 680. A count of zero draws nothing.
					float so = 610 - (keyStates2[selectedSong] - 1) * 35;
					for (int i = 0; i < keyStates2[selectedSong]; i++) {
						if (cursorDepth > i)
							drawSprite(gl, arrowButtons[0], so + i * 70, 286);
						else
							drawSprite(gl, arrowButtons[1], so + i * 70, 286);
					}
				}
			} else if (gameStage == 2) {
				drawSpriteSized(gl, keyFrames[3], 0, 0, 1280, 720);
				drawSprite(gl, barSprite2, 64, 7);

				switch (categoryIndex) {
				case 0:
					drawSprite(gl, menuButtons[1], 556, 517);
					break;
				case 1:
					drawSprite(gl, menuButtons[2], 706, 517);
					break;
				case 2:
					drawSprite(gl, menuButtons[3], 856, 517);
					break;
				case 3:
					drawSprite(gl, menuButtons[4], 1006, 517);
					break;
				case 4:
					drawSprite(gl, menuButtons[0], 84, 517);
					for (int i = 0; i < 10; i++) {
						drawSprite(gl, barGlow, 800, 75 + i * 44);
					}
					break;
				}

				// The number and title columns move with PayHelper.isPaymentRequired(). The
				// recordings list in category 4 always uses 80 and 100.
				float songNumX = com.drasatia.piano.PayHelper.isPaymentRequired()?80:120;
				float songNameX = com.drasatia.piano.PayHelper.isPaymentRequired()?100:140;
				// The list text is redrawn into the bitmap only when keyboardReady is set.
				// Changing the page or category without setting it leaves the old list on screen.
				if (keyboardReady) {
					keyboardReady = false;
					keyboardBitmap.eraseColor(Color.TRANSPARENT);
					// Rows are reset to -1 so that a short last page leaves its unused rows empty.
					for (int i = 0; i < 10; i++)
						laneOffsets[i] = -1;
					switch (categoryIndex) {
                    case 0:
                        for (int i = 0; i < 10; i++) {
                            if (listPageB * 10 + i < songNames.length) {
                                drawText(keyboardBitmap, String.format("%d.", listPageB * 10 + i + 1),
                                        Align.RIGHT, 28, Color.rgb(204, 204, 204), songNumX, 33 + i * 44);
                                drawText(keyboardBitmap, com.drasatia.piano.SongCatalog.songTitles[listPageB * 10 + i],
                                        Align.LEFT, 28, Color.rgb(96, 96, 96), songNameX, 33 + i * 44);
                                laneOffsets[i] = listPageB * 10 + i;
                            }
                        }
                        break;
					case 1:
						for (int i = 0; i < 10; i++) {
							if (listPageA * 10 + i < songCount) {
								drawText(keyboardBitmap, String.format("%d.", listPageA * 10 + i + 1),
										Align.RIGHT, 28, Color.rgb(204, 204, 204), songNumX, 33 + i * 44);
								drawText(keyboardBitmap, filteredSongs[listPageA * 10 + i],
										Align.LEFT, 28, Color.rgb(96, 96, 96), songNameX, 33 + i * 44);
								// Filtered entries are mapped back to their catalogue index so
								// that ratings and marks line up.
								laneOffsets[i] = findSongIndex(filteredSongs[listPageA*10+i]);
							}
						}
						break;
                    case 2:
                        for (int i = 0; i < 10; i++) {
                            if (comboIndex * 10 + i < com.drasatia.piano.SongCatalog.nurserySongs.length) {
                                drawText(keyboardBitmap, String.format("%d.", comboIndex * 10 + i + 1),
                                        Align.RIGHT, 28, Color.rgb(204, 204, 204), songNumX, 33 + i * 44);
                                drawText(keyboardBitmap, com.drasatia.piano.SongCatalog.nurserySongs[comboIndex * 10 + i],
                                        Align.LEFT, 28, Color.rgb(96, 96, 96), songNameX, 33 + i * 44);
                                laneOffsets[i] = findSongIndex(com.drasatia.piano.SongCatalog.nurserySongs[comboIndex*10 + i]);
                            }
                        }
						break;

                    case 3:
                        for (int i = 0; i < 10; i++) {
                            if (bestStreak * 10 + i < com.drasatia.piano.SongCatalog.drumLessons.length) {
                                drawText(keyboardBitmap, String.format("%d.", bestStreak * 10 + i + 1),
                                        Align.RIGHT, 28, Color.rgb(204, 204, 204), songNumX, 33 + i * 44);
                                drawText(keyboardBitmap, com.drasatia.piano.SongCatalog.drumLessons[bestStreak * 10 + i],
                                        Align.LEFT, 28, Color.rgb(96, 96, 96), songNameX, 33 + i * 44);
                                laneOffsets[i] = findSongIndex(com.drasatia.piano.SongCatalog.drumLessons[bestStreak * 10 + i]);
                            }
                        }
						break;

                    case 4:
                        for (int i = 0; i < 10; i++) {
                            if (chordIndex * 10 + i < com.drasatia.piano.SongCatalog.trackNames.length) {
                                drawText(keyboardBitmap, String.format("%d.", chordIndex * 10 + i + 1),
                                        Align.RIGHT, 28, Color.rgb(204, 204, 204), 80, 33 + i * 44);
                                drawText(keyboardBitmap, com.drasatia.piano.SongCatalog.trackNames[chordIndex * 10 + i],
                                        Align.LEFT, 28, Color.rgb(96, 96, 96), 100, 33 + i * 44);
								// the last entry of a recording is its length in milliseconds
								if(songData[chordIndex * 10 + i]!=null && songData[chordIndex * 10 + i].length>0){
									// Dividing by 1000 gives seconds, so a value of 125000 prints
									// "- 02:05". Minutes are not capped at two digits.
									int timeRemain = (songData[chordIndex * 10 + i][songData[chordIndex * 10 + i].length-1])/1000;
									drawText(keyboardBitmap, String.format("- %02d:%02d", timeRemain / 60, timeRemain % 60),
											Align.LEFT,
											28, Color.rgb(204, 204, 204), 250, 33 + i * 44);
								}
                                // Tracks are numbered after all song titles, matching the layout
                                // of keyRefs and keyStates2.
                                laneOffsets[i] = com.drasatia.piano.SongCatalog.songTitles.length + chordIndex * 10 + i;
                            }
                        }
						break;
					}
				}

				for (int i = 0; i < 10; i++) {
					// Rows left at -1, or holding an index outside the combined song and track
					// range, are skipped.
					if (laneOffsets[i] >=0 && laneOffsets[i] < com.drasatia.piano.SongCatalog.songTitles.length
							+ com.drasatia.piano.SongCatalog.trackNames.length) {
						// A negative entry is replaced by getSongRating the first time its row is
						// drawn. A zero entry draws no marks, glow or check sprite.
						if (keyStates2[laneOffsets[i]] < 0)
							keyStates2[laneOffsets[i]] = getSongRating(laneOffsets[i]);
						if (keyStates2[laneOffsets[i]] > 0) {
							for (int j = 0; j < keyStates2[laneOffsets[i]]; j++) {
								// The first keyRefs entries of a row use icon 0 and the rest use
								// icon 1. Marks run leftwards from x = 977 in 20 px steps.
								int starIndex = (j < keyRefs[laneOffsets[i]]) ? 0 : 1;
								drawSprite(gl, arrowIcons[starIndex], 977 - j * 20, 85 + i * 44);
							}
							drawSprite(gl, menuGlow, 1010, 75 + i * 44);
							drawSprite(gl, backSprite, 1056, 77 + i * 44);

							boolean exist = isStarred(laneOffsets[i]);
							if(!com.drasatia.piano.PayHelper.isPaymentRequired()){
								if(!exist){
									drawSprite(gl, crossSprite, 170, 77 + i * 44);
								}else{
									drawSprite(gl, checkSprite, 170, 77 + i * 44);
								}
							}
						}
					}
				}

				drawBitmap(gl, keyboardBitmap, 160, 72); // song list

				// The input text is re-rendered only when comboReady is set.
				if (comboReady) {
					comboReady = false;
					comboBitmap.eraseColor(Color.TRANSPARENT);
					drawText(comboBitmap, inputText, Align.RIGHT, 32, Color.rgb(96, 96, 96),
							240, 35);
				}
				drawBitmap(gl, comboBitmap, 888, 16);
				// The text cursor is drawn only while fadeTimerB is below 500.
				if (autoPlay && fadeTimerB < 500)
					drawSpriteSized(gl, keyFrames[4], 1128, 21, 2, 35);
			}

			// At 720 the panel sits fully below the screen. Smaller values slide it up over
			// everything drawn earlier.
			if (pieceY < 720) {
				drawSpriteSized(gl, keyFrames[1], 0, pieceY, 1280, 320);
				drawSprite(gl, cursorSprites[cursorIndex], 148, pieceY + 10);

				if (autoPlay) {
					// lastPitch selects a key on a four-row layout. Values 0-9 fall on the top
					// row. Values 10-19 fall on the second row. Values 20-28 fall on the third
					// row, shifted 50 px. Values 29-35 fall on the fourth row, shifted 150 px. For
					// example, 22 lands at x 398 and y pieceY + 126. Values 36-41 are individual
					// keys, and -1 draws nothing.
					if (lastPitch != -1) {
						if (lastPitch < 10) {
							drawSprite(gl, bottomButtons[0], 148 + lastPitch * 100, pieceY + 10);
						} else if (lastPitch < 20) {
							drawSprite(gl, bottomButtons[1], 148 + (lastPitch - 10) * 100, pieceY + 62);
						} else if (lastPitch < 29) {
							drawSprite(gl, bottomButtons[1], 198 + (lastPitch - 20) * 100, pieceY + 126);
						} else if (lastPitch < 36) {
							drawSprite(gl, bottomButtons[1], 298 + (lastPitch - 29) * 100, pieceY + 190);
						} else {
							switch (lastPitch) {
							case 36:
								drawSprite(gl, bottomButtons[4], 398, pieceY + 254);
								break;
							case 37:
								drawSprite(gl, bottomButtons[1], 298, pieceY + 254);
								break;
							case 38:
								drawSprite(gl, bottomButtons[1], 898, pieceY + 254);
								break;
							case 39:
								drawSprite(gl, bottomButtons[2], 148, pieceY + 190);
								break;
							case 40:
								drawSprite(gl, bottomButtons[2], 1014, pieceY + 190);
								break;
							case 41:
								drawSprite(gl, bottomButtons[3], 998, pieceY + 254);
								break;
							}
						}
					}
				}
			}

		}
	}
}
