/*
 * Checks the info screen that a tap on the widget opens. The tests cover its level, health and
 * temperature texts, the actions its two buttons start, and whether the ad view shows with and
 * without a network.
 */
package com.mg.bat;

import static android.os.BatteryManager.BATTERY_HEALTH_COLD;
import static android.os.BatteryManager.BATTERY_HEALTH_GOOD;
import static android.os.BatteryManager.BATTERY_STATUS_DISCHARGING;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Launcher.class)
public class ConfTest {
    final Host host = new Host();

    @Test
    public void tappingTheWidgetOpensTheInfoScreen() {
        host.battery(40, 100, BATTERY_STATUS_DISCHARGING, BATTERY_HEALTH_GOOD, 287);
        host.addWidget();
        Conf conf = host.tap().get();
        assertEquals("40 %", text(conf, R.id.textView1));
        assertEquals("Good", text(conf, R.id.textView2));
        // The temperature extra is in tenths of a degree, so 287 shows as 28: the value is cut,
        // not rounded.
        assertEquals("28 \u00B0C", text(conf, R.id.textView3));
        conf.findViewById(R.id.button1).performClick();
        assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, shadowOf(conf).getNextStartedActivity().getAction());
        conf.findViewById(R.id.button2).performClick();
        assertEquals("com.android.settings.DISPLAY_SETTINGS", shadowOf(conf).getNextStartedActivity().getAction());
        assertEquals(View.VISIBLE, conf.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void offlineTheAdViewIsGone() {
        // Runs before the activity is built, so the screen starts with no active network.
        host.offline();
        Conf conf = Robolectric.buildActivity(Conf.class).setup().get();
        assertEquals(View.GONE, conf.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void healthOutsideTheListLeavesTheText() {
        host.battery(40, 100, BATTERY_STATUS_DISCHARGING, BATTERY_HEALTH_COLD, 287);
        Conf conf = Robolectric.buildActivity(Conf.class).setup().get();
        // Sent while the screen is open. The level text follows it, but health 0 has no text in
        // the list, so the earlier Cold stays.
        host.battery(41, 100, BATTERY_STATUS_DISCHARGING, 0, 287);
        assertEquals("41 %", text(conf, R.id.textView1));
        assertEquals("Cold", text(conf, R.id.textView2));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
