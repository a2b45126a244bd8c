package com.pritavex.qnpianophone;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.opengl.GLSurfaceView;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import com.drasatia.piano.PayHelper;
import com.drasatia.piano.SongCatalog;
import com.pridelor.libbase.qlog.QLog;
import java.util.Arrays;
import java.util.Random;

public class MainStage extends GLSurfaceView {
	private final static String logTag;
	static final int[] vibrationPattern;
	private static final int MAX_TOTAL_COLUMNS = 49;
	private static final int FIRST_ROW = 248;
	private static final int SEEK_BAR_SIZE = 75;
	int flushCount;
	int activeCount;
	int audioChannel = 0;
	boolean recording = false;
	int autoPlayMode = 0;
	int cycleIndex = 0;
	int toggleC = 0;
	int difficulty = 1;
	int autoMode = 0;
	int columnDivisor = 14;
	static final int mode_auto = 1;
	static final int mode_bassOnly = 2;
	static final int mode_halfOctave = 3;
	static final int mode_chordOnly = 4;
	static final int mode_fullOctave = 5;
	static final int mode_limit = 6;
	static final int mode_alt = 1;
	static final int mode_record = 2;
	static final int mode_pause = 3;
	static final int mode_stop = 4;
	static final int mode_seek = 5;
	static final int mode2_exit = 7;
	static final int[] KEY_OFFSETS_A;
	static final int[] KEY_OFFSETS_B;
	static final int[] KEY_OFFSETS_C;
	int phase = 0;
	boolean pulseUp = true;
	float alpha = 1.0f;
	CountDownTimer timer = null;
	float scaleX;
	float scaleY;
	int fadeCount = 0;
	Particle[] bursts = new Particle[32];
	Particle[] leftFades = new Particle[32];
	Random random = new Random();
	boolean isLocked = false;
	boolean editing = false;
	int[] keyStates = new int[93];
	class Particle {
		float elapsed;
		float angle;
		float alpha2;
		float scale;
		float alpha;
	}
	String[] songKeys;
	String[] categoryNames;
	int listPage = 0;
	int selectedIndex = 0;
	int selectedEntry = 0;
	int playOffset = 0;
	int noteIndex2 = 0;
	boolean dirtyFlag = false;
	boolean listDirty = true;
	boolean idle = true;
	boolean refreshFilter = true;
	static final int state_main = 0;
	private static final int state_list = 1;
	private static final int state_freePlayHelp = 2;
	private static final int state_chordPicker = 3;
	int gameState = 0;
	float scrollOffset = 0;
	boolean chordPanelOpen = false;
	int heldNote;
	int chordRootIndex;
	int chordRootNote;
	String chordName = "";
	String[] filteredTitles;
	int[][] chordTable;
	int filteredCount = 0;
	int[][] entryNotes = new int[SongCatalog.trackNames.length][];
	int[] noteBuffer = new int[1000];
	int noteCount = 0;
	int[] noteCounts = new int[SongCatalog.songTitles.length + SongCatalog.trackNames.length];
	int[] dotCounts = new int[SongCatalog.songTitles.length + SongCatalog.trackNames.length];
	int eventIndex;
	Context context;

