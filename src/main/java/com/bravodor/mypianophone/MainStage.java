package com.bravodor.mypianophone;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import com.drasatia.piano.SongCatalog;
import com.drasatia.piano.Texture;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;

public class MainStage extends GLSurfaceView {

    class EffectState {
        float alpha;
        float endX;
        float endY;
        float startX;
        float y;
    }

    class NoteSlot {
        int channel;
        int id;
        int lane;
        int phase;
        int chordNote;
        float accuracy;
        float scrollX;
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
     * CHARSET_LOWER has the same 39 characters in the same order, differing only in case, so one
     * index maps between the two.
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
    static final String CHARSET_LOWER = "1234567890qwertyuiopasdfghjklzxcvbnm ,.";
    static final int INSTRUMENT_PIANO = 0;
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
    static final int[] VIBRATION_PATTERNS;
    static final float[] TEMPO_SCALE;
    static final int[] BLACK_KEY_INDEX;
    static final int[] BLACK_KEY_MASK;
    static final int[] DURATION_TABLE;
    static final int[] KEY_NOTES;
    static final boolean[] bottomKey;
    static final int[] tickCount;
    static final int[] xPosTable;
    int cursorDepth;
    boolean waitingForNote;
    int lastTouchX;
    int lastTouchY;
    int touchPointerId;
    long lastFrameTime;
    int cursorPos;
    int cursorCount;
    String[] songTitles;
    String[] songNamesLower;
    String[] songNamesUpper;
    float scaleX;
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
    int elapsedMs;
    CountDownTimer animationTimer = null;
    float alpha = 1.0F;
    boolean showHints = true;
    Texture[] arrowIcons = new Texture[2];
    Texture backgroundTexture = new Texture();
    Texture keyboardFrame = new Texture();
    Texture whiteKeyTexture = new Texture();
    Texture[] keyFrames = new Texture[6];
    Texture[] backgroundTiles = new Texture[9];
    Texture blackKeyTexture = new Texture();
    Texture whiteKeyPressed = new Texture();
    Texture blackKeyPressed = new Texture();
    Texture keyHighlight = new Texture();
    Texture noteBar = new Texture();
    Texture noteBarGlow = new Texture();
    Texture hitLine = new Texture();
    Texture logoTexture = new Texture();
    Texture[] keySprites = new Texture[4];
    Texture[] fingerSprites = new Texture[15];
    Texture[] instrumentIcons = new Texture[7];
    Texture[] instrumentIconsPressed = new Texture[7];
    Texture[] instrumentLabels = new Texture[7];
    Texture[] instrumentLabelsSelected = new Texture[7];
    Texture[] modeIcons = new Texture[3];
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
    Texture[] arrowButtons = new Texture[2];
    Texture[] cursorSprites = new Texture[3];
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
    int audioBank = 0;
    boolean isPaused = false;
    boolean isRecording = false;
    float keyScale = 1.0F;
    boolean showNoteNames = true;
    int hashSeedA = 17;
    int hashSeedB = 31;
    boolean isMuted = false;
    int activeCount = 0;
    int hitCount = 0;
    int missCount = 0;
    int comboCount = 0;
    int rhythmBar = 1;
    int beatsPerBar = 1;
    int scrollRow = 0;
    int columnCount = 14;
    int currentMeasure = 5;
    int audioChannel = 0;
    int gameState = 0;
    Random random = new Random();
    boolean pendingFlag = false;
    int[] activeKeys = new int[10];
    boolean listenMode = false;
    /**
     * Indexes 0..92. handleKey scans all of them for state 1.
     */
    int[] keyStates = new int[93];
    int categoryIndex = 0;
    int listPageA = 0;
    int listPageB = 0;
    int listScroll = 0;
    int selectedRow = 0;
    int selectedColumn = 0;
    int selectedSong = 0;
    int recordCount = 0;
    int playbackPosition = 0;
    int songPosition = 0;
    int missedNotes = 0;
    boolean dirty = false;
    int bonusTimer = 0;
    int cooldown = 0;
    int chainCount = 0;
    int colorCycle = 0;
    int pulseCount = 0;
    int highlightTimer = 0;
    NoteSlot[] noteSlots = new NoteSlot[10];
    Bitmap keyboardBitmap = Bitmap.createBitmap(960, 440, Bitmap.Config.ARGB_8888);
    boolean keyboardReady = true;
    Bitmap rhythmBitmap = Bitmap.createBitmap(460, 45, Bitmap.Config.ARGB_8888);
    boolean waitingForRoot = true;
    Bitmap promptBitmap = Bitmap.createBitmap(640, 45, Bitmap.Config.ARGB_8888);
    boolean canRestart = true;
    Bitmap comboBitmap = Bitmap.createBitmap(240, 45, Bitmap.Config.ARGB_8888);
    boolean comboReady = true;
    int menuState = 0;
    boolean dirtyFlag = true;
    float scrollOffset = 0.0F;
    boolean autoPlay = false;
    int instrumentMode = 1;
    String inputText = "";
    float pieceY = 720.0F;
    int lastPitch = -1;
    int eventCursor = 0;
    int[][] songData = new int[SongCatalog.trackNames.length][];
    int[] eventTimes = new int[1000];
    int eventCount = 0;
    int noteCounter = 0;
    long lastRecordTime = -1L;
    /**
     * One slot per song title plus one per track name, sized once from SongCatalog when this view
     * is constructed.
     */
    int[] keyStates2 = new int[SongCatalog.songTitles.length + SongCatalog.trackNames.length];
    int[] keyRefs = new int[SongCatalog.songTitles.length + SongCatalog.trackNames.length];
    int eventCount2 = 0;
    /**
     * activeNotes and effectsB are filled in pairs at the same index, and activeNoteCount counts
     * both.
     */
    EffectState[] activeNotes = new EffectState[32];
    EffectState[] effectsB = new EffectState[32];
    int activeNoteCount = 0;
    int[] touchKeys = new int[10];
    /**
     * Both tables have seven entries, as many as the INSTRUMENT_ constants.
     */
    int[] bankSelection = {0, 1, 1, 0, 0, 1, 2};
    int[][][] pitchOffsets = {{{-5, 0, 4}, {-5, 0, 3}}, {{-5, 0, 4}, {-5, 0, 3}}, {{-5, 0, 4}, {-5, 0, 3}},
            {{-5, 0, 4}, {-5, 0, 3}}, {{-5, 0, 4}, {-5, 0, 3}}, {{-5, 0, 4}, {-5, 0, 3}},
            {{-5, 0, 4}, {-5, 0, 3}, {-6, 0, 3}}};
    int[][][] instrumentBanks;
    int[][] fingerTable;
    int activeKey;
    int chordRootIndex;
    int lastChordNote;
    int noteCursor;
    int[] heldKeys;
    int heldCount;
    int[][] chordTable2;
    RippleEffect[] rippleEffects;
    int eventStart;
    int eventEnd;
    NoteEvent[] noteEvents;
    int candidateCount;
    int candidateTail;
    int lastAudioReady;
    Context context;
    private FloatBuffer vertexBuffer;

