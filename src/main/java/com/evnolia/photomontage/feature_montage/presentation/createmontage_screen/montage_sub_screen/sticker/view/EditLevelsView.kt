/*
 * Shows the montage's layers from the view model's editing state as a vertical list that can be
 * reordered by dragging, newest layer first, with base-image-selection entries left out. Each row
 * shows a thumbnail, a line of text or a drawn shape, depending on the layer type, plus a lock
 * toggle and a drag handle. Rows are keyed by their operation's timestamp. Those same keys are
 * passed to changeDecorationsLevel when a drag moves a row, so they must be unique Long values and
 * match the ReorderableItem keys. The base bitmap row cannot be dragged, selected or locked.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material.icons.rounded.DragHandle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.evnolia.photomontage.R
import com.evnolia.photomontage.feature_montage.domain.models.WorkOverlayOperation
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views.RenderingPathView
import com.evnolia.photomontage.feature_montage.utility.ToastUtility
import com.evnolia.photomontage.ui.theme.accent
import com.evnolia.photomontage.ui.theme.levelItemColor
import com.evnolia.photomontage.ui.theme.primary
import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.rememberReorderableLazyListState

/**
 * Reads viewModel.editingState.value inside the LazyColumn content, so the list is rebuilt from
 * that state whenever it is recomposed.
 */
