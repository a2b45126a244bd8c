package com.pritavex.qnpianophone;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLSurfaceView;

import com.drasatia.piano.SongCatalog;
import com.drasatia.piano.Texture;
import javax.microedition.khronos.opengles.GL10;

public class MainStage extends GLSurfaceView {

    static final int[] noteOperands;
    static final int[] templateOperands;
    static final int[] sequenceOperands;
    static final boolean[] sharpKeys;
    static final int[] markCounts;
    static final int[] keyLabels;

    Texture[] layerImages = new Texture[2];
    Texture[] frameImages = new Texture[6];
    Texture gridLine = new Texture();
    Texture[] keyColorLayers = new Texture[4];
    Texture[] numberLabelLayers = new Texture[7];
    Texture[] numberDigitLayers = new Texture[7];
    Texture[] accidentalMarkLayers = new Texture[7];
    Texture[] sequenceDigitLayers = new Texture[7];
    Texture[] badgeImages = new Texture[3];
    Texture titleImage = new Texture();
    Texture coinImage = new Texture();
    Texture headHighlight = new Texture();
    Texture sectionIcon = new Texture();

    Texture[] clefIconSprites = new Texture[2];
    Texture leadLine = new Texture();
    Texture stemLine = new Texture();
    Texture staffDot = new Texture();
    Texture[] fillImages = new Texture[2];

    static final int MODE_NONE = 0;
    static final int MODE_AUTO = 1;
    static final int MODE_BASS = 2;
    static final int MODE_HALF = 3;
    static final int MODE_FULL = 5;

    float passByAlpha = 1f;

    boolean alternate = false;
    int autoMode = MODE_NONE;
    boolean inBattle = false;
    int[] playState = new int[93];

    int scoreIndex = 0;
    int playOffset = 0;
    int noteIndex2 = 0;

    int scorePanelPopped = 0;
    UiSlot[] touches = new UiSlot[10];
    float scrollOffset = 0f;
    Particle[] fallEffects = new Particle[32];
    Particle[] liftEffects = new Particle[32];
    int fallOver = 0;

    ChordSlot[] chordCoins;
    int slotTail;
    int slotHead;

