package com.bravodor.mypianophone;
import android.opengl.GLSurfaceView;
import android.os.CountDownTimer;
import com.drasatia.piano.SongCatalog;

/**
 * Touch handling for the keyboard view. Pointers are tracked in noteSlots, and every control test
 * returns true when it takes the touch, so the order of the tests sets which control wins where
 * they overlap.
 */
public class MainStage extends GLSurfaceView  {
    
	
	static final int MODE_IDLE = 0;
	static final int MODE_RECORD = 3;
	static final int MODE_FIVE = 5;
	static final int MODE_SIX = 6;
	
	// while set, every played note is appended to eventTimes
	boolean bonusActive = false;

	int audioChannel2 = 0;

	CountDownTimer animationTimer = null;
	
	static final int[] BLACK_KEY_INDEX;
	static final int[] BLACK_KEY_MASK;
	static final int[] DURATION_TABLE;
	static final int[] KEY_NOTES;
  
	int audioChannel = 0;

    int pulseCount;

	boolean rightHanded = true;

    int lastPitch = -1;

    // recorded events: interval, pitch, flag
    int[] eventTimes = new int[1000];
    
    /**
     * Counts events, not ints. After two notes eventTimes starts {p0, dt, p1, 0x0400}: the flag
     * after the newest pitch stays until the next note overwrites it with its interval.
     */
    int eventCount = 0;

    long lastRecordTime = -1;

	/**
	 * One entry per white-key index 0..6; it picks the middle index into chordTable when a chord
	 * is released.
	 */
	int[] degreeVoicing = { 0, 1, 1, 0, 0, 1, 2 };
    
	float scaleY;

	float buttonOffsetA;
	float buttonOffsetB;
	float bottomShiftA;
	float buttonOffsetD;
	float buttonRadiusD;
	float buttonRadiusB;
	float buttonOffsetE;
	float buttonRadiusC;
	float buttonOffsetF;
	float buttonRadiusE;
	float buttonRadiusA;
	float accelX;
	float accelY;
	float buttonRadiusF;
	float buttonOffsetI;
	float buttonRadiusF2;
	float buttonOffsetJ;
	float brightness;
	float buttonOffsetL;
    float scaleX;
	
	float baseX;

	int autoPlay2 = 0;
	
	int colorCycle = 0;

	// state of one touch pointer
	class NoteSlot {
		int id;
    	float accuracy;
    	int lane;
    	int chordNote;
    	int phase;
    	int channel;
        float scrollX;
    }

	/**
	 * Every element must be constructed, with id -9999, before the first touch, because the slot
	 * loops dereference each entry without a null check.
	 */
	NoteSlot[] noteSlots = new NoteSlot[10];

	/**
	 * The slide threshold is 640 / columnCount, so 14 columns need about 45.7 units of horizontal
	 * travel from the press point.
	 */
	int columnCount = 14;

	int gameState = 0;

	int instrumentMode = 1;

	int gameStage = 0;

	int hashSeedA = 17;
	
	int hashSeedB = 31;
	
	int chordRootIndex;
	

