package com.pritavex.qnpianophone;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLSurfaceView;

import com.drasatia.piano.PayHelper;
import com.drasatia.piano.SongCatalog;
import com.drasatia.piano.Texture;
import javax.microedition.khronos.opengles.GL10;

public class MainStage extends GLSurfaceView {
    static final int MODE_AUTO = 1;
    static final int MODE_BASS = 2;
    static final int MODE_FULL = 5;
    static final int MODE_EXIT = 7;

    static final int[] KEY_OFFSETS_A;
    static final int[] KEY_OFFSETS_B;
    static final int[] KEY_OFFSETS_C;
    static final int[] KEY_OFFSETS_D;

    class NoteSlot {
        int noteTime;
        int endTick;
        int judge;
        int combo;
        int channel;
        float hitScale;
        float hitAlpha;
    }

    class ChordSlot {
        boolean active;
        int index;
        float position;
        float label;
    }

    class Glow {
        int key;
        float offset;
    }

    class Particle {
        float scale;
        float angle;
        float alpha;
        float elapsed;
        float alpha2;
    }

    float alpha = 1f;

    Texture iconPlay = new Texture();
    Texture iconPause = new Texture();

    Texture deleteIcon = new Texture();

    Texture lockIconOff = new Texture();
    Texture lockIconOn = new Texture();

    Texture vibrateIcon = new Texture();

    Texture titleBar = new Texture();

    Texture clockIcon = new Texture();

    Texture muteIcon = new Texture();
    Texture playIcon = new Texture();

    Texture jacketCover = new Texture();

    Texture modeIcon0 = new Texture();
    Texture modeIcon1 = new Texture();
    Texture modeIcon2 = new Texture();
    Texture modeIcon3 = new Texture();
    Texture modeIcon4 = new Texture();
    Texture modeIcon5 = new Texture();
    Texture modeIcon6 = new Texture();
    Texture modeIcon7 = new Texture();
    Texture modeIcon8 = new Texture();

    Texture[] frameBorders = new Texture[3];
    Texture[] frameTiles = new Texture[3];

    Texture gridSprite = new Texture();
    Texture lowerBand = new Texture();
    Texture banner = new Texture();
    Texture logo = new Texture();

    Texture[] barSprites = new Texture[6];
    Texture[] keyBackgrounds = new Texture[4];
    Texture[] digitSprites = new Texture[9];

    Texture[] keyLitSprites = new Texture[2];

    Texture glowSprite = new Texture();

    Texture[] keyNumberSpritesAlt = new Texture[7];
    Texture[] keyNumberSprites = new Texture[7];
    Texture[] measureSprites = new Texture[7];
    Texture[] accidentalSprites = new Texture[7];
    Texture[] digitGlyphs = new Texture[15];

    Texture bottomPanel = new Texture();
    Texture bottomPanelShadow = new Texture();
    Texture closeButton = new Texture();
    Texture[] difficultyButtons = new Texture[5];
    Texture buttonBar = new Texture();
    Texture dialogOkSprite = new Texture();
    Texture dialogCancelSprite = new Texture();

    Texture lineSprite = new Texture();
    Texture connectorSprite = new Texture();
    Texture noteIcon = new Texture();
    Texture dotIcon = new Texture();

    Texture favoriteIcon = new Texture();

    Texture headerPanel = new Texture();

    Texture coinIcon = new Texture();
    Texture footerSprite = new Texture();

    Texture[] handSprites = new Texture[2];
    Texture[] digitSprites2 = new Texture[10];
    Texture[] noteSprites = new Texture[9];

    Texture[] clefSprites = new Texture[2];
    Texture[] markerSprites = new Texture[5];

    Texture[] arrowButtons = new Texture[2];

    Texture barSprite = new Texture();

    int cycleIndex = 0;
    int phase = 0;
    boolean editing = false;

    /**
     * 93 entries, all cleared in loadSongs.
     */
    int[] keyStates = new int[93];

