/*
 * Shows the current battery level, health and temperature in a screen that the widget opens when
 * tapped. The readings come straight from battery-changed broadcasts, not from the stored
 * preferences. Two buttons open the system power usage and display settings screens, and a banner
 * ad loads only when a network is connected or connecting.
 */
package com.mg.bat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class Conf extends Activity implements View.OnClickListener {
	@SuppressWarnings("deprecation")
	AdView layAd;
    TextView lvl,h,t;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.configure);
		Button b = findViewById(R.id.button1);
		Button d = findViewById(R.id.button2);
		lvl = findViewById(R.id.textView1);
		h = findViewById(R.id.textView2);
		t = findViewById(R.id.textView3);
        // Registered once lvl, h and t are assigned: a host may hand the sticky battery broadcast
        // to onReceive inside this call, and it fills the fields right away.
        registerReceiver( this.infoBat,
                new IntentFilter( Intent.ACTION_BATTERY_CHANGED ));
		b.setOnClickListener(this);
		d.setOnClickListener(this);
        // Without a connection the ad view is removed from the layout with GONE rather than left
        // as an empty gap.
        if(isOnline()){
			// poit to adView and initialize ad request
            layAd = findViewById(R.id.adView);
            layAd.loadAd(new AdRequest.Builder()
                    .build());

		}else{
            layAd = findViewById(R.id.adView);
            layAd.setVisibility(View.GONE);
		}
	}

	/**
	 * button1 opens the power usage summary; button2 opens display settings through a literal
	 * action string.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.button2:

            startActivity(new Intent("com.android.settings.DISPLAY_SETTINGS"));
            break;
        case R.id.button1:
        startActivity(new Intent(Intent.ACTION_POWER_USAGE_SUMMARY));
      
        break;
			}

	}
    /**
     * No active network gives null and so false; a connection still being set up counts as online.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    private BroadcastReceiver infoBat =
    new BroadcastReceiver(){

        @Override
        public void onReceive( Context context, Intent intent )
        {
            // The raw level is shown as a percentage without dividing by the scale, unlike the
            // widget.
            int lv = intent.getIntExtra( BatteryManager.EXTRA_LEVEL, 0 );
            int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
            int temp=intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
            // The temperature extra is in tenths of a degree Celsius; integer division drops the
            // fraction, so 315 shows as 31 °C.
            temp=temp/10;
            lvl.setText(lv + " %");
            t.setText(temp + " \u00B0C");
            // Health values not matched by any branch leave the previous text unchanged.
            if(health==BatteryManager.BATTERY_HEALTH_GOOD)h.setText(R.string.good);
            else if(health==BatteryManager.BATTERY_HEALTH_COLD)h.setText(R.string.cold);
            else if(health==BatteryManager.BATTERY_HEALTH_DEAD)h.setText(R.string.dead);
            else if(health==BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE)h.setText(R.string.overvolt);
            else if(health==BatteryManager.BATTERY_HEALTH_OVERHEAT)h.setText(R.string.overh);
            else if(health==BatteryManager.BATTERY_HEALTH_UNKNOWN)h.setText(R.string.unkn);
            else if(health==BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE)h.setText(R.string.unkn2);
            }
    };
}
