package com.pritavex.qnpianophone;

import android.opengl.GLSurfaceView;
import com.drasatia.piano.SongCatalog;
import com.pridelor.libbase.qlog.QLog;

/**
 * Touch handlers test against fixed coordinates on a 1280 by 720 layout. They return true when the
 * touch is consumed and request a render after any state change.
 */
public class MainStage extends GLSurfaceView {
    static final int FIRST_ROW = 0;
    private static final String logTag;
    static final int MODE_HALF = 3;
    static final int MODE_FULL = 5;
    static final int MODE_AUTO = 1;
    static final int MODE_BASS = 2;
    static final int MODE_NONE = 0;
    static final int MODE_ALT = 1;
    static final int MODE_RECORD = 2;
    static final int MODE_PAUSE = 3;
    static final int[] KEY_OFFSETS_A;
    static final int[] KEY_OFFSETS_B;
    static final int[] KEY_OFFSETS_C;
    static final int[] KEY_OFFSETS_D;
    static final int[] keyLabels;
    int audioChannel = 0;
    boolean recording = false;
    int cellWidth = 17;
    int cellHeight = 31;
    boolean flipFlag = false;
    int difficulty = 1;
    int autoMode = 0;
    int columnDivisor = 14;
    int currentVoice = 0;
    int phase = 0;
    boolean isLocked = false;
    boolean editing = false;
    int selectedIndex = 0;
    int playOffset = 0;
    int noteIndex2 = 0;
    boolean dirtyFlag = false;
    int beatCounter = 0;
    NoteSlot[] touchPoints = new NoteSlot[10];
    boolean chordPanelOpen = false;
    String chordName = "";
    int chordIndex2 = -1;
    /**
     * There is one entry per white key within an octave, chosen by whiteKeyIndex % 7.
     */
    int[] chordIndex = {0, 1, 1, 0, 0, 1, 2};
    int heldNote;
    int chordRootIndex;
    int chordRootNote;
    int[][] chordTable;
    ChordSlot[] noteEvents;
    int noteEventTail;
    int noteEventHead;
    Glow[] flashRing;
    int flashHead;
    int flashTail;

    /**
     * These are entries of the noteEvents ring. position starts at 1130 and label comes from
     * keyLabels.
     */
    class ChordSlot {
        boolean active;
        int index;
        float position;
        float label;
    }

