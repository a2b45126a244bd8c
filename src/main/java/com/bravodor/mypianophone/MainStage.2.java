package com.bravodor.mypianophone;
import android.graphics.Bitmap;
import android.opengl.GLES10;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import com.drasatia.piano.SongCatalog;
import com.drasatia.piano.Texture;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import javax.microedition.khronos.opengles.GL10;

public class MainStage extends GLSurfaceView {
	static final int MODE_RECORD = 3;
	static final int COLUMNS = 2;

	static final int[] NOTES_IN_SCALE;

	static final int[] KEY_NOTES;

	static final int[] DURATION_TABLE;

	static final int[] BLACK_KEY_INDEX;

	// ////////////////////////////////////////////////////////////////////////////////
	// 核心属性
	// ////////////////////////////////////////////////////////////////////////////////

	/** 按键底纹理 **/
	Texture keyBase = new Texture();
	/** 按键阴影纹理 **/
	Texture keyShadow = new Texture();
	/** 按键边框纹理 **/
	Texture keyRim = new Texture();
	/** 背后纹理数组 **/
	Texture[] backgroundTiles = new Texture[9];
	/** 背后精灵 **/
	Texture backgroundSprite = new Texture();
	/** 音符精灵 **/
	Texture albumCover = new Texture();
	/** 光标精灵 **/
	Texture cursorSprite = new Texture();
	/** 音符轨迹精灵 **/
	Texture logoSprite = new Texture();
	/** 键精灵数组:0正常 1被压 **/
	Texture[] keySprites = new Texture[4];
	/** 手指图片裁剪精灵数组 **/
	Texture[] fingerSprites = new Texture[15];
	/** 八度图片精灵数组 **/
	Texture[] octaveSprites = new Texture[7];

	/** 是否有真实歌曲 **/
	boolean hasSong = false;

	float buttonOffsetA;
	float buttonOffsetB;
	float bottomShiftA;
	float buttonOffsetD;
	float buttonRadiusD;
	float buttonRadiusB;
	float buttonOffsetE;
	float buttonRadiusC;
	float buttonOffsetF;
	float buttonRadiusE;
	float buttonRadiusA;
	float accelX;
	float accelY;
	float buttonRadiusF;
	float buttonOffsetI;
	float buttonRadiusF2;
	float buttonOffsetJ;
	float brightness;
	float buttonOffsetL;
	/** 屏幕放大倍率X,Y **/
	float scaleX, scaleY;

	float defaultAlpha = 1.0f;

    int pulseCount = 0;
    /** 绘制起始有效按键key index值 **/
	int hashSeedA = 17;
	
    float baseX;
	/** 绘制宽度 **/
	int columnCount = 14;

	// 按键状态
	int[] keyStates = new int[93];
	// 当前歌曲索引
	int selectedSong = 0;
	int scrollOffset = 0;
	// 当前音符位置
	int cursorPos2 = 0;
	// 10个按键槽
	NoteSlot[] noteSlots = new NoteSlot[10];
	int[] degreeVoicing = new int[] { 0, 1, 1, 0, 0, 1, 2 };

	// 手指音调对应裁剪图片索引值
	int[][] fingerTable;
	/** 按下的键key index **/
	int activeKey;
	int chordRootIndex;
	// 音符环形缓冲池
    NoteEvent[] candidates;
    int candidateCount = 0;// 缓冲池结束位置

	int candidateTail = 0; // 缓冲池起始位置