    void drawBoard(GL10 gl, int w, int firstWhiteKey, int labelMode, float scaleYOfBoard, float leftEdge) {
        // leftEdge acts as the board height. White keys are centered at scaleYOfBoard + leftEdge /
        // 2, and black keys are 458/720 of it, e.g. 458 for a 720-high board.
        float bottomEdge = scaleYOfBoard + (leftEdge / 2f);
        // The w visible white keys share 1280 units of width. With w = 10 each key is 128 wide,
        // the unit the sprite sizes below are written in.
        float keyWidth = (1280f / w);
        float blackKeyWidth = (78f * keyWidth / 128f);
        float keyHeight = (458f * leftEdge / 720f);
        float sharpMapScale = (60f * keyWidth / 128f);
        float scaledHeightY = keyHeight / 2f;
        int[] touchedKeyIdx = new int[10];
        int touchedCnt = 0;
        for (int i = 0; i < 10; i++) {
            int a = touches[i].velocity;
            int b = touches[i].elapsed;
            // A touch slot counts only when velocity is not -9999 and elapsed is not -1. elapsed
            // then holds the semitone index that is compared with the playState indices below.
            if ((a != -9999) && (b != -1)) {
                touchedKeyIdx[touchedCnt] = b;
                touchedCnt++;
            }
        }
        // the layer index is kept from the previous key when a state is not recognized
        int sq = 0;
        for (int i = 0; i < w; i++) {
            int ii = i + firstWhiteKey;
            if ((ii < 0) || (ii >= SongCatalog.whiteKeySemitones.length)) {
                continue;
            }
            int seq = playState[SongCatalog.whiteKeySemitones[ii]];
            float alpha;
            if (seq == 0) {
                sq = 0;
                alpha = 1f;
            } else if (seq == 1) {
                alpha = passByAlpha;
                sq = 1;
            } else {
                if (seq == 2) {
                    sq = 1;
                }
                alpha = 1f;
            }
            // A key held by a touch is treated as state 2. It is drawn in the first pass with
            // layer 1 at full alpha, whatever playState says.
            for (int j = 0; j < touchedCnt; j++) {
                if (touchedKeyIdx[j] == SongCatalog.whiteKeySemitones[ii]) {
                    sq = 1;
                    alpha = 1f;
                    seq = 2;
                    break;
                }
            }

            if ((seq == 0) || (seq == 2)) {
                drawSpriteCenteredAlpha(gl, keyColorLayers[sq], (i + 0.5f) * keyWidth, bottomEdge, keyWidth,
                        leftEdge, alpha);
                if (labelMode == 1) {
                    drawSpriteSized(gl, accidentalMarkLayers[ii / 7],
                            i * keyWidth + ((keyWidth - sharpMapScale) / 2f),
                            scaleYOfBoard + leftEdge - 62f, sharpMapScale, 36f);
                    int hOS = noteOperands[ii % 7], bOS = templateOperands[ii / 7];
                    // The digit sprite, a one-unit gap and the label sprite together are hOS + bOS
                    // + 1 units of keyWidth / 128. Subtracting half of that (hence /256) centers
                    // the pair on the key. For hOS 20 and bOS 12 the pair is 33/128 of a key wide
                    // and starts 33/256 of a key left of center.
                    float ccX = (i + 0.5f - (hOS + bOS + 1f) / 256f) * keyWidth;
                    drawSpriteSized(gl, numberDigitLayers[ii % 7], ccX, scaleYOfBoard + leftEdge - 54f,
                            hOS * keyWidth / 128f, 20f);
                    drawSpriteSized(gl, numberLabelLayers[ii / 7], ccX + ((hOS + 1f) * keyWidth / 128f),
                            scaleYOfBoard + leftEdge - 54f, bOS * keyWidth / 128f, 20f);
                } else {
                    if (labelMode == 2) {
                        drawSpriteSized(gl, accidentalMarkLayers[ii / 7],
                                i * keyWidth + ((keyWidth - sharpMapScale) / 2f),
                                scaleYOfBoard + leftEdge - 62f, sharpMapScale, 36f);
                        int alI = sequenceOperands[ii % 7];
                        float alX = keyWidth * (i + 0.5f - alI / 256f);
                        drawSpriteSized(gl, sequenceDigitLayers[ii % 7], alX, scaleYOfBoard + leftEdge - 54f,
                                alI * keyWidth / 128f, 20f);
                    }
                }
            }
        }
        // White keys in state 1 are drawn in this second pass, after every key in state 0 or 2, so
        // their partial alpha lands on top of those keys.
        for (int i = 0; i < w; i++) {
            int ii = i + firstWhiteKey;
            if ((ii < 0) || (ii >= SongCatalog.whiteKeySemitones.length)) {
                continue;
            }
            int seq = playState[SongCatalog.whiteKeySemitones[ii]];
            float alpha;
            if (seq == 0) {
                sq = 0;
                alpha = 1f;
            } else if (seq == 1) {
                alpha = passByAlpha;
                sq = 1;
            } else {
                if (seq == 2) {
                    sq = 1;
                }
                alpha = 1f;
            }
            for (int j = 0; j < touchedCnt; j++) {
                if (touchedKeyIdx[j] == SongCatalog.whiteKeySemitones[ii]) {
                    sq = 1;
                    alpha = 1f;
                    seq = 2;
                    break;
                }
            }
            if (seq == 1) {
                drawSpriteCenteredAlpha(gl, keyColorLayers[sq], (i + 0.5f) * keyWidth, bottomEdge, keyWidth,
                        leftEdge, alpha);
                if (labelMode == 1) {
                    drawSpriteSized(gl, accidentalMarkLayers[ii / 7],
                            i * keyWidth + ((keyWidth - sharpMapScale) / 2f),
                            scaleYOfBoard + leftEdge - 62f, sharpMapScale, 36f);
                    int hOS = noteOperands[ii % 7], bOS = templateOperands[ii / 7];
                    float ccX = (i + 0.5f - (hOS + bOS + 1f) / 256f) * keyWidth;
                    drawSpriteSized(gl, numberDigitLayers[ii % 7], ccX, scaleYOfBoard + leftEdge - 54f,
                            hOS * keyWidth / 128f, 20f);
                    drawSpriteSized(gl, numberLabelLayers[ii / 7], ccX + ((hOS + 1f) * keyWidth / 128f),
                            scaleYOfBoard + leftEdge - 54f, bOS * keyWidth / 128f, 20f);
                } else {
                    if (labelMode == 2) {
                        drawSpriteSized(gl, accidentalMarkLayers[ii / 7],
                                i * keyWidth + ((keyWidth - sharpMapScale) / 2f),
                                scaleYOfBoard + leftEdge - 62f, sharpMapScale, 36f);
                        int alI = sequenceOperands[ii % 7];
                        float alX = keyWidth * (i + 0.5f - alI / 256f);
                        drawSpriteSized(gl, sequenceDigitLayers[ii % 7], alX, scaleYOfBoard + leftEdge - 54f,
                                alI * keyWidth / 128f, 20f);
                    }
                }
            }
        }
        // Starts at -1 so the black key right of the white key just outside the left edge is still
        // drawn, half visible. Black keys are drawn after both white passes so they cover the
        // white keys.
        for (int i = -1; i < w; i++) {
            int ii = i + firstWhiteKey;
            if ((ii < 0) || (ii >= SongCatalog.sharpSemitones.length)) {
                continue;
            }

            if (SongCatalog.sharpSemitones[ii] == -1) {
                continue;
            }

            int seq = playState[SongCatalog.sharpSemitones[ii]];
            float alpha;
            if (seq == 0) {
                alpha = 1f;
                sq = 2;
            } else if (seq == 1) {
                alpha = passByAlpha;
                sq = 2;
            } else {
                if (seq == 2) {
                    sq = 3;
                }
                alpha = 1f;
            }
            for (int j = 0; j < touchedCnt; j++) {
                if (touchedKeyIdx[j] == SongCatalog.sharpSemitones[ii]) {
                    sq = 3;
                    alpha = 1f;
                }
            }
            // (i+1)*keyWidth is the border between white keys i and i+1. noteVelocities shifts the
            // black key left by that fraction of its own width, so 0.5 centers it on the border.
            drawSpriteCenteredAlpha(gl, keyColorLayers[sq],
                    (i + 1) * keyWidth + blackKeyWidth / 2f - SongCatalog.noteVelocities[ii % 7] * blackKeyWidth,
                    scaleYOfBoard + scaledHeightY, blackKeyWidth, keyHeight, alpha);
        }

    }

