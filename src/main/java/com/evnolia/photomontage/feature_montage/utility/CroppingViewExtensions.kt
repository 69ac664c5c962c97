/*
 * Crops a bitmap according to a cropping view's crop state. The function first draws the original
 * bitmap onto a padded temporary canvas, applying the preview scale, base offset, rotation and
 * flips. It then maps the crop rectangle into that canvas's scale and cuts that region out.
 * Finally it resizes the cut region to the crop size measured against the view's baseScale(true)
 * result. The caller's cropViewRect is changed in place.
 */
package com.evnolia.photomontage.feature_montage.utility

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.util.Size
import android.util.SizeF

import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.crop.CroppingView
import com.evnolia.photomontage.feature_montage.utility.LogUtility.log

//Crops the bitmap as described by the cropping view's current crop operation
fun CroppingView.cropBitmapFromCropOperation(
    originalBitmap: Bitmap,
    angle: Float,
    cropViewRect: RectF,
    previewScale: Float,
    position: PointF,
    baseScale: SizeF,
    flipped: Boolean,
    flippedV: Boolean,
    baseInitPosition: PointF
): Bitmap {

    // This must run before mapRect below rewrites cropViewRect. Otherwise the output size would be
    // scaled twice.
    val clipRectScaledByImageBaseScale = SizeF(
        cropViewRect.width() * this.baseScale(true).width / previewScale,
        cropViewRect.height() * this.baseScale(true).height / previewScale
    )

    log(
        "Cropping -> $angle° ; $previewScale ; ${position} ; ${baseScale}" +
                "  ; $baseInitPosition"
    )

    // The canvas grows by twice the scaled offset between the initial and current position, and is
    // truncated to Int. For example, width 1000, baseInitPosition.x 50, position.x 20 and
    // baseScale.width 2 give 1000 + 30*2*2 = 1120.
    var bitmapSizeWithPadding = (originalBitmap.width + (baseInitPosition.x - position.x) * 2 *
            baseScale.width).toInt()
    var bitmapHeightWithPadding = (originalBitmap.height + (baseInitPosition.y - position.y) * 2 *
            baseScale.height).toInt()

    val tempBitmap = BitmapUtility.createEmpty(
        Size(bitmapSizeWithPadding, bitmapHeightWithPadding)
    )

    val tempCanvas = Canvas(tempBitmap)

    val center = PointF(tempBitmap.width / 2f, tempBitmap.height / 2f)
    // This is half of the growth the preview scale adds. For example, width 1000 at previewScale
    // 1.2 gives (1200-1000)/2 = 100, so the scaled image stays centred on its unscaled spot.
    val bitLocation = PointF(
        (0 + originalBitmap.width * previewScale - originalBitmap.width) / 2,
        (0 + originalBitmap.height * previewScale - originalBitmap.height) / 2
    )

    // This is where the preview-scaled image lands on the canvas. Only its centre is used, as the
    // rotation pivot.
    var bitmapRect = RectF(
        (baseInitPosition.x * baseScale.width) - bitLocation.x, (baseInitPosition.y * baseScale.height) - bitLocation.y,
        (0 + originalBitmap.width * previewScale) + ((baseInitPosition.x * baseScale.width) - bitLocation.x),
        (0 + originalBitmap.height * previewScale) + ((baseInitPosition.y * baseScale.height) - bitLocation.y)
    )

    // Canvas transforms apply only to later draws, so they must come before drawBitmap. Rotation
    // pivots on the image centre, while flips mirror about the canvas centre.
    tempCanvas.rotate(angle, bitmapRect.centerX(), bitmapRect.centerY())
    tempCanvas.scale(
        if (flipped) -1f else 1f,
        if (flippedV) -1f else 1f,
        center.x, center.y
    )

    val paint = Paint()
    paint.isFilterBitmap = true
    paint.isAntiAlias = true

    //Drawing image onto canvas.
    val matrix = Matrix()
    matrix.postTranslate(
        baseInitPosition.x * baseScale.width,
        baseInitPosition.y * baseScale.height
    )
    // The pivot uses integer division of the bitmap size. This scale is applied after the
    // translation.
    matrix.postScale(
        previewScale,
        previewScale,
        (originalBitmap.width / 2) + (baseInitPosition.x * baseScale.width),
        (originalBitmap.height / 2) + (baseInitPosition.y *
                baseScale.height)
    )
    tempCanvas.drawBitmap(originalBitmap, matrix, paint)

    //Mapping the crop rect onto the base scale of the base image.
    val baseScaleMatrix = Matrix()
    baseScaleMatrix.setScale(baseScale.width, baseScale.height)
    // mapRect overwrites cropViewRect. For example, (10,20,110,220) with baseScale (2,2) becomes
    // (20,40,220,440).
    baseScaleMatrix.mapRect(cropViewRect)

    log("Cropping rect -> $cropViewRect")
    // The truncated region must lie inside tempBitmap, or Bitmap.createBitmap throws
    // IllegalArgumentException.
    var croppedBitmap = Bitmap.createBitmap(
        tempBitmap,
        cropViewRect.left.toInt(),
        cropViewRect.top.toInt(),
        cropViewRect.width().toInt(),
        cropViewRect.height().toInt()
    )

    //Scaling the cropped bitmap to the crop size in the base image scale
    croppedBitmap = Bitmap.createScaledBitmap(
        croppedBitmap,
        clipRectScaledByImageBaseScale.width.toInt(),
        clipRectScaledByImageBaseScale.height.toInt(),
        true
    )

    return croppedBitmap
}
