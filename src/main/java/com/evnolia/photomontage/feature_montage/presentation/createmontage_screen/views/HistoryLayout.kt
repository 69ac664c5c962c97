/*
 * Shows a horizontal strip of saved snapshot thumbnails from the view model's editing state.
 * Tapping a thumbnail opens a confirmation dialog, and confirming calls rollbackHistoryTo with
 * that snapshot's uid. The strip and the dialog share one remembered selection pair: the strip
 * writes it, and the dialog reads it and resets it on dismiss, "no" or "yes". The strip is shown
 * only while showingUndoHistory is set and canUndoLogic agrees.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.evnolia.photomontage.R
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel
import com.evnolia.photomontage.feature_montage.utility.LogUtility

/**
 * isInBaseRoute is used twice: it is passed to canUndoLogic for visibility and it gates the list
 * itself. If the strip is visible off the base route, it shows as an empty black padded band.
 */
@Composable
fun HistoryLayout(
    viewModel: CreateMontageViewModel,
    isInBaseRoute: Boolean
) {
    // The context is read once here and reused by every ImageRequest builder, both in the dialog
    // and in each list item.
    val context = LocalContext.current

    // Holds the selected snapshot as (uid, thumbnail path); an empty uid means no dialog
    val openDialogForSelection = remember {
        // This is kept by remember, not rememberSaveable, so a configuration change clears the
        // selection and closes any open dialog.
        mutableStateOf(Pair("", ""))
    }

    // The dialog exists only while a uid is set, so a snapshot whose uid is itself empty could
    // never open it.
    if (openDialogForSelection.value.first != "") {
        AlertDialog(
            onDismissRequest = {
                openDialogForSelection.value = Pair("", "")
            },
            buttons = {
                Row(
                    modifier = Modifier
                        .padding(horizontal = 25.dp, vertical = 4.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    // "No" does exactly what an outside dismiss does: it clears the selection
                    // without touching history.
                    Button(
                        onClick = {
                            openDialogForSelection.value = Pair("", "")
                        },
                        colors = ButtonDefaults.buttonColors(
                            backgroundColor = Color.Red
                        )
                    ) {
                        Text(text = stringResource(R.string.no), color = Color.White)
                    }
                    Spacer(modifier = Modifier.padding(start = 30.dp))
                    // The uid is read before the selection is cleared; swapping these two steps
                    // would pass the empty sentinel to rollbackHistoryTo.
                    Button(
                        onClick = {
                            viewModel.rollbackHistoryTo(openDialogForSelection.value.first)
                            openDialogForSelection.value = Pair("", "")
                        }
                    ) {
                        Text(text = stringResource(R.string.yes), color = Color.White)
                    }
                }
            },
            title = {
                Text(text = stringResource(R.string.roll_back), fontSize = 24.sp, color = Color.White)
            },
            text = {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = stringResource(R.string.do_you_want_to_roll_back),
                        modifier = Modifier.fillMaxWidth(),
                        textAlign = TextAlign.Start
                    )
                    // The preview is a square 70% of the screen width. For example, 400dp gives a
                    // 280dp box, and the padding after size shrinks the drawn image to 272 by
                    // 240dp.
                    AsyncImage(
                        model = ImageRequest.Builder(context)
                            .data(openDialogForSelection.value.second)
                            .build(),
                        contentDescription = "Image of item's history",
                        modifier = Modifier
                            .size(
                                width = (LocalConfiguration.current.screenWidthDp * 0.7).dp,
                                height = (LocalConfiguration.current.screenWidthDp * 0.7).dp
                            )
                            .padding(horizontal = 4.dp, vertical = 20.dp)
                    )
                }
            },
            backgroundColor = Color.Black
        )
    }

    // Both the fade and the vertical slide run on enter and exit, so the strip animates in and out
    // rather than popping.
    AnimatedVisibility(
        visible = viewModel.editingState.value.showingUndoHistory && canUndoLogic(isInBaseRoute, viewModel),
        enter = fadeIn() + slideInVertically(),
        exit = fadeOut() + slideOutVertically()
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.Black)
                .padding(vertical = 8.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // Only the base route lists snapshots; other routes keep the black box but leave it
            // empty.
            if (isInBaseRoute) {
                LazyRow {
                    // Items have no explicit key, so they are tracked by position in
                    // savedSnapshots. The log line below runs on every composition of each item,
                    // not only once.
                    items(viewModel.editingState.value.savedSnapshots) {
                        LogUtility.log(this, "Snapshots -> ${it.uid} ${it.snapshotThumbPath}")
                        // Each thumbnail is 25% of the screen width wide and 20% tall, so 400dp
                        // gives 100 by 80dp. Padding comes after clickable, so the 4dp side gaps
                        // also respond to taps.
                        AsyncImage(
                            model = ImageRequest.Builder(context)
                                .data(it.snapshotThumbPath)
                                .build(),
                            contentDescription = "Image of item's history",
                            modifier = Modifier
                                .height((LocalConfiguration.current.screenWidthDp * 0.2).dp)
                                .width((LocalConfiguration.current.screenWidthDp * 0.25).dp)
                                .clickable {
                                    // Both the uid and the path are stored so the dialog can show
                                    // a larger preview of this same thumbnail without looking it
                                    // up again.
                                    openDialogForSelection.value = Pair(it.uid, it.snapshotThumbPath)
                                    LogUtility.log(
                                        this,
                                        "Selected Snapshot -> ${it.uid} ${it.snapshotThumbPath}"
                                    )
                                }
                                .padding(horizontal = 4.dp)
                        )
                    }
                }
            }
        }
    }
}
