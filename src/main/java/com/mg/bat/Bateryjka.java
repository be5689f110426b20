/*
 * Keeps a home-screen widget showing the battery charge as an image, a number and a charging mark.
 * The provider starts UpdateService, and the service registers a BatteryI receiver for battery
 * broadcasts. BatteryI writes level, scale and status into the "Pref" shared preferences and
 * starts the service again, whose buildUpdate reads them back and pushes one RemoteViews to every
 * instance of this widget. Those preferences are the only state the receiver and the service
 * share, and they are wiped when the widget is first enabled and when it is disabled.
 */
package com.mg.bat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

public class Bateryjka extends AppWidgetProvider {

    /**
     * Preference file name and keys, read here and written by BatteryI; renaming one on a single
     * side breaks the link between them.
     */
    public static String
            PREFS_NAME = "Pref",
            KEY_LEVEL = "Level",
            KEY_CHARGING = "ladow";

    public static final String KEY_SCALE = "Skala";

    /**
     * Drops values left from an earlier run so the first drawing waits for a fresh broadcast
     * instead of showing stale data.
     */
    public void onEnabled(Context context) {
        super.onEnabled(context);
        clearSettings(context);
    }

    /**
     * Called when the last instance goes, so the service and its receiver are stopped and the
     * stored values removed.
     */
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        context.stopService(new Intent(context, UpdateService.class));
        clearSettings(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Other widgets may remain and still need the service.
        if (AppWidgetManager.getInstance(context).getAppWidgetIds(
                new ComponentName(context, Bateryjka.class)).length == 0) {
            context.stopService(new Intent(context, UpdateService.class));
        }
    }

    /**
     * Every periodic or first update only (re)starts the service; all drawing happens in
     * UpdateService.onStart.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        // From Android O a service begun with startForegroundService must call startForeground
        // soon after, which onCreate does on the same condition.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            context.startForegroundService(new Intent(context, UpdateService.class));

        }else{
            context.startService(new Intent(context, UpdateService.class));
        }
    }


    // it assumes a no argument constructor
    public static class UpdateService extends Service {
        /**
         * Stays null until the first onStart, so the receiver is registered once however many
         * times the service is started.
         */
        BatteryI BInf = null;

