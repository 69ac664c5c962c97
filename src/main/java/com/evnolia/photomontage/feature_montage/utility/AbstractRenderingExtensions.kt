/*
 * Draws the overlays of an AbstractRenderingView onto a Canvas and builds the matrices that place
 * them. initMatrixForOverlay composes skew, flip, rotation, scale and translation into bgMatrix or
 * a caller's matrix, mapping bitmap space into the preview. The bitmap and shape renderers draw
 * through bgMatrix as it already stands, so the caller prepares it for the overlay beforehand.
 * Each renderer runs in two passes: with drawingSelected false it draws the content, and with true
 * it draws only the selection frame and handles, and only for a selected overlay. The view's
 * shared paints and scratch objects (tmpRect, tmpMatrix, tmpPoint, textDrawingRect) are changed in
 * place, with most paint properties saved and restored around each change.
 */
package com.evnolia.photomontage.feature_montage.utility

import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.Shader
import android.text.StaticLayout
import android.util.SizeF

import com.evnolia.photomontage.feature_montage.domain.models.TextOverlayAlign
import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.WorkView
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views.AbstractRenderingView

import kotlin.math.cos
import kotlin.math.sin

/**
 * Holds stateless extension functions; everything they read or write lives on the receiving
 * AbstractRenderingView.
 */
object AbstractRenderingExtensions {

