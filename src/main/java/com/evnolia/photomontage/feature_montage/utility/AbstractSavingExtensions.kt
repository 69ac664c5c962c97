/*
 * Renders the montage into a new bitmap at the full resolution of the edited base image. The base
 * image is drawn first, optionally with a colored frame. Then, if requested, each drawable overlay
 * is drawn in list order as a bitmap with an optional shadow, as text using a stroke pass and then
 * a fill pass, or as a shape path. A single canvasPaint is shared across these draws, so its color
 * filter and alpha are set or restored around each one. The private matrix builder is called twice
 * per shadowed bitmap overlay: once for the overlay and once, enlarged, for its shadow.
 */
package com.evnolia.photomontage.feature_montage.utility

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.RectF
import android.graphics.Shader
import android.text.StaticLayout
import android.text.TextPaint
import android.util.SizeF

import com.evnolia.photomontage.feature_montage.domain.models.TextOverlayAlign
import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views.AbstractRenderingView
import com.evnolia.photomontage.feature_montage.utility.LogUtility.log
import kotlin.math.cos
import kotlin.math.sin

object AbstractSavingExtensions {
    /**
     * Composes the overlay-to-image matrix in a fixed order. Skew is applied first. Flip and
     * rotation follow, pivoting on the overlay bitmap's own center, so they must precede the
     * uniform scale. Then come the uniform scale, an optional shadow enlargement and the
     * translation. Last is an optional shrink toward the background's center. The preScale at the
     * end still acts first on the overlay's own coordinates.
     */
    private fun initMatrixForFinalOverlay(
        toCast: WorkOpModel, overlayBitmap: Bitmap, bgBitmap: Bitmap,
        forShadowMultiplier: Float = 1f, baseScale: SizeF,
        baseImageBorderScale: SizeF? = null,
    ): Matrix {
        val finalOverlayMatrix = Matrix()
        // The starting scale is the complement of baseScale: a baseScale width of 0.2 gives an x
        // scale of 0.8.
        finalOverlayMatrix.setScale(1 - baseScale.width, 1 - baseScale.height)
        CanvasUtility.skewMatrix(toCast, finalOverlayMatrix)
        finalOverlayMatrix.postScale(
            toCast.adjustProps.flip.first.toFloat(), toCast.adjustProps.flip.second.toFloat(),
            overlayBitmap.width / 2f, overlayBitmap.height / 2f
        ) //Flip overlay
        finalOverlayMatrix.postRotate(
            toCast.adjustProps.zRotation,
            overlayBitmap.width / 2f, overlayBitmap.height / 2f
        ) //then rotate it
        val scaleFinal = toCast.getScaleWithBaseScale(bgBitmap.getMaxDim(), overlayBitmap.getDimes())
        finalOverlayMatrix.postScale(scaleFinal, scaleFinal)
        // Only shadow calls pass a multiplier; the default of 1 leaves the matrix untouched here.
        if (forShadowMultiplier != 1f) {
            val r = toCast.getDrawingRect()
            // Maps the drawing rect through the matrix built so far, so r.right and r.bottom are
            // the overlay's bottom-right corner in final-image coordinates.
            finalOverlayMatrix.mapRect(r)
            val x = r.right + (toCast.shadowProps.getShadowDistanceForRendering()) * (toCast.adjustProps.scale)
            val y = r.bottom + (toCast.shadowProps.getShadowDistanceForRendering()) * (toCast.adjustProps.scale)

            // The pivot is projected by the shadow angle. At angle 0 the pivot is (x, 0), so the
            // enlarged shadow grows away from that point.
            finalOverlayMatrix.postScale(forShadowMultiplier, forShadowMultiplier, x * cos(toCast.shadowProps.shadowProspectiveForRendering).toFloat(), y * sin(toCast.shadowProps.shadowProspectiveForRendering).toFloat())
        }
        // preScale stretches width and height independently about the origin before every other
        // step in the chain.
        finalOverlayMatrix.preScale(
            toCast.adjustProps.extraWidthScale,
            toCast.adjustProps.extraHeightScale,
            0f, 0f,
        )
        // Translation comes after all scaling, so getX and getY are used unscaled, as image
        // positions.
        finalOverlayMatrix.postTranslate(toCast.getX(), toCast.getY())

        if (baseImageBorderScale != null) {
            finalOverlayMatrix.postScale(baseImageBorderScale.width, baseImageBorderScale.height)
            // Shifting by half the lost size keeps the shrink centered. For a background 1000 px
            // wide with a border width of 0.9, the scale is 0.9 and the shift is (1000 - 900) / 2
            // = 50 px.
            finalOverlayMatrix.postTranslate(
                (bgBitmap.width - bgBitmap.width * baseImageBorderScale.width)/2f,
                (bgBitmap.height - bgBitmap.height * baseImageBorderScale.height)/2f
            )
        }
        return finalOverlayMatrix
    }

