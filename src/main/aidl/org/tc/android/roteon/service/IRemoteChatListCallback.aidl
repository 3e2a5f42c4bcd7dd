package org.tc.android.roteon.service;

interface IRemoteChatListCallback {
	void chatListDataChanged();
	void invite(String id);
	void fromkill();
}
