/*
 * Stand-in for the game's native library, libcocos2dcpp.so (the C++ game, which is not here).
 * It implements the native methods of archer.bigkool.client.FacebookNativeHandle and only
 * reports each call through android.util.Log under the tag "Game", as
 * "name(argument | argument | ...)", so that a run or a test can read what the Java side handed
 * to the game.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static void report(JNIEnv *env, const char *name, jstring *args, int count, const char *number)
{
	const char *chars[5];
	size_t size = strlen(name) + 16 + (number ? strlen(number) + 3 : 0);
	for (int i = 0; i < count; i++) {
		chars[i] = args[i] ? (*env)->GetStringUTFChars(env, args[i], NULL) : "null";
		size += strlen(chars[i]) + 3;
	}
	char *text = malloc(size);
	strcpy(text, name);
	strcat(text, "(");
	for (int i = 0; i < count; i++) {
		strcat(strcat(text, i ? " | " : ""), chars[i]);
		if (args[i]) {
			(*env)->ReleaseStringUTFChars(env, args[i], chars[i]);
		}
	}
	if (number) {
		strcat(strcat(text, count ? " | " : ""), number);
	}
	strcat(text, ")");

	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "Game"), (*env)->NewStringUTF(env, text));
	free(text);
}

JNIEXPORT void JNICALL Java_archer_bigkool_client_FacebookNativeHandle_showMessageDialogWith(JNIEnv *env, jclass cls, jstring message)
{
	report(env, "showMessageDialogWith", &message, 1, NULL);
}

JNIEXPORT void JNICALL Java_archer_bigkool_client_FacebookNativeHandle_sendListFriendInviteToCocos(JNIEnv *env, jclass cls, jstring friends, jint count)
{
	char number[16];
	snprintf(number, sizeof number, "%d", (int) count);
	report(env, "sendListFriendInviteToCocos", &friends, 1, number);
}

JNIEXPORT void JNICALL Java_archer_bigkool_client_FacebookNativeHandle_loginFBCallbackCocos(JNIEnv *env, jclass cls, jstring code, jstring userId, jstring token)
{
	jstring args[] = { code, userId, token };
	report(env, "loginFBCallbackCocos", args, 3, NULL);
}

JNIEXPORT void JNICALL Java_archer_bigkool_client_FacebookNativeHandle_showListFriendFBWithData(JNIEnv *env, jclass cls, jstring ids, jstring names, jstring avatars, jstring next, jint type)
{
	jstring args[] = { ids, names, avatars, next };
	char number[16];
	snprintf(number, sizeof number, "%d", (int) type);
	report(env, "showListFriendFBWithData", args, 4, number);
}

JNIEXPORT void JNICALL Java_archer_bigkool_client_FacebookNativeHandle_showBI(JNIEnv *env, jclass cls)
{
	report(env, "showBI", NULL, 0, NULL);
}

JNIEXPORT void JNICALL Java_archer_bigkool_client_FacebookNativeHandle_hideBI(JNIEnv *env, jclass cls)
{
	report(env, "hideBI", NULL, 0, NULL);
}
