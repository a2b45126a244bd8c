package com.bravodor.mypianophone;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLSurfaceView;

import com.drasatia.piano.SongCatalog;
import com.drasatia.piano.Texture;
import javax.microedition.khronos.opengles.GL10;

public class MainStage extends GLSurfaceView {

	static final int STATE_ZERO = 0;
	static final int STATE_THREE = 3;
	static final int STATE_FIVE = 5;
	static final int STATE_ONE = 1;
	static final int STATE_TWO = 2;

	// Bảng độ rộng nhãn tên nốt, nhãn quãng tám và nhãn giữa (đơn vị 1/128 phím)
	static final int[] BLACK_KEY_INDEX;
	static final int[] BLACK_KEY_MASK;
	static final int[] DURATION_TABLE;
	static final boolean[] black_key;
	// Số dòng kẻ phụ của mỗi nốt (dương: bên dưới, âm: bên trên)
	static final int[] lineCount;
	// Vị trí dọc của mỗi nốt trên khuông nhạc
	static final int[] noteLineY;

	Texture[] keyHighlights = new Texture[2];
	Texture[] keyFrames = new Texture[6];
	Texture stripeSprite = new Texture();
	Texture[] keySprites = new Texture[4];
	Texture[] difficultyLabelsA = new Texture[7];
	Texture[] octaveSprites = new Texture[7];
	Texture[] difficultyLabelsC = new Texture[7];
	Texture[] centerSprites = new Texture[7];
	Texture[] modeButtons = new Texture[3];
	Texture statusIcon = new Texture();
	Texture statusBadge = new Texture();
	Texture[] arrowSprites = new Texture[2];
	Texture clefSprite = new Texture();
	Texture dotSprite = new Texture();
	Texture stemSprite = new Texture();
	Texture flashSprite = new Texture();
	Texture flashGlow = new Texture();
	Texture[] arrowButtons = new Texture[2];
	float autoIndicatorFlashAlpha = 1.0f;
	boolean modeActive = false;
	int modeState = 0;
	boolean scoreVisible = false;
	int[] KeyState = new int[93];
	int songIndex = 0;
	int songTime = 0;
	int songNoteCursor = 0;
	int statusTimer = 0;
	TouchPointer[] accordion = new TouchPointer[10];
	float staffOffsetY = 0.0f;
	NoteEffect[] tah = new NoteEffect[32];
	NoteEffect[] tbh = new NoteEffect[32];
	int ta = 0;
	StaffNote[] staffNotes;
	int staffNotesTail;
	int staffNotesHead;

