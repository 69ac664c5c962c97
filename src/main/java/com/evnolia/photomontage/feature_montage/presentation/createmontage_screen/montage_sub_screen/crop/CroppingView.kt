/*
 * Shows the working bitmap rotated and mirrored under a movable crop rectangle, lets the user
 * reshape that rectangle or pan and zoom the image beneath it, and turns the result into a cropped
 * bitmap. initViewForCropping runs once to size the rectangle; the angle, mode and flip setters
 * then change state and redraw, refused while saving is set, except the flip toggle. Touches go
 * from onTouchEvent to cropModeTouchListener, which drags corners through updateCropViewRect or
 * moves and scales the canvas. On release, manageCropRect pulls the rectangle back inside the
 * rotated image and recentres the canvas. onDraw paints the bitmap under the rotation and flips,
 * then drawCropGrid draws the frame and dimming in plain view coordinates. finalCroppedBitmap
 * hands the same angle, rectangle, scale, offset and flips to cropBitmapFromCropOperation.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.crop

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.Region
import android.text.TextPaint
import android.util.Size
import android.util.SizeF
import android.view.MotionEvent
import androidx.annotation.ColorInt

import com.evnolia.photomontage.R
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.crop.models.CropRatioModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views.AbstractRenderingView
import com.evnolia.photomontage.feature_montage.utility.AbstractRenderingExtensions
import com.evnolia.photomontage.feature_montage.utility.CanvasUtility
import com.evnolia.photomontage.feature_montage.utility.cropBitmapFromCropOperation
import com.evnolia.photomontage.feature_montage.utility.LogUtility
import com.evnolia.photomontage.feature_montage.utility.RectUtility
import com.evnolia.photomontage.feature_montage.utility.UiUtility
import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * mCropViewRect starts empty, and cropModeTouchListener returns false while it is empty, so
 * touches do nothing until initViewForCropping has set up a rectangle.
 */
class CroppingView(ctx: Context) : AbstractRenderingView(ctx) {

    /**
     * Makes initViewForCropping run once per instance; later calls are ignored, even when they
     * pass other view models.
     */
    private var initted = false

    private var cropMode = CropRatioModel.CUSTOM

    /**
     * Gates requestInvalidate and the postInvalidate in updateCropViewRect. It is false during
     * initViewForCropping, so the setup steps do not each ask for a redraw and a single request
     * goes out at the end.
     */
    private var invalidateView = true

    /**
     * While true, changeAngle, changeExtraAngle and changeCropMode return at once, so the
     * rectangle and angles cannot change during a save; toggleCropFlipped and touches are not
     * blocked.
     */
    private var saving = false
    fun savingFinal(value: Boolean) {
        this.saving = value
    }

    /**
     * Added to cropAngle wherever the rotation is used: drawing, the containment check and the
     * final crop. It is a float because it is animated in steps.
     */
    private var extraCropAngle = 0F

    /**
     * Read by manageCropRect, drawCropGrid and onDraw. When false, the rectangle is neither
     * corrected nor drawn, and the bitmap is drawn without rotation or flips.
     */
    private var showCropRect = true

    private var viewModel: CropViewModel? = null
    private var montageViewModel: CreateMontageViewModel? = null

    fun requestInvalidate() {
        if (invalidateView) {
            invalidate()
        }
    }

    /**
     * Order matters: the canvas position is reset before setupCropBounds, which divides baseRect()
     * by previewScale and starts from baseInitPosition(). updateGridPoints then fills the corner
     * array used for hit tests, and manageCropRect fits the rectangle to the rotated image.
     */
    fun initViewForCropping(viewModel: CropViewModel, montageViewModel: CreateMontageViewModel) {
        if (!initted) {
            invalidateView = false
            // alpha is the inherited View property, so the whole view is drawn slightly
            // translucent.
            alpha = 0.97f
            initted = true
            cropFlipped = false
            cropFlippedV = false
            this.viewModel = viewModel
            this.montageViewModel = montageViewModel
            // Empties the rectangle before setupCropBounds builds a new one from the image bounds.
            mCropViewRect.set(RectF().apply {  set(0F,0F,0F,0F)})
            resetCanvasPosition()
            setupCropBounds()
            updateGridPoints()
            manageCropRect()
            setCropRectangleColor(context.getColor(R.color.accent_darker))
            invalidateView = true
            requestInvalidate()
        }
    }

    /**
     * The main angle jumps straight to the new value, unlike the animated extra angle.
     * manageCropRect then re-fits the rectangle to the image at that rotation.
     */
    fun changeAngle(angle: Int) {
        if (saving) {
            return
        }
        cropAngle = angle
        manageCropRect()
        requestInvalidate()
    }

    fun changeExtraAngle(angle: Int) {
        if (saving) {
            return
        }
        // The lambda receives values running from the current extra angle to the target over 300
        // units. Each value re-fits the rectangle, so the rectangle follows the image as it turns.
        CanvasUtility.animateCoords(
            extraCropAngle,
            angle.toFloat(),
            300
        ) {
            extraCropAngle = it
            manageCropRect()
            // Folds a finished turn to 360 back to 0, which draws the same, so the next animation
            // starts from 0. Example: 270 animates up to 360 and is then stored as 0.
            if (extraCropAngle == angle.toFloat() && angle == 360) {
                extraCropAngle = 0F
            }
            requestInvalidate()
        }
    }

