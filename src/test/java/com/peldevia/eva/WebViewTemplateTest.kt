/*
 * Checks that WebViewTemplate loads the URL from its "loading_link" extra into its WebView and
 * shows the "title" extra in the action bar.
 */
package com.peldevia.eva

import android.webkit.WebView
import com.peldevia.eva.TestSupport.open
import com.peldevia.eva.activities.WebViewTemplate
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewTemplateTest {
    @Before
    fun setUp() = TestSupport.start()

    @Test
    fun loadsThePageAtLoadingLinkTitledWithTitle() {
        val activity = open(WebViewTemplate::class.java, "loading_link" to "https://app-host.example/eva/rules", "title" to "General rules")
        // lastLoadedUrl is the shadow's record of the last URL handed to the WebView; no page is
        // fetched.
        assertEquals("https://app-host.example/eva/rules", shadowOf(activity.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        assertEquals("General rules", activity.supportActionBar!!.title)
    }
}
