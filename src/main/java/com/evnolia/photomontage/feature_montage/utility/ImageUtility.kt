package com.evnolia.photomontage.feature_montage.utility

import android.content.Context
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.ImageDecoder
import android.graphics.Matrix
import android.graphics.Paint
import android.media.ExifInterface
import android.net.Uri
import android.util.Size
import androidx.core.net.toFile
import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import org.wysaid.nativePort.CGENativeLibrary

object ImageUtility {

    /**
     * This method initiates the images based on their EXIF data. In addition, the image is resized
     * to a fixed maximum dimension of 4000.
     *
     * The rotated and resized image overwrites the input file.
     */
    fun initImagesForEdit(inputFile: File) {

        LogUtility.log(this, "Creating BaseIMG to ${inputFile.path}")

        val bitmapOptimizedProps = BitmapFactory.Options()
        // The first pass reads only outWidth and outHeight, so no pixels are allocated before the
        // sample size is known.
        bitmapOptimizedProps.inJustDecodeBounds = true
        BitmapFactory.decodeFile(inputFile.path, bitmapOptimizedProps)

        // Power-of-two subsampling only roughly fits the limit. For example, 16000x12000 gives 2
        // and decodes at 8000x6000, and createResizedBitmap below then brings it to 4000x3000.
        bitmapOptimizedProps.inSampleSize =
            calculateInSampleSize(bitmapOptimizedProps, 4000, 4000)
        // This must be reset, or the second decode would again read bounds only and return no
        // bitmap.
        bitmapOptimizedProps.inJustDecodeBounds = false
        val bitmapOriginal = BitmapFactory.decodeFile(inputFile.path, bitmapOptimizedProps)

        LogUtility.log(bitmapOptimizedProps, "Bitmap -> ${bitmapOriginal.width} x ${bitmapOriginal.height}")

        val correctedBitmap = createResizedBitmap(bitmapOriginal, 4000, true)

        val bitmapFile = inputFile
        // EXIF is read from the file before it is overwritten below. The rewritten JPEG is encoded
        // from pixels only, so the rotation ends up baked into them.
        val exif = ExifInterface(bitmapFile)

        LogUtility.log(bitmapOptimizedProps, "Image exif rotation -> ${exif.getAttribute(ExifInterface.TAG_ORIENTATION)}")

        val matrix = Matrix()
        matrix.postTranslate(0f, 0f)

        // Only the three pure rotations change the matrix. A missing tag maps to 0, and any other
        // value, mirrored orientations included, leaves it as identity.
        when (exif.getAttribute(ExifInterface.TAG_ORIENTATION)?.toInt() ?: 0) {
            ExifInterface.ORIENTATION_ROTATE_90 -> matrix.postRotate(90f)
            ExifInterface.ORIENTATION_ROTATE_180 -> matrix.postRotate(180f)
            ExifInterface.ORIENTATION_ROTATE_270 -> matrix.postRotate(270f)
        }
        val rotatedBitmap = Bitmap.createBitmap(
            correctedBitmap,
            0,
            0,
            correctedBitmap.width,
            correctedBitmap.height,
            matrix,
            true
        )

        // Save new rotated bitmap
        val bytes = ByteArrayOutputStream()
        // Encoding into memory first means the file is truncated by FileOutputStream only after
        // compression has finished.
        rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        FileOutputStream(inputFile).use { fileOutputStream ->
            fileOutputStream.write(bytes.toByteArray())
            fileOutputStream.flush()
        }
        rotatedBitmap.recycle()
        // correctedBitmap is the decoded bitmap itself when neither side exceeded 4000.
        correctedBitmap.recycle()
    }