	/**
	 * Called for a pointer that is already tracked. It clears the slot's phase and runs the
	 * control tests again at the new position; ids not in noteSlots are ignored.
	 */
	void handlePointerDown(int pointerId, float touchX, float touchY) {
		int slotIdx = -1;

		for (int i = 0; i < 10; i++) {
			if (noteSlots[i].id == pointerId) {
				noteSlots[i].phase = 0;
				slotIdx = i;
				break;
			}
		}

		if (slotIdx == -1) {
			return;
		}
		
		// Any nonzero gameStage swallows moves after the slot bookkeeping.
		if (gameStage != 0) {
			return;
		}
		
		// In gameState 2 a move only reaches the top bar and the two corner controls and never
		// plays a key.
		if (gameState == 2) {
			if (rightHanded) {
				if (pressedMovedTop(0, touchX, slotIdx)) {
					// handled
				} else if (pressedMovedShowHideControl(75, slotIdx)) {
					// handled
				} else {
					pressedMovedStopRecordingButton(150, slotIdx);
				}
			} else if (pressedMovedShowHideControl(0, slotIdx)) {
				// handled
			} else {
				pressedMovedStopRecordingButton(75, slotIdx);
			}
		} else {

			if (colorCycle == 8) {
				if (rightHanded) {
					if (pressedMovedTop(0, touchX, slotIdx)) {
						// handled
					} else if (pressedMovedMetronome(75, slotIdx)) {
						// handled
					} else {
						if (pressedMovedShowHideControl(75, slotIdx)) {
							// handled
						} else {
							pressedMovedStopRecordingButton(150, slotIdx);
						}
					}
				} else {
					if (pressedMovedShowHideControl(0, slotIdx)) {
						// handled
					} else {
						pressedMovedStopRecordingButton(75, slotIdx);
					}
				}

			} else {
				
				// The numeric first argument of each test changes with rightHanded and the mode,
				// so a control sits at a different offset in each layout.
				if (instrumentMode != MODE_IDLE) {

					switch (instrumentMode) {
					
						case 1:
						case 2:
							if (rightHanded) {
								if (pressedMovedTop(0, touchX, slotIdx)) {
									return;
								}
								if (pressedMovedMetronome(360, slotIdx)) {
									return;
								}
								if (pressedMovedScroll(true, 360,
										touchX, slotIdx)) {
									return;
								}
								if (autoPlay2 == 1) {
									if (pressedMovedChordsMelodyButton(435,
											slotIdx)) {
										return;
									}
								}
								if (pressedMovedShowHideControl(75, slotIdx)) {
									return;
								}
								if (pressedMovedStopRecordingButton(150, slotIdx)) {
									return;
								}
								
							} else {
								if (autoPlay2 == 1) {
									if (pressedMovedChordsMelodyButton(360,
											slotIdx)) {
										return;
									}
								}
								if (pressedMovedShowHideControl(0, slotIdx)) {
									return;
								}
								if (pressedMovedStopRecordingButton(75,
										slotIdx)) {
									return;
								}
							}

							// a key press only once the pointer moved a full key width
							if (autoPlay2 != 1 && Math.abs(noteSlots[slotIdx].scrollX
									- touchX) >= 640.0F / columnCount) {
								pressedMovedKey(360, 360, touchX, touchY,
										hashSeedA, slotIdx);
								return;
							}
							break;

						case 3:
							if (rightHanded) {
								if (pressedMovedTop(0, touchX, slotIdx)) {
									return;
								}
								if (pressedMovedMetronome(75, slotIdx)) {
									return;
								}
								if (pressedMovedScroll(false, 75, touchX,
										slotIdx)) {
									return;
								}
								if (pressedMovedScroll(true, 360,
										touchX, slotIdx)) {
									return;
								}
								if (autoPlay2 == 1) {
									if (pressedMovedChordsMelodyButton(435,
											slotIdx)) {
										return;
									}
								}
								if (pressedMovedShowHideControl(75, slotIdx)) {
									return;
								}
								if (pressedMovedStopRecordingButton(150, slotIdx)) {
									return;
								}
								
							} else {
								if (autoPlay2 == 1) {
									if (pressedMovedChordsMelodyButton(360,
											slotIdx)) {
										return;
									}
								}
								if (pressedMovedShowHideControl(0, slotIdx)) {
									return;
								}
								if (pressedMovedStopRecordingButton(75,
										slotIdx)) {
									return;
								}
							}

							// Cases 3 and 4 have two keyboards. The hashSeedB one is tried first
							// and keeps the touch when it claims it, and it still slides when
							// autoPlay2 == 1.
							if (Math.abs(noteSlots[slotIdx].scrollX - touchX) >= 640.0F
									/ columnCount && pressedMovedKey(0, 360, touchX, touchY,
									hashSeedB, slotIdx)) {
								return;
							}
							if (autoPlay2 != 1 && Math.abs(noteSlots[slotIdx].scrollX
									- touchX) >= 640.0F / columnCount) {
								pressedMovedKey(360, 360, touchX, touchY,
										hashSeedA, slotIdx);
								return;
							}
							break;

						case 4:
							if (rightHanded) {
								if (pressedMovedTop(360, touchX, slotIdx)) {
									return;
								}
								if (pressedMovedMetronome(435, slotIdx)) {
									return;
								}
								if (pressedMovedScroll(true, 435, touchX, slotIdx)) {
									return;
								}
								if (autoPlay2 == 1) {
									if (pressedMovedChordsMelodyButton(510, slotIdx)) {
										return;
									}
								}
								if (pressedMovedScrollReverse(285, touchX,
										slotIdx)) {
									return;
								}
								if (pressedMovedShowHideControl(435, slotIdx)) {
									return;
								}
								if (pressedMovedStopRecordingButton(510, slotIdx)) {
									return;
								}
								
							} else {
								if (autoPlay2 == 1) {
									if (pressedMovedChordsMelodyButton(360,
											slotIdx)) {
										return;
									}
								}
								if (pressedMovedShowHideControl(360, slotIdx)) {
									return;
								}
								if (pressedMovedStopRecordingButton(435,
										slotIdx)) {
									return;
								}
							}

							if (Math.abs(noteSlots[slotIdx].scrollX - touchX) >= 640.0F
									/ columnCount && pressedMovedKeyReverse(0, 360, touchX, touchY,
									hashSeedB, slotIdx)) {
								return;
							}
							if (autoPlay2 != 1 && Math.abs(noteSlots[slotIdx].scrollX
									- touchX) >= 640.0F / columnCount) {
								pressedMovedKey(360, 360, touchX, touchY,
										hashSeedA, slotIdx);
								return;
							}
							break;
					}
				} else {

					if (rightHanded) {
						if (pressedMovedTop(0, touchX, slotIdx)) {
							return;
						}
						if (pressedMovedMetronome(75, slotIdx)) {
							return;
						}
						if (pressedMovedScroll(true, 75, touchX,
								slotIdx)) {
							return;
						}
						if (autoPlay2 == 1) {
							if (pressedMovedChordsMelodyButton(150,
									slotIdx)) {
								return;
							}
						}
						if (pressedMovedShowHideControl(75, slotIdx)) {
							return;
						}
						if (pressedMovedStopRecordingButton(150,
								slotIdx)) {
							return;
						}
					} else {
						if (autoPlay2 == 1) {
							if (pressedMovedChordsMelodyButton(0, slotIdx)) {
								return;
							}
						}
						if (pressedMovedShowHideControl(0, slotIdx)) {
							return;
						}
						if (pressedMovedStopRecordingButton(75, slotIdx)) {
							return;
						}
					}

					// MODE_IDLE hands the keyboard the arguments 0 and 720 instead of the 360 and
					// 360 used by the other modes.
					if (autoPlay2 != 1 && Math.abs(noteSlots[slotIdx].scrollX - touchX) >= 640.0F
							/ columnCount) {
						pressedMovedKey(0, 720, touchX, touchY, hashSeedA,
								slotIdx);
					}

				}
			}
		}
	}

