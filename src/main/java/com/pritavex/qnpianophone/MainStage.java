package com.pritavex.qnpianophone;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import com.drasatia.piano.SongCatalog;
import com.drasatia.piano.Texture;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;

/**
 * GL view that holds the screen, song, key and particle state. It draws only when a render is
 * requested.
 */
public class MainStage extends GLSurfaceView {

    class Particle {
        float angle;
        float time;
        float scale;
        float x;
        float y;
    }

    class NoteSlot {
        int key;
        int voice;
        int channel;
        int startTime;
        int endTime;
        float alpha;
        float scale;
    }

    class FallingNote {
        boolean active;
        int key;
        float x;
        float y;
    }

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
    static final String UPPER_KEY_CHARS = "1234567890QWERTYUIOPASDFGHJKLZXCVBNM ,.";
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
    /**
     * Both key strings hold 39 characters in the same order, so one index names the same key in
     * either case.
     */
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
    static final int[] STEP_COUNTS;
    static final float[] SPEED_FACTORS;
    static final int[] CATEGORY_SIZES;
    static final int[] CATEGORY_OFFSETS;
    static final int[] CATEGORY_WIDTHS;
    static final int[] TOOL_WIDTHS;
    static final boolean[] IS_BLACK_KEY;
    static final int[] NOTE_STAFF_STEPS;
    static final int[] NOTE_STAFF_Y;
    int songCursor;
    boolean waitingForRelease;
    int lastTouchX;
    int lastTouchY;
    int lastTouchIndex;
    long startTime;
    int activeCount;
    int flushCount;
    String[] songTitles;
    String[] songFiles;
    String[] filteredTitles;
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
    int releaseTimer;
    CountDownTimer timer = null;
    float playAlpha = 1.0F;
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
    Texture[] arrowButtons = new Texture[2];
    Texture scoreBackground = new Texture();
    Texture[] digitSprites = new Texture[10];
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
    int audioChannel = 0;
    boolean soundLoaded = false;
    boolean settingsOpen = false;
    float volume = 1.0F;
    boolean showLabels = true;
    int keyRangeStart = 17;
    int keyRangeEnd = 31;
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
    int currentVoice = 0;
    int phase = 0;
    Random random = new Random();
    boolean isLocked = false;
    /**
     * Holds at most 10 keys, the last group played by triggerKey.
     */
    int[] pressedKeys = new int[10];
    boolean keysChanged = false;
    /**
     * Indexed 0 to 92, the range triggerKey scans.
     */
    int[] keyStates = new int[93];
    int keyStateCount = 0;
    int selectedCategory = 0;
    int selectedTool = 0;
    int selectedLevel = 0;
    int selectedSpeed = 0;
    int selectedHand = 0;
    int selectedIndex = 0;
    int noteIndex = 0;
    int notePosition = 0;
    int noteIndex2 = 0;
    int lessonStep = 0;
    boolean nextNotePending = false;
    int countdown = 0;
    int cooldown = 0;
    int hintTimer = 0;
    int hintKey = 0;
    int scrollTimer = 0;
    int animationFrame = 0;
    NoteSlot[] noteSlots = new NoteSlot[10];
    Bitmap textBitmap = Bitmap.createBitmap(960, 440, Bitmap.Config.ARGB_8888);
    boolean textDirty = true;
    Bitmap titleBitmap = Bitmap.createBitmap(460, 45, Bitmap.Config.ARGB_8888);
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
    int[][] songNotes = new int[SongCatalog.songs.length][];
    int[] recordedNotes = new int[1000];
    int recordedCount = 0;
    int recordIndex = 0;
    long recordStartTime = -1L;
    /**
     * Scores and stars have one slot per song across both catalogue lists, normal and extra.
     */
    int[] songScores = new int[SongCatalog.extraSongs.length + SongCatalog.songs.length];
    int[] songStars = new int[SongCatalog.extraSongs.length + SongCatalog.songs.length];
    int resultScore = 0;
    Particle[] leftFades = new Particle[32];
    Particle[] bursts = new Particle[32];
    int fadeCount = 0;
    int[] touchPointers = new int[10];
    int[] categoryHandModes = {0, 1, 1, 0, 0, 1, 2};
    int[][][] categoryLabelOffsets = {{{-5, 0, 4}, {-5, 0, 3}}, {{-5, 0, 4}, {-5, 0, 3}}, {{-5, 0, 4}, {-5, 0, 3}},
            {{-5, 0, 4}, {-5, 0, 3}}, {{-5, 0, 4}, {-5, 0, 3}}, {{-5, 0, 4}, {-5, 0, 3}},
            {{-5, 0, 4}, {-5, 0, 3}, {-6, 0, 3}}};
    int[][][] categoryToolSets;
    int[][] categorySongIcons;
    int selectedSongIcon;
    int hoveredItem;
    int accompanimentStyle;
    int accompanimentStep;
    int[] accompanimentKeys;
    int accompanimentIndex;
    int[][] accompanimentPatterns;
    FallingNote[] fallingNotes;
    int fallingNoteCount;
    int fallingNoteHead;
    Glow[] glows;
    int glowCount;
    int glowHead;
    int lastAccompanimentTick;
    Context context;
    private FloatBuffer vertexBuffer;