	boolean handleRelease(float syncX, float y, float x) {
		boolean handled = false;
		QLog.log(logTag, "ReleasedTop:var1:" + syncX + ":var2:" + y + ":var3:" + x);
		// All buttons share one column, 75 units wide, starting at syncX, and the y band picks the
		// button.
		if (x >= syncX && x < syncX + SEEK_BAR_SIZE) {
			if (y >= 433 && y < 508) {
				gameState = state_list;
				onScreenChanged();
				requestRender();
				handled = true;
			} else if (y >= 350 && y < 433) {
				PayHelper.initPayment(getContext());
				handled = true;
			} else if (!editing && y >= 508 && y < 1000) {
				// cycleIndex runs from 0 to 8. The value 8 means channel 0 with no scroll, and
				// other values select that channel.
				cycleIndex = (cycleIndex + 1) % 9;
				if (cycleIndex == 8) {
					audioChannel = 0;
					scrollOffset = 0f;
				} else {
					audioChannel = cycleIndex;
					if (difficulty != mode_chordOnly) {
						scrollOffset = 0f;
					} else {
						scrollOffset = 360f;
					}
				}
				requestRender();
				handled = true;
			} else if (y >= 1000 && y < 1076) {
				gameState = state_freePlayHelp;
				onScreenChanged();
				requestRender();
				handled = true;
			} else if (y >= 1076 && y < 1138) {
				// Tapping the active mode again returns to phase 0 and resyncs the playhead.
				// Otherwise playback restarts at offset 0 only if editing was off.
				if (phase == 1) {
					setMode(0);
					isLocked = false;
					dirtyFlag = false;
					clearKeyStates();
					findPlayheadIndex();
				} else {
					setMode(1);
					isLocked = false;
					dirtyFlag = false;
					clearKeyStates();
					if (!editing) {
						idle = true;
						playOffset = 0;
						editing = true;
					}
					autoMode = 0;
					heldNote = -1;
					// Recordings fall outside songTitles and keep the current settings, while drum
					// lessons force cycleIndex to 8.
					if (selectedIndex < SongCatalog.songTitles.length) {
						if (selectedIndex < SongCatalog.songTitles.length - SongCatalog.drumLessons.length) {
							scrollOffset = 0f;
							difficulty = 1;
							cycleIndex = audioChannel;
							autoPlayMode = 0;
						} else {
							scrollOffset = 0f;
							cycleIndex = 8;
						}
					}
				}
				requestRender();
				handled = true;
			} else if (y >= 1138 && y < 1205) {
				if (phase == 2) {
					setMode(0);
					isLocked = false;
					dirtyFlag = false;
					clearKeyStates();
					findPlayheadIndex();
				} else {
					setMode(2);
					isLocked = false;
					dirtyFlag = false;
					clearKeyStates();
					if (!editing) {
						playOffset = 0;
						idle = true;
						editing = true;
					}
					autoMode = 0;
					heldNote = -1;
					if (selectedIndex < SongCatalog.songTitles.length) {
						if (selectedIndex < SongCatalog.songTitles.length - SongCatalog.drumLessons.length) {
							scrollOffset = 0f;
							difficulty = 1;
							cycleIndex = audioChannel;
							autoPlayMode = 0;
						} else {
							scrollOffset = 0f;
							cycleIndex = 8;
						}
					}
				}
				requestRender();
				handled = true;
			} else if (y >= 1205 && y < 1280) {
				setMode(0);
				// Leaving edit mode scores the run before the key states are cleared.
				if (editing) {
					updatePlayback();
					clearKeyStates();
				} else {
					idle = true;

				}
				playOffset = 0;
				editing = !editing;
				autoMode = 0;
				heldNote = -1;
				requestRender();
				handled = true;

			}
		}
		return handled;

	}

	void applyVibration() {
		for (int col = 0; col < 8; col++) {
			// vibrationPattern holds rows of 8 columns, and toggleC selects the row.
			setKeepVibrating(col, vibrationPattern[toggleC * 8 + col]);
		}
	}

	void clearKeyStates() {
		Arrays.fill(keyStates, 0);
	}

	public void startTimer2() {
		if (timer != null) {
			timer.start();
		}
	}

	void reset() {
	}

	public native void playAudio(int index, int note, int velocity);

	public native void stopPlayAudio(int loop, int note, int velocity);

	public native void startAudio();

	public native void stopAudio();

	public native void loadAsset(AssetManager am, String name, int slot);

	public native void loadSong(AssetManager assetManager, String name);

	public native int getOnAudioReadyCount();

	public native int getSongData(int songIndex, int noteIndex);

