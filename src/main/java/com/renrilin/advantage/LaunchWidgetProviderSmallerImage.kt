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
 * Same as LaunchWidgetProvider but uses a different layout
 */
class LaunchWidgetProviderSmallerImage : AppWidgetProvider() {
    companion object {
        private val TAG: String = LaunchWidgetProviderSmallerImage::class.java.simpleName
    }

    // Set up the views again for restored widgets
    override fun onRestored(context: Context, oldWidgetIds: IntArray, newWidgetIds: IntArray) {
        Timber.d( "onRestored")
        val appWidgetManager = AppWidgetManager.getInstance(context)
        // Restored widgets get new ids, so views are built for newWidgetIds; oldWidgetIds are only
        // handed to super.
        onUpdate(context, appWidgetManager, newWidgetIds)
        super.onRestored(context, oldWidgetIds, newWidgetIds)
    }

    override fun onUpdate(
        context: Context, appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        Timber.d( "onUpdate")
        for (appWidgetId in appWidgetIds) {
            // Request code 0 and an identical intent make all widgets share one PendingIntent.
            // Android 12+ targets must state a mutability flag.
            val pendingIntent: PendingIntent = Intent(context, ActivityMain::class.java)
                .let { intent ->
                PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
            }

            // we are setting the click to the pendingIntent.
            // only the image is shown, the text is hidden
            val views = RemoteViews(context.packageName, R.layout.widget_layout_smaller_image).apply {
                setOnClickPendingIntent(R.id.layout , pendingIntent);
                setViewVisibility(R.id.widget_image,View.VISIBLE)
                setViewVisibility(R.id.widget_text,View.INVISIBLE)
            }

            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds)
    }
}
