/* Stand-in for AppIron's JNI library (AppIron-jni_v2.12.3), which can't be had.
 * It does the job AppIronClient's three native methods expect: send the package name and version through the
 * HttpClient handed in to the inspect server ("<package>\n<version>\n"), return the server's first line
 * (a 4-digit result, with any message after it), and keep the session id and token of a passing answer
 * ("0000\n<session id>\n<token>\n") for the other two functions. */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static char session_id[256];
static char token[256];

/* Copies line number `index` (0-based) of text into out. */
static void copy_line(const char *text, int index, char *out, size_t size)
{
    const char *p = text;
    for (int i = 0; i < index && p; i++) {
        p = strchr(p, '\n');
        if (p) p++;
    }
    out[0] = '\0';
    if (!p) return;
    size_t n = strcspn(p, "\r\n");
    if (n >= size) n = size - 1;
    memcpy(out, p, n);
    out[n] = '\0';
}

JNIEXPORT jstring JNICALL
Java_com_eltenor_appiron_android_AppIronClient_IiiiiIIiiI(JNIEnv *env, jobject self, jobject context,
                                                          jstring appName, jstring appVersion, jobject httpClient)
{
    (void)self; (void)context;
    const char *name = (*env)->GetStringUTFChars(env, appName, NULL);
    const char *version = (*env)->GetStringUTFChars(env, appVersion, NULL);
    char body[1024];
    snprintf(body, sizeof body, "%s\n%s\n", name, version);
    (*env)->ReleaseStringUTFChars(env, appName, name);
    (*env)->ReleaseStringUTFChars(env, appVersion, version);

    jclass cls = (*env)->GetObjectClass(env, httpClient);
    jmethodID post = (*env)->GetMethodID(env, cls, "post", "(Ljava/lang/String;)Ljava/lang/String;");
    if (post == NULL) return NULL;
    jstring answer = (jstring)(*env)->CallObjectMethod(env, httpClient, post, (*env)->NewStringUTF(env, body));
    if ((*env)->ExceptionCheck(env)) return NULL; /* the IOException goes on to the Java caller */

    const char *text = (*env)->GetStringUTFChars(env, answer, NULL);
    char result[512];
    copy_line(text, 0, result, sizeof result);
    if (strncmp(result, "0000", 4) == 0) {
        copy_line(text, 1, session_id, sizeof session_id);
        copy_line(text, 2, token, sizeof token);
    } else {
        session_id[0] = token[0] = '\0';
    }
    (*env)->ReleaseStringUTFChars(env, answer, text);
    if (strlen(result) < 4) strcpy(result, "9999");
    return (*env)->NewStringUTF(env, result);
}

JNIEXPORT jstring JNICALL
Java_com_eltenor_appiron_android_AppIronClient_iiIIiiIIIi(JNIEnv *env, jobject self)
{
    (void)self;
    return (*env)->NewStringUTF(env, session_id);
}

JNIEXPORT jstring JNICALL
Java_com_eltenor_appiron_android_AppIronClient_IiiiIiiIII(JNIEnv *env, jobject self)
{
    (void)self;
    return (*env)->NewStringUTF(env, token);
}
