package com.evnolia.photomontage.feature_montage.presentation.dialog

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.evnolia.photomontage.TestSupport
import com.evnolia.photomontage.TestSupport.awaitUntil
import com.evnolia.photomontage.feature_montage.presentation.main_screen.RequiringProFeature
import com.evnolia.photomontage.feature_montage.utility.ProState
import com.evnolia.photomontage.feature_montage.utility.UserSubscriptionUtility
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** The PRO dialog: opened by the main screen's crown, with the offers billing returns; a chosen offer goes to the billing flow. */
@RunWith(RobolectricTestRunner::class)
class ProDialogTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val billing = UserSubscriptionUtility.getInstance()

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @After
    fun noOffers() {
        TestSupport.billingOffers(false)
        billing.proState.value = ProState()
    }

    @Test
    fun crownOpensTheDialogAndTheChosenOfferGoesToBilling() {
        TestSupport.billingOffers()
        val activity = TestSupport.launchApp()
        compose.awaitUntil { shown("Top features") }
        // The crown of the top bar (described as "Spacer").
        compose.onNodeWithContentDescription("Spacer").performClick()
        compose.awaitUntil { shown("Unlock all features") }
        assertEquals(RequiringProFeature.ERASE, activity.mainViewModel.state.value.showingProDialog)
        // The yearly free trial is chosen first; the weekly card chooses the weekly offer.
        compose.onNodeWithText("3 days free, then €29.99 / year").assertExists()
        compose.onNodeWithText("€2.99 / week").performClick()
        assertEquals("weekly-premium", billing.proState.value.choosedSubscription?.basePlanId)

        // Continue starts the billing flow for that offer (here billing reaches no store and answers an error).
        compose.onNodeWithText("Continue").performClick()
        compose.awaitUntil { ShadowLog.getLogsForTag("UserSubscriptions").any { it.msg == "launchPurchaseFlow for -> weekly-premium:base" } }

        compose.onNodeWithContentDescription("pro dialog quit button").performClick()
        compose.awaitUntil { !shown("Unlock all features") }
        assertNull(activity.mainViewModel.state.value.showingProDialog)
    }
}
