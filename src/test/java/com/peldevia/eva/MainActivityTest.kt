/*
 * Robolectric tests of MainActivity's start-up and navigation. Each test builds the activity and
 * lets its animations finish by drawing frames. It then drives the toolbar, drawer, search
 * overlay, back key or dialogs, and checks started intents, view visibilities and shown dialogs.
 * Intents are read from the activity's shadow in start order, and dialogs through ShadowDialog's
 * latest dialog. Preferences persist across the activities built within one test, which the
 * first-run snackbar and start-count tests rely on.
 */
package com.peldevia.eva

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import com.peldevia.eva.activities.MainActivity
import com.peldevia.eva.activities.NewActivity
import com.peldevia.eva.activities.SearchActivity
import com.peldevia.eva.activities.SettingsActivity
import com.peldevia.eva.activities.WebViewTemplate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Jobs 1, 7, 15, 18, 19, 20: MainActivity's toolbar, drawer, search overlay, back key and dialogs. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before
    fun setUp() {
        TestSupport.start()
        TestSupport.seedBanner()
    }

    @Test
    fun startShowsToolbarDrawerAndFirstRunSnackbarWhoseMoreOpensUpdatePage() {
        val activity = launch()
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        assertEquals(R.id.search_box, toolbar.menu.getItem(0).itemId)
        // The first ImageButton among the toolbar's children is taken as the navigation button
        // that opens the drawer.
        toolbar.children().first { it is ImageButton }.performClick()
        // The drawer opens by animation, so frames are drawn before its state is checked.
        settle(activity)
        assertTrue(activity.findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START))
        val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
        assertEquals(listOf("Add new", "Feedback", "Invite friends", "Website", "Settings"),
                (0 until menu.size()).map { menu.getItem(it).title.toString() })

        // The snackbar is found by its message text; that text view's parent holds the action
        // button.
        val snackbar = find(activity.window.decorView, "Eva 4.0")!!.parent as View
        snackbar.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        val update = next(activity, WebViewTemplate::class.java)
        assertEquals("https://app-host.example/eva/update", update.getStringExtra("loading_link"))
        assertEquals("Eva 4.0", update.getStringExtra("title"))
    }

    @Test
    fun updateSnackbarShowsOnlyOnFirstRun() {
        launch()
        // The second launch in the same test sees the first run already recorded, so no snackbar
        // may appear.
        val again = launch()
        assertNull(find(again.window.decorView, "Eva 4.0"))
    }

    @Test
    fun searchItemRevealsOverlayWhoseQueryOpensSearchAndBackArrowCloses() {
        val activity = launch()
        openSearch(activity)
        val overlay = activity.findViewById<View>(R.id.search_layout)
        assertEquals(View.VISIBLE, overlay.visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.filter_layout).visibility)
        // The overlay closes by animation, hence the settle before checking it is gone.
        activity.findViewById<View>(R.id.search_back).performClick()
        settle(activity)
        assertEquals(View.GONE, overlay.visibility)

        assertEquals("cats" to "bot", search(activity, R.id.filter_bots_check, "cats"))
        assertEquals(View.GONE, overlay.visibility)
    }

    @Test
    fun searchTypeBoxesAreExclusiveAndFallBackToSticker() {
        val activity = launch()
        val boxes = listOf(R.id.filter_bots_check, R.id.filter_channels_check, R.id.filter_stickers_check, R.id.filter_groups_check)
        // Each pass opens the overlay again and clicks one box; the check after it shows that the
        // click cleared the others, e.g. clicking channels after bots leaves only channels
        // checked.
        for ((box, type) in boxes.zip(listOf("bot", "channel", "sticker", "group"))) {
            assertEquals("q" to type, search(activity, box, "q"))
            assertEquals(boxes.map { it == box }, boxes.map { checkBox(activity, it).isChecked })
        }
        // Clicking the checked box again leaves none checked: the search is for stickers.
        assertEquals("q" to "sticker", search(activity, R.id.filter_groups_check, "q"))
        assertEquals(listOf(false, false, false, false), boxes.map { checkBox(activity, it).isChecked })
        // Should several be checked, bots wins over channels, and channels over groups.
        boxes.forEach { checkBox(activity, it).isChecked = it != R.id.filter_stickers_check }
        assertEquals("q" to "bot", search(activity, null, "q"))
        boxes.forEach { checkBox(activity, it).isChecked = it != R.id.filter_bots_check }
        assertEquals("q" to "channel", search(activity, null, "q"))
    }

    @Test
    fun drawerItemsOpenFeedbackInviteWebSettingsAndAddNew() {
        val activity = launch()
        val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
        // Calls the navigation handler directly instead of tapping the drawer, and returns the
        // intent that the handler started.
        fun select(id: Int): Intent {
            activity.onNavigationItemSelected(menu.findItem(id))
            return shadowOf(activity).nextStartedActivity
        }
        select(R.id.feedback).let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals("https://app-host.example/eva/support", it.dataString)
        }
        select(R.id.invite).let {
            assertEquals(Intent.ACTION_CHOOSER, it.action)
            val share = it.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_SEND, share.action)
            assertEquals(activity.getString(R.string.invite_more), share.getStringExtra(Intent.EXTRA_TEXT))
            // The invite also shows a thanks toast, read here from ShadowToast.
            assertEquals("Thanks for your support!", ShadowToast.getTextOfLatestToast())
        }
        select(R.id.web).let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals("https://app-host.example/eva", it.dataString)
        }
        // Settings and Add new are checked only by their target class.
        assertEquals(SettingsActivity::class.java.name, select(R.id.settings).component!!.className)
        assertEquals(NewActivity::class.java.name, select(R.id.add_new).component!!.className)
    }

    @Test
    fun backClosesDrawerThenSearchThenAsksToQuit() {
        val activity = launch()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        // The overlay is opened before the drawer, so back must close them in reverse order: the
        // drawer, then the overlay, then the quit dialog.
        openSearch(activity)
        drawer.openDrawer(GravityCompat.START)
        settle(activity)
        back(activity)
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.search_layout).visibility)
        back(activity)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.search_layout).visibility)
        // No dialog yet shows that the first two presses were used up without asking to quit.
        assertNull(ShadowDialog.getLatestDialog())
        back(activity)
        assertEquals("Do you really want to quit?", dialogText(R.id.ld_title))
        assertFalse(activity.isFinishing)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ld_btn_yes).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun startCountAsksToFollowOnNinthAndToRateOnEleventhCreationOnly() {
        // lateinit because last is assigned inside the map lambda and read after it.
        lateinit var last: MainActivity
        val titles = (1..12).map {
            // Dialogs from earlier creations stay in the shown list, so comparing the size before
            // and after tells whether this creation showed one.
            val before = ShadowDialog.getShownDialogs().size
            last = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            TestSupport.idle()
            if (ShadowDialog.getShownDialogs().size > before) dialogText(R.id.ld_title) else null
        }
        // Index 8 is the ninth creation and index 10 the eleventh; after twelve creations the
        // stored counter is expected to be 11, one less than the creations.
        assertEquals(List(8) { null } + listOf("Follow us on Telegram", null, "Do you like Eva?", null), titles)
        assertEquals(11, last.getPreferences(Context.MODE_PRIVATE).getInt("counter", 0))
    }

    @Test
    fun offlineEveryScreenShowsNoInternetDialog() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A disconnected Wi-Fi network is made the active one, so the network info is not null but
        // reports not connected.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED))
        val activity = launch()
        assertEquals("No internet connection", dialogText(R.id.ld_title))
        assertEquals("Please check your internet connection.", dialogText(R.id.ld_message))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ld_btn_yes).performClick()
        // Clicking the yes button dismisses the dialog, so it is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        activity.onNavigationItemSelected(activity.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.settings))
        // SettingsActivity is built from the intent the drawer started, to check that the offline
        // dialog also appears on another screen.
        Robolectric.buildActivity(SettingsActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
        TestSupport.idle()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals("No internet connection", dialogText(R.id.ld_title))
    }

    private fun launch(): MainActivity =
            Robolectric.buildActivity(MainActivity::class.java).setup().get().also { settle(it) }

    /** A second of 16 ms frames, drawn as the display would (the drawer moves only while drawn), so animations end. */
    private fun settle(activity: Activity) {
        val window = activity.window.decorView
        // Bitmap.createBitmap throws for a zero width or height, so this needs an activity whose
        // window is already laid out.
        val frame = Canvas(Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888))
        // 60 frames of 16 ms make 960 ms, just under a second of animation time.
        repeat(60) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            window.draw(frame)
        }
    }

    private fun next(activity: Activity, screen: Class<*>): Intent = shadowOf(activity).nextStartedActivity.also {
        assertEquals(screen.name, it.component!!.className)
    }

    /**
     * Casts to ViewGroup, so it throws on a leaf view; find calls it only for ViewGroups.
     */
    private fun View.children() = (0 until (this as ViewGroup).childCount).map { getChildAt(it) }

    /**
     * Searches depth first and returns the first TextView whose text equals text exactly, or null
     * when none does.
     */
    private fun find(view: View, text: String): TextView? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> view.children().firstNotNullOfOrNull { find(it, text) }
        else -> null
    }

    /**
     * Reads from the most recently shown dialog, so a check must come right after the dialog it
     * targets.
     */
    private fun dialogText(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id).text.toString()

    private fun checkBox(activity: Activity, id: Int) = activity.findViewById<androidx.appcompat.widget.AppCompatCheckBox>(id)

    private fun openSearch(activity: Activity) {
        // performIdentifierAction runs the item's action as a tap would, without the item being
        // drawn on screen.
        activity.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.search_box, 0)
        settle(activity)
    }

    /** Opens the overlay, clicks box, submits query: the started SearchActivity's query and type. */
    private fun search(activity: Activity, box: Int?, query: String): Pair<String?, String?> {
        openSearch(activity)
        if (box != null) checkBox(activity, box).performClick()
        // search_src_text is the AppCompat SearchView's own edit field.
        val text = activity.findViewById<EditText>(androidx.appcompat.R.id.search_src_text)
        text.setText(query)
        // Sending IME_ACTION_SEARCH submits the query as the keyboard's search key would.
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        settle(activity)
        val started = next(activity, SearchActivity::class.java)
        return started.getStringExtra("attributeValue") to started.getStringExtra("typeValue")
    }

    private fun back(activity: Activity) {
        // Activity treats back as pressed on a key up that follows a tracked key down, so both
        // events are sent.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        settle(activity)
    }
}
