package com.bravodor.mypianophone;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.opengl.GLSurfaceView;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import com.drasatia.piano.PayHelper;
import com.drasatia.piano.SongCatalog;
import com.pridelor.libbase.qlog.QLog;
import java.util.Arrays;
import java.util.Random;

public class MainStage extends GLSurfaceView {
	private static final String LOG_TAG;

    CountDownTimer animationTimer = null;

    int gameState = 0;

    public native void loadAsset(AssetManager assetManager, String filename, int instrument);

    public native void playAudio(int pitch, int velocity, int duration);

    public native void stopPlayAudio(int pitch, int velocity, int duration);

    public native void stopAudio();

    public native void startAudio();

    public native int getOnAudioReadyCount();

    public native void setKeepVibrating(int audioSrcId, int dur);


    static final int MODE_SCORE = 7;

    static final int COLUMNS = 2;
    static final int KEY_ROWS = 4;

    static final int MODE_NONE = 0;
    static final int MODE_GUIDED = 1;
    static final int MODE_HOLD = 2;
    static final int MODE_LOCK = 3;
    static final int STATE_PAUSE = 4;
    static final int STATE_EXIT = 5;

    public native int getSongStar(int p);

    native public int getSongLength(int p);

    native public int getSongData(int p1, int p2);

    static final int[] VIBRATION_PATTERNS;

    static final int[] BLACK_KEY_INDEX;
    static final int[] BLACK_KEY_MASK;
    static final int[] DURATION_TABLE;
    static final int MODE_FIVE = 5;
    static final int MODE_ONE = 1;
    static final int MODE_SIX = 6;

    class NoteSlot {
        int note, pointer, column, row, state;
        float x, y;
    }

    class NoteEvent {
        int note;
        float offset;
    }

    class RippleEffect {
        boolean active;
        int key;
        float x, y;
    }

    class EffectState {
        float angle, time, scale, x, y;
    }

    static final int MODE_RECORD = 3;
    Context context;
    float scaleX, scaleY;
    boolean bonusActive = false;
    int audioChannel = 0;
    int[] keyStates = new int[93];
    int[] songStars = new int[SongCatalog.songTitles.length + SongCatalog.trackNames.length];
    int[] keyRefs = new int[SongCatalog.songTitles.length + SongCatalog.trackNames.length];
    float alpha = 1f;
    boolean fadeIn = true;
    int autoPlay2 = 0;
    int instrumentMode = 1;
    int flagC = 0;
    Random random = new Random();
    boolean pendingFlag = false;
    boolean hasSong = false;
    int selectedSong = 0;
    int eventCursor = 0;
    int scrollOffset = 0;
    int cursorPos2 = 0;
    boolean dirty = false;
    boolean keyboardReady = true;
    boolean comboReady = true;
    boolean scoreDirty = true;
    boolean autoPlay = false;
    String inputText = "";
    int songCount = 0;
    String[] songNames;
    String[] songNamesLower;
    String[] filteredSongs;
    int listPageA = 0;
    int columnCount = 14;
    int[][] songData = new int[SongCatalog.trackNames.length][];
    /**
     * 1000 slots hold 500 value/time pairs.
     */
    int[] eventTimes = new int[1000]; // pairs of event value and time
    int eventCount = 0;
    EffectState[] activeNotes = new EffectState[2 * 2 * 8];
    EffectState[] effectsB = new EffectState[2 * 2 * 8];
    int activeNoteCount = 0;


