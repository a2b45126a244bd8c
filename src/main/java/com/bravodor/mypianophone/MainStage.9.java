package com.bravodor.mypianophone;

import android.content.Context;
import android.opengl.GLSurfaceView;
import com.drasatia.piano.PaymentHelper;
import com.drasatia.piano.SongCatalog;
import com.pridelor.libbase.scafflibbase.eventproxy.AppCommonEntryProxy;

public class MainStage extends GLSurfaceView {
	static final int MODE_IDLE = 0;
	static final int MODE_FIVE = 5;
	static final int MODE_ONE = 1;
	static final int COLUMNS = 2;
	static final int MODE_SIX = 6;
	static final int FLAG_OFF = 0;
	static final int FLAG_ON = 1;
	static final int[] DURATION_TABLE;
	static final int[] KEY_NOTES;
	static final int[] BLACK_KEY_INDEX;
	static final int[] BLACK_KEY_MASK;
	String[] songTitles;
	String[] filteredSongs;
	int audioChannel = 0;
	boolean bonusActive = false;
	boolean isMuted = false;
	int hashSeedA = 17;
	int hashSeedB = 31;
	boolean autoPlayEnabled = false;
	int autoPlay2 = 0;
	int colorCycle = 0;
	int chainCount = 0;
	int instrumentMode = 1;
	int rhythmBar = 1;
	int flagC = 0;
	int columnCount = 14;
	int currentMeasure = 5;
	int keySelectorIndex = 0;
	boolean pendingFlag = false;
	boolean hasSong = false;
	int selectedCategory = 0;
	int listPageA = 0;
	int listPageB = 0;
	int bestStreak = 0;
	int comboIndex = 0;
	int chordIndex = 0;
	int selectedSong = 0;
	int eventCursor = 0;
	int scrollOffset = 0;
	boolean dirty = false;
	int beatAccum = 0;
	boolean keyboardReady = true;
	boolean canRestart = true;
	boolean dirtyFlag = true;
	int gameStage = 0;
	boolean rightHanded = true;
	float scrollOffset2 = 0.0F;
	boolean autoPlay = false;
	int songCount = 0;
	int[][] songData = new int[SongCatalog.trackNames.length][];
	int[] eventTimes = new int[1000];
	int eventCount = 0;
	int noteCounter = 0;
	long lastRecordTime = -1L;
	int[] degreeVoicing = {0, 1, 1, 0, 0, 1, 2};
	int[][][] instrumentBanks;
	int activeKey;
	Context context;