	// Vẽ bàn phím piano: phím trắng trước, sau đó phím đen
	void drawKeyLabels(GL10 gl, int numWhiteKeys, int startNote, int showLabel, float top, float height) {
		final float centerY = top + height / 2f;
		// For example, 52 white keys give a key width of about 24.6 px and a black key width of
		// about 15 px. Black keys take 458/720 of the keyboard height.
		final float keyWidth = 1280f / numWhiteKeys;
		final float blackKeyWidth = 78f * keyWidth / 128f;
		final float blackKeyHeight = 458f * height / 720f;
		final float labelWidth = 60f * keyWidth / 128f;
		final float blackDy = blackKeyHeight / 2f;

		// Fetch current triggered keys

		int[] fingered = new int[10];
		// There are up to 10 touch pointers. An id of -9999 marks a free pointer and a key of -1 a
		// pointer that is not on a key. A touched key always draws as pressed at full alpha.
		int fingNum = 0;
		for (int p = 0; p < 10; p++) {
			int id = accordion[p].id;
			int key = accordion[p].key;
			if (id != -9999 && key != -1) {
				fingered[fingNum] = key;
				fingNum++;
			}
		}

		// Draw white key texture (released and pressed keys)

		int texNum = 0;
		for (int b = 0; b < numWhiteKeys; b++) {
			int k = b + startNote;
			if (k >= 0 && k < SongCatalog.whiteKeySemitones.length) {
				int mk = KeyState[SongCatalog.whiteKeySemitones[k]];
				float alpha;
				if (mk != 0) {
					if (mk == 1) {
						alpha = autoIndicatorFlashAlpha;
						texNum = 1;
					} else {
						if (mk == 2) {
							texNum = 1;
						}
						alpha = 1f;
					}
				} else {
					texNum = 0;
					alpha = 1f;
				}
				for (int f = 0; f < fingNum; f++) {
					if (fingered[f] == SongCatalog.whiteKeySemitones[k]) {
						mk = 2;
						alpha = 1f;
						texNum = 1;
						break;
					}
				}
				// After finger override, this pass draws only released (0) and pressed (2) keys.
				// Auto-played keys (1) are left for the next pass.
				if (mk == 0 || mk == 2) {
					float left = b;
					float sx = left + 0.5f;
					drawSpriteCenteredScaled(gl, keySprites[texNum], sx * keyWidth, centerY, keyWidth, height, alpha);
					if (showLabel == 1) {
						// k counts white keys, so k / 7 is the octave and k % 7 is the note within
						// it.
						int octave = k / 7;
						float bottom = top + height;
						drawSpriteSized(gl, octaveSprites[octave], left * keyWidth + (keyWidth - labelWidth) / 2f, bottom - 62f, labelWidth, 36f);
						int note = k % 7;
						float nameWidth = BLACK_KEY_INDEX[note];
						float octaveWidth = BLACK_KEY_MASK[octave];
						// Name and octave labels, with a 1-unit gap, are centred on the key. For
						// example, widths 40 and 20 give 61/128 of a key, so the pair starts
						// 61/256 of a key left of the centre.
						float xpos = (sx - (nameWidth + octaveWidth + 1f) / 256f) * keyWidth;
						float labelY = bottom - 54f;
						drawSpriteSized(gl, difficultyLabelsC[note], xpos, labelY, nameWidth * keyWidth / 128f, 20f);
						drawSpriteSized(gl, difficultyLabelsA[octave], xpos + (nameWidth + 1f) * keyWidth / 128f, labelY, octaveWidth * keyWidth / 128f, 20f);
					} else if (showLabel == 2) {
						float bottom = top + height;
						drawSpriteSized(gl, octaveSprites[k / 7], left * keyWidth + (keyWidth - labelWidth) / 2f, bottom - 62f, labelWidth, 36f);
						int note = k % 7;
						float centerWidth = DURATION_TABLE[note];
						drawSpriteSized(gl, centerSprites[note], keyWidth * (sx - centerWidth / 256f), bottom - 54f, centerWidth * keyWidth / 128f, 20f);
					}
				}
			}
		}

		// Draw white key texture (auto-played keys)

		for (int b = 0; b < numWhiteKeys; b++) {
			int k = b + startNote;
			if (k >= 0 && k < SongCatalog.whiteKeySemitones.length) {
				int mk = KeyState[SongCatalog.whiteKeySemitones[k]];
				float alpha;
				if (mk != 0) {
					if (mk != 1) {
						if (mk != 2) {
							alpha = 1f;
						} else {
							alpha = 1f;
							texNum = 1;
						}
					} else {
						alpha = autoIndicatorFlashAlpha;
						texNum = 1;
					}
				} else {
					texNum = 0;
					alpha = 1f;
				}
				for (int f = 0; f < fingNum; f++) {
					if (fingered[f] == SongCatalog.whiteKeySemitones[k]) {
						texNum = 1;
						alpha = 1f;
						mk = 2;
						break;
					}
				}
				// Draws only keys in state 1 that are not under a finger, using the flashing
				// alpha.
				if (mk == 1) {
					float left = b;
					float sx = left + 0.5f;
					drawSpriteCenteredScaled(gl, keySprites[texNum], sx * keyWidth, centerY, keyWidth, height, alpha);
					if (showLabel == 1) {
						int octave = k / 7;
						float bottom = top + height;
						drawSpriteSized(gl, octaveSprites[octave], keyWidth * left + (keyWidth - labelWidth) / 2f, bottom - 62f, labelWidth, 36f);
						int note = k % 7;
						float nameWidth = BLACK_KEY_INDEX[note];
						float octaveWidth = BLACK_KEY_MASK[octave];
						float xpos = (sx - (nameWidth + octaveWidth + 1f) / 256f) * keyWidth;
						float labelY = bottom - 54f;
						drawSpriteSized(gl, difficultyLabelsC[note], xpos, labelY, nameWidth * keyWidth / 128f, 20f);
						drawSpriteSized(gl, difficultyLabelsA[octave], xpos + (nameWidth + 1f) * keyWidth / 128f, labelY, keyWidth * octaveWidth / 128f, 20f);
					} else if (showLabel == 2) {
						float bottom = top + height;
						drawSpriteSized(gl, octaveSprites[k / 7], keyWidth * left + (keyWidth - labelWidth) / 2f, bottom - 62f, labelWidth, 36f);
						int note = k % 7;
						float centerWidth = DURATION_TABLE[note];
						drawSpriteSized(gl, centerSprites[note], keyWidth * (sx - centerWidth / 256f), bottom - 54f, centerWidth * keyWidth / 128f, 20f);
					}
				}
			}
		}

		// Draw black key texture

		for (int b = -1; b < numWhiteKeys; b++) {
			int k = b + startNote;
			if (k >= 0 && k < SongCatalog.sharpSemitones.length && SongCatalog.sharpSemitones[k] != -1) {
				int mk = KeyState[SongCatalog.sharpSemitones[k]];
				float alpha;
				if (mk != 0) {
					if (mk != 1) {
						if (mk == 2) {
							texNum = 3;
						}
						alpha = 1f;
					} else {
						alpha = autoIndicatorFlashAlpha;
						texNum = 2;
					}
				} else {
					alpha = 1f;
					texNum = 2;
				}
				for (int f = 0; f < fingNum; f++) {
					if (fingered[f] == SongCatalog.sharpSemitones[k]) {
						texNum = 3;
						alpha = 1f;
					}
				}
				// Starts at the right edge of white key b and shifts left by the table's fraction
				// of the black key width. Black keys are drawn after all white keys so they sit on
				// top.
				drawSpriteCenteredScaled(gl, keySprites[texNum], (b + 1) * keyWidth + blackKeyWidth / 2f
								- SongCatalog.noteVelocities[k % 7] * blackKeyWidth,
						top + blackDy, blackKeyWidth, blackKeyHeight, alpha);
			}
		}
	}

