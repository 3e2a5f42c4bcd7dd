package org.tc.android.roteon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.tc.android.roteon.service.IRemoteInterface;
import org.tc.android.roteon.service.IRemoteLoginInterface;
import org.tc.android.roteon.service.IRemoteSessionInterface;
import org.tc.android.roteon.service.RoteOnService;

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
