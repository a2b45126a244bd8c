/*
 * Launches the piano through StageHost, plays five white keys by touch, then lets a song play
 * while printing what sounded.
 */
package com.bravodor.mypianophone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command for the piano: launches it as the host would, plays a scale by
 * touches, then listens to the first song of the list; the sound device's stand-in prints each
 * note played and stopped.
 */
@RunWith(RobolectricTestRunner.class)
public class StartMyPiano {

    @Test
    public void start() throws Exception {
        StageHost host = new StageHost();
        System.out.println("piano started; keys " + host.stage.lowerFirstKey + ".." + (host.stage.lowerFirstKey + host.stage.columnCount - 1)
                + " shown; playing C D E F G by touch:");
        for (int pitch : new int[] {36, 38, 40, 41, 43}) {
            // y = 700 lies near the bottom of the 720-high surface, on the lower keyboard.
            host.press(host.whiteX(pitch), 700);
            // Each key is held for 300 ms of looper time before it is released.
            host.advance(300);
            host.release(host.whiteX(pitch), 700);
        }
        host.tap(1040, 30);
        host.tap(500, 95);
        System.out.println("listening to " + com.drasatia.piano.SongCatalog.songTitles[host.stage.selectedSong] + ":");
        // This runs at most 50 steps of 100 ms, 5 s in all, and stops earlier once hasSong turns
        // false.
        for (int i = 0; i < 50 && host.stage.hasSong; i++) {
            host.advance(100);
            host.draw();
        }
        System.out.println("done");
    }
}
