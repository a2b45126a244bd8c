/*
 * Robolectric tests that drive the piano through StageHost. Taps and presses land at screen
 * coordinates, advance moves time, and draw runs between a change and any tap that relies on the
 * new layout. heard captures the audio calls made meanwhile, one line per call with pitch,
 * transpose and bank. Each test starts from a new host; a second StageHost is built where a test
 * checks what outlives the stage.
 */
package com.bravodor.mypianophone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;

import com.drasatia.piano.StageSurface;
import com.pridelor.libbase.paylibrary.ui.PayExecuteActivity;
import com.pridelor.libbase.scafflibbase.SetActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The piano's jobs, by touches at the stage's 1280x720 layout through the launched activity. */
@RunWith(RobolectricTestRunner.class)
public class MainStageTest {
    StageHost host;
    MainStage stage;

    @Before
    public void launch() throws Exception {
        host = new StageHost();
        stage = host.stage;
    }

    /**
     * A limit of -1 keeps trailing empty pieces, so the number of pieces minus one is the match
     * count: P, newline, P, newline split on P gives three pieces, count 2. The line is a regex
     * and case matters, so "playAudio" never matches inside "stopPlayAudio".
     */
    static int count(String heard, String line) {
        return heard.split(line, -1).length - 1;
    }

    /** The pitches of the notes played, in order. */
    static String played(String heard) {
        // Stop lines are dropped first, then each play line becomes its pitch and a space, and
        // trim removes the last space: play 36, stop 36, play 38 gives "36 38".
        return heard.replaceAll("stopPlayAudio.*\n", "").replaceAll("playAudio pitch=(-?\\d+) .*\n", "$1 ").trim();
    }

    /** Moves time until the song is held for the marked keys, then presses them. */
    void pressMarked() {
        // At most 200 steps of 16 ms, or 3200 ms, waiting for scrollHeld. The marked keys are then
        // read from keyStates and tapped at y 700.
        for (int i = 0; i < 200 && !stage.scrollHeld; i++) {
            host.advance(16);
        }
        for (int k = 0; k <= 83; k++) {
            if (stage.keyStates[k] == 1) {
                host.tap(host.whiteX(k), 700);
            }
        }
    }

    @Test
    public void aKeySoundsOnPressStopsOnReleaseAndSlidesToTheNext() throws Exception {
        String heard = StageHost.heard(() -> {
            host.press(host.whiteX(36), 700);
            // Moving onto another key stops the first before sounding the second, and the release
            // stops the key under the finger.
            host.touch(MotionEvent.ACTION_MOVE, host.whiteX(38), 700);
            host.release(host.whiteX(38), 700);
        });
        // The slot had no key yet: the stop of key -1 is one the device ignores.
        assertEquals("stopPlayAudio pitch=-1 transpose=0 bank=0\n"
                + "playAudio pitch=36 transpose=0 bank=0\n"
                + "stopPlayAudio pitch=36 transpose=0 bank=0\n"
                + "playAudio pitch=38 transpose=0 bank=0\n"
                + "stopPlayAudio pitch=38 transpose=0 bank=0\n", heard);
    }

    @Test
    public void theTopBarCyclesTheInstrumentThroughTheDrums() throws Exception {
        // One tap on the button at x 700 moves to bank 1. Seven more reach 8, and the next tap
        // wraps to 0, so nine values take turns.
        host.tap(700, 30);
        assertTrue(StageHost.heard(() -> host.tap(host.whiteX(36), 700)).contains("playAudio pitch=36 transpose=0 bank=1\n"));
        for (int i = 0; i < 7; i++) {
            host.tap(700, 30);
        }
        assertEquals(8, stage.instrument);
        host.draw();
        String heard = StageHost.heard(() -> host.tap(200, 300));
        // The regex allows any pitch from 84 to 92, so the test does not depend on which pad x 200
        // lands on.
        assertTrue(heard, heard.matches("(?s).*playAudio pitch=(8[4-9]|9[0-2]) transpose=0 bank=8\n.*"));
        host.tap(700, 30);
        assertEquals(0, stage.instrument);
    }

