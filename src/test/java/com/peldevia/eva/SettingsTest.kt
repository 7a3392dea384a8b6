/*
 * Checks the settings screen by tapping its preference rows and looking at what each tap starts or
 * shows. The tap helper finds the row for a preference key and clicks it in the list, so tests
 * depend on keys rather than row positions. The night-theme switch is checked through the theme a
 * screen opened afterwards applies.
 */
package com.peldevia.eva

import android.content.Intent
import android.preference.Preference
import android.widget.ListView
import android.widget.TextView
import com.peldevia.eva.TestSupport.open
import com.peldevia.eva.activities.AboutActivity
import com.peldevia.eva.activities.SettingsActivity
import com.peldevia.eva.activities.WebViewTemplate
import com.peldevia.eva.fragments.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @Before
    fun setUp() = TestSupport.start()

    /** Taps the settings row of the preference with this key. */
    private fun SettingsActivity.tap(key: String) {
        // The Settings fragment is found through the platform fragment manager, and its rows come
        // from the preference screen's root adapter.
        val rows = (fragmentManager.findFragmentById(R.id.settings_container) as Settings).preferenceScreen.rootAdapter
        // first throws NoSuchElementException if no row has this key.
        val position = (0 until rows.count).first { (rows.getItem(it) as Preference).key == key }
        // No row view is passed; the position and id found above are what select the row.
        findViewById<ListView>(android.R.id.list).performItemClick(null, position, rows.getItemId(position))
        TestSupport.idle()
    }

    @Test
    fun theNightThemeSwitchGivesTheNextScreenTheDarkTheme() {
        val settings = open(SettingsActivity::class.java)
        // Before the switch the settings screen does not use MaterialDarkSettings.
        assertNotEquals(R.style.MaterialDarkSettings, shadowOf(settings).callGetThemeResId())
        settings.tap("night_theme")
        // The theme is checked on a newly opened WebViewTemplate, so the setting must be applied
        // when a later screen starts.
        assertEquals(R.style.MaterialDarkSettings, shadowOf(open(WebViewTemplate::class.java, "loading_link" to "about:blank"))
                .callGetThemeResId())
    }

    @Test
    fun rateAboutTranslateOpenSourceAndGratefulnessOpenTheirPages() {
        val settings = open(SettingsActivity::class.java)
        // Taps the key and takes the next started intent, so each check below matches one tap with
        // one intent.
        fun opened(key: String): Intent = settings.tap(key).let { shadowOf(settings).nextStartedActivity }

        assertEquals("https://play.google.com/store/apps/details?id=com.peldevia.eva", opened("rate_eva").dataString)
        assertEquals(AboutActivity::class.java.name, opened("about").component!!.className)
        assertEquals("https://translations.example/collaboration/project?id=YOUR_PROJECT_ID", opened("help_translate").dataString)
        // Both pages open in WebViewTemplate; each is checked as a pair of its link and its title.
        for ((key, page) in listOf("open_source" to ("https://api.app-host.example/Eva/open_source.html" to "Open source libraries"),
                "gratefulness" to ("https://api.app-host.example/Eva/thanks_activity.html" to "Thanks to"))) {
            val web = opened(key)
            assertEquals(WebViewTemplate::class.java.name, web.component!!.className)
            assertEquals(page, web.getStringExtra("loading_link") to web.getStringExtra("title"))
        }
    }

    @Test
    fun responsibilityShowsItsDialog() {
        open(SettingsActivity::class.java).tap("responsibility")
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Responsibility", dialog.findViewById<TextView>(R.id.ld_title).text.toString())
        assertEquals("Eva only lists public Telegram links and is not responsible for their content.",
                dialog.findViewById<TextView>(R.id.ld_message).text.toString())
    }
}
