/* Stand-in for the SmartMedic native engine (the library that SmartMedic.init loads), which can't be had.
 * It loads a detection list from the database folder (file LIST_NAME, one rule a line):
 *   pkg <package name> <detection name>   a package of that name is detected
 *   hex <hex bytes> <detection name>      a package or file whose bytes hold that sequence is detected
 *   root <package name>                   an installed root-manager app: the device counts as rooted
 *   su <path>                             one more su binary to look for (besides the usual places)
 * and walks the installed packages through the Context (PackageManager), reporting each through
 * the Java callbacks of SmartMedicJni (callbackEvent, then Callback.onStatus with CB_START,
 * CB_FILE_START, CB_FILE_END, CB_END). */
#define _GNU_SOURCE
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define LIST_NAME "smartmedic.list"
#define MAX_RULES 1024

typedef struct {
    char kind[8];
    char value[512];
    unsigned char bytes[256];
    size_t nbytes;
    char name[256];
} Rule;

static Rule rules[MAX_RULES];
static int nrules;
static char dbDir[1024];
static char lastLog[256];
static volatile int cancelFlag;
static int checkSU, delayExit, debugOut;

static const char *suPaths[] = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su",
                                "/vendor/bin/su", "/su/bin/su", NULL};

static void loadRules(void)
{
    char path[1100], line[1400];
    nrules = 0;
    snprintf(path, sizeof path, "%s/%s", dbDir, LIST_NAME);
    FILE *f = fopen(path, "r");
    if (f == NULL) return;
    while (nrules < MAX_RULES && fgets(line, sizeof line, f)) {
        Rule *r = &rules[nrules];
        memset(r, 0, sizeof *r);
        if (sscanf(line, "%7s %511s %255[^\r\n]", r->kind, r->value, r->name) < 2) continue;
        if (strcmp(r->kind, "hex") == 0) {
            size_t len = strlen(r->value);
            for (size_t i = 0; i + 1 < len && r->nbytes < sizeof r->bytes; i += 2) {
                unsigned int b;
                if (sscanf(r->value + i, "%2x", &b) != 1) break;
                r->bytes[r->nbytes++] = (unsigned char)b;
            }
            if (r->nbytes == 0) continue;
        }
        nrules++;
    }
    fclose(f);
}

/* The detection name for a package and its file (path may be NULL), or NULL when clean. */
static const char *match(const char *pkg, const char *path)
{
    for (int i = 0; pkg && i < nrules; i++)
        if (strcmp(rules[i].kind, "pkg") == 0 && strcmp(rules[i].value, pkg) == 0) return rules[i].name;
    if (path == NULL) return NULL;
    FILE *f = fopen(path, "rb");
    if (f == NULL) return NULL;
    const char *found = NULL;
    fseek(f, 0, SEEK_END);
    long size = ftell(f);
    fseek(f, 0, SEEK_SET);
    unsigned char *buf = size > 0 ? malloc((size_t)size) : NULL;
    if (buf && fread(buf, 1, (size_t)size, f) == (size_t)size) {
        for (int i = 0; i < nrules && !found; i++)
            if (strcmp(rules[i].kind, "hex") == 0 && memmem(buf, (size_t)size, rules[i].bytes, rules[i].nbytes))
                found = rules[i].name;
    }
    free(buf);
    fclose(f);
    return found;
}

static int cleared(JNIEnv *env)
{
    if (!(*env)->ExceptionCheck(env)) return 0;
    (*env)->ExceptionDescribe(env);
    (*env)->ExceptionClear(env);
    return 1;
}

static jobject packageManager(JNIEnv *env, jobject ctx)
{
    jclass c = (*env)->GetObjectClass(env, ctx);
    jmethodID m = (*env)->GetMethodID(env, c, "getPackageManager", "()Landroid/content/pm/PackageManager;");
    return m ? (*env)->CallObjectMethod(env, ctx, m) : NULL;
}

/* An ApplicationInfo string field as a new C string, or NULL. */
static char *appField(JNIEnv *env, jobject info, const char *field)
{
    jclass c = (*env)->GetObjectClass(env, info);
    jfieldID f = (*env)->GetFieldID(env, c, field, "Ljava/lang/String;");
    jstring s = f ? (jstring)(*env)->GetObjectField(env, info, f) : NULL;
    if (s == NULL) return NULL;
    const char *u = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(u);
    (*env)->ReleaseStringUTFChars(env, s, u);
    (*env)->DeleteLocalRef(env, s);
    return copy;
}

/* PackageManager.getApplicationInfo(pkg, 0), or NULL when it isn't installed. */
static jobject appInfo(JNIEnv *env, jobject pm, jstring pkg)
{
    jclass c = (*env)->GetObjectClass(env, pm);
    jmethodID m = (*env)->GetMethodID(env, c, "getApplicationInfo",
                                      "(Ljava/lang/String;I)Landroid/content/pm/ApplicationInfo;");
    jobject info = (*env)->CallObjectMethod(env, pm, m, pkg, 0);
    if (!(*env)->ExceptionCheck(env)) return info;
    (*env)->ExceptionClear(env); /* NameNotFoundException: not installed */
    return NULL;
}