	/**
	 * Slots are handed out lowest index first. With all 10 in use the touch is dropped entirely,
	 * and a later release for that id finds no slot.
	 */
	void startNoteSlot(int touchId, float initX, float initY) {
		int slotIdx = -1;

		// take the first free slot (id -9999)
		for (int i = 0; i < 10; i++) {
			if (noteSlots[i].id == -9999) {
				noteSlots[i].id = touchId;
				noteSlots[i].scrollX = initX;
				noteSlots[i].accuracy = initY;
				noteSlots[i].lane = -1;
				noteSlots[i].phase = 0;
				noteSlots[i].chordNote = -1;
				noteSlots[i].channel = 0;
				slotIdx = i;
				break;
			}
		}

		if (slotIdx == -1) {
			return;
		}

		// The chord grid is checked before the gameStage guard, so it still responds when every
		// other control is blocked.
		if (pressedChordGrid(initX, initY)) {
			return;
		}
		
		if (gameStage != 0) {
			return;
		}
		
		if (gameState == 2) {

			if (rightHanded) {
				if (pressedMovedTop(0, initX, slotIdx)) {
					return;
				}
				if (pressedMovedShowHideControl(75, slotIdx)) {
					return;
				}
				if (pressedMovedStopRecordingButton(150, slotIdx)) {
					return;
				}
			} else {
				if (pressedMovedShowHideControl(0, slotIdx)) {
					return;
				}
				if (pressedMovedStopRecordingButton(75, slotIdx)) {
					return;
				}
			}

			// In gameState 2 a press always ends on the keyboard when no control took it, even
			// though moves in that state never play keys.
			pressedMovedKey(360, 360, initX, initY, hashSeedA, slotIdx);

		} else {

			if (colorCycle == 8) {
				if (rightHanded) {
					if (pressedMovedTop(0, initX, slotIdx)) {
						return;
					}
					if (pressedMovedMetronome(75, slotIdx)) {
						return;
					}
					if (pressedMovedShowHideControl(75, slotIdx)) {
						return;
					}
					if (pressedMovedStopRecordingButton(150, slotIdx)) {
						return;
					}
				} else {
					if (pressedMovedShowHideControl(0, slotIdx)) {
						return;
					}
					if (pressedMovedStopRecordingButton(75, slotIdx)) {
						return;
					}
				}

				// With colorCycle 8 the keyboard is replaced by the fixed buttons in
				// handleButtonHit.
				handleButtonHit(initX, initY, slotIdx);

			} else {

				if (instrumentMode != MODE_IDLE) {

					switch (instrumentMode) {
					
						case 1:
						case 2:
							if (rightHanded) {
								if (pressedMovedTop(0, initX, slotIdx)) {
									return;
								}
								if (pressedMovedMetronome(360, slotIdx)) {
									return;
								}
								if (pressedMovedScroll(true, 360,
										initX, slotIdx)) {
									return;
								}
								if (autoPlay2 == 1) {
									if (pressedMovedChordsMelodyButton(435,
											slotIdx)) {
										return;
									}
								}
								
								if (pressedMovedShowHideControl(75, slotIdx)) {
									return;
								}
								if (pressedMovedStopRecordingButton(150, slotIdx)) {
									return;
								}
								
							} else {
								if (autoPlay2 == 1) {
									if (pressedMovedChordsMelodyButton(360,
											slotIdx)) {
										return;
									}
								}
								if (pressedMovedShowHideControl(0, slotIdx)) {
									return;
								}
								if (pressedMovedStopRecordingButton(75,
										slotIdx)) {
									return;
								}
							}

							// In chord mode a press starts a chord through pressedKeyChords rather
							// than a single note.
							if (autoPlay2 == 1) {
								pressedKeyChords(360, 360, initX, initY,
										hashSeedA, slotIdx);
							} else {
								pressedMovedKey(360, 360, initX, initY,
										hashSeedA, slotIdx);
							}
							break;

						case 3:
							if (rightHanded) {
								if (pressedMovedTop(0, initX, slotIdx)) {
									return;
								}
								if (pressedMovedMetronome(75, slotIdx)) {
									return;
								}
								if (pressedMovedScroll(false, 75, initX,
										slotIdx)) {
									return;
								}
								if (pressedMovedScroll(true, 360,
										initX, slotIdx)) {
									return;
								}
								if (autoPlay2 == 1) {
									if (pressedMovedChordsMelodyButton(435,
											slotIdx)) {
										return;
									}
								}
								if (pressedMovedShowHideControl(75, slotIdx)) {
									return;
								}
								if (pressedMovedStopRecordingButton(150, slotIdx)) {
									return;
								}
								
							} else {
								if (autoPlay2 == 1) {
									if (pressedMovedChordsMelodyButton(360,
											slotIdx)) {
										return;
									}
								}
								if (pressedMovedShowHideControl(0, slotIdx)) {
									return;
								}
								if (pressedMovedStopRecordingButton(75,
										slotIdx)) {
									return;
								}
							}

							// Unlike the move path, a fresh press reaches the lower keyboard with
							// no distance check.
							if (pressedMovedKey(0, 360, initX, initY,
									hashSeedB, slotIdx)) {
								return;
							}
							if (autoPlay2 == 1) {
								pressedKeyChords(360, 360, initX, initY,
										hashSeedA, slotIdx);
							} else {
								pressedMovedKey(360, 360, initX, initY,
										hashSeedA, slotIdx);
							}
							break;

						case 4:
							if (rightHanded) {
								if (pressedMovedTop(360, initX, slotIdx)) {
									return;
								}
								if (pressedMovedMetronome(435, slotIdx)) {
									return;
								}
								if (pressedMovedScroll(true, 435, initX, slotIdx)) {
									return;
								}
								if (autoPlay2 == 1) {
									if (pressedMovedChordsMelodyButton(510, slotIdx)) {
										return;
									}
								}
								if (pressedMovedScrollReverse(285, initX,
										slotIdx)) {
									return;
								}
								if (pressedMovedShowHideControl(435, slotIdx)) {
									return;
								}
								if (pressedMovedStopRecordingButton(510, slotIdx)) {
									return;
								}
								
							} else {
								if (autoPlay2 == 1) {
									if (pressedMovedChordsMelodyButton(360,
											slotIdx)) {
										return;
									}
								}
								if (pressedMovedShowHideControl(360, slotIdx)) {
									return;
								}
								if (pressedMovedStopRecordingButton(435,
										slotIdx)) {
									return;
								}
							}

							if (pressedMovedKeyReverse(0, 360, initX, initY,
									hashSeedB, slotIdx)) {
								return;
							}
							if (autoPlay2 == 1) {
								pressedKeyChords(360, 360, initX, initY,
										hashSeedA, slotIdx);
							} else {
								pressedMovedKey(360, 360, initX, initY,
										hashSeedA, slotIdx);
							}
							break;
					}
				} else {

					if (rightHanded) {
						if (pressedMovedTop(0, initX, slotIdx)) {
							return;
						}
						if (pressedMovedMetronome(75, slotIdx)) {
							return;
						}
						if (pressedMovedScroll(true, 75, initX,
								slotIdx)) {
							return;
						}
						if (autoPlay2 == 1) {
							if (pressedMovedChordsMelodyButton(150,
									slotIdx)) {
								return;
							}
						}
						if (pressedMovedShowHideControl(75, slotIdx)) {
							return;
						}
						if (pressedMovedStopRecordingButton(150, slotIdx)) {
							return;
						}
						
					} else {
						if (autoPlay2 == 1) {
							if (pressedMovedChordsMelodyButton(0, slotIdx)) {
								return;
							}
						}
						if (pressedMovedShowHideControl(0, slotIdx)) {
							return;
						}
						if (pressedMovedStopRecordingButton(75, slotIdx)) {
							return;
						}
					}

					if (autoPlay2 == 1) {
						pressedKeyChords(0, 720, initX, initY, hashSeedA,
								slotIdx);
					} else {
						pressedMovedKey(0, 720, initX, initY, hashSeedA,
								slotIdx);
					}

				}
			}
		}
	}