	// Vẽ phím đàn piano đảo ngược (xoay 180 độ)
	void drawKeyLabelsFlipped(GL10 gl, int numWhiteKeys, int startNote, int showLabel, float top, float height) {
		final float keyWidth = 1280f / numWhiteKeys;
		final float blackKeyWidth = 78f * keyWidth / 128f;
		final float blackKeyHeight = 458f * height / 720f;
		final float labelWidth = 60f * keyWidth / 128f;

		// Fetch current triggered keys

		int[] fingered = new int[10];
		int fingNum = 0;
		for (int p = 0; p < 10; p++) {
			int id = accordion[p].id;
			int key = accordion[p].key;
			if (id != -9999 && key != -1) {
				fingered[fingNum] = key;
				fingNum++;
			}
		}

		// Vẽ phím trắng đảo ngược (xoay 180 độ)

		int texNum = 0;
		for (int b = 0; b < numWhiteKeys; b++) {
			int k = b + startNote;
			if (k >= 0 && k < SongCatalog.whiteKeySemitones.length) {
				int mk = KeyState[SongCatalog.whiteKeySemitones[k]];
				// In the flipped view, state 1 is drawn as released and gets no flashing alpha.
				if (mk != 0 && mk != 1) {
					if (mk == 2) {
						texNum = 1;
					}
				} else {
					texNum = 0;
				}
				for (int f = 0; f < fingNum; f++) {
					if (fingered[f] == SongCatalog.whiteKeySemitones[k]) {
						texNum = 1;
					}
				}
				Texture keySprite = keySprites[texNum];
				// White key b is drawn in slot numWhiteKeys - 1 - b, so the keyboard reads right
				// to left.
				int mirrored = numWhiteKeys - b;
				float left = (mirrored - 1) * keyWidth;
				drawSpriteAt(gl, keySprite, left, top, keyWidth, height, 180f);
				if (showLabel == 1) {
					int octave = k / 7;
					drawSpriteAt(gl, octaveSprites[octave], left + (keyWidth - labelWidth) / 2f, top + 26f, labelWidth, 36f, 180f);
					int note = k % 7;
					float nameWidth = BLACK_KEY_INDEX[note];
					float octaveWidth = BLACK_KEY_MASK[octave];
					float xpos = keyWidth * (mirrored - 0.5f - (nameWidth + octaveWidth + 1f) / 256f);
					float labelY = top + 34f;
					// The octave label goes to the left of the name here because the 180° rotation
					// reverses reading order.
					drawSpriteAt(gl, difficultyLabelsC[note], xpos + (octaveWidth + 1f) * keyWidth / 128f, labelY, nameWidth * keyWidth / 128f, 20f, 180f);
					drawSpriteAt(gl, difficultyLabelsA[octave], xpos, labelY, keyWidth * octaveWidth / 128f, 20f, 180f);
				} else if (showLabel == 2) {
					drawSpriteAt(gl, octaveSprites[k / 7], left + (keyWidth - labelWidth) / 2f, top + 26f, labelWidth, 36f, 180f);
					int note = k % 7;
					float centerWidth = DURATION_TABLE[note];
					drawSpriteAt(gl, centerSprites[note], keyWidth * (mirrored - 0.5f - centerWidth / 256f), top + 34f, centerWidth * keyWidth / 128f, 20f, 180f);
				}
			}
		}

		// Vẽ phím đen đảo ngược (xoay 180 độ)

		for (int b = -1; b < numWhiteKeys; b++) {
			int k = b + startNote;
			if (k >= 0 && k < SongCatalog.sharpSemitones.length && SongCatalog.sharpSemitones[k] != -1) {
				int mk = KeyState[SongCatalog.sharpSemitones[k]];
				if (mk != 0 && mk != 1) {
					if (mk == 2) {
						texNum = 3;
					}
				} else {
					texNum = 2;
				}
				for (int f = 0; f < fingNum; f++) {
					if (fingered[f] == SongCatalog.sharpSemitones[k]) {
						texNum = 3;
					}
				}
				// Black keys hang from the bottom edge because the flipped keyboard is upside
				// down.
				drawSpriteAt(gl, keySprites[texNum],
						(numWhiteKeys - b - 1) * keyWidth - (1f - SongCatalog.noteVelocities[k % 7]) * blackKeyWidth,
						top + height - blackKeyHeight, blackKeyWidth, blackKeyHeight, 180f);
			}
		}
	}

