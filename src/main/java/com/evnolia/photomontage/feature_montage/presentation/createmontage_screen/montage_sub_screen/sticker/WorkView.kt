/*
 * Turns touch gestures on the sticker editing canvas into edits of the overlay operations held in
 * createMontageEditState. onTouchEvent sees every event first: on a one-finger down it hit-tests
 * the selected overlay's handles, then every overlay from the top of the stack down, and picks the
 * selected sticker. It also stores the drag mode in resizingStickerDims along with the starting
 * scale, rotation and handle distance. onScroll then moves, resizes, scales or rotates that
 * sticker according to the mode. Two-finger moves either pinch-scale the selected overlay or pan
 * and zoom the canvas, onRotation turns the overlay during such a pinch, and ACTION_UP clears the
 * per-gesture state.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker

import android.content.Context
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import android.util.SizeF
import android.view.MotionEvent

import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views.AbstractRenderingView
import com.evnolia.photomontage.feature_montage.presentation.utils.listeners.RotationGestureDetector
import com.evnolia.photomontage.feature_montage.utility.AbstractRenderingExtensions.initMatrixForOverlay
import com.evnolia.photomontage.feature_montage.utility.AbstractRenderingExtensions.initMatrixForTextRectRendering
import com.evnolia.photomontage.feature_montage.utility.CanvasUtility
import com.evnolia.photomontage.feature_montage.utility.addPadding
import com.evnolia.photomontage.feature_montage.utility.getDimes
import com.evnolia.photomontage.feature_montage.utility.scaleUp
import com.evnolia.photomontage.feature_montage.utility.LogUtility.log
import com.evnolia.photomontage.feature_montage.utility.OverlayAction
import com.evnolia.photomontage.feature_montage.utility.UiUtility

import kotlin.collections.reversed
import kotlin.math.atan2
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Sticker-editing view built on AbstractRenderingView; it also receives rotation callbacks from
 * its own RotationGestureDetector.
 */
