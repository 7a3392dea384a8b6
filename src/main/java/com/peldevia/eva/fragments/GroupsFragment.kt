/*
 * Shows a grid of groups read from Firebase and opens a preview or a full list when the user taps
 * a row or a button. onCreateView builds the view. It picks the number of columns, wires the
 * scroll and click listeners, and stores the preferences that binding reads later. The data load
 * does not start there. It waits for setUserVisibleHint to report the page visible while the view
 * is shown, and then builds a FirebaseRecyclerAdapter over the first 30 entries of the groups
 * list. onDestroyView cleans up that adapter and clears the load flag, so a recreated view loads
 * again the next time it becomes visible.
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
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.squareup.picasso.Picasso
import com.peldevia.eva.R
import com.peldevia.eva.activities.MainActivity
import com.peldevia.eva.activities.Preview
import com.peldevia.eva.activities.UniversalActivity
import com.peldevia.eva.adapters.FirebaseRecyclerAdapter
import com.peldevia.eva.listeners.RecyclerTouchListener
import com.peldevia.eva.models.Group
import com.tuyenmonkey.mkloader.MKLoader

class GroupsFragment : Fragment() {

    /**
     * Root of the default Firebase database; the group query in setUserVisibleHint is built from
     * mDatabaseReference.
     */
    internal var database: FirebaseDatabase = FirebaseDatabase.getInstance()
    internal var mDatabaseReference: DatabaseReference = database.reference
    private var preferences: SharedPreferences? = null
    private var mLayoutManagerGroups: GridLayoutManager? = null
    /**
     * Guards the one-time load in setUserVisibleHint; it is set when the adapter is built and
     * cleared in onDestroyView.
     */
    private var _hasLoadedOnce = false
    /**
     * Held in a field so onDestroyView can call cleanup on the same adapter that
     * setUserVisibleHint created.
     */
    private var groupAdapter: FirebaseRecyclerAdapter<Group, GroupViewHolder>? = null

    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with a null parent, so the root's layout params from XML are not applied; the
        // lint annotation above silences the matching warning.
        val view = inflater.inflate(R.layout.fragment_universal, null)

        val recyclerView: RecyclerView = view.findViewById(R.id.feeds_recycler_view)
        val button: Button = view.findViewById(R.id.action_button)

        // Stored here because populateViewHolder reads night_theme from it with a non-null
        // assertion on every bind.
        preferences = PreferenceManager.getDefaultSharedPreferences(activity)

        // Column count: extra-large and large screens get 2 columns in landscape and 1 in
        // portrait; every other size gets 1. For example, a large tablet turned to landscape shows
        // two groups per row.
        mLayoutManagerGroups = if (resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
                GridLayoutManager(activity, 1)
            else
                GridLayoutManager(activity, 2)
        } else if (resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
                GridLayoutManager(activity, 1)
            else
                GridLayoutManager(activity, 2)
        } else {
            GridLayoutManager(activity, 1)
        }

        // Show the "load all" button only once the list is scrolled to its bottom
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only the sign of 130 matters to canScrollVertically, so this asks whether the
                // list can still scroll down. The button appears when a downward scroll (dy > 0)
                // reaches the end, and any other scroll event hides it again.
                if (dy > 0 && !recyclerView.canScrollVertically(130))
                    button.visibility = View.VISIBLE
                else
                    button.visibility = View.GONE
            }
        })

        button.setOnClickListener {
            // Opens the full list; loadAll is sent as the string "True", not a boolean.
            val intent = Intent(activity, UniversalActivity::class.java)
            intent.putExtra("toolbarTitle", getString(R.string.groups))
            intent.putExtra("loadAll", "True")
            intent.putExtra("itemType", "group")
            startActivity(intent)
        }

        recyclerView.setHasFixedSize(true)
        // The tapped row's own TextViews are the data source here, not the adapter's model. This
        // includes imageLink, language and editor_choice, which populateViewHolder fills so their
        // text can be forwarded to Preview. The position argument is not used.
        recyclerView.addOnItemTouchListener(RecyclerTouchListener(activity, object : MainActivity.ClickListener {
            override fun onClick(view: View, position: Int) {
                val name: String = view.findViewById<TextView>(R.id.name).text.toString()
                val description: String = view.findViewById<TextView>(R.id.description).text.toString()
                val link: String = view.findViewById<TextView>(R.id.link).text.toString()
                val image: String = view.findViewById<TextView>(R.id.imageLink).text.toString()
                val category: String = view.findViewById<TextView>(R.id.category).text.toString()
                val editor: String = view.findViewById<TextView>(R.id.editor_choice).text.toString()
                val language: String = view.findViewById<TextView>(R.id.language).text.toString()
                val intent = Intent(activity, Preview::class.java)
                intent.putExtra("name", name)
                intent.putExtra("description", description)
                intent.putExtra("link", link)
                intent.putExtra("image", image)
                intent.putExtra("category", category)
                intent.putExtra("editor", editor)
                intent.putExtra("language", language)
                intent.putExtra("itemType", "group")
                startActivity(intent)
            }
        }))
        recyclerView.layoutManager = mLayoutManagerGroups

        return view
    }

    override fun onDestroyView() {
        // The adapter stops listening with its view, and the next visible hint loads the new view.
        groupAdapter?.cleanup()
        _hasLoadedOnce = false
        super.onDestroyView()
    }

    // The group list is loaded only the first time the page becomes visible
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // isVisible is false before the view exists or while it is hidden. In that case the hint
        // only updates the superclass and leaves _hasLoadedOnce false, so a later visible hint can
        // still load.
        if (this.isVisible) {
            if (isVisibleToUser && !_hasLoadedOnce) {
                _hasLoadedOnce = true
                // Safe to assert here because isVisible above implies the view has been created.
                val v = view!!
                val recyclerView: RecyclerView = v.findViewById(R.id.feeds_recycler_view)
                // Reads from the path groups / value of R.string.groups_table / groups_list.
                val mQuery: Query = mDatabaseReference.child("groups")
                        .child(getString(R.string.groups_table))
                        .child("groups_list")

                // limitToFirst(30) is applied to mQuery.ref, so the adapter receives at most the
                // first 30 children in the database's default key order.
                groupAdapter = object : FirebaseRecyclerAdapter<Group, GroupViewHolder>(Group::class.java, R.layout.items_layout, GroupViewHolder::class.java, mQuery.ref.limitToFirst(30)) {
                    override fun populateViewHolder(viewHolder: GroupViewHolder, model: Group, position: Int) {
                        // The loader is looked up in the fragment's view on each bind and hidden
                        // once the first row arrives.
                        val mProgressBar: MKLoader = this@GroupsFragment.view!!.findViewById(R.id.loader)
                        if (mProgressBar.visibility == View.VISIBLE)
                            mProgressBar.visibility = View.GONE
                        viewHolder.groupName.text = model.groupName
                        viewHolder.groupLink.text = model.groupLink
                        viewHolder.groupCategory.text = model.groupCategory
                        viewHolder.groupDescription.text = model.groupDescription
                        viewHolder.imageLink.text = model.groupImage
                        viewHolder.language.text = model.groupLanguage
                        viewHolder.editorChoice.text = model.groupHome
                        Picasso.get()
                                .load(model.groupImage)
                                .into(viewHolder.thumbnail)
                        val backgroundColor: ColorDrawable
                        // Both branches set the colour and the label visibility because rows are
                        // recycled. Without the else branch, a row that once showed a sponsored
                        // group (groupAd "True") would keep the amber background and label.
                        if (model.groupAd != null && model.groupAd == "True") {
                            backgroundColor = ColorDrawable(ContextCompat.getColor(this@GroupsFragment.context!!, R.color.md_amber_500))
                            viewHolder.sponsored.visibility = View.VISIBLE
                        } else {
                            backgroundColor = ColorDrawable(ContextCompat.getColor(this@GroupsFragment.context!!, android.R.color.transparent))
                            viewHolder.sponsored.visibility = View.GONE
                        }
                        viewHolder.background.background = backgroundColor

                        // The preference is read on every bind, so a changed night_theme setting
                        // affects rows bound afterwards.
                        if (preferences!!.getBoolean("night_theme", false)) {
                            viewHolder.groupName.setTextColor(resources.getColor(R.color.white))
                        }
                    }
                }
                recyclerView.adapter = groupAdapter
            }

        }
    }

    /**
     * Looks up each child view once when the holder is created. The class is handed to the adapter
     * above, together with items_layout, which must contain every id found here.
     */
    class GroupViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        internal var groupName: TextView = v.findViewById(R.id.name)
        internal var groupLink: TextView = v.findViewById(R.id.link)
        internal var groupCategory: TextView = v.findViewById(R.id.category)
        internal var imageLink: TextView = v.findViewById(R.id.imageLink)
        internal var groupDescription: TextView = v.findViewById(R.id.description)
        internal var thumbnail: ImageView = v.findViewById(R.id.thumbnail)
        internal var sponsored: TextView = v.findViewById(R.id.sponsored_text)
        internal var background: RelativeLayout = v.findViewById(R.id.background)
        internal var language: TextView = v.findViewById(R.id.language)
        internal var editorChoice: TextView = v.findViewById(R.id.editor_choice)
    }

    companion object {
        /**
         * Creates the fragment with an empty arguments bundle; none of its code reads the
         * arguments.
         */
        fun newInstance(): Fragment {
            val frag = GroupsFragment()
            val args = Bundle()
            frag.arguments = args
            return frag
        }
    }
}