    boolean touchKeyChords(float keyTop, float keyHeight, float tx, float ty, int scrollOffset, int pid) {
        QLog.log(logTag, "PressedKeyChords");
        if (ty < keyTop || ty >= keyTop + keyHeight) {
            return false;
        }
        // The 1280 wide layout is split into columnDivisor white keys. With 14 columns, tx 500
        // gives 500 / 91.4 = 5, then scrollOffset is added.
        int whiteKeyIndex = ((int) (tx / (1280.0f / ((float) this.columnDivisor)))) + scrollOffset;
        if (whiteKeyIndex >= 0 && whiteKeyIndex < SongCatalog.whiteKeySemitones.length) {
            this.touchPoints[pid].judge = SongCatalog.whiteKeySemitones[whiteKeyIndex];
            // chordRootIndex is -1 when selectChord hit its first row, and then the key plays a
            // chord instead of choosing a held note.
            if (this.chordRootIndex != -1) {
                if (this.heldNote == -1) {
                    // On the first pick after a clear, chordRootNote takes the last entry of the
                    // chosen chordTable row before findNextEvent runs.
                    this.chordRootNote = this.chordTable[this.chordRootIndex][this.chordTable[this.chordRootIndex].length - 1];
                    findNextEvent();
                }
                // Tapping the key that is already held clears heldNote back to -1.
                if (this.heldNote != this.touchPoints[pid].judge) {
                    this.heldNote = this.touchPoints[pid].judge;
                } else {
                    this.heldNote = -1;
                }
                // This is the same exit-edit sequence that touchMetronome runs when it starts the
                // metronome.
                if (this.editing) {
                    this.editing = false;
                    setMode(FIRST_ROW);
                    updatePlayback();
                    clearKeyStates();
                }
            } else {
                // Three notes are sounded per chord. Each is the key's semitone plus an interval
                // picked by the key's position within the 7 white keys.
                for (int i = 0; i < 3; i++) {
                    int note = this.touchPoints[pid].judge + this.chordIntervals[whiteKeyIndex % 7][this.chordIndex[whiteKeyIndex % 7]][i];
                    // wrap the chord note into the playable range
                    while (note < 0) {
                        // Whole octaves are added or removed until the note lies in 0..83. For
                        // example, -5 becomes 7 and 90 becomes 78.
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
     * This is the same cell layout as touchChordPanel but it only records the cell in chordIndex2.
     * Edit both together. Rows are the bands 400-458, 458-522, 522-586, 586-650 and 650-720. Cells
     * are 100 wide, the third row is shifted by 50, and 39, 40 and 41 are 150 wide and 36 is 500
     * wide.
     */
    boolean touchChordGrid(float tx, float ty) {
        if (!this.chordPanelOpen || ty < 400.0f || ty >= 720.0f) {
            return false;
        }
        if (ty < 458.0f) {
            if (tx >= 140.0f && tx < 240.0f) {
                this.chordIndex2 = FIRST_ROW;
                requestRender();
                return true;
            } else if (tx >= 240.0f && tx < 340.0f) {
                this.chordIndex2 = MODE_ALT;
                requestRender();
                return true;
            } else if (tx >= 340.0f && tx < 440.0f) {
                this.chordIndex2 = MODE_BASS;
                requestRender();
                return true;
            } else if (tx >= 440.0f && tx < 540.0f) {
                this.chordIndex2 = MODE_HALF;
                requestRender();
                return true;
            } else if (tx >= 540.0f && tx < 640.0f) {
                this.chordIndex2 = 4;
                requestRender();
                return true;
            } else if (tx >= 640.0f && tx < 740.0f) {
                this.chordIndex2 = 5;
                requestRender();
                return true;
            } else if (tx >= 740.0f && tx < 840.0f) {
                this.chordIndex2 = 6;
                requestRender();
                return true;
            } else if (tx >= 840.0f && tx < 940.0f) {
                this.chordIndex2 = 7;
                requestRender();
                return true;
            } else if (tx >= 940.0f && tx < 1040.0f) {
                this.chordIndex2 = 8;
                requestRender();
                return true;
            } else if (tx >= 1040.0f && tx < 1140.0f) {
                this.chordIndex2 = 9;
                requestRender();
                return true;
            }
        } else if (ty < 522.0f) {
            if (tx >= 140.0f && tx < 240.0f) {
                this.chordIndex2 = 10;
                requestRender();
                return true;
            } else if (tx >= 240.0f && tx < 340.0f) {
                this.chordIndex2 = 11;
                requestRender();
                return true;
            } else if (tx >= 340.0f && tx < 440.0f) {
                this.chordIndex2 = 12;
                requestRender();
                return true;
            } else if (tx >= 440.0f && tx < 540.0f) {
                this.chordIndex2 = 13;
                requestRender();
                return true;
            } else if (tx >= 540.0f && tx < 640.0f) {
                this.chordIndex2 = 14;
                requestRender();
                return true;
            } else if (tx >= 640.0f && tx < 740.0f) {
                this.chordIndex2 = 15;
                requestRender();
                return true;
            } else if (tx >= 740.0f && tx < 840.0f) {
                this.chordIndex2 = 16;
                requestRender();
                return true;
            } else if (tx >= 840.0f && tx < 940.0f) {
                this.chordIndex2 = 17;
                requestRender();
                return true;
            } else if (tx >= 940.0f && tx < 1040.0f) {
                this.chordIndex2 = 18;
                requestRender();
                return true;
            } else if (tx >= 1040.0f && tx < 1140.0f) {
                this.chordIndex2 = 19;
                requestRender();
                return true;
            }
        } else if (ty < 586.0f) {
            if (tx >= 190.0f && tx < 290.0f) {
                this.chordIndex2 = 20;
                requestRender();
                return true;
            } else if (tx >= 290.0f && tx < 390.0f) {
                this.chordIndex2 = 21;
                requestRender();
                return true;
            } else if (tx >= 390.0f && tx < 490.0f) {
                this.chordIndex2 = 22;
                requestRender();
                return true;
            } else if (tx >= 490.0f && tx < 590.0f) {
                this.chordIndex2 = 23;
                requestRender();
                return true;
            } else if (tx >= 590.0f && tx < 690.0f) {
                this.chordIndex2 = 24;
                requestRender();
                return true;
            } else if (tx >= 690.0f && tx < 790.0f) {
                this.chordIndex2 = 25;
                requestRender();
                return true;
            } else if (tx >= 790.0f && tx < 890.0f) {
                this.chordIndex2 = 26;
                requestRender();
                return true;
            } else if (tx >= 890.0f && tx < 990.0f) {
                this.chordIndex2 = 27;
                requestRender();
                return true;
            } else if (tx >= 990.0f && tx < 1090.0f) {
                this.chordIndex2 = 28;
                requestRender();
                return true;
            }
        } else if (ty < 650.0f) {
            if (tx >= 140.0f && tx < 290.0f) {
                this.chordIndex2 = 39;
                requestRender();
                return true;
            } else if (tx >= 290.0f && tx < 390.0f) {
                this.chordIndex2 = 29;
                requestRender();
                return true;
            } else if (tx >= 390.0f && tx < 490.0f) {
                this.chordIndex2 = 30;
                requestRender();
                return true;
            } else if (tx >= 490.0f && tx < 590.0f) {
                this.chordIndex2 = 31;
                requestRender();
                return true;
            } else if (tx >= 590.0f && tx < 690.0f) {
                this.chordIndex2 = 32;
                requestRender();
                return true;
            } else if (tx >= 690.0f && tx < 790.0f) {
                this.chordIndex2 = 33;
                requestRender();
                return true;
            } else if (tx >= 790.0f && tx < 890.0f) {
                this.chordIndex2 = 34;
                requestRender();
                return true;
            } else if (tx >= 890.0f && tx < 990.0f) {
                this.chordIndex2 = 35;
                requestRender();
                return true;
            } else if (tx >= 990.0f && tx < 1140.0f) {
                this.chordIndex2 = 40;
                requestRender();
                return true;
            }
        } else if (tx >= 290.0f && tx < 390.0f) {
            this.chordIndex2 = 37;
            requestRender();
            return true;
        } else if (tx >= 390.0f && tx < 890.0f) {
            this.chordIndex2 = 36;
            requestRender();
            return true;
        } else if (tx >= 890.0f && tx < 990.0f) {
            this.chordIndex2 = 38;
            requestRender();
            return true;
        } else if (tx >= 990.0f && tx < 1140.0f) {
            this.chordIndex2 = 41;
            requestRender();
            return true;
        }
        // A touch inside the open panel that hits no cell is still consumed.
        return true;
    }

    /**
     * hitAlpha is tested against an 85 band from buttonY, and hitScale against 51..1026.
     */
    boolean isMelodyButtonHit(float buttonY, int pid) {
        QLog.log(logTag, "PressedMovedChordsMelodyButton");
        return this.touchPoints[pid].hitAlpha >= buttonY && this.touchPoints[pid].hitAlpha < buttonY + 85.0f && this.touchPoints[pid].hitScale >= 51.0f && this.touchPoints[pid].hitScale < 1026.0f;
    }

    boolean moveKey(float keyTop, float keyHeight, float tx, float ty, int scrollOffset, int pid) {
        QLog.log(logTag, "PressedMovedKey");
        if (this.phase == MODE_BASS) {
            if (ty < 400.0f || ty >= 720.0f || tx < 112.0f || tx >= 1168.0f) {
                return false;
            }
            // The area from x 112 to 1168 is 1056 wide, which gives four columns of 264. For
            // example, tx 400 gives (400 - 112) / 264 = 1.
            int colIdx = (int) ((tx - 112.0f) / 264.0f);
            if (colIdx < 0 || colIdx >= 4) {
                return false;
            }
            // The song is read as pairs: noteAt(i, 2k) is the note and noteAt(i, 2k+1) is compared
            // only for equality, so runs of pairs sharing that value are stepped through together.
            // MODE_BASS serves here only as the number 2. The scan starts after noteIndex2, which
            // this method never advances. It stops at the first note in 0..92 whose pair index k
            // mod 4 equals the column.
            int maybeSelIdx = this.selectedIndex;
            int k = this.noteIndex2;
            while (k < (songNoteCount(maybeSelIdx) / MODE_BASS) - 1) {
                int tmpBGCNoteValue = noteAt(maybeSelIdx, ((k + 1) * MODE_BASS) + 1);
                do {
                    k++;
                    int tmpNoteValue = noteAt(maybeSelIdx, k * MODE_BASS);
                    if (tmpNoteValue >= 0 && tmpNoteValue <= 92 && k % 4 == colIdx) {
                        this.touchPoints[pid].endTick = tmpNoteValue;
                        // When triggerKey returns false, playNote sounds the note directly
                        // instead.
                        if (!triggerKey(this.touchPoints[pid].endTick)) {
                            playNote(this.touchPoints[pid].endTick);
                        }
                        requestRender();
                        return true;
                    }
                } while (k < (songNoteCount(maybeSelIdx) / MODE_BASS) - 1 && tmpBGCNoteValue == noteAt(maybeSelIdx, ((k + 1) * MODE_BASS) + 1));
            }
        } else if (ty >= keyTop && ty < keyTop + keyHeight) {
            float whiteWidth = 1280.0f / ((float) this.columnDivisor);
            if (ty < ((458.0f * keyHeight) / 720.0f) + keyTop) {
                // The black key band is the top 458/720 of the key height. Adding half a white
                // width before dividing centres black key n on the border between white keys n and
                // n+1. With 14 columns (width about 91.4), tx 95 gives 1, then 0 after the
                // decrement.
                int blackKeyIndex = ((int) ((tx + (whiteWidth / 2.0f)) / whiteWidth)) + scrollOffset;
                blackKeyIndex--;
                // A -1 entry in sharpSemitones means no black key at that border, so the touch
                // falls through to the white key test below.
                if (blackKeyIndex >= 0 && blackKeyIndex < SongCatalog.sharpSemitones.length && SongCatalog.sharpSemitones[blackKeyIndex] != -1) {
                    if (this.touchPoints[pid].endTick != SongCatalog.sharpSemitones[blackKeyIndex]) {
                        // The old note is stopped before endTick changes, because endTick is the
                        // only record of which note this pointer is holding.
                        stopPlayAudio(this.touchPoints[pid].endTick, this.currentVoice, this.audioChannel);
                        this.touchPoints[pid].endTick = SongCatalog.sharpSemitones[blackKeyIndex];
                        if (!triggerKey(this.touchPoints[pid].endTick)) {
                            playNote(this.touchPoints[pid].endTick);
                        }
                        requestRender();
                        return true;
                    }
                    // Sliding within the black key already sounding returns false here without
                    // trying the white key under it.
                    return false;
                }
            }
            int whiteKeyIndex = ((int) (tx / whiteWidth)) + scrollOffset;
            if (whiteKeyIndex >= 0 && whiteKeyIndex < SongCatalog.whiteKeySemitones.length && this.touchPoints[pid].endTick != SongCatalog.whiteKeySemitones[whiteKeyIndex]) {
                stopPlayAudio(this.touchPoints[pid].endTick, this.currentVoice, this.audioChannel);
                this.touchPoints[pid].endTick = SongCatalog.whiteKeySemitones[whiteKeyIndex];
                if (!triggerKey(this.touchPoints[pid].endTick)) {
                    playNote(this.touchPoints[pid].endTick);
                }
                requestRender();
                return true;
            }
        }
        return false;
    }

    boolean moveKeyReverse(float keyTop, float keyHeight, float tx, float ty, int scrollOffset, int pid) {
        QLog.log(logTag, "PressedMovedKeyReverse");
        // The keyboard is drawn mirrored, so x is flipped and the black key band is measured up
        // from the bottom edge of the keys.
        tx = 1280.0f - tx;
        if (ty >= keyTop && ty < keyTop + keyHeight) {
            float whiteWidth = 1280.0f / ((float) this.columnDivisor);
            if (ty >= (keyTop + keyHeight) - ((458.0f * keyHeight) / 720.0f)) {
                int blackKeyIndex = ((int) ((tx + (whiteWidth / 2.0f)) / whiteWidth)) + scrollOffset;
                blackKeyIndex--;
                if (blackKeyIndex >= 0 && blackKeyIndex < SongCatalog.sharpSemitones.length && SongCatalog.sharpSemitones[blackKeyIndex] != -1) {
                    if (this.touchPoints[pid].endTick != SongCatalog.sharpSemitones[blackKeyIndex]) {
                        stopPlayAudio(this.touchPoints[pid].endTick, this.currentVoice, this.audioChannel);
                        this.touchPoints[pid].endTick = SongCatalog.sharpSemitones[blackKeyIndex];
                        if (!triggerKey(this.touchPoints[pid].endTick)) {
                            playNote(this.touchPoints[pid].endTick);
                        }
                        requestRender();
                        return true;
                    }
                    return false;
                }
            }
            int whiteKeyIndex = ((int) (tx / whiteWidth)) + scrollOffset;
            if (whiteKeyIndex >= 0 && whiteKeyIndex < SongCatalog.whiteKeySemitones.length && this.touchPoints[pid].endTick != SongCatalog.whiteKeySemitones[whiteKeyIndex]) {
                stopPlayAudio(this.touchPoints[pid].endTick, this.currentVoice, this.audioChannel);
                this.touchPoints[pid].endTick = SongCatalog.whiteKeySemitones[whiteKeyIndex];
                if (!triggerKey(this.touchPoints[pid].endTick)) {
                    playNote(this.touchPoints[pid].endTick);
                }
                requestRender();
                return true;
            }
        }
        return false;
    }

    boolean isMetronomeHit(float buttonX, int pid) {
        QLog.log(logTag, "PressedMovedMetronome");
        return this.touchPoints[pid].hitAlpha >= buttonX && this.touchPoints[pid].hitAlpha < buttonX + 85.0f && this.touchPoints[pid].hitScale >= 0.0f && this.touchPoints[pid].hitScale < 75.0f;
    }

    boolean moveScroll(boolean isVertical, float trackY, float tx, int pid) {
        QLog.log(logTag, "PressedMovedScroll");
        // The whole track from 91 to 1189 consumes the touch, but only 248..1032 moves the value.
        // This keeps taps on the ends from reaching controls underneath.
        if (this.touchPoints[pid].hitAlpha < trackY || this.touchPoints[pid].hitAlpha >= trackY + 75.0f || this.touchPoints[pid].hitScale < 91.0f || this.touchPoints[pid].hitScale >= 1189.0f) {
            return false;
        }
        if (this.touchPoints[pid].hitScale >= 248.0f && this.touchPoints[pid].hitScale < 1032.0f) {
            int newRow = rowFromY(tx);
            // isVertical chooses whether cellWidth or cellHeight is set, and the view re-renders
            // only when the value changes.
            if (isVertical) {
                if (this.cellWidth != newRow) {
                    this.cellWidth = newRow;
                    requestRender();
                }
            } else if (this.cellHeight != newRow) {
                this.cellHeight = newRow;
                requestRender();
            }
        }
        return true;
    }

    boolean moveScrollReverse(float trackY, float tx, int pid) {
        QLog.log(logTag, "PressedMovedScrollReverse");
        if (this.touchPoints[pid].hitAlpha < trackY || this.touchPoints[pid].hitAlpha >= trackY + 75.0f || this.touchPoints[pid].hitScale < 91.0f || this.touchPoints[pid].hitScale >= 1189.0f) {
            return false;
        }
        if (this.touchPoints[pid].hitScale >= 248.0f && this.touchPoints[pid].hitScale < 1032.0f) {
            // The x value is mirrored to match the reversed layout. This variant always sets
            // cellHeight.
            int newRow = rowFromY(1280.0f - tx);
            if (this.cellHeight != newRow) {
                this.cellHeight = newRow;
                requestRender();
            }
        }
        return true;
    }

    boolean isShowHideControlHit(float buttonX, int pid) {
        QLog.log(logTag, "PressedMovedShowHideControl");
        return this.touchPoints[pid].hitAlpha >= buttonX && this.touchPoints[pid].hitAlpha < buttonX + 85.0f && this.touchPoints[pid].hitScale >= 1205.0f && this.touchPoints[pid].hitScale < 1280.0f;
    }

    boolean isStopRecordingHit(float buttonX, int pid) {
        QLog.log(logTag, "PressedMovedStopRecordingButton");
        // This is only hit while recording. The band starts 10 below buttonX but ends at the same
        // 85 as the other buttons.
        return this.recording && this.touchPoints[pid].hitAlpha >= 10.0f + buttonX && this.touchPoints[pid].hitAlpha < buttonX + 85.0f && this.touchPoints[pid].hitScale >= 1150.0f && this.touchPoints[pid].hitScale < 1280.0f;
    }

    boolean moveTop(float buttonX, float ty, int pid) {
        QLog.log(logTag, "PressedMovedTop");
        // Any touch in this 75 wide band is consumed, even when no seek happens.
        if (this.touchPoints[pid].hitAlpha < buttonX || this.touchPoints[pid].hitAlpha >= 75.0f + buttonX) {
            return false;
        }
        int songIndex = this.selectedIndex;
        if (this.editing && this.touchPoints[pid].hitScale >= 518.0f && this.touchPoints[pid].hitScale < 1000.0f) {
            // The last entry of the song is used as the full length, and a length of 0 skips the
            // seek.
            int lastNote = noteAt(songIndex, songNoteCount(songIndex) - 1);
            if (lastNote != 0) {
                // The span from 518 is mapped over 548 onto 0..lastNote and clamped. For example,
                // with lastNote 1096, ty 792 gives 274 * 1096 / 548 = 548.
                int songOffset = ((int) (ty - 518.0f)) * lastNote / 548;
                if (songOffset < 0) {
                    songOffset = 0;
                }
                if (songOffset > lastNote) {
                    songOffset = lastNote;
                }
                this.playOffset = songOffset;
                findPlayheadIndex();
                // Outside phase 0, a seek also resets isLocked, dirtyFlag and the key states.
                if (this.phase != 0) {
                    this.isLocked = false;
                    this.dirtyFlag = false;
                    clearKeyStates();
                }
            }
        }
        return true;
    }

    /**
     * This is a ring of 32 flashes used only outside editing with difficulty 1. When head reaches
     * tail the oldest entry is dropped, so at most 31 are kept. MODE_ALT serves here only as the
     * step 1.
     */
    void recordNote(int key) {
        if (!this.editing && this.difficulty == MODE_ALT) {
            this.flashRing[this.flashHead].key = key;
            this.flashRing[this.flashHead].offset = 360.0f;
            this.flashHead = (this.flashHead + MODE_ALT) % 32;
            if (this.flashHead == this.flashTail) {
                this.flashTail = (this.flashTail + MODE_ALT) % 32;
            }
        }
    }

    /**
     * This is a ring of 32 events with the same drop-oldest rule as recordNote, used only outside
     * editing with difficulty 2.
     */
    void recordKeyEvent(int key) {
        if (!this.editing && this.difficulty == MODE_BASS) {
            int prevSlot;
            // prevSlot is the most recently written slot, wrapping from 0 to 31, or -1 when the
            // ring is empty.
            if (this.noteEventTail != this.noteEventHead) {
                if (this.noteEventTail > 0) {
                    prevSlot = this.noteEventTail - 1;
                } else {
                    prevSlot = 31;
                }
            } else {
                prevSlot = -1;
            }
            this.noteEvents[this.noteEventTail].index = key;
            // A new event starts at 1130 unless the previous one is still at or beyond 1120. In
            // that case it takes the previous event's position and active flag, so the two stack.
            if (prevSlot == -1 || this.noteEvents[prevSlot].position < 1120.0f) {
                if (key >= 48) {
                    this.noteEvents[this.noteEventTail].active = false;
                } else {
                    this.noteEvents[this.noteEventTail].active = true;
                }
                this.noteEvents[this.noteEventTail].position = 1130.0f;
            } else {
                this.noteEvents[this.noteEventTail].active = this.noteEvents[prevSlot].active;
                this.noteEvents[this.noteEventTail].position = this.noteEvents[prevSlot].position;
            }
            // key must be a valid index into keyLabels.
            this.noteEvents[this.noteEventTail].label = keyLabels[key];
            this.noteEventTail = (this.noteEventTail + MODE_ALT) % 32;
            if (this.noteEventTail == this.noteEventHead) {
                this.noteEventHead = (this.noteEventHead + MODE_ALT) % 32;
            }
        }
    }

    /**
     * Rows are 75 high starting at 51. Row 0 clears the chord root, and row r selects root r - 1.
     * For example, y 200 gives (200 - 51) / 75 = 1, which is root 0.
     */
    boolean selectChord(float buttonX, float trackY, float tx) {
        if (tx < buttonX || tx >= buttonX + 85.0f || trackY < 51.0f || trackY >= 1026.0f) {
            return false;
        }
        int row = ((int) trackY) - 51;
        if (row >= 0) {
            row /= 75;
        } else {
            row = FIRST_ROW;
        }
        if (row > 12) {
            row = 12;
        }
        this.chordRootIndex = row - 1;
        if (this.chordRootIndex == -1) {
            this.heldNote = -1;
        } else {
            findNextEvent();
        }
        requestRender();
        return true;
    }

    /**
     * A touch inside the panel is always consumed. A touch outside it closes the panel. That touch
     * is consumed only in the top strip above 68 or the side margins, and is otherwise passed on.
     */
    boolean touchChordPanel(float tx, float ty) {
        if (!this.chordPanelOpen) {
            return false;
        }
        if (ty >= 400.0f && ty < 720.0f) {
            if (ty < 458.0f) {
                if (tx >= 140.0f && tx < 240.0f) {
                    handleKey(FIRST_ROW);
                    return true;
                } else if (tx >= 240.0f && tx < 340.0f) {
                    handleKey(MODE_ALT);
                    return true;
                } else if (tx >= 340.0f && tx < 440.0f) {
                    handleKey(MODE_BASS);
                    return true;
                } else if (tx >= 440.0f && tx < 540.0f) {
                    handleKey(MODE_HALF);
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
                // The wide cell acts only when chordName is non-empty, but the touch is consumed
                // either way.
                if (this.chordName.length() > 0) {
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
            // This renders and consumes a touch in the panel gaps.
            requestRender();
            return true;
        }
        this.chordPanelOpen = false;
        onScreenChanged();
        if (ty < 68.0f || tx < 64.0f || tx >= 1216.0f) {
            return true;
        }
        return false;
    }

    /**
     * This toggles autoMode between 0 and 1. Turning it on resets beatCounter, sets flipFlag,
     * sounds note 93 and leaves editing.
     */
    boolean touchMetronome(float buttonX, float trackY, float tx) {
        if (tx < buttonX || tx >= buttonX + 85.0f || trackY < 0.0f || trackY >= 75.0f) {
            return false;
        }
        if (this.autoMode == MODE_ALT) {
            this.autoMode = FIRST_ROW;
        } else {
            this.flipFlag = true;
            this.beatCounter = FIRST_ROW;
            this.autoMode = MODE_ALT;
            playNote(93);
            this.editing = false;
            setMode(FIRST_ROW);
            updatePlayback();
            clearKeyStates();
        }
        requestRender();
        return true;
    }
}
