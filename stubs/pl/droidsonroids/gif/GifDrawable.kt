// Stand-in for pl.droidsonroids.gif.GifDrawable (android-gif-drawable).
// Why: the real class decodes GIFs with giflib through JNI (System.loadLibrary("pl_droidsonroids_gif")),
// and that Android native library cannot be loaded on the JVM. The app only uses it to read frames, not to
// draw it as a Drawable, so this is a plain class.
// What it does: GifDrawable(path) decodes the GIF file with the JDK's ImageIO GIF reader (frames, frame
// offsets imageLeftPosition/imageTopPosition, disposal methods, logical screen size);
// numberOfFrames is the frame count; seekToFrameAndGet(index) composes the frames 0..index on a canvas of
// the logical screen size (transparent at start; each frame's disposal applied before the next frame:
// restoreToBackgroundColor clears the frame's area to transparent, restoreToPrevious puts back what was
// under it) and returns that picture as a new ARGB_8888 Bitmap. Composition resumes from the last frame
// composed when seeking forwards.
package pl.droidsonroids.gif

import android.graphics.Bitmap
import java.awt.image.BufferedImage
import java.io.File
import java.io.IOException
import javax.imageio.ImageIO
import javax.imageio.metadata.IIOMetadata
import org.w3c.dom.Node

class GifDrawable @Throws(IOException::class) constructor(filePath: String) {

    private class Frame(val image: BufferedImage, val left: Int, val top: Int, val disposal: String)

    private val frames: List<Frame>
    private val canvasWidth: Int
    private val canvasHeight: Int

    /** The composed picture after frame [composedIndex] (-1: nothing drawn yet). */
    private val canvas: IntArray
    private var composedIndex = -1

    /** What lay under the last composed frame when its disposal is restoreToPrevious. */
    private var underLastFrame: IntArray? = null

    init {
        val file = File(filePath)
        if (!file.isFile) throw IOException("GIF file not found: $filePath")
        val input = ImageIO.createImageInputStream(file) ?: throw IOException("Cannot open $filePath")
        try {
            val reader = ImageIO.getImageReadersByFormatName("gif").asSequence().firstOrNull()
                ?: throw IOException("No GIF reader in this JDK")
            try {
                reader.setInput(input, false, false)
                val count = reader.getNumImages(true)
                if (count <= 0) throw IOException("No frame in $filePath")
                val decoded = ArrayList<Frame>(count)
                var maxRight = 0
                var maxBottom = 0
                for (i in 0 until count) {
                    val image = reader.read(i)
                    val tree = reader.getImageMetadata(i).tree(IMAGE_FORMAT)
                    val descriptor = tree?.child("ImageDescriptor")
                    val control = tree?.child("GraphicControlExtension")
                    val left = descriptor?.intAttribute("imageLeftPosition") ?: 0
                    val top = descriptor?.intAttribute("imageTopPosition") ?: 0
                    val disposal = control?.attribute("disposalMethod") ?: "none"
                    decoded.add(Frame(image, left, top, disposal))
                    maxRight = maxOf(maxRight, left + image.width)
                    maxBottom = maxOf(maxBottom, top + image.height)
                }
                val screen = reader.streamMetadata?.tree(STREAM_FORMAT)?.child("LogicalScreenDescriptor")
                val screenWidth = screen?.intAttribute("logicalScreenWidth") ?: 0
                val screenHeight = screen?.intAttribute("logicalScreenHeight") ?: 0
                frames = decoded
                canvasWidth = if (screenWidth > 0) screenWidth else maxRight
                canvasHeight = if (screenHeight > 0) screenHeight else maxBottom
                if (canvasWidth <= 0 || canvasHeight <= 0) throw IOException("Empty GIF: $filePath")
                canvas = IntArray(canvasWidth * canvasHeight)
            } finally {
                reader.dispose()
            }
        } finally {
            input.close()
        }
    }

    /** Number of frames of the GIF. */
    val numberOfFrames: Int
        get() = frames.size

    /**
     * Returns frame [frameIndex] (0-based) as it is shown: every frame up to it composed on the logical
     * screen. Throws IndexOutOfBoundsException outside 0 until numberOfFrames.
     */
    @Synchronized
    fun seekToFrameAndGet(frameIndex: Int): Bitmap {
        if (frameIndex < 0 || frameIndex >= frames.size) {
            throw IndexOutOfBoundsException("Frame index $frameIndex is not in 0 until ${frames.size}")
        }
        if (frameIndex < composedIndex) {
            canvas.fill(0)
            composedIndex = -1
            underLastFrame = null
        }
        while (composedIndex < frameIndex) {
            if (composedIndex >= 0) dispose(frames[composedIndex])
            val next = frames[composedIndex + 1]
            underLastFrame = if (next.disposal == "restoreToPrevious") canvas.copyOf() else null
            draw(next)
            composedIndex++
        }
        return Bitmap.createBitmap(canvas, canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888)
    }

    private fun draw(frame: Frame) {
        val w = frame.image.width
        val h = frame.image.height
        val argb = frame.image.getRGB(0, 0, w, h, null, 0, w)
        for (y in 0 until h) {
            val cy = frame.top + y
            if (cy < 0 || cy >= canvasHeight) continue
            for (x in 0 until w) {
                val cx = frame.left + x
                if (cx < 0 || cx >= canvasWidth) continue
                val color = argb[y * w + x]
                if (color ushr 24 != 0) canvas[cy * canvasWidth + cx] = color // transparent index: keep
            }
        }
    }

    private fun dispose(frame: Frame) {
        when (frame.disposal) {
            "restoreToBackgroundColor" -> {
                val right = minOf(canvasWidth, frame.left + frame.image.width)
                val bottom = minOf(canvasHeight, frame.top + frame.image.height)
                for (y in maxOf(0, frame.top) until bottom) {
                    for (x in maxOf(0, frame.left) until right) canvas[y * canvasWidth + x] = 0
                }
            }
            "restoreToPrevious" -> underLastFrame?.copyInto(canvas)
            // "none", "doNotDispose": the frame stays
        }
    }

    private companion object {
        const val IMAGE_FORMAT = "javax_imageio_gif_image_1.0"
        const val STREAM_FORMAT = "javax_imageio_gif_stream_1.0"

        fun IIOMetadata.tree(format: String): Node? =
            if (nativeMetadataFormatName == format || metadataFormatNames?.contains(format) == true) getAsTree(format)
            else null

        fun Node.child(name: String): Node? {
            var node = firstChild
            while (node != null) {
                if (node.nodeName == name) return node
                node = node.nextSibling
            }
            return null
        }

        fun Node.attribute(name: String): String? = attributes?.getNamedItem(name)?.nodeValue

        fun Node.intAttribute(name: String): Int? = attribute(name)?.toIntOrNull()
    }
}
