package com.pritavex.qnpianophone;

import android.content.Context;
import android.opengl.GLSurfaceView;
import com.drasatia.piano.PaymentHelper;
import com.drasatia.piano.SongCatalog;
import com.pridelor.libbase.scafflibbase.eventproxy.AppCommonEntryProxy;

/**
 * Main playable stage: draws the piano and its menus and handles touch input.
 */
public class MainStage extends GLSurfaceView {
    static final int FIRST_ROW = 0;
    static final int MODE_FULL = 5;
    static final int MODE_ALT = 1;
    static final int MODE_BASS = 2;
    static final int MODE_LIMIT = 6;
    static final int MODE_NONE = 0;
    static final int MODE_AUTO = 1;
    static final int[] KEY_TABLE;
    static final int[] NOTE_TABLE;
    static final int[] LAYOUT_TABLE;
    static final int[] STYLE_TABLE;
    String[] categoryNames;
    String[] filteredTitles;
    int audioChannel = 0;
    boolean recording = false;
    // Alternates on each key count change so both keyboards shift every second step
    boolean halfStepToggle = false;
    /**
     * cellWidth and cellHeight act as start positions of the two keyboards. The key count buttons
     * keep each one at least 0 and keep it plus columnDivisor at most 49.
     */
    int cellWidth = 17;
    int cellHeight = 31;
    boolean autoPlayStarted = false;
    int autoPlayMode = 0;
    /**
     * Values 0..7 mirror audioChannel. Value 8 is set by the ninth sound button and by opening a
     * drum lesson.
     */
    int cycleIndex = 0;
    int feedbackMode = 0;
    int displayMode = 1;
    int keyboardSize = 1;
    int autoMode = 0;
    /**
     * Number of visible keys, kept in 10..49 by the settings panel.
     */
    int columnDivisor = 14;
    int speedLevel = 5;
    int transpose = 0;
    boolean isLocked = false;
    boolean editing = false;
    int currentTab = 0;
    int listPage = 0;
    int categoryPage = 0;
    int lessonPage = 0;
    int songPage = 0;
    int extraPage = 0;
    int selectedIndex = 0;
    int selectedEntry = 0;
    int playOffset = 0;
    boolean dirtyFlag = false;
    int beatCounter = 0;
    boolean listDirty = true;
    boolean idle = true;
    boolean needRedrawHeader = true;
    /**
     * 0 means no overlay is shown. handleTouch describes states 1 to 4.
     */
    int gameState = 0;
    boolean leftHanded = true;
    float scrollOffset = 0.0F;
    boolean chordPanelOpen = false;
    int filteredCount = 0;
    /**
     * One slot per entry of SongCatalog.trackNames. Java leaves each slot null until a track is
     * stored, and handleTouch treats null and empty alike as nothing to play.
     */
    int[][] KEY_OFFSETS_A = new int[SongCatalog.trackNames.length][];
    /**
     * Recording buffer of 1000 ints, seeded by the custom track dialog before each new recording.
     */
    int[] KEY_OFFSETS_B = new int[1000];
    int noteCount = 0;
    int noteIndex = 0;
    long lastRecordTime = -1L;
    /**
     * One variant per chord button, each an index into the matching chordTable[slot] row.
     */
    int[] chordVariant = {0, 1, 1, 0, 0, 1, 2};
    int[][][] chordTable;
    int heldNote;
    Context appContext;

