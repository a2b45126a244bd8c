package com.pritavex.qnpianophone;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLSurfaceView;

import com.drasatia.piano.PayHelper;
import com.drasatia.piano.SongLibrary;
import com.drasatia.piano.Texture;
import java.nio.FloatBuffer;
import javax.microedition.khronos.opengles.GL10;

// GL surface of the piano stage: its state and the renderer that draws each frame.
public class MainStage extends GLSurfaceView {

	/**
	 * Draws one frame in three layers: the stage chosen by phase, cycleIndex and difficulty, then
	 * the overlay chosen by gameState, then the panel at panelY.
	 */
	private final class StageRenderer implements Renderer {

		@Override
		public void onDrawFrame(GL10 gl) {
			// Only the colour buffer is cleared, so overlap is decided purely by draw order: stage
			// first, then the gameState overlay, then the sliding panel.
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
			// The vertex pointer is set once, before any draw in this frame.
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);

			// Phase 2 replaces the keyboard layouts with the falling-note screen, and cycleIndex 8
			// shows only the indicators.
			if (phase != 2) {
				if (cycleIndex != 8) {
					switch (difficulty) {
					case 0: {
						int offset = 0;
						if (autoPlayMode == MODE_AUTO) {
							// This layout uses the full 720 height, while the other difficulties
							// use the lower 360. In auto mode, offset 1 is passed on to the
							// ribbon.
							drawKeyLabels(gl, columnDivisor, cellWidth, 0, 720);
							offset = 1;
						} else {
							drawKeyboardAtSpeed(gl, columnDivisor, cellWidth, speedIndex, 0, 720);
						}
						// The HUD, pedal and ribbon are hidden entirely once scrollOffset reaches
						// -150 or less.
						if (scrollOffset > -150) {
							drawHud(gl, scrollOffset);
							drawPedal(gl, scrollOffset + 75);
							drawRibbon(gl, offset, columnDivisor, cellWidth, scrollOffset + 75);
						}
						if (autoPlayMode == MODE_AUTO) {
							drawKeyboard(gl, scrollOffset + 150);
						}

						// The hand follows scrollOffset + 75 but is held at 0 once scrollOffset
						// drops below -75. For example, -50 gives 25 and -100 gives 0.
						float handY = scrollOffset < -75 ? 0 : scrollOffset + 75;
						drawHand(gl, leftHanded, handY);
						if (recording) {
							drawHeader(gl, handY + 75);
						}
						break;
					}
					case 1: {
						drawGlows(gl, columnDivisor, cellWidth, 0, 360);
						drawHeldNotes(gl);
						drawTouches(gl);

						int offset = 0;
						if (autoPlayMode == MODE_AUTO) {
							drawKeyLabels(gl, columnDivisor, cellWidth, 360, 360);
							offset = 1;
						} else {
							drawKeyboardAtSpeed(gl, columnDivisor, cellWidth, speedIndex, 360, 360);
						}

						if (scrollOffset > -150) {
							drawHud(gl, scrollOffset);
							if (scrollOffset >= -75) {
								drawRibbon(gl, offset, columnDivisor, cellWidth, scrollOffset + 360);
								drawPedal(gl, scrollOffset + 360);
								if (scrollOffset != 0) {
									// This fills the strip left by scrolling, with height
									// -scrollOffset. For example, scrollOffset -40 gives a 40-high
									// bar at y 320, and a zero offset skips the call.
									drawSpriteSized(gl, barSprites[0], 0, scrollOffset + 360, 1280, -scrollOffset);
								}
							}
						}

						float handY = scrollOffset < -75 ? 0 : scrollOffset + 75;
						drawHand(gl, leftHanded, handY);
						if (autoPlayMode == MODE_AUTO) {
							drawKeyboard(gl, handY + 360);
						}
						if (recording) {
							drawHeader(gl, handY + 75);
						}
						break;
					}
					case 2: {
						drawStaff(gl);
						drawTimeline(gl);
						drawNoteEvents(gl);
						int offset = 0;
						if (autoPlayMode == MODE_AUTO) {
							drawKeyLabels(gl, columnDivisor, cellWidth, 360, 360);
							offset = 1;
						} else {
							drawKeyboardAtSpeed(gl, columnDivisor, cellWidth, speedIndex, 360, 360);
						}
						if (scrollOffset > -150) {
							drawHud(gl, scrollOffset);
							if (scrollOffset >= -75) {
								drawRibbon(gl, offset, columnDivisor, cellWidth, scrollOffset + 360);
								drawPedal(gl, scrollOffset + 360);
								if (scrollOffset != 0) {
									drawSpriteSized(gl, barSprites[0], 0, scrollOffset + 360, 1280, -scrollOffset);
								}
							}
						}
						float handY = scrollOffset < -75 ? 0 : scrollOffset + 75;
						drawHand(gl, leftHanded, handY);
						if (autoPlayMode == MODE_AUTO) {
							drawKeyboard(gl, handY + 360);
						}
						if (recording) {
							drawHeader(gl, handY + 75);
						}
						break;
					}
					case 3: {
						int offset = 0;
						if (autoPlayMode == MODE_AUTO) {
							drawKeyLabels(gl, columnDivisor, cellWidth, 360, 360);
							offset = 1;
						} else {
							drawKeyboardAtSpeed(gl, columnDivisor, cellWidth, speedIndex, 360, 360);
						}
						if (scrollOffset > -75) {
							drawRibbon(gl, offset, columnDivisor, cellWidth, scrollOffset + 360);
						}
						// The second keyboard fills the top half and uses cellHeight where the
						// lower one uses cellWidth.
						drawKeyboardAtSpeed(gl, columnDivisor, cellHeight, speedIndex, 0, 360);
						if (scrollOffset > -150) {
							drawHud(gl, scrollOffset);
							drawRibbon(gl, 0, columnDivisor, cellHeight, scrollOffset + 75);
							drawPedal(gl, scrollOffset + 75);
						}
						float handY = scrollOffset < -75 ? 0 : scrollOffset + 75;
						drawHand(gl, leftHanded, handY);
						if (autoPlayMode == MODE_AUTO) {
							drawKeyboard(gl, handY + 360);
						}
						if (recording) {
							drawHeader(gl, handY + 75);
						}
						break;
					}
					case 4: {
						int offset;
						if (autoPlayMode == MODE_AUTO) {
							drawKeyLabels(gl, columnDivisor, cellWidth, 360, 360);
							offset = 1;
						} else {
							drawKeyboardAtSpeed(gl, columnDivisor, cellWidth, speedIndex, 360, 360);
							offset = 0;
						}
						// The two-keyboard layout uses its own threshold of 210, not -150, for the
						// HUD, ribbon and pedal.
						if (scrollOffset > 210) {
							drawHud(gl, scrollOffset);
							drawRibbon(gl, offset, columnDivisor, cellWidth, scrollOffset + 75);
							drawPedal(gl, scrollOffset + 75);
						}
						if (autoPlayMode == MODE_AUTO) {
							drawKeyboard(gl, scrollOffset + 150);
						}
						drawKeyboardInverted(gl, columnDivisor, cellHeight, speedIndex, 0, 360);

						// divider between the two keyboards
						drawSpriteSized(gl, barSprites[5], 0, 358, 1280, 4);

						float handY = 360;
						// 210 + 75 = 285 matches the fixed y of the inverted ribbon. Only past
						// that point does the hand follow scrollOffset instead of resting at 360.
						if (scrollOffset >= 210 + 75) {
							drawRibbonInverted(gl, 0, columnDivisor, cellHeight, 285);
							handY = scrollOffset + 75;
						}

						drawHand(gl, leftHanded, handY);

						if (recording) {
							drawHeader(gl, handY + 75);
						}
						break;
					}
					default:
						break;
					}
				} else {
					drawIndicators(gl);
					if (scrollOffset > -150) {
						drawHud(gl, scrollOffset);
						drawPedal(gl, scrollOffset + 75);
					}
					float handY = scrollOffset < -75 ? 0 : scrollOffset + 75;
					drawHand(gl, leftHanded, handY);

					if (recording) {
						drawHeader(gl, handY + 75);
					}
				}
			} else {
				drawSprite(gl, lowerBand, 0, 0);
				drawFallingNotes2(gl);
				drawSpriteOffsetY(gl, banner, 244, 604, 240, 128);
				drawSpriteOffsetY(gl, banner, 508, 604, 240, 128);
				drawSpriteOffsetY(gl, banner, 772, 604, 240, 128);
				drawSpriteOffsetY(gl, banner, 1036, 604, 240, 128);
				drawFallingNotes(gl);

				if (scrollOffset > -150) {
					drawHud(gl, scrollOffset);
				}

				float handY = scrollOffset < -75 ? 0 : scrollOffset + 75;
				drawHand(gl, leftHanded, handY);

				if (recording) {
					drawHeader(gl, handY + 75);
				}

			}

