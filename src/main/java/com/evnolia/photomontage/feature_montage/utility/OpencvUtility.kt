/*
 * Runs OpenCV image operations on Android bitmaps: denoising, inpainting a masked region,
 * mask-based blending, 2x super-resolution, subject outline extraction, automatic enhancement and
 * colour clustering. Each public entry point turns its bitmaps into Mats with Utils.bitmapToMat,
 * works on the Mats, and writes the result into a newly created bitmap with Utils.matToBitmap.
 * repairImage hands its inpainted result to blendImage, which composites through blend.
 * autoEnhanceImage measures a thumbnail with the two check helpers, applies contrast and
 * denoising, then passes the result to CGENativeLibrary filters. No state is kept between calls.
 */
package com.evnolia.photomontage.feature_montage.utility

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Path
import android.graphics.RectF

import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.denoise.DenoiseMode
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.enhance.EnhanceMode
import com.google.mlkit.vision.segmentation.subject.Subject

import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext

import org.opencv.android.Utils
import org.opencv.core.Core
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.MatOfInt4
import org.opencv.core.MatOfPoint
import org.opencv.core.MatOfPoint2f
import org.opencv.core.Point
import org.opencv.core.Size
import org.opencv.core.TermCriteria
import org.opencv.dnn_superres.DnnSuperResImpl
import org.opencv.imgproc.Imgproc
import org.opencv.photo.Photo
import org.opencv.xphoto.Xphoto
import org.wysaid.nativePort.CGENativeLibrary

/**
 * Holds no fields, so calls share nothing. repairImage and upscaleImage run on whatever dispatcher
 * calls them, while blendImage moves itself to Dispatchers.IO.
 */
object OpencvUtility {

    /**
     * Denoise image based on [mode]
     *
     * @param mode denoise mode
     * @param bitmap the bitmap to denoise
     * @return the denoised bitmap
     */