@Composable
fun EditLevelsView(
    viewModel: CreateMontageViewModel
) {
    val context = LocalContext.current
    val haptic = LocalHapticFeedback.current
    val localConfiguration = LocalConfiguration.current
    // Caps the list at half the screen height, so an 800dp-tall screen gives a 400dp limit; rows
    // beyond that scroll.
    val maxHeightView = (localConfiguration.screenHeightDp * 0.5f).dp

    val listState = rememberLazyListState()
    // The move callback gets the item infos of the two swapped rows. Their keys are cast to Long
    // because every item is keyed by timestamp.time, and a key of any other type would throw here.
    // The haptic tick fires on each swap while the drag is in progress.
    val reorderableLazyColumnState = rememberReorderableLazyListState(
        lazyListState = listState,
    ) { from, to ->
        viewModel.changeDecorationsLevel(from.key as Long, to.key as Long)
        haptic.performHapticFeedback(HapticFeedbackType.LongPress) }

    // The same 8dp value is used both as padding around the list and as the gap between rows.
    val layoutPadding = 8f

    // The 20dp minimum keeps the list visible even when there are no rows.
    LazyColumn(
        modifier = Modifier
            .fillMaxWidth()
            .requiredHeightIn(
                min = 20.dp,
                max = maxHeightView
            ),
        state = listState,
        contentPadding = PaddingValues(layoutPadding.dp),
        reverseLayout = false,
        verticalArrangement = Arrangement.spacedBy(layoutPadding.dp)
    ) {
        // Reversal and filtering happen on the next line; this value holds the operations in their
        // stored order.
        val editingStateReversed = viewModel.editingState.value

        // Reversing puts the last operation at the top, so operations [base, A, B] become rows B,
        // A, base. Because filtering shifts positions relative to the operations list, the reorder
        // callback passes timestamps rather than indices.
        editingStateReversed.operations.reversed().filter { item -> !item.isBaseImageSelection }.also { workedOverlayArray ->

            items(
                workedOverlayArray,
                key = {
                    it.timestamp.time
                } // identifico la riga con il timestamp che è unico per ogni riga
            ) { workOverlayModel ->
                ReorderableItem(
                    reorderableLazyColumnState,
                    key = workOverlayModel.timestamp.time,
                    enabled = !workOverlayModel.isBaseBitmap
                ) { isDragging ->

                    val elevation by animateDpAsState(
                        if (isDragging) 4.dp else 0.dp,
                        label = ""
                    )
                    // A Double equal to 20% of the screen width, such as 80 for a 400dp-wide
                    // screen. It sets the row height and thumbnail size, and it is passed as a
                    // float to the shape view.
                    val shapeSize = LocalConfiguration.current.screenWidthDp * 0.2

                    // The hidden base row stays in the list rather than being removed, so its key
                    // and the other rows' keys are unchanged. It still takes 1dp plus the 8dp
                    // spacing.
                    if(workOverlayModel.isBaseBitmap && !viewModel.overlayIsVisibleBase(workOverlayModel)) {
                        // base non visibile: mostro solo un segnaposto
                        Box(modifier = Modifier.size(1.dp, 1.dp))
                        // Leaves only this item's content lambda, skipping the Surface for this
                        // row.
                        return@ReorderableItem
                    }

                    // The shadow animates from 0dp to 4dp while the row is being dragged and back
                    // when it is dropped.
                    Surface(modifier = Modifier.shadow(elevation)) {
                        // A selected row gets the accent colour at 65% alpha; all other rows use
                        // levelItemColor.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(if(workOverlayModel.isSelected) accent.copy(alpha = 0.65f) else levelItemColor)
                                .clickable {
                                    // Taps on the base bitmap row are ignored.
                                    if (!workOverlayModel.isBaseBitmap) {
                                        // A row tap passes resetUserCanInteractOnly = true; the
                                        // lock button below passes false.
                                        viewModel.selectOverlay(workOverlayModel, resetUserCanInteractOnly = true)
                                    }
                                },
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Weight 8 against 1 for each icon button gives this area 8/10 of the
                            // row on overlay rows and 8/9 on the base row, which has only the drag
                            // button.
                            Row(modifier = Modifier
                                .weight(8f)
                                .height(shapeSize.dp),
                                horizontalArrangement = Arrangement.Center,
                                verticalAlignment = Alignment.CenterVertically) {

                                // The base row force-unwraps originalUri, so a base bitmap without
                                // a URI throws during composition.
                                if(workOverlayModel.isBaseBitmap) {
                                    AsyncImage(
                                        model = ImageRequest
                                            .Builder(context)
                                            .data(workOverlayModel.originalUri!!)
                                            .build(),
                                        contentDescription = "Base image",
                                        modifier = Modifier
                                            .size(shapeSize.dp, shapeSize.dp)
                                            .padding(
                                                horizontal = 4.dp,
                                                vertical = 4.dp
                                            )
                                    )
                                }
                                else {
                                    // Any overlay operation not listed here leaves the content
                                    // area empty.
                                    when(workOverlayModel.overlayOperation) {
                                        WorkOverlayOperation.DECORATION, WorkOverlayOperation.IMAGE,
                                        WorkOverlayOperation.BASE_IMAGE_SELECTION -> {
                                            // When the URI is null, the row shows "--" instead of
                                            // an image.
                                            workOverlayModel.originalUri?.let {

                                                AsyncImage(
                                                    model = ImageRequest
                                                        .Builder(context)
                                                        .data(it)
                                                        .build(),
                                                    contentDescription = "Overlay image",
                                                    modifier = Modifier
                                                        .size(shapeSize.dp, shapeSize.dp)
                                                        .padding(
                                                            horizontal = 4.dp,
                                                            vertical = 4.dp
                                                        )
                                                )
                                            }
                                                ?: Text(text = "--")
                                        }

                                        // Text layers show their text on a single white 14sp line,
                                        // centred.
                                        WorkOverlayOperation.TEXT -> {
                                            Text(
                                                text = workOverlayModel.textProprietiesModel.text,
                                                color = Color.White,
                                                fontSize = 14.sp,
                                                textAlign = TextAlign.Center,
                                                maxLines = 1,
                                            )
                                        }

                                        WorkOverlayOperation.SHAPE -> {
                                            // The theme colours are converted to ARGB ints before
                                            // the factory runs, and the factory lambda captures
                                            // them.
                                            val accentColor = accent.toArgb()
                                            val primaryColor = primary.toArgb()
                                            val sizeF = shapeSize.toFloat()

                                            // The factory creates and initialises the
                                            // RenderingPathView once, with the model's shape and
                                            // the computed size. The update lambda is empty, so
                                            // the view keeps the values it had at creation for as
                                            // long as it stays in composition.
                                            AndroidView(
                                                modifier = Modifier.size(shapeSize.dp),
                                                factory = { context ->
                                                    RenderingPathView(context).apply {

                                                        init(
                                                            workOverlayModel.shapeProprietiesModel.shape,
                                                            workOverlayModel,
                                                            primaryColor,
                                                            accentColor,
                                                            sizeF,
                                                            true
                                                        )
                                                    }
                                                },
                                                update = { view ->
                                                }
                                            )

                                        }

                                        else -> {}
                                    }
                                }

                            }

                            // The lock toggle and its divider appear only on overlay rows, not on
                            // the base bitmap row.
                            if(!workOverlayModel.isBaseBitmap) {

                                // Asks the view model to flip userInteractOnlyWithThis. It then
                                // shows a toast when the flag reads true and selects the overlay
                                // without the reset used by a row tap.
                                IconButton(
                                    onClick = {
                                        viewModel.changeOverlayOnlyInteraction(
                                            workOverlayModel,
                                            !workOverlayModel.userInteractOnlyWithThis
                                        )
                                        if (workOverlayModel.userInteractOnlyWithThis)
                                            ToastUtility.show(
                                                context,
                                                R.string.moving_only_this_overlay
                                            )

                                        viewModel.selectOverlay(workOverlayModel, resetUserCanInteractOnly = false)
                                    },
                                    modifier = Modifier
                                        .padding(horizontal = 4.dp)
                                        .weight(1f)
                                        .padding(horizontal = 2.dp),
                                )
                                {
                                    // A closed lock tinted with the accent colour means the flag
                                    // is on; an open white lock means it is off.
                                    Icon(
                                        imageVector = if (workOverlayModel.userInteractOnlyWithThis) Icons.Default.Lock
                                        else Icons.Default.LockOpen,
                                        contentDescription = "interact only with decorations",
                                        tint = if (workOverlayModel.userInteractOnlyWithThis)
                                            accent
                                        else
                                            Color.White
                                    )
                                }

                                // A 1dp by 15dp dark-gray separator placed between the lock button
                                // and the drag handle.
                                Divider(
                                    modifier = Modifier
                                        .padding(horizontal = 4.dp)
                                        .size(width = 1.dp, height = 15.dp)
                                        .fillMaxHeight(),
                                    color = Color.DarkGray
                                )
                            }

                            // onClick does nothing; dragging is started by draggableHandle, which
                            // gives a haptic tick at the start and end of a drag. Both the handle
                            // and the button are disabled for the base bitmap, matching the
                            // ReorderableItem's enabled flag, so that row cannot be moved.
                            IconButton(
                                onClick = {},
                                modifier = Modifier
                                    .draggableHandle(
                                        onDragStarted = {
                                            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                                        },
                                        onDragStopped = {
                                            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                                        },
                                        enabled = !workOverlayModel.isBaseBitmap
                                    )
                                    .weight(1f),
                                enabled = !workOverlayModel.isBaseBitmap
                            ) {
                                // The base row shows a block icon in place of the drag handle to
                                // mark that it cannot be reordered.
                                Icon(
                                    imageVector = if (workOverlayModel.isBaseBitmap)
                                        Icons.Default.Block
                                    else
                                        Icons.Rounded.DragHandle,
                                    contentDescription = "reorder decoration"
                                )
                            }

                        }
                    }

                }
            }
        }
    }

}
