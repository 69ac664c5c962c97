// Stand-in for org.wysaid.nativePort.CGENativeLibrary (android-gpuimage-plus, "CGE").
// Why: the real library renders its filter configs ("@adjust ...", "@beautify ...", "@blur ...") with
// OpenGL ES shaders in native code loaded by System.loadLibrary, neither of which exists on the JVM.
// What it does: filterImage_MultipleEffects(bitmap, config, intensity) returns a new bitmap with the
// input's size, config and pixels; the GPU effect string is not rendered here, so the image passes
// through unfiltered. The input bitmap is never modified.
package org.wysaid.nativePort

import android.graphics.Bitmap

object CGENativeLibrary {

    /** Returns a mutable copy of [bmp]; [config] and [intensity] (the effect) are not rendered. */
    @JvmStatic
    fun filterImage_MultipleEffects(bmp: Bitmap, config: String, intensity: Float): Bitmap {
        val copy = bmp.copy(bmp.config ?: Bitmap.Config.ARGB_8888, true)
            ?: throw IllegalStateException("Cannot copy a ${bmp.width}x${bmp.height} bitmap")
        copy.density = bmp.density
        return copy
    }
}
