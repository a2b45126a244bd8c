/*
 * Checks playing by hand against the exact lines the sound device prints. Each test builds a fresh
 * Host, taps the top bar or the settings panel to change a mode, and drains the output with
 * played(). It then plays, and either compares the new lines or counts them with count(). The
 * panel opens at (470, 40) and closes with a tap at (20, 700), the instrument button is at (700,
 * 40) and the metronome at (30, 400). Stage fields such as soundSlot and keyboardStart are read
 * straight after the taps, which have already drawn their frames.
 */
package com.pritavex.qnpianophone;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drasatia.piano.StageSurface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Playing by hand on the stage's 1280x720 layout, as it starts (keyboard at y 360-720, controls shown). */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {

    /**
     * Counts occurrences of line by splitting on it with limit -1, which keeps trailing empty
     * pieces. Splitting "a x a" on "a" gives "", " x " and "", so the count is 2, where the
     * default limit would drop the last piece and give 1. The line is a regular expression, and
     * the ones passed here hold only letters, digits, '=' and spaces.
     */
    static int count(String played, String line) {
        return played.split(line, -1).length - 1;
    }

    @Test
    public void aKeySoundsWhilePressedAndASlideMovesToTheNextKey() throws Exception {
        Host host = new Host();
        host.touch(ACTION_DOWN, 0, 100, 600);
        assertTrue(host.played().contains("playAudio pitch=31 transpose=0 bank=0"));
        host.touch(ACTION_MOVE, 0, 120, 600); // less than a key's width: no retrigger
        assertEquals("", host.played());
        // A 90-pixel slide crosses into the next white key, so the old note is stopped before the
        // new one is played, in that order.
        host.touch(ACTION_MOVE, 0, 190, 600);
        assertEquals("stopPlayAudio pitch=31 transpose=0 bank=0\nplayAudio pitch=33 transpose=0 bank=0\n", host.played());
        host.touch(ACTION_UP, 0, 190, 600);
        assertEquals("stopPlayAudio pitch=33 transpose=0 bank=0\n", host.played());
        // the upper part of the band holds the black keys: between the first two white keys, F#
        host.tap(91, 500);
        assertTrue(host.played().contains("playAudio pitch=30 transpose=0 bank=0"));
    }

    @Test
    public void inDrumModeTheScreenIsPads() throws Exception {
        Host host = new Host();
        // Eight presses move soundSlot from 0 to 8, the drum bank, and the ninth press below wraps
        // it back to 0.
        for (int i = 0; i < 8; i++) {
            host.tap(700, 40); // the top bar's instrument button cycles 0..8
        }
        assertEquals(8, host.stage.soundSlot);
        host.played();
        host.tap(200, 200);
        host.tap(1000, 200);
        String played = host.played();
        // Pads at the left and right of the screen give different drum pitches, both in bank 8.
        assertTrue(played.contains("playAudio pitch=85 transpose=0 bank=8"));
        assertTrue(played.contains("playAudio pitch=91 transpose=0 bank=8"));
        host.tap(700, 40);
        assertEquals(0, host.stage.soundSlot);
    }

    @Test
    public void theSettingsPanelSetsInstrumentTransposeAndSustain() throws Exception {
        Host host = new Host();
        host.tap(470, 40);
        assertEquals(1, host.stage.gameState);
        host.tap(500, 115); // the third instrument
        host.tap(1150, 435); // transpose up, up, down
        host.tap(1150, 435);
        host.tap(1000, 435);
        host.tap(1160, 370); // sustain on
        assertEquals(1, host.stage.sustainMode);
        host.tap(20, 700); // outside the panel: closes it, and touches nothing under it
        assertEquals(0, host.stage.gameState);
        assertEquals(17, host.stage.keyboardStart);
        host.played();
        host.tap(100, 600);
        // The third instrument is bank 2, counting from 0, and up, up, down left transpose at 1.
        assertTrue(host.played().contains("playAudio pitch=31 transpose=1 bank=2"));
        host.tap(700, 40); // the top bar's instrument button: the next one
        host.tap(100, 600);
        assertTrue(host.played().contains("playAudio pitch=31 transpose=1 bank=3"));
    }

    @Test
    public void theSustainCellsSetEachBanksLevel() throws Exception {
        Host host = new Host();
        host.tap(470, 40);
        host.tap(1160, 370); // sustain on
        // Each switch of sustain prints its levels at once; the expected text comes from
        // StageSurface.sustain with eight levels, and on and off give different ones.
        assertEquals(StageSurface.sustain(5, 5, 5, 4, 4, 4, 4, 4), host.played());
        host.tap(1100, 370); // sustain off
        assertEquals(StageSurface.sustain(4, 4, 4, 3, 3, 2, 2, 3), host.played());
    }

    @Test
    public void theSettingsPanelSetsViewKeyCountAndLabels() throws Exception {
        Host host = new Host();
        host.tap(470, 40);
        host.tap(800, 180); // view 0: one keyboard over the whole screen
        host.tap(600, 240); // 15 keys
        host.tap(1100, 240); // key labels 2
        host.tap(20, 700);
        assertEquals(2, host.stage.labelMode);
        host.played();
        host.tap(1250, 200); // with 15 keys the last black key, F#
        assertTrue(host.played().contains("playAudio pitch=54 transpose=0 bank=0"));
    }

    @Test
    public void settingsStepsStayInTheirRanges() throws Exception {
        Host host = new Host();
        host.tap(470, 40);
        // Forty steps is more than any of these ranges, so each value ends at its limit: 49 keys,
        // speed 9 and transpose 12, with keyboardStart 0 once all 49 keys show.
        for (int i = 0; i < 40; i++) {
            host.tap(600, 240); // more keys
            host.tap(600, 435); // faster
            host.tap(1150, 435); // transpose up
        }
        assertEquals(49, host.stage.visibleKeys);
        assertEquals(0, host.stage.keyboardStart);
        assertEquals(9, host.stage.speedLevel);
        assertEquals(12, host.stage.transpose);
        for (int i = 0; i < 40; i++) {
            host.tap(450, 240);
            host.tap(450, 435);
            host.tap(1000, 435);
        }
        assertEquals(10, host.stage.visibleKeys);
        assertEquals(1, host.stage.speedLevel);
        assertEquals(-12, host.stage.transpose);
        // Whatever the start became while keys were removed, the ten keys shown must lie within
        // the 49.
        assertTrue(host.stage.keyboardStart + 10 <= 49);
    }

    @Test
    public void theRangeBarDragsTheKeyboardAndItsButtonsShiftIt() throws Exception {
        Host host = new Host();
        host.touch(ACTION_DOWN, 0, 600, 400); // the range bar is the top of the keyboard band
        host.touch(ACTION_MOVE, 0, 700, 400);
        host.touch(ACTION_UP, 0, 700, 400);
        assertEquals(21, host.stage.keyboardStart); // 16 units a white key, centred on the finger
        host.tap(1150, 400); // +7
        host.tap(1070, 400); // +1
        // 21, then +7 and +1, gives 29.
        assertEquals(29, host.stage.keyboardStart);
        host.tap(1150, 400); // +7 stops at the last 14 of the 49 keys
        assertEquals(35, host.stage.keyboardStart);
        host.tap(200, 400); // -1
        host.tap(120, 400); // -7
        // 35 - 1 - 7 = 27, and from there the first white key plays pitch 48 instead of the 31 it
        // plays at start.
        assertEquals(27, host.stage.keyboardStart);
        host.played();
        host.tap(100, 600);
        assertTrue(host.played().contains("playAudio pitch=48 "));
    }

    @Test
    public void inChordModeAKeyPlaysItsTriadInTheChosenVoicing() throws Exception {
        Host host = new Host();
        host.tap(470, 40);
        host.tap(600, 300); // chord mode on
        host.tap(20, 700);
        host.played();
        host.touch(ACTION_DOWN, 0, 100, 600); // G: G major
        String played = host.played();
        // The G key sounds 26, 31 and 35 together, and the release below stops all three.
        assertTrue(played.contains("playAudio pitch=26 ") && played.contains("playAudio pitch=31 ")
                && played.contains("playAudio pitch=35 "));
        host.touch(ACTION_UP, 0, 100, 600);
        played = host.played();
        assertTrue(played.contains("stopPlayAudio pitch=26 ") && played.contains("stopPlayAudio pitch=31 ")
                && played.contains("stopPlayAudio pitch=35 "));
        host.tap(470, 40);
        host.tap(987, 300); // the fifth degree's next voicing
        host.tap(20, 700);
        host.tap(100, 600);
        played = host.played();
        // After the voicing change the same key plays 34 in place of 35.
        assertTrue(played.contains("playAudio pitch=34 ") && !played.contains("playAudio pitch=35 "));
    }

    @Test
    public void anAccompanimentPatternLoopsUnderTheHeldKey() throws Exception {
        Host host = new Host();
        host.tap(470, 40);
        host.tap(600, 300);
        host.tap(20, 700);
        host.tap(156, 470); // the pattern bar's first pattern
        assertEquals(0, host.stage.accompanimentRow);
        host.tap(100, 600); // hold G
        host.played();
        host.advance(3072); // one loop at tempo 1
        String first = host.played();
        host.advance(3072);
        String second = host.played();
        assertTrue(count(first, "playAudio pitch=19 ") >= 1);
        // Two back-to-back loops must sound the same number of notes, which shows the pattern
        // repeats rather than playing once.
        assertEquals(count(first, "playAudio"), count(second, "playAudio"));
        host.tap(100, 600); // the same key again lets go
        host.advance(3072);
        // With the key let go, a whole loop passes silently.
        assertFalse(host.played().contains("playAudio"));
    }

    @Test
    public void theMetronomeClicksAtTheTempoFromLaunch() throws Exception {
        Host host = new Host();
        host.tap(470, 40);
        for (int i = 0; i < 4; i++) {
            host.tap(450, 435); // tempo 1: 0.5
        }
        host.tap(20, 700);
        host.played();
        host.tap(30, 400); // the metronome button
        // Turning the metronome on clicks at once, so the count below is of the clicks after that
        // one.
        assertEquals("playAudio pitch=93 transpose=0 bank=8\n", host.played());
        host.advance(1536 * 4 + 200); // 768 units a beat, at tempo 0.5 two ms a unit
        // At 1536 ms a beat, 6344 ms holds four more clicks with 200 ms to spare.
        assertEquals(4, count(host.played(), "playAudio pitch=93 "));
        host.tap(470, 40);
        for (int i = 0; i < 8; i++) {
            host.tap(600, 435); // tempo 9: 2.0
        }
        host.tap(20, 700);
        host.played();
        // At tempo 2.0 a unit is half a millisecond, so a beat is 384 ms, and eight beats plus 200
        // ms gives eight clicks.
        host.advance(384 * 8 + 200);
        assertEquals(8, count(host.played(), "playAudio pitch=93 "));
        host.tap(30, 400);
        host.advance(2000);
        // A second press turns the metronome off, and two silent seconds show the ticker no longer
        // clicks.
        assertEquals("", host.played());
    }
}
