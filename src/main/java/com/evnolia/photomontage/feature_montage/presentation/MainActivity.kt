/*
 * Hosts the Compose UI, keeps the splash screen up during startup and owns the ONNX Runtime
 * environment and session used for the model. onCreate installs the splash, gets the environment,
 * stores the launching intent, initialises the main view model and sets the content. Each
 * onPostResume then starts one background job under a mutex: on the first pass it ends the splash
 * delay and may ask for a review, and on any pass with no session it loads the model. onDestroy
 * closes the session and then the environment.
 */
package com.evnolia.photomontage.feature_montage.presentation

import ai.onnxruntime.OrtEnvironment
import ai.onnxruntime.OrtSession
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.DisposableEffect
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.util.Consumer
import androidx.datastore.core.DataStore
import com.evnolia.photomontage.R
import com.evnolia.photomontage.feature_montage.data.data_source.dataStore
import com.evnolia.photomontage.feature_montage.domain.models.UserSettings
import com.evnolia.photomontage.feature_montage.presentation.main_screen.MainViewModel
import com.evnolia.photomontage.feature_montage.presentation.main_screen.RequiringProFeature
import com.evnolia.photomontage.feature_montage.presentation.projects_screen.ProjectsViewModel
import com.evnolia.photomontage.feature_montage.utility.LogUtility
import com.evnolia.photomontage.feature_montage.utility.ReviewUtility
import com.evnolia.photomontage.feature_montage.utility.UserSubscriptionUtility
import com.evnolia.photomontage.ui.theme.PhotoMontageTheme
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {
    /**
     * Set in onCreate and closed in onDestroy; it is null before onCreate runs.
     */
    private var ortEnv: OrtEnvironment? = null
    /**
     * Stays null until a post-resume job builds it. If creation fails, it stays null, so the next
     * resume tries again.
     */
    var session: OrtSession? = null

    internal val projectViewModel: ProjectsViewModel by viewModels()
    internal val mainViewModel: MainViewModel by viewModels()

    /**
     * Exposes the imported settings store to code that holds the activity; onPostResume reads the
     * edit counters from it.
     */
    fun dataStore(): DataStore<UserSettings> {
        return this.dataStore
    }

    // Keeps the splash screen visible until the startup delay has passed
    private var isLoading = true

    // Runs the startup work of one resume at a time
    private val startupMutex = Mutex()

    /**
     * Starts as the launching intent, is replaced by each new intent through the listener in
     * setContent, and is null after resetInitialIntent.
     */
    var initialImageIntent : Intent? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The splash checks isLoading again before drawing, so the splash closes once the
        // post-resume job sets isLoading to false.
        installSplashScreen()
            .setKeepOnScreenCondition {
                isLoading
            }

        ortEnv = OrtEnvironment.getEnvironment()
        initialImageIntent = intent

        LogUtility.log(this@MainActivity, "Starting intent -> $initialImageIntent")

        // Runs before setContent, so the view model is initialised before the first composition.
        mainViewModel.initState(this)

        setContent {

            // Keyed on Unit, so the listener is added once for the life of the composition and
            // removed when it is disposed; a new intent only replaces the stored one.
            DisposableEffect(Unit) {
                val listener = Consumer<Intent> {
                    initialImageIntent = it
                    LogUtility.log(this, "Getted intent but not handling... $initialImageIntent")
                }
                addOnNewIntentListener(listener)
                onDispose { removeOnNewIntentListener(listener) }
            }

            PhotoMontageTheme {
                MainContent(mainActivity = this@MainActivity)
            }
        }
    }

    override fun onPostResume() {
        super.onPostResume()

        // Every resume launches a job. The mutex runs these jobs one at a time, so two quick
        // resumes cannot both create a session.
        CoroutineScope(Dispatchers.IO).launch { startupMutex.withLock {

            // Only the first job sees isLoading as true, so the splash delay and the review check
            // run once for each activity instance.
            if (isLoading) {
                delay(1400)
                isLoading = false

                if (dataStore().data.first().denoiseEdits != 0 || dataStore().data.first().eraseEdits != 0 || dataStore().data.first().autoBoostEdits != 0) {
                    // For example, the review is requested about 2.4 s after the first
                    // post-resume: 1.4 s for the splash plus this 1 s.
                    delay(1000)
                    ReviewUtility.requestReview(this@MainActivity, mainViewModel)
                }
            }

            if (session == null) {
                try {
                    // Reads the whole model into memory; use closes the raw stream even if reading
                    // fails.
                    val modelBytes = resources.openRawResource(R.raw.pipeline_v2).use { it.readBytes() }
                    session = ortEnv?.createSession(modelBytes)

                    LogUtility.log(this, "Ort session inputs -> ${session?.inputInfo}")
                    LogUtility.log(this, "Ort session output -> ${session?.outputInfo}")
                }
                catch (e: Exception)
                {
                    // The error is only printed, and the session stays null for a retry on the
                    // next resume.
                    e.printStackTrace()
                }
            }
        } }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the session before the environment it was created from.
        session?.close()
        ortEnv?.close()
        session = null
    }

    fun resetInitialIntent() {
        initialImageIntent = null
    }

    /**
     * Registers the after-purchase callback again on each call, then opens the PRO dialog for the
     * given feature, which is null by default.
     */
    fun showPremiumModal(showing: RequiringProFeature? = null) {
        // After a purchase, the PRO dialog is closed
        UserSubscriptionUtility.getInstance().initAfterPurchaseCallback {
            mainViewModel.showProDialog(null)
        }

        mainViewModel.showProDialog(showing)
    }
}
