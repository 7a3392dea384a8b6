/*
 * Shows the settings screen from the preferences XML resource and turns six of its entries into
 * actions. onCreate loads the XML, gets the default SharedPreferences and registers this fragment
 * as the click listener on each action entry. onPreferenceClick then flags a change in those
 * preferences and, by the entry's key, opens a store page, an activity, a web page or a dialog.
 * onStart removes padding and dividers from the preference list once a view exists.
 */
package com.peldevia.eva.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.view.View;
import android.widget.ListView;

import com.peldevia.eva.R;
import com.peldevia.eva.activities.AboutActivity;
import com.peldevia.eva.activities.WebViewTemplate;
import com.peldevia.eva.lovely.LovelyStandardDialog;

public class Settings extends PreferenceFragment implements Preference.OnPreferenceClickListener {

    /**
     * Name of the private preferences file requested in onCreate; the change flag is written to
     * the default SharedPreferences instead.
     */
    public static final String mypreference = "mypref";
    public Context activityContext;
    /**
     * Set to true in onStart once the list has been restyled; it stays false if no view existed at
     * that point.
     */
    public boolean mListStyled;
    public SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = getActivity();
        addPreferencesFromResource(R.xml.preferences);
        // Must be assigned here, before any click arrives, because onPreferenceClick writes to it
        // on every call.
        preferences = PreferenceManager.getDefaultSharedPreferences(activityContext);

        SwitchPreference switchPreference = (SwitchPreference) findPreference("night_theme");
        getActivity().getSharedPreferences(mypreference, Context.MODE_PRIVATE);

        // Each of these six keys must exist in the preferences XML: findPreference returns null
        // for an unknown key, and the listener registration below would then throw.
        Preference rate_eva = findPreference("rate_eva");
        Preference about = findPreference("about");
        Preference help_translate = findPreference("help_translate");
        Preference open_source = findPreference("open_source");
        Preference gratefulness = findPreference("gratefulness");
        Preference responsibility = findPreference("responsibility");
        rate_eva.setOnPreferenceClickListener(this);
        about.setOnPreferenceClickListener(this);
        help_translate.setOnPreferenceClickListener(this);
        open_source.setOnPreferenceClickListener(this);
        gratefulness.setOnPreferenceClickListener(this);
        responsibility.setOnPreferenceClickListener(this);

    }

    @Override
    public boolean onPreferenceClick(Preference preference) {

        // Runs before the key is examined, so a tap on any registered entry, even one the switch
        // does not handle, marks the settings as changed.
        preferences.edit().putString("changed", "true").apply();

        switch (preference.getKey()) {
            case "rate_eva":
                // The store address ends with this app's own package name, so the link follows the
                // package id of whichever build is installed.
                Intent viewIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + activityContext.getPackageName()));
                startActivity(viewIntent);
                break;

            case "about":
                Intent intent = new Intent(getActivity(), AboutActivity.class);
                startActivity(intent);
                break;

            case "help_translate":
                Intent help_translate = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://translations.example/collaboration/project?id=YOUR_PROJECT_ID"));
                startActivity(help_translate);
                break;

            case "open_source":
                Intent open_source = new Intent(getActivity(), WebViewTemplate.class);
                // WebViewTemplate receives the page address under "loading_link" and the screen
                // title under "title"; the gratefulness case uses the same two keys.
                open_source.putExtra("loading_link", "https://api.app-host.example/Eva/open_source.html");
                open_source.putExtra("title", getString(R.string.open_source));
                startActivity(open_source);
                break;

            case "gratefulness":
                Intent gratefulness = new Intent(getActivity(), WebViewTemplate.class);
                gratefulness.putExtra("loading_link", "https://api.app-host.example/Eva/thanks_activity.html");
                gratefulness.putExtra("title", getString(R.string.thanks_to));
                startActivity(gratefulness);
                break;
            case "responsibility":

                // Shown as a dialog over the settings instead of a new screen; the OK button gets
                // a null listener.
                LovelyStandardDialog dialog_responsibility = new LovelyStandardDialog(getActivity());
                dialog_responsibility
                        .setButtonsColorRes(R.color.colorPrimary)
                        .setIcon(R.drawable.splash_icon)
                        .setTitle(R.string.responsibility)
                        .setMessage(R.string.responsibility_summary)
                        .setPositiveButton(R.string.ok, null)
                        .show();

                break;
            default:
                return false;
        }

        // Every path returns false, matched key or not, so the framework's default click handling
        // for the preference is not suppressed.
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        View view = getView();
        // getView returns null when the fragment has no view; the list is then left as it is and
        // mListStyled keeps its value.
        if (view != null) {
            // android.R.id.list is the ListView that PreferenceFragment puts its entries in; zero
            // padding and no divider make entries span the full width without separators.
            ListView lv = (ListView) view.findViewById(android.R.id.list);
            lv.setPadding(0, 0, 0, 0);
            lv.setDivider(null);
            mListStyled = true;
        }
    }

}
