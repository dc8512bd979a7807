/*
 * Asks whether to open a channel: it shows the MSG extra, and on yes hands the CHANNEL_CODE and
 * CHANNEL_NAME extras it received on to PlayerTvActivity; either answer closes it.
 */
package com.fenvivo.ilikehdtv4;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class EpgAlert extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_epg_alert);

		((TextView) findViewById(R.id.epgAlertMsg)).setText(getIntent().getStringExtra("MSG"));
	}

	public void epgAlertYesClick(View view) {
		Intent intent = new Intent(this, PlayerTvActivity.class);
		// A missing extra passes on as null, and PlayerTvActivity then falls back to the last
		// played channel, and to the code as the name.
		intent.putExtra("CHANNEL_CODE", getIntent().getStringExtra("CHANNEL_CODE"));
		intent.putExtra("CHANNEL_NAME", getIntent().getStringExtra("CHANNEL_NAME"));
		startActivity(intent);
		finish();
	}

	public void epgAlertNoClick(View view) {
		finish();
	}
}