    boolean handleRelease(float left, float y, float x) {
        QLog.log(LOG_TAG, "ReleasedTop:var1:" + left + ":var2:" + y + ":var3:" + x);

        // Hit tests use a 75-wide column starting at left, split into vertical bands by y.
        if (x >= left && x < left + 75f) {

            if (y >= 433f && y < 508f) {
                gameStage = MODE_ONE;
                onModeChanged();

                requestRender();
                return true;
            }

            if (y >= 350f && y < 433f) {
                PayHelper.initPayment(this.getContext());
                return true;
            }

            // 切换颜色
            if (!hasSong && y >= 508f && y < 1000f) {
                // Cycles 0 to 8; value 8 is not used as an audio channel and falls back to channel
                // 0.
                colorCycle = (colorCycle + 1) % 9;
                if (colorCycle != 8) {
                    audioChannel = colorCycle;
                    // With instrumentMode 4 the scroll position starts at 360 instead of 0.
                    if (instrumentMode != 4) {
                        scrollOffset2 = 0f;
                    } else {
                        scrollOffset2 = 360;
                    }
                } else {
                    audioChannel = 0;
                    scrollOffset2 = 0;
                }
                requestRender();
                return true;
            }

            if (y >= 1000f && y < 1076f) {
                gameStage = 2;
                onModeChanged();

                requestRender();
                return true;
            }

            if (y >= 1076f && y < 1138f) {
                if (gameState == MODE_GUIDED) {
                    setMode(MODE_NONE);
                    pendingFlag = false;
                    dirty = false;
                    clearPlayed();
                    findIndexAtTime();
                } else {
                    setMode(MODE_GUIDED);
                    pendingFlag = false;
                    dirty = false;
                    clearPlayed();
                    if (!hasSong) {
                        scoreDirty = true;
                        scrollOffset = 0;
                        hasSong = true;
                    }

                    flagC = 0;
                    keyNum = -1;

                    if (selectedSong < SongCatalog.songTitles.length) {
                        // Titles from songTitles.length - drumLessons.length onward are drum
                        // lessons, which use colour 8.
                        if (selectedSong < SongCatalog.songTitles.length - SongCatalog.drumLessons.length) {
                            instrumentMode = MODE_GUIDED;
                            colorCycle = audioChannel;
                            autoPlay2 = 0;
                            scrollOffset2 = 0;
                        } else {
                            //鼓谱
                            colorCycle = 8;
                            scrollOffset2 = 0;
                        }
                    }

                }
                requestRender();
                return true;
            }

            if (y >= 1138f && y < 1205f) {
                if (gameState == MODE_HOLD) {
                    setMode(MODE_NONE);
                    pendingFlag = false;
                    dirty = false;
                    clearPlayed();
                    findIndexAtTime();
                } else {
                    setMode(MODE_HOLD);
                    pendingFlag = false;
                    dirty = false;
                    clearPlayed();
                    if (!hasSong) {
                        scrollOffset = 0;
                        scoreDirty = true;
                        hasSong = true;
                    }
                    flagC = 0;
                    keyNum = -1;

                    if (selectedSong < SongCatalog.songTitles.length) {
                        if (selectedSong < SongCatalog.songTitles.length - SongCatalog.drumLessons.length) {
                            instrumentMode = MODE_GUIDED;
                            colorCycle = audioChannel;
                            autoPlay2 = 0;
                            scrollOffset2 = 0;
                        } else {
                            //鼓谱
                            colorCycle = 8;
                            scrollOffset2 = 0;
                        }
                    }
                }

                requestRender();
                return true;
            }
            // Toggles preview. When leaving it, stars are awarded before the key states are
            // cleared.
            if (y >= 1205f && y < 1280f) {
                setMode(MODE_NONE);
                if (hasSong) {
                    spawnStar();
                    clearPlayed();
                } else {
                    scoreDirty = true;
                }

                scrollOffset = 0;
                hasSong = !hasSong;
                flagC = 0;
                keyNum = -1;

                requestRender();
                return true;
            }
        }
        return false;
    }

    int chainCount = 0;

    void applyVibration() {
        // VIBRATION_PATTERNS is read in rows of 8, one per source, chosen by chainCount; it must
        // hold at least chainCount * 8 + 8 entries.
        for (int j = 0; j < 8; ++j) {
            setKeepVibrating(j, VIBRATION_PATTERNS[chainCount * 8 + j]);
        }
    }

    void clearPlayed()//清空所有按键状态
    {
        Arrays.fill(keyStates, 0);
    }

    int gameStage = 0;

    float scrollOffset2 = 0;
    int colorCycle = 0;

    public void startCountdown() {
        CountDownTimer animationTimer = this.animationTimer;
        if (animationTimer != null) {
            animationTimer.start();
        }
    }

    void savePreference(String title, String value) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences(getContext().getPackageName(),
                        android.content.Context.MODE_PRIVATE).edit();
        editor.putString(title, value);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    /**
     * Keeps a window of columnCount columns inside 49. With columnCount 14 the start never passes
     * 35.
     */
    int scrollBy(int start, int amount) {
        return start + columnCount < 49 - amount ? start + amount : 49 - columnCount;
    }

    int xToIndex(float x) {
        // Columns are 16 wide from x = 248, and the result is centred by subtracting half the
        // window: x = 568 with 14 columns gives 20 - 7 = 13, then clamped to 0..35.
        int idx = (int) ((x - 248f) / 16f - columnCount / 2);
        if (idx < 0) {
            idx = 0;
        }
        return idx > 49 - columnCount ? 49 - columnCount : idx;
    }

    void filterSongs() {
        // Case-insensitive substring match; an empty query keeps every song. filteredSongs must be
        // at least as long as songNames.
        String query = inputText.toLowerCase();
        songCount = 0;
        for (int j = 0; j < songNames.length; ++j) {
            if (songNamesLower[j].contains(query)) {
                filteredSongs[songCount] = songNames[j];
                songCount++;
            }
        }
        // The page is reset because the previous page may lie past the new, shorter list.
        listPageA = 0;
        keyboardReady = true;
        comboReady = true;
    }


