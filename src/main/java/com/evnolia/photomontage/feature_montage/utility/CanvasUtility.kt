/*
 * Collects stateless drawing helpers for the montage editor: paint and colour-filter builders, a
 * perspective skew, touch and handle rectangles around overlays, text-overlay measurement, and
 * bitmap effects that build shadows, borders and masks. Nearly every function stands alone; the
 * private helpers stroke, multiplyAlpha and antialias are chained by addBorderToBitmap to grow,
 * harden and trim alpha masks. Most bitmap functions allocate new bitmaps on each call, and the
 * caller owns what is returned. Matrices passed in are overwritten when used, so their earlier
 * contents never survive.
 */
package com.evnolia.photomontage.feature_montage.utility

import android.animation.ObjectAnimator
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.SizeF
import android.view.animation.AccelerateDecelerateInterpolator

import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel

/**
 * Holds no fields, so each function depends only on its arguments and on the objects it is handed
 * to mutate.
 */
object CanvasUtility {

    /**
     * The SRC_IN white filter keeps each source pixel's alpha but replaces its colour with white,
     * so any bitmap drawn with this paint becomes a white silhouette of its visible area.
     */
    fun initPaintForFinalErase(): Paint {
        val finalErasePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        val currentFilter = PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
        finalErasePaint.colorFilter = currentFilter
        finalErasePaint.isFilterBitmap = true
        return finalErasePaint
    }

    /**
     * Values are reported through onUpdate only; no animator handle is returned, so callers cannot
     * stop a running animation.
     */
    fun animateCoords(
        minValue: Float = 0F,
        maxValue: Float,
        duration: Long = 200,
        onUpdate: (value: Float) -> Unit
    ) {
        // ofFloat without a target just interpolates from minValue to maxValue, passing each
        // frame's value to onUpdate, eased in and out over duration milliseconds.
        ObjectAnimator.ofFloat(minValue, maxValue).apply {
            addUpdateListener { progress ->
                onUpdate(progress.animatedValue as Float)
            }
            interpolator = AccelerateDecelerateInterpolator()
            setDuration(duration)
        }.start()
    }

    /**
     * Each side gets an inset of 10% of the matching dimension only once the offset passes 65% of
     * it in that direction, otherwise 0. Example: width 1000 and offset.x -700 (< -650) give left
     * = 100, while offset.x 500 leaves both sides 0. Left and right, and top and bottom, can never
     * both be set because they need opposite signs.
     */
    fun getRectInsetsForAnimation(canvasOffset: PointF, baseScaledDimes: SizeF) =
        RectF().apply {
            if (canvasOffset.x < -baseScaledDimes.width * 0.65f) this.left =
                baseScaledDimes.width * 0.1f

            if (canvasOffset.x > baseScaledDimes.width * 0.65f) this.right =
                baseScaledDimes.width * 0.1f

            if (canvasOffset.y < -baseScaledDimes.height * 0.65f) this.top =
                baseScaledDimes.height * 0.1f

            if (canvasOffset.y > baseScaledDimes.height * 0.65f) this.bottom =
                baseScaledDimes.height * 0.1f
        }

    /**
     * Maps the bitmap's four corners to a trapezoid and stores the mapping in matrix via
     * setPolyToPoly. Each rotation unit moves corners by 30 px. Example: xRotation 1 gives xP 30
     * and dst (0,0) (w+30,-30) (w+30,h+30) (0,h), so the right edge grows by 60 px. xRotation -1
     * instead widens the left edge.
     */
    fun skewMatrix(operator: WorkOpModel, matrix: Matrix) {
        // Without a bitmap the matrix is left as the caller set it.
        if (operator.bitmap == null) return
        var trapezoidX = operator.adjustProps.xRotation * 30f
        var trapezoidY = operator.adjustProps.yRotation * 30f
        val w = operator.bitmapSize.width.toFloat()
        val h = operator.bitmapSize.height.toFloat()
        val src = floatArrayOf(
            0.0f, 0.0f,     // top left
            w, 0.0f,        // top right
            w, h,           // bottom right
            0.0f, h         // bottom left
        )
        // Splitting each offset into its negative and positive part means a corner moves only for
        // one sign of the rotation.
        val xN = if (trapezoidX < 0) trapezoidX else 0f
        val xP = if (trapezoidX > 0) trapezoidX else 0f
        val yN = if (trapezoidY < 0) trapezoidY else 0f
        val yP = if (trapezoidY > 0) trapezoidY else 0f
        val dst = floatArrayOf(
            xN + yP * -1, xN + yP * -1,
            w + xP + yP, xP * -1 + yP * -1,
            w + xP + yN * -1, xP + h + yN * -1,
            xN + yN, h + xN * -1 + yN * -1
        )
        matrix.setPolyToPoly(src, 0, dst, 0, 4)
    }

