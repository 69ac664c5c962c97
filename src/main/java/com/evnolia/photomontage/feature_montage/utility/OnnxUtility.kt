/*
 * Removes the masked area of a photo with an ONNX inpainting model. The mask bitmap is grayscaled
 * and inverted with OpenCV, then the image and mask are resized and packed into planar UINT8
 * tensors. The session held by MainActivity fills the masked area, and the output is unpacked,
 * scaled and handed to OpencvUtility.blendImage with a super-resolution model path. repairImage
 * drives this on Dispatchers.IO and reports progress at 20, 60, 65 and 79, while preProcess and
 * postProcess convert between ARGB bitmaps and the channel-plane byte layout. activity.session
 * must be set before the call, and the tensor helpers index bitmaps as 512 by 512.
 */
package com.evnolia.photomontage.feature_montage.utility

import ai.onnxruntime.OnnxJavaType
import ai.onnxruntime.OnnxTensor
import ai.onnxruntime.OrtEnvironment
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.Size
import com.evnolia.photomontage.feature_montage.presentation.MainActivity
import com.evnolia.photomontage.feature_montage.utility.BitmapUtility.createEmptyFrom
import com.evnolia.photomontage.feature_montage.utility.BitmapUtility.getScaledDims
import com.evnolia.photomontage.feature_montage.utility.ImageUtility.createResizedBitmap
import com.evnolia.photomontage.feature_montage.utility.StorageUtils.getModelsDir
import java.nio.ByteBuffer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext
import org.opencv.android.Utils
import org.opencv.core.Core
import org.opencv.core.Mat
import org.opencv.imgproc.Imgproc

object OnnxUtility {

    // Data params
    const val IMAGE_SIZE_X = 512
    const val IMAGE_SIZE_Y = 512
    /**
     * Tensor shapes are [DIM_BATCH_SIZE, channels, IMAGE_SIZE_X, IMAGE_SIZE_Y], so [1, 3, 512,
     * 512] for the image and [1, 1, 512, 512] for the mask.
     */
    const val DIM_BATCH_SIZE = 1
    const val DIM_PIXEL_SIZE = 3
    const val DIM_PIXEL_SIZE_MASK = 1