    /**
     * @param horizontal Mirror the crop view horizontally, otherwise vertically
     */
    fun toggleCropFlipped(horizontal: Boolean) {
        // Only onDraw and finalCroppedBitmap read the flip flags. The mirror is about the base
        // rect centre, so the rectangle is not re-fitted.
        if (horizontal) cropFlipped = !cropFlipped
        else cropFlippedV = !cropFlippedV
        requestInvalidate()
    }

    fun changeCropMode(mode: CropRatioModel) {
        if (saving) {
            return
        }
        LogUtility.log(this, "Changing crop mode to $mode")
        // isCropping() always returns true, so this check always passes.
        if (isCropping()) {
            this.cropMode = mode
            // RESET returns canvas, rectangle, history and flips to their start state before
            // setupCropBounds builds a fresh rectangle. cropAngle and extraCropAngle are left as
            // they are.
            if (cropMode == CropRatioModel.RESET) {
                resetCanvasPosition()
                mCropViewRect.set(RectF())
                previousCropRect.set(RectF())
                cropFlippedV = false
                cropFlipped = false
            }
            setupCropBounds()
            updateGridPoints()
            manageCropRect()
            requestInvalidate()
        }
    }

    /**
     * @return Aspect ratio (width / height)
     */
    private fun getCropRatio(): Float {
        // ORIGINAL (and CUSTOM/RESET, which have no fixed ratio) follows the bitmap's own width and
        // height. Other modes use the ratio stored on the mode.
        val ratio = if (cropMode.ratio.width == 0f) {
            // Example: a 4000x3000 bitmap gives 4000 / 3000, about 1.33. A mode ratio of 16x9
            // would give about 1.78.
            currentBaseOperation.bitmapSize.let {
                Pair(it.width, it.height)
            }
        } else cropMode.ratio.let {
            Pair(it.width, it.height)
        }
        return ratio.first / ratio.second
    }