    /**
     * Builds one colour filter from the overlay's adjust values. Each of contrast and saturation
     * maps v to (v + 100) / 100, so 0 is neutral, 50 gives 1.5 and -100 gives 0. Brightness is
     * added to each RGB channel after scaling, on the matrix's 0–255 scale. Alpha is divided by
     * 100 and multiplies the pixel alpha.
     */
    fun changeBitmapContrastBrightness(overlay: WorkOpModel): ColorMatrixColorFilter {
        val contrast =
            overlay.adjustProps.contrast
        val brightness =
            overlay.adjustProps.brightness
        val saturation =
            overlay.adjustProps.saturation
        val alpha =
            overlay.adjustProps.alpha
        // Example: contrast 50 gives factor 1.5, so a red of 100 becomes 150 before brightness is
        // added.
        val contrastFactor: Float = (contrast + 100f) / 100f
        val cm = ColorMatrix(
            floatArrayOf(
                contrastFactor,
                0f,
                0f,
                0f,
                brightness,
                0f,
                contrastFactor,
                0f,
                0f,
                brightness,
                0f,
                0f,
                contrastFactor,
                0f,
                brightness,
                0f,
                0f,
                0f,
                alpha / 100f,
                0f
            )
        )
        val saturationValue = (saturation + 100f) / 100f
        // postConcat applies the saturation matrix after the contrast/brightness matrix, so
        // saturation acts on already adjusted colours.
        cm.postConcat(ColorMatrix().apply {
            setSaturation(saturationValue)
        })
        return ColorMatrixColorFilter(cm)
    }

    /**
     * Builds a thin bar centred on the bottom edge (horizontal) or the right edge, 30% as long as
     * that edge. It is 10 px thick when rendering and 20 px otherwise. Given a matrix, the bar is
     * scaled 3x about its own centre. Example: overlay (0,0,200,100), horizontal, rendering: bar x
     * 70..130, y 95..105; with the matrix, x 10..190, y 85..115.
     */
    fun initRectForOverlaySizeChange(
        overlayRect: RectF,
        horizontal: Boolean,
        tmpMatrix: Matrix? = null,
        isForRendering: Boolean = true
    ): RectF {
        val widthSizeBorder = 10f
        val heightSizeBorder = 10f
        val widthSizeBorderAdjusted = if (isForRendering) widthSizeBorder
        else widthSizeBorder * 2
        val heightSizeBorderAdjusted = if (isForRendering) heightSizeBorder
        else heightSizeBorder * 2
        // These are Doubles, so the bar's length edges are converted back with toFloat below.
        val maxSizeBorderWfactored = overlayRect.width() * 0.30
        val maxSizeBorderHfactored = overlayRect.height() * 0.30

        val scaleAreaRect = if (horizontal)
            RectF().apply {
                this.set(
                    (overlayRect.centerX() - maxSizeBorderWfactored / 2f).toFloat(),
                    overlayRect.bottom - heightSizeBorderAdjusted / 2,
                    (overlayRect.centerX() + maxSizeBorderWfactored / 2f).toFloat(),
                    overlayRect.bottom + heightSizeBorderAdjusted / 2
                )
            } else
            RectF().apply {
                this.set(
                    overlayRect.right - widthSizeBorderAdjusted / 2,
                    (overlayRect.centerY() - maxSizeBorderHfactored / 2f).toFloat(),
                    overlayRect.right + widthSizeBorderAdjusted / 2,
                    (overlayRect.centerY() + maxSizeBorderHfactored / 2f).toFloat()
                )
            }

        // Resetting first keeps transforms left in the shared matrix from leaking into the
        // scaling.
        if (tmpMatrix != null) {
            tmpMatrix.reset()
            tmpMatrix.postScale(
                3f, 3f, scaleAreaRect.centerX(), scaleAreaRect.centerY()
            )
            tmpMatrix.mapRect(scaleAreaRect)
        }
        return scaleAreaRect
    }

