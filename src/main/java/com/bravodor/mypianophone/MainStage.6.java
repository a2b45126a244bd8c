package com.bravodor.mypianophone;

import android.opengl.GLSurfaceView;
import android.os.CountDownTimer;

import com.drasatia.piano.SongCatalog;
import com.drasatia.piano.Texture;

public class MainStage extends GLSurfaceView {
    static final int STATE_FALLING = 0;
    static final int STATE_RESULT = 3;
    static final int STATE_SCROLL = 1;
    static final int STATE_WATERFALL = 2;
    static final int HAND_LEFT = 0;
    static final int HAND_RIGHT = 1;
    static final float[] TEMPO_SCALE;
    static final int[] OFFSET_TABLE;
    static final int[] BASE_TABLE;
    static final int[] INDEX_TABLE;
    static final int[] VALUE_TABLE;
    int cursorDepth;
    boolean waitingForNote;
    long elapsedMillis;
    int cursorPos;
    int cursorCount;
    int elapsedMs;
    CountDownTimer animationTimer = null;
    float alpha = 1.0F;
    boolean fadeIn = true;
    Texture panelTexture = new Texture();
    Texture frameTexture = new Texture();
    Texture[] drumPadTextures = new Texture[9];
    Texture buttonTexture = new Texture();
    Texture iconTexture = new Texture();
    Texture labelTexture = new Texture();
    int audioChannel = 0;
    boolean bonusActive = false;
    float defaultAlpha = 1.0F;
    boolean glowGrowing = true;
    int leftHand = 17;
    int rightHand = 31;
    boolean autoPlayEnabled = false;
    int accompanimentMode = 0;
    int colorCycle = 0;
    int instrumentMode = 1;
    int metronomeMode = 0;
    int columnCount = 14;
    int tempoIndex = 5;
    int audioChannel2 = 0;
    int gameState = 0;
    boolean pendingFlag = false;
    boolean hasSong = false;
    // 1 = key the player has to press, 2 = key played by the song itself
    int[] keyStates = new int[93];
    int selectedSong = 0;
    int scrollOffset = 0;
    int cursorPos2 = 0;
    int holdStart = 0;
    boolean dirty = false;
    int finishTimer = 0;
    int cooldown = 0;
    int fadeTimerB = 0;
    int bonusTimer = 0;
    int beatAccum = 0;
    int eventCount2 = 0;
    NoteSlot[] noteSlots = new NoteSlot[10];
    boolean canRestart = true;
    int gameStage = 0;
    boolean panelShown = true;
    float panelOffset = 0.0F;
    boolean autoPlay = false;
    float pieceY = 720.0F;
    int activeParticles = 0;
    ResultBar[] activeNotes = new ResultBar[32];
    ResultBar[] effectsB = new ResultBar[32];
    int activeNoteCount = 0;
    int[] degreeVoicing = {0, 1, 1, 0, 0, 1, 2};
    int activeKey;
    int chordRootIndex;
    int lastChordNote;
    int noteCursor;
    int[] heldKeys;
    int heldCount;
    int[][] chordTable2;
    RippleEffect[] rippleEffects;
    int eventEnd;
    int eventStart;
    Candidate[] candidates;
    int candidateCount;
    int candidateTail;
    int lastAudioReady;

    class ResultBar {
        float posX;
        float alpha;
        float endX;
        float posY;
        float scale;
    }

