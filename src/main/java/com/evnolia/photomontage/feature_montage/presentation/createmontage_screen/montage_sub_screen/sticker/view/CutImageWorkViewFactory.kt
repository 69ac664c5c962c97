package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view

import android.content.Context

/**
 * Factory returning a new CutImageWorkView for each context, so every call yields its
 * own view.
 */
internal object CutImageWorkViewFactory : (Context) -> CutImageWorkView {
    override fun invoke(ctx: Context): CutImageWorkView = CutImageWorkView(ctx)
}
