package com.evnolia.photomontage

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import androidx.compose.runtime.snapshots.Snapshot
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
        resetComposeDispatcher().let { Robolectric.buildActivity(MainActivity::class.java, intent.setClass(context, MainActivity::class.java)).setup().get() }

    /** A view model created by the activity's Hilt factory, as `by viewModels()` does. */
    inline fun <reified T : ViewModel> MainActivity.hiltViewModel(): T = ViewModelProvider(this)[T::class.java]

    /** The editor's view model, in the store the NavHost keeps for the editor's back stack entry (navigation 2.10 keeps those in lifecycle's ViewModelStoreProvider). */
    fun MainActivity.editorViewModel(): com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel = editorViewModel(com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel::class.java)

    /** A view model of [type] in the editor's back stack entry (the editor screen's tool view models sit beside its own). */
    fun <T : ViewModel> MainActivity.editorViewModel(type: Class<T>): T {
        fun Any.field(name: String) = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)
        val holders = viewModelStore.keys().map { viewModelStore[it]!! }.filter { it.javaClass.simpleName == "StateHolder" }
        val stores = holders.flatMap { (it.field("entries") as androidx.collection.ScatterMap<*, *>).asMap().values.map { entry -> entry!!.field("store") as androidx.lifecycle.ViewModelStore } }
        return stores.flatMap { store -> store.keys().mapNotNull { store[it] }.filterIsInstance(type) }.single()
    }

    /**
     * Runs the main looper until [condition] holds, letting background coroutines finish; the
     * looper's clock moves with real time, so delays on the main dispatcher elapse.
     */
    fun awaitUntil(timeoutMs: Long = 20000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
            Snapshot.sendApplyNotifications()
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

    /** Like ComposeTestRule.waitUntil, also running the main looper with its clock moving (task listeners, state notifications, delays). */
    fun ComposeTestRule.awaitUntil(timeoutMs: Long = 20000, condition: () -> Boolean) =
        waitUntil(timeoutMs) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); condition() }

    /** Writes [bitmap] as PNG in the cache; returns its file Uri. */
    fun pngFile(bitmap: Bitmap, name: String = "made.png"): Uri {
        val file = File(context.cacheDir, name)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    /** Writes [bitmap] as PNG, serves it to the content resolver as a picker would and starts the app with it as the editor's imgUri (as the NavHost hands it over, decoded). */
    fun launchEditor(bitmap: Bitmap): MainActivity {
        val uri = pngFile(bitmap)
        shadowOf(context.contentResolver).registerInputStreamSupplier(uri) { File(uri.path!!).inputStream() }
        return launchEditor(uri)
    }

    /** Shares [image] with the app, which opens the editor screen on it (frames run by this rule); returns the activity and the editor's view model once it has loaded the image. */
    fun ComposeTestRule.shareToEditor(image: Uri): Pair<MainActivity, com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel> {
        val activity = launchApp(Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, image))
        // The editor's view model belongs to its NavHost destination, which the share navigates to.
        awaitUntil { runCatching { activity.editorViewModel() }.isSuccess }
        val vm = activity.editorViewModel()
        awaitUntil { !vm.isLoading() && vm.editingState.value.operations.isNotEmpty() }
        return activity to vm
    }

    /** Starts the app with [uri] as the editor's imgUri, as the NavHost hands it over (decoded). */
    fun launchEditor(uri: Uri): MainActivity = launchApp(Intent().putExtra("imgUri", uri.toString().replace('%', '|')))

    /** The editor's view model (created by the activity's Hilt factory) once it has loaded the image and saved its first snapshot. */
    fun MainActivity.loadedEditor(): com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel =
        hiltViewModel<com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel>().also { vm ->
            awaitUntil { !vm.isLoading() && vm.editingState.value.savedSnapshots.isNotEmpty() }
        }

    /** A made [width]x[height] image: a colour gradient with fixed-seed noise of +-[noise] per channel. */
    fun noisyImage(width: Int = 160, height: Int = 120, noise: Int = 40): Bitmap {
        val random = java.util.Random(7)
        fun c(v: Int) = (v + random.nextInt(2 * noise + 1) - noise).coerceIn(0, 255)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        for (x in 0 until width) for (y in 0 until height) bitmap.setPixel(x, y, Color.rgb(c(60 + 120 * x / width), c(90), c(200 - 120 * y / height)))
        return bitmap
    }

    /** Runs the main looper until [ms] have passed on both its clock and the real clock (delays, animations, IO pauses). */
    fun settle(ms: Long) {
        val looperEnd = android.os.SystemClock.uptimeMillis() + ms
        val realEnd = System.currentTimeMillis() + ms
        awaitUntil(ms + 20000) { android.os.SystemClock.uptimeMillis() > looperEnd && System.currentTimeMillis() > realEnd }
    }

    /**
     * Compose's main AndroidUiDispatcher outlives a test: a frame or trampoline dispatch still pending when the
     * looper was reset leaves its "scheduled" flag set and later compositions never run. Clears the flags (what is
     * still queued runs on the next dispatch); [launchApp] calls it.
     */
    fun resetComposeDispatcher() {
        val dispatcher = androidx.compose.ui.platform.AndroidUiDispatcher.Main[kotlin.coroutines.ContinuationInterceptor]!!
        org.robolectric.util.ReflectionHelpers.setField(dispatcher, "scheduledTrampolineDispatch", false)
        org.robolectric.util.ReflectionHelpers.setField(dispatcher, "scheduledFrameDispatch", false)
    }

    /**
     * Stands in for Play's answer to the subscription product query (billing here reaches no store): a weekly offer and a
     * yearly one with a free trial, or none with [offered] false. Purchases stay unpaid.
     */
    @Suppress("UNCHECKED_CAST")
    fun billingOffers(offered: Boolean = true) {
        val billing = com.evnolia.photomontage.feature_montage.utility.UserSubscriptionUtility.getInstance()
        fun list(name: String) = billing.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(billing) as MutableList<Any>
        list("subsDetails").clear(); list("products").clear()
        if (!offered) return
        fun phase(period: String, micros: Long) = """{"billingPeriod":"$period","priceCurrencyCode":"EUR","formattedPrice":"€${micros / 10_000 / 100.0}","priceAmountMicros":$micros,"recurrenceMode":1,"billingCycleCount":0}"""
        fun offer(plan: String, offerId: String?, vararg phases: String) =
            """{"basePlanId":"$plan","offerId":"${offerId ?: ""}","offerIdToken":"$plan:${offerId ?: "base"}","pricingPhases":[${phases.joinToString()}]}"""
        val create = com.android.billingclient.api.ProductDetails::class.java.getDeclaredConstructor(String::class.java).apply { isAccessible = true }
        fun product(id: String, vararg offers: String) = create.newInstance("""{"productId":"$id","type":"subs","title":"$id","subscriptionOfferDetails":[${offers.joinToString()}]}""")
        listOf(product("weekly_premium", offer("weekly-premium", null, phase("P1W", 2_990_000))),
            product("yearly_premium", offer("yearly-premium", "free-trial", phase("P3D", 0), phase("P1Y", 29_990_000)), offer("yearly-premium", null, phase("P1Y", 29_990_000)))
        ).forEach { list("products").add(it); list("subsDetails").addAll(it.subscriptionOfferDetails!!) }
    }
}
