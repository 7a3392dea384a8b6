/*
 * Builds a screen with a banner, four shortcuts and a one-row channel list, all fed from Firebase.
 * onCreateView inflates the layout, adds a live listener on one banner node, wires the click
 * handlers and attaches an adapter whose query returns at most one channel flagged "True" for
 * channelHome. The banner fills `link`, and a tap on the banner reads it. A tapped row hands the
 * text in its own views to Preview. onDestroyView detaches both the listener and the adapter, so
 * it relies on onCreateView having run first.
 */
package com.peldevia.eva.fragments

import android.annotation.SuppressLint
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.flaviofaria.kenburnsview.KenBurnsView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import com.peldevia.eva.R
import com.peldevia.eva.activities.CategoriesList
import com.peldevia.eva.activities.MainActivity
import com.peldevia.eva.activities.Preview
import com.peldevia.eva.activities.UniversalActivity
import com.peldevia.eva.activities.WebViewTemplate
import com.peldevia.eva.adapters.FirebaseRecyclerAdapter
import com.peldevia.eva.listeners.RecyclerTouchListener
import com.peldevia.eva.models.Channel
import com.tuyenmonkey.mkloader.MKLoader

@Suppress("NAME_SHADOWING")

class MoreFragment : Fragment() {

    /**
     * Root reference, used only to build the channel query for the adapter.
     */
    internal var database: FirebaseDatabase = FirebaseDatabase.getInstance()
    internal var mDatabaseReference: DatabaseReference = this.database.reference
    private var mLayoutManagerChannels: GridLayoutManager? = null

    private var preferences: SharedPreferences? = null
    /**
     * Null until the first banner event arrives, so the banner does nothing when tapped before
     * then. After that it holds the latest value of the node's "link" child.
     */
    internal var link: String? = null
    private var mFirebaseReference: DatabaseReference? = null
    private var bannerListener: ValueEventListener? = null
    private var mFirebaseAdapterEditor: FirebaseRecyclerAdapter<Channel, ChannelViewHolder>? = null

    /**
     * The layout is inflated with a null parent, so the lint warning about that is silenced.
     */
    @SuppressLint("InflateParams")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // With no parent given, layout params set on the root of more_fragment are not applied
        // from a container.
        val rootView=inflater.inflate(R.layout.more_fragment, null)

        // Read later by populateViewHolder to check the "night_theme" flag.
        preferences = PreferenceManager.getDefaultSharedPreferences(activity)

        val title = rootView.findViewById<TextView>(R.id.title)
        val description = rootView.findViewById<TextView>(R.id.description)
        val mainPage = rootView.findViewById<RelativeLayout>(R.id.main_page)
        val loader=rootView.findViewById<MKLoader>(R.id.loader)
        val mKenBurnsView = rootView.findViewById<KenBurnsView>(R.id.ken_burns_view)

        val stickersLayout=rootView.findViewById<LinearLayout>(R.id.stickers_layout)
        val botsLayout=rootView.findViewById<LinearLayout>(R.id.bots_layout)
        val channelsLayout=rootView.findViewById<LinearLayout>(R.id.channels_layout)
        val groupsLayout=rootView.findViewById<LinearLayout>(R.id.groups_layout)
        val editorChoiceRecycler=rootView.findViewById<RecyclerView>(R.id.editor_choice_menu)
        val viewMoreButton=rootView.findViewById<TextView>(R.id.view_more_button)

        // Fires once with the current value of node "1" and again on every later change until the
        // view is destroyed, each time overwriting the banner's title, link, description and image.
        mFirebaseReference=FirebaseDatabase.getInstance().reference.child("viewpager").child(this.getString(R.string.channel_viewpager)).child("1")

