/*
 * Provides small extension helpers. String ones treat the string as a file path or colour text.
 * Bitmap, SizeF, RectF and Path ones give sizes and bounds. The RectF padding and scaling helpers
 * change the rectangle in place, and duplicate gives an independent copy. updatingGraphicsBitmap
 * passes a WorkOpModel's bitmap to ImageUtility.editOverlayProperties.
 */
package com.evnolia.photomontage.feature_montage.utility

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Path
import android.graphics.RectF
import android.net.Uri
import android.util.SizeF

import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel
import com.evnolia.photomontage.feature_montage.utility.LogUtility.log

import java.io.File

//Converts a path into a file
fun String.getFile(): File {
    return File(this)
}

fun String.getUri(): Uri {
    return Uri.fromFile(File(this))
}

//Extract file name from a path
fun String.getFileName(): String {
    // With no "/", the whole string is returned.
    return this.substringAfterLast("/")
}

fun String.linkedFileExists(): Boolean {
    return File(this).exists()
}

/**
 * mkdirs returns false when the directory already exists, as well as on failure.
 */
fun String.makeDirectoryIfNotExists(): Boolean {
    return File(this).mkdirs()
}

fun String.getExtension(): String {
    // "a/b.png" gives ".png". With no dot, the result is "." plus the whole string.
    return "." + this.substringAfterLast(".")
}

//Extract project id from a file path
fun String.getProjectIdFromPath(): String {
    // "/abc_12" gives "/abc", and dropping the first character leaves "abc".
    return this.substringBeforeLast("_").drop(1)
}

//Converting a string stored as hex into a color value
fun String.getColor(): Int {
    // "ff0000" becomes "#ff0000". Text parseColor cannot read throws IllegalArgumentException.
    if(!this.startsWith("#")) {
        return Color.parseColor("#$this")
    }

    return Color.parseColor(this)
}

fun Bitmap.getMaxDim(): Int {
    return this.width.coerceAtLeast(this.height)
}

fun Bitmap.getDimes(): SizeF {
    return SizeF(this.width.toFloat(), this.height.toFloat())
}

fun SizeF.getMaxDim(): Float {
    return this.width.coerceAtLeast(this.height)
}

fun SizeF.multiply(value: Float): SizeF {
    return SizeF(this.width*value, this.height*value)
}

fun Float.roundToDigits(places: Int = 2): String {
    // String.format uses the default locale, so a decimal comma is replaced by a dot. For example,
    // 3.14159 gives "3.14".
    return String.format("%.${places}f", this).replace(",", ".")
}

fun RectF.addPadding(value: Float) {
    this.apply {
        top -= value
        left -= value
        bottom += value
        right += value
    }
}

fun RectF.addPaddingSymmetric(value: Float, horizontal: Boolean = true) {
    if(horizontal) {
        this.apply {
            left -= value
            right += value
        }
    } else {
        this.apply {
            top -= value
            bottom += value
        }
    }
}

/**
 * This is a separate copy, so changing it leaves the receiver untouched.
 */
fun RectF.duplicate(): RectF {
    var duplicatedRect = RectF()

    duplicatedRect.apply {
        top = this@duplicate.top
        bottom = this@duplicate.bottom
        left = this@duplicate.left
        right = this@duplicate.right
    }

    return duplicatedRect
}

/**
 * The rectangle grows by 1.3 about its centre, in place. For example, a width of 100 becomes 130.
 * Nothing is returned.
 */
fun RectF.scaleUp() {
    Matrix().apply {
        postScale(1.3f, 1.3f, centerX(), centerY())
        mapRect(this@scaleUp)
    }
}

/**
 * The rectangle shrinks by 0.8 about its centre and the same instance is returned, not a copy.
 */
fun RectF.scaleDown(): RectF {
    Matrix().apply {
        postScale(0.8f, 0.8f, centerX(), centerY())
        mapRect(this@scaleDown)
    }

    return this
}
fun RectF.size(): SizeF {
    return SizeF(this.width(), this.height())
}

fun Path.bondingRect(): RectF {
    return RectF().apply {
        // Inside apply, computeBounds resolves to the receiving Path, which writes its exact
        // bounds into the new RectF.
        computeBounds(this, true)
        this@bondingRect.log("Path bonding rect -> $this")
    }
}

//Returns the bitmap of this operation, edited with the operation's overlay properties.
fun WorkOpModel.updatingGraphicsBitmap(
    loadBitmapOnlyForEdit: Boolean = false,
    targetBitmap: Bitmap? = null,
    replaceBitmapInOverlay: Boolean = true
): Bitmap? {

    log("Using targetBitmap for graphics? ${targetBitmap != null}")

    // This path skips the shouldHaveBitmap check. It uses targetBitmap, or the original bitmap
    // when none is given.
    if(loadBitmapOnlyForEdit) {
        return ImageUtility.editOverlayProperties(
            targetBitmap ?: retrieveOriginalBitmap(),
            this,
            replaceBitmapInOverlay
        )
    }

    if (!this.shouldHaveBitmap()) {
        return null
    }

    // This must run before bitmapForRendering. On this path targetBitmap and
    // replaceBitmapInOverlay are ignored.
    this.initBitmapForRendering()
    return ImageUtility.editOverlayProperties(
        this.bitmapForRendering(),
        this
    )
}
