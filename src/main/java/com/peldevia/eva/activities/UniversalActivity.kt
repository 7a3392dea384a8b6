/*
 * Shows a grid of channels, bots, groups or stickers read from Firebase Realtime Database, chosen
 * by the extras of the starting intent. onCreate picks a column count from screen size and
 * orientation and builds a SearchAdapter over the shared itemList. It then calls load, which
 * filters by one child field, or loadAll, which takes the whole list, depending on the "loadAll"
 * extra. Each listener callback refills that same itemList in place and notifies the adapter, so
 * the adapter and the callbacks share one list. onDestroy detaches the listener kept in listQuery
 * and listListener, and selecting an item opens Preview, or SliderPreview for stickers.
 */
package com.peldevia.eva.activities

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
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
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.peldevia.eva.R
import com.peldevia.eva.adapters.SearchAdapter
import com.peldevia.eva.models.UniversalModel
import com.tuyenmonkey.mkloader.MKLoader

class UniversalActivity : BaseActivity(), SearchAdapter.ItemsAdapterListener {

    /**
     * Created in onCreate and given to SearchAdapter. The callbacks clear and refill this same
     * instance rather than replacing it, so the adapter keeps seeing the current data.
     */
    private var itemList: ArrayList<UniversalModel>? = null
    private var mAdapter: SearchAdapter? = null
    /**
     * database and mDatabaseReference are set when the activity object is constructed, before
     * onCreate runs.
     */
    internal var database: FirebaseDatabase = FirebaseDatabase.getInstance()
    private var mDatabaseReference: DatabaseReference = database.reference
    private var shrinkAnim: ScaleAnimation? = null
    private var mLayoutManager: GridLayoutManager? = null
    // The read that load or loadAll keeps open until onDestroy.
    private var listQuery: Query? = null
    /**
     * Paired with listQuery. onDestroy removes this listener only if one was registered.
     */
    private var listListener: ValueEventListener? = null



    /**
     * Registers a value listener on one type's list under the table key lang, matching children
     * whose attributeName field equals attributeValue. Every call site passes a key read from
     * string resources.
     */
    private fun load(attributeName:String,attributeValue:String,type:String,lang:String){

       /** Depending on data's type(--->"channel","bot","group","sticker"),
        * it will read data from the right database table **/

        var path:String=type + "Description"
        // For stickers the model's description slot is filled from the author field instead. For
        // example, type "sticker" reads "stickerAuthor", while type "bot" reads "botDescription".
        if(type=="sticker")
        {
            path=type + "Author"
        }



        // Reads "<type>s/<lang>/<type>s_list", e.g. "bots/<lang>/bots_list" for type "bot", and
        // keeps only children whose attributeName field equals attributeValue. The listener stays
        // attached until onDestroy, so onDataChange runs again on every change under that path.
        listQuery = mDatabaseReference.child(type+"s").child(lang).child(type+"s_list").orderByChild(attributeName).equalTo(attributeValue)
        // addValueEventListener returns the listener it was given, and it is stored so onDestroy
        // can pass it to removeEventListener.
        listListener = listQuery!!.addValueEventListener(object: ValueEventListener{
            // A cancelled read hides the loader and shows the not-found layout; the list keeps its
            // previous contents.
            override fun onCancelled(databaseError: DatabaseError) {
                // Failed to read value
                findViewById<MKLoader>(R.id.loader).visibility= View.GONE
                findViewById<LinearLayout>(R.id.not_found_layout).visibility = View.VISIBLE
            }
            // Builds one UniversalModel per child from eight fields named by type plus a suffix;
            // for example, type "group" takes its name from "groupName". A missing field has a
            // null value, and Kotlin's toString on null gives the text "null", so absent fields
            // never throw here.
            override fun onDataChange(snapshot: DataSnapshot) {
                //clear existing list
                itemList!!.clear()
                for (postSnapshot: DataSnapshot in snapshot.children) {

                    itemList!!.add(UniversalModel(postSnapshot.child(type + "Name").value.toString(),
                            postSnapshot.child(type + "Link").value.toString(),
                            postSnapshot.child(type + "Category").value.toString(),
                            postSnapshot.child(type + "Image").value.toString(),
                            postSnapshot.child(path).value.toString(),
                            postSnapshot.child(type + "Home").value.toString(),
                            postSnapshot.child(type + "Ad").value.toString(),
                            postSnapshot.child(type + "Language").value.toString()))
                }
                // Views are touched only when the loader is found in the current content view.
                // Otherwise itemList is still refilled, but the adapter is not notified.
                if(findViewById<View>(R.id.loader)!=null)
                {
                    mAdapter!!.notifyDataSetChanged()
                    findViewById<MKLoader>(R.id.loader).visibility= View.GONE
                    // The empty check reads the adapter's filteredList, not itemList, so which
                    // layout appears depends on what the adapter exposes after
                    // notifyDataSetChanged.
                    if(mAdapter!!.filteredList.isEmpty())
                    {
                        findViewById<LinearLayout>(R.id.not_found_layout).visibility = View.VISIBLE
                    }
                    else
                    {
                        findViewById<RecyclerView>(R.id.universal_recyclerview).visibility = View.VISIBLE
                    }

                }


            }
        })
    }


