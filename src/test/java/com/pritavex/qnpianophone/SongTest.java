/*
 * Drives the song list and the song modes through the screen, timing notes against Intro, whose
 * note n starts at 1500 + 400n ms. Taps at (1030, 40) open the list, row() gives the y of a list
 * row, and INTRO_KEYS gives where each of Intro's notes is pressed. waitForTheMarkedKeys steps
 * time until the stage holds for the player. Persistence is checked by destroying the activity
 * through its controller, then building a new Host and checking its stage's fields.
 */
package com.pritavex.qnpianophone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.pridelor.libbase.libvipinfo.VipInfoManager;
import com.pridelor.libbase.paylibrary.ui.PayExecuteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The song list and what plays from it. Intro (推荐), the first song, is free: C D E F G A B C from 1500 ms, 400 ms apart. */
@RunWith(RobolectricTestRunner.class)
public class SongTest {

    /** Intro's keys on the keyboard as it starts. */
    static final int[] INTRO_KEYS = {411, 503, 594, 686, 777, 868, 960, 1051};

    /**
     * Rows start at y 73 and are 44 pixels high, and adding 22 aims at a row's middle, so row(0)
     * is 95 and row(2) is 183.
     */
    static float row(int row) {
        return 73 + row * 44 + 22;
    }

    static void waitForTheMarkedKeys(Host host) {
        // A do-while, so time always moves at least 50 ms even if the stage is already holding; if
        // it never holds, the loop never ends.
        do {
            host.advance(50);
        } while (!host.stage.playbackHeld);
    }

    @Test
    public void theListHasTabsPagesAndRows() throws Exception {
        Host host = new Host();
        MainStage stage = host.stage;
        host.tap(1030, 40);
        assertEquals(2, stage.gameState);
        host.tap(1150, 300); // next page
        host.tap(1150, 300);
        assertEquals(2, stage.categoryPage);
        host.tap(100, 300); // previous page
        host.tap(100, 300);
        host.tap(100, 300); // from the first page to the last
        // Paging back from the first page wraps to the last, 61.
        assertEquals(61, stage.categoryPage);
        host.tap(950, 550); // nursery songs
        assertEquals(2, stage.currentTab);
        host.tap(500, row(0)); // ABC Song, free
        assertEquals(0, stage.gameState);
        // Choosing a free song closes the list, with gameState back at 0 and editing set.
        assertEquals(156, stage.selectedIndex);
        assertTrue(stage.editing);
        host.tap(1030, 40);
        host.tap(1100, 550); // drum lessons
        host.tap(1020, row(0)); // Drum Lesson 1 to learn: the pads
        assertEquals(620, stage.selectedIndex);
        // Choosing a drum lesson switches soundSlot to 8, the drum bank, as in PlayTest.
        assertEquals(8, stage.soundSlot);
        host.tap(1030, 40);
        host.tap(20, 700); // outside the list: closes it
        assertEquals(0, stage.gameState);
    }

    @Test
    public void theOnScreenKeyboardFiltersTheList() throws Exception {
        Host host = new Host();
        MainStage stage = host.stage;
        host.tap(1030, 40);
        host.tap(1000, 40); // the search field opens the keyboard
        assertTrue(stage.searchKeyboardOpen);
        host.tap(240, 550); // a
        host.tap(740, 610); // b
        // Each letter narrows the list: "ab" matches 15 songs and "abc" 2, and backspace returns
        // to the 15 of "ab".
        assertEquals(15, stage.filteredCount);
        host.tap(540, 610); // c
        assertEquals("abc", stage.searchText);
        assertEquals(2, stage.filteredCount);
        host.tap(1050, 610); // backspace
        assertEquals(15, stage.filteredCount);
        // Typing c again restores "abc" before the keyboard closes, so the first row is ABC Song.
        host.tap(540, 610);
        host.tap(1050, 680); // the keyboard's close key
        assertFalse(stage.searchKeyboardOpen);
        host.tap(500, row(0)); // the first match, ABC Song
        assertEquals(156, stage.selectedIndex);
    }

