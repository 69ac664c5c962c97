/*
 * Mutable, serializable settings for one edited item: tone and colour adjustments, a filter
 * command with its intensity, extra drawing size, scale, flip, rotation and alpha. Callers write
 * through the change methods and read through the matching getters. Every change edits this
 * instance in place, so all holders of the same object see it. Tone settings can be copied from
 * another instance, leaving the item's geometry and filter as they are.
 */
package com.evnolia.photomontage.feature_montage.domain.models

import kotlinx.serialization.Serializable

@Serializable
data class AdjustProprietiesModel (
    var contrast: Float = 0.0f,
    var brightness: Float = 0.0f,
    var saturation: Float = 0.0f,
    var sharpness: Float = 0.0f,
    var blur: Float = 0.0f,
    var shadowFilter: Float = 0.0f,
    var lightsFilter: Float = 0.0f,

    var temperature: Float = 0.0f,
    var tint: Float = 0.0f,
    var blueTint: Float = 0.0f,

    var vignette: Float = 0.0f,
    var beauty: Float = 0.0f,

    var activeFilter: String = "",
    var activeFilterIntensity: Float = 0f,


    var drawingExtraWidth: Float = 0f,
    var drawingExtraHeight: Float = 0f,

    var scale: Float = 0.3f,


    var flip: Pair<Float, Float> = Pair(1f,1f),

    var rotation: Triple<Float, Float, Float> = Triple(0f,0f, 0f),

    var alpha: Float = 100f
) {

    val contrastValue get() = this.contrast

    fun changeContrast(value: Float) {
        this.contrast = value
    }

    val brightnessValue get() = this.brightness

    fun changeBrightness(value: Float) {
        this.brightness = value
    }

    val saturationValue get() = this.saturation

    fun changeSaturation(value: Float) {
        this.saturation = value
    }

    val sharpnessValue get() = this.sharpness

    fun changeSharpness(value: Float) {
        this.sharpness = value
    }

    val blurValue get() = this.blur

    fun changeBlurness(value: Float) {
        this.blur = value
    }
    val shadowFilterValue get() = this.shadowFilter

    fun changeShadowFilter(value: Float) {
        this.shadowFilter = value
    }

    val lightsFilterValue get() = this.lightsFilter

    fun changeLightsFilter(value: Float) {
        this.lightsFilter = value
    }

    val temperatureValue get() = this.temperature

    fun changeTemperature(value:Float) {
        this.temperature = value
    }

    val tintValue get() = this.tint

    fun changeTint(value:Float) {
        this.tint = value
    }

    val blueTintValue get() = this.blueTint
    fun changeBlueTint(value:Float) {
        this.blueTint = value
    }

    fun changeVignette(value: Float) {
        this.vignette = value
    }

    val vignetteValue get() = this.vignette


    fun changeBeauty(value: Float) {
        this.beauty = value
    }

    val beautyValue get() = this.beauty

    /**
     * Stores the filter's command. If that command is not blank and the intensity is still 0, the
     * intensity is raised to 100, so a newly picked filter shows at full strength. A blank command
     * leaves the intensity unchanged.
     */
    fun changeFilter(filter: FilterModel) {
        this.activeFilter = filter.command
        if(isUsingFilter) {
            if(activeFilterIntensity == 0f) {
                activeFilterIntensity = 100f
            }
        }

    }

    val filter get() = this.activeFilter

    /**
     * An empty or whitespace-only command counts as no filter.
     */
    val isUsingFilter get() = this.filter.isNotBlank()

    val filterIntensity get() = this.activeFilterIntensity

    fun changeFilterIntensity(value: Float) {
        this.activeFilterIntensity = value
    }

    /**
     * Subtracts a tenth of the given value, so a negative value grows the extra height. The result
     * is clamped to 0..300. Example: from 0, a value of -50 gives 5; from 100, a value of 4000
     * gives -300, which clamps to 0.
     */
    fun changeDrawingHeight(value: Float){

        this.drawingExtraHeight = (this.drawingExtraHeight - value / 10f)
            .coerceAtMost(300f).coerceAtLeast(0f)

    }

    /**
     * Maps the clamped 0..300 extra to a factor of 1..4. For example, an extra of 50 gives 1.5.
     */
    val extraHeightScale: Float get() {
        return 1 + (this.drawingExtraHeight / 100)
    }

    /**
     * Same rule as changeDrawingHeight: minus a tenth of the value, then clamped to 0..300.
     */
    fun changeDrawingWidth(value: Float){

        this.drawingExtraWidth = (this.drawingExtraWidth - value / 10f)
            .coerceAtMost(300f).coerceAtLeast(0f)
    }

    val extraWidthScale: Float get() {
        return 1 + drawingExtraWidth / 100
    }

    /**
     * Negates one axis: the first component when horizontal is true, otherwise the second. Calling
     * it twice with the same argument restores the original sign.
     */
    fun toggleFlip(horizontal: Boolean = false){
        flip = if(horizontal) Pair(flip.first * -1, flip.second)
               else Pair(flip.first, flip.second * -1)
    }


    fun changeXRotation(it: Float) {
        rotation = rotation.copy(first = it)
    }

    val xRotation get() = rotation.first


    fun changeZRotation(angle: Float) {
        this.rotation = this.rotation.copy(third = angle)
    }

    val zRotation get() = rotation.third

    fun changeYRotation(angle: Float) {
        this.rotation = this.rotation.copy(second = angle)
    }

    val yRotation get() = rotation.second


    val alphaValue get() = this.alpha

    /**
     * Only the x and y rotations count. The z rotation, flip, scale and alpha are ignored here.
     */
    fun hasBeenTransformed() =  xRotation != 0f || yRotation != 0f


    fun changeAlpha(newAlpha: Float) {
        this.alpha = newAlpha
    }

    fun changeScale(newScale: Float) {
        this.scale = newScale
    }

    /**
     * Resets the same two axes that hasBeenTransformed checks, so it returns false afterwards. The
     * z rotation is kept.
     */
    fun discardTransformations() {
        this.changeXRotation(0f)
        this.changeYRotation(0f)
    }

    /**
     * Copies the twelve tone and colour fields only. The filter, drawing size, scale, flip,
     * rotation and alpha of this instance stay unchanged.
     */
    fun initWithOtherForImageEdits(other: AdjustProprietiesModel){
        this.contrast = other.contrast
        this.brightness = other.brightness
        this.saturation = other.saturation
        this.sharpness = other.sharpness
        this.blur = other.blur
        this.shadowFilter = other.shadowFilter
        this.lightsFilter = other.lightsFilter
        this.temperature = other.temperature
        this.tint = other.tint
        this.blueTint = other.blueTint
        this.vignette = other.vignette
        this.beauty = other.beauty
    }
}
