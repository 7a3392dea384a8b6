package com.peldevia.eva

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.FirebaseDatabase
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** What the host does before the app runs, and a user's tap, shared by the tests. */
object TestSupport {
    /** Installs the manifest's provider (Robolectric leaves it out) and gives the app a new, empty database. */
    fun start() {
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.peldevia.eva.com.squareup.picasso")
        FirebaseDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    /** Writes value (a String or nested Map) at path, as the database's owner would. */
    fun seed(path: String, value: Any?) = FirebaseDatabase.getInstance().getReference(path).setValue(value)

    /** The More tab's banner, which MainActivity's More tab needs to start. */
    fun seedBanner() = seed("viewpager/en/1", mapOf("name" to "Welcome", "link" to "https://news.example/eva",
            "description" to "What is new", "image" to "https://img.example/banner.png"))

    fun read(path: String): Any? {
        var result: Any? = null
        FirebaseDatabase.getInstance().getReference(path).addValueEventListener(object : com.google.firebase.database.ValueEventListener {
            override fun onDataChange(snapshot: com.google.firebase.database.DataSnapshot) { result = snapshot.value }
            override fun onCancelled(error: com.google.firebase.database.DatabaseError) {}
        })
        idle()
        return result
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Taps the row at position as a finger would: down then up on the row's centre. */
    fun tap(recycler: RecyclerView, position: Int) {
        idle()
        val row = recycler.layoutManager!!.findViewByPosition(position)!!
        val x = (row.left + row.right) / 2f
        val y = (row.top + row.bottom) / 2f
        val time = SystemClock.uptimeMillis()
        recycler.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        recycler.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    // ---- Screen tests (SearchActivity .. WebViewTemplate): names written in full to leave the imports alone ----

    /** Starts the screen as its caller does: an intent with these string extras; then runs the main looper. */
    fun <T : android.app.Activity> open(type: Class<T>, vararg extras: Pair<String, String?>): T = launch(type, *extras).get()

    /** As open, handing back the controller that can later destroy the screen. */
    fun <T : android.app.Activity> launch(type: Class<T>, vararg extras: Pair<String, String?>): org.robolectric.android.controller.ActivityController<T> {
        val intent = android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), type)
        for ((name, value) in extras) intent.putExtra(name, value)
        return Robolectric.buildActivity(type, intent).setup().also { idle() }
    }

    /**
     * One item of a type's list with all eight fields the lists read (stickers have Author for Description), named
     * without the type: seedItem("bot", "b1", "Name" to "X") writes botName "X" and defaults for the others.
     */
    fun seedItem(type: String, key: String, vararg fields: Pair<String, String>) {
        val item = linkedMapOf("Name" to key, "Link" to "https://t.me/$key", "Category" to "Other",
                "Image" to "https://img.example/$key", (if (type == "sticker") "Author" else "Description") to "About $key",
                "Home" to "False", "Ad" to "False", "Language" to "English")
        item.putAll(fields)
        seed("${type}s/en/${type}s_list/$key", item.mapKeys { type + it.key })
    }

    /** The text of view id in each row the list has laid out, in order. */
    fun texts(recycler: RecyclerView, id: Int): List<String> {
        idle()
        return (0 until recycler.childCount).map { recycler.getChildAt(it).findViewById<android.widget.TextView>(id).text.toString() }
    }
}