    @Test
    public void listeningPlaysTheNotesInTimeAndSeekingMovesOn() throws Exception {
        Host host = new Host();
        host.tap(1030, 40);
        host.tap(500, row(0)); // Intro, to listen
        host.played();
        host.advance(1400);
        // Intro's first note is at 1500 ms, so nothing has sounded by 1400, and C, pitch 36, has
        // by 1600.
        assertEquals("", host.played());
        host.advance(200);
        assertEquals("playAudio pitch=36 transpose=0 bank=0\n", host.played());
        host.advance(400);
        // At 2000 ms C ends as D, 38, starts.
        assertTrue(host.played().contains("stopPlayAudio pitch=36 transpose=0 bank=0\nplayAudio pitch=38 "));
        host.tap(940, 40); // the top bar is the song's time line while it plays: to 3600 ms of 4700
        // The notes fall at 3500 and 3900 ms, so from 3600 none sounds by 3850, and B, 47, has by
        // 4050; 1000 ms more passes the end at 4700.
        host.advance(250);
        assertFalse(host.played().contains("playAudio"));
        host.advance(200);
        assertTrue(host.played().contains("playAudio pitch=47 "));
        host.advance(1000);
        assertFalse(host.stage.editing); // the end
    }

    @Test
    public void learnMode1WaitsForTheMarkedKeys() throws Exception {
        Host host = new Host();
        MainStage stage = host.stage;
        host.tap(1030, 40);
        host.tap(1020, row(0));
        assertEquals(1, stage.phase);
        host.advance(1700);
        assertEquals(1, stage.keyStates[36]);
        assertEquals(1500, stage.playOffset); // held at the note's time
        host.played();
        host.tap(INTRO_KEYS[1], 600); // not the marked key: it sounds, the song still waits
        assertTrue(host.played().contains("playAudio pitch=38 "));
        assertEquals(1500, stage.playOffset);
        host.tap(INTRO_KEYS[0], 600);
        assertTrue(host.played().contains("playAudio pitch=36 "));
        host.advance(200);
        // Only the marked key lets time move on.
        assertTrue(stage.playOffset > 1500);
        waitForTheMarkedKeys(host);
        assertEquals(1, stage.keyStates[38]);
        host.advance(600); // half a second more without the key ends the run
        // The run ends on the result screen, gameState 3.
        assertEquals(3, stage.gameState);
        assertTrue(host.played().contains("playAudio pitch=12 transpose=0 bank=0"));
    }

    @Test
    public void learnMode2PlaysTheSongInFourLanes() throws Exception {
        Host host = new Host();
        MainStage stage = host.stage;
        host.tap(1030, 40);
        host.tap(1080, row(0));
        assertEquals(2, stage.phase);
        waitForTheMarkedKeys(host);
        assertEquals(1, stage.keyStates[36]);
        host.played();
        host.tap(250, 600); // lane 0 holds the fourth note, F: it sounds, the song waits
        assertTrue(host.played().contains("playAudio pitch=41 "));
        assertEquals(1, stage.keyStates[36]);
        host.tap(500, 600); // lane 1: the first note
        assertTrue(host.played().contains("playAudio pitch=36 "));
        // Playing the marked note clears its mark.
        assertEquals(0, stage.keyStates[36]);
        waitForTheMarkedKeys(host);
        // The next lane, at x 800, holds the second note, D.
        host.tap(800, 600);
        assertTrue(host.played().contains("playAudio pitch=38 "));
    }

