/*
 * Shows a grid of categories for one item type and opens a detail screen for the tapped one.
 * onCreate reads the "itemType" extra, wraps categoryList in a CategoriesAdapter, picks one or two
 * grid columns from screen size and orientation, then calls exactly one of four prepare methods
 * that append a fixed set of categories and refresh the adapter. A touch listener maps the tapped
 * position back to categoryList and starts UniversalActivity with the category's name, its stored
 * value and an attribute name built from the type. The prepare methods need mAdapter to be set
 * first, so the order of steps in onCreate matters.
 */
package com.peldevia.eva.activities

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.peldevia.eva.R
import com.peldevia.eva.adapters.CategoriesAdapter
import com.peldevia.eva.listeners.RecyclerTouchListener
import com.peldevia.eva.models.Category

class CategoriesList : BaseActivity() {

    /**
     * Holds the categories in display order; the adapter position of a tapped item is used
     * directly as an index here, so this order and the adapter's must match. Nothing in this class
     * clears it, so running a prepare method twice on one instance would append a second copy of
     * every entry.
     */
    val categoryList = ArrayList<Category>()
    /**
     * Assigned once in onCreate from the screen configuration; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mLayoutManager: GridLayoutManager
    /**
     * Null until onCreate creates it; every prepare method dereferences it with !!, so they must
     * only run after that assignment.
     */
    var mAdapter: CategoriesAdapter? = null

    /**
     * Appends the 8 bot categories. Each Category gets a display title from a string resource, an
     * icon address and a second string resource; several icon addresses are reused across methods,
     * for example the games icon appears for bots, channels, groups and stickers.
     */
    private fun prepareBotsCategories() {

        val botGames = getString(R.string.b_games)
        val botGamesCategory = 
                Category(botGames, "https://habrastorage.org/webt/_-/dk/-s/_-dk-sofak_xg3ya4cmbfgm77vg.png",
                        getString(R.string.b_games_fire))
        categoryList.add(botGamesCategory)
        
        val botTalks = getString(R.string.b_talks)
        val botTalksCategory = 
                Category(botTalks, "https://habrastorage.org/webt/ni/0b/qm/ni0bqmkbccdk6vcet4d3hh0iugo.png",
                        getString(R.string.b_talks_fire))
        categoryList.add(botTalksCategory)

        val botNews = getString(R.string.b_news)
        val botNewsCategory = 
                Category(botNews, "https://habrastorage.org/webt/6x/z0/ao/6xz0ao1sj28fqmnjztkxx8kmxaa.png",
                        getString(R.string.b_news_fire))
        categoryList.add(botNewsCategory)

        val botEducation = getString(R.string.b_education)
        val botEducationCategory = 
                Category(botEducation, "https://habrastorage.org/webt/qc/zv/-j/qczv-jaolskbmxbuh4rkxxcxfqo.png",
                        getString(R.string.b_education_fire))
        categoryList.add(botEducationCategory)

        val botEntertainment = getString(R.string.b_entertainment)
        val botEntertainmentCategory = 
                Category(botEntertainment, "https://habrastorage.org/webt/ju/zi/ib/juziibdhlj5e5ubrbhxr4f9b_k0.png",
                        getString(R.string.b_entertainment_fire))
        categoryList.add(botEntertainmentCategory)

        val botMulti = getString(R.string.b_multi)
        val botMultiCategory = 
                Category(botMulti, "https://habrastorage.org/webt/p5/z5/jn/p5z5jnkgclkbmrm0qmfpb9b450e.png",
                        getString(R.string.b_multi_fire))
        categoryList.add(botMultiCategory)

        val botUtilities = getString(R.string.b_utilities)
        val botUtilitiesCategory = 
                Category(botUtilities, "https://habrastorage.org/webt/mj/kj/1u/mjkj1utoiqhcyr4hh4i10sltuxi.png",
                        getString(R.string.b_utilities_fire))
        categoryList.add(botUtilitiesCategory)

        val botOthers = getString(R.string.b_others)
        val botOthersCategory = 
                Category(botOthers, "https://habrastorage.org/webt/bd/1f/na/bd1fna4vp5zcamddpskv5bjy8re.png",
                        getString(R.string.b_others_fire))
        categoryList.add(botOthersCategory)

        // One full refresh after all additions rather than one notification per item; it throws
        // NullPointerException if mAdapter has not been created yet.
        mAdapter!!.notifyDataSetChanged()
    }
    