	/**
	 * 直接以位图创建纹理并绘画
	 * @param gl OPENGL ES 接口
	 * @param bitmap 图片资源
	 * @param x 绘画开始点x值
	 * @param y 绘画开始点y值
	 */
	void drawBitmap(GL10 gl, Bitmap bitmap, float x, float y) {

		// Eight floats of 4 bytes each: one texture coordinate pair per corner of the strip. The
		// buffer must use native byte order because GL reads it directly.
		ByteBuffer tvbb = ByteBuffer.allocateDirect(4 * 8);
		tvbb.order(ByteOrder.nativeOrder());
		FloatBuffer texBuff = tvbb.asFloatBuffer();
		texBuff.put(new float[] { 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f });
		texBuff.position(0);

		// create the texture object
		int[] texPtr = new int[1];
		// A texture is created, drawn and deleted on every call, so this suits one-off images, not
		// per-frame sprites.
		gl.glGenTextures(1, texPtr, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texPtr[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);

		// load texture bitmap
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		gl.glEnable(GL10.GL_TEXTURE_2D);

		// This rebinds the same texture. The clamp settings below replace the REPEAT wrap set
		// above, so the REPEAT values have no effect on the drawn image.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texPtr[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

		// enable texcoord array
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		// set texcoord pointer
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBuff);

		// translate and scale
		gl.glPushMatrix();
		// The translation is to the bitmap centre in screen pixels. For example, a 100×40 bitmap
		// at (10,20) with scale 1 is centred at (60,40).
		float tx = ((float) x + (float) bitmap.getWidth() / 2) * (float) scaleX;
		float ty = ((float) y + (float) bitmap.getHeight() / 2) * (float) scaleY;
		gl.glTranslatef(tx, ty, 0);
		gl.glRotatef(0, 0, 0, 1);
		// The current vertex array is scaled to the bitmap size. This method never sets a vertex
		// pointer, so it draws with whatever array was already bound.
		gl.glScalef(bitmap.getWidth() * scaleX, bitmap.getHeight() * scaleY, 0);

		// render

		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

		// restore matrix
		gl.glPopMatrix();
		// GL_TEXTURE_2D and the texcoord client state stay enabled after return.
		GLES10.glDeleteTextures(1, new int[] { texPtr[0] }, 0);

	}

	/**
	 * 绘制键盘 OCTAVE音符 指法
	 * @param gl OPENGL ES 接口
	 * @param columnCount 绘制宽度
	 * @param hashSeedA 绘制开始索引key index
	 * @param hashSeedB 绘制顶部y值
	 * @param baseY 按键高度
	 */
	void drawKeyPairs(GL10 gl, int columnCount, int hashSeedA, float hashSeedB, float baseY) {
		// The layout uses a virtual width of 1280 split into columnCount white-key columns. With
		// 14 columns: wPerLight≈91.43, s≈42.86, wS=50.0.
		float wPerLight = (float) 1280 / columnCount;
		float s = wPerLight * 60 / 128;
		float wS = wPerLight * 70 / 128;
		int Mu = 0;
		float shift = (wPerLight - s) / 2;
		float Mt = (wPerLight - wS) / 2;
		int[] presses = new int[10];
		for (int i = 0; i < 10; i++) {
			// Every one of the 10 slots is dereferenced, so noteSlots must be fully populated. An
			// id of -9999 marks an empty slot.
			int A = noteSlots[i].id;
			int Aa = noteSlots[i].chordNote;
			if (A != -9999 && Aa != -1) {
				presses[Mu] = Aa;
				Mu++;
			}
		}
		for (int i = 0; i < columnCount; i++) {
			int linearMap = i + hashSeedA;
			if (linearMap >= 0 && linearMap < SongCatalog.whiteKeySemitones.length) {
				int midiValue = 0;
				// A column shows the pressed sprite (keySprites[1]) if the touched key maps to it,
				// or if any occupied slot's chord note equals its semitone.
				if ((activeKey == -1) || (linearMap != SongCatalog.whiteKeyIndexBySemitone[activeKey])) {
				} else {
					midiValue = 1;
				}
				for (int j = 0; j < Mu; j++) {
					if (presses[j] == SongCatalog.whiteKeySemitones[linearMap]) {
						midiValue = 1;
					}
				}
				Texture keySprite = keySprites[midiValue];
				float Ss = (float) i * (float) wPerLight;
				drawSpriteSized(gl, keySprite, Ss, hashSeedB, wPerLight, baseY);
				// linearMap / 7 is already integer division. It indexes a 7-entry array, so only
				// columns below 49 are valid here.
				Texture octaveSprite = octaveSprites[(int) Math.floor(linearMap / 7)];
				drawSpriteSized(gl, octaveSprite, Ss + shift, hashSeedB + baseY - 61, s, 34);
				// The finger sprite is chosen by the column's degree in the 7-note scale, through
				// degreeVoicing.
				drawSpriteSized(gl, fingerSprites[fingerTable[linearMap % 7][degreeVoicing[linearMap % 7]]], Ss + Mt,
						hashSeedB + baseY - 62, wS, 36);
			}
		}
	}