    @Test
    public void theSettingsPanelSetsWhatTheKeysPlay() throws Exception {
        host.tap(470, 30);
        assertEquals(1, stage.gameStage);
        host.draw();
        host.tap(600, 115);   // instrument 3
        host.tap(820, 180);   // view mode 0: one keyboard over the whole screen
        host.tap(450, 240);   // one key fewer
        host.tap(1100, 240);  // key labels 2
        host.tap(1170, 370);  // sustain preset 1
        host.tap(580, 430);   // faster
        host.tap(1150, 430);  // transpose +1
        host.draw();
        host.tap(20, 650);    // outside the panel: closes it
        assertEquals(0, stage.gameStage);
        assertEquals(0, stage.viewMode);
        // Traced from the defaults: 14 columns less one is 13, and tempo 5 plus one is 6.
        assertEquals(13, stage.columnCount);
        assertEquals(2, stage.labelMode);
        assertEquals(1, stage.sustainPreset);
        assertEquals(6, stage.tempo);
        host.draw();
        // The key sounds with bank 3 and transpose 1, the values just set. Pitch 33 is whatever
        // key x 200 hits with 13 columns across the screen.
        assertEquals("stopPlayAudio pitch=-1 transpose=1 bank=3\n"
                + "playAudio pitch=33 transpose=1 bank=3\n"
                + "stopPlayAudio pitch=33 transpose=1 bank=3\n", StageHost.heard(() -> host.tap(200, 650)));
    }

    @Test
    public void theSustainPresetsSetEachBanksLevel() throws Exception {
        host.tap(470, 30);
        host.draw();
        // Each preset tap is heard as one sustain call that lists eight levels. x 1170 picks
        // preset 1, and x 1100 picks the one beside it.
        assertEquals(StageSurface.sustain(5, 5, 5, 4, 4, 4, 4, 4), StageHost.heard(() -> host.tap(1170, 370)));
        assertEquals(StageSurface.sustain(4, 4, 4, 3, 3, 2, 2, 3), StageHost.heard(() -> host.tap(1100, 370)));
    }

    @Test
    public void theRangeStripDragsTheKeyboardAndItsButtonsShiftIt() throws Exception {
        host.press(600, 400);  // the strip of the lower keyboard, under its keys in view mode 1
        assertEquals(15, stage.lowerFirstKey);  // centred under the finger: (600 - 248) / 16 - 14 / 2
        host.touch(MotionEvent.ACTION_MOVE, 800, 400);
        host.release(800, 400);
        // The drag uses the same rule: (800 - 248) / 16 is 34 in integer division, and 34 - 7 is
        // 27.
        assertEquals(27, stage.lowerFirstKey);
        host.tap(120, 400);   // -7
        host.tap(200, 400);   // -1
        host.tap(1070, 400);  // +1
        // 27 - 7 - 1 + 1 = 20.
        assertEquals(20, stage.lowerFirstKey);
        for (int i = 0; i < 3; i++) {
            host.tap(1150, 400);  // +7, held at the top: 49 keys less the 14 shown
        }
        // 20 + 7 = 27, then + 7 = 34, and the third + 7 stops at 35, which is 49 - 14.
        assertEquals(35, stage.lowerFirstKey);
        host.draw();
        // The leftmost key, at x 64, is now entry 35 of the white-key table.
        assertTrue(StageHost.heard(() -> host.tap(64, 700)).contains("playAudio pitch=" + com.drasatia.piano.SongCatalog.whiteKeySemitones[35]));
    }

    @Test
    public void chordModePlaysATriadAndStopsIt() throws Exception {
        host.tap(470, 30);
        host.tap(600, 300);  // chord mode on
        host.tap(20, 650);
        assertEquals(1, stage.chordMode);
        // Root 36 adds 31, five semitones below, and 40, four above. All three sound on the press
        // and stop together on the release.
        host.draw();
        // C: the fifth below, the root and the third, folded into the keyboard's range
        assertEquals("playAudio pitch=31 transpose=0 bank=0\n"
                + "playAudio pitch=36 transpose=0 bank=0\n"
                + "playAudio pitch=40 transpose=0 bank=0\n"
                + "stopPlayAudio pitch=31 transpose=0 bank=0\n"
                + "stopPlayAudio pitch=36 transpose=0 bank=0\n"
                + "stopPlayAudio pitch=40 transpose=0 bank=0\n", StageHost.heard(() -> host.tap(host.whiteX(36), 700)));
        host.tap(470, 30);
        host.tap(660, 300);  // the first degree's other voicing: minor
        host.tap(20, 650);
        // The minor voicing lowers the third by one semitone: 36 + 3 = 39.
        assertEquals("31 36 39", played(StageHost.heard(() -> host.tap(host.whiteX(36), 700))));
    }

