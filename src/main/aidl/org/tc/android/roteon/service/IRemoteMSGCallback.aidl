package org.tc.android.roteon.service;

interface IRemoteMSGCallback {
	void MSGListDataChanged();
	void fromKill();
}