        bannerListener = mFirebaseReference!!.addValueEventListener(object:ValueEventListener{
            override fun onCancelled(databaseError: DatabaseError) {
                loader.visibility=View.GONE
            }

            override fun onDataChange(data: DataSnapshot) {
                // Both this listener and populateViewHolder hide the shared loader, so the first
                // data to arrive, from either source, removes it.
                if(loader.visibility==View.VISIBLE){
                    loader.visibility=View.GONE
                }

                // Each of name, link, description and image must be present in the snapshot; if
                // one is missing, its !! throws inside the listener.
                title.text=data.child("name").value!!.toString()
                link=data.child("link").value!!.toString()
                description.text=data.child("description").value!!.toString()
                Picasso.get().load(data.child("image").value!!.toString())
                    .placeholder(R.drawable.telegram_back).into(mKenBurnsView)
            }

        })

        // Opens WebViewTemplate with the banner's current link and the title text that is on
        // screen.
        mainPage.setOnClickListener {
            if (link != null && title != null) {
                val i = Intent(activity, WebViewTemplate::class.java)
                i.putExtra("loading_link", link)
                i.putExtra("title", title.text.toString())
                startActivity(i)
            }
        }

        // The four shortcuts differ only in the itemType extra they pass to CategoriesList:
        // "sticker", "bot", "channel" or "group".
        stickersLayout.setOnClickListener{
            val intent=Intent(activity, CategoriesList::class.java)
            intent.putExtra("itemType","sticker")
            startActivity(intent)
        }

        botsLayout.setOnClickListener{
            val intent=Intent(activity, CategoriesList::class.java)
            intent.putExtra("itemType","bot")
            startActivity(intent)
        }

        channelsLayout.setOnClickListener{
            val intent=Intent(activity, CategoriesList::class.java)
            intent.putExtra("itemType","channel")
            startActivity(intent)
        }

        groupsLayout.setOnClickListener{
            val intent=Intent(activity, CategoriesList::class.java)
            intent.putExtra("itemType","group")
            startActivity(intent)
        }

        // Passes, as extras, the same attribute name and value that the adapter query filters on
        // ("channelHome" equal to "True") with itemType "channel", but with no limit of one row.
        viewMoreButton.setOnClickListener{
            val intent=Intent(activity, UniversalActivity::class.java)
            intent.putExtra("toolbarTitle",this.getString(R.string.editor_choice))
            intent.putExtra("attributeName","channelHome")
            intent.putExtra("attributeValue","True")
            intent.putExtra("itemType","channel")
            startActivity(intent)
        }

        // One span, so the grid lays rows out as a single column.
        mLayoutManagerChannels = GridLayoutManager(activity, 1)

        // Nested scrolling is turned off on the list, so it does not take nested scroll events
        // from a parent.
        editorChoiceRecycler!!.isNestedScrollingEnabled=false
        editorChoiceRecycler.layoutManager = mLayoutManagerChannels
        // The handler builds the Preview extras by reading text back from the tapped row's views,
        // not from a Channel object. Link, image URL, category, editor flag and language reach
        // Preview only because populateViewHolder wrote them into those views. The position is not
        // used.
        editorChoiceRecycler.addOnItemTouchListener(RecyclerTouchListener(activity, object : MainActivity.ClickListener {
            override fun onClick(view: View, position: Int) {
                val channelName = view.findViewById<TextView>(R.id.name).text.toString()
                val channelDescription = view.findViewById<TextView>(R.id.description).text.toString()
                val channelLink = view.findViewById<TextView>(R.id.link).text.toString()
                val imageLink = view.findViewById<TextView>(R.id.imageLink).text.toString()
                val channelCategory = view.findViewById<TextView>(R.id.category).text.toString()
                val channelEditorChoice = view.findViewById<TextView>(R.id.editor_choice).text.toString()
                val channelLanguage = view.findViewById<TextView>(R.id.language).text.toString()

                val intent = Intent(activity, Preview::class.java)
                intent.putExtra("name", channelName)
                intent.putExtra("description", channelDescription)
                intent.putExtra("link", channelLink)
                intent.putExtra("image", imageLink)
                intent.putExtra("category", channelCategory)
                intent.putExtra("editor", channelEditorChoice)
                intent.putExtra("language", channelLanguage)
                intent.putExtra("itemType","channel")
                startActivity(intent)
            }
        }))