    /**
     * Appends the 20 channel categories; onCreate also uses this list when the item type is null
     * or not one of the known values.
     */
    private fun prepareChannelsCategories() {

        val channelAnime = getString(R.string.c_anime)
        val channelAnimeCategory = 
                Category(channelAnime, "https://habrastorage.org/webt/w8/ys/up/w8ysupgkyj4_jxf2naj9wpyrcow.png",
                        getString(R.string.c_anime_fire))
        categoryList.add(channelAnimeCategory)
        
        val channelArt = getString(R.string.c_art)
        val channelArtCategory = 
                Category(channelArt, "https://habrastorage.org/webt/3t/zo/xy/3tzoxyneakibtdfieett_9saxeg.png",
                        getString(R.string.c_art_fire))
        categoryList.add(channelArtCategory)
        
        val channelArchitecture = getString(R.string.c_architecture)
        val channelArchitectureCategory = 
                Category(channelArchitecture, "https://habrastorage.org/webt/cd/hb/0o/cdhb0oqn5oequynohalclvtdrpe.png",
                        getString(R.string.c_architecture_fire))
        categoryList.add(channelArchitectureCategory)
        
        val channelAnimals = getString(R.string.c_animals)
        val channelAnimalsCategory = 
                Category(channelAnimals, "https://habrastorage.org/webt/1t/nq/-f/1tnq-f67vkjbz5yoxnkek7urr30.png",
                        getString(R.string.c_animals_fire))
        categoryList.add(channelAnimalsCategory)

        val channelBlogs = getString(R.string.c_blogs)
        val channelBlogsCategory = 
                Category(channelBlogs, "https://habrastorage.org/webt/ni/0b/qm/ni0bqmkbccdk6vcet4d3hh0iugo.png",
                        getString(R.string.c_blogs_fire))
        categoryList.add(channelBlogsCategory)

        val channelCars = getString(R.string.c_cars)
        val channelCarsCategory = 
                Category(channelCars, "https://habrastorage.org/webt/tr/nt/za/trntzajsdgeiynsxacfdmmfs4k0.png",
                        getString(R.string.c_cars_fire))
        categoryList.add(channelCarsCategory)

        val channelEducation = getString(R.string.c_education)
        val channelEducationCategory = 
                Category(channelEducation, "https://habrastorage.org/webt/qc/zv/-j/qczv-jaolskbmxbuh4rkxxcxfqo.png",
                        getString(R.string.c_education_fire))
        categoryList.add(channelEducationCategory)

        val channelEntertainment = getString(R.string.c_entertainment)
        val channelEntertainmentCategory = 
                Category(channelEntertainment, "https://habrastorage.org/webt/ju/zi/ib/juziibdhlj5e5ubrbhxr4f9b_k0.png",
                        getString(R.string.c_entertainment_fire))
        categoryList.add(channelEntertainmentCategory)

        val channelFashion = getString(R.string.c_fashion)
        val channelFashionCategory = 
                Category(channelFashion, "https://habrastorage.org/webt/5z/_y/2a/5z_y2agtmmwfbsflg5hwtgxtgbk.png",
                        getString(R.string.c_fashion_fire))
        categoryList.add(channelFashionCategory)

        val channelFood = getString(R.string.c_food)
        val channelFoodCategory = 
                Category(channelFood, "https://habrastorage.org/webt/xm/ak/wy/xmakwydiv7ccjyw5zoljxjkr538.png",
                        getString(R.string.c_food_fire))
        categoryList.add(channelFoodCategory)

        val channelHealth = getString(R.string.c_health)
        val channelHealthCategory = 
                Category(channelHealth, "https://habrastorage.org/webt/nw/mx/oz/nwmxozfx7p5m4jjxq1escmrxobk.png",
                        getString(R.string.c_health_fire))
        categoryList.add(channelHealthCategory)

        val channelChildren = getString(R.string.c_children)
        val channelChildrenCategory = 
                Category(channelChildren, "https://habrastorage.org/webt/lo/w4/pa/low4pa8kyqwfprgsscpwz19gy2g.png",
                        getString(R.string.c_children_fire))
        categoryList.add(channelChildrenCategory)

        val channelSport = getString(R.string.c_sport)
        val channelSportCategory = 
                Category(channelSport, "https://habrastorage.org/webt/ov/lk/hp/ovlkhpfr8mzkjap7qvbjcz45fmu.png",
                        getString(R.string.c_sport_fire))
        categoryList.add(channelSportCategory)
        
        val channelGames = getString(R.string.c_games)
        val channelGamesCategory = 
                Category(channelGames, "https://habrastorage.org/webt/_-/dk/-s/_-dk-sofak_xg3ya4cmbfgm77vg.png",
                        getString(R.string.c_games_fire))
        categoryList.add(channelGamesCategory)

        val channelMusic = getString(R.string.c_music)
        val channelMusicCategory = 
                Category(channelMusic, "https://habrastorage.org/webt/zu/03/2j/zu032j91zdj6tn9c9c0e1cszlcm.png",
                        getString(R.string.c_music_fire))
        categoryList.add(channelMusicCategory)

        val channelNews = getString(R.string.c_news)
        val channelNewsCategory = 
                Category(channelNews, "https://habrastorage.org/webt/6x/z0/ao/6xz0ao1sj28fqmnjztkxx8kmxaa.png",
                        getString(R.string.c_news_fire))
        categoryList.add(channelNewsCategory)

        val channelTravel = getString(R.string.c_travel)
        val channelTravelCategory = 
                Category(channelTravel, "https://habrastorage.org/webt/17/sw/ct/17swctqzlr6mutbobtz8vlxi7cu.png",
                        getString(R.string.c_travel_fire))
        categoryList.add(channelTravelCategory)

        val channelTech = getString(R.string.c_tech)
        val channelTechCategory = 
                Category(channelTech, "https://habrastorage.org/webt/mj/kj/1u/mjkj1utoiqhcyr4hh4i10sltuxi.png",
                        getString(R.string.c_tech_fire))
        categoryList.add(channelTechCategory)

        val channelHandmade = getString(R.string.c_handmade)
        val channelHandmadeCategory = 
                Category(channelHandmade, "https://habrastorage.org/webt/x3/2m/rf/x32mrf-xofhncxxpq-cnhmek26o.png",
                        getString(R.string.c_handmade_fire))
        categoryList.add(channelHandmadeCategory)

        val channelOther = getString(R.string.c_other)
        val channelOtherCategory = 
                Category(channelOther, "https://habrastorage.org/webt/bd/1f/na/bd1fna4vp5zcamddpskv5bjy8re.png",
                        getString(R.string.c_other_fire))
        categoryList.add(channelOtherCategory)

        // Same refresh step as in the other prepare methods, run once after all 20 additions.
        mAdapter!!.notifyDataSetChanged()
    }

