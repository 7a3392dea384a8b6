/*
 * Hosts the main screen: a five-page tabbed pager, a navigation drawer, a toolbar search panel and
 * one-off prompts shown on launch. onCreate wires the pager, tabs, toolbar and drawer, then runs
 * the launch counter and update notice once per creation. The search panel is built lazily from a
 * ViewStub on the first toolbar search tap; openSearch and closeSearch then reveal and hide it
 * with circular animations. The four filter checkboxes behave as a single choice, and submitting a
 * query passes the text and chosen type to SearchActivity. The back key closes the drawer first,
 * then the search panel, and otherwise asks before quitting.
 */
package com.peldevia.eva.activities

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewStub
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.peldevia.eva.R
import com.peldevia.eva.fragments.BotsFragment
import com.peldevia.eva.fragments.ChannelsFragment
import com.peldevia.eva.fragments.GroupsFragment
import com.peldevia.eva.fragments.MoreFragment
import com.peldevia.eva.fragments.StickersFragment
import com.peldevia.eva.lovely.LovelyStandardDialog
import com.peldevia.eva.utils.SnackbarHelper

import es.dmoral.toasty.Toasty

import io.codetail.widget.RevealFrameLayout

class MainActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {
    /*TABLAYOUT*/
    private var mSectionsPagerAdapter: SectionsPagerAdapter? = null
    /**
     * These search views stay null until initializeSearch inflates the stub; openSearch and
     * closeSearch dereference them with !!, so closeSearch must not run before the first
     * openSearch.
     */
    private var searchCard: CardView? = null
    private var searchView: SearchView? = null
    private var searchLayout: RevealFrameLayout? = null
    private var filterLayout: LinearLayout? = null
    /**
     * The ViewStub can be inflated only once, so this flag makes openSearch call initializeSearch
     * just on its first use and reuse the views afterwards.
     */
    private var searchInitialized: Boolean = false
    /**
     * Keeps the options menu passed to onCreateOptionsMenu, so it stays null until the toolbar
     * menu has been created.
     */
    var menu: Menu? = null
    /**
     * Set true as soon as openSearch starts and cleared only when the closing animation ends, so
     * onBackPressed treats a panel that is still shrinking as open.
     */
    internal var isSearchOpened = false

    /**
     * Only hidden in the shown code, when the closing animation ends.
     */
    private var searchLoading: ProgressBar? = null

    /**
     * Resolves android:attr/colorAccent from the context's theme. If the attribute is missing, or
     * an exception is thrown, the result is 0.
     */
    fun getColorAccent(context: Context): Int {
        try {
            val typedValue = TypedValue()
            context.theme.resolveAttribute(android.R.attr.colorAccent, typedValue, true)
            return typedValue.data
        } catch (exception: Exception) {
            return TypedValue().data
        }

    }

    /**
     * Unregistered and cleared by unregisterSearch; it stays null unless something assigns it.
     */
    private var searchReceiver: BroadcastReceiver? = null

    /**
     * Returning true makes the inflated menu visible; the toolbar search item is handled in
     * onOptionsItemSelected.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        this.menu = menu
        inflater.inflate(R.menu.main_menu, menu)
        return true

    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        val id = item.itemId

        when (id) {

            R.id.add_new -> {
                onResume()
                val newIntent = Intent(applicationContext, NewActivity::class.java)
                startActivity(newIntent)
            }

            R.id.feedback -> {
                onResume()
                val intent = Intent(Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.eva_support)))
                startActivity(intent)
            }

            R.id.invite -> {
                onResume()
                val shareIntent = Intent(android.content.Intent.ACTION_SEND)
                shareIntent.type = "text/plain"
                shareIntent.putExtra(Intent.EXTRA_TEXT, resources.getString(R.string.invite_more))
                startActivity(Intent.createChooser(shareIntent, resources.getString(R.string.invite)))
                // The toast is shown right after the chooser starts, whether or not the user goes
                // on to share.
                Toasty.info(applicationContext, getString(R.string.thanks_support), Toast.LENGTH_LONG, true).show()
            }

            R.id.web -> {
                onResume()
                val intent = Intent(Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.site)))
                startActivity(intent)
            }

            R.id.settings -> {
                onResume()
                val newIntent = Intent(applicationContext, SettingsActivity::class.java)
                startActivity(newIntent)
            }

        }
        // Every item closes the drawer, so it is closed when the user comes back from a screen.
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.closeDrawer(Gravity.START)
        return true
    }

    /**
     * Only the search item is consumed here; any other item falls through to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.search_box) {
            openSearch()
            true

        } else {
            super.onOptionsItemSelected(item)

        }
    }

    /**
     * Builds the rating prompt that telegram() shows once the launch counter reaches 10. The
     * positive button opens the app's store page and the negative button opens the support address
     * from resources.
     */
    private fun initRate() {

        val lovelyStandardDialog = LovelyStandardDialog(this)
        lovelyStandardDialog.setButtonsColorRes(R.color.colorPrimary)
        lovelyStandardDialog.setIcon(R.drawable.love_donation)
        lovelyStandardDialog.setTitle(R.string.rate_hello)
        lovelyStandardDialog.setMessage(R.string.rate_more)
        lovelyStandardDialog.setPositiveButton(R.string.ok, View.OnClickListener {
            val intent = Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.peldevia.eva"))
            startActivity(intent)
        })

        lovelyStandardDialog.setNegativeButton(R.string.feedback, View.OnClickListener {
            val intent = Intent(Intent.ACTION_VIEW,
                    Uri.parse(getString(R.string.eva_support)))
            startActivity(intent)
        })
        lovelyStandardDialog.setNeutralButton(R.string.later, null)
        lovelyStandardDialog.show()


    }