    /**
     * Resets the target matrix and rebuilds it from scratch. Operations are mostly
     * post-concatenated, so they apply to source points in the order written; the single preScale
     * at the end applies first. A non-null overlay whose isOverlay is false takes the base-image
     * branch but still gets its own X/Y in the translation.
     */
    fun AbstractRenderingView.initMatrixForOverlay(
        overlay: WorkOpModel?,
        targetMatrix: Matrix? = null,
        forShadowMultiplier: Float = 1f,
        baseImageBorderScale: SizeF? = null
    ) {

        // Without a targetMatrix the view's shared bgMatrix is overwritten, which is what the
        // bitmap and shape renderers later draw with.
        val gM = targetMatrix ?: bgMatrix
        gM.reset()

        // Stays (0,0) except in the base-image-with-border case, where it holds the external
        // border size as an offset.
        val opModelBorderPos = PointF()

        if (overlay != null && overlay.isOverlay) {
            // Skew goes first, so it acts in the bitmap's own pixel space before flip, rotation
            // and scale.
            CanvasUtility.skewMatrix(overlay, gM)
            // Flip values act as scale factors about the bitmap centre: -1 on the first mirrors
            // horizontally and 1 leaves it unchanged.
            gM.postScale(
                overlay.adjustProps.flip.first,
                overlay.adjustProps.flip.second,
                overlay.bitmapSize.width / 2f,
                overlay.bitmapSize.height / 2f
            )
            gM.postRotate(overlay.adjustProps.zRotation, overlay.bitmapSize.width / 2f, overlay.bitmapSize.height / 2f)
            // No pivot is given, so the scale is about the origin; the translation further down
            // puts the overlay in place.
            gM.postScale(
                overlay.getScaleWithBaseScale(renderingMaxDim),
                overlay.getScaleWithBaseScale(renderingMaxDim)
            )
            // A shadow copy is enlarged about a pivot pushed along the shadow angle. For example,
            // with distance 10, scale 1, baseScale 1, a mapped rect right 200 and bottom 100 and
            // angle 0, the pivot is ((10+200)·1, (10+100)·0) = (210, 0).
            if (forShadowMultiplier != 1f) {
                // The rect is mapped through the matrix built so far, so right and bottom are in
                // scaled, rotated space before translation.
                val rectForShadow = overlay.getDrawingRect()
                gM.mapRect(rectForShadow)
                val x = overlay.shadowProps.getShadowDistanceForRendering() * overlay.adjustProps.scale * baseScale().width
                val y = overlay.shadowProps.getShadowDistanceForRendering() * overlay.adjustProps.scale * baseScale().height
                gM.postScale(
                    forShadowMultiplier, forShadowMultiplier, x.plus(
                        rectForShadow.right
                    ).times(cos(overlay.shadowProps.shadowProspectiveForRendering)), y.plus(
                        rectForShadow.bottom
                    ).times(sin(overlay.shadowProps.shadowProspectiveForRendering))
                )
            }
            // Pre-concatenated, so the extra stretch hits source points first, from the top-left,
            // along the bitmap's own axes. An extraWidthScale of 2 makes a 100-px bitmap 200 px
            // wide before it is skewed or rotated.
            gM.preScale(overlay.adjustProps.extraWidthScale, overlay.adjustProps.extraHeightScale, 0f, 0f)
        } else {
            // The base image's skew and flip are applied only when a base bitmap exists and the
            // original is not being shown; otherwise it is only scaled.
            if (hasBaseBitmap() &&
                !createMontageEditState.showingOriginal) {
                // Add base image skew and flip
                val baseOpModel = createMontageEditState.getBaseImage()
                CanvasUtility.skewMatrix(baseOpModel, gM)
                gM.postScale(
                    baseOpModel.adjustProps.flip.first,
                    baseOpModel.adjustProps.flip.second,
                    baseOpModel.bitmapForRendering(true).width / 2f,
                    baseOpModel.bitmapForRendering(true).height / 2f
                )
            }

            // baseScale is per axis, so width and height can scale differently.
            gM.postScale(baseScale().width, baseScale().height)
        }

        // When the base image itself is drawn with a border, it is shrunk by the border scale. The
        // external border size is stored as an offset, and the translation below multiplies that
        // offset by baseScale.
        if (baseImageBorderScale != null && overlay == null) {
            gM.postScale(
                baseImageBorderScale.width, baseImageBorderScale.height
            )
            opModelBorderPos.x = currentBaseOperation.getExternalBorderSize().width
            opModelBorderPos.y = currentBaseOperation.getExternalBorderSize().height
        }

        // An overlay tied to a bordered base image is scaled with it about the rendering centre.
        // With previewScale 1, a border width of 0.9 and a centre x of 500, a point at x 100 moves
        // to 500 + (100−500)·0.9 = 140.
        if (baseImageBorderScale != null && overlay != null) {
            gM.postTranslate(
                baseInitPosition().x + opModelBorderPos.x + overlay.getX() * baseScale().width,
                baseInitPosition().y + opModelBorderPos.y + overlay.getY() * baseScale().height,
            )
            gM.postScale(
                previewScale * baseImageBorderScale.width, previewScale  * baseImageBorderScale.height,
                baseInitPosition().x + renderingDims.width / 2, baseInitPosition().y + renderingDims.height / 2)
        } else {
            // This is the plain placement: base origin plus (position + border offset)·baseScale,
            // then previewScale about the rendering centre. With previewScale 0.5 and a centre x
            // of 500, a point at 300 lands at 400.
            gM.postTranslate(
                baseInitPosition().x + ((overlay?.getX() ?: 0f) + opModelBorderPos.x) * baseScale().width,
                baseInitPosition().y + ((overlay?.getY() ?: 0f) + opModelBorderPos.y) * baseScale().height,
            )
            gM.postScale(
                previewScale, previewScale,
                baseInitPosition().x + renderingDims.width / 2, baseInitPosition().y + renderingDims.height / 2)
        }

    }

    /**
     * Changes rect in place. With onlyRotation it only rotates about the centre of centerRect (or
     * of textDrawingRect) and stops. Otherwise it applies the optional rotation, then previewScale
     * about the rendering centre, then the overlay scale about the rect's own new centre.
     */
    fun AbstractRenderingView.initMatrixForTextRectRendering(
        rect: RectF,
        overlay: WorkOpModel,
        includeRotation: Boolean = false,
        onlyRotation: Boolean = false,
        targetMatrix: Matrix? = null,
        centerRect: RectF? = null) {

        // Falls back to tmpMatrix, the same scratch matrix that drawIcon passes to CanvasUtility.
        val matrixTR = targetMatrix ?: tmpMatrix

        matrixTR.reset()
        if (includeRotation || onlyRotation) {
            matrixTR.postRotate(
                overlay.adjustProps.zRotation,
                (centerRect ?: textDrawingRect).centerX(),
                (centerRect ?: textDrawingRect).centerY())
            if (onlyRotation) {
                // mapRect under rotation yields the axis-aligned box around the rotated rect: a
                // 100×100 rect at 45° becomes about 141×141.
                matrixTR.mapRect(rect)
                return
            }
        }

        matrixTR.postScale(
            previewScale,
            previewScale,
            baseInitPosition().x + renderingDims.width / 2f,
            baseInitPosition().y + renderingDims.height / 2f
        )
        matrixTR.mapRect(rect)

        // The reset lets the second scale pivot on the rect's centre after preview scaling. A
        // 100×40 rect centred at (200,100) with scale 2 becomes 200×80 with the same centre.
        matrixTR.reset()
        matrixTR.postScale(
            overlay.adjustProps.scale,
            overlay.adjustProps.scale, rect.centerX(), rect.centerY())
        matrixTR.mapRect(rect)

    }