    static {
        LOG_TAG = "MainStage";
        // Loaded once when the class initializes. If the library cannot be loaded, class
        // initialization fails and no MainStage can be created.
        System.loadLibrary("native-lib");
        VIBRATION_PATTERNS = new int[]{4, 4, 4, 3, 3, 2, 2, 3, 5, 5, 5, 4, 4, 4, 4, 4};
        // Indexed by the SPEED_ constants: SPEED_0_50 (0) gives 0.5 and SPEED_2_00 (8) gives 2.0.
        TEMPO_SCALE = new float[]{0.5F, 0.625F, 0.75F, 0.875F, 1.0F, 1.25F, 1.5F, 1.75F, 2.0F};
        BLACK_KEY_INDEX = new int[]{19, 18, 16, 14, 19, 19, 16};
        BLACK_KEY_MASK = new int[]{8, 15, 14, 14, 14, 14, 14};
        DURATION_TABLE = new int[]{33, 33, 26, 30, 38, 28, 23};
        KEY_NOTES = new int[]{21, 20, 18, 17, 22, 23, 18, 23, 49};
        bottomKey = new boolean[]{false, true, false, true, false, false, true, false, true, false, true, false};
        tickCount = new int[]{4, 4, 4, 4, 3, 3, 3, 2, 2, 2, 2, 1, 4, 4, 4, 4, 3, 3, 3, 2, 2, 2, 2, 1, 4, 4, 4, 4, 3, 3, 3, 2, 2,
                2, 2, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, -1, -1, -2, -2, -2, -2, -3,
                -3, -3, -4, -4, -4, -4, -5, -2, -2, -2, -2, -3, -3, -3, -4, -4, -4, -4, -5};
        // Like tickCount, the first 36 entries repeat one 12-entry run three times. Within a run
        // the x positions step down by 10.
        xPosTable = new int[]{336, 336, 326, 326, 316, 306, 306, 296, 296, 286, 286, 276, 336, 336, 326, 326, 316, 306, 306,
                296, 296, 286, 286, 276, 336, 336, 326, 326, 316, 306, 306, 296, 296, 286, 286, 276, 266, 266, 256, 256,
                246, 236, 236, 226, 226, 216, 216, 206, 196, 196, 186, 186, 176, 166, 166, 156, 156, 146, 146, 136, 126,
                126, 116, 116, 106, 96, 96, 86, 86, 76, 76, 66, 126, 126, 116, 116, 106, 96, 96, 86, 86, 76, 76, 66};
    }