    // Frame ticker: advances animations and song playback, and requests a redraw when something changed.
    void startTicker()
    {
    	final MainStage fl=this;
    	long start_time=100000000;
    	elapsedMillis=start_time;
        animationTimer= new CountDownTimer(start_time,16)
        {
			@Override
			public void onFinish()
			{
			}

			@Override
			public void onTick(long millisUntilFinished)
			{
				// elapsedMillis holds the previous millisUntilFinished, so the difference is the
				// time since the last tick.
				int delta_t=(int)(elapsedMillis-millisUntilFinished);

				elapsedMillis=millisUntilFinished;
				// A gap over a second, such as after a pause, counts as 10 ms so animations do not
				// jump.
				if(delta_t>1000)
				{
					delta_t=10;
				}
				if(delta_t<=0) return;
				boolean changed=false;
				
				float threshold=0;
				// The shown panel targets 360 in instrument mode 4 (unless colorCycle is 8) and 0
				// otherwise. Hidden targets 150 below that. At 0.3 per ms, 360 takes 1200 ms.
				if(instrumentMode==4 && colorCycle!=8)
				{
					threshold=360;
				}
				if(panelShown)
				{
					if(panelOffset<threshold)
					{
						panelOffset+=((float)delta_t)*.3f;
						if(panelOffset>threshold)
						{
							panelOffset=threshold;
						}
						changed=true;
					}
				}
				else
				{
					if(panelOffset>threshold-150)
					{
						panelOffset-=((float)delta_t)*.3f;
						if(panelOffset<threshold-150)
						{
							panelOffset=threshold-150;
						}
						changed=true;
					}
				}

				for (NoteSlot effect1 : noteSlots) {
					// An id of -9999 marks a free slot. A slot is freed after 5000 ms.
					if (effect1.id != -9999) {
						effect1.phase += delta_t;
						if (effect1.phase >= 5000) {
							effect1.id = -9999;
						}
						else {
							// Only lanes above 83 ramp channel up, capped at 100.
							if (effect1.lane <= 83 || effect1.channel >= 100) {
								continue;
							}
							effect1.channel += delta_t;
							if (effect1.channel <= 100) {
								continue;
							}
							effect1.channel = 100;
						}
						changed = true;
					}
				}

				eventCount2+=delta_t;
				if(eventCount2>=500)
				{
					eventCount2=0;
					int i=getOnAudioReadyCount();
					if(i!=-1)
					{
						// restart audio when the ready count has not moved since the last check
						if(i==lastAudioReady)
						{
							startAudio();
						}
					}
					lastAudioReady=i;
				}

				int index=eventStart;
				if(index != eventEnd)
				{
					// eventStart..eventEnd is a 32-slot ring. The start moves past entries whose
					// size fell below 150.
					while(index != eventEnd)
					{
						rippleEffects[index].size -= ((float) delta_t) * .2f;
						if(rippleEffects[index].size < 150)
						{
							eventStart = (index + 1) % 32;
						}
						index++;
						index %= 32;
					}
					if(instrumentMode==2)
					{
						changed=true;
					}
				}

				index = candidateTail;
				if(index != candidateCount)
				{
					// This is the same 32-slot ring scheme, retiring candidates once they rise
					// above y = -100.
					while(index != candidateCount)
					{
						candidates[index].y -= ((float) delta_t) * .3f;
						if(candidates[index].y < -100)
						{
							candidateTail = (index + 1) % 32;
						}
						index++;
						index %= 32;
					}
					if(instrumentMode==1)
					{
						changed=true;
					}
				}
				
				if(metronomeMode==1)
				{
					// TEMPO_SCALE is read at tempoIndex-1, so tempoIndex must be 1..length. At
					// scale 1.0 a beat is 768 ms.
					beatAccum +=(int) ((float) delta_t * TEMPO_SCALE[tempoIndex - 1]);
					if(beatAccum >=768)
					{
						beatAccum %= 768;

						playNote(93);
						
						// Each metronome beat flips autoPlayEnabled.
						autoPlayEnabled=!autoPlayEnabled;

						changed=true;
					}
				}
				
				if(cooldown>0)
				{
					cooldown-=delta_t;
					if(cooldown<0)
					{
						cooldown=0;
					}
				}
				
				if(bonusActive)
				{
					// Blink cycle of one second: a redraw happens when crossing 500 and when
					// wrapping at 1000.
					if(bonusTimer<500&&bonusTimer+delta_t>=500)
					{
						changed=true;
					}
					bonusTimer+=delta_t;
					if(bonusTimer>=1000)
					{
						bonusTimer=0;
						changed=true;
					}
				}
				
				if(autoPlay)
				{
					// pieceY slides between 400 and 720 at 2 per ms.
					if(pieceY>400)
					{
						pieceY-=((float)delta_t)*2.0f;
						if(pieceY<400)
						{
							pieceY=400;
						}
						changed=true;
					}
					if(fadeTimerB<500&&fadeTimerB+delta_t>=500)
					{
						changed=true;
					}
					fadeTimerB+=delta_t;
					if(fadeTimerB>=1000)
					{
						fadeTimerB=0;
						changed=true;
					}
				}
				else
				{
					if(pieceY<720)
					{
						pieceY+=((float)delta_t)*2.0f;
						if(pieceY>720)
						{
							pieceY=720;
						}
						changed=true;
					}
				}
				// Both arrays are indexed by activeNoteCount and must hold that many entries.
				for(int i=0;i<activeNoteCount;i++)
				{
					if(activeNotes[i].alpha<activeNotes[i].endX)
					{
						activeNotes[i].alpha+=(float)delta_t*.001f;
						if(activeNotes[i].alpha>activeNotes[i].endX)
						{
							activeNotes[i].alpha=activeNotes[i].endX;
						}
						changed=true;
					}
					if(effectsB[i].alpha<effectsB[i].endX)
					{
						effectsB[i].alpha+=(float)delta_t*.001f;
						if(effectsB[i].alpha>effectsB[i].endX)
						{
							effectsB[i].alpha=effectsB[i].endX;
						}
						changed=true;
					}
				}
				// The result stage reveals one more bar every 500 ms.
				if(gameStage==3 && cursorDepth <activeNoteCount)
				{
					activeParticles +=delta_t;
					if(activeParticles >=500)
					{
						activeParticles =0;
						cursorDepth++;
						playAudio(60, 0, 0);
						changed=true;
					}
				}
				if(hasSong)
				{
					if(gameState!=STATE_FALLING)
					{
						// Pulses between 0.8 and 1.2. At 0.0008 per ms each direction takes 500
						// ms.
						if(fadeIn)
						{
							alpha+=(float)delta_t*.0008f;
							if(alpha>=1.2f)
							{
								alpha=1.2f;
								fadeIn=false;
							}
						}
						else
						{
							alpha-=(float)delta_t*.0008f;
							if(alpha<=.8f)
							{
								alpha=.8f;
								fadeIn=true;
							}
						}
						if(glowGrowing)
						{
							defaultAlpha+=(float)delta_t*.0008f;
							if(defaultAlpha>=1.2f)
							{
								defaultAlpha=1.2f;
								glowGrowing=false;
							}
						}
						else
						{
							defaultAlpha-=(float)delta_t*.0008f;
							if(defaultAlpha<=.8f)
							{
								defaultAlpha=.8f;
								glowGrowing=true;
							}
						}
						// Once the scroll is held, 500 ms without completion plays the finish
						// sound and switches to the result stage (gameStage 3).
						if(dirty)
						{
							if(finishTimer <500)
							{
								finishTimer +=delta_t;
								if(finishTimer >=500)
								{
									finishTimer =500;
									spawnStar();
									playAudio(12, 0, 0);
									cursorDepth = 0;
									activeParticles = 0;
									gameStage = 3;
									onModeChanged();
									changed=true;
								}
							}
						}
					}
					if(gameStage!=3)
					{
					int song=selectedSong;
					// A scroll offset of 0 means the song is starting, so cursors and key marks
					// are reset.
					if(scrollOffset ==0)
					{
						holdStart =0;
						cursorPos2=0;
						pendingFlag=false;
						dirty=false;
						activeNoteCount=cursorCount=cursorPos=0;
						clearPlayed();
					}
					if(!dirty)
					{
						// Song data alternates key (even index) and time (odd index). The last
						// element is the end time. scrollOffset advances in tempo-scaled units,
						// not raw milliseconds.
						scrollOffset +=(int)((float)delta_t*TEMPO_SCALE[tempoIndex-1]);
						if(scrollOffset >=getSongValue(song, getSongLength(song) -1))
						{
							spawnStar();
							clearPlayed();
							// Auto-play (falling) allows a restart. The other states go to the
							// result stage.
							if(gameState!=STATE_FALLING)
							{
								cursorDepth = 0;
								activeParticles = 0;
								gameStage = 3;
								onModeChanged();
								changed=true;
							}
							else
							{
								canRestart=true;
								hasSong=false;
								changed=true;
							}
						}
						else
						{
							switch(gameState)
							{
							case STATE_FALLING:
							{
								// Auto-play: drum keys (84..92) are released 100 units after they
								// sound. Held piano keys are stopped 50 units before the next
								// note.
								if(scrollOffset <getSongValue(song, cursorPos2*2+1)-50)
								{
									if(scrollOffset >=holdStart +100)
									{
										for(int i=84;i<=92;i++)
										{
											if(keyStates[i]==2)
											{
												keyStates[i]=0;
											}
										}
									}
								}
								else
								{
									for(int i=0;i<=83;i++)
									{
										if(keyStates[i]==2)
										{
											stopPlayAudio(i,audioChannel2,audioChannel);
										}
									}
									clearPlayed();
								}
								if(scrollOffset >=getSongValue(song, cursorPos2*2+1))
								{
									// Entries sharing the next time form one chord and sound
									// together. Keys outside 0..92 are skipped, so they mark
									// nothing.
									if(cursorPos2 < getSongLength(song)/2 -1)
									{
										int xv=getSongValue(song, (cursorPos2+1)*2+1);
										holdStart = scrollOffset;
										do
										{
											cursorPos2++;
											int value=getSongValue(song, cursorPos2*2);
											if(value>=0&&value<=92)
											{
												keyStates[value]=2;
											}
										}
										while(cursorPos2 < getSongLength(song)/2 -1 && xv == getSongValue(song, (cursorPos2+1)*2+1));
										for(int i=0;i<=92;i++)
										{
											if(keyStates[i]==2)
											{
												playNote(i);
											}
										}
										changed=true;
									}
								}
								break;
							}
							case STATE_SCROLL:
							case STATE_WATERFALL:
							{
								// Marks the next group's keys 1 for the player to press. A group
								// with no playable key moves the cursor past it, so the song never
								// waits on it.
								if(!pendingFlag)
								{
									if(cursorPos2 < getSongLength(song)/2 -1)
									{
										int x=cursorPos2;
										int xv=getSongValue(song, (x+1)*2+1);
										do
										{
											x++;
											int value=getSongValue(song, x*2);
											if(value>=0&&value<=92)
											{
												keyStates[value]=1;
												pendingFlag=true;
												changed=true;
												if(gameState==STATE_SCROLL)
												{
													defaultAlpha=1.0f;
													glowGrowing=true;
												}
											}
										}
										while(x < getSongLength(song)/2 -1 && xv == getSongValue(song, (x+1)*2+1));
										if(!pendingFlag)
										{
											cursorPos2=x;
										}
									}
									waitingForNote=false;
								}
								else
								{
									if(!waitingForNote)
									{
										if(scrollOffset >=getSongValue(song, cursorPos2*2+1)-200)
										{
											waitingForNote=true;
											elapsedMs=0;
										}
									}
									// The scroll is held at the note time (dirty) until the player
									// completes the marked keys.
									if(scrollOffset >=getSongValue(song, cursorPos2*2+1))
									{
										scrollOffset =getSongValue(song, cursorPos2*2+1);
										dirty=true;
										finishTimer =0;
										if(gameState==STATE_WATERFALL)
										{
											defaultAlpha=1.0f;
											glowGrowing=false;
										}
									}
								}
								break;
							}// end of case
							}//end of switch
						}// end of else
					}// end of !dirty
					if(dirty)
					{
						// flag stays true only when no key marked 1 remains in the range checked
						// for this mode.
						boolean flag=true;
						switch(gameState)
						{
						case STATE_SCROLL:
						{
							if(colorCycle==8)
							{
								for(int i=84;i<=92;i++)
								{
									if(keyStates[i]==1)
									{
										flag=false;
									}
								}
							}
							else
							{
							switch(instrumentMode)
							{
							case 0:
							case 1:
							case 2:
							{
								for(int i=0;i<columnCount;i++)
								{
									int ii=SongCatalog.whiteKeySemitones[i+leftHand];
									if(keyStates[ii]==1)
									{
										flag=false;
										break;
									}
								}
								// Starting at -1 also covers the sharp just left of the first
								// column. The index is kept within 0..48.
								for(int i=-1;i<columnCount;i++)
								{
									int ii=leftHand+i;
									if(ii>=0 && ii<49)
									{
										if(SongCatalog.sharpSemitones[ii]!=-1)
										{
											if(keyStates[SongCatalog.sharpSemitones[ii]]==1)
											{
												flag=false;
												break;
											}
										}
									}
								}
								break;
							}
							case 3:
							case 4:
							{
								for(int i=0;i<columnCount;i++)
								{
									int ii=SongCatalog.whiteKeySemitones[i+leftHand];
									if(keyStates[ii]==1)
									{
										flag=false;
										break;
									}
									ii=SongCatalog.whiteKeySemitones[i+rightHand];
									if(keyStates[ii]==1)
									{
										flag=false;
										break;
									}
								}
								for(int i=-1;i<columnCount;i++)
								{
									int ii=leftHand+i;
									if(ii>=0 && ii<49)
									{
										if(SongCatalog.sharpSemitones[ii]!=-1)
										{
											if(keyStates[SongCatalog.sharpSemitones[ii]]==1)
											{
												flag=false;
												break;
											}
										}
									}
									ii=rightHand+i;
									if(ii>=0 && ii<49)
									{
										if(SongCatalog.sharpSemitones[ii]!=-1)
										{
											if(keyStates[SongCatalog.sharpSemitones[ii]]==1)
											{
												flag=false;
												break;
											}
										}
									}
								}
								break;
							}// end of 3,4
							}// end of switch
							}
							break;
						}
						case STATE_WATERFALL:
						{
							// The last drumLessons.length titles are drum lessons and check only
							// keys 84..92. Indices past songTitles index trackNames and check
							// every key.
							if(selectedSong < SongCatalog.songTitles.length -SongCatalog.drumLessons.length)
							{
								for(int i=0;i<=83;i++)
								{
									if(keyStates[i]==1)
									{
										flag=false;
										break;
									}
								}
							}
							else if(selectedSong < SongCatalog.songTitles.length)
							{
								for(int i=84;i<=92;i++)
								{
									if(keyStates[i]==1)
									{
										flag=false;
										break;
									}
								}
							}
							else if(selectedSong < SongCatalog.songTitles.length+ SongCatalog.trackNames.length)
							{
								for(int i=0;i<=92;i++)
								{
									if(keyStates[i]==1)
									{
										flag=false;
										break;
									}
								}
							}
							break;
						}// end of STATE_WATERFALL
						}//end of switch
						if(flag)
						{
							// Keys still marked 1 outside the checked range are sounded for the
							// player. The cursor then skips every entry that shares the next time.
							for(int i=0;i<=92;i++)
							{
								if(keyStates[i]==1)
								{
									playNote(i);
								}
							}
							clearPlayed();
							pendingFlag=false;
							dirty=false;
							if(cursorPos2 < getSongLength(song)/2 -1)
							{
								int xv=getSongValue(song, (cursorPos2+1)*2+1);
								do
								{
									cursorPos2++;
									if(cursorPos2 >= getSongLength(song)/2 -1)
									{
										break;
									}
								}while(xv == getSongValue(song, (cursorPos2+1)*2+1));
							}
							changed=true;
						}
					}
					if(waitingForNote)
					{
						if(elapsedMs < 400)
						{
							// Counts up to 400 tempo-scaled units from 200 units before the note.
							elapsedMs +=(int)((float)delta_t*TEMPO_SCALE[tempoIndex-1]);
							if(elapsedMs > 400)
							{
								elapsedMs = 400;
							}
							changed=true;
						}
					}
				}// end of gameStage!=3
					// Redraws every tick while a song is loaded.
					changed=true;
				}// end of hasSong

				// Each chordTable2 row holds triples of (interval index, octave shift, time), and
				// its last element is the loop length. lastChordNote wraps by that length, so the
				// pattern repeats.
				if(accompanimentMode==1)
				{
					if(activeKey!=-1 && chordRootIndex!=-1)
					{
						lastChordNote+=(int)((float)delta_t*TEMPO_SCALE[tempoIndex-1]);
						if(lastChordNote>=chordTable2[chordRootIndex][noteCursor*3+2])
						{
							int idx=SongCatalog.songIndices[activeKey];
							int idx2=idx%7;
							if(lastChordNote>=chordTable2[chordRootIndex][chordTable2[chordRootIndex].length-1])
							{
								lastChordNote-=chordTable2[chordRootIndex][chordTable2[chordRootIndex].length-1];
							}
							int tt=chordTable2[chordRootIndex][((noteCursor+1)%(chordTable2[chordRootIndex].length/3))*3+2];
							for(int i0=0;i0<heldCount;i0++)
							{
								stopPlayAudio(heldKeys[i0], audioChannel2, audioChannel);
							}
							heldCount=0;
							do
							{
								noteCursor=(noteCursor+1)%(chordTable2[chordRootIndex].length/3);
								// The accompaniment note is the key plus the chord interval plus
								// 12 per octave shift, folded into 0..83 by whole octaves. For
								// example, key 24, interval 4 and shift -1 give 16.
								int index1=activeKey+chordTable[idx2][degreeVoicing[idx2]][chordTable2[chordRootIndex][noteCursor*3]]+chordTable2[chordRootIndex][noteCursor*3+1]*12;
								while(index1<0) index1+=12;
								while(index1>83) index1-=12;
								playNote(index1);
								heldKeys[heldCount]=index1;
								// heldCount stops at 10, so later notes overwrite slot 10 and only
								// the first ten are stopped on the next step. heldKeys must hold
								// at least 11 entries.
								if(heldCount<10)
								{
									heldCount++;
								}
							}
							while (noteCursor<(chordTable2[chordRootIndex].length/3) -1 && tt == chordTable2[chordRootIndex][(noteCursor + 1) * 3 + 2]);
						}
					}
				}
				
				if(changed)
				{
					fl.requestRender();
				}
			}
        };
        animationTimer.start();
    }
}
