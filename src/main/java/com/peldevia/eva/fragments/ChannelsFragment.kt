/*
 * Shows up to 30 channels from a Firebase Realtime Database list in a grid, and lets the user open
 * one in a preview screen or jump to a screen listing all channels. onCreateView picks the column
 * count from screen size and orientation. It then wires a scroll listener that shows a button at
 * the bottom of the list, and a touch listener that turns the tapped row's text back into Intent
 * extras. Last, it creates an adapter that fills each ChannelViewHolder from a Channel. The
 * database reference is set once when the fragment is constructed, while a new adapter is built on
 * each onCreateView.
 */
package com.peldevia.eva.fragments

import android.annotation.SuppressLint
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.squareup.picasso.Picasso
import com.peldevia.eva.R
import com.peldevia.eva.activities.MainActivity
import com.peldevia.eva.activities.Preview
import com.peldevia.eva.activities.UniversalActivity
import com.peldevia.eva.adapters.FirebaseRecyclerAdapter
import com.peldevia.eva.listeners.RecyclerTouchListener
import com.peldevia.eva.models.Channel
import com.tuyenmonkey.mkloader.MKLoader

class ChannelsFragment : Fragment() {

    /**
     * Assigned in the init block, which runs at construction, so both are set before onCreateView
     * uses them.
     */
    internal var database: FirebaseDatabase
    internal var mDatabaseReference: DatabaseReference
    private var mLayoutManagerChannels: GridLayoutManager? = null
    private var preferences: SharedPreferences? = null
    /**
     * Kept as a field so onDestroyView can clean up the same adapter that onCreateView attached;
     * it is null until the first view is created.
     */
    private var firebaseChannelAdapter: FirebaseRecyclerAdapter<Channel, ChannelViewHolder>? = null


    companion object {

        /**
         * Attaches an empty arguments bundle; nothing in this class reads arguments.
         */
        fun newInstance(): Fragment {
            val fragment: Fragment = ChannelsFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }



    override fun onDestroyView() {
        // The next onCreateView makes a new adapter, so this one stops listening.
        firebaseChannelAdapter?.cleanup()
        super.onDestroyView()
    }

    /**
     * Link, image URL, category, language and editor values are held in TextViews so that the row
     * click handler can read them back from the tapped row's views.
     */
    class ChannelViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        internal var channelName: TextView = v.findViewById(R.id.name)
        internal var channelLink: TextView = v.findViewById(R.id.link)
        internal var channelCategory: TextView = v.findViewById(R.id.category)
        internal var imageLink: TextView = v.findViewById(R.id.imageLink)
        internal var channelDescription: TextView = v.findViewById(R.id.description)
        internal var editorChoice: TextView = v.findViewById(R.id.editor_choice)
        internal var thumbnail: ImageView = v.findViewById(R.id.thumbnail)
        internal var sponsored: TextView = v.findViewById(R.id.sponsored_text)
        internal var background: RelativeLayout = v.findViewById(R.id.background)
        internal var language: TextView = v.findViewById(R.id.language)
    }

    init {
        database = FirebaseDatabase.getInstance()
        mDatabaseReference = database.reference
    }

    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflating with a null parent is why InflateParams is suppressed; layout params declared
        // on the XML root are not applied.
        val rootView = inflater.inflate(R.layout.fragment_universal, null)

        val recyclerView: RecyclerView = rootView.findViewById(R.id.feeds_recycler_view)
        val fab: Button = rootView.findViewById(R.id.action_button)


        preferences = PreferenceManager.getDefaultSharedPreferences(activity)

