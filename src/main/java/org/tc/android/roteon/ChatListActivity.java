/*
 * Lists the open chat sessions held in ChatList and opens ChatActivity for the one tapped. A
 * remote chat-list callback is registered with the NS interface in onCreate and removed in
 * onDestroy. It refreshes the list when data changes, shows a toast on an invitation and closes
 * the screen on kill. The app's foreground flag is set in onCreate and onResume and cleared in
 * onPause. Closing a chat from the menu logs it out and renumbers later sessions the same way
 * ChatActivity does.
 */
package org.tc.android.roteon;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import org.tc.android.roteon.entity.ChatList;
import org.tc.android.roteon.entity.Friend;
import org.tc.android.roteon.entity.FriendsList;
import org.tc.android.roteon.nateon.SessionClient;
import org.tc.android.roteon.service.IRemoteChatListCallback;

public class ChatListActivity extends ListActivity {
	private ChatListAdapter chatListAdapter;
	private IRemoteChatListCallback chatListCallback;
	private RoteOnApp app;
	private ChatList chatList;
	private Handler handler = new Handler();
	static final int DELETECHAT = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = RoteOnApp.getApplication(this);
		app.getChatList();
		chatList = ChatList.getInstance();
		chatListCallback = app.getChatListCallback();
		// Checked only at creation; the toast does not reappear if the list later empties.
		if (chatList.size() == 0) {
			Toast.makeText(this, "대화가 없습니다..", Toast.LENGTH_LONG).show();
		}

		chatListCallback = new IRemoteChatListCallback.Stub() {

			public void chatListDataChanged() throws RemoteException {
				mainProcessing();
			}

			public void invite(String id) throws RemoteException {
				inviteToast(id);
			}

			public void fromkill() throws RemoteException {
				finish();
			}
		};
		try {
			app.getNSInterface().registerChatListCallback(chatListCallback);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		chatListAdapter = new ChatListAdapter(this);
		setListAdapter(chatListAdapter);
		// Cleared in onPause and set again in onResume.
		app.setForgroundChatListActivity(true);

	}

	@Override
	protected void onResume() {
		// Refreshes on every return so sessions added or removed while away are shown.
		mainProcessing();
		app.setForgroundChatListActivity(true);
		super.onResume();
	}

	public void inviteToast(final String friend) {
		runOnUiThread(new Runnable() {

			public void run() {
				Toast.makeText(ChatListActivity.this,
						friend + " 님이 대화 초대하였습니다..",
						Toast.LENGTH_LONG).show();
			}

		});
	}

	/**
	 * Starts a new thread on each call. That thread only posts doUpdateGUI to the handler, which
	 * was created with the activity on the UI thread, so the refresh runs there.
	 */
	private void mainProcessing() {
		Thread thread = new Thread(null, doBackgroundThreadProcessing,
				"ChatListBackground");
		thread.start();

	}

	private Runnable doBackgroundThreadProcessing = new Runnable() {
		public void run() {
			backgroundThreadProcessing();
		}
	};

	private void backgroundThreadProcessing() {
		handler.post(doUpdateGUI);
	}

	private Runnable doUpdateGUI = new Runnable() {
		public void run() {
			chatListDataChanged();
		}
	};

	/**
	 * Sends both notifications: the first redraws the rows, and the second marks the current data
	 * as no longer valid.
	 */
	public void chatListDataChanged() {
		runOnUiThread(new Runnable() {

			public void run() {
				chatListAdapter.notifyDataSetChanged();
				chatListAdapter.notifyDataSetInvalidated();
			}

		});
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, DELETECHAT, 0, "대화창 닫기");

		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
		case DELETECHAT:
			// The position comes from keyboard or trackball selection. In touch mode nothing is
			// selected and the result is -1, so the menu item does nothing.
			int index = getSelectedItemPosition();
			if (index < 0) {
				Log.d("chatList..", "not selected");
			} else {

				try {
					// The list position is passed as the session index, which relies on positions
					// and stored session indexes matching.
					app.getSessionInterface().logoutME(index);
				} catch (RemoteException e) {

					e.printStackTrace();
				}
				chatList.remove(index);
				if (chatList.size() > 0) {
					// Later sessions moved up one position, so each stored index is lowered by
					// one; with sessions 0 to 3 and 1 removed, the old 2 and 3 become 1 and 2.
					for (int i = index; i < chatList.size(); i++) {
						int newIndex = chatList.get(i).getSessionClient()
								.getSessionIndex();
						chatList.get(i).getSessionClient().setSessionIndex(
								--newIndex);
					}
				}
				chatListAdapter.notifyDataSetChanged();
				chatListAdapter.notifyDataSetInvalidated();
				return true;
			}
		}

		return false;
	}

	private class ChatListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Bitmap mICon1;

		public ChatListAdapter(Activity activity) {
			mInflater = activity.getLayoutInflater();

		}

		public int getCount() {
			return chatList.size();
		}

		/**
		 * Returns no object, so code needing a chat reads chatList by position.
		 */
		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int pos, View inView, ViewGroup parent) {
			ChildBuddyView buddyView;
			if (inView != null) {
				buddyView = (ChildBuddyView) inView;
			} else {
				buddyView = (ChildBuddyView) mInflater.inflate(
						R.layout.buddy_view, parent, false);
			}
			// Builds the label from participant ids. A friend whose id matches shows the real
			// name, and an unknown id shows as itself. Example: "a" (a friend with real name R)
			// and "b" (not in FriendsList) give "R b 님과의 채팅".
			String ids = "";
			ArrayList<String> groupIDs = chatList.get(pos).getSendChatIDs();
			FriendsList fl = FriendsList.getInstance();
			for (int i = 0; i < groupIDs.size(); i++) {
				String id = groupIDs.get(i);
				Friend fo = fl.getFriends(id);
				if (fo != null) {
					if (fo.getId().equals(id)) {
						ids += fo.getRealName() + " ";
					}
				} else {
					ids += id + " ";
				}
			}
			buddyView.getTxtBuddyName().setText(ids + "님과의 채팅");
			buddyView.getTxtBuddyNickName().setText("클릭하시면 창이 활성화 됩니다.");
			buddyView.getStatusIcon().setImageResource(R.drawable.chat);
			return buddyView;
		}
	}

	/**
	 * Passes the tapped position as the session index along with ip, port and key; ChatActivity
	 * reads only the index. finish() removes this list so Back does not return to it.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		SessionClient sS = chatList.get(position).getSessionClient();
		Intent activity = new Intent(this, ChatActivity.class);
		activity.putExtra(ChatActivity.INDEXSESSIONCLIENT, position);
		activity.putExtra(ChatActivity.IPID, sS.getIp());
		activity.putExtra(ChatActivity.PORTID, sS.getPort());
		activity.putExtra(ChatActivity.KEYID, sS.getKey());
		startActivity(activity);
		finish();

	}

	@Override
	protected void onPause() {

		super.onPause();
		app.setForgroundChatListActivity(false);
	}

	/**
	 * The callback is removed only here, unlike the foreground flag cleared in onPause, so it can
	 * still fire while the screen is paused.
	 */
	@Override
	protected void onDestroy() {
		try {
			app.getNSInterface().unregisterChatListCallback(chatListCallback);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
