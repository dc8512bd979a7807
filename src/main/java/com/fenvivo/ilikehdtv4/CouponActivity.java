/*
 * Redeems a coupon for the logged-in user: the button handler sends the typed code to the server
 * and shows the server's coupon_result text as a toast.
 */
package com.fenvivo.ilikehdtv4;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class CouponActivity extends Activity {

	EditText couponCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lifts the StrictMode thread policy so that the synchronous request in btnCouponClick may
		// run on the UI thread.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		setContentView(R.layout.activity_coupon);

		couponCode = (EditText) findViewById(R.id.couponCode);
	}

	public void btnCouponClick(View view) {
		String code = couponCode.getText().toString();
		if (code.length() == 0) {
			Toast.makeText(this, "Please enter your coupon code", Toast.LENGTH_SHORT).show();
		} else {
			// Uri.encode keeps characters such as & or spaces in the code from splitting the
			// query.
			String xml = Utils.readXmlOutput(TvMain.serverurl + "/kaneda/api/users/coupon/?user_id="
					+ MainActivity.user_logged_id + "&coupon=" + Uri.encode(code));
			// A reply without that node gives an empty toast, since getNodeValue returns "" then.
			Toast.makeText(this, SimpleXml.getNodeValue(xml, "coupon_result"), Toast.LENGTH_LONG).show();
		}
	}
}
