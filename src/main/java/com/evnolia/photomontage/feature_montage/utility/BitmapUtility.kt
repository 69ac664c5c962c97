/*
 * Sizes, creates and edits Android bitmaps. getScaledDims fits an image into a screen size with a
 * margin, the createEmpty helpers allocate blank bitmaps, and makeAllSemiTrasparentTransparent
 * drops partly transparent pixels. addBorder and removeBorder both run through stroke, which asks
 * addStroke for a blurred, enlarged silhouette mask. Unless reverse is set, stroke then composites
 * that mask with the source using the private helpers multiplyAlpha, opaque and antialias. No
 * state is kept between calls; each helper allocates new bitmaps and only reads its inputs, except
 * for the mutable copy in makeAllSemiTrasparentTransparent.
 */
package com.evnolia.photomontage.feature_montage.utility

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.Size
import kotlin.math.ceil

object BitmapUtility {

    fun getScaledDims(
        imageChosen: Bitmap,
        screenDimens: Size,
        marginPercentage: Float = 0.98f,
    ): Size {
        // Integer math multiplies before dividing, so the aspect ratio holds up to truncation.
        // Example: screen width 1000 and a 400x200 image give 980x490. A result too tall for the
        // screen fits the height instead.
        return when {
            imageChosen.width > imageChosen.height -> {
                var newWidth = (screenDimens.width * marginPercentage).toInt()
                var newHeight = newWidth * imageChosen.height / imageChosen.width
                if (newHeight > screenDimens.height) {
                    newHeight = (screenDimens.height * marginPercentage).toInt()
                    newWidth = imageChosen.width * newHeight / imageChosen.height
                }
                Size(newWidth, newHeight)
            }
            // Portrait images fit the height first. For example, a 500x2000 screen and a 300x400
            // image give width 1470, which is too wide, so the result becomes 490x653.
            imageChosen.width < imageChosen.height -> {
                //is like width
                var newHeight = (screenDimens.height * marginPercentage).toInt()
                var newWidth = imageChosen.width * newHeight / imageChosen.height
                //check new width
                if(newWidth > screenDimens.width) {
                    newWidth = (screenDimens.width * marginPercentage).toInt()
                    newHeight = imageChosen.height * newWidth / imageChosen.width
                    Size(newWidth, newHeight)
                } else Size(newWidth, newHeight)
            }
            // Square images are sized from the smaller screen side.
            imageChosen.width == imageChosen.height -> {
                // For example, a 1080x1920 screen gives 1058x1058.
                return Size(
                    (screenDimens.width.coerceAtMost(screenDimens.height) * marginPercentage).toInt(),
                    (screenDimens.width.coerceAtMost(screenDimens.height) * marginPercentage).toInt(),
                )
            }
            else -> {
                return Size(0, 0)
            }
        }
    }

    fun createEmpty(bgBitmap: Bitmap): Bitmap {
        // Blank bitmap with the source's size and config; the non-null assertion throws when the
        // source reports no config.
        return Bitmap.createBitmap(bgBitmap.width, bgBitmap.height, bgBitmap.config!!)
    }

    /**
     * Square dimen by dimen bitmap that takes only the config from base.
     */
    fun createEmpty(dimen: Int, base: Bitmap): Bitmap {
        return Bitmap.createBitmap(dimen, dimen, base.config!!)
    }

    fun createEmpty(dimen: Size, config: Bitmap.Config = Bitmap.Config.ARGB_8888): Bitmap {
        return Bitmap.createBitmap(dimen.width, dimen.height, config)
    }

    fun createEmptyPlaceholder(): Bitmap {
        // 1x1 transparent bitmap
        return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    }

    /**
     * Same result as createEmpty(bgBitmap).
     */
    fun createEmptyFrom(base: Bitmap): Bitmap {
        return Bitmap.createBitmap(base.width, base.height, base.config!!)
    }

    fun makeAllSemiTrasparentTransparent(
        sourceBitmap: Bitmap,
    ): Bitmap {

        val width = sourceBitmap.getWidth()
        val height = sourceBitmap.getHeight()

        // Works on a mutable copy, so sourceBitmap is left unchanged.
        val bitmap = sourceBitmap.copy(sourceBitmap.getConfig()!!, true)
        for (x in 0 until width) {
            for (y in 0 until height) {
                // Anything short of full opacity, even alpha 254, becomes transparent black; only
                // pixels with alpha 255 keep their color. This costs one getPixel call per pixel.
                if (Color.alpha(bitmap.getPixel(x, y)) < 255) {
                    bitmap.setPixel(
                        x,
                        y,
                        Color.argb(0, 0, 0, 0),
                    )
                }
            }
        }

        return bitmap
    }

