/*
 * Serializable mutable shadow settings, with setters storing raw values and getters converting
 * them for rendering.
 */
package com.evnolia.photomontage.feature_montage.domain.models

import kotlin.math.PI
import kotlinx.serialization.Serializable

@Serializable
data class ShadowProprietiesModel(
    var shadowSize: Float = 0f,
    var shadowColor: String = "#0d0d0d",
    var shadowDegreeProspective: Float = 120f,
    var shadowDistanceFromCenter: Float = 0f,
) {
    fun changeShadow(value: Float) {
        shadowSize = value
    }

    val shadowSizeForRendering: Float get() = shadowSize

    fun changeShadowProspective(value: Float) {
        shadowDegreeProspective = value
    }

    /**
     * Converts degrees to radians: the default 120 gives about 2.094.
     */
    val shadowProspectiveForRendering: Float get() = shadowDegreeProspective * PI.toFloat() / 180f

    fun changeShadowDistance(value: Float) {
        shadowDistanceFromCenter = value
    }

    /**
     * Text overlays keep the stored distance; null or non-text overlays multiply it by 30, so 2
     * becomes 60.
     */
    fun getShadowDistanceForRendering(overlay: WorkOpModel? = null): Float = shadowDistanceFromCenter * (if (overlay?.isText == true) 1f else 30f)
}
