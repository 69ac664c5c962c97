/*
 * Draws a full-screen dimmed overlay with a spinner, and with an optional heading and percentage
 * text, over sibling content. Visibility is controlled only through alpha, so the overlay is
 * always composed and laid out, and hiding it only makes it transparent. A percentage of -1 is the
 * default and means no progress is known: only the spinner appears.
 */
package com.evnolia.photomontage.feature_montage.presentation.commons

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.evnolia.photomontage.R
import com.evnolia.photomontage.ui.theme.primary

/**
 * A loading view to be placed on top of all other views.
 *
 * @param percentage percentage of task completed
 * @param visible a boolean indicating whether to show the view or not
 */
@Composable
fun LoadingView(percentage: Int = -1, visible: Boolean = false) {
    // Alpha comes before background in the chain, so the 75% black backdrop also fades out when
    // not visible. zIndex 10 lifts the box above siblings in the same parent that have a lower
    // zIndex.
    Box(
        modifier = Modifier
            .alpha(if (visible) 1f else 0f)
            .background(Color.Black.copy(alpha = 0.75f))
            .fillMaxSize()
            .zIndex(10f),
        contentAlignment = Alignment.TopStart,
    ) {
        // The column fills the overlay and centers its children both ways, so the spinner stays
        // mid-screen whatever Box alignment is set.
        Column(
            Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The sentinel -1 hides both texts. Any other value, including 0 or values above 100,
            // shows them unchanged: for 40 the output is heading, spinner, then "40%".
            if (percentage != -1) {
                Text(
                    stringResource(R.string.just_a_moment),
                    Modifier.padding(bottom = 10.dp),
                    color = primary,
                    style = MaterialTheme.typography.h5.copy(fontWeight = FontWeight.Bold)
                )
            }

            // The spinner has no progress argument, so it stays indeterminate even when a
            // percentage is passed.
            CircularProgressIndicator()

            if (percentage != -1) {
                Spacer(Modifier.height(10.dp))

                // The number is printed as given with a "%" suffix, with no clamping or rounding.
                Text(
                    "$percentage%",
                    Modifier.padding(10.dp),
                    color = primary,
                    style = MaterialTheme.typography.h6.copy(fontWeight = FontWeight.Bold)
                )
            }
        }
    }
}
