/*
 * Drives the editor through TestSupport.shareToEditor, which launches the app with a shared image
 * and returns once the editor's view model has loaded it. Each test clicks nodes by text or
 * content description, then waits with TestSupport.awaitUntil, which runs the main looper, before
 * checking the screen or the view model's editing state.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import com.evnolia.photomontage.TestSupport
import com.evnolia.photomontage.TestSupport.shareToEditor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The editor screen as a shared image opens it: stepping between tools, the original on hold, the drafts dialog. */
@RunWith(RobolectricTestRunner::class)
class CreateMontageScreenTest {
    /**
     * The rule is empty because shareToEditor starts the activity with its own share intent.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Collects the matching nodes instead of asserting, so it returns false while a screen is
     * still changing and can be polled.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun bottomBarStepsThroughToolsAndBubbleShowsItsTextAndGoesBackWithNothingLost() {
        val vm = compose.shareToEditor(TestSupport.imageFile()).second
        compose.onNodeWithText("Decorations").performClick()
        TestSupport.awaitUntil { shown("Add sticker") }
        compose.onNodeWithContentDescription("back icon button").performClick()
        // Back on the base bar the steps of the last tool stay offered: the text bubble of decorations.
        TestSupport.awaitUntil { shown("Text bubble") }
        // The operations are copied before entering the bubble tool, so the later comparison sees
        // the list as it was then, not the live one.
        val operations = vm.editingState.value.operations.toList()
        compose.onNodeWithText("Text bubble").performClick()
        TestSupport.awaitUntil { shown("Bubble") }

        // nothing was edited: back returns without the discard dialog, the photo and its operations stay
        compose.onNodeWithContentDescription("back icon button").performClick()
        TestSupport.awaitUntil { shown("Decorations") }
        // The discard dialog's confirm text must be absent, which shows that back left the tool
        // without asking.
        assertFalse(shown("Yes, I want to go back"))
        assertEquals(operations, vm.editingState.value.operations.toList())
        // The first operation still being the base bitmap shows the loaded photo was kept.
        assertTrue(vm.editingState.value.operations.first().isBaseBitmap)
    }

    @Test
    fun holdingTheFlipIconShowsTheOriginalAndDraftsAskBeforeLeaving() {
        val vm = compose.shareToEditor(TestSupport.imageFile()).second
        // Pressing down without lifting keeps the pointer held, so showingOriginal can be observed
        // before the release.
        compose.onNodeWithContentDescription("toggle icon button").performTouchInput { down(center) }
        TestSupport.awaitUntil { vm.editingState.value.showingOriginal }
        compose.onNodeWithContentDescription("toggle icon button").performTouchInput { up() }
        TestSupport.awaitUntil { !vm.editingState.value.showingOriginal }

        compose.onNodeWithText("Decorations").performClick()
        TestSupport.awaitUntil { shown("Add sticker") }
        // The overlay is added through the view model directly. It is the unsaved change that
        // makes back ask for confirmation.
        vm.addTextOverlay()
        compose.onNodeWithContentDescription("back icon button").performClick()
        TestSupport.awaitUntil { shown("Yes, I want to go back") }
        // hasDrafts confirms the dialog matches the editor's state.
        assertTrue(vm.editingState.value.hasDrafts())
    }
}
