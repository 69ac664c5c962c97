/*
 * Renders a repair mask layer over the base image and turns one-finger gestures into free-hand
 * strokes or closed lasso shapes. While a finger moves inside the base rect, onTouchEvent builds
 * mPath in screen coordinates. When the finger lifts, it hands a copy of that path to
 * CreateMontageViewModel.addDrawing, along with the current preview scale and canvas offsets, and
 * then posts the undo list. onDraw repaints every stored drawing overlay, the stroke in progress
 * and an optional brush-size circle, while getBitmapMask replays the stored paths in white onto an
 * empty bitmap built from the original image. initViewForRepair must run first, because until then
 * viewModel is null and new paths are never recorded.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.repair

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.view.MotionEvent

import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData

import com.evnolia.photomontage.R
import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views.AbstractRenderingView
import com.evnolia.photomontage.feature_montage.utility.AbstractRenderingExtensions
import com.evnolia.photomontage.feature_montage.utility.BitmapUtility
import com.evnolia.photomontage.feature_montage.utility.LogUtility
import com.evnolia.photomontage.feature_montage.utility.UiUtility

/*
    View responsible for showing the repair product to the user,
    and allowing to create new paths, moving the canvas, and showing
    relevant information about the current repair operation
 */
class RepairView(context: Context) : AbstractRenderingView(context) {

    // aggregate models --> living when repair mode is active
    private var viewModel: CreateMontageViewModel? = null
    private var repairViewModel: RepairViewModel? = null

    // currents canvas
    private var maskPaintColor = ContextCompat.getColor(context, R.color.paint_mask_color)

    // available undo ops to show on UI
    val availableUndoCount: MutableLiveData<List<WorkOpModel>> by lazy {
        // Starts as an empty list, so observers see no undo entries before anything is drawn.
        // notifyOverlaysCount updates it with postValue, which can be called from any thread.
        MutableLiveData(emptyList())
    }

