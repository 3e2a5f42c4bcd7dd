package org.tc.android.roteon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.tc.android.roteon.entity.ChatList;
import org.tc.android.roteon.entity.FriendsList;
import org.tc.android.roteon.entity.MSGList;
import org.tc.android.roteon.entity.Owner;
import org.tc.android.roteon.service.IRemoteInterface;
import org.tc.android.roteon.service.IRemoteLoginInterface;
import org.tc.android.roteon.service.IRemoteSessionInterface;
import org.tc.android.roteon.service.RoteOnService;

import stub.NateServer;

/**
 * The host's part, done as Android would do it: RoteOnService is created and its binder for each
 * bind action handed to bindService; started activities are followed.
 */
class Host {
	static RoteOnApp app() {
		return (RoteOnApp) RuntimeEnvironment.getApplication();
	}

	static void bindService() {
		RoteOnService service = Robolectric.setupService(RoteOnService.class);
		for (Class<?> type : new Class<?>[] { IRemoteLoginInterface.class, IRemoteInterface.class, IRemoteSessionInterface.class }) {
			Intent intent = new Intent(type.getName());
			shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent,
					new ComponentName(app(), RoteOnService.class), service.onBind(intent));
		}
	}

	/** Starts the launcher and follows it to the login screen. */
	static RoteOn start() {
		bindService();
		Robolectric.buildActivity(ChooseAccountActivity.class).setup();
		return follow(RoteOn.class).get();
	}

	/** The stand-in server for a test, in a process whose lists start empty. */
	static class Server extends ExternalResource {
		private NateServer server;

		@Override
		protected void before() throws Exception {
			reset();
			start(60000);
		}

		@Override
		protected void after() {
			try {
				server.close();
			} catch (IOException e) {
				throw new AssertionError(e);
			}
		}

		void start(long pingMillis) throws IOException {
			server = new NateServer("stubs/accounts.txt", pingMillis);
		}

		void restart(long pingMillis) throws IOException {
			server.close();
			start(pingMillis);
		}

		String state(String id) {
			return server.state(id);
		}
	}

	static int icon(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/** The state icon of the buddy list row that shows this text. */
	static int icon(GroupActivity list, String row) {
		return icon(((ChildBuddyView) list.getExpandableListView().getChildAt(rows(list).indexOf(row))).getStatusIcon());
	}

	/** The status-bar notification posted last, or null. */
	static Notification lastNotification() {
		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getAllNotifications().isEmpty() ? null : shadowOf(manager).getAllNotifications().get(0);
	}

	/** Forgets the process-wide lists, as a new process starts without them. */
	static void reset() throws Exception {
		for (Class<?> type : new Class<?>[] { FriendsList.class, ChatList.class, MSGList.class, Owner.class }) {
			for (Field field : type.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
	}

	/** Starts, then types the login as a user. */
	static RoteOn typeLogin(String id, String domain, String password, boolean hidden) {
		RoteOn login = start();
		type(login, id, domain, password, hidden);
		return login;
	}

	/** Points the server setting at this machine, types the login and presses the button. */
	static void type(RoteOn login, String id, String domain, String password, boolean hidden) {
		app().getSharedPreferences("RoteOn", Context.MODE_PRIVATE).edit().putString(RoteOn.strPrefServer, "127.0.0.1").commit();
		((TextView) login.findViewById(R.id.id)).setText(id);
		((TextView) login.findViewById(R.id.autocomplete)).setText(domain);
		((TextView) login.findViewById(R.id.password)).setText(password);
		((CheckBox) login.findViewById(R.id.check_on_off)).setChecked(hidden);
		login.findViewById(R.id.loginbutton).performClick();
	}

	static ActivityController<GroupActivity> login(String id, String domain, String password) {
		typeLogin(id, domain, password, false);
		return follow(GroupActivity.class);
	}

	/** Picks an options menu item by its title, as a user does. */
	static void menu(Activity screen, String title) {
		Menu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		MenuItem item = find(menu, title);
		if (item == null) {
			fail("no menu item " + title);
		}
		screen.onOptionsItemSelected(item);
		idle();
	}

	private static MenuItem find(Menu menu, String title) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (title.equals(String.valueOf(item.getTitle()))) {
				return item;
			}
			MenuItem sub = item.hasSubMenu() ? find(item.getSubMenu(), title) : null;
			if (sub != null) {
				return sub;
			}
		}
		return null;
	}

	/** Presses a dialog button; the dialog handles the press on the main looper. */
	static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	/** Long-presses the buddy list row that shows this text and picks an item of its context menu. */
	static void contextMenu(GroupActivity screen, String row, String title) {
		int index = rows(screen).indexOf(row);
		if (index < 0) {
			fail("no row " + row);
		}
		ExpandableListView list = screen.getExpandableListView();
		list.showContextMenuForChild(list.getChildAt(index));
		idle();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < menu.getListView().getCount(); i++) {
			if (title.equals(String.valueOf(menu.getListView().getItemAtPosition(i)))) {
				shadowOf(menu).clickOnItem(i);
				idle();
				return;
			}
		}
		fail("no context menu item " + title);
	}

	/** What the buddy list shows, a line a row, with every group expanded. */
	static List<String> rows(GroupActivity screen) {
		ExpandableListView list = screen.getExpandableListView();
		for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
			list.expandGroup(i);
		}
		return rows(list);
	}

	/** What a list shows, a line a row: a buddy row as "  name nickname", else its text. */
	static List<String> rows(AbsListView list) {
		idle();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (row instanceof ChildBuddyView) {
				ChildBuddyView buddy = (ChildBuddyView) row;
				rows.add("  " + buddy.getTxtBuddyName().getText() + " " + buddy.getTxtBuddyNickName().getText());
			} else {
				rows.add(((TextView) row).getText().toString());
			}
		}
		return rows;
	}

	/** Opens the activity that was started last, which must be of the given class. */
	static <T extends Activity> ActivityController<T> follow(Class<T> type) {
		idle();
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for what arrives from the network threads. */
	static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (System.currentTimeMillis() < end) {
				idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("timed out");
	}
}
