/*
 * Draws a montage editor's base image and its overlay operations, and lets the user pinch to zoom
 * and pan that picture and double-tap to reset it. initView must run first: it stores the edit
 * state and montage state, fits the base image to the view, and loads the rotate, scale and edit
 * icons. On every read, the currentBaseOperation getter picks which base to show and refits
 * renderingDims to the current view size, so onDraw, drawableOverlays and the size callback all
 * see the latest fit. Touch input updates previewScale and canvasOffset, which baseInitPosition
 * and baseRect turn into the on-screen rectangle of the image.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.RectF
import android.text.TextPaint
import android.util.Size
import android.util.SizeF
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.core.view.GestureDetectorCompat

import com.evnolia.photomontage.R
import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel
import com.evnolia.photomontage.feature_montage.domain.models.WorkOperation
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.models.MontageStep
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.StickerViewUiConfig
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.WorkView
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.state.CreateMontageEditState
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.state.CreateMontageState
import com.evnolia.photomontage.feature_montage.presentation.utils.listeners.ScaleListener
import com.evnolia.photomontage.feature_montage.utility.AbstractRenderingExtensions.initMatrixForOverlay
import com.evnolia.photomontage.feature_montage.utility.AbstractRenderingExtensions.renderingOverlayShape
import com.evnolia.photomontage.feature_montage.utility.AbstractRenderingExtensions.renderingOverlayWithBitmap
import com.evnolia.photomontage.feature_montage.utility.AbstractRenderingExtensions.renderingOverlayWithText
import com.evnolia.photomontage.feature_montage.utility.AbstractSavingExtensions.generateFinalImage
import com.evnolia.photomontage.feature_montage.utility.BitmapUtility
import com.evnolia.photomontage.feature_montage.utility.CanvasUtility
import com.evnolia.photomontage.feature_montage.utility.getDimes
import com.evnolia.photomontage.feature_montage.utility.LogUtility
import com.evnolia.photomontage.feature_montage.utility.UiUtility

import kotlin.math.max

/**
 * Open so subclasses can extend it. The view is its own listener for the GestureDetector, which
 * handles taps and double taps, while the ScaleGestureDetector supplies the pinch focus and factor
 * that onTouchEvent reads.
 */
