// Stand-in for org.wysaid.view.ImageGLSurfaceView (android-gpuimage-plus's GLSurfaceView that shows an
// image through a CGE GPU filter).
// Why: the real view renders with OpenGL ES on a GL thread and filters with native CGE code; neither runs
// on the JVM (Robolectric has no GL surface), so this is a plain android.view.View.
// What it does: keeps the bitmap, filter config and intensity it is given and draws the bitmap (unfiltered)
// in its bounds according to displayMode: stretched (DISPLAY_SCALE_TO_FILL), fitted inside keeping its
// aspect ratio (DISPLAY_ASPECT_FIT) or covering the view keeping its aspect ratio (DISPLAY_ASPECT_FILL),
// centred. The surface-created callback, which the real view calls once its GL surface exists, is called
// when the view is attached to a window (at once if it is attached already).
package org.wysaid.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class ImageGLSurfaceView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    enum class DisplayMode {
        DISPLAY_SCALE_TO_FILL,
        DISPLAY_ASPECT_FILL,
        DISPLAY_ASPECT_FIT
    }

    fun interface OnSurfaceCreatedCallback {
        fun surfaceCreated()
    }

    /** How the image is placed in the view. */
    var displayMode: DisplayMode = DisplayMode.DISPLAY_SCALE_TO_FILL
        set(value) {
            field = value
            invalidate()
        }

    private var image: Bitmap? = null
    private var filterConfig: String = ""
    private var filterIntensity: Float = 1f
    private var surfaceCreatedCallback: OnSurfaceCreatedCallback? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val destination = RectF()

    /** Called once the (stand-in) surface exists: when the view is attached to a window. */
    fun setSurfaceCreatedCallback(callback: OnSurfaceCreatedCallback?) {
        surfaceCreatedCallback = callback
        if (callback != null && isAttachedToWindow) callback.surfaceCreated()
    }

    fun setImageBitmap(bitmap: Bitmap?) {
        image = bitmap
        invalidate()
    }

    /** Stores the CGE filter config; the stand-in draws the image unfiltered. */
    fun setFilterWithConfig(config: String?) {
        filterConfig = config ?: ""
        invalidate()
    }

    /** Stores the filter intensity; the stand-in draws the image unfiltered. */
    fun setFilterIntensity(intensity: Float) {
        filterIntensity = intensity
        invalidate()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        surfaceCreatedCallback?.surfaceCreated()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val bitmap = image ?: return
        if (bitmap.isRecycled || bitmap.width == 0 || bitmap.height == 0 || width == 0 || height == 0) return
        val viewWidth = width.toFloat()
        val viewHeight = height.toFloat()
        when (displayMode) {
            DisplayMode.DISPLAY_SCALE_TO_FILL -> destination.set(0f, 0f, viewWidth, viewHeight)
            DisplayMode.DISPLAY_ASPECT_FIT, DisplayMode.DISPLAY_ASPECT_FILL -> {
                val scaleX = viewWidth / bitmap.width
                val scaleY = viewHeight / bitmap.height
                val scale = if (displayMode == DisplayMode.DISPLAY_ASPECT_FIT) minOf(scaleX, scaleY) else maxOf(scaleX, scaleY)
                val drawWidth = bitmap.width * scale
                val drawHeight = bitmap.height * scale
                val left = (viewWidth - drawWidth) / 2f
                val top = (viewHeight - drawHeight) / 2f
                destination.set(left, top, left + drawWidth, top + drawHeight)
            }
        }
        val save = canvas.save()
        canvas.clipRect(0f, 0f, viewWidth, viewHeight)
        canvas.drawBitmap(bitmap, null, destination, paint)
        canvas.restoreToCount(save)
    }
}