    /**
     * The content pass draws an optional shadow bitmap and then the overlay bitmap through
     * bgMatrix. The selection pass draws the frame, two size handles and the scale and rotate
     * icons.
     */
    fun AbstractRenderingView.renderingOverlayWithBitmap(canvas: Canvas, overlay: WorkOpModel, drawingSelected: Boolean = false) {

        if (!drawingSelected) {
            // A shadow size of zero skips the shadow entirely.
            if (overlay.shadowProps.shadowSizeForRendering != 0f) {
                val shadowBitmap = overlay.readShadowBitmap()
                val oldAlpha = bitmapPaint.alpha
                bitmapPaint.colorFilter = null
                // Larger shadows are drawn more opaque: size 1 gives 255−127.5, which truncates to
                // 127, and size 3 gives 191.
                bitmapPaint.alpha = (255f - 255f / (overlay.shadowProps.shadowSizeForRendering + 1)).toInt()
                // A separate matrix keeps bgMatrix intact for drawing the overlay below. Like the
                // overlay, the shadow of a base-image selection or subject mask follows the base
                // image's border shrink.
                val tmpShadowMatrix = Matrix()
                // Stickers get a 1.5 shadow multiplier and other overlays 1.1, so a sticker's
                // shadow is enlarged 50% about the shifted pivot instead of 10%.
                initMatrixForOverlay(
                    overlay,
                    tmpShadowMatrix,
                    if (overlay.isSticker) 1.5f else 1.1f,
                    if (overlay.isBaseImageSelection || overlay.subjectMask) currentBaseOperation.imageBorderPercentage else null
                )
                canvas.drawBitmap(
                    shadowBitmap,
                    tmpShadowMatrix,
                    bitmapPaint
                )
                // Only alpha is restored here; the colour filter is replaced on the next line
                // anyway.
                bitmapPaint.alpha = oldAlpha
            }
            // The contrast/brightness filter stays set on bitmapPaint after this call returns.
            bitmapPaint.colorFilter = CanvasUtility.changeBitmapContrastBrightness(overlay)
            canvas.drawBitmap(
                overlay.bitmapForRendering(true),
                bgMatrix,
                bitmapPaint
            )
        }

        if (overlay.isSelected && drawingSelected) {
            // tmpRect is replaced by the overlay rect mapped through bgMatrix. That is its
            // axis-aligned bounds in view space, which drawExtraRect and drawIcon then read.
            tmpRect = overlay.getDrawingRect()
            bgMatrix.mapRect(tmpRect)
            val oldColor = rectPaint.color
            // The special colour applies only to the frame; the original colour is restored right
            // after it.
            rectPaint.color = if (overlay.userInteractOnlyWithThis) decorationInteractingOnlyColor else oldColor
            // The frame is hidden while the view is being touched.
            if (!touchingView) canvas.drawRoundRect(
                tmpRect,
                10f,
                10f,
                rectPaint
            )
            rectPaint.color = oldColor
            val oldStyle = rectPaint.style
            val oldStrokeWidth = rectPaint.strokeWidth
            // The first call draws the width handle; the second, with drawVert, draws the height
            // handle.
            drawExtraRect(canvas,oldStrokeWidth)
            drawExtraRect(canvas, oldStrokeWidth, true)
            rectPaint.style = oldStyle
            rectPaint.strokeWidth = oldStrokeWidth

            // The icon backgrounds are filled, not stroked.
            rectPaint.style = Paint.Style.FILL

            drawIcon(canvas, tmpRect)
            drawIcon(canvas, tmpRect, false)

            rectPaint.color = oldColor
            rectPaint.style = oldStyle
        }

    }