    /**
     * Centres a 20 px square on the bottom-right corner for SCALE, the top-right for EDIT and the
     * top-left for ROTATE. The square is then scaled about its centre to 50 px when rendering or
     * 60 px otherwise. Any other action yields an empty rect at the origin, which scaling leaves
     * empty. tmpMatrix is always reset and overwritten.
     */
    fun initRectForOverlayActions(
        overlayRect: RectF,
        tmpMatrix: Matrix,
        action: OverlayAction,
        forRendering: Boolean = false
    ): RectF {
        val sizeBorder = 20f

        val scaleAreaRect = when (action) {
            OverlayAction.SCALE -> RectF().apply {
                this.set(
                    overlayRect.right - sizeBorder / 2,
                    overlayRect.bottom - sizeBorder / 2,
                    overlayRect.right + sizeBorder / 2,
                    overlayRect.bottom + sizeBorder / 2
                )
            }
            OverlayAction.EDIT -> RectF().apply {
                this.set(
                    overlayRect.right - sizeBorder / 2,
                    overlayRect.top - sizeBorder / 2,
                    overlayRect.right + sizeBorder / 2,
                    overlayRect.top + sizeBorder / 2
                )
            }
            OverlayAction.ROTATE -> RectF().apply {
                this.set(
                    overlayRect.left - sizeBorder / 2,
                    overlayRect.top - sizeBorder / 2,
                    overlayRect.left + sizeBorder / 2,
                    overlayRect.top + sizeBorder / 2
                )
            }
            else -> RectF()
        }

        // The drawn handle (2.5x) is smaller than the touch area (3x), so a touch slightly outside
        // the visible handle still hits it.
        val scale = if (forRendering){
            2.5f
        } else {
            3f
        }

        tmpMatrix.reset()
        tmpMatrix.postScale(
            scale, scale, scaleAreaRect.centerX(), scaleAreaRect.centerY()
        )
        tmpMatrix.mapRect(scaleAreaRect)
        return scaleAreaRect
    }

    /**
     * Lays the text out wrapped at maxWidth with the overlay's alignment and line-spacing
     * multiplier. It then finds the widest line and places a box of that width inside the maxWidth
     * column as the alignment dictates. The box is moved to its position and padded. Any alignment
     * other than the three handled leaves the box empty at the origin before offsetting.
     */
    fun measureTextOverlay(
        overlay: WorkOpModel,
        textPaint: TextPaint,
        baseInitPosition: PointF,
        maxWidth: Int,
        withPosition: Boolean = true,
        coordinatesMultiplier: Float = 1f,
        textMultiplier: Float = 1f
    ): RectF {
        val result = RectF()
        val textBounds = Rect()
        val textLayout = StaticLayout
            .Builder
            .obtain(
                overlay.textProps.text, 0,
                overlay.textProps.text.length,
                textPaint,
                maxWidth
            )
            .setAlignment(overlay.textProps.textAlignForRendering)
            .setLineSpacing(
                0f,
                overlay.textProps.lineSpacing
            ).build()
        // Bounds run from 0 to the layout height, and only the horizontal extent depends on
        // alignment.
        when (overlay.textProps.textAlignForRendering) {
            Layout.Alignment.ALIGN_NORMAL -> {
                textBounds.left = 0
                textBounds.top = 0
                textBounds.bottom = textLayout.height
                (0 until textLayout.lineCount).forEach { i: Int ->
                    val width = textLayout.getLineWidth(i).toInt()
                    if (width > textBounds.right) {
                        textBounds.right = width
                    }
                }
            }
            Layout.Alignment.ALIGN_OPPOSITE -> {
                textBounds.top = 0
                textBounds.bottom = textLayout.height
                var textRealWidth = 0
                (0 until textLayout.lineCount).forEach { i: Int ->
                    val width = textLayout.getLineWidth(i).toInt()
                    if (width > textRealWidth) {
                        textRealWidth = width
                    }
                }
                textBounds.right = maxWidth
                textBounds.left = maxWidth - textRealWidth
            }
            Layout.Alignment.ALIGN_CENTER -> {
                textBounds.top = 0
                textBounds.bottom = textLayout.height
                var textRealWidth = 0
                (0 until textLayout.lineCount).forEach { i: Int ->
                    val width = textLayout.getLineWidth(i).toInt()
                    if (width > textRealWidth) {
                        textRealWidth = width
                    }
                }
                textBounds.left = (maxWidth - textRealWidth) / 2
                textBounds.right = maxWidth / 2 + (textRealWidth / 2)
            }
            else -> {}
        }
        // Without position only the base offset is applied, and the overlay's own coordinates are
        // ignored.
        if (!withPosition) {
            result.set(
                RectF(textBounds).apply {
                    offset(
                        baseInitPosition.x,
                        baseInitPosition.y
                    )
                }
            )
        } else {
            // coordinatesMultiplier scales the overlay's stored coordinates into the target canvas
            // space before they are added to the base position.
            result.set(
                RectF(textBounds).apply {
                    offset(
                        baseInitPosition.x + overlay.getX() * coordinatesMultiplier,
                        baseInitPosition.y + overlay.getY() * coordinatesMultiplier
                    )
                }
            )
        }
        // Paddings are scaled by textMultiplier so the background stays proportional when the text
        // is measured at another scale.
        result.addPaddingSymmetric(overlay.textProps.backgroundPaddingH * textMultiplier)
        result.addPaddingSymmetric(overlay.textProps.backgroundPaddingV * textMultiplier, false)
        return result
    }