	/**
	 * 绘画白键，当前根音后的键用阴影纹理
	 * 
	 * @param gl
	 *            OPENGL ES 接口
	 * @param baseline
	 */
	void drawWhiteKeys(GL10 gl, float baseline) {
		for (int i = 0; i < 13; i++) {
			// The key after the chord root gets the shadow texture. A chordRootIndex of -1 shades
			// the first key. Example: root 2 shades i=3 at x=276.
			if (i != (chordRootIndex + 1)) {
				drawSprite(gl, keyBase, i * 75 + 51, baseline + 11);
			} else {
				drawSprite(gl, keyShadow, i * 75 + 51, baseline + 11);
			}
		}
		drawSprite(gl, keyRim, 70, baseline + 31);
	}

	/**
	 * 绘画背景及按键84-92的按下效果
	 * 
	 * @param gl
	 *            OPENGL ES 接口
	 */
	void drawKeyHighlights(GL10 gl) {
		int presses[] = new int[10];
		int s[] = new int[10];
		int paC, Ma;
		paC = 0;
		for (int i = 0; i < 10; i++) {
			int A = noteSlots[i].lane;
			Ma = noteSlots[i].id;
			// Only occupied slots on lanes 84–92 are collected. Their channel is kept for the <100
			// test below.
			if (Ma != -9999 && A > 83) {
				presses[paC] = A;
				s[paC] = noteSlots[i].channel;
				paC++;
			}
		}
		for (int i = 0; i < 15; i++) {
			drawSpriteAt(gl, backgroundSprite, i * 120 - 200, -150, 40, 1000, 45);
		}
		// key states
		float mo = 1;
		// Each pad 84–92 uses backgroundTiles[key-84]. State 1 scales it by defaultAlpha. State 2,
		// or a matching slot with channel <100, shrinks it to 0.92. Any other value leaves it at
		// 1.
		if (keyStates[87] == 1) {
			mo = defaultAlpha;
		} else if (keyStates[87] == 2) {
			mo = 0.92f;
		}
		for (int i = 0; i < paC; i++) {
			if (presses[i] == 87 && s[i] < 100) {
				mo = 0.92f;
			}
		}
		drawSpriteFaded(gl, backgroundTiles[3], baseX - buttonOffsetA, pulseCount + buttonOffsetF, buttonRadiusF2,
				buttonRadiusF2, mo);
		mo = 1;
		if (keyStates[92] == 1) {
			mo = defaultAlpha;
		} else if (keyStates[92] == 2) {
			mo = 0.92f;
		}
		for (int i = 0; i < paC; i++) {
			if (presses[i] == 92 && s[i] < 100) {
				mo = 0.92f;
			}
		}
		drawSpriteFaded(gl, backgroundTiles[8], baseX - accelX, pulseCount + buttonRadiusC, buttonRadiusA,
				buttonRadiusA, mo);
		mo = 1;
		if (keyStates[88] == 1) {
			mo = defaultAlpha;
		} else if (keyStates[88] == 2) {
			mo = 0.92f;
		}
		for (int i = 0; i < paC; i++) {
			if (presses[i] == 88 && s[i] < 100) {
				mo = 0.92f;
			}
		}
		drawSpriteFaded(gl, backgroundTiles[4], baseX + buttonOffsetE, buttonRadiusE + pulseCount, buttonRadiusE,
				buttonRadiusE, mo);
		mo = 1;
		if (keyStates[86] == 1) {
			mo = defaultAlpha;
		} else if (keyStates[86] == 2) {
			mo = 0.92f;
		}
		for (int i = 0; i < paC; i++) {
			if (presses[i] == 86 && s[i] < 100) {
				mo = 0.92f;
			}
		}
		drawSpriteFaded(gl, backgroundTiles[2], baseX - buttonOffsetD, buttonOffsetL + pulseCount, buttonRadiusD,
				buttonRadiusD, mo);
		mo = 1;
		if (keyStates[89] == 1) {
			mo = defaultAlpha;
		} else if (keyStates[89] == 2) {
			mo = 0.92f;
		}
		for (int i = 0; i < paC; i++) {
			if (presses[i] == 89 && s[i] < 100) {
				mo = 0.92f;
			}
		}
		drawSpriteFaded(gl, backgroundTiles[5], baseX + buttonOffsetB, buttonOffsetJ + pulseCount, buttonRadiusB,
				buttonRadiusB, mo);
		mo = 1;
		if (keyStates[84] == 1) {
			mo = defaultAlpha;
		} else if (keyStates[84] == 2) {
			mo = 0.92f;
		}
		for (int i = 0; i < paC; i++) {
			if (presses[i] == 84 && s[i] < 100) {
				mo = 0.92f;
			}
		}
		drawSpriteFaded(gl, backgroundTiles[0], baseX - brightness, accelY + pulseCount, buttonRadiusC,
				buttonRadiusC, mo);
		mo = 1;
		if (keyStates[90] == 1) {
			mo = defaultAlpha;
		} else if (keyStates[90] == 2) {
			mo = 0.92f;
		}
		for (int i = 0; i < paC; i++) {
			if (presses[i] == 90 && s[i] < 100) {
				mo = 0.92f;
			}
		}
		drawSpriteFaded(gl, backgroundTiles[6], baseX - brightness, bottomShiftA + pulseCount, buttonRadiusC,
				buttonRadiusC, mo);
		mo = 1;
		if (keyStates[85] == 1) {
			mo = defaultAlpha;
		} else if (keyStates[85] == 2) {
			mo = 0.92f;
		}
		for (int i = 0; i < paC; i++) {
			if (presses[i] == 85 && s[i] < 100) {
				mo = 0.92f;
			}
		}
		drawSpriteFaded(gl, backgroundTiles[1], baseX - brightness, pulseCount, buttonRadiusA, buttonRadiusA,
				mo);
		mo = 1;
		if (keyStates[91] == 1) {
			mo = defaultAlpha;
		} else if (keyStates[91] == 2) {
			mo = 0.92f;
		}
		for (int i = 0; i < paC; i++) {
			if (presses[i] == 91 && s[i] < 100) {
				mo = 0.92f;
			}
		}
		drawSpriteFaded(gl, backgroundTiles[7], baseX + buttonRadiusB, pulseCount + (-buttonOffsetI), buttonRadiusF,
				buttonRadiusF, mo);
	}