        // orderByChild("channelHome").equalTo("True").limitToFirst(1) matches the exact string
        // "True" and keeps at most one child, so the list shows zero or one channel.
        mFirebaseAdapterEditor = object : FirebaseRecyclerAdapter<Channel, ChannelViewHolder>(
            Channel::class.java,
            R.layout.items_layout,
            ChannelViewHolder::class.java,
            this.mDatabaseReference.child("channels").child(this.getString(R.string.channels_table)).child("channels_list").orderByChild("channelHome").equalTo("True").limitToFirst(1)) {

            // Fills one row from a Channel. Every field goes into a view, even the ones used only
            // as data for the click handler.
            override fun populateViewHolder(holder: ChannelViewHolder, item: Channel, position: Int) {
                if(loader.visibility==View.VISIBLE){
                    loader.visibility=View.GONE
                }

                holder.channelName.text = item.channelName
                holder.channelCategory.text = item.channelCategory
                holder.channelLink.text = item.channelLink
                holder.channelDescription.text = item.channelDescription
                holder.imageLink.text = item.channelImage
                holder.editorChoice.text = item.channelHome
                holder.language.text = item.channelLanguage

                // NO_CACHE and NO_STORE skip Picasso's disk cache both on read and on write, so
                // each bind fetches the thumbnail over the network.
                Picasso.get()
                    .load(item.channelImage)
                    .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                    .into(holder.thumbnail)

                val backgroundColor: Int
                // Example: channelAd "True" gives an amber background and shows the sponsored
                // label. null, "False" or "true" all give a transparent background with the label
                // gone, because the comparison is exact and case-sensitive.
                if (item.channelAd != null && item.channelAd == "True") {
                    // context!! requires the fragment to be attached when the row is bound.
                    backgroundColor = ContextCompat.getColor(this@MoreFragment.context!!, R.color.md_amber_500)
                    holder.sponsored.visibility = View.VISIBLE
                } else {
                    backgroundColor = ContextCompat.getColor(this@MoreFragment.context!!, android.R.color.transparent)
                    holder.sponsored.visibility = View.GONE
                }

                holder.background.background = ColorDrawable(backgroundColor)

                // The flag defaults to false. When it is true, the channel name is drawn in white;
                // otherwise the color is not changed here.
                if (preferences!!.getBoolean("night_theme", false)) {
                    holder.channelName.setTextColor(this@MoreFragment.resources.getColor(R.color.white))
                }
            }
        }

        editorChoiceRecycler.adapter = mFirebaseAdapterEditor

        return rootView
    }

    override fun onDestroyView() {
        // The listeners stop with the view; onCreateView listens anew for the next one.
        mFirebaseReference!!.removeEventListener(bannerListener!!)
        // Detaches the adapter's query listening, which pairs with creating the adapter in
        // onCreateView.
        mFirebaseAdapterEditor!!.cleanup()
        super.onDestroyView()
    }

    /**
     * Looks up each view of items_layout once per row. Several of these TextViews (link,
     * imageLink, editorChoice, language, category) serve as storage that the row click handler
     * reads back.
     */
    class ChannelViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        internal var channelName: TextView = v.findViewById(R.id.name)
        internal var channelLink: TextView = v.findViewById(R.id.link)
        internal var channelCategory: TextView = v.findViewById(R.id.category)
        internal var imageLink: TextView = v.findViewById(R.id.imageLink)
        internal var channelDescription: TextView = v.findViewById(R.id.description)
        internal var editorChoice: TextView = v.findViewById(R.id.editor_choice)
        internal var language: TextView = v.findViewById(R.id.language)
        internal var thumbnail: ImageView = v.findViewById(R.id.thumbnail)
        internal var sponsored: TextView = v.findViewById(R.id.sponsored_text)
        internal var background: RelativeLayout = v.findViewById(R.id.background)
    }

    companion object {

        /**
         * Sets an empty arguments Bundle; nothing in this class reads any argument from it.
         */
        fun newInstance(): Fragment {
            val fragment = MoreFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
