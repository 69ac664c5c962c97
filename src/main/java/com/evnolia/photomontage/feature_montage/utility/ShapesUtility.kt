/*
 * Builds an android.graphics.Path outlining the chosen shape inside a width-by-height box whose
 * top-left corner is the origin. One stateless function switches on the shape and builds a new
 * Path in each branch. Points are fractions of width and height, so every outline stretches to
 * fill the box and does not keep fixed proportions.
 */
package com.evnolia.photomontage.feature_montage.utility

import android.graphics.Path
import android.graphics.RectF
import android.util.SizeF

import com.evnolia.photomontage.feature_montage.domain.models.ShapeType

object ShapesUtility {
    fun buildPathForShape(dimens: SizeF, shape: ShapeType) : Path {
        // The when is used as a value and has no else branch, so it must cover every ShapeType;
        // adding a shape type means adding a branch here.
        val path: Path = when (shape) {
            ShapeType.RECT -> {
                val rect = RectF(0f, 0f, dimens.width, dimens.height)
                // Zero corner radii make addRoundRect draw a plain rectangle with sharp corners.
                Path().apply { addRoundRect(rect, 0f, 0f, Path.Direction.CW) }
            }
            ShapeType.OVAL -> {
                val rect = RectF(0f, 0f, dimens.width, dimens.height)
                Path().apply { addOval(rect, Path.Direction.CW) }
            }
            ShapeType.ROUNDED_RECT -> {
                val rect = RectF(0f, 0f, dimens.width, dimens.height)
                // The radii are in the same units as dimens and do not scale with the box, so the
                // rounding stays 14 units on both small and large boxes.
                val radiusX = 14f
                val radiusY = 14f
                Path().apply { addRoundRect(rect, radiusX, radiusY, Path.Direction.CW) }
            }
            ShapeType.TRIANGLE -> {
                Path().apply {
                    // Apex at top centre. For 100x80 the vertices are (50,0), (100,80) and (0,80).
                    moveTo(dimens.width/2f, 0f)
                    lineTo(dimens.width, dimens.height)
                    lineTo(0f, dimens.height)
                    close()
                }
            }
            ShapeType.OCTAGON -> {
                Path().apply {
                    // Each corner is cut at 30% of both sides. In a 100x100 box the straight sides
                    // are 40 long and the diagonals about 42.4, so the octagon is not regular.
                    moveTo(dimens.width*0.3f, 0f)
                    lineTo(dimens.width*0.7f, 0f)
                    lineTo(dimens.width, dimens.height*0.3f)
                    lineTo(dimens.width, dimens.height*0.7f)
                    lineTo(dimens.width*0.7f, dimens.height)
                    lineTo(dimens.width*0.3f, dimens.height)
                    lineTo(0f, dimens.height*0.7f)
                    lineTo(0f, dimens.height*0.3f)
                    close()
                }
            }
            ShapeType.STAR -> {
                Path().apply {
                    // Ten vertices alternate between the five outer tips and the inner notches.
                    // The two upper notches sit on the line at 40% of the height, at 35% and 65%
                    // of the width.
                    moveTo(dimens.width*0.5f, 0f)
                    lineTo(dimens.width*0.65f, dimens.height*0.4f)
                    lineTo(dimens.width, dimens.height*0.4f)
                    lineTo(dimens.width*0.7f, dimens.height*0.65f)
                    lineTo(dimens.width*0.8f, dimens.height)
                    lineTo(dimens.width*0.5f, dimens.height*0.8f)
                    lineTo(dimens.width*0.2f, dimens.height)
                    lineTo(dimens.width*0.3f, dimens.height*0.65f)
                    lineTo(0f, dimens.height*0.4f)
                    lineTo(dimens.width*0.35f, dimens.height*0.4f)
                    close()
                }
            }
            ShapeType.HEARTH -> {
                Path().apply {
                    // Starts at the dip at top centre, one seventh of the way down. The first two
                    // curves trace the left lobe down to the bottom point, and the last two mirror
                    // them up the right side (5/14 pairs with 9/14, 1/14 with 13/14, 3/7 with
                    // 4/7).
                    moveTo(dimens.width/2, dimens.height/7)
                    cubicTo(5*dimens.width/14, 0f, 0f, dimens.height/15,
                        dimens.width/28, 2*dimens.height/5)
                    cubicTo(dimens.width/14, 2*dimens.height/3, 3*dimens.width/7,
                        5*dimens.height/6, dimens.width/2, dimens.height)
                    cubicTo(dimens.width/7*4, 5*dimens.height/6, 13*dimens.width/14,
                        2*dimens.height/3, 27*dimens.width/28, 2*dimens.height/5)
                    cubicTo(dimens.width, dimens.height/15, 9*dimens.width/14, 0f,
                        dimens.width/2, dimens.height/7)
                    close()
                }
            }
            ShapeType.ARROW -> {
                Path().apply {
                    // The shaft runs from 30% to 70% of the height. The head begins at 60% of the
                    // width and ends in a tip at the right-middle point.
                    moveTo(0f, dimens.height*0.3f)
                    lineTo(dimens.width*0.6f, dimens.height*0.3f)
                    lineTo(dimens.width*0.6f, 0f)
                    lineTo(dimens.width, dimens.height*0.5f)
                    lineTo(dimens.width*0.6f, dimens.height)
                    lineTo(dimens.width*0.6f, dimens.height*0.7f)
                    lineTo(0f, dimens.height*0.7f)
                    close()
                }
            }
            ShapeType.BLOB -> {
                Path().apply {
                    // Three cubics return to the start point. Their control points sit at box
                    // corners and edges, which gives the uneven rounded outline.
                    moveTo(dimens.width*0.3f, dimens.height*0.1f)
                    cubicTo(0f, dimens.height, dimens.width, 0f,
                        dimens.width, dimens.height*0.6f)
                    cubicTo(dimens.width, dimens.height,
                        0f, dimens.height, 0f, dimens.height*0.8f)
                    cubicTo(0f, dimens.height*0.5f, 0f, 0f,
                        dimens.width*0.3f, dimens.height*0.1f)
                    close()
                }
            }
            ShapeType.MOON -> {
                Path().apply {
                    moveTo(dimens.width, 0f)
                    // Control points at -0.2 width pull the outer curve left, beyond the box. The
                    // quad then cuts back through the box centre, leaving a crescent that opens to
                    // the right.
                    cubicTo(-0.2f*dimens.width, 0f, -0.2f*dimens.width, dimens.height,
                        dimens.width, dimens.height)
                    quadTo(dimens.width*0.5f, dimens.height*0.5f, dimens.width, 0f)
                    close()
                }
            }
            ShapeType.CROSS -> {
                Path().apply {
                    // Twelve vertices trace a plus sign whose arms are 40% of the box wide.
                    moveTo(dimens.width*0.3f, 0f)
                    lineTo(dimens.width*0.7f, 0f)
                    lineTo(dimens.width*0.7f, dimens.height*0.3f)
                    lineTo(dimens.width, dimens.height*0.3f)
                    lineTo(dimens.width, dimens.height*0.7f)
                    lineTo(dimens.width*0.7f, dimens.height*0.7f)
                    lineTo(dimens.width*0.7f, dimens.height)
                    lineTo(dimens.width*0.3f, dimens.height)
                    lineTo(dimens.width*0.3f, dimens.height*0.7f)
                    lineTo(0f, dimens.height*0.7f)
                    lineTo(0f, dimens.height*0.3f)
                    lineTo(dimens.width*0.3f, dimens.height*0.3f)
                    close()
                }
            }
            ShapeType.BALOON -> {
                Path().apply {
                    moveTo(dimens.width, 0f)
                    // arcTo first draws a line from (width,0) to the arc start at top centre, then
                    // sweeps 270° counterclockwise through left and bottom to right-middle. close
                    // returns to the square top-right corner.
                    arcTo(RectF(0f, 0f, dimens.width, dimens.height), -90f, -270f)
                    close()
                }
            }
            ShapeType.SEMICIRCLE -> {
                Path().apply {
                    moveTo(0f, 0f)
                    lineTo(dimens.width, 0f)
                    // Android angles run clockwise from the right, so the arc goes from (w,h/2)
                    // down through (w/2,h) to (0,h/2). For 100x100 the outline is a flat top edge
                    // with a U-shaped lower half.
                    arcTo(RectF(0f, 0f, dimens.width, dimens.height), 0f, 180f)
                    close()
                }
            }
        }
        return path
    }
}