    /**
     * Shows a persistent update notice once, controlled by a boolean preference that defaults to
     * true and is written false right after the snackbar is shown.
     */
    private fun initUpdated() {
        if (preferences!!.getBoolean("new_41", true)) {
            val appName = getString(R.string.app_name) + " 4.0"
            val snackbar = Snackbar.make(findViewById(R.id.drawer_layout), appName,
                    Snackbar.LENGTH_INDEFINITE)

            SnackbarHelper.configSnackbar(this, snackbar)
            // The action opens WebViewTemplate, passing the page address under "loading_link" and
            // the heading under "title".
            snackbar.setAction(R.string.more) {
                val intent = Intent(this@MainActivity, WebViewTemplate::class.java)
                intent.putExtra("loading_link", getString(R.string.update_link))
                intent.putExtra("title", appName)
                startActivity(intent)
            }
            snackbar.show()
            // Clearing the flag immediately means the notice appears on only one launch, even if
            // the user never taps its action.
            preferences!!.edit().putBoolean("new_41", false).apply()


        }
    }

    /**
     * Inflates the search stub, caches its views and wires the query and checkbox listeners. It
     * must run only once, and it runs before openSearch touches any of these fields.
     */
    private fun initializeSearch() {
        val stub = findViewById<ViewStub>(R.id.stub_search)
        stub.inflate()
        searchLayout = findViewById<RevealFrameLayout>(R.id.search_layout)
        searchLayout!!.setOnClickListener(this)
        searchCard = findViewById<CardView>(R.id.search_card)

        searchView = findViewById<SearchView>(R.id.search_view)
        searchLayout!!.setVisibility(View.VISIBLE)
        // The reveal radius reaches the farthest corner from the card centre. For example, left 0
        // and right 400 give cx 200; top 0 and bottom 100 give cy 50; a 400x100 card gives dx 200
        // and dy 50; the radius is hypot(200, 50), about 206.2.
        val cx = (searchCard!!.left + searchCard!!.right) / 2
        val cy = (searchCard!!.top + searchCard!!.bottom) / 2
        val dx = Math.max(cx, searchCard!!.width - cx)
        val dy = Math.max(cy, searchCard!!.height - cy)
        val finalRadius = Math.hypot(dx.toDouble(), dy.toDouble()).toFloat()
        val anim = ViewAnimationUtils.createCircularReveal(searchCard, cx, cy, 0f, finalRadius)

        anim.interpolator = AccelerateDecelerateInterpolator()
        anim.duration = 200
        anim.start()

        // Reaches the SearchView's internal text field by its platform id to grey the hint text.
        val search_text = searchView!!.findViewById<EditText>(R.id.search_src_text)
        search_text.setHintTextColor(resources.getColor(R.color.md_grey_500))

        searchView!!.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Closes the panel first, then starts SearchActivity with the query under
            // "attributeValue" and the chosen type under "typeValue".
            override fun onQueryTextSubmit(query: String): Boolean {
                closeSearch()
                val searchIntent = Intent(applicationContext, SearchActivity::class.java)
                searchIntent.putExtra("attributeValue", query)
                // The checkboxes are tested in the order bots, channels, groups. If none of them
                // is checked, including when the stickers box is also unchecked, the type falls
                // back to "sticker".
                val filter_type = if (findViewById<AppCompatCheckBox>(R.id.filter_bots_check).isChecked)
                    "bot"
                else if (findViewById<AppCompatCheckBox>(R.id.filter_channels_check).isChecked)
                    "channel"
                else if (findViewById<AppCompatCheckBox>(R.id.filter_groups_check).isChecked)
                    "group"
                else
                    "sticker"
                searchIntent.putExtra("typeValue", filter_type)
                startActivity(searchIntent)
                return true
            }

            // Returning true with no other work means typing triggers nothing; a search starts
            // only on submit.
            override fun onQueryTextChange(query: String): Boolean {
                return true
            }
        })
        findViewById<View>(R.id.search_back).setOnClickListener(this)
        filterLayout = findViewById<LinearLayout>(R.id.filter_layout)
        searchLoading = findViewById<ProgressBar>(R.id.search_loading)

        findViewById<AppCompatCheckBox>(R.id.filter_channels_check).setOnClickListener(this)
        findViewById<AppCompatCheckBox>(R.id.filter_bots_check).setOnClickListener(this)
        findViewById<AppCompatCheckBox>(R.id.filter_stickers_check).setOnClickListener(this)
        findViewById<AppCompatCheckBox>(R.id.filter_groups_check).setOnClickListener(this)


        searchInitialized = true

    }

    /**
     * Computes the reveal centre and radius, makes the panel and filters visible and clickable,
     * then plays a 200 ms expanding reveal on the card. On the first call it builds the panel
     * first and uses a fixed centre and radius instead of measuring the card.
     */
    private fun openSearch() {
        val cx: Int
        val cy: Int
        val finalRadius: Float
        if (searchInitialized) {
            cx = (searchCard!!.left + searchCard!!.right) / 2
            cy = (searchCard!!.top + searchCard!!.bottom) / 2
            val dx = Math.max(cx, searchCard!!.width - cx)
            val dy = Math.max(cy, searchCard!!.height - cy)
            finalRadius = Math.hypot(dx.toDouble(), dy.toDouble()).toFloat()
        } else {
            // initializeSearch already plays its own reveal, so on the first open the card
            // animates twice in a row.
            initializeSearch()
            cx = 720
            cy = 210
            finalRadius = 750f
        }
        isSearchOpened = true

        searchLayout!!.setVisibility(View.VISIBLE)
        filterLayout!!.visibility = View.VISIBLE
        searchLayout!!.isClickable = true
        val anim = ViewAnimationUtils.createCircularReveal(searchCard, cx, cy, 0f, finalRadius)
        anim.interpolator = AccelerateDecelerateInterpolator()
        anim.duration = 200
        anim.start()
        searchCard!!.isClickable = true
        // Un-iconifying expands the SearchView into its text-entry form.
        searchView!!.isIconified = false


        // Walks SearchView's internal child hierarchy by fixed indexes 0, 2, 1 and 0 to reach the
        // text field. The casts throw if that layout is arranged differently. setTextSize(float)
        // takes a value in sp.
        val linearLayout1 = searchView!!.getChildAt(0) as LinearLayout
        val linearLayout2 = linearLayout1.getChildAt(2) as LinearLayout
        val linearLayout3 = linearLayout2.getChildAt(1) as LinearLayout
        val autoComplete = linearLayout3.getChildAt(0) as AutoCompleteTextView
        autoComplete.setTextSize(16F)

    }

    /**
     * Assigns the five icons in tab order and adds a listener that still moves the pager while
     * tinting the selected icon white and the deselected icon with the theme accent.
     */
    private fun setupTabIcons() {
        val tabIcons = intArrayOf(R.drawable.delta, R.drawable.robot, R.drawable.sticker_emoji, R.drawable.groups, R.drawable.dots_horizontal)
        findViewById<TabLayout>(R.id.tabs).getTabAt(0)!!.setIcon(tabIcons[0])
        findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.setIcon(tabIcons[1])
        findViewById<TabLayout>(R.id.tabs).getTabAt(2)!!.setIcon(tabIcons[2])
        findViewById<TabLayout>(R.id.tabs).getTabAt(3)!!.setIcon(tabIcons[3])
        findViewById<TabLayout>(R.id.tabs).getTabAt(4)!!.setIcon(tabIcons[4])
        // The listener only reacts to later selection changes, so onCreate tints the initially
        // selected tab 0 itself.
        findViewById<TabLayout>(R.id.tabs).addOnTabSelectedListener(object : TabLayout.ViewPagerOnTabSelectedListener(findViewById(R.id.view_pager)) {


            override fun onTabSelected(tab: TabLayout.Tab) {
                findViewById<ViewPager>(R.id.view_pager).currentItem = tab.position
                val color = ContextCompat.getColor(this@MainActivity, R.color.white)
                tab.icon!!.setColorFilter(color, PorterDuff.Mode.SRC_IN)

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                // getColorAccent returns 0 if the attribute cannot be resolved, and that value is
                // then used as the filter colour.
                tab.icon!!.setColorFilter(getColorAccent(this@MainActivity), PorterDuff.Mode.SRC_IN)



            }

        })


    }

    /**
     * Only the positive button finishes the activity; the negative button just leaves the dialog's
     * default behaviour.
     */
    private fun showExitDialog() {
        LovelyStandardDialog(this)
                .setButtonsColorRes(R.color.colorPrimary)
                .setIcon(R.drawable.splash_icon)
                .setTitle(R.string.really_quit_question)
                .setPositiveButton(R.string.yes, View.OnClickListener { finish() })
                .setNegativeButton(R.string.no, null)
                .show()

    }

    private fun showTelegramDialog() {
        LovelyStandardDialog(this)
                .setButtonsColorRes(R.color.colorPrimary)
                .setIcon(R.drawable.love_donation)
                .setTitle(R.string.follow_us)
                .setMessage(R.string.follow_us_more)
                .setPositiveButton(R.string.ok, View.OnClickListener {
                    val intent = Intent(Intent.ACTION_VIEW,
                            Uri.parse(getString(R.string.telegram_link)))
                    startActivity(intent)
                })
                .setNegativeButton(R.string.later, null)
                .show()

    }


    /**
     * Copies the field into a local so the null check and the unregister use the same reference,
     * then nulls it so a later call does not unregister twice.
     */
    private fun unregisterSearch() {
        val receiver = searchReceiver
        if (receiver != null) {
            unregisterReceiver(receiver)
            searchReceiver = null
        }


    }

    /**
     * Disables clicks at once, clears the query without submitting it, and plays the reveal in
     * reverse from the full radius down to 0. The views are hidden and isSearchOpened is cleared
     * only in onAnimationEnd, 200 ms later.
     */
    fun closeSearch() {
        searchLayout!!.isClickable = false
        searchCard!!.isClickable = false
        unregisterSearch()

        searchView!!.setQuery("", false)

        val cx = (searchCard!!.left + searchCard!!.right) / 2
        val cy = (searchCard!!.top + searchCard!!.bottom) / 2
        val dx = Math.max(cx, searchCard!!.width - cx)
        val dy = Math.max(cy, searchCard!!.height - cy)
        val finalRadius = Math.hypot(dx.toDouble(), dy.toDouble()).toFloat()

        val anim = ViewAnimationUtils.createCircularReveal(searchCard, cx, cy, finalRadius, 0f)
        // make the view invisible when the animation is done

        anim.interpolator = AccelerateDecelerateInterpolator()
        anim.duration = 200
        anim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                filterLayout!!.visibility = View.GONE
                searchLoading!!.visibility = View.GONE
                searchLayout!!.visibility = View.GONE
                isSearchOpened = false

            }
        })
        anim.start()

    }


    /**
     * The drawer has priority over the search panel, and the exit confirmation appears only when
     * both are closed.
     */
    override fun onBackPressed() {
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (drawer.isDrawerOpen(GravityCompat.START))
            drawer.closeDrawer(GravityCompat.START)
        else if (isSearchOpened)
            closeSearch()
        else
            showExitDialog()
    }

    override fun onClick(v: View?) {

        // The four checkboxes act as one radio group: a click clears the other three and leaves
        // the clicked box in whatever state the click gave it, so all four can end up unchecked.
        when (v!!.id) {

            R.id.filter_channels_check -> {

                findViewById<AppCompatCheckBox>(R.id.filter_bots_check).isChecked = false
                findViewById<AppCompatCheckBox>(R.id.filter_stickers_check).isChecked = false
                findViewById<AppCompatCheckBox>(R.id.filter_groups_check).isChecked = false

            }

            R.id.filter_bots_check -> {

                findViewById<AppCompatCheckBox>(R.id.filter_channels_check).isChecked = false
                findViewById<AppCompatCheckBox>(R.id.filter_stickers_check).isChecked = false
                findViewById<AppCompatCheckBox>(R.id.filter_groups_check).isChecked = false

            }


            R.id.filter_stickers_check -> {

                findViewById<AppCompatCheckBox>(R.id.filter_channels_check).isChecked = false
                findViewById<AppCompatCheckBox>(R.id.filter_bots_check).isChecked = false
                findViewById<AppCompatCheckBox>(R.id.filter_groups_check).isChecked = false

            }


            R.id.filter_groups_check -> {

                findViewById<AppCompatCheckBox>(R.id.filter_channels_check).isChecked = false
                findViewById<AppCompatCheckBox>(R.id.filter_bots_check).isChecked = false
                findViewById<AppCompatCheckBox>(R.id.filter_stickers_check).isChecked = false

            }


            // The back arrow inside the search panel closes it the same way the back key does.
            R.id.search_back -> this.closeSearch()


        }

    }

    /**
     * The adapter must be set before setupWithViewPager creates the tabs, and setupTabIcons
     * depends on those five tabs existing because it calls getTabAt with !!.
     */
    override fun onCreate(savedInstanceState: Bundle?) {


        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Create the adapter that will return a fragment for each of the
        // sections of the activity.
        mSectionsPagerAdapter = SectionsPagerAdapter(supportFragmentManager)


        // Set up the ViewPager with the sections adapter.
        val mViewPager = findViewById<ViewPager>(R.id.view_pager)
        mViewPager.setAdapter(mSectionsPagerAdapter)
        // A limit of 4 with five pages keeps every fragment alive once it has been created.
        mViewPager.setOffscreenPageLimit(4)

        val tabLayout = findViewById<TabLayout>(R.id.tabs)

        tabLayout.setupWithViewPager(findViewById(R.id.view_pager))




        setupTabIcons()

        val color = ContextCompat.getColor(this@MainActivity, R.color.white)

        tabLayout.getTabAt(0)!!.icon!!.setColorFilter(color, PorterDuff.Mode.SRC_IN)

        // Each creation of the activity advances the launch counter once and may show a prompt;
        // the update notice is checked independently on the same pass.
        telegram()
        initUpdated()


        // The toolbar must be the support action bar before the drawer toggle is built on it and
        // syncState draws the hamburger icon.
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        val actionBar = supportActionBar
        actionBar!!.setDisplayShowTitleEnabled(false)

        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        val navigationView = findViewById<NavigationView>(R.id.nav_view)

        val toggle = ActionBarDrawerToggle(
                this, drawer, findViewById<Toolbar>(R.id.toolbar), R.string.open, R.string.close)
        drawer.addDrawerListener(toggle)
        toggle.syncState()


        navigationView.setNavigationItemSelectedListener(this)


    }

    /**
     * Counts activity creations in this activity's private preferences. The stored value starts at
     * 0 and increases by one on each call until it reaches 11.
     */
    fun telegram() {

        val sp = getPreferences(Context.MODE_PRIVATE)!!
        val editor = sp.edit()
        var counter = sp.getInt("counter", 0)

        // When the stored value is 8, this is the ninth call; it shows the follow-us dialog and
        // saves 9.
        if (counter == 8) {
            showTelegramDialog()

        } else if (counter == 10) {

            // When the stored value is 10, the rating dialog is shown and 11 is saved.
            initRate()

        } else if (counter >= 11) {
            // From 11 on, the method returns before incrementing, so the counter stays at 11 and
            // neither dialog appears again.
            return


        }

        counter++
        editor.putInt("counter", counter)
        editor.apply()

    }

    interface ClickListener {

        fun onClick(view: View, position: Int)
    }

    /**
     * A [FragmentPagerAdapter] that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    inner class SectionsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        /**
         * The pages are 0 channels, 1 bots, 2 stickers, 3 groups and 4 more, matching the icon
         * order in setupTabIcons.
         */
        override fun getItem(position: Int): Fragment {
            // getItem is called to instantiate the fragment for the given page.


            when (position) {
                1 -> return BotsFragment.newInstance()
                2 -> return StickersFragment.newInstance()

                3 -> return GroupsFragment.newInstance()

                4 -> return MoreFragment.newInstance()

            }
            // Position 0, and any position not listed above, falls through to the channels page.
            return ChannelsFragment.newInstance()

        }

        /**
         * This count must stay equal to the five icons set in setupTabIcons, because that method
         * calls getTabAt(0) through getTabAt(4) with !!.
         */
        override fun getCount(): Int {
            return 5

        }

    }



}