static int staticInt(JNIEnv *env, jclass c, const char *name)
{
    jfieldID f = (*env)->GetStaticFieldID(env, c, name, "I");
    return f ? (*env)->GetStaticIntField(env, c, f) : 0;
}

static jstring checkPackage(JNIEnv *env, jobject ctx, jstring pkg, jstring path)
{
    const char *p = pkg ? (*env)->GetStringUTFChars(env, pkg, NULL) : NULL;
    char *file = NULL;
    if (path) {
        const char *u = (*env)->GetStringUTFChars(env, path, NULL);
        file = strdup(u);
        (*env)->ReleaseStringUTFChars(env, path, u);
    } else if (pkg && ctx) {
        jobject pm = packageManager(env, ctx);
        jobject info = pm ? appInfo(env, pm, pkg) : NULL;
        if (info) file = appField(env, info, "sourceDir");
    }
    const char *found = match(p, file);
    jstring result = (*env)->NewStringUTF(env, found ? found : "");
    if (p) (*env)->ReleaseStringUTFChars(env, pkg, p);
    free(file);
    return result;
}

/* "1" when an su binary is found (only while the su check is on), else "0". */
static const char *suCheck(void)
{
    if (!checkSU) return "0";
    for (int i = 0; suPaths[i]; i++)
        if (access(suPaths[i], F_OK) == 0) return "1";
    for (int i = 0; i < nrules; i++)
        if (strcmp(rules[i].kind, "su") == 0 && access(rules[i].value, F_OK) == 0) return "1";
    return "0";
}

/* "1" and the root-manager package in out[0] when one is installed, else the su check's answer. */
static jstring rootCheck(JNIEnv *env, jobject ctx, jobjectArray out)
{
    jobject pm = ctx ? packageManager(env, ctx) : NULL;
    for (int i = 0; pm && i < nrules; i++) {
        if (strcmp(rules[i].kind, "root") != 0) continue;
        jstring pkg = (*env)->NewStringUTF(env, rules[i].value);
        if (appInfo(env, pm, pkg)) {
            if (out && (*env)->GetArrayLength(env, out) > 0) (*env)->SetObjectArrayElement(env, out, 0, pkg);
            return (*env)->NewStringUTF(env, "1");
        }
        (*env)->DeleteLocalRef(env, pkg);
    }
    return (*env)->NewStringUTF(env, suCheck());
}

JNIEXPORT void JNICALL
Java_com_solrelia_smartmedic_core_SmartMedicJni_nativeSetDbPathReload(JNIEnv *env, jobject self, jobject ctx,
                                                                      jstring dir, jstring dbPath)
{
    const char *d = (*env)->GetStringUTFChars(env, dir, NULL);
    snprintf(dbDir, sizeof dbDir, "%s", d);
    (*env)->ReleaseStringUTFChars(env, dir, d);
    loadRules();
}

JNIEXPORT void JNICALL
Java_com_solrelia_smartmedic_core_SmartMedicJni_nativeReload(JNIEnv *env, jobject self)
{
    loadRules();
}

JNIEXPORT void JNICALL
Java_com_solrelia_smartmedic_core_SmartMedicJni_nativeOptionSetup(JNIEnv *env, jobject self, jobject ctx,
                                                                  jint su, jint delay, jint dbg)
{
    checkSU = su;
    delayExit = delay;
    debugOut = dbg;
}

JNIEXPORT void JNICALL
Java_com_solrelia_smartmedic_core_SmartMedicJni_nativeCheckCancel(JNIEnv *env, jobject self, jobject ctx)
{
    cancelFlag = 1;
}

JNIEXPORT jstring JNICALL
Java_com_solrelia_smartmedic_core_SmartMedicJni_nativeLastDbLog(JNIEnv *env, jobject self)
{
    return (*env)->NewStringUTF(env, lastLog);
}

/* Checks every installed package (only those not in the system image when skipSystem), reporting
 * each through the callbacks; returns the number detected. */
