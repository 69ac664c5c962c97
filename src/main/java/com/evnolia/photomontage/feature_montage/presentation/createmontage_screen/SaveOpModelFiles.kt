/*
 * Starts the original, thumb and shadow copies as concurrent async children of the receiver scope,
 * each changing a separate URI field of the same WorkOpModel, then waits for all of them.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen

import android.content.Context

import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * copies all URI files of the WorkOpModel to the asset folder in parallel
 */
internal suspend fun CoroutineScope.saveOpModelFiles(
    context: Context,
    model: WorkOpModel
): List<Unit> {

    val filesSaving = listOf(
        async { copyOriginalToAssetFolder(context, model) },
        async { copyThumbToAssetFolder(model, context) },
        async { copyShadowToAssetFolder(model, context) }
    )

    // The result lists three Units, and any copy failure is rethrown here.
    return filesSaving.awaitAll()
}
