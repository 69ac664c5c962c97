package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views

import com.evnolia.photomontage.TestSupport
import com.evnolia.photomontage.TestSupport.loadedEditor
import com.evnolia.photomontage.TestSupport.hiltViewModel
import com.evnolia.photomontage.feature_montage.data.data_source.UserSettingsSerializer
import com.evnolia.photomontage.feature_montage.domain.models.FilterModel
import com.evnolia.photomontage.feature_montage.presentation.MainActivity
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.filters.FiltersScreenState
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.filters.FiltersViewModel
import androidx.datastore.core.okio.OkioStorage
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The FILTERS section: choosing a filter and its intensity for the base photo, and favourite filters. */
@RunWith(RobolectricTestRunner::class)
class ChangeFilterTest {
    private lateinit var activity: MainActivity

    private fun openFilters(): Pair<CreateMontageViewModel, FiltersViewModel> {
        val uri = TestSupport.imageFile("filters.png", 600, 400)
        // The NavHost hands the view model the decoded argument of MainScreen's navigate call.
        activity = TestSupport.launchEditor(uri)
        val vm = activity.loadedEditor()
        val filters = activity.hiltViewModel<FiltersViewModel>()
        // The FILTER button of the filters screen.
        filters.changeSection(FiltersScreenState.filters(), vm.baseOverlay)
        TestSupport.awaitUntil { filters.state.value.thumbBitmap != null && !filters.state.value.refreshFilters }
        return vm to filters
    }

    @Test
    fun chosenFilterAndIntensityAreRenderedOnTheBaseFromTheFullSizeOriginal() {
        val (vm, filters) = openFilters()
        val base = vm.baseOverlay
        val original = filters.stateEditing.value.bitmap!!
        val shown = base.bitmap
        val portrait = FilterModel.list().first { it.code == 303 }

        // A tap on a filter preview, then the intensity slider (ChangeFilter).
        base.adjustProps.changeFilter(portrait)
        vm.updateCurrentState(base)
        vm.updateGraphicsForOverlay(base, original)
        assertEquals(100f, base.adjustProps.filterIntensity)
        base.adjustProps.changeFilterIntensity(40f)
        vm.updateCurrentState(base)
        vm.updateGraphicsForOverlay(base, original)
        TestSupport.awaitUntil { vm.baseOverlay.bitmap !== shown }

        val rendered = vm.editingState.value.operations.single { it.isBaseBitmap }
        assertEquals(portrait.command, rendered.adjustProps.filter)
        assertEquals(40f, rendered.adjustProps.filterIntensity)
        assertEquals(portrait, getFilter(rendered))
        // The filter call worked on the full-size original, not on the preview thumbnail.
        assertNotSame(original, rendered.bitmap)
        assertEquals(original.width to original.height, rendered.bitmap!!.width to rendered.bitmap!!.height)
        assertTrue(filters.state.value.thumbBitmap!!.width < original.width)
    }

    @Test
    fun favouriteFilterIsKeptInTheDataStoreFileAndRemovedByASecondToggle() {
        val (vm, _) = openFilters()
        val neon = FilterModel.list().first { it.code == 100 }
        // The DataStore is a process singleton: its file lies in the files dir of the test that opened it first.
        val file = (OkioStorage::class.java.getMethod("access\$getActiveFiles\$cp").invoke(null) as Set<*>)
            .map { File(it as String) }.single { it.name == "user_settings.json" }
        // What a restarted process reads: the DataStore's file decoded afresh.
        fun storedFavourites() = runBlocking { file.inputStream().use { UserSettingsSerializer.readFrom(it) }.favoritesFilters }

        // The heart of ChangeFilter.
        vm.toggleFilterAsFavorite(activity, neon)
        TestSupport.awaitUntil { runBlocking { vm.savedFiltersState(activity).first() }.favoritesFilters.isNotEmpty() }
        assertEquals(listOf(neon), storedFavourites())

        vm.toggleFilterAsFavorite(activity, neon.copy(stringId = 0))
        TestSupport.awaitUntil { runBlocking { vm.savedFiltersState(activity).first() }.favoritesFilters.isEmpty() }
        assertEquals(emptyList<FilterModel>(), storedFavourites())
    }
}
