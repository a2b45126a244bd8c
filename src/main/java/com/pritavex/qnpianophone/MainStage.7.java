package com.pritavex.qnpianophone;
import android.opengl.GLSurfaceView;
import android.os.CountDownTimer;
import com.drasatia.piano.SongCatalog;

public class MainStage extends GLSurfaceView {
    static final int DEGREE_TONIC = 0;
    static final int DEGREE_FOURTH = 3;
    static final int DEGREE_SIXTH = 5;
    static final int DEGREE_SEVENTH = 6;
    static final int[] NOTE_TABLE;
    static final int[] KEY_TABLE;
    static final int[] OFFSET_TABLE;
    static final int[] LENGTH_TABLE;
    int touchOffsetY;
    float touchScaleY;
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
    float touchScaleX;
    float padOriginX;
    CountDownTimer timer = null;
    int audioChannel = 0;
    boolean isRecording = false;
    int keyBoardKeyWidth = 17;
    int keyBoardWhiteKeyWidth = 31;
    int canUpdateFinderKey = 0;
    int modelInput = 0;
    int keyBoardDraw = 1;
    int keyBoardWhiteKeyCount = 14;
    int trackInstrument = 0;
    int suanfa = 0;
    /**
     * One slot per active pointer, at most 10 at a time; noteTime -9999 marks a free slot.
     */
    NoteSlot[] touchSlots = new NoteSlot[10];
    int gameState = 0;
    boolean isLeftHand = true;
    /**
     * -1 means none; every release resets it to -1.
     */
    int heldIndex = -1;
    /**
     * Holds up to 500 recorded notes with a delay between each pair and the 1024 end marker, 1000
     * ints in all; see playNote.
     */
    int[] recordBuffer = new int[1000];
    int recordCount = 0;
    long lastRecordTime = -1L;
    /**
     * One chord variant per degree 0 to 6; chordIndex[degree] selects the row of
     * chordIntervals[degree] used for that degree.
     */
    int[] chordIndex = {0, 1, 1, 0, 0, 1, 2};
    int chordIndex2;

    /**
     * Per-touch state, kept from onTouchDown to onTouchUp. Every field is overwritten when the
     * slot is reused.
     */
    class NoteSlot {
        int noteTime;// touch pointer id, -9999 while the slot is free
        int judge;// root note of the chord started by this touch, -1 none
        int combo;
        int channel;
        float hitScale;// x where the touch went down
        float hitAlpha;// y where the touch went down
        int endTick;// currently sounding note, -1 none
    }

