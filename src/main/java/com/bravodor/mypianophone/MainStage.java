/*
 * Runs a 1280 by 720 instrument stage on an OpenGL surface: a piano keyboard or drum pads, song
 * playback, two guided learning modes, recording, and a song browser. A CountDownTimer created in
 * startTicker ticks about every 16 ms. Each tick advances animations, playTime and songCursor, and
 * requests a frame only when something changed. StageRenderer then draws the play area, the
 * overlay picked by gameStage, and the sliding text keyboard. onTouchEvent scales touches into
 * stage units and passes them to startNoteSlot, handlePointerMove and handlePointerUp, which track
 * up to ten pointers in noteSlots and turn hits into playNote calls or state changes. Sounds and
 * built-in songs come from native methods, and recordings and star counts are stored as
 * space-separated numbers in SharedPreferences.
 */
package com.bravodor.mypianophone;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.opengl.GLES10;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.drasatia.piano.PayHelper;
import com.drasatia.piano.R;
import com.drasatia.piano.SongCatalog;
import com.drasatia.piano.Texture;
import com.pridelor.libbase.qlog.QLog;
import com.pridelor.libbase.scafflibbase.eventproxy.AppCommonEntryProxy;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.Random;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Layout numbers in this class are stage units of a 1280 by 720 screen. The drawing helpers
 * multiply by scaleX and scaleY, and onTouchEvent divides touch positions by the same factors, so
 * hit tests and drawing share one coordinate system. The drum pad values are the exception: they
 * are kept in surface pixels.
 */
public class MainStage extends GLSurfaceView {

    /**
     * One animated star. The ticker grows scale from 0 toward fullScale at 0.001 per ms, and
     * drawStars or drawSideStars draw it centred on x, y with angle passed to draw.
     */
    class EffectState {
        float angle;
        float scale;
        float fullScale;
        float x;
        float y;
    }

    // state of one touch pointer
    class NoteSlot {
        /**
         * For drum lanes above 83, the ticker counts this up by elapsed ms from 0 at the touch
         * until it reaches 100. While it is below 100, drawDrumPads shows the pad shrunk to 0.92.
         */
        int channel;
        /**
         * Pointer id from MotionEvent, or -9999 when the slot is free. Every scan over noteSlots
         * skips -9999 entries, and startNoteSlot claims the first one it finds.
         */
        int id;
        /**
         * Pitch this pointer is sounding, or -1 before it hits a key. The key handlers stop the
         * old lane before switching to a new one, and handlePointerUp stops it on release.
         */
        int lane;
        /**
         * Milliseconds since the pointer last moved. handlePointerMove resets it to 0, and the
         * ticker frees the slot once it reaches 5000.
         */
        int phase;
        /**
         * Chord root chosen by this pointer in chord mode, or -1. drawKeyPairs highlights it, and
         * handlePointerUp stops the three chord notes built on it when no pattern is running.
         */
        int chordNote;
        /**
         * Press position in stage units. The 20-unit tap test in handlePointerUp and all the
         * pressedMoved button tests use this start point, not the current one.
         */
        float startY;
        float startX;
    }

    /**
     * One note of the note roll: stemUp is true for tones below 48.
     */
    class RollNote {
        boolean stemUp;
        /**
         * Pitch 0..83 used to index lineCount and noteLineY when the note is drawn on the staff.
         */
        int tone;
        /**
         * Starts at 1130 or at the x of the chord it joins. The ticker moves it left at 0.2 per
         * ms, and once it drops below 150 the ring's start moves past it.
         */
        float x;
        /**
         * Copied from noteLineY at record time. hudY is added when the note is drawn, so the note
         * follows the staff.
         */
        float y;
    }

    /**
     * Falling marker for view mode 1. recordKeyEvent adds it at y 360, the top of the lower
     * keyboard. The ticker moves it up at 0.3 per ms, and it is dropped from the ring once it
     * passes -100.
     */
    class NoteEvent {
        int note;
        float y;
    }

    static final int SCREEN_SETTINGS = 4;
    static final int SCREEN_RESULT = 3;
    static final int SCREEN_MENU = 0;
    static final int SCREEN_SONG_LIST = 1;
    static final int SCREEN_PLAY = 2;
    static final int TOUCH_IDLE = 0;
    static final int HAND_BOTH = 0;
    static final int HAND_LEFT = 2;
    static final int HAND_RIGHT = 1;
    static final int bandWidth = 32;
    static final int bandHeight = 32;
    static final int bandDepth = 32;
    static final int REPEAT_OFF = 0;
    static final int REPEAT_ONE = 1;
    static final int REPEAT_ALL = 2;
    static final int KEY_UP = 0;
    static final int TILE_SIZE = 8;
    static final int KEY_HELD = 3;
    static final int KEY_PRESSED = 1;
    /**
     * The character at a key code's position is what onKeyPress appends. Codes 0..38 cover ten
     * digits, three letter rows of 10, 9 and 7, then space, comma and period. onKeyPress repeats
     * the same literal instead of reading this field.
     */
    static final String CHARSET_UPPER = "1234567890QWERTYUIOPASDFGHJKLZXCVBNM ,.";
    static final int BONUS_CHECK_INTERVAL = 100;
    static final int TAB_RECORDINGS = 4;
    static final int TAB_SETTINGS = 5;
    static final int TAB_HELP = 6;
    static final int TAB_ABOUT = 7;
    static final int SOUND_OFF = 0;
    static final int SOUND_ON = 1;
    static final int LEVEL_EASY = 1;
    static final int LEVEL_EXPERT = 4;
    static final int LEVEL_NORMAL = 2;
    static final int LEVEL_BEGINNER = 0;
    static final int LEVEL_HARD = 3;
    static final int VIEW_NOTES = 1;
    static final int VIEW_SHEET = 2;
    static final int VIEW_KEYS = 0;
    static final int SORT_NAME = 0;
    static final int SORT_ARTIST = 1;
    static final int SORT_RECENT = 2;
    static final int ORIENTATION_RIGHT = 1;
    static final int ORIENTATION_LEFT = 0;
    static final int RESULT_MISS = 1;
    static final int RESULT_NONE = 0;
    static final int RESULT_GOOD = 3;
    static final int RESULT_BAD = 2;
    static final int RESULT_PERFECT = 4;
    /**
     * Same 39 positions as CHARSET_UPPER with lower-case letters, so one key code gives the same
     * key in both cases.
     */
    static final String CHARSET_LOWER = "1234567890qwertyuiopasdfghjklzxcvbnm ,.";
    static final int INSTRUMENT_PIANO = 0;
    /**
     * Tag passed to QLog by the touch tests. The static block assigns it.
     */
    private static final String LOG_TAG;
    static final int INSTRUMENT_VIOLIN = 3;
    static final int INSTRUMENT_SAXOPHONE = 5;
    static final int INSTRUMENT_ORGAN = 1;
    static final int INSTRUMENT_GUITAR = 2;
    static final int INSTRUMENT_FLUTE = 4;
    static final int INSTRUMENT_DRUMS = 6;
    static final int SPEED_0_50 = 0;
    static final int SPEED_0_625 = 1;
    static final int SPEED_0_75 = 2;
    static final int SPEED_0_875 = 3;
    static final int SPEED_1_00 = 4;
    static final int SPEED_1_25 = 5;
    static final int SPEED_1_50 = 6;
    static final int SPEED_1_75 = 7;
    static final int SPEED_2_00 = 8;
    static final int LABEL_ROWS = 2;
    static final int LABEL_COLUMNS = 3;
    static final int INPUT_TOUCH = 0;
    static final int INPUT_KEYBOARD = 1;
    static final int INPUT_MIDI = 2;
    static final int MIN_VOLUME_STEP = 1;
    /**
     * Sixteen levels that applySustain reads in rows of eight, one row per preset, so presets 0
     * and 1 are the rows the table holds.
     */
    static final int[] SUSTAIN_LEVELS;
    /**
     * Nine speed factors. The ticker reads entry tempo - 1, so tempo 5 plays at 1.0 and tempo 1 at
     * half speed.
     */
    static final float[] TEMPO_SCALE;
    // Bảng độ rộng nhãn tên nốt, nhãn quãng tám và nhãn giữa (đơn vị 1/128 phím)
    static final int[] NOTE_NAME_WIDTHS;
    /**
     * These widths match the octave digit regions cut in layoutSprites. drawKeyLabels adds them to
     * the note name widths to centre both labels as one run.
     */
    static final int[] OCTAVE_NUMBER_WIDTHS;
    static final int[] CENTER_LABEL_WIDTHS;
    // widths used to centre the letter sprites
    static final int[] LETTER_WIDTHS;
    /**
     * How many result marks are drawn filled. The ticker raises it by one every 500 ms on the
     * result screen while it is below starCount.
     */
    int starsShown;
    /**
     * Set once playTime comes within 200 of the next marked chord. While it is set, elapsedMs
     * counts up to 400 and handleKey can count a press as on time.
     */
    boolean waitingForNote;
    int lastTouchX;
    int lastTouchY;
    int touchPointerId;
    long lastFrameTime;
    /**
     * notesPlayed and notesOnTime are reset at song start, after every 100 accepted presses, and
     * in spawnStar once the end is reached.
     */
    int notesPlayed;
    int notesOnTime;
    /**
     * Browsable titles sorted by loadSongs. songNamesLower and filteredSongs use the same order,
     * which filterSongs relies on to pair a lower-cased name with its title.
     */
    String[] songTitles;
    /**
     * Lower-cased titles with Vietnamese marks removed by removeDiacritics. The on-screen keyboard
     * types only ASCII, so filterSongs compares against these forms.
     */
    String[] songNamesLower;
    String[] songNamesUpper;
    /** 屏幕放大倍率X,Y **/
    float scaleX;
    /**
     * Both scales are 0 until onSurfaceChanged assigns width / 1280 and height / 720.
     */
    float scaleY;
    float offsetX;
    float offsetY;
    float keyWidth;
    float keyHeight;
    float blackKeyWidth;
    float blackKeyHeight;
    float keyboardTop;
    float keyboardLeft;
    float scrollX;
    float scrollTarget;
    float scrollVelocity;
    float touchStartX;
    float touchStartY;
    float touchLastX;
    float touchLastY;
    float panelX;
    float panelY;
    float panelAlpha;
    float glowAlpha;
    float glowScale;
    int dragIndex;
    float dragDistance;
    /**
     * Tempo-scaled units since waitingForNote was set. The ticker caps it at 400, and handleKey
     * treats a press as on time while it is below 400.
     */
    int elapsedMs;
    /**
     * The ticker from startTicker. release and stopPlayback cancel it, and startCountdown starts
     * it again.
     */
    CountDownTimer animationTimer = null;
    /**
     * Pulses between 0.8 and 1.2 in the ticker while a learn mode runs. drawHud passes it as the
     * size factor of the active mode button, and setMode resets it to 1.
     */
    float alpha = 1.0F;
    boolean showHints = true;
    Texture[] arrowIcons = new Texture[2];
    Texture backgroundTexture = new Texture();
    Texture keyboardFrame = new Texture();
    Texture whiteKeyTexture = new Texture();
    // 场景纹理
    Texture[] keyFrames = new Texture[6];
    /** 鼓垫纹理数组 **/
    Texture[] drumPads = new Texture[9];
    Texture blackKeyTexture = new Texture();
    Texture whiteKeyPressed = new Texture();
    Texture blackKeyPressed = new Texture();
    Texture keyHighlight = new Texture();
    Texture noteBar = new Texture();
    Texture noteBarGlow = new Texture();
    Texture hitLine = new Texture();
    Texture logoTexture = new Texture();
    /** 键精灵数组:0正常 1被压 **/
    Texture[] keySprites = new Texture[4];
    /** 手指图片裁剪精灵数组 **/
    Texture[] fingerSprites = new Texture[15];
    Texture[] instrumentIcons = new Texture[7];
    Texture[] instrumentIconsPressed = new Texture[7];
    Texture[] instrumentLabels = new Texture[7];
    Texture[] instrumentLabelsSelected = new Texture[7];
    Texture[] metronomeIcons = new Texture[3];
    Texture panelTexture = new Texture();
    Texture panelBorder = new Texture();
    Texture titleBar = new Texture();
    Texture[] bottomButtons = new Texture[5];
    Texture playButton = new Texture();
    Texture pauseButton = new Texture();
    Texture stopButton = new Texture();
    Texture recordButton = new Texture();
    Texture backButton = new Texture();
    Texture settingsButton = new Texture();
    Texture[] starSprites = new Texture[2];
    Texture[] keyboardSprites = new Texture[3];
    Texture[] menuButtons = new Texture[5];
    Texture volumeBar = new Texture();
    Texture volumeKnob = new Texture();
    Texture speedBar = new Texture();
    Texture speedKnob = new Texture();
    Texture checkBoxOn = new Texture();
    Texture checkBoxOff = new Texture();
    Texture[] arrowSprites = new Texture[2];
    Texture[] keyBase2 = new Texture[2];
    Texture cursorTexture = new Texture();
    Texture[] digitSprites = new Texture[10];
    Texture[] speedLabels = new Texture[9];
    Texture starTexture = new Texture();
    Texture starEmpty = new Texture();
    Texture scoreBoard = new Texture();
    Texture comboTexture = new Texture();
    Texture perfectTexture = new Texture();
    Texture goodTexture = new Texture();
    Texture missTexture = new Texture();
    Texture sparkleTexture = new Texture();
    Texture ringTexture = new Texture();
    Texture shadowTexture = new Texture();
    Texture dialogTexture = new Texture();
    Texture okButton = new Texture();
    Texture cancelButton = new Texture();
    boolean isPaused = false;
    boolean isRecording = false;
    float keyScale = 1.0F;
    boolean showNoteNames = true;
    /** 绘制起始有效按键key index值 **/
    // first visible key of the upper and lower keyboard
    int lowerFirstKey = 17;
    /**
     * Both are indices into the 49 white keys. The resize, scroll and shift handlers keep each one
     * at or below 49 - columnCount.
     */
    int upperFirstKey = 31;
    /**
     * Flips on every column-count change, so only every second change also moves the first keys.
     * Adding two columns therefore moves each first key one step left.
     */
    boolean shiftNextResize = false;
    /**
     * Number of valid entries in activeKeys: the notes handleKey sounded for the last accepted
     * press. The next accepted press stops them before sounding its own chord.
     */
    int activeCount = 0;
    int hitCount = 0;
    int missCount = 0;
    int comboCount = 0;
    /**
     * 0 draws no labels, 1 draws note name plus octave digit, and 2 draws the centre label.
     * drawKeyLabels receives it as showLabel.
     */
    int labelMode = 1;
    int beatsPerBar = 1;
    int scrollRow = 0;
    /** 绘制宽度 **/
    /**
     * The slide threshold is 640 / columnCount, so 14 columns need about 45.7 units of horizontal
     * travel from the press point.
     */
    // number of white keys shown across the screen width
    int columnCount = 14;
    /**
     * One-based index into TEMPO_SCALE. 5 selects 1.0, and the settings buttons keep it within
     * 1..9, which is also what the single-digit display can show.
     */
    int tempo = 5;
    /**
     * Sound bank passed to playAudio and stopPlayAudio for pitches 0..83. Choosing drums leaves it
     * at the last melodic bank, so selecting a song can restore instrument from it.
     */
    int audioChannel = 0;
    /**
     * 0 is free play. 1 and 2 are the learn modes that the ticker calls STATE_SCROLL and
     * STATE_WATERFALL, and 2 also switches the stage to the four-lane trail screen. setMode is the
     * only writer.
     */
    int gameState = 0;
    Random random = new Random();
    /**
     * True while keyStates holds notes marked 1 for the player. The ticker marks the next chord
     * only when it is false, and handleKey clears it when a press is accepted.
     */
    boolean keysMarked = false;
    /**
     * Up to ten notes sounded by the last accepted press, kept so the next press can stop them.
     */
    int[] activeKeys = new int[10];
    boolean listenMode = false;
    // 按键状态
    // 1 = key the player has to press, 2 = key played by the song itself
    int[] keyStates = new int[93];
    int searchPage = 0;
    int songsPage = 0;
    int listScroll = 0;
    int selectedRow = 0;
    int selectedColumn = 0;
    // 当前歌曲索引
    int selectedSong = 0;
    int recordCount = 0;
    int playbackPosition = 0;
    int missedNotes = 0;
    boolean scrollHeld = false;
    /**
     * Cycles from 0 to 1000 ms while recording. The dot is drawn in the first half, and the ticker
     * redraws only at the two edges.
     */
    int recordBlinkTimer = 0;
    /**
     * Set to 100 on each accepted press and counted down by the ticker. handleKey accepts nothing
     * until it is back at 0.
     */
    int cooldown = 0;
    /**
     * Row of SUSTAIN_LEVELS sent to the native side by applySustain. The settings panel sets it to
     * 0 or 1.
     */
    int sustainPreset = 0;
    /**
     * Values 0..7 match a sound bank, and 8 replaces the keyboard with the drum pads. The handlers
     * shown only ever set values 0..8.
     */
    int instrument = 0;
    /**
     * Vertical offset of the 16:9 content area in surface pixels, copied from mYOffset. Drum pad
     * drawing adds it and handleDrumPadHit subtracts it.
     */
    int contentTop = 0;
    int highlightTimer = 0;
    // 10个按键槽
    NoteSlot[] noteSlots = new NoteSlot[10];
    /**
     * Off-screen bitmaps for text. Each is cleared and redrawn only while its dirty flag is set,
     * and drawBitmap uploads it as a fresh texture in every frame that shows it.
     */
    Bitmap listBitmap = Bitmap.createBitmap(960, 440, Bitmap.Config.ARGB_8888);
    boolean listDirty = true;
    Bitmap titleBitmap = Bitmap.createBitmap(460, 45, Bitmap.Config.ARGB_8888);
    boolean waitingForRoot = true;
    Bitmap promptBitmap = Bitmap.createBitmap(640, 45, Bitmap.Config.ARGB_8888);
    boolean titleDirty = true;
    Bitmap inputBitmap = Bitmap.createBitmap(240, 45, Bitmap.Config.ARGB_8888);
    boolean inputDirty = true;
    int menuState = 0;
    boolean promptDirty = true;
    /**
     * Shows the on-screen text keyboard for the search box. While true the ticker slides keyboardY
     * toward 400; while false, back toward 720.
     */
    boolean keyboardShown = false;
    // 1 = falling notes, 2 = note roll
    int viewMode = 1;
    /**
     * Top edge of the text keyboard. 720 means fully hidden, and the renderer draws it whenever it
     * is above that.
     */
    float keyboardY = 720.0F;
    /**
     * Code 0..41 of the text key under a finger, or -1. It is set on press and cleared on any
     * release.
     */
    int highlightedKey = -1;
    /**
     * Recording slot picked in the recordings list. saveTrack writes songData[eventCursor] and the
     * matching Track preference.
     */
    int eventCursor = 0;
    /**
     * One array per recording slot, null when nothing is saved. Entries alternate pitch and time,
     * and the times are absolute, as saveTrack leaves them.
     */
    int[][] songData = new int[SongCatalog.trackNames.length][];
    /**
     * Pairs written into eventTimes while recording. loadSongs also reuses it and eventTimes as a
     * parse buffer.
     */
    int eventCount = 0;
    int noteCounter = 0;
    /**
     * Wall-clock time of the last recorded note. It is -1 until the first note after recording
     * starts, which therefore has no interval.
     */
    long lastRecordTime = -1L;
    /**
     * Number of rating marks shown per song. It stays -1 until loadSongs or the song list computes
     * it.
     */
    int[] songRatings = new int[SongCatalog.songTitles.length + SongCatalog.trackNames.length];
    /**
     * Best star count per song. spawnStar and saveTrack save it to preferences in three groups:
     * regular titles, drum lessons and recordings.
     */
    int[] yellowStars = new int[SongCatalog.songTitles.length + SongCatalog.trackNames.length];
    /**
     * Counts to 500 ms between polls of getOnAudioReadyCount.
     */
    int audioCheckTimer = 0;
    /**
     * stars and sideStars are filled in pairs at the same index, and starCount counts
     * both.
     */
    EffectState[] stars = new EffectState[32];
    /**
     * Filled only together with stars and drawn only on the four-lane screen.
     */
    EffectState[] sideStars = new EffectState[32];
    /**
     * Grows only together with both star arrays, never beyond 32. The ticker sets it back to 0
     * when playTime is 0.
     */
    int starCount = 0;
    int[] touchKeys = new int[10];
    /**
     * Seven entries, as many as the INSTRUMENT_ constants, like degreeVoicing.
     */
    int[][][] chordTable = {{{-5, 0, 4}, {-5, 0, 3}}, {{-5, 0, 4}, {-5, 0, 3}}, {{-5, 0, 4}, {-5, 0, 3}},
            {{-5, 0, 4}, {-5, 0, 3}}, {{-5, 0, 4}, {-5, 0, 3}}, {{-5, 0, 4}, {-5, 0, 3}},
            {{-5, 0, 4}, {-5, 0, 3}, {-6, 0, 3}}};
    /**
     * Indexed by scale degree like chordTable. Each entry's length bounds degreeVoicing for that
     * degree, and the settings panel draws a letter sprite for every bank number in the chosen
     * option.
     */
    int[][][] instrumentBanks;
    // 手指音调对应裁剪图片索引值
    int[][] fingerTable;
    /** 按下的键key index **/
    int activeKey;
    /**
     * Chord pattern chosen with the pattern buttons, -1 for none. It picks a row of chordPatterns.
     */
    int patternIndex;
    /**
     * Tempo-scaled time inside the current pattern. It wraps by the row's last time, so patterns
     * loop.
     */
    int patternTime;
    /**
     * Index of the triple that was played last in the current pattern row.
     */
    int patternStep;
    /**
     * Notes started by the latest pattern step. They are stopped before the next step sounds.
     */
    int[] heldKeys;
    int heldCount;
    /**
     * Twelve rows of (voice index, octave shift, time) triples, assigned in the constructor.
     */
    int[][] chordPatterns;
    RollNote[] rollNotes;
    /**
     * Ring bounds for rollNotes. eventStart is the oldest kept entry, eventEnd the next slot to
     * write, and equal values mean empty.
     */
    int eventStart;
    int eventEnd;
    /**
     * Value returned by getOnAudioReadyCount at the previous poll, -1 before the first poll.
     */
    int lastAudioReady;
    Context context;
    /**
     * Unit quad centred on the origin as a four-vertex triangle strip. onDrawFrame sets it as the
     * vertex pointer at the start of every frame.
     */
    private FloatBuffer vertexBuffer;

    static {
        // The native library is loaded before any instance exists, so the native methods can be
        // called as soon as the constructor runs.
        LOG_TAG = "MainStage";
        System.loadLibrary("native-lib");
        // Only 16 entries, so applySustain can read rows 0 and 1.
        SUSTAIN_LEVELS = new int[]{4, 4, 4, 3, 3, 2, 2, 3, 5, 5, 5, 4, 4, 4, 4, 4};
        TEMPO_SCALE = new float[]{0.5F, 0.625F, 0.75F, 0.875F, 1.0F, 1.25F, 1.5F, 1.75F, 2.0F};
        NOTE_NAME_WIDTHS = new int[]{19, 18, 16, 14, 19, 19, 16};
        OCTAVE_NUMBER_WIDTHS = new int[]{8, 15, 14, 14, 14, 14, 14};
        CENTER_LABEL_WIDTHS = new int[]{33, 33, 26, 30, 38, 28, 23};
        LETTER_WIDTHS = new int[]{21, 20, 18, 17, 22, 23, 18, 23, 49};
        // Marks the five black keys within one octave of 12 semitones. drawStaffNote reads it with
        // note % 12 to add a sharp.
        black_key = new boolean[]{false, true, false, true, false, false, true, false, true, false, true, false};
        lineCount = new int[]{4, 4, 4, 4, 3, 3, 3, 2, 2, 2, 2, 1, 4, 4, 4, 4, 3, 3, 3, 2, 2, 2, 2, 1, 4, 4, 4, 4, 3, 3, 3, 2, 2,
                2, 2, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, -1, -1, -2, -2, -2, -2, -3,
                -3, -3, -4, -4, -4, -4, -5, -2, -2, -2, -2, -3, -3, -3, -4, -4, -4, -4, -5};
        // Like lineCount, the first 36 entries repeat one 12-entry run three times. Within a run
        // the y positions step down by 10.
        noteLineY = new int[]{336, 336, 326, 326, 316, 306, 306, 296, 296, 286, 286, 276, 336, 336, 326, 326, 316, 306, 306,
                296, 296, 286, 286, 276, 336, 336, 326, 326, 316, 306, 306, 296, 296, 286, 286, 276, 266, 266, 256, 256,
                246, 236, 236, 226, 226, 216, 216, 206, 196, 196, 186, 186, 176, 166, 166, 156, 156, 146, 146, 136, 126,
                126, 116, 116, 106, 96, 96, 86, 86, 76, 76, 66, 126, 126, 116, 116, 106, 96, 96, 86, 86, 76, 76, 66};
    }

    /**
     * Builds the chord tables, asks for an 8-8-8-8 colour config with no depth or stencil buffer,
     * installs StageRenderer with on-demand rendering, and builds the quad. It then loads all
     * content and starts the ticker.
     */
    public MainStage(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Each local bank list gives a degree two options: the bank alone, or the bank together
        // with bank 7.
        int[][] banks2 = {{2}, {2, 7}};
        int[][] banks3 = {{3}, {3, 7}};
        int[] bank4 = {4};
        int[][] banks5 = {{5}, {5, 7}};
        int[][] banks6 = {{6}, {6, 7}};
        int[][] banks0 = {{0}, {0, 7}};
        int[] bank1 = {1};
        // The position in this array is not the bank number: entry 0 starts with bank 2 and entry
        // 5 with bank 0. Each entry's second option adds bank 7, and only the last entry has a
        // third option, which adds bank 8. This matches the three-element last group of
        // chordTable and fingerTable.
        this.instrumentBanks = new int[][][]{banks2, banks3, {bank4, {4, 7}}, banks5, banks6, banks0, {bank1, {1, 7}, {1, 8}}};
        this.fingerTable = new int[][]{{0, 1}, {2, 3}, {4, 5}, {6, 7}, {8, 9}, {10, 11}, {12, 13, 14}};
        // -1 in activeKey and patternIndex means no chord root and no pattern are chosen.
        this.activeKey = -1;
        this.patternIndex = -1;
        this.patternTime = 0;
        this.patternStep = 0;
        this.heldKeys = new int[10];
        this.heldCount = 0;
        // Each pattern is a flat list of (voice, octave shift, tick) triples
        this.chordPatterns = new int[][]{new int[]{0, -1, 384, 0, 0, 384, 1, 0, 384, 2, 0, 384, 1, -1, 768, 1, -1, 1152, 0, 0, 1152, 1, 0, 1152, 2, 0, 1152, 0, -1, 1536, 0, -1, 1920, 0, 0, 1920, 1, 0, 1920, 2, 0, 1920, 1, -1, 2304, 1, -1, 2688, 0, 0, 2688, 1, 0, 2688, 2, 0, 2688, 0, -1, 3072}, new int[]{0, -1, 384, 0, 0, 384, 1, 0, 384, 2, 0, 384, 1, -1, 576, 2, -1, 768, 1, -1, 1152, 0, 0, 1152, 1, 0, 1152, 2, 0, 1152, 2, -1, 1536, 0, -1, 1920, 0, 0, 1920, 1, 0, 1920, 2, 0, 1920, 1, -1, 2112, 2, -1, 2304, 1, -1, 2688, 0, 0, 2688, 1, 0, 2688, 2, 0, 2688, 0, -1, 3072}, new int[]{0, -1, 384, 0, 0, 384, 1, 0, 384, 2, 0, 384, 0, -1, 576, 1, -1, 768, 1, -1, 1152, 0, 0, 1152, 1, 0, 1152, 2, 0, 1152, 1, -1, 1344, 2, -1, 1536, 0, -1, 1920, 0, 0, 1920, 1, 0, 1920, 2, 0, 1920, 0, -1, 2112, 1, -1, 2304, 1, -1, 2688, 0, 0, 2688, 1, 0, 2688, 2, 0, 2688, 1, -1, 2880, 2, -1, 3072}, new int[]{0, -1, 192, 1, -1, 384, 2, -1, 576, 0, 0, 768, 1, 0, 960, 2, 0, 1152, 1, 0, 1344, 0, 0, 1536, 0, -1, 1728, 1, -1, 1920, 2, -1, 2112, 0, 0, 2304, 1, 0, 2496, 2, 0, 2688, 1, 0, 2880, 0, 0, 3072}, new int[]{0, -1, 192, 1, -1, 384, 2, -1, 576, 0, 0, 768, 1, 0, 1152, 2, 0, 1536, 0, -1, 1728, 1, -1, 1920, 2, -1, 2112, 0, 0, 2304, 1, 0, 2688, 2, 0, 3072}, new int[]{2, -2, 384, 1, 0, 384, 2, 0, 384, 0, 0, 768, 1, 0, 1152, 2, 0, 1152, 2, -2, 1536, 0, 0, 1536, 2, -2, 1920, 1, 0, 1920, 2, 0, 1920, 0, 0, 2304, 1, 0, 2688, 2, 0, 2688, 0, 0, 3072}, new int[]{2, -2, 384, 0, 0, 768, 1, 0, 1152, 2, 0, 1152, 0, 0, 1536, 2, -2, 1920, 0, 0, 2304, 1, 0, 2688, 2, 0, 2688, 0, 0, 3072}, new int[]{2, -2, 256, 2, -2, 256, 0, 0, 512, 1, 0, 768, 2, 0, 1536, 2, 0, 1536, 2, -2, 1792, 2, -2, 1792, 0, 0, 2048, 1, 0, 2304, 2, 0, 3072, 2, 0, 3072}, new int[]{2, -2, 256, 2, -2, 256, 0, 0, 512, 1, 0, 768, 2, 0, 1024, 2, 0, 1024, 1, 0, 1280, 0, 0, 1536, 2, -2, 1792, 2, -2, 1792, 0, 0, 2048, 1, 0, 2304, 2, 0, 2560, 2, 0, 2560, 1, 0, 2816, 0, 0, 3072}, new int[]{0, 0, 384, 1, 0, 384, 2, 0, 384, 0, 0, 768, 1, 0, 768, 2, 0, 768, 0, 0, 1152, 1, 0, 1152, 2, 0, 1152, 0, 0, 1536, 1, 0, 1536, 2, 0, 1536, 0, 0, 1920, 1, 0, 1920, 2, 0, 1920, 0, 0, 2304, 1, 0, 2304, 2, 0, 2304, 0, 0, 2688, 1, 0, 2688, 2, 0, 2688, 0, 0, 3072, 1, 0, 3072, 2, 0, 3072}, new int[]{0, 0, 768, 1, 0, 768, 2, 0, 768, 0, 0, 1536, 1, 0, 1536, 2, 0, 1536, 0, 0, 2304, 1, 0, 2304, 2, 0, 2304, 0, 0, 3072, 1, 0, 3072, 2, 0, 3072}, new int[]{0, 0, 1536, 1, 0, 1536, 2, 0, 1536, 0, 0, 3072, 1, 0, 3072, 2, 0, 3072}};
        this.rollNotes = new RollNote[32];
        this.eventStart = 0;
        this.eventEnd = 0;
        // noteEvents is allocated here, but its 32 objects are created in loadSongs, which runs a
        // few lines below.
        this.noteEvents = new NoteEvent[32];
        this.noteEventEnd = 0;
        this.noteEventStart = 0;
        this.lastAudioReady = -1;
        this.context = context;
        // Depth and stencil sizes are 0 because the stage is drawn in 2D paint order with depth
        // testing disabled.
        setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        setRenderer(new StageRenderer());
        // With RENDERMODE_WHEN_DIRTY a frame is drawn only after requestRender, which is why every
        // state change in this class is followed by one.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        // 48 bytes hold four vertices of three floats each. The buffer uses native byte order, as
        // OpenGL reads it directly.
        ByteBuffer allocateDirect = ByteBuffer.allocateDirect(48);
        allocateDirect.order(ByteOrder.nativeOrder());
        this.vertexBuffer = allocateDirect.asFloatBuffer();
        this.vertexBuffer.put(new float[]{-0.5f, -0.5f, 0.0f, 0.5f, -0.5f, 0.0f, -0.5f, 0.5f, 0.0f, 0.5f, 0.5f, 0.0f});
        this.vertexBuffer.position(0);
        // loadSongs creates the NoteSlot, star and ring objects that the ticker reads, so it has
        // to finish before startTicker.
        loadSongs();
        startTicker();
    }

