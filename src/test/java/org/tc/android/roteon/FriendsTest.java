/*
 * Tests buddy and group management under Robolectric against the stub server. Each test logs a
 * user in through the UI and acts through context menus, options menus and dialogs. It then checks
 * the screen's rows, icons and toasts, and what Peer connections for the other users receive.
 * listFlags checks the server side by signing the same account in again and reading its LIST
 * reply.
 */
package org.tc.android.roteon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
	@Rule
	public final Host.Server server = new Host.Server();

	@Test
	public void blockAndUnblockFollowTheListFlags() throws Exception {
		Peer choi = Peer.signIn("choi04@hanmail.com", "pass4", "O");
		final GroupActivity list = Host.login("kim01", "nate.com", "pass1").get();
		final String row = "  최지훈(choi04@hanmail.com) 안녕하세요";
		Host.waitFor(() -> Host.rows(list).contains(row));
		// choi starts blocked, so the row shows the blocked online icon; each block or unblock
		// swaps the icon at once.
		assertEquals(R.drawable.blockonline, Host.icon(list, row));
		Host.contextMenu(list, row, "차단해제");
		assertEquals(R.drawable.online, Host.icon(list, row));
		Host.contextMenu(list, row, "차단하기");
		assertEquals(R.drawable.blockonline, Host.icon(list, row));
		Host.contextMenu(list, row, "차단해제");
		// The flags are read from the server, so the last unblock must have reached it, not just
		// changed the icon.
		assertEquals("1101", listFlags("kim01@nate.com", "pass1", "choi04@hanmail.com"));
		choi.close();
	}

	/** The flags the server's next LIST gives for a friend. */
	static String listFlags(String id, String password, String friend) throws Exception {
		// A separate sign-in of the same account, so the LIST reply reflects the server's state
		// rather than the app's.
		Peer again = Peer.signIn(id, password, "O");
		again.send("LIST", "");
		String line;
		do {
			// LIST lines split on spaces with the flags at index 4 and the friend's id at index 5;
			// lines for other friends are skipped.
			line = again.await("LIST");
		} while (!line.split(" ")[5].equals(friend));
		again.close();
		return line.split(" ")[4];
	}

	@Test
	public void addFriendAsksTheServerAndTellsTheOtherUser() throws Exception {
		Peer choi = Peer.signIn("choi04@hanmail.com", "pass4", "O");
		GroupActivity list = Host.login("lee02", "nate.com", "pass2").get();
		Host.menu(list, "친구 추가");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) dialog.findViewById(R.id.add_friend_edit)).setText(" choi04@hanmail.com ");
		((Spinner) dialog.findViewById(R.id.add_friend_spinner)).setSelection(1);
		Host.press(dialog, AlertDialog.BUTTON_POSITIVE);
		// choi, the one added, is told of it by an ADDB naming lee and lee's invitation message.
		assertEquals("ADDB 0 RL 1002 lee02@nate.com 이영희초대메세지", choi.await("ADDB"));
		assertEquals("1100", listFlags("lee02@nate.com", "pass2", "choi04@hanmail.com"));
		choi.close();
	}

	@Test
	public void anInvitationOpensConsentWhichAddsTheInviterBackOrCloses() throws Exception {
		Peer lee = Peer.signIn("lee02@nate.com", "pass2", "O");
		Peer park = Peer.signIn("park03@nate.com", "pass3", "O");
		GroupActivity list = Host.login("choi04", "hanmail.com", "pass4").get();
		// lee asks the server to add choi, which the client receives as an invitation and
		// notifies.
		lee.send("ADSB", "REQST %00 choi04@hanmail.com 0 이영희초대메세지");
		lee.await("ADSB");
		Host.waitFor(() -> Host.lastNotification() != null);
		// a second invitation takes the place of the first, with its own inviter
		park.send("ADSB", "REQST %00 choi04@hanmail.com 0 박민수초대메세지");
		assertEquals("ADSB 3 REQST 1004 최지훈", park.await("ADSB"));
		Host.waitFor(() -> "park03@nate.com의 초대 메세지".equals(Host.lastNotification().tickerText.toString()));
		// The notification's saved intent is replayed below to open the consent screen three
		// times.
		Intent intent = shadowOf(Host.lastNotification().contentIntent).getSavedIntent();

		// The screen shows the latest inviter and message; accepting adds park back and closes.
		ConsentActivity consent = Robolectric.buildActivity(ConsentActivity.class, intent).setup().get();
		assertEquals("park03@nate.com", ((TextView) consent.findViewById(R.id.invite_id)).getText().toString());
		assertEquals("박민수초대메세지", ((TextView) consent.findViewById(R.id.invite_msg)).getText().toString());
		consent.findViewById(R.id.consent_bt).performClick();
		assertTrue(consent.isFinishing());
		assertEquals("ADDB 0 RL 1004 choi04@hanmail.com 최지훈초대메세지", park.await("ADDB"));

		// Declining only closes the screen.
		ConsentActivity cancelled = Robolectric.buildActivity(ConsentActivity.class, intent).setup().get();
		cancelled.findViewById(R.id.no_content_bt).performClick();
		assertTrue(cancelled.isFinishing());

		// after logout no group is left to pick, and accepting only closes
		Host.menu(list, "로그 아웃");
		ConsentActivity late = Robolectric.buildActivity(ConsentActivity.class, intent).setup().get();
		late.findViewById(R.id.consent_bt).performClick();
		assertTrue(late.isFinishing());
		// park ends up in choi's list with the same flags the unblocked friend had in the first
		// test.
		assertEquals("1101", listFlags("choi04@hanmail.com", "pass4", "park03@nate.com"));
		lee.close();
		park.close();
	}

	@Test
	public void deleteFriendDropsThemAndTheyDropUs() throws Exception {
		Peer lee = Peer.signIn("lee02@nate.com", "pass2", "O");
		Peer park = Peer.signIn("park03@nate.com", "pass3", "O");
		final GroupActivity list = Host.login("kim01", "nate.com", "pass1").get();
		Host.waitFor(() -> Host.rows(list).size() == 5);
		// Deleting lee tells lee with an RMVB; park then removes kim01 from its own list, and park
		// disappears from kim01's rows too.
		Host.contextMenu(list, "  이영희(lee02@nate.com) 커피한잔", "친구 삭제");
		assertEquals("RMVB 0 RL 1001 kim01@nate.com", lee.await("RMVB"));
		park.send("RMVB", "FL 1001 kim01@nate.com");
		// Only the three group headers remain once both are gone.
		Host.waitFor(() -> Host.rows(list).equals(Arrays.asList("기타", "친구", "회사")));
		lee.close();
		park.close();
	}

	@Test
	public void moveFriendMovesThemInBothViews() throws Exception {
		Peer lee = Peer.signIn("lee02@nate.com", "pass2", "O");
		final GroupActivity list = Host.login("kim01", "nate.com", "pass1").get();
		final String row = "  이영희(lee02@nate.com) 커피한잔";
		Host.waitFor(() -> Host.rows(list).contains(row));
		Host.contextMenu(list, row, "친구 이동");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((Spinner) dialog.findViewById(R.id.selecte_group_sppiner)).setSelection(2);
		Host.press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("기타", "친구", "회사", row), Host.rows(list));
		// The other view also lists friends who are not signed in, under their groups, and lee
		// shows under 회사 there as well.
		Host.menu(list, "온/오프 보기");
		assertEquals(Arrays.asList("기타", "  최지훈(choi04@hanmail.com) 안녕하세요", "친구", "  박민수(park03@nate.com) 운동중",
				"회사", row), Host.rows(list));
		lee.close();
	}

	@Test
	public void addGroupShowsTheGroupWithTheServersId() throws Exception {
		GroupActivity list = Host.login("kim01", "nate.com", "pass1").get();
		Host.menu(list, "그룹 추가");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) dialog.findViewById(R.id.usernickname_edit)).setText("동아리 모임");
		Host.press(dialog, AlertDialog.BUTTON_POSITIVE);
		Host.waitFor(() -> Host.rows(list).contains("동아리 모임"));
		// The new group is the fourth in the app's group list and carries id 3.
		assertEquals(3, Host.app().getGroupList().get(3).getGroupID());
	}

	@Test
	public void deleteGroupRefusesTheOtherGroupAndGroupsWithFriends() throws Exception {
		Peer lee = Peer.signIn("lee02@nate.com", "pass2", "O");
		final GroupActivity list = Host.login("kim01", "nate.com", "pass1").get();
		// Three group headers and lee.
		Host.waitFor(() -> Host.rows(list).size() == 4);
		// Each delete asks for confirmation first; 기타 is refused outright, and 친구 is refused
		// because lee is in it.
		Host.contextMenu(list, "기타", "그룹삭제");
		Host.press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("기타 그룹은 삭제 할수 없습니다.", ShadowToast.getTextOfLatestToast());
		Host.contextMenu(list, "친구", "그룹삭제");
		Host.press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("그룹내에 친구가 있습니다.\n 친구 이동후 삭제하세요", ShadowToast.getTextOfLatestToast());
		Host.contextMenu(list, "회사", "그룹삭제");
		Host.press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		// Only 회사, which is empty, is removed.
		assertEquals(Arrays.asList("기타", "친구", "  이영희(lee02@nate.com) 커피한잔"), Host.rows(list));
		lee.close();
	}

	@Test
	public void renameGroupShowsTheNewName() throws Exception {
		GroupActivity list = Host.login("kim01", "nate.com", "pass1").get();
		Host.contextMenu(list, "회사", "그룹명 변경");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) dialog.findViewById(R.id.usernickname_edit)).setText("직장");
		Host.press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("기타", "친구", "직장"), Host.rows(list));
	}
}
