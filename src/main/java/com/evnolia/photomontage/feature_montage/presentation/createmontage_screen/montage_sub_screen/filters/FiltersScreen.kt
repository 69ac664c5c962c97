/*
 * Renders the filters and image-adjustment panel of the montage editor as a small state machine
 * driven by FiltersViewModel's section and property sub-section. A chooser row (section NONE)
 * leads either to preset filters or to property editing. Preset filters are shown as two tabs
 * bound to a two-page pager. Property editing splits again into a chooser, whole-image adjustments
 * and per-selection adjustments. Edits land on the shared CreateMontageViewModel's baseOverlay,
 * while the sub view model holds the open section, the saved default edits and the bitmaps fed to
 * the editors. System back and the header back button each move one level up, and saving over
 * existing saved edits goes through a confirmation dialog.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.filters

import androidx.activity.compose.BackHandler
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.Tab
import androidx.compose.material.TabRow
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CropOriginal
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FilterVintage
import androidx.compose.material.icons.filled.Star
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.evnolia.photomontage.feature_montage.domain.models.AdjustProprietiesModel
import com.evnolia.photomontage.feature_montage.presentation.MainActivity
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.models.MontageSubStep
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.filters.view.FilterImagePropertiesSections
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.filters.view.FilterImageProprietySection
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views.BottomSheetBackButton
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views.ButtonWithText
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views.ChangeFilter
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views.ChangeImagePropriety
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views.MontageBottomItem
import com.evnolia.photomontage.feature_montage.presentation.utils.MyModifiers
import com.evnolia.photomontage.feature_montage.utility.LogUtility
import com.evnolia.photomontage.R
import kotlinx.coroutines.launch

/**
 * Entry composable for the filters step; the caller's viewModel owns the overlay being edited, and
 * every branch below reads and writes viewModel.baseOverlay rather than keeping its own copy.
 */
