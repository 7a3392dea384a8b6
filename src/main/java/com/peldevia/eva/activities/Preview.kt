/*
 * Shows the detail screen for one item described by intent extras: its name, description, backdrop
 * image, optional editor and language chips, and a button that opens its link. onCreate reads the
 * extras and wires the click handlers with them. It then builds a three-row action list, where the
 * tapped row's position decides whether to start ReportActivity, list editor picks in
 * UniversalActivity, or share the item as text. The banner ad is loaded in onCreate, and the
 * lifecycle overrides then pause, resume and destroy it.
 */
package com.peldevia.eva.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.firebase.database.FirebaseDatabase
import com.robertlevonyan.views.chip.Chip
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import com.peldevia.eva.R
import com.peldevia.eva.adapters.ItemRecyclerViewAdapter
import com.peldevia.eva.listeners.RecyclerTouchListener
import com.peldevia.eva.models.ModelMain

class Preview : BaseActivity() {
    internal var database: FirebaseDatabase = FirebaseDatabase.getInstance()

    /**
     * Fixes the list's size and gives it a vertical LinearLayoutManager. onCreate calls this after
     * assigning mLayoutManager to the same view, so this assignment is the one the view ends up
     * with.
     */
    private fun setUpRecyclerView() {
        val recyclerView = findViewById<RecyclerView>(R.id.more_recyclerview)
        recyclerView.setHasFixedSize(true)

        val mLayoutManager = LinearLayoutManager(
            this, LinearLayoutManager.VERTICAL, false
        )
        recyclerView.layoutManager = mLayoutManager
    }

