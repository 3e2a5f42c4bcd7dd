package org.tc.android.roteon.service;

interface IRemoteServiceCallback {
	void groupListdataChanged();
	void setOwnerStateCode(String stateCode);
	void loginFriend(String username);
	void kill();
}