	// Touch handling for the dialogs shown over the keyboard, selected by gameStage
	boolean handleTouch(float x, float y) {
		// Stages 1 to 4 each own a panel, and each consumes every touch. Only other stages return
		// false, which leaves the touch to the caller.
		if (gameStage != MODE_ONE) {
			if (gameStage != 2) {
				if (gameStage != 3) {
					if (gameStage != 4) {
						return false;
					} else {
						// Left button. It seeds the record with two times, 0 and 1500, sets
						// eventCount to 1 and sets bonusActive. handleResetTouch acts only while
						// bonusActive is true.
						if (y >= 390F && y < 470F) {
							if (x >= 360F && x < 630F) {
								eventTimes[0] = 0;
								eventTimes[1] = 1500;
								eventCount = 1;
								noteCounter = 0;
								lastRecordTime = -1;
								bonusActive = true;
								gameStage = 0;
								onModeChanged();
								requestRender();
								return true;
							}
							if (x >= 650F && x < 920F) {
								gameStage = 0;
								onModeChanged();
								requestRender();
								return true;
							}
						}
						// A tap on the dialog body that misses both buttons is consumed without
						// closing. A tap anywhere else closes the dialog.
						if (y >= 230F && y < 490F && x >= 220F && x < 1060F) {
							requestRender();
							return true;
						}
						gameStage = 0;
						onModeChanged();
						requestRender();
						return true;
					}
				} else {
					if (y >= 390F && y < 470F) {
						if (x >= 505F && x < 775F) {
							gameStage = MODE_IDLE;
							onModeChanged();
							canRestart = true;
							hasSong = false;
							setMode(MODE_IDLE);
							clearPlayed();
							requestRender();
						}
					}
					return true;
				}
			} else {
				if (y >= 7F && y < 72F) {
					if (x >= 870F && x < 1216F) {
						autoPlay ^= true;
						onModeChanged();
						if (selectedCategory != MODE_ONE) {
							selectedCategory = MODE_ONE;
							keyboardReady = true;
							requestRender();
						}
						return true;
					}
				}
				if (y >= 100F && y < 500F) {
					// Previous page of the current list, wrapping to the last page
					if (x >= 64F && x < 170F) {
						int prevPage;
						switch (selectedCategory) {
							case MODE_IDLE:
								if (listPageB > 0) {
									prevPage = listPageB - 1;
								} else {
									int count = songTitles.length;
									// This is the index of the last page at 10 rows per page. For
									// 25 titles, (25 - 1) / 10 = 2, so pages run 0..2. For an
									// empty list, (0 - 1) / 10 truncates to 0.
									prevPage = (count - 1) / 10;
								}
								listPageB = prevPage;
								break;
							case MODE_ONE:
								if (listPageA > 0) {
									prevPage = listPageA - 1;
								} else {
									prevPage = (songCount - 1) / 10;
								}
								listPageA = prevPage;
								break;
							case COLUMNS:
								if (comboIndex > 0) {
									prevPage = comboIndex - 1;
								} else {
									int count = SongCatalog.nurserySongs.length;
									prevPage = (count - 1) / 10;
								}
								comboIndex = prevPage;
								break;
							case 3:
								if (bestStreak > 0) {
									prevPage = bestStreak - 1;
								} else {
									int count = SongCatalog.drumLessons.length;
									prevPage = (count - 1) / 10;
								}
								bestStreak = prevPage;
								break;
							case 4:
								if (chordIndex > 0) {
									prevPage = chordIndex - 1;
								} else {
									int count = SongCatalog.trackNames.length;
									prevPage = (count - 1) / 10;
								}
								chordIndex = prevPage;
								break;
						}

						keyboardReady = true;
						requestRender();
						return true;
					}
					// Next page of the current list, wrapping to the first page
					if (x >= 1110F && x < 1216F) {

						// The four lists other than category 1 use other counters as their page
						// indices: listPageB, comboIndex, bestStreak and chordIndex. Category 1
						// uses listPageA and is bounded by songCount, not by an array length.
						int nextPage;
						switch (selectedCategory) {
							case MODE_IDLE:
								if (listPageB < (songTitles.length - 1) / 10) {
									nextPage = listPageB + 1;
								} else {
									nextPage = 0;
								}
								listPageB = nextPage;
								break;
							case MODE_ONE:
								if (listPageA < (songCount - 1) / 10) {
									nextPage = listPageA + 1;
								} else {
									nextPage = 0;
								}
								listPageA = nextPage;
								break;
							case COLUMNS:
								if (comboIndex < (SongCatalog.nurserySongs.length - 1) / 10) {
									nextPage = comboIndex + 1;
								} else {
									nextPage = 0;
								}
								comboIndex = nextPage;
								break;
							case 3:
								if (bestStreak < (SongCatalog.drumLessons.length - 1) / 10) {
									nextPage = bestStreak + 1;
								} else {
									nextPage = 0;
								}
								bestStreak = nextPage;
								break;
							case 4:
								if (chordIndex < (SongCatalog.trackNames.length - 1) / 10) {
									nextPage = chordIndex + 1;
								} else {
									nextPage = 0;
								}
								chordIndex = nextPage;
								break;
						}

						keyboardReady = true;
						requestRender();
						return true;


					}
				}
				if (y >= 73F && y < 513F) {
					if (x >= 170F && x < 1110F) {

						// Rows are 44 px high and start at y = 73, so y in [73, 513) gives rows
						// 0..9. For example, y = 300 gives 227 / 44 = 5.
						int row = ((int) y - 73) / 44;
						int selectedSong2;
						switch (selectedCategory) {
							case MODE_IDLE:
								int index = listPageB * 10 + row;
								selectedSong2 = index;
								break;
							case MODE_ONE:
								int index1 = listPageA * 10 + row;
								if (index1 >= 0) {
									if (index1 < songCount) {
										selectedSong2 = findSongIndex(filteredSongs[index1]);
									} else {
										return true;
									}
								} else {
									return true;
								}
								break;
							case COLUMNS:
								int index11 = comboIndex * 10 + row;
								if (index11 >= 0) {
									if (index11 < SongCatalog.nurserySongs.length) {
										String nameTrack = SongCatalog.nurserySongs[index11];
										selectedSong2 = findSongIndex(nameTrack);
									} else {
										return true;
									}
								} else {
									return true;
								}
								break;
							case 3:
								int index21 = bestStreak * 10 + row;
								if (index21 >= 0) {
									if (index21 < SongCatalog.drumLessons.length) {
										String nameTrack = SongCatalog.drumLessons[index21];
										selectedSong2 = findSongIndex(nameTrack);
									} else {
										return true;
									}
								} else {
									return true;
								}
								break;
							case 4:
								int index2 = chordIndex * 10 + row;
								if (index2 >= 0 && index2 < SongCatalog.trackNames.length) {
									// Tracks share one index space with the catalog songs, placed
									// after them. The range check below and the >=
									// songTitles.length test further down both depend on this
									// offset.
									selectedSong2 = index2 + SongCatalog.songTitles.length;
								} else {
									return true;
								}
								break;
							default:
								selectedSong2 = -1;
								break;
						}
						if (selectedCategory == 4) {
							int listenTrack = selectedSong2 - SongCatalog.songTitles.length;

							// This column opens the stage-4 dialog for the track instead of
							// playing it. eventCursor holds the track index without the offset.
							if ((x >= 790F && x < 853F)) {
								eventCursor = listenTrack;
								dirtyFlag = true;
								bonusActive = false;
								gameStage = 4;
								onModeChanged();
								requestRender();
								return true;
							}
							// A tap on a track with null or empty data is consumed and does
							// nothing.
							if (songData[listenTrack] == null || songData[listenTrack].length == 0) {
								return true;
							}
						}

						if (selectedSong2 >= 0 && selectedSong2 < SongCatalog.songTitles.length + SongCatalog.trackNames.length) {
							// x < 990 plays in mode 0. 990..1050 selects mode 1 and 1050 and above
							// selects mode 2. On this path an unstarred song needs isPaid().
							// Otherwise the payment flow starts and the selection is dropped.
							if (x < 990F) {
								if (!isStarred(selectedSong2)) {
									if (!PaymentHelper.isPaid()) {
										PaymentHelper.initPayment(getContext());
										return true;
									}
								}
								setMode(MODE_IDLE);
								selectedSong = selectedSong2;
								canRestart = true;
								scrollOffset = 0;
								hasSong = true;
								flagC = 0;
								activeKey = -1;
								gameStage = MODE_IDLE;
								onModeChanged();
								requestRender();
								return true;
							}
							if (x < 1050F) {
								setMode(MODE_ONE);
							} else {
								setMode(COLUMNS);
							}
							selectedSong = selectedSong2;
							pendingFlag = false;
							dirty = false;
							clearPlayed();
							canRestart = true;
							scrollOffset = 0;
							hasSong = true;
							flagC = 0;
							activeKey = -1;
							// Indices fall into three groups. Tracks keep colorCycle 8 if it is
							// already set. Songs below songTitles.length - drumLessons.length
							// reset to the chosen channel. The last drumLessons.length songs
							// always get colorCycle 8.
							if (selectedSong >= SongCatalog.songTitles.length) {
								if (colorCycle != 8) {
									scrollOffset2 = 0F;
									instrumentMode = MODE_ONE;
									colorCycle = audioChannel;
									autoPlay2 = MODE_IDLE;
								}
							} else if (selectedSong < SongCatalog.songTitles.length - SongCatalog.drumLessons.length) {
								scrollOffset2 = 0F;
								instrumentMode = MODE_ONE;
								colorCycle = audioChannel;
								autoPlay2 = MODE_IDLE;
							} else {
								scrollOffset2 = 0F;
								colorCycle = 8;
							}

							gameStage = MODE_IDLE;
							onModeChanged();
							requestRender();
							return true;
						}
					}
				}
				// Tabs 0..3 sit side by side from x = 576 to 1176. Tab 4 sits separately at
				// 104..404.
				if (y >= 518F && y < 579F) {
					if (x >= 576F && x < 726F) {
						if (selectedCategory != 0) {
							selectedCategory = 0;
							keyboardReady = true;
							requestRender();
						}
						return true;
					}
					if (x >= 726F && x < 876F) {
						if (selectedCategory != MODE_ONE) {
							selectedCategory = MODE_ONE;
							keyboardReady = true;
							requestRender();
						}
						return true;
					}
					if (x >= 876F && x < 1026F) {
						if (selectedCategory != COLUMNS) {
							selectedCategory = COLUMNS;
							keyboardReady = true;
							requestRender();
						}
						return true;
					}
					if (x >= 1026F && x < 1176F) {
						if (selectedCategory != 3) {
							selectedCategory = 3;
							keyboardReady = true;
							requestRender();
						}
						return true;
					}
					if (x >= 104F && x < 404F) {
						if (selectedCategory != 4) {
							selectedCategory = 4;
							keyboardReady = true;
							requestRender();
							return true;
						}
						return true;
					}
				}
				// A tap inside the list panel that hit no control is consumed. A tap outside the
				// panel closes it.
				if (y >= 7F && y < 518F) {
					if (x >= 64F && x < 1216F) {
						requestRender();
						return true;
					}
				}
				gameStage = 0;
				onModeChanged();
				requestRender();
				return true;
			}
		} else {
			// Buttons 0..7 set audioChannel and colorCycle together. Button 8 sets only
			// colorCycle. audioChannel keeps the last real channel, so song selection can restore
			// colorCycle from it.
			if (y >= 83F && y < 147F) {
				if (x >= 276F && x < 381F) {
					if (instrumentMode == 4) {
						// While instrumentMode is 4, scrollOffset2 is 360 unless colorCycle is 8,
						// in which case it is 0. This rule is applied here and in the
						// instrumentMode-4 button.
						scrollOffset2 = 360F;
					}
					audioChannel = MODE_IDLE;
					colorCycle = MODE_IDLE;
					requestRender();
					return true;
				}
				if (x >= 381F && x < 481F) {
					if (instrumentMode == 4) {
						scrollOffset2 = 360F;
					}
					audioChannel = MODE_ONE;
					colorCycle = MODE_ONE;
					requestRender();
					return true;
				}
				if (x >= 481F && x < 586F) {
					if (instrumentMode == 4) {
						scrollOffset2 = 360F;
					}
					audioChannel = 2;
					colorCycle = 2;
					requestRender();
					return true;
				}
				if (x >= 586F && x < 690F) {
					if (instrumentMode == 4) {
						scrollOffset2 = 360F;
					}
					audioChannel = 3;
					colorCycle = 3;
					requestRender();
					return true;
				}
				if (x >= 690F && x < 779F) {
					if (instrumentMode == 4) {
						scrollOffset2 = 360F;
					}
					audioChannel = 4;
					colorCycle = 4;
					requestRender();
					return true;
				}
				if (x >= 779F && x < 894F) {
					if (instrumentMode == 4) {
						scrollOffset2 = 360F;
					}
					audioChannel = 5;
					colorCycle = 5;
					requestRender();
					return true;
				}
				if (x >= 894F && x < 969F) {
					if (instrumentMode == 4) {
						scrollOffset2 = 360F;
					}
					audioChannel = 6;
					colorCycle = 6;
					requestRender();
					return true;
				}
				if (x >= 969F && x < 1112F) {
					if (instrumentMode == 4) {
						scrollOffset2 = 360F;
					}
					audioChannel = 7;
					colorCycle = 7;
					requestRender();
					return true;
				}
				if (x >= 1112F && x < 1200F) {
					if (instrumentMode == 4) {
						scrollOffset2 = 0F;
					}
					colorCycle = 8;
					requestRender();
					return true;
				}
			}
			if (y >= 147F && y < 211F) {
				if (x >= 785F && x < 866F) {
					scrollOffset2 = 0F;
					instrumentMode = MODE_IDLE;
					requestRender();
					return true;
				}
				if (x >= 866F && x < 935F) {
					scrollOffset2 = 0F;
					instrumentMode = MODE_ONE;
					requestRender();
					return true;
				}
				if (x >= 935F && x < 1020F) {
					scrollOffset2 = 0F;
					instrumentMode = 2;
					requestRender();
					return true;
				}
				if (x >= 1020F && x < 1097F) {
					scrollOffset2 = 0F;
					instrumentMode = 3;
					requestRender();
					return true;
				}
				if (x >= 1097F && x < 1200F) {
					if (colorCycle != 8) {
						scrollOffset2 = 360F;
					}
					instrumentMode = 4;
					requestRender();
					return true;
				}
			}
			if (y >= 211F && y < 275F) {
				// Every second change of the column count also shifts both visible key ranges
				if (x >= 394F && x < 516F) {
					// columnCount stays within 10..49. Each seed is kept so that seed +
					// columnCount never exceeds 49.
					if (columnCount > 10) {
						--columnCount;
						if (isMuted) {
							if (hashSeedA < 49 - columnCount) {
								++hashSeedA;
							}
							if (hashSeedB < 49 - columnCount) {
								++hashSeedB;
							}
						}
						isMuted = !isMuted;
					}
					requestRender();
					return true;
				}
				if (x >= 516F && x < 638F) {
					if (columnCount < 49) {
						++columnCount;
						if (isMuted) {
							if (hashSeedA > 0) {
								--hashSeedA;
							}
							if (hashSeedB > 0) {
								--hashSeedB;
							}
						}
						isMuted = !isMuted;
						// This re-clamps after the count grows. For example, with hashSeedA = 35
						// and columnCount 14 going to 15 on a non-shifting step, the sum is 50 and
						// hashSeedA drops to 34.
						if (hashSeedA + columnCount > 49) {
							--hashSeedA;
						}
						if (hashSeedB + columnCount > 49) {
							--hashSeedB;
						}
					}
					requestRender();
					return true;
				}
				if (x >= 918F && x < 980F) {
					rhythmBar = MODE_IDLE;
					requestRender();
					return true;
				}
				if (x >= 980F && x < 1064F) {
					rhythmBar = MODE_ONE;
					requestRender();
					return true;
				}
				if (x >= 1064F && x < 1200F) {
					rhythmBar = 2;
					requestRender();
					return true;
				}
			}
			if (y >= 275F && y < 339F) {
				if (x >= 501F && x < 564F) {
					autoPlay2 = MODE_IDLE;
					requestRender();
					return true;
				}
				if (x >= 564F && x < 626F) {
					autoPlay2 = MODE_ONE;
					requestRender();
					return true;
				}
			}
			if (autoPlay2 == MODE_ONE && y >= 275F && y < 339F && x >= 627F && x < 1187F) {
				// Seven cells 80 px wide start at x = 627, so x in [627, 1187) gives 0..6. Each
				// bank must be non-empty, because % by a zero length throws ArithmeticException.
				int index = ((int) x - 627) / 80;
				if (index >= 0 && index < 7) {
					degreeVoicing[index] = (degreeVoicing[index] + 1) % instrumentBanks[index].length;
				}
				requestRender();
				return true;
			}
			if (y >= 339F && y < 403F) {
				if (x >= 501F && x < 564F) {
					flagC = MODE_IDLE;
					requestRender();
					return true;
				}
				if (x >= 564F && x < 626F) {
					autoPlayEnabled = true;
					beatAccum = MODE_IDLE;
					flagC = MODE_ONE;
					startPlayback(93);
					hasSong = false;
					setMode(MODE_IDLE);
					spawnStar();
					clearPlayed();
					requestRender();
					return true;
				}
				if (x >= 1075F && x < 1138F) {
					chainCount = MODE_IDLE;
					applyVibration();
					requestRender();
					return true;
				}
				if (x >= 1138F && x < 1200F) {
					chainCount = MODE_ONE;
					applyVibration();
					requestRender();
					return true;
				}
			}
			if (y >= 403F && y < 467F) {
				if (x >= 394F && x < 516F) {
					// currentMeasure stays within 1..9.
					if (currentMeasure > MODE_ONE) {
						--currentMeasure;
					}
					requestRender();
					return true;
				}
				if (x >= 516F && x < 638F) {
					if (currentMeasure < 9) {
						++currentMeasure;
					}
					requestRender();
					return true;
				}
				if (x >= 972F && x < 1094F) {
					// keySelectorIndex stays within -12..12.
					if (keySelectorIndex > -12) {
						--keySelectorIndex;
					}
					requestRender();
					return true;
				}
				if (x >= 1094F && x < 1216F) {
					if (keySelectorIndex < 12) {
						++keySelectorIndex;
					}
					requestRender();
					return true;
				}
			}
			if (y >= 481F && y < 561F) {
				if (x >= 235F && x < 505F) {
					return true;
				}
				if (x >= 505F && x < 775F) {
					// The call is retried once. An exception from the retry propagates out of
					// handleTouch.
					try {
						AppCommonEntryProxy.toSetActivity(context);
					} catch (Exception e) {
						AppCommonEntryProxy.toSetActivity(context);
					}
					requestRender();
					return true;
				}
				if (x >= 775F && x < 1045F) {
					return true;
				}
			}
			if (y >= 7F && y < 577F) {
				if (x >= 64F && x < 1216F) {
					requestRender();
					return true;
				}
			}

			gameStage = MODE_IDLE;
			onModeChanged();
			requestRender();
			return true;
		}
	}

