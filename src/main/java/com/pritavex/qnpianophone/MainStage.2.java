package com.pritavex.qnpianophone;

import android.graphics.Bitmap;
import android.opengl.GLES10;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import com.drasatia.piano.Texture;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import javax.microedition.khronos.opengles.GL10;

public class MainStage extends GLSurfaceView {
    static final int MODE_HALF = 3;
    static final int MODE_BASS = 2;

    int marginTop;
    float scaleY;
    float leftInset;
    float offsetXD;
    float lowerInset;
    float offsetXE;
    float posC;
    float halfWidth;
    float indicatorGapA;
    float indicatorSizeB;
    float indicatorOffsetY;
    float indicatorSizeC;
    float indicatorSizeD;
    float indicatorGapB;
    float indicatorOffsetB;
    float indicatorSizeE;
    float bottomOffset;
    float indicatorSizeF;
    float indicatorOffsetA;
    float bigOffsetX;
    float indicatorOffsetC;
    float scaleX;
    float centerX;

    Texture iconPlay = new Texture();
    Texture iconPause = new Texture();
    Texture barSprite = new Texture();
    Texture[] digitSprites = new Texture[9];
    Texture gridSprite = new Texture();
    Texture jacketCover = new Texture();
    Texture glowSprite = new Texture();
    Texture logo = new Texture();
    Texture[] keyBackgrounds = new Texture[4];
    Texture[] digitGlyphs = new Texture[15];
    Texture[] measureSprites = new Texture[7];

    float dimFactor = 1.0f;
    int cellWidth = 17;
    int columnDivisor = 14;
    boolean editing = false;
    /**
     * There is one entry per key 0..92; drawIndicators reads 84..92.
     */
    int[] keyStates = new int[93];
    int selectedIndex = 0;
    int playOffset = 0;
    int noteIndex2 = 0;
    NoteSlot[] laneXs = new NoteSlot[10];
    int[] chordIndex = { 0, 1, 1, 0, 0, 1, 2 };
    int[][] keyLayout;
    int heldNote;
    int verticalIndex;
    Glow[] flashRing;
    int flashHead;
    int flashTail;

    static final int[] KEY_OFFSETS_A;
    static final int[] KEY_OFFSETS_B;
    static final int[] KEY_OFFSETS_C;
    static final int[] KEY_OFFSETS_D;

