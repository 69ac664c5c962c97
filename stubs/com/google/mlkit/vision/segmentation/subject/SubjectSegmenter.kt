// Stand-in for com.google.mlkit.vision.segmentation.subject.SubjectSegmenter (ML Kit subject segmentation).
// Why: the real segmenter runs a TFLite model downloaded into Google Play services, which does not exist
// on the JVM.
// What it does: process(InputImage) segments the image by contrast with its background instead of a model:
//  1. the background colour is the per-channel (A, R, G, B) median of a thin ring of border pixels;
//  2. a pixel is foreground when its colour distance to that background exceeds a threshold that adapts to
//     how much the border itself varies (90th percentile of the border's distances + 24, kept in 40..160);
//  3. foreground pixels are grouped into 4-connected regions (iterative flood fill); regions smaller than
//     max(16 px, 0.2 % of the image) are dropped as noise;
//  4. each remaining region is a Subject, largest first, with its bounding box and (if enabled) a bitmap of
//     the box holding the region's pixels and transparent (0x00000000) everywhere else.
// A uniform image therefore yields no subject. Unlike ML Kit, the work is done synchronously inside
// process(); the returned play-services Task is already complete and delivers to its listeners the usual
// way (on the main thread unless an executor is given).
package com.google.mlkit.vision.segmentation.subject

import android.graphics.Bitmap
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import java.io.Closeable
import kotlin.math.sqrt

class SubjectSegmenter internal constructor(private val options: SubjectSegmenterOptions) : Closeable {

    /** Holds no model or native memory, so there is nothing to release. */
    override fun close() {}

    /** Segments [image]; the task fails with the exception if the image cannot be read. */
    fun process(image: InputImage): Task<SubjectSegmentationResult> {
        return try {
            Tasks.forResult(segment(image.getBitmapInternal()))
        } catch (e: Exception) {
            Tasks.forException(e)
        }
    }

    private fun segment(bitmap: Bitmap): SubjectSegmentationResult {
        val resultOptions = options.subjectResultOptions
            ?: return SubjectSegmentationResult(emptyList()) // multiple subjects not enabled
        val width = bitmap.width
        val height = bitmap.height
        if (width < 3 || height < 3) return SubjectSegmentationResult(emptyList())
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)

        val foreground = foregroundMask(pixels, width, height)
        val labels = IntArray(pixels.size) // region label of every pixel, 0 = background
        val regions = connectedRegions(foreground, labels, width, height)
        val minArea = maxOf(MIN_AREA_PX, width * height / MIN_AREA_DIVISOR)
        val subjects = regions.filter { it.area >= minArea }
            .sortedByDescending { it.area }
            .map { region ->
                val boxWidth = region.maxX - region.minX + 1
                val boxHeight = region.maxY - region.minY + 1
                val subjectBitmap = if (resultOptions.subjectBitmapEnabled) {
                    val out = IntArray(boxWidth * boxHeight)
                    for (y in 0 until boxHeight) {
                        val row = (region.minY + y) * width
                        for (x in 0 until boxWidth) {
                            val i = row + region.minX + x
                            if (labels[i] == region.label) out[y * boxWidth + x] = pixels[i]
                        }
                    }
                    Bitmap.createBitmap(boxWidth, boxHeight, Bitmap.Config.ARGB_8888).also {
                        it.setPixels(out, 0, boxWidth, 0, 0, boxWidth, boxHeight)
                    }
                } else null
                Subject(region.minX, region.minY, boxWidth, boxHeight, subjectBitmap)
            }
        return SubjectSegmentationResult(subjects)
    }

    private class Region(val label: Int, var area: Int, var minX: Int, var minY: Int, var maxX: Int, var maxY: Int)

    private fun foregroundMask(pixels: IntArray, width: Int, height: Int): BooleanArray {
        // Border ring, a few pixels thick on large images.
        val ring = (minOf(width, height) / 64).coerceIn(1, 8).coerceAtMost((minOf(width, height) - 1) / 2)
        val border = ArrayList<Int>()
        for (y in 0 until height) {
            val inRowBand = y < ring || y >= height - ring
            for (x in 0 until width) {
                if (inRowBand || x < ring || x >= width - ring) border.add(pixels[y * width + x])
            }
        }
        // Per-channel median of the border = background colour.
        val histograms = Array(4) { IntArray(256) }
        for (c in border) {
            histograms[0][c ushr 24]++
            histograms[1][(c shr 16) and 0xff]++
            histograms[2][(c shr 8) and 0xff]++
            histograms[3][c and 0xff]++
        }
        val background = IntArray(4) { median(histograms[it], border.size) }

        // Threshold from how far the border strays from its own median.
        val distances = IntArray(MAX_DISTANCE + 1)
        for (c in border) distances[distance(c, background)]++
        val p90 = percentile(distances, border.size, 0.9)
        val threshold = (p90 + 24).coerceIn(40, 160)

        return BooleanArray(pixels.size) { distance(pixels[it], background) > threshold }
    }

    /** Labels the 4-connected foreground regions into [labels] (1, 2, ...) and returns them. */
    private fun connectedRegions(foreground: BooleanArray, labels: IntArray, width: Int, height: Int): List<Region> {
        val regions = ArrayList<Region>()
        var stack = IntArray(1024)
        for (start in foreground.indices) {
            if (!foreground[start] || labels[start] != 0) continue
            val label = regions.size + 1
            val region = Region(label, 0, start % width, start / width, start % width, start / width)
            regions.add(region)
            labels[start] = label
            var top = 0
            stack[top++] = start
            while (top > 0) {
                val i = stack[--top]
                val x = i % width
                val y = i / width
                region.area++
                if (x < region.minX) region.minX = x
                if (x > region.maxX) region.maxX = x
                if (y < region.minY) region.minY = y
                if (y > region.maxY) region.maxY = y
                // 4-connected neighbours: left, right, up, down.
                for (n in 0 until 4) {
                    val j = when (n) {
                        0 -> if (x > 0) i - 1 else -1
                        1 -> if (x < width - 1) i + 1 else -1
                        2 -> if (y > 0) i - width else -1
                        else -> if (y < height - 1) i + width else -1
                    }
                    if (j >= 0 && foreground[j] && labels[j] == 0) {
                        labels[j] = label
                        if (top == stack.size) stack = stack.copyOf(stack.size * 2)
                        stack[top++] = j
                    }
                }
            }
        }
        return regions
    }

    private companion object {
        const val MIN_AREA_PX = 16
        const val MIN_AREA_DIVISOR = 500 // 0.2 % of the image
        const val MAX_DISTANCE = 510 // sqrt(4 * 255^2)

        fun distance(color: Int, background: IntArray): Int {
            val da = (color ushr 24) - background[0]
            val dr = ((color shr 16) and 0xff) - background[1]
            val dg = ((color shr 8) and 0xff) - background[2]
            val db = (color and 0xff) - background[3]
            return sqrt((da * da + dr * dr + dg * dg + db * db).toDouble()).toInt().coerceAtMost(MAX_DISTANCE)
        }

        fun median(histogram: IntArray, count: Int): Int = percentile(histogram, count, 0.5)

        fun percentile(histogram: IntArray, count: Int, fraction: Double): Int {
            val target = maxOf(1, Math.ceil(count * fraction).toInt())
            var seen = 0
            for (value in histogram.indices) {
                seen += histogram[value]
                if (seen >= target) return value
            }
            return histogram.size - 1
        }
    }
}