	/**
	 * 在每个黑键位置绘画光标精灵，然后绘画活动音符
	 * 
	 * @param gl
	 *            OPENGL ES 接口
	 * @param columnCount
	 *            绘制宽度
	 * @param hashSeedA
	 *            绘制开始索引key index
	 * @param hashSeedB
	 *            绘制顶部y值
	 * @param baseY
	 *            精灵高度
	 */
	void drawNoteBars(GL10 gl, int columnCount, int hashSeedA, float hashSeedB, float baseY) {
		float wPerLight = (float) 1280 / columnCount;
		float s = wPerLight * 78 / 128;
		// The loop starts at -1 so that a black key belonging to the column just left of the view
		// is still drawn. A sharpSemitones value of -1 means that white key has no black key after
		// it.
		for (int i = -1; i < columnCount; i++) {
			int linearMap = i + hashSeedA;
			if (linearMap >= 0 && linearMap < SongCatalog.sharpSemitones.length) {
				if ((SongCatalog.sharpSemitones[linearMap] != -1)) {
					// The black key sits on the right edge of column i, moved left by a per-degree
					// fraction of its width.
					drawSpriteSized(gl, cursorSprite, (float) ((i + 1) * wPerLight)
							- s * SongCatalog.noteVelocities[linearMap % 7], hashSeedB, s, baseY);
				}
			}
		}
		drawActiveNotes(gl);
	}