    @Test
    public void theAccompanimentLoopsItsPatternOnTheChosenChord() throws Exception {
        host.tap(470, 30);
        host.tap(600, 300);
        host.tap(20, 650);
        host.tap(130, 470);  // the first pattern
        assertEquals(0, stage.patternIndex);
        host.tap(host.whiteX(36), 700);  // its chord: C
        assertEquals(36, stage.activeKey);
        host.draw();
        // 3072 is 768 * 4. Two back-to-back windows of that length hearing the same plays show the
        // pattern repeating on that period.
        String first = StageHost.heard(() -> host.advance(3072)).replaceAll("stopPlayAudio.*\n", "");
        String second = StageHost.heard(() -> host.advance(3072)).replaceAll("stopPlayAudio.*\n", "");
        assertEquals(first, second);
        assertEquals(20, count(first, "playAudio"));  // one loop: the pattern's 20 notes
        // 24 is 36 - 12.
        assertTrue(first.contains("playAudio pitch=24 transpose=0 bank=0"));  // the root an octave down
    }

    @Test
    public void theMetronomeClicksAtTheTempo() throws Exception {
        String heard = StageHost.heard(() -> {
            host.tap(30, 400);
            // 768 * 4 - 10 stops just short of 3072 ms, and the later 768 * 4 + 10 goes just past
            // it, so neither count sits on the edge of a window.
            host.advance(768 * 4 - 10);
        });
        // The full line, with lower-case playAudio, counts only the click starts.
        assertEquals(4, count(heard, "playAudio pitch=93 transpose=0 bank=8\n"));
        host.draw();
        host.tap(30, 400);  // off
        assertEquals("", StageHost.heard(() -> host.advance(2000)));
        host.tap(470, 30);
        for (int i = 0; i < 4; i++) {
            // Four taps raise the tempo from 5 to 9, the top of its range.
            host.tap(580, 430);  // tempo 9: twice as fast
        }
        host.tap(600, 370);  // on, from the settings panel
        host.tap(20, 650);
        // In the same span, twice as fast turns 4 clicks into 8.
        assertEquals(8, count(StageHost.heard(() -> host.advance(768 * 4 + 10)), "pitch=93"));
    }

    @Test
    public void theSongListShowsItsTabsAndPagesAndARowStartsItsSong() throws Exception {
        host.tap(1040, 30);
        assertEquals(2, stage.gameStage);
        host.tap(1150, 300);  // next page
        assertEquals(1, stage.songsPage);
        host.tap(100, 300);
        host.tap(100, 300);  // previous, from the first page round to the last
        // Ten titles to a page, so the last page is (titles - 1) / 10: 23 titles give pages 0 to
        // 2.
        assertEquals((stage.songTitles.length - 1) / 10, stage.songsPage);
        host.tap(950, 540);  // the nursery songs
        assertEquals(2, stage.selectedCategory);
        host.draw();
        int abc = stage.findSongIndex("ABC Song");
        // The first row shows the song held in laneOffsets[0].
        assertEquals(abc, stage.laneOffsets[0]);
        // Rows fall every 45 px from y 95. Within a row, x 500 listens, 820 records, and 1020 and
        // 1100 start learn modes 1 and 2.
        host.tap(500, 95);  // its first row, a free song: listen
        assertEquals(0, stage.gameStage);
        assertEquals(abc, stage.selectedSong);
        assertTrue(stage.hasSong);
        // gameState 0 is listening; learn modes 1 and 2 set 1 and 2.
        assertEquals(0, stage.gameState);
    }