    // Returns only the blurred stroke mask around the bitmap
    fun removeBorder(
        bitmap: Bitmap,
        radius: Float,
        color: Int = Color.WHITE,
        antialiasFactor: Float = 0f,
    ): Bitmap {
        val paint = Paint().apply {
            isDither = true
            isAntiAlias = true
            isFilterBitmap = true
        }

        val rect = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
        // With rect at 0,0 both offsets are -radius. Stroke shifts rect by +radius, so the image
        // sits centered in a mask widened by radius on every side.
        val offsetX = rect.left - radius
        val offsetY = rect.top - radius
        // With reverse = true, stroke returns the ALPHA_8 mask from addStroke before any
        // compositing, so color, antialias, inset and fill go unused on this path.
        return stroke(
            bitmap = bitmap,
            paint = paint,
            radius = radius,
            rectF = rect,
            color = color,
            antialias = 170f + antialiasFactor,
            inset = 0f,
            fill = true,
            offsetX = offsetX,
            offsetY = offsetY,
            reverse = true,
        )
    }

    fun addBorder(
        bitmap: Bitmap,
        radius: Float,
        color: Int = Color.WHITE,
        antialiasFactor: Float = 0f,
    ): Bitmap {
        val paint = Paint().apply {
            isDither = true
            isAntiAlias = true
            isFilterBitmap = true
        }

        val rect = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
        val offsetX = rect.left - radius
        val offsetY = rect.top - radius
        // Same inputs as removeBorder but without reverse, so stroke composites the mask, the
        // source and its edge passes into one bitmap in the source's config.
        return stroke(
            bitmap = bitmap,
            paint = paint,
            radius = radius,
            rectF = rect,
            color = color,
            antialias = 170f + antialiasFactor,
            inset = 0f,
            fill = true,
            offsetX = offsetX,
            offsetY = offsetY,
        )
    }

    /**
     * Reuses one Canvas, pointed at each output with setBitmap. Take a 100x50 bitmap with radius
     * 10 and offsets of -10: the mask is 120x70 and dstRect is 10,10 to 110,60. inset(dstRect,
     * -10, -10) then covers the full 0,0 to 120,70 canvas.
     */
    private fun stroke(
        bitmap: Bitmap,
        paint: Paint,
        radius: Float,
        rectF: RectF,
        color: Int,
        antialias: Float,
        inset: Float,
        fill: Boolean,
        offsetX: Float,
        offsetY: Float,
        reverse: Boolean = false,
    ): Bitmap {

        // Copies only the flags, so the color, xfermode and filters set below never reach the
        // caller's paint.
        val bm = Paint(paint.flags)
        val canvas = Canvas()
        bm.setColor(color)
        val maskBitmap = addStroke(bitmap, bm, radius, rectF, offsetX, offsetY)

        if(reverse) return maskBitmap

        val result = Bitmap.createBitmap(
            maskBitmap.getWidth(),
            maskBitmap.getHeight(),
            Bitmap.Config.ALPHA_8
        )
        canvas.setBitmap(result)
        // Opaque raises every nonzero mask alpha to 255, giving a hard-edged silhouette before the
        // CLEAR pass removes from it.
        canvas.drawBitmap(opaque(maskBitmap, bm, false), 0f, 0f, bm)
        bm.setXfermode(PorterDuffXfermode(PorterDuff.Mode.CLEAR))
        canvas.drawBitmap(
            multiplyAlpha(
                antialias(maskBitmap, bm, antialias),
                bm, false,
                inset
            ),
            0f,
            0f,
            bm
        )
        // Reset after each CLEAR pass; left set, it would make the later draws that share bm erase
        // instead of paint.
        bm.setXfermode(null)
        // Without fill, the opaque silhouette of the source is also cleared from result at its
        // shifted position.
        if (!fill) {
            bm.setXfermode(PorterDuffXfermode(PorterDuff.Mode.CLEAR))
            canvas.drawBitmap(opaque(bitmap, bm, false), null, offset(rectF, -offsetX, -offsetY), bm)
            bm.setXfermode(null)
        }
        val inset2 = -radius

        // Takes the source's config; the assertion throws if the source reports none.
        val strokeBitmap =
            Bitmap.createBitmap(result.getWidth(), result.getHeight(), bitmap.getConfig()!!)
        canvas.setBitmap(strokeBitmap)
        val dstRect = offset(rectF, -offsetX, -offsetY)
        canvas.drawBitmap(result, null, inset(dstRect, inset2, inset2), bm)
        // Order matters: the widened mask goes down first, then the source at its own size, then
        // an edge pass built from antialias and multiplyAlpha on top.
        canvas.drawBitmap(bitmap, null, dstRect, bm)
        canvas.drawBitmap(
            multiplyAlpha(
                antialias(multiplyAlpha(antialias(bitmap, bm, antialias), bm, false, inset), bm, antialias),
                bm, false,
                inset
            ),
            null,
            dstRect,
            bm
        )
        return strokeBitmap
    }

