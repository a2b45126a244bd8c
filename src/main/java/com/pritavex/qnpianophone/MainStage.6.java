package com.pritavex.qnpianophone;

import android.opengl.GLSurfaceView;
import android.os.CountDownTimer;

import com.drasatia.piano.SongCatalog;
import com.drasatia.piano.Texture;

/**
 * GL view whose countdown ticker advances every time-based animation and the song playback, and
 * asks for a redraw only on ticks where something visible changed.
 */
public class MainStage extends GLSurfaceView {
    static final int MODE_NONE = 0;
    static final int MODE_HALF = 3;
    static final int MODE_AUTO = 1;
    static final int MODE_BASS = 2;
    static final int FIRST_ROW = 0;
    static final int MODE_ALT = 1;
    static final float[] speedTable;
    static final int[] KEY_OFFSETS_A;
    static final int[] KEY_OFFSETS_B;
    static final int[] KEY_OFFSETS_C;
    static final int[] KEY_OFFSETS_D;
    int litKeyCount;
    boolean waitingForRelease;
    long tickTime;
    int activeCount;
    int flushCount;
    int releaseTimer;
    CountDownTimer timer = null;
    float alpha = 1.0f;
    boolean pulseUp = true;
    Texture iconPause = new Texture();
    Texture barSprite = new Texture();
    Texture[] digitSprites = new Texture[9];
    Texture glowSprite = new Texture();
    Texture lowerBand = new Texture();
    Texture banner = new Texture();
    int audioChannel = 0;
    boolean recording = false;
    float dimFactor = 1.0f;
    boolean pulseUpB = true;
    int cellWidth = 17;
    int cellHeight = 31;
    boolean flipFlag = false;
    int autoPlayMode = 0;
    int cycleIndex = 0;
    int difficulty = 1;
    int autoMode = 0;
    int columnDivisor = 14;
    int levelValue = 5;
    int currentVoice = 0;
    int phase = 0;
    boolean isLocked = false;
    boolean editing = false;
    /**
     * One state per key: 0 idle, 1 waiting for the player, 2 sounding in automatic play. Keys
     * 0..83 and the upper group 84..92 are often checked separately below.
     */
    int[] keyStates = new int[93];
    int selectedIndex = 0;
    int playOffset = 0;
    int noteIndex2 = 0;
    int lastHoldPosition = 0;
    boolean dirtyFlag = false;
    int holdTimer = 0;
    int cooldown = 0;
    int elapsedTicks = 0;
    int blinkTimer = 0;
    int beatCounter = 0;
    int pollTimer = 0;
    /**
     * A slot whose note is -9999 is free; every entry must be non-null because the ticker reads
     * all 10.
     */
    Flash[] touchPoints = new Flash[10];
    boolean idle = true;
    int gameState = 0;
    boolean leftHanded = true;
    float scrollOffset = 0.0f;
    boolean chordPanelOpen = false;
    float panelY = 720.0f;
    int startDelay = 0;
    Particle[] leftFades = new Particle[32];
    Particle[] bursts = new Particle[32];
    int fadeCount = 0;
    int[] chordIndex = {0, 1, 1, 0, 0, 1, 2};
    int heldNote;
    int chordRootIndex;
    int chordRootNote;
    int eventIndex;
    int[] playingNotes;
    int playingCount;
    int[][] chordTable;
    RightBeat[] noteEvents;
    int noteEventTail;
    int noteEventHead;
    FlashSlot[] flashRing;
    int flashHead;
    int flashTail;
    int lastAudioCount;

    class Particle {
        float angle;
        float alpha;
        float scale;
        float elapsed;
        float alpha2;
    }

