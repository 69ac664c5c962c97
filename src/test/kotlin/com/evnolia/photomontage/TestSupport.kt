package com.evnolia.photomontage

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.evnolia.photomontage.feature_montage.presentation.MainActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** Shared test helpers: start the app as the launcher does and reach its Hilt view models. */
object TestSupport {
    val context: Context get() = ApplicationProvider.getApplicationContext()

    /** Starts MainActivity through PhotoMontageApp; extras become the default arguments of its view models. */
    fun launchApp(intent: Intent = Intent(Intent.ACTION_MAIN)): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, intent.setClass(context, MainActivity::class.java)).setup().get()

    /** A view model created by the activity's Hilt factory, as `by viewModels()` does. */
    inline fun <reified T : ViewModel> MainActivity.hiltViewModel(): T = ViewModelProvider(this)[T::class.java]

    /**
     * Runs the main looper until [condition] holds, letting background coroutines finish; the
     * looper's clock moves with real time, so delays on the main dispatcher elapse.
     */
    fun awaitUntil(timeoutMs: Long = 20000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    /** A made image, [width]x[height], left half red, right half blue, written as PNG; returns its file Uri. */
    fun imageFile(name: String = "picked.png", width: Int = 400, height: Int = 300): Uri {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        for (x in 0 until width) for (y in 0 until height) bitmap.setPixel(x, y, if (x < width / 2) Color.RED else Color.BLUE)
        val file = File(context.cacheDir, "images/$name").apply { parentFile!!.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    /** Like ComposeTestRule.waitUntil, also running what was posted to the main looper (task listeners, state notifications). */
    fun ComposeTestRule.awaitUntil(timeoutMs: Long = 20000, condition: () -> Boolean) =
        waitUntil(timeoutMs) { shadowOf(Looper.getMainLooper()).idle(); condition() }
}
