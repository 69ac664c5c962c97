package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.filters

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ActivityScenario
import com.evnolia.photomontage.TestSupport
import com.evnolia.photomontage.feature_montage.presentation.MainActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The filters screen, reached from the app's start by sharing a photo to it. */
@RunWith(RobolectricTestRunner::class)
class FiltersScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private fun waitFor(matcher: SemanticsMatcher) = compose.waitUntil(20000) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    private fun waitText(text: String) = waitFor(hasText(text))

    private fun brightness(value: Int) = hasText("Brightness") and hasText("$value")

    private fun click(text: String) {
        waitText(text)
        compose.onNodeWithText(text).performClick()
    }

    /** Shares the photo [name] to the app, then opens Filter > Properties > the whole image. */
    private fun shareAndOpenAllProperties(name: String, then: (MainActivity) -> Unit) {
        val share = Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, TestSupport.imageFile(name))
            .setClass(TestSupport.context, MainActivity::class.java)
        ActivityScenario.launch<MainActivity>(share).use { scenario ->
            // The bottom bar's Filter opens the filters screen once the photo has loaded.
            compose.waitUntil(20000) {
                if (compose.onAllNodes(hasText("Filter")).fetchSemanticsNodes().isNotEmpty()) compose.onNodeWithText("Filter").performClick()
                compose.onAllNodes(hasText("Properties")).fetchSemanticsNodes().isNotEmpty()
            }
            click("Properties")
            click("Change the property of the whole image")
            waitFor(brightness(0))
            scenario.onActivity(then)
        }
    }

    @Test
    fun savedDefaultEditsAreAppliedToTheNextPhoto() {
        shareAndOpenAllProperties("first.png") { activity ->
            // The first slider is the brightness one.
            compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))[0].performSemanticsAction(SemanticsActions.SetProgress) { it(30f) }
            waitFor(brightness(30))
            // The star of the header saves the edits (over earlier saved ones, through its dialog's Save).
            compose.onAllNodes(hasContentDescription("button Icon") and hasText("", substring = true).not())[0].performClick()
            if (compose.onAllNodes(hasText("Save")).fetchSemanticsNodes().isNotEmpty()) compose.onNodeWithText("Save").performClick()
            TestSupport.awaitUntil { runBlocking { activity.dataStore().data.first() }.savedAdjustProprieties?.brightness == 30f }
        }
        shareAndOpenAllProperties("next.png") {
            // The saved edits are offered, and applied to this photo.
            click("Remove")
            waitFor(brightness(30))
        }
    }
}