    /**
     * Returns the blended bitmap, or null if the session gives no result map or if any exception
     * is thrown, including from a null activity.session or mask config hitting !!. The stack trace
     * is printed and not rethrown.
     */
    suspend fun repairImage(
        activity: MainActivity,
        maskOriginal: Bitmap,
        bitmap: Bitmap,
        progressCallback: (Int) -> Unit
    ): Bitmap? {

        return try {

            withContext(Dispatchers.IO) {

                // Prepara la mask
                val maskTripla = Mat()
                Utils.bitmapToMat(maskOriginal, maskTripla)
                // Conversion and inversion work in place on the same Mat, and after bitwise_not a
                // gray value of 255 becomes 0 and 0 becomes 255.
                Imgproc.cvtColor(maskTripla, maskTripla, Imgproc.COLOR_RGB2GRAY)
                Core.bitwise_not(maskTripla, maskTripla) // Inversione maschera
                // The inverted Mat is written into a new bitmap with the original size and config
                // so it can take the same resize path as the photo. The Mat is released straight
                // after, since its native memory is not garbage-collected.
                val finalMaskTripla =
                    Bitmap.createBitmap(maskOriginal.width, maskOriginal.height, maskOriginal.config!!)
                Utils.matToBitmap(maskTripla, finalMaskTripla)
                maskTripla.release()

                // Tensor di input
                val env = OrtEnvironment.getEnvironment()

                // Ridimensionamento di immagine e maschera
                val results = listOf(
                    async { createResizedBitmap(bitmap, IMAGE_SIZE_X, filter = true, forceMaxDimension = true) },
                    async {
                        createResizedBitmap(finalMaskTripla, IMAGE_SIZE_Y, filter = true, forceMaxDimension = true)
                    }
                ).awaitAll()
                val resizedImage = results.first()
                val resizedMask = results.last()

                val resultsTensor = listOf(
                    async {
                        OnnxTensor.createTensor(
                            env,
                            preProcess(resizedImage),
                            longArrayOf(
                                DIM_BATCH_SIZE.toLong(),
                                DIM_PIXEL_SIZE.toLong(),
                                IMAGE_SIZE_X.toLong(),
                                IMAGE_SIZE_Y.toLong()
                            ),
                            OnnxJavaType.UINT8
                        )
                    },
                    async {
                        // The mask tensor uses the single-plane mode of preProcess: one byte per
                        // pixel, taken from the low 8 bits of the ARGB int.
                        OnnxTensor.createTensor(
                            env,
                            preProcess(resizedMask, true),
                            longArrayOf(
                                DIM_BATCH_SIZE.toLong(),
                                DIM_PIXEL_SIZE_MASK.toLong(),
                                IMAGE_SIZE_X.toLong(),
                                IMAGE_SIZE_Y.toLong()
                            ),
                            OnnxJavaType.UINT8
                        )
                    }
                ).awaitAll()
                val inputTensor = resultsTensor.first()
                val inputTensorMask = resultsTensor.last()

                // The callback is invoked inside withContext(Dispatchers.IO), so it runs off the
                // main thread.
                progressCallback(20)

                // The input tensors are closed in finally whether or not run throws. The result
                // map is still read after this and is closed separately below.
                val resultMap = try {
                    activity.session!!.run(
                        mapOf(
                            "image" to inputTensor,
                            "mask" to inputTensorMask
                        )
                    )
                } finally {
                    inputTensor.close()
                    inputTensorMask.close()
                }

                LogUtility.log(this, "result -> " + resultMap + " " + resultMap.get("result"))
                if (resultMap == null) {
                    return@withContext null
                }
                val rawOutput = resultMap?.get("result") ?: return@withContext null

                progressCallback(60)

                var postprocessedData = try {
                    // Result.get returns an Optional, and get() unwraps the OnnxValue. postProcess
                    // copies the whole buffer into a bitmap before the finally closes the result
                    // map, so nothing later reads tensor memory.
                    val resultBuffer: ByteBuffer = (rawOutput.get() as OnnxTensor).byteBuffer

                    postProcess(resultBuffer, resizedImage)
                } finally {
                    resultMap.close()
                }

                progressCallback(65)

                // Ridimensionamento dell'immagine inpaintata da enhancare
                val finalDims = getScaledDims(
                    bitmap,
                    Size(IMAGE_SIZE_X, IMAGE_SIZE_Y),
                    1f
                )

                val resultsScaledDims = listOf(
                    async {
                        Bitmap.createScaledBitmap(
                            postprocessedData,
                            finalDims.width,
                            finalDims.height,
                            true
                        )
                    },
                    async {
                        // This branch resizes maskOriginal, not the inverted finalMaskTripla, so
                        // blendImage receives the mask in its original polarity.
                        Bitmap.createScaledBitmap(
                            createResizedBitmap(
                                maskOriginal,
                                IMAGE_SIZE_X,
                                filter = true
                            ),
                            finalDims.width,
                            finalDims.height,
                            true
                        )
                    }
                ).awaitAll()

                postprocessedData = resultsScaledDims.first()
                val finalMaskResized = resultsScaledDims.last()

                progressCallback(79)

                // Enhancement
                OpencvUtility.blendImage(
                    bitmap,
                    postprocessedData,
                    finalMaskResized!!,
                    getModelsDir(activity) + "LapSRN_x2.pb"
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Packs a bitmap into a row-major, channel-planar buffer: R fills bytes 0..262143, G the next
     * 262144 and B the last 262144. A mask gets one plane instead. For example, pixel 0xFF102030
     * at row 1, column 2 has index 514, so 0x10 goes to 514, 0x20 to 262658 and 0x30 to 524802.
     */
    fun preProcess(bitmap: Bitmap, mask: Boolean = false): ByteBuffer {
        val imageSize: Int = IMAGE_SIZE_X * IMAGE_SIZE_Y
        var pixel = 0

        // One byte per channel value, channels stored as separate planes
        val dims = if (mask) 1 else DIM_PIXEL_SIZE
        val imgData = ByteBuffer.allocate(dims * imageSize)

        imgData.rewind()
        val intValues = IntArray(imageSize)

        // getPixels copies width by height pixels with the bitmap width as stride, and the loop
        // reads them back in rows of 512. Indices line up only for a 512-wide bitmap, entries past
        // a smaller bitmap stay 0, and more than 262144 pixels makes getPixels throw.
        bitmap.getPixels(intValues, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        for (j in 0 until IMAGE_SIZE_X) {
            for (k in 0 until IMAGE_SIZE_Y) {
                val curPixel = intValues[pixel++]
                if (mask) {
                    // put(index, value) is absolute and leaves the position at 0, so the final
                    // rewind hands ONNX a buffer readable from the start.
                    imgData.put(j * IMAGE_SIZE_X + k, curPixel.toByte())
                } else {
                    imgData.put(j * IMAGE_SIZE_X + k, (curPixel ushr 16 and 0xFF).toByte())
                    imgData.put(
                        IMAGE_SIZE_X * IMAGE_SIZE_Y + j * IMAGE_SIZE_X + k,
                        (curPixel ushr 8 and 0xFF).toByte()
                    )
                    imgData.put(
                        2 * IMAGE_SIZE_X * IMAGE_SIZE_Y + j * IMAGE_SIZE_X + k,
                        (curPixel and 0xFF).toByte()
                    )
                }
            }
        }

        imgData.rewind()
        return imgData
    }

    /**
     * Converts the planar RGB output of the model into a bitmap.
     */
    fun postProcess(tensorBuffer: ByteBuffer, originalFrame: Bitmap): Bitmap {
        // setPixel writes coordinates up to 511 on both axes, so the frame from createEmptyFrom
        // must be at least 512 by 512 and mutable.
        val outputBitmap = createEmptyFrom(originalFrame)

        for (y in 0 until IMAGE_SIZE_Y) {
            for (x in 0 until IMAGE_SIZE_X) {
                val offset = y * IMAGE_SIZE_X + x

                // Channel values are unsigned bytes
                val r_int = tensorBuffer[offset].toInt() and 0xFF
                val r = r_int
                // The G and B plane offsets use IMAGE_SIZE_X squared, which equals the 262144-byte
                // plane size only because X and Y are both 512.
                val g = tensorBuffer[IMAGE_SIZE_X * IMAGE_SIZE_X + offset].toInt() and 0xFF
                val b = tensorBuffer[2 * IMAGE_SIZE_X * IMAGE_SIZE_X + offset].toInt() and 0xFF

                // Combine RGB components into a single integer color
                val color = (r shl 16) + (g shl 8) + b
                val valueOf = Color.valueOf(color) // Create Color object from the integer color
                val rgbaColorValue = Color.valueOf(valueOf.red(), valueOf.green(), valueOf.blue(), 1f)
                // Written transposed; the canvas transform below turns it back
                outputBitmap.setPixel(y, x, rgbaColorValue.toArgb())
            }
        }

        val normalizedOutput = createEmptyFrom(originalFrame)

        // rotate(90) followed by scale(1, -1) maps a source point (sx, sy) to (sy, sx), which is a
        // transpose. The tensor pixel at row 3, column 10 was stored by setPixel(3, 10) and is
        // drawn at column 10, row 3.
        val canvas = Canvas(normalizedOutput)
        canvas.rotate(90f)
        canvas.scale(1f, -1f)
        val paint = Paint()
        paint.isFilterBitmap = true
        canvas.drawBitmap(outputBitmap, 0f, 0f, paint)

        return normalizedOutput
    }
}
