/*
 * Robolectric tests of the main screen as TestSupport.launchApp starts it. The first taps the
 * "Apply filters" card, grants the requested storage permission through Robolectric shadows and
 * answers the photo picker with a generated image. It then checks that the editor opens in the
 * FILTER step with that image and that FILTER is stored as the most used feature. The second
 * launches with an ACTION_SEND intent, checks that the editor opened and initialImageIntent was
 * cleared, then leaves and checks that the editor does not reopen. The third seeds maxSnapLimit 5,
 * picks 12 in the settings sheet and checks the DataStore and main view model.
 */
package com.evnolia.photomontage.feature_montage.presentation.main_screen

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.provider.MediaStore
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import com.evnolia.photomontage.TestSupport
import com.evnolia.photomontage.TestSupport.awaitUntil
import com.evnolia.photomontage.TestSupport.editorViewModel
import com.evnolia.photomontage.feature_montage.data.data_source.dataStore
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.models.MontageStep
import com.evnolia.photomontage.feature_montage.presentation.main_screen.views.TopFeature
import com.evnolia.photomontage.feature_montage.utility.StorageUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The main screen as the app starts it: feature cards and the photo picker, an image shared from another app, the settings sheet. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Returns false instead of throwing when no node has the text, so it can be polled or negated.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /** The editor copies the image it opens (as JPEG) to base.png: the made image, red on the left, blue on the right. */
    private fun assertEditorHasTheMadeImage() {
        // decodeFile returns null when base.png is absent, which then fails at the width access.
        val base = BitmapFactory.decodeFile(StorageUtils.getTmpDirectory(TestSupport.context) + "base.png")
        assertEquals(400 to 300, base.width to base.height)
        // Dividing each channel by 32 puts it in a bucket from 0 to 7, so JPEG noise within a
        // bucket passes. For example, red 250 gives 7 and green 12 gives 0.
        fun rgb(x: Int) = base.getPixel(x, 150).let { listOf(Color.red(it), Color.green(it), Color.blue(it)).map { c -> c / 32 } }
        // x = 50 lies in the red half and x = 350 in the blue half of the 400-pixel-wide image.
        assertEquals(listOf(listOf(7, 0, 0), listOf(0, 0, 7)), listOf(rgb(50), rgb(350)))
    }

    @Test
    fun featureCardAsksForStorageThenOpensThePickedImageInThatTool() {
        val activity = TestSupport.launchApp()
        compose.awaitUntil { shown("Top features") }
        // The card can lie outside the visible part of the list, so the list scrolls until it
        // exists.
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("Apply filters"))
        compose.onNodeWithText("Apply filters").performClick()
        compose.waitForIdle()

        // Accompanist asks for the storage permission; once granted the photo picker starts.
        val ask = shadowOf(activity).lastRequestedPermission
        shadowOf(activity.application).grantPermissions(*ask.requestedPermissions)
        // An all-zero result array means every permission was granted, since PERMISSION_GRANTED is
        // 0.
        activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, IntArray(ask.requestedPermissions.size))
        compose.waitForIdle()
        val picker = shadowOf(activity).nextStartedActivityForResult
        // The picker must start only after the permission result.
        assertEquals(MediaStore.ACTION_PICK_IMAGES, picker.intent.action)
        // RESULT_OK with the generated image's uri, as a user's choice in the picker would return.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(TestSupport.imageFile()))

        // The editor opens on the picked image, straight in the filters tool the card names.
        compose.awaitUntil { shown("Properties") }
        TestSupport.settle(1500)
        assertEquals(MontageStep.FILTER, activity.editorViewModel().state.value.step)
        assertEditorHasTheMadeImage()
        // Opening through the filters card records FILTER as moreUsedFeature in the DataStore.
        assertEquals(TopFeature.FILTER, runBlocking { activity.dataStore().data.first() }.moreUsedFeature)
    }

    @Test
    fun sharedImageOpensTheEditorOnce() {
        // The image reaches the app as an EXTRA_STREAM of an ACTION_SEND intent.
        val share = Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, TestSupport.imageFile())
        val activity = TestSupport.launchApp(share)
        compose.awaitUntil { shown("Filter") }
        assertEditorHasTheMadeImage()
        // Null shows the activity dropped the share after handling it, so it cannot be handled a
        // second time.
        assertNull(activity.initialImageIntent)

        // Leaving the editor, the main screen does not handle the share again.
        activity.onBackPressedDispatcher.onBackPressed()
        compose.awaitUntil { shown("Do you want to close?") }
        // Leaving asks for confirmation first; "Yes" closes the editor.
        compose.onNodeWithText("Yes").performClick()
        compose.awaitUntil { shown("Top features") }
        // The pause leaves time for a second handling of the share to show up before the check
        // below.
        TestSupport.settle(1500)
        compose.onNodeWithText("Top features").assertIsDisplayed()
        assertTrue(!shown("Filter"))
    }

    @Test
    fun twelveChosenInTheSettingsSheetIsStored() {
        var stored = false
        // Seeded to 5 so that choosing 12 is a real change.
        CoroutineScope(Dispatchers.IO).launch { TestSupport.context.dataStore.updateData { it.copy(maxSnapLimit = 5) }; stored = true }
        TestSupport.awaitUntil { stored }
        val activity = TestSupport.launchApp()
        compose.awaitUntil { shown("Top features") }

        compose.onNodeWithContentDescription("Top bar icon button").performClick()
        // assertIsDisplayed throws until the sheet shows, so runCatching turns it into a condition
        // awaitUntil can poll.
        compose.awaitUntil { runCatching { compose.onNodeWithText("Saved versions per project").assertIsDisplayed() }.isSuccess }
        compose.onNodeWithText("12").performClick()
        TestSupport.awaitUntil { runBlocking { activity.dataStore().data.first() }.maxSnapLimit == 12 }
        // The main view model's state carries the stored value too, not only the DataStore.
        assertEquals(12, activity.mainViewModel.state.value.maxSnapLimit)
    }
}
