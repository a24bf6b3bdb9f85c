/* snrlib: the app's native measurement library (JNI). */
