/* Stand-in for the KeySharp core crypto library that AppIronClient loads before its JNI library.
 * Nothing calls into it directly: the stand-in for the JNI library (libAppIron-jni_v2.12.3.c) does the work,
 * so this library only has to load. */