	/**
	 * One 75 px column starting at x = start. From top to bottom its cells apply -7, -1, +1 and +7
	 * to the chosen seed. The parameter order is y before x.
	 */
	boolean handleTransposeTouch(boolean first, float start, float y, float x) {
		if (x >= start && x < start + 75F) {
			if (y >= 91F && y < 166F) {
				if (first) {
					hashSeedA = subClamped(hashSeedA, 7);
				} else {
					hashSeedB = subClamped(hashSeedB, 7);
				}
				requestRender();
				return true;
			}
			if (y >= 166F && y < 241F) {
				if (first) {
					hashSeedA = subClamped(hashSeedA, 1);
				} else {
					hashSeedB = subClamped(hashSeedB, 1);
				}
				requestRender();
				return true;
			}
			if (y >= 1039F && y < 1114F) {
				if (first) {
					hashSeedA = addClamped(hashSeedA, 1);
				} else {
					hashSeedB = addClamped(hashSeedB, 1);
				}
				requestRender();
				return true;
			}
			if (y >= 1114F && y < 1189F) {
				if (first) {
					hashSeedA = addClamped(hashSeedA, 7);
				} else {
					hashSeedB = addClamped(hashSeedB, 7);
				}
				requestRender();
				return true;
			}
		}

		return false;
	}