    /**
     * The countdown is only used as a periodic callback: 100000000 ms never runs out in practice,
     * and ticks arrive about every 16 ms.
     */
    void startTimer() {
        tickTime = 100000000;
        timer = new CountDownTimer(tickTime, 16) { // 62.5FPS;
            @Override
            public void onFinish() {
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Elapsed ms since the previous tick; tickTime starts at the full duration, so the
                // first tick measures from start().
                int dt = (int) (tickTime - millisUntilFinished);
                tickTime = millisUntilFinished;
                // A gap over a second, for example after a stall, is replaced by a normal-size
                // step so animations and playback do not jump.
                if (dt > 1000)
                    dt = 10;   // continue at normal speed
                if (dt <= 0)
                    return;

                // Scroll target: 360 only for difficulty 4 outside cycle 8, otherwise 0.
                float target;
                if (difficulty == 4 && cycleIndex != 8)
                    target = 360.0f;
                else
                    target = 0.0f;
                int changed;
                if (leftHanded) {
                    if (scrollOffset < target) {
                        // 0.3 per ms, so covering 360 takes 1200 ms.
                        scrollOffset += dt * 0.3f;
                        if (scrollOffset > target)
                            scrollOffset = target;
                        changed = 1;
                    } else
                        changed = 0;
                } else {
                    float efNow = scrollOffset;
                    // The other hand setting settles 150 below the same target and scrolls down
                    // toward it.
                    float limit = target - 150.0f;
                    if (efNow > limit) {
                        scrollOffset -= dt * 0.3f;
                        if (scrollOffset < limit)
                            scrollOffset = limit;
                        changed = 1;
                    } else
                        changed = 0;
                }

                // Touch marks expire after 5000 ms. Those on rows above 83 also build a fade value
                // capped at 100.
                for (int slot = 0; slot < 10; slot++) {
                    if (touchPoints[slot].note != -9999) {
                        touchPoints[slot].age += dt;
                        if (touchPoints[slot].age >= 5000)
                            touchPoints[slot].note = -9999;
                        else {
                            if (touchPoints[slot].row <= 83 || touchPoints[slot].fade >= 100)
                                continue;
                            touchPoints[slot].fade += dt;
                            if (touchPoints[slot].fade <= 100)
                                continue;
                            touchPoints[slot].fade = 100;
                        }
                        changed = 1;
                    }
                }

                pollTimer += dt;
                if (pollTimer >= 500) { // poll twice per second
                    pollTimer = 0;
                    int onAudioReadyCount = getOnAudioReadyCount();
                    // The ready count is compared with the one from 500 ms earlier; if it has not
                    // moved, audio is restarted. -1 never triggers a restart.
                    if (onAudioReadyCount != -1 && onAudioReadyCount == lastAudioCount)
                        startAudio();
                    lastAudioCount = onAudioReadyCount;
                }

                // 32-slot ring walked from head to tail. Events drift down 0.2 per ms, and head
                // moves just past the last one found below 150, which drops it.
                int eIter = noteEventHead;
                int eEnd = noteEventTail;
                if (eIter != eEnd) {
                    while (eIter != eEnd) {
                        noteEvents[eIter].position -= dt * 0.2f;
                        if (noteEvents[eIter].position < 150.0f)
                            noteEventHead = (eIter + 1) % 32;
                        eIter++;
                        eIter %= 32;
                    }
                    if (difficulty == 2)
                        changed = 1;
                }

                // Same scheme walked from flashTail to flashHead at 0.3 per ms, dropping entries
                // whose offset passes -100.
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
                    if (difficulty == 1)
                        changed = 1;
                }

                if (autoMode == 1) {
                    // levelValue must be 1..speedTable.length. With factor 1.0, 768 units take 768
                    // ms. The int cast drops the fraction each tick, so 16 ms at 0.5 adds exactly
                    // 8.
                    beatCounter += (int) (dt * speedTable[levelValue - 1]);
                    if (beatCounter >= 768) {
                        beatCounter %= 768;
                        playNote(93);
                        flipFlag ^= true;
                        changed = 1;
                    }
                }

                if (cooldown > 0) {
                    cooldown -= dt;
                    if (cooldown < 0)
                        cooldown = 0;
                }

                if (recording) {
                    // Two redraws per second: one when the blink crosses 500 ms and one at the
                    // 1000 ms wrap.
                    if (blinkTimer < 500 && blinkTimer + dt >= 500)
                        changed = 1;
                    blinkTimer += dt;
                    if (blinkTimer >= 1000) {
                        blinkTimer = 0;
                        changed = 1;
                    }
                }

                if (chordPanelOpen) {
                    if (panelY > 400.0f) {
                        // 2 px per ms, so the 320 px slide between 720 and 400 takes 160 ms.
                        panelY -= dt * 2.0f;
                        if (panelY < 400.0f)
                            panelY = 400.0f;
                        changed = 1;
                    }
                    if (elapsedTicks < 500 && elapsedTicks + dt >= 500)
                        changed = 1;
                    elapsedTicks += dt;
                    if (elapsedTicks >= 1000) {
                        elapsedTicks = 0;
                        changed = 1;
                    }
                } else if (panelY < 720.0f) {
                    panelY += dt * 2.0f;
                    if (panelY > 720.0f)
                        panelY = 720.0f;
                    changed = 1;
                }

                // Both arrays are indexed by fadeCount, so it must not exceed 32. Each alpha rises
                // 0.001 per ms toward its own scale, so 0 to 1.0 takes 1000 ms.
                for (int slot = 0; slot < fadeCount; slot++) {
                    if (leftFades[slot].alpha < leftFades[slot].scale) {
                        leftFades[slot].alpha += dt * 0.001f;
                        if (leftFades[slot].alpha > leftFades[slot].scale)
                            leftFades[slot].alpha = leftFades[slot].scale;
                        changed = 1;
                    }
                    if (bursts[slot].alpha < bursts[slot].scale) {
                        bursts[slot].alpha += dt * 0.001f;
                        if (bursts[slot].alpha > bursts[slot].scale)
                            bursts[slot].alpha = bursts[slot].scale;
                        changed = 1;
                    }
                }

                // Result screen: one more key is lit every 500 ms with a sound, until all
                // fadeCount are shown.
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
                    if (phase != FIRST_ROW) {
                        if (pulseUp) { // pulse between 0.8 and 1.2
                            // 0.0008 per ms, so one sweep between 0.8 and 1.2 takes 500 ms.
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
                        // If the player has not cleared the pending keys within 500 ms of playback
                        // freezing, the run ends and the result screen opens. The holdTimer < 500
                        // guard makes this fire once.
                        if (dirtyFlag && holdTimer < 500) {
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
                        // An offset of 0 marks the start of a run, so all per-run progress and key
                        // states are reset here.
                        if (playOffset == 0) {
                            lastHoldPosition = 0;
                            noteIndex2 = 0;
                            isLocked = false;
                            dirtyFlag = false;
                            fadeCount = 0;
                            flushCount = 0;
                            activeCount = 0;
                            clearKeyStates();
                        }
                        if (!dirtyFlag) {
                            playOffset += (int) (dt * speedTable[levelValue - 1]);
                            // Song data is flat pairs: even index is the key, odd index is the
                            // time, so there are songNoteCount / 2 entries. The last int is the
                            // final time, and reaching it ends the song.
                            if (playOffset >= noteAt(selected, songNoteCount(selected) - 1)) {
                                updatePlayback();
                                clearKeyStates();
                                if (phase != FIRST_ROW) {
                                    litKeyCount = 0;
                                    startDelay = 0;
                                    gameState = 3;
                                    onScreenChanged();
                                } else {
                                    idle = true;
                                    editing = false;
                                }
                            } else {
                                switch (phase) {
                                    case 1:
                                    case 2:
                                        // Guided phases: every entry sharing the next time stamp
                                        // is marked as pending, and the run is locked until they
                                        // are played.
                                        if (!isLocked) {
                                            int k = noteIndex2;
                                            if (k < songNoteCount(selected) / 2 - 1) {
                                                // The group's time is read once before the loop. The
                                                // loop takes entries while the following entry has
                                                // the same time.
                                                int nextStart = noteAt(selected, (k + 1) * 2 + 1);
                                                do {
                                                    k++;
                                                    int noteKey = noteAt(selected, k * 2);
                                                    // Keys outside 0..92 are skipped. A group made only
                                                    // of such keys locks nothing, so noteIndex2 moves
                                                    // past it.
                                                    if (noteKey >= 0 && noteKey <= 92) {
                                                        keyStates[noteKey] = 1;
                                                        isLocked = true;
                                                        if (phase == MODE_ALT) {
                                                            dimFactor = 1.0f;
                                                            pulseUpB = true;
                                                        }
                                                    }
                                                } while (k < songNoteCount(selected) / 2 - 1 && nextStart == noteAt(selected, (k + 1) * 2 + 1));

                                                if (!isLocked)
                                                    noteIndex2 = k;
                                            }
                                            waitingForRelease = false;
                                        } else {
                                            // From 200 units before the due time,
                                            // waitingForRelease starts releaseTimer for the
                                            // approach indicator.
                                            if (!waitingForRelease && playOffset >= noteAt(selected, noteIndex2 * 2 + 1) - 200) {
                                                waitingForRelease = true;
                                                releaseTimer = 0;
                                            }
                                            // Playback stops at the due time, clamped exactly to
                                            // it, and waits for the player.
                                            if (playOffset >= noteAt(selected, noteIndex2 * 2 + 1)) {
                                                playOffset = noteAt(selected, noteIndex2 * 2 + 1);
                                                dirtyFlag = true;
                                                holdTimer = 0;
                                                if (phase == MODE_BASS) {
                                                    dimFactor = 1.0f;
                                                    pulseUpB = false;
                                                }
                                            }
                                        }
                                        break;
                                    case FIRST_ROW:
                                        // Automatic play: upper-group hits 84..92 are cleared 100
                                        // units after their group started. Within 50 units of the
                                        // next time, sounding keys 0..83 are stopped and all
                                        // states are cleared before the next group.
                                        if (playOffset < noteAt(selected, noteIndex2 * 2 + 1) - 50) {
                                            if (playOffset >= lastHoldPosition + 100) {
                                                for (int slot = 84; slot <= 92; slot++) {
                                                    if (keyStates[slot] == 2)
                                                        keyStates[slot] = 0;
                                                }
                                            }
                                        } else {
                                            for (int slot = 0; slot <= 83; slot++) {
                                                if (keyStates[slot] == 2)
                                                    stopPlayAudio(slot, currentVoice, audioChannel);
                                            }
                                            clearKeyStates();
                                        }
                                        // Due: every entry sharing the next time stamp is set
                                        // sounding and played together.
                                        if (playOffset >= noteAt(selected, noteIndex2 * 2 + 1)
                                                && noteIndex2 < songNoteCount(selected) / 2 - 1) {
                                            lastHoldPosition = playOffset;
                                            int noteKey = noteAt(selected, (noteIndex2 + 1) * 2 + 1);
                                            do {
                                                noteIndex2++;
                                                int k = noteAt(selected, noteIndex2 * 2);
                                                if (k >= 0 && k <= 92)
                                                    keyStates[k] = 2;
                                            } while (noteIndex2 < songNoteCount(selected) / 2 - 1 && noteKey == noteAt(selected, (noteIndex2 + 1) * 2 + 1));
                                            for (int slot = 0; slot <= 92; slot++) {
                                                if (keyStates[slot] == 2)
                                                    playNote(slot);
                                            }
                                        }
                                        break;
                                }
                            }
                        }

                        if (dirtyFlag) {
                            // hit stays 1 only when no key still waits in state 1
                            int hit;
                            switch (phase) {
                                case 1:
                                    if (cycleIndex == 8) {
                                        hit = 1;
                                        for (int col=84; col <= 92; col++){
                                            if (keyStates[col] == 1)
                                                hit = 0;
                                        }
                                    } else {
                                        // Only pending keys inside the visible window block the
                                        // step: columnDivisor white keys from cellWidth, plus the
                                        // second window at cellHeight for difficulties 3 and 4.
                                        // Pending keys outside the window do not block.
                                        switch (difficulty) {
                                            case 0:
                                            case 1:
                                            case 2:
                                                hit = 1;
                                                for (int n = 0; n < columnDivisor; n++) {
                                                    if (keyStates[SongCatalog.whiteKeySemitones[cellWidth + n]] == 1) {
                                                        hit = 0;
                                                        break;
                                                    }
                                                }
                                                // Sharps start one column left of the window.
                                                // sharpSemitones has 49 entries and -1 where no
                                                // sharp exists, hence the bounds and -1 checks.
                                                for (int n = -1; n < columnDivisor; n++) {
                                                    if (cellWidth + n >= 0 && cellWidth + n < 49 && SongCatalog.sharpSemitones[cellWidth + n] != -1) {
                                                        if (keyStates[SongCatalog.sharpSemitones[cellWidth + n]] == 1) {
                                                            hit = 0;
                                                            break;
                                                        }
                                                    }
                                                }
                                                break;
                                            case 3:
                                            case 4:
                                                hit = 1;
                                                for (int n = 0; n < columnDivisor; n++) {
                                                    if (keyStates[SongCatalog.whiteKeySemitones[cellWidth + n]] == 1
                                                            || keyStates[SongCatalog.whiteKeySemitones[cellHeight + n]] == 1) {
                                                        hit = 0;
                                                        break;
                                                    }
                                                }
                                                for (int n = -1; n < columnDivisor; n++) {
                                                    if (cellWidth + n >= 0 && cellWidth + n < 49 && SongCatalog.sharpSemitones[cellWidth + n] != -1) {
                                                        if (keyStates[SongCatalog.sharpSemitones[cellWidth + n]] == 1) {
                                                            hit = 0;
                                                            break;
                                                        }
                                                    }
                                                    if (cellHeight + n >= 0 && cellHeight + n < 49 && SongCatalog.sharpSemitones[cellHeight + n] != -1) {
                                                        if (keyStates[SongCatalog.sharpSemitones[cellHeight + n]] == 1) {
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
                                    // The selected item decides which keys must be cleared.
                                    // Ordinary songs check 0..83, the drumLessons tail of
                                    // songTitles checks 84..92, and trackNames entries check all
                                    // keys. Any other index always passes.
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
                                // Pending keys still set, which can only lie outside the checked
                                // window, are played automatically so the group sounds complete.
                                for (int noteKey = 0; noteKey <= 92; noteKey++) {
                                    if (keyStates[noteKey] == 1)
                                        playNote(noteKey);
                                }
                                clearKeyStates();
                                isLocked = false;
                                dirtyFlag = false;
                                // Skips past every entry sharing the next time stamp, stopping at
                                // the last entry.
                                if (noteIndex2 < songNoteCount(selected) / 2 - 1) {
                                    int noteKey = noteAt(selected, (noteIndex2 + 1) * 2 + 1);
                                    do {
                                        noteIndex2++;
                                        if (noteIndex2 >= songNoteCount(selected) / 2 - 1)
                                            break;
                                    } while (noteKey == noteAt(selected, (noteIndex2 + 1) * 2 + 1));
                                }
                            }
                        }

                        if (waitingForRelease && releaseTimer < 400) {
                            // Scaled like playback, so the indicator keeps pace with the song
                            // speed; capped at 400.
                            releaseTimer += (int) (dt * speedTable[levelValue - 1]);
                            if (releaseTimer > 400)
                                releaseTimer = 400;
                        }
                    }
                    // While editing, a redraw is requested on every tick.
                    changed = 1;
                }

                // Chord accompaniment under a held note. Each chordTable row is triples (offset
                // selector, octave, time), and its last int is the loop length.
                if (autoPlayMode == 1 && heldNote != -1) {
                    int chordRoot = chordRootIndex;
                    if (chordRoot != -1) {
                        chordRootNote += (int) (dt * speedTable[levelValue - 1]);
                        if (chordRootNote >= chordTable[chordRoot][eventIndex * 3 + 2]) {
                            int degree = SongCatalog.whiteKeyIndexBySemitone[heldNote] % 7;
                            // Wraps the running time into the loop: with a length of 768, a time
                            // of 780 becomes 12.
                            if (chordRootNote >= chordTable[chordRoot][chordTable[chordRoot].length - 1])
                                chordRootNote -= chordTable[chordRoot][chordTable[chordRoot].length - 1];
                            // Time of the next triple, wrapping to the first one after the last.
                            int nextChord = chordTable[chordRoot][(eventIndex + 1) %
                                    (chordTable[chordRoot].length / 3) * 3 + 2];
                            // Notes of the previous chord are stopped before the next one starts.
                            for (int idx = 0; idx < playingCount; idx++)
                                stopPlayAudio(playingNotes[idx], currentVoice, audioChannel);
                            playingCount = 0;
                            do {
                                eventIndex = (eventIndex + 1) % (chordTable[chordRoot].length / 3);
                                // degree is the held note's white-key position mod 7, and
                                // chordIndex[degree] picks that degree's voicing. Octave steps add
                                // 12 each.
                                int note = heldNote +
                                        chordOffsets[degree][chordIndex[degree]][chordTable[chordRoot][eventIndex * 3]] +
                                        12 * chordTable[chordRoot][eventIndex * 3 + 1];
                                // Folded by octaves into the playable range 0..83.
                                while (note < 0)
                                    note += 12;
                                while (note > 83)
                                    note -= 12;
                                playNote(note);
                                playingNotes[playingCount] = note;
                                if (playingCount < 10)
                                    playingCount++;
                            } while (eventIndex < chordTable[chordRoot].length / 3 - 1 && nextChord == chordTable[chordRoot][(eventIndex + 1) * 3 + 2]);
                        }
                    }
                }

                // Rendering happens only when some step above flagged a visible change.
                if (changed != 0)
                    requestRender();
            }
        }.start();
    }
}
