/*
 * Shows search results for one item type. onCreate reads the query and the type from the launching
 * intent, sizes a grid from the screen, attaches a SearchAdapter and starts a Firebase Realtime
 * Database read. Each data change rebuilds itemList from that type's list node. After a short
 * delay it hides the loader and filters by the query, revealing either the list or a not-found
 * layout. The listener reference is kept so onDestroy can detach it. Tapping an item opens a
 * sticker slider preview or a general preview, carrying the model's fields as extras.
 */
package com.peldevia.eva.activities

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.peldevia.eva.R
import com.peldevia.eva.adapters.SearchAdapter
import com.peldevia.eva.models.UniversalModel
import com.tuyenmonkey.mkloader.MKLoader

class SearchActivity : BaseActivity(), SearchAdapter.ItemsAdapterListener {

    internal var database: FirebaseDatabase = FirebaseDatabase.getInstance()
    private var mDatabaseReference: DatabaseReference = database.reference

    /**
     * Handed to the adapter once in onCreate. onDataChange clears and refills it before notifying
     * the adapter.
     */
    var itemList: ArrayList<UniversalModel>? = null
    var mAdapter: SearchAdapter? = null
    var mLayoutManager: GridLayoutManager? = null
    lateinit var shrinkAnim: ScaleAnimation
    /**
     * Both are set in load and used together in onDestroy to remove the listener. They stay null
     * if load never ran.
     */
    private var listRef: DatabaseReference? = null
    private var listListener: ValueEventListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_universal)

        val attributeValue = intent.getStringExtra("attributeValue")
        val typeValue = intent.getStringExtra("typeValue")

        // Scales from 115% down to nothing, around the view's centre.
        shrinkAnim = ScaleAnimation(1.15f, 0f, 1.15f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)

        if (findViewById<RecyclerView>(R.id.universal_recyclerview) != null) {
            findViewById<RecyclerView>(R.id.universal_recyclerview).setHasFixedSize(true)
        }

        // The list stays hidden until the filter callback finds matches, so the loader or the
        // not-found layout shows on its own.
        findViewById<RecyclerView>(R.id.universal_recyclerview).visibility = View.GONE

        // Column count: xlarge screens use 2, large screens use 1 in portrait and 2 in landscape,
        // and all smaller sizes use 1.
        if ((resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            mLayoutManager = GridLayoutManager(this, 2)
        } else if ((resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            mLayoutManager = if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) GridLayoutManager(this, 1) else GridLayoutManager(this, 2)
        } else {
            mLayoutManager = GridLayoutManager(this, 1)
        }

        itemList = ArrayList()
        mAdapter = SearchAdapter(itemList, this, typeValue, preferences, this)

        findViewById<RecyclerView>(R.id.universal_recyclerview).layoutManager = mLayoutManager
        findViewById<RecyclerView>(R.id.universal_recyclerview).itemAnimator = DefaultItemAnimator()
        findViewById<RecyclerView>(R.id.universal_recyclerview).adapter = mAdapter

        // The type picks both the field prefix and the string resource used as the middle path
        // segment. A null or unknown type falls back to channels.
        when (typeValue) {
            "channel" -> load(attributeValue, "channel", getString(R.string.channels_table))
            "group" -> load(attributeValue, "group", getString(R.string.groups_table))
            "bot" -> load(attributeValue, "bot", getString(R.string.bots_table))
            "sticker" -> load(attributeValue, "sticker", getString(R.string.stickers_table))
            else -> load(attributeValue, "channel", getString(R.string.channels_table))
        }

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.title = attributeValue

        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }
    }

    // Loads all items of the given type and shows those matching the query.
    private fun load(query: String, type: String, lang: String) {
        // Description field name: "group" reads "groupDescription", while stickers read
        // "stickerAuthor" instead.
        var description = type + "Description"
        if (type == "sticker") {
            description = type + "Author"
        }

        // The listener stays registered until onDestroy, so onDataChange runs again whenever this
        // node changes. The path is built from the type, e.g. "bot" reads bots/<lang>/bots_list.
        listRef = mDatabaseReference.child(type + "s").child(lang).child(type + "s_list")
        listListener = listRef!!.addValueEventListener(
                object : ValueEventListener {
                    override fun onDataChange(snapshot: DataSnapshot) {
                        itemList!!.clear()
                        // Each child becomes one model built from prefixed fields, e.g. "botName"
                        // and "botLink". A missing child has a null value, which toString turns
                        // into the text "null".
                        for (postSnapshot in snapshot.children) {
                            itemList!!.add(UniversalModel(
                                    postSnapshot.child(type + "Name").value.toString(),
                                    postSnapshot.child(type + "Link").value.toString(),
                                    postSnapshot.child(type + "Category").value.toString(),
                                    postSnapshot.child(type + "Image").value.toString(),
                                    postSnapshot.child(description).value.toString(),
                                    postSnapshot.child(type + "Home").value.toString(),
                                    postSnapshot.child(type + "Ad").value.toString(),
                                    postSnapshot.child(type + "Language").value.toString()
                            ))
                        }
                        if (findViewById<MKLoader>(R.id.loader) != null) {
                            mAdapter!!.notifyDataSetChanged()
                            // Runs 500 ms later on the current thread's looper, so the loader
                            // keeps showing at least that long after data arrives.
                            Handler().postDelayed({
                                findViewById<MKLoader>(R.id.loader).visibility = View.GONE
                                // The adapter's filter publishes its results asynchronously, so
                                // the empty check runs once they are published.
                                mAdapter!!.filter.filter(query) {
                                    if (mAdapter!!.filteredList.isEmpty()) {
                                        findViewById<LinearLayout>(R.id.not_found_layout).visibility = View.VISIBLE
                                    } else {
                                        findViewById<RecyclerView>(R.id.universal_recyclerview).visibility = View.VISIBLE
                                    }
                                }
                            }, 500)
                        }
                    }

                    // A cancelled read, such as one denied by database rules, hides the loader and
                    // shows the not-found layout, leaving the list hidden.
                    override fun onCancelled(databaseError: DatabaseError) {
                        findViewById<MKLoader>(R.id.loader).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.not_found_layout).visibility = View.VISIBLE
                    }
                }
        )
    }

    override fun onDestroy() {
        // Removing the listener stops later callbacks from touching the views of a destroyed
        // activity.
        listListener?.let { listRef!!.removeEventListener(it) }
        super.onDestroy()
    }

    /**
     * Stickers go to SliderPreview, and every other type goes to Preview, which also receives the
     * type as "itemType". In both cases the model's home field travels under the "editor" key.
     */
    override fun onItemSelected(model: UniversalModel?, typeValue: String?) {
        if (typeValue == "sticker") {
            val intent = Intent(this@SearchActivity, SliderPreview::class.java)
            intent.putExtra("name", model!!.name)
            intent.putExtra("description", model.description)
            intent.putExtra("link", model.link)
            intent.putExtra("image", model.image)
            intent.putExtra("category", model.category)
            intent.putExtra("editor", model.home)
            intent.putExtra("language", model.language)
            startActivity(intent)
        } else {
            val previewIntent = Intent(applicationContext, Preview::class.java)
            previewIntent.putExtra("name", model!!.name)
            previewIntent.putExtra("description", model.description)
            previewIntent.putExtra("link", model.link)
            previewIntent.putExtra("image", model.image)
            previewIntent.putExtra("category", model.category)
            previewIntent.putExtra("editor", model.home)
            previewIntent.putExtra("language", model.language)
            previewIntent.putExtra("itemType", typeValue)
            startActivity(previewIntent)
        }
    }

}