	public native int getSongLength(int songIndex);

	public native int getSongStar(int songIndex);

	public native void setKeepVibrating(int col, int onOff);

	void setMode(int mode) {
		phase = mode;
		alpha = 1.0f;
		pulseUp = true;
	}

	int advanceIndex(int index, int iter) {
		int val = index;
		// The clamp keeps a window of columnDivisor columns inside MAX_TOTAL_COLUMNS. With a
		// divisor of 14, index 30 and step 5 give 35, while index 20 gives 25.
		if (val + columnDivisor >= MAX_TOTAL_COLUMNS - iter) {
			val = MAX_TOTAL_COLUMNS - columnDivisor;
		} else {
			val += iter;
		}
		return val;
	}

	void saveTrack() {
		editing = false;
		setMode(0);
		updatePlayback();
		clearKeyStates();
		recording = false;
		int idx = 0;
		int updatedIndex = 0;
		// fill each empty delay slot with the next non-zero one and continue after it
		while (idx < noteCount) {
			// Delays sit at the odd slots of note/delay pairs. A zero delay takes the next
			// non-zero delay, which is then zeroed, and scanning resumes after that donor. For
			// example, delays 0,5,0,3 become 5,0,3,0. If no donor remains, updatedIndex reaches
			// noteCount and the loop ends.
			if (noteBuffer[idx * 2 + 1] == 0) {
				for (updatedIndex = idx + 1; updatedIndex < noteCount; updatedIndex++) {
					if (noteBuffer[updatedIndex * 2 + 1] != 0) {
						noteBuffer[idx * 2 + 1] = noteBuffer[updatedIndex * 2 + 1];
						noteBuffer[updatedIndex * 2 + 1] = 0;
						break;
					}
				}
				idx = updatedIndex;
			}
			++idx;
		}
		//累加时间
		for (idx = 1; idx < noteCount; ++idx) {
			// This turns per-note delays into running times, so 5,0,3,0 becomes 5,5,8,8.
			// findPlayheadIndex compares these times against playOffset.
			noteBuffer[idx * 2 + 1] += noteBuffer[(idx - 1) * 2 + 1];
		}
		// Recordings follow all song titles in the index space shared by noteCounts and dotCounts.
		selectedIndex = SongCatalog.songTitles.length + selectedEntry;
		int[] notes = new int[noteCount * 2];
		entryNotes[selectedEntry] = notes;
		for (idx = 0; idx < noteCount * 2; ++idx) {
			entryNotes[selectedEntry][idx] = noteBuffer[idx];
		}
		noteCounts[selectedIndex] = songRating(selectedIndex);
		dotCounts[selectedIndex] = 0;
		idx = SongCatalog.songTitles.length;
		String val = "";
		while (idx < SongCatalog.songTitles.length + SongCatalog.trackNames.length) {
			val += String.format("%d ", dotCounts[idx]);
			++idx;
		}
		savePreference("YellowStarRecording", val);
		listDirty = true;
		String val2 = "";
		idx = 0;
		while (idx < noteCount * 2) {
			String buffer = val2 + String.format("%d ", noteBuffer[idx]);
			++idx;
			val2 = buffer;
		}
		savePreference(String.format("Track%d", selectedEntry), val2);

	}