    private var circleInnerColor = resources.getColor(R.color.brush_size_indicator)
    /**
     * Uses the default FILL style at alpha 220 and is drawn over the white outline circle in
     * onDraw to show the brush size.
     */
    private var blemishIndicatorPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = UiUtility.getColorWithAlpha(
            resources.getColor(R.color.brush_size_indicator),
            220
        )
    }

    // public values exposed to view layers
    var showingOriginal: Boolean = false
    /**
     * Each touch event assigns a fresh PointF, so when previousFreeHandPoint holds an earlier
     * instance it keeps that point's coordinates instead of sharing an object that changes.
     */
    var touchPoint: PointF = PointF()
    var showingFreeHandRadius: Boolean = false
    /**
     * onTouchEvent builds paths only in DRAWING and LASSO; in any other mode touches get only the
     * base-class handling.
     */
    var currentMode = EraserCode.DRAWING

    // free hand collaborating things
    private var freeHandRadius: Int = 20
    /**
     * Holds the stroke in progress in screen coordinates; it is reset on multi-touch and after
     * each commit.
     */
    private var mPath = Path()
    private var previousFreeHandPoint = PointF()
    /**
     * Becomes true at the first in-bounds ACTION_MOVE and false at ACTION_UP. ACTION_UP commits
     * only while it is set, so a tap without movement adds nothing.
     */
    private var startingFreeHand = false
    // free hand on screen paint
    private var freeHandPaint = Paint().apply {
        // The stroke width is rewritten for each overlay in onDraw and getBitmapMask, and
        // getBitmapMask switches the color to white for the mask and then restores this alpha-130
        // color.
        color = UiUtility.getColorWithAlpha(maskPaintColor, 130)
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
    }

    // the currently managed Path is represented on screen as a blemish indicator
    private val displayableBlemishCircle get() = freeHandRadius.toFloat()

    // lasso collaborating
    private var renderingOldPath = Path()
    /**
     * getPaintForEraseDrawing rewrites style, join, width, miter and color before every use, so of
     * these settings only the round cap persists.
     */
    private var lassoPaint = Paint().apply {
        color = UiUtility.getColorWithAlpha(maskPaintColor, 130)
        style = Paint.Style.FILL_AND_STROKE
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
        strokeMiter = 10f
    }


    // circle collaborating
    private var circlePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Must be called before paths drawn by the user can reach the view model; getBitmapMask also
     * returns null without it.
     */
    fun initViewForRepair(
        viewModel: CreateMontageViewModel,
        repairViewModel: RepairViewModel
    ) {
        this.viewModel = viewModel
        this.repairViewModel = repairViewModel
    }

    /**
     * Logs every request but redraws only when the flag is true.
     */
    fun forceInvalidate(invalidateView: Boolean) {
        LogUtility.log(this, "Forcing View invalidate -> $invalidateView")
        if (invalidateView) invalidate()
    }

    /**
     * Adds a fixed 20 to the slider value, so 0 gives a 20 px stroke and 30 gives 50. The showing
     * flag turns the indicator circle on, and the next touch turns it off again.
     */
    fun changeFreeHandRadius(radius: Int, showing: Boolean) {
        freeHandRadius = radius + 20
        showingFreeHandRadius = showing
        invalidate()
        LogUtility.log(this, "New Freehand Radius -> $freeHandRadius")
    }

    /**
     * Filters drawableOverlays again on each access, keeping their order, so it always reflects
     * the current overlay list.
     */
    private val drawingOverlays get() = drawableOverlays.filter { it.isDrawing }
    private fun notifyOverlaysCount() {
        // drop(1) leaves the first drawing out of the undo list: with three drawings two entries
        // are posted, and with zero or one an empty list is posted.
        availableUndoCount.postValue(drawingOverlays.drop(1))
    }

    /**
     * Returns shared mutable Paint objects, so each one must be drawn with before the next call
     * changes it. A lasso gets a fill at alpha 130 inside, a 10 px outline at alpha 220, or opaque
     * white when fullAlpha is set. Free-hand strokes get freeHandPaint unchanged, with whatever
     * width and color the caller last set.
     */
    private fun getPaintForEraseDrawing(
        isLasso: Boolean,
        forInside: Boolean = true,
        fullAlpha: Boolean = false
    ): Paint {
        return if (isLasso) {
            lassoPaint.style = if (!forInside) Paint.Style.STROKE else Paint.Style.FILL
            lassoPaint.strokeJoin = Paint.Join.ROUND
            lassoPaint.strokeWidth = 10f
            lassoPaint.strokeMiter = 20f
            lassoPaint.color = UiUtility.getColorWithAlpha(
                if (fullAlpha) Color.WHITE else maskPaintColor,
                if (fullAlpha) 255 else if (forInside) 130 else 220
            )
            lassoPaint
        } else {
            freeHandPaint
        }
    }

    // based on the type of operation retrieve a path to draw on screen, either free hand or lasso
    private fun getPathForDrawing(drawing: WorkOpModel): Path {
        // Reuses one Path instead of allocating one each frame, so the result is overwritten by
        // the next call and must be drawn first. The !! throws if the model has no path.
        renderingOldPath.reset()
        renderingOldPath.addPath(drawing.drawingModel.path!!)
        renderingOldPath.transform(bgMatrix)
        return renderingOldPath
    }

    fun changeMode(mode: EraserCode) {
        currentMode = mode
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Without a base bitmap, only the superclass drawing happens.
        if (currentBaseOperation.bitmap == null) return
        LogUtility.log(this, "Drawing repair")
        if (renderingDimsAvailable()) {
            // paint every path on canvas if not show original
            val drawableList = if (!showingOriginal) drawingOverlays else emptyList()
            drawableList.forEach { overlayModel ->
                with(AbstractRenderingExtensions) {
                    initMatrixForOverlay(overlayModel)
                }
                // set appropriate size to painter
                if (!overlayModel.drawingModel.isLasso) {
                    // Example: pathRadius 40 with adjustProps.scale 2 and previewScale 1.5 gives a
                    // 30 px stroke.
                    freeHandPaint.strokeWidth =
                        overlayModel.drawingModel.pathRadius / overlayModel.adjustProps.scale * previewScale
                }
                // draw path or outline for drawing
                canvas.drawPath(
                    getPathForDrawing(overlayModel),
                    getPaintForEraseDrawing(overlayModel.drawingModel.isLasso, true)
                )
                // A lasso is drawn twice, first as a translucent fill and then as a stronger
                // outline on top.
                if (overlayModel.drawingModel.isLasso) {
                    canvas.drawPath(
                        getPathForDrawing(overlayModel),
                        getPaintForEraseDrawing(overlayModel.drawingModel.isLasso, false),
                    )
                }
            }
            // paint current path
            LogUtility.log(this, "Drawing path")
            // The live stroke uses freeHandRadius directly because mPath is already in screen
            // coordinates.
            freeHandPaint.strokeWidth = displayableBlemishCircle
            canvas.drawPath(
                mPath,
                getPaintForEraseDrawing(currentMode == EraserCode.LASSO, true)
            )
            if (currentMode == EraserCode.LASSO) {
                canvas.drawPath(
                    mPath,
                    getPaintForEraseDrawing(currentMode == EraserCode.LASSO, false),
                )
            }

            // draw circle on screen if flag is present
            if (showingFreeHandRadius) {
                if (!showingOriginal) circlePaint.color
                // Centered on the view with a radius of 0.6 × freeHandRadius (50 gives 30 px):
                // first a 2 px white ring, then the filled indicator at the same radius.
                canvas.drawCircle(
                    (width / 2f),
                    (height / 2f),
                    (displayableBlemishCircle * 0.6f),
                    circlePaint.apply {
                        color = UiUtility.getColorWithAlpha(Color.WHITE, 200)
                        style = Paint.Style.STROKE
                        strokeWidth = 2f
                    }
                )
                canvas.drawCircle(
                    (width / 2f),
                    (height / 2f),
                    (displayableBlemishCircle * 0.6f),
                    blemishIndicatorPaint
                )
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The superclass sees every event first. Returning true at the end consumes all of them.
        super.onTouchEvent(event)
        touchPoint = PointF(event.x, event.y)
        // Any touch hides the brush-size circle.
        showingFreeHandRadius = false
        LogUtility.log(this, "TouchPoint -> $touchPoint")
        // restart free hand path if another finger touches the screen
        if (event.pointerCount > 1) {
            // A second finger abandons the stroke. Because startingFreeHand is cleared, the later
            // ACTION_UP does not commit it.
            startingFreeHand = false
            mPath.reset()
        }
        // compute free hand with one finger only
        if (event.pointerCount == 1 && (currentMode == EraserCode.DRAWING || currentMode == EraserCode.LASSO)) {
            // ACTION_DOWN is not handled, so a stroke starts at the first in-bounds move rather
            // than at touch-down.
            when (event.action) {
                MotionEvent.ACTION_MOVE -> if (!movingCanvas && (event.pointerCount == 1)) {
                    val baseRect = baseRect()
                    // Moves outside the base rect neither start nor extend the path. When the
                    // finger comes back inside, the path continues from the last recorded point.
                    if (baseRect.contains(touchPoint.x, touchPoint.y)) {
                        if (!startingFreeHand) {
                            LogUtility.log(this, "Starting freeHand")
                            // Starting a new free hand path
                            startingFreeHand = true
                            previousFreeHandPoint = touchPoint
                            mPath.apply {
                                reset()
                                moveTo(touchPoint.x, touchPoint.y)
                                // The curve to almost the same point gives a starting dot; (x + x)
                                // / 2 is just x.
                                quadTo(
                                    touchPoint.x + 0.2f, touchPoint.y + 0.2f,
                                    (touchPoint.x + touchPoint.x) / 2, (touchPoint.y + touchPoint.y) / 2
                                )
                                lineTo(touchPoint.x, touchPoint.y)
                                // make a copy of the path to support stroke as expected -> event path
                                // doesn't account for polygon stroke
                                mPath.addPath(Path(mPath))
                            }
                            // continue calling free hand
                        } else {
                            LogUtility.log(this, "Continuing freeHand")
                            // Midpoint smoothing: with a previous point of (100,100) and a touch
                            // at (110,120), the control point is (100,100) and the curve ends at
                            // (105,110). The curve trails by half a segment until ACTION_UP adds a
                            // line to the last point.
                            mPath.quadTo(
                                previousFreeHandPoint.x, previousFreeHandPoint.y,
                                (touchPoint.x + previousFreeHandPoint.x) / 2,
                                (touchPoint.y + previousFreeHandPoint.y) / 2
                            )
                            previousFreeHandPoint = touchPoint
                        }
                        invalidate()
                    }
                }
                // A commit sends the screen-space path together with the preview scale, canvas
                // position, offset and base scale in effect when the finger lifts.
                MotionEvent.ACTION_UP ->
                    // free hand touch down stream finished
                    if (startingFreeHand) {
                        startingFreeHand = false
                        // properly finish operation
                        mPath.lineTo(previousFreeHandPoint.x, previousFreeHandPoint.y)
                        // if lasso active path must be closed
                        if (currentMode == EraserCode.LASSO) mPath.close()
                        mPath.addPath(Path(mPath))
                        // inform view model of new path
                        viewModel?.addDrawing(
                            WorkOpModel.fromFreeHandPath(
                                path = Path().apply { addPath(mPath) },
                                displayableBlemishCircle = displayableBlemishCircle,
                                scale = previewScale,
                                canvasPosition = baseInitPosition(),
                                offsetCanvas = offsetPointForScale,
                                scaleFromOriginal = baseScale(true),
                                isLasso = currentMode == EraserCode.LASSO,
                            )
                        )
                        notifyOverlaysCount()
                        // Resetting is fine here because the view model received its own Path
                        // copy.
                        mPath.reset()
                        invalidate()
                    }
            }
        }

        return true
    }

    // create a bitmap model based on drawable overlays
    fun getBitmapMask(): Bitmap? {
        // Stays null when render dimensions are missing, there are no drawing overlays, viewModel
        // is unset or no original bitmap is returned.
        var resultBitmap: Bitmap? = null
        if (renderingDimsAvailable() && drawableOverlays.any { it.isDrawing }) {
            viewModel?.baseOverlay?.retrieveOriginalBitmap()?.let { originalBitmap ->
                resultBitmap = BitmapUtility.createEmpty(originalBitmap)
                val drawingCanvas = Canvas(resultBitmap!!)
                // Every path is painted white. The free-hand color is restored after the loop, and
                // the paths are drawn without the bgMatrix transform used on screen.
                freeHandPaint.color = Color.WHITE
                drawingOverlays.forEach { drawingModel ->
                    val drawingPath = Path()
                    drawingPath.addPath(drawingModel.drawingModel.path)
                    if (!drawingModel.drawingModel.isLasso) {
                        // Example: pathRadius 40 × base scale width 3 / adjustProps.scale 2 gives
                        // a 60 px stroke.
                        freeHandPaint.strokeWidth = drawingModel.drawingModel.pathRadius *
                                baseScale(true).width /
                                drawingModel.adjustProps.scale
                    }
                    drawingCanvas.drawPath(
                        drawingPath,
                        getPaintForEraseDrawing(drawingModel.drawingModel.isLasso, true, true)
                    )
                    if (drawingModel.drawingModel.isLasso) {
                        drawingCanvas.drawPath(
                            drawingPath,
                            getPaintForEraseDrawing(true, false, true)
                        )
                    }
                }
                freeHandPaint.color = UiUtility.getColorWithAlpha(maskPaintColor, 130)
            }
        }
        return resultBitmap
    }

    // add a subject mask as a lasso drawing
    fun addSubjectMask(path: Path?, index: Int) {
        // A null path adds nothing.
        if (path == null) return
        // if mask with same index is present skip
        if (viewModel?.hasMaskWithId(index) == true) return
        // Clears the stroke flag, so an ACTION_UP that follows does not commit a pending free-hand
        // path.
        startingFreeHand = false
        // inform view model of new path
        viewModel?.addDrawing(
            WorkOpModel.fromFreeHandPath(
                path = Path().apply { addPath(path) },
                displayableBlemishCircle = displayableBlemishCircle,
                scale = previewScale,
                canvasPosition = baseInitPosition(),
                offsetCanvas = offsetPointForScale,
                scaleFromOriginal = baseScale(true),
                isLasso = true,
                subjectDetectionId = index
            )
        )
        notifyOverlaysCount()
        invalidate()
    }
}
