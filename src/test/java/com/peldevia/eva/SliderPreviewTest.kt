/*
 * Checks SliderPreview, the sticker-pack screen, opened with the extras the Stickers tab passes.
 * It shows the pack fields and chips, derives twelve image addresses from the image extra into
 * albumList for a grid, and opens the pack with its download button. It also reports the pack,
 * filters by chip and shows a tapped tile in a dialog. Each click's intent is read with started,
 * which takes started intents oldest first.
 */
package com.peldevia.eva

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.peldevia.eva.TestSupport.open
import com.peldevia.eva.activities.ReportActivity
import com.peldevia.eva.activities.SliderPreview
import com.peldevia.eva.activities.UniversalActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SliderPreviewTest {
    @Before
    fun setUp() = TestSupport.start()

    /** SliderPreview as the Stickers tab opens it. */
    private fun slider(link: String = "tg://resolve?domain=addstickers/cats") =
            open(SliderPreview::class.java, "name" to "Cats", "description" to "Anna", "link" to link,
                    "image" to "https://img.example/cats", "category" to "Cats", "editor" to "True", "language" to "English")

    private fun started(activity: SliderPreview): Intent = shadowOf(activity).nextStartedActivity

    /**
     * Reads a TextView's text as a String, so it can be compared with the expected values.
     */
    private fun text(activity: SliderPreview, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun showsTwelveImagesUnderThePacksHeaderAndDownloadOpensTMe() {
        val activity = slider()
        // The "description" extra fills the author field, and the link field shows the raw tg link
        // rather than the t.me form.
        assertEquals(listOf("Cats", "Anna", "Cats", "tg://resolve?domain=addstickers/cats"),
                listOf(R.id.name, R.id.author, R.id.category, R.id.link).map { text(activity, it) })
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.chip_editor).visibility)
        assertEquals("English", text(activity, R.id.chip_language))
        val grid = activity.findViewById<RecyclerView>(R.id.recycler)
        // The image addresses are the image extra followed by /1.png through /12.png, and the grid
        // adapter holds all twelve.
        assertEquals((1..12).map { "https://img.example/cats/$it.png" }, activity.albumList.map { it.image })
        assertEquals(12, grid.adapter!!.itemCount)

        activity.findViewById<View>(R.id.download).performClick()
        val download = started(activity)
        assertEquals(Intent.ACTION_VIEW, download.action)
        // The domain value addstickers/cats is placed after the t.me host with its slash kept.
        assertEquals("https://t.me/addstickers/cats", download.dataString)

        activity.findViewById<View>(R.id.back_button).performClick()
        // The back button finishes the screen.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun otherLinksDownloadAsTheyAre() {
        // A link already in t.me form is used unchanged.
        val activity = slider(link = "https://t.me/addstickers/cats")
        activity.findViewById<View>(R.id.download).performClick()
        assertEquals("https://t.me/addstickers/cats", started(activity).dataString)
    }

    @Test
    fun reportAndTheChipsOpenTheirScreens() {
        val activity = slider()
        activity.findViewById<View>(R.id.report_button).performClick()
        val report = started(activity)
        assertEquals(ReportActivity::class.java.name, report.component!!.className)
        assertEquals("Cats", report.getStringExtra("name"))
        // The report carries the first pack image, /1.png, rather than the image extra itself. Its
        // type is "sticker" even though no itemType extra was given.
        assertEquals("https://img.example/cats/1.png", report.getStringExtra("image"))
        assertEquals("sticker", report.getStringExtra("type"))

        activity.findViewById<View>(R.id.chip_editor).performClick()
        val editors = started(activity)
        assertEquals(UniversalActivity::class.java.name, editors.component!!.className)
        // Sticker chips filter on stickerHome and stickerLanguage.
        assertEquals("stickerHome", editors.getStringExtra("attributeName"))
        assertEquals("True", editors.getStringExtra("attributeValue"))

        activity.findViewById<View>(R.id.chip_language).performClick()
        val language = started(activity)
        assertEquals("stickerLanguage", language.getStringExtra("attributeName"))
        assertEquals("English", language.getStringExtra("attributeValue"))
        assertEquals("sticker", language.getStringExtra("itemType"))
    }

    @Test
    fun aTappedTileShowsItsImageInADialog() {
        val activity = slider()
        // Taps tile position 1; the dialog it opens must show and hold a drawable in its icon
        // view.
        TestSupport.tap(activity.findViewById(R.id.recycler), 1)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertNotNull(dialog.findViewById<ImageView>(R.id.ld_icon).drawable)
    }
}
