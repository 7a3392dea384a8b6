package com.peldevia.eva

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.peldevia.eva.TestSupport.open
import com.peldevia.eva.activities.Preview
import com.peldevia.eva.activities.ReportActivity
import com.peldevia.eva.activities.UniversalActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PreviewTest {
    @Before
    fun setUp() = TestSupport.start()

    /** Preview as the Bots tab opens it. */
    private fun preview(link: String = "tg://resolve?domain=weathernow", editor: String = "True") =
            open(Preview::class.java, "name" to "Weather Now", "description" to "Forecasts", "link" to link,
                    "image" to "https://img.example/w.png", "category" to "Utilities", "editor" to editor,
                    "language" to "English", "itemType" to "bot")

    /**
     * Each call takes the oldest started intent not yet taken, so consecutive calls see the starts
     * in the order they happened.
     */
    private fun started(activity: Preview): Intent = shadowOf(activity).nextStartedActivity

    @Test
    fun showsTheItemAndOpenTurnsATelegramDeepLinkIntoTMe() {
        val activity = preview()
        assertEquals("Weather Now", activity.findViewById<TextView>(R.id.name).text.toString())
        assertEquals("Forecasts", activity.findViewById<TextView>(R.id.description_text).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.chip_editor).visibility)
        assertEquals("English", activity.findViewById<TextView>(R.id.chip_language).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.chip_language).visibility)

        activity.findViewById<View>(R.id.open).performClick()
        val open = started(activity)
        assertEquals(Intent.ACTION_VIEW, open.action)
        // The domain value weathernow is placed after the t.me host, giving the address checked
        // here.
        assertEquals("https://t.me/weathernow", open.dataString)
    }

    @Test
    fun otherLinksOpenAsTheyAreAndTheEditorChipHidesUnlessEditorsChoice() {
        val activity = preview(link = "https://bots.example/weather", editor = "False")
        // With editor "False" the editor chip is GONE.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.chip_editor).visibility)
        activity.findViewById<View>(R.id.open).performClick()
        // A link outside Telegram's deep-link form becomes the intent data unchanged.
        assertEquals("https://bots.example/weather", started(activity).dataString)
    }

    @Test
    fun theChipsOpenTheEditorsChoiceAndTheLanguageLists() {
        val activity = preview()
        activity.findViewById<View>(R.id.chip_editor).performClick()
        val editors = started(activity)
        assertEquals(UniversalActivity::class.java.name, editors.component!!.className)
        // The editor chip opens UniversalActivity filtered on botHome equal to "True", with the
        // item type passed along.
        assertEquals("botHome", editors.getStringExtra("attributeName"))
        assertEquals("True", editors.getStringExtra("attributeValue"))
        assertEquals("bot", editors.getStringExtra("itemType"))

        activity.findViewById<View>(R.id.chip_language).performClick()
        val language = started(activity)
        assertEquals(UniversalActivity::class.java.name, language.component!!.className)
        // The language chip uses the language both as the toolbar title and as the value filtered
        // on botLanguage.
        assertEquals("English", language.getStringExtra("toolbarTitle"))
        assertEquals("botLanguage", language.getStringExtra("attributeName"))
        assertEquals("English", language.getStringExtra("attributeValue"))
    }

    @Test
    fun theListReportsShowsEditorsChoiceAndShares() {
        val activity = preview()
        val list = activity.findViewById<RecyclerView>(R.id.more_recyclerview)
        // The row order is fixed as Report, Editor's choice, Share; the taps below depend on
        // positions 0, 1 and 2.
        assertEquals(listOf("Report", "Editor's choice", "Share"), TestSupport.texts(list, R.id.item_label))

        TestSupport.tap(list, 0)
        val report = started(activity)
        assertEquals(ReportActivity::class.java.name, report.component!!.className)
        assertEquals("Weather Now", report.getStringExtra("name"))
        assertEquals("tg://resolve?domain=weathernow", report.getStringExtra("link"))
        // The category extra reaches ReportActivity under "description", and the link stays in its
        // tg form.
        assertEquals("Utilities", report.getStringExtra("description"))
        assertEquals("https://img.example/w.png", report.getStringExtra("image"))
        assertEquals("bot", report.getStringExtra("type"))

        TestSupport.tap(list, 1)
        val editors = started(activity)
        assertEquals(UniversalActivity::class.java.name, editors.component!!.className)
        assertEquals("botHome", editors.getStringExtra("attributeName"))

        TestSupport.tap(list, 2)
        val chooser = started(activity)
        // Share wraps an ACTION_SEND in a chooser. Its text is the share_bot string filled with
        // the name, the raw link and the site string.
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals(activity.getString(R.string.share_bot, "Weather Now", "tg://resolve?domain=weathernow",
                activity.getString(R.string.site)), share.getStringExtra(Intent.EXTRA_TEXT))
    }
}