			// Overlays are drawn after the stage so they cover it. Each one starts with a
			// full-screen 1280x720 sprite.
			switch (gameState) {
			case 1:
				drawSpriteSized(gl, barSprites[3], 0, 0, 1280, 720);
				drawSpriteSized(gl, barSprites[1], 276, 83, 924, 320);

				// highlight the selected option of each settings row
				switch (cycleIndex) {
				case 0:
					drawSpriteSized(gl, barSprites[4], 276, 83, 105, 64);
					break;
				case 1:
					drawSpriteSized(gl, barSprites[4], 381, 83, 100, 64);
					break;
				case 2:
					drawSpriteSized(gl, barSprites[4], 481, 83, 105, 64);
					break;
				case 3:
					drawSpriteSized(gl, barSprites[4], 586, 83, 104, 64);
					break;
				case 4:
					drawSpriteSized(gl, barSprites[4], 690, 83, 89, 64);
					break;
				case 5:
					drawSpriteSized(gl, barSprites[4], 779, 83, 115, 64);
					break;
				case 6:
					drawSpriteSized(gl, barSprites[4], 894, 83, 75, 64);
					break;
				case 7:
					drawSpriteSized(gl, barSprites[4], 969, 83, 143, 64);
					break;
				case 8:
					drawSpriteSized(gl, barSprites[4], 1112, 83, 88, 64);
					break;
				default:
					break;
				}

				switch (difficulty) {
				case 0:
					drawSpriteSized(gl, barSprites[4], 785, 147, 81, 64);
					break;
				case 1:
					drawSpriteSized(gl, barSprites[4], 866, 147, 69, 64);
					break;
				case 2:
					drawSpriteSized(gl, barSprites[4], 935, 147, 85, 64);
					break;
				case 3:
					drawSpriteSized(gl, barSprites[4], 1020, 147, 77, 64);
					break;
				case 4:
					drawSpriteSized(gl, barSprites[4], 1097, 147, 103, 64);
					break;
				default:
					break;
				}

				switch (speedIndex) {
				case 0:
					drawSpriteSized(gl, barSprites[4], 918, 211, 62, 64);
					break;
				case 1:
					drawSpriteSized(gl, barSprites[4], 980, 211, 84, 64);
					break;
				case 2:
					drawSpriteSized(gl, barSprites[4], 1064, 211, 136, 64);
					break;
				default:
					break;
				}

				switch (autoPlayMode) {
				case MODE_NONE:
					drawSpriteSized(gl, barSprites[4], 501, 275, 63, 64);
					break;
				case MODE_AUTO:
					drawSpriteSized(gl, barSprites[4], 564, 275, 62, 64);
					break;
				default:
					break;
				}

				switch (autoMode) {
				case MODE_NONE:
					drawSpriteSized(gl, barSprites[4], 501, 339, 63, 64);
					break;
				case MODE_AUTO:
					drawSpriteSized(gl, barSprites[4], 564, 339, 62, 64);
					break;
				default:
					break;
				}

				switch (toggleC) {
				case MODE_NONE:
					drawSpriteSized(gl, barSprites[4], 1075, 339, 63, 64);
					break;
				case MODE_AUTO:
					drawSpriteSized(gl, barSprites[4], 1138, 339, 62, 64);
					break;
				default:
					break;
				}

				drawSprite(gl, bottomPanel, 64, 7);

				// Two digit sprites show columnDivisor, so it must stay within 0..99 or the index
				// leaves digitSprites2. The default 14 draws "1" and "4".
				drawSprite(gl, digitSprites2[columnDivisor / 10], 498, 233);
				drawSprite(gl, digitSprites2[columnDivisor % 10], 519, 233);

				if (autoPlayMode == MODE_AUTO) {
					for (int k = 0; k < 7; k++) {
						// A variant holds one or two note sprites. A pair is shifted left by half
						// the width looked up from KEY_OFFSETS_D[7] or KEY_OFFSETS_D[8], chosen by
						// whether the second sprite is 7. Each of the seven columns is 80 apart.
						if (instrumentVariants[k][chordIndex[k]].length == 1) {
							drawSprite(gl, noteSprites[instrumentVariants[k][chordIndex[k]][0]], 
									667 - KEY_OFFSETS_D[k] / 2.0f + k * 80, 297);
						} else {
							float width = instrumentVariants[k][chordIndex[k]][1] == 7 ? KEY_OFFSETS_D[7]
									: KEY_OFFSETS_D[8];
							width /= 2;
							drawSprite(gl, noteSprites[instrumentVariants[k][chordIndex[k]][0]], 
									669 - KEY_OFFSETS_D[k] / 2.0f - width + k * 80, 297);
							drawSprite(gl, noteSprites[instrumentVariants[k][chordIndex[k]][1]], 
									672 + KEY_OFFSETS_D[k] / 2.0f - width + k * 80, 297);
						}
					}
				}
				// levelValue indexes one digit sprite directly, so it must stay within 0..9.
				drawSprite(gl, digitSprites2[levelValue], 508, 425);

				// currentVoice is shown as an optional minus bar plus one or two digits, so it
				// must stay within -99..99. For example, -12 draws the bar at 1063 and then "1"
				// and "2".
				if (Math.abs((currentVoice)) < 10) {
					if ((currentVoice) < 0) {
						drawSpriteSized(gl, barSprites[4], 1068, 435, 10, 4);
					}
					drawSprite(gl, digitSprites2[Math.abs((currentVoice))], 1086, 425);
				} else {
					if ((currentVoice) < 0) {
						drawSpriteSized(gl, barSprites[4], 1063, 435, 10, 4);
					}
					drawSprite(gl, digitSprites2[Math.abs((currentVoice)) / 10], 1076, 425);
					drawSprite(gl, digitSprites2[Math.abs((currentVoice)) % 10], 1097, 425);
				}

				break;
			case 2:
				drawSpriteSized(gl, barSprites[3], 0, 0, 1280, 720);
				drawSprite(gl, bottomPanelShadow, 64, 7);
				switch (currentTab) {
				case 0:
					drawSprite(gl, difficultyButtons[1], 556, 517);
					break;
				case 1:
					drawSprite(gl, difficultyButtons[2], 706, 517);
					break;
				case 2:
					drawSprite(gl, difficultyButtons[3], 856, 517);
					break;
				case 3:
					drawSprite(gl, difficultyButtons[4], 1006, 517);
					break;
				case 4:
					drawSprite(gl, difficultyButtons[0], 84, 517);
					for (int k = 0; k < 10; k++) {
						drawSprite(gl, closeButton, 800, k * 44 + 75);
					}
					break;
				default:
					break;
				}

				// When no payment is required, the number and title columns move 40 to the right
				// to leave room for the lock icons drawn at x 170. Tab 4 keeps its fixed columns.
				float listOffset = 80;
				float textOffset = 100;
				if (!PayHelper.isPaymentRequired()) {
					listOffset = 120;
					textOffset = 140;
				}
				// The list text is rasterised into listBitmap only when listDirty is set, so set
				// it after changing the tab or a page. Every row first resets to -1 so that rows
				// past the end of a list get no icons.
				if (listDirty) {
					listDirty = false;
					listBitmap.eraseColor(0);

					for (int i = 0; i < 10; i++) {
						rowSongIndex[i] = -1;
					}

					switch (currentTab) {
					case 0:
						// Each page holds 10 rows, and row k shows entry page * 10 + k. For
						// example, page 2 row 3 shows entry 23 with the label "24.".
						for (int k = 0; k < 10 && categoryPage * 10 + k < categoryNames.length; ++k) {
							drawLabel(listBitmap, String.format("%d.", categoryPage * 10 + k + 1),
									Paint.Align.RIGHT, 28, Color.rgb(204, 204, 204), listOffset, k * 44 + 33);
							drawLabel(listBitmap, SongLibrary.songTitles[categoryPage * 10 + k], 
									Paint.Align.LEFT, 28, Color.rgb(96, 96, 96), textOffset,
									k * 44 + 33);
							rowSongIndex[k] = categoryPage * 10 + k;
						}
						break;
					case 1:
						for (int k = 0; k < 10 && listPage * 10 + k < filteredCount; ++k) {
							drawLabel(listBitmap, String.format("%d.", listPage * 10 
									+ k + 1), Paint.Align.RIGHT, 28, Color.rgb(204, 204, 204), 
									listOffset, k * 44 + 33);
							drawLabel(listBitmap, filteredTitles[listPage * 10 + k], 
									Paint.Align.LEFT, 28, Color.rgb(96, 96, 96), textOffset,
									k * 44 + 33);

							rowSongIndex[k] = findSongIndex(filteredTitles[listPage * 10 + k]);
						}
						break;
					case 2:
						for (int k = 0; k < 10 && songPage * 10 + k < SongLibrary.nurserySongs.length; ++k) {
							drawLabel(listBitmap, String.format("%d.", songPage * 10 + k + 1), 
									Paint.Align.RIGHT, 28, Color.rgb(204, 204, 204), listOffset,
									k * 44 + 33);
							drawLabel(listBitmap, SongLibrary.nurserySongs[songPage * 10 + k], 
									Paint.Align.LEFT, 28, Color.rgb(96, 96, 96), textOffset,
									k * 44 + 33);

							rowSongIndex[k] = findSongIndex(SongLibrary.nurserySongs[songPage * 10 + k]);
						}
						break;
					case 3:
						for (int k = 0; k < 10 && lessonPage * 10 + k < SongLibrary.drumLessons.length; ++k) {
							drawLabel(listBitmap, String.format("%d.", lessonPage * 10 + k + 1),
									Paint.Align.RIGHT, 28, Color.rgb(204, 204, 204), listOffset,
									k * 44 + 33);
							drawLabel(listBitmap, SongLibrary.drumLessons[lessonPage * 10 + k], 
									Paint.Align.LEFT, 28, Color.rgb(96, 96, 96), textOffset, 
									k * 44 + 33);

							rowSongIndex[k] = findSongIndex(SongLibrary.drumLessons[lessonPage * 10 + k]);
						}
						break;
					case 4:
						for (int k = 0; k < 10 && extraPage * 10 + k < SongLibrary.trackNames.length; ++k) {
							drawLabel(listBitmap, String.format("%d.", extraPage * 10 + k + 1),
									Paint.Align.RIGHT, 28, Color.rgb(204, 204, 204), 80, k * 44 + 33);
							drawLabel(listBitmap, SongLibrary.trackNames[extraPage * 10 + k], 
									Paint.Align.LEFT, 28, Color.rgb(96, 96, 96), 100,
									k * 44 + 33);
							// A null or empty note list shows no duration, and no index is read
							// from it.
							if (entryNotes[extraPage * 10 + k] != null
									&& entryNotes[extraPage * 10 + k].length > 0) {
								// last recorded time stamp, in seconds
								int seconds = entryNotes[extraPage * 10 + k][entryNotes[extraPage * 10 + k].length - 1] / 1000;
								// For example, a last value of 125000 gives 125 seconds and the
								// label "- 02:05".
								drawLabel(listBitmap,
										String.format("- %02d:%02d", seconds / 60, seconds % 60),
										Paint.Align.LEFT, 28, Color.rgb(204, 204, 204), 250, k * 44 + 33);
							}
							// Recorded tracks are numbered after all songTitles, which is why
							// noteCounts and dotCounts hold songTitles.length + trackNames.length
							// entries.
							rowSongIndex[k] = SongLibrary.songTitles.length + extraPage * 10 + k;
						}
						break;
					default:
						break;
					}

				}

				for (int yOffset = 0; yOffset < 10; yOffset++) {
					// Rows left at -1 and out-of-range indices get no icons, which keeps the
					// noteCounts and dotCounts lookups inside their arrays.
					if (rowSongIndex[yOffset] >= 0
							&& rowSongIndex[yOffset] < SongLibrary.songTitles.length + SongLibrary.trackNames.length) {

						// A negative count means the value is not computed yet. It is filled once
						// from songRating and cached, and a count of 0 draws no icons for the row.
						if (noteCounts[rowSongIndex[yOffset]] < 0)
							noteCounts[rowSongIndex[yOffset]] = songRating(rowSongIndex[yOffset]);

						if (noteCounts[rowSongIndex[yOffset]] > 0) {
							for (int k = 0; k < noteCounts[rowSongIndex[yOffset]]; k++) {
								// The first dotCounts entries use arrowButtons[0] and the rest use
								// arrowButtons[1]. They are laid right to left from x 977 in steps
								// of 20.
								drawSprite(gl, arrowButtons[dotCounts[rowSongIndex[yOffset]] > k ? 0 : 1],
										977 - k * 20, yOffset * 44 + 85);
							}

							drawSprite(gl, deleteIcon, 1010, yOffset * 44 + 75);
							drawSprite(gl, playIcon, 1056, yOffset * 44 + 77);

							boolean unlocked = isUnlocked(rowSongIndex[yOffset]);

							if (!PayHelper.isPaymentRequired()) {
								if (!unlocked) {
									drawSprite(gl, lockIconOff, 170, yOffset * 44 + 77);
								} else {
									drawSprite(gl, lockIconOn, 170, yOffset * 44 + 77);
								}
							}
						}

					}
				}

				drawBitmap(gl, listBitmap, 160, 72);

				// timerBitmap is redrawn only when refreshFilter is set, so set it after chordName
				// changes.
				if (refreshFilter) {
					refreshFilter = false;
					timerBitmap.eraseColor(0);
					drawLabel(timerBitmap, (chordName), Paint.Align.RIGHT, 32, Color.rgb(96, 96, 96), 240, 35);
				}

				drawBitmap(gl, timerBitmap, 888, 16);
				// timerBitmap sits at x 888 with its text right-aligned at 240, so this bar at
				// 1128 falls just after the end of the text.
				if (chordPanelOpen && elapsedTicks < 500) {
					drawSpriteSized(gl, barSprites[4], 1128, 21, 2, 35);
				}

				break;
			case 3:
				drawSpriteSized(gl, barSprites[3], 0, 0, 1280, 720);
				drawSprite(gl, buttonBar, 220, 230);
				drawSprite(gl, dialogCancelSprite, 515, 400);

				// Up to 10 sprites sit centred in one row, 70 apart: startX = 610 - (n - 1) * 35,
				// so n = 4 gives x 505, 575, 645 and 715. More than 10 puts a fixed row of 10
				// above and centres the rest below with the same formula on n - 10.
				if (noteCounts[selectedIndex] <= 10) {
					int startX = 610 - ((noteCounts[selectedIndex] - 1) * 35);

					for (int k = 0; k < noteCounts[selectedIndex]; k++) {
						if (litKeyCount > k) {
							drawSprite(gl, keyLitSprites[0], startX + k * 70, 286);
						} else {
							drawSprite(gl, keyLitSprites[1], startX + k * 70, 286);
						}
					}
				} else {
					for (int k = 0; k < 10; k++) {
						if (litKeyCount > k) {
							drawSprite(gl, keyLitSprites[0], 295 + k * 70, 257);
						} else {
							drawSprite(gl, keyLitSprites[1], 295 + k * 70, 257);
						}
					}
					int startX = 610 - ((noteCounts[selectedIndex] - 11) * 35);

					for (int k = 10; k < noteCounts[selectedIndex]; k++) {
						if (litKeyCount > k) {
							drawSprite(gl, keyLitSprites[0], startX + (k - 10) * 70, 315);
						} else {
							drawSprite(gl, keyLitSprites[1], startX + (k - 10) * 70, 315);
						}
					}
				}

				break;
			case 4:
				drawSpriteSized(gl, barSprites[3], 0, 0, 1280, 720);
				drawSprite(gl, buttonBar, 220, 230);
				drawSprite(gl, dialogCancelSprite, 370, 400);
				drawSprite(gl, dialogOkSprite, 660, 400);

				// The title bitmap is rebuilt only when flagged, so set needRedrawHeader after
				// changing selectedEntry. The text centre at 320 is half the bitmap's 640 width.
				if (needRedrawHeader) {
					needRedrawHeader = false;
					titleBitmap.eraseColor(0);
					drawLabel(titleBitmap,
							"Touch OK to start recording " + "\"" + SongLibrary.trackNames[selectedEntry] + "\"",
							Paint.Align.CENTER, 32, Color.rgb(154, 154, 154), 320, 34);
				}

				drawBitmap(gl, titleBitmap, 320, 300);

				break;
			default:
				break;
			}

