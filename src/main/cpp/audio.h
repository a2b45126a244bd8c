/* The sound output behind the MainStage audio natives; audio.c stands in for the device. */
#ifndef AUDIO_H
#define AUDIO_H

void audio_load(const char *name, int bank);
void audio_start(void);
void audio_stop(void);
int audio_ready_count(void);
void audio_play(int pitch, int transpose, int bank);
void audio_stop_note(int pitch, int transpose, int bank);
void audio_sustain(int bank, int level);

#endif
