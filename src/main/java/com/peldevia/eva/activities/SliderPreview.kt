/*
 * Shows a preview screen for one sticker pack, using metadata passed in the launching intent's
 * extras. Twelve image paths are built from the pack's image folder, wrapped as StickersPreview
 * items and shown in a three-column grid under a header with the pack's name, category, link,
 * author and a backdrop image. Chips, a report button and a download button launch other screens
 * or open the pack link, and tapping a grid cell shows that cell's image enlarged in a dialog. The
 * banner ad is loaded in onCreate, then paused, resumed and destroyed along with the activity's
 * lifecycle.
 */
package com.peldevia.eva.activities

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.robertlevonyan.views.chip.Chip
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import com.peldevia.eva.R
import com.peldevia.eva.adapters.StickersPreviewAdapter
import com.peldevia.eva.listeners.RecyclerTouchListener
import com.peldevia.eva.lovely.LovelyStandardDialog
import com.peldevia.eva.models.StickersPreview
import com.peldevia.eva.utils.RecyclerViewHeader

class SliderPreview : BaseActivity() {
    lateinit var adapter: StickersPreviewAdapter
    var albumList= ArrayList<StickersPreview>()
    /**
     * Holds the twelve image paths; every slot is null until onCreate fills it, which must happen
     * before prepareData reads it.
     */
    val gridImages=Array<String?> (12) {null}
    var mAdView: AdView? = null
    val nameKey = "name"
    val categoryKey = "category"
    val linkKey = "link"
    val imageKey = "image"
    /**
     * The author text is read from the "description" extra, despite the name of this field.
     */
    val authorKey = "description"
    val editorKey = "editor"


