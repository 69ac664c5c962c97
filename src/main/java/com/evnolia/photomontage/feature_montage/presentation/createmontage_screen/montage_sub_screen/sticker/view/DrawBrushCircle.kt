/*
 * Fills a circle with the stored brush, centred in the draw area with a diameter equal to its
 * smaller side.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.drawscope.DrawScope

internal class DrawBrushCircle(private val brush: Brush) : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) {
        canvas.drawCircle(brush = brush)
    }
}
