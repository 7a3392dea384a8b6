/*
 * Collects a user submission (name, link, type and category) from a form and writes it under "From
 * users" in Firebase Realtime Database. onCreate sets up the toolbar, shows the rules dialog,
 * stamps the date and wires the type spinner so that its position decides which category spinner
 * is visible. The send menu action then reads the visible category spinner, checks the two text
 * fields and writes four child values under a key generated when the activity object is built.
 * formattedDate, key and submissionsRef are fields shared between onCreate and the send handler,
 * so onCreate must run before a send.
 */
package com.peldevia.eva.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.Spinner
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.peldevia.eva.R
import com.peldevia.eva.lovely.LovelyStandardDialog
import es.dmoral.toasty.Toasty
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class NewActivity : BaseActivity() {

    val database = FirebaseDatabase.getInstance()
    val myRef = database.getReference("posts")
    /**
     * push().key only generates a unique id on the client and writes nothing to "posts". The id is
     * then used under a different path, so only its uniqueness matters. Each activity instance
     * gets one key, and finish() after a successful send keeps it to one submission.
     */
    val key = myRef.push().key
    /**
     * Set once in onCreate with the "dd-MMM-yyyy" pattern. Locale.US keeps the month abbreviation
     * in English whatever the device language is.
     */
    var formattedDate: String? = null
    var submissionsRef: DatabaseReference? = null
    /**
     * Holds the last value read from a visible category spinner. It carries over between send
     * attempts within the same instance.
     */
    var category: String? = null

    /**
     * The positive button opens WebViewTemplate, passing the rules link and a title as extras.
     * Pressing it does not close this screen.
     */
    private fun showRulesDialog() {
        val rulesDialog = LovelyStandardDialog(this)
        rulesDialog.setButtonsColorRes(R.color.colorPrimary)
        rulesDialog.setIcon(R.drawable.splash_icon)
        rulesDialog.setTitle(R.string.rules)
        rulesDialog.setMessage(R.string.rules_summary)
        rulesDialog.setPositiveButton(R.string.ok) {
            val i = Intent(this@NewActivity, WebViewTemplate::class.java)
            i.putExtra("loading_link", getString(R.string.rules_link))
            i.putExtra("title", getString(R.string.general_rules))
            startActivity(i)
        }

        // "first_dialog" defaults to true, so only the first call on a fresh install takes the
        // non-cancelable branch.
        val settings = getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE)
        if (settings.getBoolean("first_dialog", true)) {
            // the first time the rules are shown they cannot be dismissed without the button
            rulesDialog.setCancelable(false)
            // The flag is cleared as soon as the dialog is built, not when OK is pressed. If the
            // app is closed during that first dialog, it is cancelable the next time.
            settings.edit().putBoolean("first_dialog", false).apply()
        }

        rulesDialog.show()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.contact_menu, menu)
        return true
    }

    /**
     * Home returns true directly. Every other item, action_send included, ends at the super call.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }

            R.id.action_send -> {
                val spinner = findViewById<Spinner>(R.id.spinner)
                // The displayed text of the main spinner is used twice: as a database path segment
                // and as the key for choosing the toast below.
                val type = spinner.selectedItem.toString()

                val stickersSpinner = findViewById<Spinner>(R.id.spinner_stickers)
                // Checked in the order stickers, bots, channels, groups, and the first visible
                // spinner wins. If none is visible, category keeps its previous value, possibly
                // null, and a null setValue removes the "category" child.
                if (stickersSpinner.visibility == View.VISIBLE) {
                    category = stickersSpinner.selectedItem.toString()
                } else {
                    val botsSpinner = findViewById<Spinner>(R.id.spinner_bots)
                    if (botsSpinner.visibility == View.VISIBLE) {
                        category = botsSpinner.selectedItem.toString()
                    } else {
                        val channelsSpinner = findViewById<Spinner>(R.id.spinner_channels)
                        if (channelsSpinner.visibility == View.VISIBLE) {
                            category = channelsSpinner.selectedItem.toString()
                        } else {
                            val groupsSpinner = findViewById<Spinner>(R.id.spinner_groups)
                            if (groupsSpinner.visibility == View.VISIBLE) {
                                category = groupsSpinner.selectedItem.toString()
                            }

                        }

                    }
                }
                val nameField = findViewById<EditText>(R.id.name)
                val name = nameField.text.toString()

                val linkField = findViewById<EditText>(R.id.link)
                val link = linkField.text.toString()

                // Checks run in order: empty name, then empty link, then link pattern. Only the
                // first failing field gets the error and focus.
                if (TextUtils.isEmpty(name)) {
                    nameField.error = getString(R.string.error)
                    nameField.requestFocus()
                } else if (TextUtils.isEmpty(link)) {
                    linkField.error = getString(R.string.error)
                    linkField.requestFocus()
                } else if (link.contains("@") || link.contains("t.me")
                        || link.contains("telegram.me")
                        || link.contains("tg://")
                        || link.contains("addstickers")) {

                    // The path is "From users"/sent_language/type/key. These are four separate
                    // writes, not one atomic update. submissionsRef is set at the end of onCreate,
                    // before any menu item can be chosen.
                    submissionsRef!!.child(getString(R.string.sent_language)).child(type).child(key.toString()).child("name").setValue(name)
                    submissionsRef!!.child(getString(R.string.sent_language)).child(type).child(key.toString()).child("link").setValue(link)
                    submissionsRef!!.child(getString(R.string.sent_language)).child(type).child(key.toString()).child("category").setValue(category)
                    submissionsRef!!.child(getString(R.string.sent_language)).child(type).child(key.toString()).child("date").setValue(formattedDate)

                    // type is compared with localized strings, so a spinner entry that matches
                    // none of them gets the generic info toast.
                    val toast = when (type) {
                        getString(R.string.stickers) -> Toasty.success(this, getString(R.string.added_stickerpack), Toast.LENGTH_LONG, true)
                        getString(R.string.channels) -> Toasty.success(this, getString(R.string.added_channel), Toast.LENGTH_LONG, true)
                        getString(R.string.bots) -> Toasty.success(this, getString(R.string.added_bot), Toast.LENGTH_LONG, true)
                        getString(R.string.groups) -> Toasty.success(this, getString(R.string.added_groups), Toast.LENGTH_LONG, true)
                        else -> Toasty.info(this, getString(R.string.thanks_more), Toast.LENGTH_SHORT, true)
                    }
                    toast.show()
                    // setValue calls return without waiting for the server. The toast and finish
                    // happen even if the writes later fail.
                    finish()
                } else {
                    linkField.error = getString(R.string.error_pattern)
                    linkField.requestFocus()
                }
            }
        }
        // For action_send, the value returned is whatever the base class returns for that item.
        return super.onOptionsItemSelected(item)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }

        // Shown on every creation of the activity. Only its cancelability depends on the stored
        // flag.
        showRulesDialog()

        val calendar = Calendar.getInstance()
        val simpleDateFormat = SimpleDateFormat("dd-MMM-yyyy", Locale.US)
        // The date is captured when the screen opens, not when the submission is sent. A form left
        // open past midnight keeps the earlier date.
        formattedDate = simpleDateFormat.format(calendar.time)

        val spinner = findViewById<Spinner>(R.id.spinner)
        // Positions map to category spinners as 0 stickers, 1 channels, 2 bots and 3 groups. Any
        // other position returns without changing visibility.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>, view: View?, position: Int, id: Long) {
                when (position) {
                    0 -> {
                        findViewById<Spinner>(R.id.spinner_stickers).visibility = View.VISIBLE
                        findViewById<Spinner>(R.id.spinner_channels).visibility = View.GONE
                        findViewById<Spinner>(R.id.spinner_bots).visibility = View.GONE
                    }
                    1 -> {
                        findViewById<Spinner>(R.id.spinner_stickers).visibility = View.GONE
                        findViewById<Spinner>(R.id.spinner_channels).visibility = View.VISIBLE
                        findViewById<Spinner>(R.id.spinner_bots).visibility = View.GONE
                    }
                    2 -> {
                        findViewById<Spinner>(R.id.spinner_stickers).visibility = View.GONE
                        findViewById<Spinner>(R.id.spinner_channels).visibility = View.GONE
                        findViewById<Spinner>(R.id.spinner_bots).visibility = View.VISIBLE
                    }
                    3 -> {
                        findViewById<Spinner>(R.id.spinner_stickers).visibility = View.GONE
                        findViewById<Spinner>(R.id.spinner_channels).visibility = View.GONE
                        findViewById<Spinner>(R.id.spinner_bots).visibility = View.GONE
                        findViewById<Spinner>(R.id.spinner_groups).visibility = View.VISIBLE
                        // The early return skips the shared step below, which would hide the
                        // groups spinner that was just shown.
                        return
                    }
                    else -> return
                }

                // Reached only for positions 0 to 2, so the groups spinner is hidden whenever one
                // of the other three category spinners is shown.
                findViewById<Spinner>(R.id.spinner_groups).visibility = View.GONE
            }

            // Leaves visibility as it was, so the send handler keeps reading whichever category
            // spinner was last shown.
            override fun onNothingSelected(adapterView: AdapterView<*>) {}
        }

        // Must be assigned before a send, because action_send dereferences submissionsRef with !!.
        submissionsRef = FirebaseDatabase.getInstance().reference.child("From users")
    }
}
