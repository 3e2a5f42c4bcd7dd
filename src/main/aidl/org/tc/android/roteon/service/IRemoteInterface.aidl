package org.tc.android.roteon.service;

import org.tc.android.roteon.entity.Friend;
import org.tc.android.roteon.service.IRemoteChatListCallback;
import org.tc.android.roteon.service.IRemoteMSGCallback;
import org.tc.android.roteon.service.IRemoteServiceCallback;
import org.tc.android.roteon.service.MSGData;

interface IRemoteInterface {
	void sendMSG(in MSGData d);
	MSGData getFromInstanceMSG();
	void fromInstanceMSG(in MSGData d);
	void setNick(String nickName);
	void registerMSGCallback(IRemoteMSGCallback msgcb);
	void unregisterMSGCallback(IRemoteMSGCallback msgcb);
	void registerCallback(IRemoteServiceCallback cb);
	void unregisterCallback(IRemoteServiceCallback cb);
	void registerChatListCallback(IRemoteChatListCallback cb);
	void unregisterChatListCallback(IRemoteChatListCallback cb);
	void startThread();
	void setState(String state);
	void groupListChanged();
	void loginFriend(in Friend friend);
	void ress(String sendID);
	void fromNSClientRestartRess(String ip, int port, String key, int sessionIndex);
	void fromNSClientINVT(String id, String ip, int port, String key);
	void fromNSClientRess(String ip, int port, String key);
	void setCTOC(String ip, int port, String key, int index);
	void reStartress(boolean restart, int index);
	void recieveOwnerStatefromNS(String stateCode);
	void addFriend(String id, String groupID);
	void inviteMe(long clientID, String id, String inviteMSG);
	void blockFriend(String clientID, String id);
	void unBlockFriend(String clientID, String id);
	void deleteFriend(String clientID, String id);
	void addGroup(String groupName);
	void deleteGroup(String groupID);
	void updateGroup(String groupID, String newGroupName);
	void moveFriend(String friendClientID, String friendID, String currentBeLongToGroupID, String newCurrentGroupID);
	void fromKill();
}
