/*
 * Draws one saved cut file as a square thumbnail inside a lazy staggered grid and wires its
 * gestures. A long press hands the file's path to the delete-dialog state. A tap drops the current
 * cut, removes the cutting overlays, resets the search step and adds the file to the montage. The
 * class holds the shared states and view models once, and the grid calls invoke for each item
 * index.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view

import android.content.Context
import android.net.Uri

import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage
import coil.request.ImageRequest

import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.CutFilesState
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.CutViewModel

class LoadedCutItem(
    private val context: Context,
    private val loadingCutState: CutFilesState,
    private val deleteCutDialog: MutableState<String>,
    private val cutViewModel: CutViewModel,
    private val viewModel: CreateMontageViewModel,
    private val step: MutableState<ImageSearchStep>
) {
    /**
     * index must lie within loadedCuts. Each side is 30% of the screen width, so a 360 dp wide
     * screen gives a 108 dp square, before 4 dp of padding on every edge.
     */
    @Composable
    operator fun LazyStaggeredGridItemScope.invoke(
        index: Int
    ) {
        // This read is used only to build the image request; both click handlers read
        // loadingCutState.loadedCuts again when the gesture happens.
        val loadedCuts = loadingCutState.loadedCuts
        // On tap, the steps run in order: reset the cut image URI with false, remove the cutting
        // overlays, set the step to NONE, then add the file's URI with an empty completion
        // callback.
        AsyncImage(
            model = ImageRequest
                .Builder(context)
                .data(loadedCuts[index])
                .build(),
            contentDescription = "Loaded cut image",
            modifier = Modifier
                .size(
                    width = LocalConfiguration.current.screenWidthDp.times(0.3).dp,
                    height = LocalConfiguration.current.screenWidthDp.times(0.3).dp
                )
                .padding(horizontal = 4.dp, vertical = 4.dp)
                .combinedClickable(
                    onLongClick = {
                        deleteCutDialog.value = loadingCutState.loadedCuts[index].path
                    },
                    onClick = {
                        val file = loadingCutState.loadedCuts[index]
                        val uri = Uri.fromFile(file)
                        cutViewModel.resetCuttedImageUri(false)
                        viewModel.removeCuttingOverlays()
                        step.value = ImageSearchStep.NONE
                        viewModel.addImage(uri, context) {}
                    },
                )
        )
    }
}
