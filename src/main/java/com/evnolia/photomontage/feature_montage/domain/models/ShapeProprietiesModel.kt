/*
 * Holds a serializable, mutable description of a drawn shape: its type, fill mode, border width
 * and border color as a hex string. The change methods edit these fields in place. The read-only
 * properties turn them into drawing values: a Path from ShapesUtility, a Paint.Style and a color
 * Int via getColor. Setting a border color can also change the fill mode.
 */
package com.evnolia.photomontage.feature_montage.domain.models

import android.graphics.Paint
import android.graphics.Path
import android.util.SizeF
import com.evnolia.photomontage.feature_montage.utility.ShapesUtility
import com.evnolia.photomontage.feature_montage.utility.getColor
import kotlinx.serialization.Serializable

@Serializable
data class ShapeProprietiesModel(
    var shape: ShapeType = ShapeType.RECT,
    var shapeFilled: ShapeFillType = ShapeFillType.FILL,
    var shapeBorderSize: Float = 10f,
    var shapeBorderColor: String = "#FFFFFF"
){

    // Border sizes are compared as plain floats
    override fun equals(other: Any?): Boolean {
        // All four fields must match, so two models differing only in color are unequal.
        return other != null && other is ShapeProprietiesModel &&
                shape == other.shape &&
                shapeFilled == other.shapeFilled &&
                shapeBorderSize == other.shapeBorderSize &&
                shapeBorderColor == other.shapeBorderColor
    }

    /** Returns the path for the shape, built inside a 500x500 box. */
    val renderingShapePath: Path get() {
        // A new Path is built on every read, always for a 500x500 size whatever the drawing
        // target.
        return ShapesUtility.buildPathForShape(SizeF(500f, 500f), shape)
    }

    fun changeShape(newShape: ShapeType) {
        shape = newShape
    }

    fun toggleShapeFillStyle() {
        // Cycles FILL to STROKE_FILL to STROKE; any other value goes back to FILL.
        shapeFilled = if (shapeFilled == ShapeFillType.FILL)
            ShapeFillType.STROKE_FILL
        else if (shapeFilled == ShapeFillType.STROKE_FILL)
            ShapeFillType.STROKE
        else
            ShapeFillType.FILL
    }

    // The style of the paint when drawing a shape
    val renderingShapeFillType: Paint.Style get() {
        // STROKE_FILL, or any value that is neither FILL nor STROKE, draws with FILL_AND_STROKE.
        return if (shapeFilled == ShapeFillType.FILL)
            Paint.Style.FILL
        else if (shapeFilled == ShapeFillType.STROKE)
            Paint.Style.STROKE
        else
            Paint.Style.FILL_AND_STROKE
    }
    fun changeBorderSize(size: Float) {
        shapeBorderSize = size
    }

    val shapeStrokeColor: Int get() {
        return shapeBorderColor.getColor()
    }

    fun changeShapeStrokeColor(colorHex: String) {
        shapeBorderColor = colorHex
        // Move off FILL so the border gets drawn
        if (shapeFilled == ShapeFillType.FILL) {
            // From FILL one toggle lands on STROKE_FILL, so the fill is kept; other modes stay
            // unchanged.
            toggleShapeFillStyle()
        }
    }
}
