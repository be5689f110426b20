/*
 * Checks the widget provider and its UpdateService end to end under Robolectric. Each test drives
 * a Host with battery broadcasts and with widget additions and removals. It then reads the
 * widget's last views, the stored preferences and the services started and stopped. JUnit builds a
 * new instance for each test, so host and prefs start over every time.
 */
package com.mg.bat;

import static android.os.BatteryManager.BATTERY_HEALTH_GOOD;
import static android.os.BatteryManager.BATTERY_STATUS_CHARGING;
import static android.os.BatteryManager.BATTERY_STATUS_DISCHARGING;
import static android.os.BatteryManager.BATTERY_STATUS_FULL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Launcher.class)
public class BateryjkaTest {
    final Host host = new Host();
    final SharedPreferences prefs = host.app.getSharedPreferences(Bateryjka.PREFS_NAME, Context.MODE_PRIVATE);

    @Test
    public void addedWidgetRunsInTheForegroundAndShowsTheScaledLevel() {
        // The reading is sent before any widget exists, but it is sticky, so it still reaches the
        // service once adding the widget starts it; a level of 150 out of 200 shows as 75.
        host.battery(150, 200, BATTERY_STATUS_CHARGING, BATTERY_HEALTH_GOOD, 287);
        host.addWidget();
        assertEquals(2, shadowOf(host.service.get()).getLastForegroundNotificationId());
        assertEquals("75", host.text());
        assertEquals("b12", host.image());
        assertTrue(host.charging());
    }

    @Test
    public void batteryIStoresAChangedReadingAndAsksForARedraw() {
        host.addWidget();
        host.battery(80, 200, BATTERY_STATUS_DISCHARGING, BATTERY_HEALTH_GOOD, 287);
        assertEquals(80, prefs.getInt(Bateryjka.KEY_LEVEL, -1));
        assertEquals(200, prefs.getInt(Bateryjka.KEY_SCALE, -1));
        assertEquals(BATTERY_STATUS_DISCHARGING, prefs.getInt(Bateryjka.KEY_CHARGING, -1));
        // Adding the widget gives one start and the new reading gives a second. A later reading
        // that differs only in temperature adds none, while a changed status adds a third.
        assertEquals(2, host.starts);
        host.battery(80, 200, BATTERY_STATUS_DISCHARGING, BATTERY_HEALTH_GOOD, 300);
        assertEquals(2, host.starts);
        host.battery(80, 200, BATTERY_STATUS_CHARGING, BATTERY_HEALTH_GOOD, 300);
        assertEquals(3, host.starts);
    }

    @Test
    public void addingAndRemovingClearsStoredValuesAndStopsTheService() {
        prefs.edit().putInt(Bateryjka.KEY_LEVEL, 50).commit();
        host.addWidget();
        assertFalse(prefs.contains(Bateryjka.KEY_LEVEL));
        int first = host.widget;
        host.addWidget();
        host.removeWidget();
        // One widget is still on the launcher, so removing the other records no stop.
        assertNull(shadowOf(host.app).getNextStoppedService());
        // Points Host back at the first widget, the one still placed, so text() and the last
        // removal act on it.
        host.widget = first;
        host.battery(50, 100, BATTERY_STATUS_DISCHARGING, BATTERY_HEALTH_GOOD, 287);
        assertEquals("50", host.text());
        host.removeWidget();
        assertTrue(prefs.getAll().isEmpty());
        // Removing the last widget leaves two stop requests, and both name UpdateService.
        for (int stop = 0; stop < 2; stop++) {
            assertEquals(Bateryjka.UpdateService.class.getName(),
                    shadowOf(host.app).getNextStoppedService().getComponent().getClassName());
        }
        host.service.destroy();
        // Destroying the service also drops its battery receiver.
        assertFalse(shadowOf(host.app).hasReceiverForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)));
    }

    @Test
    public void scaleOfZeroCountsAsHundredAndTheMarkShowsForChargingOnly() {
        host.addWidget();
        // With scale 0, level 40 is read as 40 of 100. FULL is not CHARGING, so the mark stays
        // hidden.
        host.battery(40, 0, BATTERY_STATUS_FULL, BATTERY_HEALTH_GOOD, 287);
        assertEquals("40", host.text());
        assertFalse(host.charging());
    }

    @Test
    public void imageBandsAtTheirEdges() {
        host.addWidget();
        // The pairs straddle two band edges. Level 95 is the lowest that still shows b100, and 94
        // already shows b15; 7 shows b2 and 6 drops to b1.
        int[] levels = {95, 94, 7, 6};
        String[] images = {"b100", "b15", "b2", "b1"};
        for (int i = 0; i < levels.length; i++) {
            host.battery(levels[i], 100, BATTERY_STATUS_DISCHARGING, BATTERY_HEALTH_GOOD, 287);
            assertEquals(images[i], host.image());
        }
    }
}
