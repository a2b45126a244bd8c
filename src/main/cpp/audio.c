/*
 * Stands in for the sound device: no sample is decoded and nothing is heard. It keeps what the
 * device would (the sample set loaded into each bank, whether output runs, which notes sound and
 * each bank's sustain level) and prints one line to stderr for each note played or stopped and for
 * each sustain level set.
 */
#include <stdio.h>
#include <string.h>
#include "audio.h"

#define BANKS 9     /* n1.mpp..n8.mpp in banks 0-7, the drums nd.mpp in bank 8 */
#define VOICES 128  /* notes sounding at once; the oldest gives way */

struct note {
    int pitch, transpose, bank;
};

static char sample_sets[BANKS][64];
static int sustain[BANKS];
static int running;
static int ready_count;
static struct note sounding[VOICES];
static int sounding_count;

void audio_load(const char *name, int bank)
{
    snprintf(sample_sets[bank], sizeof sample_sets[bank], "%s", name);
}

void audio_start(void)
{
    running = 1;
}

void audio_stop(void)
{
    running = 0;
    sounding_count = 0;
}

/* The device counts each buffer it fills, so the count moves only while output runs. */
int audio_ready_count(void)
{
    return running ? ++ready_count : ready_count;
}

static int find_note(int pitch, int transpose, int bank)
{
    for (int i = 0; i < sounding_count; i++) {
        if (sounding[i].pitch == pitch && sounding[i].transpose == transpose && sounding[i].bank == bank) {
            return i;
        }
    }
    return -1;
}

static void remove_note(int i)
{
    sounding_count--;
    memmove(&sounding[i], &sounding[i + 1], (sounding_count - i) * sizeof sounding[0]);
}

void audio_play(int pitch, int transpose, int bank)
{
    fprintf(stderr, "playAudio pitch=%d transpose=%d bank=%d\n", pitch, transpose, bank);
    if (find_note(pitch, transpose, bank) >= 0) {
        return;
    }
    if (sounding_count == VOICES) {
        remove_note(0);
    }
    sounding[sounding_count++] = (struct note) { pitch, transpose, bank };
}

void audio_stop_note(int pitch, int transpose, int bank)
{
    fprintf(stderr, "stopPlayAudio pitch=%d transpose=%d bank=%d\n", pitch, transpose, bank);
    int i = find_note(pitch, transpose, bank);
    if (i >= 0) {
        remove_note(i);
    }
}

void audio_sustain(int bank, int level)
{
    fprintf(stderr, "setKeepVibrating bank=%d level=%d\n", bank, level);
    sustain[bank] = level;
}