    int selectedIndex = 0;
    int playOffset = 0;

    NoteSlot[] touchPoints = new NoteSlot[10];

    Bitmap titleBitmap2 = Bitmap.createBitmap(460, 45, Bitmap.Config.ARGB_8888);

    boolean idle = true;

    String[] categoryNames;
    String[] songKeys;
    String[] filteredTitles;
    int filteredCount = 0;

    /**
     * One note array per recording slot, null where nothing is saved.
     */
    int[][] entryNotes = new int[SongCatalog.trackNames.length][];
    /**
     * Scratch space for parsing saved tracks, holding at most 1000 values.
     */
    int[] noteBuffer = new int[1000];
    int noteCount = 0;

    /**
     * Sized for the combined index space: built-in songs first, followed by recording slots.
     */
    int[] noteCounts = new int[SongCatalog.songTitles.length + SongCatalog.trackNames.length];
    int[] dotCounts = new int[SongCatalog.songTitles.length + SongCatalog.trackNames.length];

    ChordSlot[] noteEvents;
    Glow[] flashRing;

    Particle[] leftFades = new Particle[32];
    Particle[] bursts = new Particle[32];

    /**
     * Draws the top bar at vertical offset y. The title and progress bar show while editing, and
     * the mode icon shows otherwise.
     */
    void drawHud(GL10 gl, float y) {
        drawSprite(gl, titleBar, 421f, y - 12f);
        if (PayHelper.isPaid()) {
            drawSprite(gl, vibrateIcon, 365f, 10f);
        }

        if (editing) {
            drawSprite(gl, favoriteIcon, 1227f, y + 22f);
        } else {
            drawSprite(gl, muteIcon, 1232f, y + 20f);
        }

        // Phase 1 fades only the delete icon with alpha, and phase 2 only the play icon. Any phase
        // outside 0 to 2 draws neither.
        switch (phase) {
            case 1:
                drawSpriteCenteredAlpha(gl, deleteIcon, 1113f, y + 37f, 31f, 39f, alpha);
                drawSpriteCenteredAlpha(gl, playIcon, 1163f, y + 37f, 39f, 35f, 1f);
                break;
            case 2:
                drawSpriteCenteredAlpha(gl, deleteIcon, 1113f, y + 37f, 31f, 39f, 1f);
                drawSpriteCenteredAlpha(gl, playIcon, 1163f, y + 37f, 39f, 35f, alpha);
                break;
            case 0:
                drawSpriteCenteredAlpha(gl, deleteIcon, 1113f, y + 37f, 31f, 39f, 1f);
                drawSpriteCenteredAlpha(gl, playIcon, 1163f, y + 37f, 39f, 35f, 1f);
                break;
        }

        int selected = selectedIndex;
        if (editing) {
            // The title bitmap is rebuilt only while idle is true and is then left as is. Set idle
            // back to true to make it redraw.
            if (idle) {
                idle = false;
                // Clears to fully transparent so the previous title does not show through.
                titleBitmap2.eraseColor(0);
                String name = selected < SongCatalog.songTitles.length ? SongCatalog.songTitles[selected] : SongCatalog.trackNames[selected - SongCatalog.songTitles.length];

                // cut the title before " (" and " -"
                int paren = name.indexOf('(');
                if (paren > 0) {
                    // Cuts one extra character as well, the space before the paren, so "Song
                    // (Live)" becomes "Song". A paren at index 0 is left alone.
                    name = name.substring(0, paren - 1);
                }

                int dash = name.indexOf('-');
                if (dash > 0) {
                    name = name.substring(0, dash - 1);
                }

                // Keeps at most 28 characters plus "...", 31 in all.
                if (name.length() > 28) {
                    name = name.substring(0, 28) + "...";
                }

                // An x of 230 is half the 460-pixel bitmap width, so the centered text sits in the
                // middle.
                drawLabel(titleBitmap2, name, Paint.Align.CENTER, 32, Color.rgb(120, 120, 120), 230f, 34f);
            }

            // The last value in the note data is taken as the song's total. With playOffset at
            // half of it, the bar is 548 / 2 = 274 px wide.
            int total = noteAt(selected, songNoteCount(selected) - 1);
            // A zero total would make the float width infinite or NaN, so the bar is skipped.
            if (total != 0) {
                drawSpriteSized(gl, barSprites[2], 518f, y + 10f, playOffset * 548f / total, 55f);
            }
            drawBitmap(gl, titleBitmap2, 562f, y + 15f);
        } else {
            // cycleIndex 0 to 8 picks one mode icon, and any other value draws none.
            switch (cycleIndex) {
                case 3:
                    drawSpriteCenteredX(gl, modeIcon3, 792f, y + 24f);
                    break;
                case 2:
                    drawSpriteCenteredX(gl, modeIcon2, 792f, y + 24f);
                    break;
                case 4:
                    drawSpriteCenteredX(gl, modeIcon4, 792f, y + 24f);
                    break;
                case 8:
                    drawSpriteCenteredX(gl, modeIcon8, 792f, y + 24f);
                    break;
                case 5:
                    drawSpriteCenteredX(gl, modeIcon5, 792f, y + 24f);
                    break;
                case 6:
                    drawSpriteCenteredX(gl, modeIcon6, 792f, y + 24f);
                    break;
                case 7:
                    drawSpriteCenteredX(gl, modeIcon7, 792f, y + 24f);
                    break;
                case 1:
                    drawSpriteCenteredX(gl, modeIcon1, 792f, y + 24f);
                    break;
                case 0:
                    drawSpriteCenteredX(gl, modeIcon0, 792f, y + 24f);
                    break;
            }
        }

        drawSprite(gl, clockIcon, 1023f, y + 26f);
    }

