package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.repair

import android.graphics.Path

/**
 * State of the Repair screen.
 *
 * Fields:
 * - **[section]**: Which eraser tool is currently active.
 * - **[drawingRadius]**: The brush radius.
 * - **[processing]**: Whether processing is currently running.
 * - **[showingRadius]**: Whether the radius should be shown.
 * - **[invalidateView]**: Whether the view should redraw itself.
 * - **[startProcessing]**: Whether processing should begin.
 * - **[processingResult]**: The output of the last processing pass (or `null` if none).
 * - **[addingPath]**: The path currently being added.
 * - **[addingPathId]**: The id of the path being added, or `-1`.
 * - **[searchingResults]**: Whether results are being searched.
 */
data class RepairScreenState(
    val section: EraserCode = EraserCode.DRAWING,
    val drawingRadius: Float = 20f,
    val processing: Boolean = false,
    var showingRadius: Boolean = false,
    var invalidateView: Boolean = false,
    var startProcessing: Boolean = false,
    var processingResult: RepairProcessingResult? = null,
    var addingPath: Path? = null,
    var addingPathId: Int = -1,
    val searchingResults: Boolean = false
)
