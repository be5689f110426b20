/*
 * Runs the whole app once as a printed walk-through rather than a check. It adds a widget, feeds
 * the battery readings given in a system property, taps the widget and presses the info screen's
 * buttons. It then removes the widget and prints what each step left behind. Nothing is asserted,
 * so a wrong value shows only in the output.
 */
package com.mg.bat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start: runs the app under Robolectric, with Host playing the phone and the launcher.
 * mvn -q test -Dtest=Launch -Dbattery="150,200,2,2,287 40,100,3,3,305" [-Doffline=true]
 * Each reading is level,scale,status,health,temperature as BatteryManager's extras give them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Launcher.class)
public class Launch {

    @Test
    public void run() {
        Host host = new Host();
        // Boolean.getBoolean is true only when the property reads true, in any case. If the
        // property is unset or holds any other text, the network stays.
        if (Boolean.getBoolean("offline")) {
            host.offline();
        }
        host.addWidget();
        // The service exists here because adding the widget started it.
        Notification notification = shadowOf(host.service.get()).getLastForegroundNotification();
        System.out.println("Foreground notification "
                + shadowOf(host.service.get()).getLastForegroundNotificationId() + ": "
                + notification.extras.getCharSequence(Notification.EXTRA_TITLE));
        print(host, "added");
        // With no property set, the split gives one empty string, which the next line skips. A
        // reading with fewer than five fields, or one that is not a number, throws and ends the
        // run.
        for (String reading : System.getProperty("battery", "").trim().split("\\s+")) {
            if (reading.isEmpty()) continue;
            String[] v = reading.split(",");
            // For 150,200,2,2,287 the widget text becomes 75 and the charge mark is shown.
            host.battery(Integer.parseInt(v[0]), Integer.parseInt(v[1]), Integer.parseInt(v[2]),
                    Integer.parseInt(v[3]), Integer.parseInt(v[4]));
            print(host, reading);
        }

        Conf conf = host.tap().get();
        System.out.println("Tapped the widget's image: info screen " + conf.getClass().getName()
                + " shows level " + ((TextView) conf.findViewById(R.id.textView1)).getText()
                + ", health " + ((TextView) conf.findViewById(R.id.textView2)).getText()
                + ", temperature " + ((TextView) conf.findViewById(R.id.textView3)).getText());
        conf.findViewById(R.id.button1).performClick();
        // Prints null if the click started nothing.
        System.out.println("button1 started " + shadowOf(conf).getNextStartedActivity());
        conf.findViewById(R.id.button2).performClick();
        System.out.println("button2 started " + shadowOf(conf).getNextStartedActivity());
        System.out.println("Ad view shows: "
                + (conf.findViewById(R.id.adView).getVisibility() == View.VISIBLE));

        host.removeWidget();
        // Takes every stop that the removal requested and prints each service's class.
        for (Intent stop; (stop = shadowOf(host.app).getNextStoppedService()) != null; ) {
            System.out.println("Widget removed: the app stopped " + stop.getComponent().getClassName());
        }
        host.service.destroy();
        System.out.println("Service destroyed; stored battery values: "
                + host.app.getSharedPreferences(Bateryjka.PREFS_NAME, Context.MODE_PRIVATE).getAll());
    }

    private static void print(Host host, String reading) {
        System.out.println("Widget after " + reading + ": text " + host.text() + ", image "
                + host.image() + ", charge mark " + (host.charging() ? "shown" : "hidden"));
    }
}
