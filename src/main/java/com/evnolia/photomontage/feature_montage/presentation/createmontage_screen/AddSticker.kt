/*
 * Loads a sticker image from the app assets, saves montage copies of it and of a generated shadow,
 * and appends one sticker operation built from the saved results through updateStickerState.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen

import android.content.Context

import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel
import com.evnolia.photomontage.feature_montage.utility.ImageUtility

internal fun CreateMontageViewModel.addStickerSuspend(
    path: String,
    context: Context
) {
    // saves the sticker at two sizes plus a scaled shadow
    val bitmap = ImageUtility.loadBaseBitmap(path, context.assets)

    val normalStickerImage = ImageUtility.saveImageForMontage(context, bitmap, 650)
    // Only this 450 copy supplies a scale as its second element, which becomes the thumbnail
    // rendering scale; the 650 copy gives only the main URI.
    val stickerResult = ImageUtility.saveImageForMontage(context, bitmap, 450)

    val shadow = ImageUtility.createBitmapShadow(bitmap)
    val shadowResult = ImageUtility.saveImageForMontage(
        context,
        shadow,
    450)

    val state = editingState.value
    val operations = editingState.value.operations
    operations.add(
        WorkOpModel.fromSticker(
            bitmap = bitmap,
            uri = normalStickerImage.first,
            thumbRenderingUri = stickerResult.first,
            thumbRenderingScale = stickerResult.second,
            shadowUri = shadowResult.first,
        )
    )
    updateStickerState(state.copy(operations = operations))
}
