/*
 * Holds the serializable style state of one text overlay: its text, color, size, alignment, font,
 * background box, stroke, spacing, and a fill that can be a solid color, a gradient or a bitmap
 * shader. The change and toggle methods update fields, adding a leading "#" to hex colors.
 * Computed getters turn the stored strings into values for drawing: color ints, a
 * Layout.Alignment, a Typeface read from the font directory and a repeating BitmapShader. The
 * gradient and shader fills override each other: changeColor and changeGradientColors clear the
 * bitmap, and changeShader clears the gradient string.
 */
package com.evnolia.photomontage.feature_montage.domain.models

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Color
import android.graphics.Shader
import android.graphics.Typeface
import android.text.Layout
import com.evnolia.photomontage.feature_montage.utility.getFileName
import com.evnolia.photomontage.feature_montage.utility.StorageUtils
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class TextProprietiesModel(
    var text: String = "",
    var color: String = "#FFFFFF",
    var textSize: Float = 100f,
    var textAlign: TextOverlayAlign = TextOverlayAlign.CENTER,
    var fontName: String = "Roboto.ttf",
    var fontStyle: TextFontStyle = TextFontStyle.NORMAL,
    // TEXT BACKGROUND
    var backgroundRectShowing: Boolean = false,
    var textBackgroundColor: String = "#FF0000",
    var textBackgroundRadius: Float = 10f,
    // TEXT BORDER
    var textBorderColor: String = "#00FFFFFF",
    var textBorderSize: Float = 0f,
    // TEXT LETTER AND LINE SPACING
    var textLetterSpacing: Float = 0f,
    var textLineSpacing: Float = 1f,
    // GRADIENT COLOR
    var gradientColors: String = "",
    // SHADER BITMAP FILE NAME
    @Transient
    var shaderBitmap: Bitmap? = null,
    var shaderFileName: String = "",
    // TEXT BACKGROUND PADDING
    var backgroundPaddingH: Float = 0f,
    var backgroundPaddingV: Float = 0f
) {
    /**
     * Compares every constructor property except shaderBitmap, so two models with different
     * bitmaps but the same shaderFileName are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null || other !is TextProprietiesModel) {
            return false
        }

        return (
                text == other.text
                && color == other.color
                && textSize == other.textSize
                && textAlign == other.textAlign
                && fontName == other.fontName
                && fontStyle == other.fontStyle
                && backgroundRectShowing == other.backgroundRectShowing
                && textBackgroundColor == other.textBackgroundColor
                && textBackgroundRadius == other.textBackgroundRadius
                && textBorderColor == other.textBorderColor
                && textBorderSize == other.textBorderSize
                && textLetterSpacing == other.textLetterSpacing
                && textLineSpacing == other.textLineSpacing
                && gradientColors == other.gradientColors
                && shaderFileName == other.shaderFileName
                && backgroundPaddingH == other.backgroundPaddingH
                && backgroundPaddingV == other.backgroundPaddingV
                )
    }

    /**
     * Hashes the same fields as equals, in the same order, through List.hashCode.
     */
    override fun hashCode(): Int {
        return listOf(
            text, color, textSize, textAlign, fontName, fontStyle,
            backgroundRectShowing, textBackgroundColor, textBackgroundRadius,
            textBorderColor, textBorderSize, textLetterSpacing, textLineSpacing,
            gradientColors, shaderFileName, backgroundPaddingH, backgroundPaddingV
        ).hashCode()
    }

    // TEXT BACKGROUND

    fun toggleBackgroundRectVisibility() {
        backgroundRectShowing = !backgroundRectShowing
    }

    fun changeBackgroundCorners(angle: Float) {
        textBackgroundRadius = angle
    }

    val textBackgroundCorners: Float get() {
        return textBackgroundRadius
    }

    fun changeBackgroundRectColor(hexCode: String) {
        // Normalizes input, so "FF0000" becomes "#FF0000". No other validation happens here.
        textBackgroundColor = if (!hexCode.startsWith("#")) "#$hexCode" else hexCode
    }

    val backgroundRectColor: Int get() {
        // The default border "#00FFFFFF" parses as white with zero alpha, so the stroke is
        // invisible until a color is set.
        return Color.parseColor(textBackgroundColor)
    }

    // TEXT BORDER
    fun changeTextStrokeColor(hexCode: String) {
        textBorderColor = if (!hexCode.startsWith("#")) "#$hexCode" else hexCode
    }

    val textStrokeColor: Int get() {
        return Color.parseColor(textBorderColor)
    }

    val textStrokeSize: Float get() {
        return textBorderSize
    }

    fun changeTextStrokeSize(stroke: Float) {
        textBorderSize = stroke
    }

    // TEXT SIZE AND COLOR
    fun changeTextSize(newSize: Float) {
        textSize = newSize
    }

    fun changeColor(hexCode: String) {
        // RESET GRADIENT AND SHADER
        gradientColors = ""
        // Dropping the bitmap makes usingShaderAsTextColor false, so the solid color applies.
        shaderBitmap = null
        // SET TEXT COLOR
        color = if (!hexCode.startsWith("#")) "#$hexCode" else hexCode
    }

    val textColor: Int get() {
        return Color.parseColor(color)
    }
    val textAlignForRendering: Layout.Alignment get() {
        // RIGHT maps to ALIGN_OPPOSITE, which is the right edge in left-to-right text. NORMAL
        // falls through to ALIGN_NORMAL.
        return when(textAlign) {
            TextOverlayAlign.CENTER -> Layout.Alignment.ALIGN_CENTER
            TextOverlayAlign.RIGHT -> Layout.Alignment.ALIGN_OPPOSITE
            else -> Layout.Alignment.ALIGN_NORMAL
        }
    }

    val colorForRendering: Int get() {
        return Color.parseColor(color)
    }

    fun changeTextAlignToNext() {
        // Cycles CENTER to RIGHT to NORMAL and back to CENTER. Because this when has no else, it
        // must cover every enum constant.
        textAlign = when(textAlign) {
            TextOverlayAlign.CENTER -> TextOverlayAlign.RIGHT
            TextOverlayAlign.RIGHT -> TextOverlayAlign.NORMAL
            TextOverlayAlign.NORMAL -> TextOverlayAlign.CENTER
        }
    }

    fun changeTextStyleToNext() {
        // Cycles NORMAL to BOLD to ITALIC and back to NORMAL.
        fontStyle = when(fontStyle) {
            TextFontStyle.NORMAL -> TextFontStyle.BOLD
            TextFontStyle.BOLD -> TextFontStyle.ITALIC
            TextFontStyle.ITALIC -> TextFontStyle.NORMAL
        }
    }

     fun getRenderingFontPath(context: Context): String {
        // Plain concatenation, so the font directory string must already end with a path
        // separator.
        return StorageUtils.getFontDir(context) + fontName
    }

    fun getRenderingFontStyle(): Int {
        return fontStyle.typefaceStyle
    }

    fun getRenderingTypeFace(context: Context): Typeface {
        // Reads the font file from disk on every call, then applies the style int from fontStyle.
        return Typeface.create(Typeface.createFromFile(getRenderingFontPath(context)), getRenderingFontStyle())
    }

    fun changeLetterSpacing(value: Float) {
        textLetterSpacing = value
    }

    fun changeLineSpacing(value: Float) {
        textLineSpacing = value
    }

    val letterSpacing: Float get() {
        return textLetterSpacing
    }

    val lineSpacing: Float get() {
        return textLineSpacing
    }

    fun usingGradientsAsColor(): Boolean {
        // Needs at least two parsed colors, so a gradient holding a single color counts as no
        // gradient.
        return (gradientColors != "") && (gradientColorsArray.size > 1)
    }

    fun changeGradientColors(colors: List<String>) {
        // RESET TEXT COLOR AND SHADER
        gradientColors = ""
        shaderBitmap = null
        // SET GRADIENT COLOR
        colors.forEach { hexCode ->
            gradientColors += (if (!hexCode.startsWith("#")) "#$hexCode" else hexCode) + "_*_"
        }
        // Removes the trailing separator. For example, ["FF0000", "#00FF00"] builds
        // "#FF0000_*_#00FF00_*_" and ends as "#FF0000_*_#00FF00". An empty list leaves "".
        gradientColors = gradientColors.dropLast(3)
    }

    val gradientColorsArray: IntArray get() {
        // Splitting "" yields one empty piece, which the length check below discards.
        val preParsed = gradientColors.split("_*_")
        val parsed: MutableList<Int> = mutableListOf()

        preParsed.forEach { colorStr ->
            if (colorStr.length >= 6) parsed.add(Color.parseColor(colorStr))
        }

        return parsed.toIntArray()
    }

    // SHADER AS BRUSH
    fun usingShaderAsTextColor() = shaderBitmap != null
    fun changeShader(bitmap: Bitmap) {
        gradientColors = ""
        // The solid color is kept, so colorForRendering still returns the previous color while the
        // shader is active.
        shaderBitmap = bitmap
    }

    val shaderForRendering: Shader? get() {
        // REPEAT tiles the bitmap in both directions when the text is larger than the image.
        return shaderBitmap?.let {
            BitmapShader(it, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
        }
    }

    // FONT SELECTION
    fun changeFont(fontFile: String) {
        // Only the value returned by getFileName is kept. getRenderingFontPath later appends it to
        // the font directory.
        fontName = fontFile.getFileName()
    }

    // TEXT BACKGROUND PADDING
    fun changeBackgroundPaddingH(value: Float) {
        backgroundPaddingH = value
    }

    fun changeBackgroundPaddingV(value: Float) {
        backgroundPaddingV = value
    }
}