    /**
     * Draws img into an ARGB_8888 copy, then through a color matrix that keeps red, green and blue
     * and sets the new alpha to alpha times the old one, clamped to 0 to 255. With alpha 255, a
     * pixel alpha of 2 becomes 255; with alpha 0, every pixel becomes transparent. With argb false
     * the target is ALPHA_8, so only alpha survives.
     */
    private fun multiplyAlpha(img: Bitmap, paint: Paint, argb: Boolean, alpha: Float): Bitmap {
        val bm = Paint(paint.flags)
        val result =
            Bitmap.createBitmap(img.getWidth(), img.getHeight(), if (argb) Bitmap.Config.ARGB_8888 else Bitmap.Config.ALPHA_8)
        val result2 = Bitmap.createBitmap(img.getWidth(), img.getHeight(), Bitmap.Config.ARGB_8888)
        Canvas(result2).drawBitmap(img, 0f, 0f, bm)
        bm.setColorFilter(
            ColorMatrixColorFilter(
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
                    alpha,
                    0f
                )
            )
        )
        Canvas(result).drawBitmap(result2, 0f, 0f, bm)
        return result
    }

    private fun opaque(img: Bitmap, paint: Paint, argb: Boolean): Bitmap {
        // Any alpha from 1 up becomes 255 and 0 stays 0, turning soft edges into a hard
        // silhouette.
        return multiplyAlpha(img, paint, argb, 255f)
    }

    /**
     * Works on a copy, so the caller's rect is unchanged; a negative x or y grows the rect, as
     * stroke uses it.
     */
    private fun inset(rect: RectF, x: Float, y: Float): RectF {
        val result = RectF(rect)
        result.inset(x, y)
        return result
    }

    private fun offset(rectF: RectF, x: Float, y: Float): RectF {
        val result = RectF(rectF)
        result.offset(x, y)
        return result
    }

    private fun antialias(img: Bitmap, paint: Paint, radius: Float): Bitmap {
        val mask = Bitmap.createBitmap(img.getWidth(), img.getHeight(), Bitmap.Config.ALPHA_8)
        // Returns a blank ALPHA_8 mask of img's size when radius is not positive, since
        // BlurMaskFilter needs a radius above 0. Otherwise it draws the opaque silhouette and
        // redraws it in CLEAR mode through an INNER blur of that radius.
        if (radius > 0) {
            val bm = Paint(paint.flags)
            val result = Canvas(mask)
            val img2 = opaque(img, bm, false)
            result.drawBitmap(img2, 0f, 0f, bm)
            bm.setXfermode(PorterDuffXfermode(PorterDuff.Mode.CLEAR))
            bm.setMaskFilter(BlurMaskFilter(radius, BlurMaskFilter.Blur.INNER))
            result.drawBitmap(img2, 0f, 0f, bm)
        }
        return mask
    }

    private fun addStroke(
        img: Bitmap,
        paint: Paint,
        stroke: Float,
        rect: RectF,
        offsetX: Float,
        offsetY: Float
    ): Bitmap {
        val bm = Paint(paint.flags)
        // The mask grows by stroke on every side and rounds up, so a 100x50 rect with stroke 10
        // gives 120x70. With stroke 0 or less it stays blank, and removeBorder then returns it
        // blank.
        val mask = Bitmap.createBitmap(
            ceil((rect.width() + 2 * stroke)).toInt(),
            ceil((rect.height() + 2 * stroke)).toInt(), Bitmap.Config.ALPHA_8
        )
        if (stroke > 0) {
            bm.setMaskFilter(BlurMaskFilter(stroke, BlurMaskFilter.Blur.NORMAL))
            val result = Canvas(mask)
            // The NORMAL blur spreads the opaque silhouette outward, and the rect shifted by
            // -offsetX and -offsetY places it inside the added margin.
            result.drawBitmap(opaque(img, bm, false), null, offset(rect, -offsetX, -offsetY), bm)
        }
        return mask
    }

}
