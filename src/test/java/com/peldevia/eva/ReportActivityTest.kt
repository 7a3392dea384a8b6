/*
 * Opens ReportActivity with an item's extras, types a comment and fires the send menu item. It
 * then checks the single report stored under the English bot reports, the thanks toast and that
 * the screen is finishing.
 */
package com.peldevia.eva

import android.widget.EditText
import com.peldevia.eva.TestSupport.open
import com.peldevia.eva.activities.ReportActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ReportActivityTest {
    @Before
    fun setUp() = TestSupport.start()

    @Test
    fun sendWritesTheReportToastsAndCloses() {
        // The expected date uses the dd-MMM-yyyy pattern with US month abbreviations, matching how
        // the stored date is compared.
        val today = SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(Date())
        val activity = open(ReportActivity::class.java, "name" to "Weather Now", "link" to "@weathernow",
                "description" to "Utilities", "image" to "https://img.example/w.png", "type" to "bot")
        activity.findViewById<EditText>(R.id.user_comment).setText("Link is dead")
        shadowOf(activity).clickMenuItem(R.id.action_send)

        @Suppress("UNCHECKED_CAST")
        val reports = TestSupport.read("Reports/English/bot") as Map<String, Any?>
        // The stored entry holds only comment, date, link and name; description and image are not
        // written, and the type extra "bot" matches the last segment of the path read.
        assertEquals(listOf(mapOf("comment" to "Link is dead", "date" to today,
                "link" to "@weathernow", "name" to "Weather Now")), reports.values.toList())
        assertEquals("Thank you! Your report was sent.", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }
}