    /**
     * Same flow as load, but it listens to the whole list node without ordering or filtering. For
     * example, type "channel" with key k reads "channels/k/channels_list".
     */
    private fun loadAll(type:String,lang:String) {

        // Same description-or-author choice as in load: stickers read "stickerAuthor", and every
        // other type reads "<type>Description".
        var path:String=type + "Description"
        if(type=="sticker")
        {
            path=type + "Author"
        }

        listQuery = mDatabaseReference.child(type + "s").child(lang).child(type + "s_list")
        listListener = listQuery!!.addValueEventListener(object : ValueEventListener {
            override fun onCancelled(databaseError: DatabaseError) {
                // Failed to read value
                findViewById<MKLoader>(R.id.loader).visibility= View.GONE
                findViewById<LinearLayout>(R.id.not_found_layout).visibility = View.VISIBLE
            }

            // Rebuilds itemList from every child exactly as load's callback does, so both paths
            // produce identical models for the same entry.
            override fun onDataChange(snapshot: DataSnapshot) {
                itemList!!.clear()
                for (postSnapshot: DataSnapshot in snapshot.children) {
                    itemList!!.add(UniversalModel(postSnapshot.child(type + "Name").value.toString(),
                        postSnapshot.child(type + "Link").value.toString(),
                        postSnapshot.child(type + "Category").value.toString(),
                        postSnapshot.child(type + "Image").value.toString(),
                        postSnapshot.child(path).value.toString(),
                        postSnapshot.child(type + "Home").value.toString(),
                        postSnapshot.child(type + "Ad").value.toString(),
                        postSnapshot.child(type + "Language").value.toString()))
                }
                if(findViewById<View>(R.id.loader)!=null)
                {
                    mAdapter!!.notifyDataSetChanged()
                    findViewById<MKLoader>(R.id.loader).visibility= View.GONE
                    if(mAdapter!!.filteredList.isEmpty())
                    {
                        findViewById<LinearLayout>(R.id.not_found_layout).visibility = View.VISIBLE
                    }
                    else
                    {
                        findViewById<RecyclerView>(R.id.universal_recyclerview).visibility = View.VISIBLE
                    }
                }


            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_universal)

        // Any of these extras may be absent and come back null. attributeName and attributeValue
        // are only dereferenced on the filtered path, where a missing one throws from !!.
        val toolbarTitle=intent.getStringExtra("toolbarTitle")
        val attributeName=intent.getStringExtra("attributeName")
        val attributeValue = intent.getStringExtra("attributeValue")
        val itemType=intent.getStringExtra("itemType")
        // Compared as the exact string "True". Any other value, null included, takes the filtered
        // load path.
        val loadAll=intent.getStringExtra("loadAll")
        // Scales from 1.15 down to 0 on both axes, pivoting on the view's own centre (0.5, 0.5
        // relative to self).
        shrinkAnim = ScaleAnimation(1.15f, 0f, 1.15f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)

        if(findViewById<View>(R.id.universal_recyclerview)!=null)
        {

            // Tells RecyclerView that adapter content changes do not change the view's own size,
            // so it can skip a layout pass on updates.
            findViewById<RecyclerView>(R.id.universal_recyclerview).setHasFixedSize(true)

        }

        // The column count comes from the masked size bits. Large screens get 2 columns in either
        // orientation, normal screens get 1 in portrait and 2 otherwise, and every other size
        // class gets 1.
        if(resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK == Configuration.SCREENLAYOUT_SIZE_LARGE)
        {
            // on a large screen device ...
            if(resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                //on a large screen device in landescape mode
                mLayoutManager = GridLayoutManager(this, 2)
            }
            else
            {
                //on a large screen device in Portrait mode
                mLayoutManager = GridLayoutManager(this, 2)
            }
        }
        else if(resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK == Configuration.SCREENLAYOUT_SIZE_NORMAL)
        {
            // on a normal screen device ...
            if(resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
            {
                //on a normal screen device in Portrait mode
                mLayoutManager = GridLayoutManager(this, 1)
            }
            else
            {
                //on a normal screen device in any other orientation
                mLayoutManager = GridLayoutManager(this, 2)
            }
        }
        else
        {
            //all other cases
            mLayoutManager = GridLayoutManager(this, 1)
        }

        // The layout manager must be attached for the RecyclerView to lay out the items the
        // adapter supplies.
        findViewById<RecyclerView>(R.id.universal_recyclerview).layoutManager = mLayoutManager
        //creating our adapter
        itemList = ArrayList<UniversalModel>()
        // itemList must exist before the load calls below, because their callbacks dereference
        // it with !!.
        mAdapter = SearchAdapter(itemList, this, itemType,preferences, this)

        //now adding the adapter to recyclerview
        findViewById<RecyclerView>(R.id.universal_recyclerview).layoutManager = mLayoutManager

        findViewById<RecyclerView>(R.id.universal_recyclerview).itemAnimator = DefaultItemAnimator()
        // The adapter is attached before either load call, so the first onDataChange's
        // notifyDataSetChanged reaches an adapter already in place.
        findViewById<RecyclerView>(R.id.universal_recyclerview).adapter = mAdapter

        //loading data //
        if(loadAll=="True")
        {
            // An unknown or null itemType falls back to the channel table, while the adapter still
            // received the original itemType value.
            when(itemType){
                "channel" ->{

                    loadAll("channel",getString(R.string.channels_table))
                }
                "bot" ->{

                    loadAll("bot",getString(R.string.bots_table))
                }
                "group" ->{


                    loadAll("group",getString(R.string.groups_table))
                }
                "sticker" ->{


                    loadAll("sticker",getString(R.string.stickers_table))
                }
                else ->{

                    loadAll("channel",getString(R.string.channels_table))
                }
            }

        }
        else
        {
            // Same type-to-table mapping as the loadAll branch, including the fallback to channels
            // for unrecognised types.
            when(itemType){
                "channel" ->{

                    load(attributeName!!,attributeValue!!,"channel",getString(R.string.channels_table))
                }
                "bot" ->{

                    load(attributeName!!,attributeValue!!,"bot",getString(R.string.bots_table))
                }
                "group" ->{

                    load(attributeName!!,attributeValue!!,"group",getString(R.string.groups_table))
                }
                "sticker" ->{

                    load(attributeName!!,attributeValue!!,"sticker",getString(R.string.stickers_table))
                }
                else ->{

                    load(attributeName!!,attributeValue!!,"channel",getString(R.string.channels_table))
                }
            }
        }






        //let's define our toolbar
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // The toolbar title comes straight from the "toolbarTitle" extra, so a missing extra
        // leaves the title null.
        this.supportActionBar!!.title=toolbarTitle
        if (supportActionBar != null) {
            this.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            this.supportActionBar!!.setDisplayShowHomeEnabled(true)
        }


    }

    override fun onDestroy() {
        // Detaching stops onDataChange from running after the activity is gone. Both branches of
        // onCreate set listQuery and listListener together.
        listListener?.let { listQuery!!.removeEventListener(it) }
        super.onDestroy()
    }

    /**
     * Any typeValue other than "sticker", null included, opens Preview with the item type passed
     * on. Stickers open SliderPreview, which gets no itemType extra. A null model throws from !!.
     */
    override fun onItemSelected(model: UniversalModel?,typeValue:String?) {

        if(typeValue!="sticker")
        {
            val intent = Intent(applicationContext, Preview::class.java)
            intent.putExtra("name",model!!.name)
            intent.putExtra("description",model.description)
            intent.putExtra("link",model.link)
            intent.putExtra("image",model.image)
            intent.putExtra("category",model.category)
            // The model's home value is sent under the "editor" key, so the receiving screen reads
            // it by that name.
            intent.putExtra("editor",model.home)
            intent.putExtra("language",model.language)
            intent.putExtra("itemType",typeValue)
            startActivity(intent)
        }
        else
        {
            // Sends the same seven fields as the Preview branch, but starts from this activity
            // rather than applicationContext.
            val intent = Intent(this, SliderPreview ::class.java)
            intent.putExtra("name",model!!.name)
            intent.putExtra("description",model.description)
            intent.putExtra("link",model.link)
            intent.putExtra("image",model.image)
            intent.putExtra("category",model.category)
            intent.putExtra("editor",model.home)
            intent.putExtra("language",model.language)
            this.startActivity(intent)
        }

    }


}
