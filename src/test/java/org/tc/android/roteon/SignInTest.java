/*
 * Exercises sign-in and the buddy list of the client under Robolectric, with Peer socket clients
 * acting as friends who come online, change state or nickname, or sign in as the same user
 * elsewhere. Each test logs kim01 in through Host and checks the screens against what the server
 * rule reports through state(). Presence is shown as a toast while the list is in front and as a
 * notification while it is stopped. Menu items drive the online/offline view, the own state and
 * nickname, the login alarm and logout.
 */
package org.tc.android.roteon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.NateServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	@Rule
	public final Host.Server server = new Host.Server();

	@Test
	public void loginOpensTheBuddyListAndSavesTheFields() throws Exception {
		// No friend is online yet, so the list holds only the three group headers.
		GroupActivity list = Host.login("kim01", "nate.com", "pass1").get();
		assertEquals("김철수(kim01@nate.com)", ((TextView) list.findViewById(R.id.txtownerName)).getText().toString());
		assertEquals("오늘도 맑음", ((TextView) list.findViewById(R.id.ownerstate)).getText().toString());
		assertEquals(Arrays.asList("기타", "친구", "회사"), Host.rows(list));
		assertEquals("O", server.state("kim01@nate.com"));
		// A successful login stores id, domain and password in the RoteOn preferences, which the
		// launcher later refills.
		SharedPreferences saved = Host.app().getSharedPreferences("RoteOn", Context.MODE_PRIVATE);
		assertEquals("kim01", saved.getString(RoteOn.strPrefID, null));
		assertEquals("nate.com", saved.getString(RoteOn.strPrefEmail, null));
		assertEquals("pass1", saved.getString(RoteOn.strPrefPass, null));
	}

	@Test
	public void theDomainFieldOffersTheCodesListAndOtherDomainsHashTheWholeId() throws Exception {
		// For a domain other than nate.com the MD5 is salted with the whole id, so reaching state
		// O shows the client applies that rule. The domain field's adapter narrows to the single
		// matching entry.
		RoteOn login = Host.typeLogin("choi04", "hanmail.com", "pass4", false);
		AutoCompleteTextView domain = (AutoCompleteTextView) login.findViewById(R.id.autocomplete);
		assertEquals(1, domain.getAdapter().getCount());
		assertEquals("hanmail.com", domain.getAdapter().getItem(0));
		Host.follow(GroupActivity.class);
		assertEquals("O", server.state("choi04@hanmail.com"));
	}

	@Test
	public void hiddenLoginSignsInHidden() throws Exception {
		// Ticking the hidden box signs in with state X, shown with the offline icon.
		Host.typeLogin("kim01", "nate.com", "pass1", true);
		GroupActivity list = Host.follow(GroupActivity.class).get();
		assertEquals("X", server.state("kim01@nate.com"));
		assertEquals(R.drawable.offline, Host.icon((ImageView) list.findViewById(R.id.mystatusIcon)));
	}

	@Test
	public void wrongPasswordToastsAndStaysOnTheLoginScreen() throws Exception {
		// A refused password leaves the login screen up with a toast and starts no activity. The
		// server never records a state for kim01.
		RoteOn login = Host.typeLogin("kim01", "nate.com", "wrong", false);
		Host.idle();
		assertEquals("ID나 PASS 다시 보세요", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertNull(shadowOf(Host.app()).getNextStartedActivity());
		assertNull(server.state("kim01@nate.com"));
	}

	@Test
	public void aServerThatHangsUpGivesTheLoginErrorInsteadOfWaiting() throws Exception {
		// The rule's server is stopped first so this socket can bind the same port.
		server.after();
		try (ServerSocket hangUp = new ServerSocket()) {
			hangUp.setReuseAddress(true);
			hangUp.bind(new InetSocketAddress("127.0.0.1", NateServer.PORT));
			new Thread(() -> {
				try {
					while (true) {
						// Each connection is accepted and closed at once, so the client hits end
						// of stream and must show the login error rather than wait.
						hangUp.accept().close();
					}
				} catch (IOException e) {
					// closed at the end of the test
				}
			}).start();
			Host.typeLogin("kim01", "nate.com", "pass1", false);
			Host.idle();
			assertEquals("ID나 PASS 다시 보세요", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(Host.app()).getNextStartedActivity());
		}
	}

	@Test
	public void presenceFollowsFriendsComingGoingAndRenaming() throws Exception {
		Peer lee = Peer.signIn("lee02@nate.com", "pass2", "O");
		ActivityController<GroupActivity> controller = Host.login("kim01", "nate.com", "pass1");
		final GroupActivity list = controller.get();
		Host.waitFor(() -> Host.rows(list).contains("  이영희(lee02@nate.com) 커피한잔"));

		Peer park = Peer.signIn("park03@nate.com", "pass3", "O");
		// With the list in front, a friend coming online is a toast, and the new row sorts under
		// its group after lee.
		Host.waitFor(() -> "박민수 님이 접속하였습니다.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Arrays.asList("기타", "친구", "  이영희(lee02@nate.com) 커피한잔", "  박민수(park03@nate.com) 운동중", "회사"),
				Host.rows(list));

		// The new nickname goes out with %20 for the space; the server passes it on to watchers as
		// NNIK, and the row shows it decoded.
		park.send("CNIK", "새%20대화명");
		Host.waitFor(() -> Host.rows(list).contains("  박민수(park03@nate.com) 새 대화명"));
		// State X is sent to watchers as NTFY, and the row leaves the online-only list.
		lee.send("ONST", "X 0 %00 1");
		Host.waitFor(() -> !Host.rows(list).contains("  이영희(lee02@nate.com) 커피한잔"));

		// With the list stopped, the next sign-in must give a notification instead of a toast.
		controller.pause().stop();
		Peer choi = Peer.signIn("choi04@hanmail.com", "pass4", "O");
		Host.waitFor(() -> Host.lastNotification() != null);
		assertEquals("최지훈접속했습니다.", Host.lastNotification().tickerText.toString());
		controller.restart().start().resume();
		// Choi's row is at index 1, directly under 기타, and uses the block icon variant.
		Host.waitFor(() -> Host.rows(list).get(1).equals("  최지훈(choi04@hanmail.com) 안녕하세요"));
		assertEquals(R.drawable.blockonline, Host.icon(list, "  최지훈(choi04@hanmail.com) 안녕하세요"));
		assertEquals(R.drawable.online, Host.icon(list, "  박민수(park03@nate.com) 새 대화명"));
		// back in front, a friend coming online is a toast again
		lee.send("ONST", "O 0 %00 1");
		Host.waitFor(() -> "이영희 님이 접속하였습니다.".equals(ShadowToast.getTextOfLatestToast()));
		lee.close();
		park.close();
		choi.close();
	}

	@Test
	public void onOffViewShowsEveryFriendOrOnlyOnlineOnes() throws Exception {
		GroupActivity list = Host.login("kim01", "nate.com", "pass1").get();
		Host.menu(list, "온/오프 보기");
		assertEquals(Arrays.asList("기타", "  최지훈(choi04@hanmail.com) 안녕하세요", "친구", "  이영희(lee02@nate.com) 커피한잔",
				"  박민수(park03@nate.com) 운동중", "회사"), Host.rows(list));
		Host.menu(list, "온/오프 보기");
		assertEquals(Arrays.asList("기타", "친구", "회사"), Host.rows(list));
	}

	@Test
	public void myStateSendsTheChosenStateAndTheIconFollowsTheServer() throws Exception {
		final GroupActivity list = Host.login("kim01", "nate.com", "pass1").get();
		final ImageView icon = (ImageView) list.findViewById(R.id.mystatusIcon);
		String[] sent = { "O", "A", "B", "P", "M", "X" };
		int[] icons = { R.drawable.online, R.drawable.away, R.drawable.busy, R.drawable.busy, R.drawable.away, R.drawable.offline };
		for (int which = 5; which >= 0; which--) {
			Host.menu(list, "내 상태 변경");
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(7, dialog.getListView().getCount());
			shadowOf(dialog).clickOnItem(which);
			final String state = sent[which];
			final int expected = icons[which];
			Host.waitFor(() -> state.equals(server.state("kim01@nate.com")) && Host.icon(icon) == expected);
		}
		Host.menu(list, "내 상태 변경");
		// The seventh item is not a state; it opens the nickname dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6);
		assertEquals("내 대화명 설정", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void myNicknameShowsAndReachesFriends() throws Exception {
		Peer lee = Peer.signIn("lee02@nate.com", "pass2", "O");
		GroupActivity list = Host.login("kim01", "nate.com", "pass1").get();
		Host.menu(list, "내 상태 변경");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) dialog.findViewById(R.id.usernickname_edit)).setText("바쁜 하루");
		Host.press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("바쁜 하루", ((TextView) list.findViewById(R.id.ownerstate)).getText().toString());
		// Lee's list holds kim01, so lee receives the NNIK, with the space encoded as %20.
		assertEquals("NNIK 0 kim01@nate.com 바쁜%20하루", lee.await("NNIK"));
		lee.close();
	}

	@Test
	public void loginAlarmIsKeptAcrossRestarts() throws Exception {
		ActivityController<GroupActivity> controller = Host.login("kim01", "nate.com", "pass1");
		// The menu turns the login alarm off, and the toast confirms it.
		Host.menu(controller.get(), "알림설정");
		assertEquals("접속 알람 비활성", ShadowToast.getTextOfLatestToast());
		controller.pause().stop().destroy();
		// The flag is set true directly so the new activity must reread the saved setting and put
		// it back to false.
		Host.app().setNotificationBroadCast(true);
		ActivityController<GroupActivity> again = Robolectric.buildActivity(GroupActivity.class).setup();
		assertFalse(Host.app().isNotificationBroadCast());
		again.pause().stop();
		Peer.signIn("lee02@nate.com", "pass2", "O").close();
		// Nothing is expected to arrive, so a fixed pause lets any NTFY reach the client before
		// checking that no notification was posted.
		Thread.sleep(300);
		Host.idle();
		assertNull(Host.lastNotification());
	}

	@Test
	public void logoutClosesTheListAndStopsTheService() throws Exception {
		ActivityController<GroupActivity> controller = Host.login("kim01", "nate.com", "pass1");
		// Logout finishes the list, clears the group list, drops all three service interfaces,
		// signs kim01 off the server and stops the service by its action. A restart then leads to
		// account choice.
		Host.menu(controller.get(), "로그 아웃");
		assertTrue(controller.get().isFinishing());
		assertTrue(Host.app().getGroupList().isEmpty());
		Host.waitFor(() -> Host.app().getLoginInterface() == null && Host.app().getNSInterface() == null
				&& Host.app().getSessionInterface() == null);
		assertNull(server.state("kim01@nate.com"));
		assertEquals("org.hl5pma.android.roteon.service.RoteOnService.SERVICE",
				shadowOf(Host.app()).getNextStoppedService().getAction());
		controller.stop().restart();
		Host.follow(ChooseAccountActivity.class);
	}

	@Test
	public void aSecondSignInElsewhereClosesEveryScreen() throws Exception {
		GroupActivity list = Host.login("kim01", "nate.com", "pass1").get();
		Host.menu(list, "쪽지목록");
		final MSGListActivity messages = Host.follow(MSGListActivity.class).get();
		// The same id signing in elsewhere makes the server send KILL to the old connection, and
		// every open screen must finish.
		Peer elsewhere = Peer.signIn("kim01@nate.com", "pass1", "O");
		Host.waitFor(() -> list.isFinishing() && messages.isFinishing());
		elsewhere.close();
	}

	@Test
	public void pingsAreAnswered() throws Exception {
		// Pings come every 500 ms here, and the server drops a connection that has not answered
		// the previous ping. Staying at O after two seconds shows each ping was answered.
		server.restart(500);
		Host.login("kim01", "nate.com", "pass1");
		Thread.sleep(2000);
		assertEquals("O", server.state("kim01@nate.com"));
	}

	@Test
	public void iconsFollowTheStateCodes() throws Exception {
		// Lee in A shows the away icon and park in P the busy icon; choi, offline and shown only
		// in the full view, gets the offline block icon.
		Peer lee = Peer.signIn("lee02@nate.com", "pass2", "A");
		Peer park = Peer.signIn("park03@nate.com", "pass3", "P");
		final GroupActivity list = Host.login("kim01", "nate.com", "pass1").get();
		Host.waitFor(() -> Host.rows(list).size() == 5);
		assertEquals(R.drawable.away, Host.icon(list, "  이영희(lee02@nate.com) 커피한잔"));
		assertEquals(R.drawable.busy, Host.icon(list, "  박민수(park03@nate.com) 운동중"));
		Host.menu(list, "온/오프 보기");
		assertEquals(R.drawable.blockoffline, Host.icon(list, "  최지훈(choi04@hanmail.com) 안녕하세요"));
		lee.close();
		park.close();
	}
}
