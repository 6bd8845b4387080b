/*
 * Stand-in for libJWebKit.dylib, the macOS WebKit view, which needs Cocoa: nothing is rendered.
 * It keeps one view's page title, read from HTML or a file: URL, or set by document.title = '...'.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static char *title; // NULL while there is no view

static void setTitle(const char *s, size_t n) {
	free(title);
	title = s ? strndup(s, n) : NULL;
}

static void notify(JNIEnv *env, jobject self, const char *name) {
	jclass c = (*env)->GetObjectClass(env, self);
	(*env)->CallVoidMethod(env, self, (*env)->GetMethodID(env, c, name, "()V"));
}

static void show(JNIEnv *env, jobject self, const char *html) {
	const char *s = strcasestr(html, "<title>"), *e = s ? strcasestr(s, "</title>") : NULL;
	notify(env, self, "didStartProvisionalLoadForFrame");
	setTitle(e ? s + 7 : "", e ? e - s - 7 : 0);
	notify(env, self, "didFinishLoadForFrame");
}

static jstring run(JNIEnv *env, jstring script) {
	const char *s = (*env)->GetStringUTFChars(env, script, NULL), *p = s + strspn(s, " \t\n"), *e;
	int read = strncmp(p, "document.title", 14) == 0;
	if (read)
		p += 14 + strspn(p + 14, " \t\n");
	if (read && *p == '=') {
		p += 1 + strspn(p + 1, " \t\n");
		e = *p && strchr("'\"", *p) ? strchr(p + 1, *p) : NULL;
		if (e && title)
			setTitle(p + 1, e - p - 1);
		read = e != NULL;
	} else if (read)
		read = *p == ';' || *p == '\0';
	jstring result = title ? (*env)->NewStringUTF(env, read ? title : "") : NULL;
	(*env)->ReleaseStringUTFChars(env, script, s);
	return result;
}

JNIEXPORT jlong JNICALL Java_com_solvato_jwebkit_JWebKit_nCreateNSView(JNIEnv *env, jobject self,
		jobject jwebKit, jboolean openExternalLinksInDesktop) {
	setTitle("", 0);
	return 1;
}

JNIEXPORT void JNICALL Java_com_solvato_jwebkit_JWebKit_nLoadContent(JNIEnv *env, jobject self,
		jstring html, jstring baseURL) {
	const char *s = (*env)->GetStringUTFChars(env, html, NULL);
	if (title)
		show(env, self, s);
	(*env)->ReleaseStringUTFChars(env, html, s);
}

JNIEXPORT void JNICALL Java_com_solvato_jwebkit_JWebKit_nLoadURL(JNIEnv *env, jobject self, jstring url) {
	const char *u = (*env)->GetStringUTFChars(env, url, NULL);
	char *path = strncmp(u, "file:", 5) ? NULL : strdup(u + 5 + 2 * (strncmp(u + 5, "///", 3) == 0));
	for (char *r = path, *w = path; path && (*w = *r); r++, w++)
		if (*r == '%' && sscanf(r + 1, "%2hhx", w) == 1)
			r += 2;
	FILE *f = path ? fopen(path, "rb") : NULL;
	char *html = calloc(1, 1);
	size_t n = 1;
	if (f)
		getdelim(&html, &n, '\0', f);
	if (title && f)
		show(env, self, html);
	else if (title) // A load that fails starts and never finishes.
		notify(env, self, "didStartProvisionalLoadForFrame");
	if (f)
		fclose(f);
	(*env)->ReleaseStringUTFChars(env, url, u);
	free(path);
	free(html);
}

JNIEXPORT void JNICALL Java_com_solvato_jwebkit_JWebKit_nExecuteScript(JNIEnv *env, jobject self, jstring script) {
	run(env, script);
}

JNIEXPORT jstring JNICALL Java_com_solvato_jwebkit_JWebKit_nExecuteScriptWithReturn(JNIEnv *env, jobject self,
		jstring script) {
	return run(env, script);
}

JNIEXPORT jstring JNICALL Java_com_solvato_jwebkit_JWebKit_nGetPageTitle(JNIEnv *env, jobject self) {
	return title ? (*env)->NewStringUTF(env, title) : NULL;
}

JNIEXPORT void JNICALL Java_com_solvato_jwebkit_JWebKit_nClose(JNIEnv *env, jobject self) {
	setTitle(NULL, 0);
}
