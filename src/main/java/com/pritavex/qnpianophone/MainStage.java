/*
 * Runs an interactive piano, percussion-pad and falling-note trainer on an OpenGL ES 1.0 surface,
 * with sound and built-in song data coming from native methods and recorded tracks kept in
 * app-private SharedPreferences. Every entry is read through noteAt and songNoteCount as a flat
 * list of pairs: even slots hold keys 0..92, and odd slots hold the time values that playOffset is
 * compared with. The CountDownTimer from startTimer moves playOffset and playheadIndex forward and
 * writes each group's keys into keyStates as 1 (waiting for the player) or 2 (sounding). The touch
 * handlers fill the ten touchSlots, call triggerKey or playNote, and clear those states.
 * StageRenderer reads the same fields on the GL thread to draw keyboards, staff, pads and
 * overlays, after layoutSprites has cut the sprite sheet that loadSongs loaded.
 */
package com.pritavex.qnpianophone;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLES10;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.drasatia.piano.PayHelper;
import com.drasatia.piano.SongCatalog;
import com.drasatia.piano.Texture;
import com.pridelor.libbase.qlog.QLog;
import com.pridelor.libbase.scafflibbase.eventproxy.AppCommonEntryProxy;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.Random;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Main playable stage: draws the piano and its menus and handles touch input.
 * <p>
 * GL view that holds the screen, song, key and particle state. It draws only when a render is
 * requested.
 * <p>
 * GL view whose countdown ticker advances every time-based animation and the song playback, and
 * asks for a redraw only on ticks where something visible changed.
 * <p>
 * Touch handlers test against fixed coordinates on a 1280 by 720 layout. They return true when the
 * touch is consumed and request a render after any state change.
 */
public class MainStage extends GLSurfaceView {

    /**
     * Entry of the 32-slot flashRing. key is the note recordNote stored, and offset is the y at
     * which drawTouches centres its marker. offset starts at 360 and falls by 0.3 per millisecond
     * in the tick until the tail moves past the entry below -100.
     */
    class Glow {
        int key;
        float offset;
    }
    static final int PANEL_ROWS = 4;
    static final int TAB_SHOP = 3;
    static final int TAB_SONGS = 0;
    static final int TAB_SYSTEM = 1;
    static final int TAB_MY_SONGS = 2;
    static final int MODE_NONE = 0;
    static final int ACTION_PLAY = 0;
    static final int MODE_EXIT = 2;
    static final int MODE_DEFAULT = 1;
    /**
     * Upper bound triggerKey uses for fadeCount. It matches the 32 entries of leftFades and
     * bursts, which both use fadeCount as their fill level.
     */
    static final int MAX_PARTICLES = 32;
    static final int VFX_COUNT = 32;
    static final int ACCOMPANIMENT_COUNT = 32;
    static final int PRESET_NONE = 0;
    static final int PRESET_RHYTHM = 1;
    static final int PRESET_EDUCATION = 2;
    static final int MODE_SLOW = 0;
    static final int TOOL_COUNT = 8;
    static final int PRESET_GUZHENG = 3;
    static final int ACTION_PAUSE = 1;
    /**
     * Same 39 characters that handleKey writes for upper-case input, with keyCode 0..38 as the
     * index. The lower-case set further down differs only in its letters.
     */
    static final String UPPER_KEY_CHARS = "1234567890QWERTYUIOPASDFGHJKLZXCVBNM ,.";
    /**
     * triggerKey accepts a group only while cooldown is 0, and then sets it to this value. The
     * tick subtracts elapsed milliseconds, so accepted groups are at least about 100 ms apart.
     */
    static final int COOLDOWN_MAX = 100;
    static final int MODE_LOOP = 4;
    static final int MODE_LAST = 5;
    static final int MODE_CONTINUE = 6;
    static final int MODE_AI = 7;
    static final int DIALOG_NONE = 0;
    static final int DIALOG_EXIT = 1;
    static final int MODE_NORMAL = 1;
    static final int MODE_STOP = 4;
    static final int MODE_REPEAT = 2;
    static final int RECORD_IDLE = 0;
    static final int MODE_PAUSE = 3;
    static final int RECORD_RUNNING = 1;
    static final int RECORD_PAUSED = 2;
    static final int INSTRUMENT_PIANO = 0;
    static final int SOUND_OFF = 0;
    static final int SOUND_ON = 1;
    static final int SOUND_AUTO = 2;
    static final int KEY_DOWN = 1;
    static final int KEY_UP = 0;
    static final int SHOW_ON = 1;
    static final int SHOW_OFF = 0;
    static final int LEVEL_HARD = 3;
    static final int LEVEL_MEDIUM = 2;
    static final int LEVEL_EXPERT = 4;
    static final String LOWER_KEY_CHARS = "1234567890qwertyuiopasdfghjklzxcvbnm ,.";
    static final int SCREEN_MENU = 0;
    private static final String TAG;
    static final int SCREEN_GAME = 3;
    static final int SCREEN_SONGS = 5;
    static final int SCREEN_PLAY = 1;
    static final int SCREEN_LEARN = 2;
    static final int SCREEN_RECORD = 4;
    static final int SCREEN_SETTINGS = 6;
    static final int SPEED_HALF = 0;
    static final int SPEED_FIVE_EIGHTHS = 1;
    static final int SPEED_THREE_QUARTERS = 2;
    static final int SPEED_SEVEN_EIGHTHS = 3;
    static final int SPEED_NORMAL = 4;
    static final int SPEED_FIVE_QUARTERS = 5;
    static final int SPEED_THREE_HALVES = 6;
    static final int SPEED_SEVEN_QUARTERS = 7;
    static final int SPEED_DOUBLE = 8;
    static final int HAND_RIGHT = 2;
    static final int HAND_BOTH = 3;
    static final int ALIGN_LEFT = 0;
    static final int ALIGN_CENTER = 1;
    static final int ALIGN_RIGHT = 2;
    static final int HAND_LEFT = 1;
    /**
     * Two rows of eight sustain levels, one entry per sound bank 0..7. applySustain sends row
     * sustainMode, entry bank, to setKeepVibrating.
     */
    static final int[] SUSTAIN_LEVELS;
    /**
     * Playback rate per speed setting, read as SPEED_FACTORS[speedLevel - 1]. The default
     * speedLevel 5 gives 1.0 and 9 gives 2.0. The tick multiplies elapsed milliseconds by this
     * factor for playOffset, the metronome, the release window and the accompaniment time.
     */
    static final float[] SPEED_FACTORS;
    /**
     * Label widths in units per 128 of a white key. They equal the source widths layoutSprites
     * cuts for noteLetterSprites, octaveNumberSprites and solfegeSprites, and drawBoard uses them
     * to size each label and to centre the letter-and-octave pair.
     */
    static final int[] NOTE_LETTER_WIDTHS;
    static final int[] OCTAVE_NUMBER_WIDTHS;
    static final int[] SOLFEGE_WIDTHS;
    /**
     * Entries 0..6 equal the source width of the noteSprites entry that settings column k shows as
     * its root: column 0 shows noteSprites[2], which is 21 wide. Entries 7 and 8 are the widths of
     * noteSprites 7 and 8, the possible second sprites of a two-part chord name.
     */
    static final int[] CHORD_NAME_WIDTHS;
    /**
     * True at indices 1, 3, 6, 8 and 10. drawKeyMarks reads it with key % 12 to add sharpSign
     * beside the note head.
     */
    static final boolean[] IS_BLACK_KEY;
    static final int[] LEDGER_LINE_COUNTS;
    /**
     * Per key 0..83, the y of the note head on the staff. drawKeyMarks draws dotIcon there and
     * recordKeyEvent copies the value into staffY. drawScroll and drawRibbon start a stem 60 above
     * it or 13 below it.
     */
    static final int[] NOTE_STAFF_Y;
    int songCursor;
    /**
     * Set by the tick once playOffset is within 200 of the odd-slot value playback will hold at.
     * While it is set, releaseTimer counts up to 400, and triggerKey counts a group in flushCount
     * if the group is answered before then.
     */
    boolean waitingForRelease;
    int lastTouchX;
    int lastTouchY;
    int lastTouchIndex;
    long startTime;
    /**
     * Groups accepted by triggerKey in the current batch. At 100 the batch closes and earns a star
     * if flushCount reached 90. updatePlayback closes a partial batch at the entry's end using the
     * same 90 percent rule.
     */
    int activeCount;
    /**
     * Groups in the current batch that were answered while waitingForRelease was set and
     * releaseTimer was still below 400.
     */
    int flushCount;
    String[] songTitles;
    String[] songFiles;
    /**
     * Search results in categoryNames order; only the first filteredCount entries are valid.
     * filterSongs fills it, and list tab 1 pages over it.
     */
    String[] filteredTitles;
    /**
     * Vertical position of the HUD and control rows in layout units. When isLeftHand is true the
     * tick eases it at 0.3 per ms toward 0, or toward 360 in displayMode 4 outside soundSlot 8;
     * otherwise it eases toward 150 below that target. Draw code hides rows once the offset passes
     * -75 or -150.
     */
    float scrollOffset;
    float scrollVelocity;
    float dragStartX;
    float dragStartY;
    float dragLastX;
    float dragLastY;
    float listScroll;
    float listScrollTarget;
    float menuScroll;
    float menuScrollTarget;
    float songListScroll;
    float songListTarget;
    float stageScale;
    float stageOffsetX;
    float stageOffsetY;
    float keyWidth;
    float keyHeight;
    float blackKeyWidth;
    float blackKeyHeight;
    float noteSpeed;
    float fadeAlpha;
    float fadeStep;
    int dragIndex;
    float dragDistance;
    /**
     * Counts from 0 up to 400, scaled by the speed factor, after waitingForRelease is set. A group
     * answered before it reaches 400 counts toward flushCount.
     */
    int releaseTimer;
    CountDownTimer timer = null;
    float playAlpha = 1.0F;
    /**
     * Direction flag for the alpha pulse in the tick. setMode resets it together with alpha, so
     * the pulse restarts from 1.0 rising.
     */
    boolean pulseUp = true;
    Texture[] backgrounds = new Texture[2];
    Texture titleSprite = new Texture();
    Texture pianoSprite = new Texture();
    Texture keyboardSprite = new Texture();
    Texture[] menuButtons = new Texture[6];
    Texture[] speedButtons = new Texture[9];
    Texture keyWhite = new Texture();
    Texture keyWhitePressed = new Texture();
    Texture keyBlack = new Texture();
    Texture keyBlackPressed = new Texture();
    Texture noteSprite = new Texture();
    Texture noteGlow = new Texture();
    Texture particleSprite = new Texture();
    Texture burstSprite = new Texture();
    Texture[] tabButtons = new Texture[4];
    Texture[] songIcons = new Texture[15];
    Texture[] categoryIcons = new Texture[7];
    Texture[] categoryIconsActive = new Texture[7];
    Texture[] categoryTitles = new Texture[7];
    Texture[] categoryBackgrounds = new Texture[7];
    Texture[] handButtons = new Texture[3];
    Texture playButton = new Texture();
    Texture pauseButton = new Texture();
    Texture stopButton = new Texture();
    Texture[] levelIcons = new Texture[5];
    Texture recordButton = new Texture();
    Texture recordStopButton = new Texture();
    Texture homeButton = new Texture();
    Texture backButton = new Texture();
    Texture settingsButton = new Texture();
    Texture helpButton = new Texture();
    Texture[] soundToggles = new Texture[2];
    Texture[] soundModeIcons = new Texture[3];
    Texture[] starIcons = new Texture[5];
    Texture sliderBar = new Texture();
    Texture sliderKnob = new Texture();
    Texture progressBar = new Texture();
    Texture progressFill = new Texture();
    Texture dialogBackground = new Texture();
    Texture dialogButton = new Texture();
    Texture[] yesNoButtons = new Texture[2];
    Texture[] starSprites = new Texture[2];
    Texture scoreBackground = new Texture();
    Texture[] instrumentIcons = new Texture[9];
    Texture textBackground = new Texture();
    Texture keyboardBackground = new Texture();
    Texture inputField = new Texture();
    Texture cursorSprite = new Texture();
    Texture listItemBackground = new Texture();
    Texture listItemSelected = new Texture();
    Texture scrollBar = new Texture();
    Texture scrollKnob = new Texture();
    Texture staffSprite = new Texture();
    Texture clefSprite = new Texture();
    Texture noteHeadSprite = new Texture();
    Texture sharpSprite = new Texture();
    Texture lineSprite = new Texture();
    /**
     * Bank passed to the native audio calls for keys 0..83. The settings sound row and the top-bar
     * sound button set it to 0..7. soundSlot 8 leaves it alone, so opening a song brings back the
     * last melodic sound.
     */
    int soundBank = 0;
    boolean soundLoaded = false;
    boolean settingsOpen = false;
    float volume = 1.0F;
    boolean showLabels = true;
    int keyRangeStart = 17;
    int keyRangeEnd = 31;
    /**
     * While true, playNote appends every key 0..92 to noteBuffer. saveTrack ends the recording and
     * stores it in the chosen track slot.
     */
    boolean recording = false;
    int pressedCount = 0;
    int score = 0;
    int combo = 0;
    int maxCombo = 0;
    int handMode = 1;
    int level = 1;
    int starCount = 0;
    int songsPerPage = 14;
    int categoriesPerPage = 5;
    /**
     * Semitone shift from -12 to 12, set in the settings. It is passed to playAudio and
     * stopPlayAudio only for keys 0..83; pads and the metronome are always sent with 0.
     */
    int transpose = 0;
    /**
     * Play mode set by setMode. In 0 the song plays by itself; in 1 and 2 playback stops at each
     * group until its keys are played, and 2 also swaps the keyboard for the four-lane
     * falling-note screen. triggerKey does nothing in 0.
     */
    int phase = 0;
    Random random = new Random();
    /**
     * True while the tick has written a group's keys into keyStates as 1 and is waiting for them.
     * It stays false in phase 0.
     */
    boolean isLocked = false;
    /**
     * pressedKeys holds the keys of the last group triggerKey played, up to ten, with pressedCount
     * as their number. The next accepted group stops them before sounding its own.
     */
    int[] pressedKeys = new int[10];
    boolean keysChanged = false;
    /**
     * One state per key 0..92: 0 idle, 1 waiting for the player in phases 1 and 2, 2 sounding
     * during phase 0 auto play. The draw code shows 1 as a pulsing key and 2 as pressed. Keys held
     * by touches are shown from touchSlots instead.
     */
    int[] keyStates = new int[93];
    int keyStateCount = 0;
    int selectedCategory = 0;
    int selectedTool = 0;
    int selectedLevel = 0;
    int selectedSpeed = 0;
    int selectedHand = 0;
    /**
     * Entry in the shared index space. Indices below songTitles.length are built-in songs read
     * from native data, and the last drumLessons.length of those are drum lessons. Indices from
     * songTitles.length onward are recorded tracks in entryNotes.
     */
    int selectedIndex = 0;
    int noteIndex = 0;
    int notePosition = 0;
    /**
     * Pair index in the selected entry that playback has reached. Every reader steps past this
     * pair before reading a key, so pair 0's key is never used. The tick and triggerKey move it
     * forward by whole groups, and findPlayheadIndex sets it after a seek.
     */
    int playheadIndex = 0;
    int lessonStep = 0;
    boolean nextNotePending = false;
    int countdown = 0;
    int cooldown = 0;
    int hintTimer = 0;
    int hintKey = 0;
    int scrollTimer = 0;
    int animationFrame = 0;
    TouchSlot[] noteSlots = new TouchSlot[10];
    Bitmap textBitmap = Bitmap.createBitmap(960, 440, Bitmap.Config.ARGB_8888);
    boolean textDirty = true;
    boolean titleDirty = true;
    Bitmap lyricBitmap = Bitmap.createBitmap(640, 45, Bitmap.Config.ARGB_8888);
    boolean lyricDirty = true;
    Bitmap labelBitmap = Bitmap.createBitmap(240, 45, Bitmap.Config.ARGB_8888);
    boolean labelDirty = true;
    int loadStep = 0;
    boolean firstFrame = true;
    float elapsed = 0.0F;
    boolean paused = false;
    int inputMode = 1;
    String inputText = "";
    float screenHeight = 720.0F;
    int touchedKey = -1;
    int songCount = 0;
    int[][] songNotes = new int[SongCatalog.trackNames.length][];
    int[] recordedNotes = new int[1000];
    int recordedCount = 0;
    int recordIndex = 0;
    long recordStartTime = -1L;
    int[] songScores = new int[SongCatalog.songTitles.length + SongCatalog.trackNames.length];
    int[] songStars = new int[SongCatalog.songTitles.length + SongCatalog.trackNames.length];
    int resultScore = 0;
    /**
     * Star particles, one of each kind per entry below fadeCount. leftFades spread over the top
     * strip; bursts sit near the left edge or are mirrored to the right. The tick grows each size
     * from 0 to the particle's random scale.
     */
    Particle[] leftFades = new Particle[32];
    Particle[] bursts = new Particle[32];
    /**
     * Stars earned in the current run, at most 32. The tick resets it when playOffset is 0,
     * updatePlayback copies it into earnedStars if it is higher, and the result dialog lights that
     * many of the rating's keys.
     */
    int fadeCount = 0;
    int[] touchPointers = new int[10];
    int[] categoryHandModes = {0, 1, 1, 0, 0, 1, 2};
    /**
     * Semitone offsets from the chord root, indexed [degree][variant][voice]. degree is the root's
     * white-key position mod 7 and variant comes from chordVariants. voice 0..2 comes from
     * touchKeyChords or from an accompaniment pattern entry, and every variant has exactly three
     * voices.
     */
    int[][][] chordIntervals = {{{-5, 0, 4}, {-5, 0, 3}}, {{-5, 0, 4}, {-5, 0, 3}}, {{-5, 0, 4}, {-5, 0, 3}},
            {{-5, 0, 4}, {-5, 0, 3}}, {{-5, 0, 4}, {-5, 0, 3}}, {{-5, 0, 4}, {-5, 0, 3}},
            {{-5, 0, 4}, {-5, 0, 3}, {-6, 0, 3}}};
    /**
     * Each variant lists the noteSprites indices the settings panel shows for it, one or two. The
     * row length is also the number of variants a tap on that degree's button cycles through.
     */
    int[][][] chordNameSprites;
    /**
     * digitGlyphs index for each [degree][variant]. drawKeyLabels draws it on each key, so a key's
     * glyph follows its degree's current variant.
     */
    int[][] chordKeyGlyphs;
    int selectedSongIcon;
    int hoveredItem;
    int accompanimentStyle;
    int accompanimentStep;
    int accompanimentIndex;
    int[][] accompanimentPatterns;
    int fallingNoteCount;
    int fallingNoteHead;
    int glowCount;
    int glowHead;
    int lastAccompanimentTick;
    Context context;
    /**
     * Unit quad centred on the origin: four xyz vertices in triangle-strip order. onDrawFrame
     * binds it as the vertex array each frame, and drawBitmap scales and moves it onto the
     * bitmap's box.
     */
    private FloatBuffer vertexBuffer;

    static {
        TAG = "MainStage";
        // Loads the library behind the native audio and song methods. This runs when the class is
        // initialised, before any constructor can reach loadSongs.
        System.loadLibrary("native-lib");
        SUSTAIN_LEVELS = new int[]{4, 4, 4, 3, 3, 2, 2, 3, 5, 5, 5, 4, 4, 4, 4, 4};
        SPEED_FACTORS = new float[]{0.5F, 0.625F, 0.75F, 0.875F, 1.0F, 1.25F, 1.5F, 1.75F, 2.0F};
        NOTE_LETTER_WIDTHS = new int[]{19, 18, 16, 14, 19, 19, 16};
        OCTAVE_NUMBER_WIDTHS = new int[]{8, 15, 14, 14, 14, 14, 14};
        SOLFEGE_WIDTHS = new int[]{33, 33, 26, 30, 38, 28, 23};
        CHORD_NAME_WIDTHS = new int[]{21, 20, 18, 17, 22, 23, 18, 23, 49};
        IS_BLACK_KEY = new boolean[]{false, true, false, true, false, false, true, false, true, false, true, false};
        LEDGER_LINE_COUNTS = new int[]{4, 4, 4, 4, 3, 3, 3, 2, 2, 2, 2, 1, 4, 4, 4, 4, 3, 3, 3, 2, 2, 2, 2, 1, 4, 4, 4, 4, 3, 3, 3, 2, 2,
                2, 2, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, -1, -1, -2, -2, -2, -2, -3,
                -3, -3, -4, -4, -4, -4, -5, -2, -2, -2, -2, -3, -3, -3, -4, -4, -4, -4, -5};
        NOTE_STAFF_Y = new int[]{336, 336, 326, 326, 316, 306, 306, 296, 296, 286, 286, 276, 336, 336, 326, 326, 316, 306, 306,
                296, 296, 286, 286, 276, 336, 336, 326, 326, 316, 306, 306, 296, 296, 286, 286, 276, 266, 266, 256, 256,
                246, 236, 236, 226, 226, 216, 216, 206, 196, 196, 186, 186, 176, 166, 166, 156, 156, 146, 146, 136, 126,
                126, 116, 116, 106, 96, 96, 86, 86, 76, 76, 66, 126, 126, 116, 116, 106, 96, 96, 86, 86, 76, 76, 66};
    }

    public MainStage(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Rows line up by category with chordKeyGlyphs and chordIntervals. The last
        // category has three entries in all three arrays; the others have two.
        this.chordNameSprites = new int[][][]{{{2}, {2, 7}}, {{3}, {3, 7}}, {{4}, {4, 7}}, {{5}, {5, 7}},
                {{6}, {6, 7}}, {{0}, {0, 7}}, {{1}, {1, 7}, {1, 8}}};
        // Values 0 to 14 cover exactly the 15 slots of digitGlyphs.
        this.chordKeyGlyphs = new int[][]{{0, 1}, {2, 3}, {4, 5}, {6, 7}, {8, 9}, {10, 11}, {12, 13, 14}};
        // heldNote -1 means no accompaniment root is chosen. accompanimentRow -1 selects the first
        // accompaniment button, with which a key touch plays a chord directly.
        this.heldNote = -1;
        this.accompanimentRow = -1;
        this.accompanimentStyle = 0;
        this.accompanimentStep = 0;
        this.playingNotes = new int[10];
        this.accompanimentIndex = 0;
        // each pattern is a list of (voice, octave shift, tick) triples
        this.accompanimentPatterns = new int[][]{
                {0, -1, 384, 0, 0, 384, 1, 0, 384, 2, 0, 384, 1, -1, 768, 1, -1, 1152, 0, 0, 1152, 1, 0, 1152,
                        2, 0, 1152, 0, -1, 1536, 0, -1, 1920, 0, 0, 1920, 1, 0, 1920, 2, 0, 1920, 1, -1, 2304, 1, -1, 2688, 0,
                        0, 2688, 1, 0, 2688, 2, 0, 2688, 0, -1, 3072},
                {0, -1, 384, 0, 0, 384, 1, 0, 384, 2, 0, 384, 1, -1, 576, 2, -1, 768, 1, -1, 1152, 0, 0, 1152, 1, 0,
                        1152, 2, 0, 1152, 2, -1, 1536, 0, -1, 1920, 0, 0, 1920, 1, 0, 1920, 2, 0, 1920, 1, -1, 2112, 2, -1,
                        2304, 1, -1, 2688, 0, 0, 2688, 1, 0, 2688, 2, 0, 2688, 0, -1, 3072},
                {0, -1, 384, 0, 0, 384, 1, 0, 384, 2, 0, 384, 0, -1, 576, 1, -1, 768, 1, -1, 1152, 0, 0, 1152, 1, 0,
                        1152, 2, 0, 1152, 1, -1, 1344, 2, -1, 1536, 0, -1, 1920, 0, 0, 1920, 1, 0, 1920, 2, 0, 1920, 0, -1,
                        2112, 1, -1, 2304, 1, -1, 2688, 0, 0, 2688, 1, 0, 2688, 2, 0, 2688, 1, -1, 2880, 2, -1, 3072},
                {0, -1, 192, 1, -1, 384, 2, -1, 576, 0, 0, 768, 1, 0, 960, 2, 0, 1152, 1, 0, 1344, 0, 0, 1536, 0, -1,
                        1728, 1, -1, 1920, 2, -1, 2112, 0, 0, 2304, 1, 0, 2496, 2, 0, 2688, 1, 0, 2880, 0, 0, 3072},
                {0, -1, 192, 1, -1, 384, 2, -1, 576, 0, 0, 768, 1, 0, 1152, 2, 0, 1536, 0, -1, 1728, 1, -1, 1920, 2, -1,
                        2112, 0, 0, 2304, 1, 0, 2688, 2, 0, 3072},
                {2, -2, 384, 1, 0, 384, 2, 0, 384, 0, 0, 768, 1, 0, 1152, 2, 0, 1152, 2, -2, 1536, 0, 0, 1536, 2, -2,
                        1920, 1, 0, 1920, 2, 0, 1920, 0, 0, 2304, 1, 0, 2688, 2, 0, 2688, 0, 0, 3072},
                {2, -2, 384, 0, 0, 768, 1, 0, 1152, 2, 0, 1152, 0, 0, 1536, 2, -2, 1920, 0, 0, 2304, 1, 0, 2688, 2, 0,
                        2688, 0, 0, 3072},
                {2, -2, 256, 2, -2, 256, 0, 0, 512, 1, 0, 768, 2, 0, 1536, 2, 0, 1536, 2, -2, 1792, 2, -2, 1792, 0, 0,
                        2048, 1, 0, 2304, 2, 0, 3072, 2, 0, 3072},
                {2, -2, 256, 2, -2, 256, 0, 0, 512, 1, 0, 768, 2, 0, 1024, 2, 0, 1024, 1, 0, 1280, 0, 0, 1536, 2, -2,
                        1792, 2, -2, 1792, 0, 0, 2048, 1, 0, 2304, 2, 0, 2560, 2, 0, 2560, 1, 0, 2816, 0, 0, 3072},
                {0, 0, 384, 1, 0, 384, 2, 0, 384, 0, 0, 768, 1, 0, 768, 2, 0, 768, 0, 0, 1152, 1, 0, 1152, 2, 0, 1152,
                        0, 0, 1536, 1, 0, 1536, 2, 0, 1536, 0, 0, 1920, 1, 0, 1920, 2, 0, 1920, 0, 0, 2304, 1, 0, 2304, 2, 0,
                        2304, 0, 0, 2688, 1, 0, 2688, 2, 0, 2688, 0, 0, 3072, 1, 0, 3072, 2, 0, 3072},
                {0, 0, 768, 1, 0, 768, 2, 0, 768, 0, 0, 1536, 1, 0, 1536, 2, 0, 1536, 0, 0, 2304, 1, 0, 2304, 2, 0,
                        2304, 0, 0, 3072, 1, 0, 3072, 2, 0, 3072},
                {0, 0, 1536, 1, 0, 1536, 2, 0, 1536, 0, 0, 3072, 1, 0, 3072, 2, 0, 3072}};
        // noteEvents and flashRing are only allocated here; loadSongs fills them with objects, so
        // both arrays must exist before the call below.
        this.noteEvents = new NoteEvent[32];
        this.fallingNoteCount = 0;
        this.fallingNoteHead = 0;
        this.flashRing = new Glow[32];
        this.glowCount = 0;
        this.glowHead = 0;
        this.lastAccompanimentTick = -1;
        this.context = context;
        // RGBA at 8 bits per channel with no depth or stencil buffer. onSurfaceCreated also turns
        // depth testing off.
        this.setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        // setRenderMode is valid only after setRenderer has been called, which fixes the order of
        // these two calls.
        this.setRenderer(new StageRenderer());
        this.setRenderMode(RENDERMODE_WHEN_DIRTY);
        // 48 bytes hold 12 floats: four vertices of x, y and z.
        ByteBuffer localByteBuffer = ByteBuffer.allocateDirect(48);
        localByteBuffer.order(ByteOrder.nativeOrder());
        this.vertexBuffer = localByteBuffer.asFloatBuffer();
        this.vertexBuffer.put(new float[]{-0.5F, -0.5F, 0.0F, 0.5F, -0.5F, 0.0F, -0.5F, 0.5F, 0.0F, 0.5F, 0.5F, 0.0F});
        ((Buffer) this.vertexBuffer).position(0);
        // loadSongs fills the touch slots, particle arrays and audio banks that the timer's first
        // tick reads, so it must run before startTimer.
        loadSongs();
        startTimer();
    }