	/**
	 * 绘画缓冲池中的音符
	 * 
	 * @param gl
	 *            OPENGL ES 接口
	 */
	void drawNoteEvents(GL10 gl) {
		float wPerLight = (float) 1280 / columnCount;
		float I = wPerLight / 2;
		float s = wPerLight * 78 / 128;
		float S = s / 2;
		float vdA = wPerLight * 1.3f;
		float vdB = wPerLight * 0.8f;
		int A = candidateTail;
		// This walks a 32-entry ring from candidateTail up to, but not including, candidateCount.
		// Equal indices mean it is empty. candidates must hold at least 32 entries.
		while (A != candidateCount) {
			for (int i = -1; i < columnCount; i++) {
				int linearMap = i + hashSeedA;
				if (linearMap >= 0 && linearMap < SongCatalog.sharpSemitones.length) {
					if ((SongCatalog.sharpSemitones[linearMap] == candidates[A].index)) {
						drawSpriteWidth(gl, albumCover, (float) ((i + 1) * wPerLight)
								- s * SongCatalog.noteVelocities[linearMap % 7] + S, candidates[A].fade, vdB, vdB);
					}
				}
				if (linearMap >= 0 && linearMap < SongCatalog.whiteKeySemitones.length) {
					if ((SongCatalog.whiteKeySemitones[linearMap] == candidates[A].index)) {
						// White-key notes are centred on their column. Black-key notes above use
						// the same edge offset as drawNoteBars.
						drawSpriteWidth(gl, albumCover, (float) ((i + 1) * wPerLight) - I, candidates[A].fade, vdA, vdA);
					}
				}
			}
			A++;
			A %= 32;
		}
	}

	/**
	 * 绘画流动歌词音符
	 * 
	 * @param gl
	 *            OPENGL ES 接口
	 */
	void drawScoreNotes(GL10 gl) {

		if (!hasSong) {
			return;
		}
		float wPerLight = (float) 1280 / columnCount;
		// 白键中心
		float  alx = (wPerLight / 2);
		float a = wPerLight * 78 / 128;
		// 黑=a/2
		float A = a / 2;
		
		float gs = 1f*wPerLight*1.3f;
		float ga = 0.8f*wPerLight;
		int offset = selectedSong;
		int playOffset = scrollOffset;
		int i = cursorPos2;
		int pid;
		float behindY = 0;
		// Song data alternates note id (even index) and time (odd index), so the pair count is
		// length/2. Drawing stops after the last pair or once a note lies 400 units ahead.
		while (i < getSongNoteCount(offset) / 2 - 1  && behindY < 400) {
			// One unit is 5 time ticks. For example, time 1000 with scrollOffset 500 gives 100,
			// drawn at y=260.
			behindY = (getSongValue(offset, i*2+1) - playOffset) / 5.0f;
			// 下一个音符时间值
			int timeLimit = getSongValue(offset, (i + 1)*2+1);
			// Notes with the same time as timeLimit form one chord and are consumed together. The
			// note id is read only after i advances.
			do {
				i++;
				// 歌词音符编号
				pid = getSongValue(offset, i*2);
				if (pid >= 0 && pid <= 83) {
					if ((SongCatalog.isWhiteKeyBySemitone[pid % 12])) {

						int p = SongCatalog.whiteKeyIndexBySemitone[pid] - hashSeedA;
						if (p >= 0 && p < columnCount) {
							drawSpriteWidth(gl, albumCover, (float)p * wPerLight + alx, 360
									- behindY, gs, gs);
						}
					} else {
						int p = SongCatalog.whiteKeyIndexBySemitone[pid] - hashSeedA;
						// p may be -1 for a black key right of the off-screen column. After p+=1
						// it lands on the left screen edge.
						if (p >= -1 && p < columnCount) {
							p += 1;
							drawSpriteWidth(gl, albumCover, (float)p * wPerLight - a
									* SongCatalog.noteVelocities[SongCatalog.whiteKeyIndexBySemitone[pid] % 7] + A, 360
									- behindY, ga, ga);
						}
					}
				}
			} while ((i < getSongNoteCount(offset) / 2 - 1
					&& timeLimit == getSongValue(offset, (i + 1)*2+1)));
		}
	}

