/*
 * Bundles the state of a cut-image editor: the current CutImageCode mode, the brush radius and
 * offset, flags for touch and redraw, the touch point, the cut result as a Bitmap or Uri, and an
 * optional mask colour and mask Bitmap.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker

import android.graphics.Bitmap
import android.graphics.PointF
import android.net.Uri
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view.CutImageCode

/**
 * Defaults start in ERASE mode with a radius of 20f, zero offset, no touch and no cut result or
 * mask.
 */
data class CutImageState (
    var mode: CutImageCode = CutImageCode.ERASE,
    val drawingRadius: Float = 20f,
    val drawingOffset: Float = 0f,
    val showingDrawingRadius: Boolean = true,
    val gettingImage: Boolean = false,
    var showingRadius: Boolean = false,
    var invalidateView: Boolean = false,
    var cuttedImageUri: Uri? = null,
    var touching: Boolean = false,
    var cutCoordinates: PointF = PointF(),
    var cutBitmap: Bitmap? = null,
    var cutImageViewConfig: StickerViewUiConfig = StickerViewUiConfig(),
    val maskColor: Int? = null,
    val initialMask: Bitmap? = null,
)
