/*
 * Shows one chat session's messages and sends new ones through the remote session interface. The
 * session is picked by sessionListIndex, a position in the ChatList singleton passed as an intent
 * extra, and the list adapter reads that session's content list. The index must therefore stay
 * valid while the screen lives. A Binder callback, registered in onCreate and onResume and removed
 * in onPause, refreshes the list on incoming messages, resends the pending text when the session
 * reports a restart or load, and closes the screen on kill. Exiting from the menu logs out,
 * removes the session and shifts later session indexes down by one.
 */
package org.tc.android.roteon;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.tc.android.roteon.entity.ChatContent;
import org.tc.android.roteon.entity.ChatList;
import org.tc.android.roteon.entity.Friend;
import org.tc.android.roteon.entity.FriendsList;
import org.tc.android.roteon.entity.Owner;
import org.tc.android.roteon.service.IRemoteSessionCallbackInterface;
import org.tc.android.roteon.service.MSGData;

public class ChatActivity extends ListActivity {
	/**
	 * Of these keys, this activity itself reads only INDEXSESSIONCLIENT from its intent. ip, port
	 * and key are filled only through the setters below.
	 */
	public static String IPID = "ip";
	public static String PORTID = "port";
	public static String KEYID = "key";
	public static String MSGID = "msg";					// IPID 등등은 intent를 이용할때 전달을 위해서 사용됨.

	private RoteOnApp app;
	private TextView chatView;
	private StringBuilder sb = new StringBuilder();
	private Button sendButton;
	private EditText writeEdit;
	private String ip;
	private String key;
	private int port;
	private String msg;
	private int sessionListIndex;
	private MSGData msgData;
	public static String INDEXSESSIONCLIENT = "indexSessionClient";
	private IRemoteSessionCallbackInterface sessionCallback;
	private static final int EXITCHAT = 1;

