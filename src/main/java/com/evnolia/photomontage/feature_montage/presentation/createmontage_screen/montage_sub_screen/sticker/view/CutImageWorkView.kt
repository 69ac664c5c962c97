/*
 * Lets the user mark parts of a base image for removal, then returns the remaining pixels as a
 * cropped bitmap. Touch input builds a Path in view coordinates, and onDraw previews it live. When
 * the finger lifts, the path goes to the view model as a drawing and is committed into an ALPHA_8
 * offscreen bitmap that holds the mask. onDraw paints that mask in maskColor and draws the image
 * behind it with DST_OVER. getBitmapMask scales the mask to the original bitmap, removes the
 * masked pixels with DST_OUT and crops the result, while addSubjectMask and addInitialMask seed
 * the mask from a segmentation subject or a supplied bitmap.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.Size
import android.util.SizeF
import android.view.MotionEvent
import androidx.compose.ui.graphics.toArgb

import com.evnolia.photomontage.R
import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.filters.FiltersViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.CutViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views.AbstractRenderingView
import com.evnolia.photomontage.feature_montage.utility.AbstractRenderingExtensions
import com.evnolia.photomontage.feature_montage.utility.BitmapCropper
import com.evnolia.photomontage.feature_montage.utility.BitmapUtility
import com.evnolia.photomontage.feature_montage.utility.CropBitmapResult
import com.evnolia.photomontage.feature_montage.utility.LogUtility
import com.evnolia.photomontage.feature_montage.utility.SegmentationViewModel
import com.evnolia.photomontage.feature_montage.utility.UiUtility
import com.evnolia.photomontage.ui.theme.accent
import com.google.mlkit.vision.segmentation.subject.Subject

class CutImageWorkView(ctx: Context) : AbstractRenderingView(ctx) {
    private val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var viewModel: CreateMontageViewModel? = null
    private var cutViewModel: CutViewModel? = null

    private var viewWasInit = false
    private var isForImageSelection = false
    /**
     * Used by getPaintForEraseDrawing when no stored drawing is given: ERASE paints mask, LASSO
     * keeps only the inside of a closed path, and UNDO clears mask.
     */
    private var currentMode = CutImageCode.ERASE
    /**
     * Holds the slider value plus 20 and is used directly as the stroke width, so slider 10 gives
     * a 30 px stroke; the initial 0 + 20 matches a slider at 0.
     */
    private var freeHandRadius = 0 + 20
    private val blemishIndicatorPaint = Paint(Paint.ANTI_ALIAS_FLAG).also {
        it.color = UiUtility.getColorWithAlpha(
            resources.getColor(R.color.brush_size_indicator),
            220
        )
    }

    /**
     * Set once the real mask bitmap exists; addInitialMask does nothing until then.
     */
    private var offscreenCanvasInit = false
    /**
     * True from the first in-bounds move until the finger lifts or a second pointer arrives.
     */
    private var startingFreeHand = false
    /**
     * The stroke in progress, in view coordinates; it is reset after each commit.
     */
    private var mPath: Path = Path()
    private var previousFreeHandPoint = PointF()

    private val freeHandPaint = Paint().also {
        it.style = Paint.Style.STROKE
        it.strokeJoin = Paint.Join.ROUND
        it.strokeCap = Paint.Cap.ROUND
        it.isAntiAlias = true
    }
    private var offscreenCanvas = Canvas()
    private var touchPoint = PointF()
    /**
     * Brush-size preview shown while the radius is changed; any touch event clears it.
     */
    private var showingFreeHandRadius = false
    /**
     * Vertical shift factor: touch points and the preview circle are moved up by drawingOffset * 5
     * px so the brush sits above the finger.
     */
    private var drawingOffset = 0.0f
    /**
     * Guard that blocks a second subject or initial mask until the caller passes null to clear it.
     */
    private var addingSubjectMask = false

    private var maskColor = context.getColor(R.color.paint_cutimage_mask_color)

    /**
     * Full-image rectangles are grown by this much on every side so the fill still reaches the
     * bitmap edges after scaling and antialiasing.
     */
    private val extraPaddingForFullImage = 40.0f

    private val displayableBlemishCircle get() = freeHandRadius.toFloat()

    /**
     * A 1x1 placeholder; initOffscreenCanvas treats width 1 as meaning the real mask has not been
     * created yet.
     */
    private var offscreenDrawingBitmap = BitmapUtility.createEmpty(Size(1, 1))


    init {
        // A view alpha below 1 makes Android render the view through an offscreen layer, so the
        // CLEAR and DST_OVER modes in onDraw act on this view's own pixels.
        alpha = 0.98f

    }

    fun initViewForCut(
        viewModel: CreateMontageViewModel,
        cutViewModel: CutViewModel,
        isForImageSelection: Boolean = false
    ) {
        this.viewModel = viewModel
        this.cutViewModel = cutViewModel

        this.cuttingImage = true
        this.isForImageSelection = isForImageSelection

        // This may do nothing if the rendering dimensions are not known yet; onDraw calls it again
        // on every frame until it succeeds.
        if (!viewWasInit) {
            initOffscreenCanvas()
        }

    }

    fun forceInvalidate(invalidateView: Boolean) {
        LogUtility.log(this, "Forcing View invalidate -> $invalidateView")
        if (invalidateView) {
            invalidate()
        }
    }

    fun changeMode(mode: CutImageCode) {
        currentMode = mode

        LogUtility.log(this, "New mode -> ${currentMode}")
    }

    /**
     * Stores radius + 20 (for example 15 becomes 35) and redraws so the size preview updates.
     */
    fun changeFreeHandRadius(radius: Int, showing: Boolean, offset: Float) {
        freeHandRadius = radius + 20
        showingFreeHandRadius = showing
        drawingOffset = offset
        invalidate()

        LogUtility.log(this, "New Freehand Radius -> ${freeHandRadius}")

    }

    /**
     * A null argument restores the resource colour; any other colour keeps its RGB and has its
     * alpha forced to 80/255, about 31%.
     */
    fun changeMaskColor(integer: Int?) {
        maskColor =
            integer
                ?: context.getColor(R.color.paint_cutimage_mask_color)

        if (integer != null) {
            val aux = Color.valueOf(integer)
            maskColor = Color.argb(80.0f / 255.0f, aux.red(), aux.green(), aux.blue())
        }

        invalidate()
    }

    private fun initOffscreenCanvas() {

        // Runs at most once, and only when the placeholder is still in place and the rendering
        // size is known.
        if (offscreenDrawingBitmap.width == 1 && renderingDimsAvailable() && !offscreenCanvasInit) {

            // ALPHA_8 keeps only coverage: each paint writes just its alpha, so the colour of the
            // mask comes from bitmapPaint at draw time.
            offscreenDrawingBitmap =
                BitmapUtility.createEmpty(
                    Size(
                        renderingDims.width,
                        renderingDims.height
                    ), Bitmap.Config.ALPHA_8
                )
            offscreenCanvas = Canvas(offscreenDrawingBitmap)

            // In image-selection mode the whole mask is filled first, so the entire image starts
            // marked for removal and the user reveals what to keep. Because the canvas is scaled
            // by baseScale, dividing the rect bounds by it makes them land on the bitmap edges
            // plus padding.
            if (isForImageSelection) {
                offscreenCanvas.save()
                offscreenCanvas.scale(baseScale().width, baseScale().height)
                freeHandPaint.strokeWidth = displayableBlemishCircle
                offscreenCanvas.drawPath(
                    Path().also {
                        it.addRect(
                            -extraPaddingForFullImage,
                            -extraPaddingForFullImage,
                            offscreenDrawingBitmap.width / baseScale().width + extraPaddingForFullImage,
                            offscreenDrawingBitmap.height / baseScale().height + extraPaddingForFullImage,
                            Path.Direction.CW
                        )
                    },
                    getPaintForEraseDrawing(
                        forLassoFirstRect = true,
                        forcingMode = CutImageCode.LASSO
                    )
                )
                offscreenCanvas.restore()
                invalidate()
            }

            offscreenCanvasInit = true

        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Runs once, in image-selection mode only, and records an empty-path drawing before any
        // user stroke.
        if (isForImageSelection && !viewWasInit && mPath.isEmpty && renderingDimsAvailable()) {
            viewWasInit = true
            viewModel?.addDrawing(
                WorkOpModel.fromFreeHandPath(
                    Path(),
                    displayableBlemishCircle,
                    previewScale,
                    baseInitPosition(),
                    offsetPointForScale,
                    baseScale(true),
                    true,
                    1,
                    true,
                    true
                )
            )

        }
    }

    /**
     * Configures and returns the one shared freeHandPaint, so every call overwrites the previous
     * settings. strokeWidth and maskFilter are only set in the lasso branches and otherwise carry
     * over, which is why callers set strokeWidth before calling. With a drawing, the paint follows
     * that stored drawing; without one, it follows forcingMode or currentMode.
     */
    private fun getPaintForEraseDrawing(
        drawing: WorkOpModel? = null,
        fullAlpha: Boolean = false,
        forInnerLasso: Boolean = true,
        forLassoFirstRect: Boolean = false,
        forFinalErase: Boolean = false,
        forcingMode: CutImageCode? = null
    ): Paint {

        // BLACK is used only in image-selection mode when forFinalErase is requested; otherwise
        // the current mask colour is used.
        val color = if (isForImageSelection && forFinalErase) {
            Color.BLACK
        } else {
            maskColor
        }

        if (drawing != null) {
            if (drawing.drawingModel.eraseOperation) {
                if (drawing.drawingModel.isLasso) {
                    freeHandPaint.style = if (!forInnerLasso) Paint.Style.STROKE else Paint.Style.FILL
                    freeHandPaint.strokeJoin = Paint.Join.ROUND
                    freeHandPaint.strokeWidth = 10.0f
                    freeHandPaint.strokeMiter = 20.0f
                    // A 1 px normal blur softens the lasso edge.
                    freeHandPaint.maskFilter = BlurMaskFilter(
                        1.0f,
                        BlurMaskFilter.Blur.NORMAL
                    )
                    // The first rectangle is drawn with SRC to fill everything with mask; the
                    // lasso fill and outline that follow use CLEAR to punch the kept area back
                    // out.
                    freeHandPaint.xfermode =
                        if (forLassoFirstRect) PorterDuffXfermode(PorterDuff.Mode.SRC) else
                            PorterDuffXfermode(android.graphics.PorterDuff.Mode.CLEAR)
                    // Color.alpha(0) is 0, meaning fully transparent, which CLEAR ignores anyway.
                    // fullAlpha replaces the tint with opaque white.
                    freeHandPaint.color =
                        if (!forLassoFirstRect) Color.alpha(0)
                        else (if (fullAlpha) Color.WHITE else color)
                } else {
                    freeHandPaint.style = Paint.Style.STROKE
                    freeHandPaint.strokeJoin = Paint.Join.ROUND
                    freeHandPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC)
                    freeHandPaint.color = (if (fullAlpha) Color.WHITE else color)
                }
            } else {
                // Non-erase drawings clear mask, matching the UNDO branch below.
                freeHandPaint.style = Paint.Style.STROKE
                freeHandPaint.strokeJoin = Paint.Join.ROUND
                freeHandPaint.xfermode = PorterDuffXfermode(android.graphics.PorterDuff.Mode.CLEAR)
                freeHandPaint.color = color
            }
        } else {
            when (forcingMode ?: currentMode) {
                // ERASE writes the mask colour with SRC, so the stroke fully replaces the pixels
                // under it instead of blending.
                CutImageCode.ERASE -> {
                    freeHandPaint.style = Paint.Style.STROKE
                    freeHandPaint.strokeJoin = Paint.Join.ROUND
                    freeHandPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC)
                    freeHandPaint.color = color

                }
                CutImageCode.LASSO -> {
                    freeHandPaint.style = if (!forInnerLasso) Paint.Style.STROKE else Paint.Style.FILL
                    freeHandPaint.strokeJoin = Paint.Join.ROUND
                    freeHandPaint.strokeWidth = 10.0f
                    freeHandPaint.strokeMiter = 20.0f
                    freeHandPaint.maskFilter = BlurMaskFilter(
                        1.0f,
                        BlurMaskFilter.Blur.NORMAL
                    )
                    freeHandPaint.xfermode =
                        if (forLassoFirstRect) PorterDuffXfermode(PorterDuff.Mode.SRC) else
                            PorterDuffXfermode(android.graphics.PorterDuff.Mode.CLEAR)
                    freeHandPaint.color = if (!forLassoFirstRect) Color.alpha(0) else color
                }
                CutImageCode.UNDO -> {
                    freeHandPaint.style = Paint.Style.STROKE
                    freeHandPaint.strokeJoin = Paint.Join.ROUND
                    freeHandPaint.xfermode = PorterDuffXfermode(android.graphics.PorterDuff.Mode.CLEAR)
                    freeHandPaint.color = color
                }
                else -> {}
            }
        }


        return freeHandPaint
    }

    override fun onDraw(canvas: Canvas) {
        // Nothing is drawn until the base operation has a bitmap.
        if (currentBaseOperation.bitmap != null) {

            initOffscreenCanvas()

            canvas.clipRect(baseRect())

            LogUtility.log(this, "Drawing repair")

            if (renderingDimsAvailable()) {

                // bitmapPaint is shared with the parent view, so its colour and transfer mode are
                // saved here and put back below.
                val tempColor = bitmapPaint.color
                val tempMode = bitmapPaint.xfermode

                bitmapPaint.color = maskColor
                bitmapPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC)

                // Places the mask at baseInitPosition and scales it by previewScale about its
                // centre; drawCurrentPathIntoOffscreenCanvas applies the inverse of this
                // transform.
                bgMatrix.reset()
                bgMatrix.postTranslate(baseInitPosition().x, baseInitPosition().y)
                bgMatrix.postScale(
                    previewScale,
                    previewScale,
                    (baseInitPosition().x + renderingDims.width / 2),
                    (baseInitPosition().y + renderingDims.height / 2)
                )
                // The ALPHA_8 mask is drawn tinted with maskColor, so marked areas show in that
                // colour.
                canvas.drawBitmap(offscreenDrawingBitmap, bgMatrix, bitmapPaint)

                LogUtility.log(this, "Drawing path")

                // Restored every frame because the lasso branch sets the width to 10.
                freeHandPaint.strokeWidth = displayableBlemishCircle

                // Lasso preview: fill the whole view with mask, then clear the path's inside and
                // outline, so only the enclosed area shows the image.
                if (currentMode == CutImageCode.LASSO && !mPath.isEmpty) {

                    canvas.drawPath(Path().also {
                        it.addRect(
                            -extraPaddingForFullImage,
                            -extraPaddingForFullImage,
                            width + extraPaddingForFullImage,
                            height + extraPaddingForFullImage,
                            Path.Direction.CW
                        )
                    }, getPaintForEraseDrawing(forLassoFirstRect = true))
                }
                canvas.drawPath(mPath, getPaintForEraseDrawing())

                bitmapPaint.color = tempColor

                if (currentMode == CutImageCode.LASSO)
                    canvas.drawPath(
                        mPath,
                        getPaintForEraseDrawing(forInnerLasso = false)
                    )

                // DST_OVER draws the image behind what is already on the canvas, so the mask tint
                // and the cleared lasso area stay on top.
                bitmapPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OVER)

                with(AbstractRenderingExtensions) {
                    initMatrixForOverlay(currentBaseOperation)
                }

                canvas.drawBitmap(currentBaseOperation.bitmapForRendering(true), bgMatrix, bitmapPaint)

                bitmapPaint.xfermode = tempMode

                // Cursor ring at the offset touch point, at 60% of the stroke width; for example,
                // a 50 px stroke gives a 30 px radius.
                if (touchingView && !movingCanvas) {

                    val x = touchPoint.x
                    val y = touchPoint.y
                    val radius = displayableBlemishCircle * 0.60f
                    circlePaint.color = UiUtility.getColorWithAlpha(accent.toArgb(), 200)
                    circlePaint.style = Paint.Style.STROKE
                    circlePaint.strokeWidth = 2.0f
                    canvas.drawCircle(x, y, radius, circlePaint)
                }

                // Size preview at the view centre: a filled disc, plus a white ring and a second
                // disc shifted up by the same offset that touches use.
                if (showingFreeHandRadius) {
                    val originalAlpha = blemishIndicatorPaint.alpha
                    blemishIndicatorPaint.alpha = 180
                    canvas.drawCircle(
                        width / 2.0f,
                        height / 2.0f,
                        displayableBlemishCircle * 0.60f,
                        blemishIndicatorPaint
                    )
                    blemishIndicatorPaint.alpha = originalAlpha

                    circlePaint.color = UiUtility.getColorWithAlpha(Color.WHITE, 200)
                    circlePaint.style = Paint.Style.STROKE
                    circlePaint.strokeWidth = 2.0f
                    canvas.drawCircle(
                        width / 2.0f,
                        height / 2.0f - drawingOffset * 5.0f,
                        displayableBlemishCircle * 0.60f,
                        circlePaint
                    )

                    canvas.drawCircle(
                        width / 2.0f,
                        height / 2.0f - drawingOffset * 5.0f,
                        displayableBlemishCircle * 0.60f,
                        blemishIndicatorPaint
                    )
                }
            }

        }

    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        super.onTouchEvent(event)

        // A new PointF is created each time, so previousFreeHandPoint can keep the old instance
        // without it changing afterwards.
        touchPoint = PointF(event.x, event.y - drawingOffset * 5.0f)
        showingFreeHandRadius = false

        LogUtility.log(this, "TouchPoint -> $touchPoint")

        // A second finger cancels the stroke in progress and discards its path.
        if (event.pointerCount > 1) {
            startingFreeHand = false
            mPath.reset()
        }

        if (event.pointerCount == 1) {

            when (event.action) {
                // DOWN only reports the touch; the stroke starts on the first MOVE that lands
                // inside the base rect.
                MotionEvent.ACTION_DOWN -> {
                    cutViewModel?.touchingView(true)
                }
                MotionEvent.ACTION_MOVE -> {

                    if (!movingCanvas && event.pointerCount == 1 && baseRect().contains(
                            touchPoint.x,
                            touchPoint.y
                        )
                    ) {

                        if (!startingFreeHand) {
                            LogUtility.log(this, "Starting freeHand")
                            startingFreeHand = true
                            previousFreeHandPoint = touchPoint
                            mPath.reset()
                            mPath.moveTo(touchPoint.x, touchPoint.y)
                            // The quad ends at the start point itself ((x + x) / 2 = x). With the
                            // lineTo and the copied segment, a tap-and-lift still leaves a visible
                            // dot.
                            mPath.quadTo(
                                touchPoint.x + 0.2f,
                                touchPoint.y + 0.2f,
                                (touchPoint.x + touchPoint.x) / 2,
                                (touchPoint.y + touchPoint.y) / 2
                            )
                            mPath.lineTo(touchPoint.x, touchPoint.y)
                            mPath.addPath(Path(mPath))
                        } else {
                            LogUtility.log(this, "Continuing freeHand")
                            // Midpoint smoothing: the previous point is the control point and the
                            // curve ends halfway to the new point. For a previous point (10,10)
                            // and touch (20,30), it curves to (15,20).
                            mPath.quadTo(
                                previousFreeHandPoint.x,
                                previousFreeHandPoint.y,
                                (touchPoint.x + previousFreeHandPoint.x) / 2,
                                (touchPoint.y + previousFreeHandPoint.y) / 2
                            )
                            previousFreeHandPoint = touchPoint
                        }

                        invalidate()

                    }
                }
                MotionEvent.ACTION_UP -> {
                    cutViewModel?.touchingView(false)
                    // Only a stroke that actually started is committed; a tap with no in-bounds
                    // move records nothing.
                    if (startingFreeHand) {
                        startingFreeHand = false
                        mPath.lineTo(previousFreeHandPoint.x, previousFreeHandPoint.y)
                        if (currentMode == CutImageCode.LASSO) {
                            // A lasso is closed so its FILL covers the enclosed area.
                            mPath.close()
                        }
                        mPath.addPath(Path(mPath))
                        // A copy is handed over because mPath is reset right after. The drawing is
                        // an erase unless the mode is UNDO.
                        viewModel?.addDrawing(
                            WorkOpModel.fromFreeHandPath(
                                Path().also {
                                    it.addPath(mPath)
                                },
                                displayableBlemishCircle,
                                previewScale,
                                baseInitPosition(),
                                offsetPointForScale,
                                baseScale(true),
                                currentMode == CutImageCode.LASSO,
                                eraseOperation = currentMode != CutImageCode.UNDO
                            )
                        )
                        drawCurrentPathIntoOffscreenCanvas()
                        mPath.reset()
                        invalidate()
                    }
                }
            }
        }

        return true

    }

    /**
     * Replays the finished stroke into the mask bitmap using the inverse of onDraw's bgMatrix. For
     * example, with previewScale 2, position (100,50) and a 400x300 mask, scaling about (300,200)
     * maps view point (500,400) to (400,300), and subtracting the position gives mask pixel
     * (300,250).
     */
    private fun drawCurrentPathIntoOffscreenCanvas() {
        offscreenCanvas.save()

        offscreenCanvas.translate(-baseInitPosition().x, -baseInitPosition().y)
        offscreenCanvas.scale(
            1.0f / previewScale,
            1.0f / previewScale,
            baseInitPosition().x + offscreenDrawingBitmap.width / 2.0f,
            baseInitPosition().y + offscreenDrawingBitmap.height / 2.0f
        )

        freeHandPaint.strokeWidth = displayableBlemishCircle

        // The same fill-then-clear sequence as the lasso preview in onDraw, now applied to the
        // stored mask.
        if (currentMode == CutImageCode.LASSO && !mPath.isEmpty) {

            offscreenCanvas.drawPath(Path().also {
                it.addRect(
                    -extraPaddingForFullImage,
                    -extraPaddingForFullImage,
                    width.toFloat() + extraPaddingForFullImage,
                    height.toFloat() + extraPaddingForFullImage,
                    Path.Direction.CW
                )
            }, getPaintForEraseDrawing(forLassoFirstRect = true))
        }
        // The stroke is drawn six times with the same paint.
        for (i in 0..5) {
            offscreenCanvas.drawPath(mPath, getPaintForEraseDrawing())
        }

        if (currentMode == CutImageCode.LASSO)
            offscreenCanvas.drawPath(
                mPath,
                getPaintForEraseDrawing(forInnerLasso = false)
            )


        offscreenCanvas.restore()

    }

    fun getBitmapMask(): CropBitmapResult? {
        // In image selection mode the first drawing is the initial full mask, so more than one is needed
        if (renderingDimsAvailable() && ((isForImageSelection && drawableOverlays.filter { it.isDrawing }.size > 1) ||
                    (!isForImageSelection && drawableOverlays.any { it.isDrawing }))
        ) {

            (viewModel?.baseOverlay?.retrieveOriginalBitmap())?.let { bgBitmap ->

                LogUtility.log(
                    this,
                    "Cut Image bgBitmap -> ${bgBitmap.width} ${bgBitmap.height} forImageSelection $isForImageSelection"
                )

                // Maps mask pixels onto the original bitmap; for example, a 2000x1500 original
                // with a 1000x750 mask gives a scale of 2.0 on each axis.
                val scale = SizeF(
                    bgBitmap.width.toFloat() / offscreenDrawingBitmap.width,
                    bgBitmap.height.toFloat() / offscreenDrawingBitmap.height
                )

                val maskBitmap = BitmapUtility.createEmpty(bgBitmap)
                val maskCanvas = Canvas(maskBitmap)

                val paint = Paint(Paint.ANTI_ALIAS_FLAG)
                paint.isFilterBitmap = true
                // Drawing the ALPHA_8 mask with opaque white copies its coverage into the alpha of
                // maskBitmap.
                paint.color = Color.WHITE

                val scaleMatrix = Matrix()
                scaleMatrix.postScale(scale.width, scale.height)

                maskCanvas.drawBitmap(offscreenDrawingBitmap, scaleMatrix, paint)

                val resultBitmap = BitmapUtility.createEmpty(bgBitmap)
                val outCanvas = Canvas(resultBitmap)

                val paint2 = Paint(Paint.ANTI_ALIAS_FLAG)
                paint2.isFilterBitmap = true

                outCanvas.drawBitmap(bgBitmap, 0.0f, 0.0f, paint2)
                // DST_OUT keeps the destination only where the mask is transparent, so marked
                // areas are removed from the copy of the original.
                paint2.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)

                // Each pass multiplies the remaining alpha by (1 − mask alpha), so partial mask
                // edges are pushed toward full removal. With a mask alpha of 80/255, 21 passes
                // leave about 0.686^21 ≈ 0.04% of the pixel.
                for (i in 0..20) {
                    outCanvas.drawBitmap(maskBitmap, 0.0f, 0.0f, paint2)
                }

                val cropped = BitmapCropper.cropBitmapToBoundingBox(resultBitmap)
                // Only the uncropped intermediate is recycled; the cropped result is returned to
                // the caller.
                resultBitmap.recycle()

                return cropped

            }

        }

        return null

    }

    /**
     * Replaces the mask with one that removes everything except the segmented subject. Once a
     * subject is applied, later calls are ignored until a call with null resets the guard.
     */
    fun addSubjectMask(subject: Subject?, segmentationViewModel: SegmentationViewModel) {
        LogUtility.log(this, "Calling subject mask for cutting...$subject $addingSubjectMask")

        if (subject != null && !addingSubjectMask && subject.bitmap != null) {
            if (segmentationViewModel is FiltersViewModel) {
                segmentationViewModel.resetSegmentationAdding()
            }
            LogUtility.log(this, "Adding subject mask for cutting...")
            addingSubjectMask = true
            // Records an empty-path drawing so the view model's drawing list reflects this mask
            // step.
            viewModel?.addDrawing(
                WorkOpModel.fromFreeHandPath(
                    Path(),
                    displayableBlemishCircle,
                    previewScale,
                    baseInitPosition(),
                    offsetPointForScale,
                    baseScale(true),
                    true,
                    2,
                    true
                )
            )

            freeHandPaint.strokeWidth = displayableBlemishCircle
            // A fresh bitmap is created, so strokes committed earlier are discarded.
            offscreenDrawingBitmap =
                BitmapUtility.createEmpty(
                    Size(
                        renderingDims.width,
                        renderingDims.height
                    ), Bitmap.Config.ALPHA_8
                )
            offscreenCanvas = Canvas(offscreenDrawingBitmap)
            // The whole mask is filled first, marking the entire image for removal.
            offscreenCanvas.drawPath(
                Path().also {
                    it.addRect(
                        -extraPaddingForFullImage,
                        -extraPaddingForFullImage,
                        offscreenDrawingBitmap.width + extraPaddingForFullImage,
                        offscreenDrawingBitmap.height + extraPaddingForFullImage,
                        Path.Direction.CW
                    )
                },
                getPaintForEraseDrawing(
                    forLassoFirstRect = true,
                    forcingMode = CutImageCode.LASSO
                )
            )
            // The subject bitmap is scaled by baseScale and placed at its start coordinates scaled
            // the same way, which puts it in mask pixels.
            val scaleMatrix = Matrix()
            scaleMatrix.postScale(
                baseScale().width,
                baseScale().height
            )
            scaleMatrix.postTranslate(
                subject!!.startX * baseScale().width,
                subject.startY * baseScale().height
            )
            // Each DST_OUT pass removes mask under the subject in proportion to the subject's
            // alpha times the paint alpha. Five passes are made, so with a paint alpha of 80/255 a
            // fully opaque subject pixel keeps about 0.686^5 ≈ 15% of the mask.
            for (i in 0..4) {
                offscreenCanvas.drawBitmap(
                    subject.bitmap!!,
                    scaleMatrix,
                    getPaintForEraseDrawing(
                        forInnerLasso = true,
                        forcingMode = CutImageCode.ERASE
                    ).also {
                        it.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
                    })
            }

            invalidate()
        } else if (subject == null) {
            addingSubjectMask = false
        }
    }

    /**
     * Works like addSubjectMask but draws into the existing mask bitmap, which must already be
     * created, and positions the supplied mask using the linked overlay's scale and position. It
     * clears the pending mask in the cut view model first, so the same mask is not applied twice.
     */
    fun addInitialMask(
        initialMask: Bitmap?,
        linkedOverlay: WorkOpModel?,
        cutImageViewModel: CutViewModel
    ) {
        if (initialMask != null && !addingSubjectMask && linkedOverlay != null && offscreenCanvasInit) {
            cutImageViewModel.resetInitialMask()
            LogUtility.log(this, "Adding initial mask for cutting...")
            addingSubjectMask = true
            viewModel?.addDrawing(
                WorkOpModel.fromFreeHandPath(
                    Path(),
                    displayableBlemishCircle,
                    previewScale,
                    baseInitPosition(),
                    offsetPointForScale,
                    baseScale(true),
                    true,
                    2,
                    true,
                    initialBitmapForImageSelection = initialMask,
                    initialOverlayForImageSelection = linkedOverlay
                )
            )

            freeHandPaint.strokeWidth = displayableBlemishCircle
            // Refills the whole current mask, covering any strokes already committed.
            offscreenCanvas.drawPath(
                Path().also {
                    it.addRect(
                        -extraPaddingForFullImage,
                        -extraPaddingForFullImage,
                        offscreenDrawingBitmap.width + extraPaddingForFullImage,
                        offscreenDrawingBitmap.height + extraPaddingForFullImage,
                        Path.Direction.CW
                    )
                },
                getPaintForEraseDrawing(
                    forLassoFirstRect = true,
                    forcingMode = CutImageCode.LASSO
                )
            )
            // The same scale factor is used on both axes, and the translation uses the overlay's
            // position multiplied by baseScale.
            val scaleMatrix = Matrix()
            scaleMatrix.postScale(
                linkedOverlay.getScaleWithBaseScale(renderingMaxDim),
                linkedOverlay.getScaleWithBaseScale(renderingMaxDim)
            )
            scaleMatrix.postTranslate(
                linkedOverlay.getX(true) * baseScale().width,
                linkedOverlay.getY(true) * baseScale().height
            )
            for (i in 0..4) {
                offscreenCanvas.drawBitmap(
                    initialMask,
                    scaleMatrix,
                    getPaintForEraseDrawing(
                        forInnerLasso = true,
                        forcingMode = CutImageCode.ERASE
                    ).also {
                        it.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
                    })
            }

            invalidate()
        } else if (initialMask == null) {
            // Passing a null mask re-arms both this method and addSubjectMask.
            addingSubjectMask = false
        }
    }
}
