/*
 * Launches MainActivity on the banner data stored through seedBanner and checks that the tab bar
 * has five tabs, each with an icon, and that the pager's adapter has five pages. start() runs
 * before seedBanner(), and idle() after setup lets queued main-thread work finish before anything
 * is counted.
 */
package com.peldevia.eva

import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.peldevia.eva.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Before
    fun setUp() {
        TestSupport.start()
        TestSupport.seedBanner()
    }

    @Test
    fun mainActivityShowsFiveTabsWithIcons() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestSupport.idle()
        val tabs = activity.findViewById<TabLayout>(R.id.tabs)
        assertEquals(5, tabs.tabCount)
        for (i in 0 until 5) assertNotNull(tabs.getTabAt(i)!!.icon)
        assertEquals(5, activity.findViewById<ViewPager>(R.id.view_pager).adapter!!.count)
    }
}
