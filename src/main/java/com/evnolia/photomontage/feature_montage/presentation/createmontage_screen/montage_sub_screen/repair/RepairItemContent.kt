package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.repair

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.evnolia.photomontage.feature_montage.utility.LogUtility
import com.google.mlkit.vision.segmentation.subject.Subject

/**
 * Composable content for displaying a selectable image of a detected subject in the repair tool's LazyRow.
 *
 * Renders an [AsyncImage] from Coil for the given [Subject]'s bitmap, sized to 15% of the screen width.
 * Tapping the image logs the selection (with the subject's hashCode) and calls
 * [RepairViewModel.addSubjectToRepairView] with that hashCode.
 *
 * @param items The list of subjects to display (used to look up the current subject by index).
 * @param currentContext The Android Context for Coil image loading.
 * @param repairViewModel The view model to notify when a subject is selected.
 */
@Suppress("ComposableNaming", "FunctionName")
class RepairItemContent(
    private val items: List<Subject>,
    private val currentContext: Context,
    private val repairViewModel: RepairViewModel
) {
    /**
     * Renders the Coil AsyncImage for the subject at the given index.
     * Logs and calls [addSubjectToRepairView] on click with the subject's hashCode.
     */
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // Throws if index is outside items, so the LazyRow's item count and keys must come from
        // this same list.
        val currentSubject = items[index]
        // The request is rebuilt on every recomposition and loads the subject's in-memory bitmap
        // rather than a URI.
        val request = ImageRequest.Builder(currentContext)
            .data(currentSubject.bitmap)
            .build()
        // Width and height are both 15% of screen width, a square; a 400dp-wide screen gives 60dp.
        // The 3dp padding sits outside clickable, so taps land only in the inner 54dp; the 4dp
        // padding is inside it.
        AsyncImage(
            model = request,
            contentDescription = "Image of found subject",
            modifier = Modifier
                .height((LocalConfiguration.current.screenWidthDp * 0.15).dp)
                .width((LocalConfiguration.current.screenWidthDp * 0.15).dp)
                .padding(3.dp)
                .clickable(
                    onClick = {
                        LogUtility.log(
                            this,
                            "Selected mask -> " + currentSubject.hashCode()
                        )
                        repairViewModel.addSubjectToRepairView(currentSubject.hashCode())
                    }
                )
                .padding(horizontal = 4.dp)
        )
    }
}