    void drawBoardInverted(GL10 gl, int w, int firstWhiteKey, int labelMode, float scaleYOfBoard, float leftEdge) {
        float keyWidth = (1280f / w);
        float blackKeyWidth = (78f * keyWidth / 128f);
        float keyHeight = (458f * leftEdge / 720f);
        float sharpMapScale = (60f * keyWidth / 128f);
        int[] touchedKeyIdx = new int[10];
        int touchedCnt = 0;
        for (int i = 0; i < 10; i++) {
            int a = touches[i].velocity;
            int b = touches[i].elapsed;
            if ((a != -9999) && (b != -1)) {
                touchedKeyIdx[touchedCnt] = b;
                touchedCnt++;
            }
        }
        // the layer index is kept from the previous key when a state is not recognized
        int sq = 0;
        for (int i = 0; i < w; i++) {
            int ii = i + firstWhiteKey;
            if ((ii < 0) || (ii >= SongCatalog.whiteKeySemitones.length)) {
                continue;
            }
            int seq = playState[SongCatalog.whiteKeySemitones[ii]];
            if ((seq == 0) || (seq == 1)) {
                sq = 0;
            } else if (seq == 2) {
                sq = 1;
            }
            for (int j = 0; j < touchedCnt; j++) {
                if (touchedKeyIdx[j] == SongCatalog.whiteKeySemitones[ii]) {
                    sq = 1;
                }
            }
            // Keys are mirrored: white key i goes in slot w - i - 1 from the left. Unlike
            // drawBoard, this single pass gives no state a reduced alpha.
            drawSpriteSizedAlpha(gl, keyColorLayers[sq], (w - i - 1) * keyWidth, scaleYOfBoard, keyWidth, leftEdge,
                    180f);
            if (labelMode == 1) {
                drawSpriteSizedAlpha(gl, accidentalMarkLayers[ii / 7],
                        (w - i - 1) * keyWidth + (keyWidth - sharpMapScale) / 2f,
                        scaleYOfBoard + 26f, sharpMapScale, 36f, 180f);

                int hOS = noteOperands[ii % 7], bOS = templateOperands[ii / 7];
                float ccX = keyWidth * (w - i - 0.5f - (hOS + bOS + 1f) / 256f);
                // Label and digit swap places compared with drawBoard. The label sits at ccX and
                // the digit bOS + 1 units to its right.
                drawSpriteSizedAlpha(gl, numberDigitLayers[ii % 7], ccX + ((bOS + 1f) * keyWidth / 128f),
                        scaleYOfBoard + 34f, hOS * keyWidth / 128f, 20f, 180f);
                drawSpriteSizedAlpha(gl, numberLabelLayers[ii / 7], ccX, scaleYOfBoard + 34f, keyWidth * bOS / 128f,
                        20f, 180f);
            } else {
                if (labelMode == 2) {
                    drawSpriteSizedAlpha(gl, accidentalMarkLayers[ii / 7],
                            (w - i - 1) * keyWidth + (keyWidth - sharpMapScale) / 2f,
                            scaleYOfBoard + 26f, sharpMapScale, 36f, 180f);
                    int alI = sequenceOperands[ii % 7];
                    float alX = keyWidth * (w - i - 0.5f - alI / 256f);
                    drawSpriteSizedAlpha(gl, sequenceDigitLayers[ii % 7], alX, scaleYOfBoard + 34f,
                            alI * keyWidth / 128f, 20f, 180f);
                }
            }
        }
        for (int i = -1; i < w; i++) {
            int ii = i + firstWhiteKey;
            if ((ii < 0) || (ii >= SongCatalog.sharpSemitones.length)) {
                continue;
            }

            if (SongCatalog.sharpSemitones[ii] == -1) {
                continue;
            }

            int seq = playState[SongCatalog.sharpSemitones[ii]];
            if ((seq == 0) || (seq == 1)) {
                sq = 2;
            } else if (seq == 2) {
                sq = 3;
            }
            for (int j = 0; j < touchedCnt; j++) {
                if (touchedKeyIdx[j] == SongCatalog.sharpSemitones[ii]) {
                    sq = 3;
                }
            }
            // This is drawBoard's black-key left edge mirrored across the 1280-wide board: 1280 -
            // ((i+1)*keyWidth - f*blackKeyWidth) - blackKeyWidth, with w*keyWidth = 1280.
            drawSpriteSizedAlpha(gl, keyColorLayers[sq],
                    (w - i - 1) * keyWidth - (1f - SongCatalog.noteVelocities[ii % 7]) * blackKeyWidth,
                    scaleYOfBoard + leftEdge - keyHeight, blackKeyWidth, keyHeight, 180f);
        }
    }