    /**
     * Returns a new ARGB bitmap the size of bm: a shrunken copy of bm with a blurred, coloured
     * shadow offset by dx, dy. The input bitmap is left unchanged and still belongs to the caller.
     */
    fun addShadowToBitmap(
        bm: Bitmap,
        color: Int,
        size: Float,
        dx: Float,
        dy: Float,
        forStroke: Boolean = false
    ): Bitmap {
        // alpha-only mask for the shadow
        val alpha = Bitmap.createBitmap(
            bm.width,
            bm.height,
            Bitmap.Config.ALPHA_8
        )

        //scale dx and dy to preserve the shadow offset discipline
        val modifiedMatrix = Matrix()
        // Fits bm into a box smaller by dx and dy, keeping the aspect ratio and centred, so the
        // offset shadow still fits. Example: 200x100 with dx = dy = 10 targets 190x90, scale 0.9,
        // giving 180x90 at x offset 5. The shadow copy then sits at (15,10).
        modifiedMatrix.setRectToRect(
            RectF(
                0f,
                0f,
                bm.width.toFloat(),
                bm.height.toFloat()
            ), RectF(
                0f,
                0f,
                bm.width.toFloat() - dx,
                bm.height.toFloat() - dy
            ), Matrix.ScaleToFit.CENTER
        )

        //make a full copy of the initial matrix
        val offsetMatrix = Matrix(modifiedMatrix)

        // apply the offset on this one
        offsetMatrix.postTranslate(dx, dy)
        // The canvas writes into the ALPHA_8 mask, so only coverage is recorded, not colour.
        val alphaCanvas = Canvas(alpha)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)

        // it draws the original scaledBitmap throughout the initial matrix
        alphaCanvas.drawBitmap(bm, modifiedMatrix, paint)

