/*
 * Runs one chat session over its own socket. init sends ENTR with the owner's details and the
 * session key, sendMSG and isType send MESG commands, and run reads server lines on its own thread
 * until isThreadState is false, a read fails or the socket yields null. Incoming MESG text goes
 * into the ChatIDAndSessionClient at sessionIndex in ChatList, USER and JOIN lines keep that
 * entry's ID list current, and QUIT lines and new messages are reported through sessionInterface.
 * Before run starts, the socket must be open, sessionIndex must be valid in ChatList and
 * sessionInterface must be set.
 */
package org.tc.android.roteon.nateon;

import android.os.RemoteException;
import android.util.Log;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.tc.android.roteon.RoteOnApp;
import org.tc.android.roteon.entity.ChatContent;
import org.tc.android.roteon.entity.ChatList;
import org.tc.android.roteon.entity.FriendsList;
import org.tc.android.roteon.entity.Owner;
import org.tc.android.roteon.service.IRemoteInterface;
import org.tc.android.roteon.service.IRemoteSessionInterface;

public class SessionClient extends AbstractClient {
	private String recv;
	private RoteOnApp app;

	private IRemoteSessionInterface sessionInterface;
	private IRemoteInterface nsInterface;

	private boolean alreadyConnect = false;
	private boolean isQuit = false;
	private boolean isThreadState = false;
	private boolean logoutME = false;
	private boolean logoutFriends = false;

	private String ip;
	private int port;
	private String key;

	private int sessionIndex;

	public SessionClient() {
		app = RoteOnApp.getApp();
	}

	public SessionClient(String ip, int port, String key) {
		this.ip = ip;
		this.port = port;
		this.key = key;
		app = RoteOnApp.getApp();
	}

	public void isType(String type) {
		send("MESG", "TYPING " + type);

	}

	public void init() {
		Owner owner = Owner.getInstance();

		// Spaces and tabs in the nick and name are escaped so that each stays one field in the
		// space-split command; a null nick or name throws NullPointerException in encodeUTF8.
		String nick = MSGReplace.encodeUTF8(owner.getNickName());
		String name = MSGReplace.encodeUTF8(owner.getRealName());

		send("ENTR", owner.getId() + " " + nick + " " + name + " " + key
				+ " UTF8 P");
	}

	/**
	 * The body holds four tab-separated fields with the message last, encoded so that "hi there"
	 * travels as "hi%20there"; run reads the same layout back.
	 */
	public void sendMSG(String msg) {
		send("MESG", "MSG " + "굴림" + "%09" + "0" + "%09" + "%09"
				+ MSGReplace.encodeUTF8(msg));
	}

	/**
	 * The flag is cleared first, so run stops looping once close makes its blocked readLine return
	 * null.
	 */
	public void logoutMe() {
		setThreadState(false);
		send("QUIT", null);
		setLogoutME(true);
		this.close();
		Log.e(this.getClass().getSimpleName(), "LOGOUTME");
	}