    /**
     * Returns a new bitmap created from the edited base bitmap. Passing getOverlays = false yields
     * only the base image.
     */
    fun AbstractRenderingView.generateFinalImage(context: Context, getOverlays: Boolean = true): Bitmap {
        val canvasPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { isFilterBitmap = true }
        val referenceTextPaint = TextPaint()

        log("Requesting final bitmap (with overlays? $getOverlays)")
        log("BaseOperation -> ${currentBaseOperation.originalUri}")
        val bitmap = ImageUtility.editOverlayProperties(
            currentBaseOperation.retrieveOriginalBitmap(),
            currentBaseOperation, forRendering = false
        )

        // Reused by every text overlay to hold its background rectangle.
        val textDrawingRect = RectF()
        val finalImageBitmap = BitmapUtility.createEmpty(bitmap)
        val canvas = Canvas(finalImageBitmap)
        val bgImageOverlay = createMontageEditState.getBaseImage()
        // The base matrix has no scale, so the base image fills finalImageBitmap at native size.
        // Only skew and the flip about the bitmap center apply.
        Matrix().apply {
            CanvasUtility.skewMatrix(bgImageOverlay, this)
            postScale(bgImageOverlay.adjustProps.flip.first.toFloat(), bgImageOverlay.adjustProps.flip.second.toFloat(), bitmap.width / 2f, bitmap.height / 2f) //Flip
            postTranslate(0f, 0f)
            // A zero textStrokeSize on the base image means no frame, so the base is drawn once
            // with its contrast and brightness filter.
            if (bgImageOverlay.textProps.textStrokeSize == 0f) {
                canvasPaint.colorFilter = CanvasUtility.changeBitmapContrastBrightness(bgImageOverlay)
                canvas.drawBitmap(
                    bitmap, this,
                    canvasPaint
                ) //Draw the selected photo
            } else {
                // SRC_ATOP paints the whole base silhouette in the stroke color. The shrunken copy
                // drawn on top then leaves a frame of that color around it.
                canvasPaint.colorFilter = PorterDuffColorFilter(
                    bgImageOverlay.textProps.textStrokeColor,
                    PorterDuff.Mode.SRC_ATOP
                )
                canvas.drawBitmap(bitmap, this, canvasPaint) //Fill it with stroke color
                canvasPaint.colorFilter = CanvasUtility.changeBitmapContrastBrightness(bgImageOverlay)
                val borderPercentage = bgImageOverlay.imageBorderPercentage
                val borderMatrix = Matrix()
                borderMatrix.set(this)
                borderMatrix.postScale(borderPercentage.width, borderPercentage.height)
                // Centers the shrunken copy using bitmapSize. A size of 1000x800 with a percentage
                // of 0.9 shifts it by 50 and 40 px.
                borderMatrix.postTranslate(
                    (bgImageOverlay.bitmapSize.width - bgImageOverlay.bitmapSize.width * borderPercentage.width) / 2f,
                    (bgImageOverlay.bitmapSize.height - bgImageOverlay.bitmapSize.height * borderPercentage.height) / 2f
                )
                canvasPaint.colorFilter = CanvasUtility.changeBitmapContrastBrightness(bgImageOverlay)
                canvas.drawBitmap(bitmap, borderMatrix, canvasPaint) //Draw again the image updated, except for the borderPercentage
            }
        }

        // Clears the base image's filter so it does not tint the overlays.
        canvasPaint.colorFilter = null
        // Overlays are drawn in list order, so later ones cover earlier ones. The bitmap, text and
        // shape checks are independent, so one overlay can go through more than one branch.
        if (getOverlays) drawableOverlays.forEach { ol ->
            if (ol.hasBitmap()) {
                val overlayBitmap = ImageUtility.editOverlayProperties(
                    ol.retrieveOriginalBitmap(),
                    ol, forRendering = false
                ) //Retrieve bitmap

                // Only base-image selections and subject masks (and their shadows) follow the base
                // image's border shrink.
                val borderScale = if (!ol.isBaseImageSelection && !ol.subjectMask) null else bgImageOverlay.imageBorderPercentage
                // Overlays that follow the border get the same centered shrink as the framed base
                // image.
                val finalOverlayMatrix = initMatrixForFinalOverlay(ol, overlayBitmap, bitmap, baseScale = baseScale(), baseImageBorderScale = borderScale)

                // The shadow is drawn before the overlay so the overlay sits on top. Opacity rises
                // with shadow size: size 1 gives 255 - 127.5 = 127, and size 3 gives 191.
                if (ol.shadowProps.shadowSizeForRendering != 0f) {
                    val sBitmap = ol.readShadowBitmap()
                    val saveAlpha = canvasPaint.alpha
                    canvasPaint.colorFilter = null
                    canvasPaint.alpha = (255f - 255f/(ol.shadowProps.shadowSizeForRendering + 1 )).toInt()
                    // The shadow matrix is enlarged by 1.5 for stickers and 1.1 otherwise.
                    canvas.drawBitmap(
                        sBitmap,
                        initMatrixForFinalOverlay(ol, overlayBitmap, bitmap, if (ol.isSticker) 1.5f else 1.1f, baseScale = baseScale(), baseImageBorderScale = borderScale),
                        canvasPaint
                    )
                    // Restoring the alpha matters because the overlay draw below uses the same
                    // paint.
                    canvasPaint.alpha = saveAlpha
                }

                //RENDER THE OVERLAY TO THE BITMAP
                canvasPaint.colorFilter = CanvasUtility.changeBitmapContrastBrightness(ol)
                canvas.drawBitmap(overlayBitmap, finalOverlayMatrix, canvasPaint)
            }
            if (ol.isText) {
                // The paint is first set up for the stroke pass. The multiplier converts the
                // text's sizes to final-image pixels. A stroke size below 1 gives a transparent
                // stroke color.
                val textPaint = TextPaint().apply {
                    val multiplier = baseScale(true).width
                    textSize = ol.textProps.textSize * multiplier
                    typeface = ol.textProps.getRenderingTypeFace(context)
                    letterSpacing = ol.textProps.textLetterSpacing
                    style = Paint.Style.STROKE
                    strokeJoin = Paint.Join.ROUND
                    strokeMiter = 10f
                    color =
                        if (ol.textProps.textStrokeSize < 1f) "#00FFFFFF".getColor() else (ol.textProps.textStrokeColor)
                    strokeWidth = multiplier * ol.textProps.textStrokeSize
                    shader = null
                    clearShadowLayer()
                    // adjustProps.alpha is a percentage: 50 gives 127, and values above 100 are
                    // capped at 255.
                    if (ol.textProps.textStrokeSize >= 1f) alpha = ((ol.adjustProps.alpha * 255f / 100f).toInt().coerceAtMost(255))
                    if (ol.shadowProps.shadowSizeForRendering != 0f) {
                        setShadowLayer(
                            multiplier * ol.shadowProps.shadowSizeForRendering,
                            ol.shadowProps.getShadowDistanceForRendering(ol) * cos(ol.shadowProps.shadowProspectiveForRendering).toFloat(),
                            ol.shadowProps.getShadowDistanceForRendering(ol) * sin(ol.shadowProps.shadowProspectiveForRendering).toFloat(),
                            ol.shadowColorForRendering
                        )
                    }
                }

                val tRect = ol.getDrawingRect(PointF(0f, 0f), bitmap.width, baseScale(true).width, false, context)
                val textArr = ol.textProps.text

                // The layout spans the whole bitmap width, so its alignment is relative to that
                // width. The RIGHT and CENTER branches below compensate for this.
                val staticLayout = StaticLayout.Builder.obtain(textArr, 0, ol.textProps.text.length, textPaint, bitmap.width)
                    .setAlignment(ol.textProps.textAlignForRendering)
                    .setLineSpacing(0f, ol.textProps.lineSpacing).build() //U can't use the givenAlignment in here

                if (ol.textProps.usingGradientsAsColor())
                    // The gradient runs from the layout origin across the layout width and repeats
                    // beyond it.
                    textPaint.shader = LinearGradient(
                        0f, 0f,
                        staticLayout.width.toFloat(),
                        referenceTextPaint.textSize,
                        ol.textProps.gradientColorsArray,
                        null, Shader.TileMode.REPEAT
                    ) //Set shader

                var alignReference = PointF(0f, 0f) //Coordinates are 0f, 0f cause we already have the rotation center correct
                var scaleReference = PointF(0f, 0f)
                var startPoint = PointF(0f, 0f)
                // Other alignments leave all three points at the origin.
                when (ol.textProps.textAlign) {
                    TextOverlayAlign.NORMAL -> {
                        startPoint = PointF(tRect.left, tRect.top)
                        startPoint.x += ol.textProps.backgroundPaddingH * baseScale(true).width
                        alignReference = PointF(tRect.centerX(), tRect.centerY())
                        scaleReference = PointF(tRect.centerX(), tRect.centerY())
                    }
                    TextOverlayAlign.RIGHT -> {
                        // Moves the layout left so its right edge meets tRect.right. With a bitmap
                        // of 1000, a left of 100 and a width of 300, x is -600 and the layout's
                        // right edge lands at 400.
                        startPoint = PointF(tRect.left - bitmap.width + tRect.width(), tRect.top)
                        startPoint.x += -ol.textProps.backgroundPaddingH * baseScale(true).width
                        alignReference = PointF(tRect.centerX(), tRect.centerY())
                        scaleReference = PointF(tRect.centerX(), tRect.centerY())
                    }
                    TextOverlayAlign.CENTER -> {
                        // Moves the layout so its center meets tRect's center. With a bitmap of
                        // 1000, a left of 100 and a width of 300, x is -250 and the center lands
                        // at 250.
                        startPoint = PointF(tRect.left - bitmap.width / 2f + tRect.width() / 2f, tRect.top) //Center background
                        alignReference = PointF(tRect.centerX(), tRect.centerY())
                        scaleReference = PointF(tRect.centerX(), tRect.centerY())
                    }
                    else -> {}
                }
                // Vertical padding applies to every alignment.
                startPoint.y += ol.textProps.backgroundPaddingV * baseScale(true).width

                // Unlike bitmap and shape overlays, text positions are multiplied by the text
                // multiplier.
                var finalOverlayX = startPoint.x + ol.getX() * baseScale(true).width
                var finalOverlayY = startPoint.y + ol.getY() * baseScale(true).width
                log("Text Multiplier ${baseScale(true).width} ; OverlayScale ${ol.adjustProps.scale}")

                // The background is drawn before the text, inside its own save and restore, so its
                // rotation and scale do not carry into the text transform.
                if (ol.textProps.backgroundRectShowing) { //Draw background Rect
                    canvas.save()
                    val rectPaint = TextPaint().apply {
                        style = Paint.Style.FILL
                        strokeWidth = 7f / baseScale(true).width
                        isAntiAlias = true
                        isFilterBitmap = true
                        color = Color.parseColor(ol.textProps.textBackgroundColor)
                        alpha = ((ol.adjustProps.alpha * 255f / 100f).toInt().coerceAtMost(255))
                    }
                    textDrawingRect.set(tRect)
                    // Uses the same offset as finalOverlayX and finalOverlayY, before the padding
                    // correction below is applied.
                    textDrawingRect.offset(startPoint.x + ol.getX() * baseScale(true).width, startPoint.y + ol.getY() * baseScale(true).width)
                    canvas.rotate(ol.adjustProps.zRotation, textDrawingRect.centerX(), textDrawingRect.centerY())
                    canvas.scale(
                        ol.adjustProps.scale,
                        ol.adjustProps.scale,
                        textDrawingRect.centerX(),
                        textDrawingRect.centerY()
                    ) //Apply scale to rect rotation center
                    canvas.drawRoundRect(textDrawingRect, ol.textProps.textBackgroundCorners * baseScale(true).width, ol.textProps.textBackgroundCorners * baseScale(true).width, rectPaint)
                    log("Text bg corners -> ${ol.textProps.textBackgroundCorners / baseScale(true).width}")
                    canvas.restore()
                }

                if (ol.textProps.textAlign == TextOverlayAlign.NORMAL) {
                    // startPoint already holds the unscaled padding. The text origin moves back by
                    // the padding times the overlay scale, and the rotation pivot moves the other
                    // way to match.
                    finalOverlayX -= ol.textProps.backgroundPaddingH * baseScale(true).width * ol.adjustProps.scale
                    alignReference.x += ol.textProps.backgroundPaddingH * baseScale(true).width * ol.adjustProps.scale
                } else if (ol.textProps.textAlign == TextOverlayAlign.RIGHT) {
                    finalOverlayX += ol.textProps.backgroundPaddingH * baseScale(true).width * ol.adjustProps.scale
                    alignReference.x -= ol.textProps.backgroundPaddingH * baseScale(true).width * ol.adjustProps.scale
                }

                // The transforms apply in order: translate, then rotate and flip about
                // alignReference, then scale about scaleReference. All pivots are in the
                // translated coordinates.
                canvas.save()
                canvas.translate(finalOverlayX, finalOverlayY)
                canvas.rotate(ol.adjustProps.zRotation, alignReference.x, alignReference.y)
                canvas.scale(ol.adjustProps.flip.first.toFloat(), ol.adjustProps.flip.second.toFloat(), alignReference.x, alignReference.y)
                canvas.scale(ol.adjustProps.scale, ol.adjustProps.scale, scaleReference.x, scaleReference.y)

                // This first draw is the stroke pass. StaticLayout keeps a reference to textPaint,
                // so changing the paint and drawing again renders the fill on top of the stroke.
                staticLayout.draw(canvas)

                textPaint.apply {
                    style = Paint.Style.FILL
                    color = ol.textProps.colorForRendering
                    // Alpha is set after color because setting a color also replaces the alpha.
                    alpha = (255f * ol.adjustProps.alpha / 100f).toInt().coerceAtMost(255)
                }

                staticLayout.draw(canvas)

                canvas.restore()
            }
            // The shape matrix follows the same order as the overlay matrix. Its pivots come from
            // bitmapSize, and it has no complement scale, shadow enlargement or border shrink.
            if (ol.isShape) {
                val multiplier = baseScale(true).width
                val overlayScale = ol.getScaleWithBaseScale(bitmap.getMaxDim())

                val matrix = Matrix().apply {
                    log(baseScale().toString())
                    CanvasUtility.skewMatrix(ol, this)
                    postScale(ol.adjustProps.flip.first.toFloat(), ol.adjustProps.flip.second.toFloat(), ol.bitmapSize.width/2f, ol.bitmapSize.height/2f) //Flip
                    postRotate(ol.adjustProps.zRotation, ol.bitmapSize.width/2f, ol.bitmapSize.height/2f)
                    postScale(overlayScale, overlayScale) //Apply overlay base scale
                    preScale(ol.adjustProps.extraWidthScale,ol.adjustProps.extraHeightScale, 0f, 0f) //Apply overlay transformation scalation
                    postTranslate(ol.getX(), ol.getY()) //Apply translation
                }

                val oPath = ol.shapeProps.renderingShapePath
                // Transform the path in the matrix.
                oPath.transform(matrix)

                val shapePaint = Paint().apply {
                    style = ol.shapeProps.renderingShapeFillType
                    strokeWidth = multiplier * ol.shapeProps.shapeBorderSize
                    if (ol.shadowProps.shadowSizeForRendering != 0f) {
                        color = ol.shadowColorForRendering
                        // The shadow is blurred by its size plus 6, times the multiplier. It is
                        // drawn from a copy, sPath, so oPath keeps its shape. The maskFilter is
                        // cleared afterwards so the shape itself stays sharp.
                        maskFilter = BlurMaskFilter((ol.shadowProps.shadowSizeForRendering + 6) * multiplier, BlurMaskFilter.Blur.NORMAL)
                        val rectScale = 1.02f

                        val smatrix = Matrix()
                        val shapeBounds = oPath.bondingRect()
                        this@generateFinalImage.log("Rect for shadow -> $shapeBounds")
                        // The pivot is built the same way as the bitmap shadow pivot, from the
                        // bottom-right corner pushed by the shadow distance.
                        val x = shapeBounds.right + (ol.shadowProps.getShadowDistanceForRendering()) * (overlayScale)
                        val y = shapeBounds.bottom + (ol.shadowProps.getShadowDistanceForRendering()) * (overlayScale)
                        smatrix.postScale(
                            rectScale, rectScale,
                            x * cos(ol.shadowProps.shadowProspectiveForRendering).toFloat(),
                            y * sin(ol.shadowProps.shadowProspectiveForRendering).toFloat()
                        )

                        val sPath = Path()

                        oPath.transform(smatrix, sPath)
                        canvas.drawPath(sPath, this)
                        maskFilter = null

                    }
                    // Stroke style uses the stroke color and fill style uses the text color. The
                    // remaining style draws its fill here and then switches to a stroke for the
                    // final draw.
                    if (ol.shapeProps.renderingShapeFillType == Paint.Style.STROKE) color = ol.shapeProps.shapeStrokeColor
                    else if (ol.shapeProps.renderingShapeFillType == Paint.Style.FILL) color =  ol.textProps.colorForRendering
                    else {
                        style = Paint.Style.FILL
                        color = ol.textProps.colorForRendering
                        alpha = (255 * ol.adjustProps.alpha / 100F).toInt().coerceAtMost(255)
                        canvas.drawPath(oPath, this)
                        style = Paint.Style.STROKE
                        color = ol.shapeProps.shapeStrokeColor
                    }
                    // Set after the color so the overlay's opacity is not reset by the color
                    // assignment.
                    alpha = (255 * ol.adjustProps.alpha / 100F).toInt().coerceAtMost(255)
                }
                canvas.drawPath(oPath, shapePaint)
            }
        }
        // Leaves the shared paint without a filter after the last overlay.
        canvasPaint.colorFilter = null

        // Requests a redraw of the view after rendering.
        invalidate()
        return finalImageBitmap
    }
}