	private SpeechListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatactivity);

		// The adapter is created before app is assigned below, which is why its constructor
		// fetches app itself.
		adapter = new SpeechListAdapter(this);
		setListAdapter(adapter);

		Intent intent = getIntent();
		// A missing extra falls back to 0, the first chat in ChatList.
		sessionListIndex = intent.getIntExtra(INDEXSESSIONCLIENT, 0);
		Log.d(this.getClass().getSimpleName(), String.valueOf(sessionListIndex));
		app = RoteOnApp.getApplication(this);
		// The return value is ignored; the list actually used comes from ChatList.getInstance().
		app.getChatList();
		final ChatList chatList = ChatList.getInstance();

		// These methods may be called off the UI thread, so list refreshes go through addMSG,
		// which posts to the UI thread.
		sessionCallback = new IRemoteSessionCallbackInterface.Stub() {

			public void fromSessionQuit() throws RemoteException {

			}

			public void recieveMSGToActivity() throws RemoteException {
				addMSG();
			}

			// Sends the last typed text (msg) when the session reports this event. This is how
			// text typed while a side was logged out goes out after the restart requested in the
			// send handler. msg is null until the send button has been pressed once.
			public void recieve2802FromSession() throws RemoteException {
				try {
					app.getSessionInterface().sendMSG(msg, sessionListIndex);
				} catch (RemoteException e) {
					e.printStackTrace();
				}

			}

			// Same resend as above, triggered when the session finishes loading.
			public void onSessionLoad() throws RemoteException {
				Log.d("onSessionLoad", "sssibal");
				try {
					app.getSessionInterface().sendMSG(msg, sessionListIndex);
				} catch (RemoteException e) {
					e.printStackTrace();
				}

			}

			public void fromkill() throws RemoteException {
				finish();
			}

		};
		try {
			// Removed in onPause and registered again in onResume.
			app.getSessionInterface().registerSessionCallback(sessionCallback);
		} catch (RemoteException e1) {
			e1.printStackTrace();
		}
		chatList.get(sessionListIndex).getSessionClient().isAlreadyConnect();

		sendButton = (Button) findViewById(R.id.sendmsgchat);
		writeEdit = (EditText) findViewById(R.id.writemsg);
		sendButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				app.getChatList();
				ChatList chatList = ChatList.getInstance();
				// If either side has logged out, the session is restarted and both flags are
				// cleared once the restart is asked for. The text then goes out from the callbacks
				// above instead of directly.
				boolean isLogoutME = chatList.get(sessionListIndex).getSessionClient().isLogoutME();
				boolean isLogoutFriends = chatList.get(sessionListIndex).getSessionClient().isLogoutFriends();
				// trim() strips surrounding whitespace. A blank field still goes through both
				// branches below and adds an empty message row.
				msg = writeEdit.getText().toString().trim();
				if (isLogoutME || isLogoutFriends) {
					try {
						app.getNSInterface().reStartress(true, sessionListIndex);
						chatList.get(sessionListIndex).getSessionClient().setLogoutME(false);
						chatList.get(sessionListIndex).getSessionClient().setLogoutFriends(false);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				} else {
					try {
						app.getSessionInterface().sendMSG(msg, sessionListIndex);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				// The user's own message is stored locally whichever branch ran and even if the
				// remote call threw. The owner's id is the sender, so SpeechView.setTitle shows
				// the owner's names.
				Owner owner = Owner.getInstance();
				ChatContent cc = new ChatContent();
				cc.setId(owner.getId());
				cc.setContent(msg);

				// 내 메세지를 Content에 추가
				chatList.get(sessionListIndex).getContentList().add(cc);
				addMSG();
				writeEdit.setText("");
			}
		});

	}

	/**
	 * Paired with the registration in onResume, so callbacks stop while the screen is not in
	 * front.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		try {
			app.getSessionInterface().unregisterSessionCallback(sessionCallback);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only redraws; the message must already be in the session's content list. Posting through
	 * runOnUiThread lets the Binder callbacks call this safely.
	 */
	public void addMSG() {
		runOnUiThread(new Runnable() {

			public void run() {
				adapter.notifyDataSetChanged();
			}
		});
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, EXITCHAT, 0, "채팅종료하기");

		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
		case EXITCHAT:
			try {
				app.getSessionInterface().logoutME(sessionListIndex);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			app.getChatList();
			ChatList chatList = ChatList.getInstance();
			chatList.remove(sessionListIndex);							// 사용자가 EXITCHAT 메뉴를 눌렀을때 chatList에서 제거함.
																						// ChatList chatList에서 해당 대화창을 삭제하기 위해서

			if (chatList.size() > 0) {
				// After the removal every later chat sits one position lower, so each stored
				// session index is decremented to match. Example: with chats at 0, 1 and 2,
				// exiting 1 moves the old chat 2 to position 1 and its index from 2 to 1.
				for (int i = sessionListIndex; i < chatList.size(); i++) {
					int index = chatList.get(i).getSessionClient().getSessionIndex();
					chatList.get(i).getSessionClient().setSessionIndex(--index);
				}
			}
			// The screen closes right away because sessionListIndex no longer points at this chat.
			finish();
			return true;
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			app.getSessionInterface().registerSessionCallback(sessionCallback);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getIp() {
		return ip;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getKey() {
		return this.key;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getPort() {
		return this.port;
	}

	public void setMsgData(MSGData msgData) {
		this.msgData = msgData;
	}

	public MSGData getMsgData() {
		return this.msgData;
	}

	/**
	 * Rows are the ChatContent entries of the single session at sessionListIndex.
	 */
	private class SpeechListAdapter extends BaseAdapter {

		private Context mContext;
		ChatList chatList;

		public SpeechListAdapter(Context context) {
			mContext = context;
			// Also assigns the outer app field, which onCreate sets again right after through
			// getApplication.
			app = RoteOnApp.getApp();
			app.getChatList();
			chatList = ChatList.getInstance();

		}

		public int getCount() {
			// Throws if sessionListIndex is no longer a valid ChatList position.
			return chatList.get(sessionListIndex).getContentList().size();
		}

		public Object getItem(int position) {
			return chatList.get(sessionListIndex).getContentList().get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A recycled row is reused as a SpeechView and gets both its title and its text reset, so
		 * no old sender or text carries over.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ChatContent o = chatList.get(sessionListIndex).getContentList().get(position);

			SpeechView sv;
			if (convertView == null) {
				sv = new SpeechView(mContext, o.getId(), o.getContent());
			} else {
				sv = (SpeechView) convertView;
				sv.setTitle(o.getId());
				sv.setDialogue(o.getContent());
			}
			return sv;
		}
	}

	private class SpeechView extends LinearLayout {
		private TextView mTitle;
		private TextView mDialogue;

		public SpeechView(Context context, String title, String words) {
			super(context);

			this.setOrientation(VERTICAL);

			mTitle = new TextView(context);
			setTitle(title);
			addView(mTitle, new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

			mDialogue = new TextView(context);
			Typeface type = Typeface.defaultFromStyle(Typeface.BOLD);
			mDialogue.setTypeface(type);
			// Linkify.ALL turns web addresses, email addresses, phone numbers and map addresses in
			// the message into tappable links.
			mDialogue.setAutoLinkMask(Linkify.ALL);
			setDialogue(words);
			addView(mDialogue, new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		}

		/**
		 * Turns a sender id into a label. The owner's id gives the owner's real and nick names,
		 * and an id known to FriendsList gives that friend's names. Any other id shows as itself
		 * with an empty nick, e.g. "abc" gives "abc () 님의 말:". A friend found whose id does not
		 * match leaves both names empty.
		 */
		public void setTitle(String title) {
			String idName= "";
			String nickName = "";
			
			Owner owner = Owner.getInstance();
			FriendsList fl = FriendsList.getInstance();
			Friend fo= fl.getFriends(title);
			if(owner.getId().equals(title)){
				idName = owner.getRealName();
				nickName = owner.getNickName();
			}else if(fo != null){
				if(fo.getId().equals(title)){
					idName = fo.getRealName();
					nickName = fo.getNickName();
				}
			}else{
				idName = title;
				nickName = "";
			}
			mTitle.setText(idName+" (" + nickName + ") 님의 말:");
		}

		public void setDialogue(String words) {
			mDialogue.setText(words);
		}
	}

}
