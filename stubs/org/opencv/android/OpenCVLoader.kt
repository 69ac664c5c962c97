// Stand-in for org.opencv.android.OpenCVLoader (OpenCV's Android SDK).
// Why: the Android SDK's loader calls System.loadLibrary("opencv_java4") on an Android device; on the
// JVM the OpenCV natives come from the org.bytedeco:opencv jars instead, extracted and loaded by JavaCPP.
// What it does: initLocal() loads the served natives (Loader.load(opencv_java)), checks that the
// org.opencv.* Java API is bound to them by creating and releasing a Mat, and reports whether OpenCV is
// usable. Calls after a success return true without loading again.
// A JVM binds a native library to one class loader only. Under Robolectric each sandbox has its own class
// loader, so in a second sandbox JavaCPP finds libopencv_java already loaded (by the first sandbox) and
// the org.opencv classes of this sandbox stay unbound; initLocal then loads a private copy of
// libopencv_java.so from this class loader (deleted when the JVM exits), which binds them.
package org.opencv.android

import android.util.Log
import java.io.File
import org.bytedeco.javacpp.Loader
import org.bytedeco.opencv.opencv_java
import org.opencv.core.Mat

object OpenCVLoader {

    private const val TAG = "OpenCVLoader"

    @Volatile
    private var loaded = false

    /**
     * Loads the OpenCV natives bundled with the application. Returns true once the org.opencv API can be
     * used, false when loading failed (the failure is logged); a failed load is tried again on the next call.
     */
    @JvmStatic
    fun initLocal(): Boolean {
        if (loaded) return true
        synchronized(this) {
            if (loaded) return true
            try {
                val path = Loader.load(opencv_java::class.java)
                if (!javaApiBound()) bindPrivateCopy(path)
                if (!javaApiBound()) {
                    Log.e(TAG, "OpenCV natives loaded from $path but org.opencv is not bound to them")
                    return false
                }
                loaded = true
                Log.d(TAG, "OpenCV natives loaded from $path")
                return true
            } catch (error: Throwable) {
                Log.e(TAG, "OpenCV natives could not be loaded", error)
                return false
            }
        }
    }

    /** True when a native org.opencv method links (Mat has no static initializer, so a failure is harmless). */
    private fun javaApiBound(): Boolean = try {
        Mat().release()
        true
    } catch (e: UnsatisfiedLinkError) {
        false
    }

    /**
     * Loads a copy of libopencv_java (the JNI library of the org.opencv classes), found next to the
     * JavaCPP library at [loadedPath], from this class so that it belongs to this class loader.
     */
    private fun bindPrivateCopy(loadedPath: String?) {
        val directory = loadedPath?.let { File(it).parentFile } ?: return
        val library = File(directory, System.mapLibraryName("opencv_java"))
        if (!library.isFile) return
        val copy = File.createTempFile("opencv_java-", "-" + library.name)
        copy.deleteOnExit()
        library.copyTo(copy, overwrite = true)
        System.load(copy.absolutePath)
    }
}