	/**
	 * 绘画流动的音符轨迹图片
	 * 
	 * @param gl
	 *            OPENGL ES 接口
	 */
	void drawTrail(GL10 gl) {
		int i, offset;
		offset = selectedSong;
		// An index outside songs plus tracks means there is nothing to draw.
		if (!hasSong || offset < 0
				|| offset >= (SongCatalog.songTitles.length + SongCatalog.trackNames.length)) {
			return;
		}
		int playOffset = scrollOffset;
		float behindY = 0;
		i = cursorPos2;
		float x[] = new float[32], Y[] = new float[32], facingY[] = new float[32];
		int pid, count = 0;

		while (i < getSongNoteCount(offset) / 2 - 1
				&& behindY < 350 && count < 32) {
			behindY = (getSongValue(offset, i*2+1) - playOffset) / 5.0f;
			if (behindY >= 350) {
				break;
			}
			// 下一个音符时间值
			int timeLimit = getSongValue(offset, (i + 1)*2+1);
			int add = 1;
			do {
				i++;
				// 歌词音符编号
				pid = getSongValue(offset, i*2);
				boolean b = false;
				// Which note ids count depends on the song group. Song entries before the drum
				// lessons accept 0–83, the rest of songTitles accepts 84–92, and tracks accept
				// 0–92.
				if (this.selectedSong < (SongCatalog.songTitles.length - SongCatalog.drumLessons.length)) {
					if (pid >= 0 && pid <= 83) {
						b = true;
					}
				} else if (this.selectedSong < SongCatalog.songTitles.length) {
					if (pid >= 84 && pid <= 92) {
						b = true;
					}
				} else if (this.selectedSong < (SongCatalog.songTitles.length + SongCatalog.trackNames.length)) {
					if ((pid >= 0 && pid <= 92)) {
						b = true;
					}
				} else {
					b = true;
				}
				// Only the first accepted note of each chord produces a trail point, because add
				// drops to 0.
				if (add == 1 && b) {
					facingY[count] = 600 - 2 * behindY;
					// This is a perspective mapping. behindY=0 gives facingY=600 and Y≈600.05.
					// behindY=100 gives facingY=400 and Y≈313.15.
					Y[count] = facingY[count] * (facingY[count] * 0.001086f + 0.348485f);
					// i % 4 chooses one of four lanes whose x spreads wider as Y grows. Example:
					// lane 0 at Y=313.15 gives x≈367.34.
					int mod = i % 4;
					switch (mod) {
					case 0:
						x[count] = 502f - Y[count] * 0.430000f;
						break;
					case 1:
						x[count] = 594f - Y[count] * 0.143333f;
						break;
					case 2:
						x[count] = 686 + Y[count] * 0.143333f;
						break;
					case 3:
						x[count] = 778 + Y[count] * 0.430000f;
						break;
					}
					count++;
					add = 0;
				}
			} while (i < getSongNoteCount(offset) / 2 - 1
					&& timeLimit == getSongValue(offset, (i + 1)*2+1) && count < 32);
		}
		for (i = 0; i < count; i++) {
			// The width uses the same factor as the Y mapping, so it is about 1.0 at the play
			// line.
			float w = 0.348485f + Y[i] * 0.001086f;
			// A note exactly at the play line is drawn scaled by an extra factor of
			// defaultAlpha-0.2.
			if (facingY[i] == 600) {
				w *= defaultAlpha - 0.2f;
			}
			drawSpriteFromTop(gl, logoSprite, x[i], Y[i], 270, 135, w);
		}
	}