    /**
     * The texture array elements are only created in loadSongs, so this must run after it.
     * Otherwise those entries are still null.
     */
    void layoutSprites() {
        titleBar.uploadRegion(412, 0, 871, 99);
        vibrateIcon.uploadRegion(1291, 81, 60, 56);
        lockIconOn.uploadRegion(1291, 171, 52, 30);
        lockIconOff.uploadRegion(1346, 171, 52, 30);

        // Mode icons stack downward from y 99. Each y adds the heights of the icons above it, 26
        // or 33 pixels each.
        modeIcon0.uploadRegion(412, 99, 237, 26);
        modeIcon1.uploadRegion(412, 99 + 26, 216, 26);
        modeIcon2.uploadRegion(412, 99 + 26 * 2, 245, 26);
        modeIcon3.uploadRegion(412, 99 + 26 * 3, 224, 26);
        modeIcon4.uploadRegion(412, 99 + 26 * 4, 97, 33);
        modeIcon5.uploadRegion(412, 99 + 26 * 4 + 33, 132, 33);
        modeIcon6.uploadRegion(412, 99 + 26 * 4 + 33 * 2, 86, 26);
        modeIcon7.uploadRegion(412, 99 + 26 * 5 + 33 * 2, 169, 33);
        modeIcon8.uploadRegion(412, 99 + 26 * 5 + 33 * 3, 84, 26);

        // This row at y 99 runs left to right, each x being the previous x plus its width: 649 +
        // 31 = 680, 680 + 31 = 711, 711 + 39 = 750.
        clockIcon.uploadRegion(649, 99, 31, 23);
        deleteIcon.uploadRegion(649 + 31, 99, 31, 39);
        playIcon.uploadRegion(680 + 31, 99, 39, 35);
        muteIcon.uploadRegion(711 + 39, 99, 25, 35);
        favoriteIcon.uploadRegion(711 + 39 + 25, 99, 31, 31);

        clefSprites[0].uploadRegion(256, 99 + 359, 1118, 97);
        clefSprites[1].uploadRegion(256, 99 + 456, 1118, 97);

        // Six 1x1 swatches side by side that take any size when drawn, as barSprites[2] does for
        // the progress bar.
        for (int i = 0; i < 6; i++) {
            barSprites[i].uploadRegion(412 + i, 99 + 255, 1, 1);
        }
        for (int i = 0; i < 2; i++) {
            keyBackgrounds[i].uploadRegion(128 * i, 0, 128, 720);
            keyBackgrounds[2 + i].uploadRegion(256 + 78 * i, 0, 78, 458);
        }

        digitSprites[0].uploadRegion(0, 720, 310, 310);
        digitSprites[1].uploadRegion(310, 720 - 68, 386, 386);
        digitSprites[2].uploadRegion(1374, 458, 267, 267);
        digitSprites[3].uploadRegion(0, 1422, 480, 480);
        digitSprites[4].uploadRegion(480, 1453, 344, 344);
        digitSprites[5].uploadRegion(1006, 720 - 68, 274, 274);
        digitSprites[6].uploadRegion(720 - 24, 720 - 68, 310, 310);
        digitSprites[7].uploadRegion(386, 1422 - 384, 415, 415);
        digitSprites[8].uploadRegion(0, 1422 - 392, 386, 386);

        // Only one pixel wide, so the drawn width comes entirely from the draw size.
        gridSprite.uploadRegion(720 + 104, 720 + 276, 1, 720);
        lowerBand.uploadRegion(720 + 136, 720 + 276, 1280, 720);
        banner.uploadRegion(720 + 1176, 720 - 585, 240, 128);
        logo.uploadRegion(720 + 1146, 0, 270, 135);

        for (int i = 0; i < 7; i++) {
            measureSprites[i].uploadRegion(720 - 84 + i * 60, 99 + 158, 60, 36);
        }

        accidentalSprites[0].uploadRegion(720 + 58, 720 - 582, 8, 20);
        accidentalSprites[1].uploadRegion(720 + 66, 720 - 582, 15, 20);
        accidentalSprites[2].uploadRegion(720 + 81, 720 - 582, 14, 20);
        accidentalSprites[3].uploadRegion(720 + 95, 720 - 582, 14, 20);
        accidentalSprites[4].uploadRegion(720 + 109, 720 - 582, 14, 20);
        accidentalSprites[5].uploadRegion(720 + 123, 720 - 582, 14, 20);
        accidentalSprites[6].uploadRegion(720 + 137, 720 - 582, 14, 20);

        keyNumberSprites[0].uploadRegion(720 - 28, 720 - 582, 19, 20);
        keyNumberSprites[1].uploadRegion(720 - 9, 720 - 582, 18, 20);
        keyNumberSprites[2].uploadRegion(720 + 9, 720 - 582, 16, 20);
        keyNumberSprites[3].uploadRegion(720 + 25, 720 - 582, 14, 20);
        keyNumberSprites[4].uploadRegion(720 + 39, 720 - 582, 19, 20);
        keyNumberSprites[5].uploadRegion(720 - 63, 720 - 582, 19, 20);
        keyNumberSprites[6].uploadRegion(720 - 44, 720 - 582, 16, 20);

        keyNumberSpritesAlt[0].uploadRegion(720 + 151, 720 - 582, 33, 20);
        keyNumberSpritesAlt[1].uploadRegion(720 + 184, 720 - 582, 33, 20);
        keyNumberSpritesAlt[2].uploadRegion(720 + 217, 720 - 582, 26, 20);
        keyNumberSpritesAlt[3].uploadRegion(720 + 243, 720 - 582, 30, 20);
        keyNumberSpritesAlt[4].uploadRegion(720 + 273, 720 - 582, 38, 20);
        keyNumberSpritesAlt[5].uploadRegion(720 + 311, 720 - 582, 28, 20);
        keyNumberSpritesAlt[6].uploadRegion(720 + 339, 720 - 582, 23, 20);

        // Fourteen glyphs in a 7 by 2 grid of 70x36 cells, indexed column * 2 + row. The fifteenth
        // glyph sits apart.
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 2; j++) {
                digitGlyphs[i * 2 + j].uploadRegion(720 - 84 + i * 70, 99 + 86 + j * 36, 70, 36);
            }
        }

        digitGlyphs[14].uploadRegion(1056, 257, 70, 36);
        jacketCover.uploadRegion(720 + 406, 720 - 584, 157, 157);
        glowSprite.uploadRegion(720 + 103, 720 + 276, 1, 360);

        headerPanel.uploadRegion(720 - 139, 720 - 401, 1280, 139);

        lineSprite.uploadRegion(531, 352, 1, 3);
        connectorSprite.uploadRegion(532, 352, 4, 1);
        dotIcon.uploadRegion(536, 352, 30, 21);
        noteIcon.uploadRegion(566, 352, 15, 31);

        bottomPanel.uploadRegion(720 + 264, 720 + 996, 1152, 570);
        bottomPanelShadow.uploadRegion(720 + 264, 720 + 1566, 1152, 572);

        buttonBar.uploadRegion(720 + 576, 720 + 16, 840, 260);

        dialogCancelSprite.uploadRegion(480, 720 + 1122, 250, 60);
        dialogOkSprite.uploadRegion(510 + 220, 720 + 1122, 250, 60);

        difficultyButtons[0].uploadRegion(1518, 248, 340, 62);
        // Buttons 1 to 4 stack down from y 0 in 62-pixel steps, while button 0 is a wider region
        // elsewhere.
        for (int i = 1; i < 5; i++) {
            difficultyButtons[i].uploadRegion(1608, (i - 1) * 62, 190, 62);
        }

        closeButton.uploadRegion(1565, 205, 43, 43);

        digitSprites2[0].uploadRegion(806, 99, 16, 23);
        // Glyph 1 is only 9 pixels wide, so each later digit d starts at 806 + 25 + 16 * (d - 2).
        // For example, digit 3 starts at 847.
        digitSprites2[1].uploadRegion(806 + 16, 99, 9, 23);
        digitSprites2[2].uploadRegion(806 + 25, 99, 16, 23);
        digitSprites2[3].uploadRegion(806 + 41, 99, 16, 23);
        digitSprites2[4].uploadRegion(806 + 57, 99, 16, 23);
        digitSprites2[5].uploadRegion(806 + 73, 99, 16, 23);
        digitSprites2[6].uploadRegion(806 + 89, 99, 16, 23);
        digitSprites2[7].uploadRegion(806 + 105, 99, 16, 23);
        digitSprites2[8].uploadRegion(806 + 121, 99, 16, 23);
        digitSprites2[9].uploadRegion(806 + 137, 99, 16, 23);

        noteSprites[0].uploadRegion(806 + 153, 99, 23, 23);
        noteSprites[1].uploadRegion(806 + 176, 99, 18, 23);
        noteSprites[2].uploadRegion(806 + 194, 99, 21, 23);
        noteSprites[3].uploadRegion(806 + 215, 99, 20, 23);
        noteSprites[4].uploadRegion(806 + 235, 99, 18, 23);
        noteSprites[5].uploadRegion(806 + 253, 99, 17, 23);
        noteSprites[6].uploadRegion(806 + 270, 99, 22, 23);
        noteSprites[7].uploadRegion(806 + 318, 99, 23, 23);
        noteSprites[8].uploadRegion(806 + 292, 99, 49, 23);

        arrowButtons[0].uploadRegion(720 + 809, 200, 18, 17);
        arrowButtons[1].uploadRegion(720 + 827, 200, 18, 17);

        keyLitSprites[0].uploadRegion(720 + 768, 720 - 578, 60, 58);
        keyLitSprites[1].uploadRegion(720 + 828, 720 - 578, 60, 58);

        handSprites[0].uploadRegion(1418, 0, 95, 95);
        handSprites[1].uploadRegion(1418 + 95, 0, 95, 95);

        iconPlay.uploadRegion(431, 383, 75, 75);
        iconPause.uploadRegion(506, 383, 75, 75);

        barSprite.uploadRegion(720 - 139, 720 - 427, 937, 26);

        coinIcon.uploadRegion(1283, 0, 135, 77);
        footerSprite.uploadRegion(1546, 729 - 500, 19, 19);

        for (int i = 0; i < 3; i++) {
            frameBorders[i].uploadRegion(1283 + i * 78, 200, 78, 93);
            frameTiles[i].uploadRegion(0, 1902 + i * 300, 984, 300);
        }

        markerSprites[0].uploadRegion(0, 2814, 84, 44);
        markerSprites[1].uploadRegion(84, 2802, 84, 56);
        markerSprites[2].uploadRegion(168, 2802, 118, 56);
        markerSprites[3].uploadRegion(286, 2802, 134, 56);
        markerSprites[4].uploadRegion(420, 2802, 484, 56);
    }

    /**
     * Builds the song lists, creates the textures, reads saved recordings and star data, then
     * loads the assets and selects entry 2.
     */
    void loadSongs() {
        // Only the first songTitles.length - drumLessons.length titles are listed. Drum star data
        // below starts at that same index, so drum lessons sit at the end of songTitles.
        categoryNames = new String[SongCatalog.songTitles.length - SongCatalog.drumLessons.length];
        for (int i = 0; i < categoryNames.length; i++) {
            categoryNames[i] = SongCatalog.songTitles[i];
        }

        // sort the titles alphabetically
        for (int i = 0; i < categoryNames.length - 1; i++) {
            for (int j = i + 1; j < categoryNames.length; j++) {
                // String.compareTo orders by UTF-16 code unit, so capitals sort before lowercase
                // and accented letters after z.
                if (categoryNames[i].compareTo(categoryNames[j]) > 0) {
                    String tmp = categoryNames[i];
                    categoryNames[i] = categoryNames[j];
                    categoryNames[j] = tmp;
                }
            }
        }

        songKeys = new String[SongCatalog.songTitles.length - SongCatalog.drumLessons.length];
        filteredTitles = new String[SongCatalog.songTitles.length - SongCatalog.drumLessons.length];

        for (int i = 0; i < categoryNames.length; i++) {
            // songKeys stays parallel to the sorted categoryNames, lowercased and stripped of
            // diacritics.
            songKeys[i] = stripDiacritics(categoryNames[i]).toLowerCase();
            filteredTitles[i] = categoryNames[i];
        }

        // The filter starts with every title included.
        filteredCount = categoryNames.length;

        for (int i = 0; i < 10; i++) {
            touchPoints[i] = new NoteSlot();
            // Every slot starts with noteTime -9999.
            touchPoints[i].noteTime = -9999;
        }

        Texture.loadBitmap(com.drasatia.piano.R.drawable.imgs, getContext());

        for (int i = 0; i < 2; i++) {
            clefSprites[i] = new Texture();
        }
        for (int i = 0; i < 6; i++) {
            barSprites[i] = new Texture();
        }
        for (int i = 0; i < 4; i++) {
            keyBackgrounds[i] = new Texture();
        }
        for (int i = 0; i < 7; i++) {
            measureSprites[i] = new Texture();
            accidentalSprites[i] = new Texture();
        }
        for (int i = 0; i < 7; i++) {
            keyNumberSprites[i] = new Texture();
            keyNumberSpritesAlt[i] = new Texture();
        }
        for (int i = 0; i < 15; i++) {
            digitGlyphs[i] = new Texture();
        }
        for (int i = 0; i < 9; i++) {
            digitSprites[i] = new Texture();
        }
        for (int i = 0; i < 5; i++) {
            difficultyButtons[i] = new Texture();
        }
        for (int i = 0; i < 10; i++) {
            digitSprites2[i] = new Texture();
        }
        for (int i = 0; i < 9; i++) {
            noteSprites[i] = new Texture();
        }
        for (int i = 0; i < 2; i++) {
            arrowButtons[i] = new Texture();
            keyLitSprites[i] = new Texture();
            handSprites[i] = new Texture();
        }
        for (int i = 0; i < 3; i++) {
            frameBorders[i] = new Texture();
            frameTiles[i] = new Texture();
        }
        for (int i = 0; i < 5; i++) {
            markerSprites[i] = new Texture();
        }

        // recorded tracks are stored as space-separated integers
        for (int i = 0; i < SongCatalog.trackNames.length; i++) {
            // A slot stays null when its Track preference is empty.
            entryNotes[i] = null;
            // Preference keys run Track0, Track1 and so on, one per trackNames entry.
            String data = getPreference(String.format("Track%d", i));
            if (data.length() > 0) {
                // noteBuffer is scratch space shared by all tracks. Its first noteCount values are
                // copied into a fresh array for each track.
                noteCount = 0;
                int k = 0;
                while (true) {
                    while (k < data.length() && data.charAt(k) == ' ') {
                        k++;
                    }
                    String token = "";
                    while (k < data.length() && data.charAt(k) != ' ') {
                        token += data.charAt(k);
                        k++;
                    }
                    if (token.length() > 0) {
                        // A token that is not an integer throws NumberFormatException.
                        noteBuffer[noteCount] = Integer.parseInt(token);
                        noteCount++;
                    }
                    // An empty token means the end of the string was reached, so the values
                    // collected so far become the track.
                    if (token.length() == 0) {
                        entryNotes[i] = new int[noteCount];
                        for (int k2 = 0; k2 < noteCount; k2++) {
                            entryNotes[i][k2] = noteBuffer[k2];
                        }
                        break;
                    }
                }
            }
        }

        for (int i = 0; i < SongCatalog.songTitles.length + SongCatalog.trackNames.length; i++) {
            // noteCounts entries start at -1, and only entry 2 is filled in below. dotCounts stay
            // 0 wherever no saved value exists.
            noteCounts[i] = -1;
            dotCounts[i] = 0;
        }

        // Three saved lists fill dotCounts. YellowStar starts at index 0, YellowStarDrum at the
        // first drum lesson index, and YellowStarRecording at the first recording index.
        String yellowData = getPreference("YellowStar");
        int l = 0;
        int m = 0;
        while (true) {
            while (l < yellowData.length() && yellowData.charAt(l) == ' ') {
                l++;
            }
            String token = "";
            while (l < yellowData.length() && yellowData.charAt(l) != ' ') {
                token += yellowData.charAt(l);
                l++;
            }
            if (token.length() > 0) {
                dotCounts[m] = Integer.parseInt(token);
                if (m >= noteCounts.length) {
                    break;
                }
                m++;
            }
            if (token.length() == 0) {
                break;
            }
        }

        String drumYellow = getPreference("YellowStarDrum");
        int o = SongCatalog.songTitles.length - SongCatalog.drumLessons.length;
        int n = 0;
        while (true) {
            while (n < drumYellow.length() && drumYellow.charAt(n) == ' ') {
                n++;
            }
            String token2 = "";
            while (n < drumYellow.length() && drumYellow.charAt(n) != ' ') {
                token2 += drumYellow.charAt(n);
                n++;
            }
            if (token2.length() > 0) {
                dotCounts[o] = Integer.parseInt(token2);
                if (o >= noteCounts.length) {
                    break;
                }
                o++;
            }
            if (token2.length() == 0) {
                break;
            }
        }

        String recYellow = getPreference("YellowStarRecording");
        int q = SongCatalog.songTitles.length;
        int p = 0;
        while (true) {
            while (p < recYellow.length() && recYellow.charAt(p) == ' ') {
                p++;
            }
            String token3 = "";
            while (p < recYellow.length() && recYellow.charAt(p) != ' ') {
                token3 += recYellow.charAt(p);
                p++;
            }
            if (token3.length() > 0) {
                dotCounts[q] = Integer.parseInt(token3);
                if (q >= noteCounts.length) {
                    break;
                }
                q++;
            }
            if (token3.length() == 0) {
                break;
            }
        }

        // Clears all 93 key states, indices 0 to 92.
        for (int i = 0; i <= 92; i++) {
            keyStates[i] = 0;
        }
        for (int i = 0; i < 32; i++) {
            noteEvents[i] = new ChordSlot();
        }
        for (int i = 0; i < 32; i++) {
            flashRing[i] = new Glow();
        }
        for (int i = 0; i < 32; i++) {
            leftFades[i] = new Particle();
            bursts[i] = new Particle();
        }

        AssetManager assets = getResources().getAssets();
        loadAsset(assets, "n1.mpp", 0);
        loadAsset(assets, "n2.mpp", 1);
        loadAsset(assets, "n3.mpp", 2);
        loadAsset(assets, "n4.mpp", 3);
        loadAsset(assets, "n5.mpp", 4);
        loadAsset(assets, "n6.mpp", 5);
        loadAsset(assets, "n7.mpp", 6);
        loadAsset(assets, "n8.mpp", 7);
        loadAsset(assets, "nd.mpp", 8);
        loadSong(assets, "s.mpp");

        startAudio();
        clearKeyStates();
        applyVibration();
        // Entry 2 is selected at start, and its rating is stored in noteCounts.
        selectedIndex = 2;
        noteCounts[2] = songRating(2);
    }

    int noteAt(int index, int n) {
        // Entries share one index space. Indices below songTitles.length are built-in songs, and
        // the rest are recording slots offset by that length. A recording slot must hold a loaded
        // array when this is called.
        return index < SongCatalog.songTitles.length ? getSongData(index, n) : entryNotes[index - SongCatalog.songTitles.length][n];
    }

    int findSongIndex(String key) {
        for (int i = 0; i < SongCatalog.songTitles.length; i++) {
            if (key.equals(SongCatalog.songTitles[i])) {
                return i;
            }
        }
        return -1;
    }

    int songNoteCount(int index) {
        // Uses the same split index space as noteAt. For a recording, the count is the length of
        // the flat array, not the number of pairs.
        return index < SongCatalog.songTitles.length ? getSongLength(index) : entryNotes[index - SongCatalog.songTitles.length].length;
    }

    int songRating(int index) {
        if (index < SongCatalog.songTitles.length) {
            return getSongStar(index);
        }
        int n = index - SongCatalog.songTitles.length;
        int count = 0;
        if (n >= 0 && n < SongCatalog.trackNames.length) {
            // A slot with no saved recording has no rating. -1 is also the value every noteCounts
            // entry starts at.
            if (entryNotes[n] == null) {
                return -1;
            }
            int len = entryNotes[n].length;
            int i = 1;
            // Reads the recording as (x, y) pairs and counts runs of equal second values, starting
            // from pair 1 so pair 0 never counts. For [0,0, 10,5, 20,5, 30,7] there are four
            // pairs: pairs 1 and 2 share 5 and count once, pair 3 counts again, so the count is 2.
            while (i < len / 2) {
                count++;
                int k;
                k = entryNotes[n][i * 2 + 1];

                // a run of equal values counts once
                while (i < len / 2 && k == entryNotes[n][i * 2 + 1]) {
                    i++;
                }
            }
        }

        // The rating steps every 100 runs: 0 to 99 runs give 1, and 250 runs give 3. An index past
        // the recording range leaves the count at 0 and also yields 1.
        return count / 100 + 1;
    }
}
