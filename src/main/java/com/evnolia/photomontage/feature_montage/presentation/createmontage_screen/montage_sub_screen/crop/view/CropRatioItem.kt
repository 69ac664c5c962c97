/*
 * A caller sets the item up with initView and then calls updateView when the selection changes.
 * onDraw reads the stored ratio, colour and size on every pass. CUSTOM paints its icon tinted with
 * SRC_IN. Every other preset strokes a rounded frame centred in a square of side sizePx.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.crop.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.RectF
import android.util.SizeF
import android.view.View
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.crop.models.CropRatioModel

/**
 * Small preview of one crop ratio: a frame of that ratio (ORIGINAL uses the bitmap's size, CUSTOM
 * its icon), drawn in the accent colour when selected and white otherwise.
 */
class CropRatioItem(context: Context) : View(context) {

    /**
     * Starts as CUSTOM, so an item drawn before initView shows the icon.
     */
    private var ratio = CropRatioModel.CUSTOM
    private var selectedColor = Color.WHITE
    private var sizePx = 0f
    private var bitmapSize = SizeF(0f, 0f)
    private var selected = false
    private val frameRect = RectF()
    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 4f
    }

    fun initView(ratio: CropRatioModel, colorInt: Int, sizePx: Float, bitmapSize: SizeF) {
        this.ratio = ratio
        this.selectedColor = colorInt
        this.sizePx = sizePx
        this.bitmapSize = bitmapSize
        invalidate()
    }

    /**
     * Redraws only when the selection actually changes.
     */
    fun updateView(selected: Boolean) {
        if (this.selected != selected) {
            this.selected = selected
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val color = if (selected) selectedColor else Color.WHITE
        // A sizePx of zero or less falls back to the smaller view dimension.
        val side = if (sizePx > 0f) sizePx else minOf(width, height).toFloat()
        if (ratio == CropRatioModel.CUSTOM) {
            context.getDrawable(ratio.iconId)?.mutate()?.apply {
                // The drawable is mutated first, so the tint does not leak into other users of the
                // same drawable.
                setBounds(0, 0, side.toInt(), side.toInt())
                setColorFilter(color, PorterDuff.Mode.SRC_IN)
                draw(canvas)
            }
            return
        }
        val size = if (ratio == CropRatioModel.ORIGINAL) bitmapSize else ratio.ratio
        // RESET, or ORIGINAL before a bitmap size is given, has a zero size and leaves the item
        // blank.
        if (size.width <= 0f || size.height <= 0f) return
        val inset = framePaint.strokeWidth
        val maxSide = side - inset * 2
        // The longer side of the ratio fills the item, the other one is scaled to match.
        val w = if (size.width >= size.height) maxSide else maxSide * size.width / size.height
        // With side 100, maxSide is 92, so RATIO_4_5 gives a w of 73.6 and an h of 92.
        val h = if (size.height >= size.width) maxSide else maxSide * size.height / size.width
        // The left edge is (100 - 73.6) / 2 = 13.2 and the top is (100 - 92) / 2 = 4.
        frameRect.set((side - w) / 2, (side - h) / 2, (side + w) / 2, (side + h) / 2)
        framePaint.color = color
        canvas.drawRoundRect(frameRect, 3f, 3f, framePaint)
    }
}
