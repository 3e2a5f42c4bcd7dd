package org.tc.android.roteon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.tc.android.roteon.entity.MSGList;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	/**
	 * Lee's buddy-list row exactly as the client renders it: two leading spaces, name, id in
	 * parentheses, then nickname. Tests find the row by this text, so any change in the row format
	 * breaks the lookups.
	 */
	private static final String LEE = "  이영희(lee02@nate.com) 커피한잔";
	@Rule
	public final Host.Server server = new Host.Server();
	private Peer lee;
	private GroupActivity list;

	@Before
	public void setUp() throws Exception {
		// Lee signs in before kim01 logs in, and setUp waits for lee's row, so every test starts
		// with lee online in kim01's list.
		lee = Peer.signIn("lee02@nate.com", "pass2", "O");
		list = Host.login("kim01", "nate.com", "pass1").get();
		Host.waitFor(() -> Host.rows(list).contains(LEE));
	}

	@After
	public void tearDown() throws Exception {
		lee.close();
	}

	/**
	 * Reads a TextView inside a dialog by id; a ClassCastException means the id is not a text
	 * view.
	 */
	static String text(AlertDialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** Types the text and a last key on the message box, then presses SEND. */
	static void write(AlertDialog post, String text, int key) {
		EditText edit = (EditText) post.findViewById(R.id.sendmsgEdit);
		edit.setText(text);
		// Puts the cursor at the end so the key event appends its character: "안녕하세요" plus PERIOD
		// becomes "안녕하세요.".
		edit.setSelection(edit.length());
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
	}

	/** A note as the client writes it: the header lines, a blank line, the text. */
	static byte[] note(String from, String text) {
		// The header's fixed date field is what the received-note row and the read dialog later
		// show as the time. The header ends with the first \r\n\r\n, which body() relies on.
		return ("IMSG\r\ncontenttype:text\r\ndate:20261216193124123\r\nfont-color:#050505\r\nfrom:" + from
				+ "\r\nref:kim01@nate.com\r\n\r\n" + text).getBytes(StandardCharsets.UTF_8);
	}

	static String body(byte[] payload) {
		String note = new String(payload, StandardCharsets.UTF_8);
		// Cuts at the first blank line only, which is the end of the header, so a blank line
		// inside the text survives. For example, "셋째 쪽지\r\n\r\n빈 줄 다음" comes back whole.
		return note.substring(note.indexOf("\r\n\r\n") + 4);
	}

	@Test
	public void sendToOneFriendShowsTheRecipientAndCountsBytes() throws Exception {
		Host.contextMenu(list, LEE, "쪽지보내기.");
		AlertDialog post = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("\"이영희\" <lee02@nate.com>", text(post, R.id.toedit));
		write(post, "안녕하세요", KeyEvent.KEYCODE_PERIOD);
		assertEquals("32/4000", text(post, R.id.sizetext));
		Host.press(post, AlertDialog.BUTTON_POSITIVE);
		// await() returns the CTOC line, whose fourth field is the byte count that payload() reads
		// next, so the two calls must follow each other on the same stream.
		String ctoc = lee.await("CTOC");
		assertTrue(ctoc.startsWith("CTOC 0 kim01@nate.com "));
		byte[] payload = lee.payload(ctoc);
		assertEquals("안녕하세요.", body(payload));

		// the note this client wrote, sent back to it, is read
		lee.ctoc("kim01@nate.com", payload);
		// Waiting for the notification ensures the echoed note is stored before the menu opens the
		// list.
		Host.waitFor(() -> Host.lastNotification() != null);
		Host.menu(list, "쪽지목록");
		MSGListActivity messages = Host.follow(MSGListActivity.class).get();
		assertEquals(1, Host.rows(messages.getListView()).size());
		// A pattern rather than an exact row, because the echoed payload carries the date the
		// client itself wrote when sending.
		assertTrue(Host.rows(messages.getListView()).get(0).matches("  이영희\\(lee02@nate.com\\) 님의 쪽지 \\d{4}\\.\\d\\d\\.\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void multiMessageGoesToEachTickedFriend() throws Exception {
		Peer park = Peer.signIn("park03@nate.com", "pass3", "O");
		// Five rows: the three group headers plus lee and park.
		Host.waitFor(() -> Host.rows(list).size() == 5);
		// The multi-message entry is on the group row's context menu; ticking items 0 and 1
		// selects lee and park, as the recipient field then shows.
		Host.contextMenu(list, "친구", "멀티메세지");
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("이영희(lee02@nate.com)", choice.getListView().getItemAtPosition(0));
		shadowOf(choice).clickOnItem(0);
		shadowOf(choice).clickOnItem(1);
		Host.press(choice, AlertDialog.BUTTON_POSITIVE);
		AlertDialog post = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("\"이영희\" \"박민수\" ", text(post, R.id.toedit));
		write(post, "모두 안녕", KeyEvent.KEYCODE_1);
		Host.press(post, AlertDialog.BUTTON_POSITIVE);
		assertEquals("모두 안녕1", body(lee.payload(lee.await("CTOC"))));
		assertEquals("모두 안녕1", body(park.payload(park.await("CTOC"))));
		park.close();
	}

	@Test
	public void aReceivedNoteIsNotifiedOrRefreshesTheOpenList() throws Exception {
		lee.ctoc("kim01@nate.com", note("lee02@nate.com", "첫 쪽지"));
		Host.waitFor(() -> Host.lastNotification() != null);
		Notification notice = Host.lastNotification();
		assertEquals("이영희의 쪽지", notice.tickerText.toString());

		final MSGListActivity messages = Robolectric
				.buildActivity(MSGListActivity.class, shadowOf(notice.contentIntent).getSavedIntent()).setup().get();
		assertEquals(Collections.singletonList("  이영희(lee02@nate.com) 님의 쪽지 2026.12.16 19:31:24"),
				Host.rows(messages.getListView()));
		// With the list now open, a second note must refresh it to two rows.
		lee.ctoc("kim01@nate.com", note("lee02@nate.com", "둘째 쪽지"));
		Host.waitFor(() -> Host.rows(messages.getListView()).size() == 2);

		// notes back to back, whose length counts bytes: a blank line in the text, no text, a last one
		lee.ctoc("kim01@nate.com", note("lee02@nate.com", "셋째 쪽지\r\n\r\n빈 줄 다음"));
		lee.ctoc("kim01@nate.com", note("lee02@nate.com", ""));
		lee.ctoc("kim01@nate.com", note("lee02@nate.com", "마지막"));
		// Waits on the stored count rather than the rows, because all three notes arrive in one
		// stream and each must be cut out by its byte length. The empty one checks that a
		// zero-length text still yields an entry.
		Host.waitFor(() -> MSGList.getInstance().size() == 5);
		assertEquals("셋째 쪽지\r\n\r\n빈 줄 다음", MSGList.getInstance().get(2).getMSG());
		assertEquals("", MSGList.getInstance().get(3).getMSG());
		assertEquals("마지막", MSGList.getInstance().get(4).getMSG());
	}

	@Test
	public void theNoteListReadsRepliesAndDeletes() throws Exception {
		Host.menu(list, "쪽지목록");
		MSGListActivity empty = Host.follow(MSGListActivity.class).get();
		// With nothing stored, opening the list only gives this toast; that screen is finished
		// before any note arrives.
		assertEquals("받은 쪽지가 없습니다.", ShadowToast.getTextOfLatestToast());
		empty.finish();
		lee.ctoc("kim01@nate.com", note("lee02@nate.com", "첫 쪽지"));
		Host.waitFor(() -> MSGList.getInstance().size() == 1);
		lee.ctoc("kim01@nate.com", note("lee02@nate.com", "둘째 쪽지"));
		Host.waitFor(() -> MSGList.getInstance().size() == 2);

		Host.menu(list, "쪽지목록");
		MSGListActivity messages = Host.follow(MSGListActivity.class).get();
		Host.rows(messages.getListView());
		// Position 1 is the second note received.
		shadowOf(messages.getListView()).performItemClick(1);
		AlertDialog read = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("lee02@nate.com(2026.12.16 19:31:24)", text(read, R.id.fromedit));
		assertEquals("둘째 쪽지", text(read, R.id.receivemsgEdit));
		// The read dialog's positive button opens a reply already addressed to the sender.
		Host.press(read, AlertDialog.BUTTON_POSITIVE);
		AlertDialog reply = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("\"이영희\" <lee02@nate.com>", text(reply, R.id.toedit));
		write(reply, "답장입니다", KeyEvent.KEYCODE_PERIOD);
		Host.press(reply, AlertDialog.BUTTON_POSITIVE);
		assertEquals("답장입니다.", body(lee.payload(lee.await("CTOC"))));

		// Delete acts on the selected row, leaving one; delete-all then empties the list.
		messages.getListView().setSelection(0);
		Host.menu(messages, "쪽지 삭제");
		assertEquals(1, Host.rows(messages.getListView()).size());
		Host.menu(messages, "쪽지 전체삭제");
		assertEquals(0, Host.rows(messages.getListView()).size());
	}
}