open class AbstractRenderingView(ctx: Context) :
    View(ctx),
    GestureDetector.OnGestureListener,
    GestureDetector.OnDoubleTapListener {

    /**
     * Receives a StickerViewUiConfig from onSizeChanged and does nothing until
     * initUpdateViewConfig replaces it.
     */
    var updatingSizeConfig: (StickerViewUiConfig) -> Unit = {}
    /**
     * Set by initView. Any member that reaches it earlier, including the currentBaseOperation
     * getter, throws UninitializedPropertyAccessException.
     */
    lateinit var createMontageEditState: CreateMontageEditState
    protected lateinit var createMontageState: CreateMontageState

    /**
     * Called with an overlay whose selection was cleared. It stays a no-op unless initView found a
     * base bitmap.
     */
    protected var updateCurrent: (WorkOpModel) -> Unit = {}

    var accentColor: Int = Color.RED
    var transparentWhite: Int = Color.WHITE
    /**
     * Assigned only by initView when a base bitmap exists, so reading it before that throws.
     */
    lateinit var rotateIcon: Bitmap
    lateinit var scaleIcon: Bitmap
    private var editIcon: Bitmap? = null

    var bitmapPaint: Paint

    /* matrix used to draw bitmaps on the canvas */
    var bgMatrix = Matrix()

    /* this is the rendering image dimensions information */
    var renderingDims: Size = Size(0, 0) /* rendering dimension */
    /**
     * Captured once, the first time initView fits a base image, and not changed afterwards.
     * renderingCurrentSizeFromOriginal divides by it.
     */
    private var originalRenderingDims: Size = Size(0, 0) /* rendering dimension */

    val gDetector: GestureDetectorCompat

    var initGesturePosition: PointF = PointF()

    /**
     * Read only while showingOriginal is set: true hides every overlay, and false draws
     * oldOperations over the original base.
     */
    private var isShowingOnlyBase = true

    /**
     * While true, the base search also accepts baseForCuttingImage operations, drawableOverlays
     * keeps them, and the zoom ceiling rises by a factor of 1.6.
     */
    protected var cuttingImage = false
    var rectPaint: Paint
    val decorationInteractingOnlyColor: Int
    var scaleGD: ScaleGestureDetector

    var tmpRect = RectF()
    var textDrawingRect = RectF()
    var textPaint = TextPaint()
    var tmpMatrix = Matrix()
    var tmpPoint = PointF()

    /**
     * Pan of the picture in view pixels, added to the centred base position. adjustCanvasOffset
     * keeps it inside the zoomed view bounds.
     */
    protected var canvasOffset = PointF(0f, 0f)
    /**
     * Pan anchor: the offset minus the touch or focus point at the start of the gesture, so adding
     * the current focus gives the new offset.
     */
    protected var canvasInitPoint = PointF()
    /**
     * previewScale is the live zoom. initScale is the zoom saved when the last gesture ended, and
     * the next pinch multiplies it.
     */
    var previewScale = 1f
    var initScale = 1f

    var resizingStickerDims = WorkView.ResizingSticker.NO

    /**
     * True from ACTION_DOWN until the last finger lifts or the gesture is cancelled.
     */
    var touchingView = false
    /**
     * Set once a second pointer appears, so the pinch anchors are captured only on the first
     * multi-pointer event of a gesture.
     */
    protected var movingCanvas = false

    /**
     * Subclasses can clear this to stop onTouchEvent from zooming and panning.
     */
    protected var managingScaleOnParent = true

    init {
        bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        bitmapPaint.isFilterBitmap = true
        gDetector = GestureDetectorCompat(context, this)
        gDetector.setOnDoubleTapListener(this)
        val strokeWidth = 7f
        // A stroked outline 7 pixels wide, drawn in the selected-rectangle colour.
        rectPaint = Paint()
        rectPaint.isFilterBitmap = true
        rectPaint.isAntiAlias = true
        rectPaint.color = ContextCompat.getColor(context, R.color.overlay_selected_rect)
        rectPaint.style = Paint.Style.STROKE
        rectPaint.strokeWidth = strokeWidth
        decorationInteractingOnlyColor =
            ContextCompat.getColor(
                context,
                R.color.overlay_interacting_only_with_rect,
            )
        scaleGD = ScaleGestureDetector(context, ScaleListener())
    }

    /**
     * Stores both states every time. The fitting, the listener and the icons are set up only when
     * some operation is a base bitmap, so without one the view keeps its no-op updateCurrent and
     * unassigned icons. The fit uses the current width and height, so the result depends on
     * whether layout has run.
     */
    fun initView(
        value: CreateMontageEditState,
        state: CreateMontageState,
        updateCurrent: (WorkOpModel) -> Unit,
    ) {
        createMontageEditState = value
        createMontageState = state

        if (createMontageEditState.operations.any { it.isBaseBitmap }) {
            renderingDims =
                BitmapUtility.getScaledDims(
                    imageChosen = createMontageEditState.getBaseImage().bitmapForRendering(reloadIfNeeded = true),
                    screenDimens = Size(width, height),
                )

            // Only the first successful fit is recorded, which keeps it as the reference size for
            // later refits.
            if (originalRenderingDims.width == 0 && originalRenderingDims.height == 0) {
                originalRenderingDims = renderingDims
            }

            // update the view listener
            this.updateCurrent = updateCurrent

            // this is the general properties of work view
            accentColor =
                context.getColor(
                    R.color.primaryLight,
                )
            transparentWhite = context.getColor(R.color.transparentWhite)
            // Icons are rasterised at 40 by 40 pixels. The !! throws if a drawable cannot be
            // loaded.
            rotateIcon = context.getDrawable(R.drawable.restore)!!.toBitmap(40, 40)
            scaleIcon = context.getDrawable(R.drawable.arrow_all)!!.toBitmap(40, 40)
            editIcon = context.getDrawable(R.drawable.pencil)!!.toBitmap(40, 40)
            // Requests a redraw so onDraw runs with the new state.
            invalidate()
        }
    }

    fun initUpdateViewConfig(updatingSizeConfig: (StickerViewUiConfig) -> Unit) {
        this.updatingSizeConfig = updatingSizeConfig
    }

    /**
     * Goes through the currentBaseOperation getter, so it also refits renderingDims.
     */
    fun hasBaseBitmap() = currentBaseOperation.hasBitmap()

    fun renderingDimsAvailable() = renderingDims.width != 0 && renderingDims.height != 0

    fun setShowingBaseImage(value: Boolean) {
        isShowingOnlyBase = value
    }

    /**
     * Centres the fitted image in the view and optionally adds the pan. For example, a 1080x810
     * fit in a 1080x1920 view with no pan gives (0, 555). Before any fit it returns the origin.
     */
    fun baseInitPosition(withOffset: Boolean = true) =
        if (renderingDims.width != 0 && renderingDims.height != 0) {
            PointF(
                (if (withOffset) canvasOffset.x else 0f) + (
                    width
                        .toFloat() - renderingDims.width.toFloat()
                    ) / 2f,
                (if (withOffset) canvasOffset.y else 0f) + (
                    height
                        .toFloat() - renderingDims.height.toFloat()
                    ) / 2f,
            )
        } else {
            PointF(0f, 0f)
        }

    /**
     * Half the growth caused by zoom, used to keep the zoomed image centred. For example, a width
     * of 1000 at scale 2 gives (2000 - 1000) / 2 = 500.
     */
    val offsetPointForScale get() =
        PointF(
            ((renderingDims.width.toFloat() * previewScale) - renderingDims.width.toFloat()) / 2f,
            ((renderingDims.height.toFloat() * previewScale) - renderingDims.height.toFloat()) / 2f,
        )

    /**
     * Zoomed bounds of the base image on screen, or an empty rect when there is no base bitmap.
     * For example, a 1080x810 fit in a 1080x1920 view at scale 2 with no pan gives left 0 - 540 =
     * -540, top 555 - 405 = 150, right 1620 and bottom 1770. The left and top shift by
     * offsetPointForScale even when applyScale is false.
     */
    fun baseRect(applyScale: Boolean = true): RectF {
        if (currentBaseOperation.bitmap == null) return RectF()
        val l = baseInitPosition().x - offsetPointForScale.x
        val t = baseInitPosition().y - offsetPointForScale.y
        return RectF(
            l,
            t,
            l +
                renderingDims.width * if (applyScale) previewScale else 1f,
            t + renderingDims.height * if (applyScale) previewScale else 1f,
        )
    }

    /**
     * Ratio between the bitmap and its on-screen fit, with fromBg choosing the direction. For
     * example, a 4000x3000 bitmap fitted to 1080x810 gives 0.27 by default and about 3.70 with
     * fromBg. It returns 1 by 1 when there is no bitmap or no fit.
     */
    fun baseScale(fromBg: Boolean = false) =
        currentBaseOperation.bitmap?.let {
            if (renderingDimsAvailable()) {
                if (fromBg) {
                    SizeF(
                        it.width.toFloat() / renderingDims.width.toFloat(),
                        it.height.toFloat() / renderingDims.height.toFloat(),
                    )
                } else {
                    SizeF(
                        renderingDims.width.toFloat() / it.width.toFloat(),
                        renderingDims.height.toFloat() / it.height.toFloat(),
                    )
                }
            } else {
                SizeF(1f, 1f)
            }
        } ?: SizeF(1f, 1f)

    /**
     * Scales the view's drawing rect by previewScale about its centre, then clamps canvasOffset so
     * that the view stays inside that enlarged rect. For example, a 1000x2000 view at scale 2 maps
     * to (-500, -1000, 1500, 3000), so x stays in [-500, 500]. At scale 1 both ranges collapse to
     * 0, and the pan is removed.
     */
    fun adjustCanvasOffset() {
        val canvasRect = Rect()
        getDrawingRect(canvasRect)
        val canvasF = RectF()
        canvasF.set(canvasRect)
        val mat = Matrix()
        mat.postScale(previewScale, previewScale, canvasRect.exactCenterX(), canvasRect.exactCenterY())
        mat.mapRect(canvasF)

        canvasOffset.x = canvasOffset.x.coerceAtLeast(canvasF.left)
        canvasOffset.y = canvasOffset.y.coerceAtLeast(canvasF.top)

        if (canvasOffset.x + width > canvasF.right) {
            canvasOffset.x = canvasF.right - width
        }

        if (canvasOffset.y + height > canvasF.bottom) {
            canvasOffset.y = canvasF.bottom - height
        }

        LogUtility.log(this, "CanvasOffset adjustCanvasOffset -> $canvasOffset ;")
        LogUtility.log(this, "Canvas bounds adjustCanvasOffset -> $canvasF ;")
    }

    val renderingMaxDim get() = max(renderingDims.width, renderingDims.height)

    /**
     * Current fit divided by the first recorded fit. For example, a first fit of 1080x810 and a
     * later fit of 540x405 give 0.5 by 0.5. It returns 1 by 1 until both sizes are known.
     */
    fun renderingCurrentSizeFromOriginal() =
        if (originalRenderingDims.width != 0 && originalRenderingDims.height != 0) {
            if (renderingDimsAvailable()) {
                SizeF(
                    (renderingDims.width).toFloat() / (originalRenderingDims.width * 1.0f),
                    (renderingDims.height).toFloat() / (originalRenderingDims.height * 1.0f),
                )
            } else {
                SizeF(1f, 1f)
            }
        } else {
            SizeF(1f, 1f)
        }

    fun currentRenderingDims() = renderingDims

    /**
     * If initView has not run yet, reading the lateinit state throws, and the catch keeps layout
     * going. The base operation is read first, so the config carries renderingDims already
     * recomputed for the new view size.
     */
    override fun onSizeChanged(
        w: Int,
        h: Int,
        oldw: Int,
        oldh: Int,
    ) {
        super.onSizeChanged(w, h, oldw, oldh)
        try {
            val baseOperation = currentBaseOperation
            updatingSizeConfig(
                StickerViewUiConfig(
                    renderingDims,
                    baseOperation.bitmap?.getDimes() ?: SizeF(0f, 0f),
                    baseScale().width,
                    baseScale(true).width,
                ),
            )
            // Refits from the raw bitmap field, whereas the getter above fitted
            // bitmapForRendering.
            if (currentBaseOperation.bitmap != null) {
                renderingDims =
                    BitmapUtility
                        .getScaledDims(
                            imageChosen = currentBaseOperation.bitmap!!,
                            screenDimens = Size(width, height),
                        )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * initScale returns to 1 at once, so a pinch that starts during the animation multiplies from
     * 1. In the animated form, three separate 300-length animations move x, y and zoom, and each
     * step redraws.
     */
    fun resetCanvasPosition(animated: Boolean = false) {
        initScale = 1f
        if (!animated) {
            canvasOffset = PointF()
            previewScale = 1f
            invalidate()
        } else {
            CanvasUtility.animateCoords(canvasOffset.x, 0f, 300) {
                canvasOffset.x = it
                invalidate()
            }
            CanvasUtility.animateCoords(canvasOffset.y, 0f, 300) {
                canvasOffset.y = it
                invalidate()
            }
            CanvasUtility.animateCoords(previewScale, 1f, 300) {
                previewScale = it
                initScale = 1f
                invalidate()
            }
        }
    }

    /**
     * The detector calls this for each event of the second tap, not only once, so the reset
     * animation can be started more than once per double tap.
     */
    override fun onDoubleTapEvent(e: MotionEvent): Boolean {
        resetCanvasPosition(true)
        return true
    }

    /**
     * Picks the base to draw. When showing the original, it takes the first final base of
     * operations if the step is NONE, otherwise the last final base of oldOperations. Otherwise it
     * takes the last final base, or while cutting a base marked for cutting, and falls back to the
     * first operation. If nothing matches, it returns a new BASE_BITMAP model.
     */
    val currentBaseOperation: WorkOpModel get() {
        // An empty operation list yields a fresh model without touching renderingDims.
        if (createMontageEditState.operations.isEmpty()) {
            return WorkOpModel(operation = WorkOperation.BASE_BITMAP)
        }
        val baseOperation =
            if (createMontageEditState.showingOriginal) {
                // render original base bitmap as background
                if (createMontageState.step == MontageStep.NONE) {
                    createMontageEditState.operations.firstOrNull { it.isBaseBitmap && it.isFinal }
                } else {
                    createMontageEditState.oldOperations.findLast { it.isBaseBitmap && it.isFinal }
                }
            } else {
                createMontageEditState.operations.findLast { it.isBaseBitmap && (it.isFinal || (cuttingImage && it.baseForCuttingImage)) }
                    ?: createMontageEditState.operations.firstOrNull()
            }
        val final = baseOperation ?: WorkOpModel(operation = WorkOperation.BASE_BITMAP)
        // Every read refits renderingDims to the current view size, so callers that read this
        // getter several times per frame repeat the fitting each time.
        renderingDims =
            BitmapUtility
                .getScaledDims(
                    imageChosen = final.bitmapForRendering(reloadIfNeeded = true),
                    screenDimens = Size(width, height),
                )

        return final
    }

    /**
     * Returns null until a fit exists. The optional invalidate makes onDraw read the base getter,
     * which computes renderingDims, so a later call can succeed.
     */
    fun getFinalBitmap(
        getOverlays: Boolean = true,
        shouldInvalidate: Boolean = true,
    ): Bitmap? {
        if (renderingDimsAvailable()) {
            return generateFinalImage(context, getOverlays = getOverlays)
        } else if (shouldInvalidate) {
            invalidate()
        }
        return null
    }

    /**
     * Returns the operations that come after the last one sharing the current base's timestamp,
     * with cutting-only entries dropped unless cutting. It is empty when no operation matches, for
     * example when the base is the fallback model.
     */
    val drawableOverlays: List<WorkOpModel> get() {
        val index = createMontageEditState.operations.indexOfLast { it.timestamp == currentBaseOperation.timestamp }
        return if (index != -1 && (index + 1 <= createMontageEditState.operations.size)) {
            val opList = createMontageEditState.operations.subList(index + 1, createMontageEditState.operations.size)
            if (cuttingImage) {
                opList
            } else {
                opList.filter { !it.baseForCuttingImage }
            }
        } else {
            listOf()
        }
    }

    override fun onDraw(canvas: Canvas) {
        // Returns early only when both dimensions are below 5.
        if (renderingDims.width < 5 && renderingDims.height < 5) return
        try {
            currentBaseOperation.bitmap?.let { base ->
                if (renderingDimsAvailable()) {
                    // Clips all further drawing to the zoomed base rectangle, so overlay parts
                    // outside the image are not shown.
                    canvas.clipRect(baseRect())
                    val baseBackgroundOperation = currentBaseOperation

                    // bgMatrix is passed to drawBitmap next, so this call must come first.
                    initMatrixForOverlay(null, baseImageBorderScale = null)

                    // A nonzero textStrokeSize on the base acts here as the switch for the border,
                    // together with the state flag.
                    if (baseBackgroundOperation.textProps.textStrokeSize != 0.0f &&
                        createMontageState.isShowingBaseImageBorder
                    ) {
                        // Draw the image tinted with the border colour, then the image inset by the border.
                        bitmapPaint.colorFilter =
                            PorterDuffColorFilter(
                                baseBackgroundOperation.textProps.textStrokeColor,
                                PorterDuff.Mode.SRC_ATOP,
                            )
                        canvas.drawBitmap(base, bgMatrix, bitmapPaint)
                        bitmapPaint.colorFilter =
                            CanvasUtility.changeBitmapContrastBrightness(
                                baseBackgroundOperation,
                            )
                        initMatrixForOverlay(
                            null,
                            baseImageBorderScale = currentBaseOperation.imageBorderPercentage,
                        )
                        canvas.drawBitmap(base, bgMatrix, bitmapPaint)
                    } else {
                        // single image with contrast/brightness filter
                        bitmapPaint.colorFilter =
                            CanvasUtility.changeBitmapContrastBrightness(
                                baseBackgroundOperation,
                            )
                        canvas.drawBitmap(base, bgMatrix, bitmapPaint)
                    }
                    // Cleared so that the base's tint or contrast filter does not carry over into
                    // the overlay drawing.
                    bitmapPaint.colorFilter = null
                    /* ---- Draw Base image done ----- */

                    if (!createMontageState.isOperatingOnBase || createMontageState.isShowingImageParts) {
                        val subjectMaskAdjusted = currentBaseOperation.imageBorderPercentage
                        /* ----- Draw image Parts ------ */
                        var drawableOverlays =
                            if (!createMontageEditState.showingOriginal) {
                                drawableOverlays
                            } else {
                                if (isShowingOnlyBase) {
                                    listOf()
                                } else {
                                    createMontageEditState.oldOperations
                                }
                            }
                        // First pass: an operation passes the filter if it is a decoration and
                        // decorations are shown, or a selection and image parts are shown. Passing
                        // operations are drawn with drawingSelected false. Failing ones are drawn
                        // only if they are base bitmaps.
                        drawableOverlays.forEach { op ->
                            if (op.isDrawing) return@forEach
                            if ((
                                createMontageState.isShowingDecorations &&
                                    !op.isBaseImageSelection
                            ) ||
                                (
                                    createMontageState.isShowingImageParts &&
                                        op.isBaseImageSelection
                                )
                            ) {
                                // Selections and subject masks use the base's border inset, so
                                // they line up with the inset base image.
                                if (op.isBaseImageSelection || op.subjectMask) {
                                    initMatrixForOverlay(
                                        op,
                                        baseImageBorderScale = subjectMaskAdjusted,
                                    )
                                } else {
                                    initMatrixForOverlay(op, baseImageBorderScale = null)
                                }
                                if (op.hasBitmap()) {
                                    renderingOverlayWithBitmap(canvas, op, drawingSelected = false)
                                }
                                if (op.isText) {
                                    renderingOverlayWithText(canvas, op, drawingSelected = false)
                                }
                                if (op.isShape) {
                                    renderingOverlayShape(canvas, op, drawingSelected = false)
                                }
                            } else {
                                initMatrixForOverlay(
                                    op,
                                    baseImageBorderScale = null,
                                )
                                if (op.hasBitmap() && op.isBaseBitmap) {
                                    renderingOverlayWithBitmap(
                                        canvas = canvas,
                                        overlay = op,
                                        drawingSelected = false,
                                    )
                                }
                            }
                        }

                        /* ----- Draw image Parts DONE ------ */
                        /* ----- Draw Stickers --------------*/
                        drawableOverlays =
                            if (!createMontageEditState.showingOriginal) {
                                drawableOverlays
                            } else {
                                if (isShowingOnlyBase) {
                                    listOf()
                                } else {
                                    createMontageEditState.oldOperations
                                }
                            }

                        // Second pass: operations that pass the filter are drawn again with
                        // drawingSelected true, and failing base bitmaps are drawn again
                        // unselected.
                        drawableOverlays.forEach { op ->
                            if ((
                                createMontageState.isShowingDecorations &&
                                    !op.isBaseImageSelection
                            ) ||
                                (
                                    createMontageState.isShowingImageParts &&
                                        op.isBaseImageSelection
                                )
                            ) {
                                if (op.isDrawing) return@forEach
                                if (op.isBaseImageSelection || op.subjectMask) {
                                    initMatrixForOverlay(
                                        op,
                                        baseImageBorderScale = subjectMaskAdjusted,
                                    )
                                } else {
                                    initMatrixForOverlay(op, baseImageBorderScale = null)
                                }

                                // When image parts are shown, selections were already drawn in the
                                // first pass and are not drawn again.
                                if (createMontageState.isShowingImageParts &&
                                    op.isBaseImageSelection
                                ) {
                                    // shows only parts of the image, which are drawed before
                                    return@forEach
                                }

                                if (op.hasBitmap()) {
                                    renderingOverlayWithBitmap(
                                        canvas = canvas,
                                        overlay = op,
                                        drawingSelected = true,
                                    )
                                }
                                if (op.isText) {
                                    renderingOverlayWithText(
                                        canvas = canvas,
                                        overlay = op,
                                        drawingSelected = true,
                                    )
                                }
                                if (op.isShape) {
                                    renderingOverlayShape(
                                        canvas = canvas,
                                        overlay = op,
                                        drawingSelected = true,
                                    )
                                }
                            } else {
                                initMatrixForOverlay(op, baseImageBorderScale = null)
                                if (op.hasBitmap() && op.isBaseBitmap) {
                                    renderingOverlayWithBitmap(
                                        canvas = canvas,
                                        overlay = op,
                                        drawingSelected = false,
                                    )
                                }
                            }
                        }
                        /* ------- Draw Stickers END ------------ */
                    }
                }
            }
            // Clears the shared paint's filter even when no base bitmap was drawn.
            bitmapPaint.colorFilter = null
        } catch (ex: Exception) {
            ex.printStackTrace()
            LogUtility.log(this, "ERROR while drawing view!!!")
        }
        super.onDraw(canvas)
    }

    /**
     * Clears the selection of every overlay, last first, and reports each one through
     * updateCurrent.
     */
    fun resetAllOverlaysSelection() {
        createMontageEditState.operations.reversed().filter { it.isOverlay }.forEach { op ->
            op.isSelected = false
            updateCurrent(op)
        }
    }

    /**
     * Every event goes to both detectors, and the method always returns true so the view keeps
     * receiving the whole gesture.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        super.onTouchEvent(event)
        scaleGD.onTouchEvent(event)
        gDetector.onTouchEvent(event)

        if (event.action == MotionEvent.ACTION_DOWN) {
            touchingView = true
            LogUtility.log(this, "TOUCH DOWN ----***********")
            // Anchor for a later pan: the offset relative to the first finger.
            canvasInitPoint = PointF(canvasOffset.x - event.x, canvasOffset.y - event.y)
        }
        // On the first multi-pointer event, the anchors move to the pinch focus, and
        // initGesturePosition records where the pinch began.
        if (event.pointerCount > 1 && !movingCanvas) {
            canvasInitPoint =
                PointF(
                    canvasOffset.x - scaleGD.focusX,
                    canvasOffset.y - scaleGD.focusY,
                )
            initGesturePosition = PointF(scaleGD.focusX, scaleGD.focusY)
            LogUtility.log(this, "On pointer down -> $canvasInitPoint")
        }
        if (event.pointerCount > 1) {
            movingCanvas = true
        }

        // Runs only on two-finger moves, and only while the parent-level zoom is enabled.
        if (event.pointerCount == 2 && managingScaleOnParent && event.action == MotionEvent.ACTION_MOVE) {
            if (scaleGD.scaleFactor != 1f) {
                val oldScale = previewScale
                // The zoom is the detector's factor times the zoom kept from the last gesture,
                // clamped to [1, 5], or to [1, 8] while cutting.
                previewScale = scaleGD.scaleFactor * initScale
                previewScale = previewScale.coerceAtLeast(MIN_ZOOM).coerceAtMost(MAX_ZOOM * if (cuttingImage) 1.6f else 1f)
                // Gives haptic feedback when the zoom newly lands exactly on 1 or 5.
                if ((previewScale == MIN_ZOOM || previewScale == MAX_ZOOM) && oldScale != previewScale) {
                    UiUtility.hapticFeedback(this)
                }
            }

            // The pan follows the focus point, plus the focus travel scaled by 0.8 / previewScale.
            // For example, with initScale 1 and previewScale 2, a focus move of 100 pixels right
            // gives 100 + 100 * 0.4, which shifts the offset by 140 before clamping.
            val baseDistance =
                PointF(
                    (initGesturePosition.x - scaleGD.focusX) * -initScale,
                    (initGesturePosition.y - scaleGD.focusY) * -initScale,
                )
            canvasOffset =
                PointF(
                    scaleGD.focusX + canvasInitPoint.x,
                    scaleGD.focusY + canvasInitPoint.y,
                )
            val multi = 0.8f / previewScale
            canvasOffset.x += baseDistance.x * multi
            canvasOffset.y += baseDistance.y * multi

            LogUtility.log(this, "InitGesturePoint -> $initGesturePosition ;")
            LogUtility.log(this, "CanvasOffset -> $canvasOffset ;")
            LogUtility.log(this, "Distance -> $baseDistance ; multiplier $multi")

            // Clamps the new offset to the zoomed bounds before the redraw.
            adjustCanvasOffset()

            invalidate()
        }

        // On the last finger's release, or a cancelled gesture, the current zoom becomes the base
        // that the next pinch multiplies.
        if ((event.action == MotionEvent.ACTION_UP && event.pointerCount == 1) ||
            event.action == MotionEvent.ACTION_CANCEL
        ) {
            touchingView = false
            movingCanvas = false
            initScale = previewScale
        }

        return true
    }

    /**
     * The return values of these callbacks are not used as the view's result, because onTouchEvent
     * always returns true. The detector serves the double-tap reset.
     */
    override fun onDown(e: MotionEvent) = false

    override fun onFling(
        e1: MotionEvent?,
        e2: MotionEvent,
        velocityX: Float,
        velocityY: Float,
    ) = false

    override fun onLongPress(e: MotionEvent) {
    }

    override fun onScroll(
        e1: MotionEvent?,
        e2: MotionEvent,
        distanceX: Float,
        distanceY: Float,
    ) = false

    override fun onShowPress(e: MotionEvent) {
    }

    override fun onSingleTapUp(e: MotionEvent) = false

    override fun onDoubleTap(e: MotionEvent) = false

    override fun onSingleTapConfirmed(e: MotionEvent) = false

    /**
     * Zoom limits for previewScale. While cutting, the ceiling becomes MAX_ZOOM times 1.6.
     */
    companion object {
        const val MAX_ZOOM = 5f
        const val MIN_ZOOM = 1f
    }
}
