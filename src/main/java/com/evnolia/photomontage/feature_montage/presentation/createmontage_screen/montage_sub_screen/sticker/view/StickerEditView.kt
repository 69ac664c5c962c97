/*
 * Shows the editing controls for the selected sticker overlay in a horizontal pager, with one page
 * per sticker section. The selected overlay comes from the montage view model's editing state.
 * Each control changes the overlay's adjustment properties in place and then passes that same
 * overlay to updateCurrentState, so the montage takes up the change. The properties and filters
 * pages also read the sticker view model's screen state and the bitmap from its editing state.
 * When no overlay is selected, every page composes nothing.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BorderHorizontal
import androidx.compose.material.icons.filled.BorderVertical
import androidx.compose.material.icons.filled.ContentCut
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp

import com.evnolia.photomontage.R
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.models.StickersSections
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.StickerScreenState
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.StickerViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.state.CreateMontageEditState
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views.ButtonWithText
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views.ChangeFilter
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views.ChangeImagePropriety
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views.CustomSeekBar

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun StickerEditView(
    pagerState: PagerState,
    viewModel: CreateMontageViewModel,
    stickerViewModel: StickerViewModel,
) {

    // The cast is unchecked: if editingState holds a value that is not a CreateMontageEditState,
    // composing this view throws a ClassCastException. The same state object is shared by every
    // page the pager composes.
    val editingState = viewModel.editingState.value as CreateMontageEditState

    HorizontalPager(
        state = pagerState
    ) { page ->

        val config = LocalConfiguration.current
        // This is a Double in dp, for example 800 dp × 0.35 = 280 dp. It is turned into Float and
        // then into dp as the column's maximum height, so the controls never take more than about
        // a third of the screen.
        val screenHeight = config.screenHeightDp * 0.35
        // Each composed page's own index is used as an index into StickersSections in declaration order,
        // so the pager must never have more pages than there are sections, or this lookup throws.
        val currentPage = StickersSections.values()[page]

        // The selected overlay is only read after this check, so every control below can use it
        // without a null check. With nothing selected, the page stays empty.
        if (editingState.hasSelectedOverlay()) {
            val selectedOverlay = editingState.selectedOverlay

            // The height cap and verticalScroll work together: content taller than the cap scrolls
            // inside the page instead of pushing the layout. Each page remembers its own scroll
            // position.
            Column(
                modifier = Modifier
                    .heightIn(min = 0.dp, max = screenHeight.toFloat().dp)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 4.dp, vertical = 4.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {

                // Sections that are not matched here reach the empty else branch, so their pages
                // render a blank, height-capped column.
                when (currentPage) {

                    StickersSections.ROTATION -> {

                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceAround,
                            verticalAlignment = Alignment.Top
                        ) {
                            // The two flip buttons differ only in the boolean passed to
                            // toggleFlip. Each tap mutates the overlay first and then pushes it to
                            // the view model, so the model sees the state after the flip.
                            ButtonWithText(
                                iconVector = Icons.Default.BorderVertical,
                                onTap = {
                                    selectedOverlay.adjustProps.toggleFlip(true)
                                    viewModel.updateCurrentState(selectedOverlay)
                                }
                            )
                            ButtonWithText(
                                iconVector = Icons.Default.BorderHorizontal,
                                onTap = {
                                    selectedOverlay.adjustProps.toggleFlip(false)
                                    viewModel.updateCurrentState(selectedOverlay)
                                }
                            )
                        }
                        // Z rotation covers a full turn, −180 to 180. Here the default value of 0
                        // is passed by position rather than by name.
                        CustomSeekBar(
                            value = selectedOverlay.adjustProps.zRotation,
                            titleId = R.string.z_rotation,
                            range = -180f..180f,
                            0f,
                            onChange = {
                                selectedOverlay.adjustProps.changeZRotation(it)
                                viewModel.updateCurrentState(selectedOverlay)
                            },
                            showDegrees = true
                        )
                        // X and Y tilt are limited to −45 to 45 degrees, which is narrower than
                        // the Z range. All three seek bars reset to 0.
                        CustomSeekBar(
                            value = selectedOverlay.adjustProps.xRotation,
                            titleId = R.string.x_rotation,
                            range = -45f..45f,
                            defaultValue = 0f,
                            onChange = {
                                selectedOverlay.adjustProps.changeXRotation(it)
                                viewModel.updateCurrentState(selectedOverlay)
                            },
                            showDegrees = true
                        )
                        CustomSeekBar(
                            value = selectedOverlay.adjustProps.yRotation,
                            titleId = R.string.y_rotation,
                            range = -45f..45f,
                            defaultValue = 0f,
                            onChange = {
                                selectedOverlay.adjustProps.changeYRotation(it)
                                viewModel.updateCurrentState(selectedOverlay)
                            },
                            showDegrees = true
                        )
                    }

                    StickersSections.PROPERTIES -> {
                        // The level control receives the same overlay instance as the property
                        // editor, so changes from either one act on one shared object.
                        ChangeLevelOverlayView(viewModel = viewModel, selectedOverlay)

                        // The screen-state cast here, and the ones on the filters page, throw if
                        // the sticker view model's state is not a StickerScreenState.
                        ChangeImagePropriety(
                            selectedSticker = selectedOverlay,
                            viewModel = viewModel,
                            refreshingFilters = (stickerViewModel.state.value as StickerScreenState).refreshingFilters,
                            stickerViewModel.stateEditing.value.bitmap
                        )

                        ButtonWithText(
                            modifier = Modifier
                                .padding(horizontal = 30.dp, vertical = 20.dp)
                                .fillMaxWidth(),
                            iconVector = Icons.Default.ContentCut,
                            textId = R.string.cut_image,
                            enabled = false,
                            onTap = {
                                CoroutineScope(Dispatchers.IO).launch {
                                    // The coroutine runs in a new IO scope that is not tied to
                                    // composition, so this sequence keeps going even if the view
                                    // leaves the screen.
                                    viewModel.showLoading(true)
                                    // The steps run in a fixed order. The loading indicator comes
                                    // first, then the sticker section switches to the add-image
                                    // state, and the cut is requested only after that switch.
                                    stickerViewModel.changeSection(StickerScreenState.addImage())
                                    // The cut is requested only after a 400 ms pause following the
                                    // section change.
                                    delay(400)
                                    viewModel.cutCurrentSelectedImage(true)
                                }
                            }
                        )

                    }

                    StickersSections.FILTERS -> {
                        // The filter picker gets both the current thumbnail and the full editing
                        // bitmap, so it can work on the small image and still has the original on
                        // hand.
                        ChangeFilter(
                            selectedSticker = selectedOverlay,
                            viewModel = viewModel,
                            refreshingFilters = (stickerViewModel.state.value as StickerScreenState).refreshingFilters,
                            currentThumb = (stickerViewModel.state.value as StickerScreenState).currentBitmapThumb,
                            currentOriginal = stickerViewModel.stateEditing.value.bitmap
                        )
                    }
                    else -> {}
                }
            }
        }
    }
}