    int keyNum;
    int noteCursor;

    int[][] chordTable2;
    int chordRootIndex;
    int lastChordNote;
    int cursorPos;
    int cursorCount;

    void setMode(int i) {
        // Every mode change restarts the fade from full alpha.
        gameState = i;
        alpha = 1f;
        fadeIn = true;
    }

    void saveTrack() {
        hasSong = false;
        setMode(MODE_NONE);
        spawnStar();
        clearPlayed();
        bonusActive = false;
        { // move the next non-zero time into each empty time slot
            int j = 0;
            // Pairs are (value, time), time at the odd index. A pair with time 0 takes the time of
            // the next pair with a non-zero time, which is zeroed; scanning then resumes after
            // that source pair. With eventCount 0 the body still runs once but only reads
            // eventTimes[1].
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
            // Running sum turns deltas into absolute times: 100, 50, 30 become 100, 150, 180.
            int j = 1;
            while (j < eventCount) {
                eventTimes[2 * j + 1] += eventTimes[2 * (j - 1) + 1];
                ++j;
            }
        }
        // Save track, define as song
        selectedSong = SongCatalog.songTitles.length + eventCursor;
        // Recorded tracks sit after the built-in titles, so the song index is songTitles.length
        // plus the track slot; songStars and keyRefs are sized to hold both ranges.
        songData[eventCursor] = new int[eventCount * 2];
        for (int j = 0; j < eventCount * 2; ++j) {
            songData[eventCursor][j] = eventTimes[j];
        }
        songStars[selectedSong] = songStarCount(selectedSong);
        keyRefs[selectedSong] = 0;


        // Star counts are stored as space-separated integers, one per recorded track, e.g. "0 3 1
        // ".
        String str = "";
        String recorded = "";
        for (int j = SongCatalog.songTitles.length; j < SongCatalog.songTitles.length + SongCatalog.trackNames.length; j++) {
            recorded += String.format("%d ", keyRefs[j]);
        }
        savePreference("YellowStarRecording", recorded);
        keyboardReady = true;

        for (int j = 0; j < eventCount * 2; ++j) {
            str += String.format("%d ", eventTimes[j]);
        }
        // The track is saved under its own key as the flattened value/time pairs in the same
        // space-separated form.
        savePreference(String.format("Track%d", eventCursor), str); //Save track
    }

    void spawnStar() {
        // Stars are only awarded once playback has reached the song's last stored value, and only
        // if the hit count is at least 90% of the notes passed: cursorPos 20 needs cursorCount 18.
        if (cursorPos > 0 && scrollOffset >= getSongValue(selectedSong, getSongNoteCount(selectedSong) - 1)) {
            // 32 is the length of activeNotes and effectsB (2 * 2 * 8), so this cap keeps the
            // index in range.
            if (cursorCount >= cursorPos * 9 / 10 && activeNoteCount < 32) {
                activeNotes[activeNoteCount].x = random.nextInt(1280);
                activeNotes[activeNoteCount].y = 75 + random.nextInt(210);
                activeNotes[activeNoteCount].angle = random.nextInt(360);
                activeNotes[activeNoteCount].scale = 0.5f + random.nextFloat();
                activeNotes[activeNoteCount].time = 0;
                effectsB[activeNoteCount].x = 50 + random.nextInt(320);
                effectsB[activeNoteCount].y = (100 + random.nextInt(520));
                // Points on or past the line from (0, 720) to (420, 0) are moved 860 to the right
                // and flipped vertically: 21 * 720 and 36 * 420 both equal 15120.
                if (effectsB[activeNoteCount].y * 21f + effectsB[activeNoteCount].x * 36f - 15120f >= 0) {
                    effectsB[activeNoteCount].x += 860f;
                    effectsB[activeNoteCount].y = 720f - effectsB[activeNoteCount].y;
                }
                effectsB[activeNoteCount].angle = random.nextInt(360);
                effectsB[activeNoteCount].scale = 0.5f + random.nextFloat();
                effectsB[activeNoteCount].time = 0;
                activeNoteCount++;
            }
            // Counters reset whether or not a star was added, so the next run is scored from zero.
            cursorCount = 0;
            cursorPos = 0;
        }
        if (selectedSong >= 0 && selectedSong < SongCatalog.songTitles.length + SongCatalog.trackNames.length) {
            // keyRefs keeps the best count per song; it is only saved when it rises.
            if (keyRefs[selectedSong] < activeNoteCount) {
                keyRefs[selectedSong] = activeNoteCount;
                String str = "";
                // Three ranges are saved under separate keys: regular songs, then the last
                // drumLessons.length titles as drum lessons, then recorded tracks.
                if (selectedSong < SongCatalog.songTitles.length - SongCatalog.drumLessons.length)
                {
                    for (int j = 0; j < SongCatalog.songTitles.length - SongCatalog.drumLessons.length; j++) {
                        str += String.format("%d ", keyRefs[j]);
                    }
                    savePreference("YellowStar", str);
                } else if (selectedSong < SongCatalog.songTitles.length) {
                    for (int j = SongCatalog.songTitles.length - SongCatalog.drumLessons.length; j < SongCatalog.songTitles.length; j++) {
                        str += String.format("%d ", keyRefs[j]);
                    }
                    savePreference("YellowStarDrum", str);
                } else if (selectedSong < SongCatalog.songTitles.length + SongCatalog.trackNames.length) {
                    for (int j = SongCatalog.songTitles.length; j < SongCatalog.songTitles.length + SongCatalog.trackNames.length; j++) {
                        str += String.format("%d ", keyRefs[j]);
                    }
                    savePreference("YellowStarRecording", str);
                }
            }
        }
    }

