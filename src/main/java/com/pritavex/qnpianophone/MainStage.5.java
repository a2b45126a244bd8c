package com.pritavex.qnpianophone;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class MainStage extends GLSurfaceView {
	
	static final int[] KEY_OFFSETS_C;

	static final int[] KEY_OFFSETS_D;
	
	static final int MODE_CHORD = 4;
	static final int FIRST_ROW = 0;
	
	boolean chordPanelOpen = false;
	int keyboardMode = 1;
	String chordName = "";
	
	Context context;
	
	/**
	 * Modes are 1 for lower case, 0 for upper case on one key only, and 2 for caps lock. Key 39
	 * cycles 1 to 0 to 2 and back to 1. A redraw is requested after every key, even ignored ones.
	 */
	void handleKey(int keyCode)
	{
		switch(keyboardMode)
		{
		case 1: // Small case
			switch(keyCode)
			{
			
			case 41: // X Hard back
				chordPanelOpen = false;
				onScreenChanged();
				break;
			case 39: // > Large case
				keyboardMode = 0;
				break;
			case 40: // Soft backspace
				if(chordName.length() > 0) {
					chordName = chordName.substring(0,chordName.length()-1);
					filterSongs();
				}
				break;
			default: // Regular key
				// Codes 0 to 38 index the 39-character table. The name stops growing at 64
				// characters.
				if(keyCode >= 0 && keyCode < 39 && chordName.length()<64) {
					String s = "1234567890qwertyuiopasdfghjklzxcvbnm ,.";
					chordName += s.charAt(keyCode);
					filterSongs();
				}
				break;
			}
			break;
		// Any key except 39 drops back to lower case, even backspace on an empty name.
		case 0: // Large case for one key
			switch(keyCode)
			{
			
			case 41: // X Hard back
				keyboardMode = 1;
				chordPanelOpen = false;
				onScreenChanged();
				break;
			case 39: // > Caps lock
				keyboardMode = 2;
				break;
			case 40: // Soft backspace
				if(chordName.length() > 0) {
					chordName = chordName.substring(0,chordName.length()-1);
					filterSongs();
				}
				keyboardMode = 1;
				break;
			default: // Regular key
				if(keyCode >= 0 && keyCode < 39 && chordName.length()<64) {
					String s = "1234567890QWERTYUIOPASDFGHJKLZXCVBNM ,.";
					chordName += s.charAt(keyCode);
					filterSongs();
				}
				keyboardMode = 1;
				break;
			}
			break;
		case 2: // Caps lock
			switch(keyCode)
			{
			
			case 41: // X Hard back
				chordPanelOpen = false;
				onScreenChanged();
				break;
			case 39: // > Small case
				keyboardMode = 1;
				break;
			case 40: // Soft backspace
				if(chordName.length() > 0) {
					chordName = chordName.substring(0,chordName.length()-1);
					filterSongs();
				}
				break;
			default: // Regular key
				if(keyCode >= 0 && keyCode < 39 && chordName.length()<64) {
					String s = "1234567890QWERTYUIOPASDFGHJKLZXCVBNM ,.";
					chordName += s.charAt(keyCode);
					filterSongs();
				}
				break;
			}
			break;
		}
		requestRender();
	}

	String getPreference(String p) {
		// Reads the private preferences file named after the package, and a missing key gives "".
		return context.getSharedPreferences(this.getContext().getPackageName(), Context.MODE_PRIVATE).getString(p, "");
	}
}
