/*
 * Drives the chat features end to end under Robolectric. Host.Server starts the stub server for
 * each test, and Peer connections play the other users. setUp signs in lee and park, logs kim01 in
 * through the UI and waits for the buddy list to show its rows. The static helpers speak the
 * session protocol as those users do: newSession asks for a key, enter joins with it, invite sends
 * INVT over CTOC, and join reads such an invitation and enters. Tests then check ChatList,
 * notifications, toasts and chat windows.
 */
package org.tc.android.roteon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.tc.android.roteon.entity.ChatList;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	/**
	 * The buddy list row for lee as Host.rows renders it: two leading spaces, name with id, then
	 * nickname.
	 */
	private static final String LEE = "  이영희(lee02@nate.com) 커피한잔";
	@Rule
	public final Host.Server server = new Host.Server();
	private Peer lee;
	private Peer park;
	private GroupActivity list;

	@Before
	public void setUp() throws Exception {
		// Signed in before kim01 logs in, so both show as online among the rows setUp waits for.
		lee = Peer.signIn("lee02@nate.com", "pass2", "O");
		park = Peer.signIn("park03@nate.com", "pass3", "O");
		list = Host.login("kim01", "nate.com", "pass1").get();
		// Three group headers plus lee and park; the tests pick rows by their text, so the rows
		// must be laid out first.
		Host.waitFor(() -> Host.rows(list).size() == 5);
	}

	@After
	public void tearDown() throws Exception {
		lee.close();
		park.close();
	}

	/** Reads an invitation (CTOC INVT) and enters its session as that user. */
	static Peer join(Peer user, String id) throws Exception {
		String[] invite = new String(user.payload(user.await("CTOC")), StandardCharsets.UTF_8).split(" ");
		assertEquals("INVT", invite[0]);
		return enter(id, invite[4]);
	}

	static Peer enter(String id, String key) throws Exception {
		Peer member = new Peer();
		member.send("ENTR", id + " nick name " + key + " UTF8 P");
		member.await("ENTR");
		return member;
	}

	/** A new session asked of the server (RESS) by this user; its key. */
	static String newSession(Peer user) throws Exception {
		user.send("RESS", "");
		// The key is the fifth space-separated field of the RESS reply.
		return user.await("RESS").split(" ")[4];
	}

	static void invite(Peer user, String id, String key, String to) throws Exception {
		// Address and port are fixed here; the hang-up test builds its own INVT so it can point at
		// a port of its own.
		user.ctoc(to, ("INVT " + id + " 127.0.0.1 5004 " + key).getBytes(StandardCharsets.UTF_8));
	}

	/** What a MESG line says. */
	static String said(String line) throws Exception {
		// Field 4 of the line is URL-encoded; decoded, it splits on tabs and index 3 is the text.
		// A line made by say with "hi there" decodes to 굴림, 0, an empty field, then "hi there".
		return URLDecoder.decode(line.split(" ")[4], "UTF-8").split("\t")[3];
	}

	static void say(Peer member, String text) throws Exception {
		// Spaces go as %20 so the text stays one space-separated field of the MESG line.
		member.send("MESG", "MSG 굴림%090%09%09" + text.replace(" ", "%20"));
	}

	/** The chat window's lines, "title text" each. */
	static List<String> lines(ChatActivity chat) {
		// Flushes the main looper first, so that lines posted from network threads are laid out
		// before the children are read.
		Host.idle();
		List<String> lines = new ArrayList<String>();
		ListView view = chat.getListView();
		for (int i = 0; i < view.getChildCount(); i++) {
			ViewGroup line = (ViewGroup) view.getChildAt(i);
			lines.add(((TextView) line.getChildAt(0)).getText() + " " + ((TextView) line.getChildAt(1)).getText());
		}
		return lines;
	}

	static ActivityController<ChatActivity> open(GroupActivity list, int row) {
		Host.menu(list, "채팅목록");
		ChatListActivity chats = Host.follow(ChatListActivity.class).get();
		// Reading the rows lays the list out, so the item click below has a row to hit.
		Host.rows(chats.getListView());
		shadowOf(chats.getListView()).performItemClick(row);
		// Returns the controller, not the activity, so a test can pause and resume the window.
		return Host.follow(ChatActivity.class);
	}

	static void send(ChatActivity chat, String text) {
		((TextView) chat.findViewById(R.id.writemsg)).setText(text);
		chat.findViewById(R.id.sendmsgchat).performClick();
	}

	@Test
	public void chatWithAFriendInvitesThemToANewSession() throws Exception {
		// Starting a chat from lee's context menu makes the server invite lee; the client then
		// posts a notification and lists one room.
		Host.contextMenu(list, LEE, "채팅하기.");
		Peer member = join(lee, "lee02@nate.com");
		assertEquals("USER 1 0 1 kim01@nate.com 오늘도%20맑음 김철수", member.await("USER"));
		Host.waitFor(() -> Host.lastNotification() != null);
		assertEquals("이영희 와 채팅", Host.lastNotification().tickerText.toString());
		Host.menu(list, "채팅목록");
		ChatListActivity chats = Host.follow(ChatListActivity.class).get();
		assertEquals(Collections.singletonList("  이영희 님과의 채팅 클릭하시면 창이 활성화 됩니다."), Host.rows(chats.getListView()));
		member.close();
	}

	/** "다중채팅" with the first two friends ticked. */
	private void multiChat() {
		Host.menu(list, "다중채팅");
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// Ticks the first two entries of the friend choice; the later asserts show these to be lee
		// and park.
		shadowOf(choice).clickOnItem(0);
		shadowOf(choice).clickOnItem(1);
		Host.press(choice, AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void multiChatMakesOneRoomWithEveryTickedFriend() throws Exception {
		multiChat();
		Peer leeMember = join(lee, "lee02@nate.com");
		leeMember.await("USER");
		Peer parkMember = join(park, "park03@nate.com");
		parkMember.await("USER");
		assertEquals("USER 1 1 2 lee02@nate.com nick name", parkMember.await("USER"));
		// One room holds both members, with lee first.
		Host.waitFor(() -> ChatList.getInstance().size() == 1
				&& ChatList.getInstance().get(0).getSendChatIDs().equals(Arrays.asList("lee02@nate.com", "park03@nate.com")));

		// A second multi chat with the same friends is refused with a toast and leaves one room.
		multiChat();
		assertEquals("이미 채팅방을 만들었습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ChatList.getInstance().size());
		leeMember.close();
		parkMember.close();
	}

	@Test
	public void anInvitationIsJoinedReusingTheOneToOneRoom() throws Exception {
		// Here lee opens the session and invites kim01, the reverse of the other tests.
		String key = newSession(lee);
		Peer first = enter("lee02@nate.com", key);
		invite(lee, "lee02@nate.com", key, "kim01@nate.com");
		// The client answers the invitation by entering, which the member already there sees as a
		// JOIN naming kim01.
		assertEquals("JOIN 0 kim01@nate.com 오늘도%20맑음 김철수", first.await("JOIN"));
		Host.waitFor(() -> Host.lastNotification() != null);
		assertEquals("이영희님과 채팅", Host.lastNotification().tickerText.toString());

		Host.menu(list, "채팅목록");
		final ChatListActivity chats = Host.follow(ChatListActivity.class).get();
		// A second invitation from lee while a room with lee is listed: the client joins and
		// toasts, and the chat list still shows a single row.
		key = newSession(lee);
		Peer second = enter("lee02@nate.com", key);
		invite(lee, "lee02@nate.com", key, "kim01@nate.com");
		second.await("JOIN");
		Host.waitFor(() -> "lee02@nate.com 님이 대화 초대하였습니다..".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Collections.singletonList("  이영희 님과의 채팅 클릭하시면 창이 활성화 됩니다."), Host.rows(chats.getListView()));

		// a room of four: the one who invites, two already there, then this client; each is listed once
		key = newSession(park);
		Peer parkMember = enter("park03@nate.com", key);
		Peer leeMember = enter("lee02@nate.com", key);
		Peer choiMember = enter("choi04@hanmail.com", key);
		invite(park, "park03@nate.com", key, "kim01@nate.com");
		Host.waitFor(() -> Host.rows(chats.getListView()).contains("  박민수 이영희 최지훈 님과의 채팅 클릭하시면 창이 활성화 됩니다."));
		first.close();
		second.close();
		parkMember.close();
		leeMember.close();
		choiMember.close();
	}

	@Test
	public void theChatListOpensAndClosesRooms() throws Exception {
		Host.menu(list, "채팅목록");
		Host.follow(ChatListActivity.class).get().finish();
		assertEquals("대화가 없습니다..", ShadowToast.getTextOfLatestToast());
		Host.contextMenu(list, LEE, "채팅하기.");
		Peer member = join(lee, "lee02@nate.com");
		Host.waitFor(() -> ChatList.getInstance().size() == 1);

		ChatActivity chat = open(list, 0).get();
		// The window is opened with the room's index in ChatList, 0 for the only room.
		assertEquals(0, chat.getIntent().getIntExtra(ChatActivity.INDEXSESSIONCLIENT, -1));
		chat.finish();
		Host.menu(list, "채팅목록");
		ChatListActivity chats = Host.follow(ChatListActivity.class).get();
		Host.rows(chats.getListView());
		// Row 0 is selected before the close item is picked; closing sends QUIT and leaves the
		// list empty.
		chats.getListView().setSelection(0);
		Host.menu(chats, "대화창 닫기");
		assertEquals("QUIT 0 kim01@nate.com", member.await("QUIT"));
		assertEquals(Collections.emptyList(), Host.rows(chats.getListView()));
		member.close();
	}

	@Test
	public void theChatWindowSendsShowsAndLeavesWhileLaterRoomsGoOn() throws Exception {
		Host.contextMenu(list, LEE, "채팅하기.");
		Peer leeMember = join(lee, "lee02@nate.com");
		Host.waitFor(() -> ChatList.getInstance().size() == 1);
		// A second room with park; rooms are listed in the order they were made, so row 0 below is
		// lee's.
		Host.contextMenu(list, "  박민수(park03@nate.com) 운동중", "채팅하기.");
		Peer parkMember = join(park, "park03@nate.com");
		Host.waitFor(() -> ChatList.getInstance().size() == 2);

		ChatActivity chat = open(list, 0).get();
		send(chat, "안녕 영희");
		// The client's own line shows at once, with its nickname in brackets after its name.
		assertEquals(Collections.singletonList("김철수 (오늘도 맑음) 님의 말: 안녕 영희"), lines(chat));
		assertEquals("안녕 영희", said(leeMember.await("MESG")));
		say(leeMember, "반가워 철수");
		Host.waitFor(() -> lines(chat).contains("이영희 (커피한잔) 님의 말: 반가워 철수"));
		Host.menu(chat, "채팅종료하기");
		assertTrue(chat.isFinishing());
		assertEquals("QUIT 0 kim01@nate.com", leeMember.await("QUIT"));

		// With lee's room gone, row 0 is now park's.
		ActivityController<ChatActivity> window = open(list, 0);
		final ChatActivity later = window.get();
		// away from the window for a while and back: their lines still show live
		window.pause().resume();
		say(parkMember, "나도 있어");
		Host.waitFor(() -> lines(later).contains("박민수 (운동중) 님의 말: 나도 있어"));
		send(later, "그래 민수");
		assertEquals("그래 민수", said(parkMember.await("MESG")));
		leeMember.close();
		parkMember.close();
	}

	@Test
	public void afterTheOthersLeftTheNextLineRestartsTheSession() throws Exception {
		Host.contextMenu(list, LEE, "채팅하기.");
		Peer member = join(lee, "lee02@nate.com");
		Host.waitFor(() -> ChatList.getInstance().size() == 1);
		ChatActivity chat = open(list, 0).get();
		member.send("QUIT", "");
		member.close();
		Host.waitFor(() -> ChatList.getInstance().get(0).getSessionClient().isLogoutFriends());

		// After isLogoutFriends, the send invites lee again into a new session, and the line is
		// delivered there.
		send(chat, "다시 왔니");
		Peer again = join(lee, "lee02@nate.com");
		assertEquals("다시 왔니", said(again.await("MESG")));
		again.close();
	}

	@Test
	public void aSessionServerThatHangsUpEndsTheSession() throws Exception {
		// A listener on a free loopback port that accepts the client's connection and closes it at
		// once; the ten-second accept timeout stops the test hanging if the client never connects.
		try (ServerSocket hangUp = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
			hangUp.setSoTimeout(10000);
			lee.ctoc("kim01@nate.com", ("INVT lee02@nate.com 127.0.0.1 " + hangUp.getLocalPort() + " key").getBytes(StandardCharsets.UTF_8));
			hangUp.accept().close();
			// the session is over, so the next line restarts it
			Host.waitFor(() -> ChatList.getInstance().size() == 1 && ChatList.getInstance().get(0).getSessionClient().isLogoutME());
		}
	}

	@Test
	public void oneMemberLeavingARoomOfThreeDropsOnlyThem() throws Exception {
		multiChat();
		// the second ticked friend joins first, and each joiner is listed once
		Peer parkMember = join(park, "park03@nate.com");
		Peer leeMember = join(lee, "lee02@nate.com");
		Host.waitFor(() -> ChatList.getInstance().size() == 1);
		ChatActivity chat = open(list, 0).get();
		leeMember.send("QUIT", "");
		Host.waitFor(() -> ChatList.getInstance().get(0).getSendChatIDs().equals(Arrays.asList("park03@nate.com")));
		// the next line restarts the session with the one who stayed
		send(chat, "둘이 남았네");
		Peer again = join(park, "park03@nate.com");
		assertEquals("둘이 남았네", said(again.await("MESG")));
		leeMember.close();
		parkMember.close();
		again.close();
	}
}
