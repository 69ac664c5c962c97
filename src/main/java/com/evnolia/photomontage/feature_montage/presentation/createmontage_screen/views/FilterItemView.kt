/*
 * Shows one filter preview tile: a vertical LinearLayout holding a GL image view that renders the
 * given bitmap through the filter's command, with the filter's name as a label beneath it. The
 * factory builds the views once and fills the image when its GL surface is created. The update
 * block runs on the existing views and reapplies the bitmap, filter and label. It also colors the
 * label with the accent color when this filter is the one set on the selected item.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.children
import com.evnolia.photomontage.R
import com.evnolia.photomontage.feature_montage.domain.models.FilterModel
import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel
import org.wysaid.view.ImageGLSurfaceView

@SuppressLint("UseCompatLoadingForColorStateLists")
@Composable
fun FilterItemView(
    selectedSticker: WorkOpModel,
    currentFilter: FilterModel,
    bitmap: Bitmap?
) {

    // With no bitmap yet, an empty Box is emitted, so no GL view is created.
    if (bitmap == null) {
        Box(Modifier) { }
    } else {
        AndroidView(
            factory = { ctx: Context ->
                val layout = LinearLayout(ctx)
                layout.orientation = LinearLayout.VERTICAL

                val imageContainer = ImageGLSurfaceView(ctx, null)
                imageContainer.displayMode = ImageGLSurfaceView.DisplayMode.DISPLAY_ASPECT_FIT
                imageContainer.setSurfaceCreatedCallback {
                    // Layout params take pixels, so 150 is 150 px, not dp.
                    imageContainer.layoutParams.width = 150
                    imageContainer.layoutParams.height = 150
                    // These calls run inside the surface-created callback, so the bitmap and
                    // filter reach the view only after its GL surface exists.
                    imageContainer.setImageBitmap(bitmap)
                    imageContainer.setFilterWithConfig(currentFilter.command)
                    imageContainer.setFilterIntensity(1f)
                }
                layout.addView(imageContainer)

                val text = TextView(ctx).apply {
                    // The label starts at one line; the update block later sets it to two.
                    text = ctx.getString(currentFilter.stringId)
                    textAlignment = TextView.TEXT_ALIGNMENT_CENTER
                    setTextColor(ctx.getColor(R.color.white))
                    textSize = 10F
                    maxLines = 1
                }
                layout.addView(text)
                layout
            },
            update = { view ->
                view.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                view.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                val newColor = if (selectedSticker.adjustProps.filter == currentFilter.command) view.context.getColor(R.color.accent) else view.context.getColor(R.color.white)
                view.children.forEach {
                    // The label turns accent only when selectedSticker.adjustProps.filter equals
                    // this filter's command exactly; for example, a filter set to "A" highlights
                    // only the tile whose command is "A", and every other tile stays white.
                    if (it is TextView) {
                        it.text = it.context.getString(currentFilter.stringId)
                        it.setTextColor(newColor)
                        it.textAlignment = TextView.TEXT_ALIGNMENT_CENTER
                        it.maxLines = 2
                    } else if (it is ImageGLSurfaceView) {
                        it.layoutParams.width = 150
                        it.layoutParams.height = 150
                        // The update block calls the view directly, with no callback, so a new
                        // bitmap or filter reaches a view that was already built.
                        it.setImageBitmap(bitmap)
                        it.setFilterWithConfig(currentFilter.command)
                        it.setFilterIntensity(1f)
                    }
                }
            }
        )
    }
}
