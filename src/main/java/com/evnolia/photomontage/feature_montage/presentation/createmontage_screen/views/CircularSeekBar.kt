/*
 * Draws a ring, an arc swept from zero to `angle` degrees and a round handle at that angle, and
 * reports drag-derived angles through onChange. Each draw pass recomputes center, radius and
 * handle position from `angle` and stores them in remembered state. Drag events move the handle by
 * the drag delta and turn its offset from the center into degrees with getRotationAngle. The
 * handle follows a drag only if the caller passes the reported angle back as `angle`.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

@Composable
fun CircularSlider(modifier: Modifier = Modifier, padding: Float = 5f, stroke: Float = 10f, progressColor: Color = Color.White,
                   angle : Float = 0f,
                   onChange: (angle: Float) -> Unit) {
    // The draw pass writes these values and the drag handler reads them, so a drag before the
    // first draw works from zero offsets.
    var radius by remember { mutableStateOf(0f) }
    var shapeCenter by  remember { mutableStateOf(Offset.Zero) }
    var handleCenter by remember { mutableStateOf(Offset.Zero) }

    Canvas(modifier = modifier
        .pointerInput(Unit) {
            detectDragGestures{ change, dragAmount ->
                val newPos = handleCenter + dragAmount
                handleCenter = newPos
                onChange.invoke(getRotationAngle(handleCenter, shapeCenter))
                change.consume()
            }
        }
        .padding(padding.dp),
        onDraw = {
            val sweetAngle = angle
            shapeCenter = this.center
            radius= this.size.minDimension / 2
            val x = (shapeCenter.x + cos(Math.toRadians(sweetAngle.toDouble())) * radius).toFloat()
            val y = (shapeCenter.y + sin(Math.toRadians(sweetAngle.toDouble())) * radius).toFloat()
            handleCenter = Offset(x,y)

            drawCircle(color = progressColor, radius=radius, style=Stroke(stroke))
            drawArc(color = progressColor, startAngle = 0f, sweepAngle = sweetAngle, useCenter = false,style=Stroke(stroke))
            drawCircle(color = progressColor, radius=25f, center = handleCenter)
        }
    )}


// Angle in degrees, in [0, 360), of currentPosition around center.
private fun getRotationAngle(currentPosition: Offset, center: Offset): Float{
    val rad = atan2(currentPosition.y - center.y, (currentPosition.x - center.x)).toDouble()
    var deg = Math.toDegrees(rad).toFloat()
    // atan2 gives values from -180 to 180 degrees, so -90 becomes 270, matching drawArc's
    // clockwise angles from the positive x axis on the y-down canvas.
    deg = if(deg < 0) deg + 360f else deg
    return deg
}
