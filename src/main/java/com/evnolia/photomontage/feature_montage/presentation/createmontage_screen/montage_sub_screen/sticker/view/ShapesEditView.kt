/*
 * Renders the editing controls for the selected shape overlay inside a horizontal pager, with one
 * page for each sub-step listed in MontageSubStep.SHAPES.items. Each control changes the selected
 * overlay's property objects in place and then passes that same overlay to
 * viewModel.updateCurrentState. That call is the only way an edit reaches the view model. A
 * remembered SelectingColor value, shared by all pages, decides whether the colour dialog is shown
 * and which property it edits: the COLOR page sets it, and the dialog's dismiss resets it to NONE.
 * When the editing state has no selected overlay, every page is empty.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BorderColor
import androidx.compose.material.icons.filled.Brightness2
import androidx.compose.material.icons.filled.CallMade
import androidx.compose.material.icons.filled.ColorLens
import androidx.compose.material.icons.filled.CropDin
import androidx.compose.material.icons.filled.JoinLeft
import androidx.compose.material.icons.filled.WifiProtectedSetup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.evnolia.photomontage.R
import com.evnolia.photomontage.feature_montage.domain.models.ShapeFillType
import com.evnolia.photomontage.feature_montage.domain.models.ShapeType
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.models.MontageSubStep
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.state.CreateMontageState
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views.ButtonWithText
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views.CircularSlider
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views.CustomSeekBar
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views.RenderingPathView
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views.TappableTextViewWithIcon
import com.evnolia.photomontage.feature_montage.presentation.dialog.SelectColorDialog
import com.evnolia.photomontage.ui.theme.accent
import com.evnolia.photomontage.ui.theme.primary

/**
 * Edit panel for the selected shape overlay. Each pager page shows its own sub-step of
 * MontageSubStep.SHAPES.
 */
