package org.tc.android.roteon.service;

import org.tc.android.roteon.service.IRemoteLoginCallback;

interface IRemoteLoginInterface {
	void registerCallback(IRemoteLoginCallback cb);
	void unregisterCallback(IRemoteLoginCallback cb);
	void startDsServer(String IP, int port, String ID);
	void confirmNsServer();
	void LoginError();
	void LoginSuccess();
}