    @Test
    public void theOnScreenKeyboardFiltersTheList() throws Exception {
        host.tap(1040, 30);
        host.tap(1000, 40);  // the search box
        assertTrue(stage.keyboardShown);
        host.advance(300);
        host.draw();
        host.tap(990, 490);  // o
        host.tap(440, 550);  // d
        host.tap(390, 490);  // e
        assertEquals("ode", stage.inputText);
        // The filter narrows the list without emptying it, and every title kept contains "ode"
        // regardless of case.
        assertTrue(stage.songCount > 0 && stage.songCount < stage.songTitles.length);
        java.util.List<String> found = java.util.Arrays.asList(stage.filteredSongs).subList(0, stage.songCount);
        assertTrue(found.contains("Ode To Joy"));
        found.forEach(title -> assertTrue(title, title.toLowerCase().contains("ode")));
        host.draw();
        host.tap(1060, 680);  // close
        assertFalse(stage.keyboardShown);
        assertEquals(1, stage.selectedCategory);
    }

    @Test
    public void listeningPlaysTheNotesInTimeAndSeekingMovesIt() throws Exception {
        host.tap(1040, 30);
        host.tap(500, 95);  // Intro, a C major scale from 1500 ms, a note every 400 ms
        // Intro plays 36 38 40 41 43 45 47 48 at 1500 + 400n ms. So nothing sounds by 1450, 36
        // sounds by 1550, and 38 at 1900 and 40 at 2300 sound by 2350.
        assertEquals("", StageHost.heard(() -> host.advance(1450)));
        assertEquals("36", played(StageHost.heard(() -> host.advance(100))));
        assertEquals("38 40", played(StageHost.heard(() -> host.advance(800))));
        host.draw();
        host.tap(879, 30);  // seek to 3096 ms of 4700
        // From 3096 the notes left are at 3100, 3500, 3900 and 4300, so 41 at 2700 is skipped. At
        // 5096, past 4700, the song has ended.
        assertEquals("43 45 47 48", played(StageHost.heard(() -> host.advance(2000))));
        assertFalse(stage.hasSong);
    }

    @Test
    public void learnMode1HoldsTheSongUntilTheMarkedKeyIsPressed() throws Exception {
        host.tap(1040, 30);
        host.tap(1020, 95);  // Intro, learn mode 1
        assertEquals(1, stage.gameState);
        host.advance(1600);
        // Song time stops at the marked note's 1500 even though 1600 ms have passed.
        assertEquals(1500, stage.playTime);
        assertEquals(1, stage.keyStates[36]);
        host.draw();
        // A wrong key sounds but does not release the song.
        assertEquals("38", played(StageHost.heard(() -> host.tap(host.whiteX(38), 700))));
        host.advance(100);
        assertEquals(1500, stage.playTime);
        assertEquals("36", played(StageHost.heard(() -> host.tap(host.whiteX(36), 700))));
        host.advance(100);
        // Once the marked key is pressed, the clock runs again and the next note, 38, is marked.
        assertTrue(stage.playTime > 1500);
        assertEquals(1, stage.keyStates[38]);
    }

    @Test
    public void learnMode2PlaysTheNextNoteOfTheTouchedLane() throws Exception {
        host.tap(1040, 30);
        host.tap(1100, 95);  // Intro, learn mode 2: notes in turn on four lanes
        assertEquals(2, stage.gameState);
        host.advance(1600);
        host.draw();
        // Lanes are 264 px wide from x 112, so + 100 lands inside one. Lane 2, at 740, holds 38,
        // which sounds without moving the song; lane 1, at 476, holds the awaited 36.
        assertEquals("38", played(StageHost.heard(() -> host.tap(112 + 264 * 2 + 100, 600))));
        assertEquals(1500, stage.playTime);
        assertEquals("36", played(StageHost.heard(() -> host.tap(112 + 264 + 100, 600))));
        host.advance(100);
        assertTrue(stage.playTime > 1500);
        assertEquals(1, stage.keyStates[38]);
    }

    @Test
    public void aRunWithItsKeysOnTimeEarnsAStarThatARestartKeeps() throws Exception {
        host.tap(1040, 30);
        host.tap(1020, 95);  // Intro, learn mode 1
        for (int n = 0; n < 8; n++) {
            // Each of the eight rounds presses one of Intro's eight notes once it is marked.
            pressMarked();
        }
        String heard = StageHost.heard(() -> host.advance(1500));
        assertEquals(3, stage.gameStage);  // the results
        assertEquals("60", played(heard));  // the star shown
        host.draw();
        assertEquals(1, stage.yellowStars[0]);
        host.tap(640, 430);  // OK
        assertEquals(0, stage.gameStage);
        // A new host reads the star back, so it was stored and not only kept in the stage.
        assertEquals(1, new StageHost().stage.yellowStars[0]);
    }

