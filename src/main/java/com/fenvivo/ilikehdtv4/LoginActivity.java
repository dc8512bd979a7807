/*
 * Logs the user in against the server and keeps the result in MainActivity's statics. onCreate
 * closes at once when already logged in and otherwise tries the last saved login; a good login
 * saves email and password to the preferences and closes the screen.
 */
package com.fenvivo.ilikehdtv4;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class LoginActivity extends Activity {

	EditText loginEmail;
	EditText loginPassword;
	SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Returns before setContentView, so the views and preferences stay null.
		if (MainActivity.user_logged) {
			finish();
			return;
		}

		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		setContentView(R.layout.activity_login);

		loginEmail = (EditText) findViewById(R.id.loginEmail);
		loginPassword = (EditText) findViewById(R.id.loginPassword);
		preferences = getSharedPreferences("ILIKEHDTV4", MODE_PRIVATE);

		// log in by itself with the login saved last time
		String email = preferences.getString("EMAIL", "");
		String password = preferences.getString("PASSWORD", "");
		// A failed saved login shows the same toast as a typed one and leaves the form open.
		if (email.length() > 0 && password.length() > 0) {
			login(email, password);
		}
	}

	public void btnLoginClick(View view) {
		String email = loginEmail.getText().toString();
		String password = loginPassword.getText().toString();
		if (email.length() == 0 || password.length() == 0) {
			Toast.makeText(this, "Please enter your email and password", Toast.LENGTH_SHORT).show();
		} else {
			login(email, password);
		}
	}

	private void login(String email, String password) {
		// The server's user_id node decides success; ukey carries MainActivity.android_id.
		String xml = Utils.readXmlOutput(TvMain.serverurl + "/kaneda/api/users/login/?email=" + Uri.encode(email)
				+ "&password=" + Uri.encode(password) + "&ukey=" + MainActivity.android_id);
		String user_id = SimpleXml.getNodeValue(xml, "user_id");

		// An empty user_id, which is also what a failed request gives, counts as a wrong login.
		if (user_id.length() > 0) {
			MainActivity.user_logged = true;
			MainActivity.user_logged_id = user_id;
			SharedPreferences.Editor edit = preferences.edit();
			edit.putString("EMAIL", email);
			edit.putString("PASSWORD", password);
			// commit writes synchronously, before the screen closes.
			edit.commit();
			finish();
		} else {
			Toast.makeText(this, "Wrong email or password", Toast.LENGTH_SHORT).show();
		}
	}
}