	void updatePlayback() {
		if (activeCount > 0 && playOffset >= noteAt(selectedIndex, songNoteCount(selectedIndex) - 1)) {
			// A particle pair is awarded when at least 90% of active notes were flushed, using
			// integer math, so 20 active notes need 18. At most 32 are awarded, matching the array
			// sizes.
			if (flushCount >= activeCount * 9 / 10 && fadeCount < 32) {
				Particle p = leftFades[fadeCount];
				p.elapsed = random.nextInt(1280);
				leftFades[fadeCount].alpha2 = random.nextInt(210) + 75;
				leftFades[fadeCount].angle = random.nextInt(360);
				leftFades[fadeCount].scale = 0.5f + random.nextFloat();
				leftFades[fadeCount].alpha = 0.0f;
				bursts[fadeCount].elapsed = random.nextInt(320) + 50;
				bursts[fadeCount].alpha2 = random.nextInt(520) + 100;
				if ((bursts[fadeCount].alpha2 * 21.0f) + (bursts[fadeCount].elapsed * 36.0f) - 15120.0f >= 0.0f) {
					bursts[fadeCount].elapsed += 860.0f;
					bursts[fadeCount].alpha2 = 720.0f - bursts[fadeCount].alpha2;
				}
				bursts[fadeCount].angle = random.nextInt(360);
				bursts[fadeCount].scale = 0.5f + random.nextFloat();
				bursts[fadeCount].alpha = 0.0f;
				this.fadeCount++;
			}
			// The counters reset so the same finished run cannot award again.
			activeCount = 0;
			flushCount = 0;
		}
		// Only a new best is saved, into one of three lists: regular songs, drum lessons (the last
		// drumLessons.length titles), or recordings after all titles.
		if (selectedIndex >= 0 && selectedIndex < SongCatalog.songTitles.length + SongCatalog.trackNames.length && dotCounts[selectedIndex] < fadeCount) {
			dotCounts[selectedIndex] = fadeCount;
			String buffer = "";
			int i = 0;
			if (selectedIndex < SongCatalog.songTitles.length - SongCatalog.drumLessons.length) {
				while (i < SongCatalog.songTitles.length - SongCatalog.drumLessons.length) {
					buffer += String.format("%d ", Integer.valueOf(dotCounts[i]));
					++i;
				}
				savePreference("YellowStar", buffer);
			} else {
				if (selectedIndex >= SongCatalog.songTitles.length) {
					if (selectedIndex < SongCatalog.songTitles.length + SongCatalog.trackNames.length) {
						i = SongCatalog.songTitles.length;
						while (i < SongCatalog.songTitles.length + SongCatalog.trackNames.length) {
							buffer += String.format("%d ", Integer.valueOf(dotCounts[i]));
							++i;
						}
						savePreference("YellowStarRecording", buffer);
					}
				} else {
					i = SongCatalog.songTitles.length - SongCatalog.drumLessons.length;
					while (i < SongCatalog.songTitles.length) {
						buffer += String.format("%d ", Integer.valueOf(dotCounts[i]));
						++i;
					}
					savePreference("YellowStarDrum", buffer);
				}
			}
		}
	}

	/**
	 * Each back press closes one layer, in this order. The method returns true only when nothing
	 * was left to close.
	 */
	public boolean consumeBack() {
		if (chordPanelOpen) {
			chordPanelOpen = false;
			requestRender();
			return false;
		}
		if (gameState != 0) {
			if (gameState == state_chordPicker) {
				idle = true;
				editing = false;
				setMode(0);
				clearKeyStates();
			}
			gameState = 0;
			onScreenChanged();
			requestRender();
			return false;
		}
		if (editing) {
			editing = false;
			setMode(0);
			updatePlayback();
			clearKeyStates();
			requestRender();
			return false;
		}
		if (autoMode == mode_auto) {
			autoMode = 0;
			requestRender();
			return false;
		}
		if (autoPlayMode == mode_alt
				&& chordRootIndex != -1
				&& heldNote != -1) {
			heldNote = -1;
			requestRender();
			return false;
		}
		return true;
	}

	void onScreenChanged() {
	}

	class ChordSlot {
		int index;
		float position;
		float label;
		boolean active;
	}

	class NoteSlot {
		int endTick;
		int channel;
		float hitScale;
		float hitAlpha;
		int judge;
		int combo;
		int noteTime;
	}

	class Glow {
		float offset;
		int key;
	}

