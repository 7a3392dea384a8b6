/*
 * Covers SearchActivity and its SearchAdapter filter. The screen takes a query and an item type as
 * extras, loads the items stored through seedItem, and shows either matching rows or a not-found
 * view. Items are stored before the screen opens, and the main looper is advanced 600 ms, past the
 * filtering delay, before anything is checked. A tapped result opens Preview, or SliderPreview for
 * stickers. A destroyed screen must stop taking database changes. The last test calls the
 * adapter's filter directly to pin down which fields it matches and how case is handled.
 */
package com.peldevia.eva

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.peldevia.eva.TestSupport.open
import com.peldevia.eva.TestSupport.seedItem
import com.peldevia.eva.TestSupport.texts
import com.peldevia.eva.activities.Preview
import com.peldevia.eva.activities.SearchActivity
import com.peldevia.eva.activities.SliderPreview
import com.peldevia.eva.adapters.SearchAdapter
import com.peldevia.eva.models.UniversalModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {
    @Before
    fun setUp() = TestSupport.start()

    /** SearchActivity filters 500 ms after the list arrives and shows the outcome once filtered. */
    private fun search(query: String, type: String): SearchActivity =
            open(SearchActivity::class.java, "attributeValue" to query, "typeValue" to type)
                    .also { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)) }

    @Test
    fun listsItemsOfTheChosenTypeMatchingTheQueryAndTapOpensPreview() {
        // Only b1 among the bots has "weather" in its name; c1 matches the word but is a channel,
        // so the type filter leaves it out.
        seedItem("bot", "b1", "Name" to "Weather Now", "Link" to "@weathernow", "Category" to "Utilities", "Home" to "True")
        seedItem("bot", "b2", "Name" to "Chess", "Description" to "Play chess")
        seedItem("channel", "c1", "Name" to "Weather Channel", "Description" to "weather")
        val activity = search("weather", "bot")
        val list = activity.findViewById<RecyclerView>(R.id.universal_recyclerview)
        assertEquals(View.VISIBLE, list.visibility)
        assertEquals(listOf("Weather Now"), texts(list, R.id.item_label))

        TestSupport.tap(list, 0)
        val preview = shadowOf(activity).nextStartedActivity
        assertEquals(Preview::class.java.name, preview.component!!.className)
        assertEquals("Weather Now", preview.getStringExtra("name"))
        assertEquals("@weathernow", preview.getStringExtra("link"))
        assertEquals("Utilities", preview.getStringExtra("category"))
        // The Home field reaches Preview as the "editor" extra, alongside itemType "bot".
        assertEquals("True", preview.getStringExtra("editor"))
        assertEquals("bot", preview.getStringExtra("itemType"))
    }

    @Test
    fun aStickerPackFoundByItsAuthorOpensSliderPreview() {
        seedItem("sticker", "s1", "Name" to "Cats", "Author" to "Anna", "Image" to "https://img.example/cats")
        // "Anna" appears only in the Author field, so sticker search also looks at authors.
        val activity = search("Anna", "sticker")
        val list = activity.findViewById<RecyclerView>(R.id.universal_recyclerview)
        TestSupport.tap(list, 0)
        val slider = shadowOf(activity).nextStartedActivity
        assertEquals(SliderPreview::class.java.name, slider.component!!.className)
        assertEquals("Cats", slider.getStringExtra("name"))
        // For a sticker the author is passed as "description", and no itemType extra is set.
        assertEquals("Anna", slider.getStringExtra("description"))
        assertEquals("https://img.example/cats", slider.getStringExtra("image"))
        assertFalse(slider.hasExtra("itemType"))
    }

    @Test
    fun noMatchShowsTheNotFoundView() {
        seedItem("group", "g1", "Name" to "Chess Club", "Description" to "Games")
        val activity = search("gardening", "group")
        // With no matching group the not-found view is VISIBLE and the list is GONE.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.not_found_layout).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.universal_recyclerview).visibility)
    }

    @Test
    fun aClosedSearchNoLongerFollowsTheDatabase() {
        seedItem("bot", "b1", "Name" to "Weather Now")
        // launch returns the controller, so the screen can be destroyed partway through; the list
        // view is kept after destruction to see whether it still changes.
        val screen = TestSupport.launch(SearchActivity::class.java, "attributeValue" to "weather", "typeValue" to "bot")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        val list = screen.get().findViewById<RecyclerView>(R.id.universal_recyclerview)
        assertEquals(1, list.adapter!!.itemCount)
        screen.destroy()
        // On a live screen this second matching bot would add a row; the count stays at 1 after
        // destroy.
        seedItem("bot", "b2", "Name" to "Weather Alerts")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals(1, list.adapter!!.itemCount)
    }

    @Test
    fun filterMatchesNameInAnyCaseOrDescriptionAndAnEmptyQueryBringsBackAll() {
        fun item(name: String, description: String, category: String) =
                UniversalModel(name, "@x", category, "img", description, "False", "False", "English")
        // "Sky" matches only through its description, and "Chess" has "weather" only as its
        // category, which the filter does not look at.
        val items = arrayListOf(item("Weather Now", "Forecasts", "Utilities"), item("Sky", "daily weather maps", "News"),
                item("Chess", "Play chess", "weather"))
        val context = RuntimeEnvironment.getApplication()
        val adapter = SearchAdapter(items, { _, _ -> }, "bot",
                android.preference.PreferenceManager.getDefaultSharedPreferences(context), context)

        // "WEATHER" finds "Weather Now" by a name match that ignores case, but not "Sky", because
        // its lowercase description does not contain the uppercase query.
        adapter.filter.filter("WEATHER")
        assertEquals(listOf("Weather Now"), adapter.filteredList.map { it.name })
        adapter.filter.filter("weather")
        assertEquals(listOf("Weather Now", "Sky"), adapter.filteredList.map { it.name })
        // An empty query brings back all three items.
        adapter.filter.filter("")
        assertEquals(3, adapter.itemCount)
    }
}