    /**
     * Appends the 6 group categories, in the order they will appear in the grid; for example
     * position 2 is the one titled by R.string.g_general.
     */
    private fun prepareGroupsCategories() {

        val groupAnime = getString(R.string.g_anime)
        val groupAnimeCategory = 
                Category(groupAnime, "https://habrastorage.org/webt/w8/ys/up/w8ysupgkyj4_jxf2naj9wpyrcow.png",
                        getString(R.string.g_anime_fire))
        categoryList.add(groupAnimeCategory)

        val groupGames = getString(R.string.g_games)
        val groupGamesCategory = 
                Category(groupGames, "https://habrastorage.org/webt/_-/dk/-s/_-dk-sofak_xg3ya4cmbfgm77vg.png",
                        getString(R.string.g_games_fire))
        categoryList.add(groupGamesCategory)

        val groupGeneral = getString(R.string.g_general)
        val groupGeneralCategory = 
                Category(groupGeneral, "https://habrastorage.org/webt/ni/0b/qm/ni0bqmkbccdk6vcet4d3hh0iugo.png",
                        getString(R.string.g_general_fire))
        categoryList.add(groupGeneralCategory)

        val groupLocal = getString(R.string.g_local)
        val groupLocalCategory = 
                Category(groupLocal, "https://habrastorage.org/webt/17/sw/ct/17swctqzlr6mutbobtz8vlxi7cu.png",
                        getString(R.string.g_local_fire))
        categoryList.add(groupLocalCategory)

        val groupHobby = getString(R.string.g_hobby)
        val groupHobbyCategory = 
                Category(groupHobby, "https://habrastorage.org/webt/3t/zo/xy/3tzoxyneakibtdfieett_9saxeg.png",
                        getString(R.string.g_hobby_fire))
        categoryList.add(groupHobbyCategory)

        val groupTech = getString(R.string.g_tech)
        val groupTechCategory = 
                Category(groupTech, "https://habrastorage.org/webt/mj/kj/1u/mjkj1utoiqhcyr4hh4i10sltuxi.png",
                        getString(R.string.g_tech_fire))
        categoryList.add(groupTechCategory)

        // Refreshes the adapter after the 6 additions; the same !! precondition on mAdapter
        // applies.
        mAdapter!!.notifyDataSetChanged()
    }