    /**
     * Draws one resize handle around tmpRect. The handle being dragged is drawn in the accent
     * colour with a 15 px stroke, and the other in white with the caller's stroke width. While
     * touching, only the active handle is drawn. rectPaint is left changed, so callers restore it.
     */
    private fun AbstractRenderingView.drawExtraRect(canvas: Canvas, oldStrokeWidth: Float, drawVert: Boolean = false) {

        // && binds tighter than ||, so this is true for WIDTH on the horizontal handle or HEIGHT
        // on the vertical one.
        val resizingStickerIcon = resizingStickerDims == WorkView.ResizingSticker.WIDTH && !drawVert ||
                resizingStickerDims == WorkView.ResizingSticker.HEIGHT && drawVert
        if (resizingStickerIcon) {
            rectPaint.style = Paint.Style.FILL_AND_STROKE
            rectPaint.strokeWidth = 15f
            rectPaint.color = accentColor
        } else {
            rectPaint.style = Paint.Style.FILL_AND_STROKE
            rectPaint.strokeWidth = oldStrokeWidth
            rectPaint.color = Color.WHITE
        }
        if ((touchingView && resizingStickerIcon) || !touchingView) canvas.drawRoundRect(
            CanvasUtility.initRectForOverlaySizeChange(tmpRect, drawVert),
            5f, 5f,
            rectPaint)

    }

    /**
     * Draws a rounded background and the scale or rotate icon bitmap into a slightly smaller rect.
     * The active icon uses the accent colour. While touching, only the active icon is drawn. This
     * overwrites rectPaint.color, and CanvasUtility gets tmpMatrix.
     */
    private fun AbstractRenderingView.drawIcon(canvas: Canvas, rect: RectF, scale: Boolean = true) {
        rectPaint.color = transparentWhite
        val resizingStickerIcon = scale && resizingStickerDims == WorkView.ResizingSticker.SCALE ||
                !scale && resizingStickerDims == WorkView.ResizingSticker.ROTATE
        if (resizingStickerIcon) {
            rectPaint.color = accentColor
        }
        val actionRect = CanvasUtility.initRectForOverlayActions(rect, tmpMatrix, if (scale) OverlayAction.SCALE else OverlayAction.ROTATE, true)
        if ((touchingView && resizingStickerIcon) || !touchingView) {
            canvas.drawRoundRect(actionRect, 10f, 10f, rectPaint)
            canvas.drawBitmap(
                if (scale) scaleIcon else rotateIcon,
                null,
                actionRect.scaleDown(),
                rectPaint,
            )
        }
    }