	/**
	 * This is the mirror of handleTransposeTouch for hashSeedB alone. Here the top cells add and
	 * the bottom cells subtract.
	 */
	boolean handleSecondTransposeTouch(float start, float y, float x) {
		if (x >= start && x < start + 75F) {
			if (y >= 91F && y < 166F) {
				hashSeedB = addClamped(hashSeedB, 7);
				requestRender();
				return true;
			}
			if (y >= 166F && y < 241F) {
				hashSeedB = addClamped(hashSeedB, 1);
				requestRender();
				return true;
			}
			if (y >= 1039F && y < 1114F) {
				hashSeedB = subClamped(hashSeedB, 1);
				requestRender();
				return true;
			}
			if (y >= 1114F && y < 1189F) {
				hashSeedB = subClamped(hashSeedB, 7);
				requestRender();
				return true;
			}
		}

		return false;
	}

	boolean handleToggleTouch(float start, float y, float x) {
		if (x >= start && x < start + 85F) {
			if (y >= 1205F && y < 1280F) {
				rightHanded = !rightHanded;
				requestRender();
				return true;
			}
		}

		return false;
	}

	/**
	 * The hit area starts 10 px inside the column and is active only after the stage-4 left button
	 * set bonusActive.
	 */
	boolean handleResetTouch(float start, float y, float x) {
		if (bonusActive) {
			if (x >= 10F + start && x < start + 85F) {
				if (y >= 1150F && y < 1280F) {
					saveTrack();
					requestRender();
					return true;
				}
			}
		}

		return false;
	}

}
