package com.bravodor.mypianophone;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLSurfaceView;

import com.drasatia.piano.PayHelper;
import com.drasatia.piano.R;
import com.drasatia.piano.SongCatalog;
import com.drasatia.piano.Texture;
import javax.microedition.khronos.opengles.GL10;

/**
 * A GLSurfaceView that draws the piano screen and HUD from sprites cut out of a single atlas. It
 * also keeps the song catalog, the saved recordings and the star data.
 */
public class MainStage extends GLSurfaceView {
    class EffectState {
        float startX;
        float endX;
        float y;
        float alpha;
        float size;
    }

    class NoteSlot {
        int id;
        int phase;
        int lane;
        int channel;
        int chordNote;
        float scrollX;
        float accuracy;
    }

    class RippleEffect {
        boolean pressed;
        int count;
        float touchX;
        float touchY;
    }

    class NoteEvent {
        int index;
        float fade;
    }

    static final int MODE_FIVE = 5;
    static final int MODE_ONE = 1;
    static final int COLUMNS = 2;
    static final int MODE_SCORE = 7;
    static final int[] BLACK_KEY_INDEX;
    static final int[] BLACK_KEY_MASK;
    static final int[] NEON_COLORS;
    static final int[] STAR_MID_COLORS;
    String[] songTitles;
    String[] songNamesLower;
    String[] filteredSongs;
    float alpha = 1.0f;
    Texture[] keyHighlights = new Texture[2];
    Texture keyBase = new Texture();
    Texture keyShadow = new Texture();
    Texture keyRim = new Texture();
    Texture[] keyFrames = new Texture[6];
    Texture[] backgroundTiles = new Texture[9];
    Texture backgroundSprite = new Texture();
    Texture albumCover = new Texture();
    Texture cursorSprite = new Texture();
    Texture backSprite = new Texture();
    Texture backgroundSprite2 = new Texture();
    Texture buttonGlow = new Texture();
    Texture logoSprite = new Texture();
    Texture menuGlow = new Texture();
    Texture[] keySprites = new Texture[4];
    Texture[] fingerSprites = new Texture[15];
    Texture[] difficultyLabelsA = new Texture[7];
    Texture[] octaveSprites = new Texture[7];
    Texture[] difficultyLabelsC = new Texture[7];
    Texture[] centerSprites = new Texture[7];
    Texture[] modeIcons = new Texture[3];
    Texture resultPanelBig = new Texture();
    Texture resultPanelSmall = new Texture();
    Texture barGlow = new Texture();
    Texture[] menuButtons = new Texture[5];
    Texture infoPanel = new Texture();
    Texture leftArrowSprite = new Texture();
    Texture panelSprite = new Texture();
    Texture nextIcon = new Texture();
    Texture avatarSprite = new Texture();
    Texture panelBack = new Texture();
    Texture[] arrowSprites = new Texture[2];
    Texture[] cursorSprites = new Texture[3];
    Texture[] bottomButtons = new Texture[5];
    Texture hintIcon = new Texture();
    Texture barSprite = new Texture();
    Texture dotSprite = new Texture();
    Texture barSprite2 = new Texture();
    Texture flashSprite = new Texture();
    Texture flashGlow = new Texture();
    Texture[] arrowIcons = new Texture[2];
    Texture[] arrowButtons = new Texture[2];
    Texture comboSprite = new Texture();
    Texture[] digitSprites = new Texture[10];
    Texture[] letterSprites = new Texture[9];
    Texture difficultyBadge2 = new Texture();
    Texture difficultyBadge0 = new Texture();
    Texture difficultyBadge8 = new Texture();
    Texture difficultyBadge3 = new Texture();
    Texture difficultyBadge1 = new Texture();
    Texture coinSprite = new Texture();
    Texture coinGlow = new Texture();
    Texture difficultyBadge6 = new Texture();
    Texture difficultyBadge7 = new Texture();
    Texture boltSprite = new Texture();
    Texture boltGlow = new Texture();
    Texture checkSprite = new Texture();
    Texture crossSprite = new Texture();
    int colorCycle = 0;
    int gameState = 0;
    boolean hasSong = false;
    int[] keyStates = new int[93];
    int selectedSong = 0;
    int scrollOffset = 0;
    NoteSlot[] noteSlots = new NoteSlot[10];
    Bitmap rhythmBitmap = Bitmap.createBitmap(460, 45, Bitmap.Config.ARGB_8888);
    boolean canRestart = true;
    int songCount = 0;
    int[][] songData = new int[SongCatalog.trackNames.length][];
    int[] eventTimes = new int[1000];
    int eventCount = 0;
    int[] keyStates2 = new int[SongCatalog.titles.length + SongCatalog.trackNames.length];
    int[] keyRefs = new int[SongCatalog.titles.length + SongCatalog.trackNames.length];
    EffectState[] activeNotes = new EffectState[32];
    EffectState[] effectsB = new EffectState[32];
    RippleEffect[] rippleEffects;
    NoteEvent[] candidates;

