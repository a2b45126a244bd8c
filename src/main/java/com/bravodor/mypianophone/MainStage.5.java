package com.bravodor.mypianophone;

import android.content.Context;
import android.opengl.GLSurfaceView;

////////////////////////////////////////////////////////////////////////////////////////////////////
public class MainStage extends GLSurfaceView {
	//==============================================================================================

	static final int MODE_NONE = 0;

	static final int[] KEY_NOTES;

	static final int KEY_ROWS = 4;

	static final int[] DURATION_TABLE;

	//==============================================================================================
	boolean autoPlay = false;

	//==============================================================================================
	int cursorIndex = 1;                                         // [0] shift for one key, [1] lower case, [2] caps lock
	String inputText = "";                                       // Text typed on the on-screen keyboard (max 64 chars)
	Context context;

	//==============================================================================================
	void onKeyPress(final int i) {
		// Shift cycles lower case (1) to one-key shift (0) to caps lock (2) and back to lower
		// case. In every state, keys 39, 40 and 41 are shift, erase and close.
		switch (cursorIndex) {

			case 2: // caps lock
				switch (i) {
					case 41: // close keyboard
						autoPlay = false;
						onModeChanged();
						break;
					case 39: // shift
						cursorIndex = 1;
						break;
					case 40: // erase
						if (inputText.length() > 0) {
							inputText = inputText.substring(0, inputText.length() - 1);
							filterSongs();
						}
						break;
					default: // letter input
						// Codes 0 to 38 map one-to-one onto the 39-character layout string, and
						// other codes are ignored. The length is checked before appending.
						if (i >= 0 && i < 39 && inputText.length() < 64) {
							inputText += "1234567890QWERTYUIOPASDFGHJKLZXCVBNM ,.".charAt(i);
							filterSongs();
						}
						break;
				}
				break;

			case 1: // lower case
				switch (i) {
					case 41: // close keyboard
						autoPlay = false;
						onModeChanged();
						break;
					case 39: // shift
						cursorIndex = 0;
						break;
					case 40: // erase
						if (inputText.length() > 0) {
							inputText = inputText.substring(0, inputText.length() - 1);
							filterSongs();
						}
						break;
					default: // letter input
						if (i >= 0 && i < 39 && inputText.length() < 64) {
							inputText += "1234567890qwertyuiopasdfghjklzxcvbnm ,.".charAt(i);
							filterSongs();
						}
						break;
				}
				break;

			case 0: // shift for one key, then back to lower case
				switch (i) {
					case 41: // close keyboard
						cursorIndex = 1; // lower case
						autoPlay = false;
						onModeChanged();
						break;
					case 39: // shift
						cursorIndex = 2; // caps lock
						break;
					case 40: // erase
						if (inputText.length() > 0) {
							inputText = inputText.substring(0, inputText.length() - 1);
							filterSongs();
						}
						// Erase also ends the one-key shift, even when the text is already empty.
						cursorIndex = 1;
						break;
					default: // letter input
						if (i >= 0 && i < 39 && inputText.length() < 64) {
							inputText += "1234567890QWERTYUIOPASDFGHJKLZXCVBNM ,.".charAt(i);
							filterSongs();
						}
						// This reset runs even when the key was ignored, so any non-shift key ends
						// the one-key shift.
						cursorIndex = 1;
						break;
				}
				break;
		}

		// Redraws after every key, including ignored ones.
		requestRender();
	}

	//==============================================================================================
	String getPref(String ref) {
		// A missing key reads as an empty string. Mode 0 opens the package-named preferences file
		// privately.
		return context.getSharedPreferences(getContext().getPackageName(), 0).getString(ref, "");
	}

}
