/*
 * Checks how the stage handles the activity around it: opening the settings screen, a chain of
 * back presses, and pause and resume of the sound output. It also checks that a whole song leaves
 * no note on. Sound output is observed both as printed lines and through getOnAudioReadyCount,
 * which keeps rising only while output runs.
 */
package com.pritavex.qnpianophone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import com.pridelor.libbase.scafflibbase.SetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The stage in its activity: the settings screen, back, the activity's life and the sound output. */
@RunWith(RobolectricTestRunner.class)
public class StageTest {

    @Test
    public void theSettingsPanelsMoreButtonOpensTheSettingsScreen() throws Exception {
        Host host = new Host();
        host.tap(470, 40);
        host.tap(640, 520);
        assertEquals(SetActivity.class.getName(),
                shadowOf(host.activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backClosesOneThingAtATimeThenLeaves() throws Exception {
        Host host = new Host();
        MainStage stage = host.stage;
        host.tap(1240, 40); // play the song
        // While a song plays, back stops it first.
        host.activity.onBackPressed();
        assertFalse(stage.editing);
        host.tap(470, 40);
        host.tap(600, 300); // chord mode
        host.tap(20, 700);
        host.tap(156, 470); // a pattern
        host.tap(100, 600); // held under it
        host.tap(30, 400); // the metronome
        host.tap(1030, 40); // the list
        host.tap(1000, 40); // and its keyboard
        // With pattern, held note, metronome, list and search keyboard all open, each back press
        // undoes one, newest first, and the last press finishes the activity.
        host.activity.onBackPressed();
        assertFalse(stage.searchKeyboardOpen);
        assertEquals(2, stage.gameState);
        host.activity.onBackPressed();
        assertEquals(0, stage.gameState);
        assertEquals(1, stage.metronomeMode);
        host.activity.onBackPressed();
        assertEquals(0, stage.metronomeMode);
        // Back stops the metronome but keeps the held G, 31.
        assertEquals(31, stage.heldNote);
        host.activity.onBackPressed();
        assertEquals(-1, stage.heldNote);
        assertFalse(host.activity.isFinishing());
        host.activity.onBackPressed();
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void pausingStopsTheSoundAndTheTickerAndResumingRestartsThem() throws Exception {
        Host host = new Host();
        MainStage stage = host.stage;
        host.tap(30, 400); // the metronome, ticking on the ticker
        host.controller.pause();
        int count = stage.getOnAudioReadyCount(); // the device counts while output runs
        // Reading the count twice with nothing in between shows it no longer moves.
        assertEquals(count, stage.getOnAudioReadyCount());
        host.played();
        host.advance(2000);
        assertEquals("", host.played());
        host.controller.resume();
        assertNotEquals(count, stage.getOnAudioReadyCount());
        host.advance(2000);
        assertTrue(host.played().contains("playAudio pitch=93 "));
        // output that stops by itself is restarted by the ticker's watchdog within a second
        stage.stopAudio();
        count = stage.getOnAudioReadyCount();
        assertEquals(count, stage.getOnAudioReadyCount());
        // 1100 ms passes the watchdog's second.
        host.advance(1100);
        assertNotEquals(count, stage.getOnAudioReadyCount());
    }

    @Test
    public void aPlayedSongLeavesNoNoteSounding() throws Exception {
        Host host = new Host();
        host.tap(1240, 40); // play the song selected at start, 致爱丽丝-Fur Elise: 41 notes, some in chords
        // 13 seconds outlasts the song, which the editing check confirms.
        host.advance(13000);
        assertFalse(host.stage.editing);
        Set<String> sounding = new HashSet<>();
        int played = 0;
        // Each playAudio line adds its pitch, transpose and bank, taken after the 10-character
        // prefix, and any other line removes them, taken after the 14-character stopPlayAudio
        // prefix. An empty set at the end means every note was stopped.
        for (String line : host.played().split("\n")) {
            if (line.startsWith("playAudio ")) {
                played++;
                sounding.add(line.substring(10));
            } else {
                sounding.remove(line.substring(14));
            }
        }
        // 41 plays matches the song's 41 notes, with chords counted note by note.
        assertEquals(41, played);
        assertEquals(Collections.emptySet(), sounding);
    }
}
