/*
 * Robolectric tests of the free-edit limit that Done applies on the denoise route. openDenoise
 * stores a starting denoiseEdits count in the DataStore, enables billing offers, launches the
 * editor on a noisy image and runs DenoiseViewModel once. denoiseAndConfirm inserts that one
 * result as a draft base image, runs buildContentAction and reports whether no draft remains.
 * Starting from 0, two confirmations pass and raise the stored count to 1, then 2. The third is
 * refused and the NOISE pro dialog shows. With a paid state the edit passes and the count stays 2.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views

import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.navigation.NavHostController
import com.evnolia.photomontage.TestSupport
import com.evnolia.photomontage.TestSupport.loadedEditor
import com.evnolia.photomontage.TestSupport.awaitUntil
import com.evnolia.photomontage.TestSupport.hiltViewModel
import com.evnolia.photomontage.feature_montage.data.data_source.dataStore
import com.evnolia.photomontage.feature_montage.presentation.MainActivity
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.denoise.DenoiseResult
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.denoise.DenoiseViewModel
import com.evnolia.photomontage.feature_montage.presentation.main_screen.RequiringProFeature
import com.evnolia.photomontage.feature_montage.presentation.utils.MontageScreens
import com.evnolia.photomontage.feature_montage.utility.ProState
import com.evnolia.photomontage.feature_montage.utility.UserSubscriptionUtility
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The free-edit limit of the top bar's Done (buildContentAction) on the denoise route, counted in the DataStore. */
@RunWith(RobolectricTestRunner::class)
class BuildContentActionTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * One shared instance, so a proState set by one test would outlive it; unpaidWithoutOffers
     * resets it after each test.
     */
    private val billing = UserSubscriptionUtility.getInstance()
    private lateinit var activity: MainActivity
    private lateinit var vm: CreateMontageViewModel
    private lateinit var denoised: DenoiseResult

    @After
    fun unpaidWithoutOffers() {
        TestSupport.billingOffers(false)
        billing.proState.value = ProState()
    }

    /**
     * Reads the DataStore's current value once through data.first().
     */
    private fun storedEdits() = runBlocking { activity.dataStore().data.first() }.denoiseEdits

    /** The editor on a noisy photo with [counted] denoise edits already counted, and one denoise result. */
    private fun openDenoise(counted: Int) {
        var stored = false
        // Written on an IO coroutine and awaited through the flag before the editor launches, so
        // the editor starts from the seeded count.
        CoroutineScope(Dispatchers.IO).launch { TestSupport.context.dataStore.updateData { it.copy(denoiseEdits = counted) }; stored = true }
        TestSupport.awaitUntil { stored }
        TestSupport.billingOffers()
        activity = TestSupport.launchEditor(TestSupport.noisyImage())
        vm = activity.loadedEditor()
        var result: DenoiseResult? = null
        // The base bitmap is denoised once per test; every denoiseAndConfirm call reuses that
        // result.
        activity.hiltViewModel<DenoiseViewModel>().launchDenoise(vm.editingState.value.getBaseImage(true).bitmap, activity) { result = it }
        TestSupport.awaitUntil(60000) { result != null }
        denoised = result!!
    }

    /** What the denoise screen does with its result (a draft base image), then Done; true when the edit was applied. */
    private fun denoiseAndConfirm(): Boolean {
        // Inserted as a draft, as the denoise screen does, so Done either applies it or leaves the
        // draft in operations.
        vm.insertNewBaseImage(denoised.bitmap, denoised.uri, denoised.thumbUri, denoised.thumbScale, isDraft = true)
        val haptic = object : HapticFeedback { override fun performHapticFeedback(hapticFeedbackType: HapticFeedbackType) {} }
        // A NavHostController with no graph, enough for buildContentAction's navigation argument.
        runBlocking { buildContentAction(vm, MontageScreens.Denoise.route, activity, false, haptic, NavHostController(activity)) }
        TestSupport.settle(1000)
        // True when no draft is left: an applied edit clears it, and a refused one keeps it.
        return vm.editingState.value.operations.none { it.isDraft }
    }

    @Test
    fun aFreeUsersThirdDenoiseOpensTheProDialogInstead() {
        openDenoise(counted = 0)
        assertTrue(denoiseAndConfirm())
        TestSupport.awaitUntil { storedEdits() == 1 }
        assertTrue(denoiseAndConfirm())
        TestSupport.awaitUntil { storedEdits() == 2 }

        // With 2 counted edits the third confirmation is refused, and the stored count stays 2.
        assertFalse(denoiseAndConfirm())
        assertEquals(RequiringProFeature.NOISE, activity.mainViewModel.state.value.showingProDialog)
        compose.awaitUntil { compose.onAllNodesWithText("Unlock all features").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun aPaidStateLiftsTheLimit() {
        openDenoise(counted = 2)
        // Set after launch, so the paid state must take effect on the next Done rather than at
        // start.
        billing.proState.value = billing.proState.value.copy(subActive = true)
        assertTrue(denoiseAndConfirm())
        assertNull(activity.mainViewModel.state.value.showingProDialog)
        // Still 2: an edit made in the paid state is not counted toward the limit.
        assertEquals(2, storedEdits())
    }
}