    void drawBitmap(GL10 gl, Bitmap bitmap, float x, float y) {
        // 32 bytes hold eight floats, the four texture-coordinate pairs of the strip. GL needs a
        // direct buffer in native byte order.
        ByteBuffer byteBuffer2 = ByteBuffer.allocateDirect(32);
        byteBuffer2.order(ByteOrder.nativeOrder());
        FloatBuffer floatBuffer2 = byteBuffer2.asFloatBuffer();
        floatBuffer2.put(new float[] { 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f });
        ((Buffer) floatBuffer2).position(0);
        int[] temp = new int[1];
        // A texture is created, uploaded and deleted on every call, so each draw pays for a full
        // upload.
        gl.glGenTextures(1, temp, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, temp[0]);
        // These are GL enum values: the min filter is nearest and the mag filter is linear.
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, 10241, 9728.0f);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, 10240, 9729.0f);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, 10242, 10497.0f);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, 10243, 10497.0f);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, temp[0]);
        // Because they are set after the upload, both wrap modes are clamp-to-edge for the draw.
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, 10242, 33071.0f);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, 10243, 33071.0f);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, floatBuffer2);
        gl.glPushMatrix();
        // x and y are the top-left corner. The translate moves to the bitmap's centre and the
        // scale multiplies the drawn geometry by the bitmap's size, both in scaled units.
        gl.glTranslatef((x + (((float) bitmap.getWidth()) / 2.0f)) * scaleX, (y + (((float) bitmap.getHeight()) / 2.0f)) * scaleY, 0.0f);
        gl.glRotatef(0.0f, 0.0f, 0.0f, 1.0f);
        gl.glScalef(((float) bitmap.getWidth()) * scaleX, ((float) bitmap.getHeight()) * scaleY, 0.0f);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glPopMatrix();
        GLES10.glDeleteTextures(1, new int[] { temp[0] }, 0);
    }

    void drawKeyLabels(GL10 gl, int howMany, int startKey, float x, float keySize) {
        // Cells divide a 1280-wide virtual screen. With 14 keys a cell is about 91.4, the measure
        // sprite is 60/128 of it (about 42.9) and the digit glyph 70/128 (50).
        float cellSize = 1280.0f / ((float) howMany);
        float measureWidth = ((60.0f * cellSize) / 128.0f);
        float digitWidth = ((70.0f * cellSize) / 128.0f);
        int[] pressedKeys = new int[10];
        int pressedCount = 0;
        int i = 0;
        while (true) {
            if (i >= 10) {
                break;
            }
            int touchTime = this.laneXs[i].noteTime;
            int key = this.laneXs[i].judge;
            // Only lanes with a live note and a judge other than -1 count. There are at most ten,
            // one per laneXs entry, so pressedKeys cannot overflow. Every laneXs entry must be
            // non-null here.
            if (!(touchTime == -9999 || key == -1)) {
                pressedKeys[pressedCount] = key;
                pressedCount++;
            }
            i++;
        }
        for (int j = 0; j < howMany; j++) {
            int baseMidiKey = j + startKey;
            if (baseMidiKey >= 0 && baseMidiKey < com.drasatia.piano.SongCatalog.whiteKeySemitones.length) {
                int tapDepth = 0;
                if (this.heldNote != -1 && baseMidiKey == com.drasatia.piano.SongCatalog.whiteKeyIndexBySemitone[this.heldNote]) {
                    tapDepth = 1;
                }
                for (int m = 0; m < pressedCount; m++) {
                    if (pressedKeys[m] == com.drasatia.piano.SongCatalog.whiteKeySemitones[baseMidiKey]) {
                        tapDepth = 1;
                    }
                }
                // Background 1 marks a key held through heldNote or pressed in a lane; otherwise
                // background 0 is used. The x parameter serves as the vertical position.
                drawSpriteSized(gl, this.keyBackgrounds[tapDepth], ((float) j) * cellSize, x, cellSize, keySize);
                // measureSprites has seven entries, so baseMidiKey / 7 must stay below 7, meaning
                // keys below 49.
                drawSpriteSized(gl, this.measureSprites[baseMidiKey / 7], ((float) j) * cellSize + ((cellSize - measureWidth) / 2.0f), (x + keySize) - 61.0f, measureWidth, 34.0f);
                // The glyph depends on the key's position within its group of seven and on that
                // position's chordIndex entry.
                drawSpriteSized(gl, this.digitGlyphs[this.keyLayout[baseMidiKey % 7][this.chordIndex[baseMidiKey % 7]]], ((float) j) * cellSize + ((cellSize - digitWidth) / 2.0f), (x + keySize) - 62.0f, digitWidth, 36.0f);
            }
        }
    }

    void drawKeyboard(GL10 gl, float y) {
        for (int rightFunction = 0; rightFunction < 13; rightFunction++) {
            // Slot verticalIndex + 1 shows iconPause. So verticalIndex -1 highlights slot 0, and
            // values outside -1..11 highlight none.
            if (rightFunction != this.verticalIndex + 1) {
                drawSprite(gl, this.iconPlay, 51 + (rightFunction * 75), y + 11.0f);
            } else {
                drawSprite(gl, this.iconPause, 51 + (rightFunction * 75), y + 11.0f);
            }
        }
        drawSprite(gl, this.barSprite, 70.0f, y + 31.0f);
    }

    void drawIndicators(GL10 gl) {
        int[] pressedKeys = new int[10];
        int[] pressedChannels = new int[10];
        int pressedCount = 0;
        for (int i = 0; i < 10; i++) {
            int eventTime = this.laneXs[i].endTick;
            // This keeps lanes with a live note (noteTime not -9999) whose endTick is above 83.
            // That endTick value is what the nine checks below compare against keys 84..92.
            if (!(this.laneXs[i].noteTime == -9999 || eventTime <= 83)) {
                pressedKeys[pressedCount] = eventTime;
                pressedChannels[pressedCount] = this.laneXs[i].channel;
                pressedCount++;
            }
        }
        for (int i2 = 0; i2 < 15; i2++) {
            // These are fifteen strips, 120 apart, starting at -200.
            drawSpriteSizedAlpha(gl, this.gridSprite, (float) ((i2 * 120) + -200), -150.0f, 40.0f, 1000.0f, 45.0f);
        }
        // Each indicator key k in 84..92 draws digitSprites[k - 84]. Its size factor is 1.0 by
        // default, dimFactor when keyStates[k] is 1, and 0.92 when it is 2. A live lane on k with
        // a channel below 100 forces 0.92.
        float indicatorAlpha = 1.0f;
        switch (this.keyStates[87]) {
            case 1:
                indicatorAlpha = this.dimFactor;
                break;
            case 2:
                indicatorAlpha = 0.92f;
                break;
        }
        int i3 = 0;
        while (true) {
            if (i3 >= pressedCount) {
                break;
            } else if (pressedKeys[i3] == 87 && pressedChannels[i3] < 100) {
                indicatorAlpha = 0.92f;
                break;
            } else {
                i3++;
            }
        }
        drawSpriteFadeCentered(gl, this.digitSprites[3], this.centerX - this.leftInset, ((float) this.marginTop) + this.indicatorOffsetY, this.indicatorSizeF, this.indicatorSizeF, indicatorAlpha);
        float indicatorAlpha2 = 1.0f;
        switch (this.keyStates[92]) {
            case 1:
                indicatorAlpha2 = this.dimFactor;
                break;
            case 2:
                indicatorAlpha2 = 0.92f;
                break;
        }
        int i4 = 0;
        while (true) {
            if (i4 >= pressedCount) {
                break;
            } else if (pressedKeys[i4] == 92 && pressedChannels[i4] < 100) {
                indicatorAlpha2 = 0.92f;
                break;
            } else {
                i4++;
            }
        }
        drawSpriteFadeCentered(gl, this.digitSprites[8], this.centerX - this.indicatorGapB, ((float) this.marginTop) + this.indicatorSizeB, this.indicatorSizeD, this.indicatorSizeD, indicatorAlpha2);
        float indicatorAlpha3 = 1.0f;
        switch (this.keyStates[88]) {
            case 1:
                indicatorAlpha3 = this.dimFactor;
                break;
            case 2:
                indicatorAlpha3 = 0.92f;
                break;
        }
        int i5 = 0;
        while (true) {
            if (i5 >= pressedCount) {
                break;
            } else if (pressedKeys[i5] == 88 && pressedChannels[i5] < 100) {
                indicatorAlpha3 = 0.92f;
                break;
            } else {
                i5++;
            }
        }
        drawSpriteFadeCentered(gl, this.digitSprites[4], this.centerX + this.indicatorGapA, this.indicatorSizeC + ((float) this.marginTop), this.indicatorSizeC, this.indicatorSizeC, indicatorAlpha3);
        float indicatorAlpha4 = 1.0f;
        switch (this.keyStates[86]) {
            case 1:
                indicatorAlpha4 = this.dimFactor;
                break;
            case 2:
                indicatorAlpha4 = 0.92f;
                break;
        }
        int i6 = 0;
        while (true) {
            if (i6 >= pressedCount) {
                break;
            } else if (pressedKeys[i6] == 86 && pressedChannels[i6] < 100) {
                indicatorAlpha4 = 0.92f;
                break;
            } else {
                i6++;
            }
        }
        drawSpriteFadeCentered(gl, this.digitSprites[2], this.centerX - this.offsetXE, ((float) this.marginTop) + this.indicatorOffsetC, this.posC, this.posC, indicatorAlpha4);
        float indicatorAlpha5 = 1.0f;
        switch (this.keyStates[89]) {
            case 1:
                indicatorAlpha5 = this.dimFactor;
                break;
            case 2:
                indicatorAlpha5 = 0.92f;
                break;
        }
        int i7 = 0;
        while (true) {
            if (i7 >= pressedCount) {
                break;
            } else if (pressedKeys[i7] == 89 && pressedChannels[i7] < 100) {
                indicatorAlpha5 = 0.92f;
                break;
            } else {
                i7++;
            }
        }
        drawSpriteFadeCentered(gl, this.digitSprites[5], this.centerX + this.offsetXD, ((float) this.marginTop) + this.indicatorOffsetA, this.halfWidth, this.halfWidth, indicatorAlpha5);
        float indicatorAlpha6 = 1.0f;
        switch (this.keyStates[84]) {
            case 1:
                indicatorAlpha6 = this.dimFactor;
                break;
            case 2:
                indicatorAlpha6 = 0.92f;
                break;
        }
        int i8 = 0;
        while (true) {
            if (i8 >= pressedCount) {
                break;
            } else if (pressedKeys[i8] == 84 && pressedChannels[i8] < 100) {
                indicatorAlpha6 = 0.92f;
                break;
            } else {
                i8++;
            }
        }
        drawSpriteFadeCentered(gl, this.digitSprites[0], this.centerX - this.bigOffsetX, ((float) this.marginTop) + this.indicatorOffsetB, this.indicatorSizeB, this.indicatorSizeB, indicatorAlpha6);
        float indicatorAlpha7 = 1.0f;
        switch (this.keyStates[90]) {
            case 1:
                indicatorAlpha7 = this.dimFactor;
                break;
            case 2:
                indicatorAlpha7 = 0.92f;
                break;
        }
        int i9 = 0;
        while (true) {
            if (i9 >= pressedCount) {
                break;
            } else if (pressedKeys[i9] == 90 && pressedChannels[i9] < 100) {
                indicatorAlpha7 = 0.92f;
                break;
            } else {
                i9++;
            }
        }
        drawSpriteFadeCentered(gl, this.digitSprites[6], this.centerX - this.bigOffsetX, ((float) this.marginTop) + this.lowerInset, this.indicatorSizeB, this.indicatorSizeB, indicatorAlpha7);
        float indicatorAlpha8 = 1.0f;
        switch (this.keyStates[85]) {
            case 1:
                indicatorAlpha8 = this.dimFactor;
                break;
            case 2:
                indicatorAlpha8 = 0.92f;
                break;
        }
        int i10 = 0;
        while (true) {
            if (i10 >= pressedCount) {
                break;
            } else if (pressedKeys[i10] == 85 && pressedChannels[i10] < 100) {
                indicatorAlpha8 = 0.92f;
                break;
            } else {
                i10++;
            }
        }
        drawSpriteFadeCentered(gl, this.digitSprites[1], this.centerX - this.bigOffsetX, (float) this.marginTop, this.indicatorSizeD, this.indicatorSizeD, indicatorAlpha8);
        float indicatorAlpha9 = 1.0f;
        switch (this.keyStates[91]) {
            case 1:
                indicatorAlpha9 = this.dimFactor;
                break;
            case 2:
                indicatorAlpha9 = 0.92f;
                break;
        }
        for (int i11 = 0; i11 < pressedCount; i11++) {
            if (pressedKeys[i11] == 91 && pressedChannels[i11] < 100) {
                indicatorAlpha9 = 0.92f;
            }
        }
        drawSpriteFadeCentered(gl, this.digitSprites[7], this.centerX + this.halfWidth, ((float) this.marginTop) + (-this.bottomOffset), this.indicatorSizeE, this.indicatorSizeE, indicatorAlpha9);
    }

    void drawGlows(GL10 gl, int howMany, int startKey, float x, float keySize) {
        // The glow width is 78/128 of a cell.
        float noteWidth = ((78.0f * (1280.0f / ((float) howMany))) / 128.0f);
        // Starting at -1 lets a sprite anchored left of the first cell still be drawn. Keys whose
        // sharpSemitones entry is -1 get no glow.
        for (int i = -1; i < howMany; i++) {
            int glowKey = i + startKey;
            if (!(glowKey < 0 || glowKey >= com.drasatia.piano.SongCatalog.sharpSemitones.length || com.drasatia.piano.SongCatalog.sharpSemitones[glowKey] == -1)) {
                drawSpriteSized(gl, this.glowSprite, (((float) (i + 1)) * (1280.0f / ((float) howMany))) - (((float) com.drasatia.piano.SongCatalog.noteVelocities[glowKey % 7]) * noteWidth), x, noteWidth, keySize);
            }
        }
        drawRisingNotes(gl);
    }

    void drawTouches(GL10 gl) {
        float cellSize = 1280.0f / ((float) this.columnDivisor);
        float halfCell = cellSize / 2.0f;
        float sharpWidth = ((78.0f * cellSize) / 128.0f);
        float offset = sharpWidth / 2.0f;
        float halfWidth = cellSize * 1.3f;
        float smallSize = cellSize * 0.8f;
        int tapStep = this.flashTail;
        int head = this.flashHead;
        // walk the ring buffer of touch flashes from tail to head
        while (tapStep != head) {
            for (int i = -1; i < this.columnDivisor; i++) {
                int touchTime = i + this.cellWidth;
                // Each flash is tested against both tables. A sharp match is drawn at 0.8 of a
                // cell; a white match is centred in its cell at 1.3 cells.
                if (!(touchTime < 0 || touchTime >= com.drasatia.piano.SongCatalog.sharpSemitones.length || com.drasatia.piano.SongCatalog.sharpSemitones[touchTime] != this.flashRing[tapStep].key)) {
                    drawSpriteOffsetY(gl, this.jacketCover, (((float) (i + 1)) * cellSize) - (((float) com.drasatia.piano.SongCatalog.noteVelocities[touchTime % 7]) * sharpWidth) + offset, this.flashRing[tapStep].offset, smallSize, smallSize);
                }
                if (!(touchTime < 0 || touchTime >= com.drasatia.piano.SongCatalog.whiteKeySemitones.length || com.drasatia.piano.SongCatalog.whiteKeySemitones[touchTime] != this.flashRing[tapStep].key)) {
                    drawSpriteOffsetY(gl, this.jacketCover, (((float) (i + 1)) * cellSize) - halfCell, this.flashRing[tapStep].offset, halfWidth, halfWidth);
                }
            }
            tapStep++;
            tapStep %= 32;
        }
    }

    void drawHeldNotes(GL10 gl) {
        // Nothing is drawn unless editing is set.
        if (this.editing) {
            float spacing = 1280.0f / ((float) this.columnDivisor);
            float spacingHalf = spacing / 2.0f;
            float blackSpacing = ((78.0f * spacing) / 128.0f);
            float blackHalf = blackSpacing / 2.0f;
            float whiteSize = spacing * 1.3f;
            float blackSize = spacing * 0.8f;
            int realSong = this.selectedIndex;
            int currentTime = this.playOffset;
            int eventCursor = this.noteIndex2;
            float y = 0.0f;
            while (eventCursor < songNoteCount(realSong) / 2 - 1 && y < 400.0f) {
                // Events are stored as key, tick pairs: noteAt(song, 2n) is the key and 2n + 1 the
                // tick. Five ticks make one unit, so an event 1000 ticks after playOffset gets y =
                // 200 and is drawn at row 360 - 200 = 160.
                y = ((float) (noteAt(realSong, (eventCursor * 2) + 1) - currentTime)) / 5.0f;
                int tapTick = noteAt(realSong, ((eventCursor + 1) * 2) + 1);
                // This draws every following event whose tick equals tapTick, so a chord lands in
                // one row. It stops at the last full pair.
                do {
                    eventCursor++;
                    int key = noteAt(realSong, eventCursor * 2);
                    if (key >= 0 && key <= 83) {
                        if (com.drasatia.piano.SongCatalog.isWhiteKeyBySemitone[key % 12]) {
                            int localSlot = com.drasatia.piano.SongCatalog.whiteKeyIndexBySemitone[key] - this.cellWidth;
                            if (localSlot >= 0 && localSlot < this.columnDivisor) {
                                drawSpriteOffsetY(gl, this.jacketCover, (((float) localSlot) * spacing) + spacingHalf, 360.0f - y, whiteSize, whiteSize);
                            }
                        } else {
                            int localSlot2 = com.drasatia.piano.SongCatalog.whiteKeyIndexBySemitone[key] - this.cellWidth;
                            // A sharp key may sit one slot left of the first column. Its position
                            // is measured back from the boundary at localSlot2 + 1, so it can
                            // still reach the first column.
                            if (localSlot2 >= -1 && localSlot2 < this.columnDivisor) {
                                drawSpriteOffsetY(gl, this.jacketCover, (((float) (localSlot2 + 1)) * spacing) - (((float) com.drasatia.piano.SongCatalog.noteVelocities[com.drasatia.piano.SongCatalog.whiteKeyIndexBySemitone[key] % 7]) * blackSpacing) + blackHalf, 360.0f - y, blackSize, blackSize);
                            }
                        }
                    }
                    if (eventCursor >= songNoteCount(realSong) / 2 - 1) {
                        break;
                    }
                } while (tapTick == noteAt(realSong, ((eventCursor + 1) * 2) + 1));
            }
        }
    }

    void drawFallingNotes(GL10 gl) {
        int realSong = this.selectedIndex;
        // The song index must fall within songTitles followed by trackNames.
        if (this.editing && realSong >= 0 && realSong < com.drasatia.piano.SongCatalog.songTitles.length + com.drasatia.piano.SongCatalog.trackNames.length) {
            int currentTime = this.playOffset;
            int eventCursor = this.noteIndex2;
            float y = 0.0f;
            float[] xs = new float[32];
            float[] ys = new float[32];
            float[] zs = new float[32];
            int drawn = 0;
            // The cap of 32 matches the size of xs, ys and zs; the inner loop checks it too.
            while (eventCursor < songNoteCount(realSong) / 2 - 1 && y < 350.0f && drawn < 32) {
                y = ((float) (noteAt(realSong, (eventCursor * 2) + 1) - currentTime)) / 5.0f;
                if (y < 350.0f) {
                    int tapTick = noteAt(realSong, ((eventCursor + 1) * 2) + 1);
                    // Only the first in-range key of each same-tick group is drawn; the rest of
                    // the group is skipped over.
                    boolean digitMode = true;
                    do {
                        eventCursor++;
                        int key = noteAt(realSong, eventCursor * 2);
                        boolean inRange = false;
                        // Which keys count depends on where the song index falls. Indices below
                        // songTitles.length - drumLessons.length accept keys 0..83. The rest of
                        // songTitles accepts 84..92. Indices from songTitles.length on accept
                        // 0..92.
                        if (this.selectedIndex < com.drasatia.piano.SongCatalog.songTitles.length - com.drasatia.piano.SongCatalog.drumLessons.length ? !(key < 0 || key > 83) : (this.selectedIndex < com.drasatia.piano.SongCatalog.songTitles.length ? !(key < 84 || key > 92) : (this.selectedIndex >= com.drasatia.piano.SongCatalog.songTitles.length + com.drasatia.piano.SongCatalog.trackNames.length || !(key < 0 || key > 92)))) {
                            inRange = true;
                        }
                        if (digitMode && inRange) {
                            // perspective: depth, then screen row, then lane position
                            zs[drawn] = 600.0f - (2.0f * y);
                            // The screen row grows faster than linearly with depth. For example, y
                            // = 0 gives z = 600 and a row of about 600, while y = 150 gives z =
                            // 300 and a row of about 202.
                            ys[drawn] = zs[drawn] * ((zs[drawn] * 0.001086f) + 0.348485f);
                            // The lane comes from the event index modulo 4, not from the key, so
                            // successive groups cycle through four lanes. Lane centres start 92
                            // apart at 502, 594, 686 and 778. The outer lanes spread faster with
                            // the row (0.43 against 0.143333 per unit).
                            switch (eventCursor % 4) {
                                case 0:
                                    xs[drawn] = 502.0f - (ys[drawn] * 0.43f);
                                    break;
                                case 1:
                                    xs[drawn] = 594.0f - (ys[drawn] * 0.143333f);
                                    break;
                                case 2:
                                    xs[drawn] = 686.0f + (ys[drawn] * 0.143333f);
                                    break;
                                case 3:
                                    xs[drawn] = 778.0f + (ys[drawn] * 0.43f);
                                    break;
                            }
                            drawn++;
                            digitMode = false;
                        }
                        if (eventCursor >= songNoteCount(realSong) / 2 - 1 || tapTick != noteAt(realSong, ((eventCursor + 1) * 2) + 1)) {
                            break;
                        }
                    } while (drawn < 32);
                }
            }
            for (int j = 0; j < drawn; j++) {
                // This reuses the factor from the row formula, but takes it from the row rather
                // than the depth, and uses it as a size scale. A row of 600 gives about 1.0 and a
                // row of 0 gives about 0.35. drawSpriteOffsetYAlpha shrinks the sprite by it; it
                // does not fade it.
                float alpha = (ys[j] * 0.001086f) + 0.348485f;
                // z is exactly 600 only when the group's tick equals playOffset. Such notes are
                // shrunk further by dimFactor - 0.2.
                if (zs[j] == 600.0f) {
                    alpha *= this.dimFactor - 0.2f;
                }
                drawSpriteOffsetYAlpha(gl, this.logo, xs[j], ys[j], 270.0f, 135.0f, alpha);
            }
        }
    }

    void drawSprite(GL10 gl, Texture tex, float x, float y) {
        // 33071 is GL_CLAMP_TO_EDGE, the same value drawBitmap sets as its wrap mode.
        tex.bind(gl, 33071);
        tex.draw(gl, x * scaleX, y * scaleY, tex.textureWidth * scaleX, tex.textureHeight * scaleY, 0.0f);
    }

    void drawSpriteAlpha(GL10 gl, Texture tex, float x, float y, float alpha) {
        tex.bind(gl, 33071);
        tex.draw(gl, x * scaleX, y * scaleY, tex.textureWidth * scaleX, tex.textureHeight * scaleY, alpha);
    }

    void drawSpriteCentered(GL10 gl, Texture tex, float x, float y, float scale, float alpha) {
        tex.bind(gl, 33071);
        // Both dimensions use scaleX, which keeps the texture's aspect; the result is centred on
        // x, y.
        tex.draw(gl, (x * scaleX) - ((((float) tex.textureWidth) * scaleX) * scale) / 2.0f, (y * scaleY) - ((((float) tex.textureHeight) * scaleX) * scale) / 2.0f, ((float) tex.textureWidth) * scaleX * scale, ((float) tex.textureHeight) * scaleX * scale, alpha);
    }

    void drawSpriteCenteredX(GL10 gl, Texture tex, float x, float y) {
        tex.bind(gl, 33071);
        tex.draw(gl, (x - (((float) tex.textureWidth) / 2.0f)) * scaleX, y * scaleY, ((float) tex.textureWidth) * scaleX, ((float) tex.textureHeight) * scaleY, 0.0f);
    }

    void drawSpriteSized(GL10 gl, Texture tex, float x, float y, float width, float height) {
        tex.bind(gl, 33071);
        float mx = scaleX;
        float my = scaleY;
        tex.draw(gl, x * mx, y * my, width * mx, height * my, 0.0f);
    }

    void drawSpriteCenteredAlpha(GL10 gl, Texture tex, float x, float y, float width, float height, float alpha) {
        tex.bind(gl, 33071);
        float mx = scaleX;
        // alpha scales the size around x, y rather than the opacity.
        float newWidth = (width * mx) * alpha;
        float my = scaleY;
        tex.draw(gl, (x * mx) - (newWidth / 2.0f), (y * my) - (((height * my) * alpha) / 2.0f), newWidth, ((height * my) * alpha), 0.0f);
    }

    void drawSpriteSizedAlpha(GL10 gl, Texture tex, float x, float y, float width, float height, float alpha) {
        tex.bind(gl, 33071);
        float mx = scaleX;
        float my = scaleY;
        tex.draw(gl, x * mx, y * my, width * mx, height * my, alpha);
    }

    void drawSpriteOffsetY(GL10 gl, Texture tex, float x, float y, float width, float height) {
        tex.bind(gl, 33071);
        float newWidth = width * scaleX;
        // x and y are the centre. Height is multiplied by scaleX, not scaleY, so a square sprite
        // stays square whatever the aspect ratio.
        tex.draw(gl, (x - (width / 2.0f)) * scaleX, (y * scaleY) - ((height * scaleX) / 2.0f), newWidth, height * scaleX, 0.0f);
    }

    void drawSpriteOffsetYAlpha(GL10 gl, Texture tex, float x, float y, float width, float height, float alpha) {
        tex.bind(gl, 33071);
        // As in drawSpriteCenteredAlpha, alpha scales the size around the centre, and height uses
        // scaleX.
        float newWidth = (width * scaleX) * alpha;
        tex.draw(gl, (x * scaleX) - (newWidth / 2.0f), (y * scaleY) - (((height * scaleX) * alpha) / 2.0f), newWidth, ((height * scaleX) * alpha), 0.0f);
    }

    /**
     * Here alpha scales the size, not the opacity. The width-by-height box shrinks about its own
     * centre, and x, y stay its full-size top-left corner. With width 100 and alpha 0.92 the
     * sprite is drawn 92 wide, 4 units right of x. Nothing is multiplied by scaleX or scaleY, so
     * coordinates reach tex.draw exactly as passed.
     */
    void drawSpriteFadeCentered(GL10 gl, Texture tex, float x, float y, float width, float height, float alpha) {
        tex.bind(gl, 33071);
        tex.draw(gl, ((width * (1.0f - alpha)) / 2.0f) + x, y + ((height * (1.0f - alpha)) / 2.0f), width * alpha, height * alpha, 0.0f);
    }
}