	/**
	 * Sound is stopped before the tap test, so a note also ends when the finger is dragged away
	 * before lifting.
	 */
	void handlePointerUp(int pointerId, float touchX, float touchY) {
		int slotIdx = -1;

		// free the slot and stop the sounds it started
		for (int i = 0; i < 10; i++) {
			if (noteSlots[i].id == pointerId) {

				noteSlots[i].id = -9999;
				
				if (noteSlots[i].lane != -1) {
					stopPlayAudio(noteSlots[i].lane,
							audioChannel2, audioChannel);
				}
				
				if (noteSlots[i].chordNote != -1) {
					// The chord's three notes are stopped only while chordRootIndex is -1;
					// otherwise the release leaves them alone.
					if (chordRootIndex == -1) {
						int keySemitone = SongCatalog.whiteKeyIndexBySemitone[noteSlots[i].chordNote];
						int whiteIdx = keySemitone % 7;
	
						for (int j = 0; j < 3; j++) {
							int base = noteSlots[i].chordNote;
	
							// Each voice is the root plus a chordTable offset and is then folded
							// by octaves into 0..83. For example, root 80 plus offset 7 gives 87,
							// which becomes 75.
							int basePitch = base + chordTable[whiteIdx][degreeVoicing[whiteIdx]][j];
	
							while (basePitch < 0)
								basePitch += 12;
	
							while (basePitch > 83)
								basePitch -= 12;
	
							stopPlayAudio(basePitch,
									audioChannel2, audioChannel);
						}
	
					}
				}
				
				slotIdx = i;
				break;
			}
		}

		// Cleared on every release, even when the pointer had no slot.
		lastPitch = -1;

		if (slotIdx == -1) {
			requestRender();
			return;
		}

		// only a release near the press point counts as a tap
		if (Math.abs(touchX - noteSlots[slotIdx].scrollX) > 20 || Math.abs(touchY - noteSlots[slotIdx].accuracy) > 20) {
			requestRender();
			return;
		}

		// Controls that act on release are tried in this order, and the first one that returns
		// true ends the handler without the final redraw.
		if (pressedKeyboardButton(touchX, touchY)) {
			return;
		}
		
		if (handleTouch(touchX, touchY)) {
			return;
		}
		
		if (gameState == 2) {

			if (rightHanded) {
				if (handleRelease(0, touchX, touchY)) {
					return;
				}
				if (handleToggleTouch(75, touchX, touchY)) {
					return;
				}
				if (handleResetTouch(150, touchX, touchY)) {
					return;
				}
				
			} else {
				if (handleToggleTouch(0, touchX, touchY)) {
					return;
				}
				if (handleResetTouch(75, touchX, touchY)) {
					return;
				}
			}

		} else {

			if (colorCycle == 8) {
				if (rightHanded) {
					if (handleRelease(0, touchX, touchY)) {
						return;
					}
					if (pressedMetronomeToggle(75, touchX, touchY)) {
						return;
					}
					if (handleToggleTouch(75, touchX, touchY)) {
						return;
					}
					if (handleResetTouch(150, touchX, touchY)) {
						return;
					}
				} else {
					if (handleToggleTouch(0, touchX, touchY)) {
						return;
					}
					if (handleResetTouch(75, touchX, touchY)) {
						return;
					}
				}

			} else {

				if (instrumentMode != MODE_IDLE) {

					switch (instrumentMode) {
					
						case 1:
						case 2:
							if (rightHanded) {
								if (handleRelease(0, touchX, touchY)) {
									return;
								}
								if (pressedMetronomeToggle(360, touchX, touchY)) {
									return;
								}
								if (handleTransposeTouch(true, 360, touchX, touchY)) {
									return;
								}
								if (autoPlay2 == 1) {
									if (pressedChordColumn(435, touchX, touchY)) {
										return;
									}
								}
								
								if (handleToggleTouch(75, touchX, touchY)) {
									return;
								}
								if (handleResetTouch(150, touchX, touchY)) {
									return;
								}
								
							} else {							
								if (autoPlay2 == 1) {
									if (pressedChordColumn(360, touchX, touchY)) {
										return;
									}
								}		
								if (handleToggleTouch(0, touchX, touchY)) {
									return;
								}
								if (handleResetTouch(75, touchX, touchY)) {
									return;
								}
							}
							break;

						case 3:
							if (rightHanded) {
								if (handleRelease(0, touchX, touchY)) {
									return;
								}
								if (pressedMetronomeToggle(75, touchX, touchY)) {
									return;
								}
								if (handleTransposeTouch(false, 75, touchX, touchY)) {
									return;
								}
								if (handleTransposeTouch(true, 360, touchX, touchY)) {
									return;
								}
								if (autoPlay2 == 1) {
									if (pressedChordColumn(435, touchX, touchY)) {
										return;
									}
								}
									
								if (handleToggleTouch(75, touchX, touchY)) {
									return;
								}
								if (handleResetTouch(150, touchX, touchY)) {
									return;
								}
								
							} else {
								if (autoPlay2 == 1) {
									if (pressedChordColumn(360, touchX, touchY)) {
										return;
									}
								}
								
								if (handleToggleTouch(0, touchX, touchY)) {
									return;
								}
								if (handleResetTouch(75, touchX, touchY)) {
									return;
								}
							}
							break;

						case 4:
							if (rightHanded) {
								if (handleRelease(360, touchX, touchY)) {
									return;
								}
								if (pressedMetronomeToggle(435, touchX, touchY)) {
									return;
								}
								if (handleScrollReverseTouch(285, touchX, touchY)) {
									return;
								}
								if (handleTransposeTouch(true, 435, touchX, touchY)) {
									return;
								}	
								if (autoPlay2 == 1) {
									if (pressedChordColumn(510, touchX, touchY)) {
										return;
									}
								}
									
								if (handleToggleTouch(435, touchX, touchY)) {
									return;
								}
								if (handleResetTouch(510, touchX, touchY)) {
									return;
								}
								
							} else {
								if (autoPlay2 == 1) {
									if (pressedChordColumn(360, touchX, touchY)) {
										return;
									}
								}										
								if (handleToggleTouch(360, touchX, touchY)) {
									return;
								}
								if (handleResetTouch(435, touchX, touchY)) {
									return;
								}
							}
							break;
					}
				} else {

					if (rightHanded) {
						if (handleRelease(0, touchX, touchY)) {
							return;
						}
						if (pressedMetronomeToggle(75, touchX, touchY)) {
							return;
						}							
						if (handleTransposeTouch(true, 75, touchX, touchY)) {
							return;
						}
						if (autoPlay2 == 1) {
							if (pressedChordColumn(150, touchX, touchY)) {
								return;
							}
						}
						if (handleToggleTouch(75, touchX, touchY)) {
							return;
						}
						if (handleResetTouch(150, touchX, touchY)) {
							return;
						}
						
					} else {
						if (autoPlay2 == 1) {
							if (pressedChordColumn(0, touchX, touchY)) {
								return;
							}
						}
						if (handleToggleTouch(0, touchX, touchY)) {
							return;
						}
						if (handleResetTouch(75, touchX, touchY)) {
							return;
						}
					}

				}
			}
		}

		requestRender();

	}
	
