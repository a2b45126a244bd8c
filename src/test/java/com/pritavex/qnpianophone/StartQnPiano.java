/*
 * Runs one scripted session under Robolectric: three separate key presses, then one press dragged
 * across the keyboard, then two taps that open the song list and play its first song. After each
 * stage it prints host.played(), and it ends by pausing, stopping and destroying the controller,
 * in that order.
 */
package com.pritavex.qnpianophone;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command for qnpianophone: Robolectric hosts the launcher and Host plays the GL
 * thread's and the player's part. What the stage plays is printed as the sound device's stand-in
 * (native-lib) reports it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartQnPiano {

    @Test
    public void start() throws Exception {
        Host host = new Host();
        System.out.println("qnpianophone started");
        // These are three presses at the same height, 90 apart in x, and each is held for
        // advance(300) before its release.
        for (int x : new int[] {100, 190, 280}) {
            host.touch(MotionEvent.ACTION_DOWN, 0, x, 600);
            host.advance(300);
            host.touch(MotionEvent.ACTION_UP, 0, x, 600);
        }
        System.out.print("three keys played\n" + host.played());
        host.touch(MotionEvent.ACTION_DOWN, 0, 100, 600);
        // This makes six moves, at x 190, 280, 370, 460, 550 and 640, each followed by
        // advance(200). The press begun just above stays down the whole time, and the release
        // comes after the loop, at 700.
        for (int x = 190; x < 700; x += 90) {
            host.touch(MotionEvent.ACTION_MOVE, 0, x, 600);
            host.advance(200);
        }
        host.touch(MotionEvent.ACTION_UP, 0, 700, 600);
        System.out.print("a slide up the keyboard\n" + host.played());
        host.tap(1030, 40); // the song list
        host.tap(500, 95); // its first song, Intro (free), to listen to
        host.advance(5000);
        System.out.print("Intro listened to\n" + host.played());
        host.controller.pause().stop().destroy();
    }
}