    /**
     * Accepts key only in a learn mode, only while a chord is marked, only if this key is marked
     * 1, and only when cooldown is 0. An accepted press updates the timing counters and bonus
     * stars, stops the previous accepted notes, plays every marked note, clears the marks and
     * moves songCursor past the chord. It returns false otherwise, and the callers then play the
     * key themselves.
     */
    boolean handleKey(int key) {
        // gameState 0 is free play, where nothing is marked for the player.
        if (gameState != 0 && keysMarked && keyStates[key] == 1 && cooldown == 0) {
            // notesPlayed counts accepted presses in the current window of 100. notesOnTime counts
            // only the presses made while waitingForNote is set and elapsedMs is under 400.
            int pressCount = ++notesPlayed;
            // elapsedMs is measured from the moment the 200-unit approach window opened, so a
            // press that comes too long after it opened does not count as timely.
            if (waitingForNote && elapsedMs < 400) {
                notesOnTime++;
            }
            // Every 100 presses, spawn a bonus effect if at least 90 of them were timely
            if (pressCount >= 100) {
                if (notesOnTime >= 90) {
                    int count = this.starCount;
                    if (count < 32) {
                        // Ranges: x 0..1279, y 75..284, angle 0..359, fullScale 0.5 to under 1.5.
                        stars[count].x = random.nextInt(1280);
                        stars[this.starCount].y = random.nextInt(210) + 75;
                        stars[this.starCount].angle = random.nextInt(360);
                        stars[this.starCount].fullScale = random.nextFloat() + 0.5F;
                        stars[this.starCount].scale = 0.0F;
                        // x 50..369 and y 100..619 before any mirroring.
                        this.sideStars[this.starCount].x = random.nextInt(320) + 50;
                        this.sideStars[this.starCount].y = random.nextInt(520) + 100;
                        // Points beyond the diagonal are mirrored to the other side of the screen
                        if (this.sideStars[this.starCount].y * 21.0F + this.sideStars[this.starCount].x * 36.0F - 15120.0F >= 0.0F) {
                            this.sideStars[this.starCount].x += 860.0F;
                            this.sideStars[this.starCount].y = 720.0F - this.sideStars[this.starCount].y;
                        }
                        this.sideStars[this.starCount].angle = random.nextInt(360);
                        this.sideStars[this.starCount].fullScale = random.nextFloat() + 0.5F;
                        this.sideStars[this.starCount].scale = 0.0F;
                        this.starCount++;
                    }
                }
                notesOnTime = 0;
                notesPlayed = 0;
            }
            // After acceptance, the next chord cannot be accepted until the ticker has counted
            // this back down to 0.
            cooldown = 100;
            // The notes from the previous accepted press may still be sounding. They are stopped
            // so only the current chord rings.
            for (int k = 0; k < this.activeCount; k++) {
                stopPlayAudio(activeKeys[k], transpose, audioChannel);
            }
            this.activeCount = 0;
            // Every marked key sounds, not just the pressed one, so one correct press completes
            // the whole chord. At most ten are remembered for stopping later.
            for (int k = 0; k <= 92; k++) {
                if (keyStates[k] == 1) {
                    playNote(k);
                    if (activeCount < 10) {
                        activeKeys[activeCount] = k;
                        activeCount++;
                    }
                }
            }
            // clearPlayed zeroes every key state, including keys the ticker marked 2.
            clearPlayed();
            // Clearing keysMarked limits each pending press to one acceptance.
            keysMarked = false;
            // Releasing scrollHeld lets the ticker move playTime forward again.
            scrollHeld = false;
            int song = this.selectedSong;
            // Skip the following notes that share the same value as the next one
            if (songCursor < getSongNoteCount(song) / 2 - 1) {
                // Values are read as the second element of each pair. Keeping songCursor below
                // count / 2 - 1 holds the index (songCursor + 1) * 2 + 1 at or below count - 1.
                // With a count of 10, the highest index read is 9. An odd count ignores its last
                // element.
                int nextValue = getSongValue(song, (songCursor + 1) * 2 + 1);
                while (++songCursor < getSongNoteCount(song) / 2 - 1 && nextValue == getSongValue(song, (songCursor + 1) * 2 + 1)) {}
            }
            return true;
        }
        return false;
    }

    /**
     * Maps Vietnamese vowels with tone and shape marks, and d with stroke, to plain ASCII letters
     * in both cases. Each replaceAll pattern is an alternation of single characters, and the
     * groups do not overlap, so their order does not change the result.
     */
    String removeDiacritics(String input) {
        return input.replaceAll("à|á|ạ|ả|ã|â|ầ|ấ|ậ|ẩ|ẫ|ă|ằ|ắ|ặ|ẳ|ẵ", "a").replaceAll("è|é|ẹ|ẻ|ẽ|ê|ề|ế|ệ|ể|ễ", "e").replaceAll("ì|í|ị|ỉ|ĩ", "i").replaceAll("ò|ó|ọ|ỏ|õ|ô|ồ|ố|ộ|ổ|ỗ|ơ|ờ|ớ|ợ|ở|ỡ", "o").replaceAll("ù|ú|ụ|ủ|ũ|ư|ừ|ứ|ự|ử|ữ", "u").replaceAll("ỳ|ý|ỵ|ỷ|ỹ", "y").replaceAll("đ", "d").replaceAll("À|Á|Ạ|Ả|Ã|Â|Ầ|Ấ|Ậ|Ẩ|Ẫ|Ă|Ằ|Ắ|Ặ|Ẳ|Ẵ", "A").replaceAll("È|É|Ẹ|Ẻ|Ẽ|Ê|Ề|Ế|Ệ|Ể|Ễ", "E").replaceAll("Ì|Í|Ị|Ỉ|Ĩ", "I").replaceAll("Ò|Ó|Ọ|Ỏ|Õ|Ô|Ồ|Ố|Ộ|Ổ|Ỗ|Ơ|Ờ|Ớ|Ợ|Ở|Ỡ", "O").replaceAll("Ù|Ú|Ụ|Ủ|Ũ|Ư|Ừ|Ứ|Ự|Ử|Ữ", "U").replaceAll("Ỳ|Ý|Ỵ|Ỷ|Ỹ", "Y").replaceAll("Đ", "D");
    }

    /**
     * Stops audio and the ticker, then calls the empty onReset hook.
     */
    public void release() {
        stopAudio();
        if (this.animationTimer != null) {
            this.animationTimer.cancel();
        }
        onReset();
    }
	/**
	 * Serves as viewMode 3 (two keyboards) in the renderer and as gameStage 3 (the result screen)
	 * in handleBack.
	 */
	static final int MODE_RECORD = 3;
	/**
	 * Serves as selectedCategory 2, the nursery song tab, and as the setMode argument for learn
	 * mode 2.
	 */
	static final int COLUMNS = 2;


	// ////////////////////////////////////////////////////////////////////////////////
	// 核心属性
	// ////////////////////////////////////////////////////////////////////////////////

	/** 按键底纹理 **/
	Texture keyBase = new Texture();
	/** 按键阴影纹理 **/
	Texture keyShadow = new Texture();
	/** 按键边框纹理 **/
	Texture keyRim = new Texture();
	/** 背后精灵 **/
	Texture backgroundSprite = new Texture();
	/** 音符精灵 **/
	Texture noteSprite = new Texture();
	/** 光标精灵 **/
	Texture blackKeySprite = new Texture();
	/** 音符轨迹精灵 **/
	Texture trailSprite = new Texture();
	/** 八度图片精灵数组 **/
	Texture[] octaveSprites = new Texture[7];

	/** 是否有真实歌曲 **/
	boolean hasSong = false;

	/**
	 * Drum pad positions and sizes in surface pixels, copied in onSurfaceChanged from values
	 * scaled by mStageScale. drawDrumPads and handleDrumPadHit read them in pairs of left and top
	 * offset plus a square size, so each name stands for one pad coordinate and not a radius or
	 * offset in a wider sense.
	 */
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

	/**
	 * Second pulse between 0.8 and 1.2, used as a size factor for keys and pads the player must
	 * press. The learn modes reset it to 1 when a chord is marked or reached.
	 */
	float defaultAlpha = 1.0f;

	
    /**
     * Horizontal centre of the surface in pixels. Every drum pad is placed relative to it.
     */
    float centerX;

	/**
	 * Song position in tempo-scaled ms, compared with the time entries of the song data. When the
	 * ticker sees 0 it resets the per-song state, which is how a song restarts.
	 */
	int playTime = 0;
	// 当前音符位置
	int songCursor = 0;
	/**
	 * Selected voicing for each scale degree 0..6. The settings panel steps it modulo
	 * instrumentBanks[degree].length, and it indexes chordTable, fingerTable and instrumentBanks
	 * in the same way.
	 */
	int[] degreeVoicing = new int[] { 0, 1, 1, 0, 0, 1, 2 };

	// 音符环形缓冲池
    NoteEvent[] noteEvents;
    int noteEventEnd = 0;// 缓冲池结束位置

	int noteEventStart = 0; // 缓冲池起始位置


	/**
	 * 直接以位图创建纹理并绘画
	 * @param gl OPENGL ES 接口
	 * @param bitmap 图片资源
	 * @param x 绘画开始点x值
	 * @param y 绘画开始点y值
	 */
	void drawBitmap(GL10 gl, Bitmap bitmap, float x, float y) {

		// Uploads the bitmap as a temporary texture, draws it once over the shared quad stretched
		// to the bitmap's size, and deletes the texture again. A bitmap shown every frame is
		// therefore re-uploaded every frame. x and y are the top-left corner, and bitmap pixels
		// count as stage units.
		ByteBuffer tvbb = ByteBuffer.allocateDirect(4 * 8);
		tvbb.order(ByteOrder.nativeOrder());
		FloatBuffer texBuff = tvbb.asFloatBuffer();
		// Texture corners in the same order as the vertexBuffer corners, so texture row 0 lands on
		// the quad's top edge under the top-down projection.
		texBuff.put(new float[] { 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f });
		texBuff.position(0);

		// create the texture object
		int[] texPtr = new int[1];
		// The texture is generated and bound here and bound again before drawing.
		gl.glGenTextures(1, texPtr, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texPtr[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);

		// load texture bitmap
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		// Texturing is switched on here, and nothing in this method switches it off again.
		gl.glEnable(GL10.GL_TEXTURE_2D);

		gl.glBindTexture(GL10.GL_TEXTURE_2D, texPtr[0]);
		// The wrap modes are set again to clamp-to-edge, replacing the repeat modes set above
		// before the draw happens.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

		// enable texcoord array
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		// set texcoord pointer
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBuff);

		// translate and scale
		gl.glPushMatrix();
		// The quad spans -0.5..0.5 around the origin, so translating by the bitmap's centre places
		// its top-left corner at x, y.
		float tx = (x + (float) bitmap.getWidth() / 2) * scaleX;
		float ty = (y + (float) bitmap.getHeight() / 2) * scaleY;
		gl.glTranslatef(tx, ty, 0);
		// A rotation of 0 leaves the matrix unchanged.
		gl.glRotatef(0, 0, 0, 1);
		gl.glScalef(bitmap.getWidth() * scaleX, bitmap.getHeight() * scaleY, 0);

		// render

		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

		// restore matrix
		gl.glPopMatrix();
		// The texture is deleted right after the draw call, so it lives only for this one draw.
		GLES10.glDeleteTextures(1, new int[] { texPtr[0] }, 0);

	}

