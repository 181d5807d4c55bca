/*
 * Stand-in for the game's native engine library, libctales.so: the store bridge's native callbacks.
 * customValidationCallback returns null, so the bridge's own signature check decides; every other
 * callback logs its name and arguments through android.util.Log under the tag "ctales".
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

typedef struct {
	char text[4096];
	size_t length;
} Line;

static void add(Line *line, const char *text) {
	snprintf(line->text + line->length, sizeof line->text - line->length, "%s%s", line->length > 0 && line->text[line->length - 1] != '(' ? ", " : "", text);
	line->length = strlen(line->text);
}

static void addString(JNIEnv *env, Line *line, jstring value) {
	const char *text = value == NULL ? NULL : (*env)->GetStringUTFChars(env, value, NULL);
	add(line, text == NULL ? "null" : text);
	if (text != NULL) {
		(*env)->ReleaseStringUTFChars(env, value, text);
	}
}

static void logLine(JNIEnv *env, Line *line) {
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	snprintf(line->text + line->length, sizeof line->text - line->length, ")");
	(*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "ctales"), (*env)->NewStringUTF(env, line->text));
}

#define START(name) Line line = {name "(", sizeof name}

JNIEXPORT jstring JNICALL Java_com_obnetia_NativeInterface_customValidationCallback(JNIEnv *env, jclass cls, jstring rsaKey, jstring dataSignature, jstring purchaseData, jboolean itemAlreadyOwned, jstring orderId, jstring purchaseToken, jstring itemId) {
	return NULL;
}

JNIEXPORT void JNICALL Java_com_obnetia_NativeInterface_onItemReceiveSuccess(JNIEnv *env, jclass cls, jstring id, jstring title, jstring description, jstring price, jlong priceAmount, jstring currencyCode, jboolean consumable) {
	START("onItemReceiveSuccess");
	char amount[32];
	addString(env, &line, id);
	addString(env, &line, title);
	addString(env, &line, description);
	addString(env, &line, price);
	snprintf(amount, sizeof amount, "%lld", (long long)priceAmount);
	add(&line, amount);
	addString(env, &line, currencyCode);
	add(&line, consumable ? "consumable" : "not consumable");
	logLine(env, &line);
}

JNIEXPORT void JNICALL Java_com_obnetia_NativeInterface_onItemReceiveCancel(JNIEnv *env, jclass cls) {
	START("onItemReceiveCancel");
	logLine(env, &line);
}

JNIEXPORT void JNICALL Java_com_obnetia_NativeInterface_onItemReceiveFail(JNIEnv *env, jclass cls, jstring error) {
	START("onItemReceiveFail");
	addString(env, &line, error);
	logLine(env, &line);
}

JNIEXPORT void JNICALL Java_com_obnetia_NativeInterface_onItemReceiveFinish(JNIEnv *env, jclass cls) {
	START("onItemReceiveFinish");
	logLine(env, &line);
}

JNIEXPORT void JNICALL Java_com_obnetia_NativeInterface_onPurchaseSuccess(JNIEnv *env, jclass cls, jstring id, jboolean alreadyOwned) {
	START("onPurchaseSuccess");
	addString(env, &line, id);
	add(&line, alreadyOwned ? "already owned" : "new");
	logLine(env, &line);
}

JNIEXPORT void JNICALL Java_com_obnetia_NativeInterface_onPurchaseCancel(JNIEnv *env, jclass cls, jstring id) {
	START("onPurchaseCancel");
	addString(env, &line, id);
	logLine(env, &line);
}

JNIEXPORT void JNICALL Java_com_obnetia_NativeInterface_onPurchaseFail(JNIEnv *env, jclass cls, jstring id, jstring error) {
	START("onPurchaseFail");
	addString(env, &line, id);
	addString(env, &line, error);
	logLine(env, &line);
}

JNIEXPORT void JNICALL Java_com_obnetia_NativeInterface_onRestoreSuccess(JNIEnv *env, jclass cls, jstring id) {
	START("onRestoreSuccess");
	addString(env, &line, id);
	logLine(env, &line);
}

JNIEXPORT void JNICALL Java_com_obnetia_NativeInterface_onRestoreCancel(JNIEnv *env, jclass cls) {
	START("onRestoreCancel");
	logLine(env, &line);
}

JNIEXPORT void JNICALL Java_com_obnetia_NativeInterface_onRestoreFail(JNIEnv *env, jclass cls, jstring error) {
	START("onRestoreFail");
	addString(env, &line, error);
	logLine(env, &line);
}

JNIEXPORT void JNICALL Java_com_obnetia_NativeInterface_onRestoreFinish(JNIEnv *env, jclass cls) {
	START("onRestoreFinish");
	logLine(env, &line);
}
