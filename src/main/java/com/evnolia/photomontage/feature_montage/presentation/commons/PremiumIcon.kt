/*
 * Shows a premium badge button that starts the subscription purchase flow for non-pro users, or
 * keeps its space for pro users. Whether the user is pro is read from the UserSubscriptionUtility
 * singleton each time it is needed. There are three outcomes: a non-pro user gets a visible,
 * clickable badge. A pro user with showingTransparent true gets an invisible badge of the same
 * size. A pro user with showingTransparent false gets a 1dp spacer.
 */
package com.evnolia.photomontage.feature_montage.presentation.commons

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.evnolia.photomontage.R
import com.evnolia.photomontage.feature_montage.presentation.MainActivity
import com.evnolia.photomontage.feature_montage.presentation.main_screen.RequiringProFeature
import com.evnolia.photomontage.feature_montage.utility.UserSubscriptionUtility

/**
 * Custom premium icon for showing rather buying the subscription or in case the purchase flow is
 * requested for a feature.
 *
 * @param showingTransparent a boolean indicating whether this icon should show as just a transparent area
 */
@Composable
fun PremiumIcon(showingTransparent: Boolean = true) {
    // The cast requires the composition to be hosted in MainActivity; any other context throws
    // ClassCastException.
    val context = LocalContext.current as MainActivity

    // The button is also composed for pro users when showingTransparent is true, so layouts keep
    // the same width whether or not the user is pro.
    if (showingTransparent || !UserSubscriptionUtility.getInstance().userIsPro()) {
        IconButton(
            onClick = {
                if (!UserSubscriptionUtility.getInstance().userIsPro()) {
                    // The flow is always tagged with the ERASE feature, whichever screen hosts the
                    // icon.
                    UserSubscriptionUtility.getInstance().launchPurchaseFlow(
                        context,
                        requiringFeature = RequiringProFeature.ERASE
                    )
                }
            },
            modifier = Modifier.alpha(if (UserSubscriptionUtility.getInstance().userIsPro()) 0f else 1f)
        ) {
            // With a 35dp size and 8dp padding on each side, the drawable gets 19dp of width.
            // Unspecified tint keeps the drawable's own colors.
            Icon(
                painterResource(R.drawable.ic_premium),
                null,
                Modifier
                    .size(35.dp)
                    .padding(horizontal = 8.dp),
                tint = Color.Unspecified
            )
        }
    } else {
        // This branch is reached only for pro users when showingTransparent is false.
        Spacer(Modifier.height(1.dp))
    }
}