        // sets SRC_OUT xfermode
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)

        // it draws original scaledBitmap through the offset matrix
        alphaCanvas.drawBitmap(bm, offsetMatrix, paint)
        // Blur radius is a quarter of size, e.g. size 40 gives 10 px. OUTER draws only the blur
        // outside the mask; SOLID also keeps the mask's inside solid.
        val blurFilter = BlurMaskFilter(
            size / 4F,
            if (forStroke) BlurMaskFilter.Blur.SOLID else BlurMaskFilter.Blur.OUTER
        )
        // reset also clears the anti-alias flag, which is why it is set again below.
        paint.reset() // resets xfermode

        // set anti-aliasing legacy
        paint.isAntiAlias = true

        // shadow color
        paint.color = color

        // ofcourse apply the blur mask
        paint.maskFilter = blurFilter
        paint.isFilterBitmap = true
        // Both the mask and the result share bm's dimensions, so drawing the mask at (0,0) lines
        // up with the matrices used for bm.
        val fBitmap = Bitmap.createBitmap(
            bm.width,
            bm.height,
            Bitmap.Config.ARGB_8888
        )
        val fCanvas = Canvas(fBitmap)

        // draws the alpha scaledBitmap, with color and blur
        fCanvas.drawBitmap(
            alpha,
            0F,
            0F,
            paint
        )

        // finally draws the original scaledBitmap
        fCanvas.drawBitmap(
            bm,
            modifiedMatrix,
            null
        )
        // The temporary mask is freed here once it has been composited.
        alpha.recycle()
        return fBitmap
    }

    /**
     * Returns a bitmap larger by radius on each side (rounded up), with the original centred and a
     * border in color filling the space around it. Example: 100x80 with radius 12 gives 124x104
     * with the original at (12,12). Throws if the source bitmap's config is null, because of the
     * !! below.
     */
    fun addBorderToBitmap(
        bitmap: Bitmap,
        radius: Float,
        color: Int = Color.WHITE,
        antialiasFactor: Float = 0f
    ): Bitmap {
        // Paint whose flags are shared by the other paints
        val paint = Paint().apply {
            isDither = true
            isAntiAlias = true
            isFilterBitmap = true
        }
        // outRadius is 10 plus antialiasFactor, so 10 by default. It is only passed to antialias.
        val inRadius = 10 //around for edges to work...
        val outRadius = inRadius + antialiasFactor

        // bounds of original bitmap
        val bounds = RectF(
            0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat()
        )

        // setup borderless-bitmap bounds
        val borderLeft = bounds.left - radius
        // Both values equal -radius here, because bounds start at 0.
        val borderTop = bounds.top - radius

        // setup paint for "stroke"
        val strokePaint = Paint(paint.flags)
        val bitmapCanvas = Canvas()
        strokePaint.color = color

        // bitmapAlpha is the blurred stroke mask of the original bitmap
        val bitmapAlpha =
            stroke(
                bitmap,
                strokePaint,
                radius,
                bounds,
                borderLeft,
                borderTop
            )
        val bitmapBorder = Bitmap.createBitmap(
            bitmapAlpha.width,
            bitmapAlpha.height,
            Bitmap.Config.ALPHA_8
        )
        // Because strokePaint has a colour, drawing the ALPHA_8 masks through it tints them with
        // color once they reach an ARGB target.
        bitmapCanvas.setBitmap(bitmapBorder)
        bitmapCanvas.drawBitmap(
            multiplyAlpha(bitmapAlpha, strokePaint, false, 255f),
            0f,
            0f,
            strokePaint
        )

        // The shared paint switches to CLEAR for one draw and back to null afterwards, since later
        // draws reuse it with normal blending.
        strokePaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        bitmapCanvas.drawBitmap(
            multiplyAlpha(
                antialias(bitmapAlpha, strokePaint, outRadius),
                strokePaint,
                false,
                0f
            ),
            0f,
            0f,
            strokePaint
        )
        strokePaint.xfermode = null
        val bitmapWithBorder = Bitmap.createBitmap(
            bitmapBorder.width,
            bitmapBorder.height,
            bitmap.config!!
        )
        bitmapCanvas.setBitmap(bitmapWithBorder)
        val bitmapBorderBounds = RectF(bounds)
        // Shifting by -borderLeft, -borderTop moves the original by +radius, centring it in the
        // larger canvas.
        bitmapBorderBounds.offset(-borderLeft, -borderTop)

        val bitmapWithoutAAbounds = RectF(bitmapBorderBounds)
        // Growing the centred bounds by radius again gives (0,0) to the full canvas size, so the
        // border mask is drawn across the whole output.
        bitmapWithoutAAbounds.inset(
            -radius,
            -radius
        ) // get the radius fully out of the waay and aligned so
        bitmapCanvas.drawBitmap(
            bitmapBorder,
            null,
            bitmapWithoutAAbounds,
            strokePaint
        ) // this will be the visible part of the border around the original bitmap
        bitmapCanvas.drawBitmap(
            bitmap,
            null,
            bitmapBorderBounds,
            strokePaint
        ) // We have got border around the original bitmap now, but we need to make it anti-aliased around the edges too
        bitmapCanvas.drawBitmap(
            multiplyAlpha(
                antialias(
                    multiplyAlpha(
                        antialias(bitmap, strokePaint, outRadius),
                        strokePaint,
                        false,
                        0f
                    ), strokePaint, outRadius
                ),
                strokePaint,
                false,
                0f
            ), null,
            bitmapBorderBounds, strokePaint
        )
        return bitmapWithBorder
    }

    /**
     * creates mask from bitmap. Returned bitmap (that mask) is enlarged by the radius on each side
     * and blurred with it.
     */
    private fun stroke(
        bitmap: Bitmap, paint: Paint, radius: Float, rect: RectF,
        dx: Float, dy: Float
    ): Bitmap {
        // Only the flags are copied, so the caller paint's colour, filters and xfermode do not
        // affect the mask.
        val strokePaint = Paint(paint.flags)
        val strokeRect = RectF(rect)
        val width = strokeRect.width()
        val height = strokeRect.height()
        val w2 = 2 * radius
        // The mask is the source bounds plus 2 * radius, rounded up. Example: width 100 and radius
        // 2.3 give ceil(104.6) = 105.
        val strokeBitmap = Bitmap.createBitmap(
            Math.ceil((width + w2).toDouble()).toInt(),
            Math.ceil((height + w2).toDouble()).toInt(),
            Bitmap.Config.ALPHA_8
        )
        // With radius 0 nothing is drawn, and a fully transparent mask is returned.
        if (radius > 0f) {
            val strokeCanvas = Canvas(strokeBitmap)
            // The NORMAL blur spreads the silhouette's edge outward by about radius, into the
            // extra margin.
            val paint1 = BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL)
            strokePaint.maskFilter = paint1
            strokeCanvas.drawBitmap(
                multiplyAlpha(bitmap, strokePaint, false, 255f), null,
                RectF(strokeRect).apply {
                    // The offset is (-dx, -dy); with dx = dy = -radius, as addBorderToBitmap
                    // passes, the silhouette lands inside the margin.
                    offset(-dx, -dy)
                }, strokePaint
            )
        }
        return strokeBitmap
    }

    private fun multiplyAlpha(
        bitmap: Bitmap, paint: Paint, keepColors: Boolean,
        multiply: Float
    ): Bitmap {
        // Built from flags only, so the caller paint's colour filter and xfermode are never
        // inherited.
        val bitmapAlphaPaint = Paint(paint.flags)
        // keepColors false gives an ALPHA_8 result that keeps coverage only; every call in this
        // object passes false.
        val newBitmap = Bitmap.createBitmap(
            bitmap.width,
            bitmap.height,
            if (keepColors) Bitmap.Config.ARGB_8888 else Bitmap.Config.ALPHA_8
        )

        //bitmap in ARGB format
        val colorBitmap = Bitmap.createBitmap(
            bitmap.width,
            bitmap.height,
            Bitmap.Config.ARGB_8888
        )
        // Copies the source into ARGB first so the colour matrix always works on a full-colour
        // bitmap, whatever the input config.
        val bitmapCanvas = Canvas(colorBitmap)
        bitmapCanvas.drawBitmap(bitmap, 0f, 0f, bitmapAlphaPaint)
        // RGB pass through unchanged while alpha is multiplied and clamped to 255. With 255, any
        // pixel with alpha at least 1 becomes fully opaque (3 × 255 clamps to 255), hardening soft
        // edges. With 0, every pixel becomes transparent.
        val matrix = ColorMatrix().apply {
            set(
                floatArrayOf(
                    1f,
                    0f,
                    0f,
                    0f,
                    0f,
                    0f,
                    1f,
                    0f,
                    0f,
                    0f,
                    0f,
                    0f,
                    1f,
                    0f,
                    0f,
                    0f,
                    0f,
                    0f,
                    multiply,
                    0f
                )
            )
        }
        val filter = ColorMatrixColorFilter(matrix)
        bitmapAlphaPaint.colorFilter = filter
        val newBitmapCanvas = Canvas(newBitmap)
        newBitmapCanvas.drawBitmap(colorBitmap, 0f, 0f, bitmapAlphaPaint)
        return newBitmap
    }

    /**
     * Creates an antialiased mask of the bitmap in ALPHA_8 format.
     */
    private fun antialias(bitmap: Bitmap, paint: Paint, radius: Float): Bitmap {
        // The result matches the source size and is left fully transparent when radius is not
        // positive.
        lateinit var newBitmap: Bitmap
        newBitmap = Bitmap.createBitmap(
            bitmap.width, bitmap.height,
            Bitmap.Config.ALPHA_8
        )
        if (radius > 0f) {
            val aaPaint = Paint(paint.flags)
            val aaCanvas = Canvas(newBitmap)
            // The hardened copy is drawn once as the base mask and reused as the source for the
            // clearing pass.
            val aaBitmap = multiplyAlpha(bitmap, aaPaint, false, 255f)
            aaCanvas.drawBitmap(aaBitmap, 0f, 0f, aaPaint)

            // Clear the mask through an inner blur of itself
            aaPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
            // INNER blur draws nothing outside the silhouette, so the CLEAR pass can only remove
            // coverage inside the shape.
            aaPaint.maskFilter = BlurMaskFilter(radius, BlurMaskFilter.Blur.INNER)
            aaCanvas.drawBitmap(aaBitmap, 0f, 0f, aaPaint)
        }
        return newBitmap
    }

    /**
     * Every RGB row has zero weights and a -100 offset, so each channel clamps to 0 (black). Alpha
     * is halved, e.g. 200 becomes 100. The later saturation-0 step leaves black unchanged, so any
     * image draws as a half-transparent black silhouette.
     */
    fun colorFilterForShadow(): ColorFilter {
        val colorTransform = ColorMatrix()
        colorTransform.set(
            floatArrayOf(
                0f,
                0f,
                0f,
                0f,
                -100f,
                0f,
                0f,
                0f,
                0f,
                -100f,
                0f,
                0f,
                0f,
                0f,
                -100f,
                0f,
                0f,
                0f,
                0.5f,
                0f
            )
        )
        val unsaturated = ColorMatrix()
        unsaturated.setSaturation(0f)
        colorTransform.postConcat(unsaturated)

        return ColorMatrixColorFilter(colorTransform)
    }

    /**
     * Builds a mask from the processed bitmap with several blend passes, then draws baseBitmap and
     * that mask, in that order, into a fresh bitmap. The mask and result are sized by
     * BitmapUtility.createEmpty from bitmap and baseBitmap respectively.
     */
    fun removeBorderFromSharpedImageSection(baseBitmap: Bitmap, bitmap: Bitmap): Bitmap {
        val bitmapWithBorderReduced = BitmapUtility.removeBorder(bitmap, 2f)

        var aaBitmapWithoutBorderReduced =
            BitmapUtility.createEmpty(bitmap)

        val aaBitmapWithoutBorderReducedcanvas = Canvas(aaBitmapWithoutBorderReduced)
        // The mask canvas starts fully opaque black, so the following SRC_OUT draw works against a
        // fully covered destination.
        aaBitmapWithoutBorderReducedcanvas.drawColor(Color.BLACK)
        val aaBitmapWithoutBorderReducedpaint =
            Paint(Paint.ANTI_ALIAS_FLAG)
        aaBitmapWithoutBorderReducedpaint.xfermode =
            PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)

        aaBitmapWithoutBorderReducedcanvas.drawBitmap(
            bitmapWithBorderReduced,
            0.0f,
            0.0f,
            aaBitmapWithoutBorderReducedpaint
        )

        val aaBitmapWithoutBorderReducedcanvas2 = Canvas(aaBitmapWithoutBorderReduced)
        aaBitmapWithoutBorderReducedpaint.xfermode = null
        // The range 0..30 is inclusive, so the mask is redrawn over itself 31 times with normal
        // blending. Each pass raises a partial alpha a to 2a − a², e.g. 0.5 → 0.75 → 0.94, pushing
        // edge pixels toward opaque.
        for (i in 0..30)
            aaBitmapWithoutBorderReducedcanvas2.drawBitmap(
                aaBitmapWithoutBorderReduced,
                0.0f,
                0.0f,
                aaBitmapWithoutBorderReducedpaint
            )

        val aaBitmapWithoutBorderReducedcanvas3 = Canvas(aaBitmapWithoutBorderReduced)
        // SRC_OUT keeps the original bitmap's pixels only where the mask is transparent.
        aaBitmapWithoutBorderReducedpaint.xfermode =
            PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
        aaBitmapWithoutBorderReducedcanvas3.drawBitmap(
            bitmap,
            0.0f,
            0.0f,
            aaBitmapWithoutBorderReducedpaint
        )
        // Cleared so the two final draws below use normal source-over blending.
        aaBitmapWithoutBorderReducedpaint.xfermode = null

        val resultAaMask = BitmapUtility.createEmpty(baseBitmap)
        val resultbitmapcanvas = Canvas(resultAaMask)
        // baseBitmap is drawn first so the mask composites over it, not the other way round.
        resultbitmapcanvas.drawBitmap(baseBitmap, 0.0f, 0.0f, aaBitmapWithoutBorderReducedpaint)

        // (using the precendent baseBitmap canvas)
        resultbitmapcanvas.drawBitmap(
            aaBitmapWithoutBorderReduced,
            0.0f,
            0.0f,
            aaBitmapWithoutBorderReducedpaint
        )
        return resultAaMask
    }
}
