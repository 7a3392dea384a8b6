/*
 * Robolectric test of AboutActivity. It opens the screen through TestSupport and checks the shown
 * version text. It then clicks the support and email views and reads each intent they start from
 * the activity's shadow.
 */
package com.peldevia.eva

import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.TextView
import com.peldevia.eva.TestSupport.open
import com.peldevia.eva.activities.AboutActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AboutActivityTest {
    @Before
    fun setUp() = TestSupport.start()

    @Test
    fun showsTheVersionOpensSupportAndWritesAnEmailWithTheDeviceReport() {
        val activity = open(AboutActivity::class.java)
        assertEquals("Eva 4.0", activity.findViewById<TextView>(R.id.app_version).text.toString())

        activity.findViewById<View>(R.id.telegram_about).performClick()
        // nextStartedActivity takes the started intents in order, so each click's intent is read
        // before the next click.
        val support = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, support.action)
        assertEquals(activity.getString(R.string.eva_support), support.dataString)

        activity.findViewById<View>(R.id.email_about).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser carries the real email intent in EXTRA_INTENT, so that inner intent is
        // unwrapped for the checks.
        val email = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, email.action)
        assertEquals("mailto", email.data!!.scheme)
        assertEquals("contact@app.example", email.data!!.schemeSpecificPart)
        assertEquals("Eva", email.getStringExtra(Intent.EXTRA_SUBJECT))
        val report = email.getStringExtra(Intent.EXTRA_TEXT)!!
        // Only the fixed parts of the report are compared; the device text after "Device: " is
        // left unchecked, as it varies with the runtime.
        assertTrue(report, report.startsWith("\n\n\nApp Package Name: com.peldevia.eva\nApp Version Name: 4.0\n"))
        assertTrue(report, report.contains("\nOS API Level: ${Build.VERSION.SDK_INT}\nDevice: "))
    }
}
