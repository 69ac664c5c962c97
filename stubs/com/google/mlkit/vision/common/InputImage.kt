// Stand-in for com.google.mlkit.vision.common.InputImage (ML Kit vision-common).
// Why: the real class is tied to Play services internals (dynamite loading, GMS common classes) that are
// not on this JVM class path; only the image-holding part is needed by the stand-in segmenter.
// What it does: InputImage.fromFilePath(context, uri) reads the image through the ContentResolver,
// decodes it with BitmapFactory, turns it upright by its EXIF orientation, and keeps the bitmap, which
// the segmenter reads back through getBitmapInternal().
package com.google.mlkit.vision.common

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import java.io.IOException

class InputImage private constructor(private val bitmap: Bitmap) {

    /** The decoded, upright image. */
    fun getBitmapInternal(): Bitmap = bitmap

    companion object {

        /**
         * Decodes the image at [imageUri]. Throws IOException when the uri cannot be opened or does not
         * hold a decodable image.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun fromFilePath(context: Context, imageUri: Uri): InputImage {
            val resolver = context.contentResolver
            val decoded = resolver.openInputStream(imageUri)?.use { BitmapFactory.decodeStream(it) }
                ?: throw IOException("Cannot decode an image from $imageUri")
            val orientation = try {
                resolver.openInputStream(imageUri)?.use {
                    ExifInterface(it).getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL
                    )
                } ?: ExifInterface.ORIENTATION_NORMAL
            } catch (e: IOException) {
                ExifInterface.ORIENTATION_NORMAL
            }
            return InputImage(upright(decoded, orientation))
        }

        private fun upright(bitmap: Bitmap, orientation: Int): Bitmap {
            val matrix = Matrix()
            when (orientation) {
                ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> matrix.setScale(-1f, 1f)
                ExifInterface.ORIENTATION_ROTATE_180 -> matrix.setRotate(180f)
                ExifInterface.ORIENTATION_FLIP_VERTICAL -> matrix.setScale(1f, -1f)
                ExifInterface.ORIENTATION_TRANSPOSE -> {
                    matrix.setRotate(90f)
                    matrix.postScale(-1f, 1f)
                }
                ExifInterface.ORIENTATION_ROTATE_90 -> matrix.setRotate(90f)
                ExifInterface.ORIENTATION_TRANSVERSE -> {
                    matrix.setRotate(-90f)
                    matrix.postScale(-1f, 1f)
                }
                ExifInterface.ORIENTATION_ROTATE_270 -> matrix.setRotate(-90f)
                else -> return bitmap
            }
            val rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            if (rotated !== bitmap) bitmap.recycle()
            return rotated
        }
    }
}