	// Vẽ một nốt trên khuông nhạc cùng các dòng kẻ phụ và dấu thăng
	void drawKeyColumn(GL10 gl, int key, float touchx, float offsetY) {
		// A positive count draws ledger lines below the staff from y 275 downward, 20 px apart. A
		// negative count draws them above from y 155 upward.
		if (lineCount[key] > 0) {
			for (int i = 0; i < lineCount[key]; i++)
				drawSpriteSized(gl, dotSprite, touchx - 10f, i * 20 + 275 + offsetY, 50f, 3f);
		} else if (lineCount[key] < 0) {
			for (int i = 0; i < -lineCount[key]; i++)
				drawSpriteSized(gl, dotSprite, touchx - 10f, 155 - i * 20 + offsetY, 50f, 3f);
		}
		drawSprite(gl, flashSprite, touchx, noteLineY[key] + offsetY);
		// Keys marked in the 12-entry table get a sharp sign 35 px to the right of the note.
		if (black_key[key % 12]) {
			drawSprite(gl, flashGlow, touchx + 35f, noteLineY[key] - 5 + offsetY);
		}
	}

	// Vẽ nền khuông nhạc với các vệt chéo và khóa nhạc
	void drawStaffBackground(GL10 gl) {
		float offsetY = staffOffsetY;
		// The staff is never drawn more than 36 px above its rest position.
		if (offsetY < -36f) {
			offsetY = -36f;
		}
		// 15 stripes 120 px apart start at x -200, so the 45° stripes reach across the full 1280
		// px width.
		for (int i = 0; i < 15; i++) {
			drawSpriteAt(gl, stripeSprite, i * 120 - 200, -50f, 40f, 500f, 45f);
		}
		// Notes are drawn between the stripes and the clef, so the clef stays on top.
		drawActiveNotes(gl);
		drawSprite(gl, clefSprite, 0f, offsetY + 150f);
	}

