/*
 * Keeps the buddy list in two maps that can share Friend objects: clients, keyed by numeric client
 * ID, and friends, keyed by string ID. For a contact, addGLST must come before addLST, because
 * addLST only fills in and indexes a Friend that is already in clients. addADSB puts a new Friend
 * straight into friends, and addADDB updates one found there. The single instance is created on
 * the first getInstance call.
 */
package org.tc.android.roteon.entity;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class FriendsList {
	private static FriendsList friendList;
	private Map<Long, Friend> clients = new HashMap<Long, Friend>();
	private Map<String, Friend> friends = new HashMap<String, Friend>();
	private FriendsList() {}

	public static FriendsList getInstance() {
		if (friendList == null) {
			friendList = new FriendsList(); 
		}
		return friendList;
	}

	public boolean isFriend(String objectKey) {
		Friend f = friends.get(objectKey);
		return f == null? false : true;
	}
	
	public Friend getClient(String objectkey) {
		// Long.valueOf throws NumberFormatException when objectkey is not a decimal number.
		return clients.get(Long.valueOf(objectkey));
	}
	
	public Friend getFriends(String objectKey) {
		return friends.get(objectKey);
	}
	
	public void addGLST(Long friendClientID, Long belongToGroupID) {
		Friend friend = new Friend();
		friend.setClientID(friendClientID);
		friend.setBelongToGroupID(belongToGroupID);
		friend.setState(UserState.OFFLINE);
		
		clients.put(friendClientID, friend);
	}
	
	public void addLST(String id, Long friendClientID, String friendName, String friendNickName, String friendPhoneNumber, String miniHomeID, String FABR){
		Friend friend = clients.get(friendClientID);
		
		if (friend != null) {
			friend.setId(id);
			friend.setClientID(friendClientID);
			friend.setRealName(friendName);
			friend.setNickName(friendNickName);
			friend.setPhone(friendPhoneNumber);
			friend.setMiniHoMeID(miniHomeID);
			friend.setFABR(FABR);
			
			friends.put(id, friend);
		}
		else Log.w("FriendList friend is null", "FriendList friend is null");
		
	}
	
	public void addADSB(String id, Long friendClientID, String friendName,Long beLongToGroupID, String FABR) {
		Friend friend = new Friend();
		friend.setId(id);
		friend.setClientID(friendClientID);
		friend.setRealName(friendName);
		friend.setBelongToGroupID(beLongToGroupID);
		friend.setFABR(FABR);
		
		friends.put(id, friend);
	}
	
	public void addADDB(String friendClientID, String friendID, String FABR) {
		Friend friend = friends.get(friendID);
		if (friend != null) {
			friend.setClientID(Long.parseLong(friendClientID));
			friend.setFABR(FABR);
		}
	}
	
	
}