    /*
     * Touch dispatcher for the overlay screens. gameState 1 is the settings
     * panel, 2 the song list, 3 a confirmation dialog and 4 the custom track
     * dialog. Returns false when no overlay is shown.
     */
    boolean handleTouch(float x, float y) {
        int state = this.gameState;
        if (state != 1) {
            if (state != 2) {
                if (state != 3) {
                    if (state != 4) {
                        return false;
                    }
                    // In the custom track dialog, the left button starts a new recording and the
                    // right one closes the dialog. Any tap outside the dialog box also closes it.
                    if (y >= 390.0F && y < 470.0F) {
                        if (x >= 360.0F && x < 630.0F) {
                            // Start recording a new custom track
                            int[] notes = this.KEY_OFFSETS_B;
                            // The buffer starts with one seeded entry filling slots 0 and 1, so
                            // noteCount is 1, not 0. lastRecordTime goes back to its initial -1
                            // before recording is switched on.
                            notes[0] = 0;
                            notes[1] = 1500;
                            noteCount = 1;
                            noteIndex = 0;
                            lastRecordTime = -1L;
                            recording = true;
                            this.gameState = 0;
                            onScreenChanged();
                            requestRender();
                            return true;
                        }
                        if (x >= 650.0F && x < 920.0F) {
                            this.gameState = 0;
                            onScreenChanged();
                            requestRender();
                            return true;
                        }
                    }
                    // Swallow touches inside the dialog
                    if (y >= 230.0F && y < 490.0F && x >= 220.0F && x < 1060.0F) {
                        requestRender();
                        return true;
                    }
                    this.gameState = 0;
                    onScreenChanged();
                    requestRender();
                    return true;
                }
                // The confirmation dialog is modal. Only this button closes it, which leaves edit
                // mode and clears held keys. Every other tap is consumed and gameState stays 3.
                if (y >= 390.0F && y < 470.0F && x >= 505.0F && x < 775.0F) {
                    this.gameState = 0;
                    onScreenChanged();
                    idle = true;
                    editing = false;
                    setMode(0);
                    clearKeyStates();
                    requestRender();
                }
                return true;
            }
            // Chord panel toggle in the header
            if (y >= 7.0F && y < 72.0F && x >= 870.0F && x < 1216.0F) {
                // Toggling also switches to tab 1. listDirty and the render request are issued
                // only when the tab actually changes, while onScreenChanged runs on every toggle.
                chordPanelOpen ^= true;
                onScreenChanged();
                if (this.currentTab != 1) {
                    this.currentTab = 1;
                    listDirty = true;
                    requestRender();
                }
                return true;
            }
            if (y >= 100.0F && y < 500.0F) {
                // Previous page button
                if (x >= 64.0F && x < 170.0F) {
                    // Stepping back from page 0 wraps to the last page. With 10 rows per page,
                    // (length - 1) / 10 is the last page index: 23 entries give pages 0 to 2. With
                    // no entries, Java integer division turns -1 / 10 into 0, so paging stays on
                    // page 0.
                    int tab = this.currentTab;
                    if (tab != 0) {
                        if (tab != 1) {
                            if (tab != 2) {
                                if (tab != 3) {
                                    if (tab == 4) {
                                        int page = this.extraPage;
                                        if (page > 0) {
                                            this.extraPage = page - 1;
                                        } else {
                                            this.extraPage = (SongCatalog.trackNames.length - 1) / 10;
                                        }
                                    }
                                } else {
                                    int page = this.lessonPage;
                                    if (page > 0) {
                                        this.lessonPage = page - 1;
                                    } else {
                                        this.lessonPage = (SongCatalog.drumLessons.length - 1) / 10;
                                    }
                                }
                            } else {
                                int page = this.songPage;
                                if (page > 0) {
                                    this.songPage = page - 1;
                                } else {
                                    this.songPage = (SongCatalog.nurserySongs.length - 1) / 10;
                                }
                            }
                        } else {
                            int page = this.listPage;
                            if (page > 0) {
                                this.listPage = page - 1;
                            } else {
                                this.listPage = (filteredCount - 1) / 10;
                            }
                        }
                    } else {
                        int page = this.categoryPage;
                        if (page > 0) {
                            this.categoryPage = page - 1;
                        } else {
                            this.categoryPage = (categoryNames.length - 1) / 10;
                        }
                    }
                    listDirty = true;
                    requestRender();
                    return true;
                }
                // Next page button
                if (x >= 1110.0F && x < 1216.0F) {
                    // Stepping past the last page wraps to page 0, using the same last-page
                    // formula as the previous button.
                    int tab = this.currentTab;
                    if (tab != 0) {
                        if (tab != 1) {
                            if (tab != 2) {
                                if (tab != 3) {
                                    if (tab == 4) {
                                        if (this.extraPage < (SongCatalog.trackNames.length - 1) / 10) {
                                            this.extraPage++;
                                        } else {
                                            this.extraPage = 0;
                                        }
                                    }
                                } else if (this.lessonPage < (SongCatalog.drumLessons.length - 1) / 10) {
                                    this.lessonPage++;
                                } else {
                                    this.lessonPage = 0;
                                }
                            } else if (this.songPage < (SongCatalog.nurserySongs.length - 1) / 10) {
                                this.songPage++;
                            } else {
                                this.songPage = 0;
                            }
                        } else {
                            int page = this.listPage;
                            if (page < (filteredCount - 1) / 10) {
                                this.listPage = page + 1;
                            } else {
                                this.listPage = 0;
                            }
                        }
                    } else {
                        int page = this.categoryPage;
                        if (page < (categoryNames.length - 1) / 10) {
                            this.categoryPage = page + 1;
                        } else {
                            this.categoryPage = 0;
                        }
                    }
                    listDirty = true;
                    requestRender();
                    return true;
                }
            }
            // Song row click; rows are 44 pixels high starting at y = 73
            if (y >= 73.0F && y < 513.0F && x >= 170.0F && x < 1110.0F) {
                // The 440-pixel band holds ten rows, so (y - 73) / 44 is 0..9 and is added to page
                // * 10. Example: y = 200 on page 1 gives 10 + 127 / 44 = 12. Tabs 1 to 4 ignore
                // taps past the end of their list. Tab 0 is bounded only by the combined range
                // check below.
                int tab = this.currentTab;
                int clickedIndex;
                int base;
                int offset;
                if (tab != 0) {
                    if (tab == 1) {
                        int entry = this.listPage * 10 + ((int) y - 73) / 44;
                        if (entry < 0 || entry >= filteredCount) {
                            return true;
                        }
                        clickedIndex = findChannelIndex(filteredTitles[entry]);
                    } else if (tab == 2) {
                        int entry = this.songPage * 10 + ((int) y - 73) / 44;
                        if (entry < 0 || entry >= SongCatalog.nurserySongs.length) {
                            return true;
                        }
                        clickedIndex = findChannelIndex(SongCatalog.nurserySongs[entry]);
                    } else if (tab == 3) {
                        int entry = this.lessonPage * 10 + ((int) y - 73) / 44;
                        if (entry < 0 || entry >= SongCatalog.drumLessons.length) {
                            return true;
                        }
                        clickedIndex = findChannelIndex(SongCatalog.drumLessons[entry]);
                    } else if (tab != 4) {
                        clickedIndex = -1;
                    } else {
                        // Custom tracks share one index space with the built-in songs and come
                        // after every songTitles entry, so track 3 becomes songTitles.length + 3.
                        // trackIndex below removes this offset again.
                        base = this.extraPage * 10 + ((int) y - 73) / 44;
                        if (base < 0 || base >= SongCatalog.trackNames.length) {
                            return true;
                        }
                        offset = SongCatalog.songTitles.length;
                        clickedIndex = base + offset;
                    }
                } else {
                    base = this.categoryPage * 10;
                    offset = ((int) y - 73) / 44;
                    clickedIndex = base + offset;
                }
                if (this.currentTab == 4) {
                    int trackIndex = clickedIndex - SongCatalog.songTitles.length;
                    // Edit button of a custom track opens the custom track dialog
                    if (x >= 790.0F && x < 853.0F) {
                        selectedEntry = trackIndex;
                        needRedrawHeader = true;
                        recording = false;
                        this.gameState = 4;
                        onScreenChanged();
                        requestRender();
                        return true;
                    }
                    // Empty custom tracks cannot be played
                    int[][] tracks = this.KEY_OFFSETS_A;
                    if (tracks[trackIndex] == null || tracks[trackIndex].length == 0) {
                        return true;
                    }
                }
                // Valid indices cover songTitles first, then trackNames. Taps left of x = 990 open
                // the entry in mode 0, and this branch checks isSongUnlocked and PaymentHelper.
                // The two narrow buttons to the right open it in mode 1 or 2.
                if (clickedIndex >= 0 && clickedIndex < SongCatalog.songTitles.length + SongCatalog.trackNames.length) {
                    if (x < 990.0F) {
                        if (!isSongUnlocked(clickedIndex) && !PaymentHelper.isPurchased()) {
                            PaymentHelper.initPayment(getContext());
                            return true;
                        }
                        setMode(0);
                        selectedIndex = clickedIndex;
                        idle = true;
                        playOffset = 0;
                        editing = true;
                        autoMode = 0;
                        heldNote = -1;
                        this.gameState = 0;
                        onScreenChanged();
                        requestRender();
                        return true;
                    }
                    if (x < 1050.0F) {
                        setMode(1);
                    } else {
                        setMode(2);
                    }
                    selectedIndex = clickedIndex;
                    isLocked = false;
                    dirtyFlag = false;
                    clearKeyStates();
                    idle = true;
                    playOffset = 0;
                    editing = true;
                    autoMode = 0;
                    heldNote = -1;
                    // The last drumLessons.length entries of songTitles are the drum lessons. They
                    // select sound slot 8 and keep the current displayMode and autoPlayMode. A
                    // custom track keeps slot 8 if it was already chosen; otherwise it returns to
                    // the sound stored in audioChannel.
                    if (selectedIndex < SongCatalog.songTitles.length) {
                        if (selectedIndex < SongCatalog.songTitles.length - SongCatalog.drumLessons.length) {
                            scrollOffset = 0.0F;
                            displayMode = 1;
                            cycleIndex = audioChannel;
                            autoPlayMode = 0;
                        } else {
                            scrollOffset = 0.0F;
                            cycleIndex = 8;
                        }
                    } else if (cycleIndex != 8) {
                        scrollOffset = 0.0F;
                        displayMode = 1;
                        cycleIndex = audioChannel;
                        autoPlayMode = 0;
                    }
                    this.gameState = 0;
                    onScreenChanged();
                    requestRender();
                    return true;
                }
            }
            // Tab bar
            if (y >= 518.0F && y < 579.0F) {
                if (x >= 576.0F && x < 726.0F) {
                    if (this.currentTab != 0) {
                        this.currentTab = 0;
                        listDirty = true;
                        requestRender();
                    }
                    return true;
                }
                if (x >= 726.0F && x < 876.0F) {
                    if (this.currentTab != 1) {
                        this.currentTab = 1;
                        listDirty = true;
                        requestRender();
                    }
                    return true;
                }
                if (x >= 876.0F && x < 1026.0F) {
                    if (this.currentTab != 2) {
                        this.currentTab = 2;
                        listDirty = true;
                        requestRender();
                    }
                    return true;
                }
                if (x >= 1026.0F && x < 1176.0F) {
                    if (this.currentTab != 3) {
                        this.currentTab = 3;
                        listDirty = true;
                        requestRender();
                    }
                    return true;
                }
                // The tab 4 button sits at the left end of the bar, apart from tabs 0 to 3.
                if (x >= 104.0F && x < 404.0F) {
                    if (this.currentTab != 4) {
                        this.currentTab = 4;
                        listDirty = true;
                        requestRender();
                    }
                    return true;
                }
            }
            // Swallow touches inside the list panel
            if (y >= 7.0F && y < 518.0F && x >= 64.0F && x < 1216.0F) {
                requestRender();
                return true;
            }
            // A tap outside the list panel closes the overlay. Every change of gameState in this
            // method is followed by onScreenChanged.
            this.gameState = 0;
            onScreenChanged();
            requestRender();
            return true;
        }
        // Settings panel: sound selection row
        if (y >= 83.0F && y < 147.0F) {
            // For buttons 0..7, cycleIndex follows audioChannel. In displayMode 4 the scrollOffset
            // is 360 for these buttons and 0 for slot 8. The display mode row applies the same
            // rule at x >= 1097.
            if (x >= 276.0F && x < 381.0F) {
                if (displayMode == 4) {
                    scrollOffset = 360.0F;
                }
                audioChannel = 0;
                cycleIndex = 0;
                requestRender();
                return true;
            }
            if (x >= 381.0F && x < 481.0F) {
                if (displayMode == 4) {
                    scrollOffset = 360.0F;
                }
                audioChannel = 1;
                cycleIndex = 1;
                requestRender();
                return true;
            }
            if (x >= 481.0F && x < 586.0F) {
                if (displayMode == 4) {
                    scrollOffset = 360.0F;
                }
                audioChannel = 2;
                cycleIndex = 2;
                requestRender();
                return true;
            }
            if (x >= 586.0F && x < 690.0F) {
                if (displayMode == 4) {
                    scrollOffset = 360.0F;
                }
                audioChannel = 3;
                cycleIndex = 3;
                requestRender();
                return true;
            }
            if (x >= 690.0F && x < 779.0F) {
                if (displayMode == 4) {
                    scrollOffset = 360.0F;
                }
                audioChannel = 4;
                cycleIndex = 4;
                requestRender();
                return true;
            }
            if (x >= 779.0F && x < 894.0F) {
                if (displayMode == 4) {
                    scrollOffset = 360.0F;
                }
                audioChannel = 5;
                cycleIndex = 5;
                requestRender();
                return true;
            }
            if (x >= 894.0F && x < 969.0F) {
                if (displayMode == 4) {
                    scrollOffset = 360.0F;
                }
                audioChannel = 6;
                cycleIndex = 6;
                requestRender();
                return true;
            }
            if (x >= 969.0F && x < 1112.0F) {
                if (displayMode == 4) {
                    scrollOffset = 360.0F;
                }
                audioChannel = 7;
                cycleIndex = 7;
                requestRender();
                return true;
            }
            // Slot 8 leaves audioChannel unchanged. The last sound chosen among 0..7 therefore
            // comes back when a song copies audioChannel into cycleIndex.
            if (x >= 1112.0F && x < 1200.0F) {
                if (displayMode == 4) {
                    scrollOffset = 0.0F;
                }
                cycleIndex = 8;
                requestRender();
                return true;
            }
        }
        // Display mode row
        if (y >= 147.0F && y < 211.0F) {
            if (x >= 785.0F && x < 866.0F) {
                scrollOffset = 0.0F;
                displayMode = 0;
                requestRender();
                return true;
            }
            if (x >= 866.0F && x < 935.0F) {
                scrollOffset = 0.0F;
                displayMode = 1;
                requestRender();
                return true;
            }
            if (x >= 935.0F && x < 1020.0F) {
                scrollOffset = 0.0F;
                displayMode = 2;
                requestRender();
                return true;
            }
            if (x >= 1020.0F && x < 1097.0F) {
                scrollOffset = 0.0F;
                displayMode = 3;
                requestRender();
                return true;
            }
            if (x >= 1097.0F && x < 1200.0F) {
                if (cycleIndex != 8) {
                    scrollOffset = 360.0F;
                }
                displayMode = 4;
                requestRender();
                return true;
            }
        }
        // Visible key count (10..49) and keyboard size
        if (y >= 211.0F && y < 275.0F) {
            if (x >= 394.0F && x < 516.0F) {
                int count = this.columnDivisor;
                // Shrinks the visible range, never below 10 keys. On every second step each
                // keyboard start moves up by one, but only while it stays below 49 minus the new
                // count. The range narrows from both sides and start plus count never passes 49.
                if (count > 10) {
                    int newCount = this.columnDivisor = count - 1;
                    boolean toggle = this.halfStepToggle;
                    if (toggle) {
                        int upper = this.cellWidth;
                        int limit = 49 - newCount;
                        if (upper < limit) {
                            this.cellWidth = upper + 1;
                        }
                        int lower = this.cellHeight;
                        if (lower < limit) {
                            this.cellHeight = lower + 1;
                        }
                    }
                    this.halfStepToggle = !toggle;
                }
                requestRender();
                return true;
            }
            if (x >= 516.0F && x < 638.0F) {
                int count = this.columnDivisor;
                // Grows the visible range, never above 49 keys. On every second step both keyboard
                // starts move down by one, never below 0, so the range widens on both sides. Then
                // each start is pulled back if start plus count would pass 49. Example: with no
                // half step, going from 14 to 15 keys with cellHeight 35 gives 35 + 15 = 50, so
                // cellHeight becomes 34.
                if (count < 49) {
                    int newCount = count + 1;
                    this.columnDivisor = newCount;
                    boolean toggle = this.halfStepToggle;
                    if (toggle) {
                        int upper = this.cellWidth;
                        if (upper > 0) {
                            this.cellWidth = upper - 1;
                        }
                        int lower = this.cellHeight;
                        if (lower > 0) {
                            this.cellHeight = lower - 1;
                        }
                    }
                    this.halfStepToggle = !toggle;
                    int upper = this.cellWidth;
                    if (upper + newCount > 49) {
                        this.cellWidth = upper - 1;
                    }
                    int lower = this.cellHeight;
                    if (newCount + lower > 49) {
                        this.cellHeight = lower - 1;
                    }
                }
                requestRender();
                return true;
            }
            if (x >= 918.0F && x < 980.0F) {
                keyboardSize = 0;
                requestRender();
                return true;
            }
            if (x >= 980.0F && x < 1064.0F) {
                keyboardSize = 1;
                requestRender();
                return true;
            }
            if (x >= 1064.0F && x < 1200.0F) {
                keyboardSize = 2;
                requestRender();
                return true;
            }
        }
        if (y >= 275.0F && y < 339.0F) {
            if (x >= 501.0F && x < 564.0F) {
                autoPlayMode = 0;
                requestRender();
                return true;
            }
            if (x >= 564.0F && x < 626.0F) {
                autoPlayMode = 1;
                requestRender();
                return true;
            }
        }
        // Chord buttons: each tap cycles the chord variant of one of seven slots
        if (autoPlayMode == 1 && y >= 275.0F && y < 339.0F && x >= 627.0F && x < 1187.0F) {
            // The 560-pixel strip holds seven 80-pixel buttons. Example: x = 800 gives 173 / 80 =
            // 2. The variant wraps by the length of that slot's chordTable row, so each entry
            // stays a valid index as long as its starting value is one. With autoPlayMode 0 these
            // taps fall through to the panel swallow below.
            int slot = ((int) x - 627) / 80;
            if (slot >= 0 && slot < 7) {
                int[] variants = this.chordVariant;
                variants[slot] = (variants[slot] + 1) % chordTable[slot].length;
            }
            requestRender();
            return true;
        }
        if (y >= 339.0F && y < 403.0F) {
            if (x >= 501.0F && x < 564.0F) {
                autoMode = 0;
                requestRender();
                return true;
            }
            if (x >= 564.0F && x < 626.0F) {
                // Starting auto play resets beatCounter, plays note 93 and leaves edit mode before
                // updatePlayback runs. Held keys are cleared afterwards.
                autoPlayStarted = true;
                beatCounter = 0;
                autoMode = 1;
                playNote(93);
                editing = false;
                setMode(0);
                updatePlayback();
                clearKeyStates();
                requestRender();
                return true;
            }
            if (x >= 1075.0F && x < 1138.0F) {
                feedbackMode = 0;
                applyVibration();
                requestRender();
                return true;
            }
            if (x >= 1138.0F && x < 1200.0F) {
                feedbackMode = 1;
                applyVibration();
                requestRender();
                return true;
            }
        }
        // Speed (1..9) and transpose (-12..12)
        if (y >= 403.0F && y < 467.0F) {
            if (x >= 394.0F && x < 516.0F) {
                int speed = this.speedLevel;
                if (speed > 1) {
                    this.speedLevel = speed - 1;
                }
                requestRender();
                return true;
            }
            if (x >= 516.0F && x < 638.0F) {
                int speed = this.speedLevel;
                if (speed < 9) {
                    this.speedLevel = speed + 1;
                }
                requestRender();
                return true;
            }
            if (x >= 972.0F && x < 1094.0F) {
                int shift = this.transpose;
                if (shift > -12) {
                    this.transpose = shift - 1;
                }
                requestRender();
                return true;
            }
            if (x >= 1094.0F && x < 1216.0F) {
                int shift = this.transpose;
                if (shift < 12) {
                    this.transpose = shift + 1;
                }
                requestRender();
                return true;
            }
        }
        if (y >= 481.0F && y < 561.0F) {
            if (x >= 235.0F && x < 505.0F) {
                return true;
            }
            if (x >= 505.0F && x < 775.0F) {
                // A failed launch is retried once. An exception from the retry propagates out of
                // handleTouch.
                try {
                    AppCommonEntryProxy.toSetActivity(appContext);
                } catch (Exception e1) {
                    AppCommonEntryProxy.toSetActivity(appContext);
                }
                requestRender();
                return true;
            }
            if (x >= 775.0F && x < 1045.0F) {
                return true;
            }
        }
        // Swallow touches inside the settings panel
        if (y >= 7.0F && y < 577.0F && x >= 64.0F && x < 1216.0F) {
            requestRender();
            return true;
        }
        this.gameState = 0;
        onScreenChanged();
        requestRender();
        return true;
    }

