/*
 * Stand-in for libgame, the native game engine, which is not rebuilt here. It implements every
 * native method that the Java side declares and does no game work: each call writes one line,
 * the method's name and its arguments, to the file that the environment variable GAME_ENGINE_LOG
 * names, else to standard output, so that a test or a run sees what reached the engine.
 * Game.ForceQuit and Game.HasMemoryProblemDevice answer false, Game.AllowChangeOrientation true.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static void logcall(const char *fmt, ...)
{
	const char *name = getenv("GAME_ENGINE_LOG");
	FILE *out = name ? fopen(name, "a") : stdout;
	va_list args;
	if (!out)
		return;
	va_start(args, fmt);
	vfprintf(out, fmt, args);
	va_end(args);
	fputc('\n', out);
	if (out == stdout)
		fflush(out);
	else
		fclose(out);
}

/* A copy of a Java string for the log, "null" for null; the caller frees it. */
static char *str(JNIEnv *env, jstring s)
{
	const char *chars;
	char *copy;
	if (!s)
		return strdup("null");
	chars = (*env)->GetStringUTFChars(env, s, NULL);
	copy = strdup(chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
	return copy;
}

#define FN(cls, name) JNIEXPORT void JNICALL Java_com_briverio_game_natives_##cls##_##name
#define NOARGS(cls, name) FN(cls, name)(JNIEnv *env, jclass c) { logcall(#name); }
#define STRARG(cls, name) FN(cls, name)(JNIEnv *env, jclass c, jstring s) \
	{ char *a = str(env, s); logcall(#name " %s", a); free(a); }
#define INTARG(cls, name) FN(cls, name)(JNIEnv *env, jclass c, jint i) { logcall(#name " %d", i); }
#define INT2ARGS(cls, name) FN(cls, name)(JNIEnv *env, jclass c, jint a, jint b) { logcall(#name " %d %d", a, b); }
#define ANSWER(cls, name, value) JNIEXPORT jboolean JNICALL Java_com_briverio_game_natives_##cls##_##name(JNIEnv *env, jclass c) { logcall(#name); return value; }

NOARGS(Utils, Register)
NOARGS(Utils, InitAll)
NOARGS(Utils, PauseFMod)
NOARGS(Utils, StartFMod)
NOARGS(Utils, PurchasesRestored)
NOARGS(Utils, PullFailed)
NOARGS(Utils, PushFailed)
INTARG(Utils, GooglePlaySetLogged)
STRARG(Utils, SetDeviceLanguage)

FN(Utils, SetDeviceInfo)(JNIEnv *env, jclass c, jstring manufacturer, jstring model, jstring product)
{
	char *a = str(env, manufacturer), *b = str(env, model), *p = str(env, product);
	logcall("SetDeviceInfo %s %s %s", a, b, p);
	free(a);
	free(b);
	free(p);
}

FN(Utils, PurchaseResponse)(JNIEnv *env, jclass c, jstring sku, jint result, jint quantity)
{
	char *a = str(env, sku);
	logcall("PurchaseResponse %s %d %d", a, result, quantity);
	free(a);
}

FN(Game, Init)(JNIEnv *env, jclass c, jint width, jint height, jint installer)
{
	logcall("Init %d %d %d", width, height, installer);
}
NOARGS(Game, Update)
NOARGS(Game, Render)
NOARGS(Game, ReloadTextures)
NOARGS(Game, Pause)
NOARGS(Game, Resume)
ANSWER(Game, ForceQuit, JNI_FALSE)
ANSWER(Game, AllowChangeOrientation, JNI_TRUE)
ANSWER(Game, HasMemoryProblemDevice, JNI_FALSE)

FN(InputMgr, AddTouchEvent)(JNIEnv *env, jclass c, jfloat x, jfloat y, jint type, jint id)
{
	logcall("AddTouchEvent %g %g %d %d", x, y, type, id);
}
INT2ARGS(InputMgr, AddKeyEvent)
INT2ARGS(InputMgr, AddJoystickKeyEvent)
INTARG(InputMgr, SetJoystickState)
INTARG(InputMgr, SetAxisCount)
FN(InputMgr, SetJoystickAxis)(JNIEnv *env, jclass c, jint axis, jfloat value)
{
	logcall("SetJoystickAxis %d %g", axis, value);
}
FN(InputMgr, SetAcceleration)(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat z)
{
	logcall("SetAcceleration %g %g %g", x, y, z);
}

STRARG(FileMgr, SetAppDir)
STRARG(FileMgr, SetDocDir)
STRARG(FileMgr, SetApkPath)

JNIEXPORT void JNICALL Java_com_briverio_game_AsyncHttpRequest_RequestEnded(JNIEnv *env, jclass c, jstring data, jint id)
{
	char *a = str(env, data);
	logcall("RequestEnded %s %d", a, id);
	free(a);
}