	/**
	 * 绘画无裁剪图片
	 * 
	 * @param gl
	 *            OPENGL ES 接口
	 * @param sprite
	 *            精灵纹理
	 * @param x
	 *            绘画左顶点x值
	 * @param y
	 *            绘画左顶点y值
	 */
	void drawSprite(GL10 gl, Texture sprite, float x, float y) {
		sprite.bind(gl, GL10.GL_CLAMP_TO_EDGE);
		sprite.draw(gl, x * scaleX, y * scaleY, sprite.textureWidth * scaleX, sprite.textureHeight * scaleY, 0);
	}

	/**
	 * 绘画设置灵活Alpha透明度无裁剪图片
	 * 
	 * @param gl
	 *            OPENGL ES 接口
	 * @param sprite
	 *            精灵纹理
	 * @param x
	 *            绘画左顶点x值
	 * @param y
	 *            绘画左顶点y值
	 * @param alpha
	 *            精灵透明度
	 */
	void drawSpriteScaled(GL10 gl, Texture sprite, float x, float y, float alpha) {
		sprite.bind(gl, GL10.GL_CLAMP_TO_EDGE);
		sprite.draw(gl, x * scaleX, y * scaleY, sprite.textureWidth * scaleX, sprite.textureHeight * scaleY, alpha);
	}

	/**
	 * 绘画中心点旋转灵活缩放图片
	 * 
	 * @param gl
	 *            OPENGL ES 接口
	 * @param sprite
	 *            精灵纹理
	 * @param x
	 *            绘画中心点x值
	 * @param y
	 *            绘画中心点y值
	 * @param scale
	 *            缩放比例
	 */
	void drawSpriteCentered(GL10 gl, Texture sprite, float x, float y, float scale, float rotate) {
		sprite.bind(gl, GL10.GL_CLAMP_TO_EDGE);
		// Both the height and the width use scaleX, so the sprite keeps its aspect ratio on
		// screens where scaleX and scaleY differ.
		sprite.draw(gl, x * scaleX - sprite.textureWidth * scaleX * scale / 2, y * scaleY
				- sprite.textureHeight * scaleX * scale / 2, sprite.textureWidth * scaleX * scale, sprite.textureHeight
				* scaleX * scale, rotate);
	}

	/**
	 * 绘画指定宽度高度的图片，最后一个参数传给draw
	 */
	void drawSpriteAt(GL10 gl, Texture sprite, float x, float y, float w, float h, float rotate) {
		sprite.bind(gl, GL10.GL_CLAMP_TO_EDGE);
		sprite.draw(gl, x * scaleX, y * scaleY, w * scaleX, h * scaleY, rotate);
	}

	/**
	 * 绘画X轴上中心对齐的图片
	 * 
	 * @param gl
	 *            OPENGL ES 接口
	 * @param sprite
	 *            精灵纹理
	 * @param x
	 *            绘画中心点x值
	 * @param y
	 *            绘画顶点y值
	 */
	void drawSpriteRightAligned(GL10 gl, Texture sprite, float x, float y) {
		sprite.bind(gl, GL10.GL_CLAMP_TO_EDGE);
		// Despite the name, this centres the sprite horizontally on x.
		sprite.draw(gl, (x - sprite.textureWidth / 2.0f) * scaleX, y * scaleY, sprite.textureWidth * scaleX,
				sprite.textureHeight * scaleY, 0);
	}

	/**
	 * 绘画指定宽度高度的图片
	 * 
	 * @param gl
	 *            OPENGL ES 接口
	 * @param sprite
	 *            精灵纹理
	 * @param left
	 *            绘画左顶点x值
	 * @param top
	 *            绘画左顶点y值
	 * @param widthW
	 *            精灵宽度
	 * @param heightH
	 *            精灵高度
	 */
	void drawSpriteSized(GL10 gl, Texture sprite, float left, float top, float widthW, float heightH) {
		sprite.bind(gl, GL10.GL_CLAMP_TO_EDGE);
		sprite.draw(gl, left * scaleX, top * scaleY, widthW * scaleX, heightH * scaleY, 0);
	}

