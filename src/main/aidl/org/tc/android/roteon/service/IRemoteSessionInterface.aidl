package org.tc.android.roteon.service;

import org.tc.android.roteon.service.IRemoteSessionCallbackInterface;

interface IRemoteSessionInterface {
	void confirmSsServer(int sessionIndex);
	void sendMSG(String msg, int sessionIndex);
	void recieveMSG(int sessionIndex);
	void init(int sessionIndex);
	void startThread(int sessionIndex);
	void registerSessionCallback(IRemoteSessionCallbackInterface cb);
	void unregisterSessionCallback(IRemoteSessionCallbackInterface cb);
	void sessionClose(int index);
	void reRess();
	void logout(String Id, int sessionIndex);
	void recieve280();
	void logoutME(int sessionIndex);
	void completeRestartSession();
	void typing(String type, int sessionIndex);
}