@Composable
fun ShapesEditView(
    pagerState: PagerState,
    viewModel: CreateMontageViewModel
) {
    // Read once, outside the pager, so every page and every callback below works against the same
    // editingState snapshot and the same selectedOverlay object.
    val editingState = viewModel.editingState.value
    // Held with remember so the choice survives recomposition. It lives outside HorizontalPager,
    // so a button on the COLOR page can open a dialog that the current page's composition then
    // shows. NONE means no dialog.
    val openColorPickerDialog = remember {
        mutableStateOf(SelectingColor.NONE)
    }
    // Size of each shape preview in the picker row. It sets the box through Modifier.size and
    // also, converted to pixels, the drawing size passed to RenderingPathView.
    val dimShapeInDp = 45
    // The dp-to-px conversion uses the current density, so on a density of 3 the 45 dp box becomes
    // 135 px. The two values must stay derived from the same number, or the drawn preview will not
    // match its box.
    val dimShapeInPx = with(LocalDensity.current) { dimShapeInDp.dp.toPx() }
    // The page index is used at 107 to look up MontageSubStep.SHAPES.items. The pager's page count
    // must therefore not exceed that list's size, or the lookup throws an index out of bounds
    // exception.
    HorizontalPager(state = pagerState) { page ->
        val screenHeightInDp = LocalConfiguration.current.screenHeightDp
        // Caps the panel at 35% of the screen height. For example, an 800 dp tall screen gives a
        // 280 dp limit. Taller content scrolls inside the Column below.
        val maxHeightInDp = screenHeightInDp * 0.35
        if (editingState.hasSelectedOverlay()) {
            val selectedOverlay = editingState.selectedOverlay

            //when button Select Color is clicked, open dialog
            if (openColorPickerDialog.value != SelectingColor.NONE) {
                // Called during composition, so it runs again on every recomposition while a
                // colour target is set. It is set back to false only from onDismiss.
                viewModel.showingColorPicker(true)
                // The starting colour depends on the target: STROKE reads
                // shapeProps.shapeStrokeColor, and any other non-NONE value reads
                // textProps.colorForRendering. The shape's fill colour is therefore kept in
                // textProps. The suggested colours come from casting viewModel.state.value to
                // CreateMontageState.
                SelectColorDialog(
                    color = if(openColorPickerDialog.value == SelectingColor.STROKE){
                        selectedOverlay.shapeProps.shapeStrokeColor
                    }else{
                        selectedOverlay.textProps.colorForRendering
                    },
                    suggestedColors = (viewModel.state.value as CreateMontageState).dominantColors,
                    onDismiss = {
                        viewModel.showingColorPicker(false)
                        openColorPickerDialog.value = SelectingColor.NONE
                    },
                    onSelect = { colorEnvelope ->
                        when (openColorPickerDialog.value) {
                            // onSelect writes the hex code to the stroke colour for STROKE and to
                            // textProps for any other value. It does not reset
                            // openColorPickerDialog, so only onDismiss closes the dialog from this
                            // side.
                            SelectingColor.STROKE -> {selectedOverlay.shapeProps.changeShapeStrokeColor(colorEnvelope.hexCode)}
                            else -> {selectedOverlay.textProps.changeColor(colorEnvelope.hexCode)}
                        }
                        viewModel.updateCurrentState(selectedOverlay)
                    }
                )
            }

            // The heightIn cap together with verticalScroll lets the long PROPRIETY page scroll,
            // instead of overflowing, when it exceeds 35% of the screen.
            Column(
                modifier = Modifier
                    .heightIn(0.dp, maxHeightInDp.dp)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 4.dp, vertical = 4.dp)
            ) {
                // Picks the controls for this page from the sub-step at the page's position in
                // SHAPES.items. Sub-steps other than PROPRIETY and COLOR fall through to the
                // placeholder.
                when (MontageSubStep.SHAPES.items[page]) {
                    MontageSubStep.PROPRIETY -> {
                        // Receives the view model and the overlay directly, so any changes it
                        // makes go through its own calls rather than through the
                        // updateCurrentState pattern used below.
                        ChangeLevelOverlayView(
                            viewModel,
                            selectedOverlay
                        )
                        Row(
                            modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Each tap toggles the fill style in place and pushes the overlay. The
                            // icon below is recomputed from the new shapeFilled value on
                            // recomposition.
                            Button(onClick = {
                                selectedOverlay.shapeProps.toggleShapeFillStyle()
                                viewModel.updateCurrentState(selectedOverlay)
                            }) {
                                // Icon mapping: FILL shows circle, STROKE_FILL shows
                                // circle_slice_8, and any other fill type shows circle_outline.
                                Icon(
                                    painter = painterResource(
                                        id = selectedOverlay.shapeProps.shapeFilled.let {
                                            when (it) {
                                                ShapeFillType.FILL -> R.drawable.circle
                                                ShapeFillType.STROKE_FILL -> R.drawable.circle_slice_8
                                                else -> R.drawable.circle_outline
                                            }
                                        }), contentDescription = "Change shape style"
                                )
                            }
                            // One preview for each ShapeType entry, in declaration order. Item i
                            // maps to ShapeType.values()[i].
                            LazyRow(modifier = Modifier.fillMaxWidth()) {
                                items(ShapeType.values().size) { i ->
                                    val shape = ShapeType.values()[i]
                                    // factory creates and initialises the view once, with the
                                    // shape, the overlay, the theme primary and accent colours and
                                    // the pixel size. update runs on later recompositions and
                                    // passes the current overlay again, so each preview redraws
                                    // once the overlay changes, for example after another shape is
                                    // chosen.
                                    AndroidView(factory = { context ->
                                        RenderingPathView(context).apply {
                                            init(
                                                shape,
                                                selectedOverlay,
                                                primary.toArgb(),
                                                accent.toArgb(),
                                                dimShapeInPx
                                            )
                                        }
                                    }, modifier = Modifier
                                        .size(dimShapeInDp.dp)
                                        .padding(horizontal = 6.dp)
                                        .clickable {
                                            // Changes the shape on the overlay's own shapeProps
                                            // and then pushes the overlay. The previews then pick
                                            // up the new shape through their update callback.
                                            selectedOverlay.shapeProps.changeShape(shape)
                                            viewModel.updateCurrentState(selectedOverlay)
                                        }, update = { it ->
                                        //redraw the preview with the selected overlay
                                        (it as RenderingPathView).updateShape(selectedOverlay)
                                    })
                                }
                            }
                        }
                        // The alpha range starts at 1, not 0, so this slider can never set the
                        // overlay fully transparent.
                        CustomSeekBar(
                            value = selectedOverlay.adjustProps.alphaValue,
                            titleId = R.string.alpha_value,
                            range = 1f..100f,
                            100f,
                            false,
                            true,
                            onChange = { value ->
                                selectedOverlay.adjustProps.changeAlpha(value)
                                viewModel.updateCurrentState(selectedOverlay)
                            },
                            iconVector = Icons.Default.JoinLeft
                        )
                        // Rotation is limited to a symmetric range from -180 to 180, which covers
                        // one full turn.
                        CustomSeekBar(
                            value = selectedOverlay.adjustProps.zRotation,
                            titleId = R.string.z_rotation,
                            range = -180f..180f,
                            0f,
                            onChange = { value ->
                                selectedOverlay.adjustProps.changeZRotation(value)
                                viewModel.updateCurrentState(selectedOverlay)
                            }
                        )
                        // Shadow size runs from 0 to 20. At the lower end the slider can reach
                        // zero.
                        CustomSeekBar(
                            value = selectedOverlay.shadowProps.shadowSize,
                            titleId = R.string.shadow,
                            range = 0f..20f,
                            0f,
                            false,
                            onChange = { value ->
                                selectedOverlay.shadowProps.changeShadow(value)
                                viewModel.updateCurrentState(selectedOverlay)
                            },
                            iconVector = Icons.Default.Brightness2
                        )
                        // Groups the text field, the dial and the distance slider that control
                        // shadow direction and offset.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(start = 14.dp),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The stored angle is shifted by 180 for display, and onChange
                            // subtracts 180 again before storing. For example, a stored 0 shows as
                            // 180, and entering 270 stores 90. The dial at 212 uses the same
                            // offset, so the two stay in step.
                            TappableTextViewWithIcon(
                                value = selectedOverlay.shadowProps.shadowDegreeProspective + 180f,
                                titleId = R.string.shadow_prospective,
                                showDegrees = true,
                                onChange = { value ->
                                    selectedOverlay.shadowProps.changeShadowProspective(value - 180f)
                                    viewModel.updateCurrentState(selectedOverlay)
                                },
                                titleScreenWidth = .2,
                                iconVector = Icons.Default.WifiProtectedSetup
                            )
                            // The dial is sized to a quarter of the screen width, so a 400 dp wide
                            // screen gives a 100 dp dial. Its angle and onChange use the same 180
                            // offset as the text field, with the reported value converted to Float
                            // before the subtraction.
                            CircularSlider(
                                modifier = Modifier.size(
                                    (LocalConfiguration.current.screenWidthDp * 0.25f).dp
                                ),
                                stroke = 10f,
                                progressColor = accent,
                                angle = 180 + selectedOverlay.shadowProps.shadowDegreeProspective,
                                onChange = { value ->
                                    selectedOverlay.shadowProps.changeShadowProspective(value.toFloat() - 180f)
                                    viewModel.updateCurrentState(selectedOverlay)
                                }
                            )
                            // Fixed gap between the dial and the distance slider.
                            Spacer(modifier = Modifier.size(16.dp))
                            // Distance runs from 0 to 10. The slider is limited to 40% of the
                            // screen width because it shares the Row with the text field and the
                            // dial, and it shows its title under the bar.
                            CustomSeekBar(
                                value = selectedOverlay.shadowProps.shadowDistanceFromCenter,
                                titleId = R.string.shadow_distance,
                                range = 0f..10f,
                                0f,
                                false,
                                modifier = Modifier
                                    .width((LocalConfiguration.current.screenWidthDp * 0.4f).dp)
                                    .padding(horizontal = 8.dp),
                                onChange = { value ->
                                    selectedOverlay.shadowProps.changeShadowDistance(value)
                                    viewModel.updateCurrentState(selectedOverlay)
                                },
                                showingTitleUnderBar = true,
                                iconVector = Icons.Default.CallMade
                            )
                        }
                    }
                    // The COLOR page only sets the dialog target; the dialog itself is composed at
                    // the top of the page once openColorPickerDialog leaves NONE.
                    MontageSubStep.COLOR -> {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceAround,
                            verticalAlignment = Alignment.Top
                        ) {
                            // Sets the target to COLOR, so the dialog opens with, and writes to,
                            // the colour kept in textProps.
                            ButtonWithText(
                                iconVector = Icons.Default.ColorLens,
                                textId = R.string.shape_color,
                                onTap = {
                                    //open dialog and change color
                                    openColorPickerDialog.value = SelectingColor.COLOR
                                }
                            )
                            // Sets the target to STROKE, so the dialog reads and changes the
                            // shape's stroke colour.
                            ButtonWithText(
                                iconVector = Icons.Default.BorderColor,
                                textId = R.string.shape_border_color,
                                onTap = {
                                    openColorPickerDialog.value = SelectingColor.STROKE
                                }
                            )
                        }
                        // Border width runs from 0 to 20. Like every slider here, each change is
                        // written straight to the overlay and pushed to the view model.
                        CustomSeekBar(
                            value = selectedOverlay.shapeProps.shapeBorderSize,
                            titleId = R.string.border_size,
                            range = 0f..20f,
                            10f,
                            false,
                            onChange = { value ->
                                selectedOverlay.shapeProps.changeBorderSize(value)
                                viewModel.updateCurrentState(selectedOverlay)
                            },
                            iconVector = Icons.Default.CropDin
                        )
                    }
                    else -> {
                        // Placeholder shown for any sub-step in SHAPES.items that has no controls
                        // of its own.
                        Text(text = "...")
                    }
                }
            }
        }
    }
}
