/*
 * Supplies a common base for app screens: on creation it loads the default preferences, switches
 * to the dark theme when night_theme is set, and warns with a dialog when no network is available,
 * while the Up button closes the screen.
 */
package com.peldevia.eva.activities

import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity

import com.peldevia.eva.R
import com.peldevia.eva.lovely.LovelyStandardDialog
import com.peldevia.eva.utils.Helpers

@SuppressLint("Registered")
open class BaseActivity : AppCompatActivity() {
    /**
     * Null until onCreate runs.
     */
    var preferences: SharedPreferences? = null

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // finish is called for the Up button, but the result of super is still returned.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this)
        // With readAgain false the defaults are applied only if they have not been set before, so
        // saved choices are not overwritten.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false)
        val sp = this.preferences ?: throw NullPointerException()
        if (sp.getBoolean("night_theme", false))
        {
            // Applied after super.onCreate, so it affects layouts a subclass inflates afterwards.
            setTheme(R.style.MaterialDarkSettings)
        }
        // Checked on every creation, so a recreated screen can show the dialog again.
        if (!Helpers.isNetworkStatusAvailable(this.applicationContext))
        {
            LovelyStandardDialog(this)
                    .setButtonsColorRes(R.color.colorPrimary)
                    .setIcon(R.drawable.splash_icon)
                    .setTitle(R.string.no_internet_title)
                    .setMessage(R.string.check_connection)
                    .setPositiveButton(R.string.ok, null)
                    .show()
        }
    }
}
