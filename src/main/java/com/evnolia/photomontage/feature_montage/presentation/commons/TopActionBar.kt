/*
 * Draws a full-width header row with a leading button, a bold title and an optional trailing
 * action button. The leading button opens the purchase flow when the pro flag is set, and
 * otherwise pops the navigation back stack. When a side has nothing to show, a transparent button
 * holds its place. The title then stays between two slots.
 */
package com.evnolia.photomontage.feature_montage.presentation.commons

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.evnolia.photomontage.R
import com.evnolia.photomontage.feature_montage.presentation.MainActivity
import com.evnolia.photomontage.feature_montage.presentation.main_screen.RequiringProFeature
import com.evnolia.photomontage.feature_montage.utility.UserSubscriptionUtility

/**
 * The showProIcon flag takes precedence over navHostController for both the leading button's
 * action and its icon. If neither is given, the leading button is transparent, and tapping it does
 * nothing because the safe call on the null controller is skipped.
 */
@Composable
fun TopActionBar(@StringRes titleKey: Int,
                 actionIcon: ImageVector? = null,
                 navHostController: NavHostController? = null,
                 showProIcon: Boolean = false,
                 iconOnTap: () -> Unit) {
    // The cast throws ClassCastException unless this is composed inside MainActivity, which
    // launchPurchaseFlow needs as its activity argument.
    val activity = LocalContext.current as MainActivity
    // SpaceBetween pushes the two buttons to the edges and leaves the title between them.
    Row(modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Pro mode launches the purchase flow for the ERASE feature instead of navigating back.
        IconButton(onClick = {
            if (showProIcon) UserSubscriptionUtility.getInstance().launchPurchaseFlow(activity, requiringFeature = RequiringProFeature.ERASE)
            else navHostController?.popBackStack()
        }, modifier = Modifier.alpha(if (navHostController != null || showProIcon) 1f else 0f)) {
            // The icon and tint follow the same flag as the click handler: a crown in the premium
            // colour, or a white chevron.
            Icon(imageVector = if (showProIcon) ImageVector.vectorResource(id = R.drawable.crown) else Icons.Default.ChevronLeft,
                contentDescription = "Spacer",
                tint = if (showProIcon) colorResource(id = R.color.premium_crown) else Color.White)
        }
        Text(
            text = stringResource(id = titleKey),
            style = MaterialTheme.typography.h5.copy(fontWeight = FontWeight.Bold)
        )
        // Only a non-null actionIcon makes iconOnTap reachable; otherwise the callback is never
        // invoked.
        if (actionIcon != null) {
            IconButton(
                onClick = { iconOnTap() }) {
                Icon(
                    imageVector = actionIcon,
                    contentDescription = "Top bar icon button"
                )
            }
        } else {
            // Invisible placeholder keeping the title centered
            IconButton(onClick = {}, modifier = Modifier.alpha(0f)) {
                // The Spacer sits inside a fully transparent button with an empty click, so it
                // only occupies room.
                Spacer(modifier = Modifier
                    .height(16.dp)
                    .width(16.dp))
            }
        }
    }
}