    @Test
    public void aRecordedTrackIsSavedAndPlaysBack() throws Exception {
        host.tap(1040, 30);
        host.tap(250, 540);  // the recordings
        host.tap(820, 140);  // record into its second row
        assertEquals(4, stage.gameStage);
        host.draw();
        host.tap(500, 430);  // start
        assertTrue(stage.recordingOn);
        host.tap(host.whiteX(36), 700);
        Thread.sleep(200);
        host.tap(host.whiteX(40), 700);
        host.draw();
        host.tap(1200, 200);  // stop
        assertFalse(stage.recordingOn);
        // The track goes to the preferences file named after the package, under Track1 for the
        // second row.
        String track = host.activity.getSharedPreferences(host.activity.getPackageName(), 0).getString("Track1", "");
        // It starts with "0 1500", then a pitch and a time for each note. The times are only
        // matched as digits, since a real 200 ms sleep lies between the taps.
        assertTrue(track, track.matches("0 1500 36 \\d+ 40 \\d+ "));
        com.pridelor.libbase.libvipinfo.VipInfoManager.getInstance().setMember(true);  // recordings are paid to listen
        try {
            StageHost again = new StageHost();
            again.tap(1040, 30);
            again.tap(250, 540);
            again.tap(500, 140);
            assertEquals("36 40", played(StageHost.heard(() -> again.advance(3000))));
        } finally {
            // Reset in finally because VipInfoManager's instance outlives this test and would
            // otherwise unlock songs for the tests after it.
            com.pridelor.libbase.libvipinfo.VipInfoManager.getInstance().setMember(false);
        }
    }

    @Test
    public void thePayButtonAndALockedSongOpenTheCheckoutAndStayLocked() throws Exception {
        host.tap(390, 30);
        assertEquals(PayExecuteActivity.class.getName(),
                shadowOf(host.activity).getNextStartedActivity().getComponent().getClassName());
        host.tap(1040, 30);
        host.tap(500, 140);  // A Time For Us, not free
        assertEquals(PayExecuteActivity.class.getName(),
                shadowOf(host.activity).getNextStartedActivity().getComponent().getClassName());
        // A locked song does not start: the selection moves to it, but the list stays open.
        assertFalse(stage.hasSong);
        assertEquals(2, stage.selectedSong);
        assertEquals(2, stage.gameStage);
    }

