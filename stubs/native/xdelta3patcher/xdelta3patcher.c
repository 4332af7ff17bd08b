/*
 * Stand-in for the native library xdelta3patcher (not in the commit): NXPatcherXDelta3Patch's
 * VCDIFF decode. It hands the work on to Debian's xdelta3 program (package xdelta3), which must be
 * on the PATH, and answers its exit status: 0 when the target was rebuilt.
 */
#include <jni.h>
#include <spawn.h>
#include <sys/wait.h>

extern char **environ;

JNIEXPORT jint JNICALL Java_com_callalin_pub_bar_NXPatcherXDelta3Patch_xdelta3Decode(JNIEnv *env, jclass cls,
        jstring source, jstring patch, jstring target) {
    if (source == NULL || patch == NULL || target == NULL) return -1;
    const char *s = (*env)->GetStringUTFChars(env, source, NULL);
    const char *p = (*env)->GetStringUTFChars(env, patch, NULL);
    const char *t = (*env)->GetStringUTFChars(env, target, NULL);
    /* -d decode, -f overwrite a stale target, -s the file the delta was made against. */
    char *argv[] = {"xdelta3", "-d", "-f", "-s", (char *) s, (char *) p, (char *) t, NULL};
    pid_t pid;
    int status = -1;
    if (posix_spawnp(&pid, "xdelta3", NULL, NULL, argv, environ) == 0 && waitpid(pid, &status, 0) == pid) {
        status = WIFEXITED(status) ? WEXITSTATUS(status) : -1;
    } else {
        status = -1;
    }
    (*env)->ReleaseStringUTFChars(env, source, s);
    (*env)->ReleaseStringUTFChars(env, patch, p);
    (*env)->ReleaseStringUTFChars(env, target, t);
    return status;
}