    public MainStage(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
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
        // pitchOffsets and fingerTable.
        this.instrumentBanks = new int[][][]{banks2, banks3, {bank4, {4, 7}}, banks5, banks6, banks0, {bank1, {1, 7}, {1, 8}}};
        // The groups cover indexes 0..14 without gaps, one per element of fingerSprites.
        this.fingerTable = new int[][]{{0, 1}, {2, 3}, {4, 5}, {6, 7}, {8, 9}, {10, 11}, {12, 13, 14}};
        this.activeKey = -1;
        this.chordRootIndex = -1;
        this.lastChordNote = 0;
        this.noteCursor = 0;
        this.heldKeys = new int[10];
        this.heldCount = 0;
        // Each pattern is a flat list of (voice, octave shift, tick) triples
        this.chordTable2 = new int[][]{new int[]{0, -1, 384, 0, 0, 384, 1, 0, 384, 2, 0, 384, 1, -1, 768, 1, -1, 1152, 0, 0, 1152, 1, 0, 1152, 2, 0, 1152, 0, -1, 1536, 0, -1, 1920, 0, 0, 1920, 1, 0, 1920, 2, 0, 1920, 1, -1, 2304, 1, -1, 2688, 0, 0, 2688, 1, 0, 2688, 2, 0, 2688, 0, -1, 3072}, new int[]{0, -1, 384, 0, 0, 384, 1, 0, 384, 2, 0, 384, 1, -1, 576, 2, -1, 768, 1, -1, 1152, 0, 0, 1152, 1, 0, 1152, 2, 0, 1152, 2, -1, 1536, 0, -1, 1920, 0, 0, 1920, 1, 0, 1920, 2, 0, 1920, 1, -1, 2112, 2, -1, 2304, 1, -1, 2688, 0, 0, 2688, 1, 0, 2688, 2, 0, 2688, 0, -1, 3072}, new int[]{0, -1, 384, 0, 0, 384, 1, 0, 384, 2, 0, 384, 0, -1, 576, 1, -1, 768, 1, -1, 1152, 0, 0, 1152, 1, 0, 1152, 2, 0, 1152, 1, -1, 1344, 2, -1, 1536, 0, -1, 1920, 0, 0, 1920, 1, 0, 1920, 2, 0, 1920, 0, -1, 2112, 1, -1, 2304, 1, -1, 2688, 0, 0, 2688, 1, 0, 2688, 2, 0, 2688, 1, -1, 2880, 2, -1, 3072}, new int[]{0, -1, 192, 1, -1, 384, 2, -1, 576, 0, 0, 768, 1, 0, 960, 2, 0, 1152, 1, 0, 1344, 0, 0, 1536, 0, -1, 1728, 1, -1, 1920, 2, -1, 2112, 0, 0, 2304, 1, 0, 2496, 2, 0, 2688, 1, 0, 2880, 0, 0, 3072}, new int[]{0, -1, 192, 1, -1, 384, 2, -1, 576, 0, 0, 768, 1, 0, 1152, 2, 0, 1536, 0, -1, 1728, 1, -1, 1920, 2, -1, 2112, 0, 0, 2304, 1, 0, 2688, 2, 0, 3072}, new int[]{2, -2, 384, 1, 0, 384, 2, 0, 384, 0, 0, 768, 1, 0, 1152, 2, 0, 1152, 2, -2, 1536, 0, 0, 1536, 2, -2, 1920, 1, 0, 1920, 2, 0, 1920, 0, 0, 2304, 1, 0, 2688, 2, 0, 2688, 0, 0, 3072}, new int[]{2, -2, 384, 0, 0, 768, 1, 0, 1152, 2, 0, 1152, 0, 0, 1536, 2, -2, 1920, 0, 0, 2304, 1, 0, 2688, 2, 0, 2688, 0, 0, 3072}, new int[]{2, -2, 256, 2, -2, 256, 0, 0, 512, 1, 0, 768, 2, 0, 1536, 2, 0, 1536, 2, -2, 1792, 2, -2, 1792, 0, 0, 2048, 1, 0, 2304, 2, 0, 3072, 2, 0, 3072}, new int[]{2, -2, 256, 2, -2, 256, 0, 0, 512, 1, 0, 768, 2, 0, 1024, 2, 0, 1024, 1, 0, 1280, 0, 0, 1536, 2, -2, 1792, 2, -2, 1792, 0, 0, 2048, 1, 0, 2304, 2, 0, 2560, 2, 0, 2560, 1, 0, 2816, 0, 0, 3072}, new int[]{0, 0, 384, 1, 0, 384, 2, 0, 384, 0, 0, 768, 1, 0, 768, 2, 0, 768, 0, 0, 1152, 1, 0, 1152, 2, 0, 1152, 0, 0, 1536, 1, 0, 1536, 2, 0, 1536, 0, 0, 1920, 1, 0, 1920, 2, 0, 1920, 0, 0, 2304, 1, 0, 2304, 2, 0, 2304, 0, 0, 2688, 1, 0, 2688, 2, 0, 2688, 0, 0, 3072, 1, 0, 3072, 2, 0, 3072}, new int[]{0, 0, 768, 1, 0, 768, 2, 0, 768, 0, 0, 1536, 1, 0, 1536, 2, 0, 1536, 0, 0, 2304, 1, 0, 2304, 2, 0, 2304, 0, 0, 3072, 1, 0, 3072, 2, 0, 3072}, new int[]{0, 0, 1536, 1, 0, 1536, 2, 0, 1536, 0, 0, 3072, 1, 0, 3072, 2, 0, 3072}};
        this.rippleEffects = new RippleEffect[32];
        this.eventStart = 0;
        this.eventEnd = 0;
        this.noteEvents = new NoteEvent[32];
        this.candidateCount = 0;
        this.candidateTail = 0;
        this.lastAudioReady = -1;
        this.context = context;
        // Requests 8 bits each for red, green, blue and alpha, with no depth or stencil buffer.
        setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        setRenderer(new StageRenderer());
        // 0 is RENDERMODE_WHEN_DIRTY, so frames are drawn only when a render is requested.
        setRenderMode(0);
        // 48 bytes hold 12 floats, which is four vertices of three coordinates each. The buffer
        // must be direct and in native byte order to be handed to OpenGL.
        ByteBuffer allocateDirect = ByteBuffer.allocateDirect(48);
        allocateDirect.order(ByteOrder.nativeOrder());
        this.vertexBuffer = allocateDirect.asFloatBuffer();
        // A unit quad centred on the origin, ordered bottom-left, bottom-right, top-left,
        // top-right.
        this.vertexBuffer.put(new float[]{-0.5f, -0.5f, 0.0f, 0.5f, -0.5f, 0.0f, -0.5f, 0.5f, 0.0f, 0.5f, 0.5f, 0.0f});
        // put advanced the position to the end, so it is rewound for reads to start at the first
        // vertex.
        this.vertexBuffer.position(0);
        loadSongs();
        startTicker();
    }