    fun denoiseImage(mode: DenoiseMode, bitmap: Bitmap): Bitmap? {
        // Any exception, including the failed non-null assertion on bitmap.config, is caught and
        // turned into a null result, so callers see either a bitmap or null.
        return try {
            val time = Date()

            val image = Mat()

            Utils.bitmapToMat(bitmap, image)

            val outMat = Mat()

            // bitmapToMat always yields a four-channel RGBA Mat, and non-local means denoising
            // needs three channels, so alpha is dropped before filtering.
            Imgproc.cvtColor(image, image, Imgproc.COLOR_RGBA2RGB)

            // FAST runs a bilateral filter with a 7-pixel neighbourhood and sigmas of 13. NORMAL
            // and BEST run non-local means with h/hColor of 2/7 and 7/11, so BEST smooths more
            // strongly.
            when (mode) {
                DenoiseMode.FAST -> Imgproc.bilateralFilter(image, outMat, 7, 13.0, 13.0)
                DenoiseMode.NORMAL -> Photo.fastNlMeansDenoisingColored(image, outMat, 2f, 7f)
                DenoiseMode.BEST -> Photo.fastNlMeansDenoisingColored(image, outMat, 7f, 11f)
                else -> {}
            }
            // The filtered pixels are copied back into image so that one Mat feeds matToBitmap
            // below; outMat is released once copied.
            outMat.copyTo(image)
            outMat.release()

            // The output keeps the input's width, height and config, and matToBitmap accepts the
            // three-channel image Mat when filling it.
            val outBitmap = Bitmap.createBitmap(bitmap.width, bitmap.height, bitmap.config!!)

            // Elapsed time uses integer division, so a run of 12.9 seconds is logged as 12 secs.
            LogUtility.log(this, "Denoised ${mode.name} in ${(Date().time - time.time) / 1000} secs")

            Utils.matToBitmap(image, outBitmap)

            outBitmap
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Repair passed [bitmap] based on wrong [mask]
     *
     * @param mask the mask
     * @param bitmap the image to repair
     * @return the repaired bitmap
     */

    suspend fun repairImage(
        mask: Bitmap?,
        bitmap: Bitmap?
    ): Bitmap? {
        // Both arguments are asserted non-null. A null argument throws inside the try, is logged,
        // and yields null.
        return try {
            val time = Date()

            val origin = Mat()
            val mixMask = Mat()
            val xPhotoOut = Mat()

            // Inpainting runs on copies scaled by ImageUtility.createResizedBitmap with 700, so
            // its cost follows that size. Only the final blend returns to the original bitmap's
            // dimensions.
            val resizedBitmap = ImageUtility.createResizedBitmap(
                bitmap!!,
                700
            )

            val resizedMask = ImageUtility.createResizedBitmap(
                mask!!,
                700
            )

            Utils.bitmapToMat(resizedBitmap, origin)
            Utils.bitmapToMat(resizedMask, mixMask)

            // Opening with a 9x9 ellipse removes mask specks and strokes narrower than the kernel
            // before the mask is grown, so isolated noise is not inpainted.
            Imgproc.morphologyEx(
                mixMask,
                mixMask,
                Imgproc.MORPH_OPEN,
                Imgproc.getStructuringElement(
                    Imgproc.MORPH_ELLIPSE,
                    Size(9.0, 9.0),
                    Point(-1.0, -1.0)
                )
            )

            // Dilating with a 21x21 ellipse widens each remaining region by about 10 pixels per
            // side, so the filled area also covers the edge of what was marked.
            Imgproc.dilate(
                mixMask,
                mixMask,
                Imgproc.getStructuringElement(
                    Imgproc.MORPH_ELLIPSE,
                    Size(21.0, 21.0),
                    Point(-1.0, -1.0)
                )
            )

            Imgproc.cvtColor(
                mixMask,
                mixMask,
                Imgproc.COLOR_RGB2GRAY
            )

            // The image is inpainted in Lab space and converted back to RGB afterwards.
            Imgproc.cvtColor(
                origin,
                origin,
                Imgproc.COLOR_RGB2Lab
            )

            // Xphoto.inpaint treats zero mask pixels as the area to fill. Inverting therefore
            // turns the marked, non-zero pixels into zero, and the shift-map method reconstructs
            // them.
            Core.bitwise_not(
                mixMask,
                mixMask
            )

            Xphoto.inpaint(
                origin,
                mixMask,
                xPhotoOut,
                Xphoto.INPAINT_SHIFTMAP
            )

            Imgproc.cvtColor(
                xPhotoOut,
                xPhotoOut,
                Imgproc.COLOR_Lab2RGB
            )

            // The inpainted bitmap has the resized image's size, not the original's; blendImage
            // scales it back up.
            val xPhotoBitmap = Bitmap.createBitmap(
                resizedBitmap.width,
                resizedBitmap.height,
                resizedBitmap.config!!
            )

            Utils.matToBitmap(
                xPhotoOut,
                xPhotoBitmap
            )

            // Blending against the full-size original limits the inpainted pixels to the masked
            // area. resizedMask is passed without the opening and dilation above, because
            // blendImage applies its own dilation and blur.
            val blended = blendImage(
                originalBitmap = bitmap,
                xPhotoBitmap,
                resizedMask
            )

            LogUtility.log(this, "Repair done in ${(Date().time - time.time) / 1000} secs")

            blended
        } catch (e: Exception) {
            LogUtility.log(this, "Error while repairing")
            e.printStackTrace()
            null
        }
    }

    /**
     * Blend the [b] with original [originalBitmap] using [mask]
     *
     * @param originalBitmap the original bitmap
     * @param b the bitmap to blend in
     * @param mask the mask
     * @param upscalingPath optional path of the super resolution model applied to [b]
     *
     * @return the blended bitmap
     */
    suspend fun blendImage(
        originalBitmap: Bitmap?,
        b: Bitmap?,
        mask: Bitmap?,
        upscalingPath: String? = null
    ): Bitmap? = withContext(Dispatchers.IO) {
        // No try/catch here, so exceptions reach the caller; repairImage catches them.
        val oMat = Mat()
        val sMat = Mat()
        val mMat = Mat()
        val blended = Mat()

        // The three conversions write to separate Mats and run concurrently. awaitAll waits for
        // all of them before any Mat is read below.
        awaitAll(
            async {
                Utils.bitmapToMat(originalBitmap, oMat)
                Imgproc.cvtColor(oMat, oMat, Imgproc.COLOR_RGB2RGBA)
            },
            async {
                Utils.bitmapToMat(b, sMat)
                Imgproc.cvtColor(sMat, sMat, Imgproc.COLOR_RGB2RGBA)
            },
            async {
                Utils.bitmapToMat(mask, mMat)
                // The mask is reduced to one gray channel so dilation, blur and the masked copies
                // in blend treat it as a per-pixel mask.
                Imgproc.cvtColor(mMat, mMat, Imgproc.COLOR_RGB2GRAY)
            }
        )

        val ksize = Size(21.0, 21.0)
        // l is the dilation radius: the rectangular kernel is 2*15+1 = 31 pixels square, anchored
        // at (15,15), its centre.
        val l = 15

        // With a model path, the inserted image is first upscaled 2x with LapSRN. The file must
        // hold a LapSRN x2 model to match setModel. upsample takes three channels, hence the
        // conversion on each side.
        if (upscalingPath != null) {
            Imgproc.cvtColor(sMat, sMat, Imgproc.COLOR_RGBA2RGB)
            val superResolution = DnnSuperResImpl.create()
            superResolution.readModel(upscalingPath)
            superResolution.setModel("lapsrn", 2)
            superResolution.upsample(sMat, sMat)
            Imgproc.cvtColor(sMat, sMat, Imgproc.COLOR_RGB2RGBA)
        }

        // Both the inserted image and the mask are scaled to the original's size, because blend's
        // per-pixel copies need matching dimensions. Example: a 700x525 inpaint result over a
        // 2800x2100 original is enlarged 4x with cubic interpolation.
        Imgproc.resize(sMat, sMat, oMat.size(), 0.0, 0.0, Imgproc.INTER_CUBIC)
        Imgproc.resize(mMat, mMat, oMat.size())

        // Dilation grows the mask by 15 pixels on each side. The 21x21 Gaussian below, with sigma
        // derived from the kernel size, then softens its edge.
        Imgproc.dilate(
            mMat,
            mMat,
            Imgproc.getStructuringElement(
                Imgproc.MORPH_RECT,
                Size((2 * l + 1).toDouble(), (2 * l + 1).toDouble()),
                Point(l.toDouble(), l.toDouble())
            )
        )

        Imgproc.GaussianBlur(mMat, mMat, ksize, 0.0)

        blend(
            serverMat = sMat,
            originalMat = oMat,
            mask = mMat,
            blended = blended
        )

        // blend sizes blended like serverMat, which after the resize above matches the original.
        val blendedBitmap = Bitmap.createBitmap(
            blended.cols(),
            blended.rows(),
            Bitmap.Config.ARGB_8888
        )

        Utils.matToBitmap(blended, blendedBitmap)

        oMat.release()
        sMat.release()
        mMat.release()
        blended.release()

        return@withContext blendedBitmap
    }


    /**
     * Builds the model path from StorageUtils.getModelsDir plus the LapSRN x2 file name and loads
     * the model on every call. It upscales the whole bitmap 2x, so 1000x800 becomes 2000x1600.
     * When getMaxDim() of that result exceeds maxSize, it is scaled again with
     * ImageUtility.createResizedBitmap. context is asserted non-null.
     */
    suspend fun upscaleImage(
        context: Context?,
        bitmap: Bitmap?,
        maxSize: Int
    ): Bitmap? {
        val upscaling = StorageUtils.getModelsDir(context!!) + "LapSRN_x2.pb"
        val mat = Mat()
        Utils.bitmapToMat(bitmap, mat)
        val upscaledMat = upscaleMatWith(
            superRes = loadSuperRes(upscaling),
            mat = mat
        )
        return if (upscaledMat.getMaxDim() > maxSize) {
            ImageUtility.createResizedBitmap(
                upscaledMat,
                maxSize
            )
        } else upscaledMat
    }

    /**
     * Reads the model file, then selects the LapSRN algorithm at scale 2; the name and scale must
     * agree with the file that was read.
     */
    private fun loadSuperRes(upscaling: String): DnnSuperResImpl {
        val superResolution = DnnSuperResImpl.create()
        superResolution.readModel(upscaling)
        superResolution.setModel("lapsrn", 2)
        return superResolution!!
    }

    /**
     * Converts in place to RGB for upsample and back to RGBA, then copies into a new ARGB_8888
     * bitmap sized from the upscaled Mat. The passed mat is released at the end, so the caller
     * must not use it afterwards.
     */
    private fun upscaleMatWith(superRes: DnnSuperResImpl, mat: Mat): Bitmap {
        Imgproc.cvtColor(mat, mat, Imgproc.COLOR_RGBA2RGB)
        superRes.upsample(mat, mat)
        Imgproc.cvtColor(mat, mat, Imgproc.COLOR_RGB2RGBA)
        val upscaledBitmap = Bitmap.createBitmap(
            mat.cols(),
            mat.rows(),
            Bitmap.Config.ARGB_8888
        )
        Utils.matToBitmap(mat, upscaledBitmap)
        mat.release()
        return upscaledBitmap
    }

    /**
     * Writes into the caller-owned blended Mat a per-pixel mix of originalMat and serverMat chosen
     * by mask; all three must share a size, and mask must be single-channel 8-bit. Core.copyTo
     * copies only where its mask is non-zero. The original fills pixels where mask_inv is
     * non-zero, then serverMat overwrites every pixel where mask is non-zero. The freshly
     * allocated destination starts at zero.
     */
    fun blend(serverMat: Mat, originalMat: Mat, mask: Mat, blended: Mat) {
        Mat(serverMat.size(), serverMat.type()).apply { copyTo(blended); release() }
        val mask_inv = Mat()
        Core.bitwise_not(mask, mask_inv)
        val original_bg = Mat()
        Core.copyTo(originalMat, original_bg, mask_inv)
        Core.copyTo(serverMat, original_bg, mask)
        original_bg.copyTo(blended)
        mask_inv.release()
        original_bg.release()
    }

    /**
     * Traces the outer outline of the subject's mask bitmap and simplifies it to a polygon. The
     * polygon is shifted by the subject's startX/startY, smoothed into curves and scaled slightly
     * about its centre. Returns null when the subject has no bitmap or no contour yields points.
     */
    fun findContours(
        subject: Subject,
        includeBorder: Boolean = true
    ): Path? {
        subject.bitmap ?: return null

        val mSubjectImage = Mat()

        Utils.bitmapToMat(
            subject.bitmap!!,
            mSubjectImage
        )

        // findContours needs a single-channel image and treats every non-zero pixel as foreground.
        Imgproc.cvtColor(
            mSubjectImage,
            mSubjectImage,
            Imgproc.COLOR_RGB2GRAY
        )

        val contours = mutableListOf<MatOfPoint>()
        val hierarchy: Mat = MatOfInt4()

        // RETR_EXTERNAL keeps only outer boundaries, so holes inside the subject are ignored;
        // TC89_KCOS stores each boundary with fewer points.
        Imgproc.findContours(
            mSubjectImage,
            contours,
            hierarchy,
            Imgproc.RETR_EXTERNAL,
            Imgproc.CHAIN_APPROX_TC89_KCOS
        )

        var largest: Int = -1
        var max = -1

        val vList = arrayListOf<Point>()

        // The largest contour is picked by stored point count, not by area. Because the comparison
        // is strict, the earlier contour wins a tie.
        for ((index, _) in contours.withIndex()) {
            if (max < contours[index].toList().size) {
                max = contours[index].toList().size
                largest = index
            }
        }

        if (largest != -1) {
            val output = MatOfPoint2f()
            val output0 = MatOfPoint2f()
            // approxPolyDP needs floating-point points, hence the CV_32FC2 conversion. Epsilon 20
            // lets the closed polygon stray up to 20 pixels from the traced outline.
            val epsilon = 20.0
            contours[largest].convertTo(output0, CvType.CV_32FC2)
            output.fromList(output0.toList())
            val polyDP = MatOfPoint2f()
            Imgproc.approxPolyDP(output, polyDP, epsilon, true)

            val pList = polyDP.toList()

            // Coordinates are clamped at 0, then offset by the subject's position: (30, 12) with
            // startX 100 and startY 40 becomes (130, 52).
            pList.forEach {
                vList.add(
                    Point(
                        it.x.coerceAtLeast(0.0) + subject.startX,
                        it.y.coerceAtLeast(0.0) + subject.startY,
                    )
                )
            }

            if (vList.isNotEmpty()) {
                val path = android.graphics.Path()
                // iterate over point
                path.moveTo(vList.first().x.toFloat(), vList.first().y.toFloat())
                // Each edge between consecutive vertices becomes two quadratic curves meeting at
                // its midpoint. Each control point takes x halfway between vertex and midpoint and
                // y from the vertex. Example: from (0,0) to (100,40), the midpoint is (50,20) and
                // the controls are (25,0) and (75,40). The last vertex has no successor, so
                // close() joins it to the first with a straight line.
                for (i in 0 until vList.size) {
                    if (i != vList.indices.last) {
                        val midX = (vList[i].x + vList[i + 1].x) / 2
                        val midY = (vList[i].y + vList[i + 1].y) / 2
                        path.quadTo(
                            ((vList[i].x + midX) / 2).toFloat(), vList[i].y.toFloat(),
                            midX.toFloat(), midY.toFloat(),
                        )
                        path.quadTo(
                            ((vList[i + 1].x + midX) / 2).toFloat(), vList[i + 1].y.toFloat(),
                            vList[i + 1].x.toFloat(), vList[i + 1].y.toFloat()
                        )
                    }
                }
                path.close()

                // Scaling about the bounds' centre keeps the outline in place: includeBorder
                // enlarges it by 2%, otherwise it shrinks by 1%, so a 200-pixel-wide outline
                // becomes 204 or 198 wide.
                val bound = RectF()
                path.computeBounds(bound, true)
                val matrix = Matrix()
                matrix.postScale(
                    if (includeBorder) 1.02f else 0.99f,
                    if (includeBorder) 1.02f else 0.99f,
                    bound.centerX(),
                    bound.centerY()
                )

                path.transform(matrix)

                return path
            }
        }
        return null
    }

    /**
     * Brightness and saturation are measured on thumbBitmap, while enhancement runs on the full
     * bitmap; the measured levels then choose CGE adjust effects. Exceptions, including a null
     * bitmap.config, yield null.
     */
    fun autoEnhanceImage(mode: EnhanceMode, bitmap: Bitmap, thumbBitmap: Bitmap): Bitmap? {
        return try {
            val time = Date()

            val image = Mat()

            val imageThumb = Mat()

            Utils.bitmapToMat(thumbBitmap, imageThumb)
            Imgproc.cvtColor(imageThumb, imageThumb, Imgproc.COLOR_RGBA2RGB)

            // Both measurements receive the three-channel RGB thumbnail produced by the conversion
            // above.
            val brightnessLevel = checkImageBrightness(imageThumb)
            LogUtility.log(this, "Image brightness -> ${brightnessLevel}")

            val saturationLevel = checkImageSaturation(imageThumb)
            LogUtility.log(this, "Image Saturation -> ${saturationLevel}")

            // IMPORTANT because bitmapToMat always create a RGBA mat
            Utils.bitmapToMat(bitmap, image)

            val destEnhance = Mat()

            Imgproc.cvtColor(image, destEnhance, Imgproc.COLOR_RGBA2RGB)

            // Each listed mode runs CLAHE contrast with its own settings, then non-local means
            // denoising. LANDSCAPE and PEOPLE also get detailEnhance with parameter 1 or 2. Other
            // modes leave the RGB copy unchanged.
            when (mode) {
                EnhanceMode.SELFIE -> {
                    contrast(destEnhance, true, mode)
                    Photo.fastNlMeansDenoisingColored(destEnhance, destEnhance, 5f, 7f)
                }
                EnhanceMode.LANDSCAPE -> {
                    contrast(destEnhance, true, mode)
                    Photo.fastNlMeansDenoisingColored(destEnhance, destEnhance, 5f, 7f)
                    Photo.detailEnhance(destEnhance, destEnhance, 1f)
                }
                EnhanceMode.PEOPLE -> {
                    contrast(destEnhance, true, mode)
                    Photo.fastNlMeansDenoisingColored(destEnhance, destEnhance, 3f, 5f)
                    Photo.detailEnhance(destEnhance, destEnhance, 2f)
                }
                else -> {}
            }


            // Copying the RGB result replaces image's RGBA content; matToBitmap then writes this
            // three-channel Mat into outBitmap.
            destEnhance.copyTo(image)
            destEnhance.release()

            var outBitmap = Bitmap.createBitmap(
                bitmap.width,
                bitmap.height,
                bitmap.config!!
            )

            LogUtility.log(this, "Enhanced ${mode.name} in ${(Date().time - time.time) / 1000} secs")

            Utils.matToBitmap(image, outBitmap)

            // Adjust effects are appended into one CGE configuration string. The brightness level
            // picks shadow/highlight values and sometimes a brightness offset; the saturation
            // level picks a multiplier. Example: NORMAL brightness with HIGH saturation yields
            // shadowhighlight -10 10 and saturation 1.35.
            var gpuFilter = ""

            when (brightnessLevel) {
                ImageQualityLevel.LOW -> {
                    gpuFilter += "@adjust shadowhighlight -70 -10\b"
                    gpuFilter += "@adjust brightness -0.2\b"
                }
                ImageQualityLevel.NORMAL -> {
                    gpuFilter += "@adjust shadowhighlight -10 10\b"
                }
                ImageQualityLevel.HIGH -> {
                    gpuFilter += "@adjust shadowhighlight -100 20\b"
                    gpuFilter += "@adjust brightness -0.1\b"
                }
            }

            when (saturationLevel) {
                ImageQualityLevel.LOW -> gpuFilter += "@adjust saturation 0.94\b"

                ImageQualityLevel.NORMAL -> gpuFilter += "@adjust saturation 1.03\b"

                ImageQualityLevel.HIGH -> gpuFilter += "@adjust saturation 1.35\b"
            }

            // SELFIE first gets a bilateral beautify pass at intensity 0.15. Its output replaces
            // outBitmap before the adjust string is applied at intensity 1.
            if (mode == EnhanceMode.SELFIE) {
                outBitmap = CGENativeLibrary.filterImage_MultipleEffects(
                    outBitmap,
                    "@beautify bilateral 60 3.0 2",
                    0.15f
                )
            }

            return if (gpuFilter.isNotBlank()) CGENativeLibrary.filterImage_MultipleEffects(
                outBitmap,
                gpuFilter, 1f
            ) else outBitmap
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Checks the image's brightness using the lightness channel of HLS
     *
     * @param mat the mat
     * @return the image brightness
     */

    private fun checkImageBrightness(
        mat: Mat
    ): ImageQualityLevel {
        val destHueSat = Mat()
        val hueSatList = mutableListOf<Mat>()

        Imgproc.cvtColor(mat, destHueSat, Imgproc.COLOR_RGB2HLS)
        Core.split(destHueSat, hueSatList)

        // HLS lightness is channel 1, and for 8-bit input its mean lies in 0..255. The level is
        // LOW below 80, NORMAL from 80 to below 130, and HIGH from 130, so a mean of 95 gives
        // NORMAL.
        val brightnessValue = Core.mean(hueSatList[1]).`val`.let {
            it[0]
        }
        val brightnessLevel =
            if (brightnessValue < 80.0) ImageQualityLevel.LOW
            else if (brightnessValue < 130.0) ImageQualityLevel.NORMAL
            else ImageQualityLevel.HIGH

        // The converted Mat and every split channel are released before returning.
        destHueSat.release()
        hueSatList.forEach {
            it.release()
        }
        return brightnessLevel
    }

    /**
     * Checks the image's saturation using the saturation channel of HSV
     *
     * @param mat the mat
     * @return the image Saturation
     */

    private fun checkImageSaturation(
        mat: Mat
    ): ImageQualityLevel {
        val destHueSat = Mat()
        val hueSatList = mutableListOf<Mat>()

        Imgproc.cvtColor(mat, destHueSat, Imgproc.COLOR_RGB2HSV)
        Core.split(destHueSat, hueSatList)

        // Channel 1 of HSV is saturation, despite the variable name. With thresholds of 60 and
        // 130, a mean of 55 is LOW and 140 is HIGH.
        val brightnessValue = Core.mean(hueSatList[1]).`val`.let {
            LogUtility.log(this, "Image Saturation VALUE-> ${it[0]}")
            it[0]
        }
        val brightnessLevel =
            if (brightnessValue < 60.0) ImageQualityLevel.LOW
            else if (brightnessValue < 130.0) ImageQualityLevel.NORMAL
            else ImageQualityLevel.HIGH

        destHueSat.release()
        hueSatList.forEach {
            it.release()
        }
        return brightnessLevel
    }

    /**
     * Modifies mat in place. With useClahe, CLAHE equalises only the Lab lightness channel; grid
     * and clip limit are SELFIE 30x30/0.2, PEOPLE 12x12/0.4, LANDSCAPE 8x8/0.3, otherwise 8x8/0.5.
     * The channels are then merged and converted back to RGB. Without CLAHE, values are stretched
     * min-max to 0..255.
     */
    private fun contrast(mat: Mat, useClahe: Boolean = false, mode: EnhanceMode) {

        if (useClahe) {
            var gridSize = Size(8.0, 8.0)
            val clipLimit = when (mode) {
                EnhanceMode.SELFIE -> {
                    gridSize = Size(30.0, 30.0)
                    0.2
                }
                EnhanceMode.PEOPLE -> {
                    gridSize = Size(12.0, 12.0)
                    0.4
                }
                EnhanceMode.LANDSCAPE -> {
                    gridSize = Size(8.0, 8.0)
                    0.3
                }
                else -> {
                    0.5
                }
            }
            val clahe = Imgproc.createCLAHE(
                clipLimit,
                gridSize
            )
            Imgproc.cvtColor(mat, mat, Imgproc.COLOR_RGB2Lab)
            val lab: MutableList<Mat> = arrayListOf()
            val labResult = mutableListOf<Mat>()
            Core.split(mat, lab)
            // The native addresses identify each split channel, so labResult is rebuilt in L, a, b
            // order from the same Mats. copyTo writes the equalised lightness into the existing L
            // Mat.
            val m1 = lab.first().nativeObjAddr
            val m2 = lab[1].nativeObjAddr
            val m3 = lab[2].nativeObjAddr
            val destClahe = Mat()
            clahe.apply(lab.first(), destClahe)
            destClahe.copyTo(lab[0])

            labResult.add(lab.first { it.nativeObjAddr == m1 })
            labResult.add(lab.first { it.nativeObjAddr == m2 })
            labResult.add(lab.first { it.nativeObjAddr == m3 })

            Core.merge(labResult, mat)

            destClahe.release()
            // Releasing labResult releases the split channels, because it holds the same Mat
            // objects as lab.
            labResult.forEach {
                it.release()
            }
            Imgproc.cvtColor(mat, mat, Imgproc.COLOR_Lab2RGB)
        } else {
            Core.normalize(mat, mat, 255.0, 0.0, Core.NORM_MINMAX)
        }
    }

    private fun gamma(mat: Mat) {

    }

    private fun brightness(mat: Mat) {
        Core.convertScaleAbs(mat, mat, 1.2, 5.0)
    }

    private fun whiteBalance(mat: Mat) {
        Xphoto.createLearningBasedWB().balanceWhite(mat, mat)
    }

    /**
     * Returns an empty list for a null bitmap. Otherwise the image is scaled by
     * ImageUtility.createResizedBitmap with 750 and flattened to one row per pixel with three
     * float channels in 0..1. k-means then groups it into 8 clusters, with 10 iterations per
     * attempt, 3 attempts and k-means++ seeding.
     */
    fun dominantColors(bitmap: Bitmap?): List<Int> {
        bitmap ?: return listOf()
        val mat = Mat()
        val rgbaMat = Mat()
        val small = ImageUtility.createResizedBitmap(bitmap, 750)
        Utils.bitmapToMat(small, mat)
        Imgproc.cvtColor(mat, rgbaMat, Imgproc.COLOR_RGBA2RGB)
        // one row per pixel, 3 channels
        val rgbMat = rgbaMat.reshape(3, rgbaMat.cols() * rgbaMat.rows())
        // convert the mat to type CV_32F
        rgbMat.convertTo(rgbMat, CvType.CV_32F, 1.0 / 255.0)
        val labels = Mat()
        val clusterCount = 8
        val rcenters = Mat()
        // run the k-means algorithm
        Core.kmeans(
            rgbMat,
            clusterCount,
            rcenters,
            TermCriteria(TermCriteria.COUNT, 10, 1.0),
            3,
            Core.KMEANS_PP_CENTERS,
            labels
        )

        // now convert it back to type CV_8U
        labels.convertTo(labels, CvType.CV_8UC1, 255.0)
        val centers = labels.reshape(3)
        val listCenters = arrayListOf<Int>()
        LogUtility.log(this, "Center mat -> $centers of bitmap ${bitmap.width}x${bitmap.height}")
        // Each row is read as three values and packed into a colour int. Colours already in the
        // list are skipped, so the result keeps first-seen order without duplicates.
        for (i in 0 until centers.rows()) {
            val center = centers[i, 0]
            val colorVal = Color.rgb(
                center[0].toInt(),
                center[1].toInt(),
                center[2].toInt()
            )
            if (!listCenters.contains(colorVal)) {
                listCenters.add(colorVal)
            }
            LogUtility.log(this, "center value -> ${colorVal}")
        }
        rgbMat.release()
        mat.release()
        centers.release()
        rcenters.release()

        return listCenters
    }
}