    // Shift buttons at both ends of a keyboard row; isLeft picks which keyboard moves
    boolean handleVolumeTouch(boolean isLeft, float startX, float y, float x) {
        // Four 75-pixel buttons: the two near the top call remainingRows with steps 7 and 1, the
        // two near the bottom call advanceIndex with steps 1 and 7. isLeft true moves cellWidth,
        // false moves cellHeight.
        if (x >= startX && x < startX + 75.0F) {
            if (y >= 91.0F && y < 166.0F) {
                if (isLeft) {
                    cellWidth = remainingRows(cellWidth, 7);
                } else {
                    cellHeight = remainingRows(cellHeight, 7);
                }
                requestRender();
                return true;
            }
            if (y >= 166.0F && y < 241.0F) {
                if (isLeft) {
                    cellWidth = remainingRows(cellWidth, 1);
                } else {
                    cellHeight = remainingRows(cellHeight, 1);
                }
                requestRender();
                return true;
            }
            if (y >= 1039.0F && y < 1114.0F) {
                if (isLeft) {
                    cellWidth = advanceIndex(cellWidth, 1);
                } else {
                    cellHeight = advanceIndex(cellHeight, 1);
                }
                requestRender();
                return true;
            }
            if (y >= 1114.0F && y < 1189.0F) {
                if (isLeft) {
                    cellWidth = advanceIndex(cellWidth, 7);
                } else {
                    cellHeight = advanceIndex(cellHeight, 7);
                }
                requestRender();
                return true;
            }
        }
        return false;
    }