    /**
     * Accepts a press only while gameState is nonzero, a press is pending, the key's state is 1
     * and cooldown is 0. Returns true when the press is used. Once the first two conditions hold,
     * key must lie in 0..92 because keyStates has 93 entries.
     */
    boolean handleKey(int key) {
        if (gameState != 0 && pendingFlag && keyStates[key] == 1 && cooldown == 0) {
            // cursorPos counts accepted presses in the current window of 100. cursorCount counts
            // only the presses made while waitingForNote is set and elapsedMs is under 400.
            int pressCount = ++cursorPos;
            if (waitingForNote && elapsedMs < 400) {
                cursorCount++;
            }
            // Every 100 presses, spawn a bonus effect if at least 90 of them were timely
            if (pressCount >= 100) {
                if (cursorCount >= 90) {
                    int count = this.activeNoteCount;
                    // At most 32 effects can be live at once. When all slots are taken the bonus
                    // is dropped, but the counters below still reset.
                    if (count < 32) {
                        // Ranges: startX 0..1279, y 75..284, alpha 0..359, endY 0.5 to under 1.5.
                        activeNotes[count].startX = random.nextInt(1280);
                        activeNotes[this.activeNoteCount].y = random.nextInt(210) + 75;
                        activeNotes[this.activeNoteCount].alpha = random.nextInt(360);
                        activeNotes[this.activeNoteCount].endY = random.nextFloat() + 0.5F;
                        activeNotes[this.activeNoteCount].endX = 0.0F;
                        // startX 50..369 and y 100..619 before any mirroring.
                        this.effectsB[this.activeNoteCount].startX = random.nextInt(320) + 50;
                        this.effectsB[this.activeNoteCount].y = random.nextInt(520) + 100;
                        // Points beyond the diagonal are mirrored to the other side of the screen
                        if (this.effectsB[this.activeNoteCount].y * 21.0F + this.effectsB[this.activeNoteCount].startX * 36.0F - 15120.0F >= 0.0F) {
                            // The boundary is the line through (0, 720) and (420, 0), since 21 *
                            // 720 = 36 * 420 = 15120. For example, x = 300 and y = 400 give 8400 +
                            // 10800 - 15120 = 4080, which is at least 0, so the point moves to
                            // (1160, 320).
                            this.effectsB[this.activeNoteCount].startX += 860.0F;
                            this.effectsB[this.activeNoteCount].y = 720.0F - this.effectsB[this.activeNoteCount].y;
                        }
                        this.effectsB[this.activeNoteCount].alpha = random.nextInt(360);
                        this.effectsB[this.activeNoteCount].endY = random.nextFloat() + 0.5F;
                        this.effectsB[this.activeNoteCount].endX = 0.0F;
                        this.activeNoteCount++;
                    }
                }
                // Both counters reset after every 100th press, whether or not a bonus was spawned.
                cursorCount = 0;
                cursorPos = 0;
            }
            // While cooldown is nonzero this method rejects every key.
            cooldown = 100;
            for (int k = 0; k < this.activeCount; k++) {
                stopPlayAudio(activeKeys[k], audioChannel, audioBank);
            }
            this.activeCount = 0;
            // Every key still in state 1 is replayed, not only the key passed in. Keys past the
            // tenth still play but are not recorded in activeKeys, so the loop above will not stop
            // them on the next call.
            for (int k = 0; k <= 92; k++) {
                if (keyStates[k] == 1) {
                    playKey(k);
                    if (activeCount < 10) {
                        activeKeys[activeCount] = k;
                        activeCount++;
                    }
                }
            }
            clearPlayed();
            // Clearing pendingFlag limits each pending press to one acceptance.
            pendingFlag = false;
            dirty = false;
            int song = this.selectedSong;
            // Skip the following notes that share the same value as the next one
            if (songPosition < getSongNoteCount(song) / 2 - 1) {
                // Values are read as the second element of each pair. Keeping songPosition below
                // count / 2 - 1 holds the index (songPosition + 1) * 2 + 1 at or below count - 1.
                // With a count of 10, the highest index read is 9. An odd count ignores its last
                // element.
                int nextValue = getSongValue(song, (songPosition + 1) * 2 + 1);
                // This always advances at least once and stops on the last entry of a run with the
                // same value. If the values at p+1, p+2 and p+3 are 60, 60 and 62, it stops at
                // p+2.
                while (++songPosition < getSongNoteCount(song) / 2 - 1 && nextValue == getSongValue(song, (songPosition + 1) * 2 + 1)) {}
            }
            return true;
        }
        return false;
    }

