// Stand-in for org.opencv.android.Utils (OpenCV's Android SDK: Bitmap <-> Mat conversion).
// Why: the real class converts through native code linked against Android's libjnigraphics
// (AndroidBitmap_lockPixels), which does not exist on the JVM; the org.bytedeco:opencv jar even ships a
// copy of that class whose natives cannot be bound here. This source file shadows it (the compiled stubs
// precede the jar on the class path).
// What it does: the same conversions in Kotlin through Bitmap.getPixels/setPixels and Mat.get/put.
//  - bitmapToMat(Bitmap, Mat): an ARGB_8888 or RGB_565 bitmap becomes a CV_8UC4 RGBA mat of the bitmap's
//    size (the mat is (re)allocated). Like Android's default (no unpremultiply), the mat holds what the
//    bitmap stores: premultiplied colour for a premultiplied ARGB_8888 bitmap.
//  - matToBitmap(Mat, Bitmap): a CV_8UC1 (grey), CV_8UC3 (RGB) or CV_8UC4 (RGBA) mat is written into a
//    bitmap of the same size (ARGB_8888 or RGB_565); a 4-channel mat is taken as stored data, so for a
//    premultiplied bitmap its colour is read as premultiplied, as Android's default does.
// Errors are reported as org.opencv.core.CvException, as the native version does after an assertion.
package org.opencv.android

import android.graphics.Bitmap
import org.opencv.core.CvException
import org.opencv.core.CvType
import org.opencv.core.Mat

object Utils {

    /** Converts [bmp] (ARGB_8888 or RGB_565) into [mat] as CV_8UC4 RGBA of the bitmap's size. */
    @JvmStatic
    fun bitmapToMat(bmp: Bitmap?, mat: Mat?) {
        if (bmp == null) throw IllegalArgumentException("bmp == null")
        if (mat == null) throw IllegalArgumentException("mat == null")
        checkBitmap(bmp, "bitmapToMat")
        val width = bmp.width
        val height = bmp.height
        val argb = IntArray(width * height)
        bmp.getPixels(argb, 0, width, 0, 0, width, height)

        // getPixels hands back unpremultiplied colour; a premultiplied ARGB_8888 bitmap stores it
        // premultiplied, and that stored form is what the mat receives.
        val premultiply = bmp.config == Bitmap.Config.ARGB_8888 && bmp.isPremultiplied
        val rgba = ByteArray(argb.size * 4)
        for (i in argb.indices) {
            val color = argb[i]
            val a = color ushr 24
            var r = (color shr 16) and 0xff
            var g = (color shr 8) and 0xff
            var b = color and 0xff
            if (premultiply && a != 255) {
                r = (r * a + 127) / 255
                g = (g * a + 127) / 255
                b = (b * a + 127) / 255
            }
            val o = i * 4
            rgba[o] = r.toByte()
            rgba[o + 1] = g.toByte()
            rgba[o + 2] = b.toByte()
            rgba[o + 3] = a.toByte()
        }
        mat.create(height, width, CvType.CV_8UC4)
        mat.put(0, 0, rgba)
    }

    /** Writes [mat] (CV_8UC1, CV_8UC3 or CV_8UC4, same size as [bmp]) into [bmp]. */
    @JvmStatic
    fun matToBitmap(mat: Mat?, bmp: Bitmap?) {
        if (mat == null) throw IllegalArgumentException("mat == null")
        if (bmp == null) throw IllegalArgumentException("bmp == null")
        checkBitmap(bmp, "matToBitmap")
        val width = bmp.width
        val height = bmp.height
        if (mat.rows() != height || mat.cols() != width) {
            throw CvException(
                "matToBitmap: mat is ${mat.cols()}x${mat.rows()} but the bitmap is ${width}x$height"
            )
        }
        val channels = when (mat.type()) {
            CvType.CV_8UC1 -> 1
            CvType.CV_8UC3 -> 3
            CvType.CV_8UC4 -> 4
            else -> throw CvException(
                "matToBitmap: mat type ${CvType.typeToString(mat.type())} is not CV_8UC1, CV_8UC3 or CV_8UC4"
            )
        }
        val source = if (mat.isContinuous) mat else mat.clone()
        val data = ByteArray(width * height * channels)
        source.get(0, 0, data)
        if (source !== mat) source.release()

        // A 4-channel mat is the stored form: premultiplied for a premultiplied ARGB_8888 bitmap, while
        // setPixels expects unpremultiplied colour, so it is divided back out here.
        val unpremultiply = channels == 4 && bmp.config == Bitmap.Config.ARGB_8888 && bmp.isPremultiplied
        val argb = IntArray(width * height)
        for (i in argb.indices) {
            val o = i * channels
            var a = 255
            var r: Int
            var g: Int
            var b: Int
            when (channels) {
                1 -> {
                    r = data[o].toInt() and 0xff
                    g = r
                    b = r
                }
                else -> {
                    r = data[o].toInt() and 0xff
                    g = data[o + 1].toInt() and 0xff
                    b = data[o + 2].toInt() and 0xff
                    if (channels == 4) a = data[o + 3].toInt() and 0xff
                }
            }
            if (unpremultiply && a != 255) {
                if (a == 0) {
                    r = 0; g = 0; b = 0
                } else {
                    r = minOf(255, (r * 255 + a / 2) / a)
                    g = minOf(255, (g * 255 + a / 2) / a)
                    b = minOf(255, (b * 255 + a / 2) / a)
                }
            }
            argb[i] = (a shl 24) or (r shl 16) or (g shl 8) or b
        }
        bmp.setPixels(argb, 0, width, 0, 0, width, height)
    }

    private fun checkBitmap(bmp: Bitmap, caller: String) {
        if (bmp.isRecycled) throw CvException("$caller: the bitmap is recycled")
        val config = bmp.config
        if (config != Bitmap.Config.ARGB_8888 && config != Bitmap.Config.RGB_565) {
            throw CvException("$caller: bitmap config $config is not ARGB_8888 or RGB_565")
        }
    }
}