    void drawKeyMarks(GL10 gl, int mapId, float x, float y) {
        // Positive counts draw ledger lines downward from 275 and negative counts draw them upward
        // from 155. Lines are 20 apart and shifted by y.
        if (markCounts[mapId] > 0) {
            for (int i = 0; i < markCounts[mapId]; i++)
                drawSpriteSized(gl, leadLine, x - 10, i * 20 + 275 + y, 50, 3);
        } else if (markCounts[mapId] < 0) {
            for (int i = 0; i < -markCounts[mapId]; i++)
                drawSpriteSized(gl, leadLine, x - 10, 155 - i * 20 + y, 50, 3);
        }
        drawSprite(gl, staffDot, x, keyLabels[mapId] + y);

        // sharpKeys repeats every 12 indices, so mapId % 12 picks the same entry in every octave.
        if (sharpKeys[mapId % 12]) {
            drawSprite(gl, sectionIcon, x + 35, keyLabels[mapId] - 5 + y);
        }
    }

    void drawStaff(GL10 gl) {
        float dy = 0;
        // scrollOffset is clamped so it never goes below -36.
        if (scrollOffset < -36) {
            dy = -36;
        } else
            dy = scrollOffset;
        for (int i = 0; i < 15; i++)
            drawSpriteSizedAlpha(gl, gridLine, i * 120 - 200, -50, 40, 500, 45);
        // Flashes are drawn before the title so the title stays on top of them.
        drawAcendFlash(gl);
        drawSprite(gl, titleImage, 0, dy + 150);
    }