    /**
     * Builds one item per slot in gridImages, in order, so adapter position i shows image i+1. An
     * unfilled slot gives an item with a null image.
     */
    private  fun prepareData(): ArrayList<StickersPreview> {
        val albums = ArrayList<StickersPreview>()


        for (image in gridImages) {
            val album = StickersPreview()
            album.image=image
            albums.add(album)
        }

        return albums
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.stickers_preview_new)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }
        val imageFolder = intent.getStringExtra(imageKey)
        val language = intent.getStringExtra("language")

        // Paths are numbered from 1, so the folder "f" gives "f/1.png" through "f/12.png".
        var index = 1
        for (i in gridImages.indices) {
            gridImages[i] = imageFolder + "/" + index + ".png"
            index++
        }
        albumList = prepareData()
        adapter = StickersPreviewAdapter(albumList)
        // The chip is shown only when the language is not null, not empty or whitespace, and not
        // the literal text "null". Otherwise its visibility stays as the layout sets it.
        if (language != null && language.isNotEmpty() && !language.isBlank() && language != "null"){
            
            val languageChip = findViewById<Chip>(R.id.chip_language)
            languageChip.text = language
            languageChip.visibility=View.VISIBLE
            
        }
        // Three columns lay out the twelve images as four rows.
        val mLayoutManager = GridLayoutManager(this, 3)
        val recyclerView = findViewById<RecyclerView>(R.id.recycler)
        recyclerView.layoutManager = mLayoutManager
        // The header is attached after the layout manager is set, so it is placed above a grid
        // that already has its layout.
        findViewById<RecyclerViewHeader>(R.id.header).attachTo(findViewById<RecyclerView>(R.id.recycler))
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.adapter = adapter
        val name = intent.getStringExtra(nameKey)
        val category = intent.getStringExtra(categoryKey)
        val link = intent.getStringExtra(linkKey)
        val author = intent.getStringExtra(authorKey)
        val editor = intent.getStringExtra(editorKey)
        // Only the exact, case-sensitive string "True" shows the editor chip. Any other value,
        // including a missing extra, hides it.
        if (editor == "True"){
            val editorChip = findViewById<Chip>(R.id.chip_editor)
            editorChip.visibility=View.VISIBLE
        }
        else{
            val editorChip = findViewById<Chip>(R.id.chip_editor)
            editorChip.visibility=View.GONE
        }

        findViewById<ImageView>(R.id.back_button).setOnClickListener { finish() }
        mAdView = findViewById(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        mAdView!!.loadAd(adRequest)

        val reportButton = findViewById<ImageView>(R.id.report_button)
        reportButton.setOnClickListener {
            val createIntent = Intent(applicationContext, ReportActivity::class.java)
            createIntent.putExtra("name",name)
            createIntent.putExtra("link",link)
            // The report screen receives the category under the "description" key, and the first
            // grid image as its picture.
            createIntent.putExtra("description",category)
            createIntent.putExtra("image",imageFolder+"/1.png")
            createIntent.putExtra("type",getString(R.string.sticker))
        
            startActivity(createIntent)
        }
        
        // Opens a sticker list filtered on stickerHome equal to "True".
        findViewById<Chip>(R.id.chip_editor).setOnClickListener {
            val createIntent = Intent(applicationContext, UniversalActivity::class.java)
            createIntent.putExtra("toolbarTitle", getString(R.string.editor_choice))
            createIntent.putExtra("attributeName","stickerHome")
            createIntent.putExtra("attributeValue","True")
            createIntent.putExtra("itemType","sticker")
            startActivity(createIntent)
        }
        
        // Opens a sticker list filtered on the same language that is shown on the chip.
        findViewById<Chip>(R.id.chip_language).setOnClickListener {
            val createIntent = Intent(applicationContext, UniversalActivity::class.java)
            createIntent.putExtra("toolbarTitle", language)
            createIntent.putExtra("attributeName","stickerLanguage")
            createIntent.putExtra("attributeValue",language)
            createIntent.putExtra("itemType","sticker")
            startActivity(createIntent)
        }
        val nameTextView = findViewById<TextView>(R.id.name)
        val categoryTextView = findViewById<TextView>(R.id.category)
        val linkTextView = findViewById<TextView>(R.id.link)
        val authorTextView = findViewById<TextView>(R.id.author)
        
        val backdrop = findViewById<ImageView>(R.id.backdrop)

        nameTextView.text = name
        categoryTextView.text = category
        linkTextView.text = link
        authorTextView.text = author



        // With NO_CACHE and NO_STORE, Picasso skips its cache on read and does not store the
        // result, so the backdrop is fetched again on every visit.
        Picasso.get().load(imageFolder+"/1.png").networkPolicy(NetworkPolicy.NO_CACHE,NetworkPolicy.NO_STORE).into(backdrop)
        findViewById<Button>(R.id.download).setOnClickListener {
            // Telegram deep links are opened through their t.me web form
            if (link.contains("tg://resolve?domain=")){

                val newlink = link.replace("tg://resolve?domain=","https://t.me/")
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(newlink)))
            }
            else {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
            }
        }
        // The tap handler ignores the position and reads the picture straight from the tapped
        // cell's thumbnail view.
        findViewById<RecyclerView>(R.id.recycler).addOnItemTouchListener(RecyclerTouchListener(applicationContext, object : MainActivity.ClickListener {
                    override fun onClick(view: View, position: Int) {
                        val img = view.findViewById<ImageView>(R.id.thumbnail)
                        var bitmap : Bitmap =
                        if (img.drawable != null){
                            val drawable = img.drawable as BitmapDrawable
                            Bitmap.createScaledBitmap( drawable.bitmap,610,610,false)
                            
                        } else{
                            // Falls back to the splash icon when the cell has no drawable yet, for
                            // example while its image is still loading.
                            BitmapFactory.decodeResource(resources,R.drawable.splash_icon)
                            
                        }
                        // The transparent top color leaves only the image visible in the dialog's
                        // header.
                        LovelyStandardDialog(this@SliderPreview)
                                .setTopColorRes(android.R.color.transparent)
                                .setIcon(bitmap)
                                .show()
                    }
                }))

    }

    /**
     * The ad view is destroyed before the activity's own teardown runs.
     */
    public override fun onDestroy() {
        if (mAdView != null) {
            mAdView!!.destroy()
        }
        super.onDestroy()
    }

   /**
    * Pauses the ad before super.onPause, and onResume resumes it after super.onResume, mirroring
    * that order.
    */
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


}
