/*
 * Drives MainActivity's five tabs on data stored through TestSupport.seed under each type's
 * English list path. entries builds those lists, with entry 2 sponsored and chosen entries marked
 * editor's choice. checkList and assertLoadAll then check, for every list tab, the row colouring,
 * the extras passed on a tap and the load-all button. The activity field is set by launch or
 * directly, and select, page and next all read it. The bots and groups tests show those pages
 * build their list only when first selected. The last test shows a page rebuilt by detach and
 * attach reads again while its old views stop following changes.
 */
package com.peldevia.eva

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.peldevia.eva.activities.CategoriesList
import com.peldevia.eva.activities.MainActivity
import com.peldevia.eva.activities.Preview
import com.peldevia.eva.activities.SliderPreview
import com.peldevia.eva.activities.UniversalActivity
import com.peldevia.eva.activities.WebViewTemplate
import com.peldevia.eva.fragments.BotsFragment
import com.peldevia.eva.fragments.ChannelsFragment
import com.peldevia.eva.fragments.GroupsFragment
import com.peldevia.eva.fragments.MoreFragment
import com.peldevia.eva.fragments.StickersFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 2-6: the five tabs of MainActivity, on a seeded database. */
@RunWith(RobolectricTestRunner::class)
class TabsTest {
    /**
     * Each test sets this before calling select, page or next; lateinit throws if they run first.
     */
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        TestSupport.start()
        TestSupport.seedBanner()
    }

    @Test
    fun channelsTabShowsFirst30WithSponsoredRowsOpensPreviewAndLoadAll() {
        // 31 channels are stored, but only the first 30 become rows.
        TestSupport.seed("channels/en/channels_list", entries("channel", 31))
        val page = launch(0, ChannelsFragment::class.java)
        checkList(page, "channel", 30, Preview::class.java)
        assertLoadAll(page, "channel")
    }

    @Test
    fun botsTabLoadsWhenFirstShown() {
        TestSupport.seed("bots/en/bots_list", entries("bot", 10))
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestSupport.idle()
        val page = page(BotsFragment::class.java)
        // Before the bots tab is selected its list has no adapter, so the page loads only once
        // shown.
        assertNull(page.findViewById<RecyclerView>(R.id.feeds_recycler_view).adapter)
        select(1)
        checkList(page, "bot", 10, Preview::class.java)
        assertLoadAll(page, "bot")
    }

    @Test
    fun stickersTabShowsFirst20PacksAsGridAndOpensSliderPreview() {
        TestSupport.seed("stickers/en/stickers_list", entries("sticker", 21))
        val page = launch(2, StickersFragment::class.java)
        val list = page.findViewById<RecyclerView>(R.id.feeds_recycler_view)
        // Stickers use a two-column grid and show 20 of the 21 packs stored.
        assertEquals(2, (list.layoutManager as GridLayoutManager).spanCount)
        checkList(page, "sticker", 20, SliderPreview::class.java)
        assertLoadAll(page, "sticker")
    }

    @Test
    fun groupsTabLoadsWhenFirstShown() {
        TestSupport.seed("groups/en/groups_list", entries("group", 10))
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestSupport.idle()
        val page = page(GroupsFragment::class.java)
        assertNull(page.findViewById<RecyclerView>(R.id.feeds_recycler_view).adapter)
        select(3)
        checkList(page, "group", 10, Preview::class.java)
        assertLoadAll(page, "group")
    }

    @Test
    fun moreTabShowsBannerTilesAndOneEditorsChoice() {
        // Channels 2 and 3 are marked editor's choice, yet the editor's choice list is expected to
        // hold one row, channel 2.
        TestSupport.seed("channels/en/channels_list", entries("channel", 3, home = setOf(2, 3)))
        val page = launch(4, MoreFragment::class.java)
        // Title and description come from the banner data stored in setUp.
        assertEquals("Welcome", page.findViewById<TextView>(R.id.title).text.toString())
        assertEquals("What is new", page.findViewById<TextView>(R.id.description).text.toString())
        page.findViewById<View>(R.id.main_page).performClick()
        next(WebViewTemplate::class.java).let {
            assertEquals("https://news.example/eva", it.getStringExtra("loading_link"))
            assertEquals("Welcome", it.getStringExtra("title"))
        }
        // Each of the four tiles opens CategoriesList with its own item type.
        for ((tile, type) in listOf(R.id.stickers_layout to "sticker", R.id.bots_layout to "bot",
                R.id.channels_layout to "channel", R.id.groups_layout to "group")) {
            page.findViewById<View>(tile).performClick()
            assertEquals(type, next(CategoriesList::class.java).getStringExtra("itemType"))
        }
        val editors = page.findViewById<RecyclerView>(R.id.editor_choice_menu)
        assertEquals(1, editors.adapter!!.itemCount)
        assertEquals("channel 2", text(editors.layoutManager!!.findViewByPosition(0)!!, R.id.name))
        TestSupport.tap(editors, 0)
        // Tapping the editor's choice row passes its language to Preview.
        assertEquals("English", next(Preview::class.java).getStringExtra("language"))
        page.findViewById<View>(R.id.view_more_button).performClick()
        next(UniversalActivity::class.java).let {
            assertEquals("channelHome", it.getStringExtra("attributeName"))
            assertEquals("True", it.getStringExtra("attributeValue"))
            assertEquals("channel", it.getStringExtra("itemType"))
        }
    }

    /** As the pager does with a page it lets go: the page's view is destroyed, then made anew when the page comes back. */
    @Test
    fun aRecreatedPageLoadsAgainAndItsOldViewNoLongerFollowsTheDatabase() {
        val types = listOf("channel", "bot", "sticker", "group")
        for (type in types) TestSupport.seed("${type}s/en/${type}s_list", entries(type, 3))
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestSupport.idle()
        // Selecting every tab once makes each page create its view and load, so every list holds 3
        // items before the rebuild.
        for (tab in 0..4) select(tab)
        val pages = listOf(ChannelsFragment::class.java, BotsFragment::class.java, StickersFragment::class.java,
                GroupsFragment::class.java, MoreFragment::class.java).map { page -> activity.supportFragmentManager.fragments.first { page.isInstance(it) } }
        val oldLists = pages.take(4).map { it.requireView().findViewById<RecyclerView>(R.id.feeds_recycler_view).adapter!! }
        val oldTitle = pages[4].requireView().findViewById<TextView>(R.id.title)
        // Detaching and then attaching all five pages, each step committed at once, destroys each
        // page's view and creates a new one.
        activity.supportFragmentManager.beginTransaction().apply { pages.forEach { detach(it) } }.commitNow()
        activity.supportFragmentManager.beginTransaction().apply { pages.forEach { attach(it) } }.commitNow()

        // After the rebuild every type is stored again with 4 items and the banner name changes.
        // The old adapters must stay at 3 and the old title at "Welcome", while each new view
        // shows 4 items or "Welcome back" once its tab is selected.
        for (type in types) TestSupport.seed("${type}s/en/${type}s_list", entries(type, 4))
        TestSupport.seed("viewpager/en/1/name", "Welcome back")
        TestSupport.idle()
        assertEquals(listOf(3, 3, 3, 3), oldLists.map { it.itemCount })
        assertEquals("Welcome", oldTitle.text.toString())
        for (tab in 0..3) {
            select(tab)
            assertEquals(4, pages[tab].requireView().findViewById<RecyclerView>(R.id.feeds_recycler_view).adapter!!.itemCount)
        }
        select(4)
        assertEquals("Welcome back", pages[4].requireView().findViewById<TextView>(R.id.title).text.toString())
    }

    /** count entries k01.. of one type; entry 2 is sponsored, those in home are editor's choice. */
    private fun entries(type: String, count: Int, home: Set<Int> = emptySet()) = (1..count).associate { i ->
        "k%02d".format(i) to mapOf("${type}Name" to "$type $i", "${type}Link" to "https://t.me/$type$i",
                "${type}Description" to "about $i", "${type}Author" to "author $i",
                "${type}Image" to "https://img.example/$type$i", "${type}Category" to "News",
                "${type}Language" to "English", "${type}Home" to (if (i in home) "True" else "False"),
                "${type}Ad" to (if (i == 2) "True" else "False"))
    }

    private fun launch(tab: Int, fragment: Class<out Fragment>): View {
        // Builds and sets up a new MainActivity into the shared field, then selects the tab and
        // returns the view of the first fragment of the given class.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestSupport.idle()
        select(tab)
        return page(fragment)
    }

    private fun select(tab: Int) {
        activity.findViewById<TabLayout>(R.id.tabs).getTabAt(tab)!!.select()
        // Lets the selected page react before callers check it.
        TestSupport.idle()
    }

    /**
     * Picks the first fragment of that class; requireView throws if its view has not been created.
     */
    private fun page(fragment: Class<out Fragment>) =
            activity.supportFragmentManager.fragments.first { fragment.isInstance(it) }.requireView()

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    /**
     * Takes the next started intent and rejects it unless it targets the expected class.
     */
    private fun next(screen: Class<*>): Intent = shadowOf(activity).nextStartedActivity.also {
        assertEquals(screen.name, it.component!!.className)
    }

    /** count rows; row 1 (entry 2) amber with its label, row 0 plain; a tap on row 1 opens screen with its fields. */
    private fun checkList(page: View, type: String, count: Int, screen: Class<*>) {
        val list = page.findViewById<RecyclerView>(R.id.feeds_recycler_view)
        assertEquals(count, list.adapter!!.itemCount)
        val plain = list.layoutManager!!.findViewByPosition(0)!!
        val sponsored = list.layoutManager!!.findViewByPosition(1)!!
        assertEquals("$type 1", text(plain, R.id.name))
        assertEquals(View.GONE, plain.findViewById<View>(R.id.sponsored_text).visibility)
        // A plain row has a ColorDrawable background of color 0, fully transparent, while the
        // sponsored row uses md_amber_500.
        assertEquals(0, (plain.background as ColorDrawable).color)
        assertEquals(View.VISIBLE, sponsored.findViewById<View>(R.id.sponsored_text).visibility)
        assertEquals(ContextCompat.getColor(activity, R.color.md_amber_500), (sponsored.background as ColorDrawable).color)
        // The row's imageLink view holds the image address as text.
        assertEquals("https://img.example/${type}2", text(sponsored, R.id.imageLink))
        TestSupport.tap(list, 1)
        val preview = next(screen)
        val expected = mutableMapOf("name" to "$type 2", "link" to "https://t.me/${type}2",
                "description" to if (type == "sticker") "author 2" else "about 2",
                "image" to "https://img.example/${type}2", "editor" to "False", "language" to "English",
                "category" to "News")
        if (type != "sticker") expected["itemType"] = type
        // Comparing the expected map with a copy whose values come from the intent's extras
        // reports every mismatched key in one failure.
        assertEquals(expected, expected.mapValues { preview.getStringExtra(it.key) })
    }

    /** Scrolled to the end, the "load all" button shows and opens UniversalActivity on all items of type. */
    private fun assertLoadAll(page: View, type: String) {
        val button = page.findViewById<View>(R.id.action_button)
        assertEquals(View.GONE, button.visibility)
        // Scrolling by 100000 pixels reaches the end of any of these lists; idle then lets the
        // scroll handling show the button.
        page.findViewById<RecyclerView>(R.id.feeds_recycler_view).scrollBy(0, 100_000)
        TestSupport.idle()
        assertEquals(View.VISIBLE, button.visibility)
        button.performClick()
        val all = next(UniversalActivity::class.java)
        // loadAll is passed as the string "True", together with the item type.
        assertEquals("True", all.getStringExtra("loadAll"))
        assertEquals(type, all.getStringExtra("itemType"))
    }
}