    /**
     * Plays all held keys when the stage is waiting for the next step.
     * @param keyPosition position of the key (0~92)
     * @return true if the keys were played
     */
    boolean triggerKey(int keyPosition) {
        // In phase 0 the caller plays the key itself. Otherwise a touch counts only when the key
        // is in the waiting group (state 1) and the cooldown has run out. Every key of the group
        // then sounds at once, so touching one key of a chord plays the whole chord.
        if(phase == 0) return false;
        if (isLocked) {
            if (keyStates[keyPosition] == 1 && cooldown == 0) {
                activeCount++;
                if (waitingForRelease && releaseTimer < 400)
                    flushCount++;

                // Every 100 accepted groups form a batch. A batch with at least 90 well-timed
                // answers earns one star, up to 32 stars. Both counters then restart for the next
                // batch.
                if(activeCount >= 100) {
                    if (flushCount >= 90) {
                        if (fadeCount < MAX_PARTICLES) {
                            // The star lands at x 0..1279 and y 75..284. angle is in degrees, and
                            // scale, 0.5 to 1.5, is the size the tick grows it to.
                            leftFades[fadeCount].x = random.nextInt(1280);
                            leftFades[fadeCount].y = random.nextInt(210) + 75;
                            leftFades[fadeCount].angle = random.nextInt(360);
                            leftFades[fadeCount].scale = random.nextFloat() + 0.5F;
                            leftFades[fadeCount].size = 0.0F;
                            bursts[fadeCount].x = random.nextInt(320) + 50;
                            bursts[fadeCount].y = random.nextInt(520) + 100;
                            // mirror bursts that fall on the far side of the diagonal
                            if (bursts[fadeCount].y * 21.0F + bursts[fadeCount].x * 36.0F - 15120.0F >= 0.0F) {
                                // For example, x 370 and y 100 give 2100 + 13320 - 15120 = 300, so
                                // the burst moves to x 1230, y 620. x 50 and y 100 give a negative
                                // value and the burst stays.
                                bursts[fadeCount].x += 860.0F;
                                bursts[fadeCount].y = 720.0F - bursts[fadeCount].y;
                            }
                            bursts[fadeCount].angle = random.nextInt(360);
                            bursts[fadeCount].scale = random.nextFloat() + 0.5F;
                            bursts[fadeCount].size = 0.0F;
                            fadeCount++;
                        }
                    }
                    flushCount = 0;
                    activeCount = 0;
                }
                cooldown = COOLDOWN_MAX;
                // The previous group's notes are stopped first, so only the latest answered group
                // is held.
                for(int i = 0; i < pressedCount; i++){
                    stopPlayAudio(pressedKeys[i], transpose, soundBank);
                }
                pressedCount = 0;
                // play all keys pressed in this group
                for(int i = 0; i <= 92; i++){
                    if(keyStates[i] == 1){
                        playNote(i);
                        // save last pressed keys
                        if(pressedCount < 10) pressedKeys[pressedCount++] = i;
                    }
                }
                // Clearing every state after playing, together with isLocked false below, lets the
                // tick write the next group on its next pass.
                clearKeyStates();
                isLocked = false;
                playbackHeld = false;
                int song = selectedIndex;
                // Notes are read from the odd slot 2k+1 of each pair. The index only advances when
                // a pair after playheadIndex exists. With 10 values there are 5 pairs, so playheadIndex
                // stops at 4.
                if (playheadIndex < songNoteCount(song)/2 - 1) {
                    int nextNote = noteAt(song, (playheadIndex + 1)*2 + 1);
                    // skip the following steps that repeat the same note
                    while (++playheadIndex < songNoteCount(song)/2 - 1 && nextNote == noteAt(song, (playheadIndex + 1)*2 + 1)) {
                    }
                }

                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Replaces Vietnamese accented letters with their plain Latin letters.
     */
    String stripDiacritics(String texte) {
        // Each pattern is a regex alternation of single characters. The upper-case forms need
        // their own lines because loadSongs lower-cases only after stripping, and toLowerCase
        // alone would keep the accent.
        texte = texte.replaceAll("à|á|ạ|ả|ã|â|ầ|ấ|ậ|ẩ|ẫ|ă|ằ|ắ|ặ|ẳ|ẵ", "a");
        texte = texte.replaceAll("è|é|ẹ|ẻ|ẽ|ê|ề|ế|ệ|ể|ễ", "e");
        texte = texte.replaceAll("ì|í|ị|ỉ|ĩ", "i");
        texte = texte.replaceAll("ò|ó|ọ|ỏ|õ|ô|ồ|ố|ộ|ổ|ỗ|ơ|ờ|ớ|ợ|ở|ỡ", "o");
        texte = texte.replaceAll("ù|ú|ụ|ủ|ũ|ư|ừ|ứ|ự|ử|ữ", "u");
        texte = texte.replaceAll("ỳ|ý|ỵ|ỷ|ỹ", "y");
        texte = texte.replaceAll("đ", "d");
        texte = texte.replaceAll("À|Á|Ạ|Ả|Ã|Â|Ầ|Ấ|Ậ|Ẩ|Ẫ|Ă|Ằ|Ắ|Ặ|Ẳ|Ẵ", "A");
        texte = texte.replaceAll("È|É|Ẹ|Ẻ|Ẽ|Ê|Ề|Ế|Ệ|Ể|Ễ", "E");
        texte = texte.replaceAll("Ì|Í|Ị|Ỉ|Ĩ", "I");
        texte = texte.replaceAll("Ò|Ó|Ọ|Ỏ|Õ|Ô|Ồ|Ố|Ộ|Ổ|Ỗ|Ơ|Ờ|Ớ|Ợ|Ở|Ỡ", "O");
        texte = texte.replaceAll("Ù|Ú|Ụ|Ủ|Ũ|Ư|Ừ|Ứ|Ự|Ử|Ữ", "U");
        texte = texte.replaceAll("Ỳ|Ý|Ỵ|Ỷ|Ỹ", "Y");
        texte = texte.replaceAll("Đ", "D");
        return texte;
    }

    /**
     * Stops native playback and the ticker; reset has an empty body. resumeTimer can start the
     * same timer again later.
     */
    public void shutdown() {
        stopAudio();
        CountDownTimer timer = this.timer;
        if (timer != null) {
            timer.cancel();
        }
        reset();
    }

    static final int MODE_HALF = 3;
    static final int MODE_BASS = 2;

    /**
     * Pixels of letterboxing above the 16:9 play area, set in onSurfaceChanged. The pad fields
     * that follow are already in pixels, multiplied by scale. drawIndicators and
     * touchPercussionPad work in pixels and add marginTop and centerX themselves.
     */
    int marginTop;
    /**
     * scaleX and scaleY convert layout units to surface pixels. Every drawSprite helper except
     * drawSpriteScaledInPlace multiplies by them, and onTouchEvent divides touch pixels by them.
     */
    float scaleY;
    /**
     * For each pad, drawIndicators and touchPercussionPad use the same combination of these
     * fields, so the drawn box is the hit box. Some values therefore serve as one pad's size and
     * another pad's offset: pad85Size is the size of pads 85 and 92, and pad90Size is also pad
     * 92's top.
     */
    float pad87OffsetX;
    float pad89OffsetX;
    float pad90Top;
    float pad86OffsetX;
    float pad86Size;
    float pad89Size;
    float pad88OffsetX;
    float pad90Size;
    float pad87Top;
    float pad88Size;
    float pad85Size;
    float pad92OffsetX;
    float pad84Top;
    float pad91Size;
    float pad91Top;
    float pad87Size;
    float pad89Top;
    float padLeftOffsetX;
    float pad86Top;
    float scaleX;
    float centerX;

    Texture iconPlay = new Texture();
    Texture iconPause = new Texture();
    Texture barSprite = new Texture();
    Texture[] padSprites = new Texture[9];
    Texture gridSprite = new Texture();
    Texture noteMarker = new Texture();
    Texture glowSprite = new Texture();
    Texture fallingNoteSprite = new Texture();
    Texture[] keyBackgrounds = new Texture[4];
    Texture[] digitGlyphs = new Texture[15];
    Texture[] measureSprites = new Texture[7];

    /**
     * Pulses between 0.8 and 1.2 while a waiting phase runs and is used as a size factor, so keys
     * in state 1 grow and shrink. Phase 1 restarts it at 1.0 rising when a group locks, and phase
     * 2 restarts it at 1.0 falling when playback holds.
     */
    float dimFactor = 1.0f;
    /**
     * True while an entry is loaded. Only then does the tick advance playOffset, and it then
     * requests a frame on every tick.
     */
    boolean editing = false;
    /**
     * Position in the selected entry, in the same units as its odd-slot values. The tick adds
     * elapsed milliseconds times the speed factor, and a value of 0 makes the tick reset the run's
     * counters.
     */
    int playOffset = 0;
    /**
     * Root key of the running accompaniment, taken from whiteKeySemitones, or -1 for none. The
     * tick plays accompaniment only while chordMode is 1 and this is set.
     */
    int heldNote;
    Glow[] flashRing;
    /**
     * flashHead is the next slot recordNote writes and flashTail the oldest live flash; equal
     * values mean the ring is empty.
     */
    int flashHead;
    int flashTail;


    /**
     * Uploads the bitmap into a new texture, draws it once with its pixel size as its layout size
     * at layout position x, y, then deletes the texture. Changes to a Bitmap therefore show on the
     * next draw, at the cost of one upload per call.
     */
    void drawBitmap(GL10 gl, Bitmap bitmap, float x, float y) {
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(32);
        byteBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer texCoords = byteBuffer.asFloatBuffer();
        texCoords.put(new float[] { 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f });
        ((Buffer) texCoords).position(0);
        int[] temp = new int[1];
        gl.glGenTextures(1, temp, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, temp[0]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, temp[0]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
        gl.glPushMatrix();
        // The quad is centred on the origin, so it is moved to the bitmap's centre and stretched
        // to the bitmap's width and height, converted by scaleX and scaleY.
        gl.glTranslatef((x + (bitmap.getWidth() / 2.0f)) * scaleX, (y + (bitmap.getHeight() / 2.0f)) * scaleY, 0.0f);
        gl.glRotatef(0.0f, 0.0f, 0.0f, 1.0f);
        gl.glScalef(bitmap.getWidth() * scaleX, bitmap.getHeight() * scaleY, 0.0f);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glPopMatrix();
        GLES10.glDeleteTextures(1, new int[] { temp[0] }, 0);
    }

    /**
     * Chord-mode keyboard: one full cell per white key and no black keys, matching touchKeyChords,
     * which maps x the same way. measureWidth and digitWidth use the 60 and 70 source widths of
     * measureSprites and digitGlyphs against a 128-wide key. With 14 keys a cell is about 91.4
     * wide.
     */
    void drawKeyLabels(GL10 gl, int howMany, int startKey, float y, float keySize) {
        float cellSize = 1280.0f / howMany;
        float measureWidth = ((60.0f * cellSize) / 128.0f);
        float digitWidth = ((70.0f * cellSize) / 128.0f);
        int[] pressedKeys = new int[10];
        int pressedCount = 0;
        int i = 0;
        while (true) {
            if (i >= 10) {
                break;
            }
            int pointerId = this.touchSlots[i].pointerId;
            int key = this.touchSlots[i].chordRoot;
            // Only lanes with a live note and a chordRoot other than -1 count. There are at most ten,
            // one per touchSlots entry, so pressedKeys cannot overflow. Every touchSlots entry must be
            // non-null here.
            if (!(pointerId == -9999 || key == -1)) {
                pressedKeys[pressedCount] = key;
                pressedCount++;
            }
            i++;
        }
        for (int j = 0; j < howMany; j++) {
            int whiteKey = j + startKey;
            if (whiteKey >= 0 && whiteKey < com.drasatia.piano.SongCatalog.whiteKeySemitones.length) {
                int background = 0;
                // heldNote always comes from whiteKeySemitones in touchKeyChords, so this lookup
                // gives its white-key position.
                if (this.heldNote != -1 && whiteKey == com.drasatia.piano.SongCatalog.whiteKeyIndexBySemitone[this.heldNote]) {
                    background = 1;
                }
                for (int m = 0; m < pressedCount; m++) {
                    if (pressedKeys[m] == com.drasatia.piano.SongCatalog.whiteKeySemitones[whiteKey]) {
                        background = 1;
                    }
                }
                // Background 1 marks a key held through heldNote or pressed in a lane; otherwise
                // background 0 is used.
                drawSpriteSized(gl, this.keyBackgrounds[background], j * cellSize, y, cellSize, keySize);
                // measureSprites has seven entries, so whiteKey / 7 must stay below 7, meaning
                // keys below 49.
                drawSpriteSized(gl, this.measureSprites[whiteKey / 7], j * cellSize + ((cellSize - measureWidth) / 2.0f), (y + keySize) - 61.0f, measureWidth, 34.0f);
                // The glyph depends on the key's position within its group of seven and on that
                // position's chordVariants entry.
                drawSpriteSized(gl, this.digitGlyphs[this.chordKeyGlyphs[whiteKey % 7][this.chordVariants[whiteKey % 7]]], j * cellSize + ((cellSize - digitWidth) / 2.0f), (y + keySize) - 62.0f, digitWidth, 36.0f);
            }
        }
    }

    /**
     * Thirteen buttons 75 apart from x 51, matching handleAccompanimentTouch, which maps button b
     * to accompanimentRow b - 1. barSprite is drawn over them at x 70.
     */
    void drawAccompanimentBar(GL10 gl, float y) {
        for (int button = 0; button < 13; button++) {
            // Slot accompanimentRow + 1 shows iconPause. So accompanimentRow -1 highlights slot 0, and
            // values outside -1..11 highlight none.
            if (button != this.accompanimentRow + 1) {
                drawSprite(gl, this.iconPlay, 51 + (button * 75), y + 11.0f);
            } else {
                drawSprite(gl, this.iconPause, 51 + (button * 75), y + 11.0f);
            }
        }
        drawSprite(gl, this.barSprite, 70.0f, y + 31.0f);
    }

    void drawIndicators(GL10 gl) {
        int[] pressedKeys = new int[10];
        // pressedChannels holds each lane's padPressTime, which the tick counts up to 100
        // milliseconds after a pad is hit.
        int[] pressedChannels = new int[10];
        int pressedCount = 0;
        for (int i = 0; i < 10; i++) {
            int note = this.touchSlots[i].soundingNote;
            // This keeps lanes with a live note (pointerId not -9999) whose soundingNote is above 83.
            // That soundingNote value is what the nine checks below compare against keys 84..92.
            if (!(this.touchSlots[i].pointerId == -9999 || note <= 83)) {
                pressedKeys[pressedCount] = note;
                pressedChannels[pressedCount] = this.touchSlots[i].padPressTime;
                pressedCount++;
            }
        }
        // Fifteen 40-wide strips, 120 apart from x -200 and turned 45 degrees, form the background
        // behind the pads.
        for (int i2 = 0; i2 < 15; i2++) {
            drawSpriteSizedRotated(gl, this.gridSprite, (i2 * 120) + -200, -150.0f, 40.0f, 1000.0f, 45.0f);
        }
        // Each indicator key k in 84..92 draws padSprites[k - 84]. Its size factor is 1.0 by
        // default, dimFactor when keyStates[k] is 1, and 0.92 when it is 2. A live lane on k with
        // a padPressTime below 100 forces 0.92.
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
        // Pads are drawn in the order 87, 92, 88, 86, 89, 84, 90, 85, 91, so later pads cover
        // earlier ones where they overlap.
        drawSpriteScaledInPlace(gl, this.padSprites[3], this.centerX - this.pad87OffsetX, this.marginTop + this.pad87Top, this.pad87Size, this.pad87Size, indicatorAlpha);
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
        drawSpriteScaledInPlace(gl, this.padSprites[8], this.centerX - this.pad92OffsetX, this.marginTop + this.pad90Size, this.pad85Size, this.pad85Size, indicatorAlpha2);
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
        drawSpriteScaledInPlace(gl, this.padSprites[4], this.centerX + this.pad88OffsetX, this.pad88Size + this.marginTop, this.pad88Size, this.pad88Size, indicatorAlpha3);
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
        drawSpriteScaledInPlace(gl, this.padSprites[2], this.centerX - this.pad86OffsetX, this.marginTop + this.pad86Top, this.pad86Size, this.pad86Size, indicatorAlpha4);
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
        drawSpriteScaledInPlace(gl, this.padSprites[5], this.centerX + this.pad89OffsetX, this.marginTop + this.pad89Top, this.pad89Size, this.pad89Size, indicatorAlpha5);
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
        drawSpriteScaledInPlace(gl, this.padSprites[0], this.centerX - this.padLeftOffsetX, this.marginTop + this.pad84Top, this.pad90Size, this.pad90Size, indicatorAlpha6);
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
        drawSpriteScaledInPlace(gl, this.padSprites[6], this.centerX - this.padLeftOffsetX, this.marginTop + this.pad90Top, this.pad90Size, this.pad90Size, indicatorAlpha7);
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
        drawSpriteScaledInPlace(gl, this.padSprites[1], this.centerX - this.padLeftOffsetX, this.marginTop, this.pad85Size, this.pad85Size, indicatorAlpha8);
        float indicatorAlpha9 = 1.0f;
        switch (this.keyStates[91]) {
            case 1:
                indicatorAlpha9 = this.dimFactor;
                break;
            case 2:
                indicatorAlpha9 = 0.92f;
                break;
        }
        // Unlike the loops above, this one has no break. The result is the same, because every
        // match sets the same value.
        for (int i11 = 0; i11 < pressedCount; i11++) {
            if (pressedKeys[i11] == 91 && pressedChannels[i11] < 100) {
                indicatorAlpha9 = 0.92f;
            }
        }
        drawSpriteScaledInPlace(gl, this.padSprites[7], this.centerX + this.pad89Size, this.marginTop + (-this.pad91Top), this.pad91Size, this.pad91Size, indicatorAlpha9);
    }

    /**
     * Draws a full-height glowSprite column at each black-key position of the window. i starts at
     * -1 so the black key left of the first white key is included. SongCatalog.noteVelocities[key
     * % 7] gives how far left of the white-key boundary that black key starts, in black-key
     * widths, as in drawBoard.
     */
    void drawGlows(GL10 gl, int howMany, int startKey, float y, float keySize) {
        float noteWidth = ((78.0f * (1280.0f / howMany)) / 128.0f);
        for (int i = -1; i < howMany; i++) {
            int glowKey = i + startKey;
            if (!(glowKey < 0 || glowKey >= com.drasatia.piano.SongCatalog.sharpSemitones.length || com.drasatia.piano.SongCatalog.sharpSemitones[glowKey] == -1)) {
                drawSpriteSized(gl, this.glowSprite, ((i + 1) * (1280.0f / howMany)) - (com.drasatia.piano.SongCatalog.noteVelocities[glowKey % 7] * noteWidth), y, noteWidth, keySize);
            }
        }
        // The star particles along the top are drawn over the glows here rather than in
        // onDrawFrame.
        drawLeftFades(gl);
    }

    /**
     * For each live flash, the inner loop finds the window key with a matching semitone and
     * centres noteMarker on it at the flash's offset: 0.8 of a cell for black keys, 1.3 for white
     * keys. A flash whose key lies outside the window draws nothing but still moves.
     */
    void drawTouches(GL10 gl) {
        float cellSize = 1280.0f / this.visibleKeys;
        float halfCell = cellSize / 2.0f;
        float sharpWidth = ((78.0f * cellSize) / 128.0f);
        float offset = sharpWidth / 2.0f;
        float halfWidth = cellSize * 1.3f;
        float smallSize = cellSize * 0.8f;
        int flash = this.flashTail;
        int head = this.flashHead;
        // walk the ring buffer of touch flashes from tail to head
        while (flash != head) {
            for (int i = -1; i < this.visibleKeys; i++) {
                int whiteKey = i + this.keyboardStart;
                if (!(whiteKey < 0 || whiteKey >= com.drasatia.piano.SongCatalog.sharpSemitones.length || com.drasatia.piano.SongCatalog.sharpSemitones[whiteKey] != this.flashRing[flash].key)) {
                    drawSpriteOffsetY(gl, this.noteMarker, ((i + 1) * cellSize) - (com.drasatia.piano.SongCatalog.noteVelocities[whiteKey % 7] * sharpWidth) + offset, this.flashRing[flash].offset, smallSize, smallSize);
                }
                if (!(whiteKey < 0 || whiteKey >= com.drasatia.piano.SongCatalog.whiteKeySemitones.length || com.drasatia.piano.SongCatalog.whiteKeySemitones[whiteKey] != this.flashRing[flash].key)) {
                    drawSpriteOffsetY(gl, this.noteMarker, ((i + 1) * cellSize) - halfCell, this.flashRing[flash].offset, halfWidth, halfWidth);
                }
            }
            flash++;
            flash %= 32;
        }
    }

    /**
     * Draws upcoming groups of the selected entry as markers above the keyboard. A value d ahead
     * of playOffset sits at y 360 - d / 5, so d 1000 lands at 160. Drawing stops after the first
     * group 400 or more ahead, which is past the top edge.
     */
    void drawHeldNotes(GL10 gl) {
        if (this.editing) {
            float spacing = 1280.0f / this.visibleKeys;
            float spacingHalf = spacing / 2.0f;
            float blackSpacing = ((78.0f * spacing) / 128.0f);
            float blackHalf = blackSpacing / 2.0f;
            float whiteSize = spacing * 1.3f;
            float blackSize = spacing * 0.8f;
            int realSong = this.selectedIndex;
            int currentTime = this.playOffset;
            int eventCursor = this.playheadIndex;
            float y = 0.0f;
            while (eventCursor < songNoteCount(realSong) / 2 - 1 && y < 400.0f) {
                // The offset comes from the odd slot of the pair at eventCursor, while the keys
                // drawn come from the pairs after it.
                y = (noteAt(realSong, (eventCursor * 2) + 1) - currentTime) / 5.0f;
                int groupTime = noteAt(realSong, ((eventCursor + 1) * 2) + 1);
                // This draws every following event whose tick equals groupTime, so a chord lands in
                // one row. It stops at the last full pair.
                do {
                    eventCursor++;
                    int key = noteAt(realSong, eventCursor * 2);
                    if (key >= 0 && key <= 83) {
                        if (com.drasatia.piano.SongCatalog.isWhiteKeyBySemitone[key % 12]) {
                            int localSlot = com.drasatia.piano.SongCatalog.whiteKeyIndexBySemitone[key] - this.keyboardStart;
                            if (localSlot >= 0 && localSlot < this.visibleKeys) {
                                drawSpriteOffsetY(gl, this.noteMarker, (localSlot * spacing) + spacingHalf, 360.0f - y, whiteSize, whiteSize);
                            }
                        } else {
                            int localSlot = com.drasatia.piano.SongCatalog.whiteKeyIndexBySemitone[key] - this.keyboardStart;
                            // A sharp key may sit one slot left of the first column. Its position
                            // is measured back from the boundary at localSlot + 1, so it can
                            // still reach the first column.
                            if (localSlot >= -1 && localSlot < this.visibleKeys) {
                                drawSpriteOffsetY(gl, this.noteMarker, ((localSlot + 1) * spacing) - (com.drasatia.piano.SongCatalog.noteVelocities[com.drasatia.piano.SongCatalog.whiteKeyIndexBySemitone[key] % 7] * blackSpacing) + blackHalf, 360.0f - y, blackSize, blackSize);
                            }
                        }
                    }
                    if (eventCursor >= songNoteCount(realSong) / 2 - 1) {
                        break;
                    }
                } while (groupTime == noteAt(realSong, ((eventCursor + 1) * 2) + 1));
            }
        }
    }

    /**
     * Falling-note screen for phase 2. Each group gets one marker, in one of four lanes chosen by
     * the pair index of its first in-range key mod 4, the same rule moveKey uses to answer a lane.
     * In-range keys depend on the entry: ordinary songs 0..83, drum lessons 84..92, recorded
     * tracks 0..92.
     */
    void drawFallingNotes(GL10 gl) {
        int realSong = this.selectedIndex;
        if (this.editing && realSong >= 0 && realSong < com.drasatia.piano.SongCatalog.songTitles.length + com.drasatia.piano.SongCatalog.trackNames.length) {
            int currentTime = this.playOffset;
            int eventCursor = this.playheadIndex;
            float y = 0.0f;
            float[] xs = new float[32];
            float[] ys = new float[32];
            float[] zs = new float[32];
            int drawn = 0;
            while (eventCursor < songNoteCount(realSong) / 2 - 1 && y < 350.0f && drawn < 32) {
                y = (noteAt(realSong, (eventCursor * 2) + 1) - currentTime) / 5.0f;
                if (y < 350.0f) {
                    int groupTime = noteAt(realSong, ((eventCursor + 1) * 2) + 1);
                    boolean firstInGroup = true;
                    do {
                        eventCursor++;
                        int key = noteAt(realSong, eventCursor * 2);
                        boolean inRange = false;
                        if (this.selectedIndex < com.drasatia.piano.SongCatalog.songTitles.length - com.drasatia.piano.SongCatalog.drumLessons.length ? !(key < 0 || key > 83) : (this.selectedIndex < com.drasatia.piano.SongCatalog.songTitles.length ? !(key < 84 || key > 92) : (this.selectedIndex >= com.drasatia.piano.SongCatalog.songTitles.length + com.drasatia.piano.SongCatalog.trackNames.length || !(key < 0 || key > 92)))) {
                            inRange = true;
                        }
                        if (firstInGroup && inRange) {
                            // perspective: depth, then screen row, then lane position
                            zs[drawn] = 600.0f - (2.0f * y);
                            // Worked values: y 0 gives depth 600 and row about 600; y 100 gives
                            // depth 400 and row about 313; y 300 gives depth 0 and row 0.
                            ys[drawn] = zs[drawn] * ((zs[drawn] * 0.001086f) + 0.348485f);
                            // At row 600 the four lanes reach x 244, 508, 772 and 1036, the
                            // centres of the four banners onDrawFrame draws at y 604. At row 0
                            // they narrow to 502, 594, 686 and 778.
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
                            firstInGroup = false;
                        }
                        if (eventCursor >= songNoteCount(realSong) / 2 - 1 || groupTime != noteAt(realSong, ((eventCursor + 1) * 2) + 1)) {
                            break;
                        }
                    } while (drawn < 32);
                }
            }
            for (int j = 0; j < drawn; j++) {
                // This reuses the factor from the row formula, but takes it from the row rather
                // than the depth, and uses it as a size scale. A row of 600 gives about 1.0 and a
                // row of 0 gives about 0.35. drawSpriteOffsetYScaled shrinks the sprite by it; it
                // does not fade it.
                float alpha = (ys[j] * 0.001086f) + 0.348485f;
                // Depth exactly 600 means the group's value equals playOffset, which happens while
                // the tick holds playback there. That marker pulses with dimFactor between 0.6 and
                // 1.0 of its size.
                if (zs[j] == 600.0f) {
                    alpha *= this.dimFactor - 0.2f;
                }
                drawSpriteOffsetYScaled(gl, this.fallingNoteSprite, xs[j], ys[j], 270.0f, 135.0f, alpha);
            }
        }
    }

    /**
     * Draws the texture at its source size, converting position and size from layout units to
     * pixels.
     */
    void drawSprite(GL10 gl, Texture tex, float x, float y) {
        tex.bind(gl, GL10.GL_CLAMP_TO_EDGE);
        tex.draw(gl, x * scaleX, y * scaleY, tex.textureWidth * scaleX, tex.textureHeight * scaleY, 0.0f);
    }

    void drawSpriteRotated(GL10 gl, Texture tex, float x, float y, float angle) {
        tex.bind(gl, GL10.GL_CLAMP_TO_EDGE);
        tex.draw(gl, x * scaleX, y * scaleY, tex.textureWidth * scaleX, tex.textureHeight * scaleY, angle);
    }

    /**
     * Centres the texture on x, y at scale times its size. Height uses scaleX like width, so the
     * sprite keeps its proportions on any surface.
     */
    void drawSpriteCentered(GL10 gl, Texture tex, float x, float y, float scale, float angle) {
        tex.bind(gl, GL10.GL_CLAMP_TO_EDGE);
        tex.draw(gl, (x * scaleX) - ((tex.textureWidth * scaleX) * scale) / 2.0f, (y * scaleY) - ((tex.textureHeight * scaleX) * scale) / 2.0f, tex.textureWidth * scaleX * scale, tex.textureHeight * scaleX * scale, angle);
    }

    /**
     * Centres the texture horizontally on x, with its top edge at y.
     */
    void drawSpriteCenteredX(GL10 gl, Texture tex, float x, float y) {
        tex.bind(gl, GL10.GL_CLAMP_TO_EDGE);
        tex.draw(gl, (x - (tex.textureWidth / 2.0f)) * scaleX, y * scaleY, tex.textureWidth * scaleX, tex.textureHeight * scaleY, 0.0f);
    }

    void drawSpriteSized(GL10 gl, Texture tex, float x, float y, float width, float height) {
        tex.bind(gl, GL10.GL_CLAMP_TO_EDGE);
        float mx = scaleX;
        float my = scaleY;
        tex.draw(gl, x * mx, y * my, width * mx, height * my, 0.0f);
    }

    /**
     * Used for sprites whose size factor pulses: the box stays centred on x, y while scale changes
     * its size.
     */
    void drawSpriteCenteredScaled(GL10 gl, Texture tex, float x, float y, float width, float height, float scale) {
        tex.bind(gl, GL10.GL_CLAMP_TO_EDGE);
        float mx = scaleX;
        // scale multiplies the size around x, y.
        float newWidth = (width * mx) * scale;
        float my = scaleY;
        tex.draw(gl, (x * mx) - (newWidth / 2.0f), (y * my) - (((height * my) * scale) / 2.0f), newWidth, ((height * my) * scale), 0.0f);
    }

    void drawSpriteSizedRotated(GL10 gl, Texture tex, float x, float y, float width, float height, float angle) {
        tex.bind(gl, GL10.GL_CLAMP_TO_EDGE);
        float mx = scaleX;
        float my = scaleY;
        tex.draw(gl, x * mx, y * my, width * mx, height * my, angle);
    }

    /**
     * Centres a width-by-height box on x, y. Height is converted with scaleX, so the marker keeps
     * its proportions even when the surface is not 16:9.
     */
    void drawSpriteOffsetY(GL10 gl, Texture tex, float x, float y, float width, float height) {
        tex.bind(gl, GL10.GL_CLAMP_TO_EDGE);
        float newWidth = width * scaleX;
        tex.draw(gl, (x - (width / 2.0f)) * scaleX, (y * scaleY) - ((height * scaleX) / 2.0f), newWidth, height * scaleX, 0.0f);
    }

    void drawSpriteOffsetYScaled(GL10 gl, Texture tex, float x, float y, float width, float height, float scale) {
        tex.bind(gl, GL10.GL_CLAMP_TO_EDGE);
        // As in drawSpriteCenteredScaled, scale multiplies the size around the centre, and height
        // uses scaleX.
        float newWidth = (width * scaleX) * scale;
        tex.draw(gl, (x * scaleX) - (newWidth / 2.0f), (y * scaleY) - (((height * scaleX) * scale) / 2.0f), newWidth, ((height * scaleX) * scale), 0.0f);
    }

    /**
     * The width-by-height box shrinks by scale about its own centre, and x, y stay its
     * full-size top-left corner. With width 100 and scale 0.92 the
     * sprite is drawn 92 wide, 4 units right of x. Nothing is multiplied by scaleX or scaleY, so
     * coordinates reach tex.draw exactly as passed.
     */
    void drawSpriteScaledInPlace(GL10 gl, Texture tex, float x, float y, float width, float height, float scale) {
        tex.bind(gl, GL10.GL_CLAMP_TO_EDGE);
        tex.draw(gl, ((width * (1.0f - scale)) / 2.0f) + x, y + ((height * (1.0f - scale)) / 2.0f), width * scale, height * scale, 0.0f);
    }


    /**
     * Value 1 is the on state of metronomeMode, chordMode and sustainMode; the draw code and
     * touchMetronome compare against it.
     */
    static final int MODE_AUTO = 1;
    static final int MODE_FULL = 5;

    /**
     * 1 while the metronome runs: the tick plays key 93 every 768 units of scaled time and flips
     * metronomeBeat. Opening or starting an entry sets it back to 0.
     */
    int metronomeMode = MODE_NONE;



    /**
     * Draws a keyboard of w white keys, starting at white key firstWhiteKey, in the band from
     * boardTop to boardTop + boardHeight. It uses three passes: white keys not waiting, then
     * waiting white keys, then black keys. Waiting keys pulse above full size, so drawing them
     * after their neighbours keeps them on top, and black keys always cover the white ones.
     */
    void drawBoard(GL10 gl, int w, int firstWhiteKey, int labelMode, float boardTop, float boardHeight) {
        // White keys are centered at boardTop + boardHeight /
        // 2, and black keys are 458/720 of it, e.g. 458 for a 720-high board.
        float keyCenterY = boardTop + (boardHeight / 2f);
        float keyWidth = (1280f / w);
        // With w 14 a white key is about 91.4 wide and a black key about 55.7, and sharpMapScale
        // is the 60/128 share used for the group sprite. The ratios follow the 128-wide white and
        // 78-wide black source sprites.
        float blackKeyWidth = (78f * keyWidth / 128f);
        float keyHeight = (458f * boardHeight / 720f);
        float sharpMapScale = (60f * keyWidth / 128f);
        float scaledHeightY = keyHeight / 2f;
        // Notes held by touches override keyStates for the pressed look, so a key under a finger
        // shows as pressed even when the song has it idle or waiting.
        int[] touchedKeyIdx = new int[10];
        int touchedCnt = 0;
        for (int i = 0; i < 10; i++) {
            int a = touchSlots[i].pointerId;
            int b = touchSlots[i].soundingNote;
            // A touch slot counts only when pointerId is not -9999 and soundingNote is not -1. soundingNote
            // then holds the semitone index that is compared with the keyStates indices below.
            if ((a != -9999) && (b != -1)) {
                touchedKeyIdx[touchedCnt] = b;
                touchedCnt++;
            }
        }
        // the layer index is kept from the previous key when a state is not recognized
        int layer = 0;
        for (int i = 0; i < w; i++) {
            int ii = i + firstWhiteKey;
            if ((ii < 0) || (ii >= SongCatalog.whiteKeySemitones.length)) {
                continue;
            }
            int state = keyStates[SongCatalog.whiteKeySemitones[ii]];
            float alpha;
            if (state == 0) {
                layer = 0;
                alpha = 1f;
            } else if (state == 1) {
                alpha = dimFactor;
                layer = 1;
            } else {
                if (state == 2) {
                    layer = 1;
                }
                alpha = 1f;
            }
            // A key held by a touch is treated as state 2. It is drawn in the first pass with
            // layer 1 at full alpha, whatever keyStates says.
            for (int j = 0; j < touchedCnt; j++) {
                if (touchedKeyIdx[j] == SongCatalog.whiteKeySemitones[ii]) {
                    layer = 1;
                    alpha = 1f;
                    state = 2;
                    break;
                }
            }

            // Only states 0 and 2 draw in this pass. State 1 waits for the second pass, and any
            // other value draws nothing.
            if ((state == 0) || (state == 2)) {
                drawSpriteCenteredScaled(gl, keyBackgrounds[layer], (i + 0.5f) * keyWidth, keyCenterY, keyWidth,
                        boardHeight, alpha);
                if (labelMode == 1) {
                    // measureSprites[ii / 7] is chosen by the key's group of seven, so every key
                    // in one group shows the same sprite.
                    drawSpriteSized(gl, measureSprites[ii / 7],
                            i * keyWidth + ((keyWidth - sharpMapScale) / 2f),
                            boardTop + boardHeight - 62f, sharpMapScale, 36f);
                    int letterWidth = NOTE_LETTER_WIDTHS[ii % 7], octaveWidth = OCTAVE_NUMBER_WIDTHS[ii / 7];
                    // The digit sprite, a one-unit gap and the label sprite together are letterWidth + octaveWidth
                    // + 1 units of keyWidth / 128. Subtracting half of that (hence /256) centers
                    // the pair on the key. For letterWidth 20 and octaveWidth 12 the pair is 33/128 of a key wide
                    // and starts 33/256 of a key left of center.
                    float labelX = (i + 0.5f - (letterWidth + octaveWidth + 1f) / 256f) * keyWidth;
                    drawSpriteSized(gl, noteLetterSprites[ii % 7], labelX, boardTop + boardHeight - 54f,
                            letterWidth * keyWidth / 128f, 20f);
                    drawSpriteSized(gl, octaveNumberSprites[ii / 7], labelX + ((letterWidth + 1f) * keyWidth / 128f),
                            boardTop + boardHeight - 54f, octaveWidth * keyWidth / 128f, 20f);
                } else {
                    if (labelMode == 2) {
                        drawSpriteSized(gl, measureSprites[ii / 7],
                                i * keyWidth + ((keyWidth - sharpMapScale) / 2f),
                                boardTop + boardHeight - 62f, sharpMapScale, 36f);
                        int solfegeWidth = SOLFEGE_WIDTHS[ii % 7];
                        float solfegeX = keyWidth * (i + 0.5f - solfegeWidth / 256f);
                        drawSpriteSized(gl, solfegeSprites[ii % 7], solfegeX, boardTop + boardHeight - 54f,
                                solfegeWidth * keyWidth / 128f, 20f);
                    }
                }
            }
        }
        for (int i = 0; i < w; i++) {
            int ii = i + firstWhiteKey;
            if ((ii < 0) || (ii >= SongCatalog.whiteKeySemitones.length)) {
                continue;
            }
            int state = keyStates[SongCatalog.whiteKeySemitones[ii]];
            float alpha;
            if (state == 0) {
                layer = 0;
                alpha = 1f;
            } else if (state == 1) {
                alpha = dimFactor;
                layer = 1;
            } else {
                if (state == 2) {
                    layer = 1;
                }
                alpha = 1f;
            }
            for (int j = 0; j < touchedCnt; j++) {
                if (touchedKeyIdx[j] == SongCatalog.whiteKeySemitones[ii]) {
                    layer = 1;
                    alpha = 1f;
                    state = 2;
                    break;
                }
            }
            // Second pass: only keys still in state 1 after the touch check, drawn at the pulsing
            // dimFactor size.
            if (state == 1) {
                drawSpriteCenteredScaled(gl, keyBackgrounds[layer], (i + 0.5f) * keyWidth, keyCenterY, keyWidth,
                        boardHeight, alpha);
                if (labelMode == 1) {
                    drawSpriteSized(gl, measureSprites[ii / 7],
                            i * keyWidth + ((keyWidth - sharpMapScale) / 2f),
                            boardTop + boardHeight - 62f, sharpMapScale, 36f);
                    int letterWidth = NOTE_LETTER_WIDTHS[ii % 7], octaveWidth = OCTAVE_NUMBER_WIDTHS[ii / 7];
                    float labelX = (i + 0.5f - (letterWidth + octaveWidth + 1f) / 256f) * keyWidth;
                    drawSpriteSized(gl, noteLetterSprites[ii % 7], labelX, boardTop + boardHeight - 54f,
                            letterWidth * keyWidth / 128f, 20f);
                    drawSpriteSized(gl, octaveNumberSprites[ii / 7], labelX + ((letterWidth + 1f) * keyWidth / 128f),
                            boardTop + boardHeight - 54f, octaveWidth * keyWidth / 128f, 20f);
                } else {
                    if (labelMode == 2) {
                        drawSpriteSized(gl, measureSprites[ii / 7],
                                i * keyWidth + ((keyWidth - sharpMapScale) / 2f),
                                boardTop + boardHeight - 62f, sharpMapScale, 36f);
                        int solfegeWidth = SOLFEGE_WIDTHS[ii % 7];
                        float solfegeX = keyWidth * (i + 0.5f - solfegeWidth / 256f);
                        drawSpriteSized(gl, solfegeSprites[ii % 7], solfegeX, boardTop + boardHeight - 54f,
                                solfegeWidth * keyWidth / 128f, 20f);
                    }
                }
            }
        }
        // Black keys: i starts at -1 for the key left of the first white key, and -1 in
        // sharpSemitones means no black key follows that white key. Touched or state-2 black keys
        // use layer 3 and others use layer 2, with state 1 pulsing in size.
        for (int i = -1; i < w; i++) {
            int ii = i + firstWhiteKey;
            if ((ii < 0) || (ii >= SongCatalog.sharpSemitones.length)) {
                continue;
            }

            if (SongCatalog.sharpSemitones[ii] == -1) {
                continue;
            }

            int state = keyStates[SongCatalog.sharpSemitones[ii]];
            float alpha;
            if (state == 0) {
                alpha = 1f;
                layer = 2;
            } else if (state == 1) {
                alpha = dimFactor;
                layer = 2;
            } else {
                if (state == 2) {
                    layer = 3;
                }
                alpha = 1f;
            }
            for (int j = 0; j < touchedCnt; j++) {
                if (touchedKeyIdx[j] == SongCatalog.sharpSemitones[ii]) {
                    layer = 3;
                    alpha = 1f;
                }
            }
            // The key is centred half its width right of its left edge, (i + 1) * keyWidth -
            // noteVelocities * blackKeyWidth, and vertically in the top keyHeight of the board.
            drawSpriteCenteredScaled(gl, keyBackgrounds[layer],
                    (i + 1) * keyWidth + blackKeyWidth / 2f - SongCatalog.noteVelocities[ii % 7] * blackKeyWidth,
                    boardTop + scaledHeightY, blackKeyWidth, keyHeight, alpha);
        }

    }

    /**
     * Mirror of drawBoard for the upper keyboard of displayMode 4. Key i goes to slot w - i - 1
     * and every sprite is turned 180 degrees, so the board reads correctly from the far side. It
     * draws a single white pass with no size pulse, and state 1 shows as unpressed.
     */
    void drawBoardInverted(GL10 gl, int w, int firstWhiteKey, int labelMode, float boardTop, float boardHeight) {
        float keyWidth = (1280f / w);
        float blackKeyWidth = (78f * keyWidth / 128f);
        float keyHeight = (458f * boardHeight / 720f);
        float sharpMapScale = (60f * keyWidth / 128f);
        int[] touchedKeyIdx = new int[10];
        int touchedCnt = 0;
        for (int i = 0; i < 10; i++) {
            int a = touchSlots[i].pointerId;
            int b = touchSlots[i].soundingNote;
            if ((a != -9999) && (b != -1)) {
                touchedKeyIdx[touchedCnt] = b;
                touchedCnt++;
            }
        }
        // the layer index is kept from the previous key when a state is not recognized
        int layer = 0;
        for (int i = 0; i < w; i++) {
            int ii = i + firstWhiteKey;
            if ((ii < 0) || (ii >= SongCatalog.whiteKeySemitones.length)) {
                continue;
            }
            int state = keyStates[SongCatalog.whiteKeySemitones[ii]];
            if ((state == 0) || (state == 1)) {
                layer = 0;
            } else if (state == 2) {
                layer = 1;
            }
            for (int j = 0; j < touchedCnt; j++) {
                if (touchedKeyIdx[j] == SongCatalog.whiteKeySemitones[ii]) {
                    layer = 1;
                }
            }
            drawSpriteSizedRotated(gl, keyBackgrounds[layer], (w - i - 1) * keyWidth, boardTop, keyWidth, boardHeight,
                    180f);
            if (labelMode == 1) {
                drawSpriteSizedRotated(gl, measureSprites[ii / 7],
                        (w - i - 1) * keyWidth + (keyWidth - sharpMapScale) / 2f,
                        boardTop + 26f, sharpMapScale, 36f, 180f);

                int letterWidth = NOTE_LETTER_WIDTHS[ii % 7], octaveWidth = OCTAVE_NUMBER_WIDTHS[ii / 7];
                float labelX = keyWidth * (w - i - 0.5f - (letterWidth + octaveWidth + 1f) / 256f);
                // Label and digit swap places compared with drawBoard. The label sits at labelX and
                // the digit octaveWidth + 1 units to its right.
                drawSpriteSizedRotated(gl, noteLetterSprites[ii % 7], labelX + ((octaveWidth + 1f) * keyWidth / 128f),
                        boardTop + 34f, letterWidth * keyWidth / 128f, 20f, 180f);
                drawSpriteSizedRotated(gl, octaveNumberSprites[ii / 7], labelX, boardTop + 34f, keyWidth * octaveWidth / 128f,
                        20f, 180f);
            } else {
                if (labelMode == 2) {
                    drawSpriteSizedRotated(gl, measureSprites[ii / 7],
                            (w - i - 1) * keyWidth + (keyWidth - sharpMapScale) / 2f,
                            boardTop + 26f, sharpMapScale, 36f, 180f);
                    int solfegeWidth = SOLFEGE_WIDTHS[ii % 7];
                    float solfegeX = keyWidth * (w - i - 0.5f - solfegeWidth / 256f);
                    drawSpriteSizedRotated(gl, solfegeSprites[ii % 7], solfegeX, boardTop + 34f,
                            solfegeWidth * keyWidth / 128f, 20f, 180f);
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

            int state = keyStates[SongCatalog.sharpSemitones[ii]];
            if ((state == 0) || (state == 1)) {
                layer = 2;
            } else if (state == 2) {
                layer = 3;
            }
            for (int j = 0; j < touchedCnt; j++) {
                if (touchedKeyIdx[j] == SongCatalog.sharpSemitones[ii]) {
                    layer = 3;
                }
            }
            // The mirrored left edge is 1280 minus drawBoard's right edge, 1280 - ((i + 1) *
            // keyWidth - nv * blackKeyWidth) - blackKeyWidth, which simplifies to this. Black keys
            // hang from the bottom edge because the board is upside down.
            drawSpriteSizedRotated(gl, keyBackgrounds[layer],
                    (w - i - 1) * keyWidth - (1f - SongCatalog.noteVelocities[ii % 7]) * blackKeyWidth,
                    boardTop + boardHeight - keyHeight, blackKeyWidth, keyHeight, 180f);
        }
    }

    /**
     * Draws one note on the staff at x: ledger lines, the note head at its NOTE_STAFF_Y row and a
     * sharp sign for black keys, all shifted by y. mapId must be 0..83, the range of the staff
     * tables.
     */
    void drawKeyMarks(GL10 gl, int mapId, float x, float y) {
        if (LEDGER_LINE_COUNTS[mapId] > 0) {
            for (int i = 0; i < LEDGER_LINE_COUNTS[mapId]; i++)
                drawSpriteSized(gl, lineSprite, x - 10, i * 20 + 275 + y, 50, 3);
        } else if (LEDGER_LINE_COUNTS[mapId] < 0) {
            for (int i = 0; i < -LEDGER_LINE_COUNTS[mapId]; i++)
                drawSpriteSized(gl, lineSprite, x - 10, 155 - i * 20 + y, 50, 3);
        }
        drawSprite(gl, dotIcon, x, NOTE_STAFF_Y[mapId] + y);

        // IS_BLACK_KEY repeats every 12 indices, so mapId % 12 picks the same entry in every octave.
        if (IS_BLACK_KEY[mapId % 12]) {
            drawSprite(gl, sharpSign, x + 35, NOTE_STAFF_Y[mapId] - 5 + y);
        }
    }

    /**
     * Staff layer for displayMode 2: background strips, star particles, then headerPanel at y 150.
     * scrollOffset below -36 counts as -36, so the staff rises at most 36 units when the HUD
     * slides away.
     */
    void drawStaff(GL10 gl) {
        float dy = 0;
        if (scrollOffset < -36) {
            dy = -36;
        } else
            dy = scrollOffset;
        for (int i = 0; i < 15; i++)
            drawSpriteSizedRotated(gl, gridSprite, i * 120 - 200, -50, 40, 500, 45);
        drawLeftFades(gl);
        drawSprite(gl, headerPanel, 0, dy + 150);
    }

    /**
     * Draws the notes played live, which recordKeyEvent adds and the tick moves left at 0.2 units
     * per millisecond, through drawKeyMarks, with one stem per chord.
     */
    void drawScroll(GL10 gl) {
        float dy = 0;
        if (scrollOffset < -36) {
            dy = -36;
        } else
            dy = scrollOffset;
        // noteEventHead is the first slot drawn and noteEventTail is one past the last. Equal values draw
        // nothing.
        int slot = noteEventHead, end = noteEventTail;
        float stemTop = 9999, stemBottom = -9999;
        float chordX = -1;
        boolean stemRight = true;
        // the slots form a ring of 32 entries
        for (; slot != end; slot++, slot %= 32) {
            // Indices outside 0..83 are skipped because drawKeyMarks uses them to index NOTE_STAFF_Y
            // and LEDGER_LINE_COUNTS.
            if ((noteEvents[slot].key < 0) || (noteEvents[slot].key > 83)) {
                continue;
            }
            // Consecutive entries sharing a position form one chord. Its stem is drawn when the
            // position changes, and once more after the loop. The stem spans from the highest head
            // top to the lowest head bottom (top + 68). chordX = -1 means no chord has been seen yet.
            if (chordX != noteEvents[slot].x) {
                if (chordX != -1) {
                    if (stemRight) {
                        drawSpriteSized(gl, stemLine, 27 + chordX, stemTop, 4, stemBottom - stemTop);
                    } else {
                        drawSpriteSized(gl, stemLine, chordX - 1, stemTop, 4, stemBottom - stemTop);
                    }
                }
                chordX = noteEvents[slot].x;
                stemRight = noteEvents[slot].stemRight;
                stemTop = 9999;
                stemBottom = -9999;
            }
            {
                // A stem on the right rises 60 above the head and one on the left starts 13 below
                // it. Either way each head adds a span 68 tall.
                float headTop = stemRight ? (noteEvents[slot].staffY - 60 + dy) : (noteEvents[slot].staffY + 13 + dy);
                if (stemTop > headTop) {
                    stemTop = headTop;
                }
                float headBottom = headTop + 68;
                if (stemBottom < headBottom) {
                    stemBottom = headBottom;
                }
            }
            drawKeyMarks(gl, noteEvents[slot].key, chordX, dy);
        }
        if (chordX != -1) {
            if (stemRight) {
                drawSpriteSized(gl, stemLine, 27 + chordX, stemTop, 4, stemBottom - stemTop);
            } else {
                drawSpriteSized(gl, stemLine, chordX - 1, stemTop, 4, stemBottom - stemTop);
            }
        }

    }

    /**
     * Draws the selected entry on the staff while editing. A group whose value is d ahead of
     * playOffset sits at x 1130 + d / 5, so it reaches x 1130 when due. At normal speed it scrolls
     * left at the same 0.2 units per millisecond as the live notes from recordKeyEvent.
     */
    void drawRibbon(GL10 gl) {
        if (editing) {
            int songId = selectedIndex, currentTime = playOffset;

            // Steps back from playheadIndex while a note's offset (time - playOffset) / 5 is above
            // -980, so that noteX = 1130 + offset stays above 150, the left clip edge used below
            // (1130 - 980 = 150).
            int j = playheadIndex;
            float baseY = 0;
            float dy = scrollOffset;
            if (dy < -36) {
                dy = -36;
            }
            // step back while earlier notes are still close enough to be shown
            for (; (j > 0) && (j < songNoteCount(songId) / 2)
                    && ((noteAt(songId, j * 2 + 1) - currentTime) / 5 > -980); j--) {
            }

            while ((j < songNoteCount(songId) / 2 - 1) && (baseY < 150)) {
                baseY = (noteAt(songId, j * 2 + 1) - currentTime) / 5f;
                int groupTime = noteAt(songId, (j + 1) * 2 + 1);
                boolean stemRight = false;
                // k scans ahead over the same run only to set stemRight. j itself is advanced by the walk
                // below, which visits the run again.
                int k = j;
                // a chord holding a low note gets its stem on the right side
                do {
                    k++;
                    int note = noteAt(songId, k * 2);
                    if ((note >= 0) && (note < 48)) {
                        stemRight = true;
                        break;
                    }
                } while ((k < songNoteCount(songId) / 2 - 1) && (groupTime == noteAt(songId, (k + 1) * 2 + 1)));
                float noteX = 1130 + baseY;
                float stemBottom = -9999, stemTop = 9999;
                do {
                    j++;
                    int note = noteAt(songId, j * 2);
                    if ((note >= 0) && (note <= 83)) {
                        float headTop = (stemRight ? NOTE_STAFF_Y[note] - 60 : NOTE_STAFF_Y[note] + 13) + dy;
                        if (stemTop > headTop) {
                            stemTop = headTop;
                        }
                        float noteBottom = headTop + 68;
                        if (stemBottom < noteBottom) {
                            stemBottom = noteBottom;
                        }
                        if ((noteX >= 150) && (noteX < 1280)) {
                            drawKeyMarks(gl, note, noteX, dy);
                        }
                    }
                } while ((j < songNoteCount(songId) / 2 - 1) && (groupTime == noteAt(songId, (j + 1) * 2 + 1)));
                // stemTop still at 9999 means no key of the group was in 0..83, so no stem is
                // drawn.
                if ((stemTop != 9999) && (noteX >= 150) && (noteX < 1280)) {
                    if (stemRight) {
                        drawSpriteSized(gl, stemLine, noteX + 27, stemTop, 4, stemBottom - stemTop);
                    } else {
                        drawSpriteSized(gl, stemLine, noteX - 1, stemTop, 4, stemBottom - stemTop);
                    }
                }
            }

            // The strip right of x 1145 on the staff half is covered after the notes.
            drawSpriteSized(gl, barSprites[5], 1145, 0, 135, 360);
        }
    }

    void drawMetronome(GL10 gl, float staffY) {
        // While running, sprites 1 and 2 alternate on each beat through metronomeBeat; sprite 0
        // shows the metronome off.
        if (metronomeMode == MODE_AUTO)
            drawSprite(gl, metronomeSprites[metronomeBeat ? 1 : 2], 3, staffY - 1);
        else
            drawSprite(gl, metronomeSprites[0], 3, staffY - 1);
    }

    /**
     * blinkTimer cycles from 0 to 999 in the tick while recording, so the light is on for the
     * first half of each second.
     */
    void drawStopRecordingButton(GL10 gl, float topY) {
        drawSprite(gl, stopRecordingButton, 1145, topY + 17);
        // The highlight shows only while blinkTimer is below 500.
        if (blinkTimer < 500) {
            drawSprite(gl, recordingLight, 1178, topY + 42);
        }

    }

    void drawRangeBar(GL10 gl, int style, int windowKeys, int firstKey, float topY) {
        drawSprite(gl, rangeBarSprites[style], 81, topY - 4);
        // The bar is 49 cells of 16 units, from x 248 to 1032. firstKey cells are filled, then windowKeys
        // cells are left empty, then the remaining cells up to 49 are filled.
        drawSpriteSized(gl, barSprites[3], 248, topY + 14, 16 * firstKey, 61);
        drawSpriteSized(gl, barSprites[3], 248 + (16 * firstKey) + (16 * windowKeys), topY + 14, 16 * (49 - firstKey - windowKeys),
                61);

    }

    void drawRangeBarInverted(GL10 gl, int style, int windowKeys, int firstKey, float topY) {
        drawSpriteRotated(gl, rangeBarSprites[style], 81, topY - 18, 180);
        int filled = 16 * firstKey;
        // In the mirrored bar the firstKey cells end at 1032 instead of starting at 248.
        drawSpriteSizedRotated(gl, barSprites[3], 1032 - filled, topY, filled, 61, 180);
        drawSpriteSizedRotated(gl, barSprites[3], 248, topY, 16 * (49 - firstKey - windowKeys), 61, 180);
    }

    /**
     * Sprite 0 shows while isLeftHand is true, which is also when the tick slides the control rows
     * into view.
     */
    void drawHandToggle(GL10 gl, boolean on, float topY) {
        drawSprite(gl, handSprites[on ? 0 : 1], 1195, topY - 3);
    }

    void drawBursts(GL10 gl) {
        // fadeCount bounds both bursts and leftFades, so it must stay within 32 for both
        // arrays.
        for (int i = 0; i < fadeCount; i++) {
            drawSpriteCentered(gl, keyLitSprites[0], bursts[i].x, bursts[i].y, bursts[i].size,
                    bursts[i].angle);
        }
    }

    /**
     * Uses the same sprite as drawBursts. Each size grows in the tick from 0 up to the particle's
     * own scale.
     */
    void drawLeftFades(GL10 gl) {
        for (int i = 0; i < fadeCount; i++) {
            drawSpriteCentered(gl, keyLitSprites[0], leftFades[i].x, leftFades[i].y, leftFades[i].size,
                    leftFades[i].angle);
        }
    }

    /**
     * Draws text onto a bitmap, creating a new Canvas and Paint on each call. y is the baseline,
     * and align decides whether x is the left edge, centre or right edge. The text reaches the
     * screen only when the bitmap is next passed to drawBitmap.
     */
    void drawLabel(Bitmap lastMask, String label, Paint.Align align, int sz, int color, float x, float y) {
        Canvas c = new Canvas(lastMask);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.create("Arial", Typeface.NORMAL));
        paint.setTextSize(sz);
        paint.setColor(color);
        paint.setTextAlign(align);
        c.drawText(label, x, y, paint);
    }

    /**
     * HUD pulse for the active phase button, 0.8 to 1.2, which drawHud uses as a size factor;
     * setMode resets it to 1.0.
     */
    float alpha = 1f;

    Texture deleteIcon = new Texture();

    Texture lockIconOff = new Texture();
    Texture lockIconOn = new Texture();

    Texture vibrateIcon = new Texture();

    Texture titleBar = new Texture();

    Texture clockIcon = new Texture();

    Texture muteIcon = new Texture();
    Texture playIcon = new Texture();

    Texture modeIcon0 = new Texture();
    Texture modeIcon1 = new Texture();
    Texture modeIcon2 = new Texture();
    Texture modeIcon3 = new Texture();
    Texture modeIcon4 = new Texture();
    Texture modeIcon5 = new Texture();
    Texture modeIcon6 = new Texture();
    Texture modeIcon7 = new Texture();
    Texture modeIcon8 = new Texture();

    Texture[] metronomeSprites = new Texture[3];
    Texture[] searchKeyboardSprites = new Texture[3];

    Texture lowerBand = new Texture();
    Texture banner = new Texture();

    Texture[] barSprites = new Texture[6];

    Texture[] keyLitSprites = new Texture[2];

    Texture[] solfegeSprites = new Texture[7];
    Texture[] noteLetterSprites = new Texture[7];
    Texture[] octaveNumberSprites = new Texture[7];

    Texture bottomPanel = new Texture();
    Texture bottomPanelShadow = new Texture();
    Texture closeButton = new Texture();
    Texture[] difficultyButtons = new Texture[5];
    Texture buttonBar = new Texture();
    Texture dialogOkSprite = new Texture();
    Texture dialogCancelSprite = new Texture();

    Texture stemLine = new Texture();
    Texture sharpSign = new Texture();
    Texture dotIcon = new Texture();

    Texture favoriteIcon = new Texture();

    Texture headerPanel = new Texture();

    Texture stopRecordingButton = new Texture();
    Texture recordingLight = new Texture();

    Texture[] handSprites = new Texture[2];
    Texture[] digitSprites = new Texture[10];
    Texture[] noteSprites = new Texture[9];

    Texture[] rangeBarSprites = new Texture[2];
    Texture[] searchKeyHighlights = new Texture[5];

    /**
     * 460 by 45 title strip. drawHud centres the text at x 230 and draws the bitmap at x 562, so
     * the title is centred at x 792 like the mode icons.
     */
    Bitmap hudTitleBitmap = Bitmap.createBitmap(460, 45, Bitmap.Config.ARGB_8888);

    boolean hudTitleDirty = true;

    /**
     * Sorted copy of the song titles without the drum lessons; songKeys and the search results
     * follow its order.
     */
    String[] categoryNames;
    /**
     * Lower-case, accent-stripped search key for each categoryNames entry, at the same index.
     */
    String[] songKeys;
    int filteredCount = 0;

    /**
     * Recorded tracks as flat pair lists, one per trackNames slot, and null for a slot never
     * saved. noteAt and songNoteCount read them for indices from songTitles.length.
     */
    int[][] entryNotes = new int[SongCatalog.trackNames.length][];
    /**
     * Recording buffer of note and delay values, with noteCount counting pairs; loadSongs also
     * borrows it to parse saved tracks. 1000 ints hold 500 pairs, which is why playNote saves at
     * 500.
     */
    int[] noteBuffer = new int[1000];
    int noteCount = 0;

    /**
     * Rating per entry in the shared index space, -1 until computed; the list overlay fills
     * missing ratings with songRating. earnedStars holds the best star count reached and is saved
     * in three preference lists.
     */
    int[] starCounts = new int[SongCatalog.songTitles.length + SongCatalog.trackNames.length];
    int[] earnedStars = new int[SongCatalog.songTitles.length + SongCatalog.trackNames.length];

    /**
     * Ring of 32 live staff notes for displayMode 2, live between noteEventHead and noteEventTail.
     */
    NoteEvent[] noteEvents;

    /**
     * Draws the top bar at y, which follows scrollOffset. While editing it shows the title and a
     * progress bar; otherwise it shows the icon of the current sound. Icons sit over
     * handleTopBarTouch's ranges: phase buttons at 1113 and 1163, the sound icon at 792, and
     * clockIcon over the 1000..1076 button.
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

        // The button of the active phase pulses with alpha while the other stays at full size.
        // Phase 1 pulses the left one and phase 2 the right one.
        switch (phase) {
            case 1:
                drawSpriteCenteredScaled(gl, deleteIcon, 1113f, y + 37f, 31f, 39f, alpha);
                drawSpriteCenteredScaled(gl, playIcon, 1163f, y + 37f, 39f, 35f, 1f);
                break;
            case 2:
                drawSpriteCenteredScaled(gl, deleteIcon, 1113f, y + 37f, 31f, 39f, 1f);
                drawSpriteCenteredScaled(gl, playIcon, 1163f, y + 37f, 39f, 35f, alpha);
                break;
            case 0:
                drawSpriteCenteredScaled(gl, deleteIcon, 1113f, y + 37f, 31f, 39f, 1f);
                drawSpriteCenteredScaled(gl, playIcon, 1163f, y + 37f, 39f, 35f, 1f);
                break;
        }

        int selected = selectedIndex;
        if (editing) {
            // The title bitmap is rebuilt only while hudTitleDirty is true and is then left as is. Set hudTitleDirty
            // back to true to make it redraw.
            if (hudTitleDirty) {
                hudTitleDirty = false;
                hudTitleBitmap.eraseColor(Color.TRANSPARENT);
                String name = selected < SongCatalog.songTitles.length ? SongCatalog.songTitles[selected] : SongCatalog.trackNames[selected - SongCatalog.songTitles.length];

                // cut the title before " (" and " -"
                int paren = name.indexOf('(');
                // For a title like "Name (Live)" the '(' is at 5, and substring(0, 4) keeps
                // "Name", which also drops the space before it. The dash cut below works the same
                // way.
                if (paren > 0) {
                    name = name.substring(0, paren - 1);
                }

                int dash = name.indexOf('-');
                if (dash > 0) {
                    name = name.substring(0, dash - 1);
                }

                if (name.length() > 28) {
                    name = name.substring(0, 28) + "...";
                }

                drawLabel(hudTitleBitmap, name, Paint.Align.CENTER, 32, Color.rgb(120, 120, 120), 230f, 34f);
            }

            // The entry's last value is its end. The fill is the playOffset / total share of the
            // 548-wide bar from x 518, the same span moveTop maps back to a position; total 1096
            // with playOffset 548 gives a fill 274 wide.
            int total = noteAt(selected, songNoteCount(selected) - 1);
            if (total != 0) {
                drawSpriteSized(gl, barSprites[2], 518f, y + 10f, playOffset * 548f / total, 55f);
            }
            drawBitmap(gl, hudTitleBitmap, 562f, y + 15f);
        } else {
            // soundSlot 0 to 8 picks one mode icon, and any other value draws none.
            switch (soundSlot) {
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
     * Cuts every sprite out of the single sheet Texture.loadBitmap loaded, as source x, y, width
     * and height. It runs from onSurfaceCreated, after the constructor's loadSongs has created the
     * Texture objects in the arrays. These source sizes set the ratios used elsewhere, such as the
     * 128 by 720 white key and 78 by 458 black key behind drawBoard.
     */
    void layoutSprites() {
        titleBar.uploadRegion(412, 0, 871, 99);
        vibrateIcon.uploadRegion(1291, 81, 60, 56);
        lockIconOn.uploadRegion(1291, 171, 52, 30);
        lockIconOff.uploadRegion(1346, 171, 52, 30);

        modeIcon0.uploadRegion(412, 99, 237, 26);
        modeIcon1.uploadRegion(412, 99 + 26, 216, 26);
        modeIcon2.uploadRegion(412, 99 + 26 * 2, 245, 26);
        modeIcon3.uploadRegion(412, 99 + 26 * 3, 224, 26);
        modeIcon4.uploadRegion(412, 99 + 26 * 4, 97, 33);
        modeIcon5.uploadRegion(412, 99 + 26 * 4 + 33, 132, 33);
        modeIcon6.uploadRegion(412, 99 + 26 * 4 + 33 * 2, 86, 26);
        modeIcon7.uploadRegion(412, 99 + 26 * 5 + 33 * 2, 169, 33);
        modeIcon8.uploadRegion(412, 99 + 26 * 5 + 33 * 3, 84, 26);

        clockIcon.uploadRegion(649, 99, 31, 23);
        deleteIcon.uploadRegion(649 + 31, 99, 31, 39);
        playIcon.uploadRegion(680 + 31, 99, 39, 35);
        muteIcon.uploadRegion(711 + 39, 99, 25, 35);
        favoriteIcon.uploadRegion(711 + 39 + 25, 99, 31, 31);

        rangeBarSprites[0].uploadRegion(256, 99 + 359, 1118, 97);
        rangeBarSprites[1].uploadRegion(256, 99 + 456, 1118, 97);

        // Six 1 by 1 regions in a row. drawSpriteSized stretches each into a solid rectangle of
        // that texel's colour, used for fills, dividers and highlights.
        for (int i = 0; i < 6; i++) {
            barSprites[i].uploadRegion(412 + i, 99 + 255, 1, 1);
        }
        for (int i = 0; i < 2; i++) {
            // keyBackgrounds 0 and 1 are the idle and pressed white key, and 2 and 3 the idle and
            // pressed black key, matching the layer numbers drawBoard picks.
            keyBackgrounds[i].uploadRegion(128 * i, 0, 128, 720);
            keyBackgrounds[2 + i].uploadRegion(256 + 78 * i, 0, 78, 458);
        }

        // padSprites index is the pad key minus 84. Each source size equals the size
        // onSurfaceChanged gives that pad before scaling, for example 480 for pad 87.
        padSprites[0].uploadRegion(0, 720, 310, 310);
        padSprites[1].uploadRegion(310, 720 - 68, 386, 386);
        padSprites[2].uploadRegion(1374, 458, 267, 267);
        padSprites[3].uploadRegion(0, 1422, 480, 480);
        padSprites[4].uploadRegion(480, 1453, 344, 344);
        padSprites[5].uploadRegion(1006, 720 - 68, 274, 274);
        padSprites[6].uploadRegion(720 - 24, 720 - 68, 310, 310);
        padSprites[7].uploadRegion(386, 1422 - 384, 415, 415);
        padSprites[8].uploadRegion(0, 1422 - 392, 386, 386);

        gridSprite.uploadRegion(720 + 104, 720 + 276, 1, 720);
        lowerBand.uploadRegion(720 + 136, 720 + 276, 1280, 720);
        banner.uploadRegion(720 + 1176, 720 - 585, 240, 128);
        fallingNoteSprite.uploadRegion(720 + 1146, 0, 270, 135);

        for (int i = 0; i < 7; i++) {
            measureSprites[i].uploadRegion(720 - 84 + i * 60, 99 + 158, 60, 36);
        }

        octaveNumberSprites[0].uploadRegion(720 + 58, 720 - 582, 8, 20);
        octaveNumberSprites[1].uploadRegion(720 + 66, 720 - 582, 15, 20);
        octaveNumberSprites[2].uploadRegion(720 + 81, 720 - 582, 14, 20);
        octaveNumberSprites[3].uploadRegion(720 + 95, 720 - 582, 14, 20);
        octaveNumberSprites[4].uploadRegion(720 + 109, 720 - 582, 14, 20);
        octaveNumberSprites[5].uploadRegion(720 + 123, 720 - 582, 14, 20);
        octaveNumberSprites[6].uploadRegion(720 + 137, 720 - 582, 14, 20);

        noteLetterSprites[0].uploadRegion(720 - 28, 720 - 582, 19, 20);
        noteLetterSprites[1].uploadRegion(720 - 9, 720 - 582, 18, 20);
        noteLetterSprites[2].uploadRegion(720 + 9, 720 - 582, 16, 20);
        noteLetterSprites[3].uploadRegion(720 + 25, 720 - 582, 14, 20);
        noteLetterSprites[4].uploadRegion(720 + 39, 720 - 582, 19, 20);
        noteLetterSprites[5].uploadRegion(720 - 63, 720 - 582, 19, 20);
        noteLetterSprites[6].uploadRegion(720 - 44, 720 - 582, 16, 20);

        solfegeSprites[0].uploadRegion(720 + 151, 720 - 582, 33, 20);
        solfegeSprites[1].uploadRegion(720 + 184, 720 - 582, 33, 20);
        solfegeSprites[2].uploadRegion(720 + 217, 720 - 582, 26, 20);
        solfegeSprites[3].uploadRegion(720 + 243, 720 - 582, 30, 20);
        solfegeSprites[4].uploadRegion(720 + 273, 720 - 582, 38, 20);
        solfegeSprites[5].uploadRegion(720 + 311, 720 - 582, 28, 20);
        solfegeSprites[6].uploadRegion(720 + 339, 720 - 582, 23, 20);

        // digitGlyphs 0..13 form seven columns of two rows, so index 2 * degree + variant
        // addresses them, which is what chordKeyGlyphs holds. Index 14 is the third variant of the
        // last degree.
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 2; j++) {
                digitGlyphs[i * 2 + j].uploadRegion(720 - 84 + i * 70, 99 + 86 + j * 36, 70, 36);
            }
        }

        digitGlyphs[14].uploadRegion(1056, 257, 70, 36);
        noteMarker.uploadRegion(720 + 406, 720 - 584, 157, 157);
        glowSprite.uploadRegion(720 + 103, 720 + 276, 1, 360);

        headerPanel.uploadRegion(720 - 139, 720 - 401, 1280, 139);

        lineSprite.uploadRegion(531, 352, 1, 3);
        stemLine.uploadRegion(532, 352, 4, 1);
        dotIcon.uploadRegion(536, 352, 30, 21);
        sharpSign.uploadRegion(566, 352, 15, 31);

        bottomPanel.uploadRegion(720 + 264, 720 + 996, 1152, 570);
        bottomPanelShadow.uploadRegion(720 + 264, 720 + 1566, 1152, 572);

        buttonBar.uploadRegion(720 + 576, 720 + 16, 840, 260);

        dialogCancelSprite.uploadRegion(480, 720 + 1122, 250, 60);
        dialogOkSprite.uploadRegion(510 + 220, 720 + 1122, 250, 60);

        difficultyButtons[0].uploadRegion(1518, 248, 340, 62);
        for (int i = 1; i < 5; i++) {
            difficultyButtons[i].uploadRegion(1608, (i - 1) * 62, 190, 62);
        }

        closeButton.uploadRegion(1565, 205, 43, 43);

        digitSprites[0].uploadRegion(806, 99, 16, 23);
        digitSprites[1].uploadRegion(806 + 16, 99, 9, 23);
        digitSprites[2].uploadRegion(806 + 25, 99, 16, 23);
        digitSprites[3].uploadRegion(806 + 41, 99, 16, 23);
        digitSprites[4].uploadRegion(806 + 57, 99, 16, 23);
        digitSprites[5].uploadRegion(806 + 73, 99, 16, 23);
        digitSprites[6].uploadRegion(806 + 89, 99, 16, 23);
        digitSprites[7].uploadRegion(806 + 105, 99, 16, 23);
        digitSprites[8].uploadRegion(806 + 121, 99, 16, 23);
        digitSprites[9].uploadRegion(806 + 137, 99, 16, 23);

        noteSprites[0].uploadRegion(806 + 153, 99, 23, 23);
        noteSprites[1].uploadRegion(806 + 176, 99, 18, 23);
        noteSprites[2].uploadRegion(806 + 194, 99, 21, 23);
        noteSprites[3].uploadRegion(806 + 215, 99, 20, 23);
        noteSprites[4].uploadRegion(806 + 235, 99, 18, 23);
        noteSprites[5].uploadRegion(806 + 253, 99, 17, 23);
        noteSprites[6].uploadRegion(806 + 270, 99, 22, 23);
        noteSprites[7].uploadRegion(806 + 318, 99, 23, 23);
        noteSprites[8].uploadRegion(806 + 292, 99, 49, 23);

        starSprites[0].uploadRegion(720 + 809, 200, 18, 17);
        starSprites[1].uploadRegion(720 + 827, 200, 18, 17);

        keyLitSprites[0].uploadRegion(720 + 768, 720 - 578, 60, 58);
        keyLitSprites[1].uploadRegion(720 + 828, 720 - 578, 60, 58);

        handSprites[0].uploadRegion(1418, 0, 95, 95);
        handSprites[1].uploadRegion(1418 + 95, 0, 95, 95);

        iconPlay.uploadRegion(431, 383, 75, 75);
        iconPause.uploadRegion(506, 383, 75, 75);

        barSprite.uploadRegion(720 - 139, 720 - 427, 937, 26);

        stopRecordingButton.uploadRegion(1283, 0, 135, 77);
        recordingLight.uploadRegion(1546, 729 - 500, 19, 19);

        // Three search keyboard images, one per keyboardMode 0, 1 and 2, each 984 by 300.
        for (int i = 0; i < 3; i++) {
            metronomeSprites[i].uploadRegion(1283 + i * 78, 200, 78, 93);
            searchKeyboardSprites[i].uploadRegion(0, 1902 + i * 300, 984, 300);
        }

        searchKeyHighlights[0].uploadRegion(0, 2814, 84, 44);
        searchKeyHighlights[1].uploadRegion(84, 2802, 84, 56);
        searchKeyHighlights[2].uploadRegion(168, 2802, 118, 56);
        searchKeyHighlights[3].uploadRegion(286, 2802, 134, 56);
        searchKeyHighlights[4].uploadRegion(420, 2802, 484, 56);
    }

    /**
     * Builds the search lists, touch slots, sprite objects, saved tracks and stars, then loads
     * sound and song data through the native methods and starts audio. The constructor calls it
     * before startTimer.
     */
    void loadSongs() {
        categoryNames = new String[SongCatalog.songTitles.length - SongCatalog.drumLessons.length];
        for (int i = 0; i < categoryNames.length; i++) {
            categoryNames[i] = SongCatalog.songTitles[i];
        }

        // sort the titles alphabetically
        for (int i = 0; i < categoryNames.length - 1; i++) {
            for (int j = i + 1; j < categoryNames.length; j++) {
                // compareTo orders by UTF-16 code units, so capitals sort before lower case and
                // accented letters after plain ones.
                if (categoryNames[i].compareTo(categoryNames[j]) > 0) {
                    String tmp = categoryNames[i];
                    categoryNames[i] = categoryNames[j];
                    categoryNames[j] = tmp;
                }
            }
        }

        songKeys = new String[SongCatalog.songTitles.length - SongCatalog.drumLessons.length];
        filteredTitles = new String[SongCatalog.songTitles.length - SongCatalog.drumLessons.length];

        // songKeys is built after the sort, so each key stays at the same index as its title.
        for (int i = 0; i < categoryNames.length; i++) {
            songKeys[i] = stripDiacritics(categoryNames[i]).toLowerCase();
            filteredTitles[i] = categoryNames[i];
        }

        filteredCount = categoryNames.length;

        for (int i = 0; i < 10; i++) {
            touchSlots[i] = new TouchSlot();
            // Every slot starts with pointerId -9999.
            touchSlots[i].pointerId = -9999;
        }

        // Texture.loadBitmap takes the sprite sheet from resources; the regions are cut later in
        // layoutSprites.
        Texture.loadBitmap(com.drasatia.piano.R.drawable.imgs, getContext());

        for (int i = 0; i < 2; i++) {
            rangeBarSprites[i] = new Texture();
        }
        for (int i = 0; i < 6; i++) {
            barSprites[i] = new Texture();
        }
        for (int i = 0; i < 4; i++) {
            keyBackgrounds[i] = new Texture();
        }
        for (int i = 0; i < 7; i++) {
            measureSprites[i] = new Texture();
            octaveNumberSprites[i] = new Texture();
        }
        for (int i = 0; i < 7; i++) {
            noteLetterSprites[i] = new Texture();
            solfegeSprites[i] = new Texture();
        }
        for (int i = 0; i < 15; i++) {
            digitGlyphs[i] = new Texture();
        }
        for (int i = 0; i < 9; i++) {
            padSprites[i] = new Texture();
        }
        for (int i = 0; i < 5; i++) {
            difficultyButtons[i] = new Texture();
        }
        for (int i = 0; i < 10; i++) {
            digitSprites[i] = new Texture();
        }
        for (int i = 0; i < 9; i++) {
            noteSprites[i] = new Texture();
        }
        for (int i = 0; i < 2; i++) {
            starSprites[i] = new Texture();
            keyLitSprites[i] = new Texture();
            handSprites[i] = new Texture();
        }
        for (int i = 0; i < 3; i++) {
            metronomeSprites[i] = new Texture();
            searchKeyboardSprites[i] = new Texture();
        }
        for (int i = 0; i < 5; i++) {
            searchKeyHighlights[i] = new Texture();
        }

        // recorded tracks are stored as space-separated integers
        for (int i = 0; i < SongCatalog.trackNames.length; i++) {
            entryNotes[i] = null;
            // Each slot reads the key "Track" plus its index. getPreference returns "" when
            // nothing is saved, which leaves the slot null. Parsing ends at the first empty token,
            // the end of the string, and a token that is not a number throws NumberFormatException
            // from parseInt.
            String data = getPreference(String.format("Track%d", i));
            if (data.length() > 0) {
                // noteBuffer is reused as scratch here, so a saved track must hold at most 1000
                // values, which saveTrack never exceeds.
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
                        noteBuffer[noteCount] = Integer.parseInt(token);
                        noteCount++;
                    }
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
            // starCounts entries start at -1, and only entry 2 is filled in below. earnedStars stay
            // 0 wherever no saved value exists.
            starCounts[i] = -1;
            earnedStars[i] = 0;
        }

        // Three saved lists fill earnedStars. YellowStar starts at index 0, YellowStarDrum at the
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
                earnedStars[m] = Integer.parseInt(token);
                if (m >= starCounts.length) {
                    break;
                }
                m++;
            }
            if (token.length() == 0) {
                break;
            }
        }

        String drumYellow = getPreference("YellowStarDrum");
        // Drum lessons are the last drumLessons.length song titles, so their stars start at this
        // offset.
        int o = SongCatalog.songTitles.length - SongCatalog.drumLessons.length;
        int n = 0;
        while (true) {
            while (n < drumYellow.length() && drumYellow.charAt(n) == ' ') {
                n++;
            }
            String token = "";
            while (n < drumYellow.length() && drumYellow.charAt(n) != ' ') {
                token += drumYellow.charAt(n);
                n++;
            }
            if (token.length() > 0) {
                earnedStars[o] = Integer.parseInt(token);
                if (o >= starCounts.length) {
                    break;
                }
                o++;
            }
            if (token.length() == 0) {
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
            String token = "";
            while (p < recYellow.length() && recYellow.charAt(p) != ' ') {
                token += recYellow.charAt(p);
                p++;
            }
            if (token.length() > 0) {
                earnedStars[q] = Integer.parseInt(token);
                if (q >= starCounts.length) {
                    break;
                }
                q++;
            }
            if (token.length() == 0) {
                break;
            }
        }

        // All keys start idle. The ring and particle objects are allocated once here and reused
        // for the life of the view.
        for (int i = 0; i <= 92; i++) {
            keyStates[i] = 0;
        }
        for (int i = 0; i < 32; i++) {
            noteEvents[i] = new NoteEvent();
        }
        for (int i = 0; i < 32; i++) {
            flashRing[i] = new Glow();
        }
        for (int i = 0; i < 32; i++) {
            leftFades[i] = new Particle();
            bursts[i] = new Particle();
        }

        AssetManager assets = getResources().getAssets();
        // Nine sample sets go into banks 0..8. Bank 8 is the one playNote uses for keys 84 to 93.
        loadAsset(assets, "n1.mpp", 0);
        loadAsset(assets, "n2.mpp", 1);
        loadAsset(assets, "n3.mpp", 2);
        loadAsset(assets, "n4.mpp", 3);
        loadAsset(assets, "n5.mpp", 4);
        loadAsset(assets, "n6.mpp", 5);
        loadAsset(assets, "n7.mpp", 6);
        loadAsset(assets, "n8.mpp", 7);
        loadAsset(assets, "nd.mpp", 8);
        // Loads the built-in songs that getSongData, getSongLength and getSongStar read.
        loadSong(assets, "s.mpp");

        // Audio starts only after every bank is loaded. applySustain then sends the row for the
        // default sustainMode 0.
        startAudio();
        clearKeyStates();
        applySustain();
        // Entry 2 is selected at start, and its rating is stored in starCounts.
        selectedIndex = 2;
        starCounts[2] = songRating(2);
    }

    /**
     * Returns value n of entry index: native data for built-in songs, the recorded track
     * otherwise. Even n are keys and odd n are time values. entryNotes is null for an empty track
     * slot, which the song list refuses to open.
     */
    int noteAt(int index, int n) {
        return index < SongCatalog.songTitles.length ? getSongData(index, n) : entryNotes[index - SongCatalog.songTitles.length][n];
    }

    /**
     * Linear search by exact title. The list overlay uses it to turn a displayed title back into
     * an index, and the callers' range checks reject -1 for not found.
     */
    int findSongIndex(String key) {
        for (int i = 0; i < SongCatalog.songTitles.length; i++) {
            if (key.equals(SongCatalog.songTitles[i])) {
                return i;
            }
        }
        return -1;
    }

    int songNoteCount(int index) {
        return index < SongCatalog.songTitles.length ? getSongLength(index) : entryNotes[index - SongCatalog.songTitles.length].length;
    }

    /**
     * Built-in songs take their rating from native data. A recorded track counts its groups, runs
     * of pairs from pair 1 on that share an odd value, and scores one step per 100 groups plus
     * one: 250 groups give 3, and fewer than two pairs give 1. The result dialog shows this many
     * keys.
     */
    int songRating(int index) {
        if (index < SongCatalog.songTitles.length) {
            return getSongStar(index);
        }
        int n = index - SongCatalog.songTitles.length;
        int count = 0;
        if (n >= 0 && n < SongCatalog.trackNames.length) {
            // A slot with no saved recording has no rating. -1 is also the value every starCounts
            // entry starts at.
            if (entryNotes[n] == null) {
                return -1;
            }
            int len = entryNotes[n].length;
            int i = 1;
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

        return count / 100 + 1;
    }

    static final int MODE_CHORD = 4;
    static final int FIRST_ROW = 0;

    boolean searchKeyboardOpen = false;
    int keyboardMode = 1;
    String searchText = "";

    /**
     * Applies one search keyboard key. keyCode 0..38 indexes the character strings (digits, three
     * letter rows, then space, comma and full stop); 39 is the case key, 40 deletes the last
     * character and 41 closes the keyboard. The case key steps mode 1 to 0 to 2 and back to 1,
     * mode 0 returns to 1 after any other key, and every text change reruns filterSongs.
     */
    void handleKey(int keyCode)
    {
        switch(keyboardMode)
        {
        case 1: // Small case
            switch(keyCode)
            {

            case 41: // X Hard back
                searchKeyboardOpen = false;
                onScreenChanged();
                break;
            case 39: // > Large case
                keyboardMode = 0;
                break;
            case 40: // Soft backspace
                if(searchText.length() > 0) {
                    searchText = searchText.substring(0,searchText.length()-1);
                    filterSongs();
                }
                break;
            default: // Regular key
                // searchText is capped at 64 characters. Keys past the cap are ignored but still
                // request a render.
                if(keyCode >= 0 && keyCode < 39 && searchText.length()<64) {
                    String s = "1234567890qwertyuiopasdfghjklzxcvbnm ,.";
                    searchText += s.charAt(keyCode);
                    filterSongs();
                }
                break;
            }
            break;
        case 0: // Large case for one key
            switch(keyCode)
            {

            case 41: // X Hard back
                keyboardMode = 1;
                searchKeyboardOpen = false;
                onScreenChanged();
                break;
            case 39: // > Caps lock
                keyboardMode = 2;
                break;
            case 40: // Soft backspace
                if(searchText.length() > 0) {
                    searchText = searchText.substring(0,searchText.length()-1);
                    filterSongs();
                }
                keyboardMode = 1;
                break;
            default: // Regular key
                if(keyCode >= 0 && keyCode < 39 && searchText.length()<64) {
                    String s = "1234567890QWERTYUIOPASDFGHJKLZXCVBNM ,.";
                    searchText += s.charAt(keyCode);
                    filterSongs();
                }
                keyboardMode = 1;
                break;
            }
            break;
        case 2: // Caps lock
            switch(keyCode)
            {

            case 41: // X Hard back
                searchKeyboardOpen = false;
                onScreenChanged();
                break;
            case 39: // > Small case
                keyboardMode = 1;
                break;
            case 40: // Soft backspace
                if(searchText.length() > 0) {
                    searchText = searchText.substring(0,searchText.length()-1);
                    filterSongs();
                }
                break;
            default: // Regular key
                if(keyCode >= 0 && keyCode < 39 && searchText.length()<64) {
                    String s = "1234567890QWERTYUIOPASDFGHJKLZXCVBNM ,.";
                    searchText += s.charAt(keyCode);
                    filterSongs();
                }
                break;
            }
            break;
        }
        requestRender();
    }

    /**
     * Reads from the app-private preferences file named after the package, the same file
     * savePreference writes. A missing key gives "", which every parser here treats as no data.
     */
    String getPreference(String p) {
        return context.getSharedPreferences(this.getContext().getPackageName(), Context.MODE_PRIVATE).getString(p, "");
    }

    static final int MODE_ALT = 1;
    /**
     * millisUntilFinished from the previous tick; each tick's elapsed time is the drop from this
     * value.
     */
    long tickTime;
    boolean pulseUpB = true;
    boolean metronomeBeat = false;
    /**
     * 1..9, one more than the SPEED_FACTORS index; the settings buttons keep it in that range.
     */
    int speedLevel = 5;
    /**
     * playOffset at the last auto-played group in phase 0. Pad states are cleared once playOffset
     * is 100 units past it.
     */
    int lastHoldPosition = 0;
    /**
     * True while the tick has stopped playOffset at a waiting group. holdTimer then runs toward
     * ending the run after 500 ms.
     */
    boolean playbackHeld = false;
    int holdTimer = 0;
    int cursorBlinkTimer = 0;
    int blinkTimer = 0;
    int beatCounter = 0;
    int pollTimer = 0;
    /**
     * Milliseconds since the result dialog last lit a key; one more key lights every 500 ms.
     */
    int startDelay = 0;
    /**
     * accompanimentPatterns row in use, 0..11, or -1 when the first button is chosen and keys play
     * chords directly.
     */
    int accompanimentRow;
    /**
     * Scaled time within the current pattern, wrapped by the pattern's last value, which is its
     * loop length.
     */
    int accompanimentTime;
    /**
     * Triple number of the last accompaniment entry played.
     */
    int eventIndex;
    /**
     * Accompaniment notes sounding now, with playingCount as their number; they are stopped before
     * the next group plays.
     */
    int[] playingNotes;
    int playingCount;
    /**
     * noteEventTail is the next slot recordKeyEvent writes, and noteEventHead is the oldest entry
     * still on screen.
     */
    int noteEventTail;
    int noteEventHead;
    /**
     * Native ready count seen at the previous half-second poll.
     */
    int lastAudioCount;

    /**
     * Drives all time-based state with a CountDownTimer set to 100000000 ms at 16 ms intervals, so
     * in practice it runs on. Each tick takes the elapsed milliseconds dt from the drop in
     * millisUntilFinished and sets changed whenever something visible moved.
     */
    void startTimer() {
        tickTime = 100000000;
        timer = new CountDownTimer(tickTime, 16) { // 62.5FPS;
            @Override
            public void onFinish() {
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // A gap over a second, such as after the device sleeps, is replaced by 10 ms so
                // nothing jumps. A dt of 0 or less, as after resumeTimer restarts the countdown,
                // only updates tickTime.
                int dt = (int) (tickTime - millisUntilFinished);
                tickTime = millisUntilFinished;
                if (dt > 1000)
                    dt = 10;   // continue at normal speed
                if (dt <= 0)
                    return;

                // Scroll target: 360 only for displayMode 4 outside cycle 8, otherwise 0.
                float target;
                if (displayMode == 4 && soundSlot != 8)
                    target = 360.0f;
                else
                    target = 0.0f;
                int changed;
                if (isLeftHand) {
                    if (scrollOffset < target) {
                        scrollOffset += dt * 0.3f;
                        if (scrollOffset > target)
                            scrollOffset = target;
                        changed = 1;
                    } else
                        changed = 0;
                } else {
                    float limit = target - 150.0f;
                    if (scrollOffset > limit) {
                        scrollOffset -= dt * 0.3f;
                        if (scrollOffset < limit)
                            scrollOffset = limit;
                        changed = 1;
                    } else
                        changed = 0;
                }

                // A slot with no movement for 5 seconds is freed by resetting pointerId alone. For
                // pad touches padPressTime counts up to 100 ms, the time drawIndicators shows the
                // pad pressed. A render is requested only when the count reaches 100 or a slot is
                // freed.
                for (int slot = 0; slot < 10; slot++) {
                    if (touchSlots[slot].pointerId != -9999) {
                        touchSlots[slot].idleTime += dt;
                        if (touchSlots[slot].idleTime >= 5000)
                            touchSlots[slot].pointerId = -9999;
                        else {
                            if (touchSlots[slot].soundingNote <= 83 || touchSlots[slot].padPressTime >= 100)
                                continue;
                            touchSlots[slot].padPressTime += dt;
                            if (touchSlots[slot].padPressTime <= 100)
                                continue;
                            touchSlots[slot].padPressTime = 100;
                        }
                        changed = 1;
                    }
                }

                pollTimer += dt;
                // If the native ready count has not moved between two polls half a second apart,
                // startAudio is called again; -1 skips the check.
                if (pollTimer >= 500) { // poll twice per second
                    pollTimer = 0;
                    int onAudioReadyCount = getOnAudioReadyCount();
                    if (onAudioReadyCount != -1 && onAudioReadyCount == lastAudioCount)
                        startAudio();
                    lastAudioCount = onAudioReadyCount;
                }

                // Live staff notes move left 0.2 units per ms, and the head passes any entry left
                // of x 150, the staff's left edge. Renders are needed only when displayMode 2
                // shows them.
                int eIter = noteEventHead;
                int eEnd = noteEventTail;
                if (eIter != eEnd) {
                    while (eIter != eEnd) {
                        noteEvents[eIter].x -= dt * 0.2f;
                        if (noteEvents[eIter].x < 150.0f)
                            noteEventHead = (eIter + 1) % 32;
                        eIter++;
                        eIter %= 32;
                    }
                    if (displayMode == 2)
                        changed = 1;
                }

                eIter = flashTail;
                eEnd = flashHead;
                if (eIter != eEnd) {
                    while (eIter != eEnd) {
                        flashRing[eIter].offset -= dt * 0.3f;
                        if (flashRing[eIter].offset < -100.0f)
                            flashTail = (eIter + 1) % 32;
                        eIter++;
                        eIter %= 32;
                    }
                    if (displayMode == 1)
                        changed = 1;
                }

                if (metronomeMode == 1) {
                    // speedLevel must be 1..SPEED_FACTORS.length. With factor 1.0, 768 units take 768
                    // ms. The int cast drops the fraction each tick, so 16 ms at 0.5 adds exactly
                    // 8.
                    beatCounter += (int) (dt * SPEED_FACTORS[speedLevel - 1]);
                    if (beatCounter >= 768) {
                        beatCounter %= 768;
                        playNote(93);
                        metronomeBeat ^= true;
                        changed = 1;
                    }
                }

                if (cooldown > 0) {
                    cooldown -= dt;
                    if (cooldown < 0)
                        cooldown = 0;
                }

                if (recording) {
                    if (blinkTimer < 500 && blinkTimer + dt >= 500)
                        changed = 1;
                    blinkTimer += dt;
                    if (blinkTimer >= 1000) {
                        blinkTimer = 0;
                        changed = 1;
                    }
                }

                if (searchKeyboardOpen) {
                    if (panelY > 400.0f) {
                        panelY -= dt * 2.0f;
                        if (panelY < 400.0f)
                            panelY = 400.0f;
                        changed = 1;
                    }
                    if (cursorBlinkTimer < 500 && cursorBlinkTimer + dt >= 500)
                        changed = 1;
                    cursorBlinkTimer += dt;
                    if (cursorBlinkTimer >= 1000) {
                        cursorBlinkTimer = 0;
                        changed = 1;
                    }
                } else if (panelY < 720.0f) {
                    panelY += dt * 2.0f;
                    if (panelY > 720.0f)
                        panelY = 720.0f;
                    changed = 1;
                }

                // Both arrays are indexed by fadeCount, so it must not exceed 32. Each size rises
                // 0.001 per ms toward its own scale, so 0 to 1.0 takes 1000 ms.
                for (int slot = 0; slot < fadeCount; slot++) {
                    if (leftFades[slot].size < leftFades[slot].scale) {
                        leftFades[slot].size += dt * 0.001f;
                        if (leftFades[slot].size > leftFades[slot].scale)
                            leftFades[slot].size = leftFades[slot].scale;
                        changed = 1;
                    }
                    if (bursts[slot].size < bursts[slot].scale) {
                        bursts[slot].size += dt * 0.001f;
                        if (bursts[slot].size > bursts[slot].scale)
                            bursts[slot].size = bursts[slot].scale;
                        changed = 1;
                    }
                }

                if (gameState == 3 && litKeyCount < fadeCount) {
                    startDelay += dt;
                    if (startDelay >= 500) {
                        startDelay = 0;
                        litKeyCount++;
                        playAudio(60, 0, 0);
                        changed = 1;
                    }
                }

                if (editing) {
                    if (phase != 0) {
                        if (pulseUp) { // pulse between 0.8 and 1.2
                            alpha += dt * 0.0008f;
                            if (alpha >= 1.2f) {
                                alpha = 1.2f;
                                pulseUp = false;
                            }
                        } else {
                            alpha -= dt * 0.0008f;
                            if (alpha <= 0.8f) {
                                alpha = 0.8f;
                                pulseUp = true;
                            }
                        }
                        if (pulseUpB) {
                            dimFactor += dt * 0.0008f;
                            if (dimFactor >= 1.2f) {
                                dimFactor = 1.2f;
                                pulseUpB = false;
                            }
                        } else {
                            dimFactor -= dt * 0.0008f;
                            if (dimFactor <= 0.8f) {
                                dimFactor = 0.8f;
                                pulseUpB = true;
                            }
                        }
                        if (playbackHeld && holdTimer < 500) {
                            holdTimer += dt;
                            if (holdTimer >= 500) {
                                holdTimer = 500;
                                updatePlayback();
                                playAudio(12, 0, 0);
                                litKeyCount = 0;
                                startDelay = 0;
                                gameState = 3;
                                onScreenChanged();
                            }
                        }
                    }

                    if (gameState != 3) {
                        int selected = selectedIndex;
                        if (playOffset == 0) {
                            lastHoldPosition = 0;
                            playheadIndex = 0;
                            isLocked = false;
                            playbackHeld = false;
                            fadeCount = 0;
                            flushCount = 0;
                            activeCount = 0;
                            clearKeyStates();
                        }
                        if (!playbackHeld) {
                            playOffset += (int) (dt * SPEED_FACTORS[speedLevel - 1]);
                            if (playOffset >= noteAt(selected, songNoteCount(selected) - 1)) {
                                updatePlayback();
                                clearKeyStates();
                                if (phase != 0) {
                                    litKeyCount = 0;
                                    startDelay = 0;
                                    gameState = 3;
                                    onScreenChanged();
                                } else {
                                    hudTitleDirty = true;
                                    editing = false;
                                }
                            } else {
                                switch (phase) {
                                    case 1:
                                    case 2:
                                        if (!isLocked) {
                                            int k = playheadIndex;
                                            if (k < songNoteCount(selected) / 2 - 1) {
                                                int nextStart = noteAt(selected, (k + 1) * 2 + 1);
                                                do {
                                                    k++;
                                                    int noteKey = noteAt(selected, k * 2);
                                                    // Keys outside 0..92 are skipped. A group made only
                                                    // of such keys locks nothing, so playheadIndex moves
                                                    // past it.
                                                    if (noteKey >= 0 && noteKey <= 92) {
                                                        keyStates[noteKey] = 1;
                                                        isLocked = true;
                                                        if (phase == 1) {
                                                            dimFactor = 1.0f;
                                                            pulseUpB = true;
                                                        }
                                                    }
                                                } while (k < songNoteCount(selected) / 2 - 1 && nextStart == noteAt(selected, (k + 1) * 2 + 1));

                                                if (!isLocked)
                                                    playheadIndex = k;
                                            }
                                            waitingForRelease = false;
                                        } else {
                                            if (!waitingForRelease && playOffset >= noteAt(selected, playheadIndex * 2 + 1) - 200) {
                                                waitingForRelease = true;
                                                releaseTimer = 0;
                                            }
                                            if (playOffset >= noteAt(selected, playheadIndex * 2 + 1)) {
                                                playOffset = noteAt(selected, playheadIndex * 2 + 1);
                                                playbackHeld = true;
                                                holdTimer = 0;
                                                if (phase == 2) {
                                                    dimFactor = 1.0f;
                                                    pulseUpB = false;
                                                }
                                            }
                                        }
                                        break;
                                    case 0:
                                        if (playOffset < noteAt(selected, playheadIndex * 2 + 1) - 50) {
                                            if (playOffset >= lastHoldPosition + 100) {
                                                for (int slot = 84; slot <= 92; slot++) {
                                                    if (keyStates[slot] == 2)
                                                        keyStates[slot] = 0;
                                                }
                                            }
                                        } else {
                                            for (int slot = 0; slot <= 83; slot++) {
                                                if (keyStates[slot] == 2)
                                                    stopPlayAudio(slot, transpose, soundBank);
                                            }
                                            clearKeyStates();
                                        }
                                        if (playOffset >= noteAt(selected, playheadIndex * 2 + 1)
                                                && playheadIndex < songNoteCount(selected) / 2 - 1) {
                                            lastHoldPosition = playOffset;
                                            int noteKey = noteAt(selected, (playheadIndex + 1) * 2 + 1);
                                            do {
                                                playheadIndex++;
                                                int k = noteAt(selected, playheadIndex * 2);
                                                if (k >= 0 && k <= 92)
                                                    keyStates[k] = 2;
                                            } while (playheadIndex < songNoteCount(selected) / 2 - 1 && noteKey == noteAt(selected, (playheadIndex + 1) * 2 + 1));
                                            for (int slot = 0; slot <= 92; slot++) {
                                                if (keyStates[slot] == 2)
                                                    playNote(slot);
                                            }
                                        }
                                        break;
                                }
                            }
                        }

                        if (playbackHeld) {
                            // hit stays 1 only when no key still waits in state 1
                            int hit;
                            switch (phase) {
                                case 1:
                                    if (soundSlot == 8) {
                                        hit = 1;
                                        for (int col=84; col <= 92; col++){
                                            if (keyStates[col] == 1)
                                                hit = 0;
                                        }
                                    } else {
                                        // Only pending keys inside the visible window block the
                                        // step: visibleKeys white keys from keyboardStart, plus the
                                        // second window at secondKeyboardStart for difficulties 3 and 4.
                                        // Pending keys outside the window do not block.
                                        switch (displayMode) {
                                            case 0:
                                            case 1:
                                            case 2:
                                                hit = 1;
                                                for (int n = 0; n < visibleKeys; n++) {
                                                    if (keyStates[SongCatalog.whiteKeySemitones[keyboardStart + n]] == 1) {
                                                        hit = 0;
                                                        break;
                                                    }
                                                }
                                                for (int n = -1; n < visibleKeys; n++) {
                                                    if (keyboardStart + n >= 0 && keyboardStart + n < 49 && SongCatalog.sharpSemitones[keyboardStart + n] != -1) {
                                                        if (keyStates[SongCatalog.sharpSemitones[keyboardStart + n]] == 1) {
                                                            hit = 0;
                                                            break;
                                                        }
                                                    }
                                                }
                                                break;
                                            case 3:
                                            case 4:
                                                hit = 1;
                                                for (int n = 0; n < visibleKeys; n++) {
                                                    if (keyStates[SongCatalog.whiteKeySemitones[keyboardStart + n]] == 1
                                                            || keyStates[SongCatalog.whiteKeySemitones[secondKeyboardStart + n]] == 1) {
                                                        hit = 0;
                                                        break;
                                                    }
                                                }
                                                for (int n = -1; n < visibleKeys; n++) {
                                                    if (keyboardStart + n >= 0 && keyboardStart + n < 49 && SongCatalog.sharpSemitones[keyboardStart + n] != -1) {
                                                        if (keyStates[SongCatalog.sharpSemitones[keyboardStart + n]] == 1) {
                                                            hit = 0;
                                                            break;
                                                        }
                                                    }
                                                    if (secondKeyboardStart + n >= 0 && secondKeyboardStart + n < 49 && SongCatalog.sharpSemitones[secondKeyboardStart + n] != -1) {
                                                        if (keyStates[SongCatalog.sharpSemitones[secondKeyboardStart + n]] == 1) {
                                                            hit = 0;
                                                            break;
                                                        }
                                                    }
                                                }
                                                break;
                                            default:
                                                hit = 1;
                                                break;
                                        }
                                    }
                                    break;
                                case 2:
                                    if (selectedIndex < SongCatalog.songTitles.length - SongCatalog.drumLessons.length) {
                                        hit = 1;
                                        for (int col = 0; col <= 83; col++) {
                                            if (keyStates[col] == 1) {
                                                hit = 0;
                                                break;
                                            }
                                        }
                                    } else {
                                        if (selectedIndex < SongCatalog.songTitles.length) {
                                            hit = 1;
                                            for (int col = 84; col <= 92; col++) {
                                                if (keyStates[col] == 1) {
                                                    hit = 0;
                                                    break;
                                                }
                                            }
                                        } else if (selectedIndex < SongCatalog.songTitles.length + SongCatalog.trackNames.length) {
                                            hit = 1;
                                            for (int col = 0; col <= 92; col++) {
                                                if (keyStates[col] == 1) {
                                                    hit = 0;
                                                    break;
                                                }
                                            }
                                        } else {
                                            hit = 1;
                                        }
                                    }
                                    break;
                                default:
                                    hit = 1;
                                    break;
                            }
                            if (hit != 0) {
                                for (int noteKey = 0; noteKey <= 92; noteKey++) {
                                    if (keyStates[noteKey] == 1)
                                        playNote(noteKey);
                                }
                                clearKeyStates();
                                isLocked = false;
                                playbackHeld = false;
                                if (playheadIndex < songNoteCount(selected) / 2 - 1) {
                                    int noteKey = noteAt(selected, (playheadIndex + 1) * 2 + 1);
                                    do {
                                        playheadIndex++;
                                        if (playheadIndex >= songNoteCount(selected) / 2 - 1)
                                            break;
                                    } while (noteKey == noteAt(selected, (playheadIndex + 1) * 2 + 1));
                                }
                            }
                        }

                        if (waitingForRelease && releaseTimer < 400) {
                            releaseTimer += (int) (dt * SPEED_FACTORS[speedLevel - 1]);
                            if (releaseTimer > 400)
                                releaseTimer = 400;
                        }
                    }
                    changed = 1;
                }

                // Chord accompaniment under a held note. Each accompanimentPatterns row is triples (offset
                // selector, octave, time), and its last int is the loop length.
                if (chordMode == 1 && heldNote != -1) {
                    int pattern = accompanimentRow;
                    if (pattern != -1) {
                        accompanimentTime += (int) (dt * SPEED_FACTORS[speedLevel - 1]);
                        if (accompanimentTime >= accompanimentPatterns[pattern][eventIndex * 3 + 2]) {
                            int degree = SongCatalog.whiteKeyIndexBySemitone[heldNote] % 7;
                            if (accompanimentTime >= accompanimentPatterns[pattern][accompanimentPatterns[pattern].length - 1])
                                accompanimentTime -= accompanimentPatterns[pattern][accompanimentPatterns[pattern].length - 1];
                            int nextChord = accompanimentPatterns[pattern][(eventIndex + 1) %
                                    (accompanimentPatterns[pattern].length / 3) * 3 + 2];
                            for (int idx = 0; idx < playingCount; idx++)
                                stopPlayAudio(playingNotes[idx], transpose, soundBank);
                            playingCount = 0;
                            do {
                                eventIndex = (eventIndex + 1) % (accompanimentPatterns[pattern].length / 3);
                                // degree is the held note's white-key position mod 7, and
                                // chordVariants[degree] picks that degree's voicing. Octave steps add
                                // 12 each.
                                int note = heldNote +
                                        chordIntervals[degree][chordVariants[degree]][accompanimentPatterns[pattern][eventIndex * 3]] +
                                        12 * accompanimentPatterns[pattern][eventIndex * 3 + 1];
                                while (note < 0)
                                    note += 12;
                                while (note > 83)
                                    note -= 12;
                                playNote(note);
                                playingNotes[playingCount] = note;
                                if (playingCount < 10)
                                    playingCount++;
                            } while (eventIndex < accompanimentPatterns[pattern].length / 3 - 1 && nextChord == accompanimentPatterns[pattern][(eventIndex + 1) * 3 + 2]);
                        }
                    }
                }

                if (changed != 0)
                    requestRender();
            }
        }.start();
    }

    static final int DEGREE_TONIC = 0;
    static final int DEGREE_FOURTH = 3;
    static final int DEGREE_SIXTH = 5;
    static final int DEGREE_SEVENTH = 6;
    int chordMode = 0;
    /**
     * One slot per active pointer, at most 10 at a time; pointerId -9999 marks a free slot.
     */
    TouchSlot[] touchSlots = new TouchSlot[10];
    boolean isLeftHand = true;
    int heldIndex = -1;
    long lastRecordTime = -1L;

    class TouchSlot {
        int pointerId;// touch pointer id, -9999 while the slot is free
        int chordRoot;// root note of the chord started by this touch, -1 none
        int idleTime;
        int padPressTime;
        float downX;// x where the touch went down
        float downY;// y where the touch went down
        int soundingNote;// currently sounding note, -1 none
    }

    /**
     * Moves of a pointer with no slot are ignored, and any move of a known pointer clears its
     * idleTime.
     */
    void onTouchMove(int pointerId, float x, float y) {
        int touchIndex = -1;
        int i = 0;
        while (true) {
            if (i >= 10) {
                break;
            } else if (this.touchSlots[i].pointerId == pointerId) {
                touchIndex = i;
                this.touchSlots[i].idleTime = 0;
                break;
            } else {
                i++;
            }
        }
        if (touchIndex != -1 && this.gameState == 0) {
            // In this mode and in soundSlot 8, a move only reaches the controls. Sliding never
            // retriggers a key or a pad.
            if (this.phase == 2) {
                if (isLeftHand) {
                    if (!moveTop(0.0f, x, touchIndex) && !isHandToggleHit(75.0f, touchIndex)) {
                        isStopRecordingHit(150.0f, touchIndex);
                    }
                } else if (!isHandToggleHit(0.0f, touchIndex)) {
                    isStopRecordingHit(75.0f, touchIndex);
                }
            } else if (this.soundSlot == 8) {
                if (isLeftHand) {
                    if (!moveTop(0.0f, x, touchIndex) && !isMetronomeHit(75.0f, touchIndex) && !isHandToggleHit(75.0f, touchIndex)) {
                        isStopRecordingHit(150.0f, touchIndex);
                    }
                } else if (!isHandToggleHit(0.0f, touchIndex)) {
                    isStopRecordingHit(75.0f, touchIndex);
                }
            } else {
                int layout = this.displayMode;
                if (layout != 0) {
                    if (layout == 1 || layout == 2) {
                        if (isLeftHand) {
                            if (moveTop(0.0f, x, touchIndex)) {
                                return;
                            }
                            if (isMetronomeHit(360.0f, touchIndex)) {
                                return;
                            }
                            if (moveScroll(true, 360.0f, x, touchIndex)) {
                                return;
                            }
                            if (this.chordMode == 1 && isAccompanimentHit(435.0f, touchIndex)) {
                                return;
                            }
                            if (isHandToggleHit(75.0f, touchIndex)) {
                                return;
                            }
                            if (isStopRecordingHit(150.0f, touchIndex)) {
                                return;
                            }
                        } else if (this.chordMode == 1 && isAccompanimentHit(360.0f, touchIndex)) {
                            return;
                        } else {
                            if (isHandToggleHit(0.0f, touchIndex)) {
                                return;
                            }
                            if (isStopRecordingHit(75.0f, touchIndex)) {
                                return;
                            }
                        }
                        // A slide changes the key only after the finger has moved 640 /
                        // visibleKeys horizontally from where it went down, about 45.7
                        // with the initial count of 14. While chordMode is 1 this band
                        // never slides.
                        if (this.chordMode != 1 && Math.abs(this.touchSlots[touchIndex].downX - x) >= 640.0f / this.visibleKeys) {
                            moveKey(360.0f, 360.0f, x, y, this.keyboardStart, touchIndex);
                            return;
                        }
                        return;
                    } else if (layout != 3) {
                        if (layout == 4) {
                            if (isLeftHand) {
                                if (moveTop(360.0f, x, touchIndex)) {
                                    return;
                                }
                                if (isMetronomeHit(435.0f, touchIndex)) {
                                    return;
                                }
                                if (moveScroll(true, 435.0f, x, touchIndex)) {
                                    return;
                                }
                                if (this.chordMode == 1 && isAccompanimentHit(510.0f, touchIndex)) {
                                    return;
                                }
                                if (moveScrollReverse(285.0f, x, touchIndex)) {
                                    return;
                                }
                                if (isHandToggleHit(435.0f, touchIndex)) {
                                    return;
                                }
                                if (isStopRecordingHit(510.0f, touchIndex)) {
                                    return;
                                }
                            } else {
                                if (this.chordMode == 1 && isAccompanimentHit(360.0f, touchIndex)) {
                                    return;
                                }
                                if (isHandToggleHit(360.0f, touchIndex)) {
                                    return;
                                }
                                if (isStopRecordingHit(435.0f, touchIndex)) {
                                    return;
                                }
                            }
                            // In layout 4 the white-key band is tried with moveKeyReverse first,
                            // even when chordMode is 1. The 360 band slides only when it
                            // is not 1.
                            if (Math.abs(this.touchSlots[touchIndex].downX - x) >= 640.0f / this.visibleKeys && moveKeyReverse(0.0f, 360.0f, x, y, this.secondKeyboardStart, touchIndex)) {
                                return;
                            }
                            if (this.chordMode != 1 && Math.abs(this.touchSlots[touchIndex].downX - x) >= 640.0f / this.visibleKeys) {
                                moveKey(360.0f, 360.0f, x, y, this.keyboardStart, touchIndex);
                                return;
                            }
                            return;
                        }
                        return;
                    } else if (isLeftHand) {
                        if (moveTop(0.0f, x, touchIndex)) {
                            return;
                        }
                        if (isMetronomeHit(75.0f, touchIndex)) {
                            return;
                        }
                        if (moveScroll(false, 75.0f, x, touchIndex)) {
                            return;
                        }
                        if (moveScroll(true, 360.0f, x, touchIndex)) {
                            return;
                        }
                        if (this.chordMode == 1 && isAccompanimentHit(435.0f, touchIndex)) {
                            return;
                        }
                        if (isHandToggleHit(75.0f, touchIndex)) {
                            return;
                        }
                        if (isStopRecordingHit(150.0f, touchIndex)) {
                            return;
                        }
                    } else {
                        if (this.chordMode == 1 && isAccompanimentHit(360.0f, touchIndex)) {
                            return;
                        }
                        if (isHandToggleHit(0.0f, touchIndex)) {
                            return;
                        }
                        if (isStopRecordingHit(75.0f, touchIndex)) {
                            return;
                        }
                    }
                    // Layout 3 works the same way with moveKey: the white-key band slides
                    // regardless of chordMode, and the second band only when it is not 1.
                    if (Math.abs(this.touchSlots[touchIndex].downX - x) >= 640.0f / this.visibleKeys && moveKey(0.0f, 360.0f, x, y, this.secondKeyboardStart, touchIndex)) {
                        return;
                    }
                    if (this.chordMode == 1 || Math.abs(this.touchSlots[touchIndex].downX - x) < 640.0f / this.visibleKeys) {
                        return;
                    }
                    moveKey(360.0f, 360.0f, x, y, this.keyboardStart, touchIndex);
                    return;
                } else if (isLeftHand) {
                    if (moveTop(0.0f, x, touchIndex)) {
                        return;
                    }
                    if (isMetronomeHit(75.0f, touchIndex)) {
                        return;
                    }
                    if (moveScroll(true, 75.0f, x, touchIndex)) {
                        return;
                    }
                    if (this.chordMode == 1 && isAccompanimentHit(150.0f, touchIndex)) {
                        return;
                    }
                    if (isHandToggleHit(75.0f, touchIndex)) {
                        return;
                    }
                    if (isStopRecordingHit(150.0f, touchIndex)) {
                        return;
                    }
                } else {
                    if (this.chordMode == 1 && isAccompanimentHit(0.0f, touchIndex)) {
                        return;
                    }
                    if (isHandToggleHit(0.0f, touchIndex)) {
                        return;
                    }
                    if (isStopRecordingHit(75.0f, touchIndex)) {
                        return;
                    }
                }
                if (this.chordMode != 1 && Math.abs(this.touchSlots[touchIndex].downX - x) >= 640.0f / this.visibleKeys) {
                    moveKey(0.0f, 720.0f, x, y, this.keyboardStart, touchIndex);
                }
            }
        }
    }

    void onTouchDown(int pointerId, float x, float y) {
        int i = 0;
        int touchIndex = -1;
        while (true) {
            if (i >= 10) {
                break;
            } else if (this.touchSlots[i].pointerId == -9999) {
                this.touchSlots[i].pointerId = pointerId;
                this.touchSlots[i].downX = x;
                this.touchSlots[i].downY = y;
                // Every field is reset because slots are reused. soundingNote -1 here guarantees the
                // first pad hit of a new touch differs from the slot's note and plays.
                this.touchSlots[i].chordRoot = -1;
                this.touchSlots[i].soundingNote = -1;
                this.touchSlots[i].padPressTime = 0;
                this.touchSlots[i].idleTime = 0;
                touchIndex = i;
                break;
            } else {
                i++;
            }
        }
        if (touchIndex != -1 && this.gameState == 0) {
            if (this.phase == 2) {
                if (isLeftHand) {
                    if (moveTop(0.0f, x, touchIndex)) {
                        return;
                    }
                    if (isHandToggleHit(75.0f, touchIndex)) {
                        return;
                    }
                    if (isStopRecordingHit(150.0f, touchIndex)) {
                        return;
                    }
                } else if (isHandToggleHit(0.0f, touchIndex)) {
                    return;
                } else {
                    if (isStopRecordingHit(75.0f, touchIndex)) {
                        return;
                    }
                }
                // In this mode a down always hits the keyboard with moveKey, even when
                // chordMode is 1, and moves never do.
                moveKey(360.0f, 360.0f, x, y, this.keyboardStart, touchIndex);
                return;
            } else if (this.soundSlot == 8) {
                if (isLeftHand) {
                    if (moveTop(0.0f, x, touchIndex)) {
                        return;
                    }
                    if (isMetronomeHit(75.0f, touchIndex)) {
                        return;
                    }
                    if (isHandToggleHit(75.0f, touchIndex)) {
                        return;
                    }
                    if (isStopRecordingHit(150.0f, touchIndex)) {
                        return;
                    }
                } else {
                    if (isHandToggleHit(0.0f, touchIndex)) {
                        return;
                    }
                    if (isStopRecordingHit(75.0f, touchIndex)) {
                        return;
                    }
                }
                touchPercussionPad(x, y, touchIndex);
            } else {
                int layout = this.displayMode;
                if (layout == 0) {
                    if (isLeftHand) {
                        if (moveTop(0.0f, x, touchIndex)) {
                            return;
                        }
                        if (isMetronomeHit(75.0f, touchIndex)) {
                            return;
                        }
                        if (moveScroll(true, 75.0f, x, touchIndex)) {
                            return;
                        }
                        if (this.chordMode == 1 && isAccompanimentHit(150.0f, touchIndex)) {
                            return;
                        }
                        if (isHandToggleHit(75.0f, touchIndex)) {
                            return;
                        }
                        if (isStopRecordingHit(150.0f, touchIndex)) {
                            return;
                        }
                    } else {
                        if (this.chordMode == 1 && isAccompanimentHit(0.0f, touchIndex)) {
                            return;
                        }
                        if (isHandToggleHit(0.0f, touchIndex)) {
                            return;
                        }
                        if (isStopRecordingHit(75.0f, touchIndex)) {
                            return;
                        }
                    }
                    // With chordMode 1 a down goes through touchKeyChords instead of
                    // moveKey, while moves in the same band are ignored.
                    if (this.chordMode == 1) {
                        touchKeyChords(0.0f, 720.0f, x, y, this.keyboardStart, touchIndex);
                    } else {
                        moveKey(0.0f, 720.0f, x, y, this.keyboardStart, touchIndex);
                    }
                } else if (layout == 1 || layout == 2) {
                    if (isLeftHand) {
                        if (moveTop(0.0f, x, touchIndex)) {
                            return;
                        }
                        if (isMetronomeHit(360.0f, touchIndex)) {
                            return;
                        }
                        if (moveScroll(true, 360.0f, x, touchIndex)) {
                            return;
                        }
                        if (this.chordMode == 1 && isAccompanimentHit(435.0f, touchIndex)) {
                            return;
                        }
                        if (isHandToggleHit(75.0f, touchIndex)) {
                            return;
                        }
                        if (isStopRecordingHit(150.0f, touchIndex)) {
                            return;
                        }
                    } else {
                        if (this.chordMode == 1 && isAccompanimentHit(360.0f, touchIndex)) {
                            return;
                        }
                        if (isHandToggleHit(0.0f, touchIndex)) {
                            return;
                        }
                        if (isStopRecordingHit(75.0f, touchIndex)) {
                            return;
                        }
                    }
                    if (this.chordMode == 1) {
                        touchKeyChords(360.0f, 360.0f, x, y, this.keyboardStart, touchIndex);
                    } else {
                        moveKey(360.0f, 360.0f, x, y, this.keyboardStart, touchIndex);
                    }
                } else if (layout != 3) {
                    if (layout == 4) {
                        if (isLeftHand) {
                            if (moveTop(360.0f, x, touchIndex)) {
                                return;
                            }
                            if (isMetronomeHit(435.0f, touchIndex)) {
                                return;
                            }
                            if (moveScroll(true, 435.0f, x, touchIndex)) {
                                return;
                            }
                            if (this.chordMode == 1 && isAccompanimentHit(510.0f, touchIndex)) {
                                return;
                            }
                            if (moveScrollReverse(285.0f, x, touchIndex)) {
                                return;
                            }
                            if (isHandToggleHit(435.0f, touchIndex)) {
                                return;
                            }
                            if (isStopRecordingHit(510.0f, touchIndex)) {
                                return;
                            }
                        } else {
                            if (this.chordMode == 1 && isAccompanimentHit(360.0f, touchIndex)) {
                                return;
                            }
                            if (isHandToggleHit(360.0f, touchIndex)) {
                                return;
                            }
                            if (isStopRecordingHit(435.0f, touchIndex)) {
                                return;
                            }
                        }
                        if (!moveKeyReverse(0.0f, 360.0f, x, y, this.secondKeyboardStart, touchIndex)) {
                            if (this.chordMode == 1) {
                                touchKeyChords(360.0f, 360.0f, x, y, this.keyboardStart, touchIndex);
                            } else {
                                moveKey(360.0f, 360.0f, x, y, this.keyboardStart, touchIndex);
                            }
                        }
                    }
                } else {
                    if (isLeftHand) {
                        if (moveTop(0.0f, x, touchIndex)) {
                            return;
                        }
                        if (isMetronomeHit(75.0f, touchIndex)) {
                            return;
                        }
                        if (moveScroll(false, 75.0f, x, touchIndex)) {
                            return;
                        }
                        if (moveScroll(true, 360.0f, x, touchIndex)) {
                            return;
                        }
                        if (this.chordMode == 1 && isAccompanimentHit(435.0f, touchIndex)) {
                            return;
                        }
                        if (isHandToggleHit(75.0f, touchIndex)) {
                            return;
                        }
                        if (isStopRecordingHit(150.0f, touchIndex)) {
                            return;
                        }
                    } else {
                        if (this.chordMode == 1 && isAccompanimentHit(360.0f, touchIndex)) {
                            return;
                        }
                        if (isHandToggleHit(0.0f, touchIndex)) {
                            return;
                        }
                        if (isStopRecordingHit(75.0f, touchIndex)) {
                            return;
                        }
                    }
                    if (!moveKey(0.0f, 360.0f, x, y, this.secondKeyboardStart, touchIndex)) {
                        if (this.chordMode == 1) {
                            touchKeyChords(360.0f, 360.0f, x, y, this.keyboardStart, touchIndex);
                        } else {
                            moveKey(360.0f, 360.0f, x, y, this.keyboardStart, touchIndex);
                        }
                    }
                }
            }
        }
    }

    /**
     * Releases the slot of pointer pointerId and stops what it was sounding, then treats a short
     * tap as a button press; an overlay screen, when one is shown, takes the tap.
     */
    void onTouchUp(int pointerId, float x, float y) {
        int i = 0;
        int touchIndex = -1;
        while (true) {
            if (i >= 10) {
                break;
            } else if (this.touchSlots[i].pointerId == pointerId) {
                // The slot is freed before the tap test below reads downX and downY. Freeing
                // clears only pointerId, so those two values are still the touch-down position.
                this.touchSlots[i].pointerId = -9999;
                if (this.touchSlots[i].soundingNote != -1) {
                    stopPlayAudio(this.touchSlots[i].soundingNote, this.transpose, this.soundBank);
                }
                // Chord notes are stopped only when this touch has a root and accompanimentRow is -1,
                // the only case in which touchKeyChords played them.
                if (this.touchSlots[i].chordRoot != -1 && this.accompanimentRow == -1) {
                    // % 7 reduces the looked-up index to a degree from 0 to 6, the index used by
                    // chordVariants and chordIntervals.
                    int whiteIndex = SongCatalog.whiteKeyIndexBySemitone[this.touchSlots[i].chordRoot] % 7;
                    for (int slot = 0; slot < 3; slot++) {
                        // chordIntervals is indexed by degree, then by the variant chordVariants
                        // picks for that degree, then by slot 0 to 2. Each interval is added to
                        // the root, so three notes built from chordRoot are stopped here.
                        int keyIdx = this.touchSlots[i].chordRoot + chordIntervals[whiteIndex][this.chordVariants[whiteIndex]][slot];
                        while (keyIdx < 0) {
                            keyIdx += 12;
                        }
                        while (keyIdx > 83) {
                            keyIdx -= 12;
                        }
                        stopPlayAudio(keyIdx, this.transpose, this.soundBank);
                    }
                }
                touchIndex = i;
                break;
            } else {
                i++;
            }
        }
        this.heldIndex = -1;
        // a release only counts as a tap when the finger stayed within 20 px of where it went down
        if (touchIndex == -1 || Math.abs(x - this.touchSlots[touchIndex].downX) > 20.0f || Math.abs(y - this.touchSlots[touchIndex].downY) > 20.0f) {
            requestRender();
        } else if (!touchSearchKeyboard(x, y) && !highlightSearchKey(x, y)) {
            // Reached only for a tap that neither the search keyboard nor its key highlight took; they
            // get first claim on every tap.
            if (handleTouch(x, y)) {
                return;
            }
            if (this.phase == 2) {
                if (isLeftHand) {
                    if (handleTopBarTouch(0.0f, x, y)) {
                        return;
                    }
                    if (handleHandToggleTouch(75.0f, x, y)) {
                        return;
                    }
                    if (handleStopTouch(150.0f, x, y)) {
                        return;
                    }
                } else if (handleHandToggleTouch(0.0f, x, y)) {
                    return;
                } else {
                    if (handleStopTouch(75.0f, x, y)) {
                        return;
                    }
                }
                requestRender();
            } else if (this.soundSlot == 8) {
                if (isLeftHand) {
                    if (handleTopBarTouch(0.0f, x, y)) {
                        return;
                    }
                    if (touchMetronome(75.0f, x, y)) {
                        return;
                    }
                    if (handleHandToggleTouch(75.0f, x, y)) {
                        return;
                    }
                    if (handleStopTouch(150.0f, x, y)) {
                        return;
                    }
                } else if (handleHandToggleTouch(0.0f, x, y)) {
                    return;
                } else {
                    if (handleStopTouch(75.0f, x, y)) {
                        return;
                    }
                }
                requestRender();
            } else {
                int layout = this.displayMode;
                if (layout == 0) {
                    if (isLeftHand) {
                        if (handleTopBarTouch(0.0f, x, y)) {
                            return;
                        }
                        if (touchMetronome(75.0f, x, y)) {
                            return;
                        }
                        if (handleShiftTouch(true, 75.0f, x, y)) {
                            return;
                        }
                        if (this.chordMode == 1 && handleAccompanimentTouch(150.0f, x, y)) {
                            return;
                        }
                        if (handleHandToggleTouch(75.0f, x, y)) {
                            return;
                        }
                        if (handleStopTouch(150.0f, x, y)) {
                            return;
                        }
                    } else {
                        if (this.chordMode == 1 && handleAccompanimentTouch(0.0f, x, y)) {
                            return;
                        }
                        if (handleHandToggleTouch(0.0f, x, y)) {
                            return;
                        }
                        if (handleStopTouch(75.0f, x, y)) {
                            return;
                        }
                    }
                } else if (layout == 1 || layout == 2) {
                    if (isLeftHand) {
                        if (handleTopBarTouch(0.0f, x, y)) {
                            return;
                        }
                        if (touchMetronome(360.0f, x, y)) {
                            return;
                        }
                        if (handleShiftTouch(true, 360.0f, x, y)) {
                            return;
                        }
                        if (this.chordMode == 1 && handleAccompanimentTouch(435.0f, x, y)) {
                            return;
                        }
                        if (handleHandToggleTouch(75.0f, x, y)) {
                            return;
                        }
                        if (handleStopTouch(150.0f, x, y)) {
                            return;
                        }
                    } else {
                        if (this.chordMode == 1 && handleAccompanimentTouch(360.0f, x, y)) {
                            return;
                        }
                        if (handleHandToggleTouch(0.0f, x, y)) {
                            return;
                        }
                        if (handleStopTouch(75.0f, x, y)) {
                            return;
                        }
                    }
                } else if (layout != 3) {
                    if (layout == 4) {
                        if (isLeftHand) {
                            if (handleTopBarTouch(360.0f, x, y)) {
                                return;
                            }
                            if (touchMetronome(435.0f, x, y)) {
                                return;
                            }
                            if (handleShiftReverseTouch(285.0f, x, y)) {
                                return;
                            }
                            if (handleShiftTouch(true, 435.0f, x, y)) {
                                return;
                            }
                            if (this.chordMode == 1 && handleAccompanimentTouch(510.0f, x, y)) {
                                return;
                            }
                            if (handleHandToggleTouch(435.0f, x, y)) {
                                return;
                            }
                            if (handleStopTouch(510.0f, x, y)) {
                                return;
                            }
                        } else {
                            if (this.chordMode == 1 && handleAccompanimentTouch(360.0f, x, y)) {
                                return;
                            }
                            if (handleHandToggleTouch(360.0f, x, y)) {
                                return;
                            }
                            if (handleStopTouch(435.0f, x, y)) {
                                return;
                            }
                        }
                    }
                } else if (isLeftHand) {
                    if (handleTopBarTouch(0.0f, x, y)) {
                        return;
                    }
                    if (touchMetronome(75.0f, x, y)) {
                        return;
                    }
                    if (handleShiftTouch(false, 75.0f, x, y)) {
                        return;
                    }
                    if (handleShiftTouch(true, 360.0f, x, y)) {
                        return;
                    }
                    if (this.chordMode == 1 && handleAccompanimentTouch(435.0f, x, y)) {
                        return;
                    }
                    if (handleHandToggleTouch(75.0f, x, y)) {
                        return;
                    }
                    if (handleStopTouch(150.0f, x, y)) {
                        return;
                    }
                } else {
                    if (this.chordMode == 1 && handleAccompanimentTouch(360.0f, x, y)) {
                        return;
                    }
                    if (handleHandToggleTouch(0.0f, x, y)) {
                        return;
                    }
                    if (handleStopTouch(75.0f, x, y)) {
                        return;
                    }
                }
                requestRender();
            }
        }
    }

    public void stopAudioAndTimer() {
        stopAudio();
        if (this.timer != null) {
            this.timer.cancel();
        }
    }

    void playNote(int note) {
        if (this.recording && note >= 0 && note <= 92) {
            // the buffer holds note, delay, note, delay, ... and ends with the marker 1024
            if (this.lastRecordTime != -1L) {
                long now = System.currentTimeMillis();
                int delay = (int) (now - this.lastRecordTime);
                this.lastRecordTime = now;
                if (delay < 50) {
                    delay = 0;
                }
                if (delay > 4000) {
                    delay = 4000;
                }
                int pos = this.noteCount * 2;
                // For every note after the first, the delay goes to pos - 1 and overwrites the
                // 1024 marker the previous note left there. At noteCount 1 the delay lands at
                // index 1, the note at 2 and the new marker at 3.
                this.noteBuffer[pos - 1] = delay;
                this.noteBuffer[pos] = note;
                this.noteBuffer[pos + 1] = 1024;
                this.noteCount++;
                // The last note written before the flush has noteCount 499. It uses indices 997
                // for its delay, 998 for itself and 999 for the marker, which exactly fills the
                // 1000-int buffer. noteCount must not pass 500 without a flush, or the next
                // write runs past the end.
                if (this.noteCount >= 500) {
                    saveTrack();
                }
            } else {
                this.lastRecordTime = System.currentTimeMillis();
                int pos = this.noteCount * 2;
                this.noteBuffer[pos] = note;
                this.noteBuffer[pos + 1] = 1024;
                this.noteCount++;
            }
        }
        if (note >= 0 && note <= 83) {
            recordNote(note);
            recordKeyEvent(note);
            playAudio(note, this.transpose, this.soundBank);
        } else if (note >= 84 && note <= 93) {
            playAudio(note, 0, 8);
        }
    }

    // Hit-tests the percussion pads; their notes 84..92 are played on channel 8.
    boolean touchPercussionPad(float x, float y, int touchIndex) {
        // Touch coordinates are scaled into the pads' space, and y is shifted by marginTop
        // before any test.
        float px = x * this.scaleX;
        float py = y * this.scaleY - this.marginTop;
        if (hitTest(px, py, this.centerX + this.pad89Size, -this.pad91Top, this.pad91Size, this.pad91Size)) {
            // A touch already on this pad does nothing more. A fresh touch has soundingNote -1 from
            // onTouchDown, so its first hit always gets through.
            if (this.touchSlots[touchIndex].soundingNote != 91) {
                this.touchSlots[touchIndex].soundingNote = 91;
                // soundingNote is set even when the note is already sounding from another touch. The
                // note is then not restarted, but this touch's release still passes it to
                // stopPlayAudio.
                if (!triggerKey(this.touchSlots[touchIndex].soundingNote)) {
                    playNote(this.touchSlots[touchIndex].soundingNote);
                }
                requestRender();
            }
            return true;
        }
        if (hitTest(px, py, this.centerX - this.padLeftOffsetX, 0.0f, this.pad85Size, this.pad85Size)) {
            if (this.touchSlots[touchIndex].soundingNote != 85) {
                this.touchSlots[touchIndex].soundingNote = 85;
                if (!triggerKey(this.touchSlots[touchIndex].soundingNote)) {
                    playNote(this.touchSlots[touchIndex].soundingNote);
                }
                requestRender();
            }
            return true;
        }
        if (hitTest(px, py, this.centerX - this.padLeftOffsetX, this.pad90Top, this.pad90Size, this.pad90Size)) {
            if (this.touchSlots[touchIndex].soundingNote != 90) {
                this.touchSlots[touchIndex].soundingNote = 90;
                if (!triggerKey(this.touchSlots[touchIndex].soundingNote)) {
                    playNote(this.touchSlots[touchIndex].soundingNote);
                }
                requestRender();
            }
            return true;
        }
        if (hitTest(px, py, this.centerX - this.padLeftOffsetX, this.pad84Top, this.pad90Size, this.pad90Size)) {
            if (this.touchSlots[touchIndex].soundingNote != 84) {
                this.touchSlots[touchIndex].soundingNote = 84;
                if (!triggerKey(this.touchSlots[touchIndex].soundingNote)) {
                    playNote(this.touchSlots[touchIndex].soundingNote);
                }
                requestRender();
            }
            return true;
        }
        if (hitTest(px, py, this.centerX + this.pad89OffsetX, this.pad89Top, this.pad89Size, this.pad89Size)) {
            if (this.touchSlots[touchIndex].soundingNote != 89) {
                this.touchSlots[touchIndex].soundingNote = 89;
                if (!triggerKey(this.touchSlots[touchIndex].soundingNote)) {
                    playNote(this.touchSlots[touchIndex].soundingNote);
                }
                requestRender();
            }
            return true;
        }
        if (hitTest(px, py, this.centerX - this.pad86OffsetX, this.pad86Top, this.pad86Size, this.pad86Size)) {
            if (this.touchSlots[touchIndex].soundingNote != 86) {
                this.touchSlots[touchIndex].soundingNote = 86;
                if (!triggerKey(this.touchSlots[touchIndex].soundingNote)) {
                    playNote(this.touchSlots[touchIndex].soundingNote);
                }
                requestRender();
            }
            return true;
        }
        if (hitTest(px, py, this.centerX + this.pad88OffsetX, this.pad88Size, this.pad88Size, this.pad88Size)) {
            if (this.touchSlots[touchIndex].soundingNote != 88) {
                this.touchSlots[touchIndex].soundingNote = 88;
                if (!triggerKey(this.touchSlots[touchIndex].soundingNote)) {
                    playNote(this.touchSlots[touchIndex].soundingNote);
                }
                requestRender();
            }
            return true;
        }
        if (hitTest(px, py, this.centerX - this.pad92OffsetX, this.pad90Size, this.pad85Size, this.pad85Size)) {
            if (this.touchSlots[touchIndex].soundingNote != 92) {
                this.touchSlots[touchIndex].soundingNote = 92;
                if (!triggerKey(this.touchSlots[touchIndex].soundingNote)) {
                    playNote(this.touchSlots[touchIndex].soundingNote);
                }
                requestRender();
            }
            return true;
        }
        if (hitTest(px, py, this.centerX - this.pad87OffsetX, this.pad87Top, this.pad87Size, this.pad87Size)) {
            if (this.touchSlots[touchIndex].soundingNote != 87) {
                this.touchSlots[touchIndex].soundingNote = 87;
                if (!triggerKey(this.touchSlots[touchIndex].soundingNote)) {
                    playNote(this.touchSlots[touchIndex].soundingNote);
                }
                requestRender();
            }
            return true;
        }
        // No pad was hit; soundingNote keeps its previous value.
        return false;
    }

    static final int MODE_RECORD = 2;
    int[] chordVariants = {0, 1, 1, 0, 0, 1, 2};

    /**
     * These are entries of the noteEvents ring. x starts at 1130 and staffY comes from
     * NOTE_STAFF_Y.
     */
    class NoteEvent {
        boolean stemRight;
        int key;
        float x;
        float staffY;
    }

    boolean touchKeyChords(float keyTop, float keyHeight, float tx, float ty, int firstKey, int touchIndex) {
        QLog.log(TAG, "PressedKeyChords");
        if (ty < keyTop || ty >= keyTop + keyHeight) {
            return false;
        }
        // The 1280 wide layout is split into visibleKeys white keys. With 14 columns, tx 500
        // gives 500 / 91.4 = 5, then firstKey is added.
        int whiteKeyIndex = ((int) (tx / (1280.0f / this.visibleKeys))) + firstKey;
        if (whiteKeyIndex >= 0 && whiteKeyIndex < SongCatalog.whiteKeySemitones.length) {
            this.touchSlots[touchIndex].chordRoot = SongCatalog.whiteKeySemitones[whiteKeyIndex];
            // accompanimentRow is -1 when handleAccompanimentTouch hit its first row, and then the key plays a
            // chord instead of choosing a held note.
            if (this.accompanimentRow != -1) {
                if (this.heldNote == -1) {
                    // On the first pick after a clear, accompanimentTime takes the last entry of the
                    // chosen accompanimentPatterns row before findNextEvent runs.
                    this.accompanimentTime = this.accompanimentPatterns[this.accompanimentRow][this.accompanimentPatterns[this.accompanimentRow].length - 1];
                    findNextEvent();
                }
                if (this.heldNote != this.touchSlots[touchIndex].chordRoot) {
                    this.heldNote = this.touchSlots[touchIndex].chordRoot;
                } else {
                    this.heldNote = -1;
                }
                if (this.editing) {
                    this.editing = false;
                    setMode(0);
                    updatePlayback();
                    clearKeyStates();
                }
            } else {
                for (int i = 0; i < 3; i++) {
                    int note = this.touchSlots[touchIndex].chordRoot + this.chordIntervals[whiteKeyIndex % 7][this.chordVariants[whiteKeyIndex % 7]][i];
                    // wrap the chord note into the playable range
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
        return false;
    }

    /**
     * This is the same cell layout as touchSearchKeyboard but it only records the cell in highlightedSearchKey.
     * Edit both together. Rows are the bands 400-458, 458-522, 522-586, 586-650 and 650-720. Cells
     * are 100 wide, the third row is shifted by 50, and 39, 40 and 41 are 150 wide and 36 is 500
     * wide.
     */
    boolean highlightSearchKey(float tx, float ty) {
        if (!this.searchKeyboardOpen || ty < 400.0f || ty >= 720.0f) {
            return false;
        }
        if (ty < 458.0f) {
            if (tx >= 140.0f && tx < 240.0f) {
                this.highlightedSearchKey = 0;
                requestRender();
                return true;
            } else if (tx >= 240.0f && tx < 340.0f) {
                this.highlightedSearchKey = 1;
                requestRender();
                return true;
            } else if (tx >= 340.0f && tx < 440.0f) {
                this.highlightedSearchKey = 2;
                requestRender();
                return true;
            } else if (tx >= 440.0f && tx < 540.0f) {
                this.highlightedSearchKey = 3;
                requestRender();
                return true;
            } else if (tx >= 540.0f && tx < 640.0f) {
                this.highlightedSearchKey = 4;
                requestRender();
                return true;
            } else if (tx >= 640.0f && tx < 740.0f) {
                this.highlightedSearchKey = 5;
                requestRender();
                return true;
            } else if (tx >= 740.0f && tx < 840.0f) {
                this.highlightedSearchKey = 6;
                requestRender();
                return true;
            } else if (tx >= 840.0f && tx < 940.0f) {
                this.highlightedSearchKey = 7;
                requestRender();
                return true;
            } else if (tx >= 940.0f && tx < 1040.0f) {
                this.highlightedSearchKey = 8;
                requestRender();
                return true;
            } else if (tx >= 1040.0f && tx < 1140.0f) {
                this.highlightedSearchKey = 9;
                requestRender();
                return true;
            }
        } else if (ty < 522.0f) {
            if (tx >= 140.0f && tx < 240.0f) {
                this.highlightedSearchKey = 10;
                requestRender();
                return true;
            } else if (tx >= 240.0f && tx < 340.0f) {
                this.highlightedSearchKey = 11;
                requestRender();
                return true;
            } else if (tx >= 340.0f && tx < 440.0f) {
                this.highlightedSearchKey = 12;
                requestRender();
                return true;
            } else if (tx >= 440.0f && tx < 540.0f) {
                this.highlightedSearchKey = 13;
                requestRender();
                return true;
            } else if (tx >= 540.0f && tx < 640.0f) {
                this.highlightedSearchKey = 14;
                requestRender();
                return true;
            } else if (tx >= 640.0f && tx < 740.0f) {
                this.highlightedSearchKey = 15;
                requestRender();
                return true;
            } else if (tx >= 740.0f && tx < 840.0f) {
                this.highlightedSearchKey = 16;
                requestRender();
                return true;
            } else if (tx >= 840.0f && tx < 940.0f) {
                this.highlightedSearchKey = 17;
                requestRender();
                return true;
            } else if (tx >= 940.0f && tx < 1040.0f) {
                this.highlightedSearchKey = 18;
                requestRender();
                return true;
            } else if (tx >= 1040.0f && tx < 1140.0f) {
                this.highlightedSearchKey = 19;
                requestRender();
                return true;
            }
        } else if (ty < 586.0f) {
            if (tx >= 190.0f && tx < 290.0f) {
                this.highlightedSearchKey = 20;
                requestRender();
                return true;
            } else if (tx >= 290.0f && tx < 390.0f) {
                this.highlightedSearchKey = 21;
                requestRender();
                return true;
            } else if (tx >= 390.0f && tx < 490.0f) {
                this.highlightedSearchKey = 22;
                requestRender();
                return true;
            } else if (tx >= 490.0f && tx < 590.0f) {
                this.highlightedSearchKey = 23;
                requestRender();
                return true;
            } else if (tx >= 590.0f && tx < 690.0f) {
                this.highlightedSearchKey = 24;
                requestRender();
                return true;
            } else if (tx >= 690.0f && tx < 790.0f) {
                this.highlightedSearchKey = 25;
                requestRender();
                return true;
            } else if (tx >= 790.0f && tx < 890.0f) {
                this.highlightedSearchKey = 26;
                requestRender();
                return true;
            } else if (tx >= 890.0f && tx < 990.0f) {
                this.highlightedSearchKey = 27;
                requestRender();
                return true;
            } else if (tx >= 990.0f && tx < 1090.0f) {
                this.highlightedSearchKey = 28;
                requestRender();
                return true;
            }
        } else if (ty < 650.0f) {
            if (tx >= 140.0f && tx < 290.0f) {
                this.highlightedSearchKey = 39;
                requestRender();
                return true;
            } else if (tx >= 290.0f && tx < 390.0f) {
                this.highlightedSearchKey = 29;
                requestRender();
                return true;
            } else if (tx >= 390.0f && tx < 490.0f) {
                this.highlightedSearchKey = 30;
                requestRender();
                return true;
            } else if (tx >= 490.0f && tx < 590.0f) {
                this.highlightedSearchKey = 31;
                requestRender();
                return true;
            } else if (tx >= 590.0f && tx < 690.0f) {
                this.highlightedSearchKey = 32;
                requestRender();
                return true;
            } else if (tx >= 690.0f && tx < 790.0f) {
                this.highlightedSearchKey = 33;
                requestRender();
                return true;
            } else if (tx >= 790.0f && tx < 890.0f) {
                this.highlightedSearchKey = 34;
                requestRender();
                return true;
            } else if (tx >= 890.0f && tx < 990.0f) {
                this.highlightedSearchKey = 35;
                requestRender();
                return true;
            } else if (tx >= 990.0f && tx < 1140.0f) {
                this.highlightedSearchKey = 40;
                requestRender();
                return true;
            }
        } else if (tx >= 290.0f && tx < 390.0f) {
            this.highlightedSearchKey = 37;
            requestRender();
            return true;
        } else if (tx >= 390.0f && tx < 890.0f) {
            this.highlightedSearchKey = 36;
            requestRender();
            return true;
        } else if (tx >= 890.0f && tx < 990.0f) {
            this.highlightedSearchKey = 38;
            requestRender();
            return true;
        } else if (tx >= 990.0f && tx < 1140.0f) {
            this.highlightedSearchKey = 41;
            requestRender();
            return true;
        }
        return true;
    }

    /**
     * downY is tested against an 85 band from buttonY, and downX against 51..1026.
     */
    boolean isAccompanimentHit(float buttonY, int touchIndex) {
        QLog.log(TAG, "PressedMovedChordsMelodyButton");
        return this.touchSlots[touchIndex].downY >= buttonY && this.touchSlots[touchIndex].downY < buttonY + 85.0f && this.touchSlots[touchIndex].downX >= 51.0f && this.touchSlots[touchIndex].downX < 1026.0f;
    }

    boolean moveKey(float keyTop, float keyHeight, float tx, float ty, int firstKey, int touchIndex) {
        QLog.log(TAG, "PressedMovedKey");
        if (this.phase == 2) {
            if (ty < 400.0f || ty >= 720.0f || tx < 112.0f || tx >= 1168.0f) {
                return false;
            }
            int colIdx = (int) ((tx - 112.0f) / 264.0f);
            if (colIdx < 0 || colIdx >= 4) {
                return false;
            }
            // The song is read as pairs: noteAt(i, 2k) is the note and noteAt(i, 2k+1) is compared
            // only for equality, so runs of pairs sharing that value are stepped through together.
            // The scan starts after playheadIndex, which
            // this method never advances. It stops at the first note in 0..92 whose pair index k
            // mod 4 equals the column.
            int song = this.selectedIndex;
            int k = this.playheadIndex;
            while (k < (songNoteCount(song) / 2) - 1) {
                int groupTime = noteAt(song, ((k + 1) * 2) + 1);
                do {
                    k++;
                    int note = noteAt(song, k * 2);
                    if (note >= 0 && note <= 92 && k % 4 == colIdx) {
                        this.touchSlots[touchIndex].soundingNote = note;
                        if (!triggerKey(this.touchSlots[touchIndex].soundingNote)) {
                            playNote(this.touchSlots[touchIndex].soundingNote);
                        }
                        requestRender();
                        return true;
                    }
                } while (k < (songNoteCount(song) / 2) - 1 && groupTime == noteAt(song, ((k + 1) * 2) + 1));
            }
        } else if (ty >= keyTop && ty < keyTop + keyHeight) {
            float whiteWidth = 1280.0f / this.visibleKeys;
            if (ty < ((458.0f * keyHeight) / 720.0f) + keyTop) {
                int blackKeyIndex = ((int) ((tx + (whiteWidth / 2.0f)) / whiteWidth)) + firstKey;
                blackKeyIndex--;
                if (blackKeyIndex >= 0 && blackKeyIndex < SongCatalog.sharpSemitones.length && SongCatalog.sharpSemitones[blackKeyIndex] != -1) {
                    if (this.touchSlots[touchIndex].soundingNote != SongCatalog.sharpSemitones[blackKeyIndex]) {
                        // The old note is stopped before soundingNote changes, because soundingNote is the
                        // only record of which note this pointer is holding.
                        stopPlayAudio(this.touchSlots[touchIndex].soundingNote, this.transpose, this.soundBank);
                        this.touchSlots[touchIndex].soundingNote = SongCatalog.sharpSemitones[blackKeyIndex];
                        if (!triggerKey(this.touchSlots[touchIndex].soundingNote)) {
                            playNote(this.touchSlots[touchIndex].soundingNote);
                        }
                        requestRender();
                        return true;
                    }
                    return false;
                }
            }
            int whiteKeyIndex = ((int) (tx / whiteWidth)) + firstKey;
            if (whiteKeyIndex >= 0 && whiteKeyIndex < SongCatalog.whiteKeySemitones.length && this.touchSlots[touchIndex].soundingNote != SongCatalog.whiteKeySemitones[whiteKeyIndex]) {
                stopPlayAudio(this.touchSlots[touchIndex].soundingNote, this.transpose, this.soundBank);
                this.touchSlots[touchIndex].soundingNote = SongCatalog.whiteKeySemitones[whiteKeyIndex];
                if (!triggerKey(this.touchSlots[touchIndex].soundingNote)) {
                    playNote(this.touchSlots[touchIndex].soundingNote);
                }
                requestRender();
                return true;
            }
        }
        return false;
    }

    boolean moveKeyReverse(float keyTop, float keyHeight, float tx, float ty, int firstKey, int touchIndex) {
        QLog.log(TAG, "PressedMovedKeyReverse");
        tx = 1280.0f - tx;
        if (ty >= keyTop && ty < keyTop + keyHeight) {
            float whiteWidth = 1280.0f / this.visibleKeys;
            if (ty >= (keyTop + keyHeight) - ((458.0f * keyHeight) / 720.0f)) {
                int blackKeyIndex = ((int) ((tx + (whiteWidth / 2.0f)) / whiteWidth)) + firstKey;
                blackKeyIndex--;
                if (blackKeyIndex >= 0 && blackKeyIndex < SongCatalog.sharpSemitones.length && SongCatalog.sharpSemitones[blackKeyIndex] != -1) {
                    if (this.touchSlots[touchIndex].soundingNote != SongCatalog.sharpSemitones[blackKeyIndex]) {
                        stopPlayAudio(this.touchSlots[touchIndex].soundingNote, this.transpose, this.soundBank);
                        this.touchSlots[touchIndex].soundingNote = SongCatalog.sharpSemitones[blackKeyIndex];
                        if (!triggerKey(this.touchSlots[touchIndex].soundingNote)) {
                            playNote(this.touchSlots[touchIndex].soundingNote);
                        }
                        requestRender();
                        return true;
                    }
                    return false;
                }
            }
            int whiteKeyIndex = ((int) (tx / whiteWidth)) + firstKey;
            if (whiteKeyIndex >= 0 && whiteKeyIndex < SongCatalog.whiteKeySemitones.length && this.touchSlots[touchIndex].soundingNote != SongCatalog.whiteKeySemitones[whiteKeyIndex]) {
                stopPlayAudio(this.touchSlots[touchIndex].soundingNote, this.transpose, this.soundBank);
                this.touchSlots[touchIndex].soundingNote = SongCatalog.whiteKeySemitones[whiteKeyIndex];
                if (!triggerKey(this.touchSlots[touchIndex].soundingNote)) {
                    playNote(this.touchSlots[touchIndex].soundingNote);
                }
                requestRender();
                return true;
            }
        }
        return false;
    }

    boolean isMetronomeHit(float buttonY, int touchIndex) {
        QLog.log(TAG, "PressedMovedMetronome");
        return this.touchSlots[touchIndex].downY >= buttonY && this.touchSlots[touchIndex].downY < buttonY + 85.0f && this.touchSlots[touchIndex].downX >= 0.0f && this.touchSlots[touchIndex].downX < 75.0f;
    }

    boolean moveScroll(boolean firstKeyboard, float trackY, float tx, int touchIndex) {
        QLog.log(TAG, "PressedMovedScroll");
        if (this.touchSlots[touchIndex].downY < trackY || this.touchSlots[touchIndex].downY >= trackY + 75.0f || this.touchSlots[touchIndex].downX < 91.0f || this.touchSlots[touchIndex].downX >= 1189.0f) {
            return false;
        }
        if (this.touchSlots[touchIndex].downX >= 248.0f && this.touchSlots[touchIndex].downX < 1032.0f) {
            int newStart = keyStartFromX(tx);
            // firstKeyboard chooses whether keyboardStart or secondKeyboardStart is set, and the view re-renders
            // only when the value changes.
            if (firstKeyboard) {
                if (this.keyboardStart != newStart) {
                    this.keyboardStart = newStart;
                    requestRender();
                }
            } else if (this.secondKeyboardStart != newStart) {
                this.secondKeyboardStart = newStart;
                requestRender();
            }
        }
        return true;
    }

    boolean moveScrollReverse(float trackY, float tx, int touchIndex) {
        QLog.log(TAG, "PressedMovedScrollReverse");
        if (this.touchSlots[touchIndex].downY < trackY || this.touchSlots[touchIndex].downY >= trackY + 75.0f || this.touchSlots[touchIndex].downX < 91.0f || this.touchSlots[touchIndex].downX >= 1189.0f) {
            return false;
        }
        if (this.touchSlots[touchIndex].downX >= 248.0f && this.touchSlots[touchIndex].downX < 1032.0f) {
            // The x value is mirrored to match the reversed layout. This variant always sets
            // secondKeyboardStart.
            int newStart = keyStartFromX(1280.0f - tx);
            if (this.secondKeyboardStart != newStart) {
                this.secondKeyboardStart = newStart;
                requestRender();
            }
        }
        return true;
    }

    boolean isHandToggleHit(float buttonY, int touchIndex) {
        QLog.log(TAG, "PressedMovedShowHideControl");
        return this.touchSlots[touchIndex].downY >= buttonY && this.touchSlots[touchIndex].downY < buttonY + 85.0f && this.touchSlots[touchIndex].downX >= 1205.0f && this.touchSlots[touchIndex].downX < 1280.0f;
    }

    boolean isStopRecordingHit(float buttonY, int touchIndex) {
        QLog.log(TAG, "PressedMovedStopRecordingButton");
        // This is only hit while recording. The band starts 10 below buttonY but ends at the same
        // 85 as the other buttons.
        return this.recording && this.touchSlots[touchIndex].downY >= 10.0f + buttonY && this.touchSlots[touchIndex].downY < buttonY + 85.0f && this.touchSlots[touchIndex].downX >= 1150.0f && this.touchSlots[touchIndex].downX < 1280.0f;
    }

    boolean moveTop(float buttonY, float x, int touchIndex) {
        QLog.log(TAG, "PressedMovedTop");
        if (this.touchSlots[touchIndex].downY < buttonY || this.touchSlots[touchIndex].downY >= 75.0f + buttonY) {
            return false;
        }
        int songIndex = this.selectedIndex;
        if (this.editing && this.touchSlots[touchIndex].downX >= 518.0f && this.touchSlots[touchIndex].downX < 1000.0f) {
            int lastNote = noteAt(songIndex, songNoteCount(songIndex) - 1);
            if (lastNote != 0) {
                // The span from 518 is mapped over 548 onto 0..lastNote and clamped. For example,
                // with lastNote 1096, x 792 gives 274 * 1096 / 548 = 548.
                int songOffset = ((int) (x - 518.0f)) * lastNote / 548;
                if (songOffset < 0) {
                    songOffset = 0;
                }
                if (songOffset > lastNote) {
                    songOffset = lastNote;
                }
                this.playOffset = songOffset;
                findPlayheadIndex();
                // Outside phase 0, a seek also resets isLocked, playbackHeld and the key states.
                if (this.phase != 0) {
                    this.isLocked = false;
                    this.playbackHeld = false;
                    clearKeyStates();
                }
            }
        }
        return true;
    }

    /**
     * This is a ring of 32 flashes used only outside editing with displayMode 1. When head reaches
     * tail the oldest entry is dropped, so at most 31 are kept.
     */
    void recordNote(int key) {
        if (!this.editing && this.displayMode == 1) {
            this.flashRing[this.flashHead].key = key;
            this.flashRing[this.flashHead].offset = 360.0f;
            this.flashHead = (this.flashHead + 1) % 32;
            if (this.flashHead == this.flashTail) {
                this.flashTail = (this.flashTail + 1) % 32;
            }
        }
    }

    /**
     * This is a ring of 32 events with the same drop-oldest rule as recordNote, used only outside
     * editing with displayMode 2.
     */
    void recordKeyEvent(int key) {
        if (!this.editing && this.displayMode == 2) {
            int prevSlot;
            if (this.noteEventTail != this.noteEventHead) {
                if (this.noteEventTail > 0) {
                    prevSlot = this.noteEventTail - 1;
                } else {
                    prevSlot = 31;
                }
            } else {
                prevSlot = -1;
            }
            this.noteEvents[this.noteEventTail].key = key;
            // A new event starts at 1130 unless the previous one is still at or beyond 1120. In
            // that case it takes the previous event's x and stemRight, so the two stack.
            if (prevSlot == -1 || this.noteEvents[prevSlot].x < 1120.0f) {
                if (key >= 48) {
                    this.noteEvents[this.noteEventTail].stemRight = false;
                } else {
                    this.noteEvents[this.noteEventTail].stemRight = true;
                }
                this.noteEvents[this.noteEventTail].x = 1130.0f;
            } else {
                this.noteEvents[this.noteEventTail].stemRight = this.noteEvents[prevSlot].stemRight;
                this.noteEvents[this.noteEventTail].x = this.noteEvents[prevSlot].x;
            }
            // key must be a valid index into NOTE_STAFF_Y.
            this.noteEvents[this.noteEventTail].staffY = NOTE_STAFF_Y[key];
            this.noteEventTail = (this.noteEventTail + 1) % 32;
            if (this.noteEventTail == this.noteEventHead) {
                this.noteEventHead = (this.noteEventHead + 1) % 32;
            }
        }
    }

    /**
     * Rows are 75 high starting at 51. Row 0 clears the chord root, and row r selects root r - 1.
     * For example, x 200 gives (200 - 51) / 75 = 1, which is root 0.
     */
    boolean handleAccompanimentTouch(float bandTop, float x, float y) {
        if (y < bandTop || y >= bandTop + 85.0f || x < 51.0f || x >= 1026.0f) {
            return false;
        }
        int row = ((int) x) - 51;
        if (row >= 0) {
            row /= 75;
        } else {
            row = 0;
        }
        if (row > 12) {
            row = 12;
        }
        this.accompanimentRow = row - 1;
        if (this.accompanimentRow == -1) {
            this.heldNote = -1;
        } else {
            findNextEvent();
        }
        requestRender();
        return true;
    }

    boolean touchSearchKeyboard(float tx, float ty) {
        if (!this.searchKeyboardOpen) {
            return false;
        }
        if (ty >= 400.0f && ty < 720.0f) {
            if (ty < 458.0f) {
                if (tx >= 140.0f && tx < 240.0f) {
                    handleKey(0);
                    return true;
                } else if (tx >= 240.0f && tx < 340.0f) {
                    handleKey(1);
                    return true;
                } else if (tx >= 340.0f && tx < 440.0f) {
                    handleKey(2);
                    return true;
                } else if (tx >= 440.0f && tx < 540.0f) {
                    handleKey(3);
                    return true;
                } else if (tx >= 540.0f && tx < 640.0f) {
                    handleKey(4);
                    return true;
                } else if (tx >= 640.0f && tx < 740.0f) {
                    handleKey(5);
                    return true;
                } else if (tx >= 740.0f && tx < 840.0f) {
                    handleKey(6);
                    return true;
                } else if (tx >= 840.0f && tx < 940.0f) {
                    handleKey(7);
                    return true;
                } else if (tx >= 940.0f && tx < 1040.0f) {
                    handleKey(8);
                    return true;
                } else if (tx >= 1040.0f && tx < 1140.0f) {
                    handleKey(9);
                    return true;
                }
            } else if (ty < 522.0f) {
                if (tx >= 140.0f && tx < 240.0f) {
                    handleKey(10);
                    return true;
                } else if (tx >= 240.0f && tx < 340.0f) {
                    handleKey(11);
                    return true;
                } else if (tx >= 340.0f && tx < 440.0f) {
                    handleKey(12);
                    return true;
                } else if (tx >= 440.0f && tx < 540.0f) {
                    handleKey(13);
                    return true;
                } else if (tx >= 540.0f && tx < 640.0f) {
                    handleKey(14);
                    return true;
                } else if (tx >= 640.0f && tx < 740.0f) {
                    handleKey(15);
                    return true;
                } else if (tx >= 740.0f && tx < 840.0f) {
                    handleKey(16);
                    return true;
                } else if (tx >= 840.0f && tx < 940.0f) {
                    handleKey(17);
                    return true;
                } else if (tx >= 940.0f && tx < 1040.0f) {
                    handleKey(18);
                    return true;
                } else if (tx >= 1040.0f && tx < 1140.0f) {
                    handleKey(19);
                    return true;
                }
            } else if (ty < 586.0f) {
                if (tx >= 190.0f && tx < 290.0f) {
                    handleKey(20);
                    return true;
                } else if (tx >= 290.0f && tx < 390.0f) {
                    handleKey(21);
                    return true;
                } else if (tx >= 390.0f && tx < 490.0f) {
                    handleKey(22);
                    return true;
                } else if (tx >= 490.0f && tx < 590.0f) {
                    handleKey(23);
                    return true;
                } else if (tx >= 590.0f && tx < 690.0f) {
                    handleKey(24);
                    return true;
                } else if (tx >= 690.0f && tx < 790.0f) {
                    handleKey(25);
                    return true;
                } else if (tx >= 790.0f && tx < 890.0f) {
                    handleKey(26);
                    return true;
                } else if (tx >= 890.0f && tx < 990.0f) {
                    handleKey(27);
                    return true;
                } else if (tx >= 990.0f && tx < 1090.0f) {
                    handleKey(28);
                    return true;
                }
            } else if (ty < 650.0f) {
                if (tx >= 140.0f && tx < 290.0f) {
                    handleKey(39);
                    return true;
                } else if (tx >= 290.0f && tx < 390.0f) {
                    handleKey(29);
                    return true;
                } else if (tx >= 390.0f && tx < 490.0f) {
                    handleKey(30);
                    return true;
                } else if (tx >= 490.0f && tx < 590.0f) {
                    handleKey(31);
                    return true;
                } else if (tx >= 590.0f && tx < 690.0f) {
                    handleKey(32);
                    return true;
                } else if (tx >= 690.0f && tx < 790.0f) {
                    handleKey(33);
                    return true;
                } else if (tx >= 790.0f && tx < 890.0f) {
                    handleKey(34);
                    return true;
                } else if (tx >= 890.0f && tx < 990.0f) {
                    handleKey(35);
                    return true;
                } else if (tx >= 990.0f && tx < 1140.0f) {
                    handleKey(40);
                    return true;
                }
            } else if (tx >= 290.0f && tx < 390.0f) {
                handleKey(37);
                return true;
            } else if (tx >= 390.0f && tx < 890.0f) {
                // The wide cell acts only when searchText is non-empty, but the touch is consumed
                // either way.
                if (this.searchText.length() > 0) {
                    handleKey(36);
                }
                return true;
            } else if (tx >= 890.0f && tx < 990.0f) {
                handleKey(38);
                return true;
            } else if (tx >= 990.0f && tx < 1140.0f) {
                handleKey(41);
                return true;
            }
            requestRender();
            return true;
        }
        this.searchKeyboardOpen = false;
        onScreenChanged();
        if (ty < 68.0f || tx < 64.0f || tx >= 1216.0f) {
            return true;
        }
        return false;
    }

    /**
     * This toggles metronomeMode between 0 and 1. Turning it on resets beatCounter, sets metronomeBeat,
     * sounds note 93 and leaves editing.
     */
    boolean touchMetronome(float bandTop, float x, float y) {
        if (y < bandTop || y >= bandTop + 85.0f || x < 0.0f || x >= 75.0f) {
            return false;
        }
        if (this.metronomeMode == MODE_AUTO) {
            this.metronomeMode = MODE_NONE;
        } else {
            this.metronomeBeat = true;
            this.beatCounter = 0;
            this.metronomeMode = MODE_AUTO;
            playNote(93);
            this.editing = false;
            setMode(0);
            updatePlayback();
            clearKeyStates();
        }
        requestRender();
        return true;
    }

    static final int MODE_LIMIT = 6;
    // Alternates on each key count change so both keyboards shift every second step
    boolean halfStepToggle = false;
    /**
     * keyboardStart and secondKeyboardStart act as start positions of the two keyboards. The key count buttons
     * keep each one at least 0 and keep it plus visibleKeys at most 49.
     */
    int keyboardStart = 17;
    int secondKeyboardStart = 31;
    boolean autoPlayStarted = false;
    /**
     * Values 0..7 mirror soundBank. Value 8 is set by the ninth sound button and by opening a
     * drum lesson.
     */
    int soundSlot = 0;
    int displayMode = 1;
    int labelMode = 1;
    int visibleKeys = 14;
    int currentTab = 0;
    int listPage = 0;
    int categoryPage = 0;
    int lessonPage = 0;
    int songPage = 0;
    int extraPage = 0;
    int selectedEntry = 0;
    boolean listDirty = true;
    boolean needRedrawHeader = true;
    int gameState = 0;

    /*
     * Touch dispatcher for the overlay screens. gameState 1 is the settings
     * panel, 2 the song list, 3 a confirmation dialog and 4 the custom track
     * dialog. Returns false when no overlay is shown.
     */
    boolean handleTouch(float x, float y) {
        int state = this.gameState;
        if (state != 1) {
            if (state != 2) {
                if (state != 3) {
                    if (state != 4) {
                        return false;
                    }
                    if (y >= 390.0F && y < 470.0F) {
                        if (x >= 360.0F && x < 630.0F) {
                            // Start recording a new custom track
                            int[] notes = this.noteBuffer;
                            notes[0] = 0;
                            notes[1] = 1500;
                            noteCount = 1;
                            noteIndex = 0;
                            lastRecordTime = -1L;
                            recording = true;
                            this.gameState = 0;
                            onScreenChanged();
                            requestRender();
                            return true;
                        }
                        if (x >= 650.0F && x < 920.0F) {
                            this.gameState = 0;
                            onScreenChanged();
                            requestRender();
                            return true;
                        }
                    }
                    // Swallow touches inside the dialog
                    if (y >= 230.0F && y < 490.0F && x >= 220.0F && x < 1060.0F) {
                        requestRender();
                        return true;
                    }
                    this.gameState = 0;
                    onScreenChanged();
                    requestRender();
                    return true;
                }
                if (y >= 390.0F && y < 470.0F && x >= 505.0F && x < 775.0F) {
                    this.gameState = 0;
                    onScreenChanged();
                    hudTitleDirty = true;
                    editing = false;
                    setMode(0);
                    clearKeyStates();
                    requestRender();
                }
                return true;
            }
            // Search keyboard toggle in the header
            if (y >= 7.0F && y < 72.0F && x >= 870.0F && x < 1216.0F) {
                searchKeyboardOpen ^= true;
                onScreenChanged();
                if (this.currentTab != 1) {
                    this.currentTab = 1;
                    listDirty = true;
                    requestRender();
                }
                return true;
            }
            if (y >= 100.0F && y < 500.0F) {
                // Previous page button
                if (x >= 64.0F && x < 170.0F) {
                    int tab = this.currentTab;
                    if (tab != 0) {
                        if (tab != 1) {
                            if (tab != 2) {
                                if (tab != 3) {
                                    if (tab == 4) {
                                        int page = this.extraPage;
                                        if (page > 0) {
                                            this.extraPage = page - 1;
                                        } else {
                                            this.extraPage = (SongCatalog.trackNames.length - 1) / 10;
                                        }
                                    }
                                } else {
                                    int page = this.lessonPage;
                                    if (page > 0) {
                                        this.lessonPage = page - 1;
                                    } else {
                                        this.lessonPage = (SongCatalog.drumLessons.length - 1) / 10;
                                    }
                                }
                            } else {
                                int page = this.songPage;
                                if (page > 0) {
                                    this.songPage = page - 1;
                                } else {
                                    this.songPage = (SongCatalog.nurserySongs.length - 1) / 10;
                                }
                            }
                        } else {
                            int page = this.listPage;
                            if (page > 0) {
                                this.listPage = page - 1;
                            } else {
                                this.listPage = (filteredCount - 1) / 10;
                            }
                        }
                    } else {
                        int page = this.categoryPage;
                        if (page > 0) {
                            this.categoryPage = page - 1;
                        } else {
                            this.categoryPage = (categoryNames.length - 1) / 10;
                        }
                    }
                    listDirty = true;
                    requestRender();
                    return true;
                }
                // Next page button
                if (x >= 1110.0F && x < 1216.0F) {
                    int tab = this.currentTab;
                    if (tab != 0) {
                        if (tab != 1) {
                            if (tab != 2) {
                                if (tab != 3) {
                                    if (tab == 4) {
                                        if (this.extraPage < (SongCatalog.trackNames.length - 1) / 10) {
                                            this.extraPage++;
                                        } else {
                                            this.extraPage = 0;
                                        }
                                    }
                                } else if (this.lessonPage < (SongCatalog.drumLessons.length - 1) / 10) {
                                    this.lessonPage++;
                                } else {
                                    this.lessonPage = 0;
                                }
                            } else if (this.songPage < (SongCatalog.nurserySongs.length - 1) / 10) {
                                this.songPage++;
                            } else {
                                this.songPage = 0;
                            }
                        } else {
                            int page = this.listPage;
                            if (page < (filteredCount - 1) / 10) {
                                this.listPage = page + 1;
                            } else {
                                this.listPage = 0;
                            }
                        }
                    } else {
                        int page = this.categoryPage;
                        if (page < (categoryNames.length - 1) / 10) {
                            this.categoryPage = page + 1;
                        } else {
                            this.categoryPage = 0;
                        }
                    }
                    listDirty = true;
                    requestRender();
                    return true;
                }
            }
            // Song row click; rows are 44 pixels high starting at y = 73
            if (y >= 73.0F && y < 513.0F && x >= 170.0F && x < 1110.0F) {
                // The 440-pixel band holds ten rows, so (y - 73) / 44 is 0..9 and is added to page
                // * 10. Example: y = 200 on page 1 gives 10 + 127 / 44 = 12. Every tab ignores
                // taps past the end of its list.
                int tab = this.currentTab;
                int clickedIndex;
                int base;
                int offset;
                if (tab != 0) {
                    if (tab == 1) {
                        int entry = this.listPage * 10 + ((int) y - 73) / 44;
                        if (entry < 0 || entry >= filteredCount) {
                            return true;
                        }
                        clickedIndex = findSongIndex(filteredTitles[entry]);
                    } else if (tab == 2) {
                        int entry = this.songPage * 10 + ((int) y - 73) / 44;
                        if (entry < 0 || entry >= SongCatalog.nurserySongs.length) {
                            return true;
                        }
                        clickedIndex = findSongIndex(SongCatalog.nurserySongs[entry]);
                    } else if (tab == 3) {
                        int entry = this.lessonPage * 10 + ((int) y - 73) / 44;
                        if (entry < 0 || entry >= SongCatalog.drumLessons.length) {
                            return true;
                        }
                        clickedIndex = findSongIndex(SongCatalog.drumLessons[entry]);
                    } else if (tab != 4) {
                        clickedIndex = -1;
                    } else {
                        base = this.extraPage * 10 + ((int) y - 73) / 44;
                        if (base < 0 || base >= SongCatalog.trackNames.length) {
                            return true;
                        }
                        offset = SongCatalog.songTitles.length;
                        clickedIndex = base + offset;
                    }
                } else {
                    base = this.categoryPage * 10;
                    offset = ((int) y - 73) / 44;
                    clickedIndex = base + offset;
                    if (clickedIndex >= SongCatalog.songTitles.length) {
                        return true;
                    }
                }
                if (this.currentTab == 4) {
                    int trackIndex = clickedIndex - SongCatalog.songTitles.length;
                    // Edit button of a custom track opens the custom track dialog
                    if (x >= 790.0F && x < 853.0F) {
                        selectedEntry = trackIndex;
                        needRedrawHeader = true;
                        recording = false;
                        this.gameState = 4;
                        onScreenChanged();
                        requestRender();
                        return true;
                    }
                    // Empty custom tracks cannot be played
                    int[][] tracks = this.entryNotes;
                    if (tracks[trackIndex] == null || tracks[trackIndex].length == 0) {
                        return true;
                    }
                }
                // Valid indices cover songTitles first, then trackNames. Taps left of x = 990 open
                // the entry in mode 0, and this branch checks isUnlocked and PayHelper.
                // The two narrow buttons to the right open it in mode 1 or 2.
                if (clickedIndex >= 0 && clickedIndex < SongCatalog.songTitles.length + SongCatalog.trackNames.length) {
                    if (x < 990.0F) {
                        if (!isUnlocked(clickedIndex) && !PayHelper.isPaid()) {
                            PayHelper.initPayment(getContext());
                            return true;
                        }
                        setMode(0);
                        selectedIndex = clickedIndex;
                        hudTitleDirty = true;
                        playOffset = 0;
                        editing = true;
                        metronomeMode = 0;
                        heldNote = -1;
                        this.gameState = 0;
                        onScreenChanged();
                        requestRender();
                        return true;
                    }
                    if (x < 1050.0F) {
                        setMode(1);
                    } else {
                        setMode(2);
                    }
                    selectedIndex = clickedIndex;
                    isLocked = false;
                    playbackHeld = false;
                    clearKeyStates();
                    hudTitleDirty = true;
                    playOffset = 0;
                    editing = true;
                    metronomeMode = 0;
                    heldNote = -1;
                    // The last drumLessons.length entries of songTitles are the drum lessons. They
                    // select sound slot 8 and keep the current displayMode and chordMode. A
                    // custom track keeps slot 8 if it was already chosen; otherwise it returns to
                    // the sound stored in soundBank.
                    if (selectedIndex < SongCatalog.songTitles.length) {
                        if (selectedIndex < SongCatalog.songTitles.length - SongCatalog.drumLessons.length) {
                            scrollOffset = 0.0F;
                            displayMode = 1;
                            soundSlot = soundBank;
                            chordMode = 0;
                        } else {
                            scrollOffset = 0.0F;
                            soundSlot = 8;
                        }
                    } else if (soundSlot != 8) {
                        scrollOffset = 0.0F;
                        displayMode = 1;
                        soundSlot = soundBank;
                        chordMode = 0;
                    }
                    this.gameState = 0;
                    onScreenChanged();
                    requestRender();
                    return true;
                }
            }
            // Tab bar
            if (y >= 518.0F && y < 579.0F) {
                if (x >= 576.0F && x < 726.0F) {
                    if (this.currentTab != 0) {
                        this.currentTab = 0;
                        listDirty = true;
                        requestRender();
                    }
                    return true;
                }
                if (x >= 726.0F && x < 876.0F) {
                    if (this.currentTab != 1) {
                        this.currentTab = 1;
                        listDirty = true;
                        requestRender();
                    }
                    return true;
                }
                if (x >= 876.0F && x < 1026.0F) {
                    if (this.currentTab != 2) {
                        this.currentTab = 2;
                        listDirty = true;
                        requestRender();
                    }
                    return true;
                }
                if (x >= 1026.0F && x < 1176.0F) {
                    if (this.currentTab != 3) {
                        this.currentTab = 3;
                        listDirty = true;
                        requestRender();
                    }
                    return true;
                }
                if (x >= 104.0F && x < 404.0F) {
                    if (this.currentTab != 4) {
                        this.currentTab = 4;
                        listDirty = true;
                        requestRender();
                    }
                    return true;
                }
            }
            // Swallow touches inside the list panel
            if (y >= 7.0F && y < 518.0F && x >= 64.0F && x < 1216.0F) {
                requestRender();
                return true;
            }
            this.gameState = 0;
            onScreenChanged();
            requestRender();
            return true;
        }
        // Settings panel: sound selection row
        if (y >= 83.0F && y < 147.0F) {
            // For buttons 0..7, soundSlot follows soundBank. In displayMode 4 the scrollOffset
            // is 360 for these buttons and 0 for slot 8. The display mode row applies the same
            // rule at x >= 1097.
            if (x >= 276.0F && x < 381.0F) {
                if (displayMode == 4) {
                    scrollOffset = 360.0F;
                }
                soundBank = 0;
                soundSlot = 0;
                requestRender();
                return true;
            }
            if (x >= 381.0F && x < 481.0F) {
                if (displayMode == 4) {
                    scrollOffset = 360.0F;
                }
                soundBank = 1;
                soundSlot = 1;
                requestRender();
                return true;
            }
            if (x >= 481.0F && x < 586.0F) {
                if (displayMode == 4) {
                    scrollOffset = 360.0F;
                }
                soundBank = 2;
                soundSlot = 2;
                requestRender();
                return true;
            }
            if (x >= 586.0F && x < 690.0F) {
                if (displayMode == 4) {
                    scrollOffset = 360.0F;
                }
                soundBank = 3;
                soundSlot = 3;
                requestRender();
                return true;
            }
            if (x >= 690.0F && x < 779.0F) {
                if (displayMode == 4) {
                    scrollOffset = 360.0F;
                }
                soundBank = 4;
                soundSlot = 4;
                requestRender();
                return true;
            }
            if (x >= 779.0F && x < 894.0F) {
                if (displayMode == 4) {
                    scrollOffset = 360.0F;
                }
                soundBank = 5;
                soundSlot = 5;
                requestRender();
                return true;
            }
            if (x >= 894.0F && x < 969.0F) {
                if (displayMode == 4) {
                    scrollOffset = 360.0F;
                }
                soundBank = 6;
                soundSlot = 6;
                requestRender();
                return true;
            }
            if (x >= 969.0F && x < 1112.0F) {
                if (displayMode == 4) {
                    scrollOffset = 360.0F;
                }
                soundBank = 7;
                soundSlot = 7;
                requestRender();
                return true;
            }
            // Slot 8 leaves soundBank unchanged. The last sound chosen among 0..7 therefore
            // comes back when a song copies soundBank into soundSlot.
            if (x >= 1112.0F && x < 1200.0F) {
                if (displayMode == 4) {
                    scrollOffset = 0.0F;
                }
                soundSlot = 8;
                requestRender();
                return true;
            }
        }
        // Display mode row
        if (y >= 147.0F && y < 211.0F) {
            if (x >= 785.0F && x < 866.0F) {
                scrollOffset = 0.0F;
                displayMode = 0;
                requestRender();
                return true;
            }
            if (x >= 866.0F && x < 935.0F) {
                scrollOffset = 0.0F;
                displayMode = 1;
                requestRender();
                return true;
            }
            if (x >= 935.0F && x < 1020.0F) {
                scrollOffset = 0.0F;
                displayMode = 2;
                requestRender();
                return true;
            }
            if (x >= 1020.0F && x < 1097.0F) {
                scrollOffset = 0.0F;
                displayMode = 3;
                requestRender();
                return true;
            }
            if (x >= 1097.0F && x < 1200.0F) {
                if (soundSlot != 8) {
                    scrollOffset = 360.0F;
                }
                displayMode = 4;
                requestRender();
                return true;
            }
        }
        // Visible key count (10..49) and keyboard size
        if (y >= 211.0F && y < 275.0F) {
            if (x >= 394.0F && x < 516.0F) {
                int count = this.visibleKeys;
                if (count > 10) {
                    int newCount = this.visibleKeys = count - 1;
                    boolean toggle = this.halfStepToggle;
                    if (toggle) {
                        int upper = this.keyboardStart;
                        int limit = 49 - newCount;
                        if (upper < limit) {
                            this.keyboardStart = upper + 1;
                        }
                        int lower = this.secondKeyboardStart;
                        if (lower < limit) {
                            this.secondKeyboardStart = lower + 1;
                        }
                    }
                    this.halfStepToggle = !toggle;
                }
                requestRender();
                return true;
            }
            if (x >= 516.0F && x < 638.0F) {
                int count = this.visibleKeys;
                // Grows the visible range, never above 49 keys. On every second step both keyboard
                // starts move down by one, never below 0, so the range widens on both sides. Then
                // each start is pulled back if start plus count would pass 49. Example: with no
                // half step, going from 14 to 15 keys with secondKeyboardStart 35 gives 35 + 15 = 50, so
                // secondKeyboardStart becomes 34.
                if (count < 49) {
                    int newCount = count + 1;
                    this.visibleKeys = newCount;
                    boolean toggle = this.halfStepToggle;
                    if (toggle) {
                        int upper = this.keyboardStart;
                        if (upper > 0) {
                            this.keyboardStart = upper - 1;
                        }
                        int lower = this.secondKeyboardStart;
                        if (lower > 0) {
                            this.secondKeyboardStart = lower - 1;
                        }
                    }
                    this.halfStepToggle = !toggle;
                    int upper = this.keyboardStart;
                    if (upper + newCount > 49) {
                        this.keyboardStart = upper - 1;
                    }
                    int lower = this.secondKeyboardStart;
                    if (newCount + lower > 49) {
                        this.secondKeyboardStart = lower - 1;
                    }
                }
                requestRender();
                return true;
            }
            if (x >= 918.0F && x < 980.0F) {
                labelMode = 0;
                requestRender();
                return true;
            }
            if (x >= 980.0F && x < 1064.0F) {
                labelMode = 1;
                requestRender();
                return true;
            }
            if (x >= 1064.0F && x < 1200.0F) {
                labelMode = 2;
                requestRender();
                return true;
            }
        }
        if (y >= 275.0F && y < 339.0F) {
            if (x >= 501.0F && x < 564.0F) {
                chordMode = 0;
                requestRender();
                return true;
            }
            if (x >= 564.0F && x < 626.0F) {
                chordMode = 1;
                requestRender();
                return true;
            }
        }
        // Chord buttons: each tap cycles the chord variant of one of seven slots
        if (chordMode == 1 && y >= 275.0F && y < 339.0F && x >= 627.0F && x < 1187.0F) {
            // The 560-pixel strip holds seven 80-pixel buttons. Example: x = 800 gives 173 / 80 =
            // 2. The variant wraps by the length of that slot's chordNameSprites row, so each entry
            // stays a valid index as long as its starting value is one. With chordMode 0 these
            // taps fall through to the panel swallow below.
            int slot = ((int) x - 627) / 80;
            if (slot >= 0 && slot < 7) {
                chordVariants[slot] = (chordVariants[slot] + 1) % chordNameSprites[slot].length;
            }
            requestRender();
            return true;
        }
        if (y >= 339.0F && y < 403.0F) {
            if (x >= 501.0F && x < 564.0F) {
                metronomeMode = 0;
                requestRender();
                return true;
            }
            if (x >= 564.0F && x < 626.0F) {
                autoPlayStarted = true;
                beatCounter = 0;
                metronomeMode = 1;
                playNote(93);
                editing = false;
                setMode(0);
                updatePlayback();
                clearKeyStates();
                requestRender();
                return true;
            }
            if (x >= 1075.0F && x < 1138.0F) {
                sustainMode = 0;
                applySustain();
                requestRender();
                return true;
            }
            if (x >= 1138.0F && x < 1200.0F) {
                sustainMode = 1;
                applySustain();
                requestRender();
                return true;
            }
        }
        // Speed (1..9) and transpose (-12..12)
        if (y >= 403.0F && y < 467.0F) {
            if (x >= 394.0F && x < 516.0F) {
                int speed = this.speedLevel;
                if (speed > 1) {
                    this.speedLevel = speed - 1;
                }
                requestRender();
                return true;
            }
            if (x >= 516.0F && x < 638.0F) {
                int speed = this.speedLevel;
                if (speed < 9) {
                    this.speedLevel = speed + 1;
                }
                requestRender();
                return true;
            }
            if (x >= 972.0F && x < 1094.0F) {
                int shift = this.transpose;
                if (shift > -12) {
                    this.transpose = shift - 1;
                }
                requestRender();
                return true;
            }
            if (x >= 1094.0F && x < 1216.0F) {
                int shift = this.transpose;
                if (shift < 12) {
                    this.transpose = shift + 1;
                }
                requestRender();
                return true;
            }
        }
        if (y >= 481.0F && y < 561.0F) {
            if (x >= 235.0F && x < 505.0F) {
                return true;
            }
            if (x >= 505.0F && x < 775.0F) {
                try {
                    AppCommonEntryProxy.toSetActivity(context);
                } catch (Exception e1) {
                    AppCommonEntryProxy.toSetActivity(context);
                }
                requestRender();
                return true;
            }
            if (x >= 775.0F && x < 1045.0F) {
                return true;
            }
        }
        // Swallow touches inside the settings panel
        if (y >= 7.0F && y < 577.0F && x >= 64.0F && x < 1216.0F) {
            requestRender();
            return true;
        }
        this.gameState = 0;
        onScreenChanged();
        requestRender();
        return true;
    }

    // Shift buttons at both ends of a keyboard row; firstKeyboard picks which keyboard moves
    boolean handleShiftTouch(boolean firstKeyboard, float bandTop, float x, float y) {
        // Four 75-pixel buttons: the two near the left end call shiftLeft with steps 7 and 1, the
        // two near the right end call shiftRight with steps 1 and 7. firstKeyboard true moves keyboardStart,
        // false moves secondKeyboardStart.
        if (y >= bandTop && y < bandTop + 75.0F) {
            if (x >= 91.0F && x < 166.0F) {
                if (firstKeyboard) {
                    keyboardStart = shiftLeft(keyboardStart, 7);
                } else {
                    secondKeyboardStart = shiftLeft(secondKeyboardStart, 7);
                }
                requestRender();
                return true;
            }
            if (x >= 166.0F && x < 241.0F) {
                if (firstKeyboard) {
                    keyboardStart = shiftLeft(keyboardStart, 1);
                } else {
                    secondKeyboardStart = shiftLeft(secondKeyboardStart, 1);
                }
                requestRender();
                return true;
            }
            if (x >= 1039.0F && x < 1114.0F) {
                if (firstKeyboard) {
                    keyboardStart = shiftRight(keyboardStart, 1);
                } else {
                    secondKeyboardStart = shiftRight(secondKeyboardStart, 1);
                }
                requestRender();
                return true;
            }
            if (x >= 1114.0F && x < 1189.0F) {
                if (firstKeyboard) {
                    keyboardStart = shiftRight(keyboardStart, 7);
                } else {
                    secondKeyboardStart = shiftRight(secondKeyboardStart, 7);
                }
                requestRender();
                return true;
            }
        }
        return false;
    }

    // Same shift buttons for the second keyboard, with the directions reversed
    boolean handleShiftReverseTouch(float bandTop, float x, float y) {
        // This method moves secondKeyboardStart only. Its left buttons call shiftRight and its right ones
        // call shiftLeft.
        if (y >= bandTop && y < bandTop + 75.0F) {
            if (x >= 91.0F && x < 166.0F) {
                secondKeyboardStart = shiftRight(secondKeyboardStart, 7);
                requestRender();
                return true;
            }
            if (x >= 166.0F && x < 241.0F) {
                secondKeyboardStart = shiftRight(secondKeyboardStart, 1);
                requestRender();
                return true;
            }
            if (x >= 1039.0F && x < 1114.0F) {
                secondKeyboardStart = shiftLeft(secondKeyboardStart, 1);
                requestRender();
                return true;
            }
            if (x >= 1114.0F && x < 1189.0F) {
                secondKeyboardStart = shiftLeft(secondKeyboardStart, 7);
                requestRender();
                return true;
            }
        }
        return false;
    }

    boolean handleHandToggleTouch(float bandTop, float x, float y) {
        if (y >= bandTop && y < bandTop + 85.0F && x >= 1205.0F && x < 1280.0F) {
            isLeftHand ^= true;
            requestRender();
            return true;
        }
        return false;
    }

    // Stop button shown while recording
    boolean handleStopTouch(float bandTop, float x, float y) {
        // The hit area starts 10 pixels below bandTop and reaches further left than the hand toggle.
        // It reacts only while recording is true.
        if (recording && y >= 10.0F + bandTop && y < bandTop + 85.0F && x >= 1150.0F && x < 1280.0F) {
            saveTrack();
            requestRender();
            return true;
        }
        return false;
    }

    private static final int MAX_TOTAL_COLUMNS = 49;
    private static final int RANGE_BAR_LEFT = 248;
    private static final int SEEK_BAR_SIZE = 75;
    int sustainMode = 0;
    static final int mode_auto = 1;
    static final int mode_bassOnly = 2;
    static final int mode_halfOctave = 3;
    static final int mode_chordOnly = 4;
    static final int mode_fullOctave = 5;
    static final int mode_limit = 6;
    static final int mode_alt = 1;
    static final int mode_record = 2;
    static final int mode_pause = 3;
    static final int mode_stop = 4;
    static final int mode_seek = 5;
    static final int mode2_exit = 7;
    boolean refreshFilter = true;
    static final int state_main = 0;
    private static final int state_list = 1;
    private static final int state_freePlayHelp = 2;
    private static final int state_chordPicker = 3;

    boolean handleTopBarTouch(float bandTop, float x, float y) {
        boolean handled = false;
        QLog.log(TAG, "ReleasedTop:var1:" + bandTop + ":var2:" + x + ":var3:" + y);
        // All buttons share one row, 75 units high, starting at bandTop, and the x range picks the
        // button.
        if (y >= bandTop && y < bandTop + SEEK_BAR_SIZE) {
            if (x >= 433 && x < 508) {
                gameState = state_list;
                onScreenChanged();
                requestRender();
                handled = true;
            } else if (x >= 350 && x < 433) {
                PayHelper.initPayment(getContext());
                handled = true;
            } else if (!editing && x >= 508 && x < 1000) {
                // soundSlot runs from 0 to 8. The value 8 means channel 0 with no scroll, and
                // other values select that channel.
                soundSlot = (soundSlot + 1) % 9;
                if (soundSlot == 8) {
                    soundBank = 0;
                    scrollOffset = 0f;
                } else {
                    soundBank = soundSlot;
                    if (displayMode != mode_chordOnly) {
                        scrollOffset = 0f;
                    } else {
                        scrollOffset = 360f;
                    }
                }
                requestRender();
                handled = true;
            } else if (x >= 1000 && x < 1076) {
                gameState = state_freePlayHelp;
                onScreenChanged();
                requestRender();
                handled = true;
            } else if (x >= 1076 && x < 1138) {
                if (phase == 1) {
                    setMode(0);
                    isLocked = false;
                    playbackHeld = false;
                    clearKeyStates();
                    findPlayheadIndex();
                } else {
                    setMode(1);
                    isLocked = false;
                    playbackHeld = false;
                    clearKeyStates();
                    if (!editing) {
                        hudTitleDirty = true;
                        playOffset = 0;
                        editing = true;
                    }
                    metronomeMode = 0;
                    heldNote = -1;
                    // Recordings fall outside songTitles and keep the current settings, while drum
                    // lessons force soundSlot to 8.
                    if (selectedIndex < SongCatalog.songTitles.length) {
                        if (selectedIndex < SongCatalog.songTitles.length - SongCatalog.drumLessons.length) {
                            scrollOffset = 0f;
                            displayMode = 1;
                            soundSlot = soundBank;
                            chordMode = 0;
                        } else {
                            scrollOffset = 0f;
                            soundSlot = 8;
                        }
                    }
                }
                requestRender();
                handled = true;
            } else if (x >= 1138 && x < 1205) {
                if (phase == 2) {
                    setMode(0);
                    isLocked = false;
                    playbackHeld = false;
                    clearKeyStates();
                    findPlayheadIndex();
                } else {
                    setMode(2);
                    isLocked = false;
                    playbackHeld = false;
                    clearKeyStates();
                    if (!editing) {
                        playOffset = 0;
                        hudTitleDirty = true;
                        editing = true;
                    }
                    metronomeMode = 0;
                    heldNote = -1;
                    if (selectedIndex < SongCatalog.songTitles.length) {
                        if (selectedIndex < SongCatalog.songTitles.length - SongCatalog.drumLessons.length) {
                            scrollOffset = 0f;
                            displayMode = 1;
                            soundSlot = soundBank;
                            chordMode = 0;
                        } else {
                            scrollOffset = 0f;
                            soundSlot = 8;
                        }
                    }
                }
                requestRender();
                handled = true;
            } else if (x >= 1205 && x < 1280) {
                setMode(0);
                if (editing) {
                    updatePlayback();
                    clearKeyStates();
                } else {
                    hudTitleDirty = true;

                }
                playOffset = 0;
                editing = !editing;
                metronomeMode = 0;
                heldNote = -1;
                requestRender();
                handled = true;

            }
        }
        return handled;

    }

    void applySustain() {
        for (int col = 0; col < 8; col++) {
            // SUSTAIN_LEVELS holds rows of 8 columns, and sustainMode selects the row.
            setKeepVibrating(col, SUSTAIN_LEVELS[sustainMode * 8 + col]);
        }
    }

    void clearKeyStates() {
        Arrays.fill(keyStates, 0);
    }

    public void resumeTimer() {
        if (timer != null) {
            timer.start();
        }
    }

    void reset() {
    }

    public native void playAudio(int pitch, int transpose, int bank);

    public native void stopPlayAudio(int pitch, int transpose, int bank);

    public native void startAudio();

    public native void stopAudio();

    public native void loadAsset(AssetManager am, String name, int bank);

    public native void loadSong(AssetManager assetManager, String name);

    public native int getOnAudioReadyCount();

    public native int getSongData(int songIndex, int noteIndex);

    public native int getSongLength(int songIndex);

    public native int getSongStar(int songIndex);

    public native void setKeepVibrating(int bank, int level);

    void setMode(int mode) {
        phase = mode;
        alpha = 1.0f;
        pulseUp = true;
    }

    int shiftRight(int index, int iter) {
        int val = index;
        // The clamp keeps a window of visibleKeys columns inside MAX_TOTAL_COLUMNS. With a
        // divisor of 14, index 30 and step 5 give 35, while index 20 gives 25.
        if (val + visibleKeys >= MAX_TOTAL_COLUMNS - iter) {
            val = MAX_TOTAL_COLUMNS - visibleKeys;
        } else {
            val += iter;
        }
        return val;
    }

    void saveTrack() {
        editing = false;
        setMode(0);
        updatePlayback();
        clearKeyStates();
        recording = false;
        int idx = 0;
        int updatedIndex = 0;
        // fill each empty delay slot with the next non-zero one and continue after it
        while (idx < noteCount) {
            if (noteBuffer[idx * 2 + 1] == 0) {
                for (updatedIndex = idx + 1; updatedIndex < noteCount; updatedIndex++) {
                    if (noteBuffer[updatedIndex * 2 + 1] != 0) {
                        noteBuffer[idx * 2 + 1] = noteBuffer[updatedIndex * 2 + 1];
                        noteBuffer[updatedIndex * 2 + 1] = 0;
                        break;
                    }
                }
                idx = updatedIndex;
            }
            ++idx;
        }
        //累加时间
        for (idx = 1; idx < noteCount; ++idx) {
            noteBuffer[idx * 2 + 1] += noteBuffer[(idx - 1) * 2 + 1];
        }
        // Recordings follow all song titles in the index space shared by starCounts and earnedStars.
        selectedIndex = SongCatalog.songTitles.length + selectedEntry;
        int[] notes = new int[noteCount * 2];
        entryNotes[selectedEntry] = notes;
        for (idx = 0; idx < noteCount * 2; ++idx) {
            entryNotes[selectedEntry][idx] = noteBuffer[idx];
        }
        starCounts[selectedIndex] = songRating(selectedIndex);
        earnedStars[selectedIndex] = 0;
        idx = SongCatalog.songTitles.length;
        String val = "";
        while (idx < SongCatalog.songTitles.length + SongCatalog.trackNames.length) {
            val += String.format("%d ", earnedStars[idx]);
            ++idx;
        }
        savePreference("YellowStarRecording", val);
        listDirty = true;
        String trackData = "";
        idx = 0;
        while (idx < noteCount * 2) {
            trackData += String.format("%d ", noteBuffer[idx]);
            ++idx;
        }
        savePreference(String.format("Track%d", selectedEntry), trackData);

    }

    void updatePlayback() {
        if (activeCount > 0 && playOffset >= noteAt(selectedIndex, songNoteCount(selectedIndex) - 1)) {
            if (flushCount >= activeCount * 9 / 10 && fadeCount < 32) {
                leftFades[fadeCount].x = random.nextInt(1280);
                leftFades[fadeCount].y = random.nextInt(210) + 75;
                leftFades[fadeCount].angle = random.nextInt(360);
                leftFades[fadeCount].scale = 0.5f + random.nextFloat();
                leftFades[fadeCount].size = 0.0f;
                bursts[fadeCount].x = random.nextInt(320) + 50;
                bursts[fadeCount].y = random.nextInt(520) + 100;
                if ((bursts[fadeCount].y * 21.0f) + (bursts[fadeCount].x * 36.0f) - 15120.0f >= 0.0f) {
                    bursts[fadeCount].x += 860.0f;
                    bursts[fadeCount].y = 720.0f - bursts[fadeCount].y;
                }
                bursts[fadeCount].angle = random.nextInt(360);
                bursts[fadeCount].scale = 0.5f + random.nextFloat();
                bursts[fadeCount].size = 0.0f;
                this.fadeCount++;
            }
            activeCount = 0;
            flushCount = 0;
        }
        if (selectedIndex >= 0 && selectedIndex < SongCatalog.songTitles.length + SongCatalog.trackNames.length && earnedStars[selectedIndex] < fadeCount) {
            earnedStars[selectedIndex] = fadeCount;
            String buffer = "";
            int i = 0;
            if (selectedIndex < SongCatalog.songTitles.length - SongCatalog.drumLessons.length) {
                while (i < SongCatalog.songTitles.length - SongCatalog.drumLessons.length) {
                    buffer += String.format("%d ", Integer.valueOf(earnedStars[i]));
                    ++i;
                }
                savePreference("YellowStar", buffer);
            } else {
                if (selectedIndex >= SongCatalog.songTitles.length) {
                    if (selectedIndex < SongCatalog.songTitles.length + SongCatalog.trackNames.length) {
                        i = SongCatalog.songTitles.length;
                        while (i < SongCatalog.songTitles.length + SongCatalog.trackNames.length) {
                            buffer += String.format("%d ", Integer.valueOf(earnedStars[i]));
                            ++i;
                        }
                        savePreference("YellowStarRecording", buffer);
                    }
                } else {
                    i = SongCatalog.songTitles.length - SongCatalog.drumLessons.length;
                    while (i < SongCatalog.songTitles.length) {
                        buffer += String.format("%d ", Integer.valueOf(earnedStars[i]));
                        ++i;
                    }
                    savePreference("YellowStarDrum", buffer);
                }
            }
        }
    }

    public boolean consumeBack() {
        if (searchKeyboardOpen) {
            searchKeyboardOpen = false;
            requestRender();
            return false;
        }
        if (gameState != 0) {
            if (gameState == state_chordPicker) {
                hudTitleDirty = true;
                editing = false;
                setMode(0);
                clearKeyStates();
            }
            gameState = 0;
            onScreenChanged();
            requestRender();
            return false;
        }
        if (editing) {
            editing = false;
            setMode(0);
            updatePlayback();
            clearKeyStates();
            requestRender();
            return false;
        }
        if (metronomeMode == mode_auto) {
            metronomeMode = 0;
            requestRender();
            return false;
        }
        if (chordMode == mode_alt
                && accompanimentRow != -1
                && heldNote != -1) {
            heldNote = -1;
            requestRender();
            return false;
        }
        return true;
    }

    void onScreenChanged() {
    }

    private boolean isUnlocked(int index) {
        String title = index < SongCatalog.songTitles.length ? SongCatalog.songTitles[index] : null;
        return Arrays.asList(SongCatalog.sampleTitles).contains(title);
    }
public void refresh() {
    requestRender();
}

boolean hitTest(float x, float y, float left, float top, float width, float height) {
    return y >= top && y < top + height && x >= left && x < left + width;
}
int shiftLeft(int total, int done) {
    return total > done ? total - done : 0;
}

    void savePreference(String key, String value) {
        SharedPreferences pool = context.getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pool.edit();
        editor.putString(key, value);
        editor.commit();
    }
    int keyStartFromX(float x) {

        // This centres the window on the touched row, at 16 units per row. For example, x 568
        // gives 20 - 7 = 13. The result is clamped to 0..35 for a divisor of 14.
        int base = (int) ((x - RANGE_BAR_LEFT) / 16f - visibleKeys / 2);
        if (base < 0) base = 0;
        int maxTop = MAX_TOTAL_COLUMNS - visibleKeys;
        return base > maxTop ? maxTop : base;
    }

    void filterSongs() {
        String query = searchText.toLowerCase();
        filteredCount = 0;
        for (int i = 0; i < categoryNames.length; i++) {
            if (songKeys[i].contains(query)) {
                filteredTitles[filteredCount++] = categoryNames[i];
            }
        }
        listPage = 0;
        listDirty = true;
        refreshFilter = true;
    }

    void findNextEvent() {
        int root = accompanimentRow;
        int i = 0;
        // Rows hold triples whose third value is a time. This picks the last of the equal-time
        // entries at or after accompanimentTime. If none qualifies, eventIndex keeps its old value.
        while (i < accompanimentPatterns[root].length / 3) {
            if (accompanimentPatterns[root][i * 3 + 2] >= accompanimentTime) {
                int target = accompanimentPatterns[root][i * 3 + 2];
                while (i < accompanimentPatterns[root].length / 3 - 1 && target == accompanimentPatterns[root][(i + 1) * 3 + 2]) {
                    i++;
                }
                eventIndex = i;
                return;
            }
            i++;
        }
    }

    void findPlayheadIndex() {
        int i = 0;
        int song = selectedIndex;
        // This is the same search over note/time pairs against playOffset. playheadIndex stays
        // unchanged when playOffset is past every time.
        while (i < songNoteCount(song) / 2) {
            if (noteAt(song, i * 2 + 1) >= playOffset) {
                int t = noteAt(song, i * 2 + 1);
                while (i < songNoteCount(song) / 2 - 1 && t == noteAt(song, (i + 1) * 2 + 1)) {
                    i++;
                }
                playheadIndex = i;
                return;
            }
            i++;
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int pointerIndex = event.getActionIndex();
        int pointerId = event.getPointerId(pointerIndex);
        int action = event.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                try {
                    onTouchDown(pointerId, event.getX(pointerIndex) / scaleX, event.getY(pointerIndex) / scaleY);
                } catch (Exception ex) {
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                try {
                    onTouchUp(pointerId, event.getX(pointerIndex) / scaleX, event.getY(pointerIndex) / scaleY);
                } catch (Exception ex) {
                }
                break;
            case MotionEvent.ACTION_MOVE:
                try {
                    for (int idx = 0; idx < event.getPointerCount(); idx++) {
                        int id = event.getPointerId(idx);
                        onTouchMove(id, event.getX(idx) / scaleX, event.getY(idx) / scaleY);
                    }
                } catch (Exception ex) {
                }

                break;
        }
        return true;
    }

    /**
     * Draws one frame in three layers: the stage chosen by phase, soundSlot and displayMode, then
     * the overlay chosen by gameState, then the panel at panelY.
     */
    private final class StageRenderer implements Renderer {

        @Override
        public void onDrawFrame(GL10 gl) {
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);

            // Phase 2 replaces the keyboard layouts with the falling-note screen, and soundSlot 8
            // shows only the indicators.
            if (phase != 2) {
                if (soundSlot != 8) {
                    switch (displayMode) {
                    case 0: {
                        int offset = 0;
                        if (chordMode == MODE_AUTO) {
                            drawKeyLabels(gl, visibleKeys, keyboardStart, 0, 720);
                            offset = 1;
                        } else {
                            drawBoard(gl, visibleKeys, keyboardStart, labelMode, 0, 720);
                        }
                        if (scrollOffset > -150) {
                            drawHud(gl, scrollOffset);
                            drawMetronome(gl, scrollOffset + 75);
                            drawRangeBar(gl, offset, visibleKeys, keyboardStart, scrollOffset + 75);
                        }
                        if (chordMode == MODE_AUTO) {
                            drawAccompanimentBar(gl, scrollOffset + 150);
                        }

                        float handY = scrollOffset < -75 ? 0 : scrollOffset + 75;
                        drawHandToggle(gl, isLeftHand, handY);
                        if (recording) {
                            drawStopRecordingButton(gl, handY + 75);
                        }
                        break;
                    }
                    case 1: {
                        drawGlows(gl, visibleKeys, keyboardStart, 0, 360);
                        drawHeldNotes(gl);
                        drawTouches(gl);

                        int offset = 0;
                        if (chordMode == MODE_AUTO) {
                            drawKeyLabels(gl, visibleKeys, keyboardStart, 360, 360);
                            offset = 1;
                        } else {
                            drawBoard(gl, visibleKeys, keyboardStart, labelMode, 360, 360);
                        }

                        if (scrollOffset > -150) {
                            drawHud(gl, scrollOffset);
                            if (scrollOffset >= -75) {
                                drawRangeBar(gl, offset, visibleKeys, keyboardStart, scrollOffset + 360);
                                drawMetronome(gl, scrollOffset + 360);
                                if (scrollOffset != 0) {
                                    drawSpriteSized(gl, barSprites[0], 0, scrollOffset + 360, 1280, -scrollOffset);
                                }
                            }
                        }

                        float handY = scrollOffset < -75 ? 0 : scrollOffset + 75;
                        drawHandToggle(gl, isLeftHand, handY);
                        if (chordMode == MODE_AUTO) {
                            drawAccompanimentBar(gl, handY + 360);
                        }
                        if (recording) {
                            drawStopRecordingButton(gl, handY + 75);
                        }
                        break;
                    }
                    case 2: {
                        drawStaff(gl);
                        drawRibbon(gl);
                        drawScroll(gl);
                        int offset = 0;
                        if (chordMode == MODE_AUTO) {
                            drawKeyLabels(gl, visibleKeys, keyboardStart, 360, 360);
                            offset = 1;
                        } else {
                            drawBoard(gl, visibleKeys, keyboardStart, labelMode, 360, 360);
                        }
                        if (scrollOffset > -150) {
                            drawHud(gl, scrollOffset);
                            if (scrollOffset >= -75) {
                                drawRangeBar(gl, offset, visibleKeys, keyboardStart, scrollOffset + 360);
                                drawMetronome(gl, scrollOffset + 360);
                                if (scrollOffset != 0) {
                                    drawSpriteSized(gl, barSprites[0], 0, scrollOffset + 360, 1280, -scrollOffset);
                                }
                            }
                        }
                        float handY = scrollOffset < -75 ? 0 : scrollOffset + 75;
                        drawHandToggle(gl, isLeftHand, handY);
                        if (chordMode == MODE_AUTO) {
                            drawAccompanimentBar(gl, handY + 360);
                        }
                        if (recording) {
                            drawStopRecordingButton(gl, handY + 75);
                        }
                        break;
                    }
                    case 3: {
                        int offset = 0;
                        if (chordMode == MODE_AUTO) {
                            drawKeyLabels(gl, visibleKeys, keyboardStart, 360, 360);
                            offset = 1;
                        } else {
                            drawBoard(gl, visibleKeys, keyboardStart, labelMode, 360, 360);
                        }
                        if (scrollOffset > -75) {
                            drawRangeBar(gl, offset, visibleKeys, keyboardStart, scrollOffset + 360);
                        }
                        // The second keyboard fills the top half and uses secondKeyboardStart where the
                        // lower one uses keyboardStart.
                        drawBoard(gl, visibleKeys, secondKeyboardStart, labelMode, 0, 360);
                        if (scrollOffset > -150) {
                            drawHud(gl, scrollOffset);
                            drawRangeBar(gl, 0, visibleKeys, secondKeyboardStart, scrollOffset + 75);
                            drawMetronome(gl, scrollOffset + 75);
                        }
                        float handY = scrollOffset < -75 ? 0 : scrollOffset + 75;
                        drawHandToggle(gl, isLeftHand, handY);
                        if (chordMode == MODE_AUTO) {
                            drawAccompanimentBar(gl, handY + 360);
                        }
                        if (recording) {
                            drawStopRecordingButton(gl, handY + 75);
                        }
                        break;
                    }
                    case 4: {
                        int offset;
                        if (chordMode == MODE_AUTO) {
                            drawKeyLabels(gl, visibleKeys, keyboardStart, 360, 360);
                            offset = 1;
                        } else {
                            drawBoard(gl, visibleKeys, keyboardStart, labelMode, 360, 360);
                            offset = 0;
                        }
                        if (scrollOffset > 210) {
                            drawHud(gl, scrollOffset);
                            drawRangeBar(gl, offset, visibleKeys, keyboardStart, scrollOffset + 75);
                            drawMetronome(gl, scrollOffset + 75);
                        }
                        if (chordMode == MODE_AUTO) {
                            drawAccompanimentBar(gl, scrollOffset + 150);
                        }
                        drawBoardInverted(gl, visibleKeys, secondKeyboardStart, labelMode, 0, 360);

                        // divider between the two keyboards
                        drawSpriteSized(gl, barSprites[5], 0, 358, 1280, 4);

                        float handY = 360;
                        if (scrollOffset >= 210 + 75) {
                            drawRangeBarInverted(gl, 0, visibleKeys, secondKeyboardStart, 285);
                            handY = scrollOffset + 75;
                        }

                        drawHandToggle(gl, isLeftHand, handY);

                        if (recording) {
                            drawStopRecordingButton(gl, handY + 75);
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
                        drawMetronome(gl, scrollOffset + 75);
                    }
                    float handY = scrollOffset < -75 ? 0 : scrollOffset + 75;
                    drawHandToggle(gl, isLeftHand, handY);

                    if (recording) {
                        drawStopRecordingButton(gl, handY + 75);
                    }
                }
            } else {
                drawSprite(gl, lowerBand, 0, 0);
                drawBursts(gl);
                drawSpriteOffsetY(gl, banner, 244, 604, 240, 128);
                drawSpriteOffsetY(gl, banner, 508, 604, 240, 128);
                drawSpriteOffsetY(gl, banner, 772, 604, 240, 128);
                drawSpriteOffsetY(gl, banner, 1036, 604, 240, 128);
                drawFallingNotes(gl);

                if (scrollOffset > -150) {
                    drawHud(gl, scrollOffset);
                }

                float handY = scrollOffset < -75 ? 0 : scrollOffset + 75;
                drawHandToggle(gl, isLeftHand, handY);

                if (recording) {
                    drawStopRecordingButton(gl, handY + 75);
                }

            }

            switch (gameState) {
            case 1:
                drawSpriteSized(gl, barSprites[3], 0, 0, 1280, 720);
                drawSpriteSized(gl, barSprites[1], 276, 83, 924, 320);

                // highlight the selected option of each settings row
                switch (soundSlot) {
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

                switch (displayMode) {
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

                switch (labelMode) {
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

                switch (chordMode) {
                case MODE_NONE:
                    drawSpriteSized(gl, barSprites[4], 501, 275, 63, 64);
                    break;
                case MODE_AUTO:
                    drawSpriteSized(gl, barSprites[4], 564, 275, 62, 64);
                    break;
                default:
                    break;
                }

                switch (metronomeMode) {
                case MODE_NONE:
                    drawSpriteSized(gl, barSprites[4], 501, 339, 63, 64);
                    break;
                case MODE_AUTO:
                    drawSpriteSized(gl, barSprites[4], 564, 339, 62, 64);
                    break;
                default:
                    break;
                }

                switch (sustainMode) {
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

                // Two digit sprites show visibleKeys, so it must stay within 0..99 or the index
                // leaves digitSprites. The default 14 draws "1" and "4".
                drawSprite(gl, digitSprites[visibleKeys / 10], 498, 233);
                drawSprite(gl, digitSprites[visibleKeys % 10], 519, 233);

                if (chordMode == MODE_AUTO) {
                    for (int k = 0; k < 7; k++) {
                        // A variant holds one or two note sprites. A pair is shifted left by half
                        // the width looked up from CHORD_NAME_WIDTHS[7] or CHORD_NAME_WIDTHS[8], chosen by
                        // whether the second sprite is 7. Each of the seven columns is 80 apart.
                        if (chordNameSprites[k][chordVariants[k]].length == 1) {
                            drawSprite(gl, noteSprites[chordNameSprites[k][chordVariants[k]][0]], 
                                    667 - CHORD_NAME_WIDTHS[k] / 2.0f + k * 80, 297);
                        } else {
                            float width = chordNameSprites[k][chordVariants[k]][1] == 7 ? CHORD_NAME_WIDTHS[7]
                                    : CHORD_NAME_WIDTHS[8];
                            width /= 2;
                            drawSprite(gl, noteSprites[chordNameSprites[k][chordVariants[k]][0]], 
                                    669 - CHORD_NAME_WIDTHS[k] / 2.0f - width + k * 80, 297);
                            drawSprite(gl, noteSprites[chordNameSprites[k][chordVariants[k]][1]], 
                                    672 + CHORD_NAME_WIDTHS[k] / 2.0f - width + k * 80, 297);
                        }
                    }
                }
                // speedLevel indexes one digit sprite directly, so it must stay within 0..9.
                drawSprite(gl, digitSprites[speedLevel], 508, 425);

                // transpose is shown as an optional minus bar plus one or two digits, so it
                // must stay within -99..99. For example, -12 draws the bar at 1063 and then "1"
                // and "2".
                if (Math.abs((transpose)) < 10) {
                    if ((transpose) < 0) {
                        drawSpriteSized(gl, barSprites[4], 1068, 435, 10, 4);
                    }
                    drawSprite(gl, digitSprites[Math.abs((transpose))], 1086, 425);
                } else {
                    if ((transpose) < 0) {
                        drawSpriteSized(gl, barSprites[4], 1063, 435, 10, 4);
                    }
                    drawSprite(gl, digitSprites[Math.abs((transpose)) / 10], 1076, 425);
                    drawSprite(gl, digitSprites[Math.abs((transpose)) % 10], 1097, 425);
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

                float listOffset = 80;
                float textOffset = 100;
                if (!PayHelper.isPaymentRequired()) {
                    listOffset = 120;
                    textOffset = 140;
                }
                if (listDirty) {
                    listDirty = false;
                    listBitmap.eraseColor(Color.TRANSPARENT);

                    for (int i = 0; i < 10; i++) {
                        rowSongIndex[i] = -1;
                    }

                    switch (currentTab) {
                    case 0:
                        for (int k = 0; k < 10 && categoryPage * 10 + k < categoryNames.length; ++k) {
                            drawLabel(listBitmap, String.format("%d.", categoryPage * 10 + k + 1),
                                    Paint.Align.RIGHT, 28, Color.rgb(204, 204, 204), listOffset, k * 44 + 33);
                            drawLabel(listBitmap, SongCatalog.songTitles[categoryPage * 10 + k], 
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
                        for (int k = 0; k < 10 && songPage * 10 + k < SongCatalog.nurserySongs.length; ++k) {
                            drawLabel(listBitmap, String.format("%d.", songPage * 10 + k + 1), 
                                    Paint.Align.RIGHT, 28, Color.rgb(204, 204, 204), listOffset,
                                    k * 44 + 33);
                            drawLabel(listBitmap, SongCatalog.nurserySongs[songPage * 10 + k], 
                                    Paint.Align.LEFT, 28, Color.rgb(96, 96, 96), textOffset,
                                    k * 44 + 33);

                            rowSongIndex[k] = findSongIndex(SongCatalog.nurserySongs[songPage * 10 + k]);
                        }
                        break;
                    case 3:
                        for (int k = 0; k < 10 && lessonPage * 10 + k < SongCatalog.drumLessons.length; ++k) {
                            drawLabel(listBitmap, String.format("%d.", lessonPage * 10 + k + 1),
                                    Paint.Align.RIGHT, 28, Color.rgb(204, 204, 204), listOffset,
                                    k * 44 + 33);
                            drawLabel(listBitmap, SongCatalog.drumLessons[lessonPage * 10 + k], 
                                    Paint.Align.LEFT, 28, Color.rgb(96, 96, 96), textOffset, 
                                    k * 44 + 33);

                            rowSongIndex[k] = findSongIndex(SongCatalog.drumLessons[lessonPage * 10 + k]);
                        }
                        break;
                    case 4:
                        for (int k = 0; k < 10 && extraPage * 10 + k < SongCatalog.trackNames.length; ++k) {
                            drawLabel(listBitmap, String.format("%d.", extraPage * 10 + k + 1),
                                    Paint.Align.RIGHT, 28, Color.rgb(204, 204, 204), 80, k * 44 + 33);
                            drawLabel(listBitmap, SongCatalog.trackNames[extraPage * 10 + k], 
                                    Paint.Align.LEFT, 28, Color.rgb(96, 96, 96), 100,
                                    k * 44 + 33);
                            if (entryNotes[extraPage * 10 + k] != null
                                    && entryNotes[extraPage * 10 + k].length > 0) {
                                // last recorded time stamp, in seconds
                                int seconds = entryNotes[extraPage * 10 + k][entryNotes[extraPage * 10 + k].length - 1] / 1000;
                                drawLabel(listBitmap,
                                        String.format("- %02d:%02d", seconds / 60, seconds % 60),
                                        Paint.Align.LEFT, 28, Color.rgb(204, 204, 204), 250, k * 44 + 33);
                            }
                            // Recorded tracks are numbered after all songTitles, which is why
                            // starCounts and earnedStars hold songTitles.length + trackNames.length
                            // entries.
                            rowSongIndex[k] = SongCatalog.songTitles.length + extraPage * 10 + k;
                        }
                        break;
                    default:
                        break;
                    }

                }

                for (int yOffset = 0; yOffset < 10; yOffset++) {
                    // Rows left at -1 and out-of-range indices get no icons, which keeps the
                    // starCounts and earnedStars lookups inside their arrays.
                    if (rowSongIndex[yOffset] >= 0
                            && rowSongIndex[yOffset] < SongCatalog.songTitles.length + SongCatalog.trackNames.length) {

                        if (starCounts[rowSongIndex[yOffset]] < 0)
                            starCounts[rowSongIndex[yOffset]] = songRating(rowSongIndex[yOffset]);

                        if (starCounts[rowSongIndex[yOffset]] > 0) {
                            for (int k = 0; k < starCounts[rowSongIndex[yOffset]]; k++) {
                                // The first earnedStars entries use starSprites[0] and the rest use
                                // starSprites[1]. They are laid right to left from x 977 in steps
                                // of 20.
                                drawSprite(gl, starSprites[earnedStars[rowSongIndex[yOffset]] > k ? 0 : 1],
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

                // searchTextBitmap is redrawn only when refreshFilter is set, so set it after searchText
                // changes.
                if (refreshFilter) {
                    refreshFilter = false;
                    searchTextBitmap.eraseColor(Color.TRANSPARENT);
                    drawLabel(searchTextBitmap, (searchText), Paint.Align.RIGHT, 32, Color.rgb(96, 96, 96), 240, 35);
                }

                drawBitmap(gl, searchTextBitmap, 888, 16);
                // searchTextBitmap sits at x 888 with its text right-aligned at 240, so this bar at
                // 1128 falls just after the end of the text.
                if (searchKeyboardOpen && cursorBlinkTimer < 500) {
                    drawSpriteSized(gl, barSprites[4], 1128, 21, 2, 35);
                }

                break;
            case 3:
                drawSpriteSized(gl, barSprites[3], 0, 0, 1280, 720);
                drawSprite(gl, buttonBar, 220, 230);
                drawSprite(gl, dialogCancelSprite, 515, 400);

                if (starCounts[selectedIndex] <= 10) {
                    int startX = 610 - ((starCounts[selectedIndex] - 1) * 35);

                    for (int k = 0; k < starCounts[selectedIndex]; k++) {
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
                    int startX = 610 - ((starCounts[selectedIndex] - 11) * 35);

                    for (int k = 10; k < starCounts[selectedIndex]; k++) {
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

                if (needRedrawHeader) {
                    needRedrawHeader = false;
                    titleBitmap.eraseColor(Color.TRANSPARENT);
                    drawLabel(titleBitmap,
                            "Touch OK to start recording " + "\"" + SongCatalog.trackNames[selectedEntry] + "\"",
                            Paint.Align.CENTER, 32, Color.rgb(154, 154, 154), 320, 34);
                }

                drawBitmap(gl, titleBitmap, 320, 300);

                break;
            default:
                break;
            }

            if (panelY < 720) {
                drawSpriteSized(gl, barSprites[1], 0, panelY, 1280, 320);
                drawSprite(gl, searchKeyboardSprites[keyboardMode], 148, panelY + 10);

                // marker on the selected cell of the panel
                if (searchKeyboardOpen && highlightedSearchKey != -1) {
                    if (highlightedSearchKey < 10) {
                        drawSprite(gl, searchKeyHighlights[0], 148 + highlightedSearchKey * 100, panelY + 10);
                    } else if (highlightedSearchKey < 20) {
                        drawSprite(gl, searchKeyHighlights[1], 148 + (highlightedSearchKey - 10) * 100,
                                panelY + 62);
                    } else if (highlightedSearchKey < 29) {
                        drawSprite(gl, searchKeyHighlights[1], 198 + (highlightedSearchKey - 20) * 100,
                                panelY + 126);
                    } else if (highlightedSearchKey < 36) {
                        drawSprite(gl, searchKeyHighlights[1], 298 + (highlightedSearchKey - 29) * 100,
                                panelY + 190);
                    } else {
                        switch (highlightedSearchKey) {
                        case 36:
                            drawSprite(gl, searchKeyHighlights[4], 398, panelY + 254);
                            break;
                        case 37:
                            drawSprite(gl, searchKeyHighlights[1], 298, panelY + 254);
                            break;
                        case 38:
                            drawSprite(gl, searchKeyHighlights[1], 898, panelY + 254);
                            break;
                        case 39:
                            drawSprite(gl, searchKeyHighlights[2], 148, panelY + 190);
                            break;
                        case 40:
                            drawSprite(gl, searchKeyHighlights[2], 1014, panelY + 190);
                            break;
                        case 41:
                            drawSprite(gl, searchKeyHighlights[3], 998, panelY + 254);
                            break;
                        default:
                            break;
                        }
                    }
                }
            }
        }

        // Sets up the GL state and recomputes the layout values scaled to a 1280x720 reference.
        @Override
        public void onSurfaceChanged(GL10 gl, int w, int h) {

            gl.glClearColor(0, 0, 0, 1);

            surfaceWidth = w;
            surfaceHeight = h;
            scaleX = (float) surfaceWidth / 1280;
            scaleY = (float) surfaceHeight / 720;

            gl.glViewport(0, 0, surfaceWidth, surfaceHeight);

            gl.glMatrixMode(GL10.GL_PROJECTION);
            gl.glLoadIdentity();
            gl.glOrthof(0, surfaceWidth, surfaceHeight, 0, -1, 1);

            gl.glMatrixMode(GL10.GL_MODELVIEW);
            gl.glLoadIdentity();

            // Keep a 16:9 play area, centred vertically
            if (surfaceHeight > surfaceWidth * 9 / 16) {
                gameHeight = surfaceWidth * 9 / 16;
            } else {
                gameHeight = surfaceHeight;
            }
            marginTop = (surfaceHeight - gameHeight) / 2;
            // Scale follows the 16:9 play area, not the full surface, so the values below keep
            // their proportions. For example, a 1920x1200 surface gives gameHeight 1080, scale 1.5
            // and pad87OffsetX 153.
            scale = (float) gameHeight / 720;

            pad87OffsetX = 102 * scale;
            pad89OffsetX = 12 * scale;
            pad90Top = 240 * scale;
            pad86OffsetX = 247 * scale;
            pad86Size = 267 * scale;
            pad89Size = 274 * scale;
            pad88OffsetX = 290 * scale;
            pad90Size = 310 * scale;
            pad87Top = 326 * scale;
            pad88Size = 344 * scale;
            pad85Size = 386 * scale;
            pad92OffsetX = 401 * scale;
            pad84Top = 411 * scale;
            pad91Size = 415 * scale;
            pad87Size = 480 * scale;
            pad89Top = 62 * scale;
            padLeftOffsetX = 625 * scale;
            pad86Top = 66 * scale;
            pad91Top = 44 * scale;
            centerX = surfaceWidth / 2f;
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

    int litKeyCount;

    class Particle {
        float x;
        float y;
        float angle;
        float size;
        float scale;
    }

    Bitmap listBitmap = Bitmap.createBitmap(960, 440, Bitmap.Config.ARGB_8888);

    Bitmap titleBitmap = Bitmap.createBitmap(640, 45, Bitmap.Config.ARGB_8888);

    Bitmap searchTextBitmap = Bitmap.createBitmap(240, 45, Bitmap.Config.ARGB_8888);

    float panelY = 720;
    int highlightedSearchKey = -1;

    int[] rowSongIndex = new int[10]; // row: 0-9


    int surfaceWidth;
    int surfaceHeight;

    int gameHeight;
    float scale;
}