    /**
     * Builds the fixed action rows and the touch handler that acts on them. The handler switches
     * on row position, so the add order below (report, editor choice, share) must match the when
     * branches. itemType is the non-null type extra passed in by onCreate.
     */
    private fun populateRecyclerView(itemType: String) {
        val myModelList: ArrayList<ModelMain> = ArrayList()

        val reportIcon = ResourcesCompat.getDrawable(resources, R.drawable.report_white, null)
        myModelList.add(ModelMain(getString(R.string.report), reportIcon))

        val starIcon = ResourcesCompat.getDrawable(resources, R.drawable.star_white, null)
        myModelList.add(ModelMain(getString(R.string.editor_choice), starIcon))

        val shareIcon = ResourcesCompat.getDrawable(resources, R.drawable.share_white, null)
        myModelList.add(ModelMain(getString(R.string.share), shareIcon))

        val mAdapter = ItemRecyclerViewAdapter(myModelList)
        findViewById<RecyclerView>(R.id.more_recyclerview).adapter = mAdapter
        findViewById<RecyclerView>(R.id.more_recyclerview).addOnItemTouchListener(RecyclerTouchListener(this, object : MainActivity.ClickListener {
            override fun onClick(view: View, position: Int) {
                when (position) {
                    0 -> {
                        // Report row: forwards the item to ReportActivity. The category extra is
                        // sent under the "description" key, which ReportActivity shows as the
                        // item's description, and itemType goes under "type".
                        val imageString = intent.getStringExtra(imageKey)
                        val nameString = intent.getStringExtra(nameKey)
                        val categoryString = intent.getStringExtra(categoryKey)
                        val linkString = intent.getStringExtra(linkKey)


                        val i = Intent(applicationContext, ReportActivity::class.java)
                        i.putExtra("name", nameString)
                        i.putExtra("link", linkString)
                        i.putExtra("description", categoryString)
                        i.putExtra("image", imageString)
                        i.putExtra("type", itemType)
                        startActivity(i)
                    }
                    1 -> {
                        // Editor-choice row: asks UniversalActivity for items whose attribute
                        // itemType + "Home" equals "True", e.g. type "bot" gives attribute
                        // "botHome". This local intent shadows the activity's intent inside the
                        // branch.
                        val intent = Intent(applicationContext, UniversalActivity::class.java)
                        intent.putExtra("toolbarTitle", getString(R.string.editor_choice))
                        intent.putExtra("attributeName", itemType + "Home")
                        intent.putExtra("attributeValue", "True")
                        intent.putExtra("itemType", itemType)

                        startActivity(intent)
                    }
                    2 -> {
                        val nameString = intent.getStringExtra(nameKey)
                        val linkString = intent.getStringExtra(linkKey)

                        val shareIntent = Intent(Intent.ACTION_SEND)
                        shareIntent.type = "text/plain"


                        // Picks the share template by type, each formatted with the name, the link
                        // and the site string. Any type other than bot, group or channel falls
                        // back to the channel template.
                        val shareText: String = when (itemType) {
                            "bot" -> getString(
                                R.string.share_bot,
                                nameString,
                                linkString,
                                getString(R.string.site)
                            )

                            "group" -> getString(
                                R.string.share_group,
                                nameString,
                                linkString,
                                getString(R.string.site)
                            )

                            "channel" -> getString(
                                R.string.share_channel, nameString,
                                linkString,
                                getString(R.string.site)
                            )

                            else -> getString(
                                R.string.share_channel, nameString,
                                linkString,
                                getString(R.string.site)
                            )
                        }
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText)
                        // Wraps the send intent in a chooser titled with the share label, so the
                        // user picks the receiving app.
                        startActivity(Intent.createChooser(shareIntent, resources.getString(R.string.share)))
                    }
                }


            }
        }))

    }


    /**
     * Banner ad view, null until onCreate sets it. The lifecycle overrides forward pause, resume
     * and destroy to it only when it is set.
     */
    var mAdView: AdView? = null
    /**
     * The keys of the intent extras that describe the item.
     */
    val nameKey = "name"
    val categoryKey = "category"
    val linkKey = "link"
    val imageKey = "image"
    val descriptionKey = "description"
    val editorKey = "editor"
    val languageKey = "language"
    val typeKey = "itemType"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.items_preview)
        // A single-column grid that refuses vertical scrolling; together with nested scrolling
        // turned off, this keeps the action list from scrolling on its own.
        mLayoutManager = object : GridLayoutManager(this@Preview, 1) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        findViewById<RecyclerView>(R.id.more_recyclerview).layoutManager = mLayoutManager
        findViewById<RecyclerView>(R.id.more_recyclerview).isNestedScrollingEnabled = false
        val imageString = intent.getStringExtra(imageKey)
        val nameString = intent.getStringExtra(nameKey)
        val linkString = intent.getStringExtra(linkKey)
        val descriptionString = intent.getStringExtra(descriptionKey)
        val editorString = intent.getStringExtra(editorKey)
        val languageString = intent.getStringExtra(languageKey)
        val typeString = intent.getStringExtra(typeKey)
        // The editor chip shows only when the extra is exactly the string "True"; any other value
        // or a missing extra hides it.
        if (editorString == "True") {
            findViewById<Chip>(R.id.chip_editor).visibility = View.VISIBLE
        } else {
            findViewById<Chip>(R.id.chip_editor).visibility = View.GONE
        }

        /* BANNER AD */
        mAdView = findViewById(R.id.adView)
        val adRequest: AdRequest = AdRequest.Builder().build()
        mAdView!!.loadAd(adRequest)


        /* NIGHT THEME */
        val sharedPreferences = preferences!!
        if (sharedPreferences.getBoolean("night_theme", false)) {
            findViewById<TextView>(R.id.name_text).setTextColor(resources.getColor(R.color.white))
            findViewById<TextView>(R.id.description_text).setTextColor(resources.getColor(R.color.white))
            findViewById<TextView>(R.id.text_category).setTextColor(resources.getColor(R.color.white))
        }
        if (languageString != null) {
            // The chip is filled and shown only for a language that is non-empty, not blank and
            // not the literal text "null". Otherwise its visibility is left as the layout sets it.
            if (languageString.isNotEmpty() && !languageString.isBlank() && languageString != "null") {
                findViewById<Chip>(R.id.chip_language).text = languageString
                findViewById<Chip>(R.id.chip_language).visibility = View.VISIBLE
            }
        }
        // Both chips open UniversalActivity filtered by an attribute built from the type. For
        // example, type "group" gives "groupHome" = "True" for this chip and "groupLanguage" = the
        // language for the language chip. A missing type makes the prefix the text "null".
        findViewById<Chip>(R.id.chip_editor).setOnClickListener {
            val intent =
                Intent(applicationContext, UniversalActivity::class.java)
            intent.putExtra("toolbarTitle", getString(R.string.editor_choice))
            intent.putExtra("attributeName", "${typeString}Home")
            intent.putExtra("attributeValue", "True")
            intent.putExtra("itemType", typeString)

            startActivity(intent)
        }
        findViewById<Chip>(R.id.chip_language).setOnClickListener {
            val intent =
                Intent(applicationContext, UniversalActivity::class.java)
            // The language itself serves as both the toolbar title and the value to match.
            intent.putExtra("toolbarTitle", languageString)
            intent.putExtra("attributeName", "${typeString}Language")
            intent.putExtra("attributeValue", languageString)
            intent.putExtra("itemType", typeString)

            startActivity(intent)
        }

        val textView = findViewById<TextView>(R.id.name)
        val image =
            findViewById<ImageView>(R.id.backdrop)
        textView.text = nameString
        findViewById<TextView>(R.id.description_text).text = descriptionString
        // Loads the image extra into the backdrop while skipping both the read from and the write
        // to Picasso's disk cache, so each visit fetches the image again.
        Picasso.get().load(imageString).networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
            .into(image)
        findViewById<Button>(R.id.open).setOnClickListener(View.OnClickListener {

            // Telegram deep links are opened through their https form
            if (linkString!!.contains("tg://resolve?domain=")) {
                val send = linkString.replace("tg://resolve?domain=", "https://t.me/")
                val go = Intent(Intent.ACTION_VIEW, Uri.parse(send))
                startActivity(go)
            } else {
                val start = Intent(Intent.ACTION_VIEW, Uri.parse(linkString))
                startActivity(start)
            }
        })
        setUpRecyclerView()
        // The type extra is required: without it this !! throws, after the rest of the screen has
        // already been set up.
        val type: String = typeString!!
        populateRecyclerView(type)
    }

    /**
     * Destroys the ad before the activity's own teardown, and onPause likewise pauses it first.
     * onResume, by contrast, resumes it only after super.onResume.
     */
    public override fun onDestroy() {
        if (mAdView != null) {
            mAdView!!.destroy()
        }
        super.onDestroy()
    }

    public override fun onPause() {
        if (mAdView != null) {
            mAdView!!.pause()
        }
        super.onPause()
    }

    public override fun onResume() {
        super.onResume()
        if (mAdView != null) {
            mAdView!!.resume()
        }

    }

    /**
     * Grid manager created in onCreate; it is lateinit, so reading it before onCreate throws.
     */
    lateinit var mLayoutManager: GridLayoutManager
}