	/**
	 * 绘制键盘 OCTAVE音符 指法
	 * @param gl OPENGL ES 接口
	 * @param columnCount 绘制宽度
	 * @param firstKey 绘制开始索引key index
	 * @param top 绘制顶部y值
	 * @param height 按键高度
	 */
	void drawKeyPairs(GL10 gl, int columnCount, int firstKey, float top, float height) {
		// Chord-mode keyboard. Each white key column is drawn pressed when it is the active
		// pattern root or a pointer's chordNote. It also shows an octave band and the finger
		// sprite for the degree's current voicing. Label widths are 60/128 and 70/128 of a column,
		// centred in it; with 14 columns a column is about 91.4 wide.
		float wPerLight = (float) 1280 / columnCount;
		float s = wPerLight * 60 / 128;
		float wS = wPerLight * 70 / 128;
		int pressCount = 0;
		float shift = (wPerLight - s) / 2;
		float fingerInset = (wPerLight - wS) / 2;
		// Collects the chord roots held by live pointers. There are ten slots, so there are at
		// most ten roots.
		int[] presses = new int[10];
		for (int i = 0; i < 10; i++) {
			int id = noteSlots[i].id;
			int chordNote = noteSlots[i].chordNote;
			if (id != -9999 && chordNote != -1) {
				presses[pressCount] = chordNote;
				pressCount++;
			}
		}
		// firstKey can be any white key index, and columns outside the table are skipped.
		for (int i = 0; i < columnCount; i++) {
			int whiteKey = i + firstKey;
			if (whiteKey >= 0 && whiteKey < SongCatalog.whiteKeySemitones.length) {
				int spriteIndex = 0;
				// activeKey is a semitone. whiteKeyIndexBySemitone turns it into the white key
				// index that this column is compared with.
				if ((activeKey == -1) || (whiteKey != SongCatalog.whiteKeyIndexBySemitone[activeKey])) {
				} else {
					spriteIndex = 1;
				}
				// Any live pointer whose chord root is this key also shows it pressed.
				for (int j = 0; j < pressCount; j++) {
					if (presses[j] == SongCatalog.whiteKeySemitones[whiteKey]) {
						spriteIndex = 1;
					}
				}
				// keySprites 0 and 1 are the released and pressed white key.
				Texture keySprite = keySprites[spriteIndex];
				float columnX = i * wPerLight;
				drawSpriteSized(gl, keySprite, columnX, top, wPerLight, height);
				// whiteKey / 7 indexes a 7-entry array, so only columns below 49 are valid here.
				Texture octaveSprite = octaveSprites[whiteKey / 7];
				// The octave band sits 61 units above the bottom edge of the key, with the finger
				// sprite one unit above it.
				drawSpriteSized(gl, octaveSprite, columnX + shift, top + height - 61, s, 34);
				drawSpriteSized(gl, fingerSprites[fingerTable[whiteKey % 7][degreeVoicing[whiteKey % 7]]], columnX + fingerInset,
						top + height - 62, wS, 36);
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
		// Thirteen pattern buttons, 75 wide from x 51, match the cells tested by
		// pressedChordsMelodyButton, where button n sets patternIndex n - 1.
		for (int i = 0; i < 13; i++) {
			// The button after the chosen pattern's index gets the shadow texture. A patternIndex
			// of -1 shades the first button. Example: pattern 2 shades i=3 at x=276.
			if (i != (patternIndex + 1)) {
				drawSprite(gl, keyBase, i * 75 + 51, baseline + 11);
			} else {
				drawSprite(gl, keyShadow, i * 75 + 51, baseline + 11);
			}
		}
		// The rim strip is drawn after the buttons and overlaps their lower part.
		drawSprite(gl, keyRim, 70, baseline + 31);
	}

	/**
	 * 绘画背景及按键84-92的按下效果
	 * 
	 * @param gl
	 *            OPENGL ES 接口
	 */
	void drawDrumPads(GL10 gl) {
		// Collects the pad pitches held by live pointers together with each slot's channel timer,
		// which drives the short press shrink.
		int presses[] = new int[10];
		int channels[] = new int[10];
		int padCount, id;
		padCount = 0;
		// Only lanes above 83 are drum pads. Keyboard lanes are ignored here.
		for (int i = 0; i < 10; i++) {
			int lane = noteSlots[i].lane;
			id = noteSlots[i].id;
			if (id != -9999 && lane > 83) {
				presses[padCount] = lane;
				channels[padCount] = noteSlots[i].channel;
				padCount++;
			}
		}
		// Fifteen 40-wide strips of the one-pixel background sprite, 120 apart and starting off
		// screen at -200, drawn with 45 as the last draw argument.
		for (int i = 0; i < 15; i++) {
			drawSpriteAt(gl, backgroundSprite, i * 120 - 200, -150, 40, 1000, 45);
		}
		// key states
		float scale = 1;
		// Each pad 84–92 uses drumPads[key-84]. State 1 scales it by defaultAlpha. State 2,
		// or a matching slot with channel <100, shrinks it to 0.92. Any other value leaves it at
		// 1.
		if (keyStates[87] == 1) {
			scale = defaultAlpha;
		} else if (keyStates[87] == 2) {
			scale = 0.92f;
		}
		for (int i = 0; i < padCount; i++) {
			if (presses[i] == 87 && channels[i] < 100) {
				scale = 0.92f;
			}
		}
		// Pads are drawn in the fixed order 87, 92, 88, 86, 89, 84, 90, 85, 91, so later pads
		// cover earlier ones where they overlap. handleDrumPadHit tests them in exactly the
		// reverse order, so the pad on top wins a touch.
		drawSpriteFaded(gl, drumPads[3], centerX - buttonOffsetA, contentTop + buttonOffsetF, buttonRadiusF2,
				buttonRadiusF2, scale);
		scale = 1;
		if (keyStates[92] == 1) {
			scale = defaultAlpha;
		} else if (keyStates[92] == 2) {
			scale = 0.92f;
		}
		for (int i = 0; i < padCount; i++) {
			if (presses[i] == 92 && channels[i] < 100) {
				scale = 0.92f;
			}
		}
		drawSpriteFaded(gl, drumPads[8], centerX - accelX, contentTop + buttonRadiusC, buttonRadiusA,
				buttonRadiusA, scale);
		scale = 1;
		if (keyStates[88] == 1) {
			scale = defaultAlpha;
		} else if (keyStates[88] == 2) {
			scale = 0.92f;
		}
		for (int i = 0; i < padCount; i++) {
			if (presses[i] == 88 && channels[i] < 100) {
				scale = 0.92f;
			}
		}
		drawSpriteFaded(gl, drumPads[4], centerX + buttonOffsetE, buttonRadiusE + contentTop, buttonRadiusE,
				buttonRadiusE, scale);
		scale = 1;
		if (keyStates[86] == 1) {
			scale = defaultAlpha;
		} else if (keyStates[86] == 2) {
			scale = 0.92f;
		}
		for (int i = 0; i < padCount; i++) {
			if (presses[i] == 86 && channels[i] < 100) {
				scale = 0.92f;
			}
		}
		drawSpriteFaded(gl, drumPads[2], centerX - buttonOffsetD, buttonOffsetL + contentTop, buttonRadiusD,
				buttonRadiusD, scale);
		scale = 1;
		if (keyStates[89] == 1) {
			scale = defaultAlpha;
		} else if (keyStates[89] == 2) {
			scale = 0.92f;
		}
		for (int i = 0; i < padCount; i++) {
			if (presses[i] == 89 && channels[i] < 100) {
				scale = 0.92f;
			}
		}
		drawSpriteFaded(gl, drumPads[5], centerX + buttonOffsetB, buttonOffsetJ + contentTop, buttonRadiusB,
				buttonRadiusB, scale);
		scale = 1;
		if (keyStates[84] == 1) {
			scale = defaultAlpha;
		} else if (keyStates[84] == 2) {
			scale = 0.92f;
		}
		for (int i = 0; i < padCount; i++) {
			if (presses[i] == 84 && channels[i] < 100) {
				scale = 0.92f;
			}
		}
		drawSpriteFaded(gl, drumPads[0], centerX - brightness, accelY + contentTop, buttonRadiusC,
				buttonRadiusC, scale);
		scale = 1;
		if (keyStates[90] == 1) {
			scale = defaultAlpha;
		} else if (keyStates[90] == 2) {
			scale = 0.92f;
		}
		for (int i = 0; i < padCount; i++) {
			if (presses[i] == 90 && channels[i] < 100) {
				scale = 0.92f;
			}
		}
		drawSpriteFaded(gl, drumPads[6], centerX - brightness, bottomShiftA + contentTop, buttonRadiusC,
				buttonRadiusC, scale);
		scale = 1;
		if (keyStates[85] == 1) {
			scale = defaultAlpha;
		} else if (keyStates[85] == 2) {
			scale = 0.92f;
		}
		for (int i = 0; i < padCount; i++) {
			if (presses[i] == 85 && channels[i] < 100) {
				scale = 0.92f;
			}
		}
		drawSpriteFaded(gl, drumPads[1], centerX - brightness, contentTop, buttonRadiusA, buttonRadiusA,
				scale);
		scale = 1;
		if (keyStates[91] == 1) {
			scale = defaultAlpha;
		} else if (keyStates[91] == 2) {
			scale = 0.92f;
		}
		for (int i = 0; i < padCount; i++) {
			if (presses[i] == 91 && channels[i] < 100) {
				scale = 0.92f;
			}
		}
		drawSpriteFaded(gl, drumPads[7], centerX + buttonRadiusB, contentTop + (-buttonOffsetI), buttonRadiusF,
				buttonRadiusF, scale);
	}

	/**
	 * 在每个黑键位置绘画光标精灵，然后绘画星星
	 * 
	 * @param gl
	 *            OPENGL ES 接口
	 * @param columnCount
	 *            绘制宽度
	 * @param firstKey
	 *            绘制开始索引key index
	 * @param top
	 *            绘制顶部y值
	 * @param height
	 *            精灵高度
	 */
	void drawNoteBars(GL10 gl, int columnCount, int firstKey, float top, float height) {
		// A black key sits on the boundary after white column i, shifted left by the
		// noteVelocities factor of that white key times the black key width. Starting the loop at
		// -1 lets a black key just left of the first column still appear.
		float wPerLight = (float) 1280 / columnCount;
		float s = wPerLight * 78 / 128;
		for (int i = -1; i < columnCount; i++) {
			int linearMap = i + firstKey;
			if (linearMap >= 0 && linearMap < SongCatalog.sharpSemitones.length) {
				if ((SongCatalog.sharpSemitones[linearMap] != -1)) {
					drawSpriteSized(gl, blackKeySprite, (i + 1) * wPerLight
							- s * SongCatalog.noteVelocities[linearMap % 7], top, s, height);
				}
			}
		}
		// Stars are drawn after the bars so they appear above them.
		drawStars(gl);
	}

	/**
	 * 绘画缓冲池中的音符
	 * 
	 * @param gl
	 *            OPENGL ES 接口
	 */
	void drawNoteEvents(GL10 gl) {
		// Sizes match drawScoreNotes: white-key markers are 1.3 columns wide and black-key markers
		// 0.8, both centred on the key's x.
		float wPerLight = (float) 1280 / columnCount;
		float halfColumn = wPerLight / 2;
		float blackWidth = wPerLight * 78 / 128;
		float halfBlackWidth = blackWidth / 2;
		float whiteSize = wPerLight * 1.3f;
		float blackSize = wPerLight * 0.8f;
		// noteEventStart and noteEventEnd change in the ticker, so the snapshot taken here fixes
		// where this frame's walk starts.
		int index = noteEventStart;
		// This walks a 32-entry ring from noteEventStart up to, but not including, noteEventEnd.
		// Equal indices mean it is empty. noteEvents must hold at least 32 entries.
		while (index != noteEventEnd) {
			// Each event is compared with every visible white and black key, so an event whose
			// pitch is off screen draws nothing.
			for (int i = -1; i < columnCount; i++) {
				int whiteKey = i + lowerFirstKey;
				if (whiteKey >= 0 && whiteKey < SongCatalog.sharpSemitones.length) {
					if ((SongCatalog.sharpSemitones[whiteKey] == noteEvents[index].note)) {
						drawSpriteWidth(gl, noteSprite, (i + 1) * wPerLight
								- blackWidth * SongCatalog.noteVelocities[whiteKey % 7] + halfBlackWidth, noteEvents[index].y, blackSize, blackSize);
					}
				}
				if (whiteKey >= 0 && whiteKey < SongCatalog.whiteKeySemitones.length) {
					if ((SongCatalog.whiteKeySemitones[whiteKey] == noteEvents[index].note)) {
						drawSpriteWidth(gl, noteSprite, (i + 1) * wPerLight - halfColumn, noteEvents[index].y, whiteSize, whiteSize);
					}
				}
			}
			// Step and wrap at 32 to follow the ring.
			index++;
			index %= 32;
		}
	}

	/**
	 * 绘画流动歌词音符
	 * 
	 * @param gl
	 *            OPENGL ES 接口
	 */
	void drawScoreNotes(GL10 gl) {

		// Without a loaded song there are no song notes to draw.
		if (!hasSong) {
			return;
		}
		// Column width for the current zoom, for example 1280 / 14, about 91.4.
		float wPerLight = (float) 1280 / columnCount;
		// 白键中心
		float  halfColumn = (wPerLight / 2);
		// Black-key width and the half widths below repeat drawNoteBars, so markers line up with
		// the keys drawn under them.
		float blackWidth = wPerLight * 78 / 128;
		// 黑=a/2
		float halfBlackWidth = blackWidth / 2;
		
		float whiteSize = 1f*wPerLight*1.3f;
		float blackSize = 0.8f*wPerLight;
		int song = selectedSong;
		int time = playTime;
		// The walk starts at songCursor and stops once a chord is 400 units, or 2000 time ticks,
		// ahead.
		int i = songCursor;
		int note;
		float behindY = 0;
		while (i < getSongNoteCount(song) / 2 - 1  && behindY < 400) {
			// One unit is 5 time ticks. For example, time 1000 with playTime 500 gives 100,
			// drawn at y=260.
			behindY = (getSongValue(song, i*2+1) - time) / 5.0f;
			// 下一个音符时间值
			int timeLimit = getSongValue(song, (i + 1)*2+1);
			// The time stored with a pair belongs to the notes after it, so the chord starting at
			// pair i + 1 is due at the time read at the top. Every note of that chord carries the
			// next chord's time, timeLimit, and the do-while stops when that value changes.
			do {
				i++;
				// 歌词音符编号
				note = getSongValue(song, i*2);
				// Only keyboard pitches 0..83 are drawn here. Drum pitches are never shown in this
				// view.
				if (note >= 0 && note <= 83) {
					// A white note is centred in its column and meets the keyboard top at y 360
					// when behindY reaches 0.
					if ((SongCatalog.isWhiteKeyBySemitone[note % 12])) {

						int p = SongCatalog.whiteKeyIndexBySemitone[note] - lowerFirstKey;
						if (p >= 0 && p < columnCount) {
							drawSpriteWidth(gl, noteSprite, p * wPerLight + halfColumn, 360
									- behindY, whiteSize, whiteSize);
						}
					} else {
						// A black note is centred on the black key above its white key, using the
						// same boundary and noteVelocities shift as drawNoteBars.
						int p = SongCatalog.whiteKeyIndexBySemitone[note] - lowerFirstKey;
						if (p >= -1 && p < columnCount) {
							p += 1;
							drawSpriteWidth(gl, noteSprite, p * wPerLight - blackWidth
									* SongCatalog.noteVelocities[SongCatalog.whiteKeyIndexBySemitone[note] % 7] + halfBlackWidth, 360
									- behindY, blackSize, blackSize);
						}
					}
				}
			} while ((i < getSongNoteCount(song) / 2 - 1
					&& timeLimit == getSongValue(song, (i + 1)*2+1)));
		}
	}

	/**
	 * 绘画流动的音符轨迹图片
	 * 
	 * @param gl
	 *            OPENGL ES 接口
	 */
	void drawTrail(GL10 gl) {
		// Builds up to 32 trail points for the four-lane screen (gameState 2). Each chord's first
		// accepted note becomes a point, and its lane is the pair index modulo 4, the same rule
		// pressedMovedKey uses to find a note for a touched lane.
		int i, song;
		song = selectedSong;
		// The song index must fall within built-in songs plus recordings, because the accept rules
		// below depend on its range.
		if (!hasSong || song < 0
				|| song >= (SongCatalog.songTitles.length + SongCatalog.trackNames.length)) {
			return;
		}
		int time = playTime;
		float behindY = 0;
		i = songCursor;
		float x[] = new float[32], Y[] = new float[32], facingY[] = new float[32];
		int note, count = 0;

		while (i < getSongNoteCount(song) / 2 - 1
				&& behindY < 350 && count < 32) {
			behindY = (getSongValue(song, i*2+1) - time) / 5.0f;
			// The walk stops once a chord is 350 units, or 1750 time ticks, ahead.
			if (behindY >= 350) {
				break;
			}
			// 下一个音符时间值
			int timeLimit = getSongValue(song, (i + 1)*2+1);
			int firstInChord = 1;
			do {
				i++;
				// 歌词音符编号
				note = getSongValue(song, i*2);
				boolean accepted = false;
				// Regular songs show only keyboard pitches, drum lessons only pad pitches 84..92,
				// and recordings both.
				if (this.selectedSong < (SongCatalog.songTitles.length - SongCatalog.drumLessons.length)) {
					if (note >= 0 && note <= 83) {
						accepted = true;
					}
				} else if (this.selectedSong < SongCatalog.songTitles.length) {
					if (note >= 84 && note <= 92) {
						accepted = true;
					}
				} else if (this.selectedSong < (SongCatalog.songTitles.length + SongCatalog.trackNames.length)) {
					if ((note >= 0 && note <= 92)) {
						accepted = true;
					}
				} else {
					accepted = true;
				}
				// Only the first accepted note of each chord produces a trail point, because
				// firstInChord drops to 0.
				if (firstInChord == 1 && accepted) {
					// facingY maps distance to depth, from 600 at the hit line upward, and Y bends
					// it with a quadratic so far notes bunch toward the top. For behindY 100,
					// facingY is 400 and Y is 400 × (0.4344 + 0.348485), about 313.
					facingY[count] = 600 - 2 * behindY;
					Y[count] = facingY[count] * (facingY[count] * 0.001086f + 0.348485f);
					// Each lane starts from a fixed x and spreads with Y, so the four lanes lie
					// closest together near the top. Lanes 0 and 3 spread three times as fast as
					// lanes 1 and 2.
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
					firstInChord = 0;
				}
			} while (i < getSongNoteCount(song) / 2 - 1
					&& timeLimit == getSongValue(song, (i + 1)*2+1) && count < 32);
		}
		// The size uses the same factor as the Y curve, so a point at the hit line, where Y is
		// about 600, is drawn at about full size.
		for (i = 0; i < count; i++) {
			float w = 0.348485f + Y[i] * 0.001086f;
			// facingY is exactly 600 only when a learn mode has stopped playTime at the note's
			// time. That point then pulses with defaultAlpha, reduced by 0.2.
			if (facingY[i] == 600) {
				w *= defaultAlpha - 0.2f;
			}
			drawSpriteFromTop(gl, trailSprite, x[i], Y[i], 270, 135, w);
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
		// Clamp-to-edge wrapping is passed to bind. The texture's own size, scaled, sets the drawn
		// size.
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
		// Same as drawSprite, but the caller's last value goes to draw where drawSprite passes 0.
		// drawRangeStripFlipped passes 180.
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
		// The height also uses scaleX, so the sprite keeps its aspect ratio on surfaces that are
		// not 16:9.
		sprite.bind(gl, GL10.GL_CLAMP_TO_EDGE);
		sprite.draw(gl, x * scaleX - sprite.textureWidth * scaleX * scale / 2, y * scaleY
				- sprite.textureHeight * scaleX * scale / 2, sprite.textureWidth * scaleX * scale, sprite.textureHeight
				* scaleX * scale, rotate);
	}

	/**
	 * 绘画指定宽度高度的图片，最后一个参数传给draw
	 */
	void drawSpriteAt(GL10 gl, Texture sprite, float x, float y, float w, float h, float rotate) {
		// x, y is the top-left corner and w, h the size, all in stage units.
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
		// x is the horizontal centre, so the sprite starts half its texture width to the left of
		// it.
		sprite.bind(gl, GL10.GL_CLAMP_TO_EDGE);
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
		// Draws the texture stretched to the given box, which is how the one-pixel keyFrames
		// become solid fills.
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
		// The last argument multiplies both sizes about the centre, so passing alpha or
		// defaultAlpha makes keys and buttons grow and shrink in place.
		sprite.bind(gl, GL10.GL_CLAMP_TO_EDGE);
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
		// As in drawSpriteCentered, the height uses scaleX, so note markers stay round on any
		// surface.
		sprite.bind(gl, GL10.GL_CLAMP_TO_EDGE);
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
		// x, y is the centre, not the top. Both sizes use scaleX and are multiplied by the last
		// argument.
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
		// Unlike the other helpers, this one applies neither scaleX nor scaleY, because its inputs
		// are already surface pixels from onSurfaceChanged. The sprite shrinks about the centre of
		// its box: a box 100 wide at factor 0.92 is drawn 92 wide, starting 4 in.
		sprite.bind(gl, GL10.GL_CLAMP_TO_EDGE);
		sprite.draw(gl, x + widthW * (1.0f - rotate) / 2, y + heightH * (1.0f - rotate) / 2, widthW * rotate, heightH
				* rotate, 0);
	}


	static final int STATE_ZERO = 0;
	static final int STATE_THREE = 3;
	static final int STATE_FIVE = 5;
	static final int STATE_ONE = 1;
	static final int STATE_TWO = 2;

	/**
	 * Index with note % 12. It is filled in the static block.
	 */
	static final boolean[] black_key;
	// Số dòng kẻ phụ của mỗi nốt (dương: bên dưới, âm: bên trên)
	static final int[] lineCount;
	// Vị trí dọc của mỗi nốt trên khuông nhạc
	static final int[] noteLineY;

	/**
	 * Index 0 while the controls are shown, 1 while they are hidden.
	 */
	Texture[] showHideIcons = new Texture[2];
	Texture[] octaveNumberSprites = new Texture[7];
	Texture[] noteNameSprites = new Texture[7];
	Texture[] centerSprites = new Texture[7];
	Texture ledgerLineSprite = new Texture();
	Texture stemSprite = new Texture();
	Texture noteHeadSprite = new Texture();
	Texture sharpSprite = new Texture();

	// Vẽ bàn phím piano: phím trắng trước, sau đó phím đen
	void drawKeyLabels(GL10 gl, int numWhiteKeys, int startNote, int showLabel, float top, float height) {
		// White keys are drawn in two passes: first keys in state 0 or 2, then keys in state 1.
		// The pulsing marked keys, which may grow past their column, therefore land over their
		// neighbours. Black keys come last, above both passes.
		final float centerY = top + height / 2f;
		final float keyWidth = 1280f / numWhiteKeys;
		final float blackKeyWidth = 78f * keyWidth / 128f;
		// Black keys are 78/128 of a white column wide and 458/720 of the keyboard high, the same
		// split pressedMovedKey uses to choose between black and white hits.
		final float blackKeyHeight = 458f * height / 720f;
		final float labelWidth = 60f * keyWidth / 128f;
		final float blackDy = blackKeyHeight / 2f;

		// Fetch current triggered keys

		int[] fingered = new int[10];
		// Lanes sounding on live pointers. A matching key is drawn pressed whatever its song
		// state.
		int fingNum = 0;
		for (int p = 0; p < 10; p++) {
			int id = noteSlots[p].id;
			int key = noteSlots[p].lane;
			if (id != -9999 && key != -1) {
				fingered[fingNum] = key;
				fingNum++;
			}
		}

		// Draw white key texture (released and pressed keys)

		int texNum = 0;
		// Column b shows white key b + startNote, and keys outside the table are skipped.
		for (int b = 0; b < numWhiteKeys; b++) {
			int k = b + startNote;
			if (k >= 0 && k < SongCatalog.whiteKeySemitones.length) {
				int mk = keyStates[SongCatalog.whiteKeySemitones[k]];
				float alpha;
				// State 1 (to press) uses the pressed sprite scaled by defaultAlpha. State 2
				// (played by the song) uses the pressed sprite at normal size.
				if (mk != 0) {
					if (mk == 1) {
						alpha = defaultAlpha;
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
				// A live pointer on this key forces the pressed look at full size and moves a
				// marked key into this first pass.
				for (int f = 0; f < fingNum; f++) {
					if (fingered[f] == SongCatalog.whiteKeySemitones[k]) {
						mk = 2;
						alpha = 1f;
						texNum = 1;
						break;
					}
				}
				// States 0 and 2 are drawn in this pass, and state 1 waits for the second pass.
				if (mk == 0 || mk == 2) {
					float left = b;
					float sx = left + 0.5f;
					drawSpriteCenteredScaled(gl, keySprites[texNum], sx * keyWidth, centerY, keyWidth, height, alpha);
					// Mode 1 centres the note name and octave digit as one run. Widths are in
					// 1/128 of a column, so half the total over 128 gives the /256 offset. For
					// note 0 in octave 3, widths 19 and 14 plus a 1-unit gap put the run's start
					// 34/256 of a column left of centre.
					if (showLabel == 1) {
						int octave = k / 7;
						float bottom = top + height;
						// The octave band is 60/128 of a column wide, centred, and sits 62 above
						// the key's bottom edge.
						drawSpriteSized(gl, octaveSprites[octave], left * keyWidth + (keyWidth - labelWidth) / 2f, bottom - 62f, labelWidth, 36f);
						int note = k % 7;
						float nameWidth = NOTE_NAME_WIDTHS[note];
						float octaveWidth = OCTAVE_NUMBER_WIDTHS[octave];
						// sx is the column centre in columns, so xpos is the left edge of the
						// centred label run.
						float xpos = (sx - (nameWidth + octaveWidth + 1f) / 256f) * keyWidth;
						float labelY = bottom - 54f;
						drawSpriteSized(gl, noteNameSprites[note], xpos, labelY, nameWidth * keyWidth / 128f, 20f);
						drawSpriteSized(gl, octaveNumberSprites[octave], xpos + (nameWidth + 1f) * keyWidth / 128f, labelY, octaveWidth * keyWidth / 128f, 20f);
					} else if (showLabel == 2) {
						float bottom = top + height;
						drawSpriteSized(gl, octaveSprites[k / 7], left * keyWidth + (keyWidth - labelWidth) / 2f, bottom - 62f, labelWidth, 36f);
						int note = k % 7;
						float centerWidth = CENTER_LABEL_WIDTHS[note];
						drawSpriteSized(gl, centerSprites[note], keyWidth * (sx - centerWidth / 256f), bottom - 54f, centerWidth * keyWidth / 128f, 20f);
					}
				}
			}
		}

		// Draw white key texture (auto-played keys)

		for (int b = 0; b < numWhiteKeys; b++) {
			// Second pass for keys still in state 1. The state logic repeats the first pass, so a
			// fingered key, which becomes state 2, is not drawn twice.
			int k = b + startNote;
			if (k >= 0 && k < SongCatalog.whiteKeySemitones.length) {
				int mk = keyStates[SongCatalog.whiteKeySemitones[k]];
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
						alpha = defaultAlpha;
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
				// Only marked keys that no pointer is on are drawn here, pulsing with
				// defaultAlpha.
				if (mk == 1) {
					float left = b;
					float sx = left + 0.5f;
					drawSpriteCenteredScaled(gl, keySprites[texNum], sx * keyWidth, centerY, keyWidth, height, alpha);
					if (showLabel == 1) {
						int octave = k / 7;
						float bottom = top + height;
						drawSpriteSized(gl, octaveSprites[octave], keyWidth * left + (keyWidth - labelWidth) / 2f, bottom - 62f, labelWidth, 36f);
						int note = k % 7;
						float nameWidth = NOTE_NAME_WIDTHS[note];
						float octaveWidth = OCTAVE_NUMBER_WIDTHS[octave];
						float xpos = (sx - (nameWidth + octaveWidth + 1f) / 256f) * keyWidth;
						float labelY = bottom - 54f;
						drawSpriteSized(gl, noteNameSprites[note], xpos, labelY, nameWidth * keyWidth / 128f, 20f);
						drawSpriteSized(gl, octaveNumberSprites[octave], xpos + (nameWidth + 1f) * keyWidth / 128f, labelY, keyWidth * octaveWidth / 128f, 20f);
					} else if (showLabel == 2) {
						float bottom = top + height;
						drawSpriteSized(gl, octaveSprites[k / 7], keyWidth * left + (keyWidth - labelWidth) / 2f, bottom - 62f, labelWidth, 36f);
						int note = k % 7;
						float centerWidth = CENTER_LABEL_WIDTHS[note];
						drawSpriteSized(gl, centerSprites[note], keyWidth * (sx - centerWidth / 256f), bottom - 54f, centerWidth * keyWidth / 128f, 20f);
					}
				}
			}
		}

		// Draw black key texture

		for (int b = -1; b < numWhiteKeys; b++) {
			// Starting at b = -1 allows the black key left of the first column. Its centre is the
			// boundary after column b, shifted by the white key's noteVelocities factor.
			int k = b + startNote;
			if (k >= 0 && k < SongCatalog.sharpSemitones.length && SongCatalog.sharpSemitones[k] != -1) {
				int mk = keyStates[SongCatalog.sharpSemitones[k]];
				float alpha;
				if (mk != 0) {
					if (mk != 1) {
						if (mk == 2) {
							texNum = 3;
						}
						alpha = 1f;
					} else {
						alpha = defaultAlpha;
						texNum = 2;
					}
				} else {
					alpha = 1f;
					texNum = 2;
				}
				// Any live pointer on the black key shows it pressed at full size.
				for (int f = 0; f < fingNum; f++) {
					if (fingered[f] == SongCatalog.sharpSemitones[k]) {
						texNum = 3;
						alpha = 1f;
					}
				}
				// Black keys hang from the keyboard's top edge, centred half their height down.
				drawSpriteCenteredScaled(gl, keySprites[texNum], (b + 1) * keyWidth + blackKeyWidth / 2f
								- SongCatalog.noteVelocities[k % 7] * blackKeyWidth,
						top + blackDy, blackKeyWidth, blackKeyHeight, alpha);
			}
		}
	}

	// Vẽ phím đàn piano đảo ngược (xoay 180 độ)
	void drawKeyLabelsFlipped(GL10 gl, int numWhiteKeys, int startNote, int showLabel, float top, float height) {
		// Column b is drawn at mirrored position numWhiteKeys - b - 1, so the lowest key is on the
		// right, and every sprite gets 180 as its last draw argument. Marked keys (state 1) use
		// the released sprites here, with no pulse.
		final float keyWidth = 1280f / numWhiteKeys;
		final float blackKeyWidth = 78f * keyWidth / 128f;
		final float blackKeyHeight = 458f * height / 720f;
		final float labelWidth = 60f * keyWidth / 128f;

		// Fetch current triggered keys

		int[] fingered = new int[10];
		int fingNum = 0;
		for (int p = 0; p < 10; p++) {
			int id = noteSlots[p].id;
			int key = noteSlots[p].lane;
			if (id != -9999 && key != -1) {
				fingered[fingNum] = key;
				fingNum++;
			}
		}

		// Vẽ phím trắng đảo ngược (xoay 180 độ)

		int texNum = 0;
		// A single pass for white keys: state 2 or a live pointer gives the pressed sprite, and
		// states 0 and 1 give the released one.
		for (int b = 0; b < numWhiteKeys; b++) {
			int k = b + startNote;
			if (k >= 0 && k < SongCatalog.whiteKeySemitones.length) {
				int mk = keyStates[SongCatalog.whiteKeySemitones[k]];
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
				// mirrored - 1 is the column index counted from the right edge.
				int mirrored = numWhiteKeys - b;
				float left = (mirrored - 1) * keyWidth;
				drawSpriteAt(gl, keySprite, left, top, keyWidth, height, 180f);
				if (showLabel == 1) {
					int octave = k / 7;
					drawSpriteAt(gl, octaveSprites[octave], left + (keyWidth - labelWidth) / 2f, top + 26f, labelWidth, 36f, 180f);
					int note = k % 7;
					float nameWidth = NOTE_NAME_WIDTHS[note];
					float octaveWidth = OCTAVE_NUMBER_WIDTHS[octave];
					// The octave digit is placed left of the note name, the reverse of
					// drawKeyLabels, so the pair comes out in the opposite order on the flipped
					// keyboard.
					float xpos = keyWidth * (mirrored - 0.5f - (nameWidth + octaveWidth + 1f) / 256f);
					float labelY = top + 34f;
					drawSpriteAt(gl, noteNameSprites[note], xpos + (octaveWidth + 1f) * keyWidth / 128f, labelY, nameWidth * keyWidth / 128f, 20f, 180f);
					drawSpriteAt(gl, octaveNumberSprites[octave], xpos, labelY, keyWidth * octaveWidth / 128f, 20f, 180f);
				} else if (showLabel == 2) {
					drawSpriteAt(gl, octaveSprites[k / 7], left + (keyWidth - labelWidth) / 2f, top + 26f, labelWidth, 36f, 180f);
					int note = k % 7;
					float centerWidth = CENTER_LABEL_WIDTHS[note];
					drawSpriteAt(gl, centerSprites[note], keyWidth * (mirrored - 0.5f - centerWidth / 256f), top + 34f, centerWidth * keyWidth / 128f, 20f, 180f);
				}
			}
		}

		// Vẽ phím đen đảo ngược (xoay 180 độ)

		for (int b = -1; b < numWhiteKeys; b++) {
			// Black keys use the same mirrored boundary, shifted by the remaining part of the
			// noteVelocities factor.
			int k = b + startNote;
			if (k >= 0 && k < SongCatalog.sharpSemitones.length && SongCatalog.sharpSemitones[k] != -1) {
				int mk = keyStates[SongCatalog.sharpSemitones[k]];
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
				// Black keys hang from this keyboard's bottom edge, at top + height -
				// blackKeyHeight.
				drawSpriteAt(gl, keySprites[texNum],
						(numWhiteKeys - b - 1) * keyWidth - (1f - SongCatalog.noteVelocities[k % 7]) * blackKeyWidth,
						top + height - blackKeyHeight, blackKeyWidth, blackKeyHeight, 180f);
			}
		}
	}

	// Vẽ một nốt trên khuông nhạc cùng các dòng kẻ phụ và dấu thăng
	void drawStaffNote(GL10 gl, int note, float x, float offsetY) {
		// lineCount gives the ledger lines for each note. Positive counts stack downward from y
		// 275 in steps of 20, and negative counts upward from 155. For note 0 there are four
		// lines, at 275, 295, 315 and 335.
		if (lineCount[note] > 0) {
			for (int i = 0; i < lineCount[note]; i++)
				drawSpriteSized(gl, ledgerLineSprite, x - 10f, i * 20 + 275 + offsetY, 50f, 3f);
		} else if (lineCount[note] < 0) {
			for (int i = 0; i < -lineCount[note]; i++)
				drawSpriteSized(gl, ledgerLineSprite, x - 10f, 155 - i * 20 + offsetY, 50f, 3f);
		}
		// The head goes at the note's staff position from noteLineY, moved by the caller's offset.
		drawSprite(gl, noteHeadSprite, x, noteLineY[note] + offsetY);
		// The sharp sits 35 right of the head and 5 higher.
		if (black_key[note % 12]) {
			drawSprite(gl, sharpSprite, x + 35f, noteLineY[note] - 5 + offsetY);
		}
	}

	// Vẽ nền khuông nhạc với các vệt chéo và khóa nhạc
	void drawStaffBackground(GL10 gl) {
		// hudY is floored at -36, so the staff follows the HUD as it slides but never rises more
		// than 36 above its rest position.
		float offsetY = hudY;
		if (offsetY < -36f) {
			offsetY = -36f;
		}
		// Same stripe pattern as drawDrumPads, but 500 high from y -50, covering only the upper
		// half.
		for (int i = 0; i < 15; i++) {
			drawSpriteAt(gl, backgroundSprite, i * 120 - 200, -50f, 40f, 500f, 45f);
		}
		// Stars are drawn between the stripes and the clef, so the clef stays on top.
		drawStars(gl);
		// The clef and staff image goes at y 150 plus the HUD offset.
		drawSprite(gl, staffSprite, 0f, offsetY + 150f);
	}

	// Vẽ các nốt trong hàng đợi vòng, nối các nốt cùng cột bằng một thân nốt
	void drawStaffNotes(GL10 gl) {
		float offsetY = hudY;
		if (offsetY < -36f) {
			offsetY = -36f;
		}
		// Walks the rollNotes ring from oldest to newest. Consecutive entries with the same x form
		// one chord column, so a stem is drawn whenever x changes and once more after the loop for
		// the last column.
		int index = eventStart;
		int end = eventEnd;
		boolean stemUp = true;
		float stemTop = 9999f;
		float stemBottom = -9999f;
		float columnX = -1f;
		for (; index != end; index++, index %= 32) {
			int note = rollNotes[index].tone;
			if (note >= 0 && note <= 83) {
				// -1 is used as the start marker, which no real roll x can equal: notes begin at
				// 1130 and leave the ring below 150.
				if (columnX != rollNotes[index].x) {
					if (columnX != -1f) {
						// Up stems go on the right of the head at x + 27, and down stems on the
						// left at x - 1.
						if (stemUp) {
							drawSpriteSized(gl, stemSprite, 27f + columnX, stemTop, 4f, stemBottom - stemTop);
						} else {
							drawSpriteSized(gl, stemSprite, columnX - 1f, stemTop, 4f, stemBottom - stemTop);
						}
					}
					columnX = rollNotes[index].x;
					stemUp = rollNotes[index].stemUp;
					stemTop = 9999f;
					stemBottom = -9999f;
				}
				// An up stem reaches 60 above a head and a down stem starts 13 below it. The stem
				// runs from the highest such point to 68 below the lowest, and the column's first
				// note sets the direction.
				float noteY = (stemUp ? rollNotes[index].y - 60f : rollNotes[index].y + 13f) + offsetY;
				if (stemTop > noteY) {
					stemTop = noteY;
				}
				float noteBottom = noteY + 68f;
				if (stemBottom < noteBottom) {
					stemBottom = noteBottom;
				}
				drawStaffNote(gl, note, columnX, offsetY);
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
		// Upcoming song chords on the staff, the song-driven counterpart of drawStaffNotes.
		if (hasSong) {
			int song = selectedSong;
			int time = playTime;
			int cursor = songCursor;
			float distance = 0f;
			float offsetY = hudY;
			if (offsetY < -36f) {
				offsetY = -36f;
			}
			// lùi con trỏ về các nốt còn nằm trong khung nhìn
			for (; cursor > 0 && cursor < getSongNoteCount(song) / 2 && (getSongValue(song, cursor * 2 + 1) - time) / 5 > -980; cursor--) {}
			// A chord is placed at x = 1130 + distance, so it scrolls left as playTime grows and
			// reaches x 1130 when due. The walk stops after the first chord 150 or more units
			// ahead.
			while (cursor < getSongNoteCount(song) / 2 - 1 && distance < 150f) {
				distance = (getSongValue(song, cursor * 2 + 1) - time) / 5.0f;
				int chordTime = getSongValue(song, (cursor + 1) * 2 + 1);
				// The whole chord shares one stem direction: up if any of its notes is below 48,
				// the same threshold recordRollNote uses.
				boolean stemUp = false;
				int scan = cursor;
				do {
					scan++;
					int note = getSongValue(song, scan * 2);
					if (note >= 0 && note < 48) {
						stemUp = true;
						break;
					}
				} while (scan < getSongNoteCount(song) / 2 - 1 && chordTime == getSongValue(song, (scan + 1) * 2 + 1));
				// distance here is measured from the pair before the chord, by the time convention
				// of the song data.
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
						// Notes outside x 150..1280 are not drawn but still widen the stem range,
						// and the stem for such a chord is skipped too.
						if (x >= 150f && x < 1280f) {
							drawStaffNote(gl, note, x, offsetY);
						}
					}
				} while (cursor < getSongNoteCount(song) / 2 - 1 && chordTime == getSongValue(song, (cursor + 1) * 2 + 1));
				// stemTop stays 9999 when the chord had no keyboard notes, and then no stem is
				// drawn.
				if (stemTop != 9999f && x >= 150f && x < 1280f) {
					if (stemUp) {
						drawSpriteSized(gl, stemSprite, x + 27f, stemTop, 4f, stemBottom - stemTop);
					} else {
						drawSpriteSized(gl, stemSprite, x - 1f, stemTop, 4f, stemBottom - stemTop);
					}
				}
			}
			// A 135-wide strip over the right edge of the upper half is drawn last, covering notes
			// from x 1145 onward.
			drawSpriteSized(gl, keyFrames[5], 1145f, 0f, 135f, 360f);
		}
	}

	/**
	 * Icon 0 when the metronome is off, 1 on a lit beat and 2 on an unlit beat. The ticker flips
	 * metronomeLit on each click.
	 */
	void drawMetronomeButton(GL10 gl, float offsetY) {
		int mode = metronome;
		int index = 1;
		if (mode == 1) {
			if (!metronomeLit) {
				index = 2;
			}
		} else {
			index = 0;
		}
		drawSprite(gl, metronomeIcons[index], 3f, offsetY - 1f);
	}

	/**
	 * The stop-recording button is drawn every frame while recording; only the dot blinks.
	 */
	void drawRecordingButton(GL10 gl, float offsetY) {
		drawSprite(gl, stopRecordingSprite, 1145f, 17f + offsetY);
		// The dot shows only while recordBlinkTimer is below 500.
		if (recordBlinkTimer < 500) {
			drawSprite(gl, recordingDot, 1178f, offsetY + 42f);
		}
	}

	// Vẽ dải phạm vi phím
	void drawRangeStrip(GL10 gl, int color, int keyCount, int firstKey, float offsetY) {
		// color 1 selects the arrow strip used in chord mode, and 0 the normal one.
		drawSprite(gl, arrowSprites[color], 81f, offsetY - 4f);
		float barY = offsetY + 14f;
		// The bar is 49 cells of 16 px from x 248 to 1032. The keyCount cells from firstKey onward
		// are left uncovered. For example, firstKey 10 and keyCount 5 cover 248..408 and 488..1032.
		drawSpriteSized(gl, keyFrames[3], 248f, barY, firstKey * 16, 61f);
		drawSpriteSized(gl, keyFrames[3], (firstKey + keyCount) * 16 + 248, barY, (49 - firstKey - keyCount) * 16, 61f);
	}

	// Vẽ dải phạm vi phím đảo ngược hướng
	void drawRangeStripFlipped(GL10 gl, int color, int keyCount, int firstKey, float offsetY) {
		// The arrow strip is drawn 18 higher than in drawRangeStrip, with 180 passed to draw.
		drawSpriteScaled(gl, arrowSprites[color], 81f, offsetY - 18f, 180f);
		int filledWidth = firstKey * 16;
		// Mirrors the range strip: filled cells grow leftward from x 1032.
		drawSpriteAt(gl, keyFrames[3], 1032 - filledWidth, offsetY, filledWidth, 61f, 180f);
		drawSpriteAt(gl, keyFrames[3], 248f, offsetY + 1f, (49 - firstKey - keyCount) * 16, 61f, 180f);
	}

	void drawShowHideButton(GL10 gl, boolean shown, float offsetY) {
		drawSprite(gl, showHideIcons[shown ? 0 : 1], 1195f, offsetY - 3f);
	}

	/**
	 * Side stars appear only on the four-lane screen. Regular stars appear behind the falling bars
	 * and the staff. Both read the same starCount.
	 */
	void drawSideStars(GL10 gl) {
		// starCount must not exceed 32, the size of both effect arrays.
		for (int i = 0; i < starCount; i++) {
			drawSpriteCentered(gl, starSprites[0], sideStars[i].x, sideStars[i].y, sideStars[i].scale, sideStars[i].angle);
		}
	}

	// Vẽ các ngôi sao đã đạt được
	void drawStars(GL10 gl) {
		// drawNoteBars and drawStaffBackground call this between their layers.
		for (int i = 0; i < starCount; i++) {
			drawSpriteCentered(gl, starSprites[0], stars[i].x, stars[i].y, stars[i].scale, stars[i].angle);
		}
	}

	// Vẽ văn bản vào bitmap trước khi tạo texture
	void drawText(Bitmap bitmap, String string, Paint.Align align, int size, int color, float x, float y) {
		// Paints onto the caller's bitmap through a Canvas. x is the anchor given by align, and y
		// is the text baseline, as Canvas.drawText expects.
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// A new Paint and Typeface are created on every call.
		paint.setTypeface(Typeface.create("Arial", Typeface.NORMAL));
		paint.setTextSize(size);
		paint.setColor(color);
		paint.setTextAlign(align);
		canvas.drawText(string, x, y, paint);
	}

    static final int MODE_FIVE = 5;
    static final int MODE_ONE = 1;
    static final int MODE_SCORE = 7;
    /**
     * Search results in title order. Only the first songCount entries are valid.
     */
    String[] filteredSongs;
    Texture backSprite = new Texture();
    Texture screenBackground = new Texture();
    Texture buttonGlow = new Texture();
    Texture menuGlow = new Texture();
    Texture resultPanelBig = new Texture();
    Texture resultPanelSmall = new Texture();
    Texture barGlow = new Texture();
    Texture infoPanel = new Texture();
    Texture leftArrowSprite = new Texture();
    Texture panelSprite = new Texture();
    Texture nextIcon = new Texture();
    Texture stopRecordingSprite = new Texture();
    Texture recordingDot = new Texture();
    Texture hintIcon = new Texture();
    Texture staffSprite = new Texture();
    Texture comboSprite = new Texture();
    Texture[] letterSprites = new Texture[9];
    Texture instrumentName2 = new Texture();
    Texture instrumentName0 = new Texture();
    Texture instrumentName8 = new Texture();
    Texture instrumentName3 = new Texture();
    Texture instrumentName1 = new Texture();
    Texture instrumentName4 = new Texture();
    Texture instrumentName5 = new Texture();
    Texture instrumentName6 = new Texture();
    Texture instrumentName7 = new Texture();
    Texture boltSprite = new Texture();
    Texture boltGlow = new Texture();
    Texture checkSprite = new Texture();
    Texture crossSprite = new Texture();
    /**
     * Valid length of filteredSongs. filterSongs updates it, and it starts at the full list
     * length, matching an empty query.
     */
    int songCount = 0;

    /**
     * Top bar drawn at vertical offset y. It shows icons, the two learn-mode buttons with the
     * active one pulsing at alpha, and then either the song title with a progress bar or the
     * current instrument's name.
     */
    void drawHud(GL10 gl, float y) {
        drawSprite(gl, boltSprite, 421.0f, y - 12.0f);
        // The glow sprite is drawn at a fixed y of 10, so it does not slide with the bar.
        if (PayHelper.isPaid()) {
            drawSprite(gl, boltGlow, 365.0f, 10.0f);
        }
        if (hasSong) drawSprite(gl, comboSprite, 1227.0f, y + 22.0f); else
        drawSprite(gl, nextIcon, 1232.0f, y + 20.0f);
        // gameState 1 pulses the left mode button and 2 the right one. handleRelease toggles these
        // modes at x 1076..1138 and 1138..1205.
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
            // With titleDirty the title is rendered into the bitmap once and
            // not every frame. Setting it true forces a redraw.
            if (titleDirty) // title bitmap needs to be redrawn
            {
                // The flag is cleared before drawing, so the title renders once per change.
                titleDirty = false;
                titleBitmap.eraseColor(Color.TRANSPARENT);
                String title;
                if (selected < SongCatalog.songTitles.length) {
                    title = SongCatalog.songTitles[selected];
                } else {
                    title = SongCatalog.trackNames[selected - SongCatalog.songTitles.length];
                }
                // cut the title before a '(' or '-' part
                int idx = title.indexOf(40);
                // The cut also drops the character just before the mark.
                if (idx > 0) title = title.substring(0, idx - 1);
                idx = title.indexOf(45);
                if (idx > 0) title = title.substring(0, idx - 1);
                // Titles over 28 characters are cut to 28 and given an ellipsis.
                if (title.length() > 28) title = title.substring(0, 28) + "...";
                // x 230 is half the 460-pixel width of titleBitmap, so centered text sits in the
                // middle of the strip.
                drawText(titleBitmap, title, Paint.Align.CENTER, 32, Color.rgb(120, 120, 120), 230f, 34f);
            }
            // The last value of the song data is the end time, so the bar shows playTime as a
            // fraction of it.
            int scoreMax = getSongValue(selected, getSongNoteCount(selected) - 1);
            if (scoreMax != 0) {
                // Float arithmetic, so a large playTime times 548 cannot overflow an int. The
                // bar reaches its full 548 pixels when playTime equals the song's last value.
                // For example, 50 of 200 gives 137.
                float barW = (playTime * 548f) / scoreMax;
                drawSpriteSized(gl, keyFrames[2], 518.0f, y + 10.0f, barW, 55.0f);
            }
            // titleBitmap is 460 wide, so drawn at x 562 it spans 562..1022.
            drawBitmap(gl, titleBitmap, 562.0f, y + 15.0f);
        } else {
            // instrument 0 to 8 picks one label sprite at the same right-aligned spot. Any other
            // value draws no label.
            switch (instrument) {
                case 0:
                    drawSpriteRightAligned(gl, instrumentName0, 792.0f, y + 24.0f);
                    break;
                case 1:
                    drawSpriteRightAligned(gl, instrumentName1, 792.0f, y + 24.0f);
                    break;
                case 2:
                    drawSpriteRightAligned(gl, instrumentName2, 792.0f, y + 24.0f);
                    break;
                case 3:
                    drawSpriteRightAligned(gl, instrumentName3, 792.0f, y + 24.0f);
                    break;
                case 4:
                    drawSpriteRightAligned(gl, instrumentName4, 792.0f, y + 24.0f);
                    break;
                case 5:
                    drawSpriteRightAligned(gl, instrumentName5, 792.0f, y + 24.0f);
                    break;
                case 6:
                    drawSpriteRightAligned(gl, instrumentName6, 792.0f, y + 24.0f);
                    break;
                case 7:
                    drawSpriteRightAligned(gl, instrumentName7, 792.0f, y + 24.0f);
                    break;
                case 8:
                    drawSpriteRightAligned(gl, instrumentName8, 792.0f, y + 24.0f);
                    break;
            }
        }
        drawSprite(gl, hintIcon, 1023.0f, y + 26.0f);
    }

    int getSongValue(int songIdx, int pos) // fetch songIdx value at position pos
    {
        // Built-in songs are read through native getSongData. Recordings are read from songData,
        // shifted by songTitles.length.
        return (songIdx < SongCatalog.songTitles.length) ? getSongData(songIdx, pos) : songData[songIdx - SongCatalog.songTitles.length][pos];
    }

    int findSongIndex(String name) // find index of song by name, if not found returns -1
    {
        // Exact string match. Titles taken from nurserySongs and drumLessons must be spelled as in
        // songTitles, and with duplicate titles the first match wins.
        for (int i = 0; i < SongCatalog.songTitles.length; i++) {
            if (name.equals(SongCatalog.songTitles[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Counts int entries, twice the number of pairs, which is why callers divide by 2.
     */
    int getSongNoteCount(int songIdx) {
        return (songIdx < SongCatalog.songTitles.length) ? getSongLength(songIdx) : this.songData[songIdx - SongCatalog.songTitles.length].length;
    }

    /**
     * Built-in songs take their rating from native getSongStar. Recordings count chords, meaning
     * runs of equal times, and earn one mark per started hundred: 250 chords give 250 / 100 + 1 =
     * 3.
     */
    int getSongRating(int songIdx) {
        if (songIdx < SongCatalog.songTitles.length) {
            return getSongStar(songIdx);
        }
        // What remains is the recording slot number.
        songIdx -= SongCatalog.songTitles.length;
        int numMax = 0;
        if (songIdx >= 0 && songIdx < SongCatalog.trackNames.length) {
            if (this.songData[songIdx] == null) {
                // -1 marks an empty slot. The song list draws marks only for ratings above 0.
                return -1;
            }
            int songNoteCount = this.songData[songIdx].length;
            // Pair 0 is the recording's lead-in and is skipped.
            int i = 1;
            // count runs of equal values in the odd positions
            while (i < songNoteCount / 2) {
                // One chord per run of equal times, by the same rule the playback loops use.
                numMax++;
                int test = this.songData[songIdx][(i * 2) + 1];
                while (i < songNoteCount / 2 && test == this.songData[songIdx][(i * 2) + 1]) {
                    i++;
                }
            }
        }
        // Outside the track range numMax stays 0, so the result is 1.
        return (numMax / 100) + 1;
    }

    /**
     * Cuts every sprite as a region of the single image atlas handed to Texture.loadBitmap in
     * loadSongs. onSurfaceCreated calls it, so it runs again for every new surface.
     */
    void layoutSprites() {
        boltSprite.uploadRegion(412, 0, 871, 99);
        boltGlow.uploadRegion(1291, 81, 60, 56);
        checkSprite.uploadRegion(1291, 171, 52, 30);
        crossSprite.uploadRegion(1346, 171, 52, 30);
        instrumentName0.uploadRegion(412, 99, 237, 26);
        instrumentName1.uploadRegion(412, 125, 216, 26);
        instrumentName2.uploadRegion(412, 151, 245, 26);
        instrumentName3.uploadRegion(412, 177, 224, 26);
        instrumentName4.uploadRegion(412, 203, 97, 33);
        instrumentName5.uploadRegion(412, 236, 132, 33);
        instrumentName6.uploadRegion(412, 269, 86, 26);
        instrumentName7.uploadRegion(412, 295, 169, 33);
        instrumentName8.uploadRegion(412, 328, 84, 26);
        hintIcon.uploadRegion(649, 99, 31, 23);
        menuGlow.uploadRegion(680, 99, 31, 39);
        backSprite.uploadRegion(711, 99, 39, 35);
        nextIcon.uploadRegion(750, 99, 25, 35);
        comboSprite.uploadRegion(775, 99, 31, 31);
        arrowSprites[0].uploadRegion(256, 458, 1118, 97);
        arrowSprites[1].uploadRegion(256, 555, 1118, 97);
        // keyFrames are 1×1 cuts of neighbouring atlas pixels, stretched by drawSpriteSized into
        // solid fills.
        for (int i = 0; i < 6; i++) {
            keyFrames[i].uploadRegion(i + 412, 354, 1, 1);
        }
        // keySprites 0 and 1 are 128×720 white keys, and 2 and 3 are 78×458 black keys, matching
        // the ratios used in drawKeyLabels.
        for (int i = 0; i < 2; i++) {
            keySprites[i].uploadRegion(i * 128, 0, 128, 720);
            keySprites[i + 2].uploadRegion((i * 78) + 256, 0, 78, 458);
        }
        // drumPads are indexed by pitch minus 84, at square sizes from 267 to 480 pixels.
        drumPads[0].uploadRegion(0, 720, 310, 310);
        drumPads[1].uploadRegion(310, 652, 386, 386);
        drumPads[2].uploadRegion(1374, 458, 267, 267);
        drumPads[3].uploadRegion(0, 1422, 480, 480);
        drumPads[4].uploadRegion(480, 1453, 344, 344);
        drumPads[5].uploadRegion(1006, 652, 274, 274);
        drumPads[6].uploadRegion(696, 652, 310, 310);
        drumPads[7].uploadRegion(386, 1038, 415, 415);
        drumPads[8].uploadRegion(0, 1030, 386, 386);
        backgroundSprite.uploadRegion(824, 996, 1, 720);
        screenBackground.uploadRegion(856, 996, 1280, 720);
        buttonGlow.uploadRegion(1896, 135, 240, 128);
        trailSprite.uploadRegion(1866, 0, 270, 135);
        // Seven octave bands, 60×36 each, indexed by white key / 7.
        for (int i = 0; i < 7; i++) {
            octaveSprites[i].uploadRegion((i * 60) + 636, 257, 60, 36);
        }
        // The widths 8, 15 and 14 match OCTAVE_NUMBER_WIDTHS, which sets the drawn width of each
        // digit.
        octaveNumberSprites[0].uploadRegion(778, 138, 8, 20);
        octaveNumberSprites[1].uploadRegion(786, 138, 15, 20);
        octaveNumberSprites[2].uploadRegion(801, 138, 14, 20);
        octaveNumberSprites[3].uploadRegion(815, 138, 14, 20);
        octaveNumberSprites[4].uploadRegion(829, 138, 14, 20);
        octaveNumberSprites[5].uploadRegion(843, 138, 14, 20);
        octaveNumberSprites[6].uploadRegion(857, 138, 14, 20);
        // These widths match NOTE_NAME_WIDTHS entry for entry.
        noteNameSprites[0].uploadRegion(692, 138, 19, 20);
        noteNameSprites[1].uploadRegion(711, 138, 18, 20);
        noteNameSprites[2].uploadRegion(729, 138, 16, 20);
        noteNameSprites[3].uploadRegion(745, 138, 14, 20);
        noteNameSprites[4].uploadRegion(759, 138, 19, 20);
        noteNameSprites[5].uploadRegion(657, 138, 19, 20);
        noteNameSprites[6].uploadRegion(676, 138, 16, 20);
        // These widths match CENTER_LABEL_WIDTHS entry for entry.
        centerSprites[0].uploadRegion(871, 138, 33, 20);
        centerSprites[1].uploadRegion(904, 138, 33, 20);
        centerSprites[2].uploadRegion(937, 138, 26, 20);
        centerSprites[3].uploadRegion(963, 138, 30, 20);
        centerSprites[4].uploadRegion(993, 138, 38, 20);
        centerSprites[5].uploadRegion(1031, 138, 28, 20);
        centerSprites[6].uploadRegion(1059, 138, 23, 20);
        // fingerSprites 0..13 are a 7×2 grid of 70×36 cuts, and entry 14 is a separate cut used
        // only by fingerTable's last option.
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 2; j++) {
                fingerSprites[(i * 2) + j].uploadRegion((i * 70) + 636, (j * 36) + 185, 70, 36);
            }
        }
        fingerSprites[14].uploadRegion(1056, 257, 70, 36);
        // The round note marker is cut at 157×157 and drawn scaled to the column width.
        noteSprite.uploadRegion(1126, 136, 157, 157);
        blackKeySprite.uploadRegion(823, 996, 1, 360);
        // The staff strip is 1280 wide, the full stage width.
        staffSprite.uploadRegion(581, 319, 1280, 139);
        ledgerLineSprite.uploadRegion(531, 352, 1, 3);
        stemSprite.uploadRegion(532, 352, 4, 1);
        noteHeadSprite.uploadRegion(536, 352, 30, 21);
        sharpSprite.uploadRegion(566, 352, 15, 31);
        resultPanelBig.uploadRegion(984, 1716, 1152, 570);
        resultPanelSmall.uploadRegion(984, 2286, 1152, 572);
        infoPanel.uploadRegion(1296, 736, 840, 260);
        panelSprite.uploadRegion(480, 1842, 250, 60);
        leftArrowSprite.uploadRegion(730, 1842, 250, 60);
        // menuButtons 1..4 highlight the four list tabs, and 0 the wider recordings tab.
        menuButtons[0].uploadRegion(1518, 248, 340, 62);
        for (int i = 1; i < 5; i++) {
            menuButtons[i].uploadRegion(1608, (i - 1) * 62, 190, 62);
        }
        barGlow.uploadRegion(1565, 205, 43, 43);
        // Digit 1 is narrower (9 wide) than the other digits (16).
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
        // letterSprites are indexed by bank number in the settings panel's voicing row.
        letterSprites[0].uploadRegion(959, 99, 23, 23);
        letterSprites[1].uploadRegion(982, 99, 18, 23);
        letterSprites[2].uploadRegion(1000, 99, 21, 23);
        letterSprites[3].uploadRegion(1021, 99, 20, 23);
        letterSprites[4].uploadRegion(1041, 99, 18, 23);
        letterSprites[5].uploadRegion(1059, 99, 17, 23);
        letterSprites[6].uploadRegion(1076, 99, 22, 23);
        letterSprites[7].uploadRegion(1124, 99, 23, 23);
        letterSprites[8].uploadRegion(1098, 99, 49, 23);
        // The two rating marks of the song list: 0 for stars earned, 1 for the rest.
        arrowIcons[0].uploadRegion(1529, 200, 18, 17);
        arrowIcons[1].uploadRegion(1547, 200, 18, 17);
        // starSprites 0 and 1 are the filled and empty stars of the result screen.
        starSprites[0].uploadRegion(1488, 142, 60, 58);
        starSprites[1].uploadRegion(1548, 142, 60, 58);
        // showHideIcons 0 and 1 are the shown and hidden states of the control toggle.
        showHideIcons[0].uploadRegion(1418, 0, 95, 95);
        showHideIcons[1].uploadRegion(1513, 0, 95, 95);
        // keyBase and keyShadow are the 75×75 pattern buttons, and keyRim is the strip under them.
        keyBase.uploadRegion(431, 383, 75, 75);
        keyShadow.uploadRegion(506, 383, 75, 75);
        keyRim.uploadRegion(581, 293, 937, 26);
        stopRecordingSprite.uploadRegion(1283, 0, 135, 77);
        recordingDot.uploadRegion(1546, 229, 19, 19);
        // keyboardSprites are indexed by letterCase, one 984×300 layout per case state.
        for (int i = 0; i < 3; i++) {
            metronomeIcons[i].uploadRegion((i * 78) + 1283, 200, 78, 93);
            keyboardSprites[i].uploadRegion(0, (i * 300) + 1902, 984, 300);
        }
        // Key highlights for the text keyboard: 0 for top-row keys, 1 for normal keys, 2 for the
        // wide shift and erase keys, 3 for the close key and 4 for the space key, as the renderer
        // picks them.
        bottomButtons[0].uploadRegion(0, 2814, 84, 44);
        bottomButtons[1].uploadRegion(84, 2802, 84, 56);
        bottomButtons[2].uploadRegion(168, 2802, 118, 56);
        bottomButtons[3].uploadRegion(286, 2802, 134, 56);
        bottomButtons[4].uploadRegion(420, 2802, 484, 56);
    }

    /**
     * Builds the sorted title list and search tables, creates the slot, texture and effect
     * objects, and reads saved recordings and star counts from preferences. It then loads native
     * sounds and songs and starts audio. The constructor calls it before startTicker.
     */
    void loadSongs() {
        // The drum lessons are the last entries of SongCatalog.songTitles, so copying the first
        // length-minus-lessons titles leaves them out of the browsable list.
        songTitles = new String[SongCatalog.songTitles.length - SongCatalog.drumLessons.length];
        // The first entries of SongCatalog.songTitles are copied, leaving out the drum lessons at
        // its end.
        for (int i = 0; i < songTitles.length; i++) {
            songTitles[i] = SongCatalog.songTitles[i];
        }
        // Exchange sort with String.compareTo, so titles are ordered by UTF-16 code units and
        // upper-case letters come before lower-case ones.
        for (int i = 0; i < songTitles.length - 1; i++) {
            for (int j = i + 1; j < songTitles.length; j++) {
                if (songTitles[i].compareTo(songTitles[j]) > 0) {
                    String temp = songTitles[i];
                    songTitles[i] = songTitles[j];
                    songTitles[j] = temp;
                }
            }
        }
        // filteredSongs is allocated at full size, since a search can match every title.
        songNamesLower = new String[SongCatalog.songTitles.length - SongCatalog.drumLessons.length];
        filteredSongs = new String[SongCatalog.songTitles.length - SongCatalog.drumLessons.length];
        for (int i = 0; i < songTitles.length; i++) {
            songNamesLower[i] = removeDiacritics(songTitles[i]).toLowerCase();
            filteredSongs[i] = songTitles[i];
        }
        // songCount starts at the full list length, which matches an empty search.
        songCount = songTitles.length;
        // Every slot starts free, with id -9999.
        for (int i = 0; i < 10; i++) {
            noteSlots[i] = new NoteSlot();
            noteSlots[i].id = -9999;
        }
        // The atlas resource goes to Texture.loadBitmap here, and layoutSprites cuts the regions
        // later on the GL side.
        Texture.loadBitmap(R.drawable.imgs, getContext());   // images
        // The Texture arrays declared with the fields start out holding nulls. These loops fill
        // them before any drawing.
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
            octaveNumberSprites[i] = new Texture();
        }
        for (int i = 0; i < 7; i++) {
            noteNameSprites[i] = new Texture();
            centerSprites[i] = new Texture();
        }
        for (int i = 0; i < 15; i++) {
            fingerSprites[i] = new Texture();
        }
        for (int i = 0; i < 9; i++) {
            drumPads[i] = new Texture();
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
            starSprites[i] = new Texture();
            showHideIcons[i] = new Texture();
        }
        for (int i = 0; i < 3; i++) {
            metronomeIcons[i] = new Texture();
            keyboardSprites[i] = new Texture();
        }
        for (int i = 0; i < 5; i++) {
            bottomButtons[i] = new Texture();
        }
        // Slots start null, and a slot stays null when its preference is empty.
        for (int i = 0; i < SongCatalog.trackNames.length; i++) {   // load saved recordings
            songData[i] = null;
            // The key is "Track" followed by the slot number, as written by saveTrack.
            String prefVal = getPref(String.format("Track%d", Integer.valueOf(i)));
            if (prefVal.length() > 0) {
                // The numbers go into eventTimes first, and songData gets an exact-length copy
                // once the string ends.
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
                        // Integer.parseInt throws on any token that is not a plain integer.
                        eventTimes[eventCount] = Integer.parseInt(arg);
                        eventCount++;
                    }
                    if (arg.length() == 0) {
                        // eventCount holds the number of entries here, not pairs.
                        songData[i] = new int[eventCount];
                        for (int j2 = 0; j2 < eventCount; j2++) {
                            this.songData[i][j2] = eventTimes[j2];
                        }
                        break;
                    }
                }
            }
        }
        // -1 in songRatings means no rating has been computed. 0 in yellowStars is the default when no
        // star preference covers an index.
        for (int i = 0; i < SongCatalog.songTitles.length + SongCatalog.trackNames.length; i++) {
            songRatings[i] = -1;
            yellowStars[i] = 0;
        }
        // Stars for regular titles fill yellowStars from index 0 in the order they appear in the
        // preference.
        String prefVal = getPref("YellowStar");
        // index is the next yellowStars slot, starting at 0 for regular titles.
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
                // Tokens are stored in order, one per song index.
                yellowStars[index] = Integer.parseInt(arg);
                if (index >= this.songRatings.length)
                    break;
                index++;
            }
            if (arg.length() == 0) {
                break;
            }
        }
        // Drum lesson stars start at the first lesson index, right after the browsable titles.
        prefVal = getPref("YellowStarDrum");
        // The three groups fill consecutive ranges of yellowStars.
        index = SongCatalog.songTitles.length - SongCatalog.drumLessons.length;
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
                yellowStars[index] = Integer.parseInt(arg);
                if (index >= this.songRatings.length)
                    break;
                index++;
            }
            if (arg.length() == 0) {
                break;
            }
        }
        prefVal = getPref("YellowStarRecording");
        // Recording stars start at songTitles.length, where track indices begin.
        index = SongCatalog.songTitles.length;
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
                yellowStars[index] = Integer.parseInt(arg);
                if (index >= this.songRatings.length)
                    break;
                index++;
            }
            if (arg.length() == 0) {
                break;
            }
        }
        // Every key starts unmarked.
        for (int i = 0; i <= 92; i++) {
            this.keyStates[i] = 0;
        }
        // rollNotes and noteEvents must each have at least 32 slots by this point, because
        // they are filled here without being allocated.
        for (int i = 0; i < 32; i++) {
            this.rollNotes[i] = new RollNote();
        }
        // Both rings hold exactly 32 objects, matching the % 32 arithmetic everywhere.
        for (int i = 0; i < 32; i++) {
            this.noteEvents[i] = new NoteEvent();
        }
        // All 32 star slots get objects now, so later code only overwrites fields.
        for (int i = 0; i < 32; i++) {
            this.stars[i] = new EffectState();
            this.sideStars[i] = new EffectState();
        }
        // Nine sound sets are loaded, numbered 0..8 by the third argument. playNote passes 8 as
        // the bank for drum pitches and audioChannel for the others.
        AssetManager mgr = getResources().getAssets();
        // The asset names are passed through unchanged to native loadAsset.
        loadAsset(mgr, "n1.mpp", 0);
        loadAsset(mgr, "n2.mpp", 1);
        loadAsset(mgr, "n3.mpp", 2);
        loadAsset(mgr, "n4.mpp", 3);
        loadAsset(mgr, "n5.mpp", 4);
        loadAsset(mgr, "n6.mpp", 5);
        loadAsset(mgr, "n7.mpp", 6);
        loadAsset(mgr, "n8.mpp", 7);
        loadAsset(mgr, "nd.mpp", 8);
        // s.mpp goes to the native song loader. Built-in songs are then read through getSongData,
        // getSongLength and getSongStar.
        loadSong(mgr, "s.mpp");
        startAudio();
        clearPlayed();
        // The sustain row for the default preset is sent once audio has started.
        applySustain();
        // Only the rating for song 2, the initial selection, is computed here. Every other
        // songRatings entry stays -1.
        selectedSong = 2;
        songRatings[2] = getSongRating(2);
    }

	//==============================================================================================

	static final int MODE_NONE = 0;


	/**
	 * Four text keyboard rows share one letterCase layout.
	 */
	static final int KEY_ROWS = 4;

	//==============================================================================================
	int letterCase = 1;                                         // [0] shift for one key, [1] lower case, [2] caps lock
	String inputText = "";                                       // Text typed on the on-screen keyboard (max 64 chars)

	//==============================================================================================
	void onKeyPress(final int i) {
		// Applies one key of the text keyboard. Codes 0..38 add a character, 39 is shift, 40
		// erases and 41 closes. letterCase 2 is caps lock, 1 is lower case, and 0 is a one-shot
		// shift that returns to lower case after the next key. Every change to the text reruns the
		// search.
		switch (letterCase) {

			case 2: // caps lock
				switch (i) {
					case 41: // close keyboard
						keyboardShown = false;
						onModeChanged();
						break;
					// Shift cycles through lower case, one-shot shift, caps lock and back to lower
					// case.
					case 39: // shift
						letterCase = 1;
						break;
					case 40: // erase
						if (inputText.length() > 0) {
							inputText = inputText.substring(0, inputText.length() - 1);
							filterSongs();
						}
						break;
					default: // letter input
						// Input is capped at 64 characters. A code outside 0..38 that reaches this
						// default branch is ignored.
						if (i >= 0 && i < 39 && inputText.length() < 64) {
							inputText += "1234567890QWERTYUIOPASDFGHJKLZXCVBNM ,.".charAt(i);
							filterSongs();
						}
						break;
				}
				break;

			case 1: // lower case
				switch (i) {
					case 41: // close keyboard
						keyboardShown = false;
						onModeChanged();
						break;
					case 39: // shift
						letterCase = 0;
						break;
					case 40: // erase
						if (inputText.length() > 0) {
							inputText = inputText.substring(0, inputText.length() - 1);
							filterSongs();
						}
						break;
					default: // letter input
						if (i >= 0 && i < 39 && inputText.length() < 64) {
							inputText += "1234567890qwertyuiopasdfghjklzxcvbnm ,.".charAt(i);
							filterSongs();
						}
						break;
				}
				break;

			// After any key except shift, the one-shot state drops back to lower case, including
			// after close and erase.
			case 0: // shift for one key, then back to lower case
				switch (i) {
					case 41: // close keyboard
						letterCase = 1; // lower case
						keyboardShown = false;
						onModeChanged();
						break;
					case 39: // shift
						letterCase = 2; // caps lock
						break;
					case 40: // erase
						if (inputText.length() > 0) {
							inputText = inputText.substring(0, inputText.length() - 1);
							filterSongs();
						}
						letterCase = 1;
						break;
					default: // letter input
						if (i >= 0 && i < 39 && inputText.length() < 64) {
							inputText += "1234567890QWERTYUIOPASDFGHJKLZXCVBNM ,.".charAt(i);
							filterSongs();
						}
						letterCase = 1;
						break;
				}
				break;
		}

		// The redraw runs even if nothing changed, so the highlight and caret update.
		requestRender();
	}

	//==============================================================================================
	String getPref(String ref) {
		// Reads from the preferences file named after the package and returns an empty string when
		// the key is missing. savePreference writes to the same file.
		return context.getSharedPreferences(getContext().getPackageName(), 0).getString(ref, "");
	}

    /**
     * The ticker compares gameState against these four names.
     */
    static final int STATE_FALLING = 0;
    static final int STATE_RESULT = 3;
    static final int STATE_SCROLL = 1;
    static final int STATE_WATERFALL = 2;
    /**
     * millisUntilFinished from the previous tick. Its drop since then is the frame time.
     */
    long elapsedMillis;
    /**
     * Direction of the alpha pulse: growing while true.
     */
    boolean fadeIn = true;
    Texture frameTexture = new Texture();
    Texture[] drumPadTextures = new Texture[9];
    Texture buttonTexture = new Texture();
    Texture iconTexture = new Texture();
    Texture labelTexture = new Texture();
    // while set, every played note is appended to eventTimes
    boolean recordingOn = false;
    /**
     * Direction of the defaultAlpha pulse.
     */
    boolean glowGrowing = true;
    boolean metronomeLit = false;
    /**
     * Semitone shift in -12..12 sent to native audio with keyboard pitches. Drum pitches are
     * always sent with 0.
     */
    int transpose = 0;
    /**
     * playTime at which the ticker last played a chord in free-play playback. Drum keys marked 2
     * are released 100 after it.
     */
    int holdStart = 0;
    /**
     * Counts up to 500 ms while a learn mode waits at a chord. Reaching 500 calls spawnStar and
     * opens the result screen.
     */
    int finishTimer = 0;
    /**
     * Caret blink timer for the search field. It cycles 0..1000 ms while the text keyboard is
     * shown, and the caret is drawn in the first half.
     */
    int fadeTimerB = 0;
    /**
     * Tempo-scaled ms since the last metronome click.
     */
    int beatAccum = 0;
    /**
     * Overlay drawn over the stage: 0 none, 1 settings, 2 song list, 3 results, 4 record prompt.
     * While it is not 0, the press and move handlers ignore the stage and handleTouch takes
     * releases.
     */
    int gameStage = 0;
    /**
     * Time since the last star was revealed on the result screen.
     */
    int starRevealTimer = 0;

    // Frame ticker: advances animations and song playback, and requests a redraw when something changed.
    void startTicker()
    {
    	final MainStage fl=this;
    	// A countdown of 100,000,000 ms with 16 ms ticks works as a repeating frame timer.
    	// elapsedMillis starts at the same value, so the first delta is the time to the first
    	// tick.
    	long start_time=100000000;
    	elapsedMillis=start_time;
        // onTick runs on the thread that created the timer, and the renderer reads the same fields
        // from the GL thread.
        animationTimer= new CountDownTimer(start_time,16)
        {
			@Override
			public void onFinish()
			{
			}

			@Override
			public void onTick(long millisUntilFinished)
			{
				// Delta is the drop in millisUntilFinished since the last tick. A gap over a
				// second, for example after a pause, counts as 10 ms, so animations and playback
				// do not jump. A zero or negative delta skips the tick after resyncing.
				int delta_t=(int)(elapsedMillis-millisUntilFinished);

				elapsedMillis=millisUntilFinished;
				if(delta_t>1000)
				{
					delta_t=10;
				}
				if(delta_t<=0) return;
				boolean changed=false;
				
				// threshold is the shown position of the HUD, and the hidden position is 150 below
				// it.
				float threshold=0;
				// The shown panel targets 360 in view mode 4 (unless instrument is 8) and 0
				// otherwise. Hidden targets 150 below that. At 0.3 per ms, 360 takes 1200 ms.
				if(viewMode==4 && instrument!=8)
				{
					threshold=360;
				}
				// The renderer stops drawing the HUD at -150, and in view 4 at 210, so the hidden
				// target takes it out of sight.
				if(controlsShown)
				{
					if(hudY<threshold)
					{
						hudY+=delta_t*.3f;
						if(hudY>threshold)
						{
							hudY=threshold;
						}
						changed=true;
					}
				}
				else
				{
					if(hudY>threshold-150)
					{
						hudY-=delta_t*.3f;
						if(hudY<threshold-150)
						{
							hudY=threshold-150;
						}
						changed=true;
					}
				}

				// A slot whose pointer has not moved for 5000 ms is freed. Drum slots also advance
				// their channel timer to 100 for the pad press animation.
				for (NoteSlot slot : noteSlots) {
					if (slot.id != -9999) {
						slot.phase += delta_t;
						if (slot.phase >= 5000) {
							slot.id = -9999;
						}
						else {
							if (slot.lane <= 83 || slot.channel >= 100) {
								continue;
							}
							slot.channel += delta_t;
							if (slot.channel <= 100) {
								continue;
							}
							slot.channel = 100;
						}
						changed = true;
					}
				}

				// Native audio is polled every 500 ms.
				audioCheckTimer+=delta_t;
				if(audioCheckTimer>=500)
				{
					audioCheckTimer=0;
					// If the native ready count is the same at two polls 500 ms apart, startAudio
					// is called again. A result of -1 never triggers a restart but is still
					// stored.
					int i=getOnAudioReadyCount();
					if(i!=-1)
					{
						// restart audio when the ready count has not moved since the last check
						if(i==lastAudioReady)
						{
							startAudio();
						}
					}
					lastAudioReady=i;
				}

				// Roll notes drift left at 0.2 per ms.
				int index=eventStart;
				if(index != eventEnd)
				{
					// eventStart..eventEnd is a 32-slot ring. The start moves past entries whose
					// x fell below 150.
					while(index != eventEnd)
					{
						// Every entry moves, and eventStart moves past any that fell below 150.
						rollNotes[index].x -= delta_t * .2f;
						if(rollNotes[index].x < 150)
						{
							eventStart = (index + 1) % 32;
						}
						index++;
						index %= 32;
					}
					// Only the view that shows this ring asks for a redraw.
					if(viewMode==2)
					{
						changed=true;
					}
				}

				// Falling note events rise at 0.3 per ms.
				index = noteEventStart;
				if(index != noteEventEnd)
				{
					// This is the same 32-slot ring scheme, retiring note events once they rise
					// above y = -100.
					while(index != noteEventEnd)
					{
						// Entries are moved even after eventStart has passed them during this same
						// walk.
						noteEvents[index].y -= delta_t * .3f;
						if(noteEvents[index].y < -100)
						{
							noteEventStart = (index + 1) % 32;
						}
						index++;
						index %= 32;
					}
					if(viewMode==1)
					{
						changed=true;
					}
				}
				
				if(metronome==1)
				{
					// TEMPO_SCALE is read at tempo-1, so tempo must be 1..length. At
					// scale 1.0 a beat is 768 ms.
					beatAccum +=(int) (delta_t * TEMPO_SCALE[tempo - 1]);
					// One click every 768 units, so at tempo 5 that is 768 ms, about 78 clicks per
					// minute.
					if(beatAccum >=768)
					{
						beatAccum %= 768;

						// Pitch 93 is the click. playNote sends 84..93 to bank 8 and does not
						// record 93.
						playNote(93);
						
						// Each metronome beat flips metronomeLit.
						metronomeLit=!metronomeLit;

						changed=true;
					}
				}
				
				// cooldown gates handleKey. It is floored at 0.
				if(cooldown>0)
				{
					cooldown-=delta_t;
					if(cooldown<0)
					{
						cooldown=0;
					}
				}
				
				// The recording dot redraws only at the 500 and 1000 ms edges, not on every tick.
				if(recordingOn)
				{
					// The check is made before the add, so crossing 500 is caught within this
					// tick.
					if(recordBlinkTimer<500&&recordBlinkTimer+delta_t>=500)
					{
						changed=true;
					}
					recordBlinkTimer+=delta_t;
					if(recordBlinkTimer>=1000)
					{
						recordBlinkTimer=0;
						changed=true;
					}
				}
				
				// The text keyboard slides and the caret blinks only while it is shown. Hiding it
				// only slides it down.
				if(keyboardShown)
				{
					// keyboardY slides between 400 and 720 at 2 per ms.
					if(keyboardY>400)
					{
						keyboardY-=delta_t*2.0f;
						if(keyboardY<400)
						{
							keyboardY=400;
						}
						changed=true;
					}
					// Caret blink edges, with the same scheme as the recording dot.
					if(fadeTimerB<500&&fadeTimerB+delta_t>=500)
					{
						changed=true;
					}
					fadeTimerB+=delta_t;
					if(fadeTimerB>=1000)
					{
						fadeTimerB=0;
						changed=true;
					}
				}
				else
				{
					if(keyboardY<720)
					{
						keyboardY+=delta_t*2.0f;
						if(keyboardY>720)
						{
							keyboardY=720;
						}
						changed=true;
					}
				}
				// Both arrays are indexed by starCount and must hold that many entries.
				for(int i=0;i<starCount;i++)
				{
					if(stars[i].scale<stars[i].fullScale)
					{
						stars[i].scale+=delta_t*.001f;
						if(stars[i].scale>stars[i].fullScale)
						{
							stars[i].scale=stars[i].fullScale;
						}
						changed=true;
					}
					if(sideStars[i].scale<sideStars[i].fullScale)
					{
						sideStars[i].scale+=delta_t*.001f;
						if(sideStars[i].scale>sideStars[i].fullScale)
						{
							sideStars[i].scale=sideStars[i].fullScale;
						}
						changed=true;
					}
				}
				// The result screen reveals one earned star every 500 ms, with a sound at pitch 60
				// on bank 0, until starsShown reaches starCount.
				if(gameStage==3 && starsShown <starCount)
				{
					starRevealTimer +=delta_t;
					if(starRevealTimer >=500)
					{
						starRevealTimer =0;
						starsShown++;
						playAudio(60, 0, 0);
						changed=true;
					}
				}
				// Song playback. The learn modes also run both pulses. The song part below is
				// skipped while the result screen (gameStage 3) is up.
				if(hasSong)
				{
					// Pulses and the finish timer run only in the learn modes.
					if(gameState!=STATE_FALLING)
					{
						// alpha swings between 0.8 and 1.2 at 0.0008 per ms, so each direction
						// takes 500 ms.
						if(fadeIn)
						{
							alpha+=delta_t*.0008f;
							if(alpha>=1.2f)
							{
								alpha=1.2f;
								fadeIn=false;
							}
						}
						else
						{
							alpha-=delta_t*.0008f;
							if(alpha<=.8f)
							{
								alpha=.8f;
								fadeIn=true;
							}
						}
						// defaultAlpha pulses independently. The learn modes reset it when a chord
						// is marked or reached.
						if(glowGrowing)
						{
							defaultAlpha+=delta_t*.0008f;
							if(defaultAlpha>=1.2f)
							{
								defaultAlpha=1.2f;
								glowGrowing=false;
							}
						}
						else
						{
							defaultAlpha-=delta_t*.0008f;
							if(defaultAlpha<=.8f)
							{
								defaultAlpha=.8f;
								glowGrowing=true;
							}
						}
						// A learn mode waiting at a chord counts finishTimer. After 500 ms of
						// waiting the result screen opens.
						if(scrollHeld)
						{
							if(finishTimer <500)
							{
								finishTimer +=delta_t;
								if(finishTimer >=500)
								{
									finishTimer =500;
									spawnStar();
									playAudio(12, 0, 0);
									starsShown = 0;
									starRevealTimer = 0;
									gameStage = 3;
									onModeChanged();
									changed=true;
								}
							}
						}
					}
					// Nothing below runs while the result screen is showing, so playTime holds
					// still there.
					if(gameStage!=3)
					{
					int song=selectedSong;
					// playTime 0 means a fresh start, so per-song state is reset here. Every song
					// start sets playTime to 0.
					if(playTime ==0)
					{
						holdStart =0;
						songCursor=0;
						keysMarked=false;
						scrollHeld=false;
						starCount=notesOnTime=notesPlayed=0;
						clearPlayed();
					}
					// While a learn mode waits at a chord, playTime does not advance.
					if(!scrollHeld)
					{
						// Song data alternates key (even index) and time (odd index). The last
						// element is the end time. playTime advances in tempo-scaled units,
						// not raw milliseconds.
						playTime +=(int)(delta_t*TEMPO_SCALE[tempo-1]);
						// At the end, a learn mode opens the result screen, while free play just
						// unloads the song.
						if(playTime >=getSongValue(song, getSongNoteCount(song) -1))
						{
							spawnStar();
							clearPlayed();
							if(gameState!=STATE_FALLING)
							{
								starsShown = 0;
								starRevealTimer = 0;
								gameStage = 3;
								onModeChanged();
								changed=true;
							}
							else
							{
								titleDirty=true;
								hasSong=false;
								changed=true;
							}
						}
						else
						{
							// Only chords between start and end are handled here.
							switch(gameState)
							{
							// Free-play playback, where the ticker sounds each chord itself. The
							// chord starting at pair songCursor + 1 is due at the time stored in
							// pair songCursor, and all its notes carry the next chord's time,
							// which is how the do-while finds the chord's end.
							case STATE_FALLING:
							{
								// More than 50 before the next chord, drum marks are cleared 100
								// after the last chord started, so the pads spring back. Inside
								// the last 50, the keyboard notes the ticker started are stopped
								// and all marks are cleared.
								if(playTime <getSongValue(song, songCursor*2+1)-50)
								{
									if(playTime >=holdStart +100)
									{
										for(int i=84;i<=92;i++)
										{
											if(keyStates[i]==2)
											{
												keyStates[i]=0;
											}
										}
									}
								}
								else
								{
									// Only notes in state 2 were started by the ticker, so only
									// those are stopped.
									for(int i=0;i<=83;i++)
									{
										if(keyStates[i]==2)
										{
											stopPlayAudio(i,transpose,audioChannel);
										}
									}
									clearPlayed();
								}
								// The chord is due once playTime reaches the time stored at
								// songCursor.
								if(playTime >=getSongValue(song, songCursor*2+1))
								{
									if(songCursor < getSongNoteCount(song)/2 -1)
									{
										// holdStart records when this chord sounded, for the drum
										// release above.
										int xv=getSongValue(song, (songCursor+1)*2+1);
										holdStart = playTime;
										do
										{
											songCursor++;
											int value=getSongValue(song, songCursor*2);
											if(value>=0&&value<=92)
											{
												keyStates[value]=2;
											}
										}
										while(songCursor < getSongNoteCount(song)/2 -1 && xv == getSongValue(song, (songCursor+1)*2+1));
										// Notes are marked 2 first and played afterwards, so the
										// whole chord sounds together and drawKeyLabels shows it
										// as played by the song.
										for(int i=0;i<=92;i++)
										{
											if(keyStates[i]==2)
											{
												playNote(i);
											}
										}
										changed=true;
									}
								}
								break;
							}
							// Learn modes, where the ticker marks the next chord's keys with 1 for
							// the player instead of playing them.
							case STATE_SCROLL:
							case STATE_WATERFALL:
							{
								// A new chord is marked only when no marks are left.
								if(!keysMarked)
								{
									if(songCursor < getSongNoteCount(song)/2 -1)
									{
										// x scans ahead without moving songCursor, since the chord
										// may still need to be played.
										int x=songCursor;
										int xv=getSongValue(song, (x+1)*2+1);
										do
										{
											x++;
											int value=getSongValue(song, x*2);
											if(value>=0&&value<=92)
											{
												keyStates[value]=1;
												keysMarked=true;
												changed=true;
												if(gameState==STATE_SCROLL)
												{
													defaultAlpha=1.0f;
													glowGrowing=true;
												}
											}
										}
										while(x < getSongNoteCount(song)/2 -1 && xv == getSongValue(song, (x+1)*2+1));
										// A chord with no pitches in 0..92 is skipped by moving
										// songCursor past it.
										if(!keysMarked)
										{
											songCursor=x;
										}
									}
									// Timing restarts for each chord: the window reopens below.
									waitingForNote=false;
								}
								else
								{
									// Marks are set, so wait for the player while playTime
									// approaches the chord.
									if(!waitingForNote)
									{
										// The on-time window opens 200 before the chord is due and
										// stays open until elapsedMs reaches 400.
										if(playTime >=getSongValue(song, songCursor*2+1)-200)
										{
											waitingForNote=true;
											elapsedMs=0;
										}
									}
									// The scroll is held at the note time (scrollHeld) until the player
									// completes the marked keys.
									if(playTime >=getSongValue(song, songCursor*2+1))
									{
										// playTime is clamped to the chord time, so the scroll
										// stops exactly at the note.
										playTime =getSongValue(song, songCursor*2+1);
										scrollHeld=true;
										finishTimer =0;
										// Learn mode 2 freezes defaultAlpha at 1 and sets it
										// shrinking, while mode 1 resets it when the chord is
										// marked.
										if(gameState==STATE_WATERFALL)
										{
											defaultAlpha=1.0f;
											glowGrowing=false;
										}
									}
								}
								break;
							}// end of case
							}//end of switch
						}// end of else
					}// end of !scrollHeld
					// While waiting, check whether any key still marked 1 should keep the song
					// waiting. flag stays true when none do.
					if(scrollHeld)
					{
						// flag true means nothing blocks, so the chord is completed automatically.
						boolean flag=true;
						switch(gameState)
						{
						// Mode 1 checks only the keys currently on screen, so a chord whose marks
						// are all off screen is played by the ticker and skipped instead of
						// blocking.
						case STATE_SCROLL:
						{
							// With drums selected, only pad pitches are checked.
							if(instrument==8)
							{
								for(int i=84;i<=92;i++)
								{
									if(keyStates[i]==1)
									{
										flag=false;
									}
								}
							}
							else
							{
							// Views 0 to 2 show only the lower keyboard, and views 3 and 4 also
							// the upper one.
							switch(viewMode)
							{
							case 0:
							case 1:
							case 2:
							{
								// This relies on lowerFirstKey + columnCount staying within 49, as
								// the layout handlers keep it.
								for(int i=0;i<columnCount;i++)
								{
									int ii=SongCatalog.whiteKeySemitones[i+lowerFirstKey];
									if(keyStates[ii]==1)
									{
										flag=false;
										break;
									}
								}
								// The black key loop also starts at -1 to include the key left of
								// the first column.
								for(int i=-1;i<columnCount;i++)
								{
									int ii=lowerFirstKey+i;
									if(ii>=0 && ii<49)
									{
										if(SongCatalog.sharpSemitones[ii]!=-1)
										{
											if(keyStates[SongCatalog.sharpSemitones[ii]]==1)
											{
												flag=false;
												break;
											}
										}
									}
								}
								break;
							}
							case 3:
							case 4:
							{
								// Both keyboards are scanned in one loop, one column of each per
								// step.
								for(int i=0;i<columnCount;i++)
								{
									int ii=SongCatalog.whiteKeySemitones[i+lowerFirstKey];
									if(keyStates[ii]==1)
									{
										flag=false;
										break;
									}
									ii=SongCatalog.whiteKeySemitones[i+upperFirstKey];
									if(keyStates[ii]==1)
									{
										flag=false;
										break;
									}
								}
								for(int i=-1;i<columnCount;i++)
								{
									int ii=lowerFirstKey+i;
									if(ii>=0 && ii<49)
									{
										if(SongCatalog.sharpSemitones[ii]!=-1)
										{
											if(keyStates[SongCatalog.sharpSemitones[ii]]==1)
											{
												flag=false;
												break;
											}
										}
									}
									ii=upperFirstKey+i;
									if(ii>=0 && ii<49)
									{
										if(SongCatalog.sharpSemitones[ii]!=-1)
										{
											if(keyStates[SongCatalog.sharpSemitones[ii]]==1)
											{
												flag=false;
												break;
											}
										}
									}
								}
								break;
							}// end of 3,4
							}// end of switch
							}
							break;
						}
						// Mode 2 checks the whole pitch range that matches the song's kind,
						// whatever is on screen.
						case STATE_WATERFALL:
						{
							// The three ranges match the accept rules in drawTrail.
							if(selectedSong < SongCatalog.songTitles.length -SongCatalog.drumLessons.length)
							{
								for(int i=0;i<=83;i++)
								{
									if(keyStates[i]==1)
									{
										flag=false;
										break;
									}
								}
							}
							else if(selectedSong < SongCatalog.songTitles.length)
							{
								for(int i=84;i<=92;i++)
								{
									if(keyStates[i]==1)
									{
										flag=false;
										break;
									}
								}
							}
							else if(selectedSong < SongCatalog.songTitles.length+ SongCatalog.trackNames.length)
							{
								for(int i=0;i<=92;i++)
								{
									if(keyStates[i]==1)
									{
										flag=false;
										break;
									}
								}
							}
							break;
						}// end of STATE_WATERFALL
						}//end of switch
						// Nothing blocks: play whatever is still marked, clear the marks, and move
						// songCursor to the chord's last pair.
						if(flag)
						{
							for(int i=0;i<=92;i++)
							{
								if(keyStates[i]==1)
								{
									playNote(i);
								}
							}
							clearPlayed();
							keysMarked=false;
							scrollHeld=false;
							// songCursor is advanced to the last pair carrying the chord's time.
							if(songCursor < getSongNoteCount(song)/2 -1)
							{
								// xv is the time carried by the chord's notes, the start of the
								// next chord.
								int xv=getSongValue(song, (songCursor+1)*2+1);
								do
								{
									songCursor++;
									if(songCursor >= getSongNoteCount(song)/2 -1)
									{
										break;
									}
								}while(xv == getSongValue(song, (songCursor+1)*2+1));
							}
							changed=true;
						}
					}
					// elapsedMs uses tempo-scaled units, so the 400 window stretches and shrinks
					// with speed.
					if(waitingForNote)
					{
						if(elapsedMs < 400)
						{
							// The clamp to 400 makes the timely check in handleKey a strict limit.
							elapsedMs +=(int)(delta_t*TEMPO_SCALE[tempo-1]);
							if(elapsedMs > 400)
							{
								elapsedMs = 400;
							}
							changed=true;
						}
					}
				}// end of gameStage!=3
					// With a song loaded, every tick asks for a frame, because something is always
					// moving.
					changed=true;
				}// end of hasSong

				// Each chordPatterns row holds triples of (interval index, octave shift, time), and
				// its last element is the loop length. patternTime wraps by that length, so the
				// pattern repeats.
				if(chordMode==1)
				{
					// A pattern plays only while both a root (activeKey) and a pattern are chosen.
					if(activeKey!=-1 && patternIndex!=-1)
					{
						patternTime+=(int)(delta_t*TEMPO_SCALE[tempo-1]);
						// When patternTime passes the current step's time, wrap at the loop
						// length, stop the previous step's notes, and play every triple that
						// shares the next step's time.
						if(patternTime>=chordPatterns[patternIndex][patternStep*3+2])
						{
							int whiteKey=SongCatalog.whiteKeyIndexBySemitone[activeKey];
							int degree=whiteKey%7;
							// Wrapping here keeps the step times in one loop comparable with
							// patternTime.
							if(patternTime>=chordPatterns[patternIndex][chordPatterns[patternIndex].length-1])
							{
								patternTime-=chordPatterns[patternIndex][chordPatterns[patternIndex].length-1];
							}
							// stepTime is the time of the step about to play. Steps sharing it
							// sound together.
							int stepTime=chordPatterns[patternIndex][((patternStep+1)%(chordPatterns[patternIndex].length/3))*3+2];
							// The notes of the previous step stop before the new ones start.
							for(int k=0;k<heldCount;k++)
							{
								stopPlayAudio(heldKeys[k], transpose, audioChannel);
							}
							heldCount=0;
							// patternStep moves on through every triple at stepTime, stopping at
							// the row's end.
							do
							{
								patternStep=(patternStep+1)%(chordPatterns[patternIndex].length/3);
								// Each note is the root plus the voicing offset picked by the
								// triple's first value, shifted by whole octaves from the second
								// and folded into 0..83. For root 48 with voicing {-5,0,4}, the
								// triple (2, -1, …) gives 48 + 4 - 12 = 40.
								int note=activeKey+chordTable[degree][degreeVoicing[degree]][chordPatterns[patternIndex][patternStep*3]]+chordPatterns[patternIndex][patternStep*3+1]*12;
								while(note<0) note+=12;
								while(note>83) note-=12;
								playNote(note);
								heldKeys[heldCount]=note;
								if(heldCount<10)
								{
									heldCount++;
								}
							}
							while (patternStep<(chordPatterns[patternIndex].length/3) -1 && stepTime == chordPatterns[patternIndex][(patternStep + 1) * 3 + 2]);
						}
					}
				}
				
				// requestRender is asked only when a frame would differ.
				if(changed)
				{
					fl.requestRender();
				}
			}
        };
        animationTimer.start();
    }
    
	
	static final int MODE_IDLE = 0;
	static final int MODE_SIX = 6;
	
	/**
	 * Toggled by the show/hide button. The ticker then slides hudY toward the shown or hidden
	 * position.
	 */
	boolean controlsShown = true;

	/**
	 * 1 makes a key press choose a chord root through pressedKeyChords and shows the pattern
	 * buttons. 0 plays single notes.
	 */
	int chordMode = 0;
	
	/**
	 * Handles a moving pointer. It resets the pointer's idle timer and, with no overlay open,
	 * reruns the control tests of startNoteSlot. Those tests use the press position, so a drag
	 * that began on a control stays with it, while the top bar and range strips follow the current
	 * x. A key drag switches keys only after moving 640 / columnCount from the press.
	 */
	void handlePointerMove(int pointerId, float touchX, float touchY) {
		int slotIdx = -1;

		// Only pointers already tracked in a slot are handled.
		for (int i = 0; i < 10; i++) {
			if (noteSlots[i].id == pointerId) {
				noteSlots[i].phase = 0;
				slotIdx = i;
				break;
			}
		}

		if (slotIdx == -1) {
			return;
		}
		
		// Overlays take no drag input.
		if (gameStage != 0) {
			return;
		}
		
		// On the four-lane screen a drag only scrubs the song or uses the side buttons, never the
		// lanes.
		if (gameState == 2) {
			if (controlsShown) {
				if (pressedMovedTop(0, touchX, slotIdx)) {
					// handled
				} else if (pressedMovedShowHideControl(75, slotIdx)) {
					// handled
				} else {
					pressedMovedStopRecordingButton(150, slotIdx);
				}
			} else if (pressedMovedShowHideControl(0, slotIdx)) {
				// handled
			} else {
				pressedMovedStopRecordingButton(75, slotIdx);
			}
		} else {

			// With drums selected a drag never moves to a new pad, since the pads react only to
			// presses.
			if (instrument == 8) {
				if (controlsShown) {
					if (pressedMovedTop(0, touchX, slotIdx)) {
						// handled
					} else if (pressedMovedMetronome(75, slotIdx)) {
						// handled
					} else {
						if (pressedMovedShowHideControl(75, slotIdx)) {
							// handled
						} else {
							pressedMovedStopRecordingButton(150, slotIdx);
						}
					}
				} else {
					if (pressedMovedShowHideControl(0, slotIdx)) {
						// handled
					} else {
						pressedMovedStopRecordingButton(75, slotIdx);
					}
				}

			} else {
				
				// The numeric first argument of each test changes with controlsShown and the mode,
				// so a control sits at a different offset in each layout.
				if (viewMode != MODE_IDLE) {

					// Each view has controls at different heights. The numbers passed are the tops
					// of the rows in that layout.
					switch (viewMode) {
					
						case 1:
						case 2:
							// With controls shown, the top bar, metronome and range strips come
							// first. With them hidden, only the pattern row, show/hide and stop
							// buttons remain.
							if (controlsShown) {
								if (pressedMovedTop(0, touchX, slotIdx)) {
									return;
								}
								if (pressedMovedMetronome(360, slotIdx)) {
									return;
								}
								if (pressedMovedScroll(true, 360,
										touchX, slotIdx)) {
									return;
								}
								if (chordMode == 1) {
									if (pressedMovedChordsMelodyButton(435,
											slotIdx)) {
										return;
									}
								}
								if (pressedMovedShowHideControl(75, slotIdx)) {
									return;
								}
								if (pressedMovedStopRecordingButton(150, slotIdx)) {
									return;
								}
								
							} else {
								if (chordMode == 1) {
									if (pressedMovedChordsMelodyButton(360,
											slotIdx)) {
										return;
									}
								}
								if (pressedMovedShowHideControl(0, slotIdx)) {
									return;
								}
								if (pressedMovedStopRecordingButton(75,
										slotIdx)) {
									return;
								}
							}

							// a key press only once the pointer moved a full key width
							if (chordMode != 1 && Math.abs(noteSlots[slotIdx].startX
									- touchX) >= 640.0F / columnCount) {
								// Views 1 and 2 have only the lower keyboard, from y 360 to 720.
								pressedMovedKey(360, 360, touchX, touchY,
										lowerFirstKey, slotIdx);
								return;
							}
							break;

						// View 3 has a range strip for each keyboard: upper at 75 and lower at
						// 360.
						case 3:
							if (controlsShown) {
								if (pressedMovedTop(0, touchX, slotIdx)) {
									return;
								}
								if (pressedMovedMetronome(75, slotIdx)) {
									return;
								}
								if (pressedMovedScroll(false, 75, touchX,
										slotIdx)) {
									return;
								}
								if (pressedMovedScroll(true, 360,
										touchX, slotIdx)) {
									return;
								}
								if (chordMode == 1) {
									if (pressedMovedChordsMelodyButton(435,
											slotIdx)) {
										return;
									}
								}
								if (pressedMovedShowHideControl(75, slotIdx)) {
									return;
								}
								if (pressedMovedStopRecordingButton(150, slotIdx)) {
									return;
								}
								
							} else {
								if (chordMode == 1) {
									if (pressedMovedChordsMelodyButton(360,
											slotIdx)) {
										return;
									}
								}
								if (pressedMovedShowHideControl(0, slotIdx)) {
									return;
								}
								if (pressedMovedStopRecordingButton(75,
										slotIdx)) {
									return;
								}
							}

							// Cases 3 and 4 have two keyboards. The upperFirstKey one is tried first
							// and keeps the touch when it claims it, and it still slides when
							// chordMode == 1.
							if (Math.abs(noteSlots[slotIdx].startX - touchX) >= 640.0F
									/ columnCount && pressedMovedKey(0, 360, touchX, touchY,
									upperFirstKey, slotIdx)) {
								return;
							}
							// In chord mode the lower keyboard does not slide between roots.
							if (chordMode != 1 && Math.abs(noteSlots[slotIdx].startX
									- touchX) >= 640.0F / columnCount) {
								pressedMovedKey(360, 360, touchX, touchY,
										lowerFirstKey, slotIdx);
								return;
							}
							break;

						// In view 4 the lower half's controls sit from 360 down, and the flipped
						// upper strip is at 285.
						case 4:
							if (controlsShown) {
								if (pressedMovedTop(360, touchX, slotIdx)) {
									return;
								}
								if (pressedMovedMetronome(435, slotIdx)) {
									return;
								}
								if (pressedMovedScroll(true, 435, touchX, slotIdx)) {
									return;
								}
								if (chordMode == 1) {
									if (pressedMovedChordsMelodyButton(510, slotIdx)) {
										return;
									}
								}
								if (pressedMovedScrollReverse(285, touchX,
										slotIdx)) {
									return;
								}
								if (pressedMovedShowHideControl(435, slotIdx)) {
									return;
								}
								if (pressedMovedStopRecordingButton(510, slotIdx)) {
									return;
								}
								
							} else {
								if (chordMode == 1) {
									if (pressedMovedChordsMelodyButton(360,
											slotIdx)) {
										return;
									}
								}
								if (pressedMovedShowHideControl(360, slotIdx)) {
									return;
								}
								if (pressedMovedStopRecordingButton(435,
										slotIdx)) {
									return;
								}
							}

							// The upper keyboard is flipped here, so its hits use
							// pressedMovedKeyReverse.
							if (Math.abs(noteSlots[slotIdx].startX - touchX) >= 640.0F
									/ columnCount && pressedMovedKeyReverse(0, 360, touchX, touchY,
									upperFirstKey, slotIdx)) {
								return;
							}
							if (chordMode != 1 && Math.abs(noteSlots[slotIdx].startX
									- touchX) >= 640.0F / columnCount) {
								pressedMovedKey(360, 360, touchX, touchY,
										lowerFirstKey, slotIdx);
								return;
							}
							break;
					}
				} else {

					// View 0: one full-height keyboard from y 0 with controls in the HUD on top of
					// it.
					if (controlsShown) {
						if (pressedMovedTop(0, touchX, slotIdx)) {
							return;
						}
						if (pressedMovedMetronome(75, slotIdx)) {
							return;
						}
						if (pressedMovedScroll(true, 75, touchX,
								slotIdx)) {
							return;
						}
						if (chordMode == 1) {
							if (pressedMovedChordsMelodyButton(150,
									slotIdx)) {
								return;
							}
						}
						if (pressedMovedShowHideControl(75, slotIdx)) {
							return;
						}
						if (pressedMovedStopRecordingButton(150,
								slotIdx)) {
							return;
						}
					} else {
						if (chordMode == 1) {
							if (pressedMovedChordsMelodyButton(0, slotIdx)) {
								return;
							}
						}
						if (pressedMovedShowHideControl(0, slotIdx)) {
							return;
						}
						if (pressedMovedStopRecordingButton(75, slotIdx)) {
							return;
						}
					}

					// The full-height keyboard spans 720 from the top.
					if (chordMode != 1 && Math.abs(noteSlots[slotIdx].startX - touchX) >= 640.0F
							/ columnCount) {
						pressedMovedKey(0, 720, touchX, touchY, lowerFirstKey,
								slotIdx);
					}

				}
			}
		}
	}

	/**
	 * Starts tracking a new pointer and handles its press. The first free slot is claimed, and an
	 * eleventh finger is ignored. The text keyboard, any open overlay, and the controls of the
	 * current layout are tried in turn before the keys or pads receive the press.
	 */
	void startNoteSlot(int touchId, float initX, float initY) {
		int slotIdx = -1;

		// take the first free slot (id -9999)
		for (int i = 0; i < 10; i++) {
			// Fields are reset here, so a slot freed by the ticker carries nothing over.
			if (noteSlots[i].id == -9999) {
				noteSlots[i].id = touchId;
				noteSlots[i].startX = initX;
				noteSlots[i].startY = initY;
				noteSlots[i].lane = -1;
				noteSlots[i].phase = 0;
				noteSlots[i].chordNote = -1;
				noteSlots[i].channel = 0;
				slotIdx = i;
				break;
			}
		}

		// With all ten slots busy, the press is dropped.
		if (slotIdx == -1) {
			return;
		}

		// The text keyboard only highlights on press. pressedKeyboardButton acts on release.
		if (highlightKeyboardKey(initX, initY)) {
			return;
		}
		
		// With an overlay open the press keeps its slot but does nothing now. handleTouch handles
		// the release.
		if (gameStage != 0) {
			return;
		}
		
		// On the four-lane screen, pressedMovedKey maps the touch to a lane, not a key.
		if (gameState == 2) {

			if (controlsShown) {
				if (pressedMovedTop(0, initX, slotIdx)) {
					return;
				}
				if (pressedMovedShowHideControl(75, slotIdx)) {
					return;
				}
				if (pressedMovedStopRecordingButton(150, slotIdx)) {
					return;
				}
			} else {
				if (pressedMovedShowHideControl(0, slotIdx)) {
					return;
				}
				if (pressedMovedStopRecordingButton(75, slotIdx)) {
					return;
				}
			}

			// The lane band is from y 400 to 720, inside pressedMovedKey.
			pressedMovedKey(360, 360, initX, initY, lowerFirstKey, slotIdx);

		} else {

			// Drum layout: only a few controls, then the pads.
			if (instrument == 8) {
				if (controlsShown) {
					if (pressedMovedTop(0, initX, slotIdx)) {
						return;
					}
					if (pressedMovedMetronome(75, slotIdx)) {
						return;
					}
					if (pressedMovedShowHideControl(75, slotIdx)) {
						return;
					}
					if (pressedMovedStopRecordingButton(150, slotIdx)) {
						return;
					}
				} else {
					if (pressedMovedShowHideControl(0, slotIdx)) {
						return;
					}
					if (pressedMovedStopRecordingButton(75, slotIdx)) {
						return;
					}
				}

				// With instrument 8 the keyboard is replaced by the fixed buttons in
				// handleDrumPadHit.
				handleDrumPadHit(initX, initY, slotIdx);

			} else {

				// The control order and offsets match handlePointerMove, so a press and its drag
				// agree on which control they hit.
				if (viewMode != MODE_IDLE) {

					switch (viewMode) {
					
						case 1:
						case 2:
							if (controlsShown) {
								if (pressedMovedTop(0, initX, slotIdx)) {
									return;
								}
								if (pressedMovedMetronome(360, slotIdx)) {
									return;
								}
								if (pressedMovedScroll(true, 360,
										initX, slotIdx)) {
									return;
								}
								if (chordMode == 1) {
									if (pressedMovedChordsMelodyButton(435,
											slotIdx)) {
										return;
									}
								}
								
								if (pressedMovedShowHideControl(75, slotIdx)) {
									return;
								}
								if (pressedMovedStopRecordingButton(150, slotIdx)) {
									return;
								}
								
							} else {
								if (chordMode == 1) {
									if (pressedMovedChordsMelodyButton(360,
											slotIdx)) {
										return;
									}
								}
								if (pressedMovedShowHideControl(0, slotIdx)) {
									return;
								}
								if (pressedMovedStopRecordingButton(75,
										slotIdx)) {
									return;
								}
							}

							// In chord mode a keyboard press picks a chord root instead of playing
							// a note.
							if (chordMode == 1) {
								pressedKeyChords(360, 360, initX, initY,
										lowerFirstKey, slotIdx);
							} else {
								pressedMovedKey(360, 360, initX, initY,
										lowerFirstKey, slotIdx);
							}
							break;

						case 3:
							if (controlsShown) {
								if (pressedMovedTop(0, initX, slotIdx)) {
									return;
								}
								if (pressedMovedMetronome(75, slotIdx)) {
									return;
								}
								if (pressedMovedScroll(false, 75, initX,
										slotIdx)) {
									return;
								}
								if (pressedMovedScroll(true, 360,
										initX, slotIdx)) {
									return;
								}
								if (chordMode == 1) {
									if (pressedMovedChordsMelodyButton(435,
											slotIdx)) {
										return;
									}
								}
								if (pressedMovedShowHideControl(75, slotIdx)) {
									return;
								}
								if (pressedMovedStopRecordingButton(150, slotIdx)) {
									return;
								}
								
							} else {
								if (chordMode == 1) {
									if (pressedMovedChordsMelodyButton(360,
											slotIdx)) {
										return;
									}
								}
								if (pressedMovedShowHideControl(0, slotIdx)) {
									return;
								}
								if (pressedMovedStopRecordingButton(75,
										slotIdx)) {
									return;
								}
							}

							// The upper keyboard is tried first, and it claims only presses inside
							// its own band.
							if (pressedMovedKey(0, 360, initX, initY,
									upperFirstKey, slotIdx)) {
								return;
							}
							if (chordMode == 1) {
								pressedKeyChords(360, 360, initX, initY,
										lowerFirstKey, slotIdx);
							} else {
								pressedMovedKey(360, 360, initX, initY,
										lowerFirstKey, slotIdx);
							}
							break;

						case 4:
							if (controlsShown) {
								if (pressedMovedTop(360, initX, slotIdx)) {
									return;
								}
								if (pressedMovedMetronome(435, slotIdx)) {
									return;
								}
								if (pressedMovedScroll(true, 435, initX, slotIdx)) {
									return;
								}
								if (chordMode == 1) {
									if (pressedMovedChordsMelodyButton(510, slotIdx)) {
										return;
									}
								}
								if (pressedMovedScrollReverse(285, initX,
										slotIdx)) {
									return;
								}
								if (pressedMovedShowHideControl(435, slotIdx)) {
									return;
								}
								if (pressedMovedStopRecordingButton(510, slotIdx)) {
									return;
								}
								
							} else {
								if (chordMode == 1) {
									if (pressedMovedChordsMelodyButton(360,
											slotIdx)) {
										return;
									}
								}
								if (pressedMovedShowHideControl(360, slotIdx)) {
									return;
								}
								if (pressedMovedStopRecordingButton(435,
										slotIdx)) {
									return;
								}
							}

							// The flipped upper keyboard is tried first in view 4.
							if (pressedMovedKeyReverse(0, 360, initX, initY,
									upperFirstKey, slotIdx)) {
								return;
							}
							if (chordMode == 1) {
								pressedKeyChords(360, 360, initX, initY,
										lowerFirstKey, slotIdx);
							} else {
								pressedMovedKey(360, 360, initX, initY,
										lowerFirstKey, slotIdx);
							}
							break;
					}
				} else {

					if (controlsShown) {
						if (pressedMovedTop(0, initX, slotIdx)) {
							return;
						}
						if (pressedMovedMetronome(75, slotIdx)) {
							return;
						}
						if (pressedMovedScroll(true, 75, initX,
								slotIdx)) {
							return;
						}
						if (chordMode == 1) {
							if (pressedMovedChordsMelodyButton(150,
									slotIdx)) {
								return;
							}
						}
						if (pressedMovedShowHideControl(75, slotIdx)) {
							return;
						}
						if (pressedMovedStopRecordingButton(150, slotIdx)) {
							return;
						}
						
					} else {
						if (chordMode == 1) {
							if (pressedMovedChordsMelodyButton(0, slotIdx)) {
								return;
							}
						}
						if (pressedMovedShowHideControl(0, slotIdx)) {
							return;
						}
						if (pressedMovedStopRecordingButton(75, slotIdx)) {
							return;
						}
					}

					// View 0 uses the full 720-high keyboard.
					if (chordMode == 1) {
						pressedKeyChords(0, 720, initX, initY, lowerFirstKey,
								slotIdx);
					} else {
						pressedMovedKey(0, 720, initX, initY, lowerFirstKey,
								slotIdx);
					}

				}
			}
		}
	}

	/**
	 * Frees the pointer's slot and stops its note, then treats the release as a tap only if it
	 * lies within 20 of the press. Taps go to the text keyboard, then the open overlay, then the
	 * controls of the current layout, in the same order of bands as startNoteSlot.
	 */
	void handlePointerUp(int pointerId, float touchX, float touchY) {
		int slotIdx = -1;

		// free the slot and stop the sounds it started
		for (int i = 0; i < 10; i++) {
			// The matching slot is freed before anything else, so later code reads its fields from
			// the freed slot.
			if (noteSlots[i].id == pointerId) {

				// From here the ticker no longer treats this slot as live.
				noteSlots[i].id = -9999;
				
				// Lane -1 means the pointer never hit a key.
				if (noteSlots[i].lane != -1) {
					stopPlayAudio(noteSlots[i].lane,
							transpose, audioChannel);
				}
				
				// A chord played without a pattern stops its three notes here. With a pattern
				// running, the ticker owns the sound.
				if (noteSlots[i].chordNote != -1) {
					// The chord's three notes are stopped only while patternIndex is -1;
					// otherwise the release leaves them alone.
					if (patternIndex == -1) {
						// The chord's degree comes from the root's white key index, as in
						// pressedKeyChords.
						int keySemitone = SongCatalog.whiteKeyIndexBySemitone[noteSlots[i].chordNote];
						int whiteIdx = keySemitone % 7;
	
						for (int j = 0; j < 3; j++) {
							int base = noteSlots[i].chordNote;
	
							// The same offsets and octave folding as when the chord was played, so
							// the same three pitches are stopped.
							int basePitch = base + chordTable[whiteIdx][degreeVoicing[whiteIdx]][j];
	
							while (basePitch < 0)
								basePitch += 12;
	
							while (basePitch > 83)
								basePitch -= 12;
	
							stopPlayAudio(basePitch,
									transpose, audioChannel);
						}
	
					}
				}
				
				slotIdx = i;
				break;
			}
		}

		// Only one highlighted text key is tracked, so any release clears it.
		highlightedKey = -1;

		// A release with no slot, such as the eleventh finger or a cancel, only redraws.
		if (slotIdx == -1) {
			requestRender();
			return;
		}

		// only a release near the press point counts as a tap
		if (Math.abs(touchX - noteSlots[slotIdx].startX) > 20 || Math.abs(touchY - noteSlots[slotIdx].startY) > 20) {
			requestRender();
			return;
		}

		// The text keyboard first: it acts on release and can also close itself.
		if (pressedKeyboardButton(touchX, touchY)) {
			return;
		}
		
		// An open overlay takes every tap.
		if (handleTouch(touchX, touchY)) {
			return;
		}
		
		// The rest of this method mirrors startNoteSlot's layouts, using the release handlers that
		// act on a tap.
		if (gameState == 2) {

			if (controlsShown) {
				if (handleRelease(0, touchX, touchY)) {
					return;
				}
				if (handleShowHideTouch(75, touchX, touchY)) {
					return;
				}
				if (handleStopRecordingTouch(150, touchX, touchY)) {
					return;
				}
				
			} else {
				if (handleShowHideTouch(0, touchX, touchY)) {
					return;
				}
				if (handleStopRecordingTouch(75, touchX, touchY)) {
					return;
				}
			}

		} else {

			// With drums selected, only the top bar, metronome, show/hide and stop buttons react
			// to taps.
			if (instrument == 8) {
				if (controlsShown) {
					if (handleRelease(0, touchX, touchY)) {
						return;
					}
					if (pressedMetronome(75, touchX, touchY)) {
						return;
					}
					if (handleShowHideTouch(75, touchX, touchY)) {
						return;
					}
					if (handleStopRecordingTouch(150, touchX, touchY)) {
						return;
					}
				} else {
					if (handleShowHideTouch(0, touchX, touchY)) {
						return;
					}
					if (handleStopRecordingTouch(75, touchX, touchY)) {
						return;
					}
				}

			} else {

				// Each view passes the same row tops as startNoteSlot.
				if (viewMode != MODE_IDLE) {

					switch (viewMode) {
					
						case 1:
						case 2:
							if (controlsShown) {
								if (handleRelease(0, touchX, touchY)) {
									return;
								}
								if (pressedMetronome(360, touchX, touchY)) {
									return;
								}
								if (handleKeyShiftTouch(true, 360, touchX, touchY)) {
									return;
								}
								if (chordMode == 1) {
									if (pressedChordsMelodyButton(435, touchX, touchY)) {
										return;
									}
								}
								
								if (handleShowHideTouch(75, touchX, touchY)) {
									return;
								}
								if (handleStopRecordingTouch(150, touchX, touchY)) {
									return;
								}
								
							} else {							
								if (chordMode == 1) {
									if (pressedChordsMelodyButton(360, touchX, touchY)) {
										return;
									}
								}		
								if (handleShowHideTouch(0, touchX, touchY)) {
									return;
								}
								if (handleStopRecordingTouch(75, touchX, touchY)) {
									return;
								}
							}
							break;

						case 3:
							if (controlsShown) {
								if (handleRelease(0, touchX, touchY)) {
									return;
								}
								if (pressedMetronome(75, touchX, touchY)) {
									return;
								}
								if (handleKeyShiftTouch(false, 75, touchX, touchY)) {
									return;
								}
								if (handleKeyShiftTouch(true, 360, touchX, touchY)) {
									return;
								}
								if (chordMode == 1) {
									if (pressedChordsMelodyButton(435, touchX, touchY)) {
										return;
									}
								}
									
								if (handleShowHideTouch(75, touchX, touchY)) {
									return;
								}
								if (handleStopRecordingTouch(150, touchX, touchY)) {
									return;
								}
								
							} else {
								if (chordMode == 1) {
									if (pressedChordsMelodyButton(360, touchX, touchY)) {
										return;
									}
								}
								
								if (handleShowHideTouch(0, touchX, touchY)) {
									return;
								}
								if (handleStopRecordingTouch(75, touchX, touchY)) {
									return;
								}
							}
							break;

						case 4:
							if (controlsShown) {
								if (handleRelease(360, touchX, touchY)) {
									return;
								}
								if (pressedMetronome(435, touchX, touchY)) {
									return;
								}
								if (handleUpperKeyShiftTouch(285, touchX, touchY)) {
									return;
								}
								if (handleKeyShiftTouch(true, 435, touchX, touchY)) {
									return;
								}	
								if (chordMode == 1) {
									if (pressedChordsMelodyButton(510, touchX, touchY)) {
										return;
									}
								}
									
								if (handleShowHideTouch(435, touchX, touchY)) {
									return;
								}
								if (handleStopRecordingTouch(510, touchX, touchY)) {
									return;
								}
								
							} else {
								if (chordMode == 1) {
									if (pressedChordsMelodyButton(360, touchX, touchY)) {
										return;
									}
								}										
								if (handleShowHideTouch(360, touchX, touchY)) {
									return;
								}
								if (handleStopRecordingTouch(435, touchX, touchY)) {
									return;
								}
							}
							break;
					}
				} else {

					// View 0 puts its row tops right under the HUD.
					if (controlsShown) {
						if (handleRelease(0, touchX, touchY)) {
							return;
						}
						if (pressedMetronome(75, touchX, touchY)) {
							return;
						}							
						if (handleKeyShiftTouch(true, 75, touchX, touchY)) {
							return;
						}
						if (chordMode == 1) {
							if (pressedChordsMelodyButton(150, touchX, touchY)) {
								return;
							}
						}
						if (handleShowHideTouch(75, touchX, touchY)) {
							return;
						}
						if (handleStopRecordingTouch(150, touchX, touchY)) {
							return;
						}
						
					} else {
						if (chordMode == 1) {
							if (pressedChordsMelodyButton(0, touchX, touchY)) {
								return;
							}
						}
						if (handleShowHideTouch(0, touchX, touchY)) {
							return;
						}
						if (handleStopRecordingTouch(75, touchX, touchY)) {
							return;
						}
					}

				}
			}
		}

		// A tap that hit no control still redraws.
		requestRender();

	}
	
	/**
	 * Unlike release, this skips the onReset hook. startCountdown can start the timer again.
	 */
	public void stopPlayback() {
		
		stopAudio();

		if (animationTimer != null) {
			animationTimer.cancel();
		}

	}

	/**
	 * While recordingOn, pitches 0..92 are recorded. Playback then splits 0..83 onto the current
	 * audio channels and 84..93 onto the fixed pair (0, 8).
	 */
	void playNote(int pitchId) {
		// Recording stores each note as a pitch and time pair in eventTimes. The time slot after
		// the newest note holds 1024 until the next note writes the real interval there, so a take
		// ends 1024 ms after its last note.
		if (recordingOn) {
			if (pitchId >= 0 && pitchId <= 92) {
				// The first note after recording starts has no predecessor, so it only stamps the
				// time.
				if (lastRecordTime != -1) {
					long now = System.currentTimeMillis();
					int interval = (int) (now - lastRecordTime);
					lastRecordTime = now;
	
					// Intervals under 50 ms become 0, which marks the notes as one chord for
					// saveTrack. Long pauses are capped at 4000 ms.
					if (interval < 50) {
						interval = 0;
					}
	
					if (interval > 4000) {
						interval = 4000;
					}
	
					// the interval goes into the slot left after the previous event
					eventTimes[eventCount * 2 - 1] = interval;
					eventTimes[eventCount * 2] = pitchId;
					// 0x0400 is 1024, overwritten by the next note's interval.
					eventTimes[eventCount * 2 + 1] = 0x0400;
	
					eventCount++;
	
					// 500 pairs fill the 1000-entry buffer exactly, so the take is saved and
					// recording ends there.
					if (eventCount >= 500) {
						saveTrack();
					}
				} else {
					// eventCount is already 1 here because of the seed pair written when recording
					// starts.
					lastRecordTime = System.currentTimeMillis();
					eventTimes[eventCount * 2] = pitchId;
					eventTimes[eventCount * 2 + 1] = 0x0400;
					eventCount++;
				}
			}
		}
		// Only keyboard pitches feed the falling-note and note-roll rings. Each of those methods
		// returns early unless its view is showing with no song.
		if (pitchId >= 0 && pitchId <= 83) {
			recordKeyEvent(pitchId);
			recordRollNote(pitchId);

			playAudio(pitchId, transpose, audioChannel);

		} else if (pitchId >= 84 && pitchId <= 93) {
			// Drum pitches and the metronome click always go to bank 8 with no transpose.
			playAudio(pitchId, 0, 8);
		}
	}
	
	/**
	 * Touch x and y are scaled into view units, and y is shifted by contentTop, before the hit
	 * tests. The first rectangle hit wins and its fixed pitch, 84..92, becomes the slot's lane.
	 */
	boolean handleDrumPadHit(float touchX, float touchY, int slotIdx) {
		// onTouchEvent divided by scaleX, so multiplying again gives surface pixels, the units of
		// the pad layout.
		float localX = touchX * scaleX;
		// contentTop is subtracted because the pads are drawn relative to the top of the content
		// area.
		float localY = touchY * scaleY - contentTop;

		// Tests run in a fixed order and the first match wins. This is the reverse of
		// drawDrumPads' drawing order, so the pad drawn on top takes the touch.
		if (hitRect(localX, localY, centerX + buttonRadiusB, -buttonOffsetI,
				buttonRadiusF, buttonRadiusF)) {

			// A pad that is already this slot's lane is not retriggered. In a learn mode handleKey
			// takes the hit first.
			if (noteSlots[slotIdx].lane != 91) {
				noteSlots[slotIdx].lane = 91;
				if (!handleKey(noteSlots[slotIdx].lane)) {
					playNote(noteSlots[slotIdx].lane);
				}
				requestRender();
			}
			return true;
		} else if (hitRect(localX, localY, centerX - brightness, 0,
				buttonRadiusA, buttonRadiusA)) {

			if (noteSlots[slotIdx].lane != 85) {
				noteSlots[slotIdx].lane = 85;
				if (!handleKey(noteSlots[slotIdx].lane)) {
					playNote(noteSlots[slotIdx].lane);
				}
				requestRender();
			}
			return true;
		} else if (hitRect(localX, localY, centerX - brightness, bottomShiftA,
				buttonRadiusC, buttonRadiusC)) {

			if (noteSlots[slotIdx].lane != 90) {
				noteSlots[slotIdx].lane = 90;
				if (!handleKey(noteSlots[slotIdx].lane)) {
					playNote(noteSlots[slotIdx].lane);
				}
				requestRender();
			}
			return true;
		} else if (hitRect(localX, localY, centerX - brightness, accelY,
				buttonRadiusC, buttonRadiusC)) {

			if (noteSlots[slotIdx].lane != 84) {
				noteSlots[slotIdx].lane = 84;
				if (!handleKey(noteSlots[slotIdx].lane)) {
					playNote(noteSlots[slotIdx].lane);
				}
				requestRender();
			}
			return true;
		} else if (hitRect(localX, localY, centerX + buttonOffsetB,
				buttonOffsetJ, buttonRadiusB, buttonRadiusB)) {

			if (noteSlots[slotIdx].lane != 89) {
				noteSlots[slotIdx].lane = 89;
				if (!handleKey(noteSlots[slotIdx].lane)) {
					playNote(noteSlots[slotIdx].lane);
				}
				requestRender();
			}
			return true;
		} else if (hitRect(localX, localY, centerX - buttonOffsetD,
				buttonOffsetL, buttonRadiusD, buttonRadiusD)) {

			if (noteSlots[slotIdx].lane != 86) {
				noteSlots[slotIdx].lane = 86;
				if (!handleKey(noteSlots[slotIdx].lane)) {
					playNote(noteSlots[slotIdx].lane);
				}
				requestRender();
			}
			return true;
		} else if (hitRect(localX, localY, centerX + buttonOffsetE,
				buttonRadiusE, buttonRadiusE, buttonRadiusE)) {

			if (noteSlots[slotIdx].lane != 88) {
				noteSlots[slotIdx].lane = 88;
				if (!handleKey(noteSlots[slotIdx].lane)) {
					playNote(noteSlots[slotIdx].lane);
				}
				requestRender();
			}
			return true;
		} else if (hitRect(localX, localY, centerX - accelX, buttonRadiusC,
				buttonRadiusA, buttonRadiusA)) {

			if (noteSlots[slotIdx].lane != 92) {
				noteSlots[slotIdx].lane = 92;
				if (!handleKey(noteSlots[slotIdx].lane)) {
					playNote(noteSlots[slotIdx].lane);
				}
				requestRender();
			}
			return true;
		} else if (hitRect(localX, localY, centerX - buttonOffsetA,
				buttonOffsetF, buttonRadiusF2, buttonRadiusF2)) {

			if (noteSlots[slotIdx].lane != 87) {
				noteSlots[slotIdx].lane = 87;
				if (!handleKey(noteSlots[slotIdx].lane)) {
					playNote(noteSlots[slotIdx].lane);
				}
				requestRender();
			}
			return true;
		}

		return false;
	}

    static final int STATE_IDLE = 0;
    static final int STATE_RECORDING = 3;
    static final int STATE_PLAYBACK = 5;
    static final int VIEW_FALLING_NOTES = 1;
    static final int VIEW_NOTE_ROLL = 2;
    static final int PLAY_MODE_FREE = 0;
    static final int PLAY_MODE_LISTEN = 1;
    static final int PLAY_MODE_GUIDED = 2;
    static final int PLAY_MODE_PRACTICE = 3;



    /**
     * Chord-mode press: the white key under x becomes this pointer's chordNote. With no pattern
     * chosen, the three chord notes play once. With a pattern, the key toggles activeKey, the root
     * the ticker plays the pattern on, and any loaded song is stopped.
     */
    boolean pressedKeyChords(float top, float height, float x, float y, int firstKey, int pointer) {
        QLog.debug(LOG_TAG, "PressedKeyChords");
        // Only presses inside this keyboard's band are handled.
        if (y >= top && y < top + height) {
            // Only white keys are tested, so every column selects its white key as the root, even
            // where a black key is drawn.
            int key = (int) (x / (1280.0f / columnCount)) + firstKey;
            if (key >= 0 && key < SongCatalog.whiteKeySemitones.length) {
                // chordNote is a semitone, not a white key index.
                noteSlots[pointer].chordNote = SongCatalog.whiteKeySemitones[key];
                int chord = patternIndex;
                // chord is the chosen pattern row.
                if (chord != -1) {
                    // activeKey == -1 means no note is remembered yet. The search then starts
                    // from the last entry of the active chord sequence.
                    if (activeKey == -1) {
                        // Setting patternTime to the loop length makes findNextNote pick the last
                        // step, so the ticker's next step wraps and starts from the top of the
                        // pattern.
                        patternTime = chordPatterns[chord][chordPatterns[chord].length - 1];
                        findNextNote();
                    }
                    // Pressing the same root again clears it and stops the pattern.
                    if (activeKey != noteSlots[pointer].chordNote) {
                        activeKey = noteSlots[pointer].chordNote;
                    } else {
                        activeKey = -1;
                    }
                    // A loaded song is stopped and its key states cleared.
                    if (hasSong) {
                        hasSong = false;
                        setMode(0);
                        spawnStar();
                        clearPlayed();
                    }
                } else {
                    // play the three notes of the chord built on the pressed degree
                    for (int noteIndex = 0; noteIndex < 3; noteIndex++) {
                        int root = noteSlots[pointer].chordNote;
                        int degree = key % 7;
                        // Same note formula as the ticker's pattern player, without the octave
                        // shift.
                        int note = root + chordTable[degree][degreeVoicing[degree]][noteIndex];
                        while (note < 0) {
                            note += 12;
                        }
                        while (note > 83) {
                            note -= 12;
                        }
                        playNote(note);
                    }
                }
                requestRender();
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same grid as pressedKeyboardButton: rows split at y 458, 522, 586 and 650, with
     * 100-wide cells at fixed x. It sets highlightedKey on press. Any touch inside the keyboard
     * area returns true, even between keys, so it does not reach the stage.
     */
    boolean highlightKeyboardKey(float x, float y) {
        // A closed keyboard or a touch outside y 400..720 is left to the stage.
        if (!keyboardShown || y < 400.0f || y >= 720.0f) {
            return false;
        }
        // Top row: codes 0..9, the digits of CHARSET_UPPER.
        if (y < 458.0f) {
            if (x >= 140.0f && x < 240.0f) {
                highlightedKey = 0;
                requestRender();
                return true;
            }
            if (x >= 240.0f && x < 340.0f) {
                highlightedKey = 1;
                requestRender();
                return true;
            }
            if (x >= 340.0f && x < 440.0f) {
                highlightedKey = 2;
                requestRender();
                return true;
            }
            if (x >= 440.0f && x < 540.0f) {
                highlightedKey = 3;
                requestRender();
                return true;
            }
            if (x >= 540.0f && x < 640.0f) {
                highlightedKey = 4;
                requestRender();
                return true;
            }
            if (x >= 640.0f && x < 740.0f) {
                highlightedKey = 5;
                requestRender();
                return true;
            }
            if (x >= 740.0f && x < 840.0f) {
                highlightedKey = 6;
                requestRender();
                return true;
            }
            if (x >= 840.0f && x < 940.0f) {
                highlightedKey = 7;
                requestRender();
                return true;
            }
            if (x >= 940.0f && x < 1040.0f) {
                highlightedKey = 8;
                requestRender();
                return true;
            }
            if (x >= 1040.0f && x < 1140.0f) {
                highlightedKey = 9;
                requestRender();
                return true;
            }
        } else if (y < 522.0f) {
            if (x >= 140.0f && x < 240.0f) {
                highlightedKey = 10;
                requestRender();
                return true;
            }
            if (x >= 240.0f && x < 340.0f) {
                highlightedKey = 11;
                requestRender();
                return true;
            }
            if (x >= 340.0f && x < 440.0f) {
                highlightedKey = 12;
                requestRender();
                return true;
            }
            if (x >= 440.0f && x < 540.0f) {
                highlightedKey = 13;
                requestRender();
                return true;
            }
            if (x >= 540.0f && x < 640.0f) {
                highlightedKey = 14;
                requestRender();
                return true;
            }
            if (x >= 640.0f && x < 740.0f) {
                highlightedKey = 15;
                requestRender();
                return true;
            }
            if (x >= 740.0f && x < 840.0f) {
                highlightedKey = 16;
                requestRender();
                return true;
            }
            if (x >= 840.0f && x < 940.0f) {
                highlightedKey = 17;
                requestRender();
                return true;
            }
            if (x >= 940.0f && x < 1040.0f) {
                highlightedKey = 18;
                requestRender();
                return true;
            }
            if (x >= 1040.0f && x < 1140.0f) {
                highlightedKey = 19;
                requestRender();
                return true;
            }
        } else if (y < 586.0f) {
            if (x >= 190.0f && x < 290.0f) {
                highlightedKey = 20;
                requestRender();
                return true;
            }
            if (x >= 290.0f && x < 390.0f) {
                highlightedKey = 21;
                requestRender();
                return true;
            }
            if (x >= 390.0f && x < 490.0f) {
                highlightedKey = 22;
                requestRender();
                return true;
            }
            if (x >= 490.0f && x < 590.0f) {
                highlightedKey = 23;
                requestRender();
                return true;
            }
            if (x >= 590.0f && x < 690.0f) {
                highlightedKey = 24;
                requestRender();
                return true;
            }
            if (x >= 690.0f && x < 790.0f) {
                highlightedKey = 25;
                requestRender();
                return true;
            }
            if (x >= 790.0f && x < 890.0f) {
                highlightedKey = 26;
                requestRender();
                return true;
            }
            if (x >= 890.0f && x < 990.0f) {
                highlightedKey = 27;
                requestRender();
                return true;
            }
            if (x >= 990.0f && x < 1090.0f) {
                highlightedKey = 28;
                requestRender();
                return true;
            }
        } else if (y < 650.0f) {
            // Fourth row: shift (39), codes 29..35 and erase (40), with shift and erase 150 wide.
            if (x >= 140.0f && x < 290.0f) {
                highlightedKey = 39;
                requestRender();
                return true;
            }
            if (x >= 290.0f && x < 390.0f) {
                highlightedKey = 29;
                requestRender();
                return true;
            }
            if (x >= 390.0f && x < 490.0f) {
                highlightedKey = 30;
                requestRender();
                return true;
            }
            if (x >= 490.0f && x < 590.0f) {
                highlightedKey = 31;
                requestRender();
                return true;
            }
            if (x >= 590.0f && x < 690.0f) {
                highlightedKey = 32;
                requestRender();
                return true;
            }
            if (x >= 690.0f && x < 790.0f) {
                highlightedKey = 33;
                requestRender();
                return true;
            }
            if (x >= 790.0f && x < 890.0f) {
                highlightedKey = 34;
                requestRender();
                return true;
            }
            if (x >= 890.0f && x < 990.0f) {
                highlightedKey = 35;
                requestRender();
                return true;
            }
            if (x >= 990.0f && x < 1140.0f) {
                highlightedKey = 40;
                requestRender();
                return true;
            }
        } else {
            // Bottom row: comma (37), space (36, 500 wide), period (38) and close (41).
            if (x >= 290.0f && x < 390.0f) {
                highlightedKey = 37;
                requestRender();
                return true;
            }
            if (x >= 390.0f && x < 890.0f) {
                highlightedKey = 36;
                requestRender();
                return true;
            }
            if (x >= 890.0f && x < 990.0f) {
                highlightedKey = 38;
                requestRender();
                return true;
            }
            // The close key sets the highlight but falls through to the same true result.
            if (x >= 990.0f && x < 1140.0f) {
                highlightedKey = 41;
                requestRender();
            }
        }

        return true;
    }

    /**
     * True when the press began on the pattern button row, 85 high and x 51..1026. It only claims
     * the drag, and the pattern changes on release.
     */
    boolean pressedMovedChordsMelodyButton(float top, int pointer) {
        QLog.debug(LOG_TAG, "PressedMovedChordsMelodyButton");
        return noteSlots[pointer].startY >= top && noteSlots[pointer].startY < top + 85.0f
                && noteSlots[pointer].startX >= 51.0f && noteSlots[pointer].startX < 1026.0f;
    }

    /**
     * Maps a touch in a keyboard band to a key and sounds it if it differs from what this pointer
     * already sounds, stopping the old note first. The upper 458/720 of the band tests black keys
     * first, each with a one-column-wide hit zone centred on the boundary between white keys.
     * Where no black key is, the white key below wins. On the four-lane screen it maps x to one of
     * four lanes instead.
     */
    boolean pressedMovedKey(float top, float height, float x, float y, int firstKey, int pointer) {
        QLog.debug(LOG_TAG, "PressedMovedKey");
        // gameState 2 is the four-lane screen, handled in the else branch.
        if (gameState != 2) {
            if (y >= top && y < top + height) {
                // Column width for the current zoom.
                float keyWidth = 1280.0f / columnCount;
                // upper part of the keyboard holds the black keys
                if (y < top + height * 458.0f / 720.0f) {
                    // Adding half a column moves the boundary to the middle of the hit zone. With
                    // 14 columns (about 91.4), x 80 gives (45.7 + 80) / 91.4 = 1, so with firstKey
                    // 17 the black key index is 17, on the boundary after column 0.
                    int blackKey = (int) ((keyWidth / 2.0f + x) / keyWidth) + firstKey - 1;
                    // Columns whose boundary has no black key fall through to the white key test.
                    if (blackKey >= 0 && blackKey < SongCatalog.sharpSemitones.length && SongCatalog.sharpSemitones[blackKey] != -1) {
                        // A pointer already on this black key does nothing.
                        if (noteSlots[pointer].lane != SongCatalog.sharpSemitones[blackKey]) {
                            stopPlayAudio(noteSlots[pointer].lane, transpose, audioChannel);
                            noteSlots[pointer].lane = SongCatalog.sharpSemitones[blackKey];
                            // In a learn mode handleKey takes a marked key first; playNote runs only
                            // when it does not.
                            if (!handleKey(noteSlots[pointer].lane)) {
                                playNote(noteSlots[pointer].lane);
                            }
                            requestRender();
                            return true;
                        }
                        // A black key that this pointer already sounds returns false without
                        // trying the white key.
                        return false;
                    }
                }
                // The white key is the column under x.
                int whiteKey = firstKey + (int) (x / keyWidth);
                if (whiteKey >= 0 && whiteKey < SongCatalog.whiteKeySemitones.length && noteSlots[pointer].lane != SongCatalog.whiteKeySemitones[whiteKey]) {
                    stopPlayAudio(noteSlots[pointer].lane, transpose, audioChannel);
                    noteSlots[pointer].lane = SongCatalog.whiteKeySemitones[whiteKey];
                    if (!handleKey(noteSlots[pointer].lane)) {
                        playNote(noteSlots[pointer].lane);
                    }
                    requestRender();
                    return true;
                }
            }
        } else if (y >= 400.0f && y < 720.0f && x >= 112.0f && x < 1168.0f) {
            // Four lanes, 264 wide from x 112.
            int lane = (int) ((x - 112.0f) / 264.0f);
            if (lane >= 0 && lane < 4) {
                // The touch plays the next upcoming note whose pair index modulo 4 equals the
                // touched lane, as drawTrail places it. The search runs through the rest of the
                // song if needed.
                int song = selectedSong;
                int step = songCursor;
                // look ahead for the next song note that falls into the touched lane
                while (step < getSongNoteCount(song) / 2 - 1) {
                    // time is the value the chord's notes share, used to find the end of the
                    // chord.
                    int time = getSongValue(song, (step + 1) * 2 + 1);
                    do {
                        step++;
                        int note = getSongValue(song, step * 2);
                        // lane is assigned without stopping the old lane's note, since lane mode
                        // never switches keys during a drag.
                        if (note >= 0 && note <= 92 && step % 4 == lane) {
                            noteSlots[pointer].lane = note;
                            if (!handleKey(noteSlots[pointer].lane)) {
                                playNote(noteSlots[pointer].lane);
                            }
                            requestRender();
                            return true;
                        }
                    } while (step < getSongNoteCount(song) / 2 - 1 && time == getSongValue(song, (step + 1) * 2 + 1));
                }
            }
        }
        return false;
    }

    /**
     * Mirror of pressedMovedKey for the flipped keyboard. x is measured from the right edge, and
     * black keys occupy the lower part of the band, where drawKeyLabelsFlipped draws them. There
     * is no lane mode here.
     */
    boolean pressedMovedKeyReverse(float top, float height, float x, float y, int firstKey, int pointer) {
        QLog.debug(LOG_TAG, "PressedMovedKeyReverse");
        // The same column arithmetic as pressedMovedKey, applied to the mirrored x.
        float mirroredX = 1280.0f - x;
        if (y >= top) {
            float bottom = top + height;
            if (y < bottom) {
                float keyWidth = 1280.0f / columnCount;
                // The black keys are in the bottom 458/720 of the band.
                if (y >= bottom - height * 458.0f / 720.0f) {
                    int blackKey = (int) ((keyWidth / 2.0f + mirroredX) / keyWidth) + firstKey - 1;
                    if (blackKey >= 0 && blackKey < SongCatalog.sharpSemitones.length && SongCatalog.sharpSemitones[blackKey] != -1) {
                        if (noteSlots[pointer].lane != SongCatalog.sharpSemitones[blackKey]) {
                            stopPlayAudio(noteSlots[pointer].lane, transpose, audioChannel);
                            noteSlots[pointer].lane = SongCatalog.sharpSemitones[blackKey];
                            if (!handleKey(noteSlots[pointer].lane)) {
                                playNote(noteSlots[pointer].lane);
                            }
                            requestRender();
                            return true;
                        }
                        return false;
                    }
                }
                // The white key is the mirrored column.
                int whiteKey = firstKey + (int) (mirroredX / keyWidth);
                if (whiteKey >= 0 && whiteKey < SongCatalog.whiteKeySemitones.length && noteSlots[pointer].lane != SongCatalog.whiteKeySemitones[whiteKey]) {
                    stopPlayAudio(noteSlots[pointer].lane, transpose, audioChannel);
                    noteSlots[pointer].lane = SongCatalog.whiteKeySemitones[whiteKey];
                    if (!handleKey(noteSlots[pointer].lane)) {
                        playNote(noteSlots[pointer].lane);
                    }
                    requestRender();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Claims a drag that began on the 75-wide, 85-high metronome cell at the left edge. The toggle
     * happens on release in pressedMetronome.
     */
    boolean pressedMovedMetronome(float top, int pointer) {
        QLog.debug(LOG_TAG, "PressedMovedMetronome");
        return noteSlots[pointer].startY >= top && noteSlots[pointer].startY < top + 85.0f
                && noteSlots[pointer].startX >= 0.0f && noteSlots[pointer].startX < 75.0f;
    }

    /**
     * Range strip drag. It uses the current x, so dragging scrolls the view continuously.
     */
    boolean pressedMovedScroll(boolean leftScroll, float top, float x, int pointer) {
        QLog.debug(LOG_TAG, "PressedMovedScroll");
        if (noteSlots[pointer].startY >= top && noteSlots[pointer].startY < top + 75.0f
                && noteSlots[pointer].startX >= 91.0f && noteSlots[pointer].startX < 1189.0f) {
            // The whole strip 91..1189 is consumed, but only 248..1032 moves the offset.
            // leftScroll picks lowerFirstKey, otherwise upperFirstKey. A redraw happens only on change.
            if (noteSlots[pointer].startX >= 248.0f && noteSlots[pointer].startX < 1032.0f) {
                int offset = xToIndex(x);
                if (leftScroll) {
                    if (lowerFirstKey != offset) {
                        lowerFirstKey = offset;
                        requestRender();
                    }
                } else if (upperFirstKey != offset) {
                    upperFirstKey = offset;
                    requestRender();
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Range strip drag for the flipped upper keyboard in view 4.
     */
    boolean pressedMovedScrollReverse(float top, float x, int pointer) {
        QLog.debug(LOG_TAG, "PressedMovedScrollReverse");
        if (noteSlots[pointer].startY >= top && noteSlots[pointer].startY < top + 75.0f
                && noteSlots[pointer].startX >= 91.0f && noteSlots[pointer].startX < 1189.0f) {
            // Presses on the arrow parts of the strip are claimed but do not scroll.
            if (noteSlots[pointer].startX >= 248.0f && noteSlots[pointer].startX < 1032.0f) {
                // The mirrored strip always updates upperFirstKey, using x measured from the right
                // edge.
                int offset = xToIndex(1280.0f - x);
                if (upperFirstKey != offset) {
                    upperFirstKey = offset;
                    requestRender();
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Claims a drag that began on the show/hide cell at the right edge. The toggle happens on
     * release.
     */
    boolean pressedMovedShowHideControl(float top, int pointer) {
        QLog.debug(LOG_TAG, "PressedMovedShowHideControl");
        return noteSlots[pointer].startY >= top && noteSlots[pointer].startY < top + 85.0f
                && noteSlots[pointer].startX >= 1205.0f && noteSlots[pointer].startX < 1280.0f;
    }

    /**
     * A drag on the stop button is claimed but does nothing. handleStopRecordingTouch saves on
     * release.
     */
    boolean pressedMovedStopRecordingButton(float top, int pointer) {
        QLog.debug(LOG_TAG, "PressedMovedStopRecordingButton");
        // Only active while recordingOn, and the top 10 px of the band are excluded.
        return recordingOn && noteSlots[pointer].startY >= 10.0f + top && noteSlots[pointer].startY < top + 85.0f
                && noteSlots[pointer].startX >= 1150.0f && noteSlots[pointer].startX < 1280.0f;
    }

    /**
     * Claims a drag that began on the top bar. Over the progress bar with a song loaded it scrubs:
     * x 518..1066 maps linearly to 0..end time, clamped. For an end time of 20000, x 792 gives 274
     * × 20000 / 548 = 10000.
     */
    boolean pressedMovedTop(float top, float x, int pointer) {
        QLog.debug(LOG_TAG, "PressedMovedTop");
        if (noteSlots[pointer].startY >= top && noteSlots[pointer].startY < top + 75.0f) {
            int song = selectedSong;
            // The start must be on the bar, but the current x can run past it and is clamped.
            if (hasSong && noteSlots[pointer].startX >= 518.0f && noteSlots[pointer].startX < 1000.0f) {
                int duration = getSongValue(song, getSongNoteCount(song) - 1);
                if (duration != 0) {
                    // The cast applies to x - 518 before the multiply, so the product is integer
                    // arithmetic.
                    int position = (int) (x - 518.0f) * duration / 548;
                    if (position < 0) {
                        position = 0;
                    }
                    playTime = position <= duration ? position : duration;
                    // findIndexAtTime puts songCursor on the chord just before the new position.
                    findIndexAtTime();
                    // Learn modes drop their marks so the ticker marks the chord at the new
                    // position.
                    if (gameState != 0) {
                        keysMarked = false;
                        scrollHeld = false;
                        clearPlayed();
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Adds a falling marker for a note played in free play.
     */
    void recordKeyEvent(int note) {
        // Songs draw their own notes from the song data, so markers are made only in free play in
        // view 1.
        if (hasSong || viewMode != 1) {
            return;
        }
        // The note is the raw pitch, which drawNoteEvents compares with the key tables.
        noteEvents[noteEventEnd].note = note;
        noteEvents[noteEventEnd].y = 360.0f;
        // Ring of 32 entries. When the head catches up with the tail, the tail advances and the
        // oldest entry is overwritten. noteEvents must hold at least 32 entries.
        noteEventEnd = (noteEventEnd + 1) % 32;
        if (noteEventEnd == noteEventStart) {
            noteEventStart = (noteEventStart + 1) % 32;
        }
    }

    /**
     * Adds a staff note for a note played in free play in view 2.
     */
    void recordRollNote(int tone) {
        if (hasSong || viewMode != 2) {
            return;
        }
        // previous is the newest entry, or -1 when the ring is empty.
        int previous = -1;
        if (eventEnd != eventStart) {
            // Wrapping from 0 goes to 31.
            previous = eventEnd > 0 ? eventEnd - 1 : 31;
        }
        // The tone is stored first, then its column and stem.
        rollNotes[eventEnd].tone = tone;
        // A new roll note starts at x 1130. If the previous entry is still at x 1120 or beyond,
        // the new note shares its x and its stem direction so both stack in one column.
        if (previous == -1 || rollNotes[previous].x < 1120.0f) {
            // Pitches from 48 up get a down stem, and lower ones an up stem.
            if (tone >= 48) {
                rollNotes[eventEnd].stemUp = false;
            } else {
                rollNotes[eventEnd].stemUp = true;
            }
            rollNotes[eventEnd].x = 1130.0f;
        } else {
            // Joining a column keeps its stem direction, so the stem drawn in drawStaffNotes fits
            // every note in it.
            rollNotes[eventEnd].stemUp = rollNotes[previous].stemUp;
            rollNotes[eventEnd].x = rollNotes[previous].x;
        }
        // tone indexes noteLineY directly, so it must be within that table's length.
        rollNotes[eventEnd].y = noteLineY[tone];
        // Same 32-entry ring rule as recordKeyEvent. rollNotes must hold at least 32 entries.
        eventEnd = (eventEnd + 1) % 32;
        if (eventEnd == eventStart) {
            eventStart = (eventStart + 1) % 32;
        }
    }

    /**
     * Release handler for the 13 pattern buttons drawn by drawWhiteKeys.
     */
    boolean pressedChordsMelodyButton(float top, float x, float y) {
        // The same band as pressedMovedChordsMelodyButton, so a press claimed there is acted on
        // here.
        if (y >= top && y < top + 85.0f && x >= 51.0f && x < 1026.0f) {
            int row = 0;
            // Buttons are 75 px wide from x 51. Button 0 gives patternIndex -1, which turns the
            // pattern off and forgets activeKey. x = 201 gives button 2 and patternIndex 1.
            int index = ((int) x - 51) / 75;
            if (index >= 0) {
                row = index;
            }
            // Index 13 cannot occur within x < 1026, and the clamp to 12 keeps patternIndex within
            // -1..11, the twelve chordPatterns rows.
            patternIndex = (row > 12 ? 12 : row) - 1;
            // Button 0 turns patterns off and forgets the root.
            if (patternIndex == -1) {
                activeKey = -1;
            } else {
                // Choosing a pattern aligns patternStep with the current patternTime.
                findNextNote();
            }
            requestRender();
            return true;
        }
        return false;
    }

    /**
     * Release handler for the text keyboard, using the cells of highlightKeyboardKey. The space
     * key does nothing while the input is empty. A tap outside the keyboard closes it. The tap is
     * consumed when it lies in the top band or side margins, and otherwise goes on to handleTouch.
     */
    boolean pressedKeyboardButton(float x, float y) {
        // With the keyboard closed, every tap passes through.
        if (keyboardShown) {
            // Inside the keyboard area every tap is consumed, including gaps between keys.
            if (y >= 400.0f && y < 720.0f) {
                // Key codes follow the positions in CHARSET_UPPER, except the control keys 39, 40
                // and 41.
                if (y < 458.0f) {
                    if (x >= 140.0f && x < 240.0f) {
                        onKeyPress(0);
                        return true;
                    }
                    if (x >= 240.0f && x < 340.0f) {
                        onKeyPress(1);
                        return true;
                    }
                    if (x >= 340.0f && x < 440.0f) {
                        onKeyPress(2);
                        return true;
                    }
                    if (x >= 440.0f && x < 540.0f) {
                        onKeyPress(3);
                        return true;
                    }
                    if (x >= 540.0f && x < 640.0f) {
                        onKeyPress(4);
                        return true;
                    }
                    if (x >= 640.0f && x < 740.0f) {
                        onKeyPress(5);
                        return true;
                    }
                    if (x >= 740.0f && x < 840.0f) {
                        onKeyPress(6);
                        return true;
                    }
                    if (x >= 840.0f && x < 940.0f) {
                        onKeyPress(7);
                        return true;
                    }
                    if (x >= 940.0f && x < 1040.0f) {
                        onKeyPress(8);
                        return true;
                    }
                    if (x >= 1040.0f && x < 1140.0f) {
                        onKeyPress(9);
                        return true;
                    }
                } else if (y < 522.0f) {
                    if (x >= 140.0f && x < 240.0f) {
                        onKeyPress(10);
                        return true;
                    }
                    if (x >= 240.0f && x < 340.0f) {
                        onKeyPress(11);
                        return true;
                    }
                    if (x >= 340.0f && x < 440.0f) {
                        onKeyPress(12);
                        return true;
                    }
                    if (x >= 440.0f && x < 540.0f) {
                        onKeyPress(13);
                        return true;
                    }
                    if (x >= 540.0f && x < 640.0f) {
                        onKeyPress(14);
                        return true;
                    }
                    if (x >= 640.0f && x < 740.0f) {
                        onKeyPress(15);
                        return true;
                    }
                    if (x >= 740.0f && x < 840.0f) {
                        onKeyPress(16);
                        return true;
                    }
                    if (x >= 840.0f && x < 940.0f) {
                        onKeyPress(17);
                        return true;
                    }
                    if (x >= 940.0f && x < 1040.0f) {
                        onKeyPress(18);
                        return true;
                    }
                    if (x >= 1040.0f && x < 1140.0f) {
                        onKeyPress(19);
                        return true;
                    }
                } else if (y < 586.0f) {
                    if (x >= 190.0f && x < 290.0f) {
                        onKeyPress(20);
                        return true;
                    }
                    if (x >= 290.0f && x < 390.0f) {
                        onKeyPress(21);
                        return true;
                    }
                    if (x >= 390.0f && x < 490.0f) {
                        onKeyPress(22);
                        return true;
                    }
                    if (x >= 490.0f && x < 590.0f) {
                        onKeyPress(23);
                        return true;
                    }
                    if (x >= 590.0f && x < 690.0f) {
                        onKeyPress(24);
                        return true;
                    }
                    if (x >= 690.0f && x < 790.0f) {
                        onKeyPress(25);
                        return true;
                    }
                    if (x >= 790.0f && x < 890.0f) {
                        onKeyPress(26);
                        return true;
                    }
                    if (x >= 890.0f && x < 990.0f) {
                        onKeyPress(27);
                        return true;
                    }
                    if (x >= 990.0f && x < 1090.0f) {
                        onKeyPress(28);
                        return true;
                    }
                } else if (y < 650.0f) {
                    if (x >= 140.0f && x < 290.0f) {
                        onKeyPress(39);
                        return true;
                    }
                    if (x >= 290.0f && x < 390.0f) {
                        onKeyPress(29);
                        return true;
                    }
                    if (x >= 390.0f && x < 490.0f) {
                        onKeyPress(30);
                        return true;
                    }
                    if (x >= 490.0f && x < 590.0f) {
                        onKeyPress(31);
                        return true;
                    }
                    if (x >= 590.0f && x < 690.0f) {
                        onKeyPress(32);
                        return true;
                    }
                    if (x >= 690.0f && x < 790.0f) {
                        onKeyPress(33);
                        return true;
                    }
                    if (x >= 790.0f && x < 890.0f) {
                        onKeyPress(34);
                        return true;
                    }
                    if (x >= 890.0f && x < 990.0f) {
                        onKeyPress(35);
                        return true;
                    }
                    if (x >= 990.0f && x < 1140.0f) {
                        onKeyPress(40);
                        return true;
                    }
                } else {
                    if (x >= 290.0f && x < 390.0f) {
                        onKeyPress(37);
                        return true;
                    }
                    // A leading space is not accepted.
                    if (x >= 390.0f && x < 890.0f) {
                        if (inputText.length() > 0) {
                            onKeyPress(36);
                        }
                        return true;
                    }
                    if (x >= 890.0f && x < 990.0f) {
                        onKeyPress(38);
                        return true;
                    }
                    if (x >= 990.0f && x < 1140.0f) {
                        onKeyPress(41);
                        return true;
                    }
                }
                // The tap was inside the keyboard but missed every key.
                requestRender();
                return true;
            }
            // a touch outside the on-screen keyboard closes it
            keyboardShown = false;
            onModeChanged();
            // Taps inside the list panel both close the keyboard and reach the list.
            if (y < 68.0f || x < 64.0f || x >= 1216.0f) {
                return true;
            }
        }
        return false;
    }

    /**
     * Release handler for the metronome cell. Turning it on sounds the first click at once and
     * ends any loaded song. Turning it off changes nothing else.
     */
    boolean pressedMetronome(float top, float x, float y) {
        if (y >= top && y < top + 85.0f && x >= 0.0f && x < 75.0f) {
            // Off: the ticker stops clicking.
            if (metronome == 1) {
                metronome = 0;
            } else {
                // The first click plays now, with the beat timer restarted from 0.
                metronomeLit = true;
                beatAccum = 0;
                metronome = 1;
                playNote(93);
                hasSong = false;
                setMode(0);
                spawnStar();
                clearPlayed();
            }
            requestRender();
            return true;
        }
        return false;
    }
	/**
	 * Values for metronome.
	 */
	static final int FLAG_OFF = 0;
	static final int FLAG_ON = 1;
	/**
	 * 0 off, 1 on. While it is 1 the ticker clicks every 768 tempo-scaled ms.
	 */
	int metronome = 0;
	/**
	 * Song list tab: 0 all songs, 1 search results, 2 nursery songs, 3 drum lessons, 4 recordings.
	 * Each tab keeps its own page number.
	 */
	int selectedCategory = 0;
	int drumLessonsPage = 0;
	int nurseryPage = 0;
	int tracksPage = 0;
	/**
	 * Vertical offset of the HUD in stage units: 0 when shown and -150 when hidden, or 360 and 210
	 * in view 4. The renderer, the touch layouts and the staff drawing all follow it.
	 */
	float hudY = 0.0F;

	// Touch handling for the dialogs shown over the keyboard, selected by gameStage
	boolean handleTouch(float x, float y) {
		// Release handler for the overlay chosen by gameStage. It returns false only when no
		// overlay is open. Most overlays consume every tap: taps inside their panel that hit
		// nothing just redraw, and taps outside close the overlay. The result screen closes only
		// through its button.
		if (gameStage != MODE_ONE) {
			if (gameStage != 2) {
				if (gameStage != 3) {
					if (gameStage != 4) {
						return false;
					} else {
						// Left button. It seeds the record with two times, 0 and 1500, sets
						// eventCount to 1 and sets recordingOn. handleStopRecordingTouch acts only
						// while recordingOn is true.
						if (y >= 390F && y < 470F) {
							if (x >= 360F && x < 630F) {
								eventTimes[0] = 0;
								eventTimes[1] = 1500;
								eventCount = 1;
								noteCounter = 0;
								lastRecordTime = -1;
								recordingOn = true;
								gameStage = 0;
								onModeChanged();
								requestRender();
								return true;
							}
							if (x >= 650F && x < 920F) {
								gameStage = 0;
								onModeChanged();
								requestRender();
								return true;
							}
						}
						// Taps inside the prompt panel that miss both buttons keep it open.
						if (y >= 230F && y < 490F && x >= 220F && x < 1060F) {
							requestRender();
							return true;
						}
						// Taps outside the prompt panel close it.
						gameStage = 0;
						onModeChanged();
						requestRender();
						return true;
					}
				} else {
					// Result screen: only the button closes it, and closing also ends the song.
					if (y >= 390F && y < 470F) {
						if (x >= 505F && x < 775F) {
							gameStage = MODE_IDLE;
							onModeChanged();
							titleDirty = true;
							hasSong = false;
							setMode(MODE_IDLE);
							clearPlayed();
							requestRender();
						}
					}
					return true;
				}
			} else {
				// The search field at the top toggles the text keyboard and switches to the search
				// tab.
				if (y >= 7F && y < 72F) {
					if (x >= 870F && x < 1216F) {
						// XOR with true flips the flag.
						keyboardShown ^= true;
						onModeChanged();
						if (selectedCategory != MODE_ONE) {
							selectedCategory = MODE_ONE;
							listDirty = true;
							requestRender();
						}
						return true;
					}
				}
				// Page arrows at the left and right of the list.
				if (y >= 100F && y < 500F) {
					// Previous page of the current list, wrapping to the last page
					if (x >= 64F && x < 170F) {
						// Going back from page 0 wraps to the last page.
						int prevPage;
						switch (selectedCategory) {
							case MODE_IDLE:
								if (songsPage > 0) {
									prevPage = songsPage - 1;
								} else {
									// The last page index is (length - 1) / 10, so 25 songs give
									// pages 0..2.
									int count = songTitles.length;
									// With an empty search, (0 - 1) / 10 is 0 in Java's truncating
									// division, so the page stays 0.
									prevPage = (count - 1) / 10;
								}
								songsPage = prevPage;
								break;
							case MODE_ONE:
								if (searchPage > 0) {
									prevPage = searchPage - 1;
								} else {
									prevPage = (songCount - 1) / 10;
								}
								searchPage = prevPage;
								break;
							case COLUMNS:
								if (nurseryPage > 0) {
									prevPage = nurseryPage - 1;
								} else {
									int count = SongCatalog.nurserySongs.length;
									prevPage = (count - 1) / 10;
								}
								nurseryPage = prevPage;
								break;
							case 3:
								if (drumLessonsPage > 0) {
									prevPage = drumLessonsPage - 1;
								} else {
									int count = SongCatalog.drumLessons.length;
									prevPage = (count - 1) / 10;
								}
								drumLessonsPage = prevPage;
								break;
							case 4:
								if (tracksPage > 0) {
									prevPage = tracksPage - 1;
								} else {
									int count = SongCatalog.trackNames.length;
									prevPage = (count - 1) / 10;
								}
								tracksPage = prevPage;
								break;
						}

						// The list bitmap is rebuilt on the next frame.
						listDirty = true;
						requestRender();
						return true;
					}
					// Next page of the current list, wrapping to the first page
					if (x >= 1110F && x < 1216F) {

						// The four lists other than category 1 page with songsPage, nurseryPage,
						// drumLessonsPage and tracksPage. Category 1, the search results, uses
						// searchPage and is bounded by songCount, not by an array length.
						int nextPage;
						// Going forward from the last page wraps to page 0.
						switch (selectedCategory) {
							case MODE_IDLE:
								if (songsPage < (songTitles.length - 1) / 10) {
									nextPage = songsPage + 1;
								} else {
									nextPage = 0;
								}
								songsPage = nextPage;
								break;
							case MODE_ONE:
								if (searchPage < (songCount - 1) / 10) {
									nextPage = searchPage + 1;
								} else {
									nextPage = 0;
								}
								searchPage = nextPage;
								break;
							case COLUMNS:
								if (nurseryPage < (SongCatalog.nurserySongs.length - 1) / 10) {
									nextPage = nurseryPage + 1;
								} else {
									nextPage = 0;
								}
								nurseryPage = nextPage;
								break;
							case 3:
								if (drumLessonsPage < (SongCatalog.drumLessons.length - 1) / 10) {
									nextPage = drumLessonsPage + 1;
								} else {
									nextPage = 0;
								}
								drumLessonsPage = nextPage;
								break;
							case 4:
								if (tracksPage < (SongCatalog.trackNames.length - 1) / 10) {
									nextPage = tracksPage + 1;
								} else {
									nextPage = 0;
								}
								tracksPage = nextPage;
								break;
						}

						listDirty = true;
						requestRender();
						return true;


					}
				}
				// Song rows, 44 high from y 73, matching the list bitmap drawn at 72 with text
				// every 44.
				if (y >= 73F && y < 513F) {
					if (x >= 170F && x < 1110F) {

						// Ten rows fit between 73 and 513.
						int row = ((int) y - 73) / 44;
						int selectedSong2;
						switch (selectedCategory) {
							case MODE_IDLE:
								int index = songsPage * 10 + row;
								if (index >= songTitles.length) {
									return true;
								}
								selectedSong2 = index;
								break;
							case MODE_ONE:
								int index1 = searchPage * 10 + row;
								if (index1 >= 0) {
									if (index1 < songCount) {
										selectedSong2 = findSongIndex(filteredSongs[index1]);
									} else {
										return true;
									}
								} else {
									return true;
								}
								break;
							case COLUMNS:
								int index11 = nurseryPage * 10 + row;
								if (index11 >= 0) {
									if (index11 < SongCatalog.nurserySongs.length) {
										String nameTrack = SongCatalog.nurserySongs[index11];
										selectedSong2 = findSongIndex(nameTrack);
									} else {
										return true;
									}
								} else {
									return true;
								}
								break;
							case 3:
								int index21 = drumLessonsPage * 10 + row;
								if (index21 >= 0) {
									if (index21 < SongCatalog.drumLessons.length) {
										String nameTrack = SongCatalog.drumLessons[index21];
										selectedSong2 = findSongIndex(nameTrack);
									} else {
										return true;
									}
								} else {
									return true;
								}
								break;
							case 4:
								int index2 = tracksPage * 10 + row;
								if (index2 >= 0 && index2 < SongCatalog.trackNames.length) {
									selectedSong2 = index2 + SongCatalog.songTitles.length;
								} else {
									return true;
								}
								break;
							default:
								selectedSong2 = -1;
								break;
						}
						// Recordings tab: the cell at x 790..853 opens the record prompt for the
						// slot. An empty slot cannot be played.
						if (selectedCategory == 4) {
							int listenTrack = selectedSong2 - SongCatalog.songTitles.length;

							// The record prompt names the slot through eventCursor, and
							// promptDirty makes it redraw with the new name.
							if ((x >= 790F && x < 853F)) {
								eventCursor = listenTrack;
								promptDirty = true;
								recordingOn = false;
								gameStage = 4;
								onModeChanged();
								requestRender();
								return true;
							}
							// Empty slots consume the tap without doing anything.
							if (songData[listenTrack] == null || songData[listenTrack].length == 0) {
								return true;
							}
						}

						// selectedSong2 is -1 for an unknown title from findSongIndex, and then
						// nothing happens.
						if (selectedSong2 >= 0 && selectedSong2 < SongCatalog.songTitles.length + SongCatalog.trackNames.length) {
							// x below 990 plays the song in free play. From 990 to 1050 starts
							// learn mode 1, and beyond that learn mode 2, matching the icons drawn
							// at 1010 and 1056. Before free play, a title outside
							// SongCatalog.sampleTitles calls PayHelper.initPayment unless
							// PayHelper.isPaid() is true.
							if (x < 990F) {
								if (!isStarred(selectedSong2)) {
									if (!PayHelper.isPaid()) {
										PayHelper.initPayment(getContext());
										return true;
									}
								}
								setMode(MODE_IDLE);
								selectedSong = selectedSong2;
								titleDirty = true;
								playTime = 0;
								hasSong = true;
								metronome = 0;
								activeKey = -1;
								gameStage = MODE_IDLE;
								onModeChanged();
								requestRender();
								return true;
							}
							// The learn mode is set before selectedSong changes, and setMode does
							// not depend on the song.
							if (x < 1050F) {
								setMode(MODE_ONE);
							} else {
								setMode(COLUMNS);
							}
							// The same song-start fields as the free-play branch, plus cleared
							// marks.
							selectedSong = selectedSong2;
							keysMarked = false;
							scrollHeld = false;
							clearPlayed();
							titleDirty = true;
							playTime = 0;
							hasSong = true;
							metronome = 0;
							activeKey = -1;
							// Indices fall into three groups. Tracks keep instrument 8 if it is
							// already set. Songs below songTitles.length - drumLessons.length
							// reset to the chosen channel. The last drumLessons.length songs
							// always get instrument 8.
							if (selectedSong >= SongCatalog.songTitles.length) {
								// A recording keeps the drum stage if it is already selected, and
								// otherwise returns to the falling-note view.
								if (instrument != 8) {
									hudY = 0F;
									viewMode = MODE_ONE;
									instrument = audioChannel;
									chordMode = MODE_IDLE;
								}
							} else if (selectedSong < SongCatalog.songTitles.length - SongCatalog.drumLessons.length) {
								hudY = 0F;
								viewMode = MODE_ONE;
								instrument = audioChannel;
								chordMode = MODE_IDLE;
							} else {
								hudY = 0F;
								instrument = 8;
							}

							gameStage = MODE_IDLE;
							onModeChanged();
							requestRender();
							return true;
						}
					}
				}
				// Tab row at the bottom: four tabs from x 576 in steps of 150, and the recordings
				// tab at 104..404.
				if (y >= 518F && y < 579F) {
					if (x >= 576F && x < 726F) {
						if (selectedCategory != 0) {
							selectedCategory = 0;
							listDirty = true;
							requestRender();
						}
						return true;
					}
					if (x >= 726F && x < 876F) {
						if (selectedCategory != MODE_ONE) {
							selectedCategory = MODE_ONE;
							listDirty = true;
							requestRender();
						}
						return true;
					}
					if (x >= 876F && x < 1026F) {
						if (selectedCategory != COLUMNS) {
							selectedCategory = COLUMNS;
							listDirty = true;
							requestRender();
						}
						return true;
					}
					if (x >= 1026F && x < 1176F) {
						if (selectedCategory != 3) {
							selectedCategory = 3;
							listDirty = true;
							requestRender();
						}
						return true;
					}
					// The recordings tab consumes the tap whether or not it changed.
					if (x >= 104F && x < 404F) {
						if (selectedCategory != 4) {
							selectedCategory = 4;
							listDirty = true;
							requestRender();
							return true;
						}
						return true;
					}
				}
				// Taps inside the list panel that hit nothing keep the list open.
				if (y >= 7F && y < 518F) {
					if (x >= 64F && x < 1216F) {
						requestRender();
						return true;
					}
				}
				// Taps outside the panel close the list.
				gameStage = 0;
				onModeChanged();
				requestRender();
				return true;
			}
		} else {
			// Buttons 0..7 set audioChannel and instrument together. Button 8 sets only
			// instrument. audioChannel keeps the last real channel, so song selection can restore
			// instrument from it.
			if (y >= 83F && y < 147F) {
				// Instrument buttons 0..8 from left to right. Their widths match the highlight
				// boxes drawn in the renderer's settings panel.
				if (x >= 276F && x < 381F) {
					// View 4 puts the HUD at 360 for a melodic instrument and at 0 for drums, like
					// the view-4 button below.
					if (viewMode == 4) {
						// While viewMode is 4, hudY is 360 unless instrument is 8,
						// in which case it is 0. This rule is applied here and in the
						// viewMode-4 button.
						hudY = 360F;
					}
					// Buttons 0..7 set both fields, so audioChannel always holds the last melodic
					// bank.
					audioChannel = MODE_IDLE;
					instrument = MODE_IDLE;
					requestRender();
					return true;
				}
				if (x >= 381F && x < 481F) {
					if (viewMode == 4) {
						hudY = 360F;
					}
					audioChannel = MODE_ONE;
					instrument = MODE_ONE;
					requestRender();
					return true;
				}
				if (x >= 481F && x < 586F) {
					if (viewMode == 4) {
						hudY = 360F;
					}
					audioChannel = 2;
					instrument = 2;
					requestRender();
					return true;
				}
				if (x >= 586F && x < 690F) {
					if (viewMode == 4) {
						hudY = 360F;
					}
					audioChannel = 3;
					instrument = 3;
					requestRender();
					return true;
				}
				if (x >= 690F && x < 779F) {
					if (viewMode == 4) {
						hudY = 360F;
					}
					audioChannel = 4;
					instrument = 4;
					requestRender();
					return true;
				}
				if (x >= 779F && x < 894F) {
					if (viewMode == 4) {
						hudY = 360F;
					}
					audioChannel = 5;
					instrument = 5;
					requestRender();
					return true;
				}
				if (x >= 894F && x < 969F) {
					if (viewMode == 4) {
						hudY = 360F;
					}
					audioChannel = 6;
					instrument = 6;
					requestRender();
					return true;
				}
				if (x >= 969F && x < 1112F) {
					if (viewMode == 4) {
						hudY = 360F;
					}
					audioChannel = 7;
					instrument = 7;
					requestRender();
					return true;
				}
				// The drum button sets only instrument and leaves audioChannel unchanged.
				if (x >= 1112F && x < 1200F) {
					if (viewMode == 4) {
						hudY = 0F;
					}
					instrument = 8;
					requestRender();
					return true;
				}
			}
			// View buttons 0..4, matching the highlight boxes drawn at y 147. Every view but 4
			// resets hudY to 0.
			if (y >= 147F && y < 211F) {
				if (x >= 785F && x < 866F) {
					hudY = 0F;
					viewMode = MODE_IDLE;
					requestRender();
					return true;
				}
				if (x >= 866F && x < 935F) {
					hudY = 0F;
					viewMode = MODE_ONE;
					requestRender();
					return true;
				}
				if (x >= 935F && x < 1020F) {
					hudY = 0F;
					viewMode = 2;
					requestRender();
					return true;
				}
				if (x >= 1020F && x < 1097F) {
					hudY = 0F;
					viewMode = 3;
					requestRender();
					return true;
				}
				// View 4 starts the HUD at 360 unless drums are selected.
				if (x >= 1097F && x < 1200F) {
					if (instrument != 8) {
						hudY = 360F;
					}
					viewMode = 4;
					requestRender();
					return true;
				}
			}
			// Zoom buttons and label mode buttons.
			if (y >= 211F && y < 275F) {
				// Every second change of the column count also shifts both visible key ranges
				if (x >= 394F && x < 516F) {
					// columnCount stays within 10..49. Each first key is kept so that it plus
					// columnCount never exceeds 49.
					if (columnCount > 10) {
						// Columns can drop to 10 but no lower.
						--columnCount;
						// Every second change also moves both first keys one step right, keeping
						// the view centred.
						if (shiftNextResize) {
							if (lowerFirstKey < 49 - columnCount) {
								++lowerFirstKey;
							}
							if (upperFirstKey < 49 - columnCount) {
								++upperFirstKey;
							}
						}
						// The alternation continues across both directions.
						shiftNextResize = !shiftNextResize;
					}
					requestRender();
					return true;
				}
				if (x >= 516F && x < 638F) {
					// Columns can grow to 49, the whole keyboard.
					if (columnCount < 49) {
						++columnCount;
						if (shiftNextResize) {
							if (lowerFirstKey > 0) {
								--lowerFirstKey;
							}
							if (upperFirstKey > 0) {
								--upperFirstKey;
							}
						}
						// Every second step moves both first keys one step left.
						shiftNextResize = !shiftNextResize;
						// This re-clamps after the count grows. For example, with lowerFirstKey = 35
						// and columnCount 14 going to 15 on a non-shifting step, the sum is 50 and
						// lowerFirstKey drops to 34.
						if (lowerFirstKey + columnCount > 49) {
							--lowerFirstKey;
						}
						if (upperFirstKey + columnCount > 49) {
							--upperFirstKey;
						}
					}
					requestRender();
					return true;
				}
				// The three label modes passed to drawKeyLabels.
				if (x >= 918F && x < 980F) {
					labelMode = MODE_IDLE;
					requestRender();
					return true;
				}
				if (x >= 980F && x < 1064F) {
					labelMode = MODE_ONE;
					requestRender();
					return true;
				}
				if (x >= 1064F && x < 1200F) {
					labelMode = 2;
					requestRender();
					return true;
				}
			}
			// Chord mode off and on.
			if (y >= 275F && y < 339F) {
				if (x >= 501F && x < 564F) {
					chordMode = MODE_IDLE;
					requestRender();
					return true;
				}
				if (x >= 564F && x < 626F) {
					chordMode = MODE_ONE;
					requestRender();
					return true;
				}
			}
			// Seven voicing cells, 80 wide from x 627, one per degree. Each tap steps that degree
			// to its next voicing, wrapping.
			if (chordMode == MODE_ONE && y >= 275F && y < 339F && x >= 627F && x < 1187F) {
				// (1186 - 627) / 80 is 6, so the index never goes past the seventh cell.
				int index = ((int) x - 627) / 80;
				if (index >= 0 && index < 7) {
					// The modulus is the number of options for that degree: two, or three for the
					// last one.
					degreeVoicing[index] = (degreeVoicing[index] + 1) % instrumentBanks[index].length;
				}
				requestRender();
				return true;
			}
			// Metronome and sustain row.
			if (y >= 339F && y < 403F) {
				if (x >= 501F && x < 564F) {
					metronome = MODE_IDLE;
					requestRender();
					return true;
				}
				// Turning the metronome on also ends any song, as in pressedMetronome.
				if (x >= 564F && x < 626F) {
					metronomeLit = true;
					beatAccum = MODE_IDLE;
					metronome = MODE_ONE;
					playNote(93);
					hasSong = false;
					setMode(MODE_IDLE);
					spawnStar();
					clearPlayed();
					requestRender();
					return true;
				}
				// Sustain presets 0 and 1 go to the native side at once.
				if (x >= 1075F && x < 1138F) {
					sustainPreset = MODE_IDLE;
					applySustain();
					requestRender();
					return true;
				}
				if (x >= 1138F && x < 1200F) {
					sustainPreset = MODE_ONE;
					applySustain();
					requestRender();
					return true;
				}
			}
			// Tempo and transpose steppers.
			if (y >= 403F && y < 467F) {
				if (x >= 394F && x < 516F) {
					// tempo stays within 1..9.
					if (tempo > MODE_ONE) {
						--tempo;
					}
					requestRender();
					return true;
				}
				if (x >= 516F && x < 638F) {
					if (tempo < 9) {
						++tempo;
					}
					requestRender();
					return true;
				}
				// Transpose changes affect notes played from now on.
				if (x >= 972F && x < 1094F) {
					// transpose stays within -12..12.
					if (transpose > -12) {
						--transpose;
					}
					requestRender();
					return true;
				}
				if (x >= 1094F && x < 1216F) {
					if (transpose < 12) {
						++transpose;
					}
					requestRender();
					return true;
				}
			}
			// Three buttons at the bottom of the panel.
			if (y >= 481F && y < 561F) {
				// The cells on either side of the middle button consume the tap without acting.
				if (x >= 235F && x < 505F) {
					return true;
				}
				// The middle button opens a separate settings screen through AppCommonEntryProxy.
				if (x >= 505F && x < 775F) {
					try {
						AppCommonEntryProxy.toSetActivity(context);
					} catch (Exception e) {
						AppCommonEntryProxy.toSetActivity(context);
					}
					requestRender();
					return true;
				}
				if (x >= 775F && x < 1045F) {
					return true;
				}
			}
			// Taps inside the settings panel that hit nothing keep it open.
			if (y >= 7F && y < 577F) {
				if (x >= 64F && x < 1216F) {
					requestRender();
					return true;
				}
			}

			// Taps outside the panel close it.
			gameStage = MODE_IDLE;
			onModeChanged();
			requestRender();
			return true;
		}
	}

	/**
	 * One 75 px row starting at y = start. From left to right its cells apply -7, -1, +1 and +7
	 * to the chosen keyboard's first key.
	 */
	boolean handleKeyShiftTouch(boolean lower, float start, float x, float y) {
		// Only taps inside this row are handled.
		if (y >= start && y < start + 75F) {
			if (x >= 91F && x < 166F) {
				if (lower) {
					// subClamped stops at 0 and addClamped at 49 - columnCount, so the view never
					// runs past either end of the 49 white keys.
					lowerFirstKey = subClamped(lowerFirstKey, 7);
				} else {
					upperFirstKey = subClamped(upperFirstKey, 7);
				}
				requestRender();
				return true;
			}
			if (x >= 166F && x < 241F) {
				if (lower) {
					lowerFirstKey = subClamped(lowerFirstKey, 1);
				} else {
					upperFirstKey = subClamped(upperFirstKey, 1);
				}
				requestRender();
				return true;
			}
			if (x >= 1039F && x < 1114F) {
				if (lower) {
					lowerFirstKey = addClamped(lowerFirstKey, 1);
				} else {
					upperFirstKey = addClamped(upperFirstKey, 1);
				}
				requestRender();
				return true;
			}
			if (x >= 1114F && x < 1189F) {
				if (lower) {
					lowerFirstKey = addClamped(lowerFirstKey, 7);
				} else {
					upperFirstKey = addClamped(upperFirstKey, 7);
				}
				requestRender();
				return true;
			}
		}

		return false;
	}

	/**
	 * This is the mirror of handleKeyShiftTouch for upperFirstKey alone. Here the left cells add and
	 * the right cells subtract.
	 */
	boolean handleUpperKeyShiftTouch(float start, float x, float y) {
		if (y >= start && y < start + 75F) {
			if (x >= 91F && x < 166F) {
				upperFirstKey = addClamped(upperFirstKey, 7);
				requestRender();
				return true;
			}
			if (x >= 166F && x < 241F) {
				upperFirstKey = addClamped(upperFirstKey, 1);
				requestRender();
				return true;
			}
			if (x >= 1039F && x < 1114F) {
				upperFirstKey = subClamped(upperFirstKey, 1);
				requestRender();
				return true;
			}
			if (x >= 1114F && x < 1189F) {
				upperFirstKey = subClamped(upperFirstKey, 7);
				requestRender();
				return true;
			}
		}

		return false;
	}

	/**
	 * Only flips the flag. The ticker then slides hudY.
	 */
	boolean handleShowHideTouch(float start, float x, float y) {
		if (y >= start && y < start + 85F) {
			if (x >= 1205F && x < 1280F) {
				// The current layout's row tops change with this flag on the next touch.
				controlsShown = !controlsShown;
				requestRender();
				return true;
			}
		}

		return false;
	}

	/**
	 * The hit area starts 10 px below the row's top and is active only after the stage-4 left
	 * button set recordingOn.
	 */
	boolean handleStopRecordingTouch(float start, float x, float y) {
		// Saving ends recording and loads the take as the selected song.
		if (recordingOn) {
			if (y >= 10F + start && y < start + 85F) {
				if (x >= 1150F && x < 1280F) {
					// saveTrack writes the preference synchronously through commit.
					saveTrack();
					requestRender();
					return true;
				}
			}
		}

		return false;
	}

    /**
     * Native interface from native-lib. playNote sends pitches 0..83 with transpose and
     * audioChannel, and 84..93 with 0 and bank 8.
     */
    public native void loadAsset(AssetManager assetManager, String filename, int instrument);

    public native void playAudio(int pitch, int transpose, int bank);

    public native void stopPlayAudio(int pitch, int transpose, int bank);

    public native void stopAudio();

    public native void startAudio();

    /**
     * Polled every 500 ms by the ticker, which calls startAudio when the value stops changing.
     */
    public native int getOnAudioReadyCount();

    /**
     * applySustain calls this once for each bank from 0 to 7.
     */
    public native void setKeepVibrating(int bank, int level);

    static final int MODE_GUIDED = 1;
    static final int MODE_HOLD = 2;
    static final int MODE_LOCK = 3;
    static final int STATE_PAUSE = 4;
    static final int STATE_EXIT = 5;

    /**
     * Built-in songs are addressed by their index in SongCatalog.songTitles.
     */
    public native int getSongStar(int p);

    native public int getSongLength(int p);

    /**
     * Reads entry p2 of built-in song p1: pitch at even positions, time at odd ones.
     */
    native public int getSongData(int p1, int p2);

    // recorded events: interval, pitch, flag
    int[] eventTimes = new int[1000]; // pairs of event value and time


    /**
     * Release handler for the HUD row. It covers settings, purchase, instrument cycling (free play
     * only), the song list, the two learn-mode toggles, and the play/stop toggle at the right.
     * Each learn toggle turns its mode off if it is active. Otherwise it starts the mode and, if
     * no song is loaded, loads the selected one from the beginning.
     */
    boolean handleRelease(float top, float x, float y) {
        QLog.log(LOG_TAG, "ReleasedTop:var1:" + top + ":var2:" + x + ":var3:" + y);

        // Hit tests use a 75-high row starting at top, split into bands by x.
        if (y >= top && y < top + 75f) {

            // Settings overlay.
            if (x >= 433f && x < 508f) {
                gameStage = MODE_ONE;
                onModeChanged();

                requestRender();
                return true;
            }

            // Purchase button.
            if (x >= 350f && x < 433f) {
                PayHelper.initPayment(this.getContext());
                return true;
            }

            // 切换乐器
            if (!hasSong && x >= 508f && x < 1000f) {
                // Cycles through instruments 0..8. Leaving drums restores audioChannel from the
                // new melodic instrument.
                instrument = (instrument + 1) % 9;
                if (instrument != 8) {
                    audioChannel = instrument;
                    // With viewMode 4 the scroll position starts at 360 instead of 0.
                    if (viewMode != 4) {
                        hudY = 0f;
                    } else {
                        hudY = 360;
                    }
                } else {
                    // audioChannel goes back to 0 when the cycle reaches drums.
                    audioChannel = 0;
                    hudY = 0;
                }
                requestRender();
                return true;
            }

            // Song list overlay.
            if (x >= 1000f && x < 1076f) {
                gameStage = 2;
                onModeChanged();

                requestRender();
                return true;
            }

            // Learn mode 1 toggle.
            if (x >= 1076f && x < 1138f) {
                // Turning the mode off keeps the song playing in free play, with songCursor
                // resynced.
                if (gameState == MODE_GUIDED) {
                    setMode(MODE_NONE);
                    keysMarked = false;
                    scrollHeld = false;
                    clearPlayed();
                    findIndexAtTime();
                } else {
                    // setMode also restarts the alpha pulse.
                    setMode(MODE_GUIDED);
                    keysMarked = false;
                    scrollHeld = false;
                    clearPlayed();
                    // An already loaded song continues from its current playTime.
                    if (!hasSong) {
                        titleDirty = true;
                        playTime = 0;
                        hasSong = true;
                    }

                    metronome = 0;
                    activeKey = -1;

                    // Regular songs switch to the falling-note view with single notes. Drum
                    // lessons switch to the pads, and recordings keep the current view.
                    if (selectedSong < SongCatalog.songTitles.length) {
                        if (selectedSong < SongCatalog.songTitles.length - SongCatalog.drumLessons.length) {
                            viewMode = MODE_GUIDED;
                            instrument = audioChannel;
                            chordMode = 0;
                            hudY = 0;
                        } else {
                            //鼓谱
                            instrument = 8;
                            hudY = 0;
                        }
                    }

                }
                requestRender();
                return true;
            }

            // Learn mode 2 toggle, which works like mode 1.
            if (x >= 1138f && x < 1205f) {
                if (gameState == MODE_HOLD) {
                    setMode(MODE_NONE);
                    keysMarked = false;
                    scrollHeld = false;
                    clearPlayed();
                    findIndexAtTime();
                } else {
                    setMode(MODE_HOLD);
                    keysMarked = false;
                    scrollHeld = false;
                    clearPlayed();
                    if (!hasSong) {
                        playTime = 0;
                        titleDirty = true;
                        hasSong = true;
                    }
                    metronome = 0;
                    activeKey = -1;

                    if (selectedSong < SongCatalog.songTitles.length) {
                        if (selectedSong < SongCatalog.songTitles.length - SongCatalog.drumLessons.length) {
                            viewMode = MODE_GUIDED;
                            instrument = audioChannel;
                            chordMode = 0;
                            hudY = 0;
                        } else {
                            //鼓谱
                            instrument = 8;
                            hudY = 0;
                        }
                    }
                }

                requestRender();
                return true;
            }
            // Play/stop toggle. Stopping a song first calls spawnStar, then unloads it. Starting
            // plays the selected song from the beginning in free play.
            if (x >= 1205f && x < 1280f) {
                setMode(MODE_NONE);
                if (hasSong) {
                    spawnStar();
                    clearPlayed();
                } else {
                    titleDirty = true;
                }

                playTime = 0;
                // The same toggle both starts and stops.
                hasSong = !hasSong;
                metronome = 0;
                activeKey = -1;

                requestRender();
                return true;
            }
        }
        return false;
    }


    /**
     * Sends one sustain level per bank, taken from the row chosen by sustainPreset.
     */
    void applySustain() {
        // SUSTAIN_LEVELS is read in rows of 8, one per bank, chosen by sustainPreset; it must
        // hold at least sustainPreset * 8 + 8 entries.
        for (int j = 0; j < 8; ++j) {
            setKeepVibrating(j, SUSTAIN_LEVELS[sustainPreset * 8 + j]);
        }
    }

    void clearPlayed()//清空所有按键状态
    {
        Arrays.fill(keyStates, 0);
    }

    /**
     * Restarts the ticker after stopPlayback or release. The first tick then sees a negative delta
     * and is skipped, which resyncs elapsedMillis.
     */
    public void startCountdown() {
        CountDownTimer animationTimer = this.animationTimer;
        if (animationTimer != null) {
            animationTimer.start();
        }
    }

    /**
     * commit writes synchronously. The file name and private mode match what getPref reads.
     */
    void savePreference(String title, String value) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences(getContext().getPackageName(),
                        android.content.Context.MODE_PRIVATE).edit();
        editor.putString(title, value);
        // The commit result is not checked.
        editor.commit();
    }

    /**
     * Adds amount but keeps start + columnCount at or below 49. With columnCount 14, start 20 plus
     * 7 gives 27, while start 30 plus 7 stops at 35.
     */
    int addClamped(int start, int amount) {
        return start + columnCount < 49 - amount ? start + amount : 49 - columnCount;
    }

    int xToIndex(float x) {
        int idx = (int) ((x - 248f) / 16f - columnCount / 2);
        if (idx < 0) {
            idx = 0;
        }
        return idx > 49 - columnCount ? 49 - columnCount : idx;
    }

    void filterSongs() {
        // Case-insensitive substring match; an empty query keeps every song. filteredSongs must be
        // at least as long as songTitles.
        String query = inputText.toLowerCase();
        songCount = 0;
        for (int j = 0; j < songTitles.length; ++j) {
            if (songNamesLower[j].contains(query)) {
                filteredSongs[songCount] = songTitles[j];
                songCount++;
            }
        }
        searchPage = 0;
        listDirty = true;
        inputDirty = true;
    }




    void setMode(int i) {
        gameState = i;
        alpha = 1f;
        fadeIn = true;
    }

    void saveTrack() {
        hasSong = false;
        setMode(MODE_NONE);
        spawnStar();
        clearPlayed();
        recordingOn = false;
        { // move the next non-zero time into each empty time slot
            int j = 0;
            do {
                int target = 2 * j + 1;
                if (eventTimes[target] == 0) {
                    while (++j < eventCount) {
                        int source = 2 * j + 1;
                        if (eventTimes[source] != 0) {
                            eventTimes[target] = eventTimes[source];
                            eventTimes[source] = 0;
                            break;
                        }
                    }
                }
                ++j;
            } while (j < eventCount);
        }
        { // turn time deltas in absolute timing
            int j = 1;
            while (j < eventCount) {
                eventTimes[2 * j + 1] += eventTimes[2 * (j - 1) + 1];
                ++j;
            }
        }
        // Save track, define as song
        selectedSong = SongCatalog.songTitles.length + eventCursor;
        // Recorded tracks sit after the built-in titles, so the song index is songTitles.length
        // plus the track slot; songRatings and yellowStars are sized to hold both ranges.
        songData[eventCursor] = new int[eventCount * 2];
        for (int j = 0; j < eventCount * 2; ++j) {
            songData[eventCursor][j] = eventTimes[j];
        }
        songRatings[selectedSong] = getSongRating(selectedSong);
        yellowStars[selectedSong] = 0;


        String str = "";
        String recorded = "";
        for (int j = SongCatalog.songTitles.length; j < SongCatalog.songTitles.length + SongCatalog.trackNames.length; j++) {
            recorded += String.format("%d ", yellowStars[j]);
        }
        savePreference("YellowStarRecording", recorded);
        listDirty = true;

        for (int j = 0; j < eventCount * 2; ++j) {
            str += String.format("%d ", eventTimes[j]);
        }
        savePreference(String.format("Track%d", eventCursor), str); //Save track
    }

    void spawnStar() {
        // Stars are only awarded once playback has reached the song's last stored value, and only
        // if the hit count is at least 90% of the notes passed: notesPlayed 20 needs notesOnTime 18.
        if (notesPlayed > 0 && playTime >= getSongValue(selectedSong, getSongNoteCount(selectedSong) - 1)) {
            // 32 is the length of stars and sideStars (2 * 2 * 8), so this cap keeps the
            // index in range.
            if (notesOnTime >= notesPlayed * 9 / 10 && starCount < 32) {
                stars[starCount].x = random.nextInt(1280);
                stars[starCount].y = 75 + random.nextInt(210);
                stars[starCount].angle = random.nextInt(360);
                stars[starCount].fullScale = 0.5f + random.nextFloat();
                stars[starCount].scale = 0;
                sideStars[starCount].x = 50 + random.nextInt(320);
                sideStars[starCount].y = (100 + random.nextInt(520));
                if (sideStars[starCount].y * 21f + sideStars[starCount].x * 36f - 15120f >= 0) {
                    sideStars[starCount].x += 860f;
                    sideStars[starCount].y = 720f - sideStars[starCount].y;
                }
                sideStars[starCount].angle = random.nextInt(360);
                sideStars[starCount].fullScale = 0.5f + random.nextFloat();
                sideStars[starCount].scale = 0;
                starCount++;
            }
            notesOnTime = 0;
            notesPlayed = 0;
        }
        if (selectedSong >= 0 && selectedSong < SongCatalog.songTitles.length + SongCatalog.trackNames.length) {
            // yellowStars keeps the best count per song; it is only saved when it rises.
            if (yellowStars[selectedSong] < starCount) {
                yellowStars[selectedSong] = starCount;
                String str = "";
                if (selectedSong < SongCatalog.songTitles.length - SongCatalog.drumLessons.length)
                {
                    for (int j = 0; j < SongCatalog.songTitles.length - SongCatalog.drumLessons.length; j++) {
                        str += String.format("%d ", yellowStars[j]);
                    }
                    savePreference("YellowStar", str);
                } else if (selectedSong < SongCatalog.songTitles.length) {
                    for (int j = SongCatalog.songTitles.length - SongCatalog.drumLessons.length; j < SongCatalog.songTitles.length; j++) {
                        str += String.format("%d ", yellowStars[j]);
                    }
                    savePreference("YellowStarDrum", str);
                } else if (selectedSong < SongCatalog.songTitles.length + SongCatalog.trackNames.length) {
                    for (int j = SongCatalog.songTitles.length; j < SongCatalog.songTitles.length + SongCatalog.trackNames.length; j++) {
                        str += String.format("%d ", yellowStars[j]);
                    }
                    savePreference("YellowStarRecording", str);
                }
            }
        }
    }

    void findNextNote() {
        // Each chordPatterns row holds triples with the time third. The first triple at or after
        // patternTime is taken, then advanced to the last triple sharing that time. If none
        // qualifies, patternStep is left unchanged.
        for (int j = 0; j < chordPatterns[patternIndex].length / 3; ++j) {
            if (chordPatterns[patternIndex][3 * j + 2] >= patternTime) {
                int time = chordPatterns[patternIndex][3 * j + 2];
                while (j < chordPatterns[patternIndex].length / 3 - 1 && time == chordPatterns[patternIndex][3 * (j + 1) + 2]) {
                    ++j;
                }
                patternStep = j;
                break;
            }
        }
    }

    void findIndexAtTime() {
        // Same search over the song's value/time pairs: the last pair in the first group whose
        // time is at or after playTime.
        for (int j = 0; j < getSongNoteCount(selectedSong) / 2; ++j) {
            if (getSongValue(selectedSong, 2 * j + 1) >= playTime) {
                for (int time = getSongValue(selectedSong, 2 * j + 1); j < getSongNoteCount(selectedSong) / 2 - 1 && time == getSongValue(selectedSong, 2 * (j + 1) + 1); ++j) ;
                songCursor = j;
                break;
            }
        }
    }

    /**
     * Returns false when the back press was consumed here, true to let the caller handle it.
     * Earlier checks take priority: the on-screen keyboard, then a non-zero stage, then preview,
     * then metronome, then a selected chord key.
     */
    public boolean handleBack() {
        if (keyboardShown) {
            keyboardShown = false;
            requestRender();
            return false;
        } else {
            if (gameStage != 0) {
                if (gameStage == MODE_RECORD) {
                    titleDirty = true;
                    hasSong = false;
                    setMode(MODE_NONE);
                    clearPlayed();
                }
                gameStage = 0;
                onModeChanged();
                requestRender();
                return false;
            } else if (hasSong) { // exit preview mode
                hasSong = false;
                setMode(MODE_NONE);
                spawnStar();
                clearPlayed();
                requestRender();
                return false;
            } else if (metronome == 1) {
                metronome = 0;
                requestRender();
                return false;
            } else if (chordMode == 1 && patternIndex != -1 && activeKey != -1) {
                activeKey = -1;
                requestRender();
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        int pointerIndex = event.getActionIndex();
        int pointerId = event.getPointerId(pointerIndex);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                try {
                    handlePointerUp(pointerId, event.getX(pointerIndex) / scaleX, event.getY(pointerIndex) / scaleY);
                } catch (Exception e) {
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_DOWN:
                try {
                    startNoteSlot(pointerId, event.getX(pointerIndex) / scaleX, event.getY(pointerIndex) / scaleY);
                } catch (Exception e) {
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                try {
                    handlePointerUp(pointerId, event.getX(pointerIndex) / scaleX, event.getY(pointerIndex) / scaleY);
                } catch (Exception e) {
                }
                break;
            case MotionEvent.ACTION_MOVE:
                try {
                    int pointerCount = event.getPointerCount();
                    for (int j = 0; j < pointerCount; ++j) {
                        handlePointerMove(event.getPointerId(j), event.getX(j) / scaleX, event.getY(j) / scaleY);
                    }
                } catch (Exception e) {
                }
                break;
        }
        return true;
    }

    private boolean isStarred(int j) {
        try {
            String str = SongCatalog.songTitles[j];
            if (Arrays.asList(SongCatalog.sampleTitles).contains(str)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    native public void loadSong(AssetManager assetMgr, String str);

    public void refresh() {
        requestRender();
    }

    boolean hitRect(float x, float y, float left, float top, float width, float height) {
        return y >= top && y < top + height && x >= left && x < left + width;
    }

    int subClamped(int a, int b) {
        return a > b ? a - b : 0;
    }

    void onReset() {
    }

    void onModeChanged() {
    }


	static final int MODE_START = 1;


	class Placement {
		float x;
		float y;
		float width;
		float height;
		float alpha;
	}

	int[] laneOffsets = new int[10];

    //layout values
    int mStageHeight;
    int mContentHeight;
    int mYOffset;
    float mStageScaleY;
    float mStageScale;
    float mPianoOffsetX;
    float mPianoOffsetX2;
    float mPianoOffsetX3;   
    float mPianoOffsetY;    
    float mPianoOffsetY2;
    float mPianoOffsetY3;
    float mOffsetX;
    float mOffsetX2;
    float mOffsetY;
    float mOffsetY2;
    float mOffsetY3;        
    float mStopOffsetX;
    float mStopOffsetY;
    float mStopCircleRadius;
    float mLogoX;
    float mStopOffsetX2;
    float mStopOffsetY2;
    float mScaledRadiusX;
    float mScaledRadiusY;
    float mStageScaleX;    
    int mStageWidth;
    float mOffsetXCenter;

	/**
	 * Each frame draws back to front: first the play area chosen by gameState, instrument or
	 * viewMode, then the overlay chosen by gameStage, then the sliding panel. Moving a block
	 * changes what covers what.
	 */
	private final class StageRenderer implements Renderer {
		@Override
		public void onDrawFrame(GL10 gl) {
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);

			// gameState 2 takes precedence over the instrument and viewMode branches below
			// it.
			if (gameState == 2) {
				drawSprite(gl, screenBackground, 0, 0);

				drawTrail(gl);

				drawSpriteWidth(gl, buttonGlow, 244, 604, 240, 128);
				drawSpriteWidth(gl, buttonGlow, 508, 604, 240, 128);
				drawSpriteWidth(gl, buttonGlow, 772, 604, 240, 128);
				drawSpriteWidth(gl, buttonGlow, 1036, 604, 240, 128);

				drawSideStars(gl);

				if (hudY > -150)
					drawHud(gl, hudY);

				// The controls row follows hudY + 75 but stops at 0. Both branches give 0 at
				// -75, so it never jumps. For example, -50 gives 25.
				float controlsY = hudY < -75 ? 0 : hudY + 75;
				drawShowHideButton(gl, controlsShown, controlsY);

				if (recordingOn)
					drawRecordingButton(gl, controlsY + 75);
			} else if (instrument == 8) {
				drawDrumPads(gl);
				if (hudY > -150) {
					drawHud(gl, hudY);
					drawMetronomeButton(gl, hudY + 75);
				}
				float controlsY = hudY < -75 ? 0 : hudY + 75;
				drawShowHideButton(gl, controlsShown, controlsY);

				if (recordingOn)
					drawRecordingButton(gl, controlsY + 75);
			} else if (viewMode == MODE_IDLE) {
				boolean chordModeOn = chordMode == 1;
				if (chordModeOn) {
					drawKeyPairs(gl, columnCount, lowerFirstKey, 0, 720);
				} else
					drawKeyLabels(gl, columnCount, lowerFirstKey, labelMode, 0, 720);

				if (hudY > -150) {
					drawHud(gl, hudY);
					drawMetronomeButton(gl, hudY + 75);
					drawRangeStrip(gl, chordModeOn?1:0, columnCount, lowerFirstKey, hudY + 75);
				}

				if (chordMode == 1) {
					drawWhiteKeys(gl, hudY + 150);
				}

				float controlsY = hudY < -75 ? 0 : hudY + 75;
				drawShowHideButton(gl, controlsShown, controlsY);

				if (recordingOn)
					drawRecordingButton(gl, controlsY + 75);

			} else if (viewMode == MODE_ONE) {
				drawNoteBars(gl, columnCount, lowerFirstKey, 0, 360);

				drawScoreNotes(gl);
				drawNoteEvents(gl);

				boolean chordModeOn = chordMode == 1;
				if (chordModeOn) {
					drawKeyPairs(gl, columnCount, lowerFirstKey, 360, 360);
				} else
					drawKeyLabels(gl, columnCount, lowerFirstKey, labelMode, 360, 360);

				if (hudY > -150) {
					drawHud(gl, hudY);
					if (hudY >= -75) {
						drawRangeStrip(gl, chordModeOn?1:0, columnCount, lowerFirstKey, hudY + 360);
						drawMetronomeButton(gl, hudY + 360);
						// This fills the band between 360 + hudY and 360 that opens while
						// the lower half scrolls. For example, -40 covers y 320 to 360.
						if (hudY != 0)
							drawSpriteSized(gl, keyFrames[0], 0, 360 + hudY,
									1280, -hudY);
					}
				}

				float controlsY = hudY < -75 ? 0 : hudY + 75;
				drawShowHideButton(gl, controlsShown, controlsY);

				if (chordMode == 1) {
					drawWhiteKeys(gl, controlsY + 360);
				}

				if (recordingOn)
					drawRecordingButton(gl, controlsY + 75);

			} else if (viewMode == MODE_RECORD) {
				boolean chordModeOn = chordMode == 1;
				if (chordModeOn) {
					drawKeyPairs(gl, columnCount, lowerFirstKey, 360, 360);
				} else
					drawKeyLabels(gl, columnCount, lowerFirstKey, labelMode, 360, 360);

				if (hudY > -75) {
					drawRangeStrip(gl, chordModeOn?1:0, columnCount, lowerFirstKey, hudY + 360);
				}
				drawKeyLabels(gl, columnCount, upperFirstKey, labelMode, 0, 360);

				if (hudY > -150) {
					drawHud(gl, hudY);
					drawRangeStrip(gl, 0, columnCount, upperFirstKey, hudY + 75);
					drawMetronomeButton(gl, hudY + 75);
				}

				float controlsY = hudY < -75 ? 0 : hudY + 75;
				drawShowHideButton(gl, controlsShown, controlsY);

				if (chordMode == 1) {
					drawWhiteKeys(gl, controlsY + 360);
				}

				if (recordingOn)
					drawRecordingButton(gl, controlsY + 75);

			} else if (viewMode == 2) {
				drawStaffBackground(gl);
				drawSongScore(gl);
				drawStaffNotes(gl);

				boolean chordModeOn = chordMode == 1;
				if (chordModeOn) {
					drawKeyPairs(gl, columnCount, lowerFirstKey, 360, 360);
				} else
					drawKeyLabels(gl, columnCount, lowerFirstKey, labelMode, 360, 360);

				if (hudY > -150) {
					drawHud(gl, hudY);
					if (hudY >= -75) {
						drawRangeStrip(gl, chordModeOn?1:0, columnCount, lowerFirstKey, hudY + 360);
						drawMetronomeButton(gl, hudY + 360);
						if (hudY != 0)
							drawSpriteSized(gl, keyFrames[0], 0, 360 + hudY,
									1280, -hudY);
					}
				}

				float controlsY = hudY < -75 ? 0 : hudY + 75;
				drawShowHideButton(gl, controlsShown, controlsY);

				if (chordMode == 1) {
					drawWhiteKeys(gl, controlsY + 360);
				}

				if (recordingOn)
					drawRecordingButton(gl, controlsY + 75);
			} else if (viewMode == 4) {
				boolean chordModeOn = chordMode == 1;
				if (chordModeOn) {
					drawKeyPairs(gl, columnCount, lowerFirstKey, 360, 360);
				} else
					drawKeyLabels(gl, columnCount, lowerFirstKey, labelMode, 360, 360);

				// In mode 4 the HUD of the lower half appears only once hudY passes 210.
				if (hudY > 210) {
					drawHud(gl, hudY);
					drawRangeStrip(gl, chordModeOn?1:0, columnCount, lowerFirstKey, hudY + 75);
					drawMetronomeButton(gl, hudY + 75);
				}

				if (chordMode == 1) {
					drawWhiteKeys(gl, hudY + 150);
				}

				drawKeyLabelsFlipped(gl, columnCount, upperFirstKey, labelMode, 0, 360);
				// divider between the two halves
				drawSpriteSized(gl, keyFrames[5], 0, 358, 1280, 4);

				// The controls row stays at 360 until the lower half has scrolled to 285.
				float controlsY = 360;
				if (hudY >= 285) {
					drawRangeStripFlipped(gl, 0, columnCount, upperFirstKey, 285);
					controlsY = hudY + 75;
				}
				drawShowHideButton(gl, controlsShown, controlsY);

				if (recordingOn)
					drawRecordingButton(gl, controlsY + 75);
			}

			if (gameStage == MODE_START) {
				drawSpriteSized(gl, keyFrames[3], 0, 0, 1280, 720);
				drawSpriteSized(gl, keyFrames[1], 276, 83, 924, 320);

				switch (instrument) {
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

				switch (viewMode) {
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

				switch (labelMode) {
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

				switch (chordMode) {
				case 0:
					drawSpriteSized(gl, keyFrames[4], 501, 275, 63, 64);
					break;
				case 1:
					drawSpriteSized(gl, keyFrames[4], 564, 275, 62, 64);
					break;
				}

				switch (metronome) {
				case 0:
					drawSpriteSized(gl, keyFrames[4], 501, 339, 63, 64);
					break;
				case 1:
					drawSpriteSized(gl, keyFrames[4], 564, 339, 62, 64);
					break;
				}

				switch (sustainPreset) {
				case 0:
					drawSpriteSized(gl, keyFrames[4], 1075, 339, 63, 64);
					break;
				case 1:
					drawSpriteSized(gl, keyFrames[4], 1138, 339, 62, 64);
					break;
				}

				drawSprite(gl, resultPanelBig, 64, 7);
				drawSprite(gl, digitSprites[columnCount / 10], 498, 233);
				drawSprite(gl, digitSprites[columnCount % 10], 519, 233);

				if (chordMode == 1) {
					for (int w = 0; w < 7; w++) {
						int lt = instrumentBanks[w][degreeVoicing[w]].length;
						if (lt == 1)
							drawSprite(gl,
									letterSprites[instrumentBanks[w][degreeVoicing[w]][0]],
									667 + w * 80 - LETTER_WIDTHS[w] / 2f, 297);
						else {
							float bf = (instrumentBanks[w][degreeVoicing[w]][1] == 7 ? LETTER_WIDTHS[7]
									: LETTER_WIDTHS[8]) / 2f;
							drawSprite(gl,
									letterSprites[instrumentBanks[w][degreeVoicing[w]][0]],
									669 + w * 80 - LETTER_WIDTHS[w] / 2f - bf, 297);
							drawSprite(gl,
									letterSprites[instrumentBanks[w][degreeVoicing[w]][1]],
									672 + w * 80 + LETTER_WIDTHS[w] / 2f - bf, 297);
						}
					}
				}

				// tempo is drawn as a single digit and must stay within 0..9.
				drawSprite(gl, digitSprites[tempo], 508, 425);

				if (Math.abs(transpose) < 10) {
					if (transpose < 0) {
						drawSpriteSized(gl, keyFrames[4], 1068, 435, 10, 4);
					}
					drawSprite(gl, digitSprites[Math.abs(transpose)], 1086, 425);
				} else {
					if (transpose < 0) {
						drawSpriteSized(gl, keyFrames[4], 1063, 435, 10, 4);
					}
					drawSprite(gl,
							digitSprites[Math.abs(transpose) / 10], 1076, 425);
					drawSprite(gl,
							digitSprites[Math.abs(transpose) % 10], 1097, 425);
				}
			} else if (gameStage == 4) {
				drawSpriteSized(gl, keyFrames[3], 0, 0, 1280, 720);
				drawSprite(gl, infoPanel, 220, 230);
				drawSprite(gl, panelSprite, 370, 400);
				drawSprite(gl, leftArrowSprite, 660, 400);

				// The prompt is rebuilt only when promptDirty is set. A change to eventCursor must
				// set the flag, or the old track name stays on screen.
				if (promptDirty) {
					promptDirty = false;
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
				if (songRatings[selectedSong] > 10) {
					// The first row holds exactly 10 marks, 70 px apart, and the first starsShown
					// marks use starSprites[0].
					for (int i = 0; i < 10; i++) {
						if (starsShown > i)
							drawSprite(gl, starSprites[0], 295 + i * 70, 257);
						else
							drawSprite(gl, starSprites[1], 295 + i * 70, 257);
					}
					float so = 610 - (songRatings[selectedSong] - 11) * 35;
					for (int i = 10; i < songRatings[selectedSong]; i++) {
						if (starsShown > i)
							drawSprite(gl, starSprites[0], so + (i - 10) * 70, 315);
						else
							drawSprite(gl, starSprites[1], so + (i - 10) * 70, 315);
					}
				} else {
					float so = 610 - (songRatings[selectedSong] - 1) * 35;
					for (int i = 0; i < songRatings[selectedSong]; i++) {
						if (starsShown > i)
							drawSprite(gl, starSprites[0], so + i * 70, 286);
						else
							drawSprite(gl, starSprites[1], so + i * 70, 286);
					}
				}
			} else if (gameStage == 2) {
				drawSpriteSized(gl, keyFrames[3], 0, 0, 1280, 720);
				drawSprite(gl, resultPanelSmall, 64, 7);

				switch (selectedCategory) {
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

				float songNumX = com.drasatia.piano.PayHelper.isPaymentRequired()?80:120;
				float songNameX = com.drasatia.piano.PayHelper.isPaymentRequired()?100:140;
				// The list text is redrawn into the bitmap only when listDirty is set.
				// Changing the page or category without setting it leaves the old list on screen.
				if (listDirty) {
					listDirty = false;
					listBitmap.eraseColor(Color.TRANSPARENT);
					for (int i = 0; i < 10; i++)
						laneOffsets[i] = -1;
					switch (selectedCategory) {
                    case 0:
                        for (int i = 0; i < 10; i++) {
                            if (songsPage * 10 + i < songTitles.length) {
                                drawText(listBitmap, String.format("%d.", songsPage * 10 + i + 1),
                                        Align.RIGHT, 28, Color.rgb(204, 204, 204), songNumX, 33 + i * 44);
                                drawText(listBitmap, com.drasatia.piano.SongCatalog.songTitles[songsPage * 10 + i],
                                        Align.LEFT, 28, Color.rgb(96, 96, 96), songNameX, 33 + i * 44);
                                laneOffsets[i] = songsPage * 10 + i;
                            }
                        }
                        break;
					case 1:
						for (int i = 0; i < 10; i++) {
							if (searchPage * 10 + i < songCount) {
								drawText(listBitmap, String.format("%d.", searchPage * 10 + i + 1),
										Align.RIGHT, 28, Color.rgb(204, 204, 204), songNumX, 33 + i * 44);
								drawText(listBitmap, filteredSongs[searchPage * 10 + i],
										Align.LEFT, 28, Color.rgb(96, 96, 96), songNameX, 33 + i * 44);
								laneOffsets[i] = findSongIndex(filteredSongs[searchPage*10+i]);
							}
						}
						break;
                    case 2:
                        for (int i = 0; i < 10; i++) {
                            if (nurseryPage * 10 + i < com.drasatia.piano.SongCatalog.nurserySongs.length) {
                                drawText(listBitmap, String.format("%d.", nurseryPage * 10 + i + 1),
                                        Align.RIGHT, 28, Color.rgb(204, 204, 204), songNumX, 33 + i * 44);
                                drawText(listBitmap, com.drasatia.piano.SongCatalog.nurserySongs[nurseryPage * 10 + i],
                                        Align.LEFT, 28, Color.rgb(96, 96, 96), songNameX, 33 + i * 44);
                                laneOffsets[i] = findSongIndex(com.drasatia.piano.SongCatalog.nurserySongs[nurseryPage*10 + i]);
                            }
                        }
						break;

                    case 3:
                        for (int i = 0; i < 10; i++) {
                            if (drumLessonsPage * 10 + i < com.drasatia.piano.SongCatalog.drumLessons.length) {
                                drawText(listBitmap, String.format("%d.", drumLessonsPage * 10 + i + 1),
                                        Align.RIGHT, 28, Color.rgb(204, 204, 204), songNumX, 33 + i * 44);
                                drawText(listBitmap, com.drasatia.piano.SongCatalog.drumLessons[drumLessonsPage * 10 + i],
                                        Align.LEFT, 28, Color.rgb(96, 96, 96), songNameX, 33 + i * 44);
                                laneOffsets[i] = findSongIndex(com.drasatia.piano.SongCatalog.drumLessons[drumLessonsPage * 10 + i]);
                            }
                        }
						break;

                    case 4:
                        for (int i = 0; i < 10; i++) {
                            if (tracksPage * 10 + i < com.drasatia.piano.SongCatalog.trackNames.length) {
                                drawText(listBitmap, String.format("%d.", tracksPage * 10 + i + 1),
                                        Align.RIGHT, 28, Color.rgb(204, 204, 204), 80, 33 + i * 44);
                                drawText(listBitmap, com.drasatia.piano.SongCatalog.trackNames[tracksPage * 10 + i],
                                        Align.LEFT, 28, Color.rgb(96, 96, 96), 100, 33 + i * 44);
								// the last entry of a recording is its length in milliseconds
								if(songData[tracksPage * 10 + i]!=null && songData[tracksPage * 10 + i].length>0){
									int timeRemain = (songData[tracksPage * 10 + i][songData[tracksPage * 10 + i].length-1])/1000;
									drawText(listBitmap, String.format("- %02d:%02d", timeRemain / 60, timeRemain % 60),
											Align.LEFT,
											28, Color.rgb(204, 204, 204), 250, 33 + i * 44);
								}
                                // Tracks are numbered after all song titles, matching the layout
                                // of yellowStars and songRatings.
                                laneOffsets[i] = com.drasatia.piano.SongCatalog.songTitles.length + tracksPage * 10 + i;
                            }
                        }
						break;
					}
				}

				for (int i = 0; i < 10; i++) {
					if (laneOffsets[i] >=0 && laneOffsets[i] < com.drasatia.piano.SongCatalog.songTitles.length
							+ com.drasatia.piano.SongCatalog.trackNames.length) {
						if (songRatings[laneOffsets[i]] < 0)
							songRatings[laneOffsets[i]] = getSongRating(laneOffsets[i]);
						if (songRatings[laneOffsets[i]] > 0) {
							for (int j = 0; j < songRatings[laneOffsets[i]]; j++) {
								// The first yellowStars entries of a row use icon 0 and the rest use
								// icon 1. Marks run leftwards from x = 977 in 20 px steps.
								int starIndex = (j < yellowStars[laneOffsets[i]]) ? 0 : 1;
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

				drawBitmap(gl, listBitmap, 160, 72); // song list

				// The input text is re-rendered only when inputDirty is set.
				if (inputDirty) {
					inputDirty = false;
					inputBitmap.eraseColor(Color.TRANSPARENT);
					drawText(inputBitmap, inputText, Align.RIGHT, 32, Color.rgb(96, 96, 96),
							240, 35);
				}
				drawBitmap(gl, inputBitmap, 888, 16);
				if (keyboardShown && fadeTimerB < 500)
					drawSpriteSized(gl, keyFrames[4], 1128, 21, 2, 35);
			}

			if (keyboardY < 720) {
				drawSpriteSized(gl, keyFrames[1], 0, keyboardY, 1280, 320);
				drawSprite(gl, keyboardSprites[letterCase], 148, keyboardY + 10);

				if (keyboardShown) {
					// highlightedKey selects a key on a four-row layout. Values 0-9 fall on the top
					// row. Values 10-19 fall on the second row. Values 20-28 fall on the third
					// row, shifted 50 px. Values 29-35 fall on the fourth row, shifted 150 px. For
					// example, 22 lands at x 398 and y keyboardY + 126. Values 36-41 are individual
					// keys, and -1 draws nothing.
					if (highlightedKey != -1) {
						if (highlightedKey < 10) {
							drawSprite(gl, bottomButtons[0], 148 + highlightedKey * 100, keyboardY + 10);
						} else if (highlightedKey < 20) {
							drawSprite(gl, bottomButtons[1], 148 + (highlightedKey - 10) * 100, keyboardY + 62);
						} else if (highlightedKey < 29) {
							drawSprite(gl, bottomButtons[1], 198 + (highlightedKey - 20) * 100, keyboardY + 126);
						} else if (highlightedKey < 36) {
							drawSprite(gl, bottomButtons[1], 298 + (highlightedKey - 29) * 100, keyboardY + 190);
						} else {
							switch (highlightedKey) {
							case 36:
								drawSprite(gl, bottomButtons[4], 398, keyboardY + 254);
								break;
							case 37:
								drawSprite(gl, bottomButtons[1], 298, keyboardY + 254);
								break;
							case 38:
								drawSprite(gl, bottomButtons[1], 898, keyboardY + 254);
								break;
							case 39:
								drawSprite(gl, bottomButtons[2], 148, keyboardY + 190);
								break;
							case 40:
								drawSprite(gl, bottomButtons[2], 1014, keyboardY + 190);
								break;
							case 41:
								drawSprite(gl, bottomButtons[3], 998, keyboardY + 254);
								break;
							}
						}
					}
				}
			}

		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			gl.glClearColor(0,0,0,1);
			mStageWidth = width;
			mStageHeight = height;
			mStageScaleX = mStageWidth/1280f;
			mStageScaleY = mStageHeight/720f;
			gl.glViewport(0, 0, mStageWidth, mStageHeight);
			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glLoadIdentity();
			gl.glOrthof(0, mStageWidth, mStageHeight, 0, -1, 1f);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();
		
			// fit a 16:9 content area into the surface, centered vertically
			if(mStageHeight > mStageWidth * 9 / 16){
				mContentHeight = mStageWidth * 9 / 16;
			}
			else {
				mContentHeight = mStageHeight;
			}
			mYOffset = (mStageHeight - mContentHeight) / 2;
			
			mStageScale = mContentHeight/720f;
			mPianoOffsetX = mStageScale * 102f;
			mPianoOffsetX2 = mStageScale * 12f;
			mPianoOffsetX3 = mStageScale * 240f;
			mPianoOffsetY = mStageScale * 247f;
			mPianoOffsetY2 = mStageScale * 267f;
			mPianoOffsetY3 = mStageScale * 274f;
			mOffsetX = mStageScale * 290f;
			mOffsetX2 = mStageScale * 310f;
			mOffsetY = mStageScale * 326f;
			mOffsetY2 = mStageScale * 344f;
			mOffsetY3 = mStageScale * 386f;
			mStopOffsetX = mStageScale * 401f;
			mStopOffsetY = mStageScale * 411f;
			mStopCircleRadius = mStageScale * 415f;
			mStopOffsetX2 = mStageScale * 480f;
			mStopOffsetY2 = mStageScale * 62f;
			mScaledRadiusX = mStageScale * 625f;
			mScaledRadiusY = mStageScale * 66f;
			mLogoX = mStageScale * 44f;
			mOffsetXCenter = mStageWidth/2f;
			// The stage reads these under its own names.
			scaleX = mStageScaleX;
			scaleY = mStageScaleY;
			centerX = mOffsetXCenter;
			contentTop = mYOffset;
			buttonOffsetA = mPianoOffsetX;
			buttonOffsetB = mPianoOffsetX2;
			bottomShiftA = mPianoOffsetX3;
			buttonOffsetD = mPianoOffsetY;
			buttonRadiusD = mPianoOffsetY2;
			buttonRadiusB = mPianoOffsetY3;
			buttonOffsetE = mOffsetX;
			buttonRadiusC = mOffsetX2;
			buttonOffsetF = mOffsetY;
			buttonRadiusE = mOffsetY2;
			buttonRadiusA = mOffsetY3;
			accelX = mStopOffsetX;
			accelY = mStopOffsetY;
			buttonRadiusF = mStopCircleRadius;
			buttonOffsetI = mLogoX;
			buttonRadiusF2 = mStopOffsetX2;
			buttonOffsetJ = mStopOffsetY2;
			brightness = mScaledRadiusX;
			buttonOffsetL = mScaledRadiusY;
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			gl.glEnable(GL10.GL_ALPHA_TEST);
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			
			gl.glDisable(GL10.GL_DEPTH_TEST);
		          
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			layoutSprites();
		}
	}
}
