/*
 * Shows a list of bots read from a Firebase Realtime Database path. Tapping a row opens a preview,
 * and scrolling to the end shows a button that opens the full list. onCreateView builds the view,
 * picks the column count and wires the scroll, click and touch listeners, but it attaches no
 * adapter. setUserVisibleHint creates the Firebase adapter once per view, guarded by
 * _hasLoadedOnce. onDestroyView cleans up that adapter and clears the flag, so the next visible
 * hint loads into the new view.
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
import com.peldevia.eva.models.Bot
import com.tuyenmonkey.mkloader.MKLoader

class BotsFragment : Fragment() {

    internal var database: FirebaseDatabase = FirebaseDatabase.getInstance()
    /**
     * Points at the database root; setUserVisibleHint builds the bots path from it.
     */
    internal var mDatabaseReference: DatabaseReference = database.reference

    private var mLayoutManagerBots: GridLayoutManager? = null

    private var preferences: SharedPreferences? = null

    @SuppressLint("InflateParams")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is inflated without a parent, so the root layout params from the XML are not
        // applied; the lint warning for this is suppressed above.
        val view = inflater.inflate(R.layout.fragment_universal, null)

        val recyclerViewBot = view.findViewById<RecyclerView>(R.id.feeds_recycler_view)

        val action_button_bot = view.findViewById<Button>(R.id.action_button)

        preferences = PreferenceManager.getDefaultSharedPreferences(activity)

        // Large and extra-large screens get two columns in landscape and one in portrait, and
        // every other size gets one column. For example, an extra-large tablet held sideways gets
        // a grid of 2.
        mLayoutManagerBots = if (resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                GridLayoutManager(activity, 1)
            } else {
                GridLayoutManager(activity, 2)
            }
        } else if (resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                GridLayoutManager(activity, 1)
            } else {
                GridLayoutManager(activity, 2)
            }
        } else {
            GridLayoutManager(activity, 1)
        }

        recyclerViewBot.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

                // Show the "load all" button once the list is scrolled to its end
                if (dy > 0 && !recyclerView.canScrollVertically(130)) {
                    action_button_bot.visibility = View.VISIBLE
                } else {
                    action_button_bot.visibility = View.GONE
                }

            }
        })

        action_button_bot.setOnClickListener {

            val intent = Intent(activity, UniversalActivity::class.java)
            intent.putExtra("toolbarTitle", getString(R.string.bots))
            // loadAll is sent as the string "True", not as a boolean extra, so the receiver must
            // read it as a string.
            intent.putExtra("loadAll", "True")
            intent.putExtra("itemType", "bot")
            startActivity(intent)

        }

        recyclerViewBot.setHasFixedSize(true)

        recyclerViewBot.addOnItemTouchListener(
            RecyclerTouchListener(
                activity,
                object : MainActivity.ClickListener {
                    // The item's data is read back from the tapped row's TextViews, including the
                    // imageLink and editor fields. This depends on populateViewHolder having
                    // written every field into the row.
                    override fun onClick(view: View, position: Int) {

                        val textViewName: TextView = view.findViewById(R.id.name)
                        val textViewDescription: TextView = view.findViewById(R.id.description)
                        val textViewLink: TextView = view.findViewById(R.id.link)
                        val textViewImage: TextView = view.findViewById(R.id.imageLink)
                        val textViewCategory: TextView = view.findViewById(R.id.category)
                        val textViewEditor: TextView = view.findViewById(R.id.editor_choice)
                        val textViewLanguage: TextView = view.findViewById(R.id.language)

                        val name = textViewName.text.toString()
                        val description = textViewDescription.text.toString()
                        val link = textViewLink.text.toString()
                        val image = textViewImage.text.toString()
                        val category = textViewCategory.text.toString()
                        val editor = textViewEditor.text.toString()
                        val language = textViewLanguage.text.toString()

                        val intent = Intent(activity, Preview::class.java)
                        intent.putExtra("name", name)
                        intent.putExtra("description", description)
                        intent.putExtra("link", link)
                        intent.putExtra("image", image)
                        intent.putExtra("category", category)
                        intent.putExtra("editor", editor)
                        intent.putExtra("language", language)
                        // itemType is always "bot" here, the same value the load-all button sends.
                        intent.putExtra("itemType", "bot")
                        startActivity(intent)

                    }
                })
        )

        // The adapter is attached later in setUserVisibleHint, so until then the list is empty
        // with only its layout manager.
        recyclerViewBot.layoutManager = mLayoutManagerBots

        return view
    }

    /**
     * Tracks whether the current view already has its adapter; it is reset in onDestroyView so a
     * recreated view loads again.
     */
    private var _hasLoadedOnce = false
    private var botFirebaseRecyclerAdapter: FirebaseRecyclerAdapter<Bot, BotViewHolder>? = null

    override fun onDestroyView() {
        // The adapter stops listening with its view, and the next visible hint loads the new view.
        botFirebaseRecyclerAdapter?.cleanup()
        _hasLoadedOnce = false
        super.onDestroyView()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        // Nothing happens unless the fragment is already visible, so a hint that arrives earlier
        // does not load anything and a later hint is needed.
        if (this.isVisible) {
            // we check that the fragment is becoming visible
            if (isVisibleToUser && !_hasLoadedOnce) {
                _hasLoadedOnce = true

                // isVisible holds only while the fragment's view is attached, so the non-null
                // assertion relies on the check above.
                val view = view!!

                val recyclerViewBot = view.findViewById<RecyclerView>(R.id.feeds_recycler_view)

                // The path is bots / the bots_table string resource / bots_list, so the table read
                // depends on that resource.
                val query = mDatabaseReference
                        .child("bots")
                        .child(getString(R.string.bots_table))
                        .child("bots_list")

                // The adapter is limited to the first 30 children of the query, and the load-all
                // button is what leads to the full list.
                botFirebaseRecyclerAdapter = object : FirebaseRecyclerAdapter<Bot, BotViewHolder>(
                    Bot::class.java,
                    R.layout.items_layout,
                    BotViewHolder::class.java,
                    query.ref.limitToFirst(30)
                ) {
                    // Called for each bound row, with the fragment's view fetched again each time
                    // to reach the shared loader.
                    override fun populateViewHolder(botViewHolder: BotViewHolder, bot: Bot, position: Int) {

                        val view = this@BotsFragment.view!!

                        val mkLoader = view.findViewById<MKLoader>(R.id.loader)

                        // The first row that binds hides the loading spinner; later rows find it
                        // already gone.
                        if (mkLoader.visibility == View.VISIBLE) {
                            mkLoader.visibility = View.GONE
                        }

                        botViewHolder.botName.text = bot.botName
                        botViewHolder.botCategory.text = bot.botCategory
                        botViewHolder.botLink.text = bot.botLink
                        botViewHolder.botDescription.text = bot.botDescription
                        // The image URL is also written into a TextView so the click handler can
                        // read it back for the preview.
                        botViewHolder.imageLink.text = bot.botImage
                        botViewHolder.language.text = bot.botLanguage
                        // The editor_choice field is filled from botHome.
                        botViewHolder.editorChoice.text = bot.botHome
                        Picasso.get().load(bot.botImage).into(
                            botViewHolder.thumbnail
                        )

                        val color: ColorDrawable

                        // Only the exact string "True" marks a bot as sponsored, giving it an
                        // amber background and the sponsored label. Null or any other value makes
                        // the row transparent and hides the label.
                        if (bot.botAd != null && bot.botAd == "True") {
                            color = ColorDrawable(resources.getColor(R.color.md_amber_500))
                            botViewHolder.sponsored.visibility = View.VISIBLE
                        } else {
                            color = ColorDrawable(resources.getColor(android.R.color.transparent))
                            botViewHolder.sponsored.visibility = View.GONE
                        }

                        botViewHolder.background.background = color

                        // preferences is set in onCreateView, which runs before any row can bind.
                        // The night_theme key defaults to false when it is missing.
                        val darkTheme = preferences!!.getBoolean("night_theme", false)

                        // The name text is set to white only in dark mode, and no other branch
                        // sets its color.
                        if (darkTheme) {
                            botViewHolder.botName.setTextColor(resources.getColor(R.color.white))
                        }

                    }
                }
                recyclerViewBot.adapter = botFirebaseRecyclerAdapter

            }
        }

    }

    /**
     * Looks up the row's views once so that populateViewHolder and the click handler use the same
     * ids.
     */
    class BotViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        internal var botName: TextView = v.findViewById(R.id.name)
        internal var botLink: TextView = v.findViewById(R.id.link)
        internal var botCategory: TextView = v.findViewById(R.id.category)
        internal var imageLink: TextView = v.findViewById(R.id.imageLink)
        internal var botDescription: TextView = v.findViewById(R.id.description)
        internal var thumbnail: ImageView = v.findViewById(R.id.thumbnail)
        internal var sponsored: TextView = v.findViewById(R.id.sponsored_text)
        internal var background: RelativeLayout = v.findViewById(R.id.background)
        internal var language: TextView = v.findViewById(R.id.language)
        internal var editorChoice: TextView = v.findViewById(R.id.editor_choice)

    }

    companion object {

        /**
         * Attaches an empty arguments bundle, and the fragment reads no arguments.
         */
        fun newInstance(): Fragment {
            val fragment = BotsFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
