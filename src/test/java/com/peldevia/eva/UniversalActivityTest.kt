/*
 * Checks UniversalActivity, the screen that lists one item type either whole ("loadAll") or
 * filtered by the attributeName and attributeValue extras, against an in-memory database seeded
 * fresh before each test. Each test opens the screen with string extras, lets the main looper
 * deliver the data, then reads the rows' labels, the started intent or the views' visibility. Rows
 * come out in database key order, so c1, c2 and c3 list in that order.
 */
package com.peldevia.eva

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.peldevia.eva.TestSupport.open
import com.peldevia.eva.TestSupport.seedItem
import com.peldevia.eva.TestSupport.texts
import com.peldevia.eva.activities.Preview
import com.peldevia.eva.activities.SliderPreview
import com.peldevia.eva.activities.UniversalActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UniversalActivityTest {
    @Before
    fun setUp() {
        // Must run before seeding: it drops the shared database instance, so the writes below land
        // in a new tree and no test sees another's items.
        TestSupport.start()
        // Two of the three channels carry category Art, so the Art filter should keep c1 and c3
        // and drop c2.
        seedItem("channel", "c1", "Name" to "Daily Art", "Category" to "Art", "Link" to "tg://resolve?domain=dailyart")
        seedItem("channel", "c2", "Name" to "Headlines", "Category" to "News")
        seedItem("channel", "c3", "Name" to "Sketches", "Category" to "Art")
    }

    @Test
    fun listsTheItemsWhoseAttributeEqualsTheValueAndTapOpensPreview() {
        val activity = open(UniversalActivity::class.java, "toolbarTitle" to "Art", "attributeName" to "channelCategory",
                "attributeValue" to "Art", "itemType" to "channel")
        val list = activity.findViewById<RecyclerView>(R.id.universal_recyclerview)
        assertEquals(View.VISIBLE, list.visibility)
        assertEquals("Art", activity.supportActionBar!!.title)
        // Key order puts c1 before c3; the News channel c2 is filtered out.
        assertEquals(listOf("Daily Art", "Sketches"), texts(list, R.id.item_label))

        TestSupport.tap(list, 0)
        val preview = shadowOf(activity).nextStartedActivity
        assertEquals(Preview::class.java.name, preview.component!!.className)
        assertEquals("Daily Art", preview.getStringExtra("name"))
        assertEquals("tg://resolve?domain=dailyart", preview.getStringExtra("link"))
        assertEquals("Art", preview.getStringExtra("category"))
        assertEquals("channel", preview.getStringExtra("itemType"))
    }

    @Test
    fun loadAllListsEveryItemOfTheType() {
        val activity = open(UniversalActivity::class.java, "toolbarTitle" to "Channels", "loadAll" to "True", "itemType" to "channel")
        val list = activity.findViewById<RecyclerView>(R.id.universal_recyclerview)
        assertEquals(listOf("Daily Art", "Headlines", "Sketches"), texts(list, R.id.item_label))
    }

    @Test
    fun aTappedStickerPackOpensSliderPreview() {
        seedItem("sticker", "s1", "Name" to "Cats", "Author" to "Anna", "Image" to "https://img.example/cats")
        val activity = open(UniversalActivity::class.java, "toolbarTitle" to "Stickers", "loadAll" to "True", "itemType" to "sticker")
        TestSupport.tap(activity.findViewById(R.id.universal_recyclerview), 0)
        val slider = shadowOf(activity).nextStartedActivity
        assertEquals(SliderPreview::class.java.name, slider.component!!.className)
        assertEquals("Cats", slider.getStringExtra("name"))
        // The sticker was seeded with Author in place of Description, so this checks that the
        // author travels as the "description" extra, and that no itemType extra is sent, unlike
        // for Preview.
        assertEquals("Anna", slider.getStringExtra("description"))
        assertFalse(slider.hasExtra("itemType"))
    }

    @Test
    fun aClosedListNoLongerFollowsTheDatabase() {
        val filtered = TestSupport.launch(UniversalActivity::class.java, "toolbarTitle" to "Art",
                "attributeName" to "channelCategory", "attributeValue" to "Art", "itemType" to "channel")
        val all = TestSupport.launch(UniversalActivity::class.java, "toolbarTitle" to "Channels", "loadAll" to "True", "itemType" to "channel")
        val lists = listOf(filtered, all).map { it.get().findViewById<RecyclerView>(R.id.universal_recyclerview) }
        assertEquals(listOf(2, 3), lists.map { it.adapter!!.itemCount })
        // Both screens are destroyed before the new Art channel c4 is written; the database posts
        // change deliveries to the main looper and hands them only to listeners still registered,
        // so counts staying at 2 and 3 after idle show both screens stopped listening.
        filtered.destroy()
        all.destroy()
        seedItem("channel", "c4", "Name" to "Murals", "Category" to "Art")
        TestSupport.idle()
        assertEquals(listOf(2, 3), lists.map { it.adapter!!.itemCount })
    }

    @Test
    fun noMatchingItemShowsTheNotFoundView() {
        val activity = open(UniversalActivity::class.java, "toolbarTitle" to "Cars", "attributeName" to "channelCategory",
                "attributeValue" to "Cars", "itemType" to "channel")
        // "Cars" matches none of the seeded categories, so the not-found layout replaces the list.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.not_found_layout).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.universal_recyclerview).visibility)
    }
}
