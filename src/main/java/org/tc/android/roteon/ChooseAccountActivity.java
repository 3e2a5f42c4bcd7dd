package org.tc.android.roteon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: binds the service's three interfaces and opens the login screen.
 */
public class ChooseAccountActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RoteOnApp app = RoteOnApp.getApplication(this);
		app.startBindLogIn();
		app.startBindNs();
		app.startBindSs();
		startActivity(new Intent(this, RoteOn.class));
		finish();
	}
}