JNIEXPORT jint JNICALL
Java_com_solrelia_smartmedic_core_SmartMedicJni_nativeCheckAll(JNIEnv *env, jobject self, jobject ctx,
                                                               jboolean skipSystem, jboolean dbg)
{
    cancelFlag = 0;
    debugOut = dbg;
    jclass selfCls = (*env)->GetObjectClass(env, self);
    jmethodID event = (*env)->GetMethodID(env, selfCls, "callbackEvent", "(IILjava/lang/String;)I");
    jfieldID cbField = (*env)->GetFieldID(env, selfCls, "callback",
                                          "Lcom/solrelia/smartmedic/core/SmartMedicJni$Callback;");
    jobject cb = (*env)->GetObjectField(env, self, cbField);
    if (cb == NULL) return 0;
    jmethodID status = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, cb), "onStatus", "(ILjava/lang/String;)V");
    int cbStart = staticInt(env, selfCls, "CB_START"), cbFileStart = staticInt(env, selfCls, "CB_FILE_START");
    int cbFileEnd = staticInt(env, selfCls, "CB_FILE_END"), cbEnd = staticInt(env, selfCls, "CB_END");

    jobject pm = packageManager(env, ctx);
    jmethodID installed = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, pm), "getInstalledApplications",
                                              "(I)Ljava/util/List;");
    jobject list = (*env)->CallObjectMethod(env, pm, installed, 0);
    jclass listCls = (*env)->FindClass(env, "java/util/List");
    jobjectArray apps = (jobjectArray)(*env)->CallObjectMethod(env, list,
        (*env)->GetMethodID(env, listCls, "toArray", "()[Ljava/lang/Object;"));
    if (cleared(env)) return 0;
    jint n = (*env)->GetArrayLength(env, apps);
    jclass infoCls = (*env)->FindClass(env, "android/content/pm/ApplicationInfo");
    jfieldID flagsField = (*env)->GetFieldID(env, infoCls, "flags", "I");

    int total = 0;
    for (jint i = 0; i < n; i++) {
        jobject info = (*env)->GetObjectArrayElement(env, apps, i);
        if (!skipSystem || ((*env)->GetIntField(env, info, flagsField) & 1) == 0) total++;
        (*env)->DeleteLocalRef(env, info);
    }
    char num[32];
    snprintf(num, sizeof num, "%d", total);
    (*env)->CallVoidMethod(env, cb, status, cbStart, (*env)->NewStringUTF(env, num));
    cleared(env);

    int checked = 0, detected = 0;
    for (jint i = 0; i < n; i++) {
        jobject info = (*env)->GetObjectArrayElement(env, apps, i);
        if (skipSystem && ((*env)->GetIntField(env, info, flagsField) & 1) != 0) {
            (*env)->DeleteLocalRef(env, info);
            continue;
        }
        char *pkg = appField(env, info, "packageName");
        char *file = appField(env, info, "sourceDir");
        jstring jpkg = (*env)->NewStringUTF(env, pkg ? pkg : "");
        jint go = (*env)->CallIntMethod(env, self, event, cbFileStart, 0, jpkg);
        if (cleared(env) || go == 0 || cancelFlag) {
            free(pkg);
            free(file);
            break;
        }
        (*env)->CallVoidMethod(env, cb, status, cbFileStart, jpkg);
        const char *found = cleared(env) ? NULL : match(pkg, file);
        checked++;
        if (found) detected++;
        jstring result = (*env)->NewStringUTF(env, found ? found : "");
        (*env)->CallVoidMethod(env, cb, status, cbFileEnd, result);
        (*env)->DeleteLocalRef(env, result);
        free(pkg);
        free(file);
        (*env)->DeleteLocalRef(env, jpkg);
        (*env)->DeleteLocalRef(env, info);
        if (cleared(env)) break;
    }
    snprintf(lastLog, sizeof lastLog, "checked %d of %d packages, %d detected%s", checked, total, detected,
             checked < total ? ", stopped" : "");
    (*env)->CallVoidMethod(env, cb, status, cbEnd, (*env)->NewStringUTF(env, ""));
    cleared(env);
    return detected;
}

JNIEXPORT jstring JNICALL
Java_com_solrelia_smartmedic_core_SmartMedicJni_nativeCheckFile(JNIEnv *env, jobject self, jobject ctx, jstring pkg)
{
    return checkPackage(env, ctx, pkg, NULL);
}

JNIEXPORT jstring JNICALL
Java_com_solrelia_smartmedic_core_SmartMedicJni_nativeCheckFilePath(JNIEnv *env, jobject self, jobject ctx,
                                                                    jstring pkg, jstring path)
{
    return checkPackage(env, ctx, pkg, path);
}

JNIEXPORT jstring JNICALL
Java_com_solrelia_smartmedic_core_SmartMedicJni_nativeCheckRoot(JNIEnv *env, jobject self)
{
    return (*env)->NewStringUTF(env, suCheck());
}

JNIEXPORT jstring JNICALL
Java_com_solrelia_smartmedic_core_SmartMedicJni_nativeCheckRoot1(JNIEnv *env, jobject self, jobject ctx, jboolean flag)
{
    return rootCheck(env, ctx, NULL);
}

JNIEXPORT jstring JNICALL
Java_com_solrelia_smartmedic_core_SmartMedicJni_nativeCheckRootAndReturnPackage(JNIEnv *env, jobject self, jobject ctx,
                                                                                jboolean flag, jobjectArray out)
{
    return rootCheck(env, ctx, out);
}
