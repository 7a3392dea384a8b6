/*
 * Lets the user send a report about the item handed over by Preview, which shows the item's name,
 * description and image. onCreate stores the extras and the current date in fields and points
 * reportsRef at the Reports node. The send menu action reads the comment box and writes the
 * report's name, link, comment and date under Reports, the sent_language string, the type and key.
 * It then shows a success toast and closes the screen.
 */
package com.peldevia.eva.activities

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import com.peldevia.eva.R
import es.dmoral.toasty.Toasty
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class ReportActivity : BaseActivity() {
    var reportsRef: DatabaseReference? = null
    var formattedDate: String? = null
    var database:FirebaseDatabase = FirebaseDatabase.getInstance()
    var myRef:DatabaseReference = database.getReference("posts")
    /**
     * A unique id that push() on the posts node generates locally when the activity is
     * constructed. Nothing is written to posts; the id only names this report's node. It stays
     * fixed for the activity's lifetime.
     */
    var key: String? = myRef.push().key
    public override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.contact_menu, menu)
        return true
    }

    var imageString: String?= null
    var descriptionString: String? = null
    var linkString: String?= null
    var nameString: String? = null
    var typeString: String? = null
    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        when (id) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            R.id.action_send -> {
                val userComment = findViewById<EditText>(R.id.user_comment)
                val comment = userComment.text.toString()

                // Four separate setValue calls, each an independent write of one field; the toast
                // and finish run at once without waiting for them. typeString.toString() gives
                // "null" when the type extra is missing, so such a report lands under a "null"
                // node.
                reportsRef!!.child(getString(R.string.sent_language)).child(typeString.toString())
                    .child(key.toString()).child("name")
                    .setValue(nameString)

                reportsRef!!.child(getString(R.string.sent_language)).child(typeString.toString())
                    .child(key.toString()).child("link")
                    .setValue(linkString)

                reportsRef!!.child(getString(R.string.sent_language)).child(typeString.toString())
                    .child(key.toString())
                    .child("comment").setValue(comment)

                reportsRef!!.child(getString(R.string.sent_language)).child(typeString.toString())
                        .child(key.toString())
                    .child("date").setValue(formattedDate)

                Toasty.success(this, getString(R.string.report_sent), Toast.LENGTH_LONG, true).show()
                finish()
                return super.onOptionsItemSelected(item)
            }
        }

        return super.onOptionsItemSelected(item)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }

        // Extras that are missing stay null; the send action later reads these fields, not the
        // intent.
        imageString= intent.getStringExtra("image")
        descriptionString= intent.getStringExtra("description")
        linkString= intent.getStringExtra("link")
        nameString= intent.getStringExtra("name")
        typeString= intent.getStringExtra("type")

        findViewById<TextView>(R.id.name).text = nameString
        findViewById<TextView>(R.id.description_of_item).text = descriptionString
        Picasso.get().load(imageString).networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
            .into(findViewById<ImageView>(R.id.thumbnail))
        // This must be set before the send action runs, since that action dereferences reportsRef
        // with !!.
        reportsRef = database.reference.child("Reports")
        val calendar = Calendar.getInstance()
        val date = calendar.time
        // The date is stored as text with the month as a three-letter US English abbreviation. It
        // is captured once when the screen opens, not when the report is sent.
        val dateFormat = SimpleDateFormat("dd-MMM-yyyy", Locale.US)
        formattedDate = dateFormat.format(date)

    }

}