@Composable
fun FiltersScreen(viewModel: CreateMontageViewModel){
    // Obtained through Hilt and scoped to the current ViewModelStoreOwner, so navigation state
    // (section, sub-section) and saved-edit data survive recomposition. The overlay itself stays
    // in the separate viewModel parameter.
    val subviewmodel = hiltViewModel<FiltersViewModel>()
    // Fraction of the screen height given to the scrollable editing body; section and sub-section
    // are re-read from the sub view model on each recomposition, so changeSection calls redraw the
    // panel.
    val heightRatio = 0.4
    // Int dp times a Double gives a Double, later turned into Dp with .dp; for example, an 800dp
    // tall screen gives 320.0, so most bodies cap at 320dp.
    val fixedPartMaxHeight = LocalConfiguration.current.screenHeightDp*heightRatio

    //variabile che controlla la subsection
    val section = subviewmodel.currentSection()

    // Stato del page pager
    val pagerState =
        rememberPagerState(0,0f) { 2 }

    //titoli dei gestori delle modifiche
    val changeFiltersTabs = listOf(
        mapOf(R.string.all to Icons.Filled.FilterVintage),
        mapOf(R.string.favorites to Icons.Filled.Favorite),
    )

    // Scope tied to this composable, used only to run the suspending pager animation from tab
    // clicks.
    val coroutineScope = rememberCoroutineScope()
    // Cast to MainActivity at every save or load call below, so this screen must be hosted in that
    // activity or the cast throws ClassCastException.
    val context = LocalContext.current
    // Non-null means the overwrite-confirmation dialog is showing; it holds a copy of the adjust
    // properties taken when the star button was pressed. The dialog's Save reads the overlay's
    // current properties again rather than this value.
    val dialogMessage = remember { mutableStateOf<AdjustProprietiesModel?>(null) }

    // Calcoliamo larghezza e altezza in dp una sola volta
    val screenWidth = (LocalConfiguration.current.screenWidthDp * 0.99f).dp
    // Both sizes are computed from the configuration each recomposition; for example, a 400x800dp
    // screen gives 396dp width, halved later to 198dp buttons, and a 760dp height cap used only by
    // the cut-image view.
    val screenHeight = (LocalConfiguration.current.screenHeightDp * 0.95f).dp


    // Back is intercepted only when some section is open, so at the top chooser the system back
    // goes to whatever handler sits below this one.
    BackHandler(enabled= section != FiltersScreenSection.NONE) {
        // Mirrors the header back button so both routes move up the same single level.
        when (section) {
            FiltersScreenSection.NONE -> {
                viewModel.resetSelectedOverlay()
            }
            // Inside property editing, back first leaves a sub-section to the property chooser,
            // and only from that chooser (sub-section NONE) returns to the top chooser.
            FiltersScreenSection.PROPRIETY -> {
                when (subviewmodel.currentPropertySubSection()) {
                    FiltersPropertySubSection.NONE -> {
                        subviewmodel.changeSection(FiltersScreenState.empty())
                    }
                    else -> {
                        subviewmodel.changeSection(FiltersScreenState.propriety())
                    }
                }
            }
            else -> {
                // Any other open section, such as preset filters, goes straight back to the top
                // chooser.
                subviewmodel.changeSection(FiltersScreenState.empty())
            }
        }
    }

    // Shown only while dialogMessage holds a value; dismissing, Cancel and Save all clear it,
    // which closes the dialog on the next recomposition.
    if (dialogMessage.value!=null) {
        AlertDialog(
            onDismissRequest = { dialogMessage.value = null },
            buttons = {
                Row(
                    modifier = Modifier
                        .padding(horizontal = 25.dp, vertical = 8.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top,

                    ) {
                    // Cancel keeps the previously saved edits untouched and only closes the
                    // dialog.
                    Button(
                        colors = ButtonDefaults.buttonColors(backgroundColor = Color.Red),
                        onClick = { dialogMessage.value = null }) {
                        Text(stringResource(R.string.cancel))
                    }
                    // A padding-only spacer that puts a 30dp gap between Cancel and Save.
                    Spacer(Modifier.padding(start = 30.dp))
                    // Confirming overwrites the stored edits with a fresh copy of the overlay's
                    // adjust properties, so later changes to the overlay do not alter what was
                    // saved.
                    Button(
                        onClick = {
                            subviewmodel.saveCurrentAdjustImageEdits(
                                context as MainActivity,
                                viewModel.baseOverlay.adjustProprieties.copy()
                            )
                            dialogMessage.value = null
                        }
                    ) {
                        Text(stringResource(R.string.save))
                    }
                }},
            title = { Text(stringResource(R.string.save_edits)) },
            text = { Text(stringResource(R.string.overwrite_saved_edits)) },
            backgroundColor = Color.Black,
        )
    }

    // animateContentSize smooths the height change when switching between the compact chooser row
    // and the taller editing column.
    Box (
        modifier = MyModifiers.bottomBarBackground().animateContentSize(),
        contentAlignment = Alignment.TopStart
    ) {

        // Top level: two large entry items, one per editing mode, spread evenly across the width.
        if(section == FiltersScreenSection.NONE){
            // prima sezione della gestione dei filtri, dove si sceglie cosa fare
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(4.dp),
                horizontalArrangement = Arrangement.SpaceAround,
                verticalAlignment = Alignment.CenterVertically
            ) {

                // Opening filters hands the current baseOverlay to changeSection along with the
                // new state.
                MontageBottomItem (
                    modifier = Modifier.clickable(
                        onClick = {
                            subviewmodel.changeSection(FiltersScreenState.filters(), viewModel.baseOverlay)
                        }
                    ),
                    subItem = MontageSubStep.FILTER,
                    viewModel = viewModel,
                    forceBig = true,
                )
                // The default image edit is requested on every tap, before the switch to the
                // property chooser.
                MontageBottomItem (
                    modifier = Modifier.clickable(
                        onClick = {
                            subviewmodel.loadDefaultImageEdit(context as MainActivity)
                            subviewmodel.changeSection(FiltersScreenState.propriety())
                        }
                    ),
                    subItem = MontageSubStep.PROPRIETY,
                    viewModel = viewModel,
                    forceBig = true,
                )
            }
        }
        else{
            // riga che ha tutti i pulsanti necessari alla modifica
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                // header CON TITOLO E TAB
                if (subviewmodel.currentPropertySubSection() != FiltersPropertySubSection.IMAGE_SECTIONS)
                    // The header is left out in the image-sections view because
                    // FilterImagePropertiesSections gets its own onBack below.
                    Row(
                        modifier = if (section == FiltersScreenSection.PROPRIETY) Modifier.fillMaxWidth() else Modifier,
                        horizontalArrangement = when(section){
                            // With tabs the header hugs the start; in property editing it fills
                            // the width and uses SpaceBetween, pushing the save buttons to the far
                            // end from the back button.
                            FiltersScreenSection.FILTERS -> Arrangement.Start
                            else -> Arrangement.SpaceBetween
                        },
                        verticalAlignment = Alignment.Top
                    ) {

                        // bottone di back che cambia sottosezione
                        BottomSheetBackButton {
                            // The target depends only on the property sub-section, not on the open
                            // section: NONE returns to the top chooser, any other value returns to
                            // the property chooser.
                            when (subviewmodel.currentPropertySubSection()) {
                                FiltersPropertySubSection.NONE -> {
                                    subviewmodel.changeSection(FiltersScreenState.empty())
                                }
                                else -> {
                                    subviewmodel.changeSection(FiltersScreenState.propriety())
                                }
                            }
                        }


                        //sottoscreen
                        when (section) {

                            // sottosezione per i preset
                            FiltersScreenSection.FILTERS -> {
                                // The selected tab follows the pager, so a swipe on the pager also
                                // moves the tab highlight.
                                TabRow(
                                    selectedTabIndex = pagerState.currentPage
                                ){
                                    // Each tab entry is a one-entry map of string resource to
                                    // icon, read with keys.first() and values.first(); the list
                                    // index is the pager page index, so the list must stay at two
                                    // entries to match the pager count.
                                    changeFiltersTabs.forEachIndexed { index, it ->
                                        Tab(
                                            selected = pagerState.currentPage==index,
                                            onClick = {
                                                coroutineScope.launch {
                                                    // Skips the animation when the tapped tab is already
                                                    // current.
                                                    if (index != pagerState.currentPage)
                                                        pagerState.animateScrollToPage(index)
                                                }
                                            },
                                            text = {
                                                Icon(
                                                    modifier = Modifier.padding(horizontal = 4.dp),
                                                    imageVector = it.values.first(),
                                                    contentDescription = null,
                                                    tint =  Color.White
                                                )
                                                Text(
                                                    text = stringResource(it.keys.first()),
                                                    textAlign = TextAlign.Center,
                                                    fontSize = 16.sp,
                                                    color = Color.White,
                                                    modifier = Modifier.padding(4.dp)
                                                )

                                            },
                                        )
                                    }
                                }

                            }

                            else ->{

                                // Save controls appear only for whole-image adjustments; in the
                                // property chooser this row stays empty.
                                Row(
                                    modifier = Modifier.padding(horizontal = 4.dp),
                                    horizontalArrangement = Arrangement.Start,
                                    verticalAlignment = Alignment.Top
                                ) {


                                    // bottoni di salvataggio delle modifiche

                                    if (subviewmodel.currentPropertySubSection() == FiltersPropertySubSection.ALL) {
                                        // Star button: saves the current adjust properties as the
                                        // stored default, asking for confirmation first only when
                                        // something is already saved.
                                        ButtonWithText(
                                            modifier = Modifier.padding(horizontal = 4.dp),
                                            onTap = {

                                                // se esistono già modifiche salvate chiede conferma, altrimenti salva subito
                                                if (subviewmodel.state.value.hasSavedImageEdits()) {
                                                    // Storing a copy opens the confirmation dialog
                                                    // instead of saving right away.
                                                    dialogMessage.value = viewModel.baseOverlay.adjustProprieties.copy()
                                                } else {
                                                    // Nothing saved yet, so the copy is written without
                                                    // asking.
                                                    subviewmodel.saveCurrentAdjustImageEdits(
                                                        context as MainActivity,
                                                        viewModel.baseOverlay.adjustProprieties.copy()
                                                    )
                                                }
                                            },
                                            iconVector = Icons.Default.Star,
                                        )

                                        // The remove button is offered only when saved edits
                                        // exist, and it disappears once hasSavedImageEdits turns
                                        // false.
                                        if (subviewmodel.state.value.hasSavedImageEdits())
                                            // Restores the overlay to the saved default. The
                                            // refresh and current-state update run even when the
                                            // default is null, so the views still resync.
                                            Button(
                                                onClick = {
                                                    val baseOverlay = viewModel.baseOverlay
                                                    val savedImageEditDefault = subviewmodel.state.value.savedImageEditDefault
                                                    if (savedImageEditDefault != null) {
                                                        // Properties are set before the graphics update so
                                                        // the redraw uses the restored values on the sub
                                                        // view model's current bitmap.
                                                        baseOverlay.setNewAdjustProprieties(savedImageEditDefault)
                                                        viewModel.updateGraphicsForOverlay(baseOverlay, subviewmodel.stateEditing.value.bitmap)
                                                        // this@Row is passed as the log source because the
                                                        // lambda sits inside the Row scope.
                                                        LogUtility.log(this@Row, "Resetting edits with -> $savedImageEditDefault")
                                                    }
                                                    subviewmodel.refreshEdits(viewModel.baseOverlay)
                                                    viewModel.updateCurrentState(baseOverlay)
                                                },
                                            ) {
                                                // ripristina le modifiche salvate, solo se ci sono delle modifiche

                                                Text(
                                                    text = stringResource(R.string.remove),
                                                    color = Color.Red
                                                )


                                            }
                                    }
                                }
                            }
                        }
                    }

                // body EFFETTIVO

                val modifier = when (section) {
                    // Chooses the body's height cap and scrolling. The cut-image view gets up to
                    // 95% of the screen with no scroll (760dp on an 800dp screen). The other
                    // property views get 40% with scroll (320dp).
                    FiltersScreenSection.PROPRIETY ->
                            when (subviewmodel.currentPropertySubSection()) {

                                // Each branch remembers its own scroll state, so leaving a branch
                                // and coming back starts the body scrolled to the top.
                                FiltersPropertySubSection.IMAGE_SECTIONS ->
                                    if (subviewmodel.currentPropertyCuttingImageSelection() == FilterImageProprietySection.CUT_IMAGE )
                                        // No verticalScroll here, leaving vertical gestures to the
                                        // cut-image content itself.
                                        Modifier.heightIn(0.dp,screenHeight)
                                    else
                                        Modifier.heightIn(0.dp, fixedPartMaxHeight.dp)
                                        .verticalScroll(rememberScrollState())

                                else ->
                                    Modifier.heightIn(0.dp, fixedPartMaxHeight.dp)
                                            .verticalScroll(rememberScrollState())
                            }
                    // The filters body is unbounded on the outside; the 40% cap is applied per
                    // pager page instead, so each page scrolls within its own height.
                    FiltersScreenSection.FILTERS -> Modifier.heightIn(0.dp, Dp.Infinity)
                        .verticalScroll(rememberScrollState())
                    else -> Modifier.heightIn(0.dp,fixedPartMaxHeight.dp)
                        .verticalScroll(rememberScrollState())
                }


                // Hosts the editing body under the header, with whichever height rule the when
                // above picked.
                Column (
                    modifier = modifier,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start ,
                ){

                    // sezione di modifica effettiva
                    when (section) {
                        // Each pager page is capped at fixedPartMaxHeight; swiping pages updates
                        // currentPage and with it the selected tab.
                        FiltersScreenSection.FILTERS ->
                            HorizontalPager(state = pagerState) { page ->

                                Column(
                                    modifier = Modifier.heightIn(0.dp, fixedPartMaxHeight.dp),
                                    verticalArrangement = Arrangement.Top,
                                    horizontalAlignment = Alignment.Start
                                ) {
                                    // Page order matches the tab order. The second page differs
                                    // only by passing showingSaved = true.
                                    if (page == 0) {
                                        // Both pages get the same refreshFilters flag, thumbnail
                                        // and original bitmap from the sub view model, so a change
                                        // in that state redraws whichever page is visible.
                                        ChangeFilter(
                                            selectedSticker = viewModel.baseOverlay,
                                            viewModel = viewModel,
                                            refreshingFilters = subviewmodel.state.value.refreshFilters,
                                            currentThumb = subviewmodel.state.value.thumbBitmap,
                                            currentOriginal = subviewmodel.stateEditing.value.bitmap,
                                        )
                                    } else {
                                        // Favorites page; the only difference from page 0 is
                                        // showingSaved.
                                        ChangeFilter(
                                            selectedSticker = viewModel.baseOverlay,
                                            viewModel = viewModel,
                                            refreshingFilters = subviewmodel.state.value.refreshFilters,
                                            currentThumb = subviewmodel.state.value.thumbBitmap,
                                            currentOriginal = subviewmodel.stateEditing.value.bitmap,
                                            showingSaved =true
                                        )
                                    }

                                }
                            }
                        // Property editing renders one of three views chosen by the property
                        // sub-section.
                        FiltersScreenSection.PROPRIETY -> {
                            when (subviewmodel.currentPropertySubSection()) {

                                // Property chooser: two buttons side by side, each sized to half
                                // of screenWidth.
                                FiltersPropertySubSection.NONE -> {
                                     // Nothing wraps this row, so on narrow screens the two
                                     // half-width buttons plus padding set its total width.
                                     Row(
                                         modifier = Modifier,
                                         horizontalArrangement = Arrangement.Start,
                                         verticalAlignment = Alignment.Top
                                     ) {

                                         // width comes before fillMaxWidth, so the button keeps
                                         // exactly half of screenWidth (198dp on a 400dp screen)
                                         // and fillMaxWidth cannot widen it.
                                         ButtonWithText(
                                             modifier =
                                                Modifier
                                                    .width(screenWidth * 0.5f)
                                                    .fillMaxWidth()
                                                    .padding(4.dp,4.dp),
                                                iconVector = Icons.Default.CropOriginal,
                                                textId =  R.string.change_property_all,
                                                true,
                                                onTap = {
                                                    subviewmodel.changeSection(FiltersScreenState.proprietyAllSection(), viewModel.baseOverlay)
                                                },
                                            )

                                         // Per-selection editing is opened without passing the
                                         // overlay, unlike the whole-image button above.
                                         ButtonWithText(
                                             modifier =
                                             Modifier
                                                 .width(screenWidth * 0.5f)
                                                 .fillMaxWidth()
                                                 .padding(4.dp,4.dp),
                                             iconVector =  Icons.Default.Dashboard,
                                             textId = R.string.change_property_selections,
                                             true,
                                             onTap = {
                                                 subviewmodel.changeSection(FiltersScreenState.proprietyImageSection())
                                             },
                                         )
                                    }
                                }

                                // Whole-image adjustment editor bound to baseOverlay and the sub
                                // view model's original bitmap; the save and remove buttons in the
                                // header apply to these values.
                                FiltersPropertySubSection.ALL ->  // all variables
                                    ChangeImagePropriety(
                                        selectedSticker = viewModel.baseOverlay,
                                        viewModel = viewModel,
                                        refreshingFilters = subviewmodel.state.value.refreshFilters,
                                        currentOriginal = subviewmodel.stateEditing.value.bitmap,
                                        )

                                // The selection editor draws its own back control, which returns
                                // to the property chooser just as the hidden header button would.
                                FiltersPropertySubSection.IMAGE_SECTIONS ->
                                    // seleziona l'oggetto da modificare
                                    FilterImagePropertiesSections(
                                        viewModel = viewModel,
                                        filtersViewModel = subviewmodel,
                                        onBack = {
                                            subviewmodel.changeSection(FiltersScreenState.propriety())
                                        }
                                    )


                                else -> {}
                            }
                        }
                        else ->     Box(
                            modifier = Modifier ,
                            contentAlignment = Alignment.TopStart
                        ) {

                        }
                    }
                }
            }
        }
    }


}
