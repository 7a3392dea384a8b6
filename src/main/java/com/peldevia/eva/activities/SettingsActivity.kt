package com.peldevia.eva.activities

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.peldevia.eva.R
import com.peldevia.eva.fragments.Settings

/**
 * Shows the Settings preference screen under a toolbar with up navigation.
 */
class SettingsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setTitle(R.string.settings)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Settings is a framework PreferenceFragment, so it goes through the framework manager.
        fragmentManager.beginTransaction().replace(R.id.settings_container, Settings()).commit()
    }
}
