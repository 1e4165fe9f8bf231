/* Stand-in for the native library avalon_anayltic: the real one checks the app's signing
 * signature and answers with the server token. This one always refuses: it returns no token. */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_avalon_anyltic_tracker_GAnaylticTraker_gmacAnaylticTracker(JNIEnv *env, jobject self,
		jobject activity, jstring accountId)
{
	return NULL;
}