        @Override
        public void onCreate() {
            super.onCreate();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startMyOwnForeground();
            }
        }

        /**
         * The channel uses IMPORTANCE_NONE, so the required foreground notification is kept as
         * quiet as the platform allows; 2 is its notification id.
         */
        private void startMyOwnForeground() {
            final String NOTIFICATION_CHANNEL_ID = "com.mg.bat";
            final String channelName = "Battery Service";
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
            chan.setLightColor(Color.BLUE);
            chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            assert manager != null;
            manager.createNotificationChannel(chan);

            Notification notification = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setContentTitle("App is running in background")
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .build();
            startForeground(2, notification);
        }

        /**
         * Runs for each startService call, from the provider and from BatteryI after every change
         * in level or status.
         */
        @Override
        public void onStart(Intent intent, int startId) {

            // Battery-changed is a sticky broadcast, so registering hands its current value to
            // BatteryI at once, which can store it and start this service again; that repeats only
            // while the values keep changing.
            if (BInf == null) {
                BInf = new BatteryI();
                IntentFilter infilt = new IntentFilter();
                infilt.addAction(Intent.ACTION_BATTERY_CHANGED);
                registerReceiver(BInf, infilt);
            }

            // The first pass may draw from empty preferences, giving 0 and the lowest image until
            // the receiver has stored a reading.
            RemoteViews updateViews = buildUpdate(this);

            if (updateViews != null) {
                ComponentName thisWidget = new ComponentName(this,
                        Bateryjka.class);
                if (thisWidget != null) {
                    AppWidgetManager manager = AppWidgetManager
                            .getInstance(this);
                    if (manager != null && updateViews != null) {
                        manager.updateAppWidget(thisWidget, updateViews);
                    }
                }
            }
        }

        /**
         * Unregisters only when a receiver was actually registered in onStart.
         */
        @Override
        public void onDestroy() {
            super.onDestroy();
            if (BInf != null) {
                unregisterReceiver(BInf);
            }
        }


        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        /**
         * Turns the stored raw level into a percentage, picks one of the battery images for it,
         * shows or hides the charging mark and links a tap to Conf.
         */
        public RemoteViews buildUpdate(Context context) {

            RemoteViews updateViews = new RemoteViews(context.getPackageName(),
                    R.layout.activity_main);
            int i = 0;
            boolean charging = false;
            SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            if (settings != null) {
                i = settings.getInt(KEY_LEVEL, 0);
                // A missing scale means 100; any value of zero or below is also treated as 100 so
                // the division cannot fail.
                int scala = settings.getInt(KEY_SCALE, 100);
                if (scala != 100) {
                    if (scala <= 0)
                        scala = 100;
                    // Integer division truncates: level 45 with scale 50 gives 45 * 100 / 50 = 90.
                    i = i * 100 / scala;

                }

                // Only the charging status shows the mark; full, discharging, unknown or a missing
                // value all hide it.
                if (settings.getInt(KEY_CHARGING, BatteryManager.BATTERY_STATUS_UNKNOWN) == BatteryManager.BATTERY_STATUS_CHARGING) {
                    charging = true;
                } else {
                    charging = false;
                }
            }

            // update the widget here
            if (i > 94) {
                updateViews
                        .setImageViewResource(R.id.aaa, R.drawable.b100);
            } else if (i > 88 && i <= 94) {
                updateViews
                        .setImageViewResource(R.id.aaa, R.drawable.b15);
            } else if (i > 81 && i <= 88) {
                updateViews
                        .setImageViewResource(R.id.aaa, R.drawable.b14);
            } else if (i > 75 && i <= 81) {
                updateViews
                        .setImageViewResource(R.id.aaa, R.drawable.b13);
            } else if (i > 69 && i <= 75) {
                updateViews
                        .setImageViewResource(R.id.aaa, R.drawable.b12);
            } else if (i > 63 && i <= 69) {
                updateViews
                        .setImageViewResource(R.id.aaa, R.drawable.b11);
            } else if (i > 56 && i <= 63) {
                updateViews
                        .setImageViewResource(R.id.aaa, R.drawable.b10);
            } else if (i > 50 && i <= 56) {
                updateViews
                        .setImageViewResource(R.id.aaa, R.drawable.b9);
            } else if (i > 44 && i <= 50) {
                updateViews
                        .setImageViewResource(R.id.aaa, R.drawable.b8);
            } else if (i > 38 && i <= 44) {
                updateViews
                        .setImageViewResource(R.id.aaa, R.drawable.b7);
            } else if (i > 31 && i <= 38) {
                updateViews
                        .setImageViewResource(R.id.aaa, R.drawable.b6);
            } else if (i > 25 && i <= 31) {
                updateViews
                        .setImageViewResource(R.id.aaa, R.drawable.b5);
            } else if (i > 19 && i <= 25) {
                updateViews
                        .setImageViewResource(R.id.aaa, R.drawable.b4);
            } else if (i > 13 && i <= 19) {
                updateViews
                        .setImageViewResource(R.id.aaa, R.drawable.b3);
            } else if (i > 6 && i <= 13) {
                updateViews
                        .setImageViewResource(R.id.aaa, R.drawable.b2);
            } else if (i <= 6) {
                updateViews
                        .setImageViewResource(R.id.aaa, R.drawable.b1);
            } else {
                updateViews
                        .setImageViewResource(R.id.aaa, R.drawable.b0);
            }


            // INVISIBLE keeps the mark's space in the layout, so the rest does not shift when
            // charging starts or stops.
            updateViews.setViewVisibility(R.id.c, charging ? View.VISIBLE : View.INVISIBLE);


            // Shows the same scaled integer used to choose the image.
            updateViews.setTextViewText(R.id.level, String.valueOf(i));

            // Request code 0 and no flags, so every rebuild yields the same intent opening Conf.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                    new Intent(context, Conf.class), 0);

// Open the battery info screen when the battery image is tapped

            updateViews.setOnClickPendingIntent(R.id.aaa,
                    pendingIntent);


            return updateViews;
        }

    }

    /**
     * commit writes synchronously, so the keys are gone before the service can be started again
     * and read them.
     */
    private static void clearSettings(Context context) {
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences(
                    PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.remove(KEY_LEVEL);
            editor.remove(KEY_SCALE);
            editor.remove(KEY_CHARGING);

            editor.commit();
        }
    }


}
