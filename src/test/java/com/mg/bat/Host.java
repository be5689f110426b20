/*
 * Plays the phone and the launcher for the tests. It adds and removes widgets the way a launcher
 * does, sends battery broadcasts and reads back what the widget shows. Every call that can make
 * the app start its service ends in runStarts. That feeds one UpdateService instance in order, and
 * starts counts how many starts it has handled.
 */
package com.mg.bat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The phone's and the launcher's part under Robolectric, for Launch and the tests; all that the
 * widget and the info screen show comes from the app's own classes.
 */
public class Host {

    /** The launcher applies an update sent for the provider to each of its widgets still there. */
    @Implements(AppWidgetManager.class)
    public static class Launcher extends ShadowAppWidgetManager {
        /**
         * Ids that removeWidget has taken off the launcher; the lookups below leave them out.
         */
        final Set<Integer> removed = new HashSet<>();

        @Implementation
        protected int[] getAppWidgetIds(ComponentName provider) {
            return Arrays.stream(super.getAppWidgetIds(provider))
                    .filter(id -> !removed.contains(id)).toArray();
        }

        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Sends the views only to ids still listed, so a removed widget keeps whatever it
            // showed last.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    final Application app = RuntimeEnvironment.getApplication();
    final Launcher widgets = (Launcher) shadowOf(AppWidgetManager.getInstance(app));
    /**
     * Built on the first start and reused for every later one.
     */
    ServiceController<Bateryjka.UpdateService> service;
    /**
     * widget is the id that text, image, charging, tap and removeWidget act on. starts counts
     * startCommand calls and also serves as each start's id.
     */
    int widget, starts;

    /** Adds one widget as a launcher does: Robolectric sends APPWIDGET_ENABLED for the first. */
    void addWidget() {
        widget = widgets.createWidget(Bateryjka.class, R.layout.activity_main);
        runStarts();
    }

    /** Removes the widget as a launcher does: APPWIDGET_DELETED, then APPWIDGET_DISABLED for the last. */
    void removeWidget() {
        // Marked first so that, while the app handles DELETED, the provider's id list already
        // leaves this widget out.
        widgets.removed.add(widget);
        new Bateryjka().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget));
        // DISABLED follows only when no widget is left, so removing one of two sends DELETED
        // alone.
        if (widgets.getAppWidgetIds(new ComponentName(app, Bateryjka.class)).length == 0) {
            new Bateryjka().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        }
    }

    /** Runs each start of UpdateService that the app asked for on one instance, as the system does. */
    void runStarts() {
        // Loops until Robolectric's queue of started services is empty, so a start queued while
        // another is handled is run too.
        for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
            if (service == null) {
                service = Robolectric.buildService(Bateryjka.UpdateService.class, start).create();
            }
            service.withIntent(start).startCommand(0, ++starts);
            // Runs the work that the start posted to the main looper before the next start is
            // taken.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The phone's sticky battery broadcast, with BatteryManager's extras. */
    void battery(int level, int scale, int status, int health, int temperature) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_HEALTH, health)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature));
        // Delivers the broadcast to receivers already registered. Because it is sticky, it also
        // reaches any receiver that registers later.
        shadowOf(Looper.getMainLooper()).idle();
        runStarts();
    }

    void offline() {
        // Leaves no active network, so the app sees no connection.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    String text() {
        return ((TextView) widgets.getViewFor(widget).findViewById(R.id.level)).getText().toString();
    }

    String image() {
        ImageView image = widgets.getViewFor(widget).findViewById(R.id.aaa);
        // Gives the name of the resource the drawable was loaded from, such as b12 for a charging
        // level of 75.
        return app.getResources().getResourceEntryName(shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    boolean charging() {
        return widgets.getViewFor(widget).findViewById(R.id.c).getVisibility() == View.VISIBLE;
    }

    /** Taps the widget's image and opens the activity that the tap started. */
    ActivityController<Conf> tap() {
        // Clicking the image fires its pending intent, which Robolectric records as a started
        // activity rather than opening it.
        widgets.getViewFor(widget).findViewById(R.id.aaa).performClick();
        return Robolectric.buildActivity(Conf.class, shadowOf(app).getNextStartedActivity()).setup();
    }
}
