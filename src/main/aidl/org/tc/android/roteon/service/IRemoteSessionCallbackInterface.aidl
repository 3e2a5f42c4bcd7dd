package org.tc.android.roteon.service;

interface IRemoteSessionCallbackInterface {
	void fromSessionQuit();
	void recieveMSGToActivity();
	void recieve2802FromSession();
	void onSessionLoad();
	void fromkill();
}
