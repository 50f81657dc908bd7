/*
 * Points every placed widget at one pending intent that opens the start-stop activity with the
 * widget click action, so a tap goes to that activity rather than to this provider.
 */
package com.elralix.android.tracker;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.elralix.android.tracker.activity.StartStopServiceActivity;
import com.lacak.mobile.R;

/** The home-screen widget: a tap starts or stops tracking (when "Widget control" is on). */
public class TrackerWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Intent intent = new Intent(context, StartStopServiceActivity.class);
        intent.setAction(StartStopServiceActivity.Companion.getWidgetClickAction());
        // Request code 0 with FLAG_UPDATE_CURRENT makes all widgets share one pending intent,
        // which is updated in place on each refresh.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
            views.setOnClickPendingIntent(R.id.widget, pendingIntent);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