	// Vẽ các nốt trong hàng đợi vòng, nối các nốt cùng cột bằng một thân nốt
	void drawStaffNotes(GL10 gl) {
		float offsetY = staffOffsetY;
		if (offsetY < -36f) {
			offsetY = -36f;
		}
		int index = staffNotesHead;
		int end = staffNotesTail;
		boolean stemUp = true;
		float stemTop = 9999f;
		float stemBottom = -9999f;
		float columnX = -1f;
		// This is a ring of 32 entries that is empty when head equals tail. Consecutive entries
		// with the same x form one column. A column's stem is drawn when x changes, and once more
		// after the loop for the last column.
		for (; index != end; index++, index %= 32) {
			int note = staffNotes[index].note;
			if (note >= 0 && note <= 83) {
				if (columnX != staffNotes[index].x) {
					// columnX of -1 means no column has been started yet, so there is no stem to
					// draw.
					if (columnX != -1f) {
						if (stemUp) {
							drawSpriteSized(gl, stemSprite, 27f + columnX, stemTop, 4f, stemBottom - stemTop);
						} else {
							drawSpriteSized(gl, stemSprite, columnX - 1f, stemTop, 4f, stemBottom - stemTop);
						}
					}
					columnX = staffNotes[index].x;
					stemUp = staffNotes[index].stemUp;
					stemTop = 9999f;
					stemBottom = -9999f;
				}
				// A stem-up note is drawn 60 px above its line and a stem-down note 13 px below
				// it. The stem runs from the highest note to 68 px below the lowest one.
				float noteY = (stemUp ? staffNotes[index].y - 60f : staffNotes[index].y + 13f) + offsetY;
				if (stemTop > noteY) {
					stemTop = noteY;
				}
				float noteBottom = noteY + 68f;
				if (stemBottom < noteBottom) {
					stemBottom = noteBottom;
				}
				drawKeyColumn(gl, note, columnX, offsetY);
			}
		}
		if (columnX != -1f) {
			if (stemUp) {
				drawSpriteSized(gl, stemSprite, 27f + columnX, stemTop, 4f, stemBottom - stemTop);
			} else {
				drawSpriteSized(gl, stemSprite, columnX - 1f, stemTop, 4f, stemBottom - stemTop);
			}
		}
	}

	// Vẽ các nốt sắp tới của bài hát lên khuông nhạc
	void drawSongScore(GL10 gl) {
		if (scoreVisible) {
			int song = songIndex;
			int time = songTime;
			int cursor = songNoteCursor;
			float distance = 0f;
			float offsetY = staffOffsetY;
			if (offsetY < -36f) {
				offsetY = -36f;
			}
			// lùi con trỏ về các nốt còn nằm trong khung nhìn
			for (; cursor > 0 && cursor < getSongNoteCount(song) / 2 && (getSongValue(song, cursor * 2 + 1) - time) / 5 > -980; cursor--) {}
			// Draws one chord per pass until a chord lies 150 px or more ahead. It stops at the
			// second-to-last pair because every step reads the time of the pair after the cursor.
			while (cursor < getSongNoteCount(song) / 2 - 1 && distance < 150f) {
				distance = (getSongValue(song, cursor * 2 + 1) - time) / 5.0f;
				int chordTime = getSongValue(song, (cursor + 1) * 2 + 1);
				boolean stemUp = false;
				int scan = cursor;
				// The stem points up if any note in the chord is below 48. The scan stops at the
				// first such note.
				do {
					scan++;
					int note = getSongValue(song, scan * 2);
					if (note >= 0 && note < 48) {
						stemUp = true;
						break;
					}
				} while (scan < getSongNoteCount(song) / 2 - 1 && chordTime == getSongValue(song, (scan + 1) * 2 + 1));
				// For example, a note 500 time units ahead gives a distance of 100 and x = 1230.
				// Notes and stems are drawn only for 150 <= x < 1280.
				float x = 1130f + distance;
				float stemBottom = -9999f;
				float stemTop = 9999f;
				do {
					cursor++;
					int note = getSongValue(song, cursor * 2);
					if (note >= 0 && note <= 83) {
						float noteY = (stemUp ? noteLineY[note] - 60 : noteLineY[note] + 13) + offsetY;
						if (stemTop > noteY) {
							stemTop = noteY;
						}
						float noteBottom = noteY + 68f;
						if (stemBottom < noteBottom) {
							stemBottom = noteBottom;
						}
						if (x >= 150f && x < 1280f) {
							drawKeyColumn(gl, note, x, offsetY);
						}
					}
				} while (cursor < getSongNoteCount(song) / 2 - 1 && chordTime == getSongValue(song, (cursor + 1) * 2 + 1));
				if (stemTop != 9999f && x >= 150f && x < 1280f) {
					if (stemUp) {
						drawSpriteSized(gl, stemSprite, x + 27f, stemTop, 4f, stemBottom - stemTop);
					} else {
						drawSpriteSized(gl, stemSprite, x - 1f, stemTop, 4f, stemBottom - stemTop);
					}
				}
			}
			// Drawn last so this frame covers the right edge (1145..1280) over any notes.
			drawSpriteSized(gl, keyFrames[5], 1145f, 0f, 135f, 360f);
		}
	}

