package org.tc.android.roteon.service;

interface IRemoteLoginCallback {
	boolean isLogin();
	void logInSucess();
	void logInError();
}
