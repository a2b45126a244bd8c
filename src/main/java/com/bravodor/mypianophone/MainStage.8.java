package com.bravodor.mypianophone;

import android.opengl.GLSurfaceView;
import com.drasatia.piano.KeyLayout;
import com.pridelor.libbase.qlog.QLog;

/**
 * GL view that hit-tests touches on a 1280-wide logical layout with bands up to y 720. It routes
 * them to keys, chord buttons, song seeking and the on-screen keyboard, and keeps small ring
 * buffers for falling notes and the note roll.
 */
public class MainStage extends GLSurfaceView {

    static final int STATE_IDLE = 0;
    private static final String TAG;
    static final int STATE_RECORDING = 3;
    static final int STATE_PLAYBACK = 5;
    static final int VIEW_FALLING_NOTES = 1;
    static final int VIEW_NOTE_ROLL = 2;
    static final int PLAY_MODE_FREE = 0;
    static final int PLAY_MODE_LISTEN = 1;
    static final int PLAY_MODE_GUIDED = 2;
    static final int PLAY_MODE_PRACTICE = 3;
    static final int[] OCTAVE_OFFSETS;
    static final int[] NOTE_STEPS;
    static final int[] KEY_X_POSITIONS;
    static final int[] KEY_WIDTHS;
    // vertical position of each note in the scrolling note roll
    static final int[] ROLL_NOTE_Y;

    int audioChannel = 0;
    boolean bonusActive = false;
    // first visible key of the upper and lower keyboard
    int hashSeedA = 17;
    int hashSeedB = 31;
    boolean autoPlayEnabled = false;
    // 1 = falling notes, 2 = note roll
    int instrumentMode = 1;
    int metronomeState = 0;
    // number of white keys shown across the screen width
    int columnCount = 14;
    int audioChannel2 = 0;
    int playMode = 0;
    boolean waitingForNote = false;
    boolean hasSong = false;
    int songIndex = 0;
    int songPosition = 0;
    int songStep = 0;
    boolean noteHintShown = false;
    int beatAccum = 0;
    /**
     * Indexed by touch pointer, so pointer must be 0..9.
     */
    NoteSlot[] noteSlots = new NoteSlot[10];
    boolean autoPlay = false;
    String inputText = "";
    int lastPitch = -1;
    int[] degreeVoicing = {0, 1, 1, 0, 0, 1, 2};
    int lastChordNote;
    int activeKey;
    int chordStartNote;
    int[][] chordSequences;
    RippleEffect[] rippleEffects;
    int eventEnd;
    int eventStart;
    FallingNote[] fallingNotes;
    int candidateCount;
    int candidateTail;

    /**
     * The note roll reuses these fields: count holds the tone, touchX the horizontal position,
     * pressed is true for tones below 48.
     */
    class RippleEffect {
        boolean pressed;
        int count;
        float touchX;
        float touchY;
    }