	/**
	 * The timer may never have been started, hence the null check.
	 */
	public void stopPlayback() {
		
		stopAudio();

		if (animationTimer != null) {
			animationTimer.cancel();
		}

	}




	/**
	 * While bonusActive, pitches 0..92 are recorded. Playback then splits 0..83 onto the current
	 * audio channels and 84..93 onto the fixed pair (0, 8).
	 */
	void playNote(int pitchId) {
		if (bonusActive) {
			if (pitchId >= 0 && pitchId <= 92) {
				if (lastRecordTime != -1) {
					long now = System.currentTimeMillis();
					// The interval is measured from the previous recorded note, not from the start
					// of recording.
					int interval = (int) (now - lastRecordTime);
					lastRecordTime = now;
	
					// Gaps under 50 ms are stored as 0 so near-simultaneous notes share a start,
					// and pauses are capped at 4000 ms. A 7 s pause is stored as 4000.
					if (interval < 50) {
						interval = 0;
					}
	
					if (interval > 4000) {
						interval = 4000;
					}
	
					// the interval goes into the slot left after the previous event
					eventTimes[eventCount * 2 - 1] = interval;
					eventTimes[eventCount * 2] = pitchId;
					eventTimes[eventCount * 2 + 1] = 0x0400;
	
					eventCount++;
	
					// At 500 events the last written index is 999, the end of eventTimes, so
					// saveTrack runs before any further write.
					if (eventCount >= 500) {
						saveTrack();
					}
				} else {
					// The first note after recording starts has no predecessor, so it only sets
					// the clock and writes its pitch and flag.
					lastRecordTime = System.currentTimeMillis();
					eventTimes[eventCount * 2] = pitchId;
					eventTimes[eventCount * 2 + 1] = 0x0400;
					eventCount++;
				}
			}
		}
		if (pitchId >= 0 && pitchId <= 83) {
			recordKeyEvent(pitchId);
			recordRollNote(pitchId);

			playAudio(pitchId, audioChannel2, audioChannel);

		} else if (pitchId >= 84 && pitchId <= 93) {
			playAudio(pitchId, 0, 8);
		}
	}
	
