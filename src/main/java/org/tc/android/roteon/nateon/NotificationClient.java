/*
 * Runs the notification-server side of a messenger session over the line-based connection
 * inherited from AbstractClient. notification() logs in with LSIN, then reads the group list
 * (GLST) and the buddy list (LIST) synchronously through fastRecv, and reports the result to the
 * login callback. run() then reads server lines in a loop and sends each one, by its first token,
 * to the presence, nickname, message, session or list-edit handler. The public methods send
 * commands for user actions and mostly update the app's shared group lists at once. Replies to
 * ADSB and ADDG are completed from tmpFriend and tmpGroup, so each such reply must follow its own
 * request, and list changes are reported through nsInterface.groupListChanged().
 */
package org.tc.android.roteon.nateon;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.tc.android.roteon.RoteOnApp;
import org.tc.android.roteon.entity.Friend;
import org.tc.android.roteon.entity.FriendsList;
import org.tc.android.roteon.entity.Group;
import org.tc.android.roteon.entity.Owner;
import org.tc.android.roteon.service.IRemoteInterface;
import org.tc.android.roteon.service.IRemoteLoginInterface;
import org.tc.android.roteon.service.MSGData;

public class NotificationClient extends AbstractClient {
	/**
	 * Callback for the messenger UI. run() and the list-editing methods call it without a null
	 * check, so it must be set through addIRemoteMessanger first.
	 */
	IRemoteInterface nsInterface;
	/**
	 * Callback that notification() tells of the login outcome; it must be set through
	 * addIRemoteLogin before that call.
	 */
	IRemoteLoginInterface loginInterface;
	/**
	 * Raw first reply to LSIN, kept for getLSIN(); it stays null when no reply arrived.
	 */
	private String LSIN;
	private String GLISTMASSAGENUMBER = "0";
	private boolean isGroupReady = false;
	private RoteOnApp app;
	private String line = null;
	/**
	 * Group waiting for its server-assigned id: addGroup sets its name, and procADDG takes the id
	 * from the ADDG reply.
	 */
	private Group tmpGroup;
	/**
	 * Friend waiting for an ADSB reply: addFriend stores its id and target group here, and
	 * procADSB reads them back because the reply does not carry them.
	 */
	private Friend tmpFriend;
	/**
	 * Argument sent with GLST; nothing here changes it.
	 */
	private String groupNum = "0";
	/**
	 * Set by ress(Boolean, int) and cleared by the next RESS reply, which it routes to the restart
	 * callback together with restartsessionIndex.
	 */
	private boolean restartSession = false;
	private int restartsessionIndex;

	/**
	 * Counter sent as the first argument of MVBG, ADDG, RMVG and RENG; with post-increment the
	 * first such command carries 0.
	 */
	private int nextGLSTnum = 0;

	public NotificationClient() {
		super();
		app = RoteOnApp.getApp();
	}

	public NotificationClient(String ip, int port) {
		super(ip, port);
		app = RoteOnApp.getApp();
	}

