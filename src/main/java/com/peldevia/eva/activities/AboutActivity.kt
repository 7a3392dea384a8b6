/*
 * Shows an about screen: a version label, two image buttons that hand off to other apps, and a
 * header image loaded over the network. One button opens a link kept in a string resource. The
 * other opens an email chooser whose body is filled by getDeviceInfo with app, OS, device, screen
 * and locale details read at the moment of the tap.
 */
package com.peldevia.eva.activities

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import com.peldevia.eva.R

import java.util.Locale

// Activity Обо мне ака Разработчик
class AboutActivity : AppCompatActivity() {
    /**
     * Read once in onCreate, so changing it later does not update the label.
     */
    var versionString = "Eva 4.0"

    private fun getDeviceInfo(context: Activity): String {
        val stringBuilder = StringBuilder()
        // If the package lookup fails, the three app lines are simply left out and the OS, device,
        // screen and locale lines are still appended.
        try {
            val packageInfo = context.packageManager.getPackageInfo("com.peldevia.eva",
                    PackageManager.GET_META_DATA)
            stringBuilder.append("\nApp Package Name: ")
                    .append("com.peldevia.eva")
                    .append("\nApp Version Name: ")
                    .append(packageInfo.versionName)
                    .append("\nApp Version Code: ")
                    .append(packageInfo.versionCode)
        } catch (ignored: PackageManager.NameNotFoundException) {
        }
        stringBuilder.append("\nOS Version: ")
                .append(System.getProperty("os.version"))
                .append(" (")
                .append(Build.VERSION.RELEASE)
                .append(")")
            .append("\nOS API Level: ")
                .append(Build.VERSION.SDK_INT)
                .append("\nDevice: ")
                .append(Build.DEVICE)
                .append("\nModel: ")
                .append(Build.MODEL)
                .append("\nManufacturer: ")
                .append(Build.MANUFACTURER)
        val displayMetrics = DisplayMetrics()
        val windowManager = context.windowManager
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        // Height is printed before width, so a portrait phone reads like "2400 x 1080", and both
        // values follow the current orientation.
        val heightPixels = displayMetrics.heightPixels
        val widthPixels = displayMetrics.widthPixels
        stringBuilder.append("\nScreen: ")
                .append(heightPixels)
                .append(" x ")
                .append(widthPixels)
                .append("\nLocale: ")
                .append(Locale.getDefault().toString())
        return stringBuilder.toString()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        val appVersionText = findViewById<TextView>(R.id.app_version)
        appVersionText.text = versionString
        val telegramImage = findViewById<ImageView>(R.id.telegram_about)
        val emailImage = findViewById<ImageView>(R.id.email_about)
        val kenBurnsView = findViewById<ImageView>(R.id.ken_burns_view)
        telegramImage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The target URI comes from a string resource, so it can change without touching
                // this code.
                startActivity(Intent(Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.eva_support))))
            }
        })
        emailImage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // ACTION_SENDTO with a mailto URI limits the choices to apps that handle that
                // scheme, and the chooser lets the user pick one each time.
                val intent = Intent(Intent.ACTION_SENDTO,
                        Uri.fromParts("mailto", "contact@app.example", null))
                intent.putExtra(Intent.EXTRA_SUBJECT,
                        getString(R.string.app_name))
                // Two leading blank lines leave room for the user's message above the device
                // details.
                intent.putExtra(Intent.EXTRA_TEXT,
                        "\n\n${getDeviceInfo(this@AboutActivity)}")
                startActivity(Intent.createChooser(intent,
                        getString(R.string.choose_email_client)))
            }
        })
        // The placeholder shows until the download finishes; NO_CACHE and NO_STORE make Picasso
        // skip reading from and writing to its disk cache.
        Picasso.get().load("https://habrastorage.org/webt/u-/8b/oj/u-8bojewm5oezu_jqwqp8g0_ae0.jpeg")
                .placeholder(R.drawable.telegram_back)
                .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                .into(kenBurnsView)
    }
}