	/**
	 * Touch x and y are scaled into view units, and y is shifted by pulseCount, before the hit
	 * tests. The first rectangle hit wins and its fixed pitch, 84..92, becomes the slot's lane.
	 */
	boolean handleButtonHit(float touchX, float touchY, int slotIdx) {
		float localX = touchX * scaleX;
		float localY = touchY * scaleY - pulseCount;

		if (hitRect(localX, localY, baseX + buttonRadiusB, -buttonOffsetI,
				buttonRadiusF, buttonRadiusF)) {

			// Staying inside the same button does not retrigger it. handleKey gets the pitch
			// first, and playNote runs only when handleKey returns false. The method still returns
			// true on every hit.
			if (noteSlots[slotIdx].lane != 91) {
				noteSlots[slotIdx].lane = 91;
				if (!handleKey(noteSlots[slotIdx].lane)) {
					playNote(noteSlots[slotIdx].lane);
				}
				requestRender();
			}
			return true;
		} else if (hitRect(localX, localY, baseX - brightness, 0,
				buttonRadiusA, buttonRadiusA)) {

			if (noteSlots[slotIdx].lane != 85) {
				noteSlots[slotIdx].lane = 85;
				if (!handleKey(noteSlots[slotIdx].lane)) {
					playNote(noteSlots[slotIdx].lane);
				}
				requestRender();
			}
			return true;
		} else if (hitRect(localX, localY, baseX - brightness, bottomShiftA,
				buttonRadiusC, buttonRadiusC)) {

			if (noteSlots[slotIdx].lane != 90) {
				noteSlots[slotIdx].lane = 90;
				if (!handleKey(noteSlots[slotIdx].lane)) {
					playNote(noteSlots[slotIdx].lane);
				}
				requestRender();
			}
			return true;
		} else if (hitRect(localX, localY, baseX - brightness, accelY,
				buttonRadiusC, buttonRadiusC)) {

			if (noteSlots[slotIdx].lane != 84) {
				noteSlots[slotIdx].lane = 84;
				if (!handleKey(noteSlots[slotIdx].lane)) {
					playNote(noteSlots[slotIdx].lane);
				}
				requestRender();
			}
			return true;
		} else if (hitRect(localX, localY, baseX + buttonOffsetB,
				buttonOffsetJ, buttonRadiusB, buttonRadiusB)) {

			if (noteSlots[slotIdx].lane != 89) {
				noteSlots[slotIdx].lane = 89;
				if (!handleKey(noteSlots[slotIdx].lane)) {
					playNote(noteSlots[slotIdx].lane);
				}
				requestRender();
			}
			return true;
		} else if (hitRect(localX, localY, baseX - buttonOffsetD,
				buttonOffsetL, buttonRadiusD, buttonRadiusD)) {

			if (noteSlots[slotIdx].lane != 86) {
				noteSlots[slotIdx].lane = 86;
				if (!handleKey(noteSlots[slotIdx].lane)) {
					playNote(noteSlots[slotIdx].lane);
				}
				requestRender();
			}
			return true;
		} else if (hitRect(localX, localY, baseX + buttonOffsetE,
				buttonRadiusE, buttonRadiusE, buttonRadiusE)) {

			if (noteSlots[slotIdx].lane != 88) {
				noteSlots[slotIdx].lane = 88;
				if (!handleKey(noteSlots[slotIdx].lane)) {
					playNote(noteSlots[slotIdx].lane);
				}
				requestRender();
			}
			return true;
		} else if (hitRect(localX, localY, baseX - accelX, buttonRadiusC,
				buttonRadiusA, buttonRadiusA)) {

			if (noteSlots[slotIdx].lane != 92) {
				noteSlots[slotIdx].lane = 92;
				if (!handleKey(noteSlots[slotIdx].lane)) {
					playNote(noteSlots[slotIdx].lane);
				}
				requestRender();
			}
			return true;
		} else if (hitRect(localX, localY, baseX - buttonOffsetA,
				buttonOffsetF, buttonRadiusF2, buttonRadiusF2)) {

			if (noteSlots[slotIdx].lane != 87) {
				noteSlots[slotIdx].lane = 87;
				if (!handleKey(noteSlots[slotIdx].lane)) {
					playNote(noteSlots[slotIdx].lane);
				}
				requestRender();
			}
			return true;
		}

		return false;
	}
}