    boolean pressedKeyChords(float top, float height, float x, float y, int firstKey, int pointer) {
        QLog.debug(TAG, "PressedKeyChords");
        if (y >= top && y < top + height) {
            // x is in a 1280-wide logical space with 1280 / columnCount px per white key. With 14
            // columns, x = 200 gives key firstKey + 2.
            int key = (int) (x / (1280.0f / columnCount)) + firstKey;
            if (key >= 0 && key < KeyLayout.whiteKeyNotes.length) {
                noteSlots[pointer].chordNote = KeyLayout.whiteKeyNotes[key];
                int chord = activeKey;
                if (chord != -1) {
                    // lastChordNote == -1 means no note is remembered yet. The search then starts
                    // from the last entry of the active chord sequence.
                    if (lastChordNote == -1) {
                        chordStartNote = chordSequences[chord][chordSequences[chord].length - 1];
                        findNextNote();
                    }
                    // Pressing the remembered note again clears it back to -1.
                    if (lastChordNote != noteSlots[pointer].chordNote) {
                        lastChordNote = noteSlots[pointer].chordNote;
                    } else {
                        lastChordNote = -1;
                    }
                    // Playing while a song is loaded unloads it and returns to free mode.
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
                        // The white-key index modulo 7 gives the scale degree 0..6. degreeVoicing
                        // picks which chordTable entry is used for that degree.
                        int degree = key % 7;
                        int note = root + chordTable[degree][degreeVoicing[degree]][noteIndex];
                        // Folds the chord note into 0..83 by whole octaves without changing its
                        // pitch class. For example, 86 becomes 74 and -5 becomes 7.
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

    boolean pressedChordGrid(float x, float y) {
        // Cell bounds and codes must match pressedKeyboardButton so the highlighted cell is the
        // one that gets pressed. Any touch inside the 400..720 band is consumed, even between
        // cells.
        if (!autoPlay || y < 400.0f || y >= 720.0f) {
            return false;
        }
        if (y < 458.0f) {
            if (x >= 140.0f && x < 240.0f) {
                lastPitch = 0;
                requestRender();
                return true;
            }
            if (x >= 240.0f && x < 340.0f) {
                lastPitch = 1;
                requestRender();
                return true;
            }
            if (x >= 340.0f && x < 440.0f) {
                lastPitch = 2;
                requestRender();
                return true;
            }
            if (x >= 440.0f && x < 540.0f) {
                lastPitch = 3;
                requestRender();
                return true;
            }
            if (x >= 540.0f && x < 640.0f) {
                lastPitch = 4;
                requestRender();
                return true;
            }
            if (x >= 640.0f && x < 740.0f) {
                lastPitch = 5;
                requestRender();
                return true;
            }
            if (x >= 740.0f && x < 840.0f) {
                lastPitch = 6;
                requestRender();
                return true;
            }
            if (x >= 840.0f && x < 940.0f) {
                lastPitch = 7;
                requestRender();
                return true;
            }
            if (x >= 940.0f && x < 1040.0f) {
                lastPitch = 8;
                requestRender();
                return true;
            }
            if (x >= 1040.0f && x < 1140.0f) {
                lastPitch = 9;
                requestRender();
                return true;
            }
        } else if (y < 522.0f) {
            if (x >= 140.0f && x < 240.0f) {
                lastPitch = 10;
                requestRender();
                return true;
            }
            if (x >= 240.0f && x < 340.0f) {
                lastPitch = 11;
                requestRender();
                return true;
            }
            if (x >= 340.0f && x < 440.0f) {
                lastPitch = 12;
                requestRender();
                return true;
            }
            if (x >= 440.0f && x < 540.0f) {
                lastPitch = 13;
                requestRender();
                return true;
            }
            if (x >= 540.0f && x < 640.0f) {
                lastPitch = 14;
                requestRender();
                return true;
            }
            if (x >= 640.0f && x < 740.0f) {
                lastPitch = 15;
                requestRender();
                return true;
            }
            if (x >= 740.0f && x < 840.0f) {
                lastPitch = 16;
                requestRender();
                return true;
            }
            if (x >= 840.0f && x < 940.0f) {
                lastPitch = 17;
                requestRender();
                return true;
            }
            if (x >= 940.0f && x < 1040.0f) {
                lastPitch = 18;
                requestRender();
                return true;
            }
            if (x >= 1040.0f && x < 1140.0f) {
                lastPitch = 19;
                requestRender();
                return true;
            }
        } else if (y < 586.0f) {
            // Row three is shifted 50 px to the right and holds nine cells.
            if (x >= 190.0f && x < 290.0f) {
                lastPitch = 20;
                requestRender();
                return true;
            }
            if (x >= 290.0f && x < 390.0f) {
                lastPitch = 21;
                requestRender();
                return true;
            }
            if (x >= 390.0f && x < 490.0f) {
                lastPitch = 22;
                requestRender();
                return true;
            }
            if (x >= 490.0f && x < 590.0f) {
                lastPitch = 23;
                requestRender();
                return true;
            }
            if (x >= 590.0f && x < 690.0f) {
                lastPitch = 24;
                requestRender();
                return true;
            }
            if (x >= 690.0f && x < 790.0f) {
                lastPitch = 25;
                requestRender();
                return true;
            }
            if (x >= 790.0f && x < 890.0f) {
                lastPitch = 26;
                requestRender();
                return true;
            }
            if (x >= 890.0f && x < 990.0f) {
                lastPitch = 27;
                requestRender();
                return true;
            }
            if (x >= 990.0f && x < 1090.0f) {
                lastPitch = 28;
                requestRender();
                return true;
            }
        } else if (y < 650.0f) {
            // Row four has wider 150-px end cells (codes 39 and 40) around nine 100-px cells.
            if (x >= 140.0f && x < 290.0f) {
                lastPitch = 39;
                requestRender();
                return true;
            }
            if (x >= 290.0f && x < 390.0f) {
                lastPitch = 29;
                requestRender();
                return true;
            }
            if (x >= 390.0f && x < 490.0f) {
                lastPitch = 30;
                requestRender();
                return true;
            }
            if (x >= 490.0f && x < 590.0f) {
                lastPitch = 31;
                requestRender();
                return true;
            }
            if (x >= 590.0f && x < 690.0f) {
                lastPitch = 32;
                requestRender();
                return true;
            }
            if (x >= 690.0f && x < 790.0f) {
                lastPitch = 33;
                requestRender();
                return true;
            }
            if (x >= 790.0f && x < 890.0f) {
                lastPitch = 34;
                requestRender();
                return true;
            }
            if (x >= 890.0f && x < 990.0f) {
                lastPitch = 35;
                requestRender();
                return true;
            }
            if (x >= 990.0f && x < 1140.0f) {
                lastPitch = 40;
                requestRender();
                return true;
            }
        } else {
            if (x >= 290.0f && x < 390.0f) {
                lastPitch = 37;
                requestRender();
                return true;
            }
            // The bottom row's middle cell is 500 px wide.
            if (x >= 390.0f && x < 890.0f) {
                lastPitch = 36;
                requestRender();
                return true;
            }
            if (x >= 890.0f && x < 990.0f) {
                lastPitch = 38;
                requestRender();
                return true;
            }
            if (x >= 990.0f && x < 1140.0f) {
                lastPitch = 41;
                requestRender();
            }
        }

        return true;
    }

    boolean pressedMovedChordsMelodyButton(float top, int pointer) {
        QLog.debug(TAG, "PressedMovedChordsMelodyButton");
        // Tests the position stored in the slot, not a passed x/y. Band is 85 px tall starting at
        // top.
        return noteSlots[pointer].touchY >= top && noteSlots[pointer].touchY < top + 85.0f
                && noteSlots[pointer].touchX >= 51.0f && noteSlots[pointer].touchX < 1026.0f;
    }

    boolean pressedMovedKey(float top, float height, float x, float y, int firstKey, int pointer) {
        QLog.debug(TAG, "PressedMovedKey");
        if (playMode != 2) {
            if (y >= top && y < top + height) {
                float keyWidth = 1280.0f / columnCount;
                // upper part of the keyboard holds the black keys
                if (y < top + height * 458.0f / 720.0f) {
                    // Black keys sit on the boundaries between white keys, so x is shifted by half
                    // a key width before dividing. With columnCount 14 (width about 91.4) and x =
                    // 100, (45.7 + 100) / 91.4 gives 1, and minus 1 gives firstKey.
                    int blackKey = (int) ((keyWidth / 2.0f + x) / keyWidth) + firstKey - 1;
                    // A -1 entry marks a gap with no black key. The touch then falls through to
                    // the white-key test below.
                    if (blackKey >= 0 && blackKey < KeyLayout.blackKeyNotes.length && KeyLayout.blackKeyNotes[blackKey] != -1) {
                        // Sliding within the same key returns false so the note is not restarted.
                        // The old note is stopped before the slot takes the new one.
                        if (noteSlots[pointer].note != KeyLayout.blackKeyNotes[blackKey]) {
                            stopPlayAudio(noteSlots[pointer].note, audioChannel2, audioChannel);
                            noteSlots[pointer].note = KeyLayout.blackKeyNotes[blackKey];
                            // A note already sounding, for example held by another pointer, is not
                            // triggered a second time.
                            if (!isNotePlaying(noteSlots[pointer].note)) {
                                playNote(noteSlots[pointer].note);
                            }
                            requestRender();
                            return true;
                        }
                        return false;
                    }
                }
                int whiteKey = firstKey + (int) (x / keyWidth);
                if (whiteKey >= 0 && whiteKey < KeyLayout.whiteKeyNotes.length && noteSlots[pointer].note != KeyLayout.whiteKeyNotes[whiteKey]) {
                    stopPlayAudio(noteSlots[pointer].note, audioChannel2, audioChannel);
                    noteSlots[pointer].note = KeyLayout.whiteKeyNotes[whiteKey];
                    if (!isNotePlaying(noteSlots[pointer].note)) {
                        playNote(noteSlots[pointer].note);
                    }
                    requestRender();
                    return true;
                }
            }
        } else if (y >= 400.0f && y < 720.0f && x >= 112.0f && x < 1168.0f) {
            // Guided mode splits x 112..1168 into four 264-px lanes (112 + 4 * 264 = 1168). A
            // touch at x = 400 gives lane 1.
            int lane = (int) ((x - 112.0f) / 264.0f);
            if (lane >= 0 && lane < 4) {
                int song = songIndex;
                int step = songStep;
                // look ahead for the next song note that falls into the touched lane
                while (step < songLength(song) / 2 - 1) {
                    int time = songData(song, (step + 1) * 2 + 1);
                    do {
                        step++;
                        int note = songData(song, step * 2);
                        if (note >= 0 && note <= 92 && step % 4 == lane) {
                            noteSlots[pointer].note = note;
                            if (!isNotePlaying(noteSlots[pointer].note)) {
                                playNote(noteSlots[pointer].note);
                            }
                            requestRender();
                            return true;
                        }
                    } while (step < songLength(song) / 2 - 1 && time == songData(song, (step + 1) * 2 + 1));
                }
            }
        }
        return false;
    }

    /**
     * Mirrored keyboard: x is measured from the right edge, so the same key math as
     * pressedMovedKey runs on 1280 - x. The black-key band also moves to the bottom part of the
     * keyboard area instead of the top.
     */
    boolean pressedMovedKeyReverse(float top, float height, float x, float y, int firstKey, int pointer) {
        QLog.debug(TAG, "PressedMovedKeyReverse");
        float mirroredX = 1280.0f - x;
        if (y >= top) {
            float bottom = top + height;
            if (y < bottom) {
                float keyWidth = 1280.0f / columnCount;
                if (y >= bottom - height * 458.0f / 720.0f) {
                    int blackKey = (int) ((keyWidth / 2.0f + mirroredX) / keyWidth) + firstKey - 1;
                    if (blackKey >= 0 && blackKey < KeyLayout.blackKeyNotes.length && KeyLayout.blackKeyNotes[blackKey] != -1) {
                        if (noteSlots[pointer].note != KeyLayout.blackKeyNotes[blackKey]) {
                            stopPlayAudio(noteSlots[pointer].note, audioChannel2, audioChannel);
                            noteSlots[pointer].note = KeyLayout.blackKeyNotes[blackKey];
                            if (!isNotePlaying(noteSlots[pointer].note)) {
                                playNote(noteSlots[pointer].note);
                            }
                            requestRender();
                            return true;
                        }
                        return false;
                    }
                }
                int whiteKey = firstKey + (int) (mirroredX / keyWidth);
                if (whiteKey >= 0 && whiteKey < KeyLayout.whiteKeyNotes.length && noteSlots[pointer].note != KeyLayout.whiteKeyNotes[whiteKey]) {
                    stopPlayAudio(noteSlots[pointer].note, audioChannel2, audioChannel);
                    noteSlots[pointer].note = KeyLayout.whiteKeyNotes[whiteKey];
                    if (!isNotePlaying(noteSlots[pointer].note)) {
                        playNote(noteSlots[pointer].note);
                    }
                    requestRender();
                    return true;
                }
            }
        }
        return false;
    }

    boolean pressedMovedMetronome(float top, int pointer) {
        QLog.debug(TAG, "PressedMovedMetronome");
        return noteSlots[pointer].touchY >= top && noteSlots[pointer].touchY < top + 85.0f
                && noteSlots[pointer].touchX >= 0.0f && noteSlots[pointer].touchX < 75.0f;
    }

    boolean pressedMovedScroll(boolean leftScroll, float top, float x, int pointer) {
        QLog.debug(TAG, "PressedMovedScroll");
        if (noteSlots[pointer].touchY >= top && noteSlots[pointer].touchY < top + 75.0f
                && noteSlots[pointer].touchX >= 91.0f && noteSlots[pointer].touchX < 1189.0f) {
            // The whole strip 91..1189 is consumed, but only 248..1032 moves the offset.
            // leftScroll picks hashSeedA, otherwise hashSeedB. A redraw happens only on change.
            if (noteSlots[pointer].touchX >= 248.0f && noteSlots[pointer].touchX < 1032.0f) {
                int offset = keyOffsetAt(x);
                if (leftScroll) {
                    if (hashSeedA != offset) {
                        hashSeedA = offset;
                        requestRender();
                    }
                } else if (hashSeedB != offset) {
                    hashSeedB = offset;
                    requestRender();
                }
            }
            return true;
        }
        return false;
    }

    boolean pressedMovedScrollReverse(float top, float x, int pointer) {
        QLog.debug(TAG, "PressedMovedScrollReverse");
        if (noteSlots[pointer].touchY >= top && noteSlots[pointer].touchY < top + 75.0f
                && noteSlots[pointer].touchX >= 91.0f && noteSlots[pointer].touchX < 1189.0f) {
            if (noteSlots[pointer].touchX >= 248.0f && noteSlots[pointer].touchX < 1032.0f) {
                // The mirrored strip always updates hashSeedB, using x measured from the right
                // edge.
                int offset = keyOffsetAt(1280.0f - x);
                if (hashSeedB != offset) {
                    hashSeedB = offset;
                    requestRender();
                }
            }
            return true;
        }
        return false;
    }

    boolean pressedMovedShowHideControl(float top, int pointer) {
        QLog.debug(TAG, "PressedMovedShowHideControl");
        return noteSlots[pointer].touchY >= top && noteSlots[pointer].touchY < top + 85.0f
                && noteSlots[pointer].touchX >= 1205.0f && noteSlots[pointer].touchX < 1280.0f;
    }

    boolean pressedMovedStopRecordingButton(float top, int pointer) {
        QLog.debug(TAG, "PressedMovedStopRecordingButton");
        // Only active while bonusActive, and the top 10 px of the band are excluded.
        return bonusActive && noteSlots[pointer].touchY >= 10.0f + top && noteSlots[pointer].touchY < top + 85.0f
                && noteSlots[pointer].touchX >= 1150.0f && noteSlots[pointer].touchX < 1280.0f;
    }

    boolean pressedMovedTop(float top, float x, int pointer) {
        QLog.debug(TAG, "PressedMovedTop");
        if (noteSlots[pointer].touchY >= top && noteSlots[pointer].touchY < top + 75.0f) {
            int song = songIndex;
            if (hasSong && noteSlots[pointer].touchX >= 518.0f && noteSlots[pointer].touchX < 1000.0f) {
                // The last element of the song data is read as the total duration. A duration of 0
                // leaves the position unchanged.
                int duration = songData(song, songLength(song) - 1);
                if (duration != 0) {
                    // Maps the seek bar starting at x 518 onto 0..duration, then clamps to that
                    // range. With duration 10000, x = 792 gives 274 * 10000 / 548 = 5000.
                    int position = (int) (x - 518.0f) * duration / 548;
                    if (position < 0) {
                        position = 0;
                    }
                    songPosition = position <= duration ? position : duration;
                    seekSong();
                    // Outside free play, seeking resets the waiting and hint state and the played
                    // marks so guidance restarts at the new position.
                    if (playMode != 0) {
                        waitingForNote = false;
                        noteHintShown = false;
                        clearPlayed();
                    }
                }
            }
            return true;
        }
        return false;
    }

    void recordKeyEvent(int note) {
        if (hasSong || instrumentMode != 1) {
            return;
        }
        fallingNotes[candidateCount].note = note;
        fallingNotes[candidateCount].position = 360.0f;
        // Ring of 32 entries. When the head catches up with the tail, the tail advances and the
        // oldest entry is overwritten. fallingNotes must hold at least 32 entries.
        candidateCount = (candidateCount + 1) % 32;
        if (candidateCount == candidateTail) {
            candidateTail = (candidateTail + 1) % 32;
        }
    }

    void recordRollNote(int tone) {
        if (hasSong || instrumentMode != 2) {
            return;
        }
        int previous = -1;
        if (eventEnd != eventStart) {
            // Index of the newest existing entry. It wraps from 0 back to 31; -1 means the ring is
            // empty.
            previous = eventEnd > 0 ? eventEnd - 1 : 31;
        }
        rippleEffects[eventEnd].count = tone;
        // A new roll note starts at x 1130. If the previous entry is still at x 1120 or beyond,
        // the new note shares its x and its pressed flag so both stack in one column.
        if (previous == -1 || rippleEffects[previous].touchX < 1120.0f) {
            if (tone >= 48) {
                rippleEffects[eventEnd].pressed = false;
            } else {
                rippleEffects[eventEnd].pressed = true;
            }
            rippleEffects[eventEnd].touchX = 1130.0f;
        } else {
            rippleEffects[eventEnd].pressed = rippleEffects[previous].pressed;
            rippleEffects[eventEnd].touchX = rippleEffects[previous].touchX;
        }
        // tone indexes ROLL_NOTE_Y directly, so it must be within that table's length.
        rippleEffects[eventEnd].touchY = ROLL_NOTE_Y[tone];
        // Same 32-entry ring rule as recordKeyEvent. rippleEffects must hold at least 32 entries.
        eventEnd = (eventEnd + 1) % 32;
        if (eventEnd == eventStart) {
            eventStart = (eventStart + 1) % 32;
        }
    }

    boolean pressedChordsMelodyButton(float top, float x, float y) {
        if (y >= top && y < top + 85.0f && x >= 51.0f && x < 1026.0f) {
            int row = 0;
            // Buttons are 75 px wide from x 51. Button 0 gives activeKey -1, which turns the chord
            // off and forgets lastChordNote. x = 201 gives button 2 and activeKey 1.
            int index = ((int) x - 51) / 75;
            if (index >= 0) {
                row = index;
            }
            activeKey = (row > 12 ? 12 : row) - 1;
            if (activeKey == -1) {
                lastChordNote = -1;
            } else {
                findNextNote();
            }
            requestRender();
            return true;
        }
        return false;
    }

    boolean pressedKeyboardButton(float x, float y) {
        if (autoPlay) {
            if (y >= 400.0f && y < 720.0f) {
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
                    if (x >= 390.0f && x < 890.0f) {
                        // Code 36 is sent only when inputText is not empty, but the touch is still
                        // consumed.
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
                // A touch inside the band that hits no cell still redraws and is consumed.
                requestRender();
                return true;
            }
            // a touch outside the on-screen keyboard closes it
            autoPlay = false;
            onModeChanged();
            if (y < 68.0f || x < 64.0f || x >= 1216.0f) {
                return true;
            }
        }
        return false;
    }

    boolean pressedMetronome(float top, float x, float y) {
        if (y >= top && y < top + 85.0f && x >= 0.0f && x < 75.0f) {
            // Pressing while running only stops it. Starting resets beatAccum, plays note 93, and
            // unloads any loaded song back to free mode.
            if (metronomeState == 1) {
                metronomeState = 0;
            } else {
                autoPlayEnabled = true;
                beatAccum = 0;
                metronomeState = 1;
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
}