	void drawModeButton(GL10 gl, float offsetY) {
		int mode = modeState;
		// Index 0 is used for any mode other than 1. Mode 1 uses 1 when active and 2 when
		// inactive.
		int index = 1;
		if (mode == 1) {
			if (!modeActive) {
				index = 2;
			}
		} else {
			index = 0;
		}
		drawSprite(gl, modeButtons[index], 3f, offsetY - 1f);
	}

	void drawStatusIcon(GL10 gl, float offsetY) {
		drawSprite(gl, statusIcon, 1145f, 17f + offsetY);
		// The badge shows only while statusTimer is below 500.
		if (statusTimer < 500) {
			drawSprite(gl, statusBadge, 1178f, offsetY + 42f);
		}
	}

	// Vẽ bộ đếm
	void drawCounter(GL10 gl, int color, int cr, int index, float offsetY) {
		drawSprite(gl, arrowSprites[color], 81f, offsetY - 4f);
		float barY = offsetY + 14f;
		// The bar is 49 cells of 16 px from x 248 to 1032. The cr cells from index onward are left
		// uncovered. For example, index 10 and cr 5 cover 248..408 and 488..1032.
		drawSpriteSized(gl, keyFrames[3], 248f, barY, index * 16, 61f);
		drawSpriteSized(gl, keyFrames[3], (index + cr) * 16 + 248, barY, (49 - index - cr) * 16, 61f);
	}

	// Vẽ bộ đếm đảo ngược hướng
	void drawCounterFlipped(GL10 gl, int color, int cr, int index, float offsetY) {
		drawSpriteScaled(gl, arrowSprites[color], 81f, offsetY - 18f, 180f);
		int filledWidth = index * 16;
		// Mirrors the counter: filled cells grow leftward from x 1032.
		drawSpriteAt(gl, keyFrames[3], 1032 - filledWidth, offsetY, filledWidth, 61f, 180f);
		drawSpriteAt(gl, keyFrames[3], 248f, offsetY + 1f, (49 - index - cr) * 16, 61f, 180f);
	}

	void drawPedal(GL10 gl, boolean type, float offsetY) {
		drawSprite(gl, keyHighlights[type ? 0 : 1], 1195f, offsetY - 3f);
	}

	void drawPendingNotes(GL10 gl) {
		// ta must not exceed 32, the size of both effect arrays.
		for (int i = 0; i < ta; i++) {
			drawSpriteCentered(gl, arrowButtons[0], tbh[i].bh, tbh[i].y, tbh[i].col, tbh[i].bh_w);
		}
	}

	// Vẽ các nốt đang rơi hiện tại và hiệu ứng nốt nhạc
	void drawActiveNotes(GL10 gl) {
		for (int i = 0; i < ta; i++) {
			drawSpriteCentered(gl, arrowButtons[0], tah[i].bh, tah[i].y, tah[i].col, tah[i].bh_w);
		}
	}

	// Vẽ văn bản vào bitmap trước khi tạo texture
	void drawText(Bitmap bitmap, String string, Paint.Align align, int size, int color, float x, float y) {
		// The bitmap must be mutable, since Canvas rejects an immutable one. x and y set the text
		// baseline point according to align.
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(Typeface.create("Arial", Typeface.NORMAL));
		paint.setTextSize(size);
		paint.setColor(color);
		paint.setTextAlign(align);
		canvas.drawText(string, x, y, paint);
	}
}
