/*
 * Draws a toolbar of actions for one overlay: moving it back or forward a level, resetting,
 * duplicating and locking interaction to it, each passed on to CreateMontageViewModel. Whether
 * each button is enabled is asked of the view model while composing, so it only changes when
 * recomposition runs again. Reset goes through a confirmation AlertDialog. The dialog's mode lives
 * in one remembered pair of flags that the reset button sets and that the dialog's confirm, cancel
 * and dismiss all clear.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material.icons.filled.RestartAlt
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.evnolia.photomontage.R
import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel
import com.evnolia.photomontage.feature_montage.utility.ToastUtility

@Composable
fun ChangeLevelOverlayView(viewModel: CreateMontageViewModel, overlay: WorkOpModel) {
    val context = LocalContext.current
    val haptic = LocalHapticFeedback.current
    // remember keeps the pair across recompositions only, so the flags go back to both false if
    // the toolbar leaves composition. Pair(false, false) is the closed state.
    val openSelectedResetDeleteDeletingDialog = remember {  // first: reset dialog open, second: delete dialog open
        mutableStateOf(Pair(false, false))
    }

    // The dialog shows while either flag is true. Every text and the confirm action test the first
    // flag first, so Pair(true, true) acts as the reset dialog.
    if (openSelectedResetDeleteDeletingDialog.value.first || openSelectedResetDeleteDeletingDialog.value.second)
        AlertDialog(
            onDismissRequest = { openSelectedResetDeleteDeletingDialog.value = Pair(false, false) },
            confirmButton = {
                Row(
                    Modifier
                        .padding(horizontal = 25.dp, vertical = 8.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    // Cancel, like onDismissRequest, only clears both flags and calls nothing on
                    // the view model.
                    Button(
                        colors = ButtonDefaults.buttonColors(backgroundColor = Color.Red),
                        onClick = { openSelectedResetDeleteDeletingDialog.value = Pair(false, false) },
                    ) { Text(stringResource(id = R.string.cancel)) }

                    Spacer(modifier = Modifier.padding(start = 30.dp))

                    // The action is chosen from the first flag: true calls resetSelectedOverlay,
                    // anything else calls deleteSelectedOverlay. The flags are cleared only after
                    // that call, which is what closes the dialog. Both calls act on the view
                    // model's selected overlay, not on the overlay parameter.
                    Button(
                        onClick = {
                            if (openSelectedResetDeleteDeletingDialog.value.first) viewModel.resetSelectedOverlay()
                            else viewModel.deleteSelectedOverlay()
                            openSelectedResetDeleteDeletingDialog.value = Pair(false, false)
                        },
                    ) { Text(stringResource(id = if (openSelectedResetDeleteDeletingDialog.value.first) R.string.yes_reset else R.string.yes_delete)) }
                }
            },
            title = { Text(stringResource(id = if (openSelectedResetDeleteDeletingDialog.value.first) R.string.reset_title else R.string.delete_title)) },
            text = { Text(stringResource(id = if (openSelectedResetDeleteDeletingDialog.value.first) R.string.do_you_want_to_reset else R.string.do_you_want_to_delete)) },
            backgroundColor = Color.Black
        )

    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 4.dp),
        horizontalArrangement = Arrangement.SpaceAround,
        verticalAlignment = Alignment.CenterVertically
    ) {

        Row {
            // The previous-level check is worked out fresh on each composition from the overlay
            // passed in.
            val enabledDecrease = viewModel.overlayCanMoveToPreviousLevel(overlay)
            // back = true asks for the previous level and back = false for the next. Each button
            // is greyed out when its check returns false.
            Button(
                onClick = {
                    viewModel.moveOverlay(overlay, back = true)
                },
                enabled = enabledDecrease,
                contentPadding = PaddingValues(horizontal = 0.dp, vertical = 6.dp)
            ) {
                Icon(
                    imageVector = Icons.Filled.ArrowBack,
                    contentDescription = "decrease level",
                    modifier = Modifier.width(20.dp)
                )
            }

            Spacer(modifier = Modifier.width(4.dp))

            val enabledIncrease = viewModel.overlayCanMoveToNextLevel(overlay)
            Button(
                onClick = {
                    viewModel.moveOverlay(overlay, back = false)
                },
                enabled = enabledIncrease,
                contentPadding = PaddingValues(horizontal = 0.dp, vertical = 6.dp)
            ) {
                Icon(
                    imageVector = Icons.Filled.ArrowForward,
                    contentDescription = "increase level",
                    modifier = Modifier.width(20.dp)
                )
            }
        }
        
        // size sets 1 by 15 dp before fillMaxHeight, so fillMaxHeight fills only those fixed
        // bounds and the line stays 15 dp tall inside the vertically centred row.
        Divider(
            modifier = Modifier
                .padding(horizontal = 6.dp)
                .size(1.dp, 15.dp)
                .fillMaxHeight(),
            color = Color.DarkGray
        )

        // Unlike the level checks, reset is enabled from the current editing state's selected
        // overlay, not from the overlay parameter.
        val enabledReset = viewModel.editingState.value.selectedOverlayAndCanBeReset()
        // Tapping resets nothing yet. It opens the dialog in reset mode, Pair(true, false), and
        // gives long-press haptic feedback. The reset itself runs on confirm.
        Button(
            onClick = {
                openSelectedResetDeleteDeletingDialog.value = Pair(true, false)
                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
            },
            enabled = enabledReset,
            contentPadding = PaddingValues(horizontal = 0.dp, vertical = 6.dp)
        ) {
            Icon(
                imageVector = Icons.Filled.RestartAlt,
                contentDescription = "reset position",
                modifier = Modifier.width(20.dp)
            )
        }

        Divider(
            modifier = Modifier
                .padding(horizontal = 6.dp)
                .size(1.dp, 15.dp)
                .fillMaxHeight(),
            color = Color.DarkGray
        )

        // Fixed to true, so duplicate can always be tapped.
        val enabledDuplicate = true
        // The composition's context is passed along with the overlay to duplicateOverlay.
        Button(
            onClick = {
                viewModel.duplicateOverlay(context, overlay)
            },
            enabled = enabledDuplicate,
            contentPadding = PaddingValues(horizontal = 0.dp, vertical = 6.dp)
        ) {
            Icon(
                imageVector = Icons.Filled.Add,
                contentDescription = "duplicate decoration",
                modifier = Modifier.width(Dp(20f))
            )
        }

        Divider(
            modifier = Modifier
                .padding(horizontal = 6.dp)
                .size(1.dp, 15.dp)
                .fillMaxHeight(),
            color = Color.DarkGray
        )

        // Fixed to true, so the lock toggle is always tappable.
        val enabledLook = true
        // The new state is the negation of the overlay's current flag. The toast check reads the
        // flag again after the view model call, so the toast appears only if the flag reads true
        // at that moment.
        Button(
            onClick = {
                viewModel.changeOverlayOnlyInteraction(overlay, !overlay.userInteractOnlyWithThis)
                if (overlay.userInteractOnlyWithThis) ToastUtility.show(context, R.string.moving_only_this_overlay)
            },
            enabled = enabledLook,
            contentPadding = PaddingValues(horizontal = 0.dp, vertical = 6.dp)
        ) {
            // The icon follows the flag as read in this composition: Lock when true, LockOpen when
            // false.
            Icon(
                imageVector = if (overlay.userInteractOnlyWithThis) Icons.Filled.Lock else Icons.Filled.LockOpen,
                contentDescription = "interacting only with this decoration",
                modifier = Modifier.width(Dp(20f))
            )
        }

    }
}