    /**
     * actionMask is compared with noteTime, so here it carries the pointer id. Moves of a pointer
     * with no slot are ignored, and any move of a known pointer clears its combo.
     */
    void onTouchMove(int actionMask, float x, float y) {
        int touchIndex = -1;
        int i = 0;
        while (true) {
            if (i >= 10) {
                break;
            } else if (this.touchSlots[i].noteTime == actionMask) {
                touchIndex = i;
                this.touchSlots[i].combo = 0;
                break;
            } else {
                i++;
            }
        }
        if (touchIndex != -1 && this.gameState == 0) {
            // In this mode and in modelInput 8, a move only reaches the controls. Sliding never
            // retriggers a key or a pad.
            if (this.suanfa == 2) {
                if (isLeftHand) {
                    if (!moveTop(0.0f, x, touchIndex) && !isShowHideControlHit(75.0f, touchIndex)) {
                        isStopRecordingHit(150.0f, touchIndex);
                    }
                } else if (!isShowHideControlHit(0.0f, touchIndex)) {
                    isStopRecordingHit(75.0f, touchIndex);
                }
            } else if (this.modelInput == 8) {
                if (isLeftHand) {
                    if (!moveTop(0.0f, x, touchIndex) && !isMetronomeHit(75.0f, touchIndex) && !isShowHideControlHit(75.0f, touchIndex)) {
                        isStopRecordingHit(150.0f, touchIndex);
                    }
                } else if (!isShowHideControlHit(0.0f, touchIndex)) {
                    isStopRecordingHit(75.0f, touchIndex);
                }
            } else {
                // Controls are tried in a fixed order, and the first hit ends the event, so the
                // order decides which control wins where areas overlap. In left-hand mode moveTop
                // takes offset 0, and each later control moves up by 75.
                int i2 = this.keyBoardDraw;
                if (i2 != 0) {
                    if (i2 == 1 || i2 == 2) {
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
                            if (this.canUpdateFinderKey == 1 && isMelodyButtonHit(435.0f, touchIndex)) {
                                return;
                            }
                            if (isShowHideControlHit(75.0f, touchIndex)) {
                                return;
                            }
                            if (isStopRecordingHit(150.0f, touchIndex)) {
                                return;
                            }
                        } else if (this.canUpdateFinderKey == 1 && isMelodyButtonHit(360.0f, touchIndex)) {
                            return;
                        } else {
                            if (isShowHideControlHit(0.0f, touchIndex)) {
                                return;
                            }
                            if (isStopRecordingHit(75.0f, touchIndex)) {
                                return;
                            }
                        }
                        // A slide changes the key only after the finger has moved 640 /
                        // keyBoardWhiteKeyCount horizontally from where it went down, about 45.7
                        // with the initial count of 14. While canUpdateFinderKey is 1 this band
                        // never slides.
                        if (this.canUpdateFinderKey != 1 && Math.abs(this.touchSlots[touchIndex].hitScale - x) >= 640.0f / this.keyBoardWhiteKeyCount) {
                            moveKey(360.0f, 360.0f, x, y, this.keyBoardKeyWidth, touchIndex);
                            return;
                        }
                        return;
                    } else if (i2 != 3) {
                        if (i2 == 4) {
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
                                if (this.canUpdateFinderKey == 1 && isMelodyButtonHit(510.0f, touchIndex)) {
                                    return;
                                }
                                if (moveLevel(285.0f, x, touchIndex)) {
                                    return;
                                }
                                if (isShowHideControlHit(435.0f, touchIndex)) {
                                    return;
                                }
                                if (isStopRecordingHit(510.0f, touchIndex)) {
                                    return;
                                }
                            } else {
                                if (this.canUpdateFinderKey == 1 && isMelodyButtonHit(360.0f, touchIndex)) {
                                    return;
                                }
                                if (isShowHideControlHit(360.0f, touchIndex)) {
                                    return;
                                }
                                if (isStopRecordingHit(435.0f, touchIndex)) {
                                    return;
                                }
                            }
                            // In layout 4 the white-key band is tried with moveKeyReverse first,
                            // even when canUpdateFinderKey is 1. The 360 band slides only when it
                            // is not 1.
                            if (Math.abs(this.touchSlots[touchIndex].hitScale - x) >= 640.0f / this.keyBoardWhiteKeyCount && moveKeyReverse(0.0f, 360.0f, x, y, this.keyBoardWhiteKeyWidth, touchIndex)) {
                                return;
                            }
                            if (this.canUpdateFinderKey != 1 && Math.abs(this.touchSlots[touchIndex].hitScale - x) >= 640.0f / this.keyBoardWhiteKeyCount) {
                                moveKey(360.0f, 360.0f, x, y, this.keyBoardKeyWidth, touchIndex);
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
                        if (this.canUpdateFinderKey == 1 && isMelodyButtonHit(435.0f, touchIndex)) {
                            return;
                        }
                        if (isShowHideControlHit(75.0f, touchIndex)) {
                            return;
                        }
                        if (isStopRecordingHit(150.0f, touchIndex)) {
                            return;
                        }
                    } else {
                        if (this.canUpdateFinderKey == 1 && isMelodyButtonHit(360.0f, touchIndex)) {
                            return;
                        }
                        if (isShowHideControlHit(0.0f, touchIndex)) {
                            return;
                        }
                        if (isStopRecordingHit(75.0f, touchIndex)) {
                            return;
                        }
                    }
                    // Layout 3 works the same way with moveKey: the white-key band slides
                    // regardless of canUpdateFinderKey, and the second band only when it is not 1.
                    if (Math.abs(this.touchSlots[touchIndex].hitScale - x) >= 640.0f / this.keyBoardWhiteKeyCount && moveKey(0.0f, 360.0f, x, y, this.keyBoardWhiteKeyWidth, touchIndex)) {
                        return;
                    }
                    if (this.canUpdateFinderKey == 1 || Math.abs(this.touchSlots[touchIndex].hitScale - x) < 640.0f / this.keyBoardWhiteKeyCount) {
                        return;
                    }
                    moveKey(360.0f, 360.0f, x, y, this.keyBoardKeyWidth, touchIndex);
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
                    if (this.canUpdateFinderKey == 1 && isMelodyButtonHit(150.0f, touchIndex)) {
                        return;
                    }
                    if (isShowHideControlHit(75.0f, touchIndex)) {
                        return;
                    }
                    if (isStopRecordingHit(150.0f, touchIndex)) {
                        return;
                    }
                } else {
                    if (this.canUpdateFinderKey == 1 && isMelodyButtonHit(0.0f, touchIndex)) {
                        return;
                    }
                    if (isShowHideControlHit(0.0f, touchIndex)) {
                        return;
                    }
                    if (isStopRecordingHit(75.0f, touchIndex)) {
                        return;
                    }
                }
                if (this.canUpdateFinderKey != 1 && Math.abs(this.touchSlots[touchIndex].hitScale - x) >= 640.0f / this.keyBoardWhiteKeyCount) {
                    // Layout 0 passes 0 and 720, where the split layouts pass 0 or 360 together
                    // with 360.
                    moveKey(0.0f, 720.0f, x, y, this.keyBoardKeyWidth, touchIndex);
                }
            }
        }
    }

