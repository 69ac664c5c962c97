/*
 * Tests the image-sections flow of the filters screen by calling the view models and the flow
 * helpers StartBlankCut, StartCutForItem, ClearCuttingState and resetCuttingOverlays directly,
 * without taps. The activity and editor view model are made when the test instance is created.
 * openSections must run first: it waits for the editor to load and save a snapshot, assigns the
 * lateinit filters and cut view models, and selects the image-section property. startCut and
 * applyCut each wait for the filters' cutting selection to become CUT_IMAGE, or NONE again.
 * Results are read from the editor's operations and displayingImageSections.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.filters.view

import android.graphics.Bitmap
import android.graphics.PointF
import com.evnolia.photomontage.TestSupport
import com.evnolia.photomontage.TestSupport.hiltViewModel
import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.filters.FiltersScreenState
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.filters.FiltersViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.CutViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** IMAGE_SECTIONS: parts of the photo cut out as sections, listed, re-cut with their edits kept, and the cut abandoned. */
@RunWith(RobolectricTestRunner::class)
class FilterImagePropertiesSectionsTest {
    /**
     * JUnit 4 creates a new instance of the class for each test method, so each test launches its
     * own editor.
     */
    private val activity = TestSupport.launchEditor(TestSupport.imageFile("sections.png"))
    private val vm = activity.hiltViewModel<CreateMontageViewModel>()
    private lateinit var filters: FiltersViewModel
    private lateinit var cut: CutViewModel

    private fun openSections() {
        TestSupport.awaitUntil { !vm.isLoading() && vm.editingState.value.savedSnapshots.isNotEmpty() }
        filters = activity.hiltViewModel()
        cut = activity.hiltViewModel()
        filters.changeSection(FiltersScreenState.proprietyImageSection())
    }

    /**
     * True while any operation is flagged as the base for cutting. startCut adds this flag, and
     * the tests check that it is gone after applyCut and after resetCuttingOverlays.
     */
    private fun cutting() = vm.editingState.value.operations.any { it.baseForCuttingImage }

    /** "Put to cut" (or, for [item], "cut again"): the photo is put under the cut editor. */
    private fun startCut(item: WorkOpModel? = null) {
        // With no item, StartBlankCut starts an empty cut. With an item, StartCutForItem is used,
        // and the recut test checks that the cut editor then holds that section as its
        // editingOverlay.
        vm.startCutImage(vm.baseOverlay.originalUri!!, activity, true, item) {
            if (item == null) StartBlankCut(cut, filters)(it) else StartCutForItem(cut, filters)(it)
        }
        TestSupport.awaitUntil { filters.currentPropertyCuttingImageSelection() == FilterImageProprietySection.CUT_IMAGE && !vm.isLoading() }
    }

    /** "Apply cut": the cut part becomes a section (CutImageLayout's callback in FilterImagePropertiesSections). */
    private fun applyCut(part: Bitmap) {
        // The part is given a fixed point (10, 20) and the cut editor's current overlay. When that
        // overlay is the section being recut, the new section keeps its adjustments, which the
        // recut test checks with brightness 25.
        vm.addImageSelection(part, vm.baseViewConfig, activity, PointF(10f, 20f), cut.editingOverlay) {
            ClearCuttingState(vm, filters)()
        }
        TestSupport.awaitUntil { filters.currentPropertyCuttingImageSelection() == FilterImageProprietySection.NONE && !vm.isLoading() }
    }

    /**
     * A solid green 120x90 part. Only its existence matters: each applyCut turns it into a
     * section.
     */
    private fun part() = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).apply { eraseColor(android.graphics.Color.GREEN) }

    @Test
    fun cutPartBecomesASectionAboveTheBaseAndARecutKeepsItsEdits() {
        openSections()
        startCut()
        assertSame(null, cut.editingOverlay)
        applyCut(part())
        assertFalse(cutting())
        val section = vm.displayingImageSections.single()
        // The section must sit directly after the base bitmap in operations: if the base is at
        // index 0, the section is at index 1.
        assertEquals(vm.editingState.value.operations.indexOfFirst { it.isBaseBitmap } + 1, vm.editingState.value.operations.indexOf(section))

        // Tap on the section in the list (ImageSelectionItem), then its brightness.
        filters.changeSection(FiltersScreenState.proprietyImageSectionSelected(), section) { vm.selectOverlay(section) }
        TestSupport.awaitUntil { vm.editingState.value.hasSelected() }
        // changeBrightness only edits the section object; updateCurrentState then records the
        // change in the editor state.
        section.adjustProps.changeBrightness(25f)
        vm.updateCurrentState(section)

        // "Cut again with segmentation" for the selected section.
        vm.unselectOverlays()
        // The recut starts with nothing selected and with the section passed as the item.
        startCut(section)
        assertSame(section, cut.editingOverlay)
        applyCut(part())
        val recut = vm.displayingImageSections.single()
        // single() shows that only one section remains. The different timestamp shows that it is a
        // new operation, not the old one edited.
        assertNotEquals(section.timestamp, recut.timestamp)
        assertEquals(25f, recut.adjustProps.brightness)
    }

    @Test
    fun leavingTheCutEditorRemovesTheCuttingPhoto() {
        openSections()
        startCut()
        assertTrue(cutting())
        // runBlocking makes the test wait until resetCuttingOverlays returns before the assertions
        // run.
        runBlocking { resetCuttingOverlays(filters, cut, vm) }
        assertEquals(FilterImageProprietySection.NONE, filters.currentPropertyCuttingImageSelection())
        assertFalse(cutting())
        assertEquals(emptyList<WorkOpModel>(), vm.displayingImageSections)
    }
}