	public void run() {
		String line;
		try{
		// Loops only while isThreadState is true, so setStop must have set it before the thread
		// starts.
		while (isThreadState()) {
			Log.d(this.getClass().getSimpleName(), "SocketState "
					+ String.valueOf(socket.isConnected()));
			
			line = readLine();
			if (line == null){
				Log.d("line is null", "line in null");
				return;
			}
			
			if (line != null) {
				Log.d(this.getClass().getSimpleName() + "SSRun...", line);
				String[] token = line.split(" ");
				if (token.length == 0)
					continue;
				// token[2] names the user who left; it is passed with this session's index to
				// sessionInterface.
				if (token[0].equals("QUIT") && token.length > 2) {
					String logOut = token[2];
					setLogoutFriends(true);
					try {
						sessionInterface.logout(logOut, getSessionIndex());
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				} else if (token[0].equals("MESG")) {
					if (token.length > 3) {
						String from = token[2];
						String type = token[3];
						app.getFriendList();
						FriendsList friendList = FriendsList.getInstance();
						friendList.getFriends(from);
						// A body in the form sendMSG writes, such as font%090%09%09hi%20there,
						// decodes to four tab-separated fields, and token2[3] is "hi there"; a bad
						// escape or fewer than four fields skips the line.
						if (type.equals("MSG") && token.length > 4) {
							String text;
							try {
								text = URLDecoder.decode(token[4], "UTF-8");
							} catch (IllegalArgumentException e) {
								continue;
							}
							String[] token2 = text.split("\t");
							if (token2.length < 4)
								continue;
							String msg = token2[3];

							ChatContent chatContent = new ChatContent();
							chatContent.setId(from);
							chatContent.setContent(msg);

							app.getChatList();
							ChatList chatList = ChatList.getInstance();
							// getSessionIndex must be a valid index into ChatList, otherwise get
							// throws IndexOutOfBoundsException, which the IOException catch does
							// not handle.
							chatList.get(getSessionIndex()).getContentList()
									.add(chatContent);

							try {
								sessionInterface.recieveMSG(1);
							} catch (RemoteException e) {
								e.printStackTrace();
							}

						} else if (type.equals("TYPING")) {
						}
					}
				} else if (token[0].equals("280")) {
					Log.e("SessionClient", "else if 280 2");

				}
				// 대화 리스트 갱신
				else if(token[0].equals("USER") && token.length > 4){
					String userID = token[4];
					app.getChatList();
					ChatList chatList = ChatList.getInstance();

					ArrayList<String> sendIDs = chatList
							.get(getSessionIndex()).getSendChatIDs();
					// Leaves userID in the list exactly once, as the last entry: with ["a","b"]
					// and "a", the first pass moves "a" and gives ["b","a"]; with "c", it is
					// appended and gives ["a","b","c"].
					if(sendIDs.size() == 0) sendIDs.add(userID);
					else{
						for(int i = 0 ; i < sendIDs.size(); i++){
							String ids = sendIDs.get(i);
							Log.d("in for","infor");
							if(ids.equals(token[4])){
								sendIDs.remove(token[4]);
								sendIDs.add(token[4]);
								Log.d(this.getClass().getSimpleName(), "IF USER....");
								
	
							} else if(!sendIDs.contains(userID)){
								Log.d(this.getClass().getSimpleName(), "ELSE USER....");
								chatList.get(getSessionIndex())
								.getSendChatIDs().add(userID);
							}
						}
					}
				} else if(token[0].equals("JOIN") && token.length > 2){
					Log.d(this.getClass().getSimpleName(), "IN JOIN....");	
					app.getChatList();
					ChatList chatList = ChatList.getInstance();

					ArrayList<String> sendIDs = chatList.get(getSessionIndex()).getSendChatIDs();
					// The joining user in token[2] follows the same rule and ends up in the list
					// once, as the last entry.
					if(sendIDs.size() == 0) sendIDs.add(token[2]);
					for(int i = 0 ; i < sendIDs.size(); i++){
						String ids = sendIDs.get(i);
						Log.d("in for","infor");
						if(ids.equals(token[2])){
							sendIDs.remove(token[2]);
							sendIDs.add(token[2]);
							Log.d(this.getClass().getSimpleName(), "IF JOIN....");
							
						} else if(!sendIDs.contains(token[2])){
							Log.d(this.getClass().getSimpleName(), "ELSE JOIN....");
							chatList.get(getSessionIndex()).getSendChatIDs().add(token[2]);
						}
					}
					
				}
			}
		}
	}catch(IOException e){
		e.printStackTrace();
		Log.d("SessionClient", "IOException");
		setThreadState(false);
	}finally{
		// Runs however the loop ends, including on a null line or an unchecked exception, so the
		// socket is closed and logoutME is set every time.
		Log.e("SessionClient", "This Thread stop if do you see it "+getSessionIndex());
		this.close();
		setLogoutME(true);
		}
	}

	/**
	 * Sets isThreadState to true, which is what lets run enter its loop.
	 */
	public void setStop() {
		setThreadState(true);
	}

	public void addNotificationInterface(IRemoteInterface nsInterface) {
		this.nsInterface = nsInterface;
	}

	public void addSessionInterface(IRemoteSessionInterface sessionInterface) {
		this.sessionInterface = sessionInterface;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getIp() {
		return ip;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getPort() {
		return port;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public void setAlreadyConnect(boolean alreadyConnect) {
		this.alreadyConnect = alreadyConnect;
	}

	public boolean isAlreadyConnect() {
		return alreadyConnect;
	}

	public void setQuit(boolean isQuit) {
		this.isQuit = isQuit;
	}

	public boolean isQuit() {
		return isQuit;
	}

	public void setThreadState(boolean isThreadState) {
		this.isThreadState = isThreadState;
	}

	public boolean isThreadState() {
		return isThreadState;
	}

	public void setSessionIndex(int sessionIndex) {
		this.sessionIndex = sessionIndex;
	}

	public int getSessionIndex() {
		return sessionIndex;
	}

	public void setLogoutME(boolean logoutME) {
		this.logoutME = logoutME;
	}

	public boolean isLogoutME() {
		return logoutME;
	}

	public void setLogoutFriends(boolean logoutFriends) {
		this.logoutFriends = logoutFriends;
	}

	public boolean isLogoutFriends() {
		return logoutFriends;
	}
}
