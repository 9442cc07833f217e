/*
 * Updates a home-screen widget with one network status icon. On each update it fetches a fixed
 * page through StreamUtils with a fresh cookie store. It scans the page with RegexParser for the
 * first status icon filename and maps the captured colour to a drawable resource URI. It then
 * pushes the RemoteViews to all of its widget IDs. Delete broadcasts are caught in onReceive and
 * turned into onDeleted calls.
 */
package org.jalrevo;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RemoteViews;

import java.io.BufferedReader;
import java.io.IOException;

import org.zenteza.framework.java.parser.HttpSettings;
import org.zenteza.framework.java.parser.ParserException;
import org.zenteza.framework.java.parser.RegexParser;
import org.zenteza.framework.java.parser.StreamUtils;
import org.apache.http.impl.client.BasicCookieStore;

public class PSNStatusWidget extends AppWidgetProvider {

    private static final String searchUrl = "http://fr.playstation.com/psn/";

    /**
     * Group 1 captures the colour part of the icon name: ".../psnstatus_green.gif" yields "green".
     */
    private static final String statutRegex = "/static/furn/icons/psn_status/psnstatus_([^<>]*).gif";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.mainwidget);

        // récupère le status sur le site du PSN
        HttpSettings getSettings = new HttpSettings();
        // A new cookie store on every update means that no session carries over between refreshes.
        getSettings.setCookieStore(new BasicCookieStore());
        try (BufferedReader bufferedReader = StreamUtils.getReaderFromContent(searchUrl, getSettings)) {
            RegexParser parser = new RegexParser(bufferedReader);
            // Only the first match in the page is used. With no match the result is null, and the
            // image is left untouched.
            String serverStatus = parser.findExpression(statutRegex);

            Uri srcUri = null;
            if ("green".equals(serverStatus)) {
                // The URI is built from a fixed package path and the numeric drawable ID.
                srcUri = Uri.parse("android.resource://org.example.psnstatus/" + R.drawable.green);
            } else if ("yellow".equals(serverStatus)) {
                srcUri = Uri.parse("android.resource://org.example.psnstatus/" + R.drawable.yellow);            
            } else if ("red".equals(serverStatus)) {
                srcUri = Uri.parse("android.resource://org.example.psnstatus/" + R.drawable.red);
            }

            if (srcUri != null) {
                remoteViews.setImageViewUri(R.id.StatutEU, srcUri);
            }

        } catch (IOException e) {
            // Errors are only logged, and the widgets are still updated below with the views as
            // far as they were set.
            e.printStackTrace();
        } catch (ParserException e) {
            e.printStackTrace();
        }

        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // A delete broadcast carries a single ID in its extras. It is passed to onDeleted only
        // when the ID is present and valid.
        if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
            Bundle widgetExtras = intent.getExtras();
            int widgetId = widgetExtras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
                onDeleted(context, new int[]{widgetId});
        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {

        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onEnabled(Context context) {

        super.onEnabled(context);
    }
}