    /**
     * Appends the 16 sticker categories, ending with the "other" entry so it shows last, as in the
     * other three methods.
     */
    private fun prepareStickersCategories() {
        val stickerCelebrities = getString(R.string.s_celebrities)
        val stickerCelebritiesCategory = 
                Category(stickerCelebrities, "https://habrastorage.org/webt/j-/xs/yd/j-xsydbzf43s1quw1e9f_grkwdw.png",
                        getString(R.string.s_celebrities_fire))
        categoryList.add(stickerCelebritiesCategory)

        val stickerCats = getString(R.string.s_cats)
        val stickerCatsCategory = 
                Category(stickerCats, "https://habrastorage.org/webt/bh/kt/cu/bhktcuwx8zzhdufw3ogbpurmh_i.png",
                        getString(R.string.s_cats_fire))
        categoryList.add(stickerCatsCategory)

        val stickerMemes = getString(R.string.s_memes)
        val stickerMemesCategory = 
                Category(stickerMemes, "https://habrastorage.org/webt/zu/ar/ns/zuarnssf_utyiendwy0dz4jchps.png",
                        getString(R.string.s_memes_fire))
        categoryList.add(stickerMemesCategory)

        val stickerMovies = getString(R.string.s_movies)
        val stickerMoviesCategory = 
                Category(stickerMovies, "https://habrastorage.org/webt/v_/mv/ms/v_mvmss6vckp1c9obdrfwt_uiws.png",
                        getString(R.string.s_movies_fire))
        categoryList.add(stickerMoviesCategory)

        val stickerCartons = getString(R.string.s_cartons)
        val stickerCartonsCategory = 
                Category(stickerCartons, "https://habrastorage.org/webt/6f/hn/dl/6fhndltsw_s50iipavby0eerhjg.png",
                        getString(R.string.s_cartons_fire))
        categoryList.add(stickerCartonsCategory)

        val stickerAnime = getString(R.string.s_anime)
        val stickerAnimeCategory = 
                Category(stickerAnime, "https://habrastorage.org/webt/w8/ys/up/w8ysupgkyj4_jxf2naj9wpyrcow.png",
                        getString(R.string.s_anime_fire))
        categoryList.add(stickerAnimeCategory)

        val stickerSerials = getString(R.string.s_serials)
        val stickerSerialsCategory = 
                Category(stickerSerials, "https://habrastorage.org/webt/p5/z5/jn/p5z5jnkgclkbmrm0qmfpb9b450e.png",
                        getString(R.string.s_serials_fire))
        categoryList.add(stickerSerialsCategory)

        val stickerTech = getString(R.string.s_tech)
        val stickerTechCategory = 
                Category(stickerTech, "https://habrastorage.org/webt/mj/kj/1u/mjkj1utoiqhcyr4hh4i10sltuxi.png",
                        getString(R.string.s_tech_fire))
        categoryList.add(stickerTechCategory)

        val stickerGames = getString(R.string.s_games)
        val stickerGamesCategory = 
                Category(stickerGames, "https://habrastorage.org/webt/_-/dk/-s/_-dk-sofak_xg3ya4cmbfgm77vg.png",
                        getString(R.string.s_games_fire))
        categoryList.add(stickerGamesCategory)

        val stickerPolitics = getString(R.string.s_politics)
        val stickerPoliticsCategory = 
                Category(stickerPolitics, "https://habrastorage.org/webt/p6/-d/cx/p6-dcxmtzsgsn-q5kmgatry2exg.png",
                        getString(R.string.s_politics_fire))
        categoryList.add(stickerPoliticsCategory)

        val stickerHistory = getString(R.string.s_history)
        val stickerHistoryCategory = 
                Category(stickerHistory, "https://habrastorage.org/webt/kd/jr/88/kdjr8813ms4ulfbz4rucpdubjmq.png",
                        getString(R.string.s_history_fire))
        categoryList.add(stickerHistoryCategory)

        val stickerPhrases = getString(R.string.s_phrases)
        val stickerPhrasesCategory = 
                Category(stickerPhrases, "https://habrastorage.org/webt/mg/ac/ew/mgacewzwstz7oec4u70-mcqp7li.png",
                        getString(R.string.s_phrases_fire))
        categoryList.add(stickerPhrasesCategory)

        val stickerHeroes = getString(R.string.s_heroes)
        val stickerHeroesCategory = 
                Category(stickerHeroes, "https://habrastorage.org/webt/mb/jz/in/mbjzinm9dfx4anks-o5rpgx6sty.png",
                        getString(R.string.s_heroes_fire))
        categoryList.add(stickerHeroesCategory)

        val stickerHumor = getString(R.string.s_humor)
        val stickerHumorCategory = 
                Category(stickerHumor, "https://habrastorage.org/webt/ws/js/bv/wsjsbvw3x03j3nedcevy050_hle.png",
                        getString(R.string.s_humor_fire))
        categoryList.add(stickerHumorCategory)

        val stickerLove = getString(R.string.s_love)
        val stickerLoveCategory = 
                Category(stickerLove, "https://habrastorage.org/webt/4y/fh/dx/4yfhdxfyrenllufdk4linxqwtzc.png",
                        getString(R.string.s_love_fire))
        categoryList.add(stickerLoveCategory)

        val stickerOther = getString(R.string.s_other)
        val stickerOtherCategory = 
                Category(stickerOther, "https://habrastorage.org/webt/bd/1f/na/bd1fna4vp5zcamddpskv5bjy8re.png",
                        getString(R.string.s_other_fire))
        categoryList.add(stickerOtherCategory)

        // Refreshes the adapter once after all 16 sticker categories are in the list.
        mAdapter!!.notifyDataSetChanged()
    }

