/*
 * Shows a grid of sticker cards loaded from Firebase Realtime Database, building the data binding
 * only the first time the tab becomes visible. onCreateView inflates the layout, picks a column
 * count from screen size and orientation, and wires the scroll, button and item-touch listeners.
 * setUserVisibleHint later creates the adapter over the first 20 list entries and attaches it to
 * the RecyclerView. Tapping a card reads back the text views the adapter filled and sends their
 * values to SliderPreview. The _hasLoadedOnce flag links these callbacks, and onDestroyView resets
 * it so that a recreated view gets a fresh adapter.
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
import com.peldevia.eva.activities.SliderPreview
import com.peldevia.eva.activities.UniversalActivity
import com.peldevia.eva.adapters.FirebaseRecyclerAdapter
import com.peldevia.eva.listeners.RecyclerTouchListener
import com.peldevia.eva.models.Sticker
import com.tuyenmonkey.mkloader.MKLoader

class StickersFragment : Fragment() {

    /**
     * Guards adapter creation: set true on the first visible load and reset to false in
     * onDestroyView.
     */
    var _hasLoadedOnce = false
    /**
     * Stays null until the tab is first shown, which is why cleanup uses a safe call.
     */
    private var adapter: FirebaseRecyclerAdapter<Sticker, StickerViewHolder>? = null
    internal var mLayoutManagerStickers: GridLayoutManager? = null
    /**
     * Assigned in onCreateView; populateViewHolder dereferences it with !!, so binding depends on
     * onCreateView having run first.
     */
    internal var preferences: SharedPreferences? = null

    internal var database = FirebaseDatabase.getInstance()
    /**
     * Root reference; the sticker query in setUserVisibleHint is built from it.
     */
    internal var mDatabaseReference: DatabaseReference = database.reference


    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflating with a null parent is what the SuppressLint covers; the container's layout
        // params are not applied to the root.
        val rootView = inflater.inflate(R.layout.fragment_universal, null)


        val recyclerView = rootView.findViewById<RecyclerView>(R.id.feeds_recycler_view)

        val actionButton = rootView.findViewById<Button>(R.id.action_button)


        preferences = PreferenceManager.getDefaultSharedPreferences(activity)

        // The mask isolates the screen-size bits; infix `and` binds tighter than `==`. Columns are
        // xlarge 3 portrait/5 landscape, large 3/4, and all other sizes 2/4, so a normal phone in
        // landscape falls to the last branch and gets 4.
        mLayoutManagerStickers = if (resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
                GridLayoutManager(activity, 3)
            else
                GridLayoutManager(activity, 5)
        } else if (resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
                GridLayoutManager(activity, 3)
            else
                GridLayoutManager(activity, 4)
        } else {
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
                GridLayoutManager(activity, 2)
            else
                GridLayoutManager(activity, 4)
        }

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Any positive direction counts as downward, so the button shows only while
                // scrolling down once the list cannot scroll further down, meaning the end is
                // reached. Any upward scroll hides it again.
                if (dy > 0 && !recyclerView.canScrollVertically(130))
                    actionButton.visibility = View.VISIBLE
                else
                    actionButton.visibility = View.GONE
            }
        })


        // Opens the full list; the extras are plain strings, with "True" rather than a boolean for
        // loadAll.
        actionButton.setOnClickListener {
            val intent = Intent(activity, UniversalActivity::class.java)
            intent.putExtra("toolbarTitle", getString(R.string.stickers))
            intent.putExtra("loadAll", "True")
            intent.putExtra("itemType", "sticker")
            startActivity(intent)
        }

        recyclerView.setHasFixedSize(true)

        recyclerView.addOnItemTouchListener(RecyclerTouchListener(activity, object : MainActivity.ClickListener {
            // Values are read from the tapped cell's text views, not from the model, so they are
            // only as current as the last populateViewHolder call. Each id must exist in that
            // cell's layout.
            override fun onClick(view: View, position: Int) {
                val title = view.findViewById<TextView>(R.id.name).text.toString()
                val description = view.findViewById<TextView>(R.id.author).text.toString()
                val link = view.findViewById<TextView>(R.id.link).text.toString()
                val imageUrl = view.findViewById<TextView>(R.id.imageLink).text.toString()
                val category = view.findViewById<TextView>(R.id.category).text.toString()
                val editorChoice = view.findViewById<TextView>(R.id.editor_choice).text.toString()
                val language = view.findViewById<TextView>(R.id.language).text.toString()

                val intent = Intent(activity, SliderPreview::class.java)

                intent.putExtra("name", title)
                intent.putExtra("description", description)
                intent.putExtra("link", link)
                intent.putExtra("image", imageUrl)
                intent.putExtra("category", category)
                intent.putExtra("editor", editorChoice)
                intent.putExtra("language", language)

                startActivity(intent)
            }
        }))

        // Only the layout manager is set here; the adapter is attached later, on the first visible
        // hint.
        recyclerView.layoutManager = mLayoutManagerStickers


        return rootView
    }

    override fun onDestroyView() {
        // The adapter stops listening with its view, and the next visible hint loads the new view.
        adapter?.cleanup()
        // Without this reset, a recreated view would never get an adapter, because the guard in
        // setUserVisibleHint would stay closed.
        _hasLoadedOnce = false
        super.onDestroyView()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        // Initialize all the views when user opens the tab

        if (isVisible && isVisibleToUser && !_hasLoadedOnce) {

            _hasLoadedOnce = true

            // isVisible is only true while the view is attached, so view!! does not throw here.
            val recyclerView = view!!.findViewById<RecyclerView>(R.id.feeds_recycler_view)

            val serverQuery = mDatabaseReference.child("stickers").child(getString(R.string.stickers_table)).child("stickers_list")

            // limitToFirst(20) caps this grid at the first 20 children in key order; the action
            // button opens the rest.
            adapter = object : FirebaseRecyclerAdapter<Sticker, StickerViewHolder>(Sticker::class.java, R.layout.sticker_layout, StickerViewHolder::class.java, serverQuery.ref.limitToFirst(20)) {
                override fun populateViewHolder(viewHolder: StickerViewHolder, model: Sticker, position: Int) {

                    // The fragment's own view is looked up on every bind, so this throws if a bind
                    // runs after the view is destroyed.
                    val container = this@StickersFragment.view!!

                    val progressBar = container.findViewById<MKLoader>(R.id.loader)
                    // The loader is hidden as soon as the first row binds; later binds find it
                    // gone and skip.
                    if (progressBar.visibility == View.VISIBLE) {
                        progressBar.visibility = View.GONE
                    }

                    viewHolder.stickerName.text = model.stickerName
                    viewHolder.stickerAuthor.text = model.stickerAuthor
                    viewHolder.stickerCategory.text = model.stickerCategory
                    viewHolder.stickerLink.text = model.stickerLink
                    viewHolder.imageLink.text = model.stickerImage
                    viewHolder.editorChoice.text = model.stickerHome
                    viewHolder.languageView.text = model.stickerLanguage

                    // The thumbnail is the first image under the sticker's image path, for example
                    // a stickerImage ending in /pack loads .../pack/1.png.
                    val imagePath = model.stickerImage + "/1.png"

                    Picasso.get()
                            .load(imagePath)
                            .into(viewHolder.thumbnail)

                    val sponsoredBg: ColorDrawable

                    // Only the exact string "True" marks a sponsored card. Both branches set the
                    // background and the badge visibility because holders are recycled, and
                    // otherwise an amber card would keep its styling when reused.
                    if (model.stickerAd != null && model.stickerAd == "True") {
                        sponsoredBg = ColorDrawable(this@StickersFragment.resources.getColor(R.color.md_amber_500))
                        viewHolder.sponsored.visibility = View.VISIBLE
                    } else {
                        sponsoredBg = ColorDrawable(this@StickersFragment.resources.getColor(android.R.color.transparent))
                        viewHolder.sponsored.visibility = View.GONE
                    }

                    viewHolder.background.background = sponsoredBg

                    // Reads the "night_theme" preference, defaulting to false, and turns the name
                    // white when it is on.
                    if (preferences!!.getBoolean("night_theme", false)) {
                        viewHolder.stickerName.setTextColor(this@StickersFragment.resources.getColor(R.color.white))
                    }

                }
            }


            recyclerView.adapter = adapter
        }
    }

    companion object {
        /**
         * Attaches an empty arguments Bundle; nothing is read from it in this class.
         */
        fun newInstance(): Fragment {
            val fragment = StickersFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }

        /**
         * Each id must exist in sticker_layout with the declared type, or building the holder
         * throws.
         */
        class StickerViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            internal var stickerName: TextView = v.findViewById(R.id.name)
            internal var stickerLink: TextView = v.findViewById(R.id.link)
            internal var stickerCategory: TextView = v.findViewById(R.id.category)
            internal var imageLink: TextView = v.findViewById(R.id.imageLink)
            internal var stickerAuthor: TextView = v.findViewById(R.id.author)
            internal var thumbnail: ImageView = v.findViewById(R.id.thumbnail)
            internal var sponsored: TextView = v.findViewById(R.id.sponsored_text)
            internal var background: RelativeLayout = v.findViewById(R.id.background)
            internal var editorChoice: TextView = v.findViewById(R.id.editor_choice)
            internal var languageView: TextView = v.findViewById(R.id.language)
        }

    }
}
