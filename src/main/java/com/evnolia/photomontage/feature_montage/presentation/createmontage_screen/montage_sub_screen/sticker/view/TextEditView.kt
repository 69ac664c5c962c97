/*
 * Builds the text-overlay editing panel as a horizontal pager with one page per text sub-step:
 * properties, background, font and keyboard. Each page reads the currently selected text overlay
 * from the view model's editing state and shows controls bound to its text, adjust and shadow
 * properties. Each control forwards its new value to a handler function built with the view model
 * and the overlay, and those handlers push the change back into the view model. A per-page
 * colour-selection state decides whether a colour dialog is shown and which overlay colour it
 * edits. Nothing is drawn on a page while no text overlay is selected.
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
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.rememberLazyStaggeredGridState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.RadioButton
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BorderColor
import androidx.compose.material.icons.filled.Brightness2
import androidx.compose.material.icons.filled.CallMade
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ColorLens
import androidx.compose.material.icons.filled.CropDin
import androidx.compose.material.icons.filled.FormatAlignCenter
import androidx.compose.material.icons.filled.FormatAlignLeft
import androidx.compose.material.icons.filled.FormatAlignRight
import androidx.compose.material.icons.filled.FormatBold
import androidx.compose.material.icons.filled.FormatColorText
import androidx.compose.material.icons.filled.FormatItalic
import androidx.compose.material.icons.filled.JoinLeft
import androidx.compose.material.icons.filled.RoundedCorner
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material.icons.filled.SwapVert
import androidx.compose.material.icons.filled.TextFields
import androidx.compose.material.icons.filled.WifiProtectedSetup
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evnolia.photomontage.R
import com.evnolia.photomontage.feature_montage.domain.models.TextFontStyle
import com.evnolia.photomontage.feature_montage.domain.models.TextOverlayAlign
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.models.MontageSubStep
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.state.CreateMontageEditState
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.state.CreateMontageState
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views.ButtonWithText
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views.CircularSlider
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views.CustomSeekBar
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views.TappableTextViewWithIcon
import com.evnolia.photomontage.feature_montage.presentation.dialog.SelectColorDialog
import com.evnolia.photomontage.feature_montage.utility.getColor
import com.evnolia.photomontage.ui.theme.accent

/**
 * Takes the pager state from the caller, so the caller controls which sub-step page is shown. The
 * view model is both the source of the overlay being edited and the target of every change made on
 * these pages.
 */