    void drawHud(GL10 gl, float y) {
        drawSprite(gl, boltSprite, 421.0f, y - 12.0f);
        if (PayHelper.isPaid()) {
            // Drawn at a fixed y of 10, not relative to the HUD offset y.
            drawSprite(gl, boltGlow, 365.0f, 10.0f);
        }
        if (hasSong) drawSprite(gl, comboSprite, 1227.0f, y + 22.0f); else
        drawSprite(gl, nextIcon, 1232.0f, y + 20.0f);
        // States 0 to 2 apply the fading alpha to at most one of the two buttons. Any other state
        // draws neither.
        switch (gameState) {
            case 0:
                drawSpriteCenteredScaled(gl, menuGlow, 1113.0f, y + 37.0f, 31.0f, 39.0f, 1.0f);
                drawSpriteCenteredScaled(gl, backSprite, 1163.0f, y + 37.0f, 39.0f, 35.0f, 1.0f);
                break;
            case 1:
                drawSpriteCenteredScaled(gl, menuGlow, 1113.0f, y + 37.0f, 31.0f, 39.0f, alpha);
                drawSpriteCenteredScaled(gl, backSprite, 1163.0f, y + 37.0f, 39.0f, 35.0f, 1.0f);
                break;
            case 2:
                drawSpriteCenteredScaled(gl, menuGlow, 1113.0f, y + 37.0f, 31.0f, 39.0f, 1.0f);
                drawSpriteCenteredScaled(gl, backSprite, 1163.0f, y + 37.0f, 39.0f, 35.0f, alpha);
                break;
        }
        int selected = selectedSong;
        if (hasSong) // song loaded
        {
            // canRestart works as a dirty flag, so the title is rendered into the bitmap once and
            // not every frame. Setting it true forces a redraw.
            if (canRestart) // title bitmap needs to be redrawn
            {
                canRestart = false;
                rhythmBitmap.eraseColor(0); // clear
                String title;
                if (selected < SongCatalog.titles.length) {
                    title = SongCatalog.titles[selected];
                } else {
                    title = SongCatalog.trackNames[selected - SongCatalog.titles.length];
                }
                // cut the title before a '(' or '-' part
                int idx = title.indexOf(40);
                // Cuts one character before the bracket as well, which drops the space before it.
                // For example, "Song (Remix)" has '(' at 5 and becomes "Song". idx > 0 keeps a
                // title that starts with the character whole.
                if (idx > 0) title = title.substring(0, idx - 1);
                idx = title.indexOf(45);
                if (idx > 0) title = title.substring(0, idx - 1);
                // Titles longer than 28 characters are cut to 28 plus "...", 31 characters in all.
                if (title.length() > 28) title = title.substring(0, 28) + "...";
                // x 230 is half the 460-pixel width of rhythmBitmap, so centered text sits in the
                // middle of the strip.
                drawText(rhythmBitmap, title, Paint.Align.CENTER, 32, Color.rgb(120, 120, 120), 230f, 34f);
            }
            // Precondition: for a recording, songData for the selected index must be loaded,
            // because getSongNoteCount reads its length. An empty recording would ask for position
            // -1.
            int scoreMax = getSongValue(selected, getSongNoteCount(selected) - 1);
            if (scoreMax != 0) {
                // Float arithmetic, so a large scrollOffset times 548 cannot overflow an int. The
                // bar reaches its full 548 pixels when scrollOffset equals the song's last value.
                // For example, 50 of 200 gives 137.
                float barW = (scrollOffset * 548f) / scoreMax;
                drawSpriteSized(gl, keyFrames[2], 518.0f, y + 10.0f, barW, 55.0f);
            }
            drawBitmap(gl, rhythmBitmap, 562.0f, y + 15.0f);
        } else {
            // colorCycle 0 to 8 picks one label sprite at the same right-aligned spot. Any other
            // value draws no label.
            switch (colorCycle) {
                case 0:
                    drawSpriteRightAligned(gl, difficultyBadge0, 792.0f, y + 24.0f);
                    break;
                case 1:
                    drawSpriteRightAligned(gl, difficultyBadge1, 792.0f, y + 24.0f);
                    break;
                case 2:
                    drawSpriteRightAligned(gl, difficultyBadge2, 792.0f, y + 24.0f);
                    break;
                case 3:
                    drawSpriteRightAligned(gl, difficultyBadge3, 792.0f, y + 24.0f);
                    break;
                case 4:
                    drawSpriteRightAligned(gl, coinSprite, 792.0f, y + 24.0f);
                    break;
                case 5:
                    drawSpriteRightAligned(gl, coinGlow, 792.0f, y + 24.0f);
                    break;
                case 6:
                    drawSpriteRightAligned(gl, difficultyBadge6, 792.0f, y + 24.0f);
                    break;
                case 7:
                    drawSpriteRightAligned(gl, difficultyBadge7, 792.0f, y + 24.0f);
                    break;
                case 8:
                    drawSpriteRightAligned(gl, difficultyBadge8, 792.0f, y + 24.0f);
                    break;
            }
        }
        drawSprite(gl, hintIcon, 1023.0f, y + 26.0f);
    }