    /**
     * @return a value for onTouchEvent to return right away,
     *         or null to go on with the general touch handling
     */
    private fun cropModeTouchListener(event: MotionEvent): Boolean? {
        // Returning false skips the general handling in onTouchEvent, so movingCanvas and
        // initScale are not updated while there is no rectangle.
        if (mCropViewRect.isEmpty) {
            return false
        }
        // One finger left after a two-finger gesture: the flag blocks corner and body dragging
        // until ACTION_UP clears it, so the leftover finger cannot jolt the rectangle.
        if (movingCanvas && event.pointerCount == 1) {
            canvasWasMovedWithTwoFinger = true
        }
        if (!canvasWasMovedWithTwoFinger) {
            // On pointer down, check if current touch points are in crop rect area
            if ((event.action and MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                // Stores offset minus finger so a body drag can set canvasOffset = finger + this
                // value. Example: offset (100,50) and a touch at (300,200) give (-200,-150);
                // moving to (320,210) gives offset (120,60).
                canvasInitPoint = PointF(
                    canvasOffset.x - event.x,
                    canvasOffset.y - event.y
                )
                // touchPoint has already been set from this event in onTouchEvent before this
                // method runs.
                mCurrentTouchCornerIndex = getCurrentTouchIndex()
                if (mCurrentTouchCornerIndex != -1) {
                    previousCropRect.set(mCropViewRect)
                }
                val touchingCorners = mCurrentTouchCornerIndex != -1
                if (!touchingCorners) mPreviewCropPoint.apply {
                    // Clears the preview point -> touchListener will initialize a new one
                    x = -1F
                    y = -1F
                }
                else if (mPreviewCropPoint.x < 0) {
                    mPreviewCropPoint.apply {
                        x = touchPoint.x
                        y = touchPoint.y
                    }
                }
                // Returns true when a corner or the body is hit, so onTouchEvent returns that
                // directly; otherwise false.
                return touchingCorners
            }
            else
                // On pointer move, if moving crop rect, then change size respectively
                if ((event.action and MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
                    if (event.pointerCount == 1 && mCurrentTouchCornerIndex != -1) {
                        // 4 -> touching the body of the crop rect
                        if (mCurrentTouchCornerIndex == 4) {
                            canvasOffset = PointF(
                                event.x + canvasInitPoint.x,
                                event.y + canvasInitPoint.y
                            )
                            mShowCropGrid = true
                            requestInvalidate()
                        } else {
                            val x = touchPoint.x
                                .coerceAtLeast(this.x)
                                .coerceAtMost(this.x + this.width)
                            val y = touchPoint.y
                                .coerceAtLeast(this.y)
                                .coerceAtMost(this.y + this.height)
                            mShowCropGrid = true
                            // The rectangle changes only when the new size passes the checks in
                            // updateCropViewRect; the preview point follows the finger anyway.
                            updateCropViewRect(x, y)
                            mPreviewCropPoint = PointF(x, y)
                        }
                        return true
                    }
                }
            // Pinch: the new scale is initScale times the detector factor, held to 1..5. Example:
            // initScale 2 with factor 1.5 gives 3; factor 3 would give 6 and is held at 5.
            if (event.pointerCount == 2 && event.action == MotionEvent.ACTION_MOVE) {

                if (scaleGD.scaleFactor == 1F) {
                } else {
                    previewScale = initScale * scaleGD.scaleFactor
                    previewScale = previewScale.coerceAtLeast(1F).coerceAtMost(5F)
                }

                // Extra shift from the focus moving away from where the pinch began, scaled by the
                // starting zoom. It is added to the plain translation below.
                val offset = PointF(
                    (initGesturePosition.x - scaleGD.focusX) * -initScale,
                    (initGesturePosition.y - scaleGD.focusY) * -initScale
                )

                canvasOffset = PointF(
                    scaleGD.focusX + canvasInitPoint.x,
                    scaleGD.focusY + canvasInitPoint.y,
                )
                canvasOffset.x = canvasOffset.x + offset.x
                canvasOffset.y = canvasOffset.y + offset.y

                adjustCanvasOffset()
                requestInvalidate()
            }
            // On the first event with two or more pointers (movingCanvas still false), the start
            // offset and focus are captured once. They stay fixed until ACTION_UP in onTouchEvent
            // clears movingCanvas.
            if (event.pointerCount > 1) {
                if (!movingCanvas) {
                    canvasInitPoint = PointF(
                        canvasOffset.x - scaleGD.focusX,
                        canvasOffset.y - scaleGD.focusY
                    )
                    initGesturePosition = PointF(scaleGD.focusX, scaleGD.focusY)
                    LogUtility.log(this, "On pointer down -> $canvasInitPoint")
                }
                movingCanvas = true
            }
        }

        // On pointer up, check if crop rect has a valid size, and correct it respectively, eventually.
        if (event.action and MotionEvent.ACTION_MASK == MotionEvent.ACTION_UP) {
            manageCropRect()
            mPreviewCropPoint.apply {
                // Clears the preview point
                x = -1F
                y = -1F
            }
            mCurrentTouchCornerIndex = -1
            mShowCropGrid = false
            canvasWasMovedWithTwoFinger = false
            requestInvalidate()
        }

        return null
    }

    /**
     * A rectangle with a NaN side is left alone. Otherwise adjustCropRectPosition runs 51 times
     * (0..50 inclusive). Each pass moves the rectangle at most by the current indents, so
     * repeating lets it settle inside the rotated image. The canvas is recentred once at the end.
     */
    private fun manageCropRect() {
        if (!mCropViewRect.left.isNaN() && !mCropViewRect.right.isNaN() && !mCropViewRect.top.isNaN() && !mCropViewRect.bottom.isNaN()) {
            if (showCropRect) {
                // Normalize crop Rect from image Rect
                for (repeat in 0..50) {
                    adjustCropRectPosition()
                }
                adjustCropCanvasPosition()
            }
        }
    }

    /**
     * One correction pass. checkIfContained returns the image rectangle, the crop rectangle
     * transformed for the rotation, and indents giving how far each crop side lies outside. Each
     * pass also refreshes the corner array and asks for a redraw.
     */
    private fun adjustCropRectPosition() {
        val degs = cropAngle + extraCropAngle
        val imgRotated = baseRect()
        val (imgRect, transformedCropRect, cropIndents) = RectUtility.checkIfContained(
            imgRotated,
            mCropViewRect,
            degs,
            extraCropAngle
        )

        testImgRectRed = imgRect
        testTransformedCropRect = transformedCropRect

        // Already inside: nothing changes, and previousCropRect keeps its value.
        if (imgRect.contains(transformedCropRect)) {
        } else {
            val intersection = RectF().apply {
                set(imgRect)
                val flag = intersect(transformedCropRect)
                if (flag) {
                    when {
                        // Crop larger than the image: it shrinks by the indents and keeps its left
                        // and top. The int conversion of Size drops fractions.
                        imgRect.width() < transformedCropRect.width() || imgRect.height() < transformedCropRect.height() -> {
                            LogUtility.log(this@CroppingView, "Crop rect bigger than img-Rectangle!")
                            LogUtility.log(
                                this@CroppingView, "oldRectSize -> " +
                                        "${mCropViewRect.toShortString()} --- ${mCropViewRect.width()} x ${mCropViewRect.height()}"
                            )
                            val newSize = RectUtility.getScaledDims(
                                mCropViewRect,
                                Size(
                                    (mCropViewRect.width() - cropIndents.left + cropIndents.right).toInt(),
                                    (mCropViewRect.height() - cropIndents.top + cropIndents.bottom).toInt()
                                ),
                                1F
                            )
                            mCropViewRect.set(
                                mCropViewRect.left,
                                mCropViewRect.top,
                                mCropViewRect.left + newSize.width,
                                mCropViewRect.top + newSize.height
                            )
                            LogUtility.log(this@CroppingView, "CropIndents -> ${cropIndents.toShortString()}")
                            LogUtility.log(this@CroppingView, "Size -> $newSize")
                        }
                        // Crop larger than the view itself: scaled toward the view size with
                        // factor 0.9, left and top kept.
                        mCropViewRect.width() > width || mCropViewRect.height() > height -> {
                            LogUtility.log(this@CroppingView, "Crop rect bigger than ImageView!")
                            val newSize = RectUtility.getScaledDims(
                                mCropViewRect,
                                Size(width, height),
                                0.9F
                            )
                            mCropViewRect.set(
                                mCropViewRect.left,
                                mCropViewRect.top,
                                mCropViewRect.left + newSize.width,
                                mCropViewRect.top + newSize.height
                            )
                        }
                        else -> {
                            // Otherwise the rectangle is slid without resizing: right for a
                            // positive left indent, down for a positive top indent, and left or up
                            // for negative right or bottom indents. Example: a left indent of 15
                            // moves left and right both by +15.
                            if (cropIndents.left > 0) {
                                LogUtility.log(this@CroppingView, "Reposition Left ${cropIndents.left}")
                                val left = mCropViewRect.left + cropIndents.left
                                mCropViewRect.set(
                                    left, mCropViewRect.top, left + mCropViewRect.width(), mCropViewRect.bottom
                                )
                            }
                            if (cropIndents.top > 0) {
                                LogUtility.log(this@CroppingView, "Reposition Top ${cropIndents.top}")
                                val top = mCropViewRect.top + cropIndents.top
                                mCropViewRect.set(
                                    mCropViewRect.left, top, mCropViewRect.right, top + mCropViewRect.height()
                                )
                            }
                            if (cropIndents.right < 0) {
                                LogUtility.log(this@CroppingView, "Reposition Right ${cropIndents.right}")
                                val right = mCropViewRect.right + cropIndents.right
                                mCropViewRect.set(
                                    right - mCropViewRect.width(), mCropViewRect.top, right, mCropViewRect.bottom
                                )
                            }
                            if (cropIndents.bottom < 0) {
                                LogUtility.log(this@CroppingView, "Reposition Bottom ${cropIndents.bottom}")
                                val bottom = mCropViewRect.bottom + cropIndents.bottom
                                mCropViewRect.set(
                                    mCropViewRect.left, bottom - mCropViewRect.height(), mCropViewRect.right, bottom
                                )
                            }
                        }
                    }
                } else {
                    LogUtility.log(this@CroppingView, "Not found crop intersection ${cropIndents.toShortString()}")
                    // With no overlap at all, the rect is rebuilt at the image's top-left corner
                    // at half the image width. CUSTOM keeps the current width/height ratio.
                    // Example: a 800x600 image and ratio 0.5 gives newH 800 > 600, so it becomes 300
                    // high and 150 wide.
                    val tmpCropRatio = if (cropMode == CropRatioModel.CUSTOM) {
                        mCropViewRect.run {
                            width() / height()
                        }
                    } else getCropRatio()
                    var newW = (imgRect.width() / 2)
                    var newH = (newW / tmpCropRatio)
                    if (newW > imgRect.width() || imgRect.height() < newH) {
                        newH = (imgRect.height() / 2)
                        newW = (newH * tmpCropRatio)
                    }
                    mCropViewRect.set(imgRect.left, imgRect.top, imgRect.left + newW, imgRect.top + newH)
                    // setRotate without a pivot turns about (0,0), and mapRect replaces the
                    // rectangle with the bounds of the turned rectangle.
                    val matrix = Matrix()
                    matrix.setRotate(degs)
                    matrix.mapRect(mCropViewRect)
                }
                // Records the corrected rectangle whenever a correction happened, for the size
                // comparison in adjustCropCanvasPosition.
                previousCropRect.set(mCropViewRect)
            }
        }
        updateGridPoints()
        requestInvalidate()
    }

    /**
     * Manages canvas position in order to make it perfectly fit with crop rect.
     */
    private fun adjustCropCanvasPosition() {
        // True only when the rectangle got smaller in both width and height since the last
        // snapshot. Only then does the view zoom in.
        val wasBiggerRect = previousCropRect.width() > mCropViewRect.width() && (previousCropRect.height() > mCropViewRect.height())
        // What's the correct way to adjust a rect in order to maintain aspect ratio too?
        val rect = if (mCropViewRect.width() >= width || mCropViewRect.height() >= height) {
            RectUtility.getScaledDims(
                RectF().apply { set(0F, 0F, width.toFloat(), height.toFloat()) },
                Size(mCropViewRect.width().toInt(), mCropViewRect.height().toInt()),
                0.8F
            )
        } else {
            RectUtility.getScaledDims(mCropViewRect, Size(width, height), 0.8F)
        }

        // Zoom so the rectangle fills about 0.8 of the view, capped so the total scale stays at or
        // below 5. Example: previewScale 2 and factor 3 would give 6, so the factor becomes 2.5.
        var scaleFactor = if (wasBiggerRect) rect.width / mCropViewRect.width() else 1F
        if ((previewScale * scaleFactor) > 5F) {
            scaleFactor = 5F / previewScale
        }
        // Don't zoom out!
        if ((previewScale * scaleFactor) < previewScale) {
            scaleFactor = 1F
        }
        // Keeps the old PointF object; canvasOffset is replaced with a new one below, so the
        // animations start from the old values.
        val oldCanvasOffset = canvasOffset
        // The shift that moves the rectangle centre to the view centre, always width/2 - centerX.
        // Example: width 1000 and centerX 700 give -200.
        val offset = PointF(
            (if (mCropViewRect.centerX() > width / 2) -1F else 1F) * abs(mCropViewRect.centerX() - width / 2),
            (if (mCropViewRect.centerY() > height / 2) -1F else 1F) * abs(mCropViewRect.centerY() - height / 2)
        )
        val newCanvasOffset =
            PointF(oldCanvasOffset.x + offset.x, oldCanvasOffset.y + offset.y).apply {
                x *= scaleFactor
                y *= scaleFactor
            }
        canvasOffset = newCanvasOffset

        // The rectangle jumps to its new place at once, while the canvas offset and scale below
        // reach theirs through animation.
        mCropViewRect.offset(offset.x, offset.y)

        // Scales about its own centre, so a shrunken rectangle grows by the same factor as the
        // image zoom.
        if (wasBiggerRect) {
            val matrix = Matrix()
            matrix.setScale(
                scaleFactor,
                scaleFactor,
                mCropViewRect.centerX(),
                mCropViewRect.centerY()
            )
            matrix.mapRect(mCropViewRect)
        }

        val newScale = if ((previewScale * scaleFactor) < 5F) (previewScale * scaleFactor) else 5F
        // The three animations run side by side over 400 units: scale, then x and y offset. Each
        // step writes into the current state and redraws.
        CanvasUtility.animateCoords(
            previewScale,
            newScale,
            400,
        ) {
            previewScale = it
            requestInvalidate()
        }
        CanvasUtility.animateCoords(
            oldCanvasOffset.x,
            canvasOffset.x,
            400
        ) {
            canvasOffset.x = it
            requestInvalidate()
        }
        CanvasUtility.animateCoords(
            oldCanvasOffset.y,
            canvasOffset.y,
            400
        ) {
            canvasOffset.y = it
            requestInvalidate()
        }
        updateGridPoints()
    }

    /**
     * Fits the crop rect into the base image with the current crop ratio
     */
    private fun setupCropBounds() {
        // Image size at zoom 1, found by dividing the displayed base rect by previewScale.
        val sourceW = baseRect().width() / previewScale
        val sourceH = baseRect().height() / previewScale
        val aspectRatio = getCropRatio()
        // Both branches give baseInitPosition(), so the current rectangle size does not change the
        // start point.
        val initRectPosition = if (mCropViewRect.width() == 0F || mCropViewRect.height() == 0F) {
            baseInitPosition()
        } else {
            baseInitPosition()
        }
        // Fits the largest rectangle of the ratio, centred in the image. Example: 1000x600 at
        // ratio 1: 1000 > 600, so width 600 with offsetX 200. At ratio 2: 500 fits, so height 500
        // with offsetY 50. Values are truncated to whole pixels.
        if ((sourceW / aspectRatio).toInt().toFloat() > sourceH) {
            val newW = (sourceH * aspectRatio).toInt().toFloat()
            val offsetX = ((sourceW - newW) / 2).toInt().toFloat()
            mCropViewRect.set(initRectPosition.x + offsetX, initRectPosition.y, initRectPosition.x + newW + offsetX, initRectPosition.y + sourceH)
        } else {
            val newH = (sourceW / aspectRatio).toInt().toFloat()
            val offsetY = ((sourceH - newH) / 2).toInt().toFloat()
            mCropViewRect.set(initRectPosition.x, initRectPosition.y + offsetY, initRectPosition.x + sourceW, initRectPosition.y + newH + offsetY)
        }

        LogUtility.log(this, "Aspect ratio -> $aspectRatio")
    }

    /*
     * CROP VARIABLES
     */
    private var cropAngle = 0
    /**
     * Line endpoints for the thirds grid. It is set to null whenever the rectangle changes and
     * rebuilt on demand in drawCropGrid.
     */
    private var mGridPoints: FloatArray? = null
    private var mShowCropGrid = false
    /**
     * The crop rectangle in view pixels, shared by touch handling, correction, drawing, the size
     * readout and the final crop.
     */
    private val mCropViewRect = RectF()
        // Helpful for previously made steps
        private var previousCropRect = RectF()
    /**
     * Flat x,y pairs for the four corners. getCurrentTouchIndex reads the first eight values, so
     * updateGridPoints must have run before any touch.
     */
    private var mCropGridCorners = floatArrayOf()
    private var mCropGridCenter = floatArrayOf()
    /**
     * A negative x marks that there is no preview point.
     */
    private var mPreviewCropPoint = PointF()
    /**
     * -1 means nothing is grabbed; 0 to 3 are the corners that updateCropViewRect treats as
     * top-left, top-right, bottom-right and bottom-left; 4 is the body.
     */
    private var mCurrentTouchCornerIndex = -1
    /**
     * A corner counts as touched only within this many pixels of its point.
     */
    private val mTouchPointThreshold = 70.toDouble()
    /**
     * Lower bound, in view pixels, on crop width and height during a corner drag.
     */
    private val mCropRectMinSize = 120
    /**
     * Scratch rectangle shared by updateCropViewRect and drawCropGrid; it holds no state between
     * calls.
     */
    private val mTempRect = RectF()
    /**
     * Two rows and two columns give lines at one third and two thirds of each side.
     */
    private val mCropGridRowCount = 2
    private val mCropGridColumnCount = 2
    private val mCropGridPaint: Paint = Paint().apply {
            color = UiUtility.getColorWithAlpha(Color.WHITE, 200)
            strokeWidth = 1F
            style = Paint.Style.STROKE
    }

    private val mCropFramePaint: Paint =
        Paint().apply {
            color = UiUtility.getColorWithAlpha(Color.WHITE, 200)
            strokeWidth = 4F
            style = Paint.Style.STROKE
        }
    private val mCropFrameCornersPaint: Paint = Paint().apply {
            color = UiUtility.getColorWithAlpha(Color.WHITE, 220)
            strokeWidth = 8F
            style = Paint.Style.STROKE
        }
    private var canvasWasMovedWithTwoFinger = false
    /**
     * How far the thick corner marks run along each edge from a corner.
     */
    private val mCropRectCornerTouchAreaLineLength = 40
    private var cropFlipped = false
    private var cropFlippedV = false
    private val cropRectOuterPaint: Paint = Paint().apply {
        color = UiUtility.getColorWithAlpha(Color.BLACK, 200)
        style = Paint.Style.FILL
    }
    private val cropTextPaint = TextPaint().apply {
        isAntiAlias = true
        color = Color.WHITE
        textSize = 26F
        setShadowLayer(6F, 2F, 2F, Color.BLACK)
    }
    /**
     * Reused on every draw and reset first each time, so onDraw allocates no new paths.
     */
    private val cropRectFramePath = Path()
    private val cropRectOuterPath = Path()

    /**
     * Must follow every change to mCropViewRect, so hit tests use the current corners and the grid
     * is rebuilt.
     */
    private fun updateGridPoints() {
        mCropGridCorners = RectUtility.getCornersFromRect(mCropViewRect)
        mCropGridCenter = RectUtility.getCenterFromRect(mCropViewRect)
        mGridPoints = null
        requestInvalidate()
    }

    /**
     * @return Index of the closest crop corner, 4 when touching inside the crop rect, -1 otherwise
     */
    private fun getCurrentTouchIndex(): Int {
        var closestPointDistance = mTouchPointThreshold
        var index = -1
        var i = 0
        while (i < 8) {
            val pointX = mCropGridCorners[i]
            val pointY = mCropGridCorners[i + 1]
            val distanceToCurrentPoint = sqrt((touchPoint.x - pointX).toDouble().pow(2.0) + (touchPoint.y - pointY).toDouble().pow(2.0))
            if (distanceToCurrentPoint < closestPointDistance) {
                closestPointDistance = distanceToCurrentPoint
                index = i / 2
            }
            i += 2
        }
        return if (index < 0 && mCropViewRect.contains(touchPoint.x, touchPoint.y)) 4 else index
    }

    /**
     * @param x - new cursor x
     * @param y - new cursor y
     */
    private fun updateCropViewRect(x: Float, y: Float) {
        mTempRect.set(mCropViewRect)
        when (mCurrentTouchCornerIndex) {
            0 -> {
                // In fixed-ratio modes only x counts: the height comes from the horizontal size.
                // Example: ratio 1.5, right 900 and corner 0 dragged to x 300 give width 600 and
                // height 400, so top = bottom - 400.
                if (cropMode != CropRatioModel.CUSTOM) {
                    val shiftCoeff = mCropViewRect.right - x
                    val newHeight = shiftCoeff / getCropRatio()
                    mTempRect.set(x, mCropViewRect.bottom - newHeight, mCropViewRect.right, mCropViewRect.bottom)
                } else
                    mTempRect.set(x, y, mCropViewRect.right, mCropViewRect.bottom)
            }
            1 -> {
                if (cropMode != CropRatioModel.CUSTOM) {
                    val shiftCoeff = x - mCropViewRect.left
                    val newHeight = shiftCoeff / getCropRatio()
                    mTempRect.set(mCropViewRect.left, mCropViewRect.bottom - newHeight, x, mCropViewRect.bottom)
                } else
                    mTempRect.set(mCropViewRect.left, y, x, mCropViewRect.bottom)
            }
            2 -> {
                if (cropMode != CropRatioModel.CUSTOM) {
                    val shiftCoeff = x - mCropViewRect.left
                    val newHeight = shiftCoeff / getCropRatio()
                    mTempRect.set(mCropViewRect.left, mCropViewRect.top, x, mCropViewRect.top + newHeight)
                } else
                    mTempRect.set(mCropViewRect.left, mCropViewRect.top, x, y)
            }
            3 -> {
                if (cropMode != CropRatioModel.CUSTOM) {
                    val shiftCoeff = mCropViewRect.right - x
                    val newHeight = shiftCoeff / getCropRatio()
                    mTempRect.set(x, mCropViewRect.top, mCropViewRect.right, mCropViewRect.top + newHeight)
                } else
                    mTempRect.set(x, mCropViewRect.top, mCropViewRect.right, y)
            }
            4 -> {
                // The body is handled in cropModeTouchListener by moving the canvas, so the
                // rectangle stays as it is.
                postInvalidate()
                return
            }
        }
        // The width must lie between the 120 px minimum and the view width. In fixed modes the
        // height must also match width / getCropRatio() to within one pixel.
        val isValidW = mTempRect.width() >= mCropRectMinSize && mTempRect.width() <= width && (cropMode == CropRatioModel.CUSTOM || abs(mTempRect.height() - mTempRect.width() / getCropRatio()) < 1F)
        val changedHeight = isValidW && mTempRect.height() >= mCropRectMinSize && mTempRect.height() <= height
        // In fixed modes width and height change together or not at all. In CUSTOM they change on
        // their own: width 200 with height 100 (< 120) applies only the new left and right.
        val changedWidth = isValidW && (changedHeight || cropMode == CropRatioModel.CUSTOM)
        LogUtility.log(this, "ChangedWidth -> $changedWidth")
        LogUtility.log(this, "ChangedHeight -> $changedHeight")
        LogUtility.log(this, "before tmp -> ${mTempRect.toShortString()}")
        LogUtility.log(this, "before crop -> ${mCropViewRect.toShortString()}")
        mCropViewRect.set(
            if (changedWidth) mTempRect.left else mCropViewRect.left,
            if (changedHeight) mTempRect.top else mCropViewRect.top,
            if (changedWidth) mTempRect.right else mCropViewRect.right,
            if (changedHeight) mTempRect.bottom else mCropViewRect.bottom
        )
        LogUtility.log(this, "after crop -> ${mCropViewRect.toShortString()}")
        if (changedHeight || changedWidth) {
            updateGridPoints()
            if (invalidateView) {
                postInvalidate()
            }
        }
    }

    private fun drawCropGrid(canvas: Canvas) {
        if (!showCropRect) {
            return
        }
        if (mShowCropGrid) {
            // Built only while the grid is shown and after updateGridPoints has cleared the cache.
            // The array holds four lines of four floats each.
            if (mGridPoints == null && !mCropViewRect.isEmpty) {

                val gridPoints = FloatArray(mCropGridRowCount * 4 + mCropGridColumnCount * 4)
                mGridPoints = gridPoints
                var i = 0
                for (row in 0 until mCropGridRowCount) {
                    gridPoints[i++] = mCropViewRect.left
                    // Row line y = top + (row+1)/3 of the height. Example: top 100 and height 300
                    // give 200 and 300.
                    gridPoints[i++] = (row + 1F) / (mCropGridRowCount + 1) * mCropViewRect.height() + mCropViewRect.top
                    gridPoints[i++] = mCropViewRect.right
                    gridPoints[i++] = (row + 1F) / (mCropGridRowCount + 1) * mCropViewRect.height() + mCropViewRect.top
                }
                for (columnCount in 0 until mCropGridColumnCount) {
                    gridPoints[i++] = (columnCount + 1F) / (mCropGridColumnCount + 1) * mCropViewRect.width() + mCropViewRect.left
                    gridPoints[i++] = mCropViewRect.top
                    gridPoints[i++] = (columnCount + 1F) / (mCropGridColumnCount + 1) * mCropViewRect.width() + mCropViewRect.left
                    gridPoints[i++] = mCropViewRect.bottom
                }
            }

            mGridPoints?.let {
                canvas.drawLines(it, mCropGridPaint)
            }
        }
        canvas.drawRect(mCropViewRect, mCropFramePaint)

        // Draw DIM
        // Create path for the two shapes
        // Path for the crop rect
        cropRectFramePath.reset()
        cropRectFramePath.addRect(mCropViewRect, Path.Direction.CW)
        // Path for the background
        cropRectOuterPath.reset()
        cropRectOuterPath.moveTo(0F, 0F)
        cropRectOuterPath.lineTo(0F, height.toFloat())
        cropRectOuterPath.lineTo(width.toFloat(), height.toFloat())
        cropRectOuterPath.lineTo(width.toFloat(), 0F)
        // With even-odd fill, the inner rectangle added below cuts a hole, so only the area
        // outside the crop is dimmed.
        cropRectOuterPath.fillType = Path.FillType.EVEN_ODD
        // Add rectCanvas to background -> obtaining a "hole"
        cropRectOuterPath.addPath(cropRectFramePath)
        // Paint the frame with a color
        cropRectOuterPaint.setColor(
            UiUtility.getColorWithAlpha(
                Color.BLACK,
                if (touchingView) 120 else 200
            )
        )
        // Draw
        canvas.drawPath(cropRectOuterPath, cropRectOuterPaint)

        // In RESET mode the corner marks and the size readout are skipped.
        if (cropMode != CropRatioModel.RESET) {
            canvas.save()
            mTempRect.set(mCropViewRect)
            // These two DIFFERENCE clips take out the middle of each edge, so the thick frame
            // stays visible only in the 40 px runs next to each corner.
            mTempRect.inset(mCropRectCornerTouchAreaLineLength.toFloat(), -mCropRectCornerTouchAreaLineLength.toFloat())
            canvas.clipRect(mTempRect, Region.Op.DIFFERENCE)
            mTempRect.set(mCropViewRect)
            mTempRect.inset(-mCropRectCornerTouchAreaLineLength.toFloat(), mCropRectCornerTouchAreaLineLength.toFloat())
            canvas.clipRect(mTempRect, Region.Op.DIFFERENCE)

            canvas.drawRect(mCropViewRect, mCropFrameCornersPaint)
            canvas.restore()
            if (!mCropViewRect.width().isNaN() && !mCropViewRect.height().isNaN()) {
                // Converts the view-pixel rectangle to image pixels with the base scale and the
                // zoom, then reports the truncated size on every draw.
                val actualCropSize = SizeF(
                    mCropViewRect.width() * baseScale(true).width / previewScale,
                    mCropViewRect.height() *baseScale(true).height / previewScale
                )
                montageViewModel?.showingCroppingDimens(
                    Size(
                        actualCropSize.width.toInt(),
                        actualCropSize.height.toInt()
                    )
                )
            }
        }
    }

    private fun setCropRectangleColor(@ColorInt color: Int?) {
        // A null color leaves all three paints unchanged. The alpha is set to 200 for grid, frame
        // and corners.
        color?.let {
            val newColor = UiUtility.getColorWithAlpha(it, 200)
            mCropGridPaint.color = newColor
            mCropFramePaint.color = newColor
            mCropFrameCornersPaint.color = newColor
        }
    }

    /**
     * Always true, whatever state the view is in.
     */
    fun wasCropping() : Boolean {
        return true
    }

    private fun isCropping() = true

    /**
     * CUSTOM CROP MODE DEBUG CODE
     */
    private var testImgRectRed = RectF()
    private var testTransformedCropRect = RectF()
    private var testMappedCropRect = RectF()

    /**
     * GENERAL IN/OUT
     */

    private var touchPoint = PointF()

    /**
     * Both gesture detectors get the event first, so scaleGD's focus and factor are current when
     * cropModeTouchListener reads them.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        super.onTouchEvent(event)

        scaleGD.onTouchEvent(event)
        gDetector.onTouchEvent(event)

        touchPoint = PointF(
            event.x, event.y
        )

        /*
        Crop mode
         */
        cropModeTouchListener(event = event)?.let { return it }

        /*
        General touchListener
         */
        when {
            // When the last finger lifts, canvas moving ends and the zoom reached becomes the base
            // for the next pinch.
            event.action == MotionEvent.ACTION_UP && event.pointerCount == 1 -> {
                movingCanvas = false
                initScale = previewScale
            }
        }
        // All events not handled above are consumed.
        return true
    }

    override fun onDraw(canvas: Canvas) {
        val baseBitmapToApply = currentBaseOperation.bitmap
        var rendered = false
        baseBitmapToApply?.let {
            if (renderingDimsAvailable()) {
                // Rotation and flips apply only inside this saved state, about the base rect
                // centre, so only the bitmap is transformed.
                canvas.save()
                if (showCropRect) {
                    val rotation = (cropAngle + extraCropAngle)
                    canvas.rotate(rotation, baseRect().centerX(), baseRect().centerY())
                    canvas.scale(if(cropFlipped) -1F else 1F, if(cropFlippedV) -1F else 1F, baseRect().centerX(), baseRect().centerY())
                }
                with(AbstractRenderingExtensions) {
                    initMatrixForOverlay(null)
                }
                // Draw bitmap
                canvas.drawBitmap(it, bgMatrix, bitmapPaint)
                rendered = true
            }
        }

        if (isCropping()) {
            // The restore happens only if the bitmap was drawn, so the crop overlay is drawn
            // untransformed and only when a bitmap is visible.
            if (canvas.saveCount > 0 && rendered) {
                canvas.restore()
                drawCropGrid(canvas)
            }
        }
    }

    // OTHER
    val finalCroppedBitmap: Bitmap? get() {
        val baseBitmapToApply = currentBaseOperation.bitmap
        return baseBitmapToApply?.let {
            // Works on a mutable copy with the base bitmap's config. The crop uses the same angle
            // sum, rectangle, zoom, offset and flips that the screen shows.
            getFinalBitmap(false, false)!!.copy(baseBitmapToApply.config!!, true).run {
                cropBitmapFromCropOperation(
                    this,
                    cropAngle + extraCropAngle,
                    mCropViewRect,
                    previewScale,
                    canvasOffset,
                    baseScale(true),
                    cropFlipped,
                    cropFlippedV,
                    baseInitPosition(true)
                )
            }
        }
    }
}