class WorkView(ctx: Context)
    : AbstractRenderingView(ctx), RotationGestureDetector.OnRotationGestureListener {

    /**
     * Stays null until initViewModel runs; until then nothing reaches the view model and
     * onSizeChanged skips its configuration push.
     */
    private var viewModel: StickerViewModel? = null

    /**
     * Screen positions of the two fingers, captured on the first two-pointer move of a gesture and
     * cleared on ACTION_UP; a pinch scales the overlay only when both points fall inside tmpRect.
     */
    private var initScaleGesturePosition: Pair<PointF, PointF>? = null
    /**
     * Scratch matrix shared by several methods; each use refills it with initMatrixForOverlay
     * before mapping a rect, so no value carries over between calls.
     */
    private var tmpWorkingMatrix = Matrix()
    private var mRotationDetector: RotationGestureDetector? = null
    /**
     * Edge trigger for the width/height haptic: set when a bound value is reached so the feedback
     * fires once, cleared as soon as the value leaves the bound.
     */
    private var feedbackPerformed = false
    /**
     * scalingCanvas and scalingDecoration lock a two-finger gesture to one target: once the canvas
     * starts zooming, overlay pinch scaling cannot start, and once the overlay is being scaled,
     * the canvas branch is skipped.
     */
    private var scalingCanvas = false
    private var scalingDecoration = false
    /**
     * Rect center that is fixed at the first SCALE drag event, so the distance is measured from a
     * steady point while the sticker grows or shrinks; reset to null on ACTION_UP.
     */
    private var scalingFromButtonCenter: SizeF? = null
    /**
     * Distance from the selected sticker's center to the touch-down point, set on ACTION_DOWN and
     * used as the denominator of the SCALE ratio in onScroll.
     */
    private var initResizingCenterDistance = 0.0f
    /**
     * Sticker scale when the current SCALE drag began; each new scale is this value times the
     * distance ratio, not an increment on the previous frame.
     */
    private var lastScale = 1.0f
    private var initOverlayScale = 1.0f
    /**
     * Sticker zRotation at touch-down, added back in the ROTATE branch so the handle angle is
     * measured relative to it; reset to 0 on ACTION_UP.
     */
    private var lastRotation = 0.0f
    /**
     * True once lastScale has been captured for the current SCALE drag; cleared on ACTION_UP.
     */
    private var scaling = false

    /**
     * Must run before any touch reaches the view, because onTouchEvent dereferences the rotation
     * detector created here with !!.
     */
    fun initViewModel(viewModel: StickerViewModel) {
        this.viewModel = viewModel
        managingScaleOnParent = false
        mRotationDetector = RotationGestureDetector(this)
    }

    /**
     * Applies a one-finger drag to the topmost overlay that is selected, interactive and not a
     * base image selection, using the mode onTouchEvent set on touch down. Two-finger drags,
     * canvas moves and drags with no such sticker change nothing, and the method returns false in
     * every case.
     */
    override fun onScroll(
        e1: MotionEvent?,
        e2: MotionEvent,
        distanceX: Float,
        distanceY: Float
    ): Boolean {
        // Without the starting event the drag cannot be interpreted, so it is ignored.
        if (e1 == null) return false

        if (e2.pointerCount == 1 && !movingCanvas) {
            // lastOrNull picks the sticker latest in the operations list when more than one
            // matches.
            val selectedSticker = createMontageEditState
                .operations.lastOrNull {
                    it.isSelected &&
                            it.userCanInteract &&
                            !it.isBaseImageSelection
                }

            selectedSticker?.let { sticker ->
                when (resizingStickerDims) {
                    ResizingSticker.NO -> {
                        // Maps the sticker's drawing rect to screen space; image stickers go
                        // through the overlay matrix, while text builds its own rect plus padding
                        // scaled by previewScale.
                        initMatrixForOverlay(sticker, tmpWorkingMatrix)
                        tmpRect = sticker.getDrawingRect(
                            baseInitPosition(),
                            currentRenderingDims().width,
                            renderingCurrentSizeFromOriginal().height,
                            context = context,
                            coordinatesMultiplier = renderingCurrentSizeFromOriginal().height
                        )
                        if (!sticker.isText) {
                            tmpWorkingMatrix.mapRect(tmpRect)
                        } else {
                            initMatrixForTextRectRendering(
                                tmpRect, sticker, true, centerRect = tmpRect
                            )
                            tmpRect.addPadding(20f * previewScale)
                        }
                        // Damps the finger travel by the sticker's share of the view width, with a
                        // floor of 0.8 (1.2 for text). Example: a 540 px sticker in a 1080 px view
                        // gives 0.5, raised to 0.8; a 10 px drag at previewScale 2 then moves the
                        // sticker 10 / 0.8 / 2 = 6.25.
                        var toMoveAdjust = (tmpRect.width() / width)
                            .coerceAtLeast(0.8f)
                        if (sticker.isText) toMoveAdjust = toMoveAdjust.coerceAtLeast(1.2f)
                        log("Overlay scale moving -> ${width} ${tmpRect.width()}" +
                                " ;; $toMoveAdjust")
                        sticker.updatePosition(
                            PointF(
                                distanceX / toMoveAdjust / previewScale,
                                distanceY / toMoveAdjust / previewScale
                            )
                        )
                    }
                    ResizingSticker.WIDTH -> {
                        // Fires one haptic pulse when drawingExtraWidth equals 0 or 300 and
                        // re-arms it once the value leaves those two.
                        if (sticker.adjustProps.drawingExtraWidth == 0f ||
                            sticker.adjustProps.drawingExtraWidth == 300f) {
                            if (!feedbackPerformed) {
                                feedbackPerformed = true
                                performHapticFeedback(1)
                            }
                        } else {
                            feedbackPerformed = false
                        }
                        // The drag is divided by the sticker scale and previewScale, so the same
                        // finger travel changes a larger or zoomed-in sticker by less.
                        sticker.adjustProps.changeDrawingWidth(distanceX / sticker.adjustProps.scale / previewScale)
                    }
                    ResizingSticker.HEIGHT -> {
                        // Same one-shot haptic rule as the width branch, applied to
                        // drawingExtraHeight.
                        if (sticker.adjustProps.drawingExtraHeight == 0f ||
                            sticker.adjustProps.drawingExtraHeight == 300f) {
                            if (!feedbackPerformed) {
                                feedbackPerformed = true
                                performHapticFeedback(1)
                            }
                        } else {
                            feedbackPerformed = false
                        }
                        // The vertical drag is converted the same way as in the width branch.
                        sticker.adjustProps.changeDrawingHeight(distanceY / sticker.adjustProps.scale / previewScale)
                    }
                    ResizingSticker.SCALE -> {
                        initMatrixForOverlay(sticker, tmpWorkingMatrix)
                        tmpRect = sticker.getDrawingRect(
                            baseInitPosition(),
                            currentRenderingDims().width,
                            renderingCurrentSizeFromOriginal().height,
                            context = context,
                            coordinatesMultiplier = renderingCurrentSizeFromOriginal().height
                        )
                        if (!sticker.isText) {
                            tmpWorkingMatrix.mapRect(tmpRect)
                        } else {
                            initMatrixForTextRectRendering(
                                tmpRect, sticker, true, centerRect = tmpRect
                            )
                            tmpRect.addPadding(20f * previewScale)
                        }

                        // The center is taken only on the first SCALE event of a gesture, so later
                        // frames measure from the same point.
                        if (scalingFromButtonCenter == null) {
                            scalingFromButtonCenter = SizeF(
                                tmpRect.centerX(),
                                tmpRect.centerY()
                            )
                        }

                        // compute delta

                        val newDistance = sqrt(
                            (
                                    (if (e2.x > scalingFromButtonCenter!!.width)
                                        scalingFromButtonCenter!!.width - e2.x
                                    else e2.x - scalingFromButtonCenter!!.width
                                            ).toDouble()
                                            .pow(2f.toDouble()).toFloat() +
                                            (if (e2.y > scalingFromButtonCenter!!.height)
                                                scalingFromButtonCenter!!.height - e2.y
                                            else e2.y - scalingFromButtonCenter!!.height
                                                    ).toDouble().pow(2f.toDouble()).toFloat()
                                    )
                        )

                        // newDistance is the finger's distance from that center, so scale comes
                        // out as newDistance / initResizingCenterDistance. Example: touch-down 100
                        // px from the center, finger now 150 px away gives scaleDiff -0.5 and
                        // scale 1.5.
                        val scaleDiff: Float = (initResizingCenterDistance - newDistance) / initResizingCenterDistance
                        val scale = 1 + (-1f * scaleDiff)

                        // lastScale is captured once per drag, so every frame scales from the
                        // value at the drag's start.
                        if (!scaling) {
                            scaling = true
                            lastScale = sticker.adjustProps.scale
                        }

                        var finalScale = lastScale * scale
                        // If cannotScaleUpOrDown rejects the new size, the sticker keeps its
                        // current scale for this frame.
                        if (sticker.cannotScaleUpOrDown(finalScale, tmpRect)) {
                            finalScale = sticker.adjustProps.scale
                        }
                        log("Scaling -> $finalScale ; Coords -> $initResizingCenterDistance ; $newDistance")
                        sticker.adjustProps.changeScale(finalScale)
                    }
                    ResizingSticker.ROTATE -> {
                        initMatrixForOverlay(sticker, tmpWorkingMatrix)
                        tmpRect = sticker.getDrawingRect(
                            baseInitPosition(), currentRenderingDims().width,
                            renderingCurrentSizeFromOriginal().height,
                            context = context,
                            coordinatesMultiplier = renderingCurrentSizeFromOriginal().height
                        )
                        if (!sticker.isText) {
                            tmpWorkingMatrix.mapRect(tmpRect)
                        } else {
                            initMatrixForTextRectRendering(
                                tmpRect, sticker, true, centerRect = tmpRect
                            )
                            tmpRect.addPadding(20f * previewScale)
                        }

                        // Angle of the finger around the rect center in degrees, from -180 to 180,
                        // with 0 pointing right and y increasing downward.
                        val degrees = Math.toDegrees(
                            atan2(
                                (e2.y - tmpRect.centerY()).toDouble(),
                                (e2.x - tmpRect.centerX()).toDouble()
                            )
                        )

                        // Subtracting 180 and adding the touch-down rotation means a finger
                        // directly left of the center (180 degrees) leaves the rotation at
                        // lastRotation; a finger directly above it (-90) gives lastRotation - 270.
                        sticker
                            .adjustProps.changeZRotation(
                                degrees.toFloat() - 180 + lastRotation
                            )
                        log("Rotation -> $lastRotation $degrees")
                    }
                    else -> {}
                }
                // Hands the changed sticker to updateCurrent after every mode, including NO.
                updateCurrent(sticker)
            }

            return false
        } else return false
    }

    /**
     * Runs the inherited handling first, then the rotation detector, then sorts the event into
     * one-finger down, up, or two-finger move; it returns true for every event so the whole
     * gesture keeps coming here.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        super.onTouchEvent(event)

        mRotationDetector!!.onTouchEvent(event)

        when {
            // Touch down works in two passes: it picks which sticker is selected, then, if one was
            // already selected before the touch, checks which of its handles the finger hit.
            event.action == MotionEvent.ACTION_DOWN && event.pointerCount == 1 -> {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    log("TOUCH DOWN ----***********")
                    viewModel?.userTouchingStickersView(true)
                    resizingStickerDims =
                        ResizingSticker.NO
                    // Stores the offset between canvas and finger so a later two-finger move can
                    // place the canvas relative to the gesture's focus.
                    canvasInitPoint = PointF(canvasOffset.x - event.x, canvasOffset.y - event.y)
                    // The overlay selected before this touch; handles are only tested when this is
                    // non-null.
                    val lastSticker = if (createMontageEditState.hasSelectedOverlay())
                        createMontageEditState.selectedOverlay
                    else null
                    var stickerToSelect: WorkOpModel? = null
                    var updateScreenToEditSticker = false

                    if (event.pointerCount == 1) {
                        val selectedOverlay = createMontageEditState
                            .selectedOverlayIfAny

                        // Reversed so the overlay drawn last, on top, is tested first.
                        val overlays = createMontageEditState
                            .operations.reversed()
                            .filter { it.isOverlay && !it.isBaseImageSelection }

                        var oneStickerSelected = false
                        // check first selected before

                        if (selectedOverlay != null) {
                            // Handles of the already-selected overlay are tested first, so tapping
                            // a handle that overlaps another sticker keeps the current one; text
                            // overlays have no width/height handles.
                            val overlayMatrix = Matrix()
                            val overlayRect = selectedOverlay.getDrawingRect(
                                baseInitPosition(),
                                currentRenderingDims().width,
                                renderingCurrentSizeFromOriginal().height,
                                context = context,
                                coordinatesMultiplier = renderingCurrentSizeFromOriginal().height
                            )
                            // When the edit state is limited to one overlay, only the overlay
                            // flagged userInteractOnlyWithThis can be hit.
                            val canBeInteractedBy = if (createMontageEditState.userInteractingOnlyWithOne())
                                selectedOverlay.userInteractOnlyWithThis
                            else true
                            if (!selectedOverlay.isText) {
                                initMatrixForOverlay(selectedOverlay, overlayMatrix)
                                overlayMatrix.mapRect(overlayRect)
                                overlayRect.addPadding(10f * previewScale)
                                if (optionRectContains(event, ResizingSticker.WIDTH,
                                        overlayRect, overlayMatrix) && canBeInteractedBy) {
                                    oneStickerSelected = true
                                    stickerToSelect = selectedOverlay
                                }
                                if (optionRectContains(event, ResizingSticker.HEIGHT,
                                        overlayRect, overlayMatrix) && canBeInteractedBy) {
                                    oneStickerSelected = true
                                    stickerToSelect = selectedOverlay
                                }
                            } else {
                                initMatrixForTextRectRendering(
                                    overlayRect, selectedOverlay, true,
                                    targetMatrix = overlayMatrix, centerRect = overlayRect
                                )
                                overlayRect.addPadding(10f * previewScale)
                            }
                            if (optionRectContains(event, ResizingSticker.SCALE,
                                    overlayRect, overlayMatrix) && canBeInteractedBy) {
                                oneStickerSelected = true
                                stickerToSelect = selectedOverlay
                            }
                            if (optionRectContains(event, ResizingSticker.ROTATE,
                                    overlayRect, overlayMatrix) && canBeInteractedBy) {
                                oneStickerSelected = true
                                stickerToSelect = selectedOverlay
                            }
                        }
                        // scan every sticker
                        if (!oneStickerSelected) {
                            // Each overlay is selected or deselected here: the first one whose
                            // padded rect contains the touch is selected and all others, including
                            // earlier selections, are cleared.
                            for (operation in overlays) {
                                val canBeInteractedBy = if (createMontageEditState
                                        .userInteractingOnlyWithOne())
                                    operation.userInteractOnlyWithThis
                                else true

                                initMatrixForOverlay(operation, tmpWorkingMatrix)
                                tmpRect = operation.getDrawingRect(
                                    baseInitPosition(),
                                    currentRenderingDims().width,
                                    renderingCurrentSizeFromOriginal().height,
                                    context = context,
                                    coordinatesMultiplier = renderingCurrentSizeFromOriginal().height
                                )
                                if (!operation.isText) {
                                    tmpWorkingMatrix.mapRect(tmpRect)
                                    tmpRect.addPadding(10f * previewScale)
                                } else {
                                    initMatrixForTextRectRendering(
                                        tmpRect, operation, true, centerRect = tmpRect
                                    )
                                    tmpRect.addPadding(10f * previewScale)
                                }

                                log("TmpRect for onTouch selection sticker -> $tmpRect")

                                if (tmpRect.contains(event.x, event.y)
                                    && !oneStickerSelected && canBeInteractedBy
                                ) {
                                    oneStickerSelected = true
                                    operation.isSelected = true
                                    updateCurrent(operation)
                                    stickerToSelect = operation
                                    log("Selecting sticker -> ${operation.uid}")
                                } else {
                                    operation.isSelected = false
                                    updateCurrent(operation)
                                }
                            }
                        }
                        log("Selecting sticker -> $oneStickerSelected " +
                                ";; ${selectedOverlay?.timestamp?.time} " +
                                ";; ${stickerToSelect?.timestamp?.time}")
                        // The edit screen is switched only when the hit sticker differs from the
                        // previously selected one, compared by timestamp.
                        if (oneStickerSelected && selectedOverlay != null) {
                            updateScreenToEditSticker = selectedOverlay.timestamp != stickerToSelect?.timestamp
                        }
                        // If the tap missed every sticker and the state says a tap on empty canvas
                        // should not deselect, the earlier selection, cleared by the scan, is
                        // restored.
                        if (!oneStickerSelected && !createMontageState.shouldDeselectOverlayIfTapOnView()) {
                            if (selectedOverlay != null) {
                                selectedOverlay.isSelected = true
                                updateCurrent(selectedOverlay)
                            }
                        }
                    }
                    if (updateScreenToEditSticker){
                        val sectionState = viewModel?.state?.value?.section
                        // The section switch is skipped while the LEVELS section is shown.
                        if (sectionState != StickerScreenSection.LEVELS) {
                            viewModel?.changeSection(
                                StickerScreenState.editSticker(),
                                stickerToSelect, true
                            )
                        }
                    }
                    log("Last sticker -> $lastSticker")

                    log("Last sticker rect -> ${lastSticker?.getDrawingRect(baseInitPosition())}")
                    // The second pass needs both a sticker selected before the touch and one
                    // selected now; a first tap only selects and never starts a resize.
                    if(lastSticker != null && createMontageEditState.hasSelectedOverlay()){
                        val action = createMontageEditState
                            .selectedOverlay
                        log("Current selected sticker -> $action")
                        log("Current sticker rect -> ${action.getDrawingRect(baseInitPosition())}")
                        initMatrixForOverlay(action, tmpWorkingMatrix)
                        tmpRect = action.getDrawingRect(
                            baseInitPosition(), currentRenderingDims().width,
                            renderingCurrentSizeFromOriginal().height,
                            context = context,
                            coordinatesMultiplier = renderingCurrentSizeFromOriginal().height
                        )
                        if (!action.isText) {
                            tmpWorkingMatrix.mapRect(tmpRect)
                        } else {
                            initMatrixForTextRectRendering(
                                tmpRect, action, true, centerRect = tmpRect
                            )
                            tmpRect.addPadding(10f * previewScale)
                        }
                        log("Updating sticker? $tmpRect $tmpWorkingMatrix")

                        // Starting values for onScroll: the SCALE branch multiplies lastScale by
                        // the distance ratio, and the ROTATE branch adds lastRotation to the
                        // handle angle.
                        lastScale = action.adjustProps.scale
                        lastRotation = action.adjustProps.zRotation
                        // Distance from the sticker center to the touch-down point, the reference
                        // length for SCALE dragging.
                        initResizingCenterDistance = sqrt(
                            (tmpRect.centerX() - event.x).toDouble().pow(2.0).toFloat() +
                                    (tmpRect.centerY() - event.y).toDouble().pow(2.0).toFloat()
                        )

                        // Handles are tested in order and each hit overwrites resizingStickerDims,
                        // so if several overlap, ROTATE wins, then SCALE, then HEIGHT; each hit
                        // also clears other selections and keeps only this overlay selected.
                        if (!action.isText) {
                            if (optionRectContains(event, ResizingSticker.WIDTH, tmpRect, tmpWorkingMatrix)) {
                                resizingStickerDims =
                                    ResizingSticker.WIDTH
                                log("Updating sticker width")
                                resetAllOverlaysSelection()
                                action.isSelected = true
                                updateCurrent(action)
                            }
                            if (optionRectContains(event, ResizingSticker.HEIGHT, tmpRect, tmpWorkingMatrix)) {
                                log("Updating sticker height")
                                resizingStickerDims =
                                    ResizingSticker.HEIGHT
                                resetAllOverlaysSelection()
                                action.isSelected = true
                                updateCurrent(action)
                            }
                        }
                        if (optionRectContains(event, ResizingSticker.SCALE, tmpRect, tmpWorkingMatrix)) {
                            log("Updating overlay scale/rotation")
                            performHapticFeedback(1)
                            resizingStickerDims =
                                ResizingSticker.SCALE
                            resetAllOverlaysSelection()
                            action.isSelected = true
                            updateCurrent(action)
                        }
                        if (optionRectContains(event, ResizingSticker.ROTATE, tmpRect, tmpWorkingMatrix)) {
                            log("Updating overlay rotation")
                            performHapticFeedback(1)
                            resizingStickerDims =
                                ResizingSticker.ROTATE
                            resetAllOverlaysSelection()
                            action.isSelected = true
                            updateCurrent(action)
                        }
                    }
                }
            }
            // Ends the gesture: clears every per-gesture flag and captured value so the next touch
            // starts fresh, and redraws only when a handle drag was active.
            event.action == MotionEvent.ACTION_UP -> {
                scaling = false
                lastRotation = 0f
                scalingDecoration = false
                initScaleGesturePosition = null
                scalingCanvas = false
                scalingFromButtonCenter = null
                viewModel?.userTouchingStickersView(false)
                if (resizingStickerDims != ResizingSticker.NO) {
                    resizingStickerDims = ResizingSticker.NO
                    invalidate()
                }
            }
            // Two-finger move: the initial finger positions are recorded once per gesture.
            event.pointerCount == 2 && event.action == MotionEvent.ACTION_MOVE -> {

                if (initScaleGesturePosition == null) {
                    val pointerCoords = MotionEvent.PointerCoords()
                    event.getPointerCoords(0, pointerCoords)
                    val first = PointF(pointerCoords.x, pointerCoords.y)

                    val pointerCoords2 = MotionEvent.PointerCoords()
                    event.getPointerCoords(1, pointerCoords2)
                    val second = PointF(pointerCoords2.x, pointerCoords2.y)
                    initScaleGesturePosition = Pair(first, second)
                }

                // Pinch-scales the selected overlay only when it is interactive, both initial
                // fingers lay inside tmpRect (the last rect computed in this view), and the canvas
                // has not started zooming in this gesture.
                if (createMontageEditState.hasSelectedOverlay() &&
                    createMontageEditState.selectedOverlay.userCanInteract &&
                    tmpRect.contains(
                        initScaleGesturePosition!!.first.x,
                        initScaleGesturePosition!!.first.y
                    ) &&
                    tmpRect.contains(
                        initScaleGesturePosition!!.second.x,
                        initScaleGesturePosition!!.second.y
                    ) && (!scalingCanvas || scalingDecoration)
                ) {
                    // The overlay's scale is captured once, so the cumulative scale factor is
                    // applied to the value at the pinch's start.
                    if (!scalingDecoration) {
                        scalingDecoration = true
                        initOverlayScale = createMontageEditState
                            .selectedOverlay
                            .adjustProps.scale
                    }
                    val action = createMontageEditState
                        .selectedOverlay
                    initMatrixForOverlay(action, tmpWorkingMatrix)

                    // Example: a start scale of 2 and a scaleFactor of 1.25 request 2.5; if
                    // cannotScaleUpOrDown rejects it, the current scale is kept.
                    val scale = initOverlayScale * scaleGD.scaleFactor
                    val overlayScale = if (action.cannotScaleUpOrDown(scale, tmpRect))
                        action.adjustProps.scale else scale
                    action.adjustProps
                        .changeScale(overlayScale)

                    invalidate()
                    return true
                }

                if (event.action == MotionEvent.ACTION_MOVE) {
                    // Otherwise the pinch zooms and pans the canvas instead.
                    if (!scalingDecoration) {
                        if (scaleGD.scaleFactor != 1f) {
                            val oldScale = previewScale
                            // Zoom is clamped to the range 1 to 5, with a haptic pulse on the
                            // frame it first lands on either bound.
                            previewScale = initScale * scaleGD.scaleFactor
                            previewScale = previewScale.coerceAtLeast(
                                1.0f
                            ).coerceAtMost(5f)
                            if ((previewScale == 1f || previewScale == 5f)
                                && oldScale != previewScale
                            )
                                UiUtility.hapticFeedback(this)
                        }
                        // Shift that keeps the content under the gesture focus, scaled by
                        // initScale, measured from initGesturePosition.
                        val focusDistance = PointF(
                            -initScale * (initGesturePosition.x - scaleGD.focusX),
                            -initScale * (initGesturePosition.y - scaleGD.focusY)
                        )

                        // New offset = offset at touch down + focus point + the shift above;
                        // adjustCanvasOffset then corrects it.
                        canvasOffset = PointF(
                            canvasInitPoint.x + scaleGD.focusX,
                            canvasInitPoint.y + scaleGD.focusY
                        )
                        canvasOffset.x = (canvasOffset.x + focusDistance.x)
                        canvasOffset.y = (canvasOffset.y + focusDistance.y)
                        // Marks the gesture as a canvas zoom so overlay scaling cannot take over
                        // before ACTION_UP.
                        scalingCanvas = true

                        log("Distance -> $focusDistance")

                        adjustCanvasOffset()
                        invalidate()
                    }
                }
            }
        }
        return true
    }

    /**
     * Hit test for one handle of an overlay: builds the handle's rect from the overlay rect and
     * matrix through CanvasUtility, runs it through scaleUp, and checks whether the touch lies
     * inside; NO has no handle and always returns false.
     */
    private fun optionRectContains(event: MotionEvent, mode: ResizingSticker,
                                   rectF: RectF, matrix: Matrix): Boolean {
        val tmpRect =
            when(mode){
                // The width and height handles differ only in the boolean passed to
                // initRectForOverlaySizeChange.
                ResizingSticker.WIDTH -> {
                    val tmpRect = CanvasUtility.initRectForOverlaySizeChange(
                        rectF, false, matrix, false)
                    tmpRect.scaleUp()
                    tmpRect
                }
                ResizingSticker.HEIGHT -> {
                    val tmpRect = CanvasUtility.initRectForOverlaySizeChange(
                        rectF, true, matrix, false)
                    tmpRect.scaleUp()
                    tmpRect
                }
                ResizingSticker.SCALE -> {
                    val tmpRect = CanvasUtility.initRectForOverlayActions(
                        rectF, matrix, OverlayAction.SCALE
                    )
                    tmpRect.scaleUp()
                    tmpRect
                }
                ResizingSticker.ROTATE -> {
                    val tmpRect = CanvasUtility.initRectForOverlayActions(
                        rectF, matrix, OverlayAction.ROTATE
                    )
                    tmpRect.scaleUp()
                    tmpRect
                }
                else -> null
            }
        return tmpRect?.contains(event.x, event.y) ?: false
    }

    /**
     * Sends the rendering size, base bitmap size (0 by 0 when there is no bitmap) and the two base
     * scales to the view model, skipped when initViewModel has not run yet.
     */
    override fun onSizeChanged(
        w: Int, h: Int, oldw: Int, oldh: Int
    ) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (viewModel != null) {
            viewModel!!.initViewSize(
                StickerViewUiConfig(
                    renderingDims,
                    currentBaseOperation
                        .bitmap?.getDimes() ?: SizeF(0f, 0f),
                    baseScale().width,
                    baseScale(true).width
                )
            )
        }
    }

    /**
     * Applies the detector's angle only while a two-finger gesture is scaling the overlay, so
     * rotating two fingers over empty canvas does nothing; returns false in every case.
     */
    override fun onRotation(rotationDetector: RotationGestureDetector?): Boolean {
        rotationDetector?.let {
            if (scalingDecoration) {
                rotateCurrent(it.angle)
            }
        }
        return false
    }

    /**
     * Drag mode chosen on touch down: NO moves the sticker, WIDTH and HEIGHT change its extra
     * drawing size, and SCALE and ROTATE follow the corner handles.
     */
    enum class ResizingSticker {
        NO, WIDTH, HEIGHT, SCALE, ROTATE
    }

    /**
     * Adds the angle to the selected overlay's current zRotation, so repeated detector callbacks
     * accumulate, then redraws.
     */
    private fun rotateCurrent(angle: Float){
        val action = createMontageEditState
            .selectedOverlay
        initMatrixForOverlay(action, tmpWorkingMatrix)

        val rotation = action.adjustProps.zRotation + angle
        action.adjustProps
            .changeZRotation(rotation)

        invalidate()
    }

}