    static {
        TAG = "MainStage";
        // Loaded in the class initialiser, so before the first instance is built.
        System.loadLibrary("native-lib");
        STEP_COUNTS = new int[]{4, 4, 4, 3, 3, 2, 2, 3, 5, 5, 5, 4, 4, 4, 4, 4};
        // Indexed by the SPEED_* constants: SPEED_HALF (0) gives 0.5, SPEED_NORMAL (4) gives 1.0
        // and SPEED_DOUBLE (8) gives 2.0. There are nine entries, one per speed button.
        SPEED_FACTORS = new float[]{0.5F, 0.625F, 0.75F, 0.875F, 1.0F, 1.25F, 1.5F, 1.75F, 2.0F};
        CATEGORY_SIZES = new int[]{19, 18, 16, 14, 19, 19, 16};
        CATEGORY_OFFSETS = new int[]{8, 15, 14, 14, 14, 14, 14};
        CATEGORY_WIDTHS = new int[]{33, 33, 26, 30, 38, 28, 23};
        TOOL_WIDTHS = new int[]{21, 20, 18, 17, 22, 23, 18, 23, 49};
        // One entry per semitone of an octave, starting on a white key. Indices 1, 3, 6, 8 and 10
        // are black.
        IS_BLACK_KEY = new boolean[]{false, true, false, true, false, false, true, false, true, false, true, false};
        NOTE_STAFF_STEPS = new int[]{4, 4, 4, 4, 3, 3, 3, 2, 2, 2, 2, 1, 4, 4, 4, 4, 3, 3, 3, 2, 2, 2, 2, 1, 4, 4, 4, 4, 3, 3, 3, 2, 2,
                2, 2, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, -1, -1, -2, -2, -2, -2, -3,
                -3, -3, -4, -4, -4, -4, -5, -2, -2, -2, -2, -3, -3, -3, -4, -4, -4, -4, -5};
        // Adjacent staff positions are 10 apart (336, 326, 316). A black key shares the height of
        // the white key below it: entries 0 and 1 are both 336, matching IS_BLACK_KEY.
        NOTE_STAFF_Y = new int[]{336, 336, 326, 326, 316, 306, 306, 296, 296, 286, 286, 276, 336, 336, 326, 326, 316, 306, 306,
                296, 296, 286, 286, 276, 336, 336, 326, 326, 316, 306, 306, 296, 296, 286, 286, 276, 266, 266, 256, 256,
                246, 236, 236, 226, 226, 216, 216, 206, 196, 196, 186, 186, 176, 166, 166, 156, 156, 146, 146, 136, 126,
                126, 116, 116, 106, 96, 96, 86, 86, 76, 76, 66, 126, 126, 116, 116, 106, 96, 96, 86, 86, 76, 76, 66};
    }

    public MainStage(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Rows line up by category with categorySongIcons and categoryLabelOffsets. The last
        // category has three entries in all three arrays; the others have two.
        this.categoryToolSets = new int[][][]{{{2}, {2, 7}}, {{3}, {3, 7}}, {{4}, {4, 7}}, {{5}, {5, 7}},
                {{6}, {6, 7}}, {{0}, {0, 7}}, {{1}, {1, 7}, {1, 8}}};
        // Values 0 to 14 cover exactly the 15 slots of songIcons.
        this.categorySongIcons = new int[][]{{0, 1}, {2, 3}, {4, 5}, {6, 7}, {8, 9}, {10, 11}, {12, 13, 14}};
        this.selectedSongIcon = -1;
        this.hoveredItem = -1;
        this.accompanimentStyle = 0;
        this.accompanimentStep = 0;
        this.accompanimentKeys = new int[10];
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
        this.fallingNotes = new FallingNote[32];
        this.fallingNoteCount = 0;
        this.fallingNoteHead = 0;
        this.glows = new Glow[32];
        this.glowCount = 0;
        this.glowHead = 0;
        this.lastAccompanimentTick = -1;
        this.context = context;
        // Asks for 8 bits each of red, green, blue and alpha, with no depth or stencil buffer.
        // GLSurfaceView requires this call before setRenderer.
        this.setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        this.setRenderer(new StageRenderer());
        // This must follow setRenderer. Frames are drawn only when a render is requested.
        this.setRenderMode(RENDERMODE_WHEN_DIRTY);
        // 48 bytes hold 12 floats: the four corners of a unit quad centred on the origin, in the
        // order a triangle strip needs. GL reads vertex data from a direct buffer in the device's
        // byte order.
        ByteBuffer localByteBuffer = ByteBuffer.allocateDirect(48);
        localByteBuffer.order(ByteOrder.nativeOrder());
        this.vertexBuffer = localByteBuffer.asFloatBuffer();
        // After put the position sits at the end, so it is rewound to 0 next. The call goes
        // through Buffer so it binds to Buffer.position on older runtimes as well.
        this.vertexBuffer.put(new float[]{-0.5F, -0.5F, 0.0F, 0.5F, -0.5F, 0.0F, -0.5F, 0.5F, 0.0F, 0.5F, 0.5F, 0.0F});
        ((Buffer) this.vertexBuffer).position(0);
        loadSongs();
        startTimer();
    }

