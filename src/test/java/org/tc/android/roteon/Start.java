package org.tc.android.roteon;

import android.widget.CheckBox;
import android.widget.TextView;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.NateServer;

/**
 * The start, on Robolectric as the Android host, against the stand-in server: the launcher opens
 * the login screen, which is printed; given -Did=user@domain and -Dpassword, they are typed in,
 * the button pressed and the buddy list printed, or, when the sign-in is refused, the toast and
 * the login screen that stays. Run by the README's start command, not by the test command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		NateServer server = new NateServer("stubs/accounts.txt", 60000);
		try {
			RoteOn login = Host.start();
			System.out.println("== " + login.getTitle());
			System.out.println(login.getString(R.string.id) + ": " + text(login, R.id.id) + " @ " + text(login, R.id.autocomplete));
			System.out.println("password: " + text(login, R.id.password).replaceAll(".", "*"));
			CheckBox hide = (CheckBox) login.findViewById(R.id.check_on_off);
			System.out.println("[" + (hide.isChecked() ? "x" : " ") + "] " + hide.getText());
			System.out.println("[" + text(login, R.id.loginbutton) + "]");
			String id = System.getProperty("id");
			if (id == null) {
				return;
			}
			Host.type(login, id.split("@")[0], id.split("@")[1], System.getProperty("password"), false);
			Host.idle();
			if (shadowOf(Host.app()).peekNextStartedActivity() == null) {
				System.out.println(ShadowToast.getTextOfLatestToast());
				System.out.println("== " + login.getTitle() + " (stays)");
				return;
			}
			GroupActivity list = Host.follow(GroupActivity.class).get();
			System.out.println("== buddy list");
			System.out.println(text(list, R.id.txtownerName) + "  " + text(list, R.id.ownerstate));
			print(list);
			Host.menu(list, "온/오프 보기");
			System.out.println("-- 온/오프 보기");
			print(list);
		} finally {
			server.close();
		}
	}

	private static void print(GroupActivity list) {
		for (String row : Host.rows(list)) {
			System.out.println(row);
		}
	}

	private static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
