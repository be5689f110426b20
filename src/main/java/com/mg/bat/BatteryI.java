/*
 * Records battery level, scale and charging status from battery-changed broadcasts in the shared
 * preferences that Bateryjka.UpdateService reads, and starts that service only when the level or
 * status differs from what is stored. The scale is stored along with them but takes no part in the
 * comparison.
 */
package com.mg.bat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;

public class BatteryI extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
            SharedPreferences settings = context.getSharedPreferences(Bateryjka.PREFS_NAME, Context.MODE_PRIVATE);
            if (settings != null) {

                // A stored -1 stands for nothing recorded, which differs from the 0 default level
                // read from the intent below.
                int pop = settings.getInt(
                        Bateryjka.KEY_LEVEL, -1);
                int popStatus = settings.getInt(
                        Bateryjka.KEY_CHARGING, -1);

                int akt = intent.getIntExtra(BatteryManager.EXTRA_LEVEL,0);

                int aktStatus = intent.getIntExtra(
                        BatteryManager.EXTRA_STATUS,
                        BatteryManager.BATTERY_STATUS_UNKNOWN);

                // Unchanged readings, such as temperature-only broadcasts, cause no write and no
                // widget redraw.
                if (pop != akt || popStatus != aktStatus) {
                    SharedPreferences.Editor editor = settings
                            .edit();
                    editor.putInt(Bateryjka.KEY_LEVEL, akt);
                    editor.putInt(Bateryjka.KEY_CHARGING, aktStatus);
                    // A missing scale is stored as 100, which buildUpdate treats as level already
                    // being a percentage.
                    int scala = intent.getIntExtra(BatteryManager.EXTRA_SCALE,
                            100);

                    editor.putInt(Bateryjka.KEY_SCALE, scala);
                    // Committed before the service starts so that buildUpdate reads the new values.
                    editor.commit();

                    context.startService(new Intent(context,
                            Bateryjka.UpdateService.class));
                }

            }

        }
    }
}