@Composable
fun TextEditView(pagerState: PagerState, viewModel: CreateMontageViewModel) {

    // The cast throws if the editing state is any other type, so this panel may only be composed
    // while a montage edit is in progress. The state is read once here, and every page below
    // shares that same value.
    val editingState = viewModel.editingState.value as CreateMontageEditState

    // Captured outside the pager so the keyboard page's confirm button can clear focus from the
    // text field.
    val focusManager = LocalFocusManager.current

    // The page lambda runs separately for each page the pager composes, so everything remembered
    // inside it belongs to that page rather than to the whole panel.
    HorizontalPager(state = pagerState) { page ->

        val focusRequester = remember { FocusRequester() }

        // The sub-step comes from the page being composed, so the page index must stay a valid
        // index into MontageSubStep.TEXT.items or this lookup throws.
        val subStep = MontageSubStep.TEXT.items[page]

        // Caps each page's panel at 35% of the screen height. For example, an 800 dp tall screen
        // gives a limit of 280 dp, and anything taller scrolls.
        val infoMaxHeightDp = (LocalConfiguration.current.screenHeightDp * 0.35).dp

        // NONE means no colour dialog is shown. Any other value opens the dialog and picks which
        // overlay colour it starts from. The state is remembered per page, so it resets when that
        // page leaves composition.
        val stateSelectingColor = remember { mutableStateOf(SelectingColor.NONE) }

        // Without a selected text overlay the page stays empty, so every control below can read
        // the selected overlay without further checks.
        if (editingState.hasSelectedTextOverlay()) {

            // The control handlers below work on this overlay object. The shadow colour swatches,
            // for example, assign a field on it directly and then pass it to updateCurrentState.
            val textOverlay = editingState.selectedOverlay

            // While a colour is being chosen, showingColorPicker(true) is sent to the view model
            // on every recomposition. Dismissing the dialog sends false and resets the selection
            // to NONE, which also removes the dialog.
            if (stateSelectingColor.value != SelectingColor.NONE) {
                viewModel.showingColorPicker(true)
                // The dialog starts from the background rectangle colour for BACKGROUND and the
                // stroke colour for STROKE. For any other non-NONE value it starts from the text
                // colour. The suggested swatches are the dominantColors of the screen state, which
                // is cast the same way the editing state is. The select handler receives the
                // selection state, so it can see which colour is being edited.
                SelectColorDialog(
                    color = if (stateSelectingColor.value == SelectingColor.BACKGROUND)
                        textOverlay.textProps.backgroundRectColor
                    else if (stateSelectingColor.value == SelectingColor.STROKE)
                        textOverlay.textProps.textStrokeColor
                    else
                        textOverlay.textProps.textColor,
                    suggestedColors = (viewModel.state.value as CreateMontageState).dominantColors,
                    onDismiss = {
                        viewModel.showingColorPicker(false)
                        stateSelectingColor.value = SelectingColor.NONE
                    },
                    onSelect = ApplyPickedColor(viewModel, textOverlay, stateSelectingColor)
                )
            }

            // The height cap and vertical scroll together keep long pages, such as the properties
            // page, inside 35% of the screen while still letting every control be reached.
            Column(
                modifier = Modifier
                    .heightIn(min = 0.dp, max = infoMaxHeightDp)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 4.dp, vertical = 4.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Each sub-step gets its own set of controls. Any sub-step that is not listed here
                // shows only a placeholder.
                when (subStep) {

                    // Properties page: layer order, rotation, opacity, text colour, alignment,
                    // style, spacing, stroke, size and the shadow settings, stacked top to bottom.
                    MontageSubStep.PROPRIETY -> {
                        Column {

                            // Sits first on the page and receives the same view model and overlay
                            // as every other control here.
                            ChangeLevelOverlayView(viewModel, textOverlay)

                            // Rotation runs from -180 to 180 with 0 as the default. Each change is
                            // passed to the handler built from the view model and the overlay.
                            CustomSeekBar(
                                textOverlay.adjustProps.zRotation,
                                titleId = R.string.z_rotation,
                                range = -180f..180f,
                                defaultValue = 0f,
                                onChange = {
                                    ApplyZRotation(viewModel, textOverlay)(it)
                                }
                            )

                            // Opacity runs from 1 to 100 and defaults to 100, so the lowest value
                            // the bar offers is 1, not 0. The two extra positional flags are
                            // passed to CustomSeekBar unchanged.
                            CustomSeekBar(
                                textOverlay.adjustProps.alphaValue,
                                titleId = R.string.alpha_value,
                                range = 1f..100f,
                                defaultValue = 100f,
                                false,
                                true,
                                iconVector = Icons.Default.JoinLeft,
                                onChange = {
                                    TextEditViewAlphaChange(viewModel, textOverlay)(it)
                                }
                            )

                            /** TEXT COLOR  -  LEFT-CENTER-RIGHT ALIGNMENT  -  STYLE(NORMAL-BOLD-ITALIC) **/

                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                verticalAlignment = Alignment.Top,
                                horizontalArrangement = Arrangement.SpaceAround
                            ) {

                                // The handler is given this page's selection state, the same state
                                // that decides above whether the colour dialog is shown.
                                ButtonWithText(
                                    iconVector = Icons.Default.FormatColorText,
                                    onTap = {
                                        TextEditViewOpenTextColorPicker(stateSelectingColor)()
                                    }
                                )

                                // The icon mirrors the current alignment: NORMAL shows left,
                                // CENTER shows centre, and any other value shows right. A tap
                                // hands the overlay to the next-alignment handler.
                                ButtonWithText(
                                    iconVector =
                                    if (textOverlay.textProps.textAlign == TextOverlayAlign.NORMAL)
                                        Icons.Default.FormatAlignLeft
                                    else if (textOverlay.textProps.textAlign == TextOverlayAlign.CENTER)
                                        Icons.Default.FormatAlignCenter
                                    else
                                        Icons.Default.FormatAlignRight,
                                    onTap = {
                                        TextEditViewNextTextAlign(viewModel, textOverlay)()
                                    }
                                )

                                // The icon mirrors the current font style: NORMAL shows plain text
                                // fields, BOLD shows bold, and any other style shows italic.
                                ButtonWithText(
                                    iconVector =
                                    if (textOverlay.textProps.fontStyle == TextFontStyle.NORMAL)
                                        Icons.Default.TextFields
                                    else if (textOverlay.textProps.fontStyle == TextFontStyle.BOLD)
                                        Icons.Default.FormatBold
                                    else
                                        Icons.Default.FormatItalic,
                                    onTap = {
                                        TextEditViewNextTextStyle(viewModel, textOverlay)()
                                    }
                                )

                            }

                            // Letter spacing runs from -1 to 3 and defaults to 0, so negative
                            // values squeeze characters together.
                            CustomSeekBar(
                                textOverlay.textProps.letterSpacing,
                                titleId = R.string.letter_spacing,
                                range = -1f..3f,
                                defaultValue = 0f,
                                false,
                                onChange = {
                                    TextEditViewLetterSpacing(viewModel, textOverlay)(it)
                                }
                            )

                            // Line spacing runs from 0.2 to 4 and defaults to 1.
                            CustomSeekBar(
                                textOverlay.textProps.lineSpacing,
                                titleId = R.string.line_spacing,
                                range = 0.2f..4f,
                                defaultValue = 1f,
                                false,
                                onChange = {
                                    TextEditViewLineSpacing(viewModel, textOverlay)(it)
                                }
                            )

                            // Groups the stroke-colour button with the stroke-size bar. The button
                            // sets STROKE directly, which opens the dialog starting from the
                            // current stroke colour.
                            Row(
                                modifier = Modifier.padding(start = 20.dp),
                                verticalAlignment = Alignment.Top,
                                horizontalArrangement = Arrangement.Start
                            ) {

                                /** TEXT STROKE SIZE **/
                                ButtonWithText(
                                    iconVector = Icons.Default.BorderColor,
                                    onTap = {
                                        stateSelectingColor.value = SelectingColor.STROKE
                                    }
                                )

                                // Stroke size runs from 0 to 20 with 0 as the default.
                                CustomSeekBar(
                                    textOverlay.textProps.textStrokeSize,
                                    titleId = R.string.text_stroke,
                                    range = 0f..20f,
                                    defaultValue = 0f,
                                    false,
                                    iconVector = Icons.Default.CropDin,
                                    onChange = {
                                        TextEditViewStrokeSize(viewModel, textOverlay)(it)
                                    }
                                )

                            }

                            /** TEXT SIZE **/

                            CustomSeekBar(
                                textOverlay.textProps.textSize,
                                titleId = R.string.text_size,
                                range = 20f..100f,
                                defaultValue = 100f,
                                false,
                                onChange = {
                                    TextEditViewTextSize(viewModel, textOverlay)(it)
                                }
                            )

                            /** SHADOW SIZE **/
                            CustomSeekBar(
                                textOverlay.shadowProps.shadowSize,
                                titleId = R.string.shadow,
                                range = 0f..20f,
                                defaultValue = 0f,
                                false,
                                iconVector = Icons.Default.Brightness2,
                                onChange = {
                                    ShadowChangeUpdate(viewModel, textOverlay)(it)
                                }
                            )

                            /** SHADOW DEGREE PROSPECTIVE - DISTANCE FROM CENTER **/

                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(start = 14.dp),
                                horizontalArrangement = Arrangement.Center,
                                verticalAlignment = Alignment.CenterVertically
                            ) {

                                // The tap steps the value by 90, back to 0 from 270 on.
                                TappableTextViewWithIcon(
                                    value = textOverlay.shadowProps.shadowDegreeProspective,
                                    titleId = R.string.shadow_prospective,
                                    iconVector = Icons.Default.WifiProtectedSetup,
                                    onChange = {
                                        ShadowProspectiveUpdate(viewModel, textOverlay)(
                                            if (textOverlay.shadowProps.shadowDegreeProspective >= 270f) 0f
                                            else textOverlay.shadowProps.shadowDegreeProspective + 90f
                                        )
                                    }
                                )

                                // Sized at a quarter of the screen width, for example 100 dp on a
                                // 400 dp wide screen. Dragging it writes the angle through the
                                // same handler as the tap control beside it, so both always show
                                // the same value.
                                CircularSlider(
                                    modifier = Modifier.size((LocalConfiguration.current.screenWidthDp * 0.25f).dp),
                                    stroke = 10f,
                                    progressColor = accent,
                                    angle = textOverlay.shadowProps.shadowDegreeProspective,
                                    onChange = {
                                        ShadowProspectiveUpdate(viewModel, textOverlay)(it)
                                    }
                                )

                                // Fixed 16 dp gap between the angle dial and the distance bar.
                                Spacer(modifier = Modifier.size(16.dp))

                                // Distance runs from 0 to 10 and defaults to 0. The bar is 40% of
                                // the screen width, for example 160 dp on a 400 dp screen, with
                                // its title shown under the bar.
                                CustomSeekBar(
                                    textOverlay.shadowProps.shadowDistanceFromCenter,
                                    titleId = R.string.shadow_distance,
                                    range = 0f..10f,
                                    defaultValue = 0f,
                                    false,
                                    modifier = Modifier
                                        .width((LocalConfiguration.current.screenWidthDp * 0.4f).dp)
                                        .padding(horizontal = 8.dp),
                                    iconVector = Icons.Default.CallMade,
                                    showingTitleUnderBar = true,
                                    onChange = {
                                        ShadowDistanceUpdate(viewModel, textOverlay)(it)
                                    }
                                )
                            }

                            /** SHADOW COLOR**/

                            LazyRow(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 16.dp),
                            ) {
                                // One lazy item is emitted per sticker colour, in the order
                                // stickerColors() returns them.
                                stickerColors().forEach { color ->
                                    item {
                                        // A swatch shows as selected when the overlay's stored
                                        // shadow colour, converted with getColor, equals this
                                        // swatch's colour. A tap stores the colour as a hash
                                        // followed by uppercase hex digits padded to eight (for
                                        // example 0xFF112233 becomes "#FF112233") and then pushes
                                        // the overlay to the view model.
                                        ButtonWithBackgroundColor(
                                            color = Color(color),
                                            elevation = 1.dp,
                                            selected = Color(textOverlay.shadowProps.shadowColor.getColor()) == Color(
                                                color
                                            ),
                                            onClick = {
                                                textOverlay.shadowProps.shadowColor = String.format("#%08X", color)
                                                viewModel.updateCurrentState(textOverlay)
                                            }
                                        )
                                    }
                                }
                            }

                        }
                    }

                    // Background page: the rectangle toggle and its colour on one row, followed by
                    // bars for corner radius and horizontal and vertical padding.
                    MontageSubStep.BACKGROUND -> {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceAround,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Tapping the label row calls the toggle handler without a value. The
                            // switch instead passes its new checked state to a separate handler,
                            // so the row and the switch use different paths.
                            Row(
                                modifier = Modifier.clickable {
                                    BackgroundRectToggle(viewModel, textOverlay)()
                                },
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.Start,
                            ) {
                                // Label for the rectangle switch, kept small at 12 sp to fit the
                                // row.
                                Text(text = stringResource(R.string.background_rect), fontSize = 12.sp)
                                // The switch always reflects backgroundRectShowing, so it only
                                // changes once its handler updates that value on the overlay.
                                Switch(
                                    checked = textOverlay.textProps.backgroundRectShowing,
                                    onCheckedChange = {
                                        BackgroundRectToggleFlag(viewModel, textOverlay)(it)
                                    }
                                )
                            }
                            // This button only opens the colour dialog while the background
                            // rectangle is shown.
                            ButtonWithText(
                                iconVector = Icons.Default.ColorLens,
                                textId = R.string.background_rect_color,
                                textSize = 12.sp,
                                onTap = {
                                    if (textOverlay.textProps.backgroundRectShowing) {
                                        // Setting BACKGROUND opens the dialog starting from the
                                        // current rectangle colour.
                                        stateSelectingColor.value = SelectingColor.BACKGROUND
                                    }
                                }
                            )
                        }

                        // Corner radius runs from 0 to 60 and defaults to 10, unlike the padding
                        // bars, whose defaults are 0.
                        CustomSeekBar(
                            textOverlay.textProps.textBackgroundCorners,
                            titleId = R.string.corners,
                            range = 0f..60f,
                            defaultValue = 10f,
                            iconVector = Icons.Default.RoundedCorner,
                            onChange = {
                                BackgroundCornersUpdate(viewModel, textOverlay)(it)
                            }
                        )

                        // Horizontal padding runs from 0 to 80, twice the range of the vertical
                        // padding below.
                        CustomSeekBar(
                            textOverlay.textProps.backgroundPaddingH,
                            titleId = R.string.padding_h,
                            range = 0f..80f,
                            defaultValue = 0f,
                            false,
                            true,
                            iconVector = Icons.Default.SwapHoriz,
                            onChange = {
                                BackgroundPaddingHUpdate(viewModel, textOverlay)(it)
                            }
                        )

                        // Vertical padding runs from 0 to 40 with 0 as the default.
                        CustomSeekBar(
                            textOverlay.textProps.backgroundPaddingV,
                            titleId = R.string.padding_v,
                            range = 0f..40f,
                            defaultValue = 0f,
                            false,
                            true,
                            iconVector = Icons.Default.SwapVert,
                            onChange = {
                                BackgroundPaddingVUpdate(viewModel, textOverlay)(it)
                            }
                        )

                    }

                    // Font page: a staggered grid of fonts, held to the same height cap as the
                    // page.
                    MontageSubStep.FONT -> {

                        // The grid sits inside the vertically scrolling Column. The max height
                        // gives it a finite bound, because Compose rejects a vertically scrolling
                        // lazy layout that is measured with unbounded height.
                        val modifier = Modifier
                            .heightIn(min = 0.dp, max = infoMaxHeightDp)
                            .fillMaxWidth()

                        // FixedSize fits as many columns of this width as the row allows. At 43%
                        // of the screen width, a 400 dp screen gets 172 dp columns, so two fit
                        // (344 dp) and a third would not.
                        val columns = StaggeredGridCells.FixedSize(
                            (LocalConfiguration.current.screenWidthDp * 0.43).toFloat().dp
                        )

                        // Items are spaced 10 dp apart vertically, and the row of columns is
                        // centred horizontally.
                        LazyVerticalStaggeredGrid(
                            columns = columns,
                            modifier = modifier,
                            state = rememberLazyStaggeredGridState(),
                            verticalItemSpacing = 10.dp,
                            horizontalArrangement = Arrangement.Center
                        ) {
                            // Each entry is a font file, drawn in its own font; tapping it selects
                            // the font.
                            FontItemsBuilder(viewModel, textOverlay)(this)
                        }
                    }

                    // Keyboard page: a single text field that edits the overlay's text.
                    MontageSubStep.KEYBOARD -> {
                        Row(
                            verticalAlignment = Alignment.Top,
                            horizontalArrangement = Arrangement.Start
                        ) {
                            // The text is read again from the editing state rather than from
                            // textOverlay, falling back to an empty string when no text overlay is
                            // selected.
                            val text =
                                if (editingState.hasSelectedTextOverlay()) editingState.selectedOverlay.textProps.text
                                else ""
                            // This is a controlled field: what is typed only shows once the
                            // typed-text handler has updated the state this value is read from. It
                            // carries the page's focus requester, and the confirm button clears
                            // focus instead of submitting anything.
                            TextField(
                                value = text,
                                onValueChange = {
                                    TypedTextUpdate(viewModel)(it)
                                },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .focusRequester(focusRequester)
                                    .padding(horizontal = 16.dp, vertical = 10.dp)
                                    .padding(bottom = 20.dp),
                                trailingIcon = {
                                    IconButton(
                                        onClick = {
                                            focusManager.clearFocus()
                                        }
                                    ) {
                                        // The tick uses the "done" string as its content
                                        // description and is tinted with the theme's primary
                                        // colour.
                                        Icon(
                                            Icons.Default.Check,
                                            stringResource(R.string.done),
                                            tint = MaterialTheme.colors.primary
                                        )
                                    }
                                }
                            )
                        }
                        LaunchedEffect(Unit) {
                        }
                    }

                    else -> {
                        // Placeholder shown for any sub-step that has no controls of its own.
                        Text(text = "...")
                    }
                }
            }
        }
    }
}