    void findNextNote() {
        // Each chordTable2 row holds triples with the time third. The first triple at or after
        // lastChordNote is taken, then advanced to the last triple sharing that time. If none
        // qualifies, noteCursor is left unchanged.
        for (int j = 0; j < chordTable2[chordRootIndex].length / 3; ++j) {
            if (chordTable2[chordRootIndex][3 * j + 2] >= lastChordNote) {
                int time = chordTable2[chordRootIndex][3 * j + 2];
                while (j < chordTable2[chordRootIndex].length / 3 - 1 && time == chordTable2[chordRootIndex][3 * (j + 1) + 2]) {
                    ++j;
                }
                noteCursor = j;
                break;
            }
        }
    }

    void findIndexAtTime() {
        // Same search over the song's value/time pairs: the last pair in the first group whose
        // time is at or after scrollOffset.
        for (int j = 0; j < getSongNoteCount(selectedSong) / 2; ++j) {
            if (getSongValue(selectedSong, 2 * j + 1) >= scrollOffset) {
                for (int time = getSongValue(selectedSong, 2 * j + 1); j < getSongNoteCount(selectedSong) / 2 - 1 && time == getSongValue(selectedSong, 2 * (j + 1) + 1); ++j) ;
                cursorPos2 = j;
                break;
            }
        }
    }

    /**
     * Returns false when the back press was consumed here, true to let the caller handle it.
     * Earlier checks take priority: auto play, then a non-zero stage, then preview, then flagC,
     * then a selected chord key.
     */
    public boolean handleBack() {
        if (autoPlay) {
            autoPlay = false;
            requestRender();
            return false;
        } else {
            if (gameStage != 0) {
                if (gameStage == MODE_RECORD) {
                    scoreDirty = true;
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
            } else if (flagC == 1) {
                flagC = 0;
                requestRender();
                return false;
            } else if (autoPlay2 == 1 && chordRootIndex != -1 && keyNum != -1) {
                keyNum = -1;
                requestRender();
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // getActionIndex gives the pointer that changed in this event; the pointer id stays the
        // same for that finger across events.
        int actionPosition = event.getActionIndex();
        int actionIndex = event.getPointerId(actionPosition);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                try {
                    // Coordinates are divided by scaleX and scaleY so hit tests work in the
                    // layout's own units. Exceptions are swallowed and the event is always
                    // reported as handled.
                    handleSecondTransposeTouch(actionIndex, event.getX(actionPosition) / scaleX, event.getY(actionPosition) / scaleY);
                } catch (Exception e) {
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_DOWN:
                try {
                    pressedMetronomeToggle(actionIndex, event.getX(actionPosition) / scaleX, event.getY(actionPosition) / scaleY);
                } catch (Exception e) {
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                try {
                    handleSecondTransposeTouch(actionIndex, event.getX(actionPosition) / scaleX, event.getY(actionPosition) / scaleY);
                } catch (Exception e) {
                }
                break;
            case MotionEvent.ACTION_MOVE:
                try {
                    int pointerCount = event.getPointerCount();
                    // A move event carries every active pointer, so each one is passed on, not
                    // only the action index.
                    for (int j = 0; j < pointerCount; ++j) {
                        pressedChordColumn(event.getPointerId(j), event.getX(j) / scaleX, event.getY(j) / scaleY);
                    }
                } catch (Exception e) {
                }
                break;
        }
        return true;
    }

    /**
     * An index outside songTitles falls into the catch and returns false.
     */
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
        // Difference floored at 0 instead of going negative.
        return a > b ? a - b : 0;
    }

    void onReset() {
    }

    void onModeChanged() {
    }

}
