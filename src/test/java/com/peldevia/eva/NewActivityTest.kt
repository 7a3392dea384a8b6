/*
 * Exercises the screen for proposing a new entry: a rules dialog on opening, a type spinner that
 * decides which category spinner shows, and a send action that checks the name and link, stores
 * the entry under a path for its type and closes the screen. Each test starts from
 * TestSupport.start(), opens the screen and drives it through the select and send helpers. It then
 * checks views, started intents, toasts and what TestSupport.read finds stored. Order matters: the
 * stored category comes from whichever category spinner is showing when send runs.
 */
package com.peldevia.eva

import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.peldevia.eva.TestSupport.open
import com.peldevia.eva.activities.NewActivity
import com.peldevia.eva.activities.WebViewTemplate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NewActivityTest {
    @Before
    fun setUp() = TestSupport.start()

    /**
     * The four category spinners in the same order as the type spinner's positions, so types[i] is
     * the one expected visible after position i is chosen; for example, position 2 expects
     * spinner_bots.
     */
    private val types = listOf(R.id.spinner_stickers, R.id.spinner_channels, R.id.spinner_bots, R.id.spinner_groups)

    /** As a user picks an entry: (Robolectric's one-argument setSelection tells the listener of no selected view.) */
    private fun NewActivity.select(spinner: Int, position: Int) {
        findViewById<Spinner>(spinner).setSelection(position, false)
        // Runs queued main-thread work, so the spinner's selection listener has acted before the
        // caller checks anything.
        TestSupport.idle()
    }

    /**
     * Fills both fields and then fires the send menu item through the activity's shadow, so no
     * menu has to be opened; checking and storing both happen inside that click.
     */
    private fun NewActivity.send(name: String, link: String) {
        findViewById<EditText>(R.id.name).setText(name)
        findViewById<EditText>(R.id.link).setText(link)
        shadowOf(this).clickMenuItem(R.id.action_send)
    }

    /**
     * Reads the English list for this type and returns the fields of its only entry. single()
     * throws if zero or several entries were stored, and a null read gives null, which the
     * callers' !! then rejects.
     */
    @Suppress("UNCHECKED_CAST")
    private fun sent(type: String) = (TestSupport.read("From users/English/$type") as Map<String, Map<String, String>>?)?.values?.single()

    @Test
    fun theRulesDialogCannotBeCancelledTheFirstTimeAndOkOpensTheRulesPage() {
        // On the first opening the rules dialog cannot be cancelled, and its yes button starts
        // WebViewTemplate with the rules_link string and the title "General rules".
        val activity = open(NewActivity::class.java)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Rules", dialog.findViewById<TextView>(R.id.ld_title).text.toString())
        assertFalse(shadowOf(dialog).isCancelable)
        dialog.findViewById<View>(R.id.ld_btn_yes).performClick()
        val rules = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewTemplate::class.java.name, rules.component!!.className)
        assertEquals(activity.getString(R.string.rules_link), rules.getStringExtra("loading_link"))
        assertEquals("General rules", rules.getStringExtra("title"))

        // The dialog of a second opening in the same test is cancelable, so the first opening
        // leaves something behind that the second one reads.
        open(NewActivity::class.java)
        assertTrue(shadowOf(ShadowDialog.getLatestDialog()).isCancelable)
    }

    @Test
    fun eachTypeShowsOnlyItsCategorySpinner() {
        val activity = open(NewActivity::class.java)
        // Going from position 3 down to 0 changes the selection at every step, since a spinner
        // starts at 0, so the listener fires each time. Position 1, for example, must leave only
        // spinner_channels VISIBLE and the other three GONE.
        for (type in 3 downTo 0) {
            activity.select(R.id.spinner, type)
            assertEquals(types.map { if (it == types[type]) View.VISIBLE else View.GONE },
                    types.map { activity.findViewById<View>(it).visibility })
        }
        // A selection made with no item view laid out, as while restoring a recreated screen.
        activity.findViewById<Spinner>(R.id.spinner).setSelection(1)
        TestSupport.idle()
        // Even without a selected view passed to the listener, position 1 still shows the channels
        // spinner.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.spinner_channels).visibility)
    }

    @Test
    fun aGoodEntryIsWrittenToastedByTypeAndTheScreenCloses() {
        val activity = open(NewActivity::class.java)
        // Type position 2 means bots; position 1 of the bots spinner is stored as the category
        // "Talks".
        activity.select(R.id.spinner, 2)
        activity.select(R.id.spinner_bots, 1)
        activity.send("Weather Now", "@weathernow")
        val entry = sent("Bots")!!
        assertEquals(listOf("Weather Now", "@weathernow", "Talks"), listOf(entry["name"], entry["link"], entry["category"]))
        // The date is stored as a two-digit day, a capitalised three-letter month and a four-digit
        // year, each part separated by a dash.
        assertTrue(entry["date"]!!.matches(Regex("\\d\\d-[A-Z][a-z]{2}-\\d{4}")))
        assertEquals("Thanks! Your bot was sent for review.", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theCategoryComesFromTheSpinnerShowingForTheChosenType() {
        val activity = open(NewActivity::class.java)
        // A category picked on the stickers spinner is ignored once the type becomes 3 (groups);
        // the stored category is item 4 of group_categories.
        activity.select(R.id.spinner_stickers, 2)
        activity.select(R.id.spinner, 3)
        activity.select(R.id.spinner_groups, 4)
        activity.send("Chess Club", "https://t.me/chessclub")
        assertEquals(activity.resources.getStringArray(R.array.group_categories)[4], sent("Groups")!!["category"])
        assertEquals("Thanks! Your group was sent for review.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anEmptyNameAnEmptyLinkOrALinkNotTelegramsIsRefused() {
        val activity = open(NewActivity::class.java)
        val name = activity.findViewById<EditText>(R.id.name)
        val link = activity.findViewById<EditText>(R.id.link)
        // Each refused send sets the error on the field at fault: an empty name, then an empty
        // link, then a link that is not in Telegram form.
        activity.send("", "@weathernow")
        assertEquals("This field is required", name.error)
        activity.send("Weather Now", "")
        assertEquals("This field is required", link.error)
        activity.send("Weather Now", "https://weather.example/bot")
        assertEquals("Enter a Telegram link, e.g. @name or t.me/name", link.error)
        // After the three refused sends nothing exists under "From users", and the screen stays
        // open.
        assertNull(TestSupport.read("From users"))
        assertFalse(activity.isFinishing)
    }
}