    @Test
    public void aStarForPlayingOnTimeIsKeptAcrossARestart() throws Exception {
        Host host = new Host();
        host.tap(1030, 40);
        host.tap(1020, row(0));
        // Each of the eight notes is tapped as soon as the stage holds for it.
        for (int x : INTRO_KEYS) {
            waitForTheMarkedKeys(host);
            host.tap(x, 600);
        }
        host.played();
        host.advance(1200);
        assertEquals(3, host.stage.gameState); // the result
        assertEquals(1, host.stage.fadeCount);
        assertTrue(host.played().contains("playAudio pitch=60 transpose=0 bank=0")); // the star lights up
        // The star is written to the shared preferences under YellowStar, with the value beginning
        // "1 0 ".
        assertTrue(host.activity.getSharedPreferences("com.drasatia.piano", Context.MODE_PRIVATE)
                .getString("YellowStar", "").startsWith("1 0 "));
        host.tap(640, 430);
        assertEquals(0, host.stage.gameState);
        host.controller.pause().stop().destroy();
        // A fresh Host builds a new activity, so earnedStars[0] being 1 shows the star survived
        // the destroy.
        assertEquals(1, new Host().stage.earnedStars[0]);
    }

    @Test
    public void aRecordedTrackIsSavedAndPlaysBack() throws Exception {
        Host host = new Host();
        host.tap(1030, 40);
        host.tap(250, 550); // my tracks
        host.tap(820, row(0)); // the first track's record button
        assertEquals(4, host.stage.gameState);
        host.tap(500, 430); // OK
        assertTrue(host.stage.recording);
        host.tap(100, 600);
        Thread.sleep(300); // the recording takes the wall clock's time
        host.tap(190, 600);
        host.tap(1200, 200); // stop
        assertFalse(host.stage.recording);
        String[] track = host.activity.getSharedPreferences("com.drasatia.piano", Context.MODE_PRIVATE)
                .getString("Track0", "").split(" ");
        // The saved track begins 0, 1500, 31, which puts the first note, pitch 31, at 1500 ms.
        assertEquals("0 1500 31", String.join(" ", track[0], track[1], track[2]));
        int second = Integer.parseInt(track[3]);
        // The 300 ms sleep puts the second note at least 1800 ms in, and it is followed by 33 and
        // a value 1024 past it.
        assertTrue(second >= 1800);
        assertEquals("33 " + (second + 1024), track[4] + " " + track[5]);
        host.played();
        host.tap(1240, 40); // play: the new track is selected
        host.advance(1600);
        assertTrue(host.played().contains("playAudio pitch=31 "));
        // 1600 + (second - 1500) = second + 100 ms, just past the second note.
        host.advance(second - 1500);
        assertTrue(host.played().contains("playAudio pitch=33 "));
        host.controller.pause().stop().destroy();
        // After a restart the track is read back as six values.
        assertEquals(6, new Host().stage.entryNotes[0].length);
    }

    @Test
    public void thePayButtonAndALockedSongOpenTheCheckout() throws Exception {
        Host host = new Host();
        host.tap(390, 40);
        assertEquals(PayExecuteActivity.class.getName(),
                shadowOf(host.activity).getNextStartedActivity().getComponent().getClassName());
        host.tap(1030, 40);
        host.tap(500, row(2)); // 致爱丽丝-Fur Elise
        assertEquals(PayExecuteActivity.class.getName(),
                shadowOf(host.activity).getNextStartedActivity().getComponent().getClassName());
        // A locked song opens checkout instead of playing: editing stays off and the list stays
        // open.
        assertFalse(host.stage.editing);
        assertEquals(2, host.stage.gameState);
    }

    @Test
    public void aSongWithoutNotesPlaysNothingAndBreaksNothing() throws Exception {
        // Member status lives in the shared instance from getInstance(), so the finally block
        // resets it for the tests that follow.
        VipInfoManager.getInstance().setMember(true);
        try {
            Host host = new Host();
            host.tap(1030, 40);
            host.played();
            host.tap(500, row(1)); // A Time For Us (罗密欧与朱丽叶), paid for
            // A member's paid song starts no checkout.
            assertNull(shadowOf(host.activity).getNextStartedActivity());
            assertTrue(host.stage.editing);
            host.advance(500);
            // With no notes the song ends within 500 ms and prints nothing.
            assertFalse(host.stage.editing);
            assertEquals("", host.played());
        } finally {
            VipInfoManager.getInstance().setMember(false);
        }
    }
}
