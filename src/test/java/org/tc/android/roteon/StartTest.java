/*
 * Checks the launch path. With id, domain, password and the hidden flag saved in the RoteOn
 * preferences, starting the app binds all three service interfaces, and the login screen comes up
 * refilled from the saved values.
 */
package org.tc.android.roteon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherBindsTheServiceAndOpensTheLoginScreenRefilled() {
		// commit() writes synchronously, so the values are in place before Host.start() launches
		// the app.
		Host.app().getSharedPreferences("RoteOn", Context.MODE_PRIVATE).edit().putString(RoteOn.strPrefID, "kim01")
				.putString(RoteOn.strPrefEmail, "nate.com").putString(RoteOn.strPrefPass, "secret")
				.putBoolean(RoteOn.strPrefOnOFF, true).commit();
		RoteOn login = Host.start();
		assertNotNull(Host.app().getLoginInterface());
		assertNotNull(Host.app().getNSInterface());
		assertNotNull(Host.app().getSessionInterface());
		assertEquals("kim01", ((TextView) login.findViewById(R.id.id)).getText().toString());
		assertEquals("nate.com", ((TextView) login.findViewById(R.id.autocomplete)).getText().toString());
		assertEquals("secret", ((TextView) login.findViewById(R.id.password)).getText().toString());
		assertTrue(((CheckBox) login.findViewById(R.id.check_on_off)).isChecked());
	}
}