    /**
     * Plays all held keys when the stage is waiting for the next step.
     * @param keyPosition position of the key (0~92)
     * @return true if the keys were played
     */
    boolean triggerKey(int keyPosition) {
        // Returns false while phase is 0, whatever the lock state.
        if(phase == TAB_SONGS) return false;
        if (isLocked) {
            // The given key must be held (state 1) and no cooldown may be left. Otherwise nothing
            // changes and false is returned.
            if (keyStates[keyPosition] == 1 && cooldown == 0) {
                activeCount++;
                if (waitingForRelease && releaseTimer < 400)
                    flushCount++;

                // Every 100 accepted triggers, both counters reset. Particles spawn only if at
                // least 90 of those triggers came while waitingForRelease with releaseTimer under
                // 400. They also need a free slot below MAX_PARTICLES (32), since fadeCount is
                // never lowered here.
                if(activeCount >= 100) {
                    if (flushCount >= 90) {
                        if (fadeCount < MAX_PARTICLES) {
                            // Positions span the 1280-wide screen with y from 75 to 284. Scale
                            // lies in [0.5, 1.5) because nextFloat returns [0, 1).
                            leftFades[fadeCount].x = random.nextInt(1280);
                            leftFades[fadeCount].y = random.nextInt(210) + 75;
                            leftFades[fadeCount].angle = random.nextInt(360);
                            leftFades[fadeCount].scale = random.nextFloat() + 0.5F;
                            leftFades[fadeCount].time = 0.0F;
                            // Before the mirror test below, burst start points lie in x 50 to 369
                            // and y 100 to 619.
                            bursts[fadeCount].x = random.nextInt(320) + 50;
                            bursts[fadeCount].y = random.nextInt(520) + 100;
                            // mirror bursts that fall on the far side of the diagonal
                            if (bursts[fadeCount].y * 21.0F + bursts[fadeCount].x * 36.0F - 15120.0F >= 0.0F) {
                                bursts[fadeCount].x += 860.0F;
                                bursts[fadeCount].y = 720.0F - bursts[fadeCount].y;
                            }
                            bursts[fadeCount].angle = random.nextInt(360);
                            bursts[fadeCount].scale = random.nextFloat() + 0.5F;
                            bursts[fadeCount].time = 0.0F;
                            fadeCount++;
                        }
                    }
                    flushCount = 0;
                    activeCount = 0;
                }
                // Further triggers are refused until cooldown is back at 0.
                cooldown = COOLDOWN_MAX;
                // The previous group is silenced first so its notes do not sound under the new
                // chord. pressedCount is then reset for the refill.
                for(int i = 0; i < pressedCount; i++){
                    stopPlayAudio(pressedKeys[i], currentVoice, audioChannel);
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
                // Key states are cleared before unlocking so the same presses cannot fire a second
                // group.
                clearKeyStates();
                isLocked = false;
                nextNotePending = false;
                int song = selectedIndex;
                // Notes are read from the odd slot 2k+1 of each pair. The index only advances when
                // a pair after noteIndex2 exists. With 10 values there are 5 pairs, so noteIndex2
                // stops at 4.
                if (noteIndex2 < songNoteCount(song)/2 - 1) {
                    int nextNote = noteAt(song, (noteIndex2 + 1)*2 + 1);
                    // skip the following steps that repeat the same note
                    while (++noteIndex2 < songNoteCount(song)/2 - 1 && nextNote == noteAt(song, (noteIndex2 + 1)*2 + 1)) {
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
        // Only precomposed letters match. A letter written as a base letter plus a combining mark
        // is left as is. Each call rescans the whole string, 14 passes in all, and a null argument
        // throws.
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

    public void shutdown() {
        stopAudio();
        // The field is read into a local so the null check and the cancel act on the same object.
        CountDownTimer timer = this.timer;
        if (timer != null) {
            timer.cancel();
        }
        releaseResources();
    }
}
