package com.renrilin.advantage

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RemoteViews
import com.renrilin.advantage.myair5.R
import timber.log.Timber

/**
 * Home screen widget that opens the app when tapped.
 */
class LaunchWidgetProvider : AppWidgetProvider() {
    companion object {
        private val TAG: String = LaunchWidgetProvider::class.java.simpleName
    }

    // Set up the views again for restored widgets
    override fun onRestored(context: Context, oldWidgetIds: IntArray, newWidgetIds: IntArray) {
        Timber.d( "onRestored")
        val appWidgetManager = AppWidgetManager.getInstance(context)

        // Restored widgets receive new ids, so the views are rebuilt for newWidgetIds; the old ids
        // only reach super.
        onUpdate(context, appWidgetManager, newWidgetIds)

        super.onRestored(context, oldWidgetIds, newWidgetIds)
    }

    override fun onUpdate(
        context: Context, appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        Timber.d( "onUpdate")
        for (appWidgetId in appWidgetIds) {
            // Same request code and intent for every widget, so all of them share one
            // PendingIntent. FLAG_IMMUTABLE is required when targeting Android 12 or later.
            val pendingIntent: PendingIntent = Intent(context, ActivityMain::class.java)
                .let { intent ->
                PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
            }

            // we are setting the click to the pendingIntent.
            // only the image is shown, the text is hidden
            val views = RemoteViews(context.packageName, R.layout.widget_layout).apply {
                setOnClickPendingIntent(R.id.layout , pendingIntent);
                setViewVisibility(R.id.widget_image,View.VISIBLE)
                // INVISIBLE still reserves the text's space in the layout, unlike GONE.
                setViewVisibility(R.id.widget_text,View.INVISIBLE)
            }

            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds)
   }
}
