/*
 * native-lib: the natives of com.bravodor.mypianophone.MainStage and com.pritavex.qnpianophone.MainStage.
 * One implementation serves both; the wrappers at the end export it under each class's names.
 * Songs are read from a text asset (src/main/assets/s.mpp says how); sound goes to audio.c.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include "audio.h"

#define SONGS 1024  /* song indexes as in SongCatalog.songTitles */

static int *song_data[SONGS];
static int song_length[SONGS];
static int song_stars[SONGS];

/* The whole asset as a NUL-terminated string, read through AssetManager.open(name); NULL if it threw. */
static char *read_asset(JNIEnv *env, jobject assets, jstring name)
{
    jmethodID open = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, assets), "open",
            "(Ljava/lang/String;)Ljava/io/InputStream;");
    jobject in = (*env)->CallObjectMethod(env, assets, open, name);
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    jclass stream = (*env)->GetObjectClass(env, in);
    jmethodID read = (*env)->GetMethodID(env, stream, "read", "([B)I");
    jmethodID close = (*env)->GetMethodID(env, stream, "close", "()V");
    jbyteArray chunk = (*env)->NewByteArray(env, 8192);
    char *text = malloc(1);
    jsize length = 0;
    jint n;
    while ((n = (*env)->CallIntMethod(env, in, read, chunk)) > 0) {
        text = realloc(text, length + n + 1);
        (*env)->GetByteArrayRegion(env, chunk, 0, n, (jbyte *) text + length);
        length += n;
    }
    text[length] = '\0';
    if (!(*env)->ExceptionCheck(env)) {
        (*env)->CallVoidMethod(env, in, close);
    }
    return text;
}

/* How many ints the text holds from p on. */
static int count_ints(char *p)
{
    int count = 0;
    char *end;
    for (;;) {
        strtol(p, &end, 10);
        if (end == p) {
            return count;
        }
        count++;
        p = end;
    }
}

/* One song a line: its index, its star count, then its ints. Lines not starting with a number are comments. */
static void parse_songs(char *text)
{
    for (char *line = text; line != NULL;) {
        char *next = strchr(line, '\n');
        if (next != NULL) {
            *next++ = '\0';
        }
        char *p;
        long song = strtol(line, &p, 10);
        if (p != line && song >= 0 && song < SONGS) {
            song_stars[song] = (int) strtol(p, &p, 10);
            song_length[song] = count_ints(p);
            song_data[song] = malloc(song_length[song] * sizeof(int));
            for (int i = 0; i < song_length[song]; i++) {
                song_data[song][i] = (int) strtol(p, &p, 10);
            }
        }
        line = next;
    }
}

static void load_song(JNIEnv *env, jobject assets, jstring name)
{
    for (int i = 0; i < SONGS; i++) {
        free(song_data[i]);
        song_data[i] = NULL;
        song_length[i] = song_stars[i] = 0;
    }
    char *text = read_asset(env, assets, name);
    if (text != NULL) {
        parse_songs(text);
        free(text);
    }
}

static int in_range(int song)
{
    return song >= 0 && song < SONGS;
}

static int song_value(int song, int pos)
{
    return in_range(song) && pos >= 0 && pos < song_length[song] ? song_data[song][pos] : 0;
}

static void load_asset(JNIEnv *env, jstring name, int bank)
{
    const char *chars = (*env)->GetStringUTFChars(env, name, NULL);
    audio_load(chars, bank);
    (*env)->ReleaseStringUTFChars(env, name, chars);
}

#define STAGE_NATIVES(prefix) \
    JNIEXPORT void JNICALL prefix##_loadAsset(JNIEnv *env, jobject stage, jobject assets, jstring name, jint bank) \
    { load_asset(env, name, bank); } \
    JNIEXPORT void JNICALL prefix##_loadSong(JNIEnv *env, jobject stage, jobject assets, jstring name) \
    { load_song(env, assets, name); } \
    JNIEXPORT jint JNICALL prefix##_getSongLength(JNIEnv *env, jobject stage, jint song) \
    { return in_range(song) ? song_length[song] : 0; } \
    JNIEXPORT jint JNICALL prefix##_getSongData(JNIEnv *env, jobject stage, jint song, jint pos) \
    { return song_value(song, pos); } \
    JNIEXPORT jint JNICALL prefix##_getSongStar(JNIEnv *env, jobject stage, jint song) \
    { return in_range(song) ? song_stars[song] : 0; } \
    JNIEXPORT void JNICALL prefix##_startAudio(JNIEnv *env, jobject stage) \
    { audio_start(); } \
    JNIEXPORT void JNICALL prefix##_stopAudio(JNIEnv *env, jobject stage) \
    { audio_stop(); } \
    JNIEXPORT jint JNICALL prefix##_getOnAudioReadyCount(JNIEnv *env, jobject stage) \
    { return audio_ready_count(); } \
    JNIEXPORT void JNICALL prefix##_playAudio(JNIEnv *env, jobject stage, jint pitch, jint transpose, jint bank) \
    { audio_play(pitch, transpose, bank); } \
    JNIEXPORT void JNICALL prefix##_stopPlayAudio(JNIEnv *env, jobject stage, jint pitch, jint transpose, jint bank) \
    { audio_stop_note(pitch, transpose, bank); } \
    JNIEXPORT void JNICALL prefix##_setKeepVibrating(JNIEnv *env, jobject stage, jint bank, jint level) \
    { audio_sustain(bank, level); }

STAGE_NATIVES(Java_com_bravodor_mypianophone_MainStage)
STAGE_NATIVES(Java_com_pritavex_qnpianophone_MainStage)