    void drawScroll(GL10 gl) {
        float dy = 0;
        if (scrollOffset < -36) {
            dy = -36;
        } else
            dy = scrollOffset;
        // slotHead is the first slot drawn and slotTail is one past the last. Equal values draw
        // nothing.
        int posL = slotHead, posR = slotTail;
        float xT = 9999, xB = -9999;
        float x1 = -1;
        boolean lRangle = true;
        // the slots form a ring of 32 entries
        for (; posL != posR; posL++, posL %= 32) {
            // Indices outside 0..83 are skipped because drawKeyMarks uses them to index keyLabels
            // and markCounts.
            if ((chordCoins[posL].index < 0) || (chordCoins[posL].index > 83)) {
                continue;
            }
            // Consecutive entries sharing a position form one chord. Its stem is drawn when the
            // position changes, and once more after the loop. The stem spans from the highest head
            // top to the lowest head bottom (top + 68). x1 = -1 means no chord has been seen yet.
            if (x1 != chordCoins[posL].position) {
                if (x1 != -1) {
                    if (lRangle) {
                        drawSpriteSized(gl, stemLine, 27 + x1, xT, 4, xB - xT);
                    } else {
                        drawSpriteSized(gl, stemLine, x1 - 1, xT, 4, xB - xT);
                    }
                }
                x1 = chordCoins[posL].position;
                lRangle = chordCoins[posL].active;
                xT = 9999;
                xB = -9999;
            }
            {
                // An active chord places its heads 60 higher and its stem on the right at x + 27.
                // Otherwise heads sit 13 lower and the stem is at x - 1.
                float z = lRangle ? (chordCoins[posL].label - 60 + dy) : (chordCoins[posL].label + 13 + dy);
                if (xT > z) {
                    xT = z;
                }
                float bY = z + 68;
                if (xB < bY) {
                    xB = bY;
                }
            }
            drawKeyMarks(gl, chordCoins[posL].index, x1, dy);
        }
        if (x1 != -1) {
            if (lRangle) {
                drawSpriteSized(gl, stemLine, 27 + x1, xT, 4, xB - xT);
            } else {
                drawSpriteSized(gl, stemLine, x1 - 1, xT, 4, xB - xT);
            }
        }

    }

    void drawRibbon(GL10 gl) {
        if (inBattle) {
            int songId = scoreIndex, dPoint = playOffset;

            // Steps back from noteIndex2 while a note's offset (time - playOffset) / 5 is above
            // -980, so that noteX = 1130 + offset stays above 150, the left clip edge used below
            // (1130 - 980 = 150).
            int j = noteIndex2;
            float baseY = 0;
            float dy = scrollOffset;
            if (dy < -36) {
                dy = -36;
            }
            // step back while earlier notes are still close enough to be shown
            for (; (j > 0) && (j < songNoteCount(songId) / 2)
                    && ((noteAt(songId, j * 2 + 1) - dPoint) / 5 > -980); j--) {
            }

            // Notes are stored in flat pairs: entry j*2 is the key index and j*2+1 its time, so
            // songNoteCount / 2 is the note count. Each pass draws the run of notes after j that
            // share the time of note j+1. The loop stops once baseY reaches 150, where noteX =
            // 1130 + 150 reaches the 1280 edge.
            while ((j < songNoteCount(songId) / 2 - 1) && (baseY < 150)) {
                baseY = (noteAt(songId, j * 2 + 1) - dPoint) / 5f;
                int bt = noteAt(songId, (j + 1) * 2 + 1);
                boolean lc = false;
                // k scans ahead over the same run only to set lc. j itself is advanced by the walk
                // below, which visits the run again.
                int k = j;
                // a chord holding a low note gets its stem on the right side
                do {
                    k++;
                    int cno = noteAt(songId, k * 2);
                    if ((cno >= 0) && (cno < 48)) {
                        lc = true;
                        break;
                    }
                } while ((k < songNoteCount(songId) / 2 - 1) && (bt == noteAt(songId, (k + 1) * 2 + 1)));
                float noteX = 1130 + baseY;
                float connY2 = -9999, connY1 = 9999;
                do {
                    j++;
                    int cno = noteAt(songId, j * 2);
                    if ((cno >= 0) && (cno <= 83)) {
                        float notes = (lc ? keyLabels[cno] - 60 : keyLabels[cno] + 13) + dy;
                        if (connY1 > notes) {
                            connY1 = notes;
                        }
                        float noteBottom = notes + 68;
                        if (connY2 < noteBottom) {
                            connY2 = noteBottom;
                        }
                        if ((noteX >= 150) && (noteX < 1280)) {
                            drawKeyMarks(gl, cno, noteX, dy);
                        }
                    }
                } while ((j < songNoteCount(songId) / 2 - 1) && (bt == noteAt(songId, (j + 1) * 2 + 1)));
                // A stem is drawn only if at least one note in the run had an index in 0..83.
                if ((connY1 != 9999) && (noteX >= 150) && (noteX < 1280)) {
                    if (lc) {
                        drawSpriteSized(gl, stemLine, noteX + 27, connY1, 4, connY2 - connY1);
                    } else {
                        drawSpriteSized(gl, stemLine, noteX - 1, connY1, 4, connY2 - connY1);
                    }
                }
            }

            // Drawn last so the frame covers any notes between x 1145 and 1280.
            drawSpriteSized(gl, frameImages[5], 1145, 0, 135, 360);
        }
    }

