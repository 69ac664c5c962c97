/*
 * Function value creating a new AbstractRenderingView for the given Context on every call, for use
 * where a view factory is expected.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.base

import android.content.Context

import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views.AbstractRenderingView

internal object RenderingViewFactory : (Context) -> AbstractRenderingView {
    override fun invoke(ctx: Context): AbstractRenderingView = AbstractRenderingView(ctx)
}