    @Test
    public void theSettingsButtonOpensTheSettingsScreen() throws Exception {
        host.tap(470, 30);
        host.tap(640, 520);
        assertEquals(SetActivity.class.getName(),
                shadowOf(host.activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, stage.gameStage);
    }

    @Test
    public void backClosesTheKeyboardTheListTheSongTheMetronomeAndTheChordThenLeaves() throws Exception {
        host.tap(1240, 30);  // listen
        host.tap(1040, 30);
        host.tap(1000, 40);
        // Each back press closes one thing, in this order: keyboard, list, song, metronome, chord.
        // Only the press after that finishes the activity.
        host.activity.onBackPressed();
        assertFalse(stage.keyboardShown);
        host.activity.onBackPressed();
        assertEquals(0, stage.gameStage);
        host.activity.onBackPressed();
        assertFalse(stage.hasSong);
        host.tap(470, 30);
        host.tap(600, 300);
        host.tap(20, 650);
        host.tap(130, 470);
        host.tap(host.whiteX(36), 700);
        host.tap(30, 400);  // metronome
        host.activity.onBackPressed();
        assertEquals(0, stage.metronome);
        // The back press that stops the metronome leaves the chord held at 36.
        assertEquals(36, stage.activeKey);
        host.activity.onBackPressed();
        assertEquals(-1, stage.activeKey);
        assertFalse(host.activity.isFinishing());
        host.activity.onBackPressed();
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void aSongWithoutNotesPlaysNothingAndBreaksNothing() throws Exception {
        host.tap(1040, 30);
        host.tap(1020, 140);  // A Time For Us, learn mode 1: no notes
        // With no notes, nothing sounds and the run goes straight to the results.
        assertEquals("", StageHost.heard(() -> host.advance(1000)));
        assertEquals(3, stage.gameStage);
        host.draw();
        host.tap(640, 430);
        host.draw();
        // After OK the keyboard still plays.
        assertEquals("36", played(StageHost.heard(() -> host.tap(host.whiteX(36), 700))));
    }

    @Test
    public void theWatchdogRestartsOutputAfterAPauseAndTheReadyCountMovesOnlyWhileItRuns() throws Exception {
        host.controller.pause();
        int count = stage.getOnAudioReadyCount();
        host.advance(2000);
        // While paused, the count does not move across 2000 ms.
        assertEquals(count, stage.getOnAudioReadyCount());
        host.controller.resume();
        host.advance(1100);
        count = stage.getOnAudioReadyCount();
        // Running again after 1100 ms, two reads in a row differ by one.
        assertEquals(count + 1, stage.getOnAudioReadyCount());
        // Sound comes out again after the restart.
        assertEquals("36", played(StageHost.heard(() -> host.tap(host.whiteX(36), 700))));
    }

    @Test
    public void theSettingsKeepTheirRanges() throws Exception {
        host.tap(470, 30);
        for (int i = 0; i < 13; i++) {
            host.tap(450, 240);   // fewer keys
            host.tap(450, 430);   // slower
            host.tap(1000, 430);  // transpose down
        }
        // Floors: 14 columns fall to 10, tempo 5 to 1, and transpose 0 to -12; the taps beyond
        // those are ignored.
        assertEquals(10, stage.columnCount);
        assertEquals(1, stage.tempo);
        assertEquals(-12, stage.transpose);
        for (int i = 0; i < 40; i++) {
            host.tap(580, 240);
            host.tap(580, 430);
            host.tap(1150, 430);
        }
        // Ceilings are 49, 9 and 12. With all 49 columns shown the strip has no room to move, so
        // lowerFirstKey is 49 - 49 = 0.
        assertEquals(49, stage.columnCount);
        assertEquals(0, stage.lowerFirstKey);  // all 49 keys shown
        assertEquals(9, stage.tempo);
        assertEquals(12, stage.transpose);
    }

    @Test
    public void aReleaseAwayFromThePressIsNoTap() throws Exception {
        host.press(470, 30);
        host.release(530, 30);
        // With 60 px between press and release, neither the settings button at 470 nor the
        // instrument button fires.
        assertEquals(0, stage.gameStage);
        assertEquals(0, stage.instrument);
    }

    @Test
    public void learnMode1PlaysAMarkedKeyThatIsNotShownItself() throws Exception {
        host.tap(1150, 400);  // +7 twice: keys from 31 shown, the scale's first notes off the keyboard
        host.tap(1150, 400);
        host.tap(1040, 30);
        host.tap(1020, 95);
        String heard = StageHost.heard(() -> host.advance(1600));
        // The marked 36 lies left of the keys shown, so the stage plays it itself and moves on
        // instead of waiting.
        assertEquals("36", played(heard));
        assertTrue(stage.playTime > 1500);
    }

    @Test
    public void theSongsLoadedFromTheAssetAnswerTheirNotesTimesAndStars() {
        int song = 2; // 致爱丽丝-Fur Elise, the song selected at start
        assertEquals(84, stage.getSongLength(song));
        // Positions here alternate pitch and time: position 1 holds 1500, 2 holds the pitch 52,
        // and 3 holds 1720, which is 1500 + 220.
        assertEquals(1500, stage.getSongData(song, 1)); // the lead-in ends as the first chord starts
        assertEquals(52, stage.getSongData(song, 2));
        assertEquals(1720, stage.getSongData(song, 3));
        // A4 over A3: one chord, so both entries carry the time of the chord after it.
        assertEquals(45, stage.getSongData(song, 18));
        assertEquals(33, stage.getSongData(song, 20));
        assertEquals(stage.getSongData(song, 19), stage.getSongData(song, 21));
        // The last position, 83 of 84, holds 1500 + 48 steps of 220, or 12,060 ms.
        assertEquals(1500 + 48 * 220, stage.getSongData(song, 83));
        assertEquals(3, stage.getSongStar(song));
        // A song without notes, and positions outside a song, answer 0.
        assertEquals(0, stage.getSongLength(1));
        assertEquals(0, stage.getSongData(1, -1));
        assertEquals(0, stage.getSongStar(1));
        // 84 equals the length, one past the last position.
        assertEquals(0, stage.getSongData(song, 84));
    }
}
