/*
 * Builds a launcher shortcut that opens a fixed web address in a viewing app, and pushes it once
 * during construction.
 */
package app.notification

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import com.renrilin.advantage.myair5.R

class WebsiteNotifier(context: Context) {

  // Publishes a dynamic shortcut that opens the website as soon as the notifier is created
  init {

      // The fixed id means each new notifier updates the same shortcut instead of adding another.
      val shortcut = ShortcutInfoCompat.Builder(context, "id1")
          .setShortLabel("Website")
          .setLongLabel("Open the website")
          .setIcon(IconCompat.createWithResource(context, R.drawable.id1))
          .setIntent(
              Intent(Intent.ACTION_VIEW, Uri.parse("https://www.mysite.example/"))
          )
          .build()



      // The context is only used here and is not stored as a field.
      ShortcutManagerCompat.pushDynamicShortcut(context, shortcut)
 }
}