	/**
	 * 绘画指设置中心点按等比例缩放完后的精灵宽度高度
	 * 
	 * @param gl
	 *            OPENGL ES 接口
	 * @param sprite
	 *            精灵纹理
	 * @param x
	 *            绘画中心点x值
	 * @param y
	 *            绘画中心点y值
	 * @param sizeW
	 *            精灵宽度
	 * @param sizeH
	 *            精灵高度
	 * @param rotate
	 *            精灵缩放比例
	 */
	void drawSpriteCenteredScaled(GL10 gl, Texture sprite, float x, float y, float sizeW, float sizeH, float rotate) {
		sprite.bind(gl, GL10.GL_CLAMP_TO_EDGE);
		// The rotate argument here is a uniform scale about the centre point, not an angle.
		sprite.draw(gl, x * scaleX - (sizeW * scaleX * rotate) / 2, y * scaleY - (sizeH * scaleY * rotate) / 2, sizeW
				* scaleX * rotate, sizeH * scaleY * rotate, 0);
	}

	/**
	 * 绘画指设置中心点按等比例缩放完后的精灵宽度
	 * 
	 * @param gl
	 *            OPENGL ES 接口
	 * @param sprite
	 *            精灵纹理
	 * @param x
	 *            绘画中心点x值
	 * @param y
	 *            绘画中心点y值
	 * @param sizeW
	 *            精灵宽度
	 * @param sizeH
	 *            精灵高度
	 */
	void drawSpriteWidth(GL10 gl, Texture sprite, float x, float y, float sizeW, float sizeH) {
		sprite.bind(gl, GL10.GL_CLAMP_TO_EDGE);
		// The height uses scaleX so round note sprites stay round when scaleY differs.
		sprite.draw(gl, (x - sizeW / 2) * scaleX, y * scaleY - (sizeH * scaleX) / 2, sizeW * scaleX, sizeH * scaleX, 0);
	}

	/**
	 * 绘画中心点按等比例缩放的图片，高度按X轴倍率缩放
	 * 
	 * @param gl
	 *            OPENGL ES 接口
	 * @param sprite
	 *            精灵纹理
	 * @param x
	 *            绘画中心点x值
	 * @param y
	 *            绘画中心点y值
	 * @param sizeW
	 *            精灵宽度
	 * @param sizeH
	 *            精灵高度
	 * @param rotate
	 *            精灵缩放比例
	 */
	void drawSpriteFromTop(GL10 gl, Texture sprite, float x, float y, float sizeW, float sizeH, float rotate) {
		sprite.bind(gl, GL10.GL_CLAMP_TO_EDGE);
		sprite.draw(gl, x * scaleX - sizeW * scaleX * rotate / 2, y * scaleY - sizeH
				* scaleX * rotate / 2, sizeW * scaleX * rotate, sizeH * scaleX * rotate, 0);
	}

	/**
	 * 绘画指定宽度高度、围绕区域中心按比例缩放的图片
	 * 
	 * @param gl
	 *            OPENGL ES 接口
	 * @param sprite
	 *            精灵纹理
	 * @param x
	 *            未缩放区域左顶点x值
	 * @param y
	 *            未缩放区域左顶点y值
	 * @param widthW
	 *            精灵宽度
	 * @param heightH
	 *            精灵高度
	 * @param rotate
	 *            精灵缩放比例
	 */
	void drawSpriteFaded(GL10 gl, Texture sprite, float x, float y, float widthW, float heightH, float rotate) {
		sprite.bind(gl, GL10.GL_CLAMP_TO_EDGE);
		// The coordinates and sizes go to draw without scaleX/scaleY, so callers pass screen
		// pixels. rotate shrinks the sprite about the area centre: width 100 at 0.92 draws 92
		// wide, moved right by 4.
		sprite.draw(gl, x + widthW * (1.0f - rotate) / 2, y + heightH * (1.0f - rotate) / 2, widthW * rotate, heightH
				* rotate, 0);
	}

}