			// The panel is drawn only while panelY is above 720, the screen height. At 720 or more
			// it is off the bottom and skipped.
			if (panelY < 720) {
				drawSpriteSized(gl, barSprites[1], 0, panelY, 1280, 320);
				drawSprite(gl, frameTiles[keyboardMode], 148, panelY + 10);

				// marker on the selected cell of the panel
				if (chordPanelOpen && chordIndex2 != -1) {
					// Panel cells: indices 0-9 fill the first row, 10-19 the second, 20-28 the
					// third (shifted 50 right) and 29-35 the fourth (shifted 150 right). 36-41 are
					// single placed cells, and -1 draws no marker. For example, 23 lands at x 198
					// + 300 = 498, y panelY + 126.
					if (chordIndex2 < 10) {
						drawSprite(gl, markerSprites[0], 148 + chordIndex2 * 100, panelY + 10);
					} else if (chordIndex2 < 20) {
						drawSprite(gl, markerSprites[1], 148 + (chordIndex2 - 10) * 100,
								panelY + 62);
					} else if (chordIndex2 < 29) {
						drawSprite(gl, markerSprites[1], 198 + (chordIndex2 - 20) * 100,
								panelY + 126);
					} else if (chordIndex2 < 36) {
						drawSprite(gl, markerSprites[1], 298 + (chordIndex2 - 29) * 100,
								panelY + 190);
					} else {
						switch (chordIndex2) {
						case 36:
							drawSprite(gl, markerSprites[4], 398, panelY + 254);
							break;
						case 37:
							drawSprite(gl, markerSprites[1], 298, panelY + 254);
							break;
						case 38:
							drawSprite(gl, markerSprites[1], 898, panelY + 254);
							break;
						case 39:
							drawSprite(gl, markerSprites[2], 148, panelY + 190);
							break;
						case 40:
							drawSprite(gl, markerSprites[2], 1014, panelY + 190);
							break;
						case 41:
							drawSprite(gl, markerSprites[3], 998, panelY + 254);
							break;
						default:
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * MODE_NONE and MODE_AUTO double as the 0/1 values of the on/off settings. MODE_DEFAULT shares
	 * the value 1 and serves as a default index.
	 */
	static final int MODE_NONE = 0;
	static final int MODE_AUTO = 1;
	static final int MODE_BASS = 2;
	static final int MODE_HALF = 3;
	static final int MODE_FULL = 5;
	static final int MODE_EXIT = 7;
	static final int MODE_DEFAULT = 1;
	
	static final int[] KEY_OFFSETS_A;
	static final int[] KEY_OFFSETS_B;
	static final int[] KEY_OFFSETS_C;
	static final int[] KEY_OFFSETS_D;
	
	/**
	 * The number of leading sprites drawn with keyLitSprites[0] in gameState 3.
	 */
	int litKeyCount;
	
	Texture[] barSprites = new Texture[6];
	
	Texture glowSprite = new Texture();
	Texture playIcon = new Texture();
	Texture lowerBand = new Texture();
	Texture banner = new Texture();
	Texture deleteIcon = new Texture();
	Texture bottomPanel = new Texture();
	Texture bottomPanelShadow = new Texture();
	Texture closeButton = new Texture();
	Texture[] difficultyButtons = new Texture[5];
	Texture buttonBar = new Texture();
	Texture dialogOkSprite = new Texture();
	Texture dialogCancelSprite = new Texture();
	Texture[] frameTiles = new Texture[3];
	Texture[] markerSprites = new Texture[5];
	Texture[] arrowButtons = new Texture[2];
	Texture[] keyLitSprites = new Texture[2];
	Texture[] digitSprites2 = new Texture[10];
	Texture[] noteSprites = new Texture[9];
	Texture lockIconOn = new Texture();
	Texture lockIconOff = new Texture();
	
	boolean recording = false;
	int cellWidth = 17;
	int cellHeight = 31;
	int autoPlayMode = MODE_NONE;
	int cycleIndex = MODE_NONE; // 0-8
	int toggleC = MODE_NONE;
	int difficulty = MODE_DEFAULT; // 0-4
	int speedIndex = MODE_DEFAULT; // 0-2
	int autoMode = MODE_NONE;
	int columnDivisor = 14;
	int levelValue = 5;
	int currentVoice = 0;
	int phase = 0;
	int currentTab = 0;
	int listPage = 0;
	int categoryPage = 0;
	int lessonPage = 0;
	int songPage = 0;
	int extraPage = 0;
	int selectedIndex = 0;
	int selectedEntry = 0;
	class Particle {
		float x;
		float y;
		float angle;
		float alpha;
		float scale;
	}
	
	class NoteSlot {
		int noteTime;
		int endTick;
		int channel;
		int combo;
		int judge;
		float x;
		float y;
	}
	
	int elapsedTicks = 0;

	/**
	 * 440 high holds 10 rows of 44, matching the row spacing used when drawing the list.
	 */
	Bitmap listBitmap = Bitmap.createBitmap(960, 440, Bitmap.Config.ARGB_8888);
	boolean listDirty = true;

	Bitmap titleBitmap = Bitmap.createBitmap(640, 45, Bitmap.Config.ARGB_8888);
	boolean needRedrawHeader = true;

	Bitmap timerBitmap = Bitmap.createBitmap(240, 45, Bitmap.Config.ARGB_8888);
	boolean refreshFilter = true;
	
	int gameState = MODE_NONE;
	boolean leftHanded = true;
	float scrollOffset = 0;
	boolean chordPanelOpen = false;
	int keyboardMode = MODE_DEFAULT;
	String chordName = "";
	private FloatBuffer vertexBuffer;
	/**
	 * 720 keeps the panel off screen.
	 */
	float panelY = 720;
	/**
	 * -1 means no panel cell is marked.
	 */
	int chordIndex2 = -1;
	int filteredCount = 0;

	String[] categoryNames;
	String[] filteredTitles;

	int[][] entryNotes = new int[SongLibrary.trackNames.length][];
	int[] noteCounts = new int[SongLibrary.songTitles.length + SongLibrary.trackNames.length];
	int[] dotCounts = new int[SongLibrary.songTitles.length + SongLibrary.trackNames.length];
	int[] rowSongIndex = new int[10]; // row: 0-9
	
	/**
	 * One variant index for each of the seven columns drawn in the settings overlay.
	 */
	int [] chordIndex = {0, 1, 1, 0, 0, 1, 2};
	
	int[][][] instrumentVariants;
	
}