    /**
     * Sets up the toolbar, grid and adapter, fills the list for the requested type and installs
     * the tap handler; the adapter and RecyclerView must be ready before a prepare method runs
     * because each one notifies mAdapter.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be inflated first; the toolbar and RecyclerView lookups below would
        // otherwise find nothing.
        setContentView(R.layout.activity_categories)

        setSupportActionBar(findViewById(R.id.toolbar))
        // The action bar is only configured when setSupportActionBar produced one; enabling
        // home-as-up shows the back arrow in the toolbar.
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }

        // Null when the activity is started without this extra; the when block below and the click
        // handler both treat null like "channel" when choosing categories and the attribute name.
        val itemType = intent.getStringExtra("itemType")
        // The adapter is built over categoryList while it is still empty; the prepare method
        // called later fills the list and notifies this adapter.
        mAdapter = CategoriesAdapter(categoryList)

        // Inside apply, this is the Resources object, so configuration means
        // resources.configuration and the activity has to be named as this@CategoriesList for the
        // GridLayoutManager context.
        this.resources.apply {
            // screenLayout packs several flags together; masking with SCREENLAYOUT_SIZE_MASK keeps
            // only the size bits so they can be compared with the SIZE constants.
            mLayoutManager = when (configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) {
                // Extra-large screens always get 2 columns, whatever the orientation.
                Configuration.SCREENLAYOUT_SIZE_XLARGE -> {
                    GridLayoutManager(this@CategoriesList, 2)
                }
                Configuration.SCREENLAYOUT_SIZE_LARGE -> {
                    // Example: a large screen held in portrait gets 2 columns, while the same
                    // screen in landscape gets 1. Small and normal screens fall to the else branch
                    // and always get 1.
                    if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        GridLayoutManager(this@CategoriesList, 2)
                    } else {
                        GridLayoutManager(this@CategoriesList, 1)
                    }
                }
                else -> {
                    GridLayoutManager(this@CategoriesList, 1)
                }
            }
        }
        // The column count is chosen only here, so a later orientation change alters it only if
        // onCreate runs again.
        val recycler_view = findViewById<RecyclerView>(R.id.recycler_view)
        recycler_view.layoutManager = mLayoutManager
        // DefaultItemAnimator animates item changes; since the prepare methods use
        // notifyDataSetChanged, the list appears in one full refresh.
        recycler_view.itemAnimator = DefaultItemAnimator()
        recycler_view.adapter = mAdapter

        // Exactly one prepare method runs per onCreate. Null, "channel" and any unknown string all
        // give the channel categories; "group", "bot" and "sticker" select their own sets.
        when (itemType) {
            null -> {
                prepareChannelsCategories()
            }
            "channel" -> {
                prepareChannelsCategories()
            }
            "group" -> {
                prepareGroupsCategories()
            }
            "bot" -> {
                prepareBotsCategories()
            }
            "sticker" -> {
                prepareStickersCategories()
            }
            else -> {
                prepareChannelsCategories()
            }
        }

        // The anonymous ClickListener captures itemType from onCreate, so every tap uses the type
        // the activity was started with.
        recycler_view.addOnItemTouchListener(RecyclerTouchListener(applicationContext, object : MainActivity.ClickListener {
            override fun onClick(view: View, position: Int) {
                // The position reported for the touched item indexes categoryList directly; this
                // holds only while the list order matches what the adapter shows.
                val category = categoryList[position]
                val intent = Intent(applicationContext, UniversalActivity::class.java)
                // The tapped category's display name becomes the title passed to
                // UniversalActivity.
                intent.putExtra("toolbarTitle", category.categoryName)
                // Builds the attribute name from the item type shown. For example, "group" becomes
                // "groupCategory"; a null or unknown type shows channels and gives "channelCategory".
                val shownType = if (itemType in arrayOf("group", "bot", "sticker")) itemType else "channel"
                intent.putExtra("attributeName", "${shownType}Category")
                // The category's categoryFirebase value is sent as the value that goes with
                // attributeName, for example with "botCategory" when bots are shown.
                intent.putExtra("attributeValue", category.categoryFirebase)
                // Passes the raw extra through unchanged, so it may be null or unknown even though
                // attributeName above falls back to the channel name.
                intent.putExtra("itemType", itemType)
                // Starts UniversalActivity from the tap handler; this activity stays on the back
                // stack beneath it.
                startActivity(intent)
            }
        }))
    }
}
