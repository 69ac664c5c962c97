/*
 * Starts MainActivity through the compose rule and waits for the main screen's "Top features"
 * text. It then checks the storage folders and copied assets on disk, and finally saves a capture
 * of the root node.
 */
package com.evnolia.photomontage.feature_montage.presentation

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import com.evnolia.photomontage.PhotoMontageApp
import com.evnolia.photomontage.feature_montage.utility.StorageUtils
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * Launching the app: PhotoMontageApp prepares its folders and assets, MainActivity shows the main
 * screen. It also serves as the README's start command: it writes what the screen shows to
 * target/screens/start.png.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun startShowsMainScreenAfterPreparingAppFolders() {
        // The cast requires the application under Robolectric to be PhotoMontageApp, which the
        // StorageUtils calls below take for their paths.
        val app = compose.activity.application as PhotoMontageApp
        // Polling with fetchSemanticsNodes returns an empty list instead of failing while the text
        // is still missing. The test fails only once 5 seconds pass without it.
        compose.waitUntil(5000) { compose.onAllNodesWithText("Top features").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Top features").assertIsDisplayed()

        // Each of the six paths must exist as a directory, and the path string serves as the
        // failure message.
        listOf(StorageUtils.getUserProjectsDir(app), StorageUtils.getExtraFilesDir(app), StorageUtils.getFontDir(app),
            StorageUtils.getShadersDir(app), StorageUtils.getModelsDir(app), StorageUtils.getCutsDir(app)).forEach {
            assertTrue(it, File(it).isDirectory)
        }
        // A non-zero length shows the file was copied with content. length() returns 0 for a
        // missing file as well as an empty one.
        assertTrue(File(StorageUtils.getFontDir(app), "Roboto.ttf").length() > 0)
        assertTrue(File(StorageUtils.getModelsDir(app), "LapSRN_x2.pb").length() > 0)
        assertTrue(StorageUtils.getShaders(app).isNotEmpty())

        // The path is relative to the test run's working directory, and mkdirs creates
        // target/screens when it is absent.
        val screen = File("target/screens/start.png").apply { parentFile.mkdirs() }
        // captureToImage renders the root node's current content, so the PNG shows the screen as
        // the assertions found it.
        screen.outputStream().use { compose.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen written to ${screen.absolutePath}")
    }
}