        // Column count: extra-large screens get 2 in either orientation, large screens get 1 in
        // portrait and 2 in landscape, and all other sizes get 1. For example, a large tablet held
        // in landscape shows 2 columns.
        mLayoutManagerChannels = if (resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            // on an extra large screen device ...
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                GridLayoutManager(activity, 2)
            } else {
                GridLayoutManager(activity, 2)
            }
        } else if (resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            // on a large screen device ...
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                GridLayoutManager(activity, 1)
            } else {
                GridLayoutManager(activity, 2)
            }

        } else {
            GridLayoutManager(activity, 1)

        }

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // The button shows only while scrolling down (dy > 0) once the list cannot scroll
                // further down; only the sign of 130 matters to canScrollVertically. Any upward
                // scroll, or any scroll with room still left below, hides it.
                if (dy > 0 && !recyclerView.canScrollVertically(130)) {
                    fab.visibility = View.VISIBLE;
                } else {
                    fab.visibility = View.GONE;
                }
            }
        })

        fab.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(activity,
                        UniversalActivity::class.java)
                // loadAll is sent as the string "True", not a boolean, so the receiver must read
                // it as a String.
                intent.putExtra("toolbarTitle", getString(R.string.channels))
                intent.putExtra("loadAll", "True")
                intent.putExtra("itemType", "channel")
                startActivity(intent)
            }
        })

        recyclerView.setHasFixedSize(true)

        recyclerView.layoutManager = mLayoutManagerChannels


        // Extras come from the text on the tapped row, not from adapter data, so Preview gets
        // exactly what populateViewHolder bound; position is ignored. The image URL goes under
        // "image" and channelHome goes under "editor".
        recyclerView.addOnItemTouchListener(RecyclerTouchListener(activity, object : MainActivity.ClickListener {
            override fun onClick(view: View, position: Int) {
                val name = view.findViewById<TextView>(R.id.name).text.toString()
                val description = view.findViewById<TextView>(R.id.description).text.toString()
                val link = view.findViewById<TextView>(R.id.link).text.toString()
                val imageLink = view.findViewById<TextView>(R.id.imageLink).text.toString()
                val category = view.findViewById<TextView>(R.id.category).text.toString()
                val editorChoice = view.findViewById<TextView>(R.id.editor_choice).text.toString()
                val language = view.findViewById<TextView>(R.id.language).text.toString()

                val intent = Intent(activity,
                        Preview::class.java)
                intent.putExtra("name", name)
                intent.putExtra("description", description)
                intent.putExtra("link", link)
                intent.putExtra("image", imageLink)
                intent.putExtra("category", category)
                intent.putExtra("editor", editorChoice)
                intent.putExtra("language", language)
                intent.putExtra("itemType", "channel")


                startActivity(intent)
            }
        }))

        // Query path is channels / channels_table string / channels_list; limitToFirst with no
        // orderBy takes the first 30 children ordered by key.
        firebaseChannelAdapter =  object : FirebaseRecyclerAdapter<Channel, ChannelViewHolder>(Channel::class.java,
                R.layout.items_layout,
                ChannelViewHolder::class.java,
                mDatabaseReference.child("channels")
                        .child(getString(R.string.channels_table))
                        .child("channels_list").limitToFirst(30)) {

            override fun populateViewHolder(holder: ChannelViewHolder, channel: Channel, position: Int) {
                // The loader is hidden when the first row binds; later bindings find it already
                // GONE.
                val progressView = rootView!!.findViewById<MKLoader>(R.id.loader)

                if (progressView.visibility == View.VISIBLE) {
                    progressView.visibility = View.GONE
                }

                holder.channelName.text = channel.channelName
                holder.channelCategory.text = channel.channelCategory
                holder.channelLink.text = channel.channelLink
                holder.channelDescription.text = channel.channelDescription
                holder.imageLink.text = channel.channelImage
                holder.editorChoice.text = channel.channelHome
                holder.language.text = channel.channelLanguage
                val mColorDrawable: ColorDrawable

                // Only the exact string "True" marks a row as sponsored; null or any other value
                // gives a transparent background and a hidden label. Both branches set both
                // properties because recycled holders would otherwise keep the previous row's
                // state.
                if(channel.channelAd != null && channel.channelAd == "True") {
                    mColorDrawable = ColorDrawable(resources.getColor(R.color.md_amber_500))
                    holder.sponsored.visibility = View.VISIBLE
                } else {
                    mColorDrawable = ColorDrawable(resources.getColor(android.R.color.transparent))
                    holder.sponsored.visibility = View.GONE
                }
                holder.background.background = mColorDrawable



                // Picasso loads the image asynchronously into the thumbnail, using the same URL
                // that is stored in the imageLink view.
                Picasso.get().load(channel.channelImage).into(holder.thumbnail)

                // The night_theme preference defaults to false when it is unset.
                if(preferences!!.getBoolean("night_theme", false)) {

                    holder.channelName.setTextColor(resources.getColor(R.color.white))
                }
            }
        }
        recyclerView.adapter = firebaseChannelAdapter

        return rootView
    }
}
