/*
 * Checks under Robolectric that string, style, raw and xml ids from R resolve to the built
 * resources, including the app name text and a theme attribute.
 */
package com.evnolia.photomontage

import android.app.Application
import android.content.res.Resources
import android.util.TypedValue
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The resources built by aapt resolve by the ids of the committed R class. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResourcesTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun committedIdsResolveToTheBuiltResources() {
        val res = context.resources
        assertEquals("Photo Montage", res.getString(R.string.app_name))
        assertEquals("app_name", res.getResourceEntryName(R.string.app_name))
        // The replace makes the comparison hold whether the entry name comes back with dots or
        // with underscores.
        assertEquals("Theme.PhotoMontage", res.getResourceEntryName(R.style.Theme_PhotoMontage).replace('_', '.'))
        // Applying the style to a fresh theme and resolving appcompat's windowActionBar checks
        // that theme inheritance and attribute ids line up. A data value of 0 means the boolean
        // resolves to false.
        val theme = res.newTheme().apply { applyStyle(R.style.Theme_PhotoMontage, true) }
        val out = TypedValue()
        assertTrue(theme.resolveAttribute(androidx.appcompat.R.attr.windowActionBar, out, true))
        assertEquals(0, out.data)
        // The raw and xml entries are checked by name only, so their contents play no part here.
        assertEquals("pipeline_v2", res.getResourceEntryName(R.raw.pipeline_v2))
        assertEquals("filepaths", res.getResourceEntryName(R.xml.filepaths))
    }
}
