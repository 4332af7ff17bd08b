/*
 * Stand-in for the native protection engine libngsm (not in the commit). It only keeps protected
 * values in a plain handle table, reports a version, and answers init and run through Ngsm's Java
 * callbacks; it detects no abuse and protects nothing.
 */
#include <jni.h>
#include <pthread.h>
#include <string.h>

#define MAX_SECU 1024

/* Types as NgsmSecuData.EJavaDataType: 1 integer kinds, 2 float, 3 double; 0 marks a free slot. */
struct secu {
    int type;
    union { jlong l; jfloat f; jdouble d; } v;
};

static struct secu table[MAX_SECU];
static pthread_mutex_t table_lock = PTHREAD_MUTEX_INITIALIZER;

/* A handle is the slot index plus one, so 0 stays "no handle". */
static struct secu *find(jlong handle, int type) {
    if (handle < 1 || handle > MAX_SECU || table[handle - 1].type != type) return NULL;
    return &table[handle - 1];
}

static void callback(JNIEnv *env, jobject ngsm, const char *name, jint code) {
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, ngsm), name, "(I)V");
    if (m != NULL) (*env)->CallVoidMethod(env, ngsm, m, code);
}

static int empty(JNIEnv *env, jstring s) {
    return s == NULL || (*env)->GetStringLength(env, s) == 0;
}

JNIEXPORT void JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeInit(JNIEnv *env, jobject thiz,
        jobject activity, jobject context, jobject ngsm, jint serviceId) {
    callback(env, ngsm, "onInitComplete", activity == NULL || serviceId == 0 ? 1 : 0);
}

JNIEXPORT void JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeRun(JNIEnv *env, jobject thiz,
        jstring code, jstring sn) {
    callback(env, thiz, "onRunComplete", empty(env, code) || empty(env, sn) ? 1 : 0);
}

/* Nothing runs in the background here, so pause and resume have nothing to stop or restart. */
JNIEXPORT void JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativePause(JNIEnv *env, jobject thiz) {}

JNIEXPORT void JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeResume(JNIEnv *env, jobject thiz) {}

JNIEXPORT jstring JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeVersion(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "3.0.0");
}

JNIEXPORT jlong JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeCreateSecuData(JNIEnv *env, jobject thiz,
        jint type) {
    jlong handle = 0;
    if (type < 1 || type > 3) return 0;
    pthread_mutex_lock(&table_lock);
    for (int i = 0; i < MAX_SECU; i++) {
        if (table[i].type == 0) {
            memset(&table[i], 0, sizeof table[i]);
            table[i].type = type;
            handle = i + 1;
            break;
        }
    }
    pthread_mutex_unlock(&table_lock);
    return handle;
}

JNIEXPORT void JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeReleaseSecuData(JNIEnv *env, jobject thiz,
        jlong handle) {
    pthread_mutex_lock(&table_lock);
    if (handle >= 1 && handle <= MAX_SECU) table[handle - 1].type = 0;
    pthread_mutex_unlock(&table_lock);
}

JNIEXPORT void JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeReleaseSecuDataAll(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&table_lock);
    memset(table, 0, sizeof table);
    pthread_mutex_unlock(&table_lock);
}

JNIEXPORT jlong JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeGetSecuData(JNIEnv *env, jobject thiz,
        jlong handle) {
    struct secu *s = find(handle, 1);
    return s ? s->v.l : 0;
}

JNIEXPORT jfloat JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeGetSecuDataFloat(JNIEnv *env, jobject thiz,
        jlong handle) {
    struct secu *s = find(handle, 2);
    return s ? s->v.f : 0;
}

JNIEXPORT jdouble JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeGetSecuDataDouble(JNIEnv *env, jobject thiz,
        jlong handle) {
    struct secu *s = find(handle, 3);
    return s ? s->v.d : 0;
}

/* Set, add and sub return JNI_FALSE for a handle that is not live or is of another type. */
#define UPDATE(NAME, JTYPE, TYPE, FIELD, OP) \
    JNIEXPORT jboolean JNICALL Java_com_callalin_ngsm_Ngsm_##NAME(JNIEnv *env, jobject thiz, \
            jlong handle, JTYPE value) { \
        struct secu *s = find(handle, TYPE); \
        if (s == NULL) return JNI_FALSE; \
        s->v.FIELD OP value; \
        return JNI_TRUE; \
    }

UPDATE(ngsmNativeSetSecuData, jlong, 1, l, =)
UPDATE(ngsmNativeAddSecuData, jlong, 1, l, +=)
UPDATE(ngsmNativeSubSecuData, jlong, 1, l, -=)
UPDATE(ngsmNativeSetSecuDataFloat, jfloat, 2, f, =)
UPDATE(ngsmNativeAddSecuDataFloat, jfloat, 2, f, +=)
UPDATE(ngsmNativeSubSecuDataFloat, jfloat, 2, f, -=)
UPDATE(ngsmNativeSetSecuDataDouble, jdouble, 3, d, =)
UPDATE(ngsmNativeAddSecuDataDouble, jdouble, 3, d, +=)
UPDATE(ngsmNativeSubSecuDataDouble, jdouble, 3, d, -=)