	@Override
	public synchronized void run() {
		try {
			while(true){
				String line = br.readLine();
				if (line == null) {
					break;
				}
				Log.d("NotificationThread =..", line);
				String[] token = line.split(" ");
				if (line.equals("null") || line == null) {
					continue;
				}
				// INFY: token[2] is a friend id and token[3] its state code; an id missing from
				// FriendsList is logged and skipped.
				if (token[0].equals("INFY")) {
					boolean on_off = app.isOn_off_view();
					String friendID = token[2];
					String friendState = token[3];
					app.getFriendList();
					FriendsList friendList = FriendsList.getInstance();

					Friend friend = friendList.getFriends(friendID);
					if (friend == null) {
						Log.d("INFY", friendID + "is Null");
						continue;
					}
					Log.d("onOffView State : ", "" + on_off);

					friend.setState(friendState);
					Log.d("testSTATE: ", friend.getState());

					// The friend goes into each group of the online list whose id, compared as
					// text, equals its group id, and its group flag becomes 1 so a later NTFY does
					// not add it again; groupListChanged runs on every pass, matched or not.
					for (int i = 0; i < app.getGroupList().size(); i++) {
						Group compareToGroup = app.getGroupList().get(i);
						if (String.valueOf(compareToGroup.getGroupID()).equals(
								friend.getBelongToGroupID().toString())) {
							Log.d("onOffView", "if gogogo");
							friend.setGroup(1);
							compareToGroup.addFriends(friend);
							Log.e("INFY.. add", friend.getPhone());

						}
						try {
							nsInterface.groupListChanged();
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				} else if (token[0].equals("PING")) {
					send("PING", null);

				} else if (token[0].equals("KILL")) {
					try {
						nsInterface.fromKill();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					return;
				} else if (token[0].equals("NTFY")) {
					String friendID = token[2];
					String friendState = token[3];
					app.getFriendList();
					FriendsList friendList = FriendsList.getInstance();
					Friend friend = friendList.getFriends(friendID);
					if (friend == null) {
						Log.d("NTFY", friendID + "is Null");
						continue;
					}
					friend.setState(friendState);
					if (friend.getState().equals("X") || friend.getState().equals("F")) {
						Log.e("ISHIDE", "HIDE OR OFF");
						friend.setGroup(0);
						for (int i = 0; i < app.getGroupList().size(); i++) {
							Group compareToGroup = app.getGroupList().get(i);
							Log.e("first for", String.valueOf(i));
							if (friend.getBelongToGroupID() == compareToGroup.getGroupID()) {
								// Each entry whose id equals the friend's is removed, and each
								// removal triggers its own refresh.
								for (int j = 0; j < compareToGroup.getFreinds().size(); j++) {
									Log.e("do you see it ?", "yes i do");
									if (compareToGroup.getFreinds(j).getId().equals(friend.getId())) {
										Log.e("???", friend.getId() + " " + friend.getState() + " GROUP"
												+ compareToGroup.getGroupID() + " " + friend.getBelongToGroupID());
										compareToGroup.getFreinds().remove(j);
										Log.e("nn", "nn");
										try {
											nsInterface.groupListChanged();
										} catch (RemoteException e) {
											e.printStackTrace();
										}
									}
								}
							}
						}

					} else {
						// Flag 0 with state O means the friend has come online but is not yet
						// listed; flag 1 or any other state falls through to a plain refresh.
						if (friend.getGroup() == 0 && friend.getState().equals("O")) {
							for (int i = 0; i < app.getGroupList().size(); i++) {
								Group compareToGroup = app.getGroupList().get(i);
								if (friend.getBelongToGroupID() == compareToGroup.getGroupID()) {
									friend.setGroup(1);
									compareToGroup.addFriends(friend);
									Log.e("ADD Friend", friend.getId());
									try {
										nsInterface.groupListChanged();
									} catch (RemoteException e) {
										e.printStackTrace();
									}
									try {
										nsInterface.loginFriend(friend);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}
							}
						} else {
							try {
								nsInterface.groupListChanged();
							} catch (RemoteException e) {
								e.printStackTrace();
							}
							Log.e("else,", "hahahah");
						}
					}

				} else if (token[0].equals("ONST")) {
					String stateCode = token[2];
					if (stateCode.equals("F")) {
						break;
					}
					try {
						app.getNSInterface().recieveOwnerStatefromNS(stateCode);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				} else if (token[0].equals("NNIK")) {
					String friendID = token[2];
					// The nickname is URL-decoded with the platform default charset before it is
					// stored.
					String friendNickName = URLDecoder.decode(token[3]);
					FriendsList friendList = FriendsList.getInstance();
					Friend friend = friendList.getFriends(friendID);
					if (friend == null) {
						Log.d("NNIK", friendID + "is Null");
						continue;
					}
					friend.setNickName(friendNickName);
					Log.d("NNIK", "okok");
					try {
						nsInterface.groupListChanged();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				} else if (token[0].equals("CTOC")) {
					// CTOC: token[2] is the sender and token[3] the payload length in UTF-8 bytes.
					// The payload has no line end, so readPayload consumes exactly that count. Its
					// first four characters pick the kind: IMSG as built by sendPost, or INVT as
					// built by invite.
					String from = token[2];
					String fromRealName = "";
					int payload = Integer.parseInt(token[3]);
					String text = readPayload(payload).trim();
					// The first blank line separates the headers from the body; the limit of 2
					// keeps any later blank lines inside the body.
					String[] tokentext = text.split("\r\n\r\n", 2);
					String msgType = tokentext[0].substring(0, 4);
					Log.e("SSSS", text);
					if (msgType.equals("IMSG")) {
						Log.d("IMSG", msgType);
						// The date is the third header line, because sendPost writes IMSG, then
						// contenttype, then date; the text after "date:" is taken.
						String[] date = tokentext[0].split("\r\n")[2].split("date:");
						Log.d("date....noFORMAT", date[1]);

						app.getFriendList();
						FriendsList flist = FriendsList.getInstance();
						Friend f = flist.getFriends(from);
						// An unknown sender is still delivered, with an empty real name.
						if (f == null) {
							Log.d("IMSG", from + "is Null");
						} else {
							Log.d("IMSG", from);
							fromRealName = f.getRealName();
						}
						// The first 14 digits, laid out as yyyyMMddHHmmss, become "yyyy.MM.dd
						// HH:mm:ss", and the three millisecond digits that sendPost appends are
						// dropped. A shorter value throws StringIndexOutOfBoundsException out of
						// run(), and finally still runs.
						StringBuffer sb = new StringBuffer();
						sb.append(date[1].substring(0, 4));
						sb.append(".");
						sb.append(date[1].substring(4, 6));
						sb.append(".");
						sb.append(date[1].substring(6, 8));
						sb.append(" ");
						sb.append(date[1].substring(8, 10));
						sb.append(":");
						sb.append(date[1].substring(10, 12));
						sb.append(":");
						sb.append(date[1].substring(12, 14));
						Log.d("currentDate", sb.toString());

						Log.d("tokentext0", tokentext[0]);
						// an empty text leaves no second part
						String body = tokentext.length > 1 ? tokentext[1] : "";
						Log.d("tokentext1", body);
						MSGData msgData = new MSGData();
						msgData.setDate(sb.toString());
						msgData.setID(from);
						msgData.setMSG(body);
						msgData.setRealName(fromRealName);
						try {
							nsInterface.fromInstanceMSG(msgData);
						} catch (RemoteException e1) {
							e1.printStackTrace();
						}
					} else if (msgType.equals("INVT")) {
						Log.d("INVT", "INVT");
						// The INVT payload is "INVT id ip port key" as invite() builds it, so the
						// fields sit at indices 1 to 4.
						String[] sessionInfo = text.split(" ");
						String id = sessionInfo[1];
						String ip = sessionInfo[2];
						int port = Integer.parseInt(sessionInfo[3]);
						String key = sessionInfo[4];
						Log.d("invt", id);
						Log.d("invt", ip);
						Log.d("invt", sessionInfo[3]);
						Log.d("invt", key);
						try {
							nsInterface.fromNSClientINVT(id, ip, port, key);
						} catch (RemoteException e) {
							e.printStackTrace();
						}

					}

				} else if (token[0].equals("RESS")) {
					String ip = token[2];
					String port = token[3];
					String key = token[4];
					// Only the first RESS reply after ress(true, index) takes the restart path;
					// resetting the flag sends later replies to fromNSClientRess.
					if (restartSession) {
						restartSession = false;
						try {
							nsInterface.fromNSClientRestartRess(ip, Integer.parseInt(port), key,
									restartsessionIndex);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					} else {
						try {
							Log.d(this.getClass().getSimpleName(), "nomal Ress");
							nsInterface.fromNSClientRess(ip, Integer.parseInt(port), key);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}

				} else if (token[0].equals("PACK")) {
					// PACK and PNAK are only logged, and 307 and 304 are ignored on purpose.
					Log.e("PACK", line);
				} else if (token[0].equals("PNAK")) {
					Log.e("PNAK", line);
				} else if (token[0].equals("ADSB")) {
					procADSB(line);
				} else if (token[0].equals("307")) {
				} else if (token[0].equals("304")) {
				} else if (token[0].equals("NPRF")) {
					procNPRF(line);
				} else if (token[0].equals("ADDB")) {
					procADDB(line);
				} else if (token[0].equals("RMVB")) {
					procRMVB(line);
				} else if (token[0].equals("ADDG")) {
					procADDG(line);
				} else if (token[0].equals("RMVG")) {
					procRMVG(line);
				}

			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// This runs after a KILL return, after end of stream, after an IOException and after
			// any runtime exception, so every exit tears down the session the same way.
			Log.e(this.getClass().getSimpleName(), "NS Thread Stop");
			close();
			stop();
			app.stopBindLogIn();
			app.stopBindNs();
			app.stopBindSs();
			app.stopLoteOnServiceIfNeed();
		}

	}

	public NotificationClient(String ip, int port, Context con) {
		this(ip, port);
	}

	/**
	 * Counts down the byte length that CTOC declared, one char at a time, until it is used up or
	 * the stream ends; zero or a negative length returns "". Example: length 4 with "a" followed
	 * by a Hangul syllable costs 1 then 3, which reaches 0 after two chars.
	 */
	private String readPayload(int length) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (length <= 0) {
			return sb.toString();
		}
		int remaining = length;
		while (remaining > 0) {
			int n = br.read();
			if (n < 0) {
				break;
			}
			char c = (char) n;
			sb.append(c);
			// length counts UTF-8 bytes: one to three for a char, four for a surrogate pair
			remaining -= c < 0x80 ? 1 : c < 0x800 || Character.isHighSurrogate(c) || Character.isLowSurrogate(c) ? 2 : 3;
		}
		return sb.toString();
	}

	/**
	 * Must run once before run(). LSIN comes first, GLST next so the groups exist, then LIST,
	 * which puts friends into those groups; success is reported only after both lists are read,
	 * and a failed login skips both.
	 */
	public void notification() {
		boolean lsin = procLSIN();
		if (lsin) {
			procGLST();
			procLST();
			try {
				loginInterface.LoginSuccess();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			try {
				loginInterface.LoginError();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The MVBG header carries the counter and a declared length equal to the character count of
	 * data plus two; for example "0 12 a 3 4" is 10 characters, so 12 is sent. Locally the friend
	 * is taken out of whichever groups hold it in both lists, given the new group id, and re-added
	 * to the matching group in each list. friendID must be present in FriendsList.
	 */
	public void moveFriend(String friendClientID, String friendID, String currentBeLongToGroupID,
			String newCurrentGroupID) {
		String data = "0 " + friendClientID + " " + friendID + " " + currentBeLongToGroupID + " " + newCurrentGroupID;
		send("MVBG", nextGLSTnum++ + " " + (data.length() + 2) + "\n" + data);
		int i, j;

		app.getFriendList();
		FriendsList fList = FriendsList.getInstance();
		Friend friend = fList.getFriends(friendID);
		Friend moveFriend = null;
		for (i = 0; i < app.getGroupList().size(); i++) {
			Group group = app.getGroupList().get(i);

			for (j = 0; j < group.getFreinds().size(); j++) {
				Friend f = group.getFreinds(j);
				// Only the first match in each group is removed, then the scan moves to the next
				// group.
				if (f.getId().equals(friend.getId())) {
					moveFriend = f;
					group.getFreinds().remove(j);
					break;
				}
			}

		}
		for (i = 0; i < app.getAll_view_groupList().size(); i++) {
			Group group = app.getAll_view_groupList().get(i);
			for (j = 0; j < group.getFreinds().size(); j++) {
				Friend f = group.getFreinds(j);
				if (f.getId().equals(friend.getId())) {
					moveFriend = f;
					group.getFreinds().remove(j);
					break;
				}
			}
		}
		// moveFriend holds the object removed last, and the all-view list is scanned second. If
		// neither list held the friend, nothing is re-added and only the refresh below runs.
		if (moveFriend != null) {
			// newCurrentGroupID must parse as a long, or NumberFormatException is thrown after
			// MVBG has already been sent.
			moveFriend.setBelongToGroupID(Long.parseLong(newCurrentGroupID));
			Log.d("moveFriends", moveFriend.getBelongToGroupID() + " " + moveFriend.getId());
		} else {
			Log.d("moveFriends", "moveFriend is Null");
		}
		for (i = 0; i < app.getGroupList().size(); i++) {
			Group group = app.getGroupList().get(i);
			if (moveFriend != null && moveFriend.getBelongToGroupID().longValue() == group.getGroupID()) {
				group.addFriends(moveFriend);
			}
		}
		for (i = 0; i < app.getAll_view_groupList().size(); i++) {
			Group group = app.getAll_view_groupList().get(i);
			if (moveFriend != null && moveFriend.getBelongToGroupID().longValue() == group.getGroupID()) {
				group.addFriends(moveFriend);
			}
		}
		try {
			nsInterface.groupListChanged();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends RMVB for the FL list, sets the friend's flags to "0100" and drops it from its group in
	 * the online list. The friend must be in FriendsList.
	 */
	public void deleteFriend(String clientID, String friendID) {
		int i, j;
		send("RMVB", "FL" + " " + clientID + " " + friendID);
		FriendsList fList = FriendsList.getInstance();
		Friend f = fList.getFriends(friendID);
		f.setFABR("0100");
		for (i = 0; i < app.getGroupList().size(); i++) {
			Group group = app.getGroupList().get(i);
			if (f.getBelongToGroupID() == group.getGroupID()) {
				for (j = 0; j < group.getFreinds().size(); j++) {
					Log.e("do you see it ?", "yes i do");
					if (group.getFreinds(j).getId().equals(f.getId())) {
						Log.e("???", f.getId() + " " + f.getState() + " GROUP" + group.getGroupID() + " "
								+ f.getBelongToGroupID());
						group.getFreinds().remove(j);
						Log.e("nn", "nn");
						try {
							nsInterface.groupListChanged();
						} catch (RemoteException e3) {
							e3.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * The request text is the owner's real name followed by fixed text, encoded by MSGReplace.
	 * procADSB completes the request from tmpFriend, so a second call made before the reply
	 * replaces the first friend's data.
	 */
	public void addFriend(String id, String groupID) {
		String sendMSG;
		Owner owner = Owner.getInstance();
		sendMSG = owner.getRealName() + "초대메세지";
		sendMSG = MSGReplace.encodeUTF8(sendMSG);
		tmpFriend = new Friend();
		tmpFriend.setId(id);
		tmpFriend.setBelongToGroupID(Long.valueOf(groupID));
		send("ADSB", "REQST %00 " + id + " " + groupID + " " + sendMSG);
	}

	/**
	 * The name goes out encoded but is kept plain in tmpGroup, which procADDG copies into the
	 * lists.
	 */
	public void addGroup(String groupName) {
		String encode = MSGReplace.encodeUTF8(groupName);
		tmpGroup = new Group();
		tmpGroup.setGroupName(groupName);
		send("ADDG", nextGLSTnum++ + " " + encode);
	}

	/**
	 * Removes every group whose id, compared as text, equals groupID from both lists at once,
	 * without waiting for a server reply.
	 */
	public void deleteGroup(String groupID) {
		int i;
		send("RMVG", nextGLSTnum++ + " " + groupID);
		for (i = 0; i < app.getGroupList().size(); i++) {
			Group group = app.getGroupList().get(i);
			String compareGroupID = String.valueOf(group.getGroupID());
			if (groupID.equals(compareGroupID)) {
				app.getGroupList().remove(i);
			}
		}
		for (i = 0; i < app.getAll_view_groupList().size(); i++) {
			Group group = app.getAll_view_groupList().get(i);
			String compareGroupID = String.valueOf(group.getGroupID());
			if (groupID.equals(compareGroupID)) {
				app.getAll_view_groupList().remove(i);
			}
		}
		try {
			nsInterface.groupListChanged();
		} catch (RemoteException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Sends the encoded name but stores the plain name in matching groups of both lists, so the UI
	 * shows it before any reply arrives.
	 */
	public void updateGroupName(String groupID, String newGroupName) {
		String encode = MSGReplace.encodeUTF8(newGroupName);
		send("RENG", nextGLSTnum++ + " " + groupID + " " + encode);
		for (int i = 0; i < app.getGroupList().size(); i++) {
			Group group = app.getGroupList().get(i);
			String compareGroupID = String.valueOf(group.getGroupID());
			if (groupID.equals(compareGroupID)) {
				app.getGroupList().get(i).setGroupName(newGroupName);
			}
		}
		for (int i = 0; i < app.getAll_view_groupList().size(); i++) {
			Group group = app.getAll_view_groupList().get(i);
			String compareGroupID = String.valueOf(group.getGroupID());
			if (groupID.equals(compareGroupID)) {
				app.getAll_view_groupList().get(i).setGroupName(newGroupName);
			}
		}

		try {
			nsInterface.groupListChanged();
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Puts the friend on the BL list and sets flags "1011", the same value procLST stores when
	 * listNumber is 1011. The friend must exist in FriendsList.
	 */
	public void blockFriend(String friendClientID, String friendID) {
		send("ADDB", "BL" + " " + friendClientID + " " + friendID);
		FriendsList fList = FriendsList.getInstance();
		Friend f = fList.getFriends(friendID);
		f.setFABR("1011");
		try {
			nsInterface.groupListChanged();
		} catch (RemoteException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Puts the friend on the AL list and sets flags "1101", the value procLST uses for listNumber
	 * 1101.
	 */
	public void unBlockFriend(String friendClientID, String friendID) {
		send("ADDB", "AL" + " " + friendClientID + " " + friendID);
		FriendsList fList = FriendsList.getInstance();
		Friend f = fList.getFriends(friendID);
		f.setFABR("1101");
		try {
			nsInterface.groupListChanged();
		} catch (RemoteException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * token[3] is the new group id. The name and id are copied into two separate Group objects so
	 * the two lists never share one instance. addGroup must have run first, or tmpGroup is null.
	 */
	public void procADDG(String line) {
		String[] token = line.split(" ");
		String groupNum = token[3];
		tmpGroup.setGroupID(Integer.parseInt(groupNum));
		Group group = new Group();
		Group allViewGroup = new Group();
		group.setGroupName(tmpGroup.getGroupName());
		allViewGroup.setGroupName(tmpGroup.getGroupName());
		group.setGroupID(tmpGroup.getGroupID());
		allViewGroup.setGroupID(tmpGroup.getGroupID());
		app.getGroupList().add(group);
		app.getAll_view_groupList().add(allViewGroup);

		try {
			nsInterface.groupListChanged();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void procRMVG(String line) {
		String[] token = line.split(" ");
	}

	public void procRENG(String line) {

	}

	/**
	 * A four-token line changes nothing. Otherwise token[4] is a friend id, and only an RL line
	 * for a known friend sets flags "0100" and removes it from the online group; every longer line
	 * ends with a refresh.
	 */
	public void procRMVB(String line) {
		String[] token = line.split(" ");
		String RL = token[2];
		String s = token[3];
		if (token.length != 4) {
			String id = token[4];
			FriendsList fList = FriendsList.getInstance();
			Friend friend = fList.getFriends(id);
			if (friend == null || !RL.equals("RL")) {

			} else {
				friend.setFABR("0100");
				for (int i = 0; i < app.getGroupList().size(); i++) {
					Group group = app.getGroupList().get(i);
					if (friend.getBelongToGroupID() == group.getGroupID()) {
						for (int j = 0; j < group.getFreinds().size(); j++) {
							Log.e("do you see it ?", "yes i do");
							if (group.getFreinds(j).getId().equals(friend.getId())) {
								Log.e("???", friend.getId() + " " + friend.getState() + " GROUP" + group.getGroupID()
										+ " " + friend.getBelongToGroupID());
								group.getFreinds().remove(j);
								Log.e("nn", "nn");
								try {
									nsInterface.groupListChanged();
								} catch (RemoteException e3) {
									e3.printStackTrace();
								}
							}
						}
					}
				}
			}

			try {
				nsInterface.groupListChanged();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * token[4] becomes the friend's phone and token[8] is passed to setTongSerevice. The friend
	 * must be in FriendsList, and the line must have at least ten tokens.
	 */
	public void procNPRF(String line) {
		String[] token = line.split(" ");
		String friendID = token[2];
		String friendPhone = token[4];
		String tong = token[8];
		String maebuske = token[9];
		app.getFriendList();
		FriendsList friendsList = FriendsList.getInstance();

		Friend friend = friendsList.getFriends(friendID);
		friend.setPhone(friendPhone);
		friend.setTongSerevice(tong);

	}

	/**
	 * The id and group come from tmpFriend, and token[3] and token[4] from the reply give the
	 * client id and name. Only a REQST reply adds the friend, with flags "1100", but the list is
	 * refreshed in every case.
	 */
	private void procADSB(String line) {
		String[] token = line.split(" ");
		String REQST = token[2];
		String id = tmpFriend.getId();
		Long friendClientID = Long.valueOf(token[3]);
		String friendName = token[4];
		Long beLongToGroupID = tmpFriend.getBelongToGroupID();
		String FABR = "1100";
		if (REQST.equals("REQST")) {

			app.getFriendList();
			FriendsList friendList = FriendsList.getInstance();

			friendList.addADSB(id, friendClientID, friendName, beLongToGroupID, FABR);

		}
		try {
			nsInterface.groupListChanged();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A four-token line is ignored, and only RL lines are handled. An unknown id is raised to the
	 * app as an invitation with token[5] as its message; a known one is passed to addADDB with
	 * flags "1101".
	 */
	private void procADDB(String line) {
		String[] token = line.split(" ");
		String str = token[2];
		String friendClientID = token[3];
		String friendID;
		if (token.length == 4) {

		} else {
			friendID = token[4];
			String inviteMSG = token[5];
			if (str.equals("RL")) {
				FriendsList flist = FriendsList.getInstance();
				Friend f = flist.getFriends(friendID);
				if (f == null) {
					try {
						app.getNSInterface().inviteMe(Long.parseLong(friendClientID), friendID, inviteMSG);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				} else {
					String FABR = "1101";
					app.getFriendList();
					FriendsList friendList = FriendsList.getInstance();
					friendList.addADDB(friendClientID, friendID, FABR);
					try {
						nsInterface.groupListChanged();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	/**
	 * The hashed text is the password followed by either the id's local part or the whole id,
	 * depending on the domain check. The id must contain '@', or idToken[1] throws. A reply of 300
	 * or 301 means failure; otherwise fields 2, 3, 4, 5 and 14 fill the owner's client id, real
	 * name, nickname, phone and e-mail.
	 */
	private boolean procLSIN() {
		app.getOwner();
		Owner owner = Owner.getInstance();
		String loginMessage[];
		int i = 0;
		boolean loginSuccess = false;
		Log.i("1", "1");
		Md5 md5 = new Md5();
		StringBuffer sb = new StringBuffer();
		String idToken[] = owner.getId().split("@");
		// nate.com accounts hash the password with the local part of the id only
		if (idToken[1].equals("nate.com")) {
			sb.append(owner.getPw());
			sb.append(idToken[0]);
		} else {
			sb.append(owner.getPw());
			sb.append(owner.getId());
		}
		String password = sb.toString();
		send("LSIN", owner.getId() + " " + md5.makeMD5(password) + " MD5" + " 3.615 UTF8");
		LSIN = fastRecv();
		// No reply at all counts as a failed login.
		if (LSIN == null) return false;
		Log.d("N TRid :", LSIN);

		loginMessage = LSIN.split(" ");
		if (loginMessage[0].equals("300") || loginMessage[0].equals("301")) {
			loginSuccess = false;
			return loginSuccess;
		} else {
			for (i = 0; i < loginMessage.length; i++) {
				Log.d("N", i + " " + loginMessage[i]);
			}
			owner.setClientID(Long.parseLong(loginMessage[2]));
			owner.setRealName(loginMessage[3]);
			owner.setNickName(MSGReplace.decodeUTF8(loginMessage[4]));
			owner.setPhone(loginMessage[5]);
			owner.seteMail(loginMessage[14]);
			loginSuccess = true;
			return loginSuccess;
		}
	}

	private void procGLST() {
		int currentMSGNum = 0, allMSGNum = 0;
		send("GLST", groupNum);
		String rev = fastRecv();
		Log.d("GLST :", String.valueOf(rev));
		do {
			String line = fastRecv();
			if (line == null) return;
			String[] token = line.split(" ");
			currentMSGNum = Integer.parseInt(token[2]);
			allMSGNum = Integer.parseInt(token[3]);
			String type = token[4];
			// Y lines describe a group and are copied into both lists as separate objects. N lines
			// record which group a friend client id belongs to, for addLST to use later.
			if (type.equals("Y")) {
				String groupID = token[5];
				String groupName = token[6];
				String parentGroupID = token[7];
				Group group = new Group();
				group.setGroupID(Integer.parseInt(groupID));
				group.setGroupName(MSGReplace.decodeUTF8(groupName));
				group.setParentGroupID(parentGroupID);
				app.getGroupList().add(group);
				Group allViewGroup = new Group();
				allViewGroup.setGroupID(Integer.parseInt(groupID));
				allViewGroup.setGroupName(MSGReplace.decodeUTF8(groupName));
				allViewGroup.setParentGroupID(parentGroupID);
				app.getAll_view_groupList().add(allViewGroup);
			} else if (type.equals("N")) {
				String friendClientID = token[5];
				String belongToGroupID = token[6];

				app.getFriendList();
				FriendsList friendList = FriendsList.getInstance();
				friendList.addGLST(Long.valueOf(friendClientID), Long.valueOf(belongToGroupID));
			}

		} while (currentMSGNum < allMSGNum - 1);

	}

	/**
	 * Uses the same index and total counting as procGLST. listNumber values other than the five
	 * listed leave FABR empty. Friends are placed only into all-view groups; the online list is
	 * filled later by INFY and NTFY.
	 */
	public void procLST() {
		int currentMSGNum = 0, allMSGNum = 0;
		send("LIST", null);
		do {
			String line = fastRecv();
			if (line == null) return;
			String[] token = line.split(" ");
			currentMSGNum = Integer.parseInt(token[2]);
			allMSGNum = Integer.parseInt(token[3]);

			String listNumber = token[4];
			String id = token[5];
			String friendClientID = token[6];
			String friendName = token[7];
			String friendNickName = MSGReplace.decodeUTF8(token[8]);
			String friendPhoneNumber = token[9];
			String miniHomeID = token[12];

			app.getFriendList();
			FriendsList friendList = FriendsList.getInstance();

			String FABR = "";
			if (listNumber.equals("1101")) {
				FABR = "1101";
			} else if (listNumber.equals("0101")) {
				FABR = "0101";
			} else if (listNumber.equals("0010")) {
				FABR = "0010";
			} else if (listNumber.equals("1100")) {
				FABR = "1100";
			} else if (listNumber.equals("1011")) {
				FABR = "1011";
			}
			friendList.addLST(id, Long.parseLong(friendClientID), friendName, friendNickName, friendPhoneNumber,
					miniHomeID, FABR);
			Friend friend = friendList.getFriends(id);

			// A friend goes into every all-view group whose id equals its group id; a friend that
			// addLST did not register is skipped.
			for (int i = 0, n = app.getAll_view_groupList().size(); i < n; i++) {
				Group group = app.getAll_view_groupList().get(i);
				if (friend != null) {
					if (group.getGroupID() == friend.getBelongToGroupID()) {
						group.addFriends(friend);
					}
				}
			}

		} while (currentMSGNum < allMSGNum - 1);

	}

	public String getLSIN() {
		return LSIN;
	}

	/**
	 * The owner's state changes locally before ONST is sent; the server's ONST echo is handled in
	 * run(), where F ends the session.
	 */
	public void setState(String state) {
		Owner owner = Owner.getInstance();
		owner.setState(state);
		send("ONST", state + " 0 %00 1");
	}

	/**
	 * The stored nickname is nick after a URL encode and decode round trip, while the text sent
	 * with CNIK is encoded by MSGReplace.
	 */
	public void setNick(String nick) {
		Owner owner = Owner.getInstance();
		String encode = "";
		String decode = "";
		try {
			encode = URLEncoder.encode(nick, "UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			decode = URLDecoder.decode(encode, "UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		owner.setNickName(decode);
		encode = MSGReplace.encodeUTF8(nick);
		send("CNIK", encode);
	}

	/**
	 * Builds the IMSG headers, a blank line and the body. The date uses the Asia/Seoul zone and
	 * yyyyMMddHHmmssSSS, which the CTOC branch of run() cuts back to 14 digits. The length header
	 * counts the UTF-8 bytes of text alone.
	 */
	public void sendPost(String to, String text) {
		StringBuffer sb = new StringBuffer();
		sb.append("IMSG\r\n"); // Message Head : IMSG
		sb.append("contenttype:text\r\n");
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		f.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
		String time = f.format(new Date());
		sb.append("date:" + time + "\r\n");

		sb.append("font-color:#050505\r\n"); // 메세지 설정 : 글자색
		sb.append("font-name:굴림\r\n");
		sb.append("font-size:9\r\n");
		sb.append("font-style:%00\r\n");
		Owner owner = Owner.getInstance();
		sb.append("from:" + owner.getId() + "\r\n");
		try {
			// If UTF8 were rejected, the byte count falls back to the platform default charset.
			sb.append("length:" + text.getBytes("UTF8").length + "\r\n");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			sb.append("length:" + text.getBytes().length + "\r\n");
		}
		sb.append("ref:" + to + "\r\n");
		sb.append("session_id:2622690\r\n");
		try {
			sb.append("title:" + URLEncoder.encode(text, "UTF8") + "\r\n");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		sb.append("\r\n");
		sb.append(text);

		String msg = sb.toString();
		try {
			// The CTOC line declares the UTF-8 byte size of the whole message, headers included.
			// sendNoLine then adds no line end, so a receiver's readPayload stops exactly at the
			// end of the body.
			send("CTOC", to + " N " + Integer.toString(msg.getBytes("UTF8").length));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			send("CTOC", to + " N " + Integer.toString(msg.getBytes().length));
		}
		sendNoLine(msg);
	}

	public void ress() {
		send("RESS", null);
	}

	public void kill() {
		sendNoLine("KILL 0");
	}

	/**
	 * The index is stored until the RESS reply comes back through run(), which passes it to
	 * fromNSClientRestartRess.
	 */
	public void ress(Boolean restartSession, int sessionIndex) {
		this.restartSession = restartSession;
		restartsessionIndex = sessionIndex;
		send("RESS", null);
	}

	/**
	 * The payload is "INVT id ip port key", the layout that the INVT branch of run() splits on
	 * spaces on the receiving side, sent with the same CTOC byte-count framing as sendPost.
	 */
	public void invite(String ssip, int ssport, String sskey, String to) {
		StringBuffer sb = new StringBuffer();
		Owner owner = Owner.getInstance();
		sb.append("INVT " + owner.getId() + " " + ssip + " " + ssport + " " + sskey);
		String msg = sb.toString();

		try {
			send("CTOC", to + " N " + Integer.toString(msg.getBytes("UTF8").length));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			send("CTOC", to + " N " + Integer.toString(msg.getBytes().length));
		}
		sendNoLine(msg);
		Log.d("NsClient", "END invite");

	}

	public void addIRemoteMessanger(IRemoteInterface IRemote) {
		this.nsInterface = IRemote;
	}

	public void addIRemoteLogin(IRemoteLoginInterface IRemote) {
		this.loginInterface = IRemote;
	}
}