    /**
     * Claims a slot for the new pointer and then routes the touch to the first control or key band
     * that takes it.
     */
    void onTouchDown(int actionMask, float x, float y) {
        int i = 0;
        int touchIndex = -1;
        while (true) {
            // With all 10 slots busy, touchIndex stays -1. The touch is then ignored on down, on
            // move and on up alike.
            if (i >= 10) {
                break;
            } else if (this.touchSlots[i].noteTime == -9999) {
                this.touchSlots[i].noteTime = actionMask;
                this.touchSlots[i].hitScale = x;
                this.touchSlots[i].hitAlpha = y;
                // Every field is reset because slots are reused. endTick -1 here guarantees the
                // first pad hit of a new touch differs from the slot's note and plays.
                this.touchSlots[i].judge = -1;
                this.touchSlots[i].endTick = -1;
                this.touchSlots[i].channel = 0;
                this.touchSlots[i].combo = 0;
                touchIndex = i;
                break;
            } else {
                i++;
            }
        }
        if (touchIndex != -1 && !findKeyAt(x, y) && this.gameState == 0) {
            if (this.suanfa == 2) {
                if (isLeftHand) {
                    if (moveTop(0.0f, x, touchIndex)) {
                        return;
                    }
                    if (isShowHideControlHit(75.0f, touchIndex)) {
                        return;
                    }
                    if (isStopRecordingHit(150.0f, touchIndex)) {
                        return;
                    }
                } else if (isShowHideControlHit(0.0f, touchIndex)) {
                    return;
                } else {
                    if (isStopRecordingHit(75.0f, touchIndex)) {
                        return;
                    }
                }
                // In this mode a down always hits the keyboard with moveKey, even when
                // canUpdateFinderKey is 1, and moves never do.
                moveKey(360.0f, 360.0f, x, y, this.keyBoardKeyWidth, touchIndex);
                return;
            } else if (this.modelInput == 8) {
                if (isLeftHand) {
                    if (moveTop(0.0f, x, touchIndex)) {
                        return;
                    }
                    if (isMetronomeHit(75.0f, touchIndex)) {
                        return;
                    }
                    if (isShowHideControlHit(75.0f, touchIndex)) {
                        return;
                    }
                    if (isStopRecordingHit(150.0f, touchIndex)) {
                        return;
                    }
                } else {
                    if (isShowHideControlHit(0.0f, touchIndex)) {
                        return;
                    }
                    if (isStopRecordingHit(75.0f, touchIndex)) {
                        return;
                    }
                }
                // Pads are hit only here, on touch down. The result is not used.
                touchPercussionPad(x, y, touchIndex);
            } else {
                int i2 = this.keyBoardDraw;
                if (i2 == 0) {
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
                        if (this.canUpdateFinderKey == 1 && isMelodyButtonHit(150.0f, touchIndex)) {
                            return;
                        }
                        if (isShowHideControlHit(75.0f, touchIndex)) {
                            return;
                        }
                        if (isStopRecordingHit(150.0f, touchIndex)) {
                            return;
                        }
                    } else {
                        if (this.canUpdateFinderKey == 1 && isMelodyButtonHit(0.0f, touchIndex)) {
                            return;
                        }
                        if (isShowHideControlHit(0.0f, touchIndex)) {
                            return;
                        }
                        if (isStopRecordingHit(75.0f, touchIndex)) {
                            return;
                        }
                    }
                    // With canUpdateFinderKey 1 a down goes through touchKeyChords instead of
                    // moveKey, while moves in the same band are ignored.
                    if (this.canUpdateFinderKey == 1) {
                        touchKeyChords(0.0f, 720.0f, x, y, this.keyBoardKeyWidth, touchIndex);
                    } else {
                        moveKey(0.0f, 720.0f, x, y, this.keyBoardKeyWidth, touchIndex);
                    }
                } else if (i2 == 1 || i2 == 2) {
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
                        if (this.canUpdateFinderKey == 1 && isMelodyButtonHit(435.0f, touchIndex)) {
                            return;
                        }
                        if (isShowHideControlHit(75.0f, touchIndex)) {
                            return;
                        }
                        if (isStopRecordingHit(150.0f, touchIndex)) {
                            return;
                        }
                    } else {
                        if (this.canUpdateFinderKey == 1 && isMelodyButtonHit(360.0f, touchIndex)) {
                            return;
                        }
                        if (isShowHideControlHit(0.0f, touchIndex)) {
                            return;
                        }
                        if (isStopRecordingHit(75.0f, touchIndex)) {
                            return;
                        }
                    }
                    if (this.canUpdateFinderKey == 1) {
                        touchKeyChords(360.0f, 360.0f, x, y, this.keyBoardKeyWidth, touchIndex);
                    } else {
                        moveKey(360.0f, 360.0f, x, y, this.keyBoardKeyWidth, touchIndex);
                    }
                } else if (i2 != 3) {
                    if (i2 == 4) {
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
                            if (this.canUpdateFinderKey == 1 && isMelodyButtonHit(510.0f, touchIndex)) {
                                return;
                            }
                            if (moveLevel(285.0f, x, touchIndex)) {
                                return;
                            }
                            if (isShowHideControlHit(435.0f, touchIndex)) {
                                return;
                            }
                            if (isStopRecordingHit(510.0f, touchIndex)) {
                                return;
                            }
                        } else {
                            if (this.canUpdateFinderKey == 1 && isMelodyButtonHit(360.0f, touchIndex)) {
                                return;
                            }
                            if (isShowHideControlHit(360.0f, touchIndex)) {
                                return;
                            }
                            if (isStopRecordingHit(435.0f, touchIndex)) {
                                return;
                            }
                        }
                        // The white-key band tested with moveKeyReverse gets first chance. Only a
                        // miss there lets the touch reach the 360 band.
                        if (!moveKeyReverse(0.0f, 360.0f, x, y, this.keyBoardWhiteKeyWidth, touchIndex)) {
                            if (this.canUpdateFinderKey == 1) {
                                touchKeyChords(360.0f, 360.0f, x, y, this.keyBoardKeyWidth, touchIndex);
                            } else {
                                moveKey(360.0f, 360.0f, x, y, this.keyBoardKeyWidth, touchIndex);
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
                        if (this.canUpdateFinderKey == 1 && isMelodyButtonHit(435.0f, touchIndex)) {
                            return;
                        }
                        if (isShowHideControlHit(75.0f, touchIndex)) {
                            return;
                        }
                        if (isStopRecordingHit(150.0f, touchIndex)) {
                            return;
                        }
                    } else {
                        if (this.canUpdateFinderKey == 1 && isMelodyButtonHit(360.0f, touchIndex)) {
                            return;
                        }
                        if (isShowHideControlHit(0.0f, touchIndex)) {
                            return;
                        }
                        if (isStopRecordingHit(75.0f, touchIndex)) {
                            return;
                        }
                    }
                    // Layout 3 uses the same fallback, with moveKey on the white-key band.
                    if (!moveKey(0.0f, 360.0f, x, y, this.keyBoardWhiteKeyWidth, touchIndex)) {
                        if (this.canUpdateFinderKey == 1) {
                            touchKeyChords(360.0f, 360.0f, x, y, this.keyBoardKeyWidth, touchIndex);
                        } else {
                            moveKey(360.0f, 360.0f, x, y, this.keyBoardKeyWidth, touchIndex);
                        }
                    }
                }
            }
        }
    }

    /**
     * Releases the slot of pointer actionMask and stops what it was sounding, then treats a short
     * tap as a button press. Unlike down and move, this does not check gameState.
     */
    void onTouchUp(int actionMask, float x, float y) {
        int i = 0;
        int touchIndex = -1;
        while (true) {
            if (i >= 10) {
                break;
            } else if (this.touchSlots[i].noteTime == actionMask) {
                // The slot is freed before the tap test below reads hitScale and hitAlpha. Freeing
                // clears only noteTime, so those two values are still the touch-down position.
                this.touchSlots[i].noteTime = -9999;
                if (this.touchSlots[i].endTick != -1) {
                    stopPlayAudio(this.touchSlots[i].endTick, this.trackInstrument, this.audioChannel);
                }
                // Chord notes are stopped only when this touch has a root and chordIndex2 is -1.
                // Otherwise they keep sounding after the finger lifts.
                if (this.touchSlots[i].judge != -1 && this.chordIndex2 == -1) {
                    // % 7 reduces the looked-up index to a degree from 0 to 6, the index used by
                    // chordIndex and chordIntervals.
                    int whiteIndex = SongCatalog.whiteKeyIndexBySemitone[this.touchSlots[i].judge] % 7;
                    for (int slot = 0; slot < 3; slot++) {
                        // chordIntervals is indexed by degree, then by the variant chordIndex
                        // picks for that degree, then by slot 0 to 2. Each interval is added to
                        // the root, so three notes built from judge are stopped here.
                        int keyIdx = this.touchSlots[i].judge + chordIntervals[whiteIndex][this.chordIndex[whiteIndex]][slot];
                        // Results outside 0 to 83 are folded back by whole octaves. For example,
                        // root 80 plus 7 gives 87, which becomes 75, and root 2 minus 5 gives -3,
                        // which becomes 9.
                        while (keyIdx < 0) {
                            keyIdx += 12;
                        }
                        while (keyIdx > 83) {
                            keyIdx -= 12;
                        }
                        stopPlayAudio(keyIdx, this.trackInstrument, this.audioChannel);
                    }
                }
                touchIndex = i;
                break;
            } else {
                i++;
            }
        }
        // Cleared on every release, whichever finger lifted.
        this.heldIndex = -1;
        // a release only counts as a tap when the finger stayed within 20 px of where it went down
        if (touchIndex == -1 || Math.abs(x - this.touchSlots[touchIndex].hitScale) > 20.0f || Math.abs(y - this.touchSlots[touchIndex].hitAlpha) > 20.0f) {
            requestRender();
        } else if (!touchChordPanel(x, y) && !touchChordGrid(x, y)) {
            // Reached only for a tap that neither the chord panel nor the chord grid took; they
            // get first claim on every tap.
            if (this.suanfa == 2) {
                if (isLeftHand) {
                    if (handleRelease(0.0f, x, y)) {
                        return;
                    }
                    if (handleHintToggleTouch(75.0f, x, y)) {
                        return;
                    }
                    if (handleStopTouch(150.0f, x, y)) {
                        return;
                    }
                } else if (handleHintToggleTouch(0.0f, x, y)) {
                    return;
                } else {
                    if (handleStopTouch(75.0f, x, y)) {
                        return;
                    }
                }
                requestRender();
            } else if (this.modelInput == 8) {
                if (isLeftHand) {
                    if (handleRelease(0.0f, x, y)) {
                        return;
                    }
                    if (touchMetronome(75.0f, x, y)) {
                        return;
                    }
                    if (handleHintToggleTouch(75.0f, x, y)) {
                        return;
                    }
                    if (handleStopTouch(150.0f, x, y)) {
                        return;
                    }
                } else if (handleHintToggleTouch(0.0f, x, y)) {
                    return;
                } else {
                    if (handleStopTouch(75.0f, x, y)) {
                        return;
                    }
                }
                requestRender();
            } else {
                int i2 = this.keyBoardDraw;
                if (i2 == 0) {
                    if (isLeftHand) {
                        if (handleRelease(0.0f, x, y)) {
                            return;
                        }
                        if (touchMetronome(75.0f, x, y)) {
                            return;
                        }
                        if (handleVolumeTouch(true, 75.0f, x, y)) {
                            return;
                        }
                        if (this.canUpdateFinderKey == 1 && handleMelodyButtonTouch(150.0f, x, y)) {
                            return;
                        }
                        if (handleHintToggleTouch(75.0f, x, y)) {
                            return;
                        }
                        if (handleStopTouch(150.0f, x, y)) {
                            return;
                        }
                    } else {
                        if (this.canUpdateFinderKey == 1 && handleMelodyButtonTouch(0.0f, x, y)) {
                            return;
                        }
                        if (handleHintToggleTouch(0.0f, x, y)) {
                            return;
                        }
                        if (handleStopTouch(75.0f, x, y)) {
                            return;
                        }
                    }
                } else if (i2 == 1 || i2 == 2) {
                    if (isLeftHand) {
                        if (handleRelease(0.0f, x, y)) {
                            return;
                        }
                        if (touchMetronome(360.0f, x, y)) {
                            return;
                        }
                        if (handleVolumeTouch(true, 360.0f, x, y)) {
                            return;
                        }
                        if (this.canUpdateFinderKey == 1 && handleMelodyButtonTouch(435.0f, x, y)) {
                            return;
                        }
                        if (handleHintToggleTouch(75.0f, x, y)) {
                            return;
                        }
                        if (handleStopTouch(150.0f, x, y)) {
                            return;
                        }
                    } else {
                        if (this.canUpdateFinderKey == 1 && handleMelodyButtonTouch(360.0f, x, y)) {
                            return;
                        }
                        if (handleHintToggleTouch(0.0f, x, y)) {
                            return;
                        }
                        if (handleStopTouch(75.0f, x, y)) {
                            return;
                        }
                    }
                } else if (i2 != 3) {
                    if (i2 == 4) {
                        if (isLeftHand) {
                            if (handleRelease(360.0f, x, y)) {
                                return;
                            }
                            if (touchMetronome(435.0f, x, y)) {
                                return;
                            }
                            if (handleLevelTouch(285.0f, x, y)) {
                                return;
                            }
                            if (handleVolumeTouch(true, 435.0f, x, y)) {
                                return;
                            }
                            if (this.canUpdateFinderKey == 1 && handleMelodyButtonTouch(510.0f, x, y)) {
                                return;
                            }
                            if (handleHintToggleTouch(435.0f, x, y)) {
                                return;
                            }
                            if (handleStopTouch(510.0f, x, y)) {
                                return;
                            }
                        } else {
                            if (this.canUpdateFinderKey == 1 && handleMelodyButtonTouch(360.0f, x, y)) {
                                return;
                            }
                            if (handleHintToggleTouch(360.0f, x, y)) {
                                return;
                            }
                            if (handleStopTouch(435.0f, x, y)) {
                                return;
                            }
                        }
                    }
                } else if (isLeftHand) {
                    if (handleRelease(0.0f, x, y)) {
                        return;
                    }
                    if (touchMetronome(75.0f, x, y)) {
                        return;
                    }
                    if (handleVolumeTouch(false, 75.0f, x, y)) {
                        return;
                    }
                    if (handleVolumeTouch(true, 360.0f, x, y)) {
                        return;
                    }
                    if (this.canUpdateFinderKey == 1 && handleMelodyButtonTouch(435.0f, x, y)) {
                        return;
                    }
                    if (handleHintToggleTouch(75.0f, x, y)) {
                        return;
                    }
                    if (handleStopTouch(150.0f, x, y)) {
                        return;
                    }
                } else {
                    if (this.canUpdateFinderKey == 1 && handleMelodyButtonTouch(360.0f, x, y)) {
                        return;
                    }
                    if (handleHintToggleTouch(0.0f, x, y)) {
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

    /**
     * Stops all audio, then cancels the timer only if one was created; it also works while timer
     * is still null.
     */
    public void release2() {
        stopAudio();
        if (this.timer != null) {
            this.timer.cancel();
        }
    }

    /**
     * Appends the note to the recording when recording is on, then plays it.
     */
    void playNote(int note) {
        // Recording accepts notes 0 to 92, keys and percussion pads alike. Note 93 is still played
        // below but is never recorded.
        if (this.isRecording && note >= 0 && note <= 92) {
            // the buffer holds note, delay, note, delay, ... and ends with the marker 1024
            if (this.lastRecordTime != -1L) {
                long now = System.currentTimeMillis();
                int delay = (int) (now - this.lastRecordTime);
                this.lastRecordTime = now;
                // Gaps under 50 ms are stored as 0, so near-simultaneous notes replay together.
                // Gaps are capped at 4000 ms, so a long pause replays as 4 s.
                if (delay < 50) {
                    delay = 0;
                }
                if (delay > 4000) {
                    delay = 4000;
                }
                int pos = this.recordCount * 2;
                // For every note after the first, the delay goes to pos - 1 and overwrites the
                // 1024 marker the previous note left there. At recordCount 1 the delay lands at
                // index 1, the note at 2 and the new marker at 3.
                this.recordBuffer[pos - 1] = delay;
                this.recordBuffer[pos] = note;
                this.recordBuffer[pos + 1] = 1024;
                this.recordCount++;
                // The last note written before the flush has recordCount 499. It uses indices 997
                // for its delay, 998 for itself and 999 for the marker, which exactly fills the
                // 1000-int buffer. recordCount must not pass 500 without a flush, or the next
                // write runs past the end.
                if (this.recordCount >= 500) {
                    flushRecording();
                }
            } else {
                // Only the first note after lastRecordTime is -1 comes here. Nothing precedes it,
                // so it is written at pos with just the marker after it and no delay slot.
                this.lastRecordTime = System.currentTimeMillis();
                int pos = this.recordCount * 2;
                this.recordBuffer[pos] = note;
                this.recordBuffer[pos + 1] = 1024;
                this.recordCount++;
            }
        }
        // Notes 0 to 83 are keyboard keys and use the current instrument and channel. Notes 84 to
        // 93 always go to instrument 0 on channel 8.
        if (note >= 0 && note <= 83) {
            markKeyPressed(note);
            notifyNotePlayed(note);
            playAudio(note, this.trackInstrument, this.audioChannel);
        } else if (note >= 84 && note <= 93) {
            playAudio(note, 0, 8);
        }
    }

    // Hit-tests the percussion pads; their notes 84..92 are played on channel 8.
    boolean touchPercussionPad(float x, float y, int touchIndex) {
        // Touch coordinates are scaled into the pads' space, and y is shifted by touchOffsetY
        // before any test.
        float px = x * this.touchScaleX;
        float py = y * this.touchScaleY - this.touchOffsetY;
        // Pads are tested in this order and the first hit returns, so where two pad areas overlap
        // the earlier test wins.
        if (hitTest(px, py, this.padOriginX + this.pad89Size, -this.pad91Top, this.pad91Size, this.pad91Size)) {
            // A touch already on this pad does nothing more. A fresh touch has endTick -1 from
            // onTouchDown, so its first hit always gets through.
            if (this.touchSlots[touchIndex].endTick != 91) {
                this.touchSlots[touchIndex].endTick = 91;
                // endTick is set even when the note is already sounding from another touch. The
                // note is then not restarted, but this touch's release still passes it to
                // stopPlayAudio.
                if (!isNoteSounding(this.touchSlots[touchIndex].endTick)) {
                    playNote(this.touchSlots[touchIndex].endTick);
                }
                requestRender();
            }
            return true;
        }
        if (hitTest(px, py, this.padOriginX - this.padLeftOffsetX, 0.0f, this.pad85Size, this.pad85Size)) {
            if (this.touchSlots[touchIndex].endTick != 85) {
                this.touchSlots[touchIndex].endTick = 85;
                if (!isNoteSounding(this.touchSlots[touchIndex].endTick)) {
                    playNote(this.touchSlots[touchIndex].endTick);
                }
                requestRender();
            }
            return true;
        }
        if (hitTest(px, py, this.padOriginX - this.padLeftOffsetX, this.pad90Top, this.pad90Size, this.pad90Size)) {
            if (this.touchSlots[touchIndex].endTick != 90) {
                this.touchSlots[touchIndex].endTick = 90;
                if (!isNoteSounding(this.touchSlots[touchIndex].endTick)) {
                    playNote(this.touchSlots[touchIndex].endTick);
                }
                requestRender();
            }
            return true;
        }
        if (hitTest(px, py, this.padOriginX - this.padLeftOffsetX, this.pad84Top, this.pad90Size, this.pad90Size)) {
            if (this.touchSlots[touchIndex].endTick != 84) {
                this.touchSlots[touchIndex].endTick = 84;
                if (!isNoteSounding(this.touchSlots[touchIndex].endTick)) {
                    playNote(this.touchSlots[touchIndex].endTick);
                }
                requestRender();
            }
            return true;
        }
        if (hitTest(px, py, this.padOriginX + this.pad89OffsetX, this.pad89Top, this.pad89Size, this.pad89Size)) {
            if (this.touchSlots[touchIndex].endTick != 89) {
                this.touchSlots[touchIndex].endTick = 89;
                if (!isNoteSounding(this.touchSlots[touchIndex].endTick)) {
                    playNote(this.touchSlots[touchIndex].endTick);
                }
                requestRender();
            }
            return true;
        }
        if (hitTest(px, py, this.padOriginX - this.pad86OffsetX, this.pad86Top, this.pad86Size, this.pad86Size)) {
            if (this.touchSlots[touchIndex].endTick != 86) {
                this.touchSlots[touchIndex].endTick = 86;
                if (!isNoteSounding(this.touchSlots[touchIndex].endTick)) {
                    playNote(this.touchSlots[touchIndex].endTick);
                }
                requestRender();
            }
            return true;
        }
        if (hitTest(px, py, this.padOriginX + this.pad88OffsetX, this.pad88Size, this.pad88Size, this.pad88Size)) {
            if (this.touchSlots[touchIndex].endTick != 88) {
                this.touchSlots[touchIndex].endTick = 88;
                if (!isNoteSounding(this.touchSlots[touchIndex].endTick)) {
                    playNote(this.touchSlots[touchIndex].endTick);
                }
                requestRender();
            }
            return true;
        }
        if (hitTest(px, py, this.padOriginX - this.pad92OffsetX, this.pad90Size, this.pad85Size, this.pad85Size)) {
            if (this.touchSlots[touchIndex].endTick != 92) {
                this.touchSlots[touchIndex].endTick = 92;
                if (!isNoteSounding(this.touchSlots[touchIndex].endTick)) {
                    playNote(this.touchSlots[touchIndex].endTick);
                }
                requestRender();
            }
            return true;
        }
        if (hitTest(px, py, this.padOriginX - this.pad87OffsetX, this.pad87Top, this.pad87Size, this.pad87Size)) {
            if (this.touchSlots[touchIndex].endTick != 87) {
                this.touchSlots[touchIndex].endTick = 87;
                if (!isNoteSounding(this.touchSlots[touchIndex].endTick)) {
                    playNote(this.touchSlots[touchIndex].endTick);
                }
                requestRender();
            }
            return true;
        }
        // No pad was hit; endTick keeps its previous value.
        return false;
    }
}
