/*
 * Stand-in for the app's native "mp3lame" library: the JNI glue of com.telvevel.shortwave.Mp3tools,
 * handing the encoding to the system's LAME (libmp3lame). The source file is raw 16-bit
 * big-endian PCM, as the recorder writes it.
 */
#include <jni.h>
#include <stdio.h>
#include <lame/lame.h>

static lame_global_flags *glf = NULL;

JNIEXPORT void JNICALL Java_com_telvevel_shortwave_Mp3tools_initEncoder(JNIEnv *env, jobject self,
        jint channels, jint sampleRate, jint bitrate, jint mode, jint quality) {
    if (glf != NULL) lame_close(glf);
    glf = lame_init();
    lame_set_num_channels(glf, channels);
    lame_set_in_samplerate(glf, sampleRate);
    lame_set_brate(glf, bitrate);
    lame_set_mode(glf, (MPEG_mode) mode);
    lame_set_quality(glf, quality);
    if (lame_init_params(glf) < 0) {
        lame_close(glf);
        glf = NULL;
    }
}

JNIEXPORT void JNICALL Java_com_telvevel_shortwave_Mp3tools_destroyEncoder(JNIEnv *env, jobject self) {
    if (glf != NULL) lame_close(glf);
    glf = NULL;
}

/* Returns 0 on success, -1 without an encoder, -2/-3 when a file can't be opened, -4 on an
 * encoding error. */
JNIEXPORT jint JNICALL Java_com_telvevel_shortwave_Mp3tools_encodeFile(JNIEnv *env, jobject self,
        jstring source, jstring target) {
    if (glf == NULL) return -1;
    const char *src = (*env)->GetStringUTFChars(env, source, NULL);
    const char *dst = (*env)->GetStringUTFChars(env, target, NULL);
    FILE *in = fopen(src, "rb");
    FILE *out = in ? fopen(dst, "wb") : NULL;
    (*env)->ReleaseStringUTFChars(env, source, src);
    (*env)->ReleaseStringUTFChars(env, target, dst);
    if (in == NULL) return -2;
    if (out == NULL) { fclose(in); return -3; }

    int channels = lame_get_num_channels(glf);
    unsigned char raw[8192];
    short pcm[4096];
    unsigned char mp3[4096 * 5 / 4 + 7200];
    int result = 0;
    size_t n;
    while ((n = fread(raw, 1, sizeof raw, in)) >= 2) {
        int samples = (int) (n / 2);
        for (int i = 0; i < samples; i++)
            pcm[i] = (short) ((raw[2 * i] << 8) | raw[2 * i + 1]);
        int written = channels == 1
                ? lame_encode_buffer(glf, pcm, pcm, samples, mp3, sizeof mp3)
                : lame_encode_buffer_interleaved(glf, pcm, samples / 2, mp3, sizeof mp3);
        if (written < 0) { result = -4; break; }
        fwrite(mp3, 1, written, out);
    }
    if (result == 0) {
        int written = lame_encode_flush(glf, mp3, sizeof mp3);
        if (written < 0) result = -4;
        else fwrite(mp3, 1, written, out);
    }
    fclose(in);
    if (fclose(out) != 0 && result == 0) result = -3;
    return result;
}