    /**
     * Text is drawn twice through the same StaticLayout: first as a stroke outline, then filled on
     * top. The layout is positioned by alignment inside textDrawingRect, which is recomputed on
     * each call and also serves as the rotation pivot and selection frame.
     */
    fun AbstractRenderingView.renderingOverlayWithText(canvas: Canvas, overlay: WorkOpModel, drawingSelected: Boolean = false) {

        // The stored size is scaled by the preview scale and the current-to-original height ratio.
        textPaint.textSize = overlay.textProps.textSize * previewScale * renderingCurrentSizeFromOriginal().height
        textPaint.typeface = overlay.textProps.getRenderingTypeFace(context)
        textPaint.letterSpacing = overlay.textProps.textLetterSpacing
        textPaint.style = Paint.Style.STROKE
        textPaint.strokeJoin = Paint.Join.ROUND
        textPaint.strokeMiter = 10f
        // A stroke thinner than 1 is hidden by making it fully transparent, both in colour and in
        // alpha.
        textPaint.color =
            if (overlay.textProps.textStrokeSize < 1f) "#00FFFFFF".getColor()
            else overlay.textProps.textStrokeColor
        textPaint.strokeWidth = overlay.textProps.textStrokeSize * previewScale
        textPaint.shader = null
        textPaint.clearShadowLayer()
        // Alpha is stored as a percentage: 100 maps to 255 and 50 to 127. The result is capped at
        // 255.
        textPaint.alpha =
            if (overlay.textProps.textStrokeSize < 1f) 0
            else (overlay.adjustProps.alpha * 255f / 100f).toInt().coerceAtMost(255)

        // The shadow layer stays on textPaint for both the stroke and fill draws. Both offsets use
        // baseScale().width: distance 10, baseScale 1 and angle 0 give dx 10, dy 0.
        if (overlay.shadowProps.shadowSizeForRendering != 0f) {
            textPaint.setShadowLayer(
                overlay.shadowProps.shadowSizeForRendering,
                overlay.shadowProps.getShadowDistanceForRendering(overlay) * baseScale().width * cos(
                    overlay.shadowProps.shadowProspectiveForRendering
                ),
                overlay.shadowProps.getShadowDistanceForRendering(overlay) * baseScale().width * sin(
                    overlay.shadowProps.shadowProspectiveForRendering
                ),
                overlay.shadowColorForRendering)
        }

        textDrawingRect = overlay.getDrawingRect(
            baseInitPosition(),
            baseRect(false).width().toInt(),
            renderingCurrentSizeFromOriginal().height,
            false,
            context,
            renderingCurrentSizeFromOriginal().height
        )
        // With no rotation, the rect gets previewScale about the rendering centre, then the
        // overlay scale about its own centre.
        initMatrixForTextRectRendering(textDrawingRect, overlay)

        // Lines wrap at the width of baseRect(true).
        val staticLayout = StaticLayout.Builder.obtain(
            overlay.textProps.text, 0, overlay.textProps.text.length, textPaint, baseRect(true).width().toInt()
        )
            .setAlignment(overlay.textProps.textAlignForRendering)
            .setLineSpacing(0f, overlay.textProps.lineSpacing)
            .build()

        // The gradient spans the layout width horizontally and one text size vertically, repeating
        // beyond that. If the shader option is also on, the next block replaces it.
        if (overlay.textProps.usingGradientsAsColor()) {
            textPaint.shader = LinearGradient(
                0f, 0f, staticLayout.width.toFloat(), textPaint.textSize,
                overlay.textProps.gradientColorsArray, null, Shader.TileMode.REPEAT)
        }
        if (overlay.textProps.usingShaderAsTextColor()) {
            textPaint.shader = overlay.textProps.shaderForRendering
        }

        // tmpPoint becomes the layout's top-left on the canvas, and adjustPos is the layout-space
        // pivot for the overlay scale. For RIGHT with renderingDims.width 1000 and previewScale
        // 0.5, a rect at left 300 with width 100 gives x = 300−500+100 = −100, so x 500 in the
        // layout lands on the rect's right edge, 400. Alignments not listed leave tmpPoint as it
        // was and adjustPos at zero.
        var adjustPos = PointF()
        when (overlay.textProps.textAlign) {
            TextOverlayAlign.NORMAL -> {
                adjustPos = PointF(0f, 0f)
                tmpPoint.x = textDrawingRect.left
                tmpPoint.y = textDrawingRect.top
            }
            TextOverlayAlign.RIGHT -> {
                adjustPos = PointF(renderingDims.width * previewScale, 0f)
                tmpPoint.x = textDrawingRect.left - renderingDims.width * previewScale + textDrawingRect.width()
                tmpPoint.y = textDrawingRect.top
            }
            TextOverlayAlign.CENTER -> {
                adjustPos = PointF(baseRect(true).width() / 2f, 0f)
                // The layout's horizontal midpoint is placed on the rect's centre.
                tmpPoint.x = textDrawingRect.left - baseRect(true).width() / 2f + textDrawingRect.width() / 2f
                tmpPoint.y = textDrawingRect.top
            }
            else -> {}
        }

        // Padding
        tmpPoint.y += overlay.textProps.backgroundPaddingV * previewScale * overlay.adjustProps.scale * renderingCurrentSizeFromOriginal().height

        // Background color
        if (!drawingSelected) {
            // The background is drawn in a canvas rotated about the rect centre, with corner
            // radius scaled like the text. Color.parseColor throws if the stored string is not a
            // valid colour.
            if (overlay.textProps.backgroundRectShowing) {
                canvas.save()
                val oldColor = rectPaint.color
                val oldStyle = rectPaint.style
                val oldAlpha = rectPaint.alpha
                rectPaint.style = Paint.Style.FILL
                rectPaint.color = Color.parseColor(overlay.textProps.textBackgroundColor)
                rectPaint.alpha = (255f * overlay.adjustProps.alpha / 100f).toInt().coerceAtMost(255)
                // Drawing a copy keeps textDrawingRect untouched for the text and selection steps
                // that follow.
                tmpRect.set(textDrawingRect)
                canvas.rotate(overlay.adjustProps.zRotation,
                    textDrawingRect.centerX(),
                    textDrawingRect.centerY()
                )
                canvas.drawRoundRect(
                    tmpRect,
                    overlay.textProps.textBackgroundCorners * overlay.adjustProps.scale * previewScale,
                    overlay.textProps.textBackgroundCorners * overlay.adjustProps.scale * previewScale,
                    rectPaint)
                rectPaint.color = oldColor
                rectPaint.style = oldStyle
                rectPaint.alpha = oldAlpha
                canvas.restore()
            }
        }

        // After translating to tmpPoint, the rect centre is expressed relative to the new origin
        // for rotation and flip. The overlay scale then pivots on adjustPos, so the aligned edge
        // or centre stays fixed.
        if (!drawingSelected) {
            canvas.save()
            canvas.translate(tmpPoint.x, tmpPoint.y)
            canvas.rotate(overlay.adjustProps.zRotation, textDrawingRect.centerX() - tmpPoint.x, textDrawingRect.centerY() - tmpPoint.y)
            canvas.scale(overlay.adjustProps.flip.first, overlay.adjustProps.flip.second, textDrawingRect.centerX() - tmpPoint.x, textDrawingRect.centerY() - tmpPoint.y)
            canvas.scale(overlay.adjustProps.scale, overlay.adjustProps.scale, adjustPos.x, adjustPos.y)
            staticLayout.draw(canvas)

            // The fill is drawn over the stroke, covering its inner half. The shader and shadow
            // layer set above are still on the paint.
            textPaint.style = Paint.Style.FILL
            textPaint.color = overlay.textProps.colorForRendering
            textPaint.alpha = (255f * overlay.adjustProps.alpha / 100f).toInt().coerceAtMost(255)

            staticLayout.draw(canvas)
            canvas.restore()
        }

        if (overlay.isSelected && drawingSelected) {
            // textDrawingRect is both the rect and the default pivot, so it becomes the bounds of
            // itself rotated about its own centre.
            initMatrixForTextRectRendering(textDrawingRect, overlay, onlyRotation = true)
            // The frame gets 20 px of padding scaled by the preview. Unlike bitmaps and shapes,
            // text shows no width/height handles.
            textDrawingRect.addPadding(previewScale * 20f)
            val oldColor = rectPaint.color
            rectPaint.color = if (overlay.userInteractOnlyWithThis) decorationInteractingOnlyColor else oldColor
            if (!touchingView) canvas.drawRoundRect(
                textDrawingRect,
                10f,
                10f,
                rectPaint
            )
            rectPaint.color = oldColor
            val oldStyle = rectPaint.style

            rectPaint.style = Paint.Style.FILL

            drawIcon(canvas, textDrawingRect)
            drawIcon(canvas, textDrawingRect, false)

            rectPaint.color = oldColor
            rectPaint.style = oldStyle
        }

    }

