/*
 * Stand-in for libchampman, the game's native engine (renderer, match engine, menus), which is not
 * part of this repository and is not rebuilt. Each JNI entry point that the Java side declares
 * prints one line with its name and arguments (byte arrays as their length) through Java's
 * System.out, and returns 0 or false.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *format, ...)
{
	char line[1024];
	va_list args;
	va_start(args, format);
	vsnprintf(line, sizeof line, format, args);
	va_end(args);

	jclass system = (*env)->FindClass(env, "java/lang/System");
	jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
	jobject out = (*env)->GetStaticObjectField(env, system, outField);
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
	jstring text = (*env)->NewStringUTF(env, line);
	(*env)->CallVoidMethod(env, out, println, text);
	(*env)->DeleteLocalRef(env, text);
	(*env)->DeleteLocalRef(env, out);
	(*env)->DeleteLocalRef(env, system);
}

/* Prints a Java string argument; the buffer must hold it */
static const char *text(JNIEnv *env, jstring s, char *buffer, size_t size)
{
	if (s == NULL)
		return "null";
	const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(buffer, size, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
	return buffer;
}

#define ENGINE(cls, name) JNICALL Java_com_quanenia_champman_##cls##_##name
#define STORE(name) JNICALL Java_com_quanenia_core_DDStore_##name

/* DemoActivity */
JNIEXPORT void ENGINE(DemoActivity, nativeScreenSizeInit)(JNIEnv *env, jclass c, jboolean isLargeScreen)
{
	say(env, "engine: nativeScreenSizeInit(%s)", isLargeScreen ? "true" : "false");
}

JNIEXPORT void ENGINE(DemoActivity, nativeProjectCfg)(JNIEnv *env, jclass c, jint key, jint value)
{
	say(env, "engine: nativeProjectCfg(%d, %d)", key, value);
}

JNIEXPORT void ENGINE(DemoActivity, nativeSetPause)(JNIEnv *env, jclass c)
{
	say(env, "engine: nativeSetPause()");
}

JNIEXPORT void ENGINE(DemoActivity, nativeSetDeviceID)(JNIEnv *env, jclass c, jstring uid)
{
	char b[512];
	say(env, "engine: nativeSetDeviceID(%s)", text(env, uid, b, sizeof b));
}

JNIEXPORT void ENGINE(DemoActivity, nativeSetDeviceMakeModel)(JNIEnv *env, jobject o, jstring manufacturer, jstring model)
{
	char b1[256], b2[256];
	say(env, "engine: nativeSetDeviceMakeModel(%s, %s)", text(env, manufacturer, b1, sizeof b1), text(env, model, b2, sizeof b2));
}

JNIEXPORT jboolean ENGINE(DemoActivity, nativeSetFileSystem)(JNIEnv *env, jclass c, jstring sourceDir, jstring dataDir, jint offset, jint length)
{
	char b1[400], b2[400];
	say(env, "engine: nativeSetFileSystem(%s, %s, %d, %d)", text(env, sourceDir, b1, sizeof b1), text(env, dataDir, b2, sizeof b2), offset, length);
	return JNI_FALSE;
}

/* DemoGLSurfaceView */
JNIEXPORT jboolean ENGINE(DemoGLSurfaceView, nativeProjectKey)(JNIEnv *env, jclass c, jint which, jint down)
{
	say(env, "engine: nativeProjectKey(%d, %d)", which, down);
	return JNI_FALSE;
}

JNIEXPORT void ENGINE(DemoGLSurfaceView, nativeProjectOneTimeInit)(JNIEnv *env, jclass c)
{
	say(env, "engine: nativeProjectOneTimeInit()");
}

JNIEXPORT void ENGINE(DemoGLSurfaceView, nativeProjectSetAcceleration)(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat z)
{
	say(env, "engine: nativeProjectSetAcceleration(%g, %g, %g)", x, y, z);
}

JNIEXPORT void ENGINE(DemoGLSurfaceView, nativeProjectSetPress)(JNIEnv *env, jclass c, jint touchid, jint curx, jint cury, jint oldx, jint oldy, jint startx, jint starty)
{
	say(env, "engine: nativeProjectSetPress(%d, %d, %d, %d, %d, %d, %d)", touchid, curx, cury, oldx, oldy, startx, starty);
}

JNIEXPORT void ENGINE(DemoGLSurfaceView, nativeProjectReleasePress)(JNIEnv *env, jclass c, jint touchid, jint x, jint y)
{
	say(env, "engine: nativeProjectReleasePress(%d, %d, %d)", touchid, x, y);
}

JNIEXPORT void ENGINE(DemoGLSurfaceView, nativeProjectTrackball)(JNIEnv *env, jclass c, jfloat x, jfloat y)
{
	say(env, "engine: nativeProjectTrackball(%g, %g)", x, y);
}

JNIEXPORT void ENGINE(DemoGLSurfaceView, nativeTapjoyUpdatePoints)(JNIEnv *env, jclass c, jint points)
{
	say(env, "engine: nativeTapjoyUpdatePoints(%d)", points);
}

/* DemoRenderer */
JNIEXPORT void ENGINE(DemoRenderer, nativeProjectInit)(JNIEnv *env, jobject o, jint maxMemory, jint totalMemory)
{
	say(env, "engine: nativeProjectInit(%d, %d)", maxMemory, totalMemory);
}

JNIEXPORT jint ENGINE(DemoRenderer, nativeProjectRun)(JNIEnv *env, jobject o, jint hasFocus)
{
	say(env, "engine: nativeProjectRun(%d)", hasFocus);
	return 0;
}

JNIEXPORT void ENGINE(DemoRenderer, nativeSetScreenSize)(JNIEnv *env, jobject o, jint screenx, jint screeny, jint offx, jint offy)
{
	say(env, "engine: nativeSetScreenSize(%d, %d, %d, %d)", screenx, screeny, offx, offy);
}

JNIEXPORT void ENGINE(DemoRenderer, nativeHttpConnectionSuccess)(JNIEnv *env, jobject o, jint classid, jint id, jbyteArray data, jint length)
{
	say(env, "engine: nativeHttpConnectionSuccess(%d, %d, %d, %d)", classid, id, data == NULL ? -1 : (*env)->GetArrayLength(env, data), length);
}

JNIEXPORT void ENGINE(DemoRenderer, nativeHttpConnectionFailure)(JNIEnv *env, jobject o, jint classid, jint id)
{
	say(env, "engine: nativeHttpConnectionFailure(%d, %d)", classid, id);
}

JNIEXPORT void ENGINE(DemoRenderer, nativeSaveState)(JNIEnv *env, jobject o)
{
	say(env, "engine: nativeSaveState()");
}

JNIEXPORT void ENGINE(DemoRenderer, nativeExit)(JNIEnv *env, jobject o)
{
	say(env, "engine: nativeExit()");
}

JNIEXPORT void ENGINE(DemoRenderer, nativeResume)(JNIEnv *env, jobject o)
{
	say(env, "engine: nativeResume()");
}

JNIEXPORT void ENGINE(DemoRenderer, nativePause)(JNIEnv *env, jobject o)
{
	say(env, "engine: nativePause()");
}

/* DDAdvert */
JNIEXPORT void ENGINE(DDAdvert, nativeInit)(JNIEnv *env, jobject o)
{
	say(env, "engine: DDAdvert.nativeInit()");
}

/* DDStore */
JNIEXPORT void STORE(nativeInit)(JNIEnv *env, jobject o)
{
	say(env, "engine: DDStore.nativeInit()");
}

JNIEXPORT void STORE(nativeStatusUpdate)(JNIEnv *env, jobject o, jint status)
{
	say(env, "engine: nativeStatusUpdate(%d)", status);
}

JNIEXPORT void STORE(nativeError)(JNIEnv *env, jobject o, jint status)
{
	say(env, "engine: nativeError(%d)", status);
}

JNIEXPORT void STORE(nativeItemUnlocked)(JNIEnv *env, jobject o, jint productIndex, jint quantity, jboolean restored)
{
	say(env, "engine: nativeItemUnlocked(%d, %d, %s)", productIndex, quantity, restored ? "true" : "false");
}

JNIEXPORT void STORE(nativeRestored)(JNIEnv *env, jobject o)
{
	say(env, "engine: nativeRestored()");
}

JNIEXPORT void STORE(nativeProcessComplete)(JNIEnv *env, jobject o)
{
	say(env, "engine: nativeProcessComplete()");
}
