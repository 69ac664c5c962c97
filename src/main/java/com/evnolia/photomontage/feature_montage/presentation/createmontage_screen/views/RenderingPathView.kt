/*
 * Draws one shape preview, tinted as selected when the current overlay uses the same shape. init
 * sets path, colours, fill style and mode once; each later updateShape copies the overlay's fill
 * type and selection, then invalidates so onDraw repaints.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.SizeF
import android.view.View
import com.evnolia.photomontage.feature_montage.domain.models.ShapeFillType
import com.evnolia.photomontage.feature_montage.domain.models.ShapeType
import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel
import com.evnolia.photomontage.feature_montage.utility.ShapesUtility

//Create a custom view that extends View, used to display
//shape models on screen
//maintains the type of shape and the path associated with it
class RenderingPathView(ctx: Context): View(ctx) {
    var path = Path()
    var shape = ShapeType.RECT

    private val pathPaint = Paint()
    private var forLevelsView = false
    private var accentColor = Color.RED
    private var selectedColor = Color.CYAN
    private var pathStyle = ShapeFillType.FILL
    private var selected = false

    /**
     * The path is built from a square of side dimen, not from the view's measured size; until this
     * runs the path is empty and draws nothing.
     */
    fun init(shape: ShapeType, overlay: WorkOpModel, accentColor: Int, selectedColor:Int, dimen: Float, forLevels: Boolean = false){
        path = ShapesUtility.buildPathForShape(SizeF(dimen, dimen), shape)
        this.shape = shape
        this.accentColor = accentColor
        this.selectedColor = selectedColor
        pathStyle = overlay.shapeProps.shapeFilled
        pathPaint.strokeWidth = 3f
        forLevelsView = forLevels
    }

    fun updateShape(overlay: WorkOpModel){
        pathStyle = overlay.shapeProps.shapeFilled
        // Compares against the shape given to init, so init must run first or the default RECT is
        // used.
        selected = overlay.shapeProps.shape == shape

        invalidate() //call on draw
    }

    override fun onDraw(canvas: Canvas) {
        canvas.let {
            super.onDraw(it)
            it.save()
            // Reset because STROKE_FILL lowers alpha to 230 on this shared paint, which would
            // otherwise carry into the next draw.
            pathPaint.alpha = 255
            pathPaint.color = if (selected) selectedColor else accentColor

            if (forLevelsView){
                pathPaint.style = Paint.Style.FILL
                // Offsets by a quarter of each side, e.g. 25,25 in a 100x100 view.
                it.translate(width / 4f, height / 4f)
                it.drawPath(path, pathPaint)
            }else {
                when (pathStyle) {
                    ShapeFillType.FILL -> {
                        pathPaint.style = Paint.Style.FILL
                        // Shrinks about the centre: in a 100x100 view the corner 0,0 lands at
                        // 10,10.
                        it.scale(0.8f, 0.8f, width / 2f, height / 2f)
                        it.drawPath(path, pathPaint)
                    }
                    ShapeFillType.STROKE -> {
                        pathPaint.style = Paint.Style.STROKE
                        it.scale(0.8f, 0.8f, width / 2f, height / 2f)
                        it.drawPath(path, pathPaint)
                    }
                    ShapeFillType.STROKE_FILL -> {
                        pathPaint.style = Paint.Style.STROKE
                        it.scale(0.8f, 0.8f, width / 2f, height / 2f)
                        it.drawPath(path, pathPaint)
                        pathPaint.style = Paint.Style.FILL
                        // Stacks on the 0.8 scale, so the fill is 0.72 of full size and sits
                        // inside the outline.
                        it.scale(0.9f, 0.9f, width / 2f, height / 2f)
                        pathPaint.alpha = 230
                        it.drawPath(path, pathPaint)
                    }
                }
            }
            it.restore()
        }
    }
}