    int getSongValue(int songIdx, int pos) // fetch songIdx value at position pos
    {
        // Indices below titles.length are built-in songs. Indices at or above it are recordings in
        // songData, offset by titles.length.
        return (songIdx < SongCatalog.titles.length) ? getSongData(songIdx, pos) : songData[songIdx - SongCatalog.titles.length][pos];
    }

    /**
     * Exact, case-sensitive match on built-in titles only, drum lessons included. Recordings are
     * not searched, and the first match wins.
     */
    int findSongIndex(String name) // find index of song by name, if not found returns -1
    {
        for (int i = 0; i < SongCatalog.titles.length; i++) {
            if (name.equals(SongCatalog.titles[i])) {
                return i;
            }
        }
        return -1;
    }

    int getSongNoteCount(int songIdx) {
        return (songIdx < SongCatalog.titles.length) ? getSongLength(songIdx) : this.songData[songIdx - SongCatalog.titles.length].length;
    }

    int getSongRating(int songIdx) {
        if (songIdx < SongCatalog.titles.length) {
            return getSongStar(songIdx);
        }
        songIdx -= SongCatalog.titles.length;
        int numMax = 0;
        if (songIdx >= 0 && songIdx < SongCatalog.trackNames.length) {
            if (this.songData[songIdx] == null) {
                return -1;
            }
            int songNoteCount = this.songData[songIdx].length;
            int i = 1;
            // count runs of equal values in the odd positions
            while (i < songNoteCount / 2) {
                numMax++;
                int test = this.songData[songIdx][(i * 2) + 1];
                while (i < songNoteCount / 2 && test == this.songData[songIdx][(i * 2) + 1]) {
                    i++;
                }
            }
        }
        // An index beyond the recordings also falls through with numMax 0 and rates 1. Only a
        // recording that was never loaded gives -1.
        return (numMax / 100) + 1;
    }