    // Same shift buttons for the second keyboard, with the directions reversed
    boolean handleLevelTouch(float startX, float y, float x) {
        // This method moves cellHeight only. Its top buttons call advanceIndex and its bottom ones
        // call remainingRows.
        if (x >= startX && x < startX + 75.0F) {
            if (y >= 91.0F && y < 166.0F) {
                cellHeight = advanceIndex(cellHeight, 7);
                requestRender();
                return true;
            }
            if (y >= 166.0F && y < 241.0F) {
                cellHeight = advanceIndex(cellHeight, 1);
                requestRender();
                return true;
            }
            if (y >= 1039.0F && y < 1114.0F) {
                cellHeight = remainingRows(cellHeight, 1);
                requestRender();
                return true;
            }
            if (y >= 1114.0F && y < 1189.0F) {
                cellHeight = remainingRows(cellHeight, 7);
                requestRender();
                return true;
            }
        }
        return false;
    }

    boolean handleHandToggleTouch(float startX, float y, float x) {
        if (x >= startX && x < startX + 85.0F && y >= 1205.0F && y < 1280.0F) {
            leftHanded ^= true;
            requestRender();
            return true;
        }
        return false;
    }

    // Stop button shown while recording
    boolean handleStopRecordTouch(float startX, float y, float x) {
        // The hit area starts 10 pixels right of startX and reaches higher than the hand toggle.
        // It reacts only while recording is true.
        if (recording && x >= 10.0F + startX && x < startX + 85.0F && y >= 1150.0F && y < 1280.0F) {
            finishRecording();
            requestRender();
            return true;
        }
        return false;
    }
}