    /**
     * Draws the shape's path through bgMatrix with an optional blurred shadow copy, then the
     * selection decoration in the second pass. transform(bgMatrix) changes the Path returned by
     * renderingShapePath in place.
     */
    fun AbstractRenderingView.renderingOverlayShape(canvas: Canvas, overlay: WorkOpModel, drawingSelected: Boolean = false) {

        if (!drawingSelected) {
            val renderingPath = overlay.shapeProps.renderingShapePath
            renderingPath.transform(bgMatrix)

            val styleCopy = bitmapPaint.style
            val alphaCopy = bitmapPaint.alpha
            bitmapPaint.style = overlay.shapeProps.renderingShapeFillType
            bitmapPaint.strokeWidth = overlay.shapeProps.shapeBorderSize
            // The shadow is blurred with a radius of size + 6 and enlarged 2% about a pivot
            // shifted along the shadow angle. A path whose rect right is 300, with distance 20 and
            // angle 0, gets a pivot of (320, 0).
            if (overlay.shadowProps.shadowSizeForRendering != 0f) {
                bitmapPaint.color = overlay.shadowColorForRendering
                bitmapPaint.maskFilter = BlurMaskFilter(overlay.shadowProps.shadowSizeForRendering + 6, BlurMaskFilter.Blur.NORMAL)
                val tmpShadowMatrix = Matrix()
                val rect = renderingPath.bondingRect()
                LogUtility.log(this, "Rect for shadow -> $rect")
                tmpShadowMatrix.postScale(
                    1.02f, 1.02f,
                    (rect.right + overlay.shadowProps.getShadowDistanceForRendering()).times(cos(overlay.shadowProps.shadowProspectiveForRendering)),
                    (rect.bottom + overlay.shadowProps.getShadowDistanceForRendering()).times(sin(overlay.shadowProps.shadowProspectiveForRendering))
                )
                val tmpPathForShadow = Path()
                renderingPath.transform(tmpShadowMatrix, tmpPathForShadow)
                canvas.drawPath(
                    tmpPathForShadow,
                    bitmapPaint
                )
                // The mask filter is cleared so the shape itself is drawn sharp.
                bitmapPaint.maskFilter = null
            }
            // STROKE uses the stroke colour and FILL uses the text colour. Any other style is
            // drawn in two steps: a filled path first, then a stroke on top, so the border keeps
            // its own colour.
            if (overlay.shapeProps.renderingShapeFillType == Paint.Style.STROKE) {
                bitmapPaint.color = overlay.shapeProps.shapeStrokeColor
            } else if (overlay.shapeProps.renderingShapeFillType == Paint.Style.FILL) {
                bitmapPaint.color = overlay.textProps.colorForRendering
            } else {
                bitmapPaint.style = Paint.Style.FILL
                bitmapPaint.color = overlay.textProps.colorForRendering
                bitmapPaint.alpha = (255f * overlay.adjustProps.alpha / 100f).toInt().coerceAtMost(255)
                canvas.drawPath(
                    renderingPath,
                    bitmapPaint
                )
                bitmapPaint.style = Paint.Style.STROKE
                bitmapPaint.color = overlay.shapeProps.shapeStrokeColor
            }
            // Alpha is set after the colour, because setting a colour also replaces the paint's
            // alpha.
            bitmapPaint.alpha = (255f * overlay.adjustProps.alpha / 100f).toInt().coerceAtMost(255)
            canvas.drawPath(
                renderingPath,
                bitmapPaint
            )
            bitmapPaint.style = styleCopy
            bitmapPaint.alpha = alphaCopy
        }

        // Shows the same selection decoration as bitmap overlays: the mapped frame, two size
        // handles and the scale and rotate icons.
        if (overlay.isSelected && drawingSelected) {
            tmpRect = overlay.getDrawingRect()
            bgMatrix.mapRect(tmpRect)
            val oldColor = rectPaint.color
            rectPaint.color = if (overlay.userInteractOnlyWithThis) decorationInteractingOnlyColor else oldColor
            if (!touchingView) canvas.drawRoundRect(
                tmpRect,
                10f,
                10f,
                rectPaint
            )
            rectPaint.color = oldColor
            val oldStyle = rectPaint.style
            val oldStrokeWidth = rectPaint.strokeWidth
            drawExtraRect(canvas,oldStrokeWidth)
            drawExtraRect(canvas, oldStrokeWidth, true)
            rectPaint.style = oldStyle
            rectPaint.strokeWidth = oldStrokeWidth

            rectPaint.style = Paint.Style.FILL

            drawIcon(canvas, tmpRect)
            drawIcon(canvas, tmpRect, false)

            rectPaint.color = oldColor
            rectPaint.style = oldStyle
        }

    }

}