    void layoutSprites() {
        // All regions below are pixel rectangles (x, y, width, height) in the one atlas. This must
        // run only after loadSongs has created every array element, or the calls hit null slots.
        boltSprite.uploadRegion(412, 0, 871, 99);
        boltGlow.uploadRegion(1291, 81, 60, 56);
        checkSprite.uploadRegion(1291, 171, 52, 30);
        crossSprite.uploadRegion(1346, 171, 52, 30);
        difficultyBadge0.uploadRegion(412, 99, 237, 26);
        difficultyBadge1.uploadRegion(412, 125, 216, 26);
        difficultyBadge2.uploadRegion(412, 151, 245, 26);
        difficultyBadge3.uploadRegion(412, 177, 224, 26);
        coinSprite.uploadRegion(412, 203, 97, 33);
        coinGlow.uploadRegion(412, 236, 132, 33);
        difficultyBadge6.uploadRegion(412, 269, 86, 26);
        difficultyBadge7.uploadRegion(412, 295, 169, 33);
        difficultyBadge8.uploadRegion(412, 328, 84, 26);
        hintIcon.uploadRegion(649, 99, 31, 23);
        menuGlow.uploadRegion(680, 99, 31, 39);
        backSprite.uploadRegion(711, 99, 39, 35);
        nextIcon.uploadRegion(750, 99, 25, 35);
        comboSprite.uploadRegion(775, 99, 31, 31);
        arrowSprites[0].uploadRegion(256, 458, 1118, 97);
        arrowSprites[1].uploadRegion(256, 555, 1118, 97);
        // Each key frame is a single pixel, stretched when drawn to fill an area with a flat
        // color. keyFrames[2] becomes the progress bar in drawHud.
        for (int i = 0; i < 6; i++) {
            keyFrames[i].uploadRegion(i + 412, 354, 1, 1);
        }
        for (int i = 0; i < 2; i++) {
            keySprites[i].uploadRegion(i * 128, 0, 128, 720);
            keySprites[i + 2].uploadRegion((i * 78) + 256, 0, 78, 458);
        }
        backgroundTiles[0].uploadRegion(0, 720, 310, 310);
        backgroundTiles[1].uploadRegion(310, 652, 386, 386);
        backgroundTiles[2].uploadRegion(1374, 458, 267, 267);
        backgroundTiles[3].uploadRegion(0, 1422, 480, 480);
        backgroundTiles[4].uploadRegion(480, 1453, 344, 344);
        backgroundTiles[5].uploadRegion(1006, 652, 274, 274);
        backgroundTiles[6].uploadRegion(696, 652, 310, 310);
        backgroundTiles[7].uploadRegion(386, 1038, 415, 415);
        backgroundTiles[8].uploadRegion(0, 1030, 386, 386);
        // One pixel wide and 720 high, stretched across the screen.
        backgroundSprite.uploadRegion(824, 996, 1, 720);
        backgroundSprite2.uploadRegion(856, 996, 1280, 720);
        buttonGlow.uploadRegion(1896, 135, 240, 128);
        logoSprite.uploadRegion(1866, 0, 270, 135);
        for (int i = 0; i < 7; i++) {
            octaveSprites[i].uploadRegion((i * 60) + 636, 257, 60, 36);
        }
        difficultyLabelsA[0].uploadRegion(778, 138, 8, 20);
        difficultyLabelsA[1].uploadRegion(786, 138, 15, 20);
        difficultyLabelsA[2].uploadRegion(801, 138, 14, 20);
        difficultyLabelsA[3].uploadRegion(815, 138, 14, 20);
        difficultyLabelsA[4].uploadRegion(829, 138, 14, 20);
        difficultyLabelsA[5].uploadRegion(843, 138, 14, 20);
        difficultyLabelsA[6].uploadRegion(857, 138, 14, 20);
        difficultyLabelsC[0].uploadRegion(692, 138, 19, 20);
        difficultyLabelsC[1].uploadRegion(711, 138, 18, 20);
        difficultyLabelsC[2].uploadRegion(729, 138, 16, 20);
        difficultyLabelsC[3].uploadRegion(745, 138, 14, 20);
        difficultyLabelsC[4].uploadRegion(759, 138, 19, 20);
        difficultyLabelsC[5].uploadRegion(657, 138, 19, 20);
        difficultyLabelsC[6].uploadRegion(676, 138, 16, 20);
        centerSprites[0].uploadRegion(871, 138, 33, 20);
        centerSprites[1].uploadRegion(904, 138, 33, 20);
        centerSprites[2].uploadRegion(937, 138, 26, 20);
        centerSprites[3].uploadRegion(963, 138, 30, 20);
        centerSprites[4].uploadRegion(993, 138, 38, 20);
        centerSprites[5].uploadRegion(1031, 138, 28, 20);
        centerSprites[6].uploadRegion(1059, 138, 23, 20);
        for (int i = 0; i < 7; i++) {
            // fingerSprites index is column * 2 + row: 7 columns 70 pixels apart and 2 rows 36
            // pixels apart. Index 14 is set separately below.
            for (int j = 0; j < 2; j++) {
                fingerSprites[(i * 2) + j].uploadRegion((i * 70) + 636, (j * 36) + 185, 70, 36);
            }
        }
        fingerSprites[14].uploadRegion(1056, 257, 70, 36);
        albumCover.uploadRegion(1126, 136, 157, 157);
        cursorSprite.uploadRegion(823, 996, 1, 360);
        barSprite.uploadRegion(581, 319, 1280, 139);
        dotSprite.uploadRegion(531, 352, 1, 3);
        barSprite2.uploadRegion(532, 352, 4, 1);
        flashSprite.uploadRegion(536, 352, 30, 21);
        flashGlow.uploadRegion(566, 352, 15, 31);
        resultPanelBig.uploadRegion(984, 1716, 1152, 570);
        resultPanelSmall.uploadRegion(984, 2286, 1152, 572);
        infoPanel.uploadRegion(1296, 736, 840, 260);
        panelSprite.uploadRegion(480, 1842, 250, 60);
        leftArrowSprite.uploadRegion(730, 1842, 250, 60);
        menuButtons[0].uploadRegion(1518, 248, 340, 62);
        // Buttons 1 to 4 are stacked 62 pixels apart in one column. Button 0 is wider and lies
        // elsewhere.
        for (int i = 1; i < 5; i++) {
            menuButtons[i].uploadRegion(1608, (i - 1) * 62, 190, 62);
        }
        barGlow.uploadRegion(1565, 205, 43, 43);
        digitSprites[0].uploadRegion(806, 99, 16, 23);
        digitSprites[1].uploadRegion(822, 99, 9, 23);
        digitSprites[2].uploadRegion(831, 99, 16, 23);
        digitSprites[3].uploadRegion(847, 99, 16, 23);
        digitSprites[4].uploadRegion(863, 99, 16, 23);
        digitSprites[5].uploadRegion(879, 99, 16, 23);
        digitSprites[6].uploadRegion(895, 99, 16, 23);
        digitSprites[7].uploadRegion(911, 99, 16, 23);
        digitSprites[8].uploadRegion(927, 99, 16, 23);
        digitSprites[9].uploadRegion(943, 99, 16, 23);
        letterSprites[0].uploadRegion(959, 99, 23, 23);
        letterSprites[1].uploadRegion(982, 99, 18, 23);
        letterSprites[2].uploadRegion(1000, 99, 21, 23);
        letterSprites[3].uploadRegion(1021, 99, 20, 23);
        letterSprites[4].uploadRegion(1041, 99, 18, 23);
        letterSprites[5].uploadRegion(1059, 99, 17, 23);
        letterSprites[6].uploadRegion(1076, 99, 22, 23);
        letterSprites[7].uploadRegion(1124, 99, 23, 23);
        letterSprites[8].uploadRegion(1098, 99, 49, 23);
        arrowIcons[0].uploadRegion(1529, 200, 18, 17);
        arrowIcons[1].uploadRegion(1547, 200, 18, 17);
        arrowButtons[0].uploadRegion(1488, 142, 60, 58);
        arrowButtons[1].uploadRegion(1548, 142, 60, 58);
        keyHighlights[0].uploadRegion(1418, 0, 95, 95);
        keyHighlights[1].uploadRegion(1513, 0, 95, 95);
        keyBase.uploadRegion(431, 383, 75, 75);
        keyShadow.uploadRegion(506, 383, 75, 75);
        keyRim.uploadRegion(581, 293, 937, 26);
        avatarSprite.uploadRegion(1283, 0, 135, 77);
        panelBack.uploadRegion(1546, 229, 19, 19);
        for (int i = 0; i < 3; i++) {
            modeIcons[i].uploadRegion((i * 78) + 1283, 200, 78, 93);
            cursorSprites[i].uploadRegion(0, (i * 300) + 1902, 984, 300);
        }
        bottomButtons[0].uploadRegion(0, 2814, 84, 44);
        bottomButtons[1].uploadRegion(84, 2802, 84, 56);
        bottomButtons[2].uploadRegion(168, 2802, 118, 56);
        bottomButtons[3].uploadRegion(286, 2802, 134, 56);
        bottomButtons[4].uploadRegion(420, 2802, 484, 56);
    }

