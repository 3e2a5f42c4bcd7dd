package org.tc.android.roteon;

import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, on Robolectric as the Android host: the launcher opens the login screen, which is
 * printed. Run by the README's start command, not by the test command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		RoteOn login = Host.start();
		System.out.println("== " + login.getTitle());
		System.out.println(login.getString(R.string.id) + ": " + text(login, R.id.id) + " @ " + text(login, R.id.autocomplete));
		System.out.println("password: " + text(login, R.id.password).replaceAll(".", "*"));
		CheckBox hide = (CheckBox) login.findViewById(R.id.check_on_off);
		System.out.println("[" + (hide.isChecked() ? "x" : " ") + "] " + hide.getText());
		System.out.println("[" + text(login, R.id.loginbutton) + "]");
	}

	private static String text(RoteOn screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
