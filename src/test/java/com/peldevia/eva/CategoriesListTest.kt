/*
 * Robolectric test of CategoriesList. It opens the screen with an itemType extra, checks how many
 * categories the grid shows and the first few names in order. It then taps a cell and checks the
 * extras sent to UniversalActivity.
 */
package com.peldevia.eva

import androidx.recyclerview.widget.RecyclerView
import com.peldevia.eva.TestSupport.open
import com.peldevia.eva.TestSupport.texts
import com.peldevia.eva.activities.CategoriesList
import com.peldevia.eva.activities.UniversalActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CategoriesListTest {
    @Before
    fun setUp() = TestSupport.start()

    @Test
    fun showsTheCategoriesOfOneTypeAndTapOpensTheListFilteredOnThatCategory() {
        val activity = open(CategoriesList::class.java, "itemType" to "bot")
        val grid = activity.findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals(8, grid.adapter!!.itemCount)
        assertEquals(listOf("Games", "Talks", "News"), texts(grid, R.id.category_name).take(3))

        // Position 1 is the second category, so the started list must carry that category's title
        // and filter value.
        TestSupport.tap(grid, 1)
        val list = shadowOf(activity).nextStartedActivity
        assertEquals(UniversalActivity::class.java.name, list.component!!.className)
        assertEquals("Talks", list.getStringExtra("toolbarTitle"))
        assertEquals("botCategory", list.getStringExtra("attributeName"))
        // The filter value is compared with the string resource rather than a literal, so the test
        // keeps matching if the resource changes.
        assertEquals(activity.getString(R.string.b_talks_fire), list.getStringExtra("attributeValue"))
        assertEquals("bot", list.getStringExtra("itemType"))
    }

    @Test
    fun aMissingOrUnknownTypeShowsTheChannelCategories() {
        // A fresh activity is opened for each case, so the null extra and the unknown type are
        // checked on separate grids and must give the same list.
        for (type in listOf(null, "planet")) {
            val grid = open(CategoriesList::class.java, "itemType" to type).findViewById<RecyclerView>(R.id.recycler_view)
            assertEquals(20, grid.adapter!!.itemCount)
            assertEquals(listOf("Anime", "Art"), texts(grid, R.id.category_name).take(2))
        }
    }
}