    /**
     * Helper method to calculate inSampleSize when an image is loading.
     * The sample size is the largest power of two that keeps both halved dimensions
     * at or above the requested size.
     */
    private fun calculateInSampleSize(
        options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int
    ): Int {

        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1

        // The result stays 1 when both sides already fit the request.
        if (height > reqHeight || width > reqWidth) {
            val halfHeight = height / 2
            val halfWidth = width / 2
            // Both halves must stay at or above the request. For example, 9000x6000 against 4000
            // gives halves of 4500x3000; the height fails at once, so the result is 1.
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }


    /**
     * Helper method to resize image based on the given max dimension.
     * You can set bitmap filtering and force both sides to the max dimension.
     *
     * Otherwise the longest side is scaled down to the max dimension keeping the aspect ratio.
     */
    fun createResizedBitmap(mutableBitmap: Bitmap, maxDimension: Int, filter: Boolean = true,
                            forceMaxDimension: Boolean = false
    ): Bitmap {

        // This ignores the aspect ratio, so the output is always a maxDimension square.
        if (forceMaxDimension) {
            return Bitmap.createScaledBitmap(mutableBitmap, maxDimension, maxDimension, filter)
        }

        // Multiplying before dividing means integer truncation drops only the fraction, so
        // 6000x4000 at 4000 gives 4000x2666. Images already within the limit return the same
        // instance, not a copy.
        return if (mutableBitmap.width > maxDimension || mutableBitmap.height > maxDimension) {
            // Width is the biggest
            if (mutableBitmap.width > mutableBitmap.height) {
                Bitmap.createScaledBitmap(
                    mutableBitmap,
                    maxDimension,
                    maxDimension * mutableBitmap.height / mutableBitmap.width,
                    filter
                )
            } else if (mutableBitmap.height > mutableBitmap.width) {
                Bitmap.createScaledBitmap(
                    mutableBitmap,
                    maxDimension * mutableBitmap.width / mutableBitmap.height,
                    maxDimension,
                    filter
                )
            } else Bitmap.createScaledBitmap(mutableBitmap, maxDimension, maxDimension, filter)

        } else mutableBitmap
    }


    /**
     * Helper method to load the base Bitmap for edit by passing the path.
     */
    fun loadBaseBitmap(path: String, assets: AssetManager? = null): Bitmap {
        LogUtility.log(this, "Loading bitmap -> $path")

        return if (assets != null) {
            var inputStream: InputStream? = null
            try {
                // Skip the 22-character asset path prefix
                val assetFileName = path.substring(22)
                // Failures such as a path shorter than the prefix or a missing asset are only
                // printed. inputStream then stays null and is still passed to decodeStream.
                inputStream = assets.open(assetFileName)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            inputStream.use { BitmapFactory.decodeStream(it) }

        } else BitmapFactory.decodeFile(path, BitmapFactory.Options())
    }


    /**
     * Helper method to save the final workspace image into a file.
     */
    fun saveFinalImage(finalBitmap: Bitmap, finalImageUri: Uri, savingPngFile: Boolean = false
    ): Uri {
        // toFile only accepts Uris with the file scheme.
        saveBitmapToFile(finalBitmap, finalImageUri.toFile(), savingPngFile)
        LogUtility.log(this, "Bitmap saved to -> $finalImageUri")

        return finalImageUri
    }


    /**
     * Helper method to save a bitmap into a file.
     */
    private fun saveBitmapToFile(bmp: Bitmap, file: File, png: Boolean = false) {
        val bytes = ByteArrayOutputStream()
        bmp.compress(
            if (png) Bitmap.CompressFormat.PNG
            else Bitmap.CompressFormat.JPEG, 100, bytes
        )
        // As above, the bitmap is encoded fully before the file is opened and truncated.
        FileOutputStream(file).use { fileOutputStream ->
            fileOutputStream.write(bytes.toByteArray())
            fileOutputStream.flush()
        }
    }


    /**
     * Prepares an imported image for the montage by saving it as PNG to a new temporary file.
     * Optionally it is cropped to its bounding box and resized to the max dimension
     * (unless skipResizeStep is true).
     *
     * @return Triple of the new image Uri, the ratio between the width before and after
     * resizing, and the saved bitmap
     */
    fun saveImageForMontage(context: Context, imageUri: Uri, maxDimension: Int,
                            cropToBounding: Boolean = false, targetBitmap: Bitmap? = null,
                            skipResizeStep: Boolean = false
    ): Triple<Uri, Float, Bitmap> {
        // Get a fresh new empty Uri
        val savingBitMapUri = StorageUtils.getTmpFileUri(context)

        // Use the given bitmap or decode a mutable copy from the Uri
        var shareToBitmap = targetBitmap ?: ImageDecoder.decodeBitmap(
            ImageDecoder.createSource(context.contentResolver, imageUri)
        ).copy(Bitmap.Config.ARGB_8888, true)

        // Crop to bounding box if necessary
        if (cropToBounding) {
            // A given targetBitmap is not copied, so cropping starts from the caller's instance.
            val boundingBoxCropRes = BitmapCropper.cropBitmapToBoundingBox(shareToBitmap)
            shareToBitmap = boundingBoxCropRes.bitmap
        }

        // This is measured after cropping, so the returned ratio reflects only the resize. For
        // example, 3000 px wide resized to 1500 gives 2, and with no resize it gives 1.
        val originalBitmapDimension = shareToBitmap.getDimes()
        val shareToBitmapRes = if (skipResizeStep) shareToBitmap
            else createResizedBitmap(shareToBitmap, maxDimension)
        val inSampleSize = originalBitmapDimension.width / shareToBitmapRes.width

        // Save (overwrite) the cropped bitmap to the new empty Uri
        saveBitmapToFile(
            shareToBitmapRes,
            savingBitMapUri.path!!.getFile(),
            true
        )

        return Triple(savingBitMapUri, inSampleSize, shareToBitmapRes)
    }

    /**
     * Variation of the method above, where the bitmap is taken from memory and not by loading
     * an image.
     */
    fun saveImageForMontage(context: Context, original: Bitmap, maxDimension: Int,
                            cropToBounding: Boolean = false,
                            avoidSemiTransparentPixels: Boolean = false
    ): Triple<Uri, Float, Bitmap> {
        // Get a fresh new empty Uri
        val savingBitMapUri = StorageUtils.getTmpFileUri(context)

        // Get a mutable copy of the original bitmap
        var shareToBitmap = original.copy(original.config!!, true)

        // Crop to bounding box if necessary
        if (cropToBounding) {
            val boundingBoxCropRes = BitmapCropper.cropBitmapToBoundingBox(shareToBitmap)
            shareToBitmap = boundingBoxCropRes.bitmap
        }

        val originalBitmapDimension = shareToBitmap.getDimes()
        // Unlike the Uri variant, this one always resizes.
        var  shareToBitmapRes = createResizedBitmap(shareToBitmap, maxDimension)

        // This runs after the filtered resize, which can blend edge pixels into new partial alpha
        // values.
        if (avoidSemiTransparentPixels) shareToBitmapRes =
            BitmapUtility.makeAllSemiTrasparentTransparent(shareToBitmapRes)

        val inSampleSize = originalBitmapDimension.width / shareToBitmapRes.width

        // Save (overwrite) the cropped bitmap to the new empty Uri
        saveBitmapToFile(
            shareToBitmapRes,
            savingBitMapUri.path!!.getFile(),
            true
        )

        return Triple(savingBitMapUri, inSampleSize, shareToBitmapRes)
    }

    /**
     * This method renders a bitmap overlay with all its processing.
     */
    fun editOverlayProperties(original: Bitmap, overlay: WorkOpModel,
                              forRendering: Boolean = true
    ): Bitmap {
        // If none of the steps below applies, the input instance itself is returned.
        var editedOverlayBitmap = original

        // FILTER
        if (overlay.adjustProps.isUsingFilter) {
            // The filter reads from original, while every later step chains on the previous
            // result. An intensity of 75 becomes 0.75.
            editedOverlayBitmap = CGENativeLibrary.filterImage_MultipleEffects(
                original, overlay.adjustProps.filter,
                overlay.adjustProps.filterIntensity / 100f
            )
        }

        // BEAUTY
        if (overlay.adjustProps.beautyValue != 0f) {
            editedOverlayBitmap = CGENativeLibrary.filterImage_MultipleEffects(
                editedOverlayBitmap, "@beautify bilateral 100 3.5 2 ", overlay.adjustProps.beautyValue / 100f
            )
        }

        // APPLY ALL THE OTHER ADJUST EFFECT AT ONCE
        val overlayFilterCmd = getCommandForOverlay(overlay)
        if (overlayFilterCmd.isNotBlank()) editedOverlayBitmap = CGENativeLibrary
            .filterImage_MultipleEffects(editedOverlayBitmap, overlayFilterCmd, 1f)

        // The text stroke and the selection border clean-up are skipped for the base bitmap.
        if (!overlay.isBaseBitmap) {
            // TEXT: STROKE
            if (overlay.textProps.textStrokeSize != 0f) editedOverlayBitmap =
                CanvasUtility.addBorderToBitmap(
                    editedOverlayBitmap,
                    overlay.textProps.textStrokeSize,
                    overlay.textProps.textStrokeColor
                )

            // SELECTION: SHARPNESS
            // CGE internal problem may produce an ugly effect to the bitmap borders
            // Here a sharpened copy of the bitmap is created and its borders are cleaned
            // using the unsharpened bitmap
            if (overlay.isBaseImageSelection && overlay.adjustProps.sharpnessValue != 0f) {
                // The command holds only the selection sharpen at value / 20, half the /10 used
                // for other overlays, since the other adjustments are already applied.
                val overlayFilterCmdWOSh = "@adjust sharpen ${overlay.adjustProps.sharpnessValue / 20}\b"
                val obs = CGENativeLibrary.filterImage_MultipleEffects(editedOverlayBitmap,
                    overlayFilterCmdWOSh, 1f)
                // The unsharpened bitmap is passed first and the sharpened copy second.
                editedOverlayBitmap = CanvasUtility.removeBorderFromSharpedImageSection(editedOverlayBitmap, obs)
            }
        }

        // Only with forRendering is the result stored on the overlay; otherwise the model is left
        // untouched.
        if (forRendering) overlay.bitmap = editedOverlayBitmap
        return editedOverlayBitmap
    }

    /**
     * Helper method to build the CGE command string for editing the target overlay object.
     * Every adjustment is appended as a separate command.
     */
    fun getCommandForOverlay(overlay: WorkOpModel, applySharpnessForSelection: Boolean = false
    ): String {
        // This stays empty when every value is 0, and editOverlayProperties skips that filter pass
        // through isNotBlank.
        var command = ""

        // SHARPNESS
        if (overlay.adjustProps.sharpnessValue != 0f) {
            // For a selection, sharpen is added only when applySharpnessForSelection is true. A
            // value of 5 on any other overlay gives "@adjust sharpen 0.5".
            if (!overlay.isBaseImageSelection
            ) command += "@adjust sharpen ${overlay.adjustProps.sharpnessValue / 10}\b"
            else if (applySharpnessForSelection) command += "@adjust sharpen" +
                    " ${overlay.adjustProps.sharpnessValue / 20}\b"
        }

        // BLUR
        if (overlay.adjustProps.blurValue != 0f) command +=
            "#unpack @blur lerp ${overlay.adjustProps.blurValue / 100}\b"

        // LIGHTS SHADOWS
        if (overlay.adjustProps.shadowFilterValue != 0f || overlay.adjustProps.lightsFilterValue != 0f)
            // Both values are passed unscaled, unlike the other adjustments.
            command +=
                "@adjust shadowhighlight ${overlay.adjustProps.shadowFilterValue} " +
                        "${overlay.adjustProps.lightsFilterValue}\b"

        // WARM TONE
        if (overlay.adjustProps.temperatureValue != 0f
            || overlay.adjustProps.tintValue != 0f
        ) command +=
            "@adjust whitebalance ${overlay.adjustProps.temperatureValue / 200} ${(1 + overlay.adjustProps.tintValue / 200)}\b"

        // BLUE TONE
        if (overlay.adjustProps.blueTintValue != 0f) command +=
            "@adjust colorbalance 0.00 0.00 ${overlay.adjustProps.blueTintValue / 300}\b"

        // VIGNETTE
        command += if (overlay.adjustProps.vignetteValue != 0f)
            "@vignette 0.0 ${1 - overlay.adjustProps.vignetteValue / 300}\b"
        else ""

        // Each command ends in "\b". For example, temperature 40, tint 0 and vignette 150 give
        // "@adjust whitebalance 0.2 1.0\b@vignette 0.0 0.5\b".
        return command
    }


    /**
     * This method creates a shadow for the target bitmap. It creates a new, larger bitmap in
     * which the original bitmap is drawn for being shadowed and blurred by the CGE library.
     */
    fun createBitmapShadow(bitmap: Bitmap): Bitmap {
        // The bitmap is drawn at offset 40, leaving 40 px per side so the blur can spread past the
        // shape without clipping. For example, 200x100 becomes 280x180.
        val shadowBitmapSize = 80
        val shadowBitmapDimes = Size(bitmap.width + shadowBitmapSize,
            bitmap.height + shadowBitmapSize)
        val shadowBitmap = BitmapUtility.createEmpty(shadowBitmapDimes)

        // DRAWING: Shadow dark bitmap
        val canvas = Canvas(shadowBitmap)

        val paint = Paint()
        paint.isFilterBitmap = true
        paint.colorFilter = CanvasUtility.colorFilterForShadow()
        canvas.drawBitmap(bitmap, (shadowBitmapSize / 2).toFloat(),
            (shadowBitmapSize / 2).toFloat(), paint)

        // Apply blur filter to the shadow bitmap
        val shadowBitmapRes = CGENativeLibrary.filterImage_MultipleEffects(shadowBitmap,
            "#unpack @blur lerp 0.3\b", 1f)

        return shadowBitmapRes
    }

    /**
     * This method saves a low quality (max 1050 px) PNG copy of the image at the given path.
     */
    fun saveLowQualityImage(path: String, file: File) {
        // This is always decoded straight from the file path, and the PNG output has its longest
        // side at most 1050.
        val bitmap = createResizedBitmap(loadBaseBitmap(path),
            1050)

        saveBitmapToFile(bitmap, file, true)
    }
}
