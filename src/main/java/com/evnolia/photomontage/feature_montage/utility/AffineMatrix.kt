/*
 * Holds a 3x3 matrix's nine values by row. multiplyCoords maps a point using only the first two
 * rows: with scaleX 2 and transX 5, x = 1 maps to 7.
 */
package com.evnolia.photomontage.feature_montage.utility

class AffineMatrix(
    var scaleX: Float,
    var skewX: Float,
    var transX: Float,

    var skewY: Float,
    var scaleY: Float,
    var transY: Float,

    var pers0: Float,
    var pers1: Float,
    var pers2: Float,
) {
    fun multiplyCoords(x: Float, y: Float): FloatArray {
        return floatArrayOf(scaleX * x + skewX * y + transX * 1f, skewY * x + scaleY * y + transY * 1f)
    }

    override fun toString(): String {
        return "\n { $scaleX ; $skewX ; $transX\n$skewY ; $scaleY ; $transY\n$pers0 ; $pers1 ; $pers2 }\n"
    }
}