    void loadSongs() {
        // The drum lessons are the last entries of SongCatalog.titles, so copying the first
        // length-minus-lessons titles leaves them out of the browsable list.
        songTitles = new String[SongCatalog.titles.length - SongCatalog.drumLessons.length];
        for (int i = 0; i < songTitles.length; i++) {
            songTitles[i] = SongCatalog.titles[i];
        }
        // An exchange sort on String.compareTo, so the order is case-sensitive and goes by UTF-16
        // code units. It is quadratic in the number of titles.
        for (int i = 0; i < songTitles.length - 1; i++) {
            for (int j = i + 1; j < songTitles.length; j++) {
                if (songTitles[i].compareTo(songTitles[j]) > 0) {
                    String temp = songTitles[i];
                    songTitles[i] = songTitles[j];
                    songTitles[j] = temp;
                }
            }
        }
        // songNamesLower and filteredSongs are filled from the sorted songTitles, so index i
        // matches in all three arrays.
        songNamesLower = new String[SongCatalog.titles.length - SongCatalog.drumLessons.length];
        filteredSongs = new String[SongCatalog.titles.length - SongCatalog.drumLessons.length];
        for (int i = 0; i < songTitles.length; i++) {
            songNamesLower[i] = removeDiacritics(songTitles[i]).toLowerCase();
            filteredSongs[i] = songTitles[i];
        }
        songCount = songTitles.length;
        // id -9999 marks a note slot as unused.
        for (int i = 0; i < 10; i++) {
            noteSlots[i] = new NoteSlot();
            noteSlots[i].id = -9999;
        }
        // The atlas bitmap is loaded before the Texture objects are created. The array slots stay
        // null until the loops below fill them.
        Texture.loadBitmap(R.drawable.imgs, getContext());   // images
        for (int i = 0; i < 2; i++) {
            arrowSprites[i] = new Texture();
        }
        for (int i = 0; i < 6; i++) {
            keyFrames[i] = new Texture();
        }
        for (int i = 0; i < 4; i++) {
            keySprites[i] = new Texture();
        }
        for (int i = 0; i < 7; i++) {
            octaveSprites[i] = new Texture();
            difficultyLabelsA[i] = new Texture();
        }
        for (int i = 0; i < 7; i++) {
            difficultyLabelsC[i] = new Texture();
            centerSprites[i] = new Texture();
        }
        for (int i = 0; i < 15; i++) {
            fingerSprites[i] = new Texture();
        }
        for (int i = 0; i < 9; i++) {
            backgroundTiles[i] = new Texture();
        }
        for (int i = 0; i < 5; i++) {
            menuButtons[i] = new Texture();
        }
        for (int i = 0; i < 10; i++) {
            digitSprites[i] = new Texture();
        }
        for (int i = 0; i < 9; i++) {
            letterSprites[i] = new Texture();
        }
        for (int i = 0; i < 2; i++) {
            arrowIcons[i] = new Texture();
            arrowButtons[i] = new Texture();
            keyHighlights[i] = new Texture();
        }
        for (int i = 0; i < 3; i++) {
            modeIcons[i] = new Texture();
            cursorSprites[i] = new Texture();
        }
        for (int i = 0; i < 5; i++) {
            bottomButtons[i] = new Texture();
        }
        // Each "Track<i>" preference holds space-separated integers. An empty value leaves
        // songData[i] null, which getSongRating reports as -1.
        for (int i = 0; i < SongCatalog.trackNames.length; i++) {   // load saved recordings
            songData[i] = null;
            String prefVal = getPref(String.format("Track%d", Integer.valueOf(i)));
            if (prefVal.length() > 0) {
                eventCount = 0;
                int j = 0;
                // space-separated numbers, ended by the first empty token
                while (true) {
                    while (j < prefVal.length() && prefVal.charAt(j) == ' ') {
                        j++;
                    }
                    String arg = "";
                    while (j < prefVal.length() && prefVal.charAt(j) != ' ') {
                        arg = arg + prefVal.charAt(j);
                        j++;
                    }
                    if (arg.length() > 0) {
                        // One track can hold at most 1000 numbers, the size of eventTimes. Every
                        // token must parse as an int.
                        eventTimes[eventCount] = Integer.parseInt(arg);
                        eventCount++;
                    }
                    if (arg.length() == 0) {
                        // The values are copied into an array sized exactly to the count, so the
                        // length of songData[i] is its number of values.
                        songData[i] = new int[eventCount];
                        for (int j2 = 0; j2 < eventCount; j2++) {
                            this.songData[i][j2] = eventTimes[j2];
                        }
                        break;
                    }
                }
            }
        }
        // -1 in keyStates2 means no rating has been computed. 0 in keyRefs is the default when no
        // star preference covers an index.
        for (int i = 0; i < SongCatalog.titles.length + SongCatalog.trackNames.length; i++) {
            keyStates2[i] = -1;
            keyRefs[i] = 0;
        }
        // Stars for regular titles fill keyRefs from index 0 in the order they appear in the
        // preference.
        String prefVal = getPref("YellowStar");
        int pos = 0;
        int index = 0;
        while (true) {
            while (pos < prefVal.length() && prefVal.charAt(pos) == ' ') {
                pos++;
            }
            String arg = "";
            while (pos < prefVal.length() && prefVal.charAt(pos) != ' ') {
                arg = arg + prefVal.charAt(pos);
                pos++;
            }
            if (arg.length() > 0) {
                keyRefs[index] = Integer.parseInt(arg);
                if (index >= this.keyStates2.length)
                    break;
                index++;
            }
            if (arg.length() == 0) {
                break;
            }
        }
        prefVal = getPref("YellowStarDrum");
        // Drum-lesson stars are stored from the first drum-lesson index, right after the regular
        // titles. Because this list is read after "YellowStar", it overwrites any entries that ran
        // into this range.
        index = SongCatalog.titles.length - SongCatalog.drumLessons.length;
        pos = 0;
        while (true) {
            while (pos < prefVal.length() && prefVal.charAt(pos) == ' ') {
                pos++;
            }
            String arg = "";
            while (pos < prefVal.length() && prefVal.charAt(pos) != ' ') {
                arg = arg + prefVal.charAt(pos);
                pos++;
            }
            if (arg.length() > 0) {
                keyRefs[index] = Integer.parseInt(arg);
                if (index >= this.keyStates2.length)
                    break;
                index++;
            }
            if (arg.length() == 0) {
                break;
            }
        }
        prefVal = getPref("YellowStarRecording");
        // Recording stars start at titles.length, after every built-in title, which is the same
        // offset that getSongValue and getSongNoteCount subtract.
        index = SongCatalog.titles.length;
        pos = 0;
        while (true) {
            while (pos < prefVal.length() && prefVal.charAt(pos) == ' ') {
                pos++;
            }
            String arg = "";
            while (pos < prefVal.length() && prefVal.charAt(pos) != ' ') {
                arg = arg + prefVal.charAt(pos);
                pos++;
            }
            if (arg.length() > 0) {
                keyRefs[index] = Integer.parseInt(arg);
                if (index >= this.keyStates2.length)
                    break;
                index++;
            }
            if (arg.length() == 0) {
                break;
            }
        }
        // Clears all 93 entries of keyStates.
        for (int i = 0; i <= 92; i++) {
            this.keyStates[i] = 0;
        }
        // rippleEffects and candidates must each have at least 32 slots by this point, because
        // they are filled here without being allocated.
        for (int i = 0; i < 32; i++) {
            this.rippleEffects[i] = new RippleEffect();
        }
        for (int i = 0; i < 32; i++) {
            this.candidates[i] = new NoteEvent();
        }
        for (int i = 0; i < 32; i++) {
            this.activeNotes[i] = new EffectState();
            this.effectsB[i] = new EffectState();
        }
        AssetManager mgr = getResources().getAssets();
        loadAsset(mgr, "n1.mpp", 0);
        loadAsset(mgr, "n2.mpp", 1);
        loadAsset(mgr, "n3.mpp", 2);
        loadAsset(mgr, "n4.mpp", 3);
        loadAsset(mgr, "n5.mpp", 4);
        loadAsset(mgr, "n6.mpp", 5);
        loadAsset(mgr, "n7.mpp", 6);
        loadAsset(mgr, "n8.mpp", 7);
        loadAsset(mgr, "nd.mpp", 8);
        loadSong(mgr, "s.mpp");
        // Audio starts only after all nine note sample sets and the song file have been loaded.
        startAudio();
        clearPlayed();
        applyVibration();
        // Only the rating for song 2, the initial selection, is computed here. Every other
        // keyStates2 entry stays -1.
        selectedSong = 2;
        keyStates2[2] = getSongRating(2);
    }

}