    void drawPlayer(GL10 gl, float staffY) {
        if (autoMode == MODE_AUTO)
            drawSprite(gl, badgeImages[alternate ? 1 : 2], 3, staffY - 1);
        else
            drawSprite(gl, badgeImages[0], 3, staffY - 1);
    }

    void drawHead(GL10 gl, float topY) {
        drawSprite(gl, coinImage, 1145, topY + 17);
        // The highlight shows only while scorePanelPopped is below 500.
        if (scorePanelPopped < 500) {
            drawSprite(gl, headHighlight, 1178, topY + 42);
        }

    }

    void drawSection(GL10 gl, int toggle, int index, int size, float topY) {
        drawSprite(gl, clefIconSprites[toggle], 81, topY - 4);
        // The bar is 49 cells of 16 units, from x 248 to 1032. size cells are filled, then index
        // cells are left empty, then the remaining cells up to 49 are filled.
        drawSpriteSized(gl, frameImages[3], 248, topY + 14, 16 * size, 61);
        drawSpriteSized(gl, frameImages[3], 248 + (16 * size) + (16 * index), topY + 14, 16 * (49 - size - index),
                61);

    }

    void drawSectionInverted(GL10 gl, int toggle, int index, int size, float topY) {
        drawSpriteRotated(gl, clefIconSprites[toggle], 81, topY - 18, 180);
        int filled = 16 * size;
        // In the mirrored bar the size cells end at 1032 instead of starting at 248.
        drawSpriteSizedAlpha(gl, frameImages[3], 1032 - filled, topY, filled, 61, 180);
        drawSpriteSizedAlpha(gl, frameImages[3], 248, topY + 1, 16 * (49 - size - index), 61, 180);
    }

    void drawSwitch(GL10 gl, boolean on, float topY) {
        drawSprite(gl, layerImages[on ? 0 : 1], 1195, topY - 3);
    }

    void drawNotes2(GL10 gl) {
        // fallOver bounds both liftEffects and fallEffects, so it must stay within 32 for both
        // arrays.
        for (int i = 0; i < fallOver; i++) {
            drawSpriteCentered(gl, fillImages[0], liftEffects[i].r, liftEffects[i].g, liftEffects[i].b,
                    liftEffects[i].alpha);
        }
    }

    void drawAcendFlash(GL10 gl) {
        for (int i = 0; i < fallOver; i++) {
            drawSpriteCentered(gl, fillImages[0], fallEffects[i].r, fallEffects[i].g, fallEffects[i].b,
                    fallEffects[i].alpha);
        }
    }

    void drawLabel(Bitmap lastMask, String label, Paint.Align align, int sz, int color, float x, float y) {
        // Text is drawn straight into lastMask, which must be a mutable bitmap. y is the text
        // baseline, and how x is used depends on align.
        Canvas c = new Canvas(lastMask);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.create("Arial", Typeface.NORMAL));
        paint.setTextSize(sz);
        paint.setColor(color);
        paint.setTextAlign(align);
        c.drawText(label, x, y, paint);
    }

}