	private boolean isUnlocked(int index) {
		String title = SongCatalog.songTitles[index];
		return Arrays.asList(SongCatalog.sampleTitles).contains(title);
	}
public void refresh() {
	requestRender();
}

boolean hitRect(float x, float y, float left, float top, float width, float height) {
	return y >= top && y < top + height && x >= left && x < left + width;
}
int remainingRows(int total, int done) {
	// The result is never negative.
	return total > done ? total - done : 0;
}

	void savePreference(String key, String value) {
		SharedPreferences pool = context.getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor the = pool.edit();
		the.putString(key, value);
		// commit writes synchronously before returning.
		the.commit();
	}
	int rowFromY(float y) {

		// This centres the window on the touched row, at 16 units per row. For example, y 568
		// gives 20 - 7 = 13. The result is clamped to 0..35 for a divisor of 14.
		int base = (int) ((y - FIRST_ROW) / 16f - columnDivisor / 2);
		if (base < 0) base = 0;
		int maxTop = MAX_TOTAL_COLUMNS - columnDivisor;
		return base > maxTop ? maxTop : base;
	}

	void filterSongs() {
		// Only the query is lowercased. songKeys must run parallel to categoryNames, and
		// filteredTitles must have room for every name. An empty query matches all names.
		String query = chordName.toLowerCase();
		filteredCount = 0;
		for (int i = 0; i < categoryNames.length; i++) {
			if (songKeys[i].contains(query)) {
				filteredTitles[filteredCount++] = categoryNames[i];
			}
		}
		listPage = 0;
		listDirty = true;
		refreshFilter = true;
	}

	void findNextEvent() {
		int root = chordRootIndex;
		int i = 0;
		// Rows hold triples whose third value is a time. This picks the last of the equal-time
		// entries at or after chordRootNote. If none qualifies, eventIndex keeps its old value.
		while (i < chordTable[root].length / 3) {
			if (chordTable[root][i * 3 + 2] >= chordRootNote) {
				int target = chordTable[root][i * 3 + 2];
				while (i < chordTable[root].length / 3 - 1 && target == chordTable[root][(i + 1) * 3 + 2]) {
					i++;
				}
				eventIndex = i;
				return;
			}
			i++;
		}
	}

	void findPlayheadIndex() {
		int i = 0;
		int song = selectedIndex;
		// This is the same search over note/time pairs against playOffset. noteIndex2 stays
		// unchanged when playOffset is past every time.
		while (i < songNoteCount(song) / 2) {
			if (noteAt(song, i * 2 + 1) >= playOffset) {
				int t = noteAt(song, i * 2 + 1);
				while (i < songNoteCount(song) / 2 - 1 && t == noteAt(song, (i + 1) * 2 + 1)) {
					i++;
				}
				noteIndex2 = i;
				return;
			}
			i++;
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int pointerIndex = event.getActionIndex();
		int pointerId = event.getPointerId(pointerIndex);
		int action = event.getActionMasked();


		switch (action) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				try {
					// Touch coordinates are divided by scale into layout units. Exceptions from
					// the handlers are dropped, and true is always returned so the later events of
					// the gesture keep arriving.
					onTouchDown(pointerId, event.getX(pointerIndex) / scaleX, event.getY(pointerIndex) / scaleY);
				} catch (Exception ex) {
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_CANCEL:
				try {
					onTouchUp(pointerId, event.getX(pointerIndex) / scaleX, event.getY(pointerIndex) / scaleY);
				} catch (Exception ex) {
				}
				break;
			case MotionEvent.ACTION_MOVE:
				try {
					// Move events carry every pointer, so each one is reported, unlike down and up
					// events, which concern only the action pointer.
					for (int idx = 0; idx < event.getPointerCount(); idx++) {
						int id = event.getPointerId(idx);
						onTouchMove(id, event.getX(idx) / scaleX, event.getY(idx) / scaleY);
					}
				} catch (Exception ex) {
				}

				break;
		}
		return true;
	}
}