    /**
     * Maps only the listed precomposed accented vowels and đ/Đ to plain letters. Combining-mark
     * sequences and other characters pass through unchanged, and a null input throws.
     */
    String removeDiacritics(String input) {
        return input.replaceAll("à|á|ạ|ả|ã|â|ầ|ấ|ậ|ẩ|ẫ|ă|ằ|ắ|ặ|ẳ|ẵ", "a").replaceAll("è|é|ẹ|ẻ|ẽ|ê|ề|ế|ệ|ể|ễ", "e").replaceAll("ì|í|ị|ỉ|ĩ", "i").replaceAll("ò|ó|ọ|ỏ|õ|ô|ồ|ố|ộ|ổ|ỗ|ơ|ờ|ớ|ợ|ở|ỡ", "o").replaceAll("ù|ú|ụ|ủ|ũ|ư|ừ|ứ|ự|ử|ữ", "u").replaceAll("ỳ|ý|ỵ|ỷ|ỹ", "y").replaceAll("đ", "d").replaceAll("À|Á|Ạ|Ả|Ã|Â|Ầ|Ấ|Ậ|Ẩ|Ẫ|Ă|Ằ|Ắ|Ặ|Ẳ|Ẵ", "A").replaceAll("È|É|Ẹ|Ẻ|Ẽ|Ê|Ề|Ế|Ệ|Ể|Ễ", "E").replaceAll("Ì|Í|Ị|Ỉ|Ĩ", "I").replaceAll("Ò|Ó|Ọ|Ỏ|Õ|Ô|Ồ|Ố|Ộ|Ổ|Ỗ|Ơ|Ờ|Ớ|Ợ|Ở|Ỡ", "O").replaceAll("Ù|Ú|Ụ|Ủ|Ũ|Ư|Ừ|Ứ|Ự|Ử|Ữ", "U").replaceAll("Ỳ|Ý|Ỵ|Ỷ|Ỹ", "Y").replaceAll("Đ", "D");
    }

    /**
     * Audio is stopped first. The timer is cancelled only if one was created, since the field
     * starts as null.
     */
    public void release() {
        stopAudio();
        if (this.animationTimer != null) {
            this.animationTimer.cancel();
        }
        onLayoutReady();
    }
}
